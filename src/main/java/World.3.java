import java.util.Random;
import java.util.Vector;

/**
 * Runs one game tick: attacks and hazards, party entry and exit points, pressure plates, room
 * triggers, the cutscene script, room exits, the camera, rejoining heroes and switching heroes.
 */
public final class World {
    GameScreen gameState;
    TileMap level;
    Actor[] actors;
    EnemySprite[] enemies;
    Player2[] bullets;
    private int hitWidth;
    private int frameCount;
    /**
     * Party order as indices into actors. order[0] is the leader; -1 marks an unused slot.
     */
    public static byte[] order = {0, 1, 2};
    public static byte activeIndex = 0;
    private short[][] cells;
    private Vector effects;
    byte direction;
    byte attackPower;
    byte facing = 0;
    private static Random random = new Random();
    public static boolean enemyLoadFlag = false;
    public static byte mapState = 0;
    /**
     * One row per hero. Column 8 is raised together with that hero's option count.
     */
    public static short[][] roleData = {{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
            {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
    public static byte playerCount = 3;
    /**
     * Used as the number of heroes currently in the controlled group, from 1 to 3.
     */
    public static byte initialStage = 3;
    /**
     * One row per story event. Column 1 is set to 1 when the event has run, so it never repeats.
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
    boolean moveLeft = false;
    boolean moveRight = false;
    byte choice = 0;
    private byte fallSpeed = 0;
    private byte[] animFrames;
    private byte[] roleStates;
    private boolean dirty = false;
    boolean onGround = false;
    /**
     * Number of separate hero groups: 1 together, 2 for a lone hero plus a pair, 3 for three
     * singles.
     */
    private byte facing2 = 1;
    boolean busy = false;
    boolean done = false;
    byte lastDirection = -1;
    boolean hasKey = false;
    public static boolean debugMode = false;
    byte phaseCount = 1;
    byte idleTicks = 0;
    private byte[] enemyHealth;
    byte bossPhase = 0;
    boolean exiting = false;
    boolean entering = false;
    boolean spawning = false;
    public boolean resetRequested = false;
    boolean flipped = false;
    boolean frozen = false;
    private byte pendingStage;

    public final void updateGame() {
        if (enemies != null || TileMap.objects != null) {
            updateTargeting((byte) 2, (byte) 0);
            updateTargeting((byte) 2, (byte) 1);
            // lastDirection holds the index of an object waiting to be opened, -1 when none.
            // isTouching is polled each tick with busy and input locks set. Once it reports true,
            // the object is activated, column 8 is marked, and the request and key are cleared so
            // it runs once.
            if (lastDirection != -1) {
                byte target = lastDirection;
                if (!done && hasKey) {
                    busy = true;
                    Actor.menuOpen = true;
                    Actor.inputLocked = true;
                    if (isTouching(TileMap.objects[target][0], TileMap.objects[target][1])) {
                        TileMap.activate(target, (byte) 0);
                        TileMap.objects[target][8] = 1;
                        done = true;
                        hasKey = false;
                        lastDirection = -1;
                    }
                }
            }
            // the active hero's attack frames damage enemies in reach
            for (int i = 0; i < enemies.length; i++) {
                // Damage lands only on the listed attack frames of each hero, three per swing:
                // hero 0 on 16, 20 and 24, hero 1 on 19, 23 and 27, hero 2 on 25, 31 and 36. If a
                // hero's attack animation is retimed, these numbers must move with it.
                if (actors[activeIndex].type == 8 && enemies[i].type != 7 && (activeIndex == 0
                        && (actors[activeIndex].attackFrame == 16 || actors[activeIndex].attackFrame == 20 || actors[activeIndex].attackFrame == 24)
                        || activeIndex == 1 && (actors[activeIndex].attackFrame == 19 || actors[activeIndex].attackFrame == 23 || actors[activeIndex].attackFrame == 27)
                        || activeIndex == 2 && (actors[activeIndex].attackFrame == 25 || actors[activeIndex].attackFrame == 31 || actors[activeIndex].attackFrame == 36))) {
                    switch (enemies[i].flags) {
                        case 0:
                        case 1:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health + actors[activeIndex].hitOffsetX, actors[activeIndex].x + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].health, enemies[i].x, 16, 8)) {
                                // An enemy's speed is its remaining life, reduced by the hero's
                                // damage. Flags-1 enemies are also turned to face the same way as
                                // the hero and set to state 6.
                                enemies[i].speed -= actors[activeIndex].damage;
                                if (enemies[i].flags == 1) {
                                    spawnEffect(enemies[i].health - 1, enemies[i].x - 12, 0, 0);
                                    enemies[i].direction = actors[activeIndex].direction;
                                    EnemySprite.soundEvent = 5;
                                    enemies[i].setState((byte) 6);
                                }
                                if (enemies[i].flags == 0) {
                                    spawnEffect(enemies[i].health - 1, enemies[i].x - 12, 0, 0);
                                }
                            }
                            break;
                        case 2:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health + actors[activeIndex].hitOffsetX, actors[activeIndex].x + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].health, enemies[i].x, 16, 16)
                                    && enemies[i].type == 6) {
                                // The effect is placed 14 to the left when the enemy faces
                                // direction 2, otherwise 12 to the right.
                                spawnEffect(enemies[i].health + (enemies[i].direction == 2 ? -14 : 12), enemies[i].x - 19, 0, 0);
                                enemies[i].speed -= actors[activeIndex].damage;
                            }
                            break;
                        case 5:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health + actors[activeIndex].hitOffsetX, actors[activeIndex].x + actors[activeIndex].hitOffsetY,
                                    actors[activeIndex].hitWidth, actors[activeIndex].hitHeight, enemies[i].health, enemies[i].x, 16, 16)
                                    && enemies[i].type == 6) {
                                spawnEffect(enemies[i].health - 3, enemies[i].x - 5, 0, 0);
                                enemies[i].speed -= actors[activeIndex].damage;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        if (enemies != null || TileMap.objects != null) {
            if (findRoleIndex((byte) 22) != -1) {
                fireShot(1);
            }
            if (findRoleIndex((byte) 38) != -1) {
                fireShot(1);
            }
            if (findRoleIndex((byte) 59) != -1) {
                fireShot(1);
                actors[activeIndex].setState((byte) 17);
            }
            if (findRoleIndex((byte) 44) != -1) {
                int source = findRoleIndex((byte) 44);
                // The exiting request fires every other kind-44 object with the same column-6
                // group, not the one touched. exiting is cleared inside the loop, but the loop
                // still visits every object, so all partners fire once per request.
                if (exiting) {
                    for (int i = 0; i < TileMap.objects.length; i++) {
                        if (TileMap.objects[i][2] == 44 && TileMap.objects[i][6] == TileMap.objects[source][6] && i != source) {
                            spawnEffect(TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 8, 13, 0);
                            if (TileMap.hotspots != null) {
                                for (int k = 0; k < TileMap.hotspots.length; k++) {
                                    // Only hotspots whose column 8 is 1 and whose 32x32 area
                                    // overlaps the partner's 16x16 box are switched to mode 2.
                                    if (TileMap.hotspots[k][8] == 1 && SceneRenderer.rectsOverlap(TileMap.hotspots[k][0], TileMap.hotspots[k][1], 32, 32,
                                            TileMap.objects[i][0], TileMap.objects[i][1], 16, 16)) {
                                        TileMap.setHotspotMode(k, (byte) 2);
                                    }
                                }
                            }
                            if (enemies != null) {
                                for (int k = 0; k < enemies.length; k++) {
                                    if (enemies[k].flags == 7 && enemies[k].type != 7 && enemies[k].type != 6
                                            && SceneRenderer.rectsOverlap(enemies[k].health + 4, enemies[k].x - 4, 24, 24,
                                            TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 4, 24, 24)) {
                                        enemies[k].setState((byte) 6);
                                    }
                                }
                                // In room 36 a partner overlapping the tracked boss position
                                // resets bossInfo[3], sets bossInfo[2] to 2, and turns enemies[0]
                                // toward the centre line at 112.
                                if (direction == 36 && EnemySprite.bossInfo[2] == 1 && SceneRenderer.rectsOverlap(EnemySprite.bossInfo[0] + 4, EnemySprite.bossInfo[1] - 4, 24, 24,
                                        TileMap.objects[i][0] + 4, TileMap.objects[i][1] - 4, 24, 24)) {
                                    EnemySprite.bossInfo[3] = 0;
                                    EnemySprite.bossInfo[2] = 2;
                                    enemies[0].direction = EnemySprite.bossInfo[0] > 112 ? (byte) 2 : (byte) 3;
                                    enemies[0].setState((byte) 13);
                                }
                            }
                        }
                        exiting = false;
                    }
                }
            }
            if (findPickup(29) != -1) {
                int pickup = findPickup(29);
                TileMap.objects[pickup][3] = 2;
            }
            if (findRoleIndex((byte) 24) != -1) {
                int heart = findRoleIndex((byte) 24);
                // A heart raises both maximum (frame, capped at 6) and current life by one. At the
                // cap it still marks the object taken and plays the effect.
                if (actors[activeIndex].frame != 6) {
                    actors[activeIndex].frame++;
                    actors[activeIndex].speed++;
                }
                spawnEffect(actors[activeIndex].health - 1, actors[activeIndex].x - 11, 5, 0);
                TileMap.objects[heart][3] = 1;
                // direction holds the current room number throughout this method. Each room with a
                // heart records it in its own flag so the heart stays taken.
                if (direction == 12) {
                    flags[11][1] = 1;
                } else if (direction == 13) {
                    flags[20][1] = 1;
                } else if (direction == 16) {
                    flags[21][1] = 1;
                } else if (direction == 110) {
                    flags[22][1] = 1;
                } else if (direction == 112) {
                    flags[23][1] = 1;
                } else if (direction == 34) {
                    flags[29][1] = 1;
                }
            }
            if (TileMap.findHotspot(actors[activeIndex].health, actors[activeIndex].x, 16, 8) != -1) {
                int hotspot = TileMap.findHotspot(actors[activeIndex].health, actors[activeIndex].x, 16, 8);
                if (TileMap.hotspots[hotspot][10] == 1) {
                    fireShot(1);
                }
            }
            // Once speed falls to 0 or below, the leader becomes type 7 and no contact damage is
            // checked this tick. Elsewhere speed is treated as current life and frame as its
            // maximum.
            if (actors[activeIndex].speed <= 0) {
                actors[activeIndex].type = 7;
            } else {
                // The size is captured first, and the loop below runs backwards. Removing an entry
                // then shifts only entries already visited, and effects spawned during the loop
                // land past size, so they are not checked until the next tick.
                int size = effects.size();
                // enemies touching the active hero
                for (int i = 0; i < enemies.length; i++) {
                    // No contact hurts while Actor.spawnDelay is running, or while the leader is
                    // type 7 or type 17. Several hits below set state 17 right after fireShot.
                    if (Actor.spawnDelay == 0 && actors[activeIndex].type != 7 && actors[activeIndex].type != 17) {
                        switch (enemies[i].flags) {
                            case 0:
                                if (enemies[i].type == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8,
                                        enemies[i].health - 25, enemies[i].x + 25, 66, 58)
                                        && enemies[i].animFrame == 13) {
                                    fireShot(1);
                                }
                                break;
                            case 1:
                                // This runs for every flags-1 enemy each tick, whether or not it
                                // touches the leader.
                                enemies[i].setAnimation(1, enemies[i].variant);
                                if (enemies[i].type == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8,
                                        enemies[i].health + enemies[i].hitOffsetX, enemies[i].x + enemies[i].hitOffsetY,
                                        enemies[i].hitWidth, enemies[i].hitHeight)
                                        && (enemies[i].variant == 19 || enemies[i].variant == 23 || enemies[i].variant == 26)) {
                                    fireShot(1);
                                }
                                break;
                            case 2:
                                if (enemies[i].type == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8,
                                        enemies[i].health - 16, enemies[i].x + 8, 48, 24)
                                        && enemies[i].animFrame == 23) {
                                    fireShot(1);
                                    actors[activeIndex].setState((byte) 17);
                                }
                                break;
                            case 5:
                                // This hit box is the 32x32 square at bossInfo[0], bossInfo[1]. It
                                // counts only while timer is 1, bossInfo[2] is 6 and bossInfo[3]
                                // is 2.
                                if (enemies[i].timer == 1 && EnemySprite.bossInfo[2] == 6 && EnemySprite.bossInfo[3] == 2 && SceneRenderer.rectsOverlap(actors[activeIndex].health,
                                        actors[activeIndex].x, 16, 8, EnemySprite.bossInfo[0], EnemySprite.bossInfo[1], 32, 32)) {
                                    fireShot(1);
                                    actors[activeIndex].setState((byte) 17);
                                }
                                break;
                            case 6:
                                if (enemies[i].type == 8 && SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8,
                                        enemies[i].health - 8, enemies[i].x + 4, 32, 24)) {
                                    fireShot(1);
                                }
                                break;
                            case 7:
                                if (enemies[i].type != 7 && SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8,
                                        enemies[i].health + 1, enemies[i].x - 1, 30, 30)) {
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
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, effect[0], effect[1], 8, 8) && Actor.spawnDelay == 0
                                    && actors[activeIndex].type != 7) {
                                fireShot(1);
                                spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                                effects.removeElementAt(i);
                            }
                            break;
                        case 96:
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, effect[0], effect[1], 12, 12) && Actor.spawnDelay == 0
                                    && actors[activeIndex].type != 7) {
                                fireShot(1);
                                spawnEffect(effect[0] - 8, effect[1] + 8, 10, 0);
                                effects.removeElementAt(i);
                            }
                            break;
                        case 104:
                            // This hazard hurts only on the tick its field 7 equals 6, and it
                            // stays in the list afterwards, unlike cases 33 and 96.
                            if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, effect[0] + 4, effect[1] - 4, 8, 8)
                                    && effect[7] == 6 && Actor.spawnDelay == 0 && actors[activeIndex].type != 7) {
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
        if (findRoleIndex((byte) 0) != -1) {
            int entry = findRoleIndex((byte) 0);
            frozen = true;
            // flipped is the one-shot request to enter. The leader is placed on the entry object 4
            // higher, then the request is cleared.
            if (flipped) {
                actors[activeIndex].health = TileMap.objects[entry][0];
                actors[activeIndex].x = TileMap.objects[entry][1] - 4;
                if (initialStage == 1) {
                    actors[activeIndex].setState((byte) 12);
                    flipped = false;
                } else if (initialStage == 2) {
                    actors[order[1]].health = actors[activeIndex].health + 16;
                    actors[order[1]].x = actors[activeIndex].x;
                    actors[order[1]].setState((byte) 24);
                    actors[activeIndex].setState((byte) 12);
                    actors[order[1]].dead = false;
                    order = new byte[]{-1, -1, -1};
                    initialStage = 1;
                    if (facing2 < 3) {
                        facing2++;
                    }
                    flipped = false;
                } else if (initialStage == 3) {
                    actors[1].health = actors[2].health = actors[activeIndex].health + 16;
                    actors[1].x = actors[2].x = actors[activeIndex].x;
                    actors[1].setState((byte) 24);
                    actors[activeIndex].setState((byte) 12);
                    actors[1].dead = false;
                    order = new byte[]{1, 2, -1};
                    initialStage = 1;
                    facing2 = 2;
                    flipped = false;
                }
                idleTicks = 0;
            }
        } else {
            frozen = false;
        }
        // exit point: one hero leaves the party here
        if (findRoleIndex((byte) 31) != -1) {
            // The exit object used is the entry right after the kind-31 object found.
            int exit = findRoleIndex((byte) 31) + 1;
            spawning = true;
            if (entering) {
                actors[1].health = TileMap.objects[exit][0] - 16;
                actors[1].x = TileMap.objects[exit][1] - 4;
                // With all three, actor 1 leaves alone and actors 0 and 2 stay 20 to the left as a
                // pair led by 2. That gives order {2, 0}, two groups, and control to hero 2.
                if (initialStage == 3) {
                    actors[0].health = actors[2].health = actors[activeIndex].health - 20;
                    actors[0].x = actors[2].x = actors[activeIndex].x;
                    actors[2].setState((byte) 24);
                    actors[1].setState((byte) 14);
                    order = new byte[]{2, 0, -1};
                    initialStage = 2;
                    activeIndex = 2;
                    actors[2].dead = false;
                    facing2 = 2;
                }
                // The three-hero branch above has already set initialStage to 2, so only a leader
                // who arrived alone reaches this.
                if (initialStage == 1) {
                    actors[1].setState((byte) 14);
                    initialStage = 2;
                    activeIndex = order[0];
                }
                TileMap.objects[exit][3] = 0;
                int linked = TileMap.findLinked((byte) exit);
                // The exit closes the object linked to it. If the linked object's column 12 is
                // set, the object after it is toggled between states 0 and 1.
                if (TileMap.objects[linked][3] != 0) {
                    TileMap.activate((byte) linked, (byte) 0);
                }
                if (TileMap.objects[linked][12] != 0) {
                    TileMap.activate((byte) (linked + 1), TileMap.objects[linked + 1][3] == 0 ? (byte) 1 : (byte) 0);
                }
                entering = false;
                idleTicks = 0;
            }
        } else {
            spawning = false;
        }
        // pressure plates: held down by heroes or heavy enough items
        if (TileMap.objects != null) {
            for (int i = 0; i < TileMap.objects.length; i++) {
                if (TileMap.objects[i][2] == 7) {
                    boolean pressed = false;
                    short plateX = TileMap.objects[i][0];
                    short plateY = TileMap.objects[i][1];
                    hitWidth = 32;
                    frameCount = 32;
                    // The plate is 32 wide with a 24x24 sensitive square inside it: (32 - 24) / 2
                    // = 4, so the square starts 4 in from the plate's corner.
                    int inset = (hitWidth - 24) / 2;
                    for (int k = 0; k < actors.length; k++) {
                        if (SceneRenderer.rectsOverlap(actors[k].health, actors[k].x, 16, 8, plateX + inset, plateY - inset, 24, 24)
                                && initialStage - TileMap.objects[i][11] >= 1 && !actors[k].dead) {
                            pressed = true;
                            break;
                        }
                    }
                    // Items are probed at the four corners of the inner square, (+4, -4), (+28,
                    // -4), (+4, -28) and (+28, -28). Only the first corner that holds an item is
                    // weighed, and its column 6 must be at least column 11 plus 1.
                    if (TileMap.findItemAt(plateX + inset, plateY - inset) != -1) {
                        byte item = (byte) TileMap.findItemAt(plateX + inset, plateY - inset);
                        if (TileMap.hotspots[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findItemAt(plateX + hitWidth - inset, plateY - inset) != -1) {
                        byte item = (byte) TileMap.findItemAt(plateX + hitWidth - inset, plateY - inset);
                        if (TileMap.hotspots[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findItemAt(plateX + inset, plateY - frameCount + inset) != -1) {
                        byte item = (byte) TileMap.findItemAt(plateX + inset, plateY - frameCount + inset);
                        if (TileMap.hotspots[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    } else if (TileMap.findItemAt(plateX + hitWidth - inset, plateY - frameCount + inset) != -1) {
                        byte item = (byte) TileMap.findItemAt(plateX + hitWidth - inset, plateY - frameCount + inset);
                        if (TileMap.hotspots[item][6] >= TileMap.objects[i][11] + 1) {
                            pressed = true;
                        }
                    }
                    // A pressed plate sets itself to 1 and its linked object to 0. A released one
                    // reverses both, but leaves the linked object alone once the level is
                    // complete.
                    if (pressed) {
                        TileMap.objects[i][3] = 1;
                        if (TileMap.findLinked((byte) i) != -1) {
                            int linked = TileMap.findLinked((byte) i);
                            if (TileMap.objects[linked][3] != 0) {
                                TileMap.objects[linked][3] = 0;
                            }
                        }
                    } else {
                        TileMap.objects[i][3] = 0;
                        if (TileMap.findLinked((byte) i) != -1) {
                            int linked = TileMap.findLinked((byte) i);
                            if (TileMap.objects[linked][3] != 1 && !level.isComplete()) {
                                TileMap.objects[linked][3] = 1;
                            }
                        }
                    }
                }
            }
        }
        if (enemies != null || TileMap.objects != null) {
            for (int i = 0; i < enemies.length; i++) {
                for (int k = Actor.hitBoxes.size() - 1; k >= 0; k--) {
                    int[] box = (int[]) Actor.hitBoxes.elementAt(k);
                    switch (box[2]) {
                        case 89:
                        case 98:
                            switch (enemies[i].flags) {
                                case 2:
                                    if (SceneRenderer.rectsOverlap(box[0], box[1], 16, 16, enemies[i].health, enemies[i].x, 16, 16)
                                            && (enemies[i].type == 5 || enemies[i].type == 12)) {
                                        // The enemy is pushed away from the box's centre: a box
                                        // whose centre is at or right of the enemy's sends it
                                        // direction 2, otherwise direction 3.
                                        if (box[0] + 8 >= enemies[i].health + 8) {
                                            enemies[i].direction = 2;
                                        } else {
                                            enemies[i].direction = 3;
                                        }
                                        enemies[i].setState((byte) 6);
                                        spawnEffect(enemies[i].health + 3, enemies[i].x - 25, 1, 0);
                                    }
                                    // continue goes straight to the next hit box; nothing follows
                                    // the inner switch.
                                    continue;
                                case 5:
                                    if (SceneRenderer.rectsOverlap(box[0], box[1], 16, 16, enemies[i].health, enemies[i].x, 16, 24)
                                            && enemies[i].type != 6 && enemies[i].timer == 2) {
                                        enemies[i].setState((byte) 6);
                                        enemies[i].timer = 0;
                                        spawnEffect(enemies[i].health + 3, enemies[i].x - 14, 1, 0);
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
        // A reset puts the leader 8 right and 8 down from object 0 and queues scene 6. From three
        // heroes, actors 0 and 1 stand 16 to the right as pair {0, 1}, so two groups remain.
        if (resetRequested) {
            actors[activeIndex].health = TileMap.objects[0][0] + 8;
            actors[activeIndex].x = TileMap.objects[0][1] + 8;
            nextState = 6;
            gameOver = true;
            if (initialStage == 3) {
                actors[0].health = actors[activeIndex].health + 16;
                actors[0].x = actors[activeIndex].x;
                actors[1].health = actors[activeIndex].health + 16;
                actors[1].x = actors[activeIndex].x;
                actors[0].setState((byte) 24);
                actors[0].dead = false;
                order = new byte[]{0, 1, -1};
            }
            initialStage = 1;
            facing2 = 2;
            resetRequested = false;
            idleTicks = 0;
        }
        // room triggers for messages and cutscenes
        switch (direction) {
            case 10:
                // Scene chain: room 24 sets flag 26, room 14 needs it to set flag 27, and here
                // flag 27 is needed for scene 17.
                if (collidesWithPlayer(96, 224, 32, 16) && flags[27][1] == 1 && flags[28][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 17;
                    gameOver = true;
                    flags[28][1] = 1;
                    // This break keeps the second trigger on the same rectangle from also firing
                    // in the same tick.
                    break;
                }
                if (collidesWithPlayer(96, 224, 32, 16) && flags[12][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 7;
                    gameOver = true;
                    flags[12][1] = 1;
                }
                break;
            case 12:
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
                    nextState = 1;
                    gameOver = true;
                    flags[4][1] = 1;
                }
                if (collidesWithPlayer(304, 400, 16, 32) && flags[5][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 2;
                    gameOver = true;
                    flags[5][1] = 1;
                }
                if (collidesWithPlayer(464, 384, 16, 32) && flags[6][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 3;
                    gameOver = true;
                    flags[6][1] = 1;
                }
                if (collidesWithPlayer(640, 464, 16, 128) && flags[7][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    showMessage(15, 2, 2);
                    flags[7][1] = 1;
                }
                if (collidesWithPlayer(704, 240, 32, 16) && flags[8][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 4;
                    gameOver = true;
                    TileMap.objects[0][3] = 1;
                    flags[8][1] = 1;
                    phaseCount = 2;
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
                // paused is latched: standing in either of the first two rectangles sets it,
                // standing in either of the other two clears it, and anywhere else leaves it as it
                // was.
                if (!collidesWithPlayer(736, 176, 64, 16) && !collidesWithPlayer(464, 224, 16, 48)) {
                    if (collidesWithPlayer(416, 240, 48, 16) || collidesWithPlayer(736, 112, 64, 16)) {
                        paused = false;
                    }
                } else {
                    paused = true;
                }
                // The else-if chain lets at most one scene start per tick. Scene 9 waits for flag
                // 12 from room 10, and scene 14 waits for flag 18 set just below.
                if (collidesWithPlayer(992, 384, 64, 16) && flags[13][1] != 1) {
                    nextState = 8;
                    gameOver = true;
                    flags[13][1] = 1;
                } else if (collidesWithPlayer(992, 416, 64, 16) && flags[14][1] != 1 && flags[12][1] == 1) {
                    nextState = 9;
                    gameOver = true;
                    flags[14][1] = 1;
                } else if (collidesWithPlayer(96, 480, 16, 80) && flags[18][1] != 1) {
                    nextState = 13;
                    gameOver = true;
                    flags[18][1] = 1;
                    TileMap.objects[1][3] = 0;
                    TileMap.objects[2][3] = 0;
                } else if (collidesWithPlayer(1104, 464, 16, 48) && flags[18][1] == 1 && flags[19][1] != 1) {
                    nextState = 14;
                    gameOver = true;
                    flags[19][1] = 1;
                }
                // While the leader is inside this area, active is false; leaving it sets active
                // back to true.
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 224, 208, 144, 128)) {
                    active = false;
                    break;
                }
                active = true;
                break;
            case 14:
                if (!collidesWithPlayer(496, 352, 16, 32) && !collidesWithPlayer(304, 352, 16, 32)) {
                    if (!collidesWithPlayer(528, 352, 16, 32) && !collidesWithPlayer(256, 352, 16, 32)) {
                        if (collidesWithPlayer(352, 544, 16, 32) && flags[27][1] != 1 && flags[26][1] == 1) {
                            nextState = 16;
                            gameOver = true;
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
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 288, 288, 16, 32) && flags[16][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 11;
                    gameOver = true;
                    flags[16][1] = 1;
                    phaseCount = 3;
                }
                if (collidesWithPlayer(128, 336, 48, 48) && TileMap.objects[2][3] != 1) {
                    TileMap.objects[2][3] = 1;
                }
                break;
            case 21:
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
                    nextState = 20;
                    gameOver = true;
                    flags[30][1] = 1;
                }
                break;
            case 24:
                if (collidesWithPlayer(656, 128, 64, 48) && flags[26][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 15;
                    gameOver = true;
                    // The option count and roleData column 8 are raised together so both stay in
                    // step.
                    actors[1].optionCount = 3;
                    roleData[1][8] = 3;
                    flags[26][1] = 1;
                }
                break;
            case 31:
                if (!SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 128, 176, 208, 96)
                        && !SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 368, 320, 224, 112)) {
                    active = true;
                } else {
                    active = false;
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 128, 176, 208, 96) && TileMap.objects[0][3] != 1) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 368, 320, 224, 112)) {
                        // Entering the second area sets enemies[0].timer to 1 and closes object 2.
                        // Object 0 reopens once enemies[1] has become type 7.
                        enemies[0].timer = 1;
                        if (TileMap.objects[2][3] != 1) {
                            TileMap.objects[2][3] = 1;
                        }
                    }
                }
                if (enemies[1].type == 7 && TileMap.objects[0][3] != 0) {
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
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 16, 192, 208, 112)) {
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
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 208, 192, 32, 16) && flags[15][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 10;
                    gameOver = true;
                    flags[15][1] = 1;
                    // attackState 1 from this scene is what unlocks message 141 in the same room.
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
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 178, 352, 92, 208)) {
                    active = false;
                    break;
                }
                active = true;
                break;
            case 113:
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health, actors[activeIndex].x, 16, 8, 240, 128, 64, 48) && flags[17][1] != 1) {
                    actors[activeIndex].setState((byte) 5);
                    nextState = 12;
                    gameOver = true;
                    flags[17][1] = 1;
                    phaseCount = 4;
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
        // The level itself does not update during the swap animation, in debug mode, or while the
        // camera is locked.
        if (!attacking && !debugMode && !TileMap.cameraLocked) {
            level.update();
        }
        // cutscene script: cameraX counts the ticks, cameraY holds the length
        if (gameOver) {
            byte scene = nextState;
            // The tick counter does not advance while GameScreen.screenMode is 10, so the script
            // waits there. Every event below is keyed to an exact counter value, and that is why
            // the timings stay in step.
            if (GameScreen.screenMode != 10) {
                cameraX++;
            }
            // Events are tested against exact tick numbers each tick, so their order inside a case
            // does not matter. A tick beyond the scene's length, set in cameraY, never runs.
            switch (scene) {
                case 0:
                    cameraY = 24;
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
                    // At tick 17 actors 1 and 2 are hidden, before the walks that end at tick 25.
                    if (cameraX == 17) {
                        actors[1].dead = true;
                        actors[2].dead = true;
                    }
                    cueMessage(27, 9, 2, 2);
                    break;
                case 1:
                    cameraY = 22;
                    if (cameraX > 0 && cameraX < 21) {
                        busy = true;
                        isTouching(176, 480);
                    }
                    cueMessage(20, 12, 2, 2);
                    if (cameraX == 21) {
                        busy = false;
                    }
                    break;
                case 2:
                    cameraY = 22;
                    if (cameraX > 0 && cameraX < 21) {
                        busy = true;
                        isTouching(416, 352);
                    }
                    cueMessage(20, 13, 2, 2);
                    if (cameraX == 21) {
                        busy = false;
                    }
                    break;
                case 3:
                    cameraY = 22;
                    if (cameraX > 0 && cameraX < 21) {
                        busy = true;
                        isTouching(528, 384);
                    }
                    cueMessage(20, 14, 2, 2);
                    if (cameraX == 21) {
                        busy = false;
                    }
                    break;
                case 4:
                    cameraY = 40;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptActionUntil(9, 25, 0, activeIndex, (byte) 4, (byte) 2, 668);
                    scriptActionAt(25, 0, activeIndex, (byte) 5, (byte) 0);
                    cueMessage(26, 16, 2, 2);
                    if (cameraX == 27) {
                        spawnEffect(661, 179, 9, 0);
                    }
                    if (cameraX == 28) {
                        TileMap.objects[1][3] = 1;
                    }
                    if (cameraX == 32) {
                        spawnEffect(actors[activeIndex].health - 3, actors[activeIndex].x - 5, 9, 0);
                    }
                    scriptActionAt(32, 0, activeIndex, (byte) 5, (byte) 1);
                    cueMessage(38, 17, -1, 9);
                    cueMessage(39, 18, -1, 9);
                    break;
                case 5:
                    cameraY = 6;
                    cueMessage(1, 21, -1, 10);
                    if (cameraX == 2) {
                        // Tick 2 refills every hero's speed up to its frame value, which the heart
                        // pickup raises, and then saves. A failing save is swallowed so the scene
                        // still finishes.
                        for (int i = 0; i < roleData.length; i++) {
                            actors[i].speed = actors[i].frame;
                        }
                        try {
                            gameState.save();
                        } catch (Exception e) {}
                    }
                    if (cameraX == 4) {
                        spawnEffect(actors[activeIndex].health - 6, actors[activeIndex].x - 9, 3, 0);
                    }
                    break;
                case 6:
                    cameraY = 17;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 6) {
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    scriptAction(7, 16, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(16, 0, activeIndex, (byte) 5, (byte) 0);
                    break;
                case 7:
                    cameraY = 50;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 24) {
                        // Followers are placed beside the leader at tick 18 and shown at tick 24.
                        // They walk from 18 to 25 and are hidden again at tick 43.
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    if (cameraX == 18) {
                        actors[order[1]].health = actors[activeIndex].health - 16;
                        actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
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
                    if (cameraX == 42) {
                        bullets[0].visible = false;
                    }
                    if (cameraX == 43) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    scriptAction(42, 49, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(42, 49, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(49, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(49, 0, order[2], (byte) 5, (byte) 0);
                    break;
                case 8:
                    cameraY = 36;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    // The walk direction is chosen from which side of 1016 the leader stands on.
                    // At 1000, 1016 - 1000 = 16 >= 0 gives direction 3; at 1020 it gives 2. The
                    // same pattern against the vertical coordinate uses directions 1 and 0 in
                    // scenes 13 and 14.
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 1016 - actors[activeIndex].health >= 0 ? (byte) 3 : (byte) 2, 1016);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 9) {
                        actors[order[1]].health = actors[activeIndex].health - 16;
                        actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(9, 16, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(9, 16, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(16, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(16, 0, order[2], (byte) 5, (byte) 0);
                    if (cameraX == 14) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(18, 22, 4, 4);
                    cueMessage(19, 23, 2, 2);
                    cueMessage(20, 24, 1, 1);
                    cueMessage(21, 25, 4, 4);
                    cueMessage(22, 26, 1, 1);
                    cueMessage(23, 27, 4, 4);
                    cueMessage(24, 28, 0, 0);
                    cueMessage(25, 29, 1, 1);
                    if (cameraX == 29) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                        bullets[1].visible = false;
                    }
                    scriptAction(28, 35, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(28, 35, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(35, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(35, 0, order[2], (byte) 5, (byte) 0);
                    break;
                case 9:
                    cameraY = 100;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 1008 - actors[activeIndex].health >= 0 ? (byte) 3 : (byte) 2, 1008);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 1);
                    scriptAction(9, 19, 0, activeIndex, (byte) 4, (byte) 1);
                    scriptActionAt(19, 0, activeIndex, (byte) 5, (byte) 1);
                    if (cameraX == 19) {
                        actors[order[1]].health = actors[activeIndex].health - 16;
                        actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].direction = actors[order[2]].direction = 1;
                    }
                    scriptAction(19, 26, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(19, 26, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(26, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(26, 0, order[2], (byte) 5, (byte) 1);
                    if (cameraX == 24) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(27, 53, 1, 1);
                    cueMessage(28, 54, 3, 3);
                    cueMessage(29, 55, 1, 1);
                    cueMessage(30, 56, 3, 3);
                    scriptAction(30, 40, 2, 2, (byte) 4, (byte) 0);
                    scriptActionAt(40, 2, 2, (byte) 5, (byte) 0);
                    scriptAction(40, 90, 2, 2, (byte) 4, (byte) 3);
                    scriptActionAt(90, 2, 2, (byte) 5, (byte) 2);
                    if (cameraX == 92) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                        bullets[2].health = 1216;
                        bullets[2].x = 448;
                    }
                    scriptAction(91, 98, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(91, 98, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(98, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(98, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 10:
                    cameraY = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 5, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(5, 0, activeIndex, (byte) 5, (byte) 1);
                    if (cameraX == 8) {
                        spawnEffect(213, 147, 9, 0);
                    }
                    if (cameraX == 9) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (cameraX == 18) {
                        spawnEffect(actors[activeIndex].health - 3, actors[activeIndex].x - 5, 9, 0);
                    }
                    cueMessage(28, 58, -1, 9);
                    break;
                case 11:
                    cameraY = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptAction(1, 5, 0, activeIndex, (byte) 4, (byte) 2);
                    scriptActionAt(5, 0, activeIndex, (byte) 5, (byte) 2);
                    if (cameraX == 8) {
                        spawnEffect(245, 259, 9, 0);
                    }
                    if (cameraX == 9) {
                        TileMap.objects[3][3] = 1;
                    }
                    if (cameraX == 18) {
                        spawnEffect(actors[activeIndex].health - 3, actors[activeIndex].x - 5, 9, 0);
                    }
                    cueMessage(28, 59, -1, 9);
                    break;
                case 12:
                    cameraY = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 8) {
                        spawnEffect(261, 83, 9, 0);
                    }
                    if (cameraX == 9) {
                        TileMap.objects[1][3] = 1;
                    }
                    if (cameraX == 18) {
                        spawnEffect(actors[activeIndex].health - 3, actors[activeIndex].x - 5, 9, 0);
                    }
                    cueMessage(28, 60, -1, 9);
                    break;
                case 13:
                    cameraY = 121;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 448 - actors[activeIndex].x >= 0 ? (byte) 1 : (byte) 0, 448);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 2);
                    if (cameraX == 9) {
                        actors[order[1]].health = actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 2;
                    }
                    scriptAction(9, 16, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(9, 16, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(16, 0, order[1], (byte) 5, (byte) 2);
                    scriptActionAt(16, 0, order[2], (byte) 5, (byte) 2);
                    if (cameraX == 14) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(17, 61, 2, 2);
                    cueMessage(18, 62, 4, 4);
                    cueMessage(19, 63, 1, 1);
                    cueMessage(20, 64, 4, 4);
                    cueMessage(21, 65, 1, 1);
                    cueMessage(22, 66, 4, 4);
                    if (cameraX == 23) {
                        bullets[1].visible = false;
                    }
                    scriptAction(22, 28, 2, 1, (byte) 4, (byte) 1);
                    scriptActionAt(28, 2, 1, (byte) 5, (byte) 1);
                    scriptAction(28, 112, 2, 1, (byte) 4, (byte) 3);
                    scriptActionAt(112, 2, 1, (byte) 5, (byte) 2);
                    if (cameraX == 114) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                        bullets[1].health = 1216;
                        bullets[1].x = 448;
                    }
                    scriptAction(113, 120, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(113, 120, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(120, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(120, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 14:
                    cameraY = 60;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptActionUntil(1, 9, 0, activeIndex, (byte) 4, 448 - actors[activeIndex].x >= 0 ? (byte) 1 : (byte) 0, 448);
                    scriptActionAt(9, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptAction(9, 31, 0, activeIndex, (byte) 4, (byte) 3);
                    scriptActionAt(31, 0, activeIndex, (byte) 5, (byte) 3);
                    if (cameraX == 31) {
                        actors[order[1]].health = actors[order[2]].health = actors[activeIndex].health - 16;
                        actors[order[1]].x = actors[activeIndex].x - 16;
                        actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 3;
                    }
                    scriptAction(31, 38, 0, order[1], (byte) 24, (byte) 3);
                    scriptAction(31, 38, 0, order[2], (byte) 24, (byte) 3);
                    scriptActionAt(38, 0, order[1], (byte) 5, (byte) 3);
                    scriptActionAt(38, 0, order[2], (byte) 5, (byte) 3);
                    if (cameraX == 32) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(39, 67, 4, 4);
                    if (cameraX == 41) {
                        // Starting mapState at 5 runs five ticks of the shake handled near the end
                        // of this method.
                        mapState = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    cueMessage(50, 68, 4, 4);
                    cueMessage(51, 69, 1, 1);
                    if (cameraX == 52) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    scriptAction(51, 58, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(51, 58, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(58, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(58, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 15:
                    cameraY = 29;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 1);
                    if (cameraX == 8) {
                        spawnEffect(677, 83, 9, 0);
                    }
                    if (cameraX == 9) {
                        TileMap.objects[0][3] = 1;
                    }
                    if (cameraX == 18) {
                        spawnEffect(actors[activeIndex].health - 3, actors[activeIndex].x - 5, 9, 0);
                    }
                    cueMessage(28, 86, -1, 9);
                    break;
                case 16:
                    cameraY = 58;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 3);
                    scriptAction(1, 15, 0, activeIndex, (byte) 4, (byte) 3);
                    scriptActionAt(15, 0, activeIndex, (byte) 5, (byte) 1);
                    if (cameraX == 16) {
                        actors[order[1]].health = actors[activeIndex].health - 16;
                        actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x - 16;
                        actors[order[1]].direction = actors[order[2]].direction = 1;
                    }
                    scriptAction(15, 22, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(15, 22, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(22, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(22, 0, order[2], (byte) 5, (byte) 1);
                    if (cameraX == 18) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(25, 87, 4, 4);
                    cueMessage(26, 88, 2, 2);
                    cueMessage(27, 89, 4, 4);
                    cueMessage(28, 90, 1, 1);
                    cueMessage(29, 91, 4, 4);
                    cueMessage(30, 92, 1, 1);
                    cueMessage(31, 93, 4, 4);
                    if (cameraX == 41) {
                        mapState = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 1;
                        TileMap.objects[1][4] = 0;
                        TileMap.objects[1][3] = 1;
                    }
                    cueMessage(50, 94, 4, 4);
                    if (cameraX == 51) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    scriptAction(50, 57, 0, order[1], (byte) 24, (byte) 1);
                    scriptAction(50, 57, 0, order[2], (byte) 24, (byte) 1);
                    scriptActionAt(57, 0, order[1], (byte) 5, (byte) 1);
                    scriptActionAt(57, 0, order[2], (byte) 5, (byte) 1);
                    break;
                case 17:
                    cameraY = 95;
                    scriptActionAt(1, 0, activeIndex, (byte) 5, (byte) 0);
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 24) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    if (cameraX == 18) {
                        actors[order[1]].health = actors[activeIndex].health - 16;
                        actors[order[2]].health = actors[activeIndex].health + 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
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
                    if (cameraX == 41) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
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
                    if (cameraX == 83) {
                        mapState = 5;
                        TileMap.objects[0][4] = 0;
                        TileMap.objects[0][3] = 0;
                    }
                    break;
                case 18:
                    cameraY = 36;
                    scriptAction(1, 9, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(10, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 12) {
                        actors[order[1]].health = actors[activeIndex].health + 16;
                        actors[order[2]].health = actors[activeIndex].health - 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(12, 19, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(12, 19, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(19, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(19, 0, order[2], (byte) 5, (byte) 0);
                    if (cameraX == 14) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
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
                    if (cameraX == 29) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    scriptAction(35, 45, 1, 0, (byte) 5, (byte) 1);
                    break;
                case 19:
                    cameraY = 190;
                    if (cameraX == 1) {
                        actors[activeIndex].setState((byte) 5);
                        // Index 0 is left out here because enemies[0] is scripted for the rest of
                        // this scene.
                        for (int i = 1; i < enemies.length; i++) {
                            if (enemies[i].type != 7) {
                                enemies[i].setState((byte) 7);
                            }
                        }
                        enemies[0].speed = 1;
                    }
                    cueMessage(10, 124, 7, 6);
                    scriptAction(10, 23, 1, 0, (byte) 24, (byte) 2);
                    if (cameraX == 23) {
                        enemies[0].health = 96;
                        enemies[0].x = 96;
                    }
                    scriptActionAt(23, 1, 0, (byte) 87, (byte) 1);
                    cueMessage(25, 125, 2, 2);
                    // The circle grows by 20 per tick from 0 at tick 27 to 360 at tick 45, centred
                    // on the view. Between ticks 61 and 79 it shrinks back, (79 - cameraX) * 20
                    // going from 360 to 0.
                    if (cameraX >= 27 && cameraX <= 45) {
                        SceneRenderer.addShape((byte) 2, TileMap.cameraX - 150 + TileMap.viewWidth / 2, TileMap.cameraY - 150 + TileMap.viewHeight / 2, 300, 300, 0,
                                (cameraX - 27) * 20, true, 20, 0, 9999);
                    }
                    if (cameraX > 45) {
                        busy = true;
                        isTouching(104, 88);
                    }
                    // At tick 45, behind the full overlay, the party is reset to all three heroes
                    // in order {0, 1, 2}, all visible, each at a fixed position.
                    if (cameraX == 45) {
                        activeIndex = 0;
                        order = new byte[]{0, 1, 2};
                        actors[order[0]].dead = false;
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                        actors[0].health = 96;
                        actors[0].x = 128;
                        actors[1].health = 64;
                        actors[1].x = 64;
                        actors[2].health = 128;
                        actors[2].x = 64;
                    }
                    scriptActionAt(45, 0, 0, (byte) 5, (byte) 0);
                    scriptActionAt(45, 0, 1, (byte) 5, (byte) 1);
                    scriptActionAt(45, 0, 2, (byte) 5, (byte) 1);
                    if (cameraX >= 46 && cameraX <= 60) {
                        SceneRenderer.addBox((byte) 1, TileMap.cameraX, TileMap.cameraY, 300, 300, true, 20, 0, 9999);
                    }
                    if (cameraX >= 61 && cameraX <= 79) {
                        SceneRenderer.addShape((byte) 2, TileMap.cameraX - 150 + TileMap.viewWidth / 2, TileMap.cameraY - 150 + TileMap.viewHeight / 2, 300, 300, 0,
                                (79 - cameraX) * 20, true, 20, 0, 9999);
                    }
                    cueMessage(80, 126, 0, 0);
                    cueMessage(81, 127, 1, 1);
                    cueMessage(82, 128, 7, 6);
                    if (cameraX == 83) {
                        bullets[0].health = 96;
                        bullets[0].x = 64;
                    }
                    scriptAction(82, 98, 2, 0, (byte) 36, (byte) 1);
                    scriptActionAt(98, 2, 0, (byte) 5, (byte) 1);
                    cueMessage(99, 129, -1, 12);
                    if (cameraX == 105) {
                        mapState = 8;
                    }
                    if (cameraX >= 102 && cameraX <= 108) {
                        enemies[0].moveTo(96, 64);
                    }
                    scriptAction(108, 150, 0, 1, (byte) 7, (byte) 2);
                    scriptAction(108, 150, 0, 2, (byte) 7, (byte) 2);
                    scriptAction(108, 150, 1, 0, (byte) 7, (byte) 2);
                    cueMessage(124, 130, 7, 6);
                    cueMessage(125, 131, -1, 12);
                    if (cameraX == 126) {
                        // Setting both coordinates to -100 moves this enemy out of the visible
                        // area without removing it from the array.
                        enemies[0].health = enemies[0].x = -100;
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
                    if (cameraX == 182) {
                        // These actors are parked at -100 for the same purpose.
                        bullets[0].health = bullets[0].x = actors[1].health = actors[1].x = actors[2].health = actors[2].x = -100;
                    }
                    scriptActionAt(183, 0, 1, (byte) 5, (byte) 1);
                    scriptActionAt(183, 0, 2, (byte) 5, (byte) 1);
                    cueMessage(185, 138, 0, 0);
                    break;
                case 20:
                    cameraY = 113;
                    scriptAction(1, 15, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(15, 0, activeIndex, (byte) 5, (byte) 2);
                    scriptAction(15, 45, 0, activeIndex, (byte) 4, (byte) 2);
                    scriptActionAt(45, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 45) {
                        actors[order[1]].health = actors[activeIndex].health + 16;
                        actors[order[2]].health = actors[activeIndex].health - 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(45, 52, 0, order[1], (byte) 24, (byte) 2);
                    scriptAction(45, 52, 0, order[2], (byte) 24, (byte) 2);
                    scriptActionAt(52, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(52, 0, order[2], (byte) 5, (byte) 0);
                    if (cameraX == 50) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(53, 70, 1, 1);
                    cueMessage(54, 71, -1, 11);
                    cueMessage(55, 72, 2, 2);
                    cueMessage(56, 73, -1, 11);
                    cueMessage(57, 74, 1, 1);
                    cueMessage(58, 75, -1, 11);
                    if (cameraX > 58 && cameraX < 68) {
                        busy = true;
                        isTouching(64, 96);
                    }
                    cueMessage(68, 76, -1, 11);
                    if (cameraX > 68 && cameraX < 78) {
                        busy = true;
                        isTouching(144, 96);
                    }
                    cueMessage(78, 77, -1, 11);
                    if (cameraX > 78 && cameraX < 88) {
                        busy = true;
                        isTouching(240, 96);
                    }
                    cueMessage(88, 78, -1, 11);
                    if (cameraX == 89) {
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
                    if (cameraX == 106) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    break;
                case 21:
                    cameraY = 78;
                    scriptAction(1, 18, 0, activeIndex, (byte) 4, (byte) 0);
                    scriptActionAt(18, 0, activeIndex, (byte) 5, (byte) 0);
                    if (cameraX == 18) {
                        actors[order[1]].health = actors[activeIndex].health + 16;
                        actors[order[2]].health = actors[activeIndex].health - 16;
                        actors[order[1]].x = actors[order[2]].x = actors[activeIndex].x + 16;
                        actors[order[1]].direction = actors[order[2]].direction = 0;
                    }
                    scriptAction(18, 25, 0, order[1], (byte) 24, (byte) 0);
                    scriptAction(18, 25, 0, order[2], (byte) 24, (byte) 0);
                    scriptActionAt(25, 0, order[1], (byte) 5, (byte) 0);
                    scriptActionAt(25, 0, order[2], (byte) 5, (byte) 0);
                    if (cameraX == 24) {
                        actors[order[1]].dead = false;
                        actors[order[2]].dead = false;
                    }
                    cueMessage(26, 107, 1, 1);
                    cueMessage(27, 108, 7, 6);
                    cueMessage(28, 109, 0, 0);
                    cueMessage(29, 110, 2, 2);
                    if (cameraX == 30) {
                        mapState = 5;
                    }
                    cueMessage(35, 111, 7, 6);
                    scriptAction(35, 49, 2, 0, (byte) 24, (byte) 0);
                    scriptActionAt(49, 2, 0, (byte) 5, (byte) 0);
                    if (cameraX == 48) {
                        bullets[0].health = bullets[0].x = -10;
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
                    if (cameraX == 71) {
                        actors[order[1]].dead = true;
                        actors[order[2]].dead = true;
                    }
                    break;
                default:
                    break;
            }
            // The scene ends on the tick the counter reaches its length. Scene 19 hands over to
            // mode 15 and raises enemyLoadFlag; every other scene returns to mode 7.
            if (cameraX >= cameraY) {
                gameOver = false;
                cameraX = 0;
                idleTicks = 0;
                if (nextState != 19) {
                    GameScreen.setMode((byte) 7);
                } else {
                    GameScreen.setMode((byte) 15);
                    enemyLoadFlag = true;
                }
            }
        }
        // Room 36 keeps updating actors and objects even while busy. Everywhere else, a busy
        // script or focus step freezes them.
        if (!busy || direction == 36) {
            // By Java precedence the trailing room-36 test stands alone. The other conditions
            // apply together: no swap animation, no debug mode, and not both the camera and
            // enemies locked.
            if (!attacking && !debugMode && (!TileMap.cameraLocked || !EnemySprite.locked) || direction == 36) {
                updatePlayers();
                updateEnemies();
            }
            updateObjects();
        }
        if (!busy && !TileMap.cameraLocked && !Actor.cameraHeld) {
            // The camera follows the leader's anchor plus half a cell across and a quarter cell
            // down. It holds still while busy, while the camera is locked, or while
            // Actor.cameraHeld is set.
            this.level.centerOn(actors[activeIndex].anchorX + TileMap.cellSize / 2, actors[activeIndex].anchorY + TileMap.cellSize / 4);
        }
        // room exits and doors
        switch (direction) {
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
                    // Doors only set transitioning while the leader stands in them and need
                    // actionPressed to enter. The thin 4-pixel strips at map edges move rooms on
                    // contact.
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
                // This door opens only when at least two heroes walk together.
                if (collidesWithPlayer(112, 112, 16, 16) && initialStage >= 2) {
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
                // Returning right after a room change keeps the later rectangles in this room from
                // firing in the same tick.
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
                if (collidesWithPlayer(736, 96, 32, 16)) {
                    enterRoom((byte) 16, (byte) 15);
                    facing = 0;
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
                    facing = 1;
                }
                if (collidesWithPlayer(0, 224, 4, 32)) {
                    enterRoom((byte) 110, (byte) 15);
                }
                break;
            case 16:
                if (collidesWithPlayer(304, 512, 48, 4)) {
                    enterRoom((byte) 15, (byte) 16);
                    facing = 0;
                }
                if (collidesWithPlayer(80, 48, 64, 16)) {
                    enterRoom((byte) 17, (byte) 16);
                    facing = 0;
                }
                if (collidesWithPlayer(224, 48, 32, 16)) {
                    enterRoom((byte) 17, (byte) 16);
                    facing = 1;
                }
                if (collidesWithPlayer(304, 48, 64, 16)) {
                    enterRoom((byte) 19, (byte) 16);
                }
                if (collidesWithPlayer(0, 336, 4, 32)) {
                    enterRoom((byte) 15, (byte) 16);
                    facing = 1;
                }
                if (collidesWithPlayer(540, 256, 4, 48)) {
                    enterRoom((byte) 113, (byte) 16);
                }
                break;
            case 17:
                if (collidesWithPlayer(384, 896, 48, 4)) {
                    enterRoom((byte) 16, (byte) 17);
                    facing = 0;
                }
                if (collidesWithPlayer(272, 896, 32, 4)) {
                    enterRoom((byte) 16, (byte) 17);
                    facing = 1;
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
                    // facing tells the next room which of the three doors was used, so it is set
                    // before enterRoom.
                    if (collidesWithPlayer(480, 448, 32, 32)) {
                        facing = 0;
                    } else if (collidesWithPlayer(32, 192, 32, 32)) {
                        facing = 1;
                    } else if (collidesWithPlayer(480, 224, 32, 32)) {
                        facing = 2;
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
                        facing = 0;
                    } else if (collidesWithPlayer(48, 96, 16, 16)) {
                        facing = 1;
                    } else if (collidesWithPlayer(432, 96, 16, 16)) {
                        facing = 2;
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
                    enterRoom((byte) 111, (byte) 110);
                    facing = 2;
                }
                if (collidesWithPlayer(0, 272, 4, 32)) {
                    enterRoom((byte) 111, (byte) 110);
                    facing = 1;
                }
                if (collidesWithPlayer(208, 704, 32, 4)) {
                    enterRoom((byte) 111, (byte) 110);
                    facing = 0;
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
                    facing = 2;
                }
                if (collidesWithPlayer(636, 160, 4, 48)) {
                    enterRoom((byte) 110, (byte) 111);
                    facing = 1;
                }
                if (collidesWithPlayer(624, 292, 32, 16)) {
                    enterRoom((byte) 110, (byte) 111);
                    facing = 0;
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
        if (mapState > 0) {
            // Shake: mapState counts down, and the view moves by 2 each tick, down on even values
            // and up on odd ones. Starting at 5, the remaining values 4, 3, 2, 1, 0 give +2, -2,
            // +2, -2, +2, so the view ends 2 lower before the clamp below.
            TileMap.cameraY = --mapState % 2 == 0 ? (short) (TileMap.cameraY + 2) : (short) (TileMap.cameraY - 2);
        }
        // Keeps cameraY between 0 and the map height minus the view height. The max is taken first
        // and the min last, so on a map shorter than the view the upper bound wins and the result
        // is negative.
        TileMap.cameraY = (short) Math.min(TileMap.cameraY = (short) Math.max(TileMap.cameraY, 0), level.mapSize[1] * TileMap.tileSize - TileMap.viewHeight);
        // a standing hero rejoins the party when the leader walks into them
        if (initialStage != 3) {
            if (initialStage == 2) {
                // pendingStage becomes the one hero index the pair does not hold, since the three
                // indices sum to 3: order {2, 0} gives 3 - 2 - 0 = 1.
                pendingStage = (byte) (3 - order[0] - order[1]);
                // The 4x4 probes sit 6 right and 2 up from each hero, so the leader must step
                // almost onto the waiting hero. The waiting hero must be visible (dead false),
                // joinable and of type 5 to be absorbed.
                if (SceneRenderer.rectsOverlap(actors[activeIndex].health + 6, actors[activeIndex].x - 2, 4, 4, actors[pendingStage].health + 6,
                        actors[pendingStage].x - 2, 4, 4) && !actors[pendingStage].dead && actors[pendingStage].joinable
                        && actors[pendingStage].type == 5) {
                    // An absorbed hero is hidden and set to state 24 rather than removed; the
                    // party order below now carries it.
                    actors[pendingStage].dead = true;
                    actors[pendingStage].setState((byte) 24);
                    initialStage = 3;
                    facing2 = 1;
                    // The order is rebuilt starting from the controlled hero: with activeIndex 1
                    // it becomes {1, 2, 0}.
                    order = new byte[]{activeIndex, (byte) ((activeIndex + 1) % 3), (byte) ((activeIndex + 2) % 3)};
                }
            } else if (initialStage == 1) {
                if (facing2 == 3) {
                    // With three singles the two others are tried in index order after the
                    // controlled hero. If both are touched in the same tick, the second check runs
                    // last and its order is the one kept.
                    byte first = (byte) ((activeIndex + 1) % actors.length);
                    byte second = (byte) ((activeIndex + 2) % actors.length);
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].health + 6, actors[activeIndex].x - 2, 4, 4, actors[first].health + 6,
                            actors[first].x - 2, 4, 4) && !actors[first].dead && actors[first].joinable
                            && actors[first].type == 5) {
                        actors[first].dead = true;
                        actors[first].setState((byte) 24);
                        initialStage = 2;
                        facing2 = 2;
                        order = new byte[]{activeIndex, first, -1};
                    }
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].health + 6, actors[activeIndex].x - 2, 4, 4, actors[second].health + 6,
                            actors[second].x - 2, 4, 4) && !actors[second].dead && actors[second].joinable
                            && actors[second].type == 5) {
                        actors[second].dead = true;
                        actors[second].setState((byte) 24);
                        initialStage = 2;
                        facing2 = 2;
                        order = new byte[]{activeIndex, second, -1};
                    }
                } else {
                    // With a lone hero and a pair apart, the lone hero rejoins by touching the
                    // pair's leader order[0], and that reunites all three.
                    byte other = order[0];
                    if (SceneRenderer.rectsOverlap(actors[activeIndex].health + 6, actors[activeIndex].x - 2, 4, 4, actors[other].health + 6,
                            actors[other].x - 2, 4, 4) && !actors[other].dead && actors[other].joinable
                            && actors[other].type == 5) {
                        actors[other].dead = true;
                        actors[other].setState((byte) 24);
                        initialStage = 3;
                        facing2 = 1;
                        order = new byte[]{activeIndex, (byte) ((activeIndex + 1) % 3), (byte) ((activeIndex + 2) % 3)};
                    }
                }
            }
        }
        // switch the controlled hero
        if (onGround) {
            // onGround is the request to switch heroes. Each hero keeps its own option choice in
            // roleStates: the current one is stored here and the new leader's is restored after
            // the switch.
            roleStates[activeIndex] = choice;
            if (playerCount == 3) {
                // With all three together the order rotates left, so {0, 1, 2} becomes {1, 2, 0}.
                // The new leader is then moved onto the old leader, who now sits in order[2], so
                // the controlled figure does not jump on screen.
                if (initialStage == 3) {
                    byte first = order[1];
                    order[1] = order[2];
                    order[2] = order[0];
                    order[0] = first;
                    activeIndex = order[0];
                    actors[activeIndex].health = actors[order[2]].health;
                    actors[activeIndex].x = actors[order[2]].x;
                    actors[activeIndex].anchorX = actors[order[2]].anchorX;
                    actors[activeIndex].anchorY = actors[order[2]].anchorY;
                    actors[activeIndex].direction = actors[order[2]].direction;
                    // Setting attacking starts the six-tick swap animation at the end of this
                    // method. While it is set, level.update and the player and enemy updates are
                    // skipped, so the world holds still during the swap.
                    attacking = true;
                    onGround = false;
                    idleTicks = 0;
                }
                // This test comes after the three-hero branch, which leaves initialStage at 3, so
                // one request never rotates and then swaps again.
                if (initialStage == 2) {
                    // The hero outside the pair is found by subtraction, because indices 0, 1 and
                    // 2 always add up to 3: order {0, 2} leaves 3 - 0 - 2 = 1.
                    byte absent = (byte) (3 - order[0] - order[1]);
                    // Switching walks the heroes in index order. If the index after the leader is
                    // the absent hero, control jumps to that hero alone, initialStage drops to 1
                    // and order still names the pair. Otherwise the pair trades places. With order
                    // {0, 1}, index 1 is in the pair, so order becomes {1, 0}. With order {0, 2},
                    // index 1 is absent, so hero 1 takes control alone.
                    if ((order[0] + 1) % 3 != absent) {
                        byte second = order[1];
                        order[1] = order[0];
                        order[0] = second;
                        activeIndex = order[0];
                        actors[activeIndex].health = actors[order[1]].health;
                        actors[activeIndex].x = actors[order[1]].x;
                        actors[activeIndex].anchorX = actors[order[1]].anchorX;
                        actors[activeIndex].anchorY = actors[order[1]].anchorY;
                        actors[activeIndex].direction = actors[order[1]].direction;
                        attacking = true;
                    } else {
                        activeIndex = absent;
                        initialStage = 1;
                    }
                    onGround = false;
                    idleTicks = 0;
                } else if (initialStage == 1) {
                    // facing2 counts the separate groups on the map. It is 1 when all three walk
                    // together, 2 when a lone hero and a pair are apart, and 3 when every hero
                    // stands alone. When it is 2, order[0] and order[1] name the pair the
                    // controlled hero is not in.
                    if (facing2 == 2) {
                        // If the next index after the current hero is the pair's leader, control
                        // simply moves there and the pair becomes the party. Otherwise the pair's
                        // second member is chosen: the pair swaps, and the new leader is placed
                        // where the old pair leader stood.
                        if ((activeIndex + 1) % 3 == order[0]) {
                            activeIndex = order[0];
                            initialStage = 2;
                        } else {
                            initialStage = 2;
                            byte second = order[1];
                            order[1] = order[0];
                            order[0] = second;
                            activeIndex = order[0];
                            actors[activeIndex].health = actors[order[1]].health;
                            actors[activeIndex].x = actors[order[1]].x;
                            actors[activeIndex].anchorX = actors[order[1]].anchorX;
                            actors[activeIndex].anchorY = actors[order[1]].anchorY;
                            actors[activeIndex].direction = actors[order[1]].direction;
                            attacking = true;
                        }
                    }
                    // The branch above never changes facing2, so only a party split into three
                    // singles reaches this plain cycle 0, 1, 2, 0.
                    if (facing2 == 3) {
                        activeIndex = (byte) ((activeIndex + 1) % 3);
                        initialStage = 1;
                    }
                    onGround = false;
                    idleTicks = 0;
                }
            }
            // This reads back the choice stored for whichever hero ended up in control, including
            // a hero who was never switched to before.
            choice = roleStates[activeIndex];
            applySelection();
            bossPhase = 0;
        }
        // cycle the active hero's option
        if (moveLeft || moveRight) {
            byte count;
            // A hero with a single option always has choice 0, whichever way the input went.
            if ((count = actors[activeIndex].optionCount) == 1) {
                choice = 0;
            } else {
                int next;
                if (moveLeft) {
                    next = choice + 1;
                } else {
                    // Moving right steps back with wraparound and moving left steps forward. With
                    // 3 options and choice 0, moving right gives 0 + 3 - 1 = 2, and moving left
                    // from 2 gives 3 % 3 = 0.
                    next = choice - 1 < 0 ? choice + count - 1 : choice - 1;
                }
                choice = (byte) (next % count);
            }
            // Both inputs are consumed here, so one press changes the option exactly once.
            moveLeft = false;
            moveRight = false;
            dirty = true;
            bossPhase = 0;
        }
        if (dirty) {
            applySelection();
        }
        // These are read after the switch above, so the swap animation is drawn at the new
        // leader's position. Across this method, health is passed as an actor's horizontal
        // coordinate and x as its vertical one.
        int actorX = actors[activeIndex].health;
        int actorY = actors[activeIndex].x;
        // swap animation drawn over the new leader
        if (attacking) {
            // Each row is a source region {x, y, width, height}. offsetX and offsetY give where
            // each step is drawn relative to the hero: step 0 draws 3 left and 24 above.
            byte[][] frames = {{0, 0, 22, 7}, {0, 7, 25, 11}, {26, 0, 32, 24}, {58, 0, 32, 29}, {0, 24, 30, 11},
                    {30, 24, 28, 8}};
            byte[] sequence = {0, 1, 2, 3, 4, 5};
            byte[] offsetX = {-3, -5, -8, -8, -7, -6};
            byte[] offsetY = {-24, -20, -7, 0, 0, 0};
            if (initialStage == 3) {
                // At step 0 the followers are hidden so only the swap effect shows. At step 2 the
                // new leader is made visible again. In a pair only order[1] needs hiding.
                if (attackStep == 0) {
                    actors[order[1]].dead = true;
                    actors[order[2]].dead = true;
                }
                if (attackStep == 2) {
                    actors[order[0]].dead = false;
                }
            } else if (initialStage == 2) {
                if (attackStep == 0) {
                    actors[order[1]].dead = true;
                }
                if (attackStep == 2) {
                    actors[order[0]].dead = false;
                }
            }
            SceneRenderer.drawRegion(93, actorX + offsetX[attackStep], actorY + offsetY[attackStep], frames[sequence[attackStep]], 36, (byte) 0, actorY + 31);
            // One step per tick: after six ticks attackStep wraps to 0 and attacking clears, which
            // lets the world updates run again.
            if (++attackStep >= sequence.length) {
                attackStep = 0;
                attacking = false;
            }
        }
    }
}
