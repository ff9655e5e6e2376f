/*
 * Runs every screen of the game from one Canvas. screenId chooses what paint draws each frame and
 * how keyPressed reacts: fade, title, loading, menus, help pages, wipes, dialogue or live
 * gameplay. Each paint call advances the current screen's counters by one frame and queues
 * sprites, text and shapes into SceneRenderer with a depth. The shared code after the switch then
 * sorts that queue by depth, draws it and empties it. keyPressed turns device key codes into
 * action codes and lets the hide pause and the two image overlays take every key while they are
 * shown. Otherwise it changes screens through setScreen, which also zeroes the shared menuCursor.
 * Progress goes to and from a single RecordStore record, and touches in fixed screen regions are
 * replayed as key presses.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * One instance is expected. The constructor stores itself in the static instance field, and most
 * screen state (screenId, menuCursor, the dialogue fields) is static, so a second GameScreen would
 * share all of it with the first.
 */
public final class GameScreen extends Canvas {

    private static Font font;
    /**
     * The chained assignment stores the small plain system font (FACE_SYSTEM 0, STYLE_PLAIN 0,
     * SIZE_SMALL 8) in font and then in listFont. Because font is declared above, defaultFont on
     * the next line receives the same object, so all three names refer to one Font.
     */
    private static Font listFont = font = Font.getFont(0, 0, 8);
    private static Font defaultFont = font;
    /**
     * The first screen is 20, the black loading fade. After 32 frames, or on any key, it sets room
     * 11 and opens the title screen 0.
     */
    static byte screenId = 20;
    /**
     * Where the back key leads on screens 4, 6, 23, 27 and 29. setScreen overwrites it on every
     * change, so it only remembers the single screen shown before the current one.
     */
    private static byte previousScreenId = 20;
    /**
     * Its meaning changes with the screen. In list menus it is the highlighted row; in screen 27
     * it is the page; in screens 24 and 25 it is the selected character or help page. In the fade,
     * dialogue and return-to-menu screens it counts frames. setScreen zeroes it on every change,
     * so each screen starts at row, page or frame 0.
     */
    static int menuCursor = 0;
    /**
     * Game state driven by this screen: paint calls its draw and update methods from the screens
     * that show the map. The code after the paint switch also reads world.room on every frame, so
     * it must exist before the first paint.
     */
    private World world;
    static GameScreen instance;
    BackgroundMusic soundManager;
    /**
     * Source rectangles {x, y, width, height} inside image 52, all 62 by 15 pixels, used as menu
     * label graphics. The main menu shows entries 0, 1, 14, 2, 3, 4 and 5 on its seven rows. The
     * pause menu uses 6 to 9 and the help submenu 10 to 13. Single pages use 3, 4, 7 and 10 to 13
     * as headers, and the retry menu uses 0, 9 and 5.
     */
    private byte[][] iconRects = {{0, 0, 62, 15}, {62, 15, 62, 15}, {0, 45, 62, 15}, {0, 30, 62, 15}, {62, 30, 62, 15}, {62, 0, 62, 15}, {0, 0, 62, 15}, {0, 75, 62, 15}, {0, 30, 62, 15}, {0, 60, 62, 15}, {62, 75, 62, 15}, {62, 45, 62, 15}, {62, 60, 62, 15}, {0, 75, 62, 15}, {0, 90, 62, 15}};
    /**
     * Frame counter for drawAnimatedSprite that runs 0 through 9 and wraps. It decides whether the
     * two cursor halves are drawn one pixel further apart this frame.
     */
    private byte animFrame = 0;
    /**
     * Drawn four per page in screen 27; its length sets that screen's page count.
     */
    private static final String[] controlLabels = {"方向上键", "向上移动", "方向下键", "向下移动", "方向左键", "向左移动", "方向右键", "向右移动", "OK键", "发动技能", "数字键1", "数字键3", "切换技能", "数字键0", "切换角色"};
    /**
     * Flipped once per frame in screen 27 so the page arrows alternate between white and red.
     */
    private boolean blinkOn;
    /**
     * Set when a pause-menu row is confirmed. While it is true, paint plays the bar collapsing
     * over five frames and only then acts on menuCursor.
     */
    private boolean menuClosing = false;
    /**
     * Set when the pause menu opens screen 27 or 29, and cleared by their back key or when screen
     * 21 returns to the main menu. The help submenu's back key goes to the pause menu (3) while it
     * is set and to the main menu (2) otherwise.
     */
    private boolean resumeAfterDialog = false;
    /**
     * Frame counter for the pause menu animation. Values 0 to 4 select the bar size being drawn;
     * from 5 on, the open menu shows its rows, or the closing sequence finishes.
     */
    private byte menuTicks = 0;
    /**
     * sin of 0, 10, 20 ... 90 degrees, scaled by 1000. getSine and getCosine fold every angle onto
     * these ten entries.
     */
    private int[] sinTable = {0, 174, 342, 500, 643, 766, 866, 940, 985, 1000};
    /**
     * Title-screen frame counter. keyPressed ignores keys until it reaches 12; from then on paint
     * keeps it cycling through 12..18 to blink the prompt.
     */
    private byte introTick = 0;
    /**
     * Overlay flag checked before screenId in both paint and keyPressed. While it or
     * showExitDialog is set, the screen underneath neither draws nor receives keys.
     */
    private static boolean showInfoDialog;
    private static boolean showExitDialog;
    /**
     * Picture loaded from /last.png when an overlay opens and drawn centered behind the overlay
     * text. If loading fails it stays null and only the text appears.
     */
    private static Image dialogImage;
    /**
     * Answers from the overlays. The left soft key sets dialogResult true together with
     * dialogDone; the right soft key on the exit overlay sets it false. This class only writes
     * these two fields and never clears them.
     */
    static boolean dialogResult;
    static boolean dialogDone;
    /**
     * Text lines drawn centered on both overlays, one every 20 pixels.
     */
    private static String[] promoLines = {"更多精彩游戏", "尽在游戏频道", "\n\nwap.portal.example"};
    private byte iconStep = 0;
    /**
     * Index into shakeOffsets for the room title banner in screen 16. It returns to 0 after the
     * last entry, which is the frame on which the banner ends.
     */
    private byte titleStep = 0;
    /**
     * Five frames {x, y, width, height} of the dialogue panel in image 56, from the empty frame 0
     * to the full 240 by 65 panel at 4. The dialogue screen plays frames 0 to 3 with menuCursor to
     * open the panel and 4 down to 1 to close it.
     */
    private short[][] charIconRects = {{0, 0, 0, 0}, {102, 93, 32, 5}, {0, 92, 100, 9}, {0, 65, 176, 27}, {0, 0, 240, 65}};
    /**
     * Offset of each panel frame from the bottom-left of the screen, paired index for index with
     * charIconRects.
     */
    private byte[][] charIconOffsets = {{0, 0}, {72, -28}, {38, -26}, {0, -17}, {0, 0}};
    /**
     * Position in the next-page arrow's six-frame pattern on the dialogue screen; it wraps at 6.
     */
    private byte blinkPhase = 0;
    /**
     * Every dialogue line, indexed by dialogId. The dialogue screen cuts each one into lines of
     * charsPerLine characters and shows two lines at a time.
     */
    private static String[] battleDialogs = {"\u5509\uff0c\u6c34\u60a3\u8d8a\u6765\u8d8a\u4e25\u91cd\u4e86\uff01",
            "\u8fde\u5584\u9a6d\u6c34\u7684\u6c34\u957f\u8001\u90fd\u5bf9\u707e\u60c5\u675f\u624b\u65e0\u7b56\u2026",
            "\u65f1\u60c5\u521a\u521a\u7f13\u89e3\uff0c\u6c34\u707e\u5c31\u63a5\u8e35\u800c\u81f3\u2026\u96be\u9053\u795e\u7075\u771f\u7684\u8bc5\u5492\u4e86\u6211\u8bfa\u65af\u738b\u65cf\uff1f",
            "\u4fee\u6bbf\u4e0b\u8bf4\u2026\u5e1d\u745f\u4f60\u662f\u795e\u7075\u9009\u4e2d\u7684\u8bfa\u65af\u5927\u9646\u7684\u7edf\u6cbb\u8005\uff0c\u5176\u4ed6\u4eba\u5f53\u7687\u5e1d\u7684\u8bdd\uff0c\u5c31\u4f1a\u6709\u707e\u96be\u964d\u4e34\u7684\uff01",
            "\uff08\u751f\u6c14\uff09\u90a3\u662f\u4ed6\u60f3\u5077\u61d2\uff01\u4ed6\u7687\u5e1d\u505a\u7684\u4e5f\u86ee\u597d\u7684\uff0c\u8bfa\u65af\u5927\u9646\u8fd8\u6709\u5f88\u591a\u4e8b\u60c5\u7b49\u7740\u6211\u53bb\u505a\uff0c\u4e0d\u4e00\u5b9a\u975e\u8981\u5f53\u7687\u5e1d\u3002",
            "\u5c31\u662f\uff01\u5e1d\u745f\uff0c\u4f60\u90a3\u4e2a\u7687\u5f1f\u8981\u662f\u6062\u590d\u81ea\u7531\u8eab\u4e86\uff0c\u80af\u5b9a\u5929\u5929\u7f20\u7740\u9732\u53ef\uff01\u53ef\u6076\uff01",
            "\u4f60\u4eec\u5f88\u95f2\u5417\uff1f\u5feb\u70b9\u60f3\u60f3\u6709\u4ec0\u4e48\u529e\u6cd5\u53ef\u4ee5\u9000\u53bb\u5927\u6c34\u554a\uff1f\u51fa\u884c\u524d\u6c34\u957f\u8001\u8fd8\u7279\u610f\u6559\u6211\u4e86\u3010\u9a6d\u6c34\u5492\u3011\u3002",
            "\u504f\u5fc3\u7684\u6c34\u957f\u8001\uff0c\u4ec0\u4e48\u90fd\u4e0d\u6559\u6211\u3002\u603b\u4e4b\uff0c\u5148\u53bb\u7687\u5bab\u627e\u5e1d\u745f\u7684\u53ef\u6076\u5f1f\u5f1f\u5427\uff0c\u95ee\u95ee\u4ed6\u6709\u5173\u56fd\u5e08\u7684\u4e8b\u60c5\u3002",
            "\u6069\uff0c\u6c34\u957f\u8001\u8bf4\u8fd9\u6b21\u6c34\u60a3\u662f\u5728\u56fd\u5e08\u6d88\u5931\u4e4b\u540e\u7acb\u5373\u51fa\u73b0\u7684\uff0c\u8fd9\u91cc\u9762\u6709\u8e4a\u8df7\u2026\u5e94\u8be5\u8ddf\u56fd\u5e08\u8131\u4e0d\u4e86\u5173\u7cfb\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u57fa\u7840\u8bb2\u4e09\u4eba\u7ec4\u961f\u65f6\u5019\uff0c\u952e\u76d80\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272\uff0c1\u53f7\u952e\u62163\u53f7\u952e\u53ef\u4ee5\u5207\u6362\u5f53\u524d\u89d2\u8272\u7684\u6280\u80fd\uff0c5\u53f7\u952e\u65bd\u5c55\u5f53\u524d\u6280\u80fd\u3002\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709\u81ea\u5df1\u7279\u6b8a\u7684\u6280\u80fd\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u4e00\u8bb2\u5f53\u9760\u8fd1\u7a7a\u7bb1\u5b50\u5e76\u4e14\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u952e\u76d85\u53f7\u952e\u53ef\u4ee5\u6276\u4f4f\u7bb1\u5b50\uff0c\u6276\u4f4f\u7bb1\u5b50\u540e\u53ef\u4ee5\u6309\u65b9\u5411\u952e\u62d6\u62c9\u7bb1\u5b50\u6216\u518d\u6309\u4e0b5\u53f7\u952e\u677e\u5f00\u7bb1\u5b50\u3002\u6ce8\u610f\uff1a\u6bcf\u4e2a\u7bb1\u5b50\u90fd\u6709\u81ea\u5df1\u53ef\u79fb\u52a8\u7684\u8303\u56f4\u3002\u961f\u4f0d\u4e2d\u53ea\u6709\u4e00\u4e2a\u4eba\u65f6\uff0c\u53ea\u80fd\u63a8\u52a8\u7a7a\u7bb1\u5b50\uff1b\u4e24\u4e2a\u4eba\u65f6\uff0c\u53ef\u4ee5\u63a8\u52a8\u534a\u6ee1\u6c34\u7684\u7bb1\u5b50\uff1b\u4e09\u4e2a\u4eba\u65f6\u53ef\u4ee5\u63a8\u52a8\u6ee1\u6c34\u7bb1\u5b50\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u4e8c\u8bb2\u5149\u4e4b\u7403\u5728\u88ab\u5149\u5c5e\u6027\u9b54\u6cd5\u51fb\u4e2d\u81ea\u52a8\u6253\u5f00\uff0c\u6240\u63a7\u5236\u7684\u6805\u680f\u81ea\u52a8\u964d\u4e0b\u3002\u5170\u4fee\u65af\u7684\u6b66\u5668\u5e26\u6709\u5149\u5c5e\u6027\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u4e09\u8bb2\u5e1d\u745f\u62e5\u6709\u3010\u5149\u4e4b\u955c\u3011\u6280\u80fd\uff0c\u5c5e\u4e8e\u5149\u5c5e\u6027\u9b54\u6cd5\uff0c\u53ef\u4ee5\u6253\u5f00\u8f83\u8fdc\u5904\u7684\u5149\u4e4b\u7403",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u56db\u8bb2\u6728\u5934\u6309\u94ae\u9700\u8981\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\u8e29\u7740\u5c31\u53ef\u4ee5\u5f00\u542f\uff0c\u7a7a\u7bb1\u5b50\u53ef\u4ee5\u4ee3\u66ff\u4e00\u4e2a\u4eba\u7684\u91cd\u91cf\uff1b\u77f3\u5934\u6309\u94ae\u9700\u8981\u4e24\u4e2a\u4eba\u7684\u91cd\u91cf\u624d\u53ef\u4ee5\u5f00\u542f\uff0c\u534a\u6ee1\u6c34\u7bb1\u5b50\u53ef\u4ee5\u4ee3\u66ff\u4e24\u4e2a\u4eba\u7684\u91cd\u91cf\uff1b\u91d1\u5c5e\u6309\u94ae\u5fc5\u987b\u8981\u4e09\u4e2a\u4eba\u8e29\u7740\u6216\u6ee1\u6c34\u7bb1\u5b50\u538b\u7740\u624d\u80fd\u5f00\u542f\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u4e94\u8bb2\u5343\u4e07\u522b\u8bd5\u56fe\u7528\u624b\u53bb\u63a8\u5c16\u523a\u7bb1\u5b50\uff0c\u751a\u81f3\u8fde\u9760\u7684\u592a\u8fd1\u90fd\u4f1a\u88ab\u523a\u4f24\u5230\u3002\u5170\u4fee\u65af\u62e5\u6709\u3010\u6c14\u65cb\u9556\u3011\u6280\u80fd\uff0c\u53ef\u4ee5\u8fdc\u8ddd\u79bb\u63a8\u52a8\u7a7a\u7684\u7bb1\u5b50\uff0c\u5305\u62ec\u65e0\u6cd5\u8fd1\u8eab\u7684\u5c16\u523a\u7bb1\u5b50\u3002\u4f5c\u4e3a\u796d\u53f8\u7684\u6211\uff0c\u53ef\u4ee5\u65bd\u5c55\u3010\u8840\u7075\u6280\u3011\uff0c\u5feb\u901f\u7684\u6062\u590d\u4f24\u53e3\u3002",
            "\u9732\u53ef\u626b\u76f2\u8bb2\u5ea7\u7b2c\u516d\u8bb2\u6c34\u957f\u8001\u6559\u7ed9\u6211\u7684\u3010\u9a6d\u6c34\u5492\u3011\u53ef\u4ee5\u5728\u4e00\u5b9a\u8303\u56f4\u4e4b\u5185\u642c\u8fd0\u5c11\u91cf\u6c34\u3002\u6c34\u9053\u3001\u6c34\u5751\u3001\u7bb1\u5b50\u91cc\u9762\u7684\u6c34\u90fd\u53ef\u4ee5\u642c\u8fd0\u3002\u8fdb\u5165\u642c\u6c34\u72b6\u6001\u65f6\u6309\u4e0b\u53f3\u8f6f\u952e\u53ef\u4ee5\u9000\u51fa\u642c\u6c34\u72b6\u6001\u3002",
            "\u795e\u2026\u795e\u8c15\u3002\u6211\u611f\u89c9\u4e86\u5b83\u5728\u53ec\u5524\u6211\u3002",
            "\u9732\u53ef\u5b66\u4f1a\u4e86\u65b0\u6280\u80fd\u4e00\u7ea7\u3010\u51b0\u6676\u9a6d\u3011\uff0c\u53ef\u4ee5\u5728\u6c34\u9762\u4e0a\u6216\u8005\u6ee1\u6c34\u7684\u6c34\u5751\u8868\u9762\u5236\u9020\u4e24\u5757\u51b0\u5c42\u4f9b\u961f\u4f0d\u901a\u8fc7\uff0c\u540c\u6837\u4e5f\u53ef\u4ee5\u4f7f\u7bb1\u5b50\u901a\u8fc7\u3002",
            "\u5f53\u524d\u89d2\u8272\u4e3a\u9732\u53ef\uff0c\u5e76\u4e14\u7d27\u8d34\u6c34\u57df\uff0c\u53f3\u4e0b\u89d2\u51fa\u73b0\u63d0\u793a\u65f6\uff0c\u6309\u4e0b\u952e\u76d85\u53f7\u952e\u6216\u5bfc\u822aOK\u952e\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
            "\u6c34\u5751\u52a0\u6ee1\u6c34\u4e4b\u540e\u53ef\u4ee5\u65bd\u5c55\u3010\u51b0\u6676\u9a6d\u3011\u3002",
            "\u5fc3\u77f3\u53ef\u4ee5\u589e\u52a0\u5f53\u524d\u89d2\u8272\u7684\u6700\u5927\u751f\u547d\u503c\uff0c\u6bcf\u4f4d\u4e3b\u89d2\u7684\u751f\u547d\u503c\u4e0a\u9650\u4e3a6\u3002",
            "--\u6e38\u620f\u5df2\u4fdd\u5b58----\u4f53\u529b\u5df2\u6062\u590d--", "\u554a\uff1f\u5973\u795e\uff1f",
            "\u54ea\u91cc\uff1f\u54ea\u91cc\u6709\u5973\u795e\uff1f",
            "\u2026\u53f8\u5e93\u5927\u4eba\uff0c\u8fd9\u4f4d\u662f\u6211\u7684\u597d\u53cb\uff0c\u9732\u53ef\u3002",
            "\u2026\u5c0a\u656c\u7684\u5e1d\u745f\u6bbf\u4e0b\uff01\u60a8\u8fd9\u662f\u53bb\u54ea\u513f\uff1f",
            "\u6211\u8fd9\u662f\u53bb\u51fa\u5bab\u8ffd\u6355\u524d\u56fd\u5e08\u3002",
            "\u5e1d\u745f\u6bbf\u4e0b\uff0c\u965b\u4e0b\u975e\u5e38\u60f3\u5ff5\u60a8\uff0c\u965b\u4e0b\u4ea4\u4ee3\u4e86\u2026\u6ca1\u6709\u4ed6\u7684\u5141\u8bb8\uff0c\u60a8\u4e0d\u80fd\u2026\u79bb\u5f00\u7687\u5bab\u2026",
            "\u53ef\u6076\uff01\u5e1d\u745f\uff01\u4f60\u7684\u7687\u5f1f\u771f\u8ba9\u4eba\u8ba8\u538c\u3002",
            "\u5509\uff0c\u7b97\u4e86\uff0c\u6211\u4eec\u4e34\u8d70\u4e4b\u524d\u53bb\u770b\u770b\u4ed6\u5427\uff01",
            "\u4fee\u965b\u4e0b\u4e00\u5b9a\u4f1a\u5f88\u9ad8\u5174\u7684\uff0c\u4ed6\u73b0\u5728\u5728\u7687\u5bab\u91cc\u9762\u3002\u6211\u4e00\u4f1a\u53bb\u5730\u4e0b\u5de5\u4e8b\u770b\u770b\uff0c\u5931\u966a\u3002",
            "\u5927\u4f19\u513f\u90fd\u8bf4\u8fd9\u6b21\u5927\u6c34\u662f\u56fd\u5e08\u641e\u7684\u9b3c\uff01",
            "\u5927\u6c34\u4e0d\u4f46\u6df9\u4e86\u6211\u5bb6\u7684\u7530\uff0c\u8fd8\u51b2\u6bc1\u4e86\u6211\u7684\u623f\u5b50\uff01",
            "\u65f1\u60c5\u521a\u521a\u8fc7\u53bb\uff0c\u5927\u6c34\u53c8\u6765\u4e86\uff01\u5509\u2026\u4eba\u95f4\u70bc\u72f1\u554a\uff01",
            "\u5e1d\u745f\u6bbf\u4e0b\u554a\uff0c\u60a8\u8d76\u5feb\u56de\u6765\u4e3b\u6301\u5927\u5c40\u5427\u3002",
            "\u96e8\u4e0b\u4e86\u5feb\u4e24\u4e2a\u6708\u4e86\uff0c\u9664\u4e86\u5730\u52bf\u9ad8\u7684\u5730\u65b9\uff0c\u5176\u4ed6\u90fd\u7ed9\u6df9\u6ca1\u4e86\u3002",
            "\u6ca1\u6709\u4fee\u6bbf\u4e0b\u7684\u547d\u4ee4\uff0c\u8c01\u4e0d\u80fd\u8fdb\u5165\u5730\u4e0b\u9632\u5fa1\u5de5\u4e8b\u3002",
            "\u7687\u5144\uff01\u4f60\u4eec\u53ef\u9732\u9762\u5566\uff01",
            "\u5e1d\u745f\u7684\u574f\u5f1f\u5f1f\uff01\u4f60\u4e3a\u4ec0\u4e48\u4e0d\u653e\u6211\u4eec\u79bb\u5f00\u554a\uff1f",
            "\u5f53\u7136\u4e3a\u4e86\u7f8e\u4e3d\u7684\u9732\u53ef\u4e86\uff01\u7687\u5144\uff0c\u6211\u7528\u7687\u4f4d\u4e0e\u4f60\u4ea4\u6362\u9732\u53ef\u7684\u7231\u60c5\u7684\u63d0\u8bae\u4f60\u8003\u8651\u7684\u600e\u4e48\u6837\u4e86\uff1f",
            "\u2026\u2026",
            "\u522b\u95f9\u4e86\uff0c\u867d\u7136\u56fd\u5e08\u8d25\u8d70\uff0c\u4f46\u662f\u56fd\u4e2d\u5c40\u52bf\u52a8\u8361\uff0c\u8fd9\u4e2a\u65f6\u5019\u7687\u4f4d\u4e0d\u53ef\u51fa\u73b0\u4efb\u4f55\u6ce2\u52a8\uff0c\u5426\u5219\u4f1a\u52a8\u6447\u4e09\u519b\u519b\u5fc3\u7684\uff01",
            "\u5e1d\u745f\u6bbf\u4e0b\u6240\u8a00\u6781\u662f\u554a\uff01\u8fd8\u8bf7\u965b\u4e0b\u4e0e\u6bbf\u4e0b\u5171\u5546\u9000\u654c\u826f\u7b56\uff01",
            "\u63a3\u2026\uff1f\u4f60\u8fd9\u8eab\u6253\u626e\u2026\uff1f",
            "\u54e6\uff0c\u63a3\u5df2\u7ecf\u662f\u6211\u56fd\u7684\u62a4\u56fd\u5927\u5c06\u519b\u4e86\uff01",
            "\u54e6\uff1f\u606d\u559c\u4f60\u554a\uff01\u63a3\uff01\u54e6\uff0c\u63a3\u5c06\u519b\uff01",
            "\u8c22\u8c22\uff01\u4e0d\u8fc7\uff0c\u6211\u8fd9\u5927\u5c06\u519b\u662f\u4e34\u5371\u53d7\u547d\u7684\uff0c\u56fd\u5e08\u722a\u7259\u63a7\u5236\u4e0b\u7684\u53db\u519b\u5df2\u7ecf\u903c\u8fd1\u7687\u5bab\u4e86\uff0c\u8fd8\u8bf7\u5404\u4f4d\u62ff\u51fa\u4e2a\u9000\u654c\u4e4b\u7b56\u554a\uff01",
            "\u4fee\uff0c\u740f\u8001\u5e08\u73b0\u5728\u5728\u90a3\u91cc\uff1f",
            "\u740f\u8001\u5e08\uff1f\u90a3\u4e2a\u8001\u5934\u628a\u81ea\u5df1\u9501\u5728\u4e66\u658b\u91cc\u4e0d\u51fa\u6765\uff0c\u90fd\u597d\u51e0\u5e74\u4e86\uff01\u4f60\u95ee\u4ed6\u5e72\u5417\uff1f",
            "\u8fd9\u6837\u7684\uff0c\u6700\u8fd1\u6211\u7684\u68a6\u4e2d\u8001\u662f\u6709\u4eba\u5728\u8bf4\u8d77\u8fd9\u4e2a\u540d\u5b57\uff0c\u6c34\u957f\u8001\u8bf4\u8fd9\u4e2a\u4eba\u6709\u53ef\u80fd\u662f\u89e3\u6211\u4eec\u773c\u4e0b\u71c3\u7709\u4e4b\u6025\u7684\u667a\u8005\u3002",
            "\u8fd9\u51e0\u5e74\u90fd\u662f\u53f8\u5e93\u8d1f\u8d23\u4ed6\u4e0e\u5916\u754c\u7684\u6c9f\u901a\u4e8b\u5b9c\uff0c\u4f60\u4eec\u8ba9\u53f8\u5e93\u5e26\u4f60\u4eec\u53bb\u5427\u3002\u4ed6\u5e94\u8be5\u5728\u5730\u4e0b\u5de5\u4e8b\u89c6\u5bdf\uff0c\u4f60\u4eec\u53bb\u770b\u770b\u5427\u3002",
            "\u5feb\u53bb\u627e\u53f8\u5e93\u5427\uff0c\u7167\u987e\u597d\u9732\u53ef\u3002",
            "\u6211\u4e00\u5b9a\u7167\u987e\u597d\u4fee\u6bbf\u4e0b\uff0c\u5bf9\u8bfa\u65af\u738b\u56fd\u97a0\u8eac\u5c3d\u7601\u3002",
            "\u526f\u53f8\u5e93\u5927\u4eba\uff0c\u770b\u89c1\u53f8\u5e93\u5927\u4eba\u4e86\u5417\uff1f",
            "\u53f8\u5e93\u5927\u4eba\u521a\u4ece\u6211\u8fd9\u8fdb\u5165\u5730\u4e0b\u9632\u5fa1\u5de5\u4e8b\u3002",
            "\u662f\u8fd9\u6837\u7684\uff0c\u5949\u4fee\u6bbf\u4e0b\u7684\u547d\u4ee4\uff0c\u6211\u4eec\u9a6c\u4e0a\u5f97\u627e\u5230\u53f8\u5e93\u5927\u4eba\u3002",
            "\u597d\u7684\uff0c\u5e1d\u745f\u6bbf\u4e0b\uff0c\u60a8\u8bf7\u3002\u5730\u4e0b\u9632\u5fa1\u5de5\u4e8b\u9519\u7efc\u590d\u6742\uff0c\u8bf7\u60a8\u6ce8\u610f\u5b89\u5168\u3002",
            "\u5f88\u957f\u65f6\u95f4\u6ca1\u6709\u89c1\u740f\u5e08\u5085\u4e86\uff0c\u5feb\u6709\u4e09\u5e74\u4e86\u5427\u3002",
            "\u5170\u4fee\u65af\u5b66\u4f1a\u4e86\u65b0\u6280\u80fd\u3010\u6c14\u65cb\u87ba\u3011\uff0c\u5728\u76f8\u901a\u7684\u6392\u6c14\u5b54\u5185\u5f62\u6210\u6c14\u6d41\uff0c\u53ef\u4ee5\u9876\u5f00\u53cd\u8fc7\u6765\u7684\u7bb1\u5b50\u3002",
            "\u9732\u53ef\u3010\u51b0\u6676\u9a6d\u3011\u6280\u80fd\u5347\u4e3a\u4e8c\u7ea7\uff0c\u73b0\u5728\u53ef\u4ee5\u5236\u9020\u4e09\u5757\u51b0\u5c42\u3002",
            "\u9732\u53ef\u3010\u51b0\u6676\u9a6d\u3011\u6280\u80fd\u5347\u4e3a\u4e09\u7ea7\uff0c\u73b0\u5728\u53ef\u4ee5\u5236\u9020\u56db\u5757\u51b0\u5c42\u3002",
            "\u53f8\u5e93\u5927\u4eba\u7ec8\u4e8e\u627e\u5230\u4f60\u4e86\u3002",
            "\u5c0a\u656c\u7684\u5e1d\u745f\u6bbf\u4e0b\u3001\u9732\u53ef\u5973\u795e\u3001\u5170\u4fee\u65af\u5927\u4eba\uff0c\u4f60\u4eec\u597d\uff01\u627e\u5728\u4e0b\u6709\u4ec0\u4e48\u4e8b\u60c5\u5417\uff1f",
            "\u4f60\u77e5\u9053\u600e\u4e48\u53bb\u740f\u5e08\u5085\u90a3\u513f\u5417\uff1f",
            "\u740f\u5e08\u5085\uff1f\u4ed6\u4e0d\u89c1\u5916\u4eba\u5df2\u7ecf\u5f88\u4e45\u4e86\u3002",
            "\u662f\u7684\uff0c\u6211\u4eec\u6709\u5f88\u91cd\u8981\u7684\u4e8b\u60c5\u8981\u89c1\u740f\u5e08\u5085\u3002",
            "\u6bbf\u4e0b\u8bf7\u968f\u6211\u6765\uff0c\u6211\u5728\u526f\u53f8\u5e93\u90a3\u7b49\u4f60\u4eec\u3002",
            "\u740f\u5e08\u5085\u5c31\u5728\u91cc\u9762\uff0c\u6211\u8fd9\u5c31\u4e3a\u60a8\u6253\u5f00\u8bfa\u65af\u4e4b\u77f3\u3002\u8bfa\u65af\u4e4b\u77f3\u5492\uff01\u5f00\uff01",
            "\u8bfa\u65af\u4e4b\u77f3\u5df2\u7ecf\u964d\u4e0b\uff0c\u6bbf\u4e0b\u60a8\u8bf7\u3002",
            "\u6709\u52b3\u53f8\u5e93\u5927\u4eba\uff0c\u6211\u4eec\u8fd9\u5c31\u53bb\u627e\u740f\u8001\u5e08\u3002",
            "\u740f\u5e08\u5085\uff01\u597d\u4e45\u4e0d\u89c1\u4e86\uff01\u4f60\u8fd8\u597d\u5417?",
            "\u554a\uff01\u5e1d\u745f\u6bbf\u4e0b\uff01\u60a8\u600e\u4e48\u6709\u7a7a\u6765\u770b\u6211\u8fd9\u4e2a\u8001\u5934\u5b50\uff1f",
            "\u8fd9\u6837\u7684\uff0c\u6700\u8fd1\u6211\u7684\u68a6\u4e2d\u8001\u662f\u6709\u4eba\u5728\u8bf4\u8d77\u8fd9\u4e2a\u540d\u5b57\uff0c\u6c34\u957f\u8001\u8bf4\u60a8\u6709\u53ef\u80fd\u662f\u89e3\u6211\u4eec\u773c\u4e0b\u6c34\u60a3\u7684\u667a\u8005\u3002",
            "\u6c34\u60a3\uff1f\u6211\u53ef\u6ca1\u6709\u4e3b\u610f\uff0c\u6211\u53ea\u4f1a\u5173\u5fc3\u6211\u7684\u673a\u68b0\u5b9d\u8d1d\u3002\u524d\u4e00\u9635\u5b50\uff0c\u6211\u53d1\u73b0\u6211\u7684\u4e09\u4e2a\u673a\u68b0\u5b9d\u8d1d\u7684\u56fe\u7eb8\u4e22\u4e86\uff0c\u53ef\u80fd\u88ab\u4eba\u5077\u53bb\u4e86\u3002",
            "\u4ec0\u4e48\uff01\uff1f\u8981\u662f\u6709\u574f\u4eba\u5236\u9020\u51fa\u60a8\u7684\u673a\u68b0\u5b9d\u8d1d\uff0c\u5e76\u7528\u6765\u505a\u574f\u4e8b\u7684\u8bdd\uff0c\u90a3\u592a\u53ef\u6015\u4e86\u3002",
            "\u90a3\u6211\u548c\u4f60\u4eec\u8bf4\u8bf4\u8fd9\u4e09\u4e2a\u673a\u68b0\u7684\u60c5\u51b5\u5427\u3002",
            "\u9996\u5148\u662f\u3010\u7834\u5c71\u3011\uff0c\u7075\u5de7\u578b\u6218\u6597\u673a\u5668\u4eba\uff0c\u64c5\u957f\u5f39\u8df3\uff0c\u5de5\u4e1a\u4e0a\u5e38\u7528\u5b83\u6765\u6253\u5efa\u7b51\u7684\u5730\u57fa\uff0c\u519b\u4e8b\u4e0a\u591a\u7528\u5b83\u6765\u4fa6\u5bdf\u3002\u7075\u6d3b\u7684\u52a8\u4f5c\u4f7f\u5f97\u4ed6\u5f88\u96be\u88ab\u8fd1\u8eab\u653b\u51fb\u5230\u3002",
            "\u8fd9\u53f0\u673a\u5668\u53eb\u3010\u62d6\u5934\u3011\uff0c\u5f3a\u5927\u7684\u7275\u5f15\u88c5\u7f6e\u4f7f\u5f97\u4ed6\u80fd\u62d6\u52a8\u5f88\u91cd\u7684\u4e1c\u897f\uff0c\u4f46\u662f\u5f88\u5bb9\u6613\u5931\u53bb\u91cd\u5fc3\u800c\u7ffb\u6389\uff0c\u4e00\u65e6\u7ffb\u6389\u4e86\uff0c\u5b83\u5c31\u548c\u4e00\u63a8\u70c2\u94c1\u4e00\u6837\u3002",
            "\u6700\u540e\u8fd9\u4e2a\u662f\u3010\u65ad\u79bb\u3011\uff0c\u53ea\u8981\u5c06\u6c34\u653e\u8fdb\u5b83\u8eab\u4f53\u91cc\u9762\uff0c\u5c31\u4f1a\u81ea\u5df1\u8fd0\u884c\uff0c\u53d6\u51fa\u6c34\u5219\u505c\u6b62\u3002",
            "\u5176\u4ed6\u7684\u4e8b\u60c5\u6211\u5c31\u4e0d\u77e5\u9053\u4e86\uff0c\u6211\u5728\u8fd9\u5df2\u7ecf\u5f88\u4e45\u4e86\u3002",
            "\u600e\u4e48\u529e\uff1f\u96be\u9053\u740f\u5e08\u5085\u5e2e\u4e0d\u4e86\u6211\u4eec\u5417\uff1f\u90a3\u4e3a\u4ec0\u4e48\u6c34\u957f\u8001\u8bf4\u8ba9\u6211\u4eec\u597d\u597d\u4fdd\u7ba1\u740f\u5e08\u5085\u7ed9\u6211\u4eec\u7684\u5fa1\u6c34\u73e0\u5462\uff1f",
            "\u5fa1\u6c34\u73e0\uff1f\u4f60\u4eec\u662f\u6765\u627e\u5fa1\u6c34\u73e0\u7684\u5417\uff1f\u65e9\u8bf4\u561b\uff01\u7ed9\u6211\u73e0\u5b50\u7684\u5929\u795e\u53ea\u544a\u8bc9\u6211\u6709\u4eba\u4f1a\u6765\u627e\uff0c\u4e5f\u4e0d\u8bf4\u4ec0\u4e48\u65f6\u5019\u6765\u627e\uff0c\u5bb3\u7684\u6211\u51e0\u5e74\u90fd\u6ca1\u51fa\u8fc7\u95e8\uff0c\u5509\u2026",
            "\u60a8\u8fd9\u4e48\u957f\u65f6\u95f4\u4e00\u76f4\u5446\u5728\u8fd9\uff0c\u96be\u9053\u5c31\u662f\u2026",
            "\u662f\u554a\uff01\u5feb\u70b9\u62ff\u53bb\uff0c\u62ff\u53bb\u3002\u6211\u7ec8\u4e8e\u53ef\u4ee5\u53bb\u5468\u6e38\u5929\u4e0b\u3001\u9605\u89c8\u540d\u4e66\u5178\u7c4d\u4e86\uff01\u5509\uff0c\u4e00\u4e2a\u7834\u73e0\u5b50\uff0c\u6211\u7814\u7a76\u4e86\u51e0\u5e74\uff0c\u4e5f\u4e0d\u77e5\u9053\u6709\u5565\u7528\u5904\u3002",
            "\u8c22\u8c22\u60a8\u4e86\uff01\u5e1d\u745f\uff0c\u6211\u4eec\u627e\u53f8\u5e93\u5927\u4eba\u5427\uff0c\u770b\u770b\u4ed6\u6709\u4ec0\u4e48\u529e\u6cd5\u3002",
            "\u8fd9\u91cc\u8fd8\u6709\u53e6\u5916\u4e00\u6761\u8def\u80fd\u901a\u7687\u5bab\uff0c\u4f60\u4eec\u5feb\u53bb\u5427\u3002",
            "\u5e1d\u745f\u5b66\u4f1a\u4e86\u65b0\u7684\u6280\u80fd\u3010\u5149\u4e4b\u8f6e\u3011\uff0c\u53ef\u4ee5\u65bd\u5c55\u51fa\u6709\u5f27\u5ea6\u7684\u3010\u5149\u4e4b\u955c\u3011\uff0c\u53ef\u4ee5\u51fb\u4e2d\u76f4\u7ebf\u65b9\u5411\u4e0a\u6709\u969c\u788d\u7684\u5149\u4e4b\u7403\u3002\u65bd\u653e\u65f6\u6ce8\u610f\u5e1d\u745f\u7684\u9762\u5411\u548c\u4f4d\u7f6e\u3002",
            "\u9732\u53ef\u5973\u795e\uff01\u4f60\u4eec\u5feb\u79bb\u5f00\u8fd9\u91cc\u5427\uff01\u53db\u519b\u6740\u8fdb\u6765\u4e86\uff01",
            "\u600e\u4e48\u53c8\u53eb\u6211\u5973\u795e\u4e86\u963f\uff1f\u6211\u4e0d\u662f\u5973\u795e\u54e6\uff01",
            "\u522b\u7ba1\u8fd9\u4e48\u591a\u4e86\uff0c\u53db\u519b\u6740\u8fdb\u6765\u6765\u4e86\uff01\u4f60\u4eec\u8d76\u7d27\u79bb\u5f00\u8fd9\u91cc\u5427\u3002",
            "\u53f8\u5e93\u5927\u4eba\uff0c\u90a3\u60a8\u600e\u4e48\u529e\uff1f\u6211\u7687\u5f1f\u4fee\u5462\uff1f",
            "\u965b\u4e0b\u5728\u63a3\u5c06\u519b\u4fdd\u62a4\u4e0b\uff0c\u5e94\u8be5\u5f88\u5b89\u5168\uff0c\u5feb\uff01\u6211\u63a9\u62a4\u5927\u5bb6\u79bb\u5f00\u8fd9\u91cc\uff01",
            "\u6211\u5f97\u5e26\u7740\u6211\u5f1f\u5f1f\u4e00\u8d77\u79bb\u5f00\u8fd9\u91cc\uff01\u5170\u4fee\u65af\uff01\u4f60\u5e26\u7740\u9732\u53ef\u5148\u79bb\u5f00\u7687\u5bab\u5427\uff01",
            "\u522b\u8bf4\u4e86\uff0c\u5168\u90e8\u4e00\u8d77\u8d70\uff01\u8bfa\u65af\u4e4b\u77f3\u5492\uff01\u8d77\uff01",
            "\u77f3\u5934\u53ea\u80fd\u62b5\u6321\u4e00\u4f1a\uff0c\u6bbf\u4e0b\u901f\u53bb\u7687\u5bab\u548c\u4fee\u965b\u4e0b\u5546\u8bae\u4e00\u8d77\u79bb\u5f00\u3002",
            "\u7687\u5144\uff01\u4f60\u600e\u4e48\u56de\u6765\u4e86\uff1f\u8fd8\u628a\u9732\u53ef\u5e26\u6765\u4e86\uff01\u8fd9\u91cc\u5371\u9669\uff01",
            "\u5e1d\u745f\u7684\u5f1f\u5f1f\uff0c\u4f60\u8ddf\u6211\u4eec\u4e00\u8d77\u8d70\u5427\uff01\u53db\u519b\u90fd\u6253\u8fdb\u6765\u4e86\uff01",
            "\u4fee\uff01\u6682\u65f6\u79bb\u5f00\u8fd9\u91cc\u907f\u4e00\u907f\uff01",
            "\u662f\u554a\uff01\u4fee\uff0c\u7b49\u5e73\u53db\u4e4b\u540e\u518d\u56de\u6765\u5427\uff1f",
            "\u5475\u5475\uff0c\u9732\u53ef\uff0c\u592a\u597d\u4e86\uff0c\u4f60\u7b2c\u4e00\u6b21\u8bf4\u8fd9\u4e48\u5173\u5fc3\u6211\u7684\u8bdd\u5462\uff01\u2026\u63a3\uff01\u4f60\u5e26\u7740\u7687\u5144\u4ed6\u4eec\u4ece\u504f\u6bbf\u79bb\u5f00\uff01\u6211\u5728\u8fd9\u91cc\u5148\u62b5\u6321\u4e00\u6bb5\u65f6\u95f4\uff01",
            "\u4fee\uff01\u4f60\u8ddf\u6211\u4eec\u4e00\u8d77\u8d70\u5427\uff01",
            "\u63a3\uff01\u5e26\u6bbf\u4e0b\u8d70\uff01",
            "\u662f\uff01\u965b\u4e0b\uff01\u6bbf\u4e0b\uff0c\u8bf7\u8fd9\u8fb9\uff01", "\u4fee\u2026",
            "\u8bfa\u65af\u4e4b\u77f3\u5492\uff01\u5f00\uff01",
            "\u8fd8\u78e8\u8e6d\u4ec0\u4e48\uff0c\u5e26\u9732\u53ef\u4ece\u540e\u95e8\u8d70\uff01",
            "\u6bbf\u4e0b\u8bf7\u968f\u6211\u8fdb\u53bb\u3002",
            "\u6709\u52b3\u63a3\u5c06\u519b\u4e86\uff0c\u60a8\u5feb\u56de\u53bb\u7167\u987e\u4fee\u5427\u3002",
            "\u54c8\u54c8\uff01\u54c8\u54c8\u2026\u6211\u4f1a\u597d\u597d\u7167\u987e\u4ed6\u7684\u3002",
            "\uff01\uff01\u63a3\u4f60\uff1f\uff1f", "\u600e\u4e48\u4e86\uff1f",
            "\u611a\u8822\u7684\u4eba\u4eec\uff01\u6211\u628a\u9053\u8def\u5c01\u4f4f\u4e86\uff0c\u5728\u8fd9\u91cc\u6210\u4e3a\u5316\u77f3\u5427\uff01\u54c8\u54c8\uff01",
            "\u5929\uff01\u600e\u4e48\u63a3\u4e5f\u662f\u56fd\u5e08\u4e00\u4f19\u7684\u561b\uff1f",
            "\u6682\u65f6\u8fd8\u4e0d\u80fd\u8fd9\u4e48\u5b9a\u8bba\u3002",
            "\u4f46\u662f\u4ed6\u628a\u6211\u4eec\u56f0\u5728\u8fd9\u91cc\uff0c\u80af\u5b9a\u5fc3\u4e2d\u4e0d\u6000\u597d\u610f\uff01",
            "\u6211\u4eec\u5148\u60f3\u529e\u6cd5\u51fa\u53bb\u518d\u8bf4\u5427\u3002",
            "\u54fc\uff01\u6ca1\u60f3\u5230\u4f60\u4eec\u5c45\u7136\u80fd\u8d70\u51fa\u6211\u63a7\u5236\u7684\u8ff7\u5c40\uff01",
            "\u63a3\u4f60\u600e\u4e48\u53d8\u6210\u8fd9\u6837\uff01",
            "\u54fc\uff0c\u53ea\u6015\u5f53\u521d\u63a5\u8fd1\u6211\u4eec\u5c31\u662f\u5fc3\u6000\u4e0d\u8be1\u5427\uff01",
            "\u592a\u53ef\u6015\u4e86\u2026",
            "\u6211\u5c31\u77e5\u9053\u7792\u4e0d\u8fc7\u4f60\u5e1d\u745f\u738b\u5b50\uff0c\u53ea\u597d\u5148\u4ece\u8fd9\u91ce\u5c0f\u5b50\u8eab\u4e0a\u4e0b\u624b\u55bd\uff01",
            "\u53ef\u6076\uff01\u5c45\u7136\u8bf4\u6211\u662f\u91ce\u5c0f\u5b50\uff01\uff01\u2026\u6211\u65e9\u8be5\u60f3\u5230\u7684\uff0c\u6c34\u957f\u8001\u7684\u7ed3\u754c\uff0c\u600e\u4e48\u4f1a\u8ba9\u4eba\u8bef\u95ef\u8fdb\u6765\uff1f",
            "\u54c8\u54c8\uff0c\u4e3a\u4f60\u4eec\u7684\u60b2\u60e8\u547d\u8fd0\u54c0\u568e\u5427\u2026\u8d81\u73b0\u5728\u8fd8\u6709\u4e00\u53e3\u6c14\uff01\u554a\u54c8\u54c8\u2026",
            "\u5170\u4fee\u65af\u7684\u3010\u6c14\u65cb\u87ba\u3011\uff0c\u5e1d\u745f\u7684\u3010\u5149\u4e4b\u8f6e\u3011\uff0c\u9732\u53ef\u7684\u3010\u8840\u7075\u6280\u3011\u5728\u6218\u6597\u4e2d\u975e\u5e38\u6709\u7528\u3002",
            "\u522b\u4ee5\u4e3a\u4f60\u4eec\u8d62\u4e86\uff01", "\u4f60\u8fd8\u60f3\u5f80\u54ea\u513f\u8dd1\uff1f",
            "\u63a3\uff0c\u4f60\u8dd1\u4e0d\u4e86\u4e86\uff0c\u544a\u8bc9\u6211\u4eec\u8fd9\u5230\u5e95\u600e\u4e48\u56de\u4e8b\u3002",
            "\u8bfa\u65af\u738b\u56fd\u5f85\u4f60\u4e0d\u9519\uff0c\u4e3a\u4ec0\u4e48\u8fd8\u8981\u80cc\u53db\uff1f",
            "\u9976\u547d\u554a\uff0c\u6211\u8bf4\uff0c\u8fd9\u4e0d\u662f\u6211\u7684\u9519\uff0c\u4e0d\u5173\u6211\u7684\u4e8b\u554a\uff0c\u5168\u90fd\u662f\u56e0\u4e3a\u2026",
            "\u662f\u7684\uff0c\u5168\u90fd\u662f\u56e0\u4e3a\u6211\u3002\u53bb\u6b7b\u5427\uff01",
            "\u554a\uff1f\u4e3b\u4eba\u4f60\u2026\u4e3a\u4ec0\u4e48\u6740\u6211\uff1f",
            "\u563f\u563f\uff0c\u56e0\u4e3a\u4f60\u6ca1\u7528\u4e86\u5457\uff01",
            "\u9732\u53ef\uff01\u5e1d\u745f\uff01\u4f60\u4eec\u600e\u4e48\u5566\uff1f",
            "\u5475\u5475\uff0c\u91ce\u5c0f\u5b50\u4f60\u653e\u5fc3\uff0c\u6211\u53ea\u662f\u8ba9\u4ed6\u4eec\u7761\u4e00\u4f1a\u3002",
            "\u4e3a\u4ec0\u4e48\u4f60\u53ea\u628a\u4ed6\u4eec\u6253\u6655\uff0c\u4e0d\u6253\u6211\uff1f",
            "\u54c8\u54c8\uff01\u4ed6\u4eec\u4e24\u4eba\u4e00\u4e2a\u5e1d\u56fd\u7ee7\u627f\u4eba\uff0c\u4e00\u4e2a\u5723\u5973\uff0c\u6709\u5f88\u9ad8\u7684\u5229\u7528\u4ef7\u503c\uff0c\u4f60\u662f\u4ec0\u4e48\u4e1c\u897f\uff0c\u91ce\u5c0f\u5b50\u4e00\u4e2a\u3002\u6293\u4e86\u4f60\u53cd\u800c\u4f1a\u964d\u4e86\u6211\u7684\u8eab\u4efd\u3002",
            "\uff08\u7206\u6012\uff09\uff01",
            "\u6ca1\u7528\u7684\uff0c\u91ce\u5c0f\u5b50\uff0c\u4f60\u6839\u672c\u4f24\u4e0d\u5230\u6211\u3002\u518d\u89c1\u4e86\u3002",
            "\u9732\u53ef\u2026\u5e1d\u745f\u2026\u6211\u8be5\u600e\u4e48\u529e\u2026", "\u8f9b\u82e6\u4e86\uff01",
            "\u5f53\u5170\u4fee\u65af\u8e29\u5728\u7ed3\u754c\u4e0a\u7684\u65f6\u5019\uff0c\u6309\u4e0b\u952e\u76d82\u53f7\u952e\u6216\u65b9\u5411\u4e0a\u952e\uff0c\u53ef\u4ee5\u65bd\u5c55\u7279\u6b8a\u7684\u80fd\u529b\uff0c\u540c\u65f6\u5170\u4fee\u65af\u4f1a\u5f3a\u5236\u8131\u79bb\u961f\u4f0d\u3002",
            "\u5170\u4fee\u65af\u65bd\u5c55\u3010\u6c14\u65cb\u87ba\u3011\u65f6\uff0c\u5012\u6263\u5728\u6c14\u5b54\u4e0a\u7684\u7bb1\u5b50\u80fd\u88ab\u6c14\u6d41\u9876\u7ffb\u3002",
            "\u6c34\u5e18\u53ea\u6709\u9732\u53ef\u53ef\u4ee5\u901a\u8fc7\uff0c\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u9732\u53ef\u65f6\uff0c\u9760\u8fd1\u6c34\u5e18\u51fa\u73b0\u63d0\u793a\u540e\uff0c\u6309\u4e0b5\u53f7\u6216OK\u952e\u53ef\u4ee5\u7a7f\u8d8a\u6c34\u5e18\uff0c\u540c\u65f6\u9732\u53ef\u5f3a\u5236\u8131\u79bb\u961f\u4f0d\u3002",
            "\u91cd\u578b\u628a\u624b\u673a\u5173\u53ea\u80fd\u7531\u5e1d\u745f\u5f00\u542f\uff0c\u5f53\u63a7\u5236\u7684\u89d2\u8272\u4e3a\u4e9a\u745f\uff0c\u5e76\u4e14\u8e29\u5728\u673a\u5173\u524d\u7684\u811a\u5370\u4e0a\u65f6\uff0c\u6309\u4e0b\u952e\u76d85\u53f7\u6216\u5bfc\u822aOK\u952e\uff0c\u53ef\u4ee5\u8ba9\u4e9a\u745f\u5f00\u542f\u6216\u5173\u95ed\u673a\u5173\u628a\u624b\uff0c\u540c\u65f6\u4e9a\u745f\u5f3a\u5236\u79bb\u5f00\u961f\u4f0d\u3002",
            "\u5f53\u3010\u62d6\u5934\u3011\u5904\u4e8e\u6c14\u5b54\u4e0a\u65f6\uff0c\u5f88\u5bb9\u6613\u88ab\u5170\u4fee\u65af\u7684\u3010\u6c14\u65cb\u87ba\u3011\u9876\u7ffb\u3002",
            "\u5e1d\u745f\u7684\u8fdc\u7a0b\u6280\u80fd\u3010\u5149\u4e4b\u955c\u3011\u80fd\u628a\u3010\u7834\u5c71\u3011\u6253\u6655\u3002",
            "\u5927\u90e8\u5206\u65f6\u5019\u3010\u65ad\u79bb\u3011\u5145\u5f53\u8fd0\u6c34\u673a\u7684\u89d2\u8272\u3002",
            "\u7687\u5bab\u5730\u4e0b\u901a\u9053\u5341\u5206\u7684\u590d\u6742\uff0c\u5343\u4e07\u522b\u8ff7\u8def\uff0c\u6700\u8fd1\u5730\u4e0b\u7684\u67d0\u4e9b\u5730\u65b9\u53d1\u51fa\u5947\u7279\u7684\u5149\u8292\uff0c\u5f88\u662f\u5947\u602a\uff0c\u53e6\u5916\u78b0\u89c1\u795e\u8ff9\u7684\u65f6\u5019\u4e00\u5b9a\u8981\u62dc\u8bbf\u4e0b\u54e6\u3002",
            "\u5c0a\u656c\u7684\u5e1d\u745f\u6bbf\u4e0b\uff0c\u60a8\u6709\u4ec0\u4e48\u5429\u5490\uff1f",
            "\u8fd9\u4e9b\u8fd0\u6c34\u6392\u6c34\u88c5\u7f6e\u628a\u6211\u56de\u5bb6\u7684\u8def\u90fd\u5835\u4f4f\u4e86\u3002",
            "\u740f\u5e08\u5085\u662f\u56fd\u5185\u6700\u8457\u540d\u7684\u673a\u68b0\u5927\u5e08\u3002",
            "\u5949\u547d\u4fdd\u62a4\u740f\u5e08\u5085\uff0c\u6ca1\u6709\u740f\u5e08\u5085\u7684\u53ec\u89c1\u8c01\u4e5f\u4e0d\u80fd\u8fdb\u53bb\u3002",
            "\u6211\u7684\u811a\u9ebb\u4e86\u52a8\u4e0d\u4e86\u3002",
            "\u897f\u62a4\u5ef7\u5730\u4e0b\u901a\u9053\u4e2d\u6709\u5947\u602a\u7684\u4e8b\u60c5\uff0c\u6211\u4e0d\u6562\u8fc7\u53bb\u3002",
            "\u6211\u8ff7\u8def\u4e86\u3002"};
    /**
     * Name-tag rectangles in image 58, chosen by speakerIndex, which therefore has to stay below
     * the 13 entries.
     */
    private byte[][] bubbleRects = {{0, 0, 34, 12}, {0, 12, 34, 12}, {1, 24, 33, 12}, {34, 12, 34, 12}, {0, 36, 32, 12}, {34, 0, 34, 12}, {34, 36, 34, 12}, {0, 48, 34, 12}, {34, 24, 34, 12}, {70, 11, 32, 13}, {70, 0, 32, 12}, {34, 48, 34, 12}, {70, 24, 32, 12}};
    /**
     * How many characters of the current two-line page are visible, from 0 to charsPerLine * 2.
     * Values up to 10 reveal line one, and 11 to 20 reveal line two.
     */
    private static byte typeProgress;
    /**
     * Index of the upper of the two lines on screen, counted in charsPerLine-character lines. It
     * grows by two each time a full page is dismissed.
     */
    private static int pageIndex = 0;
    /**
     * Index into battleDialogs for the line being shown; paint also picks the text colour from it.
     */
    static short dialogId;
    static byte speakerIndex;
    /**
     * -1 means no face portrait is drawn; any other value indexes the eight faceRects of image 38.
     */
    static byte faceIndex = -1;
    /**
     * Switches the dialogue screen from typing text to playing the panel-closing frames.
     */
    private static boolean dialogEnded = false;
    /**
     * Characters per dialogue line. A page holds two lines, which is why typeProgress is capped at
     * twice this value.
     */
    private static int charsPerLine = 10;
    /**
     * Recomputed from dialogId on every dialogue frame before the text is queued.
     */
    private static int textColor;
    private byte gridCols = 8;
    private byte waveSpeed = 1;
    /**
     * These field initializers run in textual order, so each can use the ones above it. 240 / 8
     * gives 30-pixel cells, and 320 / 30 + 1 gives 11 rows.
     */
    private int cellSize = 240 / gridCols;
    private int cellRows = 320 / cellSize + 1;
    /**
     * Growth of each row's squares in the exit wipe (screen 15). Its last element doubles as the
     * frame counter of the circle wipe in screen 14, so the two wipes share this array.
     */
    private int[] waveHeights = new int[cellRows];
    /**
     * 11 * 1 + 15 + 2 = 28 frames. The bottom row starts growing on frame 11 and fills its
     * 30-pixel cells (half-size 15) on frame 25, so row 0 reaching 28 leaves the screen fully
     * covered for a few frames before the next screen.
     */
    private int waveLimit = cellRows * waveSpeed + cellSize / 2 + 2;
    /**
     * Scrolled upward in screen 23 with 20 pixels between lines.
     */
    private static final String[] prologueLines = {"\u7f8e\u4e3d\u7684\u53e4\u8001\u5927\u9646\u4e9a\u7279\u5170\u8482",
            "\u65af\u3002\u5b64\u72ec\u3001\u5bc2\u5bde\u5730\u4f2b\u7acb\u5728",
            "\u5927\u6d77\u7684\u4e2d\u592e\u3002\u5927\u9646\u7684\u7edf\u6cbb",
            "\u8005\u662f\u53e4\u8001\u7684\u8bfa\u65af\u738b\u65cf\uff0c\u5386",
            "\u4ee3\u7684\u56fd\u738b\u90fd\u65bd\u884c\u7740\u4ec1\u653f\uff0c",
            "\u6df1\u53d7\u6c11\u4f17\u7231\u6234\uff0c\u5728\u8bfa\u65af\u738b",
            "\u65cf\u7edf\u6cbb\u4e0b\u7684\u4e9a\u7279\u5170\u8482\u65af\u98ce",
            "\u8c03\u96e8\u987a\u767e\u59d3\u4eec\u5b89\u5c45\u4e50\u4e1a\u3002",
            "\u4f46\u662f\uff0c\u60c5\u51b5\u4ece\u4e8c\u5e74\u4e4b\u524d\u5f00",
            "\u59cb\u6539\u53d8\u2026\u2026\u4e8c\u5e74\u524d\u8bfa\u65af\u4e5d",
            "\u4e16\u75c5\u901d\u4e86\uff0c\u56fd\u5e08\u501f\u53e3\u5e1d\u745f",
            "\u738b\u5b50\u8fd8\u6709\u4e00\u5e74\u624d\u5230\u884c\u6210\u4eba",
            "\u793c\u7684\u5e74\u9f84\uff0c\u628a\u6301\u4e86\u653f\u6743\uff0c",
            "\u8d76\u8d70\u738b\u5b50\u3002\u5b9e\u884c\u4e86\u60e8\u65e0\u4eba",
            "\u9053\u7684\u82db\u653f\u3002\u4eba\u4eba\u6028\u58f0\u8f7d\u9053\u3002",
            "\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u5929\u795e\u964d",
            "\u4e0b\u4e86\u5929\u7f5a\uff0c\u4e24\u5e74\u6765\u6ef4\u96e8\u672a",
            "\u4e0b\uff0c\u6240\u6709\u6c5f\u6cb3\u6e10\u6e10\u5e72\u67af\uff0c",
            "\u7530\u5730\u4e00\u7247\u8352\u829c\u2026\u56fd\u5e08\u5c06\u4ec5",
            "\u6709\u7684\u6d3b\u6c34\u5f15\u5230\u7687\u5bab\u9644\u8fd1\uff0c",
            "\u767e\u59d3\u4eec\u5728\u751f\u6b7b\u8fb9\u7f18\u6323\u624e\uff0c",
            "\u90fd\u5728\u7948\u6c42\u5931\u8e2a\u7684\u738b\u5b50\u65e9\u65e5",
            "\u56de\u5230\u738b\u5bab\uff0c\u5e26\u9886\u4e9a\u7279\u5170\u8482",
            "\u65af\u7684\u5b50\u6c11\u8d70\u5411\u5e78\u798f\u3002", "",
            "\u4e3b\u89d2\u5170\u4fee\u65af\u7acb\u5fd7\u6210\u4e3a\u4e00\u540d",
            "\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u9a91\u58eb\uff0c",
            "\u8ddf\u968f\u5f52\u9690\u4e86\u7684\u524d\u8bfa\u65af\u56fd\u5927",
            "\u796d\u53f8\u6c34\u957f\u8001\u5728\u5149\u4e4b\u6751\u5b66\u4e60",
            "\u672c\u9886\u3002\u5170\u4fee\u65af\u5076\u9047\u5230\u4e86\u9690",
            "\u59d3\u57cb\u540d\u7684\u738b\u5b50\u5e1d\u745f\uff0c\u4e3a\u4e86",
            "\u62ef\u6551\u4e8c\u4eba\u90fd\u7231\u7740\u7684\u5c11\u5973\u796d",
            "\u53f8\u9732\u53ef\uff0c\u4e8c\u4eba\u5728\u6c34\u957f\u8001\u5e2e",
            "\u52a9\u4e0b\uff0c\u8d70\u51fa\u4e86\u5149\u4e4b\u6751\u7684\u7ed3",
            "\u754c\uff0c\u5f00\u59cb\u4e86\u6f2b\u957f\u7684\u5386\u9669\u5f81\u7a0b\u3002"};
    /**
     * Vertical pixel offset of the prologue scroll. Every menu action that opens a story or help
     * screen resets it to 0.
     */
    private short storyScroll = 0;
    /**
     * Scrolling text for character 0 in screen 24.
     */
    private static final String[] endingTextA = {"\u5149\u4e4b\u6751\u7684\u6751\u6c11\uff0c\u68a6\u60f3\u6210\u4e3a",
            "\u4e00\u4e2a\u5149\u8363\u7684\u9a91\u58eb\uff0c\u6c34\u957f\u8001",
            "\u7684\u5f1f\u5b50\uff0c\u5728\u8425\u6551\u9732\u53ef\u7684\u8fc7",
            "\u7a0b\u4e2d\uff0c\u5feb\u901f\u6210\u957f\u6210\u4e86\u4e00\u4e2a",
            "\u80fd\u4fdd\u62a4\u7231\u4eba\u7684\u52c7\u58eb\u3002\u540e\u6765",
            "\u6210\u4e3a\u5b88\u62a4\u4e9a\u7279\u5170\u8482\u65af\u7684\u9a91",
            "\u58eb\u3002\u5e2e\u52a9\u597d\u53cb\u5e1d\u745f\u738b\u5b50\u56de",
            "\u5230\u5bab\u5ef7\u6536\u590d\u4e86\u88ab\u62a2\u5360\u7684\u653f",
            "\u6743\uff0c\u8ba9\u4e9a\u7279\u5170\u8482\u65af\u5927\u9646\u56de",
            "\u5230\u7684\u8bfa\u65af\u738b\u65cf\u7684\u7edf\u6cbb\uff0c\u4e5f",
            "\u5e73\u606f\u4e86\u5929\u795e\u7684\u5929\u7f5a\u3002"};
    /**
     * Scrolling text for character 1 in screen 24.
     */
    private static final String[] endingTextB = {"\u65e9\u5e74\u88ab\u5978\u81e3\u9a71\u9010\u7684\u738b\u5b50",
            "\u4e9a\u7279\u5170\u8482\u65af\u771f\u6b63\u7684\u7edf\u6cbb",
            "\u8005\u3002\u4e3a\u4e86\u4fdd\u62a4\u7231\u4eba\uff0c\u4e5f",
            "\u4e3a\u4e86\u633d\u6551\u5929\u7f5a\u4e0b\u7684\u81e3\u6c11",
            "\u6bc5\u7136\u8d70\u5411\u4e86\u8270\u96be\u7684\u6062\u590d",
            "\u738b\u6743\u7684\u6597\u4e89\u4e2d\u53bb\u3002\u4e0e\u5170",
            "\u4fee\u65af\u867d\u7136\u662f\u60c5\u654c\uff0c\u5374\u60c5",
            "\u540c\u624b\u8db3\uff0c\u4e8c\u4eba\u82f1\u52c7\u7684\u6218",
            "\u6597\u7ecf\u5386\u88ab\u81e3\u6c11\u4eec\u4f20\u9882\uff0c",
            "\u5e1d\u745f\u6210\u4e3a\u53d7\u4eba\u656c\u4ef0\u7684\u5723", "\u7687\u3002"};
    /**
     * Scrolling text for character 2 in screen 24; an empty entry leaves a blank line.
     */
    private static final String[] endingTextC = {"\u9732\u53ef\u5728\u5e73\u51e1\u4e2d\u957f\u5927\u4e86\uff0c\u6210",
            "\u4e3a\u4e00\u4e2a\u5feb\u4e50\u7684\u5c11\u5973\u796d\u53f8\u3002",
            "\u5979\u7684\u4e0d\u5e73\u51e1\u7684\u751f\u6d3b\u88ab\u56fd\u5e08",
            "\u6253\u7834\u4e86\uff0c\u56fd\u5e08\u6d1e\u6089\u4e86\u5979\u795e",
            "\u79d8\u8eab\u4efd\u3002\u5728\u6c34\u957f\u8001\u7684\u795d\u798f",
            "\u4e0b\u957f\u5927\u7684\u9732\u53ef\uff0c\u662f\u5b88\u62a4\u4e9a",
            "\u7279\u5170\u8482\u65af\u7684\u5973\u795e\u3002\u9732\u53ef\u662f",
            "\u6cb3\u6d41\u6d77\u6d0b\u4e4b\u795e\u4fc4\u523b\u963f\u8bfa\u65af",
            "\u4e0e\u6ca7\u6d77\u5973\u795e\u6cf0\u897f\u4e1d\u7684\u5973\u513f", "",
            "\u56fd\u5e08\u9634\u8c0b\u5728\u658b\u5e86\u65e5\u70e7\u6b7b\u5979",
            "\u8ba9\u9732\u53ef\u91cd\u56de\u4e8c\u795e\u7684\u6000\u62b1\uff0c",
            "\u5984\u60f3\u7528\u6b64\u4e3e\u6362\u6765\u6df1\u7231\u5973\u513f",
            "\u7684\u4e8c\u795e\u7684\u601c\u60af\uff0c\u80fd\u7ed9\u4e9a\u7279",
            "\u5170\u8482\u65af\u4e0b\u70b9\u96e8\u3002\u4f46\u4e0d\u77e5\uff0c",
            "\u9732\u53ef\u5982\u679c\u51fa\u4e8b\uff0c\u5c31\u662f\u4e9a\u7279",
            "\u5170\u8482\u65af\u7684\u8986\u706d\u3002"};
    /**
     * Shown in screen 24 while helpPaused is set. Rows 0 to 4 belong to character 0, rows 5 to 12
     * to character 1, and rows 13 to 20 to character 2.
     */
    private static final String[] skillDescriptions = {"\u666e\u901a\u653b\u51fb\uff1a\u5149\u5c5e\u6027\u53ef\u4ee5\u6253",
            "\u5f00\u4e9a\u7279\u5170\u5927\u9646\u5149\u4e4b\u7403\uff0c\u5a01",
            "\u529b\u5c0f\uff0c\u51b7\u5374\u5feb\u3002",
            "\u6c14\u65cb\u9556\uff1a\u98ce\u5c5e\u6027\uff0c\u53ef\u4ee5\u8fdc",
            "\u8ddd\u79bb\u7684\u63a8\u52a8\u7269\u4f53\u3002",
            "\u666e\u901a\u653b\u51fb\uff1a\u98ce\u5c5e\u6027,\u53ef\u4ee5",
            "\u5012\u780d\u4e9a\u7279\u5170\u5927\u9646\u7684\u6811\u6728\u3002",
            "\u5a01\u529b\u5927,\u51b7\u5374\u6162\u3002",
            "\u5149\u4e4b\u955c\uff1a\u5149\u5c5e\u6027\uff0c\u53ef\u4ee5\u6253",
            "\u5f00\u8fdc\u8ddd\u79bb\u5149\u4e4b\u7403\u3002",
            "\u5149\u4e4b\u8f6e\uff1a\u5149\u5c5e\u6027\uff0c\u5149\u4e4b\u955c",
            "\u52a0\u5f3a\uff0c\u53ef\u4ee5\u7ed5\u5f00\u969c\u788d\u7269\uff0c",
            "\u6253\u5f00\u5149\u4e4b\u7403\u3002",
            "\u666e\u901a\u653b\u51fb\uff1a\u6c34\u5c5e\u6027\uff0c\u8ddd\u79bb",
            "\u8fdc\uff0c\u5a01\u529b\u4e2d\uff0c\u51b7\u5374\u6162\u3002",
            "\u8840\u7075\u6280\uff1a\u6c34\u5c5e\u6027\uff0c\u5168\u961f\u6210",
            "\u5458\u8865\u6ee1\u751f\u547d\u503c\uff0c\u51b7\u5374\u6162\u3002",
            "\u9a6d\u6c34\u5492\uff1a\u6c34\u5c5e\u6027\uff0c\u53ef\u4ee5\u8f6c",
            "\u79fb\u4e00\u5c0f\u90e8\u5206\u7684\u6c34\u3002",
            "\u51b0\u6676\u9a6d\uff1a\u6c34\u5c5e\u6027\uff0c\u53ef\u4ee5\u5728",
            "\u6c34\u9762\u5236\u9020\u539a\u51b0\u5c42\u3002"};
    /**
     * Scroll offset for the character text in screen 24; it restarts from 0 whenever the character
     * changes.
     */
    private short helpScroll = 0;
    /**
     * Toggled by up or down in screen 24 to swap the scrolling text for the static skill list. It
     * is reset whenever the screen or the character changes.
     */
    private boolean helpPaused = false;
    /**
     * Split into five pages for screen 25: rows 0 to 5, 6 to 13, 14 to 19, 20 to 22 and 23 to 25.
     */
    private static final String[] helpLines = {"\u89d2\u8272\u5934\u50cf\uff1a",
            "\u6700\u524d\u9762\u662f\u5f53\u524d\u63a7\u5236\u7684\u89d2\u8272",
            "\u7070\u8272\u5934\u50cf\u8868\u793a\u4e0d\u5728\u961f\u4f0d\u4e2d",
            "\u5355\u72ec\u884c\u52a8\u7684\u89d2\u8272\uff0c\u95ee\u53f7\u5934",
            "\u50cf\u8868\u793a\u76ee\u524d\u8fd8\u6ca1\u6709\u6fc0\u6d3b\u7684", "\u89d2\u8272\u3002",
            "\u751f\u547d\u503c\uff1a", "\u961f\u4f0d\u4e2d\u53ea\u8981\u6709\u4e00\u4eba\u751f\u547d\u503c",
            "\u4e3a\u96f6\u65f6\uff0c\u5219\u6e38\u620f\u5931\u8d25\u3002\u89d2",
            "\u8272\u53ef\u4ee5\u901a\u8fc7\u8349\u836f\u6765\u8865\u5145\u751f",
            "\u547d\u503c\u3002\u89d2\u8272\u53ef\u4ee5\u83b7\u5f97\u7a00\u6709",
            "\u7684\u9053\u5177\u6765\u6c38\u4e45\u7684\u589e\u52a0\u751f\u547d",
            "\u503c\u3002\u6bcf\u4f4d\u89d2\u8272\u751f\u547d\u503c\u4e0a\u9650", "\u4e3a6\u3002",
            "\u80fd\u91cf\u69fd\uff1a", "\u89d2\u8272\u5fc5\u987b\u5728\u80fd\u91cf\u69fd\u6ee1\u65f6\uff0c",
            "\u624d\u80fd\u53d1\u52a8\u653b\u51fb\u548c\u6280\u80fd\u3002\u80fd",
            "\u91cf\u69fd\u4f1a\u81ea\u52a8\u589e\u957f\u3002\u89d2\u8272\u6280",
            "\u80fd\u4e0d\u4e00\u6837\u65f6\uff0c\u80fd\u91cf\u69fd\u589e\u957f",
            "\u901f\u5ea6\u4e5f\u4e0d\u4e00\u6837\u3002", "\u6280\u80fd\uff1a",
            "\u4e2d\u95f4\u7684\u662f\u89d2\u8272\u6fc0\u6d3b\u7684\u6280\u80fd",
            "\u4e24\u8fb9\u7684\u662f\u53ef\u4ee5\u5207\u6362\u7684\u6280\u80fd", "\u7279\u6b8a\u63d0\u793a\uff1a",
            "\u6309\u4e0bOK\u62165\u53f7\u952e\u65f6\uff0c\u5c06\u51fa", "\u73b0\u7279\u6b8a\u7684\u4e8b\u4ef6"};
    /**
     * Drawn in screen 26, one entry every 20 pixels from y 70.
     */
    private static final String[] controlHelp = {"键盘2,4,6,8或上", "下,左,右移动", "数字5键或OK键", "发动当前技能。", "数字1键或3键", "切换角色技能。", "数字0键", "切换已激活的角色"};
    /**
     * Drawn in screen 6, one entry every 20 pixels from y 90.
     */
    private static final String[] aboutLines = {"圣铠甲斩龙屠魔录", "版本号：1.0.0", "发行商：示例科技", "客服电话：", "4000000000", "客服邮箱：", "service@publisher.example"};
    /**
     * Pieces of the level bar in image 53. Entries 0 to 2 are whole bars for sizes 0 to 2; entry 3
     * is the end cap, drawn mirrored for the left end; entry 4 is the middle piece repeated along
     * the bar.
     */
    private short[][] sceneSprites = {{48, 72, 5, 30}, {34, 66, 10, 45}, {32, 0, 23, 65}, {13, 0, 19, 112}, {0, 1, 13, 110}};
    /**
     * Page count of screen 27, recomputed on each of its frames and read by keyPressed to stop at
     * the last page.
     */
    private int menuPageCount;
    /**
     * Set by keyPressed in the help submenu; the next paint of screen 5 performs the action and
     * clears it, together with backChosen.
     */
    private boolean rowChosen = false;
    private boolean backChosen = false;
    private byte rowTicks = 0;
    private boolean pauseShown = false;
    /**
     * Set by hideNotify. While it is true, paint shows only a resume prompt, and the next key only
     * clears it.
     */
    private static boolean pausedByHide;
    /**
     * Records whether music was playing when the canvas was hidden, so the key that ends the hide
     * pause can restart it.
     */
    private static boolean resumeNeedsSave;
    /**
     * Opened by openRecordStore at the start of each save or load and closed again before that
     * method returns.
     */
    private RecordStore recordStore;
    /**
     * Read only by keyPressed when it maps key code -6.
     */
    private boolean useDpadLayout = false;
    /**
     * Hit boxes {x, y, width, height} in screen pixels, with inclusive edges. The bottom-left and
     * bottom-right corners stand for the soft keys; the two top boxes send keys 0 and 1 during
     * gameplay only.
     */
    private int[][] touchRegions = {{0, 307, 26, 13}, {214, 307, 26, 13}, {0, 0, 70, 23}, {125, 0, 44, 24}};

    /**
     * Registers itself as the shared instance; if key code -6 reports the DOWN action, the handset
     * uses -6 for its down key rather than the left soft key.
     */
    public GameScreen() {
        // The hard-coded coordinates throughout this class assume a 240 by 320 drawing area.
        this.setFullScreenMode(true);
        // Other classes reach the canvas through this static field.
        instance = this;
        // The world has to exist before the first paint, because even the start screen ends by
        // reading world.room.
        this.world = new World();
        if (this.getGameAction(-6) == 6) {
            this.useDpadLayout = true;
        }
    }

    /**
     * MIDP's getGameAction throws for codes that are not valid key codes. This override returns
     * such codes unchanged instead of propagating the exception, so keyPressed can still test them
     * against its cases.
     */
    public final int getGameAction(int keyCode) {
        try {
            return super.getGameAction(keyCode);
        } catch (Exception e) {
            return keyCode;
        }
    }

    public static void setScreen(byte id) {
        // Zeroing first gives every screen a fresh cursor or frame counter. Code that needs a
        // particular menuCursor on the new screen has to set it after this call.
        menuCursor = 0;
        // Must be read before screenId is overwritten on the next line, or the back target would
        // be the new screen itself.
        previousScreenId = screenId;
        screenId = id;
    }

    private static void drawFrameDecor() {
        // Queued at depth 10, so it sits behind the menu labels and text, which use depths from 50
        // up.
        SceneRenderer.addImage(51, 0, 0, 20, (byte) 0, 10);
    }

    private static void drawSoftKeys(Graphics gfx, String leftLabel, String rightLabel) {
        // Adding TileMap.cameraX and cameraY puts the labels in the screen's bottom corners even
        // on screens that draw the world with a camera offset. 36 and 40 equal the Graphics
        // anchors BOTTOM|LEFT and BOTTOM|RIGHT, and depth 9002 keeps the labels above menus at
        // 9000 and 9100.
        gfx.setFont(font);
        SceneRenderer.addText((byte) 4, leftLabel, 2 + TileMap.cameraX, 318 + TileMap.cameraY, 36, 0xFFFFFF, 9002);
        SceneRenderer.addText((byte) 4, rightLabel, 238 + TileMap.cameraX, 318 + TileMap.cameraY, 40, 0xFFFFFF, 9002);
    }

    private void drawAnimatedSprite(int x, int y, int trans, int depth) {
        // The cursor is two copies of image 110, the first flipped by the byte argument 1, placed
        // around x. On frames 0, 3, 6 and 9 they sit at x - 70 and x; on the other frames they sit
        // one pixel further apart, at x - 71 and x + 1, so the cursor pulses.
        SceneRenderer.addImage(110, this.animFrame % 3 == 0 ? x - 70 : x - 71, y, 36, (byte) 1, depth);
        SceneRenderer.addImage(110, this.animFrame % 3 == 0 ? x : x + 1, y, 36, (byte) 0, depth);
        // Wraps from 9 to 0, so the wider spacing shows on six of every ten frames.
        this.animFrame = (byte) (this.animFrame > 8 ? 0 : this.animFrame + 1);
    }

    private static void clearScreen(Graphics gfx, int color) {
        // Draws immediately on gfx rather than through the queue. Every queued item is flushed
        // after the switch, so the fill always ends up underneath them, wherever in a case this is
        // called.
        gfx.setColor(color);
        gfx.fillRect(0, 0, 240, 320);
    }

    /**
     * Sine from the 10-degree table, with a result scaled by 1000; for example angle 60 gives
     * sinTable[9 - 3] = 866. Angles are expected to be non-negative, because % keeps the sign.
     */
    public final int getSine(int angle) {
        // Angles 0 to 180 give a non-negative result. The distance from 90, in tens, counts down
        // from the top of the table: 150 gives |90 - 150| / 10 = 6 and sinTable[3] = 500.
        if (180 - angle % 360 >= 0) {
            return this.sinTable[9 - Math.abs(90 - angle % 360) / 10];
        }
        // Angles past 180 mirror around 270 with a minus sign. For example, 200 gives |270 - 200|
        // / 10 = 7, so the result is -sinTable[2] = -342.
        return -this.sinTable[9 - Math.abs(270 - angle % 360) / 10];
    }

    /**
     * Cosine over the four quadrants using the same table; angles are floored to 10-degree steps,
     * and negative angles are not handled.
     */
    public final int getCosine(int angle) {
        // Angles strictly between 90 and 270 give a negative cosine; 90 and 270 themselves fall to
        // the branches below and return 0.
        if (90 - angle % 360 < 0 && angle % 360 - 270 < 0) {
            if (180 - angle % 360 >= 0) {
                // From 90 to 180 the angle past 90 indexes the table directly: 120 gives (120 -
                // 90) / 10 = 3, so the result is -500; 180 gives -sinTable[9] = -1000.
                return -this.sinTable[(angle % 360 - 90) / 10];
            }
            // From 181 to 269 the angle past 180 counts down from the top of the table: 200 % 90 =
            // 20, so the index is 9 - 2 = 7 and the result is -940.
            return -this.sinTable[9 - angle % 360 % 90 / 10];
        }
        if (90 - angle % 360 >= 0) {
            // From 0 to 90 the index counts down from 9: 0 gives sinTable[9] = 1000, 60 gives
            // sinTable[3] = 500, and 90 gives sinTable[0] = 0.
            return this.sinTable[9 - angle % 360 / 10];
        }
        // From 270 to 359 the angle past 270 indexes upward: 300 % 90 = 30, so the result is
        // sinTable[3] = 500.
        return this.sinTable[angle % 360 % 90 / 10];
    }

    private void drawFade(Graphics gfx, int fadeType) {
        Image fadeImage = null;
        int fadeColor = 0;
        // Types -3, -2 and -1 show a logo picture on white; type 20 has no picture and a black
        // background.
        switch (fadeType) {
            case -3:
                fadeColor = 0xFFFFFF;
                fadeImage = SceneRenderer.getImage(54);
                break;
            case -2:
                fadeColor = 0xFFFFFF;
                fadeImage = SceneRenderer.getImage(98);
                break;
            case -1:
                fadeImage = SceneRenderer.getImage(98);
                fadeColor = 0xFFFFFF;
                break;
            case 20:
                fadeColor = 0;
                fadeImage = null;
                // The returned image is not kept here; image 72 is the picture the title screen
                // draws next.
                SceneRenderer.getImage(72);
                break;
        }
        // menuCursor counts this screen's frames. Values 1 to 32 draw the fade, and on the 33rd
        // call the method presses key code 48 itself, so keyPressed performs the same transition a
        // player's key would. If the screen does not change, the press is repeated on every later
        // frame.
        if (++menuCursor < 33) {
            clearScreen(gfx, fadeColor);
            if (fadeImage != null) {
                gfx.drawImage(fadeImage, 120, 160, 3);
            }
        } else {
            // On -3 this moves to -2 and on -2 to screen 20, each time releasing the logo's image
            // slot. On 20 it picks the start room and opens the title screen.
            this.keyPressed(48);
        }
    }

    private static void drawConfirmDialog(Graphics gfx, int width, int height, boolean usePromoLines) {
        // Drawn straight onto gfx. paint returns right after this call, so no queued item is
        // flushed over the overlay on these frames.
        gfx.setColor(0);
        gfx.fillRect(0, 0, 240, 320);
        // Anchor 3 is HCENTER|VCENTER, so the picture is centered on the screen.
        if (dialogImage != null) {
            gfx.drawImage(dialogImage, 120, 160, 3);
        }
        gfx.setColor(0xFF8822);
        String[] lines = null;
        String leftLabel = null;
        String rightLabel = null;
        // The flag only chooses the soft-key captions. In keyPressed the left key confirms on both
        // overlays, while the right key closes the info overlay but only answers false on the exit
        // overlay.
        if (usePromoLines) {
            lines = promoLines;
            leftLabel = "确定";
            rightLabel = "返回";
        } else {
            lines = promoLines;
            leftLabel = "是";
            rightLabel = "否";
        }
        for (int i = 0; i < lines.length; i++) {
            // Lines are stacked 20 pixels apart around a point a little above the middle of the
            // screen. With three lines the tops fall at 160 - 30 - 20 = 110, then 130 and 150,
            // each anchored TOP|HCENTER (17).
            gfx.drawString(lines[i], 120, 160 - lines.length * 10 + i * 20 - 20, 17);
        }
        // Drawn directly at the bottom corners with the Graphics anchors BOTTOM|LEFT (36) and
        // BOTTOM|RIGHT (40).
        gfx.drawString(leftLabel, 2, 318, 36);
        gfx.drawString(rightLabel, 238, 318, 40);
    }

    protected final void paint(Graphics gfx) {
        // The font is reset every frame because screens switch between listFont and font as they
        // draw.
        gfx.setFont(defaultFont);
        // The hide pause is checked first and draws its prompt directly. Returning early also
        // skips the queue flush at the end, so nothing else shows on these frames.
        if (pausedByHide) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, 240, 320);
            gfx.setColor(0xFFFFFF);
            gfx.drawString("按任意键继续", 120, 160, 17);
            return;
        }
        if (showInfoDialog) {
            drawConfirmDialog(gfx, 240, 320, true);
            return;
        }
        if (showExitDialog) {
            drawConfirmDialog(gfx, 240, 320, false);
            return;
        }
        // Each case draws one frame of its screen: it advances that screen's counters, queues its
        // graphics and may call setScreen for the next frame. The shared flush after the switch
        // draws whatever was queued.
        switch (screenId) {
            // Title screen. The music is requested on every frame, and the key handling for this
            // screen frees image 72 when it opens the main menu.
            case 0:
                clearScreen(gfx, 0);
                BackgroundMusic.play(0);
                SceneRenderer.addImage(72, 0, 0, 20, (byte) 0, 10);
                gfx.setFont(font);
                // Once intro has run 12 frames, the prompt blinks. In the 12..18 loop it hides
                // only on 15, because 15 % 4 is 3.
                if ((this.introTick % 4 == 0 || this.introTick % 4 == 1 || this.introTick % 4 == 2) && this.introTick >= 12) {
                    SceneRenderer.addShadowedText((byte) 4, "按任意键继续...", 120, 260, 17, 0, 0xFFFFFF, 50);
                }
                // Falling back to 12 rather than 0 keeps introTick at 12 or more, so keys stay
                // accepted after the first pass.
                if (++this.introTick >= 19) {
                    this.introTick = 12;
                }
                break;
            case -3:
                this.drawFade(gfx, -3);
                break;
            case -2:
                this.drawFade(gfx, -2);
                break;
            case -1:
                this.drawFade(gfx, -1);
                break;
            case 1:
                // Loading a room. The red bar grows by a sixth of 240 per fadeStep step, and
                // fadeStep 7 marks a finished load, for which no bar is drawn.
                clearScreen(gfx, 0);
                TileMap.resetCamera(0, 0);
                if (this.world.fadeStep != 7) {
                    SceneRenderer.addRect((byte) 1, TileMap.cameraX, TileMap.cameraY + 180, this.world.fadeStep * 240 / 6, 2, true, 36, 0xFF0000, 9000);
                }
                // When advanceUnload reports completion, the camera is centred on the active
                // actor, clamped to the level edges, before the circle wipe of screen 14 starts.
                if (this.world.advanceUnload()) {
                    this.world.fadeStep = 7;
                    TileMap.cameraX = this.world.level.clampCameraX(this.world.actors[World.activeIndex].x + 8);
                    TileMap.cameraY = this.world.level.clampCameraY(this.world.actors[World.activeIndex].y - 4);
                    setScreen((byte) 14);
                    // Resetting to 0 lets the next room load start its bar from empty.
                    this.world.fadeStep = 0;
                }
                break;
            case 2:
                clearScreen(gfx, 0);
                TileMap.resetCamera(0, 0);
                drawFrameDecor();
                // Cursor rows are 20 pixels apart from y 104, one pixel above the labels, which
                // start at 105.
                this.drawAnimatedSprite(151, 104 + menuCursor * 20, 1, 101);
                gfx.setFont(listFont);
                for (int i = 0; i < 7; i++) {
                    // Row 2 shows the last label (index 14), and rows 3 to 6 each use the label
                    // one lower, so the seven rows show labels 0, 1, 14, 2, 3, 4 and 5.
                    int iconIdx = i;
                    if (i == 2) {
                        iconIdx = this.iconRects.length - 1;
                    } else if (i > 2) {
                        --iconIdx;
                    }
                    // The labels are anchored by their bottom-left value 36 at x 89, and the
                    // cursor halves are placed around x 151.
                    SceneRenderer.addByteSprite(52, 89, 105 + i * 20, this.iconRects[iconIdx], 36, (byte) 0, 100);
                }
                drawSoftKeys(gfx, "确定", "");
                break;
            case 3:
                this.world.draw(gfx);
                int camX = TileMap.cameraX;
                int camY = TileMap.cameraY;
                int barX = camX + 120;
                int barY = camY + 160;
                // Offsets from the screen centre for bar sizes 0 to 4. The full bar ends at centre
                // - 51 and centre + 56, the same spot where screens 27 and 29 draw their full bar.
                byte[][] barOffsets = {{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
                // The pause menu unfolds over 5 frames, shows its items, and on confirm (menuClosing)
                // folds back over 5 frames before acting on menuCursor.
                if (!this.menuClosing) {
                    // While opening, ticks 0 to 4 draw bar sizes 0 to 4; from tick 5 on, the full
                    // bar stays and the rows appear above it.
                    if (this.menuTicks < 5) {
                        this.drawLevelBar(barX + barOffsets[0][this.menuTicks], barY + barOffsets[1][this.menuTicks], this.menuTicks, 9000);
                    } else {
                        this.drawLevelBar(barX + barOffsets[0][4], barY + barOffsets[1][4], 4, 9000);
                        int menuX = camX + 89;
                        int menuY = camY + 85;
                        // Four rows, 20 pixels apart, starting 50 below menuY and using labels 6
                        // to 9. In the closing code below, rows 0 to 3 lead to screens 7, 27, 29
                        // and 30.
                        for (int i = 0; i < 4; i++) {
                            SceneRenderer.addByteSprite(52, menuX, menuY + 50 + i * 20, this.iconRects[i + 6], 36, (byte) 0, 9100);
                        }
                        this.drawAnimatedSprite(camX + 151, camY + 84 + 50 + menuCursor * 20, 1, 9100);
                    }
                } else if (this.menuTicks < 5) {
                    // Closing plays the sizes in reverse: tick 0 draws size 4 and tick 4 draws
                    // size 0.
                    this.drawLevelBar(barX + barOffsets[0][4 - this.menuTicks], barY + barOffsets[1][4 - this.menuTicks], 4 - this.menuTicks, 9000);
                } else {
                    // Both flags go back to their opening state, so the next time the menu is
                    // opened from gameplay it unfolds again.
                    this.menuTicks = 0;
                    this.menuClosing = false;
                    switch (menuCursor) {
                        case 0:
                            this.storyScroll = 0;
                            setScreen((byte) 7);
                            break;
                        case 1:
                            this.storyScroll = 0;
                            setScreen((byte) 27);
                            this.resumeAfterDialog = true;
                            break;
                        case 2:
                            this.storyScroll = 0;
                            this.resumeAfterDialog = true;
                            setScreen((byte) 29);
                            break;
                        case 3:
                            setScreen((byte) 30);
                            break;
                    }
                }
                // menuTicks saturates in the 6..10 range so the byte never overflows while the
                // menu stays open.
                this.menuTicks = (byte) (this.menuTicks >= 10 ? 6 : this.menuTicks + 1);
                drawSoftKeys(gfx, "确定", "");
                break;
            case 4:
                gfx.translate(-TileMap.cameraX, -TileMap.cameraY);
                clearScreen(gfx, 0);
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[3], 36, (byte) 0, 50);
                String[] soundLabels = {"声音"};
                String[] soundStates = {"开", "关"};
                for (int i = 0; i < soundLabels.length; i++) {
                    SceneRenderer.addShadowedText((byte) 4, soundLabels[i], 70 + TileMap.cameraX, 140 + i * 30 + TileMap.cameraY, 17, 0, 0xFFFFFF, 50);
                    // soundStates is indexed by BackgroundMusic.mode, so mode has to stay 0 or 1.
                    // keyPressed only ever flips it with 1 - mode.
                    SceneRenderer.addShadowedText((byte) 4, soundStates[BackgroundMusic.mode], 150 + TileMap.cameraX, 140 + i * 30 + TileMap.cameraY, 17, 0xFFFFFF, 0xFF0000, 50);
                }
                // Playback follows mode on every frame, so a toggle takes effect on the next paint
                // without any other call.
                if (BackgroundMusic.mode == 0) {
                    BackgroundMusic.play(0);
                } else {
                    BackgroundMusic.stop();
                }
                drawSoftKeys(gfx, "切换", "返回");
                break;
            case 5:
                gfx.translate(0, 0);
                clearScreen(gfx, 0);
                drawFrameDecor();
                byte[][] menuBarOffsets = {{-2, -5, -11, -25, -51}, {15, 23, 33, 56, 56}};
                // rowChosen is set by keyPressed; the action is deferred to the next paint so
                // it runs after this frame's input.
                if (!this.rowChosen) {
                    // Rows use labels 10 to 13, and in the deferred action below they lead to
                    // screens 23, 24, 25 and 26 in that order.
                    for (int i = 0; i < 4; i++) {
                        SceneRenderer.addByteSprite(52, 86, 105 + i * 20, this.iconRects[i + 10], 36, (byte) 0, 70);
                    }
                    this.drawAnimatedSprite(149, 104 + menuCursor * 20, 1, 70);
                } else {
                    // rowChosen is consumed here, so the chosen action runs once even if several
                    // frames pass before the next key.
                    this.rowTicks = 0;
                    this.rowChosen = false;
                    // Back leaves for the pause menu when the submenu was reached with
                    // resumeAfterDialog set, and for the main menu otherwise.
                    if (this.backChosen) {
                        if (this.resumeAfterDialog) {
                            setScreen((byte) 3);
                            this.resumeAfterDialog = false;
                        } else {
                            setScreen((byte) 2);
                        }
                        this.backChosen = false;
                    } else {
                        switch (menuCursor) {
                            case 0:
                                this.storyScroll = 0;
                                setScreen((byte) 23);
                                break;
                            case 1:
                                this.storyScroll = 0;
                                setScreen((byte) 24);
                                this.helpPaused = false;
                                break;
                            case 2:
                                this.storyScroll = 0;
                                setScreen((byte) 25);
                                break;
                            case 3:
                                this.storyScroll = 0;
                                setScreen((byte) 26);
                                break;
                        }
                    }
                }
                // rowTicks saturates in the 6..10 range so the byte cannot overflow.
                this.rowTicks = (byte) (this.rowTicks >= 10 ? 6 : this.rowTicks + 1);
                drawSoftKeys(gfx, "确定", "返回");
                break;
            case 6:
                clearScreen(gfx, 0);
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[4], 36, (byte) 0, 50);
                // Each about line is drawn 20 pixels below the previous one, from y 90, under the
                // header.
                for (int i = 0; i < aboutLines.length; i++) {
                    SceneRenderer.addShadowedText((byte) 4, aboutLines[i], 120, 90 + i * 20, 17, 0, 0xFFFFFF, 50);
                }
                drawSoftKeys(gfx, "", "返回");
                break;
            case 7:
                clearScreen(gfx, 0);
                // Gameplay advances the world one step per paint before drawing it, so the frame
                // always shows the updated state.
                this.world.updateGame();
                this.world.draw(gfx);
                drawSoftKeys(gfx, "菜单", "暂停");
                break;
            case 8:
                clearScreen(gfx, 0);
                // Source rectangles in image 34 for the first, second and third party member's
                // bar. All bars share depth 110, and equal depths keep their queue order, so the
                // first member's bar, queued last, ends up on top.
                byte[][] charBarRects = {{7, 27, 42, 31}, {0, 0, 32, 27}, {32, 0, 32, 24}};
                TileMap.resetCamera(0, 0);
                clearScreen(gfx, 0);
                gfx.setFont(listFont);
                SceneRenderer.addImage(35, 71, 75, 36, (byte) 0, 100);
                SceneRenderer.addImage(35, 120, 75, 36, (byte) 1, 100);
                // Party icons animate during iconSteps 1..4; from step 5 on the static bars for
                // the current party size are shown. iconStep is clamped at 6.
                if (this.iconStep > 0 && this.iconStep < 5) {
                    // Steps 1 to 4 animate one PartyIcon per member at the spot of the bar that
                    // replaces it later.
                    if (World.playerCount == 1) {
                        PartyIcon.drawIcon(68, 56, this.iconStep);
                    }
                    if (World.playerCount == 2) {
                        PartyIcon.drawIcon(48, 45, this.iconStep);
                        PartyIcon.drawIcon(68, 56, this.iconStep);
                    }
                    if (World.playerCount == 3) {
                        PartyIcon.drawIcon(88, 45, this.iconStep);
                        PartyIcon.drawIcon(48, 45, this.iconStep);
                        PartyIcon.drawIcon(68, 56, this.iconStep);
                    }
                }
                // From step 5 on, only the finished bars for World.playerCount members are shown;
                // counts other than 1 to 3 draw none.
                if (this.iconStep >= 5) {
                    if (World.playerCount == 1) {
                        SceneRenderer.addByteSprite(34, 61, 67, charBarRects[0], 36, (byte) 0, 110);
                    }
                    if (World.playerCount == 2) {
                        SceneRenderer.addByteSprite(34, 54, 62, charBarRects[1], 36, (byte) 0, 110);
                        SceneRenderer.addByteSprite(34, 61, 67, charBarRects[0], 36, (byte) 0, 110);
                    }
                    if (World.playerCount == 3) {
                        SceneRenderer.addByteSprite(34, 92, 57, charBarRects[2], 36, (byte) 0, 110);
                        SceneRenderer.addByteSprite(34, 54, 62, charBarRects[1], 36, (byte) 0, 110);
                        SceneRenderer.addByteSprite(34, 61, 67, charBarRects[0], 36, (byte) 0, 110);
                    }
                }
                // Cursor rows are 28 pixels apart from y 114, matching the three labels at 115,
                // 143 and 171. keyPressed turns those rows into load, main menu and exit
                // confirmation.
                this.drawAnimatedSprite(151, 114 + menuCursor * 28, 1, 9100);
                SceneRenderer.addByteSprite(52, 89, 115, this.iconRects[0], 36, (byte) 0, 10);
                SceneRenderer.addByteSprite(52, 89, 143, this.iconRects[9], 36, (byte) 0, 10);
                SceneRenderer.addByteSprite(52, 89, 171, this.iconRects[5], 36, (byte) 0, 10);
                // Capped at 6, so once the icons have played, later frames keep showing the
                // finished bars.
                if (++this.iconStep >= 6) {
                    this.iconStep = 6;
                }
                drawSoftKeys(gfx, "确定", "");
                break;
            case 9:
                gfx.setFont(font);
                clearScreen(gfx, 0);
                // The pause screen is drawn at fixed screen coordinates, without adding the camera
                // offset.
                SceneRenderer.addText((byte) 4, "暂  停", 120, 160, 33, 0xFFFFFF, 1);
                SceneRenderer.addText((byte) 4, "返回", 237, 317, 40, 0xFFFFFF, 1);
                this.pauseShown = false;
                break;
            case 10:
                // During the ending the map is not redrawn or updated, so the panel sits on the
                // cleared background.
                if (!World.ending) {
                    clearScreen(gfx, 0);
                    this.world.draw(gfx);
                    this.world.level.updateObjects();
                }
                int dialogX = TileMap.cameraX;
                int dialogOffsetY = TileMap.cameraY + 320;
                // The listed ids are typed in one highlight colour (0xFFEA00) and id 136 in
                // another (0xFF1717); every other line is white.
                if (dialogId == 9 || dialogId == 10 || dialogId == 11 || dialogId == 12 || dialogId == 13 || dialogId == 14 || dialogId == 15 || dialogId == 17 || dialogId == 18 || dialogId == 19 || dialogId == 20 || dialogId == 30 || dialogId == 51 || dialogId == 54 || dialogId == 58 || dialogId == 59 || dialogId == 60 || dialogId == 76 || dialogId == 77 || dialogId == 78 || dialogId == 85 || dialogId == 86 || dialogId == 94 || dialogId == 123 || dialogId == 140 || dialogId == 141 || dialogId == 142 || dialogId == 143 || dialogId == 144 || dialogId == 145 || dialogId == 146) {
                    textColor = 16771584;
                } else if (dialogId == 136) {
                    textColor = 16717591;
                } else {
                    textColor = 0xFFFFFF;
                }
                // menuCursor counts frames here. Frames 0 to 3 play the panel-opening frames, and
                // from 4 on text is typed. The update at the end of this case wraps it from 11
                // back to 5, so it never drops below 4 again until a dialogue ends.
                if (!dialogEnded) {
                    if (menuCursor < 4) {
                        SceneRenderer.addShortSprite(56, dialogX + this.charIconOffsets[menuCursor][0], dialogOffsetY + this.charIconOffsets[menuCursor][1], this.charIconRects[menuCursor], 36, (byte) 0, 5000);
                        // typeProgress is held at 0 while the panel opens, so typing starts only
                        // once the panel is complete.
                        typeProgress = 0;
                    } else {
                        // One more character per frame, capped at charsPerLine << 1 = 20, when
                        // both lines are fully shown.
                        typeProgress = (byte) Math.min(++typeProgress, charsPerLine << 1);
                        int textLen = battleDialogs[dialogId].length();
                        if (faceIndex != -1) {
                            byte fi = faceIndex;
                            // Portrait rectangles in image 38, indexed by faceIndex, which must
                            // stay below 8 when it is not -1.
                            short[][] faceRects = {{0, 0, 29, 33}, {30, 0, 30, 33}, {61, 0, 25, 33}, {0, 33, 33, 33}, {33, 33, 29, 33}, {91, 33, 29, 33}, {62, 33, 29, 33}, {87, 0, 32, 33}};
                            SceneRenderer.addShortSprite(38, dialogX + 14, dialogOffsetY - 65, faceRects[fi], 36, (byte) 0, 5000);
                        }
                        SceneRenderer.addShortSprite(56, dialogX + this.charIconOffsets[4][0], dialogOffsetY + this.charIconOffsets[4][1], this.charIconRects[4], 36, (byte) 0, 5000);
                        // The name tag is placed above the first text line and chosen by
                        // speakerIndex.
                        SceneRenderer.addByteSprite(58, dialogX + 14, dialogOffsetY - 50, this.bubbleRects[speakerIndex], 36, (byte) 0, 5000);
                        gfx.setFont(font);
                        // Line one shows up to min(typeProgress, 10) characters starting at
                        // pageIndex * 10, with both ends clamped to the text length. For example,
                        // a 35-character line on pageIndex 2 with typeProgress 4 shows
                        // substring(20, 24).
                        String line1Text = battleDialogs[dialogId].substring(Math.min(pageIndex * charsPerLine, textLen), Math.min(textLen, pageIndex * charsPerLine + Math.min((int) typeProgress, charsPerLine)));
                        SceneRenderer.addText((byte) 4, line1Text, dialogX + 14, dialogOffsetY - 51, 20, textColor, 5001);
                        // Number of ten-character lines, rounded up: 35 characters give (35 + 9) /
                        // 10 = 4 lines.
                        int maxPage = (battleDialogs[dialogId].toCharArray().length + charsPerLine - 1) / charsPerLine;
                        // Line two starts once line one is full, and only when a further line
                        // exists. It shows typeProgress - 10 characters, at most 10, so at
                        // typeProgress 10 it is still an empty string.
                        if (typeProgress >= 10 && pageIndex < maxPage - 1) {
                            String line2Text = battleDialogs[dialogId].substring(Math.min((pageIndex + 1) * charsPerLine, textLen), Math.min(textLen, (pageIndex + 1) * charsPerLine + Math.min(typeProgress - charsPerLine, charsPerLine)));
                            SceneRenderer.addText((byte) 4, line2Text, dialogX + 14, dialogOffsetY - 31, 20, textColor, 5001);
                        }
                        int nextPageArrowY = dialogOffsetY - 1;
                        int nextPageArrowX = dialogX + 240 - 14;
                        byte[][] arrowRects = {{0, 0, 12, 13}, {13, 0, 12, 12}};
                        byte[] arrowAnim = {0, 0, 0, 0, 1, 1};
                        // The next-page arrow shows rectangle 0 for four frames and rectangle 1
                        // for two, blinking at the panel's bottom-right corner.
                        SceneRenderer.addByteSprite(71, nextPageArrowX, nextPageArrowY, arrowRects[arrowAnim[this.blinkPhase]], 36, (byte) 0, 9000);
                        if (++this.blinkPhase >= arrowAnim.length) {
                            this.blinkPhase = 0;
                        }
                    }
                } else if (menuCursor < 4) {
                    // After the last key, menuCursor restarts at 0, and frames 0 to 3 show panel
                    // frames 4, 3, 2 and 1, closing the panel.
                    SceneRenderer.addShortSprite(56, dialogX + this.charIconOffsets[4 - menuCursor][0], dialogOffsetY + this.charIconOffsets[4 - menuCursor][1], this.charIconRects[4 - menuCursor], 36, (byte) 0, 5000);
                    if (World.ending) {
                        clearScreen(gfx, 0);
                    }
                } else {
                    // Once closed, the ending leads to the main menu and a normal dialogue back to
                    // gameplay. pageIndex and dialogEnded are reset so the next dialogue starts on
                    // its first page.
                    if (World.ending) {
                        setScreen((byte) 2);
                        World.ending = false;
                    } else {
                        setScreen((byte) 7);
                    }
                    dialogEnded = false;
                    pageIndex = 0;
                    // sceneTick is reset only when no scene is running.
                    if (!this.world.inScene) {
                        this.world.sceneTick = 0;
                    }
                }
                menuCursor = menuCursor > 10 ? 5 : menuCursor + 1;
                // In room 36 the game keeps updating underneath the dialogue.
                if (this.world.room == 36) {
                    this.world.updateGame();
                }
                break;
            case 14:
                // After a room loads, the world keeps moving during the circle wipe: NPCs, actors
                // and game logic all update under it.
                this.world.draw(gfx);
                this.world.updateNpcs();
                this.world.updateActors();
                this.world.updateGame();
                // The last waveHeights element counts frames 0 to 9. Each frame queues four shapes
                // at 90-degree steps, with the size argument falling by 9 per frame, from 90 down
                // to 9.
                if (this.waveHeights[this.waveHeights.length - 1] < 10) {
                    for (int i = 0; i < 4; i++) {
                        SceneRenderer.addShape((byte) 2, TileMap.cameraX - 200 + 120, TileMap.cameraY - 200 + 160, 400, 400, i * 90, (10 - this.waveHeights[this.waveHeights.length - 1]) * 9, true, 20, 0, 9999);
                    }
                } else {
                    // At the tenth frame the counter is cleared and the room title banner follows.
                    setScreen((byte) 16);
                    this.waveHeights[this.waveHeights.length - 1] = 0;
                }
                this.waveHeights[this.waveHeights.length - 1]++;
                break;
            case 15:
                this.world.inScene = false;
                gfx.translate(-TileMap.cameraX, -TileMap.cameraY);
                if (this.waveHeights[0] < this.waveLimit) {
                    for (int row = 0; row < this.cellRows; row++) {
                        for (int col = 0; col < this.gridCols; ++col) {
                            // Each square is centered in its 30-pixel cell with side min(2h, 30).
                            // At h = 6 a cell shows a 12-pixel square, and from h = 15 on the cell
                            // is fully covered.
                            SceneRenderer.addRect((byte) 1, TileMap.cameraX + this.cellSize / 2 + col * this.cellSize - (this.waveHeights[row] > this.cellSize / 2 ? this.cellSize / 2 : this.waveHeights[row]), TileMap.cameraY + this.cellSize / 2 + row * this.cellSize - (this.waveHeights[row] > this.cellSize / 2 ? this.cellSize / 2 : this.waveHeights[row]), this.waveHeights[row] << 1 > this.cellSize ? this.cellSize : this.waveHeights[row] << 1, this.waveHeights[row] << 1 > this.cellSize ? this.cellSize : this.waveHeights[row] << 1, true, 20, 0, 500);
                        }
                    }
                } else {
                    // Once the wipe completes, life <= 0 for the player counts as a failure and
                    // goes to the retry menu; each entity's field 12 is restored from field 10.
                    if (this.world.actors[World.activeIndex].life <= 0) {
                        setScreen((byte) 8);
                        this.world.saveToStageTable();
                        for (int i = 0; i < World.roleData.length; ++i) {
                            World.roleData[i][12] = World.roleData[i][10];
                        }
                    } else if (World.ending) {
                        setScreen((byte) 18);
                    } else {
                        setScreen((byte) 1);
                    }
                    for (int row = 0; row < this.cellRows; row++) {
                        this.waveHeights[row] = 0;
                    }
                }
                // Row 0 grows every frame. The loop runs top to bottom and can bump a row and then
                // test it in the same pass, so row r starts exactly one frame after row r - 1: row
                // 1 on frame 2, row 10 on frame 11.
                this.waveHeights[0]++;
                for (int row = 0; row < this.waveHeights.length - 1; row++) {
                    if (this.waveHeights[row] > this.waveSpeed) {
                        this.waveHeights[row + 1]++;
                    }
                }
                break;
            case 16:
                // Title x offsets, one per frame: the title slides in from the right in three
                // steps, rests for eight frames, then slides out to the left, 14 frames in all.
                short[] shakeOffsets = {140, 90, 40, 0, 0, 0, 0, 0, 0, 0, 0, -40, -90, -140};
                gfx.setFont(font);
                // A dark band 24 pixels high across the middle of the screen sits behind the title
                // text.
                SceneRenderer.addRect((byte) 1, TileMap.cameraX, TileMap.cameraY + 160 - 12, 240, 24, true, 20, 0x59512A, 5001);
                SceneRenderer.addText((byte) 4, this.world.level.mapTitle, TileMap.cameraX + 120 + shakeOffsets[this.titleStep], TileMap.cameraY + 160 - 10, 17, 0xFFFFFF, 5002);
                boolean shakeDone = false;
                if (++this.titleStep >= shakeOffsets.length) {
                    this.titleStep = 0;
                    shakeDone = true;
                }
                // After the banner, some rooms start a scene: room 31 once when entered from room
                // 10, room 11 once, and room 36 on every entry, after saving. The flags set here
                // make the first two fire only once.
                if (shakeDone) {
                    switch (this.world.room) {
                        case 31:
                            if (World.flags[31][1] != 1 && this.world.previousRoom == 10) {
                                this.world.sceneId = 21;
                                this.world.inScene = true;
                                World.flags[31][1] = 1;
                            }
                            break;
                        case 11:
                            if (World.flags[1][1] != 1) {
                                this.world.sceneId = 0;
                                this.world.inScene = true;
                                World.flags[1][1] = 1;
                            }
                            break;
                        case 36:
                            // A failed save is ignored, so the scene still starts.
                            try {
                                this.saveGame();
                            } catch (Exception e) {
                            }
                            this.world.sceneId = 18;
                            this.world.inScene = true;
                            break;
                    }
                    setScreen((byte) 7);
                }
                this.world.draw(gfx);
                this.world.updateGame();
                break;
            case 18:
                clearScreen(gfx, 0);
                TileMap.resetCamera(0, 0);
                // The ending screen hands drawing over to world.showMessage with message 52 on
                // every frame.
                this.world.showMessage(52, 0, 0);
                break;
            case 19:
                clearScreen(gfx, 0);
                gfx.setFont(font);
                String[] exitLabels = {"确认退出游戏?"};
                gfx.setFont(font);
                for (int i = 0; i < exitLabels.length; i++) {
                    SceneRenderer.addText((byte) 4, exitLabels[i], 120, 60 + i * 20, 17, 0xFFFFFF, 1);
                }
                SceneRenderer.addText((byte) 4, "确定", 3, 317, 36, 0xFFFFFF, 1);
                SceneRenderer.addText((byte) 4, "返回", 237, 317, 40, 0xFFFFFF, 1);
                break;
            case 20:
                // drawFade clears to black; after its 32 frames it presses key 48, which makes
                // keyPressed pick the start room.
                this.drawFade(gfx, 20);
                // This text is drawn directly onto gfx after the clear, so it shows over the black
                // background.
                gfx.setColor(0xFF0000);
                gfx.drawString("加载中......", 60, 180, 20);
                break;
            case 21:
                clearScreen(gfx, 0);
                TileMap.resetCamera(0, 0);
                gfx.setFont(font);
                SceneRenderer.addText((byte) 4, "正在返回主界面", 120, 160, 17, 0xFFFFFF, 1);
                // menuCursor counts frames from the 0 set when this screen opened, so the main
                // menu appears on the eleventh frame.
                if (++menuCursor > 10) {
                    this.resumeAfterDialog = false;
                    setScreen((byte) 2);
                }
                break;
            case 23:
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[10], 36, (byte) 0, 50);
                for (int i = 0; i < prologueLines.length; i++) {
                    if (300 + i * 20 - this.storyScroll > 40 && 300 + i * 20 - this.storyScroll <= 280) {
                        SceneRenderer.addShadowedText((byte) 4, prologueLines[i], 120, 300 + i * 20 - this.storyScroll, 17, 0, 0xFFFFFF, 50);
                    }
                }
                // Clearing after the text is queued still puts the black fill underneath it,
                // because queued items are drawn only after the switch.
                clearScreen(gfx, 0);
                // The scroll restarts once the last line has travelled past the top, one pixel per
                // frame.
                if (++this.storyScroll >= prologueLines.length * 20 + 300) {
                    this.storyScroll = 0;
                }
                drawSoftKeys(gfx, "", "返回");
                break;
            case 24:
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[11], 36, (byte) 0, 50);
                // menuCursor selects the character, 0 to 2. Left and right change it and restart
                // the scroll, while up and down switch to the skill list.
                switch (menuCursor) {
                    case 0:
                        SceneRenderer.addShadowedText((byte) 4, "兰修斯", 120, 40, 17, 0, 0xFFF6, 50);
                        if (!this.helpPaused) {
                            for (int i = 0; i < endingTextA.length; i++) {
                                // Visible band for this text: y from 56 to 275, below the
                                // character name drawn at y 40.
                                if (300 + i * 20 - this.helpScroll > 55 && 300 + i * 20 - this.helpScroll <= 275) {
                                    SceneRenderer.addShadowedText((byte) 4, endingTextA[i], 120, 300 + i * 20 - this.helpScroll, 17, 0, 0xFFFFFF, 50);
                                }
                            }
                            // After the text has travelled its length plus the 300-pixel start
                            // offset, the scroll begins again from the bottom.
                            if (++this.helpScroll >= endingTextA.length * 17 + 300) {
                                this.helpScroll = 0;
                            }
                        } else {
                            // The skill list is static: 18 pixels per row from y 70.
                            for (int i = 0; i < 5; i++) {
                                SceneRenderer.addShadowedText((byte) 4, skillDescriptions[i], 120, 70 + i * 18, 17, 0, 0xFFFFFF, 50);
                            }
                        }
                        break;
                    case 1:
                        SceneRenderer.addShadowedText((byte) 4, "帝  瑟", 120, 40, 17, 0, 0xFFF6, 50);
                        if (!this.helpPaused) {
                            for (int i = 0; i < endingTextB.length; i++) {
                                if (300 + i * 20 - this.helpScroll > 55 && 300 + i * 20 - this.helpScroll <= 275) {
                                    SceneRenderer.addShadowedText((byte) 4, endingTextB[i], 120, 300 + i * 20 - this.helpScroll, 17, 0, 0xFFFFFF, 50);
                                }
                            }
                            if (++this.helpScroll >= endingTextB.length * 20 + 300) {
                                this.helpScroll = 0;
                            }
                        } else {
                            for (int i = 5; i < 13; i++) {
                                SceneRenderer.addShadowedText((byte) 4, skillDescriptions[i], 120, 70 + (i - 5) * 18, 17, 0, 0xFFFFFF, 50);
                            }
                        }
                        break;
                    case 2:
                        SceneRenderer.addShadowedText((byte) 4, "露  可", 120, 40, 17, 0, 0xFFF6, 50);
                        if (!this.helpPaused) {
                            for (int i = 0; i < endingTextC.length; i++) {
                                if (300 + i * 20 - this.helpScroll > 55 && 300 + i * 20 - this.helpScroll <= 275) {
                                    SceneRenderer.addShadowedText((byte) 4, endingTextC[i], 120, 300 + i * 20 - this.helpScroll, 17, 0, 0xFFFFFF, 50);
                                }
                            }
                            if (++this.helpScroll >= endingTextC.length * 20 + 300) {
                                this.helpScroll = 0;
                            }
                        } else {
                            for (int i = 13; i < 21; i++) {
                                SceneRenderer.addShadowedText((byte) 4, skillDescriptions[i], 120, 70 + (i - 13) * 18, 17, 0, 0xFFFFFF, 50);
                            }
                        }
                        break;
                }
                clearScreen(gfx, 0);
                drawSoftKeys(gfx, "", "返回");
                break;
            case 25:
                clearScreen(gfx, 0);
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[12], 36, (byte) 0, 50);
                // menuCursor selects one of five help pages, each drawing a few sample icon pieces
                // above its slice of helpLines.
                switch (menuCursor) {
                    case 0:
                        SceneRenderer.addImageRegion(105, 95, 61, 0, 0, 50, 14, 36, (byte) 0, 50);
                        SceneRenderer.addImageRegion(105, 88, 59, 50, 14, 50, 14, 36, (byte) 0, 49);
                        // Page 0 text starts at y 100, 18 pixels per row; every page uses the same
                        // spacing.
                        for (int i = 0; i < 6; i++) {
                            SceneRenderer.addShadowedText((byte) 4, helpLines[i], 120, 100 + i * 18, 17, 0, 0xFFFFFF, 50);
                        }
                        break;
                    case 1:
                        for (int i = 0; i < 4; i++) {
                            SceneRenderer.addImageRegion(105, 103 + i * 7, 61, 45, 42, 13, 12, 36, (byte) 0, 50);
                        }
                        for (int i = 6; i < 14; i++) {
                            SceneRenderer.addShadowedText((byte) 4, helpLines[i], 120, 100 + (i - 6) * 18, 17, 0, 0xFFFFFF, 50);
                        }
                        break;
                    case 2:
                        SceneRenderer.addImageRegion(105, 98, 61, 0, 42, 45, 7, 36, (byte) 0, 45);
                        SceneRenderer.addImageRegion(105, 101, 60, 0, 49, 35, 5, 36, (byte) 0, 46);
                        SceneRenderer.addImageRegion(105, 101, 60, 0, 54, 15, 5, 36, (byte) 0, 47);
                        for (int i = 14; i < 20; i++) {
                            SceneRenderer.addShadowedText((byte) 4, helpLines[i], 120, 100 + (i - 14) * 18, 17, 0, 0xFFFFFF, 50);
                        }
                        break;
                    case 3:
                        SceneRenderer.addImageRegion(94, 108, 61, 0, 35, 17, 17, 36, (byte) 0, 50);
                        SceneRenderer.addImageRegion(94, 95, 59, 54, 5, 12, 12, 36, (byte) 0, 50);
                        SceneRenderer.addImageRegion(94, 126, 59, 36, 18, 12, 12, 36, (byte) 0, 50);
                        for (int i = 20; i < 23; i++) {
                            SceneRenderer.addShadowedText((byte) 4, helpLines[i], 120, 100 + (i - 20) * 18, 17, 0, 0xFFFFFF, 50);
                        }
                        break;
                    case 4:
                        SceneRenderer.addImageRegion(57, 88, 61, 16, 0, 16, 16, 36, (byte) 0, 50);
                        SceneRenderer.addImageRegion(57, 110, 61, 0, 0, 16, 16, 36, (byte) 0, 50);
                        SceneRenderer.addImageRegion(57, 135, 61, 32, 0, 16, 16, 36, (byte) 0, 50);
                        for (int i = 23; i < 26; i++) {
                            SceneRenderer.addShadowedText((byte) 4, helpLines[i], 120, 100 + (i - 23) * 18, 17, 0, 0xFFFFFF, 50);
                        }
                        break;
                }
                drawSoftKeys(gfx, "", "返回");
                break;
            case 26:
                clearScreen(gfx, 0);
                drawFrameDecor();
                gfx.setFont(font);
                SceneRenderer.addByteSprite(52, 89, 24, this.iconRects[13], 36, (byte) 0, 50);
                for (int i = 0; i < controlHelp.length; i++) {
                    SceneRenderer.addShadowedText((byte) 4, controlHelp[i], 120, 70 + i * 20, 17, 0, 0xFFFFFF, 50);
                }
                drawSoftKeys(gfx, "", "返回");
                break;
            case 27:
                this.world.draw(gfx);
                int menuX27 = TileMap.cameraX + 120;
                int menuY27 = TileMap.cameraY + 160;
                int barLeftX = menuX27 - 51;
                gfx.setFont(font);
                // With 15 labels: (15 - 1) / 4 + 1 = 4 pages, and the last page shows labels 12 to
                // 14.
                this.menuPageCount = (controlLabels.length - 1) / 4 + 1;
                // Wraps a page number outside 0..3 back into range, for example -1 + 4 = 3.
                // keyPressed itself only steps within range.
                if (menuCursor >= this.menuPageCount || menuCursor < 0) {
                    menuCursor = (menuCursor + this.menuPageCount) % this.menuPageCount;
                }
                this.drawLevelBar(barLeftX, menuY27 + 56, 4, 9000);
                // menuCursor << 2 is page * 4, the index of the first label on this page.
                int firstItem = menuCursor << 2;
                SceneRenderer.addByteSprite(52, menuX27 - 31, menuY27 - 30, this.iconRects[7], 36, (byte) 0, 9100);
                // The loop also stops at the end of the array, so the last page draws only three
                // rows.
                for (int i = 0; i < 4 && firstItem + i < controlLabels.length; i++) {
                    SceneRenderer.addText((byte) 4, controlLabels[firstItem + i], menuX27, menuY27 - 28 + i * 17, 17, 0xFFFFFF, 9100);
                }
                // Arrows appear only where another page exists in that direction.
                if (menuCursor != 0) {
                    SceneRenderer.addText((byte) 4, "<<", menuX27 - 1, menuY27 + 41, 24, this.blinkOn ? 0xFFFFFF : 0xFF0000, 9100);
                }
                if (menuCursor != this.menuPageCount - 1) {
                    SceneRenderer.addText((byte) 4, ">>", menuX27 + 1, menuY27 + 41, 20, this.blinkOn ? 0xFFFFFF : 0xFF0000, 9100);
                }
                this.blinkOn = !this.blinkOn;
                drawSoftKeys(gfx, "", "返回");
                break;
            case 28:
                clearScreen(gfx, 0);
                // Setup for a new game: the green bar is barStep fifths of 240 wide.
                SceneRenderer.addRect((byte) 1, TileMap.cameraX, TileMap.cameraY + 180, this.world.barStep * 240 / 5, 2, true, 36, 0xFF00, 9000);
                // When advanceInit completes, the room-loading screen 1 takes over, and barStep is
                // reset for the next new game.
                if (this.world.advanceInit()) {
                    setScreen((byte) 1);
                    this.world.barStep = 0;
                }
                break;
            case 29:
                this.world.draw(gfx);
                int menuX29 = TileMap.cameraX + 120;
                int menuY29 = TileMap.cameraY + 160;
                int barLeftX2 = menuX29 - 51;
                gfx.setFont(font);
                // The in-game sound page reuses the pause menu's full bar under its text.
                this.drawLevelBar(barLeftX2, menuY29 + 56, 4, 9000);
                SceneRenderer.addByteSprite(52, menuX29 - 31, menuY29 - 28, this.iconRects[3], 36, (byte) 0, 9100);
                String[] soundLabels2 = {"声音"};
                String[] soundStates2 = {"开", "关"};
                for (int i = 0; i < soundLabels2.length; i++) {
                    SceneRenderer.addText((byte) 4, soundLabels2[i], menuX29 - 30, menuY29 + 10 + i * 30, 36, 0xFFFFFF, 9100);
                    SceneRenderer.addText((byte) 4, soundStates2[BackgroundMusic.mode], menuX29 + 10, menuY29 + 10 + i * 30, 36, 0xFFFFFF, 9100);
                }
                // As on screen 4, playback follows mode on every frame.
                if (BackgroundMusic.mode == 0) {
                    BackgroundMusic.play(0);
                } else {
                    BackgroundMusic.stop();
                }
                drawSoftKeys(gfx, "切换", "返回");
                break;
            case 30:
                clearScreen(gfx, 0);
                gfx.setFont(font);
                // The question is queued, while the captions below are drawn directly onto gfx at
                // the bottom corners.
                SceneRenderer.addText((byte) 4, "确定返回主界面?", 120, 160, 17, 0xFFFFFF, 1);
                gfx.setColor(0xFFFFFF);
                gfx.drawString("确定", 2, 318, 36);
                gfx.drawString("返回", 238, 318, 40);
                break;
        }
        // Insertion sort of the queue by depth. Equal depths are never moved past each other, so
        // items at the same depth draw in the order they were queued.
        for (int i = 1; i < SceneRenderer.drawCount; i++) {
            // Example: depths 50, 10, 50 queued as items 0, 1, 2. At i = 1, item 1 moves to the
            // front, giving 1, 0, 2; at i = 2, 50 is not less than 50, so it stays. Item 1 draws
            // first and ends up underneath.
            if (SceneRenderer.depth[SceneRenderer.drawOrder[i]] < SceneRenderer.depth[SceneRenderer.drawOrder[i - 1]]) {
                int temp = SceneRenderer.drawOrder[i];
                int j = i - 1;
                // Entries shift right until one with a depth not greater than temp's is found, or
                // the front is reached.
                do {
                    SceneRenderer.drawOrder[j + 1] = SceneRenderer.drawOrder[j];
                } while (--j >= 0 && SceneRenderer.depth[temp] < SceneRenderer.depth[SceneRenderer.drawOrder[j]]);
                SceneRenderer.drawOrder[j + 1] = temp;
            }
        }
        // Lower depths are drawn first, so higher depths end up on top.
        for (int i = 0; i < SceneRenderer.drawCount; i++) {
            SceneRenderer.drawItem(gfx, SceneRenderer.drawOrder[i]);
        }
        // Emptying the queue is what makes each screen queue its graphics again on every frame.
        SceneRenderer.drawCount = 0;
        // The health bar is drawn directly after the flush, so during gameplay in room 36 it
        // covers everything queued.
        if (this.world.room == 36 && !this.world.inScene && screenId == 7) {
            this.world.drawHealthBar(gfx);
        }
    }

    private void drawLevelBar(int x, int y, int level, int depth) {
        // Size 4 worked out: caps at x and x + 84, with five middle pieces at x + 19, 32, 45, 58
        // and 71, tiled 13 pixels apart. Size 3 uses one middle piece and puts the right cap at x
        // + 32.
        switch (level) {
            case 0:
            case 1:
            case 2:
                SceneRenderer.addShortSprite(53, x, y, sceneSprites[level], 36, (byte) 0, 9000);
                break;
            case 3:
                SceneRenderer.addShortSprite(53, x, y, sceneSprites[3], 36, (byte) 1, 9000);
                SceneRenderer.addShortSprite(53, x + 19, y - 1, sceneSprites[4], 36, (byte) 0, 9000);
                SceneRenderer.addShortSprite(53, x + 32, y, sceneSprites[3], 36, (byte) 0, 9000);
                break;
            case 4:
                SceneRenderer.addShortSprite(53, x, y, sceneSprites[3], 36, (byte) 1, 9000);
                for (int i = 0; i < 5; i++) {
                    SceneRenderer.addShortSprite(53, x + 19 + i * 13, y - 1, sceneSprites[4], 36, (byte) 0, 9000);
                }
                SceneRenderer.addShortSprite(53, x + 84, y, sceneSprites[3], 36, (byte) 0, 9000);
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        int action;
        // Device key codes are mapped to game actions; 1028 and 1029 stand for the left and right soft keys.
        switch (keyCode) {
            // -6 is the left soft key on many handsets; on devices where it maps to DOWN it is the
            // down key and acts as DOWN.
            case -6:
                action = this.useDpadLayout ? 6 : 1028;
                break;
            // -7 and the other codes listed here all count as the right soft key, 1029.
            case -22:
            case -7:
            case 22:
            case 1029:
                action = 1029;
                break;
            // -8 and -11 become 1031, which the settings, about and prologue screens accept as
            // back alongside 1029.
            case -11:
            case -8:
                action = 1031;
                break;
            case -21:
            case 21:
            case 1028:
                action = 1028;
                break;
            // Digit keys keep their character codes 48 ('0') to 57 ('9'). This is why menus accept
            // 50 and 56 ('2' and '8') as up and down, next to the game actions.
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                action = keyCode;
                break;
            // '#' (35) and '*' (42) also keep their character codes.
            case 35:
            case 42:
                action = keyCode;
                break;
            default:
                // All other codes go through getGameAction, which yields the MIDP actions UP 1,
                // LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 tested below, or 0 for keys with no action.
                action = this.getGameAction(keyCode);
        }
        // The first key after a hide only ends the pause and is not passed on to the screen.
        if (pausedByHide) {
            if (resumeNeedsSave) {
                resumeNeedsSave = false;
                BackgroundMusic.play(0);
            }
            pausedByHide = false;
            return;
        }
        // On the info overlay, confirm only records the answer and leaves the overlay shown; back
        // closes it and drops the picture.
        if (showInfoDialog) {
            if (action == 1028) {
                dialogResult = true;
                dialogDone = true;
            } else if (action == 1029) {
                showInfoDialog = false;
                dialogImage = null;
            }
            return;
        }
        // Either soft key answers the exit overlay, and the overlay stays up.
        if (showExitDialog) {
            if (action == 1028) {
                dialogResult = true;
                dialogDone = true;
            } else if (action == 1029) {
                dialogResult = false;
                dialogDone = true;
            }
            return;
        }
        // The action code is dispatched to the screen that is currently shown.
        switch (screenId) {
            // Fade screens skip ahead on any key, releasing the logo image they showed.
            case -3:
                setScreen((byte) -2);
                SceneRenderer.resetImageSlot(54);
                break;
            case -2:
                SceneRenderer.resetImageSlot(98);
                setScreen((byte) 20);
                break;
            case 0:
                // Keys are ignored during the first 12 title frames.
                if (this.introTick >= 12) {
                    setScreen((byte) 2);
                    SceneRenderer.resetImageSlot(72);
                }
                break;
            // The room-loading screen, and any screen not listed here, ignore keys.
            case 1:
            default:
                return;
            case 2:
                switch (action) {
                    case 1:
                    case 50:
                        // The cursor wraps over the seven rows 0 to 6 in both directions.
                        menuCursor = menuCursor == 0 ? 6 : menuCursor - 1;
                        return;
                    case 6:
                    case 56:
                        menuCursor = menuCursor == 6 ? 0 : menuCursor + 1;
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        switch (menuCursor) {
                            case 0:
                            case 1:
                                // Row 0 loads the saved game and then the room-loading screen. Row
                                // 1 starts a new game through the setup screen 28. The result of
                                // loadGame is not checked.
                                if (menuCursor == 0) {
                                    this.loadGame();
                                    setScreen((byte) 1);
                                } else {
                                    setScreen((byte) 28);
                                }
                                return;
                            case 2:
                                // paint draws the overlay from the next frame on. If the picture
                                // fails to load, the overlay shows only its text.
                                showInfoDialog = true;
                                try {
                                    dialogImage = Image.createImage("/last.png");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return;
                            case 3:
                                setScreen((byte) 5);
                                return;
                            case 4:
                                setScreen((byte) 4);
                                return;
                            case 5:
                                setScreen((byte) 6);
                                return;
                            case 6:
                                setScreen((byte) 19);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 3:
                switch (action) {
                    case 1:
                    case 50:
                        // The pause menu cursor wraps over its four rows.
                        menuCursor = menuCursor == 0 ? 3 : menuCursor - 1;
                        return;
                    case 6:
                    case 56:
                        menuCursor = menuCursor == 3 ? 0 : menuCursor + 1;
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        // Only starts the fold-back animation; paint acts on menuCursor after the
                        // bar has collapsed.
                        this.menuClosing = true;
                        this.menuTicks = 0;
                        return;
                    default:
                        return;
                }
            case 4:
            case 29:
                switch (action) {
                    // Both back codes return to whichever screen opened this one.
                    case 1029:
                    case 1031:
                        this.resumeAfterDialog = false;
                        setScreen(previousScreenId);
                        return;
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 50:
                    case 52:
                    case 54:
                    case 56:
                    case 1028:
                        // Any of these keys flips mode between 0 and 1. The code then falls
                        // through to the return, and paint applies the new mode on its next frame.
                        BackgroundMusic.mode = 1 - BackgroundMusic.mode;
                    default:
                        return;
                }
            case 5:
                switch (action) {
                    case 1:
                    case 50:
                        // The help submenu cursor wraps over its four rows.
                        menuCursor = menuCursor == 0 ? 3 : menuCursor - 1;
                        return;
                    case 6:
                    case 56:
                        menuCursor = menuCursor == 3 ? 0 : menuCursor + 1;
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        // The action is deferred to the next paint through rowChosen.
                        this.rowTicks = 0;
                        this.rowChosen = true;
                        return;
                    case 1029:
                        // Back uses the same deferred path, marked by backChosen, and zeroes the
                        // cursor first.
                        menuCursor = 0;
                        this.rowTicks = 0;
                        this.backChosen = true;
                        this.rowChosen = true;
                        return;
                    default:
                        return;
                }
            case 6:
            case 23:
                // Both back codes return to the screen that opened this one, the falls-through
                // case ending in the shared return.
                switch (action) {
                    case 1029:
                    case 1031:
                        setScreen(previousScreenId);
                    default:
                        return;
                }
            case 7:
                // The world sees every key first, including the soft keys that are also handled
                // below.
                this.world.applyRoleAction(action);
                switch (action) {
                    case 1028:
                        this.menuTicks = 0;
                        // menuTicks is reset so the menu unfolds from the beginning. The pause
                        // menu stays closed while TileMap.carrying or World.menuBlocked is set.
                        if (!TileMap.carrying && !World.menuBlocked) {
                            setScreen((byte) 3);
                        }
                        return;
                    case 1029:
                        // With holdingWater set, the right soft key does nothing here.
                        if (!this.world.level.holdingWater) {
                            // While carrying water, Back leaves that mode instead of pausing.
                            if (TileMap.carrying) {
                                TileMap.carrying = false;
                                this.world.level.attached = false;
                                this.world.level.attachedDown = false;
                                this.world.level.attachedUp = false;
                                return;
                            }
                            // The pause screen stops the music only when mode 0 means it was
                            // playing; leaving the pause restarts it under the same condition.
                            setScreen((byte) 9);
                            if (BackgroundMusic.mode == 0) {
                                BackgroundMusic.stop();
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                switch (action) {
                    case 1:
                    case 50:
                        // The cursor wraps over the three rows 0 to 2.
                        menuCursor = menuCursor - 1 <= -1 ? 2 : menuCursor - 1;
                        return;
                    case 6:
                    case 56:
                        menuCursor = menuCursor + 1 >= 3 ? 0 : menuCursor + 1;
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        switch (menuCursor) {
                            case 0:
                                // Row 0 reloads the saved game and then the room.
                                this.loadGame();
                                setScreen((byte) 1);
                                return;
                            case 1:
                                setScreen((byte) 2);
                                return;
                            case 2:
                                // Row 2 leads to the exit confirmation with the music already
                                // stopped.
                                setScreen((byte) 19);
                                BackgroundMusic.stop();
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            case 9:
                switch (action) {
                    case 1029:
                        // The right soft key leaves the pause, resuming the music when mode is 0.
                        setScreen((byte) 7);
                        if (BackgroundMusic.mode == 0) {
                            BackgroundMusic.play(0);
                        }
                    default:
                        return;
                }
            case 10:
                switch (action) {
                    case 8:
                    case 53:
                        // Keys count only after the panel has opened (menuCursor above 4) and
                        // before it starts closing.
                        if (!dialogEnded && menuCursor > 4) {
                            // Same rounded-up line count that paint uses for this dialogue.
                            int pageCount = (battleDialogs[dialogId].toCharArray().length + charsPerLine - 1) / charsPerLine;
                            // While more lines follow this pair, the first press finishes the
                            // typing and the second moves to the next pair. On the last pair, the
                            // second press ends the dialogue. Example with 4 lines: at pageIndex
                            // 0, since 0 < 4 - 2, the pair advances to 2; at 2 the dialogue ends
                            // instead.
                            if (pageIndex < pageCount - 2) {
                                if (typeProgress < 20) {
                                    typeProgress = 20;
                                } else {
                                    ++pageIndex;
                                    ++pageIndex;
                                    typeProgress = 0;
                                }
                            } else if (typeProgress < 20) {
                                typeProgress = 20;
                            } else {
                                // menuCursor restarts at 0 here, which starts the closing frames
                                // in paint.
                                dialogEnded = true;
                                menuCursor = 0;
                            }
                        }
                        return;
                    default:
                        return;
                }
            case 19:
                switch (action) {
                    case 1029:
                        setScreen((byte) 2);
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        BackgroundMusic.stop();
                        // Music stops before the overlay appears. The overlay then only records
                        // its answer in dialogResult and dialogDone.
                        showExitDialog = true;
                        try {
                            dialogImage = Image.createImage("/last.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return;
                    default:
                        return;
                }
            case 20:
                // Any key, or the fade's own key on frame 33, sets room 11 as both current and
                // previous room before the title screen opens.
                this.world.room = 11;
                this.world.previousRoom = 11;
                setScreen((byte) 0);
                return;
            case 24:
                switch (action) {
                    case 1029:
                        setScreen((byte) 5);
                        return;
                    case 2:
                    case 52:
                        // Left and right cycle through the three characters and restart the
                        // scrolling text.
                        menuCursor = menuCursor == 0 ? 2 : menuCursor - 1;
                        this.helpScroll = 0;
                        this.helpPaused = false;
                        return;
                    case 5:
                    case 54:
                        menuCursor = menuCursor == 2 ? 0 : menuCursor + 1;
                        this.helpScroll = 0;
                        this.helpPaused = false;
                        return;
                    case 6:
                    case 56:
                        // Up and down both toggle between the scrolling text and the skill list.
                        this.helpPaused = !this.helpPaused;
                        return;
                    case 1:
                    case 50:
                        this.helpPaused = !this.helpPaused;
                        return;
                    default:
                        return;
                }
            case 25:
                switch (action) {
                    case 1029:
                        setScreen((byte) 5);
                        return;
                    case 2:
                    case 52:
                        // Left and right cycle through the five help pages.
                        menuCursor = menuCursor == 0 ? 4 : menuCursor - 1;
                        return;
                    case 5:
                    case 54:
                        menuCursor = menuCursor == 4 ? 0 : menuCursor + 1;
                        return;
                    default:
                        return;
                }
            case 26:
                switch (action) {
                    case 1029:
                        setScreen((byte) 5);
                    default:
                        return;
                }
            case 27:
                switch (action) {
                    case 1029:
                        this.resumeAfterDialog = false;
                        setScreen(previousScreenId);
                        return;
                    case 2:
                    case 52:
                        // Pages stop at the first and last page here instead of wrapping.
                        if (menuCursor > 0) {
                            --menuCursor;
                            return;
                        }
                        return;
                    case 5:
                    case 54:
                        // menuPageCount was computed by the last paint of this screen.
                        if (menuCursor < this.menuPageCount - 1) {
                            ++menuCursor;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 30:
                switch (action) {
                    case 1029:
                        setScreen((byte) 3);
                        return;
                    case 8:
                    case 53:
                    case 1028:
                        this.storyScroll = 0;
                        setScreen((byte) 21);
                    default:
                        return;
                }
        }
    }

    public final void keyReleased(int keyCode) {
        // Any key release during gameplay is passed to the world; releases on other screens are
        // ignored.
        if (screenId == 7) {
            this.world.release();
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Whether music was playing is recorded before stopping it, so the key that ends the pause
        // can decide whether to restart it.
        if (BackgroundMusic.isPlaying()) {
            resumeNeedsSave = true;
        }
        BackgroundMusic.stop();
        // From now on, paint shows only the resume prompt, and the next key only ends this pause.
        pausedByHide = true;
    }

    private void openRecordStore() {
        // Opens the store, creating it if needed. A failure is only printed and leaves recordStore
        // as it was, so the next store call in saveGame or loadGame fails and lands in its catch
        // block.
        try {
            this.recordStore = RecordStore.openRecordStore("taleOfHero", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveGame() {
        // Runs first so that World's static tables hold the current stage before they are written.
        this.world.saveToStageTable();
        try {
            try {
                // Deleting and recreating the store leaves exactly one record, which loadGame
                // reads as ID 1. A failed delete, such as when no store exists yet on the first
                // save, is only printed.
                RecordStore.deleteRecordStore("taleOfHero");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The store is recreated empty, so the record added below is its first one.
            this.openRecordStore();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Layout: eight header bytes in this order, then order, then flags row by row, then
            // roleData as shorts. loadGame reads exactly this sequence, so any change has to be
            // made in both methods.
            dataOutputStream.writeByte(this.world.room);
            dataOutputStream.writeByte(this.world.previousRoom);
            dataOutputStream.writeByte(World.playerCount);
            dataOutputStream.writeByte(World.groupSize);
            dataOutputStream.writeByte(World.activeIndex);
            dataOutputStream.writeByte(this.world.door);
            dataOutputStream.writeByte(this.world.attackState);
            dataOutputStream.writeByte(this.world.skillLevel);
            // One byte per entry of World.order.
            for (int i = 0; i < World.order.length; i++) {
                dataOutputStream.writeByte(World.order[i]);
            }
            for (int i = 0; i < World.flags.length; i++) {
                // Every flags row is written with the length of row 1, so all rows are expected to
                // share that length. roleData below follows the same rule.
                for (int j = 0; j < World.flags[1].length; j++) {
                    dataOutputStream.writeByte(World.flags[i][j]);
                }
            }
            for (int i = 0; i < World.roleData.length; i++) {
                for (int j = 0; j < World.roleData[1].length; j++) {
                    // writeShort keeps only the low 16 bits of each value.
                    dataOutputStream.writeShort(World.roleData[i][j]);
                }
            }
            // The bytes are taken before the streams are closed.
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            // The first record added to a new RecordStore gets ID 1.
            this.recordStore.addRecord(byteArray, 0, byteArray.length);
            this.recordStore.closeRecordStore();
        } catch (Throwable t) {
            // On any failure the store is closed if possible and the original Throwable is
            // rethrown unchanged. The room-36 caller in paint catches and ignores it.
            try {
                this.recordStore.closeRecordStore();
            } catch (Exception e) {
            }
            throw rethrow(t);
        }
    }

    private boolean loadGame() {
        this.openRecordStore();
        try {
            // Record 1 is the save written by saveGame. With no save, getRecord throws, and the
            // catch returns false before any field has changed.
            byte[] recordData = this.recordStore.getRecord(1);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordData);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // The reads below still succeed, because closing a ByteArrayInputStream has no effect.
            byteArrayInputStream.close();
            dataInputStream.close();
            // Fields are read in saveGame's order. If the record is shorter than expected, the
            // fields read before the failure keep their new values and the rest keep their old
            // ones.
            this.world.room = dataInputStream.readByte();
            this.world.previousRoom = dataInputStream.readByte();
            World.playerCount = dataInputStream.readByte();
            World.groupSize = dataInputStream.readByte();
            World.activeIndex = dataInputStream.readByte();
            this.world.door = dataInputStream.readByte();
            this.world.attackState = dataInputStream.readByte();
            this.world.skillLevel = dataInputStream.readByte();
            // The counts come from the current array sizes in World, which must match the sizes at
            // save time for the bytes to line up.
            for (int i = 0; i < World.order.length; i++) {
                World.order[i] = dataInputStream.readByte();
            }
            for (int i = 0; i < World.flags.length; i++) {
                for (int j = 0; j < World.flags[1].length; j++) {
                    World.flags[i][j] = dataInputStream.readByte();
                }
            }
            for (int i = 0; i < World.roleData.length; i++) {
                for (int j = 0; j < World.roleData[1].length; j++) {
                    World.roleData[i][j] = dataInputStream.readShort();
                }
            }
            this.recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            try {
                this.recordStore.closeRecordStore();
            } catch (RecordStoreException e2) {
            }
            e.printStackTrace();
            System.out.println("READ ERROR!");
            // false reports that the save could not be read, whatever part of it was already
            // applied.
            return false;
        }
    }

    public final void pointerPressed(int x, int y) {
        // The first region that contains the point decides what happens. A press outside all
        // regions does nothing.
        for (int i = 0; i < touchRegions.length; i++) {
            // Edges are inclusive. For example, a tap at (10, 310) lies inside region 0 (x 0..26,
            // y 307..320) and acts as the left soft key.
            if (x >= touchRegions[i][0] && x <= touchRegions[i][0] + touchRegions[i][2] && y >= touchRegions[i][1] && y <= touchRegions[i][1] + touchRegions[i][3]) {
                switch (i) {
                    case 0:
                        this.keyPressed(1028);
                        return;
                    case 1:
                        this.keyPressed(1029);
                        return;
                    case 2:
                        if (screenId == 7) {
                            // Gameplay taps in the top regions simulate key codes 48 and 49, the
                            // digit keys 0 and 1; on other screens these taps do nothing.
                            this.keyPressed(48);
                            return;
                        }
                        break;
                    case 3:
                        if (screenId == 7) {
                            this.keyPressed(49);
                            return;
                        }
                        break;
                }
                return;
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        // Any touch release counts as a key release, which matters only during gameplay.
        this.keyReleased(0);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler sees no checked
        // exception. The cast is unchecked and erased at run time, so the original Throwable is
        // thrown as it is. The RuntimeException return type lets a caller write throw rethrow(t),
        // which marks that path as ending.
        throw (T) thrown;
    }
}
