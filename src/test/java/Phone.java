import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game in MicroEmulator's headless phone: started as the phone starts it, keys pressed on its
 * event thread. A test class that extends it has one phone, and each test starts at the main menu.
 */
public abstract class Phone {
	static CanoeingMIDlet midlet;
	static RagingRiverCanvas canvas;
	static GameThread game;
	static int firstState;

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Before
	public void mainMenu() throws Exception {
		reset();
	}

	static void start() throws Exception {
		// The MIDlet loads with the test's class loader, so the casts below and the shared statics
		// see the same classes.
		Headless.main(new String[] {"--usesystemclassloader", "CanoeingMIDlet"});
		midlet = (CanoeingMIDlet) MIDletBridge.getCurrentMIDlet();
		// The canvas is shown only after the MIDlet starts, so poll for it.
		waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof RagingRiverCanvas);
		canvas = (RagingRiverCanvas) Display.getDisplay(midlet).getCurrent();
		game = canvas.controller;
		// Read before waiting, while the intro is still the state.
		firstState = game.state;
		waitState(GameThread.STATE_MAIN_MENU);
	}

	/** Back to the main menu, first entry, Easy, as after a start. */
	static void reset() throws Exception {
		// State is set directly rather than by keys, and the sync below lets keys still queued
		// finish first.
		game.state = GameThread.STATE_MAIN_MENU;
		game.lastState = 0;
		canvas.setMenuIndex(0);
		canvas.setSettingsSelection(0);
		canvas.setDifficulty(0);
		sync();
	}

	static void key(int... codes) throws Exception {
		for (int code : codes) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		}
		// One sync after the last key, so the asserts see the effect of every key.
		sync();
	}

	/** Waits until the phone's event thread has handled everything queued before. */
	static void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially runs after the events queued before it, so the latch opens once they are
		// all handled.
		Display.getDisplay(midlet).callSerially(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static void waitState(int state) throws Exception {
		waitFor(() -> game.state == state);
	}

	/** From the main menu: a run at the given difficulty that ends with the given score. */
	static void endRun(int difficulty, int score) throws Exception {
		key(-6);
		canvas.setDifficulty(difficulty);
		key(-6);
		waitState(GameThread.STATE_PLAYING);
		// Score is set before hp, so the run ends with this score.
		canvas.score = score;
		canvas.hp = 0;
		waitState(GameThread.STATE_SAVE_PROMPT);
	}

	/** A canvas of the game's own that no game thread drives: each paint is the test's. */
	static RagingRiverCanvas detachedCanvas() {
		RagingRiverCanvas c = new RagingRiverCanvas(new GameThread(), midlet);
		c.initSprites();
		// The tests paint and update as in a run, so the canvas starts in the playing state.
		c.controller.state = GameThread.STATE_PLAYING;
		return c;
	}

	static Graphics graphics() {
		return Image.createImage(176, 220).getGraphics();
	}
}
