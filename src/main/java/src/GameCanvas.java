import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
    Holder mainApp;

    int scale = 2;
    int idleTicks = 0;
    Graphics graphics;
    SoundPlayer engine;
    boolean running = false;
    private Thread gameThread;
    int bgmTimer;
    static int busyFlag;

    boolean showingScore = false;
    int cursor = 0;
    int fadeStep = 0;
    int fadeCounter = -1;

    int cursor3;
    int counter;
    int delay = 0;

    boolean firstRun2 = true;
    boolean needUpdate = true;
    boolean showingPause = false;
    boolean paused = false;

    int mapWidth;
    int mapHeight;

    byte[] chunkA;
    byte[] chunkB;
    byte[] attrData;
    byte[] layerData;

    boolean hasMusic = false;
    boolean needsRedraw = false;
    int mode2;
    long seed = 0;

    byte tileSize;
    byte mode;
    byte cellW;
    byte cellH;
    byte offsetX;
    byte offsetY;
    byte hudRows;
    byte hudCols;
    int slotCount2 = 60;
    int bonusScore = 0;
    int colOffset = 0;
    int elapsedSeconds = 0;
    int classIndex = 0;
    int hoverIndex = -1;
    int menuOffset = 0;

    int bankIndex;

    int[] itemIds;

    int[] itemCounts2;//quantity.

    int[] itemCounts;

    int[] slotData;
    int[]  itemLevels;
    int[] slotLevels;
    int[] slotFlags;


    int[] buffer = null;
    int[] levelFlags;

    int[] extraParams;

    int menuIndex;

    MapScene battleScene;


    boolean isAttacking;
    boolean isDefending;
    int battleState;
    int turnCounter;
    int frameCount;
    int sleepMs = 100;

    MoApp app;

    ItemCodeTable charData;

    String[] skillNames;
    int cursorIndex = 0;
    String[] settingLabels = {"\u58f0\u97f3", "\u901f\u5ea6", "\u62fe\u53d6\u7269\u54c1", "NPC\u901f\u5ea6"};
    String[] classNames = {"\u5251\u58eb", "\u6cd5\u5e08", "\u67aa\u624b"};
    String[] skillDescs = {"\u8fd1\u8ddd\u79bb\u653b\u51fb", "\u9ad8\u9632\u5fa1\u529b",
            "\u4e2d\u8ddd\u79bb\u653b\u51fb", "\u9ad8\u62b5\u6297\u529b", "\u8fdc\u8ddd\u79bb\u653b\u51fb",
            "\u9ad8\u56de\u907f\u529b"};
    String[] saveNames = {"\u5b58\u68631", "\u5b58\u68632", "\u5b58\u68633"};
    String[] craftSkillNames = {"\u57fa\u7840\u70bc\u91d1\u672f", "\u9ad8\u7ea7\u70bc\u91d1\u672f",
            "\u6b66\u5668\u5236\u9020\u672f", "\u9632\u5177\u5236\u9020\u672f"};
    String[] rankNames = {"\u4f63\u5175", "\u9884\u5907\u9a91\u58eb", "\u89c1\u4e60\u9a91\u58eb",
            "\u51c6\u9a91\u58eb", "\u6b63\u5f0f\u9a91\u58eb", "\u9a91\u58eb\u961f\u957f", "\u9a91\u58eb\u8425\u957f",
            "\u9a91\u58eb\u56e2\u957f", "\u8fd1\u536b\u9a91\u58eb", "\u8fd1\u536b\u961f\u957f", "\u8fd1\u536b\u56e2\u957f",
            "\u51c6\u7537\u7235", "\u7537\u7235", "\u51c6\u5b50\u7235", "\u5b50\u7235", "\u4f2f\u7235", "\u4faf\u7235",
            "\u516c\u7235", "\u9886\u4e3b", "\u56fd\u738b"};
    String[] progressLabel = {"\u8fdb\u884c\u5ea6: "};

    String title;
    String statusText;
    int cursor2 = -1;
    int lastKey = -1;
    int messageKind = -1;
    int pendingDialog = -1;
    int animFrame2 = 0;
    byte keyState = 0;
    byte fadeLevel = 0;


    String[] messageLines;


    Image[] iconImages;

    Image[] uiImages;

    Image[] bannerImages;

    Image nextButton;

    Image cornerImage;

    Image updateButton;

    Random random;


    static final int screenW = 13;
    static final int lineHeight = 20;
    static final int panelW = 11;
    static final int panelH = 154;
    public static final byte ABORT_MARK = -5;
    public static final byte KEY_UP = -1;
    public static final byte KEY_DOWN = -2;
    public static final byte KEY_LEFT = -3;
    public static final byte KEY_RIGHT = -4;
    public static final byte KEY_FIRE = -6;
    public static final byte KEY_SOFT_RIGHT = -7;
    public static final byte KEY_BACK = -23;

    int canvasW;
    int canvasH;
    int dataCode;
    int counter2;
    int bottomY;
    int centerX;
    int centerY;
    int boardWidth;
    int drawH;
    int boxX;
    int boxY;
    int frameX;
    int frameY;
    int dialogState = -1;

    static final int STATE_TITLE = 0;
    static final int STATE_MENU = 1;
    static final int STATE_LOAD = 2;
    static final int STATE_PLAY = 3;
    static final int STATE_PAUSE = 4;


    static final int MAX_ITEMS = 9;


    int frameDelay = 100;
    static boolean keyLock = false;

    byte[] bankFlags = new byte[14];


    CodeSink sceneManager;

    MainMenu assets;



    DataTable[] animations;

    byte[] bufferStage;

    byte[] bufferC;

    int[] lineSpeakers;

    int animFrame;
    int animIndex;
    int animCount;


    int count;

    Actor[] lineFaces;

    boolean inDialog = false;

    Image[] fontImages;

    String[] labels;

    String[] hintLines;


    Font font;
    int charW;
    int lineH;

    boolean dirty;
    String titleText="";
    String subtitleText="";
    String message = "";
    String label = "";

    boolean exitFlag = false;
    public boolean quitRequested = false;
    boolean firstRun = true;
    public boolean hasPlayer = false;
    public Player player;
    public int bgmVolume = 0;
    int sfxVolume = 0;
    int lastSfx = 0;
    byte[] dataA=new byte[2946];
    byte[] dataB=new byte[8766];
    int logoX=120;
    int logoY=160;


    Image backgroundImage;

    Image[] animFrames;

    Image[] spriteImages;

    Image[] backBuffers=new Image[2];
    int animIndex1 = 0;

    int BUTTON_CHAR=1;
    int BUTTON_BYTE=2;
    static final int MODE_A = 0;
    static final int MODE_B = 1;
    int loadProgress;
    Image exitImage;
    Image[] exitButtons;
    int subState = 0;

    int introTick;

    GameCanvas(MoApp app) {
        this.app=app;
        itemIds=null;


        itemCounts2=null;//数量


        slotData =null;


        itemCounts=null;


        isAttacking=false;


        battleState=0;


        setFullScreenMode(true);

        initLayout();

        random = new Random();



        engine=new SoundPlayer();




        charData=new ItemCodeTable();


        loadData(50,0,0,0);

        loadData(5,0,0,0);

        title="";
        statusText="";

        handleSaveSlot(1);

        applyDifficulty();



        bannerImages=new Image[30];
        loadImages2(20, "title.ida",0,0);


        this.loadLogoImages();

        dialogState=0;

        gameThread = new Thread(this);
        gameThread.start();


        messageLines=new String[6];
        for(int i=0;i<6;i++){
            messageLines[i]="";
        }


        loadImages2(10, "u/li.ida",0,0);

        try
        {


            nextButton=Image.createImage("/img/u/next.png");
            cornerImage=Image.createImage("/img/u/skip.png");
            this.updateButton = Image.createImage("/img/u/update.png");




            this.loadIntroImages();


        } catch (IOException e)
        {
            e.printStackTrace();
        }


        fontImages=new Image[11];


        labels=new String[154];

        bufferC=new byte[panelH];

        loadDataFile(101,"e/101.idc",0);



        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);


        charW = font.charWidth("\u8aad".charAt(0));


        this.lineH = font.getHeight();


    }

    public void showNotify()
    {



        setPaused(false);

    }

    public void hideNotify()
    {
        setPaused(true);
    }

    void setMessages(String message, String label)
    {
        if(message==null)
            message="";

        if(label==null)
            label="";

        this.message=message;
        this.label=label;
    }

    void showMessages(String message, String label)
    {
        if(message==null)
            message="";

        if(label==null)
            label="";

        this.message=message;
        this.label=label;

        drawShadowText(message,5,300,0xff00ff);
        drawShadowText(label,200,300,0xff00ff);
        titleText=message;
        subtitleText=label;

    }

    private void initLayout()
    {

        canvasW = 240;
        canvasH = 320;

        mode2=canvasW;


        switch (mode2)
        {
            case 240:
                boardWidth = canvasW;
                drawH = canvasH;
                cursor3 = 16;
                counter = 21;

                tileSize = 9;
                mode = 9;
                cellW = 8;
                cellH = 7;
                offsetX = 0;
                offsetY = 0;
                hudRows = 9;
                hudCols = 3;

                break;
            default:
                break;
        }

        dataCode = (canvasW - boardWidth) / 2;
        counter2 = (canvasH - drawH) / 2;

        if(canvasW - boardWidth<0)
            dataCode=0;
        if(canvasH - drawH<0)
            counter2=0;



        if(canvasH%2==1)
            bottomY=counter2+1;
        else
            bottomY=counter2;

        centerX = boardWidth / 2;
        centerY = drawH / 2;

        frameX = (boardWidth - 116) / 2;
        frameY = (drawH - 138) / 2;

        boxX = (boardWidth - 174) / 2;
        boxY = (drawH - 200) / 2;


    }



    public void applyDifficulty()
    {
        int base = 0;
        switch (bankFlags[4])
        {
            case 0:
                frameDelay = 90 + base;
                break;
            case 1:
                frameDelay = 60 + base;
                break;
            case 2:
                frameDelay = 30 + base;
                break;
        }
    }

    public int getItemCount(int itemId)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
                return itemCounts2[i];
        return 0;
    }

    public boolean hasEmptySlot()
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] < 0)
                return true;
        return false;
    }

    public boolean hasItemCount(int itemId, byte amount)
    {
        int count = 0;
        for (int i = 0; i < slotCount2; i++)
        {
            if (itemIds[i] != itemId)
                continue;
            count += itemCounts2[i];
            if (count >= amount)
                return true;
        }
        return false;
    }

    public boolean removeItem(int itemId)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
            {
                itemIds[i] = -1;
                itemCounts2[i] = 0;
                itemCounts[i] = 0;
                return true;
            }
        return false;
    }

    public boolean consumeItem(int itemId, int count)
    {
        for (int i = 0; i < slotCount2; i++)
            if (itemIds[i] == itemId)
            {
                itemCounts2[i] -= count;
                if (itemCounts2[i] < 0)
                {
                    itemIds[i] = -1;
                    count = -1 * itemCounts2[i];
                    itemCounts2[i] = 0;
                }
                else
                {
                    if (itemCounts2[i] == 0)
                        itemIds[i] = -1;
                    return true;
                }
            }
        return false;
    }

    public int addItem(int itemId, int count, int unusedParam, boolean checkOnly, int extra)
    {
        if (itemId < 0)
            return -1;
        int item = charData.codes[itemId];
        if (itemId == 0)
        {
            if ( !checkOnly)
                battleScene.addTurnTime(count);
            return 1;
        }
        else if (itemId == 1)
        {
            if ( !checkOnly)
                bonusScore += count;
            return 1;
        }
        else if (itemId == 2)
        {
            if ( !checkOnly)
                battleScene.addExperience(count);
            return 1;
        }
        else if (item / 100000 != 1)
        {
            int emptySlot = -1;
            if (battleScene != null && !battleScene.sound.loopCount)
            {
                int amount = battleScene.addResource(itemId, count);
                if (amount > -1)
                    count = amount;
                if (count == 0)
                    return 1;
            }
            for (int i1 = 0; i1 < slotCount2; i1++)
            {
                if (itemIds[i1] != itemId)
                    continue;
                if (itemCounts2[i1] >= 99)
                    return 2;
                if ( !checkOnly)
                {
                    itemCounts2[i1] += count;
                    itemCounts[i1] = 0;
                    if (itemCounts2[i1] > 99)
                        itemCounts2[i1] = 99;
                }
                return 1;
            }

            for (int slot = 0; slot < slotCount2; slot++)
                if (itemIds[slot] < 0)
                {
                    if ( !checkOnly)
                    {
                        itemIds[slot] = itemId;
                        itemCounts2[slot] = count;
                        itemCounts[slot] = 0;
                    }
                    return 1;
                }
                
        }
        else
        {
        	for (int slot = 0; slot < slotCount2; slot++)
            if (itemIds[slot] < 0)
            {
                if ( !checkOnly)
                {
                    itemIds[slot] = itemId;
                    itemCounts2[slot] = count;
                    itemCounts[slot] = extra;
                }
                return 1;
            }
        }
        return 0;


    }

    public void compactItems()
    {
        int[] newIds = new int[slotCount2];
        int[] newCounts = new int[slotCount2];
        int[] newExtra = new int[slotCount2];
        int count = 0;
        for (int n = 0; n < slotCount2; n++)
        {
            newIds[n] = -1;
            newCounts[n] = 0;
            newExtra[n] = 0;
        }
        for (int n = 0; n < slotCount2; n++)
        {
            if (itemIds[n] > -1)
            {
                newIds[count] = itemIds[n];
                newCounts[count] = itemCounts2[n];
                newExtra[count] = itemCounts[n];
                count++;
            }
        }
        System.arraycopy(newIds, 0, itemIds, 0, itemIds.length);
        System.arraycopy(newCounts, 0, itemCounts2, 0, itemCounts2.length);
        System.arraycopy(newExtra, 0, itemCounts, 0, itemCounts.length);
        newIds = null;
        newCounts = null;
        newExtra = null;
        
        System.gc();
    }




    public void setPaused(boolean paused)
    {


        keyLock = paused;


        if (keyLock)
        {
            quitRequested = true;


            engine.stopPlayer();

            engine.active = false;
            return;
        }

        this.paused = true;
        if (battleScene != null)
        {
            if(battleScene.mode!=3)
                MapScene.animTick2 = 0;
        }

    }

    public void run()
    {
	
        try
        {
            while (gameThread != null)
            {
                if ( !firstRun)
                {


                    try
                    {
                        // 激活指定网址
                        app.platformRequest("http://wap.portal.example/gamecms/go/jpgd?cpId=CP_ID&contentId=CONTENT_ID");

                    } catch (Exception e)
                    {
                    }

                    app.destroyApp(true);
                    app.notifyDestroyed();

                    firstRun = true;

                }


                if (dialogState == 1)
                    Thread.sleep(70L);
                else if (fadeCounter > -1)
                    Thread.sleep(5L);
                else
                    Thread.sleep(frameDelay);

                if ( !keyLock)
                {
                    if (fadeCounter > -1 && delay % 60 == 0)
                    {
                        cursorIndex = randomRange(0, 20) * 2;
                    }
                    repaint(0, 0, canvasW, canvasH);
                }

            }


        } catch (Exception e)
        {
        }
    }

    public void updateLogic()
    {
        busyFlag += 1;
        if (busyFlag < 0)
            busyFlag = 1;
        if (fadeCounter > -1)
            runStep();
        else
        {
            if (battleScene != null)
            {
                if (battleScene.mode != 0 && engine.trackPath != null &&
                        battleScene.cursor.count < 1)
                    engine.playMusic(-1);
            }
            else if (assets != null && engine.trackPath != null && !isAttacking)
                engine.playMusic(-1);
            if (dialogState != 0 && dialogState != 1 && dialogState != 2)
            {
                if ( !inDialog && messageKind <= -1 && pendingDialog <= -1)
                    sceneManager.reset();
            }
        }

    }
	
	public void refreshMessages()
	{
        drawShadowText(label,200,300,0xff00ff);
        subtitleText=label;
        drawShadowText(message,5,300,0xff00ff);
        titleText=message;
	}



    public synchronized void paint(Graphics g)
    {

        try {
            String[] gameMessage = {"按5键继续游戏如果继", "续游戏，通话将受游戏", "音效影响降低通话质量"};
            System.out.println("m_nMainState=============================: "+dialogState);
            if(!engine.active)
            {

                // 清屏
                g.setColor(0);
                g.fillRect(0, 0, canvasW, canvasH);
                g.setColor(0xff0000);

                for (int i = 0; i < gameMessage.length; i++)
                {
                    g.drawString(gameMessage[i],  centerX, centerY-20+30*i,
                            Graphics.TOP | Graphics.HCENTER);
                }

                return;
            }

            graphics=g;
            g.setFont(font);

            updateLogic();


            delay++;
            if(delay>199999999)
                delay=0;

            if(fadeCounter>-1)
            {
                if(fadeCounter<10)
                    return;

                drawProgressBar(fadeCounter);

                if(fadeCounter>99)
                {
                    fadeCounter=-1;
                }

            }
            else
            {
                if(dialogState==STATE_TITLE)
                {

                    fillScreen(0);

                    g.drawImage(bannerImages[21], centerX, centerY-30,  3);
                    this.drawLogo();


                }
                else if(dialogState==STATE_MENU)
                {

                    drawIntroAnimation();
                }
                else if(dialogState==STATE_LOAD)
                {

                }
                else
                {

                    try{
                        sceneManager.release();
                    }catch(Exception x){}


                    if(inDialog)
                        this.drawDialog();


                    if(messageKind>-1)
                        this.drawConfirmDialog();


                    if(pendingDialog>-1)
                        this.drawDialog2();



                    if(showingScore){


                        fillRectOffset(centerX-50,centerY,100,40,0x000000	);

                        this.drawShadowText(""+this.fadeStep/1000,centerX-40,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%1000/100,centerX-30,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%100/10,centerX-20,centerY+10,0xffffff	);
                        this.drawShadowText(""+this.fadeStep%10,centerX-10,centerY+10,0xffffff	);

                        this.fillRectOffset(centerX-10-this.cursor*10,centerY+30,10,2,0x3d11d	);


                    }



                }




                drawBackground(0);
            }

            if(this.showingPause)
            {
                drawMemoryInfo();
            }

            if(engine.locked) {
                engine.stopPlayer();
                drawPauseOverlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void drawPauseOverlay()
    {
        drawFrame(centerX-50/2,centerY-30/2,50,30,0x1c1500,0xb2a078,0);
        graphics.setColor(0xffffff);
        graphics.drawString("暂停",
                this.boardWidth / 2,
                this.drawH / 2 -18/2,
                Graphics.TOP | Graphics.HCENTER);
    }
	
	
	public void keyPressed(int keyCode)
	{	 
	      if (!engine.active)
        {
            if (keyCode == '5')
                engine.active = true;

            return;

        }
        
		     handleKey(keyCode);

         
	} 
	
	
	 public void playMusic()
    {
        try
        {
            if (player == null)
            {

                player = Manager.createPlayer(getClass().getResourceAsStream("/G+.mid"), "audio/midi");
                player.prefetch();

            }

            player.start();
        }
        catch (Exception e)
        {

            System.out.println("G+.mid,\u6fb9\u4f34\u7176\u93c2\u56e6\u6b22\u5a0c\u2103\u6e41\u7035\u714e\u53c6");
        }


    }

    public void stopMusic()
    {
        try
        {
            if (player != null)
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
	
	    void handleKey(int keyCode)	 
	    {
	    	idleTicks=0;
	    	
			if(fadeCounter>-1)
				return;
	
		
			try{
			
			if(inDialog)
			{

				 if(keyCode==ABORT_MARK||keyCode=='5'||keyCode==KEY_FIRE)
					 {
					 	if(this.delay>5)
					 	{
					 		this.delay=0;
							this.advanceAnimation();	
					 	}
					
					 } 
					 
					 if(keyCode=='#')
					 {
						 	if(this.delay>5)
						 	{
						 		this.delay=0;
                 if(battleScene!=null&&battleScene.mode==3)
                 
                 	battleScene.hud.exitRequested=true;
						 		this.onExit();
						 	}

					 } 

			}
			else if(dialogState==STATE_TITLE)
			{
				System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
				if(keyCode==KEY_FIRE)
					{
					 bankFlags[1]=1;
					 
					 this.handleSaveSlot(2);
					 
          this.playMusic();
          this.releaseLogo();
					dialogState=STATE_MENU;
					busyFlag=0;
					
					}
					
					else if(keyCode==KEY_SOFT_RIGHT)
					{
					
						bankFlags[1]=0;
                this.handleSaveSlot(2);
					this.releaseLogo();
					dialogState=STATE_MENU;
					busyFlag=0;
					
					} 
				
		
			}
			else if(dialogState==STATE_MENU)
			{ 
				
			}
			else if(dialogState==STATE_LOAD)
			{
			
			}
			else
			{
			
				try{
			
				
				this.sceneManager.isSpecial(keyCode);
				}catch(Exception x){}
			}
				
		
			}catch(Exception x){} 
	    }
	 
		protected void keyReleased(int keyCode)
		{
			if(fadeCounter>-1)
				return;
			if(dialogState>STATE_LOAD)
			this.sceneManager.decode(keyCode);
		}
		
		
		protected void keyRepeated(int keyCode)
		{
			if(fadeCounter>-1)
				return;
			if(dialogState>STATE_LOAD)
			this.sceneManager.apply(keyCode);
		}


    public void setSceneManager(CodeSink sceneManager)
	{
		this.sceneManager=sceneManager;
	}
	
	

	public void loadIconData()
	{
		loadImages2(19, "u/ic.ida",0,0);

	}
	
	public void releaseImages()
	{

		iconImages=null;

	}

}
