import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	String statusText;

	boolean running = false;

	int cursor3;

	int counter;

	int fadeStep = 0;

	int slotCount2 = 60;

	int bonusScore = 0;

	int colOffset = 0;

	int elapsedSeconds = 0;

	int classIndex = 0;

	int hoverIndex = -1;

	int menuOffset = 0;

	int bankIndex;

	int[] itemIds;

	int[] itemCounts2;

	int[] itemCounts;

	int[] slotData;

	int[] buffer = null;

	int[] subTypes;

	int[] subCounts;

	int lastKey = -1;

	int messageKind = -1;

	byte fadeLevel = 0;

	int dataCode;

	int dataDifficulty;

	byte[] bankFlags = new byte[14];

	Random random;

	Engine engine;

	BattleScene battleScene;

	DataTable[] animations;

	byte[] bufferStage;

	byte[] bufferC;

	int[] lineSpeakers;

	int lineX;

	int lineIndex;

	int lineCount2;

	int count;

	Actor[] lineFaces;

	boolean inDialog = false;

	Image[] fontImages;

	String[] labels;

	int lineOffset;

	boolean firstRun2 = true;

	boolean needUpdate = true;

	int mapWidth;

	byte[] bufferB;

	boolean dirty;

	String caption = "";

	int sfxVolume = 0;

	int lastSfx = 0;

	byte[] dataA = new byte[2946]; // zic2.s record

	byte[] dataB = new byte[8766]; // zic1.s record

	public void onExit() {

		int i = 0;

		try {

			System.out.println("m_nTalkKind = " + count);
			if (count > 0 && count < 3) {
				battleScene.handleInput();
			} else if (count == 20) {
				fadeLevel = 20;
				setMessage(1, 54);
			} else if (count == -2) {
				firstRun2 = true;
				needUpdate = true;
				changeState(9);
			}
			count = -1;
			inDialog = false;

			animations = null;
			lineSpeakers = null;
			bufferStage = null;
			lineFaces = null;
			for (i = 0; i < 11; i++) {
				fontImages[i] = null;
			}
			for (i = 0; i < 154; i++) {
				labels[i] = null;
			}
			System.gc();
			if (messageKind == -1) {
				if (dirty && battleScene != null) {
					if (battleScene.mode != 3) {
						setMessages("設定", "");
					} else {
						setMessages("", "");
					}
				} else {
					showMessages("", "");
				}
			} else {
				setMessages("确认", "取消");
			}
		} catch (Exception e) {
		}
	}

	public void loadTalkData(int talkKind, int nID) {
		if (nID < 0)
			return;
		if (nID > 975)
			return;

		if (talkKind == 0) {

			sfxVolume = talkKind;
			lastSfx = nID;

			System.out.println("nVAR ================     " + sfxVolume);
			System.out.println("nID ----------------     " + lastSfx);
		}

		int index = 0;

		System.gc();
		InputStream in = null;

		try {
			byte[] tem = new byte[4];
			index = nID % 250;

			if (talkKind < 100) {

				count = talkKind;
				if (count == 1 || count == 2)
					battleScene.buttonDown = battleScene.cursor.next;

				if (battleScene == null || battleScene.mode != 3
						|| !battleScene.hud.visible) {
					in = getClass().getResourceAsStream(
							"/dat/talk" + (nID / 250) + ".gtr");

					// the index table holds a 4-byte offset per talk
					in.skip(index * 4);
					in.read(tem, 0, 4);
					in.skip(RecordUtil.readInt(tem, 0));

					in.read(tem, 0, 1);
					lineCount2 = tem[0];

					animations = new DataTable[lineCount2];
					lineSpeakers = new int[lineCount2];
					bufferStage = new byte[lineCount2];
					lineFaces = new Actor[lineCount2];

					for (int i = 0; i < lineCount2; i++) {
						animations[i] = new DataTable();

						in.read(tem, 0, 1);
						lineSpeakers[i] = RecordUtil.unsignedByte(tem[0]);

						if (lineSpeakers[i] > 254) {
							lineSpeakers[i] = -1;
						}

						// 取臉
						in.read(tem, 0, 2);
						int face = RecordUtil.readUnsignedShort(tem, 0);
						if (face > 60000) {
							bufferStage[i] = -1;
						} else {
							bufferStage[i] = (byte) (face % 10);
						}
						if (talkKind > -1) {
							lineFaces[i] = battleScene
									.findCellByItem(face % 10000 / 10);
						}

						in.read(tem, 0, 1);
						byte nLVar = (byte) tem[0];
						animations[i].names = new char[nLVar][];
						animations[i].records = new byte[nLVar][];
						animations[i].flags = new byte[nLVar];
						animations[i].count = nLVar;

						for (int j = 0; j < nLVar; j++) {

							int kMaxItemsA = 1;

							animations[i].records[j] = new byte[kMaxItemsA];
							animations[i].flags[j] = (byte) kMaxItemsA;
							animations[i].records[j][0] = -1;

							in.read(tem, 0, 1);
							byte[] text = null;
							byte[] pTMPs = new byte[tem[0]];
							in.read(pTMPs, 0, pTMPs.length);
							String tt = null;
							try {
								tt = new String(pTMPs, "UTF-8").trim();
							} catch (Exception e) {
							}

							animations[i].names[j] = new char[tt.length()];

							// getChars(srcBegin, srcEnd, dst, dstBegin)
							tt.getChars(0, tt.length(), animations[i].names[j],
									0);
						}
					}

					in.close();
					in = null;

					if (talkKind > -1) {
						// load the names of the speakers not yet loaded
						for (int i = 0; i < lineCount2; i++) {
							if (lineSpeakers[i] > -1
									&& labels[lineSpeakers[i]] == null) {
								loadTalkData(100, lineSpeakers[i]);
							}
						}
					}
					inDialog = true;
					lineX = 0;
					lineIndex = 0;
				} else {
					in = null;
					return;
				}
			} else {
				in = getClass().getResourceAsStream("/dat/face.gfr");

				in.skip(nID * 4);
				in.read(tem, 0, 4);
				in.skip(RecordUtil.readInt(tem, 0));

				in.read(tem, 0, 1);
				byte[] pTMPs = new byte[tem[0]];
				in.read(pTMPs, 0, tem[0]);
				try {
					labels[nID] = new String(pTMPs, "UTF-8");
				} catch (Exception e) {
				}
				in.read(tem, 0, 1);
				bufferC[nID] = tem[0];

				in.close();
				in = null;

				if (bufferC[nID] > -1 && fontImages[bufferC[nID]] == null) { //頭像
					loadImages2(13, "c/face.ida", bufferC[nID],
							bufferC[nID]);
				}
			}
			if (talkKind != -2 && talkKind != 100) {
				setMessages("次", "");
			}
		} catch (IOException ex) {
			if (talkKind < 100) {
				ex.printStackTrace();
			}
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}
			} catch (Exception e) {
			}
		}

		System.gc();
	}

	public int randomRange(int i, int j) {
		return i == j ? 0 : (random.nextInt() >>> 1) % (i - j) + i;
	}

	public final void handleSaveSlot(int nDiskOP) {
		switch (nDiskOP) {
		case 1:
			byte[] bufA = RecordUtil.loadRecord("jik.mcf");
			if (bufA != null) {
				System.arraycopy(bufA, 0, bankFlags, 0, 14);
				dataB = RecordUtil.loadRecord("zic1.s");
				dataA = RecordUtil.loadRecord("zic2.s");
				bankFlags[0] = 5;
				bankFlags[1] = 0;
				bankFlags[2] = 0;
				bankFlags[3] = 0;
			} else {
				bankFlags[0] = 5;
				bankFlags[1] = 0;
				bankFlags[2] = 0;
				bankFlags[3] = 0;
				bankFlags[4] = 1;
				bankFlags[5] = 1;
				bankFlags[6] = 3;
				bankFlags[7] = 0;
				bankFlags[8] = 0;
				bankFlags[9] = 0;
				bankFlags[10] = 0;
				bankFlags[11] = 0;
				bankFlags[12] = 0;
				bankFlags[13] = 0;
				handleSaveSlot(2);
			}
			break;
		case 2:
			RecordUtil.saveRecord("jik.mcf", bankFlags, 0,
					bankFlags.length);
			break;
		default:
		}

		engine.applySettings(bankFlags);
	}

	public void writeSlotBlock(int j) {
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		int i = 0;
		int k = 0;
		if (dataA == null) {
			dataA = new byte[2946];
		}
		// each slot keeps two copies; the slot's flag selects which one is written
		i = bankIndex * 2 * 491;
		if (bankFlags[9 + bankIndex * 2] == 2) {
			i += 0;
		} else {
			i += 491;
		}

		if (j == 0) {
			dataA[i++] = (byte) battleScene.bonusPercent;
			dataA[i++] = (byte) battleScene.critLevel;
			dataA[i++] = (byte) classIndex;
			dataA[i++] = (byte) hoverIndex;

			RecordUtil.writeInt(dataA, i, battleScene.cursor.count);
			i += 4;

			dataA[i++] = battleScene.battleState;
		} else {
			dataA[i++] = (byte) slotData[5 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[1 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[2 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[3 + (bankIndex * 7)];

			RecordUtil.writeInt(dataA, i, slotData[4 + (bankIndex * 7)]);
			i += 4;

			dataA[i++] = (byte) slotData[6 + (bankIndex * 7)];
		}

		dataA[i++] = (byte) menuOffset;
		RecordUtil.writeInt(dataA, i, bonusScore);
		i += 4;
		RecordUtil.writeInt(dataA, i, colOffset);
		i += 4;

		if (j == 0) {
			markTime();
		}
		RecordUtil.writeInt(dataA, i, elapsedSeconds);
		i += 4;
		
		for (k = 0; k < slotCount2; k++) {
			RecordUtil.writeInt(dataA, i, itemIds[k]);
			i += 4;
			dataA[i++] = (byte) itemCounts2[k];
			RecordUtil.writeInt16(dataA, i, itemCounts[k]);
			i += 2;
		}

		for (k = 0; k < 7; k++) {
			RecordUtil.writeInt(dataA, i, buffer[k]);
			i += 4;
			dataA[i++] = (byte) subTypes[k];
			RecordUtil.writeInt16(dataA, i, subCounts[k]);
			i += 2;
		}

		RecordUtil.saveRecord("zic2.s", dataA, 0, dataA.length);

		if (j == 0) {
			if (bankFlags[8 + bankIndex * 2] == 2) {
				bankFlags[8 + bankIndex * 2] = 1;
			} else {
				bankFlags[8 + bankIndex * 2] = 2;
			}
		}
		if (bankFlags[9 + bankIndex * 2] == 2) {
			bankFlags[9 + bankIndex * 2] = 1;
		} else {
			bankFlags[9 + bankIndex * 2] = 2;
		}
		handleSaveSlot(2);
	}

	public void writeMainSave() {
		System.out.println("bbbbbbbbbbbbbbbbbbbbbbbb");
		int i = 0;
		int k = 0;
		int l = 0;

		byte bArray[] = null;

		if (dataB == null) {
			dataB = new byte[8766];
		}

		i = bankIndex * 2 * 1461;
		if (bankFlags[8 + bankIndex * 2] == 2) {
			i += 0;
		} else {
			i += 1461;
		}

		RecordUtil.writeInt(dataB, i, battleScene.barHeight);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.combo);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.expGained);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.castPending);
		i += 4;

		RecordUtil.writeInt(dataB, i, mapWidth);
		i += 4;
		
		RecordUtil.writeInt(dataB, i, battleScene.cursor.posY);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.posX);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.progress);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.maxProgress);
		i += 4;

		RecordUtil.writeInt(dataB, i, battleScene.maxHp);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.fatigueLimit);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.enemyCount);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.activeSlot);
		i += 4;

		for (k = 0; k < 3; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.itemSlots[k]);
			i += 4;
		}

		for (k = 0; k < 3; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.ammo[k]);
			i += 4;
			dataB[i++] = (byte) battleScene.expTable[k];
		}

		for (k = 0; k < 15; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.statBonus[k]);
			i += 4;
		}

		for (k = 0; k < 22; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.buffTimers[k]);
			i += 4;
			RecordUtil.writeInt(dataB, i, battleScene.costs[k]);
			i += 4;
			RecordUtil.writeInt(dataB, i, battleScene.cooldowns[k]);
			i += 4;
		}

		for (k = 0; k < 10; k++) {
			dataB[i] = battleScene.cellB[k];
			dataB[i + 1] = battleScene.cellA[k];
			dataB[i + 2] = battleScene.cellC[k];
			dataB[i + 3] = battleScene.cellD[k];
			i += 4;
		}

		System.arraycopy(battleScene.flagsA, 0, dataB, i,
				battleScene.maxSize);
		i += battleScene.maxSize;

		System.arraycopy(battleScene.dataBuf, 0, dataB, i,
				battleScene.marginSize);
		i += battleScene.marginSize;

		System.arraycopy(battleScene.columnFlags, 0, dataB, i,
				battleScene.marginSize);
		i += battleScene.marginSize;

		for (k = 0; k < battleScene.marginSize; k++) {
			System.arraycopy(battleScene.slotRows[k], 0, dataB, i, 4);

			i += 4;
			for (l = 0; l < 11; l++) {
				RecordUtil.writeInt(dataB, i, battleScene.spellTargets[k][l]);
				i += 4;
			}
		}

		for (k = 0; k < 5; k++) {
			dataB[i++] = battleScene.cellState[k];
		}

		RecordUtil.writeInt(dataB, i, battleScene.bombCount);
		i += 4;
		dataB[i++] = battleScene.fireState;

		dataB[i++] = battleScene.moveState;
		RecordUtil.writeInt(dataB, i, battleScene.bombKey);
		i += 4;

		dataB[i++] = battleScene.cursorX;
		dataB[i++] = battleScene.brightness;
		dataB[i++] = battleScene.facing;
		dataB[i++] = battleScene.comboState;
		dataB[i++] = battleScene.actionKind;
		dataB[i++] = (byte) battleScene.comboCount4;
		dataB[i++] = (byte) battleScene.loadStage;

		RecordUtil.writeInt(dataB, i, battleScene.selectedIndex);
		i += 4;
		dataB[i++] = (byte) battleScene.gridY;

		for (k = 0; k < 6; k++) {
			RecordUtil.writeInt16(dataB, i, battleScene.counters[k]);
			i += 2;
		}

		for (k = 0; k < 10; k++) {
			RecordUtil.writeInt16(dataB, i, battleScene.blockedSpells[k]);
			i += 2;
		}

		RecordUtil.saveRecord("zic1.s", dataB, 0, dataB.length);

		byte tem[] = new byte[4];
		RecordUtil.writeInt(tem, 0, battleScene.bonusLevel);
		RecordUtil.saveRecord("jik_00.s", tem, 0, tem.length);
		tem = null;
	}

	public boolean hasAnySlot() {
		int i = 0;
		for (i = 0; i < 3; i++) {
			if (bankFlags[8 + i * 2] > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean slotExists(int i) {

		if (bankFlags[8 + i * 2] > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void loadAllSlots() {
		int i = 0;

		for (i = 0; i < 3; i++) {
			if (slotExists(i)) {
				System.out.println("22222222222222222");
				bankIndex = i;
				loadSlot(2);
			}
		}

		bankIndex = 0;
	}

	public void writeBlock(int i, byte bArray[]) {
		System.out.println("cccccccccccccccccccccccccccccccccccc");
		int j = 0;
		int k = 0;

		if (i < 3) {
			k = bankIndex * 2 * 1461;
			if (bankFlags[8 + bankIndex * 2] == 2) {
				k += 0;
			} else {
				k += 1461;
			}

			System.arraycopy(bArray, 0, dataB, k, bArray.length);
			RecordUtil.saveRecord("zic1.s", dataB, 0, dataB.length);
		} else {
			j = 1;
			k = bankIndex * 2 * 491;
			if (bankFlags[9 + bankIndex * 2] == 2) {
				k += 0;
			} else {
				k += 491;
			}
			System.arraycopy(bArray, 0, dataA, k, bArray.length);
			RecordUtil.saveRecord("zic2.s", dataA, 0, dataA.length);
		}

		if (j == 1) {
			if (bankFlags[8 + bankIndex * 2] == 2) {
				bankFlags[8 + bankIndex * 2] = 1;
			} else {
				bankFlags[8 + bankIndex * 2] = 2;
			}
			if (bankFlags[9 + bankIndex * 2] == 2) {
				bankFlags[9 + bankIndex * 2] = 1;
			} else {
				bankFlags[9 + bankIndex * 2] = 2;
			}
			handleSaveSlot(2);
		}
	}

	public void clearSlot() {
		bankFlags[8 + bankIndex * 2] = 0;
		bankFlags[9 + bankIndex * 2] = 0;
		handleSaveSlot(2);
		slotData[0 + bankIndex * 7] = 0;
	}

	public byte[] readSaveFile(String who) {
		byte[] zic = null;

		try {

			int k = 0;
			if (who.equals("1")) {
				k = 8766;
			} else if (who.equals("2")) {
				k = 2946;
			} else {
				k = 14;
			}
			zic = new byte[k];

			InputStream in = getClass().getResourceAsStream(
					"/save/" + who + ".db");
			in.skip(64L);

			in.read(zic, 0, k);// 讀取資料放在陣列裡

			in.close();
			in = null;
		} catch (Exception e) {
			System.out.println("RRRRRRRRRRRRRRRRRRRR");
		}
		return zic;
	}

	public void readSlotBlock(int j) {
		int k = 0;
		int l = 0;
		dataA = readSaveFile("2");

		k = bankIndex * 2 * 491;
		if (bankIndex == 0) {
			k += 0;
		} else {
			k += 491;
		}

		if (j == 0) {
			battleScene.bonusPercent = dataA[k++];
			battleScene.critLevel = dataA[k++];
			classIndex = dataA[k++];
			hoverIndex = dataA[k++];

			battleScene.cursor.count = RecordUtil.readInt(dataA, k);
			k += 4;

			battleScene.battleState = dataA[k++];
		} else {
			slotData[5 + (bankIndex * 7)] = dataA[k++];
			slotData[1 + (bankIndex * 7)] = dataA[k++];
			slotData[2 + (bankIndex * 7)] = dataA[k++];
			slotData[3 + (bankIndex * 7)] = dataA[k++];

			slotData[4 + (bankIndex * 7)] = RecordUtil.readInt(dataA, k);
			k += 4;

			slotData[6 + (bankIndex * 7)] = dataA[k++];
			slotData[0 + (bankIndex * 7)] = 1;

			if (j == 2) {
				return;
			}
		}

		menuOffset = dataA[k++];

		bonusScore = RecordUtil.readInt(dataA, k);
		k += 4;
		colOffset = RecordUtil.readInt(dataA, k);
		k += 4;

		elapsedSeconds = RecordUtil.readInt(dataA, k);
		k += 4;

		for (l = 0; l < slotCount2; l++) {
			itemIds[l] = RecordUtil.readInt(dataA, k);
			k += 4;
			itemCounts2[l] = dataA[k++];
			itemCounts[l] = RecordUtil.readUnsignedShort(dataA, k);
			k += 2;
		}

		for (l = 0; l < 7; l++) {
			buffer[l] = RecordUtil.readInt(dataA, k);
			k += 4;
			subTypes[l] = dataA[k++];
			subCounts[l] = RecordUtil.readUnsignedShort(dataA, k);
			k += 2;
		}

		if (j == 0) {
			resumeTimer();
		}
	}

}
