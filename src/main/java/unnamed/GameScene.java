/*
 * Runs the race screens of the game, with CyclerCanvas.screen selecting the phase that update,
 * paint and keyPressed each switch on: a lead-in animation (13), a five-second countdown (9), the
 * race with a direction quiz (10) and the result display (11). update moves the hero and five
 * enemies, derives scrollX from the hero, and counts or freezes the elapsed clock. paint then
 * layers background, road, HUD, timer, sprites and overlays from that state. The countdown clock
 * is only started by onStateChange on screen 9, and the results bookkeeping happens there on
 * screen 11. frame is shared by every phase's animation and is zeroed at each of these phase
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameScene {
    private CyclerCanvas canvas; // Game controller reference
    /**
     * Read as whole seconds: update case 9 leaves the countdown once elapsed reaches it, and
     * drawRemaining draws timeLimit - elapsed as a single digit.
     */
    public static int timeLimit = 5; // Countdown before the race (seconds)
    /**
     * World x spans 0..stage*240, and scrollX stops at (stage-1)*240, which is 3360 for 15. The
     * finish thresholds, road end tiles and progress scale all derive from this value.
     */
    public static int stage = 15; // Track length in 240px screens
    private int scrollX; // Horizontal scroll offset
    /**
     * Set by onStateChange on screen 9 and set again when the countdown ends, so during the race
     * elapsed counts from the start signal.
     */
    public long startTime; // Level start timestamp
    public long pauseTime; // Pause timestamp
    /**
     * Chooses between the two 43 px rows of the spectator sprite; only startLevel resets it.
     */
    private int tick; // Animation tick
    private int level; // Current difficulty level
    /**
     * In screen 10 only drawHint advances it, because update case 10 leaves it alone.
     */
    private int frame; // Frame counter
    private Hero hero; // Player character
    private Enemy[] enemies; // AI opponents
    /**
     * Holds whole seconds during screen 9 and tenths of a second from the race onward.
     */
    public short elapsed; // Time elapsed in scaled units
    private Selector selector; // Answer system

    /**
     * Creates the hero and the five enemies once; startLevel later only resets and repositions
     * them, so the array length fixed here sets the lanes, the progress markers and the finisher
     * count seen by enoughArrived.
     */
    public GameScene(CyclerCanvas c) {
        this.canvas = c;
        this.hero = new Hero(Gfx.loadImage("person1"), 70, 82);
        this.enemies = new Enemy[5];
        for (int i = 0; i < this.enemies.length; i++) {
            this.enemies[i] = new Enemy(Gfx.loadImage("person2"), 70, 82);
        }
        this.selector = new Selector();
    }

    /**
     * Prepares a race without starting any clock. level picks the background image, the best-time
     * slot, the lead-in animation and how many finishers enoughArrived needs.
     */
    public final void startLevel(int difficulty) {
        this.level = difficulty; // Apply difficulty
        this.frame = 0;
        this.tick = 0;
        this.scrollX = 0; // Start at beginning
        this.elapsed = 0;
        this.hero.reset(); // Reset player
        for (int i = 0; i < this.enemies.length; i++) { // Reset opponents
            this.enemies[i].reset();
            // Lanes are 18 px apart, at y 88, 106, 124, 142 and 160 for i 0..4, and update case 13
            // walks the enemies in from x -70.
            this.enemies[i].setPosition(-70, 88 + 18 * i); // Start off-screen
                                                           // to the left
        }
        this.selector.reset(); // Close selector
    }

    /**
     * Layers go back to front, so sprites cover the road, and the selector, result banner or
     * blackout are drawn last. Screen 10 leaves out the pointer and countdown digit, while screen
     * 11 adds the result animation.
     */
    public final void paint(Graphics g) {
        switch (this.canvas.screen) { // Route to appropriate draw method
        case 9:
            this.drawBackground(g); // Scrolling bg
            this.drawRoad(g); // Ground tiles
            this.drawHud(g); // Bottom bar
            this.drawTimer(g); // MM:SS timer
            this.drawSprites(g); // Characters
            this.drawPointer(g); // Direction arrow
            this.drawRemaining(g); // Countdown digit
            this.drawProgress(g); // Map progress indicators
            return;
        case 10:
            this.drawBackground(g); // Same renders + selector interaction
            this.drawRoad(g);
            this.drawHud(g);
            this.drawTimer(g);
            this.drawSprites(g);
            this.drawProgress(g);
            this.drawHint(g);
            this.selector.draw(g); // Answer UI overlay
            return;
        case 11:
            this.drawBackground(g); // Result display phase
            this.drawRoad(g);
            this.drawHud(g);
            this.drawTimer(g);
            this.drawSprites(g);
            this.drawProgress(g);
            this.drawResult(g); // Win/lose animation
            break;
        case 13:
            // Levels 0 and 1 get the car lead-in, and higher levels get drawEnding, matching the
            // 30 and 40 frame limits in update case 13.
            if (this.level < 2) { // Transition animations
                this.drawTransition(g);
                return;
            }
			this.drawEnding(g);
			break;
		default:
			break;
        }
    }

    /**
     * frame runs 0..26 on screen 11, so the nine-step win animation plays three times before
     * update moves on to screen 16.
     */
    private void drawResult(Graphics g) {
        if (this.hero.won) { // Player wins
            g.drawImage(Gfx.loadImage("win1"), 22, 52, Graphics.TOP | Graphics.LEFT); // Victory banner
            // Two rows of the win2 sheet animate with a two-step stagger: row 0 walks columns 0..5
            // over frames 1..6, and row 1 does the same over frames 3..8. Frames 0 and 2 also show
            // each row's first cell one step lower, at y 95.
            switch (this.frame % 9) { // Cycle victory animation frames
            case 0:
                Gfx.drawRegion(g, Gfx.loadImage("win2"), 0, 0, 37, 38, 80, 95);
                break;
            case 1:
                this.drawWinCell(g, 0, 0);
                break;
            case 2:
                this.drawWinCell(g, 0, 1);
                Gfx.drawRegion(g, Gfx.loadImage("win2"), 0, 38, 37, 38, 113,
                        95);
                break;
            case 3:
                this.drawWinCell(g, 0, 2);
                this.drawWinCell(g, 1, 0);
                break;
            case 4:
                this.drawWinCell(g, 0, 3);
                this.drawWinCell(g, 1, 1);
                break;
            case 5:
                this.drawWinCell(g, 0, 4);
                this.drawWinCell(g, 1, 2);
                break;
            case 6:
                this.drawWinCell(g, 0, 5);
                this.drawWinCell(g, 1, 3);
                break;
            case 7:
                this.drawWinCell(g, 1, 4);
                break;
            case 8:
                this.drawWinCell(g, 1, 5);
            }
            return;
        }
        g.drawImage(Gfx.loadImage("fail"), 22, 52, Graphics.TOP | Graphics.LEFT); // Defeat banner
        // The tears alternate between two 23 px frames. They are placed with the fully scrolled
        // offset (stage-1)*240 rather than scrollX, so with stage 15 a hero at x 3450 puts them at
        // 90 + 26 = 116.
        Gfx.drawRegion(g, Gfx.loadImage("yanlei"), this.frame % 2 * 23, 0, 23,
                8, this.hero.x - (stage - 1) * 240 + 26, this.hero.y + 17); // Tears
    }

    /**
     * win2 cells are 37x38, and row shifts a cell 33 px right while col lifts it 18 px. For
     * example, (1, 2) takes source (74, 38) and lands at (113, 41).
     */
    private static void drawWinCell(Graphics g, int row, int col) {
        Gfx.drawRegion(g, Gfx.loadImage("win2"), col * 37, row * 38, 37, 38,
                80 + row * 33, 77 - 18 * col);
    }

    /**
     * frame is zero when the race starts, and only this method advances it on screen 10. The hint
     * therefore shows for six painted frames; frame then reaches 6, animDone turns true and frame
     * is zeroed again.
     */
    private void drawHint(Graphics g) { // Selection hint animation
        if (!this.selector.animDone) { // Hint animation active
            this.frame++;
            // Highlighted hints take a 31 px column per index from source x 124, so index 2 reads
            // from x 186. Unhighlighted hints use the cell at 279 for index 3 and the cell at 248
            // for the others.
            if (this.selector.highlighted) {
                Gfx.drawRegion(g, Gfx.loadImage("select"), 124 + 31
                        * this.selector.index, 0, this.selector.width,
                        this.selector.height, this.selector.getX(),
                        Selector.getY());
            } else if (this.selector.index == 3) { // Last option
                Gfx.drawRegion(g, Gfx.loadImage("select"), 279, 0,
                        this.selector.width, this.selector.height,
                        this.selector.getX(), Selector.getY());
            } else {
                Gfx.drawRegion(g, Gfx.loadImage("select"), 248, 0,
                        this.selector.width, this.selector.height,
                        this.selector.getX(), Selector.getY());
            }
            if (this.frame % 6 == 0) { // Animation cycles
                this.frame = 0;
                this.selector.animDone = true; // Hint completed
            }
        }
    }

    /**
     * Digits in num are 9 px wide, so digit d starts at source x 9*d. Two seconds into the
     * countdown this shows 5 - 2 = 3, read from x 27.
     */
    private void drawRemaining(Graphics g) {
        Gfx.drawRegion(g, Gfx.loadImage("num"), (timeLimit - elapsed) * 9, 0,
                9, 13, 193, 171); // Draws the remaining time
    }

    /**
     * Splits elapsed tenths into MM:SS.t; 1234 gives 123 seconds, which draws as 0, 2, 0, 3 and
     * tenth 4, so 02:03.4. In screen 9 elapsed is whole seconds below 10, so every /10 digit is 0
     * and the tenth is forced to 0, giving 00:00.0.
     */
    private void drawTimer(Graphics g) { // Timer
        Gfx.drawRegion(g, Gfx.loadImage("num"), elapsed / 10 / 600 * 9, 0, 9,
                13, 122, 306); // Draws the minute in 10s
        Gfx.drawRegion(g, Gfx.loadImage("num"), elapsed / 10 / 60 % 10 * 9, 0,
                9, 13, 132, 306); // Draws minute ones
        Gfx.drawRegion(g, Gfx.loadImage("num"), elapsed / 10 % 60 / 10 * 9, 0,
                9, 13, 156, 306); // Draws seconds in 10s
        Gfx.drawRegion(g, Gfx.loadImage("num"), elapsed / 10 % 600 % 10 * 9, 0,
                9, 13, 166, 306); // Draws the second ones
        Gfx.drawRegion(g, Gfx.loadImage("num"),
                this.canvas.screen == 9 ? 0 : elapsed % 6000 % 10 * 9, 0, 9,
                13, 190, 306); // Draws tenths of a second
    }

    private void drawProgress(Graphics g) { // Progress tracker
        // Each marker maps the distance from its runner's start x onto a 228 px bar. With stage
        // 15, a hero at x 1750 sits at 228 * 1680 / 3360 = 114.
        int fw = (stage - 1) * 240; // the full width to a complete
                                     // progress
        Gfx.drawRegion(g, Gfx.loadImage("zuobiao"), 0, 0, 240, 26, 0, 0); // The
                                                                           // full
                                                                           // progress
        for (int i = 0; i < this.enemies.length; i++) {
            // Past stage*240 - 165 (3435 for stage 15) the enemy marker is pinned at the bar's
            // end. Otherwise distance is measured from the lane start 90 - 4*i, where the lead-in
            // leaves each enemy.
            if (this.enemies[i].x >= stage * 240 - 90 - 75) { // Enemy
                                                                 // reaches
                                                                 // the end
                Gfx.drawRegion(g, Gfx.loadImage("zuobiao"), 0, 26, 11, 13, 228,
                        4);
            } else {
                Gfx.drawRegion(g, Gfx.loadImage("zuobiao"), 0, 26, 11, 13, 228
                        * (this.enemies[i].x - (90 - 4 * i)) / fw, 4);
            }
        }
        // Hero markers use source x 11 and row y 12. They are measured from the hero's start x 70
        // and pinned at 228 past stage*240 - 175.
        if (this.hero.x >= stage * 240 - 70 - 105) {
            Gfx.drawRegion(g, Gfx.loadImage("zuobiao"), 11, 26, 11, 13, 228,
                    12);
        } else {
            Gfx.drawRegion(g, Gfx.loadImage("zuobiao"), 11, 26, 11, 13, 228
                    * (this.hero.x - 70) / fw, 12);
        }
    }

    /**
     * Draws the start line at world x 75, with its upper piece at 126, and the finish line at the
     * same offsets past (stage-1)*240. Each tile is cropped where it crosses a screen edge.
     */
    private void drawRoad(Graphics g) { // Ground rendering
        if (this.scrollX <= 75) {
            Gfx.drawRegion(g, Gfx.loadImage("line"), 0, 0, 91, 135,
                    75 - this.scrollX, 145); // Lower start line tile
        } else if (this.scrollX <= 166) {
            Gfx.drawRegion(g, Gfx.loadImage("line"), -75 + this.scrollX, 0,
                    166 - this.scrollX, 135, 0, 145);
        }
        if (this.scrollX <= 126) {
            Gfx.drawRegion(g, Gfx.loadImage("line"), 91, 0, 24, 94,
                    126 - this.scrollX, 45); // Upper start line tile
        } else if (this.scrollX <= 150) {
            // The upper piece starts at source x 91, so scrollX 130 crops 4 px and draws source 95
            // with width 20.
            Gfx.drawRegion(g, Gfx.loadImage("line"), -35 + this.scrollX, 0, 150
                    - this.scrollX, 94, 0, 45);
        }
        // The finish line can only be visible when scrollX is within 145 px of the final scroll,
        // which for stage 15 means scrollX 3215 or more.
        if (this.scrollX < (stage - 1) * 240 - 240 + 95) { // End tiles only
                                                               // near the end
                                                               // of the map
            return;
        }
        // x is the scrolling still left, from 0 to 145 because updateScroll clamps scrollX. The
        // tiles start at 75 + x and 126 + x.
        int x = (stage - 1) * 240 - this.scrollX;
        if (x <= 74) { // Lower end tile
            Gfx.drawRegion(g, Gfx.loadImage("line"), 0, 0, 91, 135, 75 + x,
                    145);
        } else {
            Gfx.drawRegion(g, Gfx.loadImage("line"), 0, 0, 165 - x, 135,
                    75 + x, 145);
        }
        if (x <= 90) { // Upper end tile
            Gfx.drawRegion(g, Gfx.loadImage("line"), 91, 0, 24, 94, 126 + x, 45);
        } else {
            Gfx.drawRegion(g, Gfx.loadImage("line"), 91, 0, 114 - x, 94,
                    126 + x, 45);
        }
    }

    private static void drawHud(Graphics g) {
        g.drawImage(Gfx.loadImage("infobg"), 0, 271, Graphics.TOP | Graphics.LEFT); // HUD background
        Gfx.drawRegion(g, Gfx.loadImage("caidan"), 32, 0, 18, 22, 218, 296);
    }

    private void drawBackground(Graphics g) { // Background tiles repeat every 240px
        int nextTile = 0;
        int aligned = 0;
        if (this.scrollX % 240 == 0) {
            aligned = 1; // Scroll aligned to a tile boundary
            nextTile = this.scrollX / 240;
        } else {
            nextTile = this.scrollX / 240 + 1; // Index of the next tile boundary
        }
        // dis is the gap from the left screen edge to the next 240 px boundary. For example,
        // scrollX 300 gives nextTile 2 and dis 180. The tail of the current tile (source x 60,
        // width 180) goes at x 0 and 60 px of the next tile go at x 180. On a boundary dis is 0
        // and one full tile fills the screen. The bands are 141 + 179 = 320 px tall, the full
        // screen height.
        int dis = nextTile * 240 - this.scrollX; // disX

        // Skipped on a boundary, where dis is 0 and the draw below already spans the full 240 px.
        if (aligned == 0) {
            Gfx.drawRegion(g, Gfx.loadImage("gamebg" + (2 + this.level)), 240 - dis,
                    0, dis, 141, 0, 0); // Tail of the current tile
            Gfx.drawRegion(g, Gfx.loadImage("gamebg1"), 240 - dis, 0, dis,
                    179, 0, 141);
        }
        // The top 141 px band is level-specific (gamebg2 for level 0, gamebg3 for level 1 and so
        // on), while the 179 px lower band always comes from gamebg1.
        Gfx.drawRegion(g, Gfx.loadImage("gamebg" + (2 + this.level)), 0, 0, 240 - dis, 141,
                dis, 0); // Head of the next tile
        Gfx.drawRegion(g, Gfx.loadImage("gamebg1"), 0, 0, 240 - dis, 179,
                dis, 141);
        if (aligned != 0) { // Spectators fully visible
            Gfx.drawRegion(g, Gfx.loadImage("bgperson"), 0, this.tick % 2 * 43,
                    203, 43, 22, 97);
        } else {
            // The spectator strip is 203 px wide and sits 22 px into each tile. With dis 22 or
            // less only the next tile's copy is drawn, at dis + 22.
            if (dis <= 22) {
                Gfx.drawRegion(g, Gfx.loadImage("bgperson"), 0,
                        this.tick % 2 * 43, 203, 43, dis + 22, 97);
            } else if (dis <= 218 || dis > 240) { // Spectators split across the boundary
                Gfx.drawRegion(g, Gfx.loadImage("bgperson"),
                        203 - dis + 15, this.tick % 2 * 43, dis - 15, 43, 0,
                        97);
                Gfx.drawRegion(g, Gfx.loadImage("bgperson"), 0,
                        this.tick % 2 * 43, 203 - dis + 15, 43, dis + 22, 97);
            } else {
                Gfx.drawRegion(g, Gfx.loadImage("bgperson"), 0,
                        this.tick % 2 * 43, 203, 43, dis + 22 - 240, 97);
            }
        }
    }

    /**
     * Lead-in for levels 0 and 1: the race scene plus a car, framed by black bars that thin at
     * frames 28 and 29 and vanish from frame 30. update then switches to screen 9 once frame
     * passes 30.
     */
    private void drawTransition(Graphics g) {
        this.drawBackground(g);
        this.drawRoad(g);
        this.drawHud(g);
        this.drawTimer(g);
        this.drawSprites(g);
        this.drawPointer(g);
        this.drawProgress(g);
        // The car starts just off the left edge at frame 0 and moves 40 px per frame, alternating
        // its two 71 px rows. From frame 11 it is past x 240.
        this.drawCar(g);
        g.setColor(0);
        if (this.frame == 28 || this.frame == 29) {
            g.fillRect(0, 0, 240, 39); // Top blackout
            g.fillRect(0, 281, 240, 39); // Bottom blackout
            return;
        }
        if (this.frame >= 28) { // Car transit completed
            return;
        }
        // Before frame 28 the bars leave only the band from y 78 to 234 open.
        g.fillRect(0, 0, 240, 78);
        g.fillRect(0, 234, 240, 86);
    }

    /**
     * Lead-in for level 2 and above, within the 40 frames update case 13 allows. It shows sky and
     * plane up to frame 17, then the race scene under five frames of full black, then a 79 px
     * window that jumps between positions, then the black2, black3 and black4 overlays.
     */
    private void drawEnding(Graphics g) {
        if (this.frame < 18) {
            this.drawSky(g);
            return;
        }
        this.drawBackground(g);
        this.drawRoad(g);
        this.drawHud(g);
        this.drawTimer(g);
        this.drawSprites(g);
        this.drawPointer(g);
        this.drawProgress(g);
        g.setColor(0);
        if (this.frame >= 18 && this.frame < 23) {
            g.fillRect(0, 0, 240, 320);
            return;
        }
        if (this.frame >= 23 && this.frame < 25) {
            drawBlackout(g, 17, 208);
            return;
        }
        // This window position is used twice, for frames 25..26 and again for 29..30.
        if (this.frame >= 25 && this.frame < 27 || this.frame >= 29
                && this.frame < 31) {
            drawBlackout(g, 89, 223);
            return;
        }
        if (this.frame >= 27 && this.frame < 29) {
            drawBlackout(g, 50, 170);
            return;
        }
        if (this.frame >= 31 && this.frame < 33) {
            drawBlackout(g, 70, 187);
            return;
        }
        if (this.frame >= 33 && this.frame < 35) {
            // The fills leave only x 32..180, y 163..311 uncovered, which is where black2 is
            // drawn.
            g.drawImage(Gfx.loadImage("black2"), 32, 163, Graphics.TOP | Graphics.LEFT);
            g.fillRect(0, 0, 240, 163);
            g.fillRect(0, 312, 240, 8);
            g.fillRect(0, 163, 32, 149);
            g.fillRect(181, 163, 59, 149);
            return;
        }
        if (this.frame >= 35 && this.frame < 37) {
            g.drawImage(Gfx.loadImage("black3"), 0, 105, Graphics.TOP | Graphics.LEFT);
            g.fillRect(0, 0, 240, 105);
            return;
        }
        if (this.frame >= 37 && this.frame < 39) {
            // Frames 39 and 40 match no test and show the race scene bare until update returns to
            // screen 9.
            g.drawImage(Gfx.loadImage("black4"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Enemies are drawn before the hero, so the hero overlaps them; both receive scrollX.
     */
    private void drawSprites(Graphics g) {
        for (int i = 0; i < this.enemies.length; i++) { // Draw opponents
            this.enemies[i].draw(g, this.scrollX, 0, 240, 320);
        }
        this.hero.draw(g, this.scrollX); // Draw player last
    }

    /**
     * Places the arrow from hero.x without subtracting scrollX, bobbing 0..2 px with frame % 3.
     * The offset changes once the hero reaches its start x, 70.
     */
    private void drawPointer(Graphics g) {
        if (this.hero.x >= 70) { // Position relative to screen
            g.drawImage(Gfx.loadImage("point2"), this.hero.x + 28,
                    this.hero.y - 7 + this.frame % 3, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(Gfx.loadImage("point2"), this.hero.x + 38,
                    this.hero.y + this.frame % 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawCar(Graphics g) { // Car animation
        Gfx.drawRegion(g, Gfx.loadImage("car"), 0, this.frame % 2 * 71, 187,
                71, -187 + 40 * this.frame, 145); // Moves right
    }

    /**
     * Blacks out the 240x320 screen apart from a 79 px square at (clearX, clearY), where black1 is
     * drawn. With (17, 208) the fills cover y 0..207 and y 287..319, and beside the square x 0..16
     * and x 96..239.
     */
    private static void drawBlackout(Graphics g, int clearX, int clearY) {
        g.drawImage(Gfx.loadImage("black1"), clearX, clearY, Graphics.TOP | Graphics.LEFT);
        g.fillRect(0, 0, 240, clearY); // Black out everything around the window
        g.fillRect(0, clearY + 79, 240, 320 - clearY - 79);
        g.fillRect(0, clearY, clearX, 79);
        g.fillRect(clearX + 79, clearY, 240 - clearX - 79, 79);
    }

    /**
     * Sky images step from sky1 to sky2 to sky3 by frame 17. The plane starts at x 240 and moves
     * left 30 px per frame, holds at x 68 for frames 4..11, then resumes the same formula, so
     * frame 12 puts it at -120.
     */
    private void drawSky(Graphics g) { // Sky Rendering
        if (this.frame <= 15) {
            g.drawImage(Gfx.loadImage("sky1"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (this.frame == 16) {
            g.drawImage(Gfx.loadImage("sky2"), 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (this.frame == 17) {
            g.drawImage(Gfx.loadImage("sky3"), 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.frame >= 4 && this.frame <= 11) {
            Gfx.drawRegion(g, Gfx.loadImage("plane"), 0, this.frame % 2 * 113,
                    153, 113, 68, 61); // Static plane while transitioning
        } else {
            Gfx.drawRegion(g, Gfx.loadImage("plane"), 0, this.frame % 2 * 113,
                    153, 113, 240 - 30 * this.frame, 61); // Plane fly-by
        }
    }

    /**
     * Only the countdown (9) and race (10) screens react to keys, and soft key -7 stores pauseTime
     * and switches to screen 12 from either.
     */
    public final void keyPressed(int keyCode) {
        switch (this.canvas.screen) {
        case 9:
            if (keyCode == -7) { // Soft key
                this.pauseTime = System.currentTimeMillis();
                this.canvas.setScreen(12);
            }
            return;
        case 10:
            this.handleKey(keyCode);
            break;
        }
    }

    /**
     * Until the hero is ready only fire (-5) counts; after that each question takes a single key
     * press.
     */
    private void handleKey(int keyCode) {
        if (keyCode == -7) { // Soft key
            this.pauseTime = System.currentTimeMillis();
            this.canvas.setScreen(12);
            return;
        }
        if (!this.hero.ready) {
            if (keyCode == -5) { // Start hero running
                this.hero.ready = true;
            }
            return;
        }
        if (this.selector.answered || this.selector.timedOut) {
            return;
        }
        // Set before the key is examined, so a wrong direction or any other key also uses up the
        // question.
        this.selector.answered = true;
        // A direction answers only when it matches the selector's index: left 0, right 1, down 2,
        // up 3. A match still goes through submit for the correctness check.
        switch (keyCode) {
        case -2: { // Down
            this.answerDown();
            return;
        }
        case -1: { // Up
            this.answerUp();
            return;
        }
        case -4: { // Right
            this.answerRight();
            return;
        }
        case -3: { // Left
            this.answerLeft();
            return;
        }
        default:
            this.selector.showWrong();
            Hero.playWrongSound();
        }
    }

    /**
     * Up belongs to index 3; any other index counts as wrong without consulting submit.
     */
    private void answerUp() {
        if (this.selector.index != 3) {
            this.selector.showWrong();
            Hero.playWrongSound();
            return;
        }
        this.submit();
    }

    private void answerDown() {
        if (this.selector.index != 2) {
            this.selector.showWrong();
            Hero.playWrongSound();
            return;
        }
        this.submit();
    }

    private void answerLeft() {
        if (this.selector.index != 0) {
            this.selector.showWrong();
            Hero.playWrongSound();
            return;
        }
        this.submit();
    }

    private void answerRight() {
        if (this.selector.index != 1) {
            this.selector.showWrong();
            Hero.playWrongSound();
            return;
        }
        this.submit();
    }

    /**
     * Decides by selector.isCorrect alone and pairs the matching overlay with its sound.
     */
    private void submit() {
        if (this.selector.isCorrect()) {
            this.selector.showCorrect();
            Hero.playRightSound();
            return;
        }
        this.selector.showWrong();
        Hero.playWrongSound();
    }

    public final void update() {
        switch (this.canvas.screen) {
        case 9: {
            this.frame++;
            this.tick++;
            for (int i = 0; i < this.enemies.length; i++) { // Update opponents
                this.enemies[i].step();
            }
            this.hero.step();
            // During the countdown elapsed holds whole seconds, which is what drawRemaining
            // expects.
            this.elapsed = (short) ((System.currentTimeMillis() - this.startTime) / 1000);

            // At the start signal every runner goes to its homeX in state 2. frame restarts for
            // drawHint, and startTime is reset so the race clock starts at zero.
            if (this.elapsed >= timeLimit) { // Countdown finished
                this.frame = 0;
                this.startTime = System.currentTimeMillis(); // Restart timing
                for (int i = 0; i < this.enemies.length; i++) {
                    this.enemies[i].setX(this.enemies[i].homeX);
                    this.enemies[i].state = 2;
                }
                this.hero.setX(this.hero.homeX);
                this.hero.state = 2;
                this.canvas.setScreen(10); // Start race
            }
            return;
        }
        case 10: {
            // The switch to results is set here, but the rest of this update still runs.
            if (this.hero.state == 3) { // Hero reaches goal
                this.canvas.setScreen(11); // Result screen
            }
            this.tick++;
            this.updateSelector();
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].step();
            }
            this.hero.step();
            // Scrolling uses the hero's x from before this update's move, so the view follows one
            // step behind.
            this.updateScroll(); // Update map position
            // enoughArrived counts enemies already in state 3 before the enemies move in this
            // update.
            this.hero.move(stage, this.enoughArrived()); // Move player
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].move(stage); // Move opponents
            }

            // An unanswered question counts as wrong once when isTimeUp reports true. timedOut
            // stops this from repeating and makes handleKey ignore a late key.
            if (!this.selector.answered && !this.selector.timedOut
                    && this.selector.isTimeUp()) { // Answer time expired
                this.selector.timedOut = true;
                this.selector.showWrong();
                Hero.playWrongSound();
            }

            // The clock freezes once the hero reaches stage*240 - 185 (3415 for stage 15), ten px
            // before the progress marker pins at 3425.
            if (this.hero.x < stage * 240 - 115 - 70) { // Not reached goal
                this.updateElapsedTenths();
            }
            return;
        }
        case 11: {
            // frame was zeroed by onStateChange, so results last 27 updates; enemies keep moving,
            // but the hero no longer moves.
            this.frame++;
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].step();
            }
            for (int i = 0; i < this.enemies.length; i++) {
                this.enemies[i].move(stage);
            }
            if (this.frame % 27 == 0) { // 显示结果结束
                this.frame = 0;
                if (this.canvas.musicOn) {
                    this.canvas.soundPlayer.stop(); // Stop result music
                    this.canvas.soundPlayer.play("/bk.mid", 1); // Resume map music
                }
                this.canvas.setScreen(16);
            }
            return;
        }
        case 13: {
            this.frame++;
            this.tick++;
            // From frame 11, every second update moves each runner right by Gfx.randomInt(20, 30).
            // A runner that would reach its start x is set there and switched to state 1.
            if (this.frame > 10 && this.frame % 2 == 0) { // Transition animation timing
                for (int i = 0; i < this.enemies.length; i++) {
                    int dx = Gfx.randomInt(20, 30); // Move opponents
                    if (this.enemies[i].x + dx >= 90 - 4 * i) { // Reached start position
                        // Enemy start x drops 4 px per lane, from 90 to 74, which are the origins
                        // drawProgress measures from.
                        this.enemies[i].setPosition(90 - 4 * i, 88 + 18 * i);
                        this.enemies[i].setX(this.enemies[i].awayX);
                        this.enemies[i].state = 1;
                    } else { // Move toward start position
                        this.enemies[i].setPosition(this.enemies[i].x + dx, 88 + 18 * i);
                        this.enemies[i].advance();
                    }
                }
                int dxHero = Gfx.randomInt(20, 30); // Move player
                if (this.hero.x + dxHero >= 70) { // Reached start position
                    // The hero's lane is y 178 and its start x is 70.
                    this.hero.setPosition(70, 178);
                    this.hero.setX(this.hero.awayX);
                    this.hero.state = 1;
                } else {
                    this.hero.setPosition(this.hero.x + dxHero, 178);
                    this.hero.advance(); // Move toward start position
                }
            }
            if (this.level < 2) { // 当level小于2时，于动画结束后返回游戏
                if (this.frame > 30) {
                    this.frame = 0;
                    this.canvas.setScreen(9);
                }
                return;
            }
            if (this.frame > 40) { // 当level大于等于2时，于动画结束后返回游戏
                this.frame = 0;
                    this.canvas.setScreen(9);
            }
            return;
        }
        }
    }

    /**
     * Only state 3 counts as finished. Level 0 returns true once three of the five enemies are
     * there and other levels once one is; the result goes to hero.move on each race update.
     */
    private boolean enoughArrived() { // Enough opponents have finished
        int finished = 0; // finished count
        for (int i = 0; i < this.enemies.length; i++) {
            if (this.enemies[i].state != 3)
                continue;
            ++finished; // counting
        }
        if (this.level == 0) { // Level 0 needs three finishers
            if (finished >= 3) {
                return true;
            }
            return false;
        }
        if (finished >= 1) { // Other levels need one finisher
			return true;
		}
		return false;
    }

    private void updateElapsedTenths() {
        // Tenths since the start signal; for example, 12345 ms gives 123.
        this.elapsed = (short) ((System.currentTimeMillis() - this.startTime) / 100);
    }

    private void updateSelector() { 
        // Until selector.started is true, every update rerolls the index, so the question shown is
        // the last one picked.
        if (!this.selector.started) {
            this.selector.setIndex(Gfx.randomInt(0, 3)); // Pick the option randomly
            return;
        }
        this.selector.step(); // Update selector animation
    }

    /**
     * Keeps the hero at screen x 120 once it passes there; below that scrollX keeps its earlier
     * value. The clamp stops at (stage-1)*240, so stage 15 ends showing world x 3360..3600.
     */
    private void updateScroll() {
        if (this.hero.x > 120) { // Scroll when hero passes 120px
            this.scrollX = this.hero.x - 120;
        }
        if (this.scrollX > (stage - 1) * 240) { // Prevent scrolling past end
            this.scrollX = (stage - 1) * 240;
        }
    }

    /**
     * Screen 9 starts the countdown clock here, and screen 11 does the results bookkeeping.
     */
    public final void onStateChange() {
        switch (this.canvas.screen) {
        case 9: { // 首次进入GAME
            this.startTime = System.currentTimeMillis(); // 记录关卡开始时间
            return;
        }
        case 10: {
            return;
        }
        case 11: { // 反回共用的结果展示画面
            this.frame = 0;
            // A stored 0 means no record yet; otherwise a lower elapsed replaces the record,
            // whether or not the hero won.
            if (this.canvas.bestTimes[this.level] == 0
                    || this.canvas.bestTimes[this.level] != 0
                    && this.canvas.bestTimes[this.level] > this.elapsed) {
                this.canvas.bestTimes[this.level] = this.elapsed; // Update best time
            }
            if (this.hero.won) {
                // Each win raises unlockedGames by one, held at 3.
                ++CyclerCanvas.unlockedGames; // Unlock new level
                if (CyclerCanvas.unlockedGames > 3) { // Cap at 3 levels
                    CyclerCanvas.unlockedGames = 3;
                }
            }
            // Scores are saved before the music check, so they are stored even with music off.
            this.canvas.saveScores();
            if (!this.canvas.musicOn) { // Handle music
                return;
            }
            if (this.hero.won) {
                this.canvas.soundPlayer.stop();
                this.canvas.soundPlayer.play("/win.mid", 1);
            } else {
                this.canvas.soundPlayer.stop();
                this.canvas.soundPlayer.play("/fail.mid", 1);
            }
            return;
        }
        }
    }

    /**
     * Picks the same result tune as onStateChange but does not check canvas.musicOn.
     */
    public final void playResultMusic() {
        if (this.hero.won) {
            this.canvas.soundPlayer.stop();
            this.canvas.soundPlayer.play("/win.mid", 1);
        } else {
            this.canvas.soundPlayer.stop();
            this.canvas.soundPlayer.play("/fail.mid", 1);
        }
    }
}
