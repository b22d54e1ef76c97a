import static org.junit.Assert.*;

import org.junit.Test;

// The in-game menu (right soft key in the world): Quest, Item, Equip, Status, Skill and Main Menu.
public class MenuJobsTest {

	@Test
	public void eachPageOpensMovesAndGoesBack() throws Exception {
		Game.newGame();
		// menu entry -> UnitScreen page: Quest 6, Item 1, Equip 3, Status 0, Skill 2
		int[] pages = {6, 1, 3, 0, 2};
		for (int entry = 0; entry < pages.length; entry++) {
			Game.pauseMenu(entry);
			if (GameCanvas.currentState == -6) {
				// Equip and Skill ask which hero first
				Game.press(Game.FIRE);
			}
			assertTrue("entry " + entry, Game.until(-8, 30));
			Game.frames(5);
			assertEquals(pages[entry], Game.canvas.menuScreen.mode);
			// One move each way shows the page takes input. BACK then returns to the menu (-6),
			// and a second BACK returns to the world (-7).
			Game.press(Game.DOWN);
			Game.press(Game.RIGHT);
			Game.press(Game.BACK);
			assertTrue("back from page " + pages[entry], Game.until(-6, 40));
			Game.press(Game.BACK);
			assertTrue(Game.until(-7, 30));
			Game.frames(5);
		}
		// Main Menu: Sound, Help, About, Quit
		Game.pauseMenu(5);
		assertTrue(Game.until(6, 30));
	}
}
