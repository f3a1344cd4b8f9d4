/*
 * Drives the menus as a player would: logos, sound prompt, main menu moves with wrap, options,
 * ladder, help paging, exit, touch soft keys, and the tune when the canvas is hidden and shown.
 * Screens seen here: 1 logos, 2 sound prompt, 3 main menu, 4 help, 5 about, 7 options, 15 ladder,
 * 18 purchase dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MenuTest extends HostTestCase {

    @Test
    public void startShowsLogosThenSoundPrompt() throws Exception {
        assertEquals(1, canvas.screen);
        paintScreen();
        // Still on the logos after 4 seconds, and on the prompt within 4 more.
        Thread.sleep(4000);
        assertEquals(1, canvas.screen);
        paintScreen();
        waitScreen(2, 4000);
        paintScreen();
    }

    @Test
    public void soundPromptLeftSoftPlaysMenuMusic() throws Exception {
        waitScreen(2, 8000);
        key(-6);
        assertEquals(3, canvas.screen);
        assertTrue(canvas.musicOn);
        // The canvas stops any tune before starting the menu tune looped (-1).
        assertEquals("stop play:/bk.mid:-1 ", sound.toString());
    }

    @Test
    public void mainMenuMovesAndWraps() throws Exception {
        toMainMenu();
        Thread.sleep(300);
        paintScreen();
        // Up from the first item wraps to the sixth; up again is About
        key(-1);
        key(-1);
        key(-5);
        assertEquals(5, canvas.screen);
        paintScreen();
        key(-7);
        assertEquals(3, canvas.screen);
        // Down from About passes Exit, wraps to the first item, then Options; the left soft key chooses
        key(-2);
        key(-2);
        key(-2);
        key(-6);
        assertEquals(7, canvas.screen);
    }

    @Test
    public void optionsApplySpeedAndMusicOnLeaving() throws Exception {
        toMainMenu();
        key(-2);
        key(-5);
        assertEquals(7, canvas.screen);
        paintScreen();
        key(-4);
        key(-2);
        key(-3);
        // Speed is still 10 until fire leaves the menu; only then is it 20 and the menu tune
        // started.
        assertEquals(10, Selector.speed);
        sound.setLength(0);
        key(-5);
        assertEquals(3, canvas.screen);
        assertEquals(20, Selector.speed);
        assertTrue(canvas.musicOn);
        assertEquals("stop play:/bk.mid:-1 ", sound.toString());
    }

    @Test
    public void ladderShowsNoTimesYet() throws Exception {
        toMainMenu();
        key(-2);
        key(-2);
        key(-5);
        // A fresh in-memory store has no best times to list.
        assertEquals(15, canvas.screen);
        paintScreen();
        key(-5);
        assertEquals(3, canvas.screen);
    }

    @Test
    public void helpPagesClampAtBothEnds() throws Exception {
        toMainMenu();
        key(-2);
        key(-2);
        key(-2);
        key(-5);
        assertEquals(4, canvas.screen);
        paintScreen();
        key(-4);
        key(-4);
        // Two right presses stop at page 1, two left presses at 0.
        assertEquals(1, ((Integer) getField(canvas, "helpPage")).intValue());
        paintScreen();
        key(-3);
        key(-3);
        assertEquals(0, ((Integer) getField(canvas, "helpPage")).intValue());
        key(-7);
        assertEquals(3, canvas.screen);
    }

    @Test
    public void exitReleasesSoundAndEndsMidlet() throws Exception {
        toMainMenu();
        // Up from the first item wraps to the sixth, Exit.
        key(-1);
        sound.setLength(0);
        key(-5);
        // Exit releases the sound player once, ends the MIDlet and clears the canvas's running
        // flag.
        assertEquals("release ", sound.toString());
        assertTrue(midletEnded());
        assertFalse(((Boolean) getField(canvas, "running")).booleanValue());
    }

    @Test
    public void cornerTapActsAsSoftKeyOncePerTap() throws Exception {
        waitScreen(2, 8000);
        canvas.pointerPressed(10, 300);
        // A press held 500 ms still counts as one soft key.
        Thread.sleep(500);
        // One left soft key: music on and the main menu, where a second one would open the dialog
        assertEquals(3, canvas.screen);
        assertTrue(canvas.musicOn);
        canvas.pointerReleased(10, 300);
        canvas.pointerPressed(230, 300);
        Thread.sleep(300);
        // A bottom-right tap acts as the right soft key, which leaves the main menu in place.
        canvas.pointerReleased(230, 300);
        assertEquals(3, canvas.screen);
        canvas.pointerPressed(10, 300);
        Thread.sleep(300);
        assertEquals(18, canvas.screen);
    }

    @Test
    public void musicStopsWhenHiddenAndReturnsWhenShown() throws Exception {
        waitScreen(2, 8000);
        key(-6);
        sound.setLength(0);
        Display.getDisplay(midlet).setCurrent(new Form("other"));
        Thread.sleep(300);
        // Hiding only stops the tune; the buffer keeps growing, so showing the canvas again adds a
        // play after another stop.
        assertEquals("stop ", sound.toString());
        Display.getDisplay(midlet).setCurrent(canvas);
        Thread.sleep(300);
        assertEquals("stop play:/bk.mid:-1 ", sound.toString());
    }
}
