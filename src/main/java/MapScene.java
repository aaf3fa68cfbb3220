import javax.microedition.lcdui.Image;

// 地图画面: the map scene that GameCanvas state 9 loads, Executor drives and GameMenuScreen reads.
public class MapScene implements CodeSink {

    GameCanvas game;
    GameMenuScreen menuScreen;
    Executor hud;
    Actor cursor;

    static int animTick2 = 0;
    static int keyState = 0;

    byte mode = 0;
    boolean done = false;
    boolean busy = false;
    boolean skipThrottled = false;
    int frameCount = 0;
    int lastKey = -1;
    int actionType = 0;
    int state = 0;

    // images
    Image[][] images;
    Image[][] bgImages;
    Image[] digitImages;
    Image[] hudImages;
    Image[] images2;
    Image[] frameImages;
    Image[] uiImages;
    Image[] decoImages;
    Image[] fontImages;
    Image[] sheetImages;

    // map
    int mapWidth;
    int mapHeight;
    byte[] tileMap;
    int[] buffer;
    int stageIndex;
    int[] paletteBuffer;
    int[] blockedSpells = new int[10];
    int bombLimit;
    int entityCount;
    byte[] bankIndex;

    // actors
    UnitState[] monsters;
    Actor[] enemies;
    Actor buttonDown;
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
    int questActive;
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
    String[] messages;
    int choiceCount;
    int infoPage;
    int infoPageCount;

    // the player's saved state
    int barHeight;
    int combo;
    int expGained;
    int castPending;
    int maxHp;
    int fatigueLimit;
    int enemyCount;
    int activeSlot;
    int[] itemSlots = new int[3];
    int[] ammo = new int[3];
    int[] expTable = new int[3];
    int[] statBonus = new int[15];
    int[] buffTimers = new int[22];
    int[] costs = new int[22];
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
    int[] counters = new int[6];
    int bonusLevel;
    int level;
    int critLevel;
    int exp;
    int expToNext = 1;
    int comboTimer;
    int gatherProgress;

    MapScene(GameCanvas game) {
        this.game = game;
    }

    public void isSpecial(int code) {
    }

    public void decode(int code) {
    }

    public void apply(int code) {
    }

    public void reset() {
    }

    public void release() {
    }

    // loading steps of GameCanvas.runStep state 9
    public void initMenu(int kind) {
    }

    public void init() {
    }

    public void initLevel() {
    }

    public void initPlayer() {
    }

    public void startLevel() {
    }

    public void createBuffers() {
    }

    public void loadImages() {
    }

    public void prepareStage() {
    }

    public void loadLevel(int map) {
    }

    public void playMusic() {
    }

    public void moveToTarget(int map) {
    }

    public void layoutItems(int map) {
    }

    public void unloadInactiveTiles() {
    }

    public void buildMapImage() {
    }

    public void wander(int entry) {
    }

    public void setCamera(int col, int row) {
    }

    public void setTargetIndex(int index) {
    }

    public void processPending() {
    }

    public void changePhase(byte phase) {
        mode = phase;
    }

    public void releaseImages() {
    }

    public void handleInput() {
    }

    public void initUnit(UnitState unit, byte index, byte kind, byte a, byte b) {
    }

    public Actor findCellByItem(int id) {
        return null;
    }

    public void drawMarker(Actor actor, byte face) {
    }

    // cells and actors, as Executor drives them
    public void occupyCell(Actor actor) {
    }

    public void releaseCell(Actor actor, boolean drop) {
    }

    public void swapCell(Actor actor, int from, int to) {
    }

    public Actor findActor(int id) {
        return null;
    }

    public void linkFollowers(Actor actor) {
    }

    public void linkGroup(Actor actor) {
    }

    public void linkBomb(Actor actor, byte kind) {
    }

    public void moveUpOne(Actor actor) {
    }

    public void moveRightOne(Actor actor) {
    }

    public void moveDownOne(Actor actor) {
    }

    public void moveLeftOne(Actor actor) {
    }

    public void advanceMoveTick(Actor actor) {
    }

    public void updateCursor() {
    }

    public void computeScreenPos(Actor actor) {
    }

    public void scrollUp(int pos) {
    }

    public void scrollRight(int pos) {
    }

    public void scrollDown(int pos) {
    }

    public void scrollLeft(int pos) {
    }

    public void startEvent(int target, byte a, byte b, byte c) {
    }

    public void playAnimation(int id, byte a, byte b, int x, int y, byte layer, int delay) {
    }

    public boolean setAction(int kind, int index) {
        return false;
    }

    public void applyDrop(int drop, int stage, byte kind) {
    }

    public void addMessage(int item, int count) {
    }

    public void removePickup(byte mark) {
    }

    public void addExperience(int amount) {
    }

    public int addResource(int item, int count) {
        return -1;
    }

    public void addTurnTime(int amount) {
    }

    // the player's stats, as the in-game menu reads them
    public void animateUnit(Actor actor, int x, int y) {
    }

    public void applyEquipment(int code, int count) {
    }

    public void checkSkillLevel(int skill) {
    }

    public void commitSkills() {
    }

    public int computeStat(int kind) {
        return 0;
    }

    public int currentBonus(int kind) {
        return 0;
    }

    public int effectFor(int type) {
        return 0;
    }

    public int findItem(int item) {
        return -1;
    }

    public int getCost(int skill) {
        return 0;
    }

    public int getEquipBonus(int kind, int slot) {
        return 0;
    }

    public boolean isPassiveSkill(int skill, boolean learned) {
        return false;
    }

    public int itemStat(int item, int count, boolean bag) {
        return 0;
    }

    public int sumBonus(int kind) {
        return 0;
    }

    public void refreshStats() {
    }

    public void refreshBonuses() {
    }

    public void refreshArmor() {
    }

    public void refreshHealth() {
    }

    public void refreshSecondaryStats() {
    }

    public void refreshQuickBar() {
    }

    public void removeQuest(int index, int kind) {
    }

    public void restoreState() {
    }

    public void resumeScene() {
    }

    public void setState(int state) {
    }

    public void startEffect(int effect, int power, boolean skill, int delay) {
    }

    public void useItem(int slot, boolean quick) {
    }
}
