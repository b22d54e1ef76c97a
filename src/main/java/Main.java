/*
 * Starts the game once: the first startApp builds the canvas, shows it and runs it on a new
 * thread; later calls reuse it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	public GameCanvas canvas;

	public void startApp() {
		if (canvas == null) {
			canvas = new GameCanvas(this, Display.getDisplay(this));
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
