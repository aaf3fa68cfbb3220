/*
 * Runs the title screen and main menu as a Scene. keyPressed passes each key through a chain of
 * states: input lock, attack, an open message dialog, the closed title screen, the top-level list
 * (subState -1) and an item's panel (subState 0 to 9). Most of the real work goes to GameCanvas
 * methods. paint draws the animation window when titleMode is false and frameIndex is not
 * negative; otherwise it draws the title image, the menu list with a bouncing selector bar and the
 * chosen item's panel. A list move sets scrollTick to -1, paint then advances it each frame, and
 * drawSelector turns it into a vertical offset. loadData must fill slot 0 of dataBytes and
 * dataInts, and spriteImages must hold images, before the animation branch runs.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class MainMenu implements Scene {
    GameCanvas game;
    ItemCodeTable resources;
    /**
     * Two rows: paint draws from row 0 and passes row 1 to the settings panel, so both rows must
     * hold images before paint runs.
     */
    Image[][] images;
    /**
     * False until -5 is pressed on the title screen; while it is false, paint shows a blinking
     * prompt instead of the list.
     */
    boolean menuOpen = false;
    /**
     * While true, paint takes the title branch; when false and frameIndex is not negative, paint
     * draws the animation window instead.
     */
    boolean titleMode = true;
    boolean inputLocked = false;
    /**
     * True while the selector bounce runs; paint clears it once scrollTick has passed 4.
     */
    boolean scrolling = false;
    /**
     * Bounce phase: a move sets it to -1, then paint steps it through 0, 1, 2, 3, 4 and back to 0.
     */
    int scrollTick = 0;
    /**
     * Pixel shift of the selector bar and the focused label, set by drawSelector from scrollTick.
     */
    int scrollOffset = 0;
    int selectedIndex = 0;
    /**
     * Item drawn in the first list row; row positions are computed relative to it.
     */
    int topIndex = 0;
    /**
     * -1 means the top-level list takes keys; 0 to 9 means the focused item's panel is open and
     * keys go to its handler.
     */
    int subState = -1;
    /**
     * A value below zero, as set by resetCursor, lets an open message dialog take keys.
     */
    int pendingX;
    int pendingY;
    int cursorX;
    int cursorY;
    int lastKey;
    /**
     * Seven labels indexed by selectedIndex; the wrap limits 0 and 6 in keyPressed and the
     * seven-row loop in paint depend on this count.
     */
    String[] menuItems = { "开始游戏", "继续游戏", "更多游戏", "环境设定", "游戏关于", "游戏方法", "结束游戏" };
    /**
     * Slot 0 holds the 3-byte header loaded by loadData; drawAnimation reads byte 1 as sprites per
     * frame and byte 2 as the frame count.
     */
    byte[][] dataBytes;
    /**
     * Slot 0 holds the file body as big-endian ints: per-sprite x, y and image runs, followed by
     * each frame's sprite list.
     */
    int[][] dataInts;
    Image[] spriteImages;
    /**
     * Current animation frame, advanced by drawAnimation on every paint of the animation window.
     */
    int frameIndex = 0;
    int scrollSteps = 0;

    MainMenu(GameCanvas game) {
        this.game = game;
        resources = this.game.charData;
        images = new Image[2][];
        // One slot each; drawAnimation reads only index 0.
        dataBytes = new byte[1][];
        dataInts = new int[1][];
        resetCursor();
        this.game.loadExitImages();
    }

    public void resetCursor() {
        pendingY = -1;
        pendingX = -1;
    }

    /**
     * Drops this scene's image references and asks the canvas to release its own and its exit
     * images; paint needs images refilled before it can run again.
     */
    public void unload() {
        images = null;
        spriteImages = null;
        game.releaseImages();
        game.releaseExitImages();
    }

    @Override
    public void keyPressed(int key) {
        // Checked before any lock, so the memory display toggles in every state; 54 is
        // Canvas.KEY_NUM6, which also moves a dialog choice forward below.
        if (game.debugMode && key == 54) {
            game.showMemoryInfo = !game.showMemoryInfo;
        }
        // While input is locked, every key goes to the canvas and nothing else here reacts.
        if (inputLocked) {
            game.handleKeyRelease(key);
            return;
        }
        if (game.isAttacking) {
            return;
        }
        // An open message dialog takes every key and returns at the end of this block, so nothing
        // reaches the menu beneath it.
        if (pendingX < 0 && game.messageKind > -1) {
            // Kind 0 closes on -6, -7, -5 or 53 when the list is open; on the title screen it
            // closes only if messageLines[0] is the same String object as that literal.
            if (game.messageKind == 0) {
                if (key == -6 || key == -7 || key == -5 || key == 53) {
                    if (menuOpen) {
                        game.messageKind = -1;
                    } else if (game.messageLines[0] == "储存空间") {
                        game.messageKind = -1;
                    }
                }
            } else if (key == -3 || key == 52) {
                game.selectPrevious();
            } else if (key == -4 || key == 54) {
                game.selectNext();
            } else if (key == -5 || key == 53 || key == -6) {
                if (menuOpen) {
                    // Only kind 1 with item 0 focused starts a game; every other confirmation just
                    // closes the dialog and clears questionId.
                    if (game.messageKind == 1) {
                        switch (selectedIndex) {
                            case 0:
                                game.startGame();
                                break;
                            default:
                                break;
                        }
                    }
                    game.messageKind = -1;
                    game.questionId = -1;
                }
            } else if (key == -7) {
                game.messageKind = -1;
            }
            return;
        }
        if (menuOpen) {
            if (subState < 0) {
                switch (key) {
                    case -6:
                    case -5:
                    case 53:
                        System.out.println(
                                "m_nFocus--------------qWRQWRQRQWRQWRQWRQWRQWR-===:" + selectedIndex);
                        // Each item except 2 opens its panel by setting subState to 0; item 2 only
                        // clears firstRun and stays on the list.
                        switch (selectedIndex) {
                            case 0:
                                // Item 0 clears jobIndex, then loads the save slots the same way
                                // item 1 does.
                                game.jobIndex = 0;
                                subState = 0;
                                game.cursor2 = 0;
                                game.loadAllSlots();
                                break;
                            case 1:
                                subState = 0;
                                game.cursor2 = 0;
                                game.loadAllSlots();
                                break;
                            case 2:
                                game.firstRun = false;
                                break;
                            case 3:
                                game.setMessages("", "取消");
                                subState = 0;
                                game.cursor2 = 0;
                                game.lastKey = 0;
                                break;
                            case 4:
                                subState = 0;
                                game.drawCredits();
                                break;
                            case 5:
                                game.setMessages("", "取消");
                                subState = 0;
                                // subState was set to 0 on the line before, so 0 is the second
                                // argument.
                                game.loadData(22, subState, 0, 0);
                                game.cursor2 = 0;
                                game.lastKey = 0;
                                break;
                            case 6:
                                subState = 0;
                                game.drawExitConfirm();
                                break;
                        }
                        break;
                    case -2:
                    case 56:
                        // -2 or the 8 key moves forward, wrapping from 6 to 0 and resetting the
                        // visible window to the top.
                        selectedIndex++;
                        if (selectedIndex >= 7) {
                            topIndex = 0;
                            selectedIndex = 0;
                            scrollSteps = 0;
                        }
                        // Restarts the bounce: the next paint advances scrollTick to 0, so the bar
                        // plays the full 0 to 4 sequence.
                        scrollTick = -1;
                        if (scrollTick < 4 && !scrolling) {
                            scrolling = true;
                        }

                        break;
                    case -1:
                    case 50:
                        // -1 or the 2 key moves back, wrapping from 0 to 6.
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            topIndex = 0;
                            scrollSteps = 0;
                            selectedIndex = 6;
                        }
                        scrollTick = -1;
                        if (scrollTick < 4 && !scrolling) {
                            scrolling = true;
                        }

                        break;
                }
            } else if (subState < 10) {
                // Inside a panel, the key goes to the handler that matches the focused item.
                switch (selectedIndex) {
                    case 0:
                        game.handleMainMenuKey(0, key);
                        break;
                    case 1:
                        game.handleMainMenuKey(1, key);
                        break;
                    case 2:
                        game.handleCommand(key);
                        break;
                    case 3:
                        game.handleOptionKey(key);
                        break;
                    case 4:
                        game.handlePageKey(key);
                        break;
                    case 5:
                        game.handleMenuKey(key);
                        break;
                    case 6:
                        game.handleCommandAction(key);
                        break;
                }
                // -7 returns every panel to the list except the exit panel, whose own handler
                // decides what happens.
                if (key == -7) {
                    if (selectedIndex != 6) {
                        subState = -1;
                    }
                }
            }
        } else {
            // On the closed title screen only -5 reacts: it sets the soft labels, focuses item 1
            // when any save exists, and opens the list.
            if (key == -5) {
                game.setMessages("确认", "取消");
                if (game.hasAnySlot()) {
                    selectedIndex = 1;
                }
                openMenu();
            }
        }
    }

    public void openMenu() {
        // Opening always starts the list at its first row.
        menuOpen = true;
        topIndex = 0;
        scrollSteps = 0;
    }

    @Override
    public void keyReleased(int key) {
    }

    @Override
    public void keyRepeated(int key) {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint() {
        // The animation window is 160 by 104 with its bottom edge on centerY; with centerX 120 and
        // centerY 160 it spans x 40 to 200 and y 56 to 160.
        if (!titleMode && frameIndex > -1) {
            game.fillScreen(16777215);
            drawAnimation();
            int width = 160;
            int height = 104;
            int shift = 20;
            int left = game.centerX - width / 2;
            int top = game.centerY - height;
            // A 7-pixel strip along the window's bottom edge.
            game.fillRectOffset(left, top + height - 7, width, 7, 0);
            // From frame 12, where the loop restarts, three face images are layered over the
            // animation.
            if (frameIndex >= 12) {
                game.drawImageAt(game.faceImages[6], left + 20, top + 33 + shift);
                game.drawImageAt(game.faceImages[1], left - 3, top + 30 + shift);
                game.drawImageAt(game.faceImages[8], left - 30, top + 27 + shift);
            }
            // mask everything outside the animation window
            game.fillRectOffset(0, 0, game.boardWidth, top, 0);
            game.fillRectOffset(0, top + height, game.boardWidth, game.drawH - (top + height), 0);
            game.fillRectOffset(0, top, left, height, 0);
            game.fillRectOffset(left + width, top, game.boardWidth - (left + width), height, 0);
            game.drawRectOffset(left, top, width, height, 13548172);
            return;
        }
        // The title branch clears a fixed 240 by 320 area and draws the title image at (35, 5).
        game.graphics.setColor(0);
        game.graphics.fillRect(0, 0, 240, 320);
        game.drawImageAt(images[0][21], 35, 5);
        // On frames 15 and 17, this fill covers the title image just drawn.
        if (frameIndex == 15 || frameIndex == 17) {
            game.fillScreen(16777215);
        }
        // Advanced before the selector is drawn, so this frame already uses the new phase; after
        // phase 4 the bounce stops at 0.
        if (scrolling) {
            if (scrollTick >= 4) {
                scrollTick = 0;
                scrolling = false;
            } else {
                scrollTick++;
            }
        }
        if (!menuOpen) {
            // The prompt blinks, shown when tickCount mod 6 is 4 or 5, which is two ticks of every
            // six.
            if (GameCanvas.tickCount % 6 > 3) {
                game.drawImageAt(
                             images[0][20],
                             game.centerX - images[0][20].getWidth() / 2,
                             game.drawH - 70
                );
            }
        } else {
            // Centers a 106-pixel list box; on a 240 by 320 board, left is 67 and top is 92, so
            // row 0 text sits at y 114 and each later row 20 pixels lower.
            int left = (game.boardWidth - 106) / 2;
            int top = (game.drawH - 130) / 2 - 3;
            drawFrame(left, top + 10, 10, 15);
            // Seven rows from topIndex; when scrollSteps is positive, the end is capped at 7 so
            // the loop stops at the last label.
            int last = topIndex + 7;
            if (scrollSteps > 0) {
                last = topIndex + 7;
                if (last > 7) {
                    last = 7;
                }
            }
            for (int i = topIndex; i < last; i++) {
                if (i == selectedIndex) {
                    // Only the focused row gets the bar and the bounce offset; item 2 has its own
                    // pair of colors, focused and unfocused.
                    drawSelector(left, top, 10, 13, i - topIndex);
                    int fg = 10092535;
                    if (i == 2) {
                        fg = 16711680;
                    }
                    game.drawText(menuItems[i], 0, top + 22 + (i - topIndex) * 20 + scrollOffset, fg);
                } else {
                    int fg = 13024908;
                    if (i == 2) {
                        fg = 65280;
                    }
                    game.drawText(menuItems[i], 0, top + 22 + (i - topIndex) * 20, fg);
                }
            }
            // A non-negative subState draws the focused item's panel over the list, with the
            // item's label as its heading.
            if (subState > -1) {
                // On a 240 by 320 board, the 14 by 16 panel starts at (47, 92).
                int top2 = (game.drawH - 136) / 2;
                int left2 = (game.boardWidth - 140) / 2 - 3;
                drawFrame(left2, top2, 14, 16);
                if (subState < 10) {
                    // Drawn 14 pixels higher so its row 0 lands at top2 + 8, just under the
                    // heading text.
                    drawSelector(left2 + 5, top2 - 14, 13, 13, 0);
                    game.drawText(menuItems[selectedIndex], 0, top2 + 8 - 1, 10092535);
                    switch (selectedIndex) {
                        case 0:
                        case 1:
                            game.drawSlots(game.cursor2);
                            break;
                        case 2:
                            game.drawExitScreen();
                            break;
                        case 3:
                            game.drawSettings(images[1], left2, top2 - 10, game.cursor2);
                            break;
                        case 4:
                            game.drawCredits();
                            break;
                        case 5:
                            game.drawImageAt(game.uiImages[2], 18 + left2, 28 + top2);
                            game.drawImageAt(game.uiImages[3], 96 + left2 + 26, 28 + top2);
                            game.drawText(resources.label, 0, top2 + 25 + 1, 14930310);
                            game.drawPageNav(left2 + 13, top2 + 5, 50, 5);
                            break;
                        case 6:
                            game.drawExitConfirm();
                            break;
                    }
                }
            }
        }
        if (inputLocked) {
            game.drawFrame();
        }
    }

    /**
     * Draws the highlight bar for row lineIndex at y + 22 + lineIndex * 20, plus the bounce
     * offset.
     */
    public void drawSelector(int x, int y, int boxWidthCells, int accentWidth, int lineIndex) {
        // Phases map to offsets 0→0, 1→5, 2→-2 and 3→1; phase 4 keeps the 1 from phase 3 until the
        // reset to 0.
        if (scrollTick == 0) {
            scrollOffset = 0;
        }
        if (scrollTick == 1) {
            scrollOffset = 5;
        } else if (scrollTick == 2) {
            scrollOffset = -2;
        } else if (scrollTick == 3) {
            scrollOffset = 1;
        }
        int accentOffset = 0;
        // Moves the right end cap for wider bars: width 10 leaves it at x + 91, and width 13 puts
        // it at x + 120 to match 27 tiles.
        if (boxWidthCells == 12) {
            accentOffset = 19;
        } else if (boxWidthCells == 13) {
            accentOffset = 29;
        }
        // Draws 2 * boxWidthCells + 1 tiles, 5 pixels apart; width 10 gives 21 tiles spanning 105
        // pixels.
        for (int i = 0; i < boxWidthCells * 2 + 1; i++) {
            game.drawImageAt(images[0][17], x + i * 5, y + lineIndex * 20 + 22 + scrollOffset);
        }
        // The end caps switch between two image pairs, one on even phases and one on odd, so they
        // flicker while the bar bounces.
        if (scrollTick == 0 || scrollTick == 2 || scrollTick == 4) {
            game.drawImageAt(images[0][13], x - 1, y - 3 + lineIndex * 20 + 22 + scrollOffset);
            game.drawImageAt(images[0][11], x + 92 - 1 + accentOffset, y - 3 + lineIndex * 20 + 22 + scrollOffset);
        } else if (scrollTick == 1 || scrollTick == 3) {
            game.drawImageAt(images[0][14], x - 1, y - 3 + lineIndex * 20 + 22 + scrollOffset);
            game.drawImageAt(images[0][12], x + 92 - 1 + accentOffset, y - 3 + lineIndex * 20 + 22 + scrollOffset);
        }
    }

    /**
     * Draws a filled box 10 * boxWidthCells by 10 * boxHeightCells pixels, with edge tiles from
     * images[0][4..7] and corners from images[0][0..3].
     */
    public void drawFrame(int x, int y, int boxWidthCells, int boxHeightCells) {
        // For the 10 by 15 list box, the background fill is 105 by 159 pixels.
        game.fillRectOffset(x, y, 10 * boxWidthCells + 5, 11 * boxHeightCells - 6, 4145994);
        // The side edges use 2 * h + 1 tiles, 31 for height 15, stepping 5 pixels down from y + 1.
        for (int i = 0; i < boxHeightCells * 2 + 1; i++) {
            game.drawImageAt(images[0][7], x, y + 1 + i * 5);
            game.drawImageAt(images[0][5], x + 10 * boxWidthCells, y + 1 + i * 5);
        }
        for (int i = 0; i < boxWidthCells * 2; i++) {
            game.drawImageAt(images[0][4], x + i * 5, y);
            game.drawImageAt(images[0][6], x + i * 5, y + 10 * boxHeightCells + 1);
        }
        // Corners are drawn last, one pixel outward, so they cover the ends of the edge runs.
        game.drawImageAt(images[0][0], x - 1, y - 1);
        game.drawImageAt(images[0][1], x + 10 * boxWidthCells - 2, y - 1);
        game.drawImageAt(images[0][2], x + 10 * boxWidthCells - 2, y + 10 * boxHeightCells - 1);
        game.drawImageAt(images[0][3], x - 1, y + 10 * boxHeightCells - 1);
    }

    /**
     * Reads resource /dat + path into slot index: the first 3 bytes become dataBytes[index], and
     * the rest is decoded as big-endian ints into dataInts[index].
     */
    public void loadData(String path, int index) {
        InputStream stream = null;
        try {
            stream = getClass().getResourceAsStream("/dat" + path);
            dataBytes[index] = new byte[3];
            // The body length is available() minus the header; a 43-byte stream gives 40 body
            // bytes and 10 ints, and 1 to 3 leftover bytes would be dropped by the division by 4.
            int size = stream.available() - 3;
            byte[] data = new byte[size];
            stream.read(dataBytes[index], 0, 3);
            stream.read(data, 0, data.length);
            dataInts[index] = new int[data.length / 4];
            int offset = 0;
            for (int i = 0; i < data.length / 4; i++) {
                dataInts[index][i] = RecordUtil.readInt(data, offset);
                offset += 4;
            }
            stream.close();
            // Nulling after the close keeps the finally block from closing the stream twice.
            stream = null;
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
        System.gc();
    }

    /**
     * Drops the animation data and sprites; drawAnimation needs loadData and spriteImages refilled
     * before it can run again.
     */
    public void releaseData() {
        dataBytes = null;
        dataInts = null;
        spriteImages = null;
    }

    /**
     * Draws one frame from slot 0 and advances frameIndex.
     */
    private void drawAnimation() {
        int index = 0;
        int spriteCount = dataBytes[index][1];
        int baseX = game.centerX;
        int baseY;
        if (titleMode) {
            baseY = game.centerY + 16;
        } else {
            baseY = game.centerY;
        }
        boolean leftHanded = false;
        // Outside title mode, on boards at least 240 wide, the picture shifts 30 pixels left and
        // images 0 to 6 get an extra copy.
        if (!titleMode && game.boardWidth >= 240) {
            baseX -= 30;
            leftHanded = true;
        }
        // per-sprite x, y and image blocks come first, then each frame's sprite list
        for (int i = 0; i < spriteCount; i++) {
            // With S sprites and F frames, the frame lists start at 3 * F * S; for S = 4 and F =
            // 24, slot 2 of frame 5 is entry 288 + 20 + 2 = 310, and -1 there leaves the slot
            // empty.
            int spriteIndex = dataInts[index][dataBytes[index][2] * 3 * dataBytes[index][1] + frameIndex * spriteCount + i];
            if (spriteIndex > -1) {
                // Sprite k's block starts at 3 * F * k, with x, y and image index each a run of F
                // values; for sprite 3 with F = 24, x is at 216 + frame, y at 240 + frame and the
                // image at 264 + frame.
                int spriteOffset = dataBytes[index][2] * 3 * spriteIndex;
                int imageIndex = dataInts[index][spriteOffset + dataBytes[index][2] * 2 + frameIndex];
                // Stored offsets are subtracted, so larger values move the sprite left and up.
                int drawX = baseX - dataInts[index][spriteOffset + dataBytes[index][2] * 0 + frameIndex];
                int drawY = baseY - dataInts[index][spriteOffset + dataBytes[index][2] * 1 + frameIndex];
                // The extra copy sits 92 pixels right and 20 up; the raised drawY also applies to
                // the normal draw of images 0 to 5 below.
                if (leftHanded && imageIndex > -1 && imageIndex < 7) {
                    drawY -= 20;
                    game.drawImageAt(spriteImages[imageIndex], drawX + 92, drawY);
                }
                // On wide boards, image 6 appears only as the shifted copy.
                if ((!leftHanded && imageIndex > -1) || (leftHanded && imageIndex > -1 && imageIndex != 6)) {
                    game.drawImageAt(spriteImages[imageIndex], drawX, drawY);
                    // Outside title mode, image 14 becomes a row: one copy at drawX, then 16 more
                    // from drawX + 10 to drawX + 160, 20 pixels higher.
                    if (!titleMode && imageIndex == 14) {
                        int count = 17;
                        drawY -= 20;
                        for (int j = 1; j < count; j++) {
                            game.drawImageAt(spriteImages[imageIndex], drawX + 10 * j, drawY);
                        }
                    }
                }
            }
        }
        frameIndex++;
        // After the last frame, playback jumps back to frame 12 (22 in title mode), so only that
        // tail repeats.
        if (frameIndex >= dataBytes[index][2]) {
            if (titleMode) {
                frameIndex = 22;
            } else {
                frameIndex = 12;
            }
        }
    }
}
