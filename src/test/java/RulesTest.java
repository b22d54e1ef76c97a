/*
 * Checks three helpers on a started game host: KeyMap's key mapping, TextBox wrapping and paging,
 * and LayoutEngine's lookups of animation sets, rows, frames and cells.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the screens rest on: keys, text boxes, animation sets.
public class RulesTest {

	@BeforeClass
	public static void host() throws Exception {
		Game.start();
	}

	@Test
	public void keyMapGivesTheGameKeys() {
		// Codes and expected keys pair by index; the soft keys -7 and -6 give 10 and 11, while
		// '0', '*' and '#' give -1.
		int[] codes = {-1, -2, -3, -4, '2', '8', '4', '6', -5, '5', -7, -6, '1', '3', '7', '9', '0', '*', '#'};
		int[] keys = {2, 8, 4, 6, 2, 8, 4, 6, 5, 5, 10, 11, 1, 3, 7, 9, -1, -1, -1};
		for (int i = 0; i < codes.length; i++) {
			assertEquals("code " + codes[i], keys[i], KeyMap.mapKey(codes[i]));
		}
	}

	@Test
	public void textBoxWrapsBreaksAndPages() {
		Font font = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
		TextBox box = new TextBox();
		// One pixel wider than "one two", so that pair fits on a line and "three" wraps.
		box.setSize(font.stringWidth("one two") + 1, font.getHeight() * 2);
		// setText before setFont, as GameCanvas does
		box.setText("one two three/nfour/p8/6");
		box.setFont(font);
		// "one two" | "three" || "four" || "8/6"
		assertEquals(4 * font.getHeight(), box.getTextHeight());
		assertEquals(3, box.getLength());

		// In a wide box only the /n break splits the text: two lines, length 1.
		box.setSize(500, 500);
		box.setText("a b/nc");
		assertEquals(2 * font.getHeight(), box.getTextHeight());
		assertEquals(1, box.getLength());
	}

	@Test
	public void layoutEngineFindsRowsCellsAndFrames() {
		LayoutEngine engine = new LayoutEngine();
		engine.setColumns(2, new short[] {0, 60});
		engine.build();
		assertEquals(1, engine.findSet(60));
		assertEquals(-1, engine.findSet(99));
		int walkRight = engine.findRow(0, 7);
		assertEquals(5, engine.frameCount(0, walkRight));
		assertEquals(0, engine.frameAt(0, walkRight, 0));
		// Steps 0 and 1 both show frame 0; step 2 moves to frame 1.
		assertEquals(0, engine.frameAt(0, walkRight, 1));
		assertEquals(1, engine.frameAt(0, walkRight, 2));
		// A step past the end stays on the last frame, index 4.
		assertEquals(4, engine.frameAt(0, walkRight, 100));
		int body = engine.findCell(0, walkRight, 0, 52);
		assertEquals(16, engine.cellWidth(0, walkRight, 0, body));
		assertEquals(32, engine.cellHeight(0, walkRight, 0, body));
		// Frame 0 of the walk row has no cell 51, so findCell gives -1.
		assertEquals(-1, engine.findCell(0, walkRight, 0, 51));
		// the attack row has its attack box on one frame only
		int attackRight = engine.findRow(0, 11);
		int boxes = 0;
		for (int f = 0; f < engine.frameCount(0, attackRight); f++) {
			if (engine.findCell(0, attackRight, f, 51) >= 0) {
				boxes++;
			}
		}
		assertEquals(1, boxes);
	}
}
