/*
 * Both tests share one emulator and room 33, which is entered once before the class runs, so
 * anything one test changes carries into the other: Actor.blocked, the leader's place and the
 * enemies' life. Each test steers by writing public fields directly, then paints frames and reads
 * the result back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enemies of room 33 against the party.
 */
public class EnemyTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
        Phone.enterRoom(33, 32);
    }

    @Test
    public void anEnemyWalksToTheLeaderAndItsAttackCostsLife() {
        EnemySprite enemy = Phone.world.enemies[0];
        Actor hero = Phone.leader();
        // Zero lets a hit land at once; the loop below waits at most 60 frames for that first loss
        // of life.
        Actor.blocked = 0;
        hero.x = 200;
        hero.y = 384;
        int life = hero.life;
        int x = enemy.x;
        Phone.frames(3);
        assertTrue(enemy.x < x);
        // The loop stops on the first frame life changes, so the check sees exactly that one hit.
        for (int i = 0; i < 60 && hero.life == life; i++) {
            Phone.frames(1);
        }
        assertEquals(life - 1, hero.life);
        assertTrue(Actor.blocked > 20);     // no new damage for a while
    }

    @Test
    public void theLeadersHitsLowerAnEnemysLifeUntilItGoesDown() {
        EnemySprite enemy = Phone.world.enemies[8];
        Actor hero = Phone.leader();
        Phone.frames(10);                    // the hurt hero stands again
        Actor.blocked = 200;                 // and takes no damage meanwhile
        // The hero stands 16 pixels left of the enemy on its row, facing direction 3.
        hero.x = enemy.x - 16;
        hero.y = enemy.y;
        hero.direction = 3;
        Phone.frames(1);
        int life = enemy.life;
        // A gauge of 40 is full, which an attack needs, and choice 0 picks the first skill.
        Phone.world.gauge = 40;
        Phone.world.choice = 0;
        Phone.press(53);
        Phone.frames(30);
        assertTrue(enemy.life < life);
        // With one point left, a single hit should finish it. The hero is placed again because the
        // enemy may have moved during the first attack.
        enemy.life = 1;
        Phone.world.gauge = 40;
        hero.x = enemy.x - 16;
        hero.y = enemy.y;
        Phone.press(53);
        Phone.frames(30);
        assertEquals(7, enemy.state);
    }
}
