/*
 * Runs the whole game on one MIDP Canvas. A background thread repaints at a rate set by the speed
 * setting, and each paint first calls updateLogic, which either advances the staged loader runStep
 * while fadeCounter is above -1 or passes the tick to the current Scene. m_nMainState selects the
 * screen: 0 is the title, 1 the intro animation, 3 and 4 the MainMenu and 9 the MapScene;
 * changeState frees the old state's resources and restarts the loader at step 0. Packs under /img
 * and /dat are parsed straight into fields of MapScene, MainMenu and ItemCodeTable, so each target
 * object must exist before its loader call runs. Settings and three save slots are stored through
 * RecordUtil, each slot holding two alternating copies chosen by flags in bankFlags, and every
 * drawing helper draws through the graphics field set at the start of paint, shifted by the
 * play-area offsets dataCode and counter2.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Acts both as the display and as the Runnable that drives the frame loop. Scenes, dialogs and
 * loaders share the fields below, so the methods that touch them depend on the state changes made
 * by changeState and runStep.
 */
public class GameCanvas extends Canvas implements Runnable {
  /**
   * Map loaded by the state-9 loader at step 0x2e. It may be replaced by a map redirect at step
   * 40, and writeMainSave stores it with the scene data.
   */
  int mapId;
  /**
   * Entry point passed to spawnMonsters at step 69. It is reset to 0 whenever the map is
   * redirected and when the menu states are left.
   */
  int entryIndex;
  /**
   * initLayout fixes the canvas at 240 by 320. Full-screen clears and clip resets use these sizes.
   */
  int canvasW;
  int canvasH;
  boolean exitFlag = false;
  /**
   * Holds -1 until the constructor sets 0. Afterwards it takes the values of the STATE_ constants,
   * plus 9 for the map scene.
   */
  int m_nMainState = -1;
  /**
   * Seven ints kept per save slot next to itemValues and equipAttributes. Allocated by
   * ensureExtras and written by writeSlotBlock.
   */
  int[] buffer = null;
  /**
   * Together with the next three arrays this forms the sprite table read from e/101.idc
   * (loadImageAt type 101). drawSprite uses it as source x, source y, width and height for each
   * sprite index.
   */
  byte[] chunkA;
  byte[] chunkB;
  byte[] attrData;
  byte[] bufferB;
  /**
   * Thirty title images filled from title.ida by loadImages2 type 20. The title screen draws entry
   * 21, and changeState drops the array when leaving states 1 or 2.
   */
  Image[] bannerImages;
  /**
   * Static frame counter. resetScene sets it to 1 and updateLogic wraps it back to 1 if it
   * overflows.
   */
  static int tickCount = 0;
  /**
   * Pixel height of the small system font, taken in the constructor.
   */
  int lineH;
  String softMsg1 = "";
  /**
   * Sound engine. Its active flag gates paint and keyPressed, and its locked flag triggers the
   * pause overlay.
   */
  SoundPlayer engine;
  /**
   * Summary data for the three save slots, seven ints per slot: [0] presence, [1] picture index,
   * [2] class, [3] craft skill, [4] level, [5] rank and [6] progress, as read by drawSlots.
   */
  int[] slotData;
  /**
   * Shared tables for characters, items, label text and row data, filled by the loadData and
   * loadImageAt overloads.
   */
  ItemCodeTable charData;

  /**
   * The menu scene for states 3 and 4. It is created at loader step 0 and unloaded and nulled when
   * those states are left.
   */
  MainMenu assets;

  /**
   * The map scene for state 9. Created at loader step 0, then filled by the later steps and by the
   * loadData types that write into it.
   */
  MapScene battleScene;

  /**
   * Leaves the current state, switches to nNewState and starts loading it. Music stops first, the
   * old state's images and tables are dropped, and resetScene(0) sets fadeCounter to 0 so that the
   * next paints run runStep from its first step.
   */
  public void changeState(int nNewState) {
    System.out.println((new StringBuffer()).append("m_nMainState===").append(
        m_nMainState).toString());
    // Stopped for every transition, so each state starts its own music during loading.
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
        // Leaving the menu defaults the next map to 184 with entry 0. The state-9 loader uses
        // these values unless something sets mapId before step 0x2e.
        mapId = 184;
        entryIndex = 0;
        break;
      case 9:
        battleScene.releaseImages();
        battleScene = null;
        // Clears the character rows so that loadData type 60 and the loader can refill them for
        // the next map.
        charData.clearRows();
        break;
      default:
        break;
    }

    // The new state is set only after the old one is released, because the switch above works on
    // the old value.
    m_nMainState = nNewState;
    // Runs collection before the loader begins allocating the next state's images.
    System.gc();
    resetScene(0);
  }

  /**
   * Even index into tipLines. drawProgressBar shows the pair at tipIndex and tipIndex+1 while
   * state 9 is loading.
   */
  int tipIndex = 0;
  /**
   * Step of the staged loader. -1 means no loading is in progress, values from 0 to 99 select
   * runStep cases and also serve as the progress percentage, and paint sets it back to -1 once it
   * reaches 100.
   */
  int fadeCounter = -1;
  /**
   * Vertical offset of the play area, added by every offset draw helper. initLayout sets it to 0
   * for the 240x320 layout.
   */
  int counter2;
  /**
   * A value shown as four separate digits while showingScore is set.
   */
  int fadeStep = 0;
  /**
   * Counts paints. Dialog keys act only when it exceeds 5 and then reset it, and while loading a
   * new tip is chosen whenever it is a multiple of 60.
   */
  int delay = 0;

  /** 重置状态和偏移量 */
  public void resetScene(int a0) {
    // randomRange(0, 20) returns 0 to 19, so the doubled value is an even index from 0 to 38,
    // always the start of a two-line tip.
    tipIndex = randomRange(0x0, 0x14) * 0x2;
    tickCount = 1;
    // a0 is the first loader step. changeState passes 0, which makes runStep build the state's
    // scene.
    fadeCounter = a0;
    // Clears both soft-key labels. runStep sets them again when loading reaches step 100.
    setMessages("", "");
    repaint(0, 0, canvasW, canvasH);
  }

  /**
   * Digit position underlined in the score overlay, drawn at ten pixels per step to the left.
   */
  int cursor = 0;
  /**
   * True for a new game. It selects the short first-run path at loader step 0 and the first-run
   * branch at step 0x5a.
   */
  boolean firstRun2 = true;

  /** 分步加载当前状态的资源，每次调用推进一步 */
  public void runStep() {
    // Advances the loader by one step per call. updateLogic calls it once per paint while
    // fadeCounter is above -1, so each case does one chunk of work and then sets the next step.
    // paint draws the step number as the progress percentage, and step 100 means loading is
    // finished.
    switch (m_nMainState) {
      case 3:
      case 4:
        switch (fadeCounter) {
          case 0:
            // The menu must exist before step 40, because loadImages2 type 11 writes into
            // assets.images.
            assets = new MainMenu(this);
            // 设置为当前画面
            setSceneManager(assets);
            // 21 entries hold three slots of seven fields each, as indexed by slotData[n + slot *
            // 7].
            slotData = new int[0x15];
            fadeCounter = 10;
            break;
          case 10:
            engine.playBgm(0, 0);
            fadeCounter = 14;
            break;
          // Steps 14 to 38 do no work here. They only let the progress bar advance by several
          // frames before the image loads.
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
            // Type 11 decodes every image of title.ida into assets.images[0].
            loadImages2(0xB, "title.ida", 0, 0);
            fadeCounter = 60;
            break;
          case 60:
            // Loads the item icon sheets, which drawItemIcon and drawIcon need.
            loadIconData();
            fadeCounter = 80;
            break;
          case 80:
            engine.playMusic(-1);
            // Reaching the menu from inside a game (state 4) opens it at once and moves the
            // selection to index 1 when any slot has a save.
            if (m_nMainState == 4) {
              assets.menuOpen = true;
              if (hasAnySlot())assets.selectedIndex = 1;
            }
            delay = 0;
            fadeCounter = 100;
            break;
          // Idle until paint sees a value above 99 and sets fadeCounter to -1.
          case 100:
            break;
          default:
            break;
        }
        break;

      case 9:
        switch (fadeCounter) {
          case 0:
            // Builds the map scene and makes it current before any step fills its arrays.
            battleScene = new MapScene(this);
            // 设置为当前画面
            setSceneManager(battleScene);
            // Twenty image slots and twenty rows in each character table. Loader slots 0 and 1
            // plus the slots from 2 upward must stay below this size.
            battleScene.images = new Image[0x14][];
            charData.baseRows = new byte[0x14][];
            charData.overlayRows = new byte[0x14][];
            charData.detailRows = new byte[0x14][];
            charData.markRows = new byte[0x14][];
            charData.linkRows = new byte[0x14][];
            charData.zoneRows = new byte[0x14][];
            charData.spotRows = new byte[0x14][];
            charData.pathRows = new byte[0x14][];
            charData.gateRows = new byte[0x14][];
            charData.areaRows = new byte[0x14][];
            charData.signRows = new byte[0x14][];
            charData.extraRows = new byte[0x14][];
            // The entry tables have eight rows, written by loadImageAt when its nIdx is 0.
            charData.entryRows = new byte[0x8][];
            charData.entryExtras = new byte[0x8][];
            charData.entryMarks = new byte[0x8][];
            charData.entryLinks = new byte[0x8][];
            // A new game only calls initMenu(0) and changePhase(0) and ends loading at once.
            // Otherwise the full load continues at step 10.
            if (firstRun2) {
              battleScene.initMenu(0);
              delay = 5;

              battleScene.changePhase((byte) 0);
              fadeCounter = 100;
              break;
            }
            fadeCounter = 10;
            break;

          // Steps 2 to 8 form a short chain (init, initLevel, initPlayer, startLevel) that also
          // ends at step 100.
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
          // Start of the full map load. The chain runs 10, 13, 17, 21, 23, 25, 28, 30, 33, 35, 38,
          // 40, 43, 46, 48, 50, 60 and then on to 100.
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
            battleScene.releaseMap();
            fadeCounter = 28;
            break;
          case 28:
            System.gc();
            battleScene.loadImages();
            fadeCounter = 30;
            break;
          case 30:
            System.gc();
            // Five digit images: entries 0 to 2 come from a patched data file here, and entries 3
            // and 4 come from PNG files at step 33.
            battleScene.digitImages = new Image[0x5];
            for (int j = 0; j < 0x3; j++) {
              // Type 99 stores into digitImages[j]. Patch variant j is 0 for the unpatched base
              // image, and 1 or 2 select the first or second patch.
              loadData(0x63, "e/ce_0.idb", j, j);
            }
            fadeCounter = 33;
            break;
          case 33:
            try {
              // Builds the names e/ce_1_0.png and e/ce_1_1.png for digits 3 and 4. A failure is
              // only printed, which leaves those entries null.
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
            // Type 7 replaces battleScene.images2 with every image in u/mi.ida.
            loadImages2(0x7, "u/mi.ida", 0, 0);
            fadeCounter = 0x26;
            break;
          case 0x26:
            loadImages2(0x8, "u/pi.ida", 0, 0);
            // 1280 / 0x20 is 40, the next case label.
            fadeCounter = 1280 / 0x20;
            break;
          case 1280 / 0x20:
            System.gc();

            // Maps 109 to 128 share redirect entries two at a time: map 113 reads entry (113 -
            // 109) / 2 = 2. Maps 186 to 195 use entries 0 to 9 one by one. A nonzero entry
            // replaces the map and resets the entry point.
            if (mapId >= 109 && mapId <= 128) {
              if (battleScene.mapRedirects[(mapId - 109) / 2] != 0) {
                mapId = battleScene.mapRedirects[(mapId - 109) / 2];
                entryIndex = 0;
              }
            } else if (mapId >= 186 && mapId <= 195 &&
                       battleScene.mapRedirects[mapId - 186] != 0) {
              mapId = battleScene.mapRedirects[mapId - 186];
              entryIndex = 0;
            }

            // No break follows, so execution falls into step 0x2b within the same call and two
            // steps run in one frame.
            fadeCounter = 0x2b;
            // 继续执行下一步
          case 0x2b:
            battleScene.prepareStage();
            fadeCounter = 0x2e;
            break;
          case 0x2e:
            battleScene.loadLevel(mapId);
            fadeCounter = 0x30;
            break;

          case 0x30:
            battleScene.playMusic();
            fadeCounter = 0x32;
            break;
          case 0x32:
            System.gc();
            // One image per tile. Type 3 skips to image tilePalette[k] in tile.ida and stores it
            // at tileImages[k], so for example tilePalette[2] = 5 puts the sixth image of the pack
            // in slot 2.
            battleScene.tileImages = new Image[battleScene.tileCount];
            for (int k = 0; k < battleScene.tileCount; k++) {
              loadImages2(0x3, "tile.ida", k, battleScene.tilePalette[k]);
            }
            fadeCounter = 60;
            break;
          case 60:
            System.gc();
            battleScene.moveToTarget(mapId);
            fadeCounter = 62;
            break;
          case 62:
            battleScene.placeNpcs(mapId);
            fadeCounter = 64;
            break;
          case 64:
            battleScene.unloadInactiveTiles();
            fadeCounter = 65;
            break;
          case 65: {
            // Loads minimap text (type 26). Maps below 159 use their own id, and maps above 184
            // are shifted down by 26, so map 190 reads record 164; maps 159 to 184 load nothing.
            if (mapId < 159) {
              loadData(0x1a, mapId, 0, 0);
            } else if (mapId > 184) {
              loadData(0x1a, mapId - 26, 0, 0);
            }
            fadeCounter = 67;
            break;
          }
          case 67:
            battleScene.buildMapImage();
            fadeCounter = 69;
            break;
          case 69:
            battleScene.spawnMonsters(entryIndex);
            fadeCounter = 0x46;
            break;
          case 0x46:
            System.gc();
            // Character slots start at 2. Each row's code byte 0 names the file and byte 4 selects
            // the layout and variant used by loadLevelChar.
            for (int k = 0; k < charData.rowCount; k++) {
              loadLevelChar(k + 2, charData.codeRows[k][0],
                            charData.codeRows[k][4]);
            }
            // 80 is the same value as the case label 0x50.
            fadeCounter = 80;
            break;
          case 0x50:
            System.gc();
            for (int k = 0; k < charData.count; k++) {
              byte byte1 = charData.auxRows[k][0];
              byte byte2 = charData.auxRows[k][4];
              // A state byte from 40 to 59 on any file other than 39 picks a single frame from a
              // shared pack whose name is rounded down to tens: byte1 47 with byte2 45 loads
              // c/40.idc rows and frame 5 of c/40.ida.
              if (byte2 >= 40 && byte2 < 60 && byte1 != 39) {
                int ip = byte1 / 10 * 10;
                // Auxiliary characters take the slots after the rowCount main characters, so slot
                // = 2 + k + rowCount.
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
              // Loading an existing game. The camera is placed on the cursor, and the target index
              // is 10 when bombLimit is positive.
              battleScene.setCamera(
                  battleScene.cursor.col,
                  battleScene.cursor.row);
              if (battleScene.bombLimit > 0)battleScene.setTargetIndex(10);
              else battleScene.setTargetIndex(0);
              // questIndex of -1 marks a save with no quest started. Quest 0 parameters and
              // scenario record 0 are then loaded, and phase 3 begins.
              if (battleScene.questIndex == -1) {
                battleScene.questIndex = 0;
                loadData(16, battleScene.questIndex, 0, 0);
                battleScene.processPending();
                loadData(19, 0, 0, 0);
                battleScene.script.mode = 0;
                engine.playMusic(-1);
                battleScene.changePhase((byte) 3);
              } else {
                battleScene.processPending();
                // In mode 3 the script restarts instead of a phase change.
                if (battleScene.mode == 3) battleScene.script.restart();
                else {
                  delay = 5;

                  battleScene.changePhase((byte) 1);
                }
              }
            } else {
              // First-run branch: quest 0, scenario record 97, script mode 0x61 (97) and phase 3.
              battleScene.setCamera(
                  battleScene.cursor.col,
                  battleScene.cursor.row);
              battleScene.setTargetIndex(0);
              // Cleared here so that later map loads take the saved-game branch.
              firstRun2 = false;
              battleScene.questIndex = 0;
              loadData(16, battleScene.questIndex, 0, 0);
              battleScene.processPending();
              loadData(19, 97, 0, 0);
              battleScene.script.mode = 0x61;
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
    // nState selects the layout. A negative value loads the whole c/N.ida pack into the slot; 0 to
    // 19 loads one part with variant nState; 20 to 29 two parts with variant nState - 20; 30 to 40
    // three parts with variant nState - 30; 60 to 99 the forms below; other values load nothing.
    // Example: (3, 12, 25) loads c/12_0 and c/12_1 with variant 5 into images[3].
    if(nState > -1) {
	    if(nState < 20) {
	        battleScene.images[nSlot] = new Image[1];
	        // Here loadImageAt receives the slot as nIdx and the part number as nSlot, so part 0
	        // fills the base rows, part 1 the link rows and part 2 the gate rows.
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
	        // File 39 always uses variant 0 for its third part, whatever nState is.
	        if(nIdx != 39)
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idb").toString(), 2, nState - 30);
	        else
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idb").toString(), 2, 0);
	    } else if(nState >= 60) {
	        // States 60 to 79 only allocate a two-entry array and load no images.
	        if(nState < 80)
	            battleScene.images[nSlot] =
	                new Image[2];
	        else if(nState < 100) {
	            battleScene.images[nSlot] = new Image[3];
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idc").toString(), 0);
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_1.idc").toString(), 1);
	            loadImageAt(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_2.idc").toString(), 2);
	            loadData(nSlot, (new StringBuffer()).append("c/").append(nIdx).append("_0.idb").toString(), 0, 0);
	            // State 81 takes its second part from a separate _1_1.idb file. All other states
	            // from 80 to 99 use _1.idb, always with variant 0.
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
    // Reads one length byte L, then four arrays of exactly L bytes each. nIdx and nSlot choose the
    // four target tables. The length is a signed byte, so records longer than 127 bytes would give
    // a negative array size.
    InputStream reader = null;
    try {
      reader = ((getClass()).getResourceAsStream((
          new StringBuffer()).append("/img/").append(sFile).toString()));
      // 首字节为每段数据的长度
      byte[] arrData = new byte[4];

      reader.read(arrData, 0, 1);
      // nIdx 0 refills entry row nSlot after clearRow. nIdx 1 to 99 fills row nIdx of the base,
      // link or gate group chosen by nSlot 0, 1 or 2, and any other nSlot reads nothing. nIdx 100
      // fills the scratch tables and 101 the sprite tables.
      if (nIdx == 0) {
        charData.clearRow(nSlot);
        charData.entryRows[nSlot] = new byte[arrData[0]];
        reader.read(charData.entryRows[nSlot],
                                        0, arrData[0]);
        charData.entryExtras[nSlot] = new byte[arrData[0]];
        reader.read(charData.entryExtras[nSlot],
                                        0, arrData[0]);
        charData.entryMarks[nSlot] = new byte[arrData[0]];
        reader.read(charData.entryMarks[nSlot],
                                        0, arrData[0]);
        charData.entryLinks[nSlot] = new byte[arrData[0]];
        reader.read(charData.entryLinks[nSlot],
                                        0, arrData[0]);

      } else if (nIdx < 100) {
        switch (nSlot) {
          case 0:
            charData.baseRows[nIdx] =
                new byte[arrData[0]];
            reader.read(charData.baseRows[nIdx], 0,
                        arrData[0]);
            charData.overlayRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.overlayRows[nIdx], 0,
                        arrData[0]);
            charData.detailRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.detailRows[nIdx], 0,
                        arrData[0]);
            charData.markRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.markRows[nIdx], 0,
                        arrData[0]);
            break;

          case 1:
            charData.linkRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.linkRows[nIdx], 0,
                        arrData[0]);
            charData.zoneRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.zoneRows[nIdx], 0,
                        arrData[0]);
            charData.spotRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.spotRows[nIdx], 0,
                        arrData[0]);
            charData.pathRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.pathRows[nIdx], 0,
                        arrData[0]);
            break;

          case 2:
            charData.gateRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.gateRows[nIdx], 0,
                        arrData[0]);
            charData.areaRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.areaRows[nIdx], 0,
                        arrData[0]);
            charData.signRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.signRows[nIdx], 0,
                        arrData[0]);
            charData.extraRows[nIdx] = new byte[arrData[0]];
            reader.read(charData.extraRows[nIdx], 0,
                        arrData[0]);
            break;
        }
      } else {
        switch (nIdx) {
          case 100:
            // The scratch tables exist only after loadData type 3 has sized them from anief.gaf.
            charData.scratchRows[nSlot] = new byte[arrData[0]];
            reader.read(charData.scratchRows[nSlot], 0,
                        arrData[0]);
            charData.workRows[nSlot] = new byte[arrData[0]];
            reader.read(charData.workRows[nSlot], 0,
                        arrData[0]);
            charData.spareRows[nSlot] = new byte[arrData[0]];
            reader.read(charData.spareRows[nSlot], 0,
                        arrData[0]);
            charData.holdRows[nSlot] = new byte[arrData[0]];
            reader.read(charData.holdRows[nSlot], 0,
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
            // After loading, the width of sprite 0 is forced to 76 and the height of sprite 1 to
            // 13.
            attrData[0] = 76;
            bufferB[1] = 13;
            break;
        }
      }
      // The stream is also closed in finally, and any error from that second close is ignored.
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
    // File layout: a 4-byte length n and n bytes of base image data. When nState > 0, a 4-byte
    // patch offset, a 4-byte patch length and a run of equal-length patches follow, and patch
    // nState is copied over the base before decoding.
    Image[] images = null;
    InputStream inputstream = null;

    try {
      inputstream = (getClass()).getResourceAsStream((new StringBuffer()).append("/img/").append(sFile).toString());

      byte[] arrData = new byte[4];
      byte[] arrSrc  = null;
      byte[] arrDst = null;
      int i, j;

      inputstream.read(arrData, 0, 4);
      // 先读 4 字节长度，再读取图片数据
      j = RecordUtil.readInt(arrData, 0);
      arrSrc = new byte[j];
      inputstream.read(arrSrc, 0, j);

      // nIdx below 99 targets battleScene.images[nIdx], whose array must already exist. 99 targets
      // digitImages, and 100 creates a one-entry array in effectImages[nSlot].
      if (nIdx < 99) {
        images = battleScene.images[nIdx];
      } else {
        switch (nIdx) {
          case 99:
            images = battleScene.digitImages;
            break;
          case 100:
            battleScene.effectImages[nSlot] = new Image[1];
            images = battleScene.effectImages[nSlot];
            break;
        }
      }
      if (nState > 0) {
        inputstream.read(arrData, 0, 4);
        i = RecordUtil.readInt(arrData, 0);
        inputstream.read(arrData, 0, 4);
        j = RecordUtil.readInt(arrData, 0);
        // Skips the earlier patches. For nState 3 with 200-byte patches, 400 bytes are skipped and
        // the third patch is read.
        inputstream.skip(j * (nState - 1));
        arrDst = new byte[j];
        inputstream.read(arrDst, 0, j);
        // The patch overwrites the base bytes starting at offset i, so i + j must not exceed n.
        System.arraycopy(arrDst, 0, arrSrc, i, arrDst.length);
      }
      // nIdx 100 always stores at index 0 of its fresh array. Every other target stores at nSlot.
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




	/**
	 * Loading tips, filled from tip.str by loadData type 50 in the constructor.
	 */
	String[] tipLines;

		


	
	// 種別ごとにリソースファイルからデータを読み込む.
	public void loadData(int type, int index, int sub, int sub2) {

		// Parses /dat resources by type into charData or battleScene. Several formats share one
		// scheme: a table of 4-byte offsets indexed by record number, where each offset counts
		// from the end of its own table entry, followed by length-prefixed UTF-8 strings. Each
		// break exits the switch, so the stream is then closed and collection runs.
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
				// The name length is one signed byte, so names must stay under 128 bytes.
				data = new byte[((typeB[0]))];
				in.read(data,0, ((int)typeB[0]));
				try {
					charData.names[sub] = new String(data,"UTF-8");
				} catch(Exception e) {}
				
				// キャラデータを取得.
				in.read(charData.codeRows[sub], 0, 10);
				data = null;
				byte[] dataB = new byte[12];
				in.read(dataB,0, 12);
				charData.levels[sub] = RecordUtil.readInt(dataB,0);
				charData.hitPoints[sub] = RecordUtil.readInt(dataB,4);
				charData.expRewards[sub] = RecordUtil.readInt(dataB,8);
			break;

			case 1: // キャラデータ.
				// Type 1 uses fixed 10-byte records: six auxiliary bytes and then a 4-byte rank.
				// Record 3 starts at byte 30.
				index *= 10;
				in = this.getClass().getResourceAsStream("/dat/cha.gnr");
				in.skip(index);
				
				in.read(charData.auxRows[sub],0, 6);
				
				in.read(typeB,0, 4);
				charData.ranks[sub] = RecordUtil.readInt(typeB,0);
			break;

			case 3: // アニメーションデータ.
				in = this.getClass().getResourceAsStream("/dat/anief.gaf");

				// Type 3 header: byte 0 is the entity count and byte 1 the effect count. The
				// effect count sizes the effect image array and the four scratch tables that
				// loadImageAt type 100 fills.
				in.read(typeB, 0, 2);
				battleScene.effectImages = new Image[typeB[1]][];
				charData.scratchRows = new byte[typeB[1]][];
				charData.workRows = new byte[typeB[1]][];
				charData.spareRows = new byte[typeB[1]][];
				charData.holdRows = new byte[typeB[1]][];
				battleScene.entityCount = typeB[0];
				battleScene.bankIndex = new byte[(typeB[0])];
				in.read(battleScene.bankIndex, 0, (typeB[0]));
			break;
			
			case 5: // アイテム.
				in = this.getClass().getResourceAsStream("/dat/item.git");

				// アイテム数取得.
				in.read(typeB, 0, 4);
				// sub is reused as the item count n. Four-byte code and price tables of n entries
				// follow, then four byte tables of n entries each.
				sub = RecordUtil.readInt(typeB,0);
				charData.codeCount = sub;
				charData.codes = new int[(sub)];
				charData.prices = new int[(sub)];
				charData.stateBytes = new byte[(sub)];
				charData.modeBytes = new byte[(sub)];
				charData.markBytes = new byte[(sub)];
				charData.levelReqs = new byte[(sub)];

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
					charData.prices[ss3] = RecordUtil.readInt(dataB,mds);
					mds += 4;
					// Negative prices are stored as 1, so sale and purchase amounts are never
					// negative.
					if(charData.prices[ss3]<0) {
						charData.prices[ss3] = 1;
					}
				}
				in.read(charData.stateBytes,0, sub);
				in.read(charData.modeBytes,0, sub);
				in.read(charData.markBytes,0, sub);
				in.read(charData.levelReqs,0, sub);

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
				// Types 10, 11, 20 and 21 read item text; 12, 15, 24, 22 and 26 read their own
				// files; 13, 14, 23, 25 and 27 read quest{sub}.giu.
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

				// Skips to entry index of the offset table, reads it, then skips that many bytes
				// to reach the record.
				pos = index * 4;
				in.skip(pos);
				in.read(typeB, 0, 4);
				RecordUtil.skipFully(in, RecordUtil.readInt(typeB,0));

				// The first string of the record is the title. The line strings follow it.
				in.read(typeB, 0, 1);
				data = new byte[((int)typeB[0])];
				in.read(data,0, ((int)typeB[0]));
				
				// 24バイトを超えるテキストは切り詰める.
				if(type == 14) {
					battleScene.menuScreen.questTitles[sub2] = null;
					int len = data.length;
					int add = 24;
					if(len < add) {
						try {
							battleScene.menuScreen.questTitles[sub2] = new String(data,"UTF-8");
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
						battleScene.menuScreen.questTitles[sub2] = new String(text2,"UTF-8");
					} catch(Exception e) {
						System.out.println("errorerrorerror111111111111");
					}
					
					break;
				}

				// Cleared before the new line array is sized, so labels never mixes two records.
				charData.labels = null;

				in.read(typeB, 0, 1);
				// max is the number of lines stored in the file. Generated lines are placed in
				// front of them.
				int max = ((int)typeB[0]);

				int add = 0;
				if(type == 11 || type == 20 || type == 21 || type == 10 ) {
					charData.decodeCode(index);

					if(type >= 20) {
						add++;
					}

					// Kind 1 items get four generated lines: name with level requirement, a stat
					// line, a line with sub, and a grade line. With add 1 and max 3 the array has
					// 3 + 5 = 8 lines.
					if(charData.parts[0]==1) {
						pos = add + 4;
						charData.position = max + pos;

						charData.labels = new String[charData.position];
						// parts[2] 6 builds an attack range from stateBytes to modeBytes plus
						// getFactor. 8 builds a single resistance value plus getMultiplier. Any
						// other value builds a defence value plus getMultiplier.
						if(charData.parts[2]==6) {
							charData.labels[0+add] = charData.weaponNames[charData.parts[1]/20];

							charData.labels[1+add] = "攻: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.stateBytes[index]) + "~" + RecordUtil.unsignedByte(charData.modeBytes[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getFactor(charData.markBytes[index],sub);
						} else if(charData.parts[2]==8) {
							charData.labels[0+add] = charData.slotNames[charData.parts[2]];
							
							charData.labels[1+add] = "抵抗: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.stateBytes[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getMultiplier(charData.markBytes[index],sub);
						} else {
							charData.labels[0+add] = charData.slotNames[charData.parts[2]];
							
							charData.labels[1+add] = "防: ";
							charData.labels[1+add] = charData.labels[1+add] + "" + RecordUtil.unsignedByte(charData.stateBytes[index]);
							charData.labels[1+add] = charData.labels[1+add] + " +" + charData.getMultiplier(charData.markBytes[index],sub);
						}
						charData.labels[0+add] = charData.labels[0+add] + "  Lv " + charData.levelReqs[index];

						charData.labels[2+add] = "组合: " + sub;
						charData.labels[3+add] = "";

						// markBytes values 0 to 4 each append a fixed grade word. Any other value
						// leaves the line empty.
						switch(charData.markBytes[index]) {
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
								charData.labels[3+add] = charData.labels[3+add] + "INT +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							case 4: // LUCボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "LUC +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							case 3: // MENボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "MEN +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							case 2: // DEXボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "DEX +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							case 1: // CONボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "CON +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							case 0: // STRボーナス.
								charData.labels[3+add] = charData.labels[3+add] + "STR +" + charData.scaleByKind(charData.markBytes[index],sub2%100);
							break;
							}
						}
					} else if(charData.parts[0]==2) {
						// Kind 2 items get one generated line giving the grade parts[1] + 1.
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
						charData.labels[0] = "价格: " + (charData.prices[index]*4);
					} else if(type == 21) {
						charData.labels[0] = "价格: " + charData.prices[index];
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

				// Reads the file lines into slots pos to position - 1, after the generated lines.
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
				// Minimap info shares the labels array with the scene. infoCount excludes the
				// generated lines in front.
				if(type == 26) {
					battleScene.infoLines = new String[charData.position];
					battleScene.infoCount = (charData.position-pos);
					battleScene.infoLines = charData.labels;

					for(int ss3=0;ss3<battleScene.infoCount;ss3++) {
						if(battleScene.infoCount-1 == ss3) {
							break;
						}
					}
				}
			break;

			case 16: // クエストパラメータ.
				in = this.getClass().getResourceAsStream("/dat/quest0.gqt");
				// Type 16 uses 48-byte records in quest0.gqt: four action bytes, then eleven
				// 4-byte ints for dropTable.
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
				// Type 17: a count byte N, N groups of four flag bytes, then N groups of eleven
				// ints. flagsA is zeroed and sized N, and writeMainSave and readHeader copy
				// maxSize bytes of it.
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
				// Type 18 uses the same 48-byte layout as type 16 but reads quest file sub + 2
				// into row sub of rewardRows and spellTargets.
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

				// Type 19 selects scenario record index through the offset table. Three header
				// bytes follow: condition kind, condition value and command count.
				in.skip(index*4);

				// ポインタ取得.
				in.read(typeB, 0, 4);
				in.skip(RecordUtil.readInt(typeB,0));
				
				// 条件と件数.
				in.read(typeB, 0, 3);
				boolean fg = false;
				// A negative condition value on any record except 0 yields an empty script.
				if(typeB[1] < 0 && index != 0) {
					battleScene.script.length = 0;
					break;
				}

				// Kind 0 requires questIndex to match the value when the value is 0 or more. The
				// first free cellState entry is then marked with -27 - index, so record 3 writes
				// -30; when sub2 is 1 no entry is marked.
				if(typeB[0] == 0) {
					if(typeB[1] > -1) {
						if(battleScene.questIndex != (typeB[1])) { // 一致したか.
							battleScene.script.length = 0;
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
					for(int ss5=0;ss5<battleScene.questCount;ss5++) {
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
						battleScene.script.length = 0;
						break;
					}
				}

				// Each command is 8 bytes: an opcode, a 4-byte target and three operand bytes. A
				// count of 5 reads 40 bytes.
				battleScene.script.length = typeB[2];
				battleScene.script.opcodes = new byte[(typeB[2])];
				battleScene.script.targets = new int[(typeB[2])];
				battleScene.script.operandA = new byte[(typeB[2])];
				battleScene.script.operandB = new byte[(typeB[2])];
				battleScene.script.operandC = new byte[(typeB[2])];
				// シナリオデータを取得.
				byte[] scInfo = null;
				for(int ss4=0;ss4< battleScene.script.length;ss4++) {
					scInfo = new byte[8];
					in.read(scInfo,0, 8);
					pos = 0;
					battleScene.script.opcodes[ss4] = scInfo[0+pos];
					battleScene.script.targets[ss4] = RecordUtil.readInt(scInfo,1+pos);
					battleScene.script.operandA[ss4] = scInfo[5+pos];
					battleScene.script.operandB[ss4] = scInfo[6+pos];
					battleScene.script.operandC[ss4] = scInfo[7+pos];
				}
			break;
						
			// リソース取得.
			case 50: // 文字列取得.
				in = this.getClass().getResourceAsStream("/dat/tip.str");
				in.read(typeB, 0, 4);
				// Type 50: a 4-byte count, then that many length-prefixed strings.
				sub = RecordUtil.readInt(typeB,0);
				tipLines = new String[sub];

				for(int ss3=0; ss3<sub; ss3++ ) {
					in.read(typeB, 0, 1);
					data = new byte[((int)typeB[0])];
					in.read(data, 0, ((int)typeB[0]));
					try {
						tipLines[ss3] = new String(data,"UTF-8");
					} catch(Exception e) {}
				}
			break;
				
			// 敵キャラデータを読み込む.
			case 60:
				in = this.getClass().getResourceAsStream("/dat/col.gcl");

				// Type 60 uses 12-byte records of six unsigned shorts, and sub picks the short.
				// Record 4 with sub 2 skips 4 * 12 + 2 * 2 = 52 bytes.
				in.skip(index*12 + ((sub)*2));
				data = new byte[2];
				in.read(data,0, 2);

				// Resets charData to a single character row and loads it through type 0, which is
				// why codeRows must be rebuilt first.
				charData.names = new String[1];
				charData.codeRows = new byte[1][10];
				charData.levels = new int[1];
				charData.hitPoints = new int[1];
				charData.expRewards = new int[1];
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
					if(charData.codeRows[0][9] >= 10) {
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
					// The last argument passed to initUnit is 8 when code byte 9 is 11, 7 when it
					// is 17, and 6 otherwise.
					if(charData.codeRows[0][9] == 11) {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)8);
					} else if(charData.codeRows[0][9] == 17) {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)7);
					} else {
						battleScene.initUnit(battleScene.monsters[ss2],(byte)ss2,(byte)0,(byte)7,(byte)6);
					}
				}
			break;
			
			case 70:
				in = this.getClass().getResourceAsStream("/dat/c"+sub+".gci");

				// The ten-entry arrays are allocated once and reused by later loads.
				if(battleScene.firstFlags == null) {
					battleScene.firstFlags = new int[10];
					battleScene.secondFlags = new int[10];
					battleScene.inventory = new int[10];
					battleScene.cellFlags = new byte[10];
					battleScene.gateB = new byte[10];
					battleScene.bankData = new byte[10];
				}

				// Type 70: ten records of three unsigned shorts each (60 bytes), followed by three
				// 10-byte tables.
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
		
    /**
     * Milliseconds the thread sleeps between repaints outside loading and the intro.
     * applyGameSpeed sets 90, 60 or 30.
     */
    int frameDelay = 100;
    /**
     * Images from u/li.ida, loaded in the constructor. Entry 1 is the digit strip used by
     * drawNumber, and entries 16 to 19 are the frame corners.
     */
    Image[] uiImages;
    /**
     * Eleven face images, each filled on demand by loadImages2 type 13 and cleared by endTalk.
     */
    Image[] faceImages;
    int frameX;
    int centerX;
    int boxY;
    int boardWidth;
    /**
     * Set when a saved game is continued. endTalk uses it to choose the soft-key labels.
     */
    boolean dirty;
    boolean placeAtEntry = true;
    int drawH;
    byte mode;
    /**
     * Records which question a confirm box belongs to, such as 100 from the main menu and 20 after
     * a dialog.
     */
    byte questionId = 0;
    /**
     * Current save slot, 0 to 2. Every save and load offset is computed from it.
     */
    int bankIndex;
    int mode2;
    static final int MAX_ITEMS = 9;
    boolean running = false;

    /**
     * Cursor of the open submenu, or -1 when none is open. The help reader wraps it over 0 to 11,
     * the options over 0 to 3 and the main menu over 0 to 2.
     */
    int cursor2 = -1;
    int[] equipAttributes;
    /**
     * Icon sheets from u/ic.ida, indexed by drawItemIcon and drawIcon.
     */
    Image[] iconImages;
    int counter = 0;
    int BUTTON_CHAR = 1;
    /**
     * Fourteen setting bytes stored as jik.mcf. Index 1 is sound, 4 speed (0 to 2), 5 item pick-up
     * (0 or 1) and 6 NPC speed (1 to 5). For slot i, entries 8 + 2i and 9 + 2i choose the current
     * copy in zic1.s and zic2.s, and 0 means empty.
     */
    byte[] bankFlags = new byte[14];
    /**
     * Row labels drawn by drawSettings, in the order of the cursor values 0 to 3 in
     * handleOptionKey.
     */
    String[] settingLabels = {"\u58F0\u97F3", "\u901F\u5EA6", "\u62FE\u53D6\u7269\u54C1", "NPC\u901F\u5EA6"};
    /**
     * Screen that opened the current submenu. resetSelection uses it to return to that screen,
     * then sets it back to -1.
     */
    int lastKey = -1;
    String statusText = "";
    String text;
    int[] values;
    /**
     * First of the three credit lines shown, stepped by 3 from 0 to 24.
     */
    public int creditsLine = 0;

    /**
     * Loads images from an /img/ pack into the array chosen by loadType.
     */
    public void loadImages2(int loadType, String fileName, int param1, int loadCount) {
        // Pack layout: a 4-byte count n, n 4-byte sizes, then n encoded images. Most types decode
        // all n images into targetArray starting at index loadCount. Types 3, 4, 12, 13, 14, 15
        // and 18 skip the first loadCount images and decode only image loadCount, which is stored
        // at targetArray[param1], or at [0] for type 18.
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/img/" + fileName);
            // Read image count (4 bytes)
            byte[] buf = new byte[4];
            is.read(buf, 0, 4);
            int imageCount = RecordUtil.readInt(buf, 0);

            // Resolve target image array based on loadType
            Image[] targetArray = null;
            switch (loadType) {
                case 0:
                    // Types 0, 1, 6, 7, 8, 10, 11, 16 and 19 create a fresh array sized from the
                    // pack. The other types write into an array the caller must already have
                    // created.
                    battleScene.images[param1] = new Image[imageCount];
                    targetArray = battleScene.images[param1];
                    break;
                case 1:
                    battleScene.effectImages[param1] = new Image[imageCount];
                    targetArray = battleScene.effectImages[param1];
                    break;
                case 2:
                    targetArray = battleScene.images[param1];
                    break;
                case 3:
                    targetArray = battleScene.tileImages;
                    break;
                case 6:
                    battleScene.menuScreen.uiImages[param1] = new Image[imageCount];
                    targetArray = battleScene.menuScreen.uiImages[param1];
                    break;
                case 7:
                    battleScene.images2 = new Image[imageCount];
                    targetArray = battleScene.images2;
                    break;
                case 8:
                    battleScene.frameImages = new Image[imageCount];
                    targetArray = battleScene.frameImages;
                    break;
                case 10:
                    uiImages = new Image[imageCount];
                    targetArray = uiImages;
                    break;
                case 11:
                    assets.images[param1] = new Image[imageCount];
                    targetArray = assets.images[param1];
                    break;
                case 12:
                    targetArray = battleScene.uiImages;
                    break;
                case 13:
                    targetArray = faceImages;
                    break;
                case 14:
                    targetArray = battleScene.decoImages;
                    break;
                case 15:
                    targetArray = battleScene.fontImages;
                    break;
                case 16:
                    assets.spriteImages = new Image[imageCount];
                    targetArray = assets.spriteImages;
                    break;
                case 18:
                    battleScene.images[param1] = new Image[1];
                    targetArray = battleScene.images[param1];
                    break;
                case 19:
                    iconImages = new Image[imageCount];
                    targetArray = iconImages;
                    break;
                case 20:
                    targetArray = bannerImages;
                    break;
                default:
                    break;
            }

            // The whole size table has to be read before any image data, because the data begins
            // after it.
            int[] sizes = new int[imageCount];
            for (int i = 0; i < imageCount; i++) {
                is.read(buf, 0, 4);
                sizes[i] = RecordUtil.readInt(buf, 0);
            }

            if (loadType != 3 && loadType != 4 && loadType != 12
                    && loadType != 13 && loadType != 14
                    && loadType != 15 && loadType != 18) {
                System.out.println("nNum==" + imageCount);
                for (int i = 0; i < imageCount; i++) {
                    byte[] imgBuf = new byte[sizes[i]];
                    is.read(imgBuf, 0, sizes[i]);
                    targetArray[i + loadCount] = Image.createImage(imgBuf, 0, sizes[i]);
                }
            } else {
                // Example: face pack call (13, "c/face.ida", 8, 8) skips images 0 to 7 and stores
                // image 8 at faceImages[8].
                for (int i = 0; i < loadCount; i++) {
                    is.skip(sizes[i]);
                }
                byte[] imgBuf = new byte[sizes[loadCount]];
                is.read(imgBuf, 0, sizes[loadCount]);
                if (loadType == 18) {
                    targetArray[0] = Image.createImage(imgBuf, 0, sizes[loadCount]);
                } else {
                    targetArray[param1] = Image.createImage(imgBuf, 0, sizes[loadCount]);
                }
            }
            is.close();
            is = null;

        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    public void handleMenuKey(int keycode) {
        // Help reader keys. Right soft key closes it. Keys 4 and 6 or left and right step through
        // help pages 0 to 11 with wrap and reload the text through type 22. Keys 2 and 8 or up and
        // down scroll five lines.
        switch (keycode) {
            case -7:
                if (m_nMainState == 9) {
                    setMessages("", "\u53D6\u6D88");
                } else {
                    setMessages("\u786E\u8BA4", "\u53D6\u6D88");
                }
                // Resetting also restores the screen that opened the reader.
                resetSelection();
                break;

            case 52:
            case -3:
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 11;
                }
                loadData(22, cursor2, 0, 0);
                break;

            case 54:
            case -4:
                cursor2++;
                if (cursor2 > 11) {
                    cursor2 = 0;
                }
                loadData(22, cursor2, 0, 0);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;
        }
    }

    public void handleListKey(int keycode) {
        // Text list with only scrolling and a close key.
        switch (keycode) {
            case -7:
                resetSelection();
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;
        }
    }

    public void resetSelection() {
        // Returns control to the screen recorded in lastKey: 0 and 2 and 4 set different menu
        // sub-states, and 1 clears the map menu selection.
        cursor2 = -1;
        if (lastKey == 0) {
            assets.subState = -1;
        } else if (lastKey == 1) {
            battleScene.menuScreen.selectedIndex = -1;
        } else if (lastKey == 2) {
            assets.subState = 100;
        } else if (lastKey == 4) {
            assets.subState = 101;
        }
        lastKey = -1;
    }

    public void handleScrollKey(int keycode) {
        // Scrolling by five lines, driven by the direction keys only.
        switch (keycode) {
            case -1:
                scrollBack(5);
                break;

            case -2:
                scrollForward(5);
                break;
        }
    }

    public void handlePageKey(int keycode) {
        // Credits browser of nine pages with three lines each. Stepping back from 0 wraps to 24,
        // and stepping forward past 24 wraps to 0.
        switch (keycode) {
            case -7:
                creditsLine = 0;
                assets.subState = -1;
                break;

            case 52:
            case -3:
                creditsLine -= 3;
                if (creditsLine < 0) {
                    creditsLine = 24;
                }
                break;

            case 54:
            case -4:
                creditsLine += 3;
                if (creditsLine > 24) {
                    creditsLine = 0;
                }
                break;
        }
    }

    public void handleOptionKey(int keycode) {
        // Settings screen. Right soft key applies the speed, saves jik.mcf and closes the screen.
        // Left and right change the value at cursor2 with wrap, and up and down move between the
        // four rows.
        switch (keycode) {
            case -7:
                if (m_nMainState == 9) {
                    setMessages("", "\u53D6\u6D88");
                } else {
                    setMessages("\u786E\u8BA4", "\u53D6\u6D88");
                }
                cursor2 = -1;
                // Speed is applied before saving, so frameDelay matches the stored bankFlags[4].
                applyGameSpeed();
                handleSaveSlot(2);
                if (lastKey == 0) {
                    assets.subState = -1;
                    // Closing from the main menu also drops assets.images[1].
                    assets.images[1] = null;
                } else if (lastKey == 1) {
                    battleScene.menuScreen.selectedIndex = -1;
                }
                lastKey = -1;
                break;

            case 52:
            case -3: {
                // Maps the cursor rows 0 to 3 onto bankFlags indices 1, 4, 5 and 6.
                int flagIdx = 1;
                switch (cursor2) {
                    case 0:
                        flagIdx = 1; // 声音
                        break;
                    case 1:
                        flagIdx = 4; // 速度
                        break;
                    case 2:
                        flagIdx = 5; // 拾取物品
                        break;
                    case 3:
                        flagIdx = 6; // NPC速度
                        break;
                }
                // The value is changed first and wrapped afterwards, so for example speed 0 minus
                // 1 becomes 2.
                bankFlags[flagIdx]--;
                if (cursor2 == 0) {
                    // 声音选项：处理开关状态
                    if (bankFlags[1] < 0) {
                        bankFlags[1] = 1;
                    }
                    if (bankFlags[1] == 0) {
                        // 关闭声音
                        engine.stopPlayer();
                        engine.ambientEnabled = false;
                    } else {
                        // 打开声音
                        engine.ambientEnabled = true;
                    }
                } else if (cursor2 == 1) {
                    // 速度选项：0-2
                    if (bankFlags[4] < 0) {
                        bankFlags[4] = 2;
                    }
                } else if (cursor2 == 2) {
                    // 拾取物品选项：0-1
                    if (bankFlags[5] < 0) {
                        bankFlags[5] = 1;
                    }
                } else if (cursor2 == 3) {
                    // NPC速度：1-5
                    if (bankFlags[6] < 1) {
                        bankFlags[6] = 5;
                    }
                }
                break;
            }

            case 54:
            case -4: {
                int flagIdx = 1;
                switch (cursor2) {
                    case 0:
                        flagIdx = 1;
                        break;
                    case 1:
                        flagIdx = 4;
                        break;
                    case 2:
                        flagIdx = 5;
                        break;
                    case 3:
                        flagIdx = 6;
                        break;
                }
                bankFlags[flagIdx]++;
                if (cursor2 == 0) {
                    // 声音选项：处理开关状态
                    if (bankFlags[1] > 1) {
                        bankFlags[1] = 0;
                    }
                    if (bankFlags[1] == 0) {
                        // 关闭声音
                        engine.stopPlayer();
                        engine.ambientEnabled = false;
                    } else {
                        // 打开声音
                        engine.ambientEnabled = true;
                    }
                } else if (cursor2 == 1) {
                    // 速度选项：0-2
                    if (bankFlags[4] > 2) {
                        bankFlags[4] = 0;
                    }
                } else if (cursor2 == 2) {
                    // 拾取物品选项：0-1
                    if (bankFlags[5] > 1) {
                        bankFlags[5] = 0;
                    }
                } else if (cursor2 == 3) {
                    // NPC速度：1-5
                    if (bankFlags[6] > 5) {
                        bankFlags[6] = 1;
                    }
                }
                break;
            }

            case 50:
            case -1:
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 3;
                }
                break;

            case 56:
            case -2:
                cursor2++;
                if (cursor2 > 3) {
                    cursor2 = 0;
                }
                break;
        }
    }

    public void scrollBack(int amount) {
        // Going back from the first page lands on the start of the last page: with 12 lines and
        // amount 5, (12 - 1) / 5 * 5 = 10.
        charData.cursor -= amount;
        if (charData.cursor < 0) {
            charData.cursor = (charData.position - 1) / amount * amount;
        }
    }

    public void scrollForward(int amount) {
        // Going past the end wraps to the first page; paging only ever moves forward in steps of
        // amount.
        charData.cursor += amount;
        if (charData.cursor >= charData.position) {
            charData.cursor = 0;
        }
    }

    public void startGame() {
        // Starts a new game in the slot under cursor2: the menu is reset, the opening animation is
        // loaded, and talk 964 is opened as kind -2. When that talk ends, endTalk switches to
        // state 9 with firstRun2 set.
        setMessages("", "");
        bankIndex = this.cursor2;
        cursor2 = -1;
        assets.subState = -1;
        assets.update();
        assets.titleMode = false;
        assets.dataBytes = new byte[1][];
        assets.dataInts = new int[1][];
        loadImages2(16, "open.ida", 0, 0);
        assets.loadData("/open.ani", 0);
        assets.frameIndex = 0;
        // 964 / 250 is 3, so the text comes from talk3.gtr, record 964 % 250 = 214.
        loadTalkData(-2, 964);
        // Faces 8, 1 and 6 are loaded for the opening talk, each into its own index.
        loadImages2(13, "c/face.ida", 8, 8);
        loadImages2(13, "c/face.ida", 1, 1);
        loadImages2(13, "c/face.ida", 6, 6);
        setMessages("\u6B21", "");
    }

    public void handleMainMenuKey(int event, int keycode) {
        // Main menu slot keys. event says which command is active: 0 new game, 1 continue, any
        // other value the remaining command.
        switch (keycode) {
            case -7:
                cursor2 = -1;
                assets.subState = -1;
                break;

            case -5:
            case -6:
            case 53:
                if (event == 0) {
                    // An occupied slot first asks code 102, the only code that keeps message kind
                    // 2.
                    if (hasSave(cursor2)) {
                        setMessage(2, 102);
                    } else {
                        showMessages("", "");
                        startGame();
                    }
                } else if (event == 1) {
                    if (hasSave(cursor2)) {
                        // Continuing sets the slot and clears firstRun2 and placeAtEntry before
                        // changeState(9), so the loader takes the saved-game branches.
                        bankIndex = cursor2;
                        firstRun2 = false;
                        placeAtEntry = false;
                        showMessages("", "");
                        dirty = true;
                        changeState(9);
                    } else {
                        setMessage(0, 43);
                    }
                } else {
                    if (hasSave(cursor2)) {
                        setMessage(1, 42);
                    } else {
                        questionId = 100;
                        setMessage(1, 89);
                    }
                }
                break;

            case -3:
            case 52:
                // The cursor wraps over the three slots.
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 2;
                }
                break;

            case -4:
            case 54:
                cursor2++;
                if (cursor2 > 2) {
                    cursor2 = 0;
                }
                break;
        }
    }

    public void drawFrame() {
        // Text panel: at 240x320 it is 60 pixels taller than the default panel. The title comes
        // from charData.label and five lines per page come from drawPageNav.
        int i = (boardWidth - 116) / 2;
        int j = (drawH - 136) / 2;
        drawPanel(60);
        drawText(charData.label, 0, j + 10, 0xffffff);
        drawPageNav(i - 2, j - 12, 50, 5);
    }

    public void handleKeyRelease(int keycode) {
        // Select and soft keys only unlock menu input on release. The directions scroll.
        switch (keycode) {
            case -7:
            case -5:
            case -6:
            case 53:
                assets.inputLocked = false;
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;
        }
    }

    /**
     * 分页绘制文本行与页码
     */
    public void drawItemPage(int i, int j, int k, int l, int i1) {
        // Draws up to l lines starting at charData.cursor, 18 pixels apart, then a page counter
        // when there is more than one page. Pages = ceil(position / l) and current = ceil((cursor
        // + 1) / l): 12 lines with l = 5 and cursor 10 gives page 3 of 3.
        int x = charData.cursor + l;
        if (x > charData.position) {
            x = charData.position;
        }
        int k2 = 0;
        int i3 = charData.cursor;
        for (; i3 < x; i3++) {
            String s = charData.labels[i3];
            drawText(s, 0, j + k2 * 18 + k + 1 + 5 - 1, 0xffffff);
            k2++;
        }

        int j2 = charData.position / l;
        if (charData.position % l > 0) {
            j2++;
        }
        int l2 = (charData.cursor + 1) / l;
        if ((charData.cursor + 1) % l > 0) {
            l2++;
        }
        int l1 = 0;
        int j1 = 0;
        if (j2 > 1) {
            // The shop layout with menuPage below 12 puts the counter 35 pixels lower and to the
            // left. The slash glyph is taken from x 50 of the digit strip.
            if (battleScene != null && battleScene.menuScreen != null && battleScene.menuScreen.shopMode && battleScene.menuScreen.menuPage < 12) {
                drawNumber(uiImages[1], i + 9, j + j1 + k + l1 + i1 + 35 + 5, 5, 7, l2, -1, -1);
                drawImageClipped(uiImages[1], i + 14, j + j1 + k + l1 + i1 + 35 + 5, 2 * 25, 0, 5, 7);
                drawNumber(uiImages[1], i + 20, j + j1 + k + l1 + i1 + 35 + 5, 5, 7, j2, 1, -1);
            } else {
                drawNumber(uiImages[1], i + 91, j + j1 + k + l1 + i1 - 10 + 5, 5, 7, l2, -1, -1);
                drawImageClipped(uiImages[1], i + 96, j + j1 + k + l1 + i1 - 10 + 5, 2 * 25, 0, 5, 7);
                drawNumber(uiImages[1], i + 102, j + j1 + k + l1 + i1 - 10 + 5, 5, 7, j2, 1, -1);
            }
            // Sprites 6 and 7 mark more text above and below, drawn outside the shop only.
            // Two-line pages omit the upper one.
            if (battleScene == null || battleScene.menuScreen == null || !battleScene.menuScreen.shopMode) {
                if (l != 2) {
                    drawSprite(6, centerX - 2, 44 + j + l1 + 4);
                }
                drawSprite(7, centerX - 2, 123 + j + l1 + 25);
            }
            if (l == 2) {
                drawImageAt(battleScene.menuScreen.uiImages[0][10 + 1], i + 3, 121 + j + 16);
                drawImageAt(battleScene.menuScreen.uiImages[0][10], i + 10, 121 + j + 16);
            }
        }
    }

    public void drawPageNav(int i, int j, int k, int l) {
        // Same paging as drawItemPage, but the counter is always drawn and is raised 14 pixels for
        // two-line pages.
        int x = charData.cursor + l;
        if (x > charData.position) {
            x = charData.position;
        }
        int k2 = 0;
        int i3 = charData.cursor;
        for (; i3 < x; i3++) {
            String s = charData.labels[i3];
            drawText(s, 0, j + k2 * 18 + k + 1 + 1, 0xc6be8c);
            k2++;
        }

        int j2 = charData.position / l;
        if (charData.position % l > 0) {
            j2++;
        }
        int l2 = (charData.cursor + 1) / l;
        if ((charData.cursor + 1) % l > 0) {
            l2++;
        }
        int k1 = l != 2 ? 0 : -14;
        drawNumber(uiImages[1], i + 91 + 3, j - 10 + k + k1, 5, 7, l2, -1, -1);
        drawImageClipped(uiImages[1], i + 96 + 3, j - 10 + k + k1, 2 * 25, 0, 5, 7);
        drawNumber(uiImages[1], i + 102 + 3, j - 10 + k + k1, 5, 7, j2, 1, -1);
        if (j2 > 1) {
            if (battleScene != null && battleScene.menuScreen != null && battleScene.menuScreen.shopMode) {
                int l1 = boxY + 30 + 4;
                drawSprite(6, centerX - 2, l1);
                l1 = boxY + 112 + 20;
                drawSprite(7, centerX - 2, l1);
            } else {
                int l1 = 0;
                if (l != 2) {
                    drawSprite(6, centerX - 2, 44 + j + l1 + 1);
                }
                drawSprite(7, centerX - 2, 123 + j + l1 + 23);
            }
            if (l == 2) {
                drawSprite(5, i + 80, 121 + j);
                drawSprite(10, i + 88, 121 + j);
            }
        }
    }

    /**
     * 分页绘制发行及客服信息，每页三行
     */
    public void drawCredits() {
        // Twenty-seven strings shown three at a time from creditsLine. The last page holds the two
        // trailing empty strings, and the counter shows creditsLine / 3 + 1 of 9.
        String[] s1 = {"发行商：", "示例游戏", "工作室", "网址:", "www.publisher.example", "客服邮箱：", "service@", "publisher.example", "客服电话：", "0000-00000000", "示例游戏工", "作室为", "失落的帝国", "(正版引进)的", " 软件著作权人", "示例游戏工", "作室在中", "国大陆从事本游", "戏的商业运营.", "示例游戏 ", "工作室", "同时负责处理", "本游戏运营的", "相关客户服务", "及技术支持。", "", ""};
        graphics.setColor(0xf7ffce);
        for (int i = creditsLine; i < creditsLine + 3; i++) {
            graphics.drawString(s1[i], 60, 123 + 20 * (i % 3), 0x14);
        }
        graphics.drawString("(" + (creditsLine / 3 + 1) + "/9)", 120, 230, Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * 设置项目条的绘制
     */
    public void drawSettings(Image[] aimage, int i, int j, int cursor2) {
        // Four rows 25 pixels apart, with the row at cursor2 highlighted and sprites 8 and 9 on
        // either side. The values drawn come from bankFlags 1, 4, 5 and 6. The cursor2 parameter
        // hides the field of the same name.
        int space = 25;
        for (int k = 0; k < 4; k++) {
            int _color = k == cursor2 ? 0xffc756 : 0xf3ffcc;
            drawShadowText(settingLabels[k], i + 10, j + 39 - 2 + k * space + 15, _color);
            int _x, _y;
            _x = 133 - 45;
            _y = 40 + k * space + 1 + 15;
            drawSprite(8, i + _x, j + _y);
            _x = 133 + 2;
            _y = 40 + k * space + 1 + 15;
            drawSprite(9, i + _x, j + _y);
        }

        graphics.setColor(0xffffff);
        if (bankFlags[1] == 0) {
            graphics.drawString("\u5173", 160, j + 39 - 3 + 15, 17);
        } else {
            graphics.drawString("\u5F00", 160, j + 39 - 3 + 15, 17);
        }

        switch (bankFlags[4]) {
            case 0:
                graphics.drawString("\u6162\u901F", 160, j + 39 + space - 3 + 15, 17);
                break;

            case 1:
                graphics.drawString("\u666E\u901A", 160, j + 39 + space - 3 + 15, 17);
                break;

            case 2:
                graphics.drawString("\u5FEB\u901F", 160, j + 39 + space - 3 + 15, 17);
                break;
        }
        if (bankFlags[5] == 0) {
            graphics.drawString("\u5173", 160, j + 39 + space * 2 - 3 + 15, 17);
        } else {
            graphics.drawString("\u5F00", 160, j + 39 + space * 2 - 3 + 15, 17);
        }
        graphics.drawString(bankFlags[6] + "", 160, j + 39 + space * 3 - 3 + 15, 17);


    }

    public void nextTalkPage() {
        animFrame += 2;
        if (animFrame >= animations[animIndex].count) {
            animFrame = 0;
            animIndex++;
            if (animIndex >= animCount) {
                endTalk();
                return;
            }
            if (animFrame >= animations[animIndex].count) {
                nextTalkPage();
            }
        }
    }

    /**
     * Set at the start of each paint. Every drawing helper uses it, so they draw only while paint
     * is running.
     */
    Graphics graphics;
    /**
     * Number of blocks in the loaded talk. Each block has one speaker and a list of lines.
     */
    int animCount;
    int animIndex;
    int animFrame;
    int animTimer;
    public static final byte KEY_RIGHT = -4;



	int cursor3;



	/**
	 * Inventory size. itemIds, itemCounts2 and itemCounts all have this length.
	 */
	int slotCount2 = 60;

	int money = 0;

	int colOffset = 0;

	/**
	 * Play time in seconds. accumulateTime adds whole seconds and writeSlotBlock saves it.
	 */
	int elapsedSeconds = 0;

	/**
	 * Chosen class, 0 to 2. It indexes classNames, and skillDescs at twice its value.
	 */
	int jobIndex = 0;

	int hoverIndex = -1;

	int craftSkillLevel = 0;


	/**
	 * Item id per inventory slot, where a negative id marks a free slot.
	 */
	int[] itemIds;

	/**
	 * Stack count per slot, capped at 99 by addItem.
	 */
	int[] itemCounts2;

	/**
	 * Extra 16-bit value per slot, saved as an unsigned short.
	 */
	int[] itemCounts;





	/**
	 * Confirm box state. -1 means none, 0 a single confirm button, 1 and 2 yes or no with that
	 * button marked.
	 */
	int messageKind = -1;


	/**
	 * Horizontal offset of the play area, added by every offset draw helper. It is 0 at 240 pixels
	 * wide.
	 */
	int dataCode;

	int dataDifficulty;


	Random random;



	/**
	 * One table per dialog block. names holds its lines as char arrays and count holds the number
	 * of lines.
	 */
	DataTable[] animations;

	/**
	 * Marker per block, the last digit of the face code, or -1 when the code is above 60000.
	 */
	byte[] bufferStage;

	/**
	 * Face image index per speaker id, read from face.gfr. Sized panelH (154), like labels.
	 */
	byte[] bufferC;

	/**
	 * Speaker id per block, or -1 when the stored byte is 255.
	 */
	int[] lineSpeakers;




	/**
	 * Kind of the running talk. endTalk acts on it and then sets it to -1.
	 */
	int count;

	Actor[] lineFaces;

	boolean inDialog = false;


	/**
	 * Cached speaker names, 154 entries, filled by loadTalkData kind 100 and cleared by endTalk.
	 */
	String[] labels;

	int lineOffset;






	String caption = "";

	/**
	 * Kept only for kind 0 talks. drawDialog uses them to override speakers in talks 16 and 35.
	 */
	int lastTalkKind = 0;

	int lastTalkId = 0;

	/**
	 * Three slots times two copies times 491 bytes gives 2946.
	 */
	byte[] dataA = new byte[2946]; // zic2.s record

	/**
	 * Three slots times two copies times 1461 bytes gives 8766.
	 */
	byte[] dataB = new byte[8766]; // zic1.s record

	public void endTalk() {

		// Ends a talk. Kinds 1 and 2 finish the quest talk, kind 20 asks question 20 with message
		// 54, and kind -2 starts loading the map for a new game. Then all dialog state, faces and
		// names are cleared and the soft keys are set again.
		int i = 0;

		try {

			System.out.println("m_nTalkKind = " + count);
			// The kind is acted on before count is reset below.
			if (count > 0 && count < 3) {
				battleScene.endQuestTalk();
			} else if (count == 20) {
				questionId = 20;
				setMessage(1, 54);
			} else if (count == -2) {
				firstRun2 = true;
				placeAtEntry = true;
				changeState(9);
			}
			count = -1;
			inDialog = false;

			animations = null;
			lineSpeakers = null;
			bufferStage = null;
			lineFaces = null;
			// Faces and names are dropped after every talk, so the next talk reloads them through
			// kind 100.
			for (i = 0; i < 11; i++) {
				faceImages[i] = null;
			}
			for (i = 0; i < 154; i++) {
				labels[i] = null;
			}
			System.gc();
			// With no confirm box open, the labels depend on whether a game was continued and on
			// the scene mode. An open box keeps confirm and cancel.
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
		// Talk ids outside 0 to 975 are ignored.
		if (nID < 0)
			return;
		if (nID > 975)
			return;

		// Only kind 0 talks are remembered for the speaker overrides in drawDialog.
		if (talkKind == 0) {

			lastTalkKind = talkKind;
			lastTalkId = nID;

			System.out.println("nVAR ================     " + lastTalkKind);
			System.out.println("nID ----------------     " + lastTalkId);
		}

		int index = 0;

		System.gc();
		InputStream in = null;

		try {
			byte[] tem = new byte[4];
			// Talks are split 250 per file: id 964 is record 214 of talk3.gtr.
			index = nID % 250;

			if (talkKind < 100) {

				// Kinds below 100 load a talk, and 100 or above load speaker nID's name and face
				// instead.
				count = talkKind;
				if (count == 1 || count == 2)
					battleScene.talkPartner = battleScene.cursor.next;

				// No talk is loaded while a mode-3 script is moving, and the method returns at
				// once.
				if (battleScene == null || battleScene.mode != 3
						|| !battleScene.script.moving) {
					in = getClass().getResourceAsStream(
							"/dat/talk" + (nID / 250) + ".gtr");

					// the index table holds a 4-byte offset per talk
					in.skip(index * 4);
					// The offset counts from the end of this 4-byte entry, because the stream is
					// already past it.
					in.read(tem, 0, 4);
					in.skip(RecordUtil.readInt(tem, 0));

					in.read(tem, 0, 1);
					// Block layout: speaker byte, 2-byte face code, line count byte, then the
					// lines, each as a length byte followed by UTF-8 text.
					animCount = tem[0];

					animations = new DataTable[animCount];
					lineSpeakers = new int[animCount];
					bufferStage = new byte[animCount];
					lineFaces = new Actor[animCount];

					for (int i = 0; i < animCount; i++) {
						animations[i] = new DataTable();

						in.read(tem, 0, 1);
						lineSpeakers[i] = RecordUtil.unsignedByte(tem[0]);

						// unsignedByte turns a stored 255 into 255, which marks a block with no
						// speaker.
						if (lineSpeakers[i] > 254) {
							lineSpeakers[i] = -1;
						}

						// 取臉
						in.read(tem, 0, 2);
						// Face 1234 gives marker 4 and asks findSpeaker for actor 123 (face %
						// 10000 / 10).
						int face = RecordUtil.readUnsignedShort(tem, 0);
						if (face > 60000) {
							bufferStage[i] = -1;
						} else {
							bufferStage[i] = (byte) (face % 10);
						}
						if (talkKind > -1) {
							lineFaces[i] = battleScene
									.findSpeaker(face % 10000 / 10);
						}

						in.read(tem, 0, 1);
						byte nLVar = (byte) tem[0];
						animations[i].names = new char[nLVar][];
						animations[i].records = new byte[nLVar][];
						animations[i].flags = new byte[nLVar];
						animations[i].count = nLVar;

						for (int j = 0; j < nLVar; j++) {

							// Each line gets a one-entry record of -1 and flag 1, so drawDialog
							// draws it.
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

							// Text is trimmed before its chars are copied, so the arrays hold no
							// leading or trailing blanks.
							animations[i].names[j] = new char[tt.length()];

							// getChars(srcBegin, srcEnd, dst, dstBegin)
							tt.getChars(0, tt.length(), animations[i].names[j],
									0);
						}
					}

					in.close();
					in = null;

					// Names are loaded only for kinds 0 and up, so the opening talk of kind -2 has
					// no names or actors.
					if (talkKind > -1) {
						// load the names of the speakers not yet loaded
						for (int i = 0; i < animCount; i++) {
							if (lineSpeakers[i] > -1
									&& labels[lineSpeakers[i]] == null) {
								loadTalkData(100, lineSpeakers[i]);
							}
						}
					}
					// Dialog input and drawing begin from the first line of the first block.
					inDialog = true;
					animFrame = 0;
					animIndex = 0;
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
				// Face record: a length-prefixed name, then one byte with the face index or -1.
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

				// A face image is loaded only when the speaker has one and it is not already in
				// memory.
				if (bufferC[nID] > -1 && faceImages[bufferC[nID]] == null) { //頭像
					loadImages2(13, "c/face.ida", bufferC[nID],
							bufferC[nID]);
				}
			}
			// The next-page label is shown for ordinary talks, but not for the opening talk or
			// name loads.
			if (talkKind != -2 && talkKind != 100) {
				setMessages("次", "");
			}
		} catch (IOException ex) {
			// Read errors are printed only for talk loads. Name loads fail silently.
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
		// With Java's remainder the result falls between i and i + |i - j| - 1: (0, 20) gives 0 to
		// 19. Equal bounds return 0 rather than i.
		return i == j ? 0 : (random.nextInt() >>> 1) % (i - j) + i;
	}

	public final void handleSaveSlot(int nDiskOP) {
		// Mode 1 loads the settings and both save images, or writes defaults when none exist. Mode
		// 2 saves the settings. Every mode ends by passing the flags to the sound engine.
		switch (nDiskOP) {
		case 1:
			byte[] bufA = RecordUtil.loadRecord("jik.mcf");
			if (bufA != null) {
				// A stored settings record is used, except that entries 0 to 3 are forced to 5, 0,
				// 0 and 0, so sound starts off until the title screen key sets it.
				System.arraycopy(bufA, 0, bankFlags, 0, 14);
				dataB = RecordUtil.loadRecord("zic1.s");
				dataA = RecordUtil.loadRecord("zic2.s");
				bankFlags[0] = 5;
				bankFlags[1] = 0;
				bankFlags[2] = 0;
				bankFlags[3] = 0;
			} else {
				// Defaults: medium speed, pick-up on, NPC speed 3, and all six copy flags 0, which
				// marks every slot empty.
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
		// Writes a slot's summary and inventory into dataA and saves zic2.s. j 0 takes the summary
		// from the running game and adds play time; any other j takes it from slotData.
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		int i = 0;
		int k = 0;
		if (dataA == null) {
			dataA = new byte[2946];
		}
		// each slot keeps two copies; the slot's flag selects which one is written
		i = bankIndex * 2 * 491;
		// Slot 1 with flag 2 writes at 982, and with any other flag at 1473.
		if (bankFlags[9 + bankIndex * 2] == 2) {
			i += 0;
		} else {
			i += 491;
		}

		// The summary is 9 bytes, the money and time block 13, sixty 7-byte item entries 420, and
		// seven 7-byte extra entries 49, giving 491 bytes in total.
		if (j == 0) {
			dataA[i++] = (byte) battleScene.level;
			dataA[i++] = (byte) battleScene.critLevel;
			dataA[i++] = (byte) jobIndex;
			dataA[i++] = (byte) hoverIndex;

			RecordUtil.writeInt(dataA, i, battleScene.cursor.count);
			i += 4;

			dataA[i++] = (byte) battleScene.questIndex;
		} else {
			dataA[i++] = (byte) slotData[5 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[1 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[2 + (bankIndex * 7)];
			dataA[i++] = (byte) slotData[3 + (bankIndex * 7)];

			RecordUtil.writeInt(dataA, i, slotData[4 + (bankIndex * 7)]);
			i += 4;

			dataA[i++] = (byte) slotData[6 + (bankIndex * 7)];
		}

		dataA[i++] = (byte) craftSkillLevel;
		RecordUtil.writeInt(dataA, i, money);
		i += 4;
		RecordUtil.writeInt(dataA, i, colOffset);
		i += 4;

		if (j == 0) {
			// Play time is brought up to date only for an in-game save.
			accumulateTime();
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
			dataA[i++] = (byte) itemValues[k];
			RecordUtil.writeInt16(dataA, i, equipAttributes[k]);
			i += 2;
		}

		RecordUtil.saveRecord("zic2.s", dataA, 0, dataA.length);

		// Each write flips the flags so that they name the copy just written: a flag of 2 wrote
		// the first copy and becomes 1, and loadBankData reads the first copy when it finds 1.
		// Flag 8 + 2b flips only for in-game saves, then both are stored.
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
		// Writes the scene state into the dataB copy chosen by flag 8 + 2b and saves zic1.s, plus
		// defence on its own as jik_00.s. That flag is flipped only by writeSlotBlock(0) or
		// writeBlock, so this write must come before the flip for readHeaderAlt to find it.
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

		// The fixed fields add up to 502 bytes. maxSize plus 50 bytes for each of the marginSize
		// rows must fit in the remaining 959 bytes, or the write runs into the next copy.
		RecordUtil.writeInt(dataB, i, battleScene.barHeight);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.combo);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.expGained);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.castPending);
		i += 4;

		RecordUtil.writeInt(dataB, i, mapId);
		i += 4;
		
		RecordUtil.writeInt(dataB, i, battleScene.cursor.col);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.row);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.progress);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.cursor.maxProgress);
		i += 4;

		RecordUtil.writeInt(dataB, i, battleScene.maxMp);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.fatigueLimit);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.enemyCount);
		i += 4;
		RecordUtil.writeInt(dataB, i, battleScene.activeSlot);
		i += 4;

		for (k = 0; k < 3; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.quickItems[k]);
			i += 4;
		}

		for (k = 0; k < 3; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.quickCounts[k]);
			i += 4;
			dataB[i++] = (byte) battleScene.quickSkills[k];
		}

		for (k = 0; k < 15; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.statBonus[k]);
			i += 4;
		}

		for (k = 0; k < 22; k++) {
			RecordUtil.writeInt(dataB, i, battleScene.skillExp[k]);
			i += 4;
			RecordUtil.writeInt(dataB, i, battleScene.skillLevels[k]);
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

		// These copies take their lengths from maxSize and marginSize, which must be the same as
		// when reading.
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
			System.arraycopy(battleScene.rewardRows[k], 0, dataB, i, 4);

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
			RecordUtil.writeInt16(dataB, i, battleScene.timers[k]);
			i += 2;
		}

		for (k = 0; k < 10; k++) {
			RecordUtil.writeInt16(dataB, i, battleScene.mapRedirects[k]);
			i += 2;
		}

		RecordUtil.saveRecord("zic1.s", dataB, 0, dataB.length);

		byte tem[] = new byte[4];
		RecordUtil.writeInt(tem, 0, battleScene.defence);
		RecordUtil.saveRecord("jik_00.s", tem, 0, tem.length);
		tem = null;
	}

	public boolean hasAnySlot() {
		// True when any of the three slots has a positive copy flag for zic1.s.
		int i = 0;
		for (i = 0; i < 3; i++) {
			if (bankFlags[8 + i * 2] > 0) {
				return true;
			}
		}
		return false;
	}

	public boolean hasSave(int i) {

		// A slot counts as saved while its zic1.s copy flag is positive. clearSlot sets it to 0.
		if (bankFlags[8 + i * 2] > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void loadAllSlots() {
		// Fills slotData for every saved slot using mode 2 (summary only), then leaves slot 0
		// selected.
		int i = 0;

		for (i = 0; i < 3; i++) {
			if (hasSave(i)) {
				System.out.println("22222222222222222");
				bankIndex = i;
				loadBankData(2);
			}
		}

		bankIndex = 0;
	}

	public void writeBlock(int i, byte bArray[]) {
		// Copies raw bytes into the current slot's copy: i below 3 writes to dataB and zic1.s,
		// otherwise to dataA and zic2.s. Only the dataA path flips both copy flags and stores
		// them.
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
		// Zero flags mark the slot empty, and the presence flag in slotData hides its summary.
		bankFlags[8 + bankIndex * 2] = 0;
		bankFlags[9 + bankIndex * 2] = 0;
		handleSaveSlot(2);
		slotData[0 + bankIndex * 7] = 0;
	}

	public byte[] readSaveFile(String who) {
		// Reads a save image bundled with the application, skipping a 64-byte header. "1" reads
		// 8766 bytes, "2" reads 2946 and anything else 14. Errors only print, leaving a zeroed
		// array.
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
		// Same field order as loadBankData, but it reads the bundled file, and the copy depends on
		// bankIndex rather than the flags: slot 0 reads offset 0, and slot 2 reads 2 * 982 + 491 =
		// 2455.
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
			battleScene.level = dataA[k++];
			battleScene.critLevel = dataA[k++];
			jobIndex = dataA[k++];
			hoverIndex = dataA[k++];

			battleScene.cursor.count = RecordUtil.readInt(dataA, k);
			k += 4;

			battleScene.questIndex = dataA[k++];
		} else {
			slotData[5 + (bankIndex * 7)] = dataA[k++];
			slotData[1 + (bankIndex * 7)] = dataA[k++];
			slotData[2 + (bankIndex * 7)] = dataA[k++];
			slotData[3 + (bankIndex * 7)] = dataA[k++];

			slotData[4 + (bankIndex * 7)] = RecordUtil.readInt(dataA, k);
			k += 4;

			slotData[6 + (bankIndex * 7)] = dataA[k++];
			slotData[0 + (bankIndex * 7)] = 1;

			// j 2 stops after the summary. j 1 goes on to read money, time and items.
			if (j == 2) {
				return;
			}
		}

		craftSkillLevel = dataA[k++];

		money = RecordUtil.readInt(dataA, k);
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
			itemValues[l] = dataA[k++];
			equipAttributes[l] = RecordUtil.readUnsignedShort(dataA, k);
			k += 2;
		}

		if (j == 0) {
			markTime();
		}
	}



    /** 物品槽位数量：60个 */








    /** 长度为slotCount2 */

    /** 长度为slotCount2 */

    /** 长度为slotCount2 */
    int[] itemValues;
    public static final byte KEY_FIRE = -5;

    String[] hintLines;


    /** 从"zic2.s"读取当前存档位的数据；每个存档位占两块491字节的记录，bankFlags决定用哪一块 */
    public void loadBankData(int mode)
    {
        // Mode 0 restores the running game and restarts the play-time mark. Mode 1 reads the
        // summary and the inventory. Mode 2 reads only the summary into slotData.
        dataA = RecordUtil.loadRecord("zic2.s");
        int offset = this.bankIndex * 2 * 491;
        // A flag of 1 means the first copy is the latest, matching how writeSlotBlock flips the
        // flags.
        if (this.bankFlags[9 + this.bankIndex * 2] == 1)
        {
            offset += 0;
        }
        else
        {
            offset += 491;
        }
        if (mode == 0)
        {
            this.battleScene.level = (int)this.dataA[offset++];
            this.battleScene.critLevel = (int)this.dataA[offset++];
            this.jobIndex = (int)this.dataA[offset++];
            this.hoverIndex = (int)this.dataA[offset++];
            this.battleScene.cursor.count = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.battleScene.questIndex = (int)this.dataA[offset++];
        }
        else
        {
            this.slotData[5 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[1 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[2 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[3 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[4 + this.bankIndex * 7] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.slotData[6 + this.bankIndex * 7] = (int)this.dataA[offset++];
            this.slotData[0 + this.bankIndex * 7] = 1;
            if (mode == 2)
            {
                return;
            }
        }
        this.craftSkillLevel = this.dataA[offset++];
        this.money = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        this.colOffset = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        this.elapsedSeconds = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        // itemIds, itemCounts2 and itemCounts must already be allocated (allocateSlots), and
        // buffer and the other extras by ensureExtras.
        for (int slot = 0; slot < this.slotCount2; slot++)
        {
            this.itemIds[slot] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.itemCounts2[slot] = (int)this.dataA[offset++];
            this.itemCounts[slot] = RecordUtil.readUnsignedShort(this.dataA, offset);
            offset += 2;
        }
        for (int extra = 0; extra < 7; extra++)
        {
            this.buffer[extra] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.itemValues[extra] = (int)this.dataA[offset++];
            this.equipAttributes[extra] = RecordUtil.readUnsignedShort(this.dataA, offset);
            offset += 2;
        }
        if (mode == 0)
        {
            markTime();
        }
    }

    /** 从dataB读取当前存档位的场景数据；每个存档位占两块1461字节的记录 */
    public void readHeader()
    {
        // The copy is chosen by bankIndex alone: slot 0 reads the first copy, and slots 1 and 2
        // read the second, for example 2 * 1461 + 1461 = 4383 for slot 2. The field order must
        // match writeMainSave.
        int offset = this.bankIndex * 2 * 1461;
        if (this.bankIndex == 0)
        {
            offset += 0;
        }
        else
        {
            offset += 1461;
        }
        this.battleScene.barHeight = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.combo = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.expGained = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.castPending = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.mapId = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.col = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.row = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.progress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxProgress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.maxMp = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fatigueLimit = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.enemyCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.activeSlot = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.quickItems[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.quickCounts[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.quickSkills[i] = this.dataB[offset++];
        }
        for (int i = 0; i < 15; i++)
        {
            this.battleScene.statBonus[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++)
        {
            this.battleScene.skillExp[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.skillLevels[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.cooldowns[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        // Counts active quests while reading. An entry is active when its cellA is -1 or more.
        this.battleScene.questCount = 0;
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.cellB[i] = this.dataB[offset];
            this.battleScene.cellA[i] = this.dataB[offset + 1];
            if (this.battleScene.cellA[i] > -1)
            {
                this.battleScene.questCount++;
            }
            this.battleScene.cellC[i] = this.dataB[offset + 2];
            this.battleScene.cellD[i] = this.dataB[offset + 3];
            offset += 4;
        }
        // flagsA needs maxSize bytes and the margin arrays marginSize entries, so quest data
        // (loadData type 17) must be loaded first.
        System.arraycopy(this.dataB, offset, this.battleScene.flagsA, 0, this.battleScene.maxSize);
        offset += this.battleScene.maxSize;
        System.arraycopy(this.dataB, offset, this.battleScene.dataBuf, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        System.arraycopy(this.dataB, offset, this.battleScene.columnFlags, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        for (int row = 0; row < this.battleScene.marginSize; row++)
        {
            System.arraycopy(this.dataB, offset, this.battleScene.rewardRows[row], 0, 4);
            offset += 4;
            for (int col = 0; col < 11; col++)
            {
                this.battleScene.spellTargets[row][col] = RecordUtil.readInt(this.dataB, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++)
        {
            this.battleScene.cellState[i] = this.dataB[offset++];
        }
        this.battleScene.bombCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fireState = this.dataB[offset++];
        this.battleScene.moveState = this.dataB[offset++];
        this.battleScene.bombKey = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursorX = (byte)this.dataB[offset++];
        this.battleScene.brightness = (byte)this.dataB[offset++];
        this.battleScene.facing = (byte)this.dataB[offset++];
        this.battleScene.comboState = (byte)this.dataB[offset++];
        this.battleScene.actionKind = (byte)this.dataB[offset++];
        this.battleScene.comboCount4 = (int)this.dataB[offset++];
        this.battleScene.loadStage = (int)this.dataB[offset++];
        this.battleScene.selectedIndex = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.gridY = (int)this.dataB[offset++];
        for (int i = 0; i < 6; i++)
        {
            // Read back as unsigned shorts because writeMainSave stores them as 16-bit values.
            this.battleScene.timers[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.mapRedirects[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
    }

    /** 与readHeader相同，但由bankFlags决定读取哪一块记录 */
    public void readHeaderAlt()
    {
        // A flag of 1 reads the first copy, which is the one writeMainSave wrote before
        // writeSlotBlock(0) flipped the flag.
        int offset = this.bankIndex * 2 * 1461;
        if (this.bankFlags[8 + this.bankIndex * 2] == 1)
        {
            offset += 0;
        }
        else
        {
            offset += 1461;
        }
        this.battleScene.barHeight = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.combo = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.expGained = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.castPending = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.mapId = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.col = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.row = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.progress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxProgress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.maxMp = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fatigueLimit = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.enemyCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.activeSlot = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.quickItems[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.quickCounts[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.quickSkills[i] = this.dataB[offset++];
        }
        for (int i = 0; i < 15; i++)
        {
            this.battleScene.statBonus[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++)
        {
            this.battleScene.skillExp[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.skillLevels[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.cooldowns[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        // Same active-quest count as in readHeader.
        this.battleScene.questCount = 0;
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.cellB[i] = this.dataB[offset];
            this.battleScene.cellA[i] = this.dataB[offset + 1];
            if (this.battleScene.cellA[i] > -1)
            {
                this.battleScene.questCount++;
            }
            this.battleScene.cellC[i] = this.dataB[offset + 2];
            this.battleScene.cellD[i] = this.dataB[offset + 3];
            offset += 4;
        }
        System.arraycopy(this.dataB, offset, this.battleScene.flagsA, 0, this.battleScene.maxSize);
        offset += this.battleScene.maxSize;
        System.arraycopy(this.dataB, offset, this.battleScene.dataBuf, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        System.arraycopy(this.dataB, offset, this.battleScene.columnFlags, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        for (int row = 0; row < this.battleScene.marginSize; row++)
        {
            System.arraycopy(this.dataB, offset, this.battleScene.rewardRows[row], 0, 4);
            offset += 4;
            for (int col = 0; col < 11; col++)
            {
                this.battleScene.spellTargets[row][col] = RecordUtil.readInt(this.dataB, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++)
        {
            this.battleScene.cellState[i] = this.dataB[offset++];
        }
        this.battleScene.bombCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fireState = this.dataB[offset++];
        this.battleScene.moveState = this.dataB[offset++];
        this.battleScene.bombKey = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursorX = (byte)this.dataB[offset++];
        this.battleScene.brightness = (byte)this.dataB[offset++];
        this.battleScene.facing = (byte)this.dataB[offset++];
        this.battleScene.comboState = (byte)this.dataB[offset++];
        this.battleScene.actionKind = (byte)this.dataB[offset++];
        this.battleScene.comboCount4 = (int)this.dataB[offset++];
        this.battleScene.loadStage = (int)this.dataB[offset++];
        this.battleScene.selectedIndex = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.gridY = (int)this.dataB[offset++];
        for (int i = 0; i < 6; i++)
        {
            this.battleScene.timers[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.mapRedirects[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
    }

    public void allocateSlots()
    {
        // The new arrays are zero-filled, not -1, so the caller sets the empty markers.
        freeArrays();
        this.itemIds = new int[this.slotCount2];
        this.itemCounts2 = new int[this.slotCount2];
        this.itemCounts = new int[this.slotCount2];
    }

    public void freeArrays()
    {
        this.itemIds = null;
        this.itemCounts2 = null;
        this.itemCounts = null;
    }

    public void ensureExtras()
    {
        // Allocated once, with buffer standing for all three arrays.
        if (null == this.buffer)
        {
            this.buffer = new int[7];
            this.itemValues = new int[7];
            this.equipAttributes = new int[7];
        }
    }

    public void releaseExtras()
    {
        this.buffer = null;
        this.itemValues = null;
        this.equipAttributes = null;
    }
    /**
     * 字节数组
     */



    int[] itemLevels;
    /**
     * Output of buildSkillTable: the ids, with -1 meaning hidden, plus zeroed per-slot values.
     * slotCount holds their length.
     */
    int[] slotLevels;
    int[] slotFlags;
    int slotCount;


    String[] classNames = { "剑士", "法师", "枪手" };
    String[] saveNames = { "存档1", "存档2", "存档3" };
    /**
     * Indexed by the slot's craft skill field, and by code - 64 in setMessage.
     */
    String[] craftSkillNames = { "基础炼金术", "高级炼金术", "武器制造术", "防具制造术" };
    String[] progressLabel = { "进行度: " };
    int cursorIndex2, cursorDirty;
    /**
     * Six confirm-box lines filled by setMessage. Empty strings decide the box height.
     */
    String[] messageLines;



    /**
     * The frame loop runs while this is not null.
     */
    private Thread gameThread;

    int frameCount;

    /**
     * 键入各类技能表
     * 
     * @param skillType   哪类技能
     * @param allowGroupA 为 false 时去掉标记为 1 或 3 的技能
     * @param allowGroupB 为 false 时去掉标记为 2 的技能
     */
    public void buildSkillTable(int skillType, boolean allowGroupA, boolean allowGroupB)
    {
        // Builds the item list for one block of ids. Each block is filtered by markBytes: marks 1
        // and 3 are hidden unless allowGroupA, and mark 2 unless allowGroupB. The list is then
        // shortened by a fixed index map that drops chosen positions.
        int mpCost = 0;

        itemLevels = null;
        slotLevels = null;

        switch (skillType)
        {
        case 0:

            slotCount = 60;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                // Type 0: positions 0 to 45 hold ids 3 to 48, and positions 46 to 56 get ids 466
                // to 476 below.
                if (i < 46)
                {
                    itemLevels[i] = 3 + i;

                    switch (charData.markBytes[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            mpCost = 466;

            // 末尾追加编号从 466 起的技能
            for (int i = 46; i < 57; i++)
            {
                itemLevels[i] = mpCost++;
            }

            slotCount = 55;

            int[] tempItemLevels = new int[slotCount];
            int[] tempSlotLevels = new int[slotCount];
            int[] tempSlotFlags = new int[slotCount];

            // Positions 26 to 28 (ids 29, 30 and 31) are dropped by reading i + 3 for positions 26
            // to 53, and the last entry is set to -1.
            for (int i = 0; i < slotCount; i++)
            {
                if (i < 26 || i > 53)
                {
                    tempItemLevels[i] = itemLevels[i];
                    tempSlotLevels[i] = slotLevels[i];
                    tempSlotFlags[i] = slotFlags[i];
                }
                else
                {
                    tempItemLevels[i] = itemLevels[i + 3];
                    tempSlotLevels[i] = slotLevels[i + 3];
                    tempSlotFlags[i] = slotFlags[i + 3];
                }
            }

            tempItemLevels[54] = -1;

            slotCount = 55;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 1:
        case 2:
        case 3:

            slotCount = 45;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                // Types 1 to 3 take 43 ids starting at 144, 187 or 230.
                if (i < 43)
                {
                    if (skillType == 1)
                    {
                        itemLevels[i] = 144 + i;
                    }
                    else if (skillType == 2)
                    {
                        itemLevels[i] = 187 + i;
                    }
                    else if (skillType == 3)
                    {
                        itemLevels[i] = 230 + i;
                    }

                    switch (charData.markBytes[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 30;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            // Keeps 30 of positions 0 to 37 and drops 4, 8, 11, 15, 21, 29, 33 and 35. Entry 12
            // reads position 16, which is id 160 for type 1.
            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                if (index >= 4 && index <= 6)
                {
                    index++;
                }
                else if (index >= 7 && index <= 8)
                {
                    index += 2;
                }
                else if (index >= 9 && index <= 11)
                {
                    index += 3;
                }
                else if (index >= 12 && index <= 16)
                {
                    index += 4;
                }
                else if (index >= 17 && index <= 23)
                {
                    index += 5;
                }
                else if (index >= 24 && index <= 26)
                {
                    index += 6;
                }
                else if (index == 27)
                {
                    index += 7;
                }
                else if (index >= 28 && index <= 29)
                {
                    index += 8;
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            slotCount = 30;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 4:
        case 6:
        case 7:
        case 8:
        case 9:

            slotCount = 25;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                // Types 4 and 6 to 9 take 22 ids starting at 273, 361, 383, 405 or 427.
                if (i < 22)
                {
                    if (skillType == 4)
                    {
                        itemLevels[i] = 273 + i;
                    }
                    else if (skillType == 6)
                    {
                        itemLevels[i] = 361 + i;
                    }
                    else if (skillType == 7)
                    {
                        itemLevels[i] = 383 + i;
                    }
                    else if (skillType == 8)
                    {
                        itemLevels[i] = 405 + i;
                    }
                    else if (skillType == 9)
                    {
                        itemLevels[i] = 427 + i;
                    }

                    switch (charData.markBytes[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 15;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                // Type 4 keeps positions 0-3, 6-7, 10-12, 14-16 and 18, and types 6 and 7 keep
                // 0-4, 6-7, 10-12, 14-16 and 18. Type 8 keeps 0-3, 6-7, 9-12, 14-16 and 18, while
                // type 9 keeps 0 to 14 unchanged.
                if (skillType == 4)
                {
                    if (index >= 4 && index <= 5)
                    {
                        index += 2;
                    }
                    else if (index >= 6 && index <= 8)
                    {
                        index += 4;
                    }
                    else if (index >= 9 && index <= 11)
                    {
                        index += 5;
                    }
                    else if (index == 12)
                    {
                        index += 6;
                    }
                }
                else if (skillType == 6 || skillType == 7)
                {
                    if (index >= 5 && index <= 6)
                    {
                        index += 1;
                    }
                    else if (index >= 7 && index <= 9)
                    {
                        index += 3;
                    }
                    else if (index >= 10 && index <= 12)
                    {
                        index += 4;
                    }
                    else if (index == 13)
                    {
                        index += 5;
                    }
                }
                else if (skillType == 8)
                {
                    if (index >= 4 && index <= 5)
                    {
                        index += 2;
                    }
                    else if (index >= 6 && index <= 9)
                    {
                        index += 3;
                    }
                    else if (index >= 10 && index <= 12)
                    {
                        index += 4;
                    }
                    else if (index == 13)
                    {
                        index += 5;
                    }
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            // Trailing entries are hidden: 13 and 14 for type 4, and 14 for types 6, 7 and 8.
            if (skillType == 4)
            {
                tempItemLevels[14] = -1;
                tempItemLevels[13] = -1;
            }
            else if (skillType == 6 || skillType == 7)
            {
                tempItemLevels[14] = -1;
            }
            else if (skillType == 8)
            {
                tempItemLevels[14] = -1;
            }

            slotCount = 15;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 5:

            slotCount = 70;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                // Type 5 takes 66 ids from 295. The map below keeps 43 of them (entry 20 reads
                // position 29), and the last two entries are hidden.
                if (i < 66)
                {
                    itemLevels[i] = 295 + i;

                    switch (charData.markBytes[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }
                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 45;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                if (index >= 5 && index <= 6)
                {
                    index += 1;
                }
                else if (index >= 7 && index <= 10)
                {
                    index += 2;
                }
                else if (index >= 11 && index <= 13)
                {
                    index += 3;
                }
                else if (index == 14)
                {
                    index += 4;
                }
                else if (index >= 15 && index <= 19)
                {
                    index += 7;
                }
                else if (index == 20)
                {
                    index += 9;
                }
                else if (index >= 21 && index <= 24)
                {
                    index += 10;
                }
                else if (index >= 25 && index <= 27)
                {
                    index += 11;
                }
                else if (index == 28)
                {
                    index += 12;
                }
                else if (index >= 29 && index <= 33)
                {
                    index += 15;
                }
                else if (index >= 34 && index <= 35)
                {
                    index += 16;
                }
                else if (index >= 36 && index <= 38)
                {
                    index += 18;
                }
                else if (index >= 39 && index <= 41)
                {
                    index += 19;
                }
                else if (index == 42)
                {
                    index += 20;
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            tempItemLevels[43] = -1;
            tempItemLevels[44] = -1;

            slotCount = 45;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        default:
        }
    }

    /**
     * 绘制进度条
     * 
     * @param percent 进度百分比
     */
    public void drawProgressBar(int percent)
    {
        // 进度条长度
        int length = boardWidth - 46;

        // percent is the loader step. At 240 wide the bar is 194 pixels, so step 50 fills (194 -
        // 2) * 50 / 100 = 96 pixels.
        int progress = 0;

        fillScreen(0);

        // 绘制进度条边框
        drawLineOffset(centerX - length / 2, centerY, centerX - length / 2 + length, centerY, 0x637c59);
        drawLineOffset(centerX - length / 2, centerY + 2, centerX - length / 2 + length, centerY + 2, 0x1b5800);

        drawLineOffset(centerX - length / 2, centerY, centerX - length / 2, centerY + 1, 0x1b5800);
        drawLineOffset(centerX - length / 2 + length, centerY, centerX - length / 2 + length, centerY + 1, 0x1b5800);

        progress = (length - 2) * percent / 100;

        drawLineOffset(centerX - length / 2 + 1, centerY + 1, centerX - length / 2 + 1 + progress, centerY + 1,
                0xf6c25f);

        // 进度条上方的图片
        drawImageAt(uiImages[0], centerX - length / 2, centerY - 12 - 5);

        // Tips are shown only while state 9 is loading, as two lines under the bar.
        if (tipIndex >= 0 && tipIndex < 40)
        {
            if (m_nMainState == 9)
            {
                drawText(tipLines[tipIndex], 0, centerY + 10 + 3, 0xffffff);
                drawText(tipLines[tipIndex + 1], 0, centerY + 23 + 10, 0xffffff);
            }
        }
    }

    /**
     * 根据下标，绘制图片精灵
     * 
     * @param index 下标，大于 2 时取第二张图
     */
    public void drawSprite(int index, int x, int y)
    {
        // Indices up to 2 come from uiImages[0] and higher ones from uiImages[1]. The source
        // rectangle comes from the sprite tables read at startup.
        int imageId = 0;

        if (index > 2)
        {
            imageId = 1;
        }

        drawImageClipped(uiImages[imageId], x, y, chunkA[index], chunkB[index], attrData[index], bufferB[index]);
    }

    /**
     * 绘制存档列表
     * 
     * @param slot 第几个存档，小于 0 时绘制职业选择面板
     */
    public void drawSlots(int slot)
    {
        // A slot of 0 or more draws that slot's summary. A negative slot draws the class choice
        // panel for jobIndex instead.
        int rank = 0;
        int x = (boardWidth - 116) / 2;
        int y = (drawH - 138) / 2;

        if (slot > -1)
        {
            drawText(saveNames[slot], 1, y + 105 + 35, 0xf8c616);

            if (slotData[0 + slot * 7] == 1)
            {
                drawImageAt(assets.images[0][8 + slotData[1 + slot * 7]], centerX
                        - assets.images[0][8 + slotData[1 + slot * 7]].getWidth() / 2, y + 30 - 2);

                if (slotData[2 + slot * 7] == 0)
                {
                    drawText(classNames[slotData[2 + slot * 7]] + "  LV " + slotData[4 + slot * 7], 1, y + 42 + 6 + 2,
                            0xc6be8c);
                }
                else
                {
                    drawText(classNames[slotData[2 + slot * 7]] + "  LV " + slotData[4 + slot * 7], 1, y + 42 + 6 + 2,
                            0xc6be8c);
                }

                if (slotData[3 + slot * 7] > -1)
                {
                    drawText(craftSkillNames[slotData[3 + slot * 7]], 1, y + 57 + 11 + 2, 0xc6be8c);
                }
                else
                {
                    drawText("没有副职业", 1, y + 57 + 11 + 2, 0xc6be8c);
                }

                // The rank is capped at 20 to stay inside rankNames and is shown only when it is
                // at least 1.
                rank = slotData[5 + slot * 7];

                if (rank > 20)
                {
                    rank = 20;
                }

                if (slotData[5 + slot * 7] - 1 > -1)
                {
                    drawText("爵位:" + rankNames[rank - 1], 1, y + 72 + 14 + 4, 0xc6be8c);
                }

                // Progress is stored out of 13: 6 shows 46%, 13 shows 100%, and negative values
                // show 0.
                drawText(progressLabel[0] + ((slotData[6 + slot * 7] * 100 / 13) < 0 ? 0
                        : slotData[6 + slot * 7] * 100 / 13) + "%", 1, y + 87 + 18 + 5, 0xc6be8c);
            }
            else
            {
                drawText("空位", 0, y + 55 + 10, 0xff0000);
            }

            drawImageAt(uiImages[2], x + 24, y + 107 + 37);
            drawImageAt(uiImages[3], x + 86, y + 107 + 37);
        }
        else
        {
            fillRectOffset(x, y, 116, 138, 0x494119);
            drawRectOffset(x, y, 116, 138, 0xd3cca0);

            fillRectOffset(x + 14, y + 6, 89, 20, 0x948a51);
            drawRectOffset(x + 14, y + 6, 89, 20, 0x211909);

            drawImageAt(uiImages[2], x + 37 - 9, y + 12);
            drawImageAt(uiImages[3], x + 77 + 7, y + 12);

            fillRectOffset(x + 5, y + 95, 106, 40, 0x7f6e38);
            drawRectOffset(x + 5, y + 95, 106, 40, 0x211909);

            drawText(classNames[jobIndex], 1, y + 9 - 1, 0xf9f89a);
            drawText(skillDescs[jobIndex * 2], 0, y + 95 + 4 + 2 - 3, 0x0de3a3);
            drawText(skillDescs[jobIndex * 2 + 1], 0, y + 95 + 13 + 4 + 2 + 2, 0x0de3a3);
        }
    }

    /**
     * 绘制计步器，以“当前值/最大值”的形式
     * 
     * @param value    当前值
     * @param maxValue 最大值
     */
    public void drawStepper(int x, int y, int value, int maxValue)
    {
        // A maximum below 1 is shown as 1.
        if (maxValue < 1)
        {
            maxValue = 1;
        }

        drawNumber(uiImages[1], 74 + x, 48 + y, 5, 7, value, -1, -1);
        drawImageClipped(uiImages[1], 81 + x, 48 + y, 50, 0, 5, 7);
        drawNumber(uiImages[1], 88 + x, 48 + y, 5, 7, maxValue, 1, -1);
    }

    /**
     * 画面板
     * 
     * @param extraHeight 额外高度
     */
    public void drawPanel(int extraHeight)
    {
        // A 128-pixel-wide panel centred near centerX and 66 + extraHeight pixels tall, vertically
        // centred on centerY - extraHeight / 2.
        drawFrame(centerX - 59 - 5, centerY - 33 - extraHeight / 2, 128, 66 + extraHeight, 0x1c1500, 0xcbb88d,
                0x2d4d4e);
    }

    /**
     * 绘制框
     * 
     * @param x           坐标
     * @param y
     * @param width       宽度
     * @param height      高度
     * @param borderColor 边框颜色
     * @param innerColor  内边框颜色
     * @param fillColor   填充颜色
     * 
     */
    public void drawFrame(int x, int y, int width, int height, int borderColor, int innerColor, int fillColor)
    {
        // Three nested rectangles, outer, inner and outer again, followed by the corner images 16
        // to 19, each placed 6 pixels in from its edge.
        fillRectOffset(x, y, width, height, fillColor);
        drawRectOffset(x, y, width, height, borderColor);
        drawRectOffset(x + 1, y + 1, width - 2, height - 2, innerColor);
        drawRectOffset(x + 2, y + 2, width - 4, height - 4, borderColor);

        // 四角
        drawImageAt(uiImages[16], x, y);
        drawImageAt(uiImages[17], x + width - 6, y);
        drawImageAt(uiImages[18], x, y + height - 6);
        drawImageAt(uiImages[19], x + width - 6, y + height - 6);
    }

    public void drawConfirmDialog()
    {
        int yesArgb = 0xceba8c;
        int noArgb = 0xceba8c;

        int panelH = 120;

        // The panel grows with the number of non-empty lines: 0 for one line, 30 for two, 60 for
        // three or four, and 120 for more.
        if (messageLines[1].length() == 0)
        {
            panelH = 0;
        }
        else if (messageLines[2].length() == 0)
        {
            panelH = 30;
        }
        else if ((messageLines[3].length() == 0) || (messageLines[4].length() == 0))
        {
            panelH = 60;
        }

        drawPanel(panelH);

        // 绘制待选信息文字
        if (messageLines[1].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 + 3 + 7 - 4, 0xffffff);
        }
        else if (messageLines[2].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 - 4 - 3, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 - 4 - 3, 0xffffff);
        }
        else if (messageLines[3].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 + 7 - 15 - 4 - 3, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 + 7 - 15 - 4 - 3, 0xffffff);
            drawText(messageLines[2], 0, centerY - 33 + 11 + 40 + 7 - 15 - 4 - 3, 0xffffff);
        }
        else if (messageLines[4].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[2], 0, centerY - 33 + 11 + 40 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[3], 0, centerY - 33 + 11 + 60 - 15 - 4 - 5, 0xffffff);
        }

        // The buttons move down by half the extra height so they stay under the text.
        switch (messageKind)
        {
        case 0:
            drawFramedRect(centerX - 15 - 5, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 40, 24, 0x083408,
                    0xceba8c);
            drawText("确认", 1, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4 + 1, 0xffffff);
            break;
        case 1:
        case 2:
            // The selected answer gets a red border.
            if (messageKind == 1)
            {
                yesArgb = 0xff0000;
            }
            drawFramedRect(centerX - 15 - 25 - 6, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 43, 22,
                    0x083408, yesArgb);
            drawText("是", -25, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4, 0xffffff);

            if (messageKind == 2)
            {
                noArgb = 0xff0000;
            }
            drawFramedRect(centerX - 15 + 25 - 6, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 43, 22,
                    0x083408, noArgb);
            drawText("否", 26, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4, 0xffffff);
            break;
        }
    }

    public void selectPrevious()
    {
        // Cycles only between yes (1) and no (2), so a single-button box (0) never results.
        messageKind--;

        if (messageKind < 1)
        {
            messageKind = 2;
        }
    }

    public void selectNext()
    {
        messageKind++;

        if (messageKind > 2)
        {
            messageKind = 1;
        }
    }


    /**
     * Amount box state. -1 means none, 0 buying at four times the price, 1 selling, 2 a nine-digit
     * entry and 3 an amount chosen in the menu.
     */
    int tradeStep = -1;
    int centerY;
    static final int STATE_INTRO = 1;

    // 按消息编号填写提示框文字
    public void setMessage(int kind, int code) {
        if (kind == 2 && code != 102) {
            kind = 1;
        }
        if (m_nMainState == 9) {
            setMessages("确认", "取消");
        }
        messageKind = kind;
        messageLines[2] = "";
        messageLines[3] = "";
        messageLines[4] = "";
        messageLines[5] = "";
        switch (code) {
            case 0: messageLines[0] = "已保存。"; messageLines[1] = ""; break;
            case 1: messageLines[0] = "回到主菜单？"; messageLines[1] = ""; break;
            case 2: messageLines[0] = "没有空栏。"; messageLines[1] = ""; break;
            case 3: messageLines[0] = "不能在提升"; messageLines[1] = "点数。"; break;
            case 4: messageLines[0] = "要提高点数吗？"; messageLines[1] = ""; break;
            case 5: messageLines[0] = "点数不足。"; messageLines[1] = ""; break;
            case 6: messageLines[0] = "因空位不足接"; messageLines[1] = "收任务失败！"; engine.onSoundTick(500); break;
            case 7: messageLines[0] = "接受任务！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 8: messageLines[0] = "完成任务！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 9: messageLines[0] = "金额不足！"; messageLines[1] = ""; break;
            case 10: messageLines[0] = "已经购买！"; messageLines[1] = ""; break;
            case 12: messageLines[0] = "已经卖出！"; messageLines[1] = ""; break;
            case 13: messageLines[0] = "无法卖出该"; messageLines[1] = "物品！"; break;
            case 14: messageLines[0] = "没有物品！"; messageLines[1] = ""; break;
            case 15: messageLines[0] = "没有武器强化"; messageLines[1] = "咒文书！"; break;
            case 16: messageLines[0] = "没有防具强化"; messageLines[1] = "咒文书！"; break;
            case 17: messageLines[0] = "强化成功！"; messageLines[1] = ""; break;
            case 18: messageLines[0] = "强化失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 19: messageLines[0] = "指定归还的"; messageLines[1] = "地方。"; break;
            case 20: messageLines[0] = "材料不足。"; messageLines[1] = ""; break;
            case 21: messageLines[0] = "制造成功！"; messageLines[1] = ""; break;
            case 22: messageLines[0] = "制造失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 23: messageLines[0] = "无法放入快"; messageLines[1] = "捷栏。"; break;
            case 24: messageLines[0] = "不能使用物品。"; messageLines[1] = ""; break;
            case 25: messageLines[0] = "要消除任务吗？"; messageLines[1] = ""; break;
            case 26: messageLines[0] = "不能消除。"; messageLines[1] = ""; break;
            case 27: messageLines[0] = "不能装备。"; messageLines[1] = ""; break;
            case 28: messageLines[0] = "物品不足。"; messageLines[1] = ""; break;
            case 29: messageLines[0] = "要购买吗？"; messageLines[1] = ""; break;
            case 31: messageLines[0] = "以消除。"; messageLines[1] = ""; break;
            case 32: messageLines[0] = "没有指定的"; messageLines[1] = "地方。"; break;
            case 33: messageLines[0] = "要保存吗？"; messageLines[1] = ""; break;
            case 34: messageLines[0] = "经验值不足。"; messageLines[1] = ""; break;
            case 35: messageLines[0] = "成功赋予！"; messageLines[1] = ""; break;
            case 36: messageLines[0] = "赋予失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 37: messageLines[0] = "不能保存。"; messageLines[1] = ""; break;
            case 38: messageLines[0] = "前特技等级"; messageLines[1] = "不足。"; break;
            case 39: messageLines[0] = "等级不足。"; messageLines[1] = ""; break;
            case 40: messageLines[0] = "初始化成功！"; messageLines[1] = ""; break;
            case 41: messageLines[0] = "不能使用。"; messageLines[1] = ""; break;
            case 43: messageLines[0] = "没有存档。"; messageLines[1] = ""; break;
            case 44: messageLines[0] = "不能买卖的"; messageLines[1] = "物品。"; messageLines[2] = ""; break;
            case 47: messageLines[0] = "没有可购买的"; messageLines[1] = "物品。"; break;
            case 48: messageLines[0] = "取消贩卖吗？"; messageLines[1] = ""; break;
            case 49: messageLines[0] = "金额不足。"; messageLines[1] = ""; break;
            case 50: messageLines[0] = "贩卖空位不足。"; messageLines[1] = ""; break;
            case 53: messageLines[0] = "准备中"; messageLines[1] = ""; break;
            // Resting costs level * 125 gold, so level 8 shows 1000.
            case 54: messageLines[0] = "要休息吗？"; messageLines[1] = ""; messageLines[2] = "" + battleScene.level * 125 + " G 消耗"; break;
            case 55: messageLines[0] = "因缺少键完成"; messageLines[1] = "任务失败！"; engine.onSoundTick(500); break;
            case 57: messageLines[0] = "完成关卡！"; messageLines[1] = ""; break;
            case 58: messageLines[0] = "不能再购买。"; messageLines[1] = ""; break;
            case 59: messageLines[0] = "物品已满。"; messageLines[1] = ""; break;
            case 60: messageLines[0] = "主任务完成！"; messageLines[1] = "要移动到";messageLines[2] = "主菜单吗？"; break;
            case 61: messageLines[0] = "储存空间不足。"; messageLines[1] = ""; break;
            case 62: messageLines[0] = "是否要进入";messageLines[1] = "竞技场？"; break;
            case 63: messageLines[0] = "完成所有关卡！"; messageLines[1] = ""; break;
            // Codes 64 to 67 name craft skills 0 to 3.
            case 64: case 65: case 66: case 67: messageLines[0] = craftSkillNames[code - 64]; messageLines[1] = "是否学习？"; break;
            case 68: messageLines[0] = "要学副职吗？"; messageLines[1] = "会初始化。"; messageLines[2] = ""; break;
            case 69: messageLines[0] = "学到副职业。"; messageLines[1] = ""; break;
            case 70: messageLines[0] = "不能接支线"; messageLines[1] = "任务。清空出"; messageLines[2] = "支线任务栏。"; messageLines[3] = ""; messageLines[4] = ""; break;
            case 71: messageLines[0] = "进行限时任务"; messageLines[1] = "时不能接新的"; messageLines[2] = "任务。"; break;
            case 80: messageLines[0] = "移动到记录点。"; messageLines[1] = ""; break;
            case 81: messageLines[0] = "限时任务失败！"; messageLines[1] = ""; break;
            case 82: messageLines[0] = "完成所有任务。"; messageLines[1] = ""; break;
            case 83: messageLines[0] = "继续挑战吗？"; messageLines[1] = ""; break;
            case 84: messageLines[0] = "取消保管吗？"; messageLines[1] = ""; break;
            case 85: messageLines[0] = "不是占领地。"; messageLines[1] = ""; break;
            case 86: messageLines[0] = "保管箱空位"; messageLines[1] = "不足！"; break;
            case 87: messageLines[0] = "不能持有同样"; messageLines[1] = "的药水。"; messageLines[2] = ""; messageLines[3] = ""; break;
            case 88: messageLines[0] = "副职业等级"; messageLines[1] = "不足。"; break;
            case 90: messageLines[0] = "存档消失，"; messageLines[1] = "复原空栏吗？"; messageLines[2] = ""; messageLines[3] = ""; break;
            case 91: messageLines[0] = "利用金币"; messageLines[1] = "物品吗？"; break;
            case 92: messageLines[0] = "把关口初期"; messageLines[1] = "化吗？"; break;
            case 95: messageLines[0] = "已学到副业。"; messageLines[1] = ""; break;
            case 96: messageLines[0] = "没有可初始化"; messageLines[1] = "的副职业。"; break;
            case 100: messageLines[0] = "成交失败！"; messageLines[1] = ""; break;
            case 101: messageLines[0] = "保存的话原来"; messageLines[1] = "的存档将会"; messageLines[2] = "消失。"; messageLines[3] = "要保存吗？"; break;
            case 102: messageLines[0] = "重新开始时"; messageLines[1] = "已保存资料"; messageLines[2] = "会消失。"; messageLines[3] = "是否继续？"; break;
            case 103: messageLines[0] = "找乐器3"; messageLines[1] = "不能与任务同"; messageLines[2] = "时进行。"; break;
            case 104: messageLines[0] = "不能和占领任"; messageLines[1] = "务一起执行。"; messageLines[2] = ""; break;
            default: break;
        }
    }

    // 绘制数量/金额选择框；有提示文字时绘制确认提示
    public void drawAmountDialog() {
        // An empty first line draws the amount editor. Otherwise the prompt is drawn with an arrow
        // on the line chosen by tradeStep.
        int itemId = 0;
        drawPanel(10);
        if (messageLines[0].length() == 0) {
            int amount = 0;
            if (tradeStep < 2) {
                drawNumber(uiImages[1], centerX - 59 + 101 - 15, centerY - 33 + 5, 5, 7, money, -1, -1);
                drawImageAt(uiImages[9], centerX - 59 + 108 - 15, centerY - 33 + 6);
            }
            fillRectOffset(centerX - 59 + 18, centerY - 33 + 19, 14, 14, 0);
            drawRectOffset(centerX - 59 + 18 - 1, centerY - 33 + 19 - 1, 16, 16, 16711680);
            if (tradeStep == 0) {
                itemId = itemLevels[battleScene.menuScreen.selectedIndex];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                // Buying charges four times the stored price per unit, matching the price line
                // made by loadData type 20.
                amount = charData.prices[itemId] * 4 * battleScene.menuScreen.amount;
            } else if (tradeStep == 1) {
                itemId = itemIds[battleScene.menuScreen.selectedIndex];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                amount = charData.prices[itemId] * battleScene.menuScreen.amount;
            } else if (tradeStep == 2) {
                if (assets.subState != 20 && assets.subState != 21) {
                    itemId = itemIds[assets.pendingX];
                    drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                }
            } else if (tradeStep == 3) {
                itemId = itemIds[assets.pendingX];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                amount = assets.lastKey;
            }
            if (tradeStep < 2 || tradeStep == 3) {
                drawImageAt(uiImages[7], centerX - 59 + 47, centerY - 33 + 22);
                drawSprite(6, centerX - 59 + 80, centerY - 33 + 15);
                drawSprite(7, centerX - 59 + 80, centerY - 33 + 34);
                drawSprite(8, centerX - 59 + 66, centerY - 33 + 24);
                drawSprite(9, centerX - 59 + 97, centerY - 33 + 24);
            }
            if (tradeStep < 2) {
                drawNumber(uiImages[1], centerX - 59 + 82, centerY - 33 + 23, 5, 7, battleScene.menuScreen.amount, 0, -1);
                drawNumber(uiImages[1], centerX - 59 + 17, centerY - 33 + 36, 5, 7, amount, 1, -1);
            } else if (tradeStep == 2) {
                itemId = 0;
                // 逐位绘制 9 位数字，并在当前位下方画线
                for (int digitIndex = 0; digitIndex < 9; ++digitIndex) {
                    int placeValue = RecordUtil.power(10, 8 - digitIndex);
                    int digit = assets.cursorY % (10 * placeValue) / placeValue;
                    drawImageClipped(uiImages[1], 5 + centerX - 59 + 37 + 7 * digitIndex, centerY - 33 + 23, 5 * digit, 0, 5, 7);
                }
                drawLineOffset(4 + centerX - 59 + 37 + 7 * (8 - assets.cursorX), centerY - 33 + 33, 4 + centerX - 59 + 37 + 7 * (8 - assets.cursorX) + 6, centerY - 33 + 33, 13556612);
            } else if (tradeStep == 3) {
                drawNumber(uiImages[1], centerX - 59 + 82, centerY - 33 + 23, 5, 7, assets.lastKey, 0, -1);
            }
            drawFramedRect(centerX - 20, centerY - 33 + 11 + 3 + 15 + 17 - 3, 42, 22, 537608, 13548172);
            drawText("确认", 1, centerY - 33 + 11 + 3 + 15 + 18 + 1, 16777215);
        } else {
            switch (tradeStep) {
                case 0:
                    drawText(messageLines[0], 0, centerY - 33 + 11 + 10 + 7 - 4, 16711680);
                    drawImageAt(uiImages[3], centerX - 45, centerY - 33 + 11 + 11 + 7 - 4);
                    break;
                case 1:
                    drawText(messageLines[0], 5, centerY - 33 + 11 + 10 - 4, 16711680);
                    drawText(messageLines[1], 5, centerY - 33 + 11 + 10 + 20 - 4, 16777215);
                    drawImageAt(uiImages[3], 5 + centerX - 53, centerY - 33 + 11 + 11 - 3);
                    break;
                case 2:
                    drawText(messageLines[0], 5, centerY - 33 + 11 + 10 - 4, 16777215);
                    drawText(messageLines[1], 5, centerY - 33 + 11 + 10 + 20 - 4, 16711680);
                    drawImageAt(uiImages[3], 5 + centerX - 53, centerY - 33 + 11 + 31 - 3);
                    break;
                default:
                    break;
            }
        }
    }

    public void moveSelectionUp() {
        // Moves between the two prompt lines, 1 and 2, with wrap.
        tradeStep--;
        if (tradeStep < 1) {
            tradeStep = 2;
        }
    }

    public void moveSelectionDown() {
        tradeStep++;
        if (tradeStep > 2) {
            tradeStep = 1;
        }
    }

    // 按物品编码绘制 12x12 图标
    public void drawItemIcon(int x, int y, int id) {
        // decodeCode fills charData.parts, and parts[0] picks the sheet. Every icon is a 12x12
        // cell, so the kind-0 case with parts[1] 4 and parts[3] 7 reads x 12, y 24 of
        // iconImages[0].
        charData.decodeCode(id);
        switch (charData.parts[0]) {
            case 0:
                if (charData.parts[1] < 3) {
                    drawImageClipped(uiImages[8], x, y, charData.parts[1] * 12, charData.parts[3] * 12, 12, 12);
                }
                else if (charData.parts[1] == 3) {
                    drawImageClipped(uiImages[8], x, y, charData.parts[3] * 12, 36, 12, 12);
                }
                else if (charData.parts[1] == 4) {
                    drawImageClipped(iconImages[0], x, y, charData.parts[3]/5*12, (charData.parts[3]%5)*12, 12, 12);
                }
                else {
                    drawImageClipped(iconImages[1], x, y, (charData.parts[1] - 5) * 12, 0, 12, 12);
                }
                break;
            case 1:
                // Kind 1 items are drawn by drawIcon, which relies on the parts set just above.
                drawIcon(x, y, id);
                break;
            case 2:
                drawImageClipped(iconImages[3], x, y, charData.parts[1] * 12, 0, 12, 12);
                break;
            case 3:
                drawImageClipped(iconImages[2], x, y, charData.parts[1] * 12, 0, 12, 12);
                break;
            default:
                break;
        }
    }
   MoApp app;
   /**
    * Milliseconds at the last markTime. accumulateTime measures from it.
    */
   long timeMark = 0L;
   int stepCount = 0;
   int bgmTimer;
   /**
    * Width of one wide character. drawStatusMessage sizes its box from it.
    */
   int charW;
   /**
    * Cleared by the left soft key on the exit screen. The thread then makes its platform request
    * and ends the application.
    */
   boolean firstRun = true;
   public Player player;
   int logoX = 120;
   int logoY = 160;
   Image backgroundImage;
   Image[] animFrames;
   Image[] spriteImages;
   Image[] logoImages = new Image[2];
   int animIndex1 = 0;
   int BUTTON_BYTE = 2;
   int exitConfirmPage;
   Image exitImage;
   Image[] exitButtons;
   int introTick;
   Image cornerImage;
   int bottomMargin;
   /**
    * Static copy of the paused state, read by the frame loop to skip repaints.
    */
   static boolean suspended = false;

   public void drawIcon(int x, int y, int code) {
      // parts[2] picks the sheet for each kind of equipment. Kind 2 picks a column by code range,
      // and codes 361 and up draw nothing. Kind 6 with parts[1] 23 uses sheet 7, column 2.
      switch(this.charData.parts[2]) {
      case 1:
         this.drawImageClipped(this.iconImages[5], x, y, (this.charData.parts[1] - 1) * 12, 0, 12, 12);
         break;
      case 2:
         if (code < 317) {
            this.drawImageClipped(this.iconImages[11], x, y, 0, 0, 12, 12);
         } else if (code < 339) {
            this.drawImageClipped(this.iconImages[11], x, y, 12, 0, 12, 12);
         } else if (code < 361) {
            this.drawImageClipped(this.iconImages[11], x, y, 24, 0, 12, 12);
         }
         break;
      case 3:
         this.drawImageClipped(this.iconImages[4], x, y, 0, 0, 12, 12);
         break;
      case 4:
      default:
         break;
      case 5:
         this.drawImageClipped(this.iconImages[4], x, y, 12, 0, 12, 12);
         break;
      case 6:
         this.drawImageClipped(this.iconImages[6 + this.charData.parts[1] / 20], x, y, (this.charData.parts[1] % 20 - 1) * 12, 0, 12, 12);
         break;
      case 7:
         this.drawImageClipped(this.iconImages[9], x, y, (this.charData.parts[1] - 1) * 12, 0, 12, 12);
         break;
      case 8:
         this.drawImageClipped(this.iconImages[4], x, y, 24, 0, 12, 12);
      }

   }

   public void drawPanel() {
      // With a 320-pixel play area panelY is 265 and not below 233, so the box keeps its right
      // edge at 233.
      int panelY = this.drawH - 40 - 15;
      int panelRight = 233;
      if (panelY < 233) {
         panelY = this.drawH - 40;
         panelRight = this.boardWidth - 12 + 5;
      }

      this.fillRectOffset(2, panelY, panelRight - 1, 55, 0);
      this.fillRectOffset(panelRight + 1, panelY, 5, 45, 0);
      this.drawLineOffset(1, panelY + 1 + 19, 1, panelY + 1 + 17 + 19 + 3 + 15, 13351053);
      this.drawLineOffset(0, panelY + 1 + 19, 0, panelY + 1 + 17 + 19 + 3 + 15, 0);
      this.drawLineOffset(panelRight + 7 - 2, panelY + 1, panelRight + 7 - 2, panelY + 1 + 23 + 3 + 1 + 15, 13351053);
      this.drawLineOffset(panelRight + 7 - 1, panelY + 1, panelRight + 7 - 1, panelY + 1 + 23 + 3 + 1 + 15, 0);
      this.drawLineOffset(16, panelY, panelRight + 6 + 3, panelY, 13351053);
      this.drawLineOffset(16, panelY - 1, panelRight + 6 + 3, panelY - 1, 0);
      this.drawLineOffset(1, panelY + 37 + 3 + 15, panelRight + 6 - 7 + 3, panelY + 37 + 3 + 15, 0);
      this.drawLineOffset(1, panelY - 1 + 37 + 3 + 15, panelRight + 6 - 7 + 3, panelY - 1 + 37 + 3 + 15, 13351053);
      this.drawImageAt(this.uiImages[14], -1, panelY);
      this.drawImageAt(this.uiImages[15], panelRight - 4, panelY + 26 + 3 + 15);
      this.drawImageAt(this.uiImages[17], panelRight + 5 - 4, panelY - 1);
      this.drawImageAt(this.uiImages[18], 0, panelY + 36 - 6 + 2 + 3 + 15);
   }

   public void drawDialog() {
      // Draws the open talk: the face and marker for the current block, the bottom box with a name
      // plate, two lines of text, and the skip image.
      int nameX = 0;
      int offsetY = 0;
      int speaker = -1;
      byte faceIndex = -1;
      if (this.count > -1) {
         speaker = this.lineSpeakers[this.animIndex];
         // In talk 16 speaker 3 is shown as speaker 0, and in talk 35 block 7 is shown as speaker
         // 0.
         if (this.lastTalkKind == 0 && this.lastTalkId == 16 && speaker == 3) {
            speaker = 0;
         }

         if (this.lastTalkKind == 0 && this.lastTalkId == 35 && this.animIndex == 7) {
            speaker = 0;
         }

         if (speaker > -1) {
            faceIndex = this.bufferC[speaker];
         }

         if (this.lineFaces[this.animIndex] != null) {
            this.battleScene.drawMarker(this.lineFaces[this.animIndex], this.bufferStage[this.animIndex]);
         }

         if (faceIndex > -1) {
            // Face 0 is drawn against the right edge, and its name plate moves right as well.
            if (faceIndex == 0) {
               nameX = this.boardWidth - this.faceImages[this.bufferC[speaker]].getWidth();
            }

            this.drawImageAt(this.faceImages[faceIndex], nameX, this.drawH - this.faceImages[faceIndex].getHeight() - 58 - 15);
         }
      }

      this.drawPanel();
      if (this.count > -1) {
         if (faceIndex == 0) {
            nameX = this.boardWidth - 110 - 20;
         }

         this.drawFrame(nameX, this.drawH - 40 - 18 + offsetY - 4 - 15, 130, 23, 1840384, 11706488, 6110249);
      }

      // The line at animFrame is drawn only if its flag is positive. loadTalkData sets every flag
      // to 1.
      if (this.animations[this.animIndex].flags[this.animFrame] > 0) {
         this.drawText(new String(this.animations[this.animIndex].names[this.animFrame]), 21, this.drawH - 33 + offsetY - 15, 16777215);
      }

      if (this.animFrame + 1 < this.animations[this.animIndex].count) {
         this.drawText(new String(this.animations[this.animIndex].names[this.animFrame + 1]), 21, this.drawH - 30 + offsetY, 16777215);
      }

      if (this.count > -1) {
         if (speaker > -1) {
            this.drawText(this.labels[speaker], nameX + (-this.boardWidth + 110 + 20) / 2, this.drawH - 40 - 13 + offsetY - 5 - 15, 16758272);
         } else {
            this.drawText("居民", nameX + (-this.boardWidth + 110 + 20) / 2, this.drawH - 40 - 13 + offsetY - 5 - 15, 16758272);
         }
      }

      this.drawImageAt(this.cornerImage, this.boardWidth - 30 - 15, this.drawH - 6 - 7);
   }

   public void markTime() {
      // Starts a new play-time interval.
      this.timeMark = System.currentTimeMillis();
   }

   public void accumulateTime() {
      // Adds whole seconds only, so a 2.9-second interval adds 2, and the fraction is lost when
      // the mark restarts.
      this.elapsedSeconds += (int)((System.currentTimeMillis() - this.timeMark) / 1000L);
      this.markTime();
   }

   public void drawMemoryInfo() {
      // Collects first so that the free figure is current. All three values are shown in kilobytes
      // next to frameCount.
      System.gc();
      int freeMem = (int)Runtime.getRuntime().freeMemory();
      int totalMem = (int)Runtime.getRuntime().totalMemory();
      int usedMem = totalMem - freeMem;
      String text = "";
      this.fillRectOffset(this.boardWidth - 120, 0, 120, 15, 0);
      this.drawShadowText("F" + freeMem / 1024 + ",U" + usedMem / 1024 + ",T" + totalMem / 1024 + ":" + this.frameCount, this.boardWidth - 120, 0, 16777215);
   }

   public int colorForLevel(int id) {
      // Rank 20, 40, 60 and 80 each get their own colour and any other value a default, so mark 2
      // gives rank 40 and red.
      int rank = this.getRank(id);
      if (rank == 20) {
         return 10473347;
      } else if (rank == 40) {
         return 16711680;
      } else if (rank == 60) {
         return 65280;
      } else {
         return rank == 80 ? 5707575 : 13024908;
      }
   }

   public int getRank(int id) {
      // A nonzero mark gives mark * 20. A zero mark falls back to the block category, from -1 to
      // 9, which always gets the default colour.
      return this.charData.markBytes[id] == 0 ? this.getCategory(id) : this.charData.markBytes[id] * 20;
   }

   public boolean isSpecialId(int id) {
      return id >= 29 && id <= 31 || id == 477 || id == 478;
   }

   public int getCategory(int id) {
      // The ranges are the same id blocks that buildSkillTable lists for types 0 to 9.
      if (id >= 3 && id <= 34) {
         return 0;
      } else if (id >= 144 && id <= 186) {
         return 1;
      } else if (id >= 187 && id <= 229) {
         return 2;
      } else if (id >= 230 && id <= 272) {
         return 3;
      } else if (id >= 273 && id <= 294) {
         return 4;
      } else if (id >= 295 && id <= 360) {
         return 5;
      } else if (id >= 361 && id <= 382) {
         return 6;
      } else if (id >= 383 && id <= 404) {
         return 7;
      } else if (id >= 405 && id <= 426) {
         return 8;
      } else {
         return id >= 427 && id <= 448 ? 9 : -1;
      }
   }

   public void drawStatusMessage(int type) {
      // The box is two characters wider than the message. Types 3, 6 and 7 shift it 4 pixels
      // right.
      String message = "";
      int shift = 0;
      switch(type) {
      case 0:
         message = "连接中";
         break;
      case 1:
         message = "跳过中";
         break;
      case 2:
         message = "强化中";
         break;
      case 3:
         message = "赋予中";
         shift = 4;
         break;
      case 4:
         message = "升级中";
         break;
      case 5:
         message = "受信中";
         break;
      case 6:
         message = "读取中";
         shift = 4;
         break;
      case 7:
         message = "保存中";
         shift = 4;
      }

      int boxWidth = (message.length() + 2) * this.charW;
      this.drawFrame(this.centerX - (boxWidth + 16) / 2 + shift, this.centerY - 15, boxWidth + 10, 30, 1840384, 11706488, 0);
      this.graphics.setColor(16777215);
      this.graphics.drawString(message, this.centerX, this.centerY - 8, 17);
   }

   public void drawTextBox(String line1, String line2, String line3) {
      int offset;
      if (line3.length() == 0 && line2.length() == 0) {
         offset = 24;
         this.drawFrame(this.centerX - 59, this.centerY - 15, 118, 30, 1840384, 11706488, 0);
      } else if (line3.length() == 0) {
         offset = 16;
         this.drawFrame(this.centerX - 59, this.centerY - 22, 118, 44, 1840384, 11706488, 0);
      } else {
         this.drawFrame(this.centerX - 59, this.centerY - 32, 118, 64, 1840384, 11706488, 0);
         offset = 8;
      }

      this.drawText(line1, 0, this.centerY - 30 + offset, 14989912);
      this.drawText(line2, 0, this.centerY - 15 + offset, 14989912);
      this.drawText(line3, 0, this.centerY + offset, 14989912);
   }

   public void fillScreen(int color) {
      // Clears the whole canvas, not just the play area.
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
   }

   public void fillMargins(int color) {
      // Paints the areas outside the play area: both sides, the top band, then the bottom band row
      // by row for bottomMargin rows.
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.dataCode, this.canvasH);
      this.graphics.fillRect(this.dataCode + this.boardWidth, 0, this.canvasW - this.dataCode - this.boardWidth, this.canvasH);
      this.graphics.fillRect(0, 0, this.canvasW, this.counter2);

      for(int row = 0; row < this.bottomMargin; ++row) {
         this.graphics.drawLine(0, this.counter2 + this.drawH + row, this.canvasW, this.counter2 + this.drawH + row);
      }

   }

   public void drawShadowText(String text, int x, int y, int color) {
      // Anchor 20 is TOP | LEFT. The text is placed one pixel up and left of the offset point.
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.dataCode - 1, y + this.counter2 - 1, 20);
   }

   public void drawText(String text, int x, int y, int color) {
      // x is relative to the play-area centre and the anchor 17 is TOP | HCENTER, so x 0 centres
      // the text.
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.centerX, y + this.counter2 - 1, 17);
   }

   public void drawCharText(char[] chars, int x, int y, int color) {
      this.graphics.setColor(color);
      this.graphics.drawChars(chars, 0, chars.length, x + this.dataCode - 1, y + this.counter2 - 1, 20);
   }

   public void fillRectOffset(int x, int y, int width, int height, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x + this.dataCode, y + this.counter2, width, height);
   }

   public void fillRect(int x, int y, int width, int height, int color, Graphics g) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRoundRect(x + this.dataCode, y + this.counter2, width, height, arcWidth, arcHeight);
   }

   public void translate(int dx, int dy) {
      this.graphics.translate(dx, dy);
   }

   public void drawRectOffset(int x, int y, int width, int height, int color) {
      this.graphics.setColor(color);
      this.graphics.drawRect(x + this.dataCode, y + this.counter2, width - 1, height - 1);
   }

   public void drawRoundRectOffset(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
      this.graphics.setColor(color);
      this.graphics.drawRoundRect(x + this.dataCode, y + this.counter2, width - 1, height - 1, arcWidth, arcHeight);
   }

   public void drawLineOffset(int x1, int y1, int x2, int y2, int color) {
      this.graphics.setColor(color);
      this.graphics.drawLine(x1 + this.dataCode, y1 + this.counter2, x2 + this.dataCode, y2 + this.counter2);
   }

   public void drawImageAt(Image image, int x, int y) {
      // The clip is limited to the image and then reset to the full canvas, so later drawing is
      // not clipped.
      this.graphics.setClip(x + this.dataCode, y + this.counter2, image.getWidth(), image.getHeight());
      this.graphics.drawImage(image, x + this.dataCode, y + this.counter2, 20);
      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageOn(Image image, int x, int y, Graphics g) {
      g.setClip(x, y, image.getWidth(), image.getHeight());
      g.drawImage(image, x, y, 20);
      g.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageClipped(Image image, int x, int y, int srcX, int srcY, int width, int height) {
      // Draws the whole image shifted by the source point, so only the width by height cell at
      // srcX, srcY shows inside the clip.
      this.graphics.setClip(x + this.dataCode, y + this.counter2, width, height);
      this.graphics.drawImage(image, x + this.dataCode - srcX, y + this.counter2 - srcY, 20);
      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageClippedOn(Image image, int x, int y, int srcX, int srcY, int width, int height, Graphics g) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 20);
      g.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawFramedRect(int x, int y, int width, int height, int fillColor, int borderColor) {
      this.graphics.setColor(fillColor);
      this.graphics.fillRect(x + this.dataCode, y + this.counter2, width, height);
      this.graphics.setColor(borderColor);
      this.graphics.drawRect(x + 1 + this.dataCode, y + 1 + this.counter2, width - 3, height - 3);
   }

   // Draws a number using a horizontal strip of digit glyphs; direction 0 centres it, negative draws right to left.
   public void drawNumber(Image digits, int x, int y, int digitW, int digitH, int value, int direction, int spacing) {
      // Each digit glyph sits at (digit) * digitW in the strip. Direction 0 shifts x left by half
      // the total width and then draws forward: three digits of width 5 with spacing -1 move 6
      // pixels. A negative direction draws from the last digit leftwards, so x is the right end.
      char[] chars = Integer.toString(value).toCharArray();
      int length = chars.length;
      if (direction == 0) {
         x -= length * (digitW + spacing) / 2;
         direction = 1;
      }

      for(int i = 0; i < length; ++i) {
         this.graphics.setClip(x + this.dataCode, y + this.counter2, digitW, digitH);
         int index;
         if (direction < 0) {
            index = length - i - 1;
         } else {
            index = i;
         }

         this.graphics.drawImage(digits, x + this.dataCode - (chars[index] - 48) * digitW, y + this.counter2, 20);
         x += (digitW + spacing) * direction;
      }

      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawIntroAnimation() {
      // Sixty frames in total: frames 0 to 2 for 20 ticks, the cycling sprites for the next 20,
      // frames 3, 0 and 4 for the last 20, then the music stops and the menu state begins.
      ++this.introTick;
      if (this.introTick < 60) {
         this.graphics.drawImage(this.backgroundImage, this.logoX, this.logoY, 3);
      }

      if (this.introTick < 20) {
         this.graphics.drawImage(this.animFrames[0], this.logoX - this.animFrames[0].getWidth() - 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[1], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[2], this.logoX + this.animFrames[2].getWidth() + 6, this.logoY + 12, 3);
      } else if (this.introTick < 40) {
         this.graphics.drawImage(this.spriteImages[this.animIndex1], this.logoX - this.spriteImages[0].getWidth() - 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.spriteImages[this.BUTTON_CHAR], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.spriteImages[this.BUTTON_BYTE], this.logoX + this.spriteImages[0].getWidth() + 6, this.logoY + 12, 3);
         // The three sprite indices each advance mod 3, so the three positions cycle through the
         // three sprites out of step with each other.
         this.animIndex1 = (this.animIndex1 + 1) % 3;
         if (this.animIndex1 == 0) {
            this.animIndex1 = 0;
         }

         this.BUTTON_CHAR = (this.BUTTON_CHAR + 1) % 3;
         if (this.BUTTON_CHAR == 0) {
            this.BUTTON_CHAR = 0;
         }

         this.BUTTON_BYTE = (this.BUTTON_BYTE + 1) % 3;
         if (this.BUTTON_BYTE == 0) {
            this.BUTTON_BYTE = 0;
         }
      } else if (this.introTick < 60) {
         this.graphics.drawImage(this.animFrames[3], this.logoX - this.animFrames[3].getWidth() - 20, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[0], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[4], this.logoX + this.animFrames[4].getWidth() + 7 + 20, this.logoY + 12, 3);
      } else if (this.introTick >= 60) {
         this.stopMusic();
         this.changeState(3);
      }

   }

   public void drawLogo() {
      this.graphics.drawImage(this.logoImages[0], this.logoX - this.logoImages[0].getWidth() / 2, this.canvasH - 55, 20);
      this.graphics.drawImage(this.logoImages[1], this.logoX - this.logoImages[1].getWidth() / 2, this.canvasH - 100, 20);
   }

   public void loadLogoImages() {
      try {
         for(int i = 0; i < 2; ++i) {
            // Errors are ignored, which leaves a missing logo image null.
            this.logoImages[i] = Image.createImage("/img/logo/s" + i + ".png");
         }
      } catch (Exception e) {
         ;
      }

   }

   public void releaseLogo() {
      this.bannerImages = null;
      this.logoImages = null;
   }

   public Image loadImage(String name) {
      try {
         // Returns null when the image cannot be created, after printing the name.
         return Image.createImage("/img/logo/" + name + ".png");
      } catch (Exception e) {
         System.out.println("load_Image:" + name + " don't exist!");
         return null;
      }
   }

   public void drawExitScreen() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
      this.graphics.drawImage(this.exitImage, this.canvasW / 2, this.canvasH / 2, 3);
      // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the two buttons sit in the lower
      // corners.
      this.graphics.drawImage(this.exitButtons[1], 0, this.canvasH, 36);
      this.graphics.drawImage(this.exitButtons[0], this.canvasW, this.canvasH, 40);
   }

   public void drawExitConfirm() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
      switch(this.exitConfirmPage) {
      case 0:
         this.graphics.setColor(16777215);
         this.graphics.drawString("确认退出", this.canvasW / 2, this.canvasH / 2 - 10, 17);
         this.graphics.drawImage(this.exitButtons[1], 0, this.canvasH, 36);
         this.graphics.drawImage(this.exitButtons[0], this.canvasW, this.canvasH, 40);
      default:
      }
   }

   public void handleCommand(int keyCode) {
      // Right soft key leaves the exit screen. Left soft key clears firstRun, which the thread
      // handles on its next pass.
      switch(keyCode) {
      case -7:
         this.assets.subState = -1;
         break;
      case -6:
         this.firstRun = false;
      }

   }

   public void handleCommandAction(int keyCode) {
      // On page 0 the left soft key ends the application at once through the MIDlet.
      switch(keyCode) {
      case -7:
         switch(this.exitConfirmPage) {
         case 0:
            this.assets.subState = -1;
         default:
         }
         break;
      case -6:
         switch(this.exitConfirmPage) {
         case 0:
            this.app.destroyApp(true);
            this.app.notifyDestroyed();
         default:
         }
      }

   }

   public void loadExitImages() {
      // The four buttons are read from the names 00 to 03.
      this.exitImage = this.loadImage("exit");
      this.exitButtons = new Image[4];

      for(int i = 0; i < 4; ++i) {
         this.exitButtons[i] = this.loadImage("0" + i);
      }

   }

   public void releaseExitImages() {
      this.exitImage = null;
      this.exitButtons = null;
   }

   public void loadIntroImages() {
      try {
         // The background, frames 0 to 4 and sprites 5 to 7, with introTick reset so the animation
         // starts over.
         this.backgroundImage = this.loadImage("bg");
         this.animFrames = new Image[5];

         int i;
         for(i = 0; i < this.animFrames.length; ++i) {
            this.animFrames[i] = this.loadImage("" + i);
         }

         this.spriteImages = new Image[3];

         for(i = 0; i < this.spriteImages.length; ++i) {
            this.spriteImages[i] = this.loadImage("" + (i + 5));
         }
      } catch (Exception e) {
         ;
      }

      this.introTick = 0;
   }

   public void releaseIntroImages() {
      this.backgroundImage = null;
      this.animFrames = null;
      this.spriteImages = null;
   }
    Holder mainApp;

    int scale = 2;
    /**
     * Reset on every key press.
     */
    int idleTicks = 0;

    boolean showingScore = false;


    /**
     * When set, paint draws the memory line on top of each frame.
     */
    boolean showMemoryInfo = false;
    boolean paused = false;


    byte[] layerData;

    boolean debugMode = false;
    boolean needsRedraw = false;

    byte tileSize;
    byte cellW;
    byte cellH;
    byte offsetX;
    byte offsetY;
    byte hudRows;
    byte hudCols;







    int[] levelFlags;


    int menuIndex;



    boolean isAttacking;
    boolean isDefending;
    int battleState;
    int turnCounter;
    int sleepMs = 100;



    /**
     * Two description lines per class, read at jobIndex * 2 and jobIndex * 2 + 1.
     */
    String[] skillDescs = {"\u8fd1\u8ddd\u79bb\u653b\u51fb", "\u9ad8\u9632\u5fa1\u529b",
            "\u4e2d\u8ddd\u79bb\u653b\u51fb", "\u9ad8\u62b5\u6297\u529b", "\u8fdc\u8ddd\u79bb\u653b\u51fb",
            "\u9ad8\u56de\u907f\u529b"};
    /**
     * Twenty ranks. drawSlots reads entry rank - 1 after capping the rank at 20.
     */
    String[] rankNames = {"\u4f63\u5175", "\u9884\u5907\u9a91\u58eb", "\u89c1\u4e60\u9a91\u58eb",
            "\u51c6\u9a91\u58eb", "\u6b63\u5f0f\u9a91\u58eb", "\u9a91\u58eb\u961f\u957f", "\u9a91\u58eb\u8425\u957f",
            "\u9a91\u58eb\u56e2\u957f", "\u8fd1\u536b\u9a91\u58eb", "\u8fd1\u536b\u961f\u957f", "\u8fd1\u536b\u56e2\u957f",
            "\u51c6\u7537\u7235", "\u7537\u7235", "\u51c6\u5b50\u7235", "\u5b50\u7235", "\u4f2f\u7235", "\u4faf\u7235",
            "\u516c\u7235", "\u9886\u4e3b", "\u56fd\u738b"};

    String title;
    int animFrame2 = 0;
    byte keyState = 0;







    Image nextButton;


    Image updateButton;



    static final int screenW = 13;
    static final int lineHeight = 20;
    static final int panelW = 11;
    /**
     * Also sizes bufferC, matching the 154 speaker names.
     */
    static final int panelH = 154;
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_SOFT_LEFT = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte KEY_BACK = -23;

    int boxX;
    int frameY;

    static final int STATE_TITLE = 0;
    static final int STATE_LOAD = 2;
    static final int STATE_MAIN_MENU = 3;
    static final int STATE_MENU_FROM_GAME = 4;







    /**
     * The active scene. updateLogic, paint and the key handlers pass work to it in every state
     * other than 0, 1 and 2.
     */
    Scene sceneManager;

















    Font font;

    String titleText="";
    String subtitleText="";
    /**
     * Soft-key texts set by setMessages and showMessages.
     */
    String message = "";
    String label = "";

    /**
     * Set when the application is hidden.
     */
    public boolean quitRequested = false;
    public boolean hasPlayer = false;






    static final int MODE_A = 0;
    static final int MODE_B = 1;
    int subState = 0;


    GameCanvas(MoApp app) {
        // The order matters: the layout before any drawing, the random source before randomRange,
        // and the sound engine and charData before the first loadData. The tips and item tables
        // are loaded next, then the settings, which also set the speed.
        this.app=app;
        itemIds=null;


        itemCounts2=null;//数量


        slotData =null;


        itemCounts=null;


        isAttacking=false;


        battleState=0;


        setFullScreenMode(true);

        initLayout();

        random = new Random();



        engine=new SoundPlayer();




        charData=new ItemCodeTable();


        loadData(50,0,0,0);

        loadData(5,0,0,0);

        title="";
        statusText="";

        handleSaveSlot(1);

        applyGameSpeed();



        // Thirty entries must exist before type 20 writes into them.
        bannerImages=new Image[30];
        loadImages2(20, "title.ida",0,0);


        this.loadLogoImages();

        // Entering the title state before the thread starts means the first paint shows the title.
        m_nMainState=0;

        gameThread = new Thread(this);
        gameThread.start();


        messageLines=new String[6];
        for(int i=0;i<6;i++){
            messageLines[i]="";
        }


        // Type 10 creates uiImages, which the progress bar, the frames and the digits use.
        loadImages2(10, "u/li.ida",0,0);

        try
        {


            nextButton=Image.createImage("/img/u/next.png");
            cornerImage=Image.createImage("/img/u/skip.png");
            this.updateButton = Image.createImage("/img/u/update.png");




            this.loadIntroImages();


        } catch (IOException e)
        {
            e.printStackTrace();
        }


        faceImages=new Image[11];


        labels=new String[154];

        bufferC=new byte[panelH];

        // Loads the sprite table used by drawSprite.
        loadImageAt(101,"e/101.idc",0);



        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


        // Measured on a single wide character.
        charW = font.charWidth("\u8aad".charAt(0));


        this.lineH = font.getHeight();


    }

    public void showNotify()
    {



        // Returning to the screen resumes the game.
        setPaused(false);

    }

    public void hideNotify()
    {
        setPaused(true);
    }

    void setMessages(String message, String label)
    {
        // Null becomes an empty string, so the labels can always be drawn.
        if(message==null)
            message="";

        if(label==null)
            label="";

        this.message=message;
        this.label=label;
    }

    void showMessages(String message, String label)
    {
        if(message==null)
            message="";

        if(label==null)
            label="";

        this.message=message;
        this.label=label;

        drawShadowText(message,5,300,0xff00ff);
        drawShadowText(label,200,300,0xff00ff);
        titleText=message;
        subtitleText=label;

    }

    private void initLayout()
    {

        // Only the 240-pixel layout is handled, and there the play area equals the canvas. Offsets
        // come out as 0, the centre is 120, 160, frameX is 62, frameY 91, boxX 33 and boxY 60.
        canvasW = 240;
        canvasH = 320;

        mode2=canvasW;


        switch (mode2)
        {
            case 240:
                boardWidth = canvasW;
                drawH = canvasH;
                cursor3 = 16;
                counter = 21;

                tileSize = 9;
                mode = 9;
                cellW = 8;
                cellH = 7;
                offsetX = 0;
                offsetY = 0;
                hudRows = 9;
                hudCols = 3;

                break;
            default:
                break;
        }

        dataCode = (canvasW - boardWidth) / 2;
        counter2 = (canvasH - drawH) / 2;

        // A play area larger than the canvas gets no negative offset.
        if(canvasW - boardWidth<0)
            dataCode=0;
        if(canvasH - drawH<0)
            counter2=0;



        // An odd canvas height adds one row to the bottom band so the margins cover it.
        if(canvasH%2==1)
            bottomMargin=counter2+1;
        else
            bottomMargin=counter2;

        centerX = boardWidth / 2;
        centerY = drawH / 2;

        frameX = (boardWidth - 116) / 2;
        frameY = (drawH - 138) / 2;

        boxX = (boardWidth - 174) / 2;
        boxY = (drawH - 200) / 2;


    }



    public void applyGameSpeed()
    {
        int base = 0;
        // Slow, normal and fast map to 90, 60 and 30 milliseconds per frame. Other values keep the
        // current delay.
        switch (bankFlags[4])
        {
            case 0:
                frameDelay = 90 + base;
                break;
            case 1:
                frameDelay = 60 + base;
                break;
            case 2:
                frameDelay = 30 + base;
                break;
        }
    }

    public int getItemCount(int itemId)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
                return itemCounts2[i];
        return 0;
    }

    public boolean hasEmptySlot()
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] < 0)
                return true;
        return false;
    }

    public boolean hasItemCount(int itemId, byte amount)
    {
        int count = 0;
        for (int i = 0; i < slotCount2; i++)
        {
            if (itemIds[i] != itemId)
                continue;
            count += itemCounts2[i];
            if (count >= amount)
                return true;
        }
        return false;
    }

    public boolean removeItem(int itemId)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
            {
                itemIds[i] = -1;
                itemCounts2[i] = 0;
                itemCounts[i] = 0;
                return true;
            }
        return false;
    }

    public boolean consumeItem(int itemId, int count)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
            {
                itemCounts2[i] -= count;
                if (itemCounts2[i] < 0)
                {
                    itemIds[i] = -1;
                    count = -1 * itemCounts2[i];
                    itemCounts2[i] = 0;
                }
                else
                {
                    if (itemCounts2[i] == 0)
                        itemIds[i] = -1;
                    return true;
                }
            }
        return false;
    }

    public int addItem(int itemId, int count, int unusedParam, boolean checkOnly, int extra)
    {
        if (itemId < 0)
            return -1;
        int item = charData.codes[itemId];
        if (itemId == 0)
        {
            if ( !checkOnly)
                battleScene.addTurnTime(count);
            return 1;
        }
        else if (itemId == 1)
        {
            if ( !checkOnly)
                money += count;
            return 1;
        }
        else if (itemId == 2)
        {
            if ( !checkOnly)
                battleScene.addExperience(count);
            return 1;
        }
        else if (item / 100000 != 1)
        {
            int emptySlot = -1;
            // Outside the shop the scene may take part or all of the amount, and a remaining 0
            // counts as success.
            if (battleScene != null && !battleScene.menuScreen.shopMode)
            {
                int amount = battleScene.addResource(itemId, count);
                if (amount > -1)
                    count = amount;
                if (count == 0)
                    return 1;
            }
            for (int i1 = 0; i1 < slotCount2; i1++)
            {
                if (itemIds[i1] != itemId)
                    continue;
                if (itemCounts2[i1] >= 99)
                    return 2;
                if ( !checkOnly)
                {
                    itemCounts2[i1] += count;
                    itemCounts[i1] = 0;
                    // 95 plus 10 is stored as 99, and the excess is dropped.
                    if (itemCounts2[i1] > 99)
                        itemCounts2[i1] = 99;
                }
                return 1;
            }

            for (int slot = 0; slot < slotCount2; slot++)
                if (itemIds[slot] < 0)
                {
                    if ( !checkOnly)
                    {
                        itemIds[slot] = itemId;
                        itemCounts2[slot] = count;
                        itemCounts[slot] = 0;
                    }
                    return 1;
                }
                
        }
        else
        {
        	for (int slot = 0; slot < slotCount2; slot++)
            if (itemIds[slot] < 0)
            {
                if ( !checkOnly)
                {
                    itemIds[slot] = itemId;
                    itemCounts2[slot] = count;
                    itemCounts[slot] = extra;
                }
                return 1;
            }
        }
        return 0;


    }

    public void compactItems()
    {
        int[] newIds = new int[slotCount2];
        int[] newCounts = new int[slotCount2];
        int[] newExtra = new int[slotCount2];
        int count = 0;
        for (int n = 0; n < slotCount2; n++)
        {
            newIds[n] = -1;
            newCounts[n] = 0;
            newExtra[n] = 0;
        }
        for (int n = 0; n < slotCount2; n++)
        {
            if (itemIds[n] > -1)
            {
                newIds[count] = itemIds[n];
                newCounts[count] = itemCounts2[n];
                newExtra[count] = itemCounts[n];
                count++;
            }
        }
        System.arraycopy(newIds, 0, itemIds, 0, itemIds.length);
        System.arraycopy(newCounts, 0, itemCounts2, 0, itemCounts2.length);
        System.arraycopy(newExtra, 0, itemCounts, 0, itemCounts.length);
        newIds = null;
        newCounts = null;
        newExtra = null;
        
        System.gc();
    }




    public void setPaused(boolean paused)
    {


        // Hiding stops the sound and marks the engine inactive, so paint shows the resume prompt
        // until '5' is pressed.
        suspended = paused;


        if (suspended)
        {
            quitRequested = true;


            engine.stopPlayer();

            engine.active = false;
            return;
        }

        // Resuming marks the game paused and resets the scene animation tick unless the mode is 3.
        this.paused = true;
        if (battleScene != null)
        {
            if(battleScene.mode!=3)
                MapScene.animTick2 = 0;
        }

    }

    public void run()
    {
	
        try
        {
            // Sleeps 70 ms in the intro, 5 ms while loading, and frameDelay otherwise, then
            // requests a repaint unless suspended.
            while (gameThread != null)
            {
                // After the exit key clears firstRun, the loop makes one platform request and ends
                // the application.
                if ( !firstRun)
                {


                    try
                    {
                        // 激活指定网址
                        app.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");

                    } catch (Exception e)
                    {
                    }

                    app.destroyApp(true);
                    app.notifyDestroyed();

                    firstRun = true;

                }


                if (m_nMainState == 1)
                    Thread.sleep(70L);
                else if (fadeCounter > -1)
                    Thread.sleep(5L);
                else
                    Thread.sleep(frameDelay);

                if ( !suspended)
                {
                    // While loading, a new tip is chosen every 60 paints.
                    if (fadeCounter > -1 && delay % 60 == 0)
                    {
                        tipIndex = randomRange(0, 20) * 2;
                    }
                    repaint(0, 0, canvasW, canvasH);
                }

            }


        } catch (Exception e)
        {
        }
    }

    public void updateLogic()
    {
        // The counter wraps back to 1 instead of staying negative.
        tickCount += 1;
        if (tickCount < 0)
            tickCount = 1;
        if (fadeCounter > -1)
            runStep();
        else
        {
            if (battleScene != null)
            {
                // Restarts music when a track is set, in the map only when the scene mode is not 0
                // and the cursor count is below 1, and in the menu when no attack is in progress.
                if (battleScene.mode != 0 && engine.trackPath != null &&
                        battleScene.cursor.count < 1)
                    engine.playMusic(-1);
            }
            else if (assets != null && engine.trackPath != null && !isAttacking)
                engine.playMusic(-1);
            if (m_nMainState != 0 && m_nMainState != 1 && m_nMainState != 2)
            {
                // The scene does not update while a talk, a confirm box or an amount box is open.
                if ( !inDialog && messageKind <= -1 && tradeStep <= -1)
                    sceneManager.update();
            }
        }

    }
	
	public void refreshMessages()
	{
        drawShadowText(label,200,300,0xff00ff);
        subtitleText=label;
        drawShadowText(message,5,300,0xff00ff);
        titleText=message;
	}



    public synchronized void paint(Graphics g)
    {

        try {
            // Text shown while the sound engine is inactive, telling the player which key resumes.
            String[] gameMessage = {"按5键继续游戏如果继", "续游戏，通话将受游戏", "音效影响降低通话质量"};
            System.out.println("m_nMainState=============================: "+m_nMainState);
            // While inactive only the prompt is drawn, and no game logic runs.
            if(!engine.active)
            {

                // 清屏
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                g.setColor(0xff0000);

                for (int i = 0; i < gameMessage.length; i++)
                {
                    g.drawString(gameMessage[i],  centerX, centerY-20+30*i,
                            Graphics.TOP | Graphics.HCENTER);
                }

                return;
            }

            graphics=g;
            g.setFont(font);

            // Logic runs inside paint, so one logic step happens per frame.
            updateLogic();


            delay++;
            if(delay>199999999)
                delay=0;

            if(fadeCounter>-1)
            {
                // Nothing is drawn during the first loader steps (below 10), and the previous
                // frame stays on screen.
                if(fadeCounter<10)
                    return;

                drawProgressBar(fadeCounter);

                // Step 100 is drawn once as a full bar, and then loading is marked finished.
                if(fadeCounter>99)
                {
                    fadeCounter=-1;
                }

            }
            else
            {
                if(m_nMainState==STATE_TITLE)
                {

                    fillScreen(0);

                    g.drawImage(bannerImages[21], centerX, centerY-30,  3);
                    this.drawLogo();


                }
                else if(m_nMainState==STATE_INTRO)
                {

                    drawIntroAnimation();
                }
                else if(m_nMainState==STATE_LOAD)
                {

                }
                else
                {

                    try{
                        sceneManager.paint();
                    }catch(Exception x){}


                    // The overlays are drawn in order over the scene: talk, confirm box, amount
                    // box, score.
                    if(inDialog)
                        this.drawDialog();


                    if(messageKind>-1)
                        this.drawConfirmDialog();


                    if(tradeStep>-1)
                        this.drawAmountDialog();



                    if(showingScore){


                        fillRectOffset(centerX-50,centerY,100,40,0x000000	);

                        // fadeStep 1234 is drawn as the digits 1, 2, 3 and 4, 10 pixels apart.
                        this.drawShadowText(""+this.fadeStep/1000,centerX-40,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%1000/100,centerX-30,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%100/10,centerX-20,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%10,centerX-10,centerY+10,0xffffff	);

                        this.fillRectOffset(centerX-10-this.cursor*10,centerY+30,10,2,0x3d11d	);


                    }



                }




                // Margins are painted last so that nothing drawn past the play area stays visible.
                fillMargins(0);
            }

            if(this.showMemoryInfo)
            {
                drawMemoryInfo();
            }

            // A locked engine stops the music and covers the frame with the pause box.
            if(engine.locked) {
                engine.stopPlayer();
                drawPauseOverlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawPauseOverlay()
    {
        drawFrame(centerX-50/2,centerY-30/2,50,30,0x1c1500,0xb2a078,0);
        graphics.setColor(0xffffff);
        graphics.drawString("暂停",
                this.boardWidth / 2,
                this.drawH / 2 -18/2,
                Graphics.TOP | Graphics.HCENTER);
    }
	
	
	public void keyPressed(int keyCode)
	{	 
	      // While inactive every key is ignored except '5', which resumes.
	      if (!engine.active)
        {
            if (keyCode == '5')
                engine.active = true;

            return;

        }
        
		     handleKey(keyCode);

         
	} 
	
	
	 public void playMusic()
    {
        try
        {
            // The player is created and prefetched once and then restarted on each call.
            if (player == null)
            {

                player = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                player.prefetch();

            }

            player.start();
        }
        catch (Exception e)
        {

            System.out.println("G+.mid,\u6fb9\u4f34\u7176\u93c2\u56e6\u6b22\u5a0c\u2103\u6e41\u7035\u714e\u53c6");
        }


    }

    public void stopMusic()
    {
        try
        {
            // Releases the player fully, so the next playMusic call creates a new one.
            if (player != null)
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
	
	    void handleKey(int keyCode)	 
	    {
	    	// Keys are ignored while loading.
	    	idleTicks=0;
	    	
			if(fadeCounter>-1)
				return;
	
		
			try{
			
			if(inDialog)
			{

				 // Fire, '5' and the left soft key turn the page, but only after more than five
				 // frames since the last key.
				 if(keyCode==KEY_FIRE||keyCode=='5'||keyCode==KEY_SOFT_LEFT)
					 {
					 	if(this.delay>5)
					 	{
					 		this.delay=0;
							this.nextTalkPage();	
					 	}
					
					 } 
					 
					 // '#' skips the rest of the talk. In mode 3 the script is marked moving
					 // first, which also stops loadTalkData from opening more talks.
					 if(keyCode=='#')
					 {
						 	if(this.delay>5)
						 	{
						 		this.delay=0;
                 if(battleScene!=null&&battleScene.mode==3)
                 
                 	battleScene.script.moving=true;
						 		this.endTalk();
						 	}

					 } 

			}
			else if(m_nMainState==STATE_TITLE)
			{
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				// The title keys choose sound on (left, which also starts music) or off (right).
				// Both store the choice, free the logo and start the intro.
				if(keyCode==KEY_SOFT_LEFT)
					{
					 bankFlags[1]=1;
					 
					 this.handleSaveSlot(2);
					 
          this.playMusic();
          this.releaseLogo();
					m_nMainState=STATE_INTRO;
					tickCount=0;
					
					}
					
					else if(keyCode==KEY_SOFT_RIGHT)
					{
					
						bankFlags[1]=0;
                this.handleSaveSlot(2);
					this.releaseLogo();
					m_nMainState=STATE_INTRO;
					tickCount=0;
					
					} 
				
		
			}
			else if(m_nMainState==STATE_INTRO)
			{ 
				
			}
			else if(m_nMainState==STATE_LOAD)
			{
			
			}
			else
			{
			
				try{
			
				
				this.sceneManager.keyPressed(keyCode);
				}catch(Exception x){}
			}
				
		
			}catch(Exception x){} 
	    }
	 
		protected void keyReleased(int keyCode)
		{
			// Releases and repeats reach the scene only outside loading and in states above 2.
			if(fadeCounter>-1)
				return;
			if(m_nMainState>STATE_LOAD)
			this.sceneManager.keyReleased(keyCode);
		}
		
		
		protected void keyRepeated(int keyCode)
		{
			if(fadeCounter>-1)
				return;
			if(m_nMainState>STATE_LOAD)
			this.sceneManager.keyRepeated(keyCode);
		}


    public void setSceneManager(Scene sceneManager)
	{
		this.sceneManager=sceneManager;
	}
	
	

	public void loadIconData()
	{
		// Type 19 replaces iconImages with every sheet in u/ic.ida.
		loadImages2(19, "u/ic.ida",0,0);

	}
	
	public void releaseImages()
	{

		iconImages=null;

	}

}
