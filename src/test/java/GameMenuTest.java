/*
 * Plays one new swordsman game through each page of the in-game menu. The game is started once for
 * the whole class. The letter prefixes make NAME_ASCENDING run the tests from a to h in page
 * order. Every test shares the static game and map, so items, levels and skills carry over. Each
 * test sets state directly on the map or canvas, presses keys, and reads the results back from
 * fields. The first seven tests close the menu to free play, and the last one returns to the main
 * menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Each page of the in-game menu that the left soft key opens in free play, as a swordsman plays it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMenuTest {
    static GameCanvas game;
    static MapScene map;

    /**
     * One emulator and one game serve every test; the tests never restart them.
     */
    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
    }

    @Test
    public void a_statusSpendsTheLevelsPoints() throws Exception {
        // Gives exactly the experience still needed, so the status page has a level's points to
        // spend.
        map.addExperience(map.expToNext);
        GameMenuScreen menu = Emu.openMenu(1);
        // Mode 2 is the map with the menu open; closeMenu loops while it holds, and free play is
        // 1.
        assertEquals(2, map.mode);
        assertEquals(1, menu.menuPage);
        // Attack is read first so the STR point's effect shows as a difference of 2.
        int attack = map.statBonus[4];
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals("STR", 9, map.statBonus[9]);
        assertEquals(4, map.statBonus[0]);
        assertEquals(attack + 2, map.statBonus[4]);
        Emu.keys(35);
        assertEquals("the stat's text", "力量", game.charData.label);
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT);
        assertEquals("要提高点数吗？", game.messageLines[0]);
        // After confirming, STR stays at 9, so the spent point is kept, and the cursor is back on
        // the first entry.
        Emu.keys(Emu.FIRE);
        assertEquals(9, map.statBonus[9]);
        assertEquals(0, menu.cursorIndex);
        Emu.closeMenu();
        assertEquals(1, map.mode);
    }

    @Test
    public void b_equipmentPutsOnAndTakesOff() throws Exception {
        // Puts a helmet (273) and a sword (144) in the bag so the equipment page has something to
        // put on.
        game.addItem(273, 0, 0, false, 0);
        game.addItem(144, 0, 0, false, 0);
        // Read before equipping, so the helmet is checked as +2 defence and the sword as +8
        // attack.
        int attack = map.statBonus[4], defence = map.defence;
        Emu.openMenu(2);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        // game.buffer holds the worn items by slot, with -1 for an empty slot; findItem returning
        // -1 means the item has left the bag.
        assertEquals("the helmet is worn", 273, game.buffer[0]);
        assertEquals(-1, map.findItem(273));
        assertEquals(defence + 2, map.defence);
        Emu.keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals("the sword is worn", 144, game.buffer[2]);
        assertEquals(attack + 8, map.statBonus[4]);
        // Fire then the right soft key takes the sword off, which returns it to the bag and
        // restores attack.
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT);
        assertEquals("taken off", -1, game.buffer[2]);
        assertTrue(map.findItem(144) > -1);
        assertEquals(attack, map.statBonus[4]);
        Emu.closeMenu();
    }

    @Test
    public void c_itemsAreUsedAndPutOnTheQuickBar() throws Exception {
        // Three of item 3, with progress set to 1, so the potion's effect shows: one use takes 1
        // to 31 and leaves 2.
        game.addItem(3, 3, 0, false, 0);
        map.cursor.progress = 1;
        GameMenuScreen menu = Emu.openMenu(3);
        Emu.keys(Emu.FIRE);
        // Right steps past whatever earlier tests left in the bag until item 3 is selected.
        while (game.itemIds[menu.selectedIndex] != 3)
            Emu.keys(Emu.RIGHT);
        assertEquals("生命药水1级", game.charData.label);
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals(31, map.cursor.progress);
        assertEquals(2, game.itemCounts2[menu.selectedIndex]);
        // Key 42 then fire moves the remaining stack of 2 to quick slot 0 and empties it from the
        // bag.
        Emu.keys(42, Emu.FIRE);
        assertEquals(3, map.quickItems[0]);
        assertEquals(2, map.quickCounts[0]);
        assertEquals(-1, map.findItem(3));
        Emu.closeMenu();
    }

    @Test
    public void d_skillsShowTheirTexts() throws Exception {
        map.skillLevels[10] = 1;
        GameMenuScreen menu = Emu.openMenu(4);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertTrue(menu.awaitingConfirm);
        assertEquals("the class's first passive skill", "剑术精通", game.charData.label);
        // Three downs from the first entry reach the skill that the assert message says every
        // class shares.
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        assertEquals("the first skill of every class", "体力恢复", game.charData.label);
        Emu.closeMenu();
    }

    @Test
    public void e_skillSlotsTakeTheLearnedSkills() throws Exception {
        map.skillLevels[0] = 2;
        Emu.openMenu(5);
        Emu.keys(Emu.FIRE);
        assertEquals("重击", game.charData.label);
        // getCost gives the MP cost for the skill's current level, 4 at level 2.
        assertEquals("MP at level 2", 4, map.getCost(0));
        // Fire, right, fire places skill 0 in quick skill slot 1.
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals(0, map.quickSkills[1]);
        Emu.closeMenu();
    }

    @Test
    public void f_craftingMakesAPotion() throws Exception {
        game.hoverIndex = 0;
        // Crafting trains skill 21, so a success raises skillExp[21] from 0 to 1.
        map.skillLevels[21] = 1;
        game.addItem(49, 1, 0, false, 0);
        game.addItem(55, 1, 0, false, 0);
        game.addItem(53, 1, 0, false, 0);
        GameMenuScreen menu = Emu.openMenu(6);
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals("recipe level 1", 0, menu.craftStep);
        // Three rounds of fire, fire, down fill the recipe from the three materials, and the last
        // fire crafts.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals("制造成功！", game.messageLines[0]);
        assertEquals(3, menu.selectedSlots[3]);
        assertTrue(map.findItem(3) > -1);
        assertEquals(-1, map.findItem(49));
        assertEquals(-1, map.findItem(53));
        assertEquals(1, map.skillExp[21]);
        // Fire dismisses the success message before the menu closes.
        Emu.keys(Emu.FIRE);
        Emu.closeMenu();
    }

    @Test
    public void g_questsListAndRemoveASideQuest() throws Exception {
        // Sets up one side quest directly; questTitles[0] stays the main quest and the side quest
        // follows it.
        map.cellA[0] = 0;
        map.cellB[0] = 1;
        map.questCount = 1;
        GameMenuScreen menu = Emu.openMenu(7);
        assertEquals("村长的请求", menu.questTitles[0]);
        assertEquals("收集生命药水", menu.questTitles[1]);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals("the main quest's text", "主线任务第1章。", game.charData.labels[1]);
        Emu.keys(Emu.FIRE, Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE, Emu.FIRE);
        assertEquals("带5个生命药水1级", game.charData.labels[1]);
        // Removing the side quest drops questCount to 0 and empties its title slot.
        Emu.keys(Emu.FIRE, 42, Emu.FIRE);
        assertEquals(0, map.questCount);
        assertNull(menu.questTitles[1]);
        Emu.closeMenu();
    }

    @Test
    public void h_systemHelpSettingsAndTheMainMenu() throws Exception {
        GameMenuScreen menu = Emu.openMenu(8);
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals("操作说明", game.charData.label);
        Emu.keys(Emu.RIGHT);
        assertEquals("the next help page", "移动", game.charData.label);
        Emu.keys(Emu.SOFT_RIGHT, Emu.DOWN, Emu.FIRE, Emu.DOWN);
        // The speed in bankFlags[4] cycles through 0..2, so right from 2 gives (2 + 1) % 3 = 0.
        int speed = game.bankFlags[4];
        Emu.keys(Emu.RIGHT);
        assertEquals((speed + 1) % 3, game.bankFlags[4]);
        Emu.keys(Emu.SOFT_RIGHT);
        assertEquals(-1, menu.selectedIndex);
        Emu.keys(Emu.DOWN, Emu.FIRE);
        assertEquals("回到主菜单？", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        // Main state 4 is polled with waitFor, which fails after 20 seconds.
        Emu.waitFor("the main menu", new Emu.Check() { public boolean ok() { return game.m_nMainState == 4; } });
    }
}
