/**
 * Keeps the party's lasting state in statics: two heroes (index 0 and 1) share the one map Sprite
 * in hero, while levels, hit and magic points, stat costs, equipment (history, hero by slot), the
 * 16-stack bag (recent, recentCounts) and gold live here. allocate must run first, and hero must
 * be set before start, next, switchHero or levelUp, which all write to it. Stats are derived in
 * two steps: updatePrices turns a level into the four cost bytes plus maxHp and maxMp, then
 * updateFields turns the current hero's costs plus equipment bonuses into the sprite's attack,
 * hitRate, defense and critRate.
 */
public class PartyData {
	public static final byte HERO_COUNT = 2;
	public static final byte MATCH_MIN_LEN = 5;
	public static final byte BAG_SIZE = 16;
	public static final byte EQUIP_SLOTS = 5;

	public static final byte STATE_LIT = 0;
	public static final byte STATE_MATCH = 1;
	public static final byte STATE_REP = 2;
	public static final byte HEIDEL = 0;
	public static final byte KEYA = 1;
	public static final byte REP_2 = 2;
	public static final byte REP_3 = 3;
	public static final byte STATE_SHORTREP = 4;
	public static final byte CHOICE_0 = 0;
	public static final byte CHOICE_1 = 1;
	public static final byte CHOICE_2 = 2;
	public static final byte CHOICE_3 = 3;
	public static final byte CHOICE_4 = 4;
	public static final byte CHOICE_5 = 5;
        public static final byte LEN_0 = 0;
	public static final byte LEN_1 = 1;
	public static final byte LEN_2 = 2;
	public static final byte LEN_3 = 3;
	public static final byte DIST_SLOT_BITS = 3;
	public static final byte ALIGN_BITS = 3;

	public static Sprite hero;
	public static byte currentHero;
	public static boolean unlockedFlag = false;
	public static boolean fastMode = true;
	public static byte[] levels;
	public static int[] expToNext;
	public static int[] hp;
	public static int[] maxHp;
	public static int[] mp;
	public static int[] maxMp;
	public static byte[] costA;
	public static byte[] costB;
	public static byte[] costC;
	public static byte[] costD;
	public static byte[] countA;
	public static byte[] countB;
	public static byte[] countC;
	public static byte[] countD;
	public static short[][] history;
	public static short[] recent;
	public static byte[] recentCounts;
	public static byte shortcutSlot;
	public static byte[] selectedSkill;
	public static byte[][] skills;
	public static int[] slots;
	public static int slotCount;
	public static int gold;
	public static int doubleAttackTimer;

	/**
	 * Creates every per-hero array with empty equipment (-1) and an empty bag; the count arrays
	 * start at zero here, and start does not reset them.
	 */
	public static void allocate() {
		hero = null;

		levels = new byte[HERO_COUNT];
		expToNext = new int[HERO_COUNT];
		hp = new int[HERO_COUNT];
		maxHp = new int[HERO_COUNT];
		mp = new int[HERO_COUNT];
		maxMp = new int[HERO_COUNT];
		selectedSkill = new byte[HERO_COUNT];

		skills = new byte[HERO_COUNT][];
		skills[0] = new byte[3];
		skills[1] = new byte[3];

		skills[0][0] = CHOICE_0;
		skills[0][1] = CHOICE_1;
		skills[0][2] = CHOICE_2;
		skills[1][0] = CHOICE_3;
		skills[1][1] = CHOICE_4;
		skills[1][2] = CHOICE_5;
		slots = new int[5];
		for (int i = 0; i < 5; i++) {
			slots[i] = -1;
		}

		costA = new byte[HERO_COUNT];
		costB = new byte[HERO_COUNT];
		costC = new byte[HERO_COUNT];
		costD = new byte[HERO_COUNT];
		countA = new byte[HERO_COUNT];
		countB = new byte[HERO_COUNT];
		countC = new byte[HERO_COUNT];
		countD = new byte[HERO_COUNT];
		history = new short[HERO_COUNT][EQUIP_SLOTS];
		recent = new short[BAG_SIZE];
		recentCounts = new byte[BAG_SIZE];

		for (int c = 0; c < HERO_COUNT; c++)
			for (int s = 0; s < EQUIP_SLOTS; s++)
				history[c][s] = -1;
		for (int i = 0; i < BAG_SIZE; i++) {
			recent[i] = -1;
			recentCounts[i] = 0;
		}
	}

	/**
	 * Drops every array reference; any method that indexes them throws a NullPointerException
	 * until allocate runs again.
	 */
	public static void release() {
		hero = null;

		levels = null;
		expToNext = null;
		hp = null;
		maxHp = null;
		mp = null;
		maxMp = null;
		costA = null;
		costB = null;
		costC = null;
		costD = null;
		countA = null;
		countB = null;
		countC = null;
		countD = null;
		history = null;
		recent = null;
		recentCounts = null;
		selectedSkill = null;
		skills = null;
		slots = null;
	}

	/**
	 * Order matters: both heroes' prices come first so maxHp and maxMp exist, updateFields needs
	 * the current costs, and hp and mp copy the maxima last. With zero counts, hero 0 at level 1
	 * gets costs 9, 5, 7, 4, so maxHp 60+8*7 = 116 and maxMp 30+8*4 = 62.
	 */
	public static void start() {
		levels[HEIDEL] = 1;
		levels[KEYA] = 4;

		expToNext[HEIDEL] = cube(levels[HEIDEL]);
		expToNext[KEYA] = cube(levels[KEYA]);
		for (int c = 0; c < HERO_COUNT; c++)
			for (int s = 0; s < EQUIP_SLOTS; s++)
				history[c][s] = -1;
		for (int i = 0; i < BAG_SIZE; i++) {
			recent[i] = -1;
			recentCounts[i] = 0;
		}

		doubleAttackTimer = 0;
		gold = 0;
		slotCount = 0;
		for (int i = 0; i < 5; i++) {
			slots[i] = -1;
		}

		selectedSkill[HEIDEL] = -1;
		selectedSkill[KEYA] = -1;

		hero.jumpFrames = 6;
		hero.moveFlag = 0;
		shortcutSlot = -1;

		unlockedFlag = false;
		updatePrices((byte) 1);
		updatePrices((byte) 0);

		currentHero = 0;
		updateFields();

		hp[HEIDEL] = maxHp[HEIDEL];
		mp[HEIDEL] = maxMp[HEIDEL];
		hp[KEYA] = maxHp[KEYA];
		mp[KEYA] = maxMp[KEYA];

		hero.remaining = hp[currentHero];
		hero.maxRemaining = maxHp[currentHero];
		hero.skillIndex = selectedSkill[currentHero];
	}

	/**
	 * Reapplies the current hero to the sprite: type, jump frames, move flag (hero 1 gets 1 only
	 * in fastMode), prices for both heroes, fields and vitals, and ends any doubled attack.
	 */
	public static void next() {
		if (currentHero == 0) {
			hero.setType((short) 0);
			hero.jumpFrames = 6;
			hero.moveFlag = 0;
			updatePrices((byte) 1);
		} else if (currentHero == 1) {
			hero.setType((short) 1);
			hero.jumpFrames = 7;
			if (fastMode)
				hero.moveFlag = 1;
			else
				hero.moveFlag = 0;
			updatePrices((byte) 0);
		}

		updatePrices(currentHero);
		updateFields();

		hero.speedScale = levels[currentHero];
		hero.remaining = hp[currentHero];
		hero.maxRemaining = maxHp[currentHero];
		hero.skillIndex = selectedSkill[currentHero];
		doubleAttackTimer = 0;
	}

	/**
	 * Saves the outgoing hero's hit points from the sprite, flips currentHero and reloads the
	 * sprite from the other hero's data; in mode 46 the layout states differ. Always returns true.
	 */
	public static boolean switchHero() {
		hp[currentHero] = hero.remaining;
		if (currentHero == 0) {
			currentHero = 1;
			if (GameScreen.mode != 46) {
			hero.layout.setPrimaryState((short) 0);
			hero.layout.setSecondaryState((short) 1);
			} else {
			hero.layout.setPrimaryState((short) 1);
			hero.layout.setSecondaryState((short) 1);
			}
			hero.setType((short) 1);
			hero.jumpFrames = 7;
			if (fastMode)
				hero.moveFlag = 1;
			else
				hero.moveFlag = 0;
		} else if (currentHero == 1) {
			currentHero = 0;
			if (GameScreen.mode != 46) {
			hero.layout.setPrimaryState((short) 1);
			hero.layout.setSecondaryState((short) 0);
			}
			hero.setType((short) 0);

			hero.jumpFrames = 6;

			hero.moveFlag = 0;
		}

		// updateFields rebuilds attack and critRate from scratch, so while doubleAttackTimer runs
		// the doubling has to be applied again.
		updateFields();
		if (doubleAttackTimer > 0) {
			hero.attack <<= 1;
			hero.critRate <<= 1;
		}
		hero.remaining = hp[currentHero];
		hero.maxRemaining = maxHp[currentHero];
		hero.skillIndex = selectedSkill[currentHero];
		hero.speedScale = levels[currentHero];
		return true;
	}

	public static boolean isFull() {
		for (int i = 0; i < BAG_SIZE; i++)
			if (recent[i] == -1)
				return false;
		return true;
	}

	/**
	 * Equips value on hero channel and returns what the slot held (-1 if empty); an owner entry of
	 * 2 fits either hero, and an item for the other hero is refused by returning value itself.
	 */
	public static short swapSlot(int channel, short value) {
		int[] data = BuildingData.getTileInfo(value);
		short slot = (short) value;
		if (data[4] == 2)
			data[4] = channel;

		if (channel == data[4]) {
			slot = (short) history[data[4]][data[5]];
			history[data[4]][data[5]] = (short) value;
			updateFields();
		}
		return (short) slot;
	}

	/**
	 * Costs grow with level plus the matching count; maxHp comes from costC, maxMp from costD.
	 * Hero 1 at level 10 with zero counts: costC 5+16 = 21 and costD 7+20 = 27, so maxHp 218 and
	 * maxMp 286.
	 */
	public static void updatePrices(byte channel) {
		if (channel == 0) {
			costA[channel] = (byte) (7 + (levels[channel] << 1) + countA[channel]);
			costB[channel] = (byte) (4 + ((7 * levels[channel]) / 5) + countB[channel]);
			costC[channel] = (byte) (6 + ((9 * levels[channel]) / 5) + countC[channel]);
			costD[channel] = (byte) (3 + ((6 * levels[channel]) / 5) + countD[channel]);
		} else if (channel == 1) {
			costA[channel] = (byte) (2 + levels[channel] + countA[channel]);
			costB[channel] = (byte) (6 + ((9 * levels[channel]) / 5) + countB[channel]);
			costC[channel] = (byte) (5 + ((8 * levels[channel]) / 5) + countC[channel]);
			costD[channel] = (byte) (7 + (levels[channel] << 1) + countD[channel]);
		}

		maxHp[channel] = shortPrice(channel, costC[channel]);
		maxMp[channel] = repPrice(channel, costD[channel]);
	}

	/**
	 * Sets only the four combat fields for currentHero, so a doubled attack is lost and callers
	 * reapply it.
	 */
	public static void updateFields() {
		hero.attack = matchPrice(currentHero, costA[currentHero], costD[currentHero]);
		hero.hitRate = lenCost(currentHero, costB[currentHero]);
		hero.defense = longPrice(currentHero, costC[currentHero]);
		hero.critRate = repLenCost(currentHero, costB[currentHero]);

	}

	public static int cube(int a) {
		return (a + 1) * (a + 1) * (a + 1);
	}

	public static int shortPrice(int channel, int value) {
		if (channel == 0)
			return 60 + (8 * value);
		return 50 + (8 * value);
	}

	public static int repPrice(int channel, int value) {
		if (channel == 0)
			return 30 + (8 * value);
		return 70 + (8 * value);
	}

	/**
	 * Sums the four bonus entries of all five equipped slots and adds the first one: hero 0 with
	 * costA 9 and +3 from equipment gets 2*9+3 = 21.
	 */
	public static short matchPrice(int channel, int value, int alt) {
		int[] sums = new int[5];
		for (int i = 0; i < EQUIP_SLOTS; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}

		if (channel == 0)
			return (short) ((2 * value) + sums[0]);
		return (short) (alt + value + sums[0]);
	}

	/**
	 * Defense is 3*costC/2 plus bonus entry 1: costC 7 gives 10 before equipment.
	 */
	public static short longPrice(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < EQUIP_SLOTS; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}
		int extra = sums[1];

		return (short) (((3 * value) >> 1) + extra);
	}

	/**
	 * Hit rate starts at 75 for hero 0, 90 for hero 1, and adds (costB+1)/5 or /10 plus bonus
	 * entry 2; costB 5 on hero 0 gives 76.
	 */
	public static byte lenCost(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < EQUIP_SLOTS; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}
		int extra = sums[2];

		if (channel == 0)
			return (byte) ((75 + ((value + 1) / 5)) + extra);
		return (byte) ((90 + ((value + 1) / 10)) + extra);
	}

	/**
	 * Crit rate adds bonus entry 3; costB 13 on hero 1 gives 5 + 14/20 = 5.
	 */
	public static byte repLenCost(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < EQUIP_SLOTS; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}
		int extra = sums[3];

		if (channel == 0)
			return (byte) ((10 + ((value + 1) / 10)) + extra);
		return (byte) ((5 + ((value + 1) / 20)) + extra);
	}

	/**
	 * Turns zero or negative expToNext into levels, up to 40; each level adds the next cube, so
	 * overshoot carries: level 1 with -3 becomes level 2 with -3+27 = 24. Passing level 5 selects
	 * skill 0, and hp and mp are refilled.
	 */
	public static void levelUp(byte channel) {
		int limit = 40;
		if (levels[channel] >= limit)
			return;
		while (expToNext[channel] <= 0 && levels[channel] < limit) {
			levels[channel]++;

			expToNext[channel] += cube(levels[channel]);
			if (levels[channel] == 5) {
				selectedSkill[channel] = 0;
				if (channel == currentHero)
					hero.skillIndex = 0;
			}
		}
		updatePrices(channel);
		hp[channel] = maxHp[channel];
		mp[channel] = maxMp[channel];
		if (channel == currentHero) {
			updateFields();

			hero.maxRemaining = maxHp[channel];
			hero.speedScale = levels[channel];
			hero.remaining = hp[channel];
			if (doubleAttackTimer > 0) {
				hero.attack <<= 1;
				hero.critRate <<= 1;
			}
			hero.startEffect((short) 113);
		}
	}

	/**
	 * Ids below 46 first try an empty equipment slot, shared ones (owner 2) on hero 0, then hero
	 * 1. Otherwise the first same-id stack under 99 grows, else the first empty stack is used;
	 * false only when neither exists.
	 */
	public static boolean addItem(short value) {
		if (value < 46) {
			int[] data = BuildingData.getTileInfo(value);
			if (data[4] == 2) {
				if (history[0][data[5]] == -1) {
					history[0][data[5]] = (short) value;
					return true;
				}
				if (history[1][data[5]] == -1) {
					history[1][data[5]] = (short) value;
					return true;
				}
			} else {
				if (history[data[4]][data[5]] == -1) {
					history[data[4]][data[5]] = (short) value;
					return true;
				}
			}
		}

		int match = -1;
		int i;
		for (i = 0; i < BAG_SIZE; i++) {
			if (recent[i] == value && recentCounts[i] < 99) {
				match = i;
				break;
			}
		}

		if (match == -1) {
			if (isFull())
				return false;

			for (i = 0; i < BAG_SIZE; i++) {
				if (recent[i] == -1)
					break;
			}

			int slot = (int) i;
			recent[slot] = (short) value;
			recentCounts[slot] = 1;
			return true;
		}

		recentCounts[match]++;
		return true;
	}

	/**
	 * Packs non-negative slots to the front in order: {-1, 4, -1, 7, -1} becomes {4, 7, -1, -1,
	 * -1} with slotCount 2.
	 */
	public static void compact() {
		slotCount = 0;
		for (int i = 0; i < 5; i++) {
			if (slots[i] > -1) {
				if (i != slotCount) {
					slots[slotCount++] = slots[i];
					slots[i] = -1;
				} else {
					slotCount++;
				}
			}
		}
	}
}
