/*
 * Runs the MIDlet lifecycle. The first startApp shows a logo canvas and hands it the game thread,
 * which has been created but not started. Later startApp calls and every pauseApp call forward to
 * the game screen's show and hide notifications. The thread switches the display to the game
 * screen, creates the music player and repaints every frameDelay milliseconds until
 * GameScreen.dialogDone is true, then may make a platform request and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import splash.LogoCanvas;

public class GameMIDlet extends MIDlet implements Runnable {
    private static GameMIDlet instance;  // MIDlet 单例
    private GameScreen gameCanvas = new GameScreen();
    /**
     * This is the sleep in milliseconds between repaints, so 70 gives at most about 14 frames per
     * second.
     */
    static short frameDelay = 70;
    private Thread gameThread;
    private boolean firstStart = true;

    public GameMIDlet() {
        instance = this;
    }

    public void startApp() {         // 第一次启动程序时逻辑
        if (firstStart == true) {
            this.firstStart = false;
            this.gameThread = new Thread(this);
            LogoCanvas logoCanvas = new LogoCanvas(gameThread, 240, 320, false, "/logo.png");
            Display.getDisplay(this).setCurrent(logoCanvas);
        } else {      // 恢复游戏时逻辑
            gameCanvas.showNotify();
        }
    }

    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void run() {
        Display.getDisplay(this).setCurrent(this.gameCanvas);
        // 初始化音频模块
        gameCanvas.soundManager = new BackgroundMusic();
        // 按 Logo 画面的设置选择音乐播放模式
        BackgroundMusic.mode = LogoCanvas.preferMidi ? 0 : 1;
        for (; ; ) {
            try {
                // An exception from sleep or repaint reaches continue and re-enters the loop; only
                // a normal exit, with dialogDone true, reaches break.
                while (!GameScreen.dialogDone) {
                    Thread.sleep(frameDelay);
                    gameCanvas.repaint();
                }
            } catch (Exception ex) {
                continue;
            }
            break;
        }
        // 结束进程
        if (GameScreen.dialogResult) {
            // The request is made only when dialogResult is true; if it fails, the trace is
            // printed and the MIDlet still exits.
            try {
                this.platformRequest("http://wap.portal.example/?from=game");
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
