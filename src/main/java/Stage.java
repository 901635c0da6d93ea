/*
 * Holds the level-play state of a jumping game in static fields and per-level tables, and advances
 * it one frame per render call. Forty levels form ten groups of four that share a screen. Each
 * level of a group occupies one horizontal band whose base line lies just above quarterHeight,
 * centerY, screenHeight - quarterHeight or screenHeight. The tables give x positions as offsets
 * from GameLayout.centerX, and the collision queries read the rows for Game.level. render switches
 * on state, and setState raises stateChanged so that the next render call runs the new state's
 * one-time setup before drawing. Images are loaded and released in matching sets: loadLevelAssets
 * pairs with releaseLevelAssets, and states 1 to 4 swap in their own images.
 */
import javax.microedition.lcdui.Graphics;

public final class Stage {
    /**
     * Set true when state 4 runs its entry setup.
     */
    public static boolean menuActive;
    /**
     * Chooses the branch of render, 0 to 7; change it through setState so that the entry setup
     * runs.
     */
    public static int state;
    /**
     * Raised by setState and cleared by the state's branch in render once its one-time setup has
     * run.
     */
    public static boolean stateChanged;
    /**
     * Indexed by Game.playerSlot, so valid slots are 0 to 3; state 2 shows this image.
     */
    public static final int[] shotImageIds = new int[]{106, 107, 108, 109};
    /**
     * Indexed by Game.playerSlot like shotImageIds; state 3 shows this image.
     */
    public static final int[] impactImageIds = new int[]{110, 111, 112, 113};
    /**
     * Forty rows, one per level, each of two values, and neither column ever decreases from one
     * level to the next.
     */
    public static final byte[][] levelPoints = {{2, 3}, {2, 3}, {2, 3}, {4, 3}, {4, 4}, {4, 4}, {5, 4}, {5, 4}, {5, 5}, {5, 5}, {6, 5}, {6, 5}, {6, 6}, {6, 6}, {7, 6}, {7, 6}, {7, 7}, {7, 7}, {8, 7}, {8, 7}, {8, 8}, {8, 8}, {9, 8}, {9, 9}, {10, 9}, {10, 9}, {11, 10}, {11, 10}, {11, 11}, {12, 11}, {12, 12}, {12, 12}, {13, 13}, {15, 14}, {17, 15}, {19, 16}, {21, 18}, {24, 20}, {27, 23}, {30, 30}};
    /**
     * Ten rows, one per group of four levels; loadMenuIcon reads only column 0.
     */
    public static final byte[][] menuIconIndices = {{0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}, {1, 1, 1, 1}, {2, 2, 2, 2}, {0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}};
    /**
     * Holds every id that loadMenuIcon can load, so releaseMenuIcons can free whichever one is
     * current.
     */
    public static final int[] menuIconIds = new int[]{18, 19, 20, 21};
    /**
     * One backdrop per group of four levels, indexed by Game.level / 4; level 13 gives index 3 and
     * id 25.
     */
    public static final int[] backdropIds = new int[]{22, 23, 24, 25, 26, 27, 28, 29, 30, 31};
    // Per level: pairs of x offsets from the centre; -1000 marks a level without ranges.
    public static final short[][] blockedRanges = {{18, 38}, {-1000}, {-38, -20}, {-1000}, {52, 64}, {-1000}, {-63, -49, -36, -24, -8, 5, 36, 47, 60, 72}, {-1000}, {12, 30}, {9, 40}, {-3, 18}, {19, 33}, {7, 36}, {-1000}, {-26, 5, 20, 41}, {-1000}, {0, 24, 42, 62}, {31, 45}, {11, 31, 51, 70}, {-42, -27, -13, 7, 56, 74}, {-1000}, {-1000}, {-68, -42, 0, 11}, {-58, -44, -29, -7, 9, 31, 47, 56}, {21, 54}, {-18, -7, 54, 74}, {-1000}, {-56, -43, -23, -8, 4, 18, 34, 52}, {-1000}, {12, 44}, {-73, -60, 33, 63}, {-1000}, {-1000}, {-56, -45, 20, 50}, {9, 40}, {-1000}, {-1000}, {-68, -44, -17, 9}, {-3, 11, 33, 55}, {-67, -54, -35, -12, 2, 14, 27, 42, 56, 74}};
    /**
     * Image id tiled behind the bands by drawBackdrop; it is set only by loadMenuIcon.
     */
    public static int backdropImage;
    /**
     * Created by createPlayer and nulled by destroyPlayer; states 0 and 7 call it every frame, so
     * it must exist in those states.
     */
    public static Jumper player;
    /**
     * Forty rows, one per level, holding the tile image ids; tile j of level i is drawn at the x
     * of hit box j in hitBoxes[i], and -1 marks a level with no tile.
     */
    public static final int[][] tileImageIds = {{32}, {33, 34}, {35}, {36, 38}, {39, 40}, {41, 42, 43}, {-1}, {44, 46}, {48, 49}, {50}, {51, 52}, {53, 54, 55}, {56}, {57, 58}, {59}, {60, 61, 62}, {63, 64}, {65, 66}, {67}, {68}, {69, 70, 71}, {72, 73, 74}, {75, 76}, {-1}, {77}, {78, 79}, {80, 81, 82}, {-1}, {83, 84, 85}, {86, 87, 88}, {89}, {90, 90, 90, 90, 90}, {91, 91, 91, 91, 91, 91, 91}, {92}, {93, 94}, {95, 96, 97}, {98, 99, 100}, {101, 102, 103}, {104, 105}, {-1}};
    // Per level: triples of left x, right x and height above the jumper's base line.
    public static final short[][] hitBoxes = {{-31, -23, 14}, {-41, -25, 14, 12, 21, 26}, {32, 48, 20}, {-37, -29, 13, 30, 39, 20, 39, 45, 28}, {-49, -20, 3, 33, 40, 10, -45, -23, 13, -41, -25, 21, -36, -31, 25}, {-53, -43, 24, 9, 18, 14, 55, 64, 14}, {-1000}, {-45, -36, 4, 14, 28, 25, -42, -39, 25}, {-56, -42, 20, 58, 62, 26}, {-48, -28, 25}, {-59, -32, 14, 48, 72, 3, 54, 67, 12, 58, 62, 23}, {-58, -53, 21, -2, 16, 6, 63, 72, 14, 3, 10, 29}, {-35, -16, 8, -29, -23, 30}, {-43, -34, 20, 31, 40, 14}, {79, 87, 28}, {-53, -35, 9, 1, 19, 9, 53, 63, 9, -49, -39, 19, 7, 13, 29}, {-49, -39, 12, -14, -3, 13}, {-52, -38, 29, 67, 75, 18}, {-37, -19, 7, -30, -25, 30}, {-61, -45, 4, -55, -50, 28}, {-62, -54, 8, -6, 2, 29, 34, 60, 5, 42, 51, 24}, {-60, -47, 16, -13, 10, 10, 46, 59, 16, -7, 3, 25}, {-12, -1, 27, 48, 63, 25}, {-1000}, {-60, -36, 4, -56, -41, 11, -51, -47, 23}, {-56, -47, 31, 42, 53, 27, -47, -40, 13}, {-58, -39, 7, -2, 13, 28, 55, 62, 18, -52, -47, 30}, {-1000}, {-67, -43, 8, -17, 8, 19, 42, 57, 11, -60, -49, 14, -13, -5, 24}, {-64, -57, 19, -47, -36, 19, 66, 73, 20}, {-17, 5, 4, -9, -4, 30}, {-63, -54, 12, -27, -18, 12, 2, 11, 12, 33, 42, 12, 61, 70, 12}, {-70, -61, 11, -58, -49, 11, -28, -19, 11, -15, -6, 11, 3, 12, 11, 33, 42, 11, 62, 71, 11}, {-26, 2, 16}, {-61, -53, 14, 60, 79, 6, 66, 71, 30}, {-60, -47, 26, 20, 26, 14, 67, 77, 25}, {-56, -47, 31, -8, 6, 12, 43, 65, 5, -48, -39, 12, 52, 57, 31}, {-44, -37, 17, 9, 18, 16, 65, 72, 29}, {-53, -48, 29, 74, 94, 10, 82, 86, 30}, {-1000}};
    // Per level: groups of x offset, y offset, width and height.
    public static final short[][] platformBoxes = {{-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-1000}, {-76, -42, 18, 17, -58, -38, 5, 13, 54, -42, 18, 17, 72, -38, 5, 13}, {-57, -42, 18, 17, -39, -38, 5, 13}, {-1000}, {-1000}, {-1000}, {-80, -42, 18, 17, -62, -38, 5, 13}, {24, -42, 18, 17, 42, -38, 5, 13}, {-1000}, {76, -42, 18, 17, 94, -38, 5, 13}, {-1000}, {-1000}, {-21, -42, 18, 17, -3, -38, 5, 13, 61, -42, 18, 17, 79, -38, 5, 13}, {-1000}, {-1000}, {-1000}, {-1000}, {-18, -42, 18, 17, 0, -38, 5, 13}, {-1000}, {-1000}, {-1000}, {66, -42, 18, 17, 84, -38, 5, 13}, {-31, -42, 18, 17, -13, -38, 5, 13}, {-18, -42, 18, 17, 0, -38, 5, 13}, {-1000}, {-1000}, {-1000}, {-1000}};
    /**
     * Option ids passed to LevelMenu.setup in state 4; the menu's selected index 0 to 3 picks the
     * branch taken.
     */
    public static int[] menuOptionIds = new int[]{13, 14, 38, 40};
    /**
     * Reset to zero on entry to state 7.
     */
    public static int demoRuns;
    /**
     * Table index of the last score placed by insertHighScore.
     */
    public static int lastSlot;

    /**
     * Loads the tiles of all four levels on the current screen, not just the current level,
     * because drawTiles draws every band.
     */
    public static void loadVisibleTiles() {
        // Rounds down to the group's first level; level 13 gives 12, so rows 12 to 15 are loaded.
        int first = Game.level - Game.level % 4;
        for (int i = first; i < first + 4; ++i) {
            for (int j = 0; j < Stage.tileImageIds[i].length; ++j) {
                Game.loadImage(Stage.tileImageIds[i][j]);
            }
        }
    }

    /**
     * Walks all forty rows, so it frees whichever group is loaded without needing to know the
     * level.
     */
    public static void releaseAllTiles() {
        for (int i = 0; i < Stage.tileImageIds.length; ++i) {
            for (int j = 0; j < Stage.tileImageIds[i].length; ++j) {
                Game.releaseImage(Stage.tileImageIds[i][j]);
            }
        }
    }

    /**
     * Loads the backdrop of the current level's group of four.
     */
    public static void loadBackdrop() {
        Game.loadImage(backdropIds[Game.level / 4]);
    }

    /**
     * Reads Game.level, so it must run before the level moves to another group or the wrong id is
     * released.
     */
    private static void releaseBackdrop() {
        Game.releaseImage(backdropIds[Game.level / 4]);
    }

    /**
     * Frees every group's backdrop regardless of the current level.
     */
    public static void releaseAllBackdrops() {
        for (int i = 0; i < backdropIds.length; ++i) {
            Game.releaseImage(backdropIds[i]);
        }
    }

    /**
     * Builds the jumper from the chosen slot and the current level.
     */
    public static void createPlayer() {
        player = new Jumper(Game.playerSlot, Game.level);
    }

    /**
     * Releases the jumper's resources before dropping the reference.
     */
    public static void destroyPlayer() {
        player.release();
        player = null;
    }

    public static void loadMenuIcon() {
        // menuIconIndices[0].length is 4, so this picks the row for the level's group. Level 13 gives
        // row 3, value 3 and icon id 21. The id also becomes backdropImage, which drawBackdrop
        // repeats on screen.
        backdropImage = menuIconIds[menuIconIndices[Game.level / menuIconIndices[0].length][0]];
        Game.loadImage(backdropImage);
    }

    /**
     * Frees all four icon ids, so the current backdropImage is released whatever level set it.
     */
    public static void releaseMenuIcons() {
        for (int i = 0; i < menuIconIds.length; ++i) {
            Game.releaseImage(menuIconIds[i]);
        }
    }

    /**
     * Undoes loadLevelAssets for the level still in Game.level, so callers run it before changing
     * the level.
     */
    private static void releaseLevelAssets() {
        Stage.releaseMenuIcons();
        Stage.releaseBackdrop();
        Stage.releaseAllTiles();
        // Asks the VM to reclaim the images just released before the next screen loads its own.
        System.gc();
    }

    /**
     * Loads the icon, backdrop and tiles for Game.level; releaseLevelAssets frees the same three
     * sets.
     */
    public static void loadLevelAssets() {
        Stage.loadMenuIcon();
        Stage.loadBackdrop();
        Stage.loadVisibleTiles();
    }

    /**
     * Starts a new run at the first level with no score, ten lives and the start slot.
     */
    public static void resetProgress() {
        Game.level = 0;
        Game.score = 0;
        Game.playerSlot = (byte)Game.startSlot;
        Game.lives = 10;
    }

    /**
     * Leaves the setup to the next render call, which sees stateChanged and runs the new state's
     * entry block.
     */
    public static void setState(int n) {
        state = n;
        stateChanged = true;
    }

    /**
     * Draws one frame for the current state and may move to another state; any images and the
     * player that a branch uses must already be loaded.
     */
    public static void render(Graphics graphics) {
        switch (state) {
            // Normal play: the screen with its four bands, the HUD and the moving jumper.
            case 0: {
                if (stateChanged) {
                    SaltosExtremosMidlet.myGame.screens.show(1, true);
                    stateChanged = false;
                }
                // Draw order makes layers: tiled backdrop, platforms, backdrop strips, tiles, then
                // the HUD, with the jumper drawn over all of them.
                Stage.drawBackdrop(graphics);
                Stage.drawPlatforms(graphics);
                Stage.drawBackdropBands(graphics);
                Stage.drawTiles(graphics);
                Stage.drawHud(graphics);
                // The jumper moves before it is drawn, so each frame shows its updated position.
                player.update();
                player.draw(graphics);
                // Draws image 116 at the bottom-left corner, its bottom edge on the screen's lower
                // edge.
                graphics.drawImage(Game.images[116], 2, GameLayout.screenHeight - Game.images[116].getHeight(), 0);
                // Holding this key opens the menu of state 4.
                if (!Game.keyHeld(131072)) break;
                Stage.setState(4);
                break;
            }
            // Between levels: shows the level number, lives and score until the timer runs out,
            // then starts the next level.
            case 1: {
                if (stateChanged) {
                    // Releases the finished level's assets while Game.level still names it, so
                    // that the backdrop of the right group is freed.
                    Stage.releaseLevelAssets();
                    Game.loadImage(8);
                    SaltosExtremosMidlet.myGame.screens.show(2, false);
                    stateChanged = false;
                }
                Game.drawGame(graphics);
                // Rows stack down from quarterHeight: each row adds the font height plus its gap,
                // and a double font height separates the lives row from the score row.
                int n = GameLayout.quarterHeight;
                Painter.setFont(0);
                Painter.drawText(graphics, Game.texts[29], 20, n, 20);
                Painter.drawText(graphics, Integer.toString(Game.level + 1), GameLayout.screenWidth - 20, n, 24);
                Painter.drawText(graphics, Game.texts[32], 20, n += Painter.fontHeights[Painter.currentFont] + Painter.fontGaps[Painter.currentFont], 20);
                Painter.drawText(graphics, Integer.toString(Game.lives), GameLayout.screenWidth - 20, n, 24);
                n += Painter.fontHeights[Painter.currentFont] << 1;
                Painter.setFont(1);
                Painter.drawText(graphics, Game.texts[31], 20, n, 20);
                Painter.drawText(graphics, Integer.toString(Game.score), GameLayout.screenWidth - 20, n, 24);
                n += Painter.fontHeights[Painter.currentFont] + Painter.fontGaps[Painter.currentFont];
                // Shows the prompt text on 5 of every 10 frames, so it blinks.
                if (Game.frame % 10 >= 5) {
                    Painter.setFont(0);
                    Painter.drawTextBox(graphics, Game.texts[11], 5, n, GameLayout.screenWidth - 10, GameLayout.screenHeight - n, 1);
                }
                // Stays in this screen until Game.timerExpired reports true.
                if (!Game.timerExpired()) break;
                Game.releaseImage(8);
                // The level advances only after the old assets are released; then loadLevelAssets
                // picks up the new group, for example moving from level 3 to level 4 swaps
                // backdrop 22 for 23.
                ++Game.level;
                Stage.loadLevelAssets();
                player.respawn(true);
                Stage.setState(0);
                break;
            }
            // End screen showing the slot's image from shotImageIds; once the timer expires it
            // goes to name entry or to state 6.
            case 2: {
                if (stateChanged) {
                    // Clears the selection before the next screen.
                    Game.selectedSlot = -1;
                    Stage.releaseLevelAssets();
                    Game.loadImage(8);
                    Game.loadImage(shotImageIds[Game.playerSlot]);
                    SaltosExtremosMidlet.myGame.screens.show(3, false);
                    stateChanged = false;
                }
                Game.drawGame(graphics);
                // Anchor 3 centres the image on the screen centre.
                graphics.drawImage(Game.images[shotImageIds[Game.playerSlot]], GameLayout.centerX, GameLayout.centerY, 3);
                if (Game.frame % 10 >= 5) {
                    Painter.setFont(1);
                    Painter.drawTextBox(graphics, Game.texts[11], 10, 0, GameLayout.screenWidth - 20, GameLayout.screenHeight, 1);
                }
                // The image is freed before the score check decides the next state.
                if (!Game.timerExpired()) break;
                Game.releaseImage(shotImageIds[Game.playerSlot]);
                // A score that earns a table place goes to name entry (state 5); otherwise it goes
                // to state 6.
                if (Stage.insertHighScore()) {
                    Stage.setState(5);
                    break;
                }
                Stage.setState(6);
                break;
            }
            // Like state 2, but with images 114 and the slot's impact image, and with a lives
            // bonus added to the score.
            case 3: {
                if (stateChanged) {
                    Game.selectedSlot = -1;
                    Stage.releaseLevelAssets();
                    Game.loadImage(114);
                    Game.loadImage(impactImageIds[Game.playerSlot]);
                    SaltosExtremosMidlet.myGame.screens.show(2, false);
                    stateChanged = false;
                }
                // Image 114 is drawn centred first, and the impact image on top of it.
                graphics.drawImage(Game.images[114], GameLayout.centerX, GameLayout.centerY, 3);
                graphics.drawImage(Game.images[impactImageIds[Game.playerSlot]], GameLayout.centerX, GameLayout.centerY, 3);
                if (Game.frame % 10 >= 5) {
                    Painter.setFont(1);
                    Painter.drawTextBox(graphics, Game.texts[11], 10, 0, GameLayout.screenWidth - 20, GameLayout.screenHeight, 1);
                }
                if (!Game.timerExpired()) break;
                Game.releaseImage(114);
                Game.releaseImage(impactImageIds[Game.playerSlot]);
                // Each remaining life is worth 5 points; 4 lives add 20 before the table is
                // checked.
                Game.score += Game.lives * 5;
                if (Stage.insertHighScore()) {
                    Stage.setState(5);
                    break;
                }
                Stage.setState(6);
                break;
            }
            // In-play menu: on entry it frees the icon behind the bands, sets up LevelMenu and
            // stops the screens.
            case 4: {
                if (stateChanged) {
                    // Only the icons are freed, so returning to play needs just loadMenuIcon.
                    Stage.releaseMenuIcons();
                    Game.loadImage(8);
                    LevelMenu.setup(menuOptionIds, 0, -1);
                    SaltosExtremosMidlet.myGame.screens.stop();
                    menuActive = true;
                    stateChanged = false;
                }
                // LevelMenu.update returns true once an option is chosen, and LevelMenu.selected
                // then picks the branch.
                if (LevelMenu.update(graphics)) {
                    switch (LevelMenu.selected) {
                        // Resume: reload the icon freed on entry before state 0 draws it as the
                        // backdrop.
                        case 0: {
                            Stage.loadMenuIcon();
                            Stage.setState(0);
                            SaltosExtremosMidlet.myGame.screens.show(1, true);
                            break;
                        }
                        case 1: {
                            Game.setScene(13);
                            break;
                        }
                        case 2: {
                            Game.setScene(22);
                            break;
                        }
                        case 3: {
                            Game.setScene(15);
                            break;
                        }
                    }
                }
                // This key sets LevelMenu.state to 3.
                if (Game.keyHeld(262144)) {
                    LevelMenu.state = 3;
                }
                // Leaving the menu through LevelMenu.exiting resumes play the same way as option
                // 0.
                if (LevelMenu.exiting) {
                    Stage.loadMenuIcon();
                    Stage.setState(0);
                    SaltosExtremosMidlet.myGame.screens.show(1, true);
                }
                Game.drawOverlay(graphics, 0, 3);
                break;
            }
            // Name entry is drawn entirely by the game object.
            case 5: {
                SaltosExtremosMidlet.myGame.drawNameEntry(graphics);
                break;
            }
            // Game-over text; pressing a key in the given mask moves to scene 21.
            case 6: {
                if (stateChanged) {
                    Game.loadImage(8);
                    stateChanged = false;
                }
                Game.drawGame(graphics);
                Painter.setFont(0);
                Painter.drawTextBox(graphics, Game.texts[37], 10, 0, GameLayout.screenWidth - 20, GameLayout.screenHeight, 1);
                if (Game.keyHeld(196640)) {
                    Game.setScene(21);
                }
                Game.drawOverlay(graphics, 0, -1);
                break;
            }
            // Preview screen: only the top band is drawn, with a framed text box below it, until a
            // key starts play.
            case 7: {
                if (stateChanged) {
                    // Timer and demoRuns are reset once, on entry to state 7.
                    Game.setTimer(3000);
                    Game.clearTimer();
                    demoRuns = 0;
                    stateChanged = false;
                }
                // drawBackdrop, drawPlatforms, drawBackdropBands and drawTiles each check for
                // state 7 and limit themselves to the first level of the group.
                Stage.drawBackdrop(graphics);
                Stage.drawPlatforms(graphics);
                Stage.drawBackdropBands(graphics);
                Stage.drawTiles(graphics);
                player.update();
                player.draw(graphics);
                graphics.setColor(0xFF0000);
                // The text box starts 5 pixels below an eighth of the first backdrop's height
                // under quarterHeight; with quarterHeight 52 and an image 160 high, n is 77.
                int n = GameLayout.quarterHeight + (Game.images[backdropIds[0]].getHeight() >> 3) + 5;
                // The inner frame ends 5 pixels from the screen's bottom and sides, and the outer
                // frame 3 pixels further out, at n - 3 and screenHeight - 2.
                graphics.drawRect(5, n, GameLayout.screenWidth - 10, GameLayout.screenHeight - 5 - n);
                graphics.drawRect(2, n - 3, GameLayout.screenWidth - 4, GameLayout.screenHeight + 1 - n);
                Painter.setFont(0);
                Painter.drawTextBox(graphics, Game.texts[41], 6, n, GameLayout.screenWidth - 12, GameLayout.screenHeight - 5 - n, 1);
                Game.drawOverlay(graphics, -1, 1);
                // The key respawns the jumper and starts play in state 0.
                if (!Game.keyHeld(262144)) break;
                player.respawn(true);
                Stage.setState(0);
            }
        }
    }

    /**
     * Tiles backdropImage top-centred (anchor 17) at four heights, one per band.
     */
    private static void drawBackdrop(Graphics graphics) {
        graphics.drawImage(Game.images[backdropImage], GameLayout.centerX, 0, 17);
        // In state 7 only the top copy is drawn, and everything from quarterHeight down is filled
        // black behind the text box.
        if (state != 7) {
            graphics.drawImage(Game.images[backdropImage], GameLayout.centerX, GameLayout.quarterHeight, 17);
            graphics.drawImage(Game.images[backdropImage], GameLayout.centerX, GameLayout.centerY, 17);
            graphics.drawImage(Game.images[backdropImage], GameLayout.centerX, GameLayout.screenHeight - GameLayout.quarterHeight, 17);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, GameLayout.quarterHeight, GameLayout.screenWidth, GameLayout.screenHeight - GameLayout.quarterHeight);
        }
    }

    // Each quarter of the backdrop image is drawn as one band.
    private static void drawBackdropBands(Graphics graphics) {
        // n is the group index, the same one loadBackdrop used.
        int n = Game.level / 4;
        // Each strip is a quarter of the image height and is centred (anchor 3) on a band's base
        // line; with an image 160 high, the first strip covers source rows 0 to 39, centred on
        // quarterHeight.
        graphics.drawRegion(Game.images[backdropIds[n]], 0, 0, Game.images[backdropIds[n]].getWidth(), Game.images[backdropIds[n]].getHeight() >> 2, 0, GameLayout.centerX, GameLayout.quarterHeight, 3);
        if (state != 7) {
            graphics.drawRegion(Game.images[backdropIds[n]], 0, Game.images[backdropIds[n]].getHeight() >> 2, Game.images[backdropIds[n]].getWidth(), Game.images[backdropIds[n]].getHeight() >> 2, 0, GameLayout.centerX, GameLayout.centerY, 3);
            graphics.drawRegion(Game.images[backdropIds[n]], 0, Game.images[backdropIds[n]].getHeight() >> 1, Game.images[backdropIds[n]].getWidth(), Game.images[backdropIds[n]].getHeight() >> 2, 0, GameLayout.centerX, GameLayout.screenHeight - GameLayout.quarterHeight, 3);
            // The last strip starts at height minus a quarter, so it reaches the image's bottom
            // row even when the height is not a multiple of 4.
            graphics.drawRegion(Game.images[backdropIds[n]], 0, Game.images[backdropIds[n]].getHeight() - (Game.images[backdropIds[n]].getHeight() >> 2), Game.images[backdropIds[n]].getWidth(), Game.images[backdropIds[n]].getHeight() >> 2, 0, GameLayout.centerX, GameLayout.screenHeight, 3);
        }
    }

    /**
     * Returns false when the jumper's span of x - 3 to x + 3 lies inside one of the level's
     * ranges, with each range narrowed by one pixel at each end.
     */
    public static boolean isPathClear(Jumper jumper) {
        // A one-element row is the -1000 marker. Every other row must have even length, because
        // each pair is read at i and i + 1.
        if (blockedRanges[Game.level].length <= 1) {
            return true;
        }
        int i = 0;
        while (i < Stage.blockedRanges[Game.level].length) {
            if (Stage.blockedRanges[Game.level][i] != -1000) {
                // Level 0's range 18..38 gives left = centerX + 19 and right = centerX + 37, so x
                // from centerX + 23 to centerX + 33 is blocked.
                int left = GameLayout.centerX + Stage.blockedRanges[Game.level][i] + 1;
                int right = GameLayout.centerX + Stage.blockedRanges[Game.level][i + 1] - 1;
                // Strict comparisons: a jumper whose span only touches the narrowed edges still
                // counts as clear.
                if (left < jumper.x - 3 && right > jumper.x + 3) {
                    return false;
                }
            }
            i += 2;
        }
        return true;
    }

    /**
     * Draws each tile of the group's levels on its level's band line; state 7 draws the first
     * level only.
     */
    private static void drawTiles(Graphics graphics) {
        int first = Game.level - Game.level % 4;
        int end = first + 4;
        if (state == 7) {
            end = first + 1;
        }
        for (int i = first; i < end; ++i) {
            for (int j = 0; j < Stage.tileImageIds[i].length; ++j) {
                if (Stage.tileImageIds[i][j] == -1) continue;
                // Anchor 36 puts the tile's bottom-left corner at the hit box's left x and 2
                // pixels above the band line that i % 4 selects.
                graphics.drawImage(Game.images[Stage.tileImageIds[i][j]], GameLayout.centerX + Stage.hitBoxes[i][j * 3], i % 4 == 0 ? GameLayout.quarterHeight - 2 : (i % 4 == 1 ? GameLayout.centerY - 2 : (i % 4 == 2 ? GameLayout.screenHeight - GameLayout.quarterHeight - 2 : GameLayout.screenHeight - 2)), 36);
            }
        }
    }

    /**
     * Tests the jumper against the current level's hit boxes; how it tests depends on
     * jumper.state, and any other state gives false.
     */
    public static boolean hitsHitBox(Jumper jumper) {
        // Only the first element is checked, because marked rows have a single element.
        if (Stage.hitBoxes[Game.level][0] == -1000) {
            return false;
        }
        switch (jumper.state) {
            case 1: {
                // In state 1 only horizontal overlap counts and the box height is ignored: level
                // 0's box -31..-23 is hit when x lies strictly between centerX - 34 and centerX -
                // 20.
                for (int i = 0; i < Stage.hitBoxes[Game.level].length; i += 3) {
                    int left = GameLayout.centerX + Stage.hitBoxes[Game.level][i];
                    int right = GameLayout.centerX + Stage.hitBoxes[Game.level][i + 1];
                    if (jumper.x + 3 <= left || jumper.x - 3 >= right) continue;
                    return true;
                }
                break;
            }
            // In state 2 each offset point of the current sprite frame in GameLayout.landingArcs
            // is tested against every box, and the first point inside any box returns true.
            case 2: {
                int frame = jumper.sprite.frame;
                for (int i = 0; i < GameLayout.landingArcs[frame].length; ++i) {
                    int x = jumper.x + GameLayout.landingArcs[frame][i][0];
                    int y = jumper.y + GameLayout.landingArcs[frame][i][1];
                    for (int j = 0; j < Stage.hitBoxes[Game.level].length; j += 3) {
                        // A box spans its left to right x, and from baseY minus its height up to
                        // baseY; level 2's box 32, 48, 20 contains points with centerX + 32 < x <
                        // centerX + 48 and baseY - 19 < y < baseY.
                        if (!Stage.pointInRect(x, y, GameLayout.centerX + Stage.hitBoxes[Game.level][j], GameLayout.centerX + Stage.hitBoxes[Game.level][j + 1], jumper.baseY - Stage.hitBoxes[Game.level][j + 2], jumper.baseY)) continue;
                        return true;
                    }
                }
                break;
            }
            // Same test as state 2, using the point table GameLayout.landingArcsAlt.
            case 3: {
                int frame = jumper.sprite.frame;
                for (int i = 0; i < GameLayout.landingArcsAlt[frame].length; ++i) {
                    int x = jumper.x + GameLayout.landingArcsAlt[frame][i][0];
                    int y = jumper.y + GameLayout.landingArcsAlt[frame][i][1];
                    for (int k = 0; k < Stage.hitBoxes[Game.level].length; k += 3) {
                        if (!Stage.pointInRect(x, y, GameLayout.centerX + Stage.hitBoxes[Game.level][k], GameLayout.centerX + Stage.hitBoxes[Game.level][k + 1], jumper.baseY - Stage.hitBoxes[Game.level][k + 2], jumper.baseY)) continue;
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    // Strictly inside the rectangle, with one extra pixel of margin at the top.
    private static boolean pointInRect(int x, int y, int left, int right, int top, int bottom) {
        if (x <= left || x >= right || y <= top + 1 || y >= bottom) {
            return false;
        }
        return true;
    }

    /**
     * Draws image 47 once per two boxes, at the first box's position; the second box of each pair
     * starts where the first box's width ends (-76 + 18 = -58).
     */
    private static void drawPlatforms(Graphics graphics) {
        int first = Game.level - Game.level % 4;
        int end = first + 4;
        if (state == 7) {
            end = first + 1;
        }
        for (int i = first; i < end; ++i) {
            if (Stage.platformBoxes[i].length <= 1) continue;
            // Steps by 8 because each drawn platform covers two four-value boxes.
            for (int j = 0; j < Stage.platformBoxes[i].length; j += 8) {
                // The y is the band line, 2 pixels up, plus the box's y offset; anchor 0 places
                // the image's top-left corner there.
                graphics.drawImage(Game.images[47], GameLayout.centerX + Stage.platformBoxes[i][j], (i % 4 == 0 ? GameLayout.quarterHeight - 2 : (i % 4 == 1 ? GameLayout.centerY - 2 : (i % 4 == 2 ? GameLayout.screenHeight - GameLayout.quarterHeight - 2 : GameLayout.screenHeight - 2))) + Stage.platformBoxes[i][j + 1], 0);
            }
        }
    }

    /**
     * Tests the jumper's point tables against the level's platform boxes; only jumper states 2 and
     * 3 can return true.
     */
    public static boolean hitsPlatformBox(Jumper jumper) {
        if (Stage.platformBoxes[Game.level][0] == -1000) {
            return false;
        }
        // States 2 and 3 differ only in which point table they read, as in hitsHitBox.
        switch (jumper.state) {
            case 2: {
                int frame = jumper.sprite.frame;
                for (int i = 0; i < GameLayout.landingArcs[frame].length; ++i) {
                    int x = jumper.x + GameLayout.landingArcs[frame][i][0];
                    int y = jumper.y + GameLayout.landingArcs[frame][i][1];
                    // Steps by 4, so each box of a drawn pair is tested on its own.
                    for (int j = 0; j < Stage.platformBoxes[Game.level].length; j += 4) {
                        int left = GameLayout.centerX + Stage.platformBoxes[Game.level][j];
                        int right = left + Stage.platformBoxes[Game.level][j + 2];
                        // The y offset is added to baseY, so -42 puts the top 42 pixels above the
                        // base line; level 13's first box contains centerX - 76 < x < centerX - 58
                        // and baseY - 41 < y < baseY - 25.
                        int top = jumper.baseY + Stage.platformBoxes[Game.level][j + 1];
                        int bottom = top + Stage.platformBoxes[Game.level][j + 3];
                        if (!Stage.pointInRect(x, y, left, right, top, bottom)) continue;
                        return true;
                    }
                }
                break;
            }
            case 3: {
                int frame = jumper.sprite.frame;
                for (int i = 0; i < GameLayout.landingArcsAlt[frame].length; ++i) {
                    int x = jumper.x + GameLayout.landingArcsAlt[frame][i][0];
                    int y = jumper.y + GameLayout.landingArcsAlt[frame][i][1];
                    for (int k = 0; k < Stage.platformBoxes[Game.level].length; k += 4) {
                        int left = GameLayout.centerX + Stage.platformBoxes[Game.level][k];
                        int right = left + Stage.platformBoxes[Game.level][k + 2];
                        int top = jumper.baseY + Stage.platformBoxes[Game.level][k + 1];
                        int bottom = top + Stage.platformBoxes[Game.level][k + 3];
                        if (!Stage.pointInRect(x, y, left, right, top, bottom)) continue;
                        return true;
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Draws the score label at the top-left, the lives count right-aligned at the top-right, and
     * image 115 right-aligned just to the left of the lives text.
     */
    private static void drawHud(Graphics graphics) {
        Painter.setFont(0);
        Painter.drawText(graphics, Game.texts[31] + ": " + Integer.toString(Game.score), 4, 2, 0);
        String string = " X " + Integer.toString(Game.lives);
        Painter.drawText(graphics, string, GameLayout.screenWidth - 4, 2, 24);
        // Subtracting the text width places the image's right edge where the lives string begins.
        graphics.drawImage(Game.images[115], GameLayout.screenWidth - 4 - Painter.stringWidth(string), 2, 24);
    }

    // Inserts the current score into the sorted table, shifting lower entries down.
    private static boolean insertHighScore() {
        // Expects the table to be sorted from high to low; it returns false when the table is
        // empty or every entry beats the score.
        for (int i = 0; i < Game.highScores.length; ++i) {
            // An equal score stops the search, so a new score goes above an older equal one: with
            // the table 50, 30, 10 and a score of 30, it goes in at index 1.
            if (Game.highScores[i] > Game.score) continue;
            // Shifts entries i to length - 2 down by one, from the bottom up so that nothing is
            // overwritten before it is copied; the last entry drops off, and with a single entry
            // nothing moves.
            for (int j = Game.highScores.length - 2; j >= i; --j) {
                Game.highScoreLevels[j + 1] = Game.highScoreLevels[j];
                Game.highScores[j + 1] = Game.highScores[j];
                Game.highScoreNames[j + 1] = Game.highScoreNames[j];
            }
            // Stores the level as a one-based number; the name at index i is not written here.
            Game.highScoreLevels[i] = Game.level + 1;
            Game.highScores[i] = Game.score;
            lastSlot = i;
            return true;
        }
        // Callers then move to state 6 instead of name entry.
        return false;
    }
}
