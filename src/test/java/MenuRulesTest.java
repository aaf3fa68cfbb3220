/*
 * Checks the in-game menu's pages through key presses: spending and undoing stat points,
 * equipping, enhancing with scrolls, making a recipe and removing a quest. The tests share one
 * game set up in play() and run in name order; the sword added in b is the one c enhances. The map
 * id, random rolls, levels and bag contents are set directly so that each rule can be reached.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules the in-game menu's pages rest on: stat points, equipping, enhancing, recipes and quests. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuRulesTest {
    static GameCanvas game;
    static MapScene map;

    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
    }

    @Test
    public void a_eachStatPointHasItsEffectAndNoUndoesThemAll() throws Exception {
        // Six unspent points, one for each of the six stats; the derived values are kept for
        // comparison after spending and after the undo.
        map.statBonus[0] = 6;
        int hp = map.cursor.maxProgress, mp = map.maxMp, attack = map.statBonus[4], defence = map.defence;
        int resistance = map.statBonus[7], hit = map.statBonus[6], evasion = map.statBonus[8];
        // Page 1 holds the stats: fire enters the list, then each fire spends a point on the
        // current stat before down moves to the next.
        Emu.openMenu(1);
        Emu.keys(Emu.FIRE);
        for (int i = 0; i < 6; i++)
            Emu.keys(Emu.FIRE, Emu.DOWN);
        assertEquals(0, map.statBonus[0]);
        assertEquals("STR 9: attack", attack + 2, map.statBonus[4]);
        assertEquals("CON: 35 HP", hp + 35, map.cursor.maxProgress);
        assertEquals("DEX 6: defence", defence + 1, map.defence);
        assertEquals("MEN: 21 MP", mp + 21, map.maxMp);
        assertEquals("MEN: resistance", resistance + 1, map.statBonus[7]);
        assertEquals("LUC: hit", hit + 1, map.statBonus[6]);
        assertEquals("LUC 6: evasion", evasion + 1, map.statBonus[8]);
        Emu.keys(Emu.FIRE);
        // Fire with no points left shows the stat's text instead of spending.
        assertEquals("no points left: the stat's text", "力量", game.charData.label);
        // Backs out, then right and fire confirm the undo, which gives all 6 points back.
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals(6, map.statBonus[0]);
        // statBonus[9] to [14] hold the six base stats, which must be back to their values before
        // any point was spent.
        assertArrayEquals(new int[] { 8, 8, 5, 4, 5, 3 }, java.util.Arrays.copyOfRange(map.statBonus, 9, 15));
        assertEquals(hp, map.cursor.maxProgress);
        assertEquals(mp, map.maxMp);
        assertEquals(attack, map.statBonus[4]);
        assertEquals(defence, map.defence);
        assertEquals(resistance, map.statBonus[7]);
        Emu.closeMenu();
    }

    @Test
    public void b_equipmentAsksForTheClassAndTheLevel() throws Exception {
        game.addItem(317, 0, 0, false, 0); // a mage's robe
        game.addItem(146, 0, 0, false, 101); // a sword for level 4 with CON +1
        Emu.openMenu(2);
        // Right moves to the robe, and the two fire presses pick it and try to equip it; the
        // player's class is refused and equipment slot buffer[1] stays empty (-1).
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals("不能装备。", game.messageLines[0]);
        assertEquals(-1, game.buffer[1]);
        // The sword is refused at the current level until cursor.count is raised to 4.
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT, Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals("等级不足。", game.messageLines[0]);
        assertEquals(-1, game.buffer[2]);
        map.cursor.count = 4;
        int hp = map.cursor.maxProgress;
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals(146, game.buffer[2]);
        // One CON point is worth 35 HP, as in the stat test; sumBonus(10) counts the sword's bonus
        // of 1.
        assertEquals("the sword's CON +1", hp + 35, map.cursor.maxProgress);
        assertEquals(1, map.sumBonus(10));
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT);
        assertEquals("taken off, its CON goes", hp, map.cursor.maxProgress);
        // The removed sword goes back to the bag, keeping its value of 101 in itemCounts.
        assertEquals(101, game.itemCounts[map.findItem(146)]);
        Emu.closeMenu();
    }

    @Test
    public void c_enhancementSucceedsOrFailsAsTheScrollSays() throws Exception {
        int sword = map.findItem(146);
        game.addItem(27, 2, 0, false, 0);
        game.mapId = 10; // scrolls work out of town
        GameMenuScreen menu = Emu.openMenu(3);
        Emu.keys(Emu.FIRE);
        // Right steps through the bag until the selection is the sword's slot.
        while (menu.selectedIndex != sword)
            Emu.keys(Emu.RIGHT);
        // With the roll set to 99 through Emu.rolls, the success at +0 comes from the level rule,
        // not from chance.
        Emu.rolls(99);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        Emu.waitFor("the result", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("below +4 it always takes", "强化成功！", game.messageLines[0]);
        assertEquals(1, game.itemCounts2[sword]);
        assertEquals(1, game.getItemCount(27));
        Emu.keys(Emu.FIRE);
        // The enhancement level is forced to 30 so the next tries fail, and scroll 29 is added to
        // try the scroll that keeps the item.
        game.itemCounts2[sword] = 30;
        game.addItem(29, 1, 0, false, 0);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals("the scroll that keeps the item", "利用金币", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        Emu.waitFor("the result", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("强化失败！", game.messageLines[0]);
        assertEquals("kept", 146, game.itemIds[sword]);
        assertEquals(0, game.getItemCount(29));
        // The next attempt uses the remaining plain scroll, item 27, whose failure removes the
        // sword and leaves its slot id at -1.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        Emu.waitFor("the result", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("强化失败！", game.messageLines[0]);
        assertEquals("the plain scroll loses it", -1, game.itemIds[sword]);
        assertEquals(0, game.getItemCount(27));
        // Back to map 184 for the tests that follow.
        game.mapId = 184;
        Emu.keys(Emu.FIRE);
        Emu.closeMenu();
    }

    @Test
    public void d_aRecipeWantsItsMaterialsAndTeachesTheSubJob() throws Exception {
        // hoverIndex 0 selects the sub-job; skill 21 at level 2 with 39 points is one point from
        // level 3.
        game.hoverIndex = 0;
        map.skillLevels[21] = 2;
        map.skillExp[21] = 39;
        game.addItem(49, 1, 0, false, 0); // a level 1 herb, where recipe level 2 wants two
        game.addItem(64, 2, 0, false, 0); // goods of grade 8, as recipe level 2 wants
        game.addItem(53, 1, 0, false, 0);
        GameMenuScreen menu = Emu.openMenu(6);
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        // The keys pick the recipe's materials and try to make it; with one herb of the two wanted
        // it fails and nothing is used.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals("材料不足。", game.messageLines[0]);
        assertEquals(1, game.getItemCount(49));
        game.addItem(49, 1, 0, false, 0);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals("制造成功！", game.messageLines[0]);
        assertEquals("level 2 makes item 4", 4, menu.selectedSlots[3]);
        assertEquals(0, game.getItemCount(49));
        assertEquals(0, game.getItemCount(64));
        // The make adds one sub-job point, 39 to 40, which reaches level 3 and resets the points
        // to 0.
        assertEquals("40 points of the sub-job make level 3", 3, map.skillLevels[21]);
        assertEquals(0, map.skillExp[21]);
        Emu.keys(Emu.FIRE);
        Emu.closeMenu();
    }

    @Test
    public void e_aRemovedQuestLeavesTheListAndTheRestMoveUp() throws Exception {
        // Three quests, the first being the main quest that cannot be removed.
        byte[][] quests = { { 0, 1, 0, 0 }, { 0, 2, 2, -30 }, { 1, 1, 1, -31 } }; // cellA, cellB, cellC, cellD
        for (int i = 0; i < 3; i++) {
            map.cellA[i] = quests[i][0];
            map.cellB[i] = quests[i][1];
            map.cellC[i] = quests[i][2];
            map.cellD[i] = quests[i][3];
        }
        map.questCount = 3;
        game.loadData(18, 0, 0, 0); // the quest of quest2.gqt, as taking it reads it
        // The first goal counts the bag's potions (item 3); the second passes once cellC[1] rises
        // from 2 to 3.
        assertFalse("five potions asked", map.isQuestDone(1, 0));
        game.addItem(3, 5, 0, false, 0);
        assertTrue(map.isQuestDone(1, 0));
        assertFalse("three deeds asked", map.isQuestDone(2, 0));
        map.cellC[1] = 3;
        assertTrue(map.isQuestDone(2, 0));
        GameMenuScreen menu = Emu.openMenu(7);
        assertEquals("讨伐史莱姆", menu.questTitles[3]);
        // Key code 42, the '*' key, asks to remove the selected quest, and on the main quest it is
        // refused.
        Emu.keys(Emu.FIRE, Emu.FIRE, 42);
        assertEquals("the main quest stays", "不能消除。", game.messageLines[0]);
        // Backs out, moves down to the next quest, and '*' again now asks for confirmation.
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE, Emu.DOWN, 42);
        assertEquals("要消除任务吗？", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        assertEquals(2, map.questCount);
        // Removing the second quest moves the third into slot 1, and cellA and cellB get -1 in the
        // freed slot 2.
        assertArrayEquals(new byte[] { 0, 1, -1 }, java.util.Arrays.copyOf(map.cellA, 3));
        assertArrayEquals(new byte[] { 1, 1, -1 }, java.util.Arrays.copyOf(map.cellB, 3));
        assertEquals(1, map.cellC[1]);
        assertEquals(-31, map.cellD[1]);
        // The titles move up with the data, leaving index 3 null.
        assertEquals("讨伐史莱姆", menu.questTitles[2]);
        assertNull(menu.questTitles[3]);
        Emu.closeMenu();
    }
}
