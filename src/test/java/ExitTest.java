/*
 * Starts the MIDlet, waits for its private gameThread field to hold a running Thread, then uses
 * the main menu's row 6 twice. The first time the test backs out of screen 19. The second time it
 * confirms the exit dialog and expects the game thread to end and the emulator's current MIDlet to
 * change.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Leaving the game from the main menu, with the game thread running as on the phone.
 */
public class ExitTest {
    @Test
    public void exitConfirmedEndsTheMidlet() throws Exception {
        Phone.start();
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The thread is created asynchronously after start, so the field is polled for up to 300 ×
        // 10 ms.
        for (int i = 0; i < 300 && !(Phone.field(midlet, "gameThread") instanceof Thread); i++) {
            Thread.sleep(10);
        }
        // This key goes in through the emulator's display access, the way the host delivers keys,
        // and not through GameScreen.
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(-7);
        Thread game = (Thread) Phone.field(midlet, "gameThread");
        for (int i = 0; i < 300 && !game.isAlive(); i++) {
            Thread.sleep(10);
        }
        assertTrue(game.isAlive());
        GameScreen.setScreen((byte) 2);
        GameScreen.menuCursor = 6;
        Phone.press(53);
        assertEquals(19, GameScreen.screenId);
        Phone.press(1029);                        // back to the menu
        assertEquals(2, GameScreen.screenId);
        GameScreen.menuCursor = 6;
        Phone.press(53);
        Phone.press(53);                          // the exit dialog
        Phone.press(1028);                        // 是
        // The thread gets up to three seconds to finish after the confirmation.
        game.join(3000);
        assertFalse(game.isAlive());
        assertTrue(GameScreen.dialogResult);
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
