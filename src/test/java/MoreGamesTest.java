/*
 * Checks that the main menu's third choice asks the platform to open a portal link and then ends
 * the MIDlet. A listener on the emulator's messages collects each shown text, and the test waits
 * until one of them contains the expected request.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MoreGamesTest {

    @Test
    public void opensThePortalLinkAndEnds() throws Exception {
        final List<String> shown = new Vector<String>();
        Message.addListener((level, title, text, t) -> shown.add(text));
        Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.choose(2);
        Emu.waitFor("the portal link", () -> shown.toString().contains(
                "handle the following URL: http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID"));
        assertNull("the game ended", MIDletBridge.getMIDletContext(Emu.app));
    }
}
