/*
 * Starts a new game with the second class and checks the state in which free play begins on the
 * start map, map 184. The expected cells and marks follow from the scenarios run on arrival:
 * scenario 97 moves the player, and each scenario that runs leaves -27 minus its id in cellState,
 * so -124 for 97.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameFromTheMenuToFreePlayOnTheStartMap() throws Exception {
        GameCanvas game = Emu.start();
        Emu.toMainMenu(Emu.SOFT_RIGHT);
        MainMenu menu = game.assets;
        MapScene map = Emu.newGame(1);
        assertTrue("the opening's animation ran past its first frame, whose figure is hidden (image -1) on the wide screen",
                menu.frameIndex > 1);
        assertEquals("the class chosen with one right press", 1, game.jobIndex);
        assertEquals(184, game.mapId);
        assertNotNull(map.mapImage);
        assertEquals("scenario 97 moved the player down two cells", 12, map.cursor.row);
        assertEquals(7, map.cursor.col);
        assertEquals(MapScene.PLAYER_CELL, map.tileMap[12 * map.mapWidth + 7]);
        assertEquals("scenario 97 has run", -27 - 97, map.cellState[0]);
        assertEquals("scenario 0 has run", -27, map.cellState[1]);
        assertEquals(0, map.script.length);
        assertEquals("設定", game.message);
        assertEquals(0, map.questIndex);
    }
}
