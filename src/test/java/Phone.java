import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts GameMIDlet the way the host does, headless under MicroEmulator, and drives its
 * GameScreen frame by frame: keys go in through keyPressed/keyReleased, frames through paint onto
 * an off-screen Graphics. The logo question stays unanswered, so the MIDlet's own repaint thread
 * never runs and the test alone paces the game.
 */
final class Phone {
    private static boolean started = false;
    private static Graphics screen;

    static GameScreen start() {
        if (!started) {
            started = true;
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
            screen = Image.createImage(240, 320).getGraphics();
        }
        return GameScreen.instance;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            GameScreen.instance.paint(screen);
        }
    }

    static void press(int key) {
        GameScreen.instance.keyPressed(key);
        frames(1);
    }

    /** Paints until the screen id is reached; fails after limit frames. */
    static void until(int screenId, int limit) {
        for (int i = 0; i < limit && GameScreen.screenId != screenId; i++) {
            frames(1);
        }
        if (GameScreen.screenId != screenId) {
            throw new AssertionError("screen " + GameScreen.screenId + " instead of " + screenId);
        }
    }
}
