/*
 * Lets the user pick songs for the playlist editor. When the editor is editing the list the player
 * has open, each pick also goes into the player's list; that list keeps only song types and saves
 * itself after each addition.
 */
package elsarex;

import javax.microedition.lcdui.Displayable;

/**
 * 为播放列表编辑器选择歌曲
 */
public class ConfirmScreen extends FileChooser {

	public ConfirmScreen(Displayable prevScreen) {
		super(ElsaRex.instance, prevScreen, true, true);
	}

	/** 编辑的是播放器打开的列表时，先把歌加入播放器的列表 */
	private boolean editsCurrentList() {
		return ElsaRex.instance.playlistEditor.getListPath()
				.equals(ElsaRex.instance.mediaScreen.getPlaylistPath());
	}

	protected void onFileSelected(String dir, String file) {
		if (editsCurrentList()) {
			ElsaRex.instance.mediaScreen.addSong(dir, file);
		}
		ElsaRex.instance.playlistEditor.addSong(dir, file);
	}

	/**
	 * Only the first count entries are used, both for the player's list and for the editor.
	 */
	protected void onEntriesLoaded(String dir, String[] entries, int count) {
		if (editsCurrentList()) {
			for (int i = 0; i < count; i++) {
				ElsaRex.instance.mediaScreen.addSong(dir, entries[i]);
			}
		}
		ElsaRex.instance.playlistEditor.addSongs(dir, entries, count);
	}
}
