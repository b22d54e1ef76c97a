/*
 * Holds one game object's position, combat values and animation state, drawn and measured through
 * a LayoutEngine. attachLevel must run before the layout-reading methods: it resolves type to a
 * layout set and calls reset, which puts the object back at its spawn point and picks a starting
 * animation row from its state. update then advances the animation each frame and, when a row
 * reaches its last frame, moves the state on, mostly back to 3, and picks the next row. paint
 * draws the current frame plus an optional one-shot effect, and getHitBox fills and returns the
 * single hitBox array, so each call overwrites the previous result.
 */
import javax.microedition.lcdui.Graphics;

public class Sprite {

    public boolean effectActive = false;

    public short variant = -1;
    public byte kind = -1;
    public byte layer = 1;
    public byte phase = 0;
    public byte state = 0;

    public int posX = -1;
    public int posY = -1;

    public int visible = 0;
    public int velocityX = 0;
    public int prevX = -1;
    public int prevY = -1;

    public byte direction = 0;
    public byte stateOffset = 2;
    public short stepCounter = 0;
    public int stepLength = 0;
    public short step = 0;
    public int animKind = 0;
    public short type = 0;
    public byte fireDelay = 0;
    public byte burstLength = 0;
    public byte chainCount = 0;
    public int chainIndex = -1;
    public int lastChain = 0;

    public byte cooldown = 10;
    public byte pause = 0;
    public byte duration = 0;

    public int spawnX = -1;
    public int spawnY = -1;
    public int tickCount = -1;
    /**
     * A random value from 0 to 3; reset copies it into stateOffset, which is added to the row
     * indexes chosen by pickTile and by the state changes.
     */
    public byte randomSeed = (byte)GfxUtil.randomInt(4);

    public short targetType = -1;
    public byte startStep = 0;
    public boolean hasTarget = false;
    public boolean looping = false;
    public boolean hidden = false;
    public boolean flipped = false;

    public byte targetIndex = -1;

    public boolean alive = false;
    public byte hitCooldown = 0;
    public byte jumpFrames = 0;
    public short jumpHeight = 0;

    public byte moveFlag = 0;
    public byte skillIndex = -1;
    public byte pendingCount = -1;
    public Action path = new Action();
    public short link = -1;

    public int speedScale = 1;

    public int remaining = -1;
    public int maxRemaining = -1;
    public short attack = 0;
    public short defense = 0;
    public byte hitRate = 0;
    public byte critRate = 0;

    /**
     * baseIndex is the layout set for type, and frameIndex is the row for animKind within that
     * set.
     */
    private int baseIndex;
    private int frameIndex;

    private short effectType;
    /**
     * The effect overlay has its own set, row and frame, which update advances apart from the main
     * animation.
     */
    private int effectBase;
    private int effectFrames;
    private short effectTick;
    private int effectLength;
    private short effectFrame;

    LayoutEngine layout;
    /**
     * Shared result buffer {x, y, width, height} for getHitBox; for kind 9 its width and height
     * are kept as stored data and only x and y are recomputed.
     */
    public int[] hitBox;
    /**
     * Scratch cell index used by getHeight and getWidth.
     */
    private int lookupIndex;
    public int goldValue;
    public int expValue;
    public int reach;
    public int flags;
    public boolean isMoving;

    /**
     * Only stores type; the layout lookups wait for attachLevel.
     */
    public Sprite(short type) {
        this.type = type;
        hitBox = new int[4];
    }



    public void release() {
        this.layout = null;
        this.hitBox = null;
    }

    /**
     * Type -1 binds the layout but skips the set lookup and reset.
     */
    public void attachLevel(LayoutEngine layout) {
        this.layout = layout;

        if (type == -1) {
            return;
        }

        baseIndex = layout.findSet(type);
        reset();
    }

    /**
     * Type 2 ignores i and shows row 0 at state 0 and row 1 otherwise. The row restarts from its
     * first frame, and its frame count goes into stepLength.
     */
    public void refreshFrame(int i) {
        if (type == 2) {
            if (state == 0) {
                i = 0;
            } else {
                i = 1;
            }
        }
        animKind = i;
        stepCounter = 0;
        step = 0;
        frameIndex = layout.findRow(baseIndex, animKind);
        stepLength = layout.frameCount(baseIndex, frameIndex);
    }

    /**
     * For id 52 some objects get fixed boxes around posX: kind 2 is 16 by 8 ending at posY, types
     * 0 to 2 and kind 1 are 16 by 16 centred on posY, and kind 3 other than type 40 is 16 by 16
     * ending at posY.
     */
    public int[] getHitBox(int id) {
        if (kind == 9) {
            hitBox[0] = posX - (hitBox[2] >> 1);
            hitBox[1] = posY - hitBox[3];
            return hitBox;
        } else if (id == 52) {
            if (kind == 2) {
                hitBox[0] = posX - 8;
                hitBox[1] = posY - 8;
                hitBox[2] = 16;
                hitBox[3] = 8;
                return hitBox;
            } else if (type == 0 || type == 1 || type == 2 || kind == 1) {
                hitBox[0] = posX - 8;
                hitBox[1] = posY - 8;
                hitBox[2] = 16;
                hitBox[3] = 16;
                return hitBox;
            } else if (kind == 3 && type != 40) {
                hitBox[0] = posX - 8;
                hitBox[1] = posY - 16;
                hitBox[2] = 16;
                hitBox[3] = 16;
                return hitBox;
            }
        }

        // Otherwise the box is the layout cell with this id in the current frame, offset by the
        // position; null means the frame has no such cell, and hitBox is then left as it was.
        int part = layout.findCell(baseIndex, frameIndex, step, id);

        if (part == -1) {
            return null;
        }

        hitBox[0] = posX + layout.cellX(baseIndex, frameIndex, step, part);
        hitBox[1] = posY + layout.cellY(baseIndex, frameIndex, step, part);
        hitBox[2] = layout.cellWidth(baseIndex, frameIndex, step, part);
        hitBox[3] = layout.cellHeight(baseIndex, frameIndex, step, part);

        // A cell with a zero side is placed relative to the position: width 16 and height 0 shifts
        // x left by 8, while width 0 and height 10 raises y by 10.
        if (hitBox[2] == 0 || hitBox[3] == 0) {
            hitBox[0] -= hitBox[2] >> 1;
            hitBox[1] -= hitBox[3];
        }

        return hitBox;
    }



    /**
     * Kind 9 returns the stored hitBox[2]; types 0 and 1 and kind 1 return 16, and other objects
     * return the cellWidth of cell 52 in the current frame, or 0 when there is none.
     */
    public int getHeight() {
        if (kind == 9) {
            return hitBox[2];
        } else if (type == 0 || type == 1 || kind == 1) {
            return 16;
        }


        lookupIndex = layout.findCell(baseIndex, frameIndex, step, 52);
        if (lookupIndex != -1) {
            return layout.cellWidth(baseIndex, frameIndex, step, lookupIndex);
        }

        return 0;
    }



    /**
     * Kind 9 returns hitBox[3]; kinds 1 and 2 and types 0 and 1 return 16, and other objects
     * return the cellHeight of cell 52, or 0 when it is absent.
     */
    public int getWidth() {
        if (kind == 9) {
            return hitBox[3];
        } else if (type == 0 || type == 1 || kind == 2 || kind == 1) {
            return 16;
        }

        lookupIndex = layout.findCell(baseIndex, frameIndex, step, 52);
        if (lookupIndex != -1) {
            return layout.cellHeight(baseIndex, frameIndex, step, lookupIndex);
        }

        return 0;
    }



    /**
     * Kind 9 is never drawn. An active object is raised by visible pixels, and type 2 and state 6
     * are drawn even while fireDelay runs.
     */
    public void paint(Graphics g, int dx, int dy) {
        if (kind == 9) {
            return;
        }
        if (state != 0) {
            // blink on odd frames while fireDelay runs
            if (fireDelay > 0 && (GameCanvas.frameCounter & 1) == 0
                || fireDelay == 0
                || type == 2
                || state == 6) {
                layout.drawLayout(g, posX - dx, posY - visible - dy, baseIndex, frameIndex, step);
            }
        } else if (type == 41 || type == 42 || type == 43) {
            layout.drawLayout(g, posX - dx, posY - dy, baseIndex, frameIndex, step);
        }

        // The effect is drawn last, on top, at the unlifted position.
        if (effectActive) {
            layout.drawLayout(g, posX - dx, posY - dy, effectBase, effectFrames, effectFrame);
        }
    }



    /**
     * Keeps the current animKind and step counters; without a layout only the type changes until
     * attachLevel.
     */
    public void setType(short type) {
        this.type = type;

        if (layout != null) {
            baseIndex = layout.findSet(type);
            frameIndex = layout.findRow(baseIndex, animKind);
            stepLength = layout.frameCount(baseIndex, frameIndex);
        }
    }



    /**
     * Plays row 1 of the set for type once; update switches it off when its frame reaches the last
     * one.
     */
    public void startEffect(short type) {
        effectActive = true;
        effectType = type;
        effectBase = layout.findSet(type);
        effectFrames = layout.findRow(effectBase, 1);
        effectLength = layout.frameCount(effectBase, effectFrames);
        effectTick = 0;
        effectFrame = 0;
    }



    /**
     * Puts the object back at its spawn point with prevX and prevY equal to it, so the next update
     * sees no movement.
     */
    public void reset() {
        posX = spawnX;
        posY = spawnY;

        prevX = posX;
        prevY = posY;

        // remaining refills from maxRemaining except for types 0 and 1 or when there is no maximum
        // (-1); type 20 then always gets -1, and type 52 with variant -1 gets 3 of 3.
        if (type != 0 && type != 1 && maxRemaining != -1) {
            remaining = maxRemaining;
        }

        if (type == 20) {
            remaining = -1;
        } else if (type == 52 && variant == -1) {
            maxRemaining = 3;
            remaining = 3;
        }

        link = targetType;
        stateOffset = randomSeed;

        state = startStep;


        // tickCount keeps the row chosen for startStep; kind 9 has no animation and skips the
        // lookup.
        if (this.kind != 9) {
            tickCount = pickTile((int)startStep);

            refreshFrame(tickCount);
        }

        if (type == 30 && startStep == 4) {
            jumpFrames = 2;
            jumpHeight = 48;
        }

        // pendingCount becomes 0 when the mode fully meets the building requirement for variant
        // and 1 when it meets it partly; otherwise it keeps its previous value.
        if (kind == 2) {
            if (BuildingData.hasFullRequirement(GameScreen.mode, variant)) {
                pendingCount = 0;
            } else if (BuildingData.hasPartialRequirement(GameScreen.mode, variant)) {
                pendingCount = 1;
            }
        }

    }



    /**
     * States 3 and up each own a block of four rows starting at 2, shifted by stateOffset, so
     * state 5 with offset 1 gives 2 + 8 + 1 = 11. States 6, 7 and 9 reuse the state 3 block, and
     * state 2 uses row 38 for kind 0 and 39 otherwise.
     */
    private int pickTile(int state) {
        if (state == 0) {
            return 0;
        } else if (state == 1) {
            return 1;
        } else if (state == 2) {
            return kind == 0 ? 38 : 39;
        } else if (state == 7 || state == 9 || state == 6) {
            return 2 + stateOffset;
        } else {
            return 2 + ((state - 3) << 2) + stateOffset;
        }
    }

    public void update() {
        if (kind == 9) {
            return;
        }

        prevX = posX;
        prevY = posY;

        if (effectActive) {
            effectTick++;
            effectFrame = layout.frameAt(effectBase, effectFrames, effectTick);

            if (effectFrame >= effectLength - 1) {
                effectActive = false;
            }
        }

        // State 0 freezes the animation; only the effect keeps running.
        if (state == 0) {
            return;

        } else if (state == 7) {
            // State 7 waits without animating until fireDelay is at most burstLength - duration,
            // floored at 0; with burstLength 6 and duration 2 that is 4. It then goes to state 8
            // on row 22 + stateOffset when chainCount is positive, or else to state 3 on its
            // current row.
            if (fireDelay <= Math.max(burstLength - duration, 0)) {
                if (chainCount > 0) {
                    state = 8;
                    refreshFrame(22 + stateOffset);
                } else {
                    state = 3;
                }
            }
            return;
        }

        // Type 40 takes its tick from the global frame counter, so all type 40 objects show the
        // same frame.
        if (type == 40) {
            stepCounter = (short)(byte)(GameCanvas.frameCounter % stepLength);
        } else {
            stepCounter++;
        }

        step = layout.frameAt(baseIndex, frameIndex, stepCounter);

        if (step >= stepLength - 1) {
            if (state == 3) {
                stepCounter = 0;
                step = 0;
            }

            if (state == 5) {
                looping = false;
                // Types 21 and 23 return to state 3 with no new pause; other types wait for
                // cooldown.
                if (type == 23 || type == 21) {
                } else {
                    pause = cooldown;
                }
                state = 3;
                refreshFrame(2 + stateOffset);
            } else if (state == 6) {
                looping = false;
                // After state 6, types 21 and 23 get a pause that depends on remaining: with
                // cooldown 10 and maxRemaining 10, remaining 6 gives a pause of 10 and remaining 4
                // gives 5. skillIndex 1 sets no pause, and other types keep their pause as it was.
                if (type == 23 || type == 21) {
                    if (skillIndex != 1) {
                        if (remaining > (maxRemaining >> 1)) {
                            pause = cooldown;
                        } else {
                            pause = (byte)(cooldown >> 1);
                        }
                    }
                }

                state = 3;
                refreshFrame(2 + stateOffset);

            } else if (state == 9) {
                // State 9 ends at rest on row 0 and records chainIndex as lastChain.
                state = 0;
                refreshFrame(0);
                lastChain = chainIndex;

            } else if (state == 2) {
                if (kind == 0) {
                    state = 3;
                    refreshFrame(2 + stateOffset);
                } else {
                    stepCounter = 0;
                    step = 0;
                }
            } else if (state == 10) {
                state = 3;
                refreshFrame(2 + stateOffset);
            } else {
                stepCounter = 0;
                step = 0;
            }
        }
    }
}
