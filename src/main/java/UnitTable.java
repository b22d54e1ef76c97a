/**
 * Static table of 57 unit definitions and nine byte slots. It is filled by initAll and overlaid
 * from GameCanvas.saveBytes by loadState.
 */
public class UnitTable {
	public static final int UNIT_COUNT = 57;
	public static final int SLOT_COUNT = 20;
	public static final int BYTE_SLOT_COUNT = 9;

	public static final byte KIND_FREE = 0;
	public static final byte KIND_HELD = 1;
	public static final byte KIND_ACTIVE = 2;
	public static final byte KIND_BLOCKED = 3;
	public static final byte KIND_DONE = 4;

	public static final byte MODE_NONE = 0;
	public static final byte MODE_BASIC = 1;
	public static final byte MODE_ADVANCED = 2;
	public static final byte MODE_SPECIAL = 3;

	public static int currentIndex;

	public static UnitDef[] units = new UnitDef[UNIT_COUNT];
	public static byte[] slotValues = new byte[BYTE_SLOT_COUNT];
	public static int pendingIndex;

	// Purpose: creates the unit definitions, clears the slot values and applies the per-unit setup.
	public static void initAll() {
		int i = 0;
		for (i = 0; i < UNIT_COUNT; i++) {
			units[i] = new UnitDef();
		}

		for (i = 0; i < BYTE_SLOT_COUNT; i++) {
			slotValues[i] = 0;
		}

		// The setup calls run only after every UnitDef exists, and they overwrite its defaults.
		// initTier2 must follow initLinks, or unit 2's parent would revert to 1.
		initLinks();
		initStart();
		initTier2();
		initScout();
		initRanger();
		initKnight();
		initMage();
		initPriest();
		initHealer();
		initMonk();
		initRogue();
		initWizard();
		initBerserker();
		initPaladin();
		initRanged();
		initSiege();
		initDragon();
		initGolem();
		initSpirit();
		initShade();
		initTitan();
		initReaper();
		initSentinel();
		initLate();
		return;
	}

	// Purpose: loads unit states and slot values from the saved byte array.
		public static void loadState() {
			// Call this after initAll, since units set blocked there keep that state unless the
			// save holds done for them. Unit 0 is never read and stays done. Unit i sits at
			// saveBytes[4+i], so unit 56 is at byte 60 and the nine slots follow at 61 to 69.
			int i = 0;
			// Progress: apply saved unit states; blocked units only take a saved done state.
			for (i = 1; i < UNIT_COUNT; i++) {
				if (units[i].status != KIND_BLOCKED) {
					units[i].status = GameCanvas.saveBytes[4 + i];
				} else if (GameCanvas.saveBytes[4 + i] == KIND_DONE) {
					units[i].status = GameCanvas.saveBytes[4 + i];
				}
			}

			// Progress: copy saved slot values.
			for (i = 0; i < BYTE_SLOT_COUNT; i++) {
				slotValues[i] = GameCanvas.saveBytes[61 + i];
			}
		}

	// Purpose: checks if a unit is currently available to build.
	// Parameters: index = unit index.
	public static boolean isAvailable(int index) {
		// Progress: handle special gating on selected units.
		if (index == 16) {
			// Units 16 and 19 are hidden once unit 8 is done, until unit 47 is also done. Unit 41
			// follows the same rule with units 11 and 47.
			if (units[8].status == KIND_DONE && units[47].status != KIND_DONE) {
				return false;
			}
		} else if (index == 19) {
			if (units[8].status == KIND_DONE && units[47].status != KIND_DONE) {
				return false;
			}
		} else if (index == 41) {
			if (units[11].status == KIND_DONE && units[47].status != KIND_DONE) {
				return false;
			}
		}

		// Progress: check state and parent requirement.
		if (units[index].status != KIND_HELD) {
			return false;
		}

		if (units[index].parentIndex != -1
				&& units[units[index].parentIndex].status != KIND_DONE) {
			return false;
		}

		// The cost check passes if either level reaches the cost. With the default cost of 1, any
		// level of 1 or more is enough.
		if (PartyData.levels[0] < units[index].cost
				&& PartyData.levels[1] < units[index].cost) {
			return false;
		}

		return true;
	}

	// Purpose: checks if a blocked unit has all its requirements met.
	// Parameters: index = unit index.
	public static boolean isReady(int index) {
		// Progress: check completion state.
		if (units[index].status == KIND_DONE) {
			// Only a blocked unit can return true. A held unit that meets every check still gets
			// false.
			return false;
		}

		// Progress: check parent completion.
		if (units[index].parentIndex != -1
				&& units[units[index].parentIndex].status != KIND_DONE) {
			return false;
		}

		// Progress: check resource availability against cost.
		if (PartyData.levels[0] < units[index].cost
				&& PartyData.levels[1] < units[index].cost) {
			return false;
		}

		// Progress: check the required kind count.
		if (units[index].requiredKind > -1) {
			// Counts are summed over every bag slot holding the required kind, so two slots of 1
			// meet an amount of 2.
			int found = 0;
			for (int slot = 0; slot < PartyData.BAG_SIZE; slot++) {
				if (PartyData.recent[slot] == units[index].requiredKind) {
					found += PartyData.recentCounts[slot];
				}
			}

			if (found < units[index].requiredAmount) {
				return false;
			}
		}

		// Progress: accept blocked units as buildable.
		if (units[index].status == KIND_BLOCKED) {
			return true;
		}

		return false;
	}

	// Purpose: links units 2 to 12 to their predecessors.
	private static void initLinks() {
		// Units 2 to 12 form a chain, each needing the one before it. Unit 1 keeps no parent.
		for (int i = 2; i < 13; i++) {
			// Progress: link each unit to the previous unit.
			units[i].parentIndex = (short) (i - 1);
		}
	}

	// Purpose: initializes the first unit.
	private static void initStart() {
		// Progress: mark starting unit as complete.
		units[0].status = KIND_DONE;
	}

	// Purpose: sets the parent and next link of unit 2.
	private static void initTier2() {
		// Progress: configure parent and next link.
		units[2].parentIndex = 14;
		// The parent of 14 set just above replaces the chain link to unit 1 that initLinks made.
		units[2].itemId = 56;
	}

	// Purpose: initializes the scout unit.
	private static void initScout() {
		// Progress: store scout build parameters.
		units[13].tier = 1;
		units[13].goldReward = 1000;
	}

	// Purpose: initializes the ranger unit.
	private static void initRanger() {
		// Progress: store ranger build parameters.
		units[14].tier = 1;
		units[14].goldReward = 1000;
	}

	// Purpose: initializes the knight unit.
	private static void initKnight() {
		// Progress: set the required kind and amount.
		units[15].requiredKind = 49;
		units[15].requiredAmount = 1;
		units[15].tier = 3;

		units[15].itemIds = new short[1];
		units[15].itemCounts = new byte[1];
		units[15].itemIds[0] = 46;
		units[15].itemCounts[0] = 3;
	}

	// Purpose: initializes the mage unit.
	private static void initMage() {
		// Progress: link mage and set costs.
		units[16].parentIndex = 6;
		units[16].tier = 1;
		units[16].goldReward = 2000;
		units[16].expReward = 500;
	}

	// Purpose: initializes the priest unit.
	private static void initPriest() {
		// Progress: gated unit setup.
		units[17].status = KIND_BLOCKED;
		// Unit 17 starts blocked and needs one bag entry of kind 61 to become ready.
		units[17].requiredKind = 61;
		units[17].requiredAmount = 1;

		units[17].tier = 1;
		units[17].goldReward = 10000;
	}

	// Purpose: initializes the healer unit.
	private static void initHealer() {
		// Progress: link healer and set costs.
		units[19].parentIndex = 6;
		units[19].tier = 1;
		units[19].goldReward = 3000;
		units[19].expReward = 1000;
	}

	// Purpose: initializes the monk unit.
	private static void initMonk() {
		units[20].parentIndex = 13;
		units[20].goldReward = 2000;
		units[20].tier = 3;

		units[20].itemIds = new short[1];
		units[20].itemCounts = new byte[1];
		units[20].itemIds[0] = 53;
		units[20].itemCounts[0] = 1;
	}

	// Purpose: initializes the rogue unit.
	private static void initRogue() {
		// Progress: set rogue costs and timing.
		units[21].goldReward = 1000;
		units[21].expReward = 100;
		units[21].tier = 1;
	}

	// Purpose: initializes the wizard unit.
	private static void initWizard() {
		// Progress: link wizard and mark it blocked.
		units[22].parentIndex = 6;
		// Unit 22 starts blocked, so only isReady can accept it, and only once unit 6 is done.
		units[22].status = KIND_BLOCKED;
		units[22].tier = 1;
		units[22].goldReward = 1000;
	}

	// Purpose: initializes the berserker unit.
	private static void initBerserker() {
		// Progress: set the required kind and amount.
		units[23].requiredKind = 63;
		units[23].requiredAmount = 1;
		units[23].goldReward = 1000;
		units[23].expReward = 200;
		units[23].tier = 3;

		units[23].itemIds = new short[1];
		units[23].itemCounts = new byte[1];
		units[23].itemIds[0] = 52;
		units[23].itemCounts[0] = 1;
	}

	// Purpose: initializes the paladin unit.
	private static void initPaladin() {
		// Progress: set paladin costs.
		units[26].goldReward = 1500;
		units[26].expReward = 300;
		units[26].tier = 3;

		units[26].itemIds = new short[1];
		units[26].itemCounts = new byte[1];
		units[26].itemIds[0] = 55;
		units[26].itemCounts[0] = 1;
	}

	// Purpose: initializes the ranged unit.
	private static void initRanged() {
		// Progress: ranged line timing defaults.
		units[28].expReward = 300;
		units[28].tier = 1;
	}

	// Purpose: initializes the siege unit and its next link.
	private static void initSiege() {
		// Progress: link siege unit.
		units[29].parentIndex = 28;
		units[29].goldReward = 2000;
		units[29].itemId = 57;
		units[29].tier = 1;
	}

	// Purpose: initializes the dragon unit.
	private static void initDragon() {
		// Progress: link dragon and set the required kind.
		units[30].parentIndex = 29;
		units[30].requiredKind = 56;
		units[30].requiredAmount = 1;

		units[30].expReward = 300;
		units[30].goldReward = 1000;
		units[30].tier = 1;
	}

	// Purpose: initializes the golem unit.
	private static void initGolem() {
		// Progress: link golem and configure next link.
		units[31].parentIndex = 30;
		units[31].itemId = 56;
		units[31].expReward = 400;
		units[31].goldReward = 2000;
		units[31].tier = 2;

		units[31].itemIds = new short[1];
		units[31].itemCounts = new byte[1];
		units[31].itemIds[0] = 40;
		units[31].itemCounts[0] = 1;
	}

	// Purpose: initializes the spirit unit.
	private static void initSpirit() {
		// Progress: set spirit build timing.
		units[38].expReward = 500;
		units[38].tier = 1;
	}

	// Purpose: initializes the shade unit.
	private static void initShade() {
		// Progress: link shade and set costs.
		units[39].parentIndex = 38;
		units[39].expReward = 1000;
		units[39].goldReward = 2000;
		units[39].tier = 3;

		units[39].itemIds = new short[1];
		units[39].itemCounts = new byte[1];
		units[39].itemIds[0] = 53;
		units[39].itemCounts[0] = 1;
	}

	// Purpose: initializes the titan unit.
	private static void initTitan() {
		// Progress: link titan and set its costs.
		units[41].parentIndex = 39;
		units[41].expReward = 2000;
		units[41].goldReward = 3000;
		units[41].tier = 2;

		units[41].itemIds = new short[1];
		units[41].itemCounts = new byte[1];
		units[41].itemIds[0] = 52;
		units[41].itemCounts[0] = 2;
	}

	// Purpose: initializes the reaper unit.
	private static void initReaper() {
		// Progress: link reaper and set its next link.
		units[42].speed = -1;
		units[42].parentIndex = 39;
		units[42].itemId = 60;
		units[42].expReward = 500;
		units[42].tier = 3;

		units[42].itemIds = new short[1];
		units[42].itemCounts = new byte[1];
		units[42].itemIds[0] = 59;
		units[42].itemCounts[0] = 1;
	}

	// Purpose: initializes the sentinel unit.
	private static void initSentinel() {
		// Progress: link sentinel and set unlock requirements.
		units[43].speed = -1;
		units[43].parentIndex = 39;
		units[43].expReward = 500;
		units[43].requiredKind = 59;
		units[43].requiredAmount = 1;
		units[43].tier = 2;

		units[43].itemIds = new short[1];
		units[43].itemCounts = new byte[1];
		units[43].itemIds[0] = 61;
		units[43].itemCounts[0] = 1;
	}

	// Purpose: initializes the late units.
	private static void initLate() {
		// Progress: set speed -1 on units 49 to 56.
		for (int i = 49; i < 57; i++) {
			// The bound of 57 equals UNIT_COUNT, so this covers the last eight units.
			units[i].speed = -1;
		}

		units[49].parentIndex = 7;
		units[50].parentIndex = 6;
		units[51].parentIndex = 11;
		units[52].parentIndex = 6;
	}

	public static class UnitDef {
		public short parentIndex;
		public short cost;
		public byte speed;
		public byte status;
		public short itemId;
		public short requiredKind;
		public short requiredAmount;
		public byte tier;
		public int goldReward;
		public int expReward;
		public short[] itemIds;
		public byte[] itemCounts;

		public UnitDef() {
			// A parentIndex or requiredKind of -1 means there is no such requirement. Every unit
			// starts held with cost 1.
			parentIndex = -1;
			cost = 1;
			speed = 1;
			status = KIND_HELD;
			itemId = -1;
			requiredKind = -1;
			requiredAmount = 0;
			tier = MODE_NONE;
			goldReward = 0;
			expReward = 0;
		}
	}
}
