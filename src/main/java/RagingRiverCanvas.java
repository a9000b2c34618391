/*
 * Draws every screen of a kayak-dodging river game on a full-screen canvas and runs the per-frame
 * play rules. The controller thread holds the current state and handles keys. paint reads that
 * state, draws the matching screen, and often writes the next state or raises repaintNeeded.
 * During play the player sits in sprites[0] and five obstacles in sprites[1..5] scroll upward.
 * Every third paint moves them, scores those leaving the top and redraws, while checkCollision
 * picks the first overlapping obstacle, whose type costs hp, speeds the scroll, spins the boat or
 * starts the bite sequence. Best scores per difficulty persist in the CData record store, and a
 * form posts a finished score through ScoreSubmitter.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Paints the game and also listens to its own score form; commandAction reacts only when the form
 * built in the STATE_SCORE_FORM paint is the displayable.
 */
public class RagingRiverCanvas extends FullCanvas implements
        CommandListener {
    /**
     * Anchor used by most draws here, so the given x and y place the top-left corner of the image
     * or text.
     */
    final static int anchorTopLeft = Graphics.TOP | Graphics.LEFT;
    /**
     * Bite animation step 0..6, advanced once per bite paint and set back to 0 when the sequence
     * ends.
     */
    private int biteFrame;
    final static int colorBlack = 0x000000;
    final static int colorBlue = 0x0000ff;
    final static int colorGreen = 0x00ff00;
    final static int colorOrange = 0xff7e00;
    final static int colorRed = 0xff0000;
    final static int colorWhite = 0xffffff;
    final static int colorYellow = 0xffd200;
    final static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public String gameName;
    final static int sentinelMinusTwo = -2;
    final static int sentinelMinusOne = -1;
    public String phoneNumber;
    public String playerName;
    private String[] unusedLabels;
    /**
     * Indexed by difficulty 0..2; the same order picks the easy, normal and hard slots of the
     * saved score record.
     */
    private String[] levelNames = { "Easy", "Normal", "Difficult" };
    private String[] unusedNames;
    /**
     * drawMainMenu shows these at their own index, while drawGameMenu shows them one row lower
     * under a leading Continue Game row, so the two menus number the same item differently.
     */
    private String[] menuItems = { "New Game", "Help", "Check Score", "Setup",
            "Key Info", "Quit Game" };
    /**
     * Stays 0 until the first game-over paint sets it, so getElapsedTime before then returns the
     * whole current clock value.
     */
    private long startTime;
    /**
     * Score at which hp was last refilled; it moves in steps of 200, so each 200 points earns at
     * most one hp back.
     */
    int lastBonusScore;
    /**
     * Turn request read and cleared by updateObstacles: 0 keeps the heading, 1 steps kind toward
     * 0, 2 steps it toward 6.
     */
    public int moveMode;
    boolean running;
    Command returnCommand;
    Command confirmCommand;
    GameThread controller;
    /**
     * Counts paints during play; the world moves and is redrawn only when it reaches 2, which is
     * every third paint.
     */
    int frameCounter;
    public int level;
    public int screenState;
    public boolean ready;
    public boolean loaded;
    /**
     * Level 0..2 chosen on the level screen; it selects which best-score slot saveBestScore may
     * replace.
     */
    private int difficulty;
    int helpPage = 0;
    /**
     * Three pages of exactly six lines; drawHelp reads six entries of the page at helpPage, so
     * helpPage must stay 0..2 and every page must keep six lines.
     */
    final String[][] helpPages = {

    { "For avoiding obstacles,the player", "will control a kayak to move to",
            "left or right.the player needs to", "control moving directions and ",
            "speed well.In the game, HP is ", "The first page..." },
            { "shown on the top right of ", "picture.Score is shown on the",
                    "bottom right. The player can get ", "points when he avoids an obstacle.",
                    "Rock and stump are 5 points for", "The second page..." },
            { "each one.Disorder flow is 10 ", "points. torrent is 12 points.",
                    "Crocodile is 15 points.Depending", "on the player's score, HP will",
                    "be complemented in automatic.", "The last page" } };

    /**
     * Scratch sizes for the obstacle checkCollision is testing; obstacleHeight widens the x test
     * and obstacleWidth the y test.
     */
    int obstacleWidth;
    int stepHuge;
    /**
     * Filled in imageNames order, so each index matches that file; slot 0 is cleared once the main
     * menu shows and slot 5 is reloaded on demand.
     */
    private Image[] images;
    static final String[] imageNames = { "a_logo", "background", "boat",
            "crocodileBoat", "frame", "gameover", "menu", "StoneStubSpraySwirl",
            "biteBoat" };
    /**
     * Volatile because it is written inside paint and read from outside the paint call; most play
     * states set it true at the end of their paint.
     */
    public volatile boolean repaintNeeded;
    boolean soundOn;
    int spareCounter;
    /**
     * Health in whole units, drawn one bar segment per unit; refills stop at 10 and play ends at 0
     * or below.
     */
    int hp;
    private int quitSelection;
    /**
     * stepSmall, stepMedium, stepLarge and stepHuge are how far obstacles scroll up per movement
     * update for the current heading; a type 3 collision raises them and paint puts them back to
     * 4, 6, 8 and 15.
     */
    int stepSmall;
    private int menuIndex;
    int stepMedium;
    int stepLarge;
    MIDlet midlet;
    private int soundSelection;
    private int settingsSelection;
    /**
     * Created on each confirmed form submission and polled by the STATE_SUBMITTING paint for the
     * server's answer.
     */
    ScoreSubmitter request;
    private Sound sound;
    /**
     * Shared by all instances; in this class only drawRandomBoat draws from it.
     */
    static Random random;
    public boolean keysEnabled;
    public String serverReply;
    int bestHardScore;
    int bestEasyScore;
    int bestNormalScore;
    private static String soundPath;
    /**
     * Current step 0..4 of the hit reaction in updateEventPhase; it is not reset between contacts,
     * so a new contact picks up where the last one stopped.
     */
    int eventPhase;
    final int playerWidth;
    final int playerHeight;
    final int stumpWidth;
    final int crocodileWidth;
    final int torrentWidth;
    final int disorderWidth;
    final int disorderLength;
    final int torrentLength;
    final int stumpHeight;
    final int rockHeight;
    final int torrentHeight;
    final int disorderHeight;
    final int rockWidth;
    final int crocodileHeight;
    final int crocodileLength;
    final int stumpLength;
    /**
     * Slot 0 is the player and slots 1..5 the obstacles, slot 1 being the next one scored and
     * shifted out; the constructor only allocates the array and initSprites fills it.
     */
    RandomSpawn[] sprites;
    public int centerX;
    public int centerY;
    public int screenHeight;
    public int screenWidth;
    int spareValue;
    /**
     * Slot and type of the obstacle found by the last checkCollision; both are 0 when nothing
     * overlapped.
     */
    public int collidedIndex;
    public int collisionType;
    /**
     * Counts damage phases during one contact so hp is taken once; paint sets it back to 0 on any
     * paint without a collision.
     */
    int collisionFrames;
    /**
     * Static, so the intro fade runs once per class load: it climbs past 100 and stays there
     * across canvas instances.
     */
    private static int fadeProgress = 0;
    int score;
    Form form;
    TextField nameField;
    TextField phoneField;
    int obstacleHeight;
    /**
     * Sideways pixels the boat moves per movement update when its heading points left or right.
     */
    int sideStep;

    static {
        // Shared random source and the resource folder that loadResource puts in front of sound
        // file names.
        random = new Random();
        soundPath = "/res/sound/";
    }

    public RagingRiverCanvas(GameThread thread, MIDlet midlet) {
        this.repaintNeeded = false;
        this.ready = false;
        this.images = new Image[9];
        this.soundSelection = 0;
        this.difficulty = 0;
        this.settingsSelection = 0;
        this.menuIndex = 0;
        this.quitSelection = 0;
        this.bestEasyScore = 0;
        this.bestNormalScore = 0;
        this.bestHardScore = 0;
        this.helpPage = 0;
        this.score = 0;
        this.frameCounter = 0;
        // These step sizes are the same defaults paint restores after each play redraw.
        this.sideStep = 7;
        this.stepSmall = 4;
        this.stepMedium = 6;
        this.stepLarge = 8;
        this.stepHuge = 15;
        this.moveMode = 0;
        this.sprites = new RandomSpawn[6];
        this.soundOn = true;
        this.keysEnabled = true;
        this.loaded = false;
        this.playerName = null;
        this.phoneNumber = null;
        this.gameName = "RagingRiver";
        this.serverReply = null;
        this.form = null;
        this.confirmCommand = null;
        this.returnCommand = null;
        this.lastBonusScore = 0;
        // Each hitbox size is a base pixel count plus 4; checkCollision reads the obstacle ones
        // through obstacleWidth and obstacleHeight and the boat's through playerWidth and
        // playerHeight.
        this.playerHeight = 14 + 4;
        this.playerWidth = 14 + 4;
        this.stumpWidth = 6 + 4;
        this.crocodileWidth = 21 + 4;
        this.torrentWidth = 9 + 4;
        this.disorderWidth = 12 + 4;
        this.disorderLength = 17 + 4;
        this.torrentLength = 16 + 4;
        this.stumpHeight = 14 + 4;
        this.rockHeight = 14 + 4;
        this.torrentHeight = 4 + 4;
        this.disorderHeight = 9 + 4;
        this.rockWidth = 5 + 4;
        this.crocodileHeight = 10 + 4;
        this.crocodileLength = 15 + 4;
        this.stumpLength = 14 + 4;
        this.obstacleWidth = 0;
        this.obstacleHeight = 0;
        this.biteFrame = 0;
        this.eventPhase = 0;
        this.collisionFrames = 0;
        this.hp = 10;
        this.startTime = 0L;
        this.running = true;
        this.midlet = midlet;
        this.controller = thread;
        // Screen size and assets are read once here; any exception is swallowed, so the canvas is
        // still built, possibly with null images and no sound.
        try {
            initScreenAndImages();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the two commands added to the score form; both branches end by making this canvas
     * current again so painting resumes.
     */
    public void commandAction(Command cmd, Displayable d) {
        if (d == this.form) {
            if (cmd == this.confirmCommand) // 如果系统接收到确定命令
            {
                // The fields are read before the state changes so the request below carries what
                // the player typed.
                this.playerName = this.nameField.getString();
                this.phoneNumber = this.phoneField.getString();
                this.controller.state = GameThread.STATE_SUBMITTING;
                this.request = new ScoreSubmitter();
                // Builds a form-style query string: name and phone pass through
                // ScoreSubmitter.encode, while the game name and the integer score are appended as
                // they are.
                this.request.submitScore("GameName=" + this.gameName
                        + "&PlayerName=" + ScoreSubmitter.encode(this.playerName)
                        + "&Score=" + this.score
                        + "&MobilNo=" + ScoreSubmitter.encode(this.phoneNumber));

                // Showing the canvas again lets the STATE_SUBMITTING paint poll request for its
                // result.
                Display.getDisplay(this.midlet).setCurrent(this);
            } else if (cmd == this.returnCommand) // 如果系统接收到确返回命令
            {
                // Return sends nothing and drops the typed values.
                this.controller.state = GameThread.STATE_MAIN_MENU;
                Display.getDisplay(this.midlet).setCurrent(this);
            }
        }
    }

    /**
     * Ignores its color argument: it fills a fixed 176 by 208 area with white and leaves the pen
     * black for the text drawn next.
     */
    public void clearScreen(Graphics g, int color) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 176, 208);
        g.setColor(colorBlack);
    }

    /**
     * Tiles the background image at six x positions around the center; on a 176-wide screen
     * centerX is 88, so copies start at 0, 24, 56, 88, 120 and 152.
     */
    private void drawWater(Graphics g) {
        // Water background
        g.drawImage(images[1], 0, 0, anchorTopLeft);

        g.drawImage(images[1], this.centerX - 32, 0, anchorTopLeft);
        g.drawImage(images[1], this.centerX - 64, 0, anchorTopLeft);

        g.drawImage(images[1], this.centerX, 0, anchorTopLeft);
        g.drawImage(images[1], this.centerX + 32, 0, anchorTopLeft);
        g.drawImage(images[1], this.centerX + 64, 0, anchorTopLeft);

    }

    /**
     * Cuts one cell from the bite strip in images[8]: frames 0..2 take 39-pixel squares at x 0, 39
     * and 78, frame 3 takes a double-wide 78-pixel cell from x 117 and frame 4 one from x 195; any
     * other frame draws nothing.
     */
    private void drawBiteEffect(Graphics g, int x, int y, int frame) {
        if (frame < 3) {
            drawImageRegion(g, x, y, images[8], 13 * 3 * frame, 0, 13 * 3,
                    13 * 3, anchorTopLeft);
        }

        if (frame == 3) {
            drawImageRegion(g, x, y, images[8], 13 * 3 * frame, 0, 13 * 3 * 2,
                    13 * 3, anchorTopLeft);
        }

        if (frame == 4) {
            drawImageRegion(g, x, y, images[8], 13 * 3 * (frame + 1), 0,
                    13 * 3 * 2, 13 * 3, anchorTopLeft);
        }
    }

    /**
     * Steps the crocodile-bite animation one frame per paint through biteFrame 0..6. After the last
     * frame it zeroes hp, saves the best score and switches to game over (state 54) with biteFrame
     * reset.
     */
    private void playEndFlash(Graphics g, int x, int y) {
        // Clears the whole screen on each bite frame so cells from the previous frame don't
        // remain.
        fillScreen(g, colorBlue);
        // Steps the backlight level from 0 to 100 in tens, five times over, all inside one paint
        // call.
        for (int j = 0; j < 5; j++) {
            for (int i = 0; i <= 100; i += 10) {
                DeviceControl.setLights(0, i);
            }
        }
        // Each case draws one frame and advances biteFrame, so the sequence takes seven paints;
        // frames 3 and 4 use double-wide cells and are drawn 10 pixels further left than the
        // others.
        switch (this.biteFrame) {
            case 0:
                drawBiteEffect(g, x - 15, y, 0);
                this.biteFrame++;
                break;
            case 1:
                drawBiteEffect(g, x - 15, y, 1);
                drawBoatFrame(g, x, y, 4);
                this.biteFrame++;
                break;
            case 2:
                drawBiteEffect(g, x - 15, y, 2);
                drawBoatFrame(g, x, y, 3);
                this.biteFrame++;
                break;
            case 3:
                drawBiteEffect(g, x - 25, y, 3);
                drawBoatFrame(g, x, y, 2);
                this.biteFrame++;
                break;
            case 4:
                drawBiteEffect(g, x - 25, y, 4);
                drawBoatFrame(g, x, y, 1);
                this.biteFrame++;
                break;
            case 5:
                drawBiteEffect(g, x - 25, y, 3);
                drawBoatFrame(g, x, y, 2);
                this.biteFrame++;
                break;
            case 6:
                drawBiteEffect(g, x - 25, y, 4);
                drawBoatFrame(g, x, y, 1);
                this.biteFrame = 7;
                break;
        }

        // Reached only after the seventh frame: hp is zeroed so the run counts as lost, the best
        // score is saved before the state changes, and biteFrame returns to 0 for the next bite.
        if (this.biteFrame == 7) {
            this.repaintNeeded = false;
            this.hp = 0;
            saveBestScore();

            this.controller.state = GameThread.STATE_GAME_OVER;
            this.biteFrame = 0;
        }
        this.repaintNeeded = true;

    }

    /**
     * Resets the clip to the full screen before filling, so a clip left by an earlier region draw
     * can't limit the fill.
     */
    private void fillScreen(Graphics g, int color) {
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * Static key help; the return label sits bottom right, placed relative to the screen center.
     */
    private void drawKeyInfo(Graphics g) {
        fillScreen(g, colorBlack);

        g.setFont(font);
        g.setColor(colorYellow);

        g.drawString("Key Info", 88, 25, Graphics.TOP
                | Graphics.HCENTER);
        g.drawString("Direction Keys:(left/right)", 25, 65, anchorTopLeft);
        g.drawString("Control the kayak.", 25, 85, anchorTopLeft);

        g.drawString("Left Soft Key: Confirm", 25, 105, anchorTopLeft);
        g.drawString("Right Soft Key: Menu", 25, 125, anchorTopLeft);
        g.drawString("Key #: Pause", 25, 145, anchorTopLeft);
        g.setColor(colorRed);
        g.drawString("return", 40 + this.centerX, 70 + this.centerY,
                anchorTopLeft);
    }

    /**
     * Draws one part of the frame image in images[4]. Cases 0 and 2 draw a 10-wide left bank and 1
     * and 3 a right bank at screenWidth minus 10, each as two stacked pieces about 104 high, from
     * source columns starting at x 0, 11, 22 and 33. Case 4 draws the 13-high top strip and case 5
     * the 14-high bottom strip, both 176 wide.
     */
    private void drawRiverBank(Graphics g, int l) {
        switch (l) {
            case 0:
                drawImageRegion(g, 0, 2, images[4], 7 * 2 * l, 0, 10, 52 * 2,
                        anchorTopLeft);
                drawImageRegion(g, 0, 52 * 2 + 1, images[4], 7 * 2 * l, 0, 10,
                        52 * 2, anchorTopLeft);
                break;
            case 1:
                drawImageRegion(g, this.screenWidth - 10, 0, images[4], 5 * 2
                        * l + 1, 0, 10, 52 * 2 - 1, anchorTopLeft);
                drawImageRegion(g, this.screenWidth - 10, 52 * 2 - 1, images[4],
                        5 * 2 * l + 1, 0, 10, 52 * 2, anchorTopLeft);
                break;
            case 2:
                drawImageRegion(g, 0, 2, images[4], 5 * 2 * l + 2, 0, 10,
                        52 * 2, anchorTopLeft);
                drawImageRegion(g, 0, 52 * 2 + 1, images[4], 5 * 2 * l + 2, 0,
                        10, 52 * 2, anchorTopLeft);
                break;
            case 3:
                drawImageRegion(g, this.screenWidth - 10, 0, images[4], 5 * 2
                        * l + 3, 0, 10, 52 * 2 - 1, anchorTopLeft);
                drawImageRegion(g, this.screenWidth - 10, 52 * 2 - 1, images[4],
                        5 * 2 * l + 3, 0, 10, 52 * 2, anchorTopLeft);
                break;
            case 4:
                drawImageRegion(g, 0, 0, images[4], 0, 52 * 2 + 1,
                        176, 13, anchorTopLeft);
                break;

            case 5:
                drawImageRegion(g, 0, this.screenHeight - 13, images[4], 0,
                        52 * 2 + 15, 176, 14, anchorTopLeft);
                break;
        }
    }

    /**
     * Frame 0 takes a 39 by 10 strip from (2, 15) of images[3]; any other frame takes the 39-pixel
     * square cell starting at x 39 times frame.
     */
    private void drawBoatFrame(Graphics g, int x, int y, int frame) {
        if (frame == 0) {
            drawImageRegion(g, x, y, images[3], 13 * 3 * frame + 2, 15, 13 * 3,
                    10, anchorTopLeft);
        } else {
            drawImageRegion(g, x, y, images[3], 13 * 3 * frame, 0, 13 * 3,
                    13 * 3, anchorTopLeft);
        }

    }

    /**
     * Swaps bank pairs every 200 points: score 150 or 450 gives an even quotient and draws banks 0
     * and 1, while 250 gives 1 and draws banks 2 and 3. The hp bar and score are drawn after the
     * banks so they sit on top.
     */
    private void drawHud(Graphics g) {
        if ((this.score / 200) % 2 == 0) {
            drawRiverBank(g, 0);
            drawRiverBank(g, 1);
        } else {
            drawRiverBank(g, 2);
            drawRiverBank(g, 3);
        }
        drawRiverBank(g, 4);
        drawRiverBank(g, 5);
        drawHpBar(g);

        g.setColor(colorWhite);
        g.setFont(font);
        g.drawString(this.score + "", 70 - 7 + this.centerX, 95 - 3
                + this.centerY, anchorTopLeft);
    }

    /**
     * Slot 5 is reloaded if empty; on a load failure the stack trace is printed and the draw below
     * still runs.
     */
    private void drawGameOver(Graphics g) {
        if (images[5] == null) {
            try {
                images[5] = Image.createImage("/res/images/" + imageNames[5]
                        + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        fillScreen(g, colorWhite);
        g.drawImage(images[5], 0, 0, anchorTopLeft);
    }

    /**
     * Marks the row equal to difficulty with an arrow; moving the selection is left to the
     * controller's key handling.
     */
    private void drawLevelMenu(Graphics g) {
        fillScreen(g, colorBlack);
        g.setColor(colorYellow);
        g.setFont(font);
        g.drawString("Game levels", this.centerX - 20, 30, anchorTopLeft);
        for (int i = 0; i < 3; ++i) {
            g.drawString(levelNames[i], this.centerX - 10, 60 + i * 20,
                    anchorTopLeft);
            if (this.difficulty == i) {
                g.drawString("==>", this.centerX - 40, 60 + i * 20,
                        anchorTopLeft);
            }

        }

        g.setColor(colorRed);
        g.drawString("confirm", this.centerX - 60, this.centerY + 50,
                anchorTopLeft);
        g.drawString("return", this.centerX + 40, this.centerY + 50,
                anchorTopLeft);
    }

    /**
     * Runs one step of the hit reaction for obstacle types 2, 5, 6 and 7. The clip plays on each
     * call while soundOn is set, and a sound error is only printed.
     */
    private void updateEventPhase(Graphics g, int x, int y) {
        if (this.soundOn) {
            try {
                this.sound.play(1);
            } catch (Exception e) {
                System.out.println(e);
            }
        }

        // Read once so both drawing phases use the heading in effect at this step.
        int boatType = this.sprites[0].kind;
        // Five phases per cycle: phases 1 and 3 draw the boat while 0 and 2 skip it, and paint
        // leaves the boat out during such contacts, so it blinks; phase 4 applies damage and wraps
        // to 0.
        switch (eventPhase) {
            case 0:
                eventPhase++;
                break;

            case 1:
                drawSprite(g, 0, x, y, boatType);
                eventPhase++;
                break;

            case 2:
                eventPhase++;
                break;

            case 3:
                drawSprite(g, 0, x, y, boatType);
                eventPhase++;
                break;

            case 4:
                collisionFrames++;

                // collisionFrames is 1 only the first time phase 4 is reached in a contact, so a
                // long contact costs hp once: 2 for types 2 and 6, 1 for type 5 and 3 for type 7;
                // other types cost nothing here.
                if (collisionFrames == 1) {
                    switch (this.collisionType) {
                        case 2:
                            this.hp -= 2;
                            break;

                        case 5:
                            this.hp--;
                            break;

                        case 6:
                            this.hp -= 2;
                            break;

                        case 7:
                            this.hp -= 3;
                            break;

                    }
                }
                eventPhase = 0;
                break;

        }
        this.repaintNeeded = true;
    }

    /**
     * Draws the six lines of the current help page 18 pixels apart from y 25.
     */
    private void drawHelp(Graphics g) {
        fillScreen(g, colorBlue);

        g.setFont(font);
        g.setColor(colorWhite);
        g.drawString("Help", 40 + 40, 5, 0);

        for (int i = 0; i < 6; i++) {
            g.drawString(this.helpPages[this.helpPage][i], 6, i * 18 + 25,
                    0);
        }
        g.setColor(colorRed);
        g.drawString("Return", this.centerX + 40, this.centerY + 50,
                anchorTopLeft);
    }

    /**
     * Each hp unit is a 6-wide segment 7 pixels apart from x 97, so hp 10 ends at x 166. The
     * yellow band is filled last and covers row 5 of the lower orange band.
     */
    private void drawHpBar(Graphics g) {
        for (int i = 0; i < this.hp; i++) {
            g.setColor(colorOrange);
            g.fillRect(97 + i * 7, 1, 6, 2);

            g.setColor(colorOrange);
            g.fillRect(97 + i * 7, 5, 6, 3);

            g.setColor(colorYellow);
            g.fillRect(97 + i * 7, 3, 6, 3);

        }
        this.repaintNeeded = true;
    }

    /**
     * Counts the intro fade in steps of 10 without drawing anything. It returns true only on the
     * call that lands exactly on 100, the tenth from 0; after that fadeProgress is 110, no branch
     * is entered and every call returns false.
     */
    private boolean fadeIn(Graphics g) {
        if (fadeProgress <= 100) {
            fadeProgress += 10;
            this.repaintNeeded = true;
            if (fadeProgress == 100) {
                return true;
            }
        }
        return false;
    }

    /**
     * Centers the logo on the canvas; images[0] is set to null once the main menu is painted.
     */
    private void drawLogo(Graphics g) {
        g.drawImage(this.images[0], getWidth() / 2, getHeight() / 2,
                Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * quitSelection 0 puts the arrow at continue; any other value puts it at quit.
     */
    private void drawScoreMenu(Graphics g) {
        fillScreen(g, colorBlack);

        g.setFont(font);
        g.setColor(colorWhite);
        g.drawString("game score：" + this.score, this.centerX - 40,
                this.centerY - 30, anchorTopLeft);
        g.drawString("continue..", this.centerX - 25, this.centerY,
                anchorTopLeft);
        g.drawString("quit", this.centerX - 25, this.centerY + 30,
                anchorTopLeft);

        g.setColor(colorRed);
        g.drawString("confirm", this.centerX - 60, this.centerY + 50,
                anchorTopLeft);

        if (this.quitSelection == 0) {
            g.drawString("==>", this.centerX - 45, this.centerY, anchorTopLeft);
        } else {
            g.drawString("==>", this.centerX - 45, this.centerY + 30,
                    anchorTopLeft);
        }

    }

    /**
     * Draws every item in blue, then draws the selected one again in red at the same spot so it
     * shows highlighted.
     */
    private void drawMainMenu(Graphics g) {
        fillScreen(g, colorBlack);
        g.drawImage(images[6], 0, 0, anchorTopLeft);
        g.setFont(font);
        for (int i = 0; i < 6; i++) {
            g.setColor(colorBlue);
            g.drawString(this.menuItems[i], this.centerX - 65, 23 + i * 27,
                    anchorTopLeft);
            g.setColor(colorRed);

            if (this.menuIndex == i) {
                g.drawString(this.menuItems[i], this.centerX - 65,
                        23 + i * 27, anchorTopLeft);
            }

        }

        g.setColor(colorRed);
        g.drawString("confirm", this.centerX - 68, this.centerY + 80,
                anchorTopLeft);

    }

    /**
     * soundSelection 0 marks music on and 1 music off; other values mark neither.
     */
    private void drawSoundOptions(Graphics g) {
        fillScreen(g, colorBlack);

        g.setFont(font);
        g.setColor(colorRed);
        g.drawString(" music on/off ", this.centerX - 30, this.centerY - 40,
                anchorTopLeft);
        g.drawString("confirm", this.centerX - 60, this.centerY + 75,
                anchorTopLeft);

        g.setColor(colorWhite);
        g.drawString("music on", this.centerX - 20, this.centerY - 10,
                anchorTopLeft);
        g.drawString("music off", this.centerX - 20, this.centerY + 10,
                anchorTopLeft);

        if (this.soundSelection == 0) {
            g.drawString("==>", this.centerX - 45, this.centerY - 10,
                    anchorTopLeft);
        }

        if (this.soundSelection == 1) {
            g.drawString("==>", this.centerX - 45, this.centerY + 10,
                    anchorTopLeft);
        }

    }

    /**
     * Draws no background, so the text lands on top of whatever the last frame left.
     */
    public void drawPauseScreen(Graphics g) {
        g.setColor(colorOrange);
        g.setFont(font);
        g.drawString("    - pause -", this.centerX - 40, this.centerY,
                anchorTopLeft);
        g.drawString("press # to continue...", this.centerX - 40,
                this.centerY + 30, anchorTopLeft);
    }

    /**
     * Seven rows: row 0 is Continue Game and rows 1..6 show menuItems[0..5], so settingsSelection
     * runs 0..6.
     */
    private void drawGameMenu(Graphics g) {
        fillScreen(g, colorBlack);

        g.setColor(colorYellow);
        g.setFont(font);

        for (int j = 0; j < 7; j++) {
            if (j == 0) {
                g.drawString("Continue Game", this.centerX - 25, 40 + j * 16,
                        anchorTopLeft);
            } else {
                g.drawString(this.menuItems[j - 1], this.centerX - 25,
                        40 + j * 16, anchorTopLeft);
            }

            if (this.settingsSelection == j) {
                g.drawString("==>", this.centerX - 45, 40 + j * 16,
                        anchorTopLeft);
            }

        }

        g.setColor(colorRed);
        g.drawString("confirm", this.centerX - 60, this.centerY + 50 + 20,
                anchorTopLeft);
    }

    /**
     * Reloads the stored scores on every paint of this screen, so it always shows what the record
     * store holds.
     */
    private void drawBestScores(Graphics g) {
        loadBestScores();

        fillScreen(g, colorBlue);
        g.setFont(font);

        g.setColor(colorOrange);
        g.drawString("the best score", this.centerX - 35, this.centerY - 50,
                anchorTopLeft);
        g.setColor(colorWhite);
        g
                .drawString("Easy     :  " + this.bestEasyScore, this.centerX
                        - 50, this.centerY - 20, anchorTopLeft);
        g.drawString("Normal  :  " + this.bestNormalScore,
                this.centerX - 50, this.centerY + 5, anchorTopLeft);
        g.drawString("Difficult :  " + this.bestHardScore, this.centerX - 50,
                this.centerY + 30, anchorTopLeft);
        g.setColor(colorRed);
        g.drawString("return", this.centerX + 40, this.centerY + 65,
                anchorTopLeft);
    }

    /**
     * Picks a random heading 0..6 for the boat and stores it as the player's kind.
     */
    private void drawRandomBoat(Graphics g, int x, int y) {
        // nextInt may be negative and % keeps its sign, so abs folds the result into
        // 0..KIND_COUNT-1; for example -17 % 7 is -3, which becomes 3.
        int i = Math.abs(random.nextInt() % RandomSpawn.KIND_COUNT);

        drawImageRegion(g, x, y, images[2], 11 * 2 * i, 0, 11 * 2, 11 * 2,
                anchorTopLeft);
        // Writing kind makes the random heading stick: updateObstacles uses it for speed and
        // direction from the next movement update on.
        this.sprites[0].kind = i;
        this.repaintNeeded = true;
    }

    /**
     * Type 0 draws the player from a 22-pixel cell of images[2] picked by kind; type 1 draws the
     * short boat strip; types 2 to 7 cut fixed rectangles from images[7]. kind is read only for
     * type 0, and types outside 0..7 draw nothing.
     */
    private void drawSprite(Graphics g, int type, int x, int y,
                            int kind) {
        switch (type) {
            case 0:
                drawImageRegion(g, x, y, this.images[2], 11 * 2 * kind,
                        0, 11 * 2, 11 * 2, anchorTopLeft);
                break;

            case 1:
                drawBoatFrame(g, x, y, 0);
                break;

            case 2:
                drawImageRegion(g, x, y, this.images[7], 49, 0, 20, 15,
                        anchorTopLeft);
                break;

            case 3:
                drawImageRegion(g, x, y, this.images[7], 70, 0, 25, 23,
                        anchorTopLeft);
                break;

            case 4:
                drawImageRegion(g, x, y, this.images[7], 0, 23, 23, 20,
                        anchorTopLeft);
                break;

            case 5:
                drawImageRegion(g, x, y, this.images[7], 0, 0, 11, 18,
                        anchorTopLeft);
                break;

            case 6:
                drawImageRegion(g, x, y, this.images[7], 12, 0, 12, 18,
                        anchorTopLeft);
                break;

            case 7:
                drawImageRegion(g, x, y, this.images[7], 25, 0, 23, 22,
                        anchorTopLeft);
                break;
        }
    }

    /**
     * With no record stores at all the scores become 0 and nothing is created. Otherwise CData is
     * opened, created if absent, and record 1 is decoded, or a six-byte zero record is added so
     * record 1 exists for later reads.
     */
    public void loadBestScores() {
        String[] storeNames = RecordStore.listRecordStores();

        byte[] scoreBuffer = new byte[6];

        if (storeNames != null) {
            RecordStore store = null;

            try {
                store = RecordStore.openRecordStore("CData", true);
                if (store.getNumRecords() != 0) {
                    byte[] buffer = store.getRecord(1);
                    // Each score is two bytes, hundreds then remainder: bytes 12 and 34 give 1234.
                    this.bestEasyScore = (buffer[0] * 100) + buffer[1];
                    this.bestNormalScore = (buffer[2] * 100) + buffer[3];
                    this.bestHardScore = (buffer[4] * 100) + buffer[5];
                } else {
                    store.addRecord(scoreBuffer, 0, scoreBuffer.length);
                }

                store.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        } else {
            this.bestEasyScore = 0;
            this.bestNormalScore = 0;
            this.bestHardScore = 0;
        }
    }

    public int getDifficulty() {
        return this.difficulty;
    }

    public int getQuitSelection() {
        return this.quitSelection;
    }

    public int getMenuIndex() {
        return this.menuIndex;
    }

    public int getSoundSelection() {
        return this.soundSelection;
    }

    public int getSettingsSelection() {
        return this.settingsSelection;
    }

    /**
     * Milliseconds since startTime, which is stamped when the game-over screen is drawn.
     */
    protected long getElapsedTime() {
        return System.currentTimeMillis() - this.startTime;
    }

    private void clearHook() {
        return;
    }

    /**
     * Tests the player against obstacles 1..5 in slot order and returns at the first overlap, so
     * when two overlap the lower slot decides the type.
     */
    public boolean checkCollision() {
        for (int j = 1; j < 6; ++j) {
            // Each type maps to a pair of size constants. A type outside 1..7 leaves the
            // previous obstacle's sizes in obstacleWidth/obstacleHeight.
            switch (sprites[j].type) {
                case 1:

                    obstacleWidth = this.stumpWidth;
                    obstacleHeight = this.crocodileWidth;
                    break;
                case 2:

                    obstacleWidth = this.torrentWidth;
                    obstacleHeight = this.disorderWidth;
                    break;

                case 3:

                    obstacleWidth = this.disorderLength;
                    obstacleHeight = this.torrentLength;
                    break;
                case 4:

                    obstacleWidth = this.stumpHeight;
                    obstacleHeight = this.rockHeight;
                    break;

                case 5:

                    obstacleWidth = this.torrentHeight;
                    obstacleHeight = this.disorderHeight;
                    break;
                case 6:

                    obstacleWidth = this.rockWidth;
                    obstacleHeight = this.crocodileHeight;
                    break;

                case 7:
                    obstacleWidth = this.crocodileLength;
                    obstacleHeight = this.stumpLength;
                    break;
            }
            // Each axis is a one-dimensional overlap test: x overlaps when the player's offsetX
            // lies between the obstacle's x minus playerWidth and its x plus obstacleHeight, and y
            // likewise with playerHeight and obstacleWidth. For example, player x 50 against
            // obstacle x 60 passes on x because 50 + 18 >= 60 and 50 <= 60.
            if ((((this.sprites[0].offsetX + this.playerWidth >= this.sprites[j].offsetX)
                    && (this.sprites[0].offsetX <= this.sprites[j].offsetX)) || ((this.sprites[0].offsetX <= this.sprites[j].offsetX
                    + this.obstacleHeight) && (this.sprites[0].offsetX >= this.sprites[j].offsetX)))
                    && (((this.sprites[0].baseY + this.playerHeight >= this.sprites[j].baseY) && (this.sprites[0].baseY <= this.sprites[j].baseY)) || ((this.sprites[0].baseY <= this.sprites[j].baseY
                    + this.obstacleWidth) && (this.sprites[0].baseY >= this.sprites[j].baseY)))) {
                // paint reads collisionType right after this call to choose the reaction.
                this.collisionType = this.sprites[j].type;
                this.collidedIndex = j;
                return true;
            }
        }

        this.collidedIndex = 0;
        this.collisionType = 0;
        return false;
    }

    /**
     * Takes the canvas size at construction and the center that most text placement is measured
     * from.
     */
    private void initScreenAndImages() throws Exception {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.centerX = (this.screenWidth / 2);
        this.centerY = (this.screenHeight / 2);
        try {
            // Images load in imageNames order; the first failure ends the loop, leaving later
            // slots null, and skips loadSound because it shares the same try.
            for (int i = 0; i < 9; i++) {
                this.images[i] = Image.createImage("/res/images/" + imageNames[i]
                        + ".png");
            }
            loadSound();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All key logic lives in the controller; the canvas only forwards the code.
     */
    protected void keyPressed(int keyCode) {
        this.controller.handleKey(keyCode);
    }

    /**
     * If this fails sound stays null; the play call in updateEventPhase then throws inside its try
     * and the error is only printed.
     */
    public void loadSound() {
        try {
            this.sound = new Sound(loadResource("1.wav", 4778), 5);
        } catch (Exception e) {
            System.out.println("loadSound err: " + e.getMessage());
        }
    }

    /**
     * One paint both draws the current state and moves the state machine on; most states write
     * controller.state directly, so the next paint shows the next screen.
     */
    protected void paint(Graphics g) {

        int currentState = this.controller.getState();
        boolean collisionDetected = false;

        switch (currentState) {
            // The intro stays on the logo until fadeIn reports 100, ten paints in, then hands over
            // to the main menu.
            case GameThread.STATE_INTRO:
                drawLogo(g);
                if (fadeIn(g)) {
                    this.controller.state = GameThread.STATE_MAIN_MENU;
                }
                break;
            case GameThread.STATE_SPLASH:
                this.repaintNeeded = false;
                break;


            case GameThread.STATE_HELP:
                drawHelp(g);
                break;

            case GameThread.STATE_MAIN_MENU:
                drawMainMenu(g);
                // Releases the logo image once the menu is up.
                if (this.images[0] != null) {
                    this.images[0] = null;
                }

                break;

            case GameThread.STATE_PAUSED:
                drawPauseScreen(g);
                break;

            // Pauses a second through controller.sleepFor, stamps startTime, shows the game-over
            // image and moves straight to the delay state, so this screen is drawn once.
            case GameThread.STATE_GAME_OVER:
                try {
                    this.controller.sleepFor(1000);
                    this.startTime = currentTime();
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
                drawGameOver(g);
                System.gc();

                this.controller.state = GameThread.STATE_GAME_OVER_DELAY;
                this.repaintNeeded = true;
                break;

            // A second pause, then the screen is cleared and the save prompt comes next.
            case GameThread.STATE_GAME_OVER_DELAY:
                this.controller.sleepFor(1000);
                clearScreen(g, colorWhite);
                this.controller.state = GameThread.STATE_SAVE_PROMPT;
                this.repaintNeeded = true;
                break;

            // Redraws the prompt on each paint; nothing in this state reads the player's choice.
            case GameThread.STATE_SAVE_PROMPT:

                clearScreen(g, colorWhite);
                g.setFont(font);

                g.drawString("Your score is " + this.score, 88, 50,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("Save score  ?", 88, 80, Graphics.BOTTOM
                        | Graphics.HCENTER);

                g.drawString(" fee when you load)", 88, 110, Graphics.BOTTOM
                        | Graphics.HCENTER);

                g.drawString("1 yes  2 no", 88, 125, Graphics.BOTTOM
                        | Graphics.HCENTER);
                g.drawString("www.riverscores.example", 88, 140, Graphics.BOTTOM
                        | Graphics.HCENTER);

                this.repaintNeeded = true;
                break;

            case GameThread.STATE_SUBMIT_OK:
                clearScreen(g, colorWhite);
                g.setFont(font);
                g.drawString("Your score has been loaded!", 88, 70,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("Please visit www.riverscores.example", 88, 100,
                        Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("Check the game rank.", 88, 120, Graphics.BOTTOM
                        | Graphics.HCENTER);
                g.drawString("Please return by pressing any key.", 88, 140,
                        Graphics.BOTTOM | Graphics.HCENTER);

                this.repaintNeeded = true;
                break;

            // Builds a fresh form with name and phone fields each time this state is painted and
            // makes it current; commandAction compares commands against the instances stored here.
            case GameThread.STATE_SCORE_FORM:
                clearScreen(g, colorWhite);

                this.confirmCommand = new Command("confirm", Command.SCREEN, 1);
                this.returnCommand = new Command("return", Command.SCREEN, 2);
                this.form = new Form("");
                this.nameField = new TextField("name：", null, 20, TextField.EMAILADDR);

                this.phoneField = new TextField("phone number：", null, 20,
                        TextField.PHONENUMBER);
                this.form.append(this.nameField);
                this.form.append(this.phoneField);

                this.form.addCommand(this.confirmCommand);
                this.form.addCommand(this.returnCommand);

                this.form.setCommandListener(this);
                Display.getDisplay(this.midlet).setCurrent(this.form);
                this.repaintNeeded = true;

                break;
            case GameThread.STATE_SUBMITTING:
                clearScreen(g, colorWhite);
                g.setColor(colorBlack);
                g
                        .drawString("loading...", 88, 110, Graphics.BOTTOM
                                | Graphics.HCENTER);

                // The reply is compared by value; any text other than OK, including the Err codes
                // the error screen explains, leads to the error state.
                this.serverReply = this.request.getResult();
                if (this.serverReply.equals("OK")) {
                    this.controller.state = GameThread.STATE_SUBMIT_OK;
                } else {
                    this.controller.state = GameThread.STATE_SUBMIT_ERROR;
                }

                Display.getDisplay(this.midlet).setCurrent(this);
                this.repaintNeeded = true;
                break;
            case GameThread.STATE_SUBMIT_ERROR:
                clearScreen(g, colorWhite);
                g.drawString("send error!", 88, 50, Graphics.BOTTOM
                        | Graphics.HCENTER);

                // Only two reply codes get extra lines; any other failure shows just the generic
                // text.
                if (this.serverReply.equals("Err|2")) {
                    g.drawString("Player's name can not ", 88, 70,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("use not use SPACE!", 88, 90, Graphics.BOTTOM
                            | Graphics.HCENTER);
                }
                if (this.serverReply.equals("Err|6")) {
                    g.drawString("Score can not ", 88, 70, Graphics.BOTTOM
                            | Graphics.HCENTER);
                    g.drawString("be less than 0.", 88, 90, Graphics.BOTTOM
                            | Graphics.HCENTER);
                }
                g.drawString("Please return by ", 88, 110, Graphics.BOTTOM
                        | Graphics.HCENTER);
                g.drawString("pressing any key.", 88, 130, Graphics.BOTTOM
                        | Graphics.HCENTER);

                this.repaintNeeded = true;
                break;

            // Refills hp to 10 on each paint of this menu, so hp is full when the menu is left.
            case GameThread.STATE_SCORE_MENU:

                this.repaintNeeded = true;
                drawScoreMenu(g);
                this.hp = 10;
                break;
            case GameThread.STATE_PLAYING:
                // One hp back each time score passes 200 above the last bonus: with lastBonusScore
                // 0, score 200 gives nothing, while 205 gives one hp and moves lastBonusScore to
                // 200. A jump of 400 therefore pays out over two paints.
                if (this.score - this.lastBonusScore > 200) {
                    this.lastBonusScore += 200;
                    if (this.hp < 10) {
                        this.hp++;
                    }
                }
                // Collision is checked on every paint, not only on movement frames, so reactions
                // and damage phases run at paint rate.
                collisionDetected = checkCollision();
                if (collisionDetected) {
                    switch (this.collisionType) {
                        case 1:
                            // Type 1 takes no hp here and starts the bite sequence, which ends the
                            // run.
                            this.controller.state = GameThread.STATE_BITE;
                            break;

                        case 2:
                            updateEventPhase(g, this.sprites[0].offsetX,
                                    this.sprites[0].baseY);
                            break;

                        // Type 3 raises all four scroll steps; the next movement update uses them
                        // and the defaults are restored right after it.
                        case 3:
                            this.stepSmall = 6;
                            this.stepMedium = 10;
                            this.stepLarge = 15;
                            this.stepHuge = 20;
                            break;

                        // Type 4 spins the boat to a random heading on every paint of the contact.
                        case 4:
                            drawRandomBoat(g, this.sprites[0].offsetX,
                                    this.sprites[0].baseY);
                            break;

                        case 5:
                            updateEventPhase(g, this.sprites[0].offsetX,
                                    this.sprites[0].baseY);
                            break;

                        case 6:
                            updateEventPhase(g, this.sprites[0].offsetX,
                                    this.sprites[0].baseY);
                            break;
                        case 7:
                            updateEventPhase(g, this.sprites[0].offsetX,
                                    this.sprites[0].baseY);
                            break;
                    }
                } else {
                    this.collisionFrames = 0;
                }

                // Only on every third paint: redraws water, moves and scores obstacles, draws
                // them, then draws the HUD over them.
                if (this.frameCounter == 2) {
                    drawWater(g);

                    updateObstacles();

                    for (int i = 1; i < 6; ++i) {

                        drawSprite(g, this.sprites[i].type, this.sprites[i].offsetX,
                                this.sprites[i].baseY, this.sprites[i].kind);

                    }

                    drawHud(g);

                    // The player is drawn here only without a collision or on type 3; for the
                    // other types updateEventPhase or drawRandomBoat draws it earlier in the
                    // paint, or not at all, which gives the blink.
                    if ((collisionDetected == false)
                            || (this.collisionType == 3)) {
                        this.stepSmall = 4;
                        this.stepMedium = 6;
                        this.stepLarge = 8;
                        this.stepHuge = 15;
                        drawSprite(g, this.sprites[0].type, this.sprites[0].offsetX,
                                this.sprites[0].baseY, this.sprites[0].kind);

                    }
                    this.frameCounter = 0;
                } else {
                    this.frameCounter += 1;
                }

                // Any damage source can take hp to 0 or below; the best score is saved before the
                // switch to game over.
                if (this.hp <= 0) {

                    try {
                        this.repaintNeeded = true;
                        repaint();

                        drawImageRegion(g, this.sprites[0].offsetX,
                                this.sprites[0].baseY, this.images[8], 13 * 3, 0,
                                this.sprites[0].offsetX + 2, this.sprites[0].baseY + 2,
                                Graphics.TOP | Graphics.LEFT);

                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }
                    saveBestScore();
                    this.controller.state = GameThread.STATE_GAME_OVER;
                }

                this.repaintNeeded = true;
                break;

            case GameThread.STATE_BITE:
                playEndFlash(g, this.centerX - 10, this.centerY - 20);
                break;

            case GameThread.STATE_KEY_INFO:
                drawKeyInfo(g);
                break;

            case GameThread.STATE_PAUSE_MENU:
                drawGameMenu(g);
                break;

            case GameThread.STATE_SETUP:
                this.repaintNeeded = false;
                drawSoundOptions(g);
                break;

            case GameThread.STATE_BEST_SCORES:
                drawBestScores(g);
                break;

            case GameThread.STATE_LEVEL_SELECT:
                drawLevelMenu(g);
                break;

            // Draws the opening frame, then resets score, the bonus mark, sprites and hp before
            // play begins. PLAYING needs this state first because checkCollision reads every slot
            // that initSprites fills. The HUD is drawn before the score reset, so this frame still
            // shows the previous run's number.
            case GameThread.STATE_NEW_RUN:
                drawWater(g);

                drawHud(g);

                this.score = 0;
                this.lastBonusScore = 0;
                initSprites();
                this.hp = 10;

                for (int i = 1; i < 6; i++) {

                    drawSprite(g, this.sprites[i].type, this.sprites[i].offsetX,
                            this.sprites[i].baseY, this.sprites[i].kind);

                }
                this.controller.state = GameThread.STATE_PLAYING;
                this.repaintNeeded = true;
        }
    }

    private void unusedHook() {
        return;
    }

    /**
     * Reads a resource from the sound folder into a buffer of exactly filesize bytes with one read
     * call; on any exception, including a missing resource, it prints the message and returns
     * null.
     */
    public byte[] loadResource(String filename, int filesize) {
        byte[] data = null;

        try {
            InputStream in = this.getClass().getResourceAsStream(soundPath + filename);
            data = new byte[filesize];
            in.read(data, 0, filesize);
            in.close();
        } catch (Exception e) {
            data = null;
            System.out.println("playSound err: " + e.getMessage());
        }

        return data;
    }

    protected long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Merges this run into the stored best scores. The record is read first so the other two
     * difficulty slots keep their saved values; when the store was empty or no stores existed,
     * those slots are written as zero.
     */
    public void saveBestScore() {
        String[] storeNames = RecordStore.listRecordStores();
        byte[] buffer = new byte[6];
        if (storeNames != null) {
            RecordStore storeWrite = null;
            try {
                storeWrite = RecordStore.openRecordStore("CData", true);

                // Reading record 1 also refreshes the best-score fields that the comparison below
                // uses.
                if (storeWrite.getNumRecords() != 0) {
                    buffer = storeWrite.getRecord(1);
                    this.bestEasyScore = (buffer[0] * 100) + buffer[1];
                    this.bestNormalScore = (buffer[2] * 100) + buffer[3];
                    this.bestHardScore = (buffer[4] * 100) + buffer[5];
                } else {
                    storeWrite.addRecord(buffer, 0, buffer.length);
                }

                storeWrite.closeRecordStore();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        } else {
            this.bestEasyScore = 0;
            this.bestNormalScore = 0;
            this.bestHardScore = 0;
        }

        // Only the slot for the current difficulty changes, and only when this score beats the
        // best; otherwise the old best is rewritten. A difficulty outside 0..2 writes the buffer
        // back unchanged.
        switch (this.difficulty) {
            case 0:
                if (this.score > this.bestEasyScore) {
                    // Stored as hundreds and remainder: score 1234 gives bytes 12 and 34. The
                    // (byte) cast keeps 8 bits, so from 12800 up the hundreds byte wraps negative;
                    // 12800 reads back as -12800.
                    buffer[0] = (byte) (this.score / 100);
                    buffer[1] = (byte) (this.score % 100);
                } else {
                    buffer[0] = (byte) (this.bestEasyScore / 100);
                    buffer[1] = (byte) (this.bestEasyScore % 100);
                }
                break;
            case 1:
                if (this.score > this.bestNormalScore) {
                    buffer[2] = (byte) (this.score / 100);
                    buffer[3] = (byte) (this.score % 100);
                } else {
                    buffer[2] = (byte) (this.bestNormalScore / 100);
                    buffer[3] = (byte) (this.bestNormalScore % 100);
                }
                break;
            case 2:
                if (this.score > this.bestHardScore) {
                    buffer[4] = (byte) (this.score / 100);
                    buffer[5] = (byte) (this.score % 100);
                } else {
                    buffer[4] = (byte) (this.bestHardScore / 100);
                    buffer[5] = (byte) (this.bestHardScore % 100);
                }
                break;
        }

        // The store is deleted and recreated so its single record gets ID 1 again in the new
        // store, the ID both readers ask for.
        try {
            RecordStore scoreStore = RecordStore.openRecordStore("CData",
                    true);
            scoreStore.closeRecordStore();
            RecordStore.deleteRecordStore("CData");
            scoreStore = RecordStore.openRecordStore("CData", true);
            scoreStore.addRecord(buffer, 0, buffer.length);
            scoreStore.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the w by h region of img that starts at (lx, ly) to (x, y): the clip limits drawing to
     * the target box and the image is shifted so that source point lands on it. For example, lx 66
     * with w 22 shows columns 66 to 87. The clip is reset to the full screen afterwards so later
     * draws are not cut.
     */
    private void drawImageRegion(Graphics g, int x, int y, Image img, int lx,
                                 int ly, int w, int h, int anchor) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - lx, y - ly, anchor);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    /**
     * No range check: values other than 0..2 leave drawLevelMenu with no marked row and make
     * saveBestScore keep the stored bytes.
     */
    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setQuitSelection(int quitSelection) {
        this.quitSelection = quitSelection;
    }

    public void setMenuIndex(int menuIndex) {
        this.menuIndex = menuIndex;
    }

    public void setSoundSelection(int soundSelection) {
        this.soundSelection = soundSelection;
    }

    public void setSettingsSelection(int settingsSelection) {
        this.settingsSelection = settingsSelection;
    }

    /**
     * Runs once per movement frame. It first retires the obstacle in slot 1 once it scrolls above
     * y 10, then applies moveMode to the heading in sprites[0].kind, scrolls all obstacles and
     * moves the boat by that heading.
     */
    public void updateObstacles() {
        // Points for a passed obstacle: 5 for types 2, 5, 6 and 7, 10 for types 3 and 4, and 15
        // for type 1.
        if (this.sprites[1].baseY < 10) {
            if ((this.sprites[1].type == 2)
                    || (this.sprites[1].type == 5)
                    || (this.sprites[1].type == 6)
                    || (this.sprites[1].type == 7)) {
                this.score += 5;
            }
            if ((this.sprites[1].type == 4) || (this.sprites[1].type == 3)) {
                this.score += 10;
            }
            if (this.sprites[1].type == 1) {
                this.score += 15;
            }
            // Shifts slots 2..5 down one by copying fields into the existing objects; kind is not
            // copied and stays as it was in each slot.
            for (int i = 1; i < 5; i++) {
                this.sprites[i].baseY = this.sprites[i + 1].baseY;
                this.sprites[i].offsetX = this.sprites[i + 1].offsetX;
                this.sprites[i].type = this.sprites[i + 1].type;
                this.sprites[i].gap = this.sprites[i + 1].gap;
            }

            this.sprites[5] = new RandomSpawn(this.score);
            // The new obstacle is placed one gap behind the one now in slot 4. That keeps
            // the same chain spacing that initSprites sets up.
            this.sprites[5].baseY = (this.sprites[4].baseY + this.sprites[4].gap);
        }

        // Heading table shared by all three modes: kinds 0 and 6 scroll by stepSmall, 1 and 5 by
        // stepMedium, 2 and 4 by stepLarge, and 3 by stepHuge with no sideways move; kinds 0..2
        // move the boat left and 4..6 right by sideStep.
        switch (this.moveMode) {
            case 0:

                // Mode 0: against the left limit (offsetX below 13) or the right limit (above 140)
                // the boat stays put and loses 1 hp per update.
                switch (this.sprites[0].kind) {
                    case 0:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 1:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 2:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 3:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepHuge;
                        }
                        break;
                    case 4:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 5:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 6:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                }

                break;
            // Mode 1 first turns one step toward kind 0, stopping at 0. Here rightward kinds move
            // only while offsetX is at most 93, that is 140 - 47, and never cost hp, while
            // leftward kinds still cost 1 hp at the left wall. For example, kind 2 becomes 1 and
            // scrolls by stepMedium.
            case 1:
                if (this.sprites[0].kind != 0) {
                    this.sprites[0].kind -= 1;
                }

                switch (this.sprites[0].kind) {
                    case 0:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 1:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 2:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }
                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 3:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepHuge;
                        }
                        break;
                    case 4:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }
                        if (this.sprites[0].offsetX <= 140 - 47) {
                            this.sprites[0].offsetX += this.sideStep;
                        }
                        break;
                    case 5:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }
                        if (this.sprites[0].offsetX <= 140 - 47) {
                            this.sprites[0].offsetX += this.sideStep;
                        }
                        break;
                    case 6:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }
                        if (this.sprites[0].offsetX <= 140 - 47) {
                            this.sprites[0].offsetX += this.sideStep;
                        }
                        break;
                }

                break;

            // Mode 2 first turns one step toward kind 6, stopping at 6. Here leftward kinds stop
            // at the left wall without cost, and of the rightward kinds 4 and 6 cost 1 hp at the
            // right limit while 5 does not. For example, kind 2 becomes 3, which scrolls by
            // stepHuge and leaves offsetX alone.
            case 2:
                if (this.sprites[0].kind != 6) {
                    this.sprites[0].kind += 1;
                }
                switch (this.sprites[0].kind) {
                    case 0:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }

                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        }

                        break;
                    case 1:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }

                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        }

                        break;
                    case 2:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }

                        if (this.sprites[0].offsetX >= 13) {
                            this.sprites[0].offsetX -= this.sideStep;
                        }

                        break;
                    case 3:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepHuge;
                        }
                        break;
                    case 4:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepLarge;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                    case 5:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepMedium;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        }
                        break;
                    case 6:
                        for (int i = 1; i < 6; i++) {
                            this.sprites[i].baseY -= this.stepSmall;
                        }
                        if (this.sprites[0].offsetX <= 140) {
                            this.sprites[0].offsetX += this.sideStep;
                        } else {
                            this.hp -= 1;
                        }
                        break;
                }

                break;
        }

        // Clearing moveMode makes each turn request apply to one update only; frameCounter is
        // zeroed here as well as in paint.
        this.moveMode = 0;
        this.frameCounter = 0;
    }

    /**
     * Starts a run with a fresh player and five obstacles chained downstream. The first starts at
     * y=176 and each next one sits one gap below the previous.
     */
    public void initSprites() {
        int previousY = 176;
        // initialize the player first
        this.sprites[0] = new RandomSpawn();
        // now initialize five obstacles, each linked to the previous
        for (int i = 1; i < 6; i++) {
            // score is 0 here when called from STATE_NEW_RUN, since that state resets it first.
            this.sprites[i] = new RandomSpawn(this.score);
            this.sprites[i].baseY = previousY;
            // For example, gaps of 40 and 30 put obstacles at 176, 216 and 246.
            previousY = (this.sprites[i].baseY + this.sprites[i].gap);
        }
    }
}
