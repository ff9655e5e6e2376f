/**
 * Animates and draws a scene character in one of fourteen variants chosen by kind, with its
 * settings taken from a short array passed to loadFrameData. On each tick, updateAnimation steps
 * timer through a pose sequence picked by kind, state and direction. It writes pose, the draw
 * origin hitX/hitY and the active flag, and for the variants that walk it moves the position with
 * tile collision through moveWithCollision; several variants end a sequence by picking a new
 * direction and state at random. render then turns pose into sprites: for most variants a parts
 * table names rows of the static frameTable with offsets from hitX/hitY, mirrored according to
 * active, drawn alongside image 92 and an optional animated indicator. loadFrameData must come
 * before the other two, and updateAnimation should run before render so the pose and origin are
 * current.
 */
public final class Player2 extends Entity
{
    /**
     * Shared by every instance. The constructor stores a World only while this is still null, so
     * the first non-null World passed in stays for all later instances. moveWithCollision
     * dereferences it, so walking before any instance has been built with a non-null World throws
     * NullPointerException.
     */
    private static World world;
        
    //<editor-fold defaultstate="collapsed" desc="Constants">
    private static final byte
    // Animation states
    WALK            = 4,
    STAND           = 5;

    /**
     * updateAnimation switches on the literals 0 to 3 rather than these names, while the
     * random-choice tables further down use the names. The two must therefore keep the same
     * numbering.
     */
    private static final byte   // Directions
    DIR_UP          = 0,
    DIR_DOWN        = 1,
    DIR_LEFT        = 2,
    DIR_RIGHT       = 3;
    //</editor-fold>
    
    private static short[][][] frameTable = new short[14][][];
    
    /**
     * Constructing an instance does not choose its variant. loadFrameData must run before
     * updateAnimation or render, because both dispatch on kind and render indexes the frame table
     * of that kind.
     */
    public Player2(World w)
    {
        // Once a World is stored, a later argument is ignored even if it differs, so every
        // instance moves on the same level.
        if (world == null)
            world = w;
    }
    
 
    /**
     * pose is chosen by updateAnimation. hitX and hitY are the origin render draws the
     * pieces from, which differs from the entity position by per-pose offsets.
     */
    private int pose, hitX, hitY;
    
    /**
     * Taken from values[3]. Nothing in this class reads it after loading.
     */
    short dialog;
    byte face;
    byte speaker;
    
    
    //<editor-fold defaultstate="collapsed" desc="LoadFrameData(...)">
    public final void loadFrameData(short[] values)
    {
        // y holds the bottom edge in every movement and render call below.
        x               = values[0];
        y               = values[1];
        // values must hold at least seven entries: position at 0 and 1, variant at 2, dialog at 3,
        // indicator flag at 4, facing at 5 and direction at 6. A shorter array throws
        // ArrayIndexOutOfBoundsException partway through, leaving the fields read before that
        // point already assigned.
        kind            = (byte)values[2];
        dialog          = values[3];
        showIndicator   = values[4] == 1;
        facing          = (byte)values[5];
        
        // Every variant starts in the STAND (5) sequence. The walk sequences use WALK
        // (4) and switch back to 5 through setState.
        state           = STAND;
        // direction selects which of the four walk or stand sequences updateAnimation plays. A
        // value outside 0 to 3 matches none of the direction cases there.
        direction       = (byte)values[6];
        // moveWithCollision is called with plus or minus stepSize, so every walk sequence moves
        // 2 pixels per tick unless stepSize is changed.
        stepSize        = 2;
        
        // kind selects the variant, 0 to 13. It picks the image, the shared frame table and the
        // state/length pair. A value outside that range matches no case and leaves these
        // untouched.
        switch (kind)
        {
            case 0:
                // For every variant, the image id requested here is the same id render later draws
                // this variant from. The result of getImage is not kept.
                SceneRenderer.getImage(60);
             
                // frameTable is static, so a variant's rows are built on the first load of that
                // kind and then shared by every instance with the same kind; later loads skip the
                // literal. Each row holds four values in the same layout as the sparkle rows in
                // render. Row numbers are the first slot of each five-byte group in render's parts
                // arrays, so reordering rows here changes every pose that names them.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,16  ,14},
                    {16  ,  0  ,16  ,12},
                    {32  ,  0  ,16  ,14},
                    {20  , 12  , 2  , 2},
                    
                    {0  , 14  ,20  ,25},
                    {20  , 14  ,20  ,26},
                   
                    {40  , 15  ,12  ,24},
                    {52  ,  0  ,17  ,36},
                    
                    {0  , 39  ,22  ,24},
                    {22  , 40  ,20  ,24},
                    
                    {42  , 39  ,20  ,25},
                    {0  , 63  ,19  ,25},
                    {19  , 64  ,23  ,24},
                    {42  , 64  ,23  ,24},
                };
                
                // face and speaker are only stored here; this class never reads them after
                // loading.
                face = 3;
                speaker = 3;
            break;
            
            case 1:
                SceneRenderer.getImage(64);
                
                // Variant 1's rows are ordered differently from variant 0's even where the sizes
                // match. For example, row 4 here is 12 wide where variant 0's row 4 is 20 wide, so
                // the parts tables of the two variants cannot be swapped.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,14  ,16  },
                    {14  ,  0  ,14  ,14  },
                    {28  ,  0  ,14  ,13  },
                    {22  , 14  , 2  , 2  },
                    
                    {42  ,  0  ,12  ,25  },
                    
                    {0  , 16  ,20  ,25  },
                    {20  , 16  ,20  ,25  },
                   
                    {42  , 25  ,17  ,25  },
                    {0  , 41  ,22  ,25  },
                    
                    {22  , 41  ,20  ,26  },
                    {42  , 50  ,20  ,24  },
                    {0  , 66  ,19  ,25  },
                    
                    {19  , 67  ,23  ,24  },
                    {42  , 74  ,23  ,25  },
                };
                
                face = 4;
                speaker = 4;
            break;
            
            case 2:
                SceneRenderer.getImage(65);
                
                // In render, row 3 is the base drawn at the origin in every pose, and one of rows
                // 0 to 2 sits above it; row 4 appears only in pose 1.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {2  ,  0  ,14  ,20  },
                    {19  ,  0  ,14  ,20  },
                    {19  ,  20  ,14  ,21  },
                    {0  ,  20  ,19  ,18  },
                    {14  , 39  , 2  , 2  },
                };
                
                face = -1;
                speaker = 8;
            break;
            
            case 3:
                SceneRenderer.getImage(66);
                
                // Row 2 is the base in every pose of this variant. Rows 0 and 1 overlay it, and
                // pose 1 adds row 3 twice.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {2  ,  0  ,14  ,14  },
                    {18  ,  0  ,13  ,14  },
                    {0  ,  14  ,19  ,24  },
                    {19  , 15  , 2  , 2  },
                    {22  , 15  , 2  , 1  },
                };
                
                face = -1;
                speaker = 8;
            break;
            
            case 4:
                SceneRenderer.getImage(61);
                
                // Fifteen rows. Row 14, the 2 by 2 piece, is the one render adds twice in pose 1
                // and once in pose 10.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,14  ,12  },
                    {14  ,  0  ,16  ,12  },
                    {30  ,  0  ,15  ,14  },
                    {45  ,  0  ,16  ,12  },
                    
                    {0  , 12  ,19  ,24  },
                    {19  , 14  ,19  ,23  },
                    {38  , 14  ,22  ,25  },
                    {0  , 37  ,20  ,25  },
                    {20  , 39  ,20  ,22  },
                    {40  , 39  ,20  ,24  },
                    {61  ,  0  ,18  ,34  },
                    {62  , 36  ,15  ,22  },
                    {79  ,  0  ,21  ,22  },
                    {79  , 22  ,20  ,22  },
                    {82  , 46  , 2  , 2  },
                };
                
                face = -1;
                speaker = 8;
            break;
            
            case 5:
                SceneRenderer.getImage(90);
                
                // render takes rows 0 to 3 directly from pose. It draws row 4 separately below
                // them at a fixed depth.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,14  ,14  },
                    {32  ,  26  ,14  ,16  },
                    {30  ,  0  ,14  ,16  },
                    {15  ,  0  ,14  ,16  },
                    {0  ,  16  ,32  ,28  },
                };
                
                face = -1;
                speaker = 10;
            break;
            
            case 6:
                SceneRenderer.getImage(59);
                
                // The largest table, 23 rows. Rows 21 and 22 are the pair render draws for poses
                // 18 to 21, which only sequence 24 produces.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,14  ,16  },
                    {14  ,  0  ,14  ,14  },
                    {28  ,  0  ,15  ,13  },
                    {43  ,  0  ,15  ,13  },
                    
                    {0  ,  16  ,20  ,26  },
                    {20  ,  14  ,22  ,28  },
                    {42  ,  13  ,20  ,26  },
                    {62  ,  0  ,12  ,22  },
                    {74  ,  0  ,12  ,24  },
                    {86  ,  0  ,18  ,22  },
                    {62  ,  24  ,27  ,18  },
                    {89  ,  25  ,14  ,20  },
                    {0  ,  42  ,16  ,30  },
                    {16  ,  42  ,17  ,27  },
                    {33  ,  42  ,23  ,25  },
                    {56  ,  42  ,17  ,24  },
                    {73  ,  42  ,23  ,26  },
                    
                    {66  ,  69  ,24  ,26  },
                    {91  ,  70  ,11  ,22  },
                    {73  ,  96  ,11  ,6  },
                    {88  ,  97  ,2  ,2  },
                    
                    {0  ,  72  ,32  ,35  },
                    {33  ,  69  ,32  ,36  },
                };
                
                face = 7;
                speaker = 6;
            break;
            
            case 7:
                SceneRenderer.getImage(63);
                
                // Apart from row 7, each row here is drawn by render at the origin with no offset.
                // Row 7 is the small piece placed twice in pose 1.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  , 0  ,19  ,35  },
                    {19  , 0  ,22  ,35  },
                    {41  , 0  ,21  ,35  },
                    {0  , 35  ,19  ,34  },
                    {19  , 35  ,20  ,34  },
                    {39  , 35  ,20  ,35  },
                    {59   ,34  ,16  ,35  },
                    {65   ,29  ,2  ,1  },
                };
                
                face = -1;
                speaker = 8;
            break;
            
            case 8:
                SceneRenderer.getImage(67);
                
                // Row 4 is the base under every pose of this variant, and rows 0 to 2 sit 23
                // pixels above the origin.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {2  ,  0  ,14  ,12  },
                    {19  ,  0  ,12  ,12  },
                    {19  ,  13  ,12  ,12  },
                    {21  ,  28  ,6  ,2  },
                    {0  ,  13  ,19  ,23  },
                };
                
                face = -1;
                speaker = 11;
            break;
            
            case 9:
                SceneRenderer.getImage(68);
                
                // As in variant 8, row 4 is the base, and rows 0 to 2 are placed 21 pixels above
                // the origin.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {2  ,  0  ,14  ,15  },
                    {19  ,  0  ,14  ,15  },
                    {19  ,  16  ,14  ,15  },
                    {22  ,  32  ,6  ,2  },
                    {0  ,  16  ,18  ,21  },
                };
                
                face = -1;
                speaker = 8;
            break;
            
            case 10:
                SceneRenderer.getImage(62);
                
                // Row 0 is the base. Rows 1 to 3 alternate by pose at 34 pixels above it, and row
                // 4 appears only in pose 0.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,25  ,38  },
                    
                    {25  ,  0  ,9  ,16  },
                    {25  ,  16  ,9  ,15  },
                    {34  ,  0  ,9  ,16  },
                    
                    {37  ,  20  ,2  ,2  },
                };
                
                face = 6;
                speaker = 8;
            break;
            
            // No frame table is built for this variant, because render draws the whole of image 69
            // with addImage, which takes no row.
            case 11:
                SceneRenderer.getImage(69);
                face = 5;
                speaker = 5;
            break;
            
            
            // This variant uses image 59, the same image as variant 6, but builds no table. render
            // draws the whole image with addImage and mirrors it according to facing.
            case 12:
                SceneRenderer.getImage(59);
                face = -1;
                speaker = 7;
            break;
            
            case 13:
                SceneRenderer.getImage(28);
                
                // render draws one row of this table, chosen by pose. Sequences 24 and 36 in
                // updateAnimation use only rows 0, 2 and 4, and STAND uses row 0.
                if (frameTable[kind] == null)
                frameTable[kind] = new short[][]
                { 
                    {0  ,  0  ,26  ,35  },
                    {27  ,  0  ,27  ,34  },
                    {2  ,  36  ,26  ,35  },
                    {29  ,  35  ,26  ,33  },
                    {0  ,  0  ,0  ,0  },
                };
                
                face = -1;
                speaker = 12;
            break;
        }
    }
    //</editor-fold>
    
    public final void setState(byte s) 
    { 
        // Resetting timer is needed because sequences have different lengths. For example, variant
        // 6 leaving STAND at step 10 for WALK, whose data has 8 entries, would otherwise read
        // data[10] and throw ArrayIndexOutOfBoundsException.
        timer = 0; 
        state = s;
    }
    
    /**
     * Set by loadFrameData only when values[4] is exactly 1; 0, 2 or any other value leaves the
     * indicator off.
     */
    boolean showIndicator;
    /**
     * Only variant 12's render reads this. 0 draws image 59 unmirrored, and any other value draws
     * it mirrored and 4 pixels further right.
     */
    byte facing;
    
    /**
     * Random-choice tables indexed by World.randomUpTo(3). idle and land entries repeat in pairs,
     * so the choice is between two values whichever index comes back.
     */
    private byte[]  idleVariants = { DIR_LEFT,  DIR_RIGHT,  DIR_LEFT,  DIR_RIGHT },
                    walkVariants = { DIR_UP,   DIR_DOWN,   DIR_UP,   DIR_DOWN },
                    jumpVariants = { DIR_UP,   DIR_DOWN,   DIR_LEFT,   DIR_RIGHT },
                    landVariants = { STAND,   WALK,   STAND,   WALK };

    /**
     * Indexes render's four sparkle rows. It is kept per instance and advances once per render
     * call while the indicator is shown.
     */
    private byte sparkleFrame = 0;
    
    //<editor-fold defaultstate="collapsed" desc="Move with collision">
    private void moveWithCollision(int dx, int dy) 
    {
        // The box is tested against the level held by the shared world. Which tiles count as free
        // is decided by TileMap.isFree.
        TileMap   map = world.level;
        
        // width and height are the collision box: 16 wide and 8 tall above the bottom
        // edge held in y. Both are overwritten on every call, so any other meaning they carry is
        // lost after the first move.
        width = 16;
        height = 8;
        
        // Each axis is handled in its own branch, and a delta of 0 skips both branches for that
        // axis. Every call in updateAnimation passes a non-zero value on one axis only, so one
        // pair of probes runs per move.
        if (dx > 0) 
        {
            // Moving right probes the box's right edge at the new position, at its top row and
            // bottom row. If either is blocked, the box snaps so its right edge sits on the tile
            // boundary. For a tile size of 16, with x 30 and dx 4: (30+4+16)/16*16-16 = 32.
            if (map.isFree(x + dx + width, y-height+1) 
           && map.isFree(x + dx + width, y - 1))
                x += dx;
            else
                x = (x + dx + width) / TileMap.tileWidth * TileMap.tileWidth - width;
        }

        if (dx < 0) 
        {
            // Moving left probes the new left edge at both rows. If it is blocked, the box snaps
            // to the start of the next tile. For a tile size of 16, with x 17 and dx -3:
            // 14/16*16+16 = 16. Integer division truncates toward zero, so a negative sum lands
            // one tile off from floor rounding.
            if (map.isFree(x + dx, y-height+1) && map.isFree(x + dx, y - 1))
                x += dx;
            else
                x = (x + dx) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth;
        }

        // The vertical probes use x after the horizontal step above. A call with both deltas would
        // therefore settle x first and then test y at the new column.
        if (dy > 0) 
        {
            // Moving down probes the new bottom edge near the right and left columns. If it is
            // blocked, the bottom edge snaps down to a tile boundary. For a tile size of 16, with
            // y 40 and dy 2: 42/16*16 = 32.
            if (map.isFree(x+width-1, y + dy) && map.isFree(x + 1, y + dy))
                y += dy;
            else
                y = (y + dy) / TileMap.tileHeight * TileMap.tileHeight;
        }

        if (dy < 0) 
        {
            // Moving up probes the new top edge (y-height+dy). If it is blocked, the top snaps to
            // the start of the next tile, and the bottom edge is restored by adding height back.
            if (map.isFree(x+width-1, y-height + dy) && map.isFree(x + 1, y-height + dy))
                y += dy;
            else
                y = (y-height + dy) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + height;
        }
        
        // Keep inside the map bounds on screen 7
        if (GameScreen.screenId == 7)
        {
            // The mapSize entries are shifted left by 4, which multiplies them by 16. With
            // mapSize[0] = 20, x is held to 0..304, leaving 16 pixels for the box width.
            x = (short)Math.max(0, x);
            x = (short)Math.min(x, (map.mapSize[0] << 4) - 16);
            
            // The minimum of 8 equals the box height, so the top edge (y-8) never goes above 0.
            // The bottom is capped at mapSize[1]*16.
            y = (short)Math.max(8, y);
            y = (short)Math.min(y, (map.mapSize[1] << 4));
        }
    }
    //</editor-fold>
            
    //<editor-fold defaultstate="collapsed" desc="UpdateAnimation()">
    public final void updateAnimation()
    {
        // Animation dispatches on variant (kind), then sequence (state), then direction. Direction
        // 0 moves up, 1 moves down, 2 moves left and 3 moves right, matching the signs passed to
        // moveWithCollision. A combination with no case leaves data, frames and the position as
        // they were on the previous tick.
        switch (kind)
        {
            // Variant 0 never changes its own state here. Both its WALK and STAND sequences wrap
            // back to step 0, so switching between them takes a setState call.
            case 0:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                // Each pose is held for two ticks, giving an eight-tick cycle in
                                // which pose 7 comes back between 6 and 8. data and both frames
                                // rows are eight long, so the timer stays in range for all three.
                                data = new byte[]{ 6,6,7,7,8,8,7,7 };
                                frames = new byte[][]{{ -1, -1, -2, -2, -2, -2, -2, -2 },{ -2, -2, -4, -4, -2, -2, -4, -4 }};
                                
                                // Moving up passes a negative dy, so moveWithCollision probes the
                                // top of the box. With stepSize 2, one eight-tick cycle covers 16
                                // pixels unless a tile stops it.
                                moveWithCollision(0, -stepSize);
                            break;
                            case 1: 
                                active = false;
                                
                                data = new byte[]{ 2,2,3,3,4,4,3,3 };
                                frames = new byte[][]{{ -1, -1, -3, -3, -3, -3, -3, -3 },{ -1, -1, -4, -4, -1, -1, -4, -4 }};
                                
                                moveWithCollision(0, stepSize);
                            break;
                            case 2:
                                // Left sets active, which render reads as its flip flag. The left
                                // walk therefore reuses the right walk's poses mirrored, with its
                                // own x offsets in frames (-3 instead of -4).
                                active = true;
                                
                                data = new byte[]{ 10,10,12,12,11,11,12,12 };
                                frames = new byte[][]{{ -3, -3, 0, 0, -3, -3, 0, 0 },{ -2, -2, -2, -2, -2, -2, -2, -2 }};
                                
                                moveWithCollision(-stepSize, 0);
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 10,10,12,12,11,11,12,12 };
                                frames = new byte[][]{{ -4, -4, 0, 0, -4, -4, 0, 0 },{ -2, -2, -2, -2, -2, -2, -2, -2 }};
                                
                                moveWithCollision(stepSize, 0);
                            break;
                        }
                        
                        // pose picks the parts case that render draws. hitX and hitY are the
                        // draw origin, offset per tick. data and both frames rows have the same
                        // length, so one timer indexes all three.
                        pose = data[timer];
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][timer];
                        
                        // Wrapping here, instead of calling setState, keeps the walk looping for
                        // as long as state stays WALK.
                        if (++timer >= data.length)
                            timer = 0;
                    break;
                    
                    case STAND:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 5,5,5,5,5,5,5,5,5,5,5,5,5 };
                                frames = new byte[][]{{-2}, {-2}};
                            break;
                            case 1:
                                active = false;
                                
                                // Pose 1 appears at steps 9 and 12 of 13. For variant 0 it draws
                                // the same body rows as pose 0 plus two copies of the small row 3.
                                data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };
                                frames = new byte[][]{{-2}, {-2}};
                            break;
                            case 2:
                                active = true;
                                
                                // Steps 9 and 12 switch to pose 13, which render draws as row 7
                                // plus row 3.
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,13,9,9,13 };
                                frames = new byte[][]{{-1}, {-1}};
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,13,9,9,13 };
                                frames = new byte[][]{{0}, {-1}};
                            break;
                        }
                        
                        // STAND frames hold one offset per axis, read at index 0 on every tick.
                        // The draw origin stays fixed while the pose changes.
                        pose = data[timer];
                        hitX = x + frames[0][0];
                        hitY = y + frames[1][0];
                        
                        // Like WALK, STAND wraps, so variant 0 idles in this 13-tick loop until
                        // its state is changed.
                        if (++timer >= data.length)
                        {
                            timer = 0;
                        }
                    break;
                }
            break;
            
            // Variant 1 follows the same scheme as variant 0, with its own poses and offsets. Its
            // sideways stand uses pose 10 where variant 0 used 13, and its walks also loop without
            // changing state.
            case 1:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 6,6,7,7,8,8,7,7 };
                                frames = new byte[][]{{-1, -1, -2, -2, -2, -2, -2, -2 },{ -2, -2, -4, -4, -2, -2, -4, -4 }};
                                
                                moveWithCollision(0, -stepSize);
                            break;
                            case 1: 
                                active = false;
                                
                                data = new byte[]{ 2,2,3,3,4,4,3,3 };
                                frames = new byte[][]{{-3, -3, -3, -3, -1, -1, -3, -3 },{ -1, -1, -3, -3, -1, -1, -3, -3 }};
                                
                                moveWithCollision(0, stepSize);
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 11,11,12,12,13,13,12,12 };
                                frames = new byte[][]{{-3, -3, 1, 1, -2, -2, 1, 1 }, {-2, -2, -2, -2, -2, -2, -2, -2 }};
                                
                                moveWithCollision(-stepSize, 0);
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 11,11,12,12,13,13,12,12 };
                                frames = new byte[][]{ { -4, -4, 1, 1, -5, -5, 1, 1 }, { -2, -2, -2, -2, -2, -2, -2, -2 } };
                                
                                moveWithCollision(stepSize, 0);
                            break;
                        }
                        
                        pose = data[timer];
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][timer];
                        
                        if (++timer >= data.length)
                            timer = 0;
                    break;
                    
                    case STAND:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 5,5,5,5,5,5,5,5,5,5,5,5,5 };
                                frames = new byte[][]{{-2}, {-2}};
                            break;
                            case 1:
                                active = false;
                                
                                data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };
                                frames = new byte[][]{{-2}, {-2}};
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,10,9,9,10 };
                                frames = new byte[][]{{-1}, {-1}};
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,10,9,9,10 };
                                frames = new byte[][]{{0}, {-1}};
                            break;
                        }
                        
                        pose = data[timer];
                        hitX = x + frames[0][0];
                        hitY = y + frames[1][0];
                        
                        if (++timer >= data.length)
                        {
                            timer = 0;
                        }
                    break;
                }
            break;
            
            // Variants 2, 3, 8 and 9 neither move nor read frames. Their draw origin is fixed at
            // one pixel left and two up from the position, and they alternate on their own between
            // a 13-tick stand and a 6-tick walk chosen at random.
            case 2:
            case 3:
            case 8:
            case 9:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 2:
                                // Only directions 2 and 3 set a pose. For 0 and 1, pose keeps
                                // whatever value it held last.
                                pose = 3;
                            break;
                                
                            case 3:
                                pose = 2;
                            break;
                        }
                        
                        hitX = x - 1;
                        hitY = y - 2;
                        
                        // WALK has no data array here; timer only counts six ticks before setState
                        // returns to STAND with timer 0. active is not touched, so it keeps the
                        // false that STAND set, and the side faced comes from the pose rows rather
                        // than from mirroring. In variant 3, pose 3 draws row 1 with its mirror
                        // bit set.
                        if (++timer >= 6)
                            setState(STAND);
                    break;
                    
                    case STAND:
                        active = false;
                        
                        // The 13 steps hold pose 0 except at steps 9 and 12, where pose 1 adds the
                        // extra pieces render lists for that pose.
                        data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };

                        pose = data[timer];
                        hitX = x - 1;
                        hitY = y - 2;

                        if (++timer >= data.length)
                        {
                            // The two randomUpTo calls are separate, so direction and next state
                            // are chosen independently. idleVariants yields only 2 or 3, and
                            // landVariants only STAND or WALK. Example: index 1 gives direction 3
                            // and WALK, so the next six ticks show pose 2.
                            direction = idleVariants[World.randomUpTo(3)];
                            // setState resets timer, so if STAND is chosen again the 13 steps
                            // replay from the start.
                            setState(landVariants[World.randomUpTo(3)]);
                        }
                    break;
                }
            break;
                
            // Variant 4 walks one eight-tick cycle and then stops. After each 13-tick stand it
            // picks a new direction and state, so it roams on its own.
            case 4:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 6,6,7,7,8,8,7,7 };
                                frames = new byte[][]{{-1, -1, -2, -2, -3, -3, -2, -2 },{ -1, -1, -4, -4, -1, -1, -4, -4 }};
                                
                                // With stepSize 2, one eight-tick walk moves at most 16 pixels
                                // along one axis, less if moveWithCollision snaps it to a tile
                                // edge.
                                moveWithCollision(0, -stepSize);
                            break;
                            case 1: 
                                active = false;
                                
                                data = new byte[]{ 2,2,3,3,4,4,3,3 };
                                frames = new byte[][]{{-1, -1, -3, -3, -3, -3, -3, -3 },{ -1, -1, -2, -2, -1, -1, -2, -2 }};
                                
                                moveWithCollision(0, stepSize);
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 11,11,12,12,13,13,12,12 };
                                frames = new byte[][]{{-2, -2, 0, 0, -2, -2, 0, 0 },{ -2, -2, -3, -3, -2, -2, -3, -3 }};
                                
                                moveWithCollision(-stepSize, 0);
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 11,11,12,12,13,13,12,12 };
                                frames = new byte[][]{{-3, -3, -1, -1, -2, -2, -1, -1 },{ -2, -2, -3, -3, -2, -2, -3, -3 }};
                                
                                moveWithCollision(stepSize, 0);
                            break;
                        }
                        
                        pose = data[timer];
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][timer];
                        
                        // Unlike variants 0 and 1, reaching the end hands control back to STAND.
                        // setState resets timer, so the 13-entry stand data starts at step 0.
                        if (++timer >= data.length)
                            setState(STAND);
                    break;
                    
                    case STAND:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 5,5,5,5,5,5,5,5,5,5,5,5,5 };
                                frames = new byte[][]{{-1}, {-2}};
                            break;
                            case 1:
                                active = false;
                                
                                data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };
                                frames = new byte[][]{{-1}, {-2}};
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,10,9,9,10 };
                                frames = new byte[][]{{-1}, {-2}};
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,10,9,9,10 };
                                frames = new byte[][]{{-1}, {-2}};
                            break;
                        }
                        
                        pose = data[timer];
                        hitX = x + frames[0][0];
                        hitY = y + frames[1][0];
                        
                        if (++timer >= data.length)
                        {
                            // jumpVariants holds all four directions, so this variant can set off
                            // in any of them, and landVariants decides whether it walks at all.
                            // Example: index 2 gives direction 2 and STAND, so it stands for
                            // another 13 ticks with the sideways poses and active set.
                            direction = jumpVariants[World.randomUpTo(3)];
                            setState(landVariants[World.randomUpTo(3)]);
                        }
                    break;
                }
            break;
            
            // Variant 5 ignores state and direction. It cycles poses 0 to 3, one per tick, and
            // only hitY follows a table; hitX is not set, and render draws this variant from x + 1
            // instead.
            case 5:
                data = new byte[]{ 0,1,2,3 };
                pose = data[timer];
                // frames has a single row here, holding y offsets. With y = 100, the body is drawn
                // at y 81 on step 0 and at 82 on steps 1 to 3.
                frames = new byte[][]{{-19, -18, -18, -18},};
                
                hitY = y + frames[0][timer];
                
                if (++timer >= data.length)
                    timer = 0;
            break;
            
            // Variant 6 sets pose inside each direction case. active is true for up, down and left
            // and false only for right, so under render's inverted test right is the facing drawn
            // from the second x slot with toggled mirror bits.
            case 6:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 0:
                                active = true;
                                
                                data = new byte[]{ 9,9,8,8,10,10,8,8 };
                                pose = data[timer];
                                frames = new byte[][]{{ -2, -2, -4, -4, -4, -4, -4, -4 },{ -1, -1, -3, -3, -1, -1, -3, -3 }};
                                
                                moveWithCollision(0, -stepSize);
                            break;
                            case 1: 
                                active = true;
                                
                                data = new byte[]{ 5,5,6,6,7,7,6,6 };
                                pose = data[timer];
                                frames = new byte[][]{{ -5, -5, -4, -4, -2, -2, -4, -4 },{ -2, -2, -6, -6, -2, -2, -6, -6 }};
                                
                                moveWithCollision(0, stepSize);
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 12,12,11,11,13,13,11,11 };
                                pose = data[timer];
                                frames = new byte[][]{{ -6, -6, -6, -6, -6, -6, -6, -6 },{ -1, -1, -4, -4, -1, -1, -4, -4 }};
                                
                                moveWithCollision(-stepSize, 0);
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 12,12,11,11,13,13,11,11 };
                                pose = data[timer];
                                frames = new byte[][]{{ -2, -2, 0, 0, -3, -3, 0, 0 },{ -1, -1, -4, -4, -1, -1, -4, -4 }};
                                
                                 moveWithCollision(stepSize, 0);
                            break;
                        }
                        
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][timer];
                        
                        // The walk plays once and falls back to STAND. For this variant, STAND
                        // loops without choosing anything at random.
                        if (++timer >= data.length)
                            setState(STAND);
                    break;
                    
                    case STAND:
                        switch (direction)
                        {
                            case 0:
                                active = true;
                                
                                data = new byte[]{ 4,4,4,4,4,4,4,4,4,4,4,4,4 };
                                pose = data[timer];
                                frames = new byte[][]{{ -2, -1 }};
                            break;
                            case 1:
                                active = true;
                                
                                data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };
                                pose = data[timer];

                                frames = new byte[][]{{ -2, -1 }};
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 2,2,2,2,2,2,2,2,2,3,2,2,3 };
                                pose = data[timer];

                                frames = new byte[][]{{ -1, -1 }};
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 2,2,2,2,2,2,2,2,2,3,2,2,3 };
                                pose = data[timer];

                                frames = new byte[][]{{ 0, -1 }};
                            break;
                        }
                        
                        // frames here is one row of two values, x offset then y offset, which is
                        // why the y offset is read from frames[0][1] instead of a second row.
                        hitX = x + frames[0][0];
                        hitY = y + frames[0][1];
                        
                        // STAND wraps, so variant 6 stays idle until setState picks WALK or
                        // sequence 24.
                        if (++timer >= data.length)
                        {
                            timer = 0;
                        }
                    break;
                    
                    // Sequence 24 runs twelve ticks through poses 18 to 21 while the draw origin
                    // drifts left to as far as x - 17. It then returns to STAND through setState,
                    // which also resets timer for the 13-step stand.
                    case 24:
                        active = true;
                        
                        data = new byte[]{ 18,19,18,19,18,19,20,19,18,19,20,21 };
                        pose = data[timer];

                        // Example: at step 11, pose is 21, hitX = x - 17 and hitY = y - 2. With
                        // active true, render's pose 21 draws row 22 at x + 3, y - 3 and row 21 at
                        // x - 17, y - 2.
                        frames = new byte[][]{{ -8, -9, -8, -9, -8, -9, -13, -9, -8, -9, -13, -17 },{ -2 }};
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][0];
                        
                        if (++timer >= data.length)
                            setState(STAND);
                    break;
                }
            break;
            
            // Variant 7's WALK handles only directions 0 and 1. walkVariants holds only those two,
            // so its own random choices never pick a direction that WALK lacks.
            case 7:
                switch (state)
                {
                    case WALK:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 7,7,6,6,8,8,6,6 };
                                frames = new byte[][]{{-2, -2, -2, -2, -2, -2, -2, -2 },{ -1, -1, -3, -3, -1, -1, -3, -3 }};
                                
                                moveWithCollision(0, -stepSize);
                            break;
                            case 1: 
                                active = false;
                                
                                // Poses 3 and 4 both draw row 2, the second mirrored, so the
                                // downward cycle alternates one row with its mirror image. The
                                // upward cycle does the same with poses 7 and 8 on row 5.
                                data = new byte[]{ 3,3,2,2,4,4,2,2 };
                                frames = new byte[][]{{-3, -3, -3, -3, -2, -2, -3, -3 },{ -2, -2, -3, -3, -2, -2, -3, -3 }};
                                
                                moveWithCollision(0, stepSize);
                            break;
                        }
                        
                        pose = data[timer];
                        hitX = x + frames[0][timer];
                        hitY = y + frames[1][timer];
                        
                        if (++timer >= data.length)
                            setState(STAND);
                    break;
                    
                    case STAND:
                        switch (direction)
                        {
                            case 0:
                                active = false;
                                
                                data = new byte[]{ 5,5,5,5,5,5,5,5,5,5,5,5,5 };
                                frames = new byte[][]{{-1}, {-2}};
                            break;
                            case 1:
                                active = false;
                                
                                data = new byte[]{ 0,0,0,0,0,0,0,0,0,1,0,0,1 };
                                frames = new byte[][]{{-1}, {-1}};
                            break;
                            case 2:
                                active = true;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,9,9,9,9 };
                                frames = new byte[][]{ {0}, {-2} };
                            break;
                            case 3:
                                active = false;
                                
                                data = new byte[]{ 9,9,9,9,9,9,9,9,9,9,9,9,9 };
                                frames = new byte[][]{ {0}, {-2} };
                            break;
                        }
                        
                        // The sideways stands use pose 9 on all 13 steps, so only the up and down
                        // stands change pose while idle.
                        pose = data[timer];
                        hitX = x + frames[0][0];
                        hitY = y + frames[1][0];
                        
                        if (++timer >= data.length)
                        {
                            // walkVariants yields 0 or 1, so variant 7 only wanders up or down by
                            // its own choice. With stepSize 2, each walk covers up to 16 pixels.
                            direction = walkVariants[World.randomUpTo(3)];
                            setState(landVariants[World.randomUpTo(3)]);
                        }
                    break;
                }
            break;
            
            case 10:
                switch (state)
                {
                    case STAND:
                       active = false;
                       
                       // Poses 1, 2 and 3 repeat three times, then come 0, 2 and 3, for a loop of
                       // 12 ticks. Pose 0 is the only pose for which render adds the small row 4.
                       data = new byte[]{ 1,2,3,1,2,3,1,2,3,0,2,3 };
                       pose = data[timer];
                       // Fixed offsets: with x = 50 and y = 80, render places the base row at 42,
                       // 78 and the upper row at 42, 44.
                       hitX = x - 8;
                       hitY = y - 2;
                       
                       if (++timer >= data.length)
                          timer = 0;
                    break;
                }
            break;
            
            // Variant 13 is driven by sequences 24 and 36, which have no named constant. STAND
            // just holds pose 0 and does not advance timer.
            case 13:
                switch (state)
                {
                    case STAND:
                        pose = 0;
                    break;
                    
                    case 24:
                        // Poses alternate 0 and 2 for eight ticks, then 4 and 2. The sequence ends
                        // once timer passes its thirteenth entry.
                        data = new byte[]{ 0,2,0,2,0,2,0,2,4,2,4,2,4 };
                        pose = data[timer];
                        
                        if (++timer >= data.length)
                        {
                            // After the last step the entity is placed at (-100, -100) and left
                            // standing. render keeps drawing it at that position.
                            y = -100;
                            x = -100;
                            setState(STAND);
                        }
                    break;
                    
                    case 36:
                        // The reverse pattern of sequence 24: 2 and 4 first, then 2 and 0,
                        // fourteen steps in all.
                        data = new byte[]{ 2,4,2,4,2,4,2,0,2,0,2,0,2,0 };
                        pose = data[timer];
                        
                        // Sequence 36 ends on frame 0 and returns to standing, where pose stays
                        // 0.
                        if (++timer >= data.length)
                            setState(STAND);
                    break;
                }
            break;
        }
    }
    //</editor-fold>
    
    
    public final void render()
    {
        // The sparkle below reads the position rather than the hit origin.
        // active, set per direction in updateAnimation, decides mirroring here.
        boolean flip = this.active;
        
        //<editor-fold defaultstate="collapsed" desc="Indicator">
        if (showIndicator)
        {
            // A new table is allocated on each call. Rows 1 and 3 are equal, so the four-frame
            // cycle shows rows 0, 1, 2, 1.
            byte[][] w = 
            {
                {0  ,  0  ,11  ,13  },
                {12  ,  0  ,14  ,16  },
                {27  ,  0  ,17  ,20  },
                {12  ,  0  ,14  ,16  },
            };
            
            // The sparkle is centred over the entity. Its x is x+8 minus half the frame
            // width; with frame 2 (width 17) that gives x+8-8. The y lifts it 45 pixels
            // above the bottom, with depth y+40 so it sorts in front.
            SceneRenderer.addByteSprite(103, x + 8 - w[sparkleFrame][2]/2, y - 45 + w[sparkleFrame][3]/2, w[sparkleFrame], 36, (byte) 0, y + 40);
            
            // The wrap at 4 matches the four rows of w. The counter is not reset when
            // showIndicator is cleared, so the sparkle resumes from the frame where it stopped.
            if (++sparkleFrame >= 4)
                sparkleFrame = 0;
        }//</editor-fold>
        
        // Every branch reads pose, hitX and hitY as the last updateAnimation left them; before the
        // first update they are 0, so pieces are placed from 0, 0 instead of the entity. A kind
        // outside 0 to 13 draws only the indicator.
        switch (kind)
        {
            case 0:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                byte[] parts = null;
                
                // Variant 0 has a parts array for each pose 0 to 13 that its data arrays produce.
                switch (pose)
                {
                    case 0:
                        parts = new byte[]
                        {
                            0,2,-22,2,0,4,0,0,0,0
                        };break;
                    
                    case 1:
                        // The two row 3 groups swap x slots, 7 and 11 unflipped against 11 and 7
                        // flipped, so the small pieces land on the same two spots whichever way
                        // the body faces.
                        parts = new byte[]
                        {
                            0,2,-22,2,0,4,0,0,0,0,
                            3,7,-26,11,0,3,11,-26,7,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            0,1,-23,3,0,5,0,0,0,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            0,3,-21,3,0,8,0,0,0,0
                        };break;
                    
                    case 4:
                        parts = new byte[]
                        {
                            0,3,-23,1,0,5,0,0,0,1
                        };break;
                    
                    case 5:
                        parts = new byte[]
                        {
                            1,2,-24,2,0,10,0,0,0,0
                        };break;
                    
                    case 6:
                        parts = new byte[]
                        {
                            1,1,-24,2,0,11,0,0,0,0
                        };break;
                    
                    case 7:
                        parts = new byte[]
                        {
                            1,2,-23,2,0,9,0,0,0,0
                        };break;
                    
                    case 8:
                        parts = new byte[]
                        {
                            1,2,-24,1,0,11,0,0,0,1
                        };break;
                    
                    case 9:
                        // A single group: row 7 at the origin with zero offsets. Flipping changes
                        // nothing here but the toggled mirror bit.
                        parts = new byte[]
                        {
                            7,0,0,0,0
                        };break;
                    
                    case 10:
                        parts = new byte[]
                        {
                            2,4,-21,3,0,12,0,0,0,0
                        };break;
                    
                    case 11:
                        parts = new byte[]
                        {
                            2,4,-21,3,0,13,0,0,0,0
                        };break;
                    
                    case 12:
                        // Row 2 sits at x offset 0 either way. Row 6 is one pixel right of hitX
                        // when unflipped and three when flipped, level with hitY.
                        parts = new byte[]
                        {
                            2,0,-22,0,0,6,1,0,3,0
                        };break;
                    
                    case 13:
                        parts = new byte[]
                        {
                            7,0,0,0,0,
                            3,9,-26,6,0
                        };break;
                }//</editor-fold>
                
                // Each group of five bytes in parts draws one piece: frame-table row, x offset
                // when not flipped, y offset, x offset when flipped, and a mirror bit. When flip
                // is set, the x offset comes from the fourth slot and the mirror bit is toggled
                // with XOR, so one table serves both facings. For example, the group 0,2,-22,2,0
                // draws row 0 at hitX+2, hitY-22 unmirrored, or at hitX+2 mirrored when flipped.
                // Depth is y+30, so pieces lower on screen sort in front.
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(60, hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                // Image 92 is drawn at the entity position under every variant, with a fixed depth
                // of 25 here so it sits behind the body pieces at y+30.
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 1:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                // Same five-byte layout as variant 0, with offsets tuned to this variant's rows.
                switch (pose)
                {
                    case 0:
                        parts = new byte[]
                        {
                            0,3,-23,3,0,5,0,0,0,0
                        };break;
                    
                    case 1:
                        parts = new byte[]
                        {
                            0,3,-23,3,0,5,0,0,0,0,
                            3,7,-26,11,0,3,11,-26,7,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            0,4,-24,2,0,9,0,0,0,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            0,4,-23,4,0,8,0,0,0,0
                        };break;
                    
                    case 4:
                        parts = new byte[]
                        {
                            0,2,-24,4,0,9,0,0,0,1
                        };break;
                    
                    case 5:
                        parts = new byte[]
                        {
                            1,3,-24,3,0,6,0,0,0,0
                        };break;
                    
                    case 6:
                        parts = new byte[]
                        {
                            1,2,-24,3,0,11,0,0,0,0
                        };break;
                    
                    case 7:
                        parts = new byte[]
                        {
                            1,3,-23,3,0,10,0,0,0,0
                        };break;
                    
                    case 8:
                        parts = new byte[]
                        {
                            1,3,-24,2,0,11,0,0,0,1
                        };break;
                    
                    case 9:
                        parts = new byte[]
                        {
                            2,1,-23,2,0,7,0,0,0,0
                        };break;
                    
                    case 10:
                        // Pose 10 adds row 3 at 9, -26 unflipped or 6, -26 flipped on top of the
                        // row 2 and row 7 pieces.
                        parts = new byte[]
                        {
                            2,1,-23,2,0,7,0,0,0,0,
                            3,9,-26,6,0
                        };break;
                    
                    case 11:
                        parts = new byte[]
                        {
                            2,5,-22,4,0,12,0,0,0,0
                        };break;
                    
                    case 12:
                        // Row 4 is drawn at hitX + 0 unflipped and hitX + 2 flipped, level with
                        // hitY, beneath row 2 placed 23 pixels up.
                        parts = new byte[]
                        {
                            2,0,-23,0,0,4,0,0,2,0
                        };break;
                    
                    case 13:
                        parts = new byte[]
                        {
                            2,6,-22,3,0,13,0,0,0,0
                        };break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(64, hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 2:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                switch (pose)
                {
                    case 0:
                        // Row 3, with zero offsets, lands exactly on hitX and hitY, one pixel left
                        // and two up from the position. The upper row sits 16 pixels above it.
                        parts = new byte[]{
                            3,0,0,0,0
                            ,0,2,-16,3,0
                        };
                    break;
                    case 1:
                        // Pose 1 adds row 4 at 10, -25 unflipped or 7, -25 flipped.
                        parts = new byte[]{
                            3,0,0,0,0
                            ,0,2,-16,3,0
                            ,4,10,-25,7,0
                        };
                    break;
                    
                    case 2:
                        parts = new byte[]{
                            3,0,0,0,0
                            ,1,2,-16,3,0
                        };
                    break;
                    
                    case 3:
                        parts = new byte[]{
                            3,0,0,0,0
                            ,2,2,-15,3,0
                        };
                    break;
                }//</editor-fold>
                
                // Variants 2, 3, 8 and 9 set active false in STAND and leave it in WALK, so once
                // updateAnimation has run, flip is false here and the first x slot and stored
                // mirror bits are used.
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(65, 
                        hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 3:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                switch (pose)
                {
                    case 0:
                        parts = new byte[]{
                            2,0,0,0,0
                            ,0,2,-22,3,0
                        };
                    break;
                    case 1:
                        // Pose 1 draws row 3 twice, at x offsets 6 and 10 unflipped or 11 and 7
                        // flipped, both 25 pixels above the origin.
                        parts = new byte[]{
                            2,0,0,0,0
                            ,0,2,-22,3,0
                            ,3,6,-25,11,0
                            ,3,10,-25,7,0
                        };
                    break;
                    
                    case 2:
                        parts = new byte[]{
                            2,0,0,0,0
                            ,1,2,-22,4,0
                        };
                    break;
                    
                    case 3:
                        // Pose 3 reuses row 1 with its mirror bit set. Since flip stays false for
                        // this variant, this bit alone makes it face the other way from pose 2.
                        parts = new byte[]{
                            2,0,0,0,0
                            ,1,3,-22,3,1
                        };
                    break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(66, 
                        hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 4:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                 parts = null;
                
                switch (pose)
                {
                    case 0:
                        parts = new byte[]
                        {
                            0,2,-22,3,0,4,0,0,0,0
                        };break;
                    
                    case 1:
                        // As in variant 0, row 14 is drawn twice with the x slots swapped (6 and
                        // 10 against 11 and 7).
                        parts = new byte[]
                        {
                            0,2,-22,3,0,4,0,0,0,0,
                            14,6,-25,11,0,14,10,-25,7,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            0,2,-23,4,0,7,0,0,0,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            0,4,-23,4,0,6,0,0,0,0
                        };break;
                    
                    case 4:
                        // Row 7 is drawn mirrored at the origin, with row 0 above it at x offset 4
                        // unflipped or 2 flipped.
                        parts = new byte[]
                        {
                            7,0,0,0,1,
                            0,4,-23,2,0
                        };break;
                    
                    case 5:
                        parts = new byte[]
                        {
                            1,1,-22,2,0,5,0,0,0,0
                        };break;
                    
                    case 6:
                        parts = new byte[]
                        {
                            1,1,-23,3,0,9,0,0,0,0
                        };break;
                    
                    case 7:
                        parts = new byte[]
                        {
                            1,2,-21,2,0,8,0,0,0,0
                        };break;
                    
                    case 8:
                        parts = new byte[]
                        {
                            1,3,-23,1,0,9,0,0,0,1
                        };break;
                    
                    case 9:
                        // Pose 9 draws row 10 alone at the origin; pose 10 below adds row 14 at
                        // 10, -25 or 6, -25.
                        parts = new byte[]
                        {
                            10,0,0,0,0
                        };break;
                    
                    case 10:
                        parts = new byte[]
                        {
                            10,0,0,0,0,
                            14,10,-25,6,0
                        };break;
                    
                    case 11:
                        parts = new byte[]
                        {
                            3,1,-21,4,0,12,0,0,0,0
                        };break;
                    
                    case 12:
                        // Row 11 is placed at x offset 2 unflipped or 0 flipped, level with hitY.
                        // Row 2 is at 0 or 2, 19 pixels up.
                        parts = new byte[]
                        {
                            11,2,0,0,0,
                            2,0,-19,2,0
                        };break;
                    
                    case 13:
                        parts = new byte[]
                        {
                            3,0,-21,4,0,13,0,0,0,0
                        };break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(61, hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 5:
                // Variants 5, 6, 11, 12 and 13 give image 92 a depth of y+29 instead of the
                // fixed 25.
                SceneRenderer.addImage(92, x, y, 36, (byte)0, y + 29);
                
                // Row 4 of this variant's table is placed 28 pixels below the bottom edge, eight
                // left of x, at fixed depth 21. Whenever y is above -8 it sorts behind image 92
                // and the body, both at y + 29.
                SceneRenderer.addShortSprite(90, 
                        x - 8, 
                        y + 28, 
                        frameTable[5][4], 36, 
                        (byte) 0, 
                        21);
                
                
                // The body uses x + 1 because updateAnimation never sets hitX for variant 5. hitY
                // carries the -19 or -18 lift from that variant's frames row.
                SceneRenderer.addShortSprite(90, 
                        x + 1, 
                        hitY,
                        frameTable[5][pose], 36, 
                        (byte) 0, 
                        y + 29);
            break;
            
            case 6:
                 // Variant 6 draws from image 59 with the mirror test inverted, as the comment on
                 // its loop states.
                 SceneRenderer.addImage(92, x, y, 36, (byte)0, y + 29);
                 
                 //<editor-fold defaultstate="collapsed" desc="Render data">
                 parts = null;
                
                // Variant 6 has parts for poses 0 to 21. Poses 18 to 21 come only from sequence
                // 24.
                switch (pose)
                {
                    case 0:
                        parts = new byte[]
                        {
                            0,3,-23,3,0,4,0,0,0,0
                        };break;
                    
                    case 1:
                        // Row 20, the 2 by 2 piece, is drawn twice with the x slots swapped, 7 and
                        // 11 against 11 and 7, 27 pixels up.
                        parts = new byte[]
                        {
                            0,3,-23,3,0,4,0,0,0,0,
                            20,7,-27,11,0,20,11,-27,7,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            2,2,-24,0,0,13,0,0,0,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            2,2,-24,0,0,13,0,0,0,0,
                            20,6,-27,9,0
                        };break;
                    
                    case 4:
                        parts = new byte[]
                        {
                            1,3,-24,3,0,6,0,0,0,0
                        };break;
                    
                    case 5:
                        parts = new byte[]
                        {
                            0,6,-19,3,0,14,0,0,0,0
                        };break;
                    
                    case 6:
                        // Row 7 appears twice, at 12 unmirrored and at 0 mirrored in one facing,
                        // and at 0 and 12 with toggled bits in the other. Both facings therefore
                        // give the same symmetric pair, with row 0 over it at 5, -16.
                        parts = new byte[]
                        {
                            0,5,-16,5,0,7,12,0,0,0,
                            7,0,0,12,1
                        };break;
                    
                    case 7:
                        parts = new byte[]
                        {
                            0,3,-19,6,0,14,0,0,0,1
                        };break;
                    
                    case 8:
                        // The same symmetric pairing as pose 6, using row 8 at offsets 0 and 12,
                        // with row 1 at 5, -21 on top.
                        parts = new byte[]
                        {
                            1,5,-21,5,0,8,0,0,12,0,
                            8,12,0,0,1
                        };break;
                    
                    case 9:
                        parts = new byte[]
                        {
                            1,3,-22,5,0,5,0,0,0,0
                        };break;
                    
                    case 10:
                        parts = new byte[]
                        {
                            1,5,-22,3,0,5,0,0,0,1
                        };break;
                    
                    case 11:
                        parts = new byte[]
                        {
                            2,0,-21,7,0,15,5,0,0,0
                        };break;
                    
                    case 12:
                        parts = new byte[]
                        {
                            2,0,-23,9,0,16,1,0,0,0
                        };break;
                    
                    case 13:
                        parts = new byte[]
                        {
                            17,1,0,0,0,
                            2,0,-23,10,0
                        };break;
                        
                    case 14:
                        // Four pieces: row 3 at 8 or 4, row 18 at 16 or 0, row 11 at 2 or 11, and
                        // row 19 at 0 or 16, 17 pixels up. The first value of each pair applies
                        // under the first x slot.
                        parts = new byte[]
                        {
                            3,8,-19,4,0,18,16,0,0,0,
                            11,2,0,11,0,19,0,-17,16,0
                        };break;
                        
                    case 15:
                        parts = new byte[]
                        {
                            3,4,-14,8,0,10,0,0,0,0,
                        };break;
                        
                    case 16:
                        // Row 12 twice, at 0 unmirrored and 16 mirrored, or 16 and 0 with the bits
                        // toggled. Both facings draw the same mirrored pair side by side.
                        parts = new byte[]
                        {
                            12,0,0,16,0,12,16,0,0,1,
                        };break;
                     
                    case 17:
                        parts = new byte[]
                        {
                            9,0,0,18,0,9,18,0,0,1,
                            0,11,-19,11,0
                        };break;
                    
                    case 18:
                        // In poses 18 to 21 row 22 is always placed one pixel above row 21, with
                        // zero or one of the two shifted right by the first x slot: 0 here, 1, 10
                        // and 20 in the next three poses.
                        parts = new byte[]
                        {
                            21,0,0,0,0,
                            22,0,-1,0,0
                        };break;
                    
                    case 19:
                        parts = new byte[]
                        {
                            22,1,-1,0,0,
                            21,0,0,1,0
                        };break;
                    
                    case 20:
                        parts = new byte[]
                        {
                            21,10,0,0,0,
                            22,0,-1,10,0
                        };break;
                    
                    case 21:
                        parts = new byte[]
                        {
                            22,20,-1,0,0,
                            21,0,0,20,0
                        };break;
                        
                }//</editor-fold>
                
                // This sheet is mirrored when the flip flag is off
                for (int i = 0; i < parts.length; i += 5)
                SceneRenderer.addShortSprite(59, hitX + parts[i + (!flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (!flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                    
            break;
            
            case 7:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                 parts = null;
                
                switch (pose)
                {
                    // Each variant 7 pose draws a whole frame-table row at the origin with no
                    // offset, mirrored in poses 4 and 8 by the stored bit.
                    case 0:
                        parts = new byte[]
                        {
                            0,0,0,0,0
                        };break;
                    
                    case 1:
                        // Pose 1 adds row 7 twice, at 6 and 10 unflipped or 11 and 7 flipped.
                        parts = new byte[]
                        {
                            0,0,0,0,0,
                            7,6,-25,11,0,
                            7,10,-25,7,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            1,0,0,0,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            2,0,0,0,0
                        };break;
                    
                    case 4:
                        parts = new byte[]
                        {
                            2,0,0,0,1
                        };break;
                    
                    case 5:
                        parts = new byte[]
                        {
                            3,0,0,0,0
                        };break;
                    
                    case 6:
                        parts = new byte[]
                        {
                            4,0,0,0,0
                        };break;
                            
                    case 7:
                        parts = new byte[]
                        {
                            5,0,0,0,0
                        };break;
                            
                    case 8:
                        parts = new byte[]
                        {
                            5,0,0,0,1
                        };break;
                            
                    case 9:
                        parts = new byte[]
                        {
                            6,0,0,0,0
                        };break;
                        
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i += 5)
                SceneRenderer.addShortSprite(63, hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 8:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                // Row 4 is the base at the origin. Rows 0 to 2 sit 23 pixels up, and pose 1 adds
                // row 3 at 7, -26 or 6, -26.
                switch (pose)
                {
                    case 0:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,0,3,-23,2,0
                        };
                    break;
                    case 1:
                        parts = new byte[]{
                            4,0,0,0,0,
                            0,3,-23,2,0,
                            3,7,-26,6,0
                        };
                    break;
                    
                    case 2:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,2,4,-23,3,0
                        };
                    break;
                    
                    case 3:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,1,4,-23,3,0
                        };
                    break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(67, 
                        hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 9:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                switch (pose)
                {
                    case 0:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,0,2,-21,2,0
                        };
                    break;
                    case 1:
                        // Pose 1 submits row 0 before the base row 4, the reverse of poses 0, 2
                        // and 3. All pieces share depth y + 30.
                        parts = new byte[]{
                            0,2,-21,2,0,4,0,0,0,0,
                            3,6,-26,6,0
                        };
                    break;
                    
                    case 2:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,2,2,-21,2,0
                        };
                    break;
                    
                    case 3:
                        parts = new byte[]{
                            4,0,0,0,0
                            ,1,2,-21,2,0
                        };
                    break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(68, 
                        hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 10:
                //<editor-fold defaultstate="collapsed" desc="Render data">
                parts = null;
                
                switch (pose)
                {
                    case 0:
                        // Pose 0 draws the base, row 1 34 pixels up, and row 4 at 17, -26
                        // unflipped or 6, -26 flipped. The other three poses differ only in which
                        // of rows 1 to 3 sits on top.
                        parts = new byte[]
                        {
                            0  ,  0  ,0  ,0  ,0  ,
                            1  ,  0  ,-34  ,16  ,0  ,

                            4  ,  17  ,-26  ,6  ,0
                        };break;
                    
                    case 1:
                        parts = new byte[]
                        {
                            0  ,  0  ,0  ,0  ,0  ,
                            1  ,  0  ,-34  ,16  ,0
                        };break;
                    
                    case 2:
                        parts = new byte[]
                        {
                            0  ,  0  ,0  ,0  ,0  ,
                            2  ,  0  ,-34  ,16  ,0
                        };break;
                    
                    case 3:
                        parts = new byte[]
                        {
                            0  ,  0  ,0  ,0  ,0  ,
                            3  ,  0  ,-34  ,16  ,0
                        };break;
                }//</editor-fold>
                
                for (int i = 0; i < parts.length; i+= 5)
                SceneRenderer.addShortSprite(62, 
                        hitX + parts[i + (flip ? 3 : 1)], hitY + parts[i + 2], frameTable[kind][parts[i]], 36, (byte) (flip ? parts[i + 4] ^ 1 : parts[i + 4]), y + 30);
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, 25);
            break;
            
            case 11:
                
                // Image 92 and image 69 share depth y + 29 for this variant.
                SceneRenderer.addImage(92, x, y, 36, (byte)0, y + 29);
                
                // Variant 11 draws the whole of image 69 one pixel left and two up from the
                // position, the same offset variants 2, 3, 8 and 9 use for hitX and hitY. It
                // ignores pose and flip.
                SceneRenderer.addImage(69, x - 1, y - 2, 36, (byte)0, y + 29);
            break;
            
            case 12:
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, y + 29);
                
                // Example: with x = 40, facing 0 draws image 59 at 31 unmirrored, and facing 1
                // draws it at 35 mirrored, both two pixels above the bottom edge.
                SceneRenderer.addImage(59, 
                        x + ((facing == 0) ? -9 : -5), 
                        y - 2, 36, 
                        ((facing == 0) ? (byte)0 : (byte)1), 
                        y + 29);
            break;
            
            case 13:
                
                SceneRenderer.addImage(92, x, y, 36, (byte)0, y + 29);
                
                // The row picked by pose is drawn at x - 3 on the bottom edge, ignoring hitX, hitY
                // and flip. After sequence 24 has moved the entity, this and image 92 are drawn
                // around (-103, -100) and (-100, -100).
                SceneRenderer.addShortSprite(28, x - 3, y, frameTable[kind][pose], 36, (byte) 0, y + 30);
            break;
        }
    }
}
