/*
 * A full-screen editor for one playlist, held as two parallel arrays of folder paths and file
 * names capped at maxSongs entries. openList builds the file path and calls loadList, which either
 * copies the media screen's current list (when the paths match) or has the media screen read the
 * file into the arrays. keyPressed moves a cursor, opens an eight-item menu and applies play, add,
 * delete, move, clear, save or back; when the edited list is also the player's current list, each
 * change is first mirrored to the media screen. The dirty flag marks unsaved edits, and commitList
 * writes them out before returning to the playlist manager.
 */
package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PlaylistScreen extends Canvas {
	/**
	 * Capacity of the list; the arrays below are sized from it, so it must be declared before
	 * them, and 99 keeps every row number within the two digits drawn by drawSongList.
	 */
	private int maxSongs = 99;
	private String listPath = "";
	private String playerListPath = "";
	private String listName;

	/**
	 * Entry i is the song at folder songPaths[i] with file name songNames[i]; only the first
	 * songCount slots are meaningful.
	 */
	private String[] songPaths = new String[maxSongs];
	private String[] songNames = new String[maxSongs];
	/**
	 * Nine slots, but the constructor fills eight and sets menuCount to that number, so only the
	 * filled labels are drawn or selectable.
	 */
	private String[] menuLabels = new String[9];
	private int menuCount = 9;
	private int menuIndex = 0;
	private boolean menuOpen = false;
	private int songCount = 0;
	/**
	 * Set by every edit and cleared only after commitList has saved.
	 */
	private boolean dirty = false;
	/**
	 * True while commitList is saving: keyPressed ignores all keys and the bottom bar shows the
	 * long right soft-key label.
	 */
	private boolean busy = false;
	private int songIndex = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Base colour of the gradients; each channel rises by less than 64 across a band, so values
	 * stay within 0 to 207 and below 255.
	 */
	private int gradientRed = 0;
	private int gradientGreen = 112;
	private int gradientBlue = 144;
	private Font boldFont = Font
			.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plainFont = Font
			.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public PlaylistScreen() {
		setFullScreenMode(true);

		// Read once after full-screen mode is set, so layout uses the full-screen size.
		screenWidth = getWidth();
		screenHeight = getHeight();

		int i = 0;
		// 初始化菜单
		menuLabels[i++] = LangStrings.menuLabel1;
		menuLabels[i++] = LangStrings.menuLabel2;
		menuLabels[i++] = LangStrings.menuLabel3;
		menuLabels[i++] = LangStrings.menuLabel4;
		menuLabels[i++] = LangStrings.menuLabel5;
		menuLabels[i++] = LangStrings.menuLabel6;
		menuLabels[i++] = LangStrings.softKeyRight;
		menuLabels[i++] = LangStrings.menuLabel8;

		// Here menuCount is 8, and keyPressed maps menuIndex 0 to 7 to actions in exactly this
		// label order.
		menuCount = i;
	}

	/** 添加一首 */
	public void addSong(String path, String fileName) {
		// When the edited list is the player's current list, the whole list is reloaded from the
		// media screen instead of appending here.
		if (listPath.equals(ElsaRex.instance.mediaScreen.getPlaylistPath())) {
			loadList(listPath);
		} else {
			addEntry(path, fileName);
			onUpdate();
		}

		dirty = true;
	}

	/** 指定目录里的所有歌曲 */
	public void addSongs(String path, String[] songFiles, int songCount) {
		if (listPath.equals(ElsaRex.instance.mediaScreen.getPlaylistPath())) {
			loadList(listPath);
		} else {
			if (songFiles != null) {
				for (int i = 0; i < songCount; i++) {
					addEntry(path, songFiles[i]);
				}
			}
			onUpdate();
		}

		dirty = true;
	}

	/** 添加到列表中 */
	private void addEntry(String path, String fileName) {
		// Only files whose type is 1 to 8 are stored, and nothing is stored once maxSongs is
		// reached; dirty is set even when the song is dropped.
		int type = FileUtil.getFileType(fileName);
		int nextIndex = getSongCount();
		if (nextIndex < maxSongs && type >= 1
				&& type <= 8) {
			songPaths[nextIndex] = path;
			songNames[nextIndex] = fileName;
			incrementCount();
		}
		dirty = true;
	}

	/** 加1 */
	private void incrementCount() {
		songCount += 1;
	}

	/** 显示播放列表管理界面 */
	private void showManager() {
		ElsaRex.instance.showPlaylistManager(false);
	}

	/** 置零 */
	private void resetCount() {
		songCount = 0;
	}

	/** 画歌曲列表 */
	private void drawSongList(Graphics g, Font font, int lineHeight,
			int bottomHeight) {
		if (getSongCount() == 0) {
			return;
		}
		String[] songNames = this.songNames;
		int songCount = getSongCount();
		// Row number as two digits and a dot, e.g. row i = 11 draws "12.".
		char[] numberChars = new char[3];
		int posX = 2;

		// Rows start 2 pixels from the top unless the list is scrolled.
		int posY = posX;
		if (posY + (songIndex + 1) * lineHeight + 2 > (screenHeight - bottomHeight) / 2
				&& posY + (songCount) * lineHeight + 2 > screenHeight
						- bottomHeight) {
			posY = (screenHeight - bottomHeight) / 2 - (songIndex + 1)
					* lineHeight - 2;
			if (posY + (songCount) * lineHeight + bottomHeight + 2 < screenHeight) {
				posY = screenHeight - bottomHeight - (songCount) * lineHeight
						- 2;
			}
		}

		// Left edge of the text column; the icon occupies the strip just left of it.
		int songX = FileUtil.getIconSize() + 2;

		for (int i = 0; i < songCount; i++) {
			// Only rows whose bottom edge is on screen are drawn.
			if (posY + (i + 1) * (lineHeight) >= 0
					&& posY + (i + 1) * (lineHeight) <= screenHeight) {
				// The icon comes from a shared strip image: the clip exposes one icon cell and the
				// image is shifted left by this offset, so only this file's icon shows.
				int iconOffset = FileUtil.getFileIconOffset(this.songNames[i]);
				g.setClip(songX - FileUtil.getIconSize(), posY + (i)
						* lineHeight + 2, FileUtil.getIconSize(),
						FileUtil.getIconSize());
				g.drawImage(FileUtil.getIcon(), songX
						- FileUtil.getIconSize() - iconOffset,
						posY + (i) * lineHeight + 2, 0);
				// Clips text to the column right of the icon so long names cannot overwrite it.
				g.setClip(songX + 1, 0, screenWidth - songX - 1,
						screenHeight);

				// 歌曲序号
				numberChars[0] = (char) ('0' + (i + 1) / 10);
				numberChars[1] = (char) ('0' + (i + 1) % 10);
				numberChars[2] = '.';
				int numberWidth = font.charsWidth(numberChars, 0, numberChars.length) + 1;

				g.setColor(0x000000);
				g.drawChars(numberChars, 0, numberChars.length, 2 + songX,
						posY + (i) * lineHeight + 2, 0);

				// The highlight bar is sized to the name's width and starts just after the number.
				if (i == songIndex) {
					// 选中
					g.setColor(0x0090b0);
					g.fillRect(songX + numberWidth + 1, posY + (i) * lineHeight
							+ 1, font.stringWidth(songNames[i]) + 4,
							lineHeight - 1);
					g.setColor(0xffffff);
				} else {
					g.setColor(0x000000);
				}
				g.drawString(songNames[i], songX + numberWidth + 2, posY
						+ (i) * lineHeight + 2, 0);

			}
		}
		// Clip is reset so the bottom bar and menu draw over the full screen.
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** 画菜单 */
	private void drawMenu(Graphics g, Font font, int lineHeight,
			int bottomHeight) {
		// 菜单栏矩形的宽度等于设置好的每个字符串的画布的最大宽度
		int menuWidth = 0;
		int padding = 6;
		int posX = 0;
		// The menu is anchored bottom-left, its lower edge 2 pixels above the bottom bar.
		int posY = screenHeight - menuCount * lineHeight - 2 - bottomHeight;
		// The menu width is the widest label plus padding on both sides.
		try {
			for (int i = 0; i < menuCount; i++) {
				int itemWidth = font.stringWidth(menuLabels[i]) + padding
						+ padding;

				if (itemWidth > menuWidth) {
					menuWidth = itemWidth;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.setColor(0xf3f3f3);
		g.fillRect(posX, posY, menuWidth, menuCount * lineHeight + 1);
		g.setColor(0x333333);
		g.drawRect(posX, posY, menuWidth, menuCount * lineHeight + 1);
		// Draws a per-pixel gradient band behind the selected menu row.
		for (int i = 0; i < lineHeight; i++) {
			int red = gradientRed + (64 * i / (lineHeight));
			int green = gradientGreen + (64 * i / (lineHeight));
			int blue = gradientBlue + (64 * i / (lineHeight));
			g.setColor(red, green, blue);
			g.drawLine(posX + 1, posY + menuIndex
					* (lineHeight) + 1 + i, posX + menuWidth - 1, posY
					+ menuIndex * (lineHeight) + 1 + i);
		}

		for (int i = 0; i < menuCount; i++) {
			if (i == menuIndex) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0x000000);
			}

			g.drawString(menuLabels[i], posX + padding, posY + i * lineHeight
					+ 3, 0);

		}
	}

	/** 画底部行 */
	private void drawBottomBar(Graphics g, Font f, int lineHeight,
			int bottomHeight) {
		int posX = 0;
		// The bar fills the bottom bottomHeight pixels below a black separator line.
		int posY = screenHeight - bottomHeight;
		// line
		g.setColor(0x000000);

		g.drawLine(posX, posY, posX + screenWidth, posY);
		// The divisor bottomHeight - 1 is at least lineHeight + 3, so it is never zero.
		for (int i = 0; i < bottomHeight - 1; i++) {
			int red = gradientRed + (64 * i / (bottomHeight - 1));
			int green = gradientGreen + (64 * i / (bottomHeight - 1));
			int blue = gradientBlue + (64 * i / (bottomHeight - 1));
			g.setColor(red, green, blue);
			g.drawLine(posX, posY + i + 1, posX + screenWidth, posY + i + 1);
		}
		// softkey
		g.setColor(0xffffff);
		String softleft = null;
		if (menuOpen) {
			softleft = LangStrings.softKeyEditLeft;
		} else {
			softleft = LangStrings.softKeyLeft;
		}
		g.drawString(softleft, posX + 2, posY + 4, 0);
		String softright = null;
		// The busy label takes precedence over the menu-open label.
		if (busy) {
			softright = LangStrings.softKeyRightLong;
		} else if (menuOpen) {
			softright = LangStrings.softKeyRightEdit;
		} else {
			softright = LangStrings.softKeyRight;
		}
		g.drawString(softright, screenWidth - f.stringWidth(softright) - 2,
				posY + 4, 0);

		// The current time is centred between the soft-key labels.
		String nowTime = EbookCanvas.formatCurrentTime();
		g.drawString(nowTime, (screenWidth - f.stringWidth(nowTime)) / 2,
				posY + 4, 0);
	}

	public String getListPath() {
		return listPath;
	}

	/** 处理keypressed事件 */
	protected void keyPressed(int keyCode) {
		// No input is handled while a save is in progress.
		if (busy) {
			return;
		}
		// A snapshot of the cursor, used as the target of every menu action.
		int nowIndex = songIndex;
		if (menuOpen) {
			if (keyCode == LyricMenu.rightSoftKey || keyCode == LyricMenu.leftSoftKey) {
				menuOpen = false;
			} else if (keyCode == LyricMenu.upKey) {
				// Adding menuCount keeps the left operand non-negative, so e.g. (0 - 1 + 8) % 8
				// wraps to 7.
				menuIndex = (menuIndex - 1 + menuCount) % menuCount;
			} else if (keyCode == LyricMenu.downKey) {
				menuIndex = (menuIndex + 1 + menuCount) % menuCount;
			} else if (keyCode == LyricMenu.rightKey || keyCode == LyricMenu.selectKey
					|| keyCode == LyricMenu.menuKey) {
				menuOpen = false;
				// Read afresh on each action, because mirroring to the media screen depends on
				// whether this list is the player's current one right now.
				playerListPath = ElsaRex.instance.mediaScreen.getPlaylistPath();
				if (menuIndex == 0) {
					if (listPath.equals(playerListPath)) {
						ElsaRex.instance.mediaScreen.playSongAt(nowIndex);
					}
				} else if (menuIndex == 1) {
					ElsaRex.instance.showSongChooser(this);
					dirty = true;
				} else if (menuIndex == 2) {// 删除光标所在项目
					// Deletion mirrors to the player, shifts later entries left over the gap,
					// blanks the old last slot and shrinks the count; if the cursor was on the
					// last entry it steps back, e.g. count 5 and index 4 become count 4 and index
					// 3.
					int songCount = getSongCount();
					if (nowIndex < songCount) {
						if (listPath.equals(playerListPath)) {
							ElsaRex.instance.mediaScreen.removeSongFromList(nowIndex);
						}
						for (int i = nowIndex; i < songCount - 1; i++) {
							songPaths[i] = songPaths[i + 1];
							songNames[i] = songNames[i + 1];
						}
						songPaths[songCount - 1] = "";
						songNames[songCount - 1] = "";
						this.songCount--;
						if (songIndex == this.songCount && songIndex > 0) {
							songIndex--;
						}
						dirty = true;
					}
				} else if (menuIndex == 3) {// 上移
					// Swaps with the previous entry; the cursor stays at nowIndex, so it now
					// points at the other song.
					if (nowIndex > 0) {
						if (listPath.equals(playerListPath)) {
							ElsaRex.instance.mediaScreen.moveSongUp(nowIndex);
						}
						String temppath = songPaths[nowIndex - 1];
						String tempname = songNames[nowIndex - 1];

						songPaths[nowIndex - 1] = songPaths[nowIndex];
						songNames[nowIndex - 1] = songNames[nowIndex];

						songPaths[nowIndex] = temppath;
						songNames[nowIndex] = tempname;
						dirty = true;
					}
				} else if (menuIndex == 4) {// 下移
					if (nowIndex < getSongCount() - 1) {
						if (listPath.equals(playerListPath)) {
							ElsaRex.instance.mediaScreen.moveSongDown(nowIndex);
						}
						String temppath = songPaths[nowIndex + 1];
						String tempname = songNames[nowIndex + 1];

						songPaths[nowIndex + 1] = songPaths[nowIndex];
						songNames[nowIndex + 1] = songNames[nowIndex];

						songPaths[nowIndex] = temppath;
						songNames[nowIndex] = tempname;
						dirty = true;
					}
				} else if (menuIndex == 5) {// 清空
					if (listPath.equals(playerListPath)) {
						ElsaRex.instance.mediaScreen.clearPlaylist();
					}
					// Only the count is reset; old array contents remain but lie beyond songCount.
					resetCount();
					dirty = true;
				} else if (menuIndex == 6) {// 保存
					commitList();

				} else if (menuIndex == 7) {// 重回播放列表界面
					showManager();
				}

			}
		} else {
			if (keyCode == LyricMenu.menuKey) {
				menuOpen = true;
			} else if (keyCode == Canvas.KEY_NUM0) {
				songIndex = 0;
			} else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9
					&& getSongCount() > 0) {
				songIndex = (keyCode - Canvas.KEY_NUM1 + 1) * 10 - 1;
				if (songIndex >= getSongCount()) {
					songIndex = getSongCount() - 1;
				}
			} else if (keyCode == LyricMenu.upKey && getSongCount() > 0) {
				// Up and down wrap around the list.
				songIndex = (songIndex - 1 + getSongCount()) % getSongCount();
			} else if (keyCode == LyricMenu.downKey && getSongCount() > 0) {
				songIndex = (songIndex + 1 + getSongCount()) % getSongCount();
			} else if (keyCode == LyricMenu.leftKey || keyCode == LyricMenu.rightSoftKey) {// 重回播放列表界面
				showManager();
			} else if (keyCode == LyricMenu.rightKey || keyCode == LyricMenu.selectKey) {

			} else if (keyCode == LyricMenu.leftSoftKey) {// 退出
				commitList();// 保存
			}
		}
		// Repaints after every handled key.
		repaint();
	}

	/** 读取列表中所有的文件路径和文件名 */
	private void loadList(String path) {
		int songsAdded = 0;

		// The count and cursor are cleared before refilling, so a reload replaces rather than
		// appends.
		resetCount();
		songIndex = 0;
		playerListPath = ElsaRex.instance.mediaScreen.getPlaylistPath();

		if (path.equals(playerListPath)) {
			int numSongs = ElsaRex.instance.mediaScreen.getSongCount();
			if (numSongs > 0) {

				String[] mediaScreenPaths = ElsaRex.instance.mediaScreen.getSongPaths();
				String[] mediaScreenNames = ElsaRex.instance.mediaScreen.getSongNames();
				int selectIndex = ElsaRex.instance.mediaScreen.getSelectedIndex();
				for (int i = 0; i < numSongs; i++) {
					songPaths[i] = mediaScreenPaths[i];
					songNames[i] = mediaScreenNames[i];

					incrementCount();
				}
				// The player's selected song becomes the cursor when it is in range; index 0 is
				// already the default.
				if (selectIndex > 0 && selectIndex < numSongs) {
					songIndex = selectIndex;
				}
			}
		} else {

			// Otherwise the media screen reads the file into the arrays and returns how many
			// entries it filled.
			songsAdded = ElsaRex.instance.mediaScreen.loadPlaylistInto(songPaths,
					songNames, path);
			if (songsAdded > 0) {

				for (int i = 0; i < songsAdded; i++) {
					incrementCount();
				}
			}
		}

		onUpdate();
	}

	/** 绘制指定画布 */
	protected void paint(Graphics g) {
		// Row height is the bold font height plus 4; the bottom bar is 4 pixels taller.
		int lineHeight = boldFont.getHeight() + 4;
		int bottomHeight = lineHeight + 4;
		// 背景设置为白色
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// 显示主画面那里的歌曲列表
		g.setFont(boldFont);

		if (getSongCount() == 0) {
			g.setColor(0x000000);
			g.drawString(LangStrings.emptyListText, 0, 0, 0);
		} else {
			drawSongList(g, boldFont, lineHeight, bottomHeight);
		}

		// The menu is drawn last so it overlays both the list and the bar.
		g.setFont(plainFont);
		drawBottomBar(g, plainFont, lineHeight, bottomHeight);
		if (menuOpen) {
			drawMenu(g, plainFont, lineHeight, bottomHeight);
		}
	}

	public void onShow() {
	}

	/** 保存修改过的列表并返回 */
	private void commitList() {
		// Saves only when this list is not the player's current one and has been edited; busy plus
		// serviceRepaints makes the busy label appear before the blocking save.
		if (!listPath.equals(playerListPath) && dirty) {
			busy = true;
			menuOpen = false;
			repaint();
			serviceRepaints();
			ElsaRex.instance.mediaScreen.savePlaylist(songPaths, songNames,
					getSongCount(), listPath);
			listPath = playerListPath;
			showManager();
			dirty = false;
			busy = false;
		} else {
			showManager();
		}
	}

	/** 读取列表歌曲个数 */
	private int getSongCount() {
		return songCount;
	}

	/** 设置列表名并读取列表 */
	public void openList(String name) {
		// A null or empty name leaves the current list unchanged.
		if (name == null || name.equals("")) {
			return;
		}
		listName = name;
		listPath = FileUtil.getPlaylistsDir() + listName;
		loadList(listPath);
	}

	private void onUpdate() {

	}
}
