import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Map 0 after New Game: control, walking, walls, a fight, game over.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobsTest {
	/**
	 * Static so that each ordered step keeps the state the previous step left.
	 */
	static GameScreen game;

	@BeforeClass
	public static void newGame() throws Exception {
		game = Game.newGame();
	}

	@Test
	public void a_newGameGivesControlOnMap0WithKeya() {
		assertEquals(0, GameScreen.mode);
		assertEquals(41, game.activeState);
		assertTrue(PartyData.unlockedFlag);
		assertEquals(4, UnitTable.units[6].status);
	}

	@Test
	public void b_walkingStopsAtTheWall() {
		// the cabin: floor from x 16, its west wall below x 16
		Game.hero().posX = 56;
		Game.hero().posY = 40;
		Game.hold(Game.LEFT, 4);
		int x = Game.hero().posX;
		assertTrue("walked to " + x, x < 56);
		Game.hold(Game.LEFT, 60);
		// Sixty frames would carry the hero far past x 16, so stopping at or above 16 shows the
		// wall held.
		assertTrue("stopped at " + Game.hero().posX, Game.hero().posX >= 16 && Game.hero().posX < x);
		Game.hold(Game.RIGHT, 4);
		assertTrue(Game.hero().posX > 16);
	}

	@Test
	public void c_killingASlimePaysGoldAndExperience() {
		Sprite slime = Game.sprite(1, 11);
		int gold = PartyData.gold;
		int expToGo = PartyData.expToNext[0];
		// Capped at 400 rounds, so a slime that is never hit ends in a failed assert rather than a
		// hang.
		for (int i = 0; i < 400 && slime.remaining > 0; i++) {
			// the other monsters may join in: keep the hero standing
			Game.hero().remaining = Game.hero().maxRemaining;
			// above the slime, facing it
			Game.standBy(slime, 0, -24);
			Game.hold(Game.DOWN, 1);
			Game.press(Game.FIRE);
			Game.frames(4);
		}
		assertTrue("slime left with " + slime.remaining, slime.remaining <= 0);
		Game.frames(10);
		// (another monster may fall to the same swings)
		assertTrue("gold " + PartyData.gold, PartyData.gold >= gold + slime.goldValue);
		// A level-up resets expToNext, so either the count went down or the level rose.
		assertTrue("exp to go " + PartyData.expToNext[0], PartyData.expToNext[0] < expToGo || PartyData.levels[0] > 1);
		// and comes back after its respawn time
		Game.hero().posX = 56;
		Game.hero().posY = 40;
		// Moves the hero off the slime and waits up to 400 frames for it to respawn.
		for (int i = 0; i < 400 && slime.remaining <= 0; i++) {
			Game.frames(1);
		}
		assertEquals(slime.maxRemaining, slime.remaining);
	}

	@Test
	public void d_skillPotionAndSwitchingHeroes() {
		Game.hero().posX = 56;
		Game.hero().posY = 40;
		// level 5 opens Heidel's first skill: 3 casts it for MP
		while (PartyData.levels[0] < 5) {
			// With nothing left to go, each levelUp call raises one level.
			PartyData.expToNext[0] = 0;
			PartyData.levelUp((byte) 0);
		}
		Game.play();
		int mp = PartyData.mp[0];
		Game.press('3');
		Game.frames(5);
		assertTrue(PartyData.mp[0] < mp);
		Game.play();

		// 1 drinks the shortcut potion
		PartyData.shortcutSlot = 0;
		PartyData.recent[0] = 46;
		PartyData.recentCounts[0] = 2;
		Game.hero().remaining = 1;
		Game.press('1');
		assertTrue(Game.hero().remaining > 1);
		assertEquals(1, PartyData.recentCounts[0]);

		// 9 switches to Keya
		Game.press('9');
		Game.frames(3);
		assertEquals(1, PartyData.currentHero);
		assertEquals(1, Game.hero().type);
	}
}
