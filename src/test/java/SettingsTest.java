/*
 * Drives the emulated game into the settings screen, changes the sound, speed, pick-up and
 * NPC-speed values, and saves them with the right soft key; a second canvas on the same app then
 * shows they were stored, except sound, which stays off until the title's question is answered.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void settingsChangeSaveAndSurviveARestart() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_LEFT);
        // Menu entry 3 opens settings at subState 0, with the sound flag still 1 from the title's
        // SOFT_LEFT answer.
        Emu.choose(3);
        assertEquals(0, game.assets.subState);
        assertEquals(1, game.bankFlags[1]);
        Emu.press(Emu.LEFT);
        assertEquals("sound off", 0, game.bankFlags[1]);
        assertFalse("the music stops", game.engine.loaded || game.engine.ambientEnabled);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        assertEquals("fast", 2, game.bankFlags[4]);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.LEFT);
        assertEquals("no pick-up", 0, game.bankFlags[5]);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        // NPC speed starts at 3: three RIGHT presses go 4, 5, then wrap to 1.
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.RIGHT);
        assertEquals("NPC speed 3 up to 5, then 1", 1, game.bankFlags[6]);
        Emu.press(Emu.SOFT_RIGHT);
        assertEquals(-1, game.assets.subState);
        assertEquals(30, game.frameDelay);

        final GameCanvas again = new GameCanvas(Emu.app);
        assertArrayEquals(new byte[] { 2, 0, 1 }, new byte[] { again.bankFlags[4], again.bankFlags[5], again.bankFlags[6] });
        assertEquals(30, again.frameDelay);
        assertEquals("sound waits for the title's question", 0, again.bankFlags[1]);
        Display.getDisplay(Emu.app).setCurrent(again);
        Emu.waitFor("the new canvas", new Emu.Check() { public boolean ok() { return again.isShown(); } });
        Emu.press(Emu.SOFT_LEFT);
        assertEquals("sound follows the title", 1, again.bankFlags[1]);
    }
}
