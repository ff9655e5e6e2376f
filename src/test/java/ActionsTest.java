import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What OK (5) does in play: doors, talking, boxes, water, ice; and the exits that need no key.
 */
public class ActionsTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
    }

    @Before
    public void fullGauge() {
        Phone.world.gauge = 40;
        Actor.blocked = 0;
    }

    @Test
    public void okOpensADoorAndWalkingOntoAnEdgeStripLeavesTheRoom() {
        Phone.enterRoom(11, 12);
        Phone.place(120, 230, 0);                      // in room 11's door to room 12
        Phone.frames(1);
        assertTrue(Phone.world.transitioning);
        Phone.press(53);
        Phone.untilPlay();
        assertEquals(12, Phone.world.room);
        Phone.enterRoom(11, 12);
        Phone.place(264, 300, 1);
        Phone.hold(56, 20);                      // down onto the strip at the bottom edge
        Phone.untilPlay();
        assertEquals(13, Phone.world.room);
        assertEquals(11, Phone.world.previousRoom);
        assertEquals(600, Phone.leader().x);  // the spawn point for 13 from 11
        assertEquals(64, Phone.leader().y);
    }

    @Test
    public void okTalksToTheNpcInFront() {
        Phone.enterRoom(13, 11);
        Player2 npc = Phone.world.npcs[0];
        Phone.place(npc.x - 4, npc.y + 7, 0);     // right below the NPC
        Phone.press(53);
        assertEquals(10, GameScreen.screenId);
        assertEquals(31, GameScreen.dialogId);
        Phone.untilPlay();
    }

    @Test
    public void okGrabsAnEmptyBoxThatTheArrowsThenPushUntilOkLetsGo() {
        Phone.enterRoom(12, 11);
        int[] box = TileMap.carts[1];            // empty, at 352, 352
        Actor hero = Phone.place(box[0] - 16, box[1] - 4, 3);
        Phone.press(53);
        assertEquals(87, hero.state);
        assertEquals(box[0] - 16, hero.x);
        Phone.press(54);
        Phone.frames(10);
        assertEquals(384, box[0]);               // one box width
        assertEquals(box[0] - 16, hero.x);  // the hero went with it
        Phone.press(53);
        assertEquals(5, hero.state);
        assertEquals(0, box[7]);
    }

    /** Grabs the box from the side the direction pushes it away from, pushes it n times, lets go. */
    private static void push(int[] box, int direction, int n) {
        int[][] from = {{0, 8}, {0, -33}, {32, -4}, {-16, -4}};
        Phone.place(box[0] + from[direction][0], box[1] + from[direction][1], direction);
        Phone.press(53);
        for (int i = 0; i < n; i++) {
            Phone.press(new int[]{50, 56, 52, 54}[direction]);
            Phone.frames(10);
        }
        Phone.press(53);
    }

    @Test
    public void aBoxPushedUpOrDownIntoAnotherStopsAgainstIt() {
        Phone.enterRoom(15, 13);
        int[] upper = TileMap.carts[1];          // at 784, 640
        int[] lower = TileMap.carts[2];          // at 768, 736, in the same area
        push(upper, 3, 3);
        push(lower, 3, 4);
        assertEquals(upper[0], lower[0]);        // both at the area's right edge
        push(lower, 0, 3);
        assertEquals(upper[1] + 32, lower[1]);
        push(upper, 1, 1);
        assertEquals(lower[1] - 32, upper[1]);
    }

    @Test
    public void aFullBoxNeedsTheWholeParty() {
        Phone.enterRoom(12, 11);
        int[] box = TileMap.carts[0];            // level 3, at 128, 224
        World.groupSize = 1;
        Phone.place(box[0] - 16, box[1] - 4, 3);
        Phone.press(53);
        assertEquals(0, Actor.pushState);
        Phone.press(54);
        Phone.frames(10);
        assertEquals(128, box[0]);
        Phone.press(53);
        World.groupSize = 3;
    }

    @Test
    public void lukeCarriesWaterFromTheHoleAndPoursItBack() {
        Phone.enterRoom(11, 12);
        Phone.lead(2);
        Phone.world.choice = 2;                  // 驭水咒
        short[] hole = TileMap.objects[0];       // type 49 at 256, 256, full
        Phone.place(hole[0], hole[1] + 8, 0);
        Phone.press(53);
        assertTrue(TileMap.carrying);
        Phone.press(50);                         // cursor up onto the hole
        Phone.frames(1);
        Phone.press(53);                         // scoop
        Phone.frames(12);
        assertEquals(1, hole[11]);
        assertTrue(Phone.world.level.holdingWater);
        Phone.press(53);                         // pour it back where it came from
        Phone.frames(30);
        assertEquals(2, hole[11]);
        assertFalse(TileMap.carrying);
    }

    @Test
    public void lukeFreezesTheFullHoleAtTheSecondSkillLevel() {
        Phone.enterRoom(11, 12);
        Phone.lead(2);
        Phone.world.skillLevel = 2;
        short[] hole = TileMap.objects[0];
        Phone.place(hole[0], hole[1] + 8, 0);
        assertTrue(Phone.world.tryClimb());
        Phone.press(53);
        assertTrue(World.iceMarksVisible);
        assertTrue(World.menuBlocked);
        Phone.press(53);
        Phone.frames(5);
        assertFalse(World.iceMarksVisible);
        assertTrue(TileMap.hitsIce(TileMap.iceMarks[0][0] + 8, TileMap.iceMarks[0][1] - 8, 0, 0));
    }

    @Test
    public void aHeroOnAPlateHoldsItsGateOpen() {
        Phone.enterRoom(12, 11);
        short[] plate = TileMap.objects[2];      // type 7, with the gate in row 4 in its group
        short[] gate = TileMap.objects[4];
        assertEquals(1, gate[3]);
        Phone.place(plate[0] + 8, plate[1] - 10, 1);
        Phone.frames(2);
        assertEquals(1, plate[3]);
        assertEquals(0, gate[3]);
        Phone.place(plate[0] + 8, plate[1] + 40, 1);
        Phone.frames(2);
        assertEquals(0, plate[3]);
        assertEquals(1, gate[3]);
    }

    @Test
    public void lanciusAttackLightsABallThatOpensItsGate() {
        Phone.enterRoom(12, 11);
        Phone.lead(0);
        Phone.world.choice = 0;
        short[] ball = TileMap.objects[5];       // type 2, with the gate in row 6 in its group
        short[] gate = TileMap.objects[6];
        Phone.place(ball[0] - 24, ball[1], 3);
        Phone.press(53);
        Phone.frames(30);
        assertEquals(1, ball[3]);
        assertEquals(0, gate[3]);
    }
}
