import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Test helper: runs the real MIDlet in MicroEmulator's headless mode and plays it one painted frame at a time.
public class Game {
	/**
	 * FIRE serves as the 5 key throughout these tests.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, OK = -7;

	static Main midlet;
	static GameCanvas canvas;
	static Image screen = null;

	static void start() throws Exception {
		Headless.main(new String[] {"--usesystemclassloader", "Main"});
		// Waits up to 500 x 10 ms for the emulator to create the MIDlet and its canvas.
		for (int i = 0; i < 500 && (midlet == null || midlet.canvas == null); i++) {
			Thread.sleep(10);
			midlet = (Main) MIDletBridge.getCurrentMIDlet();
		}
		canvas = midlet.canvas;
		canvas.paused = true;
		// let the frame that the game's own thread may be painting end
		Thread.sleep(300);
		// Every frame the tests run is painted into this 176 x 220 off-screen image.
		screen = Image.createImage(176, 220);
	}

	static void frames(int n) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++) {
			// The clip is reset each frame because paint may narrow it.
			g.setClip(0, 0, 176, 220);
			canvas.paint(g);
		}
	}

	// runs frames until the canvas is in the state, at most max frames
	static boolean until(int state, int max) {
		// Returns false when max frames pass without reaching the state.
		for (int i = 0; i < max && GameCanvas.currentState != state; i++) {
			frames(1);
		}
		return GameCanvas.currentState == state;
	}

	// presses the key every few frames until the canvas reaches the state
	static void pressUntil(int keyCode, int state) {
		for (int i = 0; i < 100 && GameCanvas.currentState != state; i++) {
			press(keyCode);
			frames(2);
		}
	}

	/**
	 * One frame with the key down so the game sees it held, then two after release.
	 */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	// logo, "Enable Sounds?" answered No, title: up to the main menu
	static void toMainMenu() throws Exception {
		start();
		until(-3, 400);
		pressUntil(FIRE, -5);
		pressUntil(FIRE, -6);
		frames(5);
	}

	// New Game from the main menu, through the story and map 0's opening cutscene, up to the hero's control
	static GameScreen newGame() throws Exception {
		toMainMenu();
		press(FIRE);
		until(3, 50);
		pressUntil(OK, -7);
		return play();
	}

	// presses 5 through loading, cutscenes, conversations and hints until the world keeps control for 30 frames,
	// or until the game hands over to another screen (quest sheet, prompt, title)
	static GameScreen play() {
		int calm = 0;
		for (int i = 0; i < 1000 && calm < 30; i++) {
			frames(1);
			int state = GameCanvas.gameWorld.activeState;
			// State 41 counts as the world holding control; any other world state resets the
			// count.
			if (GameCanvas.currentState != -7 || state == 41) {
				calm++;
			} else {
				calm = 0;
				if (state == 45 || state == 47) {
					press(FIRE);
				}
			}
		}
		return GameCanvas.gameWorld;
	}

	static Sprite hero() {
		return GameCanvas.gameWorld.world.sprites[GameCanvas.gameWorld.world.heroIndex];
	}

	// holds a key down for some frames
	static void hold(int keyCode, int n) {
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
		frames(2);
	}

	// opens the in-game menu and picks an entry: 0 Quest, 1 Item, 2 Equip, 3 Status, 4 Skill, 5 Main Menu
	static void pauseMenu(int entry) {
		press(OK);
		until(-6, 30);
		frames(12);
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	static Sprite sprite(int kind, int type) {
		World world = GameCanvas.gameWorld.world;
		// Searches only the map's sprites, not the 20 spares, and returns the first match.
		for (int i = 0; i < world.spriteCount; i++) {
			if (world.sprites[i].kind == kind && world.sprites[i].type == type) {
				return world.sprites[i];
			}
		}
		return null;
	}

	// stands the hero dx, dy from the sprite
	static void standBy(Sprite s, int dx, int dy) {
		hero().posX = s.posX + dx;
		hero().posY = s.posY + dy;
		frames(1);
	}

	static byte[] record(String store, int id) throws Exception {
		// With false, a missing store throws instead of being created.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] data = rs.getRecord(id);
		rs.closeRecordStore();
		return data;
	}
}
