/*
 * Key-driven state machine for the game's screens, sharing its fields with the canvas. handleKey
 * switches on the current state, updates state and the canvas's selection fields, and usually sets
 * canvas.repaintNeeded; run polls that flag and repaints after a delay. setCanvas has to be called
 * before start or handleKey, since both dereference the canvas.
 */
import javax.microedition.lcdui.Canvas;

public class GameThread extends Thread {
	
	protected static final int STATE_SPLASH=1;

	protected static final int STATE_HELP=2,STATE_MAIN_MENU=3;
	
	
	protected static final int STATE_INTRO=0;

	protected static final int STATE_GAME_OVER=54;
	
	public static final int STATE_SUBMITTING=32;

	protected static final int STATE_NULL_CHECK = 28;

	public static final int STATE_SAVE_PROMPT = 29;
	public static final int STATE_SUBMIT_OK = 30;

	protected static final int STATE_BITE=4444;

	/**
	 * Wait in run before each repaint; choosing difficulty 0, 1 or 2 sets it to 70, 40 or 10 ms,
	 * and it is 100 until then.
	 */
	private int delayMs=100;

	public static final int STATE_SCORE_FORM=31;

	public static final int STATE_SUBMIT_ERROR=33;
	public static final int STATE_SCORE_MENU=34;
	protected static final int STATE_PAUSED=12;
	protected static final int STATE_NEW_RUN=14;
	protected static final int STATE_SOUND=13;
	protected static final int STATE_SELECT_MODE=24;
	protected static final int STATE_BEST_SCORES=25;
	protected static final int STATE_SETUP=22;
	protected static final int STATE_RESULTS=18;
	protected static final int STATE_KEY_INFO=19;
	protected static final int STATE_LEVEL_SELECT=26;
	protected static final int STATE_LOADING=53;
	protected static final int STATE_GAME_OVER_DELAY=27;
	protected static final int STATE_CREDITS=11;
	protected static final int STATE_CONFIRM=21;
	protected static final int STATE_PAUSE_MENU=17;
	protected static final int STATE_PLAYING=15;
	protected static final int STATE_SETTINGS=16;
	protected static final int STATE_SCORE_SUBMIT=20;
	private RagingRiverCanvas canvas;
	private Thread thread;
	public int state=STATE_INTRO, selection=0;
	/**
	 * Set to STATE_PAUSE_MENU on any key in the pause menu; help, key info, setup and best scores
	 * then go back to the pause menu instead of the main menu.
	 */
	public int lastState=0;
	private CanoeingMIDlet midlet;
	
	public int getState() {
		return state;
	}
	
	public int getSelection() {
		return selection;
	}
	
	private long startTime=0;

	/**
	 * Milliseconds since the last resetTimer call; before any call startTime is 0, so this is the
	 * full current time.
	 */
	protected long getElapsed() {
		return System.currentTimeMillis()-startTime;
	}

	// Negative key codes are the device's soft and arrow keys.
	protected void handleKey(int keyCode) {
		// States with no case here ignore keys.
		switch (state) {
		case STATE_HELP:
			if (keyCode==-7) {
				// lastState records whether this screen was opened from the pause menu, so back
				// (-7) returns there rather than to the main menu.
				if (this.lastState==STATE_PAUSE_MENU) state=STATE_PAUSE_MENU; else state=STATE_MAIN_MENU;
				canvas.repaintNeeded=true;
			}
			
			// Three help pages, 0..2, wrap both ways: left on page 0 gives -1, which becomes 2.
			// These branches call repaint directly instead of setting the flag.
			if (keyCode==-3) {
				canvas.helpPage--;
				if (canvas.helpPage<0) canvas.helpPage=2;
				canvas.repaint();   
			} else if (keyCode==-4) {
				canvas.helpPage++;
				if (canvas.helpPage>2) canvas.helpPage=0;
				canvas.repaint();   
			}
			break;
			
		case STATE_PAUSED:
			switch (keyCode) {
			
			// Only # resumes play; other keys just request a repaint.
			case Canvas.KEY_POUND:
				state=STATE_PLAYING;
				break;
			}
			canvas.repaintNeeded=true;
			break;
			
		case STATE_NEW_RUN:
			switch (keyCode) {
			
			case -7:
				state=STATE_PAUSE_MENU;
				break;
			}
			canvas.repaintNeeded=true;
			break;
			
		case STATE_KEY_INFO:
			if (keyCode==-7) {
				if (lastState==STATE_PAUSE_MENU) state=STATE_PAUSE_MENU; else state=STATE_MAIN_MENU;
				canvas.repaintNeeded=true;
			}
			break;

		case STATE_MAIN_MENU:
			int index=canvas.getMenuIndex();
			switch (keyCode) {
			case -2:


				// The main menu has six entries, 0..5, and wraps at both ends.
				if (index==5) { canvas.setMenuIndex(0);} else {
					index++;
					canvas.setMenuIndex(index);
				}
				break;
			case -1:
				if (index==0) { canvas.setMenuIndex(5);} else {
					index--;
					canvas.setMenuIndex(index);
				}
				break;
				
			// Entries map as 0 level select, 1 help, 2 best scores, 3 setup, 4 key info, 5 exit.
			case -6:
				switch (index) {
				
				case 0:
					state=STATE_LEVEL_SELECT;
					break;
				case 1:
					state=STATE_HELP;
					break;

				case 2:
					state=STATE_BEST_SCORES;
					break;

				case 4:
					state=STATE_KEY_INFO;
					break;
				case 3:
					state=STATE_SETUP;
					break;
				case 5: CanoeingMIDlet.exitApp();break;
				}
				
			}
			canvas.repaintNeeded=true;
			break;
			
		case STATE_SETUP:
			// Two entries, 0 for sound on and 1 for sound off, so up and down both just toggle
			// between them.
			index=canvas.getSoundSelection();
			switch (keyCode) {
			
			case -1:
				if(index == 0){
					canvas.setSoundSelection(1);
				}else{
					
						canvas.setSoundSelection(index-1);
					
				}
				break;
			case -2:
				if(index == 1){
					canvas.setSoundSelection(0);
				}else{
				
					 canvas.setSoundSelection(index+1);
					 
				}
				break;
				
			case -6:
				switch (index) {
				
				case 0:
					canvas.soundOn=true;
					if (lastState==STATE_PAUSE_MENU) state=STATE_PAUSE_MENU; else state=STATE_MAIN_MENU;
					break;

				case 1:
					canvas.soundOn=false;
					if (lastState==STATE_PAUSE_MENU) state=STATE_PAUSE_MENU; else state=STATE_MAIN_MENU;
					break;
				}
				
			}
			canvas.repaintNeeded=true;
			break;
			
		case STATE_BEST_SCORES:
			if (keyCode==-7) {
				if (lastState==STATE_PAUSE_MENU) state=STATE_PAUSE_MENU; else state=STATE_MAIN_MENU;
				canvas.repaintNeeded=true;
			}
			break;

		case STATE_LEVEL_SELECT:
			// Difficulty runs 0..2 and wraps at both ends.
			index=canvas.getDifficulty();
			switch (keyCode) {

			case -7:
				state=STATE_MAIN_MENU;
				break;
			case -2:
				if (index==2) { canvas.setDifficulty(0);} else {
					index++;
					canvas.setDifficulty(index);
				}
				break;
			case -1:
				if (index==0) { canvas.setDifficulty(2);} else {
					index--;
					canvas.setDifficulty(index);
				}
				break;
			case -6:
				switch (index) {

				// For example, difficulty 1 sets delayMs to 40, so run waits 40 ms before each
				// repaint during the run.
				case 0: case 1: case 2:
					state=STATE_NEW_RUN;
					switch (index) {
					case 0: delayMs=70; break;
					case 1: delayMs=40; break;
					case 2: delayMs=10; break;
					}
					break;

				}

			}
			canvas.repaintNeeded=true;
			break;
			
		case STATE_PAUSE_MENU:
			lastState=STATE_PAUSE_MENU;
			index=canvas.getSettingsSelection();
			switch (keyCode) {
			
			// Seven entries, 0..6, wrapping at both ends.
			case -1:
				if (index==0) { canvas.setSettingsSelection(6);} else {
					index--;
					canvas.setSettingsSelection(index);
				}
				break;
			case -2:
				if (index==6) { canvas.setSettingsSelection(0);} else {
					index++;
					canvas.setSettingsSelection(index);
				}
				break;
				
			case -7:
				state=STATE_PLAYING;				
				break;

			case -6:
				switch (index) {
				
				case 0:
					state=STATE_PLAYING;
					break;
				
				case 1:
					// Clearing lastState makes screens opened later from the main menu return to
					// the main menu rather than to this pause menu.
					lastState=STATE_MAIN_MENU;
					state=STATE_LEVEL_SELECT;
					break;

				case 2:
					state=STATE_HELP;
					break;

				case 3:
					state=STATE_BEST_SCORES;
					break;

				case 4:
					state=STATE_SETUP;
					break;
					
				case 5:
					state=STATE_KEY_INFO;
					break;

				case 6:
					CanoeingMIDlet.exitApp();
					break;
					
				}
				break;
			}					
			canvas.repaintNeeded=true;
			break;
			
		case STATE_PLAYING:
			switch (keyCode) {
			
			case -7:
				state=STATE_PAUSE_MENU;
				break;
			
			// The right and left keys set moveMode to 2 and 1, which the canvas reads.
			case -4:
				canvas.moveMode=2;
				break;
			case -3:
				canvas.moveMode=1;
				break;
			
			case Canvas.KEY_POUND:
				state=STATE_PAUSED;
				break;

			}
			canvas.repaintNeeded=true;
			break;

		case STATE_SUBMIT_OK:
			// Any key in this state frees memory and returns to the main menu.
			System.gc();
			state=STATE_MAIN_MENU;
			break;

		// Any key after a failed submission goes to the save prompt, without setting the repaint
		// flag.
		case STATE_SUBMIT_ERROR:
			state=STATE_SAVE_PROMPT;
			break;
			
		case STATE_SAVE_PROMPT:
			// Only 1 (score form) and 2 (score menu) act here; other keys are ignored.
			if (keyCode==Canvas.KEY_NUM1) {
				System.gc();
				state=STATE_SCORE_FORM;
			}
			
			if (keyCode==Canvas.KEY_NUM2) {
				System.gc();
				state=STATE_SCORE_MENU;
			}
			
			break;
			
		case STATE_SCORE_MENU:
			// Two entries: 0 starts a new run, 1 turns sound on and exits.
			index=canvas.getQuitSelection();
			switch (keyCode) {
			case -1:
				if (index==0) { canvas.setQuitSelection(1);} else {
					index--;
					canvas.setQuitSelection(index);
				}
				break;
			case -2:
				if (index==1) { canvas.setQuitSelection(0);} else {
					index++;
					canvas.setQuitSelection(index);
				}
				break;

			case -6:
				switch (index) {

				case 0: state=STATE_NEW_RUN; break;

				case 1:
					canvas.soundOn=true;
					CanoeingMIDlet.exitApp();
					break;

				}

			}

			canvas.repaintNeeded=true;
			break;


		}
	}
	
	private void quit() {
		midlet.exitApp();
	}

	protected void resetTimer() {
		startTime=System.currentTimeMillis();
	}

	/**
	 * The constructor makes an inner Thread running this object's run; start launches that inner
	 * thread rather than this one.
	 */
	public GameThread() {
		thread=new Thread(this);
	}

	public void run() {
		try {
			while (true) {

				// The loop polls the flag and repaints only when it is set. Clearing it before
				// repaint means a key handled during the repaint sets it again and is picked up on
				// the next pass. Any exception ends the loop and the thread.
				if (canvas.repaintNeeded) {

					Thread.sleep(delayMs);
					canvas.repaintNeeded=false;
					canvas.repaint();
					System.gc();
				}

			}
		} catch (Exception e) {
			System.out.println("run exception"+e);
		}
	}

	/**
	 * The parameter hides the delayMs field, and an interrupted sleep just returns early.
	 */
	protected void sleepFor(int delayMs) {
		try { Thread.sleep(delayMs); } catch (Exception e) { }
	}

	private void setState(int state) {
		this.state=state;
	}
	
	
	public void setCanvas(RagingRiverCanvas canvas) {
		this.canvas = canvas;
	}
	
	public void start() {
		// A new thread is made only if the constructor's one is missing.
		if (thread == null) {
			thread = new Thread(this);
		}
		thread.start();
	}
	
}
