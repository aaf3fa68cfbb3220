import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameFromTheMenuToFreePlayOnTheStartMap() throws Exception {
        final GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        Emu.press(Emu.FIRE);
        Emu.press(Emu.FIRE);
        assertEquals("the three slots show", 0, game.assets.subState);
        Emu.press(Emu.FIRE);
        assertTrue("the opening talk", game.inDialog);
        assertFalse(game.assets.titleMode);
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        Emu.waitFor("the class choice", new Emu.Check() {
            public boolean ok() { return game.m_nMainState == 9 && game.fadeCounter < 0 && game.battleScene.mode == 0; }
        });
        Emu.press(Emu.RIGHT);
        assertEquals(1, game.classIndex);
        Emu.press(Emu.FIRE);
        final MapScene map = game.battleScene;
        Emu.waitFor("the start map's scenario", new Emu.Check() {
            public boolean ok() { return game.fadeCounter < 0 && map.mode == 3; }
        });
        assertEquals(184, game.mapWidth);
        assertEquals(1, game.classIndex);
        assertNotNull(map.mapImage);
        while (map.mode != 1) {
            Emu.waitFor("a talk of the scenarios", new Emu.Check() {
                public boolean ok() { return game.inDialog || map.mode == 1; }
            });
            if (game.inDialog)
                Emu.press(Emu.FIRE);
        }
        while (game.inDialog)
            Emu.press(Emu.FIRE);
        assertEquals("scenario 97 moved the player down two cells", 12, map.cursor.row);
        assertEquals(7, map.cursor.col);
        assertEquals(MapScene.PLAYER_CELL, map.tileMap[12 * map.mapWidth + 7]);
        assertEquals("設定", game.message);
        assertEquals(0, map.questIndex);
    }
}
