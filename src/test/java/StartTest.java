import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import splash.LogoCanvas;

/**
 * The start as the host runs it: the MIDlet shows the logo screen, whose answer starts the game
 * thread, which puts the game on the display and sets the music mode.
 */
public class StartTest {
    private static void awaitCurrent(Display display, Class type) throws InterruptedException {
        for (int i = 0; i < 300 && !type.isInstance(display.getCurrent()); i++) {
            Thread.sleep(10);
        }
        assertTrue(type.isInstance(display.getCurrent()));
    }

    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void logoQuestionStartsTheGameThenLoadingTitleAndMenu() throws Exception {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        awaitCurrent(display, LogoCanvas.class);
        keys.pointerPressed(120, 315);            // between the corners: no answer
        assertTrue(display.getCurrent() instanceof LogoCanvas);
        keys.pointerPressed(235, 315);            // the bottom-right corner, 否: no music
        awaitCurrent(display, GameScreen.class);
        for (int i = 0; i < 300 && BackgroundMusic.mode != 1; i++) {
            Thread.sleep(10);                     // the thread sets it right after the switch
        }
        assertEquals(1, BackgroundMusic.mode);
        assertTrue(!LogoCanvas.preferMidi);

        assertEquals(20, GameScreen.screenId);    // loading: any key
        Phone.press(53);
        assertEquals(0, GameScreen.screenId);
        Phone.press(53);                          // ignored until the prompt shows
        assertEquals(0, GameScreen.screenId);
        Phone.frames(12);
        Phone.press(53);
        assertEquals(2, GameScreen.screenId);
        Phone.press(50);                          // up from the first row wraps to the seventh
        assertEquals(6, GameScreen.menuCursor);
        Phone.press(56);                          // and down from the seventh to the first
        assertEquals(0, GameScreen.menuCursor);
    }

    @Test
    public void theLeftSoftKeyAnswersYesAndStartsTheThread() {
        Thread thread = new Thread();
        LogoCanvas logo = new LogoCanvas(thread, 240, 320, false, "/logo.png");
        Phone.call(logo, "keyPressed", new Class[]{int.class}, new Object[]{new Integer(-6)});
        assertTrue(LogoCanvas.preferMidi);
        assertTrue(thread.getState() != Thread.State.NEW);
    }
}
