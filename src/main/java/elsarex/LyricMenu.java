/*
 * Draws and drives a cascading pop-up menu of up to four levels over the media screen, the lyrics
 * reader or another screen. Key events arrive through onKeyPressed and onKeyRepeated and pass to
 * handleKeyInput. There they move the highlight, climb a level, with buildItems filling the new
 * level from the selections above it, or close the menu and run executeSelection. executeSelection
 * maps the same selection path to calls on the media screen, the reader canvas or the ElsaRex
 * instance. paint renders every open level as overlapping panels above a bottom bar, so the index
 * order in buildItems and executeSelection must stay in step.
 */
package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LyricMenu {
    private Font font;
    /**
     * Number of filled entries per level; only the first itemCounts[level] labels are drawn or
     * navigated, so older labels past that count are ignored.
     */
    private int[] itemCounts;
    /**
     * Highlighted index per level; selection[0..level] is the path that buildItems and
     * executeSelection both read.
     */
    private int[] selection;
    private final int levelCount = 4;
    /**
     * Key code of the last repeat event, or 0; a non-zero value makes onKeyPressed skip the next
     * press before clearing it.
     */
    private int repeatedKey;
    /**
     * Deepest open level, from 0 to levelCount - 1; goBack can leave it at -1 while the menu is
     * inactive.
     */
    private int level;
    private final int maxItemsPerLevel = 60;
    private boolean active;
    /**
     * hasSubmenu[level][i] decides whether choosing item i opens a deeper level or runs an action,
     * and adds the arrow width to the item.
     */
    private boolean[][] hasSubmenu;
    private String[][] labels;
    /**
     * Base RGB of the bar and highlight gradients; drawMenu adds a shade below 64 to each channel,
     * so green stays below 176 and blue below 208.
     */
    private int redBase;
    private int greenBase;
    private int blueBase;
    EbookCanvas readerView;
    MediaScreen mediaView;
    /**
     * Screen the menu is shown over; compared by reference with mediaView and readerView to choose
     * the top-level items and the copy and rotate targets.
     */
    private Displayable currentScreen;
    /**
     * Device key codes compared with the raw codes passed to the key handlers; they are public and
     * non-final, so other code can replace them.
     */
    public static int leftSoftKey = -22;
    public static int selectKey = -5;
    public static int rightSoftKey = -8;
    public static int backKey = -10;
    public static int menuKey = -21;
    public static int upKey = -1;
    public static int downKey = -2;
    public static int leftKey = -3;
    public static int rightKey = -4;
    public static int rotateKey = -12;
    public static int copyKey = -13;
    private String[] playlistNames;
    private String[] skinNames;

    /**
     * Starts inactive at level 0 with empty levels; the arrays are sized once to 4 levels of 60
     * items, so no level can hold more than 60 entries.
     */
    public LyricMenu() {
        this.level = 0;
        this.itemCounts = new int[this.levelCount];
        this.selection = new int[this.levelCount];
        this.labels = new String[this.levelCount][this.maxItemsPerLevel];
        this.hasSubmenu = new boolean[this.levelCount][this.maxItemsPerLevel];
        this.active = false;
        this.repeatedKey = 0;

        this.redBase = 0;
        this.greenBase = 112;
        this.blueBase = 144;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Writes into the current level only; buildItems counts the indices and stores the total in
     * itemCounts afterwards.
     */
    private void addItem(int index, boolean hasSub, String label) {
        this.hasSubmenu[this.level][index] = hasSub;
        this.labels[this.level][index] = label;
    }

    /**
     * Runs the leaf action named by selection[0..level]; it is called after active is cleared, and
     * level still holds the depth of the chosen leaf. Each index here must match the order of the
     * addItem calls in buildItems for the same path.
     */
    private void executeSelection() {
        int[] sel = selection;

        switch (sel[0]) {
        case 0:
            // Item 0 is a leaf only when the media screen is not current; on the media screen it
            // opens the playlist submenu, so level is above 0 and sel[1] names the submenu.
            if (level == 0) {
                ElsaRex.instance.showMedia();
            } else {
                if (sel[1] == 0) {
                    // sel[2] is one of the four list-mode entries, 0 to 3, built at level 2.
                    mediaView.setListMode(sel[2]);

                } else if (sel[1] == 1) {
                    if (sel[2] == 0) {
                        mediaView.togglePlay();
                    }

                    if (sel[2] == 1) {
                        mediaView.stop();
                    }

                    if (sel[2] == 2) {
                        mediaView.playNext();
                    }

                    if (sel[2] == 3) {
                        mediaView.playPrevious();
                    }

                } else if (sel[1] == 2) {
                    if (sel[2] == 0) {
                        mediaView.volumeUp();
                    }

                    if (sel[2] == 1) {
                        mediaView.volumeDown();
                    }

                    if (sel[2] == 2) {
                        mediaView.toggleMute();
                    }

                } else if (sel[1] == 3) {
                    if (sel[2] == 0) {
                        // sel[3] is the chosen level-3 entry: 0 to 8 for the colour lists, 0 to 3
                        // for the list font sizes.
                        mediaView.setTextColor(sel[3]);
                    } else if (sel[2] == 1) {
                        mediaView.setHighlightColor(sel[3]);
                    } else if (sel[2] == 2) {
                        mediaView.setFontSizeIndex(sel[3]);
                    }
                } else if (sel[1] == 4) {
                    mediaView.clearPlaylist();
                } else if (sel[1] == 5) {
                    mediaView.savePlaylist();
                }
            }

            break;
        case 1:
            // Reached at level 0 from the media screen or any screen but the reader, where this
            // item has no submenu.
            if (level == 0) {
                ElsaRex.instance.showLyricsAt(0);
            } else {
                if (sel[1] == 0) {
                    ElsaRex.instance.showChooser();
                } else if (sel[1] == 1) {
                    // Search and goto go ahead only when the reader reports UTF-16 encoding;
                    // otherwise an alert is shown over the reader and the break leaves the whole
                    // switch, so no options screen opens.
                    if (!readerView.isUtf16Encoding()) {
                        ElsaRex.instance.showAlert(LangStrings.encodingUnsupported,
                                                     readerView);
                        break;
                    }

                    if (sel[2] == 0) {
                        ElsaRex.instance.showOptions();
                        ElsaRex.instance.optionsScreen.setMode(OptionsScreen.
                                MODE_SEARCH);
                    } else if (sel[2] == 1) {
                        ElsaRex.instance.showOptions();
                        ElsaRex.instance.optionsScreen.setMode(OptionsScreen.MODE_GOTO);
                    }
                } else if (sel[1] == 2) {
                    if (sel[2] == 0) {
                        ElsaRex.instance.showSettings();
                    } else if (sel[2] == 1) {
                        // Indices 1 and 2 carry the gotoStart and gotoEnd labels; the negative
                        // arguments are passed as they are to gotoPage.
                        readerView.gotoPage( -1);
                    } else if (sel[2] == 2) {
                        readerView.gotoPage( -2);
                    }
                } else if (sel[1] == 3) {
                    if (sel[2] == 0) {
                        readerView.setColorScheme(sel[3]);
                    } else if (sel[2] == 1) {
                        readerView.setFontSize(sel[3]);
                    }
                } else if (sel[1] == 4) {
                    if (sel[2] == 0) {
                        readerView.scrollDownPage();
                    }

                    if (sel[2] == 1) {
                        readerView.scrollUpPage();
                    }

                    if (sel[2] == 2) {
                        readerView.scrollDownOneLine();
                    }

                    if (sel[2] == 3) {
                        readerView.scrollUpOneLine();
                    }

                    if (sel[2] == 4) {
                        readerView.advanceOffset();
                    }

                } else if (sel[1] == 5) {
                    readerView.toggleAutoScroll();
                } else if (sel[1] == 6) {
                    // Items 6 and 7 repeat the media list-mode and playback controls on the reader
                    // menu, with volume up, volume down and mute folded into the playback list as
                    // entries 4 to 6.
                    mediaView.setListMode(sel[2]);
                } else if (sel[1] == 7) {
                    if (sel[2] == 0) {
                        mediaView.togglePlay();
                    } else if (sel[2] == 1) {
                        mediaView.stop();
                    } else if (sel[2] == 2) {
                        mediaView.playNext();
                    } else if (sel[2] == 3) {
                        mediaView.playPrevious();
                    } else if (sel[2] == 4) {
                        mediaView.volumeUp();
                    } else if (sel[2] == 5) {
                        mediaView.volumeDown();
                    } else if (sel[2] == 6) {
                        mediaView.toggleMute();
                    }
                }
            }

            break;
        case 2:
            if (sel[1] == 0) {
                // Level 2 of this path holds the playlist names, so the chosen label is appended
                // to the playlists directory to form the file to load.
                String file = FileUtil.getPlaylistsDir() +
                              this.labels[2][sel[2]];
                mediaView.loadPlaylist(file);

            } else if (sel[1] == 1) {
                ElsaRex.instance.showPlaylistManager(true);
            }

            break;
        case 3:
            // Skin entries 0 and 1 are the built-in default and plain labels and take an empty
            // path; later entries are file names from the skins directory, read back from the
            // level-1 labels.
            if ((sel[1] == 0) || (sel[1] == 1)) {
                mediaView.applySkin(sel[1], "");
            } else {
                String skinPath = FileUtil.getSkinsDir() +
                                       this.labels[1][sel[1]];
                mediaView.applySkin(sel[1], skinPath);
            }

            break;
        case 4:
            if (sel[1] == 0) {
                // Tools entry 0 publishes text on the media screen and copies the visible text on
                // any other screen.
                if (currentScreen == mediaView) {
                    mediaView.publishText();
                } else {
                    readerView.copyVisibleText();
                }

            } else if (sel[1] == 1) {
                mediaView.toggleBacklight();
            } else if (sel[1] == 2) {
                if (currentScreen == mediaView) {
                    mediaView.cycleOrientation();
                } else {
                    readerView.cycleOrientation();
                }

            } else if (sel[1] == 3) {
                // Entries 3 and 4 are built only while the media screen is current.
                mediaView.cycleRepeatMode();
            } else if (sel[1] == 4) {
                mediaView.showTrackInfo();
            }

            break;
        case 5:
            ElsaRex.instance.showAbout();

            break;
        case 6:
            ElsaRex.instance.showText();

            break;
        // Exit is the eighth top-level item; handleKeyInput blocks the forward direction key on
        // it, so only menu, select or 5 reach this case.
        case 7:
            ElsaRex.exit();
        }
    }

    /**
     * Draws only while active and given a Graphics; otherwise it returns without touching the
     * screen.
     */
    public void paint(int x, int y, int width, int height, Graphics graphics) {
        if (this.active && (graphics != null)) {
            this.drawMenu(x, y, width, height, graphics);
        }
    }

    /**
     * Lays out one panel per open level from 0 to level. Panel widths come from the widest label,
     * and the top panel sits on the bottom bar. Each deeper panel is shifted right by a fixed step
     * and placed vertically near its parent's highlighted row.
     */
    private void drawMenu(int x, int y, int width, int height,
                          Graphics g) {
        int[] maxWidth = new int[this.levelCount];
        int padding = 6;

        g.setFont(this.font);

        // Rows are 4 px taller than the font; the same height sizes the panels, the highlight
        // gradient and the bar.
        int itemHeight = this.font.getHeight() + 4;
        int arrowSize = 12;

        for (int i = 0; i < this.level + 1; ++i) {
            for (int j = 0; j < this.itemCounts[i]; ++j) {
                // Width is label + 12 arrow px if the item has a submenu + 6 padding per side;
                // e.g. a 50 px label with a submenu needs 50 + 12 + 12 = 74 px.
                int itemWidth = this.font.stringWidth(this.labels[i][j]) +
                                (this.hasSubmenu[i][j] ? 1 : 0) * arrowSize + padding * 2;

                if (itemWidth > maxWidth[i]) {
                    maxWidth[i] = itemWidth;
                }
            }
        }

        // The clip is reset to the full width and height from the origin, whatever x was passed.
        g.setClip(0, 0, width, height);

        int barHeight = itemHeight + 4;
        // Puts the top-level panel just above the bar: e.g. height 320, 8 items of 18 px and a 22
        // px bar give startY 320 - 144 - 2 - 22 = 152.
        int startY = height - this.itemCounts[0] * itemHeight - 2 - barHeight;

        g.setColor(0);
        g.drawLine(x, height - barHeight, width, height - barHeight);

        // Fills the bar below the black line with a vertical gradient; with barHeight 22 the shade
        // climbs from 0 on the first line to 64 * 20 / 21 = 60 on the last.
        for (int line = 0; line < barHeight - 1; ++line) {
            int shade = (64 * line) / (barHeight - 1);
            g.setColor(this.redBase + shade, this.greenBase + shade,
                       this.blueBase + shade);
            g.drawLine(x, height - barHeight + line + 1, width,
                       height - barHeight + line + 1);
        }

        // Bar text: select label at the left, menu title flush right, current time centred.
        g.setColor(0xffffff);
        g.drawString(LangStrings.softKeySelect, x + 2, height - barHeight + 4, 0);

        String menuTitle = LangStrings.menuTitle;

        g.drawString(menuTitle,
                     width - this.font.stringWidth(menuTitle) - 2,
                     height - barHeight + 4, 0);

        String timeText = EbookCanvas.formatCurrentTime();

        g.drawString(timeText,
                     (width - this.font.stringWidth(timeText)) / 2,
                     height - barHeight + 4, 0);

        // Each panel draws its background and border, a gradient strip over the highlighted row,
        // the labels, and an arrow for items with a submenu.
        for (int tab = 0; tab < this.level + 1; ++tab) {
            g.setColor(0xf3f3f3);
            g.fillRect(x, startY, maxWidth[tab],
                       this.itemCounts[tab] * itemHeight + 1);
            g.setColor(0x333333);
            g.drawRect(x, startY, maxWidth[tab],
                       this.itemCounts[tab] * itemHeight + 1);

            for (int j = 0; j < itemHeight; ++j) {
                int shade = (64 * j) / itemHeight;

                g.setColor(this.redBase + shade, this.greenBase + shade,
                        this.blueBase + shade);
                g.drawLine(x + 1,
                           startY + this.selection[tab] * itemHeight +
                           1 + j, x + maxWidth[tab] - 1,
                           startY + this.selection[tab] * itemHeight +
                           1 + j);
            }

            for (int item = 0; item < this.itemCounts[tab]; ++item) {
                // The highlighted label is white on the gradient; the others are black on the
                // light background.
                if (item == this.selection[tab]) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0);
                }

                g.drawString(this.labels[tab][item],
                             x + padding,
                             startY + item * itemHeight + 3, 0);

                if (this.hasSubmenu[tab][item]) {
                    // The arrow is a right-pointing triangle 12 px tall and 6 px wide, starting 12
                    // px in from the panel's right edge and centred on the row.
                    g.fillTriangle(x + maxWidth[tab] - arrowSize,
                                   startY + item * itemHeight +
                                   (itemHeight - arrowSize) / 2,
                                   x + maxWidth[tab] - arrowSize,
                                   startY + item * itemHeight +
                                   (itemHeight + arrowSize) / 2,
                                   x + maxWidth[tab] - arrowSize / 2,
                                   startY + item * itemHeight +
                                   itemHeight / 2);
                }
            }

            // The next panel starts a fixed four-'a' width plus padding to the right, not at the
            // end of this panel, so wide panels are partly covered by their children.
            x += this.font.stringWidth("aaaa") + padding;

            if (tab + 1 < this.level + 1) {
                // Centres the child panel on the parent's highlighted row: e.g. parent row 2, 4
                // children and 18 px rows move startY down by (2 - 2 + 1) * 18 + 3 = 21.
                startY += (this.selection[tab] -
                           this.itemCounts[tab + 1] / 2 + 1) *
                          itemHeight + 3;

                // Keeps the child on screen: it is pulled up if it overruns the bottom, then
                // pushed below a top margin of 2 px per depth.
                if (startY + this.itemCounts[tab + 1] * itemHeight +
                    2 > height) {
                    startY = height -
                             this.itemCounts[tab + 1] * itemHeight -
                             2;
                }

                if (startY < 2 * (tab + 1)) {
                    startY = 2 * (tab + 1);
                }

                // True only when the top margin pushed a tall child past the bottom. The child is
                // then scrolled so its highlighted row ends near mid-screen, or pinned to the
                // bottom if that lifts it too far. E.g. height 320, 20 rows of 18 px, row 15
                // highlighted, startY 2: 160 - 288 - 2 = -130, whose bottom 232 falls short of
                // 320, so startY becomes 320 - 360 - 2 = -42 and row 15 sits at y 228.
                if ((startY + (this.selection[tab + 1] + 1) * itemHeight +
                     2 > height / 2) &&
                    (startY +
                     this.itemCounts[tab + 1] * itemHeight + 2 >
                     height)) {
                    startY = height / 2 -
                             (this.selection[tab + 1] + 1) *
                             itemHeight - 2;

                    if (startY +
                        this.itemCounts[tab + 1] * itemHeight + 2 <
                        height) {
                        startY = height -
                                 this.itemCounts[tab + 1] * itemHeight -
                                 2;
                    }
                }
            }
        }

        g.setClip(0, 0, width, height);
    }

    /**
     * Asks the playlist manager when one exists. If that gives null, or there is no manager and no
     * earlier list, it lists the playlists directory, and as a last step uses a single default.pl
     * entry, so the array is never null after the call.
     */
    private void loadPlaylistNames() {
        if (ElsaRex.instance.playlistManager != null) {
            this.playlistNames = ElsaRex.instance.playlistManager.getFileNames();
        }

        if (this.playlistNames == null) {
            this.playlistNames = FileUtil.listFiles(FileUtil.getPlaylistsDir());
        }

        if (this.playlistNames == null) {
            this.playlistNames = new String[1];
            this.playlistNames[0] = "default.pl";
        }
    }

    /**
     * Built once and cached: slots 0 and 1 hold the built-in default and plain labels, and the
     * skins directory listing fills the slots from 2, which is how executeSelection tells built-in
     * skins by index.
     */
    private void loadSkinNames() {
        if (this.skinNames == null) {
            String[] names = FileUtil.listFiles(FileUtil.getSkinsDir());

            if (names != null) {
                this.skinNames = new String[2 + names.length];

                for (int i = 0; i < names.length; ++i) {
                    this.skinNames[i + 2] = names[i];
                }

            } else {
                this.skinNames = new String[2];
            }

            this.skinNames[0] = LangStrings.skinDefault;
            this.skinNames[1] = LangStrings.skinPlain;
        }

    }

    /**
     * Empties every level and returns to level 0 with all highlights at 0; the active flag is left
     * as it is.
     */
    public void reset() {
        for (int i = 0; i < this.levelCount; ++i) {
            this.itemCounts[i] = 0;
        }

        this.clearSelections();
    }

    public boolean isActive() {
        return this.active;
    }

    // Direction keys are remapped according to the screen orientation (0-3).
    private void handleKeyInput(int orientation, int keyCode) {
        // Either soft key closes an open menu without running anything. While closed, only menu or
        // select opens it, at level 0 with fresh top-level items but with the previous top-level
        // highlight kept.
        if (this.active) {
            if ((keyCode != rightSoftKey) && (keyCode != leftSoftKey)) {
                // Corner digits pick an item directly: 1, 3, 7 and 9 give indices 0, 2, 6 and 8,
                // taken only if that index exists; e.g. 9 on a 5-item level is ignored.
                if ((keyCode == Canvas.KEY_NUM1) || (keyCode == Canvas.KEY_NUM3) || (keyCode == Canvas.KEY_NUM7) || (keyCode == Canvas.KEY_NUM9)) {
                    if (keyCode - Canvas.KEY_NUM1 < this.itemCounts[this.level]) {
                        this.selection[this.level] = keyCode - Canvas.KEY_NUM1;
                        this.advanceOrExecute();
                    }
                } else if (keyCode == Canvas.KEY_NUM0) {
                    // 0 steps back one level, closing the menu from level 0.
                    this.goBack();
                } else if ((((keyCode == upKey) || (keyCode == Canvas.KEY_NUM2)) && (orientation == 0)) ||
                           (((keyCode == rightKey) || (keyCode == Canvas.KEY_NUM6)) && (orientation == 1)) ||
                           (((keyCode == downKey) || (keyCode == Canvas.KEY_NUM8)) && (orientation == 2)) ||
                           (((keyCode == leftKey) || (keyCode == Canvas.KEY_NUM4)) && (orientation == 3))) {
                    // Previous item with wrap-around; adding the count keeps the value
                    // non-negative, e.g. index 0 of 8 goes to (0 - 1 + 8) % 8 = 7. In orientation
                    // 0 this is up or 2, and each further orientation turns the mapping a quarter,
                    // so orientation 1 uses right or 6.
                    this.selection[this.level] = (this.selection[this.level] -
                            1 + this.itemCounts[this.level]) %
                            this.itemCounts[this.level];
                } else if ((((keyCode == downKey) || (keyCode == Canvas.KEY_NUM8)) && (orientation == 0)) ||
                           (((keyCode == leftKey) || (keyCode == Canvas.KEY_NUM4)) && (orientation == 1)) ||
                           (((keyCode == upKey) || (keyCode == Canvas.KEY_NUM2)) && (orientation == 2)) ||
                           (((keyCode == rightKey) || (keyCode == Canvas.KEY_NUM6)) && (orientation == 3))) {
                    // Next item, wrapping from the last back to 0.
                    this.selection[this.level] = (this.selection[this.level] +
                            1) % this.itemCounts[this.level];
                } else if ((((keyCode == leftKey) || (keyCode == Canvas.KEY_NUM4)) && (orientation == 0)) ||
                           (((keyCode == upKey) || (keyCode == Canvas.KEY_NUM2)) && (orientation == 1)) ||
                           (((keyCode == rightKey) || (keyCode == Canvas.KEY_NUM6)) && (orientation == 2)) ||
                           (((keyCode == downKey) || (keyCode == Canvas.KEY_NUM8)) && (orientation == 3))) {
                    // The back direction for the orientation (left or 4 in orientation 0) climbs
                    // one level.
                    this.goBack();
                } else if (((((keyCode == rightKey) || (keyCode == Canvas.KEY_NUM6)) && (orientation == 0)) ||
                            (((keyCode == downKey) || (keyCode == Canvas.KEY_NUM8)) && (orientation == 1)) ||
                            (((keyCode == leftKey) || (keyCode == Canvas.KEY_NUM4)) && (orientation == 2)) ||
                            (((keyCode == upKey) || (keyCode == Canvas.KEY_NUM2)) && (orientation == 3))) &&
                           !((this.level == 0) &&
                             (this.selection[0] + 1 == this.itemCounts[0]))) {
                    // The forward direction opens a submenu or runs the item, except on the last
                    // top-level entry, which this key leaves untouched.
                    this.advanceOrExecute();
                } else if ((keyCode == menuKey) ||
                           (keyCode == selectKey) || (keyCode == Canvas.KEY_NUM5)) {
                    // Menu, select and 5 act on the highlighted item at any level, including the
                    // last top-level entry.
                    this.advanceOrExecute();
                }
            } else {
                this.active = false;
            }
        } else if ((keyCode == menuKey) || (keyCode == selectKey)) {
            this.active = true;
            this.level = 0;
            this.buildItems();
        }
    }

    public void onKeyReleased(int orientation, int keyCode) {}

    /**
     * A press right after a run of repeat events is skipped, because repeatedKey still holds the
     * repeated code; the flag is cleared either way, so the press after that is handled.
     */
    public void onKeyPressed(int orientation, int keyCode) {
        if (this.repeatedKey == 0) {
            this.handleKeyInput(orientation, keyCode);
        }

        this.repeatedKey = 0;
    }

    /**
     * Repeats are handled like presses, so holding a direction key keeps moving the highlight.
     */
    public void onKeyRepeated(int orientation, int keyCode) {
        this.repeatedKey = keyCode;
        this.handleKeyInput(orientation, keyCode);
    }

    /**
     * Leaving level 0 goes to -1 and closes the menu; the next open sets level back to 0.
     */
    private void goBack() {
        --this.level;

        if (this.level < 0) {
            this.level = -1;
            this.active = false;
        }

    }

    public void releaseScreens() {
        this.mediaView = null;
        this.readerView = null;
    }

    private void clearSelections() {
        for (int i = 0; i < this.levelCount; ++i) {
            this.selection[i] = 0;
        }

        this.level = 0;
    }

    /**
     * At a submenu, level goes up one and its highlight starts at 0 before buildItems fills it. At
     * a leaf, the menu closes before executeSelection runs, so any screen the action opens is
     * shown with the menu already inactive.
     */
    private void advanceOrExecute() {
        if (this.hasSubmenu[this.level][this.selection[this.level]]) {
            ++this.level;
            this.selection[this.level] = 0;
            this.buildItems();
        } else {
            this.active = false;
            this.executeSelection();
        }

    }

    /**
     * Read when the menu opens and when an item runs, since buildItems and executeSelection pick
     * items and targets by comparing it with the two views.
     */
    public void setCurrentScreen(Displayable screen) {
        this.currentScreen = screen;
    }

    public void setScreens(MediaScreen mediaScreen,
                           EbookCanvas ebookCanvas) {
        this.mediaView = mediaScreen;
        this.readerView = ebookCanvas;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    /**
     * Fills the labels for the current level from the selection path above it and records the
     * count; entries left over from an earlier, longer list are hidden by the new count.
     */
    private void buildItems() {
        int j = 0;

        switch (this.level) {
        case 0:
            // The first two top-level items depend on the current screen: on the media screen item
            // 0 opens playlist controls, on the reader item 1 opens lyrics options, and elsewhere
            // both are plain actions. There are always eight items, with exit last.
            if (this.currentScreen == this.mediaView) {
                this.addItem(j++, true, LangStrings.menuPlaylist);
                this.addItem(j++, false, LangStrings.menuLyrics);
            } else if (this.currentScreen == this.readerView) {
                this.addItem(j++, false, LangStrings.menuMedia);
                this.addItem(j++, true, LangStrings.menuLyricsOptions);
            } else {
                this.addItem(j++, false, LangStrings.menuMedia);
                this.addItem(j++, false, LangStrings.menuLyrics);
            }

            this.addItem(j++, true, LangStrings.menuPlaylists);
            this.addItem(j++, true,
                         LangStrings.menuSkins);
            this.addItem(j++, true, LangStrings.menuTools);
            this.addItem(j++, false, LangStrings.menuAbout);
            this.addItem(j++, false, LangStrings.menuText);
            this.addItem(j++, false, LangStrings.menuExit);

            break;
        case 1:
            if (this.selection[0] == 0) {
                this.addItem(j++, true, LangStrings.playlistListMode);
                this.addItem(j++, true, LangStrings.playlistPlayback);
                this.addItem(j++, true, LangStrings.playlistVolume);
                this.addItem(j++, true, LangStrings.playlistDisplay);
                this.addItem(j++, false, LangStrings.clearPlaylist);
                this.addItem(j++, false, LangStrings.savePlaylist);
            } else if (this.selection[0] == 1) {
                this.addItem(j++, false, LangStrings.openMenu);
                this.addItem(j++, true, LangStrings.lyricsInput);
                this.addItem(j++, true, LangStrings.lyricsNavigate);
                this.addItem(j++, true, LangStrings.lyricsDisplay);
                this.addItem(j++, true, LangStrings.scrollMenu);
                this.addItem(j++, false, LangStrings.autoScroll);
                this.addItem(j++, true, LangStrings.playerListMode);
                this.addItem(j++, true, LangStrings.playerPlayback);
            } else if (this.selection[0] == 2) {
                this.addItem(j++, true, LangStrings.openPlaylist);
                this.addItem(j++, false,
                             LangStrings.managePlaylists);
            } else if (this.selection[0] == 3) {
                this.loadSkinNames();

                // Capped at 60 entries, the size of each level's arrays.
                for (int i = 0; (i < this.skinNames.length) &&
                                (i < this.maxItemsPerLevel); ++i) {
                    this.addItem(j++, false, this.skinNames[i]);
                }
            } else if (this.selection[0] == 4) {
                this.addItem(j++, false, LangStrings.publishText);
                // Reads mediaView even on the reader screen, so a media screen must have been
                // supplied through setScreens; the label offers the opposite of the current
                // backlight state.
                if (this.mediaView.isBacklightOn()) {
                    this.addItem(j++, false, LangStrings.backlightOff);
                } else {
                    this.addItem(j++, false, LangStrings.backlightOn);
                }

                this.addItem(j++, false,
                             LangStrings.rotate);
                // Repeat mode and track info appear only on the media screen, giving 5 tools there
                // and 3 elsewhere.
                if (this.currentScreen == this.mediaView) {
                    int playMode = this.mediaView.getRepeatMode();
                    // Repeat mode 0 shows off, 1 shows one, and any other value shows all.
                    String playModeText = (playMode == 0) ?
                                          LangStrings.repeatOff :
                                          (playMode == 1) ? LangStrings.repeatOne :
                                          LangStrings.repeatAll;

                    this.addItem(j++, false, playModeText);
                    this.addItem(j++, false,
                                 LangStrings.trackInfo);
                }
            }
            break;
        case 2:
            if ((this.selection[0] == 0) && (this.selection[1] == 0)) {
                this.addItem(j++, false,
                             LangStrings.listMode0);
                this.addItem(j++, false,
                             LangStrings.listMode1);
                this.addItem(j++, false,
                             LangStrings.listMode2);
                this.addItem(j++, false,
                             LangStrings.listMode3);
            } else if ((this.selection[0] == 0) && (this.selection[1] == 1)) {
                int playState = this.mediaView.getPlayState();
                // Play state 0 offers play, 1 pause, and any other value resume; executeSelection
                // sends the same togglePlay for all three.
                String label = (playState == 0) ? LangStrings.play :
                               (playState == 1) ? LangStrings.pause :
                               LangStrings.resume;

                this.addItem(j++, false, label);
                this.addItem(j++, false, LangStrings.stop);
                this.addItem(j++, false, LangStrings.next);
                this.addItem(j++, false, LangStrings.previous);
            } else if ((this.selection[0] == 0) && (this.selection[1] == 2)) {
                this.addItem(j++, false, LangStrings.volumeUp);
                this.addItem(j++, false, LangStrings.volumeDown);
                this.addItem(j++, false,
                             LangStrings.mute);
            } else if ((this.selection[0] == 0) && (this.selection[1] == 3)) {
                this.addItem(j++, true, LangStrings.textColor);
                this.addItem(j++, true,
                             LangStrings.highlightColor);
                this.addItem(j++, true, LangStrings.listFontSize);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 0)) {
                ;
            } else if ((this.selection[0] == 1) && (this.selection[1] == 1)) {
                this.addItem(j++, false, LangStrings.inputSearch);
                this.addItem(j++, false, LangStrings.inputGoto);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 2)) {
                this.addItem(j++, false, LangStrings.settings);
                this.addItem(j++, false, LangStrings.gotoStart);
                this.addItem(j++, false,
                             LangStrings.gotoEnd);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 3)) {
                this.addItem(j++, true, LangStrings.colorSchemeMenu);
                this.addItem(j++, true,
                             LangStrings.fontSizeMenu);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 4)) {
                this.addItem(j++, false, LangStrings.scrollDownPage);
                this.addItem(j++, false, LangStrings.scrollUpPage);
                this.addItem(j++, false, LangStrings.scrollDownLine);
                this.addItem(j++, false,
                             LangStrings.scrollUpLine);
                this.addItem(j++, false,
                             LangStrings.advanceOffset);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 5)) {
                ;
            } else if ((this.selection[0] == 1) && (this.selection[1] == 6)) {
                this.addItem(j++, false,
                             LangStrings.listMode0);
                this.addItem(j++, false,
                             LangStrings.listMode1);
                this.addItem(j++, false,
                             LangStrings.listMode2);
                this.addItem(j++, false,
                             LangStrings.listMode3);
            } else if ((this.selection[0] == 1) && (this.selection[1] == 7)) {
                int playState = this.mediaView.getPlayState();
                String text = (playState == 0) ? LangStrings.play :
                              (playState == 1) ? LangStrings.pause : LangStrings.resume;

                this.addItem(j++, false, text);
                this.addItem(j++, false, LangStrings.stop);
                this.addItem(j++, false, LangStrings.next);
                this.addItem(j++, false, LangStrings.previous);
                this.addItem(j++, false, LangStrings.volumeUp);
                this.addItem(j++, false, LangStrings.volumeDown);
                this.addItem(j++, false,
                             LangStrings.mute);
            } else if ((this.selection[0] == 2) && (this.selection[1] == 0)) {
                // The playlist names become the level-2 labels that executeSelection reads back by
                // index to build the file path.
                this.loadPlaylistNames();

                for (int i = 0; (i < this.playlistNames.length) &&
                                (i < this.maxItemsPerLevel); ++i) {
                    this.addItem(j++, false, this.playlistNames[i]);
                }
            }
            break;
        case 3:
            // Level 3 exists only under the two display submenus, and the chosen index is passed
            // straight to the media or reader setter as sel[3]; text and highlight colour share
            // the same nine colour entries.
            if ((this.selection[0] == 0) && (this.selection[1] == 3)) {
                if ((this.selection[2] == 0) || (this.selection[2] == 1)) {
                    this.addItem(j++, false, LangStrings.color0);
                    this.addItem(j++, false,
                                 LangStrings.color1);
                    this.addItem(j++, false, LangStrings.color2);
                    this.addItem(j++, false, LangStrings.color3);
                    this.addItem(j++, false,
                                 LangStrings.color4);
                    this.addItem(j++, false, LangStrings.color5);
                    this.addItem(j++, false,
                                 LangStrings.color6);
                    this.addItem(j++, false, LangStrings.color7);
                    this.addItem(j++, false,
                                 LangStrings.color8);
                } else if (this.selection[2] == 2) {
                    this.addItem(j++, false, LangStrings.listFontSize0);
                    this.addItem(j++, false,
                                 LangStrings.listFontSize1);
                    this.addItem(j++, false,
                                 LangStrings.listFontSize2);
                    this.addItem(j++, false, LangStrings.listFontSize3);
                }
            } else if ((this.selection[0] == 1) && (this.selection[1] == 3)) {
                if (this.selection[2] == 0) {
                    this.addItem(j++, false, LangStrings.colorScheme0);
                    this.addItem(j++, false, LangStrings.colorScheme1);
                    this.addItem(j++, false, LangStrings.colorScheme2);
                    this.addItem(j++, false,
                                 LangStrings.colorScheme3);
                    this.addItem(j++, false, LangStrings.colorScheme4);
                    this.addItem(j++, false, LangStrings.colorScheme5);
                    this.addItem(j++, false, LangStrings.colorScheme6);
                } else if (this.selection[2] == 1) {
                    this.addItem(j++, false, LangStrings.fontSize0);
                    this.addItem(j++, false, LangStrings.fontSize1);
                    this.addItem(j++, false, LangStrings.fontSize2);
                    this.addItem(j++, false, LangStrings.fontSize3);
                    this.addItem(j++, false, LangStrings.fontSize4);
                    this.addItem(j++, false, LangStrings.fontSize5);
                }
            }
        }

        this.itemCounts[this.level] = j;
    }
}
