/*
 * Each test starts from the main menu, screen 2, after one painted frame, and picks a row by
 * setting GameScreen.menuCursor and pressing 53. The screens reached are checked by id: 5 for help
 * and 23 to 26 for its pages, 4 for sound, 6 for about. Private GameScreen fields are read by
 * reflection through Phone.field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu's rows other than play and exit: help, sound, about, more games.
 */
public class MenuTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.game.soundManager = new BackgroundMusic();   // as the game thread does
    }

    @Before
    public void mainMenu() {
        GameScreen.setScreen((byte) 2);
        Phone.frames(1);
    }

    /**
     * The press paints one frame, and for main-menu rows that is enough for the screen change to
     * show, so callers assert straight after.
     */
    private static void row(int row) {
        GameScreen.menuCursor = row;
        Phone.press(53);
    }

    /** In the help menu: choose a row; the choice acts on the next frame. */
    private static void helpRow(int row) {
        GameScreen.menuCursor = row;
        Phone.press(53);
        Phone.frames(1);
    }

    @Test
    public void helpShowsStoryCharactersPagesAndControlsThenGoesBack() {
        row(3);
        assertEquals(5, GameScreen.screenId);
        helpRow(0);
        assertEquals(23, GameScreen.screenId);
        // The private field comes back boxed as a Short, and five frames must advance it by
        // exactly five, one step per frame.
        short scroll = ((Short) Phone.field(Phone.game, "storyScroll")).shortValue();
        Phone.frames(5);
        assertEquals(scroll + 5, ((Short) Phone.field(Phone.game, "storyScroll")).shortValue());
        Phone.press(1029);
        assertEquals(5, GameScreen.screenId);
        helpRow(1);
        assertEquals(24, GameScreen.screenId);
        // helpRow left the cursor at 1, yet one step back gives 2. That only fits if this screen
        // starts its cursor at 0 and wraps to the last of three entries.
        Phone.press(52);                          // 4: previous hero, wrapping
        assertEquals(2, GameScreen.menuCursor);
        Phone.press(56);                          // 8: the skill page
        assertEquals(Boolean.TRUE, Phone.field(Phone.game, "helpPaused"));
        Phone.press(1029);
        helpRow(2);
        assertEquals(25, GameScreen.screenId);
        // In the same way, 4 after one step back means this screen also starts at 0 and wraps to
        // the fifth page.
        Phone.press(52);                          // five pages, wrapping
        assertEquals(4, GameScreen.menuCursor);
        Phone.press(1029);
        helpRow(3);
        assertEquals(26, GameScreen.screenId);
        Phone.press(1029);
        assertEquals(5, GameScreen.screenId);
        Phone.press(1029);
        // Leaving help needs one more frame before screen 2 shows, unlike the other backs in this
        // test.
        Phone.frames(1);
        assertEquals(2, GameScreen.screenId);
    }

    @Test
    public void soundTogglesTheMusic() {
        // Starting from mode 1 fixes the direction of each toggle: key 6 gives mode 0 with the
        // music playing, and 1028 gives mode 1 with it stopped.
        BackgroundMusic.mode = 1;
        row(4);
        assertEquals(4, GameScreen.screenId);
        Phone.press(54);
        assertEquals(0, BackgroundMusic.mode);
        assertTrue(BackgroundMusic.isPlaying());
        Phone.press(1028);
        assertEquals(1, BackgroundMusic.mode);
        assertFalse(BackgroundMusic.isPlaying());
        Phone.press(1029);
        assertEquals(2, GameScreen.screenId);
    }

    @Test
    public void aboutShowsAndGoesBack() {
        row(5);
        assertEquals(6, GameScreen.screenId);
        Phone.press(1029);
        assertEquals(2, GameScreen.screenId);
    }

    @Test
    public void moreGamesShowsItsPictureOkConfirmsBackClosesIt() {
        int picture = 0x282828;                   // last.png
        row(2);
        Phone.frames(1);
        // A pixel count over 1000 shows the picture was drawn across a large area, and after going
        // back none of its colour remains.
        assertTrue(Phone.shown(picture) > 1000);
        Phone.press(1029);
        assertEquals(2, GameScreen.screenId);
        assertEquals(0, Phone.shown(picture));
        assertFalse(GameScreen.dialogDone);
        row(2);
        Phone.press(1028);                        // the game thread then asks for the portal and exits
        assertTrue(GameScreen.dialogDone);
        assertTrue(GameScreen.dialogResult);
        Phone.press(1029);
        // The flag is cleared because it is static and would otherwise still be set for the next
        // test in this JVM.
        GameScreen.dialogDone = false;
    }
}
