import javax.microedition.lcdui.Graphics;

// The map engine: reads a map, makes its sprites, tile layers, waypoints and script, places the hero,
// and answers GameScreen's questions about walls.
//
// Map data: resource "/map<n>.txt", whole numbers read with Assets.loadInts ('#' starts a comment):
//   cols rows shift layers heroType       size in tiles; a tile is 1<<shift px; number of tile layers;
//                                         heroType 2 = the hero sails as the ship, -1 = the party's hero
//   n  class[0] .. class[n-1]             terrain class per tile id: 0 free, 1 blocked,
//                                         2 blocked for walkers only (water: Keya and flyers cross it)
//   layers x rows x cols tile ids         row by row; layer 0 is the ground and gives the terrain; -1 = none
//   n, then n entries:   subMode x y facing
//                        where the hero starts for GameScreen.subMode; the first one is the default
//   n, then n sprites:   type kind x y variant level state facing layer link flags code arg target cond w h
//                        level 0, state -1, facing -1 and layer -1 keep the defaults; link = first waypoint
//                        index or -1; flags = blocking sides (1 top, 2 right, 4 bottom, 8 left); code arg
//                        target cond = the sprite's event (code -1 = none); w h = trigger size (kind 9)
//   n, then n waypoints: id x y next code arg target cond      next = waypoint index or -1
//   n, then n script tasks: group code arg target cond next alt
// facing: 0 up, 1 right, 2 down, 3 left. cond = (unit << 3) | 1 touch | 2 defeat | 4 needs key 5.
public class World {

	// placeholder colour per tile id
	private static final int[] COLORS = {
		0x58a040, // 0 grass
		0x707070, // 1 stone wall
		0x3068c8, // 2 water
		0xe0c880, // 3 sand
		0x9a6a3a, // 4 wooden floor
		0xb89860, // 5 path
		0x505050, // 6 rock
		0x204890, // 7 open sea
		0xf0e060, // 8 door / way out
		0xa04830, // 9 house
		0x2c6a2c, // 10 tree
		0x7a5030  // 11 pier
	};

	public Sprite[] sprites;
	public int spriteCount;
	public int heroIndex;
	public int spawnCount;
	public Viewport camera;
	public int mapCols;
	public int mapRows;
	public int shiftX;
	public int shiftY;
	public int animFrames;
	public Action[] links;
	public DamageNumber[] effects;

	private LayoutEngine engine;
	private int[] tiles;
	private byte[] terrain;
	private int[] data;
	private int recordStart;
	private int heroType;
	private int entryX;
	private int entryY;
	private int entryFacing;

	public void build(byte mode) {
		int i;
		int j;
		int p;

		// 1. release the old map; the hero lives on in PartyData.hero
		if (sprites != null) {
			for (i = 0; i < sprites.length; i++) {
				if (sprites[i] != null && sprites[i] != PartyData.hero) {
					sprites[i].release();
				}
			}
		}
		sprites = null;
		engine = null;
		tiles = null;
		terrain = null;

		// 2. read the map
		data = Assets.loadInts("map" + mode + ".txt");
		p = 0;
		mapCols = data[p++];
		mapRows = data[p++];
		shiftX = data[p++];
		// Tiles are square, so one shift serves both axes.
		shiftY = shiftX;
		// animFrames holds the tile-layer count from the header.
		animFrames = data[p++];
		heroType = data[p++];

		int classCount = data[p++];
		int classStart = p;
		p += classCount;

		tiles = new int[animFrames * mapRows * mapCols];
		for (i = 0; i < tiles.length; i++) {
			tiles[i] = data[p++];
		}
		// Terrain comes from the first rows*cols ids, which are layer 0. Ids of -1 or past the
		// class table stay 0, free.
		terrain = new byte[mapRows * mapCols];
		for (i = 0; i < terrain.length; i++) {
			if (tiles[i] >= 0 && tiles[i] < classCount) {
				terrain[i] = (byte) data[classStart + tiles[i]];
			}
		}

		// entry point chosen by GameScreen.subMode; the first entry is the default
		int entryCount = data[p++];
		// The first entry is read before the loop as the default. A later entry whose subMode
		// matches overrides it, and the last match wins.
		entryX = data[p + 1];
		entryY = data[p + 2];
		entryFacing = data[p + 3];
		for (i = 0; i < entryCount; i++) {
			if (data[p] == GameScreen.subMode) {
				entryX = data[p + 1];
				entryY = data[p + 2];
				entryFacing = data[p + 3];
			}
			p += 4;
		}

		int recordCount = data[p++];
		recordStart = p;
		// Sprite records are 17 numbers each; they are skipped here and read by spawn() through
		// recordStart.
		p += recordCount * 17;

		// 3. the animation sets: the map's sprite types, the heroes, the ship on sea maps, shots and effects
		short[] ids = new short[recordCount + 7];
		int idCount = 0;
		ids[idCount++] = 0;
		ids[idCount++] = 1;
		ids[idCount++] = 60;
		ids[idCount++] = 110;
		ids[idCount++] = 111;
		ids[idCount++] = 113;
		if (heroType == 2) {
			ids[idCount++] = 2;
		}
		// Each sprite type is added only once.
		for (i = 0; i < recordCount; i++) {
			short type = (short) data[recordStart + i * 17];
			for (j = 0; j < idCount; j++) {
				if (ids[j] == type) {
					break;
				}
			}
			if (j == idCount) {
				ids[idCount++] = type;
			}
		}
		engine = new LayoutEngine();
		engine.setColumns(idCount, ids);
		engine.build();

		// 4. sprites (hero first, then the map's records, then 20 shots), waypoints, effects, camera
		heroIndex = 0;
		// Sprite 0 is the hero and record k becomes sprite k+1, so spawn(step) reads record
		// step-1.
		spriteCount = recordCount + 1;
		spawnCount = spriteCount;
		// Twenty spare sprites of type -1 follow the map's sprites. They are made here because
		// spawn() covers only 0..spriteCount-1.
		sprites = new Sprite[spriteCount + 20];
		for (i = spriteCount; i < spriteCount + 20; i++) {
			sprites[i] = new Sprite((short) -1);
			sprites[i].attachLevel(engine);
		}

		// Waypoints are 8 numbers each, in the order given in the header comment.
		int linkCount = data[p++];
		links = new Action[linkCount];
		for (i = 0; i < linkCount; i++) {
			links[i] = new Action();
			links[i].linkId = data[p++];
			links[i].linkX = data[p++];
			links[i].linkY = data[p++];
			links[i].nextLink = (short) data[p++];
			links[i].code = data[p++];
			links[i].arg = data[p++];
			links[i].targetType = (short) data[p++];
			links[i].flags = data[p++];
		}

		effects = new DamageNumber[5];
		for (i = 0; i < 5; i++) {
			effects[i] = new DamageNumber();
		}
		camera = new Viewport(this);

		// 5. the map script
		int taskCount = data[p++];
		for (i = 0; i < taskCount; i++) {
			Action task = new Action();
			task.parent = data[p++];
			task.code = data[p++];
			task.arg = data[p++];
			task.targetType = (short) data[p++];
			task.flags = data[p++];
			task.nextLink = (short) data[p++];
			task.altLink = data[p++];
			// Tasks are queued in file order.
			EventQueue.push(task);
		}
	}

	public void spawn(int step) {
		Sprite s;
		if (step == heroIndex) {
			s = PartyData.hero;
			if (s == null) {
				// first map after New Game or Continue: GameScreen adopts this sprite
				s = new Sprite((short) 0);
				s.kind = 0;
				BuildingData.applyUnitSettings(s);
			} else {
				// The reused hero takes the party's current hero as type; the ship overrides it on
				// sea maps.
				s.type = PartyData.currentHero;
			}
			if (heroType == 2) {
				s.type = 2;
			}
			s.spawnX = entryX;
			s.spawnY = entryY;
			// randomSeed carries the facing, 0 up to 3 left.
			s.randomSeed = (byte) entryFacing;
			s.attachLevel(engine);
			sprites[heroIndex] = s;
			return;
		}

		int p = recordStart + (step - 1) * 17;
		s = new Sprite((short) data[p]);
		s.kind = (byte) data[p + 1];
		s.spawnX = data[p + 2];
		s.spawnY = data[p + 3];
		s.variant = (short) data[p + 4];
		// A level of 0 or less keeps the default.
		if (data[p + 5] > 0) {
			s.speedScale = data[p + 5];
		}
		if (data[p + 6] != -1) {
			s.startStep = (byte) data[p + 6];
		}
		if (data[p + 7] != -1) {
			s.randomSeed = (byte) data[p + 7];
		}
		if (data[p + 8] != -1) {
			s.layer = (byte) data[p + 8];
		}
		s.targetType = (short) data[p + 9];
		s.flags = data[p + 10];
		s.path.code = data[p + 11];
		s.path.arg = data[p + 12];
		s.path.targetType = (short) data[p + 13];
		s.path.flags = data[p + 14];
		// Only kind 9 triggers read the size fields.
		if (s.kind == 9) {
			s.hitBox[2] = data[p + 15];
			s.hitBox[3] = data[p + 16];
		}
		BuildingData.applyUnitSettings(s);
		s.attachLevel(engine);
		sprites[step] = s;
	}

	// draws tile layer `layer` with map pixel (x, y) at the screen's top-left corner
	public void renderLayer(Graphics g, int layer, int x, int y) {
		g.setClip(0, 0, 176, 220);
		int size = 1 << shiftX;
		int c0 = Math.max(0, x >> shiftX);
		int r0 = Math.max(0, y >> shiftY);
		// + binds tighter than >>, so this is (x + 175) >> shiftX. With 16 px tiles and x = 0,
		// columns 0..10 are drawn: 11 x 16 = 176 px.
		int c1 = Math.min(mapCols - 1, x + 175 >> shiftX);
		int r1 = Math.min(mapRows - 1, y + 219 >> shiftY);
		// Layer l starts at l * rows * cols in tiles.
		int base = layer * mapRows * mapCols;
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				int tile = tiles[base + r * mapCols + c];
				if (tile >= 0) {
					// Ids past the colour table reuse colours by modulo.
					g.setColor(COLORS[tile % COLORS.length]);
					g.fillRect((c << shiftX) - x, (r << shiftY) - y, size, size);
				}
			}
		}
	}

	// how many pixels, 0..dist, box {x,y,w,h} may move in direction dir (0 up, 1 right, 2 down, 3 left)
	public int moveLimit(int[] box, int dir, int dist, int moveClass) {
		// Each step tests only the one-pixel strip just beyond the box edge. Example: box x 0..15
		// moving right 3 with a wall from x 17: x 16 is free and x 17 is not, so 1 comes back.
		int x0 = box[0];
		int y0 = box[1];
		int x1 = box[0] + box[2] - 1;
		int y1 = box[1] + box[3] - 1;
		for (int d = 1; d <= dist; d++) {
			boolean free;
			if (dir == 0) {
				free = areaFree(x0, y0 - d, x1, y0 - d, moveClass);
			} else if (dir == 1) {
				free = areaFree(x1 + d, y0, x1 + d, y1, moveClass);
			} else if (dir == 2) {
				free = areaFree(x0, y1 + d, x1, y1 + d, moveClass);
			} else {
				free = areaFree(x0 - d, y0, x0 - d, y1, moveClass);
			}
			if (!free) {
				return d - 1;
			}
		}
		return dist;
	}

	// true when every tile under the pixel rectangle lets moveClass pass; outside the map is blocked
	private boolean areaFree(int xa, int ya, int xb, int yb, int moveClass) {
		// Any part outside the map blocks the whole area. moveClass 0 is a walker and is also
		// stopped by class 2; any other class crosses it.
		if (xa < 0 || ya < 0 || xb >= mapCols << shiftX || yb >= mapRows << shiftY) {
			return false;
		}
		for (int r = ya >> shiftY; r <= yb >> shiftY; r++) {
			for (int c = xa >> shiftX; c <= xb >> shiftX; c++) {
				if (terrain[r * mapCols + c] == 1
						|| terrain[r * mapCols + c] == 2 && moveClass == 0) {
					return false;
				}
			}
		}
		return true;
	}

	// key 9: not on the ship, and not where a walker cannot stand (Keya over water)
	public boolean canSwitchHero() {
		Sprite hero = sprites[heroIndex];
		if (hero.type == 2) {
			return false;
		}
		// Tests a 16 x 8 box around the hero as a walker, so a switch is refused over water.
		return areaFree(hero.posX - 8, hero.posY - 4, hero.posX + 7, hero.posY + 3, 0);
	}

	/**
	 * Unlike build(), this releases the hero sprite as well.
	 */
	public void unload() {
		if (sprites != null) {
			for (int i = 0; i < sprites.length; i++) {
				if (sprites[i] != null) {
					sprites[i].release();
				}
			}
		}
		sprites = null;
		engine = null;
		tiles = null;
		terrain = null;
		data = null;
		links = null;
	}
}
