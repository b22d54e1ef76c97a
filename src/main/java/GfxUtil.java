/*
 * Static drawing and math helpers for a fixed 176 by 220 screen: a bounded random number, a
 * rectangle overlap test, and routines that draw a pulsing arrow, digits from an image strip,
 * framed centred text, a moving border highlight, bordered panels and a column wipe. drawArrow,
 * drawStripes and drawFrame reset the clip to the full screen, the digit routines clip to one 8 by
 * 9 cell, and drawFade clips to the area it is given, so the clip left behind varies. Several
 * routines take their animation phase from GameCanvas.frameCounter, so calling them on successive
 * frames animates without stored state.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GfxUtil {

    /**
     * Returns a value from 0 to |range| - 1, and range 0 returns 0 instead of dividing by zero.
     * Example: if nextInt gives -17 and range is 5, -17 % 5 is -2, so 2 is returned.
     */
    public static int randomInt(int range) {
        if (range == 0) {
            return 0;
        }
        return Math.abs(GameCanvas.random.nextInt() % range);
    }



    /**
     * Boxes are {x, y, width, height}. On each axis 2(ax - bx) + aw - bw is twice the gap between
     * centres, so comparing it with aw + bw tests overlap without halving. Touching edges do not
     * count: a = {0,0,10,10} and b = {10,0,10,10} give |-20| < 20, false, while b at x 9 gives 18
     * < 20 and returns 1. A null box returns 0.
     */
    public static byte collides(int[] a, int[] b) {
        if (a == null || b == null) {
            return 0;
        }

        if (Math.abs((a[0] - b[0] << 1) + a[2] - b[2]) < a[2] + b[2]
         && Math.abs((a[1] - b[1] << 1) + a[3] - b[3]) < a[3] + b[3]) {
            return 1;
        }
        return 0;
    }



    public static void drawArrow(Graphics g, int x, int y, int dir) {
        int i;

        g.setClip(0, 0, 176, 220);
        // With p = |4 - (frameCounter & 7)|, running from 0 to 4, the grey level falls from 255 to
        // 191 in steps of 16.
        g.setColor(
            255 - (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4),
            255 - (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4),
            255 - (Math.abs(4 - (GameCanvas.frameCounter & 7)) << 4)
        );

        // Lines span rows p to 8 - p, nine lines at p 0 and one at p 4, so the arrow widens as it
        // brightens. Direction 0 fans out to the right from a tip at (x, y + 4), direction 1
        // narrows to a tip at (x + 10, y + 4), and other values draw nothing.
        switch (dir) {
            case 0: {
                for (i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                    i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7)); i++) {
                    g.drawLine(x, y + 4, x + 10, y + i);
                }
                break;
            }
            case 1: {
                for (i = Math.abs(4 - (GameCanvas.frameCounter & 7));
                    i < 9 - Math.abs(4 - (GameCanvas.frameCounter & 7)); i++) {
                    g.drawLine(x, y + i, x + 10, y + 4);
                }
                break;
            }
        }
    }



    /**
     * Draws right-aligned in a field of digits cells, each 8 pixels wide and starting at x. Each
     * cell is clipped to 8 by 9 and the strip is shifted left by digit * 8, so the strip holds 0
     * to 9 side by side. Example: 305 with 4 digits draws 5 at x + 24, 0 at x + 16 and 3 at x + 8,
     * leaving x blank; a negative value draws nothing.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, int digits) {
        // Zero would skip the loop, so a single 0 is drawn in the rightmost cell.
        if (value == 0) {
            g.setClip(x + (digits - 1 << 3), y, 8, 9);
            g.drawImage(GameCanvas.numberSmallImage, x + (digits - 1 << 3), y, 20);
            return;
        }

        while (value > 0) {
            g.setClip(x + (digits - 1 << 3), y, 8, 9);
            g.drawImage(GameCanvas.numberSmallImage,
                x + (digits - 1 << 3) - ((value % 10) << 3), y, 20);
            value /= 10;
            digits--;
        }
    }



    /**
     * Shows the strip cell at offset 80, the one after the ten digit cells, in an 8 by 9 clip at
     * (x, y).
     */
    public static void drawDigit(Graphics g, int x, int y) {
        g.setClip(x, y, 8, 9);
        g.drawImage(GameCanvas.numberSmallImage, x - 80, y, 20);
    }



    /**
     * Centres text on the screen over a drawFrame panel in style GameCanvas.heroSpriteIndex,
     * padded by 8 pixels on every side. Example: text 100 wide and 12 high starts at (38, 104),
     * and the panel starts at (30, 96) with size 116 by 28.
     */
    public static void drawCenteredText(Graphics g, String text, Font font) {
        GfxUtil.drawFrame(g, GameCanvas.heroSpriteIndex,
            (176
                 - font.stringWidth(text) >> 1) - 8,
            (220
                 - font.getHeight() >> 1) - 8,
            font.stringWidth(text) + 16,
            font.getHeight() + 16
        );

        g.setColor(16300112);
        g.setFont(font);
        g.drawString(text,
            176
                - font.stringWidth(text) >> 1,
            220
                - font.getHeight() >> 1,
            20
        );
    }



    /**
     * Animates two highlights running clockwise round the rectangle's edge. count0 is a position
     * on a perimeter of length 2(width + height): along the top edge left to right, down the right
     * edge, along the bottom edge right to left, then up the left edge.
     */
    public static void drawStripes(Graphics g, int x, int y, int width, int height) {
        g.setClip(0, 0, 176, 220);

        int count0 = 0;

        // Each head moves 4 pixels a frame, and the second is (width + height) >> 2 frames ahead,
        // about half the perimeter. Example: width 40 and height 20 at frame 10 put the first head
        // at 40, the top right corner, and the second at 100, the bottom left corner.
        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                count0 = (GameCanvas.frameCounter % (width + height >> 1)) << 2;
            } else if (j == 1) {
                count0 = (GameCanvas.frameCounter + (width + height >> 2))
                    % (width + height >> 1) << 2;
            }

            // Twelve marks form the tail, each one pixel behind the last and wrapping round the
            // perimeter. Over a cyan base the red channel rises by 17 per mark, and only the
            // leading mark is 2 pixels long instead of 3.
            for (int i = 0; i < 12; i++) {
                g.setColor(65535 + (17 * i << 16));

                if (count0 < width) {
                    if (i == 0) {
                        g.drawLine(x + count0, y, x + count0, y + 1);
                    } else {
                        g.drawLine(x + count0, y - 1, x + count0, y + 1);
                    }
                } else if (count0 < width + height) {
                    if (i == 0) {
                        g.drawLine(x + width - 1, y + (count0 - width),
                            x + width, y + (count0 - width));
                    } else {
                        g.drawLine(x + width - 1, y + (count0 - width),
                            x + width + 1, y + (count0 - width));
                    }
                } else if (count0 < (width << 1) + height) {
                    if (i == 0) {
                        g.drawLine(x + width - (count0 - width - height),
                            y + height - 1,
                            x + width - (count0 - width - height),
                            y + height);
                    } else {
                        g.drawLine(x + width - (count0 - width - height),
                            y + height - 1,
                            x + width - (count0 - width - height),
                            y + height + 1);
                    }
                } else {
                    if (i == 0) {
                        g.drawLine(x, y + (width + height << 1) - count0,
                            x + 1, y + (width + height << 1) - count0);
                    } else {
                        g.drawLine(x - 1, y + (width + height << 1) - count0,
                            x + 1, y + (width + height << 1) - count0);
                    }
                }
                count0 = (count0 + (width + height << 1) - 1)
                    % (width + height << 1);
            }
        }
    }



    /**
     * Paints one of four bordered panel styles chosen by index; any other index only resets the
     * clip.
     */
    public static void drawFrame(Graphics g, int index, int x, int y,
                                 int w, int h) {
        g.setClip(0, 0, 176, 220);

        switch (index) {
            case 0: {
                g.setColor(16777215);
                g.fillRoundRect(x, y, w, h, 1, 1);
                g.setColor(9195817);
                g.drawRoundRect(x, y, w, h, 1, 1);
                g.setColor(16774053);
                g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 1, 1);
                g.setColor(13011538);
                g.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 1, 1);
                break;
            }

            // Style 1 is a bevel: light 2-pixel strips along the top and left, dark ones along the
            // bottom and right.
            case 1: {
                g.setColor(9457704);
                g.fillRect(x + 1, y + 1, w - 2, h - 2);
                g.setColor(13142096);
                g.fillRect(x, y + 2, 2, h - 4);
                g.fillRect(x + 2, y, w - 4, 2);
                g.fillRect(x + 1, y + 1, 2, 2);
                g.setColor(5779488);
                g.fillRect(x + w - 2, y + 2, 2, h - 4);
                g.fillRect(x + 2, y + h - 2, w - 4, 2);
                g.fillRect(x + w - 3, y + h - 3, 2, 2);
                break;
            }

            case 2: {
                g.setColor(5779488);
                g.fillRect(x + 2, y + 2, w - 4, h - 4);
                g.setColor(0);
                g.drawRect(x + 1, y + 1, w - 1, h - 1);
                g.setColor(9457704);
                g.drawRoundRect(x, y, w, h, 1, 1);
                break;
            }

            case 3: {
                g.setColor(9457704);
                g.fillRoundRect(x, y, w, h, 1, 1);
                g.setColor(16314528);
                g.drawRoundRect(x + 1, y + 1, w - 2, h - 2, 1, 1);
                g.setColor(13274452);
                g.drawRoundRect(x + 2, y + 2, w - 4, h - 4, 1, 1);
                break;
            }
        }
    }



    /**
     * Fills the clipped area, where dir and offsetX are the clip's x and y, in 22-pixel columns,
     * eight across the screen. With a positive phase, a solid block ends at (9 - phase) * 22 and
     * is followed by strips of 16, 11 and 5 pixels to its right. So phase 5 fills 0 to 88, 90 to
     * 106, 115 to 126 and 140 to 145, and phase 1 covers the whole width.
     */
    public static void drawFade(Graphics g, int dir, int offsetX, int width, int height,
                                 int color, int phase) {
        g.setClip(dir, offsetX, width, height);
        g.setColor(color);

        if (phase > 0) {
            g.fillRect((11 - phase) * 22 + 8, 0, 5, 220);
            g.fillRect((10 - phase) * 22 + 5, 0, 11, 220);
            g.fillRect((9 - phase) * 22 + 2, 0, 16, 220);
            g.fillRect((9 - phase) * 22 - 176, 0, 176, 220);
        } else if (phase == 0) {
            g.fillRect(0, 0, 176, 220);
        } else if (phase < 0) {
            g.fillRect((phase + 8) * 22, 0, 2, 220);
            g.fillRect((phase + 9) * 22 - 2, 0, 8, 220);
            g.fillRect((phase + 10) * 22 - 5, 0, 13, 220);
            g.fillRect((phase + 11) * 22 - 8, 0, 184, 220);
        }
    }
}
