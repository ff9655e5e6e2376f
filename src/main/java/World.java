/*
 * Runs the play world of a room-based game for a three-hero party. It loads each room's enemies,
 * NPCs and hero spawns from tables keyed by room number, advances them every tick, and draws the
 * map, characters, HUD and short sprite effects. Loading runs in steps: advanceInit resets the
 * party and story flags, and advanceUnload clears transient state, builds enemies, NPCs and
 * heroes, then loads the map. updateGame is the per-tick path: combat and contact damage, object
 * and pressure plate logic, room triggers and timed cutscene scripts, party splitting, merging and
 * hero switching, then room exits, where enterRoom saves hero state into roleData and hands over
 * to screen 15. Static fields such as roleData, flags, order, activeIndex and groupSize keep party
 * and story state across room loads and World instances.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class World {

    /**
     * Set to GameScreen.instance in the constructor, so a World must be built after that instance
     * exists. draw uses it for getCosine and getSine when moving spiral effects, and scene 5 calls
     * saveGame through it.
     */
    GameScreen screen;
    /**
     * Created once in the constructor for a 240 by 320 view and kept for the life of this World.
     * advanceUnload reloads its map with loadMap rather than replacing it. It renders the map,
     * follows the camera, and answers NPC, interaction and object-proximity queries.
     */
    TileMap level;

    /**
     * Rebuilt on each stage load with one Actor per roleData row, so actors[i] and roleData[i]
     * describe the same hero, and activeIndex and the values in order index both. Several loops
     * index actors while bounded by roleData.length, which works only because the two lengths are
     * equal.
     */
    Actor[] actors;
    /**
     * One EnemySprite per row of the room's enemy table, or null when loadEnemies has no table for
     * the room. Room scripts index it directly, such as enemies[0] and enemies[1] in room 31 and
     * enemies[0] in room 36, so those rooms depend on the row order of their tables.
     */
    EnemySprite[] enemies;
    /**
     * One Player2 per npcData row, or null for a room with no table. Scripts address NPCs by row,
     * such as npcs[1] and npcs[2] in room 13, so the row order in loadNpcs fixes which character
     * each index refers to.
     */
    Player2[] npcs;
    /**
     * Scratch size of the area under test. findTileHit, findTrigger, findPickup and the pressure
     * plate loop each write it right before their overlap tests. Because the value is shared, it
     * only holds meaning inside the call that just wrote it.
     */
    private int targetWidth;
    private int targetHeight;


    /**
     * Party order. When heroes are grouped, order[0] is the hero in control, the next entries are
     * the heroes walking behind, and -1 fills unused slots. Some paths assign a new array while
     * the hero switch edits it in place, so a saved reference can go stale within a tick.
     */
    public static byte[] order = {0, 1, 2};
    /**
     * Index of the controlled hero into actors, roleData and savedChoices. It is static, so it
     * survives room reloads. loadRolesForStage moves only this hero's spawn point.
     */
    public static byte activeIndex = 0;
    /**
     * Enemy table of the current room. Each row is handed to EnemySprite.load, and the field is
     * cleared and rebuilt on the next loadEnemies.
     */
    private short[][] enemyData;
    private short[][] npcData;

    /**
     * Queue of int[] effect records. draw moves and draws them, and updateGame tests them for
     * contact. Column 2 selects the kind (33, 96 and 104 are handled), and the other columns mean
     * different things for each kind. The queue stays null until the first step of advanceUnload
     * creates it, so draw and updateGame need a loaded room.
     */
    private Vector effects;
    /**
     * Current room number. enterRoom and advanceInit set it. At load time it selects the enemy,
     * NPC and spawn tables, and during play it selects the trigger and exit switches in
     * updateGame.
     */
    byte room;
    /**
     * Room the party came from, written by enterRoom. loadRolesForStage matches it against the new
     * room to pick the spawn point.
     */
    byte previousRoom;
    /**
     * Chooses between several doors that join the same two rooms. Exits set it either just before
     * or just after enterRoom, and both work because only loadRolesForStage reads it, and that
     * runs from advanceUnload rather than from enterRoom. Example: leaving room 16 through the
     * zone at (224, 48) sets it to 1, and room 17 then spawns the hero at (280, 880).
     */
    byte door = 0;
    /**
     * Shared generator behind randomUpTo.
     */
    private static Random random = new Random();
    /**
     * Raised when scene 19 finishes and cleared at the start of every loadEnemies, so it stays set
     * only until the next room load.
     */
    public static boolean ending = false;
    /**
     * Remaining ticks of vertical camera shake. Scenes set it to 5 or 8, and updateGame counts it
     * down by one per tick.
     */
    public static byte shakeTicks = 0;


    /**
     * One row per role, with the row index matching activeIndex. setRoleSpawn writes columns 0 and
     * 1 as x and y, column 4 as direction, and resets column 3, the state, to 5. saveToStageTable writes columns
     * 5, 6, 8, 10, 11 and 12 back from the actors. Column 11 is the flag that update and render
     * check for 1. Column 8 is raised together with that hero's option count.
     */
    public static short[][] roleData = {
        {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
        {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
        {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3},};


    /**
     * Number of heroes in play. buildSlotTable reads it for the HUD layout, the hero switch in
     * updateGame only acts when it is 3, and advanceInit sets it back to 3.
     */
    public static byte playerCount = 3;
    /**
     * How many heroes walk as one unit with the controlled one, from 1 to 3. It gates pressure
     * plates, the push strength in alignToSlot and room 12's door. It also decides which branch
     * the entry point, exit point, merging and switching code takes.
     */
    public static byte groupSize = 3;
    /**
     * Story flags: 39 rows of two bytes, of which only column 1 is read or written here. Most
     * triggers check that it is not 1 and then set it to 1, so each event fires once until
     * advanceInit clears the whole table.
     */
    public static byte[][] flags = new byte[39][2];


    /**
     * Set and cleared by zones in rooms 13 and 14. Outside those zones it keeps its last value.
     */
    boolean paused = false;
    /**
     * Cleared while the hero stands in marked zones of rooms 13, 31, 32 and 111, and set again
     * elsewhere in those rooms. draw adds an extra HUD icon while it is false, and advanceUnload
     * sets it back to true.
     */
    boolean active = true;
    /**
     * Set to 1 by the scene trigger in room 111 and reset to 0 by advanceInit. findTileHit only
     * matches type 44 objects while it is 1, and room 111's later message also needs it.
     */
    byte attackState = 0;
    /**
     * Tick counter of the running scene. It goes back to 0 when the scene ends and in
     * advanceUnload.
     */
    int sceneTick = 0;
    /**
     * Each scene case writes it on every tick, and the end-of-scene check compares sceneTick
     * against it.
     */
    private int sceneLength = 0;
    /**
     * While set, the scene script runs each tick, applyRoleAction drops input, fireShot deals no
     * damage, and draw leaves out the HUD.
     */
    boolean inScene = false;
    /**
     * True while the hero stands on a door zone that needs the action key. It drives the door
     * prompt in draw and is cleared by enterRoom.
     */
    boolean transitioning = false;
    /**
     * Action key flag read by the door exits. enterRoom clears it so that one press moves the
     * party through only one door.
     */
    boolean actionPressed = false;
    /**
     * Number of the scene to play. Room triggers, resetRequested and resolveTarget set it, and the
     * scene switch in updateGame reads it.
     */
    byte sceneId;
    /**
     * Frame index of the swap animation, from 0 to 5.
     */
    private byte swapStep = 0;
    /**
     * Set by a hero switch and cleared when swapStep wraps back to 0.
     */
    private boolean swapping = false;
    /**
     * Amount drawHud adds to gauge on each draw, picked in draw from activeIndex and choice.
     */
    private static byte gaugeRate = 0;

    /**
     * One-shot requests to cycle choice. updateGame handles them once and clears both; if both are
     * set in the same tick, the moveLeft branch wins.
     */
    boolean moveLeft = false;
    boolean moveRight = false;
    /**
     * Selected option of the controlled hero, from 0 to its optionCount minus 1. It indexes
     * skillIcons in applySelection and picks gaugeRate in draw.
     */
    byte choice = 0;

    /**
     * The neighbouring choices and the three icon rows drawn by drawHud, all computed by
     * applySelection from choice.
     */
    private byte nextChoice = 0;
    private byte previousChoice = 0;
    private byte choiceIcon = 0;
    private byte nextIcon = 0;
    private byte previousIcon = 0;
    /**
     * Per-hero list of skillIconFrames rows, one per choice. Those rows alternate between 17 by 17
     * and 12 by 12 cells, so each listed even row is a large icon and the row after it is its
     * small version. This is why applySelection adds 1 for the two neighbours.
     */
    private byte[] skillIcons;
    /**
     * Choice of each hero by index. It is stored when control switches away and restored when
     * control returns, and loadRolesForStage resets all three entries to 0.
     */
    private byte[] savedChoices;

    /**
     * Set when choice changes. updateGame then calls applySelection, which clears it.
     */
    private boolean dirty = false;
    /**
     * One-shot request to pass control to the next hero, consumed by updateGame.
     */
    boolean switchRequested = false;
    private byte groupCount = 1;
    /**
     * While set, heroes and enemies stop updating (except in room 36), the camera stops following
     * the hero, and countdown pauses. Camera pans in scenes and object activations set it, and
     * advanceUnload clears it.
     */
    boolean busy = false;
    /**
     * Set when updateTargeting or the pendingObject check finishes an object activation. Once it
     * is set, both of them skip their work.
     */
    boolean done = false;
    private static boolean effectPlaying = false;
    byte pendingObject = -1;
    /**
     * Must be set along with pendingObject for the pending activation to run. It is cleared when
     * that activation completes.
     */
    boolean hasKey = false;
    /**
     * Hero position relative to the cart being pushed. alignToSlot writes it on the axis across
     * the push direction.
     */
    int offsetX = 0;
    int offsetY = 0;
    /**
     * Index of the NPC found by tryGrab, read by resolveTarget.
     */
    private byte npcIndex = 0;

    /**
     * While set, fireShot deals no damage, level.updateObjects is skipped, and heroes and enemies
     * stop updating except in room 36.
     */
    public static boolean debugMode = false;
    /**
     * While set, TileMap.render draws the ice-skill markers from TileMap.iceMarks up to
     * level.iceMarkIndex, which must be set first.
     */
    public static boolean iceMarksVisible = false;
    /**
     * While set, the left soft key does not open the pause menu.
     */
    public static boolean menuBlocked = false;

    /**
     * Skill stage of the party. It is 1 after advanceInit and is raised to 2, 3 and 4 by triggers
     * in rooms 12, 19 and 113. tryClimb needs it above 1.
     */
    byte skillLevel = 1;
    /**
     * Cart index found by the last canPush probe, used by alignToSlot.
     */
    byte pickedIndex = 0;

    /**
     * Frame counters for the HUD: skillSideStep cycles the choice frame, blinkStep drives the
     * prompt icon blink, and slideStep drives the panel slide-in.
     */
    private byte skillSideStep = 0;
    private byte blinkStep = 0;
    private byte slideStep = 0;
    /**
     * Whether the prompt icon is drawn this frame, set by the prompt chain in draw.
     */
    private boolean iconVisible = false;
    /**
     * Set when a timed object starts its countdown in updateTargeting, which stops the countdown
     * from being reloaded while it runs. draw shows the timer digits while it is set, and
     * advanceUnload clears it together with countdown.
     */
    boolean selected = false;
    /**
     * Ticks left on the timer. It drops by one per draw while busy is clear and stops at 0.
     */
    short countdown = 0;
    /**
     * HUD phase: 0 plays the panel slide-in and 2 shows the panel at rest. Many events set it back
     * to 0, so the panel slides in again after a party change or a scene.
     */
    byte idleTicks = 0;
    /**
     * Source rect of the current prompt icon in image 57.
     */
    private byte[] iconData;
    /**
     * Three team entries, then life, then max life.
     */
    private byte[] hud = new byte[5];
    /**
     * Width in pixels of the gauge bar, from 0 to 40. Switching heroes or changing choice resets
     * it to 0, and drawHud grows it by gaugeRate.
     */
    byte gauge = 0;

    /**
     * Frames of the blinking icon drawn next to the prompt. draw picks a row through its own
     * animFrames table.
     */
    private byte[][] iconFrames = {
            {0, 0, 12, 13},
            {13, 0, 12, 12},
            {0, 14, 12, 13},
            {13, 14, 12, 12},
            {0, 28, 12, 13},
            {13, 28, 12, 12}};
    /**
     * Step counter of advanceInit.
     */
    int barStep = 0;
    /**
     * Step counter of advanceUnload.
     */
    int fadeStep = 0;

    /**
     * Static queue of short sprite animations, each {x, y, step, kind, transform}. spawnEffect
     * adds entries, draw advances each entry by one step per frame and removes it after its last
     * step, and advanceUnload empties the queue.
     */
    private static Vector activeSprites = new Vector();
    /**
     * One-shot gate for type 44 objects. While it is set, standing on one of them activates its
     * partners, and then it is cleared.
     */
    boolean exiting = false;
    /**
     * One-shot request handled on a type 31 object and cleared once the party has been split
     * there.
     */
    boolean entering = false;
    /**
     * True while the hero is on a type 31 object.
     */
    boolean spawning = false;
    /**
     * Request to return the party to object 0 and play scene 6, cleared once handled.
     */
    public boolean resetRequested = false;
    /**
     * One-shot request handled on a type 0 object.
     */
    boolean enterRequested = false;
    /**
     * True while the hero is on a type 0 object.
     */
    boolean frozen = false;
    /**
     * Index of the hero who is not part of the pair when two walk together, computed in
     * updateGame.
     */
    private byte loneHero;


    /**
     * Takes the shared GameScreen and creates the TileMap. Actors, enemies, NPCs and effects stay
     * null until advanceUnload loads a room.
     */
    public World() {
        screen = GameScreen.instance;
        level = new TileMap(this, 240, 320);

    }

    //角色管理
    public final void updateRole() {
        // Updates only the controlled hero, without the roleData column 11 test that updateActors
        // applies.
        actors[activeIndex].update();
    }

    public final void applyRoleAction(int action) {

        // Role actions are dropped while swapping or during a scene, so input during those states
        // is lost rather than queued.
        if (this.swapping || this.inScene) return;
        actors[activeIndex].act(action);
    }

    /**
     * Overwrites the x, y and direction columns of one roleData row and always sets column 3, the
     * state, back to 5. roleData is static, so the change outlives this World and is seen by every
     * later load.
     */
    private static void setRoleSpawn(int index, int x, int y, byte direction, int state) {
        roleData[index][0] = (short) x;
        roleData[index][1] = (short) y;
        roleData[index][4] = (short) direction;
        roleData[index][3] = 5;
    }

    /**
     * Runs as step 4 of advanceUnload, after enemies and NPCs exist and before the map loads. It
     * moves the active hero's spawn in roleData, rebuilds every actor from its row, keeps only the
     * active hero visible when just one is left, and resets the per-hero choices. Example:
     * arriving in room 13 from room 15 writes x 1024, y 512 and direction 0 into the active row.
     */
    private void loadRolesForStage(int stage) {
        // The spawn point depends on both the new stage and previousRoom, which is compared against
        // other stage numbers. door picks among several entries for the same pair. A pair with
        // no match leaves roleData untouched, so the role keeps the position from the last write.
        // Only the active role's row is ever moved here.
        switch (stage) {
            case 10:
                // Room 10 moves the spawn only for an arrival from room 14. From any other room
                // the row keeps its stored position.
                if (previousRoom == 14)
                    setRoleSpawn(activeIndex, 104, 432, (byte) 0, 5);
                break;
            case 11:
                // Room 11 ignores previousRoom and picks its spawn from story flag 1.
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
                if (previousRoom == 11) {
                    setRoleSpawn(activeIndex, 600, 64, (byte) 1, 5);
                } else if (previousRoom == 15) {
                    setRoleSpawn(activeIndex, 1024, 512, (byte) 0, 5);
                } else if (previousRoom == 14) {
                    setRoleSpawn(activeIndex, 1016, 64, (byte) 1, 5);
                } else if (previousRoom == 114) {
                    setRoleSpawn(activeIndex, 848, 96, (byte) 2, 5);
                }
                break;
            case 14:
                if (previousRoom == 13) {
                    setRoleSpawn(activeIndex, 392, 640, (byte) 0, 5);
                } else if (previousRoom == 10) {
                    setRoleSpawn(activeIndex, 392, 96, (byte) 1, 5);
                } else if (previousRoom == 24) {
                    setRoleSpawn(activeIndex, 592, 344, (byte) 2, 5);
                }
                break;
            case 15:
                if (previousRoom == 13) {
                    setRoleSpawn(activeIndex, 176, 96, (byte) 1, 5);
                } else if (previousRoom == 16) {
                    // Rooms 15 and 16 share two doors, so door picks the spawn. Room 16 sets door
                    // 0 on its exit at (304, 512) and door 1 on its exit at (0, 336).
                    if (door == 0) {
                        setRoleSpawn(activeIndex, 744, 112, (byte) 1, 5);
                    } else {
                        setRoleSpawn(activeIndex, 320, 224, (byte) 2, 5);
                    }
                } else if (previousRoom == 110) {
                    setRoleSpawn(activeIndex, 16, 208, (byte) 3, 5);
                }
                break;
            case 16:
                if (previousRoom == 15) {
                    if (door == 0) {
                        setRoleSpawn(activeIndex, 328, 496, (byte) 0, 5);
                    } else {
                        setRoleSpawn(activeIndex, 16, 320, (byte) 3, 5);
                    }
                } else if (previousRoom == 17) {
                    // These are two separate tests on door, so a value other than 0 or 1 leaves
                    // the row unchanged. Room 17 sets 0 for its exit at (384, 896) and 1 for its
                    // exit at (272, 896).
                    if (door == 0) {
                        setRoleSpawn(activeIndex, 104, 64, (byte) 1, 5);
                    }
                    if (door == 1) {
                        setRoleSpawn(activeIndex, 232, 64, (byte) 1, 5);
                    }
                } else if (previousRoom == 19) {
                    setRoleSpawn(activeIndex, 328, 64, (byte) 1, 5);
                } else if (previousRoom == 110) {
                    setRoleSpawn(activeIndex, 16, 324, (byte) 3, 5);
                } else if (previousRoom == 113) {
                    setRoleSpawn(activeIndex, 512, 240, (byte) 2, 5);
                }
                break;
            case 17:
                if (previousRoom == 16) {
                    if (door == 0) {
                        setRoleSpawn(activeIndex, 400, 880, (byte) 0, 5);
                    }
                    if (door == 1) {
                        setRoleSpawn(activeIndex, 280, 880, (byte) 0, 5);
                    }
                } else if (previousRoom == 18) {
                    setRoleSpawn(activeIndex, 272, 112, (byte) 1, 5);
                } else if (previousRoom == 114) {
                    setRoleSpawn(activeIndex, 16, 848, (byte) 3, 5);
                }
                break;
            case 18:
                if (previousRoom == 17) {
                    setRoleSpawn(activeIndex, 120, 512, (byte) 0, 5);
                } else {
                    // Any arrival other than from room 17 uses this second spot, which covers the
                    // door from room 19.
                    setRoleSpawn(activeIndex, 544, 816, (byte) 3, 5);
                }
                break;
            case 19:
                if (previousRoom == 18) {
                    setRoleSpawn(activeIndex, 336, 112, (byte) 1, 5);
                } else {
                    setRoleSpawn(activeIndex, 88, 704, (byte) 0, 5);
                }
                break;
            case 21:
                if (previousRoom == 13) {
                    setRoleSpawn(activeIndex, 48, 464, (byte) 0, 5);
                } else if (previousRoom == 23) {
                    setRoleSpawn(activeIndex, 232, 96, (byte) 1, 5);
                } else if (previousRoom == 22) {
                    // Room 22 records which of its three doors was used, and each maps to its own
                    // spot. A door value above 2 leaves the row unchanged.
                    switch (door) {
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
                if (previousRoom == 21) {
                    switch (door) {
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
                if (previousRoom == 24) {
                    setRoleSpawn(activeIndex, 24, 288, (byte) 0, 5);
                } else if (previousRoom == 21) {
                    setRoleSpawn(activeIndex, 264, 288, (byte) 0, 5);
                }
                break;
            case 24:
                if (previousRoom == 23) {
                    setRoleSpawn(activeIndex, 960, 256, (byte) 2, 5);
                }
                if (previousRoom == 14) {
                    setRoleSpawn(activeIndex, 16, 288, (byte) 3, 5);
                }
                break;
            case 31:
                if (previousRoom == 10) {
                    setRoleSpawn(activeIndex, 232, 944, (byte) 0, 5);
                }
                if (previousRoom == 32) {
                    setRoleSpawn(activeIndex, 664, 96, (byte) 1, 5);
                }
                break;
            case 32:
                if (previousRoom == 31) {
                    setRoleSpawn(activeIndex, 32, 368, (byte) 1, 5);
                } else if (previousRoom == 33) {
                    setRoleSpawn(activeIndex, 384, 272, (byte) 1, 5);
                }
                break;
            case 33:
                if (previousRoom == 32) {
                    setRoleSpawn(activeIndex, 88, 608, (byte) 0, 5);
                } else if (previousRoom == 34) {
                    setRoleSpawn(activeIndex, 896, 64, (byte) 1, 5);
                }
                break;
            case 34:
                if (previousRoom == 33) {
                    setRoleSpawn(activeIndex, 432, 512, (byte) 0, 5);
                } else if (previousRoom == 35) {
                    setRoleSpawn(activeIndex, 560, 80, (byte) 1, 5);
                }
                break;
            case 35:
                if (previousRoom == 34) {
                    setRoleSpawn(activeIndex, 448, 1264, (byte) 0, 5);
                }
                break;
            case 36:
                // Room 36 always uses one spot, whatever room the party came from.
                setRoleSpawn(activeIndex, 104, 416, (byte) 0, 5);
                break;

            case 110:
                if (previousRoom == 15)
                    setRoleSpawn(activeIndex, 464, 96, (byte) 2, 5);
                // Arrivals from room 111 use door, which room 111's three exits set to 0, 1 or 2
                // right after calling enterRoom.
                if (previousRoom == 111) {
                    switch (door) {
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
                if (previousRoom == 112) {
                    setRoleSpawn(activeIndex, 768, 640, (byte) 1, 5);
                }
                break;
            case 111:
                if (previousRoom == 110) {
                    switch (door) {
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
                if (previousRoom == 110) {
                    setRoleSpawn(activeIndex, 88, 176, (byte) 0, 5);
                } else if (previousRoom == 113) {
                    setRoleSpawn(activeIndex, 448, 112, (byte) 3, 5);
                }
                break;
            case 113:
                if (previousRoom == 112) {
                    setRoleSpawn(activeIndex, 80, 672, (byte) 1, 5);
                }
                if (previousRoom == 16) {
                    setRoleSpawn(activeIndex, 16, 96, (byte) 1, 5);
                }
                break;
            case 114:
                if (previousRoom == 17) {
                    setRoleSpawn(activeIndex, 304, 208, (byte) 2, 5);
                } else if (previousRoom == 13) {
                    setRoleSpawn(activeIndex, 48, 112, (byte) 1, 5);
                }
                break;

            default:
                break;
        }

        // Every actor is rebuilt from its row, so life, options and visibility come from roleData
        // as left by saveToStageTable, setRoleSpawn or advanceInit. Anything not saved there is
        // lost on the reload.
        if (roleData != null) {
            actors = new Actor[roleData.length];
            for (int i = 0; i < roleData.length; ++i) {
                actors[i] = new Actor(this);
                actors[i].load(roleData[i]);
            }
            // Counts the heroes whose hidden flag is false after loading, which includes the
            // controlled hero.
            int alive = 0;
            for (int i = 0; i < actors.length; ++i) {
                if (!actors[i].hidden)
                    alive++;
            }
            if (alive == 1) {//如果剩下一个人 报上有两个人寄了
                // Indices 0 to 2 are written directly, so this needs at least three actors;
                // roleData supplies exactly three rows. All are marked hidden first, so the one
                // survivor becomes the active role whichever role was alive when loaded.
                actors[0].hidden = true;
                actors[1].hidden = true;
                actors[2].hidden = true;

                // This must come after the three writes above. Reversed, the active role would end
                // up hidden as well.
                actors[activeIndex].hidden = false;
            }

        } else {
            System.out.println("Load role Data Fail");
        }

        // All three role states start at 0 on every stage load. They are reset before
        // applySelection is called.
        savedChoices = new byte[]{0, 0, 0};
        applySelection();
    }

    /**
     * Step 3 of advanceUnload, run right after loadEnemies. It picks the NPC table for the room,
     * adjusts rows from story flags, and then builds the Player2 objects. Each case creates fresh
     * arrays, so the edits below never carry over to another visit's table.
     */
    private void loadNpcs(int stage) {
        npcs = null;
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
                // The two ifs are not exclusive: when flag 28 is set, the second block runs last
                // and puts row 1 at x 184 whatever flag 26 says. Flag 26 is set in room 24, and
                // flag 28 by the room 10 trigger for scene 17.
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
                // This is an else-if chain, so only one story stage applies. Flag 13 (set by scene
                // 8's trigger), flag 14 (scene 9) and flag 18 (scene 13) replace rows 1 and 2 in
                // turn.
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
                // Row 2 sits at negative coordinates until flag 26 is set, and then moves to (392,
                // 560).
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
                // Once flag 31 is set, the first row is dropped, so the remaining NPC becomes
                // index 0.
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
        // One Player2 is built per npcData row, in row order. A null npcData leaves npcs null
        // and only prints a message.
        if (npcData != null) {
            npcs = new Player2[npcData.length];
            for (int i = 0; i < npcData.length; ++i) {
                npcs[i] = new Player2(this);
                npcs[i].loadFrameData(npcData[i]);
            }
        } else {
            System.out.println("Load npc Data Fail");
        }
    }

    /**
     * Step 3 of advanceUnload. It clears ending, selects the enemy table for the room, and builds
     * one EnemySprite per row. Many rooms share the same single row placed at (-100, -100), so
     * enemies is not null there even with no enemy in view, and the enemy-guarded blocks in
     * updateGame still run.
     */
    private void loadEnemies(int stage) {

        ending = false;
        enemies = null;
        enemyData = null;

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
                enemyData = new short[][]{
                        {-100, -100, 4, 0x0, 2, 48, 104, 1, -1}
                };
                break;
            case 15:
                enemyData = new short[][]{
                        {304, 458, 4, 0x0, 2, 48, 104, 1, -1},
                        {720, 168, 4, 0x0, 2, 48, 104, 1, -1}
                };
                break;
            case 16:
                enemyData = new short[][]{
                        {256, 440, 4, 0x0, 2, 48, 104, 1, -1},
                        {448, 216, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 17:
                enemyData = new short[][]{
                        {176, 440, 4, 0x0, 2, 48, 104, 1, -1},
                        {256, 328, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 19:
                enemyData = new short[][]{
                        {384, 152, 4, 0x0, 2, 48, 104, 1, -1},
                        {160, 648, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 23:
                enemyData = new short[][]{
                        {56, 90, 0x2, 14, 0, 128, 160, 1, -1},
                        {136, 88, 7, 14, 0, 128, 160, 1, -1},
                        {232, 86, 6, 14, 0, 128, 160, 1, -1},
                };
                break;
            case 31:
                enemyData = new short[][]{
                        {464, 272, 2, 5, 0, 464, 272, 20, 1},
                        {208, 160, 7, 5, 0, 208, 160, 1, -1},
                };
                break;
            case 32:
                enemyData = new short[][]{
                        {64, 128, 6, 5, 0, 128, 160, 1, -1},
                };
                break;
            case 33:
                enemyData = new short[][]{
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
                enemyData = new short[][]{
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
                enemyData = new short[][]{
                        {104, 309, 5, 87, 1, 104, 288, 51, -1},
                        {56, 80, 0, 7, 1, 56, 272, 7, -1},
                        {56, 128, 1, 7, 1, 56, 368, 7, -1},
                        {152, 80, 1, 7, 1, 152, 272, 7, -1},
                        {152, 128, 1, 7, 1, 152, 368, 7, -1},
                };
                break;
            case 110:
                enemyData = new short[][]{
                        {48, 100, 4, 0x0, 2, 48, 104, 1, -1},
                        {272, 324, 4, 0x0, 2, 48, 104, 1, -1},
                        {224, 468, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 111:
                enemyData = new short[][]{
                        {480, 406, 4, 0x0, 2, 48, 104, 1, -1},
                        {400, 102, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            case 112:
                enemyData = new short[][]{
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
                    enemyData = new short[][]{
        				{352, 678, 0x4, 0x0, 2, 48, 104, 1, -1},
                        {416, 88, 4, 0x0, 2, 48, 104, 1, -1},
        		};
                    break;
            case 114:
                enemyData = new short[][]{
                        {240, 152, 4, 0x0, 2, 48, 104, 1, -1},
                };
                break;
            default:
                break;

        }
        // One EnemySprite per enemyData row, in row order. A null enemyData leaves enemies null and
        // only prints a message.
        if (enemyData != null) {
            enemies = new EnemySprite[enemyData.length];
            for (int i = 0; i < enemyData.length; ++i) {
                enemies[i] = new EnemySprite(this);
                enemies[i].load(enemyData[i]);
            }
        } else {
            System.out.println("Load Enemy Data Fail");
        }
    }

    /**
     * Updates every enemy in row order. A room without a table skips this.
     */
    public final void updateEnemies()
    {
        if(enemies != null)
        {
            for(int t = 0; t < enemies.length; t++)
                enemies[t].update();
        }
    }

    /**
     * Advances every NPC's animation once per tick.
     */
    public final void updateNpcs()
    {
        if(npcs != null)
        {
            for(int t = 0; t < npcs.length; t++)
                npcs[t].updateAnimation();
        }
    }

    /**
     * Only heroes whose roleData column 11 is 1 are updated. The loop indexes actors with a
     * roleData.length bound, which matches because loadRolesForStage builds one actor per row.
     */
    public final void updateActors()
    {
        if(actors != null)
            for(int t = 0; t < roleData.length; t++)
            {
                if(roleData[t][11] != 1)
                    continue;
                actors[t].update();
            }
    }

    /**
     * Walks a hero toward a line during a scene window. It reads the controlled hero's position
     * but changes actors[index]; every call passes activeIndex, so both are the same hero. Example
     * from scene 8: at x = 990 the direction is 3 and the line is 1016, so the hero is set walking
     * in direction 3 and is stopped with state 5 once x reaches or passes 1016.
     */
    private void scriptActionUntil(int from, int to, int kind, int index, byte state, byte dir, int line)
    {
        if(sceneTick > from && sceneTick < to)
        {
            // The stop test compares both x and y with line, so either coordinate being equal to
            // it ends the walk on that tick.
            if(actors[World.activeIndex].y == line || actors[World.activeIndex].x == line)
            {
                actors[index].setState((byte)5);
                return;
            }
            // Each dir tests one axis against line: 0 for y below it, 1 for y above, 2 for x
            // below, 3 for x above. When the player is on that side, a state-4 actor is put into
            // state 5. When the player is on the opposite side, an actor in any other state is
            // set to state 4 and turned to dir.
            if(dir == 0 && actors[World.activeIndex].y < line || dir == 1 && actors[World.activeIndex].y > line || dir == 2 && actors[World.activeIndex].x < line || dir == 3 && actors[World.activeIndex].x > line)
            {
                if(actors[index].state == 4)
                {
                    actors[index].setState((byte)5);
                    return;
                }
            } else
            if(actors[index].state != 4 && (dir == 0 && actors[World.activeIndex].y > line || dir == 1 && actors[World.activeIndex].y < line || dir == 2 && actors[World.activeIndex].x > line || dir == 3 && actors[World.activeIndex].x < line))
            {
                actors[index].setState((byte)4);
                actors[index].direction = dir;
            }
        }
    }

    /**
     * kind selects the target array: 0 actors, 1 enemies, 2 npcs. The state is applied only while
     * sceneTick lies strictly between from and to, and only when the target's state differs. This stops
     * it from being set again on every frame inside the window.
     */
    private void scriptAction(int from, int to, int kind, int index, byte state, byte dir)
    {
        if(kind == 0)
        {
            if(sceneTick > from && sceneTick < to && actors[index].state != state)
            {
                actors[index].setState(state);
                actors[index].direction = dir;
                return;
            }
        } else
        if(kind == 1)
        {
            if(sceneTick > from && sceneTick < to && enemies[index].state != state)
            {
                enemies[index].setState(state);
                enemies[index].direction = dir;
                return;
            }
        } else
        if(kind == 2 && sceneTick > from && sceneTick < to && npcs[index].state != state)
        {
            npcs[index].setState(state);
            npcs[index].direction = dir;
        }
    }

    /**
     * This fires only on the frame where sceneTick equals tick exactly. For actors there is no state
     * check, so the state is set again on every frame sceneTick stays at tick.
     */
    private void scriptActionAt(int tick, int kind, int index, byte state, byte dir)
    {
        if(kind == 0)
        {
            if(sceneTick == tick)
            {
                actors[index].setState(state);
                actors[index].direction = dir;
            }
        } else
        if(kind == 1)
        {
            // For enemies and NPCs the state test comes first, so a target that is already in that
            // state also keeps its old direction.
            if(enemies[index].state != state)
            {
                if(sceneTick == tick)
                {
                    enemies[index].setState(state);
                    enemies[index].direction = dir;
                }
            }
        } else
        if(kind == 2)
            if(npcs[index].state != state)
            {
                if(sceneTick == tick)
                {
                    npcs[index].setState(state);
                    npcs[index].direction = dir;
                }
            }
    }

    /**
     * showMessage runs only while sceneTick is exactly tick, and not again while its dialogue is shown
     * (room 36 keeps updating under the dialogue).
     */
    private void cueMessage(int tick, int dialog, int face, int speaker)
    {
        if(sceneTick == tick && GameScreen.screenId != 10)
        {
            showMessage(dialog, face, speaker);
            return;
        }

    }

    /**
     * Draws enemies[0].life as a bar at the bottom-left of the view. It adds the camera origin, so
     * it expects the graphics translated by minus the camera as draw does. The fill is life*2
     * pixels wide in a 102-pixel track and fades from green to red: life 40 gives red 110 and
     * green 255 over 80 pixels, and life 10 gives red 255 and green 100 over 20 pixels. MIDP
     * setColor rejects components outside 0..255, so life must stay within 0..51, and 51 fills the
     * track.
     */
    public final void drawHealthBar(Graphics graphics)
    {
        graphics.setColor(0x3861f5);
        graphics.fillRect(TileMap.cameraX + 5, TileMap.cameraY + TileMap.viewHeight - 8, 102, 3);
        graphics.setColor(enemies[0].life < 26 ? 255 : (51 - enemies[0].life) * 10, enemies[0].life < 26 ? enemies[0].life * 10 : 255, 0);
        graphics.fillRect(TileMap.cameraX + 5, TileMap.cameraY + TileMap.viewHeight - 8, enemies[0].life * 2, 3);
        graphics.setColor(0);
        graphics.drawRect(TileMap.cameraX + 4, TileMap.cameraY + TileMap.viewHeight - 9, 103, 4);
    }

    /**
     * Renders one frame. It translates to world coordinates and draws the map, then heroes whose
     * roleData column 11 is 1, then enemies and NPCs. On the play screen (screenId 7) outside
     * scenes, it also queues the HUD panel, prompt icons, timer digits and the inactive marker. On
     * screens 7 and 10 it advances and queues the sprites from activeSprites and the effect
     * records, then calls Actor.flush. Most parts are queued through SceneRenderer with a trailing
     * order number: 4400 to 4550 for HUD parts, 9000 for overlay icons, and y plus a constant for
     * world sprites.
     */
    public final void draw(Graphics graphics)
    {
        // Everything after this point is in world coordinates. HUD items add
        // TileMap.cameraX/cameraY back in to stay fixed on screen.
        graphics.translate(-TileMap.cameraX, -TileMap.cameraY);
        level.render(graphics);
        if(actors != null)
        {
            for(int t = 0; t < roleData.length; t++)
            {
                if(roleData[t][11] != 1)
                    continue;
                actors[t].draw();
            }

        }
        if(enemies != null)
        {
            for(int p = 0; p < enemies.length; p++)
                enemies[p].render();

        }
        if(npcs != null)
        {
            for(int q = 0; q < npcs.length; q++)
                npcs[q].render();

        }
        if(GameScreen.screenId == 7 && !inScene)
        {
            // The camera origin. Adding it to screen positions keeps HUD items fixed on screen
            // under the world translate.
            int screenX = TileMap.cameraX;
            int screenY = TileMap.cameraY;
            // Only the choices listed for each index change gaugeRate. Any other choice leaves the
            // previous value in place.
            switch(World.activeIndex)
            {
            case 0:
                if(choice == 0)
                    gaugeRate = 7;
                if(choice == 1)
                    gaugeRate = 2;
                break;

            case 1:
                if(choice == 0)
                    gaugeRate = 3;
                if(choice == 1)
                    gaugeRate = 2;
                break;

            case 2:
                if(choice == 0)
                    gaugeRate = 3;
                if(choice == 1)
                    gaugeRate = 1;
                if(choice == 2)
                    gaugeRate = 10;
                break;

            default:
                break;
            }
            // Any value of idleTicks other than 0 or 2 draws no panel at all.
            switch(idleTicks)
            {
            case 0:
                buildSlotTable();
                // Slide the panel in through a fixed sequence of vertical offsets.
                byte slideOffsets[] = {
                    -22, -14, -7, 1, -1, 0
                };
                // Example: on the first frame after a reset the panel sits 22 pixels above its
                // rest position, then 14, then 7, then one below, one above, and finally at 0.
                drawHud(screenX, screenY + slideOffsets[slideStep], hud);
                // slideStep is clamped to the last offset and idleTicks moves to 2, so the panel
                // rests at offset 0. Case 2 sets slideStep back to 0, which makes a later return to
                // 0 replay the slide.
                if(++slideStep >= slideOffsets.length)
                {
                    slideStep = (byte)(slideOffsets.length - 1);
                    idleTicks = 2;
                }
                break;

            case 2:
                buildSlotTable();
                drawHud(screenX, screenY, hud);
                slideStep = 0;
                break;

            default:
                break;
            }
            // Only the first matching condition chooses the prompt icon, so the order of these
            // tests sets the priority. canPush wins over findTileHit(44).
            if(canPush())
            {
                // Besides choosing the icon, this chain refreshes state that input handling uses:
                // canPush sets pickedIndex, tryGrab sets npcIndex and turns that NPC toward the
                // hero, and tryClimb writes iceMarks[0]. A probe later in the chain is not called
                // on frames when an earlier one holds, so its stored value can date from an
                // earlier frame.
                iconData = new byte[] {
                    0, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(findTileHit((byte)44) != -1 && !canPush())
            {
                // Each prompt is a 16 by 16 cell of image 57, picked by its x offset: 0 for push,
                // 64 for a type 44 object, 48 for climb, 16 for an NPC, 32 for a type 31 object,
                // 96 for the goal, and 80 for a door.
                iconData = new byte[] {
                    64, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(tryClimb())
            {
                iconData = new byte[] {
                    48, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(tryGrab())
            {
                iconData = new byte[] {
                    16, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(findTileHit((byte)31) != -1)
            {
                iconData = new byte[] {
                    32, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(isNearGoal())
            {
                iconData = new byte[] {
                    96, 0, 16, 16
                };
                iconVisible = true;
            } else
            if(transitioning)
            {
                iconData = new byte[] {
                    80, 0, 16, 16
                };
                iconVisible = true;
            } else
            {
                // Clearing blinkStep makes the icon blink restart from its first frame the next
                // time a prompt appears.
                iconVisible = false;
                blinkStep = 0;
            }
            if(iconVisible)
            {
                // Six-frame blink: the first row of iconFrames shows for four frames and the
                // second row for two.
                byte animFrames[] = {
                    0, 0, 0, 0, 1, 1
                };
                SceneRenderer.addByteSprite(71, screenX + TileMap.viewWidth - 15, screenY + TileMap.viewHeight - 5, iconFrames[animFrames[blinkStep]], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(57, screenX + TileMap.viewWidth - 35, screenY + TileMap.viewHeight - 5, iconData, 36, (byte)0, 9000);
                if(++blinkStep >= animFrames.length)
                    blinkStep = 0;
            }
            if(selected)
            {
                // The timer runs on draw calls, one step per frame. It pauses while busy is set
                // and stays at 0 once it gets there.
                if(!busy && countdown > 0)
                    countdown--;
                int digitY = screenY + TileMap.viewHeight - 5;
                int digitX = screenX + 5;
                byte digitFrames[][] = {
                    {
                        0, 0, 8, 10
                    }, {
                        8, 0, 8, 10
                    }, {
                        16, 0, 8, 10
                    }, {
                        24, 0, 8, 10
                    }, {
                        32, 0, 8, 10
                    }, {
                        40, 0, 8, 10
                    }, {
                        48, 0, 8, 10
                    }, {
                        56, 0, 8, 10
                    }, {
                        64, 0, 8, 10
                    }, {
                        72, 0, 8, 10
                    }, {
                        80, 0, 8, 10
                    }
                };
                // Example: countdown 125 splits into 1, 2, 5 and shows as "12:5". The hundreds
                // digit indexes digitFrames, which has 11 entries. So countdown must stay below
                // 1000 to draw a digit, and 1000-1099 would draw the separator frame.
                byte hundreds = (byte)(countdown / 100);
                byte tens = (byte)(countdown % 100 / 10);
                byte ones = (byte)(countdown % 10);
                // Digits are drawn as "d d : d", frame 10 being the separator.
                SceneRenderer.addByteSprite(70, digitX, digitY, digitFrames[hundreds], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 10, digitY, digitFrames[tens], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 20, digitY, digitFrames[10], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 30, digitY, digitFrames[ones], 36, (byte)0, 9000);
            }
            // While active is false, an extra 16 by 16 icon from image 57 is drawn near the
            // bottom-left.
            if(!active)
                SceneRenderer.addImageRegion(57, screenX + 20, screenY + TileMap.viewHeight - 5, 112, 0, 16, 16, 36, (byte)0, 9000);
        }
        if(GameScreen.screenId == 7 || GameScreen.screenId == 10)
        {
            // Each entry advances one step per frame, and only here, so entries do not move on
            // screens other than 7 and 10.
            for(int i = 0; i < activeSprites.size(); i++)
            {
                int sprite[] = (int[])activeSprites.elementAt(i);
                int imageId = -1;
                byte rectByStep[] = null;
                short rects[][] = null;
                short stepY[] = null;
                byte stepX[] = null;
                int baseOrder = 0;
                // The kind given to spawnEffect picks the image, the rects and the per-step
                // offsets from the spawn point. Every kind passed to spawnEffect needs a case
                // here, because the lookup after the switch indexes these tables directly.
                // Example, kind 9: step 2 draws rect (0, 27, 32, 27) of image 20 at x - 5, y + 4.
                switch(sprite[3])
                {
                case 7:
                    rects = (new short[][] {
                        {
                            98, 64, 8, 8
                        }, {
                            0, 0, 37, 43
                        }, {
                            38, 0, 41, 46
                        }, {
                            0, 44, 43, 47
                        }, {
                            44, 47, 41, 46
                        }, {
                            80, 0, 42, 43
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 4, 5
                    });
                    stepX = (new byte[] {
                        0, -15, -16, -17, -16, -17
                    });
                    stepY = (new short[] {
                        0, 18, 21, 20, 19, 17
                    });
                    imageId = 29;
                    baseOrder = sprite[1] + 100;
                    break;

                case 8:
                    rects = (new short[][] {
                        {
                            84, 6, 22, 26
                        }, {
                            0, 0, 32, 33
                        }, {
                            36, 0, 36, 39
                        }, {
                            0, 33, 38, 38
                        }, {
                            38, 39, 41, 36
                        }, {
                            79, 39, 44, 36
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 4, 5
                    });
                    stepX = (new byte[] {
                        0, -4, -7, -9, -10, -11
                    });
                    stepY = (new short[] {
                        0, 2, 4, 4, 3, 6
                    });
                    imageId = 17;
                    baseOrder = sprite[1] + 100;
                    break;

                case 9:
                    rects = (new short[][] {
                        {
                            0, 0, 22, 19
                        }, {
                            23, 0, 30, 27
                        }, {
                            0, 27, 32, 27
                        }, {
                            32, 27, 32, 29
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3
                    });
                    stepX = (new byte[] {
                        0, -4, -5, -5
                    });
                    stepY = (new short[] {
                        0, 4, 4, 4
                    });
                    imageId = 20;
                    baseOrder = sprite[1] + 100;
                    break;

                case 14:
                    rects = (new short[][] {
                        {
                            0, 9, 28, 24
                        }, {
                            29, 0, 32, 33
                        }, {
                            62, 3, 36, 30
                        }, {
                            99, 4, 36, 29
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3
                    });
                    stepX = (new byte[] {
                        0, -3, -4, -4
                    });
                    stepY = (new short[] {
                        0, 0, -1, -2
                    });
                    imageId = 76;
                    baseOrder = sprite[1] + 30;
                    break;

                case 3:
                    rects = (new short[][] {
                        {
                            0, 0, 29, 20
                        }, {
                            0, 20, 28, 15
                        }, {
                            30, 2, 27, 18
                        }, {
                            29, 20, 26, 18
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3
                    });
                    stepX = (new byte[] {
                        0, 0, 2, 2
                    });
                    stepY = (new short[] {
                        0, -6, -8, -11
                    });
                    imageId = 0;
                    baseOrder = sprite[1] + 100;
                    break;

                case 10:
                    rects = (new short[][] {
                        {
                            0, 0, 28, 28
                        }, {
                            29, 0, 30, 30
                        }, {
                            60, 0, 30, 30
                        }, {
                            91, 0, 30, 30
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3
                    });
                    stepX = (new byte[] {
                        0, -1, -1, -1
                    });
                    stepY = (new short[] {
                        0, 1, 1, 1
                    });
                    imageId = 30;
                    // Kinds 10 and 2 use a fixed order value of 5000 instead of one based on y.
                    baseOrder = 5000;
                    break;

                case 13:
                    rects = (new short[][] {
                        {
                            0, 0, 26, 23
                        }, {
                            0, 23, 37, 17
                        }, {
                            0, 41, 32, 9
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2
                    });
                    stepX = (new byte[] {
                        0, -5, -5
                    });
                    stepY = (new short[] {
                        0, -10, -19
                    });
                    imageId = 1;
                    baseOrder = sprite[1] + 30;
                    break;

                case 5:
                    rects = (new short[][] {
                        {
                            2, 0, 15, 15
                        }, {
                            0, 15, 30, 31
                        }, {
                            30, 0, 29, 29
                        }, {
                            30, 29, 29, 29
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 1, 0
                    });
                    stepX = (new byte[] {
                        0, -8, -7, -6, -8, 0
                    });
                    stepY = (new short[] {
                        0, 8, 7, 7, 8, 0
                    });
                    imageId = 43;
                    baseOrder = sprite[1] + 100;
                    break;

                default:
                    break;

                case 15:
                    rects = (new short[][] {
                        {
                            0, 0, 23, 23
                        }, {
                            23, 0, 23, 23
                        }, {
                            46, 0, 23, 23
                        }
                    });
                    // Kind 15 plays its three frames twice without moving, six frames in all.
                    rectByStep = (new byte[] {
                        0, 1, 2, 0, 1, 2
                    });
                    stepX = (new byte[] {
                        0, 0, 0, 0, 0, 0
                    });
                    stepY = (new short[] {
                        0, 0, 0, 0, 0, 0
                    });
                    imageId = 88;
                    baseOrder = sprite[1] + 30;
                    break;

                case 16:
                    rects = (new short[][] {
                        {
                            0, 0, 12, 12
                        }, {
                            13, 0, 16, 16
                        }, {
                            30, 0, 20, 20
                        }, {
                            51, 0, 19, 19
                        }, {
                            71, 0, 18, 16
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 4
                    });
                    stepX = (new byte[] {
                        0, -2, -4, -4, -3
                    });
                    stepY = (new short[] {
                        0, 2, 4, 3, 3
                    });
                    imageId = 2;
                    baseOrder = sprite[1] + 200;
                    break;

                case 0:
                    rects = (new short[][] {
                        {
                            0, 0, 18, 19
                        }, {
                            18, 0, 37, 37
                        }, {
                            55, 0, 47, 47
                        }, {
                            1, 37, 54, 53
                        }, {
                            55, 47, 49, 47
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 4
                    });
                    stepX = (new byte[] {
                        0, -8, -13, -20, -19
                    });
                    stepY = (new short[] {
                        0, 12, 18, 22, 18
                    });
                    imageId = 39;
                    baseOrder = sprite[1] + 100;
                    break;

                case 4:
                    rects = (new short[][] {
                        {
                            0, 39, 35, 18
                        }, {
                            0, 0, 35, 19
                        }, {
                            0, 20, 34, 18
                        }
                    });
                    rectByStep = (new byte[] {
                        0, 1, 2, 0, 1, 2, 0, 1, 2
                    });
                    stepX = (new byte[] {
                        0, 1, -3, 0, 1, -3, 0, 1, -3
                    });
                    stepY = (new short[] {
                        0, -1, 2, 0, -1, 2, 0, -1, 2
                    });
                    imageId = 21;
                    baseOrder = sprite[1] + 100;
                    break;

                case 1:
                    rects = (new short[][] {
                        {
                            0, 0, 11, 11
                        }, {
                            59, 16, 18, 17
                        }, {
                            0, 12, 24, 21
                        }, {
                            25, 11, 32, 32
                        }, {
                            12, 0, 32, 11
                        }, {
                            45, 0, 32, 10
                        }, {
                            0, 0, 0, 0
                        }
                    });
                    // Kind 1 ends on a 0 by 0 rect, so its final step draws nothing before the
                    // entry is removed.
                    rectByStep = (new byte[] {
                        0, 1, 2, 3, 4, 5, 6
                    });
                    stepY = (new short[] {
                        0, 3, 5, 10, 2, 5, 0
                    });
                    stepX = (new byte[] {
                        0, -4, -7, -11, -11, -11, 0
                    });
                    imageId = 40;
                    baseOrder = sprite[1] + 100;
                    break;

                case 2:
                    rects = (new short[][] {
                        {
                            45, 42, 13, 12
                        }, {
                            59, 43, 18, 16
                        }, {
                            78, 43, 17, 15
                        }, {
                            0, 0, 0, 0
                        }
                    });
                    // Kind 2 holds its first rect for three steps. Its image 105 and its three
                    // rects are the same as uiFrames rows 9 to 11 in drawHud, the life icon, and
                    // fireShot queues it at the spot of the life icon just lost.
                    rectByStep = (new byte[] {
                        0, 0, 0, 1, 2, 3
                    });
                    stepX = (new byte[] {
                        0, 1, -1, -2, -2, 0
                    });
                    stepY = (new short[] {
                        0, 0, 0, 2, 1, 0
                    });
                    imageId = 105;
                    baseOrder = 5000;
                    break;
                }
                // Sprite record layout: [0] x, [1] y, [2] step, [3] kind, [4] transform. The step
                // indexes stepX, stepY and rectByStep, and rectByStep picks the rect, so all three
                // tables of a kind must have the same length. Kind 5 uses the map 0,1,2,3,1,0 to
                // play the rects forward and back.
                SceneRenderer.addShortSprite(imageId, sprite[0] + stepX[sprite[2]], sprite[1] + stepY[sprite[2]], rects[rectByStep[sprite[2]]], 36, (byte)sprite[4], baseOrder);
                // A finished sprite is removed in place, and i is stepped back so the element that
                // slides into slot i is not skipped. Finishing any sprite clears effectPlaying.
                if(++sprite[2] >= rectByStep.length)
                {
                    effectPlaying = false;
                    activeSprites.removeElementAt(i);
                    i--;
                }
            }

            // Moves the effect records. The loop runs from the end, so removing an entry does not
            // skip the next one.
            for(int idx = effects.size() - 1; idx >= 0; idx--)
            {
                int effect[] = (int[])effects.elementAt(idx);
                switch(effect[2])
                {
                case 33:
                    // Kind 33 moves by columns 5 and 6 on each tick except its first. Column 7
                    // counts ticks, and column 8, its frame, alternates between 0 and 1. After ten
                    // ticks it is removed and a kind 10 sprite is queued 8 to the left and 8 lower
                    // in y.
                    if(effect[7] != 0)
                    {
                        effect[0] += effect[5];
                        effect[1] += effect[6];
                    }
                    effect[8] = effect[7] % 2;
                    if(++effect[7] >= 10)
                    {
                        spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                        effects.removeElementAt(idx);
                    }
                    break;

                case 96:
                    // Spiral outwards: the angle and radius both grow each frame.
                    effect[0] = effect[6] + screen.getCosine(effect[4]) * effect[5] / 1000;
                    effect[1] = effect[7] + screen.getSine(effect[4]) * effect[5] / 1000;
                    effect[4] += 20;
                    effect[5] += 2;
                    // Kind 96 lasts 54 ticks. Its angle column grows by 20 and its radius by 2 per
                    // tick, so the radius ends 108 larger than it started.
                    if(++effect[8] >= 54)
                        effects.removeElementAt(idx);
                    break;

                default:
                    break;
                }
            }

            // Draws the effects. This pass also advances kind 104, so that kind's frame moves on
            // here rather than in the update loop above.
            int count = effects.size();
            for(int idx = 0; idx < count; idx++)
            {
                int effect[] = (int[])effects.elementAt(idx);
                switch(effect[2])
                {
                case 96:
                    byte bunnyFrames[][] = {
                        {
                            0, 0, 12, 12
                        }, {
                            0, 12, 12, 12
                        }, {
                            12, 0, 12, 12
                        }, {
                            12, 12, 12, 12
                        }, {
                            24, 0, 12, 12
                        }, {
                            24, 12, 12, 12
                        }
                    };
                    SceneRenderer.addByteSprite(96, effect[0], effect[1], bunnyFrames[effect[8] % 6], 36, (byte)0, 5000);
                    break;

                case 104:
                    byte snakeFrames[][] = {
                       {
                           0, 0, 28, 13
                       }, {
                           0, 13, 26, 15
                       }, {
                           0, 28, 16, 16
                       }, {
                           0, 44, 31, 38
                       }
                    };
                    byte frameIndex[] = {
                        0, 1, 2, 3, 3, 3, 2, 1, 0
                    };
                    // Column 7 of a kind 104 record steps through nine frames that rise to the
                    // largest rect and fall back. The contact check in updateGame hurts only while
                    // column 7 is 6.
                    effect[8] = frameIndex[effect[7]];
                    byte snakeOffsetX[][] = {
                            {
                                0, 0, 6, -1, -1, -1, 6, 0, 0
                            }, {
                                0, 0, 0, 6, 6, 6, 0, 0, 0
                            }
                        };
                    SceneRenderer.addByteSprite(104, effect[0] + snakeOffsetX[0][effect[7]], effect[1] + snakeOffsetX[1][effect[7]], snakeFrames[effect[8]], 36, (byte)0, effect[1] + 30);
                    // When the last frame is passed, the record is removed, and idx and count step
                    // back so the next record is not skipped and the loop stays in range.
                    if(++effect[7] >= frameIndex.length)
                    {
                        effects.removeElementAt(idx);
                        idx--;
                        count--;
                    }
                    break;

                case 33:
                    byte softExplosionFrames[][] = {
                        {
                            12, 2, 8, 8
                        }, {
                            0, 0, 12, 12
                        }
                    };
                    byte softExplosionOffsets[][] = {
                        {
                            0, -2
                        }, {
                            0, 2
                        }
                    };
                    // The frame chosen by the update pass also picks the offset: the larger frame 1
                    // moves 2 px left and 2 px down, so both frames share one centre.
                    SceneRenderer.addByteSprite(33, effect[0] + softExplosionOffsets[0][effect[8]], effect[1] + softExplosionOffsets[1][effect[8]], softExplosionFrames[effect[8]], 36, (byte)0, 100 + effect[1]);
                    break;

                default:
                    break;
                }
            }

            // Runs once per frame on screens 7 and 10, after the sprites and effects have been
            // queued.
            Actor.flush();
        }
    }

    /**
     * The player's box is 16 by 8 at its current position.
     */
    private boolean collidesWithPlayer(int x, int y, int width, int height)
    {
        if(SceneRenderer.rectsOverlap(actors[World.activeIndex].x, actors[World.activeIndex].y, 16, 8, x, y, width, height))
        {
            return true;
        }
        return false;
    }

    /**
     * Copies each hero's state back into the static roleData, which loadRolesForStage uses to
     * rebuild the actors, so it must run before the room reloads; enterRoom does this. Position
     * and state columns are not written here and keep their earlier values.
     */
    public final void saveToStageTable()
    {
        for(int i = 0; i < roleData.length; i++)
        {
            roleData[i][5] = (short)(actors[i].visible ? 1 : 0);
            roleData[i][6] = (short)(actors[i].hidden ? 1 : 0);
            roleData[i][8] = actors[i].optionCount;
            roleData[i][10] = actors[i].maxLife;
            roleData[i][11] = (short)(actors[i].active ? 1 : 0);
            roleData[i][12] = actors[i].life;
        }

    }

    /**
     * Leaves the room. The first argument becomes room and the second previousRoom, the controlled
     * hero is set to state 5, every hero's state is saved into roleData, and the screen switches
     * to 15. If two exit zones hold in one tick, enterRoom runs twice and the later call's rooms
     * win.
     */
    private void enterRoom(byte newFacing, byte newDirection)
    {
        this.room = newFacing;
        this.previousRoom = newDirection;
        actors[World.activeIndex].state = 5;
        saveToStageTable();
        GameScreen.setScreen((byte)15);
        // Both door flags are cleared, so the same press is not used again at a door in the next
        // room.
        transitioning = false;
        actionPressed = false;
    }


    /**
     * One game tick, in a fixed order: hero attacks on objects and enemies, harmful objects and
     * contact damage, the entry and exit points that split and rejoin the party, pressure plates,
     * hit boxes against enemies, the reset request, room triggers, object updates, the scene
     * script, hero, enemy and NPC updates, camera follow, room exits, shake and clamp, party
     * merging, hero switching, option cycling and the swap animation. Later stages see what
     * earlier ones changed in the same tick.
     */
    public final void updateGame() {
        if (enemies != null || TileMap.objects != null) {
            // Two passes over type 2 objects. Source 0 finds them through hero 0's attack pose
            // (findPickup), and source 1 through hero 1's hit boxes (findTrigger).
            updateTargeting((byte) 2, (byte) 0);
            updateTargeting((byte) 2, (byte) 1);
            // pendingObject holds the index of an object waiting to be opened, -1 when none.
            // isTouching is polled each tick with busy and input locks set. Once it reports true,
            // the object is activated, column 8 is marked, and the request and key are cleared so
            // it runs once.
            if (pendingObject != -1) {
                byte target = pendingObject;
                if (!done && hasKey) {
                    busy = true;
                    Actor.horizontal = true;
                    Actor.vertical = true;
                    if (isTouching(TileMap.objects[target][0], TileMap.objects[target][1])) {
                        TileMap.setObjectState(target, (byte) 0);
                        TileMap.objects[target][8] = 1;
                        done = true;
                        hasKey = false;
                        pendingObject = -1;
                    }
                }
            }
            // the active hero's attack frames damage enemies in reach
            for (int i = 0; enemies != null && i < enemies.length; i++) {
                // A hit counts only while the hero is in state 8 and its poseStep is one of three
                // values for that hero: 16, 20 or 24 for hero 0; 19, 23 or 27 for hero 1; 25, 31
                // or 36 for hero 2. Enemies in state 7 take no damage.
                if (actors[activeIndex].state == 8 && enemies[i].state != 7 && (activeIndex == 0
                        && (actors[activeIndex].poseStep == 16 || actors[activeIndex].poseStep == 20 || actors[activeIndex].poseStep == 24)
                        || activeIndex == 1 && (actors[activeIndex].poseStep == 19 || actors[activeIndex].poseStep == 23 || actors[activeIndex].poseStep == 27)
                        || activeIndex == 2 && (actors[activeIndex].poseStep == 25 || actors[activeIndex].poseStep == 31 || actors[activeIndex].poseStep == 36))) {
                    switch (enemies[i].kind) {
                        case 0:
                        case 1:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x + actors[activeIndex].hitOffsetX, actors[activeIndex].y + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].x, enemies[i].y, 16, 8)) {
                                // An enemy's life is reduced by the hero's
                                // damage. Kind-1 enemies are also turned to face the same way as
                                // the hero and set to state 6.
                                enemies[i].life -= actors[activeIndex].damage;
                                if (enemies[i].kind == 1) {
                                    spawnEffect(enemies[i].x - 1, enemies[i].y - 12, 0, 0);
                                    enemies[i].direction = actors[activeIndex].direction;
                                    EnemySprite.soundEvent = 5;
                                    enemies[i].setState((byte) 6);
                                }
                                if (enemies[i].kind == 0) {
                                    spawnEffect(enemies[i].x - 1, enemies[i].y - 12, 0, 0);
                                }
                            }
                            break;
                        // Kind 2 and kind 5 enemies take damage only in state 6, which is the
                        // state the hit box pass further down puts them in, so they must be
                        // stunned first.
                        case 2:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x + actors[activeIndex].hitOffsetX, actors[activeIndex].y + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].x, enemies[i].y, 16, 16)
                                    && enemies[i].state == 6) {
                                // The effect goes 14 pixels left of the enemy when it faces
                                // direction 2, and 12 pixels right otherwise.
                                spawnEffect(enemies[i].x + (enemies[i].direction == 2 ? -14 : 12), enemies[i].y - 19, 0, 0);
                                enemies[i].life -= actors[activeIndex].damage;
                            }
                            break;
                        case 5:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x + actors[activeIndex].hitOffsetX, actors[activeIndex].y + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].x, enemies[i].y, 16, 16)
                                    && enemies[i].state == 6) {
                                spawnEffect(enemies[i].x - 3, enemies[i].y - 5, 0, 0);
                                enemies[i].life -= actors[activeIndex].damage;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (enemies != null || TileMap.objects != null) {
            // Objects of types 22, 38 and 59 hurt the hero on contact. Type 59 also forces state
            // 17, which the contact checks below skip.
            if (findTileHit((byte) 22) != -1) {
                fireShot(1);
            }
            if (findTileHit((byte) 38) != -1) {
                fireShot(1);
            }
            if (findTileHit((byte) 59) != -1) {
                fireShot(1);
                actors[activeIndex].setState((byte) 17);
            }
            if (findTileHit((byte) 44) != -1) {
                // source is the type 44 object under the hero. With exiting set, every other type
                // 44 object whose column 6 equals source's is activated: it queues a kind 13
                // sprite, sets overlapping carts whose column 8 is 1 to action 2, and puts kind 7
                // enemies near it into state 6.
                int source = findTileHit((byte) 44);
                if (exiting) {
                    for (int i = 0; i < TileMap.objects.length; i++) {
                        if (TileMap.objects[i][2] == 44 && TileMap.objects[i][6] == TileMap.objects[source][6] && i != source) {
                            spawnEffect(TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 8, 13, 0);
                            if (TileMap.carts != null) {
                                for (int k = 0; k < TileMap.carts.length; k++) {
                                    if (TileMap.carts[k][8] == 1 && SceneRenderer.rectsOverlap(TileMap.carts[k][0], TileMap.carts[k][1], 32, 32,
                                            TileMap.objects[i][0], TileMap.objects[i][1], 16, 16)) {
                                        TileMap.setCartAction(k, (byte) 2);
                                    }
                                }
                            }
                            if (enemies != null) {
                                for (int k = 0; k < enemies.length; k++) {
                                    if (enemies[k].kind == 7 && enemies[k].state != 7 && enemies[k].state != 6
                                            && SceneRenderer.rectsOverlap(enemies[k].x + 4, enemies[k].y - 4, 24, 24,
                                            TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 4, 24, 24)) {
                                        enemies[k].setState((byte) 6);
                                    }
                                }
                                // In room 36 the position held in EnemySprite.bossInfo[0] and [1]
                                // is also tested. A hit while bossInfo[2] is 1 sets it to 2,
                                // clears bossInfo[3], turns enemies[0] to direction 2 when
                                // bossInfo[0] is above 112 (otherwise 3), and sets state 13.
                                if (room == 36 && EnemySprite.bossInfo[2] == 1 && SceneRenderer.rectsOverlap(EnemySprite.bossInfo[0] + 4, EnemySprite.bossInfo[1] - 4, 24, 24,
                                        TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 4, 24, 24)) {
                                    EnemySprite.bossInfo[3] = 0;
                                    EnemySprite.bossInfo[2] = 2;
                                    enemies[0].direction = EnemySprite.bossInfo[0] > 112 ? (byte) 2 : (byte) 3;
                                    enemies[0].setState((byte) 13);
                                }
                            }
                        }
                        // exiting is cleared inside the loop but tested outside it, so every
                        // matching partner is still handled this tick.
                        exiting = false;
                    }
                }
            }
            // Hero 1's attack pose over an untouched type 29 object sets its state column to 2, so
            // findPickup no longer finds it.
            if (findPickup(29) != -1) {
                int pickup = findPickup(29);
                TileMap.objects[pickup][3] = 2;
            }
            if (findTileHit((byte) 24) != -1) {
                int heart = findTileHit((byte) 24);
                // A heart raises both maximum (maxLife, capped at 6) and current life by one. At the
                // cap it still marks the object taken and plays the effect.
                if (actors[activeIndex].maxLife != 6) {
                    actors[activeIndex].maxLife++;
                    actors[activeIndex].life++;
                }
                spawnEffect(actors[activeIndex].x - 1, actors[activeIndex].y - 11, 5, 0);
                // Setting column 3 to 1 stops findTileHit(24) from finding this object again, and
                // the room's flag records that it was taken.
                TileMap.objects[heart][3] = 1;
                if (room == 12) {
                    flags[11][1] = 1;
                } else if (room == 13) {
                    flags[20][1] = 1;
                } else if (room == 16) {
                    flags[21][1] = 1;
                } else if (room == 110) {
                    flags[22][1] = 1;
                } else if (room == 112) {
                    flags[23][1] = 1;
                } else if (room == 34) {
                    flags[29][1] = 1;
                }
            }
            // Standing on a cart whose column 10 is 1 hurts the hero.
            if (TileMap.findCartAt(actors[activeIndex].x, actors[activeIndex].y, 16, 8) != -1) {
                int hotspot = TileMap.findCartAt(actors[activeIndex].x, actors[activeIndex].y, 16, 8);
                if (TileMap.carts[hotspot][10] == 1) {
                    fireShot(1);
                }
            }
            // Once life falls to 0 or below, the leader becomes state 7 and no contact damage is
            // checked this tick.
            if (actors[activeIndex].life <= 0) {
                actors[activeIndex].state = 7;
            } else {
                int size = effects.size();
                // enemies touching the active hero
                for (int i = 0; enemies != null && i < enemies.length; i++) {
                    // No contact hurts while Actor.blocked is running, or while the leader is
                    // state 7 or state 17. Several hits below set state 17 right after fireShot.
                    if (Actor.blocked == 0 && actors[activeIndex].state != 7 && actors[activeIndex].state != 17) {
                        switch (enemies[i].kind) {
                            case 0:
                                // Kind 0 hurts only on animFrame 13 of state 8, over a 66 by 58
                                // box offset from the enemy.
                                if (enemies[i].state == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8,
                                        enemies[i].x - 25, enemies[i].y + 25, 66, 58)
                                        && enemies[i].animFrame == 13) {
                                    fireShot(1);
                                }
                                break;
                            case 1:
                                // This runs for every kind-1 enemy each tick, whether or not it
                                // touches the leader.
                                enemies[i].setAnimation(1, enemies[i].variant);
                                // Kind 1 hurts in state 8 only when its variant is 19, 23 or 26,
                                // using the enemy's own hit box.
                                if (enemies[i].state == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8,
                                        enemies[i].x + enemies[i].hitOffsetX, enemies[i].y + enemies[i].hitOffsetY,
                                        enemies[i].hitWidth, enemies[i].hitHeight)
                                        && (enemies[i].variant == 19 || enemies[i].variant == 23 || enemies[i].variant == 26)) {
                                    fireShot(1);
                                }
                                break;
                            case 2:
                                // Kind 2 hurts on animFrame 23 of state 8 and forces the hero into
                                // state 17.
                                if (enemies[i].state == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8,
                                        enemies[i].x - 16, enemies[i].y + 8, 48, 24)
                                        && enemies[i].animFrame == 23) {
                                    fireShot(1);
                                    actors[activeIndex].setState((byte) 17);
                                }
                                break;
                            case 5:
                                // Kind 5 uses the record in EnemySprite.bossInfo: contact with
                                // that 32 by 32 box hurts only while the enemy timer is 1,
                                // bossInfo[2] is 6 and bossInfo[3] is 2.
                                if (enemies[i].timer == 1 && EnemySprite.bossInfo[2] == 6 && EnemySprite.bossInfo[3] == 2 && SceneRenderer.rectsOverlap(actors[activeIndex].x,
                                        actors[activeIndex].y, 16, 8, EnemySprite.bossInfo[0], EnemySprite.bossInfo[1], 32, 32)) {
                                    fireShot(1);
                                    actors[activeIndex].setState((byte) 17);
                                }
                                break;
                            case 6:
                                if (enemies[i].state == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8,
                                        enemies[i].x - 8, enemies[i].y + 4, 32, 24)) {
                                    fireShot(1);
                                }
                                break;
                            case 7:
                                // Kind 7 hurts on any contact unless it is in state 7.
                                if (enemies[i].state != 7 && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8,
                                        enemies[i].x + 1, enemies[i].y - 1, 30, 30)) {
                                    fireShot(1);
                                    actors[activeIndex].setState((byte) 17);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                // projectiles and traps touching the active hero
                for (int i = size - 1; i >= 0; i--) {
                    int[] effect = (int[]) effects.elementAt(i);
                    switch (effect[2]) {
                        case 33:
                            // Effect records carry their own Actor.blocked and state tests,
                            // because the guard above only wraps the enemy loop. Kinds 33 and 96
                            // are used up on contact and leave a kind 10 sprite; kind 104 hurts
                            // only at frame 6 and stays.
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, effect[0], effect[1], 8, 8) && Actor.blocked == 0
                                    && actors[activeIndex].state != 7) {
                                fireShot(1);
                                spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                                effects.removeElementAt(i);
                            }
                            break;
                        case 96:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, effect[0], effect[1], 12, 12) && Actor.blocked == 0
                                    && actors[activeIndex].state != 7) {
                                fireShot(1);
                                spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                                effects.removeElementAt(i);
                            }
                            break;
                        case 104:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, effect[0] + 4, effect[1] - 4, 8, 8)
                                    && effect[7] == 6 && Actor.blocked == 0 && actors[activeIndex].state != 7) {
                                fireShot(1);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // entry point: the party is gathered behind the leader
        if (findTileHit((byte) 0) != -1) {
            // A type 0 object matches only for hero 0, so the direct uses of actors[1] and
            // actors[2] below always have hero 0 in control.
            int entry = findTileHit((byte) 0);
            frozen = true;
            // enterRequested is the one-shot request to enter. The leader is placed on the entry
            // object 4 higher, then the request is cleared.
            if (enterRequested) {
                actors[activeIndex].x = TileMap.objects[entry][0];
                actors[activeIndex].y = TileMap.objects[entry][1] - 4;
                // Alone, the hero just enters state 12. With a pair, the partner is placed 16
                // pixels to the right in state 24 and shown, order is cleared to -1 entries,
                // groupSize becomes 1, and groupCount rises by one up to a maximum of 3.
                if (groupSize == 1) {
                    actors[activeIndex].setState((byte) 12);
                    enterRequested = false;
                } else if (groupSize == 2) {
                    actors[order[1]].x = actors[activeIndex].x + 16;
                    actors[order[1]].y = actors[activeIndex].y;
                    actors[order[1]].setState((byte) 24);
                    actors[activeIndex].setState((byte) 12);
                    actors[order[1]].hidden = false;
                    order = new byte[]{-1, -1, -1};
                    groupSize = 1;
                    if (groupCount < 3) {
                        groupCount++;
                    }
                    enterRequested = false;
                } else if (groupSize == 3) {
                    // With all three, heroes 1 and 2 are placed together 16 pixels to the right
                    // but only hero 1 is shown. order becomes {1, 2, -1}, groupSize 1 and
                    // groupCount 2, so heroes 1 and 2 now form the pair the leader is not in.
                    actors[1].x = actors[2].x = actors[activeIndex].x + 16;
                    actors[1].y = actors[2].y = actors[activeIndex].y;
                    actors[1].setState((byte) 24);
                    actors[activeIndex].setState((byte) 12);
                    actors[1].hidden = false;
                    order = new byte[]{1, 2, -1};
                    groupSize = 1;
                    groupCount = 2;
                    enterRequested = false;
                }
                // Setting idleTicks back to 0 replays the HUD slide-in for the new party layout.
                idleTicks = 0;
            }
        } else {
            frozen = false;
        }
        // exit point: one hero leaves the party here
        if (findTileHit((byte) 31) != -1) {
            // findTileHit(31) matches only for hero 1 facing direction 3 in state 5. The object
            // right after the matched one is where heroes are placed and whose state changes
            // below, so a type 31 object needs its partner at the next index of TileMap.objects.
            int exit = findTileHit((byte) 31) + 1;
            spawning = true;
            if (entering) {
                // Hero 1 is put 16 pixels left of the partner object.
                actors[1].x = TileMap.objects[exit][0] - 16;
                actors[1].y = TileMap.objects[exit][1] - 4;
                // With three heroes, heroes 0 and 2 go 20 pixels left of the controlled hero,
                // control passes to hero 2, and order {2, 0, -1} makes 2 and 0 the pair while hero
                // 1 is left in state 14.
                if (groupSize == 3) {
                    actors[0].x = actors[2].x = actors[activeIndex].x - 20;
                    actors[0].y = actors[2].y = actors[activeIndex].y;
                    actors[2].setState((byte) 24);
                    actors[1].setState((byte) 14);
                    order = new byte[]{2, 0, -1};
                    groupSize = 2;
                    activeIndex = 2;
                    actors[2].hidden = false;
                    groupCount = 2;
                }
                // The three-hero branch above has already set groupSize to 2, so only a leader
                // who arrived alone reaches this.
                if (groupSize == 1) {
                    actors[1].setState((byte) 14);
                    groupSize = 2;
                    // Control moves to order[0], the leader of the pair that hero 1 is not in, and
                    // that group becomes the controlled pair.
                    activeIndex = order[0];
                }
                // The partner object's state column goes to 0. Its idle-linked object is set to
                // state 0 if it is not there already, and when that object's column 12 is nonzero,
                // the object after it toggles between 0 and 1.
                TileMap.objects[exit][3] = 0;
                int linked = TileMap.findIdleObject((byte) exit);
                if (TileMap.objects[linked][3] != 0) {
                    TileMap.setObjectState((byte) linked, (byte) 0);
                }
                if (TileMap.objects[linked][12] != 0) {
                    TileMap.setObjectState((byte) (linked + 1), TileMap.objects[linked + 1][3] == 0 ? (byte) 1 : (byte) 0);
                }
                entering = false;
                idleTicks = 0;
            }
        } else {
            spawning = false;
        }
        // pressure plates: held down by heroes or heavy enough items
        if (TileMap.objects != null) {
            // Pressure plates are type 7 objects, and column 11 sets how heavy they are. A visible
            // hero presses one when groupSize minus column 11 is at least 1, and a cart presses it
            // when the cart's column 6 is at least column 11 plus 1. Example: with column 11 at 1,
            // at least two heroes must walk together, or a cart needs weight 2.
            for (int i = 0; i < TileMap.objects.length; i++) {
                if (TileMap.objects[i][2] == 7) {
                    boolean pressed = false;
                    short plateX = TileMap.objects[i][0];
                    short plateY = TileMap.objects[i][1];
                    targetWidth = 32;
                    targetHeight = 32;
                    // inset is (32 - 24) / 2 = 4, so the hero test uses a 24 by 24 area 4 pixels
                    // inside the plate.
                    int inset = (targetWidth - 24) / 2;
                    for (int k = 0; k < actors.length; k++) {
                        if (SceneRenderer.rectsOverlap(actors[k].x, actors[k].y, 16, 8, plateX + inset, plateY - inset, 24, 24)
                                && groupSize - TileMap.objects[i][11] >= 1 && !actors[k].hidden) {
                            pressed = true;
                            break;
                        }
                    }
                    // Carts are looked up at four corner points inside the plate, stopping at the
                    // first corner that finds one. A cart that is too light there is not retried
                    // at the other corners.
                    if (TileMap.findCartIndex(plateX + inset, plateY - inset) != -1) {
                        byte item = (byte) TileMap.findCartIndex(plateX + inset, plateY - inset);
                        if (TileMap.carts[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findCartIndex(plateX + targetWidth - inset, plateY - inset) != -1) {
                        byte item = (byte) TileMap.findCartIndex(plateX + targetWidth - inset, plateY - inset);
                        if (TileMap.carts[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findCartIndex(plateX + inset, plateY - targetHeight + inset) != -1) {
                        byte item = (byte) TileMap.findCartIndex(plateX + inset, plateY - targetHeight + inset);
                        if (TileMap.carts[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findCartIndex(plateX + targetWidth - inset, plateY - targetHeight + inset) != -1) {
                        byte item = (byte) TileMap.findCartIndex(plateX + targetWidth - inset, plateY - targetHeight + inset);
                        if (TileMap.carts[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    }
                    // A pressed plate sets its own state to 1 and its linked object's state to 0.
                    // When released, the plate goes to 0 and the linked object back to 1, unless
                    // level.isObjectNear reports something near.
                    if (pressed) {
                        TileMap.objects[i][3] = 1;
                        if (TileMap.findIdleObject((byte) i) != -1) {
                            int linked = TileMap.findIdleObject((byte) i);
                            if (TileMap.objects[linked][3] != 0) {
                                TileMap.objects[linked][3] = 0;
                            }
                        }
                    } else {
                        TileMap.objects[i][3] = 0;
                        if (TileMap.findIdleObject((byte) i) != -1) {
                            int linked = TileMap.findIdleObject((byte) i);
                            if (TileMap.objects[linked][3] != 1 && !level.isObjectNear()) {
                                TileMap.objects[linked][3] = 1;
                            }
                        }
                    }
                }
            }
        }
        if (enemies != null || TileMap.objects != null) {
            for (int i = 0; enemies != null && i < enemies.length; i++) {
                // Hit boxes of types 89 and 98 stun enemies. A kind 2 enemy in state 5 or 12 faces
                // direction 2 when the box centre is at or right of its centre (otherwise 3) and
                // enters state 6. A kind 5 enemy reacts only while its timer is 2, which the stun
                // resets to 0. The continue statements move on to the next hit box.
                for (int k = Actor.hitBoxes.size() - 1; k >= 0; k--) {
                    int[] box = (int[]) Actor.hitBoxes.elementAt(k);
                    switch (box[2]) {
                        case 89:
                        case 98:
                            switch (enemies[i].kind) {
                                case 2:
                                    if (SceneRenderer.rectsOverlap(box[0], box[1], 16, 16, enemies[i].x, enemies[i].y, 16, 16)
                                            && (enemies[i].state == 5 || enemies[i].state == 12)) {
                                        if (box[0] + 8 >= enemies[i].x + 8) {
                                            enemies[i].direction = 2;
                                        } else {
                                            enemies[i].direction = 3;
                                        }
                                        enemies[i].setState((byte) 6);
                                        spawnEffect(enemies[i].x + 3, enemies[i].y - 25, 1, 0);
                                    }
                                    continue;
                                case 5:
                                    if (SceneRenderer.rectsOverlap(box[0], box[1], 16, 16, enemies[i].x, enemies[i].y, 16, 24)
                                            && enemies[i].state != 6 && enemies[i].timer == 2) {
                                        enemies[i].setState((byte) 6);
                                        enemies[i].timer = 0;
                                        spawnEffect(enemies[i].x + 3, enemies[i].y - 14, 1, 0);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        default:
                            break;
                    }
                }
            }
        }
        // Returns the party to object 0 and starts scene 6. Heroes 0 and 1 are addressed by index,
        // and with three together hero 0 is placed 16 pixels to the right and shown, with order
        // {0, 1, -1}.
        if (resetRequested) {
            actors[activeIndex].x = TileMap.objects[0][0] + 8;
            actors[activeIndex].y = TileMap.objects[0][1] + 8;
            sceneId = 6;
            inScene = true;
            if (groupSize == 3) {
                actors[0].x = actors[activeIndex].x + 16;
                actors[0].y = actors[activeIndex].y;
                actors[1].x = actors[activeIndex].x + 16;
                actors[1].y = actors[activeIndex].y;
                actors[0].setState((byte) 24);
                actors[0].hidden = false;
                order = new byte[]{0, 1, -1};
            }
            // Whatever the group was before, the controlled hero ends up alone with groupCount 2.
            groupSize = 1;
            groupCount = 2;
            resetRequested = false;
            idleTicks = 0;
        }
        // room triggers for messages and cutscenes
        switch (room) {
            // Room 10's first trigger leaves the switch with break, so on a tick where both zones
            // apply, scene 17 wins and scene 7 waits for a later tick.
            case 10:
                if (collidesWithPlayer(96, 224, 32, 16) && flags[27][1] == 1 && flags[28][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 17;
                    inScene = true;
                    flags[28][1] = 1;
                    break;
                }
                if (collidesWithPlayer(96, 224, 32, 16) && flags[12][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 7;
                    inScene = true;
                    flags[12][1] = 1;
                }
                break;
            case 12:
                // Room 12 tests its zones one after another, so standing where two overlap can
                // fire both on one tick, with the later one overwriting sceneId or the message.
                if (collidesWithPlayer(112, 224, 96, 48) && flags[2][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(10, 2, 2);
                    flags[2][1] = 1;
                }
                if (collidesWithPlayer(112, 256, 64, 16) && flags[3][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(11, 2, 2);
                    flags[3][1] = 1;
                }
                if (collidesWithPlayer(192, 336, 80, 16) && flags[4][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 1;
                    inScene = true;
                    flags[4][1] = 1;
                }
                if (collidesWithPlayer(304, 400, 16, 32) && flags[5][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 2;
                    inScene = true;
                    flags[5][1] = 1;
                }
                if (collidesWithPlayer(464, 384, 16, 32) && flags[6][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 3;
                    inScene = true;
                    flags[6][1] = 1;
                }
                if (collidesWithPlayer(640, 464, 16, 128) && flags[7][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(15, 2, 2);
                    flags[7][1] = 1;
                }
                // Scene 4's trigger also sets object 0's state to 1 and raises skillLevel to 2.
                if (collidesWithPlayer(704, 240, 32, 16) && flags[8][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 4;
                    inScene = true;
                    TileMap.objects[0][3] = 1;
                    flags[8][1] = 1;
                    skillLevel = 2;
                }
                if (collidesWithPlayer(576, 160, 16, 64) && flags[9][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(19, -1, 9);
                    flags[9][1] = 1;
                }
                if (collidesWithPlayer(720, 160, 16, 64) && flags[10][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(20, -1, 9);
                    flags[10][1] = 1;
                }
                break;
            case 13:
                // paused becomes true inside two zones and false inside two others. Elsewhere it
                // keeps its value, so the last zone entered decides it.
                if (!collidesWithPlayer(736, 176, 64, 16) && !collidesWithPlayer(464, 224, 16, 48)) {
                    if (collidesWithPlayer(416, 240, 48, 16) || collidesWithPlayer(736, 112, 64, 16)) {
                        paused = false;
                    }
                } else {
                    paused = true;
                }
                if (collidesWithPlayer(992, 384, 64, 16) && flags[13][1] != 1) {
                    sceneId = 8;
                    inScene = true;
                    flags[13][1] = 1;
                } else if (collidesWithPlayer(992, 416, 64, 16) && flags[14][1] != 1 && flags[12][1] == 1) {
                    // Scene 9 also needs flag 12, which room 10's trigger for scene 7 sets.
                    sceneId = 9;
                    inScene = true;
                    flags[14][1] = 1;
                } else if (collidesWithPlayer(96, 480, 16, 80) && flags[18][1] != 1) {
                    sceneId = 13;
                    inScene = true;
                    flags[18][1] = 1;
                    // Scene 13's trigger also sets the state column of objects 1 and 2 to 0.
                    TileMap.objects[1][3] = 0;
                    TileMap.objects[2][3] = 0;
                } else if (collidesWithPlayer(1104, 464, 16, 48) && flags[18][1] == 1 && flags[19][1] != 1) {
                    sceneId = 14;
                    inScene = true;
                    flags[19][1] = 1;
                }
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 224, 208, 144, 128)) {
                    active = false;
                    break;
                }
                active = true;
                break;
            case 14:
                if (!collidesWithPlayer(496, 352, 16, 32) && !collidesWithPlayer(304, 352, 16, 32)) {
                    if (!collidesWithPlayer(528, 352, 16, 32) && !collidesWithPlayer(256, 352, 16, 32)) {
                        // Scene 16 needs flag 26 from room 24 and sets flag 27. Flag 27 lets room
                        // 10 play scene 17 and set flag 28, which is the flag loadNpcs(10) checks.
                        if (collidesWithPlayer(352, 544, 16, 32) && flags[27][1] != 1 && flags[26][1] == 1) {
                            sceneId = 16;
                            inScene = true;
                            flags[27][1] = 1;
                        }
                        break;
                    }
                    paused = false;
                    break;
                }
                paused = true;
                break;
            case 19:
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 288, 288, 16, 32) && flags[16][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 11;
                    inScene = true;
                    flags[16][1] = 1;
                    skillLevel = 3;
                }
                // Walking into this zone sets object 2's state to 1; nothing in this room sets it
                // back.
                if (collidesWithPlayer(128, 336, 48, 48) && TileMap.objects[2][3] != 1) {
                    TileMap.objects[2][3] = 1;
                }
                break;
            case 21:
                // Room 21 turns object states into flags 24 and 25 as soon as those objects reach
                // state 1.
                if (TileMap.objects[0][3] == 1 && flags[24][1] != 1) {
                    flags[24][1] = 1;
                }
                if (TileMap.objects[2][3] == 1 && flags[25][1] != 1) {
                    flags[25][1] = 1;
                }
                break;
            case 23:
                if (collidesWithPlayer(256, 224, 32, 16) && flags[30][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 20;
                    inScene = true;
                    flags[30][1] = 1;
                }
                break;
            case 24:
                // Besides starting scene 15, this raises hero 1's option count to 3 in both its
                // actor and its roleData row, so the third option survives later reloads.
                if (collidesWithPlayer(656, 128, 64, 48) && flags[26][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 15;
                    inScene = true;
                    actors[1].optionCount = 3;
                    roleData[1][8] = 3;
                    flags[26][1] = 1;
                }
                break;
            case 31:
                // Either of room 31's two zones clears active, and the first zone also sets object
                // 0 to state 1. enemies[0] and enemies[1] here are the two rows of
                // loadEnemies(31).
                if (!SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 128, 176, 208, 96)
                        && !SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 368, 320, 224, 112)) {
                    active = true;
                } else {
                    active = false;
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 128, 176, 208, 96) && TileMap.objects[0][3] != 1) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 368, 320, 224, 112)) {
                        // Entering the second area sets enemies[0].timer to 1 and closes object 2.
                        // Object 0 reopens once enemies[1] has come to state 7.
                        enemies[0].timer = 1;
                        if (TileMap.objects[2][3] != 1) {
                            TileMap.objects[2][3] = 1;
                        }
                    }
                }
                if (enemies[1].state == 7 && TileMap.objects[0][3] != 0) {
                    TileMap.objects[0][3] = 0;
                }
                if (collidesWithPlayer(160, 176, 144, 96) && flags[36][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(144, -1, 9);
                    flags[36][1] = 1;
                }
                if (collidesWithPlayer(448, 432, 64, 64) && flags[34][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(143, -1, 9);
                    flags[34][1] = 1;
                }
                if (collidesWithPlayer(400, 320, 176, 96) && flags[37][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(145, -1, 9);
                    flags[37][1] = 1;
                }
                break;
            case 32:
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 16, 192, 208, 112)) {
                    active = false;
                    if (TileMap.objects[1][3] != 1) {
                        TileMap.objects[1][3] = 1;
                    }
                } else {
                    active = true;
                }
                if (collidesWithPlayer(48, 176, 80, 80) && flags[38][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(146, -1, 9);
                    flags[38][1] = 1;
                }
                break;
            case 111:
                // Scene 10's trigger also sets attackState to 1, which enables type 44 objects and
                // the later message in this room.
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 208, 192, 32, 16) && flags[15][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 10;
                    inScene = true;
                    flags[15][1] = 1;
                    attackState = 1;
                }
                if (collidesWithPlayer(256, 448, 16, 48) && flags[32][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(140, -1, 9);
                    flags[32][1] = 1;
                }
                if (collidesWithPlayer(352, 192, 128, 96) && flags[35][1] != 1 && attackState == 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(141, -1, 9);
                    flags[35][1] = 1;
                }
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 178, 352, 92, 208)) {
                    active = false;
                    break;
                }
                active = true;
                break;
            case 113:
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, 240, 128, 64, 48) && flags[17][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    sceneId = 12;
                    inScene = true;
                    flags[17][1] = 1;
                    skillLevel = 4;
                }
                if (collidesWithPlayer(240, 688, 64, 16) && flags[33][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(142, -1, 9);
                    flags[33][1] = 1;
                }
                break;
            default:
                break;
        }
        // Objects update only while no swap runs, debugMode is off and TileMap.carrying is clear.
        if (!swapping && !debugMode && !TileMap.carrying) {
            level.updateObjects();
        }
        // cutscene script: sceneTick counts the ticks, sceneLength holds the length
        if (inScene) {
            byte scene = sceneId;
            // The tick counter does not advance while GameScreen.screenId is 10, so the script
            // waits there. Every event below is keyed to an exact counter value, and that is why
            // the timings stay in step.
            if (GameScreen.screenId != 10) {
                sceneTick++;
            }
            // Events are tested against exact tick numbers each tick, so their order inside a case
            // does not matter. A tick beyond the scene's length, set in sceneLength, never runs.
            switch (scene) {
                case 0:
                    sceneLength = 28;
                    cueMessage(1, 0, 2, 2);
                    cueMessage(2, 1, 0, 0);
                    cueMessage(3, 2, 1, 1);
                    cueMessage(4, 3, 2, 2);
                    cueMessage(5, 4, 1, 1);
                    cueMessage(6, 5, 0, 0);
                    cueMessage(7, 6, 2, 2);
                    cueMessage(8, 7, 0, 0);
                    cueMessage(9, 8, 1, 1);
                    scriptAction(10, 14, 0, 1, (byte) 4, (byte) 0);
                    scriptAction(10, 14, 0, 2, (byte) 4, (byte) 0);
                    scriptActionAt(14, 0, 1, (byte) 5, (byte) 2);
                    scriptActionAt(14, 0, 2, (byte) 5, (byte) 3);
                    scriptAction(14, 18, 0, 1, (byte) 4, (byte) 2);
                    scriptAction(14, 18, 0, 2, (byte) 4, (byte) 3);
                    scriptAction(18, 25, 0, 2, (byte) 24, (byte) 3);
                    scriptActionAt(25, 0, 1, (byte) 5, (byte) 2);
                    scriptActionAt(25, 0, 2, (byte) 5, (byte) 3);
                    if (sceneTick == 17) {
                        actors[1].hidden = true;
                        actors[2].hidden = true;
                    }
                    cueMessage(27, 9, 2, 2);
                    break;
                case 1:
                    sceneLength = 22;
                    // Scenes 1 to 3 pan the camera to a fixed point for ticks 1 to 20 with busy
                    // set, which freezes the heroes and the follow camera. They show a message at
                    // tick 20 and release busy at tick 21.
                    if (sceneTick > 0 && sceneTick < 21) {
                        busy = true;
                        isTouching(176, 480);
                    }
                    cueMessage(20, 12, 2, 2);
                    if (sceneTick == 21) {
                        busy = false;
                    }
                    break;
                case 2:
                    sceneLength = 22;
                    if (sceneTick > 0 && sceneTick < 21) {
                        busy = true;
                        isTouching(416, 352);
                    }
                    cueMessage(20, 13, 2, 2);
                    if (sceneTick == 21) {
                        busy = false;
                    }
                    break;
                case 3:
                    sceneLength = 22;
                    if (sceneTick > 0 && sceneTick < 21) {
                        busy = true;
                        isTouching(528, 384);
                    }
                    cueMessage(20, 14, 2, 2);
                    if (sceneTick == 21) {
                        busy = false;
                    }
                    break;
                case 4:
                    sceneLength = 40;
                    // Scene 4 walks the controlled hero. The window (1, 9) acts on ticks 2 to 8,
                    // and the call at tick 9 stops the walk. The hero then heads toward x 668
                    // until tick 25, a message follows, a kind 9 sprite appears at (661, 179) at
                    // tick 27, object 1 goes to state 1 at tick 28, a sprite shows on the hero at
                    // tick 32, and two messages close the scene.
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptActionUntil(9, 25, 0, activeIndex, (byte) 4, (byte) 2, 668);
                    scriptActionAt(25, 0, activeIndex, (byte) 5, (byte) 0);
                    cueMessage(26, 16, 2, 2);
                    if (sceneTick == 27) {
                        spawnEffect(661, 179, 9, 0);
                    }
                    if (sceneTick == 28) {
                        TileMap.objects[1][3] = 1;
                    }
                    if (sceneTick == 32) {
                        spawnEffect(actors[activeIndex].x - 3, actors[activeIndex].y - 5, 9, 0);
                    }
                    scriptActionAt(32, 0, activeIndex, (byte) 5, (byte) 1);
                    cueMessage(38, 17, -1, 9);
                    cueMessage(39, 18, -1, 9);
                    break;
                case 5:
                    // Scene 5 refills every hero's life to maxLife and saves at tick 2. Exceptions
                    // from saveGame are caught and dropped, so the scene still ends.
                    sceneLength = 6;
                    cueMessage(1, 21, -1, 10);
                    if (sceneTick == 2) {
                        for (int i = 0; i < roleData.length; i++) {
                            actors[i].life = actors[i].maxLife;
                        }
                        try {
                            screen.saveGame();
                        } catch (Exception e) {}
                    }
                    if (sceneTick == 4) {
                        spawnEffect(actors[activeIndex].x - 6, actors[activeIndex].y - 9, 3, 0);
                    }
                    break;
                case 6:
                    sceneLength = 17;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 6) {
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    scriptAction(7, 16, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(16, 0, activeIndex, (byte) 5, (byte) 0);
                    break;
                case 7:
                    // The pattern most story scenes use: the controlled hero walks and stops, and
                    // the followers order[1] and order[2] are placed 16 pixels on either side.
                    // They walk in state 24 for a few ticks and are shown partway through, the
                    // dialogue runs, then they are hidden and walk again. These scenes need
                    // order[1] and order[2] to hold hero indices, as they do when all three heroes
                    // are together.
                    sceneLength = 50;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 24) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    if (sceneTick == 18) {
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(18, 25, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(18, 25, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(25, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(25, 0, order[2], (byte) 5, (byte) 0);
                    cueMessage(28, 37, 5, 5);
                    cueMessage(29, 38, 0, 0);
                    cueMessage(30, 39, 5, 5);
                    cueMessage(31, 40, 2, 2);
                    cueMessage(32, 41, 1, 1);
                    cueMessage(33, 42, 7, 6);
                    cueMessage(34, 43, 0, 0);
                    cueMessage(35, 44, 5, 5);
                    cueMessage(36, 45, 0, 0);
                    cueMessage(37, 46, 7, 6);
                    cueMessage(38, 47, 1, 1);
                    cueMessage(39, 48, 5, 5);
                    cueMessage(40, 49, 2, 2);
                    cueMessage(41, 50, 5, 5);
                    if (sceneTick == 42) {
                        npcs[0].visible = false;
                    }
                    if (sceneTick == 43) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    scriptAction(42, 49, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(42, 49, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(49, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(49, 0, order[2], (byte) 5, (byte) 0);
                    break;
                case 8:
                    sceneLength = 36;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    // The direction is picked on each tick from the hero's x: 3 at or left of
                    // 1016, otherwise 2, so the walk heads toward x 1016.
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 1016 - actors[activeIndex].x >= 0 ? (byte) 3 : (byte) 2, 1016);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 9) {
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(9, 16, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(9, 16, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(16, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(16, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 14) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(18, 22, 4, 4);
                    cueMessage(19, 23, 2, 2);
                    cueMessage(20, 24, 1, 1);
                    cueMessage(21, 25, 4, 4);
                    cueMessage(22, 26, 1, 1);
                    cueMessage(23, 27, 4, 4);
                    cueMessage(24, 28, 0, 0);
                    cueMessage(25, 29, 1, 1);
                    if (sceneTick == 29) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                        npcs[1].visible = false;
                    }
                    scriptAction(28, 35, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(28, 35, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(35, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(35, 0, order[2], (byte) 5, (byte) 0);
                    break;
                case 9:
                    sceneLength = 100;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 1008 - actors[activeIndex].x >= 0 ? (byte) 3 : (byte) 2, 1008);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 1);
                    scriptAction(9, 19, 0, activeIndex, (byte) 4, (byte) 1);
                    scriptActionAt(19, 0, activeIndex, (byte) 5, (byte) 1);
                    if (sceneTick == 19) {
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y - 16;
                        actors[order[1]].direction = actors[order[2]].direction = 1;
                    }
                    scriptAction(19, 26, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(19, 26, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(26, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(26, 0, order[2], (byte) 5, (byte) 1);
                    if (sceneTick == 24) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(27, 53, 1, 1);
                    cueMessage(28, 54, 3, 3);
                    cueMessage(29, 55, 1, 1);
                    cueMessage(30, 56, 3, 3);
                    // Calls with kind 2 move npcs[2] rather than a hero.
                    scriptAction(30, 40, 2, 2, (byte) 4, (byte) 0);
                    scriptActionAt(40, 2, 2, (byte) 5, (byte) 0);
                    scriptAction(40, 90, 2, 2, (byte) 4, (byte) 3);
                    scriptActionAt(90, 2, 2, (byte) 5, (byte) 2);
                    if (sceneTick == 92) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                        npcs[2].x = 1216;
                        npcs[2].y = 448;
                    }
                    scriptAction(91, 98, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(91, 98, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(98, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(98, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 10:
                    sceneLength = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 5, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(5, 0, activeIndex, (byte) 5, (byte) 1);
                    if (sceneTick == 8) {
                        spawnEffect(213, 147, 9, 0);
                    }
                    if (sceneTick == 9) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (sceneTick == 18) {
                        spawnEffect(actors[activeIndex].x - 3, actors[activeIndex].y - 5, 9, 0);
                    }
                    cueMessage(28, 58, -1, 9);
                    break;
                case 11:
                    sceneLength = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptAction(1, 5, 0, activeIndex, (byte) 4, (byte) 2);
                    scriptActionAt(5, 0, activeIndex, (byte) 5, (byte) 2);
                    if (sceneTick == 8) {
                        spawnEffect(245, 259, 9, 0);
                    }
                    if (sceneTick == 9) {
                        TileMap.objects[3][3] = 1;
                    }
                    if (sceneTick == 18) {
                        spawnEffect(actors[activeIndex].x - 3, actors[activeIndex].y - 5, 9, 0);
                    }
                    cueMessage(28, 59, -1, 9);
                    break;
                case 12:
                    sceneLength = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 8) {
                        spawnEffect(261, 83, 9, 0);
                    }
                    if (sceneTick == 9) {
                        TileMap.objects[1][3] = 1;
                    }
                    if (sceneTick == 18) {
                        spawnEffect(actors[activeIndex].x - 3, actors[activeIndex].y - 5, 9, 0);
                    }
                    cueMessage(28, 60, -1, 9);
                    break;
                case 13:
                    sceneLength = 121;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    // The direction is 1 while the hero's y is 448 or less, otherwise 0, with 448
                    // as the line.
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 448 - actors[activeIndex].y >= 0 ? (byte) 1 : (byte) 0, 448);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 2);
                    if (sceneTick == 9) {
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[activeIndex].y - 16;
                        actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 2;
                    }
                    scriptAction(9, 16, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(9, 16, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(16, 0, order[1], (byte) 5, (byte) 2);
                    scriptActionAt(16, 0, order[2], (byte) 5, (byte) 2);
                    if (sceneTick == 14) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(17, 61, 2, 2);
                    cueMessage(18, 62, 4, 4);
                    cueMessage(19, 63, 1, 1);
                    cueMessage(20, 64, 4, 4);
                    cueMessage(21, 65, 1, 1);
                    cueMessage(22, 66, 4, 4);
                    if (sceneTick == 23) {
                        npcs[1].visible = false;
                    }
                    scriptAction(22, 28, 2, 1, (byte) 4, (byte) 1);
                    scriptActionAt(28, 2, 1, (byte) 5, (byte) 1);
                    scriptAction(28, 112, 2, 1, (byte) 4, (byte) 3);
                    scriptActionAt(112, 2, 1, (byte) 5, (byte) 2);
                    if (sceneTick == 114) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                        // npcs[1] ends at (1216, 448). loadNpcs(13) gives row 1 the same spot once
                        // flag 18 is set, and this scene's trigger sets flag 18.
                        npcs[1].x = 1216;
                        npcs[1].y = 448;
                    }
                    scriptAction(113, 120, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(113, 120, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(120, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(120, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 14:
                    sceneLength = 60;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 448 - actors[activeIndex].y >= 0 ? (byte) 1 : (byte) 0, 448);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptAction(9, 31, 0, activeIndex, (byte) 4, (byte) 3);
                    scriptActionAt(31, 0, activeIndex, (byte) 5, (byte) 3);
                    if (sceneTick == 31) {
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].y = actors[activeIndex].y - 16;
                        actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 3;
                    }
                    scriptAction(31, 38, 0, order[1], (byte) 24, (byte) 3);
                    scriptAction(31, 38, 0, order[2], (byte) 24, (byte) 3);
                    scriptActionAt(38, 0, order[1], (byte) 5, (byte) 3);
                    scriptActionAt(38, 0, order[2], (byte) 5, (byte) 3);
                    if (sceneTick == 32) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(39, 67, 4, 4);
                    if (sceneTick == 41) {
                        // Starting shakeTicks at 5 runs five ticks of the shake handled near the
                        // end of this method.
                        shakeTicks = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    cueMessage(50, 68, 4, 4);
                    cueMessage(51, 69, 1, 1);
                    if (sceneTick == 52) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    scriptAction(51, 58, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(51, 58, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(58, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(58, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 15:
                    sceneLength = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    if (sceneTick == 8) {
                        spawnEffect(677, 83, 9, 0);
                    }
                    if (sceneTick == 9) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (sceneTick == 18) {
                        spawnEffect(actors[activeIndex].x - 3, actors[activeIndex].y - 5, 9, 0);
                    }
                    cueMessage(28, 86, -1, 9);
                    break;
                case 16:
                    sceneLength = 58;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptAction(1, 15, 0, activeIndex, (byte) 4, (byte) 3);
                    scriptActionAt(15, 0, activeIndex, (byte) 5, (byte) 1);
                    if (sceneTick == 16) {
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y - 16;
                        actors[order[1]].direction = actors[order[2]].direction = 1;
                    }
                    scriptAction(15, 22, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(15, 22, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(22, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(22, 0, order[2], (byte) 5, (byte) 1);
                    if (sceneTick == 18) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(25, 87, 4, 4);
                    cueMessage(26, 88, 2, 2);
                    cueMessage(27, 89, 4, 4);
                    cueMessage(28, 90, 1, 1);
                    cueMessage(29, 91, 4, 4);
                    cueMessage(30, 92, 1, 1);
                    cueMessage(31, 93, 4, 4);
                    if (sceneTick == 41) {
                        shakeTicks = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 1;
                        TileMap.objects[1][4] = 0;
                        TileMap.objects[1][3] = 1;
                    }
                    cueMessage(50, 94, 4, 4);
                    if (sceneTick == 51) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    scriptAction(50, 57, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(50, 57, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(57, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(57, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 17:
                    // Scene 17 follows the dialogue layout of scene 7. After the followers leave,
                    // it also walks npcs[1] and the controlled hero, and at tick 83 it shakes the
                    // view and sets object 0's columns 4 and 3 to 0.
                    sceneLength = 95;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 24) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    if (sceneTick == 18) {
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(18, 25, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(18, 25, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(25, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(25, 0, order[2], (byte) 5, (byte) 0);
                    cueMessage(28, 95, 5, 5);
                    cueMessage(29, 96, 0, 0);
                    cueMessage(30, 97, 1, 1);
                    cueMessage(31, 98, 2, 2);
                    cueMessage(32, 99, 5, 5);
                    cueMessage(33, 100, 1, 1);
                    cueMessage(34, 101, 5, 5);
                    cueMessage(35, 102, 7, 6);
                    cueMessage(36, 103, 1, 1);
                    if (sceneTick == 41) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    scriptAction(40, 47, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(40, 47, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(47, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(47, 0, order[2], (byte) 5, (byte) 0);
                    scriptAction(36, 54, 2, 1, (byte) 4, (byte) 3);
                    scriptActionAt(54, 2, 1, (byte) 5, (byte) 0);
                    scriptAction(47, 60, 0, activeIndex, (byte) 4, (byte) 3);
                    scriptActionAt(60, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(60, 75, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(75, 0, activeIndex, (byte) 5, (byte) 3);
                    cueMessage(79, 104, 7, 6);
                    if (sceneTick == 83) {
                        shakeTicks = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    break;
                case 18:
                    sceneLength = 36;
                    scriptAction(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(10, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 12) {
                        actors[order[1]].x = actors[activeIndex].x + 16;
                        actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(12, 19, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(12, 19, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(19, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(19, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 14) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(20, 116, 7, 6);
                    cueMessage(21, 117, 0, 0);
                    cueMessage(22, 118, 1, 1);
                    cueMessage(23, 119, 2, 2);
                    cueMessage(24, 120, 7, 6);
                    cueMessage(25, 121, 0, 0);
                    cueMessage(26, 122, 7, 6);
                    cueMessage(27, 123, -1, 9);
                    scriptAction(28, 34, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(28, 34, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(34, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(34, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 29) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    scriptAction(35, 45, 1, 0, (byte) 5, (byte) 1);
                    break;
                case 19:
                    sceneLength = 190;
                    // Scene 19: at tick 1 every enemy except enemies[0] is set to state 7, and
                    // enemies[0].life is set to 1. At tick 45 the heroes are reset to order {0, 1,
                    // 2} at fixed positions. enemies[0] moves toward (96, 64) during ticks 102 to
                    // 108, and at tick 126 it is moved to (-100, -100).
                    if (sceneTick == 1) {
                        actors[activeIndex].setState((byte) 5);
                        for (int i = 1; i < enemies.length; i++) {
                            if (enemies[i].state != 7) {
                                enemies[i].setState((byte) 7);
                            }
                        }
                        enemies[0].life = 1;
                    }
                    cueMessage(10, 124, 7, 6);
                    scriptAction(10, 23, 1, 0, (byte) 24, (byte) 2);
                    if (sceneTick == 23) {
                        enemies[0].x = 96;
                        enemies[0].y = 96;
                    }
                    scriptActionAt(23, 1, 0, (byte) 87, (byte) 1);
                    cueMessage(25, 125, 2, 2);
                    // The circle grows by 20 per tick from 0 at tick 27 to 360 at tick 45, centred
                    // on the view. Between ticks 61 and 79 it shrinks back, (79 - sceneTick) * 20
                    // going from 360 to 0.
                    if (sceneTick >= 27 && sceneTick <= 45) {
                        SceneRenderer.addShape((byte) 2, TileMap.cameraX - 150 + TileMap.viewWidth / 2, TileMap.cameraY - 150 + TileMap.viewHeight / 2, 300, 300, 0,
                                (sceneTick - 27) * 20, true, 20, 0, 9999);
                    }
                    if (sceneTick > 45) {
                        // From tick 46 to the end, the camera is held on (104, 88) with busy set.
                        busy = true;
                        isTouching(104, 88);
                    }
                    if (sceneTick == 45) {
                        activeIndex = 0;
                        order = new byte[]{0, 1, 2};
                        actors[order[0]].hidden = false;
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                        actors[0].x = 96;
                        actors[0].y = 128;
                        actors[1].x = 64;
                        actors[1].y = 64;
                        actors[2].x = 128;
                        actors[2].y = 64;
                    }
                    scriptActionAt(45, 0, 0, (byte) 5, (byte) 0);
                    scriptActionAt(45, 0, 1, (byte) 5, (byte) 1);
                    scriptActionAt(45, 0, 2, (byte) 5, (byte) 1);
                    // Ticks 46 to 60 cover the view with a filled 300 by 300 rect between the
                    // closing and opening circles.
                    if (sceneTick >= 46 && sceneTick <= 60) {
                        SceneRenderer.addRect((byte) 1, TileMap.cameraX, TileMap.cameraY, 300, 300, true, 20, 0, 9999);
                    }
                    if (sceneTick >= 61 && sceneTick <= 79) {
                        SceneRenderer.addShape((byte) 2, TileMap.cameraX - 150 + TileMap.viewWidth / 2, TileMap.cameraY - 150 + TileMap.viewHeight / 2, 300, 300, 0,
                                (79 - sceneTick) * 20, true, 20, 0, 9999);
                    }
                    cueMessage(80, 126, 0, 0);
                    cueMessage(81, 127, 1, 1);
                    cueMessage(82, 128, 7, 6);
                    if (sceneTick == 83) {
                        npcs[0].x = 96;
                        npcs[0].y = 64;
                    }
                    scriptAction(82, 98, 2, 0, (byte) 36, (byte) 1);
                    scriptActionAt(98, 2, 0, (byte) 5, (byte) 1);
                    cueMessage(99, 129, -1, 12);
                    if (sceneTick == 105) {
                        shakeTicks = 8;
                    }
                    if (sceneTick >= 102 && sceneTick <= 108) {
                        enemies[0].moveTo(96, 64);
                    }
                    scriptAction(108, 150, 0, 1, (byte) 7, (byte) 2);
                    scriptAction(108, 150, 0, 2, (byte) 7, (byte) 2);
                    scriptAction(108, 150, 1, 0, (byte) 7, (byte) 2);
                    cueMessage(124, 130, 7, 6);
                    cueMessage(125, 131, -1, 12);
                    if (sceneTick == 126) {
                        enemies[0].x = enemies[0].y = -100;
                    }
                    cueMessage(130, 132, 0, 0);
                    cueMessage(131, 133, -1, 12);
                    cueMessage(132, 134, 0, 0);
                    cueMessage(133, 135, -1, 12);
                    cueMessage(134, 136, 0, 0);
                    scriptAction(134, 145, 0, 0, (byte) 4, (byte) 0);
                    scriptActionAt(145, 0, 0, (byte) 5, (byte) 0);
                    scriptAction(145, 153, 0, 0, (byte) 8, (byte) 0);
                    scriptActionAt(153, 0, 0, (byte) 5, (byte) 0);
                    scriptAction(145, 161, 2, 0, (byte) 36, (byte) 1);
                    scriptActionAt(161, 2, 0, (byte) 5, (byte) 1);
                    cueMessage(162, 137, -1, 12);
                    scriptAction(166, 182, 2, 0, (byte) 36, (byte) 1);
                    if (sceneTick == 182) {
                        npcs[0].x = npcs[0].y = actors[1].x = actors[1].y = actors[2].x = actors[2].y = -100;
                    }
                    scriptActionAt(183, 0, 1, (byte) 5, (byte) 1);
                    scriptActionAt(183, 0, 2, (byte) 5, (byte) 1);
                    cueMessage(185, 138, 0, 0);
                    break;
                case 20:
                    sceneLength = 113;
                    scriptAction(1, 15, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(15, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptAction(15, 45, 0, activeIndex, (byte) 4, (byte) 2);
                    scriptActionAt(45, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 45) {
                        actors[order[1]].x = actors[activeIndex].x + 16;
                        actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(45, 52, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(45, 52, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(52, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(52, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 50) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(53, 70, 1, 1);
                    cueMessage(54, 71, -1, 11);
                    cueMessage(55, 72, 2, 2);
                    cueMessage(56, 73, -1, 11);
                    cueMessage(57, 74, 1, 1);
                    cueMessage(58, 75, -1, 11);
                    // Scene 20 pans the camera to (64, 96), (144, 96) and (240, 96) in turn, each
                    // between two messages, and releases busy at tick 89.
                    if (sceneTick > 58 && sceneTick < 68) {
                        busy = true;
                        isTouching(64, 96);
                    }
                    cueMessage(68, 76, -1, 11);
                    if (sceneTick > 68 && sceneTick < 78) {
                        busy = true;
                        isTouching(144, 96);
                    }
                    cueMessage(78, 77, -1, 11);
                    if (sceneTick > 78 && sceneTick < 88) {
                        busy = true;
                        isTouching(240, 96);
                    }
                    cueMessage(88, 78, -1, 11);
                    if (sceneTick == 89) {
                        busy = false;
                    }
                    cueMessage(99, 79, -1, 11);
                    cueMessage(100, 80, 2, 2);
                    cueMessage(101, 81, -1, 11);
                    cueMessage(102, 82, 1, 1);
                    cueMessage(103, 83, -1, 11);
                    cueMessage(104, 84, 0, 0);
                    cueMessage(105, 85, -1, 11);
                    scriptAction(105, 112, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(105, 112, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(112, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(112, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 106) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    break;
                case 21:
                    sceneLength = 78;
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (sceneTick == 18) {
                        actors[order[1]].x = actors[activeIndex].x + 16;
                        actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].y = actors[order[2]].y = actors[activeIndex].y + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(18, 25, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(18, 25, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(25, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(25, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 24) {
                        actors[order[1]].hidden = false;
                        actors[order[2]].hidden = false;
                    }
                    cueMessage(26, 107, 1, 1);
                    cueMessage(27, 108, 7, 6);
                    cueMessage(28, 109, 0, 0);
                    cueMessage(29, 110, 2, 2);
                    if (sceneTick == 30) {
                        shakeTicks = 5;
                    }
                    cueMessage(35, 111, 7, 6);
                    scriptAction(35, 49, 2, 0, (byte) 24, (byte) 0);
                    scriptActionAt(49, 2, 0, (byte) 5, (byte) 0);
                    if (sceneTick == 48) {
                        npcs[0].x = npcs[0].y = -10;
                    }
                    scriptActionAt(60, 0, activeIndex, (byte) 5, (byte) 1);
                    cueMessage(63, 112, 0, 0);
                    cueMessage(64, 113, 1, 1);
                    cueMessage(65, 114, 2, 2);
                    cueMessage(66, 115, 1, 1);
                    scriptAction(70, 77, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(70, 77, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(77, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(77, 0, order[2], (byte) 5, (byte) 0);
                    if (sceneTick == 71) {
                        actors[order[1]].hidden = true;
                        actors[order[2]].hidden = true;
                    }
                    break;
                default:
                    break;
            }
            // The scene ends on the tick the counter reaches its length. Scene 19 hands over to
            // mode 15 and raises ending; every other scene returns to mode 7.
            if (sceneTick >= sceneLength) {
                inScene = false;
                sceneTick = 0;
                idleTicks = 0;
                if (sceneId != 19) {
                    GameScreen.setScreen((byte) 7);
                } else {
                    GameScreen.setScreen((byte) 15);
                    ending = true;
                }
            }
        }
        // While busy is set, heroes, enemies and NPCs do not update, except in room 36 where they
        // always update.
        if (!busy || room == 36) {
            // && binds tighter than ||, so room 36 updates heroes and enemies even during a swap,
            // in debugMode or while carrying. Elsewhere, carrying only stops them when
            // EnemySprite.locked is also set.
            if (!swapping && !debugMode && (!TileMap.carrying || !EnemySprite.locked) || room == 36) {
                updateActors();
                updateEnemies();
            }
            updateNpcs();
        }
        if (!busy && !TileMap.carrying && !Actor.cameraHeld) {
            // The camera targets the hero's anchor plus half a tile across and a quarter of
            // tileWidth down.
            this.level.followCamera(actors[activeIndex].anchorX + TileMap.tileWidth / 2, actors[activeIndex].anchorY + TileMap.tileWidth / 4);
        }
        // room exits and doors
        switch (room) {
            // Thin 4-pixel zones at the map edges move the party as soon as the hero touches them.
            // The larger door zones set transitioning and wait for actionPressed.
            case 10:
                if (collidesWithPlayer(96, 448, 32, 4)) {
                    enterRoom((byte) 14, (byte) 10);
                }
                if (collidesWithPlayer(176, 48, 32, 64)) {
                    enterRoom((byte) 31, (byte) 10);
                }
                break;
            case 11:
                if (collidesWithPlayer(112, 224, 32, 32)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 12, (byte) 11);
                    }
                } else {
                    transitioning = false;
                }
                if (collidesWithPlayer(256, 336, 48, 4)) {
                    enterRoom((byte) 13, (byte) 11);
                }
                break;
            case 12:
                // Room 12's door back to room 11 needs at least two heroes together.
                if (collidesWithPlayer(112, 112, 16, 16) && groupSize >= 2) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 11, (byte) 12);
                    }
                    break;
                }
                transitioning = false;
                break;
            case 13:
                if (!collidesWithPlayer(1024, 544, 32, 32) && !collidesWithPlayer(864, 112, 32, 32)) {
                    transitioning = false;
                } else {
                    transitioning = true;
                    if (collidesWithPlayer(864, 112, 32, 32) && actionPressed) {
                        enterRoom((byte) 114, (byte) 13);
                    }
                    if (collidesWithPlayer(1024, 544, 32, 32) && actionPressed) {
                        enterRoom((byte) 15, (byte) 13);
                    }
                }
                if (collidesWithPlayer(576, 48, 48, 16)) {
                    enterRoom((byte) 11, (byte) 13);
                }
                if (collidesWithPlayer(992, 48, 64, 64)) {
                    enterRoom((byte) 14, (byte) 13);
                }
                if (collidesWithPlayer(1168, 352, 32, 4)) {
                    enterRoom((byte) 21, (byte) 13);
                }
                break;
            case 14:
                if (collidesWithPlayer(368, 656, 64, 4)) {
                    enterRoom((byte) 13, (byte) 14);
                    break;
                }
                if (collidesWithPlayer(384, 64, 32, 4)) {
                    enterRoom((byte) 10, (byte) 14);
                    break;
                }
                if (collidesWithPlayer(616, 352, 4, 32)) {
                    enterRoom((byte) 24, (byte) 14);
                }
                break;
            case 15:
                // Room 15's exits to room 16 set door after enterRoom: 0 for the zone at (736, 96)
                // and 1 for the zone at (344, 240).
                if (collidesWithPlayer(736, 96, 32, 16)) {
                    enterRoom((byte) 16, (byte) 15);
                    door = 0;
                }
                if (collidesWithPlayer(176, 80, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 13, (byte) 15);
                    }
                } else {
                    transitioning = false;
                }
                if (collidesWithPlayer(344, 240, 4, 48)) {
                    enterRoom((byte) 16, (byte) 15);
                    door = 1;
                }
                if (collidesWithPlayer(0, 224, 4, 32)) {
                    enterRoom((byte) 110, (byte) 15);
                }
                break;
            case 16:
                if (collidesWithPlayer(304, 512, 48, 4)) {
                    enterRoom((byte) 15, (byte) 16);
                    door = 0;
                }
                if (collidesWithPlayer(80, 48, 64, 16)) {
                    enterRoom((byte) 17, (byte) 16);
                    door = 0;
                }
                if (collidesWithPlayer(224, 48, 32, 16)) {
                    enterRoom((byte) 17, (byte) 16);
                    door = 1;
                }
                if (collidesWithPlayer(304, 48, 64, 16)) {
                    enterRoom((byte) 19, (byte) 16);
                }
                if (collidesWithPlayer(0, 336, 4, 32)) {
                    enterRoom((byte) 15, (byte) 16);
                    door = 1;
                }
                if (collidesWithPlayer(540, 256, 4, 48)) {
                    enterRoom((byte) 113, (byte) 16);
                }
                break;
            case 17:
                if (collidesWithPlayer(384, 896, 48, 4)) {
                    enterRoom((byte) 16, (byte) 17);
                    door = 0;
                }
                if (collidesWithPlayer(272, 896, 32, 4)) {
                    enterRoom((byte) 16, (byte) 17);
                    door = 1;
                }
                if (collidesWithPlayer(0, 864, 4, 32)) {
                    enterRoom((byte) 114, (byte) 17);
                }
                if (collidesWithPlayer(272, 96, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 18, (byte) 17);
                    }
                    break;
                }
                transitioning = false;
                break;
            case 18:
                if (!collidesWithPlayer(112, 560, 32, 32) && !collidesWithPlayer(496, 832, 32, 32)) {
                    transitioning = false;
                    break;
                }
                transitioning = true;
                if (collidesWithPlayer(496, 832, 32, 32) && actionPressed) {
                    enterRoom((byte) 19, (byte) 18);
                }
                if (collidesWithPlayer(112, 560, 32, 32) && actionPressed) {
                    enterRoom((byte) 17, (byte) 18);
                }
                break;
            case 19:
                if (collidesWithPlayer(336, 96, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 18, (byte) 19);
                    }
                } else {
                    transitioning = false;
                }
                if (collidesWithPlayer(80, 720, 32, 4)) {
                    enterRoom((byte) 16, (byte) 19);
                }
                break;
            case 21:
                if (collidesWithPlayer(224, 64, 32, 16)) {
                    enterRoom((byte) 23, (byte) 21);
                }
                if (!collidesWithPlayer(480, 448, 32, 32) && !collidesWithPlayer(32, 192, 32, 32) && !collidesWithPlayer(480, 224, 32, 32)) {
                    transitioning = false;
                    break;
                }
                transitioning = true;
                if (actionPressed) {
                    // door tells the next room which of the three doors was used, so it is set
                    // before enterRoom.
                    if (collidesWithPlayer(480, 448, 32, 32)) {
                        door = 0;
                    } else if (collidesWithPlayer(32, 192, 32, 32)) {
                        door = 1;
                    } else if (collidesWithPlayer(480, 224, 32, 32)) {
                        door = 2;
                    }
                    enterRoom((byte) 22, (byte) 21);
                }
                break;
            case 22:
                if (!collidesWithPlayer(48, 96, 16, 16) && !collidesWithPlayer(432, 96, 16, 16) && !collidesWithPlayer(464, 304, 16, 16)) {
                    transitioning = false;
                    break;
                }
                transitioning = true;
                if (actionPressed) {
                    if (collidesWithPlayer(464, 304, 16, 16)) {
                        door = 0;
                    } else if (collidesWithPlayer(48, 96, 16, 16)) {
                        door = 1;
                    } else if (collidesWithPlayer(432, 96, 16, 16)) {
                        door = 2;
                    }
                    enterRoom((byte) 21, (byte) 22);
                }
                break;
            case 23:
                if (collidesWithPlayer(256, 304, 32, 4)) {
                    enterRoom((byte) 21, (byte) 23);
                    break;
                }
                if (collidesWithPlayer(16, 304, 32, 4)) {
                    enterRoom((byte) 24, (byte) 23);
                }
                break;
            case 24:
                if (collidesWithPlayer(1000, 272, 4, 48)) {
                    enterRoom((byte) 23, (byte) 24);
                    break;
                }
                if (collidesWithPlayer(0, 304, 4, 48)) {
                    enterRoom((byte) 14, (byte) 24);
                }
                break;
            case 31:
                if (collidesWithPlayer(656, 80, 32, 4)) {
                    enterRoom((byte) 32, (byte) 31);
                }
                break;
            case 32:
                if (!collidesWithPlayer(32, 352, 16, 16) && !collidesWithPlayer(384, 256, 16, 16)) {
                    transitioning = false;
                    break;
                }
                transitioning = true;
                if (actionPressed) {
                    if (collidesWithPlayer(32, 352, 16, 16)) {
                        enterRoom((byte) 31, (byte) 32);
                        break;
                    }
                    if (collidesWithPlayer(384, 256, 16, 16)) {
                        enterRoom((byte) 33, (byte) 32);
                    }
                }
                break;
            case 33:
                if (collidesWithPlayer(80, 640, 32, 32)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 32, (byte) 33);
                    }
                } else {
                    transitioning = false;
                }
                if (collidesWithPlayer(880, 48, 48, 16)) {
                    enterRoom((byte) 34, (byte) 33);
                }
                break;
            case 34:
                if (collidesWithPlayer(416, 528, 48, 4)) {
                    enterRoom((byte) 33, (byte) 34);
                    break;
                }
                if (collidesWithPlayer(544, 64, 48, 64)) {
                    enterRoom((byte) 35, (byte) 34);
                }
                break;
            case 35:
                if (collidesWithPlayer(416, 96, 32, 16)) {
                    enterRoom((byte) 36, (byte) 35);
                }
                break;
            case 110:
                if (collidesWithPlayer(488, 112, 4, 48)) {
                    enterRoom((byte) 15, (byte) 110);
                }
                if (collidesWithPlayer(0, 128, 4, 32)) {
                    // Room 110's three exits to room 111 set door to 2, 1 and 0, and room 111's
                    // exits back use the same numbers. So leaving by one door and coming back
                    // through it produce matching door values.
                    enterRoom((byte) 111, (byte) 110);
                    door = 2;
                }
                if (collidesWithPlayer(0, 272, 4, 32)) {
                    enterRoom((byte) 111, (byte) 110);
                    door = 1;
                }
                if (collidesWithPlayer(208, 704, 32, 4)) {
                    enterRoom((byte) 111, (byte) 110);
                    door = 0;
                }
                if (collidesWithPlayer(768, 624, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 112, (byte) 110);
                    }
                    break;
                }
                transitioning = false;
                break;
            case 111:
                if (collidesWithPlayer(32, 68, 32, 16)) {
                    enterRoom((byte) 110, (byte) 111);
                    door = 2;
                }
                if (collidesWithPlayer(636, 160, 4, 48)) {
                    enterRoom((byte) 110, (byte) 111);
                    door = 1;
                }
                if (collidesWithPlayer(624, 292, 32, 16)) {
                    enterRoom((byte) 110, (byte) 111);
                    door = 0;
                }
                break;
            case 112:
                if (!collidesWithPlayer(80, 224, 32, 32) && !collidesWithPlayer(416, 128, 32, 32)) {
                    transitioning = false;
                    break;
                }
                transitioning = true;
                if (collidesWithPlayer(416, 128, 32, 32) && actionPressed) {
                    enterRoom((byte) 113, (byte) 112);
                }
                if (collidesWithPlayer(80, 224, 32, 32) && actionPressed) {
                    enterRoom((byte) 110, (byte) 112);
                }
                break;
            case 113:
                if (collidesWithPlayer(80, 656, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 112, (byte) 113);
                    }
                } else {
                    transitioning = false;
                }
                if (collidesWithPlayer(0, 112, 4, 32)) {
                    enterRoom((byte) 16, (byte) 113);
                }
                break;
            case 114:
                if (collidesWithPlayer(332, 224, 4, 32)) {
                    enterRoom((byte) 17, (byte) 114);
                }
                if (collidesWithPlayer(48, 96, 16, 16)) {
                    transitioning = true;
                    if (actionPressed) {
                        enterRoom((byte) 13, (byte) 114);
                    }
                    break;
                }
                transitioning = false;
                break;
            default:
                break;
        }
        // screen shake, then keep the camera inside the map
        if (shakeTicks > 0) {
            // Shake: shakeTicks counts down, and the view moves by 2 each tick, down on even values
            // and up on odd ones. Starting at 5, the remaining values 4, 3, 2, 1, 0 give +2, -2,
            // +2, -2, +2, so the view ends 2 lower before the clamp below.
            TileMap.cameraY = --shakeTicks % 2 == 0 ? (short) (TileMap.cameraY + 2) : (short) (TileMap.cameraY - 2);
        }
        // Clamps the vertical camera to the range from 0 to map height minus view height. Example
        // with a 40-row map of 16-pixel tiles and a 320-pixel view: the range is 0 to 320. The
        // upper bound is applied last, so a map shorter than the view ends at a negative value.
        TileMap.cameraY = (short) Math.min(TileMap.cameraY = (short) Math.max(TileMap.cameraY, 0), level.mapSize[1] * TileMap.tileHeight - TileMap.viewHeight);
        // a standing hero rejoins the party when the leader walks into them
        if (groupSize != 3) {
            if (groupSize == 2) {
                // loneHero becomes the one hero index the pair does not hold, since the three
                // indices sum to 3: order {2, 0} gives 3 - 2 - 0 = 1.
                loneHero = (byte) (3 - order[0] - order[1]);
                // The 4x4 probes sit 6 right and 2 up from each hero, so the leader must step
                // almost onto the waiting hero. The waiting hero must be visible (hidden false),
                // joinable and in state 5 to be absorbed.
                if (SceneRenderer.rectsOverlap(actors[activeIndex].x + 6, actors[activeIndex].y - 2, 4, 4, actors[loneHero].x + 6,
                        actors[loneHero].y - 2, 4, 4) && !actors[loneHero].hidden && actors[loneHero].joinable
                        && actors[loneHero].state == 5) {
                    actors[loneHero].hidden = true;
                    actors[loneHero].setState((byte) 24);
                    groupSize = 3;
                    groupCount = 1;
                    order = new byte[]{activeIndex, (byte) ((activeIndex + 1) % 3), (byte) ((activeIndex + 2) % 3)};
                }
            } else if (groupSize == 1) {
                // With groupCount 3, every hero stands alone, and touching either neighbour by
                // index forms a pair. If both neighbours touch on the same tick, the second test
                // runs last and its order wins.
                if (groupCount == 3) {
                    byte first = (byte) ((activeIndex + 1) % actors.length);
                    byte second = (byte) ((activeIndex + 2) % actors.length);
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].x + 6, actors[activeIndex].y - 2, 4, 4, actors[first].x + 6,
                            actors[first].y - 2, 4, 4) && !actors[first].hidden && actors[first].joinable
                            && actors[first].state == 5) {
                        actors[first].hidden = true;
                        actors[first].setState((byte) 24);
                        groupSize = 2;
                        groupCount = 2;
                        order = new byte[]{activeIndex, first, -1};
                    }
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].x + 6, actors[activeIndex].y - 2, 4, 4, actors[second].x + 6,
                            actors[second].y - 2, 4, 4) && !actors[second].hidden && actors[second].joinable
                            && actors[second].state == 5) {
                        actors[second].hidden = true;
                        actors[second].setState((byte) 24);
                        groupSize = 2;
                        groupCount = 2;
                        order = new byte[]{activeIndex, second, -1};
                    }
                } else {
                    // With groupCount 2, order[0] leads the pair that the controlled hero is not
                    // in. Touching it joins all three: only order[0] is newly hidden, and order is
                    // rebuilt starting from the controlled hero.
                    byte other = order[0];
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].x + 6, actors[activeIndex].y - 2, 4, 4, actors[other].x + 6,
                            actors[other].y - 2, 4, 4) && !actors[other].hidden && actors[other].joinable
                            && actors[other].state == 5) {
                        actors[other].hidden = true;
                        actors[other].setState((byte) 24);
                        groupSize = 3;
                        groupCount = 1;
                        order = new byte[]{activeIndex, (byte) ((activeIndex + 1) % 3), (byte) ((activeIndex + 2) % 3)};
                    }
                }
            }
        }
        // switch the controlled hero
        if (switchRequested) {
            // switchRequested is the request to switch heroes. Each hero keeps its own option choice
            // in savedChoices: the current one is stored here and the new leader's is restored
            // after the switch.
            savedChoices[activeIndex] = choice;
            if (playerCount == 3) {
                if (groupSize == 3) {
                    // Rotates order by one step, so {0, 1, 2} becomes {1, 2, 0}. The new leader
                    // takes the position, anchor and direction of the old leader, who is now
                    // order[2].
                    byte first = order[1];
                    order[1] = order[2];
                    order[2] = order[0];
                    order[0] = first;
                    activeIndex = order[0];
                    actors[activeIndex].x = actors[order[2]].x;
                    actors[activeIndex].y = actors[order[2]].y;
                    actors[activeIndex].anchorX = actors[order[2]].anchorX;
                    actors[activeIndex].anchorY = actors[order[2]].anchorY;
                    actors[activeIndex].direction = actors[order[2]].direction;
                    // Setting swapping starts the six-tick swap animation at the end of this
                    // method. While it is set, level.update and the player and enemy updates are
                    // skipped, so the world holds still during the swap.
                    swapping = true;
                    switchRequested = false;
                    idleTicks = 0;
                }
                // This test comes after the three-hero branch, which leaves groupSize at 3, so
                // one request never rotates and then swaps again.
                if (groupSize == 2) {
                    byte absent = (byte) (3 - order[0] - order[1]);
                    // Switching walks the heroes in index order. If the index after the leader is
                    // the absent hero, control jumps to that hero alone, groupSize drops to 1
                    // and order still names the pair. Otherwise the pair trades places. With order
                    // {0, 1}, index 1 is in the pair, so order becomes {1, 0}. With order {0, 2},
                    // index 1 is absent, so hero 1 takes control alone.
                    if ((order[0] + 1) % 3 != absent) {
                        byte second = order[1];
                        order[1] = order[0];
                        order[0] = second;
                        activeIndex = order[0];
                        actors[activeIndex].x = actors[order[1]].x;
                        actors[activeIndex].y = actors[order[1]].y;
                        actors[activeIndex].anchorX = actors[order[1]].anchorX;
                        actors[activeIndex].anchorY = actors[order[1]].anchorY;
                        actors[activeIndex].direction = actors[order[1]].direction;
                        swapping = true;
                    } else {
                        activeIndex = absent;
                        groupSize = 1;
                    }
                    switchRequested = false;
                    idleTicks = 0;
                } else if (groupSize == 1) {
                    // groupCount counts the separate groups on the map. It is 1 when all three walk
                    // together, 2 when a lone hero and a pair are apart, and 3 when every hero
                    // stands alone. When it is 2, order[0] and order[1] name the pair the
                    // controlled hero is not in.
                    if (groupCount == 2) {
                        // If the next index after the controlled hero is the pair's leader,
                        // control just moves there. Otherwise the pair's two heroes trade places,
                        // and the former second hero takes control at the leader's spot with the
                        // swap animation.
                        if ((activeIndex + 1) % 3 == order[0]) {
                            activeIndex = order[0];
                            groupSize = 2;
                        } else {
                            groupSize = 2;
                            byte second = order[1];
                            order[1] = order[0];
                            order[0] = second;
                            activeIndex = order[0];
                            actors[activeIndex].x = actors[order[1]].x;
                            actors[activeIndex].y = actors[order[1]].y;
                            actors[activeIndex].anchorX = actors[order[1]].anchorX;
                            actors[activeIndex].anchorY = actors[order[1]].anchorY;
                            actors[activeIndex].direction = actors[order[1]].direction;
                            swapping = true;
                        }
                    }
                    // The branch above never changes groupCount, so only a party split into three
                    // singles reaches this plain cycle 0, 1, 2, 0.
                    if (groupCount == 3) {
                        activeIndex = (byte) ((activeIndex + 1) % 3);
                        groupSize = 1;
                    }
                    switchRequested = false;
                    idleTicks = 0;
                }
            }
            // The new hero's saved choice comes back, applySelection rebuilds the icons from that
            // hero's table, and gauge restarts at 0.
            choice = savedChoices[activeIndex];
            applySelection();
            gauge = 0;
        }
        // cycle the active hero's option
        if (moveLeft || moveRight) {
            byte count;
            // With a single option there is nothing to cycle, so choice stays 0.
            if ((count = actors[activeIndex].optionCount) == 1) {
                choice = 0;
            } else {
                int next;
                if (moveLeft) {
                    next = choice + 1;
                } else {
                    // moveLeft steps up and moveRight steps down, wrapping around. With 3 options,
                    // moveRight from 0 gives 0 + 3 - 1 = 2, and moveLeft from 2 gives 3 % 3 = 0.
                    next = choice - 1 < 0 ? choice + count - 1 : choice - 1;
                }
                choice = (byte) (next % count);
            }
            moveLeft = false;
            moveRight = false;
            dirty = true;
            gauge = 0;
        }
        if (dirty) {
            applySelection();
        }
        // These are read after the switch above, so the swap animation is drawn at the new
        // leader's position.
        int actorX = actors[activeIndex].x;
        int actorY = actors[activeIndex].y;
        // swap animation drawn over the new leader
        if (swapping) {
            byte[][] frames = {{0, 0, 22, 7}, {0, 7, 25, 11}, {26, 0, 32, 24}, {58, 0, 32, 29}, {0, 24, 30, 11},
                    {30, 24, 28, 8}};
            byte[] sequence = {0, 1, 2, 3, 4, 5};
            byte[] offsetX = {-3, -5, -8, -8, -7, -6};
            byte[] offsetY = {-24, -20, -7, 0, 0, 0};
            // At step 0 the followers are hidden, and at step 2 the new leader is shown, so the
            // sprite covers the change of hero.
            if (groupSize == 3) {
                if (swapStep == 0) {
                    actors[order[1]].hidden = true;
                    actors[order[2]].hidden = true;
                }
                if (swapStep == 2) {
                    actors[order[0]].hidden = false;
                }
            } else if (groupSize == 2) {
                if (swapStep == 0) {
                    actors[order[1]].hidden = true;
                }
                if (swapStep == 2) {
                    actors[order[0]].hidden = false;
                }
            }
            SceneRenderer.addByteSprite(93, actorX + offsetX[swapStep], actorY + offsetY[swapStep], frames[sequence[swapStep]], 36, (byte) 0, actorY + 31);
            // One step per tick: after six ticks swapStep wraps to 0 and swapping clears, which
            // lets the world updates run again.
            if (++swapStep >= sequence.length) {
                swapStep = 0;
                swapping = false;
            }
        }
    }

	/**
	 * Rebuilds the three icon indices drawHud needs, from the controlled hero's optionCount and
	 * choice. Example, hero 2 with choice 1: skillIcons is {0, 8, 6}, so choiceIcon is 8, nextIcon
	 * is 6 + 1 = 7 and previousIcon is 0 + 1 = 1.
	 */
	void applySelection(){
		byte count;
		if((count= actors[activeIndex].optionCount)==1){
			previousChoice=0; nextChoice=0;
		} else {
			// Neighbouring entries wrap around, so with count 3 and choice 0 the next is 1
			// and the previous is 2. choice and both neighbours index the table chosen below, so
			// count must not exceed its length (2, 4 or 3).
			nextChoice=(byte)((choice+1)%count);
			int previous=choice-1; if(previous<0) previous+=count;
			previousChoice=(byte)(previous%count);
		}
		switch(activeIndex){
			case 0: skillIcons=new byte[]{ 0, 2 }; break;
			case 1: skillIcons=new byte[]{ 0, 4, 10, 12 }; break;
			case 2: skillIcons=new byte[]{ 0, 8, 6 };break;
		}
		choiceIcon=skillIcons[choice];
		nextIcon=(byte)(skillIcons[nextChoice]+1);
		previousIcon=(byte)(skillIcons[previousChoice]+1);
		dirty=false;
	}
	
	/**
	 * Acts on the NPC that tryGrab found last. An NPC with showIndicator set and a facing other
	 * than -1 starts the scene numbered by its facing; any other NPC shows its dialog through
	 * showMessage.
	 */
	public final void resolveTarget() {
		// npcIndex is the index that tryGrab stored last.
		short dialog= npcs[npcIndex].dialog;
		byte face= npcs[npcIndex].face;
		byte speaker= npcs[npcIndex].speaker;
		if(npcs[npcIndex].showIndicator && npcs[npcIndex].facing != -1) {
			sceneId= npcs[npcIndex].facing;
			inScene= true;
			return;
		}
		showMessage(dialog, face, speaker);
	}

	/**
	 * Opens dialog screen 10 with the cursor at 0. While screenId is 10, the scene counter holds
	 * and cueMessage does not reopen a message.
	 */
	public final void showMessage(int dialog, int face, int speaker){
		 GameScreen.menuCursor=0;
		 GameScreen.screenId=10;
		 GameScreen.dialogId=(short)dialog;
		 GameScreen.faceIndex=(byte)face;
		 GameScreen.speakerIndex=(byte)speaker;
	}
	
	/**
	 * Starts or continues a camera pan toward (x, y) and reports whether the camera has arrived.
	 * The target is x minus the view offset, clamped to the map, and the pan counts as done once
	 * the camera is within 5 pixels on both axes. Example: x 400 with viewOffsetX 120 gives 280;
	 * with a map 640 wide and a 240 view the limit is 400, so 280 stands, and a cameraX of 277 is
	 * close enough.
	 */
	public final boolean isTouching(int x, int y){
		level.followCamera(x,y);
		Actor.horizontal=true;
		Actor.vertical=true;
		short rawX,clampedX;
		short limitedX=(short)Math.min(clampedX=(short)Math.max(rawX=(short)(x-level.viewOffsetX),0),level.mapSize[0]*TileMap.tileWidth-TileMap.viewWidth);
		short rawY,clampedY;
		short limitedY=(short)Math.min(clampedY=(short)Math.max(rawY=(short)(y-level.viewOffsetY),0),level.mapSize[1]*TileMap.tileHeight-TileMap.viewHeight);
		if(Math.abs(TileMap.cameraX-limitedX)<6 && Math.abs(TileMap.cameraY-limitedY)<6) return true;
		return false;
	}
	
	/**
	 * Returns a value from 0 to max inclusive. Example: max 3 with nextInt giving 10 yields 10 % 4
	 * = 2.
	 */
	public static int randomUpTo(int max){
		return Math.abs(random.nextInt())%(max+1);
	}
	
	/**
	 * Finds an object of the given kind hit by an attack box from Actor.hitBoxes, testing the
	 * boxes from newest to oldest. Kind 38 counts only for hero 0 and objects in state 2, and
	 * queues a kind 9 sprite. Kind 2 counts only for hero 1 and objects in state 0, uses a 24 by
	 * 24 area around the 16 by 16 box, and queues a kind 1 sprite unless busy is set. Returns the
	 * object index, or -1.
	 */
	public final int findTrigger(int kind){
		if(TileMap.objects==null) return -1;
		int size= Actor.hitBoxes.size();
		for(int slot=0;slot<TileMap.objects.length;slot++){
			if(kind==TileMap.objects[slot][2]) {
				switch(kind){
					case 2: targetWidth=20; targetHeight=20; break;
					case 38: targetWidth=22; targetHeight=24; break;
				}
				for(int hit=size-1;hit>=0;hit--){
					int[]box=(int[])Actor.hitBoxes.elementAt(hit);
					if(kind==38 && SceneRenderer.rectsOverlap(box[0],box[1], 16,16, TileMap.objects[slot][0],TileMap.objects[slot][1], targetWidth,targetHeight) && activeIndex==0){
						if(TileMap.objects[slot][3]==2) {
							spawnEffect(TileMap.objects[slot][0], TileMap.objects[slot][1] - 1, 9, 0);
							return slot;
						}
					}
					if(kind==2 && TileMap.objects[slot][3]==0){
						if(SceneRenderer.rectsOverlap(box[0]-4,box[1]+4, 24,24, TileMap.objects[slot][0]-2,TileMap.objects[slot][1]+2, targetWidth,targetHeight) && activeIndex==1){
							if(!busy) {
								spawnEffect(TileMap.objects[slot][0] + 2, TileMap.objects[slot][1] - 19, 1, 0);
								effectPlaying = true;
							}
							return slot;
						}
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Finds an object of the given kind struck by the controlled hero's own attack area. setPose
	 * is called for the current poseStep before the hit area fields are read, and only three
	 * attack steps per hero count. Kind 2 needs hero 0 and state 0, and queues one kind 1 sprite
	 * while effectPlaying is clear. Kind 29 needs hero 1 and state 0.
	 */
	private int findPickup(int kind){
		if(TileMap.objects==null) return -1;
		actors[activeIndex].setPose(activeIndex, actors[activeIndex].poseStep);
		for(int slot=0;slot<TileMap.objects.length;slot++){
			if(kind==TileMap.objects[slot][2]) {
				switch(kind){
				case 2: targetWidth=6; targetHeight=6; break;
				case 29: targetWidth=10; targetHeight=26; break;
				}
				if((activeIndex==0 && (actors[activeIndex].poseStep == 16 || actors[activeIndex].poseStep == 20 || actors[activeIndex].poseStep == 24)) || (activeIndex==1 && (actors[activeIndex].poseStep == 19 || actors[activeIndex].poseStep == 23 || actors[activeIndex].poseStep == 27)) || ((activeIndex==2 && (actors[activeIndex].poseStep == 24 || actors[activeIndex].poseStep == 35 || actors[activeIndex].poseStep == 30)))){
					if(SceneRenderer.rectsOverlap(actors[activeIndex].x+ actors[activeIndex].hitOffsetX, actors[activeIndex].y+ actors[activeIndex].hitOffsetY, actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, TileMap.objects[slot][0] + 3,TileMap.objects[slot][1] - 3, targetWidth,targetHeight)){
						if(kind==2 && TileMap.objects[slot][3]==0 && activeIndex==0){
							if(!effectPlaying) {
								spawnEffect(TileMap.objects[slot][0] + 2, TileMap.objects[slot][1] - 19, 1, 0);
								effectPlaying = true;
							}
							return slot;
						}
						if(kind==29 && TileMap.objects[slot][3]==0 && activeIndex==1) return slot;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Hurts the controlled hero by one life unless Actor.blocked is running, a scene plays,
	 * debugMode is on or TileMap.carrying is set. It queues a kind 1 sprite over the hero and a
	 * kind 2 sprite on the HUD, flashes the level, and sets Actor.blocked to 24. Damage checks
	 * skip the hero while Actor.blocked is nonzero.
	 */
	private void fireShot(int index){
		if(Actor.blocked==0 && !inScene && !debugMode && !TileMap.carrying) {
			actors[activeIndex].life--;
			spawnEffect(actors[activeIndex].x + 2, actors[activeIndex].y-20, 1 , 0);
			// life is already reduced here, so going from 3 to 2 places the effect at 69 + 12.
			spawnEffect(TileMap.cameraX + 69+ (actors[activeIndex].life*6), TileMap.cameraY + 14, 2, 0);
			level.flashing = true;
			Actor.blocked = 24;
		}
	}

	/**
	 * Handles a type 2 object found by findPickup (source 0) or findTrigger (source 1), unless
	 * done is set. The object's columns choose the behaviour: column 9 at 0 switches it at once;
	 * otherwise columns 10 and 12 select a camera pan to the linked object or a timed state 2
	 * whose countdown comes from column 10 or 11.
	 */
	private void updateTargeting(byte kind, byte source){
		int index=0;
		int slot;
		if(source == 0){
			slot=findPickup(2);
		} else slot=findTrigger(2);
		if (slot!=-1 && !done) {
			// Immediate switch: the object goes to state 1 and its linked object to 0. When the
			// linked object's column 12 is nonzero, the object after it toggles.
			if(TileMap.objects[slot][9]==0){
				TileMap.setObjectState((byte)slot, (byte)1);
				if(TileMap.findIdleObject((byte)slot)!=-1){
					int altSlot;
					TileMap.setObjectState((byte)(altSlot=TileMap.findIdleObject((byte)slot)), (byte)0);
					if(TileMap.objects[altSlot][12]!=0) TileMap.setObjectState((byte)(altSlot+1), TileMap.objects[altSlot+1][3]==0?(byte)1:(byte)0);
					return;
				}
			} else {
				// With column 10 nonzero and column 12 at 0: if TileMap.isGroupClear holds, the
				// camera pans to the linked object with busy set, and on arrival the group
				// switches and done is set. Otherwise the object goes to state 2 and countdown
				// starts from column 10.
				if (TileMap.objects[slot][10] != 0) {
					if (TileMap.objects[slot][12] == 0) {
						if (TileMap.isGroupClear(slot)) {
							if (TileMap.findIdleObject((byte) slot) != -1) {
								busy = true;
								TileMap.objects[slot][8] = 1;
								int altSlot = TileMap.findIdleObject((byte) slot);
								if(isTouching(TileMap.objects[altSlot][0], TileMap.objects[altSlot][1])) {
									level.setGroupState(slot, (byte)1);
									TileMap.setObjectState((byte) altSlot, (byte) 0);
									selected = false;
									TileMap.objects[altSlot][8] = 1;
									done = true;
								}
								return;
							}
						} else {
							TileMap.setObjectState((byte) slot, (byte) 2);
							if (!selected) {
								countdown = TileMap.objects[slot][10];
								selected = true;
								return;
							}
						}
					}
				} else {
					// With column 10 at 0, the camera pans to the linked object with
					// Actor.horizontal and Actor.vertical set. On arrival the object goes to state
					// 2 with a countdown from column 11 when column 12 is nonzero, or to state 1
					// otherwise.
					busy = true;
					Actor.horizontal = true;
					Actor.vertical = true;
					TileMap.objects[slot][8] = 1;
					if (TileMap.findIdleObject((byte) slot) != -1) {
						int altSlot = TileMap.findIdleObject((byte) slot);
						if (isTouching(TileMap.objects[altSlot][0], TileMap.objects[altSlot][1])) {
							if(TileMap.objects[slot][12] != 0){
								TileMap.setObjectState((byte)slot, (byte)2);
								if(!selected){ countdown=TileMap.objects[slot][11]; selected=true; }
							} else TileMap.setObjectState((byte)slot, (byte)1);
							TileMap.setObjectState((byte) altSlot, (byte) 0);
							TileMap.objects[altSlot][8] = 1;
							done = true;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Puts the controlled hero flush against cart pickedIndex on the side it faces and starts the
	 * push. Facing 2 puts it at the cart's x plus 32, facing 3 at x minus 16, facing 0 at the
	 * cart's y plus 8, and facing 1 at y minus 32; the offset on the other axis is kept in offsetX
	 * or offsetY. Example: a cart of weight 2 (column 6) with groupSize 1 gives pushState 0.
	 */
	public final void alignToSlot(){
		switch(actors[activeIndex].direction){
		case 0:
			 actors[activeIndex].y=TileMap.carts[pickedIndex][1]+8;
			offsetX= actors[activeIndex].x-TileMap.carts[pickedIndex][0];
			break;
		case 1:
			 actors[activeIndex].y=TileMap.carts[pickedIndex][1]-32;
			offsetX= actors[activeIndex].x-TileMap.carts[pickedIndex][0];
			break;
		case 2:
			 actors[activeIndex].x=TileMap.carts[pickedIndex][0]+32;
			offsetY=TileMap.carts[pickedIndex][1]- actors[activeIndex].y;
			break;
		case 3:
			 actors[activeIndex].x=TileMap.carts[pickedIndex][0]-16;
			offsetY=TileMap.carts[pickedIndex][1]- actors[activeIndex].y;
			break;
		}
		if(groupSize >= TileMap.carts[pickedIndex][6]){
			Actor.pushState = 2;
		} else Actor.pushState=0;
		 actors[activeIndex].setState((byte)87);
		TileMap.carts[pickedIndex][7]=1;
	}
	
	/**
	 * Looks for an NPC at one point in front of the standing hero (state 5). Example with 16-pixel
	 * tiles, facing 0: the probe is at (x + 8, y - 10). A found NPC is stored in npcIndex, put in
	 * state 5 and turned to the opposite direction, 0 against 1 and 2 against 3.
	 */
	public final boolean tryGrab(){
		if(actors[activeIndex].state==5) {
			switch( actors[activeIndex].direction){
			case 0:
				if(level.findNpc( actors[activeIndex].x+TileMap.tileWidth/2,  actors[activeIndex].y-TileMap.tileWidth/2-2)!=-1){
					npcIndex=(byte)level.findNpc( actors[activeIndex].x+TileMap.tileWidth/2,  actors[activeIndex].y-TileMap.tileWidth/2-2);
					if(npcs[npcIndex].state!=5){
						npcs[npcIndex].setState((byte)5);
					}
					npcs[npcIndex].direction=1;
					return true;
				}
				break;
			case 1:
				if(level.findNpc( actors[activeIndex].x+TileMap.tileWidth/2,  actors[activeIndex].y+2)!=-1){
					npcIndex=(byte)level.findNpc( actors[activeIndex].x+TileMap.tileWidth/2,  actors[activeIndex].y+2);
					if(npcs[npcIndex].state!=5){
						npcs[npcIndex].setState((byte)5);
					}
					npcs[npcIndex].direction=0;
					return true;
				}
				break;
			case 2:
				if(level.findNpc( actors[activeIndex].x-2,  actors[activeIndex].y-TileMap.tileWidth/4)!=-1){
					npcIndex=(byte)level.findNpc( actors[activeIndex].x-2,  actors[activeIndex].y-TileMap.tileWidth/4);
					if(npcs[npcIndex].state!=5){
						npcs[npcIndex].setState((byte)5);
					}
					npcs[npcIndex].direction=3;
					return true;
				}
				break;
			case 3:
				if(level.findNpc( actors[activeIndex].x+TileMap.tileWidth+2,  actors[activeIndex].y-TileMap.tileWidth/4)!=-1){
					npcIndex=(byte)level.findNpc( actors[activeIndex].x+TileMap.tileWidth+2,  actors[activeIndex].y-TileMap.tileWidth/4);
					if(npcs[npcIndex].state!=5){
						npcs[npcIndex].setState((byte)5);
					}
					npcs[npcIndex].direction=2;
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Hero 2, once skillLevel is above 1, standing and not on ice, probes one point in front for
	 * an interactable tile, trying both flag values of isInteractable. On success, iceMarks[0]
	 * gets the tile corner: x rounded down to a tile, and y rounded down with one tile added.
	 * Example with 16-pixel tiles, facing 3 at (100, 50): the probe at (117, 46) gives the mark
	 * (112, 48).
	 */
	public final boolean tryClimb(){
		if(TileMap.carrying || busy) return false;
		if(activeIndex==2 && skillLevel>1 && actors[activeIndex].state==5 && !TileMap.hitsIce( actors[activeIndex].x,  actors[activeIndex].y,16,8)){
			int posX=actors[activeIndex].x;
		    int posY= actors[activeIndex].y;
		    switch( actors[activeIndex].direction){
				case 0: 
					if((level.isInteractable(posX+8,posY-9, true)) || (level.isInteractable(posX+8,posY-9, false))){
						TileMap.iceMarks[0][0]=(short)((posX+8)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.iceMarks[0][1]=(short)(((posY-9)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				case 1: 
					if((level.isInteractable(posX+8,posY+1, true)) || (level.isInteractable(posX+8,posY+1, false))){
						TileMap.iceMarks[0][0]=(short)((posX+8)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.iceMarks[0][1]=(short)(((posY+1)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
						}
					break;
				case 2: 
					if((level.isInteractable(posX-1,posY-4, true)) || (level.isInteractable(posX-1,posY-4, false))){
						TileMap.iceMarks[0][0]=(short)((posX-1)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.iceMarks[0][1]=(short)(((posY-4)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				case 3: 
					if((level.isInteractable(posX+17,posY-4, true)) || (level.isInteractable(posX+17,posY-4, false))){
						TileMap.iceMarks[0][0]=(short)((posX+17)/TileMap.tileWidth*TileMap.tileWidth);
				        TileMap.iceMarks[0][1]=(short)(((posY-4)/TileMap.tileWidth*TileMap.tileWidth)+TileMap.tileWidth);
						return true;
					}
					break;
				}
		}
		return false;
		}

	/**
	 * True when hero 2 stands facing 0 within a small window of object 0 in room 113 or 32 while
	 * that object is in state 1. Example with the object at (200, 100): the hero's x must be 201
	 * to 215 and its y 95 to 109.
	 */
	public final boolean isNearGoal(){
		if(activeIndex==2 && actors[activeIndex].state==5 && actors[activeIndex].direction==0 &&
				(room == 113 || room == 32) && TileMap.objects[0][3]==1 &&
				actors[activeIndex].x+8>TileMap.objects[0][0]+8 && actors[activeIndex].x+8<TileMap.objects[0][0]+24 && actors[activeIndex].y-10<TileMap.objects[0][1]
				&& actors[activeIndex].y -10>TileMap.objects[0][1]-16) return true;
		return false;
	}
	
	/**
	 * The standing hero can push only when two probe points in front, one at each edge of its box,
	 * both find a cart, so it must face the cart squarely. The index from the first probe is
	 * passed on through pickedIndex. Carts with column 10 at 1 or column 8 at 2 are refused.
	 */
	public final boolean canPush(){
		if(actors[activeIndex].state==5) {
			switch( actors[activeIndex].direction){
			case 0:
				if(TileMap.findCartIndex( actors[activeIndex].x+1,  actors[activeIndex].y-TileMap.tileWidth/2-2)!=-1 && TileMap.findCartIndex( actors[activeIndex].x+TileMap.tileWidth-1,  actors[activeIndex].y-TileMap.tileWidth/2-2)!=-1){
					// pickedIndex is written before the column test, so a refused cart still
					// replaces the stored index.
					pickedIndex=(byte)TileMap.findCartIndex( actors[activeIndex].x+1,  actors[activeIndex].y-TileMap.tileWidth/2-2);
					if (TileMap.carts[pickedIndex][10]!=1 && TileMap.carts[pickedIndex][8]!=2) return true;
				}
				break;
			case 1:
				if(TileMap.findCartIndex( actors[activeIndex].x+1,  actors[activeIndex].y+2)!=-1 && TileMap.findCartIndex( actors[activeIndex].x+TileMap.tileWidth-1,  actors[activeIndex].y+2)!=-1){
					pickedIndex=(byte)TileMap.findCartIndex( actors[activeIndex].x+1,  actors[activeIndex].y+2);
					if (TileMap.carts[pickedIndex][10]!=1 && TileMap.carts[pickedIndex][8]!=2) return true;
				}
				break;
			case 2:
				if(TileMap.findCartIndex( actors[activeIndex].x-2,  actors[activeIndex].y-1)!=-1 && TileMap.findCartIndex( actors[activeIndex].x-2,  actors[activeIndex].y-TileMap.tileWidth/2+1)!=-1){
					pickedIndex=(byte)TileMap.findCartIndex( actors[activeIndex].x-2,  actors[activeIndex].y-1);
					if (TileMap.carts[pickedIndex][10]!=1 && TileMap.carts[pickedIndex][8]!=2) return true;
				}
				break;
			case 3:
				if(TileMap.findCartIndex( actors[activeIndex].x+TileMap.tileWidth+2,  actors[activeIndex].y-1)!=-1 && TileMap.findCartIndex( actors[activeIndex].x+TileMap.tileWidth+2,  actors[activeIndex].y-TileMap.tileWidth/2+1)!=-1){
					pickedIndex=(byte)TileMap.findCartIndex( actors[activeIndex].x+TileMap.tileWidth+2,  actors[activeIndex].y-1);
					if (TileMap.carts[pickedIndex][10]!=1 && TileMap.carts[pickedIndex][8]!=2) return true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Fills hud with uiFrames rows for the hero portraits. Rows come in pairs: hero index times 2
	 * for a hero in the controlled group, and that plus 1 for a hero outside it. Example, three
	 * heroes, alone, hero 1 in control: {2, 5, 1}. With pair order {2, 0}: {4, 0, 3}.
	 */
	private void buildSlotTable(){
		if(playerCount==1){
			hud[0]=0;
			hud[1]=-1;
			hud[2]=-1;
		}
		if(playerCount==2){
			if(groupSize ==1){
				hud[0]=(byte)(activeIndex ==0?0:2);
				hud[1]=(byte)(activeIndex ==0?3:1);
			}
			if(groupSize ==2){
				hud[0]=(byte)(activeIndex ==0?0:2);
				hud[1]=(byte)(activeIndex ==0?2:0);
			}
			hud[2]=-1;
		}
		if(playerCount==3){
			if(groupSize ==1){
				hud[0]=(byte)(activeIndex <<1);
				hud[1]=(byte)(((activeIndex+1)%3 <<1)+1);
				hud[2]=(byte)(((activeIndex+2)%3 <<1)+1);
			} else if(groupSize ==2){
				hud[0]=(byte)(order[0]<<1);
				hud[1]=(byte)(order[1]<<1);
				hud[2]=(byte)(((3-order[0]-order[1])<<1)+1);
			}
			else{
				hud[0]=(byte)(order[0]<<1);
				hud[1]=(byte)(order[1]<<1);
				hud[2]=(byte)(order[2]<<1);
			}
		}
		// Entries 3 and 4 hold life and maxLife cut to a byte.
		hud[3]=(byte) actors[activeIndex].life;
		hud[4]=(byte) actors[activeIndex].maxLife;
	}

    /**
     * Queues the HUD panel at (x, y): three portraits, the life bar frame sized to maxLife, one
     * icon per point of life, the gauge and the choice wheel. Example with maxLife 4 and life 3:
     * the caps are at x + 69 and x + 93 with middles at 75, 81 and 87, and life icons at 69, 75
     * and 81.
     */
    private void drawHud(int x, int y, byte[] hud)
    {
        byte[][] lifeBarFrames =
            {
                {0, 0, 7, 12},
                {7, 0, 6, 12},
                {13, 0, 6, 12}
            };
        byte[][] skillIconFrames =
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
        byte[][] skillSideFrames = {{0, 0, 19, 19}, {19, 0, 19, 19}, {38, 0, 19, 19}, {19, 0, 19, 19}};
        byte[][] uiFrames =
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

        SceneRenderer.addByteSprite(105, x + 19, y + 22, uiFrames[hud[0]], 36, (byte) 0, 4500);
        // hud[1] and hud[2] use -1 to mean absent. hud[0] is always drawn and must be a valid
        // uiFrames row.
        if (hud[1] != -1)
        {
            SceneRenderer.addByteSprite(105, x + 10, y + 19, uiFrames[hud[1]], 36, (byte) 0, 4450);
        }
        if (hud[2] != -1)
        {
            SceneRenderer.addByteSprite(105, x + 1, y + 16, uiFrames[hud[2]], 36, (byte) 0, 4400);
        }
        SceneRenderer.addByteSprite(105, x + 69, y + 22, uiFrames[6], 36, (byte) 0, 4500);
        SceneRenderer.addByteSprite(42, x + 69, y + 14, lifeBarFrames[0], 36, (byte) 0, 4400);
        for (int k = 1; k < hud[4]; k++)
        {
            SceneRenderer.addByteSprite(42, x + 75 + (k - 1) * 6, y + 14, lifeBarFrames[1], 36, (byte) 0, 4400);
        }

        SceneRenderer.addByteSprite(42, x + 75 + (hud[4] - 1) * 6, y + 14, lifeBarFrames[2], 36, (byte) 0, 4400);
        for (int k = 0; k < hud[3]; k++)
        {
            SceneRenderer.addByteSprite(105, x + 69 + k * 6, y + 14, uiFrames[9], 36, (byte) 0, 4500);
        }

        // choiceIcon, nextIcon and previousIcon index skillIconFrames, which has 14 rows, so each
        // must stay in 0..13.
        SceneRenderer.addByteSprite(94, x + 137, y + 21, skillIconFrames[choiceIcon], 36, (byte) 0, 4500);
        SceneRenderer.addByteSprite(94, x + 155, y + 19, skillIconFrames[nextIcon], 36, (byte) 0, 4500);
        SceneRenderer.addByteSprite(94, x + 124, y + 19, skillIconFrames[previousIcon], 36, (byte) 0, 4500);
        // skillSideStep cycles 0,1,2,3 over skillSideFrames, whose rows 1 and 3 match, so the frames
        // play 0,1,2,1.
        SceneRenderer.addByteSprite(95, x + 136, y + 22, skillSideFrames[skillSideStep], 36, (byte) 0, 4500);
        // The bar is drawn full at width 40, otherwise clipped to its current width
        if (gauge == 40)
        {
            SceneRenderer.addByteSprite(105, x + 72, y + 21, uiFrames[8], 36, (byte) 0, 4550);
        }
        else
        {
            // A partial bar copies gauge pixels from (0, 49) of image 105, the origin of uiFrames
            // row 7; a full bar draws row 8.
            SceneRenderer.addImageRegion(105, x + 72, y + 21, 0, 49, gauge, 5, 36, (byte) 0, 4540);
        }

        skillSideStep = (byte) ((skillSideStep + 1) % 4);
        // The bar width grows by gaugeRate on each draw and is capped at 40. While gaugeRate is 0 it
        // stays where it is.
        gauge += gaugeRate;
        gauge = (byte) Math.min(gauge, 40);
    }

    /**
     * Resets party stats and flags, one step per call. Returns true once all steps are done.
     */
    public final boolean advanceInit()
    {
        // barStep doubles as the step counter. Case 0 has no action, so the first call only advances
        // to step 1. Steps 1 to 4 take one call each, and step 5 rewinds barStep to 0 and reports
        // completion, so a full reset takes six calls.
        switch (barStep)
        {
            case 1:
                room = 11;
                previousRoom = 11;
                break;
            case 2:
                order = new byte[] {0, 1, 2};
                playerCount = 3;
                groupSize = 3;
                activeIndex = 0;
                skillLevel = 1;
                attackState = 0;
                break;
            case 3:
                // Clears every flag, which re-arms all one-time triggers and resets the NPC rows
                // that loadNpcs picks from flags.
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
                // A fresh roleData with the starting rows replaces the one used in play, dropping
                // the positions, life and options written during play.
                roleData =
                    new short[][] {
                        {0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
                        {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3},
                        {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}
                    };
                break;
            case 5:
                barStep = 0;
                return true;
        }

        ++barStep;
        return false;
    }

    /**
     * Reloads the stage one step per call. Returns true once all steps are done.
     */
    public final boolean advanceUnload()
    {
        // fadeStep is the step counter. Cases 0 and 6 have no action and only advance the counter.
        // Case 7 returns true without changing fadeStep, so later calls keep returning true until
        // fadeStep is set back elsewhere.
        switch (fadeStep)
        {
            case 1:
                TileMap.resetCamera(0, 0);
                inScene = false;
                // The last scene ends with busy set; no camera pan carries into a new room.
                busy = false;
                sceneTick = 0;
                countdown = 0;
                selected = false;
                // effects gets a new empty Vector, dropping the old room's records.
                effects = null;
                effects = new Vector();
                activeSprites.removeAllElements();
                active = true;
                // An ice cast cut short by a fall does not carry into the next room.
                iceMarksVisible = false;
                menuBlocked = false;
                System.gc();
                break;
            case 2:
                SceneRenderer.releaseImages();
                System.gc();
                break;
            case 3:
                loadEnemies(room);
                loadNpcs(room);
                System.gc();
                break;
            case 4:
                // Heroes are placed from room, previousRoom and door as enterRoom left them.
                loadRolesForStage(room);
                System.gc();
                break;
            case 5:
                // The map is loaded last, after the heroes.
                level.loadMap(room);
                System.gc();
                break;
            case 7:
                return true;
        }

        ++fadeStep;
        return false;
    }

    /** Queues a sprite entry {x, y, 0, type, 0}. */
    public static void spawnEffect(int x, int y, int type, int param)
    {
        // type becomes the kind column that draw matches, and the entry starts at step 0 with no
        // transform.
        activeSprites.addElement(new int[] {x, y, 0, type, 0});
    }

    public final void addEffect(int x, int y, int imageId, boolean flagged, int frameIndex, int frames, int delay, int offsetX, int offsetY)
    {
        // Record layout is {x, y, imageId, 1, frameIndex, frames, delay, offsetX, offsetY}. draw
        // gives columns 5 to 8 kind-specific uses, such as movement and frame for kind 33. effects
        // must exist, which needs the first step of advanceUnload.
        effects.addElement(new int[] {x, y, imageId, 1, frameIndex, frames, delay, offsetX, offsetY});
    }

    /**
     * Returns the index of the first object of tileType whose area the controlled hero's 16 by 8
     * box overlaps under that type's rules, or -1. It also sets targetWidth and targetHeight.
     * Types without a case never match.
     */
    public final int findTileHit(byte tileType)
    {
        if (TileMap.objects == null)
        {
            return -1;
        }
        else
        {
            int index = 0;

            while (index < TileMap.objects.length)
            {
                if (TileMap.objects[index][2] != tileType)
                {
                    ++index;
                    continue;
                }

                short objX = TileMap.objects[index][0];
                short objY = TileMap.objects[index][1];
                switch (tileType)
                {
                    // Type 0 counts only for hero 0, not in state 7, and with Actor.blocked at 0.
                    case 0:
                        targetWidth = 8;
                        targetHeight = 8;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 4, objY - 4, targetWidth, targetHeight)
                            && actors[activeIndex].state != 7
                            && Actor.blocked == 0
                            && activeIndex == 0)
                        {
                            return index;
                        }
                        break;
                    case 22:
                        targetWidth = 7;
                        targetHeight = 9;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 3, objY - 3, targetWidth, targetHeight)
                            && actors[activeIndex].state != 7
                            && Actor.blocked == 0
                            && TileMap.objects[index][3] == 0)
                        {
                            return index;
                        }
                        break;
                    case 24:
                        targetWidth = 8;
                        targetHeight = 8;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 4, objY - 4, targetWidth, targetHeight)
                            && actors[activeIndex].state != 7
                            && Actor.blocked == 0
                            && TileMap.objects[index][3] != 1)
                        {
                            return index;
                        }
                        break;
                    // Type 31 tests hero 1 by index and needs it in control, facing 3 and
                    // standing.
                    case 31:
                        targetWidth = 4;
                        targetHeight = 4;
                        if (activeIndex == 1
                            && actors[1].direction == 3
                            && actors[1].state == 5
                            && SceneRenderer.rectsOverlap(actors[1].x, actors[1].y, 16, 8, objX + 6, objY - 6, targetWidth, targetHeight)
                            && Actor.blocked == 0)
                        {
                            return index;
                        }
                        break;
                    // Type 38 uses a wide 52 by 44 area and needs state 2 with column 4 at 35.
                    case 38:
                        targetWidth = 52;
                        targetHeight = 44;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX - 15, objY + 10, targetWidth, targetHeight)
                            && actors[activeIndex].state != 7
                            && Actor.blocked == 0
                            && TileMap.objects[index][3] == 2
                            && TileMap.objects[index][4] == 35)
                        {
                            return index;
                        }
                        break;
                    // Type 44 needs attackState 1 and hero 0.
                    case 44:
                        targetWidth = 20;
                        targetHeight = 20;
                        if (attackState == 1
                            && SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 6, objY - 6, targetWidth, targetHeight)
                            && activeIndex == 0
                            && actors[activeIndex].state != 7)
                        {
                            return index;
                        }
                        break;
                    case 47:
                        targetWidth = 28;
                        targetHeight = 60;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 2, objY - 2, targetWidth, targetHeight))
                        {
                            return index;
                        }
                        break;
                    case 49:
                        targetWidth = 28;
                        targetHeight = 28;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 2, objY - 2, targetWidth, targetHeight))
                        {
                            return index;
                        }
                        break;
                    // Type 59 skips a hero already in state 17, so its state change is not
                    // repeated.
                    case 59:
                        targetWidth = 28;
                        targetHeight = 28;
                        if (SceneRenderer.rectsOverlap(actors[activeIndex].x, actors[activeIndex].y, 16, 8, objX + 2, objY - 2, targetWidth, targetHeight)
                            && actors[activeIndex].state != 7
                            && Actor.blocked == 0
                            && actors[activeIndex].state != 17)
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
        // getResourceAsStream returns null for a missing resource, so the first read fails and the
        // catch returns null. An end of file partway through leaves every row after the last one
        // read filled with zeros.
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] table = null;

        try
        {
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

            in.close();
        }
        catch (IOException e)
        {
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
            // count is a signed byte, so tables hold at most 127 rows. A negative count fails the
            // allocation, and the catch turns that into a null result.
            byte count = in.readByte();
            table = new byte[count][];

            for (int row = 0; row < count; ++row)
            {
                // Example: an entry count of 3 reads 15 bytes into the row.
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
            e.printStackTrace();
        }

        return table;
    }

    /** Loads a resource as rows of shorts: a short count, then per row a short length and that many shorts. */
    public final short[][] loadItemData(String path)
    {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        short[][] rows = null;

        try
        {
            short count = in.readShort();
            rows = new short[count][];
            int row = 0;

            while (row < count)
            {
                // Rows not reached before an error stay null in the returned array.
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

    /**
     * Key release on the play screen: the active hero stops walking.
     */
    public final void release() {
        if (actors != null) actors[activeIndex].release();
    }
}
