import static org.junit.Assert.*;

import org.junit.Test;

public class StartupTest {

	@Test
	public void startUpSoundHelpAboutAndExit() throws Exception {
		Game.toMainMenu();
		// -6 is the main menu.
		assertEquals(-6, GameCanvas.currentState);
		assertFalse(GameCanvas.soundEnabled);

		// Sound: two steps up, OK; the volume lands in the "Game" record store
		choose(1);
		assertTrue(Game.until(2, 20));
		Game.press(Game.RIGHT);
		Game.press(Game.RIGHT);
		Game.press(Game.OK);
		assertEquals(2, GameCanvas.soundVolume);
		assertTrue(GameCanvas.soundEnabled);
		// The volume is the first byte of record 1.
		assertEquals(2, Game.record("Game", 1)[0]);
		assertTrue(Game.until(-6, 20));

		// Help shows its wrapped text, 5 goes back
		choose(2);
		assertTrue(Game.until(1, 20));
		assertTrue(GameCanvas.textPanel.getTextHeight() > 220);
		Game.press(Game.FIRE);
		assertTrue(Game.until(-6, 20));

		// About
		choose(3);
		assertTrue(Game.until(4, 20));
		Game.press(Game.OK);
		assertTrue(Game.until(-6, 20));

		// Exit -> Yes ends the game loop and the MIDlet
		choose(4);
		// -9 is the Yes/No prompt; LEFT selects Yes.
		assertTrue(Game.until(-9, 20));
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.frames(25);
		assertFalse(Game.canvas.running);
	}

	/**
	 * Waits 12 frames for the menu to open, then moves down item entries from the first one.
	 */
	private static void choose(int item) {
		Game.frames(12);
		for (int i = 0; i < item; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}
}
