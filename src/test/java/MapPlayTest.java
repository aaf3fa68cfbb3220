/*
 * Plays the start map and the meadow below it through emulated key presses, checking talk,
 * pickups, scenarios, the minimap, map exits, combat, falling, the quick bar and the camera. All
 * tests share one game and one MapScene set up once in play(). The methods run in name order and
 * depend on one another: each starts where the last left the player, and map is replaced whenever
 * a test reaches another map.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Free play on the start map (player at (7,12) facing down, NPC 1 at (7,14)) and the meadow south of it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlayTest {
    /**
     * Shared by every test; map is reassigned through onMap after each map change, so later tests
     * read the current scene.
     */
    static GameCanvas game;
    static MapScene map;

    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
    }

    @Test
    public void a_talkToTheNpcInFront() throws Exception {
        // One step down puts the player on row 13, next to the NPC on row 14, so fire talks to it.
        Emu.walk(Emu.DOWN, 1);
        Emu.press(Emu.FIRE);
        assertTrue(game.inDialog);
        assertEquals(0, game.count);
        Actor npc = map.findActor(1);
        assertSame("the speaker marker is over the NPC", npc, game.lineFaces[0]);
        assertEquals("the NPC turns to the player", 0, npc.kind);
        assertEquals("村长", game.labels[game.lineSpeakers[0]]);
        // Each fire press advances the talk until it closes; mode 1 is what the other tests wait
        // for as free play.
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        assertEquals(1, map.mode);
    }

    @Test
    public void b_walkOverAnItemToTakeIt() throws Exception {
        // Two right and one up from (7,13) end on (9,12), where walking onto the item takes it.
        Emu.walk(Emu.RIGHT, 2);
        Emu.walk(Emu.UP, 1);
        assertEquals(2, game.getItemCount(3));
        assertEquals("生命药水1级 x2", map.notice);
    }

    @Test
    public void c_aScenarioCellRunsItsScenarioOnce() throws Exception {
        // Six left and seven up lead onto the sign's scenario cell; the scene sits in mode 3 while
        // its scenario runs.
        Emu.walk(Emu.LEFT, 6);
        Emu.walk(Emu.UP, 7);
        assertEquals(3, map.mode);
        Emu.waitFor("the sign's talk", new Emu.Check() { public boolean ok() { return game.inDialog; } });
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        Emu.waitFor("free play", new Emu.Check() { public boolean ok() { return map.mode == 1; } });
        // Stepping off the cell and back on leaves mode 1, because the cell's scenario has already
        // run.
        Emu.walk(Emu.DOWN, 1);
        Emu.walk(Emu.UP, 1);
        assertEquals(1, map.mode);
    }

    @Test
    public void d_theMinimapOpensWithZero() throws Exception {
        // '0' toggles the minimap: mode 4 while it is open, back to 1 on the second press.
        Emu.press('0');
        assertEquals(4, map.mode);
        Emu.press('0');
        assertEquals(1, map.mode);
    }

    @Test
    public void da_aQuestTalkOfKindTwoEndsThroughHandleInput() throws Exception {
        // Runs a talk op as a one-step scenario; its kind argument, 2, shows up in game.count.
        Emu.scenario(Executor.OP_TALK, 967, 0, 2, 0);
        assertEquals(2, game.count);
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        assertEquals("the main quest's next stage", 1, map.questIndex);
        assertNull(map.talkPartner);
        assertEquals(3, map.actionArgs[1]);
    }

    @Test
    public void e_anExitLeadsToTheMeadowAndBack() throws Exception {
        // From the sign's cell, down 13 and right 4 reach (7,18), and the last step down is onto
        // the exit at (7,19).
        Emu.walk(Emu.DOWN, 13);
        Emu.walk(Emu.RIGHT, 4);
        Emu.walk(Emu.DOWN, 1);
        map = onMap(10);
        assertEquals(7, map.cursor.col);
        assertEquals(1, map.cursor.row);
        // A scenario that has run leaves -27 minus its id in cellState, here -27 - 3 = -30 for
        // scenario 3.
        assertEquals("stage 1's scenario ran on arrival", -27 - 3, map.cellState[3]);
        // Reads the header back as a continue would, then checks that the player's row is
        // unchanged.
        game.readHeaderAlt();
        assertEquals("the slot, as a continue reads it back, holds the entry", 1, map.cursor.row);
        assertEquals(6, map.monsters.length);
        assertEquals(2, game.getItemCount(3));
        Emu.press('0');
        assertEquals("史莱姆在这里出没。", map.infoLines[1]);
        Emu.press('0');
        // Stepping up from the meadow's entry returns to map 184 at (7,18), one cell above the
        // exit used to leave it.
        Emu.walk(Emu.UP, 1);
        map = onMap(184);
        assertEquals(7, map.cursor.col);
        assertEquals(18, map.cursor.row);
    }

    @Test
    public void f_aMonsterHitUntilItFallsGivesExperienceAndItsDrop() throws Exception {
        // Down from (7,18) crosses to the meadow again; onMap waits out the change and any arrival
        // talk.
        Emu.walk(Emu.DOWN, 1);
        map = onMap(10);
        // Monster 0 goes on (7,2), below the player on the entry, so each fire press hits it until
        // it is no longer visible.
        final UnitState slime = nextToThePlayer(0);
        int before = map.expGained;
        while (slime.visible)
            Emu.press(Emu.FIRE);
        assertEquals(0, slime.progress);
        // The fallen monster's cell, index 2 * mapWidth + 7, is FREE again, and its drop lies
        // there for the next step down to take.
        assertEquals(MapScene.FREE, map.tileMap[2 * map.mapWidth + 7]);
        assertEquals("a slime's experience", before + 12, map.expGained);
        Emu.walk(Emu.DOWN, 1);
        assertEquals("its drop taken", 3, game.getItemCount(3));
    }

    @Test
    public void g_aPlayerWhoFallsGetsUpAtTheEntry() throws Exception {
        // With 1 HP, a single hit from the monster placed below is enough to bring up the fall
        // message.
        map.cursor.progress = 1;
        nextToThePlayer(1);
        Emu.waitFor("message 80", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("移动到记录点。", game.messageLines[0]);
        Emu.press(Emu.FIRE);
        assertEquals(-1, game.messageKind);
        // Fire on the message returns the player to the entry (7,1) with HP refilled; a hit may
        // land before the check, so up to 9 below the maximum passes.
        assertEquals(7, map.cursor.col);
        assertEquals(1, map.cursor.row);
        assertTrue("HP full again, less a hit since", map.cursor.progress > map.cursor.maxProgress - 10);
    }

    @Test
    public void h_theQuickBarKeysUseItemsAndSkills() throws Exception {
        // A quick slot with two of item 3; from 1 HP its heal of 30 gives 31, capped at
        // maxProgress, and the count drops to 1.
        map.quickItems[0] = 3;
        map.quickCounts[0] = 2;
        map.cursor.progress = 1;
        Emu.press('1');
        assertEquals("a level 1 potion heals 30", Math.min(31, map.cursor.maxProgress), map.cursor.progress);
        assertEquals(1, map.quickCounts[0]);
        UnitState slime = nextToThePlayer(2);
        // 100 HP keeps one skill blow from felling the slime, so the damage can be seen.
        slime.progress = slime.maxProgress = 100;
        // Key '9' uses the skill in quickSkills[0], here skill 0 at level 1, and takes getCost(0)
        // from MP in statBonus[2].
        map.skillLevels[0] = 1;
        map.quickSkills[0] = 0;
        int mp = map.statBonus[2];
        int cost = map.getCost(0);
        Emu.press('9');
        assertEquals(mp - cost, map.statBonus[2]);
        assertTrue("the blow hurt the slime", slime.progress < slime.maxProgress);
        assertEquals("its animation runs", 0, map.effectId);
        // With MP at 0, the same key must change nothing.
        map.statBonus[2] = 0;
        int hp = slime.progress;
        Emu.press('9');
        assertEquals("no MP, no skill", hp, slime.progress);
    }

    @Test
    public void i_theViewFollowsThePlayerInsideTheMapsEdges() throws Exception {
        // Every monster is taken off the map so none blocks the walk below.
        for (int i = 0; i < map.monsters.length; i++)
            map.releaseCell(map.monsters[i], false);
        assertEquals(0, map.camY);
        Emu.walk(Emu.DOWN, 12);
        // After 12 steps down from row 1 the player is on row 13, and camY is row 13's top plus 8,
        // less 160.
        assertEquals("the player in the middle", 13 * MapScene.CELL + 8 - 160, map.camY);
        Emu.walk(Emu.RIGHT, 10);
        // Ten steps right from column 7 would carry the view past the edge, so camX stops at the
        // width of 20 cells less 240.
        assertEquals("the map's right edge", 20 * MapScene.CELL - 240, map.camX);
    }

    /** a monster is put on the cell below the player, as a scenario places an actor */
    static UnitState nextToThePlayer(int i) {
        UnitState m = map.monsters[i];
        map.releaseCell(m, false);
        // Frees whatever holds the cell below, or releases the monster a second time when that
        // cell is empty, so occupyCell can take it.
        map.releaseCell(map.actorAt(map.cursor.col, map.cursor.row + 1) == null ? m : map.actorAt(map.cursor.col, map.cursor.row + 1), false);
        m.col = map.cursor.col;
        m.row = map.cursor.row + 1;
        map.occupyCell(m);
        // The fire presses in the tests rely on kind 2 for the player's blow to strike the cell
        // below.
        map.cursor.kind = 2;
        return m;
    }

    /**
     * Waits until the map id matches, the fade is over (fadeCounter below 0) and the scene has
     * started, then presses fire through any arrival talk or scenario until the scene is in free
     * play, mode 1.
     */
    static MapScene onMap(final int id) throws Exception {
        Emu.waitFor("map " + id, new Emu.Check() {
            public boolean ok() { return game.mapId == id && game.fadeCounter < 0 && game.battleScene != null && game.battleScene.mode > 0; }
        });
        while (game.battleScene.mode != 1 || game.inDialog)
            Emu.press(Emu.FIRE);
        return game.battleScene;
    }
}
