import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of the party's goods: quest states and rewards, the save record, the shop, the bag pages.
public class PartyRulesTest {

	static GameScreen gs;

	/**
	 * One new game serves every test, and test order is not fixed, so each test starts with
	 * clear().
	 */
	@BeforeClass
	public static void newGame() throws Exception {
		gs = Game.newGame();
	}

	@Test
	public void questsGoFromOfferToDoneAndPayTheirRewards() {
		clear();
		// quest 21: kill 10 slimes (type 11, sprite 3) and 5 throwers (type 13, sprite 8); abandoning resets the count
		assertTrue(UnitTable.isAvailable(21));
		assertFalse(UnitTable.isAvailable(29)); // its parent, quest 28, is not done
		gs.acceptQuest(21);
		assertEquals(2, UnitTable.units[21].status);
		assertFalse(UnitTable.isAvailable(21));
		kill(3, 10);
		assertFalse(UnitTable.isReady(21));
		gs.abandonQuest(21);
		assertTrue(UnitTable.isAvailable(21));
		gs.acceptQuest(21);
		kill(8, 5);
		assertFalse(UnitTable.isReady(21));
		kill(3, 10);
		assertTrue(UnitTable.isReady(21));
		// handing it in: 1000 gold and 100 XP for both heroes
		int gold = PartyData.gold;
		// Hero 0's remainder is not compared, because levelling up adds cube() amounts to it; its
		// level rising is checked instead.
		int xp = PartyData.expToNext[1];
		int level = PartyData.levels[0];
		gs.handInQuest(21, -1);
		assertEquals(4, UnitTable.units[21].status);
		assertEquals(0, PartyData.slotCount);
		assertEquals(gold + 1000, PartyData.gold);
		assertEquals(xp - 100, PartyData.expToNext[1]);
		assertTrue(PartyData.levels[0] > level);

		// quest 15 is ready once a Mana Lv1 (49) is in the bag, and trades it for three Healing Lv1 (46)
		gs.acceptQuest(15);
		assertFalse(UnitTable.isReady(15));
		PartyData.addItem((short) 49);
		assertTrue(UnitTable.isReady(15));
		gs.handInQuest(15, -1);
		assertEquals(4, UnitTable.units[15].status);
		// The bag is empty after clear(), so the reward lands in slot 0.
		assertEquals(46, PartyData.recent[0]);
		assertEquals(3, PartyData.recentCounts[0]);
		assertFalse(UnitTable.isReady(15));

		// quest 2 hands over its supplies (56) on accepting and takes them back when abandoned
		gs.acceptQuest(2);
		// Slot 0 still holds the Healing stack, so the supplies go to slot 1.
		assertEquals(56, PartyData.recent[1]);
		gs.abandonQuest(2);
		assertEquals(1, UnitTable.units[2].status);
		assertEquals(-1, PartyData.recent[1]);
		assertEquals(0, PartyData.slotCount);
	}

	@Test
	public void saveWritesTheGameRecordAndContinueReadsItBack() throws Exception {
		clear();
		put(1, 49, 3);
		PartyData.shortcutSlot = 1;
		PartyData.gold = 100000;
		PartyData.hero.remaining = 50;
		PartyData.slots[0] = 13;
		PartyData.slotCount = 1;
		UnitTable.units[13].status = 2;
		UnitTable.slotValues[0] = 7;
		GameScreen.saveGame();

		// record 1 of "Game": sound, map, 57 unit states, 9 counters, hero, gold, bag, quests, both heroes
		byte[] rec = Game.record("Game", 1);
		// Offsets asserted: unit states from 4 (unit 13 at 17), counters from 61, shortcut at 73,
		// and gold at 74..77 big-endian (100000 = 0x000186A0). The bag starts at 78 with three
		// bytes per slot (slot 1 at 81..83), so quest slots begin at 78 + 16*3 = 126.
		assertEquals(185, rec.length);
		assertEquals(GameCanvas.soundVolume, rec[0]);
		assertEquals(0, rec[3]);
		assertEquals(2, rec[4 + 13]);
		assertEquals(7, rec[61]);
		assertEquals(1, rec[73]);
		assertArrayEquals(new byte[] {0, 1, (byte) 0x86, (byte) 0xa0}, new byte[] {rec[74], rec[75], rec[76], rec[77]});
		assertArrayEquals(new byte[] {0, 49, 3}, new byte[] {rec[81], rec[82], rec[83]});
		assertEquals(13, rec[126]);
		assertEquals(50, rec[132 + 7]);

		// Continue reads it back; a blocked unit (17, 22) takes only a saved "done"
		clear();
		PartyData.gold = 0;
		PartyData.hp[0] = 1;
		UnitTable.units[13].status = 1;
		UnitTable.slotValues[0] = 0;
		// Unit 17 gets a saved 1 and unit 22 a saved 4; after loading, 17 reads 3 and 22 reads 4.
		rec[4 + 17] = 1;
		rec[4 + 22] = 4;
		GameCanvas.saveBytes = rec;
		GameScreen.loadGame();
		UnitTable.loadState();
		assertEquals(100000, PartyData.gold);
		assertEquals(49, PartyData.recent[1]);
		assertEquals(3, PartyData.recentCounts[1]);
		assertEquals(1, PartyData.shortcutSlot);
		assertEquals(50, PartyData.hp[0]);
		assertEquals(13, PartyData.slots[0]);
		assertEquals(1, PartyData.slotCount);
		assertEquals(2, UnitTable.units[13].status);
		assertEquals(7, UnitTable.slotValues[0]);
		assertEquals(3, UnitTable.units[17].status);
		assertEquals(4, UnitTable.units[22].status);
	}

	@Test
	public void shopSellsAtItsPriceAndBuysBackAtAQuarter() {
		clear();
		GameScreen.shopId = BuildingData.getLinkedId(10, 2);
		open(4);
		Game.press(Game.UP); // the last row: Mana Lv1, 500 G
		PartyData.gold = 499;
		// Two presses choose and confirm. With 499 gold the 500 G item is refused, leaving gold
		// and bag unchanged.
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(499, PartyData.gold);
		assertEquals(-1, PartyData.recent[0]);
		PartyData.gold = 510;
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(10, PartyData.gold);
		assertEquals(49, PartyData.recent[0]);

		open(5);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// The buy-back is a quarter of the price: 10 + 500/4 = 135.
		assertEquals(135, PartyData.gold);
		assertEquals(-1, PartyData.recent[0]);
	}

	@Test
	public void bagPagesActOnTheRowShownAcrossGaps() {
		clear();
		put(0, 46, 1);
		put(2, 49, 2);
		put(3, 47, 1);
		open(1);
		// row 1 is bag slot 2: use it on Heidel, then make it the shortcut
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(1, PartyData.recentCounts[2]);
		// Only the row shown is used: slot 2 drops from 2 to 1 and slot 0 keeps 1.
		assertEquals(1, PartyData.recentCounts[0]);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		assertEquals(2, PartyData.shortcutSlot);
		// row 2 is bag slot 3: drop it, Yes
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.DOWN);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.UP);
		Game.press(Game.FIRE);
		assertEquals(-1, PartyData.recent[3]);
		assertEquals(49, PartyData.recent[2]);
		assertEquals(46, PartyData.recent[0]);

		// selling the whole shortcut stack clears the shortcut
		put(3, 47, 1);
		put(5, 50, 1);
		open(5);
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		// Slot 2 had one left after the use, so selling it empties the stack.
		assertEquals(-1, PartyData.recent[2]);
		assertEquals(-1, PartyData.shortcutSlot);
		// selling the bottom row keeps the selection on the list
		Game.press(Game.DOWN);
		Game.press(Game.FIRE);
		Game.press(Game.FIRE);
		assertEquals(-1, PartyData.recent[5]);
		assertEquals(1, Game.canvas.menuScreen.selectedIndex);
		Game.frames(3);
	}

	private static void kill(int sprite, int times) {
		for (int i = 0; i < times; i++) {
			gs.updateQuestProgress(sprite);
		}
	}

	// opens page 1 (ITEM), 4 (BUY) or 5 (SELL) of the in-game menu
	private static void open(int page) {
		Game.canvas.menuPage = page;
		Game.canvas.menuScreen.setMode(page);
		// -8 is the menu-page state; the next frames draw the chosen page.
		GameCanvas.nextState = -8;
		Game.frames(2);
	}

	// empties the bag, the shortcut and the quest list
	private static void clear() {
		// 16 bag slots and 5 quest slots, matching PartyData.
		for (int i = 0; i < 16; i++) {
			put(i, -1, 0);
		}
		PartyData.shortcutSlot = -1;
		for (int i = 0; i < 5; i++) {
			PartyData.slots[i] = -1;
		}
		PartyData.slotCount = 0;
	}

	private static void put(int slot, int item, int count) {
		PartyData.recent[slot] = (short) item;
		PartyData.recentCounts[slot] = (byte) count;
	}
}
