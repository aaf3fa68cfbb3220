/*
 * Drives the help screen, the main menu's fifth choice, through all twelve topics and back. Each
 * topic's title, line count, lines and page start are read from game.charData's label, position,
 * labels and cursor fields.
 */
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class HelpTest {

    @Test
    public void twelveTopicsWithTheirLinesAndPages() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(5);
        ItemCodeTable text = game.charData;
        assertEquals("操作说明", text.label);
        Emu.press(Emu.LEFT);
        assertEquals("left from the first topic is the last", 11, game.cursor2);
        Set<String> titles = new HashSet<String>();
        for (int i = 0; i < 12; i++) {
            Emu.press(Emu.RIGHT);
            titles.add(text.label);
            assertTrue(text.label + " has lines", text.position > 0 && text.labels[text.position - 1].length() > 0);
            Emu.press(Emu.DOWN);
            assertEquals("down shows the next page of five lines, or stays on the only one", text.position > 5 ? 5 : 0, text.cursor);
            Emu.press(Emu.UP);
            assertEquals(0, text.cursor);
        }
        assertEquals(12, titles.size());
        // Twelve right presses, starting from 11, wrap all the way round, so the cursor ends on 11
        // again.
        assertEquals(11, game.cursor2);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals("back to the menu", -1, game.assets.subState);
    }
}
