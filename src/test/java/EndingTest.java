import static org.junit.Assert.*;

import org.junit.Test;

// Quest 7 opens the voyage to Greedy Island; the ship reaches its shore and the game ends.
public class EndingTest {

	@Test
	public void sailingToGreedyIslandEndsTheGame() throws Exception {
		TownJobsTest.toPirateTown();
		GameScreen game = TownJobsTest.game;
		TownJobsTest.talkTo(1);
		TownJobsTest.pick(7);
		Game.play();
		// Status 4 is done.
		assertEquals(4, UnitTable.units[7].status);
		TownJobsTest.talkTo(2);
		TownJobsTest.pick(49);
		Game.play();
		assertEquals(22, GameScreen.mode);
		assertEquals(2, Game.hero().type);

		// sail east along the island's shore
		Game.hero().posX = 200;
		Game.hero().posY = 80;
		Game.hold(Game.RIGHT, 40);
		boolean ending = false;
		// Runs at most 400 frames while the world screen (-7) is showing.
		for (int i = 0; i < 400 && GameCanvas.currentState == -7; i++) {
			Game.frames(1);
			// the curtain of "~ End ~"
			ending |= game.activeState == 43;
			// Dialogue states 45 and 47 wait for 5, as in Game.play().
			if (game.activeState == 45 || game.activeState == 47) {
				Game.press(Game.FIRE);
			}
		}
		assertTrue(ending);
		// The game ends on the title, state -5.
		assertEquals(-5, GameCanvas.currentState);
	}
}
