import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
  int mapWidth;
  int mapHeight;
  int canvasW;
  int canvasH;
  boolean exitFlag = false;
  int m_nMainState = -1;
  int[] buffer = null;
  byte[] chunkA;
  byte[] chunkB;
  byte[] attrData;
  byte[] bufferB;
  Image[] bannerImages;
  static int busyFlag = 0;
  int lineH;
  String softMsg1 = "";
  SoundPlayer engine;
  int[] slotData;
  ItemCodeTable charData;

  MainMenu assets;

  MapScene battleScene;

  public void changeState(int nNewState) {
    System.out.println((new StringBuffer()).append("m_nMainState===").append(
        m_nMainState).toString());
    engine.stopPlayer();
    switch (m_nMainState) {
      case 1:
      case 2:
        releaseIntroImages();
        bannerImages = null;// 释放Banner图片
        System.out.println("1111111111111111111");
        break;
      case 3:
      case 4:
        slotData = null;
        assets.unload();
        assets = null;
        mapWidth = 184;
        mapHeight = 0;
        break;
      case 9:
        battleScene.releaseImages();
        battleScene = null;
        charData.clearRows();
        break;
      default:
        break;
    }

    m_nMainState = nNewState;
    System.gc();
    resetScene(0);
  }

  int counter;
  int cursorIndex = 0;
  int fadeCounter = -1;
  int counter2;
  int fadeStep = 0;
  int delay = 0;

  /** 重置状态和偏移量 */
  public void resetScene(int a0) {
    cursorIndex = randomRange(0x0, 0x14) * 0x2;
    busyFlag = 1;
    fadeCounter = a0;
    setMessages("", "");
    repaint(0, 0, canvasW, canvasH);
  }

  int cursor = 0;
  boolean firstRun2 = true;

  /** 分步加载当前状态的资源，每次调用推进一步 */
  public void runStep() {
    switch (m_nMainState) {
      case 3:
      case 4:
        switch (fadeCounter) {
          case 0:
            assets = new MainMenu(this);
            // 设置为当前画面
            setScene(assets);
            slotData = new int[0x15];
            fadeCounter = 10;
            break;
          case 10:
            engine.playBgm(0, 0);
            fadeCounter = 14;
            break;
          case 14:
            fadeCounter = 18;
            break;
          case 18:
            fadeCounter = 22;
            break;
          case 22:
            fadeCounter = 26;
            break;
          case 26:
            fadeCounter = 30;
            break;
          case 30:
            fadeCounter = 34;
            break;
          case 34:
            fadeCounter = 38;
            break;
          case 38:
            fadeCounter = 40;
            break;
          case 40:
            loadImages2(0xB, "title.ida", 0, 0);
            fadeCounter = 60;
            break;
          case 60:
            loadIconData();
            fadeCounter = 80;
            break;
          case 80:
            engine.playMusic(-1);
            if (m_nMainState == 4) {
              assets.menuOpen = true;
              if (hasAnySlot())assets.selectedIndex = 1;
            }
            delay = 0;
            fadeCounter = 100;
            break;
          case 100:
            break;
          default:
            break;
        }
        break;

      case 9:
        switch (fadeCounter) {
          case 0:
            battleScene = new MapScene(this);
            // 设置为当前画面
            setScene(battleScene);
            battleScene.images = new Image[0x14][];
            charData.rowsNull = new byte[0x14][];
            charData.rowsLong = new byte[0x14][];
            charData.rowsR = new byte[0x14][];
            charData.rowsC = new byte[0x14][];
            charData.rowsL = new byte[0x14][];
            charData.rowsCase = new byte[0x14][];
            charData.rowsT = new byte[0x14][];
            charData.rowsFor = new byte[0x14][];
            charData.rowsJ = new byte[0x14][];
            charData.rowsNew = new byte[0x14][];
            charData.rowsS = new byte[0x14][];
            charData.rowsIf = new byte[0x14][];
            charData.rowsY = new byte[0x8][];
            charData.rowsX = new byte[0x8][];
            charData.rowsK = new byte[0x8][];
            charData.rowsO = new byte[0x8][];
            if (firstRun2) {
              battleScene.initMenu(0);
              delay = 5;

              battleScene.changePhase((byte) 0);
              fadeCounter = 100;
              break;
            }
            fadeCounter = 10;
            break;

          case 2:
            battleScene.init();
            fadeCounter = 4;
            break;
          case 4:
            battleScene.initLevel();
            fadeCounter = 6;
            break;
          case 6:
            battleScene.initPlayer();
            fadeCounter = 8;
            break;
          case 8:
            battleScene.startLevel();
            delay = 5;

            battleScene.changePhase((byte) 0);
            fadeCounter = 100;
            break;
          case 10:
            System.gc();

            battleScene.initMenu(1);

            fadeCounter = 13;
            break;
          case 13:
            battleScene.init();
            fadeCounter = 17;
            break;
          case 17:
            battleScene.initLevel();
            fadeCounter = 21;
            break;
          case 21:
            battleScene.initPlayer();
            fadeCounter = 23;
            break;
          case 23:
            battleScene.startLevel();
            fadeCounter = 25;
            break;
          case 25:
            System.gc();
            battleScene.createBuffers();
            fadeCounter = 28;
            break;
          case 28:
            System.gc();
            battleScene.loadImages();
            fadeCounter = 30;
            break;
          case 30:
            System.gc();
            battleScene.digitImages = new Image[0x5];
            for (int j = 0; j < 0x3; j++) {
              loadData(0x63, "e/ce_0.idb", j, j);
            }
            fadeCounter = 33;
            break;
          case 33:
            try {
              for (int j = 0x3; j < 0x5; j++)
                battleScene.digitImages[j] = Image
                    .createImage((new StringBuffer()).append("/img/").append(
                        "e/ce_1_").append(j - 3).append(".png").toString());
            } catch (Exception e) {
              e.printStackTrace();
            }
            fadeCounter = 35;
            break;
          case 35:
            loadImages2(0x7, "u/mi.ida", 0, 0);
            fadeCounter = 0x26;
            break;
          case 0x26:
            loadImages2(0x8, "u/pi.ida", 0, 0);
            fadeCounter = 1280 / 0x20;
            break;
          case 1280 / 0x20:
            System.gc();

            if (mapWidth >= 109 && mapWidth <= 128) {
              if (battleScene.blockedSpells[(mapWidth - 109) / 2] != 0) {
                mapWidth = battleScene.blockedSpells[(mapWidth - 109) / 2];
                mapHeight = 0;
              }
            } else if (mapWidth >= 186 && mapWidth <= 195 &&
                       battleScene.blockedSpells[mapWidth - 186] != 0) {
              mapWidth = battleScene.blockedSpells[mapWidth - 186];
              mapHeight = 0;
            }

            fadeCounter = 0x2b;
            // 继续执行下一步
          case 0x2b:
            battleScene.prepareStage();
            fadeCounter = 0x2e;
            break;
          case 0x2e:
            battleScene.loadLevel(mapWidth);
            fadeCounter = 0x30;
            break;

          case 0x30:
            battleScene.playMusic();
            fadeCounter = 0x32;
            break;
          case 0x32:
            System.gc();
            battleScene.hudImages = new Image[battleScene.stageIndex];
            for (int k = 0; k < battleScene.stageIndex; k++) {
              loadImages2(0x3, "tile.ida", k, battleScene.paletteBuffer[k]);
            }
            fadeCounter = 60;
            break;
          case 60:
            System.gc();
            battleScene.moveToTarget(mapWidth);
            fadeCounter = 62;
            break;
          case 62:
            battleScene.layoutItems(mapWidth);
            fadeCounter = 64;
            break;
          case 64:
            battleScene.unloadInactiveTiles();
            fadeCounter = 65;
            break;
          case 65: {
            if (mapWidth < 159) {
              runCommand(0x1a, mapWidth, 0, 0);
            } else if (mapWidth > 184) {
              runCommand(0x1a, mapWidth - 26, 0, 0);
            }
            fadeCounter = 67;
            break;
          }
          case 67:
            battleScene.buildMapImage();
            fadeCounter = 69;
            break;
          case 69:
            battleScene.wander(mapHeight);
            fadeCounter = 0x46;
            break;
          case 0x46:
            System.gc();
            for (int k = 0; k < charData.rowCount; k++) {
              loadLevelChar(k + 2, charData.rowsA[k][0],
                            charData.rowsA[k][4]);
            }
            fadeCounter = 80;
            break;
          case 0x50:
            System.gc();
            for (int k = 0; k < charData.count; k++) {
              byte byte1 = charData.rowsQ[k][0];
              byte byte2 = charData.rowsQ[k][4];
              if (byte2 >= 40 && byte2 < 60 && byte1 != 39) {
                int ip = byte1 / 10 * 10;
                loadImageAt(2 + k + charData.rowCount,
                         (new StringBuffer()).append("c/").append(ip).
                         append(".idc").toString(), 0);
                loadImages2(0x12, (new StringBuffer()).append("c/")
                            .append(ip).append(".ida").toString(), 2 + k
                            + charData.rowCount, byte2 - 40);
              } else {
                loadLevelChar(2 + k + charData.rowCount, byte1, byte2);
              }
            }
            fadeCounter = 90;
            break;
          case 0x5a:
            System.gc();
            if (!firstRun2) {
              battleScene.setCamera(
                  battleScene.cursor.minY,
                  battleScene.cursor.maxY);
              if (battleScene.bombLimit > 0)battleScene.setTargetIndex(10);
              else battleScene.setTargetIndex(0);
              if (battleScene.battleState == -1) {
                battleScene.battleState = 0;
                runCommand(16, battleScene.battleState, 0, 0);
                battleScene.processPending();
                runCommand(19, 0, 0, 0);
                battleScene.hud.value = 0;
                engine.playMusic(-1);
                battleScene.changePhase((byte) 3);
              } else {
                battleScene.processPending();
                if (battleScene.mode == 3) battleScene.hud.update();
                else {
                  delay = 5;

                  battleScene.changePhase((byte) 1);
                }
              }
            } else {
              battleScene.setCamera(
                  battleScene.cursor.minY,
                  battleScene.cursor.maxY);
              battleScene.setTargetIndex(0);
              firstRun2 = false;
              battleScene.battleState = 0;
              runCommand(16, battleScene.battleState, 0, 0);
              battleScene.processPending();
              runCommand(19, 97, 0, 0);
              battleScene.hud.value = 0x61;
              engine.playMusic(-1);
              delay = 5;

              battleScene.changePhase((byte) 3);
            }

            System.gc();
            fadeCounter = 100;
            break;
          case 100:
            break;
          default:
            break;
        }
        break;
    }
    // 按钮显示逻辑
    if (fadeCounter == 100) {
      if (m_nMainState == 3) {
        setMessages("确认", "");
      } else if (m_nMainState == 4) {
        setMessages("确认", "取消");
      } else if (battleScene.mode == 0) {
        setMessages("确认", "取消");
      }
    }
  }

  public void loadLevelChar(int nSlot, int nIdx, int nState)
  {
    if(nState > -1) {
	    if(nState < 20) {
	        battleScene.images[nSlot] = new Image[1];
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append(".idc").toString(), 0);
	        loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append(".idb").toString(), 0, nState);
	    } else if(nState < 30) {
	        battleScene.images[nSlot] = new Image[2];
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idc").toString(), 0);
	        loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idb").toString(), 0, nState - 20);
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idc").toString(), 1);
	        loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idb").toString(), 1, nState - 20);
	    } else if(nState <= 40) {
	        battleScene.images[nSlot] = new Image[3];
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idc").toString(), 0);
	        loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idb").toString(), 0, nState - 30);
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idc").toString(), 1);
	        loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idb").toString(), 1, nState - 30);
	        loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idc").toString(), 2);
	        if(nIdx != 39)
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idb").toString(), 2, nState - 30);
	        else
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idb").toString(), 2, 0);
	    } else if(nState >= 60) {
	        if(nState < 80)
	            battleScene.images[nSlot] =
	                new Image[2];
	        else if(nState < 100) {
	            battleScene.images[nSlot] = new Image[3];
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idc").toString(), 0);
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idc").toString(), 1);
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idc").toString(), 2);
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idb").toString(), 0, 0);
	            if(nState == 81)loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1_1.idb").toString(), 1, 0);
	            else loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idb").toString(), 1, 0);
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idb").toString(), 2, 0);
	        }
	    }
    } else {
        loadImages2(0, (new StringBuffer()).append("c/").append(nIdx).append(".ida").toString(), nSlot, 0);
    }
  }

  public void loadImageAt(int nIdx, String sFile, int nSlot) {
    InputStream reader = null;
    try {
      reader = ((getClass()).getResourceAsStream((
          new StringBuffer()).append("/img/").append(sFile).toString()));
      // 首字节为每段数据的长度
      byte[] arrData = new byte[4];

      reader.read(arrData, 0, 1);
      if (nIdx == 0) {
        charData.clearRow(nSlot);
        charData.rowsY[nSlot] = new byte[arrData[0]];
        reader.read(charData.rowsY[nSlot],
                                        0, arrData[0]);
        charData.rowsX[nSlot] = new byte[arrData[0]];
        reader.read(charData.rowsX[nSlot],
                                        0, arrData[0]);
        charData.rowsK[nSlot] = new byte[arrData[0]];
        reader.read(charData.rowsK[nSlot],
                                        0, arrData[0]);
        charData.rowsO[nSlot] = new byte[arrData[0]];
        reader.read(charData.rowsO[nSlot],
                                        0, arrData[0]);

      } else if (nIdx < 100) {
        switch (nSlot) {
          case 0:
            charData.rowsNull[nIdx] =
                new byte[arrData[0]];
            reader.read(charData.rowsNull[nIdx], 0,
                        arrData[0]);
            charData.rowsLong[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsLong[nIdx], 0,
                        arrData[0]);
            charData.rowsR[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsR[nIdx], 0,
                        arrData[0]);
            charData.rowsC[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsC[nIdx], 0,
                        arrData[0]);
            break;

          case 1:
            charData.rowsL[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsL[nIdx], 0,
                        arrData[0]);
            charData.rowsCase[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsCase[nIdx], 0,
                        arrData[0]);
            charData.rowsT[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsT[nIdx], 0,
                        arrData[0]);
            charData.rowsFor[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsFor[nIdx], 0,
                        arrData[0]);
            break;

          case 2:
            charData.rowsJ[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsJ[nIdx], 0,
                        arrData[0]);
            charData.rowsNew[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsNew[nIdx], 0,
                        arrData[0]);
            charData.rowsS[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsS[nIdx], 0,
                        arrData[0]);
            charData.rowsIf[nIdx] = new byte[arrData[0]];
            reader.read(charData.rowsIf[nIdx], 0,
                        arrData[0]);
            break;
        }
      } else {
        switch (nIdx) {
          case 100:
            charData.rowsG[nSlot] = new byte[arrData[0]];
            reader.read(charData.rowsG[nSlot], 0,
                        arrData[0]);
            charData.rowsF[nSlot] = new byte[arrData[0]];
            reader.read(charData.rowsF[nSlot], 0,
                        arrData[0]);
            charData.rowsElse[nSlot] = new byte[arrData[0]];
            reader.read(charData.rowsElse[nSlot], 0,
                        arrData[0]);
            charData.rowsD[nSlot] = new byte[arrData[0]];
            reader.read(charData.rowsD[nSlot], 0,
                        arrData[0]);
            break;
          case 101:
            chunkA = new byte[arrData[0]];
            reader.read(chunkA, 0, arrData[0]);
            chunkB = new byte[arrData[0]];
            reader.read(chunkB, 0, arrData[0]);
            attrData = new byte[arrData[0]];
            reader.read(attrData, 0, arrData[0]);
            bufferB = new byte[arrData[0]];
            reader.read(bufferB, 0, arrData[0]);
            attrData[0] = 76;
            bufferB[1] = 13;
            break;
        }
      }
      reader.close();
    }
    catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    finally {
      try {
        if (reader != null)
          reader.close();
      } catch (Exception _ex) {
      }
    }
  }

  public void loadData(int nIdx, String sFile, int nSlot, int nState) {
    Image[] images = null;
    InputStream inputstream = null;

    try {
      inputstream = (getClass()).getResourceAsStream((new StringBuffer()).append("/img/").append(sFile).toString());

      byte[] arrData = new byte[4];
      byte[] arrSrc  = null;
      byte[] arrDst = null;
      int  i, j;

      inputstream.read(arrData, 0, 4);
      // 先读 4 字节长度，再读取图片数据
      j = RecordUtil.readInt(arrData, 0);
      arrSrc = new byte[j];
      inputstream.read(arrSrc, 0, j);

      if (nIdx < 99) {
        images = battleScene.images[nIdx];
      } else {
        switch (nIdx) {
          case 99:
            images = battleScene.digitImages;
            break;
          case 100:
            battleScene.bgImages[nSlot] = new Image[1];
            images = battleScene.bgImages[nSlot];
            break;
        }
      }
      if (nState > 0) {
        inputstream.read(arrData, 0, 4);
        i = RecordUtil.readInt(arrData, 0);
        inputstream.read(arrData, 0, 4);
        j = RecordUtil.readInt(arrData, 0);
        inputstream.skip(j * (nState - 1));
        arrDst = new byte[j];
        inputstream.read(arrDst, 0, j);
        System.arraycopy(arrDst, 0, arrSrc, i, arrDst.length);
      }
      if (nIdx < 100) {
        images[nSlot] = Image
            .createImage(arrSrc, 0,
                         arrSrc.length);
      } else {
        images[0] = Image.createImage(arrSrc, 0,
                                      arrSrc.length);
      }

      inputstream.close();
      arrData = null;
      arrSrc = null;
      arrDst = null;
      images = null;
    }
    catch (IOException ioexception) {
      ioexception.printStackTrace();
    }
    finally {
      try {
        if (inputstream != null)
          inputstream.close();
      } catch (Exception _ex) {
      }
    }
  }

}
