/*
 * Loads and runs one tile-map level. loadMap reads a map file of tile bytes and per-image flag
 * words, picks the cart table, fills the objects table from literals or item data, and resets the
 * ice, ice-mark, cursor and water arrays. Each frame, updateObjects advances object counters, then
 * render copies the visible window out of a wrap-around tile buffer and queues the other layers
 * with SceneRenderer. The collision and lookup helpers all read the same static tables. findLever
 * and findInteractable leave the box they tested in searchWidth and searchHeight, and moveCart
 * reads those fields right after calling them. loadMap must run before render or any tile query,
 * since it creates the buffer and tileMap.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All level state lives in fixed-column number arrays. Several tables are static, so every TileMap
 * instance and the static helpers share one set, bound to the World stored by the most recent
 * constructor.
 */
public final class TileMap {

    /**
     * Size of the visible window in pixels. The constructor sets it to 240 by 320, and drawTiles
     * restores its clip to those same literal numbers.
     */
    static int viewWidth, viewHeight;
    /**
     * Tile size in pixels. loadMap sets 16 before it sizes the buffer, and loadMapFile then
     * overwrites both values with bytes from the map file, so the buffer layout depends on the
     * file carrying that same size.
     */
    static byte tileWidth, tileHeight;
    /**
     * Map size in tiles, columns first and then rows. Both are read as unsigned bytes, so each can
     * reach 255.
     */
    int[] mapSize = new int[2];
    /**
     * One flag word per tile image, indexed by the low six bits of a tile byte. The collision
     * queries test single bit positions of it with SceneRenderer.isBitSet.
     */
    private short[] tileFlags;
    private String[] tileNames;
    /**
     * Top-left of the view in world pixels. render, followCamera and every setClip call use these
     * values, and since they are static all instances share one camera.
     */
    static int cameraX, cameraY;
    /**
     * Box size left behind by the most recent findNpc, isObjectNear, findLever or
     * findInteractable call. moveCart relies on it holding the box of the object findInteractable
     * just returned.
     */
    int searchWidth, searchHeight;
    /**
     * Tile bytes stored column-major, mapSize[0]*mapSize[1] long. The field is null between
     * loadMap and the file read, and the isClear family answers true while it is null.
     */
    private byte[] tileMap;
    /**
     * One row per map object. Column 0 holds x, 1 the bottom y, 2 the type, 3 the state, 4 and 5
     * counters or frames, and 6 a group key. Column 7 is a flag that findIdleObject looks for as
     * 0, 8 a flag cleared by clearObjectFlags, 11 a count or variant, and 12 an extra flag read by
     * activateSwitches. Type 59 reuses columns 4 to 7 as reset positions and bounds.
     */
    public static short[][] objects;
    /**
     * Chooses the map file, title and object table in loadMap. The cart table is chosen from
     * game.direction instead.
     */
    private byte mapId;
    private static World game;
    String mapTitle;
    /**
     * The most pixels followCamera moves the camera in one call before it snaps to the target.
     */
    public static byte scrollSpeed = 10;
    /**
     * Where the followed point should sit inside the view. loadMap sets 120 and 160, half of 240
     * by 320, which keeps the point centred.
     */
    int viewOffsetX, viewOffsetY;
    /**
     * Set by checkDoorTile from the top two bits of a door tile: 0 when those bits equal 1, and 1
     * otherwise.
     */
    public static byte doorSide;
    /**
     * One row per cart. Column 0 holds the left x and 1 the bottom y. Columns 2 and 3 are the
     * least left edge and the greatest right edge, and 4 and 5 the least top and the greatest
     * bottom. Column 6 is a level, 7 is cleared by resetCarts, 8 is the action, 9 the step within
     * it, and 10 a sprite variant. The box is 32 pixels square.
     */
    public static int[][] carts;
    /**
     * When true, render draws a two-line border for nine frames, stepping flashIndex through its
     * color table, and then clears both.
     */
    boolean flashing = false;
    private byte flashIndex = 0;

    /**
     * A 9 by 9 mask around the carrying window's centre tile, indexed [column][row]. A 1 leaves that cell
     * under the overlay, so only the four rounded corners stay covered inside the window.
     * isInCarryWindow answers true only on cells that hold 0.
     */
    private static byte[][] windowMask = {
            {1, 1, 0, 0, 0, 0, 0, 1, 1},
            {1, 0, 0, 0, 0, 0, 0, 0, 1},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 0, 0, 0, 0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0, 0, 0, 0, 1},
            {1, 1, 0, 0, 0, 0, 0, 1, 1}
    };
    /**
     * Column 0 holds x and 1 the bottom y. Column 2 is 0 when a grab is possible this frame and 1
     * otherwise, and column 3 is the step of the grab animation.
     */
    public static short[] cursor;
    /**
     * While true, render draws the overlay around the active actor and the cursor's grab sprite.
     * Mode 1 of the water sequence clears it when that mode finishes.
     */
    public static boolean carrying = false;
    /**
     * Centre tile of the carrying overlay. Each carrying frame of render recomputes it, and
     * isInCarryWindow reads it, so isInCarryWindow reflects the last rendered frame.
     */
    private short tileX;
    private short tileY;
    /**
     * Falling particles, each holding x, y and a frame variant.
     */
    private short[][] particles;
    /**
     * Column 0 holds x and 1 the bottom y. Column 2 is the mode of the sequence in render, 3 the
     * step within that mode, and 4 the chosen frame. Columns 5 and 6 keep the position saved at
     * step 5 of mode 0.
     */
    short[] water;
    /**
     * Chooses whether render asks canGrabUp (false) or canGrabDown (true) to decide the cursor
     * sprite.
     */
    boolean holdingWater;
    /**
     * velX, velY and stepCount drive water mode 9. The water moves by the velocity each frame, and
     * after stepCount frames it jumps to the cursor position.
     */
    byte velX;
    byte velY;
    byte stepCount;
    /**
     * Set when a grab check snaps the cursor onto a cart. attachedUp is set for type 49 objects
     * and attachedDown for type 47 objects. All three are cleared when water mode 1 ends.
     */
    boolean attached;
    boolean attachedDown;
    boolean attachedUp;
    /**
     * Four rows: column 0 holds x, 1 the bottom y, 2 the state 0 or 1, 3 the animation step and 4
     * the chosen frame. Row j copies ice-mark row j's position when its state-0 animation reaches
     * frame 0.
     */
    private static short[][] ice;
    /**
     * Four rows of x, bottom y and an animation phase from 0 to 3, drawn only while
     * World.iceMarksVisible is set.
     */
    public static short[][] iceMarks;
    /**
     * The ice-mark row whose position every later row copies in render. It starts at -1.
     */
    byte iceMarkIndex;

    /**
     * Sets the 240 by 320 view, allocates the particle rows and stores the World in the static
     * game field that the static helpers read. The buffer and the map stay empty until loadMap
     * runs.
     */
    public TileMap(World game, int startX, int startY) {

        byte[] steps = {-1, -1, -1, -1, 1, 1, 1, 1};

        this.particles = new short[80][3];
        this.holdingWater = false;
        this.attached = false;
        this.attachedDown = false;
        this.attachedUp = false;
        this.iceMarkIndex = -1;

        TileMap.viewWidth = 240;
        TileMap.viewHeight = 320;

        // resetCamera always puts the camera at 0,0.
        resetCamera(0, 0);

        // Because this field is static, the World passed to the most recent constructor is the one
        // every instance and static helper uses.
        TileMap.game = game;
    }

    /**
     * Always places the view at world pixel 0,0, whatever arguments it gets. followCamera then
     * moves it toward the target from there.
     */
    public static void resetCamera(int startX, int startY) {
        TileMap.cameraX = 0;
        TileMap.cameraY = 0;
    }

    /**
     * Returns false as soon as another row with the same column-6 group key has column 7 equal to
     * 1 and a state other than 2. The idx row itself is skipped. Example: rows 0 and 1 share key
     * 20, and row 1 has column 7 = 1 in state 0, so isGroupClear(0) is false. If row 1 is in state
     * 2 instead, it is true.
     */
    public static boolean isGroupClear(int idx) {

        for (int j = 0; j < objects.length; ++j) {

            if (objects[j][6] == objects[idx][6] && objects[j][7] == 1
                    && j != idx && objects[j][3] != 2)
                return false;
        }

        return true;
    }

    /**
     * Gives state to every member of idx's group whose column 7 is 1, resets their counter in
     * column 4 and clears game.selected. On every pass of the loop, including rows outside the
     * group, it also sets state 1 on the first member whose column 7 is 0. That member therefore
     * ends in state 1 whatever state was asked for.
     */
    public final void setGroupState(int idx, byte state) {

        short moreObject;

        for (int j = 0; j < objects.length; ++j) {

            if (objects[j][6] == objects[idx][6] && objects[j][7] == 1) {

                objects[j][4] = 0;
                game.selected = false;
                setObjectState((byte)j, state);
            }

            if ((moreObject = (short)findIdleObject((byte)idx)) != -1)
                objects[moreObject][3] = 1;

        }
    }

    /**
     * Rebuilds the level for map id. It drops the old tiles, makes a new ring buffer, picks carts
     * by game.direction, resets particles, ice, ice marks, cursor and water, then reads the map
     * file and objects. needRedraw makes the next render fill the whole buffer. An id with no case
     * leaves tileMap null, so the isClear family answers true, while the old names, objects and
     * title stay in place.
     */
    public final void loadMap(int id) {

        this.mapId = (byte)id;
        this.tileMap = null;
        // Requests a collection after the old tile bytes are dropped, before the new buffer image
        // is allocated.
        System.gc();
        this.buffer = null;
        this.needRedraw = true;
        TileMap.tileWidth = 16;
        TileMap.tileHeight = 16;
        // The view size rounded down to whole tiles plus two spare tiles: 240 - 0 + 32 gives 272
        // pixels, exactly the 17 columns render keeps (x0 to x0+16 inclusive). The height gives
        // 320 + 32 = 352 pixels, or 22 rows.
        this.bufferWidth = TileMap.viewWidth - TileMap.viewWidth % TileMap.tileWidth + (TileMap.tileWidth << 1);
        this.bufferHeight = TileMap.viewHeight - TileMap.viewHeight % TileMap.tileHeight + (TileMap.tileHeight << 1);
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);

        // Cart rows depend on game.direction, not on id. Directions with no case, such as 10, 36
        // or 114, have no carts.
        switch (game.room) {

            case 12:
                // First row, worked through: left 128 and bottom 224, so the left edge may range
                // from 128 to 192-32 = 160. The top may not rise above 192 and the bottom may not
                // pass 224, and those limits equal the cart's own size, so it can only slide
                // sideways. It has level 3, idle action 7 and variant 0.
                carts = new int[][] {
                        {128, 224, 128, 192, 192, 224, 3, 0, 7, 0, 0},
                        {352, 352, 352, 448, 320, 352, 1, 0, 7, 0, 0},
                        {528, 384, 528, 560, 320, 384, 1, 0, 7, 0, 1},
                        {736, 416, 736, 768, 336, 416, 1, 0, 7, 0, 1},
                        {576, 368, 576, 624, 336, 368, 1, 0, 7, 0, 0}
                };
                break;
            case 13:
                carts = new int[][] {
                        {320, 432, 288, 352, 368, 432, 1, 0, 7, 0, 1},
                        {272, 288, 240, 304, 256, 288, 2, 0, 7, 0, 1},
                        {192, 384, 160, 224, 352, 384, 2, 0, 7, 0, 0}
                };
                break;
            case 15:
                carts = new int[][] {
                        {400, 544, 352, 480, 448, 544, 2, 0, 7, 0, 0},
                        {784, 640, 704, 880, 576, 752, 2, 0, 7, 0, 0},
                        {768, 736, 704, 880, 576, 752, 2, 0, 7, 0, 0}
                };
                break;
            case 17:
                carts = new int[][] {
                        {336, 624, 336, 400, 560, 624, 2, 0, 7, 0, 0},
                        {96, 608, 64, 128, 576, 608, 2, 0, 7, 0, 1},
                        {128, 576, 128, 160, 512, 576, 2, 0, 7, 0, 1},
                        {240, 416, 240, 272, 384, 416, 3, 0, 7, 0, 1},
                        {240, 304, 240, 272, 272, 304, 3, 0, 7, 0, 1}
                };
                break;
            case 19:
                carts = new int[][] {
                        {160, 464, 160, 192, 432, 496, 3, 0, 7, 0, 1}
                };
                break;
            case 21:
                carts = new int[][] {
                        {-480, -480, 16, 288, 80, 224, 2, 0, 7, 0, 2}
                };
                break;
            case 22:
                carts = new int[][] {
                        {208, 272, 160, 368, 208, 304, 2, 0, 7, 0, 0}
                };
                break;
            case 31:
                carts = new int[][] {
                        {-100, -100, 128, 336, 80, 208, 1, 0, 7, 0, 2},
                        {336, 816, 272, 496, 768, 832, 2, 0, 7, 0, 0},
                        {128, 304, 128, 192, 272, 304, 1, 0, 7, 0, 1},
                        {336, 464, 336, 432, 432, 464, 3, 0, 7, 0, 0}
                };
                break;
            case 32:
                carts = new int[][] {
                        {288, 336, 288, 320, 272, 336, 3, 0, 7, 0, 0}
                };
                break;
            case 110:
                carts = new int[][] {
                        {288, 560, 160, 384, 464, 608, 1, 0, 1, 0, 0}
                };
                break;
            case 111:
                carts = new int[][] {
                        {208, 288, 160, 288, 256, 288, 3, 0, 7, 0, 0},
                        {400, 176, 352, 480, 96, 192, 1, 0, 1, 0, 0},
                        {496, 160, 496, 528, 96, 192, 3, 0, 7, 0, 0}
                };
                break;
            case 113:
                carts = new int[][] {
                        {480, 480, 432, 512, 416, 512, 1, 0, 7, 0, 1}
                };
                break;
            case 11:
            case 14:
            case 16:
            case 18:
            case 23:
            case 24:
            case 33:
            case 34:
            case 35:
            case 112:
            default:
                // No carts for these directions. render, updateCarts and the cart lookup helpers
                // test carts for null before reading it.
                carts = null;
                break;
        }

        this.initParticles();
        game.paused = false;
        this.viewOffsetX = 120;
        this.viewOffsetY = 160;
        // Rows start off screen in state 1 at step 0. render plays the state-1 frames once and
        // then holds the last, empty frame until setIceState changes the state.
        ice = new short[][] {

                {-100, -100, 1, 0, 0},
                {-100, -100, 1, 0, 0},
                {-100, -100, 1, 0, 0},
                {-100, -100, 1, 0, 0}
        };
        iceMarks = new short[][] {

                {-100, -100, 0},
                {-100, -100, 0},
                {-100, -100, 0},
                {-100, -100, 0}
        };
        TileMap.cursor = new short[] {-100, -100, 0, 0, 0};
        // The actor starts in mode 2, in which render only sets the frame and draws nothing.
        this.water = new short[] {432, 96, 2, 0, 0, 0, 0};

        // Each case reads the map file, has SceneRenderer load the images named there, sets the
        // title, and fills objects from literals or game.loadItemData. When a World.flags entry is
        // 1, some rows then get a different state in column 3, so flags set earlier change how
        // those objects start.
        switch (this.mapId) {

            case 10:
                this.loadMapFile("map1_0.dat");
                this.mapTitle = new String("皇宫大殿");
                // Must follow loadMapFile, which fills tileNames.
                SceneRenderer.loadMapImages(this.tileNames, 1);
                // Literal rows in the objects column layout: a type 55 row and a type 66 row, each
                // at x and bottom y.
                TileMap.objects = new short[][] {

                        {176, 96, 55, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {80, 128, 66, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                if (World.flags[28][1] == 1)
                    objects[0][3] = 0;
                break;
            case 11:
                this.loadMapFile("map1_1.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("皇宫西廷");
                TileMap.objects = new short[][]{

                        {256, 256, 49, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0}
                };

                break;
            case 12:
                this.loadMapFile("map1_2.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("西廷地下防御");
                TileMap.objects = game.loadItemData("itemData12.dat");
                if (World.flags[8][1] == 1)
                    objects[1][3] = 1;
                if (World.flags[11][1] == 1)
                    objects[3][3] = 1;
                break;
            case 13:
                SceneRenderer.createMapImage(12);
                this.loadMapFile("map1_3.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("皇宫前廷");
                TileMap.objects = game.loadItemData("itemData13.dat");
                if (World.flags[18][1] == 1) {
                    objects[1][3] = 0;
                    objects[2][3] = 0;
                }
                if (World.flags[19][1] == 1)
                    objects[0][3] = 0;
                if (World.flags[20][1] == 1)
                    objects[3][3] = 1;
                break;
            case 14:
                this.loadMapFile("map1_4.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("前廷瞭望台");
                TileMap.objects = game.loadItemData("itemData14.dat");
                if (World.flags[27][1] == 1) {
                    objects[0][3] = 1;
                    objects[1][3] = 1;
                }
                break;
            case 15:
                this.loadMapFile("map1_5.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("前廷地下长廊");
                TileMap.objects = game.loadItemData("itemData15.dat");
                break;
            case 16:
                this.loadMapFile("map1_6.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("地下防御中枢");
                TileMap.objects = game.loadItemData("itemData16.dat");
                if (World.flags[21][1] == 1)
                    objects[0][3] = 1;
                break;
            case 17:
                this.loadMapFile("map1_7.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("北护廷地下长廊");
                TileMap.objects = game.loadItemData("itemData17.dat");
                break;
            case 18:
                this.loadMapFile("map1_8.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("北护廷瞭望台");
                TileMap.objects = game.loadItemData("itemData18.dat");
                break;
            case 19:
                this.loadMapFile("map1_9.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("东护廷地下防御");
                TileMap.objects = game.loadItemData("itemData19.dat");
                if (World.flags[16][1] == 1)
                    objects[3][3] = 1;
                break;
            case 110:
                this.loadMapFile("map1_10.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("西护廷地下防御");
                TileMap.objects = game.loadItemData("itemData110.dat");
                if (World.flags[22][1] == 1)
                    objects[0][3] = 1;
                break;
            case 111:
                this.loadMapFile("map1_11.dat");
                this.mapTitle = new String("西护廷地下通道");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                TileMap.objects = game.loadItemData("itemData111.dat");
                if (World.flags[15][1] == 1)
                    objects[0][3] = 1;
                break;
            case 112:
                this.initParticles();
                this.loadMapFile("map1_12.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("南护廷瞭望台");
                TileMap.objects = game.loadItemData("itemData112.dat");
                if (World.flags[23][1] == 1)
                    objects[3][3] = 1;
                break;
            case 113:
                this.loadMapFile("map1_13.dat");
                this.mapTitle = new String("南护廷地下防御");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                TileMap.objects = game.loadItemData("itemData113.dat");
                if (World.flags[17][1] == 1)
                    objects[1][3] = 1;
                break;
            case 114:
                this.loadMapFile("map1_14.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("前廷地下通道");
                TileMap.objects = game.loadItemData("itemData114.dat");
                break;
            case 21:
                this.loadMapFile("map2_1.dat");
                this.mapTitle = new String("大殿口");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                TileMap.objects = game.loadItemData("itemData21.dat");
                if (World.flags[24][1] == 1) {
                    objects[0][3] = 1;
                    objects[1][3] = 0;
                }
                if (World.flags[25][1] == 1) {
                    objects[2][3] = 1;
                    objects[3][3] = 0;
                }
                break;
            case 22:
                this.loadMapFile("map2_2.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("大殿口地下通道");
                TileMap.objects = game.loadItemData("itemData22.dat");
                break;
            case 23:
                this.loadMapFile("map2_3.dat");
                this.mapTitle = new String("琏师傅书房");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                TileMap.objects = new short[][] {

                        {48, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {224, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {136, 112, 46, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                break;
            case 24:
                this.loadMapFile("map2_4.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("侧殿长廊");
                TileMap.objects = game.loadItemData("itemData24.dat");
                if (World.flags[26][1] == 1)
                    objects[0][3] = 1;
                break;
            case 31:
                this.loadMapFile("map3_1.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("后殿禁地");
                TileMap.objects = game.loadItemData("itemData31.dat");
                break;
            case 32:
                this.loadMapFile("map3_2.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("后殿地下防御");
                TileMap.objects = game.loadItemData("itemData32.dat");
                break;
            case 33:
                this.loadMapFile("map3_3.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("圣地前廷长廊");
                TileMap.objects = new short[][] {

                        {864, 208, 3, 1, 0, 0, 20, 0, 0, 0, 0, 0, 0}
                };
                break;
            case 34:
                this.loadMapFile("map3_4.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("圣地前廷通道");
                TileMap.objects = game.loadItemData("itemData34.dat");
                if (World.flags[29][1] == 1)
                    objects[0][3] = 1;
                break;
            case 35:
                this.loadMapFile("map3_5.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("皇宫圣地前廷");
                TileMap.objects = game.loadItemData("itemData35.dat");
                break;
            case 36:
                this.loadMapFile("map3_6.dat");
                SceneRenderer.loadMapImages(this.tileNames, 1);
                this.mapTitle = new String("皇宫圣地");
                TileMap.objects = game.loadItemData("itemData36.dat");
                break;
        }

    }

    /**
     * Draws one frame in two stages. The tile layer is kept in the ring buffer and copied to
     * graphics for the current camera. Every other layer is queued with SceneRenderer rather than
     * drawn here. Every clip uses world coordinates, so graphics must map world pixel cameraX,
     * cameraY to the view's top-left. Several objects, the ice marks, ice, carts and particles
     * advance their counters here, one step per call.
     */
    public final void render(Graphics graphics) {

        final int cursorX = TileMap.cameraX;
        final int cursorY = TileMap.cameraY;

        final Graphics bufferGraphics = buffer.getGraphics();

        // The tile range the buffer must hold. With cameraX 100, x0 is 6 and x1 is 6 + 15 + 1 =
        // 22: 17 columns counting both ends, which matches the 272-pixel buffer. Rows run from y0
        // to y0+21.
        int x0 = cursorX / TileMap.tileWidth;
        int x1 = x0 + TileMap.viewWidth / TileMap.tileWidth + 1;
        int y0 = cursorY / TileMap.tileHeight;
        int y1 = y0 + TileMap.viewHeight / TileMap.tileHeight + 1;

        // After loadMap the whole range is drawn once and remembered, so later frames only add
        // what scrolled in.
        if (this.needRedraw) {

            this.needRedraw = false;
            this.drawTiles(bufferGraphics, x0, y0, x1, y1);
            this.drawX0 = x0;
            this.drawY0 = y0;
            this.drawX1 = x1;
            this.drawY1 = y1;
        }

        int start;
        int finish;

        // Scrolling right from drawX0 5 to x0 6 draws just column drawX1+1 = 22 up to x1 = 22.
        // Column 22 lands in slot 352 % 272 = 80, the slot column 5 used, so the column that left
        // is overwritten. Scrolling left draws from x0 to drawX0-1.
        if (this.drawX0 != x0) {

            if (this.drawX0 < x0) {

                start = this.drawX1 + 1;
                finish = x1;
            } else {

                start = x0;
                finish = this.drawX0 - 1;
            }

            this.drawTiles(bufferGraphics, start, y0, finish, y1);
            this.drawX0 = x0;
            this.drawX1 = x1;
        }

        // The same for rows, drawn across the new column range so that a diagonal scroll also
        // fills the corner.
        if (this.drawY0 != y0) {

            if (this.drawY0 < y0) {

                start = this.drawY1 + 1;
                finish = y1;
            } else {

                start = y0;
                finish = this.drawY0 - 1;
            }

            this.drawTiles(bufferGraphics, x0, start, x1, finish);
            this.drawY0 = y0;
            this.drawY1 = y1;
        }

        // Buffer is a ring: the visible area may wrap around its edges
        x0 = cursorX % this.bufferWidth;
        y0 = cursorY % this.bufferHeight;
        x1 = (cursorX + TileMap.viewWidth) % this.bufferWidth;
        y1 = (cursorY + TileMap.viewHeight) % this.bufferHeight;

        // Example: cameraX 100 gives x0 100 and x1 340 % 272 = 68. Since 68 < 100, the view
        // crosses the buffer's right edge. The first 172 pixels come from buffer x 100, and the
        // last 68 come from buffer x 0, placed at view x 172. When x1 > x0 on both axes, one copy
        // is enough.
        if (x1 > x0) {

            if (y1 > y0) {

                this.drawBufferClip(graphics, x0, y0, TileMap.viewWidth, TileMap.viewHeight, 0, 0);
            } else {

                this.drawBufferClip(graphics, x0, y0, TileMap.viewWidth, TileMap.viewHeight - y1, 0, 0);
                this.drawBufferClip(graphics, x0, 0, TileMap.viewWidth, y1, 0, TileMap.viewHeight - y1);

            }
        } else if (y1 > y0) {

            this.drawBufferClip(graphics, x0, y0, TileMap.viewWidth - x1, TileMap.viewHeight, 0, 0);
            this.drawBufferClip(graphics, 0, y0, x1, TileMap.viewHeight, TileMap.viewWidth - x1, 0);
        } else {

            // Both axes wrap, so the view is put together from four pieces, one for each corner of
            // the ring.
            this.drawBufferClip(graphics, x0, y0, TileMap.viewWidth - x1, TileMap.viewHeight - y1, 0, 0);
            this.drawBufferClip(graphics, x0, 0, TileMap.viewWidth - x1, y1,
                    0, TileMap.viewHeight - y1);
            this.drawBufferClip(graphics, 0, y0, x1, TileMap.viewHeight - y1,
                    TileMap.viewWidth - x1, 0);
            this.drawBufferClip(graphics, 0, 0, x1, y1,
                    TileMap.viewWidth - x1, TileMap.viewHeight - y1);
        }

        // Overlay centred on the active actor. Its x plus 8 and its y minus 8
        // give the point. The multiply and divide pairs cancel, so tileX is point/16 and tileY is
        // point/16 + 1. Example: x 200 and y 100 give 208 and 92, so tileX is 13 and tileY is
        // 5 + 1 = 6.
        if (TileMap.carrying) {

            final int mainX = game.actors[World.activeIndex].x + 8;
            final int mainY = game.actors[World.activeIndex].y - 8;

            this.tileX = (short)(((mainX / TileMap.tileWidth) * TileMap.tileWidth) / TileMap.tileWidth);
            this.tileY = (short)((((mainY / TileMap.tileWidth) * TileMap.tileWidth) + TileMap.tileWidth) / TileMap.tileWidth);

            final byte[][] imageFrames = {
                    {0, 0, 18, 18},
                    {18, 0, 20, 20},
                    {38, 0, 22, 22}
            };

            // Covers an 18 by 22 tile area with image 14, shifting tile numbers left by 4, which
            // assumes 16-pixel tiles. Inside the 9 by 9 window only cells whose windowMask entry
            // is non-zero are covered. Example: the centre maps to windowMask[4][4] = 0 and stays
            // open, while tileX-4, tileY-4 maps to [0][0] = 1 and is covered.
            for (x0 = this.tileX - 9; x0 < this.tileX + 9; ++x0) {

                for (y0 = this.tileY - 11; y0 < this.tileY + 11; ++y0) {

                    if (x0 >= this.tileX - 4 && x0 <= this.tileX + 4) {

                        if (y0 >= this.tileY - 4 && y0 <= this.tileY + 4) {

                            if (TileMap.windowMask[x0 - this.tileX + 4][y0 - this.tileY + 4] != 0) {

                                SceneRenderer.addImage(14, x0 << 4, y0 << 4, 36, (byte)0, 9999);
                            }

                        } else
                            SceneRenderer.addImage(14, x0 << 4, y0 << 4, 36, (byte)0, 9999);
                    } else
                        SceneRenderer.addImage(14, x0 << 4, y0 << 4, 36, (byte)0, 9999);
                }
            }

            final byte[] index = {0, 1, 2, 1};
            final byte[][] offset = {
                    {-1, -2, -3, -2},
                    {1, 2, 3, 2}
            };

            // These checks run on every carrying frame. They can move the cursor onto a cart or a
            // type 47 or 49 object and set the attached flags, so calling them has side effects
            // even when the result only chooses a sprite.
            if ((!this.holdingWater && this.canGrabUp()) || (this.holdingWater && this.canGrabDown())) {

                TileMap.cursor[2] = 0;
            } else
                TileMap.cursor[2] = 1;

            // When a grab is possible the sprite cycles frames 0, 1, 2, 1, moving out and back by
            // up to 3 pixels through offset. Otherwise frame 0 is drawn still, at the same shift
            // as step 0.
            if (TileMap.cursor[2] == 0) {

                SceneRenderer.addByteSprite(15, TileMap.cursor[0] + offset[0][TileMap.cursor[3]],  TileMap.cursor[1] + offset[1][TileMap.cursor[3]], imageFrames[index[TileMap.cursor[3]]], 36, (byte)0, 9999);

                if (++TileMap.cursor[3] >= index.length)
                    TileMap.cursor[3] = 0;
            } else
                SceneRenderer.addByteSprite(15, TileMap.cursor[0] - 1, TileMap.cursor[1] + 1, imageFrames[index[0]], 36, (byte)0, 9999);

        }

        if (TileMap.objects != null) {

            final byte[][] waterHoleFrames = {
                    {32, 0, 32, 64},
                    {0, 0, 32, 64},
                    {32, 64, 32, 32},
                    {0, 64, 32, 32}
            };
            final byte[][] bridgeFrames = {
                    {0, 0, 48, 16},
                    {0, 16, 48, 16},
                    {0, 32, 48, 16},
                    {16, 0, 32, 16},
                    {16, 32, 32, 16}
            };

            // Each object type has its own frame boxes: x, y, width and height within its image.
            // The last argument is either a fixed number or the object's y plus a constant.
            for (int obj = 0; obj < TileMap.objects.length; ++obj) {

                byte[][] objectFrames;

                switch (TileMap.objects[obj][2]) {

                    case 0: {

                        objectFrames = new byte[][]{
                                {0, 16, 18, 18},
                                {0, 0, 16, 16},
                                {17, 1, 14, 14},
                                {19, 18, 12, 12}
                        };
                        // Column 4 stays in 0..3 because updateObjects wraps it, so both tables
                        // are indexed within range. Example: counter 2 shows frame 3, moved right
                        // 1 and up 1.
                        final byte[] frameByState = {1, 2, 3, 0};
                        final byte[] shiftByState = {0, 1, 1, -1};

                        SceneRenderer.addByteSprite(46, TileMap.objects[obj][0] + shiftByState[TileMap.objects[obj][4]], TileMap.objects[obj][1] - shiftByState[TileMap.objects[obj][4]], objectFrames[frameByState[TileMap.objects[obj][4]]], 36, (byte)0, 25);
                        break;
                    }

                    case 2:

                        objectFrames = new byte[][]{
                                {0, 0, 16, 19},
                                {16, 0, 15, 15},
                                {31, 0, 15, 15}
                        };

                        // In state 0 the upper piece bobs through offsets -14 to -18 and back.
                        // Column 4 is kept in 0..6 by updateObjects, so the eighth entry is never
                        // reached. States 1 and 2 show the other upper frame fixed 12 pixels up.
                        final byte[] angleByState = {-14, -15, -16, -17, -18, -17, -16, -15};

                        switch (TileMap.objects[obj][3]) {

                            case 0:
                                SceneRenderer.addByteSprite(101, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                                SceneRenderer.addByteSprite(101, TileMap.objects[obj][0] + 1, TileMap.objects[obj][1] + angleByState[TileMap.objects[obj][4]], objectFrames[2], 36, (byte)0, TileMap.objects[obj][1] + 30);

                                break;
                            case 1:
                            case 2:
                                SceneRenderer.addByteSprite(101, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                                SceneRenderer.addByteSprite(101, TileMap.objects[obj][0] + 1, TileMap.objects[obj][1] - 12, objectFrames[1], 36, (byte)0, TileMap.objects[obj][1] + 30);
                                break;

                        }

                        break;
                    case 3:

                        objectFrames = new byte[][]{
                                {0, 0, 16, 32},
                                {3, 32, 12, 30},
                                {28, 0, 12, 39},
                                {16, 0, 12, 56}
                        };
                        SceneRenderer.addByteSprite(6, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                        // The base is always drawn. Column 4, which updateObjects keeps in 0..3,
                        // picks the extra piece, and 0 draws none.
                        if (TileMap.objects[obj][4] != 0)
                            SceneRenderer.addByteSprite(6, TileMap.objects[obj][0] + 2, TileMap.objects[obj][1] - 4, objectFrames[TileMap.objects[obj][4]], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;

                    case 6:

                        objectFrames = new byte[][]{
                                {0, 0, 32, 16},
                                {32, 27, 26, 15},
                                {32, 0, 26, 27},
                                {0, 16, 26, 39}
                        };
                        SceneRenderer.addByteSprite(7, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                        if (TileMap.objects[obj][4] != 0)
                            SceneRenderer.addByteSprite(7, TileMap.objects[obj][0] + 3, TileMap.objects[obj][1] - 4, objectFrames[TileMap.objects[obj][4]], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;

                    case 7:

                        objectFrames = new byte[][]{
                                {0, 0, 32, 32},
                                {0, 32, 32, 32},
                                {32, 0, 32, 32},
                                {32, 32, 32, 32},
                                {64, 0, 32, 32},
                                {64, 32, 32, 32}
                        };

                        // The frame is column 11 times two, plus one when the state is not 0. Six
                        // frames allow column 11 to be 0, 1 or 2. Example: column 11 = 1 in state
                        // 1 picks frame 3.
                        if (TileMap.objects[obj][3] == 0)
                            SceneRenderer.addByteSprite(13, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[TileMap.objects[obj][11] << 1], 36, (byte)0, 25);
                        else
                            SceneRenderer.addByteSprite(13, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[(TileMap.objects[obj][11] << 1) + 1], 36, (byte)0, 25);
                        break;

                    case 21:

                        objectFrames = new byte[][]{
                                {0, 1, 3, 6},
                                {3, 0, 12, 4},
                                {4, 5, 8, 2},
                                {0, 0, 0, 0}
                        };
                        final byte[] indexByState = {3, 0, 0, 0, 1, 2};
                        final byte[][] offsetByState = {
                                {0, 0, 0, 0, 5, 5},
                                {-112, -112, -105, -40, 0, 0}
                        };

                        // Column 5, which updateObjects keeps in 0..5, picks both the frame and
                        // the offset. Step 0 maps to the empty frame 3. Steps 1 to 3 show frame 0
                        // at rising offsets, and steps 4 and 5 show frames 1 and 2.
                        SceneRenderer.addByteSprite(106, TileMap.objects[obj][0] - offsetByState[0][TileMap.objects[obj][5]], TileMap.objects[obj][1] + offsetByState[1][TileMap.objects[obj][5]], objectFrames[indexByState[TileMap.objects[obj][5]]], 20, (byte)0, 25);
                        break;

                    case 24:

                        objectFrames = new byte[][]{
                                {0, 0, 17, 17},
                                {17, 0, 3, 3},
                                {20, 0, 5, 5},
                                {17, 6, 9, 9},
                                {0, 0, 0, 0}
                        };

                        final byte[] leftIndexByState = {1, 2, 3, 2, 1, 4, 4, 4};
                        final byte[] rightIndexByState = {4, 4, 4, 1, 2, 3, 2, 1};
                        final byte[][] leftOffsetByState = {
                                {2, 1, -1, 1, 2, 0, 0, 0},
                                {-12, -11, -9, -11, -12, 0, 0, 0}
                        };
                        final byte[][] rightOffsetByState = {
                                {0, 0, 0, 11, 10, 8, 10, 11},
                                {0, 0, 0, -4, -3, -1, -3, -4}
                        };

                        // State 1 hides the object entirely. In state 2, column 4 (0..7) adds left
                        // and right pieces, with frame 4 as the empty box, so the left piece shows
                        // on steps 0 to 4 and the right piece on steps 3 to 7. Any other state
                        // draws only the base.
                        if (TileMap.objects[obj][3] != 1) {

                            if (TileMap.objects[obj][3] == 2) {

                                SceneRenderer.addByteSprite(41, TileMap.objects[obj][0] + leftOffsetByState[0][TileMap.objects[obj][4]], TileMap.objects[obj][1] + leftOffsetByState[1][TileMap.objects[obj][4]], objectFrames[leftIndexByState[TileMap.objects[obj][4]]], 36, (byte)0, 26);
                                SceneRenderer.addByteSprite(41, TileMap.objects[obj][0] + rightOffsetByState[0][TileMap.objects[obj][4]], TileMap.objects[obj][1] + rightOffsetByState[1][TileMap.objects[obj][4]], objectFrames[rightIndexByState[TileMap.objects[obj][4]]], 36, (byte)0, 26);
                            }
                            SceneRenderer.addByteSprite(41, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                        }
                        break;

                    case 30:

                        objectFrames = new byte[][]{
                                {0, 13, 16, 16},
                                {16, 0, 17, 29},
                                {33, 0, 18, 29}
                        };
                        SceneRenderer.addByteSprite(37, TileMap.objects[obj][0] - 16, TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 25);
                        if (TileMap.objects[obj][3] == 1)
                            SceneRenderer.addByteSprite(37, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[1], 36, (byte)0, TileMap.objects[obj][1] + 15);
                        else
                            SceneRenderer.addByteSprite(37, TileMap.objects[obj][0] - 2, TileMap.objects[obj][1], objectFrames[2], 36, (byte)0, TileMap.objects[obj][1] + 15);
                        break;

                    case 32:

                        objectFrames = new byte[][]{
                                {0, 0, 32, 41},
                                {32, 0, 14, 14},
                                {32, 16, 14, 3}
                        };
                        // Twenty offsets swing the rope piece up to 7 pixels and back. Only render
                        // advances column 4 here, and only while the state is 0, so the swing
                        // stops where it was when the state changes.
                        final byte[] ropeOffset = {0, 0, 0, 0, -1, -2, -3, -4, -5, -6, -7, -7, -7, -7, -6, -5, -4, -3, -2, -1};

                        SceneRenderer.addByteSprite(8, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, TileMap.objects[obj][1] + 15);
                        if (TileMap.objects[obj][3] == 0) {

                            SceneRenderer.addByteSprite(8, TileMap.objects[obj][0] + 9, TileMap.objects[obj][1] - 32, objectFrames[2], 36, (byte)0, TileMap.objects[obj][1] + 15);
                            SceneRenderer.addByteSprite(8, TileMap.objects[obj][0] + 9, TileMap.objects[obj][1] - 35 + ropeOffset[TileMap.objects[obj][4]], objectFrames[1], 36, (byte)0, TileMap.objects[obj][1] + 15);

                            if (++TileMap.objects[obj][4] >= ropeOffset.length)
                                TileMap.objects[obj][4] = 0;

                        }
                        break;

                    case 43:

                        objectFrames = new byte[][]{
                                {0, 0, 15, 15},
                                {16, 0, 15, 16},
                                {32, 0, 15, 15},
                                {48, 0, 15, 15},
                                {64, 0, 14, 15}
                        };
                        SceneRenderer.addByteSprite(22, TileMap.objects[obj][0] + 1, TileMap.objects[obj][1] - 1, objectFrames[TileMap.objects[obj][4]], 36, (byte)0, 25);
                        break;

                    case 44:
                        SceneRenderer.addImage(3, TileMap.objects[obj][0] + 4, TileMap.objects[obj][1] - 4, 36, (byte)0, 21);
                        break;
                    case 46:
                        SceneRenderer.addImage(73, TileMap.objects[obj][0], TileMap.objects[obj][1], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;
                    // Column 11 must be 1 or 2 to draw, giving frames 0 or 1, and 0 draws nothing.
                    // Type 49 below maps the same values to frames 2 and 3. canGrabUp and
                    // canGrabDown keep column 11 between 0 and 2.
                    case 47:
                        if (TileMap.objects[obj][11] != 0)
                            SceneRenderer.addByteSprite(108, TileMap.objects[obj][0], TileMap.objects[obj][1], waterHoleFrames[-1 + TileMap.objects[obj][11]], 36, (byte)0, 23);
                        break;
                    case 49:
                        if (TileMap.objects[obj][11] != 0)
                            SceneRenderer.addByteSprite(108, TileMap.objects[obj][0], TileMap.objects[obj][1], waterHoleFrames[1 + TileMap.objects[obj][11]], 36, (byte)0, 23);
                        break;
                    case 50:
                        SceneRenderer.addImage(47, TileMap.objects[obj][0] - 13, TileMap.objects[obj][1], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        SceneRenderer.addImage(47, TileMap.objects[obj][0] + 8, TileMap.objects[obj][1], 36, (byte)1, TileMap.objects[obj][1] + 30);
                        break;
                    case 51:

                        objectFrames = new byte[][]{
                                {0, 0, 24, 64},
                                {24, 0, 24, 64}
                        };

                        // Two halves, the second mirrored 24 pixels to the right. State 0 uses
                        // frame 0, state 1 uses frame 1, and any other state draws nothing.
                        switch (TileMap.objects[obj][3]) {

                            case 0:
                                SceneRenderer.addByteSprite(50, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[0], 36, (byte)0, 23);
                                SceneRenderer.addByteSprite(50, TileMap.objects[obj][0] + 24, TileMap.objects[obj][1], objectFrames[0], 36, (byte)1, 23);
                                break;
                            case 1:
                                SceneRenderer.addByteSprite(50, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[1], 36, (byte)0, 23);
                                SceneRenderer.addByteSprite(50, TileMap.objects[obj][0] + 24, TileMap.objects[obj][1], objectFrames[1], 36, (byte)1, 23);
                                break;
                        }

                        break;

                    case 52:

                        objectFrames = new byte[][]{
                                {0, 0, 12, 14},
                                {12, 0, 12, 14},
                                {24, 0, 12, 14}
                        };

                        final byte[][] lightBoxesBySize = {
                                {0, 0, 30, 30},
                                {30, 0, 34, 34},
                                {64, 0, 38, 38}
                        };

                        // An 18-step cycle advanced here: size 0,0,1,1 three times, then size 2
                        // for six steps. The offsets grow by 2 while the light box grows by 4, so
                        // -7+15, -9+17 and -11+19 all centre the box on x+8, the same centre as
                        // the 12-wide sprite drawn at x+2.
                        final byte[] scaleIndexByState = {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 2, 2, 2, 2, 2, 2};
                        final byte[][] widthByState = {
                                {-7, -7, -9, -9, -7, -7, -9, -9, -7, -7, -9, -9, -11, -11, -11, -11, -11, -11},
                                {7, 7, 9, 9, 7, 7, 9, 9, 7, 7, 9, 9, 11, 11, 11, 11, 11, 11}

                        };
                        SceneRenderer.addByteSprite(97, TileMap.objects[obj][0] + 2, TileMap.objects[obj][1] - 1, objectFrames[scaleIndexByState[TileMap.objects[obj][4]]], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        SceneRenderer.addByteSprite(85, TileMap.objects[obj][0] + widthByState[0][TileMap.objects[obj][4]], TileMap.objects[obj][1] + widthByState[1][TileMap.objects[obj][4]], lightBoxesBySize[scaleIndexByState[TileMap.objects[obj][4]]], 36, (byte)0, TileMap.objects[obj][1] + 29);
                        if (++TileMap.objects[obj][4] >= scaleIndexByState.length)
                            TileMap.objects[obj][4] = 0;
                        break;

                    case 53:

                        SceneRenderer.addImage(86, TileMap.objects[obj][0] - 42, TileMap.objects[obj][1] - 64, 36, (byte)0, TileMap.objects[obj][1] + 30);
                        // The right piece sits (column 11 + 1) * 16 past x, and the gap is filled
                        // with column 11 middle pieces. Example: with column 11 = 2, the right
                        // piece is at x+48 and the middle pieces at x+16 and x+32.
                        SceneRenderer.addImage(86, TileMap.objects[obj][0] + (TileMap.objects[obj][11] + 1 << 4), TileMap.objects[obj][1] - 64, 36, (byte)1, TileMap.objects[obj][1] + 30);

                        if (TileMap.objects[obj][11] >= 1) {

                            for (int j = 0; j < TileMap.objects[obj][11]; ++j)
                                SceneRenderer.addImage(87, TileMap.objects[obj][0] + 16 + (j << 4), TileMap.objects[obj][1] - 64, 36, (byte)0, TileMap.objects[obj][1] + 30);
                        }
                        break;

                    case 54:
                        SceneRenderer.addImage(74, TileMap.objects[obj][0] - 2, TileMap.objects[obj][1] - 16, 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;
                    case 55:

                        objectFrames = new byte[][]{
                                {0, 0, 32, 63},
                                {33, 0, 32, 53},
                                {66, 0, 32, 36},
                                {66, 37, 32, 23},
                                {33, 54, 32, 18}
                        };

                        final byte[] doorFrameByStep = {0, 1, 2, 3, 4};

                        // State 0 plays frames 0 to 4 and holds frame 4. Any other state plays the
                        // same frames in reverse and holds frame 0. The counter sticks at 4 in
                        // both cases, so a change of state restarts nothing unless column 4 is
                        // reset elsewhere.
                        if (TileMap.objects[obj][3] == 0) {

                            SceneRenderer.addByteSprite(100, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[doorFrameByStep[TileMap.objects[obj][4]]], 36, (byte)0, 21);

                            if (++TileMap.objects[obj][4] >= doorFrameByStep.length)
                                TileMap.objects[obj][4] = (short)(doorFrameByStep.length - 1);
                        } else {

                            SceneRenderer.addByteSprite(100, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[doorFrameByStep[4 - TileMap.objects[obj][4]]], 36, (byte)0, TileMap.objects[obj][1] + 30);

                            if (++TileMap.objects[obj][4] >= doorFrameByStep.length)
                                TileMap.objects[obj][4] = (short)(doorFrameByStep.length - 1);
                        }
                        break;

                    case 56:

                        int timer;

                        // While the game is paused the last argument becomes 9999, the value the
                        // overlay and actor sprites use, instead of 24.
                        if (game.paused)
                            timer = 9999;
                        else
                            timer = 24;

                        // Two mirrored columns 48 pixels apart. Each gets a bottom piece, a top
                        // cap (column 11 + 1) * 16 up, and column 11 middle pieces in between.
                        // Example: column 11 = 1 puts the caps 32 up and one middle piece 16 up.
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0], TileMap.objects[obj][1], bridgeFrames[2], 36, (byte)0, timer);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0] + 48, TileMap.objects[obj][1], bridgeFrames[2], 36, (byte)1, timer);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0], TileMap.objects[obj][1] - (TileMap.objects[obj][11] + 1 << 4), bridgeFrames[0], 36, (byte)0, timer);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0] + 48, TileMap.objects[obj][1] - (TileMap.objects[obj][11] + 1 << 4), bridgeFrames[0], 36, (byte)1, timer);

                        if (TileMap.objects[obj][11] > 0) {

                            for (int j = 0; j < TileMap.objects[obj][11]; ++j) {

                                SceneRenderer.addByteSprite(12, TileMap.objects[obj][0], TileMap.objects[obj][1] - (j + 1 << 4), bridgeFrames[1], 36, (byte)0, timer);
                                SceneRenderer.addByteSprite(12, TileMap.objects[obj][0] + 48, TileMap.objects[obj][1] - (j + 1 << 4), bridgeFrames[1], 36, (byte)1, timer);
                            }
                        }
                        break;

                    case 58:

                        if (TileMap.objects[obj][11] > 0) {

                            for (int i = 0; i < TileMap.objects[obj][11]; ++i)
                                SceneRenderer.addImage(31, TileMap.objects[obj][0] + (i << 4), TileMap.objects[obj][1], 36, (byte)0, 21);
                        }
                        break;

                    case 59:

                        SceneRenderer.addImage(18, TileMap.objects[obj][0] - 3, TileMap.objects[obj][1], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;

                    case 60:
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0], TileMap.objects[obj][1], bridgeFrames[4], 36, (byte)0, 50);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0], TileMap.objects[obj][1] - 16, bridgeFrames[3], 36, (byte)0, 50);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0] + 32, TileMap.objects[obj][1], bridgeFrames[4], 36, (byte)1, 50);
                        SceneRenderer.addByteSprite(12, TileMap.objects[obj][0] + 32, TileMap.objects[obj][1] - 16, bridgeFrames[3], 36, (byte)1, 50);
                        break;

                    case 61:

                        objectFrames = new byte[][]{
                                {0, 0, 26, 43},
                                {27, 0, 26, 43},
                                {54, 0, 26, 43},
                                {0, 44, 26, 43},
                                {27, 44, 26, 43},
                                {54, 44, 26, 43},
                                {81, 44, 26, 43}
                        };
                        // Column 5 is the frame, which updateObjects picks from the table for the
                        // current state.
                        SceneRenderer.addByteSprite(107, TileMap.objects[obj][0] + 3, TileMap.objects[obj][1], objectFrames[TileMap.objects[obj][5]], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;

                    case 62:
                        SceneRenderer.addImage(78, TileMap.objects[obj][0], TileMap.objects[obj][1] - 3, 36, (byte)0, 21);
                        break;
                    case 63:
                        SceneRenderer.addImage(80, TileMap.objects[obj][0], TileMap.objects[obj][1] - 4, 36, (byte)0, 21);
                        break;
                    case 64:
                        SceneRenderer.addImage(48, TileMap.objects[obj][0], TileMap.objects[obj][1], 36, (byte)0, 21);
                        break;
                    case 65:

                        objectFrames = new byte[][]{
                                {0, 0, 16, 16},
                                {16, 0, 16, 16},
                                {32, 0, 16, 16},
                                {48, 0, 16, 16}
                        };

                        // Eight steps with each frame shown twice, so the animation runs at half
                        // the render rate.
                        final byte[] waveFrameByStep = {0, 0, 1, 1, 2, 2, 3, 3};

                        SceneRenderer.addByteSprite(109, TileMap.objects[obj][0], TileMap.objects[obj][1], objectFrames[waveFrameByStep[TileMap.objects[obj][4]]], 36, (byte)0, 21);
                        if (++TileMap.objects[obj][4] >= waveFrameByStep.length)
                            TileMap.objects[obj][4] = 0;
                        break;

                    case 66:
                        SceneRenderer.addImage(91, TileMap.objects[obj][0] - 1, TileMap.objects[obj][1], 36, (byte)0, TileMap.objects[obj][1] + 30);
                        break;
                }
            }
        }

        final byte[][] carryFrames = {
                {0, 0, 6, 4},
                {6, 0, 10, 8},
                {16, 0, 14, 15},
                {19, 26, 18, 21},
                {49, 0, 22, 26},
                {0, 16, 18, 29},
                {31, 0, 18, 26},
                {38, 27, 18, 18},
                {1, 5, 4, 6},
                {7, 9, 8, 6},
                {0, 0, 0, 0}
        };
        final byte[] leaping = {0, 1, 2, 3, 4, 5, 6, 7};
        final byte[] hanging = {7, 6, 5, 4, 3, 2, 1, 0, 8, 9};
        final byte[] braked = {5, 6, 7, 6};

        final byte[][] leapPosition = {
                {5, 3, 1, -1, -3, -1, -1, -1},
                {-6, -5, -2, -1, -1, -2, -5, -13}
        };
        final byte[][] hangPosition = {
                {-1, -1, -1, -3, -1, 1, 3, 5, 6, 4, 0},
                {-13, -5, -2, -1, -1, -2, -5, -6, -7, -5, 0}
        };
        EnemySprite enemy;
        int lever;

        // The water runs as a small state machine. Mode 0 plays an 8-step leap and then moves to
        // mode 7, which loops a 4-step idle. Mode 9 slides by velX and velY for stepCount frames
        // and hands over to mode 1. Mode 1 plays 10 steps and ends the carrying in mode 2, where
        // nothing is drawn.
        switch (this.water[2]) {

            case 0:

                this.water[4] = leaping[this.water[3]];

                // At step 5 the leap lowers the level of a cart, or column 11 of a type 47 or 49
                // object, under the water's centre. It sends touching state-8 enemies of kind 6
                // to state 3 and saves the position. canGrabUp allowed this only above level 1 or
                // count 0, so levels stay in 1..3 and counts in 0..2.
                if (this.water[3] == 5) {

                    if (TileMap.findCartIndex(this.water[0] + 8, this.water[1] - 8) != -1)
                        --TileMap.carts[findCartIndex(this.water[0] + 8, this.water[1] - 8)][6];
                    if (this.findLever(this.water[0] + 8, this.water[1] - 8) != -1)
                        --TileMap.objects[this.findLever(this.water[0] + 8, this.water[1] - 8)][11];

                    if (game.enemies != null) {

                        for (int i = 0; i < game.enemies.length; ++i) {

                            enemy = game.enemies[i];

                            if (enemy.kind == 6 && enemy.state == 8
                                    && SceneRenderer.rectsOverlap(TileMap.cursor[0] + 4, TileMap.cursor[1] - 4, 8, 8, enemy.x + 4, enemy.y - 4, 8, 8)) {

                                EnemySprite.inRange = false;
                                game.enemies[i].setState((byte)3);
                            }
                        }

                    }

                    this.water[5] = this.water[0];
                    this.water[6] = this.water[1];
                }

                SceneRenderer.addByteSprite(16, this.water[0] + leapPosition[0][this.water[3]], this.water[1] + leapPosition[1][this.water[3]], carryFrames[this.water[4]], 36, (byte)0, 9999);

                if (++this.water[3] >= leaping.length) {

                    this.water[3] = 0;
                    this.water[2] = 7;
                }

                break;
            case 1:

                // At step 7 the hang raises the same level or count, which canGrabDown allowed
                // only below 3 or when not 2. It sends touching state-3 or state-5 enemies of
                // kind 6 to state 2.
                if (this.water[3] == 7) {

                    if (TileMap.findCartIndex(this.water[0] + 8, this.water[1] - 8) != -1)
                        ++TileMap.carts[findCartIndex(this.water[0] + 8, this.water[1] - 8)][6];
                    if (this.findLever(this.water[0] + 8, this.water[1] - 8) != -1)
                        ++TileMap.objects[this.findLever(this.water[0] + 8, this.water[1] - 8)][11];

                    for (int i = 0; game.enemies != null && i < game.enemies.length; ++i) {

                        enemy = game.enemies[i];

                        if (enemy.kind == 6 && (enemy.state == 3 || enemy.state == 5) && SceneRenderer.rectsOverlap(TileMap.cursor[0] + 4, TileMap.cursor[1] - 4, 8, 8, enemy.x + 4, enemy.y - 4, 8, 8)) {

                            EnemySprite.inRange = false;
                            game.enemies[i].setState((byte)2);

                        }
                    }
                }

                this.water[4] = hanging[this.water[3]];
                SceneRenderer.addByteSprite(16, this.water[0] + hangPosition[0][this.water[3]], this.water[1] + hangPosition[1][this.water[3]], carryFrames[this.water[4]], 36, (byte)0, 9999);

                // After all ten steps the sequence rests in mode 2 and releases every attachment,
                // which also ends the carrying overlay from the next frame.
                if (++this.water[3] >= hanging.length) {

                    this.water[3] = 0;
                    this.water[2] = 2;
                    TileMap.carrying = false;
                    this.attached = false;
                    this.attachedDown = false;
                    this.attachedUp = false;
                }

                break;
            case 2:
                this.water[4] = 9;
                break;
            case 7:

                this.water[4] = braked[this.water[3]];

                final byte[][] brakePosition = {
                        {-1, -1, -1, -1},
                        {-2, -5, -13, -5}
                };

                SceneRenderer.addByteSprite(16, this.water[0] + brakePosition[0][this.water[3]], this.water[1] + brakePosition[1][this.water[3]], carryFrames[this.water[4]], 36, (byte)0, 9999);

                if (++this.water[3] >= braked.length)
                    this.water[3] = 0;
                break;

            case 9:

                this.water[0] += this.velX;
                this.water[1] += this.velY;
                SceneRenderer.addByteSprite(16, this.water[0] - 1, this.water[1] - 13, carryFrames[7], 36, (byte)0, 9999);

                // Arrival snaps to the cursor's position rather than trusting the summed velocity,
                // so rounding in velX and velY cannot leave the water off target.
                if (++this.water[3] >= this.stepCount) {

                    this.water[0] = TileMap.cursor[0];
                    this.water[1] = TileMap.cursor[1];
                    this.water[3] = 0;
                    this.water[2] = 1;
                }

                break;

            default:
                break;
        }

        if (World.iceMarksVisible) {

            final byte[][] markFrames = {
                    {0, 0, 16, 16},
                    {16, 0, 16, 16},
                    {32, 0, 16, 16}
            };
            final byte[] markPhase = {0, 1, 2, 1};

            // Every row after iceMarkIndex takes the position of that row before it is drawn, so
            // those marks stack on it while each keeps its own phase.
            for (int j = 0; j < TileMap.iceMarks.length; ++j) {

                // Marks beyond the active one follow its position
                if (j > this.iceMarkIndex) {

                    TileMap.iceMarks[j][0] = TileMap.iceMarks[this.iceMarkIndex][0];
                    TileMap.iceMarks[j][1] = TileMap.iceMarks[this.iceMarkIndex][1];
                }

                SceneRenderer.addByteSprite(45, TileMap.iceMarks[j][0], TileMap.iceMarks[j][1], markFrames[markPhase[TileMap.iceMarks[j][2]]], 36, (byte)0, 25);

                if (++TileMap.iceMarks[j][2] >= markPhase.length)
                    TileMap.iceMarks[j][2] = 0;
            }
        }

        byte[][] iceFrames = {

                {0, 0, 16, 17},
                {16, 0, 18, 18},
                {34, 0, 18, 19},
                {52, 0, 18, 19},
                {0, 18, 19, 21},
                {20, 19, 18, 19},
                {39, 19, 19, 21},
                {58, 19, 23, 20},
                {0, 0, 0, 0}
        };
        byte[] index;
        byte[][] offset;

        for (int j = 0; j < TileMap.ice.length; ++j) {

            // State 0 plays frames 8 (empty), 0, 1 and 2 once. On the step that shows frame 0,
            // block j moves to mark j's position, so it appears where its mark stands.
            if (TileMap.ice[j][2] == 0) {

                index = new byte[] {8, 0, 1, 2};
                offset = new byte[][]{
                        {0, 0, -1, -1},
                        {0, 1, 1, 1}
                };
                TileMap.ice[j][4] = index[TileMap.ice[j][3]];

                if (TileMap.ice[j][4] == 0) {

                    for (int i = 0; i < TileMap.iceMarks.length; ++i) {

                        if (j == i) {

                            TileMap.ice[j][0] = TileMap.iceMarks[i][0];
                            TileMap.ice[j][1] = TileMap.iceMarks[i][1];
                        }
                    }
                }

                SceneRenderer.addByteSprite(44, TileMap.ice[j][0] + offset[0][TileMap.ice[j][3]], TileMap.ice[j][1] + offset[1][TileMap.ice[j][3]], iceFrames[TileMap.ice[j][4]], 36, (byte)0, 24);

                // At step 2, standing on a type 43 object switches the block to state 1 from step
                // 0.
                if (TileMap.ice[j][3] == 2) {

                    if (this.findInteractable(TileMap.ice[j][0] + 8, TileMap.ice[j][1] - 8) != -1) {

                        if (TileMap.objects[this.findInteractable(TileMap.ice[j][0] + 8, TileMap.ice[j][1] - 8)][2] == 43) {

                            TileMap.ice[j][3] = 0;
                            TileMap.ice[j][2] = 1;
                        }
                    }
                }

                // After four steps the block holds step 3. Standing on a type 47 or 49 object
                // whose column 11 is not 2 then also switches it to state 1.
                if (++TileMap.ice[j][3] >= index.length) {

                    TileMap.ice[j][3] = (byte)(index.length - 1);

                    if (this.findLever(TileMap.ice[j][0] + 8, TileMap.ice[j][1] - 8) != -1) {

                        lever = this.findLever(TileMap.ice[j][0] + 8, TileMap.ice[j][1] - 8);

                        if (TileMap.objects[lever][11] != 2) {

                            TileMap.ice[j][3] = 0;
                            TileMap.ice[j][2] = 1;
                        }
                    }
                }
            } else if (TileMap.ice[j][2] == 1) {

                // State 1 plays frames 3 to 8 once and holds step 5, whose frame 8 is the empty
                // box, so the block disappears.
                index = new byte[] {3, 4, 5, 6, 7, 8};
                offset = new byte[][] {

                        {-1, -1, -2, 0, -2, 0},
                        {1, 1, 1, 1, 0, 0}
                };
                TileMap.ice[j][4] = index[TileMap.ice[j][3]];

                SceneRenderer.addByteSprite(44, TileMap.ice[j][0] + offset[0][TileMap.ice[j][3]], TileMap.ice[j][1] + offset[1][TileMap.ice[j][3]], iceFrames[TileMap.ice[j][4]], 36, (byte)0, 24);

                if (++TileMap.ice[j][3] >= index.length)
                    TileMap.ice[j][3] = (byte)(index.length - 1);

            }
        }

        if (TileMap.carts != null) {

            final byte[][] boxFrames = {
                    {0, 0, 32, 46},
                    {32, 0, 38, 46},
                    {70, 0, 32, 46},
                    {102, 0, 24, 23},
                    {102, 23, 24, 24},
                    {126, 0, 38, 36}
            };
            final byte[][] box2Frames = {
                    {0, 0, 32, 40},
                    {32, 0, 32, 33},
                    {32, 33, 32, 40},
                    {0, 40, 32, 42},
                    {0, 82, 32, 42},
                    {32, 106, 32, 33},
                    {32, 73, 32, 33}
            };

            // Pushed carts move before they are drawn, so the sprite shows this frame's position.
            this.updateCarts();

            final byte[] frames = {-9, -14, -16, -15, -14, -13, -3};

            for (int obj = 0; obj < TileMap.carts.length; ++obj) {

                // Action 1 draws one fixed frame. Action 2 plays seven frames, shifting the sprite
                // by the listed amounts, and then becomes idle action 7. Actions 3 to 7 draw the
                // body chosen by variant column 10, and unless the variant is 2, add a level piece
                // when the level is 2 or 3.
                switch (TileMap.carts[obj][8]) {

                    case 1:
                        SceneRenderer.addByteSprite(10, TileMap.carts[obj][0], TileMap.carts[obj][1], boxFrames[2], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        break;
                    case 2:
                        SceneRenderer.addByteSprite(11, TileMap.carts[obj][0], TileMap.carts[obj][1] + frames[TileMap.carts[obj][9]], box2Frames[TileMap.carts[obj][9]], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        if (++TileMap.carts[obj][9] >= frames.length) {

                            TileMap.carts[obj][9] = 0;
                            TileMap.carts[obj][8] = 7;
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        if (TileMap.carts[obj][10] == 0)
                            SceneRenderer.addByteSprite(10, TileMap.carts[obj][0], TileMap.carts[obj][1], boxFrames[0], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        else if (TileMap.carts[obj][10] == 1)
                            SceneRenderer.addByteSprite(10, TileMap.carts[obj][0] - 3, TileMap.carts[obj][1], boxFrames[1], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        else
                            SceneRenderer.addByteSprite(10, TileMap.carts[obj][0] - 3, TileMap.carts[obj][1], boxFrames[5], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        if (TileMap.carts[obj][6] == 2 && TileMap.carts[obj][10] != 2)
                            SceneRenderer.addByteSprite(10, TileMap.carts[obj][0] + 4, TileMap.carts[obj][1] - 18, boxFrames[3], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        if (TileMap.carts[obj][6] == 3 && TileMap.carts[obj][10] != 2)
                            SceneRenderer.addByteSprite(10, TileMap.carts[obj][0] + 4, TileMap.carts[obj][1] - 18,
                                    boxFrames[4], 36, (byte)0, TileMap.carts[obj][1] + 30);
                        break;
                }
            }
        }

        // Particles run only in the listed rooms and never while GameScreen.screenId is 15.
        if (GameScreen.screenId != 15 && (game.room == 11 || game.room == 13 || game.room == 14 || game.room == 18 || game.room == 112 || game.room == 21 || game.room == 24 || game.room == 33 || game.room == 34 || game.room == 35)) {

            final byte[][] rainFrames = {
                    {0, 12, 6, 12},
                    {0, 6, 6, 12},
                    {0, 0, 6, 12}
            };
            for (int i = 0; i < this.particles.length; ++i) {

                // Each frame a particle moves 6 left and 12 down. Once it is 10 pixels past the
                // left edge or 20 below the bottom, it is placed again at a random point in the
                // view with a new variant. Example: with cameraY 0, a particle at y 330 reaches
                // 342, which is at least 340, so it is moved.
                this.particles[i][0] -= 6;
                this.particles[i][1] += 12;

                if (this.particles[i][0] <= TileMap.cameraX - 10 || this.particles[i][1] >= TileMap.cameraY + TileMap.viewHeight + 20) {

                    this.particles[i][0] = (short)(TileMap.cameraX + World.randomUpTo(TileMap.viewWidth));
                    this.particles[i][1] = (short)(TileMap.cameraY + World.randomUpTo(TileMap.viewHeight));
                    this.particles[i][2] = (short)World.randomUpTo(2);
                }

                SceneRenderer.addByteSprite(79, this.particles[i][0], this.particles[i][1], rainFrames[this.particles[i][2]], 36, (byte)0, 5000);
            }
        }

        if (this.flashing) {

            int[] color;

            // Nine entries that go out and back, so the border pulses once before flashing turns
            // off.
            color = new int[] {0xff0000, 0xc10000, 0x8e0002, 0xc10000, 0xff0000, 0xc10000, 0x8e0002, 0xc10000, 0xff0000};

            SceneRenderer.addRect((byte)1, TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth - 1, TileMap.viewHeight - 1, false, 20, color[this.flashIndex], 9000);
            SceneRenderer.addRect((byte)1, TileMap.cameraX + 1, TileMap.cameraY + 1, TileMap.viewWidth - 3, TileMap.viewHeight - 3, false, 20, color[this.flashIndex], 9000);

            if (++this.flashIndex >= color.length) {

                this.flashing = false;
                this.flashIndex = 0;
            }
        }
    }

    /**
     * Returns x minus the view offset, clamped to 0 and to the map width in pixels minus the view
     * width. Example: a 40-column map is 640 pixels wide, so the limit is 400. x 100 gives -20 and
     * becomes 0, and x 600 gives 480 and becomes 400. On a map narrower than the view the upper
     * limit is negative and wins.
     */
    public final int clampCameraX(int x) {

        return (short)Math.min((short)Math.max((short)(x - this.viewOffsetX), 0), this.mapSize[0] * TileMap.tileWidth - TileMap.viewWidth);
    }

    public final int clampCameraY(int y) {

        return (short)Math.min((short)Math.max((short)(y - this.viewOffsetY), 0), this.mapSize[1] * TileMap.tileHeight - TileMap.viewHeight);
    }

    /**
     * Each axis moves only while its Actor flag is set. A target more than scrollSpeed away is
     * approached 10 pixels per call, and a closer one is reached at once, before clamping to the
     * map. Example: camera 0, offset 120 and x 300 leave 180 to go, so cameraX becomes 10.
     */
    public final void followCamera(int x, int y) {

        if (Actor.horizontal) {

            if (Math.abs(x - TileMap.cameraX - this.viewOffsetX) > TileMap.scrollSpeed) {

                if (x - TileMap.cameraX - this.viewOffsetX >= TileMap.scrollSpeed)
                    TileMap.cameraX += TileMap.scrollSpeed;
                else
                    TileMap.cameraX -= TileMap.scrollSpeed;

            } else
                TileMap.cameraX = (short)(x - this.viewOffsetX);

            TileMap.cameraX = (short)Math.min(TileMap.cameraX = (short)Math.max(TileMap.cameraX, 0), this.mapSize[0] * TileMap.tileWidth - TileMap.viewWidth);
        }

        if (Actor.vertical) {

            if (Math.abs(y - TileMap.cameraY - this.viewOffsetY) > TileMap.scrollSpeed) {

                if (y - TileMap.cameraY - this.viewOffsetY >= TileMap.scrollSpeed)
                    TileMap.cameraY += TileMap.scrollSpeed;
                else
                    TileMap.cameraY -= TileMap.scrollSpeed;

            } else
                TileMap.cameraY = (short)(y - this.viewOffsetY);

            TileMap.cameraY = (short)Math.min(TileMap.cameraY = (short)Math.max(TileMap.cameraY, 0), this.mapSize[1] * TileMap.tileHeight - TileMap.viewHeight);
        }
    }

    /**
     * True only for points inside the map, with y from 8 to the map height (measured with
     * tileWidth) and x no further right than the last column's left edge, where the tile's flag
     * bit 1 is set.
     */
    public final boolean isFree(int x, int y) {

        if (y >= 8 && y <= this.mapSize[1] * TileMap.tileWidth && x >= 0 && x <= this.mapSize[0] * TileMap.tileWidth - TileMap.tileWidth) {

            byte tile;

            if (SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)1))
                return true;

        }

        return false;
    }

    /**
     * With check set, a tile answers when flag bit 13 is set and bit 15 is not. Without it, the
     * answer is true only when a type 47 or 49 object covers the point with column 11 equal to 2.
     * The bounds match isFree.
     */
    public final boolean isInteractable(int x, int y, boolean check) {

        byte tile;

        if (y >= 8 && y <= this.mapSize[1] * TileMap.tileWidth && x >= 0 && x <= this.mapSize[0] * TileMap.tileWidth - TileMap.tileWidth) {

            if (check) {

                if (SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)13) &&
                        !SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)15))
                    return true;
            } else {

                if (this.findLever(x, y) != -1) {

                    final int lever = this.findLever(x, y);
                    if (objects[lever][11] == 2)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * A tile with flag bit 3 counts as a door, and its top two bits set doorSide as a side effect.
     * tileAt's -1 for out-of-range points is tested first, which also rules out a stored byte of
     * -1.
     */
    public final boolean checkDoorTile(int x, int y) {

        byte tile;

        if (this.tileAt(x, y) != -1 && SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)3)) {

            if (((tile = this.tileAt(x, y)) >> 6 & 0x3) == 1)
                TileMap.doorSide = 0;
            else
                TileMap.doorSide = 1;

            return true;
        }

        return false;
    }

    /**
     * True when there is no map, the point is off the map, the tile has flag bit 15, or a state-0
     * ice block covers the point.
     */
    public final boolean isClear(int x, int y) {

        if (this.tileMap == null)
            return true;
        else {

            byte tile;

            if (this.tileAt(x, y) == -1 || SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)15) || hitsIce(x, y, 0, 0))
                return true;
        }

        return false;
    }

    /**
     * Like isClear, except that a tile with flag bit 15 counts only when bit 0 is not set.
     * moveCart uses it for every probe.
     */
    private boolean isClearOrPassable(int x, int y) {

        if (this.tileMap == null)
            return true;
        else {

            byte tile;

            if (this.tileAt(x, y) == -1 || (SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)15) && !SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)0)) || hitsIce(x, y, 0, 0))
                return true;

        }

        return false;
    }

    /**
     * True when there is no map, the point is off the map, or the tile has flag bit 14.
     */
    public final boolean isFreeOfSolids(int x, int y) {

        if (this.tileMap == null)
            return true;
        else {

            byte tile;

            if (this.tileAt(x, y) == -1 || SceneRenderer.isBitSet(this.tileFlags[(tile = this.tileAt(x, y)) & 0x3f], (byte)14))
                return true;

        }

        return false;
    }

    /**
     * Returns the raw tile byte, or -1 for points outside the map. The low six bits index
     * tileFlags and the top two bits are the transform.
     */
    private byte tileAt(int x, int y) {
        int index;

        // Tiles are stored column by column
        if ((index = y / TileMap.tileHeight + (x / TileMap.tileWidth) * this.mapSize[1]) >= 0 && index < this.tileMap.length && y <= this.mapSize[1] * TileMap.tileHeight && x <= this.mapSize[0] * TileMap.tileWidth && x >= 0)
            return this.tileMap[index];


        return -1;
    }

    /**
     * Returns the first row, in array order, that shares idx's group key in column 6 and has
     * column 7 equal to 0. It returns -1 when there is none or when objects is null.
     */
    public static int findIdleObject(byte idx) {

        if (TileMap.objects == null)
            return -1;

        for (int i = 0; i < TileMap.objects.length; ++i) {

            if (TileMap.objects[i][6] == TileMap.objects[idx][6])
                if (TileMap.objects[i][7] == 0)
                    return i;
        }

        return -1;
    }

    /**
     * Turns a signed byte into 0..255. Example: -56 becomes 200. This lets map dimensions above
     * 127 load correctly.
     */
    private static int toUnsigned(byte n) {

        int num = n;
        if (n < 0)
            num += 256;

        return num;
    }

    /**
     * File layout: width and height as unsigned bytes, tile width and height as signed bytes,
     * width*height tile bytes, and a short count of tile images. Each image then has a length
     * byte, that many name bytes and a short flag word. Names are decoded with the platform's
     * default charset. An IOException is only printed, which leaves whatever was read so far in
     * place.
     */
    private void loadMapFile(String fileName) {

        this.tileMap = null;
        this.tileFlags = null;
        DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream(fileName));

        try {

            int i;

            this.mapSize[0] = toUnsigned(stream.readByte());
            this.mapSize[1] = toUnsigned(stream.readByte());
            TileMap.tileWidth = stream.readByte();
            TileMap.tileHeight = stream.readByte();
            this.tileMap = new byte[this.mapSize[0] * this.mapSize[1]];
            stream.readFully(this.tileMap);
            final short nTiles = stream.readShort();
            this.tileNames = new String[nTiles];
            this.tileFlags = new short[nTiles];
            for (i = 0; i < nTiles; ++i) {

                byte[] buffer = new byte[stream.readByte()];
                stream.readFully(buffer);
                this.tileNames[i] = new String(buffer);
                this.tileFlags[i] = stream.readShort();
            }

        } catch (IOException ex) {

            ex.printStackTrace();
        } finally {

            try {
                stream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Advances each object by its type and state once per call. Types missing from the switch keep
     * their counters, and some of those are animated in render instead.
     */
    public final void updateObjects() {

        if (TileMap.objects == null)
            return;

        for (int obj = 0; obj < TileMap.objects.length; ++obj) {

            switch (TileMap.objects[obj][2]) {

                // Counts 0, 1, 2, 3 and back to 0, the range render's tables for this type need.
                case 0:
                    ++TileMap.objects[obj][4];
                    TileMap.objects[obj][4] = (short)(TileMap.objects[obj][4] % 4);
                    break;
                case 2:

                    switch (TileMap.objects[obj][3]) {

                        // While column 8 is non-zero the counter is frozen. The modulo keeps it in
                        // 0..6 either way.
                        case 0:
                            if (TileMap.objects[obj][8] == 0)
                                ++TileMap.objects[obj][4];
                            TileMap.objects[obj][4] = (short)(TileMap.objects[obj][4] % 7);
                            break;
                        case 1:
                            TileMap.objects[obj][4] = 0;
                            break;
                        case 2:
                            TileMap.objects[obj][4] = 0;
                            // State 2 returns to 0 only once the game is not busy, its countdown
                            // is 0, and no actor touches a type 3 or type 6 object in state 0.
                            if (!game.busy && game.countdown == 0 && !this.isObjectNear())
                                setObjectState((byte)obj, (byte)0);
                            break;
                    }

                    break;
                case 3:
                case 6:
                    switch (TileMap.objects[obj][3]) {

                        // State 0 counts column 4 down to 0 and state 1 counts it up to 3, giving
                        // the piece render draws. At either end, with column 8 set and the active
                        // actor touching, every column 8 is cleared and game.busy and game.done
                        // are reset, so control returns to the player only after the movement
                        // finishes.
                        case 0:

                            if (TileMap.objects[obj][4] > 0)
                                --TileMap.objects[obj][4];
                            if (TileMap.objects[obj][4] == 0 && TileMap.objects[obj][8] == 1 &&
                                    game.isTouching(game.actors[World.activeIndex].x, game.actors[World.activeIndex].y)) {

                                TileMap.clearObjectFlags();
                                game.busy = false;
                                TileMap.objects[obj][8] = 0;
                                game.done = false;
                            }

                            break;
                        case 1:
                            if (TileMap.objects[obj][4] < 3)
                                ++TileMap.objects[obj][4];
                            if (TileMap.objects[obj][4] == 3 && TileMap.objects[obj][8] == 1 &&
                                    game.isTouching(game.actors[World.activeIndex].x, game.actors[World.activeIndex].y)) {

                                TileMap.clearObjectFlags();
                                game.busy = false;
                                TileMap.objects[obj][8] = 0;
                                game.done = false;
                            }

                            break;
                    }

                    break;
                case 21:

                    // Column 5 follows the counter while it is 0 to 5 and is 0 otherwise. The
                    // counter runs 0 to 41 and wraps, so a 42-step cycle shows frames on its first
                    // six steps. Example: a counter of 41 gives column 5 = 0 and a counter of 0.
                    TileMap.objects[obj][5] = TileMap.objects[obj][4] > 5 ? 0 : TileMap.objects[obj][4];
                    TileMap.objects[obj][4] = (short)(TileMap.objects[obj][4] > 40 ? 0 : TileMap.objects[obj][4] + 1);
                    break;
                case 22:

                    // State 0 writes nine values into column 5, rising to 3 and falling back, and
                    // then moves to state 1. State 1 holds 0 for 31 calls and moves back to state
                    // 0.
                    final byte[] alphaValues = {1, 2, 3, 3, 3, 3, 3, 2, 1};

                    switch (TileMap.objects[obj][3]) {

                        case 0:

                            TileMap.objects[obj][5] = alphaValues[TileMap.objects[obj][4]];
                            if (++TileMap.objects[obj][4] >= alphaValues.length) {

                                TileMap.objects[obj][4] = 0;
                                TileMap.objects[obj][3] = 1;
                            }

                            break;
                        case 1:

                            TileMap.objects[obj][5] = 0;
                            if (++TileMap.objects[obj][4] > 30) {

                                TileMap.objects[obj][4] = 0;
                                TileMap.objects[obj][3] = 0;
                            }

                            break;

                    }

                    break;
                case 24:

                    // State 2 counts 8 steps and moves to state 7. State 7 waits 20 steps and
                    // moves back to state 2. State 1 keeps the counter at 0. render draws the side
                    // pieces only during state 2.
                    switch (TileMap.objects[obj][3]) {

                        case 1:
                            TileMap.objects[obj][4] = 0;
                            break;
                        case 2:
                            if (++TileMap.objects[obj][4] >= 8) {

                                TileMap.objects[obj][4] = 0;
                                TileMap.objects[obj][3] = 7;
                            }

                            break;
                        case 7:
                            if (++TileMap.objects[obj][4] >= 20) {

                                TileMap.objects[obj][4] = 0;
                                TileMap.objects[obj][3] = 2;
                            }

                            break;
                    }

                    break;
                case 26:

                    // While paused the state is the opposite of column 11, with 0 becoming 1 and
                    // anything else becoming 0. Otherwise the state copies column 11.
                    if (game.paused)
                        TileMap.objects[obj][3] = TileMap.objects[obj][11] == 0 ? (short)1 : (short)0;
                    else
                        TileMap.objects[obj][3] = TileMap.objects[obj][11];
                    break;

                case 27:

                    switch (TileMap.objects[obj][3]) {

                        case 0:
                            // The counter goes 0 to 5 once and then loops from 2 to 5, for example
                            // 0, 1, 2, 3, 4, 5, 2, 3 and so on.
                            TileMap.objects[obj][4] = (short)(TileMap.objects[obj][4] >= 5 ? 2 : TileMap.objects[obj][4] + 1);
                            break;
                        case 1:
                            TileMap.objects[obj][4] = 0;
                            break;
                    }

                    break;

                case 29:
                    switch (TileMap.objects[obj][3]) {

                        case 0:
                            TileMap.objects[obj][4] = 0;
                            TileMap.objects[obj][5] = 0;
                            break;

                        case 1:
                            TileMap.objects[obj][4] = 0;
                            TileMap.objects[obj][5] = 4;
                            break;
                    }

                    break;
                case 43:

                    if (++TileMap.objects[obj][4] >= 5)
                        TileMap.objects[obj][4] = 0;
                    break;
                case 59:

                    switch (TileMap.objects[obj][3]) {

                        // States 3 to 6 move 4 pixels per call along one axis until the bound in
                        // column 6 (for x) or column 7 (for y) is reached or passed, then jump
                        // back to the start kept in column 4 or 5. Example: x 120 moving left to a
                        // bound of 80 reaches it in 10 calls and then returns to column 4.
                        case 3:

                            TileMap.objects[obj][0] -= 4;
                            if (TileMap.objects[obj][0] <= TileMap.objects[obj][6])
                                TileMap.objects[obj][0] = TileMap.objects[obj][4];

                            break;
                        case 4:

                            TileMap.objects[obj][0] += 4;
                            if (TileMap.objects[obj][0] >= TileMap.objects[obj][6])
                                TileMap.objects[obj][0] = TileMap.objects[obj][4];

                            break;
                        case 5:

                            TileMap.objects[obj][1] -= 4;
                            if (TileMap.objects[obj][1] <= TileMap.objects[obj][7])
                                TileMap.objects[obj][1] = TileMap.objects[obj][5];
                            break;
                        case 6:

                            TileMap.objects[obj][1] += 4;
                            if (TileMap.objects[obj][1] >= TileMap.objects[obj][7])
                                TileMap.objects[obj][1] = TileMap.objects[obj][5];
                            break;
                        case 9:

                            // State 9 follows a square loop, four legs of 24 steps at 4 pixels
                            // each, 96 pixels per side. Column 5 is the leg and column 4 the step.
                            // Column 11 = 0 goes up, right, down, left. Column 11 = 1 uses the
                            // other table and goes left, down, right, up, so either way the object
                            // ends where it began.
                            byte[] fully = {0, 3, 1, 2};

                            switch (TileMap.objects[obj][11]) {

                                case 0:
                                    fully = new byte[] {0, 3, 1, 2};
                                    break;
                                case 1:
                                    fully = new byte[] {2, 1, 3, 0};
                                    break;
                            }

                            switch (fully[TileMap.objects[obj][5]]) {

                                case 0:
                                    TileMap.objects[obj][1] -= 4;
                                    break;
                                case 1:
                                    TileMap.objects[obj][1] += 4;
                                    break;
                                case 2:
                                    TileMap.objects[obj][0] -= 4;
                                    break;
                                case 3:
                                    TileMap.objects[obj][0] += 4;
                                    break;
                            }

                            if (++TileMap.objects[obj][4] >= 24) {

                                TileMap.objects[obj][4] = 0;
                                TileMap.objects[obj][5] = (short)((TileMap.objects[obj][5] + 1) % 4);
                            }
                            break;
                    }

                    break;
                case 61:

                    // State 0 plays frames 3 to 6 and back once and then moves to state 7. States
                    // 1 and 7 loop frames 1, 1, 0, 0, 2, 2. Every other state loops 0, 1, 2.
                    // Column 5 receives the frame that render draws.
                    byte[] frames = {0, 1, 2};

                    switch (TileMap.objects[obj][3]) {

                        case 0:
                            frames = new byte[] {3, 4, 5, 6, 6, 6, 5, 4, 3};
                            break;
                        case 1:
                        case 7:
                            frames = new byte[] {1, 1, 0, 0, 2, 2};
                            break;
                    }

                    TileMap.objects[obj][5] = frames[TileMap.objects[obj][4]];
                    if (++TileMap.objects[obj][4] >= frames.length) {

                        TileMap.objects[obj][4] = 0;

                        if (TileMap.objects[obj][3] == 0)
                            TileMap.objects[obj][3] = 7;
                    }
                    break;

            }
        }
    }

    /**
     * Clears column 8 of every object, not only the one that finished moving.
     */
    private static void clearObjectFlags() {

        for (int i = 0; i < TileMap.objects.length; ++i)
            TileMap.objects[i][8] = 0;
    }

    public static void setObjectState(byte idx, byte state) {

        TileMap.objects[idx][3] = (short)state;
    }

    /**
     * Every type 30 object and the first idle member of its group get state 1. When that member's
     * column 12 is 1, the row right after it in the array gets state 0. The idle lookup must find
     * a member, because its result is used directly as an index.
     */
    public final void activateSwitches() {

        for (int j = 0; j < TileMap.objects.length; ++j) {

            if (TileMap.objects[j][2] == 30) {

                TileMap.setObjectState((byte)j, (byte)1);
                final int member;
                TileMap.setObjectState((byte)(member = findIdleObject((byte)j)), (byte)1);

                if (TileMap.objects[member][12] == 1)
                    TileMap.setObjectState((byte)(member + 1), (byte)0);

            }
        }
    }

    /**
     * Compares the active actor with the picked cart along one direction. For direction 0 and 1 it
     * compares the actor's y with the cart's bottom y: a difference of at least 8 below, or
     * at least 32 above. For direction 2 and 3 it compares the actor's x with the cart's left
     * x: at least 32 right or at least 16 left. Example: cart x 128 and actor x 160 give true for
     * direction 2.
     */
    public static boolean isBeyondCart(byte direction) {

        switch (direction) {

            case 0:
                if (game.actors[World.activeIndex].y - TileMap.carts[game.pickedIndex][1] >= 8)
                    return true;
                break;
            case 1:
                if (TileMap.carts[game.pickedIndex][1] - game.actors[World.activeIndex].y >= 32)
                    return true;
                break;
            case 2:
                if (game.actors[World.activeIndex].x - TileMap.carts[game.pickedIndex][0] >= 32)
                    return true;
                break;
            case 3:
                if (TileMap.carts[game.pickedIndex][0] - game.actors[World.activeIndex].x >= 16)
                    return true;
                break;
        }

        return false;
    }

    /**
     * Clears column 7 of every cart and zeroes the game's offsetX and offsetY. carts must not be
     * null.
     */
    public static void resetCarts() {

        for (int i = 0; i < TileMap.carts.length; ++i)
            TileMap.carts[i][7] = 0;

        game.offsetX = 0;
        game.offsetY = 0;
    }

    /**
     * Resets the step counter so that the new action starts from step 0.
     */
    public static void setCartAction(int idx, byte action) {

        TileMap.carts[idx][9] = 0;
        TileMap.carts[idx][8] = action;
    }

    /**
     * Returns the first NPC whose box holds the point. x must lie strictly between the NPC's
     * x and 16 past it, and y strictly between 8 above its y and that y.
     * While the game is paused it always returns -1.
     */
    public final int findNpc(int x, int y) {

        if (game.npcs == null)
            return -1;

        this.searchWidth = 16;
        this.searchHeight = 8;

        for (int i = 0; i < game.npcs.length; ++i) {

            if (!game.paused) {

                if (x > game.npcs[i].x &&
                        x < game.npcs[i].x + this.searchWidth &&
                        y > game.npcs[i].y - this.searchHeight &&
                        y < game.npcs[i].y)
                    return i;

            }
        }

        return -1;
    }

    /**
     * True when any visible, live actor's 16 by 8 box overlaps a type 3 object (30 by 14 box) or a
     * type 6 object (14 by 30 box) whose state is 0. updateObjects uses it to keep a type 2 object
     * from returning to state 0.
     */
    public final boolean isObjectNear() {

        for (int j = 0; j < TileMap.objects.length; ++j) {

            for (int i = 0; i < game.actors.length; ++i) {

                if (TileMap.objects[j][3] == 0 && (TileMap.objects[j][2] == 3 || TileMap.objects[j][2] == 6)) {

                    switch (TileMap.objects[j][2]) {
                        case 3:
                            this.searchWidth = 30;
                            this.searchHeight = 14;
                            break;
                        case 6:
                            this.searchWidth = 14;
                            this.searchHeight = 30;
                            break;
                    }

                    if (SceneRenderer.rectsOverlap(TileMap.objects[j][0] + 1, TileMap.objects[j][1] - 1, this.searchWidth, this.searchHeight, game.actors[i].x, game.actors[i].y, 16, 8) &&
                            game.actors[i].visible && !game.actors[i].hidden) {

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first type 47 or 49 object whose box holds the point strictly inside. Type 47 is
     * 32 by 64 and type 49 is 32 by 32, both measured up and right from x and the bottom y.
     * Example: a type 49 object at 100,200 holds 110,190 but not 100,190.
     */
    private int findLever(int x, int y) {

        if (TileMap.objects == null)
            return -1;

        for (int j = 0; j < TileMap.objects.length; ++j) {

            if (TileMap.objects[j][2] == 47 || TileMap.objects[j][2] == 49) {

                if (TileMap.objects[j][2] == 47) {

                    this.searchWidth = 32;
                    this.searchHeight = 64;

                } else {

                    this.searchWidth = 32;
                    this.searchHeight = 32;
                }

                if (x > TileMap.objects[j][0] && x < TileMap.objects[j][0] + this.searchWidth && y < TileMap.objects[j][1]
                        && y > TileMap.objects[j][1] - this.searchHeight)
                    return j;

            }
        }

        return -1;
    }

    /**
     * First sets the box for the object's type, then tests the point strictly inside it, up and
     * right from x and the bottom y. Some types count only in state 1, type 29 only in state 0,
     * and types 38 and 61 in any non-zero state. Type 26 takes its box from columns 4 and 5. On
     * return the search fields hold the box of the row returned.
     */
    public final int findInteractable(int x, int y) {

        if (TileMap.objects == null)
            return -1;

        for (int j = 0; j < TileMap.objects.length; ++j) {

            switch (TileMap.objects[j][2]) {

                case 38:
                    this.searchWidth = 22;
                    this.searchHeight = 26;
                    break;

                case 2:
                case 30:
                case 35:
                case 43:
                case 50:
                    this.searchWidth = 16;
                    this.searchHeight = 16;
                    break;

                case 32:
                case 45:
                case 46:
                case 64:
                    this.searchWidth = 32;
                    this.searchHeight = 32;
                    break;
                case 3:
                case 29:
                    this.searchWidth = 16;
                    this.searchHeight = 32;
                    break;
                case 6:
                case 33:
                case 55:
                case 61:
                    this.searchWidth = 32;
                    this.searchHeight = 16;
                    break;
                case 66:
                    this.searchWidth = 64;
                    this.searchHeight = 48;
                    break;
                case 26:
                    this.searchWidth = TileMap.objects[j][4];
                    this.searchHeight = TileMap.objects[j][5];
                    break;
            }

            switch (TileMap.objects[j][2]) {

                case 33:
                case 35:
                case 32:
                case 2:
                case 66:
                case 64:
                case 30:
                case 43:
                case 50:
                case 46:
                    if (x > TileMap.objects[j][0] && x < TileMap.objects[j][0] + this.searchWidth && y < TileMap.objects[j][1] && y > TileMap.objects[j][1] - this.searchHeight)
                        return j;

                    break;
                case 3:
                case 6:
                case 26:
                case 45:
                case 55:
                    if (x > TileMap.objects[j][0] && x < TileMap.objects[j][0] + this.searchWidth && y < TileMap.objects[j][1] && y > TileMap.objects[j][1] - this.searchHeight && TileMap.objects[j][3] == 1)
                        return j;
                    break;
                case 29:
                    if (x > TileMap.objects[j][0] && x < TileMap.objects[j][0] + this.searchWidth && TileMap.objects[j][3] == 0 && y > TileMap.objects[j][1] - this.searchHeight && y < TileMap.objects[j][1])
                        return j;

                    break;
                case 38:
                case 61:
                    if (x > TileMap.objects[j][0] && x < TileMap.objects[j][0] + this.searchWidth && TileMap.objects[j][3] != 0 && y > TileMap.objects[j][1] - this.searchHeight && y < TileMap.objects[j][1])
                        return j;
            }
        }

        return -1;
    }

    /**
     * Returns the first cart whose 32 by 32 box at its columns 0 and 1 overlaps the given
     * rectangle under SceneRenderer.rectsOverlap, or -1.
     */
    public static int findCartAt(int x, int y, int width, int height) {

        if (TileMap.carts == null)
            return -1;

        for (int j = 0; j < TileMap.carts.length; ++j) {

            if (SceneRenderer.rectsOverlap(TileMap.carts[j][0], TileMap.carts[j][1], 32, 32, x, y, width, height))
                return j;
        }

        return -1;
    }

    /**
     * Returns the first cart holding the point strictly inside the 32 by 32 box from its left x
     * and up from its bottom y.
     */
    public static int findCartIndex(int x, int y) {

        if (TileMap.carts == null)
            return -1;

        for (int j = 0; j < TileMap.carts.length; ++j) {

            if (x > TileMap.carts[j][0] && x < TileMap.carts[j][0] + 32 && y < TileMap.carts[j][1] && y > TileMap.carts[j][1] - 32)
                return j;
        }

        return -1;
    }

    /**
     * The same test as findCartIndex, skipping the cart at pickedIndex so that a moving cart does
     * not block itself.
     */
    private static int findCartExcept(int pickedIndex, int x, int y) {

        if (TileMap.carts == null)
            return -1;

        for (int j = 0; j < TileMap.carts.length; ++j) {

            if (x > TileMap.carts[j][0] && x < TileMap.carts[j][0] + 32 && y < TileMap.carts[j][1] && y > TileMap.carts[j][1] - 32 && j != pickedIndex)
                return j;
        }

        return -1;
    }

    /**
     * Moves cart by dx pixels horizontally and dy vertically. Three points along the leading
     * edge are probed against tiles, other carts, objects and the cart's range, and each block
     * snaps the cart flush to it and sets action 7. Every probe uses the position from before the
     * call. When several blocks match, the last assignment wins. The move itself happens only when
     * every probe is clear.
     */
    private void moveCart(int cart, int dx, int dy) {

        if (TileMap.carts == null)
            return;

        final int offsetX = TileMap.carts[cart][0];
        final int offsetY = TileMap.carts[cart][1];

        if (dx < 0) {

            if (!this.isClearOrPassable(offsetX + dx, offsetY - 1) || !this.isClearOrPassable(offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) || !this.isClearOrPassable(offsetX + dx, offsetY - TileMap.tileWidth + 1)) {

                // Snaps the left edge to the right side of the blocking tile column. Example: x
                // 112 moving 4 left probes 108 in column 6, so x becomes 96 + 16 = 112 and the
                // cart stays put.
                TileMap.carts[cart][0] = (offsetX + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth;
                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + dx, offsetY - 1) != -1) {

                final int other = findCartExcept(cart, offsetX + dx, offsetY - 1);
                TileMap.carts[cart][0] = TileMap.carts[other][0] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) != -1) {

                final int other = findCartExcept(cart, offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1);
                TileMap.carts[cart][0] = TileMap.carts[other][0] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + dx, offsetY - 1) != -1) {

                // searchWidth still holds the found object's box width from the call just made, so
                // the cart's left edge lands on that box's right side.
                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + dx, offsetY - 1)][0] + this.searchWidth;

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) != -1) {

                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1)][0] + this.searchWidth;
                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + dx, offsetY - TileMap.tileWidth + 1) != -1) {

                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + dx, offsetY - TileMap.tileWidth + 1)][0] + this.searchWidth;
                setCartAction(cart, (byte)7);
            }

            // The range limit in column 2 is checked after the other blocks, so it wins over them.
            if (offsetX + dx < TileMap.carts[cart][2]) {

                TileMap.carts[cart][0] = TileMap.carts[cart][2];
                setCartAction(cart, (byte)7);
            }

            if (this.isClearOrPassable(offsetX + dx, offsetY - 1) && this.isClearOrPassable(offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) && this.isClearOrPassable(offsetX + dx, offsetY - TileMap.tileWidth + 1) &&
                    findCartExcept(cart, offsetX + dx, offsetY - 1) == -1 &&
                    findCartExcept(cart, offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) == -1 &&
                    this.findInteractable(offsetX + dx, offsetY - 1) == -1 &&
                    this.findInteractable(offsetX + dx, offsetY - 2 * TileMap.tileWidth + 1) == -1 &&
                    this.findInteractable(offsetX + dx, offsetY - TileMap.tileWidth + 1) == -1) {

                if (offsetX + dx >= TileMap.carts[cart][2])
                    TileMap.carts[cart][0] += dx;
            }
        }

        if (dx > 0) {

            if (!this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) || !this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) || !this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - TileMap.tileWidth + 1)) {

                // Keeps the right edge flush with the blocking tile. Example: x 96 moving 4 right
                // probes 132 in column 8, so x becomes 128 - 32 = 96.
                TileMap.carts[cart][0] = (offsetX + (TileMap.tileWidth << 1) + dx) / TileMap.tileWidth * TileMap.tileWidth - (TileMap.tileWidth << 1);
                setCartAction(cart, (byte)7);

            }

            if (findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) != -1) {

                final int other = findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1);
                TileMap.carts[cart][0] = TileMap.carts[other][0] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) != -1) {

                final int other = findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1);
                TileMap.carts[cart][0] = TileMap.carts[other][0] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) != -1) {

                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1)][0] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) != -1) {

                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1)][0] - (TileMap.tileWidth << 1);
                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - TileMap.tileWidth + 1) != -1) {

                TileMap.carts[cart][0] = TileMap.objects[this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - TileMap.tileWidth + 1)][0] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            // The right edge may not pass column 3, so the cart's left x may not exceed column 3
            // minus 32.
            if (offsetX + (TileMap.tileWidth << 1) + dx > TileMap.carts[cart][3]) {

                TileMap.carts[cart][0] = TileMap.carts[cart][3] - (TileMap.tileWidth << 1);
                setCartAction(cart, (byte)7);
            }

            if (this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) && this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) && this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - TileMap.tileWidth + 1) &&
                    findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) == -1 &&
                    findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) == -1 &&
                    this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 1) == -1 &&
                    this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - 2 * TileMap.tileWidth + 1) == -1 &&
                    this.findInteractable(offsetX + (TileMap.tileWidth << 1) + dx, offsetY - TileMap.tileWidth + 1) == -1 &&
                    offsetX + (TileMap.tileWidth << 1) + dx <= TileMap.carts[cart][3])
                TileMap.carts[cart][0] += dx;
        }

        if (dy < 0) {

            if (!this.isClearOrPassable(offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) || !this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) || !this.isClearOrPassable(offsetX + TileMap.tileWidth - 1, offsetY - (TileMap.tileWidth << 1) + dy)) {

                // Puts the top edge just under the blocking row. Example: bottom 224 moving 4 up
                // probes 188 in the row starting at 176, so the bottom becomes 176 + 48 = 224 and
                // the top stays at 192.
                TileMap.carts[cart][1] = (offsetY - (TileMap.tileWidth << 1) + dy) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth * 3;
                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) != -1) {

                final int other = findCartExcept(cart, offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy);
                TileMap.carts[cart][1] = TileMap.carts[other][1] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) != -1) {

                final int other = findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy);
                TileMap.carts[cart][1] = TileMap.carts[other][1] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) != -1) {

                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy)][1] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) != -1) {

                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy)][1] + (TileMap.tileWidth << 1);
                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY - (TileMap.tileWidth << 1) + dy) != -1) {

                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY - (TileMap.tileWidth << 1) + dy)][1] + (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            // The top may not rise above column 4, so the bottom may not rise above column 4 plus
            // 32.
            if (offsetY - (TileMap.tileWidth << 1) + dy < TileMap.carts[cart][4]) {
                TileMap.carts[cart][1] = TileMap.carts[cart][4] + (TileMap.tileWidth << 1);
                setCartAction(cart, (byte)7);
            }

            if (this.isClearOrPassable(offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) && this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) && this.isClearOrPassable(offsetX + TileMap.tileWidth - 1, offsetY - (TileMap.tileWidth << 1) + dy) &&
                    findCartExcept(cart, offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) == -1 &&
                    findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) == -1 &&
                    this.findInteractable(offsetX + 1, offsetY - (TileMap.tileWidth << 1) + dy) == -1 &&
                    this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY - (TileMap.tileWidth << 1) + dy) == -1 &&
                    this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY - (TileMap.tileWidth << 1) + dy) == -1) {

                if (offsetY - (TileMap.tileWidth << 1) + dy >= TileMap.carts[cart][4])
                    TileMap.carts[cart][1] += dy;
            }
        }

        if (dy > 0) {

            if (!this.isClearOrPassable(offsetX + 1, offsetY + dy) || !this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) || !this.isClearOrPassable(offsetX + TileMap.tileWidth - 1, offsetY + dy)) {

                // Puts the bottom on the top of the blocking row. Example: bottom 224 moving 4
                // down probes 228, so the bottom becomes 224.
                TileMap.carts[cart][1] = (offsetY + dy) / TileMap.tileWidth * TileMap.tileWidth;
                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + 1, offsetY + dy) != -1) {

                final int other = findCartExcept(cart, offsetX + 1, offsetY + dy);
                TileMap.carts[cart][1] = TileMap.carts[other][1] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) != -1) {

                final int other = findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy);
                TileMap.carts[cart][1] = TileMap.carts[other][1] - (TileMap.tileWidth << 1);

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + 1, offsetY + dy) != -1) {

                // searchHeight holds the found object's box height, so the cart's bottom lands on
                // the top of that box.
                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + 1, offsetY + dy)][1] - this.searchHeight;

                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) != -1) {

                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy)][1] - this.searchHeight;
                setCartAction(cart, (byte)7);
            }

            if (this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY + dy) != -1) {

                TileMap.carts[cart][1] = TileMap.objects[this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY + dy)][1] - this.searchHeight;
                setCartAction(cart, (byte)7);
            }

            // The bottom may not pass column 5.
            if (offsetY + dy > TileMap.carts[cart][5]) {

                TileMap.carts[cart][1] = TileMap.carts[cart][5];
                setCartAction(cart, (byte)7);
            }

            if (this.isClearOrPassable(offsetX + 1, offsetY + dy) && this.isClearOrPassable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) && this.isClearOrPassable(offsetX + TileMap.tileWidth - 1, offsetY + dy) &&
                    findCartExcept(cart, offsetX + 1, offsetY + dy) == -1 &&
                    findCartExcept(cart, offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) == -1 &&
                    this.findInteractable(offsetX + 1, offsetY + dy) == -1 &&
                    this.findInteractable(offsetX + (TileMap.tileWidth << 1) - 1, offsetY + dy) == -1 &&
                    this.findInteractable(offsetX + TileMap.tileWidth - 1, offsetY + dy) == -1) {

                if (offsetY + dy <= TileMap.carts[cart][5])
                    TileMap.carts[cart][1] += dy;
            }
        }
    }

    /**
     * Scatters every particle over 176 by 220 pixels from the camera's corner. Later respawns in
     * render use the whole view.
     */
    private void initParticles() {

        for (int i = 0; i < this.particles.length; ++i) {

            this.particles[i][0] = (short)(TileMap.cameraX + World.randomUpTo(176));
            this.particles[i][1] = (short)(TileMap.cameraY + World.randomUpTo(220));
            this.particles[i][2] = (short)World.randomUpTo(2);
        }
    }

    private void updateCarts() {

        if (TileMap.carts == null)
            return;

        // Actions 3..6 push a cart left, right, up or down for 8 steps
        for (int obj = 0; obj < TileMap.carts.length; ++obj) {

            switch (TileMap.carts[obj][8]) {

                case 3:
                    this.moveCart(obj, -4, 0);
                    // Eight steps of 4 pixels move the cart 32 pixels, its own width. A block
                    // inside moveCart has already set action 7, which stops later steps.
                    if (++TileMap.carts[obj][9] >= 8)
                        setCartAction(obj, (byte)7);
                    break;
                case 4:
                    this.moveCart(obj, 4, 0);
                    if (++TileMap.carts[obj][9] >= 8)
                        setCartAction(obj, (byte)7);
                    break;
                case 5:
                    this.moveCart(obj, 0, -4);
                    if (++TileMap.carts[obj][9] >= 8)
                        setCartAction(obj, (byte)7);
                    break;
                case 6:
                    this.moveCart(obj, 0, 4);
                    if (++TileMap.carts[obj][9] >= 8)
                        setCartAction(obj, (byte)7);
                    break;
            }
        }
    }

    /**
     * Checks what the cursor's centre, 8 right and 8 up, stands on. An idle cart above level 1
     * snaps the cursor on top and sets attached. With no cart there, a tile with flag bit 13
     * answers true unless any ice block's 14 by 14 box overlaps the cursor's. Failing that, a type
     * 47 or 49 object with column 11 above 0 snaps the cursor to it.
     */
    public final boolean canGrabUp() {

        int cart;

        if (findCartIndex(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8) != -1) {

            // The snap point is 8 right of the cart and 21 above its bottom, so the cursor sits on
            // the cart.
            if (TileMap.carts[cart = findCartIndex(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8)][6] > 1 && TileMap.carts[cart][8] == 7) {

                TileMap.cursor[0] = (short)(TileMap.carts[cart][0] + 8);
                TileMap.cursor[1] = (short)(TileMap.carts[cart][1] - 21);
                this.attached = true;

                return true;
            }

        } else {

            int lever;

            if (this.isInteractable(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8, true)) {

                for (int i = 0; i < TileMap.ice.length; ++i) {

                    if (SceneRenderer.rectsOverlap(TileMap.cursor[0] + 1, TileMap.cursor[1] - 1, 14, 14, TileMap.ice[i][0] + 1, TileMap.ice[i][1] - 1, 14, 14))
                        return false;
                }

                return true;

            } else if (this.findLever(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8) != -1) {

                if (TileMap.objects[lever = this.findLever(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8)][11] > 0) {

                    if (TileMap.objects[lever][2] == 49) {

                        // Type 49 puts the cursor 8 above the object's bottom and sets attachedUp.
                        // Type 47 puts the cursor 24 above it and sets attachedDown.
                        TileMap.cursor[0] = (short)(TileMap.objects[lever][0] + 8);
                        TileMap.cursor[1] = (short)(TileMap.objects[lever][1] - 8);
                        this.attachedUp = true;

                        return true;

                    } else if (TileMap.objects[lever][2] == 47) {

                        TileMap.cursor[0] = (short)(TileMap.objects[lever][0] + 8);
                        TileMap.cursor[1] = (short)(TileMap.objects[lever][1] - 24);
                        this.attachedDown = true;

                        return true;

                    }
                }
            }
        }

        // Also reached when a cart is present but fails the test. A state-8 enemy of kind 6
        // whose 8 by 8 box overlaps the cursor's still allows the grab.
        for (int i = 0; game.enemies != null && i < game.enemies.length; ++i) {

            EnemySprite enemy = game.enemies[i];

            if (enemy.kind == 6 && enemy.state == 8 && SceneRenderer.rectsOverlap(TileMap.cursor[0] + 4, TileMap.cursor[1] - 4, 8, 8, enemy.x + 4, enemy.y - 4, 8, 8))
                return true;
        }

        return false;
    }

    /**
     * The mirror of canGrabUp, using the opposite limits: a cart below level 3, a type 47 or 49
     * object whose column 11 is not 2, and enemies in state 3 or 5. The tile case is blocked only
     * by ice blocks in state 0.
     */
    public final boolean canGrabDown() {

        int cart = 0;

        if (findCartIndex(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8) != -1) {

            if (TileMap.carts[cart = findCartIndex(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8)][6] < 3 && TileMap.carts[cart][8] == 7) {

                TileMap.cursor[0] = (short)(TileMap.carts[cart][0] + 8);
                TileMap.cursor[1] = (short)(TileMap.carts[cart][1] - 21);
                this.attached = true;

                return true;
            }

        } else {
            int lever;

            if (this.isInteractable(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8, true)) {

                for (int i = 0; i < TileMap.ice.length; ++i) {

                    if (SceneRenderer.rectsOverlap(TileMap.cursor[0] + 1, TileMap.cursor[1] - 1, 14, 14, TileMap.ice[i][0] + 1, TileMap.ice[i][1] - 1, 14, 14) && TileMap.ice[i][2] == 0)
                        return false;
                }

                return true;
            } else if (this.findLever(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8) != -1) {

                if (TileMap.objects[lever = this.findLever(TileMap.cursor[0] + 8, TileMap.cursor[1] - 8)][11] != 2) {

                    if (TileMap.objects[lever][2] == 49) {

                        TileMap.cursor[0] = (short)(TileMap.objects[lever][0] + 8);
                        TileMap.cursor[1] = (short)(TileMap.objects[lever][1] - 8);
                        this.attachedUp = true;

                        return true;

                    } else if (TileMap.objects[lever][2] == 47) {

                        TileMap.cursor[0] = (short)(TileMap.objects[lever][0] + 8);
                        TileMap.cursor[1] = (short)(TileMap.objects[lever][1] - 24);
                        this.attachedDown = true;

                        return true;
                    }
                }
            }
        }

        for (int i = 0; game.enemies != null && i < game.enemies.length; ++i) {

            EnemySprite enemy = game.enemies[i];

            if (enemy.kind == 6 && (enemy.state == 5 || enemy.state == 3) && SceneRenderer.rectsOverlap(TileMap.cursor[0] + 4, TileMap.cursor[1] - 4, 8, 8, enemy.x + 4, enemy.y - 4, 8, 8))
                return true;
        }

        return false;
    }

    /**
     * Converts the point to a tile the same way the carrying overlay converts its centre, then
     * answers true only inside the 9 by 9 window on a cell whose windowMask entry is 0. Example: a
     * point that maps to the centre tile reads windowMask[4][4] = 0 and gives true.
     */
    public final boolean isInCarryWindow(int x, int y) {

        final int tileX = (x + 8) / TileMap.tileWidth * TileMap.tileWidth / TileMap.tileWidth;
        final int tileY = ((y - 8) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth) / TileMap.tileWidth;

        if (tileX >= this.tileX - 4 && tileX <= this.tileX + 4 && tileY >= this.tileY - 4 && tileY <= this.tileY + 4) {

            if (TileMap.windowMask[tileX - this.tileX + 4][tileY - this.tileY + 4] == 0)
                return true;
        }

        return false;
    }

    /**
     * A zero width or height means a point test, which counts only state-0 ice blocks, inclusive,
     * over 16 pixels right and up from x and the bottom y. Otherwise the rectangle is tested
     * against every block's 14 by 14 box, inset by 1, whatever its state.
     */
    public static boolean hitsIce(int x, int y, int width, int height) {

        for (int i = 0; i < TileMap.ice.length; ++i) {

            if (width == 0 || height == 0) {

                if (TileMap.ice[i][2] == 0 && x >= TileMap.ice[i][0] && x <= TileMap.ice[i][0] + 16 && y >= TileMap.ice[i][1] - 16 && y <= TileMap.ice[i][1])
                    return true;
            } else if (SceneRenderer.rectsOverlap(TileMap.ice[i][0] + 1, TileMap.ice[i][1] - 1, 14, 14, x, y, width, height))
                return true;
        }

        return false;
    }

    /**
     * Only rows whose state differs are changed, so calling this again with the same state does
     * not restart running animations.
     */
    public static void setIceState(byte newState) {

        for (int i = 0; i < TileMap.ice.length; ++i) {

            if (TileMap.ice[i][2] != newState) {

                TileMap.ice[i][3] = 0;
                TileMap.ice[i][4] = 0;
                TileMap.ice[i][2] = newState;
            }
        }
    }

    /**
     * The ring buffer that caches the drawn tiles. Each tile column and row has one fixed slot, at
     * its pixel position modulo the buffer size.
     */
    private Image buffer;
    private int bufferWidth;
    private int bufferHeight;
    /**
     * Set by loadMap so that the next render draws the whole visible range instead of only new
     * edges.
     */
    private boolean needRedraw;
    /**
     * The tile range currently held in the buffer, which render compares with the new range to
     * find the columns and rows to draw.
     */
    private int drawX0;
    private int drawY0;
    private int drawX1;
    private int drawY1;

    /**
     * Copies buffer area cx, cy of size w by h to view position dx, dy: the clip limits the
     * drawing to that target, and the image is offset so that cx, cy lands on it. Anchor 20 is
     * TOP|LEFT in MIDP. The clip is then restored to the whole view.
     */
    private void drawBufferClip(Graphics g, int cx, int cy, int w, int h,int dx, int dy) {
        g.setClip(dx + TileMap.cameraX, dy + TileMap.cameraY, w, h);
        g.drawImage(this.buffer, dx + TileMap.cameraX - cx, dy + TileMap.cameraY - cy, 20);
        g.setClip(TileMap.cameraX, TileMap.cameraY, TileMap.viewWidth, TileMap.viewHeight);
    }

    /**
     * Draws tiles x0..x1 and y0..y1 inclusive into their ring slots. Both slot positions start at
     * the tile's pixel position modulo the buffer size and wrap as they step. Example: column 22
     * starts at 352 % 272 = 80.
     */
    private void drawTiles(Graphics g, int x0, int y0, int x1, int y1) {
        int ty = y0 * TileMap.tileHeight % this.bufferHeight;
        for (int y = y0; y <= y1; ++y) {
            int tx = x0 * TileMap.tileWidth % this.bufferWidth;
            for (int x = x0; x <= x1; ++x) {
                byte tile = tileAt(x * TileMap.tileWidth, y * TileMap.tileHeight);
                // Low 6 bits select the tile image, the top 2 bits its transform
                int id = tile & 0x3f;
                int mirror = tile >> 6 & 0x3;
                // A tile byte of -1, which includes every out-of-range position, is painted as a
                // solid fill instead of an image.
                if (tile != -1) {
                    g.setClip(tx, ty, TileMap.tileWidth, TileMap.tileHeight);

                    // The tile image is looked up under id plus 200, with the transform bits
                    // passed along.
                    SceneRenderer.drawQueuedImage(g, id + 200, tx, ty, 0, 0, TileMap.tileWidth, TileMap.tileHeight, 20, mirror);

                    g.setClip(TileMap.cameraX, TileMap.cameraY, 240, 320);
                }
                else {
                    g.setClip(tx, ty, TileMap.tileWidth, TileMap.tileHeight);
                    g.setColor(0x94DBFF);
                    g.fillRect(tx, ty, TileMap.tileWidth, TileMap.tileHeight);
                    g.setClip(TileMap.cameraX, TileMap.cameraY, 240, 320);
                }

                tx += TileMap.tileWidth;
                if (tx >= this.bufferWidth) {
                    tx -= this.bufferWidth;
                }
            }
            ty += TileMap.tileHeight;
            if (ty >= this.bufferHeight) {
                ty -= this.bufferHeight;
            }
        }
    }

}
