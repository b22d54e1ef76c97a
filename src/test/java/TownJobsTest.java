import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// One journey through Pirate Town (map 2) and Woodland (map 10); the steps run in name order.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownJobsTest {
	/**
	 * Static so that each ordered step starts where the previous step left the game.
	 */
	static GameScreen game;

	@BeforeClass
	public static void toPirateTown() throws Exception {
		game = Game.newGame();
		// map 0's south gate leads to map 2
		Game.hero().posX = 128;
		Game.hero().posY = 290;
		Game.hold(Game.DOWN, 30);
		Game.play();
	}

	// walks up to the NPC and presses 5: its menu (or its conversation) opens
	static void talkTo(int variant) {
		World world = game.world;
		for (int i = 0; i < world.spriteCount; i++) {
			if (world.sprites[i].kind == 2 && world.sprites[i].variant == variant) {
				// Stands 22 px above the NPC; the one-frame DOWN hold below makes the hero face
				// it.
				Game.standBy(world.sprites[i], 0, -22);
			}
		}
		Game.hold(Game.DOWN, 1);
		Game.press(Game.FIRE);
		Game.frames(3);
	}

	// picks the entry of the NPC menu that offers the unit
	static void pick(int unit) {
		int entry = 0;
		// The unit must be on the menu. Unit entries start at index 1, so the loop presses DOWN
		// entry + 1 times.
		while (game.menuEntries[entry + 1] != unit) {
			entry++;
		}
		for (int i = 0; i <= entry; i++) {
			Game.press(Game.DOWN);
		}
		Game.press(Game.FIRE);
	}

	// back from the shop page to the NPC menu, and back from the menu to the world
	static void leaveShop() {
		Game.press(Game.BACK);
		Game.frames(3);
		Game.press(Game.BACK);
		Game.play();
	}

	@Test
	public void a_talkingToAnNpcPlaysItsConversation() {
		assertEquals(2, GameScreen.mode);
		talkTo(6);
		// 45 is a conversation and 41 is back in control of the hero.
		assertEquals(45, game.activeState);
		Game.play();
		assertEquals(41, game.activeState);
	}

	@Test
	public void b_acceptingMissingBrother() {
		talkTo(4);
		// 48 is the NPC menu.
		assertEquals(48, game.activeState);
		pick(13);
		Game.play();
		// the quest sheet: 5 shows Accept / Back, 5 accepts
		assertEquals(-8, GameCanvas.currentState);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.play();
		// accepted, and ready at once
		assertEquals(3, UnitTable.units[13].status);
	}

	@Test
	public void c_travelToWoodland() {
		talkTo(2);
		pick(50);
		Game.play();
		// Mode 10 is Woodland and mode 2 is Pirate Town.
		assertEquals(10, GameScreen.mode);
	}

	@Test
	public void d_handingInMissingBrotherPays1000Gold() {
		int gold = PartyData.gold;
		talkTo(3);
		pick(13);
		Game.play();
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.play();
		assertEquals(4, UnitTable.units[13].status);
		assertEquals(gold + 1000, PartyData.gold);
	}

	@Test
	public void e_buyingAndSellingAtAQuarterOfThePrice() {
		talkTo(2);
		pick(54);
		Game.frames(5);
		// the first potion that the purse pays for (ids from 46 go to the bag)
		int gold = PartyData.gold;
		int ware = 0;
		// getBuildTime gives the shop price. Each skipped ware moves the cursor down one, so it
		// stays on index ware.
		while (BuildingData.neighborTable[GameScreen.shopId][ware] < 46
				|| BuildingData.getBuildTime(BuildingData.neighborTable[GameScreen.shopId][ware]) > gold) {
			ware++;
			Game.press(Game.DOWN);
		}
		int price = BuildingData.getBuildTime(BuildingData.neighborTable[GameScreen.shopId][ware]);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(gold - price, PartyData.gold);
		leaveShop();

		// the sell page lists the bag's stacks in bag order: sell one of the first
		int first = 0;
		// -1 marks an empty bag slot.
		while (PartyData.recent[first] == -1) {
			first++;
		}
		short sold = PartyData.recent[first];
		int stack = PartyData.recentCounts[first];
		gold = PartyData.gold;
		talkTo(2);
		pick(55);
		Game.frames(5);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// A sale pays the price >> 2: a 40-gold potion sells for 10.
		assertEquals(gold + (BuildingData.getBuildTime(sold) >> 2), PartyData.gold);
		assertEquals(stack - 1, PartyData.recentCounts[first]);
		leaveShop();
	}

	@Test
	public void f_restingCosts100GoldAndHeals() {
		// With HP at 1, a full heal is plain to see.
		Game.hero().remaining = 1;
		int gold = PartyData.gold;
		talkTo(1);
		pick(56);
		Game.frames(3);
		assertEquals(-9, GameCanvas.currentState);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		Game.play();
		assertEquals(gold - 100, PartyData.gold);
		assertEquals(Game.hero().maxRemaining, Game.hero().remaining);
	}

	@Test
	public void g_savingThenContinueRestoresTheGame() throws Exception {
		talkTo(1);
		pick(53);
		Game.frames(3);
		// the save prompt starts on Yes
		Game.press(Game.FIRE);
		Game.play();
		int gold = PartyData.gold;
		// Byte 3 of record 1 holds the map the game was saved on.
		assertEquals(10, Game.record("Game", 1)[3]);

		// pause menu, Main Menu, its last entry, Yes: back on the title
		Game.pauseMenu(5);
		assertTrue(Game.until(6, 30));
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		Game.frames(5);
		Game.press(Game.LEFT);
		Game.press(Game.FIRE);
		assertTrue(Game.until(-5, 50));
		// Gold is cleared here, so matching it after Continue proves the load.
		PartyData.gold = 0;

		// the title menu now starts with Continue
		Game.pressUntil(Game.FIRE, -6);
		Game.frames(12);
		Game.press(Game.FIRE);
		Game.until(-7, 50);
		game = Game.play();
		assertEquals(10, GameScreen.mode);
		assertEquals(gold, PartyData.gold);
		assertEquals(4, UnitTable.units[13].status);
	}
}
