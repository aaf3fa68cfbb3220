import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
    /**
     * 字节数组
     */
    byte[] chunkA;
    byte[] chunkB, attrData, bufferB;

    int subState;
    int fadeStep = 0;
    int classIndex = 0;
    int hoverIndex = -1;

    int[] slotData;

    int[] itemLevels;
    int[] slotLevels;
    int[] slotFlags;
    int slotCount;

    String[] skillNames;

    int cursorIndex = 0;
    String[] classNames = { "剑士", "法师", "枪手" };
    String[] saveNames = { "存档1", "存档2", "存档3" };
    String[] craftSkillNames = { "基础炼金术", "高级炼金术", "武器制造术", "防具制造术" };
    String[] progressLabel = { "进行度: " };
    int cursorIndex2, cursorDirty, messageKind = -1;
    String[] messageLines;

    Image[] uiImages;

    int centerX, centerY, boardWidth, drawH;

    int dialogState = -1;
    private Thread gameThread;

    MainMenu assets;
    CharData charData;
    int frameCount;

    /**
     * 键入各类技能表
     * 
     * @param skillType   哪类技能
     * @param allowGroupA 为 false 时去掉标记为 1 或 3 的技能
     * @param allowGroupB 为 false 时去掉标记为 2 的技能
     */
    public void buildSkillTable(int skillType, boolean allowGroupA, boolean allowGroupB)
    {
        int mpCost = 0;

        itemLevels = null;
        slotLevels = null;

        switch (skillType)
        {
        case 0:

            slotCount = 60;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                if (i < 46)
                {
                    itemLevels[i] = 3 + i;

                    switch (charData.flagsR[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            mpCost = 466;

            // 末尾追加编号从 466 起的技能
            for (int i = 46; i < 57; i++)
            {
                itemLevels[i] = mpCost++;
            }

            slotCount = 55;

            int[] tempItemLevels = new int[slotCount];
            int[] tempSlotLevels = new int[slotCount];
            int[] tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                if (i < 26 || i > 53)
                {
                    tempItemLevels[i] = itemLevels[i];
                    tempSlotLevels[i] = slotLevels[i];
                    tempSlotFlags[i] = slotFlags[i];
                }
                else
                {
                    tempItemLevels[i] = itemLevels[i + 3];
                    tempSlotLevels[i] = slotLevels[i + 3];
                    tempSlotFlags[i] = slotFlags[i + 3];
                }
            }

            tempItemLevels[54] = -1;

            slotCount = 55;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 1:
        case 2:
        case 3:

            slotCount = 45;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                if (i < 43)
                {
                    if (skillType == 1)
                    {
                        itemLevels[i] = 144 + i;
                    }
                    else if (skillType == 2)
                    {
                        itemLevels[i] = 187 + i;
                    }
                    else if (skillType == 3)
                    {
                        itemLevels[i] = 230 + i;
                    }

                    switch (charData.flagsR[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 30;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                if (index >= 4 && index <= 6)
                {
                    index++;
                }
                else if (index >= 7 && index <= 8)
                {
                    index += 2;
                }
                else if (index >= 9 && index <= 11)
                {
                    index += 3;
                }
                else if (index >= 12 && index <= 16)
                {
                    index += 4;
                }
                else if (index >= 17 && index <= 23)
                {
                    index += 5;
                }
                else if (index >= 24 && index <= 26)
                {
                    index += 6;
                }
                else if (index == 27)
                {
                    index += 7;
                }
                else if (index >= 28 && index <= 29)
                {
                    index += 8;
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            slotCount = 30;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 4:
        case 6:
        case 7:
        case 8:
        case 9:

            slotCount = 25;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                if (i < 22)
                {
                    if (skillType == 4)
                    {
                        itemLevels[i] = 273 + i;
                    }
                    else if (skillType == 6)
                    {
                        itemLevels[i] = 361 + i;
                    }
                    else if (skillType == 7)
                    {
                        itemLevels[i] = 383 + i;
                    }
                    else if (skillType == 8)
                    {
                        itemLevels[i] = 405 + i;
                    }
                    else if (skillType == 9)
                    {
                        itemLevels[i] = 427 + i;
                    }

                    switch (charData.flagsR[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }

                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 15;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                if (skillType == 4)
                {
                    if (index >= 4 && index <= 5)
                    {
                        index += 2;
                    }
                    else if (index >= 6 && index <= 8)
                    {
                        index += 4;
                    }
                    else if (index >= 9 && index <= 11)
                    {
                        index += 5;
                    }
                    else if (index == 12)
                    {
                        index += 6;
                    }
                }
                else if (skillType == 6 || skillType == 7)
                {
                    if (index >= 5 && index <= 6)
                    {
                        index += 1;
                    }
                    else if (index >= 7 && index <= 9)
                    {
                        index += 3;
                    }
                    else if (index >= 10 && index <= 12)
                    {
                        index += 4;
                    }
                    else if (index == 13)
                    {
                        index += 5;
                    }
                }
                else if (skillType == 8)
                {
                    if (index >= 4 && index <= 5)
                    {
                        index += 2;
                    }
                    else if (index >= 6 && index <= 9)
                    {
                        index += 3;
                    }
                    else if (index >= 10 && index <= 12)
                    {
                        index += 4;
                    }
                    else if (index == 13)
                    {
                        index += 5;
                    }
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            if (skillType == 4)
            {
                tempItemLevels[14] = -1;
                tempItemLevels[13] = -1;
            }
            else if (skillType == 6 || skillType == 7)
            {
                tempItemLevels[14] = -1;
            }
            else if (skillType == 8)
            {
                tempItemLevels[14] = -1;
            }

            slotCount = 15;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        case 5:

            slotCount = 70;
            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                if (i < 66)
                {
                    itemLevels[i] = 295 + i;

                    switch (charData.flagsR[itemLevels[i]])
                    {
                    case 1:
                    case 3:
                        if (!allowGroupA)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    case 2:
                        if (!allowGroupB)
                        {
                            itemLevels[i] = -1;
                        }
                        break;
                    default:
                    }
                }
                else
                {
                    itemLevels[i] = -1;
                }
                slotLevels[i] = 0;
                slotFlags[i] = 0;
            }

            slotCount = 45;

            tempItemLevels = new int[slotCount];
            tempSlotLevels = new int[slotCount];
            tempSlotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                int index = i;

                if (index >= 5 && index <= 6)
                {
                    index += 1;
                }
                else if (index >= 7 && index <= 10)
                {
                    index += 2;
                }
                else if (index >= 11 && index <= 13)
                {
                    index += 3;
                }
                else if (index == 14)
                {
                    index += 4;
                }
                else if (index >= 15 && index <= 19)
                {
                    index += 7;
                }
                else if (index == 20)
                {
                    index += 9;
                }
                else if (index >= 21 && index <= 24)
                {
                    index += 10;
                }
                else if (index >= 25 && index <= 27)
                {
                    index += 11;
                }
                else if (index == 28)
                {
                    index += 12;
                }
                else if (index >= 29 && index <= 33)
                {
                    index += 15;
                }
                else if (index >= 34 && index <= 35)
                {
                    index += 16;
                }
                else if (index >= 36 && index <= 38)
                {
                    index += 18;
                }
                else if (index >= 39 && index <= 41)
                {
                    index += 19;
                }
                else if (index == 42)
                {
                    index += 20;
                }

                tempItemLevels[i] = itemLevels[index];
                tempSlotLevels[i] = slotLevels[index];
                tempSlotFlags[i] = slotFlags[index];
            }

            tempItemLevels[43] = -1;
            tempItemLevels[44] = -1;

            slotCount = 45;
            itemLevels = null;
            slotLevels = null;
            slotFlags = null;

            itemLevels = new int[slotCount];
            slotLevels = new int[slotCount];
            slotFlags = new int[slotCount];

            for (int i = 0; i < slotCount; i++)
            {
                itemLevels[i] = tempItemLevels[i];
                slotLevels[i] = tempSlotLevels[i];
                slotFlags[i] = tempSlotFlags[i];
            }

            break;

        default:
        }
    }

    /**
     * 绘制进度条
     * 
     * @param percent 进度百分比
     */
    public void drawProgressBar(int percent)
    {
        // 进度条长度
        int length = boardWidth - 46;

        int progress = 0;

        fillScreen(0);

        // 绘制进度条边框
        drawLineOffset(centerX - length / 2, centerY, centerX - length / 2 + length, centerY, 0x637c59);
        drawLineOffset(centerX - length / 2, centerY + 2, centerX - length / 2 + length, centerY + 2, 0x1b5800);

        drawLineOffset(centerX - length / 2, centerY, centerX - length / 2, centerY + 1, 0x1b5800);
        drawLineOffset(centerX - length / 2 + length, centerY, centerX - length / 2 + length, centerY + 1, 0x1b5800);

        progress = (length - 2) * percent / 100;

        drawLineOffset(centerX - length / 2 + 1, centerY + 1, centerX - length / 2 + 1 + progress, centerY + 1,
                0xf6c25f);

        // 进度条上方的图片
        drawImageAt(uiImages[0], centerX - length / 2, centerY - 12 - 5);

        if (cursorIndex >= 0 && cursorIndex < 40)
        {
            if (dialogState == 9)
            {
                drawText(skillNames[cursorIndex], 0, centerY + 10 + 3, 0xffffff);
                drawText(skillNames[cursorIndex + 1], 0, centerY + 23 + 10, 0xffffff);
            }
        }
    }

    /**
     * 根据下标，绘制图片精灵
     * 
     * @param index 下标，大于 2 时取第二张图
     */
    public void drawSprite(int index, int x, int y)
    {
        int imageId = 0;

        if (index > 2)
        {
            imageId = 1;
        }

        drawImageClipped(uiImages[imageId], x, y, chunkA[index], chunkB[index], attrData[index], bufferB[index]);
    }

    /**
     * 绘制存档列表
     * 
     * @param slot 第几个存档，小于 0 时绘制职业选择面板
     */
    public void drawSlots(int slot)
    {
        int rank = 0;
        int x = (boardWidth - 116) / 2;
        int y = (drawH - 138) / 2;

        if (slot > -1)
        {
            drawText(saveNames[slot], 1, y + 105 + 35, 0xf8c616);

            if (slotData[0 + slot * 7] == 1)
            {
                drawImageAt(assets.images[0][8 + slotData[1 + slot * 7]], centerX
                        - assets.images[0][8 + slotData[1 + slot * 7]].getWidth() / 2, y + 30 - 2);

                if (slotData[2 + slot * 7] == 0)
                {
                    drawText(classNames[slotData[2 + slot * 7]] + "  LV " + slotData[4 + slot * 7], 1, y + 42 + 6 + 2,
                            0xc6be8c);
                }
                else
                {
                    drawText(classNames[slotData[2 + slot * 7]] + "  LV " + slotData[4 + slot * 7], 1, y + 42 + 6 + 2,
                            0xc6be8c);
                }

                if (slotData[3 + slot * 7] > -1)
                {
                    drawText(craftSkillNames[slotData[3 + slot * 7]], 1, y + 57 + 11 + 2, 0xc6be8c);
                }
                else
                {
                    drawText("没有副职业", 1, y + 57 + 11 + 2, 0xc6be8c);
                }

                rank = slotData[5 + slot * 7];

                if (rank > 20)
                {
                    rank = 20;
                }

                if (slotData[5 + slot * 7] - 1 > -1)
                {
                    drawText("爵位:" + rankNames[rank - 1], 1, y + 72 + 14 + 4, 0xc6be8c);
                }

                drawText(progressLabel[0] + ((slotData[6 + slot * 7] * 100 / 13) < 0 ? 0
                        : slotData[6 + slot * 7] * 100 / 13) + "%", 1, y + 87 + 18 + 5, 0xc6be8c);
            }
            else
            {
                drawText("空位", 0, y + 55 + 10, 0xff0000);
            }

            drawImageAt(uiImages[2], x + 24, y + 107 + 37);
            drawImageAt(uiImages[3], x + 86, y + 107 + 37);
        }
        else
        {
            fillRectOffset(x, y, 116, 138, 0x494119);
            drawRectOffset(x, y, 116, 138, 0xd3cca0);

            fillRectOffset(x + 14, y + 6, 89, 20, 0x948a51);
            drawRectOffset(x + 14, y + 6, 89, 20, 0x211909);

            drawImageAt(uiImages[2], x + 37 - 9, y + 12);
            drawImageAt(uiImages[3], x + 77 + 7, y + 12);

            fillRectOffset(x + 5, y + 95, 106, 40, 0x7f6e38);
            drawRectOffset(x + 5, y + 95, 106, 40, 0x211909);

            drawText(classNames[classIndex], 1, y + 9 - 1, 0xf9f89a);
            drawText(skillDescs[classIndex * 2], 0, y + 95 + 4 + 2 - 3, 0x0de3a3);
            drawText(skillDescs[classIndex * 2 + 1], 0, y + 95 + 13 + 4 + 2 + 2, 0x0de3a3);
        }
    }

    /**
     * 绘制计步器，以“当前值/最大值”的形式
     * 
     * @param value    当前值
     * @param maxValue 最大值
     */
    public void drawStepper(int x, int y, int value, int maxValue)
    {
        if (maxValue < 1)
        {
            maxValue = 1;
        }

        drawNumber(uiImages[1], 74 + x, 48 + y, 5, 7, value, -1, -1);
        drawImageClipped(uiImages[1], 81 + x, 48 + y, 50, 0, 5, 7);
        drawNumber(uiImages[1], 88 + x, 48 + y, 5, 7, maxValue, 1, -1);
    }

    /**
     * 画面板
     * 
     * @param extraHeight 额外高度
     */
    public void drawPanel(int extraHeight)
    {
        drawFrame(centerX - 59 - 5, centerY - 33 - extraHeight / 2, 128, 66 + extraHeight, 0x1c1500, 0xcbb88d,
                0x2d4d4e);
    }

    /**
     * 绘制框
     * 
     * @param x           坐标
     * @param y
     * @param width       宽度
     * @param height      高度
     * @param borderColor 边框颜色
     * @param innerColor  内边框颜色
     * @param fillColor   填充颜色
     * 
     */
    public void drawFrame(int x, int y, int width, int height, int borderColor, int innerColor, int fillColor)
    {
        fillRectOffset(x, y, width, height, fillColor);
        drawRectOffset(x, y, width, height, borderColor);
        drawRectOffset(x + 1, y + 1, width - 2, height - 2, innerColor);
        drawRectOffset(x + 2, y + 2, width - 4, height - 4, borderColor);

        // 四角
        drawImageAt(uiImages[16], x, y);
        drawImageAt(uiImages[17], x + width - 6, y);
        drawImageAt(uiImages[18], x, y + height - 6);
        drawImageAt(uiImages[19], x + width - 6, y + height - 6);
    }

    public void drawConfirmDialog()
    {
        int yesArgb = 0xceba8c;
        int noArgb = 0xceba8c;

        int panelH = 120;

        if (messageLines[1].length() == 0)
        {
            panelH = 0;
        }
        else if (messageLines[2].length() == 0)
        {
            panelH = 30;
        }
        else if ((messageLines[3].length() == 0) || (messageLines[4].length() == 0))
        {
            panelH = 60;
        }

        drawPanel(panelH);

        // 绘制待选信息文字
        if (messageLines[1].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 + 3 + 7 - 4, 0xffffff);
        }
        else if (messageLines[2].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 - 4 - 3, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 - 4 - 3, 0xffffff);
        }
        else if (messageLines[3].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 + 7 - 15 - 4 - 3, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 + 7 - 15 - 4 - 3, 0xffffff);
            drawText(messageLines[2], 0, centerY - 33 + 11 + 40 + 7 - 15 - 4 - 3, 0xffffff);
        }
        else if (messageLines[4].length() == 0)
        {
            drawText(messageLines[0], 0, centerY - 33 + 11 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[1], 0, centerY - 33 + 11 + 20 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[2], 0, centerY - 33 + 11 + 40 - 15 - 4 - 5, 0xffffff);
            drawText(messageLines[3], 0, centerY - 33 + 11 + 60 - 15 - 4 - 5, 0xffffff);
        }

        switch (messageKind)
        {
        case 0:
            drawFramedRect(centerX - 15 - 5, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 40, 24, 0x083408,
                    0xceba8c);
            drawText("确认", 1, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4 + 1, 0xffffff);
            break;
        case 1:
        case 2:
            if (messageKind == 1)
            {
                yesArgb = 0xff0000;
            }
            drawFramedRect(centerX - 15 - 25 - 6, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 43, 22,
                    0x083408, yesArgb);
            drawText("是", -25, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4, 0xffffff);

            if (messageKind == 2)
            {
                noArgb = 0xff0000;
            }
            drawFramedRect(centerX - 15 + 25 - 6, centerY - 33 + 11 + 3 + 15 + 17 - 3 + panelH / 2 - 4, 43, 22,
                    0x083408, noArgb);
            drawText("否", 26, centerY - 33 + 11 + 3 + 15 + 18 + panelH / 2 - 4, 0xffffff);
            break;
        }
    }

    public void selectPrevious()
    {
        messageKind--;

        if (messageKind < 1)
        {
            messageKind = 2;
        }
    }

    public void selectNext()
    {
        messageKind++;

        if (messageKind > 2)
        {
            messageKind = 1;
        }
    }
}
