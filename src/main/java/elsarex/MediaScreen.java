/*
 * Main player screen. It keeps up to 99 songs as parallel arrays of directory and file name, read
 * from and saved to a text playlist file after each edit. Songs play through an MMAPI Player built
 * from a file stream. Pausing closes that player and keeps its media time; resuming builds a new
 * player and seeks back to that time. Settings are kept in record 1 of "MEDIA_SETTINGS" in a fixed
 * field order. The thread started by activate repaints every 500 ms, exits the app after an idle
 * time, and reports players that never advance. Each frame is drawn offscreen and then rotated
 * onto the screen.
 */
package elsarex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * 主界面：播放列表播放器
 */
public class MediaScreen extends Canvas implements Runnable, PlayerListener {
	/**
	 * textColor and highlightColor are indexes into this table; the setters reject indexes outside
	 * 0..8.
	 */
	private static final int[] COLORS = {0x000000, 0xffffff, 0xff0000, 0x00a000,
			0x0000ff, 0xffff00, 0x00ffff, 0xff00ff, 0x808080};
	/**
	 * Sizes both song arrays; addSong refuses past it and loadPlaylistInto stops at the array
	 * length.
	 */
	private int maxSongs = 99;
	/**
	 * Directory of each song without a trailing '/'; the file URL is path + "/" + name.
	 */
	private String[] songPaths = new String[maxSongs];
	private String[] songNames = new String[maxSongs];
	/**
	 * Only the first songCount slots of the two arrays are meaningful.
	 */
	private int songCount = 0;
	private int selectedIndex = 0;
	/**
	 * Index of the song the player belongs to, or -1 when none.
	 */
	private int playingIndex = -1;
	private String playlistPath;

	private Player player;
	/**
	 * 0 stopped, 1 playing, 2 paused (player closed and position kept in mediaTime).
	 */
	private int playState = 0;
	/**
	 * Position in microseconds at which startPlayer resumes; 0 means from the start.
	 */
	private long mediaTime = 0;
	/**
	 * Set each time startPlayer runs; run uses it to give a new player 3 seconds to start moving.
	 */
	private long startTime;
	/**
	 * Length of the current song in microseconds, or 0 when unknown.
	 */
	private long duration = 0;
	private int volume = 50;
	private boolean muted = false;
	/**
	 * 0 no repeat, 1 repeat the same song, 2 repeat the whole list.
	 */
	private int repeatMode = 0;
	/**
	 * In nextIndex, 1 walks backwards and 2 picks at random. In playerUpdate, 3 stops after the
	 * current song. Other values walk forwards.
	 */
	private int listMode = 0;
	private Random random = new Random();

	private int textColor = 0;
	private int highlightColor = 4;
	/**
	 * 0 small, 1 medium, 2 large, 3 large bold, as chosen in paint.
	 */
	private int fontSizeIndex = 1;
	private int skinType = 0;
	private String skinPath = "";
	private Image skinImage;
	/**
	 * Number of quarter turns, 0..3, applied when copying the frame to the screen.
	 */
	private int orientation = 0;
	private boolean showInfo = true;
	/**
	 * The status line shows for this many seconds after the last key.
	 */
	private int hideAfterSeconds = 10;
	/**
	 * Idle seconds before run exits the app; 0 turns this off.
	 */
	private int intervalSeconds = 0;
	private boolean autoPlay = false;
	private boolean backlightOn = false;

	private long lastKeyTime = System.currentTimeMillis();
	/**
	 * Key last pressed on this screen, so keyReleased can ignore releases of keys pressed
	 * elsewhere.
	 */
	private int pressedKey = 0;
	private boolean active = false;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Square of the larger screen side, so it can hold the frame in either orientation.
	 */
	private Image offscreenImage;

	public MediaScreen() {
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		int size = Math.max(screenWidth, screenHeight);
		offscreenImage = Image.createImage(size, size);
		// loadSettings may replace this path with the stored one; if that file no longer exists,
		// the default list is used and created.
		playlistPath = FileUtil.getDefaultPlaylist();
		loadSettings();
		if (!FileUtil.fileExists(playlistPath)) {
			playlistPath = FileUtil.getDefaultPlaylist();
			FileUtil.createFile(playlistPath);
		}
		songCount = loadPlaylistInto(songPaths, songNames, playlistPath);
		// The stored selection may point past a list that has since shrunk.
		if (selectedIndex >= songCount) {
			selectedIndex = 0;
		}
		// Loads the stored skin image; if it fails, applySkin falls back to type 0.
		applySkin(skinType, skinPath);
		if (autoPlay && songCount > 0) {
			playSongAt(selectedIndex);
		}
	}

	public static byte[] encodeString(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform default encoding if UTF-8 is not supported.
			return text.getBytes();
		}
	}

	public static String decodeString(byte[] data) {
		// null gives an empty string, so a failed read does not break the caller.
		if (data == null) {
			return "";
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return new String(data);
		}
	}

	/** 读取设置 */
	private void loadSettings() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("MEDIA_SETTINGS", true);
			// Fields are read in exactly the order saveSettings writes them, so a new field must
			// be added at the same place in both. If reading stops early, fields already read keep
			// their new values and the rest keep their defaults.
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				repeatMode = in.readInt();
				listMode = in.readInt();
				textColor = in.readInt();
				highlightColor = in.readInt();
				fontSizeIndex = in.readInt();
				skinType = in.readInt();
				skinPath = in.readUTF();
				orientation = in.readInt();
				volume = in.readInt();
				muted = in.readBoolean();
				showInfo = in.readBoolean();
				hideAfterSeconds = in.readInt();
				intervalSeconds = in.readInt();
				autoPlay = in.readBoolean();
				playlistPath = in.readUTF();
				selectedIndex = in.readInt();
			}
		} catch (Exception e) {
		} finally {
			try {
				// store stays null if opening failed; the resulting exception is swallowed here.
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	/** 保存设置 */
	private void saveSettings() {
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(repeatMode);
			out.writeInt(listMode);
			out.writeInt(textColor);
			out.writeInt(highlightColor);
			out.writeInt(fontSizeIndex);
			out.writeInt(skinType);
			out.writeUTF(skinPath);
			out.writeInt(orientation);
			out.writeInt(volume);
			out.writeBoolean(muted);
			out.writeBoolean(showInfo);
			out.writeInt(hideAfterSeconds);
			out.writeInt(intervalSeconds);
			out.writeBoolean(autoPlay);
			out.writeUTF(playlistPath);
			out.writeInt(selectedIndex);
			byte[] data = bytes.toByteArray();
			store = RecordStore.openRecordStore("MEDIA_SETTINGS", true);
			// A new store gets its first record through addRecord; after that, record 1 is
			// overwritten in place.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	// ---------------------------------------------------------------- 播放列表

	public String getPlaylistPath() {
		return playlistPath;
	}

	public void setPlaylistPath(String path) {
		playlistPath = path;
	}

	/** 将指定列表文件设为当前列表 */
	public void loadPlaylist(String path) {
		// Stops first so the player is not left holding an index into the list being replaced.
		stop();
		playingIndex = -1;
		playlistPath = path;
		songCount = loadPlaylistInto(songPaths, songNames, path);
		selectedIndex = 0;
		repaint();
	}

	/** 清空当前列表 */
	public void clearPlaylist() {
		stop();
		playingIndex = -1;
		songCount = 0;
		selectedIndex = 0;
		// Writes the now-empty list to the file at once.
		savePlaylist();
	}

	public void savePlaylist() {
		savePlaylist(songPaths, songNames, songCount, playlistPath);
	}

	/** 每首歌一行，写入其完整路径 */
	public void savePlaylist(String[] paths, String[] names, int count, String file) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < count; i++) {
			// One line per song; for example, path "e/music" and name "a.mp3" give
			// "e/music/a.mp3".
			text.append(paths[i]).append('/').append(names[i]).append('\n');
		}
		FileConnection fc = null;
		OutputStream out = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + file);
			if (fc.exists()) {
				// An existing file is emptied first, so a shorter list leaves none of the old text
				// behind.
				fc.truncate(0);
			} else {
				fc.create();
			}
			out = fc.openOutputStream();
			out.write(encodeString(text.toString()));
			out.close();
			fc.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fc.close();
				out.close();
			} catch (Exception x) {
			}
		}
	}

	public int loadPlaylistInto(String[] paths, String[] names, String file) {
		int count = 0;
		FileConnection fc = null;
		InputStream in = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + file);
			// Reads the whole file into memory. The loop is there because read may return fewer
			// bytes than asked for.
			byte[] data = new byte[(int) fc.fileSize()];
			in = fc.openInputStream();
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			fc.close();
			String text = decodeString(data);
			int start = 0;
			// Lines past paths.length are ignored. If the file cannot be read, the result is 0.
			while (start < text.length() && count < paths.length) {
				int end = text.indexOf('\n', start);
				if (end < 0) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				// Splits at the last '/', so "e/music/a.mp3" becomes "e/music" and "a.mp3". Blank
				// lines and lines with no '/' after the first character are skipped; trim also
				// drops a trailing '\r'.
				int slash = line.lastIndexOf('/');
				if (slash > 0) {
					paths[count] = line.substring(0, slash);
					names[count] = line.substring(slash + 1);
					count++;
				}
				start = end + 1;
			}
		} catch (Exception e) {
			try {
				fc.close();
				in.close();
			} catch (Exception x) {
			}
		}
		return count;
	}

	/** 添加一首歌到当前列表 */
	public void addSong(String path, String name) {
		int type = FileUtil.getFileType(name);
		// Types 1..8 count as playable, the same range FileChooser shows in songsOnly mode.
		// Anything else, or a full list, is silently ignored.
		if (songCount < maxSongs && type >= 1 && type <= 8) {
			songPaths[songCount] = path;
			songNames[songCount] = name;
			songCount++;
			savePlaylist();
		}
	}

	public int getSongCount() {
		return songCount;
	}

	public String[] getSongPaths() {
		return songPaths;
	}

	public String[] getSongNames() {
		return songNames;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void removeSongFromList(int index) {
		if (index < 0 || index >= songCount) {
			return;
		}
		// Removing the playing song stops it. Removing an earlier song shifts the playing index
		// down so it still names the same song.
		if (index == playingIndex) {
			stop();
		} else if (index < playingIndex) {
			playingIndex--;
		}
		for (int i = index; i < songCount - 1; i++) {
			songPaths[i] = songPaths[i + 1];
			songNames[i] = songNames[i + 1];
		}
		songCount--;
		// Keeps the selection inside the shorter list; for example, with 3 songs and index 2
		// selected, removing one selects 1.
		if (selectedIndex >= songCount) {
			selectedIndex = songCount > 0 ? songCount - 1 : 0;
		}
		savePlaylist();
	}

	public void moveSongUp(int index) {
		if (index > 0 && index < songCount) {
			swapSongs(index - 1, index);
		}
	}

	public void moveSongDown(int index) {
		if (index >= 0 && index < songCount - 1) {
			swapSongs(index, index + 1);
		}
	}

	private void swapSongs(int a, int b) {
		String path = songPaths[a];
		String name = songNames[a];
		songPaths[a] = songPaths[b];
		songNames[a] = songNames[b];
		songPaths[b] = path;
		songNames[b] = name;
		// playingIndex follows its song to the new slot.
		if (playingIndex == a) {
			playingIndex = b;
		} else if (playingIndex == b) {
			playingIndex = a;
		}
		savePlaylist();
	}

	// ---------------------------------------------------------------- 播放

	/** 播放当前列表中的第index首歌 */
	public void playSongAt(int index) {
		// Out-of-range indexes, including -1 from nextIndex, are ignored and leave playback as it
		// was.
		if (index < 0 || index >= songCount) {
			return;
		}
		closePlayer();
		selectedIndex = index;
		playingIndex = index;
		mediaTime = 0;
		startPlayer();
	}

	private static String getContentType(String name) {
		int type = FileUtil.getFileType(name);
		// WAV is recognised by its extension before the type table is consulted. Any type not
		// matched below is sent as "video/3gpp".
		if (name.toUpperCase().endsWith(".WAV")) {
			return "audio/x-wav";
		}
		return type == FileUtil.TYPE_MID ? "audio/midi" : type == FileUtil.TYPE_MP3 ? "audio/mpeg"
				: type == FileUtil.TYPE_AMR ? "audio/amr" : type == FileUtil.TYPE_AAC ? "audio/aac"
				: type == FileUtil.TYPE_IMY ? "text/x-imelody" : type == FileUtil.TYPE_MP4 ? "audio/mp4"
				: "video/3gpp";
	}

	/** 从mediaTime起播放playingIndex所指的歌 */
	private void startPlayer() {
		String name = songNames[playingIndex];
		String url = "file:///" + songPaths[playingIndex] + "/" + name;
		String type = getContentType(name);
		InputStream in = null;
		Player p = null;
		try {
			// Cleared so a song whose length cannot be found does not show the previous song's
			// length.
			duration = 0;
			if (type.equals("audio/x-wav")) {
				// 由WAV文件头的每秒字节数估算时长
				FileConnection fc = (FileConnection) Connector.open(url);
				byte[] head = new byte[32];
				in = fc.openInputStream();
				in.read(head);
				in.close();
				// Bytes 28..31 of a RIFF WAV header hold the little-endian byte rate. The 44-byte
				// header is subtracted from the file size; for example, 8044 bytes at 8000 bytes
				// per second give 1,000,000 µs.
				long byteRate = (head[28] & 0xff) | (head[29] & 0xff) << 8 | (head[30] & 0xff) << 16 | (head[31] & 0xff) << 24;
				if (byteRate > 0) {
					duration = (fc.fileSize() - 44) * 1000000L / byteRate;
				}
				fc.close();
			}
			FileConnection fc = (FileConnection) Connector.open(url);
			in = fc.openInputStream();
			fc.close();
			p = Manager.createPlayer(in, type);
			p.addPlayerListener(this);
			p.realize();
			p.prefetch();
			// The player's own duration wins when it reports one.
			if (p.getDuration() > 0) {
				duration = p.getDuration();
			}
			// Set before applyVolume, which reads this field.
			player = p;
			applyVolume();
			if (mediaTime > 0) {
				// Resumes a paused song from its kept position.
				p.setMediaTime(mediaTime);
			}
			p.start();
			playState = 1;
		} catch (Exception e) {
			// The player field may already hold p; cannotPlay closes it again through closePlayer
			// and clears it.
			if (p != null) {
				p.close();
			}
			try {
				in.close();
			} catch (Exception x) {
			}
			cannotPlay();
		}
		// Set even after a failure, so the idle stall check always measures from the latest
		// attempt.
		startTime = System.currentTimeMillis();
		repaint();
	}

	/** 报告主机无法播放当前歌曲 */
	private void cannotPlay() {
		closePlayer();
		playState = 0;
		// Reads playingIndex for the name, so it must only run after a song has been chosen. The
		// alert returns to this screen.
		Alert alert = new Alert(LangStrings.alertTitle, LangStrings.cannotPlay + "\n" + songNames[playingIndex], null, AlertType.ERROR);
		Display.getDisplay(ElsaRex.instance).setCurrent(alert, this);
	}

	private void closePlayer() {
		Player p = player;
		// The field is cleared before closing, so events from the closing player fail the p !=
		// player test in playerUpdate.
		player = null;
		if (p != null) {
			try {
				p.close();
			} catch (Exception e) {
			}
		}
	}

	public void playerUpdate(Player p, String event, Object data) {
		// Only the end of the current player's song moves playback on.
		if (p != player || !PlayerListener.END_OF_MEDIA.equals(event)) {
			return;
		}
		closePlayer();
		// Repeat-one replays the same index. List mode 3 stops. Otherwise the next index wraps
		// only under repeat-all; for example, 3 songs at index 2 give -1 and stop, or 0 under
		// repeat-all.
		int next = repeatMode == 1 ? playingIndex : listMode == 3 ? -1 : nextIndex(playingIndex, 1, repeatMode == 2);
		if (next >= 0) {
			playSongAt(next);
		} else {
			stop();
		}
	}

	/** 按列表模式求下一首的序号，越界时wrap为false则返回-1 */
	private int nextIndex(int from, int step, boolean wrap) {
		// Random mode may return the same song again.
		if (songCount <= 0) {
			return -1;
		}
		if (listMode == 2) {
			return random.nextInt(songCount);
		}
		int index = from + (listMode == 1 ? -step : step);
		if (index >= 0 && index < songCount) {
			return index;
		}
		// Wraps one step past either end; for example, from 0 with step -1 and 3 songs, -1 becomes
		// 2.
		return wrap ? (index + songCount) % songCount : -1;
	}

	public void togglePlay() {
		// Stopped plays the selection. Playing pauses by keeping the position and closing the
		// player. Paused rebuilds the player at the kept position.
		if (playState == 0) {
			playSongAt(selectedIndex);
		} else if (playState == 1) {
			// Must run before closePlayer, because currentTime falls back to mediaTime once the
			// player is null.
			mediaTime = currentTime();
			closePlayer();
			playState = 2;
		} else if (playingIndex >= 0 && playingIndex < songCount) {
			startPlayer();
		}
		repaint();
	}

	public void stop() {
		closePlayer();
		playState = 0;
		// The next play starts from the beginning.
		mediaTime = 0;
		repaint();
	}

	public void playNext() {
		// While stopped, the step is taken from the selection; otherwise it is taken from the song
		// that is playing or paused.
		playSongAt(nextIndex(playState == 0 ? selectedIndex : playingIndex, 1, true));
	}

	public void playPrevious() {
		playSongAt(nextIndex(playState == 0 ? selectedIndex : playingIndex, -1, true));
	}

	public boolean isPlaying() {
		return playState == 1;
	}

	public void setPlaying(boolean playing) {
		// Toggles only when the state differs. A paused player asked not to play stays paused.
		if (playing != isPlaying()) {
			togglePlay();
		}
	}

	public int getPlayState() {
		return playState;
	}

	public String getTrackName() {
		return playState == 0 || playingIndex < 0 ? "" : songNames[playingIndex];
	}

	/** 当前播放位置（微秒）：播放中取自播放器，暂停时为记下的位置 */
	private long currentTime() {
		// A failing getMediaTime falls back to the kept position.
		try {
			if (player != null) {
				return player.getMediaTime();
			}
		} catch (Exception e) {
		}
		return mediaTime;
	}

	public int getProgressPercent() {
		// Position is capped at the duration; for example, 30 s into 120 s gives 25. An unknown
		// duration gives 0.
		return duration > 0 ? (int) (Math.min(currentTime(), duration) * 100 / duration) : 0;
	}

	private void applyVolume() {
		// Does nothing without a player; startPlayer calls it again for each new player.
		VolumeControl control = player == null ? null : (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			control.setLevel(volume);
			control.setMute(muted);
		}
	}

	public void volumeUp() {
		// Steps of 10, held within 0..100.
		volume = Math.min(100, volume + 10);
		applyVolume();
	}

	public void volumeDown() {
		volume = Math.max(0, volume - 10);
		applyVolume();
	}

	public void toggleMute() {
		muted = !muted;
		applyVolume();
	}

	public void cycleRepeatMode() {
		// Cycles 0, 1, 2, 0.
		repeatMode = (repeatMode + 1) % 3;
	}

	public int getRepeatMode() {
		return repeatMode;
	}

	public void setListMode(int mode) {
		listMode = mode;
	}

	// ---------------------------------------------------------------- 显示

	public void setTextColor(int color) {
		// Indexes outside the COLORS table are ignored.
		if (color >= 0 && color < COLORS.length) {
			textColor = color;
		}
	}

	public void setHighlightColor(int color) {
		if (color >= 0 && color < COLORS.length) {
			highlightColor = color;
		}
	}

	public void setFontSizeIndex(int index) {
		// Values outside 0..3 are ignored.
		if (index >= 0 && index <= 3) {
			fontSizeIndex = index;
		}
	}

	public int getFontSizeIndex() {
		return fontSizeIndex;
	}

	/** 0 默认渐变，1 白色，2起为皮肤目录中的图片 */
	public void applySkin(int type, String path) {
		// Type 1 has no image, so paint leaves the plain white fill. A failed image load falls
		// back to type 0 and keeps the path. The choice is stored only when close saves the
		// settings.
		skinType = type;
		skinPath = path;
		skinImage = null;
		if (type >= 2) {
			try {
				FileConnection fc = (FileConnection) Connector.open("file:///" + path);
				InputStream in = fc.openInputStream();
				skinImage = Image.createImage(in);
				in.close();
				fc.close();
			} catch (Exception e) {
				skinType = 0;
			}
		}
		repaint();
	}

	public void cycleOrientation() {
		orientation = (orientation + 1) % 4;
		repaint();
	}

	public void showTrackInfo() {
		// Falls back to the selection when nothing is playing. index < songCount also rejects an
		// empty list.
		int index = playingIndex >= 0 ? playingIndex : selectedIndex;
		String text = LangStrings.noTrackText;
		if (index < songCount) {
			text = LangStrings.nameLabel + songNames[index] + "\n" + LangStrings.archiveLabel + songPaths[index]
					+ "\n" + LangStrings.timeLabel + formatTime(currentTime()) + "/" + formatTime(duration);
		}
		ElsaRex.instance.showAlert(text, this);
	}

	private static String formatTime(long micros) {
		// Microseconds to m:ss; for example, 65,000,000 gives "1:05".
		long seconds = micros / 1000000;
		return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
	}

	/** 将当前列表以文本形式放入文本框 */
	public void publishText() {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < songCount; i++) {
			text.append(i + 1).append(". ").append(songNames[i]).append('\n');
		}
		// The box is shown first, then filled with the numbered list, cut to the box's maximum
		// size.
		ElsaRex.instance.showTextBox();
		InputScreen box = ElsaRex.instance.textBox;
		box.setString(text.length() > box.getMaxSize() ? text.toString().substring(0, box.getMaxSize()) : text.toString());
	}

	public void toggleBacklight() {
		backlightOn = !backlightOn;
		if (backlightOn) {
			DeviceLight.lightOn();
		} else {
			DeviceLight.lightOff();
		}
	}

	public boolean isBacklightOn() {
		return backlightOn;
	}

	// ---------------------------------------------------------------- 设置

	public void setRepeat(boolean repeat) {
		// true selects repeat-all and false no repeat, so isRepeat is false under repeat-one.
		repeatMode = repeat ? 2 : 0;
	}

	public boolean isRepeat() {
		return repeatMode == 2;
	}

	public void setShowInfo(boolean show) {
		showInfo = show;
	}

	public boolean isShowInfo() {
		return showInfo;
	}

	public void setHideAfterSeconds(int seconds) {
		hideAfterSeconds = seconds;
	}

	public int getHideAfterSeconds() {
		return hideAfterSeconds;
	}

	public void setIntervalSeconds(int seconds) {
		intervalSeconds = seconds;
	}

	public int getIntervalSeconds() {
		return intervalSeconds;
	}

	public void setAutoPlay(boolean enabled) {
		autoPlay = enabled;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	// ---------------------------------------------------------------- 生命周期

	public void activate() {
		// Resets the idle timer. A thread is started only if none is marked running.
		lastKeyTime = System.currentTimeMillis();
		if (!active) {
			active = true;
			new Thread(this).start();
		}
	}

	public void deactivate() {
		// The running thread ends after its current sleep.
		active = false;
	}

	public void close() {
		deactivate();
		stop();
		// Settings are written only here.
		saveSettings();
	}

	/** 显示时定时重绘，并在无按键超过intervalSeconds后退出 */
	public void run() {
		while (active) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			// Exits once no key has come for longer than intervalSeconds; for example, 60 means
			// more than 60,000 ms.
			if (active && intervalSeconds > 0 && System.currentTimeMillis() - lastKeyTime > intervalSeconds * 1000L) {
				ElsaRex.exit();
				return;
			}
			// 主机接受了播放器却不播放（如没有解码器）时，媒体时间一直不动
			Player p = player;
			// A song still at media time 0 or less after more than 3 seconds is reported as
			// unplayable.
			if (playState == 1 && p != null && System.currentTimeMillis() - startTime > 3000 && p.getMediaTime() <= 0) {
				cannotPlay();
			}
			repaint();
		}
	}

	private boolean isInfoVisible() {
		// For example, 10 keeps the status line visible for 10,000 ms after the last key.
		return showInfo && System.currentTimeMillis() - lastKeyTime < hideAfterSeconds * 1000L;
	}

	protected void keyPressed(int keyCode) {
		lastKeyTime = System.currentTimeMillis();
		pressedKey = keyCode;
		// Up and down move the selection, wrapping at the ends, only while the navigator is
		// closed; for example, up from 0 of 5 songs selects 4.
		if (!ElsaRex.instance.navigator.isActive() && songCount > 0) {
			if (keyCode == LyricMenu.upKey) {
				selectedIndex = (selectedIndex - 1 + songCount) % songCount;
			} else if (keyCode == LyricMenu.downKey) {
				selectedIndex = (selectedIndex + 1) % songCount;
			}
		}
		repaint();
	}

	/** 只处理在本屏按下的键：切换屏幕时上一屏的按键抬起不打开菜单 */
	protected void keyReleased(int keyCode) {
		// The navigator gets the key on release, and only for a key pressed on this screen. The
		// key must come while the navigator is open, or be the menu or select key that opens it;
		// orientation lets it map the arrows.
		if (pressedKey == keyCode && (ElsaRex.instance.navigator.isActive() || keyCode == LyricMenu.menuKey
				|| keyCode == LyricMenu.selectKey)) {
			ElsaRex.instance.navigator.onKeyPressed(orientation, keyCode);
		}
		pressedKey = 0;
		repaint();
	}

	protected void keyRepeated(int keyCode) {
		// Held keys repeat inside the navigator; otherwise each repeat acts as a new press, so
		// holding up or down keeps scrolling.
		if (ElsaRex.instance.navigator.isActive()) {
			ElsaRex.instance.navigator.onKeyRepeated(orientation, keyCode);
			repaint();
		} else {
			keyPressed(keyCode);
		}
	}

	protected void paint(Graphics g) {
		// Odd orientations swap the sides, so the frame is laid out turned; for example, a 240x320
		// screen at orientation 1 draws 320x240 and then rotates it.
		int width = orientation % 2 == 0 ? screenWidth : screenHeight;
		int height = orientation % 2 == 0 ? screenHeight : screenWidth;
		Graphics o = offscreenImage.getGraphics();
		Font small = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int barHeight = small.getHeight() + 8;
		o.setClip(0, 0, width, height);
		o.setColor(0xffffff);
		o.fillRect(0, 0, width, height);
		if (skinType == 0) {
			for (int y = 0; y < height; y++) {
				// Red rises from 0xe0 at the top to just under 0xff at the bottom.
				o.setColor(0xe0 + 0x1f * y / height, 0xf0, 0xff);
				o.drawLine(0, y, width, y);
			}
		} else if (skinImage != null) {
			o.drawImage(skinImage, 0, 0, 0);
		}
		int top = 2;
		if (isInfoVisible()) {
			o.setFont(small);
			o.setColor(COLORS[textColor]);
			String state = playState == 1 ? LangStrings.play : playState == 2 ? LangStrings.pause : LangStrings.stop;
			String repeat = repeatMode == 0 ? LangStrings.repeatNoneText : repeatMode == 1 ? LangStrings.repeatOneText
					: LangStrings.repeatAllText;
			// The song number shows 0 when nothing is playing, because playingIndex is -1.
			o.drawString(state + " " + (playingIndex + 1) + "/" + songCount + " " + getProgressPercent() + "% "
					+ (muted ? LangStrings.mute : volume + "%") + " " + LangStrings.repeatLabel + repeat, 2, top, 0);
			top += small.getHeight() + 2;
			o.drawLine(0, top - 1, width, top - 1);
		}
		Font font = Font.getFont(Font.FACE_SYSTEM, fontSizeIndex == 3 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
				fontSizeIndex == 0 ? Font.SIZE_SMALL : fontSizeIndex == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
		int lineHeight = font.getHeight() + 2;
		o.setFont(font);
		if (songCount == 0) {
			o.setColor(COLORS[textColor]);
			o.drawString(LangStrings.emptyListText, 2, top, 0);
		}
		// Rows that fit between the status line and the bottom bar.
		int rows = (height - barHeight - top) / lineHeight;
		// Scrolls so the selection is the last visible row; for example, 8 rows with index 10
		// selected show 3..10.
		int first = selectedIndex >= rows ? selectedIndex - rows + 1 : 0;
		for (int i = first; i < songCount && i < first + rows; i++) {
			o.setColor(COLORS[i == selectedIndex ? highlightColor : textColor]);
			o.drawString((i + 1) + ". " + songNames[i], 2, top + (i - first) * lineHeight, 0);
		}
		int barY = height - barHeight;
		o.setColor(0);
		o.drawLine(0, barY, width, barY);
		for (int i = 0; i < barHeight - 1; i++) {
			// Shade runs from 0 up to just under 64 down the bar.
			int shade = 64 * i / (barHeight - 1);
			o.setColor(shade, 112 + shade, 144 + shade);
			o.drawLine(0, barY + i + 1, width, barY + i + 1);
		}
		o.setFont(small);
		o.setColor(0xffffff);
		o.drawString(LangStrings.softKeyLeft, 2, barY + 4, 0);
		String time = EbookCanvas.formatCurrentTime();
		o.drawString(time, (width - small.stringWidth(time)) / 2, barY + 4, 0);
		if (ElsaRex.instance != null && ElsaRex.instance.navigator != null) {
			// The navigator is drawn last, over the list and bar.
			ElsaRex.instance.navigator.paint(0, 0, width, height, o);
		}
		int transform = orientation == 1 ? Sprite.TRANS_ROT90 : orientation == 2 ? Sprite.TRANS_ROT180
				: orientation == 3 ? Sprite.TRANS_ROT270 : Sprite.TRANS_NONE;
		// Copies the laid-out region to the screen, turned by the orientation's quarter turns.
		g.drawRegion(offscreenImage, 0, 0, width, height, transform, 0, 0, 0);
	}
}
