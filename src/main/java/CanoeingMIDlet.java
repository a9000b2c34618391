/*
 * Entry point: startApp builds the game thread and canvas, links each to the other, starts the
 * thread and shows the canvas; the static instance set in the constructor lets exitApp end the
 * app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CanoeingMIDlet extends MIDlet {

	private GameThread gameThread;

	private static CanoeingMIDlet instance;

	private RagingRiverCanvas canvas = null;

	public CanoeingMIDlet() {
		gameThread = null;
		instance = this;
	}

	public void destroyApp(boolean unconditional) {

	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void pauseApp() {

	}

	public void startApp() {
		// The null check keeps a resumed app from building a second thread and canvas.
		if (canvas == null) {
			gameThread = new GameThread();
			canvas = new RagingRiverCanvas(gameThread, this);
			gameThread.setCanvas(canvas);
			gameThread.start();
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
}
