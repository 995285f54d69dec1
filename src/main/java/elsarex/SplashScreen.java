/*
 * Startup screen that shows the logo and then either an animated wave with a loading image or, on
 * first launch, a language picker. The constructor loads images (drawing a text logo if the logo
 * resource fails), starts a thread that repaints about three times a second until running is
 * cleared, then reads the stored language from the LYRIC_LANG record store. A langType of -1 means
 * no language is stored yet: paint draws the picker and keyPressed handles input until a choice is
 * passed to LangStrings and ElsaRex. stopAndSave writes the application's current language index
 * back to record 1.
 */
package elsarex;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SplashScreen extends Canvas implements Runnable {

	private Image logoImage;
	private Image waveImage;
	private Image loadingImage;
	private int screenWidth, screenHeight;

	// animation
	private Random random = new Random();
	private boolean running = false;

	/**
	 * -2 before loadLanguage runs, -1 while waiting for a first-launch choice, otherwise the value
	 * returned by LangStrings.loadStrings.
	 */
	private int langType = -2;
	private int selectedIndex = 0;

	public SplashScreen() {
		this.setFullScreenMode(true);

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();

		try {
			logoImage = Image.createImage("/icons/logo.png");
		} catch (Exception e) {
		}
		// Fallback logo: a screen-sized mutable image with two centred text lines at y = 20 and y
		// = 50.
		if (logoImage == null) {
			logoImage = Image.createImage(this.getWidth(), this.getHeight());
			Graphics g = logoImage.getGraphics();
			g.setColor(0x000000);
			String str = "趴趴歌词秀";
			g.drawString(str, (this.getWidth() - (g.getFont()).stringWidth(str))
					/ 2, 20, 0);
			str = "ElsaRex PLayer";
			g.drawString(str, (this.getWidth() - (g.getFont()).stringWidth(str))
					/ 2, 50, 0);

		}
		try {
			waveImage = Image.createImage("/icons/wave.png");
		} catch (Exception e) {
		}
		try {
			loadingImage = Image.createImage("/icons/loading.png");
		} catch (Exception e) {
		}
		running = true;
		// The thread starts before the language is read, so early frames see langType -2 and draw
		// the wave.
		thread.start();

		loadLanguage();
	}

	/**
	 * Instance initializers run before the constructor body, so this thread exists when the
	 * constructor starts it.
	 */
	Thread thread = new Thread(this);

	private void drawLanguageMenu(Graphics g) {
		/** 字符串组:菜单 */
		String[] menuItems = LangStrings.languageNames;
		/** 菜单项数 */
		int menuItemCount = LangStrings.languageCount;
		int[] menuItemWidth = new int[menuItemCount];
		Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		int menuItemHeight = menuFont.getHeight() + 2;
		int pointWidth = 12;
		for (int i = 0; i < menuItemCount; i++) {
			menuItemWidth[i] = menuFont.stringWidth(menuItems[i]) + 8;
		}

		// The menu starts at y = 160 on screens taller than 220 pixels, otherwise at 150, and is
		// pulled up (but not above 2) if it would overflow the bottom.
		int posY = (screenHeight > 220) ? 160 : 150;
		if (posY + (menuItemCount) * menuItemHeight + 2 > screenHeight) {
			posY = screenHeight - (menuItemCount) * menuItemHeight - 2;
			if (posY < 2)
				posY = 2;
		}
		// Scrolls so the selected item ends at mid-screen when the menu does not fit, then clamps
		// so the last item sits at the bottom.
		if (posY + (selectedIndex + 1) * menuItemHeight + 2 > screenHeight / 2
				&& posY + (menuItemCount) * menuItemHeight + 2 > screenHeight) {
			posY = screenHeight / 2
					- (selectedIndex + 1) * menuItemHeight - 2;
			if (posY + (menuItemCount) * menuItemHeight + 2 < screenHeight) {
				posY = screenHeight - (menuItemCount) * menuItemHeight - 2;
			}
		}
		g.setFont(menuFont);

		for (int i = 0; i < menuItemCount; i++) {
			// Each item is centred on its own width; the selected one is black with a
			// right-pointing triangle to its left.
			int posX = (screenWidth - menuItemWidth[i]) / 2;
			if (i == selectedIndex) {
				g.setColor(0x000000);
				g.fillTriangle(posX + 2 - pointWidth, posY + i
						* menuItemHeight + (menuItemHeight - pointWidth) / 2,
						posX + 2 - pointWidth, posY + i * menuItemHeight
								+ (menuItemHeight + pointWidth) / 2, posX + 2
								- pointWidth / 2, posY + i * menuItemHeight
								+ menuItemHeight / 2);
				g.drawString(menuItems[i], posX + 2, posY + i * menuItemHeight
						+ 2, 0);
			} else {
				g.setColor(0x555555);
				g.drawString(menuItems[i], posX + 2, posY + i * menuItemHeight
						+ 2, 0);
			}
		}

	}

	/** 画水波与进度 */
	private void drawWaveAndLoading(Graphics g) {
		if (waveImage != null) {
			int posX;
			int posY;
			posX = screenWidth / 6;
			posY = screenHeight - waveImage.getHeight()
					- loadingImage.getHeight() - 5;
			// Wave tiles span the middle two thirds of the width, starting at one sixth.
			for (int x = 0; x < screenWidth * 2 / 3; x += waveImage.getWidth() + 1) {
				// Gives an even offset below the image height, e.g. height 10 yields 0 to 8;
				// clipping off that many top pixels gives each column a random height on every
				// frame.
				int off = random.nextInt() % waveImage.getHeight() / 2 * 2;
				if (off < 0) {
					off = -off;
				}
				g.setClip(posX + x, posY + off, waveImage.getWidth(),
						waveImage.getHeight() - off);
				g.drawImage(waveImage, posX + x, posY, 0);
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		if (loadingImage != null) {
			g.drawImage(loadingImage, (screenWidth - loadingImage.getWidth())
					/ 2, screenHeight - loadingImage.getHeight() - 2, 0);
		}
	}

	/** 语言菜单按键 */
	protected void keyPressed(int keyCode) {
		// Keys are handled only while the picker is shown; once a language is chosen they are
		// ignored.
		if (langType != -1)
			return;
		if (keyCode == LyricMenu.upKey || keyCode == LyricMenu.leftKey) {
			selectedIndex = (selectedIndex - 1 + LangStrings.languageCount) % LangStrings.languageCount;
		}
		if (keyCode == LyricMenu.downKey || keyCode == LyricMenu.rightKey) {
			selectedIndex = (selectedIndex + 1 + LangStrings.languageCount) % LangStrings.languageCount;
		}
		if (keyCode == LyricMenu.selectKey || keyCode == LyricMenu.menuKey
				|| keyCode == LyricMenu.leftSoftKey) {// 选择语言
			langType = selectedIndex;
			// loadStrings' return value replaces the chosen index, and ElsaRex then receives that
			// value.
			langType = LangStrings.loadStrings(langType);
			ElsaRex.instance.selectLanguage(langType);

		}
		repaint();
	}

	/** 读取语言 */
	private void loadLanguage() {
		RecordStore record = null;

		// A 32-byte record of which only the first byte, the language index, is used.
		byte[] data = new byte[32];
		try {
			record = javax.microedition.rms.RecordStore.openRecordStore(
					"LYRIC_LANG", true);
			// With no records, this is the first launch: a blank record is written so that record
			// 1 exists for saveLanguage's setRecord, and the picker is shown.
			if (record.getNumRecords() <= 0) {
				// 首次启动
				langType = -1;
				record.addRecord(data, 0, data.length);
				repaint();
			} else {
				// Reads the byte as unsigned, e.g. a stored -1 becomes (-1 + 256) % 256 = 255.
				langType = (record.getRecord(1)[0] + 256) % 256;
				langType = LangStrings.loadStrings(langType);
				ElsaRex.instance.selectLanguage(langType);
			}
		} catch (Exception ex) {
		} finally {
			try {
				if (record != null) {
					record.closeRecordStore();
				}
			} catch (Exception rse) {
			}
		}
		System.out.println("langType = " + langType);
	}

	protected void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		if (logoImage != null) {
			g.drawImage(logoImage, (screenWidth - logoImage.getWidth()) / 2, 0,
					0);
		}
		// Every state except -1, including -2 before loading finishes, shows the wave and loading
		// image.
		if (langType != -1) {
			drawWaveAndLoading(g);
		} else if (langType == -1) {
			drawLanguageMenu(g);
		}

	}

	/** 停止，保存退出 */
	public void stopAndSave() {

		running = false;
		saveLanguage();

	}

	public void run() {
		while (running) {
			try {
				repaint();
				serviceRepaints();
				// Sleeping 330 ms gives roughly three frames per second.
				Thread.sleep(330);
			} catch (InterruptedException e) {
			}
		}
	}

	/** 保存 */
	private void saveLanguage() {
		RecordStore record = null;

		byte[] data = new byte[32];
		// The saved value comes from the application, not from this screen's own langType.
		langType = ElsaRex.instance.getLanguageIndex();

		try {
			record = RecordStore.openRecordStore("LYRIC_LANG", true);
			// The cast stores indices above 127 as negative bytes, which loadLanguage maps back
			// with + 256.
			data[0] = (byte) langType;
			record.setRecord(1, data, 0, data.length);
		} catch (Exception ex) {
		} finally {
			try {
				if (record != null) {
					record.closeRecordStore();
				}
			} catch (Exception rse) {
			}
		}
	}

	public void release() {
		logoImage = null;
		waveImage = null;
		loadingImage = null;
		// Clearing running ends the animation loop after its current sleep; the thread is not
		// interrupted.
		running = false;
		thread = null;
	}

}
