/*
 * Holds one floating damage popup: start sets the value, position and style and gives it 12 frames
 * in active, each update lifts it and counts active down, and render draws it relative to the
 * camera.
 */
import javax.microedition.lcdui.Graphics;

// A number (or "miss") that rises above a hit sprite for a few frames.
public class DamageNumber {
	public int active;
	private int value;
	private int x;
	private int y;
	private int style;

	// value -1 shows "miss"; style 0 normal, 1 graze, 2 critical
	public void start(int value, int x, int y, int style) {
		this.value = value;
		this.x = x;
		this.y = y;
		this.style = style;
		active = 12;
	}

	public void update() {
		if (style == 2) {
			y -= 2;
		} else if (style == 1) {
			// A graze rises one pixel only while active is odd, so half as fast as a normal hit.
			y -= active & 1;
		} else {
			y--;
		}
		active--;
	}

	public void render(Graphics g, int camX, int camY) {
		g.setClip(0, 0, 176, 220);
		int sx = x - camX;
		int sy = y - camY - 9;
		if (value == -1) {
			g.setFont(GameCanvas.smallFont);
			g.setColor(0xffffff);
			g.drawString("miss", sx, sy, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		int digits = 1;
		for (int v = value / 10; v > 0; v /= 10) {
			digits++;
		}
		// Shifts left by four pixels per digit; for example 345 has three digits and starts at sx
		// - 12.
		GfxUtil.drawNumber(g, value, sx - (digits << 2), sy, digits);
		if (style == 2) {
			g.setClip(0, 0, 176, 220);
			g.setColor(0xff0000);
			g.fillRect(sx + (digits << 2) + 1, sy, 2, 6);
			g.fillRect(sx + (digits << 2) + 1, sy + 7, 2, 2);
		}
	}
}
