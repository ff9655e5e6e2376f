import java.util.Random;
import java.util.Vector;

public final class World {

    GameScreen gameState;
    TileMap level;

    Actor[] actors;
    EnemySprite[] enemies;
    Player2[] bullets;
    private int hitWidth;
    private int frameCount;


    public static byte[] order = {0, 1, 2};
    /**
     * Static and shared by every World. It indexes actors and roleData, so it must stay in the
     * range 0 to 2.
     */
    public static byte activeIndex = 0;
    private short[][] cells;
    private short[][] npcData;

    private Vector effects;
    byte direction;
    byte attackPower;
    byte facing = 0;
    private static Random random = new Random();
    public static boolean enemyLoadFlag = false;
    public static byte mapState = 0;


    /**
     * One row per role, with the row index matching activeIndex. setRoleSpawn writes columns 0 and
     * 1 as x and y, column 4 as type, and resets column 3 to 5.
     */
    public static short[][] roleData = {
        {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
        {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
        {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3},};


    public static byte playerCount = 3;
    public static byte initialStage = 3;
    /**
     * Static, so the values survive across World instances. The loaders treat column 1 of a row as
     * set when it equals 1.
     */
    public static byte[][] flags = new byte[39][2];


    boolean paused = false;
    boolean active = true;
    byte attackState = 0;
    private int cameraX = 0;
    private int cameraY = 0;
    boolean gameOver = false;
    boolean transitioning = false;
    boolean actionPressed = false;
    byte nextState;
    private byte attackStep = 0;
    private boolean attacking = false;
    private static byte roleIndex = 0;

    boolean moveLeft = false;
    boolean moveRight = false;
    byte choice = 0;

    private byte jumpTimer = 0;
    private byte fallSpeed = 0;
    private byte attackTimer = 0;
    private byte hurtTimer = 0;
    private byte animFrame = 0;
    private byte[] animFrames;
    private byte[] roleStates;

    private boolean dirty = false;
    boolean onGround = false;
    private byte facing2 = 1;
    boolean busy = false;
    boolean done = false;
    private static boolean busy2 = false;
    byte lastDirection = -1;
    boolean hasKey = false;
    int offsetX = 0;
    int offsetY = 0;
    private byte hitPoints = 0;

    public static boolean debugMode = false;

    byte phaseCount = 1;
    byte pickedIndex = 0;

    private byte comboCount = 0;
    private byte burstCount = 0;
    private byte animStep = 0;
    private boolean iconVisible = false;
    boolean selected = false;
    short countdown = 0;
    byte idleTicks = 0;
    private byte[] enemyHealth;
    private byte[] inventory = new byte[5];
    byte bossPhase = 0;

    private byte[][] iconFrames = {
            {0, 0, 12, 13},
            {13, 0, 12, 12},
            {0, 14, 12, 13},
            {13, 14, 12, 12},
            {0, 28, 12, 13},
            {13, 28, 12, 12}};
    int tileX = 0;
    int tileY = 0;

    private static Vector activeSprites = new Vector();
    boolean exiting = false;
    boolean entering = false;
    boolean spawning = false;
    public boolean resetRequested = false;
    boolean flipped = false;
    boolean frozen = false;
    private byte pendingStage;


    public World() {
        gameState = GameScreen.instance;
        level = new TileMap(this, 240, 320);

    }

    //角色管理
    public final void updateRole() {
        // actors stays null until loadRolesForStage has run, and activeIndex must be below
        // actors.length, which is three.
        actors[activeIndex].update();
    }

    public final void applyRoleAction(int action) {

        // Role actions are dropped while attacking or after gameOver, so input during those states
        // is lost rather than queued.
        if (this.attacking || this.gameOver) return;
        actors[activeIndex].act(action);
    }

    /**
     * Overwrites the x, y and type columns of one roleData row and always sets column 3 back to 5.
     * roleData is static, so the change outlives this World and is seen by every later load.
     */
    private static void setRoleSpawn(int index, int x, int y, byte type, int direction) {
        roleData[index][0] = (short) x;
        roleData[index][1] = (short) y;
        roleData[index][4] = (short) type;
        roleData[index][3] = 5;
    }

    private void loadRolesForStage(int stage) {
        // The spawn point depends on both the new stage and attackPower, which is compared against
        // other stage numbers. facing picks among several entries for the same pair. A pair with
        // no match leaves roleData untouched, so the role keeps the position from the last write.
        // Only the active role's row is ever moved here.
        switch (stage) {
            case 10:
                if (attackPower == 14)
                    setRoleSpawn(activeIndex, 104, 432, (byte) 0, 5);
                break;
            case 11:
                if (flags[1][1] != 1) {
                    setRoleSpawn(activeIndex, 192, 128, (byte) 1, 5);
                } else {
                    setRoleSpawn(activeIndex, 120, 184, (byte) 0, 5);
                }
                break;
            case 12:
                setRoleSpawn(activeIndex, 112, 144, (byte) 1, 5);
                break;
            case 13:
                if (attackPower == 11) {
                    setRoleSpawn(activeIndex, 600, 64, (byte) 1, 5);
                } else if (attackPower == 15) {
                    setRoleSpawn(activeIndex, 1024, 512, (byte) 0, 5);
                } else if (attackPower == 14) {
                    setRoleSpawn(activeIndex, 1016, 64, (byte) 1, 5);
                } else if (attackPower == 114) {
                    setRoleSpawn(activeIndex, 848, 96, (byte) 2, 5);
                }
                break;
            case 14:
                if (attackPower == 13) {
                    setRoleSpawn(activeIndex, 392, 640, (byte) 0, 5);
                } else if (attackPower == 10) {
                    setRoleSpawn(activeIndex, 392, 96, (byte) 1, 5);
                } else if (attackPower == 24) {
                    setRoleSpawn(activeIndex, 592, 344, (byte) 2, 5);
                }
                break;
            case 15:
                if (attackPower == 13) {
                    setRoleSpawn(activeIndex, 176, 96, (byte) 1, 5);
                } else if (attackPower == 16) {
                    if (facing == 0) {
                        setRoleSpawn(activeIndex, 744, 112, (byte) 1, 5);
                    } else {
                        setRoleSpawn(activeIndex, 320, 224, (byte) 2, 5);
                    }
                } else if (attackPower == 110) {
                    setRoleSpawn(activeIndex, 16, 208, (byte) 3, 5);
                }
                break;
            case 16:
                if (attackPower == 15) {
                    if (facing == 0) {
                        setRoleSpawn(activeIndex, 328, 496, (byte) 0, 5);
                    } else {
                        setRoleSpawn(activeIndex, 16, 320, (byte) 3, 5);
                    }
                } else if (attackPower == 17) {
                    if (facing == 0) {
                        setRoleSpawn(activeIndex, 104, 64, (byte) 1, 5);
                    }
                    if (facing == 1) {
                        setRoleSpawn(activeIndex, 232, 64, (byte) 1, 5);
                    }
                } else if (attackPower == 19) {
                    setRoleSpawn(activeIndex, 328, 64, (byte) 1, 5);
                } else if (attackPower == 110) {
                    setRoleSpawn(activeIndex, 16, 324, (byte) 3, 5);
                } else if (attackPower == 113) {
                    setRoleSpawn(activeIndex, 512, 240, (byte) 2, 5);
                }
                break;
            case 17:
                if (attackPower == 16) {
                    if (facing == 0) {
                        setRoleSpawn(activeIndex, 400, 880, (byte) 0, 5);
                    }
                    if (facing == 1) {
                        setRoleSpawn(activeIndex, 280, 880, (byte) 0, 5);
                    }
                } else if (attackPower == 18) {
                    setRoleSpawn(activeIndex, 272, 112, (byte) 1, 5);
                } else if (attackPower == 114) {
                    setRoleSpawn(activeIndex, 16, 848, (byte) 3, 5);
                }
                break;
            case 18:
                if (attackPower == 17) {
                    setRoleSpawn(activeIndex, 120, 512, (byte) 0, 5);
                } else {
                    setRoleSpawn(activeIndex, 544, 816, (byte) 3, 5);
                }
                break;
            case 19:
                if (attackPower == 18) {
                    setRoleSpawn(activeIndex, 336, 112, (byte) 1, 5);
                } else {
                    setRoleSpawn(activeIndex, 88, 704, (byte) 0, 5);
                }
                break;
            case 21:
                if (attackPower == 13) {
                    setRoleSpawn(activeIndex, 48, 464, (byte) 0, 5);
                } else if (attackPower == 23) {
                    setRoleSpawn(activeIndex, 232, 96, (byte) 1, 5);
                } else if (attackPower == 22) {
                    switch (facing) {
                        case 0:
                            setRoleSpawn(activeIndex, 488, 416, (byte) 0, 5);
                            break;
                        case 1:
                            setRoleSpawn(activeIndex, 40, 160, (byte) 0, 5);
                            break;
                        case 2:
                            setRoleSpawn(activeIndex, 488, 192, (byte) 0, 5);
                            break;
                    }
                }
                break;
            case 22:
                if (attackPower == 21) {
                    switch (facing) {
                        case 0:
                            setRoleSpawn(activeIndex, 464, 320, (byte) 1, 5);
                            break;
                        case 1:
                            setRoleSpawn(activeIndex, 48, 112, (byte) 1, 5);
                            break;
                        case 2:
                            setRoleSpawn(activeIndex, 432, 112, (byte) 1, 5);
                            break;
                    }
                }
                break;
            case 23:
                if (attackPower == 24) {
                    setRoleSpawn(activeIndex, 24, 288, (byte) 0, 5);
                } else if (attackPower == 21) {
                    setRoleSpawn(activeIndex, 264, 288, (byte) 0, 5);
                }
                break;
            case 24:
                if (attackPower == 23) {
                    setRoleSpawn(activeIndex, 960, 256, (byte) 2, 5);
                }
                if (attackPower == 14) {
                    setRoleSpawn(activeIndex, 16, 288, (byte) 3, 5);
                }
                break;
            case 31:
                if (attackPower == 10) {
                    setRoleSpawn(activeIndex, 232, 944, (byte) 0, 5);
                }
                if (attackPower == 32) {
                    setRoleSpawn(activeIndex, 664, 96, (byte) 1, 5);
                }
                break;
            case 32:
                if (attackPower == 31) {
                    setRoleSpawn(activeIndex, 32, 368, (byte) 1, 5);
                } else if (attackPower == 33) {
                    setRoleSpawn(activeIndex, 384, 272, (byte) 1, 5);
                }
                break;
            case 33:
                if (attackPower == 32) {
                    setRoleSpawn(activeIndex, 88, 608, (byte) 0, 5);
                } else if (attackPower == 34) {
                    setRoleSpawn(activeIndex, 896, 64, (byte) 1, 5);
                }
                break;
            case 34:
                if (attackPower == 33) {
                    setRoleSpawn(activeIndex, 432, 512, (byte) 0, 5);
                } else if (attackPower == 35) {
                    setRoleSpawn(activeIndex, 560, 80, (byte) 1, 5);
                }
                break;
            case 35:
                if (attackPower == 34) {
                    setRoleSpawn(activeIndex, 448, 1264, (byte) 0, 5);
                }
                break;
            case 36:
                setRoleSpawn(activeIndex, 104, 416, (byte) 0, 5);
                break;

            case 110:
                if (attackPower == 15)
                    setRoleSpawn(activeIndex, 464, 96, (byte) 2, 5);
                if (attackPower == 111) {
                    switch (facing) {
                        case 0:
                            setRoleSpawn(activeIndex, 216, 688, (byte) 0, 5);
                            break;
                        case 1:
                            setRoleSpawn(activeIndex, 16, 256, (byte) 3, 5);
                            break;
                        case 2:
                            setRoleSpawn(activeIndex, 16, 112, (byte) 3, 5);
                            break;
                    }
                }
                if (attackPower == 112) {
                    setRoleSpawn(activeIndex, 768, 640, (byte) 1, 5);
                }
                break;
            case 111:
                if (attackPower == 110) {
                    switch (facing) {
                        case 0:
                            setRoleSpawn(activeIndex, 632, 320, (byte) 1, 5);
                            break;
                        case 1:
                            setRoleSpawn(activeIndex, 608, 144, (byte) 2, 5);
                            break;
                        case 2:
                            setRoleSpawn(activeIndex, 40, 96, (byte) 1, 5);
                            break;
                    }

                }
                break;
            case 112:
                if (attackPower == 110) {
                    setRoleSpawn(activeIndex, 88, 176, (byte) 0, 5);
                } else if (attackPower == 113) {
                    setRoleSpawn(activeIndex, 448, 112, (byte) 3, 5);
                }
                break;
            case 113:
                if (attackPower == 112) {
                    setRoleSpawn(activeIndex, 80, 672, (byte) 1, 5);
                }
                if (attackPower == 16) {
                    setRoleSpawn(activeIndex, 16, 96, (byte) 1, 5);
                }
                break;
            case 114:
                if (attackPower == 17) {
                    setRoleSpawn(activeIndex, 304, 208, (byte) 2, 5);
                } else if (attackPower == 13) {
                    setRoleSpawn(activeIndex, 48, 112, (byte) 1, 5);
                }
                break;

            default:
                break;
        }

        // roleData is public and static, so it is checked here rather than assumed non-null. The
        // spawn is written above before the actors are built, so each Actor loads the new
        // position.
        if (roleData != null) {
            // A fresh Actor array replaces the old one on every stage load, with one actor per
            // roleData row in row order.
            actors = new Actor[roleData.length];
            for (int i = 0; i < roleData.length; ++i) {
                actors[i] = new Actor(this);
                actors[i].load(roleData[i]);
            }
            int life_num = 0;
            for (int i = 0; i < actors.length; ++i) {
                if (!actors[i].dead)
                    life_num++;
            }
            if (life_num == 1) {//如果剩下一个人 报上有两个人寄了
                // Indices 0 to 2 are written directly, so this needs at least three actors;
                // roleData supplies exactly three rows. All are marked dead first, so the one
                // survivor becomes the active role whichever role was alive when loaded.
                actors[0].dead = true;
                actors[1].dead = true;
                actors[2].dead = true;

                // This must come after the three writes above. Reversed, the active role would end
                // up dead as well.
                actors[activeIndex].dead = false;
            }

        } else {
            System.out.println("Load role Data Fail");
        }

        // All three role states start at 0 on every stage load. They are reset before
        // updateAnimation is called.
        roleStates = new byte[]{0, 0, 0};
        updateAnimation();
    }

    private void loadNpcs(int stage) {
        // Both are cleared first, so a stage with no case below ends with no NPCs instead of
        // keeping the previous stage's list.
        bullets = null;
        npcData = null;
        switch (stage) {
            case 10:
                npcData = new short[][]{
                        {104, 144, 11, 51, 0, -1, 0},
                        {144, 144, 6, 52, 0, -1, 2},
                        {48, 320, 12, 148, 0, -1, 0},
                        {48, 368, 12, 148, 0, -1, 0},
                        {48, 416, 12, 148, 0, -1, 0},
                        {160, 320, 12, 148, 0, 0, 0},
                        {160, 368, 12, 148, 0, 0, 0},
                        {160, 416, 12, 148, 0, 0, 0},
                };
                // The two overrides exclude each other through flags[28][1], so with both flags
                // set only the second applies. It differs from the first only in moving the second
                // entry from x 144 to x 184.
                if (flags[26][1] == 1 && flags[28][1] != 1) {
                    npcData[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    npcData[1] = new short[]{144, 144, 6, 106, 0, -1, 2};
                }
                if (flags[28][1] == 1) {
                    npcData[0] = new short[]{104, 144, 11, 105, 0, -1, 0};
                    npcData[1] = new short[]{184, 144, 6, 106, 0, -1, 2};
                }
                break;
            case 13:
                npcData = new short[][]{
                        {432, 336, 4, 31, 0, -1, 1},
                        {1016, 352, 1, 30, 1, -1, 1},
                        {1008, 480, 0, 36, 0, -1, 0},
                        {768, 492, 4, 32, 0, -1, 1},
                        {608, 400, 7, 33, 0, -1, 0},
                        {1024, 320, 7, 34, 0, -1, 0},
                        {832, 160, 2, 34, 0, -1, 0},
                        {256, 128, 3, 35, 0, -1, 0}
                };
                // Exactly one branch applies for each flag combination: flag 13 without flag 14,
                // flag 14 without flag 18, or flag 18 whatever the others hold. Rows are replaced
                // whole rather than edited.
                if (flags[13][1] == 1 && flags[14][1] != 1) {
                    npcData[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                } else if (flags[14][1] == 1 && flags[18][1] != 1) {
                    npcData[1] = new short[]{64, 448, 1, 29, 1, -1, 3};
                    npcData[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                } else if (flags[18][1] == 1) {
                    npcData[1] = new short[]{1216, 448, 1, 39, 0, -1, 2};
                    npcData[2] = new short[]{1120, 464, 0, 57, 0, -1, 2};
                }
                break;
            case 14:
                npcData = new short[][]{
                        {368, 112, 12, 148, 0, -1, 0},
                        {416, 112, 12, 148, 0, 0, 0},
                        {-100, -100, 1, 94, 0, -1, 0},
                };
                // The third entry stays at (-100, -100) until flags[26][1] is 1, then moves to
                // (392, 560). The literal is rebuilt on every call, so this edit never carries
                // over into a later load.
                if (flags[26][1] == 1) {
                    npcData[2][0] = 392;
                    npcData[2][1] = 560;
                }
                break;
            case 15:
                npcData = new short[][]{
                        {48, 200, 9, 153, 0, -1, 0}
                };
                break;
            case 16:
                npcData = new short[][]{
                        {96, 96, 10, 147, 0, -1, 0},
                        {224, 240, 5, 20, 1, 5, 0},
                        {64, 352, 3, 154, 0, -1, 0},
                };
                break;
            case 18:
                npcData = new short[][]{
                        {160, 512, 7, 149, 0, -1, 0}
                };
                break;
            case 21:
                npcData = new short[][]{
                        {128, 160, 12, 151, 0, -1, 0},
                        {336, 160, 12, 151, 0, 0, 0},
                        {304, 288, 4, 150, 0, -1, 0}
                };
                break;
            case 23:
                npcData = new short[][]{
                        {144, 128, 8, 85, 0, -1, 0},
                };
                break;
            case 31:
                // With flags[31][1] set to 1, the first entry is dropped and only the second row
                // remains.
                if (flags[31][1] != 1) {
                    npcData = new short[][]{
                            {224, 848, 6, 52, 0, -1, 1},
                            {208, 784, 5, 20, 1, 5, 0},
                    };
                } else {
                    npcData = new short[][]{
                            {208, 784, 5, 20, 1, 5, 0},
                    };
                }
                break;
            case 33:
                npcData = new short[][]{
                        {96, 480, 5, 20, 1, 5, 0},
                        {304, 512, 3, 152, 0, -1, 0},
                };
                break;
            case 36:
                npcData = new short[][]{
                        {-100, -480, 13, 20, -1, -1, 0},
                };

                break;
            case 112:
                npcData = new short[][]{
                        {208, 96, 5, 20, 1, 5, 0},
                };
                break;
            default:
                break;

        }
        // One Player2 is built per npcData row, in row order. A null npcData leaves bullets null
        // and only prints a message.
        if (npcData != null) {
            bullets = new Player2[npcData.length];
            for (int i = 0; i < npcData.length; ++i) {
                bullets[i] = new Player2(this);
                bullets[i].loadFrameData(npcData[i]);
            }
        } else {
            System.out.println("Load npc Data Fail");
        }
    }

    private void loadEnemies(int stage) {

        // The flag and both arrays are reset before loading so none of them reflects the previous
        // stage. A stage without a case ends with enemies left null.
        enemyLoadFlag = false;
        enemies = null;
        cells = null;

        switch (stage) {
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 18:
            case 21:
            case 22:
            case 24:
            case 34:
                // All these stages share the same single row, placed at (-100, -100).
                cells = new short[][]{
                        {-100, -100, 4, 0x0, 2, 48, 104, 1, -1}
                };
                break;
            case 15:
                cells = new short[][]{
                        {304, 458, 4, 0x0, 2, 48, 104, 1, -1},
                        {720, 168, 4, 0x0, 2, 48, 104, 1, -1}
                };
                break;
            case 16:
                cells = new short[][]{
                        {256, 440, 4, 0x0, 2, 48, 104, 1, -1},
                        {448, 216, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 17:
                cells = new short[][]{
                        {176, 440, 4, 0x0, 2, 48, 104, 1, -1},
                        {256, 328, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 19:
                cells = new short[][]{
                        {384, 152, 4, 0x0, 2, 48, 104, 1, -1},
                        {160, 648, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 23:
                cells = new short[][]{
                        {56, 90, 0x2, 14, 0, 128, 160, 1, -1},
                        {136, 88, 7, 14, 0, 128, 160, 1, -1},
                        {232, 86, 6, 14, 0, 128, 160, 1, -1},
                };
                break;
            case 31:
                cells = new short[][]{
                        {464, 272, 2, 5, 0, 464, 272, 20, 1},
                        {208, 160, 7, 5, 0, 208, 160, 1, -1},
                };
                break;
            case 32:
                cells = new short[][]{
                        {64, 128, 6, 5, 0, 128, 160, 1, -1},
                };
                break;
            case 33:
                cells = new short[][]{
                        {256, 384, 1, 5, 0, 256, 384, 7, -1},
                        {256, 340, 1, 5, 0, 256, 340, 7, -1},
                        {256, 296, 1, 5, 0, 256, 288, 7, -1},
                        {360, 296, 1, 5, 0, 360, 296, 7, -1},
                        {400, 296, 1, 5, 0, 400, 296, 7, -1},
                        {420, 296, 1, 5, 0, 420, 296, 7, -1},
                        {704, 208, 0, 5, 0, 704, 208, 12, -1},
                        {784, 128, 0, 5, 0, 784, 128, 12, 0},
                        {670, 128, 1, 5, 0, 670, 128, 7, -1},
                        {688, 224, 1, 5, 0, 688, 224, 7, -1},
                        {736, 176, 1, 5, 0, 736, 176, 7, -1},
                        {736, 176, 1, 5, 0, 736, 176, 7, -1},
                };
                break;
            case 35:
                cells = new short[][]{
                        {432, 976, 1, 5, 0, 432, 976, 12, 1},
                        {384, 656, 0, 5, 0, 384, 656, 12, 2},
                        {384, 656, 1, 5, 0, 384, 656, 7, -1},
                        {320, 640, 1, 5, 0, 320, 640, 7, -1},
                        {464, 640, 1, 5, 0, 464, 640, 7, -1},
                        {304, 720, 1, 5, 0, 304, 720, 7, -1},
                        {224, 384, 1, 5, 0, 224, 384, 7, -1},
                        {224, 336, 1, 5, 0, 224, 336, 7, -1},
                        {224, 288, 1, 5, 0, 224, 288, 7, -1},
                        {208, 208, 0, 5, 0, 208, 208, 12, -1},
                        {224, 240, 0, 5, 0, 224, 240, 12, -1},
                        {816, 560, 1, 5, 0, 816, 560, 7, -1},
                        {816, 560, 1, 5, 0, 816, 560, 7, -1},
                        {816, 560, 1, 5, 0, 816, 560, 7, -1},
                        {816, 560, 0, 5, 0, 816, 560, 12, 3},
                        {816, 400, 0, 5, 0, 816, 400, 12, 4},
                        {816, 400, 0, 5, 0, 816, 400, 12, -1},
                        {816, 400, 1, 5, 0, 816, 400, 7, -1},
                        {816, 400, 1, 5, 0, 816, 400, 7, -1},
                        {752, 224, 0, 5, 0, 752, 224, 12, 5},
                        {752, 224, 0, 5, 0, 752, 224, 12, -1},
                        {752, 224, 0, 5, 0, 752, 224, 12, -1},
                        {752, 224, 1, 5, 0, 752, 224, 7, -1},
                        {752, 224, 1, 5, 0, 752, 224, 7, -1},
                        {752, 224, 1, 5, 0, 752, 224, 7, -1},
                };
                break;
            case 36:
                cells = new short[][]{
                        {104, 309, 5, 87, 1, 104, 288, 51, -1},
                        {56, 80, 0, 7, 1, 56, 272, 7, -1},
                        {56, 128, 1, 7, 1, 56, 368, 7, -1},
                        {152, 80, 1, 7, 1, 152, 272, 7, -1},
                        {152, 128, 1, 7, 1, 152, 368, 7, -1},
                };
                break;
            case 110:
                cells = new short[][]{
                        {48, 100, 4, 0x0, 2, 48, 104, 1, -1},
                        {272, 324, 4, 0x0, 2, 48, 104, 1, -1},
                        {224, 468, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 111:
                cells = new short[][]{
                        {480, 406, 4, 0x0, 2, 48, 104, 1, -1},
                        {400, 102, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 112:
                cells = new short[][]{
                        {992, 110, 1, 5, 0, 992, 110, 7, 0},
                        {992, 110, 1, 5, 0, 992, 110, 7, -1},
                        {992, 110, 1, 5, 0, 992, 110, 7, -1},
                        {792, 110, 1, 5, 0, 792, 110, 19, 1},
                        {792, 110, 1, 5, 0, 792, 110, 7, -1},
                        {792, 110, 1, 5, 0, 792, 110, 7, -1},
                        {600, 110, 1, 5, 0, 600, 110, 19, 2},
                        {600, 110, 1, 5, 0, 600, 110, 7, -1},
                        {600, 110, 1, 5, 0, 600, 110, 7, -1},
                };
                break;
                case 113:
                    cells = new short[][]{
        				{352, 678, 0x4, 0x0, 2, 48, 104, 1, -1},
                        {416, 88, 4, 0x0, 2, 48, 104, 1, -1},
        		};
                    break;
            case 114:
                cells = new short[][]{
                        {240, 152, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            default:
                break;

        }
        // One EnemySprite per cells row, in row order. A null cells leaves enemies null and only
        // prints a message.
        if (cells != null) {
            enemies = new EnemySprite[cells.length];
            for (int i = 0; i < cells.length; ++i) {
                enemies[i] = new EnemySprite(this);
                enemies[i].load(cells[i]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
    }


}
