/*
 * Boots the emulator and answers the title's sound question with the left soft key. It then checks
 * the menu music and the main menu's cursor, which wraps from the first of its seven items to the
 * last.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void titleToMainMenuWithSound() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_LEFT);
        assertEquals(1, game.bankFlags[1]);
        assertEquals("the menu music", "/snd/B0.mid", game.engine.trackPath);
        MainMenu menu = game.assets;
        assertFalse(menu.menuOpen);
        Emu.press(Emu.FIRE);
        assertTrue(menu.menuOpen);
        assertEquals(0, menu.selectedIndex);
        Emu.press(Emu.DOWN);
        assertEquals(1, menu.selectedIndex);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        assertEquals("up from the first item wraps to the last", 6, menu.selectedIndex);
    }
}
