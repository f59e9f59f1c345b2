/*
 * Runs a small football game, where the player is the home goalkeeper, as one state machine keyed
 * by screenState. run() steps the logic of the current state every 75 ms and then repaints.
 * paint() draws that state and also advances several counters and animations, so it is part of
 * each game step. Screen changes go through startLoading, which shows the loading state until
 * loadScreenAssets has loaded that screen's images and set loaded. A separate startup path first
 * decrypts a bundled resource into a title image and key strings, shows it for about two seconds,
 * and then hands control to the MIDlet.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class FootballCanvas extends FullCanvas implements Runnable {

    /**
     * Two help pages, chosen by main menu items 2 and 3 (index minus 2) and wrapped to the screen
     * width in onMenuAction.
     */
    private static String[] helpTexts;
    /**
     * Current screen. The values used: 49 main menu wheel, 50 logo splash, 51 title, 53 win image,
     * 54 sound setting, 55 help text, 56 saving message, 57 sound prompt, 58 play, 59 lineup
     * choice, 60 loading, 61 in-game system menu, 64 power shot, 65 result, 67 team choice, 68
     * paused, 69 kickoff, 70 goal, 71 time over, 72 red-card aim, 73 send-off, 74 mode menu, 75
     * continue choice, 76 interstitial. A value of -1 stops the game loop.
     */
    private static byte screenState;
    /**
     * State to return to when the saving message (56) ends after 20 frames; it is also recorded
     * when the help box opens.
     */
    private static byte previousScreen;
    /**
     * State saved by pauseGame and restored when the right soft key is pressed in state 68; it is
     * set back to -1 afterwards.
     */
    private static byte pausedScreen;
    /**
     * State entered by the loading screen (60) once loaded becomes true.
     */
    static byte nextState;
    /**
     * Set by direction key presses during play and cleared together on any key release, so the
     * home keeper walks only while a direction key is held.
     */
    private static boolean leftHeld;
    private static boolean rightHeld;
    /**
     * Makes keyPressed ignore keys, except the unpause key, while a screen loads or the main menu
     * wheel is turning. State 60 clears it once loading is done, and paint clears it when the
     * wheel reaches menuTarget.
     */
    private static boolean inputLocked;
    /**
     * Small system font used to measure the help text while wrapping it.
     */
    static final Font font;
    private Thread gameThread;
    /**
     * Target length of one main-loop tick in ms. At 75 ms the game runs about 13 ticks a second,
     * and every tick count in the logic is in these ticks.
     */
    private static int frameDelay;
    /**
     * Set to 176 by the constructor. Pitch limits such as the sideline clamps, the goal lines and
     * the kickoff positions are derived from it.
     */
    public static int screenWidth;
    public static int screenHeight;
    private static Random random;
    private Image splashImage;
    private Image selectImage;
    private Image mainImage;
    private Image mainKeyImage;
    private Image backgroundImage;
    private Image foregroundImage;
    private Image pointerImage;
    private Image iconImage;
    private Image rectImage;
    private Image teamTextImage;
    private Image flagImage;
    private Image teamNameImage;
    private Image overlayImage;
    private Image lineupTextImage;
    private Image lineupImage;
    private Image judgeImage;
    private Image[] lineupPointImages;
    private Image mainTextImage;
    private Image soundImage;
    private Image soundOnImage;
    private Image soundPointImage;
    private Image startTextImage;
    private Image startPointImage;
    private Image groundImage;
    private Image upFgImage;
    private Image winImage;
    private Image endingTextImage;
    private Image pointImage;
    private Image downFgImage;
    private Image speedYImage;
    private Image timeImage;
    private Image smallFlagImage;
    private Image redCardImage;
    private Image goalImage;
    private Image startFgImage;
    private Image systemPointImage;
    private Image systemTextImage;
    private Image systemSoundImage;
    private Image pauseImage;
    private Image[] flagImages;
    private Image ground1Image;
    /**
     * Sprites of a match, built by loadScreenAssets(69) in a fixed order: 0 home keeper, 1-3 home
     * outfielders, 4 away keeper, 5-7 away outfielders, 8 ball. Loops that stop at size() - 1 skip
     * the ball, and some code reads index 4 directly as the away keeper.
     */
    private static Vector sprites;
    /**
     * Home keeper, steered by the keys; it is also element 0 of sprites.
     */
    private Sprite playerSprite;
    private Sprite ballSprite;
    /**
     * Aim indicator, shown once the power bar is stopped. paint draws the frame whose number
     * equals swingAngle, 0 to 8.
     */
    private Sprite speedSprite;
    /**
     * Pickup on the pitch. Its animation index is the item type, and while hidden it is parked at
     * (-100, -100) so the ball cannot touch it.
     */
    private Sprite itemSprite;
    /**
     * Referee drawn at kickoff; state 69 launches the ball when its animation completes.
     */
    private Sprite umpireSprite;
    private Sprite loadingSprite;
    /**
     * Aim step from 0 to 8, with 4 straight ahead; values under 4 send a home kick toward -x.
     */
    private int swingAngle;
    /**
     * Collected items per side, [0] home and [1] away, with three slots each. 0 marks an empty
     * slot; any other value is an item type handled by runEffect.
     */
    private int[][] effectSlots;
    /**
     * Paint frames the pickup stays on the pitch; a new pickup may appear only when this is 0.
     */
    private int itemCountdown;
    /**
     * Type, 1 to 5, of the pickup spawned last. The ball hands this value to a side when it
     * touches the pickup.
     */
    private static int itemType;
    /**
     * Ticks the home keeper has held the ball; past 51 the kick is taken automatically.
     */
    private int waitCounter;
    /**
     * Opponent outfielders the red card can pick, rebuilt by runEffect type 4.
     */
    private static Params[] targets;
    private int targetIndex;
    /**
     * Type 4 pickups spawned this match; a second one is never placed.
     */
    private int itemSpawned;
    /**
     * Countdown for the red-card choice in state 72, starting at 40.
     */
    private int targetTimer;
    /**
     * Ticks spent on the lineup screen, used to re-roll the opponent's shown lineup every 10
     * ticks.
     */
    private int tickCounter;
    /**
     * Ball speeds per tick, kept as magnitudes once the ball is in flight; the directions come
     * from curvingLeft and movingDown.
     */
    private int velocityX;
    private int velocityY;
    /**
     * Power bar value. paint moves it by 2 per frame between powerMin[0] and powerMax[0] while
     * powerCharging is set.
     */
    private int powerValue;
    /**
     * Extra speed added to the next kick, +3 or -3 from items 5 and 6; it is cleared when either
     * keeper gets the ball.
     */
    private int curveSpeed;
    /**
     * Kick power bounds taken from teamRatings: index 0 for the home team, index 1 for the away
     * team.
     */
    private int[] powerMax;
    private int[] powerMin;
    /**
     * True while the power bar is rising.
     */
    private boolean powerDirection;
    /**
     * Power bar moving; the first fire press stops it.
     */
    private boolean powerCharging;
    /**
     * Power bar stopped and the aim swinging; the second fire press kicks.
     */
    private boolean powerReleased;
    /**
     * Ball x direction: true moves the ball toward -x.
     */
    private boolean curvingLeft;
    /**
     * Ball y direction. True moves it down toward the home goal, where only the home keeper can
     * catch it; false moves it up, where only the away keeper can.
     */
    private boolean movingDown;
    /**
     * Ball in flight; only then does state 58 call updateBall.
     */
    private boolean kickActive;
    /**
     * Home kick sequence in progress, which makes paint animate the power bar and the aim.
     */
    private boolean chargeActive;
    /**
     * Home keeper is holding the ball.
     */
    private boolean ballAttached;
    /**
     * Away keeper is holding the ball.
     */
    private boolean awayKeeperHolding;
    /**
     * Side that scored last. It picks the goal banner frame and, when true, sends the next kickoff
     * toward the home goal.
     */
    private boolean awayScored;
    /**
     * Direction the aim indicator is swinging.
     */
    private boolean angleIncreasing;
    /**
     * Outfielders may deflect the ball only while this is set. It is cleared when a keeper takes
     * the ball and at kickoff.
     */
    private boolean ballTouchable;
    /**
     * Whether the clock reaching 0:00 ends the match.
     */
    private boolean timerEnabled;
    /**
     * Set when a drawn continue-mode match is replayed. The score is kept, and the first goal ends
     * the replay.
     */
    private static boolean pendingRestart;
    /**
     * Continue mode: results lead on to the next opponent and can be saved.
     */
    private static boolean continueGame;
    /**
     * When false, sprites keep their current frame and animationDone value. The system menu clears
     * it to freeze the scene.
     */
    private static boolean animationEnabled;
    /**
     * Kick power per team as {max, min}, indexed by team 0 to 7.
     */
    private int[][] teamRatings;
    /**
     * y of the three home outfielders, left to right, for each of the four lineups.
     */
    private int[][] homeLineupY;
    /**
     * y of the three away outfielders, left to right, for each of the four lineups.
     */
    private int[][] awayLineupY;
    /**
     * Cursor positions on the lineup screen for lineups 0 to 3, laid out as a 2 by 2 grid.
     */
    private int[] pointerX;
    private int[] pointerY;
    /**
     * A ball slower than this on either axis makes a touching outfielder dive and deflect it;
     * faster balls only trigger a pose.
     */
    private static int minSpeed;
    /**
     * id of the outfielder that touched the ball last, so the same player cannot touch it twice in
     * a row; -1 when there is none.
     */
    private static int lastTouchedId;
    private GridMenu systemMenu;
    private GridMenu mainMenu;
    private GridMenu gameModeMenu;
    private GridMenu continueMenu;
    private GridMenu teamMenu;
    private GridMenu lineupMenu;
    private GridMenu messageBox;
    private GridMenu resultMenu;
    /**
     * Goals, [0] home and [1] away.
     */
    private int[] score;
    private int homeTeam;
    private int awayTeam;
    private int homeLineup;
    private int awayLineup;
    /**
     * Outfielders still on the pitch per side, [0] home and [1] away. runEffect type 4 sizes its
     * target list from the opposite side's count and then lowers it by one, so the count has to
     * match the visible players.
     */
    private int[] remainingTargets;
    private boolean loaded;
    /**
     * Background music, driven through playLoop and stopAndRewind.
     */
    private SoundClip music;
    /**
     * Sound preference, true at start. The sound prompt, the sound screen and the system menu set
     * it.
     */
    static boolean soundMuted;
    /**
     * Current rotation of the main menu wheel in degrees; paint moves it 24 per frame toward
     * menuTarget.
     */
    private int menuScroll;
    /**
     * Wheel rotation asked for by the last left or right key. It moves in steps of 72 degrees, one
     * fifth of a turn for five items.
     */
    private int menuTarget;
    /**
     * Match clock. It counts down 4 seconds per tick, so one game minute takes 15 ticks, about 1.1
     * s.
     */
    private int secondsLeft;
    private int minutesLeft;
    /**
     * Paint frames spent in the goal banner (70) or in the kickoff intro (69).
     */
    private int goalTicks;
    private int[] bannerX;
    /**
     * Time the current logo stage began.
     */
    private long startTime;
    /**
     * Logo splash stage: stages 0 and 1 last 2 s each, then the sound prompt follows.
     */
    private int splashStage;
    /**
     * Frames the saving message has been shown.
     */
    private int saveTicks;
    /**
     * Frames the time-over overlay has been shown.
     */
    private int endTicks;
    /**
     * 0 home win, 1 loss or the single-option result, 2 draw. It selects the judge image and the
     * label row in resultOffsets.
     */
    private int resultType;
    /**
     * Source y of each result option's label in endingTextImage, one row per resultType. Each row
     * has as many entries as that result has options.
     */
    private int[][] resultOffsets;
    /**
     * Image shown by the interstitial state 76.
     */
    private Image frameImage;
    private int frameTicks;
    /**
     * What state 76 starts when its frames run out: 0 an untimed quick match, 1 a timed quick
     * match, any other value the match already chosen.
     */
    private int nextAction;
    /**
     * Twenty strings built from the first 80 decrypted bytes, one decimal int each. paint then
     * runs them through decodeString during startup, and the checkIntegrity methods hash them.
     */
    private static String[] keyStrings;
    /**
     * Encrypted blob read from /_bb when the class loads. decodeResources replaces it with the
     * decrypted payload and drops it once the title image is built.
     */
    private static byte[] data;
    /**
     * How many keyStrings paint has decoded so far.
     */
    private int decodeIndex = 0;
    /**
     * Nominal length of one startup splash frame.
     */
    private int splashFrameMs;
    /**
     * Nominal time the startup splash runs.
     */
    private long frameBudget;
    /**
     * Startup splash time, counted in splashFrameMs steps while the canvas is shown; it ends at
     * 2048.
     */
    private static long elapsedMs;
    private static MIDlet midlet;
    /**
     * Image decoded from the payload after its first 80 bytes, drawn centred during startup.
     */
    private Image titleImage;
    /**
     * Required first byte of the encrypted blob.
     */
    private byte magicByte = 2;
    /**
     * RC4 permutation; it and the two indices below are kept between rc4Crypt calls.
     */
    private final byte[] rc4Box = new byte[256];
    private int rc4I;
    private int rc4J;
    /**
     * SHA-1 chaining words.
     */
    private int digestWord0;
    private int digestWord1;
    private int digestWord2;
    private int digestWord3;
    private int digestWord4;
    /**
     * Bits hashed so far in whole 64-byte blocks.
     */
    private long byteCount2;
    /**
     * Bytes waiting in buffer until a full block is available.
     */
    private int bufferUsed;
    private byte[] buffer;
    /**
     * SHA-1 message schedule of 80 words.
     */
    private int[] words;
    /**
     * Startup progress: 0 while the splash runs, 1 after it, 2 after the first hideNotify.
     * getStartTime, openResource and getCurrentDisplayable return 0 or null until it reaches 1.
     */
    private static int initState;
    /**
     * Constants the checkIntegrity methods compare against; of these, only checkValue0,
     * checkValue3 and checkValue17 are read here.
     */
    private static int checkValue0 = -1464659359;
    private static long checkValue1 = 3172142;
    private static int checkValue2 = -213696185;
    private static long checkValue3 = -997814072;
    private static int checkValue4 = 466651932;
    private static long checkValue5 = -1006729302;
    private static int checkValue6 = 1402502940;
    private static long checkValue7 = 1854839807;
    private static int checkValue8 = 466586960;
    private static long checkValue9 = -1757983097;
    private static int checkValue10 = -213696185;
    private static long checkValue11 = -114181607;
    private static int checkValue12 = -1837694706;
    private static long checkValue13 = 1788025160;
    private static int checkValue14 = -126577053;
    private static long checkValue15 = -213696185;
    private static int checkValue16 = -213696185;
    private static long checkValue17 = -1837694706;
    private static int checkValue18 = -910664584;
    private static long checkValue19 = 19526;

    /**
     * Class setup: the help text, shared font, Random and sprite list, default flags, and the
     * encrypted blob.
     */
    static
    {
        keyStrings = new String[20];
        data = new byte[652];
        initState = 0;
        helpTexts = new String[]
        {
            "\n\n- 按键说明 -\n1键:\n向左侧扑救/使用道具1\n2键:\n使用道具2\n3键:\n向右侧扑救/使用道具3\n4键:\n向左侧移动\n6键:向右侧移动\n5键:\n射门\n\n",
            "\n\n- 发  行 -\n示例游戏发行商\n\n- 客服热线 -\n000-00000000\n\n- 客服邮箱 -\nsupport@publisher.example\n\n",
        };
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        random = new Random();
        sprites = new Vector();
        // Animations run by default; the system menu turns them off.
        animationEnabled = true;
        // Threshold tryTackle uses to tell slow balls from fast ones.
        minSpeed = 6;
        // Sound stays off until the sound prompt or the sound screen turns it on.
        soundMuted = true;
        try
        {
            // Reads up to 652 bytes of /_bb. A single read may return fewer bytes, and any failure
            // is ignored, leaving the array as it was allocated.
            InputStream stream = "".getClass().getResourceAsStream("/_bb");
            stream.read(data);
            stream.close();
        }
        catch(Exception ignored) { }
    }

    /**
     * Sets up the match tables and the splash images and starts the game thread. run() picks its
     * startup or game branch from initState when the thread begins.
     */
    public FootballCanvas()
    {
        powerMax = new int[2];
        powerMin = new int[2];
        // Each row is {max, min} kick power; for example team 1 kicks at 5 to 16.
        teamRatings = (new int[][] {
            {
                10, 2
            }, {
                16, 5
            }, {
                11, 5
            }, {
                12, 5
            }, {
                13, 6
            }, {
                9, 6
            }, {
                15, 5
            }, {
                14, 7
            }
        });
        // Lineup y values; a larger y is nearer the home goal at the bottom.
        homeLineupY = (new int[][] {
            {
                145, 145, 145
            }, {
                125, 145, 125
            }, {
                145, 125, 145
            }, {
                125, 125, 125
            }
        });
        awayLineupY = (new int[][] {
            {
                60, 60, 60
            }, {
                85, 60, 85
            }, {
                60, 85, 60
            }, {
                85, 85, 85
            }
        });
        pointerX = (new int[] {
            9, 87, 9, 87
        });
        pointerY = (new int[] {
            77, 77, 142, 142
        });
        score = new int[2];
        resultOffsets = (new int[][] {
            {
                13, 26, 39
            }, {
                39
            }, {
                0, 39
            }
        });
        screenWidth = 176;
        screenHeight = 208;
        // listener is a static GridMenu field, so this one assignment serves every menu built
        // later.
        GridMenu.listener = this;
        splashImage = loadImage("/Image/logo.png");
        soundImage = loadImage("/Image/main/sound.png");
        selectImage = loadImage("/Image/main/select.png");
        // The game loop starts on the logo splash.
        screenState = 50;
        music = new SoundClip("/Image/bgsound.mid", "audio/midi");
        // 75 ms per tick for the game loop.
        frameDelay = 75;
        startTime = getStartTime();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * State 69 is the kickoff intro; loading builds the match sprites for it with the current
     * teams and lineups.
     */
    private void enterMatch() {
        nextState = 69;
        startLoading();
    }

    private void startRandomMatch(int mode) {
        // Mode 0 plays without a time limit, mode 1 with a 90-minute clock.
        // Both pick a random away team and lineups, then enter the match.
        homeTeam = 7;
        // Away is 0 to 5 and home is fixed at 7, so the two teams never match.
        awayTeam = Math.abs(random.nextInt() % 6);
        // Lineups are 0 to 3 for each side.
        homeLineup = Math.abs(random.nextInt() % 4);
        awayLineup = Math.abs(random.nextInt() % 4);
        if (mode == 0) {
            secondsLeft = 0;
            minutesLeft = 0;
            timerEnabled = false;
        } else {
            secondsLeft = 0;
            minutesLeft = 90;
            timerEnabled = true;
        }
        continueGame = false;
        enterMatch();
    }

    /**
     * Turns the finished match into the result screen. It poses the players, loads the result art,
     * and builds an option menu whose length matches the row of resultOffsets that paint reads.
     */
    private void prepareResultScreen() {
        // Drops the time-over overlay before the result images load.
        overlayImage = null;
        System.gc();
        resultType = 0;
        Image[] menuImgs;

        if (score[0] > score[1]) {
            // Home side won.
            for (int i = 0; i < sprites.size() - 1; i++) {
                Sprite sprite = (Sprite) sprites.elementAt(i);
                // Keepers have kind equal to their team and outfielders team + 8, so this test
                // splits the two sides. Winners get animation 9 and losers 8; a draw leaves the
                // poses unchanged.
                if (sprite.kind != homeTeam && sprite.kind != homeTeam + 8) {
                    setSpriteState(sprite, 8);
                } else {
                    setSpriteState(sprite, 9);
                }
            }
            resultType = 0;
            // Three options after a win, one after a loss, two after a draw, matching the lengths
            // of the resultOffsets rows.
            menuImgs = new Image[3];
        } else {
            if (score[0] < score[1]) {
                // Away side won.
                for (int i = 0; i < sprites.size() - 1; i++) {
                    Sprite sprite = (Sprite) sprites.elementAt(i);
                    if (sprite.kind != homeTeam && sprite.kind != homeTeam + 8) {
                        setSpriteState(sprite, 9);
                    } else {
                        setSpriteState(sprite, 8);
                    }
                }
                resultType = 1;
                menuImgs = new Image[1];
            } else {
                // Draw.
                resultType = 2;
                menuImgs = new Image[2];
            }
        }
        endingTextImage = loadImage("/Image/endingText.png");
        // The judge image follows the real result, even when resultType is overridden just below.
        judgeImage = loadImage("/Image/judge" + resultType + ".png");
        pointImage = loadImage("/Image/main/startPoint.png");
        if (!continueGame) {
            // Outside the continue mode only a single option is offered.
            resultType = 1;
            menuImgs = new Image[1];
        }
        resultMenu = new GridMenu(menuImgs, 4, 4, menuImgs.length, 1);
        // State 65 draws the options over the frozen pitch.
        screenState = 65;
    }

    /**
     * Moves to the next opponent, skipping the home team; for example, home 3 after away 2 gives
     * 4. Once the count passes 7 it returns and leaves the screen as it is.
     */
    private void nextAwayTeam() {
        awayTeam++;
        if (awayTeam > 7)  {
            return;
        }
        if (awayTeam == homeTeam) {
            awayTeam++;
        }
        gotoLineupMenu();
    }

    private void gotoMainMenu() {
        // Leaving for the main menu ends a draw replay, so the next match starts afresh.
        pendingRestart = false;
        // State 51 is the title screen; any key there opens the wheel menu.
        nextState = 51;
        startLoading();
    }

    /**
     * State 74 is the mode menu; the continue choice is drawn over it as state 75.
     */
    private void gotoModeMenu() {
        nextState = 74;
        startLoading();
    }

    private void gotoTeamMenu() {
        nextState = 67;
        startLoading();
    }

    private void gotoLineupMenu() {
        nextState = 59;
        startLoading();
    }

    /**
     * Returns null when the image cannot be created, after printing the path.
     */
    private static Image loadImage(String imagePath) {
        Image image = null;
        try {
            image = Image.createImage(imagePath);
        } catch (Exception e) {
            System.out.println("fileName " + imagePath);
        }
        return image;
    }

    /**
     * Parses a sprite file in three parts: tiles, then frames with their part lists and hit boxes,
     * then animations made of (frame, duration) steps. Any read error returns null.
     */
    private static TileData loadSpriteData(String path) {
        TileData data = new TileData();
        try {
            DataInputStream dis = new DataInputStream(openResource("QN".getClass(), path));
            // Hit-box layout code, 1 to 3, comes first; the byte after it is skipped.
            byte boxLayout = dis.readByte();
            dis.readByte();
            int numTiles = dis.readUnsignedShort();
            // Five shorts per tile: image slot, source x, source y, width, height.
            data.tiles = new short[numTiles * 5];
            for (int i = 0; i < numTiles; i++) {
                data.tiles[i * 5] = (short) dis.readUnsignedShort();
                data.tiles[i * 5 + 1] = (short) dis.readUnsignedShort();
                data.tiles[i * 5 + 2] = (short) dis.readUnsignedShort();
                data.tiles[i * 5 + 3] = (short) (dis.readUnsignedByte() & 0xFF);
                data.tiles[i * 5 + 4] = (short) (dis.readUnsignedByte() & 0xFF);
            }
            int groupCount = dis.readUnsignedShort();
            // Each frame gets a part list and, depending on the layout, one or two boxes of {x1,
            // y1, x2, y2} around the sprite centre.
            data.frameParts = new short[groupCount][];
            // Layout 1 stores one box per frame and derives a mirrored copy. Layout 2 stores one
            // box in boxesB. Layout 3 stores two boxes per frame.
            switch (boxLayout) {
                case 1:
                data.boxesA = new byte[groupCount][];
                data.mirroredBoxesA = new byte[groupCount][];
                break;
                case 2:
                data.boxesB = new byte[groupCount][];
                data.mirroredBoxesB = new byte[groupCount][];
                break;
                case 3:
                data.boxesA = new byte[groupCount][];
                data.boxesB = new byte[groupCount][];
                data.mirroredBoxesA = new byte[groupCount][];
                data.mirroredBoxesB = new byte[groupCount][];
                break;
            }
            for (int i = 0; i < groupCount; i++) {
                switch (boxLayout) {
                    case 1:
                        data.boxesA[i] = new byte[4];
                        data.mirroredBoxesA[i] = new byte[4];
                        dis.read(data.boxesA[i], 0, 4);
                        // Once the last frame's box is read, mirrored copies are built for every
                        // frame by negating and swapping x1 and x2. For example, {-5, -10, 3, 0}
                        // becomes {-3, -10, 5, 0}; y is unchanged.
                        if (i == groupCount - 1) {
                            for (int z = 0; z < data.boxesA.length; z++) {
                                data.mirroredBoxesA[z][0] = (byte) -data.boxesA[z][2];
                                data.mirroredBoxesA[z][2] = (byte) -data.boxesA[z][0];
                                data.mirroredBoxesA[z][1] = data.boxesA[z][1];
                                data.mirroredBoxesA[z][3] = data.boxesA[z][3];
                            }
                        }
                        break;
                    case 2:
                        data.boxesB[i] = new byte[4];
                        data.mirroredBoxesB[i] = new byte[4];
                        dis.read(data.boxesB[i], 0, 4);
                        break;
                    case 3:
                        data.boxesA[i] = new byte[4];
                        data.mirroredBoxesA[i] = new byte[4];
                        dis.read(data.boxesA[i], 0, 4);
                        data.boxesB[i] = new byte[4];
                        data.mirroredBoxesB[i] = new byte[4];
                        dis.read(data.boxesB[i], 0, 4);
                        break;
                }
                int count = dis.readUnsignedByte();
                // Four entries per part: tile number, transform bits, x offset, y offset. Only the
                // tile number is stored as a short in the file.
                data.frameParts[i] = new short[count << 2];
                for (int j = 0; j < (count << 2); j++) {
                    if (j % 4 == 0) {
                        data.frameParts[i][j] = dis.readShort();
                    } else {
                        data.frameParts[i][j] = dis.readByte();
                    }
                }
            }
            int animCount = dis.readUnsignedShort();
            data.animationLengths = new byte[animCount];
            data.animationSteps = new short[animCount][];
            for (int i = 0; i < animCount; i++) {
                int frameCount = dis.readUnsignedByte();
                data.animationLengths[i] = (byte) frameCount;
                // Two entries per step: the frame number and its duration in ticks.
                data.animationSteps[i] = new short[frameCount << 1];
                for (int j = 0; j < (frameCount << 1); j++) {
                    if (j % 2 == 0) {
                        data.animationSteps[i][j] = dis.readShort();
                    } else {
                        data.animationSteps[i][j] = dis.readByte();
                    }
                }
            }
            dis.close();
            System.gc();
        } catch (Exception ignored) {
            return null;
        }
        return data;
    }

    /**
     * Draws the current frame, then advances the animation one tick while animationEnabled is set.
     * animState holds [0] frame, [1] animation, [2] step, [3] ticks spent in the step.
     * animationDone is true only on the tick the last step wraps, and the state machines read it.
     * With animations off it keeps its last value.
     */
    private void drawAnimatedSprite(Graphics gfx, Sprite sprite, int x, int y, boolean flipH, boolean flipV) {
        // The frame is drawn before the step advances, so a new frame appears on the next call.
        // Example: a step of duration 3 is drawn on three calls, because animState[3] reaches 3 on
        // the third call and the step moves on.
        drawSpriteFrame(sprite, gfx, x, y, sprite.animState[0], false, false);
        if (animationEnabled) {
            boolean isComplete = false;
            TileData frameAnim = sprite.data;
            ++sprite.animState[3];
            // animationSteps[anim][2 * step + 1] is the current step's duration.
            if (sprite.animState[3] < frameAnim.animationSteps[sprite.animState[1]][
                    (sprite.animState[2] << 1) + 1]) {
                isComplete = false;
            } else {
                ++sprite.animState[2];
                if (sprite.animState[2] > frameAnim.animationLengths[sprite.animState[1]] - 1) {
                    // Wraps to loopStart when it is set, else to step 0.
                    sprite.animState[2] = sprite.loopStart != -1 ? sprite.loopStart : 0;
                    isComplete = true;
                }
                // The even entry is the frame number, read as 0 to 255.
                sprite.animState[0] =
                        frameAnim.animationSteps[sprite.animState[1]][sprite.animState[2] << 1] & 0xFF;
                sprite.animState[3] = 0;
            }
            sprite.animationDone = isComplete;
        }
    }

    /**
     * Draws one frame as its list of tile parts, each cut from one of the sprite's images and
     * placed relative to (x, y).
     */
    private static void drawSpriteFrame(Sprite sprite, Graphics gfx, int x, int y, int frameIndex,
            boolean flipH, boolean flipV) {
        TileData animData = sprite.data;
        short[] tileIndices = animData.frameParts[frameIndex];
        short[] tiles = animData.tiles;
        int iterCount = tileIndices.length;

        for (int idx = 0; idx < iterCount; idx += 4) {
            // Part entries come in fours; the tile number indexes the five-short rows of tiles.
            int tileIndex = (tileIndices[idx] & 0xFFFF) * 5;
            int transform = tileIndices[idx + 1] & 0xFF;
            // The tile's first value is an image slot, which sprite.order maps to an entry of
            // sprite.images.
            int actualTileIndex = sprite.order[tiles[tileIndex]];
            short srcX = tiles[tileIndex + 1];
            short srcY = tiles[tileIndex + 2];
            short w = tiles[tileIndex + 3];
            short h = tiles[tileIndex + 4];
            // Bit 0 of the transform mirrors horizontally and bit 1 vertically; each is combined
            // with the matching flip argument by exclusive or.
            boolean mirrorH = flipH ^ (transform & 0x1) != 0;
            boolean mirrorV = flipV ^ (transform & 0x2) != 0;
            int drawX = x;
            int drawY = y;
            if (flipH) {
                drawX -= tileIndices[idx + 2];
            } else {
                drawX += tileIndices[idx + 2];
            }
            if (flipV) {
                drawY -= tileIndices[idx + 3];
            } else {
                drawY += tileIndices[idx + 3];
            }
            // A mirrored tile is shifted back by its size, so its offset marks its right or bottom
            // edge instead.
            drawX -= mirrorH ? w : 0;
            drawY -= mirrorV ? h : 0;
            // Horizontal and vertical mirroring mapped to drawRegion transforms.
            int animTransform =
                    mirrorH && !mirrorV ? 2 :
                    !mirrorH && mirrorV ? 1 :
                    mirrorH && mirrorV  ? 3 : 0;
            // The values chosen above are the MIDP Sprite transforms TRANS_MIRROR (2),
            // TRANS_MIRROR_ROT180 (1) and TRANS_ROT180 (3); the last equals both mirrors at once.
            // Anchor 0 is treated as top-left.
            gfx.drawRegion(sprite.images[actualTileIndex], srcX, srcY, w, h,
                    animTransform, drawX, drawY, 0);
        }
    }

    /**
     * Has two roles. While initState is below 1 it runs the startup splash and then returns.
     * Otherwise it is the game loop: it steps the current state, repaints once per tick, and stops
     * when screenState becomes -1.
     */
    @Override
    public final void run()
    {
        if(initState < 1)
        {
            // Runs until 2048 nominal ms, which is 32 frames of 64 ms; frames count only while the
            // canvas is shown.
            while (elapsedMs < frameBudget)
            {
                if(isShown())
                {
                    long time = System.currentTimeMillis();
                    updateFrame();
                    repaint();
                    serviceRepaints();
                    // Each shown frame adds splashFrameMs to elapsedMs whether or not it slept, so
                    // elapsedMs counts frames rather than real time.
                    int afterFrameTime = (int)(System.currentTimeMillis() - time);
                    if (afterFrameTime < splashFrameMs)
                    {
                        try { Thread.sleep(splashFrameMs - afterFrameTime); }
                        catch(Exception ignored) { }
                        elapsedMs += splashFrameMs;
                        continue;
                    }
                    elapsedMs += splashFrameMs;
                }
            }
            // initState becomes 1 before the hand-off, so openResource, getStartTime and
            // getCurrentDisplayable work from then on.
            advanceInitState();
            try { finishSplash(); }
            catch(Exception ignored) { }
            return;
        }
        // Any exception from a state step ends the loop, and with it the game thread.
        try
        {
            while(screenState != -1)
            {
                long time = System.currentTimeMillis();
                switch(screenState)
                {
                // Two logo stages of 2 s each, timed from startTime, then the sound prompt (57).
                case 50: // '2'
                    if(splashStage == 0)
                    {
                        if((System.currentTimeMillis() - startTime) / 1000L >= 2L)
                        {
                            splashStage++;
                            startTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    if(splashStage == 1)
                    {
                        if((System.currentTimeMillis() - startTime) / 1000L >= 2L)
                        {
                            splashStage++;
                            startTime = System.currentTimeMillis();
                        }
                        break;
                    }
                    screenState = 57;
                    break;

                case 55: // '7'
                    if(messageBox != null)
                        messageBox.scrollTick();
                    break;

                // Play tick, in this order: home keeper input, ball flight, clock, pickups, then
                // the AI of the outfielders and the away keeper.
                case 58: // ':'
                {
                    // Home keeper states: 0 idle, 1 walk, 2 holding, 3 dive +x, 4 dive -x, 5 and 6
                    // landing, 7 kicking.
                    switch(playerSprite.state)
                    {
                    case 0: // '\0'
                        if(tryCatchBall())
                        {
                            setSpriteState(playerSprite, 2);
                        } else
                        {
                            if(leftHeld || rightHeld)
                            {
                                setSpriteState(playerSprite, 1);
                            }
                        }
                        break;

                    case 1: // '\001'
                        if(tryCatchBall())
                        {
                            setSpriteState(playerSprite, 2);
                            break;
                        }
                        if(leftHeld)
                        {
                            // Left moves toward -x and right toward +x; with neither held the
                            // keeper goes back to idle.
                            moveSprite(playerSprite, (byte)2, playerSprite.walkSpeed);
                            break;
                        }
                        if(rightHeld)
                        {
                            moveSprite(playerSprite, (byte)1, playerSprite.walkSpeed);
                        } else
                        {
                            setSpriteState(playerSprite, 0);
                        }
                        break;

                    case 2: // '\002'
                        // Entering the hold starts the power bar at its minimum and resets the
                        // auto-kick counter. Later ticks skip this while any kick flag is set.
                        if(!chargeActive && !powerCharging && !powerReleased)
                        {
                            powerValue = powerMin[0];
                            chargeActive = true;
                            powerCharging = true;
                            waitCounter = 0;
                        }
                        // On the 52nd tick of holding, about 3.9 s, the keeper kicks by itself
                        // with a random aim from 0 to 8 and a power from powerMin[0] to
                        // powerMax[0] - 1.
                        if(waitCounter++ > 50)
                        {
                            swingAngle = Math.abs(random.nextInt() % 9);
                            powerValue = Math.abs(random.nextInt() % (powerMax[0] - powerMin[0])) + powerMin[0];
                            // Aims 0, 1, 7 and 8 give a flat shot: the power goes to x speed, and
                            // y speed is 6 - |aim - 4|, which is 2 or 3. Aims 2 to 6 shoot up the
                            // pitch with x speed (aim - 4) * 3; for example, aim 6 gives 6 and aim
                            // 2 gives -6, which state 7 makes positive.
                            if(Math.abs(swingAngle - 4) > 2)
                            {
                                velocityX = powerValue + curveSpeed;
                                velocityY = 4 - Math.abs(swingAngle - 4) + 2;
                            } else
                            {
                                velocityX = (swingAngle - 4) * 3;
                                velocityY = powerValue + curveSpeed;
                            }
                            chargeActive = false;
                            powerCharging = false;
                            powerReleased = false;
                            chargeActive = false;
                            setSpriteState(playerSprite, 7);
                        }
                        break;

                    case 3: // '\003'
                        // While the dive animation plays, the keeper slides at diveSpeed and may
                        // catch the ball on the way.
                        if(!playerSprite.animationDone)
                        {
                            moveSprite(playerSprite, (byte)1, playerSprite.diveSpeed);
                            tryCatchBall();
                        } else
                        {
                            setSpriteState(playerSprite, 5);
                        }
                        break;

                    case 4: // '\004'
                        if(!playerSprite.animationDone)
                        {
                            moveSprite(playerSprite, (byte)2, playerSprite.diveSpeed);
                            tryCatchBall();
                        } else
                        {
                            setSpriteState(playerSprite, 6);
                        }
                        break;

                    case 5: // '\005'
                    case 6: // '\006'
                        if(!playerSprite.animationDone)
                            break;
                        // A keeper that caught the ball during the dive lands holding it and goes
                        // to state 2.
                        if(ballAttached)
                        {
                            ballSprite.centerX = playerSprite.centerX + 1;
                            ballSprite.centerY = playerSprite.centerY - 20;
                            setSpriteState(playerSprite, 2);
                        } else
                        {
                            setSpriteState(playerSprite, 0);
                        }
                        break;

                    case 7: // '\007'
                        if(!playerSprite.animationDone)
                            break;
                        // The kick sends the ball toward the away goal. Aim below 4 sends it
                        // toward -x, and the x speed's sign is dropped.
                        if(swingAngle < 4)
                        {
                            curvingLeft = true;
                        } else
                        {
                            curvingLeft = false;
                        }
                        velocityX = Math.abs(velocityX);
                        // From now on outfielders may deflect this ball.
                        ballTouchable = true;
                        movingDown = false;
                        kickActive = true;
                        setSpriteState(ballSprite, 1);
                        setSpriteState(playerSprite, 0);
                        ballAttached = false;
                        break;
                    }
                    // The ball moves only after the keeper has acted this tick.
                    if(kickActive)
                        updateBall();
                    // Example: 90:00 becomes 89:59 on the first tick (0 - 4 wraps to 59). After
                    // that each minute takes 15 ticks, so a full match lasts about 1344 ticks,
                    // roughly 100 s.
                    if(minutesLeft > 0)
                    {
                        secondsLeft -= 4;
                        if(secondsLeft < 0)
                        {
                            secondsLeft = 59;
                            minutesLeft--;
                        }
                    } else
                    if(secondsLeft > 0)
                    {
                        // Last minute: drain the remaining seconds.
                        secondsLeft -= 8;
                        if(secondsLeft < 0)
                            secondsLeft = 0;
                    } else
                    if(timerEnabled)
                    {
                        // The clock is at 0:00, and only a timed match ends here: all sprites go
                        // idle and state 71 shows the time-over overlay. An untimed match stays at
                        // 0:00 unless a type 3 item adds minutes.
                        overlayImage = loadImage("/Image/timeOver.png");
                        endTicks = 0;
                        for(int i = 0; i < sprites.size(); i++)
                        {
                            Sprite sprite = (Sprite)sprites.elementAt(i);
                            setSpriteState(sprite, 0);
                        }
                        screenState = 71;
                    }
                    // A pickup is tried only when none is showing. The chance is 1 in 20 per tick,
                    // since nextInt % 20 is 0 for one int in twenty.
                    if(itemCountdown == 0 && Math.abs(random.nextInt() % 20) == 0)
                    {
                        itemType = Math.abs(random.nextInt() % 5) + 1;
                        // Item type 4 appears at most once per match.
                        if(itemType != 4 || itemSpawned == 0)
                        {
                            if(itemType == 4)
                            {
                                itemSpawned++;
                            }
                            // Pickups land at x 8 to 167 and y 79 to 156 and stay for 60 paint
                            // frames.
                            itemSprite.centerX = Math.abs(random.nextInt() % 160) + 8;
                            itemSprite.centerY = Math.abs(random.nextInt() % 78) + 79;
                            setSpriteState(itemSprite, itemType);
                            itemCountdown = 60;
                        }
                    }
                    // The ball gives the pickup to the side that last kicked it: a ball moving
                    // down came from the away side, so the item goes to the away slots. The first
                    // empty slot takes it; with all three slots full it is lost.
                    if(isColliding(ballSprite, itemSprite))
                    {
                        itemCountdown = 0;
                        itemSprite.centerX = -100;
                        itemSprite.centerY = -100;
                        if(movingDown)
                        {
                            for(int i = 0; i < effectSlots[1].length; i++)
                            {
                                if(effectSlots[1][i] <= 0)
                                {
                                    effectSlots[1][i] = itemType;
                                    break;
                                }
                            }

                        } else
                        {
                            for(int i = 0; i < effectSlots[0].length; i++)
                            {
                                if(effectSlots[0][i] <= 0)
                                {
                                    effectSlots[0][i] = itemType;
                                    break;
                                }
                            }
                        }
                    }
                    // Indices 1 to 7 cover the six outfielders and, at index 4, the away keeper,
                    // the only sprite here with kind below 8.
                    for(int i = 1; i < sprites.size() - 1; i++)
                    {
                        Sprite sprite1 = (Sprite)sprites.elementAt(i);
                        if(sprite1.kind >= 8)
                        {
                            // Checked again here because a goal or a time-over earlier in this
                            // tick may already have left state 58.
                            if(screenState == 58)
                            {
                                switch(sprite1.state)
                                {
                                // An idle outfield player first tries to deflect, else starts a
                                // short run at a small chance that grows with skill. skill must
                                // stay below 100, since 100 - skill is a modulus. Direction 1 moves
                                // +x and 2 moves -x, turned back once wanderOffset leaves
                                // [minOffset, maxOffset].
                                case 0: // '\0'
                                    if(!tryTackle(sprite1) && Math.abs(random.nextInt() % (100 - sprite1.skill)) <= 5)
                                    {
                                        // Random direction 1 or 2, overridden to head back once
                                        // wanderOffset has left its range.
                                        sprite1.runDirection = (byte)(Math.abs(random.nextInt() % 2) + 1);
                                        if(sprite1.wanderOffset > sprite1.maxOffset)
                                        {
                                            sprite1.runDirection = 2;
                                        } else
                                        if(sprite1.wanderOffset < sprite1.minOffset)
                                        {
                                            sprite1.runDirection = 1;
                                        }
                                        setSpriteState(sprite1, sprite1.runDirection);
                                    }
                                    break;

                                case 1: // '\001'
                                case 2: // '\002'
                                    if(!tryTackle(sprite1))
                                    {
                                        // A run is two ticks of movement; the third tick resets
                                        // runTicks and returns to idle.
                                        sprite1.runTicks++;
                                        if(sprite1.runTicks <= 2)
                                        {
                                            moveSprite(sprite1, sprite1.runDirection, sprite1.walkSpeed);
                                        } else
                                        {
                                            sprite1.runTicks = 0;
                                            setSpriteState(sprite1, 0);
                                        }
                                    }
                                    break;

                                case 3: // '\003'
                                case 4: // '\004'
                                case 5: // '\005'
                                case 6: // '\006'
                                    // Dive, landing and kick animations return the player to idle
                                    // once they finish.
                                    if(sprite1.animationDone)
                                        setSpriteState(sprite1, 0);
                                    break;

                                case 7: // '\007'
                                    if(sprite1.animationDone)
                                        setSpriteState(sprite1, 0);
                                    break;
                                }
                            }
                        } else
                        {
                            // The away keeper stays frozen while the home keeper holds the ball.
                            if(!ballAttached && screenState == 58)
                                switch(sprite1.state)
                                {
                                // Idle away keeper: it takes the ball if it touches it. Otherwise,
                                // with a chance of 3 in (100 - skill) per tick, it reacts: it
                                // walks when the ball is below y 90 on screen, nearly level in x,
                                // or coming down, and else dives toward the ball's side.
                                case 0: // '\0'
                                    if(tryAttachBall(sprite1))
                                    {
                                        setSpriteState(sprite1, 2);
                                    } else
                                    if(Math.abs(random.nextInt() % (100 - sprite1.skill)) <= 2)
                                    {
                                        if(ballSprite.centerY > 90)
                                        {
                                            setSpriteState(sprite1, 1);
                                        } else
                                        if(ballSprite.centerY <= 90)
                                            if(Math.abs(ballSprite.centerX - sprite1.centerX) < 8 || movingDown)
                                            {
                                                setSpriteState(sprite1, 1);
                                            } else
                                            if(ballSprite.centerX > sprite1.centerX)
                                            {
                                                setSpriteState(sprite1, 3);
                                            } else
                                            {
                                                setSpriteState(sprite1, 4);
                                            }
                                    }
                                    break;

                                case 1: // '\001'
                                    // Walking tracks the ball's x against the keeper's x plus
                                    // walkSpeed + 3.
                                    if(tryAttachBall(sprite1))
                                    {
                                        setSpriteState(sprite1, 2);
                                    } else
                                    if(ballSprite.centerX > sprite1.centerX + sprite1.walkSpeed + 3)
                                    {
                                        moveSprite(sprite1, (byte)1, sprite1.walkSpeed);
                                    } else
                                    if(ballSprite.centerX < sprite1.centerX + sprite1.walkSpeed + 3)
                                    {
                                        moveSprite(sprite1, (byte)2, sprite1.walkSpeed);
                                    } else
                                    {
                                        setSpriteState(sprite1, 0);
                                    }
                                    break;

                                case 2: // '\002'
                                    // While holding, a chance of 8 in (100 - skill) per tick
                                    // spends the first non-empty away item slot. Otherwise the
                                    // keeper kicks once the hold animation finishes.
                                    if(Math.abs(random.nextInt() % (100 - sprite1.skill)) < 8)
                                    {
                                        if(effectSlots[1][0] != 0)
                                        {
                                            runEffect(1, 0);
                                        } else
                                        if(effectSlots[1][1] != 0)
                                        {
                                            runEffect(1, 1);
                                        } else
                                        if(effectSlots[1][2] != 0)
                                        {
                                            runEffect(1, 2);
                                        }
                                    } else
                                    if(sprite1.animationDone)
                                        setSpriteState(sprite1, 7);
                                    break;

                                case 3: // '\003'
                                    if(sprite1.animationDone)
                                    {
                                        setSpriteState(sprite1, 6);
                                    } else
                                    {
                                        moveSprite(sprite1, (byte)1, sprite1.diveSpeed);
                                        tryAttachBall(sprite1);
                                    }
                                    break;

                                case 4: // '\004'
                                    if(sprite1.animationDone)
                                    {
                                        setSpriteState(sprite1, 6);
                                    } else
                                    {
                                        moveSprite(sprite1, (byte)2, sprite1.diveSpeed);
                                        tryAttachBall(sprite1);
                                    }
                                    break;

                                case 5: // '\005'
                                case 6: // '\006'
                                    if(!sprite1.animationDone)
                                        break;
                                    if(awayKeeperHolding)
                                    {
                                        ballSprite.centerX = sprite1.centerX + 1;
                                        ballSprite.centerY = sprite1.centerY + 1;
                                        setSpriteState(sprite1, 2);
                                    } else
                                    {
                                        setSpriteState(sprite1, 0);
                                    }
                                    break;

                                case 7: // '\007'
                                    if(sprite1.animationDone)
                                    {
                                        // x speed is nextInt % 41 / 10 * 3, one of -12, -9, ...,
                                        // 12. Its sign picks the curve direction, and curveSpeed
                                        // is added to its size. y speed runs from powerMin[1] to
                                        // powerMax[1] - 1.
                                        velocityX = random.nextInt() % 41 / 10 * 3;
                                        velocityY = Math.abs(random.nextInt() % (powerMax[1] - powerMin[1])) + powerMin[1];
                                        if(velocityX < 0)
                                        {
                                            curvingLeft = true;
                                        } else
                                        {
                                            curvingLeft = false;
                                        }
                                        velocityX = Math.abs(velocityX) + curveSpeed;
                                        movingDown = true;
                                        kickActive = true;
                                        ballTouchable = true;
                                        setSpriteState(ballSprite, 1);
                                        setSpriteState(sprite1, 0);
                                        awayKeeperHolding = false;
                                    }
                                    break;
                                }
                        }
                    }

                    break;
                }

                case 59: // ';'
                    // Every 10 ticks the opponent's shown lineup is re-rolled; whatever value it
                    // has when the player confirms is the one used.
                    tickCounter++;
                    if(tickCounter % 10 == 0)
                        awayLineup = Math.abs(random.nextInt() % 4);
                    break;

                // Waits for loadScreenAssets to set loaded, then unlocks input and enters
                // nextState.
                case 60: // '<'
                    if(loaded)
                    {
                        inputLocked = false;
                        System.gc();
                        screenState = nextState;
                    }
                    break;

                // Power shot in flight: only the ball and the keepers' kick poses update.
                // updateBall returns to 58 when the ball reaches the top corners, or goes to 70 on
                // a goal.
                case 64: // '@'
                {
                    updateBall();
                    if(playerSprite.state != 0 && playerSprite.animationDone)
                        setSpriteState(playerSprite, 0);
                    // Index 4 is the away keeper.
                    Sprite sprite = (Sprite)sprites.elementAt(4);
                    if(sprite.state != 0 && sprite.animationDone)
                        setSpriteState(sprite, 0);
                    break;
                }

                // Kickoff. paint draws the flag banners, then the umpire from goalTicks 25. Once
                // the umpire's animation completes, the ball is launched at y speed 5 with the x
                // speed left by the last reset, and with ballTouchable false so no outfielder can
                // deflect it.
                case 69: // 'E'
                    if(umpireSprite.animationDone)
                    {
                        startFgImage = null;
                        flagImages = null;
                        setSpriteState(ballSprite, 1);
                        kickActive = true;
                        // After an away goal (awayScored) the ball starts toward the home goal,
                        // otherwise toward the away goal.
                        if(awayScored)
                        {
                            movingDown = true;
                        } else
                        {
                            movingDown = false;
                        }
                        velocityY = 5;
                        angleIncreasing = true;
                        swingAngle = 0;
                        ballTouchable = false;
                        screenState = 58;
                    }
                    break;

                // Goal pause: everyone idles. After more than 20 paint frames, the sides are reset
                // and the kickoff begins.
                case 70: // 'F'
                    for(int i = 0; i < sprites.size(); i++)
                    {
                        Sprite sprite = (Sprite)sprites.elementAt(i);
                        setSpriteState(sprite, 0);
                    }

                    if(goalTicks > 20)
                    {
                        if(pendingRestart)
                        {
                            // End of match: show result screen.
                            pendingRestart = false;
                            prepareResultScreen();
                            break;
                        }
                        playerSprite.setKind(homeTeam);
                        setSpriteState(playerSprite, 0);
                        // (176 - 60) / 2 = 58, so outfielders start at x 30, 88 and 146.
                        int formationSpacing = (screenWidth - 60) / 2;
                        for(int i = 1; i < 4; i++)
                        {
                            Sprite sprite = (Sprite)sprites.elementAt(i);
                            sprite.centerX = 30 + (i - 1) * formationSpacing;
                            sprite.centerY = homeLineupY[homeLineup % 4][i - 1];
                            setSpriteState(sprite, 0);
                        }

                        ((Sprite)sprites.elementAt(4)).setKind(awayTeam);
                        for(int i = 1; i < 4; i++)
                        {
                            Sprite sprite = (Sprite)sprites.elementAt(i + 4);
                            sprite.centerX = 30 + (i - 1) * formationSpacing;
                            sprite.centerY = awayLineupY[awayLineup % 4][i - 1];
                            setSpriteState(sprite, 0);
                        }

                        // The ball restarts at the centre of the screen area.
                        ballSprite.centerX = screenWidth / 2;
                        ballSprite.centerY = screenHeight / 2;
                        setSpriteState(ballSprite, 0);
                        velocityX = 0;
                        velocityY = 0;
                        kickActive = false;
                        chargeActive = false;
                        // Reset so that any outfielder may touch the next ball.
                        lastTouchedId = -1;
                        powerReleased = false;
                        powerCharging = false;
                        chargeActive = false;
                        awayKeeperHolding = false;
                        ballAttached = false;
                        // goalTicks 25 makes the kickoff skip the flag banners and show the umpire
                        // at once.
                        goalTicks = 25;
                        screenState = 69;
                    }
                    break;

                // Time-over pause of more than 20 frames, then the result.
                case 71: // 'G'
                    if(endTicks > 20)
                    {
                        int lastOpponent;
                        // The last opponent is the highest team number other than the home team: 6
                        // when home is 7, otherwise 7.
                        if(homeTeam == 7)
                        {
                            lastOpponent = 6;
                        } else
                        {
                            lastOpponent = 7;
                        }

                        // Past the last opponent the win screen replaces the result menu.
                        if(awayTeam < lastOpponent)
                        {
                            prepareResultScreen();
                            break;
                        }
                        winImage = loadImage("/Image/win.png");
                        screenState = 53;
                    }
                    break;

                case 72: // 'H'
                    // With the away keeper holding, it picks a random target every 5
                    // ticks and commits once targetTimer falls to 2. With the home keeper holding,
                    // the player picks with keys, and the choice commits when targetTimer runs
                    // out, about 41 ticks from 40. State 73 then slides the target off in paint.
                    if(awayKeeperHolding)
                    {
                        if(targetTimer % 5 == 0)
                        {
                            targetIndex = Math.abs(random.nextInt() % targets.length);
                        }
                        if(targetTimer-- > 2)
                        {
                            break;
                        }
                        for(int i = 1; i < sprites.size() - 1; i++)
                        {
                            Sprite sprite2 = (Sprite)sprites.elementAt(i);
                            // The chosen outfielder is sent off by setting its state to 2, a run
                            // toward -x, which paint carries on in state 73.
                            if(targets[targetIndex].spriteId == sprite2.id)
                                setSpriteState(sprite2, 2);
                        }

                        screenState = 73;
                    }
                    if(ballAttached && targetTimer-- <= 0)
                    {
                        for(int i = 1; i < sprites.size() - 1; i++)
                        {
                            Sprite sprite2 = (Sprite)sprites.elementAt(i);
                            if(targets[targetIndex].spriteId == sprite2.id)
                                setSpriteState(sprite2, 2);
                        }

                        screenState = 73;
                    }
                    break;

                default:
                    break;
                }
                // paint runs right after the logic, once per tick, and advances the counters it
                // keeps.
                repaintIfRunning();
                long delta = System.currentTimeMillis() - time;
                // Sleeps for the rest of the 75 ms; a slow tick gets no sleep and no catch-up.
                if(delta <= frameDelay)
                {
                    try
                    {
                        Thread.sleep(frameDelay - delta);
                    }
                    catch(Exception ignored) { }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * state must follow every animation change, because all state machines switch on it.
     */
    private static void setSpriteState(Sprite sprite, int newIndex) {
        sprite.setAnimation(newIndex);
        sprite.state = newIndex;
    }

    /**
     * The home keeper takes the ball when touching it while the ball moves down. A diving keeper
     * holds the ball 24 px to the dive side and 10 px up; otherwise it is held 1 px right and 20
     * px up. The ball stops, any curve item ends, and outfielders can no longer touch it.
     */
    private boolean tryCatchBall() {
        if(!isColliding(ballSprite, playerSprite) || !movingDown)
        {
            return false;
        }
        if(playerSprite.state == 3)
        {
            ballSprite.centerX = playerSprite.centerX + 24;
            ballSprite.centerY = playerSprite.centerY - 10;
        } else
        if(playerSprite.state == 4)
        {
            ballSprite.centerX = playerSprite.centerX - 24;
            ballSprite.centerY = playerSprite.centerY - 10;
        } else
        {
            ballSprite.centerX = playerSprite.centerX + 1;
            ballSprite.centerY = playerSprite.centerY - 20;
        }
        kickActive = false;
        // Clearing the last touch lets any outfielder meet the next kick.
        lastTouchedId = -1;
        ballTouchable = false;
        ballAttached = true;
        curveSpeed = 0;
        setSpriteState(ballSprite, 0);
        return true;
    }

    /**
     * Mirror of tryCatchBall for the away keeper: only a ball moving up counts, and a standing
     * keeper gets it just below itself (y + 1). awayKeeperHolding marks the away keeper holding
     * the ball.
     */
    private boolean tryAttachBall(Sprite sprite) {
        if(!isColliding(ballSprite, sprite) || movingDown)
        {
            return false;
        }
        if(sprite.state == 3)
        {
            ballSprite.centerX = sprite.centerX + 24;
            ballSprite.centerY = sprite.centerY - 10;
        } else
        if(sprite.state == 4)
        {
            ballSprite.centerX = sprite.centerX - 24;
            ballSprite.centerY = sprite.centerY - 10;
        } else
        {
            ballSprite.centerX = sprite.centerX + 1;
            ballSprite.centerY = sprite.centerY + 1;
        }
        kickActive = false;
        lastTouchedId = -1;
        setSpriteState(ballSprite, 0);
        awayKeeperHolding = true;
        ballTouchable = false;
        // Clearing curveSpeed makes a curve item last only until the next catch.
        curveSpeed = 0;
        return true;
    }

    /**
     * Handles an outfielder touching the ball. A touch may clear the ball back the other way,
     * deflect a slow ball, or only play a pose for a fast one. It returns true on any touch, which
     * skips that player's idle or run logic for the tick.
     */
    private boolean tryTackle(Sprite defender) {
        if(!ballTouchable)
        {
            return false;
        }
        if(isColliding(ballSprite, defender))
        {
            // The same player cannot touch the ball twice in a row; another player has to touch it
            // in between.
            if(lastTouchedId == defender.id)
            {
                return false;
            }
            lastTouchedId = defender.id;
            // A positive value, 19 of the 39 possible, makes a deflected ball change its x
            // direction.
            int curveFactor = random.nextInt() % 20;
            // Home outfielders clear upward and away outfielders clear downward; otherwise the two
            // branches behave the same.
            if(defender.kind == homeTeam + 8)
            {
                // Math.abs(nextInt % n) is 0 for about 1 of 2n - 1 values, so a clearance is rare:
                // at skill 10 it is about 1 in 179.
                if(Math.abs(random.nextInt() % (100 - defender.skill)) == 0)
                {
                    movingDown = false;
                    // nextInt % 10 is above 0 for about 45% of ints, and in those cases the
                    // cleared ball also gains 1 on each axis.
                    if(random.nextInt() % 10 > 0)
                    {
                        velocityY++;
                        velocityX++;
                    }
                    setSpriteState(defender, 7);
                } else
                if(Math.abs(velocityX) < minSpeed || Math.abs(velocityY) < minSpeed)
                {
                    // Slow ball, for example x speed 3 and y speed 10 with minSpeed 6, since one
                    // axis is under the threshold. The player dives, with pose 4 when the ball is
                    // level with or to its +x side.
                    if(ballSprite.centerX >= defender.centerX)
                    {
                        setSpriteState(defender, 4);
                    } else
                    {
                        setSpriteState(defender, 3);
                    }
                    // A chance of 3 in (100 - skill) adds 2 to the x speed.
                    if(Math.abs(random.nextInt() % (100 - defender.skill)) < 3)
                    {
                        velocityX += 2;
                    }
                    if(curveFactor > 0)
                    {
                        curvingLeft = !curvingLeft;
                    }
                } else
                if(ballSprite.centerX >= defender.centerX)
                {
                    // A fast ball passes through; the player only plays pose 6 or 5.
                    setSpriteState(defender, 6);
                } else
                {
                    setSpriteState(defender, 5);
                }
            } else
            if(Math.abs(random.nextInt() % (100 - defender.skill)) == 0)
            {
                movingDown = true;
                if(random.nextInt() % 10 > 0)
                {
                    velocityY++;
                    velocityX++;
                }
                setSpriteState(defender, 7);
            } else
            if(Math.abs(velocityX) < minSpeed || Math.abs(velocityY) < minSpeed)
            {
                if(ballSprite.centerX >= defender.centerX)
                {
                    setSpriteState(defender, 4);
                } else
                {
                    setSpriteState(defender, 3);
                }
                if(Math.abs(random.nextInt() % (100 - defender.skill)) < 3)
                {
                    velocityX += 2;
                }
                if(curveFactor > 0)
                {
                    curvingLeft = !curvingLeft;
                }
            } else
            if(ballSprite.centerX >= defender.centerX)
            {
                setSpriteState(defender, 6);
            } else
            {
                setSpriteState(defender, 5);
            }
            return true;
        }
        return false;
    }

    /**
     * Direction 1 moves +x and 2 moves -x; other values do nothing. x is clamped to 12..163, but
     * wanderOffset takes the full requested step, so it keeps counting while clamped.
     */
    private static void moveSprite(Sprite sprite, byte direction, int speed) {
        switch(direction)
        {
        case 1: // '\001'
            sprite.centerX += speed;
            // Example: x 160 with speed 5 gives 165, clamped to 163, while wanderOffset still
            // grows by 5.
            if(sprite.centerX >= screenWidth - 13)
            {
                sprite.centerX = screenWidth - 13;
            }
            sprite.wanderOffset += speed;
            break;

        case 2: // '\002'
            sprite.centerX -= speed;
            if(sprite.centerX <= 12)
            {
                sprite.centerX = 12;
            }
            sprite.wanderOffset -= speed;
            break;
        }
    }

    /**
     * Moves the ball one tick. Goals are checked first, then the sidelines and the top corners.
     */
    private void updateBall() {
        boolean goalScored = false;
        // Above y 30 the home side scores; below screenHeight - 15 (193) the away side scores. The
        // check uses the position before this tick's move, so a crossing counts on the next tick.
        if(ballSprite.centerY < 30)
        {
            goalScored = true;
            score[0]++;
            awayScored = false;
        } else
        if(ballSprite.centerY > screenHeight - 15)
        {
            goalScored = true;
            score[1]++;
            awayScored = true;
        }

        // State 70 takes over, and the ball does not move on the goal tick.
        if(goalScored)
        {
            goalTicks = 0;
            screenState = 70;
        }
        if(goalScored)
        {
            return;
        }
        if(curvingLeft)
        {
            ballSprite.centerX -= velocityX;
        } else
        {
            ballSprite.centerX += velocityX;
        }
        if(movingDown)
        {
            ballSprite.centerY += velocityY;
        } else
        {
            ballSprite.centerY -= velocityY;
        }
        // Outside x 5 to 171 the x direction flips, and the ball comes back on the following
        // moves.
        if(ballSprite.centerX < 5 || ballSprite.centerX > screenWidth - 5)
        {
            curvingLeft = !curvingLeft;
        }
        // Above y 52 and within 28 px of either side, the ball is turned down toward the home
        // goal, so a goal at the top has to come through the middle. This also ends a power shot
        // (64).
        if(ballSprite.centerY < 52 && (ballSprite.centerX < 28 || ballSprite.centerX > screenWidth - 28))
        {
            lastTouchedId = -1;
            movingDown = true;
            if(screenState == 64)
            {
                setSpriteState(ballSprite, 1);
                screenState = 58;
            }
        }
    }

    /**
     * Applies the item in the given slot of side who (0 home, 1 away), then empties the slot
     * whatever the item did.
     */
    private void runEffect(int who, int slot) {
        int effectType = effectSlots[who][slot];
        if(effectType == 0)
            return;
        switch(effectType)
        {
        // Type 1: an instant shot straight ahead at y speed 15, skipping the kick wait, played in
        // state 64.
        case 1: // '\001'
            if(who == 0)
            {
                setSpriteState(playerSprite, 7);
                setSpriteState(ballSprite, 2);
                movingDown = false;
                kickActive = true;
                ballAttached = false;
                velocityX = 0;
                velocityY = 15;
            } else
            {
                Sprite aiSprite = (Sprite)sprites.elementAt(4);
                setSpriteState(aiSprite, 7);
                setSpriteState(ballSprite, 3);
                movingDown = true;
                kickActive = true;
                awayKeeperHolding = false;
                velocityX = 0;
                velocityY = 15;
            }
            screenState = 64;
            break;

        // Type 2 fills the home power bar to its maximum and starts the aim swing at once. For the
        // away side it does nothing but is still used up.
        case 2: // '\002'
            if(who == 0)
            {
                speedSprite.centerX = playerSprite.centerX;
                speedSprite.centerY = playerSprite.centerY - 15;
                setSpriteState(speedSprite, 0);
                powerCharging = false;
                powerReleased = true;
                powerValue = powerMax[0];
            }
            break;

        // Type 3 adds five minutes to the clock, even in an untimed match.
        case 3: // '\003'
            minutesLeft += 5;
            break;

        // Type 4 lists the opponent's visible outfielders as red-card targets and enters state 72
        // to pick one. The list size comes from remainingTargets, which drops by one per card.
        case 4: // '\004'
        {
            int targetCount = 0;
            targetIndex = 0;
            if(who == 0)
            {
                targetTimer = 40;
                targets = new Params[remainingTargets[1]];
                for(int k = 0; k < targets.length; k++)
                {
                    targets[k] = new Params(this);
                }

                for(int j = 1; j < sprites.size() - 1; j++)
                {
                    Sprite enemy = (Sprite)sprites.elementAt(j);
                    if(enemy.kind == awayTeam + 8 && enemy.visible)
                    {
                        targets[targetCount].x = enemy.centerX;
                        targets[targetCount].y = enemy.centerY;
                        targets[targetCount].spriteId = enemy.id;
                        targetCount++;
                    }
                }

                remainingTargets[1]--;
            } else
            {
                targetTimer = 40;
                targets = new Params[remainingTargets[0]];
                for(int k = 0; k < targets.length; k++)
                {
                    targets[k] = new Params(this);
                }

                for(int j = 1; j < sprites.size() - 1; j++)
                {
                    Sprite enemy = (Sprite)sprites.elementAt(j);
                    if(enemy.kind == homeTeam + 8 && enemy.visible)
                    {
                        targets[targetCount].x = enemy.centerX;
                        targets[targetCount].y = enemy.centerY;
                        targets[targetCount].spriteId = enemy.id;
                        targetCount++;
                    }
                }

                remainingTargets[0]--;
            }
            screenState = 72;
            break;
        }

        // Types 5 and 6 add +3 or -3 to the next kick's speeds.
        case 5: // '\005'
            curveSpeed = 3;
            break;

        case 6: // '\006'
            curveSpeed = -3;
            break;
        }
        effectSlots[who][slot] = 0;
    }

    protected final void hideNotify()
    {
        // The first hide after startup only moves initState from 1 to 2 and does not pause.
        if(initState == 1)
        {
            initState++;
            return;
        }
        // Skipping when already paused keeps pausedScreen from being overwritten with the pause
        // state itself; skipping after a quit (-1) lets the game loop end.
        if(screenState != 68 && screenState != -1)
        {
            pauseGame();
        }
    }

    /**
     * Draws through Nokia DirectGraphics mirrored horizontally, anchored top-left (20).
     */
    public static void drawImageDirect(Graphics g, Image image, int x, int y)
    {
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(image, x, y, 20, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * Draws text such as "45:07" from a strip of 5-pixel glyphs, 6 px apart, at y 8. Each glyph is
     * clipped from the strip, and the caller's clip is restored at the end.
     */
    private static void drawDigits(Graphics g, Image digitsImage, String text, int startX, int startY, int digitWidth, int animFrame)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for(int i = 0; i < text.length(); i++)
        {
            String digit = text.substring(i, i + 1);
            int x = i * 6 + startX;
            // Glyphs are 5 pixels wide, starting at '0'; ':' follows the digits.
            int idx = digit.hashCode() - 48;
            // A one-char String's hashCode is its char code, so '0' gives 0 and ':' gives 10. The
            // strip is drawn shifted left by idx * 5 so that the wanted glyph falls inside the
            // clip.
            g.setClip(x, 8, 5, digitsImage.getHeight());
            g.drawImage(digitsImage, x - idx * 5, 8, 20);
        }

        g.setClip(clipX, clipY, clipW, clipH);
    }

    private static void drawPanel(Graphics g, Image frameImage, int x, int y, int w, int h, int flags)
    {
        // Nine-patch: the image is split into 3x3 cells for corners, edges and fill.
        int cw = frameImage.getWidth() / 3;
        int ch = frameImage.getHeight() / 3;
        // Centre fill: cells of cw by ch are cut from the image's middle cell, with the last row
        // and column cut short so they end cw and ch before the far edges. Example with cw 8 and w
        // 96: columns start at x + 8, x + 16, up to x + 80, ten in all.
        for(int i = y + ch; i < y + h - ch; i += ch)
        {
            int sh = ch;
            if(i > y + h - 2 * ch)
                sh = (y + h - ch) - i;
            for(int j = x + cw; j < x + w - cw; j += cw)
            {
                int sw = cw;
                if(j > x + w - 2 * cw)
                    sw = (x + w - cw) - j;
                g.setClip(j, i, sw, sh);
                g.drawImage(frameImage, j - cw, i - ch, 20);
            }

        }

        // Top and bottom edges use the image's top-middle and bottom-middle cells; drawing the
        // image 2 * ch higher puts its bottom row inside the clip.
        for(int j = x + cw; j < x + w - cw; j += cw)
        {
            int sw = cw;
            int sh = ch;
            if(j > x + w - 2 * cw)
                sw = (x + w - cw) - j;
            g.setClip(j, y, sw, sh);
            g.drawImage(frameImage, j - cw, y, 20);
            g.setClip(j, (y + h) - ch, sw, sh);
            g.drawImage(frameImage, j - cw, (y + h) - ch - 2 * ch, 20);
        }

        // Left and right edges use the image's middle-left and middle-right cells, shifted the
        // same way.
        for(int i = y + ch; i < y + h - ch; i += ch)
        {
            int sh = ch;
            int sw = cw;
            if(i > y + h - 2 * ch)
                sh = (y + h - ch) - i;
            g.setClip(x, i, sw, sh);
            g.drawImage(frameImage, x, i - ch, 20);
            g.setClip((x + w) - cw, i, sw, sh);
            g.drawImage(frameImage, (x + w) - cw - 2 * cw, i - ch, 20);
        }

        // Corners come from the image's four corner cells.
        g.setClip(x, y, cw, ch);
        g.drawImage(frameImage, x, y, 20);
        g.setClip((x + w) - cw, y, cw, ch);
        g.drawImage(frameImage, (x + w) - cw - 2 * cw, y, 20);
        g.setClip(x, (y + h) - ch, cw, ch);
        g.drawImage(frameImage, x, (y + h) - ch - 2 * ch, 20);
        g.setClip((x + w) - cw, (y + h) - ch, cw, ch);
        g.drawImage(frameImage, (x + w) - cw - 2 * cw, (y + h) - ch - 2 * ch, 20);
        // Leaves the clip at the full screen rather than the caller's clip.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * x of a point on a circle of the given radius at (offset + angleDeg) mod 360 degrees, in
     * fixed point; 90 degrees gives 0.
     */
    private static int computeOffsetX(int radius, int angleDeg, int offset) {
        long angle = FixedMath.degreesToRadians(FixedMath.toFixed((offset + angleDeg) % 360));
        return FixedMath.toInt(FixedMath.multiply(FixedMath.toFixed(radius), FixedMath.cosine(angle)));
    }

    /**
     * Negated because screen y grows downward: 90 degrees gives -radius, above the centre.
     */
    private static int computeOffsetY(int radius, int angleDeg, int offset) {
        long angle = FixedMath.degreesToRadians(FixedMath.toFixed((offset + angleDeg) % 360));
        return -FixedMath.toInt(FixedMath.multiply(FixedMath.toFixed(radius), FixedMath.sine(angle)));
    }

    /**
     * Drops the sprite list, the images of every screen and most menus before the next screen
     * loads, so the art of only one screen is held at a time. selectImage, splashImage,
     * loadingSprite, the help box, and the lineup and result menus are not touched here.
     */
    private void unloadImages() {
        sprites.removeAllElements();
        backgroundImage = null;
        foregroundImage = null;
        pointerImage = null;
        mainTextImage = null;
        iconImage = null;
        groundImage = null;
        ground1Image = null;
        timeImage = null;
        playerSprite = null;
        ballSprite = null;
        speedSprite = null;
        itemSprite = null;
        umpireSprite = null;
        upFgImage = null;
        downFgImage = null;
        speedYImage = null;
        redCardImage = null;
        startFgImage = null;
        flagImages = null;
        goalImage = null;
        startTextImage = null;
        startPointImage = null;
        soundImage = null;
        soundOnImage = null;
        soundPointImage = null;
        rectImage = null;
        teamTextImage = null;
        flagImage = null;
        teamNameImage = null;
        lineupTextImage = null;
        lineupImage = null;
        lineupPointImages = null;
        overlayImage = null;
        judgeImage = null;
        mainImage = null;
        mainKeyImage = null;
        endingTextImage = null;
        pointImage = null;
        smallFlagImage = null;
        winImage = null;
        systemPointImage = null;
        systemTextImage = null;
        systemSoundImage = null;
        mainMenu = null;
        continueMenu = null;
        gameModeMenu = null;
        teamMenu = null;
        systemMenu = null;
        System.gc();
    }

    /**
     * -6 is the left soft key, -5 select; KEY_NUM5 is the '5' key.
     */
    public static boolean isFireKey(int keyCode)
    {
        return keyCode == -6 || keyCode == KEY_NUM5 || keyCode == -5;
    }

    /**
     * Routes a key according to the current screen. Only unpausing works while inputLocked is set.
     */
    @Override
    public final void keyPressed(int keyCode)
    {
        // The right soft key leaves pause. Music restarts unless play was paused from the system
        // menu, where it was already off.
        if(screenState == 68 && keyCode == -7)
        {
            pauseImage = null;
            System.gc();
            if(pausedScreen != 61)
                music.playLoop();
            screenState = pausedScreen;
            pausedScreen = -1;
            return;
        }

        if(inputLocked)
            return;

        switch(screenState)
        {
        // Left adds 72 degrees and right takes 72 away. Input stays locked until paint has turned
        // the wheel to menuTarget, three frames of 24 degrees.
        case 49: // '1'
            mainMenu.handleKey(keyCode);
            if(keyCode == KEY_NUM4 || keyCode == -3)
            {
                menuTarget += 72;
                inputLocked = true;
                return;
            }
            if(keyCode == KEY_NUM6 || keyCode == -4)
            {
                menuTarget -= 72;
                inputLocked = true;
                return;
            }
            break;

        // Any key leaves the title for the wheel menu.
        case 51: // '3'
            screenState = 49;
            return;

        case 53: // '5'
            exitToMenu();
            return;

        case 54: // '6'
            // Key 4 or left turns sound on, key 6 or right turns it off, and the right soft key
            // goes back.
            if(keyCode == KEY_NUM4 || keyCode == -3)
            {
                soundMuted = false;
                music.playLoop();
                return;
            }
            if(keyCode == KEY_NUM6 || keyCode == -4)
            {
                soundMuted = true;
                music.stopAndRewind();
                return;
            }
            if(keyCode == -7)
            {
                screenState = 49;
                return;
            }
            break;

        case 55: // '7'
            messageBox.handleKey(keyCode);
            if(keyCode == -7)
            {
                messageBox = null;
                mainMenu.activate();
                screenState = 49;
            }
            repaint();
            return;

        // Startup sound prompt: the left soft key turns sound on and the right soft key turns it
        // off; both go on to the menus.
        case 57: // '9'
            if(keyCode == -6)
            {
                soundMuted = false;
                music.playLoop();
                gotoMainMenu();
                return;
            }
            if(keyCode == -7)
            {
                soundMuted = true;
                music.stopAndRewind();
                gotoMainMenu();
                return;
            }
            break;

        case 58: // ':'
            switch(keyCode)
            {
            case -7: // right soft key
                pauseGame();
                break;

            // The system menu stops the music and freezes animations. State 61 runs no play logic,
            // so the match waits.
            case -6: // left soft key
            {
                music.stopAndRewind();
                systemPointImage = loadImage("/Image/main/startPoint.png");
                systemTextImage = loadImage("/Image/system/systemText.png");
                systemSoundImage = loadImage("/Image/system/systemSound.png");
                Image menuImgs[] = new Image[4];
                systemMenu = new GridMenu(menuImgs, 0, 0, 4, 1);
                animationEnabled = false;
                screenState = 61;
                return;
            }

            // The first fire press stops the power bar and shows the aim. The second kicks with
            // the aim paint has swung to, worked out as in the auto-kick.
            case -5:
            case KEY_NUM5:
                if(playerSprite.state == 2)
                {
                    if(powerCharging && !powerReleased)
                    {
                        speedSprite.centerX = playerSprite.centerX;
                        speedSprite.centerY = playerSprite.centerY - 15;
                        setSpriteState(speedSprite, 0);
                        powerCharging = false;
                        powerReleased = true;
                        return;
                    }
                    if(!powerCharging && powerReleased)
                    {
                        if(Math.abs(swingAngle - 4) > 2)
                        {
                            velocityX = powerValue + curveSpeed;
                            velocityY = 4 - Math.abs(swingAngle - 4) + 2;
                        } else
                        {
                            velocityX = (swingAngle - 4) * 3;
                            velocityY = powerValue + curveSpeed;
                        }
                        powerReleased = false;
                        chargeActive = false;
                        setSpriteState(playerSprite, 7);
                        return;
                    }
                }
                return;

            case -4: // '\u00FC'
            case KEY_NUM6:
                rightHeld = true;
                return;

            case -3: // '\u00FD'
            case KEY_NUM4:
                leftHeld = true;
                return;

            // Keys 1 and 3 dive from idle. While the keeper holds the ball, keys 1, 2 and 3 use
            // item slots 0, 1 and 2.
            case KEY_NUM1:
                if(playerSprite.state < 1)
                {
                    setSpriteState(playerSprite, 4);
                    return;
                }
                if(playerSprite.state == 2)
                {
                    runEffect(0, 0);
                    return;
                }
                return;

            case KEY_NUM2:
                if(playerSprite.state == 2)
                {
                    runEffect(0, 1);
                    return;
                }
                return;

            case KEY_NUM3:
                if(playerSprite.state < 1)
                {
                    setSpriteState(playerSprite, 3);
                    return;
                }
                if(playerSprite.state == 2)
                {
                    runEffect(0, 2);
                    return;
                }
                return;

            default:
                break;
            }
            return;

        case 59: // ';'
            lineupMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                gotoTeamMenu();
                return;
            }
            break;

        case 61: // '='
            systemMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                resumeGame();
                return;
            }
            break;

        case 65: // 'A'
            resultMenu.handleKey(keyCode);
            return;

        case 67: // 'C'
            teamMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                gotoModeMenu();
                return;
            }
            break;

        case 72: // 'H'
            switch(keyCode)
            {
            // Fire sends the highlighted target off at once; keys 4 and 6 move the highlight with
            // wrap-around.
            case -5: // '\u00FB'
            case KEY_NUM5:
                for(int i = 1; i < sprites.size() - 1; i++)
                {
                    Sprite sprite = (Sprite)sprites.elementAt(i);
                    if(targets[targetIndex].spriteId == sprite.id)
                        setSpriteState(sprite, 2);
                }

                screenState = 73;
                break;

            case -4: // '\u00FC'
            case KEY_NUM6:
                targetIndex++;
                if(targetIndex > targets.length - 1)
                {
                    targetIndex = 0;
                    return;
                }
                break;

            case -3: // '\u00FD'
            case KEY_NUM4:
                targetIndex--;
                if(targetIndex < 0)
                {
                    targetIndex = targets.length - 1;
                    return;
                }
                break;
            }
            break;

        case 74: // 'J'
            gameModeMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                gotoMainMenu();
                return;
            }
            break;

        // The continue choice is drawn over the mode menu, so going back returns to 74 without
        // reloading.
        case 75: // 'K'
            continueMenu.handleKey(keyCode);
            if(keyCode == -7)
            {
                screenState = 74;
                return;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Any key release clears both directions, even the release of a key that was not a direction.
     */
    protected final void keyReleased(int keyCode)
    {
        if(screenState == -1)
            return;
        rightHeld = false;
        leftHeld = false;
    }

    /**
     * Compares a's box from boxesA with b's box from boxesB for their current frames, each {x1,
     * y1, x2, y2} relative to centerX and centerY. Touching edges count as a hit; a zero-size box
     * never hits.
     */
    private boolean isColliding(Sprite a, Sprite b) {
            byte[] boxA = a.boxesA[a.animState[0]];
            byte[] boxB = b.boxesB[b.animState[0]];
            int aX1 = boxA[0] + a.centerX;
            int aY1 = boxA[1] + a.centerY;
            int aX2 = boxA[2] + a.centerX;
            int aY2 = boxA[3] + a.centerY;
            int bX1 = boxB[0] + b.centerX;
            int bY1 = boxB[1] + b.centerY;
            int bX2 = boxB[2] + b.centerX;
            int bY2 = boxB[3] + b.centerY;
            // Example: a at (50, 60) with box {-4, -4, 4, 4} spans x 46 to 54; b at (57, 60) with
            // box {-3, -3, 3, 3} spans x 54 to 60. They touch at x 54 and collide.
            boolean separate = bX1 > aX2;
            if(separate)
            {
                separate = true;
            } else
            if(aX1 > bX2)
            {
                separate = true;
            } else
            if(bY1 > aY2)
            {
                separate = true;
            } else
            if(aY1 > bY2)
            {
                separate = true;
            } else
            if(aX1 == aX2 && aY1 == aY2)
            {
                separate = true;
            } else
            if(bX1 == bX2 && bY1 == bY2)
                separate = true;
            else
                separate = false;
            return !separate;
        }

    /**
     * Called with the menu that fired and the chosen index; each branch compares target by
     * identity with one of the menu fields.
     */
    public final void onMenuAction(Object target, int selectedIndex)
    {
        if(target == mainMenu)
        {
            switch(selectedIndex)
            {
            case 0: // '\0'
                gotoModeMenu();
                return;

            case 1: // '\001'
                screenState = 54;
                return;

            case 2: // '\002'
            case 3: // '\003'
            {
                // Help items 2 and 3 map to helpTexts 0 and 1.
                String msg = helpTexts[mainMenu.selectedIndex() - 2];
                int lineWidth = screenWidth - 20;
                int lineStart = 0;
                int widthAccum = 0;
                Vector lines = new Vector();
                msg = msg + '\n';
                // Wrap the text into lines that fit the screen width.
                for(int i = 0; i < msg.length(); i++)
                {
                    // A line breaks when its width reaches 156 px or at a newline. On a width
                    // break the current char starts the next line; a newline char is dropped. The
                    // newline appended above makes sure the last line is added.
                    widthAccum += font.charWidth(msg.charAt(i));
                    if(widthAccum >= lineWidth || msg.charAt(i) == '\n')
                    {
                        lines.addElement(msg.substring(lineStart, i));
                        lineStart = i;
                        if(msg.charAt(i) == '\n')
                            lineStart++;
                        widthAccum = 0;
                    }
                }

                String text[] = new String[lines.size()];
                for(int i = 0; i < lines.size(); i++)
                {
                    text[i] = (String)lines.elementAt(i);
                }

                messageBox = new GridMenu(null, text, -2, 5, 15, 1, screenWidth);
                messageBox.enabled = false;
                messageBox.highlightColor = 0xffffff;
                // More than 15 lines turn on scrolling, which state 55 ticks in run().
                if(text.length > 15)
                    messageBox.scrolling = true;
                previousScreen = screenState;
                screenState = 55;
                return;
            }

            // Quit ends the game loop, stops the music and calls GameMidlet.quit().
            case 4: // '\004'
                screenState = -1;
                if(music != null)
                    music.stopAndRewind();
                GameMidlet.quit();
                break;
            }
            return;
        }
        if(target == gameModeMenu)
        {
            switch(selectedIndex)
            {
            // Quick matches go through the interstitial (76): 0 for untimed, 1 for timed.
            case 0: // '\0'
                loadScreen(0);
                return;

            case 1: // '\001'
                loadScreen(1);
                return;

            // Continue mode opens its new-or-load choice over the mode menu.
            case 2: // '\002'
                continueGame = true;
                continueMenu.reset();
                screenState = 75;
                break;
            }
            return;
        }
        if(target == continueMenu)
        {
            switch(selectedIndex)
            {
            case 0: // '\0'
                gotoTeamMenu();
                return;
            // Load reads record 1 of the store: the home team, then the last beaten away team, as
            // written by the save option. An empty store starts a new campaign, and a read error
            // does nothing.
            case 1: // '\001'
                try {
                    RecordStore rs = RecordStore.openRecordStore("GirlFI", true);
                    if(rs.getNumRecords() <= 0)
                    {
                        rs.closeRecordStore();
                        gotoTeamMenu();
                        return;
                    }
                    byte b[] = rs.getRecord(1);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
                    homeTeam = in.readInt();
                    awayTeam = in.readInt();
                    in.close();
                    rs.closeRecordStore();
                    // Moves past the saved opponent to the next one.
                    nextAwayTeam();
                    return;
                } catch (Exception e) {
                    break;
                }
            }
            return;
        }
        if(target == teamMenu)
        {
            // Opponents start at team 0, or at 1 if the player picked team 0.
            homeTeam = selectedIndex;
            awayTeam = 0;
            if(awayTeam == homeTeam)
                awayTeam++;
            gotoLineupMenu();
            return;
        }
        if(target == lineupMenu)
        {
            homeLineup = selectedIndex;
            // Any action other than 0 or 1 makes state 76 enter the match with the chosen teams.
            loadScreen(10);
            return;
        }
        if(target == systemMenu)
        {
            switch(selectedIndex)
            {
            case 0: // '\0'
                resumeGame();
                break;

            case 1: // '\001'
                // Only flips the flag; the music is neither started nor stopped here.
                soundMuted = !soundMuted;
                return;

            case 2: // '\002'
                exitToMenu();
                return;

            case 3: // '\003'
                screenState = -1;
                if(music != null)
                    music.stopAndRewind();
                GameMidlet.quit();
                return;
            }
            return;
        }
        if(target == resultMenu)
        {
            // In continue mode the options depend on resultType: a win offers next opponent, save
            // and main menu; a loss only main menu; a draw offers replay and main menu. Outside
            // continue mode any choice returns to the main menu.
            if(continueGame)
            {
                switch(resultType)
                {
                case 0: // '\0'
                    switch(selectedIndex)
                    {
                    case 0:
                        nextAwayTeam();
                        return;
                    case 1:
                        // Saves the home and away teams as two ints in record 1, adding the record
                        // the first time. It then shows the saving message (56), which returns to
                        // this screen after 20 frames.
                        saveTicks = 0;
                        try {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            DataOutputStream out = new DataOutputStream(bytes);
                            out.writeInt(homeTeam);
                            out.writeInt(awayTeam);
                            RecordStore rs = RecordStore.openRecordStore("GirlFI", true);
                            if(rs.getNumRecords() > 0)
                            {
                                rs.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
                            } else
                            {
                                rs.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
                            }
                            out.close();
                            rs.closeRecordStore();
                        } catch (Exception e) {}
                        previousScreen = screenState;
                        screenState = 56;
                        return;
                    case 2:
                        gotoMainMenu();
                        break;
                    }
                    return;
                case 1: // '\001'
                    gotoMainMenu();
                    return;
                case 2: // '\002'
                    switch(selectedIndex)
                    {
                    case 0:
                        // Draw replay: the clock is off and pendingRestart is set, so the score
                        // carries over and the next goal ends the match.
                        secondsLeft = 0;
                        minutesLeft = 0;
                        timerEnabled = false;
                        pendingRestart = true;
                        enterMatch();
                        return;
                    case 1:
                        gotoMainMenu();
                        return;
                    default:
                        return;
                    }
                }
                return;
            }
            gotoMainMenu();
        }
    }

    /**
     * Shows the loading animation in state 60 and locks input until loaded becomes true. An
     * UpdateThread is created with this canvas.
     */
    private void startLoading() {
        loaded = false;
        Image[] images = new Image[1];
        images[0] = loadImage("/Image/loading.png");
        // Goes through openResource, which returns null until initState reaches 1.
        TileData animData = loadSpriteData("/Image/loading.bin");
        loadingSprite = new Sprite(images, animData);
        new UpdateThread(this);
        screenState = 60;
        inputLocked = true;
    }

    private void loadScreen(int action)
    {
        nextAction = action;
        nextState = 76;
        startLoading();
    }

    /**
     * Frees the previous screen, then loads the art and the state for gameState. It sets loaded as
     * its last step, which state 60 waits for.
     */
    public final void loadScreenAssets(int gameState) {
        unloadImages();
        switch(gameState)
        {
            // Load main menu images.
            case 51:
            {
                mainImage = loadImage("/Image/main/main.png");
                mainKeyImage = loadImage("/Image/main/mainKey.png");
                backgroundImage = loadImage("/Image/main/mainBg.png");
                foregroundImage = loadImage("/Image/main/mainFg.png");
                pointerImage = loadImage("/Image/main/mainPoint.png");
                iconImage = loadImage("/Image/main/mainIcon.png");
                mainTextImage = loadImage("/Image/main/mainText.png");
                soundImage = loadImage("/Image/main/sound.png");
                soundOnImage = loadImage("/Image/main/isSound.png");
                soundPointImage = loadImage("/Image/main/soundPoint.png");
                menuTarget = 0;
                menuScroll = 0;
                music.playLoop();
                Image[] images = new Image[5];
                mainMenu = new GridMenu(images, 4, 4, 1, 5);
                break;
            }

            // Load lineup selection images.
            case 59:
            {
                // The lineup screen also sets up a timed match of 90 minutes.
                secondsLeft = 0;
                minutesLeft = 90;
                timerEnabled = true;
                awayLineup = 0;
                tickCounter = 0;
                backgroundImage = loadImage("/Image/main/mainBg.png");
                rectImage = loadImage("/Image/rect.png");
                lineupTextImage = loadImage("/Image/selectLineupText.png");
                lineupImage = loadImage("/Image/selectLineup.png");
                flagImage = loadImage("/Image/selectFlag.png");
                lineupPointImages = new Image[2];
                lineupPointImages[0] = loadImage("/Image/selectLineupPoint0.png");
                lineupPointImages[1] = loadImage("/Image/selectLineupPoint1.png");
                Image[] images = new Image[4];
                lineupMenu = new GridMenu(images, 4, 4, 2, 2);
                lineupMenu.wrap = true;
                break;
            }

            // Load team selection images.
            case 67:
            {
                timerEnabled = true;
                backgroundImage = loadImage("/Image/main/mainBg.png");
                rectImage = loadImage("/Image/rect.png");
                teamTextImage = loadImage("/Image/selectTeamText.png");
                flagImage = loadImage("/Image/selectFlag.png");
                teamNameImage = loadImage("/Image/selectTemaName.png");
                Image[] images = new Image[8];
                teamMenu = new GridMenu(images, 4, 4, 2, 4);
                teamMenu.wrap = true;
                break;
            }

            // Load gameplay images and sprites.
            case 69:
            {
                groundImage = loadImage("/Image/ground0.png");
                ground1Image = loadImage("/Image/ground1.png");
                upFgImage = loadImage("/Image/upFg.png");
                downFgImage = loadImage("/Image/downFg.png");
                speedYImage = loadImage("/Image/speedY.png");
                timeImage = loadImage("/Image/time.png");
                redCardImage = loadImage("/Image/redCard.png");
                startFgImage = loadImage("/Image/startFg.png");
                flagImages = new Image[2];
                flagImages[0] = loadImage("/Image/flag" + homeTeam + ".png");
                flagImages[1] = loadImage("/Image/flag" + awayTeam + ".png");
                smallFlagImage = loadImage("/Image/smallFlag.png");
                goalImage = loadImage("/Image/goal.png");
                int spriteId = 0;

                Image[] images = new Image[2];
                images[0] = loadImage("/Image/body0" + homeTeam + ".png");
                images[1] = loadImage("/Image/head0.png");
                TileData[] animData = new TileData[2];
                animData[0] = loadSpriteData("/Image/goalKeeper0.bin");
                animData[1] = loadSpriteData("/Image/qiuyuan0.bin");
                // Home keeper: id 0, kind equal to the home team, near the bottom at y 188.
                playerSprite = new Sprite(images, animData[0]);
                playerSprite.setKind(homeTeam);
                playerSprite.centerY = screenHeight - 20;
                playerSprite.id = 0;
                sprites.addElement(playerSprite);
                // 58 px between outfielders, the same spacing state 70 uses when it resets them.
                int formationSpacing = (screenWidth - 60) / 2;
                spriteId++;
                for(int i = 1; i < 4; i++)
                {
                    Sprite aiSprite = new Sprite(images, animData[1]);
                    // Outfield kind is team + 8, which tells outfielders from keepers, and home
                    // from away.
                    aiSprite.setKind(homeTeam + 8);
                    aiSprite.id = spriteId;
                    aiSprite.centerX = 30 + (i - 1) * formationSpacing;
                    aiSprite.centerY = homeLineupY[homeLineup % 4][i - 1];
                    sprites.addElement(aiSprite);
                    spriteId++;
                }

                Image[] awayImages = new Image[2];
                awayImages[0] = loadImage("/Image/body1" + awayTeam + ".png");
                awayImages[1] = loadImage("/Image/head1.png");
                TileData[] awayAnimData = new TileData[2];
                awayAnimData[0] = loadSpriteData("/Image/goalKeeper1.bin");
                awayAnimData[1] = loadSpriteData("/Image/qiuyuan1.bin");
                Sprite keeperSprite = new Sprite(awayImages, awayAnimData[0]);
                keeperSprite.setKind(awayTeam);
                // Away keeper at y 45, with id 4 at index 4.
                keeperSprite.centerY = 45;
                keeperSprite.id = 4;
                sprites.addElement(keeperSprite);
                spriteId++;

                for(int i = 1; i < 4; i++)
                {
                    Sprite aiSprite = new Sprite(awayImages, awayAnimData[1]);
                    aiSprite.setKind(awayTeam + 8);
                    aiSprite.id = spriteId;
                    aiSprite.centerX = 30 + (i - 1) * formationSpacing;
                    aiSprite.centerY = awayLineupY[awayLineup % 4][i - 1];
                    sprites.addElement(aiSprite);
                    spriteId++;
                }

                Image[] ballImages = new Image[1];
                ballImages[0] = loadImage("/Image/football.png");
                TileData ballData = loadSpriteData("/Image/football.bin");
                ballSprite = new Sprite(ballImages, ballData);
                setSpriteState(ballSprite, 0);
                // id 8 and the last index, so loops that stop at size() - 1 skip the ball.
                ballSprite.id = 8;
                ballSprite.centerX = screenWidth / 2;
                ballSprite.centerY = screenHeight / 2;
                sprites.addElement(ballSprite);

                Image[] speedImages = new Image[1];
                speedImages[0] = loadImage("/Image/speedX.png");
                TileData speedData = loadSpriteData("/Image/speedX.bin");
                speedSprite = new Sprite(speedImages, speedData);

                Image[] itemImages = new Image[1];
                itemImages[0] = loadImage("/Image/goods.png");
                TileData itemData = loadSpriteData("/Image/goods.bin");
                itemSprite = new Sprite(itemImages, itemData);

                Image[] umpireImages = new Image[1];
                umpireImages[0] = loadImage("/Image/umpire.png");
                TileData umpireData = loadSpriteData("/Image/umpire.bin");
                umpireSprite = new Sprite(umpireImages, umpireData);
                setSpriteState(umpireSprite, 0);
                velocityX = 0;
                velocityY = 0;
                kickActive = false;
                chargeActive = false;
                powerReleased = false;
                powerCharging = false;
                effectSlots = new int[2][3];
                itemType = 0;
                // Example: home team 1 gets a power bar from 5 to 16.
                powerMax[0] = teamRatings[homeTeam][0];
                powerMin[0] = teamRatings[homeTeam][1];
                powerMax[1] = teamRatings[awayTeam][0];
                powerMin[1] = teamRatings[awayTeam][1];
                remainingTargets = new int[2];
                // Three outfielders per side at the start, matching the outfielder loops above.
                remainingTargets[0] = 3;
                remainingTargets[1] = 3;
                bannerX = new int[2];
                awayKeeperHolding = false;
                ballAttached = false;
                // A draw replay keeps the score.
                if(!pendingRestart)
                    score = new int[2];
                if(random.nextInt() % 40 > 0)
                {
                    movingDown = true;
                } else
                {
                    movingDown = false;
                }
                goalTicks = 0;
                itemSpawned = 0;
                lastTouchedId = -1;
                animationEnabled = true;
                break;
            }

            // Load mode selection images.
            case 74:
            {
                backgroundImage = loadImage("/Image/main/mainBg.png");
                pointerImage = loadImage("/Image/main/selPoint0.png");
                iconImage = loadImage("/Image/main/selPoint1.png");
                mainTextImage = loadImage("/Image/main/selText.png");
                startTextImage = loadImage("/Image/main/startText.png");
                startPointImage = loadImage("/Image/main/startPoint.png");
                Image[] images = new Image[3];
                gameModeMenu = new GridMenu(images, 4, 4, 3, 1);
                Image[] continueImages = new Image[2];
                continueMenu = new GridMenu(continueImages, 4, 4, 2, 1);
                break;
            }

            case 76:
                frameTicks = 0;
                frameImage = loadImage("/Image/frame3.png");
                break;

            default:
                break;
        }
        loaded = true;
    }

    private void repaintIfRunning() {
        if(screenState == -1)
        {
            return;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * Draws the current state. Some states also advance counters here (menuScroll, itemCountdown,
     * powerValue, swingAngle, goalTicks, endTicks, saveTicks, frameTicks) and move sent-off
     * players, so these change once per repaint.
     */
    @Override
    protected final void paint(Graphics gfx) {
        if(initState < 1)
        {
            // During startup each paint decodes one of the 20 key strings; anchor 3 centres the
            // title image.
            if(decodeIndex < 20)
            {
                keyStrings[decodeIndex] = decodeString(keyStrings[decodeIndex]);
                decodeIndex++;
            }
            gfx.setColor(0);
            gfx.fillRect(0, 0, getWidth(), getHeight());
            gfx.setColor(0xffffff);
            if(titleImage != null)
                gfx.drawImage(titleImage, getWidth() / 2, getHeight() / 2, 3);
            return;
        }
        if(screenState == -1)
        {
            return;
        }
        gfx.setFont(font);
        switch(screenState)
        {
            case 49:
            gfx.drawImage(backgroundImage, 0, 0, 20);
            gfx.drawImage(foregroundImage, 240 - foregroundImage.getWidth() >> 1, 260, 20);
            // Wheel menu: the label of the selected item, five pointer discs and five icons,
            // placed every 72 degrees on a 40 px circle around (104, 130).
            drawFrame(gfx, mainTextImage, (240 - mainTextImage.getWidth()) / 2, 265, 0, mainMenu.selectedIndex() * 15, 57, 15);
            // Turns 24 degrees per frame, so a 72-degree step takes three frames.
            if(menuScroll > menuTarget)
            {
                menuScroll -= 24;
            } else
            if(menuScroll < menuTarget)
            {
                menuScroll += 24;
            }
            for(int i = 0; i < 5; i++)
            {
                drawFrame(gfx, pointerImage, 104 + computeOffsetX(40, 18, i * 72 + menuScroll), 130 + computeOffsetY(40, 18, i * 72 + menuScroll), 28, 0, 28, 28);
            }
            // Only when the wheel is still is the top position highlighted and input unlocked.
            if(menuScroll == menuTarget)
            {
                inputLocked = false;
                drawFrame(gfx, pointerImage, 104 + computeOffsetX(40, 0, 90), 130 + computeOffsetY(40, 0, 90), 0, 0, 28, 28);
            }
            for(int i = 0; i < 5; i++)
            {
                drawFrame(gfx, iconImage, 108 + computeOffsetX(40, 90, i * 72 + menuScroll), 134 + computeOffsetY(40, 90, i * 72 + menuScroll), i * 20, 0, 20, 20);
            }
            return;

            case 50:
            gfx.setColor(0xffffff);
            gfx.fillRect(0, 0, 240, 320);
            if(splashImage != null)
            {
                // Stage 0 shows the top 172 px of the logo image; stage 1 shows the rest, centred
                // vertically.
                int logoX = 240 - splashImage.getWidth() >> 1;
                if(splashStage == 0)
                {
                    drawFrame(gfx, splashImage, logoX, 74, 0, 0, 120, 172);
                    return;
                }
                int lowerHeight = splashImage.getHeight() - 172;
                drawFrame(gfx, splashImage, logoX, 320 - lowerHeight >> 1, 0, 172, 120, lowerHeight);
                return;
            }
            return;

            case 51:
            gfx.drawImage(mainImage, 0, 0, 20);
            gfx.drawImage(mainKeyImage, (240 - mainKeyImage.getWidth()) / 2, 237, 20);
            return;

            case 53:
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            gfx.drawImage(winImage, 0, 0, 20);
            break;

            case 54:
            gfx.drawImage(backgroundImage, 0, 0, 20);
            gfx.drawImage(soundImage, (240 - soundImage.getWidth()) / 2, 50, 20);
            for(int i = 0; i < 2; i++)
            {
                drawFrame(gfx, soundPointImage, 60 + i * 92, 190, 0, 0, 32, 17);
            }
            // The highlight frame sits on option 0 when sound is on and on option 1 when it is
            // muted.
            drawFrame(gfx, soundPointImage, 60 + (soundMuted ? 1 : 0) * 92, 190, 0, 17, 32, 17);
            for(int i = 0; i < 2; i++)
            {
                drawFrame(gfx, soundOnImage, 70 + i * 92, 192, i * 13, 0, 13, 13);
            }
            break;

            case 55:
            gfx.setColor(0x75a9);
            gfx.fillRect(0, 0, 240, 320);
            messageBox.paint(gfx);
            break;

            case 56:
            case 58:
            case 61:
            case 64:
            case 65:
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            {
                gfx.setColor(0);
                gfx.fillRect(0, 0, 240, 320);
                gfx.drawImage(ground1Image, 0, 0, 20);
                // Pitch drawing is offset by (32, 56), and sprite coordinates are relative to that
                // offset.
                gfx.translate(32, 56);
                gfx.drawImage(groundImage, 0, 0, 20);

                // Pairs each sprite's y with its index, so the sort below reorders indices without
                // touching the list.
                int spriteObjectCoordinates[] = new int[sprites.size()];
                int spriteObjectsIndexes[] = new int[sprites.size()];
                for(int i = 0; i < spriteObjectCoordinates.length; i++)
                {
                    spriteObjectCoordinates[i] = ((Sprite)sprites.elementAt(i)).centerY;
                    spriteObjectsIndexes[i] = i;
                }

                // Sort sprites by y so nearer ones are drawn last.
                for(int i = 0; i < spriteObjectCoordinates.length - 1; i++)
                {
                    int min = spriteObjectCoordinates[i];
                    int objectIndexTmp = spriteObjectsIndexes[i];
                    int sortedIndex = i;
                    for(int j = i + 1; j < spriteObjectCoordinates.length; j++)
                    {
                        if(spriteObjectCoordinates[j] < min)
                        {
                            min = spriteObjectCoordinates[j];
                            objectIndexTmp = spriteObjectsIndexes[j];
                            sortedIndex = j;
                        }
                    }
                    spriteObjectCoordinates[sortedIndex] = spriteObjectCoordinates[i];
                    spriteObjectCoordinates[i] = min;
                    spriteObjectsIndexes[sortedIndex] = spriteObjectsIndexes[i];
                    spriteObjectsIndexes[i] = objectIndexTmp;
                }

                for(int i = 0; i < spriteObjectsIndexes.length; i++)
                {
                    Sprite gameSprite = (Sprite)sprites.elementAt(spriteObjectsIndexes[i]);
                    if(gameSprite.visible)
                        drawAnimatedSprite(gfx, gameSprite, gameSprite.centerX, gameSprite.centerY, false, false);
                }

                // The pickup counts down only while it is drawn in play; otherwise it is parked
                // off the pitch at (-100, -100).
                if(itemCountdown > 0 && screenState == 58)
                {
                    drawAnimatedSprite(gfx, itemSprite, itemSprite.centerX, itemSprite.centerY, false, false);
                    itemCountdown--;
                } else
                {
                    itemSprite.centerX = -100;
                    itemSprite.centerY = -100;
                }
                gfx.drawImage(upFgImage, 0, 0, 20);
                String minStr;
                String secStr;
                // Clock shown as mm:ss with zero padding; for example, 5 min 7 s gives "05:07".
                if(minutesLeft < 10)
                    minStr = "0" + minutesLeft;
                else
                    minStr = String.valueOf(minutesLeft);
                if(secondsLeft < 10)
                    secStr = "0" + secondsLeft;
                else
                    secStr = String.valueOf(secondsLeft);
                String timeStr = minStr + ":" + secStr;
                drawDigits(gfx, timeImage, timeStr, 138, 8, 5, 1);
                // Small flags are 18 px cells laid out across the image, indexed by team.
                drawFrame(gfx, smallFlagImage, 15, 3, homeTeam * 18, 0, 18, 14);
                drawFrame(gfx, smallFlagImage, 80, 3, awayTeam * 18, 0, 18, 14);
                String scoreText = score[0] + ":" + score[1];
                drawDigits(gfx, timeImage, scoreText, 50, 8, 5, 1);
                int barY = screenHeight - downFgImage.getHeight();
                gfx.drawImage(downFgImage, 0, barY, 20);

                // While charging, the bar moves 2 per frame and turns at its bounds, which it can
                // pass by 1: with bounds 5 and 16 it runs 5, 7, ... 15, 17, then back down. The
                // aim swings 0 to 8 and back, one step per frame.
                if(chargeActive && screenState == 58)
                {
                    if(powerCharging)
                    {
                        if(powerDirection)
                        {
                            powerValue += 2;
                            if(powerValue >= powerMax[0])
                                powerDirection = !powerDirection;
                        } else
                        {
                            powerValue -= 2;
                            if(powerValue <= powerMin[0])
                                powerDirection = !powerDirection;
                        }
                    }
                    if(powerReleased)
                    {
                        if(swingAngle == 8)
                        {
                            angleIncreasing = false;
                        } else
                        if(swingAngle == 0)
                            angleIncreasing = true;
                        if(angleIncreasing)
                            swingAngle++;
                        else
                            swingAngle--;
                        drawSpriteFrame(speedSprite, gfx, speedSprite.centerX, speedSprite.centerY, swingAngle, false, false);
                    }
                }
                // Bar width is 63 * powerValue / powerMax[0] px; for example, 8 out of 16 gives
                // 31.
                gfx.setClip(7, barY + 15, 63 * powerValue / powerMax[0], 6);
                gfx.drawImage(speedYImage, 7, barY + 15, 20);
                gfx.setClip(0, 0, screenWidth, screenHeight);
                // Only the home side's item slots are shown, each with frame type - 1.
                for(int i = 0; i < effectSlots[0].length; i++)
                {
                    if(effectSlots[0][i] > 0)
                        drawSpriteFrame(itemSprite, gfx, 114 + i * 23, barY + 26, effectSlots[0][i] - 1, false, false);
                }

                if(screenState == 72)
                {
                    gfx.drawImage(redCardImage, targets[targetIndex].x - 4, targets[targetIndex].y - 40, 20);
                }
                // The chosen outfielder walks toward -x by walkSpeed each frame; past x -10 it is
                // hidden and play resumes.
                if(screenState == 73)
                {
                    for(int i = 1; i < sprites.size() - 1; i++)
                    {
                        Sprite sprite = (Sprite)sprites.elementAt(spriteObjectsIndexes[i]);
                        if(sprite.id == targets[targetIndex].spriteId)
                        {
                            sprite.centerX -= sprite.walkSpeed;
                            if(sprite.centerX < -10)
                            {
                                sprite.visible = false;
                                screenState = 58;
                            }
                        }
                    }

                }
                // Goal banner frame 0 for a home goal and frame 1 for an away goal.
                if(screenState == 70)
                {
                    goalTicks++;
                    drawFrame(gfx, goalImage, (screenWidth - 80) / 2, (screenHeight - goalImage.getHeight()) / 2, (awayScored ? 1 : 0) * 80, 0, 80, 80);
                }
                if(screenState == 69)
                {
                    goalTicks++;
                    // Intro: for 10 frames the away flag slides in from the left and the home flag
                    // from the right, 11 px per frame; the home flag is at 176 - 110 = 66 on frame
                    // 10. The start image follows until frame 24, and then the umpire.
                    if(goalTicks < 11)
                    {
                        bannerX[0] = screenWidth - goalTicks * 11;
                        bannerX[1] = -flagImages[1].getWidth() + goalTicks * 11;
                        gfx.drawImage(flagImages[1], bannerX[1], 50, 20);
                        gfx.drawImage(flagImages[0], bannerX[0], 110, 20);
                    } else
                    if(goalTicks < 25)
                    {
                        gfx.drawImage(flagImages[1], bannerX[1], 50, 20);
                        gfx.drawImage(flagImages[0], bannerX[0], 110, 20);
                        gfx.drawImage(startFgImage, (screenWidth - startFgImage.getWidth()) / 2, 80, 20);
                    } else
                    {
                        drawAnimatedSprite(gfx, umpireSprite, screenWidth / 2, screenHeight - 20, false, false);
                    }
                }
                if(screenState == 71)
                {
                    endTicks++;
                    gfx.drawImage(overlayImage, (screenWidth - overlayImage.getWidth()) / 2, (screenHeight - overlayImage.getHeight()) / 2, 20);
                }

                if(screenState == 65)
                {
                    // Option rows are 18 px apart; the selected row uses the lower half (y 17) of
                    // pointImage.
                    for(int i = 0; i < resultMenu.itemCount; i++)
                    {
                        if(i == resultMenu.selectedIndex())
                        {
                            drawFrame(gfx, pointImage, (screenWidth - pointImage.getWidth()) / 2, 48 + i * 18, 0, 17, 76, 17);
                        } else
                        {
                            drawFrame(gfx, pointImage, (screenWidth - pointImage.getWidth()) / 2, 48 + i * 18, 0, 0, 76, 17);
                        }
                        drawFrame(gfx, endingTextImage, (screenWidth - endingTextImage.getWidth()) / 2, 50 + i * 18, 0, resultOffsets[resultType][i], 49, 13);
                    }

                    gfx.drawImage(judgeImage, (screenWidth - judgeImage.getWidth()) / 2, screenHeight / 2 + 40, 20);
                }
                if(screenState == 61)
                {
                    for(int i = 0; i < 4; i++)
                    {
                        if(i == systemMenu.selectedIndex())
                        {
                            drawFrame(gfx, systemPointImage, (screenWidth - systemPointImage.getWidth()) / 2, 50 + i * 22, 0, 17, 76, 17);
                        } else
                        {
                            drawFrame(gfx, systemPointImage, (screenWidth - systemPointImage.getWidth()) / 2, 50 + i * 22, 0, 0, 76, 17);
                        }
                        drawFrame(gfx, systemTextImage, (screenWidth - systemTextImage.getWidth()) / 2, 52 + i * 22, 0, i * 13, 56, 13);
                    }

                    drawFrame(gfx, systemSoundImage, screenWidth / 2 + 15, 74, (soundMuted ? 1 : 0) * 13, 0, 13, 13);
                    drawFrame(gfx, selectImage, 4, screenHeight - selectImage.getHeight() - 2, 0, 0, 15, 13);
                    drawFrame(gfx, selectImage, screenWidth - 19, screenHeight - selectImage.getHeight() - 2, 15, 0, 15, 13);
                }
                // The saving message stays for 20 frames, then returns to previousScreen.
                if(screenState == 56)
                {
                    saveTicks++;
                    gfx.setColor(0xffffff);
                    gfx.drawString("\u6b63\u5728\u4fdd\u5b58", (screenWidth - gfx.getFont().stringWidth("\u6b63\u5728\u4fdd\u5b58")) / 2, screenHeight / 2, 20);
                    if(saveTicks > 20)
                    {
                        screenState = previousScreen;
                        return;
                    }
                }
                return;
            }

            case 57:
            gfx.setColor(0xa40000);
            gfx.fillRect(0, 0, 240, 320);
            gfx.drawImage(soundImage, (240 - soundImage.getWidth()) / 2, 70, 20);
            drawFrame(gfx, selectImage, 4, (320 - selectImage.getHeight()) - 2, 0, 0, 15, 13);
            drawFrame(gfx, selectImage, 221, (320 - selectImage.getHeight()) - 2, 30, 0, 15, 13);
            return;

            case 59:
            gfx.drawImage(backgroundImage, 0, 0, 20);
            drawPanel(gfx, rectImage, 72, 11, 96, 24, 0);
            gfx.drawImage(lineupTextImage, (240 - lineupTextImage.getWidth()) / 2, 16, 20);
            // Flags sit in a grid four cells wide of 34 by 26 px; team 6 is at (68, 26).
            drawFrame(gfx, flagImage, 15, 40, homeTeam % 4 * 34, (homeTeam / 4) * 26, 34, 26);
            drawFrame(gfx, flagImage, 192, 40, awayTeam % 4 * 34, (awayTeam / 4) * 26, 34, 26);
            gfx.translate(36, 0);
            for(int i = 0; i < 2; i++)
            {
                for(int j = 0; j < 2; j++)
                {
                    drawFrame(gfx, lineupImage, 10 + j * 78, 90 + i * 65, j * 69, i * 46, 69, 46);
                }

            }

            // The home pointer follows the menu selection; the away pointer shows the re-rolled
            // awayLineup.
            gfx.drawImage(lineupPointImages[0], pointerX[lineupMenu.selectedIndex()], pointerY[lineupMenu.selectedIndex()], 20);
            gfx.drawImage(lineupPointImages[1], pointerX[awayLineup], pointerY[awayLineup], 20);
            gfx.translate(-36, 0);
            break;

            case 60:
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            drawAnimatedSprite(gfx, loadingSprite, 200, 300, false, false);
            return;

            case 67:
            gfx.drawImage(backgroundImage, 0, 0, 20);
            gfx.translate(30, 0);
            drawPanel(gfx, rectImage, 40, 11, 96, 24, 0);
            drawPanel(gfx, rectImage, 0, 82, screenWidth, 104, 0);
            gfx.drawImage(teamTextImage, (screenWidth - teamTextImage.getWidth()) / 2, 16, 20);
            drawFrame(gfx, teamNameImage, (screenWidth - teamNameImage.getWidth()) / 2, 45, 0, teamMenu.selectedIndex() * 25, 58, 25);
            for(int i = 0; i < 2; i++)
            {
                for(int j = 0; j < 4; j++)
                {
                    drawFrame(gfx, flagImage, 10 + j * 42, 101 + i * 40, j * 34, i * 26, 34, 26);
                }

            }

            gfx.setColor(0xffff00);
            // Yellow frame around the selected flag cell of the 4 by 2 grid.
            gfx.drawRect(9 + teamMenu.selectedIndex() % 4 * 42, 100 + (teamMenu.selectedIndex() / 4) * 40, 35, 27);
            gfx.translate(-30, 0);
            break;

            case 68:
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            gfx.drawImage(pauseImage, (240 - pauseImage.getWidth()) / 2, (320 - pauseImage.getHeight()) / 2, 20);
            break;

            case 74:
            case 75:
            gfx.drawImage(backgroundImage, 0, 0, 20);
            for(int i = 0; i < 3; i++)
            {
                if(i == gameModeMenu.selectedIndex())
                {
                    gfx.drawImage(iconImage, 0, 50 + i * 20, 20);
                    drawFrame(gfx, mainTextImage, 45, 52 + i * 20, 0, i * 13, 60, 13);
                    continue;
                }
                gfx.drawImage(pointerImage, 0, 50 + i * 20, 20);
                drawFrame(gfx, mainTextImage, 35, 52 + i * 20, 0, i * 13, 60, 13);
            }

            // The continue choice is drawn over the mode list.
            if(screenState == 75)
            {
                for(int i = 0; i < 2; i++)
                {
                    if(i == continueMenu.selectedIndex())
                    {
                        drawFrame(gfx, startPointImage, (240 - startPointImage.getWidth()) / 2, 120 + i * 20, 0, 17, 76, 17);
                    } else
                    {
                        drawFrame(gfx, startPointImage, (240 - startPointImage.getWidth()) / 2, 120 + i * 20, 0, 0, 76, 17);
                    }
                    drawFrame(gfx, startTextImage, (240 - startTextImage.getWidth()) / 2, 122 + i * 20, 0, i * 13, 59, 13);
                }

            }
            break;

            case 76:
            gfx.drawImage(frameImage, 0, 0, 20);
            // After more than 10 frames, starts the match chosen by nextAction.
            if(frameTicks++ > 10)
            {
                switch(nextAction)
                {
                case 0: // '\0'
                    startRandomMatch(0);
                    return;

                case 1: // '\001'
                    startRandomMatch(1);
                    return;

                default:
                    enterMatch();
                    return;
                }
            }
            return;

            default:
            return;
        }
        // Soft key hint in the lower right corner.
        drawFrame(gfx, selectImage, 221, (320 - selectImage.getHeight()) - 2, 15, 0, 15, 13);
    }

    /**
     * Repaints, frees the match, and loads the main menu.
     */
    private void exitToMenu() {
        repaintIfRunning();
        unloadImages();
        systemMenu = null;
        System.gc();
        gotoMainMenu();
    }

    /**
     * Frees the system menu art, restarts the music and the animations, and returns to play.
     */
    private void resumeGame() {
        systemPointImage = null;
        systemTextImage = null;
        systemSoundImage = null;
        systemMenu = null;
        System.gc();
        music.playLoop();
        animationEnabled = true;
        screenState = 58;
    }

    /**
     * Remembers the current state so keyPressed can restore it on unpause.
     */
    private void pauseGame() {
        if(music != null)
            music.stopAndRewind();
        pauseImage = loadImage("/Image/system/pause.png");
        pausedScreen = screenState;
        screenState = 68;
    }

    /**
     * Draws the w by h region at (srcX, srcY) of img at (x, y) by clipping. The clip is reset to
     * the full screen, not restored to the caller's.
     */
    private static void drawFrame(Graphics gfx, Image img, int x, int y, int srcX, int srcY, int w, int h) {
        // Clip to the target area so only the source region is visible.
        gfx.setClip(x, y, w, h);
        gfx.drawImage(img, x - srcX, y - srcY, 20);
        // Restore the full-screen clip.
        gfx.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Standard RC4 key schedule over rc4Box; the key bytes repeat cyclically.
     */
    private void initRc4(byte[] key)
    {
        for (int i = 0; i < 256; i++)
            this.rc4Box[i] = (byte) i;
        int j = 0;
        for (int i = 0; i < 256; i++)
        {
            // Signed bytes are added and then masked to 0-255, which keeps j a valid index.
            j = j + this.rc4Box[i] + key[(i % key.length)] & 0xFF;
            byte k = this.rc4Box[i];
            this.rc4Box[i] = this.rc4Box[j];
            this.rc4Box[j] = k;
        }
        this.rc4I = 0;
        this.rc4J = 0;
    }

    /**
     * Hashes the string's default-charset bytes: start at 147, then from the last byte to the
     * first multiply by 147 and XOR the byte. Example: "A" (65) gives 147 * 147 ^ 65 = 21609 ^ 65
     * = 21544.
     */
    private static final int hashString(String text)
    {
        byte[] bytes = text.getBytes();
        int i = 147;
        try
        {
            int j = bytes.length;
            while (j > 0)
                i = i * 147 ^ bytes[(--j)];
            return i;
        } catch (Exception ignored) {
        }
        return i;
    }

    /**
     * Returns 0 until startup has finished.
     */
    public static long getStartTime()
    {
        return initState >= 1 ? System.currentTimeMillis() : 0L;
    }

    /**
     * Returns null until startup finishes. With no class given, a relative path gets a leading
     * slash.
     */
    public static InputStream openResource(Class resourceClass, String path)
    {
        return initState >= 1 ? resourceClass != null ?
            resourceClass.getResourceAsStream(path) :
            path.startsWith("/") ? "".getClass().getResourceAsStream(path) :
            "".getClass().getResourceAsStream("/" +
            path) : null;
    }

    /**
     * Subtracts 1 from each char and XORs the result with its position; for example, 'A' at
     * position 3 gives 64 ^ 3 = 67, 'C'.
     */
    private String decodeString(String text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        char c = '\000';
        for (int i = 0; i < chars.length; i++)
            chars[i] = ((char)(chars[i] - '\001' ^ c++));
        return new String(chars);
    }

    /**
     * XORs src with the RC4 keystream into dst. i and j persist, so consecutive calls continue one
     * stream.
     */
    private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int len)
    {
        int i = this.rc4I;
        int j = this.rc4J;
        for (int k = 0; k < len; k++)
        {
            i = i + 1 & 0xFF;
            j = j + this.rc4Box[i] & 0xFF;
            byte m = this.rc4Box[i];
            this.rc4Box[i] = this.rc4Box[j];
            this.rc4Box[j] = m;
            dst[(dstOffset + k)] = ((byte)(src[(srcOffset + k)] ^ this.rc4Box[(this.rc4Box[i] + this.rc4Box[j] & 0xFF)]));
        }
        this.rc4I = i;
        this.rc4J = j;
    }

    /**
     * Sets the standard SHA-1 initial words and a fresh 64-byte buffer and 80-word schedule.
     */
    private final void resetSha1State()
    {
        this.digestWord0 = 1732584193;
        this.digestWord1 = -271733879;
        this.digestWord2 = -1732584194;
        this.digestWord3 = 271733878;
        this.digestWord4 = 0;
        this.byteCount2 = 0L;
        this.bufferUsed = 0;
        this.digestWord4 = -1009589776;
        this.buffer = new byte[64];
        this.words = new int[80];
    }

    private static void writeBigEndianInt(byte[] bytes, int offset, int value)
    {
        bytes[offset] = ((byte)(value >>> 24));
        bytes[(offset + 1)] = ((byte)(value >>> 16));
        bytes[(offset + 2)] = ((byte)(value >>> 8));
        bytes[(offset + 3)] = ((byte)value);
    }

    /**
     * One SHA-1 compression of the 64 bytes at off: big-endian words, schedule expansion with a
     * 1-bit rotate, then four rounds of 20 steps, each round with its own function and constant.
     */
    private void processSha1Block(byte[] data, int off)
    {
        int[] x = this.words;
        for (int j = 0; j < 16; j++)
        {
            x[j] = (data[off] << 24 | (data[(off + 1)] & 0xFF) << 16 | (data[(off + 2)] & 0xFF) << 8 | data[(off + 3)] & 0xFF);
            off += 4;
        }
        for (int j = 16; j < 80; j++)
        {
            int t = x[(j - 3)] ^ x[(j - 8)] ^ x[(j - 14)] ^ x[(j - 16)];
            x[j] = (t << 1 | t >>> 31);
        }
        int m1 = this.digestWord0;
        int m2 = this.digestWord1;
        int m3 = this.digestWord2;
        int m4 = this.digestWord3;
        int m5 = this.digestWord4;
        int k;
        for (k = 0; k < 20; k++)
        {
            int t = (m1 << 5 | m1 >>> 27) + (m2 & m3 | (m2 ^ 0xFFFFFFFF) & m4) + m5 + x[k] + 1518500249;
            m5 = m4;
            m4 = m3;
            m3 = m2 << 30 | m2 >>> 2;
            m2 = m1;
            m1 = t;
        }
        for (; k < 40; k++)
        {
            int t = (m1 << 5 | m1 >>> 27) + (m2 ^ m3 ^ m4) + m5 + x[k] + 1859775393;
            m5 = m4;
            m4 = m3;
            m3 = m2 << 30 | m2 >>> 2;
            m2 = m1;
            m1 = t;
        }
        for (; k < 60; k++)
        {
            int t = (m1 << 5 | m1 >>> 27) + (m2 & m3 | m2 & m4 | m3 & m4) + m5 + x[k] + -1894007588;
            m5 = m4;
            m4 = m3;
            m3 = m2 << 30 | m2 >>> 2;
            m2 = m1;
            m1 = t;
        }
        for (; k < 80; k++)
        {
            int t = (m1 << 5 | m1 >>> 27) + (m2 ^ m3 ^ m4) + m5 + x[k] + -899497514;
            m5 = m4;
            m4 = m3;
            m3 = m2 << 30 | m2 >>> 2;
            m2 = m1;
            m1 = t;
        }
        this.digestWord0 += m1;
        this.digestWord1 += m2;
        this.digestWord2 += m3;
        this.digestWord3 += m4;
        this.digestWord4 += m5;
        // Counts bits, 512 per block.
        this.byteCount2 += 512L;
    }

    /**
     * Pads with 0x80, zeros and the 64-bit big-endian bit length, using an extra block when fewer
     * than 8 bytes remain after the 0x80. It then writes the five words big-endian. Example: 23
     * bytes in total put 0x80 at 23 and the length 184 in bytes 56 to 63.
     */
    private final void finishSha1(byte[] output, int outOffset)
    {
        byte[] padding = this.buffer;
        if (padding != null)
        {
            int idx = this.bufferUsed;
            long bitLen = this.byteCount2 + (idx << 3);
            padding[(idx++)] = -128;
            if (idx > 56)
            {
                while (idx < 64)
                {
                    padding[(idx++)] = 0;
                }
                processSha1Block(padding, 0);
                idx = 0;
            }
            while (idx < 56)
            {
                padding[(idx++)] = 0;
            }
            writeBigEndianInt(padding, 56, (int)(bitLen >> 32));
            writeBigEndianInt(padding, 60, (int)bitLen);
            processSha1Block(padding, 0);
            // Dropping the buffer makes a repeat call only write out the digest again.
            this.buffer = null;
            this.words = null;
        }
        writeBigEndianInt(output, outOffset, this.digestWord0);
        writeBigEndianInt(output, outOffset + 4, this.digestWord1);
        writeBigEndianInt(output, outOffset + 8, this.digestWord2);
        writeBigEndianInt(output, outOffset + 12, this.digestWord3);
        writeBigEndianInt(output, outOffset + 16, this.digestWord4);
    }

    private final byte[] computeSha1Digest()
    {
        byte[] output = new byte[20];
        finishSha1(output, 0);
        return output;
    }

    /**
     * Tops up a partial block first, hashes whole blocks straight from data, and keeps the
     * remainder in buffer.
     */
    private final void updateSha1(byte[] data, int off, int len)
    {
        if (this.bufferUsed > 0)
        {
            int needed = 64 - this.bufferUsed;
            if (len >= needed)
            {
                System.arraycopy(data, off, this.buffer, this.bufferUsed, needed);
                processSha1Block(this.buffer, 0);
                this.bufferUsed = 0;
                off += needed;
                len -= needed;
            }
        }
        while (len >= 64)
        {
            processSha1Block(data, off);
            off += 64;
            len -= 64;
        }
        System.arraycopy(data, off, this.buffer, this.bufferUsed, len);
        this.bufferUsed += len;
    }

    /**
     * Returns null until startup finishes.
     */
    public static Displayable getCurrentDisplayable()
    {
        return (Display.getDisplay(midlet).getCurrent() == null) ? null :
            (initState < 1) ? null :
            Display.getDisplay(midlet).getCurrent();
    }

    private void advanceInitState()
    {
        initState++;
    }

    private static int readBigEndianInt(byte[] bytes, int offset)
    {
        return (bytes[offset] & 0xFF) << 24 | (bytes[(offset + 1)] & 0xFF) << 16 | (bytes[(offset + 2)] & 0xFF) << 8 | bytes[(offset + 3)] & 0xFF;
    }

    /**
     * Blob layout: byte 0 must be magicByte, bytes 1-7 are mixed into the key, and bytes 8 onward
     * are RC4-encrypted. The RC4 key is the SHA-1 of bytes 1-7 followed by key. The plain text
     * holds a 4-byte length, a 4-byte marker that must be -1, the payload, and a 20-byte SHA-1 of
     * the 8 header bytes plus all plain bytes before it.
     */
    private byte[] verifyAndDecrypt(byte[] key, byte[] encrypted)
    {
        int encryptedLen = encrypted.length;
        // 36 bytes is the smallest blob: 8 header bytes, 8 length and marker bytes, and 20 digest
        // bytes.
        if ((encryptedLen < 36) || (encrypted[0] != this.magicByte))
            throw new IllegalArgumentException();
        resetSha1State();
        updateSha1(encrypted, 1, 7);
        updateSha1(key, 0, key.length);
        initRc4(computeSha1Digest());
        byte[] c = new byte[encryptedLen - 8];
        rc4Crypt(encrypted, 8, c, 0, encryptedLen - 8);
        resetSha1State();
        updateSha1(encrypted, 0, 8);
        // With the 652-byte array, c has 644 bytes; the digest covers 624 of them and sits at 624
        // to 643, and 616 payload bytes are copied.
        updateSha1(c, 0, encryptedLen - 28);
        byte[] digest = computeSha1Digest();
        for (int j = 0; j < 20; j++)
            if (digest[j] != c[(encryptedLen - 28 + j)])
                throw new IllegalArgumentException();
        int payloadLen = readBigEndianInt(c, 0);
        int magic = readBigEndianInt(c, 4);
        // payloadLen must be at least encryptedLen - 36, or the copy throws.
        byte[] result = new byte[payloadLen];
        if (magic == -1)
        {
            System.arraycopy(c, 8, result, 0, encryptedLen - 36);
            return result;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Builds a 16-byte key from two decoded 8-char strings and decrypts data with it; any failure
     * returns null.
     */
    private byte[] loadEncryptedData()
    {
        try
        {
            byte[] key = new byte[16];
            System.arraycopy(decodeString("3h;4bb?2").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("8c4326e@").getBytes(), 0, key, 8, 8);
            return verifyAndDecrypt(key, data);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Replaces data with the payload, turns its first 80 bytes into 20 decimal int strings and its
     * remainder into the title image. Any failure closes the MIDlet.
     */
    private void decodeResources()
    {
        try
        {
            data = loadEncryptedData();
            int i = 0;
            for (int j = 0; j < keyStrings.length; j++)
            {
                keyStrings[j] = String.valueOf((data[i] & 0xFF) << 24 | (data[(i + 1)] & 0xFF) << 16 | (data[(i + 2)] & 0xFF) << 8 | data[(i + 3)] & 0xFF);
                i += 4;
            }
            this.titleImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (this.titleImage == null)
                midlet.notifyDestroyed();
        }
        catch (Exception ignored) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws black copies one pixel up, left, right and down, then white on top, giving a 1-px
     * outline.
     */
    private static final void drawOutlinedText(Graphics g, String text, int x, int y)
    {
        g.setColor(0);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    /**
     * Hands the display back to the MIDlet once the splash ends.
     */
    public void finishSplash() throws Exception
    {
        ((GameMidlet) midlet).initDisplay();
        ((GameMidlet) midlet).showCanvas();
    }

    private void updateFrame() {
    }

    /**
     * Startup constructor: it sets 64 ms frames for 2048 ms and decrypts the blob before showing
     * itself full screen.
     */
    public FootballCanvas(MIDlet owner) {
        splashFrameMs = 64;
        frameBudget = 2048L;
        elapsedMs = 0L;
        midlet = owner;
        decodeResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * run() takes the splash branch while initState is 0 and the game branch after that.
     */
    public void startThread() {
        new Thread(this).start();
    }

    /**
     * True when checkValue0 differs from the hash of keyStrings[0] minus elapsedMs, which is 2048
     * once the splash has run; true means a mismatch.
     */
    public static boolean checkIntegrity0() {
        return checkValue0 != hashString(keyStrings[0]) - elapsedMs;
    }

    /**
     * Same test for keyStrings[3] against checkValue3.
     */
    public static boolean checkIntegrity1() {
        return checkValue3 != hashString(keyStrings[3]) - elapsedMs;
    }

    /**
     * Same test for keyStrings[17] against checkValue17.
     */
    public static boolean checkIntegrity2() {
        return checkValue17 != hashString(keyStrings[17]) - elapsedMs;
    }
}
