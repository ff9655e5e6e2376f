/*
 * Drives the screens reached from play. The key presses and touches go through the `Phone` helper,
 * and the test reads `GameScreen.screenId`, `BackgroundMusic` and the rendered frame. All tests
 * share static game state, so the per-test setup clears the carrying and blocked flags and returns
 * to screen 7 (play) before each one. Key 1028 opens the pause menu (screen 3). Key 1029 leaves
 * water carrying, pauses and resumes, and it also backs out of the pause submenus. Touches near
 * the screen corners and along the top map onto keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens reached from play: pause menu, pause, hiding the MIDlet and touch.
 */
public class ScreensTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        // The shared `BackgroundMusic` instance has to exist before the pause and hide tests can
        // check that music stops and restarts.
        Phone.game.soundManager = new BackgroundMusic();   // as the game thread does
        BackgroundMusic.mode = 0;
        Phone.newGame();
    }

    @Before
    public void inPlay() {
        // These flags are cleared here because single tests set them, and a leftover value would
        // keep the pause menu shut in the next test.
        TileMap.carrying = false;
        World.menuBlocked = false;
        GameScreen.setScreen((byte) 7);
        Phone.frames(1);
    }

    /** Opens the pause menu from play and picks a row. */
    private static void pauseMenuRow(int row) {
        Phone.press(1028);
        assertEquals(3, GameScreen.screenId);
        pickRow(row);
    }

    /** Picks a row of the open pause menu once it has unfolded, and waits for it to fold back. */
    private static void pickRow(int row) {
        // The menu takes input only after six frames of unfolding, and key 8 moves down one row
        // per press.
        Phone.frames(6);
        for (int i = 0; i < row; i++) {
            Phone.press(56);
        }
        Phone.press(53);
        // Another six frames let the chosen screen take over once the menu folds away.
        Phone.frames(6);
    }

    @Test
    public void pauseMenuResumesShowsControlsAndSoundAndReturnsToTheMainMenu() {
        pauseMenuRow(0);
        assertEquals(7, GameScreen.screenId);
        pauseMenuRow(1);
        assertEquals(27, GameScreen.screenId);
        // On the controls screen, key 6 moves the cursor from page 0 to page 1.
        Phone.press(54);                       // 6: next page
        assertEquals(1, GameScreen.menuCursor);
        Phone.press(1029);
        assertEquals(3, GameScreen.screenId);
        // Rows 2 and 3 open screens 29 and 30. Confirming on 30 passes through screen 21 and ends
        // at the main menu (2).
        pickRow(2);
        assertEquals(29, GameScreen.screenId);
        Phone.press(1029);
        assertEquals(3, GameScreen.screenId);
        pickRow(3);
        assertEquals(30, GameScreen.screenId);
        Phone.press(53);
        assertEquals(21, GameScreen.screenId);
        Phone.until(2, 20, false);
    }

    @Test
    public void thePauseMenuStaysShutWhileCarryingWaterOrBlocked() {
        TileMap.carrying = true;
        Phone.press(1028);
        assertEquals(7, GameScreen.screenId);
        TileMap.carrying = false;
        World.menuBlocked = true;
        Phone.press(1028);
        assertEquals(7, GameScreen.screenId);
    }

    @Test
    public void rightSoftKeyLeavesWaterCarryingBeforeItPauses() {
        TileMap.carrying = true;
        Phone.press(1029);
        assertFalse(TileMap.carrying);
        assertEquals(7, GameScreen.screenId);
        // Music is started first so the test can see that pause screen 9 stops it and that the
        // second 1029 starts it again.
        BackgroundMusic.play(0);
        Phone.press(1029);
        assertEquals(9, GameScreen.screenId);
        assertFalse(BackgroundMusic.isPlaying());
        Phone.press(1029);
        assertEquals(7, GameScreen.screenId);
        assertTrue(BackgroundMusic.isPlaying());
    }

    @Test
    public void afterBeingHiddenTheNextKeyOnlyDismissesTheOverlay() {
        BackgroundMusic.play(0);
        Phone.game.hideNotify();
        assertFalse(BackgroundMusic.isPlaying());
        Phone.frames(1);
        // The band from y 160 to 175 holds the prompt text. Counting its non-black pixels avoids
        // depending on the font.
        int[] text = new int[240 * 16];          // "按任意键继续" on black, whatever the font
        Phone.frame.getRGB(text, 0, 240, 0, 160, 240, 16);
        int lit = 0;
        for (int i = 0; i < text.length; i++) {
            lit += (text[i] & 0xFFFFFF) != 0 ? 1 : 0;
        }
        assertTrue(lit > 0);
        // The frame must be black everywhere except the lit text pixels, so the overlay covers the
        // whole 240x320 screen.
        assertEquals(240 * 320 - lit, Phone.shown(0));
        Phone.press(1028);
        assertEquals(7, GameScreen.screenId);    // that key opened no menu
        assertTrue(BackgroundMusic.isPlaying());
        Phone.press(1028);
        assertEquals(3, GameScreen.screenId);
    }

    @Test
    public void touchCornersActAsSoftKeysAndTheTopAreasAsKeysZeroAndOne() {
        int leader = World.activeIndex;
        // The eight frames let the hero switch finish. With three heroes the index wraps, for
        // example from 2 to 0.
        Phone.game.pointerPressed(20, 10);       // key 0: next hero
        Phone.frames(8);
        assertEquals((leader + 1) % 3, World.activeIndex);
        Phone.world.choice = 0;
        Phone.game.pointerPressed(140, 10);      // key 1: skill
        Phone.frames(1);
        assertEquals(1, Phone.world.choice);
        Phone.game.pointerPressed(5, 315);       // left soft key: pause menu
        Phone.frames(1);
        assertEquals(3, GameScreen.screenId);
    }
}
