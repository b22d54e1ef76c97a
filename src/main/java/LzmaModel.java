public class LzmaModel {
	public static final byte LIT_STATES = 2;
	public static final byte MATCH_MIN_LEN = 5;
	public static final byte DIST_SLOTS = 16;
	public static final byte POS_STATES = 5;

	public static final byte STATE_LIT = 0;
	public static final byte STATE_MATCH = 1;
	public static final byte STATE_REP = 2;
	public static final byte REP_0 = 0;
	public static final byte REP_1 = 1;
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

	public static Sprite coder;
	public static byte currentChannel;
	public static boolean unlockedFlag = false;
	public static boolean fastMode = true;
	public static byte[] repCounts;
	public static int[] priceTotals;
	public static int[] bestLens;
	public static int[] bestPrices;
	public static int[] levels;
	public static int[] altPrices;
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
	public static byte lastByte;
	public static byte[] flags;
	public static byte[][] table;
	public static int[] slots;
	public static int slotCount;
	public static int posCount;
	public static int shift;

	public static void allocate() {
		coder = null;

		repCounts = new byte[LIT_STATES];
		priceTotals = new int[LIT_STATES];
		bestLens = new int[LIT_STATES];
		bestPrices = new int[LIT_STATES];
		levels = new int[LIT_STATES];
		altPrices = new int[LIT_STATES];
		flags = new byte[LIT_STATES];

		table = new byte[LIT_STATES][];
		table[0] = new byte[3];
		table[1] = new byte[3];

		table[0][0] = CHOICE_0;
		table[0][1] = CHOICE_1;
		table[0][2] = CHOICE_2;
		table[1][0] = CHOICE_3;
		table[1][1] = CHOICE_4;
		table[1][2] = CHOICE_5;
		slots = new int[5];
		for (int i = 0; i < 5; i++) {
			slots[i] = -1;
		}

		costA = new byte[LIT_STATES];
		costB = new byte[LIT_STATES];
		costC = new byte[LIT_STATES];
		costD = new byte[LIT_STATES];
		countA = new byte[LIT_STATES];
		countB = new byte[LIT_STATES];
		countC = new byte[LIT_STATES];
		countD = new byte[LIT_STATES];
		history = new short[LIT_STATES][POS_STATES];
		recent = new short[DIST_SLOTS];
		recentCounts = new byte[DIST_SLOTS];

		for (int c = 0; c < LIT_STATES; c++)
			for (int s = 0; s < POS_STATES; s++)
				history[c][s] = -1;
		for (int i = 0; i < DIST_SLOTS; i++) {
			recent[i] = -1;
			recentCounts[i] = 0;
		}
	}

	public static void release() {
		coder = null;

		repCounts = null;
		priceTotals = null;
		bestLens = null;
		bestPrices = null;
		levels = null;
		altPrices = null;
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
		flags = null;
		table = null;
		slots = null;
	}

	public static void start() {
		repCounts[REP_0] = 1;
		repCounts[REP_1] = 4;

		priceTotals[REP_0] = cube(repCounts[REP_0]);
		priceTotals[REP_1] = cube(repCounts[REP_1]);
		for (int c = 0; c < LIT_STATES; c++)
			for (int s = 0; s < POS_STATES; s++)
				history[c][s] = -1;
		for (int i = 0; i < DIST_SLOTS; i++) {
			recent[i] = -1;
			recentCounts[i] = 0;
		}

		shift = 0;
		posCount = 0;
		slotCount = 0;
		for (int i = 0; i < 5; i++) {
			slots[i] = -1;
		}

		flags[REP_0] = (byte) -1;
		flags[REP_1] = (byte) -1;

		coder.jumpFrames = 6;
		coder.moveFlag = 0;
		lastByte = (byte) -1;

		unlockedFlag = false;
		updatePrices((byte) 1);
		updatePrices((byte) 0);

		currentChannel = 0;
		updateFields();

		bestLens[REP_0] = bestPrices[REP_0];
		levels[REP_0] = altPrices[REP_0];
		bestLens[REP_1] = bestPrices[REP_1];
		levels[REP_1] = altPrices[REP_1];

		coder.remaining = bestLens[currentChannel];
		coder.maxRemaining = bestPrices[currentChannel];
		coder.skillIndex = flags[currentChannel];
	}

	public static void next() {
		if (currentChannel == 0) {
			coder.setType((short) 0);
			coder.jumpFrames = 6;
			coder.moveFlag = 0;
			updatePrices((byte) 1);
		} else if (currentChannel == 1) {
			coder.setType((short) 1);
			coder.jumpFrames = 7;
			if (fastMode)
				coder.moveFlag = 1;
			else
				coder.moveFlag = 0;
			updatePrices((byte) 0);
		}

		updatePrices(currentChannel);
		updateFields();

		coder.speedScale = repCounts[currentChannel];
		coder.remaining = bestLens[currentChannel];
		coder.maxRemaining = bestPrices[currentChannel];
		coder.skillIndex = flags[currentChannel];
		shift = 0;
	}

	public static boolean step() {
		bestLens[currentChannel] = coder.remaining;
		if (currentChannel == 0) {
			currentChannel = 1;
			if (GameScreen.mode != 46) {
			coder.layout.setPrimaryState((short) 0);
			coder.layout.setSecondaryState((short) 1);
			} else {
			coder.layout.setPrimaryState((short) 1);
			coder.layout.setSecondaryState((short) 1);
			}
			coder.setType((short) 1);
			coder.jumpFrames = 7;
			if (fastMode)
				coder.moveFlag = 1;
			else
				coder.moveFlag = 0;
		} else if (currentChannel == 1) {
			currentChannel = 0;
			if (GameScreen.mode != 46) {
			coder.layout.setPrimaryState((short) 1);
			coder.layout.setSecondaryState((short) 0);
			}
			coder.setType((short) 0);

			coder.jumpFrames = 6;

			coder.moveFlag = 0;
		}

		updateFields();
		if (shift > 0) {
			coder.flagA <<= 1;
			coder.flagD <<= 1;
		}
		coder.remaining = bestLens[currentChannel];
		coder.maxRemaining = bestPrices[currentChannel];
		coder.skillIndex = flags[currentChannel];
		coder.speedScale = repCounts[currentChannel];
		return true;
	}

	public static boolean isFull() {
		for (int i = 0; i < DIST_SLOTS; i++)
			if (recent[i] == -1)
				return false;
		return true;
	}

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

	public static void updatePrices(byte channel) {
		if (channel == 0) {
			costA[channel] = (byte) (7 + (repCounts[channel] << 1) + countA[channel]);
			costB[channel] = (byte) (4 + ((7 * repCounts[channel]) / 5) + countB[channel]);
			costC[channel] = (byte) (6 + ((9 * repCounts[channel]) / 5) + countC[channel]);
			costD[channel] = (byte) (3 + ((6 * repCounts[channel]) / 5) + countD[channel]);
		} else if (channel == 1) {
			costA[channel] = (byte) (2 + repCounts[channel] + countA[channel]);
			costB[channel] = (byte) (6 + ((9 * repCounts[channel]) / 5) + countB[channel]);
			costC[channel] = (byte) (5 + ((8 * repCounts[channel]) / 5) + countC[channel]);
			costD[channel] = (byte) (7 + (repCounts[channel] << 1) + countD[channel]);
		}

		bestPrices[channel] = shortPrice(channel, costC[channel]);
		altPrices[channel] = repPrice(channel, costD[channel]);
	}

	public static void updateFields() {
		coder.flagA = matchPrice(currentChannel, costA[currentChannel], costD[currentChannel]);
		coder.flagC = lenCost(currentChannel, costB[currentChannel]);
		coder.flagB = longPrice(currentChannel, costC[currentChannel]);
		coder.flagD = repLenCost(currentChannel, costB[currentChannel]);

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

	public static short matchPrice(int channel, int value, int alt) {
		int[] sums = new int[5];
		for (int i = 0; i < POS_STATES; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}

		if (channel == 0)
			return (short) ((2 * value) + sums[0]);
		return (short) (alt + value + sums[0]);
	}

	public static short longPrice(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < POS_STATES; i++) {
			int[] data = BuildingData.getTileInfo(history[channel][i]);
			for (int k = 0; k < 4; k++) {
				sums[k] += data[k];
			}
		}
		int extra = sums[1];

		return (short) (((3 * value) >> 1) + extra);
	}

	public static byte lenCost(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < POS_STATES; i++) {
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

	public static byte repLenCost(int channel, int value) {
		int[] sums = new int[5];
		for (int i = 0; i < POS_STATES; i++) {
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

	public static void refill(byte channel) {
		int limit = 40;
		if (repCounts[channel] >= limit)
			return;
		while (priceTotals[channel] <= 0 && repCounts[channel] < limit) {
			repCounts[channel]++;

			priceTotals[channel] += cube(repCounts[channel]);
			if (repCounts[channel] == 5) {
				flags[channel] = 0;
				if (channel == currentChannel)
					coder.skillIndex = 0;
			}
		}
		updatePrices(channel);
		bestLens[channel] = bestPrices[channel];
		levels[channel] = altPrices[channel];
		if (channel == currentChannel) {
			updateFields();

			coder.maxRemaining = bestPrices[channel];
			coder.speedScale = repCounts[channel];
			coder.remaining = bestLens[channel];
			if (shift > 0) {
				coder.flagA <<= 1;
				coder.flagD <<= 1;
			}
			coder.startEffect((short) 113);
		}
	}

	public static boolean addToHistory(short value) {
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
		for (i = 0; i < DIST_SLOTS; i++) {
			if (recent[i] == value && recentCounts[i] < 99) {
				match = i;
				break;
			}
		}

		if (match == -1) {
			if (isFull())
				return false;

			for (i = 0; i < DIST_SLOTS; i++) {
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
