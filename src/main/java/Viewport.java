/**
 * Keeps a 176-by-220 view window centred on one sprite and clamped to the map. setLevel computes
 * the bounds from the map size and snaps the view to the sprite. update is then called to follow
 * the sprite, set direction bits and report through changed whether the view moved. index starts
 * at -1, so reset or setIndex must run before update or setLevel.
 */
public class Viewport {

    public int viewX;
    public int viewY;
    public int clampedX;
    public int clampedY;
	public boolean changed;
	private int sizeSmall;
	private int sizeMedium;
	private int sizeTiny;
	private int sizeLarge;
	private int index;
	public int[] lastCoords;
	public int lastLevel;
	public int maxX;
	public int maxY;
	public int flags;
	public int minX;
	public int minY;
	private World game;

	public Viewport(World game) {
			  this.game = game;

        clampedX = -1;
        clampedY = -1;
        lastLevel = -1;
        sizeSmall = 117;
        sizeMedium = 165;
        sizeTiny = 58;
        sizeLarge = 110;
				lastCoords = new int[4];

			  lastCoords[2] = 176;
			  lastCoords[3] = 220;
			  index = -1;
	}
	public void reset() {
		lastLevel = -1;
		index = game.heroIndex;
		setLevel(5);
	}

	public void setIndex(int i) {
			index = i;
	}

    public void update() {
	changed = true;

        // Subtracting 88 centres the sprite, then the value is clamped to [minY, maxX]; posX 50
        // gives -38, which clamps to 0.
        viewX = Math.min(Math.max(game.sprites[index].posX - 88, minY), maxX);
        viewY = Math.min(Math.max(game.sprites[index].posY - 110, minX), maxY);

        // Bits 2 and 8 follow horizontal movement, bits 4 and 1 vertical movement.
        if (viewX != minY && viewX != maxX) {
            // Direction bits change only while the view is not pinned at an edge, so at an edge
            // the previous bits stay.
            if (game.sprites[index].posX > game.sprites[index].prevX) {
                flags = (flags & ~8) | 2;
            } else if (game.sprites[index].posX < game.sprites[index].prevX) {
                flags = (flags & ~2) | 8;
            } else {
                flags = (flags & ~2 & ~8);
            }
        }
        if (viewY != minX && viewY != maxY) {
            if (game.sprites[index].posY > game.sprites[index].prevY) {
                flags = (flags & ~1) | 4;
            } else if (game.sprites[index].posY < game.sprites[index].prevY) {
                flags = (flags & ~4) | 1;
            } else {
                flags = (flags & ~1 & ~4);
            }
        }
	        // changed stays true only when the view moved since the last call.
	        if (lastCoords[0] != viewX || lastCoords[1] != viewY) {
lastCoords[0] = viewX; 				 lastCoords[1] = viewY;

        } else {
            changed = false;
        }
    }

	public void setLevel(int level) {

		// Repeating a level skips recomputing; reset sets lastLevel to -1 to force it.
		if (level == lastLevel)
			return;

		lastLevel = level;

		// Map width in pixels less the window width; 20 columns with shift 4 gives 320 - 176 =
		// 144.
		maxX = (game.mapCols << game.shiftX) - 176;
		maxY = (game.mapRows << game.shiftY) - 220;
		minY = 0;
		minX = 0;

		clampedX = Math.min(Math.max(game.sprites[index].posX - 88, minY), maxX);
		clampedY = Math.min(Math.max(game.sprites[index].posY - 110, minX), maxY);
		flags = 0;

		viewX = clampedX;
		viewY = clampedY;
				 lastCoords[0] = viewX; 				 lastCoords[1] = viewY;
	}
}
