/*
 * Plays one looping MIDI resource through a single static Player that every instance shares. The
 * constructor creates, realizes and prefetches the player. play starts it only in mode 0 and only
 * while the playing flag is clear, and stop clears that flag and stops the player.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class BackgroundMusic implements PlayerListener {
    private static String[] fileNames = {"background.mid"};
    private static String[] mimeTypes = {"audio/midi"};
    private static Player player;
    static int mode = 0;
    private static boolean playing = false;
    private static String status = "";

    public BackgroundMusic() {
        InputStream in = BackgroundMusic.this.getClass().getResourceAsStream("/" + fileNames[0]);
        try {
            player = Manager.createPlayer(in, mimeTypes[0]);
            player.realize();
            player.prefetch();
            // A loop count of -1 makes the Player repeat without end.
            player.setLoopCount(-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static void play(int idx) {
        if (playing)
            return;

        status = "11";

        status = "22";

        if (mode == 0) {

            // Stopping first clears playing and leaves the player not STARTED, so the state check
            // below lets start run.
            stop();

            status = "33";

            try {
                if (player.getState() != Player.STARTED) {

                    status = "88";
                    player.start();
                    playing = true;
                }
            } catch (MediaException me) {
                // Errors are appended to status rather than thrown, and playing stays false
                // because the assignment after start is skipped.
                status = status + " x2" + me.getMessage();
            } catch (Exception ie) {
                status = status + " x3" + ie.getMessage();
            }
        }
    }

    public static final void stop() {
        playing = false;
        try {
            // A null player is skipped and any exception is dropped, so the flag is cleared even
            // when stopping fails.
            if (null != player) player.stop();
        } catch (Exception e) {
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {

    }
}
