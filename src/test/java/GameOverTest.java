/*
 * Puts the hero at 1 HP beside a slime for at most 600 rounds while the state stays -7, then
 * expects state -5 with gameStarted false.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest {

	@Test
	public void dyingEndsTheGameOnTheTitle() throws Exception {
		Game.newGame();
		Sprite slime = Game.sprite(1, 11);
		Game.hero().remaining = 1;
		for (int i = 0; i < 600 && GameCanvas.currentState == -7; i++) {
			Game.standBy(slime, 0, -16);
			Game.frames(2);
		}
		assertEquals(-5, GameCanvas.currentState);
		assertFalse(GameCanvas.gameStarted);
	}
}
