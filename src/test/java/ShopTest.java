/*
 * Walks the start map's NPC row and checks each shop and service through the keys a player would
 * press. One canvas is shared across tests that run in name order, so gold and items carry over:
 * the 880 G left by the first purchase is what the equipment test starts from. talk, shop and
 * leave are the helpers ShopRulesTest also uses. talk moves along row 4 and clears the NPC's
 * dialog. shop waits for map mode 2 with the menu in shop mode. leave backs out with the right
 * soft key until mode returns to 1.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shops of the start map, as their NPCs open the menu's shop form: the merchant (12,3) sells
 *  consumables, the NPC at (10,3) equipment, the one at (8,3) buys, the one at (6,3) enchants; and the
 *  NPCs beside them: the inn (4,3), the sub-job teacher (2,3), the quest giver (11,3), the trainer (13,3). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static GameCanvas game;
    static MapScene map;

    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
        Emu.walk(Emu.RIGHT, 5); // over the two potions at (9,12)
        Emu.walk(Emu.UP, 8);
    }

    /** From row 4 of the start map: to the NPC above the cell (col, 4), fire, its talk and what follows it. */
    static void talk(int col) throws Exception {
        final GameCanvas game = Emu.game;
        final MapScene map = game.battleScene;
        // The number of steps is the distance between columns, for example three RIGHT presses
        // from col 9 to col 12; UP then faces the NPC above.
        Emu.walk(col < map.cursor.col ? Emu.LEFT : Emu.RIGHT, Math.abs(col - map.cursor.col));
        Emu.press(Emu.UP);
        Emu.press(Emu.FIRE);
        Emu.waitFor("the NPC's talk", new Emu.Check() { public boolean ok() { return game.inDialog; } });
        // Each FIRE advances the talk until the dialog closes.
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        // Mode 3 holds while the talk runs; any other mode means the event that follows it has
        // started.
        Emu.waitFor("the talk's event", new Emu.Check() { public boolean ok() { return map.mode != 3; } });
    }

    /** the NPC's talk opens its shop */
    static GameMenuScreen shop(int col) throws Exception {
        final MapScene map = Emu.game.battleScene;
        talk(col);
        Emu.waitFor("the shop", new Emu.Check() { public boolean ok() { return map.mode == 2; } });
        // A few frames let the shop form settle before shopMode is read.
        Emu.frames(4);
        assertTrue(map.menuScreen.shopMode);
        return map.menuScreen;
    }

    /** the right soft key, from a list to the kinds' title and out of the shop */
    static void leave() throws Exception {
        MapScene map = Emu.game.battleScene;
        // Presses at most three times, stopping as soon as mode leaves 2; mode must then be 1,
        // back on the map.
        for (int i = 0; i < 3 && map.mode == 2; i++) {
            Emu.frames(4);
            Emu.press(Emu.SOFT_RIGHT);
        }
        assertEquals(1, map.mode);
    }

    @Test
    public void a_theMerchantSellsPotions() throws Exception {
        game.money = 1000;
        GameMenuScreen menu = shop(12);
        assertEquals(1, menu.menuPage);
        Emu.keys(Emu.FIRE);
        assertEquals("the amount asked", 0, game.tradeStep);
        // Amount 1 is raised twice to 3; at 40 G each, 1000 − 120 = 880, and the two potions
        // picked up at setup become 5.
        Emu.keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE);
        assertEquals("已经购买！", game.messageLines[0]);
        assertEquals("three at four times 10 G", 880, game.money);
        assertEquals(5, game.getItemCount(3));
        Emu.keys(Emu.FIRE);
        // Dismissing the message clears both messageKind and tradeStep back to -1.
        assertEquals(-1, game.messageKind);
        assertEquals(-1, game.tradeStep);
        leave();
        assertFalse(map.menuScreen.shopMode);
    }

    @Test
    public void b_theEquipmentShopSellsEachKind() throws Exception {
        GameMenuScreen menu = shop(10);
        // Page 2 is the title listing the kinds; RIGHT moves on to page 3, staffs.
        assertEquals(2, menu.menuPage);
        assertEquals("the kinds on the title", 0, menu.cursorIndex);
        Emu.keys(Emu.RIGHT);
        assertEquals("staffs", 3, menu.menuPage);
        int staff = game.itemLevels[0];
        // Checks digits of the item code: (code % 100000) / 20000 must be 1, and the hundreds
        // digit must be 6.
        assertEquals("a mage's weapon", 1, game.charData.codes[staff] % 100000 / 20000);
        assertEquals(6, game.charData.codes[staff] % 1000 / 100);
        // Two LEFT presses from page 3 wrap round to page 9, rings.
        Emu.keys(Emu.LEFT, Emu.LEFT);
        assertEquals("round to rings", 9, menu.menuPage);
        // Back to staffs; three FIREs pick the first staff, confirm amount 1 and buy it at four
        // times its listed price.
        Emu.keys(Emu.RIGHT, Emu.RIGHT, Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals("已经购买！", game.messageLines[0]);
        assertEquals(880 - 4 * game.charData.prices[staff], game.money);
        assertTrue("the staff is in the bag", map.findItem(staff) > -1);
        Emu.keys(Emu.FIRE);
        leave();
    }

    @Test
    public void c_theBuyerTakesPotions() throws Exception {
        int money = game.money;
        GameMenuScreen menu = shop(8);
        assertEquals(11, menu.menuPage);
        int slot = map.findItem(3);
        while (menu.selectedIndex != slot)
            Emu.keys(Emu.RIGHT);
        Emu.keys(Emu.FIRE);
        // tradeStep is 1 when selling, against 0 when buying.
        assertEquals("the amount asked", 1, game.tradeStep);
        // Amount raised to 2 and sold at the listed 10 G each: +20 G, and 5 − 2 = 3 potions left.
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertEquals("已经卖出！", game.messageLines[0]);
        assertEquals("two at 10 G", money + 20, game.money);
        assertEquals(3, game.getItemCount(3));
        Emu.keys(Emu.FIRE);
        leave();
    }

    @Test
    public void d_theEnchanterGivesTheWeaponAnAttribute() throws Exception {
        game.addItem(144, 0, 0, false, 0);
        game.addItem(32, 1, 0, false, 0);
        int sword = map.findItem(144);
        GameMenuScreen menu = shop(6);
        assertEquals(12, menu.menuPage);
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE); // the staff bought, then the sword
        assertEquals("the weapon picked", sword, menu.selectedSlots[0]);
        // DOWN moves to the scroll field, where FIRE opens the list and FIRE again picks scroll
        // 32.
        Emu.keys(Emu.DOWN, Emu.FIRE, Emu.FIRE);
        assertEquals("the scroll picked", map.findItem(32), menu.selectedSlots[1]);
        Emu.keys(Emu.DOWN, Emu.FIRE);
        Emu.waitFor("the result", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
        assertEquals("成功赋予！", game.messageLines[0]);
        // The last two digits of itemCounts hold the attribute level: 0 before, 1 after.
        assertEquals("an attribute at level 1", 1, game.itemCounts[sword] % 100);
        assertEquals("the scroll is used", 0, game.getItemCount(32));
        Emu.keys(Emu.FIRE);
        leave();
    }

    @Test
    public void e_theInnRestsForItsPrice() throws Exception {
        game.money = 100;
        // Lowers progress and MP so the rest visibly restores them.
        map.cursor.progress = 1;
        map.statBonus[2] = 0;
        talk(4);
        assertEquals("要休息吗？", game.messageLines[0]);
        // The inn costs 125 G: 100 is short and nothing changes, while 200 leaves 75.
        assertEquals("125 G 消耗", game.messageLines[2]);
        Emu.keys(Emu.FIRE);
        assertEquals("金额不足！", game.messageLines[0]);
        assertEquals(100, game.money);
        assertEquals(1, map.cursor.progress);
        Emu.keys(Emu.FIRE);
        game.money = 200;
        talk(4);
        // RIGHT selects the refusal, which closes the message and charges nothing.
        Emu.keys(Emu.RIGHT, Emu.FIRE);
        assertEquals("no", -1, game.messageKind);
        assertEquals(200, game.money);
        talk(4);
        Emu.keys(Emu.FIRE);
        assertEquals(75, game.money);
        // Resting fills progress to maxProgress and MP (statBonus[2]) to maxMp.
        assertEquals(map.cursor.maxProgress, map.cursor.progress);
        assertEquals(map.maxMp, map.statBonus[2]);
    }

    @Test
    public void f_theTeacherTeachesOneSubJob() throws Exception {
        talk(2);
        assertEquals("基础炼金术", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        assertEquals("学到副职业。", game.messageLines[0]);
        assertEquals(0, game.hoverIndex);
        // The learned sub-job sits at skillLevels[21]; a second talk only reports it already
        // known.
        assertEquals(1, map.skillLevels[21]);
        Emu.keys(Emu.FIRE);
        talk(2);
        assertEquals("已学到副业。", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
    }

    @Test
    public void g_theQuestGiverGivesItsQuestAndEndsItOnceDone() throws Exception {
        // Ten active quests fill the list, so the giver refuses.
        for (int i = 0; i < 10; i++)
            map.cellB[i] = map.cellA[i] = 1;
        map.questCount = 10;
        talk(11);
        assertEquals("a full list", "不能接支线", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        map.questCount = 1;
        // cellB 2 marks a timed quest, and while one runs no new quest is given.
        map.cellB[0] = 2;
        talk(11);
        assertEquals("a timed quest runs", "进行限时任务", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        map.questCount = 0;
        // Removes every potion, so the new quest is not already done when accepted.
        game.consumeItem(3, game.getItemCount(3));
        talk(11);
        assertEquals("接受任务！", game.messageLines[0]);
        assertEquals(1, map.questCount);
        assertEquals(0, map.cellA[0]);
        assertEquals(1, map.cellB[0]);
        Emu.keys(Emu.FIRE);
        talk(11);
        assertEquals("not done: it stays", 1, map.questCount);
        // Six potions: completing the quest takes five, leaves 1 and pays 50 G.
        game.addItem(3, 6, 0, false, 0);
        int money = game.money;
        talk(11);
        assertEquals("完成任务！", game.messageLines[0]);
        assertEquals(0, map.questCount);
        assertEquals("five potions taken", 1, game.getItemCount(3));
        assertEquals("its reward", money + 50, game.money);
        Emu.keys(Emu.FIRE);
    }

    @Test
    public void h_theTrainerTeachesTheNextSkillForExperience() throws Exception {
        map.expGained = 5;
        talk(13);
        // 5 experience is short; skill 0 costs 10, so 15 leaves 5.
        assertEquals("经验值不足。", game.messageLines[0]);
        assertEquals(0, map.skillLevels[0]);
        Emu.keys(Emu.FIRE);
        map.expGained = 15;
        talk(13);
        assertEquals(1, map.skillLevels[0]);
        assertEquals("ten experience", 5, map.expGained);
        map.expGained = 19;
        talk(13);
        // Even with 19 experience, skill 1 is refused until skill 0 has risen.
        assertEquals("skill 0 has not risen yet", "前特技等级", game.messageLines[0]);
        assertEquals(0, map.skillLevels[1]);
        Emu.keys(Emu.FIRE);
        // Menu 5 and three FIREs put skill 0 into the first quick slot.
        Emu.openMenu(5);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals(0, map.quickSkills[0]);
        Emu.closeMenu();
        int mp = map.statBonus[2];
        // Key '9' casts that quick skill, spending its MP cost and giving it one experience point.
        Emu.press('9');
        assertEquals(mp - map.getCost(0), map.statBonus[2]);
        assertEquals(1, map.skillExp[0]);
    }
}
