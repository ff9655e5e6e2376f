/*
 * Collects one frame's draw commands in 450 parallel slot arrays and replays them on a Graphics.
 * Each add method culls its command against a 240x320 view at TileMap.cameraX and cameraY and
 * fills the slot at nextSlot; advanceQueue then records that slot in drawOrder. drawItem later
 * draws a slot according to its kind. Image ids below 200 index imageNames, loaded lazily from
 * /images; ids 200 to 999 index mapImageSet, filled by loadMapImages; ids from 1000 index
 * spriteCache, filled by createMapImage.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SceneRenderer {
    /**
     * The size expression assigns imageNames while it builds one single-cell row per name. This
     * initializer must stay before spriteCache, which reads imageNames.length, and imageNames has
     * no initializer of its own, so the assigned array is kept. A name's position is its id; for
     * example, id 0 loads /images/addlifeeft.png.
     */
    private static Image[][] imageCache = new Image[(imageNames = new String[]{
            "addlifeeft", "air", "aireft", "airhole", "airshot", "back", "bar1", "bar2", "book", "boss", "box", "box2", "brige1",
            "button", "carryscope", "carryside", "carrywater", "dead", "ding", "diseft", "disshot", "dizziness", "eddy", "emy1shandow",
            "enemy2shandow", "enemy_0", "enemy_1", "enemy_2", "enemyboss", "explodeeft", "explodeeft2", "fb1", "fire", "fireball",
            "gameover", "gameoverbg", "gatherpower", "hand", "head", "hiteft", "hititemeft", "hpmax", "hpmaxbottom", "hpmaxeft", "ice",
            "iceside", "jumppoint", "left", "lift", "light", "lightshandow", "menubg", "menuword", "midmenubg", "monternet", "mouse", "msgbox",
            "msghelp", "name", "npc_footman", "npc_fusiku", "npc_manall", "npc_manfire", "npc_manup", "npc_siku", "npc_stand1", "npc_stand2",
            "npc_stand3", "npc_stand4", "npc_xiu", "number", "numberbutton", "openbg", "platform", "pour", "powereft", "pressdeft", "pressedface",
            "puddle", "rian", "rift", "role0", "role1", "role2", "role2hp", "roomlight", "roomtop", "roomtop2", "rotateeffect", "rotateshot", "save",
            "set", "shadow", "show", "skillicon", "skillside", "smallball", "smalllight", "sp", "stonebroad", "stonedoor", "switch", "tank", "taskmsg",
            "thron", "ui", "water", "waterdoor", "waterhole", "waves", "wordarrow", "gameback"
    }).length][1];

    private static String[] imageNames;
    /**
     * Filled only by createMapImage; id 1000 + i draws entry i.
     */
    private static Image[] spriteCache = new Image[imageNames.length];
    /**
     * Index 1 holds the images from loadMapImages, which drawQueuedImage reaches with ids 200 to
     * 399.
     */
    private static Image[][] mapImageSet = new Image[2][];
    /**
     * Ring index of the slot the next add method fills; it wraps from 449 back to 0.
     */
    private static int nextSlot = 0;
    /**
     * Slot numbers in the order their commands were queued; the first drawCount entries are valid.
     */
    public static int[] drawOrder = new int[450];
    public static short drawCount = 0;
    /**
     * Per-slot source rectangle within the image, read by kind 5.
     */
    private static short[] sourceX = new short[450];
    private static short[] sourceY = new short[450];
    private static short[] sourceW = new short[450];
    private static short[] sourceH = new short[450];
    /**
     * Per-slot position; argW and argH give the size for shapes and the end point for lines.
     */
    private static short[] posX = new short[450];
    private static short[] posY = new short[450];
    private static short[] argW = new short[450];
    private static short[] argH = new short[450];
    /**
     * Arc angles for kind 2, or corner arc sizes for kind 0 rounded rectangles.
     */
    private static short[] arc1 = new short[450];
    private static short[] arc2 = new short[450];
    static short[] depth = new short[450];
    private static short[] imageId = new short[450];
    private static int[] anchor = new int[450];
    private static byte[] transform = new byte[450];
    private static boolean[] filled = new boolean[450];
    private static int[] color = new int[450];
    private static String[] text = new String[450];
    private static byte[] kind = new byte[450];//0圆矩形1直角矩形2圆弧3线4文本5图

    public static Image getImage(int idx) {
        Image img;
        // The row's only cell acts as the cache. If loading fails the cell stays null, so null is
        // returned and the next call tries again.
        if ((img = SceneRenderer.imageCache[idx][0]) == null) {
            SceneRenderer.imageCache[idx][0] = loadImage(imageNames[idx]);
            img = SceneRenderer.imageCache[idx][0];
        }
        return img;
    }

    /**
     * Caches named image idx in spriteCache, so that id 1000 + idx draws it.
     */
    public static void createMapImage(int idx) {
        spriteCache[idx] = getImage(idx);
    }

    private static Image loadImage(String name) {
        try {
            // On failure, the name and stack trace are printed and null is returned.
            return Image.createImage("/images/" + name + ".png");
        } catch (Exception ex) {
            System.out.println("imgName:" + name);
            ex.printStackTrace();
        }
        return null;
    }

    public static void resetImageSlot(int slot) {
        // A fresh one-cell row forgets the cached image, so the next getImage call loads it again.
        imageCache[slot] = null;
        imageCache[slot] = new Image[1];
    }

    public static void releaseImages() {
        imageCache = null;
        spriteCache = null;
        mapImageSet = null;
        // The new outer array starts with null rows, and getImage indexes [idx][0], so the loop
        // below must give every row a cell. The sprite and map caches come back empty, so
        // loadMapImages or createMapImage must run again before ids of 200 and up are drawn.
        imageCache = new Image[imageNames.length][];
        spriteCache = new Image[imageNames.length];
        mapImageSet = new Image[2][];
        System.gc();
        for (int i = 0; i < imageCache.length; i++) {
            resetImageSlot(i);
        }
    }

    public static void addText(byte layer, String text, int x, int y, int anchor, int textClr, int depth) {
        // Text is not culled; drawItem releases the string once it is drawn.
        SceneRenderer.text[nextSlot] = text;
        kind[nextSlot] = 4;
        posX[nextSlot] = (short) x;
        posY[nextSlot] = (short) y;
        SceneRenderer.anchor[nextSlot] = anchor;
        color[nextSlot] = textClr;
        SceneRenderer.depth[nextSlot] = (short) depth;
        advanceQueue();
    }

    /**
     * Only position, size and angles are used: the arc is always filled, anchor 20, colour 0 and
     * depth 9999, whatever is passed.
     */
    public static void addShape(byte layer, int x, int y, int width, int height, int startAngle, int arcAngle, boolean filled, int anchor, int textClr, int depth) {
        // The arc is culled as a top-left box, matching the anchor 20 it stores.
        if (isInView(x, y, width, height, 20)) {
            kind[nextSlot] = 2;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            argW[nextSlot] = (short) width;
            argH[nextSlot] = (short) height;
            arc1[nextSlot] = (short) startAngle;
            arc2[nextSlot] = (short) arcAngle;
            SceneRenderer.filled[nextSlot] = true;
            SceneRenderer.anchor[nextSlot] = 20;
            color[nextSlot] = 0;
            SceneRenderer.depth[nextSlot] = 9999;
            advanceQueue();
        }
    }

    public static void addRect(byte layer, int x, int y, int width, int height, boolean filled, int anchor, int textClr, int depth) {
        // Only anchors 20 and 36 can pass isInView; a rectangle with any other anchor is dropped.
        if (isInView(x, y, width, height, anchor)) {
            kind[nextSlot] = 1;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            argW[nextSlot] = (short) width;
            argH[nextSlot] = (short) height;
            SceneRenderer.anchor[nextSlot] = anchor;
            color[nextSlot] = textClr;
            SceneRenderer.filled[nextSlot] = filled;
            SceneRenderer.depth[nextSlot] = (short) depth;
            advanceQueue();
        }
    }

    /**
     * Queues a whole image.
     */
    public static void addImage(int idx, int x, int y, int anchor, byte transform, int depth) {
        // getImage is called for the size check, so even a culled image is loaded into the cache.
        if (isInView(x, y, getImage(idx).getWidth(), getImage(idx).getHeight(), anchor)) {
            imageId[nextSlot] = (short) idx;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            sourceX[nextSlot] = 0;
            sourceY[nextSlot] = 0;
            sourceW[nextSlot] = (short) getImage(idx).getWidth();
            sourceH[nextSlot] = (short) getImage(idx).getHeight();
            SceneRenderer.anchor[nextSlot] = anchor;
            SceneRenderer.transform[nextSlot] = transform;
            SceneRenderer.depth[nextSlot] = (short) depth;
            kind[nextSlot] = 5;
            advanceQueue();
        }
    }

    public static void addImageRegion(int idx, int x, int y, int srcX, int srcY, int srcW, int srcH, int anchor, byte transform, int depth) {
        // Always culled and drawn with anchor 36 and no transform; anchor and transform are unused.
        if (isInView(x, y, srcW, srcH, 36)) {
            imageId[nextSlot] = (short) idx;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            // The region is stored unclipped; drawQueuedImage trims it to the image bounds.
            sourceX[nextSlot] = (short) srcX;
            sourceY[nextSlot] = (short) srcY;
            sourceW[nextSlot] = (short) srcW;
            sourceH[nextSlot] = (short) srcH;
            SceneRenderer.anchor[nextSlot] = 36;
            SceneRenderer.transform[nextSlot] = 0;
            SceneRenderer.depth[nextSlot] = (short) depth;
            kind[nextSlot] = 5;
            advanceQueue();
        }
    }

    public static void addByteSprite(int idx, int x, int y, byte[] region, int anchor, byte transform, int depth) {
        // region holds x, y, width and height as signed bytes, each between -128 and 127; culling
        // uses the width and height.
        if (isInView(x, y, region[2], region[3], anchor)) {
            imageId[nextSlot] = (short) idx;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            sourceX[nextSlot] = region[0];
            sourceY[nextSlot] = region[1];
            sourceW[nextSlot] = region[2];
            sourceH[nextSlot] = region[3];
            SceneRenderer.anchor[nextSlot] = anchor;
            SceneRenderer.transform[nextSlot] = transform;
            SceneRenderer.depth[nextSlot] = (short) depth;
            kind[nextSlot] = 5;
            advanceQueue();
        }
    }

    public static void addShortSprite(int idx, int x, int y, short[] region, int anchor, byte transform, int depth) {
        // Unlike addByteSprite, anchor is ignored and anchor 36 is always used.
        if (isInView(x, y, region[2], region[3], 36)) {
            imageId[nextSlot] = (short) idx;
            posX[nextSlot] = (short) x;
            posY[nextSlot] = (short) y;
            // The region layout is x, y, width, height, as in addByteSprite, but in short range.
            sourceX[nextSlot] = region[0];
            sourceY[nextSlot] = region[1];
            sourceW[nextSlot] = region[2];
            sourceH[nextSlot] = region[3];
            SceneRenderer.anchor[nextSlot] = 36;
            SceneRenderer.transform[nextSlot] = transform;
            SceneRenderer.depth[nextSlot] = (short) depth;
            kind[nextSlot] = 5;
            advanceQueue();
        }
    }

    /**
     * Queues three copies with anchor 17 and depth 50: two offset copies in textClr, then the
     * shadowClr copy at x,y drawn last, on top.
     */
    public static void addShadowedText(byte layer, String text, int x, int y, int anchor, int textClr, int shadowClr, int depth) {
        SceneRenderer.text[nextSlot] = text;
        kind[nextSlot] = 4;
        posX[nextSlot] = (short) (x + 1);
        posY[nextSlot] = (short) y;
        SceneRenderer.anchor[nextSlot] = 17;
        color[nextSlot] = textClr;
        SceneRenderer.depth[nextSlot] = 50;
        advanceQueue();
        // The second copy sits one pixel right and one up; the first sat one right at the same
        // height.
        SceneRenderer.text[nextSlot] = text;
        kind[nextSlot] = 4;
        posX[nextSlot] = (short) (x + 1);
        posY[nextSlot] = (short) (y - 1);
        SceneRenderer.anchor[nextSlot] = 17;
        color[nextSlot] = textClr;
        SceneRenderer.depth[nextSlot] = 50;
        advanceQueue();
        SceneRenderer.text[nextSlot] = text;
        kind[nextSlot] = 4;
        posX[nextSlot] = (short) x;
        posY[nextSlot] = (short) y;
        SceneRenderer.anchor[nextSlot] = 17;
        color[nextSlot] = shadowClr;
        SceneRenderer.depth[nextSlot] = 50;
        advanceQueue();
    }

    /**
     * Picks the image by id range: below 200 through getImage, 200 to 999 from mapImageSet[id /
     * 200][id % 200], and 1000 up from spriteCache[id % 1000]. For example, id 205 reads
     * mapImageSet[1][5] and id 1003 reads spriteCache[3].
     */
    public static void drawQueuedImage(Graphics g, int id, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int anchor, int transform) {
        Image img;
        if (id >= 200) {
            if (id < 1000) {
                img = mapImageSet[id / 200][id % 200];
            } else {
                img = spriteCache[id % 1000];
            }
        } else {
            img = getImage(id);
        }

        int trans = Sprite.TRANS_NONE;
        // Codes 1 to 3 map to mirror, mirror rotated 180 and rotated 180; any other code draws
        // untransformed.
        switch (transform) {
            case 1:
                trans = Sprite.TRANS_MIRROR;
                break;
            case 2:
                trans = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
                trans = Sprite.TRANS_ROT180;
                break;
        }

        // Empty sizes and negative origins draw nothing. After that, the region is trimmed so
        // drawRegion never reads past the image edge; for example, srcX 10 with width 30 on a
        // 32-wide image becomes width 22.
        if (srcWidth <= 0 || srcHeight <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        if (srcX + srcWidth > img.getWidth()) {
            srcWidth = img.getWidth() - srcX;
        }
        if (srcY + srcHeight > img.getHeight()) {
            srcHeight = img.getHeight() - srcY;
        }

        // The anchor is passed through, so 36 places the region by its bottom-left corner.
        g.drawRegion(img, srcX, srcY, srcWidth, srcHeight, trans, x, y, anchor);
    }

    /**
     * Tests the box against a 240x320 view whose top-left is cameraX, cameraY. Anchor 20 treats x,
     * y as the top-left and anchor 36 as the bottom-left, so an anchor-36 box needs its y below
     * the view top and less than h below the view bottom. Every other anchor returns false. With
     * cameraX 0 and w 30, x 100 passes horizontally while x -30 fails, since -30 is not greater
     * than -30.
     */
    private static boolean isInView(int x, int y, int w, int h, final int anchor) {
        switch (anchor) {
            case 20:
                if (x - TileMap.cameraX > -w && x - TileMap.cameraX < 240 && y - TileMap.cameraY > -h && y - TileMap.cameraY < 320) {
                    return true;
                }
                break;
            case 36:
                if (x - TileMap.cameraX > -w && x - TileMap.cameraX < 240 && y - TileMap.cameraY > 0 && y - TileMap.cameraY < 320 + h) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Both y values are bottom edges and are moved to the top before an inclusive test, so
     * touching boxes count. For example, (0,10,5,10) and (5,20,5,10) get tops 0 and 10; then 5 <=
     * 5 and 10 <= 10 both hold, so the result is true.
     */
    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        y1 -= h1;
        y2 -= h2;
        return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
    }

    /**
     * This method only increments drawCount, and drawOrder has 450 entries, so the reader of the
     * queue must reset drawCount before it reaches that. The slot ring itself wraps and overwrites
     * old slots.
     */
    private static void advanceQueue() {
        drawOrder[drawCount++] = nextSlot;
        nextSlot++;
        if (nextSlot == 450) {
            nextSlot = 0;
        }
    }

    /**
     * idx is a slot number, such as an entry of drawOrder.
     */
    public static void drawItem(Graphics g, int idx) {
        switch (kind[idx]) {
            case 0: {
                // For shape kinds, y is the bottom edge unless the anchor is 20, so it is raised
                // by the height; for example, y 100 with height 20 and anchor 36 draws from y 80.
                int y = posY[idx];
                if (anchor[idx] != 20) {
                    y -= argH[idx];
                }
                g.setColor(color[idx]);
                if (filled[idx]) {
                    g.fillRoundRect(posX[idx], y, argW[idx], argH[idx], arc1[idx], arc2[idx]);
                } else {
                    g.drawRoundRect(posX[idx], y, argW[idx], argH[idx], arc1[idx], arc2[idx]);
                }
                return;
            }
            case 1: {
                int y = posY[idx];
                if (anchor[idx] != 20) {
                    y -= argH[idx];
                }
                g.setColor(color[idx]);
                if (filled[idx]) {
                    g.fillRect(posX[idx], y, argW[idx], argH[idx]);
                } else {
                    g.drawRect(posX[idx], y, argW[idx], argH[idx]);
                }
                return;
            }
            case 2: {
                int y = posY[idx];
                if (anchor[idx] != 20) {
                    y -= argH[idx];
                }
                g.setColor(color[idx]);
                if (filled[idx]) {
                    g.fillArc(posX[idx], y, argW[idx], argH[idx], arc1[idx], arc2[idx]);
                } else {
                    g.drawArc(posX[idx], y, argW[idx], argH[idx], arc1[idx], arc2[idx]);
                }
                return;
            }
            case 3:
                g.setColor(color[idx]);
                // For lines, argW and argH hold the end point, not a size.
                g.drawLine(posX[idx], posY[idx], argW[idx], argH[idx]);
                return;
            case 4: {
                String s = text[idx];
                short x = posX[idx];
                short y = posY[idx];
                int anchor = SceneRenderer.anchor[idx];
                int clr = color[idx];
                // Colour 16777215 is drawn once under the current clip. Other colours are drawn
                // twice, clipped first to a 20-pixel band from y and then to one from y + 8, after
                // which the clip returns to the full 240x320 view at the camera.
                if (clr == 16777215) {
                    g.setColor(clr);
                    g.drawString(s, x, y, anchor);
                } else {
                    g.setColor(clr);
                    g.setClip(TileMap.cameraX, y, 240, 20);
                    g.drawString(s, x, y, anchor);
                    g.setClip(TileMap.cameraX, y + 8, 240, 20);
                    g.drawString(s, x, y, anchor);
                    g.setClip(TileMap.cameraX, TileMap.cameraY, 240, 320);
                }
                // Clearing the string drops the slot's reference, so reused slots do not keep old
                // text alive.
                text[idx] = null;
                return;
            }
            case 5:
                drawQueuedImage(g, imageId[idx], posX[idx], posY[idx], sourceX[idx], sourceY[idx], sourceW[idx], sourceH[idx], anchor[idx], transform[idx]);
                return;
        }
    }

    /**
     * Counts bits from the least significant; for example, v 5 and i 2 give (5 >> 2) & 1 = 1,
     * which is true.
     */
    public static boolean isBitSet(short v, byte i) {
        return (v >> i & 1) == 1;
    }

    /**
     * Reads /imgMapPackage.dat in this order: a short equal to 'A', a short image count, and each
     * name as a length byte plus UTF-8 bytes. A start and end offset per image follow, then the
     * image bytes. The i-th requested name becomes mapImageSet[1][i], drawn as id 200 + i.
     */
    public static void loadMapImages(String[] imgNames, int packBitWidth) {
        DataInputStream is = new DataInputStream(SceneRenderer.class.getResourceAsStream("/imgMapPackage.dat"));
        String[] packNames = null;
        short packSize = 0;
        try {
            char temp;
            // A wrong header prints a message and returns before mapImageSet[1] is touched.
            if ((temp = (char) readShort(is)) == 'A') {
                packNames = new String[packSize = readShort(is)];
                for (int i = 0; i < packNames.length; i++) {
                    int len;
                    byte[] imgName = new byte[len = is.read()];
                    is.readFully(imgName);
                    packNames[i] = new String(imgName, "UTF-8");
                }
            } else {
                System.out.println("map file format error");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Previous map images are dropped, and the new row has one cell per requested name.
        mapImageSet[1] = null;
        mapImageSet[1] = new Image[imgNames.length];
        int[] sortPos = new int[imgNames.length];
        int[] outPos = new int[imgNames.length];

        // outPos keeps each request's pack position and sortPos keeps a copy to sort. A name
        // matched twice keeps its last match; an unmatched name keeps position 0.
        for (int i = 0; i < imgNames.length; i++) {
            for (int j = 0; j < packNames.length; j++) {
                if (imgNames[i].equals(packNames[j])) {
                    outPos[i] = j;
                    sortPos[i] = j;
                }
            }
        }

        // Ascending positions let the stream be read forward only, because a DataInputStream
        // cannot seek back. The XOR swap is valid because j always differs from i.
        for (int i = 0; i < sortPos.length; i++) {
            for (int j = i + 1; j < sortPos.length; j++) {
                if (sortPos[i] > sortPos[j]) {
                    sortPos[i] = sortPos[i] ^ sortPos[j];
                    sortPos[j] = sortPos[i] ^ sortPos[j];
                    sortPos[i] = sortPos[i] ^ sortPos[j];
                }
            }
        }

        try {
            // 每个图片占两项：起始偏移和结束偏移（无符号 16 位）
            int[] indexTable = new int[packSize << 1];
            for (int i = 0; i < indexTable.length; i++) {
                // A negative short stands for an offset of 32768 or more, so adding 65536 restores
                // it; for example, -1 becomes 65535.
                if ((indexTable[i] = readShort(is)) < 0) {
                    indexTable[i] = indexTable[i] + 65536;
                }
            }

            for (int i = 0, readLen = 0; i < sortPos.length; i++) {
                // A position named twice is read once.
                if (i > 0 && sortPos[i] == sortPos[i - 1]) {
                    continue;
                }
                byte[] bytes = null;
                // Offsets count from the first byte after the index table, where readLen starts at
                // 0. For example, start 100, end 150 and readLen 60 skip 40 bytes, read 50 and set
                // readLen to 150.
                int start = indexTable[sortPos[i] << 1];
                int len = indexTable[(sortPos[i] << 1) + 1] - start;
                int skip = start - readLen;
                bytes = new byte[len];
                is.skipBytes(skip);
                is.readFully(bytes, 0, len);
                // The bytes are decoded into the first request cell holding this pack position.
                for (int index = 0; index < outPos.length; index++) {
                    if (outPos[index] == sortPos[i]) {
                        mapImageSet[1][index] = Image.createImage(bytes, 0, bytes.length);
                        break;
                    }
                }
                readLen = start + len;
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static short readShort(InputStream is) throws IOException {
        // Joins two bytes big-endian; for example, bytes 1 then 2 give 258.
        return (short) (is.read() << 8 | is.read());
    }
}
