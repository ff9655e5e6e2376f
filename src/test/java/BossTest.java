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
    public void theBarIsTwoPixelsPerPointOfTheBossesLife() {
        EnemySprite boss = Phone.world.enemies[0];
        boss.speed = 51;
        Phone.frames(1);
        assertEquals(102, barPixels(0x00FF00));
        boss.speed = 20;
        Phone.frames(1);
        assertEquals(40, barPixels(0xFFC800));
    }
}
