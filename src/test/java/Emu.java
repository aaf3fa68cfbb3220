import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts MoApp in MicroEmulator's window, as the README's start command does, and presses its keys. */
class Emu {
    static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MoApp app;
    static GameCanvas game;

    static GameCanvas start() throws Exception {
        org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "MoApp" });
        waitFor("the game's canvas", new Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() instanceof MoApp
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        });
        app = (MoApp) MIDletBridge.getCurrentMIDlet();
        game = (GameCanvas) Display.getDisplay(app).getCurrent();
        return game;
    }

    /** The title's sound question answered, through the intro, to the main menu's title picture. */
    static void toMainMenu(int soundKey) throws Exception {
        waitFor("the title", new Check() { public boolean ok() { return game.m_nMainState == 0 && game.fadeCounter < 0; } });
        press(soundKey);
        waitFor("the main menu", new Check() {
            public boolean ok() { return game.m_nMainState == 3 && game.fadeCounter < 0 && game.assets != null && game.sceneManager == game.assets; }
        });
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A key pressed and released, then a few frames. */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        frames(3);
    }

    static void frames(int n) throws Exception {
        Thread.sleep(n * (game.frameDelay + 30L));
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
