/*
 * Browses the device file system: first the roots, then one directory at a time. Zip and jar
 * archives can be opened like folders, and their file entries are read with ZipInputStream.
 * showDir rebuilds the names vector and the list items in the same order, so a selected list index
 * points straight at its name. Picking a file passes its directory (without the trailing '/') and
 * its name to onFileSelected. The add-folder command passes every file in the current listing to
 * onEntriesLoaded. Both then return to prevScreen, and subclasses decide what to do with the
 * picks.
 */
package elsarex;

import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * 文件浏览：先列出根目录，再列出目录（".."与子目录在前）和文件；zip/jar当作目录列出其条目
 */
public abstract class FileChooser extends List implements CommandListener {
	private MIDlet midlet;
	private Displayable prevScreen;
	/**
	 * When true, files of a type outside 1..8 are hidden and zip files are not listed as folders.
	 */
	private boolean songsOnly;
	private Command backCommand;
	/**
	 * Created only when allFiles is true, so it stays null otherwise and never matches in
	 * commandAction.
	 */
	private Command allCommand;
	/** 当前目录，以'/'结尾；""表示根目录列表 */
	private String currentDir = "";
	/**
	 * Holds the names in the same order as the list items, with ".." first below the roots;
	 * commandAction reads the selection from here.
	 */
	private Vector names = new Vector();

	protected abstract void onFileSelected(String dir, String file);

	protected abstract void onEntriesLoaded(String dir, String[] entries, int count);

	public FileChooser(MIDlet midlet, Displayable prevScreen, boolean songsOnly, boolean allFiles) {
		super("/", List.IMPLICIT);
		this.midlet = midlet;
		this.prevScreen = prevScreen;
		this.songsOnly = songsOnly;
		backCommand = new Command(LangStrings.back, Command.BACK, 99);
		addCommand(backCommand);
		if (allFiles) {
			allCommand = new Command(LangStrings.addFolder, Command.SCREEN, 2);
			addCommand(allCommand);
		}
		setCommandListener(this);
		// The chooser opens on the root list as soon as it is built.
		showDir("");
	}

	public void setReturnScreen(Displayable prevScreen) {
		this.prevScreen = prevScreen;
	}

	public void release() {
		names.removeAllElements();
		deleteAll();
	}

	private boolean isZip(String name) {
		return FileUtil.getFileType(name) == FileUtil.TYPE_ZIP;
	}

	/**
	 * Lists roots when dir is "", archive entries when dir names a zip (for example "e/a.zip/"
	 * lists "e/a.zip"), otherwise the directory's files.
	 */
	private void showDir(String dir) {
		currentDir = dir;
		names.removeAllElements();
		String[] entries = null;
		if (dir.equals("")) {
			entries = FileUtil.getRoots();
		} else if (isZip(dir.substring(0, dir.length() - 1))) {
			entries = listZip(dir.substring(0, dir.length() - 1));
		} else {
			entries = FileUtil.listFiles(dir);
		}
		if (!dir.equals("")) {
			// Every level below the roots gets "..", so going up from "e/" lands back on the
			// roots.
			names.addElement("..");
		}
		// Pass 0 adds folders and pass 1 adds files, so folders come first and each group keeps
		// its source order. At the root every entry counts as a folder. In songsOnly mode a file
		// is kept only if its type is 1..8.
		for (int pass = 0; pass < 2 && entries != null; pass++) {
			for (int i = 0; i < entries.length; i++) {
				String name = entries[i];
				boolean folder = dir.equals("") || name.endsWith("/") || (!songsOnly && isZip(name));
				int type = FileUtil.getFileType(name);
				if ((pass == 0) == folder && (folder || !songsOnly || (type >= 1 && type <= 8))) {
					names.addElement(name);
				}
			}
		}
		// Items are rebuilt only after names is complete, so the two stay index-aligned.
		deleteAll();
		for (int i = 0; i < names.size(); i++) {
			append((String) names.elementAt(i), null);
		}
		setTitle(dir.equals("") ? "/" : dir);
	}

	private String[] listZip(String zip) {
		Vector entries = new Vector();
		FileConnection fc = null;
		InputStream in = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + zip);
			in = fc.openInputStream();
			// FileConnection keeps streams already opened from it readable until they are closed
			// themselves.
			fc.close();
			ZipInputStream zin = new ZipInputStream(in);
			for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
				if (!entry.isDirectory()) {
					entries.addElement(entry.getName());
				}
			}
			zin.close();
		} catch (Exception e) {
			try {
				fc.close();
				in.close();
			} catch (Exception x) {
			}
		}
		String[] result = new String[entries.size()];
		entries.copyInto(result);
		return result;
	}

	private void goUp() {
		if (currentDir.equals("")) {
			Display.getDisplay(midlet).setCurrent(prevScreen);
		} else {
			// Searches for the '/' before the trailing one. For example, "e/music/" finds index 1
			// and shows "e/". For "e/" the search finds -1, which gives "" and shows the roots.
			int slash = currentDir.lastIndexOf('/', currentDir.length() - 2);
			showDir(currentDir.substring(0, slash + 1));
		}
	}

	public void commandAction(Command command, Displayable display) {
		if (command == backCommand) {
			goUp();
		} else if (command == allCommand) {
			// Takes every listed name that is neither ".." nor a directory. At the root nothing is
			// passed on, but the screen still returns.
			Vector files = new Vector();
			for (int i = 0; i < names.size(); i++) {
				String name = (String) names.elementAt(i);
				if (!name.equals("..") && !name.endsWith("/")) {
					files.addElement(name);
				}
			}
			String[] entries = new String[files.size()];
			files.copyInto(entries);
			if (!currentDir.equals("")) {
				onEntriesLoaded(currentDir.substring(0, currentDir.length() - 1), entries, entries.length);
			}
			Display.getDisplay(midlet).setCurrent(prevScreen);
		} else if (command == List.SELECT_COMMAND && getSelectedIndex() >= 0) {
			String name = (String) names.elementAt(getSelectedIndex());
			if (name.equals("..")) {
				goUp();
			} else if (currentDir.equals("") || name.endsWith("/")) {
				showDir(currentDir + name);
			} else if (isZip(name) && !isZip(currentDir.substring(0, currentDir.length() - 1))) {
				showDir(currentDir + name + "/");
			} else {
				// Inside an archive, dir is the archive path (such as "e/a.zip") and name is the
				// entry name.
				onFileSelected(currentDir.substring(0, currentDir.length() - 1), name);
				Display.getDisplay(midlet).setCurrent(prevScreen);
			}
		}
	}
}
