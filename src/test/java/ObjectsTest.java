/*
 * A fresh new game runs before every test, with a full gauge of 40 and Actor.blocked at 0. Each
 * test enters a room and reads its objects from TileMap.objects, where index 0 is x, 1 is bottom y
 * and 3 is the object's state. It then places the leader with Phone.place, drives keys, and checks
 * state, flags and party fields. Several tests enter the room again to show that an object's state
 * is still there after a reload.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rooms' objects as the item-data files ship them: hearts, the jump point, Dise's passage,
 * the air vortex, spikes, the eddy, books and light balls.
 */
public class ObjectsTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
    }

    @Before
    public void newGame() {
        // A per-test new game is needed because taken hearts, read books and opened gates persist
        // across enterRoom.
        Phone.newGame();
        Phone.world.gauge = 40;
        Actor.blocked = 0;
    }

    @Test
    public void aHeartRaisesTheLeadersLifeAndStaysTakenAfterAReload() {
        Phone.enterRoom(16, 15);
        short[] heart = TileMap.objects[0];
        // The hero stands 16 pixels above the heart, facing direction 1, so holding key 8 for
        // three frames steps onto it.
        Actor hero = Phone.place(heart[0], heart[1] - 16, 1);
        int life = hero.life;
        int most = hero.maxLife;
        Phone.hold(56, 3);                        // down onto it
        // Both maximum and current life rise by one, and the heart's state becomes 1.
        assertEquals(most + 1, hero.maxLife);
        assertEquals(life + 1, hero.life);
        assertEquals(1, heart[3]);
        Phone.enterRoom(16, 15);
        assertEquals(1, TileMap.objects[0][3]);
        // After the reload, stepping on the same spot again leaves maxLife at most + 1, so a taken
        // heart gives nothing more.
        Phone.place(heart[0], heart[1] - 16, 1);
        Phone.hold(56, 3);
        assertEquals(most + 1, hero.maxLife);
    }

    @Test
    public void lanciusOnTheJumpPointSplitsTheParty() {
        Phone.enterRoom(15, 13);
        Phone.lead(0);
        short[] jump = TileMap.objects[0];
        // The hero stands 4 pixels left of the jump point and gets one frame before OK.
        Phone.place(jump[0] - 4, jump[1], 0);
        Phone.frames(1);
        Phone.press(53);
        assertEquals(1, World.groupSize);
        // On OK the leader snaps to the jump point's x, and the other two heroes are next in the
        // order.
        assertEquals(jump[0], Phone.leader().x);
        assertFalse(Phone.world.actors[1].hidden);  // Dise and Luke stepped out as a pair
        assertEquals(1, World.order[0]);
        assertEquals(2, World.order[1]);
    }

    @Test
    public void disesPassageBringsHerOutAtItsExitRow() {
        Phone.enterRoom(15, 13);
        Phone.lead(1);
        short[] passage = TileMap.objects[1];
        short[] exit = TileMap.objects[2];       // a closed gate
        Phone.place(passage[0], passage[1], 3);
        Phone.press(53);
        Actor dise = Phone.world.actors[1];
        // Dise comes out 4 pixels above the exit's bottom row, within 16 pixels either side of its
        // x, and the exit's state stays 0.
        assertEquals(exit[1] - 4, dise.y);
        assertTrue(dise.x >= exit[0] - 16 && dise.x <= exit[0] + 16);
        assertEquals(0, exit[3]);
        assertEquals(2, World.activeIndex);       // the other two wait behind
        assertEquals(2, World.groupSize);
    }

    @Test
    public void aBookSceneSetsItsRowAndTheAirVortexThenBlowsItsPartnersBox() {
        Phone.enterRoom(111, 110);
        // The hero faces direction 0 here, then holding key 2 for three frames enters the reading
        // place and starts the book's scene.
        Phone.place(216, 200, 0);
        Phone.hold(50, 3);                        // up into the reading place
        Phone.untilPlay();
        assertEquals(1, TileMap.objects[0][3]);  // the book is read
        Phone.enterRoom(111, 110);
        assertEquals(1, TileMap.objects[0][3]);
        // After the reload, box 1's field 8 reads 1. One frame after OK it reads 2, and eight
        // frames later 7.
        int[] box = TileMap.carts[1];            // held up over the far vortex
        assertEquals(1, box[8]);
        Phone.lead(0);
        short[] vortex = TileMap.objects[1];
        Phone.place(vortex[0] + 8, vortex[1] - 8, 1);
        Phone.press(53);
        Phone.frames(1);
        assertEquals(2, box[8]);
        Phone.frames(8);
        assertEquals(7, box[8]);                 // down, and a box like any other
    }

    @Test
    public void movingSpikesHurtTheLeader() {
        Phone.enterRoom(15, 13);
        short[] spikes = TileMap.objects[3];
        // The hero starts 40 pixels left of the spikes, facing direction 2, and has up to 20
        // frames to be hit once; afterward its state is 17.
        Actor hero = Phone.place(spikes[0] - 40, spikes[1] - 8, 2);
        int life = hero.life;
        for (int i = 0; i < 20 && hero.life == life; i++) {
            Phone.frames(1);
        }
        assertEquals(life - 1, hero.life);
        assertEquals(17, hero.state);
    }

    @Test
    public void iceMeltsOnTheEddy() {
        Phone.enterRoom(114, 13);
        Phone.lead(2);
        // Luke leads with skill level 2. The first OK shows the ice marks, and the second acts on
        // them.
        Phone.world.skillLevel = 2;
        short[] hole = TileMap.objects[0];       // full, with the eddy in its lower right
        Phone.place(hole[0] + 8, hole[1] + 8, 0);
        Phone.press(53);
        assertTrue(World.iceMarksVisible);
        Phone.press(53);
        boolean frozen = false;
        // The point just inside the first ice mark must be ice on at least one of five frames and
        // free afterward, so the ice was made and then melted.
        for (int i = 0; i < 5; i++) {
            frozen |= TileMap.hitsIce(TileMap.iceMarks[0][0] + 8, TileMap.iceMarks[0][1] - 8, 0, 0);
            Phone.frames(1);
        }
        assertTrue(frozen);
        assertFalse(TileMap.hitsIce(TileMap.iceMarks[0][0] + 8, TileMap.iceMarks[0][1] - 8, 0, 0));
    }

    @Test
    public void roomTwentyOnesBallsOpenTheirGatesForGood() {
        Phone.enterRoom(21, 13);
        Phone.lead(0);
        // Lancius attacks with choice 0 from 24 pixels left of ball 0. Dise then uses choice 1
        // from 40 pixels left of ball 2.
        Phone.world.choice = 0;
        Phone.place(TileMap.objects[0][0] - 24, TileMap.objects[0][1], 3);
        Phone.press(53);                          // Lancius's attack
        Phone.frames(30);
        Phone.lead(1);
        Phone.world.choice = 1;
        Phone.place(TileMap.objects[2][0] - 40, TileMap.objects[2][1], 3);
        Phone.press(53);                          // Dise's light mirror
        Phone.frames(12);
        // Each ball sets its own flag, and after the reload objects 0 and 2 stay at state 1 while
        // 1 and 3 stay at 0.
        assertEquals(1, World.flags[24][1]);
        assertEquals(1, World.flags[25][1]);
        Phone.enterRoom(21, 13);
        assertEquals(1, TileMap.objects[0][3]);
        assertEquals(0, TileMap.objects[1][3]);
        assertEquals(1, TileMap.objects[2][3]);
        assertEquals(0, TileMap.objects[3][3]);
    }

    @Test
    public void lukePassesTheWaterCurtainAndLeavesThePairBehind() {
        Phone.enterRoom(113, 112);
        Phone.lead(2);
        short[] curtain = TileMap.objects[0];
        // State 1 before passing; after the scene the curtain reads 7.
        assertEquals(1, curtain[3]);             // closed
        Phone.place(curtain[0] + 4, curtain[1] + 4, 0);
        Phone.press(53);
        assertEquals(6, Phone.world.sceneId);
        Phone.untilPlay();
        Actor luke = Phone.world.actors[2];
        assertTrue(luke.y < curtain[1]);         // beyond it
        assertEquals(7, curtain[3]);             // opened for her, then passed
        Actor lancius = Phone.world.actors[0];
        assertTrue(lancius.y > curtain[1]);      // the pair waits on the near side
        assertFalse(lancius.hidden);
        assertEquals(1, World.groupSize);
        // Each swap is a key 0 press plus seven frames, as in Phone.lead: from Luke to the pair
        // (index 0, group of 2), then within the pair to index 1, then back to Luke (index 2,
        // group of 1).
        Phone.press(48);                          // key 0: over to the pair
        Phone.frames(7);
        assertEquals(0, World.activeIndex);
        assertEquals(2, World.groupSize);
        Phone.press(48);                          // within the pair
        Phone.frames(7);
        assertEquals(1, World.activeIndex);
        assertTrue(Phone.leader().y > curtain[1]);
        Phone.press(48);                          // and back to Luke
        Phone.frames(7);
        assertEquals(2, World.activeIndex);
        assertEquals(1, World.groupSize);
        assertTrue(luke.y < curtain[1]);
    }
}
