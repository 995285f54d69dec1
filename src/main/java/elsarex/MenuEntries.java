/*
 * Holds a root path, a path prefix and an entry array as static state, which the static
 * initializer leaves null through initEntries. The two predicates classify the prefix by its
 * FileUtil file type and need both strings to be set.
 */
package elsarex;

public class MenuEntries {
    private static String rootPath;
    private static String pathPrefix;
    private static String[] entries = initEntries();

    public static String[] getEntries() {
        return entries;
    }

    public static String getPathPrefix() {
        return pathPrefix;
    }

    public static String getRootPath() {
        return rootPath;
    }

    private static String[] initEntries() {
        rootPath = null;
        pathPrefix = null;
        return null;
    }

    private static boolean hasRoot() {
        return (rootPath != null) && (pathPrefix != null);
    }

    public static void reset() {}

    public static boolean isSpecialRoot() {
        int fileType = FileUtil.getFileType(pathPrefix);

        return (rootPath != null) && (pathPrefix != null) &&
               ((fileType == FileUtil.TYPE_TXT) || (fileType == FileUtil.TYPE_LRC));
    }

    /**
     * True only when both strings are non-null and the prefix's type lies from 1 to 8 inclusive.
     */
    public static boolean isRegularRoot() {
        int fileType = FileUtil.getFileType(pathPrefix);

        return (rootPath != null) && (pathPrefix != null) &&
               ((fileType >= 1) && (fileType <= 8));
    }
}
