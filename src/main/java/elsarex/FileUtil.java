/*
 * Static front end to file storage: each call forwards to one FileSystem instance made at class
 * load, and most wrappers turn any exception into false or null. The directory getters build paths
 * under a storage root on first use, create the shared base folders once and cache the result.
 * File names are also mapped by suffix to type codes that double as icon offset multipliers.
 */
package elsarex;

import javax.microedition.lcdui.Image;

public class FileUtil {
    /**
     * Null when the FileConnection class is absent. The catching wrappers then return their
     * failure value, while getRoots and the first call of any directory getter throw a
     * NullPointerException.
     */
    private static FileSystem fileAccess = createFileAccess();
    private static final int iconSize = 24;
    public static String playlistsDir = null;
    public static String defaultPlaylist = null;
    public static String lyricsDir = null;
    public static String skinsDir = null;
    public static String bookmarksDir = null;
    private static boolean initialized = false;
    private static Image icon;


    private static String getStorageRoot() {

        // All application folders hang below this path, so the first root the file system reports
        // decides where every data file is kept.
        return fileAccess.getFirstRoot() + "unKnown/";
    }

    public static String[] getRoots() {
        return fileAccess.listRoots();
    }

    /**
     * Probes for the optional FileConnection API by name. When it is missing, Class.forName throws
     * and null is returned instead of a FileStore.
     */
    public static FileSystem createFileAccess() {
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
            return new FileStore();
        } catch (Exception ex) {
        }

        return null;
    }

    public static boolean renameFile(String source, String newName) {
        try {
            return fileAccess.renameFile(source, newName);
        } catch (Exception ex) {
            return false;
        }

    }

    public static String[] listFiles(String path) {
        String[] result = null;
        try {
            result = fileAccess.listFiles(path);
        } catch (Exception ex) {
        }

        return result;
    }

    public static boolean fileExists(String file) {
        boolean result = false;
        try {
            result = fileAccess.exists(file);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * The storage root is created before its elsarex subfolder, which lies inside it. The flag is
     * set even when creation returns false, so later getters skip this step.
     */
    private static void initDirs() {
        String root = getStorageRoot();
        makeDirs(root);
        makeDirs(root + "elsarex/");
        initialized = true;
    }

    public static boolean makeDirs(String dir) {
        try {
            return fileAccess.createDirectory(dir);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean deleteFile(String file) {
        boolean result = false;
        try {
            result = fileAccess.deleteFile(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public static boolean createFile(String filename) {
        try {
            return fileAccess.createFile(filename);
        } catch (Exception ex) {
            return false;
        }

    }

    public static boolean removeFile(String path) {
        try {
            return fileAccess.removeFile(path);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Codes are not unique: TYPE_UNKNOWN and TYPE_OTHER share 1, and TYPE_3GP_ALIAS equals
     * TYPE_3GP.
     */
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_AMR = 2;
    public static final int TYPE_IMY = 3;
    public static final int TYPE_MID = 4;
    public static final int TYPE_MP3 = 5;
    public static final int TYPE_MP4 = 7;
    public static final int TYPE_3GP = 8;
    public static final int TYPE_OTHER = 1;

    public static final int TYPE_LRC = 10;
    public static final int TYPE_TXT = 9;
    public static final int TYPE_AAC = 6;
    public static final int TYPE_ZIP = 11;
    public static final int TYPE_3GP_ALIAS = 8;

    /**
     * Only the last four characters are compared, upper-cased, so a match needs a dot plus three
     * letters; '.WAV' gives the AAC code and '.JAR' the ZIP code. For example 'Song.mp3' yields
     * '.MP3' and 5, while null, empty, short or unmatched names give 0.
     */
    public static int getFileType(String file) {
        if (file == null || file.equals("")) return 0;

        if (file.length() < 4) return 0;

        String suffix = file.substring(file.length() - 4).toUpperCase();

        if (suffix.equals(".AAC")) return TYPE_AAC;
        if (suffix.equals(".AMR")) return TYPE_AMR;
        if (suffix.equals(".IMY")) return TYPE_IMY;
        if (suffix.equals(".MID")) return TYPE_MID;
        if (suffix.equals(".MP3")) return TYPE_MP3;
        if (suffix.equals(".WAV")) return TYPE_AAC;
        if (suffix.equals(".MP4")) return TYPE_MP4;
        if (suffix.equals(".3GP")) return TYPE_3GP;
        if (suffix.equals(".LRC")) return TYPE_LRC;
        if (suffix.equals(".TXT")) return TYPE_TXT;
        if (suffix.equals(".ZIP")) return TYPE_ZIP;
        if (suffix.equals(".JAR")) return TYPE_ZIP;

        return 0;
    }

    public static boolean hasExtension(String file) {
        return file.indexOf(".") != -1;
    }

    /**
     * On the first call the path is built and cached, the base folders are made if needed, and
     * then this folder is made. Later calls return the cached string without touching storage, and
     * the playlists, lyrics and skins getters follow the same steps.
     */
    public static String getBookmarksDir() {
        if (bookmarksDir == null) {
            bookmarksDir = getStorageRoot() + "elsarex/bookmarks/";
            if (!initialized) initDirs();
            makeDirs(bookmarksDir);
        }
        return bookmarksDir;
    }

    /**
     * Going through getPlaylistsDir means the first call also creates the playlists folder.
     */
    public static String getDefaultPlaylist() {
        if (defaultPlaylist == null) {
            defaultPlaylist = getPlaylistsDir() + "default.pl";
        }
        return defaultPlaylist;
    }

    public static String getPlaylistsDir() {
        if (playlistsDir == null) {
            playlistsDir = getStorageRoot() + "elsarex/playlists/";
            if (!initialized) initDirs();
            makeDirs(playlistsDir);
        }

        return playlistsDir;
    }

    public static String getLyricsDir() {
        if (lyricsDir == null) {
            lyricsDir = getStorageRoot() + "elsarex/lyrics/";
            if (!initialized) initDirs();
            makeDirs(lyricsDir);
        }

        return lyricsDir;
    }     
    /**
     * Returns a fixed path not derived from the storage root; it only triggers base-folder setup
     * and never creates this path.
     */
    public static String getMiscLyricsDir() {
            if (!initialized) initDirs();
        return "4:/Misc/elsarex/lyrics/";
    }

    public static String getSkinsDir() {
        if (skinsDir == null) {
            skinsDir = getStorageRoot() + "elsarex/skins/";
            if (!initialized) initDirs();
            makeDirs(skinsDir);
        }

        return skinsDir;
    }

    /**
     * Loaded once and kept; if loading fails the field stays null and the next call tries again.
     */
    public static Image getIcon() {
        if (icon == null) {
            try {
                icon = Image.createImage("/icons/is.png");
            } catch (Exception ex) {
            }
        }
        return icon;
    }

    public static int getIconSize() {
        return iconSize;
    }

    public static int getFileIconOffset(String file) {
        int iconType = getFileType(file);
        return getIconOffset(iconType);
    }

    /**
     * The offset is code times 24, e.g. MP3 (5) gives 120 and an unmatched name (0) gives 0.
     */
    public static int getIconOffset(int iconType) {

        return iconType * iconSize;
    }

}
