/*
 * Drives the emulator from the title to main menu entry 4 and checks that left and right page
 * through nine credits pages with wraparound, and that the right soft key returns to the menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {

    @Test
    public void creditsPageThroughNinePages() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(4);
        assertEquals(0, game.assets.subState);
        assertEquals("page 1/9 starts at line 0", 0, game.creditsLine);
        Emu.press(Emu.LEFT);
        // Pages start three lines apart: page 9 begins at 8 × 3 = 24 and page 2 at 3.
        assertEquals("left from 1/9 is 9/9", 24, game.creditsLine);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertEquals("right from 9/9 is 1/9, then 2/9", 3, game.creditsLine);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals("back to the menu", -1, game.assets.subState);
        assertEquals(0, game.creditsLine);
    }
}
