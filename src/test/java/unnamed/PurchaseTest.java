/*
 * Exercises the purchase dialog from the main menu and from a locked slot. MicroEmulator sends no
 * SMS, so a confirmed send ends in failure (3), and a purchase that went through is forced by
 * setting step 2 directly; the last test builds a second canvas to check the states came back from
 * storage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PurchaseTest extends HostTestCase {

    private void waitSelection(int selection) throws InterruptedException {
        // Polls for up to 2 seconds (100 times 20 ms).
        for (int i = 0; i < 100 && canvas.gameData.selection != selection; i++) {
            Thread.sleep(20);
        }
        assertEquals(selection, canvas.gameData.selection);
    }

    @Test
    public void unboughtStartGameOffersPurchaseAndRightSoftLeaves() throws Exception {
        toMainMenu();
        key(-5);
        assertEquals(18, canvas.screen);
        paintScreen();
        key(-7);
        // With the full game unbought, the right soft key quits instead of going back.
        assertTrue(midletEnded());
    }

    @Test
    public void confirmSendsThenFailsAndAnyKeyLeaves() throws Exception {
        toMainMenu();
        key(-5);
        key(-6);
        paintScreen();
        waitSelection(3);
        paintScreen();
        // A failed send leaves the game unbought.
        assertEquals(2, canvas.gameData.mainState);
        key(-2);
        assertTrue(midletEnded());
    }

    @Test
    public void lockedSlotOffersPurchaseAndStaysLockedOnFailure() throws Exception {
        CyclerCanvas.unlockedGames = 1;
        toGameSelect();
        // Right from slot 0 is slot 1, right again wraps to slot 0, left back to slot 1
        key(-4);
        key(-4);
        key(-3);
        key(-5);
        assertEquals(18, canvas.screen);
        paintScreen();
        // For a slot, the right soft key returns to game select instead.
        key(-7);
        assertEquals(16, canvas.screen);
        key(-5);
        // Reopening the dialog puts it back at the ask step.
        assertEquals(0, canvas.gameData.selection);
        key(-5);
        waitSelection(3);
        key(-5);
        assertEquals(16, canvas.screen);
        // Failure leaves slot 1 at 2, not bought.
        assertEquals(2, canvas.gameData.slotState1);
    }

    @Test
    public void purchasesThatWentThroughAreSavedAndRestored() throws Exception {
        CyclerCanvas.unlockedGames = 1;
        toMainMenu();
        key(-5);
        // A purchase that went through, set in test code: MicroEmulator has no SMS
        canvas.gameData.selection = 2;
        paintScreen();
        key(-2);
        assertEquals(16, canvas.screen);
        assertEquals(1, canvas.gameData.mainState);
        key(-4);
        key(-5);
        assertEquals(18, canvas.screen);
        canvas.gameData.selection = 2;
        key(-2);
        assertEquals(17, canvas.screen);

        CyclerCanvas again = new CyclerCanvas(midlet);
        setField(again, "running", Boolean.FALSE);
        // The new canvas reads the states saved by the earlier purchases.
        assertEquals(1, again.gameData.mainState);
        assertEquals(1, again.gameData.slotState1);
        assertEquals(2, again.gameData.slotState2);
    }
}
