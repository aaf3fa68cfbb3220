import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

// 游戏主画布。
public class GameCanvas extends Canvas implements Runnable {

    int mode2;
    int counter;
    int fadeStep = 0;
    int bonusScore = 0;
    int[] itemIds;
    int[] itemLevels;
    int cursorIndex = 0;
    String[] craftSkillNames = {"基础炼金术", "高级炼金术", "武器制造术", "防具制造术"};

    int messageKind = -1;
    int pendingDialog = -1;
    byte fadeLevel = 0;
    String[] messageLines; // 提示框各行文字
    Image[] iconImages;
    Image[] uiImages;
    int counter2;
    int centerX;
    int centerY;
    int dialogState = -1;
    static final int STATE_MENU = 1;
    SoundPlayer engine;
    MainMenu assets;
    MapScene battleScene;
    ItemCodeTable charData;
    int fadeCounter = -1;

    // 按消息编号填写提示框文字
    public void setMessage(int kind, int code) {
        if (kind == 2 && code != 102) {
            kind = 1;
        }
        if (dialogState == 9) {
            setMessages("确认", "取消");
        }
        messageKind = kind;
        messageLines[2] = "";
        messageLines[3] = "";
        messageLines[4] = "";
        messageLines[5] = "";
        switch (code) {
            case 0: messageLines[0] = "已保存。"; messageLines[1] = ""; break;
            case 1: messageLines[0] = "回到主菜单？"; messageLines[1] = ""; break;
            case 2: messageLines[0] = "没有空栏。"; messageLines[1] = ""; break;
            case 3: messageLines[0] = "不能在提升"; messageLines[1] = "点数。"; break;
            case 4: messageLines[0] = "要提高点数吗？"; messageLines[1] = ""; break;
            case 5: messageLines[0] = "点数不足。"; messageLines[1] = ""; break;
            case 6: messageLines[0] = "因空位不足接"; messageLines[1] = "收任务失败！"; engine.onSoundTick(500); break;
            case 7: messageLines[0] = "接受任务！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 8: messageLines[0] = "完成任务！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 9: messageLines[0] = "金额不足！"; messageLines[1] = ""; break;
            case 10: messageLines[0] = "已经购买！"; messageLines[1] = ""; break;
            case 12: messageLines[0] = "已经卖出！"; messageLines[1] = ""; break;
            case 13: messageLines[0] = "无法卖出该"; messageLines[1] = "物品！"; break;
            case 14: messageLines[0] = "没有物品！"; messageLines[1] = ""; break;
            case 15: messageLines[0] = "没有武器强化"; messageLines[1] = "咒文书！"; break;
            case 16: messageLines[0] = "没有防具强化"; messageLines[1] = "咒文书！"; break;
            case 17: messageLines[0] = "强化成功！"; messageLines[1] = ""; break;
            case 18: messageLines[0] = "强化失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 19: messageLines[0] = "指定归还的"; messageLines[1] = "地方。"; break;
            case 20: messageLines[0] = "材料不足。"; messageLines[1] = ""; break;
            case 21: messageLines[0] = "制造成功！"; messageLines[1] = ""; break;
            case 22: messageLines[0] = "制造失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 23: messageLines[0] = "无法放入快"; messageLines[1] = "捷栏。"; break;
            case 24: messageLines[0] = "不能使用物品。"; messageLines[1] = ""; break;
            case 25: messageLines[0] = "要消除任务吗？"; messageLines[1] = ""; break;
            case 26: messageLines[0] = "不能消除。"; messageLines[1] = ""; break;
            case 27: messageLines[0] = "不能装备。"; messageLines[1] = ""; break;
            case 28: messageLines[0] = "物品不足。"; messageLines[1] = ""; break;
            case 29: messageLines[0] = "要购买吗？"; messageLines[1] = ""; break;
            case 31: messageLines[0] = "以消除。"; messageLines[1] = ""; break;
            case 32: messageLines[0] = "没有指定的"; messageLines[1] = "地方。"; break;
            case 33: messageLines[0] = "要保存吗？"; messageLines[1] = ""; break;
            case 34: messageLines[0] = "经验值不足。"; messageLines[1] = ""; break;
            case 35: messageLines[0] = "成功赋予！"; messageLines[1] = ""; break;
            case 36: messageLines[0] = "赋予失败！"; messageLines[1] = ""; engine.onSoundTick(500); break;
            case 37: messageLines[0] = "不能保存。"; messageLines[1] = ""; break;
            case 38: messageLines[0] = "前特技等级"; messageLines[1] = "不足。"; break;
            case 39: messageLines[0] = "等级不足。"; messageLines[1] = ""; break;
            case 40: messageLines[0] = "初始化成功！"; messageLines[1] = ""; break;
            case 41: messageLines[0] = "不能使用。"; messageLines[1] = ""; break;
            case 43: messageLines[0] = "没有存档。"; messageLines[1] = ""; break;
            case 44: messageLines[0] = "不能买卖的"; messageLines[1] = "物品。"; messageLines[2] = ""; break;
            case 47: messageLines[0] = "没有可购买的"; messageLines[1] = "物品。"; break;
            case 48: messageLines[0] = "取消贩卖吗？"; messageLines[1] = ""; break;
            case 49: messageLines[0] = "金额不足。"; messageLines[1] = ""; break;
            case 50: messageLines[0] = "贩卖空位不足。"; messageLines[1] = ""; break;
            case 53: messageLines[0] = "准备中"; messageLines[1] = ""; break;
            case 54: messageLines[0] = "要休息吗？"; messageLines[1] = ""; messageLines[2] = "" + battleScene.bonusPercent * 125 + " G 消耗"; break;
            case 55: messageLines[0] = "因缺少键完成"; messageLines[1] = "任务失败！"; engine.onSoundTick(500); break;
            case 57: messageLines[0] = "完成关卡！"; messageLines[1] = ""; break;
            case 58: messageLines[0] = "不能再购买。"; messageLines[1] = ""; break;
            case 59: messageLines[0] = "物品已满。"; messageLines[1] = ""; break;
            case 60: messageLines[0] = "主任务完成！"; messageLines[1] = "要移动到";messageLines[2] = "主菜单吗？"; break;
            case 61: messageLines[0] = "储存空间不足。"; messageLines[1] = ""; break;
            case 62: messageLines[0] = "是否要进入";messageLines[1] = "竞技场？"; break;
            case 63: messageLines[0] = "完成所有关卡！"; messageLines[1] = ""; break;
            case 64: case 65: case 66: case 67: messageLines[0] = craftSkillNames[code - 64]; messageLines[1] = "是否学习？"; break;
            case 68: messageLines[0] = "要学副职吗？"; messageLines[1] = "会初始化。"; messageLines[2] = ""; break;
            case 69: messageLines[0] = "学到副职业。"; messageLines[1] = ""; break;
            case 70: messageLines[0] = "不能接支线"; messageLines[1] = "任务。清空出"; messageLines[2] = "支线任务栏。"; messageLines[3] = ""; messageLines[4] = ""; break;
            case 71: messageLines[0] = "进行限时任务"; messageLines[1] = "时不能接新的"; messageLines[2] = "任务。"; break;
            case 80: messageLines[0] = "移动到记录点。"; messageLines[1] = ""; break;
            case 81: messageLines[0] = "限时任务失败！"; messageLines[1] = ""; break;
            case 82: messageLines[0] = "完成所有任务。"; messageLines[1] = ""; break;
            case 83: messageLines[0] = "继续挑战吗？"; messageLines[1] = ""; break;
            case 84: messageLines[0] = "取消保管吗？"; messageLines[1] = ""; break;
            case 85: messageLines[0] = "不是占领地。"; messageLines[1] = ""; break;
            case 86: messageLines[0] = "保管箱空位"; messageLines[1] = "不足！"; break;
            case 87: messageLines[0] = "不能持有同样"; messageLines[1] = "的药水。"; messageLines[2] = ""; messageLines[3] = ""; break;
            case 88: messageLines[0] = "副职业等级"; messageLines[1] = "不足。"; break;
            case 90: messageLines[0] = "存档消失，"; messageLines[1] = "复原空栏吗？"; messageLines[2] = ""; messageLines[3] = ""; break;
            case 91: messageLines[0] = "利用金币"; messageLines[1] = "物品吗？"; break;
            case 92: messageLines[0] = "把关口初期"; messageLines[1] = "化吗？"; break;
            case 95: messageLines[0] = "已学到副业。"; messageLines[1] = ""; break;
            case 96: messageLines[0] = "没有可初始化"; messageLines[1] = "的副职业。"; break;
            case 100: messageLines[0] = "成交失败！"; messageLines[1] = ""; break;
            case 101: messageLines[0] = "保存的话原来"; messageLines[1] = "的存档将会"; messageLines[2] = "消失。"; messageLines[3] = "要保存吗？"; break;
            case 102: messageLines[0] = "重新开始时"; messageLines[1] = "已保存资料"; messageLines[2] = "会消失。"; messageLines[3] = "是否继续？"; break;
            case 103: messageLines[0] = "找乐器3"; messageLines[1] = "不能与任务同"; messageLines[2] = "时进行。"; break;
            case 104: messageLines[0] = "不能和占领任"; messageLines[1] = "务一起执行。"; messageLines[2] = ""; break;
            default: break;
        }
    }

    // 绘制数量/金额选择框；有提示文字时绘制确认提示
    public void drawDialog2() {
        int itemId = 0;
        drawPanel(10);
        if (messageLines[0].length() == 0) {
            int amount = 0;
            if (pendingDialog < 2) {
                drawNumber(uiImages[1], centerX - 59 + 101 - 15, centerY - 33 + 5, 5, 7, bonusScore, -1, -1);
                drawImageAt(uiImages[9], centerX - 59 + 108 - 15, centerY - 33 + 6);
            }
            fillRectOffset(centerX - 59 + 18, centerY - 33 + 19, 14, 14, 0);
            drawRectOffset(centerX - 59 + 18 - 1, centerY - 33 + 19 - 1, 16, 16, 16711680);
            if (pendingDialog == 0) {
                itemId = itemLevels[battleScene.sound.selectedIndex];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                amount = charData.ranges[itemId] * 4 * battleScene.sound.quantity;
            } else if (pendingDialog == 1) {
                itemId = itemIds[battleScene.sound.selectedIndex];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                amount = charData.ranges[itemId] * battleScene.sound.quantity;
            } else if (pendingDialog == 2) {
                if (assets.subState != 20 && assets.subState != 21) {
                    itemId = itemIds[assets.pendingX];
                    drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                }
            } else if (pendingDialog == 3) {
                itemId = itemIds[assets.pendingX];
                drawItemIcon(centerX - 59 + 19, centerY - 33 + 20, itemId);
                amount = assets.lastKey;
            }
            if (pendingDialog < 2 || pendingDialog == 3) {
                drawImageAt(uiImages[7], centerX - 59 + 47, centerY - 33 + 22);
                drawSprite(6, centerX - 59 + 80, centerY - 33 + 15);
                drawSprite(7, centerX - 59 + 80, centerY - 33 + 34);
                drawSprite(8, centerX - 59 + 66, centerY - 33 + 24);
                drawSprite(9, centerX - 59 + 97, centerY - 33 + 24);
            }
            if (pendingDialog < 2) {
                drawNumber(uiImages[1], centerX - 59 + 82, centerY - 33 + 23, 5, 7, battleScene.sound.quantity, 0, -1);
                drawNumber(uiImages[1], centerX - 59 + 17, centerY - 33 + 36, 5, 7, amount, 1, -1);
            } else if (pendingDialog == 2) {
                itemId = 0;
                // 逐位绘制 9 位数字，并在当前位下方画线
                for (int digitIndex = 0; digitIndex < 9; ++digitIndex) {
                    int placeValue = RecordUtil.power(10, 8 - digitIndex);
                    int digit = assets.cursorY % (10 * placeValue) / placeValue;
                    drawImageClipped(uiImages[1], 5 + centerX - 59 + 37 + 7 * digitIndex, centerY - 33 + 23, 5 * digit, 0, 5, 7);
                }
                drawLineOffset(4 + centerX - 59 + 37 + 7 * (8 - assets.cursorX), centerY - 33 + 33, 4 + centerX - 59 + 37 + 7 * (8 - assets.cursorX) + 6, centerY - 33 + 33, 13556612);
            } else if (pendingDialog == 3) {
                drawNumber(uiImages[1], centerX - 59 + 82, centerY - 33 + 23, 5, 7, assets.lastKey, 0, -1);
            }
            drawFramedRect(centerX - 20, centerY - 33 + 11 + 3 + 15 + 17 - 3, 42, 22, 537608, 13548172);
            drawText("确认", 1, centerY - 33 + 11 + 3 + 15 + 18 + 1, 16777215);
        } else {
            switch (pendingDialog) {
                case 0:
                    drawText(messageLines[0], 0, centerY - 33 + 11 + 10 + 7 - 4, 16711680);
                    drawImageAt(uiImages[3], centerX - 45, centerY - 33 + 11 + 11 + 7 - 4);
                    break;
                case 1:
                    drawText(messageLines[0], 5, centerY - 33 + 11 + 10 - 4, 16711680);
                    drawText(messageLines[1], 5, centerY - 33 + 11 + 10 + 20 - 4, 16777215);
                    drawImageAt(uiImages[3], 5 + centerX - 53, centerY - 33 + 11 + 11 - 3);
                    break;
                case 2:
                    drawText(messageLines[0], 5, centerY - 33 + 11 + 10 - 4, 16777215);
                    drawText(messageLines[1], 5, centerY - 33 + 11 + 10 + 20 - 4, 16711680);
                    drawImageAt(uiImages[3], 5 + centerX - 53, centerY - 33 + 11 + 31 - 3);
                    break;
                default:
                    break;
            }
        }
    }

    public void moveSelectionUp() {
        pendingDialog--;
        if (pendingDialog < 1) {
            pendingDialog = 2;
        }
    }

    public void moveSelectionDown() {
        pendingDialog++;
        if (pendingDialog > 2) {
            pendingDialog = 1;
        }
    }

    // 按物品编码绘制 12x12 图标
    public void drawItemIcon(int x, int y, int id) {
        charData.decodeCode(id);
        switch (charData.parts[0]) {
            case 0:
                if (charData.parts[1] < 3) {
                    drawImageClipped(uiImages[8], x, y, charData.parts[1] * 12, charData.parts[3] * 12, 12, 12);
                }
                else if (charData.parts[1] == 3) {
                    drawImageClipped(uiImages[8], x, y, charData.parts[3] * 12, 36, 12, 12);
                }
                else if (charData.parts[1] == 4) {
                    drawImageClipped(iconImages[0], x, y, charData.parts[3]/5*12, (charData.parts[3]%5)*12, 12, 12);
                }
                else {
                    drawImageClipped(iconImages[1], x, y, (charData.parts[1] - 5) * 12, 0, 12, 12);
                }
                break;
            case 1:
                drawIcon(x, y, id);
                break;
            case 2:
                drawImageClipped(iconImages[3], x, y, charData.parts[1] * 12, 0, 12, 12);
                break;
            case 3:
                drawImageClipped(iconImages[2], x, y, charData.parts[1] * 12, 0, 12, 12);
                break;
            default:
                break;
        }
    }
}
