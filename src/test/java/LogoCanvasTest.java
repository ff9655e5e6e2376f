import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import splash.LogoCanvas;

public class LogoCanvasTest {
    @Test
    public void musicAnswerIsStoredBeforeTheHandedInThreadStarts() throws Exception {
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system"});
        final boolean[] seen = new boolean[2];
        Thread game = new Thread() {
            public void run() {
                seen[0] = true;
                seen[1] = LogoCanvas.preferMidi;
            }
        };
        LogoCanvas logo = new LogoCanvas(game, 240, 320, false, "/logo.png");
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(logo);
        for (int i = 0; i < 100 && display.getCurrent() != logo; i++) {
            Thread.sleep(20);
        }
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(-6);
        for (int i = 0; i < 100 && !seen[0]; i++) {
            Thread.sleep(20);
        }
        game.join(2000);
        assertTrue(seen[0]);
        assertTrue(seen[1]);
        keys.keyPressed(-7);   // a second answer neither starts the thread again nor changes it
        Thread.sleep(200);
        assertTrue(LogoCanvas.preferMidi);
    }
}
