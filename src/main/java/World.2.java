import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the actors, enemies and bullets for one stage. It advances them, fires scripted state
 * changes at given camera positions, and queues the map, HUD, transient sprites and effects for
 * drawing.
 */
public final class World
{
    GameScreen screen;
    GameMap map;
    Actor[] actors;
    Enemy[] enemies;
    Bullet[] bullets;
    public static byte activeIndex = 0;
    private short[][] gridData;
    private Vector effects;
    byte facing;
    byte direction;
    byte phase = 0;
    /**
     * One row per actor. saveToStageTable writes columns 5, 6, 8, 10, 11 and 12 back from the
     * actors. Column 11 is the flag that update and render check for 1. The table is static, so it
     * outlives any one World.
     */
    public static short[][] roleData = {{0, -100, 0, 5, 1, 1, 0, 4, 2, 2, 3, 1, 3},
            {208, 144, 1, 5, 2, 1, 0, 4, 2, 3, 3, 1, 3}, {176, 144, 2, 5, 3, 1, 0, 4, 3, 3, 3, 1, 3}};
    public static byte initialStage = 3;
    boolean started = false;
    boolean active = true;
    private int cameraX = 0;
    boolean gameOver = false;
    boolean transitioning = false;
    boolean actionPressed = false;
    private static byte frame = 0;
    byte choice = 0;
    private byte stepCount = 0;
    boolean timerPaused = false;
    private static boolean busy = false;
    private byte burstCount = 0;
    private byte animStep = 0;
    private boolean selected = false;
    boolean timerVisible = false;
    short timeLeft = 0;
    byte fallSpeed = 0;
    private byte[] iconData;
    private byte[] slots = new byte[5];
    private byte[][] iconFrames = {{0, 0, 12, 13}, {13, 0, 12, 12}, {0, 14, 12, 13}, {13, 14, 12, 12}, {0, 28, 12, 13},
            {13, 28, 12, 12}};
    private static Vector activeSprites = new Vector();

    public final void updateEnemies()
    {
        if(enemies != null)
        {
            for(int t = 0; t < enemies.length; t++)
                enemies[t].update();
        }
    }

    public final void updateBullets()
    {
        if(bullets != null)
        {
            for(int t = 0; t < bullets.length; t++)
                bullets[t].updateAnimation();
        }
    }

    /**
     * Actors are indexed in step with roleData rows, and only rows whose column 11 equals 1 are
     * updated. So actors must hold at least roleData.length entries.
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

    private void steerEnemy(int i, int j, int kind, int l, byte state, byte dir, int line)
    {
        // The camera window is exclusive at both ends.
        if(cameraX > i && cameraX < j)
        {
            // If the player sits exactly on line on either axis, the actor goes to state 5
            // whatever dir is.
            if(((Entity) actors[World.activeIndex]).x == line || actors[World.activeIndex].y == line)
            {
                actors[l].setState((byte)5);
                return;
            }
            // Each dir tests one axis against line: 0 for x below it, 1 for x above, 2 for y
            // below, 3 for y above. When the player is on that side, a type 4 actor is put into
            // state 5. When the player is on the opposite side, a non-type-4 actor is set to state
            // 4 and turned to dir.
            if(dir == 0 && ((Entity) actors[World.activeIndex]).x < line || dir == 1 && ((Entity) actors[World.activeIndex]).x > line || dir == 2 && actors[World.activeIndex].y < line || dir == 3 && actors[World.activeIndex].y > line)
            {
                if(((Entity) actors[l]).type == 4)
                {
                    actors[l].setState((byte)5);
                    return;
                }
            } else
            if(((Entity) actors[l]).type != 4 && (dir == 0 && ((Entity) actors[World.activeIndex]).x > line || dir == 1 && ((Entity) actors[World.activeIndex]).x < line || dir == 2 && actors[World.activeIndex].y > line || dir == 3 && actors[World.activeIndex].y < line))
            {
                actors[l].setState((byte)4);
                actors[l].direction = dir;
            }
        }
    }

    /**
     * k selects the target array: 0 actors, 1 enemies, 2 bullets. The state is applied only while
     * cameraX lies strictly between i and j, and only when the target's type differs. This stops
     * it from being set again on every frame inside the window.
     */
    private void setStateIfInRange(int i, int j, int k, int l, byte state, byte dir)
    {
        if(k == 0)
        {
            if(cameraX > i && cameraX < j && ((Entity) actors[l]).type != state)
            {
                actors[l].setState(state);
                actors[l].direction = dir;
                return;
            }
        } else
        if(k == 1)
        {
            if(cameraX > i && cameraX < j && ((Entity) enemies[l]).type != state)
            {
                enemies[l].setState(state);
                enemies[l].direction = dir;
                return;
            }
        } else
        if(k == 2 && cameraX > i && cameraX < j && ((Entity) bullets[l]).type != state)
        {
            bullets[l].setState(state);
            bullets[l].direction = dir;
        }
    }

    /**
     * This fires only on the frame where cameraX equals i exactly. For actors there is no type
     * check, so the state is set again on every frame the camera stays at i.
     */
    private void setStateAt(int i, int j, int k, byte state, byte dir)
    {
        if(j == 0)
        {
            if(cameraX == i)
            {
                actors[k].setState(state);
                actors[k].direction = dir;
            }
        } else
        if(j == 1)
        {
            if(((Entity) enemies[k]).type != state)
            {
                if(cameraX == i)
                {
                    enemies[k].setState(state);
                    enemies[k].direction = dir;
                }
            }
        } else
        if(j == 2)
            if(((Entity) bullets[k]).type != state)
            {
                if(cameraX == i)
                {
                    bullets[k].setState(state);
                    bullets[k].direction = dir;
                }
            }
    }

    /**
     * setHeroState runs only while cameraX is exactly i.
     */
    private void updateAtTime(int i, int j, int k, int l)
    {
        if(cameraX == i)
        {
            setHeroState(j, k, l);
            return;
        }

    }

    public final void drawHealthBar(Graphics graphics)
    {
        graphics.setColor(0x3861f5);
        graphics.fillRect(GameMap.cameraX + 5, GameMap.cameraY + GameMap.offsetY - 8, 102, 3);
        // Colour shifts from green to red as health falls. Health 50 gives (10,255,0), 30 gives
        // (210,255,0), 25 gives (255,250,0) and 20 gives (255,200,0). The fill is 2 px per point,
        // so 51 points fill the 102 px track.
        graphics.setColor(enemies[0].health < 26 ? 255 : (51 - enemies[0].health) * 10, enemies[0].health < 25 ? enemies[0].health * 10 : 255, 0);
        graphics.fillRect(GameMap.cameraX + 5, GameMap.cameraY + GameMap.offsetY - 8, enemies[0].health * 2, 3);
        graphics.setColor(0);
        graphics.drawRect(GameMap.cameraX + 4, GameMap.cameraY + GameMap.offsetY - 9, 103, 4);
    }

    public final void render(Graphics graphics)
    {
        // Everything after this point is in world coordinates. HUD items add
        // GameMap.cameraX/cameraY back in to stay fixed on screen.
        graphics.translate(-GameMap.cameraX, -GameMap.cameraY);
        map.drawTiles(graphics);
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
        if(bullets != null)
        {
            for(int q = 0; q < bullets.length; q++)
                bullets[q].render();

        }
        if(GameScreen.screenId == 7 && !gameOver)
        {
            int screenX = GameMap.cameraX;
            int screenY = GameMap.cameraY;
            // Only the choices listed for each index change frame. Any other choice leaves the
            // previous value in place.
            switch(World.activeIndex)
            {
            case 0: // '\0'
                if(choice == 0)
                    frame = 7;
                if(choice == 1)
                    frame = 2;
                break;

            case 1: // '\001'
                if(choice == 0)
                    frame = 3;
                if(choice == 1)
                    frame = 2;
                break;

            case 2: // '\002'
                if(choice == 0)
                    frame = 3;
                if(choice == 1)
                    frame = 1;
                if(choice == 2)
                    frame = 10;
                break;

            default:
                break;
            }
            switch(fallSpeed)
            {
            case 0: // '\0'
                buildSlotTable();
                // Slide the panel in through a fixed sequence of vertical offsets.
                byte slideOffsets[] = {
                    -22, -14, -7, 1, -1, 0
                };
                drawCutout(screenX, screenY + slideOffsets[animStep], slots);
                // animStep is clamped to the last offset and fallSpeed moves to 2, so the panel
                // rests at offset 0. Case 2 sets animStep back to 0, which makes a later return to
                // 0 replay the slide.
                if(++animStep >= slideOffsets.length)
                {
                    animStep = (byte)(slideOffsets.length - 1);
                    fallSpeed = 2;
                }
                break;

            case 2: // '\002'
                buildSlotTable();
                drawCutout(screenX, screenY, slots);
                animStep = 0;
                break;

            default:
                break;
            }
            // Only the first matching condition chooses the prompt icon, so the order of these
            // tests sets the priority. canPush wins over findSlot(44).
            if(canPush())
            {
                iconData = new byte[] {
                    0, 0, 16, 16
                };
                selected = true;
            } else
            if(findSlot((byte)44) != -1 && !canPush())
            {
                iconData = new byte[] {
                    64, 0, 16, 16
                };
                selected = true;
            } else
            if(tryClimb())
            {
                iconData = new byte[] {
                    48, 0, 16, 16
                };
                selected = true;
            } else
            if(tryGrab())
            {
                iconData = new byte[] {
                    16, 0, 16, 16
                };
                selected = true;
            } else
            if(findSlot((byte)31) != -1)
            {
                iconData = new byte[] {
                    32, 0, 16, 16
                };
                selected = true;
            } else
            if(isNearGoal())
            {
                iconData = new byte[] {
                    96, 0, 16, 16
                };
                selected = true;
            } else
            if(transitioning)
            {
                iconData = new byte[] {
                    80, 0, 16, 16
                };
                selected = true;
            } else
            {
                // Clearing burstCount makes the icon blink restart from its first frame the next
                // time a prompt appears.
                selected = false;
                burstCount = 0;
            }
            if(selected)
            {
                // The blink holds frame 0 for four ticks and frame 1 for two, then wraps.
                byte animFrames[] = {
                    0, 0, 0, 0, 1, 1
                };
                SceneRenderer.addByteSprite(71, screenX + GameMap.offsetX - 15, screenY + GameMap.offsetY - 5, iconFrames[animFrames[burstCount]], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(57, screenX + GameMap.offsetX - 35, screenY + GameMap.offsetY - 5, iconData, 36, (byte)0, 9000);
                if(++burstCount >= animFrames.length)
                    burstCount = 0;
            }
            if(timerVisible)
            {
                // The countdown ticks once per rendered frame and stops at zero, so it never goes
                // negative.
                if(!timerPaused && timeLeft > 0)
                    timeLeft--;
                short numVal = timeLeft;
                int digitY = screenY + GameMap.offsetY - 5;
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
                // Example: timeLeft 125 splits into 1, 2, 5 and shows as "12:5". The hundreds
                // digit indexes digitFrames, which has 11 entries. So timeLeft must stay below
                // 1000 to draw a digit, and 1000-1099 would draw the separator frame.
                byte digit3 = (byte)(numVal / 100);
                byte digit2 = (byte)(numVal % 100 / 10);
                byte digit1 = (byte)(numVal % 10);
                // Digits are drawn as "d d : d", frame 10 being the separator.
                SceneRenderer.addByteSprite(70, digitX, digitY, digitFrames[digit3], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 10, digitY, digitFrames[digit2], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 20, digitY, digitFrames[10], 36, (byte)0, 9000);
                SceneRenderer.addByteSprite(70, digitX + 30, digitY, digitFrames[digit1], 36, (byte)0, 9000);
            }
            if(!active)
                SceneRenderer.addImageRegion(57, screenX + 20, screenY + GameMap.offsetY - 5, 112, 0, 16, 16, 36, (byte)0, 9000);
        }
        if(GameScreen.screenId == 7 || GameScreen.screenId == 10)
        {
            for(int i = 0; i < activeSprites.size(); i++)
            {
                int sprite[] = (int[])activeSprites.elementAt(i);
                int imageId = -1;
                byte offsetA[] = null;
                short rects[][] = null;
                short offsetB[] = null;
                byte offsetP[] = null;
                int baseOrder = 0;
                // Only the kinds listed here fill in the tables that the draw call below indexes.
                switch(sprite[3])
                {
                case 7: // '\007'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 4, 5
                    });
                    offsetP = (new byte[] {
                        0, -15, -16, -17, -16, -17
                    });
                    offsetB = (new short[] {
                        0, 18, 21, 20, 19, 17
                    });
                    imageId = 29;
                    baseOrder = sprite[1] + 100;
                    break;

                case 8: // '\b'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 4, 5
                    });
                    offsetP = (new byte[] {
                        0, -4, -7, -9, -10, -11
                    });
                    offsetB = (new short[] {
                        0, 2, 4, 4, 3, 6
                    });
                    imageId = 17;
                    baseOrder = sprite[1] + 100;
                    break;

                case 9: // '\t'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3
                    });
                    offsetP = (new byte[] {
                        0, -4, -5, -5
                    });
                    offsetB = (new short[] {
                        0, 4, 4, 4
                    });
                    imageId = 20;
                    baseOrder = sprite[1] + 100;
                    break;

                case 14: // '\016'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3
                    });
                    offsetP = (new byte[] {
                        0, -3, -4, -4
                    });
                    offsetB = (new short[] {
                        0, 0, -1, -2
                    });
                    imageId = 76;
                    baseOrder = sprite[1] + 30;
                    break;

                case 3: // '\003'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3
                    });
                    offsetP = (new byte[] {
                        0, 0, 2, 2
                    });
                    offsetB = (new short[] {
                        0, -6, -8, -11
                    });
                    imageId = 0;
                    baseOrder = sprite[1] + 100;
                    break;

                case 10: // '\n'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3
                    });
                    offsetP = (new byte[] {
                        0, -1, -1, -1
                    });
                    offsetB = (new short[] {
                        0, 1, 1, 1
                    });
                    imageId = 30;
                    // This kind draws at a fixed depth of 5000 and does not sort by y like the
                    // others.
                    baseOrder = 5000;
                    break;

                case 13: // '\r'
                    rects = (new short[][] {
                        {
                            0, 0, 26, 23
                        }, {
                            0, 23, 37, 17
                        }, {
                            0, 41, 32, 9
                        }
                    });
                    offsetA = (new byte[] {
                        0, 1, 2
                    });
                    offsetP = (new byte[] {
                        0, -5, -5
                    });
                    offsetB = (new short[] {
                        0, -10, -19
                    });
                    imageId = 1;
                    baseOrder = sprite[1] + 30;
                    break;

                case 5: // '\005'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 1, 0
                    });
                    offsetP = (new byte[] {
                        0, -8, -7, -6, -8, 0
                    });
                    offsetB = (new short[] {
                        0, 8, 7, 7, 8, 0
                    });
                    imageId = 43;
                    baseOrder = sprite[1] + 100;
                    break;

                default:
                    break;

                case 15: // '\017'
                    rects = (new short[][] {
                        {
                            0, 0, 23, 23
                        }, {
                            23, 0, 23, 23
                        }, {
                            46, 0, 23, 23
                        }
                    });
                    offsetA = (new byte[] {
                        0, 1, 2, 0, 1, 2
                    });
                    offsetP = (new byte[] {
                        0, 0, 0, 0, 0, 0
                    });
                    offsetB = (new short[] {
                        0, 0, 0, 0, 0, 0
                    });
                    imageId = 88;
                    baseOrder = sprite[1] + 30;
                    break;

                case 16: // '\020'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 4
                    });
                    offsetP = (new byte[] {
                        0, -2, -4, -4, -3
                    });
                    offsetB = (new short[] {
                        0, 2, 4, 3, 3
                    });
                    imageId = 2;
                    baseOrder = sprite[1] + 200;
                    break;

                case 0: // '\0'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 4
                    });
                    offsetP = (new byte[] {
                        0, -8, -13, -20, -19
                    });
                    offsetB = (new short[] {
                        0, 12, 18, 22, 18
                    });
                    imageId = 39;
                    baseOrder = sprite[1] + 100;
                    break;

                case 4: // '\004'
                    rects = (new short[][] {
                        {
                            0, 39, 35, 18
                        }, {
                            0, 0, 35, 19
                        }, {
                            0, 20, 34, 18
                        }
                    });
                    // Three rects repeated three times give a nine-step loop.
                    offsetA = (new byte[] {
                        0, 1, 2, 0, 1, 2, 0, 1, 2
                    });
                    offsetP = (new byte[] {
                        0, 1, -3, 0, 1, -3, 0, 1, -3
                    });
                    offsetB = (new short[] {
                        0, -1, 2, 0, -1, 2, 0, -1, 2
                    });
                    imageId = 21;
                    baseOrder = sprite[1] + 100;
                    break;

                // The last rect of this kind (and of kind 2) is empty, so its final step draws
                // nothing before the sprite ends.
                case 1: // '\001'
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
                    offsetA = (new byte[] {
                        0, 1, 2, 3, 4, 5, 6
                    });
                    offsetB = (new short[] {
                        0, 3, 5, 10, 2, 5, 0
                    });
                    offsetP = (new byte[] {
                        0, -4, -7, -11, -11, -11, 0
                    });
                    imageId = 40;
                    baseOrder = sprite[1] + 100;
                    break;

                case 2: // '\002'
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
                    offsetA = (new byte[] {
                        0, 0, 0, 1, 2, 3
                    });
                    offsetP = (new byte[] {
                        0, 1, -1, -2, -2, 0
                    });
                    offsetB = (new short[] {
                        0, 0, 0, 2, 1, 0
                    });
                    imageId = 105;
                    baseOrder = 5000;
                    break;
                }
                // Sprite record layout: [0] x, [1] y, [2] step, [3] kind, [4] transform. The step
                // indexes offsetP, offsetB and offsetA, and offsetA picks the rect, so all three
                // tables of a kind must have the same length. Kind 5 uses the map 0,1,2,3,1,0 to
                // play the rects forward and back.
                SceneRenderer.addShortSprite(imageId, sprite[0] + offsetP[sprite[2]], sprite[1] + offsetB[sprite[2]], rects[offsetA[sprite[2]]], 36, (byte)sprite[4], baseOrder);
                // A finished sprite is removed in place, and i is stepped back so the element that
                // slides into slot i is not skipped. Finishing any sprite clears busy.
                if(++sprite[2] >= offsetA.length)
                {
                    busy = false;
                    activeSprites.removeElementAt(i);
                    i--;
                }
            }

            // This pass runs backwards so removeElementAt never shifts an element that is still to
            // be visited. It also sets effect[8] for kind 33, so it must run before the draw pass
            // below.
            for(int idx = effects.size() - 1; idx >= 0; idx--)
            {
                int effect[] = (int[])effects.elementAt(idx);
                switch(effect[2])
                {
                // Kind 33 record: [0],[1] position, [5],[6] per-frame velocity, [7] age, [8]
                // frame. At age 0 it is drawn where it spawned and only moves from the next frame.
                // [8] alternates 0,1,0,1. At age 10 it hands off to spawnEffect 8 left and 8 down
                // of where it ended, then is removed.
                case 33: // '!'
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

                // Kind 96 record: [6],[7] centre, [4] angle, [5] radius, [8] age. Over its 54
                // frames the angle advances 20 per frame and the radius grows by 108 in all.
                case 96: // '`'
                    // Spiral outwards: the angle and radius both grow each frame.
                    effect[0] = effect[6] + screen.getCosine(effect[4]) * effect[5] / 1000;
                    effect[1] = effect[7] + screen.getSine(effect[4]) * effect[5] / 1000;
                    effect[4] += 20;
                    effect[5] += 2;
                    if(++effect[8] >= 54)
                        effects.removeElementAt(idx);
                    break;

                default:
                    break;
                }
            }

            // The draw pass runs forwards with a cached count. A finished snake removes itself and
            // steps both idx and count back by one.
            int count = effects.size();
            for(int idx = 0; idx < count; idx++)
            {
                int effect[] = (int[])effects.elementAt(idx);
                switch(effect[2])
                {
                case 96: // '`'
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
                    // The bunny cycles through its six frames by age and draws at a fixed depth of
                    // 5000.
                    SceneRenderer.addByteSprite(96, effect[0], effect[1], bunnyFrames[effect[8] % 6], 36, (byte)0, 5000);
                    break;

                case 104: // 'h'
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
                    // A snake plays its four frames up and back down over nine steps, using the
                    // per-step offsets below. Its depth follows y + 30.
                    byte frameIndex[] = {
                        0, 1, 2, 3, 3, 3, 2, 1, 0
                    };
                    effect[8] = frameIndex[effect[7]];
                    byte snakeOffsetX[][] = {
                            {
                                0, 0, 6, -1, -1, -1, 6, 0, 0
                            }, {
                                0, 0, 0, 6, 6, 6, 0, 0, 0
                            }
                        };
                    SceneRenderer.addByteSprite(104, effect[0] + snakeOffsetX[0][effect[7]], effect[1] + snakeOffsetX[1][effect[7]], snakeFrames[effect[8]], 36, (byte)0, effect[1] + 30);
                    if(++effect[7] >= frameIndex.length)
                    {
                        effects.removeElementAt(idx);
                        idx--;
                        count--;
                    }
                    break;

                case 33: // '!'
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
                    // The frame chosen by the update pass also picks the 2 px up or down offset.
                    SceneRenderer.addByteSprite(33, effect[0] + softExplosionOffsets[0][effect[8]], effect[1] + softExplosionOffsets[1][effect[8]], softExplosionFrames[effect[8]], 36, (byte)0, 100 + effect[1]);
                    break;

                default:
                    break;
                }
            }

            Actor.flush();
        }
    }

    /**
     * The player's box is 16 by 8 at its current position. Overlap counts only once initialStage
     * is above 2.
     */
    private boolean collidesWithPlayer(int i, int j, int k, int l)
    {
        if(SceneRenderer.rectsOverlap(actors[World.activeIndex].y, ((Entity) actors[World.activeIndex]).x, 16, 8, i, j, k, l))
        {
            if(World.initialStage > 2)
                return true;
            return false;
        }
        return false;
    }

    /**
     * Columns not listed here keep the values they already had.
     */
    public final void saveToStageTable()
    {
        for(int i = 0; i < roleData.length; i++)
        {
            roleData[i][5] = (short)(actors[i].visible ? 1 : 0);
            roleData[i][6] = (short)(actors[i].dead ? 1 : 0);
            roleData[i][8] = (short)actors[i].frame;
            roleData[i][10] = actors[i].paused;
            // This write decides whether the actor is updated and drawn afterwards.
            roleData[i][11] = (short)actors[i].active;
            roleData[i][12] = actors[i].speed;
        }

    }

    private void resetTo(byte newFacing, byte newDirection)
    {
        this.facing = newFacing;
        this.direction = newDirection;
        ((Entity) actors[World.activeIndex]).type = 5;
        // The table is saved before the screen switch, so roleData already holds the current actor
        // state when screen 15 takes over.
        saveToStageTable();
        GameScreen.setScreen((byte)15);
        transitioning = false;
        actionPressed = false;
    }

}
