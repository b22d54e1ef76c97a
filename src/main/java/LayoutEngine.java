import javax.microedition.lcdui.Graphics;

// Animation banks and UI layouts. A set holds rows (animations or menu pages), a row holds frames,
// a frame lasts some ticks and holds cells: id-tagged rectangles relative to the anchor.
// sets.txt lists for each set id the file it is read from ("set" + file + ".txt") and its placeholder colour.
public class LayoutEngine {

	// cell ids 200 and up are labels of the menu pages
	private static final String[] labels = {
		GameStrings.statNames[0], GameStrings.statNames[1], GameStrings.statNames[2], GameStrings.statNames[3],
		GameStrings.statNames[4], GameStrings.statNames[5], GameStrings.statNames[6], GameStrings.statNames[7],
		GameStrings.combatStatNames[0], GameStrings.combatStatNames[1], GameStrings.combatStatNames[2],
		GameStrings.combatStatNames[3], GameStrings.hintTexts[20], "Price/" + GameStrings.hintTexts[20], "Progress"
	};

	private int count;
	private short[] ids;
	private int[] colors;
	private short[][] rowIds;
	private int[][][] durations;
	private int[][][][] cells;

	public void setColumns(int count, short[] ids) {
		this.count = count;
		this.ids = ids;
	}

	public void build() {
		int[] index = Assets.loadInts("sets.txt");
		colors = new int[count];
		rowIds = new short[count][];
		durations = new int[count][][];
		cells = new int[count][][][];
		for (int s = 0; s < count; s++) {
			int file = ids[s];
			for (int i = 0; i < index.length; i += 5) {
				if (index[i] == ids[s]) {
					file = index[i + 1];
					colors[s] = (index[i + 2] << 16) | (index[i + 3] << 8) | index[i + 4];
				}
			}
			int[] d = Assets.loadInts("set" + file + ".txt");
			if (d == null) {
				// no file: a set without rows (enough for invisible triggers)
				d = new int[1];
			}
			int p = 0;
			int rows = d[p++];
			rowIds[s] = new short[rows];
			durations[s] = new int[rows][];
			cells[s] = new int[rows][][];
			for (int r = 0; r < rows; r++) {
				rowIds[s][r] = (short) d[p++];
				int frames = d[p++];
				durations[s][r] = new int[frames];
				cells[s][r] = new int[frames][];
				for (int f = 0; f < frames; f++) {
					durations[s][r][f] = d[p++];
					int n = d[p++] * 5;
					cells[s][r][f] = new int[n];
					System.arraycopy(d, p, cells[s][r][f], 0, n);
					p += n;
				}
			}
		}
	}

	public int findSet(int typeId) {
		for (int s = 0; s < count; s++) {
			if (ids[s] == typeId) {
				return s;
			}
		}
		return -1;
	}

	// a row the set lacks gives the set's first row
	public int findRow(int set, int rowId) {
		for (int r = 0; r < rowIds[set].length; r++) {
			if (rowIds[set][r] == rowId) {
				return r;
			}
		}
		return 0;
	}

	public int frameCount(int set, int row) {
		return durations[set][row].length;
	}

	// the frame shown at tick; from the last frame's start on it stays the last frame
	public short frameAt(int set, int row, int tick) {
		int last = durations[set][row].length - 1;
		for (int f = 0; f < last; f++) {
			tick -= durations[set][row][f];
			if (tick < 0) {
				return (short) f;
			}
		}
		return (short) last;
	}

	public int findCell(int set, int row, int frame, int cellId) {
		int[] c = cells[set][row][frame];
		for (int i = 0; i < c.length; i += 5) {
			if (c[i] == cellId) {
				return i / 5;
			}
		}
		return -1;
	}

	public int cellX(int set, int row, int frame, int cell) {
		return cells[set][row][frame][cell * 5 + 1];
	}

	public int cellY(int set, int row, int frame, int cell) {
		return cells[set][row][frame][cell * 5 + 2];
	}

	public int cellWidth(int set, int row, int frame, int cell) {
		return cells[set][row][frame][cell * 5 + 3];
	}

	public int cellHeight(int set, int row, int frame, int cell) {
		return cells[set][row][frame][cell * 5 + 4];
	}

	// placeholder art: body cells 52 in the set's colour, mark cells 0 in a darker shade, labels as text;
	// other cells (attack boxes, menu cells the code draws itself) are not drawn
	public void drawLayout(Graphics g, int x, int y, int set, int row, int frame) {
		g.setClip(0, 0, 176, 220);
		int dark = (colors[set] >> 1) & 0x7f7f7f;
		int[] c = cells[set][row][frame];
		for (int i = 0; i < c.length; i += 5) {
			if (c[i] == 52) {
				g.setColor(colors[set]);
				g.fillRect(x + c[i + 1], y + c[i + 2], c[i + 3], c[i + 4]);
				g.setColor(dark);
				g.drawRect(x + c[i + 1], y + c[i + 2], c[i + 3] - 1, c[i + 4] - 1);
			} else if (c[i] == 0) {
				g.setColor(dark);
				g.fillRect(x + c[i + 1], y + c[i + 2], c[i + 3], c[i + 4]);
			} else if (c[i] >= 200) {
				g.setColor(16300112);
				g.setFont(GameCanvas.smallFont);
				g.drawString(labels[c[i] - 200], x + c[i + 1], y + c[i + 2], 20);
			}
		}
	}

	public void setPrimaryState(short state) {
	}

	public void setSecondaryState(short state) {
	}
}
