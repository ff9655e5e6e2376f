import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Room 36, where the boss's life shows as a bar at the bottom of the screen.
 */
public class BossTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
        Phone.enterRoom(36, 35);
    }

    private static int barPixels(int colour) {
        int[] row = new int[240];
        Phone.frame.getRGB(row, 0, 240, 0, 320 - 7, 240, 1);
        int n = 0;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theAirVortexBlowsTheExposedBossToTheCentreLine() {
        EnemySprite boss = Phone.world.enemies[0];
        Phone.world.attackState = 1;              // room 111's book has been read
        Actor.blocked = 1000;
        Phone.lead(0);
        short[] near = TileMap.objects[0];
        short[] far = TileMap.objects[1];
        Phone.place(far[0] + 8, far[1] - 8, 1);   // the boss marks Lancius on the far vortex
        for (int i = 0; i < 200 && EnemySprite.bossInfo[2] != 6; i++) {
            Phone.frames(1);
        }
        Phone.place(near[0] + 8, near[1] - 8, 1);
        for (int i = 0; i < 100 && EnemySprite.bossInfo[2] != 1; i++) {
            Phone.frames(1);
        }
        assertEquals(far[0], boss.x);        // it landed there
        Phone.press(53);
        Phone.frames(1);
        assertEquals(13, boss.state);
        Phone.frames(30);
        assertEquals(6, boss.state);               // stunned on the centre line
        Actor.blocked = 0;
    }

    @Test
    public void theBarIsTwoPixelsPerPointOfTheBossesLife() {
        EnemySprite boss = Phone.world.enemies[0];
        boss.life = 51;
        Phone.frames(1);
        assertEquals(102, barPixels(0x00FF00));
        boss.life = 20;
        Phone.frames(1);
        assertEquals(40, barPixels(0xFFC800));
    }
}
