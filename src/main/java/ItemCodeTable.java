/**
 * Holds item tables loaded elsewhere and answers lookups on integer item codes. `decodeCode`
 * splits a code into four decimal fields in `parts`. `materialItemId`, `requiredAmount` and the
 * three scale methods map a kind and level to ids or amounts by arithmetic alone. `recipeResult`
 * builds a code and finds its position through `indexOfCode`, so `codes` and `codeCount` must be
 * filled before those lookups. The clear methods drop references so the tables can be reloaded or
 * collected.
 */
public class ItemCodeTable {
	byte[] buffer;
	int rowCount;
	int count;
	String[] names;
	static final byte KIND_NONE = 0x0;
	static final byte KIND_ONE = 0x1;
	static final byte KIND_TWO = 0x2;
	static final byte KIND_THREE = 0x3;
	static final byte KIND_FOUR = 0x4;
	static final byte KIND_FIVE = 0x5;
	static final byte KIND_SIX = 0x6;
	static final byte KIND_SEVEN = 0x7;
	static final byte KIND_EIGHT = 0x8;
	static final byte KIND_NINE = 0x9;
	static final byte GROUP_THREE = 0x3;
	static final byte GROUP_FIVE = 0x5;
	byte[][] baseRows;
	byte[][] overlayRows;
	byte[][] detailRows;
	byte[][] markRows;
	byte[][] linkRows;
	byte[][] zoneRows;
	byte[][] spotRows;
	byte[][] pathRows;
	byte[][] gateRows;
	byte[][] areaRows;
	byte[][] signRows;
	byte[][] extraRows;
	byte[][] scratchRows;
	byte[][] workRows;
	byte[][] spareRows;
	byte[][] holdRows;
	byte[][] entryRows;
	byte[][] entryExtras;
	byte[][] entryMarks;
	byte[][] entryLinks;
	int[] levels;
	byte[][] codeRows;
	int[] hitPoints;
	int[] expRewards;
	int[] ranks;
	int[] weights;
	byte[][] auxRows;
	byte[] keyBuffer;
	byte[] tempBuffer;
	int codeCount = 0;
	int[] codes;
	int[] prices;
	int[] parts;
	byte[] stateBytes;
	byte[] modeBytes;
	byte[] markBytes;
	byte[] levelReqs;

	int cursor = 0;
	int position = 0;
	String[] labels;

	String label;
	String[] slotNames = { "", "头盔", "甲胄", "护手", "护腿", "长靴", "武器", "盾牌", "戒指" };
	String[] weaponNames = { "剑", "杖", "枪" };

	public ItemCodeTable() {
		buffer = new byte[20];
		// `parts` holds the four fields written by `decodeCode`; its old values remain until the
		// next decode.
		parts = new int[4];
	}

	public void clearTables() {
		// clear names
		names = null;

		codeRows = null;

		auxRows = null;

		levels = null;
		hitPoints = null;
		expRewards = null;
		ranks = null;
		weights = null;
	}

	public void clearRows() {
		scratchRows = null;
		workRows = null;
		spareRows = null;
		holdRows = null;

		baseRows = null;
		overlayRows = null;
		detailRows = null;
		markRows = null;
		linkRows = null;
		zoneRows = null;
		spotRows = null;
		pathRows = null;
		gateRows = null;
		areaRows = null;
		signRows = null;
		extraRows = null;
		entryRows = null;
		entryExtras = null;
		entryMarks = null;
		entryLinks = null;
	}

	/**
	 * `entryRows`, `entryExtras`, `entryMarks` and `entryLinks` must all be non-null and hold
	 * index `i0`, otherwise this throws partway through.
	 */
	public void clearRow(int i0) {
		// clear the rows of one entry
		entryRows[i0] = null;
		entryExtras[i0] = null;
		entryMarks[i0] = null;
		entryLinks[i0] = null;
	}

	/**
	 * Worked example: code 112345 gives parts 1, 12, 3, 45. A negative index leaves `parts`
	 * unchanged.
	 */
	public void decodeCode(int code0) {
		if (code0 > -1) {
			parts[0] = codes[code0] / 100000;
			parts[1] = codes[code0] % 100000 / 1000;
			parts[2] = codes[code0] % 1000 / 100;
			parts[3] = codes[code0] % 100;
		}
	}

	/**
	 * Tests the same leading field that `decodeCode` puts in `parts[0]`. A negative index yields
	 * false.
	 */
	public boolean isSpecialCode(int code0) {
		if (code0 > -1) {
			if (codes[code0] / 100000 == 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Levels 1 to 9 step up one id per three levels, so level 4 gives 0x31 + 1 = 0x32. Level 10
	 * has its own id. Groups 0 and 1 use the higher base.
	 */
	public int materialItemId(int group, int level) {
		if (group < GROUP_THREE - 1) {
			if (level == 10) {
				return 0x34;
			}
			return 0x31 + (level - 1) / 3;
		}
		if (level == 10) {
			return 0x30;
		}
		return 0x2d + (level - 1) / 3;
	}

	/**
	 * Levels cycle in threes, so for `KIND_NONE` with k0 0, k1 = 5 gives (4 % 3) + 1 = 2. Any
	 * other k0 needs 1, and an unknown kind needs 0.
	 */
	public int requiredAmount(int col, int k1, int k0) {
		if (col == KIND_NONE) {
			if (k0 == 0 || k0 == 1) {
				if (k1 == 10) {
					return 3;
				}
				return (k1 - 1) % 3 + 1;
			}
			return 1;
		}
		if (col == KIND_ONE) {
			if (k0 == 0) {
				if (k1 == 10) {
					return 5;
				}
				return (k1 - 1) % 3 + 3;
			}
			if (k0 == 1) {
				if (k1 == 10) {
					return 7;
				}
				return (k1 - 1) % 3 + 5;
			}
			return 1;
		}
		if (col == KIND_TWO) {
			if (k0 == 0) {
				if (k1 == 10) {
					return 9;
				}
				// Steps by two, so k1 = 1, 2, 3 gives 5, 7, 9.
				return (k1 - 1) % 3 * 2 + 5;
			}
			if (k0 == 1) {
				return 15;
			}
			return 1;
		}
		if (col == KIND_THREE) {
			if (k0 == 0) {
				if (k1 == 10) {
					return 6;
				}
				return (k1 - 1) % 3 + 4;
			}
			if (k0 == 1) {
				return 10;
			}
			return 1;
		}
		return 0;
	}

	/**
	 * `KIND_NONE` and `KIND_ONE` return a computed value directly. The other kinds return a
	 * position in `codes`, or -1 when `ix` is out of range or the code is absent.
	 */
	public int recipeResult(int col, int k0, int ix) {
		// check group
		if (col == KIND_NONE) {
			if (k0 == 10) {
				return 14;
			} else {
				return k0 + 2;
			}
		} else if (col == KIND_ONE) {
			return k0 + 14;
		} else if (col == KIND_TWO) {
			if (ix < 35 || ix > 37) {
				// out of range
			} else {
				int ix0 = 100600;
				int offset;
				if (k0 == 10) {
					offset = 5 + 20 * (ix - 35);
				} else {
					// Example: k0 = 3 and ix = 36 give 11 - 2 + 20 = 29, so the code becomes
					// 100600 + 29000 + 0 = 129600.
					offset = 11 - (k0 + 1) / 2 + 20 * (ix - 35);
				}
				if (k0 >= 9) {
					ix0 += offset * 1000;
				} else {
					// (k0 + 1) % 2 adds 1 for even k0 and 0 for odd k0.
					ix0 += offset * 1000 + (k0 + 1) % 2;
				}
				int c0 = ix0;
				int index0 = indexOfCode(c0);
				return index0;
			}
		} else if (col == KIND_THREE) {
			if (ix < 38 || ix > 44) {
				// out of range
			} else {
				int ix0 = 0;
				if (ix == 38) {
					ix0 = 100700;
				} else if (ix == 39) {
					ix0 = 100300;
				} else if (ix == 40) {
					ix0 = 100500;
				} else if (ix == 41) {
					ix0 = 100100;
				} else {
					ix0 = 100200;
				}
				int offset;
				if (k0 >= 7) {
					// For example, k0 = 8 gives offset 6. ix 43 and 44 reuse base 100200, shifted
					// by 40 or 20 thousand.
					offset = 14 - k0;
				} else {
					offset = 11 - (k0 + 1) / 2;
				}
				if (ix == 43) {
					offset += 40;
				} else if (ix == 44) {
					offset += 20;
				}
				if (k0 >= 7) {
					ix0 += offset * 1000;
				} else {
					ix0 += offset * 1000 + (k0 + 1) % 2;
				}
				int c0 = ix0;
				int index0 = indexOfCode(c0);
				return index0;
			}
		}
		return -1;
	}

	/**
	 * Scans only the first `codeCount` entries and returns the first match.
	 */
	public int indexOfCode(int c0) {
		int index0 = 0;
		for (int i0 = 0; i0 < codeCount; i0++) {
			if (codes[i0] == c0) {
				index0 = i0;
				return index0;
			}
		}
		return -1;
	}

	public boolean hasRow(int code0) {
		for (int i0 = 0; i0 < rowCount; i0++) {
			// The byte is sign-extended, so only a `code0` from -128 to 127 can match.
			if (codeRows[i0][0] == code0) {
				return true;
			}
		}
		return false;
	}

	public int scaleByKind(int col, int k0) {
		if (col == KIND_NONE) {
			return k0;
		} else if (col == KIND_ONE) {
			return 2 * k0;
		} else if (col == KIND_THREE) {
			// `KIND_THREE` is tested before `KIND_TWO`, and each kind has its own multiplier;
			// unknown kinds give 0.
			return 4 * k0;
		} else if (col == KIND_TWO) {
			return 10 * k0;
		}
		return 0;
	}

	public int getFactor(int col, int k0) {
		if (col == KIND_NONE) {
			return 2 * k0;
		} else if (col == KIND_ONE) {
			return 3 * k0;
		} else if (col == KIND_THREE) {
			// Example: `KIND_THREE` with k0 = 3 gives 15.
			return 5 * k0;
		} else if (col == KIND_TWO) {
			return 10 * k0;
		}
		return 0;
	}

	public int getMultiplier(int col, int k0) {
		if (col == KIND_NONE) {
			return k0;
		} else if (col == KIND_ONE) {
			return 2 * k0;
		} else if (col == KIND_THREE) {
			return 4 * k0;
		} else if (col == KIND_TWO) {
			return 6 * k0;
		}
		return 0;
	}
}
