package splash;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Logo screen shown before the game. It draws the logo centred, asks whether music should play
 * (left soft key 是, right soft key 否, or a touch in the bottom corner under each), stores the
 * answer in preferMidi and only then starts the handed-in game thread, exactly once.
 */
public class LogoCanvas extends Canvas {
    /**
     * true when the player chose music; read by the game thread right after it starts.
     */
    public static boolean preferMidi = false;
    private Thread gameThread;
    private int width;
    private int height;
    private Image logo;
    private boolean answered = false;

    /**
     * width and height are the screen the logo fills, in full-screen mode like the game's own
     * canvas; defaultMusic is the music choice until the player answers.
     */
    public LogoCanvas(Thread gameThread, int width, int height, boolean defaultMusic, String imagePath) {
        this.gameThread = gameThread;
        this.width = width;
        this.height = height;
        preferMidi = defaultMusic;
        this.setFullScreenMode(true);
        try {
            this.logo = Image.createImage(imagePath);
        } catch (Exception e) {
            // 没有 Logo 图片时只画底色和问题
            this.logo = null;
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (logo != null) {
            g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setColor(0);
        g.drawString("是否开启音乐？", width / 2, height - 40, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("是", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("否", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * Left soft key answers yes, right soft key no, with the same key codes the game's screens map
     * to the soft keys.
     */
    protected void keyPressed(int keyCode) {
        switch (keyCode) {
            case -6:
            case -21:
            case 21:
                answer(true);
                break;
            case -7:
            case -22:
            case 22:
                answer(false);
                break;
        }
    }

    /**
     * On a touch screen the bottom corners are the soft keys, as on the game's screens: bottom left
     * answers yes, bottom right no.
     */
    protected void pointerPressed(int x, int y) {
        if (y < height - 13)
            return;
        if (x <= 26)
            answer(true);
        else if (x >= width - 26)
            answer(false);
    }

    private synchronized void answer(boolean music) {
        if (answered) {
            return;
        }
        answered = true;
        preferMidi = music;
        gameThread.start();
    }
}
