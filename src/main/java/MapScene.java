import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 地图画面: the map scene that GameCanvas state 9 loads, Executor drives and GameMenuScreen reads.
public class MapScene implements Scene {

    static final int CELL = 16;
    /**
     * The player's actor type. drawActor and animateUnit map it to images[0]. NPC types start at 2
     * + charData.rowCount, so they never reach it.
     */
    static final byte PLAYER = 120;
    /**
     * tileMap holds one code per cell: a monster's index (0 up), -1 free, -2 blocked, -3 the
     * player, and -4 - i for NPC i. Every code must fit a byte, so the NPC codes only reach NPC
     * 124 and the monster indices only reach 127.
     */
    static final byte FREE = -1;
    static final byte BLOCKED = -2;
    static final byte PLAYER_CELL = -3;

    GameCanvas game;
    GameMenuScreen menuScreen;
    Executor script;
    Actor cursor;

    static int animTick2 = 0;
    static int keyState = 0;

    byte mode = 0;
    boolean done = false;
    boolean busy = false;
    boolean skipThrottled = false;
    int frameCount = 0;
    int lastKey = -1; // the direction held: 0 up, 1 right, 2 down, 3 left
    int actionType = 0;
    int state = 0;

    // images
    Image[][] images;
    Image[][] effectImages;
    Image[] digitImages;
    Image[] tileImages;
    Image[] images2;
    Image[] frameImages;
    Image[] uiImages;
    Image[] decoImages;
    Image[] fontImages;
    Image mapImage;

    // map: /dat/mapN.gmp
    int mapWidth;
    int mapHeight;
    byte[] tileMap;
    byte[] tiles;
    int[] buffer = new int[2];
    int tileCount;
    int[] tilePalette;
    byte[][] entries;
    byte[][] exits;
    byte[][] npcData;
    byte[][] triggers;
    int[][] pickups;
    int[] mapRedirects = new int[10];
    int bombLimit;
    int entityCount;
    byte[] bankIndex;
    int camX;
    int camY;
    int cameraTarget;

    // actors
    UnitState[] monsters;
    Actor[] npcs;
    Actor talkPartner;
    int enemyCount2;
    int caseLimit;
    int bombCount2;

    // cN.gci
    int[] firstFlags;
    int[] secondFlags;
    int[] inventory;
    byte[] cellFlags;
    byte[] gateB;
    byte[] bankData;

    // quests and scenarios
    int questIndex;
    int questCount;
    byte[] actionArgs = new byte[4];
    int[] dropTable = new int[11];
    int maxSize;
    byte[] flagsA;
    byte[][] questFlags;
    int[][] cellCosts;
    int marginSize;
    byte[] dataBuf;
    byte[] columnFlags;
    byte[][] rewardRows;
    int[][] spellTargets;
    byte[] cellState = new byte[5];
    byte[] cellA = new byte[10];
    byte[] cellB = new byte[10];
    byte[] cellC = new byte[10];
    byte[] cellD = new byte[10];
    String[] infoLines;
    int infoCount;
    int infoPage;
    int infoPageCount;

    // the player's saved state
    int barHeight;
    int combo;
    int expGained;
    int castPending;
    int maxMp;
    int fatigueLimit;
    int enemyCount;
    int activeSlot;
    int[] quickItems = new int[3];
    int[] quickCounts = new int[3];
    int[] quickSkills = new int[3];
    int[] statBonus = new int[15];
    int[] skillExp = new int[22];
    int[] cooldowns = new int[22];
    int[] skillLevels = new int[22];
    int[] timers = new int[6];
    byte[] sceneFlags = new byte[10];
    int bombCount;
    byte fireState;
    byte moveState;
    int bombKey;
    byte cursorX;
    byte brightness;
    byte facing;
    byte comboState;
    byte actionKind;
    int comboCount4;
    int loadStage;
    int selectedIndex;
    int gridY;
    int defence;
    int level; // the rank (rankNames, the inn's price); the character's level is cursor.count
    int critLevel;
    int expToNext = 1;
    int comboTimer;
    int gatherProgress;
    int[] looks = new int[8]; // the figure's parts (startEffect): an item group each

    // what the map shows for a moment: a hit's damage over an actor, a line about an item
    Actor hitActor;
    int hitValue;
    int hitTimer;
    String notice;
    int noticeTimer;
    int effectId = -1;
    int effectFrame;
    int effectCol;
    int effectRow;

    MapScene(GameCanvas game) {
        this.game = game;
    }

    // ---- keys (Scene) ----

    /** key pressed */
    public void keyPressed(int code) {
        switch (mode) {
        case 0:
            switch (code) {
            case -3:
            case 52:
                // Adding 2 steps back one with wrap and stays non-negative: 0 becomes 2.
                game.jobIndex = (game.jobIndex + 2) % 3;
                break;
            case -4:
            case 54:
                game.jobIndex = (game.jobIndex + 1) % 3;
                break;
            case -5:
            case -6:
            case 53:
                game.resetScene(2);
                break;
            case -7:
                game.changeState(4);
                break;
            }
            break;
        case 1:
            // While a message shows, keys only work it.
            if (game.messageKind > -1) {
                closeMessage(code);
                break;
            }
            switch (code) {
            case -6:
                openMenu(1, false);
                return;
            case -5:
            case 53:
                act();
                return;
            case 48:
                infoPage = 1;
                // Five lines a page, rounded up, with at least one page: 11 lines give 3 pages, 0
                // lines give 1.
                infoPageCount = Math.max(1, (infoCount + 4) / 5);
                changePhase((byte) 4);
                return;
            case 49:
            case 51:
            case 55:
                useQuickItem(code == 49 ? 0 : (code == 51 ? 1 : 2));
                return;
            case 57:
            case 42:
            case 35:
                useQuickSkill(code == 57 ? 0 : (code == 42 ? 1 : 2));
                return;
            }
            // Any other key gives -1 here, and walk() then does nothing.
            lastKey = directionOf(code);
            walk();
            break;
        case 4:
            if ((code == -3 || code == 52) && infoPage > 1)
                infoPage--;
            else if ((code == -4 || code == 54) && infoPage < infoPageCount)
                infoPage++;
            else if (code == 48 || code == -5 || code == 53 || code == -7)
                changePhase((byte) 1);
            break;
        case 2:
            // the shop's buy and sell lists leave their messages (bought, sold, no gold, full bag) to the scene
            if (game.messageKind > -1 && menuScreen.shopMode && menuScreen.menuPage < 12) {
                // Only confirm and cancel close the shop's message; other keys are swallowed until
                // then.
                if (code == -5 || code == -6 || code == -7 || code == 53) {
                    game.messageKind = -1;
                    game.setMessages("", "\u53d6\u6d88");
                }
                break;
            }
            menuScreen.handleKey(code);
            break;
        case 3:
            script.onKey(code);
            break;
        }
    }

    /** phase 2: the in-game menu (GameMenuScreen), or its shop form */
    void openMenu(int page, boolean shop) {
        changePhase((byte) 2);
        game.delay = 0;
        menuScreen.loadUiIcons();
        menuScreen.open(page, shop);
        game.setMessages("", "\u53d6\u6d88");
    }

    /** key released */
    public void keyReleased(int code) {
        // Only releasing the direction held stops the walk; releasing another key keeps it going.
        if (directionOf(code) == lastKey)
            lastKey = -1;
    }

    /** key repeated */
    public void keyRepeated(int code) {
        if (mode == 1)
            lastKey = directionOf(code);
    }

    /** the per-frame update */
    public void update() {
        frameCount++;
        // Effect frames advance every second tick, in any mode, and the effect ends when the frame
        // index passes its frame count.
        if (effectId > -1 && ++effectFrame / 2 >= game.charData.scratchRows[effectId].length)
            effectId = -1;
        switch (mode) {
        case 0:
            // the class is built (loading steps 2 to 8): go on loading the world
            if (cursor.count > 0)
                game.resetScene(25);
            break;
        case 1:
            // This is capacity before this tick's step. Arrival is detected only when a step that
            // was under way ends this tick. A step that walk() starts this tick began at capacity
            // == size, so it does not count as arrival.
            int moving = cursor.capacity;
            walk();
            advanceMoveTick(cursor);
            // The view follows the player only while cameraTarget is 0.
            if (cameraTarget == 0)
                setCamera(cursor.col, cursor.row);
            if (moving < cursor.size && cursor.capacity == cursor.size)
                arrive();
            moveMonsters();
            break;
        case 3:
            script.tick();
            break;
        }
    }

    /** the player steps toward the direction held, if the cell there is free */
    private void walk() {
        // A new step waits until the last is fully drawn. The facing turns even toward a blocked
        // cell.
        if (lastKey > -1 && cursor.capacity == cursor.size) {
            cursor.kind = (byte) lastKey;
            if (canEnter(cursor.col + dx(lastKey), cursor.row + dy(lastKey)))
                moveOne(cursor, lastKey);
        }
    }

    /** the drawing */
    public void paint() {
        if (mode == 0) {
            game.fillScreen(0);
            game.drawSlots(-1);
            game.refreshMessages();
            return;
        }
        game.fillScreen(0);
        if (mapImage != null)
            game.drawImageAt(mapImage, -camX, -camY);
        for (int i = 0; pickups != null && i < pickups.length; i++)
            if (pickups[i][1] > -1)
                game.drawItemIcon(pickups[i][0] % mapWidth * CELL - camX + 2, pickups[i][0] / mapWidth * CELL - camY + 2, pickups[i][1]);
        for (int i = 0; npcs != null && i < npcs.length; i++)
            drawActor(npcs[i]);
        for (int i = 0; monsters != null && i < monsters.length; i++)
            drawActor(monsters[i]);
        // done hides the player.
        if (!done)
            drawActor(cursor);
        if (effectId > -1) {
            ItemCodeTable t = game.charData;
            int f = effectFrame / 2;
            // Centred in the cell, using spareRows and holdRows as the frame's width and height.
            game.drawImageClipped(effectImages[effectId][0], effectCol * CELL - camX + (CELL - t.spareRows[effectId][f]) / 2,
                    effectRow * CELL - camY + (CELL - t.holdRows[effectId][f]) / 2, t.scratchRows[effectId][f],
                    t.workRows[effectId][f], t.spareRows[effectId][f], t.holdRows[effectId][f]);
        }
        drawStatus();
        if (mode == 2)
            menuScreen.paint();
        else if (mode == 4)
            menuScreen.drawMapPanel();
        game.refreshMessages();
    }

    // ---- loading steps of GameCanvas.runStep state 9 ----

    /** kind 0 a new game, 1 a saved one */
    public void initMenu(int kind) {
        menuScreen = new GameMenuScreen(game, this);
        script = new Executor(this);
        cursor = new Actor();
        cursor.type = PLAYER;
        cursor.kind = 2;
        game.dirty = true;
        game.allocateSlots();
        game.ensureExtras();
        // A new game starts with an empty bag, equipment, quick bar and quest list.
        if (kind == 0) {
            for (int i = 0; i < game.slotCount2; i++)
                game.itemIds[i] = -1;
            for (int i = 0; i < 7; i++)
                game.buffer[i] = -1;
            for (int i = 0; i < 3; i++) {
                quickItems[i] = -1;
                quickSkills[i] = -1;
            }
            for (int i = 0; i < 10; i++)
                cellA[i] = cellB[i] = -1;
            game.money = 0;
            game.elapsedSeconds = 0;
            game.hoverIndex = -1;
            questIndex = -1;
            level = 1;
            game.markTime();
        }
    }

    /** the quest tables */
    public void init() {
        game.loadData(17, 0, 0, 0);
        marginSize = 0;
        InputStream in;
        // Counts the timed quests from quest2.gqt up to the first missing file; a gap ends the
        // count. Each stream is only tested, so it is closed at once.
        while ((in = getClass().getResourceAsStream("/dat/quest" + (marginSize + 2) + ".gqt")) != null) {
            marginSize++;
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        dataBuf = new byte[marginSize];
        columnFlags = new byte[marginSize];
        // One row per timed quest, found by kind - 2 (questBytes, questInts).
        rewardRows = new byte[marginSize][4];
        spellTargets = new int[marginSize][11];
    }

    /** the character: a saved one is read back, a new one starts at level 1 */
    public void initLevel() {
        if (!game.firstRun2) {
            game.loadBankData(0);
            game.loadData(16, questIndex, 0, 0); // the main quest stage: its map, scenario, drops and talk
        } else
            cursor.count = 1;
        // Level squared times 20: level 1 needs 20, level 3 needs 180.
        expToNext = cursor.count * cursor.count * 20;
    }

    /** the class's data; a saved game reads back the player's state */
    public void initPlayer() {
        game.loadData(70, 0, game.jobIndex, 0);
        if (!game.firstRun2) {
            game.readHeaderAlt();
            refreshDefence(); // defence is kept apart (jik_00.s), from what the stats and equipment give
            return;
        }
        // statBonus 9 to 14 are the six stats, taken from the class's firstFlags.
        for (int i = 9; i < 15; i++)
            statBonus[i] = firstFlags[i - 9];
        // HP is 30 plus 5 per CON (CON 4 gives 50); MP is 10 plus 3 per MEN.
        cursor.maxProgress = 30 + statBonus[10] * 5;
        cursor.progress = cursor.maxProgress;
        maxMp = 10 + statBonus[12] * 3;
        // statBonus[2] is the current MP.
        statBonus[2] = maxMp;
        fatigueLimit = 100;
        refreshStats();
        // refreshArmor must run before refreshDefence, which starts from statBonus[5].
        refreshArmor();
        refreshDefence();
        refreshResistance();
        refreshSecondaryStats();
    }

    /** the state every map starts from */
    public void startLevel() {
        cursor.capacity = cursor.size;
        cursor.state = 0;
        done = false;
    }

    public void releaseMap() {
        tileMap = null;
        tiles = null;
        mapImage = null;
    }

    /** the player's sprites and the effects */
    public void loadImages() {
        game.loadLevelChar(0, game.jobIndex, -1);
        game.loadIconData();
        game.loadData(3, 0, 0, 0);
        for (int i = 0; i < effectImages.length; i++) {
            game.loadImageAt(100, "e/" + i + ".idc", i);
            game.loadImages2(1, "e/" + i + ".ida", i, 0);
        }
    }

    public void prepareStage() {
        npcs = null;
        monsters = null;
        talkPartner = null;
        game.charData.rowCount = 0;
        game.charData.count = 0;
    }

    /** reads /dat/mapN.gmp: size, kind, music, tile palette, cells, entries, NPCs and exits */
    public void loadLevel(int map) {
        InputStream in = getClass().getResourceAsStream("/dat/map" + map + ".gmp");
        try {
            // Layout: width, height, kind (0 has monsters), music, tile count and palette,
            // width*height cells, then tables each led by a row-count byte.
            mapWidth = in.read();
            mapHeight = in.read();
            buffer[0] = in.read();
            buffer[1] = in.read();
            tileCount = in.read();
            tilePalette = new int[tileCount];
            for (int i = 0; i < tileCount; i++)
                tilePalette[i] = in.read();
            tiles = new byte[mapWidth * mapHeight];
            in.read(tiles, 0, tiles.length);
            tileMap = new byte[tiles.length];
            for (int i = 0; i < tiles.length; i++)
                tileMap[i] = (tiles[i] & 0x40) != 0 ? BLOCKED : FREE;
            entries = readTable(in, 3);
            npcData = readTable(in, 7);
            exits = readTable(in, 4);
            triggers = readTable(in, 3);
            byte[][] items = readTable(in, 5);
            // Eight extra slots beyond the map's own items hold drops from fallen monsters
            // (applyDrop kind 1). Once every slot is taken, a further drop is not placed.
            pickups = new int[items.length + 8][3];
            for (int i = 0; i < pickups.length; i++)
                pickups[i][1] = -1;
            for (int i = 0; i < items.length; i++) {
                // The pickup's cell index is row * width + col. The item id is bytes 2 and 3, high
                // byte first; bytes 0x01, 0x2c give 300.
                pickups[i][0] = items[i][1] * mapWidth + items[i][0];
                pickups[i][1] = ((items[i][2] & 0xff) << 8) | (items[i][3] & 0xff);
                pickups[i][2] = items[i][4];
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // npcData rows are id, NPC kind, col, row, facing, and two bytes of talk id.
        game.charData.count = npcData.length;
        game.charData.auxRows = new byte[npcData.length][6];
        game.charData.ranks = new int[npcData.length];
        for (int k = 0; k < npcData.length; k++)
            game.loadData(1, npcData[k][1], k, 0);
    }

    /** an entry (col, row, facing) of another map's file */
    private byte[] entryOf(int map, int entry) {
        byte[] cell = new byte[3];
        InputStream in = getClass().getResourceAsStream("/dat/map" + map + ".gmp");
        try {
            // Skips to the entry table: width*height cells, then 2 bytes (kind, music), then the
            // palette's count byte and its entries. The +1 is the entry table's row count. For a
            // 20x15 map with 8 tiles, entry 2 skips 8 + 300 + 1 + 6 = 315 bytes after the count.
            int size = in.read() * in.read();
            RecordUtil.skipFully(in, 2);
            RecordUtil.skipFully(in, in.read() + size + 1 + entry * 3);
            in.read(cell, 0, 3);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cell;
    }

    private byte[][] readTable(InputStream in, int width) throws IOException {
        byte[][] rows = new byte[in.read()][width];
        for (int i = 0; i < rows.length; i++)
            in.read(rows[i], 0, width);
        return rows;
    }

    public void playMusic() {
        game.engine.playBgm(0, buffer[1]);
    }

    /** a new game or a map change puts the player on the entry cell the game asks for */
    public void moveToTarget(int map) {
        // Without placeAtEntry or with no such entry, the player keeps the saved cell.
        if (game.placeAtEntry && game.entryIndex < entries.length) {
            cursor.col = entries[game.entryIndex][0];
            cursor.row = entries[game.entryIndex][1];
            cursor.kind = entries[game.entryIndex][2];
        }
        occupyCell(cursor);
    }

    /** the map's NPCs on their cells */
    public void placeNpcs(int map) {
        npcs = new Actor[npcData.length];
        for (int k = 0; k < npcData.length; k++) {
            UnitState npc = new UnitState();
            npc.sub = npcData[k][0];
            // act() turns this type back into the auxRows row with type - 2 - rowCount, so both
            // must see the same charData.rowCount.
            npc.type = (byte) (2 + k + game.charData.rowCount);
            // index/total keep the home cell while col/row change.
            npc.index = npc.col = npcData[k][2];
            npc.total = npc.row = npcData[k][3];
            npc.kind = npcData[k][4];
            // The talk id is two bytes, high first, and is handed to loadTalkData by act().
            npc.count2 = ((npcData[k][5] & 0xff) << 8) | (npcData[k][6] & 0xff);
            npc.capacity = npc.size;
            npcs[k] = npc;
            occupyCell(npc);
        }
    }

    /** tile images that no cell of this map uses are let go */
    public void unloadInactiveTiles() {
        boolean[] used = new boolean[tileCount];
        for (int i = 0; i < tiles.length; i++)
            used[tiles[i] & 0x3f] = true;
        for (int k = 0; k < tileCount; k++)
            if (!used[k])
                tileImages[k] = null;
    }

    /** draws every cell's tile on one image of the whole map */
    public void buildMapImage() {
        mapImage = Image.createImage(mapWidth * CELL, mapHeight * CELL);
        Graphics g = mapImage.getGraphics();
        for (int i = 0; i < tiles.length; i++)
            game.drawImageOn(tileImages[tiles[i] & 0x3f], i % mapWidth * CELL, i / mapWidth * CELL, g);
    }

    /** the map's monsters; a town (kind 1) has none */
    public void spawnMonsters(int entry) {
        // A map of kind other than 0 has no monsters.
        if (buffer[0] != 0)
            return;
        game.loadData(60, game.mapId, entry, 0);
        for (int i = 0; i < monsters.length; i++) {
            // The search starts at a random cell and steps forward, wrapping, to the next free
            // cell that is not an exit. The tries are bounded by the cell count, so a map with no
            // such cell cannot loop forever.
            int cell = game.randomRange(0, tileMap.length);
            for (int tries = 0; tries < tileMap.length && (tileMap[cell] != FREE || exitAt(cell)); tries++)
                cell = (cell + 1) % tileMap.length;
            monsters[i].index = monsters[i].col = cell % mapWidth;
            monsters[i].total = monsters[i].row = cell / mapWidth;
            occupyCell(monsters[i]);
        }
    }

    /** centres the view on a cell, inside the map's edges */
    public void setCamera(int col, int row) {
        // The cell's centre minus half the board, plus the moving offset so the view glides with
        // the step. Col 10 on a 176 px board gives 160 + 8 - 88 = 80 before clamping.
        camX = clamp(col * CELL + CELL / 2 - game.boardWidth / 2 + offsetX(cursor), mapWidth * CELL - game.boardWidth);
        camY = clamp(row * CELL + CELL / 2 - game.drawH / 2 + offsetY(cursor), mapHeight * CELL - game.drawH);
    }

    private int clamp(int v, int max) {
        // A map narrower than the view gives a negative max, and half of it centres the map. A 128
        // px map on a 176 px board gives -48, so camX is -24 and the map is drawn 24 px in.
        if (max < 0)
            return max / 2;
        return v < 0 ? 0 : (v > max ? max : v);
    }

    /** which actor the view follows: 0 the player */
    public void setTargetIndex(int index) {
        cameraTarget = index;
    }

    /** a scenario bound to this map at the main quest's stage (quest0.gqt: map, scenario) starts */
    public void processPending() {
        // Byte 0 is the map, read unsigned; byte 1 is the scenario (-1 none). It runs only once,
        // while unmarked.
        if ((actionArgs[0] & 0xff) == game.mapId && actionArgs[1] > -1 && !marked(actionArgs[1])) {
            game.loadData(19, actionArgs[1], 0, 0);
            script.mode = actionArgs[1];
            if (script.length > 0)
                mode = 3;
        }
    }

    public void changePhase(byte phase) {
        // Leaving the menu.
        if (mode == 2 && phase != 2) {
            menuScreen.close();
            menuScreen.shopMode = false; // items taken after a shop count toward quests again (addItem)
            game.loadIconData(); // the items lying on the map are drawn with them
        }
        mode = phase;
        // Cleared so a direction held across the phase change does not keep walking.
        lastKey = -1;
        if (phase == 1)
            game.setMessages("\u8a2d\u5b9a", "");
        else if (phase == 3)
            script.restart();
    }

    public void releaseImages() {
        images = null;
        effectImages = null;
        tileImages = null;
        digitImages = null;
        mapImage = null;
        tileMap = null;
    }

    /** a quest talk (kind 1 or 2) has ended */
    public void endQuestTalk() {
        // Talk 1 gives 1, talk 2 gives 0.
        activeSlot = 2 - game.count; // talk 1 gives the main quest's stage, talk 2 ends it (saved)
        if (game.count == 2) {
            questIndex++;
            game.loadData(16, questIndex, 0, 0);
        }
        cursor.next = null;
        talkPartner = null;
    }

    public void initUnit(UnitState unit, byte index, byte kind, byte a, byte b) {
        unit.sub = index;
        unit.type = 2;
        unit.kind = kind;
        unit.count = game.charData.levels[0];
        unit.maxProgress = game.charData.hitPoints[0];
        unit.progress = unit.maxProgress;
        unit.capacity = unit.size;
    }

    /** the NPC a talk line's marker points at */
    public Actor findSpeaker(int id) {
        return findActor(id);
    }

    /** a speaker marker over the actor */
    public void drawMarker(Actor actor, byte face) {
        int x = actor.col * CELL - camX + offsetX(actor) + CELL / 2;
        int y = actor.row * CELL - camY + offsetY(actor) - 8;
        game.fillRectOffset(x - 3, y, 7, 5, face == 0 ? 0xffff00 : 0xffffff);
    }

    // ---- cells and actors, as Executor drives them ----

    private int codeOf(Actor actor) {
        // An actor on no list gets FREE, so occupyCell leaves its cell free.
        if (actor == cursor)
            return PLAYER_CELL;
        for (int i = 0; monsters != null && i < monsters.length; i++)
            if (monsters[i] == actor)
                return i;
        for (int i = 0; npcs != null && i < npcs.length; i++)
            if (npcs[i] == actor)
                return -4 - i;
        return FREE;
    }

    public void occupyCell(Actor actor) {
        tileMap[actor.row * mapWidth + actor.col] = (byte) codeOf(actor);
        if (actor instanceof UnitState)
            ((UnitState) actor).visible = true;
    }

    public void releaseCell(Actor actor, boolean drop) {
        int cell = actor.row * mapWidth + actor.col;
        // The cell is cleared only while it still holds this actor's code, so an actor already
        // standing there is not erased.
        if (tileMap[cell] == codeOf(actor))
            tileMap[cell] = FREE;
        if (actor instanceof UnitState)
            ((UnitState) actor).visible = false;
    }

    public void swapCell(Actor actor, int from, int to) {
        // Same guard as releaseCell: the old cell is freed only if this actor still owns it.
        if (tileMap[from] == codeOf(actor))
            tileMap[from] = FREE;
        tileMap[to] = (byte) codeOf(actor);
    }

    /** id 0 is the player, others the map's NPCs, then the monsters from 100 */
    public Actor findActor(int id) {
        if (id == 0)
            return cursor;
        for (int i = 0; npcs != null && i < npcs.length; i++)
            if (npcs[i].sub == id)
                return npcs[i];
        // NPCs are matched by sub first, so an NPC with sub 100 or more hides the monster of that
        // id.
        if (monsters != null && id >= 100 && id - 100 < monsters.length)
            return monsters[id - 100];
        return null;
    }

    /** the NPCs with the next ids follow the actor */
    public void linkFollowers(Actor actor) {
        Actor a = actor;
        // Up to three followers, ids sub+1 to sub+3. The chain ends at the first id with no actor.
        for (int id = actor.sub + 1; id < actor.sub + 4 && a != null; id++) {
            a.next = findActor(id);
            a = a.next;
        }
    }

    /** the map's monsters move as one group */
    public void linkGroup(Actor actor) {
        Actor a = actor;
        // Only the first four monsters are looked at, the leader skipped. The chain always ends in
        // null.
        for (int i = 0; monsters != null && i < monsters.length && i < 4; i++)
            if (monsters[i] != actor) {
                a.next = monsters[i];
                a = a.next;
            }
        a.next = null;
    }

    /** the actor in front of the speaker is its partner */
    public void linkFacing(Actor actor, byte kind) {
        actor.next = actorAt(actor.col + dx(kind), actor.row + dy(kind));
    }

    Actor actorAt(int col, int row) {
        if (col < 0 || row < 0 || col >= mapWidth || row >= mapHeight)
            return null;
        int code = tileMap[row * mapWidth + col];
        if (code > -1)
            return monsters[code];
        if (code <= -4)
            return npcs[-4 - code];
        return code == PLAYER_CELL ? cursor : null;
    }

    public void moveUpOne(Actor actor) {
        moveOne(actor, 0);
    }

    public void moveRightOne(Actor actor) {
        moveOne(actor, 1);
    }

    public void moveDownOne(Actor actor) {
        moveOne(actor, 2);
    }

    public void moveLeftOne(Actor actor) {
        moveOne(actor, 3);
    }

    /** the actor leaves its cell for the next one; the move is drawn over the next size ticks */
    void moveOne(Actor actor, int dir) {
        // The actor owns its new cell as soon as the step starts, so canEnter rejects it at once.
        // The drawing is pulled back by offsetX/offsetY until capacity reaches size.
        int from = actor.row * mapWidth + actor.col;
        actor.col += dx(dir);
        actor.row += dy(dir);
        swapCell(actor, from, actor.row * mapWidth + actor.col);
        actor.capacity = 0;
        actor.state = 1;
    }

    public void advanceMoveTick(Actor actor) {
        if (actor.capacity < actor.size) {
            actor.capacity++;
            // The stride frame is 1 for the first half of the step and 0 after. With size 8,
            // capacity 1-3 shows frame 1 and 4-8 shows frame 0.
            actor.slot = actor.capacity < actor.size / 2 ? 1 : 0;
            if (actor.capacity == actor.size)
                actor.state = 0;
        }
    }

    /** the player's step under a scenario, with the view following */
    public void updateCursor() {
        // animTick2 at -5 makes the player step on the spot without moving.
        if (animTick2 == -5) {
            cursor.slot = (cursor.slot + 1) % 2;
            return;
        }
        // Under a scenario the player keeps stepping the way they face, without canEnter.
        if (cursor.capacity == cursor.size)
            moveOne(cursor, cursor.kind);
        advanceMoveTick(cursor);
        setCamera(cursor.col, cursor.row);
    }

    /** the actor stands on its cell */
    public void standStill(Actor actor) {
        actor.capacity = actor.size;
        actor.state = 0;
        actor.slot = 0;
    }

    public void scrollUp(int pos) {
        camY = clamp(camY - CELL / 2, mapHeight * CELL - game.drawH);
    }

    public void scrollRight(int pos) {
        camX = clamp(camX + CELL / 2, mapWidth * CELL - game.boardWidth);
    }

    public void scrollDown(int pos) {
        camY = clamp(camY + CELL / 2, mapHeight * CELL - game.drawH);
    }

    public void scrollLeft(int pos) {
        camX = clamp(camX - CELL / 2, mapWidth * CELL - game.boardWidth);
    }

    /** a scenario's event: kind a 0 opens the shop form of the menu at page b; the others end the scenario
     *  with a message: 1 gives or ends quest c of kind b (giveQuest), 2 offers sub-job b (its question,
     *  answered in closeMessage; message 95 once one is learned), 3 teaches a skill (learnSkill) */
    public void startEvent(int target, byte a, byte b, byte c) {
        if (a == 0) {
            openMenu(b, true);
            return;
        }
        changePhase((byte) 1);
        if (a == 1) {
            giveQuest(b, c);
        } else if (a == 2 && game.hoverIndex > -1) {
            game.setMessage(0, 95);
        } else if (a == 2) {
            game.questionId = (byte) (64 + b);
            game.setMessage(1, 64 + b);
        } else if (a == 3) {
            learnSkill();
        }
    }

    /** a quest giver: its quest in the list ends once isQuestDone finds it done (the items it asks for are
     *  taken, the drop of its row's int 1 is given, as the main quest's stage gives its own at its end);
     *  a quest not in the list is taken while no timed quest (of quest2.gqt on) runs and the list has room */
    void giveQuest(int kind, int index) {
        // The quest list: cellA index, cellB kind, cellC deeds counted, cellD scenario mark;
        // questCount entries in use.
        for (int i = 0; i < questCount; i++)
            if (cellA[i] == index && cellB[i] == kind) {
                if (isQuestDone(kind, index)) {
                    int[] ints = questInts(kind, index);
                    if (questBytes(kind, index)[0] == 1)
                        game.consumeItem(ints[6], ints[7]);
                    removeQuest(index, kind);
                    game.setMessage(0, 8);
                    applyDrop(ints[1], 0, (byte) 0);
                }
                return;
            }
        // Any timed quest in the list blocks taking a new one.
        for (int i = 0; i < questCount; i++)
            if (cellB[i] > 1) {
                game.setMessage(0, 71);
                return;
            }
        // The list holds 10 (cellA..cellD). Message 70 is for a side quest, 6 for the others.
        if (questCount == 10) {
            game.setMessage(0, kind == 1 ? 70 : 6);
            return;
        }
        // A timed quest's data is loaded into row kind - 2 of rewardRows and spellTargets.
        if (kind > 1)
            game.loadData(18, index, kind - 2, 0);
        cellA[questCount] = (byte) index;
        cellB[questCount] = (byte) kind;
        cellC[questCount] = cellD[questCount] = 0;
        questCount++;
        game.setMessage(0, 7);
    }

    /** a trainer teaches the next skill not learned, in the skill page's order (the class's ten, then the
     *  passive ones), for 10 experience a place in that order; one after a skill that rises by use waits
     *  until that skill has risen once (message 38) */
    void learnSkill() {
        int k = 0;
        // Skill 21 (the sub-job) is never taught here. Place k costs (k + 1) * 10, so place 3
        // costs 40.
        while (k < 21 && skillLevels[k] > 0)
            k++;
        if (k == 21)
            return;
        // Only the class skills 1 to 9 wait on the one before them.
        if (k > 0 && k < 10 && !isPassiveSkill(k - 1, false) && skillLevels[k - 1] < 2)
            game.setMessage(0, 38);
        else if (expGained < (k + 1) * 10)
            game.setMessage(0, 34);
        else {
            expGained -= (k + 1) * 10;
            skillLevels[k] = 1;
        }
    }

    /** effect id of anief.gaf (effectImages, frames cut by e/id.idc) over the cell (x, y), or over actor a */
    public void playAnimation(int id, byte a, byte b, int x, int y, byte layer, int delay) {
        Actor over = findActor(a);
        effectId = id;
        effectFrame = 0;
        // x and y both 0 mean "over actor a" whenever a is found.
        effectCol = x == 0 && y == 0 && over != null ? over.col : x;
        effectRow = x == 0 && y == 0 && over != null ? over.row : y;
    }

    /** is the quest done (the menu draws it blue): a side quest (kind 1, quest1.gqt row index) or the quest
     *  of quest<kind>.gqt asks, when its byte 0 is 1, for int 7 of the item int 6 in the bag, else for
     *  int 7 deeds counted in cellC; the main quest (kind 0) ends with its talk, not in the menu */
    public boolean isQuestDone(int kind, int index) {
        if (kind < 1)
            return false;
        int[] ints = questInts(kind, index);
        if (questBytes(kind, index)[0] == 1)
            return game.getItemCount(ints[6]) >= ints[7];
        for (int i = 0; i < questCount; i++)
            if (cellA[i] == index && cellB[i] == kind)
                return cellC[i] >= ints[7];
        return false;
    }

    /** a listed quest's four bytes: a side quest (kind 1) its row of quest1.gqt, others the row of quest<kind>.gqt */
    private byte[] questBytes(int kind, int index) {
        // Kind 1 picks the row by index; the other kinds use row kind - 2, whatever the index.
        return kind == 1 ? questFlags[index] : rewardRows[kind - 2];
    }

    /** the quest's eleven ints, of the same row */
    private int[] questInts(int kind, int index) {
        return kind == 1 ? cellCosts[index] : spellTargets[kind - 2];
    }

    /** a drop: item index * 100 + count; kind 0 goes to the bag, 1 lies on the cell of the actor that fell */
    public void applyDrop(int drop, int stage, byte kind) {
        if (drop <= 0)
            return;
        if (kind == 0) {
            // 1203 gives item 12, count 3. Counts above 99 cannot be packed.
            if (game.addItem(drop / 100, drop % 100, 0, false, 0) == 1)
                addMessage(drop / 100, drop % 100);
            return;
        }
        for (int i = 0; i < pickups.length; i++)
            if (pickups[i][1] < 0) {
                // For a drop on the map, stage is the cell index, as pickups[i][0] expects.
                pickups[i][0] = stage;
                pickups[i][1] = drop / 100;
                pickups[i][2] = drop % 100;
                return;
            }
    }

    /** a line on the map about an item taken; item -1: the bag is full */
    public void addMessage(int item, int count) {
        if (item < 0) {
            game.setMessage(0, 2);
            return;
        }
        game.loadData(10, item, 0, 0);
        notice = game.charData.label + " x" + count;
        noticeTimer = 20;
    }

    /** a scenario that could not give its item may run again */
    public void unmarkScenario(byte mark) {
        for (int i = 0; i < 10; i++) {
            if (i < 5 && cellState[i] == mark)
                cellState[i] = 0;
            if (cellD[i] == mark)
                cellD[i] = 0;
        }
    }

    /** experience past expToNext raises the level, with five points to spend */
    public void addExperience(int amount) {
        expGained += amount;
        // A loop, so a big gain can raise several levels. From level 1 with 110 gained: 20 used
        // for level 2, then 80 for level 3, and 10 remains toward 180.
        while (expGained >= expToNext) {
            expGained -= expToNext;
            cursor.count++;
            statBonus[0] += 5;
            expToNext = cursor.count * cursor.count * 20;
            cursor.progress = cursor.maxProgress;
            statBonus[2] = maxMp;
        }
    }

    // ---- free play ----

    /** fire: talk to the NPC in front, hit the monster in front, or take what lies here */
    private void act() {
        Actor front = actorAt(cursor.col + dx(cursor.kind), cursor.row + dy(cursor.kind));
        // Codes of -4 and below are NPCs; 0 and up are monsters.
        if (front != null && codeOf(front) <= -4) {
            // The NPC turns to face the player: the opposite direction is (kind + 2) % 4.
            front.kind = (byte) ((cursor.kind + 2) % 4);
            // an NPC kind with a scenario (cha.gnr byte 1) runs it, unmarked, at the quest stage it names;
            // otherwise the NPC talks, a talk of the kind its byte 2 gives (20 the inn)
            byte[] npc = game.charData.auxRows[front.type - 2 - game.charData.rowCount];
            int scenario = npc[1];
            if (scenario > 0)
                game.loadData(19, scenario, 0, 1);
            if (scenario > 0 && script.length > 0) {
                script.mode = scenario;
                changePhase((byte) 3);
            } else {
                game.loadTalkData(npc[2], ((UnitState) front).count2);
            }
        } else if (front != null && codeOf(front) > -1) {
            strike(front, 0);
        } else if (game.bankFlags[5] == 0) {
            takePickup();
        }
    }

    /** the player's blow (and a skill's power) on a monster; one that falls gives its experience and drop */
    private void strike(Actor monster, int power) {
        // Attack, doubled while timers[3] runs, plus the skill's power plus random minus the
        // monster's level, and never below 1.
        hit(monster, Math.max(1, statBonus[4] * (timers[3] > 0 ? 2 : 1) + power + game.randomRange(0, 4) - monster.count));
        if (monster.progress <= 0) {
            releaseCell(monster, true);
            addExperience(game.charData.expRewards[0]);
            byte[] kind = game.charData.codeRows[0];
            // The drop is the item id in bytes 1-2 with the count in byte 3, packed as item * 100
            // + count and laid on the monster's cell.
            applyDrop((((kind[1] & 0xff) << 8) | (kind[2] & 0xff)) * 100 + kind[3], monster.row * mapWidth + monster.col, (byte) 1);
        }
    }

    private void hit(Actor actor, int damage) {
        actor.progress -= damage;
        // HP stops at 0 so the bars stay non-negative and moveMonsters' == 0 test catches the
        // fall.
        if (actor.progress < 0)
            actor.progress = 0;
        hitActor = actor;
        hitValue = damage;
        // The number is shown for 8 ticks and rises as hitTimer counts down (drawStatus).
        hitTimer = 8;
    }

    /** the end of a step: what lies on the cell, a scenario bound to it, an exit */
    private void arrive() {
        // bankFlags[5] 1 takes items on arrival.
        if (game.bankFlags[5] == 1)
            takePickup();
        int cell = cursor.row * mapWidth + cursor.col;
        for (int i = 0; i < triggers.length; i++)
            if (triggers[i][1] * mapWidth + triggers[i][0] == cell && !marked(triggers[i][2])) {
                game.loadData(19, triggers[i][2], 0, 0);
                if (script.length > 0) {
                    script.mode = triggers[i][2];
                    changePhase((byte) 3);
                    return;
                }
            }
        for (int i = 0; i < exits.length; i++)
            if (exits[i][1] * mapWidth + exits[i][0] == cell) {
                // the game is kept in the slot, the player on the new map's entry, and read back there
                // (GameCanvas.runStep state 9)
                game.mapId = exits[i][2] & 0xff;
                game.entryIndex = exits[i][3];
                byte[] entry = entryOf(game.mapId, game.entryIndex);
                cursor.col = entry[0];
                cursor.row = entry[1];
                cursor.kind = entry[2];
                game.writeMainSave();
                game.writeSlotBlock(0);
                game.firstRun2 = false;
                game.placeAtEntry = true;
                game.changeState(9);
                return;
            }
    }

    /** monsters keep off the exits */
    private boolean exitAt(int cell) {
        for (int i = 0; i < exits.length; i++)
            if (exits[i][1] * mapWidth + exits[i][0] == cell)
                return true;
        return false;
    }

    /** has the scenario run already (its -27 - index mark) */
    private boolean marked(int scenario) {
        // A scenario that has run is marked -27 - id in cellState (first five) or cellD; scenario
        // 3 leaves -30. Ids above 101 fall outside a byte.
        for (int i = 0; i < 10; i++)
            if ((i < 5 && cellState[i] == -27 - scenario) || cellD[i] == -27 - scenario)
                return true;
        return false;
    }

    private void takePickup() {
        int cell = cursor.row * mapWidth + cursor.col;
        for (int i = 0; i < pickups.length; i++)
            if (pickups[i][1] > -1 && pickups[i][0] == cell) {
                int ret = game.addItem(pickups[i][1], pickups[i][2], 0, false, 0);
                if (ret == 1) {
                    addMessage(pickups[i][1], pickups[i][2]);
                    pickups[i][1] = -1;
                } else if (ret == 2) {
                    game.setMessage(0, 59);
                } else {
                    addMessage(-1, 0);
                }
                return;
            }
    }

    /** a message box on the map closes; a question (questionId: 20 the inn, 64 to 67 a sub-job) is answered
     *  yes or no. The inn rests (HP and MP full) for level * 125 G; a sub-job is learned at level 1. A player
     *  who fell gets up on the map's first entry */
    private void closeMessage(int code) {
        if (game.messageKind > 0 && (code == -3 || code == 52))
            game.selectPrevious();
        else if (game.messageKind > 0 && (code == -4 || code == 54))
            game.selectNext();
        if (code != -5 && code != -6 && code != -7 && code != 53)
            return;
        // Only a question (messageKind 1) can be answered yes, and key -7 always answers no.
        boolean yes = game.messageKind == 1 && code != -7;
        game.messageKind = -1;
        game.setMessages("\u8a2d\u5b9a", "");
        // The inn costs the rank times 125; rank 3 pays 375.
        if (yes && game.questionId == 20 && game.money < level * 125) {
            game.setMessage(0, 9);
        } else if (yes && game.questionId == 20) {
            game.money -= level * 125;
            cursor.progress = cursor.maxProgress;
            statBonus[2] = maxMp;
        } else if (yes && game.questionId >= 64 && game.questionId < 68) {
            game.hoverIndex = game.questionId - 64;
            game.craftSkillLevel = 1;
            skillLevels[21] = 1;
            game.setMessage(0, 69);
        }
        // Checked after any message closes. A fallen player leaves their cell first so the old
        // cell is freed, then rises on entry 0 with full HP and MP.
        if (cursor.progress <= 0) {
            releaseCell(cursor, false);
            cursor.col = entries[0][0];
            cursor.row = entries[0][1];
            occupyCell(cursor);
            cursor.progress = cursor.maxProgress;
            statBonus[2] = maxMp;
            setCamera(cursor.col, cursor.row);
        }
    }

    /** free play's time: the timed effects run down; monsters step about at the NPC speed setting and hit
     *  the player next to them */
    private void moveMonsters() {
        for (int i = 0; i < timers.length; i++)
            if (timers[i] > 0)
                timers[i]--;
        if (hitTimer > 0)
            hitTimer--;
        if (noticeTimer > 0)
            noticeTimer--;
        for (int i = 0; monsters != null && i < monsters.length; i++) {
            UnitState m = monsters[i];
            advanceMoveTick(m);
            // A monster acts only when it is visible and standing, and then once every (6 -
            // bankFlags[6]) * 4 of those ticks; setting 2 gives 16.
            if (!m.visible || m.capacity < m.size || ++m.timer < (6 - game.bankFlags[6]) * 4)
                continue;
            m.timer = 0;
            int ddx = cursor.col - m.col;
            int ddy = cursor.row - m.row;
            // Only an orthogonal neighbour is hit; a diagonal one keeps wandering.
            if (Math.abs(ddx) + Math.abs(ddy) == 1) {
                m.kind = (byte) (ddx == 1 ? 1 : (ddx == -1 ? 3 : (ddy == 1 ? 2 : 0)));
                // Damage is level * 3 plus random minus defence (two thirds of it while timers[4]
                // runs), at least 1.
                hit(cursor, Math.max(1, m.count * 3 + game.randomRange(0, 3) - (timers[4] > 0 ? defence * 2 / 3 : defence)));
                if (cursor.progress == 0) {
                    game.setMessage(0, 80);
                    // Once the player falls, the other monsters skip this tick. closeMessage puts
                    // the player back when message 80 is closed.
                    return;
                }
            } else {
                int dir = game.randomRange(0, 4);
                m.kind = (byte) dir;
                // A random step that also keeps off exit cells, so monsters never block or trigger
                // them.
                if (canEnter(m.col + dx(dir), m.row + dy(dir)) && !exitAt((m.row + dy(dir)) * mapWidth + m.col + dx(dir)))
                    moveOne(m, dir);
            }
        }
    }

    /** the quick item keys 1, 3, 7 use the item of their slot from the bag */
    private void useQuickItem(int i) {
        if (quickItems[i] > -1)
            useItem(i, true);
    }

    /** the quick skill keys 9, *, # cast the skill of their slot for its MP: a blow on the first monster
     *  within the class's reach, or a timed effect (cN.gci: the skill's effect, its animation) */
    private void useQuickSkill(int i) {
        int skill = quickSkills[i];
        if (skill < 0 || skillLevels[skill] < 1 || statBonus[2] < getCost(skill))
            return;
        statBonus[2] -= getCost(skill);
        Actor target = cursor;
        // gateB 0 is a blow. Its reach is 1 + jobIndex cells ahead, and it hits the first monster
        // in that line; NPCs in between do not stop it.
        if (gateB[skill] == 0) {
            for (int d = 1; d <= 1 + game.jobIndex && target == cursor; d++) {
                Actor a = actorAt(cursor.col + dx(cursor.kind) * d, cursor.row + dy(cursor.kind) * d);
                if (a != null && codeOf(a) > -1)
                    target = a;
            }
            if (target != cursor)
                strike(target, skillLevels[skill] * 5);
        } else {
            // Any other gateB value is a timed effect lasting level * 100 ticks.
            startEffect(gateB[skill], skillLevels[skill] * 100, true, 0);
        }
        // The animation plays on the monster struck, or on the player when none was.
        playAnimation(bankData[skill], (byte) 0, (byte) 0, target.col, target.row, (byte) -1, 0);
        skillExp[skill]++;
        checkSkillLevel(skill);
    }

    /** an item taken on the map (not bought: GameCanvas.addItem) counts toward the listed quests that count
     *  deeds in cellC (byte 0 not 1) with int 6 naming the item, up to int 7; what they take stays out of the
     *  bag. Returns the count left for the bag, or -1 when no quest wants the item. */
    public int addResource(int item, int count) {
        int left = -1;
        for (int i = 0; i < questCount; i++) {
            // Side and timed quests only; the main quest (kind 0) counts no items.
            if (cellB[i] < 1)
                continue;
            int[] ints = questInts(cellB[i], cellA[i]);
            // left is what remains after the last quest that took some. A quest needing 5 with 3
            // counted, given 4, takes 2 and leaves 2.
            if (questBytes(cellB[i], cellA[i])[0] != 1 && ints[6] == item && cellC[i] < ints[7]) {
                int taken = Math.min(count, ints[7] - cellC[i]);
                cellC[i] += taken;
                count -= taken;
                left = count;
            }
        }
        return left;
    }

    public void addTurnTime(int amount) {
    }

    // ---- drawing helpers ----

    static int dx(int dir) {
        // Directions are 0 up, 1 right, 2 down, 3 left; rows grow downward.
        return dir == 1 ? 1 : (dir == 3 ? -1 : 0);
    }

    static int dy(int dir) {
        return dir == 2 ? 1 : (dir == 0 ? -1 : 0);
    }

    /**
     * The negative codes are the device's direction keys; 50, 54, 56 and 52 are the keys '2', '6',
     * '8' and '4'.
     */
    static int directionOf(int key) {
        switch (key) {
        case -1:
        case 50:
            return 0;
        case -4:
        case 54:
            return 1;
        case -2:
        case 56:
            return 2;
        case -3:
        case 52:
            return 3;
        }
        return -1;
    }

    boolean canEnter(int col, int row) {
        return col >= 0 && row >= 0 && col < mapWidth && row < mapHeight && tileMap[row * mapWidth + col] == FREE;
    }

    /** how far a moving actor is drawn back from its new cell */
    private int offsetX(Actor actor) {
        // A step right with size 8 at capacity 2 draws -6 * 16 / 8 = -12 px, still mostly on the
        // old cell.
        return -dx(actor.kind) * (actor.size - actor.capacity) * CELL / actor.size;
    }

    private int offsetY(Actor actor) {
        return -dy(actor.kind) * (actor.size - actor.capacity) * CELL / actor.size;
    }

    private void drawActor(Actor actor) {
        if (actor == null || (actor instanceof UnitState && !((UnitState) actor).visible))
            return;
        Image[] frames = images[actor.type == PLAYER ? 0 : actor.type];
        // Two frames per facing (kind * 2 + slot). The modulo keeps a shorter frame set in range.
        Image frame = frames[(actor.kind * 2 + actor.slot) % frames.length];
        // Centred across the cell, with its feet on the cell's bottom edge.
        game.drawImageAt(frame, actor.col * CELL - camX + offsetX(actor) + (CELL - frame.getWidth()) / 2,
                actor.row * CELL - camY + offsetY(actor) + CELL - frame.getHeight());
    }

    /** HP and MP bars, the damage of the last hit, the last item taken */
    private void drawStatus() {
        game.fillRectOffset(4, 4, 62, 12, 0);
        // The bar is 60 px at full: HP 25 of 50 gives 30 px. Math.max keeps a zero maximum from
        // dividing by zero.
        game.fillRectOffset(5, 5, cursor.progress * 60 / Math.max(1, cursor.maxProgress), 4, 0xd03020);
        game.fillRectOffset(5, 10, statBonus[2] * 60 / Math.max(1, maxMp), 4, 0x3060e0);
        if (hitTimer > 0)
            game.drawNumber(digitImages[hitActor == cursor ? 1 : 0], hitActor.col * CELL - camX + CELL / 2,
                    hitActor.row * CELL - camY - 10 + hitTimer, 5, 7, hitValue, 0, 0);
        if (noticeTimer > 0)
            game.drawShadowText(notice, 4, 20, 0xffffff);
    }

    // ---- the player's stats, as the in-game menu reads them ----

    /** the player's figure, its feet at (x, y), stepping on the spot */
    public void animateUnit(Actor actor, int x, int y) {
        Image[] frames = images[actor.type == PLAYER ? 0 : actor.type];
        // Frames 4 and 5, the facing-down pair, alternating every four frames.
        Image frame = frames[(4 + frameCount / 4 % 2) % frames.length];
        game.drawImageAt(frame, x - frame.getWidth() / 2, y - frame.getHeight());
    }

    /** an item put on: its part of the figure takes the item's group as its look */
    public void applyEquipment(int code, int count) {
        // The hundreds digit is the type and the thousands up to 99 are the group. Code 7210 gives
        // type 2 (armour, part 1) and group 7.
        int part = effectFor(code % 1000 / 100);
        if (part > -1)
            startEffect(part, code % 100000 / 1000, false, 0);
    }

    /** a skill's experience (skillExp) past what its level needs, as the menu's gauges draw it
     *  (class skills 35, passive skills 10, the sub-job 20 a level), raises its level */
    public void checkSkillLevel(int skill) {
        // The need is level times the per-level amount. A skill not learned (level 0) needs 0 and
        // never rises; a class skill at level 2 needs 70.
        int need = skillLevels[skill] * (skill < 10 ? 35 : (skill < 21 ? 10 : 20));
        if (need > 0 && skillExp[skill] >= need) {
            skillExp[skill] -= need;
            skillLevels[skill]++;
        }
    }

    /** leaving the skill slots page: a skill set on two quick slots keeps the first */
    public void commitSkills() {
        for (int i = 0; i < 3; i++)
            for (int j = i + 1; j < 3; j++)
                if (quickSkills[j] == quickSkills[i])
                    quickSkills[j] = -1;
    }

    /** kind 0 (what the equipment page shows beside hit and evasion): the critical rate from LUC and DEX */
    public int computeStat(int kind) {
        return stat(13) / 2 + stat(11) / 4;
    }

    /** the bonus to a stat (9 STR .. 14 INT) of the weapon worn */
    public int currentBonus(int kind) {
        return bonusOf(game.buffer[2], game.equipAttributes[2], kind);
    }

    /** the part of the figure an equipment type (item code's hundreds) shows: helmet 0, armour 1, weapon 5 */
    public int effectFor(int type) {
        return type == 1 ? 0 : (type == 2 ? 1 : (type == 6 ? 5 : -1));
    }

    /** the bag slot holding the item, or -1 */
    public int findItem(int item) {
        for (int i = 0; i < game.slotCount2; i++)
            if (game.itemIds[i] == item)
                return i;
        return -1;
    }

    /** a class skill's MP: its cost at level 1 (secondFlags) and more per level (inventory), cN.gci */
    public int getCost(int skill) {
        return secondFlags[skill] + inventory[skill] * (skillLevels[skill] - 1);
    }

    /** the bonus to a stat that the weapon in a bag slot would give */
    public int getEquipBonus(int kind, int slot) {
        return bonusOf(game.itemIds[slot], game.itemCounts[slot], kind);
    }

    /** a class skill marked passive in cN.gci (it has no place on the quick bar); learned: only if its level is up */
    public boolean isPassiveSkill(int skill, boolean learned) {
        return cellFlags[skill] == 1 && (!learned || skillLevels[skill] > 0);
    }

    /** what a worn item adds, as its text shows it: a weapon its mean attack and the enhancement's factor,
     *  other equipment its defence (a ring its resistance) and the enhancement's multiplier */
    public int itemStat(int item, int count, boolean weapon) {
        if (item < 0)
            return 0;
        ItemCodeTable t = game.charData;
        if (weapon)
            return ((t.stateBytes[item] & 0xff) + (t.modeBytes[item] & 0xff)) / 2 + t.getFactor(t.markBytes[item], count);
        return (t.stateBytes[item] & 0xff) + t.getMultiplier(t.markBytes[item], count);
    }

    /** the bonus to a stat of all the equipment worn */
    public int sumBonus(int kind) {
        int sum = 0;
        // The seven worn slots: buffer[2] is the weapon and buffer[4] the ring.
        for (int i = 0; i < 7; i++)
            sum += bonusOf(game.buffer[i], game.equipAttributes[i], kind);
        return sum;
    }

    /** a weapon's extra value is stat * 100 + amount (the item text's bonus line), scaled by its rarity */
    private int bonusOf(int item, int extra, int kind) {
        // Only weapons (hundreds digit 6) give a stat bonus. extra / 100 is the stat minus 9, so
        // 305 means MEN (12) with 5 before scaling.
        if (item < 0 || extra <= 0 || game.charData.codes[item] % 1000 / 100 != 6 || extra / 100 != kind - 9)
            return 0;
        return game.charData.scaleByKind(game.charData.markBytes[item], extra % 100);
    }

    /** a stat (9 STR, 10 CON, 11 DEX, 12 MEN, 13 LUC, 14 INT) with the equipment's bonus */
    private int stat(int kind) {
        return statBonus[kind] + sumBonus(kind);
    }

    /** attack (statBonus[4]): twice the class's main stat (STR, INT, DEX) and the weapon */
    public void refreshStats() {
        // The class picks its main stat: 0 STR, 1 INT, 2 DEX.
        int main = new int[] { 9, 14, 11 }[game.jobIndex];
        statBonus[4] = stat(main) * 2 + itemStat(game.buffer[2], game.itemValues[2], true);
    }

    /** defence: its part from DEX and the helmet, armour, shield, gauntlets and boots */
    public void refreshDefence() {
        defence = statBonus[5];
        for (int i = 0; i < 7; i++)
            if (i != 2 && i != 4)
                defence += itemStat(game.buffer[i], game.itemValues[i], false);
    }

    /** defence's part from DEX (statBonus[5]) */
    public void refreshArmor() {
        statBonus[5] = stat(11) / 2;
    }

    /** resistance (statBonus[7]): MEN and the ring */
    public void refreshResistance() {
        statBonus[7] = stat(12) + itemStat(game.buffer[4], game.itemValues[4], false);
    }

    /** hit (statBonus[6]) and evasion (statBonus[8]) from LUC */
    public void refreshSecondaryStats() {
        statBonus[6] = 70 + stat(13);
        statBonus[8] = stat(13) / 2;
    }

    /** the quick bar lets go of what ran out: an item at count 0, a skill not learned */
    public void refreshQuickBar() {
        for (int i = 0; i < 3; i++) {
            if (quickCounts[i] < 1)
                quickItems[i] = -1;
            if (quickSkills[i] > -1 && skillLevels[quickSkills[i]] < 1)
                quickSkills[i] = -1;
        }
    }

    /** a quest (kind 1 side quest, 2 on the quest of quest<kind>.gqt) leaves the list, the rest move up */
    public void removeQuest(int index, int kind) {
        for (int i = 0; i < questCount; i++)
            if (cellA[i] == index && cellB[i] == kind) {
                // Rows shift up one; j stops at 9 so j + 1 stays inside the ten slots. Slot 9 is
                // then cleared.
                for (int j = i; j < 9; j++) {
                    cellA[j] = cellA[j + 1];
                    cellB[j] = cellB[j + 1];
                    cellC[j] = cellC[j + 1];
                    cellD[j] = cellD[j + 1];
                }
                cellA[9] = cellB[9] = -1;
                cellC[9] = cellD[9] = 0;
                questCount--;
                return;
            }
    }

    /** the menu closes (it stopped the music): the map's music plays again */
    public void restoreState() {
        playMusic();
        game.engine.playMusic(-1);
    }

    /** the game comes back while the menu is open: the music goes on */
    public void resumeScene() {
        game.engine.playMusic(-1);
    }

    /** the scene's state; the menu opens on 0 */
    public void setState(int state) {
        this.state = state;
    }

    /** an effect on the player: a skill's, or from equipment the look of a part of the figure
     *  (effectFor; 7 the weapon's glow) set to an item group, 12 (+ 20 a class) bare */
    public void startEffect(int effect, int power, boolean skill, int delay) {
        if (!skill)
            looks[effect] = power;
        else
            timers[effect] = power; // a skill's timed effect: 3 attack doubled, 4 defence
    }

    /** a potion from a bag slot or a quick slot (quick): HP 30 a level (3-11, 14 level 10), 12 all HP,
     *  13 all HP and MP, MP 20 a level (15-24); 477 opens the gates again (mapRedirects), 478 forgets
     *  the sub-job; other items cannot be used (message 41) */
    public void useItem(int slot, boolean quick) {
        int item = quick ? quickItems[slot] : game.itemIds[slot];
        // Items 3-11 heal 30 per step (3 gives 30, 11 gives 270), and 14 heals 300.
        int hp = item == 14 ? 300 : (item >= 3 && item <= 11 ? 30 * (item - 2) : 0);
        // Items 15-24 restore 20 per step (15 gives 20, 24 gives 200).
        int mp = item >= 15 && item <= 24 ? 20 * (item - 14) : 0;
        if (item == 12 || item == 13)
            hp = cursor.maxProgress;
        if (item == 13)
            mp = maxMp;
        if (item == 477)
            mapRedirects = new int[10];
        if (item == 478) {
            game.hoverIndex = -1;
            game.craftSkillLevel = 0;
            skillLevels[21] = skillExp[21] = 0;
        }
        // Items 477 and up pass this test even with no HP or MP, and are used up like potions.
        if (hp + mp == 0 && item < 477) {
            game.setMessage(0, 41);
            return;
        }
        cursor.progress = Math.min(cursor.maxProgress, cursor.progress + hp);
        statBonus[2] = Math.min(maxMp, statBonus[2] + mp);
        // A quick slot spends quickCounts; a bag slot spends itemCounts2 and empties the slot at
        // 0.
        if (quick && --quickCounts[slot] < 1)
            quickItems[slot] = -1;
        if (!quick && --game.itemCounts2[slot] < 1)
            game.itemIds[slot] = -1;
    }
}
