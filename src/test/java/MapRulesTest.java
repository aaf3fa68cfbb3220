/*
 * Checks the movement, scenario, experience, pickup and quest-stage rules on the start map,
 * driving the game through key presses and direct calls. The tests share one game set up in play()
 * and run in name order, each starting where the last left the player; questIndex is set back to 0
 * by the tests that change it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the new game rests on, on the start map: the player at (7,12), the NPC 1 at (7,14). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapRulesTest {
    static GameCanvas game;
    static MapScene map;

    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
    }

    @Test
    public void a_anOccupiedOrBlockedCellCannotBeEntered() throws Exception {
        Emu.press(Emu.DOWN);
        // Six frames let the one-cell step finish before the row is read.
        Emu.frames(6);
        assertEquals(13, map.cursor.row);
        Emu.press(Emu.DOWN);
        Emu.frames(6);
        assertEquals("the NPC holds the cell below", 13, map.cursor.row);
        // The player's cell is marked PLAYER_CELL and the cell it left is freed.
        assertEquals(MapScene.PLAYER_CELL, map.tileMap[13 * map.mapWidth + 7]);
        assertEquals(MapScene.FREE, map.tileMap[12 * map.mapWidth + 7]);
        // Eight left presses from column 7 would reach column -1, but the wall holds the player at
        // column 1.
        for (int i = 0; i < 8; i++)
            Emu.press(Emu.LEFT);
        Emu.frames(6);
        assertEquals("the wall stops the player", 1, map.cursor.col);
    }

    @Test
    public void b_aScenarioMovesAnActorAndItsCellsFollow() throws Exception {
        Actor npc = map.findActor(1);
        int col = npc.col;
        // Runs a move op that shifts actor 1 three cells; its old cell must be freed and the new
        // one marked -4.
        Emu.scenario(Executor.OP_MOVE, 1, 3, 1, 1);
        Emu.waitFor("the scenario's end", new Emu.Check() { public boolean ok() { return map.mode == 1; } });
        Emu.frames(2);
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        assertEquals(col + 3, npc.col);
        assertEquals(MapScene.FREE, map.tileMap[npc.row * map.mapWidth + col]);
        assertEquals(-4, map.tileMap[npc.row * map.mapWidth + col + 3]);
    }

    @Test
    public void c_aScenarioRunsOnlyAtItsQuestStage() throws Exception {
        // loadData(19, id, ...) loads a scenario into map.script, and a length of 0 means it was
        // skipped; scenario 97 loads its 2 entries only at stage 0.
        map.questIndex = 1;
        game.loadData(19, 97, 0, 1);
        assertEquals("scenario 97 belongs to stage 0", 0, map.script.length);
        map.questIndex = 0;
        game.loadData(19, 97, 0, 1);
        assertEquals(2, map.script.length);
        game.loadData(19, 5, 0, 1);
        assertEquals("an entry with no stage runs only as scenario 0", 0, map.script.length);
        // Empties the script tables left by the loads above.
        map.script.clearTables();
    }

    @Test
    public void d_experienceRaisesTheLevelAtItsThreshold() throws Exception {
        int level = map.cursor.count;
        int points = map.statBonus[0];
        // addItem with id 2 adds experience; one point short of expToNext keeps the level.
        game.addItem(2, map.expToNext - map.expGained - 1, 0, false, 0);
        assertEquals(level, map.cursor.count);
        game.addItem(2, 1, 0, false, 0);
        assertEquals(level + 1, map.cursor.count);
        // A new level grants 5 stat points and starts expGained again at 0.
        assertEquals(points + 5, map.statBonus[0]);
        assertEquals(0, map.expGained);
        // The next threshold is expToNext, and adding (level + 2)² × 20 on top also passes the one
        // after; from level 1 that is expToNext + 180.
        game.addItem(2, map.expToNext + (level + 2) * (level + 2) * 20, 0, false, 0);
        assertEquals("two thresholds passed at once", level + 3, map.cursor.count);
    }

    @Test
    public void e_aFullBagLeavesTheItemWhereItLies() throws Exception {
        // Every bag slot is filled with ids 100 and up, so the potion at (9,12), reached by right
        // 8 and up 1 from (1,13), has nowhere to go.
        for (int i = 0; i < game.slotCount2; i++)
            game.itemIds[i] = 100 + i;
        Emu.walk(Emu.RIGHT, 8);
        Emu.walk(Emu.UP, 1);
        assertEquals("没有空栏。", game.messageLines[0]);
        assertEquals(0, game.messageKind);
        assertEquals(0, game.getItemCount(3));
        Emu.press(Emu.FIRE);
        assertEquals(-1, game.messageKind);
        for (int i = 0; i < game.slotCount2; i++)
            game.itemIds[i] = -1;
        // With the bag emptied and bankFlags[5] cleared, the fire press on the item's cell adds
        // the two potions.
        game.bankFlags[5] = 0;
        Emu.press(Emu.FIRE);
        assertEquals("with pick-up off, fire takes it", 2, game.getItemCount(3));
    }

    @Test
    public void f_aScenarioCellWaitsForItsQuestStage() throws Exception {
        map.questIndex = 1;
        // Six left and seven up from (9,12) reach the sign's scenario cell; at stage 1 the scene
        // stays in mode 1 and the cell's state stays 0.
        Emu.walk(Emu.LEFT, 6);
        Emu.walk(Emu.UP, 7);
        assertEquals(1, map.mode);
        assertEquals(0, map.cellState[2]);
        map.questIndex = 0;
    }
}
