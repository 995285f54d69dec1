/*
 * Shows the playlist files found in the playlists folder as a scrollable list with a pop-up action
 * menu, and forwards the chosen action to the shared ElsaRex instance. The list is built by
 * loadFileList, which fills fileNames and fileCount and finds which entry the media screen is
 * currently playing. Key presses move either the list cursor or the menu index, then run an
 * action. After every key the canvas repaints in a fixed order: background, list, bottom bar, then
 * the menu on top. Delete actions rebuild the list afterwards, so cursor and selectedFile stay in
 * range.
 */
package elsarex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LyricCanvas extends Canvas {
	private int screenWidth;
	private int screenHeight;
	private String[] fileNames;
	private int cursor;
	private int selectedFile = 0;
	private int fileCount;
	private Font boldFont;
	private Font plainFont;
	/**
	 * When true, up and down keys move menuIndex instead of the list cursor, and the bottom bar
	 * labels switch to select and close.
	 */
	private boolean menuOpen;
	private int menuIndex;
	private int menuItemCount = 7;
	private String[] menuItems;
	/**
	 * Base colour for both gradients; each channel gains up to 63 from top to bottom.
	 */
	private int redBase;
	private int greenBase;
	private int blueBase;

	public LyricCanvas() {
		this.menuItems = new String[this.menuItemCount];
		this.menuIndex = 0;
		this.menuOpen = false;
		this.fileCount = 0;
		this.redBase = 0;
		this.greenBase = 112;
		this.blueBase = 144;
		this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Full-screen mode is set before reading the size, so the stored width and height cover
		// the whole screen.
		this.setFullScreenMode(true);
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		int i = 0;
		this.menuItems[i++] = LangStrings.managerLabel0;
		this.menuItems[i++] = LangStrings.managerLabel1;
		this.menuItems[i++] = LangStrings.managerLabel2;
		this.menuItems[i++] = LangStrings.managerLabel3;
		this.menuItems[i++] = LangStrings.managerLabel4;
		this.menuItems[i++] = LangStrings.managerLabel5;
		this.menuItems[i++] = LangStrings.backLabel;
		// Ends as 7, the number of entries filled above; keyPressed maps each index to one action.
		this.menuItemCount = i;
		this.loadFileList();
	}

	/**
	 * Loads the playlist at playIndex into the media screen and marks it as selectedFile, so that
	 * row gets the other icon.
	 */
	private void playFile(int playIndex) {
		if (this.getFileCount() == 0) {
			return;
		}
		String path = FileUtil.getPlaylistsDir() + this.fileNames[playIndex];
		ElsaRex.instance.mediaScreen.loadPlaylist(path);
		this.selectedFile = playIndex;
	}

	private void countFile() {
		++this.fileCount;
	}

	private void goBack() {
		ElsaRex.instance.resume();
	}

	/**
	 * Creates and loads the default playlist first, so the player still has a list once the others
	 * are gone. It then removes every listed file except the default one, which is only cleared.
	 */
	private void deleteAllFiles() {
		int count = this.getFileCount();
		String defaultPlaylist = FileUtil.getDefaultPlaylist();
		FileUtil.createFile(defaultPlaylist);

		ElsaRex.instance.mediaScreen.loadPlaylist(defaultPlaylist);

		for (int i = 0; i < count; ++i) {
			String filePath = FileUtil.getPlaylistsDir() + this.fileNames[i];
			if (!filePath.equals(defaultPlaylist)) {
				FileUtil.removeFile(filePath);
			} else {
				ElsaRex.instance.mediaScreen.clearPlaylist();
			}
		}

		this.cursor = 0;
		this.loadFileList();
	}

	/**
	 * With one file, a default playlist is only cleared, while any other is replaced by a newly
	 * created default. With more files, deleting the playing entry first loads the next one,
	 * wrapping, so index 3 of 4 loads index 0.
	 */
	private void deleteFile(int index) {
		String defaultPlaylist = FileUtil.getDefaultPlaylist();
		String listPath = "";
		String filePath = "";
		if (this.getFileCount() <= 0) {
			FileUtil.createFile(defaultPlaylist);

			filePath = defaultPlaylist;
			ElsaRex.instance.mediaScreen.clearPlaylist();
			ElsaRex.instance.mediaScreen.loadPlaylist(filePath);
		} else if (this.getFileCount() <= 1) {
			listPath = FileUtil.getPlaylistsDir() + this.fileNames[index];
			if (listPath.equals(defaultPlaylist)) {
				ElsaRex.instance.mediaScreen.clearPlaylist();
			} else {
				FileUtil.createFile(defaultPlaylist);

				filePath = defaultPlaylist;
				ElsaRex.instance.mediaScreen.clearPlaylist();
				ElsaRex.instance.mediaScreen.loadPlaylist(filePath);
				FileUtil.removeFile(listPath);
			}
		} else {
			listPath = FileUtil.getPlaylistsDir() + this.fileNames[index];
			if (index == this.selectedFile) {
				String nextPath = FileUtil.getPlaylistsDir()
									+ this.fileNames[(index + 1) % this.getFileCount()];
				ElsaRex.instance.mediaScreen.clearPlaylist();
				ElsaRex.instance.mediaScreen.loadPlaylist(nextPath);
			}

			FileUtil.removeFile(listPath);
		}

		this.loadFileList();
		// Keeps the cursor in range after the list shrinks: with 3 files, cursor 2, deleting index
		// 2 leaves 2 files and sets the cursor to 0.
		if (this.getFileCount() > 0 && index <= this.cursor) {
			this.cursor = index % this.getFileCount();
		}
	}

	private void resetFileCount() {
		this.fileCount = 0;
	}

	/**
	 * Draws one row per file with a state icon and the name, and highlights the cursor row.
	 */
	private void drawFileList(Graphics graphics, Font font, int lineHeight, int bottomBarHeight) {
		if (this.getFileCount() == 0) {
			return;
		}
		String[] names = this.fileNames;
		int fileCount = this.getFileCount();

		// scroll the list so that the cursor row stays visible above the bottom bar
		int top = 2;
		if (top + (this.cursor + 1) * lineHeight + 2 > (this.screenHeight - bottomBarHeight) / 2
				&& top + fileCount * lineHeight + 2 > this.screenHeight - bottomBarHeight) {
			top = (this.screenHeight - bottomBarHeight) / 2 - (this.cursor + 1) * lineHeight - 2;
			if (top + fileCount * lineHeight + bottomBarHeight + 2 < this.screenHeight) {
				top = this.screenHeight - bottomBarHeight - fileCount * lineHeight - 2;
			}
		}

		int labelX = FileUtil.getIconSize() + 8;

		for (int i = 0; i < fileCount; ++i) {
			// Skips rows whose bottom edge lies above or below the screen.
			if (top + (i + 1) * lineHeight < 0 || top + (i + 1) * lineHeight > this.screenHeight) {
				continue;
			}
			int iconOffset;
			if (i == this.selectedFile) {
				iconOffset = FileUtil.getIconOffset(16);
			} else {
				iconOffset = FileUtil.getIconOffset(15);
			}

			// Clips to one icon-sized square and shifts the image left by iconOffset, so only that
			// part of the image shows.
			graphics.setClip(labelX - FileUtil.getIconSize(), top + i * lineHeight + 2, FileUtil.getIconSize(), FileUtil.getIconSize());
			graphics.drawImage(FileUtil.getIcon(), labelX - FileUtil.getIconSize() - iconOffset, top + i * lineHeight + 2, 0);
			// Clips the text to the right of the icon column, so the highlight and name cannot
			// draw over icons.
			graphics.setClip(labelX + 1, 0, this.screenWidth - labelX - 1, this.screenHeight);
			if (i == this.cursor) {
				graphics.setColor(0x0090b0);
				graphics.fillRect(labelX + 1, top + i * lineHeight + 1, font.stringWidth(names[i]) + 4, lineHeight - 1);
				graphics.setColor(0xffffff);
			} else {
				graphics.setColor(0);
			}

			graphics.drawString(names[i], labelX + 2, top + i * lineHeight + 2, 0);
		}

		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
	}

	private void drawMenuPopup(Graphics g, Font font, int lineHeight, int bottomBarHeight) {
		int menuX = 0;
		int maxWidth = 0;
		int padding = 6;
		// Places the popup directly above the bottom bar. Its width is the widest item plus 6
		// pixels on each side.
		int menuY = this.screenHeight - this.menuItemCount * lineHeight - 2 - bottomBarHeight;

		try {
			for (int i = 0; i < this.menuItemCount; ++i) {
				int textWidth = font.stringWidth(this.menuItems[i]) + padding * 2;
				if (textWidth > maxWidth) {
					maxWidth = textWidth;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// draw background
		g.setColor(0xf3f3f3);
		g.fillRect(menuX, menuY, maxWidth, this.menuItemCount * lineHeight + 1);
		g.setColor(0x333333);
		g.drawRect(menuX, menuY, maxWidth, this.menuItemCount * lineHeight + 1);

		// gradient highlight under menuIndex
		for (int i = 0; i < lineHeight; ++i) {
			// shade runs from 0 up to below 64 across the row height.
			int shade = 64 * i / lineHeight;
			g.setColor(redBase + shade, greenBase + shade, blueBase + shade);
			g.drawLine(menuX + 1, menuY + menuIndex * lineHeight + 1 + i,
					menuX + maxWidth - 1, menuY + menuIndex * lineHeight + 1 + i);
		}

		// draw menu items
		for (int i = 0; i < this.menuItemCount; ++i) {
			if (i == this.menuIndex) {
				g.setColor(0xffffff);
			} else {
				g.setColor(0);
			}
			g.drawString(this.menuItems[i], menuX + padding, menuY + i * lineHeight + 3, 0);
		}
	}

	private void drawBottomBar(Graphics g, Font font, int lineHeight, int bottomBarHeight) {
		int barX = 0;
		int barY = this.screenHeight - bottomBarHeight;
		g.setColor(0);
		g.drawLine(barX, barY, this.screenWidth, barY);

		// Fills the rows under the black divider with the same gradient as the menu highlight.
		for (int i = 0; i < bottomBarHeight - 1; ++i) {
			int shade = 64 * i / (bottomBarHeight - 1);
			g.setColor(redBase + shade, greenBase + shade, blueBase + shade);
			g.drawLine(barX, barY + i + 1, this.screenWidth, barY + i + 1);
		}

		g.setColor(0xffffff);
		String leftLabel = this.menuOpen ? LangStrings.selectLabel : LangStrings.openMenuLabel;
		g.drawString(leftLabel, barX + 2, barY + 4, 0);

		String rightLabel = this.menuOpen ? LangStrings.closeLabel : LangStrings.backLabel;
		g.drawString(rightLabel, this.screenWidth - font.stringWidth(rightLabel) - 2, barY + 4, 0);

		String centerLabel = EbookCanvas.formatCurrentTime();
		int centerX = (this.screenWidth - font.stringWidth(centerLabel)) / 2;
		g.drawString(centerLabel, centerX, barY + 4, 0);
	}

	public String[] getFileNames() {
		return this.fileNames;
	}

	/**
	 * Menu actions, by menuIndex: 0 edit, 1 play, 2 new name box, 3 rename, 4 delete, 5 delete
	 * all, 6 resume. currentCursor is captured before any action, so deletes and edits use the row
	 * that was highlighted.
	 */
	protected void keyPressed(int keyCode) {
		int currentCursor = this.cursor;
		if (this.menuOpen) {
			if (keyCode == LyricMenu.rightSoftKey || keyCode == LyricMenu.leftSoftKey) {
				this.menuOpen = false;
			} else if (keyCode == LyricMenu.upKey) {
				// Adding menuItemCount before the modulo makes up from 0 wrap to 6 instead of
				// going negative.
				this.menuIndex = (this.menuIndex - 1 + this.menuItemCount) % this.menuItemCount;
			} else if (keyCode == LyricMenu.downKey) {
				this.menuIndex = (this.menuIndex + 1 + this.menuItemCount) % this.menuItemCount;
			} else if (keyCode == LyricMenu.rightKey || keyCode == LyricMenu.selectKey || keyCode == LyricMenu.menuKey) {
				this.menuOpen = false;
				if (this.menuIndex == 0) {
					this.editFile(currentCursor);
				} else if (this.menuIndex == 1) {
					this.playFile(currentCursor);
				} else if (this.menuIndex == 2) {
					ElsaRex.instance.showNameBox();
					ElsaRex.instance.nameBox.setOldName(null);
				} else if (this.menuIndex == 3 && this.getFileCount() > 0) {
					ElsaRex.instance.showNameBox();
					ElsaRex.instance.nameBox
							.setOldName(this.fileNames[currentCursor].substring(0, this.fileNames[currentCursor].length() - 3));
				} else if (this.menuIndex == 4) {
					this.deleteFile(currentCursor);
				} else if (this.menuIndex == 5) {
					this.deleteAllFiles();
				} else if (this.menuIndex == 6) {
					ElsaRex.instance.resume();
				}
			}
		} else if (keyCode == LyricMenu.menuKey) {
			this.menuOpen = true;
		} else if (keyCode == LyricMenu.upKey && this.getFileCount() > 0) {
			this.cursor = (this.cursor - 1 + this.getFileCount()) % this.getFileCount();
		} else if (keyCode == LyricMenu.downKey && this.getFileCount() > 0) {
			this.cursor = (this.cursor + 1 + this.getFileCount()) % this.getFileCount();
		} else if (keyCode != LyricMenu.leftKey && keyCode != LyricMenu.rightSoftKey) {
			if (keyCode == LyricMenu.rightKey || keyCode == LyricMenu.selectKey) {
				this.editFile(currentCursor);
			} else if (keyCode == LyricMenu.leftSoftKey) {
				this.goBack();
			}
		} else {
			this.goBack();
		}

		this.repaint();
	}

	protected void paint(Graphics graphics) {
		// Row height is the bold font height plus 4; the bar is 4 pixels taller than a row.
		int lineHeight = this.boldFont.getHeight() + 4;
		int bottomBarHeight = lineHeight + 4;

		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

		graphics.setFont(this.boldFont);
		if (this.getFileCount() == 0) {
			graphics.setColor(0);
			graphics.drawString(LangStrings.noFilesLabel, 0, 0, 0);
		} else {
			this.drawFileList(graphics, this.boldFont, lineHeight, bottomBarHeight);
		}

		graphics.setFont(this.plainFont);
		this.drawBottomBar(graphics, this.plainFont, lineHeight, bottomBarHeight);
		if (this.menuOpen) {
			this.drawMenuPopup(graphics, this.plainFont, lineHeight, bottomBarHeight);
		}

	}

	private void editFile(int index) {
		if (this.getFileCount() > 0) {
			ElsaRex.instance.showPlaylistEditor(this.fileNames[index]);
		}
	}

	private int getFileCount() {
		return this.fileCount;
	}

	/**
	 * Compares only the part after the last '/' of the media screen's path. If no name matches,
	 * selectedFile keeps its earlier value.
	 */
	private void findSelectedFile() {
		String filePath = ElsaRex.instance.mediaScreen.getPlaylistPath();
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1);

		for (int i = 0; i < this.fileNames.length; ++i) {
			if (fileName.equals(this.fileNames[i])) {
				this.selectedFile = i;
				break;
			}
		}

	}

	public void loadFileList() {
		int savedCursor = this.cursor;
		this.resetFileCount();
		String playlistsDir = FileUtil.getPlaylistsDir();
		this.fileNames = FileUtil.listFiles(playlistsDir);

		// fileCount ends equal to fileNames.length.
		for (int i = 0; i < this.fileNames.length; ++i) {
			this.countFile();
		}

		this.findSelectedFile();
		// The cursor survives a reload only while it still points inside the new list.
		if (savedCursor >= 0 && savedCursor < this.getFileCount()) {
			this.cursor = savedCursor;
		}

	}
}
