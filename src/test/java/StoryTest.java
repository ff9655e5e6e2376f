/*
 * Plays through story events: typed dialogue, the save statue, the retry screen after the leader
 * falls, and the boss fight into the ending. The helpers read private game fields by reflection
 * and read record 1 of the "taleOfHero" store. The assertions treat its first byte as the saved
 * room. The tests share one game started in setup, and each test enters its own room before
 * acting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dialogues, the save point, losing and the ending.
 */
public class StoryTest {
    @BeforeClass
    public static void phone() {
        Phone.start();
        Phone.newGame();
    }

    private static int typed() {
        // `typeProgress` is a byte field, so its boxed `Byte` is unwrapped.
        return ((Byte) Phone.field(Phone.game, "typeProgress")).byteValue();
    }

    private static int page() {
        return ((Integer) Phone.field(Phone.game, "pageIndex")).intValue();
    }

    private static byte[] save() throws Exception {
        // With create set to false, opening the store fails if no save was written yet.
        RecordStore store = RecordStore.openRecordStore("taleOfHero", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    @Test
    public void aDialogueTypesOutOkCompletesThenTurnsPagesAndTheLastClosesIt() {
        Phone.world.showMessage(27, 0, 0);       // 35 characters: two pairs of lines
        Phone.frames(6);                         // the panel opens
        int typed = typed();
        Phone.frames(3);
        // Typing advances one character per frame, so three frames add exactly 3.
        assertEquals(typed + 3, typed());
        Phone.press(53);
        // The first key 5 completes the typing at 20 characters. The next one moves `pageIndex` on
        // to 2.
        assertEquals(20, typed());
        Phone.press(53);
        assertEquals(2, page());
        Phone.press(53);
        // Two more presses are needed before the closing panel animation can start.
        Phone.press(53);
        Phone.frames(6);                         // the panel closes
        assertEquals(7, GameScreen.screenId);
        assertEquals(0, page());
    }

    @Test
    public void theSavePointHealsAndSavesAndRoomThirtySixSavesOnEntry() throws Exception {
        Phone.enterRoom(16, 15);
        Player2 statue = Phone.world.npcs[1];
        Actor hero = Phone.leader();
        // Life 1 makes the heal visible. The position and direction put the hero right next to the
        // statue, facing it, for the key 5 interaction.
        hero.life = 1;
        hero.x = statue.x - 4;
        hero.y = statue.y + 7;
        hero.direction = 0;
        hero.setState((byte) 5);
        Phone.press(53);
        assertEquals(5, Phone.world.sceneId);  // the save scene
        Phone.untilPlay();
        assertEquals(hero.maxLife, hero.life);
        assertEquals(16, save()[0]);
        // Room 36 needs no statue, because entering it alone rewrites the record's room byte to
        // 36.
        Phone.enterRoom(36, 35);
        assertEquals(36, save()[0]);
    }

    @Test
    public void aFallenLeaderLeadsToTheRetryScreenWhoseMenuActs() {
        Phone.enterRoom(13, 11);
        Phone.leader().life = 0;
        // A leader at 0 life leads to screen 8, the retry screen.
        Phone.until(8, 200, false);
        assertEquals(World.roleData[0][10], World.roleData[0][12]);   // life refilled for a retry
        // Each party size from 1 to 3 gets a retry screen redrawn for six frames, so every icon
        // layout is drawn.
        for (int party = 1; party <= 3; party++) {
            World.playerCount = (byte) party;
            GameScreen.setScreen((byte) 8);
            Phone.frames(6);                     // icons drop in, then rest
        }
        // Key 8 moves from retry to the main menu row.
        Phone.press(56);                          // main menu
        Phone.press(53);
        assertEquals(2, GameScreen.screenId);
        GameScreen.setScreen((byte) 8);
        // Key 2 on the first row wraps to the last, exit, and confirming it shows screen 19.
        Phone.press(50);                          // up from retry wraps to exit
        Phone.press(53);
        assertEquals(19, GameScreen.screenId);
        GameScreen.setScreen((byte) 8);
        Phone.press(53);                          // retry: the save is loaded
        assertEquals(1, GameScreen.screenId);
        Phone.untilPlay();
    }

    @Test
    public void theBeatenBossStartsTheLastSceneWhichEndsInTheMainMenu() {
        Phone.enterRoom(36, 35);                  // scene 18, then the boss wakes
        EnemySprite boss = Phone.world.enemies[0];
        Actor hero = Phone.leader();
        int life = hero.life;
        for (int i = 0; i < 200 && hero.life == life; i++) {
            Phone.frames(1);
        }
        assertEquals(life - 1, hero.life);       // its strike or one of its shots
        // With `Actor.blocked` this high, later hits no longer lower the hero's life, so the rest
        // of the fight cannot end in the retry screen.
        Actor.blocked = 1000;                     // no more hurts
        Phone.lead(1);
        // The loop waits until `bossInfo[2]` reaches 1, then expects the boss timer at 2.
        for (int i = 0; i < 300 && EnemySprite.bossInfo[2] != 1; i++) {
            Phone.frames(1);
        }
        assertEquals(2, boss.timer);              // exposed where it struck
        Phone.world.choice = 1;
        Phone.place(boss.x - 24, boss.y, 3);
        Phone.press(53);                          // Dise's light mirror
        Phone.frames(2);
        assertEquals(6, boss.state);               // stunned
        boss.life = 5;
        Phone.world.choice = 0;
        // The boss is set to life 5 and the gauge filled, so one attack leaves it at 2, a loss of
        // 3.
        Phone.world.gauge = 40;
        Phone.place(boss.x - 20, boss.y, 3);
        Phone.press(53);                          // her attack
        Phone.frames(20);
        assertEquals(2, boss.life);
        Phone.until(18, 3000, true);              // its defeat plays the last scene, then the ending
        assertTrue(World.ending);
        Phone.until(10, 5, false);
        assertEquals(52, GameScreen.dialogId);
        Phone.until(2, 200, true);
        assertFalse(World.ending);
        Actor.blocked = 0;
        // Holding key 8 for five frames must move the leader down (y grows), which shows that
        // control returns after the ending.
        Phone.newGame();                          // a new game after the ending plays as usual
        int y = Phone.leader().y;
        Phone.hold(56, 5);
        assertTrue(Phone.leader().y > y);
    }
}
