/*
 * Shows a menu-driven game screen whose screens, sprites, colours and text all come from one
 * packed binary resource read at construction. loadData decodes that resource into tables,
 * drawContent redraws the current screen from them on each timer frame, and keyPressed uses a
 * per-screen transition table to change screens, flip two persisted flags, exit, or hand control
 * to a PuzzleCanvas. Left and right moves start a horizontal slide in which flagged sprites of the
 * old and new screens scroll across a clip rectangle. The two flags and an opaque save blob are
 * stored together in record 1.
 */
package app.game;

import bg.game.FrameTimer;
import bg.game.GameCanvas;
import bg.puzzle.PuzzleCanvas;
import game.RecordStorage;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas {
	
	private gameMIDlet midlet = null;
	private PuzzleCanvas puzzleCanvas = null;
	private FrameTimer ticker;

	/**
	 * Pixels the slide advances per frame. Slides start at step 2, so offsets grow by 8, 16, then
	 * 32 for each later frame.
	 */
	private static byte[] slideSpeeds={2,4,8,16,32};
	private boolean sliding;
	private int slideOffset;
	private int slideDir;
	private int slideStep;
	private int prevScreen;
	private int nextScreen;

	private static short[] spriteRect;
	/**
	 * X offset of each glyph in the font image, indexed by glyph number; glyphWidths gives the
	 * matching width.
	 */
	private static final int[] glyphX={0,7,14,21,28,35,42,49,56,61,68,75,82,90,97,104,111,118,125,132,139,146,153,162,169,176,183,190,197,204,210,218,225,236,243,250,257,264,272,279,285,292,299,306,313,320,327,335,341,349,358,365,373,379,384,392,399,406,410,417,424,431,438,445,452,459,466,470,473,480,487,494,497,500,504,511,517,523,530,0};
	private static final byte[] glyphWidths={6,6,6,6,6,6,6,6,4,6,6,6,7,6,6,6,6,6,6,6,6,6,8,6,6,6,6,6,6,5,7,6,10,6,6,6,6,7,6,5,6,6,6,6,6,6,6,5,7,8,6,7,5,4,7,6,6,3,6,6,6,6,6,6,6,6,3,2,6,6,4,2,2,3,6,6,6,6,3,0};

	/**
	 * Two on/off flags. Layout ids 40–79 add toggles[0] to the frame index and ids 80–159 add
	 * toggles[1], so a flag picks between two adjacent frames. Both are saved as the first two
	 * bytes of record 1.
	 */
	public static int[] toggles ={1,0};
	private static byte[] saveData = null;
	private static boolean hasSaveData = false;

	private int mode = 0;
	
	private static Image spriteSheet=null;
	private static Image backgroundImage=null;
	public static Image menuBackground=null;
	private static Image splashImage=null;
	private static Image fontImage=null;
	private static Image fontImageHighlight=null;

	int readPos=0;

	private int numRects;
	private short[][] rects;

	private static int numColors;
	private static int[] colors;
	
	private int numSprites;
	private int[][] spriteDefs;

	private int numScreenLayouts;
	private int[][] screenLayouts;

	private int reserved;
	private int[][] screenTransitions;
	
	private int numPatterns;
	private byte[][] patterns;

	private int numTextBlocks;
	private byte[][] textBlocks;

	private int[] startScreens;

	private int screen=1;
	private boolean paused;
	private int tick;
	private int splashTicks=0;

	private byte[] data;

	/**
	 * Pairs a key code with a direction index that selects a column of screenTransitions. Only
	 * directions 2 and 3 (left, right) start a slide.
	 */
	public static final int[][] keyMap={
		{KEY_NUM4,2},{KEY_NUM6,3},{KEY_NUM2,0},{KEY_NUM8,1},
		{KEY_LEFT,2},{KEY_RIGHT,3},{KEY_UP,0},{KEY_DOWN,1},
		{KEY_NUM5,4},{KEY_FIRE,4},{KEY_SOFT_LEFT,4},{KEY_SOFT_RIGHT,5}
	};

	public GameScreen(gameMIDlet midlet) {
		this.midlet=midlet;
		paused=false;
		loadSaveData();
		loadImages(3);
		// Without a splash image the constructor goes straight to mode 1 and skips the splash
		// phase.
		if(splashImage!=null)
			splashTicks=0;
		else 
			loadImages(1);
		loadData();
		screen=6; // This is the menu ID 
		tick=0;
		sliding=false;
		slideOffset=0;
		ticker=new FrameTimer(this,100);	
		ticker.start();	
	}
	
	/**
	 * Widens a signed byte to 0–255, e.g. byte -1 becomes 255, and advances readPos.
	 */
	private short readUnsigned() {
		short val=(short)data[readPos++];
		if(val<0) val=(short)(256+val);
		return val;
	}

	/**
	 * Decodes the fixed-size resource in order: two start screens, the slide clip rectangle, frame
	 * rectangles, colours, sprites, screen layouts, transitions, text patterns and text blocks.
	 * Each section begins with a count byte, and the order of reads must match the file exactly.
	 */
	private void loadData() {
		InputStream fis=null;
		try {
			fis = this.getClass().getResourceAsStream("/m.d");
			data=new byte[1574];		
			// A read may stop short of the buffer, so reading goes on until it is full or the file ends.
			for(int n=0, r; n<data.length && (r=fis.read(data, n, data.length-n))!=-1; n+=r);
		} catch(Exception e) {
		} finally {
			if(fis!=null)
			try {
				fis.close();
			} catch (IOException e) {}
		}
		readPos=0;
		startScreens=new int[2];
		startScreens[0]=readUnsigned();
		startScreens[1]=readUnsigned();
		spriteRect=new short[4];
		spriteRect[0]=readUnsigned();
		spriteRect[1]=readUnsigned();
		spriteRect[2]=readUnsigned();
		spriteRect[3]=readUnsigned();
        numRects=readUnsigned();
        rects=new short[numRects][4];
        for(int i=0; i<numRects; i++) for(int j=0; j<4; j++) rects[i][j]=readUnsigned();
        numColors=readUnsigned();
		colors=new int[numColors];
        for(int i=0; i<numColors; i++) {
        	// Colours are three bytes, big-endian RGB: bytes 0x12, 0x34, 0x56 give 0x123456.
        	colors[i]=(data[readPos+2]&255)+(data[readPos+1]&255)*256+(data[readPos]&255)*256*256;
			readPos+=3;
        }
        numSprites=readUnsigned();
        spriteDefs=new int[numSprites][5];
        for(int i=0; i<numSprites; i++) for(int j=0; j<5; j++) spriteDefs[i][j]=readUnsigned();
        numScreenLayouts=readUnsigned();
        screenLayouts=new int[numScreenLayouts][];
        for(int i=0; i<numScreenLayouts; i++) {
			// A layout's count byte n is followed by n+1 values. Value 0 is the background, and
			// the others are element ids.
			int[] tmp = new int[readUnsigned()+1];
			for(int j=0; j<tmp.length; j++) tmp[j]=readUnsigned();
			screenLayouts[i]=tmp;
        }
		// Seven transition targets per screen, one per direction index. 100 means no move, 66
		// exits, 40 and 80 flip a flag, 180 or more opens the puzzle menu, and anything else is a
		// target screen.
		screenTransitions=new int[numScreenLayouts][7];
	    for(int i=0; i<numScreenLayouts; i++) for(int j=0; j<7; j++) screenTransitions[i][j]=readUnsigned();
	    numPatterns=readUnsigned();
	    patterns=new byte[numPatterns][];
        for(int i=0; i<numPatterns; i++) {
			// A pattern holds a colour index, an x offset, then glyph numbers, hence the +2.
			byte[] tmp=new byte[readUnsigned()+2];
			for(int j=0; j<tmp.length; j++) tmp[j]=(byte)readUnsigned();
			patterns[i]=tmp;
        }
        numTextBlocks=readUnsigned();
        textBlocks=new byte[numTextBlocks][];
        for(int i=0; i<numTextBlocks; i++) {
			// A text block is x, unsigned y, line spacing, then pattern indices, hence the +3.
			byte[] tmp=new byte[readUnsigned()+3];
			for(int j=0; j<tmp.length; j++) tmp[j]=(byte)readUnsigned();
			textBlocks[i]=tmp;
        }
	}
	
	/**
	 * A positive newMode replaces mode, while 0 only loads missing images. Images are static, so
	 * each is loaded once. Mode 3 keeps the splash image, and any other call drops it.
	 */
	private void loadImages(int newMode) {
		if(newMode>0) mode=newMode;
		try {
			if(fontImage==null) fontImage = Image.createImage("/f1.p");
			if(spriteSheet==null) spriteSheet = Image.createImage("/m.p");
			if(menuBackground==null) menuBackground = Image.createImage("/st.p");
			if(backgroundImage==null) backgroundImage = Image.createImage("/t.p");
			if(newMode==3) {
				if(splashImage==null) splashImage = Image.createImage("/p.p");
			} else splashImage=null;
		} catch(Exception e) {}
	}
	
	private void playMusic() {
		loadPlayer(0,"/0.s","audio/midi");
	}
	
	/**
	 * The background image follows the field this.screen (6–12 use the menu image), while the
	 * layout drawn follows the argument.
	 */
	private void drawScreen(Graphics g, int screen) {
		if(this.screen>=6 && this.screen<=12) { //menu_id
			if(menuBackground==null) {
				loadImages(0);
				loadImages(1);
			}
			g.drawImage(menuBackground,0,0,0);	
		} else {
			if(backgroundImage==null) {
				loadImages(0);
				loadImages(2);
			}
		}
		
		// A background value below 100 is a colour index to fill with, and 100 or more means draw
		// the image.
		if(screenLayouts[screen][0]<100) fillScreen(g,colors[screenLayouts[screen][0]]);
		else {
			if(this.screen>=6 && this.screen<=12) //menu_id
				g.drawImage(menuBackground,0,0,0);
			else 
				g.drawImage(backgroundImage,0,0,0);
		}
		
		for(int i=1; i<screenLayouts[screen].length; i++) {
			boolean draw=true;
			boolean textBlock=false;
			int id = screenLayouts[screen][i];
			
			int toggle=0;
			// Ids encode their kind by range. For example 85 becomes sprite 5 drawn with frame
			// rects[state+toggles[1]], and 165 becomes text block 5.
			if(id >= 160) { //text block
				id -= 160; textBlock=true;
			} else if(id >= 80) { //toggle 2
				id -= 80; toggle = toggles[1];
			} else if(id >= 40) { //toggle 1
				id -= 40; toggle = toggles[0];
			}
			
			if(textBlock) drawTextBlock(g, id);
			else {
				int state = spriteDefs[id][0];
				// A first frame of 100 or more marks a sliding sprite. It is hidden here during a
				// slide because drawSlideSprites draws it with an offset.
				if(state >= 100) {
					state -= 100;
					if(sliding) draw = false;
				}
		
				if(draw) {
					// Sprite definitions are first frame, x, y, colour index (100 for none, passed
					// as -1), and frame count. Animated sprites cycle frames by tick, e.g. count 3
					// at tick 7 gives frame state+1.
					if(spriteDefs[id][4]>1) drawFrameOnColor(g, spriteSheet, spriteDefs[id][1], spriteDefs[id][2], rects[state+tick%spriteDefs[id][4]], spriteDefs[id][3]!=100?colors[spriteDefs[id][3]]:-1);
					else drawFrameOnColor(g, spriteSheet, spriteDefs[id][1], spriteDefs[id][2], rects[state+toggle], spriteDefs[id][3]!=100?colors[spriteDefs[id][3]]:-1);
				}
			}
		}
		
	}
	
	/**
	 * Only sliding sprites are drawn, clipped to spriteRect, and text blocks are skipped. Pane 0
	 * is the old screen moving out and pane 1 the new one entering one clip width (spriteRect[2])
	 * away.
	 */
	private void drawSlideSprites(Graphics g, int pane, int screen) {
		for(int n=1; n<screenLayouts[screen].length; n++) {
			int id = screenLayouts[screen][n];
			if(id >= 160) { //text block

			} else {
				int toggle=0;
				if(id >= 80) { //toggle 2
					id -= 80; toggle = toggles[1];
				} else if(id >= 40) { //toggle 1
					id -= 40; toggle = toggles[0];
				}
				int state = spriteDefs[id][0];
				
				if(state >= 100) {
					state -= 100;
					// Direction 0 moves content left: the old sprite sits at x-offset and the new
					// one at x+width-offset.
					if(slideDir==0) {
						if(pane==0) drawClippedFrame(g, spriteRect, spriteSheet, (spriteDefs[id][1] & 0xff)-slideOffset, spriteDefs[id][2], rects[state+toggle]);
						else drawClippedFrame(g, spriteRect, spriteSheet, (spriteDefs[id][1] & 0xff)+spriteRect[2]-slideOffset, spriteDefs[id][2], rects[state+toggle]);
					} else {
						if(pane==0) drawClippedFrame(g, spriteRect, spriteSheet, (spriteDefs[id][1] & 0xff)+slideOffset, spriteDefs[id][2], rects[state+toggle]);
						else drawClippedFrame(g, spriteRect, spriteSheet, (spriteDefs[id][1] & 0xff)-spriteRect[2]+slideOffset, spriteDefs[id][2], rects[state+toggle]);
					}
				}
			}
		}
		
	}
	
	/**
	 * Each call draws one frame and advances the offset. With a clip width of 100, offsets run 8,
	 * 24, 56, 88, 120, so the slide ends after the fifth frame.
	 */
	private void drawSlide(Graphics g) {
		if(!sliding) return;
		drawSlideSprites(g,0,prevScreen);
		drawSlideSprites(g,1,nextScreen);
		slideOffset+=slideSpeeds[slideStep];
		if(slideStep<slideSpeeds.length-1)
			slideStep++;
		if(slideOffset>spriteRect[2]) {
			sliding=false;
			slideOffset=0;
		}
	}

	/**
	 * During the splash (mode 3) the image is drawn once and then released. After 31 frames mode
	 * becomes 1. Drawing errors are swallowed, and tick, which drives sprite animation, advances
	 * only outside the splash.
	 */
	public void drawContent(Graphics g) {
		if(paused) return;
		try {
			if(mode==3) {
				if(splashImage!=null) g.drawImage(splashImage,0,0,0);
				splashImage=null;
				splashTicks++;
				if(splashTicks>30) loadImages(1);
				return;
			}
			drawScreen(g,screen);
			drawSlide(g);
		} catch(Exception e) { }
		tick++;
	}
	
	/**
	 * Stops this screen's timer and shows the puzzle canvas, creating it on first use with the
	 * current save data and resuming it afterwards.
	 */
	private void openMenu() {
		ticker.stop();
		loadImages(0);
		if(puzzleCanvas!=null)
			puzzleCanvas.resume();
		else
			puzzleCanvas=new PuzzleCanvas(midlet,this,saveData);
		midlet.showScreen(puzzleCanvas);
	}
	
	private void exitGame() {
		midlet.notifyDestroyed();
	}
	
	/**
	 * On the main menu, either soft key enters screen 0. The right key also clears toggles[0] and
	 * starts the MIDI track.
	 */
	private boolean handleSpecialKey(int keyCode) {
		if(keyCode == KEY_SOFT_RIGHT) {
			toggles[0]=0;
			playMusic();
			controlPlayer(0,true);
			screen=0;
			loadImages(0);
			loadImages(2);
			return true;
		}
		if(keyCode == KEY_SOFT_LEFT) {
			toggles[0]=1;
			screen=0;
			loadImages(0);
			loadImages(2);
			return true;
		}
		return false;
	}

	/**
	 * Keys are ignored during a slide or the splash. prevScreen is captured before any change so
	 * that a slide can draw the old screen.
	 */
	public void keyPressed(int keyCode) {
		if(sliding) return;
		if(mode==3) return;
		controlPlayer(0,false);
		prevScreen=screen;
		if(screen==6) { //if main menu
			handleSpecialKey(keyCode);
			return;
		}
		for(int i=0; i<keyMap.length; i++) {				
			if(keyMap[i][0]==keyCode) {
				int move= screenTransitions[screen][keyMap[i][1]];
				if(move==100) return;

				// A move of 180 or more hands over to the puzzle menu. screen keeps move-180, and
				// paused stops drawing while the other canvas is shown.
				if(move>=180) {
					paused=true;
					screen=move-180;
					openMenu();
					return;
				} 
				
				// Exit and the flag moves leave screen unchanged, so a slide started by them
				// scrolls the same screen in again.
				if(move==66) {
					exitGame();
				} else if(move==40) {
					toggles[0]=1-toggles[0];
					if(toggles[0]!=0) controlPlayer(0,false);
					saveState();
				} else if(move==80) {
					toggles[1]=1-toggles[1];
					saveState();
				} else {
					screen=move;
				}
				nextScreen=screen;
				slideOffset=0;
				// The left key (direction 2) sets slideDir 1, so content moves right.
				if(keyMap[i][1]==2) {
					slideDir=1;
					slideStep=2;
					sliding=true;
				} else if(keyMap[i][1]==3) {
					slideDir=0;
					slideStep=2;
					sliding=true;
				}	
				return;
			}
		}
	}

	/**
	 * text[0] is a colour index and text[1] an x offset. Glyph 79 or higher is a word gap: the
	 * widths up to the next gap are summed, and if the word fits within 170 pixels a 3-pixel space
	 * is added, otherwise the text wraps down 8 pixels. For example, j=150 with a next word of 18
	 * pixels gives 168, so the word stays on the line. The method returns the number of lines
	 * used.
	 */
	public int drawText(Graphics g,byte[] text,int x,int y,int mode) {
		int lines=1;
		short[] rect = new short[] {0,0,7,7};
		short[] shadow = new short[] {536,0,7,7};
		int j=0;
		for(int i=2; i<text.length; i++) {
			if(text[i] >= 79) { // word break: wrap when the next word does not fit
				int cur_width=0;
				for(int ii=i+1; ii<text.length; ii++) {
					cur_width += glyphWidths[text[ii]];
					if(text[ii]==79) break;
				}
				if(cur_width+j <= 170) j+=3;
				else {
					j=0;
					y+=8;
					lines++;
				}
			} else {
				rect[0]=(short)glyphX[text[i]];
				rect[2]=glyphWidths[text[i]];
				shadow[2]=glyphWidths[text[i]];
				// Mode 0 draws the plain font, and mode 2 draws the highlight font on the
				// pattern's colour. Any other mode first draws a shadow glyph taken from x 536.
				if(mode==0) {
					drawFrame(g, fontImage, x+j+text[1],y, rect);
				} else if(mode==2) {
					drawFrameOnColor(g, fontImageHighlight, x+j+text[1],y, rect, colors[text[0]]);
				} else {
					drawFrameOnColor(g, fontImageHighlight, x+j+text[1],y, shadow, -1);
					drawFrameOnColor(g, fontImageHighlight, x+j+text[1],y, rect, -1);
				}
				j+=rect[2]+1;
			}
		}
		return lines;
	}

	/**
	 * Each pattern index is one line. Line k is drawn at the block's unsigned y plus k times the
	 * spacing byte.
	 */
	private void drawTextBlock(Graphics g,int i) {
		byte[] tmp=textBlocks[i];
		int base=0;
		for(int j=3; j<tmp.length; j++) {
			int y = tmp[1];
			if(y<0) y=256+y;
			this.drawText(g,patterns[tmp[j]],tmp[0],y+base,0);
			base+=tmp[2];
		}
	}
	
	/**
	 * Chooses the resume or fresh start screen, persists the flags and save data, and restarts the
	 * frame timer.
	 */
	public void startGame(boolean resume) {
		paused=false;
		if(resume) screen=startScreens[1];
		else screen=startScreens[0];
		saveState();
		loadImages(mode);
		hasSaveData=resume;
		ticker.start();
	}
	
	public void setSaveData(byte[] data) {
		saveData=data;
	}
	
	/**
	 * Record 1 holds the two flags followed by the save blob. The blob is kept only when more than
	 * two bytes exist and the third is above 1. Any failure leaves the defaults in place.
	 */
	private void loadSaveData() {
		try {
			RecordStorage rs = RecordStorage.getInstance();		
			RecordStorage.openStore();
			String record = rs.readRecord(1);
			RecordStorage.closeStore();
			byte[] flags = record.getBytes();
			toggles[0]=flags[0];
			toggles[1]=flags[1];
			if(flags.length > 2 && flags[2] > 1) {
				hasSaveData=true;
				int data_i=0;
				saveData=new byte[flags.length-2];
				for(int i=2; i<flags.length; i++) 
					saveData[data_i++] = flags[i];
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Writes the same layout that loadSaveData reads: two flag bytes, then the current save data,
	 * if any.
	 */
	private void saveState() {
		int len=0;
		if(saveData!=null) len=saveData.length;
		byte[] header = new byte[2+len];
		header[0]=(byte)toggles[0];
		header[1]=(byte)toggles[1];
		if(len!=0) 
			for(int i=0; i<len; i++) 
				header[i+2]=saveData[i];
		try {
			RecordStorage rs = RecordStorage.getInstance();		
			RecordStorage.openStore();
			rs.writeRecord(1, new String(header));
			RecordStorage.closeStore();
		} catch (Exception e) {}
	}

}
