/*
 * Checks the save and continue path. The class setup boots the phone and presses key 5 to get past
 * the loading screen. `continueGame` puts up the main menu with the first row chosen, confirms,
 * and waits for play. The test continues once with no record, where the game stays in room 11. It
 * then saves changed world values, overwrites them, continues again and expects every saved value
 * back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Continue from the main menu, first with no save in the RecordStore, then with one.
 */
public class SaveTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.press(53);                          // the loading screen sets room 11
    }

    private static void continueGame() {
        // Screen 2 with cursor 0 makes key 5 pick the first menu row, which is the one this class
        // treats as Continue.
        GameScreen.setScreen((byte) 2);
        GameScreen.menuCursor = 0;
        Phone.press(53);
        Phone.untilPlay();
    }

    @Test
    public void withoutASaveContinueGoesOnInRoomElevenAndASaveRoundTrips() {
        continueGame();                           // READ ERROR!, and the game goes on
        assertEquals(11, Phone.world.room);

        Phone.enterRoom(13, 11);
        World.order = new byte[]{1, 2, 0};
        World.flags[20][1] = 1;
        World.roleData[2][12] = 2;
        Phone.world.skillLevel = 3;
        Phone.game.saveGame();
        // The copy is taken right after the save, so the expected row keeps the saved values
        // despite the write three lines below.
        short[] role = (short[]) World.roleData[2].clone();
        World.order = new byte[]{0, 1, 2};
        World.flags[20][1] = 0;
        World.roleData[2][12] = 3;
        Phone.world.skillLevel = 1;
        // Moving to room 12 means that arriving in room 13 can only come from the loaded record.
        Phone.enterRoom(12, 11);

        continueGame();
        assertEquals(13, Phone.world.room);
        assertEquals(11, Phone.world.previousRoom);
        assertArrayEquals(new byte[]{1, 2, 0}, World.order);
        assertEquals(1, World.flags[20][1]);
        assertArrayEquals(role, World.roleData[2]);
        assertEquals(3, Phone.world.skillLevel);
    }
}
