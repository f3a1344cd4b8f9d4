/*
 * Each test starts the real MIDlet under MicroEmulator's headless host with an in-memory record
 * store and a 240 by 320 screen, then swaps the canvas's sound player for a recorder so the calls
 * can be compared as text. Helpers press keys, wait for a screen number, paint a screen off-screen
 * to check it covers the whole display, and read or write private fields by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.zciti.cycler.Cycler;

/** Starts the real MIDlet in MicroEmulator's headless host and drives it as a player would. */
public abstract class HostTestCase {
    protected Cycler midlet;
    protected CyclerCanvas canvas;
    /** What the canvas asked of its sound player, e.g. "stop play:/bk.mid:-1 ". */
    protected StringBuffer sound = new StringBuffer();

    @Before
    public void startMidlet() throws Exception {
        // Static fields keep their values from one test to the next in the same JVM, so each test
        // resets them first.
        CyclerCanvas.unlockedGames = 0;
        Selector.speed = 10;
        GameScene.stage = 15;
        GameScene.timeLimit = 5;
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "com.zciti.cycler.Cycler"});
        midlet = (Cycler) MIDletBridge.getCurrentMIDlet();
        // Polls for up to 5 seconds (100 times 50 ms) until startApp has made the canvas current.
        for (int i = 0; i < 100 && !(Display.getDisplay(midlet).getCurrent() instanceof CyclerCanvas); i++) {
            Thread.sleep(50);
        }
        canvas = (CyclerCanvas) Display.getDisplay(midlet).getCurrent();
        // Only calls made after this swap are recorded.
        canvas.soundPlayer = recorder();
    }

    @After
    public void stopLoop() throws Exception {
        if (canvas != null) {
            // Reached by reflection because the field is private.
            setField(canvas, "running", Boolean.FALSE);
        }
    }

    protected SoundPlayer recorder() {
        return new SoundPlayer() {
            public void play(String resource, int loopCount) {
                // Each call appends one token and a space, e.g. play("/bk.mid", -1) gives
                // "play:/bk.mid:-1 "; nothing is played.
                sound.append("play:" + resource + ":" + loopCount + " ");
            }

            public void stop() {
                sound.append("stop ");
            }

            public void release() {
                sound.append("release ");
            }
        };
    }

    protected void key(int code) throws InterruptedException {
        DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        da.keyPressed(code);
        da.keyReleased(code);
        // A press and release pair, then 150 ms for the canvas to act on it before the test
        // checks.
        Thread.sleep(150);
    }

    protected void waitScreen(int screen, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (canvas.screen != screen) {
            if (System.currentTimeMillis() > end) {
                // Fails with the actual and expected screen numbers once ms have passed.
                fail("screen " + canvas.screen + ", expected " + screen);
            }
            Thread.sleep(20);
        }
    }

    /** Waits out the logos and turns the music off at the sound prompt. */
    protected void toMainMenu() throws InterruptedException {
        waitScreen(2, 8000);
        key(-7);
        assertEquals(3, canvas.screen);
    }

    /** Then start game, with the game bought in test code: game select. */
    protected void toGameSelect() throws InterruptedException {
        toMainMenu();
        // State 1 is bought, so fire on start game opens game select (16) instead of the purchase
        // dialog.
        canvas.gameData.mainState = 1;
        key(-5);
        assertEquals(16, canvas.screen);
    }

    /** Paints the current screen off-screen; a missing image throws, a too small one leaves the fill. */
    protected Image paintScreen() {
        return paintScreen(null);
    }

    /** The same for a scene other than the canvas's own. */
    protected Image paintScreen(GameScene scene) {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        // Magenta marks any pixel the screen leaves unpainted.
        g.setColor(0xff00ff);
        g.fillRect(0, 0, 240, 320);
        if (scene == null) {
            canvas.paint(g);
        } else {
            scene.paint(g);
        }
        int[] px = new int[1];
        int[][] points = {{0, 0}, {239, 0}, {0, 319}, {239, 319}, {120, 160}};
        for (int i = 0; i < points.length; i++) {
            img.getRGB(px, 0, 1, points[i][0], points[i][1], 1, 1);
            // getRGB returns ARGB, so the mask drops alpha before comparing with the fill; the
            // four corners and the centre are probed.
            assertNotEquals("uncovered at " + points[i][0] + "," + points[i][1], 0xff00ff, px[0] & 0xffffff);
        }
        return img;
    }

    protected boolean midletEnded() {
        // The host's current MIDlet changes once this one has ended.
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    protected static Object getField(Object o, String name) throws Exception {
        // Only fields declared in the object's own class are found, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
