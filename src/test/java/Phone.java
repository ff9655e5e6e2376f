import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts GameMIDlet the way the host does, headless under MicroEmulator, and drives its
 * GameScreen frame by frame: keys go in through keyPressed/keyReleased, frames through paint onto
 * an off-screen Graphics. The logo question stays unanswered, so the MIDlet's own repaint thread
 * never runs and the test alone paces the game.
 */
final class Phone {
    static GameScreen game;
    static World world;
    static Image frame;
    private static Graphics screen;

    static void start() {
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
        game = GameScreen.instance;
        world = (World) field(game, "world");
        frame = Image.createImage(240, 320);
        screen = frame.getGraphics();
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object owner, String name, Class[] types, Object[] args) {
        try {
            Method m = owner.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(owner, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            // Each paint gets the Graphics fresh, as from the device.
            screen.translate(-screen.getTranslateX(), -screen.getTranslateY());
            screen.setClip(0, 0, 240, 320);
            game.paint(screen);
        }
    }

    static void press(int key) {
        game.keyPressed(key);
        frames(1);
    }

    static void hold(int key, int n) {
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
    }

    /** Paints until the screen is reached, pressing OK on dialogues when asked; fails after limit frames. */
    static void until(int screenId, int limit, boolean readDialogues) {
        for (int i = 0; i < limit && GameScreen.screenId != screenId; i++) {
            if (readDialogues && GameScreen.screenId == 10 && i % 3 == 0) {
                game.keyPressed(53);
            }
            frames(1);
        }
        if (GameScreen.screenId != screenId) {
            throw new AssertionError("screen " + GameScreen.screenId + " instead of " + screenId);
        }
    }

    /** Plays on, reading every dialogue, until the player has control in play. */
    static void untilPlay() {
        for (int i = 0; i < 6000 && (GameScreen.screenId != 7 || world.inScene); i++) {
            if (GameScreen.screenId == 10 && i % 3 == 0) {
                game.keyPressed(53);
            }
            frames(1);
        }
        if (GameScreen.screenId != 7 || world.inScene) {
            throw new AssertionError("no control: screen " + GameScreen.screenId + " scene " + world.sceneId + " tick " + world.sceneTick + " dialog " + GameScreen.dialogId);
        }
    }

    /** From the main menu: new game, loading, the intro, play. */
    static void newGame() {
        GameScreen.setScreen((byte) 2);
        GameScreen.menuCursor = 1;
        press(53);
        untilPlay();
    }

    /** Takes a room exit the way World does, then loads the room. */
    static void enterRoom(int room, int from) {
        call(world, "enterRoom", new Class[]{byte.class, byte.class}, new Object[]{new Byte((byte) room), new Byte((byte) from)});
        untilPlay();
    }

    static Actor leader() {
        return world.actors[World.activeIndex];
    }

    /** Key 0 until the hero leads, then a full gauge again. */
    static void lead(int hero) {
        while (World.activeIndex != hero) {
            press(48);
            frames(7);                           // the swap animation
        }
        world.gauge = 40;
    }

    /** Puts the leader, standing, at x, bottom y, facing the direction. */
    static Actor place(int x, int y, int direction) {
        Actor hero = leader();
        hero.x = x;
        hero.y = y;
        hero.direction = (byte) direction;
        hero.setState((byte) 5);
        return hero;
    }

    /** Colour of a placeholder image, which is one flat colour. */
    static int colour(String image) {
        try {
            int[] rgb = new int[1];
            Image.createImage("/images/" + image + ".png").getRGB(rgb, 0, 1, 0, 0, 1, 1);
            return rgb[0] & 0xFFFFFF;
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Pixels of the last frame in that colour. */
    static int shown(int colour) {
        int[] rgb = new int[240 * 320];
        frame.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }
}
