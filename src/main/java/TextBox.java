/*
 * Wraps text lazily: every setter marks it dirty, and the next getTextHeight, getLength or draw
 * reruns wrap. wrap splits the text at "/n" and "/p" markers, wrapSegment fits words to the width,
 * and addLine gives each line a page number. draw then prints one page's lines, or all of them,
 * stacked by font height.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Word-wrapped text in a box: "/n" breaks the line, "/p" starts a new page.
// A page holds as many lines as fit in the box height.
public class TextBox {
	private int width;
	private int height;
	private Font font;
	private String text;
	private boolean dirty;

	private String[] lines = new String[16];
	private int[] linePages = new int[16];
	private int lineCount;
	private int pageCount;
	private int linesPerPage;
	private int pageLines;
	private boolean pageBreak;

	public void setSize(int w, int h) {
		width = w;
		height = h;
		dirty = true;
	}

	public void setFont(Font f) {
		font = f;
		dirty = true;
	}

	public void setText(String s) {
		text = s;
		dirty = true;
	}

	public int getTextHeight() {
		wrap();
		if (font == null) {
			return 0;
		}
		return lineCount * font.getHeight();
	}

	public int getLength() {
		wrap();
		return pageCount;
	}

	public void draw(Graphics g, int x, int y, int rgb) {
		draw(g, x, y, rgb, -1);
	}

	// page -1 draws every line
	public void draw(Graphics g, int x, int y, int rgb, int page) {
		wrap();
		if (font == null) {
			return;
		}
		g.setFont(font);
		g.setColor(rgb);
		for (int i = 0; i < lineCount; i++) {
			if (page == -1 || linePages[i] == page) {
				g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
				y += font.getHeight();
			}
		}
	}

	private void wrap() {
		if (!dirty) {
			return;
		}
		dirty = false;
		lineCount = 0;
		pageCount = 0;
		if (font == null || text == null) {
			return;
		}
		// At least one line per page, even when the box is shorter than one line of text.
		linesPerPage = Math.max(1, height / font.getHeight());
		pageLines = 0;
		pageBreak = false;
		pageCount = 1;
		int start = 0;
		while (true) {
			int end = text.length();
			int n = text.indexOf("/n", start);
			int p = text.indexOf("/p", start);
			if (n >= 0) {
				end = n;
			}
			// The nearer marker ends the segment; with neither marker, the rest of the text ends
			// it.
			if (p >= 0 && p < end) {
				end = p;
			}
			wrapSegment(text.substring(start, end));
			if (end == text.length()) {
				break;
			}
			if (end == p) {
				// A "/p" only sets a flag; addLine opens the new page when the next line arrives,
				// unless the current page is still empty.
				pageBreak = true;
			}
			start = end + 2;
		}
	}

	private void wrapSegment(String s) {
		String line = "";
		int i = 0;
		while (i < s.length()) {
			// Runs of spaces collapse, and leading spaces are dropped.
			if (s.charAt(i) == ' ') {
				i++;
				continue;
			}
			int j = s.indexOf(' ', i);
			if (j < 0) {
				j = s.length();
			}
			String word = s.substring(i, j);
			i = j;
			String joined = line.length() == 0 ? word : line + " " + word;
			if (font.stringWidth(joined) <= width) {
				line = joined;
				continue;
			}
			if (line.length() > 0) {
				addLine(line);
			}
			// a word wider than the box is cut where it fills a line
			while (word.length() > 1 && font.stringWidth(word) > width) {
				int k = word.length() - 1;
				// k stops at 1, so every cut keeps at least one character and the loop always
				// moves on.
				while (k > 1 && font.stringWidth(word.substring(0, k)) > width) {
					k--;
				}
				addLine(word.substring(0, k));
				word = word.substring(k);
			}
			line = word;
		}
		// Added even when empty, so "a/n/nb" yields a blank middle line.
		addLine(line);
	}

	private void addLine(String s) {
		// A new page starts when the page is full or a pending "/p" follows at least one line.
		if (pageLines == linesPerPage || (pageBreak && pageLines > 0)) {
			pageCount++;
			pageLines = 0;
		}
		pageBreak = false;
		if (lineCount == lines.length) {
			String[] grownLines = new String[lineCount * 2];
			int[] grownPages = new int[lineCount * 2];
			System.arraycopy(lines, 0, grownLines, 0, lineCount);
			System.arraycopy(linePages, 0, grownPages, 0, lineCount);
			lines = grownLines;
			linePages = grownPages;
		}
		lines[lineCount] = s;
		linePages[lineCount] = pageCount - 1;
		lineCount++;
		pageLines++;
	}
}
