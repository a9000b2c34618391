/*
 * Ends runs through Phone.endRun, which zeroes hp during a live run and waits for the save prompt.
 * It then checks which best score each difficulty keeps, how a declined save leads back into play,
 * and a save then load on detached canvases. Difficulty 0, 1 and 2 map to the easy, normal and
 * hard best scores.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Jobs 12, 14 and 8: the end of a run, the best scores it keeps, and what comes after. */
public class GameOverTest extends Phone {

	@Test
	public void hpZeroEndsTheRunSavesTheBestAndAsksToSave() throws Exception {
		Phone.endRun(1, 120);
		// Reads back what ending the run at difficulty 1 stored, so the normal best must equal the
		// run's score.
		Phone.canvas.loadBestScores();
		assertEquals(Phone.canvas.score, Phone.canvas.bestNormalScore);
	}

	@Test
	public void decliningToSaveThenContinueStartsANewRun() throws Exception {
		Phone.endRun(0, 50);
		// KEY_NUM2 declines the save and opens the score menu; -6 there starts a new run.
		Phone.key(Canvas.KEY_NUM2);
		assertEquals(GameThread.STATE_SCORE_MENU, Phone.game.state);
		Phone.key(-6);
		Phone.waitState(GameThread.STATE_PLAYING);
	}

	@Test
	public void checkScoreShowsTheBestOfEachDifficulty() throws Exception {
		Phone.endRun(2, 150);
		int best = Phone.canvas.score;
		Phone.key(Canvas.KEY_NUM2, -6);
		Phone.waitState(GameThread.STATE_PLAYING);
		// -7 opens the pause menu at entry 0; three steps down reach entry 3, which shows the best
		// scores.
		Phone.key(-7, -2, -2, -2, -6);
		assertEquals(GameThread.STATE_BEST_SCORES, Phone.game.state);
		Phone.waitFor(() -> Phone.canvas.bestHardScore == best);
	}

	@Test
	public void theBestScoreIsKeptPerDifficultyAcrossASaveAndALoad() {
		RagingRiverCanvas c = Phone.detachedCanvas();
		c.setDifficulty(1);
		c.score = 347;
		// 200 after 347 at the same difficulty must not replace it, so the fresh canvas still
		// loads 347.
		c.saveBestScore();
		c.score = 200;
		c.saveBestScore();
		c.setDifficulty(0);
		c.score = 1234;
		c.saveBestScore();
		RagingRiverCanvas fresh = Phone.detachedCanvas();
		fresh.loadBestScores();
		assertEquals(1234, fresh.bestEasyScore);
		assertEquals(347, fresh.bestNormalScore);
	}
}
