/*
 * Plays real races through game select (16), loading (17), intro (13), countdown (9), race (10),
 * result (11) and the pause menu (12), then back to game select. The scene, its selector and hero
 * are private fields read by reflection, and ride answers each prompt by key while the race runs,
 * so tests can check winning, losing, wrong answers, the pace and the pause menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class RaceTest extends HostTestCase {
    /** The arrow key for each Selector.index: left, right, down, up. */
    private static final int[] ARROWS = {-3, -4, -2, -1};

    private GameScene scene() throws Exception {
        // The canvas keeps its GameScene in a private field named stage.
        return (GameScene) getField(canvas, "stage");
    }

    private Selector selector() throws Exception {
        return (Selector) getField(scene(), "selector");
    }

    private Hero hero() throws Exception {
        return (Hero) getField(scene(), "hero");
    }

    /** Main menu, start game (bought in test code), slot 0, loading, intro and countdown. */
    private void toRace() throws Exception {
        GameScene.timeLimit = 1;
        toGameSelect();
        paintScreen();
        key(-5);
        assertEquals(17, canvas.screen);
        paintScreen();
        waitScreen(13, 2000);
        waitScreen(9, 5000);
        paintScreen();
        waitScreen(10, 2000);
        paintScreen();
    }

    /** Fires, then answers each prompt with its arrow inside the zone, or none, until the result. */
    private void ride(boolean answer) throws Exception {
        key(-5);
        assertTrue(hero().ready);
        long end = System.currentTimeMillis() + 30000;
        // Polls every 10 ms for at most 30 seconds while the race screen lasts.
        while (canvas.screen == 10 && System.currentTimeMillis() < end) {
            Selector s = selector();
            // isCorrect holds while the marker x is 150 to 190, so at speed 10 from the 15th
            // through the 19th step after setIndex.
            if (answer && s.started && !s.answered && !s.timedOut && s.isCorrect()) {
                key(ARROWS[s.index]);
                // A right answer highlights at once and raises Hero.pace by 2, up to 14.
                assertTrue(s.highlighted);
            }
            Thread.sleep(10);
        }
        assertEquals(11, canvas.screen);
        paintScreen();
    }

    @Test
    public void everyPromptRightWinsAndIsKept() throws Exception {
        GameScene.stage = 4;
        toRace();
        ride(true);
        assertTrue(hero().won);
        // Winning unlocks one more game and stores a positive best time for slot 0.
        assertEquals(1, CyclerCanvas.unlockedGames);
        int best = canvas.bestTimes[0];
        assertTrue(best > 0);
        canvas.musicOn = true;
        Display.getDisplay(midlet).setCurrent(new Form("other"));
        Thread.sleep(200);
        sound.setLength(0);
        Display.getDisplay(midlet).setCurrent(canvas);
        Thread.sleep(200);
        // On the result screen, showing the canvas again with music on plays the win tune once
        // (loop count 1) after a stop.
        assertEquals("stop play:/win.mid:1 ", sound.toString());
        waitScreen(16, 4000);
        // The ladder shows the time
        key(-7);
        key(-2);
        key(-2);
        key(-5);
        assertEquals(15, canvas.screen);
        paintScreen();

        // Clearing the static count shows the new canvas reads it back from storage, with the best
        // time.
        CyclerCanvas.unlockedGames = 0;
        CyclerCanvas again = new CyclerCanvas(midlet);
        setField(again, "running", Boolean.FALSE);
        assertEquals(1, CyclerCanvas.unlockedGames);
        assertEquals(best, again.bestTimes[0]);
    }

    @Test
    public void noPromptAnsweredLoses() throws Exception {
        GameScene.stage = 2;
        toRace();
        ride(false);
        assertFalse(hero().won);
        // A loss unlocks nothing.
        assertEquals(0, CyclerCanvas.unlockedGames);
        waitScreen(16, 4000);
    }

    @Test
    public void wrongArrowAndRightArrowOutsideZoneCountAsWrong() throws Exception {
        toRace();
        Selector s = selector();
        // Before fire, keys answer nothing
        key(ARROWS[s.index]);
        assertFalse(s.answered);
        key(-5);
        // Waits for the current prompt and its hint to end, then for the next, whose marker starts
        // at x 0, short of the zone.
        while (s.started || !s.animDone) {
            Thread.sleep(5);
        }
        while (!s.started) {
            Thread.sleep(5);
        }
        assertFalse(s.isCorrect());
        Hero.pace = 8;
        key(ARROWS[s.index]);
        assertTrue(s.answered);
        assertFalse(s.highlighted);
        // A wrong answer costs 2 pace: 8 becomes 6.
        assertEquals(6, Hero.pace);
        while (s.answered) {
            Thread.sleep(5);
        }
        while (!s.isCorrect()) {
            Thread.sleep(5);
        }
        Hero.pace = 8;
        // Inside the zone, the arrow after the right one (index + 1 mod 4) is still wrong.
        key(ARROWS[(s.index + 1) % 4]);
        assertFalse(s.highlighted);
        assertEquals(6, Hero.pace);
        key(-7);
    }

    @Test
    public void pauseMenuResumesRestartsAndQuits() throws Exception {
        toRace();
        key(-5);
        Thread.sleep(1000);
        key(-7);
        assertEquals(12, canvas.screen);
        paintScreen();
        int paused = scene().elapsed;
        Thread.sleep(1000);
        // The sound prompt from the pause menu returns there with the game tune
        key(-2);
        key(-5);
        assertEquals(2, canvas.screen);
        sound.setLength(0);
        key(-6);
        assertEquals(12, canvas.screen);
        assertEquals("stop play:/game.mid:-1 ", sound.toString());
        key(-5);
        assertEquals(10, canvas.screen);
        // The time barely moved over more than a second of pause, so the pause menu stops the
        // clock.
        assertTrue(scene().elapsed - paused < 5);
        // Hidden in the race: the pause menu; restart goes back to the intro
        Display.getDisplay(midlet).setCurrent(new Form("other"));
        Thread.sleep(200);
        assertEquals(12, canvas.screen);
        Display.getDisplay(midlet).setCurrent(canvas);
        key(-2);
        key(-5);
        key(-6);
        key(-2);
        key(-2);
        key(-5);
        assertEquals(13, canvas.screen);
        assertFalse(hero().ready);
        GameScene.timeLimit = 60;
        // Every frame of each level's intro: the car, or the sky and the blackout from level 2
        GameScene intro = new GameScene(canvas);
        for (int level = 0; level < 4; level++) {
            intro.startLevel(level);
            for (int frame = 0; frame <= 40; frame++) {
                setField(intro, "frame", new Integer(frame));
                // Each paint checks frames 0 to 40 of levels 0 to 3 cover the whole screen.
                paintScreen(intro);
            }
        }
        // After the sound prompt and a restart, a pause in the countdown resumes the countdown
        waitScreen(9, 6000);
        key(-7);
        key(-5);
        // Fire in the pause menu resumes where it paused, here the countdown.
        assertEquals(9, canvas.screen);
        GameScene.timeLimit = 1;
        waitScreen(10, 3000);
        key(-7);
        key(-1);
        sound.setLength(0);
        key(-5);
        assertEquals(16, canvas.screen);
        // Up then fire here quits to game select and starts the menu tune looped.
        assertEquals("stop play:/bk.mid:-1 ", sound.toString());
    }
}
