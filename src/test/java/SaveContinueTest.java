/*
 * Saves a game from the in-game menu and continues it from the main menu after restarting the
 * MIDlet, checking that every kept value comes back. The tests share one game and run in name
 * order: a leaves the main menu ready, b and c play one new game up to a save on the meadow, and d
 * replaces that slot with a fresh game. state() turns the play into one string, so a save and its
 * reload compare with a single assertEquals.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Saving from the in-game menu's system page and 继续游戏 from the main menu, across restarts of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {
    static GameCanvas game;

    @BeforeClass
    public static void play() throws Exception {
        game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
    }

    @Test
    public void a_continueOnAnEmptySlotSaysThereIsNoSave() throws Exception {
        // Choice 1 opens the continue list, and fire on the empty slot 0 brings up message kind 0.
        Emu.choose(1);
        Emu.press(Emu.FIRE);
        assertEquals(0, game.messageKind);
        assertEquals("没有存档。", game.messageLines[0]);
        Emu.press(Emu.FIRE);
        assertEquals(-1, game.messageKind);
        assertEquals(3, game.m_nMainState);
        game = Emu.restart(); // the main menu's list stays open; the next test starts from the title picture
        Emu.toMainMenu(Emu.SOFT_RIGHT);
    }

    @Test
    public void b_savingIsRefusedOnTheStartMap() throws Exception {
        MapScene map = Emu.newGame(1);
        openSystemPage(map);
        Emu.press(Emu.FIRE);
        assertEquals("不能保存。", game.messageLines[0]);
        // The refusal leaves no entry chosen (-1), and slot 0 still has no save.
        assertEquals(-1, map.menuScreen.selectedIndex);
        assertFalse(game.hasSave(0));
        Emu.press(Emu.FIRE);
        Emu.closeMenu();
        assertEquals(1, map.mode);
    }

    @Test
    public void c_aSaveOnTheMeadowComesBackAfterARestart() throws Exception {
        // Goes from the start map to the meadow's entry (7,1), then two steps down to (7,3), the
        // cell checked after the reload.
        MapScene map = toMeadow();
        Emu.walk(Emu.DOWN, 2);
        openSystemPage(map);
        // play that the save must keep: gold, experience to level 2, items, equipment, quick bar, stats, skills, a quest
        game.addItem(1, 500, 0, false, 0);
        game.addItem(2, 30, 0, false, 0);
        game.addItem(3, 2, 0, false, 0);
        game.addItem(25, 1, 0, false, 0);
        // buffer, itemValues and equipAttributes are the equipment arrays that state() compares.
        game.buffer[0] = 150;
        game.itemValues[0] = 2;
        game.equipAttributes[0] = 7;
        map.quickItems[0] = 3;
        map.quickCounts[0] = 2;
        map.quickSkills[0] = 0;
        // Two stat points move into statBonus[9], so both the stat and the unspent count must
        // survive.
        map.statBonus[9] += 2;
        map.statBonus[0] -= 2;
        // HP is 9 below its maximum and MP 4 below, so a reload that refilled them would not
        // match.
        map.cursor.progress -= 9;
        map.statBonus[2] -= 4;
        map.skillLevels[0] = 2;
        map.skillExp[0] = 15;
        // A running timed effect at 400; it is left out of state() and checked on its own after
        // the reload.
        map.timers[3] = 400;
        map.cellA[0] = 0;
        map.cellB[0] = 3;
        map.cellC[0] = 1;
        map.questCount = 1;
        map.flagsA[0] = 1;
        byte[] before = Arrays.copyOf(game.bankFlags, 14);
        // The 30 experience added above has raised the level to 2.
        assertEquals(2, map.cursor.count);
        int effect = map.timers[3];

        Emu.press(Emu.FIRE);
        Emu.waitFor("已保存。", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("已保存。", game.messageLines[0]);
        // Each save flips bankFlags[8] and [9] between 1 and 2, so 3 minus the old value is
        // expected: 1 becomes 2 and 2 becomes 1.
        assertEquals("the slot's flags flip", 3 - before[8], game.bankFlags[8]);
        assertEquals(3 - before[9], game.bankFlags[9]);
        // The whole bankFlags array is stored in record jik.mcf, and the other three records must
        // exist after the save.
        assertArrayEquals(game.bankFlags, RecordUtil.loadRecord("jik.mcf"));
        assertNotNull(RecordUtil.loadRecord("zic1.s"));
        assertNotNull(RecordUtil.loadRecord("zic2.s"));
        assertNotNull(RecordUtil.loadRecord("jik_00.s"));
        assertTrue("play time is kept", game.elapsedSeconds > 0);
        // Captured before the restart so the continued game can be compared against it.
        String saved = state(map);

        game = Emu.restart();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(1);
        assertArrayEquals("slot 0: used, class 1, no sub-job, level 2, rank 1, quest stage 0",
                new int[] { 1, 0, 1, -1, 2, 1, 0 }, Arrays.copyOf(game.slotData, 7));
        assertEquals(0, game.slotData[7]);
        map = continueSlot();
        assertEquals(saved, state(map));
        // The effect's timer is still running but may have counted down from 400, never up.
        assertTrue("the skill's timed effect goes on", map.timers[3] > 0 && map.timers[3] <= effect);
        assertEquals(10, game.mapId);
        // The player is back on (7,3), where the save was made.
        assertEquals(MapScene.PLAYER_CELL, map.tileMap[3 * map.mapWidth + 7]);
    }

    @Test
    public void d_aNewGameOnAUsedSlotReplacesItAtItsFirstSave() throws Exception {
        game = Emu.restart();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        // The record zic2.s is read before the new game, to show that it stays as it was until the
        // first save.
        byte[] kept = RecordUtil.loadRecord("zic2.s");
        Emu.choose(0);
        Emu.press(Emu.FIRE);
        assertEquals("重新开始时已保存资料会消失。是否继续？",
                game.messageLines[0] + game.messageLines[1] + game.messageLines[2] + game.messageLines[3]);
        // messageKind 2 marks the second answer as chosen; left selects the first, kind 1, and
        // fire confirms.
        assertEquals("否 first", 2, game.messageKind);
        Emu.press(Emu.LEFT);
        assertEquals(1, game.messageKind);
        Emu.press(Emu.FIRE);
        Emu.opening(2);
        assertArrayEquals("nothing saved before the first save", kept, RecordUtil.loadRecord("zic2.s"));
        MapScene map = toMeadow();
        openSystemPage(map);
        Emu.press(Emu.FIRE);
        Emu.waitFor("已保存。", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        String saved = state(map);

        game = Emu.restart();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(1);
        // The summary now holds class 2 and level 1 where the earlier save had class 1 and level
        // 2.
        assertArrayEquals(new int[] { 1, 0, 2, -1, 1, 1, 0 }, Arrays.copyOf(game.slotData, 7));
        map = continueSlot();
        assertEquals(saved, state(map));
        // No gold and an empty first bag slot: nothing from the earlier save carries over.
        assertEquals(0, game.money);
        assertEquals(-1, game.itemIds[0]);
    }

    /** From the start map's exit (7,19) to the meadow, map 10, on its entry (7,1). */
    static MapScene toMeadow() throws Exception {
        Emu.walk(Emu.RIGHT, 1);
        Emu.walk(Emu.DOWN, 6);
        Emu.walk(Emu.LEFT, 1);
        Emu.press(Emu.DOWN);
        // Waits until map 10's fade is over and its scene is in free play, mode 1.
        Emu.waitFor("the meadow", new Emu.Check() {
            public boolean ok() { return game.mapId == 10 && game.fadeCounter < 0 && game.battleScene != null && game.battleScene.mode == 1; }
        });
        return game.battleScene;
    }

    /** 設定 to the menu's last page (system), fire on it: its first entry, 保存, is chosen. */
    static void openSystemPage(MapScene map) throws Exception {
        // Page 8 is the system page, and the map sits in mode 2 while the menu is open.
        Emu.openMenu(8);
        assertEquals(2, map.mode);
        assertEquals(8, map.menuScreen.menuPage);
        Emu.press(Emu.FIRE);
        assertEquals(1, map.menuScreen.cursorIndex);
    }

    /** Fire on slot 0 of 继续游戏: the loading steps, then free play as it was saved. */
    static MapScene continueSlot() throws Exception {
        Emu.press(Emu.FIRE);
        Emu.waitFor("the saved game", new Emu.Check() {
            // Main state 9 with the scene in mode 1 marks the end of the loading steps.
            public boolean ok() { return game.m_nMainState == 9 && game.fadeCounter < 0 && game.battleScene != null && game.battleScene.mode == 1; }
        });
        return game.battleScene;
    }

    /**
     * Joins the saved values into one string: position, class, level and experience, HP and MP,
     * stats, skills, bag, equipment, quick bar, gold, play time and quest data; timers are not
     * part of it, so a running effect can differ without failing the comparison.
     */
    static String state(MapScene m) {
        GameCanvas g = m.game;
        return "map " + g.mapId + " cell " + m.cursor.col + "," + m.cursor.row + " class " + g.jobIndex + "/" + g.hoverIndex
                + " level " + m.cursor.count + " exp " + m.expGained + "/" + m.expToNext + " rank " + m.level
                + " HP " + m.cursor.progress + "/" + m.cursor.maxProgress + " MP " + m.statBonus[2] + "/" + m.maxMp
                + " stats " + Arrays.toString(m.statBonus) + " skills " + Arrays.toString(m.skillLevels)
                + Arrays.toString(m.skillExp)
                + " bag " + Arrays.toString(g.itemIds) + Arrays.toString(g.itemCounts2) + Arrays.toString(g.itemCounts)
                + " equipment " + Arrays.toString(g.buffer) + Arrays.toString(g.itemValues) + Arrays.toString(g.equipAttributes)
                + " quick " + Arrays.toString(m.quickItems) + Arrays.toString(m.quickCounts) + Arrays.toString(m.quickSkills)
                + " gold " + g.money + " time " + g.elapsedSeconds
                + " quest " + m.questIndex + Arrays.toString(m.actionArgs) + Arrays.toString(m.dropTable)
                + " side " + m.questCount + Arrays.toString(m.cellA) + Arrays.toString(m.cellB) + Arrays.toString(m.cellC)
                + Arrays.toString(m.cellD) + Arrays.toString(m.flagsA) + Arrays.toString(m.cellState);
    }
}
