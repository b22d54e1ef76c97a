/**
 * Serves fixed game data for units, tiles, drops, bonuses, build times and upgrade links, mostly
 * as switch tables keyed by small integer ids, and keeps no instance state. applyUnitSettings
 * writes per-type stats into a Sprite and uses calcCost to derive experience from the sprite's
 * speedScale. getDropItem picks one row of weightTable, sometimes depending on GameScreen.mode and
 * UnitTable status, and then rolls against that row's cumulative thresholds. collectAvailable
 * builds a short id list that hasFullRequirement and hasPartialRequirement scan for unit status
 * values. applyBonus and getBonusValue2 read or change the shared PartyData arrays, so their
 * results depend on the current party state.
 */
public final class BuildingData {

	/**
	 * Unlike the tables below this is neither final nor private, so any class can reassign it; it
	 * starts at 100.
	 */
	public static int serviceCost = 100;

	// Lists of int pairs, one list per index; some lists are empty
	public static final int[][][] locationTable = {
		{{0,0},{32,1}},             // 0
		{{0,2},{32,3}},             // 1
		{{0,4}},                    // 2
		{{0,5},{32,6}},             // 3
		{{0,7}},                    // 4
		{{0,7},{0,8}},              // 5
		{{0,9},{30,10}},            // 6
		{{32,11},{0,12},{32,13},{0,14},{32,15},{0,16},{32,17},{0,18},{32,19},{0,24},{32,25},{0,26}},  // 7
		{{0,27},{30,28},{0,29},{30,30}},   // 8
		{{32,31}},                  // 9
		{{32,32}},                  // 10
		{{30,33}},                  // 11
		{{34,35}},                  // 12
		{{35,36}},                  // 13
		{{30,37}},                  // 14
		{{30,44},{0,45},{30,46}},   // 15
		{{30,38}},                  // 16
		{{30,34}},                  // 17
		{{30,39}},                  // 18
		{},                         // 19 (empty)
		{{35,40}},                  // 20
		{{34,41}},                  // 21
		{{33,48}},                  // 22
		{{35,42}},                  // 23
		{{35,43}},                  // 24
		{{30,49},{0,50},{30,51}},   // 25
		{{30,52}},                  // 26
		{{30,53}},                  // 27
		{{30,54}},                  // 28
		{{30,55}},                  // 29
		{{33,56}},                  // 30
		{{31,57}},                  // 31
		{{33,58}},                  // 32
		{{33,59}},                  // 33
		{{0,60}},                   // 34
		{{30,61}},                  // 35
		{{0,62}},                   // 36
		{{1,63}},                   // 37
		{{0,64}},                   // 38
		{{1,65},{0,66},{1,67},{0,68},{1,69},{0,70},{1,71}},  // 39
		{{0,73},{35,74},{0,75},{35,76}},  // 40
		{{35,77}},                  // 41
		{{34,78}},                  // 42
		{{34,79}},                  // 43
		{{34,80}},                  // 44
		{{34,81}},                  // 45
		{},                         // 46 (empty)
		{{30,83}},                  // 47
		{{30,84}},                  // 48
		{{34,85}},                  // 49
		{{35,86}},                  // 50
		{{35,87},{0,88}},           // 51
		{{0,89},{1,90}},            // 52
		{{0,91},{1,92}},            // 53
		{{0,93},{1,94},{0,95}},     // 54
		{{36,96}},                  // 55
		{{36,97}},                  // 56
		{{36,99},{0,100},{36,101}},  // 57
		{{36,102}},                 // 58
		{{36,108}},                 // 59
		{{36,109}},                 // 60
		{},                         // 61 (empty)
		{},                         // 62 (empty)
		{{36,114}},                 // 63
		{{34,112}},                 // 64
		{{34,113}},                 // 65
		{{34,98}},                  // 66
		{{34,103}},                 // 67
		{{34,104}},                 // 68
		{{0,105},{34,106}},         // 69
		{{34,107}},                 // 70
		{{0,115},{1,116},{0,117},{1,118}},  // 71
		{{32,119},{0,120},{1,121},{0,122},{32,123},{0,124},{32,127},{0,128},{32,129},{0,130},{1,131},{32,132}},  // 72
		{{1,133},{0,136},{1,137}},  // 73
		{},                         // 74 (empty)
		{},                         // 75 (empty)
		{{1,138},{0,139}},          // 76
		{{20,140},{0,141}},         // 77
		{{0,142},{1,143},{0,144}},  // 78
		{{0,147}},                  // 79
		{},                         // 80 (empty)
		{{1,156},{0,157},{1,158},{0,159}},  // 81
		{{35,172}},                 // 82
		{{34,172}},                 // 83
		{{30,172}},                 // 84
		{{0,160},{35,161},{0,162},{35,163}},  // 85
		{{0,164},{37,165},{0,166},{37,167},{0,168},{37,169},{0,170},{37,171}},  // 86
		{{37,173}},                 // 87
		{{37,174}},                 // 88
		{{37,175},{0,176},{37,177},{0,178},{37,179}},  // 89
		{{37,180}},                 // 90
		{{35,181}},                 // 91
		{{36,182}},                 // 92
		{{36,183}},                 // 93
		{{34,184}},                 // 94
		{{34,185}},                 // 95
		{},                         // 96 (empty)
		{},                         // 97 (empty)
		{},                         // 98 (empty)
		{{35,200}},                 // 99
		{{34,194}},                 // 100
		{{30,195}},                 // 101
		{{30,196}},                 // 102
		{{30,172}},                 // 103
		{{30,197}},                 // 104
		{{0,198},{37,199}},         // 105
		{{37,172}},                 // 106
		{{23,201},{0,202}},         // 107
		{{0,203},{1,204},{0,205},{1,206}},  // 108
		{{32,207},{0,208},{32,209},{0,210},{32,211}},  // 109
		{},                         // 110 (empty)
		{},                         // 111 (empty)
		{{32,214},{0,215},{32,216},{0,217},{32,218},{0,219},{32,220},{0,221},{32,222},{0,223},{32,224}},  // 112
		{{1,225},{0,226},{1,227},{0,228},{1,229},{0,230},{0,231},{1,232},{0,233},{1,234},{0,235},{1,236}},  // 113
		{},                         // 114 (empty)
		{},                         // 115 (empty)
		{},                         // 116 (empty)
		{{1,239},{0,240},{1,241}}   // 117
	};

	// Each row: pairs of {id, cumulativeThreshold}; getDropItem takes the first pair
	// whose threshold exceeds a random roll below 100
	private static final short[][][] weightTable = {
		{{0,2},{10,4},{20,6},{30,8},{46,12},{49,14},{53,15}},
		{{1,2},{11,4},{21,6},{31,8},{46,12},{49,14},{53,15}},
		{{2,2},{12,4},{22,6},{32,8},{47,12},{50,14},{53,15}},
		{{3,2},{13,4},{23,6},{33,8},{47,12},{50,14},{53,15}},
		{{4,2},{14,4},{24,6},{34,8},{48,12},{51,14},{53,15}},
		{{5,2},{15,4},{25,6},{35,8},{46,12},{49,14},{54,15}},
		{{6,2},{16,4},{26,6},{36,8},{46,12},{49,14},{54,15}},
		{{7,2},{17,4},{27,6},{37,8},{47,12},{50,14},{54,15}},
		{{8,2},{18,4},{28,6},{38,8},{47,12},{50,14},{54,15}},
		{{9,2},{19,4},{29,6},{39,8},{48,12},{51,14},{54,15}},
		{{0,2},{10,4},{20,6},{30,8},{46,12},{49,14},{52,15}},
		{{1,2},{11,4},{21,6},{31,8},{46,12},{49,14},{52,15}},
		{{2,2},{12,4},{22,6},{32,8},{47,12},{50,14},{52,15}},
		{{3,2},{13,4},{23,6},{33,8},{47,12},{50,14},{52,15}},
		{{4,2},{14,4},{24,6},{34,8},{48,12},{51,14},{52,15}},
		{{5,2},{15,4},{25,6},{35,8},{46,12},{49,14},{55,15}},
		{{6,2},{16,4},{26,6},{36,8},{46,12},{49,14},{55,15}},
		{{7,2},{17,4},{27,6},{37,8},{47,12},{50,14},{55,15}},
		{{8,2},{18,4},{28,6},{38,8},{47,12},{50,14},{55,15}},
		{{9,2},{19,4},{29,6},{39,8},{48,12},{51,14},{55,15}},
		{{42,50},{43,100}},
		{{42,50},{43,100}},
		{{63,100}},
		{{56,100}},
		{},  // empty
		{{46,4},{49,6},{40,7},{52,8}},
		{{47,4},{50,6},{40,7},{52,8}},
		{{46,4},{49,6},{41,7},{53,8}},
		{{47,4},{50,6},{41,7},{53,8}},
		{{46,4},{49,6},{40,7},{54,8}},
		{{47,4},{50,6},{40,7},{54,8}},
		{{46,4},{49,6},{41,7},{55,8}},
		{{47,4},{50,6},{41,7},{55,8}},
		{{44,50}}
	};

	/**
	 * Five rows of ids with 10, 10, 20, 20 and 12 entries; every value lies in 0..50, inside the
	 * range getBuildTime maps.
	 */
	public static final short[][] neighborTable = {
		{0,10,20,30,5,15,25,35,46,49},
		{1,11,21,31,6,16,26,36,46,49},
		{1,2,11,12,21,22,31,32,6,7,16,17,26,27,36,37,46,47,49,50},
		{2,3,12,13,22,23,32,33,7,8,17,18,27,28,37,38,46,47,49,50},
		{3,13,23,33,8,18,28,38,46,47,49,50}
	};

	// Initialize sprite attributes based on its type
	public static void applyUnitSettings(Sprite u) {
		// Types without a case leave the sprite untouched. For the combat cases the stats scale
		// with u.speedScale, so that field must already be set, except for types 20, 21 and 23,
		// which assign speedScale themselves before deriving anything from it. Types 1, 30 and 31
		// to 37 write into u.path, so it must be non-null for them.
		switch (u.type) {
			case 0:
				u.startStep = 3;
				u.randomSeed = 2;
				u.burstLength = 20;
				u.velocityX = 46;
				return;
			case 1:
				u.startStep = 3;
				u.randomSeed = 2;
				u.velocityX = 27;
				u.moveFlag = 1;
				u.burstLength = 20;
				u.path.code = -27;
				u.path.targetType = -1;
				u.path.flags = 5;
				return;
			case 2:
				u.startStep = 1;
				u.velocityX = 64;
				return;
			// Worked example with speedScale 10: maxRemaining 200, attack 60, defense 30,
			// goldValue 50, and expValue calcCost(10) = 11*11*11 / min(30, 20) = 1331 / 20 = 66.
			case 11:
			case 12:
			case 24:
			case 25:
			case 26:
				u.maxRemaining = u.speedScale * 20;
				u.startStep = 4;
				u.jumpFrames = 3;
				u.jumpHeight = 64;
				u.alive = true;
				u.attack = (short) (u.speedScale * 6);
				u.defense = (short) (u.speedScale * 3);
				u.critRate = 10;
				u.hitRate = 70;
				u.burstLength = 5;
				u.duration = 5;
				u.chainIndex = 200;
				u.velocityX = 20;
				u.goldValue = u.speedScale * 5;
				u.expValue = calcCost(u.speedScale);
				return;
			// No break before case 13: these four types set hitCooldown to -1 and then take every
			// setting from case 13 as well.
			case 14:
			case 27:
			case 28:
			case 29:
				u.hitCooldown = -1;
			case 13:
				u.maxRemaining = u.speedScale * 15;
				u.velocityX = 39;
				u.startStep = 4;
				u.cooldown = 40;
				u.reach = 120;
				u.jumpFrames = 4;
				u.jumpHeight = 64;
				u.attack = (short) (u.speedScale * 8);
				// Multiplication binds before the shift, so this is speedScale*3/2 rounded down;
				// speedScale 10 gives 15, and 7 gives 10.
				u.defense = (short) (u.speedScale * 3 >> 1);
				u.critRate = 5;
				u.hitRate = 90;
				u.alive = true;
				u.burstLength = 10;
				u.chainIndex = 200;
				u.duration = 5;
				u.goldValue = u.speedScale * 5;
				u.expValue = calcCost(u.speedScale);
				return;
			case 15:
			case 133:
			case 134:
			case 135:
			case 136:
				u.startStep = 4;
				u.velocityX = 36;
				u.jumpFrames = 4;
				u.jumpHeight = 64;
				u.maxRemaining = u.speedScale * 16;
				u.attack = (short) (u.speedScale * 7);
				u.defense = (short) (u.speedScale * 2);
				u.critRate = 10;
				u.hitRate = 70;
				u.alive = true;
				u.burstLength = 10;
				u.chainIndex = 200;
				u.cooldown = 40;
				u.duration = 5;
				u.goldValue = u.speedScale * 5;
				u.expValue = calcCost(u.speedScale);
				return;
			// As above, these types set hitCooldown to 1 and then fall through into case 16's
			// settings.
			case 17:
			case 130:
			case 131:
			case 132:
				u.hitCooldown = 1;
			case 16:
				u.burstLength = 10;
				u.velocityX = 29;
				u.duration = 5;
				u.maxRemaining = u.speedScale * 18;
				u.startStep = 4;
				u.jumpFrames = 3;
				u.jumpHeight = 64;
				u.alive = true;
				u.attack = (short) (u.speedScale * 7);
				// Integer division truncates: speedScale 10 gives 24, and 7 gives 84 / 5 = 16.
				u.defense = (short) (u.speedScale * 12 / 5);
				u.critRate = 10;
				u.hitRate = 70;
				u.chainIndex = 200;
				u.goldValue = u.speedScale * 5;
				u.expValue = calcCost(u.speedScale);
				return;
			case 18:
			case 137:
			case 138:
			case 139:
			case 140:
				u.burstLength = 10;
				u.velocityX = 31;
				u.moveFlag = 1;
				u.duration = 5;
				u.maxRemaining = u.speedScale * 14;
				u.startStep = 4;
				u.jumpFrames = 7;
				u.jumpHeight = 64;
				u.alive = true;
				u.attack = (short) (u.speedScale * 8);
				u.defense = (short) (u.speedScale * 3 >> 1);
				u.critRate = 10;
				u.hitRate = 70;
				u.chainIndex = 200;
				u.goldValue = u.speedScale * 5;
				u.expValue = calcCost(u.speedScale);
				return;
			// speedScale is fixed at 17 before the derived stats, so the order matters. With 17:
			// maxRemaining 680, attack 153, defense 204 / 5 = 40, goldValue 680, expValue
			// calcCost(17) * 10 = (5832 / 30) * 10 = 1940.
			case 20:
				u.startStep = 4;
				u.velocityX = 63;
				u.speedScale = 17;
				u.reach = 32;
				u.jumpFrames = 4;
				u.jumpHeight = 64;
				u.maxRemaining = u.speedScale * 40;
				u.attack = (short) (u.speedScale * 9);
				u.defense = (short) (u.speedScale * 12 / 5);
				u.critRate = 10;
				u.hitRate = 70;
				u.cooldown = 10;
				u.burstLength = 15;
				u.alive = true;
				u.duration = 5;
				u.goldValue = u.speedScale * 40;
				u.expValue = calcCost(u.speedScale) * 10;
				return;
			case 21:
				u.startStep = 3;
				u.burstLength = 20;
				u.velocityX = 46;
				u.jumpFrames = 5;
				u.duration = 5;
				u.cooldown = 20;
				// The level floor tracks the higher of the first two party levels plus 2, with a
				// minimum of 30. Levels 40 and 35 give 42, so maxRemaining is 3360; levels 10 and
				// 12 give 30, so maxRemaining is 2400.
				u.speedScale = Math.max(30, 2 + Math.max(PartyData.levels[0], PartyData.levels[1]));
				u.jumpFrames = 5;
				u.maxRemaining = u.speedScale * 80;
				u.attack = (short) (u.speedScale * 9);
				u.defense = (short) (u.speedScale * 3);
				u.hitRate = 90;
				u.critRate = 10;
				u.alive = true;
				u.goldValue = u.speedScale * 70;
				u.expValue = calcCost(u.speedScale) * 10;
				return;
			case 23:
				u.startStep = 3;
				u.burstLength = 20;
				u.velocityX = 46;
				u.cooldown = 20;
				u.duration = 5;
				// Uses the higher of the first two party levels with a floor of 20, and copies
				// jumpFrames from the hero sprite, so the result depends on party state at spawn
				// time.
				u.speedScale = Math.max(20, Math.max(PartyData.levels[0], PartyData.levels[1]));
				u.jumpFrames = PartyData.hero.jumpFrames;
				// Addition binds tighter than shifts: ((60 + ((6 + s*9/5) << 3)) << 1). With s =
				// 20: 36 + 6 = 42, 42 << 3 = 336, 336 + 60 = 396, and 396 << 1 = 792.
				u.maxRemaining = 60 + (6 + u.speedScale * 9 / 5 << 3) << 1;
				u.attack = (short) (64 + (u.speedScale << 2));
				// With s = 20: (42 * 3 >> 1) + 67 = 63 + 67 = 130; attack on the line above is 64
				// + 80 = 144.
				u.defense = (short) (((6 + u.speedScale * 9 / 5) * 3 >> 1) + 67);
				// With s = 20: 20*7/5 = 28, so hitRate = 70 + 33/5 + 10 = 86 and critRate = 10 +
				// 33/10 + 2 = 15. The byte casts wrap if the sums pass 127.
				u.hitRate = (byte) (70 + (5 + u.speedScale * 7 / 5) / 5 + 10);
				u.critRate = (byte) (10 + (5 + u.speedScale * 7 / 5) / 10 + 2);
				u.alive = true;
				// With s = 20: goldValue is 1000 and expValue is (9261 / 30) * 10 = 3080.
				u.goldValue = u.speedScale * 50;
				u.expValue = calcCost(u.speedScale) * 10;
				return;
			case 30:
				u.randomSeed = 0;
				u.velocityX = 42;
				u.path.targetType = -1;
				u.path.code = -27;
				u.path.flags = 5;
				return;
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
				u.velocityX = 42;
				u.startStep = 1;
				u.path.code = -27;
				u.path.targetType = -1;
				u.path.flags = 5;
				return;
			case 40:
				u.layer = 0;
				u.startStep = 1;
				u.alive = true;
				return;
			case 42:
			case 43:
				u.layer = 0;
				return;
			default:
				return;
		}
	}

	/**
	 * Computes (n+1)^3 / min(30, 2n) using integer division; callers pass a speedScale, not a
	 * remaining count. n = 5 gives 216 / 10 = 21, and from n = 15 upward the divisor stays at 30.
	 * n must be at least 1, because at 0 the divisor is 0 and integer division throws
	 * ArithmeticException.
	 */
	public static int calcCost(int maxRemaining) {
		return (maxRemaining + 1) * (maxRemaining + 1) * (maxRemaining + 1) / Math.min(30, maxRemaining * 2);
	}

	/**
	 * Returns a fresh six-slot array in which unset slots stay 0, and an unknown id returns all
	 * zeros. Slot 5 rises by one for each block of ten ids (0 for 0..9, up to 4 for 40..45). Slot
	 * 4 alternates 0 and 1 across blocks of five, except ids 40..45, which use 2. Ids 0..9 and
	 * some 40s fill slot 0; the other ids fill slot 1. Example: id 3 gives {63,0,5,0,0,0}, and id
	 * 45 gives {50,50,0,10,2,4}.
	 */
	public static int[] getTileInfo(short regionId) {
		int[] data = new int[6];
		switch (regionId) {
			case 0:
				data[0] = 15;
				data[4] = 0;
				data[5] = 0;
				return data;
			case 1:
				data[0] = 31;
				data[4] = 0;
				data[5] = 0;
				return data;
			case 2:
				data[0] = 47;
				data[4] = 0;
				data[5] = 0;
				return data;
			case 3:
				data[0] = 63;
				data[2] = 5;
				data[4] = 0;
				data[5] = 0;
				return data;
			case 4:
				data[0] = 80;
				data[3] = 5;
				data[4] = 0;
				data[5] = 0;
				return data;
			case 5:
				data[0] = 18;
				data[4] = 1;
				data[5] = 0;
				return data;
			case 6:
				data[0] = 38;
				data[4] = 1;
				data[5] = 0;
				return data;
			case 7:
				data[0] = 58;
				data[4] = 1;
				data[5] = 0;
				return data;
			case 8:
				data[0] = 78;
				data[4] = 1;
				data[5] = 0;
				return data;
			case 9:
				data[0] = 98;
				data[3] = 1;
				data[4] = 1;
				data[5] = 0;
				return data;
			case 10:
				data[1] = 3;
				data[4] = 0;
				data[5] = 1;
				return data;
			case 11:
				data[1] = 7;
				data[4] = 0;
				data[5] = 1;
				return data;
			case 12:
				data[1] = 11;
				data[4] = 0;
				data[5] = 1;
				return data;
			case 13:
				data[1] = 15;
				data[2] = 1;
				data[4] = 0;
				data[5] = 1;
				return data;
			case 14:
				data[1] = 20;
				data[3] = 1;
				data[4] = 0;
				data[5] = 1;
				return data;
			case 15:
				data[1] = 3;
				data[4] = 1;
				data[5] = 1;
				return data;
			case 16:
				data[1] = 6;
				data[4] = 1;
				data[5] = 1;
				return data;
			case 17:
				data[1] = 9;
				data[4] = 1;
				data[5] = 1;
				return data;
			case 18:
				data[1] = 13;
				data[4] = 1;
				data[5] = 1;
				return data;
			case 19:
				data[1] = 17;
				data[3] = 1;
				data[4] = 1;
				data[5] = 1;
				return data;
			case 20:
				data[1] = 4;
				data[4] = 0;
				data[5] = 2;
				return data;
			case 21:
				data[1] = 8;
				data[4] = 0;
				data[5] = 2;
				return data;
			case 22:
				data[1] = 12;
				data[4] = 0;
				data[5] = 2;
				return data;
			case 23:
				data[1] = 17;
				data[2] = 2;
				data[4] = 0;
				data[5] = 2;
				return data;
			case 24:
				data[1] = 22;
				data[3] = 2;
				data[4] = 0;
				data[5] = 2;
				return data;
			case 25:
				data[1] = 3;
				data[4] = 1;
				data[5] = 2;
				return data;
			case 26:
				data[1] = 6;
				data[4] = 1;
				data[5] = 2;
				return data;
			case 27:
				data[1] = 10;
				data[4] = 1;
				data[5] = 2;
				return data;
			case 28:
				data[1] = 14;
				data[4] = 1;
				data[5] = 2;
				return data;
			case 29:
				data[1] = 18;
				data[3] = 2;
				data[4] = 1;
				data[5] = 2;
				return data;
			case 30:
				data[1] = 3;
				data[4] = 0;
				data[5] = 3;
				return data;
			case 31:
				data[1] = 6;
				data[4] = 0;
				data[5] = 3;
				return data;
			case 32:
				data[1] = 9;
				data[4] = 0;
				data[5] = 3;
				return data;
			case 33:
				data[1] = 13;
				data[2] = 1;
				data[4] = 0;
				data[5] = 3;
				return data;
			case 34:
				data[1] = 18;
				data[3] = 1;
				data[4] = 0;
				data[5] = 3;
				return data;
			case 35:
				data[1] = 2;
				data[4] = 1;
				data[5] = 3;
				return data;
			case 36:
				data[1] = 5;
				data[4] = 1;
				data[5] = 3;
				return data;
			case 37:
				data[1] = 8;
				data[4] = 1;
				data[5] = 3;
				return data;
			case 38:
				data[1] = 12;
				data[4] = 1;
				data[5] = 3;
				return data;
			case 39:
				data[1] = 16;
				data[3] = 1;
				data[4] = 1;
				data[5] = 3;
				return data;
			case 40:
				data[0] = 10;
				data[4] = 2;
				data[5] = 4;
				return data;
			case 41:
				data[1] = 10;
				data[4] = 2;
				data[5] = 4;
				return data;
			case 42:
				data[0] = 15;
				data[3] = 5;
				// The only negative value this method produces.
				data[2] = -2;
				data[4] = 2;
				data[5] = 4;
				return data;
			case 43:
				data[0] = 20;
				data[2] = 5;
				data[4] = 2;
				data[5] = 4;
				return data;
			case 44:
				data[0] = 30;
				data[3] = 5;
				data[2] = 5;
				data[4] = 2;
				data[5] = 4;
				return data;
			case 45:
				data[0] = 50;
				data[1] = 50;
				data[3] = 10;
				data[4] = 2;
				data[5] = 4;
				return data;
			default:
				return data;
		}
	}

	/**
	 * channel indexes the PartyData per-member arrays. Ids 46..48 restore 100, 300 or 500 hp and
	 * ids 49..51 restore mp, each capped at the maximum: hp 950 of 1000 with id 47 becomes
	 * min(1250, 1000) = 1000. Ids 52..55 are among the values getDropItem can return. Any other id
	 * changes nothing here.
	 */
	public static void applyBonus(byte channel, short repId) {
		switch (repId) {
			case 46:
				PartyData.hp[channel] = Math.min(PartyData.hp[channel] + 100, PartyData.maxHp[channel]);
				break;
			case 47:
				PartyData.hp[channel] = Math.min(PartyData.hp[channel] + 300, PartyData.maxHp[channel]);
				break;
			case 48:
				PartyData.hp[channel] = Math.min(PartyData.hp[channel] + 500, PartyData.maxHp[channel]);
				break;
			case 49:
				PartyData.mp[channel] = Math.min(PartyData.mp[channel] + 100, PartyData.maxMp[channel]);
				break;
			case 50:
				PartyData.mp[channel] = Math.min(PartyData.mp[channel] + 300, PartyData.maxMp[channel]);
				break;
			case 51:
				PartyData.mp[channel] = Math.min(PartyData.mp[channel] + 500, PartyData.maxMp[channel]);
				break;
			case 52:
				// Each id checks one cost field and bumps its paired count: 52 uses A, 53 uses C,
				// 54 uses D and 55 uses B. Nothing changes once the cost reaches 99, and prices
				// and derived fields are recomputed only after an actual increment.
				if (PartyData.costA[channel] < 99) {
					PartyData.countA[channel]++;
					PartyData.updatePrices(channel);
					PartyData.updateFields();
				}
				break;
			case 53:
				if (PartyData.costC[channel] < 99) {
					PartyData.countC[channel]++;
					PartyData.updatePrices(channel);
					PartyData.updateFields();
				}
				break;
			case 54:
				if (PartyData.costD[channel] < 99) {
					PartyData.countD[channel]++;
					PartyData.updatePrices(channel);
					PartyData.updateFields();
				}
				break;
			case 55:
				if (PartyData.costB[channel] < 99) {
					PartyData.countB[channel]++;
					PartyData.updatePrices(channel);
					PartyData.updateFields();
				}
				break;
		}
		// Runs for every id, including unknown ones, so the active hero sprite's remaining value
		// is resynced from hp; mp changes do not touch the sprite.
		if (channel == PartyData.currentHero) {
			PartyData.hero.remaining = PartyData.hp[channel];
		}
	}

	/**
	 * Unlisted ids, including 52..60, 62 and above, and negatives, return 0, so a caller cannot
	 * tell them apart from a real zero. Ids 11..14 and 31..34 repeat the times of ids 0..3.
	 */
	public static int getBuildTime(short unitType) {
		switch (unitType) {
			case 0: return 1600;
			case 1: return 3200;
			case 2: return 5600;
			case 3: return 11000;
			case 4: return 16000;
			case 5: return 2000;
			case 6: return 4000;
			case 7: return 6400;
			case 8: return 12000;
			case 9: return 18000;
			case 10: return 800;
			case 11: return 1600;
			case 12: return 3200;
			case 13: return 5600;
			case 14: return 11000;
			case 15: return 1500;
			case 16: return 3000;
			case 17: return 5000;
			case 18: return 8000;
			case 19: return 12000;
			case 20: return 1000;
			case 21: return 2000;
			case 22: return 4000;
			case 23: return 7000;
			case 24: return 11000;
			case 25: return 1500;
			case 26: return 3000;
			case 27: return 5000;
			case 28: return 8000;
			case 29: return 12000;
			case 30: return 800;
			case 31: return 1600;
			case 32: return 3200;
			case 33: return 5600;
			case 34: return 11000;
			case 35: return 1200;
			case 36: return 2400;
			case 37: return 4000;
			case 38: return 6400;
			case 39: return 12000;
			case 40: return 5000;
			case 41: return 5000;
			case 42: return 10000;
			case 43: return 10000;
			case 44: return 18000;
			case 45: return 20000;
			case 46: return 400;
			case 47: return 1000;
			case 48: return 2500;
			case 49: return 500;
			case 50: return 1500;
			case 51: return 3000;
			case 61: return 6000;
			default: return 0;
		}
	}

	/**
	 * The roll argument picks a weight row in bands of 8: below 8, below 16, below 24, below 32,
	 * and everything else. Unit types without a case return -1. Any row selected here must be
	 * non-empty, because the scan reads weights[0] before checking the length; none of these
	 * branches selects the empty row 24.
	 */
	public static short getDropItem(short unitType, int roll) {
		short[][] weights;
		switch (unitType) {
			case 11:
			case 12:
			case 24:
			case 25:
			case 26:
				// Normally bands 0..15 use row 27, bands 16..31 use row 28 and the rest use row 4.
				// In mode 5, while unit 23 has status 3 and is not ready, the two middle bands
				// switch to row 22, which yields 63 for any idx below 100.
				if (roll < 8) weights = weightTable[27];
				else if (roll < 16) weights = GameScreen.mode == 5 ? (UnitTable.units[23].status == 3 && !UnitTable.isReady(23) ? weightTable[22] : weightTable[27]) : weightTable[27];
				else if (roll < 24) weights = GameScreen.mode == 5 ? (UnitTable.units[23].status == 3 && !UnitTable.isReady(23) ? weightTable[22] : weightTable[28]) : weightTable[28];
				else if (roll < 32) weights = weightTable[28];
				else weights = weightTable[4];
				break;
			case 13:
			case 14:
			case 27:
			case 28:
			case 29:
				// The first and second bands share row 29, the third and fourth share row 30, and
				// everything else uses row 9.
				if (roll < 8) weights = weightTable[29];
				else if (roll < 16) weights = weightTable[29];
				else if (roll < 24) weights = weightTable[30];
				else if (roll < 32) weights = weightTable[30];
				else weights = weightTable[9];
				break;
			case 15:
			case 133:
			case 134:
			case 135:
			case 136:
				// A separate random draw decides, before the roll bands apply, whether these types
				// use the rows of case 16 (31, 32, 19) or those of case 18 (25, 26, 14).
				if (GfxUtil.randomInt(2) == 0) {
					if (roll < 8) weights = weightTable[31];
					else if (roll < 16) weights = weightTable[31];
					else if (roll < 24) weights = weightTable[32];
					else if (roll < 32) weights = weightTable[32];
					else weights = weightTable[19];
				} else {
					if (roll < 8) weights = weightTable[25];
					else if (roll < 16) weights = weightTable[25];
					else if (roll < 24) weights = weightTable[26];
					else if (roll < 32) weights = weightTable[26];
					else weights = weightTable[14];
				}
				break;
			case 16:
			case 17:
			case 130:
			case 131:
			case 132:
				if (roll < 8) weights = weightTable[31];
				else if (roll < 16) weights = weightTable[31];
				else if (roll < 24) weights = weightTable[32];
				else if (roll < 32) weights = weightTable[32];
				else weights = weightTable[19];
				break;
			case 18:
			case 137:
			case 138:
			case 139:
			case 140:
				// Same structure as the first case, but it is tied to mode 18 and unit 30, and the
				// override row 23 yields 56.
				if (roll < 8) weights = weightTable[25];
				else if (roll < 16) weights = GameScreen.mode == 18 ? (UnitTable.units[30].status == 3 && !UnitTable.isReady(30) ? weightTable[23] : weightTable[25]) : weightTable[25];
				else if (roll < 24) weights = GameScreen.mode == 18 ? (UnitTable.units[30].status == 3 && !UnitTable.isReady(30) ? weightTable[23] : weightTable[26]) : weightTable[26];
				else if (roll < 32) weights = weightTable[26];
				else weights = weightTable[14];
				break;
			case 20:
				// Row 20 gives 42 for idx below 50 and 43 for idx from 50 to 99.
				weights = weightTable[20];
				break;
			case 21:
				// Row 33 has a single threshold, so idx below 50 gives 44 and anything higher runs
				// off the row and returns -1.
				weights = weightTable[33];
				break;
			case 23:
				weights = weightTable[21];
				break;
			default:
				weights = null;
		}
		if (weights == null) return -1;
		// The roll argument only chooses the row; this second random value is what is compared
		// against the thresholds.
		int idx = GfxUtil.randomInt(100);
		int i = 0;
		// Thresholds are cumulative, so this finds the first pair whose threshold exceeds idx.
		// With row 4, idx 0..1 gives 4, idx 2..3 gives 14, and so on up to idx 14, which gives 53.
		// idx 15 or more passes every threshold and returns -1, meaning no drop.
		while (idx >= weights[i][1]) {
			i++;
			if (i == weights.length) return -1;
		}
		return weights[i][0];
	}

	/**
	 * Only id 6 has data (60); every other id returns -1.
	 */
	public static final short getSpriteData(int repId) {
		switch (repId) {
			case 6: return 60;
			default: return -1;
		}
	}

	/**
	 * Most values scale with the current hero's level. At level 10, id 0 gives 40, id 2 gives 50,
	 * id 3 gives 30 and id 5 gives 20. Ids 7 and 8 are flat, and any other id gives 0.
	 */
	public static final int getBonusValue2(int repId) {
		switch (repId) {
			case 0: return 20 + PartyData.levels[PartyData.currentHero] * 2;
			case 2: return PartyData.levels[PartyData.currentHero] * 5;
			case 3: return PartyData.levels[PartyData.currentHero] * 3;
			case 5: return PartyData.levels[PartyData.currentHero] * 2;
			case 7: return 100;
			case 8: return 250;
			default: return 0;
		}
	}

	/**
	 * Fixed prices for ids 0..6; any other id yields 0, not an error.
	 */
	public static final int getPriceFor(int repId) {
		switch (repId) {
			case 0: return 10;
			case 1: return 50;
			case 2: return 50;
			case 3: return 20;
			case 4: return 50;
			case 5: return 100;
			case 6: return 2;
			default: return 0;
		}
	}

	/**
	 * A nested switch on from and then channel. A from/channel pair with no matching branch breaks
	 * out to -1. Several branches choose between two ids from the current UnitTable status, mostly
	 * whether a unit's status is 4, so the answer can change as unit states change. For from 19,
	 * only channel 50 is handled, not channel 1.
	 */
	public static final int getUpgradeId(int from, int channel) {
		switch (from) {
			case 1:
				switch (channel) {
					case 1:
						return 30;
				}
				break;
			case 2:
				switch (channel) {
					case 1:
						if (UnitTable.units[2].status != 1)
							return 10;
						return 9;
					case 2:
						if (UnitTable.units[2].status == 4)
							return 11;
						return 6;
					case 3:
						return 12;
					case 4:
						return 13;
					case 5:
						return 14;
					case 6:
						return 17;
				}
				break;
			case 3:
				switch (channel) {
					case 1:
						if (UnitTable.units[17].status == 4)
							return 16;
						return 15;
					case 2:
						return 31;
					case 3:
						return 18;
				}
				break;
			case 6:
				switch (channel) {
					case 1:
						return 30;
				}
				break;
			case 10:
				switch (channel) {
					case 1:
						return 30;
					case 2:
						return 31;
					case 3:
						return 50;
					case 4:
						return 49;
					case 5:
						if (UnitTable.units[6].status == 4)
							return 48;
						return 47;
				}
				break;
			case 15:
				switch (channel) {
					case 1:
						return 30;
					case 2:
						return 31;
					case 3:
						return 63;
					case 4:
						return 60;
				}
				break;
			case 17:
				switch (channel) {
					case 1:
						if (UnitTable.units[29].status == 4) {
							return 65;
						}
						return 64;
					case 2:
						return 30;
				}
				break;
			case 19:
				switch (channel) {
					case 50:
						return 30;
				}
				break;
			case 23:
				switch (channel) {
					case 1:
						return 30;
				}
				break;
			case 26:
				switch (channel) {
					case 1:
						return 30;
				}
				break;
			case 30:
				switch (channel) {
					case 1:
						return 30;
				}
				break;
			case 34:
				switch (channel) {
					case 1:
						if (UnitTable.units[37].status == 4) {
							return 131;
						}
						return 30;
					case 2:
						return 31;
					case 3:
						return 105;
					case 4:
						if (UnitTable.units[38].status == 4) {
							return 99;
						}
						return 82;
					case 5:
						if (UnitTable.units[38].status == 4) {
							return 100;
						}
						return 83;
					// A three-way choice: 84 unless unit 38 has status 4; otherwise 101 unless
					// unit 45 also has status 4, in which case the result is 102.
					case 6:
						if (UnitTable.units[38].status != 4) {
							return 84;
						} else if (UnitTable.units[45].status != 4) {
							return 101;
						}
						return 102;
					case 7:
						if (UnitTable.units[38].status == 4) {
							return 104;
						}
						return 103;
				}
				break;
			case 36:
				switch (channel) {
					case 1:
						return 106;
				}
				break;
			case 43:
				switch (channel) {
					case 1:
						return 30;
					case 2:
						return 93;
				}
				break;
		}
		return -1;
	}

	// result[0] holds the next free slot; entries start at index 1
	public static final int[] collectAvailable(int repId, int channel) {
		// Slots 1 to 4 hold the listed ids, so a branch can add at most four entries. c starts at
		// 1 so that slot 0 can later hold the next free index.
		int[] result = new int[5];
		int c = 1;

		// Each branch checks fixed unit ids in order and appends those that pass, so list order
		// follows the order of the checks. Some branches test the same id with both isReady and
		// isAvailable, so that id appears twice if both hold. A repId/channel pair with no branch
		// leaves the list empty.
		switch (repId) {
			case 1:
				switch (channel) {
					case 1:
						if (UnitTable.isReady(14))
							result[c++] = 14;
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
				}
				break;
			case 2:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(2))
							result[c++] = 2;
						if (UnitTable.isAvailable(7))
							result[c++] = 7;
						if (UnitTable.isAvailable(12))
							result[c++] = 12;
						break;
					case 2:
						if (UnitTable.isReady(2))
							result[c++] = 2;
						if (UnitTable.isAvailable(50))
							result[c++] = 50;
						if (UnitTable.isAvailable(49))
							result[c++] = 49;
						break;
					case 3:
						if (UnitTable.isAvailable(14))
							result[c++] = 14;
						break;
					case 4:
						if (UnitTable.isReady(15))
							result[c++] = 15;
						if (UnitTable.isReady(20))
							result[c++] = 20;
						if (UnitTable.isAvailable(13))
							result[c++] = 13;
						if (UnitTable.isAvailable(15))
							result[c++] = 15;
						break;
					case 5:
						if (UnitTable.isReady(16))
							result[c++] = 16;
						if (UnitTable.isReady(19))
							result[c++] = 19;
						if (UnitTable.isAvailable(16))
							result[c++] = 16;
						if (UnitTable.isAvailable(19))
							result[c++] = 19;
					// Falling into default after the last check only reaches a break, so it adds
					// nothing.
					default:
						break;
				}
				break;
			case 3:
				switch (channel) {
					case 1:
						if (UnitTable.isReady(17))
							result[c++] = 17;
						break;
					case 2:
						if (UnitTable.isAvailable(54))
							result[c++] = 54;
						if (UnitTable.isAvailable(55))
							result[c++] = 55;
					default:
						break;
				}
				break;
			case 6:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
				}
				break;
			case 10:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					case 2:
						if (UnitTable.isAvailable(54))
							result[c++] = 54;
						if (UnitTable.isAvailable(55))
							result[c++] = 55;
						break;
					case 3:
						if (UnitTable.isReady(13))
							result[c++] = 13;
						if (UnitTable.isAvailable(20))
							result[c++] = 20;
						break;
					case 4:
						if (UnitTable.isReady(21))
							result[c++] = 21;
						if (UnitTable.isReady(23))
							result[c++] = 23;
						if (UnitTable.isAvailable(21))
							result[c++] = 21;
						if (UnitTable.isAvailable(23))
							result[c++] = 23;
						break;
					case 5:
						if (UnitTable.isAvailable(52))
							result[c++] = 52;
					default:
						break;
				}
				break;
			case 15:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					case 2:
						if (UnitTable.isAvailable(54))
							result[c++] = 54;
						if (UnitTable.isAvailable(55))
							result[c++] = 55;
						break;
					case 3:
						if (UnitTable.isReady(26))
							result[c++] = 26;
						if (UnitTable.isReady(28))
							result[c++] = 28;
						if (UnitTable.isReady(31))
							result[c++] = 31;
						if (UnitTable.isAvailable(26))
							result[c++] = 26;
						if (UnitTable.isAvailable(29))
							result[c++] = 29;
					default:
						break;
				}
				break;
			case 17:
				switch (channel) {
					case 1:
						if (UnitTable.isReady(29))
							result[c++] = 29;
						if (UnitTable.isReady(30))
							result[c++] = 30;
						if (UnitTable.isAvailable(28))
							result[c++] = 28;
						if (UnitTable.isAvailable(30))
							result[c++] = 30;
						if (UnitTable.isAvailable(31))
							result[c++] = 31;
						break;
					case 2:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					default:
						break;
				}
				break;
			case 19:
				switch (channel) {
					case 50:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					default:
						break;
				}
				break;
			case 23:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					default:
						break;
				}
				break;
			case 26:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					default:
						break;
				}
				break;
			case 30:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					default:
						break;
				}
				break;
			case 34:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					case 2:
						if (UnitTable.isAvailable(54))
							result[c++] = 54;
						if (UnitTable.isAvailable(55))
							result[c++] = 55;
						break;
					case 3:
						if (UnitTable.isReady(39))
							result[c++] = 39;
						if (UnitTable.isReady(41))
							result[c++] = 41;
						if (UnitTable.isAvailable(39))
							result[c++] = 39;
						if (UnitTable.isAvailable(41))
							result[c++] = 41;
						break;
					case 4:
						if (UnitTable.isAvailable(38))
							result[c++] = 38;
						if (UnitTable.isAvailable(42))
							result[c++] = 42;
						break;
					case 5:
						if (UnitTable.isReady(43))
							result[c++] = 43;
						if (UnitTable.isAvailable(43))
							result[c++] = 43;
						break;
					case 6:
						if (UnitTable.isAvailable(51))
							result[c++] = 51;
						default:
							break;
				}
				break;
			case 36:
				switch (channel) {
					case 1:
						if (UnitTable.isReady(38))
							result[c++] = 38;
						break;
					default:
						break;
				}
				break;
			case 43:
				switch (channel) {
					case 1:
						if (UnitTable.isAvailable(53))
							result[c++] = 53;
						if (UnitTable.isAvailable(56))
							result[c++] = 56;
						break;
					case 2:
						if (UnitTable.isReady(42))
							result[c++] = 42;
						default:
							break;
				}
		}
		// Stores the next free index, not the count: 1 means empty, and 3 means entries in slots 1
		// and 2.
		result[0] = c;
		return result;
	}

	/**
	 * Returns true as soon as any listed unit has status 3. An empty list, where d[0] is 1, gives
	 * false.
	 */
	public static boolean hasFullRequirement(int repId, int channel) {
		int[] d = collectAvailable(repId, channel);
		if (d[0] != 1) {
			for (int i = 1; i < d[0]; i++) {
				if (UnitTable.units[d[i]].status == 3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if any listed unit has status 1, ignoring ids 49 through 56, which never count
	 * however their status stands. An empty list gives false.
	 */
	public static boolean hasPartialRequirement(int repId, int channel) {
		int[] d = collectAvailable(repId, channel);
		if (d[0] != 1) {
			for (int i = 1; i < d[0]; i++)
				if (UnitTable.units[d[i]].status == 1
						&& (d[i] != 49 && d[i] != 50 && d[i] != 51 && d[i] != 52 && d[i] != 53 && d[i] != 54
								&& d[i] != 55 && d[i] != 56)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * A fixed lookup that returns -1 for unlisted ids. It is not the inverse of getChildId: for id
	 * 13 it gives 20 while getChildId gives 40.
	 */
	public static final int getParentId(int child) {
		switch (child) {
			case 2:
				return 7;
			case 7:
				return 72;
			case 12:
				return 109;
			case 13:
				return 20;
			case 14:
				return 21;
			case 15:
				return 23;
			case 16:
				return 25;
			case 19:
				return 27;
			case 20:
				return 41;
			case 21:
				return 42;
			case 23:
				return 44;
			case 26:
				return 55;
			case 28:
				return 66;
			case 29:
				return 58;
			case 30:
				return 68;
			case 31:
				return 70;
			case 38:
				return 85;
			case 39:
				return 87;
			case 41:
				return 89;
			case 42:
				return 91;
			case 43:
				return 94;
			case 53:
				return 32;
			case 56:
				return 33;
		}
		return -1;
	}

	/**
	 * A fixed lookup that returns -1 for unlisted ids; id 2 maps to 8 here but to 7 in
	 * getParentId.
	 */
	public static final int getChildId(int parent) {
		switch (parent) {
			case 2:
				return 8;
			case 13:
				return 40;
			case 14:
				return 22;
			case 15:
				return 24;
			case 16:
				return 26;
			case 17:
				return 29;
			case 19:
				return 28;
			case 20:
				return 51;
			case 21:
				return 43;
			case 23:
				return 45;
			case 26:
				return 56;
			case 28:
				return 57;
			case 29:
				return 67;
			case 30:
				return 69;
			case 31:
				return 59;
			case 38:
				return 86;
			case 39:
				return 88;
			case 41:
				return 90;
			case 42:
				return 92;
			case 43:
				return 95;
		}
		return -1;
	}

	/**
	 * Only channel 2 produces a value. For parent 3 the result depends on unit status: 4 if unit
	 * 11 has status 4, otherwise 2 if unit 6 has status 4, otherwise 0. Case 15 has no break and
	 * falls into case 34's switch. That switch also acts only on channel 2, which case 15 has
	 * already returned for, so any other channel still ends at -1.
	 */
	public static final int getLinkedId(int parent, int channel) {
		switch (parent) {
			case 3:
				switch (channel) {
					case 2:
						if (UnitTable.units[11].status == 4)
							return 4;
						if (UnitTable.units[6].status == 4)
							return 2;
						return 0;
				}
				break;
			case 10:
				switch (channel) {
					case 2:
						return 0;
				}
				break;
			case 15:
				switch (channel) {
					case 2:
						return 1;
				}
			case 34:
				switch (channel) {
					case 2:
						return 3;
				}
		}
		return -1;
	}
}
