import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable {
    String statusText;

    int counter;

    /** 物品槽位数量：60个 */
    int slotCount2 = 60;

    int bonusScore = 0;

    int colOffset = 0;

    int elapsedSeconds = 0;

    int classIndex = 0;

    int hoverIndex = -1;

    int menuOffset = 0;

    int bankIndex;

    /** 长度为slotCount2 */
    int[] itemIds;

    /** 长度为slotCount2 */
    int[] itemCounts2;

    /** 长度为slotCount2 */
    int[] itemCounts;
    int[] slotData;
    int[] buffer = null;
    int[] flags;
    int[] extraParams;
    public static final byte ABORT_MARK = -5;
    byte[] bankFlags = new byte[14];
    MapScene battleScene;
    byte[] bufferStage;
    byte[] bufferC;

    String[] hintLines;

    int mapWidth;
    byte[] bufferB;
    byte[] dataA = new byte[2946];
    byte[] dataB = new byte[8766];

    /** 从"zic2.s"读取当前存档位的数据；每个存档位占两块491字节的记录，bankFlags决定用哪一块 */
    public void loadBankData(int mode)
    {
        dataA = RecordUtil.loadRecord("zic2.s");
        int offset = this.bankIndex * 2 * 491;
        if (this.bankFlags[9 + this.bankIndex * 2] == 1)
        {
            offset += 0;
        }
        else
        {
            offset += 491;
        }
        if (mode == 0)
        {
            this.battleScene.bonusPercent = (int)this.dataA[offset++];
            this.battleScene.critLevel = (int)this.dataA[offset++];
            this.classIndex = (int)this.dataA[offset++];
            this.hoverIndex = (int)this.dataA[offset++];
            this.battleScene.cursor.count = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.battleScene.battleState = (int)this.dataA[offset++];
        }
        else
        {
            this.slotData[5 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[1 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[2 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[3 + this.bankIndex * 7] = this.dataA[offset++];
            this.slotData[4 + this.bankIndex * 7] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.slotData[6 + this.bankIndex * 7] = (int)this.dataA[offset++];
            this.slotData[0 + this.bankIndex * 7] = 1;
            if (mode == 2)
            {
                return;
            }
        }
        this.menuOffset = this.dataA[offset++];
        this.bonusScore = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        this.colOffset = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        this.elapsedSeconds = RecordUtil.readInt(this.dataA, offset);
        offset += 4;
        for (int slot = 0; slot < this.slotCount2; slot++)
        {
            this.itemIds[slot] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.itemCounts2[slot] = (int)this.dataA[offset++];
            this.itemCounts[slot] = RecordUtil.readUnsignedShort(this.dataA, offset);
            offset += 2;
        }
        for (int extra = 0; extra < 7; extra++)
        {
            this.buffer[extra] = RecordUtil.readInt(this.dataA, offset);
            offset += 4;
            this.flags[extra] = (int)this.dataA[offset++];
            this.extraParams[extra] = RecordUtil.readUnsignedShort(this.dataA, offset);
            offset += 2;
        }
        if (mode == 0)
        {
            markTime();
        }
    }

    /** 从dataB读取当前存档位的场景数据；每个存档位占两块1461字节的记录 */
    public void readHeader()
    {
        int offset = this.bankIndex * 2 * 1461;
        if (this.bankIndex == 0)
        {
            offset += 0;
        }
        else
        {
            offset += 1461;
        }
        this.battleScene.barHeight = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.combo = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.expGained = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.castPending = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.mapWidth = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.minY = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxY = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.progress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxProgress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.maxHp = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fatigueLimit = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.enemyCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.activeSlot = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.itemSlots[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.ammo[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.expTable[i] = this.dataB[offset++];
        }
        for (int i = 0; i < 15; i++)
        {
            this.battleScene.statBonus[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++)
        {
            this.battleScene.buffTimers[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.costs[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.cooldowns[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        this.battleScene.bonusState = 0;
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.cellB[i] = this.dataB[offset];
            this.battleScene.cellA[i] = this.dataB[offset + 1];
            if (this.battleScene.cellA[i] > -1)
            {
                this.battleScene.bonusState++;
            }
            this.battleScene.cellC[i] = this.dataB[offset + 2];
            this.battleScene.cellD[i] = this.dataB[offset + 3];
            offset += 4;
        }
        System.arraycopy(this.dataB, offset, this.battleScene.flagsA, 0, this.battleScene.maxSize);
        offset += this.battleScene.maxSize;
        System.arraycopy(this.dataB, offset, this.battleScene.dataBuf, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        System.arraycopy(this.dataB, offset, this.battleScene.columnFlags, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        for (int row = 0; row < this.battleScene.marginSize; row++)
        {
            System.arraycopy(this.dataB, offset, this.battleScene.rowData[row], 0, 4);
            offset += 4;
            for (int col = 0; col < 11; col++)
            {
                this.battleScene.spellTargets[row][col] = RecordUtil.readInt(this.dataB, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++)
        {
            this.battleScene.cellState[i] = this.dataB[offset++];
        }
        this.battleScene.bombCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fireState = this.dataB[offset++];
        this.battleScene.moveState = this.dataB[offset++];
        this.battleScene.bombKey = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursorX = (int)this.dataB[offset++];
        this.battleScene.brightness = (int)this.dataB[offset++];
        this.battleScene.facing = (int)this.dataB[offset++];
        this.battleScene.comboState = (int)this.dataB[offset++];
        this.battleScene.actionKind = (int)this.dataB[offset++];
        this.battleScene.comboCount4 = (int)this.dataB[offset++];
        this.battleScene.loadStage = (int)this.dataB[offset++];
        this.battleScene.selectedIndex = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.gridY = (int)this.dataB[offset++];
        for (int i = 0; i < 6; i++)
        {
            this.battleScene.counters[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.blockedSpells[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
    }

    /** 与readHeader相同，但由bankFlags决定读取哪一块记录 */
    public void readHeaderAlt()
    {
        int offset = this.bankIndex * 2 * 1461;
        if (this.bankFlags[8 + this.bankIndex * 2] == 1)
        {
            offset += 0;
        }
        else
        {
            offset += 1461;
        }
        this.battleScene.barHeight = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.combo = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.expGained = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.castPending = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.mapWidth = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.minY = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxY = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.progress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursor.maxProgress = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.maxHp = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fatigueLimit = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.enemyCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.activeSlot = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.itemSlots[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 3; i++)
        {
            this.battleScene.ammo[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.expTable[i] = this.dataB[offset++];
        }
        for (int i = 0; i < 15; i++)
        {
            this.battleScene.statBonus[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        for (int i = 0; i < 22; i++)
        {
            this.battleScene.buffTimers[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.costs[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
            this.battleScene.cooldowns[i] = RecordUtil.readInt(this.dataB, offset);
            offset += 4;
        }
        this.battleScene.bonusState = 0;
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.cellB[i] = this.dataB[offset];
            this.battleScene.cellA[i] = this.dataB[offset + 1];
            if (this.battleScene.cellA[i] > -1)
            {
                this.battleScene.bonusState++;
            }
            this.battleScene.cellC[i] = this.dataB[offset + 2];
            this.battleScene.cellD[i] = this.dataB[offset + 3];
            offset += 4;
        }
        System.arraycopy(this.dataB, offset, this.battleScene.flagsA, 0, this.battleScene.maxSize);
        offset += this.battleScene.maxSize;
        System.arraycopy(this.dataB, offset, this.battleScene.dataBuf, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        System.arraycopy(this.dataB, offset, this.battleScene.columnFlags, 0, this.battleScene.marginSize);
        offset += this.battleScene.marginSize;
        for (int row = 0; row < this.battleScene.marginSize; row++)
        {
            System.arraycopy(this.dataB, offset, this.battleScene.rowData[row], 0, 4);
            offset += 4;
            for (int col = 0; col < 11; col++)
            {
                this.battleScene.spellTargets[row][col] = RecordUtil.readInt(this.dataB, offset);
                offset += 4;
            }
        }
        for (int i = 0; i < 5; i++)
        {
            this.battleScene.cellState[i] = this.dataB[offset++];
        }
        this.battleScene.bombCount = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.fireState = this.dataB[offset++];
        this.battleScene.moveState = this.dataB[offset++];
        this.battleScene.bombKey = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.cursorX = (int)this.dataB[offset++];
        this.battleScene.brightness = (int)this.dataB[offset++];
        this.battleScene.facing = (int)this.dataB[offset++];
        this.battleScene.comboState = (int)this.dataB[offset++];
        this.battleScene.actionKind = (int)this.dataB[offset++];
        this.battleScene.comboCount4 = (int)this.dataB[offset++];
        this.battleScene.loadStage = (int)this.dataB[offset++];
        this.battleScene.selectedIndex = RecordUtil.readInt(this.dataB, offset);
        offset += 4;
        this.battleScene.gridY = (int)this.dataB[offset++];
        for (int i = 0; i < 6; i++)
        {
            this.battleScene.counters[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
        for (int i = 0; i < 10; i++)
        {
            this.battleScene.blockedSpells[i] = RecordUtil.readUnsignedShort(this.dataB, offset);
            offset += 2;
        }
    }

    public void allocateSlots()
    {
        freeArrays();
        this.itemIds = new int[this.slotCount2];
        this.itemCounts2 = new int[this.slotCount2];
        this.itemCounts = new int[this.slotCount2];
    }

    public void freeArrays()
    {
        this.itemIds = null;
        this.itemCounts2 = null;
        this.itemCounts = null;
    }

    public void ensureExtras()
    {
        if (null == this.buffer)
        {
            this.buffer = new int[7];
            this.flags = new int[7];
            this.extraParams = new int[7];
        }
    }

    public void releaseExtras()
    {
        this.buffer = null;
        this.flags = null;
        this.extraParams = null;
    }
}
