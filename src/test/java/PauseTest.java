/*
 * Pauses the MIDlet on the main menu and checks that keys are ignored until '5' is pressed after
 * the restart. A down press while paused leaves the selection at 1, and after resuming a down
 * press moves it to 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void pauseShowsPressFiveAndFiveResumes() throws Exception {
        final GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        assertEquals("no sound chosen", 0, game.bankFlags[1]);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.DOWN);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(game.engine.active);
        Emu.press(Emu.DOWN);
        assertEquals("keys wait for 5 while paused", 1, game.assets.selectedIndex);
        MIDletBridge.getMIDletAccess().startApp();
        Emu.press('5');
        assertTrue(game.engine.active);
        Emu.press(Emu.DOWN);
        assertEquals(2, game.assets.selectedIndex);
    }
}
