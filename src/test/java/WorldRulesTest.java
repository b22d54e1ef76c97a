import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules of the world on map 0: walls and water, the map script, damage and level-up.
public class WorldRulesTest {

	static GameScreen gs;

	@BeforeClass
	public static void newGame() throws Exception {
		gs = Game.newGame();
	}

	@Test
	public void moveLimitStopsAtWallsWaterAndTheEdge() {
		// map 0: 16 x 20 tiles of 16 px; boxes are {x, y, w, h}, dir 0 up, 1 right, 2 down, 3 left
		World w = gs.world;
		for (int moveClass = 0; moveClass < 2; moveClass++) {
			// the cabin's walls: column 0, column 7, row 0
			assertEquals(4, w.moveLimit(new int[] {20, 36, 16, 8}, 3, 10, moveClass));
			// The box's right edge is at 106 and column 7 starts at 112, which leaves 6 px.
			assertEquals(6, w.moveLimit(new int[] {90, 36, 16, 8}, 1, 10, moveClass));
			// Row 0 ends at y 16; the box top is at 20, which leaves 4 px.
			assertEquals(4, w.moveLimit(new int[] {40, 20, 16, 8}, 0, 10, moveClass));
			// the south gate (columns 7-8 of the last row) is open ground at the bottom edge
			assertEquals(12, w.moveLimit(new int[] {116, 300, 16, 8}, 2, 20, moveClass));
		}
		// the river (rows 8-9) stops a walker; a flyer crosses it
		assertEquals(10, w.moveLimit(new int[] {24, 110, 16, 8}, 2, 40, 0));
		assertEquals(40, w.moveLimit(new int[] {24, 110, 16, 8}, 2, 40, 1));
	}

	@Test
	public void scriptWaitsBranchesAndHoldsAConversationUntilNext() {
		// Both tables are emptied so that only the script pushed below runs.
		EventQueue.clearTasks();
		EventQueue.clearSlots();
		// The condition holds the unit number shifted left by 3.
		EventQueue.push(task(0, -5, 0, 41 << 3, 1, 2)); // unit 41 done ? group 2 : group 1
		EventQueue.push(task(1, -6, 3, 0, 3, -1)); // wait 3
		EventQueue.push(task(2, 43, 0, 0, -1, -1)); // set unit 43 done
		EventQueue.push(task(3, 42, 0, 0, 4, -1));
		EventQueue.push(task(4, -7, 5, 0, 5, -1)); // conversation 5
		EventQueue.push(task(5, 44, 0, 0, -1, -1));
		for (int u = 41; u <= 44; u++) {
			UnitTable.units[u].status = 1;
		}
		EventQueue.hasPending();
		// Branch to group 1, then the wait of 3: unit 42 is not yet set after four calls.
		for (int i = 0; i < 4; i++) {
			EventQueue.process();
		}
		assertEquals(1, UnitTable.units[42].status);
		EventQueue.process();
		assertEquals(4, UnitTable.units[42].status);
		assertEquals(1, UnitTable.units[43].status);

		// the conversation opens and keeps its slot: group 5 waits
		EventQueue.process();
		EventQueue.process();
		assertEquals(45, gs.state);
		assertEquals(1, UnitTable.units[44].status);
		// closing it hands on through next()
		Game.frames(1);
		// Closing the conversation runs group 5, which sets unit 44.
		Game.play();
		assertEquals(4, UnitTable.units[44].status);

		// the other branch
		UnitTable.units[41].status = 4;
		UnitTable.units[42].status = 1;
		// The slots are emptied but the tasks kept, so the script runs again from group 0, and 41
		// done takes group 2.
		EventQueue.clearSlots();
		EventQueue.hasPending();
		EventQueue.process();
		assertEquals(4, UnitTable.units[43].status);
		assertEquals(1, UnitTable.units[42].status);

		// a conversation whose next group queues nothing (a branch into an empty group) closes cleanly
		EventQueue.clearTasks();
		EventQueue.clearSlots();
		EventQueue.push(task(0, -7, 5, 0, 6, -1));
		// Group 6 leads to group 7 either way, and group 7 has no tasks.
		EventQueue.push(task(6, -5, 0, 0, 7, 7));
		EventQueue.hasPending();
		EventQueue.process();
		EventQueue.process();
		assertEquals(45, gs.state);
		Game.frames(1);
		Game.play();
		assertEquals(41, gs.state);

		// more tasks in one group than the 25 slots: queuing and running them stays inside the slot table
		EventQueue.clearTasks();
		EventQueue.clearSlots();
		// 26 tasks in group 0 is one more than the slots; the test passes if no exception is
		// thrown.
		for (int i = 0; i < 26; i++) {
			EventQueue.push(task(0, -6, 2, 0, -1, -1));
		}
		EventQueue.hasPending();
		EventQueue.process();
	}

	@Test
	public void damageWeighsDefenceLevelsImmunityAndTraps() {
		Sprite hero = Game.hero();
		Sprite slime = gs.world.sprites[3];
		Sprite shot = gs.world.sprites[gs.world.spriteCount];
		GameCanvas.random = new Random() {
			public int nextInt() {
				return 31; // every roll: a plain hit at 100 %
			}
		};
		hero.attack = 60;
		hero.hitRate = 100;
		hero.critRate = 0;
		hero.speedScale = 1;
		slime.speedScale = 1;
		// defence 3 against a level-1 attacker halves 60; four levels above it take 20 % off
		assertEquals(30, hit(0, 3, false));
		slime.speedScale = 5;
		assertEquals(24, hit(0, 3, false));
		// no damage while the hit still shows
		int hp = slime.remaining;
		// hit() clears fireDelay before each hit; here it is left as the last hit set it.
		gs.dealDamage(0, 3);
		assertEquals(hp, slime.remaining);

		// immunity: -1 (types 14, 27-29) against shots, 1 (types 17, 130-132) against Heidel's sword
		shot.type = 60;
		shot.attack = 60;
		shot.hitRate = 100;
		assertTrue(hit(0, 3, true) > 0);
		assertTrue(hit(gs.world.spriteCount, 3, false) > 0);
		slime.type = 17;
		// applyUnitSettings is run after the type change, so the new immunity takes effect.
		BuildingData.applyUnitSettings(slime);
		assertEquals(0, hit(0, 3, true));
		assertTrue(hit(gs.world.spriteCount, 3, false) > 0);
		slime.type = 14;
		BuildingData.applyUnitSettings(slime);
		assertEquals(0, hit(gs.world.spriteCount, 3, false));
		// Puts the hero back in state 3 after hit() left it in 5.
		gs.setSpriteState(0, (byte) 3);

		// the trap takes 1/20 of the maximum HP and never the last point
		int max = hero.maxRemaining;
		hero.maxRemaining = 200;
		hero.remaining = 200;
		// Sprite 12 is the trap: 200 / 20 = 10 HP.
		gs.dealDamage(12, 0);
		assertEquals(190, hero.remaining);
		hero.remaining = 5;
		hero.fireDelay = 0;
		// 5 - 10 would drop below 1, so HP stops at 1. fireDelay is cleared so that this second
		// hit lands.
		gs.dealDamage(12, 0);
		assertEquals(1, hero.remaining);
		hero.maxRemaining = max;
		hero.remaining = max;
		hero.fireDelay = 0;
	}

	@Test
	public void experienceRaisesTheLevelAndStats() {
		Sprite hero = Game.hero();
		Sprite slime = gs.world.sprites[4];
		int level = PartyData.levels[0];
		int maxHp = PartyData.maxHp[0];
		int attack = PartyData.costA[0];
		int gold = PartyData.gold;
		PartyData.expToNext[0] = 10;
		slime.goldValue = 7;
		slime.expValue = 9;
		// 10 - 9 leaves 1 to go, with no level-up; the gold is paid at once.
		gs.applyHitEffect(4);
		assertEquals(level, PartyData.levels[0]);
		assertEquals(1, PartyData.expToNext[0]);
		assertEquals(gold + 7, PartyData.gold);

		// 1 - 9 = -8, so the level rises and cube(level + 1) is added to the count.
		gs.applyHitEffect(4);
		assertEquals(level + 1, PartyData.levels[0]);
		assertEquals(1 - 9 + PartyData.cube(level + 1), PartyData.expToNext[0]);
		assertTrue(PartyData.costA[0] > attack);
		assertTrue(hero.maxRemaining > maxHp);
		// A level-up refills HP to the new maximum.
		assertEquals(hero.maxRemaining, hero.remaining);
	}

	// HP that sprite j loses to sprite i: a direct hit, or a touch with j placed on i's attack box
	private static int hit(int i, int j, boolean touch) {
		Sprite t = gs.world.sprites[j];
		t.maxRemaining = 1000;
		t.remaining = 1000;
		t.fireDelay = 0;
		t.state = 4;
		if (touch) {
			Sprite a = gs.world.sprites[i];
			gs.setSpriteState(i, (byte) 5);
			a.step = 0;
			// Steps through the attack frames until the attack box (cell 51) shows.
			while (a.getHitBox(51) == null) {
				a.step++;
			}
			int[] box = a.getHitBox(51);
			// The target is placed on the centre of the attack box.
			t.posX = box[0] + box[2] / 2;
			t.posY = box[1] + box[3] / 2;
			gs.applyTouchEffect(i, j);
		} else if (gs.world.sprites[i].type == 60) {
			gs.applyTouchEffect(i, j);
		} else {
			gs.dealDamage(i, j);
		}
		return 1000 - t.remaining;
	}

	/**
	 * Builds one script task. Its flags hold cond, and -1 as next or alt means no link.
	 */
	private static Action task(int group, int code, int arg, int cond, int next, int alt) {
		Action a = new Action();
		a.parent = group;
		a.code = code;
		a.arg = arg;
		a.flags = cond;
		a.nextLink = (short) next;
		a.altLink = alt;
		return a;
	}
}
