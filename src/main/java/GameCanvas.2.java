import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {

	int mode;
	int counter;

	int fadeStep = 0;

	String[] skillNames;

		
	MapScene battleScene;

	ItemCodeTable charData;

	
	// 種別ごとにリソースファイルからデータを読み込む.
	public void loadData(int type, int index, int sub, int sub2) {

		InputStream in = null;
		try {
			byte[] typeB = new byte[4];
			byte[] data = null;

			switch (type) {
			case 0: // キャラ情報.
				// キャラ名取得.
				in = this.getClass().getResourceAsStream("/dat/cha.gcr");
				in.skip(index*4);
				in.read(typeB, 0, 4);
				in.skip(RecordUtil.readInt(typeB,0));
				in.read(typeB, 0, 1);
				data = new byte[((typeB[0]))];
				in.read(data,0, ((int)typeB[0]));
				try {
					charData.names[sub] = new String(data,"UTF-8");
				} catch(Exception e) {}
				
				// キャラデータを取得.
				in.read(charData.rowsA[sub], 0, 10);
				data = null;
				byte[] dataB = new byte[12];
				in.read(dataB,0, 12);
				charData.levels[sub] = RecordUtil.readInt(dataB,0);
				charData.costs[sub] = RecordUtil.readInt(dataB,4);
				charData.counts[sub] = RecordUtil.readInt(dataB,8);
			break;

			case 1: // キャラデータ.
				index *= 10;
				in = this.getClass().getResourceAsStream("/dat/cha.gnr");
				in.skip(index);
				
				in.read(charData.rowsQ[sub],0, 6);
				
				in.read(typeB,0, 4);
				charData.ranks[sub] = RecordUtil.readInt(typeB,0);
			break;

			case 3: // アニメーションデータ.
				in = this.getClass().getResourceAsStream("/dat/anief.gaf");

				in.read(typeB, 0, 2);
				battleScene.bgImages = new Image[typeB[1]][];
				charData.rowsG = new byte[typeB[1]][];
				charData.rowsF = new byte[typeB[1]][];
				charData.rowsElse = new byte[typeB[1]][];
				charData.rowsD = new byte[typeB[1]][];
				battleScene.entityCount = typeB[0];
				battleScene.bankIndex = new byte[(typeB[0])];
				in.read(battleScene.bankIndex, 0, (typeB[0]));
			break;
			
			case 5: // アイテム.
				in = this.getClass().getResourceAsStream("/dat/item.git");

				// アイテム数取得.
				in.read(typeB, 0, 4);
				sub = RecordUtil.readInt(typeB,0);
				charData.codeCount = sub;
				charData.codes = new int[(sub)];
				charData.ranges = new int[(sub)];
				charData.flagsN = new byte[(sub)];
				charData.flagsV = new byte[(sub)];
				charData.flagsR = new byte[(sub)];
				charData.flagsInt = new byte[(sub)];

				dataB = null;
				dataB = new byte[(sub*4)];

				// アイテムコードテーブル.
				int mds = 0;
				in.read(dataB, 0, (sub*4));
				for(int ss3=0; ss3<sub; ss3++ ) {
					charData.codes[ss3] = RecordUtil.readInt(dataB,mds);
					mds += 4;
				}
				// 価格テーブル.
				mds = 0;
				in.read(dataB, 0, (sub*4));
				for(int ss3=0; ss3<sub; ss3++ ) {
					charData.ranges[ss3] = RecordUtil.readInt(dataB,mds);
					mds += 4;
					if(charData.ranges[ss3]<0) {
						charData.ranges[ss3] = 1;
					}
				}
				in.read(charData.flagsN,0, sub);
				in.read(charData.flagsV,0, sub);
				in.read(charData.flagsR,0, sub);
				in.read(charData.flagsInt,0, sub);

			break;

			case 10: // アイテム.
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 20:
			case 21:
			case 22: // ヘルプ.
			case 23:
			case 24:
			case 25:
			case 26: // マップ情報.
			case 27:

				// ヘッダ情報を取得.
				int pos = 0;
				if(type == 10 || type == 11 || type == 20 || type == 21) {
					in = this.getClass().getResourceAsStream("/dat/item.giu");
				} else if(type == 12) {
					in = this.getClass().getResourceAsStream("/dat/cskill.giu");
				} else if(type == 15) {
					in = this.getClass().getResourceAsStream("/dat/point.giu");
				} else if(type == 24) {
					in = this.getClass().getResourceAsStream("/dat/hskill.giu");
				} else if(type == 22) {
					in = this.getClass().getResourceAsStream("/dat/help.giu");
				} else if(type == 26) {
					in = this.getClass().getResourceAsStream("/dat/minimapinfo.giu");
				} else {
					in = this.getClass().getResourceAsStream("/dat/quest"+sub+".giu");
				}

				pos = index * 4;
				in.skip(pos);
				in.read(typeB, 0, 4);
				in.skip(RecordUtil.readInt(typeB,0));

				in.read(typeB, 0, 1);
				data = new byte[((int)typeB[0])];
				in.read(data,0, ((int)typeB[0]));
				
				// 24バイトを超えるテキストは切り詰める.
				if(type == 14) {
					battleScene.sound.texts[sub2] = null;
					int len = data.length;
					int add = 24;
					if(len < add) {
						try {
							battleScene.sound.texts[sub2] = new String(data,"UTF-8");
						} catch(Exception e) {
							System.out.println("errorerrorerror");
						}
						break;
					}

					// 末尾の非ASCIIバイト数を数える.
					int dam = add-2;
					if(dam < 0) {
						dam = 0;
					}
					len = 0;
					for(int tx=dam;tx<add && (data[tx]<32 || data[tx]>126);tx++) {
						len++;
					}

					if(len%2==1) {
						add--;
					}

					// 余剰を除去.
					byte[] text2 = new byte[add];
					System.arraycopy(data,0, text2,0, add);
					try {
						battleScene.sound.texts[sub2] = new String(text2,"UTF-8");
					} catch(Exception e) {
						System.out.println("errorerrorerror111111111111");
					}
					
					break;
				}

				charData.labels = null;

				in.read(typeB, 0, 1);
				int max = ((int)typeB[0]);

				int add = 0;
				if(type == 11 || type == 20 || type == 21 || type == 10 ) {
					charData.decodeCode(index);

					if(type >= 20) {
						add++;
					}

					if(charData.parts[0]==1) {
						pos = add + 4;
						charData.position = max + pos;

						charData.labels = new String[charData.position];
						if(charData.parts[2]==6) {
							charData.labels[0+add] = charData.weaponNames[charData.parts[1]/20];

							charData.labels[1+add] = "攻: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.flagsN[index]) + "~" + RecordUtil.unsignedByte(charData.flagsV[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getFactor(charData.flagsR[index],sub);
						} else if(charData.parts[2]==8) {
							charData.labels[0+add] = charData.slotNames[charData.parts[2]];
							
							charData.labels[1+add] = "抵抗: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.flagsN[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getMultiplier(charData.flagsR[index],sub);
						} else {
							charData.labels[0+add] = charData.slotNames[charData.parts[2]];
							
							charData.labels[1+add] = "防: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.flagsN[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getMultiplier(charData.flagsR[index],sub);
						}
						charData.labels[0+add] = charData.labels[0+add] + "  Lv " + charData.flagsInt[index];

						charData.labels[2+add] = "组合: " + sub;
						charData.labels[3+add] = "";

						switch(charData.flagsR[index]) {
							// タイプ3.
						case 3:
							charData.labels[3+add] = charData.labels[3+add] + "超级";
							break;
							// タイプ2.
						case 2:
							charData.labels[3+add] = charData.labels[3+add] + "现金";
							break;
							// タイプ1.
						case 1:
							charData.labels[3+add] = charData.labels[3+add] + "轻微";
								break;
								// タイプ0.
						case 0:
							charData.labels[3+add] = charData.labels[3+add] + "一般";
								break;
							// タイプ4.
						case 4:
							charData.labels[3+add] = charData.labels[3+add] + "网络";
						break;
						}

						// ステータスボーナス.
						if(charData.parts[2] == 6 && sub2 > 0) {
							switch(sub2/100) {
							case 5: // INTボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "INT +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							case 4: // LUCボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "LUC +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							case 3: // MENボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "MEN +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							case 2: // DEXボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "DEX +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							case 1: // CONボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "CON +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							case 0: // STRボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "STR +" + charData.scaleByKind(charData.flagsR[index],sub2%100);
							break;
							}
						}
					} else if(charData.parts[0]==2) {
						pos = add + 1;
						charData.position = max + pos;

						charData.labels = new String[charData.position];
						// 等級.
						charData.labels[0+add] = ""+(charData.parts[1]+1)+" 等级";
					} else {
						pos = add;
						charData.position = max + pos;

						charData.labels = new String[charData.position];
					}
					// 価格.
					if(type == 20) {
						charData.labels[0] = "价格: " + (charData.ranges[index]*4);
					} else if(type == 21) {
						charData.labels[0] = "价格: " + charData.ranges[index];
					}

				} else {
					charData.position = max;
					pos = 0;
					if(type == 13) {
						charData.position = charData.position + 1;
						pos = 1;
					}
					charData.labels = new String[charData.position];
				}

				// テキストを保存.
				charData.cursor = 0;
				charData.label = null;
				try {
					charData.label = new String(data,"UTF-8");
				} catch(Exception e) {}
				data = null;

				for(int ss3=pos; ss3<charData.position;ss3++) {
					in.read(typeB, 0, 1);
					data = new byte[((int)typeB[0])];
					in.read(data,0, ((int)typeB[0]));
					try {
						charData.labels[ss3] = new String(data,"UTF-8");
					} catch(Exception e) {}
				}
				if(type == 22 && index == 12) {
					charData.labels[8] = "©" + charData.labels[8];
				} else if(type == 13) {
					charData.labels[0] = "";
				}
				if(type == 26) {
					battleScene.messages = new String[charData.position];
					battleScene.choiceCount = (charData.position-pos);
					battleScene.messages = charData.labels;

					for(int ss3=0;ss3<battleScene.choiceCount;ss3++) {
						if(battleScene.choiceCount-1 == ss3) {
							break;
						}
					}
				}
			break;

			case 16: // クエストパラメータ.
				in = this.getClass().getResourceAsStream("/dat/quest0.gqt");
				index *= 48;
				in.skip(index);

				in.read(battleScene.actionArgs,0, 4);

				data = new byte[44];
				in.read(data, 0, 44);
				pos = 40;
				mds = 0;
				for(int ss3=0; ss3<11; ss3++ ) {
					battleScene.dropTable[ss3] = RecordUtil.readInt(data,mds);
					mds += 4;
				}
			break;

			// クエスト情報.
			case 17:
				in = this.getClass().getResourceAsStream("/dat/quest1.gqt");

				// クエスト総数.
				in.read(typeB, 0, 1);
				battleScene.maxSize = typeB[0];
				battleScene.flagsA = new byte[(typeB[0])];
				battleScene.questFlags = new byte[(typeB[0])][4];
				battleScene.cellCosts = new int[(typeB[0])][11];
				for(int ss4=0;ss4< battleScene.maxSize;ss4++) {
					battleScene.flagsA[ss4] = 0;
					in.read(battleScene.questFlags[ss4],0, 4);
				}
				// 1クエスト.
				for(int ss4=0;ss4< battleScene.maxSize;ss4++) {
					data = new byte[44];
					in.read(data,0, 44);
					mds = 0;
					for(int ss5=0; ss5<11; ss5++ ) {
						battleScene.cellCosts[ss4][ss5] = RecordUtil.readInt(data,mds);
						mds += 4;
					}
				}
			break;
			
			// クエストパラメータ(番号指定).
			case 18:
				in = this.getClass().getResourceAsStream("/dat/quest"+(sub+2)+".gqt");
				index *= 48;
				in.skip(index);

				in.read(battleScene.rewardRows[sub],0, 4);
				
				data = new byte[44];
				in.read(data, 0, 44);
				pos = 40;
				mds = 0;
				for(int ss3=0; ss3<11; ss3++ ) {
					battleScene.spellTargets[sub][ss3] = RecordUtil.readInt(data,mds);
					mds += 4;
				}
				
			break;
			
			// シナリオデータ.
			case 19:
				in = this.getClass().getResourceAsStream("/dat/scenario.gsn");

				in.skip(index*4);

				// ポインタ取得.
				in.read(typeB, 0, 4);
				in.skip(RecordUtil.readInt(typeB,0));
				
				// 条件と件数.
				in.read(typeB, 0, 3);
				boolean fg = false;
				if(typeB[1] < 0 && index != 0) {
					battleScene.hud.count = 0;
					break;
				}

				if(typeB[0] == 0) {
					if(typeB[1] > -1) {
						if(battleScene.battleState != (typeB[1])) { // 一致したか.
							battleScene.hud.count = 0;
							break;
						}
					}
					for(int ss5=0;ss5<5;ss5++) {
						if(battleScene.cellState[ss5] == 0) {
							if(sub2 != 1) {
								battleScene.cellState[ss5] = (byte)(-27 - index);
								break;
							}
						}
					}
				} else {
					// 条件チェック.
					for(int ss5=0;ss5<battleScene.bonusState;ss5++) {
						if(battleScene.cellB[ss5] == (typeB[0])) {
							if(typeB[1] > -1) {
								if(battleScene.cellA[ss5] == (typeB[1])) { // 一致したか.
									fg = true;
									battleScene.cellD[ss5] = (byte)(-27 - index);
									break;
								}
							}
						}
					}
					if(!fg) { // 条件を満たさない.
						battleScene.hud.count = 0;
						break;
					}
				}

				battleScene.hud.count = typeB[2];
				battleScene.hud.kinds = new byte[(typeB[2])];
				battleScene.hud.values = new int[(typeB[2])];
				battleScene.hud.flags = new byte[(typeB[2])];
				battleScene.hud.ids = new byte[(typeB[2])];
				battleScene.hud.params = new byte[(typeB[2])];
				// シナリオデータを取得.
				byte[] scInfo = null;
				for(int ss4=0;ss4< battleScene.hud.count;ss4++) {
					scInfo = new byte[8];
					in.read(scInfo,0, 8);
					pos = 0;
					battleScene.hud.kinds[ss4] = scInfo[0+pos];
					battleScene.hud.values[ss4] = RecordUtil.readInt(scInfo,1+pos);
					battleScene.hud.flags[ss4] = scInfo[5+pos];
					battleScene.hud.ids[ss4] = scInfo[6+pos];
					battleScene.hud.params[ss4] = scInfo[7+pos];
				}
			break;
						
			// リソース取得.
			case 50: // 文字列取得.
				in = this.getClass().getResourceAsStream("/dat/tip.str");
				in.read(typeB, 0, 4);
				sub = RecordUtil.readInt(typeB,0);
				skillNames = new String[sub];

				for(int ss3=0; ss3<sub; ss3++ ) {
					in.read(typeB, 0, 1);
					data = new byte[((int)typeB[0])];
					in.read(data, 0, ((int)typeB[0]));
					try {
						skillNames[ss3] = new String(data,"UTF-8");
					} catch(Exception e) {}
				}
			break;
				
			// 敵キャラデータを読み込む.
			case 60:
				in = this.getClass().getResourceAsStream("/dat/col.gcl");

				in.skip(index*12 + ((sub)*2));
				data = new byte[2];
				in.read(data,0, 2);

				charData.names = new String[1];
				charData.rowsA = new byte[1][10];
				charData.levels = new int[1];
				charData.costs = new int[1];
				charData.counts = new int[1];
				charData.rowCount = 1;
				charData.count = 0;
				for(int eq=0;eq< 1;eq++) {
					int inst = RecordUtil.readUnsignedShort(data,eq*2);
					
					loadData(0, inst, eq, 0);
				}

				// 敵配置.
				if(sub+1 < 6) {
					battleScene.enemyCount2 = 6;
					battleScene.caseLimit = 20;
				} else {
					if(charData.rowsA[0][9] >= 10) {
						battleScene.enemyCount2 = 1;
						battleScene.caseLimit = 1;
					} else {
						battleScene.enemyCount2 = 5;
						battleScene.caseLimit = 5;
					}
				}

				battleScene.bombCount2 = 0;

				battleScene.monsters = new UnitState[battleScene.enemyCount2];
				for(int ss2=0;ss2<battleScene.enemyCount2;ss2++) {
					battleScene.monsters[ss2] = new UnitState();
					if(charData.rowsA[0][9] == 11) {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)8);
					} else if(charData.rowsA[0][9] == 17) {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)7);
					} else {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)6);
					}
				}
			break;
			
			case 70:
				in = this.getClass().getResourceAsStream("/dat/c"+sub+".gci");

				if(battleScene.firstFlags == null) {
					battleScene.firstFlags = new int[10];
					battleScene.secondFlags = new int[10];
					battleScene.inventory = new int[10];
					battleScene.cellFlags = new byte[10];
					battleScene.gateB = new byte[10];
					battleScene.bankData = new byte[10];
				}

				data = new byte[(10*6)];
				in.read(data,0, (10*6));
				for(int eq=0;eq<10;eq++) {
					battleScene.firstFlags[eq] = RecordUtil.readUnsignedShort(data, eq*6);
					battleScene.secondFlags[eq] = RecordUtil.readUnsignedShort(data, (eq*6)+2);
					battleScene.inventory[eq] = RecordUtil.readUnsignedShort(data, (eq*6)+4);
				}
				in.read(battleScene.cellFlags,0, 10);
				in.read(battleScene.gateB,0, 10);
				in.read(battleScene.bankData,0, 10);
			break;
			}
			data = null;
			in.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// 何もしない.
			}
        }
		System.gc();
	}
		
}
