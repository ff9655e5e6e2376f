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
        return ((Byte) Phone.field(Phone.game, "typeProgress")).byteValue();
    }

    private static int page() {
        return ((Integer) Phone.field(Phone.game, "pageIndex")).intValue();
    }

    private static byte[] save() throws Exception {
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
        assertEquals(typed + 3, typed());
        Phone.press(53);
        assertEquals(20, typed());
        Phone.press(53);
        assertEquals(2, page());
        Phone.press(53);
        Phone.press(53);
        Phone.frames(6);                         // the panel closes
        assertEquals(7, GameScreen.screenId);
        assertEquals(0, page());
    }

    @Test
    public void theSavePointHealsAndSavesAndRoomThirtySixSavesOnEntry() throws Exception {
        Phone.enterRoom(16, 15);
        Player2 statue = Phone.world.bullets[1];
        Actor hero = Phone.leader();
        hero.speed = 1;
        hero.health = statue.health - 4;
        hero.x = statue.x + 7;
        hero.direction = 0;
        hero.setState((byte) 5);
        Phone.press(53);
        assertEquals(5, Phone.world.nextState);  // the save scene
        Phone.untilPlay();
        assertEquals(hero.frame, hero.speed);
        assertEquals(16, save()[0]);
        Phone.enterRoom(36, 35);
        assertEquals(36, save()[0]);
    }

    @Test
    public void aFallenLeaderLeadsToTheRetryScreenWhoseMenuActs() {
        Phone.enterRoom(13, 11);
        Phone.leader().speed = 0;
        Phone.until(8, 200, false);
        assertEquals(World.roleData[0][10], World.roleData[0][12]);   // life refilled for a retry
        for (int party = 1; party <= 3; party++) {
            World.playerCount = (byte) party;
            GameScreen.setScreen((byte) 8);
            Phone.frames(6);                     // icons drop in, then rest
        }
        Phone.press(56);                          // main menu
        Phone.press(53);
        assertEquals(2, GameScreen.screenId);
        GameScreen.setScreen((byte) 8);
        Phone.press(50);                          // up from retry wraps to exit
        Phone.press(53);
        assertEquals(19, GameScreen.screenId);
        GameScreen.setScreen((byte) 8);
        Phone.press(53);                          // retry: the save is loaded
        assertEquals(1, GameScreen.screenId);
        Phone.untilPlay();
    }

    @Test
    public void theLastSceneEndsInTheMainMenu() {
        Phone.enterRoom(36, 35);
        Phone.world.nextState = 19;
        Phone.world.gameOver = true;
        Phone.until(18, 3000, true);
        assertTrue(World.special);
        Phone.until(10, 5, false);
        assertEquals(52, GameScreen.dialogId);
        Phone.until(2, 200, true);
        assertFalse(World.special);
        Phone.newGame();                          // a new game after the ending plays as usual
        int y = Phone.leader().x;
        Phone.hold(56, 5);
        assertTrue(Phone.leader().x > y);
    }
}
