/*
 * Checks that main menu entry 6 opens a confirmation that the right soft key leaves, and that
 * choosing it again and pressing the left soft key destroys the MIDlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void confirmBackThenLeftSoftKeyEndsTheMidlet() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(6);
        assertEquals(0, game.assets.subState);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals("back to the menu", -1, game.assets.subState);
        assertNotNull(MIDletBridge.getMIDletContext(Emu.app));
        Emu.press(Emu.FIRE);
        Emu.display().keyPressed(Emu.SOFT_LEFT); // the MIDlet ends on the press, before any release
        // A null MIDlet context marks the MIDlet as destroyed; waitFor fails after 20 seconds.
        Emu.waitFor("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(Emu.app) == null);
    }
}
