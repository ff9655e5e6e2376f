/*
 * A new game runs once, then each test enters a room and checks the Player2 entries in world.npcs.
 * Each test moves the leader near one of them, and what gets drawn is found by counting frame
 * pixels in the flat colour of a named placeholder image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The people of rooms 13 and 10.
 */
public class NpcTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
    }

    @Test
    public void npcsWanderOnTheFloorAndOneShowsItsIndicator() {
        Phone.enterRoom(13, 11);
        Player2[] npcs = Phone.world.npcs;
        int[] start = new int[npcs.length];
        for (int i = 0; i < npcs.length; i++) {
            // x and y are packed into one int so a position is compared in one go. This stays
            // exact while y is below 10000.
            start[i] = npcs[i].x * 10000 + npcs[i].y;
        }
        boolean moved = false;
        for (int f = 0; f < 300; f++) {
            Phone.frames(1);
            for (int i = 0; i < npcs.length; i++) {
                moved |= npcs[i].x * 10000 + npcs[i].y != start[i];
                // Two probes per NPC on every frame: one pixel above its bottom-left, and 15
                // across and 8 up. Both must stay on free floor.
                assertTrue(Phone.world.level.isFree(npcs[i].x, npcs[i].y - 1));
                assertTrue(Phone.world.level.isFree(npcs[i].x + 15, npcs[i].y - 8));
            }
        }
        assertTrue(moved);
        Player2 asking = npcs[1];                // the one with a task
        // The leader is put 32 pixels to the right on the same row, and 80 frames let the view
        // settle before pixels are counted.
        Phone.leader().x = asking.x + 32;
        Phone.leader().y = asking.y;
        Phone.frames(80);                        // the camera follows the leader there
        assertTrue(Phone.shown(Phone.colour("taskmsg")) > 0);
    }

    @Test
    public void theGuardsOfRoomTenAreCutFromTheirOwnSheet() {
        Phone.enterRoom(10, 14);
        Player2 guard = Phone.world.npcs[1];  // variant 6
        Phone.leader().x = guard.x + 32;
        Phone.leader().y = guard.y;
        Phone.frames(80);
        // Here no pixel may have the boss image's colour, while some must have the footman sheet's
        // colour.
        assertEquals(0, Phone.shown(Phone.colour("boss")));
        assertTrue(Phone.shown(Phone.colour("npc_footman")) > 0);
    }
}
