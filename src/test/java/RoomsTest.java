import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every room loads from its data files, and from its spawn point the leader walks out through
 * one of its exits.
 */
public class RoomsTest {
    /**
     * room, room entered from, then the exit taken: x, bottom y, width, height, 1 for a door (OK),
     * and the room it leads to.
     */
    private static final int[][] ROOMS = {
            {10, 14, 96, 448, 32, 4, 0, 14}, {11, 12, 256, 336, 48, 4, 0, 13}, {12, 11, 112, 112, 16, 16, 1, 11},
            {13, 11, 576, 48, 48, 16, 0, 11}, {14, 13, 368, 656, 64, 4, 0, 13}, {15, 13, 176, 80, 16, 16, 1, 13},
            {16, 15, 304, 512, 48, 4, 0, 15}, {17, 16, 384, 896, 48, 4, 0, 16}, {18, 17, 112, 560, 32, 32, 1, 17},
            {19, 18, 336, 96, 16, 16, 1, 18}, {110, 15, 488, 112, 4, 48, 0, 15}, {111, 110, 32, 68, 32, 16, 0, 110},
            {112, 110, 80, 224, 32, 32, 1, 110}, {113, 112, 80, 656, 16, 16, 1, 112}, {114, 13, 48, 96, 16, 16, 1, 13},
            {21, 13, 224, 64, 32, 16, 0, 23}, {22, 21, 464, 304, 16, 16, 1, 21}, {23, 24, 16, 304, 32, 4, 0, 24},
            {24, 23, 1000, 272, 4, 48, 0, 23}, {31, 32, 656, 80, 32, 4, 0, 32}, {32, 31, 32, 352, 16, 16, 1, 31},
            {33, 32, 80, 640, 32, 32, 1, 32}, {34, 33, 416, 528, 48, 4, 0, 33}, {35, 34, 416, 96, 32, 16, 0, 36}};

    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
    }

    /**
     * Walks toward the middle of the exit, one axis at a time, the other when one is blocked, and
     * reads the dialogues on the way; true once another room is entered.
     */
    private static boolean walkOut(int room, int[] exit) {
        int tx = exit[2] + exit[4] / 2 - 8;
        int ty = exit[3] - exit[5] / 2 + 4;
        boolean vertical = true;
        int still = 0;
        for (int i = 0; i < 1500; i++) {
            if (Phone.world.room != room) {
                return true;
            }
            Actor hero = Phone.leader();
            int x = hero.x;
            int y = hero.y;
            if (GameScreen.screenId == 7 && !Phone.world.inScene) {
                int dx = tx - x;
                int dy = ty - y;
                if (vertical && dy == 0 || !vertical && dx == 0 || still > 3) {
                    vertical = !vertical;
                    still = 0;
                }
                int key = vertical ? (dy < 0 ? 50 : 56) : (dx < 0 ? 52 : 54);
                if (exit[6] == 1 && Phone.world.transitioning) {
                    key = 53;
                }
                Phone.game.keyPressed(key);
            } else if (GameScreen.screenId == 10 && i % 3 == 0) {
                Phone.game.keyPressed(53);
            }
            Phone.frames(1);
            still = Phone.leader().x == x && Phone.leader().y == y ? still + 1 : 0;
        }
        return false;
    }

    @Test
    public void everyRoomLoadsAndItsSpawnPointWalksToAnExit() {
        for (int i = 0; i < ROOMS.length; i++) {
            int[] r = ROOMS[i];
            Phone.enterRoom(r[0], r[1]);
            assertEquals(r[0], Phone.world.room);
            if (!walkOut(r[0], r)) {
                throw new AssertionError("no way out of room " + r[0] + " from " + Phone.leader().x + "," + Phone.leader().y);
            }
            Phone.untilPlay();
            assertEquals("room " + r[0], r[7], Phone.world.room);
            Phone.game.keyReleased(0);
        }
        Phone.enterRoom(36, 35);                   // the boss room has no exit
        assertEquals(36, Phone.world.room);
    }

    @Test
    public void aRoomWithoutBoxesKeepsNoneOfThePreviousRoom() {
        Phone.enterRoom(17, 16);
        assertEquals(5, TileMap.carts.length);
        Phone.enterRoom(114, 17);
        assertNull(TileMap.carts);
    }
}
