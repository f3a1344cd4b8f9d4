/*
 * Runs a fixed-rate loop thread that turns taps near the bottom corners into soft-key presses,
 * advances the state of the current screen and repaints. The integer screen picks which paint
 * routine, which key handler and which update branch runs on each frame and key press. setScreen
 * records previousScreen, clears the Gfx image cache for most targets and resets per-screen
 * counters, while resuming from the pause menu assigns screen directly. Gameplay screens hand
 * painting, keys and updates to GameScene, and the dialog screen hands painting to GameData.
 * Unlock progress and four best times are read from a record store at construction and written
 * back by saveScores.
 */
package unnamed;

import com.zciti.cycler.Cycler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Implements Runnable so that the canvas itself is the body of the loop thread started in
 * startThread.
 */
public final class CyclerCanvas extends Canvas implements Runnable {
    // Reference to the main midlet
    private Cycler midlet;
    
    // Current screen/state ID
    public int screen;
    // ID of the previous screen (for navigation back)
    private int previousScreen;
    // Screen to resume when leaving the pause menu
    private int pendingScreen;
    
    // Game loop target frame delay in ms (10 FPS = 100ms)
    private static int frameDelay = 100;
    /**
     * The loop in run keeps going while this is true, and stopThread only clears it, so the thread
     * ends after finishing its current frame.
     */
    private boolean running;
    private Thread gameThread;
    
    // Main game logic scene handler
    private GameScene stage;

    /**
     * Starts false and is switched by the sound prompt and options screens; hideNotify,
     * showNotify, the loading screen and menu choices read it before they touch soundPlayer.
     */
    public boolean musicOn=false;
    public SoundPlayer soundPlayer;
    
    // --- UI State Variables ---
    private int helpPage;       // Current page in Help screen
    /**
     * Wraps within 0..3 in handleSubMenuKey and is reset to 0 whenever screen 12 is entered
     * through setScreen.
     */
    private int subMenuIndex;   // Cursor position in sub-menu (pause)
    /**
     * Wraps within 0..5 in handleMainMenuKey, matching the six rows drawn by paintMainMenu.
     */
    private int mainMenuIndex;  // Cursor position in main menu
    /**
     * Wraps within 0..unlockedGames and is passed to stage.startLevel when screen 13 is entered.
     */
    private int gameSlot;       // Selected game slot in game select
    private int optionRow;      // Cursor position in options screen
    /**
     * Applied only when the options screen is confirmed: 1 sets Selector.speed to 20, and 0 sets
     * it to 10.
     */
    private int speedSetting;   // Game speed option (0 or 1)
    
    // General purpose frame counter for animations/delays
    private int frameCounter = 0;

    // --- Game Progress ---
    public static int unlockedGames = 0; // Number of levels unlocked
    /**
     * Four entries matching the four game types drawn on the ladder; 0 means no result, and
     * saveScores writes them after unlockedGames as four ints.
     */
    public int[] bestTimes = new int[4]; // Stored high scores for local record

    // Dialog and unlock state
    public GameData gameData;
    // SMS message templates loaded from text file
    public String[] messages;

    // --- Input Handling Variables ---
    public int pointerX = -1;
    /**
     * Both coordinates are -1 while no pointer is down, which falls outside both tap zones because
     * they require values above 0.
     */
    public int pointerY = -1;
    // Bottom zone height for touch controls (invisible buttons)
    public int bottomZone = 40;
    // Side button touch zone width
    public int sideZone = 60;
    // Debounce flag for touch inputs
    public boolean tapReady = true;

    /**
     * The loop thread starts before the logos are preloaded, so it runs alongside the last lines
     * of this constructor.
     */
    public CyclerCanvas(Cycler midlet) {
        this.midlet = midlet;
        setFullScreenMode(true); // Attempt full screen
        // Runs before initScreens, so unlockedGames and bestTimes already hold saved values when
        // GameScene and GameData are built.
        loadScores(); // Load save data
        initScreens(); // Initialize components
        startThread(); // Start game loop

        // Pre-load logos
        Gfx.loadImage("logo");
        Gfx.loadImage("logo1");
        Gfx.loadImage("logo2");
    }

    /**
     * soundPlayer is created before setScreen(1), and messages is loaded before gameData.restore
     * runs.
     */
    private void initScreens() {
        stage = new GameScene(this);
        gameData = new GameData();
        messages = gameData.loadMessages("/sms.txt");
        gameData.restore();
        soundPlayer = new SoundPlayer();
        
        // previousScreen becomes 0 here because screen still holds its initial value; the default
        // branch of setScreen resets frameCounter for the logo timing.
        setScreen(1); // Start with the logo screen
    }

    // Starts the main game loop thread
    private void startThread() {
        running = true;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Does not wait for the thread to end; the current frame may still update and repaint after
     * this returns.
     */
    private void stopThread() {
        running = false;
    }

    // --- Drawing Logic ---

    public final void paint(Graphics g) {
        // Ids with no case here, such as 1 and 6, fall to the default and draw the logo sequence;
        // screen 8 draws nothing.
        switch (screen) {
            case 2: // Sound on/off prompt
                paintSoundPrompt(g);
                break;
            case 3: // Main Menu
                paintMainMenu(g);
                break;
            case 4: // Help
                paintHelp(g);
                break;
            case 5: // About
                paintAbout(g);
                break;
            case 7: // Options (Volume/Speed)
                paintOptions(g);
                break;
            case 8:
                break;

            // All five gameplay ids share one painter, and GameScene decides how each state looks.
            case 9: case 10:
            case 11: case 13: case 14: // Gameplay states
                stage.paint(g);
                break;

            case 12: // In-game pause menu
                paintSubMenu(g);
                break;
                
            case 15: // Ladder (High scores)
                paintLadder(g);
                break;
                
            case 16: // Game Selection
                paintGameSelect(g);
                break;

            case 17: // Loading 
                paintLoading(g);
                break;

            case 18: // Dialogs
                gameData.paint(g);
                break;

            default: // Logo
                paintLogo(g);
                break;
        }
    }

    // --- Input Handling ---

    private void handleDialogKey(int keyCode) {

        // Keys do not move gameData.selection here; the stored selection alone decides what a key
        // does. Both branches read messages[0] and messages[1], so the loaded message file must
        // supply at least two entries.
        int key = keyCode;

        // The main dialog: in selection 0, -7 exits the midlet, while -6 or -5 loads the two
        // message texts into the dialog and refreshes it.
        if (gameData.mainState == 2) {

            switch (gameData.selection) {

                case 0:
                    if (key == -7) {
                        this.midlet.exit();
                    } else if (key == -6 || key == -5) {
                        gameData.setMessage(this.messages[1]);
                        gameData.message = this.messages[0];
                        gameData.refresh();
                        System.out.println(this.messages[1]);
                        System.out.println(this.messages[0]);
                    }

                    break;
                case 1:
                    break;
                case 2:
                    // Sets mainState to 1 before going to game select, so a later main-menu choice
                    // 0 opens game select instead of this dialog.
                    gameData.mainState = 1;
                    gameData.startMain();
                    setScreen(16);
                    break;
                case 3:
                    this.midlet.exit();
                    break;
                default:
                    break;
            }


        } else if (gameData.slotState1 == 2 || gameData.slotState2 == 2 || gameData.slotState3 == 2) {
            // The slot dialog, entered when any slot is waiting in state 2; here -7 in selection 0
            // goes back to game select instead of exiting.
            switch (gameData.selection) {
                case 0: {
                    if (key == -7) {
                        setScreen(16);
                    } else if (key == -6 || key == -5) {
                        gameData.setMessage(this.messages[1]);
                        gameData.message = this.messages[0];
                        gameData.refresh();
                        System.out.println(this.messages[1]);
                        System.out.println(this.messages[0]);
                    }
                    break;
                }
                case 1: {
                    break;
                }
                case 2: {
                    // The slot to mark is chosen from unlockedGames and not from the cursor: for
                    // example, unlockedGames 2 sets slotState2 to 1 and opens loading. Any value
                    // outside 1..3 leaves the screen unchanged.
                    switch (CyclerCanvas.unlockedGames) {
                        case 1: {
                            gameData.slotState1 = 1;
                            gameData.advance();
                            setScreen(17);
                            break;
                        }
                        case 2: {
                            gameData.slotState2 = 1;
                            gameData.advance();
                            setScreen(17);
                            break;
                        }
                        case 3: {
                            gameData.slotState3 = 1;
                            gameData.advance();
                            this.setScreen(17);
                            break;
                        }

                    }

                    break;
                }
                case 3: {
                    setScreen(16);
                    break;
                }
            }
        }
    }

    /**
     * The rows are spaced 66 pixels apart from y 71, giving rows at 71, 137, 203 and 269.
     */
    private void paintLadder(Graphics g) {

        g.drawImage(Gfx.loadImage("ladder"), 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(238, 255, 43);

        for (int i = 0; i < bestTimes.length; i++) {
            paintScore(g, i, 31, 71 + i * 66);
        }

        // The same 20x20 region of point1 at (213,298) is also drawn by the options, help, about
        // and game select screens.
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 20, 24, 20, 20, 213, 298);
    }

    /**
     * Row n takes the n-th 14-pixel strip of gametype3 as its label; the time text starts 125
     * pixels to its right.
     */
    private void paintScore(Graphics g, int n, int x, int y) {

        // Game type label
        Gfx.drawRegion(g, Gfx.loadImage("gametype3"), 0, n * 14, 63, 14, x, y);

        // Best time
        if (bestTimes[n] == 0) {
            // A stored time of zero shows fixed placeholder text instead of numbers.
            g.drawString("暂无成绩", x + 125, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // The stored value is split by ten: for example, 123 prints 12, then the fixed text,
            // then 123 % 10 + 1 = 4.
            g.drawString(Integer.toString(bestTimes[n] / 10) + "秒" + Integer.toString((bestTimes[n] % 10) + 1), x + 125, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void paintOptions(Graphics g) {

        int y;

        // Two 160-pixel tiles at y 0 and 160 cover the full 320-pixel height.
        for (y = 0; y < 2; y++) {
            g.drawImage(Gfx.loadImage("bg1"), 0, y * 160, Graphics.TOP | Graphics.LEFT);									//tiled background
        }

        for (y = 0; y < 2; y++) {
            // The highlight follows optionRow: row 0 puts it at y 110 and row 1 at y 208, next to
            // the speed and music values drawn at 112 and 210.
            g.drawImage(Gfx.loadImage("bg2"), y * 120, this.optionRow * 98 + 110, Graphics.TOP | Graphics.LEFT);
        }

        for (y = 0; y < 2; y++) {
            Gfx.drawRegion(g, Gfx.loadImage("point1"), 40, 24, 20, 20, 65, 112 + y * 98);			// menu icons
            Gfx.drawRegion(g, Gfx.loadImage("point1"), 60, 24, 20, 20, 163, 112 + y * 98);
        }

        Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, 165, 35, 35, 47);
        Gfx.drawRegion(g, Gfx.loadImage("menu2"), 187, 0, 5, 35, 200, 47);
        Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 120, 110, 20, 65, 55);
        Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, 165, 35, 35, 160);
        Gfx.drawRegion(g, Gfx.loadImage("menu2"), 187, 0, 5, 35, 200, 160);
        Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 200, 110, 20, 65, 168);

        // Each value label is a different 20-pixel strip of menu1: speed uses strip y 140 or 160,
        // and music uses 280 or 300.
        if (this.speedSetting == 0)					///speed setting
        {
            Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 140, 110, 20, 65, 112);

        } else {
            Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 160, 110, 20, 65, 112);

        }

        if (musicOn)						///music on or off
        {
            Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 280, 110, 20, 65, 210);

        } else {
            Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 300, 110, 20, 65, 210);

        }

        Gfx.drawRegion(g, Gfx.loadImage("point1"), 20, 24, 20, 20, 213, 298);

    }

    /**
     * Draws four rows at y 69 + i*39; only the selected row plays an opening animation, and it is
     * driven by frameCounter, which updateState caps at 3 on this screen.
     */
    private void paintSubMenu(Graphics g) {
        int offset;

        g.drawImage(Gfx.loadImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 4; i++) {

            if (i == this.subMenuIndex) {

                // frameCounter 0..3 widens the bar through 11, 45, 99 and 187 pixels; any other
                // value gives width 0.
                switch (frameCounter) {

                    case 0:
                        offset = 11;
                        break;

                    case 1:
                        offset = 45;
                        break;

                    case 2:
                        offset = 99;
                        break;

                    case 3:
                        offset = 187;
                        break;

                    default:
                        offset = 0;
                        break;
                }

                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, offset, 35, 0, 69 + i * 39);

                // The 5-pixel end cap is placed right after the current bar width, so it moves
                // outward as the bar grows.
                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 187, 0, 5, 35, offset, 69 + i * 39);

                // The label appears only once the bar is fully open, and its source strip is 180 +
                // subMenuIndex*20 in menu1.
                if (frameCounter == 3) {
                    Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, 180 + subMenuIndex * 20, 110, 20, 41, 69 + i * 39 + 8);
                }
            } else {
                // Unselected rows are a 16-pixel stub made from the left and right 8-pixel ends of
                // the bar image.
                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, 8, 35, 0, 69 + i * 39);
                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 184, 0, 8, 35, 8, 69 + i * 39);
            }

        }
    }

    /**
     * Painted while screen 17 counts frameCounter up; updateState leaves this screen once the
     * count passes 12.
     */
    private void paintLoading(Graphics g) {

        g.setColor(192, 231, 255);
        g.fillRect(0, 0, 240, 320);

        // Cycles through frames 3..6 of the 70-pixel strip: frameCounter 0 reads x 210,
        // frameCounter 3 reads x 420, and frameCounter 4 wraps back to 210.
        Gfx.drawRegion(g, Gfx.loadImage("person1"), ((frameCounter % 4) + 3) * 70, 0, 70, 82, 82, 89);

        g.setColor(0, 120, 255);
        g.drawString("loading", 82, 207, Graphics.TOP | Graphics.LEFT);
        // Each text is drawn twice, one pixel apart, to thicken the glyphs.
        g.drawString("loading", 83, 208, Graphics.TOP | Graphics.LEFT);

        // Draws 0, 1 or 2 dots depending on frameCounter % 3.
        for (int i = 0; i < (frameCounter % 3); i++) {
            g.drawString(".", 152 + i * 10, 207, Graphics.TOP | Graphics.LEFT);
            g.drawString(".", 153 + i * 10, 208, Graphics.TOP | Graphics.LEFT);
        }

        Gfx.drawRegion(g, Gfx.loadImage("loading"), 0, 0, 126, 9, 57, 235);
        // The fill width grows ten pixels per frame: for example, frameCounter 5 gives 14 + 50 =
        // 64 pixels.
        Gfx.drawRegion(g, Gfx.loadImage("loading"), 0, 9, 14 + 10 * frameCounter, 7, 58, 236);

    }

    /**
     * Slots form a 2x2 grid: column i % 2 and row i / 2 set both the source region and the screen
     * position.
     */
    private void paintGameSelect(Graphics g) {

        g.drawImage(Gfx.loadImage("gametype2"), 0, 0, Graphics.TOP | Graphics.LEFT);																						// background

        // Covers only the slots above unlockedGames with the locked image; for example,
        // unlockedGames 1 covers slots 2 and 3.
        for (int i = unlockedGames + 1; i < 4; i++) {
            Gfx.drawRegion(g, Gfx.loadImage("gametype1"), (i % 2) * 90, (i / 2) * 69, 90, 69, 18 + (i % 2) * 115, 66 + (i / 2) * 116);	// locked game icons
        }

        // The two corner brackets move outward by frameCounter % 3 pixels, which keeps changing
        // because screen 16 never caps the counter.
        Gfx.drawRegion(g, Gfx.loadImage("gameselect"), 0, 0, 16, 16, 5 + (this.gameSlot % 2) * 115 - frameCounter % 3, 53 + (this.gameSlot / 2) * 116 - frameCounter % 3);
        Gfx.drawRegion(g, Gfx.loadImage("gameselect"), 16, 0, 16, 16, 105 + (this.gameSlot % 2) * 115 + frameCounter % 3, 132 + (this.gameSlot / 2) * 116 + frameCounter % 3);

        Gfx.drawRegion(g, Gfx.loadImage("point1"), 20, 24, 20, 20, 213, 298);
    }

    /**
     * Same bar animation as paintSubMenu, but for six rows, down to y 264.
     */
    private void paintMainMenu(Graphics g) {

        int offset;

        g.drawImage(Gfx.loadImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);

        for (int i = 0; i < 6; i++) {

            if (i == this.mainMenuIndex) {

                switch (frameCounter) {

                    case 0:
                        offset = 11;
                        break;

                    case 1:
                        offset = 45;
                        break;

                    case 2:
                        offset = 99;
                        break;

                    case 3:
                        offset = 187;
                        break;

                    default:
                        offset = 0;
                        break;
                }

                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, offset, 35, 0, 69 + i * 39);

                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 187, 0, 5, 35, offset, 69 + i * 39);

                if (frameCounter == 3) {
                    // Main menu labels come from menu1 strips 0..100, while the pause menu uses
                    // strips from 180 upward.
                    Gfx.drawRegion(g, Gfx.loadImage("menu1"), 0, mainMenuIndex * 20, 110, 20, 41, 69 + i * 39 + 8);
                }
            } else {
                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 0, 0, 8, 35, 0, 69 + i * 39);
                Gfx.drawRegion(g, Gfx.loadImage("menu2"), 184, 0, 8, 35, 8, 69 + i * 39);
            }
        }
    }

    /**
     * Timeline at 10 frames per second: frames 0..19 show logo2, 20..39 show logo1, and 40..59
     * show logo without a white fill. Frame 60 draws nothing, and updateState switches screens at
     * 61.
     */
    private void paintLogo(Graphics g) {

        if (frameCounter < 20) {

            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(Gfx.loadImage("logo2"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (frameCounter < 40) {

            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(Gfx.loadImage("logo1"), 0, 0, Graphics.TOP | Graphics.LEFT);

            // Clears the cache once, after logo1's last frame, so logo is loaded fresh for the
            // next stage of the sequence.
            if (frameCounter == 39) {
                Gfx.cache.clear();
                System.gc();
            }

        } else if (frameCounter < 60) {
            g.drawImage(Gfx.loadImage("logo"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    // Static Helpers

    private static void paintSoundPrompt(Graphics g) {

        // The previous colour is saved and restored, so this prompt leaves the Graphics colour as
        // it found it.
        int color = g.getColor();
        g.setColor(0, 0, 0);
        g.drawImage(Gfx.loadImage("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Black strip across the bottom 36 pixels, with icons at the left and right ends where the
        // -6 and -7 soft keys act.
        g.fillRect(0, 284, 240, 36);
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 0, 0, 113, 24, 64, 288);
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 0, 24, 20, 20, 4, 296);
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 80, 24, 20, 20, 216, 296);
        g.setColor(color);
    }

    // Draws the help screen graphics based on helpPage index
    private void paintHelp(Graphics g) {

        // Two tiles at y 0 and 160 fill the 320-pixel screen.
        for (int i = 0; i < 2; i++) {
            g.drawImage(Gfx.loadImage("bg1"), 0, i * 160, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(Gfx.loadImage("help"), 90, 19, Graphics.TOP | Graphics.LEFT);
        // The page image name is built from helpPage, so only help0 and help1 are used because
        // handleHelpKey clamps the page to 0..1.
        g.drawImage(Gfx.loadImage("help" + helpPage), 9, 66, Graphics.TOP | Graphics.LEFT);

        // The previous-page icon is hidden on the first page and the next-page icon on the last,
        // matching the clamping in handleHelpKey.
        if (helpPage != 0) {
            Gfx.drawRegion(g, Gfx.loadImage("point1"), 40, 24, 20, 20, 64, 298);
        }
        if (helpPage != 1) {
            Gfx.drawRegion(g, Gfx.loadImage("point1"), 60, 24, 20, 20, 126, 298);
        }
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 20, 24, 20, 20, 213, 298);

    }

    // Draws the about info
    private static void paintAbout(Graphics g) {
        // Only -7 leaves this screen; see handleAboutKey.
        g.drawImage(Gfx.loadImage("about"), 0, 0, Graphics.TOP | Graphics.LEFT);
        Gfx.drawRegion(g, Gfx.loadImage("point1"), 20, 24, 20, 20, 213, 298);
    }

    // --- Input Handling ---

    // Main input dispatcher; translated keys: -1..-4 directions, -5 fire, -6 and -7 soft keys
    public final synchronized void keyPressed(int keyCode) {
        // Synchronized because both the system event thread and the loop thread call it, the
        // latter for touch soft keys, so key handling never runs twice at once.
        int key = Gfx.translateKey(keyCode);

        // Screens 13, 14 and 17 have no case, so keys pressed there are dropped.
        switch (this.screen) {
            
            case 1:
            case 6:
            case 8:
                // Ignore input on splash/loading screens or auto-transitions
                break;
                
            case 2:
                handleSoundPromptKey(key);

                break;
            case 15:
                handleLadderKey(key);
                break;
            case 3:
                handleMainMenuKey(key);
                break;
            case 4:
                handleHelpKey(key);
                break;
            case 5:
                handleAboutKey(key);
                break;
            case 7:
                handleOptionsKey(key);
                break;
                
            // Only gameplay screens 9, 10 and 11 pass keys to the stage.
            case 9:
            case 10:
            case 11:
                stage.keyPressed(key);
                break;

            case 12:
                handleSubMenuKey(key);
                break;
                
            case 18:
                handleDialogKey(key);
                break;
            case 16:
                handleGameSelectKey(key);
                break;

        }
    }

    /**
     * Both -5 and -7 return to the main menu.
     */
    private void handleLadderKey(int key) {

        switch (key) {
            case -5:
            case -7:
                setScreen(3);
                break;
        }
    }

    /**
     * The two rows wrap within 0..1, and left and right both flip the value because each setting
     * has two states.
     */
    private void handleOptionsKey(int key) {
        switch (key) {

            case -2:
                this.optionRow++;

                if (this.optionRow > 1) {
                    this.optionRow = 0;
                }

                break;

            case -1:
                this.optionRow--;

                if (this.optionRow < 0) {
                    this.optionRow = 1;
                }

                break;

            case -4:

                if (this.optionRow == 0) {
                    this.speedSetting++;

                    if (this.speedSetting > 1) {
                        this.speedSetting = 0;
                    }
                } else {
                    if (musicOn == true) {
                        musicOn = false;
                    } else {
                        musicOn = true;
                    }
                }
                break;

            case -3:

                if (this.optionRow == 0) {
                    this.speedSetting--;

                    if (this.speedSetting < 0) {
                        this.speedSetting = 1;
                    }
                } else {
                    if (musicOn == true) {
                        musicOn = false;
                    } else {
                        musicOn = true;
                    }
                }
                break;
            // Confirming applies the settings, so a speed change takes effect only on leaving this
            // screen.
            case -7:
            case -6:
            case -5:

                if (speedSetting == 1) {
                    Selector.speed = 20;
                } else {
                    Selector.speed = 10;
                }


                // Sound was stopped when setScreen(7) entered this screen, so music restarts here
                // only if it is switched on.
                if (musicOn) {
                    soundPlayer.stop();
                    soundPlayer.play("/bk.mid", -1);
                } else {
                    soundPlayer.stop();
                }

                // Returns to the pause menu when options were entered from it; otherwise it goes
                // to the main menu.
                if (this.previousScreen == 12) {
                    setScreen(12);
                } else {
                    this.setScreen(3);
                }
                break;

            default:
                break;

        }
    }

    /**
     * Down and right step forward, and up and left step back, wrapping over the four items.
     */
    private void handleSubMenuKey(int key) {
        switch (key) {

            case -2:
            case -4:

                // Resetting frameCounter replays the opening animation on the newly selected row.
                this.frameCounter = 0;
                this.subMenuIndex++;

                if (this.subMenuIndex > 3) {
                    this.subMenuIndex = 0;
                }

                break;
            case -1:
            case -3:

                this.frameCounter = 0;
                this.subMenuIndex--;

                if (this.subMenuIndex < 0) {
                    this.subMenuIndex = 3;
                }

                break;

            case -5:
            case -6:
                selectSubMenu();
                break;

        }
    }

    /**
     * Item 0 resumes, 1 opens the sound prompt, 2 restarts the level through screen 13, and 3
     * returns to game select.
     */
    private void selectSubMenu() {

        switch (this.subMenuIndex) {

            case 1: {
                // Remembers which gameplay screen was paused, because the prompt's return through
                // setScreen(12) overwrites previousScreen with 2. Trace: 10 pauses to 12, item 1
                // stores 10, the prompt returns to 12, and resume restores 10.
                if (this.pendingScreen == 0) {
                    this.pendingScreen = this.previousScreen;
                }
                setScreen(2);
                return;
            }

            case 0: {
                // Resuming does not go through setScreen and so does not clear the cache; only the
                // menu background is dropped.
                Gfx.cache.remove("menubg");
                // Shifts the start time forward by the pause length so that elapsed play time
                // stays the same: start 1000, pause at 5000, resume at 9000 gives a new start of
                // 5000, still 4000 ms elapsed.
                stage.startTime = System.currentTimeMillis() - (stage.pauseTime-stage.startTime);
                // pendingScreen 0 means nothing is stored; a stored screen wins over
                // previousScreen and is cleared once used.
                if (this.pendingScreen != 0) {
                    this.screen = this.pendingScreen;
                    pendingScreen = 0;
                    return;
                }

                // Direct assignment skips setScreen, so previousScreen, frameCounter and
                // stage.onStateChange are left untouched.
                this.screen = previousScreen;
                break;
            }

            case 2: {
                this.pendingScreen = 0;
                this.setScreen(13);
                return;
            }

            // Restarts background music before going back to game select if sound is on.
            case 3: {
                this.pendingScreen = 0;

                if (musicOn == true) {
                    soundPlayer.stop();
                    soundPlayer.play("/bk.mid", -1);
                }
                this.setScreen(16);
            }

        }

    }

    // Handles navigation and selection in the game select menu
    private void handleGameSelectKey(int key) {

        // Only left and right move the cursor, wrapping over the unlocked slots: with
        // unlockedGames 2, right from slot 2 goes to 0 and left from 0 goes to 2.
        switch (key) {
            case -4:

                this.gameSlot++;

                if (this.gameSlot > unlockedGames) {
                    this.gameSlot = 0;
                }

                break;
            case -3:

                this.gameSlot--;

                if (this.gameSlot < 0) {
                    this.gameSlot = unlockedGames;
                }
                break;
            case -5:
            case -6:

                // The cache is emptied before any choice, so the next screen loads its own images.
                Gfx.cache.clear();
                System.gc();

                // Slot 0 always goes to loading. Slots 1..3 go to loading unless their slot state
                // is 2, in which case the reward is claimed and the dialog screen opens.
                switch (this.gameSlot) {

                    // First game is always available
                    case 0:
                        setScreen(17);
                        return;

                    case 1:

                        if (gameData.slotState1 != 2) {
                            setScreen(17);
                            return;
                        }

                        gameData.claimReward();
                        setScreen(18);
                        break;

                    // Selected Level 2
                    case 2:

                        if (gameData.slotState2 != 2) {
                            setScreen(17);
                            return;
                        }

                        gameData.claimReward();
                        setScreen(18);
                        break;

                    // Selected Level 3
                    case 3:

                        if (gameData.slotState3 != 2) {
                            setScreen(17);
                            return;
                        }

                        gameData.claimReward();
                        setScreen(18);
                        break;
                }
                break;

            // -7 backs out to the main menu.
            case -7:
                setScreen(3);
                break;
        }
    }

    /**
     * Only -7 leaves the About screen; all other keys are ignored.
     */
    private void handleAboutKey(int key) {
        switch (key) {
            case -7:
                setScreen(3);
                break;
        }
    }

    /**
     * The page is clamped to 0..1 instead of wrapping, so pressing past either end stays put.
     */
    private void handleHelpKey(int key) {

        switch (key) {
            case -7:
                this.setScreen(3);

                break;

            case -2:
            case -4:

                this.helpPage++;

                if (this.helpPage > 1) {
                    this.helpPage = 1;
                }

                break;

            case -1:
            case -3:

                this.helpPage--;

                if (this.helpPage < 0) {
                    this.helpPage = 0;
                }

                break;

        }

    }

    /**
     * Down and right step forward, and up and left step back, wrapping over the six items.
     */
    private void handleMainMenuKey(int key) {

        switch (key) {

            case -2:
            case -4:

                this.frameCounter = 0;
                this.mainMenuIndex++;

                if (this.mainMenuIndex > 5) {
                    this.mainMenuIndex = 0;
                }

                break;

            case -1:
            case -3:

                this.frameCounter = 0;
                this.mainMenuIndex--;

                if (this.mainMenuIndex < 0) {
                    this.mainMenuIndex = 5;
                }

                break;
            case -6:
            case -5:
                selectMainMenu();
                break;
        }
    }

    /**
     * Item 0 depends on gameData.mainState: 2 opens the dialog, 1 opens game select, and any other
     * value does nothing. Items 1..4 open options, ladder, help and about.
     */
    private void selectMainMenu() {
        switch (this.mainMenuIndex) {

            case 0: {

                if (gameData.mainState == 2) {
                    setScreen(18);
                    return;
                }
                 if (gameData.mainState == 1){
                     setScreen(16);
                     return;
                 }
                break;

            }
            case 1: {
                setScreen(7);
                return;
            }

            case 2: {
                setScreen(15);
                return;
            }

            case 3: {
                setScreen(4);
                return;
            }

            case 4: {
                setScreen(5);
                return;
            }

            // Quitting releases the player and stops the loop before the midlet exits.
            case 5: {
                soundPlayer.release();
                this.stopThread();
                this.midlet.exit();
            }
        }
    }

    /**
     * -7 turns music off and -6 turns it on; both return to the pause menu if the prompt came from
     * it and to the main menu otherwise. Other keys are ignored.
     */
    private void handleSoundPromptKey(int key) {
        switch (key) {
            case -7:
                soundPlayer.stop();
                this.musicOn = false;

                if (this.previousScreen == 12) {
                    this.setScreen(12);
                }

                else {this.setScreen(3);}

                break;
            case -6:
                // Stopping first keeps only one track playing; the pause menu gets the game track
                // and the main menu the background track.
                soundPlayer.stop();
                this.musicOn = true;
                if (this.previousScreen == 12) {
                    soundPlayer.play("/game.mid", -1);
                    this.setScreen(12);

                } else {
                    soundPlayer.play("/bk.mid", -1);
                    this.setScreen(3);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Each frame turns taps into soft keys, updates, paints synchronously, then sleeps off the
     * rest of frameDelay.
     */
    public final void run() {
        long frameStart = 0;
        long frameEnd = 0;

        while (running) {

            frameStart = System.currentTimeMillis();

            // tapReady stays false until pointerReleased, so a held touch fires only once; once
            // the left check fires, the right check is skipped in the same frame.
            if (this.tapReady == true && this.isLeftTap() == true) {
                this.tapReady = false;
                keyPressed(-6);
            }

            if (this.tapReady == true && this.isRightTap() == true) {
                this.tapReady = false;
                keyPressed(-7);
            }
            // State is updated before repainting, so the first painted frame of a screen already
            // shows frameCounter advanced once.
            updateState();
            repaintCanvas();
            frameEnd = System.currentTimeMillis();
            // For example, a 30 ms frame sleeps 70 ms; a frame of 100 ms or more does not sleep at
            // all.
            if ((frameEnd - frameStart) < frameDelay) {
                try {
                    // Any exception from sleep is ignored, and the loop goes on to the next frame.
                    Thread.sleep(frameDelay - (frameEnd - frameStart));
                } catch (Exception e) {
                }
            }
        }

    }

    private void repaintCanvas() {
        this.repaint();
        // Blocks until paint has finished, so the time measured in run includes drawing.
        this.serviceRepaints();
    }

    /**
     * Screens without a case, such as menus handled only by keys, do nothing here.
     */
    private void updateState() {
        switch (this.screen) {

            case 1: {

                this.frameCounter++;

                // Runs after 61 frames, about six seconds at 100 ms, then clears the cache before
                // the sound prompt.
                if (this.frameCounter > 60) {
                    this.frameCounter = 0;
                    Gfx.cache.clear();
                    System.gc();
                    this.setScreen(2);
                }
                return;
            }

            // Capping at 3 holds the menu bar at its fully open width once the animation ends.
            case 3: {

                this.frameCounter++;

                if (this.frameCounter > 3) {
                    this.frameCounter = 3;
                }
                return;
            }
            
            case 12: {

                this.frameCounter++;

                if (this.frameCounter > 3) {
                    this.frameCounter = 3;
                }
                return;
            }
            // No cap, because paintGameSelect only reads the value modulo 3.
            case 16: {
                this.frameCounter++;
                return;
            }

            case 17: {

                this.frameCounter++;

                // After 13 frames the level starts through screen 13, switching to the game track
                // if music is on.
                if (this.frameCounter > 12) {
                    this.setScreen(13);
                    if (musicOn == true) {
                        soundPlayer.stop();
                        musicOn = true;

                        soundPlayer.play("/game.mid", -1);
                    }

                }
                return;
            }

            // Every gameplay state advances through the stage.
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
                stage.update();
                return;

        }
    }

    /**
     * Always records the current screen as previousScreen first, even when the target is the same
     * screen.
     */
    public final void setScreen(int newScreen) {
        this.previousScreen = this.screen;
        this.screen = newScreen;

        // Screens 10 and 12 keep the cached images; every other target clears the cache, so its
        // images are reloaded on the next paint.
        if (this.screen != 10 && this.screen != 12) {
            Gfx.cache.clear();
        }

        switch (this.screen) {

            // Starts the level chosen by gameSlot; frameCounter is not reset for this screen.
            case 13:
                stage.startLevel(this.gameSlot);
                break;
            case 4:
                break;
            // Entering the pause menu restarts the bar animation at the first item.
            case 12: {

                this.frameCounter = 0;
                this.subMenuIndex = 0;
                break;

            }

            // Music stops while the options screen is open and is restarted only when the screen
            // is confirmed.
            case 7: {

                this.optionRow = 0;
                soundPlayer.stop();
                break;
            }

            case 8: {
                break;
            }

            // Gameplay states other than 13 notify the stage, and 4 and 8 keep frameCounter as it
            // is.
            case 9:
            case 10:
            case 11:
            case 14:
                stage.onStateChange();
                break;
            // All other screens restart their frame-based timing from 0.
            default: {
                this.frameCounter = 0;
                break;
            }

        }
    }

    // --- Persistence ---

    // Saves progress and best times to RMS
    public final void saveScores() {

        // Any failure is printed and skipped, so a failed save leaves the caller running normally.
        try {

            RecordStore r;

            // Passing true creates the store if it does not exist yet.
            r = RecordStore.openRecordStore("cycle", true);

            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bo);

            // Record layout: unlockedGames, then the four bestTimes, as 4-byte ints, 20 bytes in
            // all; loadScores reads them in the same order.
            ds.writeInt(unlockedGames);

            for (int i = 0; i < this.bestTimes.length; i++) {
                ds.writeInt(this.bestTimes[i]);
            }

            byte[] b = bo.toByteArray();

            // The first record added to a new store gets id 1, so later saves overwrite that same
            // record.
            if (r.getNumRecords() != 0) {							// write save

                r.setRecord(1, b, 0, b.length);
            } else {
                r.addRecord(b, 0, b.length);
            }

            r.closeRecordStore();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Loads progress and best times from RMS
    private void loadScores() {

        byte[] b;

        // Any failure is printed and ignored, keeping the default values of 0.
        try {

            RecordStore r;

            r = RecordStore.openRecordStore("cycle", true);

            // An empty store means nothing has been saved yet, so the defaults are kept.
            if (r.getNumRecords() == 0) {
                r.closeRecordStore();
                return;
            }

            b = r.getRecord(1);

            r.closeRecordStore();

            ByteArrayInputStream bi = new ByteArrayInputStream(b);
            DataInputStream ds = new DataInputStream(bi);

            // unlockedGames is static, so the value read here is shared by every CyclerCanvas
            // instance.
            unlockedGames = ds.readInt();

            // A record shorter than 20 bytes stops here with an exception, keeping the values
            // already read and leaving the rest unchanged.
            for (int i = 0; i < this.bestTimes.length; i++) {
                bestTimes[i] = ds.readInt();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // --- Life Cycle Events ---

    private void enterPause()
    {
        // Stored so that resuming from the pause menu can shift stage.startTime by the length of
        // the pause.
        stage.pauseTime =   System.currentTimeMillis();

   this.setScreen(12);
    }

    // Called when app is backgrounded
    public final void hideNotify() {

        // Music stops on every screen when the canvas is hidden, but only screens 9 and 10 are
        // paused.
        if (musicOn == true) {
            soundPlayer.stop();

        }
      if(screen==10||screen==9) { enterPause();
    }
    }

    // Called when app returns to foreground
    public final void showNotify() {

        // Restarts the track that fits the current screen; screen 11 leaves it to the stage, and
        // screen 7 stays silent to match setScreen(7).
        if (musicOn == true) {
            switch (screen) {

                case 9:
                case 10:
                case 13:
                case 12:
                    soundPlayer.play("/game.mid", -1);
                    break;

                case 11:
                    stage.playResultMusic();
                    return;

                case 7:
                    return;


                default:
                    soundPlayer.play("/bk.mid", -1);
                    break;
            }

        }
    }

    // --- Input ---

    public final void pointerPressed(int x, int y) {
        // Only records the position; the loop thread checks the tap zones on its next frame.
        this.pointerX = x;
        this.pointerY = y;
    }

    /**
     * Clears the position and re-arms tapReady, so the next press can fire a soft key again.
     */
    public final void pointerReleased(int x, int y) {
        this.pointerX = -1;
        this.pointerY = -1;
        this.tapReady = true;
    }

    // --- Touch soft keys ---

    private boolean isLeftTap() {

        // All bounds are exclusive, on a 240x320 layout: x in 1..59 and y in 281..319 counts; for
        // example, (30,300) is a left tap and x 0 is not.
        if ((this.pointerX < this.sideZone && this.pointerX > 0)
                && (this.pointerY < 320 && this.pointerY > 320 - this.bottomZone)) {
            return true;
        } else {
            return false;
        }

    }

    private boolean isRightTap() {

        // The mirror of the left zone: x in 181..239 with the same y range, so the two zones never
        // overlap.
        if ((this.pointerX > (240 - this.sideZone) && this.pointerX < 240)
                && (this.pointerY < 320 && this.pointerY > 320 - this.bottomZone)) {
            return true;
        } else {
            return false;
        }

    }

}
