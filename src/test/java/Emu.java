import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts MoApp in MicroEmulator's window, as the README's start command does, and presses its keys. */
class Emu {
    /**
     * Key codes as the emulated device sends them; the tests pass other keys as character codes,
     * 35 for '#' and 42 for '*'.
     */
    static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MoApp app;
    static GameCanvas game;

    static GameCanvas start() throws Exception {
        // Record stores live in memory only, so each JVM run starts with none; the screen is 240
        // by 320.
        org.microemu.app.Main.main(new String[] { "--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "MoApp" });
        // The MIDlet and its canvas come up on the emulator's own threads, so poll until both
        // exist.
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

    /** Closes the MIDlet as MicroEmulator's "Close MIDlet" does and starts MoApp again in the same emulator,
     *  whose record stores (--rms memory) stay as the files of the default RMS stay across a restart. */
    static GameCanvas restart() throws Exception {
        // Kept so the wait below cannot accept the instance being closed.
        final MoApp old = app;
        MIDletBridge.getMicroEmulator().notifyDestroyed(MIDletBridge.getMIDletContext());
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the new game's canvas", new Check() {
            public boolean ok() {
                return MIDletBridge.getCurrentMIDlet() instanceof MoApp && MIDletBridge.getCurrentMIDlet() != old
                        && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas;
            }
        });
        app = (MoApp) MIDletBridge.getCurrentMIDlet();
        game = (GameCanvas) Display.getDisplay(app).getCurrent();
        return game;
    }

    /** The title's sound question answered, through the intro, to the main menu's title picture. */
    static void toMainMenu(int soundKey) throws Exception {
        // Every wait here also needs fadeCounter below zero before the next key goes in.
        waitFor("the title", new Check() { public boolean ok() { return game.m_nMainState == 0 && game.fadeCounter < 0; } });
        press(soundKey);
        waitFor("the main menu", new Check() {
            public boolean ok() { return game.m_nMainState == 3 && game.fadeCounter < 0 && game.assets != null && game.sceneManager == game.assets; }
        });
    }

    /** Opens the main menu, moves down to entry n and chooses it with fire. */
    static void choose(int n) throws Exception {
        // n must be an entry the down key reaches; this loop has no time limit.
        press(FIRE);
        while (game.assets.selectedIndex != n)
            press(DOWN);
        press(FIRE);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A key pressed and released, then a few frames. */
    static void press(int key) throws Exception {
        // Released at once, so the game sees no held key; three frames then let it react.
        display().keyPressed(key);
        display().keyReleased(key);
        frames(3);
    }

    static void frames(int n) throws Exception {
        // Sleeps n frames with 30 ms spare each: frameDelay 50 and n 3 give 240 ms.
        Thread.sleep(n * (game.frameDelay + 30L));
    }

    /** From the main menu's 开始游戏 on an empty slot, through the opening talk and the class choice
     *  (right presses from the first class), to free play on the start map after its scenarios. */
    static MapScene newGame(int rights) throws Exception {
        choose(0);
        press(FIRE);
        return opening(rights);
    }

    /** From the opening talk of a new game, through the class choice, to free play on the start map. */
    static MapScene opening(int rights) throws Exception {
        waitFor("the opening talk", new Check() { public boolean ok() { return game.inDialog; } });
        while (game.inDialog)
            press(FIRE);
        waitFor("the class choice", new Check() {
            public boolean ok() { return game.m_nMainState == 9 && game.fadeCounter < 0 && game.battleScene.mode == 0; }
        });
        for (int i = 0; i < rights; i++)
            press(RIGHT);
        press(FIRE);
        final MapScene map = game.battleScene;
        waitFor("the start map's scenario", new Check() { public boolean ok() { return game.fadeCounter < 0 && map.mode == 3; } });
        // Scenario talks and the quest talk after them come in turns, so loop until the map is in
        // mode 1 with no talk open.
        while (map.mode != 1 || game.inDialog) {
            waitFor("a talk of the scenarios", new Check() { public boolean ok() { return game.inDialog || map.mode == 1; } });
            if (game.inDialog)
                press(FIRE);
            if (map.mode == 1 && !game.inDialog)
                frames(2); // the quest talk that follows the scenarios
        }
        return map;
    }

    /** n steps on the map, each finished before the next key */
    static void walk(int key, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            press(key);
            waitFor("the step", new Check() {
                public boolean ok() {
                    MapScene map = game.battleScene;
                    // A step is done once the cursor is full; no map or no cursor also counts as
                    // done.
                    return map == null || map.cursor == null || map.cursor.capacity == map.cursor.size;
                }
            });
        }
    }

    /** From free play the left soft key opens the in-game menu; right presses on its title go to page n. */
    static GameMenuScreen openMenu(int page) throws Exception {
        press(SOFT_LEFT);
        frames(4);
        // Page 1 needs no right press.
        for (int i = 1; i < page; i++)
            press(RIGHT);
        return game.battleScene.menuScreen;
    }

    /** The right soft key steps back out of the menu's page and closes it, back to free play. */
    static void closeMenu() throws Exception {
        // At most eight backs, stopping as soon as the map leaves mode 2.
        for (int i = 0; i < 8 && game.battleScene.mode == 2; i++) {
            frames(4);
            press(SOFT_RIGHT);
        }
    }

    /** A new game from the title (no sound), as a swordsman, to free play on the start map. */
    static MapScene freePlay() throws Exception {
        start();
        toMainMenu(SOFT_RIGHT);
        return newGame(0);
    }

    /** Keys in a row, each with a moment after it. */
    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            press(code);
            frames(2);
        }
    }

    /** every roll of the game's dice (GameCanvas.randomRange's source) comes out as the given 0..99 */
    static void rolls(final int roll) {
        // Only nextInt() is replaced, doubling the roll, so 40 gives 80; other Random methods
        // still draw at random.
        game.random = new java.util.Random() {
            public int nextInt() {
                return roll * 2;
            }
        };
    }

    /** A scenario of one step, as scenario.gsn holds them, started on the map (Executor). */
    static void scenario(byte op, int target, int a, int b, int c) {
        Executor script = game.battleScene.script;
        // A one-step script; operands are cast to byte, so they must lie in -128..127 to arrive
        // unchanged.
        script.length = 1;
        script.opcodes = new byte[] { op };
        script.targets = new int[] { target };
        script.operandA = new byte[] { (byte) a };
        script.operandB = new byte[] { (byte) b };
        script.operandC = new byte[] { (byte) c };
        // The script is filled before the phase changes to 3, which starts it.
        script.mode = 5;
        game.battleScene.changePhase((byte) 3);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static void waitFor(String what, Check check) throws Exception {
        // Twenty seconds in all, checked every 20 ms; the AssertionError fails the test and names
        // what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
