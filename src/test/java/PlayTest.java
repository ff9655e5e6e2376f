/*
 * A single new game in room 11 is shared by all four tests, so the leader's position, the active
 * hero, choice and gauge carry from one test into the next. Each test drives number keys through
 * Phone.press or Phone.hold and reads the leader and World fields afterward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The heroes in room 11 of a new game, driven by the play keys.
 */
public class PlayTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
    }

    @Test
    public void aHeldDirectionWalksUntilTheKeyIsLetGoOrAWallStopsIt() {
        Actor hero = Phone.leader();
        int y = hero.y;
        // Holding for five frames moves the hero; after three frames to settle, five more must not
        // change y.
        Phone.hold(56, 5);                 // 8: down
        assertTrue(hero.y > y);
        Phone.frames(3);
        y = hero.y;
        Phone.frames(5);
        assertEquals(y, hero.y);            // released: it stands
        Phone.hold(54, 100);               // 6: right, into the wall of the last column
        // Nineteen 16-pixel columns end at 304, and the hero stops at x 288, one tile short of
        // that.
        assertEquals(19 * 16 - 16, hero.x);
    }

    @Test
    public void keyZeroHandsControlToTheNextHeroOfTheParty() {
        int before = World.activeIndex;
        Actor old = Phone.leader();
        Phone.press(48);
        Phone.frames(8);
        // The next index wraps modulo 3, so 2 goes to 0. The new leader takes the old leader's
        // exact spot and heads World.order.
        assertEquals((before + 1) % 3, World.activeIndex);
        assertEquals(World.activeIndex, World.order[0]);
        assertEquals(old.x, Phone.leader().x);
        assertEquals(old.y, Phone.leader().y);
    }

    @Test
    public void keysOneAndThreeCycleTheSkillsOfTheLeaderShownOnTheHud() {
        assertTrue(Phone.shown(Phone.colour("skillicon")) > 0);
        Phone.world.choice = 0;
        int options = Phone.leader().optionCount;
        // Key 1 moves choice from 0 to 1. Two presses of key 3 then go 1 to 0 and wrap to
        // optionCount - 1.
        Phone.press(49);
        assertEquals(1, Phone.world.choice);
        Phone.press(51);
        Phone.press(51);
        assertEquals(options - 1, Phone.world.choice);
    }

    @Test
    public void okAttacksOnlyWithAFullEnergyGauge() {
        Phone.world.choice = 0;
        Phone.world.gauge = 0;
        // With an empty gauge, OK leaves the leader in state 5. Ten frames refill the gauge to 40,
        // the next OK gives state 8, and 45 frames later the leader is back in state 5.
        Phone.press(53);
        assertEquals(5, Phone.leader().state);
        Phone.frames(10);                  // the gauge fills while the HUD is drawn
        assertEquals(40, Phone.world.gauge);
        Phone.press(53);
        assertEquals(8, Phone.leader().state);
        Phone.frames(45);
        assertEquals(5, Phone.leader().state);
    }
}
