import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class World {

    // --- Fields ---
    public static byte[] order = {0, 1, 2};
    public static byte activeIndex = 0;
    public static byte[][] flags = new byte[39][2];

    public static short[][] roleData =
        {
            {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
            {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
            {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}
        };

    private static Vector activeSprites = new Vector();
    private static byte frame = 0;

    public static byte playerCount = 3;
    public static byte initialStage = 3;
    public static byte mapState = 0;

    // --- Instance fields ---
    Game game;
    Level level;
    Actor[] actors;
    Enemy[] enemies;
    Bullet[] bullets;
    byte direction;
    byte attackPower;
    byte facing = 0;
    private int cameraX = 0;
    boolean gameOver = false;

    private byte deathTimer = 0;
    private byte attackTimer = 0;
    private byte hurtTimer = 0;
    private byte animFrame = 0;

    private short[][] cells;
    private Vector effects;

    boolean active = true;

    byte attackState = 0;
    byte phaseCount = 1;
    byte bossDeathState = 0;
    private int hitWidth;
    private int frameCount;
    private byte comboCount = 0;
    boolean selected = false;
    short countdown = 0;
    int tileX = 0;
    int tileY = 0;

    private void drawHud(int x, int y, byte[] hud)
    {
        byte[][] TAB_UI_1 =
            {
                {0, 0, 7, 12},
                {7, 0, 6, 12},
                {13, 0, 6, 12}
            };
        byte[][] TAB_UI_2 =
            {
                {0, 0, 17, 17},
                {54, 5, 12, 12},
                {0, 17, 17, 17},
                {36, 44, 12, 12},
                {0, 35, 17, 17},
                {49, 44, 12, 12},
                {18, 18, 17, 17},
                {36, 31, 12, 12},
                {18, 36, 17, 17},
                {49, 31, 12, 12},
                {36, 0, 17, 17},
                {36, 18, 12, 12},
                {18, 0, 17, 17},
                {49, 18, 12, 12}
            };
        byte[][] TAB_UI_3 = {{0, 0, 19, 19}, {19, 0, 19, 19}, {38, 0, 19, 19}, {19, 0, 19, 19}};
        byte[][] TAB_UI_4 =
            {
                {0, 0, 50, 14},
                {50, 0, 50, 14},
                {0, 14, 50, 14},
                {50, 14, 50, 14},
                {0, 28, 50, 14},
                {50, 28, 50, 14},
                {0, 42, 44, 7},
                {0, 49, 40, 5},
                {0, 54, 40, 5},
                {45, 42, 13, 12},
                {59, 43, 18, 16},
                {78, 43, 17, 15}
            };

        SceneRenderer.drawImage(105, x + 19, y + 22, TAB_UI_4[hud[0]], 36, (byte) 0, 4500);
        // hud[1] and hud[2] use -1 to mean absent. hud[0] is always drawn and must be a valid
        // TAB_UI_4 row.
        if (hud[1] != -1)
        {
            SceneRenderer.drawImage(105, x + 10, y + 19, TAB_UI_4[hud[1]], 36, (byte) 0, 4450);
        }
        if (hud[2] != -1)
        {
            SceneRenderer.drawImage(105, x + 1, y + 16, TAB_UI_4[hud[2]], 36, (byte) 0, 4400);
        }
        SceneRenderer.drawImage(105, x + 69, y + 22, TAB_UI_4[6], 36, (byte) 0, 4500);
        SceneRenderer.drawImage(42, x + 69, y + 14, TAB_UI_1[0], 36, (byte) 0, 4400);
        // The bar has a left cap at x+69, hud[4]-1 middle pieces 6 pixels apart from x+75, and a
        // right cap after them. For example, hud[4] = 3 puts middles at x+75 and x+81 and the
        // right cap at x+87. With hud[4] of 1 or less, the right cap sits at x+75 or further left.
        for (int k = 1; k < hud[4]; k++)
        {
            SceneRenderer.drawImage(42, x + 75 + (k - 1) * 6, y + 14, TAB_UI_1[1], 36, (byte) 0, 4400);
        }

        SceneRenderer.drawImage(42, x + 75 + (hud[4] - 1) * 6, y + 14, TAB_UI_1[2], 36, (byte) 0, 4400);
        // hud[3] icons are laid 6 pixels apart from x+69, over the bar.
        for (int k = 0; k < hud[3]; k++)
        {
            SceneRenderer.drawImage(105, x + 69 + k * 6, y + 14, TAB_UI_4[9], 36, (byte) 0, 4500);
        }

        // attackTimer, hurtTimer and animFrame index TAB_UI_2, which has 14 rows, so each must
        // stay in 0..13.
        SceneRenderer.drawImage(94, x + 137, y + 21, TAB_UI_2[attackTimer], 36, (byte) 0, 4500);
        SceneRenderer.drawImage(94, x + 155, y + 19, TAB_UI_2[hurtTimer], 36, (byte) 0, 4500);
        SceneRenderer.drawImage(94, x + 124, y + 19, TAB_UI_2[animFrame], 36, (byte) 0, 4500);
        // comboCount cycles 0,1,2,3 over TAB_UI_3, whose rows 1 and 3 match, so the frames play
        // 0,1,2,1.
        SceneRenderer.drawImage(95, x + 136, y + 22, TAB_UI_3[comboCount], 36, (byte) 0, 4500);
        // The bar is drawn full at width 40, otherwise clipped to its current width
        if (bossDeathState == 40)
        {
            SceneRenderer.drawImage(105, x + 72, y + 21, TAB_UI_4[8], 36, (byte) 0, 4550);
        }
        else
        {
            SceneRenderer.drawImageRegion(105, x + 72, y + 21, 0, 49, bossDeathState, 5, 36, (byte) 0, 4540);
        }

        comboCount = (byte) ((comboCount + 1) % 4);
        // The bar width grows by frame on each draw and is capped at 40. While frame is 0 it stays
        // where it is.
        bossDeathState += frame;
        bossDeathState = (byte) Math.min(bossDeathState, 40);
    }

    /**
     * Resets party stats and flags, one step per call. Returns true once all steps are done.
     */
    public final boolean advanceInit()
    {
        // tileX doubles as the step counter. Case 0 has no action, so the first call only advances
        // to step 1. Steps 1 to 4 take one call each, and step 5 rewinds tileX to 0 and reports
        // completion, so a full reset takes six calls.
        switch (tileX)
        {
            case 1:
                direction = 11;
                attackPower = 11;
                break;
            case 2:
                order = new byte[] {0, 1, 2};
                playerCount = 3;
                initialStage = 3;
                activeIndex = 0;
                phaseCount = 1;
                attackState = 0;
                break;
            case 3:
                int row = 0;

                while (true)
                {
                    if (row >= flags.length)
                    {
                        break;
                    }

                    int col = 0;

                    while (true)
                    {
                        // Every row is cleared using the width of row 0, which holds because all
                        // rows are created 2 wide.
                        if (col >= flags[0].length)
                        {
                            ++row;
                            break;
                        }

                        flags[row][col] = 0;
                        ++col;
                    }
                }
                break;
            case 4:
                // Fresh arrays replace the rows, so edits made to roleData during play do not
                // survive. The values match the static initializer.
                roleData =
                    new short[][] {
                        {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
                        {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
                        {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}
                    };
                break;
            case 5:
                tileX = 0;
                return true;
        }

        ++tileX;
        return false;
    }

    /**
     * Reloads the stage one step per call. Returns true once all steps are done.
     */
    public final boolean advanceUnload()
    {
        // tileY is the step counter. Cases 0 and 6 have no action and only advance the counter.
        // Case 7 returns true without changing tileY, so later calls keep returning true until
        // tileY is set back elsewhere.
        switch (tileY)
        {
            case 1:
                Level.setScroll(0, 0);
                gameOver = false;
                cameraX = 0;
                countdown = 0;
                selected = false;
                // effects has no initializer, so addEffect can only be used after this step has
                // run.
                effects = null;
                effects = new Vector();
                activeSprites.removeAllElements();
                active = true;
                System.gc();
                break;
            case 2:
                SceneRenderer.reset();
                System.gc();
                break;
            case 3:
                // Enemies and NPCs are loaded before the roles, and the level is loaded last, each
                // in its own call with a collection in between.
                loadEnemies(direction);
                loadNpcs(direction);
                System.gc();
                break;
            case 4:
                loadRolesForStage(direction);
                System.gc();
                break;
            case 5:
                level.loadLevel(direction);
                System.gc();
                break;
            case 7:
                return true;
        }

        ++tileY;
        return false;
    }

    /** Queues a sprite entry {x, y, 0, type, 0}. */
    public static void addSprite(int x, int y, int type, int param)
    {
        activeSprites.addElement(new int[] {x, y, 0, type, 0});
    }

    /**
     * The fourth field of the stored entry is always 1, and the entry layout is fixed at nine
     * ints.
     */
    public final void addEffect(int x, int y, int imageId, boolean flagged, int frameIndex, int frames, int delay, int offsetX, int offsetY)
    {
        effects.addElement(new int[] {x, y, imageId, 1, frameIndex, frames, delay, offsetX, offsetY});
    }

    /**
     * Returns the index of the first tile of this type that the active actor overlaps and that
     * passes the type's extra conditions. It returns -1 if there are no tiles or none match. As a
     * side effect it leaves hitWidth and frameCount set from the last tile tested.
     */
    public final int findTileHit(byte tileType)
    {
        if (Level.tiles == null)
        {
            return -1;
        }
        else
        {
            int index = 0;

            while (index < Level.tiles.length)
            {
                if (Level.tiles[index][2] != tileType)
                {
                    ++index;
                    continue;
                }

                short objX = Level.tiles[index][0];
                short objY = Level.tiles[index][1];
                switch (tileType)
                {
                    case 0:
                        hitWidth = 8;
                        frameCount = 8;
                        // The actor box is always 16 by 8. Each case sets the tile box size and
                        // offset from the tile position.
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 4, objY - 4, hitWidth, frameCount)
                            && ((Entity) actors[activeIndex]).type != 7
                            && Actor.blocked == 0
                            && activeIndex == 0)
                        {
                            return index;
                        }
                        break;
                    case 22:
                        hitWidth = 7;
                        frameCount = 9;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 3, objY - 3, hitWidth, frameCount)
                            && ((Entity) actors[activeIndex]).type != 7
                            && Actor.blocked == 0
                            && Level.tiles[index][3] == 0)
                        {
                            return index;
                        }
                        break;
                    case 24:
                        hitWidth = 8;
                        frameCount = 8;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 4, objY - 4, hitWidth, frameCount)
                            && ((Entity) actors[activeIndex]).type != 7
                            && Actor.blocked == 0
                            && Level.tiles[index][3] != 1)
                        {
                            return index;
                        }
                        break;
                    case 31:
                        hitWidth = 4;
                        frameCount = 4;
                        // This type only checks actors[1], and only while it is the active actor.
                        if (activeIndex == 1
                            && actors[1].direction == 3
                            && ((Entity) actors[1]).type == 5
                            && SceneRenderer.rectsOverlap(actors[1].y, ((Entity) actors[1]).x, 16, 8, objX + 6, objY - 6, hitWidth, frameCount)
                            && Actor.blocked == 0)
                        {
                            return index;
                        }
                        break;
                    case 38:
                        hitWidth = 52;
                        frameCount = 44;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX - 15, objY + 10, hitWidth, frameCount)
                            && ((Entity) actors[activeIndex]).type != 7
                            && Actor.blocked == 0
                            && Level.tiles[index][3] == 2
                            && Level.tiles[index][4] == 35)
                        {
                            return index;
                        }
                        break;
                    case 44:
                        hitWidth = 20;
                        frameCount = 20;
                        if (attackState == 1
                            && SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 6, objY - 6, hitWidth, frameCount)
                            && activeIndex == 0
                            && ((Entity) actors[activeIndex]).type != 7)
                        {
                            return index;
                        }
                        break;
                    case 47:
                        hitWidth = 28;
                        frameCount = 60;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 2, objY - 2, hitWidth, frameCount))
                        {
                            return index;
                        }
                        break;
                    case 49:
                        hitWidth = 28;
                        frameCount = 28;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 2, objY - 2, hitWidth, frameCount))
                        {
                            return index;
                        }
                        break;
                    case 59:
                        hitWidth = 28;
                        frameCount = 28;
                        // This last case has no break. Any case added after it must add one.
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].y, ((Entity) actors[activeIndex]).x, 16, 8, objX + 2, objY - 2, hitWidth, frameCount)
                            && ((Entity) actors[activeIndex]).type != 7
                            && Actor.blocked == 0
                            && ((Entity) actors[activeIndex]).type != 17)
                        {
                            return index;
                        }
                }

                ++index;
            }

            return -1;
        }
    }

    /** Loads a resource as a table: a short count, then four shorts per row. */
    public final short[][] loadShortTable(String path)
    {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] table = null;

        try
        {
            // A negative count makes the allocation throw. That falls into the silent catch below
            // and leaves null.
            short count = in.readShort();
            table = new short[count][4];
            int row = 0;

            while (row < count)
            {
                table[row][0] = in.readShort();
                table[row][1] = in.readShort();
                table[row][2] = in.readShort();
                table[row][3] = in.readShort();
                ++row;
            }

            // On any exception the stream is left open, and the table may be null or partly
            // filled.
            in.close();
        }
        catch (IOException e)
        {
            // Read errors are printed and the method goes on, so callers must handle a null or
            // partial result.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // other errors are ignored
        }

        return table;
    }

    /** Loads a resource as a byte[][] table: a byte count, then per row a byte entry count and 5 bytes per entry. */
    public final byte[][] loadByteTable(String path)
    {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        byte[][] table = null;

        try
        {
            // The count is a signed byte, so at most 127 rows.
            byte count = in.readByte();
            table = new byte[count][];

            for (int row = 0; row < count; ++row)
            {
                // The stored byte counts entries, not bytes. For example, 3 entries means 15 bytes
                // are read.
                int length = in.readByte() * 5;
                table[row] = new byte[length];
                int col = 0;

                while (col < length)
                {
                    table[row][col] = in.readByte();
                    ++col;
                }
            }

            in.close();
        }
        catch (Exception e)
        {
            // On failure the table may hold null rows after the point where reading stopped.
            e.printStackTrace();
        }

        return table;
    }

    /** Loads a resource as rows of shorts: a short count, then per row a short length and that many shorts. */
    public final short[][] loadShortRows(String path)
    {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rows = null;

        try
        {
            // The count and each row length are signed shorts, so at most 32767 of each. A
            // negative value aborts loading through the catch.
            short count = in.readShort();
            rows = new short[count][];
            int row = 0;

            while (row < count)
            {
                short length = in.readShort();
                rows[row] = new short[length];
                int col = 0;

                while (col < length)
                {
                    rows[row][col] = in.readShort();
                    ++col;
                }

                ++row;
            }

            in.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return rows;
    }
}
