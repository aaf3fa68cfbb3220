/*
 * Plays free play on the start map and checks the shop rules on one shared canvas, in name order,
 * because each test builds on the bag and gold the earlier ones leave. The rules covered are short
 * gold, a full stack or bag, selling prices, the enchanter's rolls and cost, and quest counting
 * for found versus bought items. The setup walks to row 4 below the shop NPCs. shopAt opens a shop
 * from there, and lay puts pickups on that row.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The money and bag rules of the shops: gold, a full bag, selling prices, the enchanter's chances and cost,
 *  and items bought that do not count toward a quest as items found do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopRulesTest {
    static GameCanvas game;
    static MapScene map;

    @BeforeClass
    public static void play() throws Exception {
        map = Emu.freePlay();
        game = Emu.game;
        Emu.walk(Emu.RIGHT, 5);
        Emu.walk(Emu.UP, 8);
    }

    @Test
    public void a_withoutTheGoldNothingIsBought() throws Exception {
        // A potion costs 4 × 10 = 40 G here, so 79 G covers one but not two.
        game.money = 4 * 10 * 2 - 1;
        shopAt(12);
        // FIRE picks the potion, RIGHT raises the amount from 1 to 2 (80 G), and FIRE tries to buy
        // and fails.
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals("金额不足！", game.messageLines[0]);
        assertEquals(79, game.money);
        assertEquals(2, game.getItemCount(3));
        // After the message is dismissed, FIRE and FIRE buy one at 40 G: 79 − 40 = 39.
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals("one is within the gold", 39, game.money);
        assertEquals(3, game.getItemCount(3));
        Emu.keys(Emu.FIRE);
        ShopTest.leave();
    }

    @Test
    public void b_aFullBagTakesNoMore() throws Exception {
        game.money = 100000;
        int slot = map.findItem(3);
        // 99 in the potion stack counts as full, so even one more is refused.
        game.itemCounts2[slot] = 99;
        shopAt(12);
        Emu.keys(Emu.FIRE, Emu.FIRE);
        assertEquals("a full stack", "不能再购买。", game.messageLines[0]);
        assertEquals(100000, game.money);
        for (int i = 0; i < game.slotCount2; i++)
            if (game.itemIds[i] < 0)
                game.addItem(448, 0, 0, false, 0); // rings fill the bag
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals("no slot for another potion", "不能再购买。", game.messageLines[0]);
        Emu.keys(Emu.FIRE);
        ShopTest.leave();
        shopAt(10);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.FIRE);
        assertEquals("no slot for a sword", "没有空栏。", game.messageLines[0]);
        assertEquals(100000, game.money);
        Emu.keys(Emu.FIRE);
        ShopTest.leave();
        // Removes the rings and restores two potions, so the later tests start from the bag they
        // expect.
        for (int i = 0; i < game.slotCount2; i++)
            if (game.itemIds[i] == 448)
                game.itemIds[i] = -1;
        game.itemCounts2[slot] = 2;
    }

    @Test
    public void c_sellingGivesThePriceOnce() throws Exception {
        game.addItem(448, 0, 0, false, 0);
        int ring = map.findItem(448), potions = map.findItem(3);
        int money = game.money;
        GameMenuScreen menu = shopAt(8);
        while (menu.selectedIndex != ring)
            Emu.keys(Emu.RIGHT);
        // The amount step still takes a RIGHT, yet an equipment item sells once at its listed
        // price, not four times as when bought.
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE);
        assertEquals("an equipment item sells alone at its price", money + game.charData.prices[448], game.money);
        assertEquals(-1, game.itemIds[ring]);
        Emu.keys(Emu.FIRE);
        money = game.money;
        while (menu.selectedIndex != potions)
            Emu.keys(Emu.LEFT);
        Emu.keys(Emu.FIRE, Emu.LEFT, Emu.FIRE);
        assertEquals("left from 1 goes round to all 2", money + 20, game.money);
        assertEquals(-1, game.itemIds[potions]);
        Emu.keys(Emu.FIRE);
        ShopTest.leave();
    }

    @Test
    public void d_theEnchantersChancesAndCost() throws Exception {
        game.addItem(144, 0, 0, false, 205); // a sword with an attribute at level 5: 75 in 100
        int sword = map.findItem(144);
        game.addItem(31, 1, 0, false, 0);
        game.addItem(32, 2, 0, false, 0);
        game.addItem(33, 2, 0, false, 0);
        // Initializing with scroll 33 costs 4000 G; 3999 is one short, so the attempt leaves the
        // sword, scroll and gold as they were.
        game.money = 3999;
        GameMenuScreen menu = shopAt(6);
        Emu.keys(Emu.FIRE, Emu.FIRE, Emu.DOWN, Emu.FIRE);
        while (game.itemIds[game.itemLevels[menu.selectedIndex]] != 33)
            Emu.keys(Emu.RIGHT);
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        assertEquals("金额不足！", game.messageLines[0]);
        assertEquals(205, game.itemCounts[sword]);
        assertEquals(2, game.getItemCount(33));
        Emu.keys(Emu.FIRE);
        game.money = 4000;
        // With exactly 4000 the same confirmation succeeds, zeroing the attribute value and the
        // gold and using one scroll.
        Emu.keys(Emu.FIRE);
        assertEquals("初始化成功！", game.messageLines[0]);
        assertEquals(0, game.itemCounts[sword]);
        assertEquals(0, game.money);
        assertEquals(1, game.getItemCount(33));
        Emu.keys(Emu.FIRE);
        game.itemCounts[sword] = 205;
        // A forced roll of 74 lands under the 75-in-100 chance at level 5, so scroll 32 raises 205
        // to 206.
        Emu.rolls(74);
        pickScroll(menu, 32);
        assertEquals("成功赋予！", game.messageLines[0]);
        assertEquals(206, game.itemCounts[sword]);
        Emu.keys(Emu.FIRE);
        // At 206 a roll of 70 fails; scroll 31 is used up but the sword stays.
        Emu.rolls(70);
        pickScroll(menu, 31);
        assertEquals("赋予失败！", game.messageLines[0]);
        assertEquals("31 keeps the weapon", 144, game.itemIds[sword]);
        assertEquals(206, game.itemCounts[sword]);
        assertEquals(0, game.getItemCount(31));
        Emu.keys(Emu.FIRE);
        pickScroll(menu, 32);
        assertEquals("赋予失败！", game.messageLines[0]);
        assertEquals("32 loses it", -1, game.itemIds[sword]);
        assertEquals(0, game.getItemCount(32));
        // Restores an unforced random source for the tests after this one.
        game.random = new Random();
        Emu.keys(Emu.FIRE);
        ShopTest.leave();
    }

    /** on the enchant page, from its apply button: the scroll picked and applied, to its message */
    static void pickScroll(GameMenuScreen menu, int scroll) throws Exception {
        Emu.keys(Emu.UP, Emu.FIRE);
        // itemLevels maps each list position to a bag slot, so RIGHT is pressed until the slot
        // under the cursor holds the wanted scroll.
        while (game.itemIds[game.itemLevels[menu.selectedIndex]] != scroll)
            Emu.keys(Emu.RIGHT);
        Emu.keys(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        Emu.waitFor("the result", new Emu.Check() { public boolean ok() { return game.messageKind == 0; } });
    }

    @Test
    public void e_itemsFoundCountTowardAQuestAndItemsBoughtDoNot() throws Exception {
        map.cellA[0] = 2; // the side quest: find three antidotes (item 25)
        map.cellB[0] = 1;
        map.cellC[0] = 0;
        map.questCount = 1;
        // Two antidotes on the next cell to the right; walking onto them raises the quest count
        // from 0 to 2, and none reach the bag.
        lay(map.cursor.col + 1, 25, 2);
        Emu.walk(Emu.RIGHT, 1);
        assertEquals(2, map.cellC[0]);
        assertEquals("what the quest takes stays out of the bag", 0, game.getItemCount(25));
        game.money = 1000;
        GameMenuScreen menu = shopAt(12);
        while (game.itemLevels[menu.selectedIndex] != 25)
            Emu.keys(Emu.RIGHT);
        // Buys two antidotes (amount 1 raised to 2); they go to the bag, but cellC stays 2.
        Emu.keys(Emu.FIRE, Emu.RIGHT, Emu.FIRE, Emu.FIRE);
        assertEquals(2, game.getItemCount(25));
        assertEquals("bought, not counted", 2, map.cellC[0]);
        ShopTest.leave();
        // Of the two found here, one lifts the count to three and the other goes to the bag: 2 + 1
        // = 3.
        lay(map.cursor.col - 1, 25, 2);
        Emu.walk(Emu.LEFT, 1);
        assertEquals("found after the shop: counted up to three", 3, map.cellC[0]);
        assertEquals(3, game.getItemCount(25));
        assertTrue(map.isQuestDone(1, 2));
    }

    static GameMenuScreen shopAt(int col) throws Exception {
        return ShopTest.shop(col);
    }

    /** items lying on the cell (col, 4) */
    static void lay(int col, int item, int count) {
        for (int i = 0; i < map.pickups.length; i++)
            if (map.pickups[i][1] < 0) {
                // Each pickup is {cell index, item, count}, where the cell index is row × mapWidth
                // + col. A negative item marks a free entry; lay fills only the first free one and
                // does nothing if none is free.
                map.pickups[i] = new int[] { 4 * map.mapWidth + col, item, count };
                return;
            }
    }
}
