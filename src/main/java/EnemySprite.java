/**
 * An enemy or the boss. load takes a row of World's enemy table, update moves it within its home
 * area and attacks the leader, and render queues its frame. As in Player2, y is the bottom edge.
 */
public final class EnemySprite extends Entity {
    private static World world;

    private static final byte
    WALK = 4,
    STAND = 5,
    HIT = 6,
    DOWN = 7,
    ATTACK = 8,
    PUSHED = 13;

    /**
     * Last sound an attack asked for; 0 when none.
     */
    public static byte soundEvent = 0;
    /**
     * The boss's attack: 0 and 1 the 32 by 32 target, 2 the phase (0 waiting, 6 striking, 1
     * exposed, 2 blown away) and 3 the step within it.
     */
    public static int[] bossInfo = new int[4];
    public static boolean locked = false;
    /**
     * Set while the last updated enemy chases the leader.
     */
    public static boolean inRange = false;

    int animFrame;
    int variant;
    int hitOffsetX, hitOffsetY, hitWidth, hitHeight;
    private int homeX, homeY;
    private int cooldown = 0;
    private int volley = 0;

    public EnemySprite(World w) {
        if (world == null)
            world = w;
    }

    /**
     * Columns: 0 x, 1 bottom y, 2 kind, 3 state, 4 direction, 5 and 6 home, 7 life, 8 link.
     */
    public final void load(short[] row) {
        x = row[0];
        y = row[1];
        kind = (byte) row[2];
        state = (byte) row[3];
        direction = (byte) row[4];
        homeX = row[5];
        homeY = row[6];
        life = row[7];
        visible = true;
        timer = 0;
        if (kind == 5) {
            bossInfo = new int[4];
        }
    }

    public final void setState(byte s) {
        animFrame = 0;
        state = s;
    }

    /**
     * Steps 4 pixels toward the point on each axis.
     */
    public final void moveTo(int tx, int ty) {
        x += Math.max(-4, Math.min(4, tx - x));
        y += Math.max(-4, Math.min(4, ty - y));
    }

    /**
     * Sets the attack box in front of the enemy for the given attack frame.
     */
    public final void setAnimation(int step, int frame) {
        hitWidth = direction < 2 ? 16 : 24;
        hitHeight = direction < 2 ? 24 : 8;
        hitOffsetX = direction == 2 ? -24 : direction == 3 ? 16 : 0;
        hitOffsetY = direction == 0 ? -8 : direction == 1 ? 24 : 0;
    }

    public final void update() {
        if (state == DOWN)
            return;
        if (life <= 0) {
            // The beaten boss starts the last scene, which lays it down itself.
            if (kind == 5) {
                if (!world.inScene) {
                    world.sceneId = 19;
                    world.inScene = true;
                }
                return;
            }
            setState(DOWN);
            World.spawnEffect(x - 1, y - 12, 7, 0);
            return;
        }
        Actor leader = world.actors[World.activeIndex];
        int dx = leader.x - x;
        int dy = leader.y - y;
        if (cooldown > 0)
            cooldown--;
        switch (state) {
            case STAND:
            case WALK:
                if (kind == 5) {
                    boss(leader);
                } else if (kind == 0 || kind == 1 || kind == 2 || kind == 6) {
                    chase(leader, dx, dy);
                }
                break;
            case ATTACK:
                animFrame++;
                variant = 16 + animFrame;
                // Attacks end after their hit frame: 13 (kind 0), 23 (kind 2) or 26 (kind 1).
                if (animFrame >= (kind == 2 ? 26 : kind == 1 ? 11 : 16)) {
                    setState(STAND);
                    cooldown = 20;
                }
                break;
            case HIT:
                if (animFrame < 6)
                    step(direction, 2);
                if (++animFrame >= (kind == 5 ? 40 : 8)) {
                    setState(STAND);
                    if (kind == 5)
                        timer = 1;
                }
                break;
            case PUSHED:
                // The boss is blown to the centre line and lies stunned there.
                moveTo(112, y);
                if (x == 112)
                    setState(HIT);
                break;
            default:
                animFrame++;
                break;
        }
    }

    /**
     * Walks toward a leader that comes within 80 pixels, or back home, and attacks at close range.
     */
    private void chase(Actor leader, int dx, int dy) {
        boolean near = Math.abs(dx) < 80 && Math.abs(dy) < 80 && leader.state != 7 && !world.inScene;
        inRange = near;
        int tx = near ? dx : homeX - x;
        int ty = near ? dy : homeY - y;
        if (near && Math.abs(dx) + Math.abs(dy) < 24 && cooldown == 0) {
            direction = (byte) (Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1));
            soundEvent = 1;
            setState(ATTACK);
            return;
        }
        if (Math.abs(tx) + Math.abs(ty) < 4) {
            if (state != STAND)
                setState(STAND);
            return;
        }
        direction = (byte) (Math.abs(tx) > Math.abs(ty) ? (tx < 0 ? 2 : 3) : (ty < 0 ? 0 : 1));
        if (state != WALK)
            setState(WALK);
        step(direction, 2);
        animFrame++;
    }

    /**
     * Moves pixel by pixel while the 16 by 8 foot box stays on floor within 96 pixels of home.
     */
    private void step(int dir, int n) {
        int sx = dir == 2 ? -1 : dir == 3 ? 1 : 0;
        int sy = dir == 0 ? -1 : dir == 1 ? 1 : 0;
        for (int i = 0; i < n; i++) {
            int nx = x + sx;
            int ny = y + sy;
            if (Math.abs(nx - homeX) > 96 || Math.abs(ny - homeY) > 96 || !world.level.isFree(nx, ny - 1)
                    || !world.level.isFree(nx + 15, ny - 1) || !world.level.isFree(nx, ny - 7) || !world.level.isFree(nx + 15, ny - 7))
                return;
            x = nx;
            y = ny;
        }
    }

    /**
     * The boss sleeps (timer 0) until a scene is over and the party has control. Awake (timer 1 or
     * 2) it waits and fires a volley, marks the leader's place, lands on it with its strike, then
     * stands there exposed to light and wind before it waits again. Nothing moves it during scenes.
     */
    private void boss(Actor leader) {
        if (world.inScene)
            return;
        if (timer == 0)
            timer = 1;
        if (bossInfo[2] == 6) {
            // The strike lands on step 2, 16 ticks after the target is marked.
            if (++animFrame % 8 == 0 && ++bossInfo[3] == 2) {
                x = bossInfo[0];
                y = bossInfo[1];
            } else if (bossInfo[3] >= 4) {
                bossInfo[0] = x;
                bossInfo[1] = y;
                bossInfo[2] = 1;
                bossInfo[3] = 0;
                timer = 2;
            }
        } else if (++bossInfo[3] >= 30) {
            bossInfo[3] = 0;
            if (bossInfo[2] == 0) {
                bossInfo[0] = leader.x - 8;
                bossInfo[1] = leader.y + 12;
                bossInfo[2] = 6;
                animFrame = 0;
            } else {
                bossInfo[2] = 0;
                timer = 1;
            }
        } else if (bossInfo[2] == 0 && bossInfo[3] == 15) {
            fire(leader);
        }
    }

    /**
     * One volley by turns: a fireball that reaches the leader's place in its 10 frames, six small
     * balls spiralling out from the boss, or a thorn rising under the leader.
     */
    private void fire(Actor leader) {
        int cx = x + 12;
        int cy = y - 12;
        switch (volley++ % 3) {
            case 0:
                world.addEffect(cx, cy, 33, true, 0, (leader.x + 4 - cx) / 9, (leader.y - cy) / 9, 0, 0);
                break;
            case 1:
                for (int angle = 0; angle < 360; angle += 60)
                    world.addEffect(cx, cy, 96, true, angle, 0, cx - 6, cy + 6, 0);
                break;
            default:
                world.addEffect(leader.x, leader.y, 104, true, 0, 0, 0, 0, 0);
                break;
        }
    }

    public final void render() {
        if (state == DOWN || !visible || state == HIT && animFrame % 2 == 1)
            return;
        byte[] region = kind == 5 ? new byte[]{0, 0, 32, 32} : new byte[]{0, 0, 24, 24};
        int image = kind == 5 ? 28 : kind == 0 ? 25 : kind == 1 ? 26 : 27;
        SceneRenderer.addByteSprite(image, x, y, region, 36, direction == 2 ? (byte) 1 : (byte) 0, y);
        if (kind == 5 && bossInfo[2] == 6)
            SceneRenderer.addRect((byte) 1, bossInfo[0], bossInfo[1] - 32, 32, 32, false, 20, 0xFF0000, 9000);
    }
}
