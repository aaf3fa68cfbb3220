import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    int frameDelay = 100;
    boolean firstRun2 = true;
    Image[] uiImages;
    Image[] bannerImages;
    Image[] fontImages;
    int frameX;
    int centerX;
    int boxY;
    int boardWidth;
    boolean dirty;
    boolean needUpdate = true;
    int drawH;
    AssetManager assets;
    AudioEngine engine;
    byte mode;
    byte fadeLevel = 0;
    int bankIndex;
    int mode2;
    static final int MAX_ITEMS = 9;
    int dialogState = -1;
    boolean running = false;
    int[] buffer = null;

    int cursor2 = -1;
    int fadeCounter = -1;
    int[] extraParams;
    Image[] iconImages;
    BattleScene battleScene;
    TextData charData;
    int counter = 0;
    byte[] chunkB;
    int BUTTON_CHAR = 1;
    byte[] bankFlags = new byte[14];
    String[] settingLabels = {"\u58F0\u97F3", "\u901F\u5EA6", "\u62FE\u53D6\u7269\u54C1", "NPC\u901F\u5EA6"};
    int cursor;
    int lastKey = -1;
    String statusText = "";
    String text;
    int[] values;
    public int bgmVolume = 0;

    /**
     * Loads images from an /img/ pack into the array chosen by loadType.
     */
    public void loadImages2(int loadType, String fileName, int param1, int loadCount) {
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream("/img/" + fileName);
            // Read image count (4 bytes)
            byte[] buf = new byte[4];
            is.read(buf, 0, 4);
            int imageCount = ByteUtil.readInt(buf, 0);

            // Resolve target image array based on loadType
            Image[] targetArray = null;
            switch (loadType) {
                case 0:
                    battleScene.images[param1] = new Image[imageCount];
                    targetArray = battleScene.images[param1];
                    break;
                case 1:
                    battleScene.bgImages[param1] = new Image[imageCount];
                    targetArray = battleScene.bgImages[param1];
                    break;
                case 2:
                    targetArray = battleScene.images[param1];
                    break;
                case 3:
                    targetArray = battleScene.hudImages;
                    break;
                case 6:
                    battleScene.sound.player[param1] = new Image[imageCount];
                    targetArray = battleScene.sound.player[param1];
                    break;
                case 7:
                    battleScene.images2 = new Image[imageCount];
                    targetArray = battleScene.images2;
                    break;
                case 8:
                    battleScene.frameImages = new Image[imageCount];
                    targetArray = battleScene.frameImages;
                    break;
                case 10:
                    uiImages = new Image[imageCount];
                    targetArray = uiImages;
                    break;
                case 11:
                    assets.layerImages[param1] = new Image[imageCount];
                    targetArray = assets.layerImages[param1];
                    break;
                case 12:
                    targetArray = battleScene.uiImages;
                    break;
                case 13:
                    targetArray = fontImages;
                    break;
                case 14:
                    targetArray = battleScene.decoImages;
                    break;
                case 15:
                    targetArray = battleScene.fontImages;
                    break;
                case 16:
                    assets.openingImages = new Image[imageCount];
                    targetArray = assets.openingImages;
                    break;
                case 18:
                    battleScene.images[param1] = new Image[1];
                    targetArray = battleScene.images[param1];
                    break;
                case 19:
                    iconImages = new Image[imageCount];
                    targetArray = iconImages;
                    break;
                case 20:
                    targetArray = bannerImages;
                    break;
                default:
                    break;
            }

            int[] sizes = new int[imageCount];
            for (int i = 0; i < imageCount; i++) {
                is.read(buf, 0, 4);
                sizes[i] = ByteUtil.readInt(buf, 0);
            }

            if (loadType != 3 && loadType != 4 && loadType != 12
                    && loadType != 13 && loadType != 14
                    && loadType != 15 && loadType != 18) {
                System.out.println("nNum==" + imageCount);
                for (int i = 0; i < imageCount; i++) {
                    byte[] imgBuf = new byte[sizes[i]];
                    is.read(imgBuf, 0, sizes[i]);
                    targetArray[i + loadCount] = Image.createImage(imgBuf, 0, sizes[i]);
                }
            } else {
                for (int i = 0; i < loadCount; i++) {
                    is.skip(sizes[i]);
                }
                byte[] imgBuf = new byte[sizes[loadCount]];
                is.read(imgBuf, 0, sizes[loadCount]);
                if (loadType == 18) {
                    targetArray[0] = Image.createImage(imgBuf, 0, sizes[loadCount]);
                } else {
                    targetArray[param1] = Image.createImage(imgBuf, 0, sizes[loadCount]);
                }
            }
            is.close();
            is = null;

        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e2) {
            }
        }
    }

    public void handleMenuKey(int keycode) {
        switch (keycode) {
            case -7:
                if (dialogState == 9) {
                    setMessages("", "\u53D6\u6D88");
                } else {
                    setMessages("\u786E\u8BA4", "\u53D6\u6D88");
                }
                resetSelection();
                break;

            case 52:
            case -3:
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 11;
                }
                selectEntry(22, cursor2, 0, 0);
                break;

            case 54:
            case -4:
                cursor2++;
                if (cursor2 > 11) {
                    cursor2 = 0;
                }
                selectEntry(22, cursor2, 0, 0);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;
        }
    }

    public void handleListKey(int keycode) {
        switch (keycode) {
            case -7:
                resetSelection();
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;
        }
    }

    public void resetSelection() {
        cursor2 = -1;
        if (lastKey == 0) {
            assets.menuState = -1;
        } else if (lastKey == 1) {
            battleScene.sound.selectedIndex = -1;
        } else if (lastKey == 2) {
            assets.menuState = 100;
        } else if (lastKey == 4) {
            assets.menuState = 101;
        }
        lastKey = -1;
    }

    public void handleScrollKey(int keycode) {
        switch (keycode) {
            case -1:
                scrollBack(5);
                break;

            case -2:
                scrollForward(5);
                break;
        }
    }

    public void handlePageKey(int keycode) {
        switch (keycode) {
            case -7:
                bgmVolume = 0;
                assets.menuState = -1;
                break;

            case 52:
            case -3:
                bgmVolume -= 3;
                if (bgmVolume < 0) {
                    bgmVolume = 24;
                }
                break;

            case 54:
            case -4:
                bgmVolume += 3;
                if (bgmVolume > 24) {
                    bgmVolume = 0;
                }
                break;
        }
    }

    public void handleOptionKey(int keycode) {
        switch (keycode) {
            case -7:
                if (dialogState == 9) {
                    setMessages("", "\u53D6\u6D88");
                } else {
                    setMessages("\u786E\u8BA4", "\u53D6\u6D88");
                }
                cursor2 = -1;
                applySettings();
                handleSaveSlot(2);
                if (lastKey == 0) {
                    assets.menuState = -1;
                    assets.layerImages[1] = null;
                } else if (lastKey == 1) {
                    battleScene.sound.selectedIndex = -1;
                }
                lastKey = -1;
                break;

            case 52:
            case -3: {
                int flagIdx = 1;
                switch (cursor2) {
                    case 0:
                        flagIdx = 1; // 声音
                        break;
                    case 1:
                        flagIdx = 4; // 速度
                        break;
                    case 2:
                        flagIdx = 5; // 拾取物品
                        break;
                    case 3:
                        flagIdx = 6; // NPC速度
                        break;
                }
                bankFlags[flagIdx]--;
                if (cursor2 == 0) {
                    // 声音选项：处理开关状态
                    if (bankFlags[1] < 0) {
                        bankFlags[1] = 1;
                    }
                    if (bankFlags[1] == 0) {
                        // 关闭声音
                        engine.stopPlayer();
                        engine.ambientEnabled = false;
                    } else {
                        // 打开声音
                        engine.ambientEnabled = true;
                    }
                } else if (cursor2 == 1) {
                    // 速度选项：0-2
                    if (bankFlags[4] < 0) {
                        bankFlags[4] = 2;
                    }
                } else if (cursor2 == 2) {
                    // 拾取物品选项：0-1
                    if (bankFlags[5] < 0) {
                        bankFlags[5] = 1;
                    }
                } else if (cursor2 == 3) {
                    // NPC速度：1-5
                    if (bankFlags[6] < 1) {
                        bankFlags[6] = 5;
                    }
                }
                break;
            }

            case 54:
            case -4: {
                int flagIdx = 1;
                switch (cursor2) {
                    case 0:
                        flagIdx = 1;
                        break;
                    case 1:
                        flagIdx = 4;
                        break;
                    case 2:
                        flagIdx = 5;
                        break;
                    case 3:
                        flagIdx = 6;
                        break;
                }
                bankFlags[flagIdx]++;
                if (cursor2 == 0) {
                    // 声音选项：处理开关状态
                    if (bankFlags[1] > 1) {
                        bankFlags[1] = 0;
                    }
                    if (bankFlags[1] == 0) {
                        // 关闭声音
                        engine.stopPlayer();
                        engine.ambientEnabled = false;
                    } else {
                        // 打开声音
                        engine.ambientEnabled = true;
                    }
                } else if (cursor2 == 1) {
                    // 速度选项：0-2
                    if (bankFlags[4] > 2) {
                        bankFlags[4] = 0;
                    }
                } else if (cursor2 == 2) {
                    // 拾取物品选项：0-1
                    if (bankFlags[5] > 1) {
                        bankFlags[5] = 0;
                    }
                } else if (cursor2 == 3) {
                    // NPC速度：1-5
                    if (bankFlags[6] > 5) {
                        bankFlags[6] = 1;
                    }
                }
                break;
            }

            case 50:
            case -1:
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 3;
                }
                break;

            case 56:
            case -2:
                cursor2++;
                if (cursor2 > 3) {
                    cursor2 = 0;
                }
                break;
        }
    }

    public void scrollBack(int amount) {
        charData.lineOffset -= amount;
        if (charData.lineOffset < 0) {
            charData.lineOffset = (charData.lineCount - 1) / amount * amount;
        }
    }

    public void scrollForward(int amount) {
        charData.lineOffset += amount;
        if (charData.lineOffset >= charData.lineCount) {
            charData.lineOffset = 0;
        }
    }

    public void startGame() {
        setMessages("", "");
        bankIndex = this.cursor2;
        cursor2 = -1;
        assets.menuState = -1;
        assets.reset();
        assets.playing = false;
        assets.frameData = new byte[1][];
        assets.frameOffsets = new int[1][];
        loadImages2(16, "open.ida", 0, 0);
        assets.loadAnimation("/open.ani", 0);
        assets.frameIndex = 0;
        loadTalkData(-2, 964);
        loadImages2(13, "c/face.ida", 8, 8);
        loadImages2(13, "c/face.ida", 1, 1);
        loadImages2(13, "c/face.ida", 6, 6);
        setMessages("\u6B21", "");
    }

    public void handleMainMenuKey(int event, int keycode) {
        switch (keycode) {
            case -7:
                cursor2 = -1;
                assets.menuState = -1;
                break;

            case -5:
            case -6:
            case 53:
                if (event == 0) {
                    if (hasSave(cursor2)) {
                        setMessage(2, 102);
                    } else {
                        showMessages("", "");
                        startGame();
                    }
                } else if (event == 1) {
                    if (hasSave(cursor2)) {
                        bankIndex = cursor2;
                        firstRun2 = false;
                        needUpdate = false;
                        showMessages("", "");
                        dirty = true;
                        changeState(9);
                    } else {
                        setMessage(0, 43);
                    }
                } else {
                    if (hasSave(cursor2)) {
                        setMessage(1, 42);
                    } else {
                        fadeLevel = 100;
                        setMessage(1, 89);
                    }
                }
                break;

            case -3:
            case 52:
                cursor2--;
                if (cursor2 < 0) {
                    cursor2 = 2;
                }
                break;

            case -4:
            case 54:
                cursor2++;
                if (cursor2 > 2) {
                    cursor2 = 0;
                }
                break;
        }
    }

    public void drawFrame() {
        int i = (boardWidth - 116) / 2;
        int j = (drawH - 136) / 2;
        drawPanel(60);
        drawText(charData.title, 0, j + 10, 0xffffff);
        drawPageNav(i - 2, j - 12, 50, 5);
    }

    public void handleKeyRelease(int keycode) {
        switch (keycode) {
            case -7:
            case -5:
            case -6:
            case 53:
                assets.textVisible = false;
                break;

            case 56:
            case -2:
                scrollForward(5);
                break;

            case 50:
            case -1:
                scrollBack(5);
                break;
        }
    }

    /**
     * 分页绘制文本行与页码
     */
    public void drawItemPage(int i, int j, int k, int l, int i1) {
        int x = charData.lineOffset + l;
        if (x > charData.lineCount) {
            x = charData.lineCount;
        }
        int k2 = 0;
        int i3 = charData.lineOffset;
        for (; i3 < x; i3++) {
            String s = charData.lines[i3];
            drawText(s, 0, j + k2 * 18 + k + 1 + 5 - 1, 0xffffff);
            k2++;
        }

        int j2 = charData.lineCount / l;
        if (charData.lineCount % l > 0) {
            j2++;
        }
        int l2 = (charData.lineOffset + 1) / l;
        if ((charData.lineOffset + 1) % l > 0) {
            l2++;
        }
        int l1 = 0;
        int j1 = 0;
        if (j2 > 1) {
            if (battleScene != null && battleScene.sound != null && battleScene.sound.currentTrack && battleScene.sound.progress < 12) {
                drawNumber(uiImages[1], i + 9, j + j1 + k + l1 + i1 + 35 + 5, 5, 7, l2, -1, -1);
                drawImageClipped(uiImages[1], i + 14, j + j1 + k + l1 + i1 + 35 + 5, 2 * 25, 0, 5, 7);
                drawNumber(uiImages[1], i + 20, j + j1 + k + l1 + i1 + 35 + 5, 5, 7, j2, 1, -1);
            } else {
                drawNumber(uiImages[1], i + 91, j + j1 + k + l1 + i1 - 10 + 5, 5, 7, l2, -1, -1);
                drawImageClipped(uiImages[1], i + 96, j + j1 + k + l1 + i1 - 10 + 5, 2 * 25, 0, 5, 7);
                drawNumber(uiImages[1], i + 102, j + j1 + k + l1 + i1 - 10 + 5, 5, 7, j2, 1, -1);
            }
            if (battleScene == null || battleScene.sound == null || !battleScene.sound.volume) {
                if (l != 2) {
                    drawSprite(6, centerX - 2, 44 + j + l1 + 4);
                }
                drawSprite(7, centerX - 2, 123 + j + l1 + 25);
            }
            if (l == 2) {
                drawImageAt(battleScene.sound.player[0][10 + 1], i + 3, 121 + j + 16);
                drawImageAt(battleScene.sound.player[0][10], i + 10, 121 + j + 16);
            }
        }
    }

    public void drawPageNav(int i, int j, int k, int l) {
        int x = charData.lineOffset + l;
        if (x > charData.lineCount) {
            x = charData.lineCount;
        }
        int k2 = 0;
        int i3 = charData.lineOffset;
        for (; i3 < x; i3++) {
            String s = charData.lines[i3];
            drawText(s, 0, j + k2 * 18 + k + 1 + 1, 0xc6be8c);
            k2++;
        }

        int j2 = charData.lineCount / l;
        if (charData.lineCount % l > 0) {
            j2++;
        }
        int l2 = (charData.lineOffset + 1) / l;
        if ((charData.lineOffset + 1) % l > 0) {
            l2++;
        }
        int k1 = l != 2 ? 0 : -14;
        drawNumber(uiImages[1], i + 91 + 3, j - 10 + k + k1, 5, 7, l2, -1, -1);
        drawImageClipped(uiImages[1], i + 96 + 3, j - 10 + k + k1, 2 * 25, 0, 5, 7);
        drawNumber(uiImages[1], i + 102 + 3, j - 10 + k + k1, 5, 7, j2, 1, -1);
        if (j2 > 1) {
            if (battleScene != null && battleScene.sound != null && battleScene.sound.volume) {
                int l1 = boxY + 30 + 4;
                drawSprite(6, centerX - 2, l1);
                l1 = boxY + 112 + 20;
                drawSprite(7, centerX - 2, l1);
            } else {
                int l1 = 0;
                if (l != 2) {
                    drawSprite(6, centerX - 2, 44 + j + l1 + 1);
                }
                drawSprite(7, centerX - 2, 123 + j + l1 + 23);
            }
            if (l == 2) {
                drawSprite(5, i + 80, 121 + j);
                drawSprite(10, i + 88, 121 + j);
            }
        }
    }

    /**
     * 分页绘制发行及客服信息，每页三行
     */
    public void drawCredits() {
        String[] s1 = {"发行商：", "示例游戏", "工作室", "网址:", "www.publisher.example", "客服邮箱：", "service@", "publisher.example", "客服电话：", "0000-00000000", "示例游戏工", "作室为", "失落的帝国", "(正版引进)的", " 软件著作权人", "示例游戏工", "作室在中", "国大陆从事本游", "戏的商业运营.", "示例游戏 ", "工作室", "同时负责处理", "本游戏运营的", "相关客户服务", "及技术支持。", "", ""};
        graphics.setColor(0xf7ffce);
        for (int i = bgmVolume; i < bgmVolume + 3; i++) {
            graphics.drawString(s1[i], 60, 123 + 20 * (i % 3), 0x14);
        }
        graphics.drawString("(" + (bgmVolume / 3 + 1) + "/9)", 120, 230, Graphics.HCENTER | Graphics.TOP);

    }

    /**
     * 设置项目条的绘制
     */
    public void drawSettings(Image[] aimage, int i, int j, int cursor2) {
        int space = 25;
        for (int k = 0; k < 4; k++) {
            int _color = k == cursor2 ? 0xffc756 : 0xf3ffcc;
            drawShadowText(settingLabels[k], i + 10, j + 39 - 2 + k * space + 15, _color);
            int _x, _y;
            _x = 133 - 45;
            _y = 40 + k * space + 1 + 15;
            drawSprite(8, i + _x, j + _y);
            _x = 133 + 2;
            _y = 40 + k * space + 1 + 15;
            drawSprite(9, i + _x, j + _y);
        }

        graphics.setColor(0xffffff);
        if (bankFlags[1] == 0) {
            graphics.drawString("\u5173", 160, j + 39 - 3 + 15, 17);
        } else {
            graphics.drawString("\u5F00", 160, j + 39 - 3 + 15, 17);
        }

        switch (bankFlags[4]) {
            case 0:
                graphics.drawString("\u6162\u901F", 160, j + 39 + space - 3 + 15, 17);
                break;

            case 1:
                graphics.drawString("\u666E\u901A", 160, j + 39 + space - 3 + 15, 17);
                break;

            case 2:
                graphics.drawString("\u5FEB\u901F", 160, j + 39 + space - 3 + 15, 17);
                break;
        }
        if (bankFlags[5] == 0) {
            graphics.drawString("\u5173", 160, j + 39 + space * 2 - 3 + 15, 17);
        } else {
            graphics.drawString("\u5F00", 160, j + 39 + space * 2 - 3 + 15, 17);
        }
        graphics.drawString(bankFlags[6] + "", 160, j + 39 + space * 3 - 3 + 15, 17);


    }

    public void advanceAnimation() {
        animFrame += 2;
        if (animFrame >= animations[animIndex].count) {
            animFrame = 0;
            animIndex++;
            if (animIndex >= animCount) {
                onExit();
                return;
            }
            if (animFrame >= animations[animIndex].count) {
                advanceAnimation();
            }
        }
    }

    Graphics graphics;
    int animCount;
    int animIndex;
    Animation animations[];
    int animFrame;
    int animTimer;
    public static final byte KEY_RIGHT = (byte) -4;
}
