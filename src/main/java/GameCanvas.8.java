import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas implements Runnable {
   Graphics graphics;
   MoApp app;
   MainMenu assets;
   MapScene battleScene;
   int mode;
   ItemCodeTable charData;
   long seed = 0L;
   DataTable[] animations;
   byte[] bufferStage;
   byte[] bufferC;
   int counter;
   int[] lineSpeakers;
   int animFrame;
   int cursor;
   int fadeStep = 0;
   int stepCount = 0;
   int animIndex;
   int count;
   Actor[] lineFaces;
   int elapsedSeconds = 0;
   boolean inDialog = false;
   Image[] fontImages;
   String[] labels;
   int bgmTimer;
   int[] itemIds;
   byte[] bufferB;
   int charW;
   int[] buffer = null;
   boolean needUpdate = true;
   boolean firstRun = true;
   public Player player;
   int sfxVolume = 0;
   int lastSfx = 0;
   int logoX = 120;
   int logoY = 160;
   Image backgroundImage;
   Image[] animFrames;
   Image[] spriteImages;
   Image[] iconImages;
   Image[] backBuffers = new Image[2];
   int animIndex1 = 0;
   int BUTTON_CHAR = 1;
   int BUTTON_BYTE = 2;
   int loadProgress;
   Image exitImage;
   Image[] exitButtons;
   int introTick;
   Image cornerImage;
   Image[] uiImages;
   Image[] bannerImages;
   int canvasW;
   int canvasH;
   int dataCode;
   int counter2;
   int bottomY;
   int centerX;
   int centerY;
   int boardWidth;
   int drawH;
   int frameCount;
   static boolean keyLock = false;

   public void drawIcon(int x, int y, int code) {
      switch(this.charData.parts[2]) {
      case 1:
         this.drawImageClipped(this.iconImages[5], x, y, (this.charData.parts[1] - 1) * 12, 0, 12, 12);
         break;
      case 2:
         if (code < 317) {
            this.drawImageClipped(this.iconImages[11], x, y, 0, 0, 12, 12);
         } else if (code < 339) {
            this.drawImageClipped(this.iconImages[11], x, y, 12, 0, 12, 12);
         } else if (code < 361) {
            this.drawImageClipped(this.iconImages[11], x, y, 24, 0, 12, 12);
         }
         break;
      case 3:
         this.drawImageClipped(this.iconImages[4], x, y, 0, 0, 12, 12);
         break;
      case 4:
      default:
         break;
      case 5:
         this.drawImageClipped(this.iconImages[4], x, y, 12, 0, 12, 12);
         break;
      case 6:
         this.drawImageClipped(this.iconImages[6 + this.charData.parts[1] / 20], x, y, (this.charData.parts[1] % 20 - 1) * 12, 0, 12, 12);
         break;
      case 7:
         this.drawImageClipped(this.iconImages[9], x, y, (this.charData.parts[1] - 1) * 12, 0, 12, 12);
         break;
      case 8:
         this.drawImageClipped(this.iconImages[4], x, y, 24, 0, 12, 12);
      }

   }

   public void drawPanel() {
      int panelY = this.drawH - 40 - 15;
      int panelRight = 233;
      if (panelY < 233) {
         panelY = this.drawH - 40;
         panelRight = this.boardWidth - 12 + 5;
      }

      this.fillRectOffset(2, panelY, panelRight - 1, 55, 0);
      this.fillRectOffset(panelRight + 1, panelY, 5, 45, 0);
      this.drawLineOffset(1, panelY + 1 + 19, 1, panelY + 1 + 17 + 19 + 3 + 15, 13351053);
      this.drawLineOffset(0, panelY + 1 + 19, 0, panelY + 1 + 17 + 19 + 3 + 15, 0);
      this.drawLineOffset(panelRight + 7 - 2, panelY + 1, panelRight + 7 - 2, panelY + 1 + 23 + 3 + 1 + 15, 13351053);
      this.drawLineOffset(panelRight + 7 - 1, panelY + 1, panelRight + 7 - 1, panelY + 1 + 23 + 3 + 1 + 15, 0);
      this.drawLineOffset(16, panelY, panelRight + 6 + 3, panelY, 13351053);
      this.drawLineOffset(16, panelY - 1, panelRight + 6 + 3, panelY - 1, 0);
      this.drawLineOffset(1, panelY + 37 + 3 + 15, panelRight + 6 - 7 + 3, panelY + 37 + 3 + 15, 0);
      this.drawLineOffset(1, panelY - 1 + 37 + 3 + 15, panelRight + 6 - 7 + 3, panelY - 1 + 37 + 3 + 15, 13351053);
      this.drawImageAt(this.uiImages[14], -1, panelY);
      this.drawImageAt(this.uiImages[15], panelRight - 4, panelY + 26 + 3 + 15);
      this.drawImageAt(this.uiImages[17], panelRight + 5 - 4, panelY - 1);
      this.drawImageAt(this.uiImages[18], 0, panelY + 36 - 6 + 2 + 3 + 15);
   }

   public void drawDialog() {
      int nameX = 0;
      int offsetY = 0;
      int speaker = -1;
      byte faceIndex = -1;
      if (this.count > -1) {
         speaker = this.lineSpeakers[this.animIndex];
         if (this.sfxVolume == 0 && this.lastSfx == 16 && speaker == 3) {
            speaker = 0;
         }

         if (this.sfxVolume == 0 && this.lastSfx == 35 && this.animIndex == 7) {
            speaker = 0;
         }

         if (speaker > -1) {
            faceIndex = this.bufferC[speaker];
         }

         if (this.lineFaces[this.animIndex] != null) {
            this.battleScene.drawMarker(this.lineFaces[this.animIndex], this.bufferStage[this.animIndex]);
         }

         if (faceIndex > -1) {
            if (faceIndex == 0) {
               nameX = this.boardWidth - this.fontImages[this.bufferC[speaker]].getWidth();
            }

            this.drawImageAt(this.fontImages[faceIndex], nameX, this.drawH - this.fontImages[faceIndex].getHeight() - 58 - 15);
         }
      }

      this.drawPanel();
      if (this.count > -1) {
         if (faceIndex == 0) {
            nameX = this.boardWidth - 110 - 20;
         }

         this.drawFrame(nameX, this.drawH - 40 - 18 + offsetY - 4 - 15, 130, 23, 1840384, 11706488, 6110249);
      }

      if (this.animations[this.animIndex].flags[this.animFrame] > 0) {
         this.drawText(this.animations[this.animIndex].names[this.animFrame], 21, this.drawH - 33 + offsetY - 15, 16777215);
      }

      if (this.animFrame + 1 < this.animations[this.animIndex].count) {
         this.drawText(this.animations[this.animIndex].names[this.animFrame + 1], 21, this.drawH - 30 + offsetY, 16777215);
      }

      if (this.count > -1) {
         if (speaker > -1) {
            this.drawText(this.labels[speaker], nameX + (-this.boardWidth + 110 + 20) / 2, this.drawH - 40 - 13 + offsetY - 5 - 15, 16758272);
         } else {
            this.drawText("居民", nameX + (-this.boardWidth + 110 + 20) / 2, this.drawH - 40 - 13 + offsetY - 5 - 15, 16758272);
         }
      }

      this.drawImageAt(this.cornerImage, this.boardWidth - 30 - 15, this.drawH - 6 - 7);
   }

   public void markTime() {
      this.seed = System.currentTimeMillis();
   }

   public void accumulateTime() {
      this.elapsedSeconds += (int)((System.currentTimeMillis() - this.seed) / 1000L);
      this.markTime();
   }

   public void drawMemoryInfo() {
      System.gc();
      int freeMem = (int)Runtime.getRuntime().freeMemory();
      int totalMem = (int)Runtime.getRuntime().totalMemory();
      int usedMem = totalMem - freeMem;
      String text = "";
      this.fillRectOffset(this.boardWidth - 120, 0, 120, 15, 0);
      this.drawShadowText("F" + freeMem / 1024 + ",U" + usedMem / 1024 + ",T" + totalMem / 1024 + ":" + this.frameCount, this.boardWidth - 120, 0, 16777215);
   }

   public int colorForLevel(int id) {
      int rank = this.getRank(id);
      if (rank == 20) {
         return 10473347;
      } else if (rank == 40) {
         return 16711680;
      } else if (rank == 60) {
         return 65280;
      } else {
         return rank == 20 ? 5707575 : 13024908;
      }
   }

   public int getRank(int id) {
      return this.charData.flagsR[id] == 0 ? this.getCategory(id) : this.charData.flagsR[id] * 20;
   }

   public boolean isSpecialId(int id) {
      return id >= 29 && id <= 31 || id == 477 || id == 478;
   }

   public int getCategory(int id) {
      if (id >= 3 && id <= 34) {
         return 0;
      } else if (id >= 144 && id <= 186) {
         return 1;
      } else if (id >= 187 && id <= 229) {
         return 2;
      } else if (id >= 230 && id <= 272) {
         return 3;
      } else if (id >= 273 && id <= 294) {
         return 4;
      } else if (id >= 295 && id <= 360) {
         return 5;
      } else if (id >= 361 && id <= 382) {
         return 6;
      } else if (id >= 383 && id <= 404) {
         return 7;
      } else if (id >= 405 && id <= 426) {
         return 8;
      } else {
         return id >= 427 && id <= 448 ? 9 : -1;
      }
   }

   public void drawStatusMessage(int type) {
      String message = "";
      int shift = 0;
      switch(type) {
      case 0:
         message = "连接中";
         break;
      case 1:
         message = "跳过中";
         break;
      case 2:
         message = "强化中";
         break;
      case 3:
         message = "赋予中";
         shift = 4;
         break;
      case 4:
         message = "升级中";
         break;
      case 5:
         message = "受信中";
         break;
      case 6:
         message = "读取中";
         shift = 4;
         break;
      case 7:
         message = "保存中";
         shift = 4;
      }

      int boxWidth = (message.length() + 2) * this.charW;
      this.drawFrame(this.centerX - (boxWidth + 16) / 2 + shift, this.centerY - 15, boxWidth + 10, 30, 1840384, 11706488, 0);
      this.graphics.setColor(16777215);
      this.graphics.drawString(message, this.centerX, this.centerY - 8, 17);
   }

   public void drawTextBox(String line1, String line2, String line3) {
      int offset;
      if (line3.length() == 0 && line2.length() == 0) {
         offset = 24;
         this.drawFrame(this.centerX - 59, this.centerY - 15, 118, 30, 1840384, 11706488, 0);
      } else if (line3.length() == 0) {
         offset = 16;
         this.drawFrame(this.centerX - 59, this.centerY - 22, 118, 44, 1840384, 11706488, 0);
      } else {
         this.drawFrame(this.centerX - 59, this.centerY - 32, 118, 64, 1840384, 11706488, 0);
         offset = 8;
      }

      this.drawText(line1, 0, this.centerY - 30 + offset, 14989912);
      this.drawText(line2, 0, this.centerY - 15 + offset, 14989912);
      this.drawText(line3, 0, this.centerY + offset, 14989912);
   }

   public void fillScreen(int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
   }

   public void drawBackground(int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(0, 0, this.dataCode, this.canvasH);
      this.graphics.fillRect(this.dataCode + this.boardWidth, 0, this.canvasW - this.dataCode - this.boardWidth, this.canvasH);
      this.graphics.fillRect(0, 0, this.canvasW, this.counter2);

      for(int row = 0; row < this.bottomY; ++row) {
         this.graphics.drawLine(0, this.counter2 + this.drawH + row, this.canvasW, this.counter2 + this.drawH + row);
      }

   }

   public void drawShadowText(String text, int x, int y, int color) {
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.dataCode - 1, y + this.counter2 - 1, 20);
   }

   public void drawText(String text, int x, int y, int color) {
      this.graphics.setColor(color);
      this.graphics.drawString(text, x + this.centerX, y + this.counter2 - 1, 17);
   }

   public void drawCharText(char[] chars, int x, int y, int color) {
      this.graphics.setColor(color);
      this.graphics.drawChars(chars, 0, chars.length, x + this.dataCode - 1, y + this.counter2 - 1, 20);
   }

   public void fillRectOffset(int x, int y, int width, int height, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRect(x + this.dataCode, y + this.counter2, width, height);
   }

   public void fillRect(int x, int y, int width, int height, int color, Graphics g) {
      g.setColor(color);
      g.fillRect(x, y, width, height);
   }

   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
      this.graphics.setColor(color);
      this.graphics.fillRoundRect(x + this.dataCode, y + this.counter2, width, height, arcWidth, arcHeight);
   }

   public void translate(int dx, int dy) {
      this.graphics.translate(dx, dy);
   }

   public void drawRectOffset(int x, int y, int width, int height, int color) {
      this.graphics.setColor(color);
      this.graphics.drawRect(x + this.dataCode, y + this.counter2, width - 1, height - 1);
   }

   public void drawRoundRectOffset(int x, int y, int width, int height, int arcWidth, int arcHeight, int color) {
      this.graphics.setColor(color);
      this.graphics.drawRoundRect(x + this.dataCode, y + this.counter2, width - 1, height - 1, arcWidth, arcHeight);
   }

   public void drawLineOffset(int x1, int y1, int x2, int y2, int color) {
      this.graphics.setColor(color);
      this.graphics.drawLine(x1 + this.dataCode, y1 + this.counter2, x2 + this.dataCode, y2 + this.counter2);
   }

   public void drawImageAt(Image image, int x, int y) {
      this.graphics.setClip(x + this.dataCode, y + this.counter2, image.getWidth(), image.getHeight());
      this.graphics.drawImage(image, x + this.dataCode, y + this.counter2, 20);
      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageOn(Image image, int x, int y, Graphics g) {
      g.setClip(x, y, image.getWidth(), image.getHeight());
      g.drawImage(image, x, y, 20);
      g.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageClipped(Image image, int x, int y, int srcX, int srcY, int width, int height) {
      this.graphics.setClip(x + this.dataCode, y + this.counter2, width, height);
      this.graphics.drawImage(image, x + this.dataCode - srcX, y + this.counter2 - srcY, 20);
      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawImageClippedOn(Image image, int x, int y, int srcX, int srcY, int width, int height, Graphics g) {
      g.setClip(x, y, width, height);
      g.drawImage(image, x - srcX, y - srcY, 20);
      g.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawFramedRect(int x, int y, int width, int height, int fillColor, int borderColor) {
      this.graphics.setColor(fillColor);
      this.graphics.fillRect(x + this.dataCode, y + this.counter2, width, height);
      this.graphics.setColor(borderColor);
      this.graphics.drawRect(x + 1 + this.dataCode, y + 1 + this.counter2, width - 3, height - 3);
   }

   // Draws a number using a horizontal strip of digit glyphs; direction 0 centres it, negative draws right to left.
   public void drawNumber(Image digits, int x, int y, int digitW, int digitH, int value, int direction, int spacing) {
      char[] chars = Integer.toString(value).toCharArray();
      int length = chars.length;
      if (direction == 0) {
         x -= length * (digitW + spacing) / 2;
         direction = 1;
      }

      for(int i = 0; i < length; ++i) {
         this.graphics.setClip(x + this.dataCode, y + this.counter2, digitW, digitH);
         int index;
         if (direction < 0) {
            index = length - i - 1;
         } else {
            index = i;
         }

         this.graphics.drawImage(digits, x + this.dataCode - (chars[index] - 48) * digitW, y + this.counter2, 20);
         x += (digitW + spacing) * direction;
      }

      this.graphics.setClip(0, 0, this.canvasW, this.canvasH);
   }

   public void drawIntroAnimation() {
      ++this.introTick;
      if (this.introTick < 60) {
         this.graphics.drawImage(this.backgroundImage, this.logoX, this.logoY, 3);
      }

      if (this.introTick < 20) {
         this.graphics.drawImage(this.animFrames[0], this.logoX - this.animFrames[0].getWidth() - 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[1], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[2], this.logoX + this.animFrames[2].getWidth() + 6, this.logoY + 12, 3);
      } else if (this.introTick < 40) {
         this.graphics.drawImage(this.spriteImages[this.animIndex1], this.logoX - this.spriteImages[0].getWidth() - 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.spriteImages[this.BUTTON_CHAR], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.spriteImages[this.BUTTON_BYTE], this.logoX + this.spriteImages[0].getWidth() + 6, this.logoY + 12, 3);
         this.animIndex1 = (this.animIndex1 + 1) % 3;
         if (this.animIndex1 == 0) {
            this.animIndex1 = 0;
         }

         this.BUTTON_CHAR = (this.BUTTON_CHAR + 1) % 3;
         if (this.BUTTON_CHAR == 0) {
            this.BUTTON_CHAR = 0;
         }

         this.BUTTON_BYTE = (this.BUTTON_BYTE + 1) % 3;
         if (this.BUTTON_BYTE == 0) {
            this.BUTTON_BYTE = 0;
         }
      } else if (this.introTick < 60) {
         this.graphics.drawImage(this.animFrames[3], this.logoX - this.animFrames[3].getWidth() - 20, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[0], this.logoX + 2, this.logoY + 12, 3);
         this.graphics.drawImage(this.animFrames[4], this.logoX + this.animFrames[4].getWidth() + 7 + 20, this.logoY + 12, 3);
      } else if (this.introTick >= 60) {
         this.stopMusic();
         this.changeState(3);
      }

   }

   public void drawLogo() {
      this.graphics.drawImage(this.backBuffers[0], this.logoX - this.backBuffers[0].getWidth() / 2, this.canvasH - 55, 20);
      this.graphics.drawImage(this.backBuffers[1], this.logoX - this.backBuffers[1].getWidth() / 2, this.canvasH - 100, 20);
   }

   public void loadLogoImages() {
      try {
         for(int i = 0; i < 2; ++i) {
            this.backBuffers[i] = Image.createImage("/img/logo/s" + i + ".png");
         }
      } catch (Exception e) {
         ;
      }

   }

   public void releaseLogo() {
      this.bannerImages = null;
      this.backBuffers = null;
   }

   public Image loadImage(String name) {
      try {
         return Image.createImage("/img/logo/" + name + ".png");
      } catch (Exception e) {
         System.out.println("load_Image:" + name + " don't exist!");
         return null;
      }
   }

   public void drawExitScreen() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
      this.graphics.drawImage(this.exitImage, this.canvasW / 2, this.canvasH / 2, 3);
      this.graphics.drawImage(this.exitButtons[1], 0, this.canvasH, 36);
      this.graphics.drawImage(this.exitButtons[0], this.canvasW, this.canvasH, 40);
   }

   public void drawExitConfirm() {
      this.graphics.setColor(0);
      this.graphics.fillRect(0, 0, this.canvasW, this.canvasH);
      switch(this.loadProgress) {
      case 0:
         this.graphics.setColor(16777215);
         this.graphics.drawString("确认退出", this.canvasW / 2, this.canvasH / 2 - 10, 17);
         this.graphics.drawImage(this.exitButtons[1], 0, this.canvasH, 36);
         this.graphics.drawImage(this.exitButtons[0], this.canvasW, this.canvasH, 40);
      default:
      }
   }

   public void handleCommand(int keyCode) {
      switch(keyCode) {
      case -7:
         this.assets.subState = -1;
         break;
      case -6:
         this.firstRun = false;
      }

   }

   public void handleCommandAction(int keyCode) {
      switch(keyCode) {
      case -7:
         switch(this.loadProgress) {
         case 0:
            this.assets.subState = -1;
         default:
         }
         break;
      case -6:
         switch(this.loadProgress) {
         case 0:
            this.app.destroyApp(true);
            this.app.notifyDestroyed();
         default:
         }
      }

   }

   public void loadExitImages() {
      this.exitImage = this.loadImage("exit");
      this.exitButtons = new Image[4];

      for(int i = 0; i < 4; ++i) {
         this.exitButtons[i] = this.loadImage("0" + i);
      }

   }

   public void releaseExitImages() {
      this.exitImage = null;
      this.exitButtons = null;
   }

   public void loadIntroImages() {
      try {
         this.backgroundImage = this.loadImage("bg");
         this.animFrames = new Image[5];

         int i;
         for(i = 0; i < this.animFrames.length; ++i) {
            this.animFrames[i] = this.loadImage("" + i);
         }

         this.spriteImages = new Image[3];

         for(i = 0; i < this.spriteImages.length; ++i) {
            this.spriteImages[i] = this.loadImage("" + (i + 5));
         }
      } catch (Exception e) {
         ;
      }

      this.introTick = 0;
   }

   public void releaseIntroImages() {
      this.backgroundImage = null;
      this.animFrames = null;
      this.spriteImages = null;
   }
}
