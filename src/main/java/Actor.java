import java.util.Vector;

/**
 * One of the three heroes. load takes a roleData row, update runs its state once per tick, act
 * takes the leader's key actions from World and draw queues its frame. Like Player2, y is the
 * bottom edge of a 16 by 8 foot box.
 */
public final class Actor extends Entity {
    private static World world;

    private static final byte
    WALK = 4,
    STAND = 5,
    DOWN = 7,
    ATTACK = 8,
    ARRIVE = 12,
    LEAVE = 14,
    HURT = 17,
    STEP_OUT = 24,
    PUSH = 87;

    /**
     * Ticks of each hero's attack. World lands the hits on frames 16, 20, 24 (hero 0), 19, 23, 27
     * (hero 1) and 25, 31, 36 (hero 2), so each length must pass the last of them.
     */
    private static final byte[] attackLength = {28, 31, 40};
    /**
     * Cart action that moves a cart up, down, left or right, indexed by direction.
     */
    private static final byte[] pushAction = {5, 6, 3, 4};

    /**
     * Hurt cool-down of the leader: no new damage while it is above 0. update counts it down.
     */
    public static int blocked = 0;
    /**
     * The heroes' projectiles, each {x, bottom y, kind, step x, step y, age}. Kind 4 is the air
     * dart, 98 the light mirror and 89 the light wheel, which passes over walls.
     */
    public static Vector hitBoxes = new Vector();
    /**
     * TileMap.followCamera moves each axis only while its flag is set.
     */
    public static boolean horizontal = true;
    public static boolean vertical = true;
    public static boolean cameraHeld = false;
    /**
     * 2 when the party is strong enough for the grabbed cart, 0 when it is not.
     */
    public static byte pushState = 0;

    int poseStep;
    int hitOffsetX, hitOffsetY, hitWidth, hitHeight;
    int anchorX, anchorY;
    boolean joinable;
    byte optionCount;
    /**
     * A direction key is held, the last one pressed; release clears it.
     */
    private boolean walking = false;
    private byte heldDirection;

    public Actor(World w) {
        // Only the first World is kept, as in Player2.
        if (world == null)
            world = w;
    }

    /**
     * Columns: 0 x, 1 bottom y, 2 hero, 3 state, 4 direction, 5 visible, 6 hidden, 7 step size,
     * 8 option count, 9 damage, 10 max life, 11 in play, 12 life.
     */
    public final void load(short[] row) {
        x = row[0];
        y = row[1];
        kind = (byte) row[2];
        state = (byte) row[3];
        direction = (byte) row[4];
        visible = row[5] == 1;
        hidden = row[6] == 1;
        stepSize = (byte) row[7];
        optionCount = (byte) row[8];
        damage = row[9];
        maxLife = row[10];
        active = row[11] == 1;
        life = row[12];
        joinable = true;
        anchorX = x;
        anchorY = y - 8;
        blocked = 0;
        hitBoxes.removeAllElements();
        setPose(kind, 0);
    }

    public final void setState(byte s) {
        timer = 0;
        poseStep = 0;
        state = s;
    }

    private boolean isLeader() {
        return world.actors[World.activeIndex] == this;
    }

    public final void update() {
        boolean leader = isLeader();
        if (leader && blocked > 0)
            blocked--;
        // Keys reach the leader only; a hero that hands over the lead lets go of its key.
        if (!leader)
            walking = false;
        // Outside scenes the leader is shown and the rest of its party hidden, whoever leads
        // after a switch.
        if (!world.inScene) {
            if (leader)
                hidden = false;
            for (int i = 1; i < World.groupSize && !leader; i++) {
                if (World.order[i] == kind)
                    hidden = true;
            }
        }
        // A hidden hero travels inside the party, so it keeps the leader's place.
        if (hidden && !leader) {
            x = world.actors[World.activeIndex].x;
            y = world.actors[World.activeIndex].y;
        }
        switch (state) {
            case WALK:
                // The leader walks only while its key is held; scripts walk it without keys.
                if (leader && !walking && !world.inScene)
                    setState(STAND);
                else
                    move(direction, stepSize);
                timer++;
                break;
            case STAND:
                // A key still held after an attack or a hurt walks on.
                if (leader && walking && !world.inScene) {
                    direction = heldDirection;
                    setState(WALK);
                }
                timer++;
                break;
            case ATTACK:
                setPose(kind, poseStep);
                if (++poseStep >= attackLength[kind])
                    setState(STAND);
                break;
            case DOWN:
                // The fallen leader ends the game through the wipe screen; scenes lay heroes down
                // without that. World sets this state without setState, so the timer may already
                // be running.
                if (leader && !world.inScene && ++timer >= 20)
                    GameScreen.setScreen((byte) 15);
                break;
            case ARRIVE:
            case HURT:
                if (++timer >= 8)
                    setState(STAND);
                break;
            case LEAVE:
            case STEP_OUT:
                if (!hidden)
                    move(direction, stepSize);
                if (++timer >= 8) {
                    setState(STAND);
                    joinable = true;
                }
                break;
            case PUSH:
                followCart();
                timer++;
                break;
            default:
                timer++;
                break;
        }
        anchorX = x;
        anchorY = y - 8;
    }

    /**
     * Walks step pixels one at a time and stops at the first pixel the foot box cannot take.
     */
    private void move(int dir, int step) {
        int dx = dir == 2 ? -1 : dir == 3 ? 1 : 0;
        int dy = dir == 0 ? -1 : dir == 1 ? 1 : 0;
        for (int i = 0; i < step && canStand(x + dx, y + dy); i++) {
            x += dx;
            y += dy;
        }
    }

    private boolean canStand(int h, int v) {
        return passable(h, v - 1) && passable(h + 15, v - 1) && passable(h, v - 7) && passable(h + 15, v - 7);
    }

    /**
     * Floor tiles and ice over water carry a hero; carts and NPCs block it.
     */
    private boolean passable(int px, int py) {
        return (world.level.isFree(px, py) || TileMap.hitsIce(px, py, 0, 0)) && TileMap.findCartIndex(px, py) == -1
                && world.level.findNpc(px, py) == -1;
    }

    /**
     * The attack box in front of the hero; hero 2 reaches twice as far.
     */
    void setPose(int hero, int step) {
        int reach = hero == 2 ? 32 : 16;
        switch (direction) {
            case 0:
                hitOffsetX = 0;
                hitOffsetY = -8;
                hitWidth = 16;
                hitHeight = reach;
                break;
            case 1:
                hitOffsetX = 0;
                hitOffsetY = reach;
                hitWidth = 16;
                hitHeight = reach;
                break;
            case 2:
                hitOffsetX = -reach;
                hitOffsetY = 0;
                hitWidth = reach;
                hitHeight = 8;
                break;
            default:
                hitOffsetX = 16;
                hitOffsetY = 0;
                hitWidth = reach;
                hitHeight = 8;
                break;
        }
    }

    /**
     * Game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and the keys 2, 4, 6, 8 give a direction.
     */
    private static int directionOf(int action) {
        switch (action) {
            case 1:
            case 50:
                return 0;
            case 6:
            case 56:
                return 1;
            case 2:
            case 52:
                return 2;
            case 5:
            case 54:
                return 3;
        }
        return -1;
    }

    /**
     * The leader's key actions: a direction walks, 0 switches hero, 1 and 3 change the skill, 5 or
     * OK acts.
     */
    public final void act(int action) {
        if (TileMap.carrying) {
            carry(action);
            return;
        }
        if (World.iceMarksVisible) {
            placeIce(action);
            return;
        }
        int dir = directionOf(action);
        if (dir != -1) {
            if (state == PUSH) {
                pushCart(dir);
                return;
            }
            walking = true;
            heldDirection = (byte) dir;
            if (state == STAND || state == WALK) {
                direction = (byte) dir;
                if (state == STAND)
                    setState(WALK);
            }
            return;
        }
        switch (action) {
            case 48:
                world.switchRequested = true;
                break;
            case 49:
                world.moveLeft = true;
                break;
            case 51:
                world.moveRight = true;
                break;
            case 8:
            case 53:
                use();
                break;
        }
    }

    /**
     * Key release: the leader stops walking.
     */
    public final void release() {
        walking = false;
        if (state == WALK && !world.inScene)
            setState(STAND);
    }

    /**
     * OK does what the HUD prompt offers, in the prompt's order, or else uses the current skill.
     */
    private void use() {
        if (state == PUSH) {
            setState(STAND);
            TileMap.resetCarts();
            return;
        }
        if (state != STAND && state != WALK)
            return;
        if (world.canPush()) {
            world.alignToSlot();
        } else if (world.findTileHit((byte) 44) != -1) {
            world.exiting = true;
        } else if (world.tryClimb()) {
            world.level.iceMarkIndex = 0;
            World.iceMarksVisible = true;
            World.menuBlocked = true;
        } else if (world.tryGrab()) {
            world.resolveTarget();
        } else if (world.findTileHit((byte) 31) != -1) {
            world.entering = true;
        } else if (world.isNearGoal()) {
            world.resetRequested = true;
        } else if (world.transitioning) {
            world.actionPressed = true;
        } else if (world.frozen) {
            world.enterRequested = true;
        } else {
            skill();
        }
    }

    /**
     * Attacks and skills need a full energy gauge, which they empty.
     */
    private void skill() {
        if (world.gauge < 40)
            return;
        world.gauge = 0;
        if (world.choice == 0) {
            setState(ATTACK);
            return;
        }
        switch (kind * 10 + world.choice) {
            case 1:
                shoot(4);
                break;
            case 11:
                shoot(98);
                break;
            case 12:
                shoot(89);
                break;
            case 21:
                // The healing skill fills every hero's life.
                for (int i = 0; i < world.actors.length; i++)
                    world.actors[i].life = world.actors[i].maxLife;
                World.spawnEffect(x - 1, y - 11, 3, 0);
                break;
            case 22:
                // Water carrying: a cursor starts on the hero's tile.
                TileMap.carrying = true;
                TileMap.cursor[0] = (short) ((x + 8) / 16 * 16);
                TileMap.cursor[1] = (short) (((y - 8) / 16 + 1) * 16);
                world.level.water[2] = 2;
                world.level.holdingWater = false;
                break;
        }
    }

    private void shoot(int kind) {
        int dx = direction == 2 ? -6 : direction == 3 ? 6 : 0;
        int dy = direction == 0 ? -6 : direction == 1 ? 6 : 0;
        hitBoxes.addElement(new int[]{x + dx, y + 4 + dy, kind, dx, dy, 0});
    }

    /**
     * While carrying water, directions move the cursor inside the window around the hero and OK
     * scoops water at the cursor, then pours it at the next place that takes it.
     */
    private void carry(int action) {
        short[] cursor = TileMap.cursor;
        short[] water = world.level.water;
        int dir = directionOf(action);
        if (dir != -1) {
            int nx = cursor[0] + (dir == 2 ? -16 : dir == 3 ? 16 : 0);
            int ny = cursor[1] + (dir == 0 ? -16 : dir == 1 ? 16 : 0);
            if (world.level.isInCarryWindow(nx, ny)) {
                cursor[0] = (short) nx;
                cursor[1] = (short) ny;
            }
        } else if ((action == 8 || action == 53) && cursor[2] == 0 && (water[2] == 2 || water[2] == 7)) {
            if (!world.level.holdingWater) {
                water[0] = cursor[0];
                water[1] = cursor[1];
                water[2] = 0;
                water[3] = 0;
                world.level.holdingWater = true;
            } else {
                world.level.stepCount = 8;
                world.level.velX = (byte) ((cursor[0] - water[0]) / 8);
                world.level.velY = (byte) ((cursor[1] - water[1]) / 8);
                water[2] = 9;
                water[3] = 0;
                world.level.holdingWater = false;
            }
        }
    }

    /**
     * Ice skill: directions add blocks in a line from the first one, up to the skill level; OK
     * turns the markers into ice.
     */
    private void placeIce(int action) {
        short[][] marks = TileMap.iceMarks;
        int last = world.level.iceMarkIndex;
        int dir = directionOf(action);
        if (dir != -1) {
            int nx = marks[last][0] + (dir == 2 ? -16 : dir == 3 ? 16 : 0);
            int ny = marks[last][1] + (dir == 0 ? -16 : dir == 1 ? 16 : 0);
            if (last + 1 < world.skillLevel && (world.level.isInteractable(nx + 8, ny - 8, true) || world.level.isInteractable(nx + 8, ny - 8, false))) {
                world.level.iceMarkIndex++;
                marks[last + 1][0] = (short) nx;
                marks[last + 1][1] = (short) ny;
            }
        } else if (action == 8 || action == 53) {
            TileMap.setIceState((byte) 0);
            World.iceMarksVisible = false;
            World.menuBlocked = false;
        }
    }

    /**
     * Arrows push or pull the grabbed cart when the party is strong enough.
     */
    private void pushCart(int dir) {
        int[] cart = TileMap.carts[world.pickedIndex];
        if (pushState == 2 && cart[8] == 7 && (dir < 2) == (direction < 2))
            TileMap.setCartAction(world.pickedIndex, pushAction[dir]);
    }

    /**
     * Keeps the hero at the side of the grabbed cart where alignToSlot put it.
     */
    private void followCart() {
        int[] cart = TileMap.carts[world.pickedIndex];
        switch (direction) {
            case 0:
                y = cart[1] + 8;
                x = cart[0] + world.offsetX;
                break;
            case 1:
                y = cart[1] - 32;
                x = cart[0] + world.offsetX;
                break;
            case 2:
                x = cart[0] + 32;
                y = cart[1] - world.offsetY;
                break;
            default:
                x = cart[0] - 16;
                y = cart[1] - world.offsetY;
                break;
        }
    }

    public final void draw() {
        if (hidden || !visible)
            return;
        // The leader blinks while hurt.
        if (isLeader() && blocked % 2 == 1)
            return;
        int row = direction == 0 ? 0 : direction == 1 ? 1 : 2;
        int col = state == ATTACK ? 2 : state == WALK || state == LEAVE || state == STEP_OUT ? 1 + timer / 2 % 2 : 0;
        byte[] region = {(byte) (col * 16), (byte) (row * 24), 16, 24};
        SceneRenderer.addByteSprite(81 + kind, x, y, region, 36, direction == 2 ? (byte) 1 : (byte) 0, y);
    }

    /**
     * Moves, draws and retires the projectiles. A dart pushes an empty idle cart it hits.
     */
    public static void flush() {
        byte[] region = {0, 0, 16, 16};
        for (int i = hitBoxes.size() - 1; i >= 0; i--) {
            int[] box = (int[]) hitBoxes.elementAt(i);
            box[0] += box[3];
            box[1] += box[4];
            boolean gone = ++box[5] >= 12 || box[2] != 89 && !world.level.isFree(box[0] + 8, box[1] - 8);
            int cart = TileMap.findCartIndex(box[0] + 8, box[1] - 8);
            if (box[2] == 4 && cart != -1 && TileMap.carts[cart][6] == 1 && TileMap.carts[cart][8] == 7) {
                TileMap.setCartAction(cart, pushAction[box[3] < 0 ? 2 : box[3] > 0 ? 3 : box[4] < 0 ? 0 : 1]);
                gone = true;
            }
            if (gone)
                hitBoxes.removeElementAt(i);
            else
                SceneRenderer.addByteSprite(box[2] == 4 ? 4 : 89, box[0], box[1], region, 36, (byte) 0, box[1]);
        }
    }
}
