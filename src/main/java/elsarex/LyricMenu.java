package elsarex;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LyricMenu {
    private Font font;
    private int[] itemCounts;
    private int[] selection;
    private final int tabCount = 4;
    private int skipKeyCount;
    private int tabIndex;
    private final int maxItemsPerTab = 60;
    private boolean active;
    private boolean[][] hasSubmenu;
    private String[][] labels;
    private int redBase;
    private int greenBase;
    private int blueBase;
    EbookCanvas playerView;
    MediaScreen playlistView;
    private Displayable currentScreen;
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
    private String[] playlistPaths;
    private String[] fileNames;

    public LyricMenu() {
        this.tabIndex = 0;
        this.itemCounts = new int[this.tabCount];
        this.selection = new int[this.tabCount];
        this.labels = new String[this.tabCount][this.maxItemsPerTab];
        this.hasSubmenu = new boolean[this.tabCount][this.maxItemsPerTab];
        this.active = false;
        this.skipKeyCount = 0;

        this.redBase = 0;
        this.greenBase = 112;
        this.blueBase = 144;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    private void addItem(int index, boolean hasSub, String label) {
        this.hasSubmenu[this.tabIndex][index] = hasSub;
        this.labels[this.tabIndex][index] = label;
    }

    private void executeSelection() {
        int[] sel = selection;

        switch (sel[0]) {
        case 0:
            if (tabIndex == 0) {
                ElsaRex.instance.showMedia();
            } else {
                if (sel[1] == 0) {
                    playlistView.setListMode(sel[2]);

                } else if (sel[1] == 1) {
                    if (sel[2] == 0) {
                        playlistView.togglePlay();
                    }

                    if (sel[2] == 1) {
                        playlistView.stop();
                    }

                    if (sel[2] == 2) {
                        playlistView.playNext();
                    }

                    if (sel[2] == 3) {
                        playlistView.playPrevious();
                    }

                } else if (sel[1] == 2) {
                    if (sel[2] == 0) {
                        playlistView.volumeUp();
                    }

                    if (sel[2] == 1) {
                        playlistView.volumeDown();
                    }

                    if (sel[2] == 2) {
                        playlistView.toggleMute();
                    }

                } else if (sel[1] == 3) {
                    if (sel[2] == 0) {
                        playlistView.setTextColor(sel[3]);
                    } else if (sel[2] == 1) {
                        playlistView.setHighlightColor(sel[3]);
                    } else if (sel[2] == 2) {
                        playlistView.setFontSizeIndex(sel[3]);
                    }
                } else if (sel[1] == 4) {
                    playlistView.clearFile();
                } else if (sel[1] == 5) {
                    playlistView.savePlaylist();
                }
            }

            break;
        case 1:
            if (tabIndex == 0) {
                ElsaRex.instance.showLyricsAt(0);
            } else {
                if (sel[1] == 0) {
                    ElsaRex.instance.showChooser();
                } else if (sel[1] == 1) {
                    if (!playerView.isUtf16Encoding()) {
                        ElsaRex.instance.showAlert(LangStrings.encodingUnsupported,
                                                     playerView);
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
                        playerView.gotoPage( -1);
                    } else if (sel[2] == 2) {
                        playerView.gotoPage( -2);
                    }
                } else if (sel[1] == 3) {
                    if (sel[2] == 0) {
                        playerView.setColorScheme(sel[3]);
                    } else if (sel[2] == 1) {
                        playerView.setFontSize(sel[3]);
                    }
                } else if (sel[1] == 4) {
                    if (sel[2] == 0) {
                        playerView.scrollDownPage();
                    }

                    if (sel[2] == 1) {
                        playerView.scrollUpPage();
                    }

                    if (sel[2] == 2) {
                        playerView.scrollDownOneLine();
                    }

                    if (sel[2] == 3) {
                        playerView.scrollUpOneLine();
                    }

                    if (sel[2] == 4) {
                        playerView.advanceOffset();
                    }

                } else if (sel[1] == 5) {
                    playerView.toggleAutoScroll();
                } else if (sel[1] == 6) {
                    playlistView.setListMode(sel[2]);
                } else if (sel[1] == 7) {
                    if (sel[2] == 0) {
                        playlistView.togglePlay();
                    } else if (sel[2] == 1) {
                        playlistView.stop();
                    } else if (sel[2] == 2) {
                        playlistView.playNext();
                    } else if (sel[2] == 3) {
                        playlistView.playPrevious();
                    } else if (sel[2] == 4) {
                        playlistView.volumeUp();
                    } else if (sel[2] == 5) {
                        playlistView.volumeDown();
                    } else if (sel[2] == 6) {
                        playlistView.toggleMute();
                    }
                }
            }

            break;
        case 2:
            if (sel[1] == 0) {
                String file = FileUtil.getPlaylistsDir() +
                              this.labels[2][sel[2]];
                playlistView.setFilePath(file);

            } else if (sel[1] == 1) {
                ElsaRex.instance.showPlaylistManager(true);
            }

            break;
        case 3:
            if ((sel[1] == 0) || (sel[1] == 1)) {
                playlistView.applySkin(sel[1], "");
            } else {
                String nameCpy = FileUtil.getSkinsDir() +
                                       this.labels[1][sel[1]];
                playlistView.applySkin(sel[1], nameCpy);
            }

            break;
        case 4:
            if (sel[1] == 0) {
                if (currentScreen == playlistView) {
                    playlistView.publishText();
                } else {
                    playerView.copyVisibleText();
                }

            } else if (sel[1] == 1) {
                playlistView.toggleBacklight();
            } else if (sel[1] == 2) {
                if (currentScreen == playlistView) {
                    playlistView.cycleOrientation();
                } else {
                    playerView.cycleOrientation();
                }

            } else if (sel[1] == 3) {
                playlistView.cycleRepeatMode();
            } else if (sel[1] == 4) {
                playlistView.showTrackInfo();
            }

            break;
        case 5:
            ElsaRex.instance.showAbout();

            break;
        case 6:
            ElsaRex.instance.showText();

            break;
        case 7:
            ElsaRex.exit();
        }
    }

    public void paint(int xflag, int yflag, int leftX, int rightX, Graphics graphics) {
        if (this.active && (graphics != null)) {
            this.drawMenu(xflag, yflag, leftX, rightX, graphics);
        }
    }

    private void drawMenu(int xflag, int yflag, int leftX, int rightX,
                          Graphics g) {
        int[] maxWidth = new int[4];
        int padding = 6;

        g.setFont(this.font);

        int itemPadding = this.font.getHeight() + 4;
        int arrowSize = 12;

        for (int i = 0; i < this.tabIndex + 1; ++i) {
            for (int j = 0; j < this.itemCounts[i]; ++j) {
                int itemWidth = this.font.stringWidth(this.labels[i][j]) +
                                (this.hasSubmenu[i][j] ? 1 : 0) * arrowSize + padding * 2;

                if (itemWidth > maxWidth[i]) {
                    maxWidth[i] = itemWidth;
                }
            }
        }

        g.setClip(0, 0, leftX, rightX);

        int barHeight = itemPadding + 4;
        int startY = rightX - this.itemCounts[0] * itemPadding - 2 - barHeight;

        g.setColor(0);
        g.drawLine(xflag, rightX - barHeight, leftX, rightX - barHeight);

        for (int line = 0; line < barHeight - 1; ++line) {
            int interval = (64 * line) / (barHeight - 1);
            g.setColor(this.redBase + interval, this.greenBase + interval,
                       this.blueBase + interval);
            g.drawLine(xflag, rightX - barHeight + line + 1, leftX,
                       rightX - barHeight + line + 1);
        }

        g.setColor(16777215);
        g.drawString(LangStrings.softKeySelect, xflag + 2, rightX - barHeight + 4, 0);

        String menuTitle = LangStrings.menuTitle;

        g.drawString(menuTitle,
                     leftX - this.font.stringWidth(menuTitle) - 2,
                     rightX - barHeight + 4, 0);

        String timeText = EbookCanvas.formatCurrentTime();

        g.drawString(timeText,
                     (leftX - this.font.stringWidth(timeText)) / 2,
                     rightX - barHeight + 4, 0);

        for (int tab = 0; tab < this.tabIndex + 1; ++tab) {
            g.setColor(15987699);
            g.fillRect(xflag, startY, maxWidth[tab],
                       this.itemCounts[tab] * itemPadding + 1);
            g.setColor(3355443);
            g.drawRect(xflag, startY, maxWidth[tab],
                       this.itemCounts[tab] * itemPadding + 1);

            for (int j = 0; j < itemPadding; ++j) {
                int iOffset = (64 * j) / itemPadding;

                g.setColor(this.redBase + iOffset, this.greenBase + iOffset,
                        this.blueBase + iOffset);
                g.drawLine(xflag + 1,
                           startY + this.selection[tab] * itemPadding +
                           1 + j, xflag + maxWidth[tab] - 1,
                           startY + this.selection[tab] * itemPadding +
                           1 + j);
            }

            for (int item = 0; item < this.itemCounts[tab]; ++item) {
                if (item == this.selection[tab]) {
                    g.setColor(16777215);
                } else {
                    g.setColor(0);
                }

                g.drawString(this.labels[tab][item],
                             xflag + padding,
                             startY + item * itemPadding + 3, 0);

                if (this.hasSubmenu[tab][item]) {
                    g.fillTriangle(xflag + maxWidth[tab] - arrowSize,
                                   startY + item * itemPadding +
                                   (itemPadding - arrowSize) / 2,
                                   xflag + maxWidth[tab] - arrowSize,
                                   startY + item * itemPadding +
                                   (itemPadding + arrowSize) / 2,
                                   xflag + maxWidth[tab] - arrowSize / 2,
                                   startY + item * itemPadding +
                                   itemPadding / 2);
                }
            }

            xflag += this.font.stringWidth("aaaa") + padding;

            if (tab + 1 < this.tabIndex + 1) {
                startY += (this.selection[tab] -
                           this.itemCounts[tab + 1] / 2 + 1) *
                          itemPadding + 3;

                if (startY + this.itemCounts[tab + 1] * itemPadding +
                    2 > rightX) {
                    startY = rightX -
                             this.itemCounts[tab + 1] * itemPadding -
                             2;
                }

                if (startY < 2 * (tab + 1)) {
                    startY = 2 * (tab + 1);
                }

                if ((startY + (this.selection[tab + 1] + 1) * itemPadding +
                     2 > rightX / 2) &&
                    (startY +
                     this.itemCounts[tab + 1] * itemPadding + 2 >
                     rightX)) {
                    startY = rightX / 2 -
                             (this.selection[tab + 1] + 1) *
                             itemPadding - 2;

                    if (startY +
                        this.itemCounts[tab + 1] * itemPadding + 2 <
                        rightX) {
                        startY = rightX -
                                 this.itemCounts[tab + 1] * itemPadding -
                                 2;
                    }
                }
            }
        }

        g.setClip(0, 0, leftX, rightX);
    }

    private void loadPlaylist() {
        if (ElsaRex.instance.playlistManager != null) {
            this.playlistPaths = ElsaRex.instance.playlistManager.getFileNames();
        }

        if (this.playlistPaths == null) {
            this.playlistPaths = FileUtil.listFiles(FileUtil.getPlaylistsDir());
        }

        if (this.playlistPaths == null) {
            this.playlistPaths = new String[1];
            this.playlistPaths[0] = "default.pl";
        }
    }

    private void loadFileNames() {
        if (this.fileNames == null) {
            String[] names = FileUtil.listFiles(FileUtil.getSkinsDir());

            if (names != null) {
                this.fileNames = new String[2 + names.length];

                for (int i = 0; i < names.length; ++i) {
                    this.fileNames[i + 2] = names[i];
                }

            } else {
                this.fileNames = new String[2];
            }

            this.fileNames[0] = LangStrings.skinDefault;
            this.fileNames[1] = LangStrings.skinPlain;
        }

    }

    public void reset() {
        for (int i = 0; i < 4; ++i) {
            this.itemCounts[i] = 0;
        }

        this.clearSelections();
    }

    public boolean isActive() {
        return this.active;
    }

    // Direction keys are remapped according to the screen orientation (0-3).
    private void handleKeyInput(int orientation, int keyCode) {
        if (this.active) {
            if ((keyCode != rightSoftKey) && (keyCode != leftSoftKey)) {
                if ((keyCode == 49) || (keyCode == 51) || (keyCode == 55) || (keyCode == 57)) {
                    if (keyCode - 49 < this.itemCounts[this.tabIndex]) {
                        this.selection[this.tabIndex] = keyCode - 49;
                        this.advanceOrExecute();
                    }
                } else if (keyCode == 48) {
                    this.goBack();
                } else if ((((keyCode == upKey) || (keyCode == 50)) && (orientation == 0)) ||
                           (((keyCode == rightKey) || (keyCode == 54)) && (orientation == 1)) ||
                           (((keyCode == downKey) || (keyCode == 56)) && (orientation == 2)) ||
                           (((keyCode == leftKey) || (keyCode == 52)) && (orientation == 3))) {
                    this.selection[this.tabIndex] = (this.selection[this.tabIndex] -
                            1 + this.itemCounts[this.tabIndex]) %
                            this.itemCounts[this.tabIndex];
                } else if ((((keyCode == downKey) || (keyCode == 56)) && (orientation == 0)) ||
                           (((keyCode == leftKey) || (keyCode == 52)) && (orientation == 1)) ||
                           (((keyCode == upKey) || (keyCode == 50)) && (orientation == 2)) ||
                           (((keyCode == rightKey) || (keyCode == 54)) && (orientation == 3))) {
                    this.selection[this.tabIndex] = (this.selection[this.tabIndex] +
                            1) % this.itemCounts[this.tabIndex];
                } else if ((((keyCode == leftKey) || (keyCode == 52)) && (orientation == 0)) ||
                           (((keyCode == upKey) || (keyCode == 50)) && (orientation == 1)) ||
                           (((keyCode == rightKey) || (keyCode == 54)) && (orientation == 2)) ||
                           (((keyCode == downKey) || (keyCode == 56)) && (orientation == 3))) {
                    this.goBack();
                } else if (((((keyCode == rightKey) || (keyCode == 54)) && (orientation == 0)) ||
                            (((keyCode == downKey) || (keyCode == 56)) && (orientation == 1)) ||
                            (((keyCode == leftKey) || (keyCode == 52)) && (orientation == 2)) ||
                            (((keyCode == upKey) || (keyCode == 50)) && (orientation == 3))) &&
                           !((this.tabIndex == 0) &&
                             (this.selection[0] + 1 == this.itemCounts[0]))) {
                    this.advanceOrExecute();
                } else if ((keyCode == menuKey) ||
                           (keyCode == selectKey) || (keyCode == 53)) {
                    this.advanceOrExecute();
                }
            } else {
                this.active = false;
            }
        } else if ((keyCode == menuKey) || (keyCode == selectKey)) {
            this.active = true;
            this.tabIndex = 0;
            this.buildItems();
        }
    }

    public void onKeyReleased(int orientation, int keyCode) {}

    public void onKeyPressed(int orientation, int keyCode) {
        if (this.skipKeyCount == 0) {
            this.handleKeyInput(orientation, keyCode);
        }

        this.skipKeyCount = 0;
    }

    public void onKeyRepeated(int orientation, int keyCode) {
        this.skipKeyCount = keyCode;
        this.handleKeyInput(orientation, keyCode);
    }

    private void goBack() {
        --this.tabIndex;

        if (this.tabIndex < 0) {
            this.tabIndex = -1;
            this.active = false;
        }

    }

    public void releaseScreens() {
        this.playlistView = null;
        this.playerView = null;
    }

    private void clearSelections() {
        for (int i = 0; i < 4; ++i) {
            this.selection[i] = 0;
        }

        this.tabIndex = 0;
    }

    private void advanceOrExecute() {
        if (this.hasSubmenu[this.tabIndex][this.selection[this.tabIndex]]) {
            ++this.tabIndex;
            this.selection[this.tabIndex] = 0;
            this.buildItems();
        } else {
            this.active = false;
            this.executeSelection();
        }

    }

    public void setCurrentScreen(Displayable screen) {
        this.currentScreen = screen;
    }

    public void setScreens(MediaScreen playlistScreen,
                           EbookCanvas ebookScreen) {
        this.playlistView = playlistScreen;
        this.playerView = ebookScreen;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    private void buildItems() {
        int j = 0;

        switch (this.tabIndex) {
        case 0:
            if (this.currentScreen == this.playlistView) {
                this.addItem(j++, true, LangStrings.menuPlaylist);
                this.addItem(j++, false, LangStrings.menuLyrics);
            } else if (this.currentScreen == this.playerView) {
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
                             LangStrings.progress);
            } else if (this.selection[0] == 3) {
                this.loadFileNames();

                for (int i = 0; (i < this.fileNames.length) &&
                                (i < this.maxItemsPerTab); ++i) {
                    this.addItem(j++, false, this.fileNames[i]);
                }
            } else if (this.selection[0] == 4) {
                this.addItem(j++, false, LangStrings.publishText);
                if (this.playlistView.isBacklightOn()) {
                    this.addItem(j++, false, LangStrings.backlightOff);
                } else {
                    this.addItem(j++, false, LangStrings.backlightOn);
                }

                this.addItem(j++, false,
                             LangStrings.rotate);
                if (this.currentScreen == this.playlistView) {
                    int playMode = this.playlistView.getRepeatMode();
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
                int playState = this.playlistView.getPlayState();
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
                int playState = this.playlistView.getPlayState();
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
                this.loadPlaylist();

                for (int i = 0; (i < this.playlistPaths.length) &&
                                (i < this.maxItemsPerTab); ++i) {
                    this.addItem(j++, false, this.playlistPaths[i]);
                }
            }
            break;
        case 3:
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

        this.itemCounts[this.tabIndex] = j;
    }
}
