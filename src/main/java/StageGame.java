/*
 * Runs a falling-pair puzzle as a state machine on the game canvas. renderFrame draws and advances
 * whichever state GameCanvas.state holds, onUpdate turns key flags into menu moves, lane shifts,
 * rotations and item use, and the constructor schedules a GameTimerTask every 100 ms. The states
 * share the static fields below and treat GameCanvas.loaded as a first-frame signal: a transition
 * sets it, and the state's setup block runs once and clears it. A stage goes from the map through
 * loadStage, the loading screen and stage start into state 5 (falling pair), 15 (landed), 10
 * (check) and 8 (settle). It can detour to 12, 14 and 32, and ends in win (26) or lose (25).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.ui.AnimatedSprite;
import app.ui.DialogBox;
import app.ui.GameCanvas;
import app.ui.GraphicsUtil;
import app.ui.ImageSheet;
import app.ui.MusicPlayer;
import app.ui.RecordStoreHelper;

/**
 * 遊戲主畫面與狀態機。
 */
public class StageGame extends GameCanvas {
    /**
     * Frame cells for the SpriteSequences of the current stage or of the ending. loadStage and the
     * ending setup fill indexes from 0 upward, and any index a stage does not fill keeps the
     * sprite an earlier load put there. The loading screen nulls all eight when play is left
     * through pause or a result screen.
     */
    public static Sprite[] sprites;
    public static boolean idleFlag;
    /**
     * When this is the previous state, the sound menu stays open after a choice instead of handing
     * back (see onUpdate).
     */
    public static final byte STATE_SPLASH = 2;
    public static final boolean DEBUG = false;
    public static final byte STATE_EXIT = 30;
    /**
     * Six per-stage sequences built by loadStage. gameAnim loops while the pair falls, and
     * goodAnim and badAnim take over as cutsceneState selects them. winAnim and loseAnim replace
     * all of them once stageWon or stageLost is set, and startAnim plays only during stage start.
     */
    public static SpriteSequence gameAnim;
    public static SpriteSequence badAnim;
    public static SpriteSequence goodAnim;
    public static SpriteSequence loseAnim;
    public static SpriteSequence startAnim;
    public static SpriteSequence extraAnim;
    public static SpriteSequence winAnim;
    /**
     * Created in onInit. When demoFlag is set, paint lets it draw over the game, or instead of it
     * outside its countdown state.
     */
    public static TrialMenu overlay;
    public static boolean pausedFlag;
    /**
     * Read only by playMusic in this class. The title and pause menus toggle MusicPlayer.enabled
     * instead, so the two switches are separate.
     */
    public static boolean soundEnabled;
    public static final byte STATE_ENDING = 19;
    public static final byte STATE_SETTLE = 8;
    public static final byte STATE_QUIT = 31;
    public static final byte STATE_CHECK = 10;
    public static final byte STATE_SPECIAL = 12;
    public static final byte STATE_BONUS = 32;
    public static final byte STATE_HELP = 7;
    public static final byte STATE_LOADING = 23;
    public static final byte STATE_LOSE = 25;
    public static final byte STATE_PAUSE = 22;
    public static final byte[] stepValues;
    public static final byte STATE_CONFIRM = 24;
    public static final byte STATE_DROP = 16;
    public static final byte STATE_ITEM_END = 13;
    /**
     * Screen coordinates read by index throughout the drawing code, mostly as x,y pairs at
     * consecutive indexes. [6],[7] is the top-left of the 7-column board, which computeCellIndex
     * and every per-cell drawing offset from. [17] is the y that both falling tokens must pass
     * before an item key is accepted.
     */
    public static final short[] positionValues;
    public static final byte STATE_LANDED = 15;
    public static final byte STATE_CLEAR = 11;
    public static final byte STATE_RETRY = 27;
    public static final byte STATE_NEXT = 28;
    public static final byte STATE_MAP = 9;
    public static final byte STATE_SHIFT = 17;
    public static final byte STATE_SOUND = 21;
    public static final byte STATE_STAGE_START = 18;
    public static final byte STATE_ABOUT = 20;
    public static final byte STATE_ITEM_USE = 14;
    /**
     * Sizes read by index, mostly as width,height pairs. [0],[1] are one board cell, which
     * computeCellIndex divides by. [22],[23] are one cell of numberImage, which drawNumber also
     * takes as its step between digits.
     */
    public static final short[] layoutValues;
    public static final byte STATE_WIN = 26;
    public static ImageSheet imageSheet;
    public static final byte STATE_TITLE = 3;
    /**
     * Entry under the cursor in whichever menu is open: 0 to 4 on the title, 0 to 1 in the sound
     * menu, 0 to 3 in pause. Each menu's key handling wraps it at both ends.
     */
    public static byte menuIndex;
    public static Image spareImage;
    public static byte spareByte;
    public static final byte STATE_MENU = 4;
    /**
     * Four x,y offsets from the top of the thermometer bar where the spark appears when the bar is
     * full. resetStage fills them and drawThermometer steps through them.
     */
    public static final int[][] sparkOffsets;
    public static boolean readyFlag;
    public static byte spareCounter;
    /**
     * loadData and saveData parse and build a record body only when handed saveKeys[0]. The check
     * is a reference comparison, so callers pass the array element itself.
     */
    public static final String[] saveKeys;
    public static final byte STATE_INIT = 1;
    public static DialogBox dialog;
    /**
     * True until the sound menu has been answered once. While set, the title setup sends the
     * player there before building the title scene.
     */
    public static boolean firstRun;
    /**
     * Sub-step inside the current state, reused by each state with its own meaning. onUpdate reads
     * it to hold back input until the animation allows it: title phase 3, map and pause phase 1,
     * lose and win phase 2.
     */
    public static byte phase;
    public static final boolean USE_SOUND = true;
    public static Image abcdImage;
    public static SpriteSequence[] endingAnims;
    public static int bonusCount;
    /**
     * Which animation plays in the strip above the board: 1 the idle loop, 2 goodAnim, 3 badAnim.
     * drawComboBubble switches to 2, and the good and bad animations set it back to 1 when they
     * finish.
     */
    public static byte cutsceneState;
    public static Image animeBarImage;
    public static Image animeBackImage;
    public static Image arrowImage;
    /**
     * Set by the map's back keys. It tells the loading screen, coming from the map, to release the
     * map art and open the title instead of starting the stage.
     */
    public static boolean backToTitle;
    /**
     * While 10 or more, badAnim keeps looping with the arrow hidden. Pause phase 1 zeroes it on
     * every frame.
     */
    public static byte badCount;
    public static byte cellPhase;
    public static byte sparkIndex;
    public static Image boardImage;
    /**
     * Per item slot, the row of bubblesImage drawn in column 1 behind the item icon, or -1 for
     * none. onLoad step 5 resets both entries to -1.
     */
    public static byte[] slotIndex;
    /**
     * Token indexes into monsters: [0],[1] are the falling pair and [2],[3] the preview pair.
     * spawnMonsters moves 2 and 3 into 0 and 1 before creating new tokens for the preview.
     */
    public static byte[] activeSlots;
    public static int offsetX;
    public static int offsetY;
    /**
     * Every live token, indexed by the id it was created with. 77 entries cover the 7 by 11 board
     * plus the pair and preview. Board.cells holds these indexes, so an entry must stay valid
     * while a cell refers to it.
     */
    public static Token[] monsters;
    public static Image bubbleBombImage;
    public static Image bubblesImage;
    /**
     * Per stage, 1 once the stage has been won. The map draws the clear label from it, and
     * clearFlags[14] gates the ending.
     */
    public static byte[] clearFlags;
    public static Image clearLabelImage;
    public static int comboTick;
    /**
     * Length of the current combo chain. The banner and goodAnim show while it is 2 or more, and
     * drawComboBubble zeroes it once timerCycles runs more than 5 past popCount.
     */
    public static byte comboCount;
    public static int popCount;
    public static byte spareState;
    public static int comboX;
    public static Image comboImage;
    public static Image endingBackImage;
    public static Image cubeImage;
    /**
     * Chain size at the last resolve. The settle setup scores from it and then zeroes it, and the
     * check setup also zeroes it before resolving.
     */
    public static byte chainCount;
    public static boolean matchFlag;
    public static boolean linkFlag;
    public static boolean waitFlag;
    public static Image dreamcoImage;
    public static Image eatflowerImage;
    /**
     * Pairs left before a bonus may be rolled. It is set to 3, counted down by each new pair in
     * state 5, and reset to 3 whenever state 10 rolls, win or lose.
     */
    public static byte bonusCountdown;
    /**
     * Icon for the bonus talk box, or -1 for none. Only the stage 7 and 8 branches of the bonus
     * pick set it, to 0 or 2.
     */
    public static byte talkItem;
    public static int[] columnValues;
    public static int spareInt;
    public static boolean specialFlag;
    public static byte selectedIndex;
    /**
     * Up to seven board cell indexes that get smoke in the settle state. The settle setup zeroes
     * them, and an entry of 0 is treated as empty.
     */
    public static int[] clearedCells;
    public static Image fireImage;
    public static Image fireSmokeImage;
    public static Image floodImage1;
    public static Image floodImage2;
    /**
     * Per-stage rank shown from abcdImage on the map. It is set only when a result beats
     * stageBest: 0 for no points, 4 below 20000, 3 below 40000, 2 below 60000, 1 below 80000 and 5
     * from 80000 up, measured on sessionScore times 15.
     */
    public static byte[] stageRanks;
    /**
     * Number of special token types that can spawn, from 1 to 5 by stage. spawnMonsters draws a
     * type below it.
     */
    public static byte stageBand;
    public static boolean stageLost;
    /**
     * Points earned this stage. It is displayed, ranked and stored in stageBest multiplied by 15,
     * so 100 here shows as 1500.
     */
    public static int sessionScore;
    /**
     * Two-digit counter that starts at startScore and is capped at 99 wherever it is raised or
     * drawn. A new pair loses the stage when it is 0 or less and no bonus is waiting to be banked.
     */
    public static int totalScore;
    public static boolean stageWon;
    /**
     * Byte copy of totalScore taken when the stage ends, so the score display freezes while the
     * result animation runs.
     */
    public static byte savedScore;
    public static Image gameBackImage;
    public static Image gameOverImage;
    /**
     * Stage being played, 0 to 14. It picks the assets in loadStage, the special types, the bonus
     * odds and events, the music group and the thermometer height.
     */
    public static byte currentStage;
    /**
     * Two item slots as flag and kind pairs: [0] and [2] are 1 while the slot holds an item, and
     * [1] and [3] give the item's kind. The kind is drawn as a row of bubblesImage and passed to
     * PuzzleBoard.clearMatches when the item is fired.
     */
    public static byte[] slotStates;
    public static boolean showArrow;
    public static Image groveImage;
    /**
     * Help page shown, from 1 to 4. It picks the file help<N>.png.
     */
    public static byte helpPage;
    public static Image helpImage;
    /**
     * Index of the pending special token, or -1. spawnMonsters sets it, state 5 ages it, and
     * states 8, 10 and 12 read it.
     */
    public static byte activeMonster;
    public static byte spareIndex;
    /**
     * Which slot the item in flight came from, so item-use phase 3 empties only that slot.
     */
    public static boolean[] slotTaken;
    /**
     * True while a special token is pending, so at most one exists. State 5 clears it when the
     * special ages out, and state 12 clears it when the special fires.
     */
    public static boolean spawnLocked;
    public static int fireFrame;
    public static Image lightGlowImage;
    public static Image lightImage;
    /**
     * totalScore given to the player when play begins, computed in loadStage.
     */
    public static byte startScore;
    /**
     * Whatever TrialMenu.loadConfig returned in onInit. It decides whether paint hands the screen
     * to the overlay.
     */
    public static boolean demoFlag;
    public static boolean largeNumbers;
    /**
     * Step counter of the loading screen's phase 1. It also gives the number of bar segments drawn
     * and the icon position in the map and stage-start curtains.
     */
    public static byte loadingStep;
    public static Image loadingBarImage;
    public static Image loadingIconImage;
    public static Image loadingFrameImage;
    public static Image magmaImage1;
    public static Image magmaImage2;
    public static Image manImage1;
    public static Image manImage2;
    public static Image manImage;
    public static Image mapBallImage;
    public static Image mapIconImage;
    public static Image mapImage;
    public static Image numberImage;
    public static Image menuImage;
    public static Image menuSeaImage;
    public static Image menuBackImage;
    public static Image menuBkImage;
    public static Image menuCloudImage;
    public static Image menuWordsImage;
    /**
     * Column of the falling pair's anchor token, 0 to 6. Each new pair starts it at 3, and
     * onUpdate moves it only where the pair still clears the target column's limit.
     */
    public static int laneIndex;
    /**
     * Pixels the current pair has fallen. It grows 3 per frame, or 8 with keyEnabled, and
     * Token.place turns it and laneIndex into positions.
     */
    public static int fallOffset;
    public static Image netImage;
    /**
     * Frames since the bonus state began. paintGame picks the net cell from it.
     */
    public static byte sceneTick;
    /**
     * Ten points along which the bonus digits travel, with index 9 at the target point. onUpdate
     * lays them out when an item is fired.
     */
    public static int[] colPosX;
    public static int[] colPosY;
    public static Image numberSmallImage;
    public static Timer timer;
    public static byte[] stageUnlocked;
    public static int spareTimer;
    public static Image pillarImage;
    public static Image plankImage;
    /**
     * Copied from key 8 whenever that flag is set: false while GameCanvas.keyDown is true, true
     * otherwise. In state 5 it means fast drop. The help, map and pause menus require it before
     * stepping forward on key 8.
     */
    public static boolean keyEnabled;
    /**
     * 1-in-N odds for the bonus roll in state 10, set per stage by loadStage. Stage 0 never rolls.
     */
    public static byte bonusOdds;
    public static byte[] pairKinds;
    /**
     * Set on the frame the falling pair touches down. On the next frame state 5 moves to the
     * landed state.
     */
    public static boolean landed;
    public static Image rattanBarImage;
    public static Image rattanImage;
    public static int spareValue;
    /**
     * When true, state 12 skips PuzzleBoard.triggerEffect but still runs the rest of its sequence.
     */
    public static boolean skipItemEffect;
    public static byte spareMode;
    /**
     * Asks the settle state to run Board.resolve again after its smoke, so chains formed by
     * falling tokens are found.
     */
    public static boolean recheckBoard;
    /**
     * Rotation of the falling pair (0 to 3) during play, or the selected stage on the map. The
     * result screens set it to currentStage so the map reopens on the stage just played.
     */
    public static byte cursor;
    public static Image extraImage;
    /**
     * While set, the score digits jitter sideways by blinkOffset. Stage start clears it.
     */
    public static boolean blinkFlag;
    /**
     * Sideways shake of the full thermometer in pixels. resetStage sets it to 2, and
     * drawThermometer flips its sign.
     */
    public static byte thermoShake;
    public static boolean talkVisible;
    public static Image smokeImage;
    public static Image spiderImage;
    public static boolean stageStarted;
    public static int spareCount;
    public static int startFrame;
    public static Image stoneImage;
    public static Image sunImage;
    /**
     * Reference count for the combo banner. drawComboBubble compares it with popCount, and
     * resetStage zeroes it.
     */
    public static int timerCycles;
    public static Image talkBoxImage;
    /**
     * Cleared before Board.resolve and read afterwards. When set, the board changed and another
     * settle pass follows. The landed state also sets it when statues revert.
     */
    public static boolean freshFlag;
    /**
     * 0 or 1, toggled every 300 ms while the stage is not won. It picks which half of the water or
     * magma surface image is drawn.
     */
    public static byte blinkFrame;
    public static byte spareLevel;
    /**
     * Frame counter shared by every state and reset by whichever state needs it. The settle state
     * relies on the value its caller leaves, as explained there.
     */
    public static int tick;
    /**
     * Token of the landed pair with the larger y. The landed state puts the single smoke puff
     * under it.
     */
    public static byte lowerToken;
    public static byte activeKind;
    public static byte cellIndex;
    /**
     * Scratch positions reused by each state's animation. The meaning of each entry changes from
     * state to state and is set in that state's setup.
     */
    public static int[][] coords;
    public static int sparkX;
    public static int sparkY;
    public static AnimatedSprite thermoMarker;
    public static Image emptyImage = null;
    public static int spareWidth;
    public static byte shakeCount;
    /**
     * Current fill of the thermometer, compared with thermoMax. Filling it wins the stage in the
     * settle state.
     */
    public static int thermoLevel;
    /**
     * Height of the stage's thermometer and the fill needed to win: 50 on stage 0, otherwise 6 per
     * stage plus 58.
     */
    public static int thermoMax;
    public static int spareHeight;
    public static Image thermoFrame;
    public static Image thermoBar;
    public static Image thermoBoard;
    public static Image thermoBack;
    /**
     * Pixel offset of the score jitter, flipped between 1 and -1 every 30 ms while blinkFlag is
     * set.
     */
    public static byte blinkOffset;
    /**
     * Frame counter of the bonus digit animation, 0 to 23. drawScoreDigits advances and resets it.
     */
    public static byte bonusTick;
    public static GameTimerTask frameTask;
    public static Image titleImage;
    /**
     * Per-stage best, already multiplied by 15. It is raised when a result beats it, and saved and
     * drawn as five digits.
     */
    public static int[] stageBest;
    /**
     * Per-column y limit from Board.computeLanes, seven entries. Falling tokens stop there, and
     * lane moves and rotations test it.
     */
    public static int[] laneLimits;
    /**
     * Set by the bonus pick before each event 1. Water level 4 forces it true. Below that, a coin
     * flip gives false, or true only when some water exists.
     */
    public static boolean choiceFlag;
    /**
     * Set when an item is fired and cleared when the next pair lands. While true, states 8 and 10
     * return to play without GameCanvas.loaded, so the pair in the air continues instead of a new
     * one spawning.
     */
    public static boolean itemUsed;
    public static Image vaporImage;

    /** 棋盤上最多的泡泡數 */
    private static final byte MAX_MONSTERS = 77;
    /** 可同時使用的槽位數 */
    private static final byte MAX_SPAWN_SLOTS = 4;

    static {
        // Images start unloaded. onLoad, the setup blocks in renderFrame and the loading screen
        // load them as each state needs them, and null them again to free memory between screens.
        bubblesImage = null;
        bubbleBombImage = null;
        gameBackImage = null;
        mapImage = null;
        thermoBack = null;
        thermoFrame = null;
        thermoBoard = null;
        thermoBar = null;
        comboImage = null;
        manImage1 = null;
        manImage2 = null;
        smokeImage = null;
        lightGlowImage = null;
        fireImage = null;
        mapBallImage = null;
        numberImage = null;
        rattanImage = null;
        mapIconImage = null;
        rattanBarImage = null;
        vaporImage = null;
        animeBackImage = null;
        animeBarImage = null;
        boardImage = null;
        gameOverImage = null;
        numberSmallImage = null;
        floodImage1 = null;
        floodImage2 = null;
        lightImage = null;
        clearLabelImage = null;
        abcdImage = null;
        magmaImage1 = null;
        magmaImage2 = null;
        arrowImage = null;
        menuCloudImage = null;
        groveImage = null;
        pillarImage = null;
        titleImage = null;
        menuBkImage = null;
        menuSeaImage = null;
        menuBackImage = null;
        menuWordsImage = null;
        sunImage = null;
        plankImage = null;
        extraImage = null;
        loadingFrameImage = null;
        loadingBarImage = null;
        loadingIconImage = null;
        eatflowerImage = null;
        manImage = null;
        netImage = null;
        cubeImage = null;
        fireSmokeImage = null;
        talkBoxImage = null;
        stoneImage = null;
        spiderImage = null;
        menuImage = null;
        helpImage = null;
        dreamcoImage = null;
        endingBackImage = null;
        // Array sizes follow the game's fixed shape: 7 board columns, 2 item slots kept as flag
        // and kind pairs in 4 bytes, 4 pair slots, 15 stages, 10 points on the bonus digit path
        // and 77 tokens.
        columnValues = new int[7];
        laneLimits = new int[7];
        clearedCells = new int[7];
        pairKinds = new byte[2];
        coords = new int[4][4];
        activeSlots = new byte[4];
        slotIndex = new byte[2];
        slotStates = new byte[4];
        stageBest = new int[15];
        stageRanks = new byte[15];
        clearFlags = new byte[15];
        stageUnlocked = new byte[15];
        colPosX = new int[10];
        colPosY = new int[10];
        slotTaken = new boolean[2];
        // firstRun starts true so the first title visit opens the sound menu. freshFlag starts
        // true so the first combo number drops in.
        firstRun = true;
        freshFlag = true;
        monsters = new Token[MAX_MONSTERS];
        dialog = null;
        gameAnim = null;
        startAnim = null;
        goodAnim = null;
        badAnim = null;
        winAnim = null;
        loseAnim = null;
        // One slot for each of the fourteen ending sequences. The ending plays them one at a time
        // and nulls each slot as it finishes.
        endingAnims = new SpriteSequence[14];
        extraAnim = null;
        stageStarted = false;
        sprites = new Sprite[8];
        thermoMarker = null;
        imageSheet = new ImageSheet();
        stepValues = new byte[]{7, 2, 5};
        saveKeys = new String[]{"SCORE2", "GAME2", "GAMEROUND"};
        positionValues = new short[]{240, 320, 80, 15, 80, 30, 35, 40, 156, 60, 156, 75, 4, 96, 16, 120, 0, 59, 138, 58, 5, 65, -1,
                90, 11, 115, 30, 156, 68, 67, 117, 65, 133, 65, 100, 156, 79, 52, 108, 44, 0, 39, 109, 93, 154, 77, 15,
                44, 111, 186, 149, 186, 0, 67, 0, 83, 0, 3, 125, 0, -5, 60, 115, 80, 0, 90, 25, 57, 77, 29, 77, 17, 88,
                63, 4, 189, 0, 159, 151, 188};
        layoutValues = new short[]{15, 15, 105, 160, 16, 16, 8, 11, 10, 14, 5, 5, 23, 10, 26, 26, 36, 40, 105, 8, 11, 11, 10, 14,
                35, 35, 8, 11, 122, 40, 15, 15, 110, 40, 22, 26, 73, 12, 10, 10, 176, 29, 93, 210, 18, 18, 411, 91, 25,
                31, 11, 13, 22, 27, 30, 22};
        // Filled by resetStage, which reads thermoBar's width and so needs it loaded first.
        sparkOffsets = new int[4][2];
        soundEnabled = true;
        demoFlag = false;
    }

    /**
     * Creates the dialog, the music player with the title tune and the frame timer, then locks
     * every stage before loading saved progress over those values. The order matters because
     * loadData, finding no record, saves the arrays as they stand as the defaults.
     */
    public StageGame(boolean fullScreen, boolean fixSize, int originalWidth, int originalHeight, int canvasNewWidth, int canvasNewHeight) {
        super(fullScreen, fixSize, originalWidth, originalHeight, canvasNewWidth, canvasNewHeight);
        dialog = new DialogBox();
        GameCanvas.music = new MusicPlayer(GameData.titleMusic);
        timer = new Timer();
        frameTask = new GameTimerTask();
        // java.util.Timer fixed-delay scheduling: the first run comes after 100 ms, and each later
        // run 100 ms after the previous one ends.
        timer.schedule(frameTask, 100L, 100L);
        // With an empty store these zeros become the saved defaults. resetStage later forces stage
        // 0 unlocked when a stage begins.
        for (int i = 0; i < 15; i++) {
            stageUnlocked[i] = 0;
        }
        loadData(saveKeys[0]);
    }

    /**
     * Drops every token flagged as moved, and every PuzzleBoard sprite in the first 70 slots, then
     * requests a collection. The settle state calls it before clearing board cells, so removed
     * tokens stop being painted.
     */
    public void clearUnused() {
        for (int i = 0; i < MAX_MONSTERS; i++) {
            if (monsters[i] != null && monsters[i].moved) {
                monsters[i] = null;
            }
            if (i < 70 && PuzzleBoard.sprites[i] != null) {
                PuzzleBoard.sprites[i] = null;
            }
        }
        System.gc();
    }

    /**
     * Prepares the falling and preview pairs for a new drop, and may turn one new token into the
     * pending special. State 5's setup calls it once per pair, after ageing the previous special.
     */
    public void spawnMonsters() {
        byte activeCount = 2;
        // After stage start all four slots are empty, so four new tokens fill them. Otherwise the
        // old preview pair drops into the falling slots, and only the two preview slots are
        // refilled.
        if (GameCanvas.previousState != STATE_STAGE_START) {
            activeSlots[0] = activeSlots[2];
            activeSlots[1] = activeSlots[3];
        } else {
            activeCount = 0;
        }

        // Free entries are taken from the lowest index up. The loop stops once activeSlots holds
        // four tokens; if the array runs out of free entries first, fewer tokens are made.
        for (byte i = 0; i < MAX_MONSTERS; i++) {
            if (monsters[i] != null)
                continue;

            if (activeCount >= MAX_SPAWN_SLOTS)
                break;

            monsters[i] = new Token(i);
            activeSlots[activeCount++] = i;

            // New tokens are skipped for the special while one is already pending, or if the fresh
            // token already reports itself selected.
            if (spawnLocked || monsters[i].selected)
                continue;

            // Each eligible new token has a 1-in-4 chance of becoming the special. Later tokens in
            // the same call are then blocked by spawnLocked.
            if (GraphicsUtil.randomBelow(4) != 0)
                continue;

            // The special's type is drawn below stageBand. Stages 0 and 1 give only type 0, and
            // stages 10 to 14 give types 0 to 4.
            monsters[i].type = (byte) GraphicsUtil.randomBelow(stageBand);
            activeMonster = i;
            PuzzleBoard.spawned = false;
            monsters[activeMonster].selected = true;
            // overlay counts pairs until the special fires, and state 5's setup takes one off per
            // new pair. Set to 5 here, it reaches 0 on the fifth pair after this one, and the
            // check or settle that follows enters state 12.
            monsters[activeMonster].overlay = 5;
            spawnLocked = true;
        }
    }

    /** 加分數字飛向溫度計 */
    public void drawScoreDigits(Graphics g) {
        // For bonusTick 0 to 9 the label steps along colPosX/colPosY toward index 9, the point at
        // positionValues[72],[73]. Cell 10 of numberImage is drawn first, then bonusCount in small
        // digits after it.
        if (bonusTick < 10) {
            GraphicsUtil.drawImageClipped(g, numberImage, colPosX[bonusTick], colPosY[bonusTick], 10, layoutValues[22], layoutValues[23]);
            // Counts of 10 and up draw tens and then units one small-digit width apart. For 27,
            // cell 2 is drawn and then cell 7 beside it.
            if (bonusCount >= 10) {
                // Half the difference between the large and small digit heights centres the small
                // digits on the large cell.
                GraphicsUtil.drawImageClipped(g, numberSmallImage, colPosX[bonusTick] + layoutValues[22], colPosY[bonusTick] + (layoutValues[23] - layoutValues[27]) / 2, bonusCount / 10, layoutValues[26], layoutValues[27]);
                GraphicsUtil.drawImageClipped(g, numberSmallImage, colPosX[bonusTick] + layoutValues[22] + layoutValues[26], colPosY[bonusTick] + (layoutValues[23] - layoutValues[27]) / 2, bonusCount % 10, layoutValues[26], layoutValues[27]);
            } else {
                GraphicsUtil.drawImageClipped(g, numberSmallImage, colPosX[bonusTick] + layoutValues[22], colPosY[bonusTick] + (layoutValues[23] - layoutValues[27]) / 2, bonusCount, layoutValues[26], layoutValues[27]);
            }
        }
        // Ticks 10 to 21 flash lightImage cells 2, 1 and 0, four frames each, at the target point.
        // Tick 22 draws nothing.
        if (bonusTick >= 10 && bonusTick < 14) {
            GraphicsUtil.drawImageClipped(g, lightImage, positionValues[72], positionValues[73], 2, layoutValues[30], layoutValues[31]);
        }
        if (bonusTick >= 14 && bonusTick < 18) {
            GraphicsUtil.drawImageClipped(g, lightImage, positionValues[72], positionValues[73], 1, layoutValues[30], layoutValues[31]);
        }
        if (bonusTick >= 18 && bonusTick < 22) {
            GraphicsUtil.drawImageClipped(g, lightImage, positionValues[72], positionValues[73], 0, layoutValues[30], layoutValues[31]);
        }
        // Tick 23 banks the bonus into totalScore, capped at 99, so 95 plus 8 gives 99. The reset
        // to 0 is followed by the increment below, so the next bonus starts at tick 1.
        if (bonusTick > 22) {
            totalScore += bonusCount;
            if (totalScore > 99) {
                totalScore = 99;
            }
            bonusCount = 0;
            bonusTick = 0;
        }
        bonusTick++;
    }

    /**
     * Draws the combo banner and its number for paintGame each frame, and starts the good cutscene
     * once a combo of 2 or more is showing.
     */
    public void drawComboBubble(Graphics g) {
        // The gap timerCycles − popCount drives the combo banner. Up to 4 it slides in 10 px
        // per frame until it stops at positionValues[20]. At exactly 5 it slides back. Above 5 the
        // combo is cleared and the banner parks one full width off the left edge.
        if (timerCycles - popCount <= 5) {
            // The banner and number appear only for combos of 2 or more. With a gap of up to 5 and
            // a single pop the banner stays where it was.
            if (comboCount >= 2) {
                // Waiting for gameAnim's last frame lets the idle loop finish before goodAnim
                // takes over the strip.
                if (gameAnim.getFrame() == gameAnim.getFrameCount() - 1)
                    cutsceneState = 2;
                if (timerCycles - popCount <= 4)
                    comboX += 10;
                else
                    comboX -= 10;
                if (comboX >= positionValues[20])
                    comboX = positionValues[20];
                GraphicsUtil.drawImageAt(g, comboImage, comboX, positionValues[21]);
                // While freshFlag is set the number drops into place: comboTick 1 to 3 draws it 8
                // px above rest, 3 to 6 at 4 px above and 6 to 9 at rest. Ticks 3 and 6 fall in
                // two ranges and draw twice. Clearing freshFlag at the end switches later frames
                // to the steady branch.
                if (freshFlag) {
                    comboTick++;
                    if (comboTick > 0 && comboTick <= 3) {
                        // A two-digit combo draws tens and then units, the units one digit width
                        // plus 2 px to the right of the tens. Combos under 10 sit 10 px right of
                        // the banner's centre.
                        if (comboCount < 10)
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 10, positionValues[21] - 8, comboCount, layoutValues[22], layoutValues[23]);
                        else {
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 2, positionValues[21] - 8, comboCount / 10, layoutValues[22], layoutValues[23]);
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 4 + layoutValues[22], positionValues[21] - 8, comboCount % 10, layoutValues[22], layoutValues[23]);
                        }
                    }
                    if (comboTick >= 3 && comboTick <= 6) {
                        if (comboCount < 10)
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 10, positionValues[21] - 4, comboCount, layoutValues[22], layoutValues[23]);
                        else {
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 2, positionValues[21] - 4, comboCount / 10, layoutValues[22], layoutValues[23]);
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 4 + layoutValues[22], positionValues[21] - 4, comboCount % 10, layoutValues[22], layoutValues[23]);
                        }
                    }
                    if (comboTick >= 6 && comboTick <= 9) {
                        if (comboCount < 10)
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 10, positionValues[21], comboCount, layoutValues[22], layoutValues[23]);
                        else {
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 2, positionValues[21], comboCount / 10, layoutValues[22], layoutValues[23]);
                            GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 4 + layoutValues[22], positionValues[21], comboCount % 10, layoutValues[22], layoutValues[23]);
                        }
                        freshFlag = false;
                    }
                } else {
                    if (comboCount < 10)
                        GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 10, positionValues[21], comboCount, layoutValues[22], layoutValues[23]);
                    else {
                        GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 2, positionValues[21], comboCount / 10, layoutValues[22], layoutValues[23]);
                        GraphicsUtil.drawImageClipped(g, numberImage, comboX + comboImage.getWidth() / 2 + 4 + layoutValues[22], positionValues[21], comboCount % 10, layoutValues[22], layoutValues[23]);
                    }
                    comboTick = 0;
                }
            }
        } else {
            comboCount = 0;
            comboX -= 10;
            if (comboX < -comboImage.getWidth())
                comboX = -comboImage.getWidth();
        }
    }

    /**
     * Draws cell 0 of netImage over the board. The two methods below differ only in the cell, and
     * paintGame picks one by sceneTick during the bonus state.
     */
    public void drawNetFrame0(Graphics g) {
        GraphicsUtil.drawImageClipped(g, netImage, positionValues[6], positionValues[7], 0, layoutValues[2], layoutValues[3]);
    }

    public void drawNetFrame1(Graphics g) {
        GraphicsUtil.drawImageClipped(g, netImage, positionValues[6], positionValues[7], 1, layoutValues[2], layoutValues[3]);
    }

    public void drawNetFrame2(Graphics g) {
        GraphicsUtil.drawImageClipped(g, netImage, positionValues[6], positionValues[7], 2, layoutValues[2], layoutValues[3]);
    }

    /**
     * Draws the play screen back to front: background, bonus net, board tokens, animation strip
     * with Background and the current cutscene, preview pair, item slots, water and magma,
     * thermometer, menu and bar, then the score, session, best and stage numbers, the combo banner
     * and the bonus digits. Most play states call it first and draw their own effects over it.
     */
    public void paintGame(Graphics g, int badBonus) {

        GraphicsUtil.drawImageAt(g, gameBackImage, 0, positionValues[17]);

        // Net cells follow sceneTick: frames 0 to 7 show cell 0, 8 to 15 cell 1, and after that
        // cell 2.
        if (GameCanvas.state == STATE_BONUS) {
            if (sceneTick < 8) {
                drawNetFrame0(g);
            }
            if (sceneTick >= 8 && sceneTick < 16) {
                drawNetFrame1(g);
            }
            if (sceneTick >= 16) {
                drawNetFrame2(g);
            }
        }

        // The item-use state paints tokens itself, after its glow and fire, so they are skipped
        // here. The preview pair is also skipped because it is drawn at the side below.
        if (GameCanvas.state != STATE_ITEM_USE) {
            for (int i = 0; i < MAX_MONSTERS; i++) {
                if (monsters[i] != null && i != activeSlots[2] && i != activeSlots[3]) {
                    // Tokens are left out on any frame where GameCanvas.loaded is still set,
                    // meaning a state's setup has not yet run.
                    if (!GameCanvas.loaded) {
                        monsters[i].paint(g);
                    }
                }
            }
        }

        GraphicsUtil.drawImageAt(g, animeBackImage, 0, 0);
        Background.paint(g);

        // Win and lose animations take priority over every cutscene and advance by 2 per frame.
        // The others advance by 3.
        if (stageLost) {
            loseAnim.paint(g);
            loseAnim.advance(2L);
        } else if (stageWon) {
            winAnim.paint(g);
            winAnim.advance(2L);
        } else if (cutsceneState == 2) {
            // While a combo is running, goodAnim keeps playing with the arrow hidden. Once
            // comboCount falls below 2 it plays to its last frame and hands back to the idle loop
            // with the arrow shown.
            if (comboCount >= 2) {
                showArrow = false;
                goodAnim.paint(g);
                goodAnim.advance(3L);
            } else {
                goodAnim.paint(g);
                goodAnim.advance(3L);

                if (goodAnim.getFrame() == goodAnim.getFrameCount() - 1) {
                    cutsceneState = 1;
                    showArrow = true;
                }

            }
        } else if (cutsceneState == 3) {

            // badAnim follows the same rule, held while badCount is 10 or more.
            if (badCount >= 10) {
                showArrow = false;
                badAnim.paint(g);
                badAnim.advance(3L);
            } else {
                badAnim.paint(g);
                badAnim.advance(3L);

                if (badAnim.getFrame() == badAnim.getFrameCount() - 1) {
                    cutsceneState = 1;
                    showArrow = true;
                }

            }
        } else if (showArrow && cutsceneState == 1) {
            gameAnim.paint(g);
            gameAnim.advance(3L);
        }

        // 下一組泡泡預覽
        if (!stageWon || !stageLost) {
            // The preview tokens' cell field picks the row of bubblesImage drawn at each preview
            // position.
            GraphicsUtil.drawImageStacked(g, bubblesImage, positionValues[10], positionValues[11], monsters[activeSlots[2]].cell, layoutValues[0], layoutValues[1]);
        }

        GraphicsUtil.drawImageStacked(g, bubblesImage, positionValues[8], positionValues[9], monsters[activeSlots[3]].cell, layoutValues[0], layoutValues[1]);

        // A held item draws its kind in column 2 of bubblesImage. While the kind is 0, the row in
        // slotIndex is drawn in column 1 under it, unless that row is -1.
        if (slotStates[0] == 1) {
            if (slotIndex[0] != -1 && slotStates[1] == 0)
                GraphicsUtil.drawImageOffset(g, bubblesImage, positionValues[12], positionValues[13], 1 * layoutValues[0], slotIndex[0] * layoutValues[1], layoutValues[0], layoutValues[1]);
            GraphicsUtil.drawImageOffset(g, bubblesImage, positionValues[12], positionValues[13], 2 * layoutValues[0], slotStates[1] * layoutValues[1], layoutValues[0], layoutValues[1]);
        }
        if (slotStates[2] == 1) {
            if (slotIndex[1] != -1 && slotStates[3] == 0)
                GraphicsUtil.drawImageOffset(g, bubblesImage, positionValues[14], positionValues[15], 1 * layoutValues[0], slotIndex[1] * layoutValues[1], layoutValues[0], layoutValues[1]);
            GraphicsUtil.drawImageOffset(g, bubblesImage, positionValues[14], positionValues[15], 2 * layoutValues[0], slotStates[3] * layoutValues[1], layoutValues[0], layoutValues[1]);
        }

        // 水位
        if (PuzzleBoard.waterLevel >= 1) {
            // blinkFrame toggles every 300 ms unless the stage is won, and picks which half of
            // floodImage1 forms the surface.
            if (!stageWon && GameCanvas.hasElapsed(300L)) {
                if (blinkFrame == 0) blinkFrame = 1;
                else blinkFrame = 0;
            }
            // Rows count from the top, so row 10 is the bottom. The surface goes on row 10 minus
            // waterLevel, half its height lower, above the filled rows. With waterLevel 2, rows 10
            // and 9 get floodImage2 and the surface sits on row 8.
            GraphicsUtil.drawImageStacked(g, floodImage1, positionValues[6], positionValues[7] + layoutValues[1] * (10 - PuzzleBoard.waterLevel) + floodImage1.getHeight() / 2, blinkFrame, floodImage1.getWidth(), floodImage1.getHeight() / 2);

            for (int i = 0; i < PuzzleBoard.waterLevel; i++) {
                GraphicsUtil.drawImageAt(g, floodImage2, positionValues[6], positionValues[7] + layoutValues[1] * (10 - i));
            }
        }

        // 岩漿
        if (PuzzleBoard.sinkRows > 0) {
            // Magma uses the same layout and timer as water, driven by PuzzleBoard.sinkRows and
            // the magma images.
            if (!stageWon && GameCanvas.hasElapsed(300L)) {
                if (blinkFrame == 0) blinkFrame = 1;
                else blinkFrame = 0;
            }
            GraphicsUtil.drawImageStacked(g, magmaImage1, positionValues[6], positionValues[7] + layoutValues[1] * (10 - PuzzleBoard.sinkRows) + magmaImage1.getHeight() / 2, blinkFrame, magmaImage1.getWidth(), magmaImage1.getHeight() / 2);

            for (int i = 0; i < PuzzleBoard.sinkRows; i++) {
                GraphicsUtil.drawImageAt(g, magmaImage2, positionValues[6], positionValues[7] + layoutValues[1] * (10 - i));
            }
        }

        drawThermometer(g);
        GraphicsUtil.drawImageAt(g, menuImage, positionValues[78], positionValues[79]);
        GraphicsUtil.drawImageAt(g, animeBarImage, 0, 0);
        // totalScore is capped here again before it is drawn as two digits.
        if (totalScore > 99) {
            totalScore = 99;
        }
        // During play the live score is shown, jittered by blinkOffset every 30 ms while blinkFlag
        // is set. Once the stage ends, savedScore keeps the shown value fixed.
        if (!stageWon && !stageLost) {

            if (blinkFlag) {
                if (GameCanvas.hasElapsed(30L)) {
                    blinkOffset = (byte) (-blinkOffset);
                }

                GraphicsUtil.drawNumber(g, numberImage, totalScore, positionValues[36] + blinkOffset, positionValues[37], layoutValues[22], 2, 0, layoutValues[22], layoutValues[23]);
            } else {
                GraphicsUtil.drawNumber(g, numberImage, totalScore, positionValues[36], positionValues[37], layoutValues[22], 2, 0, layoutValues[22], layoutValues[23]);
            }
        } else {
            GraphicsUtil.drawNumber(g, numberImage, savedScore, positionValues[36], positionValues[37], layoutValues[22], 2, 0, layoutValues[22], layoutValues[23]);
        }
        // Session points are shown multiplied by 15 in five digits. The best beside it is stored
        // already multiplied.
        GraphicsUtil.drawNumber(g, numberImage, sessionScore * 15, positionValues[38], positionValues[39], layoutValues[22], 5, 0, layoutValues[22], layoutValues[23]);
        GraphicsUtil.drawNumber(g, numberImage, stageBest[currentStage], positionValues[46], positionValues[47], layoutValues[22], 5, 0, layoutValues[22], layoutValues[23]);

        // 關卡編號
        GraphicsUtil.drawImageClipped(g, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2, positionValues[41], 10, layoutValues[26], layoutValues[27]);
        // The stage number is drawn as two small digits on either side of cell 10: currentStage /
        // 3 + 1 on the left and currentStage % 3 + 1 on the right. Stage 7 shows 3 and 2.
        GraphicsUtil.drawImageClipped(g, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2 - layoutValues[26], positionValues[41], currentStage / 3 + 1, layoutValues[26], layoutValues[27]);
        GraphicsUtil.drawImageClipped(g, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2 + layoutValues[26], positionValues[41], currentStage % 3 + 1, layoutValues[26], layoutValues[27]);

        drawComboBubble(g);

        if (bonusCount > 0 && !stageWon && !stageLost) {
            drawScoreDigits(g);
        }

    }

    /**
     * Draws the thermometer for paintGame. A full fill (thermoLevel at or above thermoMax) shakes
     * the glass and moves a spark around its top; a partial fill draws the bar thermoLevel pixels
     * tall with the marker at its tip.
     */
    public void drawThermometer(Graphics g) {
        // The level is clamped to thermoMax, so the bar and marker never draw above the stage's
        // height.
        if (thermoLevel >= thermoMax) {

            thermoLevel = thermoMax;

            // Every 50 ms the shake flips sign, unless phase is 2, and shakeCount steps through 0,
            // 1 and 2. On every third step the spark moves to the next of the four sparkOffsets,
            // wrapping after the fourth. shakeCount also picks the spark's cell.
            if (GameCanvas.hasElapsed(50L)) {
                if (phase != 2) {
                    thermoShake = (byte) (-thermoShake);
                }
                shakeCount++;

                if (shakeCount > 2) {
                    shakeCount = 0;

                    sparkX = sparkOffsets[sparkIndex][0];
                    sparkY = sparkOffsets[sparkIndex++][1];

                    if (sparkIndex > 3) {
                        sparkIndex = 0;
                    }
                }
            }
            GraphicsUtil.drawImageAt(g, thermoBack, positionValues[18] + thermoShake, positionValues[19]);
            // The glass is cropped to 14 + thermoMax pixels taken from its bottom, so later stages
            // show a taller tube. With thermoMax 88, the lowest 102 rows of the image are drawn.
            GraphicsUtil.drawImageOffset(g, thermoFrame, positionValues[18] + thermoShake + 2, positionValues[19] + thermoFrame.getHeight() - thermoMax - 15, 0, thermoFrame.getHeight() - thermoMax - 14, thermoFrame.getWidth(), 14 + thermoMax);
            GraphicsUtil.drawImageOffset(g, thermoBar, positionValues[18] + thermoShake + 6, positionValues[19] + thermoBar.getHeight() - thermoMax - 5, 0, 0, thermoBar.getWidth(), thermoMax);

            // The marker's animation advances, and it sits 130 pixels below the top minus the
            // level, so it climbs one pixel per unit of fill.
            thermoMarker.advanceLoop(-1);
            thermoMarker.drawAt(g, thermoBoard, positionValues[18] + (thermoFrame.getWidth() - thermoMarker.getCellWidth()) / 2 + 2 + thermoShake, positionValues[19] + 130 - thermoMax);
            GraphicsUtil.drawImageClipped(g, lightImage, positionValues[18] + 8 + sparkX, positionValues[19] + thermoBar.getHeight() - thermoMax + sparkY, shakeCount, layoutValues[20], layoutValues[21]);
        } else {
            // Partial fill: no shake or spark, and the bar grows from 5 px above its image's
            // bottom to thermoLevel pixels tall.
            GraphicsUtil.drawImageAt(g, thermoBack, positionValues[18], positionValues[19]);
            GraphicsUtil.drawImageOffset(g, thermoFrame, positionValues[18] + 2, positionValues[19] + 160 - thermoMax - 14, 0, 160 - thermoMax - 14, thermoFrame.getWidth(), 14 + thermoMax);
            GraphicsUtil.drawImageOffset(g, thermoBar, positionValues[18] + 6, positionValues[19] + thermoBar.getHeight() - thermoLevel - 5, 0, 0, thermoBar.getWidth(), thermoLevel);

            thermoMarker.advanceLoop(-1);
            thermoMarker.drawAt(g, thermoBoard, positionValues[18] + (thermoFrame.getWidth() - thermoMarker.getCellWidth()) / 2 + 2, positionValues[19] + 130 - thermoLevel);
        }
    }

    /**
     * Sweeps a light over all 77 board cells on a 16-frame cycle: frames 0 to 3 use lightImage
     * cell 2, 4 to 7 cell 1, 8 to 11 cell 0, and 12 to 15 draw nothing.
     */
    public void drawBackground(Graphics g) {
        cellPhase++;
        if (cellPhase > 15) {
            cellPhase = 0;
        }
        if (cellPhase >= 0 && cellPhase < 4) {
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 11; y++) {
                    GraphicsUtil.drawImageClipped(g, lightImage, positionValues[6] + x * layoutValues[0], positionValues[7] + y * layoutValues[1], 2, layoutValues[30], layoutValues[31]);
                }
            }
        }
        if (cellPhase >= 4 && cellPhase < 8) {
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 11; y++) {
                    GraphicsUtil.drawImageClipped(g, lightImage, positionValues[6] + x * layoutValues[0], positionValues[7] + y * layoutValues[1], 1, layoutValues[30], layoutValues[31]);
                }
            }
        }
        if (cellPhase >= 8 && cellPhase < 12) {
            for (int x = 0; x < 7; x++) {
                for (int y = 0; y < 11; y++) {
                    GraphicsUtil.drawImageClipped(g, lightImage, positionValues[6] + x * layoutValues[0], positionValues[7] + y * layoutValues[1], 0, layoutValues[30], layoutValues[31]);
                }
            }
        }

    }

    /** 由泡泡座標換算棋盤格索引 */
    public byte computeCellIndex(byte num) {
        // The index is column + row * 7, from the pixel offsets. A token two cells right and three
        // down gives 2 + 21 = 23. Integer division truncates toward zero, so a y less than one
        // cell above the board still yields row 0, and only a full cell above gives a negative
        // index. The result is also kept in cellIndex.
        cellIndex = (byte) ((monsters[num].x - positionValues[6]) / layoutValues[0] + (monsters[num].y - positionValues[7]) / layoutValues[1] * 7);
        return cellIndex;
    }

    /** 載入本關的精靈與動畫 */
    public void loadStage() {
        // Each stage fills sprites from index 0 and builds six sequences over them from its
        // j2frame files. If a sequence fails to load, the catch only prints a message, and that
        // field and every one after it in the block keep their previous sequences.
        switch (currentStage) {
            case 0:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("sun.png"), 17, 17);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("mountain.png"), 33, 31);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("road.png"), 82, 24);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("stone.png"), 37, 33);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("stone_s.png"), 9, 10);
                sprites[6] = new Sprite(GraphicsUtil.loadImage("stone_break.png"), 17, 16);
                try {
                    // Start, win and lose are started with 1 and game, good and bad with -1.
                    // paintGame watches good and bad for their last frame, and states 25 and 26
                    // poll getState on lose and win.
                    startAnim = new SpriteSequence(sprites, "/images/00_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/00.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/00_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/00_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/00_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/00_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/00.j2frame");
                }
                // Stage 0 leaves bonusOdds unchanged and loads no flood or magma images. State
                // 10 never rolls a bonus on stage 0.
                break;

            case 1:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("01_bk.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("water.png"), 176, 10);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("crocodile_1.png"), 14, 29);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("crocodile_2.png"), 23, 25);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("crocodile_2.png"), 23, 25);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/01_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/01.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/01_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/01_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/01_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/01_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/00.j2frame");
                }

                // bonusOdds is the 1-in-N chance for the bonus roll in state 10: 2 means one
                // in two, 4 means one in four.
                bonusOdds = 3;

                break;
            case 2:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("02_bk.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("eatflower_3.png"), 22, 27);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("earth.png"), 20, 5);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("eatflower_2.png"), 67, 19);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/02_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/02.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/02_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/02_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/02_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/02_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/00.j2frame");
                }

                bonusOdds = 2;

                break;
            case 3:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("03_bk.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("stone_L.png"), 30, 30);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("stone_break.png"), 17, 16);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/03_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/03.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/03_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/03_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/03_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/03_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/00.j2frame");
                }

                bonusOdds = 4;
                // Stages 3 to 11 also load the flood images, which paintGame draws while
                // PuzzleBoard.waterLevel is 1 or more.
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;
            case 5:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_6.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("siramu.png"), 28, 18);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("stone_little.png"), 5, 5);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("saliva.png"), 9, 8);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("siramu_2.png"), 61, 16);
                sprites[6] = new Sprite(GraphicsUtil.loadImage("stone_L.png"), 30, 30);
                sprites[7] = new Sprite(GraphicsUtil.loadImage("blood.png"), 62, 29);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/05_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/05.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/05_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/05_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/05_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/05_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/06.j2frame");
                }

                // Stages 4 and 5 zero the water level here as well. resetStage, called at the end,
                // zeroes it again.
                PuzzleBoard.waterLevel = 0;
                bonusOdds = 2;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 4:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("04_bk.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("stone_small.png"), 6, 9);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("stone_yu.png"), 16, 12);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/04_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/04.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/04_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/04_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/04_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/04_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                PuzzleBoard.waterLevel = 0;
                bonusOdds = 3;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 6:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_7.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("dog.png"), 24, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("stone_little.png"), 5, 5);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("dog.png"), 24, 13);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/06_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/06.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/06_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/06_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/06_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/06_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 4;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 7:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_8.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("shaft.png"), 7, 6);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("dog.png"), 24, 13);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("stone_little.png"), 5, 5);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("stone_little.png"), 5, 5);
                sprites[6] = new Sprite(GraphicsUtil.loadImage("stone_break.png"), 17, 16);
                sprites[7] = new Sprite(GraphicsUtil.loadImage("door.png"),
                        4, 16);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/07_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/07.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/07_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/07_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/07_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/07_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 3;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 8:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_9.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("stone_man.png"),
                        33, 21);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/08_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/08.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/08_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/08_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/08_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/08_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 2;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 9:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_10.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("eatflower_3.png"), 22, 27);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("eatflower_2.png"), 67, 19);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/09_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/09.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/09_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/09_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/09_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/09_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 4;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;

            case 10:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_11.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("water.png"), 176, 10);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("head.png"), 25, 26);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("hand_1.png"), 27, 32);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[6] = new Sprite(GraphicsUtil.loadImage("hand_2.png"), 60, 16);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/10_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/10.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/10_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/10_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/10_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/10_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 3;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;
            case 11:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_12.png"), 176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("stone_L.png"), 30, 30);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("mountain_2.png"),
                        12, 21);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("snail.png"), 39, 20);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[6] = new Sprite(GraphicsUtil.loadImage("saliva.png"), 9, 8);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/11_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/11.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/11_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/11_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/11_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/11_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                bonusOdds = 2;
                floodImage1 = GraphicsUtil.loadImage("flood_1.png");
                floodImage2 = GraphicsUtil.loadImage("flood_2.png");
                break;
            case 12:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_13.png"),
                        176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("fatman.png"), 22, 18);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("mountain.png"), 33, 31);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/12_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/12.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/12_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/12_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/12_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/12_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                // Stages 12 to 14 load magma images instead, drawn while PuzzleBoard.sinkRows is
                // above 0.
                magmaImage1 = GraphicsUtil.loadImage("magma_1.png");
                magmaImage2 = GraphicsUtil.loadImage("magma_2.png");
                bonusOdds = 4;
                break;
            case 13:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_14.png"),
                        11, 15);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("magma.png"), 14,
                        33);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("stone_b.png"), 17,
                        16);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/13_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/13.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/13_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/13_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/13_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/13_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                magmaImage1 = GraphicsUtil.loadImage("magma_1.png");
                magmaImage2 = GraphicsUtil.loadImage("magma_2.png");
                bonusOdds = 3;
                break;
            case 14:
                sprites[0] = new Sprite(GraphicsUtil.loadImage("grass_15.png"),
                        176, 43);
                sprites[1] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                sprites[2] = new Sprite(GraphicsUtil.loadImage("mao.png"), 22, 21);
                sprites[3] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                sprites[4] = new Sprite(GraphicsUtil.loadImage("15stone.png"),
                        19, 28);
                sprites[5] = new Sprite(GraphicsUtil.loadImage("man_stone.png"),
                        18, 18);
                try {
                    startAnim = new SpriteSequence(sprites, "/images/14_start.j2frame");
                    startAnim.start((byte) 0, (byte) 1);
                    gameAnim = new SpriteSequence(sprites, "/images/14.j2frame");
                    gameAnim.start((byte) 0, (byte) -1);
                    goodAnim = new SpriteSequence(sprites, "/images/14_good.j2frame");
                    goodAnim.start((byte) 0, (byte) -1);
                    badAnim = new SpriteSequence(sprites, "/images/14_bad.j2frame");
                    badAnim.start((byte) 0, (byte) -1);
                    winAnim = new SpriteSequence(sprites, "/images/14_win.j2frame");
                    winAnim.start((byte) 0, (byte) 1);
                    loseAnim = new SpriteSequence(sprites, "/images/14_lose.j2frame");
                    loseAnim.start((byte) 0, (byte) 1);
                } catch (IOException e) {
                    System.out.println("failed to load/04.j2frame");
                }

                magmaImage1 = GraphicsUtil.loadImage("magma_1.png");
                magmaImage2 = GraphicsUtil.loadImage("magma_2.png");
                bonusOdds = 2;
                break;
            // Any other value loads nothing, and the previous stage's sprites and sequences stay
            // in place.
            default:
                break;
        }

        // Thermometer height is 50 on stage 0 and otherwise 6 per stage plus 58, so stage 1 needs
        // 64 and stage 14 needs 142.
        switch (currentStage) {
            case 0:
                thermoMax = 50;
                break;
            default:
                thermoMax = currentStage * 3 * 2 + 58;
                break;
        }
        // Starting score is 99 less 6 per stage, so stage 5 starts at 69. Stages 12 to 14 start at
        // 30 instead of 27, 21 and 15.
        switch (currentStage) {
            case 12:
            case 13:
            case 14:
                startScore = 30;
                break;
            default:
                startScore = (byte) (99 - currentStage * 6);
        }

        // Background art loads before the per-stage reset. resetStage reads comboImage's and
        // thermoBar's widths, so onLoad steps 1 and 2 must have run already.
        Background.loadImages();
        resetStage();
    }

    /**
     * Returns per-stage state to its starting values: scores, thermometer, combo, cutscene,
     * special and hazard rows. It also sets the special-type count, lays out the spark positions,
     * and builds a fresh thermometer marker. loadStage calls it last, after the images it reads
     * are in memory.
     */
    public static void resetStage() {
        stageUnlocked[0] = 1;
        sessionScore = 0;
        stageStarted = true;
        talkItem = -1;
        timerCycles = 0;
        showArrow = true;
        choiceFlag = false;
        bonusCountdown = 3;
        stageLost = false;
        stageWon = false;
        thermoLevel = 0;
        comboCount = 0;
        activeMonster = -1;
        specialFlag = false;
        selectedIndex = -1;
        thermoShake = 2;
        // The combo banner starts parked one full width off the left edge, ready to slide in.
        comboX = -comboImage.getWidth();
        blinkFlag = false;
        blinkOffset = 1;
        badCount = 0;
        bonusCount = 0;
        sparkIndex = 0;
        PuzzleBoard.crushRows = 0;
        PuzzleBoard.waterLevel = 0;
        PuzzleBoard.sinkRows = 0;
        PuzzleBoard.freezeRows = 0;
        PuzzleBoard.dropRows = 0;

        // The number of special types grows with the stage: 1 for stages 0 and 1, 2 for 2 and 3, 3
        // for 4 to 6, 4 for 7 to 9, and 5 for 10 to 14.
        switch (currentStage) {
            case 0:
            case 1:
                stageBand = 1;
                break;
            case 2:
            case 3:
                stageBand = 2;
                break;
            case 4:
            case 5:
            case 6:
                stageBand = 3;
                break;
            case 7:
            case 8:
            case 9:
                stageBand = 4;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                stageBand = 5;
                break;
            default:
                break;
        }

        // 溫度計頂端火花的四個位置
        for (int i = 0; i < 4; i++) {
            // The offsets are relative to the top of the bar, using one light cell's size from
            // layoutValues[20],[21]: a full cell left at the top, half a cell left one cell up,
            // half a cell inside the right edge one cell up, and the right edge at the top.
            switch (i) {
                case 0:
                    sparkOffsets[0][0] = -layoutValues[20];
                    sparkOffsets[0][1] = 0;
                    break;
                case 1:
                    sparkOffsets[1][0] = -layoutValues[20] / 2;
                    sparkOffsets[1][1] = -layoutValues[21];
                    break;
                case 2:
                    sparkOffsets[2][0] = thermoBar.getWidth() - layoutValues[20] / 2;
                    sparkOffsets[2][1] = -layoutValues[21];
                    break;
                case 3:
                    sparkOffsets[3][0] = thermoBar.getWidth();
                    sparkOffsets[3][1] = 0;
                    break;
                default:
                    break;
            }
        }

        spawnLocked = false;

        // Each stage gets a new marker that loops frames 0 to 3 with a frame delay of 100, cell
        // size layoutValues[10],[11].
        thermoMarker = new AnimatedSprite();
        thermoMarker.setup(0, 0, layoutValues[10], layoutValues[11], 0, 3);
        thermoMarker.setLoopRange(0, 3);
        thermoMarker.setFrameDelay(100);
    }

    /**
     * Handles input for the current state from GameCanvas.keyFlags. Flags 4 and 6 decrement and
     * increment menu entries or move the pair, flags 5, 12 and 10 confirm, 13 and 11 back out, and
     * 2 and 8 step pages or map stages. A keyCode of -1 means no key, and nothing runs.
     */
    public void onUpdate() {
        if (GameCanvas.keyCode == -1) {
            return;
        }
        // Key flag 0 ends the stage as won with the current score, whatever state is active.
        if (GameCanvas.keyFlags[0]) {
            stageWon = true;
            savedScore = (byte) totalScore;
            GameCanvas.loaded = true;
            GameCanvas.setState(STATE_WIN);
            return;
        }
        if (GameCanvas.keyFlags[8]) {
            if (GameCanvas.keyDown) {
                keyEnabled = false;
            } else {
                keyEnabled = true;
            }
        }
        switch (GameCanvas.state) {
            case STATE_TITLE:
                // Title input waits for the intro to reach phase 3 and for the setup frame to
                // finish. The five entries wrap at both ends.
                if (phase == 3 && !GameCanvas.loaded) {
                    if (GameCanvas.keyFlags[4] && --menuIndex < 0) {
                        menuIndex = 4;
                    }
                    if (GameCanvas.keyFlags[6] && ++menuIndex > 4) {
                        menuIndex = 0;
                    }
                    if (!GameCanvas.keyFlags[5] && !GameCanvas.keyFlags[12] && !GameCanvas.keyFlags[10]) {
                        break;
                    }
                    // 0 opens the loading screen toward the map, 1 toggles music and restarts the
                    // title melody, 2 opens help, 3 opens the ending screen, and 4 quits through
                    // the application's instance.
                    switch (menuIndex) {
                        case 0:
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_LOADING);
                            break;
                        case 1:
                            MusicPlayer.enabled = !MusicPlayer.enabled;
                            GameCanvas.music.stopIfDisabled();
                            GameCanvas.playMelody(1, -1);
                            break;
                        case 2:
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_HELP);
                            break;
                        case 3:
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_ENDING);
                            break;
                        case 4:
                            SuperBubble3.instance.quit();
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                // Any of the four confirm or back keys pauses play. Setting loaded makes the pause
                // setup run.
                if ((GameCanvas.keyFlags[13] || GameCanvas.keyFlags[12] || GameCanvas.keyFlags[10] || GameCanvas.keyFlags[11]) && !GameCanvas.loaded) {
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_PAUSE);
                }
                // Slot 0 fires only when both falling tokens are below positionValues[17] and the
                // slot holds an item. The kind goes to PuzzleBoard.clearMatches, the glow starts
                // at positionValues[22],[23], and the bonus digits' path is laid out.
                if (GameCanvas.keyFlags[1] && !GameCanvas.loaded && monsters[activeSlots[0]].y > positionValues[17]
                        && monsters[activeSlots[1]].y > positionValues[17] && slotStates[0] == 1) {
                    slotTaken[0] = true;
                    PuzzleBoard.clearMatches(slotStates[1]);
                    cellPhase = 0;
                    coords[0][0] = positionValues[22];
                    coords[0][1] = positionValues[23];
                    // The path steps from the slot toward positionValues[72],[73]. Each step is d
                    // / 10 + d % 10 for the offset d, and index 9 lands on the target. With d = 25
                    // the step is 7, so index 0 is 63 px away.
                    for (int i = 0; i < 10; i++) {
                        colPosX[i] = positionValues[72] + ((positionValues[22] - positionValues[72]) / 10 + (positionValues[22] - positionValues[72]) % 10) * (9 - i);
                        colPosY[i] = positionValues[73] + ((positionValues[23] - positionValues[73]) / 10 + (positionValues[23] - positionValues[73]) % 10) * (9 - i);
                    }
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_ITEM_USE);
                    return;
                }
                // Slot 1 works the same way, with its glow at [24],[25] and its path from
                // [74],[75].
                if (GameCanvas.keyFlags[3] && !GameCanvas.loaded && monsters[activeSlots[0]].y > positionValues[17]
                        && monsters[activeSlots[1]].y > positionValues[17] && slotStates[2] == 1) {
                    slotTaken[1] = true;
                    PuzzleBoard.clearMatches(slotStates[3]);
                    cellPhase = 0;
                    coords[0][0] = positionValues[24];
                    coords[0][1] = positionValues[25];
                    for (int i = 0; i < 10; i++) {
                        colPosX[i] = positionValues[72] + ((positionValues[74] - positionValues[72]) / 10 + (positionValues[74] - positionValues[72]) % 10) * (9 - i);
                        colPosY[i] = positionValues[73] + ((positionValues[75] - positionValues[73]) / 10 + (positionValues[75] - positionValues[73]) % 10) * (9 - i);
                    }
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_ITEM_USE);
                    return;
                }
                // Left moves one column only if both tokens are still above the limit of the
                // column being entered. At column 0 the test uses column 0's limit and the clamp
                // keeps the index at 0.
                if (GameCanvas.keyFlags[4] && !GameCanvas.loaded && !landed) {
                    if (laneIndex - 1 < 0) {
                        if (monsters[activeSlots[0]].y < laneLimits[0]
                                && monsters[activeSlots[1]].y < laneLimits[0]) {
                            laneIndex--;
                            if (laneIndex <= 0) {
                                laneIndex = 0;
                            }
                        }
                    } else if (monsters[activeSlots[0]].y < laneLimits[laneIndex - 1]
                            && monsters[activeSlots[1]].y < laneLimits[laneIndex - 1]) {
                        laneIndex--;
                        if (laneIndex <= 0) {
                            laneIndex = 0;
                        }
                    }
                }
                // Right tests the column the pair would enter: two to the right of laneIndex while
                // cursor is 1, one to the right otherwise, and column 6's limit at the edge. The
                // index clamps at 6.
                if (GameCanvas.keyFlags[6] && !GameCanvas.loaded && !landed) {
                    if (cursor == 1) {
                        if (laneIndex + 2 > 6) {
                            if (monsters[activeSlots[0]].y < laneLimits[6]
                                    && monsters[activeSlots[1]].y < laneLimits[6]) {
                                laneIndex++;
                                if (laneIndex >= 6) {
                                    laneIndex = 6;
                                }
                            }
                        } else if (monsters[activeSlots[0]].y < laneLimits[laneIndex + 2]
                                && monsters[activeSlots[1]].y < laneLimits[laneIndex + 2]) {
                            laneIndex++;
                            if (laneIndex >= 6) {
                                laneIndex = 6;
                            }
                        }
                    } else if (laneIndex + 1 > 6) {
                        if (monsters[activeSlots[0]].y < laneLimits[6]
                                && monsters[activeSlots[1]].y < laneLimits[6]) {
                            laneIndex++;
                            if (laneIndex >= 6) {
                                laneIndex = 6;
                            }
                        }
                    } else if (monsters[activeSlots[0]].y < laneLimits[laneIndex + 1]
                            && monsters[activeSlots[1]].y < laneLimits[laneIndex + 1]) {
                        laneIndex++;
                        if (laneIndex >= 6) {
                            laneIndex = 6;
                        }
                    }
                }
                // Rotation needs key 5 or 2 and no pending setup frame.
                if (!GameCanvas.keyFlags[5] && !GameCanvas.keyFlags[2] || GameCanvas.loaded) {
                    break;
                }
                // 旋轉泡泡組
                switch (cursor) {
                    // Steps 0 to 2 advance only if the column the moving token swings into still
                    // has room above its limit, with separate tests at the edges. Step 3 always
                    // advances, and 4 wraps to 0.
                    case 0:
                        if (laneIndex == 6) {
                            if (monsters[activeSlots[0]].y < laneLimits[laneIndex - 1]) {
                                cursor++;
                            }
                        } else if (monsters[activeSlots[0]].y + layoutValues[0] < laneLimits[laneIndex + 1]) {
                            cursor++;
                        } else if (laneIndex - 1 < 0) {
                            if (monsters[activeSlots[0]].y < laneLimits[0]) {
                                cursor++;
                            }
                        } else if (monsters[activeSlots[0]].y < laneLimits[laneIndex - 1]) {
                            cursor++;
                        }
                        break;
                    case 1:
                        if (laneIndex + 1 > 6) {
                            if (monsters[activeSlots[0]].y < laneLimits[6] - layoutValues[0]
                                    || monsters[activeSlots[0]].y < laneLimits[5] - layoutValues[0]) {
                                cursor++;
                            }
                        } else if (monsters[activeSlots[1]].y < laneLimits[laneIndex] - layoutValues[0]) {
                            cursor++;
                        }
                        break;
                    case 2:
                        if (laneIndex == 0) {
                            if (monsters[activeSlots[1]].y + layoutValues[0] < laneLimits[laneIndex + 1]) {
                                cursor++;
                            }
                        } else if (monsters[activeSlots[1]].y + layoutValues[0] < laneLimits[laneIndex - 1]) {
                            cursor++;
                        } else if (laneIndex + 1 > 6) {
                            if (monsters[activeSlots[1]].y + layoutValues[0] < laneLimits[6]) {
                                cursor++;
                            }
                        } else if (monsters[activeSlots[1]].y + layoutValues[0] < laneLimits[laneIndex + 1]) {
                            cursor++;
                        }
                        break;
                    case 3:
                        cursor++;
                        break;
                    default:
                        break;
                }
                if (cursor > 3) {
                    cursor = 0;
                }
                if (cursor < 0) {
                    cursor = 3;
                }
                break;
            case STATE_HELP:
                // Paging back stops at 1 and forward at 4, reloading help<N>.png each time.
                // running asks renderFrame to redraw, because the help screen draws only when
                // something changes.
                if (GameCanvas.keyFlags[2]) {
                    GameCanvas.running = true;
                    if (--helpPage <= 1) {
                        helpPage = 1;
                    }
                    helpImage = GraphicsUtil.loadImage("help" + helpPage + ".png");
                    break;
                }
                if (GameCanvas.keyFlags[8]) {
                    if (keyEnabled) {
                        GameCanvas.running = true;
                        if (++helpPage >= 4) {
                            helpPage = 4;
                        }
                        helpImage = GraphicsUtil.loadImage("help" + helpPage + ".png");
                    }
                    break;
                }
                // Any confirm or back key returns to the state that opened help. When that was
                // play, the help and menu background are released first.
                if (!GameCanvas.keyFlags[5] && !GameCanvas.keyFlags[12] && !GameCanvas.keyFlags[13] && !GameCanvas.keyFlags[10] && !GameCanvas.keyFlags[11]) {
                    break;
                }
                if (GameCanvas.previousState == 5) {
                    helpImage = null;
                    menuBkImage = null;
                }
                System.gc();
                GameCanvas.running = true;
                GameCanvas.setState(GameCanvas.previousState);
                GameCanvas.resetKeys();
                break;
            case STATE_MAP:
                // Map input starts after the curtain opens (phase 1), and the cursor moves only
                // onto unlocked neighbours.
                if (phase == 1) {
                    if (GameCanvas.keyFlags[2] && cursor - 1 >= 0 && stageUnlocked[cursor - 1] == 1) {
                        cursor--;
                        if (cursor < 0) {
                            cursor = 0;
                        }
                    }
                    if (GameCanvas.keyFlags[8] && keyEnabled && cursor + 1 < 15 && stageUnlocked[cursor + 1] == 1) {
                        cursor++;
                        if (cursor > 14) {
                            cursor = 14;
                        }
                    }
                    // Confirm loads the stage's sprites and sequences at once, then the loading
                    // screen, seeing the map as the previous state, loads play art and opens stage
                    // start.
                    if ((GameCanvas.keyFlags[5] || GameCanvas.keyFlags[12] || GameCanvas.keyFlags[10]) && phase == 1 && !GameCanvas.loaded && phase == 1) {
                        backToTitle = false;
                        currentStage = cursor;
                        GameCanvas.loaded = true;
                        loadStage();
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_LOADING);
                    }
                    // The back keys also run loadStage for the cursor stage, but backToTitle makes
                    // the loading screen release the map art and open the title instead.
                    if (!GameCanvas.keyFlags[13] && !GameCanvas.keyFlags[11] || phase != 1) {
                        break;
                    }
                    backToTitle = true;
                    currentStage = cursor;
                    GameCanvas.loaded = true;
                    loadStage();
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_LOADING);
                }
                break;
            case STATE_STAGE_START:
                break;
            case STATE_ENDING:
                // Any key on the ending screen frees its sequences and backdrop, then returns to
                // the title with a full setup.
                for (int i = 0; i < 14; i++) {
                    endingAnims[i] = null;
                }
                endingBackImage = null;
                System.gc();
                GameCanvas.loaded = true;
                GameCanvas.setState(STATE_TITLE);
                break;
            case STATE_SOUND:
                // Two entries: 0 turns music on and 1 turns it off, then the player is stopped
                // when disabled.
                if (GameCanvas.keyFlags[4] && --menuIndex < 0) {
                    menuIndex = 1;
                }
                if (GameCanvas.keyFlags[6] && ++menuIndex > 1) {
                    menuIndex = 0;
                }
                if (!GameCanvas.keyFlags[5] && !GameCanvas.keyFlags[12] && !GameCanvas.keyFlags[10]) {
                    break;
                }
                switch (menuIndex) {
                    case 0:
                        MusicPlayer.enabled = true;
                        GameCanvas.music.stopIfDisabled();
                        break;
                    case 1:
                        MusicPlayer.enabled = false;
                        GameCanvas.music.stopIfDisabled();
                        break;
                    default:
                        break;
                }
                // Returning to the title after the first run restarts its melody.
                if (GameCanvas.previousState == STATE_TITLE && !firstRun) {
                    GameCanvas.playMelody(1, -1);
                }
                // On the first run it returns with loaded set, so the title's setup runs again in
                // full. Later it returns without loaded unless the previous state was the splash,
                // in which case it stays here.
                if (firstRun) {
                    firstRun = false;
                    GameCanvas.loaded = true;
                    GameCanvas.setState(GameCanvas.previousState);
                    return;
                }
                if (GameCanvas.previousState != STATE_SPLASH) {
                    GameCanvas.setState(GameCanvas.previousState);
                }
                break;
            case STATE_PAUSE:
                // Pause input waits for the plank to finish rising (phase 1). The four entries
                // wrap at both ends.
                if (phase == 1) {
                    if (GameCanvas.keyFlags[2] && --menuIndex < 0) {
                        menuIndex = 3;
                    }
                    if (GameCanvas.keyFlags[8] && keyEnabled && ++menuIndex > 3) {
                        menuIndex = 0;
                    }
                    // The back keys resume play. Pause art is released, and state 5 is set without
                    // GameCanvas.loaded, so its setup does not spawn a new pair and the current
                    // one keeps falling.
                    if (GameCanvas.keyFlags[13] || GameCanvas.keyFlags[11]) {
                        plankImage = null;
                        arrowImage = null;
                        System.gc();
                        GameCanvas.setState((byte) 5);
                    }
                    if (!GameCanvas.keyFlags[5] && !GameCanvas.keyFlags[12] && !GameCanvas.keyFlags[10]) {
                        break;
                    }
                    // 0 resumes like the back keys, 1 toggles music and restarts the stage's
                    // melody, 2 opens help, and 3 leaves through the loading screen, which from
                    // pause releases the stage and opens the title.
                    switch (menuIndex) {
                        case 0:
                            plankImage = null;
                            arrowImage = null;
                            System.gc();
                            GameCanvas.setState((byte) 5);
                            break;
                        case 1:
                            MusicPlayer.enabled = !MusicPlayer.enabled;
                            GameCanvas.music.stopIfDisabled();
                            // 依關卡播放背景音樂
                            switch (currentStage) {
                                // Melodies 3 to 7 each cover a group of three stages: 0 to 2, 3 to
                                // 5, 6 to 8, 9 to 11 and 12 to 14.
                                case 0:
                                case 1:
                                case 2:
                                    GameCanvas.playMelody(3, -1);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    GameCanvas.playMelody(4, -1);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                    GameCanvas.playMelody(5, -1);
                                    break;
                                case 9:
                                case 10:
                                case 11:
                                    GameCanvas.playMelody(6, -1);
                                    break;
                                case 12:
                                case 13:
                                case 14:
                                    GameCanvas.playMelody(7, -1);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 2:
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_HELP);
                            break;
                        case 3:
                            plankImage = null;
                            arrowImage = null;
                            System.gc();
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_LOADING);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case STATE_LOSE:
                // After a loss or win, a key in phase 2 releases the result art and opens the
                // loading screen. That screen goes on to the map, or to the ending after stage 14
                // is cleared.
                if (phase == 2) {
                    boardImage = null;
                    gameOverImage = null;
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_LOADING);
                }
                break;
            case STATE_WIN:
                if (phase == 2) {
                    boardImage = null;
                    gameOverImage = null;
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_LOADING);
                }
                break;
            default:
                break;
        }
    }

    /** 分段載入共用圖檔 */
    public void onLoad() {
        // progress counts calls, and each call performs one step. Assets therefore load across ten
        // calls, and later calls only advance the count. Step 5 also empties the item slot rows,
        // clears the slot-taken flags and resets the rotation cursor.
        switch (progress) {
            case 1:
                thermoBack = GraphicsUtil.loadImage("thermometer.png");
                thermoFrame = GraphicsUtil.loadImage("thermometer_B.png");
                thermoBoard = GraphicsUtil.loadImage("thermometer_bo.png");
                thermoBar = GraphicsUtil.loadImage("thermometer_R.png");
                break;
            case 2:
                comboImage = GraphicsUtil.loadImage("combo.png");
                manImage1 = GraphicsUtil.loadImage("man_1.png");
                manImage2 = GraphicsUtil.loadImage("man_2.png");
                break;
            case 3:
                bubblesImage = GraphicsUtil.loadImage("bubbles.png");
                numberSmallImage = GraphicsUtil.loadImage("num_s.png");
                lightImage = GraphicsUtil.loadImage("light_s.png");
                break;
            case 4:
                loadingFrameImage = GraphicsUtil.loadImage("loading_1.png");
                loadingBarImage = GraphicsUtil.loadImage("loading_2.png");
                loadingIconImage = GraphicsUtil.loadImage("loading_3.png");
                break;
            case 5:
                slotIndex[0] = -1;
                slotIndex[1] = -1;
                cursor = 0;
                slotTaken[0] = false;
                slotTaken[1] = false;
                break;
            case 6:
                lightGlowImage = GraphicsUtil.loadImage("light.png");
                fireImage = GraphicsUtil.loadImage("fire.png");
                break;
            case 7:
                clearLabelImage = GraphicsUtil.loadImage("clear.png");
                abcdImage = GraphicsUtil.loadImage("abcd.png");
                break;
            case 8:
                netImage = GraphicsUtil.loadImage("net.png");
                cubeImage = GraphicsUtil.loadImage("cube.png");
                break;
            case 9:
                fireSmokeImage = GraphicsUtil.loadImage("firesmoke.png");
                talkBoxImage = GraphicsUtil.loadImage("talkbox.png");
                break;
            case 10:
                spiderImage = GraphicsUtil.loadImage("spider.png");
                menuImage = GraphicsUtil.loadImage("menu.png");
                break;
            default:
                break;
        }
        progress++;
    }

    public void paint(Graphics graphics) {
        // The trial menu takes the screen before and after the countdown and draws its badge during it.
        if (!demoFlag || overlay.state == TrialMenu.STATE_COUNTDOWN) renderFrame(graphics);
        if (demoFlag) overlay.paint(graphics);
    }

    public void onInit() {
        // demoFlag takes whatever TrialMenu.loadConfig returns for /trial.txt, and paint reads it
        // on every frame.
        overlay = new TrialMenu();
        demoFlag = overlay.loadConfig("/trial.txt");
    }

    /** Stops what the game started: the frame timer and the music. */
    public static void dispose() {
        timer.cancel();
        GameCanvas.stopMusic();
    }

    public void playMusic(String filename, int loop) {
        // Adds the .mp3 extension and plays through the shared player. With soundEnabled false it
        // does nothing.
        if (soundEnabled) {
            GameCanvas.music.playMp3(filename + ".mp3", loop);
        }
    }

    /**
     * Reads saved progress into the four per-stage arrays. For each of the 15 stages in turn the
     * record holds four ints: unlocked, best, clear flag and rank, 60 ints or 240 bytes in all.
     * Three of them are narrowed to byte. It returns true when a record was read.
     */
    public static boolean loadData(String key) {
        RecordStoreHelper rs = new RecordStoreHelper(key);
        try {
            if (!rs.isEmpty()) {
                byte[] data = rs.readRecord();
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Only saveKeys[0] has a body layout. Any other key opens and closes the record
                // without parsing it.
                if (key == saveKeys[0]) {
                    for (int i = 0; i < 15; i++) {
                        stageUnlocked[i] = (byte) dis.readInt();
                        stageBest[i] = dis.readInt();
                        clearFlags[i] = (byte) dis.readInt();
                        stageRanks[i] = (byte) dis.readInt();
                    }
                }
                bais.close();
                dis.close();
                rs.close();
                return true;
            } else if (key == saveKeys[0]) {
                // 尚無紀錄時先寫入預設值再讀回
                rs.close();
                // The nested call reads back what was just written, but this outer call still
                // falls through and returns false.
                saveData(key);
                loadData(key);
            }
        } catch (Exception e) {
            // A failure is printed and the store closed. Arrays keep whatever was read before the
            // failure.
            System.out.print(e);
            rs.close();
        }
        return false;
    }

    /**
     * Writes the four per-stage arrays as four ints per stage, in exactly the order loadData reads
     * them, so a change to one must be mirrored in the other. Failures are only printed, and
     * progress in memory stays as it was.
     */
    public static void saveData(String key) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            RecordStoreHelper rs = new RecordStoreHelper(key);
            if (key == saveKeys[0]) {
                for (int i = 0; i < 15; i++) {
                    dos.writeInt(stageUnlocked[i]);
                    dos.writeInt(stageBest[i]);
                    dos.writeInt(clearFlags[i]);
                    dos.writeInt(stageRanks[i]);
                }
            }
            // The whole buffer goes out as one record under the given key.
            rs.writeRecord(baos.toByteArray());
            baos.close();
            dos.close();
            rs.close();
        } catch (Exception e) {
            System.out.print(e);
        }
    }

    /** 依目前狀態繪製畫面 */
    public void renderFrame(Graphics graphics) {
        // The superclass draws first, then the labelled switch draws the current state. break
        // render leaves the switch so GameCanvas.resetKeys runs at the end, while cases that
        // return skip that reset.
        super.renderFrame(graphics);
        render: switch (GameCanvas.state) {
            case STATE_TITLE:
                // Setup frame: loads the menu art. On the first run it sends the player to the
                // sound menu and returns with loaded still set, so this block runs again when the
                // sound menu hands back.
                if (GameCanvas.loaded) {
                    arrowImage = GraphicsUtil.loadImage("arrow.png");
                    menuBackImage = GraphicsUtil.loadImage("menuback.png");
                    menuWordsImage = GraphicsUtil.loadImage("menuwords.png");
                    if (firstRun) {
                        GameCanvas.setState(STATE_SOUND);
                        return;
                    }
                    phase = 0;
                    dreamcoImage = GraphicsUtil.loadImage("dreamco.png");
                    menuBkImage = GraphicsUtil.loadImage("menubk.png");
                    menuSeaImage = GraphicsUtil.loadImage("menu_sea.png");
                    menuCloudImage = GraphicsUtil.loadImage("menucloud.png");
                    pillarImage = GraphicsUtil.loadImage("pillar.png");
                    groveImage = GraphicsUtil.loadImage("grove.png");
                    titleImage = GraphicsUtil.loadImage("title.png");
                    sunImage = GraphicsUtil.loadImage("sun.png");
                    manImage = GraphicsUtil.loadImage("man.png");
                    eatflowerImage = GraphicsUtil.loadImage("eatflower_3.png");
                    // coords hold the intro's moving parts. [0] holds the title's y and x and the
                    // grove's y. [1] holds the pillars' x from the left and right. [2] holds the
                    // two man images' x, then the menu box's x and y. [3] holds the menu words' y
                    // and x, the arrow bob and the arrow y.
                    coords[0][0] = -titleImage.getHeight();
                    coords[0][1] = (GameCanvas.screenWidth - titleImage.getWidth()) / 2;
                    coords[0][2] = GameCanvas.screenHeight + groveImage.getHeight();
                    coords[1][0] = -layoutValues[42];
                    coords[1][1] = GameCanvas.screenWidth + layoutValues[42];
                    coords[1][2] = GameCanvas.screenHeight - manImage1.getHeight() + 10;
                    coords[2][0] = -manImage1.getWidth();
                    coords[2][1] = GameCanvas.screenWidth + manImage1.getWidth();
                    coords[2][2] = (GameCanvas.screenWidth - menuBackImage.getWidth()) / 2;
                    coords[2][3] = GameCanvas.screenHeight / 3 * 2 - menuBackImage.getHeight() / 2 - 10;
                    coords[3][0] = coords[2][3] + (menuBackImage.getHeight() - layoutValues[37]) / 2;
                    coords[3][1] = (GameCanvas.screenWidth - layoutValues[36]) / 2;
                    coords[3][2] = 3;
                    coords[3][3] = coords[2][3] + (menuBackImage.getHeight() - layoutValues[39]) / 2;
                    tick = 0;
                    menuIndex = 0;
                    GameCanvas.playMelody(1, -1);
                    GameCanvas.loaded = false;
                }
                GraphicsUtil.drawImageAt(graphics, menuBkImage, 0, 0);
                GraphicsUtil.drawImageAt(graphics, menuSeaImage, positionValues[52], positionValues[53]);
                // Every 250 ms the shared tick steps through 0, 1 and 2 for the sun, man, flower
                // and cloud cells, and the arrows' bob flips between 3 and 0 px.
                if (GameCanvas.hasElapsed(250L)) {
                    if (++tick > 2) {
                        tick = 0;
                    }
                    if (coords[3][2] == 3) {
                        coords[3][2] = 0;
                    } else {
                        coords[3][2] = 3;
                    }
                }
                GraphicsUtil.drawImageClipped(graphics, sunImage, positionValues[66], positionValues[67], tick, layoutValues[44], layoutValues[45]);
                GraphicsUtil.drawImageClipped(graphics, manImage, 60, 107, tick, layoutValues[50], layoutValues[51]);
                GraphicsUtil.drawImageClipped(graphics, eatflowerImage, 100, 94, tick % 2 + 2, layoutValues[52], layoutValues[53]);
                GraphicsUtil.drawImageStacked(graphics, menuCloudImage, positionValues[54], positionValues[55], tick, layoutValues[40], layoutValues[41]);
                // 標題畫面的進場動畫
                switch (phase) {
                    // Phase 0: the title drops 7 px and the grove rises 14 px per frame. Each is
                    // clamped at its rest, and phase 1 starts when both have arrived.
                    case 0:
                        GraphicsUtil.drawImageAt(graphics, titleImage, coords[0][1], coords[0][0]);
                        GraphicsUtil.drawImageAt(graphics, groveImage, 0, coords[0][2]);
                        coords[0][0] += 7;
                        coords[0][2] -= 14;
                        if (coords[0][0] > positionValues[57]) {
                            coords[0][0] = positionValues[57];
                        }
                        if (coords[0][2] < GameCanvas.screenHeight - groveImage.getHeight()) {
                            coords[0][2] = GameCanvas.screenHeight - groveImage.getHeight();
                        }
                        if (coords[0][0] == positionValues[57] && coords[0][2] == GameCanvas.screenHeight - groveImage.getHeight()) {
                            phase = 1;
                        }
                        break render;
                    // Phase 1: the pillars slide in, 8 px per frame from the left and 13 px from
                    // the right, each clamped at its rest x.
                    case 1:
                        GraphicsUtil.drawImageAt(graphics, titleImage, coords[0][1], positionValues[57]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, coords[1][0], positionValues[61], 1, layoutValues[42], layoutValues[43]);
                        GraphicsUtil.drawImageAt(graphics, groveImage, 0, coords[0][2]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, coords[1][1], positionValues[63], 0, layoutValues[42], layoutValues[43]);
                        coords[1][0] += 8;
                        coords[1][1] -= 13;
                        if (coords[1][0] > positionValues[60]) {
                            coords[1][0] = positionValues[60];
                        }
                        if (coords[1][1] < positionValues[62]) {
                            coords[1][1] = positionValues[62];
                        }
                        if (coords[1][0] == positionValues[60] && coords[1][1] == positionValues[62]) {
                            phase = 2;
                        }
                        break render;
                    // Phase 2: the two man images slide in the same way. When both arrive, one
                    // white frame flashes and the menu phase begins.
                    case 2:
                        GraphicsUtil.drawImageAt(graphics, titleImage, coords[0][1], positionValues[57]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, positionValues[60], positionValues[61], 1, layoutValues[42], layoutValues[43]);
                        GraphicsUtil.drawImageAt(graphics, manImage1, coords[2][1], positionValues[58]);
                        GraphicsUtil.drawImageAt(graphics, groveImage, 0, coords[0][2]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, positionValues[62], positionValues[63], 0, layoutValues[42], layoutValues[43]);
                        GraphicsUtil.drawImageAt(graphics, manImage2, coords[2][0], GameCanvas.screenHeight - manImage2.getHeight());
                        coords[2][0] += 8;
                        coords[2][1] -= 13;
                        if (coords[2][0] > positionValues[64]) {
                            coords[2][0] = positionValues[64];
                        }
                        if (coords[2][1] < positionValues[65]) {
                            coords[2][1] = positionValues[65];
                        }
                        if (coords[2][0] == positionValues[64] && coords[2][1] == positionValues[65]) {
                            graphics.setColor(255, 255, 255);
                            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            phase = 3;
                        }
                        break render;
                    // Phase 3: the settled scene plus the menu box, bobbing arrows and the word
                    // for menuIndex. Entry 1 shows one of two words depending on
                    // MusicPlayer.enabled.
                    case 3:
                        GraphicsUtil.drawImageAt(graphics, titleImage, coords[0][1], positionValues[57]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, positionValues[60], positionValues[61], 1, layoutValues[42], layoutValues[43]);
                        GraphicsUtil.drawImageAt(graphics, manImage1, coords[2][1], positionValues[58]);
                        GraphicsUtil.drawImageAt(graphics, groveImage, 0, coords[0][2]);
                        GraphicsUtil.drawImageClipped(graphics, pillarImage, positionValues[62], positionValues[63], 0, layoutValues[42], layoutValues[43]);
                        GraphicsUtil.drawImageAt(graphics, manImage2, coords[2][0], GameCanvas.screenHeight - manImage2.getHeight());
                        GraphicsUtil.drawImageAt(graphics, menuBackImage, coords[2][2], coords[2][3]);
                        GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[2][2] - coords[3][2] - layoutValues[38], coords[3][3], 0, layoutValues[38], layoutValues[39]);
                        GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[2][2] + menuBackImage.getWidth() + coords[3][2], coords[3][3], 1, layoutValues[38], layoutValues[39]);
                        GraphicsUtil.drawImageAt(graphics, dreamcoImage, 13, 195);
                        switch (menuIndex) {
                            case 0:
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 16, layoutValues[36], layoutValues[37]);
                                break render;
                            case 1:
                                if (MusicPlayer.enabled) {
                                    GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 8, layoutValues[36], layoutValues[37]);
                                    break render;
                                }
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 9, layoutValues[36], layoutValues[37]);
                                break render;
                            case 2:
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 5, layoutValues[36], layoutValues[37]);
                                break render;
                            case 3:
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 6, layoutValues[36], layoutValues[37]);
                                break render;
                            case 4:
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[3][1], coords[3][0], 7, layoutValues[36], layoutValues[37]);
                                break render;
                            default:
                                break render;
                        }
                    default:
                        break render;
                }
            case 5:
                // Setup frame of state 5: starts a new pair, or ends the stage when the score has
                // run out.
                if (GameCanvas.loaded) {
                    // A pair starts only while the score is above 0 or a bonus is still waiting to
                    // be banked. Otherwise a white frame flashes and the stage is lost.
                    if (totalScore <= 0 && bonusCount == 0) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        stageLost = true;
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_LOSE);
                        return;
                    }
                    // Each new pair counts the bonus countdown down, recomputes the lane limits
                    // from the board, and starts the pair at column 3 with rotation 0 and normal
                    // speed.
                    bonusCountdown--;
                    laneLimits = Board.computeLanes();
                    landed = false;
                    keyEnabled = false;
                    fallOffset = 0;
                    laneIndex = 3;
                    cursor = 0;
                    // Ages the pending special by one pair. Below 0 it stops being a special and a
                    // new one may be picked.
                    if (activeMonster != -1 && monsters[activeMonster] != null) {
                        monsters[activeMonster].overlay--;
                        if (monsters[activeMonster].overlay < 0) {
                            spawnLocked = false;
                            monsters[activeMonster].overlay = -1;
                        }
                    }
                    spawnMonsters();
                    GameCanvas.loaded = false;
                }
                // The screen is drawn before the pair moves, so each frame shows the previous
                // position.
                paintGame(graphics, 0);
                // landed is set on the frame the pair touches down. This check acts on the next
                // frame, after one more draw.
                if (landed) {
                    GameCanvas.loaded = true;
                    itemUsed = false;
                    GameCanvas.setState(STATE_LANDED);
                } else {
                    // Drop speed is 3 px per frame, or 8 while keyEnabled is set.
                    fallOffset += 3;
                    if (keyEnabled) {
                        fallOffset += 5;
                    }
                }
                monsters[activeSlots[0]].place(0, laneIndex, fallOffset);
                monsters[activeSlots[1]].place(1, laneIndex, fallOffset);
                // Each token's column comes from its x. The pair keeps falling while each token's
                // y is below its column's limit plus 3; once either reaches that, both land.
                if (monsters[activeSlots[0]].y - 3 < laneLimits[(monsters[activeSlots[0]].x - positionValues[6]) / layoutValues[0]]
                        && monsters[activeSlots[1]].y - 3 < laneLimits[(monsters[activeSlots[1]].x - positionValues[6]) / layoutValues[0]]) {
                    break;
                }
                landed = true;
                break;
            case STATE_HELP:
                // Help draws only on its setup frame and when onUpdate sets running after a page
                // change, and then clears running.
                if (GameCanvas.loaded) {
                    if (menuBkImage == null) {
                        menuBkImage = GraphicsUtil.loadImage("menubk.png");
                    }
                    helpPage = 1;
                    helpImage = GraphicsUtil.loadImage("help" + helpPage + ".png");
                    GraphicsUtil.drawImageAt(graphics, menuBkImage, 0, 0);
                    GraphicsUtil.drawImageAt(graphics, helpImage, 0, 0);
                    GameCanvas.running = false;
                    GameCanvas.loaded = false;
                }
                if (GameCanvas.running) {
                    GraphicsUtil.drawImageAt(graphics, menuBkImage, 0, 0);
                    GraphicsUtil.drawImageAt(graphics, helpImage, 0, 0);
                    GameCanvas.running = false;
                }
                break;
            case STATE_SETTLE:
                // Setup frame of state 8: removes moved tokens, passes board cells 69 down to 0 to
                // Board.clearCell, and scores the chain while the thermometer is not yet full.
                if (GameCanvas.loaded) {
                    clearUnused();
                    for (int i = 6; i >= 0; i--) {
                        clearedCells[i] = 0;
                    }
                    for (int i = 69; i >= 0; i--) {
                        Board.clearCell(i);
                    }
                    // A chain of 3 or more earns 20 plus 20 per combo, and 4 or more adds 5 plus 5
                    // per combo. A chain of 4 with combo 2 gives 20 + 40 + 5 + 10 = 75, shown as
                    // 1125.
                    if (chainCount >= 3 && thermoLevel < thermoMax) {
                        sessionScore += 20;
                        sessionScore += 20 * comboCount;
                    }
                    if (chainCount >= 4 && thermoLevel < thermoMax) {
                        sessionScore += 5;
                        sessionScore += 5 * comboCount;
                    }
                    chainCount = 0;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                // Twelve frames of smoke, four per smokeImage cell, under each recorded cell. This
                // state never resets tick itself: entering with 0 plays the smoke, while 14 from
                // the bonus, 16 from item use or 21 from state 12 go straight to the checks.
                if (tick >= 0 && tick < 4) {
                    for (int i = 0; i < 7; i++) {
                        if (clearedCells[i] != 0) {
                            int x = positionValues[6] + clearedCells[i] % 7 * layoutValues[0];
                            int y = positionValues[7] + clearedCells[i] / 7 * layoutValues[1];
                            GraphicsUtil.drawImageClipped(graphics, smokeImage, x + (layoutValues[0] - layoutValues[12]) / 2, y + layoutValues[0] - 15, 0, layoutValues[12], layoutValues[13]);
                        }
                    }
                }
                if (tick >= 4 && tick < 8) {
                    for (int i = 0; i < 7; i++) {
                        if (clearedCells[i] != 0) {
                            int x = positionValues[6] + clearedCells[i] % 7 * layoutValues[0];
                            int y = positionValues[7] + clearedCells[i] / 7 * layoutValues[1];
                            GraphicsUtil.drawImageClipped(graphics, smokeImage, x + (layoutValues[0] - layoutValues[12]) / 2, y + layoutValues[0] - 15, 1, layoutValues[12], layoutValues[13]);
                        }
                    }
                }
                if (tick >= 8 && tick < 12) {
                    for (int i = 0; i < 7; i++) {
                        if (clearedCells[i] != 0) {
                            int x = positionValues[6] + clearedCells[i] % 7 * layoutValues[0];
                            int y = positionValues[7] + clearedCells[i] / 7 * layoutValues[1];
                            GraphicsUtil.drawImageClipped(graphics, smokeImage, x + (layoutValues[0] - layoutValues[12]) / 2, y + layoutValues[0] - 15, 2, layoutValues[12], layoutValues[13]);
                        }
                    }
                }
                tick++;
                if (tick > 12) {
                    // After the smoke, a full thermometer wins the stage with a white flash.
                    if (thermoLevel >= thermoMax) {
                        thermoLevel = thermoMax;
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        stageWon = true;
                        savedScore = (byte) totalScore;
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_WIN);
                        return;
                    }
                    // A pending recheck resolves the board again. If that sets freshFlag, state 10
                    // is entered without loaded, so it skips its setup and only waits 16 frames
                    // before settling again. Otherwise the next frame, with recheckBoard clear and
                    // tick still past 12, reaches the checks below.
                    if (recheckBoard) {
                        clearUnused();
                        matchFlag = false;
                        linkFlag = false;
                        freshFlag = false;
                        Board.resolve();
                        recheckBoard = false;
                        if (freshFlag) {
                            tick = 0;
                            GameCanvas.loaded = false;
                            GameCanvas.setState(STATE_CHECK);
                            return;
                        }
                        break;
                    }
                    // A special whose countdown reached 0 fires now.
                    if (activeMonster != -1 && monsters[activeMonster] != null && monsters[activeMonster].overlay == 0) {
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_SPECIAL);
                        return;
                    }
                    // After an item the pair in the air resumes: loaded stays clear so state 5
                    // keeps it, and lanes are recomputed for the changed board. Otherwise loaded
                    // makes state 5 start a new pair.
                    if (!itemUsed) {
                        GameCanvas.loaded = true;
                    } else {
                        laneLimits = Board.computeLanes();
                    }
                    System.gc();
                    GameCanvas.setState((byte) 5);
                    return;
                }
                break;
            case STATE_MAP:
                // Setup frame of the map: starts the title melody and opens the curtain.
                // coords[0][3] is the opening, growing 7 px per frame from 7, and coords[1][0] is
                // the screen's middle.
                if (GameCanvas.loaded) {
                    GameCanvas.playMelody(1, -1);
                    coords[0][0] = 0;
                    coords[0][1] = GameCanvas.screenHeight + loadingFrameImage.getHeight() / 2;
                    coords[0][2] = -loadingFrameImage.getHeight() / 2;
                    coords[0][3] = 7;
                    coords[1][0] = GameCanvas.screenHeight / 2;
                    tick = 0;
                    phase = 0;
                    GameCanvas.loaded = false;
                }
                GraphicsUtil.drawImageAt(graphics, menuBkImage, 0, 0);
                GraphicsUtil.drawImageAt(graphics, mapImage, 0, -12);
                // Unlocked stages get cell 1 of mapBallImage. The cursor stage gets cell 2 plus a
                // glow cycling through three cells every 100 ms.
                for (int i = 0; i < 15; i++) {
                    if (stageUnlocked[i] == 1) {
                        GraphicsUtil.drawImageClipped(graphics, mapBallImage, GameData.stagePositions[i][0], GameData.stagePositions[i][1], 1, layoutValues[20], layoutValues[21]);
                    }
                }
                GraphicsUtil.drawImageClipped(graphics, mapBallImage, GameData.stagePositions[cursor][0], GameData.stagePositions[cursor][1], 2, layoutValues[20], layoutValues[21]);
                GraphicsUtil.drawImageClipped(graphics, lightImage, GameData.stagePositions[cursor][0] - layoutValues[20] + 5, GameData.stagePositions[cursor][1] - layoutValues[21] + 5, tick, layoutValues[20], layoutValues[21]);
                if (GameCanvas.hasElapsed(100L) && ++tick > 2) {
                    tick = 0;
                }
                // The cursor stage's icon, its number as cursor / 3 + 1 and cursor % 3 + 1 (stage
                // 4 shows 2 and 2), its best, its clear label and its rank cell.
                GraphicsUtil.drawImageClipped(graphics, mapIconImage, positionValues[28], positionValues[29], cursor, layoutValues[24], layoutValues[25]);
                GraphicsUtil.drawImageClipped(graphics, numberImage, positionValues[30], positionValues[31], cursor / 3 + 1, layoutValues[22], layoutValues[23]);
                GraphicsUtil.drawImageClipped(graphics, numberImage, positionValues[32], positionValues[33], cursor % 3 + 1, layoutValues[22], layoutValues[23]);
                GraphicsUtil.drawNumber(graphics, numberImage, stageBest[cursor], positionValues[42], positionValues[43], layoutValues[22], 5, 0, layoutValues[22], layoutValues[23]);
                if (clearFlags[cursor] == 1) {
                    GraphicsUtil.drawImageAt(graphics, clearLabelImage, positionValues[28], positionValues[29] + (layoutValues[25] - clearLabelImage.getHeight()) / 2);
                }
                GraphicsUtil.drawImageClipped(graphics, abcdImage, positionValues[44], positionValues[45], stageRanks[cursor], layoutValues[34], layoutValues[35]);
                // Held items are drawn here too, with the same cells as paintGame uses.
                if (slotStates[0] == 1) {
                    if (slotIndex[0] != -1) {
                        GraphicsUtil.drawImageOffset(graphics, bubblesImage, positionValues[48], positionValues[49], 1 * layoutValues[0], slotIndex[0] * layoutValues[1], layoutValues[0], layoutValues[1]);
                    }
                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, positionValues[48], positionValues[49], 2 * layoutValues[0], slotStates[1] * layoutValues[1], layoutValues[0], layoutValues[1]);
                }
                if (slotStates[2] == 1) {
                    if (slotIndex[1] != -1) {
                        GraphicsUtil.drawImageOffset(graphics, bubblesImage, positionValues[50], positionValues[51], 1 * layoutValues[0], slotIndex[1] * layoutValues[1], layoutValues[0], layoutValues[1]);
                    }
                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, positionValues[50], positionValues[51], 2 * layoutValues[0], slotStates[3] * layoutValues[1], layoutValues[0], layoutValues[1]);
                }
                // 載入畫面的黑幕向上下拉開
                if (coords[0][3] < GameCanvas.screenHeight / 2 + loadingFrameImage.getHeight() / 2) {
                    // Bars coords[1][0] minus coords[0][3] tall cover the top and bottom, and the
                    // loading frame and bar ride the lower edge. Once the opening passes half the
                    // screen plus half the frame height, phase 1 lets onUpdate take input.
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, coords[1][0] - coords[0][3]);
                    graphics.fillRect(0, coords[1][0] + coords[0][3], GameCanvas.screenWidth, coords[1][0] - coords[0][3]);
                    GraphicsUtil.drawImageAt(graphics, loadingFrameImage, 10, coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2);
                    GraphicsUtil.drawImageClipped(graphics, loadingIconImage, 10 + positionValues[70] + loadingBarImage.getWidth() * loadingStep,
                            coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2 + positionValues[71], 0, layoutValues[48], layoutValues[49]);
                    if (loadingStep > 0) {
                        for (byte i = 0; i < loadingStep; i++) {
                            GraphicsUtil.drawImageAt(graphics, loadingBarImage, 10 + loadingBarImage.getWidth() * i + positionValues[68],
                                    coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2 + positionValues[69]);
                        }
                    }
                    coords[0][3] += 7;
                    break;
                }
                phase = 1;
                break;
            case STATE_CHECK:
                // Setup frame of state 10: resolves the board once. With nothing new in freshFlag,
                // play continues from this same frame, possibly through a special or a bonus.
                if (GameCanvas.loaded) {
                    chainCount = 0;
                    freshFlag = false;
                    if (activeMonster != -1 && monsters[activeMonster] != null) {
                        activeKind = monsters[activeMonster].type;
                    }
                    matchFlag = false;
                    linkFlag = false;
                    Board.resolve();
                    if (!freshFlag) {
                        if (activeMonster != -1 && monsters[activeMonster] != null && monsters[activeMonster].overlay == 0) {
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_SPECIAL);
                            return;
                        }
                        // A bonus is considered from stage 1 on, once bonusCountdown reaches 0 and
                        // the score is above 10.
                        if (currentStage != 0 && bonusCountdown <= 0 && totalScore > 10) {
                            PuzzleBoard.freezeRows = 0;
                            PuzzleBoard.dropRows = 0;
                            PuzzleBoard.crushRows = 0;
                            // 計算下方四列中各類泡泡的最高列
                            for (int row = 76; row > 48; row -= 7) {
                                for (int col = 0; col < 7; col++) {
                                    if (Board.cells[row - col] != -1 && Board.cells[row - col] != -2 && Board.cells[row - col] != -3) {
                                        if (monsters[Board.cells[row - col]].mode == 4) {
                                            PuzzleBoard.freezeRows = (byte) (-(row / 7 - 11) + 1);
                                        }
                                        if (monsters[Board.cells[row - col]].mode == 2) {
                                            PuzzleBoard.dropRows = (byte) (-(row / 7 - 11) + 1);
                                        }
                                        if (monsters[Board.cells[row - col]].mode == 0) {
                                            PuzzleBoard.crushRows = (byte) (-(row / 7 - 11) + 1);
                                        }
                                    }
                                }
                            }
                            // The bonus comes only when no scanned kind reaches row 7 (value 5),
                            // at 1-in-bonusOdds odds. The counter resets either way.
                            if (GraphicsUtil.randomBelow(bonusOdds) == 0 && PuzzleBoard.freezeRows <= 4 && PuzzleBoard.dropRows <= 4 && PuzzleBoard.crushRows <= 4) {
                                bonusCountdown = 3;
                                GameCanvas.loaded = true;
                                GameCanvas.setState(STATE_BONUS);
                                return;
                            }
                            bonusCountdown = 3;
                        }
                        // Same resume rule as in state 8: after an item the current pair
                        // continues, otherwise a new one starts.
                        if (!itemUsed) {
                            GameCanvas.loaded = true;
                        } else {
                            laneLimits = Board.computeLanes();
                        }
                        GameCanvas.setState((byte) 5);
                        return;
                    }
                    // New matches were found: the state waits 16 frames, then settles with a
                    // recheck and tick 0, so the smoke plays.
                    tick = 0;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                tick++;
                if (tick > 15) {
                    tick = 0;
                    recheckBoard = true;
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_SETTLE);
                    return;
                }
                break;
            case STATE_SPECIAL:
                if (GameCanvas.loaded) {
                    // Setup frame of state 12: the special's cell is recomputed from its position.
                    // Type 4 switches to a 15 px fall step with fresh lane limits, and the effect
                    // fires unless skipItemEffect is set.
                    if (activeMonster != -1) {
                        monsters[activeMonster].slot = computeCellIndex(activeMonster);
                    }
                    if (activeMonster != -1 && monsters[activeMonster].type == 4) {
                        fallOffset = 15;
                        laneLimits = Board.computeLanes();
                    }
                    if (!skipItemEffect && activeMonster != -1 && monsters[activeMonster] != null) {
                        PuzzleBoard.triggerEffect(monsters[activeMonster].slot, monsters[activeMonster].type);
                    }
                    // spawnLocked is cleared so a new special can be picked from the next pair on.
                    spawnLocked = false;
                    tick = 0;
                    matchFlag = false;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                tick++;
                // Type 4 drops PuzzleBoard.spawnIds[0 to 3] into columns 0, 2, 4 and 6. A token
                // within 10 px of its limit snaps to it and is placed. A column whose limit is
                // within one cell of the board top gets nothing, and its token is removed.
                if (activeMonster != -1 && monsters[activeMonster].type == 4 && monsters[activeMonster].selected) {
                    for (int i = 0; i < 4; i++) {
                        if (laneLimits[i * 2] - layoutValues[1] > positionValues[7]) {
                            if (monsters[PuzzleBoard.spawnIds[i]].y > laneLimits[i * 2] - 10) {
                                monsters[PuzzleBoard.spawnIds[i]].y = laneLimits[i * 2];
                                monsters[PuzzleBoard.spawnIds[i]].slot = computeCellIndex(PuzzleBoard.spawnIds[i]);
                                Board.place(monsters[PuzzleBoard.spawnIds[i]].slot, PuzzleBoard.spawnIds[i]);
                            } else {
                                monsters[PuzzleBoard.spawnIds[i]].y += fallOffset;
                            }
                        } else {
                            monsters[PuzzleBoard.spawnIds[i]] = null;
                        }
                    }
                }
                // After 21 frames the special is cleared and settle runs with a recheck. tick is
                // 21, so settle skips its smoke.
                if (tick > 20) {
                    linkFlag = false;
                    activeMonster = -1;
                    recheckBoard = true;
                    GameCanvas.loaded = true;
                    freshFlag = true;
                    GameCanvas.setState(STATE_SETTLE);
                }
                break;
            case STATE_ITEM_USE:
                // Setup frame of item use: records that an item was used so the current pair
                // resumes afterwards, starts the man image below the screen, and plays melody 11
                // once.
                if (GameCanvas.loaded) {
                    System.gc();
                    itemUsed = true;
                    matchFlag = false;
                    coords[1][0] = GameCanvas.screenHeight;
                    tick = 0;
                    phase = 0;
                    fireFrame = 0;
                    GameCanvas.playMelody(11, 1);
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                // fireFrame cycles through 0, 1 and 2 every 50 ms, for both the glow at coords[0]
                // and the fire.
                if (GameCanvas.hasElapsed(50L)) {
                    fireFrame++;
                    if (fireFrame > 2) {
                        fireFrame = 0;
                    }
                }
                GraphicsUtil.drawImageClipped(graphics, lightGlowImage, coords[0][0], coords[0][1], fireFrame, layoutValues[14], layoutValues[15]);
                GraphicsUtil.drawImageClipped(graphics, fireImage, positionValues[76], positionValues[77], fireFrame, layoutValues[16], layoutValues[17]);
                // Tokens are painted here, after the glow and fire, because paintGame skips them
                // in this state. Water and magma are then drawn again over them.
                for (int i = 0; i < MAX_MONSTERS; i++) {
                    if (monsters[i] != null && i != activeSlots[2] && i != activeSlots[3] && !GameCanvas.loaded) {
                        monsters[i].paint(graphics);
                    }
                }
                if (PuzzleBoard.waterLevel >= 1) {
                    GraphicsUtil.drawImageStacked(graphics, floodImage1, positionValues[6], positionValues[7] + layoutValues[1] * (10 - PuzzleBoard.waterLevel) + floodImage1.getHeight() / 2, blinkFrame,
                            floodImage1.getWidth(), floodImage1.getHeight() / 2);
                    for (int i = 0; i < PuzzleBoard.waterLevel; i++) {
                        GraphicsUtil.drawImageAt(graphics, floodImage2, positionValues[6], positionValues[7] + layoutValues[1] * (10 - i));
                    }
                }
                if (PuzzleBoard.sinkRows > 0) {
                    GraphicsUtil.drawImageStacked(graphics, magmaImage1, positionValues[6], positionValues[7] + layoutValues[1] * (10 - PuzzleBoard.sinkRows) + magmaImage1.getHeight() / 2, blinkFrame,
                            magmaImage1.getWidth(), magmaImage1.getHeight() / 2);
                    for (int i = 0; i < PuzzleBoard.sinkRows; i++) {
                        GraphicsUtil.drawImageAt(graphics, magmaImage2, positionValues[6], positionValues[7] + layoutValues[1] * (10 - i));
                    }
                }
                // The man image rises 10 px per frame to positionValues[27], holds for 16 frames,
                // then sinks 10 px per frame until it is below the screen.
                switch (phase) {
                    case 0:
                        GraphicsUtil.drawImageAt(graphics, manImage1, positionValues[34], coords[1][0]);
                        coords[1][0] -= 10;
                        if (coords[1][0] < positionValues[27]) {
                            coords[1][0] = positionValues[27];
                            phase = 1;
                        }
                        break;
                    case 1:
                        GraphicsUtil.drawImageAt(graphics, manImage1, positionValues[34], coords[1][0]);
                        tick++;
                        if (tick > 15) {
                            phase = 2;
                        }
                        break;
                    case 2:
                        GraphicsUtil.drawImageAt(graphics, manImage1, positionValues[34], coords[1][0]);
                        coords[1][0] += 10;
                        if (coords[1][0] > GameCanvas.screenHeight) {
                            phase = 3;
                        }
                        break;
                    default:
                        break;
                }
                // Finish: any pending bonus is dropped, the slot the item came from is emptied,
                // the stage's melody returns, and settle rechecks the board. tick is left past 15,
                // so settle skips its smoke.
                if (phase == 3) {
                    bonusCount = 0;
                    if (slotTaken[0]) {
                        slotStates[0] = 0;
                        slotTaken[0] = false;
                    }
                    if (slotTaken[1]) {
                        slotStates[2] = 0;
                        slotTaken[1] = false;
                    }
                    switch (currentStage) {
                        case 0:
                        case 1:
                        case 2:
                            GameCanvas.playMelody(3, -1);
                            break;
                        case 3:
                        case 4:
                        case 5:
                            GameCanvas.playMelody(4, -1);
                            break;
                        case 6:
                        case 7:
                        case 8:
                            GameCanvas.playMelody(5, -1);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            GameCanvas.playMelody(6, -1);
                            break;
                        case 12:
                        case 13:
                        case 14:
                            GameCanvas.playMelody(7, -1);
                            break;
                        default:
                            break;
                    }
                    recheckBoard = true;
                    freshFlag = true;
                    GameCanvas.loaded = true;
                    GameCanvas.setState(STATE_SETTLE);
                }
                break;
            case STATE_LANDED:
                // Setup frame of the landed state: statue tokens count down one round per landed
                // pair. At 0 they revert (mode -1, state 4) and set freshFlag so the board is
                // settled again.
                if (GameCanvas.loaded) {
                    freshFlag = false;
                    for (int i = 0; i < MAX_MONSTERS; i++) {
                        if (monsters[i] != null && monsters[i].statueRounds != -1 && monsters[i].state == 5) {
                            monsters[i].statueRounds--;
                            if (monsters[i].statueRounds <= 0) {
                                monsters[i].mode = -1;
                                monsters[i].state = 4;
                                freshFlag = true;
                            }
                        }
                    }
                    // The pair's cells decide a loss: a negative index, a full cell above the
                    // board, or cell 3, the middle column of the top row, ends the stage with a
                    // white flash.
                    coords[2][0] = computeCellIndex(activeSlots[0]);
                    coords[2][1] = computeCellIndex(activeSlots[1]);
                    // 泡泡堆到頂端即失敗
                    if (coords[2][0] < 0 || coords[2][1] < 0 || coords[2][0] == 3 || coords[2][1] == 3) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        savedScore = (byte) totalScore;
                        stageLost = true;
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_LOSE);
                        return;
                    }
                    // Each token keeps its cell and is placed on Board, so the resolve that
                    // follows sees it.
                    monsters[activeSlots[0]].slot = computeCellIndex(activeSlots[0]);
                    monsters[activeSlots[1]].slot = computeCellIndex(activeSlots[1]);
                    Board.place(monsters[activeSlots[0]].slot, activeSlots[0]);
                    Board.place(monsters[activeSlots[1]].slot, activeSlots[1]);
                    // lowerToken is the token with the larger y. When both y values match it keeps
                    // its earlier value, and the smoke then goes under both tokens.
                    if (monsters[activeSlots[0]].y > monsters[activeSlots[1]].y) {
                        lowerToken = activeSlots[0];
                    } else if (monsters[activeSlots[0]].y < monsters[activeSlots[1]].y) {
                        lowerToken = activeSlots[1];
                    }
                    tick = 0;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                // Smoke cells 0, 1 and 2 show for four frames each. A single puff appears under
                // the lower token when the y values differ and cursor is 0 or 2; otherwise there
                // are puffs under both.
                if (tick >= 0 && tick < 4) {
                    if (monsters[activeSlots[0]].y != monsters[activeSlots[1]].y && cursor != 1 && cursor != 3) {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[lowerToken].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[lowerToken].y + layoutValues[0] - 10, 0, layoutValues[12],
                                layoutValues[13]);
                    } else {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[1]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[1]].y + layoutValues[0] - 10, 0, layoutValues[12],
                                layoutValues[13]);
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[0]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[0]].y + layoutValues[0] - 10, 0, layoutValues[12],
                                layoutValues[13]);
                    }
                }
                if (tick >= 4 && tick < 8) {
                    if (monsters[activeSlots[0]].y != monsters[activeSlots[1]].y && cursor != 1 && cursor != 3) {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[lowerToken].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[lowerToken].y + layoutValues[0] - 10, 1, layoutValues[12],
                                layoutValues[13]);
                    } else {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[1]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[1]].y + layoutValues[0] - 10, 1, layoutValues[12],
                                layoutValues[13]);
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[0]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[0]].y + layoutValues[0] - 10, 1, layoutValues[12],
                                layoutValues[13]);
                    }
                }
                if (tick >= 8 && tick < 12) {
                    if (monsters[activeSlots[0]].y != monsters[activeSlots[1]].y && cursor != 1 && cursor != 3) {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[lowerToken].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[lowerToken].y + layoutValues[0] - 10, 2, layoutValues[12],
                                layoutValues[13]);
                    } else {
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[1]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[1]].y + layoutValues[0] - 10, 2, layoutValues[12],
                                layoutValues[13]);
                        GraphicsUtil.drawImageClipped(graphics, smokeImage, monsters[activeSlots[0]].x + (layoutValues[0] - layoutValues[12]) / 2, monsters[activeSlots[0]].y + layoutValues[0] - 10, 2, layoutValues[12],
                                layoutValues[13]);
                    }
                }
                tick++;
                // After 11 frames, reverted statues lead to settle with tick 0 and a recheck.
                // Otherwise check runs with its setup.
                if (tick >= 11) {
                    GameCanvas.loaded = true;
                    if (freshFlag) {
                        tick = 0;
                        recheckBoard = true;
                        GameCanvas.setState(STATE_SETTLE);
                        return;
                    }
                    GameCanvas.setState(STATE_CHECK);
                    return;
                }
                break;
            case STATE_STAGE_START:
                {
                    // Setup frame of stage start: closes nothing and opens the curtain as the map
                    // does, loads the rattan art, and plays the stage group's melody.
                    if (GameCanvas.loaded) {
                        phase = 0;
                        tick = 0;
                        coords[0][0] = 0;
                        coords[0][1] = GameCanvas.screenHeight + loadingFrameImage.getHeight() / 2;
                        coords[0][2] = -loadingFrameImage.getHeight() / 2;
                        coords[0][3] = 7;
                        coords[1][0] = GameCanvas.screenHeight / 2;
                        rattanBarImage = GraphicsUtil.loadImage("rattan_bar.png");
                        stoneImage = GraphicsUtil.loadImage("stone_L.png");
                        rattanImage = GraphicsUtil.loadImage("rattan.png");
                        switch (currentStage) {
                            case 0:
                            case 1:
                            case 2:
                                GameCanvas.playMelody(3, -1);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                GameCanvas.playMelody(4, -1);
                                break;
                            case 6:
                            case 7:
                            case 8:
                                GameCanvas.playMelody(5, -1);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                GameCanvas.playMelody(6, -1);
                                break;
                            case 12:
                            case 13:
                            case 14:
                                GameCanvas.playMelody(7, -1);
                                break;
                            default:
                                break;
                        }
                        GameCanvas.loaded = false;
                    }
                    GraphicsUtil.drawImageAt(graphics, gameBackImage, positionValues[16], positionValues[17]);
                    // Phase 0 waits for the curtain to open. Phase 1 shrinks the rattan 4 px per
                    // frame from the bottom, with its bar riding the edge, until its height minus
                    // tick is -5 or less. Phase 3 starts play.
                    switch (phase) {
                        case 0:
                            GraphicsUtil.drawImageAt(graphics, rattanImage, positionValues[6], positionValues[7]);
                            GraphicsUtil.drawImageAt(graphics, rattanBarImage, positionValues[6], positionValues[7] + rattanImage.getHeight() - rattanBarImage.getHeight() / 2 - tick);
                            if (coords[0][3] >= GameCanvas.screenHeight / 2 + loadingFrameImage.getHeight() / 2) {
                                phase = 1;
                            }
                            break;
                        case 1:
                            GraphicsUtil.drawImageStacked(graphics, rattanImage, positionValues[6], positionValues[7], 0, rattanImage.getWidth(), rattanImage.getHeight() - tick);
                            GraphicsUtil.drawImageAt(graphics, rattanBarImage, positionValues[6], positionValues[7] + rattanImage.getHeight() - rattanBarImage.getHeight() / 2 - tick);
                            tick += 4;
                            if (rattanImage.getHeight() - tick <= -5) {
                                phase = 3;
                            }
                            break;
                        // Starts play: totalScore begins at startScore and state 5 is set with
                        // loaded. spawnMonsters, finding stage start as the previous state, then
                        // fills all four pair slots.
                        case 3:
                            blinkFlag = false;
                            GameCanvas.loaded = true;
                            cutsceneState = 1;
                            totalScore = startScore;
                            startFrame = timerCycles;
                            stageStarted = true;
                            GameCanvas.setState((byte) 5);
                            Background.sceneState = 2;
                            break;
                        default:
                            break;
                    }
                    // Start-screen HUD: the start animation, the empty thermometer glass, session,
                    // best, starting score and stage number.
                    GraphicsUtil.drawImageAt(graphics, animeBackImage, 0, 0);
                    startAnim.paint(graphics);
                    startAnim.advance(3L);
                    GraphicsUtil.drawImageAt(graphics, animeBarImage, 0, 0);
                    GraphicsUtil.drawImageAt(graphics, thermoBack, positionValues[18], positionValues[19]);
                    GraphicsUtil.drawImageOffset(graphics, thermoFrame, positionValues[18] + 2, positionValues[19] + thermoFrame.getHeight() - thermoMax - 15, 0, thermoFrame.getHeight() - thermoMax - 15,
                            thermoFrame.getWidth(), 15 + thermoMax);
                    GraphicsUtil.drawImageAt(graphics, menuImage, positionValues[78], positionValues[79]);
                    GraphicsUtil.drawNumber(graphics, numberImage, sessionScore * 15, positionValues[38], positionValues[39], layoutValues[22], 5, 0, layoutValues[22], layoutValues[23]);
                    GraphicsUtil.drawNumber(graphics, numberImage, stageBest[currentStage], positionValues[46], positionValues[47], layoutValues[22], 5, 0, layoutValues[22], layoutValues[23]);
                    GraphicsUtil.drawNumber(graphics, numberImage, startScore, positionValues[36], positionValues[37], layoutValues[22], 2, 0, layoutValues[22], layoutValues[23]);
                    GraphicsUtil.drawImageClipped(graphics, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2, positionValues[41], 10, layoutValues[26], layoutValues[27]);
                    GraphicsUtil.drawImageClipped(graphics, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2 - layoutValues[26], positionValues[41], currentStage / 3 + 1, layoutValues[26], layoutValues[27]);
                    GraphicsUtil.drawImageClipped(graphics, numberSmallImage, (GameCanvas.screenWidth - layoutValues[26]) / 2 + layoutValues[26], positionValues[41], currentStage % 3 + 1, layoutValues[26], layoutValues[27]);
                    if (coords[0][3] < GameCanvas.screenHeight / 2 + loadingFrameImage.getHeight() / 2) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, coords[1][0] - coords[0][3]);
                        graphics.fillRect(0, coords[1][0] + coords[0][3], GameCanvas.screenWidth, coords[1][0] - coords[0][3]);
                        GraphicsUtil.drawImageAt(graphics, loadingFrameImage, 10, coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2);
                        GraphicsUtil.drawImageClipped(graphics, loadingIconImage, 10 + positionValues[70] + loadingBarImage.getWidth() * loadingStep,
                                coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2 + positionValues[71], 0, layoutValues[48], layoutValues[49]);
                        if (loadingStep > 0) {
                            for (byte i = 0; i < loadingStep; i++) {
                                GraphicsUtil.drawImageAt(graphics, loadingBarImage, 10 + loadingBarImage.getWidth() * i + positionValues[68],
                                        coords[1][0] + coords[0][3] - loadingFrameImage.getHeight() / 2 + positionValues[69]);
                            }
                        }
                        coords[0][3] += 7;
                    }
                    // The rattan art is released on the frame play begins.
                    if (phase == 3) {
                        rattanImage = null;
                        rattanBarImage = null;
                        System.gc();
                    }
                    break;
                }
            case STATE_ENDING:
                // Setup frame of the ending: loads the backdrop and first sprites and starts
                // endstart, which plays once.
                if (GameCanvas.loaded) {
                    logoImage = GraphicsUtil.loadImage("logo.png");
                    endingBackImage = GraphicsUtil.loadImage("176208.png");
                    menuBkImage = GraphicsUtil.loadImage("menubk.png");
                    sprites[0] = new Sprite(GraphicsUtil.loadImage("anime_bk.png"), 176, 43);
                    sprites[1] = new Sprite(GraphicsUtil.loadImage("man.png"), 11, 13);
                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_13.png"), 176, 43);
                    try {
                        endingAnims[0] = new SpriteSequence(sprites, "/images/endstart.j2frame");
                        endingAnims[0].start((byte) 0, (byte) 1);
                    } catch (IOException e) {
                        System.out.println("failed to load/04.j2frame");
                    }
                    graphics.setColor(0);
                    phase = 0;
                    GameCanvas.loaded = false;
                }
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GraphicsUtil.drawImageAt(graphics, endingBackImage, 0, 0);
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight / 3);
                // 全破後依序播放結局動畫
                if (clearFlags[14] == 1) {
                    // The ending plays only after stage 14 is cleared. Fourteen sequences play in
                    // turn; each is freed when getState returns 0, and the next is built with new
                    // backdrops in sprites 2 to 7. After the last one it starts again from
                    // endstart. Slots 0 and 1 keep what the setup loaded.
                    switch (phase) {
                        case 0:
                            {
                                // Each ending sequence advances by 1 per frame, slower than the
                                // stage animations, and the next is built only after the current
                                // one reports state 0.
                                endingAnims[0].paint(graphics);
                                endingAnims[0].advance(1L);
                                if (endingAnims[0].getState() == 0) {
                                    endingAnims[0] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_13.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("02_bk.png"), 176, 43);
                                    try {
                                        endingAnims[1] = new SpriteSequence(sprites, "/images/end1.j2frame");
                                        endingAnims[1].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 1;
                                }
                                break;
                            }
                        case 1:
                            {
                                endingAnims[1].paint(graphics);
                                endingAnims[1].advance(1L);
                                if (endingAnims[1].getState() == 0) {
                                    endingAnims[1] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("02_bk.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("03_bk.png"), 176, 43);
                                    try {
                                        endingAnims[2] = new SpriteSequence(sprites, "/images/end2.j2frame");
                                        endingAnims[2].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 2;
                                }
                                break;
                            }
                        case 2:
                            {
                                endingAnims[2].paint(graphics);
                                endingAnims[2].advance(1L);
                                if (endingAnims[2].getState() == 0) {
                                    endingAnims[2] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("03_bk.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("01_bk.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("stone_break.png"), 17, 16);
                                    sprites[5] = new Sprite(GraphicsUtil.loadImage("water.png"), 176, 10);
                                    try {
                                        endingAnims[3] = new SpriteSequence(sprites, "/images/end3.j2frame");
                                        endingAnims[3].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 3;
                                }
                                break;
                            }
                        case 3:
                            {
                                endingAnims[3].paint(graphics);
                                endingAnims[3].advance(1L);
                                if (endingAnims[3].getState() == 0) {
                                    endingAnims[3] = null;
                                    System.gc();
                                    // Steps 3, 7 and 13 request a collection before loading, and
                                    // step 3 fills six sprite indexes, more than any other step.
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("01_bk.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("04_bk.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("water.png"), 176, 10);
                                    sprites[5] = new Sprite(GraphicsUtil.loadImage("crocodile_1.png"), 14, 29);
                                    sprites[6] = new Sprite(GraphicsUtil.loadImage("stone_yu.png"), 16, 12);
                                    sprites[7] = new Sprite(GraphicsUtil.loadImage("stone_small.png"), 6, 9);
                                    try {
                                        endingAnims[4] = new SpriteSequence(sprites, "/images/end4.j2frame");
                                        endingAnims[4].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 4;
                                }
                                break;
                            }
                        case 4:
                            {
                                endingAnims[4].paint(graphics);
                                endingAnims[4].advance(1L);
                                if (endingAnims[4].getState() == 0) {
                                    endingAnims[4] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("04_bk.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_11.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("stone_yu.png"), 16, 12);
                                    sprites[5] = new Sprite(GraphicsUtil.loadImage("stone_small.png"), 6, 9);
                                    try {
                                        endingAnims[5] = new SpriteSequence(sprites, "/images/end5.j2frame");
                                        endingAnims[5].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 5;
                                }
                                break;
                            }
                        case 5:
                            {
                                endingAnims[5].paint(graphics);
                                endingAnims[5].advance(1L);
                                if (endingAnims[5].getState() == 0) {
                                    endingAnims[5] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_11.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_7.png"), 176, 43);
                                    try {
                                        endingAnims[6] = new SpriteSequence(sprites, "/images/end6.j2frame");
                                        endingAnims[6].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 6;
                                }
                                break;
                            }
                        case 6:
                            {
                                endingAnims[6].paint(graphics);
                                endingAnims[6].advance(1L);
                                if (endingAnims[6].getState() == 0) {
                                    endingAnims[6] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_7.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_9.png"), 176, 43);
                                    try {
                                        endingAnims[7] = new SpriteSequence(sprites, "/images/end7.j2frame");
                                        endingAnims[7].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 7;
                                }
                                break;
                            }
                        case 7:
                            {
                                endingAnims[7].paint(graphics);
                                endingAnims[7].advance(1L);
                                if (endingAnims[7].getState() == 0) {
                                    endingAnims[7] = null;
                                    System.gc();
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_10.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_9.png"), 176, 43);
                                    try {
                                        endingAnims[8] = new SpriteSequence(sprites, "/images/end8.j2frame");
                                        endingAnims[8].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 8;
                                }
                                break;
                            }
                        case 8:
                            {
                                endingAnims[8].paint(graphics);
                                endingAnims[8].advance(1L);
                                if (endingAnims[8].getState() == 0) {
                                    endingAnims[8] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_10.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_12.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                                    try {
                                        endingAnims[9] = new SpriteSequence(sprites, "/images/end9.j2frame");
                                        endingAnims[9].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 9;
                                }
                                break;
                            }
                        case 9:
                            {
                                endingAnims[9].paint(graphics);
                                endingAnims[9].advance(1L);
                                if (endingAnims[9].getState() == 0) {
                                    endingAnims[9] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_12.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_6.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("lance.png"), 11, 11);
                                    try {
                                        endingAnims[10] = new SpriteSequence(sprites, "/images/end10.j2frame");
                                        endingAnims[10].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 10;
                                }
                                break;
                            }
                        case 10:
                            {
                                endingAnims[10].paint(graphics);
                                endingAnims[10].advance(1L);
                                if (endingAnims[10].getState() == 0) {
                                    endingAnims[10] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_6.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_8.png"), 176, 43);
                                    try {
                                        endingAnims[11] = new SpriteSequence(sprites, "/images/end11.j2frame");
                                        endingAnims[11].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 11;
                                }
                                break;
                            }
                        case 11:
                            {
                                endingAnims[11].paint(graphics);
                                endingAnims[11].advance(1L);
                                if (endingAnims[11].getState() == 0) {
                                    endingAnims[11] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_8.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_15.png"), 176, 43);
                                    try {
                                        endingAnims[12] = new SpriteSequence(sprites, "/images/end12.j2frame");
                                        endingAnims[12].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 12;
                                }
                                break;
                            }
                        case 12:
                            {
                                endingAnims[12].paint(graphics);
                                endingAnims[12].advance(1L);
                                if (endingAnims[12].getState() == 0) {
                                    endingAnims[12] = null;
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_15.png"), 176, 43);
                                    sprites[3] = new Sprite(GraphicsUtil.loadImage("grass_13.png"), 176, 43);
                                    sprites[4] = new Sprite(GraphicsUtil.loadImage("magma.png"), 14, 33);
                                    try {
                                        endingAnims[13] = new SpriteSequence(sprites, "/images/endend.j2frame");
                                        endingAnims[13].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 13;
                                }
                                break;
                            }
                        case 13:
                            {
                                endingAnims[13].paint(graphics);
                                endingAnims[13].advance(1L);
                                if (endingAnims[13].getState() == 0) {
                                    endingAnims[13] = null;
                                    System.gc();
                                    sprites[2] = new Sprite(GraphicsUtil.loadImage("grass_13.png"), 176, 43);
                                    try {
                                        endingAnims[0] = new SpriteSequence(sprites, "/images/endstart.j2frame");
                                        endingAnims[0].start((byte) 0, (byte) 1);
                                    } catch (IOException e) {
                                        System.out.println("failed to load/04.j2frame");
                                    }
                                    phase = 0;
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                break;
            case STATE_SOUND:
                // Setup frame of the sound menu: centres the box, the word and the arrows on the
                // screen and starts on entry 0.
                if (GameCanvas.loaded) {
                    coords[2][0] = (GameCanvas.screenWidth - menuBackImage.getWidth()) / 2;
                    coords[2][1] = (GameCanvas.screenHeight - menuBackImage.getHeight()) / 2;
                    coords[0][1] = coords[2][1] + (menuBackImage.getHeight() - layoutValues[37]) / 2;
                    coords[0][0] = (GameCanvas.screenWidth - layoutValues[36]) / 2;
                    coords[3][3] = coords[2][1] + (menuBackImage.getHeight() - layoutValues[39]) / 2;
                    menuIndex = 0;
                    GameCanvas.loaded = false;
                }
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                GraphicsUtil.drawImageAt(graphics, menuBackImage, coords[2][0], coords[2][1]);
                // Entry 0 shows menuWords cell 8, entry 1 cell 9, the same cells the music entry
                // of the title and pause menus uses for on and off.
                if (menuIndex == 0) {
                    GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][0], coords[0][1], 8, layoutValues[36], layoutValues[37]);
                } else {
                    GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][0], coords[0][1], 9, layoutValues[36], layoutValues[37]);
                }
                // Every 150 ms the arrows move 2 px out or back in.
                if (GameCanvas.hasElapsed(150L)) {
                    if (tick == 2) {
                        tick = 0;
                    } else {
                        tick = 2;
                    }
                }
                GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[2][0] - tick - layoutValues[38], coords[3][3], 0, layoutValues[38], layoutValues[39]);
                GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[2][0] + menuBackImage.getWidth() + tick, coords[3][3], 1, layoutValues[38], layoutValues[39]);
                break;
            case STATE_PAUSE:
                // Setup frame of pause: loads the plank and arrows, and places the plank and the
                // two man images below the screen.
                if (GameCanvas.loaded) {
                    plankImage = GraphicsUtil.loadImage("plank.png");
                    arrowImage = GraphicsUtil.loadImage("arrow.png");
                    coords[0][0] = (GameCanvas.screenWidth - plankImage.getWidth()) / 2;
                    coords[0][1] = GameCanvas.screenHeight + plankImage.getHeight();
                    coords[0][2] = GameCanvas.screenHeight + manImage1.getHeight();
                    coords[0][3] = (GameCanvas.screenWidth - layoutValues[36]) / 2;
                    coords[1][0] = (GameCanvas.screenWidth - menuBackImage.getWidth()) / 2;
                    coords[1][1] = (menuBackImage.getHeight() - layoutValues[37]) / 2;
                    coords[3][3] = coords[0][1] + (menuBackImage.getHeight() - layoutValues[39]) / 2;
                    menuIndex = 0;
                    phase = 0;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                switch (phase) {
                    case 0:
                        {
                            GraphicsUtil.drawImageAt(graphics, plankImage, coords[0][0], coords[0][1]);
                            // Four menu boxes stacked 3 px apart, labelled with menuWords cells
                            // 10, 8 or 9 depending on MusicPlayer.enabled, 5 and 11, for menu
                            // entries 0 to 3.
                            for (int i = 0; i < 4; i++) {
                                GraphicsUtil.drawImageAt(graphics, menuBackImage, coords[1][0], coords[0][1] + menuBackImage.getHeight() * i + 3 * i);
                            }
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3], coords[0][1] + (menuBackImage.getHeight() - layoutValues[37]) / 2, 10, layoutValues[36],
                                    layoutValues[37]);
                            if (MusicPlayer.enabled) {
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                        coords[0][1] + menuBackImage.getHeight() + 3 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 8, layoutValues[36],
                                        layoutValues[37]);
                            } else {
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                        coords[0][1] + menuBackImage.getHeight() + 3 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 9, layoutValues[36],
                                        layoutValues[37]);
                            }
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                    coords[0][1] + menuBackImage.getHeight() * 2 + 6 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 5, layoutValues[36],
                                    layoutValues[37]);
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                    coords[0][1] + menuBackImage.getHeight() * 3 + 9 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 11, layoutValues[36],
                                    layoutValues[37]);
                            GraphicsUtil.drawImageAt(graphics, manImage2, 0, coords[0][2]);
                            GraphicsUtil.drawImageAt(graphics, manImage1, GameCanvas.screenWidth - manImage1.getWidth(), coords[0][2]);
                            // The plank rises 12 px and the men 5 px per frame, each clamped at
                            // rest. When both have arrived, the arrow row is anchored and phase 1
                            // starts.
                            coords[0][1] -= 12;
                            coords[0][2] -= 5;
                            if (coords[0][1] < GameCanvas.screenHeight - plankImage.getHeight()) {
                                coords[0][1] = GameCanvas.screenHeight - plankImage.getHeight();
                            }
                            if (coords[0][2] < GameCanvas.screenHeight - manImage1.getHeight()) {
                                coords[0][2] = GameCanvas.screenHeight - manImage1.getHeight();
                            }
                            if (coords[0][1] == GameCanvas.screenHeight - plankImage.getHeight() && coords[0][2] == GameCanvas.screenHeight - manImage1.getHeight()) {
                                coords[3][3] = coords[0][1] + (menuBackImage.getHeight() - layoutValues[39]) / 2;
                                phase = 1;
                            }
                            break render;
                        }
                    case 1:
                        {
                            // badCount is zeroed on every frame while the pause menu is open.
                            badCount = 0;
                            GraphicsUtil.drawImageAt(graphics, plankImage, coords[0][0], coords[0][1]);
                            for (int i = 0; i < 4; i++) {
                                GraphicsUtil.drawImageAt(graphics, menuBackImage, coords[1][0], coords[0][1] + menuBackImage.getHeight() * i + 3 * i);
                            }
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3], coords[0][1] + (menuBackImage.getHeight() - layoutValues[37]) / 2, 10, layoutValues[36],
                                    layoutValues[37]);
                            if (MusicPlayer.enabled) {
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                        coords[0][1] + menuBackImage.getHeight() + 3 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 8, layoutValues[36],
                                        layoutValues[37]);
                            } else {
                                GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                        coords[0][1] + menuBackImage.getHeight() + 3 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 9, layoutValues[36],
                                        layoutValues[37]);
                            }
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                    coords[0][1] + menuBackImage.getHeight() * 2 + 6 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 5, layoutValues[36],
                                    layoutValues[37]);
                            GraphicsUtil.drawImageStacked(graphics, menuWordsImage, coords[0][3],
                                    coords[0][1] + menuBackImage.getHeight() * 3 + 9 + (menuBackImage.getHeight() - layoutValues[37]) / 2, 11, layoutValues[36],
                                    layoutValues[37]);
                            GraphicsUtil.drawImageAt(graphics, manImage2, 0, coords[0][2]);
                            GraphicsUtil.drawImageAt(graphics, manImage1, GameCanvas.screenWidth - manImage1.getWidth(), coords[0][2]);
                            // The arrows flank the box for menuIndex, stepping one box height plus
                            // 3 px per entry.
                            GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[1][0] - layoutValues[38], coords[3][3] + (menuBackImage.getHeight() + 3) * menuIndex, 1, layoutValues[38],
                                    layoutValues[39]);
                            GraphicsUtil.drawImageClipped(graphics, arrowImage, coords[1][0] + menuBackImage.getWidth(), coords[3][3] + (menuBackImage.getHeight() + 3) * menuIndex, 0,
                                    layoutValues[38], layoutValues[39]);
                            break render;
                        }
                    default:
                        break render;
                }
            case STATE_LOADING:
                // Setup frame of loading: stops the music and starts the curtain closing.
                // coords[0][0] grows 7 px per frame toward the middle, and coords[1][1] is the
                // frame's x.
                if (GameCanvas.loaded) {
                    stageStarted = false;
                    loadingStep = 0;
                    tick = 0;
                    coords[0][0] = -loadingFrameImage.getHeight() / 2;
                    coords[0][1] = GameCanvas.screenHeight + loadingFrameImage.getHeight() / 2;
                    coords[1][0] = GameCanvas.screenHeight / 2;
                    coords[1][1] = 10;
                    GameCanvas.music.stop();
                    phase = 0;
                    GameCanvas.loaded = false;
                }
                switch (phase) {
                    case 0:
                        graphics.setColor(0);
                        // Phase 0 draws a bar coords[0][0] tall from the top and a matching one
                        // from the bottom, with the loading frame riding the top bar's edge.
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, coords[0][0]);
                        graphics.fillRect(0, coords[0][1] - coords[0][0], GameCanvas.screenWidth, coords[0][0]);
                        GraphicsUtil.drawImageAt(graphics, loadingFrameImage, coords[1][1], coords[0][0] - loadingFrameImage.getHeight() / 2);
                        GraphicsUtil.drawImageClipped(graphics, loadingIconImage, coords[1][1] + positionValues[70], coords[0][0] - loadingFrameImage.getHeight() / 2 + positionValues[71], 0, layoutValues[48],
                                layoutValues[49]);
                        coords[0][0] += 7;
                        if (coords[0][0] >= coords[1][0]) {
                            phase = 1;
                        }
                        break render;
                    case 1:
                        // Phase 1 performs one step per frame, so each transition takes ten
                        // frames. loadingStep is both the step and the bar count, and it cycles
                        // the icon's cell. Step numbers not listed do nothing but still advance
                        // the bar.
                        tick = loadingStep % 3;
                        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        GraphicsUtil.drawImageAt(graphics, loadingFrameImage, coords[1][1], coords[0][0] - loadingFrameImage.getHeight() / 2);
                        GraphicsUtil.drawImageClipped(graphics, loadingIconImage, coords[1][1] + positionValues[70] + loadingBarImage.getWidth() * loadingStep,
                                coords[0][0] - loadingFrameImage.getHeight() / 2 + positionValues[71], tick, layoutValues[48], layoutValues[49]);
                        if (loadingStep > 0) {
                            for (byte i = 0; i < loadingStep; i++) {
                                GraphicsUtil.drawImageAt(graphics, loadingBarImage, coords[1][1] + loadingBarImage.getWidth() * i + positionValues[68],
                                        coords[0][0] - loadingFrameImage.getHeight() / 2 + positionValues[69]);
                            }
                        }
                        // 依來源狀態逐步釋放與載入資源
                        switch (GameCanvas.previousState) {
                            // From the title: the title art is dropped, the map art loaded, and
                            // step 9 opens the map.
                            case STATE_TITLE:
                                switch (loadingStep) {
                                    case 0:
                                        menuSeaImage = null;
                                        menuCloudImage = null;
                                        pillarImage = null;
                                        groveImage = null;
                                        titleImage = null;
                                        sunImage = null;
                                        System.gc();
                                        break;
                                    case 1:
                                        mapBallImage = GraphicsUtil.loadImage("map_ball.png");
                                        break;
                                    case 3:
                                        numberImage = GraphicsUtil.loadImage("map_num.png");
                                        mapIconImage = GraphicsUtil.loadImage("map_icon.png");
                                        break;
                                    case 7:
                                        mapImage = GraphicsUtil.loadImage("map.png");
                                        break;
                                    case 9:
                                        GameCanvas.loaded = true;
                                        GameCanvas.setState(STATE_MAP);
                                        break;
                                    default:
                                        break;
                                }
                                loadingStep++;
                                break render;
                            case STATE_MAP:
                                // From the map: for a chosen stage, map art is dropped, play art
                                // loaded and stage start opened. With backToTitle the map art is
                                // released and the title opens instead.
                                if (!backToTitle) {
                                    switch (loadingStep) {
                                        case 0:
                                            mapImage = null;
                                            mapBallImage = null;
                                            menuBkImage = null;
                                            mapIconImage = null;
                                            System.gc();
                                            break;
                                        case 1:
                                            gameBackImage = GraphicsUtil.loadImage("game_bk.png");
                                            break;
                                        case 2:
                                            animeBackImage = GraphicsUtil.loadImage("anime_bk.png");
                                            break;
                                        case 3:
                                            bubbleBombImage = GraphicsUtil.loadImage("bubbles_bomb.png");
                                            break;
                                        case 5:
                                            animeBarImage = GraphicsUtil.loadImage("anime_bar.png");
                                            break;
                                        case 6:
                                            rattanBarImage = GraphicsUtil.loadImage("rattan_bar.png");
                                            rattanImage = GraphicsUtil.loadImage("rattan.png");
                                            break;
                                        case 7:
                                            smokeImage = GraphicsUtil.loadImage("smoke.png");
                                            break;
                                        case 8:
                                            vaporImage = GraphicsUtil.loadImage("vapor.png");
                                            break;
                                        case 9:
                                            GameCanvas.loaded = true;
                                            GameCanvas.setState(STATE_STAGE_START);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (loadingStep) {
                                        case 1:
                                            mapBallImage = null;
                                            break;
                                        case 3:
                                            numberImage = null;
                                            mapIconImage = null;
                                            break;
                                        case 7:
                                            mapImage = null;
                                            break;
                                        case 8:
                                            System.gc();
                                            break;
                                        case 9:
                                            GameCanvas.loaded = true;
                                            GameCanvas.setState(STATE_TITLE);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                loadingStep++;
                                break render;
                            case STATE_PAUSE:
                                // From pause: play art, tokens, board cells, item slots and
                                // sprites are released, then the title opens.
                                switch (loadingStep) {
                                    case 0:
                                        bubbleBombImage = null;
                                        smokeImage = null;
                                        vaporImage = null;
                                        animeBackImage = null;
                                        animeBarImage = null;
                                        break;
                                    case 1:
                                        gameBackImage = null;
                                        break;
                                    case 2:
                                        for (int i = 0; i < MAX_MONSTERS; i++) {
                                            Board.cells[i] = -1;
                                            monsters[i] = null;
                                        }
                                        break;
                                    case 4:
                                        slotStates[0] = 0;
                                        slotStates[2] = 0;
                                        break;
                                    case 6:
                                        sprites[0] = null;
                                        sprites[1] = null;
                                        sprites[2] = null;
                                        sprites[3] = null;
                                        sprites[4] = null;
                                        sprites[5] = null;
                                        sprites[6] = null;
                                        sprites[7] = null;
                                        System.gc();
                                        break;
                                    case 9:
                                        GameCanvas.loaded = true;
                                        GameCanvas.setState(STATE_TITLE);
                                        break;
                                    default:
                                        break;
                                }
                                loadingStep++;
                                break render;
                            case STATE_LOSE:
                            case STATE_WIN:
                                // After a result, everything from play is released. A won stage 14
                                // with its clear flag set goes on to the ending with the title
                                // melody; otherwise map art is reloaded and the map opens.
                                if (stageWon && currentStage == 14 && clearFlags[14] == 1) {
                                    switch (loadingStep) {
                                        case 0:
                                            bubbleBombImage = null;
                                            smokeImage = null;
                                            vaporImage = null;
                                            animeBackImage = null;
                                            animeBarImage = null;
                                            break;
                                        case 1:
                                            gameBackImage = null;
                                            break;
                                        case 2:
                                            for (int i = 0; i < MAX_MONSTERS; i++) {
                                                Board.cells[i] = -1;
                                                monsters[i] = null;
                                            }
                                            break;
                                        case 3:
                                            sprites[0] = null;
                                            sprites[1] = null;
                                            sprites[2] = null;
                                            sprites[3] = null;
                                            sprites[4] = null;
                                            sprites[5] = null;
                                            sprites[6] = null;
                                            sprites[7] = null;
                                            System.gc();
                                            break;
                                        case 9:
                                            GameCanvas.playMelody(1, -1);
                                            GameCanvas.loaded = true;
                                            GameCanvas.setState(STATE_ENDING);
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    switch (loadingStep) {
                                        case 0:
                                            bubbleBombImage = null;
                                            smokeImage = null;
                                            vaporImage = null;
                                            animeBackImage = null;
                                            animeBarImage = null;
                                            break;
                                        case 1:
                                            gameBackImage = null;
                                            break;
                                        case 2:
                                            for (int i = 0; i < MAX_MONSTERS; i++) {
                                                Board.cells[i] = -1;
                                                monsters[i] = null;
                                            }
                                            break;
                                        case 3:
                                            sprites[0] = null;
                                            sprites[1] = null;
                                            sprites[2] = null;
                                            sprites[3] = null;
                                            sprites[4] = null;
                                            sprites[5] = null;
                                            sprites[6] = null;
                                            sprites[7] = null;
                                            System.gc();
                                            break;
                                        case 4:
                                            mapImage = GraphicsUtil.loadImage("map.png");
                                            break;
                                        case 6:
                                            mapBallImage = GraphicsUtil.loadImage("map_ball.png");
                                            break;
                                        case 7:
                                            menuBkImage = GraphicsUtil.loadImage("menubk.png");
                                            break;
                                        case 8:
                                            mapIconImage = GraphicsUtil.loadImage("map_icon.png");
                                            break;
                                        case 9:
                                            GameCanvas.loaded = true;
                                            GameCanvas.setState(STATE_MAP);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                loadingStep++;
                                break render;
                            default:
                                break render;
                        }
                    default:
                        break render;
                }
            case STATE_LOSE:
                // Setup frame of a loss: freezes the shown score (0 when not positive), flashes
                // white, points the map cursor at this stage, updates the best and rank if
                // improved, loads the result art, plays melody 9 and saves progress.
                if (GameCanvas.loaded) {
                    if (totalScore <= 0) {
                        savedScore = 0;
                    } else {
                        savedScore = (byte) totalScore;
                    }
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    cursor = currentStage;
                    // The rank is recomputed only when the best improves. sessionScore 1500 gives
                    // 22500, which is rank 3.
                    if (sessionScore * 15 > stageBest[currentStage]) {
                        stageBest[currentStage] = sessionScore * 15;
                        if (sessionScore * 15 == 0) {
                            stageRanks[currentStage] = 0;
                        } else if (sessionScore * 15 > 0 && sessionScore * 15 < 20000) {
                            stageRanks[currentStage] = 4;
                        } else if (sessionScore * 15 >= 20000 && sessionScore * 15 < 40000) {
                            stageRanks[currentStage] = 3;
                        } else if (sessionScore * 15 >= 40000 && sessionScore * 15 < 60000) {
                            stageRanks[currentStage] = 2;
                        } else if (sessionScore * 15 >= 60000 && sessionScore * 15 < 80000) {
                            stageRanks[currentStage] = 1;
                        } else if (sessionScore * 15 >= 80000) {
                            stageRanks[currentStage] = 5;
                        }
                    }
                    boardImage = GraphicsUtil.loadImage("board.png");
                    gameOverImage = GraphicsUtil.loadImage("gameover.png");
                    // coords[0] is the board's rest position, coords[1][0] its x sliding in from
                    // one width to the left, and coords[2] the title's x, y and rest y.
                    coords[0][0] = (GameCanvas.screenWidth - layoutValues[28]) / 2;
                    coords[0][1] = positionValues[17] + (gameBackImage.getHeight() - layoutValues[29]) / 2;
                    coords[1][0] = -layoutValues[28];
                    coords[2][0] = (GameCanvas.screenWidth - gameOverImage.getWidth()) / 2;
                    coords[2][1] = -animeBackImage.getHeight();
                    coords[2][2] = 0;
                    GameCanvas.playMelody(9, -1);
                    tick = 0;
                    saveData(saveKeys[0]);
                    phase = 0;
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                // Phase 0 waits for loseAnim getState to return 0. Phase 3 drops the title 7 px
                // per frame to coords[2][2]. Phase 1 slides the board in 20 px per frame. Phase 2
                // holds and waits for a key.
                switch (phase) {
                    case 0:
                        {
                            if (loseAnim.getState() == 0) {
                                phase = 3;
                            }
                            break render;
                        }
                    case 1:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 0, layoutValues[32], layoutValues[33]);
                        GraphicsUtil.drawImageStacked(graphics, boardImage, coords[1][0], coords[0][1], 1, layoutValues[28], layoutValues[29]);
                        coords[1][0] += 20;
                        if (coords[1][0] > coords[0][0]) {
                            coords[1][0] = coords[0][0];
                            phase = 2;
                        }
                        break render;
                    case 2:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 0, layoutValues[32], layoutValues[33]);
                        GraphicsUtil.drawImageStacked(graphics, boardImage, coords[0][0], coords[0][1], 1, layoutValues[28], layoutValues[29]);
                        break render;
                    case 3:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 0, layoutValues[32], layoutValues[33]);
                        coords[2][1] += 7;
                        if (coords[2][1] > coords[2][2]) {
                            coords[2][1] = coords[2][2];
                            phase = 1;
                        }
                        break render;
                    default:
                        break render;
                }
            case STATE_WIN:
                // Setup frame of a win: the same as a loss, but before saving the clear flag
                // follows stageWon or stageLost and the next stage is unlocked, unless this is
                // stage 14.
                if (GameCanvas.loaded) {
                    savedScore = (byte) totalScore;
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    boardImage = GraphicsUtil.loadImage("board.png");
                    gameOverImage = GraphicsUtil.loadImage("gameover.png");
                    cursor = currentStage;
                    if (sessionScore * 15 > stageBest[currentStage]) {
                        stageBest[currentStage] = sessionScore * 15;
                        if (sessionScore == 0) {
                            stageRanks[currentStage] = 0;
                        } else if (sessionScore * 15 > 0 && sessionScore * 15 < 20000) {
                            stageRanks[currentStage] = 4;
                        } else if (sessionScore * 15 >= 20000 && sessionScore * 15 < 40000) {
                            stageRanks[currentStage] = 3;
                        } else if (sessionScore * 15 >= 40000 && sessionScore * 15 < 60000) {
                            stageRanks[currentStage] = 2;
                        } else if (sessionScore * 15 >= 60000 && sessionScore * 15 < 80000) {
                            stageRanks[currentStage] = 1;
                        } else if (sessionScore * 15 >= 80000) {
                            stageRanks[currentStage] = 5;
                        }
                    }
                    if (stageWon) {
                        clearFlags[currentStage] = 1;
                    }
                    if (stageLost) {
                        clearFlags[currentStage] = 0;
                    }
                    coords[0][0] = (GameCanvas.screenWidth - layoutValues[28]) / 2;
                    coords[0][1] = positionValues[17] + (gameBackImage.getHeight() - layoutValues[29]) / 2;
                    coords[1][0] = -layoutValues[28];
                    coords[2][0] = (GameCanvas.screenWidth - layoutValues[32]) / 2;
                    coords[2][1] = -animeBackImage.getHeight();
                    coords[2][2] = -5;
                    if (currentStage != 14) {
                        stageUnlocked[currentStage + 1] = 1;
                    }
                    tick = 0;
                    GameCanvas.playMelody(8, -1);
                    phase = 0;
                    saveData(saveKeys[0]);
                    GameCanvas.loaded = false;
                }
                paintGame(graphics, 0);
                // The same four phases as a loss, drawing the other cell of each image and resting
                // the title at -5.
                switch (phase) {
                    case 0:
                        {
                            if (winAnim.getState() == 0) {
                                phase = 3;
                            }
                            break render;
                        }
                    case 1:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 1, layoutValues[32], layoutValues[33]);
                        GraphicsUtil.drawImageStacked(graphics, boardImage, coords[1][0], coords[0][1], 0, layoutValues[28], layoutValues[29]);
                        coords[1][0] += 20;
                        if (coords[1][0] > coords[0][0]) {
                            coords[1][0] = coords[0][0];
                            phase = 2;
                        }
                        break render;
                    case 2:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 1, layoutValues[32], layoutValues[33]);
                        GraphicsUtil.drawImageStacked(graphics, boardImage, coords[0][0], coords[0][1], 0, layoutValues[28], layoutValues[29]);
                        break render;
                    case 3:
                        GraphicsUtil.drawImageStacked(graphics, gameOverImage, coords[2][0], coords[2][1] + (animeBackImage.getHeight() - layoutValues[33]) / 2, 1, layoutValues[32], layoutValues[33]);
                        coords[2][1] += 7;
                        if (coords[2][1] > coords[2][2]) {
                            coords[2][1] = coords[2][2];
                            phase = 1;
                        }
                        break render;
                    default:
                        break render;
                }
            case STATE_BONUS:
                // Setup frame of the bonus: picks the event from the stage and board, then starts
                // the helper scene with the music stopped and melody 10 played once.
                if (GameCanvas.loaded) {
                    System.gc();
                    talkItem = -1;
                    GameCanvas.loaded = false;
                    // 依關卡與盤面狀況決定獎勵道具
                    bonus: switch (currentStage / 3) {
                        // The group (stage / 3) picks the candidates. Every inner path ends with
                        // break bonus, so no group falls into the next. triggerEvent gets a value
                        // from 0 to 4, chosen from the hazard rows found in state 10 and the water
                        // or magma levels.
                        case 0:
                            // Group 0 always gives event 0. The helper shows only when no crush
                            // rows were found.
                            if (PuzzleBoard.crushRows == 0) {
                                talkVisible = true;
                            }
                            PuzzleBoard.triggerEvent(0);
                            break;
                        case 1:
                            switch (currentStage) {
                                // Stage 3 always gives event 1. The helper shows only when there
                                // is no water.
                                case 3:
                                    if (PuzzleBoard.waterLevel == 0) {
                                        talkVisible = true;
                                    }
                                    if (PuzzleBoard.waterLevel != 4) {
                                        if (GraphicsUtil.randomBelow(2) == 0) {
                                            choiceFlag = false;
                                        } else if (PuzzleBoard.waterLevel > 0) {
                                            choiceFlag = true;
                                        } else {
                                            choiceFlag = false;
                                        }
                                    } else {
                                        choiceFlag = true;
                                    }
                                    PuzzleBoard.triggerEvent(1);
                                    break bonus;
                                case 4:
                                    // Stages 4 and 5: a board with no water or crush rows shows
                                    // the helper and gives event 1 three times in four on stage 4,
                                    // half the time on stage 5, else event 0. Otherwise water
                                    // gives event 1, else crush rows give 0, else nothing.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.crushRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(4) != 0) {
                                            if (PuzzleBoard.waterLevel != 4) {
                                                if (GraphicsUtil.randomBelow(2) == 0) {
                                                    choiceFlag = false;
                                                } else if (PuzzleBoard.waterLevel > 0) {
                                                    choiceFlag = true;
                                                } else {
                                                    choiceFlag = false;
                                                }
                                            } else {
                                                choiceFlag = true;
                                            }
                                            PuzzleBoard.triggerEvent(1);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(0);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.crushRows > 0) {
                                        PuzzleBoard.triggerEvent(0);
                                    }
                                    break bonus;
                                case 5:
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.crushRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(2) != 0) {
                                            if (PuzzleBoard.waterLevel != 4) {
                                                if (GraphicsUtil.randomBelow(2) == 0) {
                                                    choiceFlag = false;
                                                } else if (PuzzleBoard.waterLevel > 0) {
                                                    choiceFlag = true;
                                                } else {
                                                    choiceFlag = false;
                                                }
                                            } else {
                                                choiceFlag = true;
                                            }
                                            PuzzleBoard.triggerEvent(1);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(0);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.crushRows > 0) {
                                        PuzzleBoard.triggerEvent(0);
                                    }
                                    break bonus;
                                default:
                                    break bonus;
                            }
                        case 2:
                            switch (currentStage) {
                                case 6:
                                    // Stage 6: no water or drop rows shows the helper and gives
                                    // event 1 two times in three, else event 2. Otherwise water
                                    // gives 1, else drop rows give 2.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.dropRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            if (PuzzleBoard.waterLevel != 4) {
                                                if (GraphicsUtil.randomBelow(2) == 0) {
                                                    choiceFlag = false;
                                                } else if (PuzzleBoard.waterLevel > 0) {
                                                    choiceFlag = true;
                                                } else {
                                                    choiceFlag = false;
                                                }
                                            } else {
                                                choiceFlag = true;
                                            }
                                            PuzzleBoard.triggerEvent(1);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        PuzzleBoard.triggerEvent(2);
                                    }
                                    break bonus;
                                case 7:
                                    // Stage 7: a board with no water, crush or drop rows shows the
                                    // helper and gives event 0 one time in three, otherwise an
                                    // even split of 1 and 2. Otherwise water gives 1, drop rows 2,
                                    // and crush rows 0 with talkItem 0.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.crushRows == 0 && PuzzleBoard.dropRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                if (PuzzleBoard.waterLevel != 4) {
                                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                                        choiceFlag = false;
                                                    } else if (PuzzleBoard.waterLevel > 0) {
                                                        choiceFlag = true;
                                                    } else {
                                                        choiceFlag = false;
                                                    }
                                                } else {
                                                    choiceFlag = true;
                                                }
                                                PuzzleBoard.triggerEvent(1);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(0);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.crushRows > 0) {
                                        if (PuzzleBoard.dropRows > 0) {
                                            talkItem = 2;
                                            PuzzleBoard.triggerEvent(2);
                                        } else {
                                            talkItem = 0;
                                            PuzzleBoard.triggerEvent(0);
                                        }
                                    }
                                    break bonus;
                                case 8:
                                    // Stage 8 follows stage 7, except that its drop-rows path also
                                    // sets talkItem 2 so the talk box shows that icon.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.crushRows == 0 && PuzzleBoard.dropRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                if (PuzzleBoard.waterLevel != 4) {
                                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                                        choiceFlag = false;
                                                    } else if (PuzzleBoard.waterLevel > 0) {
                                                        choiceFlag = true;
                                                    } else {
                                                        choiceFlag = false;
                                                    }
                                                } else {
                                                    choiceFlag = true;
                                                }
                                                PuzzleBoard.triggerEvent(1);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(0);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        talkItem = 2;
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.crushRows > 0) {
                                        if (PuzzleBoard.dropRows > 0) {
                                            talkItem = 2;
                                            PuzzleBoard.triggerEvent(2);
                                        } else {
                                            talkItem = 0;
                                            PuzzleBoard.triggerEvent(0);
                                        }
                                    }
                                    break bonus;
                                default:
                                    break bonus;
                            }
                        case 3:
                            switch (currentStage) {
                                case 9:
                                    // Stages 9 and 10: no water, freeze or crush rows shows the
                                    // helper and gives event 3 two times in three, otherwise an
                                    // even split of 1 and 2. Otherwise water, drop rows and then
                                    // freeze rows give 1, 2 or 3.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.freezeRows == 0 && PuzzleBoard.crushRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) == 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                if (PuzzleBoard.waterLevel != 4) {
                                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                                        choiceFlag = false;
                                                    } else if (PuzzleBoard.waterLevel > 0) {
                                                        choiceFlag = true;
                                                    } else {
                                                        choiceFlag = false;
                                                    }
                                                } else {
                                                    choiceFlag = true;
                                                }
                                                PuzzleBoard.triggerEvent(1);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(3);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.freezeRows > 0) {
                                        PuzzleBoard.triggerEvent(3);
                                    }
                                    break bonus;
                                case 10:
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.freezeRows == 0 && PuzzleBoard.crushRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) == 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                if (PuzzleBoard.waterLevel != 4) {
                                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                                        choiceFlag = false;
                                                    } else if (PuzzleBoard.waterLevel > 0) {
                                                        choiceFlag = true;
                                                    } else {
                                                        choiceFlag = false;
                                                    }
                                                } else {
                                                    choiceFlag = true;
                                                }
                                                PuzzleBoard.triggerEvent(1);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(3);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.freezeRows > 0) {
                                        PuzzleBoard.triggerEvent(3);
                                    }
                                    break bonus;
                                case 11:
                                    // Stage 11 reverses the odds of stages 9 and 10 on a clear
                                    // board: event 3 one time in three, otherwise the split of 1
                                    // and 2.
                                    if (PuzzleBoard.waterLevel == 0 && PuzzleBoard.freezeRows == 0 && PuzzleBoard.crushRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                if (PuzzleBoard.waterLevel != 4) {
                                                    if (GraphicsUtil.randomBelow(2) == 0) {
                                                        choiceFlag = false;
                                                    } else if (PuzzleBoard.waterLevel > 0) {
                                                        choiceFlag = true;
                                                    } else {
                                                        choiceFlag = false;
                                                    }
                                                } else {
                                                    choiceFlag = true;
                                                }
                                                PuzzleBoard.triggerEvent(1);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(3);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.waterLevel > 0) {
                                        if (PuzzleBoard.waterLevel != 4) {
                                            if (GraphicsUtil.randomBelow(2) == 0) {
                                                choiceFlag = false;
                                            } else if (PuzzleBoard.waterLevel > 0) {
                                                choiceFlag = true;
                                            } else {
                                                choiceFlag = false;
                                            }
                                        } else {
                                            choiceFlag = true;
                                        }
                                        PuzzleBoard.triggerEvent(1);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.freezeRows > 0) {
                                        PuzzleBoard.triggerEvent(3);
                                    }
                                    break bonus;
                                default:
                                    break bonus;
                            }
                        case 4:
                            switch (currentStage) {
                                case 12:
                                case 13:
                                case 14:
                                    // Stages 12 to 14: no magma, freeze or drop rows gives event 3
                                    // one time in three, else an even split of 4 and 2. Magma
                                    // gives 4 two times in three, else 2 with the helper. Drop
                                    // rows give 4 with the helper two times in three, else 2.
                                    // Freeze rows alone give 3.
                                    if (PuzzleBoard.sinkRows == 0 && PuzzleBoard.freezeRows == 0 && PuzzleBoard.dropRows == 0) {
                                        talkVisible = true;
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            if (GraphicsUtil.randomBelow(2) != 0) {
                                                PuzzleBoard.triggerEvent(4);
                                                break bonus;
                                            }
                                            PuzzleBoard.triggerEvent(2);
                                            break bonus;
                                        }
                                        PuzzleBoard.triggerEvent(3);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.sinkRows > 0) {
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            PuzzleBoard.triggerEvent(4);
                                            break bonus;
                                        }
                                        talkVisible = true;
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.dropRows > 0) {
                                        if (GraphicsUtil.randomBelow(3) != 0) {
                                            talkVisible = true;
                                            PuzzleBoard.triggerEvent(4);
                                            break bonus;
                                        }
                                        // A set choiceFlag is used up here and shows the helper.
                                        if (choiceFlag) {
                                            choiceFlag = false;
                                            talkVisible = true;
                                        }
                                        PuzzleBoard.triggerEvent(2);
                                        break bonus;
                                    }
                                    if (PuzzleBoard.freezeRows > 0) {
                                        PuzzleBoard.triggerEvent(3);
                                    }
                                    break bonus;
                                default:
                                    break bonus;
                            }
                        default:
                            break;
                    }
                    // Scene setup: the helper starts below the screen, and the talk icon's
                    // position is fixed at 107,184.
                    phase = 0;
                    GameCanvas.music.stop();
                    coords[1][0] = GameCanvas.screenHeight;
                    coords[2][1] = 107;
                    coords[1][2] = 184;
                    sceneTick = 0;
                    GameCanvas.playMelody(10, 1);
                }
                paintGame(graphics, 0);
                sceneTick++;
                switch (phase) {
                    case 0:
                        // Phase 0: the helper rises 10 px per frame to positionValues[35], drawn
                        // only when talkVisible is set.
                        if (talkVisible) {
                            GraphicsUtil.drawImageAt(graphics, manImage2, positionValues[26], coords[1][0]);
                        }
                        coords[1][0] -= 10;
                        if (coords[1][0] <= positionValues[35]) {
                            coords[1][0] = positionValues[35];
                            phase = 1;
                        }
                        break render;
                    case 1:
                        // Phase 1 shows the talk box and the talkItem icon, either bubblesImage
                        // cells or the top strip of the flood or magma image, until tick passes
                        // 15. talkItem -1 draws no icon.
                        if (talkVisible) {
                            GraphicsUtil.drawImageAt(graphics, manImage2, positionValues[26], coords[1][0]);
                            GraphicsUtil.drawImageAt(graphics, talkBoxImage, 95, 180);
                            switch (talkItem) {
                                case 0:
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 0 * layoutValues[0], 2 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 2 * layoutValues[0], 5 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    break;
                                case 1:
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 0 * layoutValues[0], 2 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    GraphicsUtil.drawImageOffset(graphics, floodImage1, coords[2][1], coords[1][2] + layoutValues[1] / 2, 0, 0, layoutValues[0], layoutValues[1] / 2);
                                    break;
                                case 2:
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 1 * layoutValues[0], 6 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    break;
                                case 3:
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 0 * layoutValues[0], 2 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 2 * layoutValues[0], 6 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    break;
                                case 4:
                                    GraphicsUtil.drawImageOffset(graphics, bubblesImage, coords[2][1], coords[1][2], 0 * layoutValues[0], 2 * layoutValues[1], layoutValues[0], layoutValues[1]);
                                    GraphicsUtil.drawImageOffset(graphics, magmaImage1, coords[2][1], coords[1][2] + layoutValues[1] / 2, 0, 0, layoutValues[0], layoutValues[1] / 2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        tick++;
                        if (tick > 15) {
                            phase = 2;
                        }
                        break render;
                    case 2:
                        // Phase 2: the helper sinks 10 px per frame until it is below the screen.
                        if (talkVisible) {
                            GraphicsUtil.drawImageAt(graphics, manImage2, positionValues[26], coords[1][0]);
                        }
                        coords[1][0] += 10;
                        if (coords[1][0] > GameCanvas.screenHeight) {
                            phase = 3;
                        }
                        break render;
                    case 3:
                        // Phase 3: tick 14 makes settle skip its smoke. A lost stage goes to the
                        // result; otherwise the stage's melody returns, the talk state is cleared,
                        // and settle runs with its setup.
                        tick = 14;
                        if (stageLost) {
                            GameCanvas.loaded = true;
                            GameCanvas.setState(STATE_LOSE);
                            return;
                        }
                        switch (currentStage) {
                            case 0:
                            case 1:
                            case 2:
                                GameCanvas.playMelody(3, -1);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                GameCanvas.playMelody(4, -1);
                                break;
                            case 6:
                            case 7:
                            case 8:
                                GameCanvas.playMelody(5, -1);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                GameCanvas.playMelody(6, -1);
                                break;
                            case 12:
                            case 13:
                            case 14:
                                GameCanvas.playMelody(7, -1);
                                break;
                            default:
                                break;
                        }
                        talkItem = -1;
                        talkVisible = false;
                        GameCanvas.loaded = true;
                        GameCanvas.setState(STATE_SETTLE);
                        break render;
                    default:
                        break render;
                }
            default:
                break;
        }
        GameCanvas.resetKeys();
    }

    /**
     * Left empty: transitions happen inside renderFrame and onUpdate.
     */
    public void checkState() {
    }
}
