/*
 * Declares the file operations the program uses on string paths: creating, removing, checking,
 * sizing, listing, reading, writing, renaming, moving and making directories, plus open, openAt,
 * close, isOpen and root listing. Every method that takes a path declares IOException, and so does
 * close; isOpen, getFirstRoot and listRoots declare none.
 */
package elsarex;

import java.io.IOException;

public abstract interface FileSystem {
    public abstract boolean createFile(String path)
    throws IOException;

    public abstract boolean removeFile(String path)
    throws IOException;

    public abstract boolean exists(String path)
    throws IOException;

    public abstract int fileSize(String path)
    throws IOException;

    public abstract String[] listFiles(String path)
    throws IOException;

    public abstract long open(String path)
    throws IOException;

    /**
     * Takes a buffer with an offset and length window, the same shape writeFile takes for its
     * bytes.
     */
    public abstract int readFile(String path, byte[] b, int off,
                                 int len)
    throws IOException;

    public abstract boolean deleteFile(String path)
    throws IOException;

    public abstract boolean renameFile(String path, String destination)
    throws IOException;

    public abstract boolean moveFile(String path, String destination)
    throws IOException;

    public abstract boolean createDirectory(String path)
    throws IOException;

    public abstract int writeFile(String s, byte[] bytes,
                                  int offset, int length)
    throws IOException;

    public abstract boolean openAt(String path,
                                         int offset)
    throws IOException;

    public abstract void close()
    throws IOException;

    public abstract boolean isOpen();

    public abstract String getFirstRoot();

    public abstract String[] listRoots();
}
