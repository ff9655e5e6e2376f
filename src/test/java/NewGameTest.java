import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Test
    public void newGameLoadsRoomElevenAndPlaysTheIntro() {
        Phone.frames(3);
        Phone.press(53);            // loading screen -> title
        Phone.frames(15);
        Phone.press(53);            // title -> main menu
        assertEquals(2, GameScreen.screenId);
        Phone.press(56);
        Phone.press(53);            // row 1: new game
        assertEquals(28, GameScreen.screenId);
        Phone.until(1, 10, false);
        assertEquals(11, Phone.world.room);
        Phone.until(14, 20, false);
        assertEquals(192, Phone.leader().x);
        assertEquals(128, Phone.leader().y);
        Phone.until(16, 40, false);
        Phone.until(10, 40, false);  // the banner hands over to the intro script
        assertTrue(Phone.world.inScene);
        assertEquals(1, World.flags[1][1]);
        Phone.untilPlay();
        assertEquals(9, GameScreen.dialogId);        // the intro's last words, at tick 27
        assertEquals(5, Phone.world.actors[2].state); // its walks stopped at tick 25
        assertEquals("皇宫西廷", Phone.world.level.mapTitle);
    }
}
