/*
 * Drives the menus through Phone.key, which sends key codes on the phone's event thread and waits
 * for them to be handled, then reads the game's state and the canvas's selections. -6 chooses and
 * -7 goes back on every screen tested. Each test starts from Phone.reset, so selections begin at
 * entry 0 and Easy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** Jobs 1-3, 6, 7, 9 and 10: the screens a player moves through with the keys. */
public class MenuTest extends Phone {

	@Test
	public void startFadesInTheLogoThenShowsTheMainMenu() {
		// firstState was read right after start, before the logo finished, so it proves the intro
		// came first.
		assertEquals(GameThread.STATE_INTRO, Phone.firstState);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
		assertSame(Phone.canvas, Display.getDisplay(Phone.midlet).getCurrent());
	}

	@Test
	public void mainMenuWrapsAtBothEndsAndLeftSoftChooses() throws Exception {
		// Up from entry 0 wraps to the last entry, 5; down from 5 wraps back to 0.
		Phone.key(-1);
		assertEquals(5, Phone.canvas.getMenuIndex());
		Phone.key(-2);
		assertEquals(0, Phone.canvas.getMenuIndex());
		Phone.key(-2, -2, -6);
		assertEquals(GameThread.STATE_BEST_SCORES, Phone.game.state);
	}

	@Test
	public void newGameDifficultySetsTheFrameDelayAndRightSoftGoesBack() throws Exception {
		// delayMs is private, so it is read by reflection after each run starts.
		Field delay = GameThread.class.getDeclaredField("delayMs");
		delay.setAccessible(true);
		// Frame delay in milliseconds per level: 0 gives 70, 1 gives 40, 2 gives 10.
		int[] delays = {70, 40, 10};
		for (int level = 0; level < 3; level++) {
			// The previous pass left a run playing, so each level starts again from the main menu.
			Phone.reset();
			Phone.key(-6);
			assertEquals(GameThread.STATE_LEVEL_SELECT, Phone.game.state);
			for (int i = 0; i < level; i++) {
				Phone.key(-2);
			}
			Phone.key(-6);
			Phone.waitState(GameThread.STATE_PLAYING);
			assertEquals(delays[level], delay.getInt(Phone.game));
		}
		Phone.reset();
		// Up from difficulty 0 wraps to 2.
		Phone.key(-6, -1);
		assertEquals(2, Phone.canvas.getDifficulty());
		Phone.key(-7);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
	}

	@Test
	public void gameMenuOpensScreensThatReturnToIt() throws Exception {
		Phone.key(-6, -6);
		Phone.waitState(GameThread.STATE_PLAYING);
		Phone.key(-7);
		assertEquals(GameThread.STATE_PAUSE_MENU, Phone.game.state);
		Phone.key(-1);
		// The pause menu wraps too: up from entry 0 gives 6.
		assertEquals(6, Phone.canvas.getSettingsSelection());
		// 6 wraps to 0, then 1, then 2, which is help.
		Phone.key(-2, -2, -2, -6);
		assertEquals(GameThread.STATE_HELP, Phone.game.state);
		Phone.key(-7);
		assertEquals(GameThread.STATE_PAUSE_MENU, Phone.game.state);
		// Help returns with the selection still 2, so three steps down reach 5, key info.
		Phone.key(-2, -2, -2, -6);
		assertEquals(GameThread.STATE_KEY_INFO, Phone.game.state);
		Phone.key(-7);
		assertEquals(GameThread.STATE_PAUSE_MENU, Phone.game.state);
		// Five steps up from 5 reach entry 0, which resumes the run.
		Phone.key(-1, -1, -1, -1, -1, -6);
		assertEquals(GameThread.STATE_PLAYING, Phone.game.state);
	}

	@Test
	public void helpTurnsThreePagesBothWaysAndRightSoftReturns() throws Exception {
		Phone.key(-2, -6);
		assertEquals(GameThread.STATE_HELP, Phone.game.state);
		// -3 from page 0 wraps back to page 2; -4 from 2 wraps forward to 0.
		Phone.key(-3);
		assertEquals(2, Phone.canvas.helpPage);
		Phone.key(-4);
		assertEquals(0, Phone.canvas.helpPage);
		Phone.key(-4);
		assertEquals(1, Phone.canvas.helpPage);
		Phone.key(-7);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
	}

	@Test
	public void setupTurnsMusicOffAndOn() throws Exception {
		// Entry 3 is setup; its second entry turns music off and returns to the main menu.
		Phone.key(-2, -2, -2, -6);
		assertEquals(GameThread.STATE_SETUP, Phone.game.state);
		Phone.key(-2, -6);
		assertFalse(Phone.canvas.soundOn);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
		// The main menu is still on entry 3, so -6 reopens setup; one step up there turns music
		// on.
		Phone.key(-6, -1, -6);
		assertTrue(Phone.canvas.soundOn);
	}

	@Test
	public void keyInfoRightSoftReturns() throws Exception {
		// Two steps up from 0 wrap to entry 4, key info.
		Phone.key(-1, -1, -6);
		assertEquals(GameThread.STATE_KEY_INFO, Phone.game.state);
		Phone.key(-7);
		assertEquals(GameThread.STATE_MAIN_MENU, Phone.game.state);
	}
}
