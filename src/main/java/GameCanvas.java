/*
 * Runs a full-screen game canvas as a state machine driven by a frame loop: run repeatedly
 * repaints, and each paint consumes queued input, runs the leave step of the current state, runs
 * the entry step of any requested state, advances the per-frame update, and then draws. States are
 * plain int codes in currentState and nextState; handlers request a change by writing nextState,
 * which takes effect on the next paint. Most states share the timer field for fade-in (negative
 * values counting up), fade-out (positive values counting down) and delays. Settings persist in a
 * 185-byte record, and the in-game world object is kept across menu visits while gameStarted is
 * true.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	private Main midlet;
	Display display;
	
	/**
	 * Created fresh each time a new game world is built in startGame.
	 */
	public static Random random;
	
	public boolean running;
	public boolean paused;
	
	/**
	 * Global frame counter, reset to zero on every state entry and wrapped back to zero after
	 * reaching 2520; several draw methods derive blink phases from it.
	 */
	public static int frameCounter;
	/**
	 * Shared countdown used by most states: negative values count up to zero during a fade-in,
	 * positive values count down during a fade-out or delay, and most key handlers ignore input
	 * unless it is exactly zero.
	 */
	public static int timer;
	public static byte savedValue;
	
	public static Image titleImage;
	public static Image logoImage;
	public static Image okImage;
	public static Image backImage;
	public static Image numberSmallImage;
	public static Image hpmpImage;
	public static Image spareImage;
	public static Image itemBackImage;
	public static Image itemSelectImage;
	public static Image taskLabelImage;
	public static Image miscImage;
	
	public static int backgroundIndex;
	public static int enemySpriteIndex;
	public static int mapSpriteIndex;
	public static int heroSpriteIndex;
	
	/**
	 * The state requested for the next paint; writing it is the only way handlers change screens,
	 * and the change runs through exitState and updateState.
	 */
	public static int nextState;
	public static int currentState;
	/**
	 * State that was current before the latest change; the yes/no dialog returns to it on cancel.
	 */
	public int previousState;
	/**
	 * Target the main menu switches to once its fade-out timer reaches 1.
	 */
	public int returnState;
	
	public static Assets assets;
	public static GameScreen gameWorld;
	public static TextBox textPanel;
	public static SoundManager soundManager;
	public static RmsStore recordStore;

	public boolean yesSelected;
	/**
	 * In-memory copy of the 185-byte settings record; bytes 0 and 1 hold volumes, byte 2 is copied
	 * into savedValue and byte 3 selects which main menu layout is shown.
	 */
	public static byte[] saveBytes;
	public UnitScreen menuScreen;

	public int menuPage;
	public int menuSelection;
	public int textIndex;

	public static Font smallFont;
	public static Font largeFont;
	
	private int inputIndex;
	private int keyQueueSize;
	/**
	 * Holds up to five key releases per frame; releases beyond the fifth are dropped until
	 * handleInput empties the queue.
	 */
	private int[] keyQueue;
	/**
	 * Only the most recent key press between frames survives here; -1 means none is pending.
	 */
	private int pendingKey;
	
	public boolean yesFocus;
	public byte dialogType;
	
	public int yesWidth;
	public int noWidth;
	public int lineHeight;
	
	public static boolean soundEnabled;
	/**
	 * 1 while music is playing; other values mean it is stopped or paused, so setMusicState only
	 * starts playback when this is not 1.
	 */
	public static byte musicState;
	public static byte soundVolume;
	public static byte musicVolume;
	public static byte musicTrack;
	
	public static boolean gameStarted;
	
	private static long lastFrameTime;
	
	public byte menuCursor;
	public byte spareByte;
	/**
	 * Index in the in-game character submenu, or -1 while that submenu is closed.
	 */
	public byte subCursor;
	private int menuItemCount;
	private int menuSpacing;
	private int menuTop;
	public int scrollY;
	public int spareInt;
	/**
	 * Signed scroll speed for the intro and about pages, moved in steps of 2 within -4 to 4.
	 */
	public byte scrollSpeed;
	
	public int loadTotal;
	public int loadStep;
	public boolean fastScroll;
	public int soundIndex;
	public int pendingTime;
	/**
	 * When true, run skips the frame throttle and repaints as fast as the device allows.
	 */
	public boolean fastFrame;

	public GameCanvas(Main midlet, Display display) {
		this.display = display;
		this.midlet = midlet;
		// Starting with current -1 and next -2 makes the first paint run no leave step and then
		// enter state -2 through resetTimer.
		currentState = -1;
		nextState = -2;
		previousState = currentState;
		keyQueueSize = 0;
		keyQueue = new int[5];
		musicState = 0;
		musicTrack = 1;

		soundManager = new SoundManager();
		smallFont = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_MEDIUM);
		assets = new Assets();
		gameStarted = false;
		textPanel = new TextBox();
		menuScreen = new UnitScreen(this);

		menuCursor = 0;
		menuItemCount = 4;
		menuSpacing = 9;
		// With four items this is (176 - 78) >> 1 = 49.
		menuTop = (176 - ((menuItemCount + 4) * 10 - 2)) >> 1;
		setFullScreenMode(true);
		okImage = assets.loadImage("ok");

		// Widths and height padded by 2 pixels so the focus rectangle in drawPauseScreen surrounds
		// the text.
		yesWidth = smallFont.stringWidth("Yes") + 2;
		noWidth = smallFont.stringWidth("No") + 2;
		lineHeight = smallFont.getHeight() + 2;

		fastFrame = false;
		resume();
	}

	/**
	 * Called from the closing countdown just before stop; it also releases the sound manager and
	 * sets it to null, so no music call may follow.
	 */
	public void releaseImages() {
		numberSmallImage = null;
		hpmpImage = null;
		spareImage = null;
		itemBackImage = null;
		itemSelectImage = null;
		taskLabelImage = null;
		okImage = null;
		backImage = null;
		
		soundManager.reset();
		soundManager.release();
		soundManager = null;
	}

	public void resume() {
		running = true;
		paused = false;
	}

	public void stop() {
		running = false;
	}

	/**
	 * When the canvas is hidden, drawing stops, music is paused and held movement input is cleared
	 * so the hero does not keep moving on return; in one world state it also requests the main
	 * menu (-6).
	 */
	protected void hideNotify() {
		paused = true;
		if (soundEnabled) {
			setMusicState((byte) 2);
		}
		if (gameStarted) {
			gameWorld.moveFlags = 0;
			GameScreen.actionPending = false;
			if (gameWorld.activeState == 0x29 && gameWorld.previousState != 0x2a) {
				nextState = -6;
			}
		}
	}

	protected void showNotify() {
		paused = false;
		fastScroll = false;
	}

	/**
	 * Each pass paints synchronously through serviceRepaints, so a whole frame of input, update
	 * and draw finishes before the throttle starts; once running turns false the MIDlet is
	 * destroyed.
	 */
	public void run() {
		while (running) {
			if (!paused) {
				lastFrameTime = System.currentTimeMillis();
				repaint();
				serviceRepaints();
				
				if (!fastFrame) {
					// hold each frame for at least 62 ms
					while (System.currentTimeMillis() - lastFrameTime < 62L) {
						Thread.yield();
					}
					try {
						// The extra sleep gives other threads time even after the busy-wait has
						// used up the frame.
						Thread.sleep(10L);
					} catch (Exception e) {
					}
				}
			}
		}
		midlet.destroyApp(true);
	}

	// Runs the entry step of a newly requested state.
	public void updateState() {
		// This runs on every paint while -7 is requested and a world exists, including frames
		// where the game state is already current, before the early return below.
		if (nextState == -7 && gameWorld != null) {
			gameWorld.enterState();
		}
		if (nextState == currentState) {
			return;
		}
		
		// Leaving the game clears held movement input so it is not still active when play resumes.
		if (currentState == -7 && gameStarted) {
			gameWorld.moveFlags = 0;
			GameScreen.actionPending = false;
		}
		
		frameCounter = 0;
		switch (nextState) {
		case -10:
			initSplash();
			break;
		case -9:
			drawExitPrompt();
			break;
		case -8:
			initUnitScreen();
			break;
		case -7:
			startGame();
			break;
		case -6:
			initMainMenu();
			break;
		case -5:
			initTitle();
			break;
		case -4:
			initLoading();
			break;
		case -3:
			initSoundPrompt();
			break;
		case -2:
			resetTimer();
			break;
		case 1:
			initIntro();
			break;
		case 2:
			doNothingIntro();
			break;
		case 3:
			initStory();
			break;
		case 4:
			initAbout();
			break;
		case 6:
			updateSelection();
			break;
		default:
			break;
		}
		// previousState is taken before the switch, so entry methods that read currentState still
		// see the state being left.
		previousState = currentState;
		currentState = nextState;
	}

	public void tick() {
		if (frameCounter < 2520) {
			frameCounter++;
		} else {
			frameCounter = 0;
		}
		
		switch (currentState) {
		case -10:
			updateSplash();
			break;
		case -9:
			updateExitPrompt();
			break;
		case -8:
			updateStoryFade();
			break;
		case -7:
			updateGame();
			break;
		case -6:
			updateMenuFade();
			break;
		case -5:
			updateFadeIn();
			break;
		case -4:
			loadImageStep();
			break;
		case -3:
			decrementTimer();
			break;
		case -2:
			loadLogo();
			break;
		case 1:
			scrollIntro();
			break;
		case 2:
			applySoundSetting();
			break;
		case 3:
			scrollStory();
			break;
		case 4:
			scrollAbout();
			break;
		case 6:
			updateSelectFade();
			break;
		default:
			break;
		}
	}

	/**
	 * The order matters: input is handled against the old state, then the old state is left, the
	 * new one is entered and updated, and only then drawn, so a new screen never draws before its
	 * entry step has run.
	 */
	protected void paint(Graphics g) {
		handleInput();
		exitState();
		updateState();
		tick();
		
		switch (currentState) {
		case -10:
			drawBlackScreen(g);
			break;
		case -9:
			drawPauseScreen(g);
			break;
		case -8:
			drawStoryFade(g);
			break;
		case -7:
			drawGame(g);
			break;
		case -6:
			drawMainMenu(g);
			break;
		case -5:
			drawTitle(g);
			break;
		case -4:
			drawLoading(g);
			break;
		case -3:
			drawSoundPrompt(g);
			break;
		case -2:
			drawLogo(g);
			break;
		case 1:
			drawIntro(g);
			break;
		case 2:
			drawOptions(g);
			break;
		case 3:
			drawStory(g);
			break;
		case 4:
			drawAbout(g);
			break;
		case 6:
			drawSelection(g);
			break;
		default:
			break;
		}
	}

	// Runs the leave step of the current state before a change.
	public void exitState() {
		// No leave step runs unless a different state has been requested.
		if (nextState == currentState) {
			return;
		}
		
		switch (currentState) {
		case -9:
			releaseTitleImage();
			break;
		case -8:
			checkInventory();
			break;
		case -7:
			unloadGame();
			break;
		case -6:
			releaseLogo();
			break;
		case -5:
			releaseTitle();
			break;
		case -3:
			// Leaving the sound prompt is where the settings record is first opened and read.
			loadSaveData();
			break;
		case 3:
			releaseStoryImage();
			break;
		case 6:
			doNothing();
			break;
		default:
			break;
		}
	}

	public void keyPressed(int keyCode) {
		// A second press before the next frame overwrites the first.
		pendingKey = KeyMap.mapKey(keyCode);
	}

	public void keyReleased(int keyCode) {
		if (keyQueueSize < 5) {
			keyQueue[keyQueueSize++] = KeyMap.mapKey(keyCode);
		}
	}

	/**
	 * Only the game and story states read the release queue; in every state both the queue and the
	 * pending press are cleared after one frame, whether used or not.
	 */
	public void handleInput() {
		inputIndex = 0;
		switch (currentState) {
		case -9:
			if (pendingKey > -1) {
				handleExitKey(pendingKey);
			}
			break;
		case -8:
			if (pendingKey > -1) {
				handleWorldKey(pendingKey);
			}
			break;
		case -7:
			if (pendingKey > -1) {
				forwardKeyPressed(pendingKey);
			}
			while (inputIndex < keyQueueSize) {
				handleGameKey(keyQueue[inputIndex++]);
			}
			break;
		case -6:
			if (pendingKey > -1) {
				handleMenuKey(pendingKey);
			}
			break;
		case -5:
			if (pendingKey > -1) {
				handleTitleKey(pendingKey);
			}
			break;
		case -3:
			if (pendingKey > -1) {
				handleSoundKey(pendingKey);
			}
			break;
		case -2:
			if (pendingKey > -1) {
				handleLogoKey(pendingKey);
			}
			break;
		case 1:
			if (pendingKey > -1) {
				handleIntroKey(pendingKey);
			}
			break;
		case 2:
			if (pendingKey > -1) {
				handleOptionsKey(pendingKey);
			}
			break;
		case 3:
			if (pendingKey > -1) {
				handleStoryKey(pendingKey);
			}
			while (inputIndex < keyQueueSize) {
				handleStoryRelease(keyQueue[inputIndex++]);
			}
			break;
		case 4:
			if (pendingKey > -1) {
				handleAboutKey(pendingKey);
			}
			break;
		case 6:
			if (pendingKey > -1) {
				handleSelectKey(pendingKey);
			}
			break;
		default:
			break;
		}
		keyQueueSize = 0;
		pendingKey = -1;
	}

	private void resetTimer() {
		timer = 0;
	}

	private void loadLogo() {
		// Loads the next numbered logo image every 32 frames, so timer 0 loads "Logo1" and timer
		// 32 loads "Logo2"; the first missing image moves on to the sound prompt.
		if (timer % 32 == 0) {
			logoImage = assets.loadImage("Logo" + (timer / 32 + 1));
			if (logoImage == null) {
				nextState = -3;
			}
		}
		timer++;
	}

	private void drawLogo(Graphics g) {
		if (logoImage == null) {
			return;
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(logoImage, (176 - logoImage.getWidth()) >> 1,
				(220 - logoImage.getHeight()) >> 1,
				Graphics.LEFT | Graphics.TOP);
	}

	private void handleLogoKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		nextState = -3;
	}

	private void initLoading() {
		// Loading runs one step per frame: six image loads and a seventh step that requests the
		// title screen.
		loadTotal = 7;
		loadStep = 0;
		heroSpriteIndex = 3;
		backgroundIndex = 0;
		enemySpriteIndex = 1;
		mapSpriteIndex = 2;
	}

	private void loadImageStep() {
		if (loadStep == 0) {
			numberSmallImage = assets.loadImage("number_small");
		} else if (loadStep == 1) {
			hpmpImage = assets.loadImage("hpmp");
		} else if (loadStep == 2) {
			itemBackImage = assets.loadImage("item_back");
		} else if (loadStep == 3) {
			itemSelectImage = assets.loadImage("item_select");
		} else if (loadStep == 4) {
			taskLabelImage = assets.loadImage("tasklabel");
		} else if (loadStep == 5) {
			backImage = assets.loadImage("back");
		} else {
			// Reached on step 6; loadStep still increments, and the progress bar shows 7 of 7 as
			// full.
			nextState = -5;
		}
		loadStep++;
	}

	private void drawLoading(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		
		g.setFont(smallFont);
		g.setColor(0xbbbbbb);
		g.drawString("Loading...", 88, 108, 33);
		
		g.setColor(0xFFFFFF);
		g.drawRect(12, 112, 152, 12);
		
		// The filled width is loadStep * 148 / loadTotal, so after 3 steps it is 444 / 7 = 63
		// pixels.
		for (int y = 0; y < (loadStep * 148) / loadTotal; y++) {
			// Gray level follows the distance from 32 within each 64-pixel band: x offset 0 gives
			// 64 + 128 = 192 and offset 32 gives 64, forming a repeating shade pattern.
			int color = 64 + (Math.abs(32 - (y & 0x3f)) << 2);
			g.setColor(color, color, color);
			g.fillRect(14 + y, 114, 1, 9);
		}
	}

	private void initSoundPrompt() {
		timer = 0;
		soundEnabled = false;
	}

	private void decrementTimer() {
		if (timer > 0) {
			timer--;
		}
	}

	private void drawSoundPrompt(Graphics g) {
		if (timer > 0) {
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		} else {
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			
			g.setColor(0xFFFFFF);
			g.drawString("Enable Sounds?", 88, 102, 33);
			
			if (soundEnabled) {
				g.drawString("Yes", 44, 118, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x444444);
				g.drawString("No", 132, 118, Graphics.HCENTER | Graphics.TOP);
			} else {
				g.drawString("No", 132, 118, Graphics.HCENTER | Graphics.TOP);
				g.setColor(0x444444);
				g.drawString("Yes", 44, 118, Graphics.HCENTER | Graphics.TOP);
			}
			
			// The clip shows a 16x12 window of the OK image; shifting the image left by 16 on
			// alternate pairs of frames switches between two side-by-side frames, for example
			// frameCounter 2 gives x = 142.
			g.setClip(158, 206, 16, 12);
			g.drawImage(okImage, 158 - ((frameCounter >> 1) % 2) * 16, 206,
					Graphics.LEFT | Graphics.TOP);
		}
	}

	private void loadSaveData() {
		recordStore = new RmsStore("Game");
		saveBytes = recordStore.load(1);
		
		// A missing record or one of the wrong length is replaced by a zeroed record holding only
		// the volume bytes, then written back.
		if (saveBytes == null || saveBytes.length != 185) {
			saveBytes = new byte[185];
			
			if (soundEnabled) {
				soundVolume = 3;
				musicVolume = 6;
			} else {
				soundVolume = 0;
				musicVolume = 0;
			}
			
			saveBytes[0] = soundVolume;
			saveBytes[1] = musicVolume;
			recordStore.save(1, saveBytes);
		} else {
			// With sound on, a stored volume of zero is replaced by the default 3 or 6 so that
			// enabling sound always gives audible levels.
			if (soundEnabled) {
				soundVolume = saveBytes[0];
				musicVolume = saveBytes[1];
				if (soundVolume == 0) {
					soundVolume = 3;
				}
				if (musicVolume == 0) {
					musicVolume = 6;
				}
			} else {
				soundVolume = 0;
				musicVolume = 0;
				saveBytes[0] = soundVolume;
				saveBytes[1] = soundVolume;
				recordStore.save(1, saveBytes);
			}
			savedValue = saveBytes[2];
		}
	}

	private void handleSoundKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		switch (keyCode) {
		// Codes 5 and 10 confirm, 4 selects yes and 6 selects no; any other key is ignored.
		case 5:
		case 10:
			nextState = -4;
			break;
		case 4:
			if (!soundEnabled) {
				soundEnabled = true;
			}
			break;
		case 6:
			if (soundEnabled) {
				soundEnabled = false;
			}
			break;
		}
	}

	private void initTitle() {
		logoImage = assets.loadImage("title");
		titleImage = assets.loadImage("p1");
		musicTrack = 1;
		soundManager.playTrack(musicTrack, 0);
		musicState = 2;
		// Coming from the loading screen starts a 12-frame fade-in; arriving from elsewhere shows
		// the title at once.
		if (currentState == -4) {
			timer = -12;
		} else {
			timer = 0;
		}
	}

	private void updateFadeIn() {
		setMusicState((byte) 1);
		if (timer < 0) {
			timer++;
		}
	}

	private void drawTitle(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		g.drawImage(logoImage, (176 - logoImage.getWidth()) >> 1, 0,
				Graphics.LEFT | Graphics.TOP);
		
		if (timer < 0) {
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		} else {
			// blinking prompt below the title
			if (frameCounter / 5 % 2 == 0) {
				// The prompt's bottom edge sits halfway through the space left below the two
				// images, raised by 8 pixels.
				g.drawImage(titleImage, 88,
						220 - ((220 - logoImage.getHeight() - titleImage
								.getHeight()) >> 1) - 8, Graphics.HCENTER
								| Graphics.BOTTOM);
			}
			g.setColor(0xFFFFFF);
		}
	}

	private void releaseTitle() {
		logoImage = null;
		titleImage = null;
	}

	private void handleTitleKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		nextState = -6;
	}

	private void initMainMenu() {
		// Before a game exists the menu draws over the title image; once a game exists it draws
		// over the world, so only held input and the submenu need resetting.
		if (!gameStarted) {
			logoImage = assets.loadImage("title");
		} else {
			gameWorld.moveFlags = 0;
			GameScreen.actionPending = false;
			subCursor = -1;
		}
		menuCursor = 0;
		timer = 0;
	}

	private void updateMenuFade() {
		setMusicState((byte) 1);
		// A positive timer is a fade-out started by a menu choice: from 11 it counts down and
		// requests returnState when it reaches 1, ten frames later.
		if (timer > 0) {
			timer--;
			if (timer == 1) {
				nextState = returnState;
			}
		} else if (timer < 0) {
			timer++;
		}
	}

	private void drawMainMenu(Graphics g) {
		// Nothing is drawn on the frame where entering the game has already been requested.
		if (nextState == -7) {
			return;
		}
		
		// In game the menu has six fixed entries at 16-pixel spacing from y 62; the highlight bar
		// moves by menuCursor << 4.
		if (gameStarted) {
			gameWorld.renderScene(g);
			GfxUtil.drawFrame(g, backgroundIndex, 24, 46, 128, 128);
			g.setColor(0xc995fe);
			g.fillRect(32, 62 + (menuCursor << 4), 112, 17);
			
			g.setColor(0x2e58ff);
			g.drawString(GameStrings.mainMenuItems[6], 88, 62, 17);
			g.drawString(GameStrings.mainMenuItems[7], 88, 78, 17);
			g.drawString(GameStrings.mainMenuItems[8], 88, 94, 17);
			g.drawString(GameStrings.mainMenuItems[9], 88, 110, 17);
			g.drawString(GameStrings.mainMenuItems[10], 88, 126, 17);
			g.drawString(GameStrings.mainMenuItems[2], 88, 142, 17);
			
			if (subCursor > -1) {
				GfxUtil.drawFrame(g, backgroundIndex,
						Math.min(112, 96), 60 + (menuCursor << 4), 80, 56);
				g.setColor(0xc995fe);
				g.fillRect(Math.min(112, 96) + 8,
						(60 + (menuCursor << 4)) + 8 + 20 * subCursor, 64, 20);
				g.setColor(0xb07040);
				for (int i = 0; i < 2; i++) {
					g.drawString(GameStrings.characterNames[i],
							Math.min(112, 96) + 40, 60 + (menuCursor << 4) + 8
									+ 20 * i, 17);
				}
			}
			
			g.setClip(2, 206, 16, 12);
			g.drawImage(backImage, 2 - ((frameCounter >> 1) % 2) * 16, 206,
					Graphics.LEFT | Graphics.TOP);
		} else {
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(logoImage, (176 - logoImage.getWidth()) >> 1, 0,
					Graphics.LEFT | Graphics.TOP);
			GfxUtil.drawFrame(g, backgroundIndex, 24, 46, 128, 128);
			
			// Byte 3 of the record chooses between a five-entry layout starting at y 70 and a
			// six-entry layout starting at y 62; the cursor limits in handleMenuKey match these
			// counts.
			if (saveBytes[3] == 0) {
				g.setColor(0xc995fe);
				g.fillRect(32, 70 + (menuCursor << 4), 112, 17);
				g.setColor(0x2e58ff);
				g.drawString(GameStrings.mainMenuItems[1], 88, 70, 17);
				g.drawString(GameStrings.mainMenuItems[3], 88, 86, 17);
				g.drawString(GameStrings.mainMenuItems[4], 88, 102, 17);
				g.drawString(GameStrings.mainMenuItems[5], 88, 118, 17);
				g.drawString(GameStrings.mainMenuItems[12], 88, 134, 17);
			} else {
				g.setColor(0xc995fe);
				g.fillRect(32, 62 + (menuCursor << 4), 112, 17);
				g.setColor(0x2e58ff);
				g.drawString(GameStrings.mainMenuItems[0], 88, 62, 17);
				g.drawString(GameStrings.mainMenuItems[1], 88, 78, 17);
				g.drawString(GameStrings.mainMenuItems[3], 88, 94, 17);
				g.drawString(GameStrings.mainMenuItems[4], 88, 110, 17);
				g.drawString(GameStrings.mainMenuItems[5], 88, 126, 17);
				g.drawString(GameStrings.mainMenuItems[12], 88, 142, 17);
			}
		}
		
		g.setClip(158, 206, 16, 12);
		g.drawImage(okImage, 158 - ((frameCounter >> 1) % 2) * 16, 206,
				Graphics.LEFT | Graphics.TOP);
		
		if (timer > 0) {
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		} else if (timer < 0) {
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		}
	}

	private void releaseLogo() {
		logoImage = null;
	}

	private void handleMenuKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		switch (keyCode) {
		case 2:
			if (gameStarted) {
				if (subCursor == -1) {
					// Adding count minus one and taking the remainder steps back with wrap-around,
					// so 0 goes to 5 in a six-entry list.
					menuCursor = (byte) ((menuCursor + 5) % 6);
				} else {
					subCursor = (byte) ((subCursor + 2 - 1) % 2);
				}
			} else {
				if (saveBytes[3] == 0) {
					menuCursor = (byte) ((menuCursor + 4) % 5);
				} else {
					menuCursor = (byte) ((menuCursor + 5) % 6);
				}
			}
			break;
		case 8:
			if (gameStarted) {
				if (subCursor == -1) {
					menuCursor = (byte) ((menuCursor + 1) % 6);
				} else {
					subCursor = (byte) ((subCursor + 2 - 1) % 2);
				}
			} else {
				if (saveBytes[3] == 0) {
					menuCursor = (byte) ((menuCursor + 1) % 5);
				} else {
					menuCursor = (byte) ((menuCursor + 1) % 6);
				}
			}
			break;
		case 5:
		case 10:
			// Each cursor index leads to a different target depending on whether a game exists and
			// on record byte 3, because the entries on screen differ between the three layouts.
			switch (menuCursor) {
			case 0:
				if (gameStarted) {
					nextState = -8;
					menuPage = 6;
				} else if (saveBytes[3] == 0) {
					yesSelected = false;
					returnState = 3;
					// Choices that set returnState do not switch at once; they start the 11-frame
					// fade-out handled in updateMenuFade.
					timer = 11;
				} else {
					yesSelected = true;
					returnState = -7;
					timer = 11;
				}
				break;
			case 1:
				if (gameStarted) {
					nextState = -8;
					menuPage = 1;
				} else if (saveBytes[3] == 0) {
					nextState = 2;
				} else {
					yesSelected = false;
					returnState = 3;
					timer = 11;
				}
				break;
			case 2:
				if (gameStarted) {
					if (subCursor == -1) {
						// When PartyData.unlockedFlag is set, the first confirm opens the
						// character submenu at the current hero and the second confirm opens the
						// page.
						if (PartyData.unlockedFlag) {
							subCursor = PartyData.currentHero;
						} else {
							nextState = -8;
							menuPage = 3;
						}
					} else {
						nextState = -8;
						menuPage = 3;
					}
				} else if (saveBytes[3] == 0) {
					nextState = 1;
				} else {
					nextState = 2;
				}
				break;
			case 3:
				if (gameStarted) {
					nextState = -8;
					menuPage = 0;
				} else if (saveBytes[3] == 0) {
					nextState = 4;
				} else {
					nextState = 1;
				}
				break;
			case 4:
				if (gameStarted) {
					if (subCursor == -1) {
						if (PartyData.unlockedFlag) {
							subCursor = PartyData.currentHero;
						} else {
							nextState = -8;
							menuPage = 2;
						}
					} else {
						nextState = -8;
						menuPage = 2;
					}
				} else if (saveBytes[3] == 0) {
					dialogType = 0;
					nextState = -9;
				} else {
					nextState = 4;
				}
				break;
			case 5:
				if (gameStarted) {
					nextState = 6;
				} else {
					dialogType = 0;
					nextState = -9;
				}
				break;
			default:
				break;
			}
			break;
		// Code 11 closes the character submenu if it is open, otherwise returns to the game;
		// before a game exists it does nothing.
		case 11:
			if (gameStarted) {
				if (subCursor == -1) {
					nextState = -7;
				} else {
					subCursor = -1;
				}
			}
			break;
		}
	}

	private void initUnitScreen() {
		menuScreen.setMode(menuPage);
	}

	/**
	 * Runs when leaving the unit screen: if unit 15 has status 2 or 3, it is set to 3 when any of
	 * the 16 recent entries equals 0x31 and to 2 otherwise.
	 */
	private void checkInventory() {
		menuScreen.onIdle();
		if (UnitTable.units[15].status == 2 || UnitTable.units[15].status == 3) {
			UnitTable.units[15].status = 2;
			for (int i = 0; i < 16; i++) {
				if (PartyData.recent[i] == 0x31) {
					UnitTable.units[15].status = 3;
					break;
				}
			}
		}
	}

	/**
	 * The unit screen runs its own update only while the timer is zero; a positive timer returns
	 * to the main menu.
	 */
	private void updateStoryFade() {
		setMusicState((byte) 1);
		if (timer > 0) {
			nextState = -6;
		} else if (timer < 0) {
			timer++;
		} else {
			menuScreen.update();
		}
	}

	private void drawStoryFade(Graphics g) {
		if (timer <= 0) {
			if (timer == 0) {
				menuScreen.render(g);
			} else if (timer < 0) {
				menuScreen.render(g);
				GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
			}
		}
	}

	private void handleWorldKey(int keyCode) {
		menuScreen.dispatchKey(keyCode);
	}

	// Highlights the entry matching the screen the in-game menu came back from.
	private void updateSelection() {
		// currentState still holds the screen being left, so returning from intro, about or the
		// exit dialog highlights that entry, and any other origin, such as the options screen,
		// highlights entry 0.
		if (currentState == 1) {
			menuSelection = 1;
		} else if (currentState == 4) {
			menuSelection = 2;
		} else if (currentState == -9) {
			menuSelection = 3;
		} else {
			menuSelection = 0;
		}
	}

	private void updateSelectFade() {
		setMusicState((byte) 1);
	}

	private void drawSelection(Graphics g) {
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
		gameWorld.renderScene(g);
		GfxUtil.drawFrame(g, backgroundIndex, 24, 46, 128, 128);
		g.setColor(0xc995fe);
		// Entries are 20 pixels apart from y 70, in the order options, intro, about, quit,
		// matching the cases in handleSelectKey.
		g.fillRect(32, 70 + menuSelection * 20, 112, 20);
		g.setColor(0x2e58ff);
		g.drawString(GameStrings.mainMenuItems[3], 88, 70, 17);
		g.drawString(GameStrings.mainMenuItems[4], 88, 90, 17);
		g.drawString(GameStrings.mainMenuItems[5], 88, 110, 17);
		g.drawString(GameStrings.mainMenuItems[11], 88, 130, 17);
		g.setClip(158, 206, 16, 12);
		g.drawImage(okImage, 158 - ((frameCounter >> 1) % 2) * 16, 206,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(2, 206, 16, 12);
		g.drawImage(backImage, 2 - ((frameCounter >> 1) % 2) * 16, 206,
				Graphics.LEFT | Graphics.TOP);
	}

	private void doNothing() {
	}

	private void handleSelectKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		switch (keyCode) {
		case 2:
			// Adding 3 modulo 4 steps back with wrap-around, so entry 0 goes to 3.
			menuSelection = (menuSelection + 3) % 4;
			break;
		case 8:
			menuSelection = (menuSelection + 1) % 4;
			break;
		case 5:
		case 10:
			switch (menuSelection) {
			case 0:
				nextState = 2;
				break;
			case 1:
				nextState = 1;
				break;
			case 2:
				nextState = 4;
				break;
			case 3:
				dialogType = 1;
				nextState = -9;
				break;
			}
			break;
		case 11:
			nextState = -6;
			break;
		}
	}

	private void initStory() {
		// Starts with a 12-frame fade-in, then scrolls the text before handing over to the game.
		timer = -12;
		scrollY = 0;
		textPanel.setSize(144, 63);
		textPanel.setFont(smallFont);
		textPanel.setText("When Blackbeard died, the secret of his treasure died, too. Many question he ever had one. But this has not stopped counltess pirates from across the world from setting sail in search of the fabled treasure and to claim the bounty and fame for their own. Heidel dreams of finding the lost treasure and on his journey finds himself chasing a wholly different treasure with a unique ally. His adventure begins..");
		logoImage = assets.loadImage("story1");
		fastScroll = false;
	}

	private void releaseStoryImage() {
		logoImage = null;
	}

	private void scrollStory() {
		setMusicState((byte) 1);
		if (timer > 0) {
			timer--;
			if (timer == 1) {
				nextState = -7;
			}
		} else if (timer < 0) {
			timer++;
		} else {
			// Normal speed is one pixel every other frame; while key 5 is held it is two pixels
			// per frame, until its release arrives through the release queue.
			if (!fastScroll) {
				if (frameCounter % 2 == 0) {
					scrollY++;
				}
			} else {
				scrollY += 2;
			}
			// Text is drawn at y = 200 - scrollY inside a 63-pixel window ending at 200, so at
			// scrollY = height + 63 its last line has passed above the window top at 137 and the
			// fade-out to the game begins.
			if (scrollY >= textPanel.getTextHeight() + 63) {
				timer = 11;
			}
		}
	}

	private void drawStory(Graphics g) {
		if (timer > 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(logoImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		} else if (timer == 0) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 176, 220);
			g.drawImage(logoImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
			g.setClip(16, 137, 144, 63);
			textPanel.draw(g, 16, 200 - scrollY, 0xffffff);
			g.setClip(158, 206, 16, 12);
			g.drawImage(okImage, 158 - ((frameCounter >> 1) % 2) * 16, 206,
					Graphics.LEFT | Graphics.TOP);
		} else if (timer < 0) {
			g.drawImage(logoImage, 88, 0, Graphics.HCENTER | Graphics.TOP);
			GfxUtil.drawFade(g, 0, 0, 176, 220, 0, timer);
		}
	}

	private void handleStoryKey(int keyCode) {
		if (timer != 0) {
			return;
		}
		// Code 10 skips straight to the fade-out; code 5 only speeds up scrolling.
		if (keyCode == 10) {
			timer = 11;
		} else if (keyCode == 5) {
			fastScroll = true;
		}
	}

	private void handleStoryRelease(int keyCode) {
		if (keyCode == 5) {
			fastScroll = false;
		}
	}

	private void doNothingIntro() {
	}

	private void applySoundSetting() {
		if (soundVolume == 0) {
			soundEnabled = false;
		} else {
			soundEnabled = true;
		}
		setMusicState((byte) 1);
	}

	private void drawOptions(Graphics g) {
		// Five volume boxes 10 pixels apart start at x 33 and are 8 pixels wide; boxes below
		// soundVolume are filled, so a volume of 3 fills the first three.
		GfxUtil.drawFrame(g, backgroundIndex, 0, 0, 176, 220);
		g.setClip(152, 200, 16, 12);
		g.drawImage(okImage, 152 - ((frameCounter >> 1) % 2) * 16, 200,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 220);
		g.setColor(0xb07040);
		g.drawString("Sound", 88, 20, 17);
		g.drawString("Music", 32, 40, 20);
		int barWidth = 10;
		for (int i = 0; i < 5; i++) {
			if (i < soundVolume) {
				g.fillRect(32 + barWidth * i + 1, 60, barWidth - 2, 16);
			} else {
				g.drawRect(32 + barWidth * i + 1, 60, barWidth - 2, 16);
			}
		}
	}

	/**
	 * Volume stays within 0 to 5 and is applied as it changes; only confirming writes it to record
	 * byte 0 and decides whether sound stays enabled.
	 */
	private void handleOptionsKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 10:
			if (soundVolume == 0) {
				soundEnabled = false;
			} else {
				soundEnabled = true;
			}
			musicState = 2;
			soundManager.setVolume(soundVolume);
			saveBytes[0] = soundVolume;
			recordStore.save(1, saveBytes);
			
			if (gameStarted) {
				nextState = 6;
			} else {
				nextState = -6;
			}
			break;
		case 4:
			if (soundVolume > 0) {
				soundVolume--;
				soundManager.setVolume(soundVolume);
			}
			break;
		case 6:
			if (soundVolume < 5) {
				soundVolume++;
				soundManager.setVolume(soundVolume);
			}
			break;
		}
	}

	private void initIntro() {
		scrollY = 0;
		scrollSpeed = 0;
		textPanel.setSize(144, 188);
		textPanel.setText("[INTRODUCTION]/n Infamous throughout the pirate world, Blackbeard was the most revered and feared pirate of the seven seas, stealing treasure from any ship that would cross his path. Legend has it his loot was never found. Pirates looking for fame and fortune now travel far and wide in search of the famous buried treasure of Blackbeard./n/n[CONTROL]/nLeft Softkey-Cancel/nRight Softkey-Menu/Skip Dialogue/nFire key-Attack/Select/nDirectional key-Move/n1-Use item/n3-Use Skill/n5-Attack/Select/n7-Switch Skill/n9-Switch Character/n2/4/6/8-Move");
		textPanel.setFont(smallFont);
	}

	private void scrollIntro() {
		setMusicState((byte) 1);
		if (scrollSpeed > 0) {
			// Scrolling stops at the last full page: with text height 300, scrollY 110 and speed
			// 4, 110 is above 300 - 188 - 4 = 108, so scrollY is set to 112 and scrolling stops.
			if (scrollY <= (textPanel.getTextHeight() - 188) - scrollSpeed) {
				scrollY += scrollSpeed;
			} else if (textPanel.getTextHeight() > 188) {
				scrollY = textPanel.getTextHeight() - 188;
				scrollSpeed = 0;
			}
		} else if (scrollSpeed < 0) {
			// Scrolling up stops at zero instead of going negative.
			if (scrollY >= -scrollSpeed) {
				scrollY += scrollSpeed;
			} else {
				scrollY = 0;
				scrollSpeed = 0;
			}
		}
	}

	private void drawIntro(Graphics g) {
		GfxUtil.drawFrame(g, backgroundIndex, 0, 0, 176, 220);
		g.setColor(0xb07040);
		// scroll arrows
		if (scrollY > 0) {
			for (int i = -5; i < 5; i++) {
				g.drawLine(88, 8, 88 + i, 16);
			}
		}
		if (scrollY < textPanel.getTextHeight() - 188) {
			for (int i = -5; i < 5; i++) {
				g.drawLine(88, 212, 88 + i, 204);
			}
		}
		g.setClip(152, 200, 16, 12);
		g.drawImage(okImage, 152 - ((frameCounter >> 1) % 2) * 16, 200,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(16, 16, 144, 188);
		textPanel.draw(g, 16, 16 - scrollY, 0xb07040);
	}

	private void handleIntroKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 10:
			if (gameStarted) {
				nextState = 6;
			} else {
				nextState = -6;
			}
			break;
		case 2:
			// Each press changes the speed by 2, from -4 to 4; scrolling keeps going until it
			// reaches an end or the opposite key slows it.
			if (scrollSpeed > -4) {
				scrollSpeed -= 2;
			}
			break;
		case 8:
			if (scrollSpeed < 4) {
				scrollSpeed += 2;
			}
			break;
		}
	}

	private void initAbout() {
		scrollY = 0;
		scrollSpeed = 0;
		textPanel.setSize(144, 188);
		textPanel.setText("[ABOUT]/n/nBlackbeard Treasure/n/nv1.0.2/n/n[SUPPORT]/n/n[HARBOR GAMES]/n/nwww.harborgames.example/nsupport@harborgames.example/n/n");
		textPanel.setFont(smallFont);
	}

	/**
	 * Uses the same scrolling rules as scrollIntro, applied to the about text.
	 */
	private void scrollAbout() {
		setMusicState((byte) 1);
		if (scrollSpeed > 0) {
			if (scrollY <= textPanel.getTextHeight() - 188 - scrollSpeed) {
				scrollY += scrollSpeed;
			} else if (textPanel.getTextHeight() > 188) {
				scrollY = textPanel.getTextHeight() - 188;
				scrollSpeed = 0;
			}
		} else if (scrollSpeed < 0) {
			if (scrollY >= -scrollSpeed) {
				scrollY += scrollSpeed;
			} else {
				scrollY = 0;
				scrollSpeed = 0;
			}
		}
	}

	private void drawAbout(Graphics g) {
		GfxUtil.drawFrame(g, backgroundIndex, 0, 0, 176, 220);
		g.setColor(0xb07040);
		if (scrollY > 0) {
			for (int i = -5; i < 5; i++) {
				g.drawLine(88, 8, 88 + i, 16);
			}
		}
		if (scrollY < textPanel.getTextHeight() - 188) {
			for (int i = -5; i < 5; i++) {
				g.drawLine(88, 212, 88 + i, 204);
			}
		}
		g.setClip(152, 200, 16, 12);
		g.drawImage(okImage, 152 - ((frameCounter >> 1) % 2) * 16, 200,
				Graphics.LEFT | Graphics.TOP);
		g.setClip(16, 16, 144, 188);
		textPanel.draw(g, 16, 16 - scrollY, 0xb07040);
	}

	private void handleAboutKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 10:
			if (gameStarted) {
				nextState = 6;
			} else {
				nextState = -6;
			}
			break;
		case 2:
			if (scrollSpeed > -4) {
				scrollSpeed -= 2;
			}
			break;
		case 8:
			if (scrollSpeed < 4) {
				scrollSpeed += 2;
			}
			break;
		}
	}

	private void startGame() {
		menuCursor = 0;

		// Returning from a menu keeps the existing world and only clears held movement input; a
		// new world is built only while gameStarted is false.
		if (gameStarted) {
			gameWorld.moveFlags = 0;
			return;
		}
		
		random = new Random();
		if (gameWorld != null) {
			gameWorld.dispose();
			gameWorld = null;
		}
		
		gameWorld = new GameScreen(this);
		gameWorld.enterState();
		gameStarted = true;
	}

	private void updateGame() {
		gameWorld.updateState();
	}

	private void drawGame(Graphics g) {
		gameWorld.render(g);
	}

	/**
	 * While a game exists, leaving the game state keeps the world for later; handleExitKey clears
	 * gameStarted before calling this so that the world is disposed.
	 */
	private void unloadGame() {
		if (gameStarted) {
			return;
		}
		
		if (gameWorld != null) {
			gameWorld.dispose();
			gameWorld = null;
		}
		System.gc();
	}

	private void forwardKeyPressed(int keyCode) {
		gameWorld.handleKey(keyCode);
	}

	private void handleGameKey(int keyCode) {
		gameWorld.handleKeyRelease(keyCode);
	}

	public void drawExitPrompt() {
		// Only dialog type 2 starts with yes focused; every other type starts on no.
		if (dialogType == 2) {
			yesFocus = true;
		} else {
			yesFocus = false;
		}
		textPanel.setSize(144, 165);
		textPanel.setFont(smallFont);
		if (dialogType == 0) {
			textPanel.setText("Exit?");
		} else if (dialogType == 1) {
			textPanel.setText("Quit Game?");
		} else if (dialogType == 2) {
			textPanel.setText(GameStrings.hintTexts[14]);
		} else if (dialogType == 3) {
			textPanel.setText(GameStrings.hintTexts[20] + "/n"
					+ PartyData.gold + "/n" + GameStrings.hintTexts[15]);
		}
		// Without a game behind it, the dialog draws over an image loaded here and released again
		// by releaseTitleImage.
		if (!gameStarted) {
			logoImage = assets.loadImage("story1");
		}
	}

	public void updateExitPrompt() {
		setMusicState((byte) 1);
	}

	public void releaseTitleImage() {
		if (!gameStarted) {
			logoImage = null;
		}
	}

	public void drawPauseScreen(Graphics g) {
		if (gameStarted) {
			// The world is drawn behind the dialog only while GameScreen.mode is below 56.
			if (GameScreen.mode < 56) {
				gameWorld.renderScene(g);
			}
		} else {
			g.drawImage(logoImage,
					(176 - logoImage.getWidth()) >> 1,
					(220 - logoImage.getHeight()) >> 1,
					Graphics.LEFT | Graphics.TOP);
		}
		
		g.setColor(0xb07040);
		g.setFont(smallFont);
		GfxUtil.drawFrame(g, backgroundIndex, 0, 0, 176, 220);
		
		textPanel.draw(g, 16, 16, 0xb07040, -1);
		
		// Places the buttons by line height, for example 16 gives 204 - ((220 - 213) >> 1) - 16 =
		// 185.
		int y = 204 - ((220 - (197 + lineHeight)) >> 1) - lineHeight;
		if (yesFocus) {
			g.drawRect(58 - (yesWidth >> 1), y, yesWidth, lineHeight);
			g.drawString("No", (117 - (noWidth >> 1)) + 2, y + 1,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("Yes", (58 - (yesWidth >> 1)) + 2, y + 1,
					Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawRect(117 - (noWidth >> 1), y, noWidth, lineHeight);
			g.drawString("Yes", (58 - (yesWidth >> 1)) + 2, y + 1,
					Graphics.LEFT | Graphics.TOP);
			g.drawString("No", (117 - (noWidth >> 1)) + 2, y + 1,
					Graphics.LEFT | Graphics.TOP);
		}
		g.setClip(158, 206, 16, 12);
		g.drawImage(okImage, 158 - ((frameCounter >> 1) % 2) * 16, 206,
				Graphics.LEFT | Graphics.TOP);
	}

	public void handleExitKey(int keyCode) {
		switch (keyCode) {
		case 4:
		case 6:
			if (yesFocus) {
				yesFocus = false;
			} else {
				yesFocus = true;
			}
			break;
		case 5:
		case 10:
			// Confirming yes on type 0 ends any game and goes to the closing screen, type 1 ends
			// the game and goes to the title, and other types return to the state that opened the
			// dialog.
			if (yesFocus) {
				switch (dialogType) {
				case 0:
					if (gameStarted) {
						gameStarted = false;
						unloadGame();
					}
					nextState = -10;
					return;
				case 1:
					if (gameStarted) {
						gameStarted = false;
						unloadGame();
					}
					nextState = -5;
					return;
				case 2:
					nextState = previousState;
					return;
				}
				nextState = previousState;
				return;
			}
			// Choosing no returns to the state that opened the dialog; in game, for dialog types
			// other than 1 and 2, it also sets the world state to 0x2c while GameScreen.mode is
			// 47.
			nextState = previousState;
			if (gameStarted && dialogType != 1 && dialogType != 2
					&& GameScreen.mode == 47) {
				gameWorld.state = 0x2c;
			}
			break;
		}
	}

	private void initSplash() {
		// The closing screen lasts 20 frames before resources are released.
		timer = 20;
		textPanel.setSize(144, 188);
		textPanel.setText("Harbor Games");
		textPanel.setFont(smallFont);
	}

	// Counts down the closing screen, then frees resources and ends the loop.
	private void updateSplash() {
		// stop only ends the run loop; the loop then destroys the MIDlet after the frame in
		// progress.
		if (timer > 0) {
			timer--;
			if (timer == 0) {
				releaseImages();
				stop();
			}
		}
	}

	private void drawBlackScreen(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 176, 220);
	}

	// state 1 starts the music, states 0 and 2 pause it
	public void setMusicState(byte state) {
		// Many states call this every frame with state 1, so playback is restarted only when it is
		// not already playing, and nothing happens while sound is disabled.
		if (!soundEnabled) {
			return;
		}
		
		if (state == 0) {
			if (musicState == 1) {
				musicState = 2;
				soundManager.pause();
			}
		} else if (state == 2) {
			if (musicState == 1) {
				musicState = 2;
				soundManager.pause();
			}
		} else if (state == 1 && musicState != 1) {
			soundManager.setVolume(soundVolume);
			soundManager.play(-1);
			musicState = 1;
		}
	}
}
