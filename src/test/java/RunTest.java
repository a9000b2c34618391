/*
 * Checks a live run on the phone, then the run's rules on canvases from Phone.detachedCanvas,
 * where each call to updateObstacles or paint is one frame the test drives. sprites[0] is the
 * kayak, whose kind is its heading, and sprites[1] onward are the queued obstacles, whose type
 * picks points, hp cost and effect. hp starts at 10 on a fresh canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** Jobs 4 and 5, a run and its pause, then the rules a run rests on, on a canvas the test paints. */
public class RunTest extends Phone {

	@Test
	public void aRunSteersTheKayakAndScoresPassedObstacles() throws Exception {
		// Chooses New Game, then two steps down to difficulty 2.
		Phone.key(-6, -2, -2, -6);
		Phone.waitState(GameThread.STATE_PLAYING);
		Phone.key(-3);
		// Waits for the turned heading, kind 2, then checks the kayak sits left of x 80.
		Phone.waitFor(() -> Phone.canvas.sprites[0].kind == 2);
		assertTrue(Phone.canvas.sprites[0].offsetX < 80);
		Phone.key(-4);
		Phone.waitFor(() -> Phone.canvas.score > 0);
	}

	@Test
	public void poundPausesARunAndResumesIt() throws Exception {
		Phone.key(-6, -6);
		Phone.waitState(GameThread.STATE_PLAYING);
		Phone.key(Canvas.KEY_POUND);
		assertEquals(GameThread.STATE_PAUSED, Phone.game.state);
		// The first obstacle's y must not move for 500 ms while paused, and must move again after
		// resuming.
		int y = Phone.canvas.sprites[1].baseY;
		Thread.sleep(500);
		assertEquals(y, Phone.canvas.sprites[1].baseY);
		Phone.key(Canvas.KEY_POUND);
		assertEquals(GameThread.STATE_PLAYING, Phone.game.state);
		Phone.waitFor(() -> Phone.canvas.sprites[1].baseY != y);
	}

	@Test
	public void steeringTurnsTheHeadingAndTheBanksCostHp() {
		RagingRiverCanvas c = Phone.detachedCanvas();
		// moveMode 1 turns the heading to kind 2 in one update and is cleared to 0; the kayak's x
		// stays 73 on that update. moveMode 2 gives kind 3.
		c.moveMode = 1;
		c.updateObstacles();
		assertEquals(2, c.sprites[0].kind);
		assertEquals(73, c.sprites[0].offsetX);
		assertEquals(0, c.moveMode);
		c.moveMode = 2;
		c.updateObstacles();
		assertEquals(3, c.sprites[0].kind);
		assertEquals(73, c.sprites[0].offsetX);

		// Heading kind 0 at x 12 touches the left bank: x stays 12 and hp falls 10 to 9; kind 6 at
		// x 141 costs one more, leaving 8.
		c.sprites[0].kind = 0;
		c.sprites[0].offsetX = 12;
		c.updateObstacles();
		assertEquals(12, c.sprites[0].offsetX);
		assertEquals(9, c.hp);
		c.sprites[0].kind = 6;
		c.sprites[0].offsetX = 141;
		c.updateObstacles();
		assertEquals(8, c.hp);
	}

	@Test
	public void aPassedObstacleScoresByTypeAndTheQueueMovesUp() {
		// Points per obstacle type, index 0 unused: type 1 scores 15, type 2 scores 5.
		int[] points = {0, 15, 5, 10, 10, 5, 5, 5};
		RagingRiverCanvas c = Phone.detachedCanvas();
		for (int type = 1; type <= 7; type++) {
			c.score = 0;
			c.initSprites();
			int next = c.sprites[2].baseY;
			// At y 9 the obstacle counts as passed; the next one moves into slot 1 and advances
			// one step, so it lands at next minus stepHuge.
			c.sprites[1].baseY = 9;
			c.sprites[1].type = type;
			c.updateObstacles();
			assertEquals(points[type], c.score);
			assertEquals(next - c.stepHuge, c.sprites[1].baseY);
		}
	}

	/**
	 * Puts the first obstacle right on the kayak and clears frameCounter so a single paint handles
	 * the contact.
	 */
	private static void hit(RagingRiverCanvas c, int type, Graphics g) {
		c.sprites[1].type = type;
		c.sprites[1].offsetX = c.sprites[0].offsetX;
		c.sprites[1].baseY = c.sprites[0].baseY;
		c.frameCounter = 0;
		c.paint(g);
	}

	@Test
	public void theGapToTheNextObstacleStaysWithinItsLimits() {
		for (int i = 0; i < 1000; i++) {
			// Each seed from 0 to 999 builds a gap that must lie within both limits, ends
			// included.
			int gap = new RandomSpawn(i).gap;
			assertTrue(gap >= RandomSpawn.LIMIT_LOW && gap <= RandomSpawn.LIMIT_HIGH);
		}
	}

	@Test
	public void aSwirlSpinsTheBoatToAHeadingWithinZeroToSix() {
		Graphics g = Phone.graphics();
		RagingRiverCanvas c = Phone.detachedCanvas();
		for (int i = 0; i < 200; i++) {
			// Type 4 is the swirl; 200 contacts must each leave a heading from 0 to KIND_COUNT -
			// 1.
			hit(c, 4, g);
			assertTrue(c.sprites[0].kind >= 0 && c.sprites[0].kind < RandomSpawn.KIND_COUNT);
		}
	}

	@Test
	public void aHitCostsHpByTypeOncePerContact() {
		Graphics g = Phone.graphics();
		// hp cost per obstacle type; ten contacts with the same obstacle cost it once, so type 7
		// leaves 10 - 3 = 7.
		int[] cost = {0, 0, 2, 0, 0, 1, 2, 3};
		for (int type : new int[] {2, 5, 6, 7}) {
			RagingRiverCanvas c = Phone.detachedCanvas();
			for (int i = 0; i < 10; i++) {
				hit(c, type, g);
			}
			assertEquals(10 - cost[type], c.hp);
		}
	}

	@Test
	public void aTorrentSpeedsTheRiverAndACrocodileEndsTheRun() {
		Graphics g = Phone.graphics();
		RagingRiverCanvas c = Phone.detachedCanvas();
		// Type 3 sets stepHuge to 20; type 1 then switches to the bite state, and seven more
		// frames reach game over with hp 0.
		hit(c, 3, g);
		assertEquals(20, c.stepHuge);
		hit(c, 1, g);
		assertEquals(GameThread.STATE_BITE, c.controller.state);
		for (int i = 0; i < 7; i++) {
			c.paint(g);
		}
		assertEquals(GameThread.STATE_GAME_OVER, c.controller.state);
		assertEquals(0, c.hp);
	}

	@Test
	public void theHitSoundPlaysOnlyWithMusicOn() throws Exception {
		int[] plays = {0};
		Field sound = RagingRiverCanvas.class.getDeclaredField("sound");
		sound.setAccessible(true);
		RagingRiverCanvas c = Phone.detachedCanvas();
		// A Sound that counts plays is set into the private field, so each play call can be
		// counted.
		sound.set(c, new Sound(null, 5) {
			public void play(int loop) {
				plays[0]++;
			}
		});
		Graphics g = Phone.graphics();
		c.soundOn = false;
		hit(c, 5, g);
		assertEquals(0, plays[0]);
		c.soundOn = true;
		hit(c, 5, g);
		assertEquals(1, plays[0]);
	}

	@Test
	public void everyTwoHundredPointsGiveOneHpBackUpToTen() {
		Graphics g = Phone.graphics();
		RagingRiverCanvas c = Phone.detachedCanvas();
		// Score 201 passes the 200 mark once: hp 5 becomes 6, and a second frame at the same score
		// adds nothing. At 401 with hp already 10, hp stays 10 but the mark still moves to 400.
		c.hp = 5;
		c.score = 201;
		c.paint(g);
		assertEquals(6, c.hp);
		c.paint(g);
		assertEquals(6, c.hp);
		c.hp = 10;
		c.score = 401;
		c.paint(g);
		assertEquals(10, c.hp);
		assertEquals(400, c.lastBonusScore);

		// a new run counts its bonuses from 0 again
		c.controller.state = GameThread.STATE_NEW_RUN;
		// A frame in the new-run state resets the counted bonuses, so 201 gives hp again.
		c.paint(g);
		c.hp = 5;
		c.score = 201;
		c.paint(g);
		assertEquals(6, c.hp);
	}
}
