package elsarex;

import java.io.IOException;

public abstract interface FileSystem {
    public abstract boolean exists(String path)
    throws IOException;

    public abstract boolean isDirectory(String path)
    throws IOException;

    public abstract boolean canRead(String path)
    throws IOException;

    public abstract int getFileType(String path)
    throws IOException;

    public abstract String[] listFiles(String path)
    throws IOException;

    public abstract long fileSize(String path)
    throws IOException;

    public abstract int readFile(String path, byte[] b, int off,
                                 int len)
    throws IOException;

    public abstract boolean deleteFile(String path)
    throws IOException;

    public abstract boolean copyFile(String path, String destination)
    throws IOException;

    public abstract boolean renameFile(String path, String string)
    throws IOException;

    public abstract boolean createDirectory(String path)
    throws IOException;

    public abstract int writeFile(String s, byte[] bytes,
                                  int offset, int length)
    throws IOException;

    public abstract boolean setAttribute(String path,
                                         int attribute)
    throws IOException;

    public abstract void close()
    throws IOException;

    public abstract boolean isOpen();

    public abstract String getCurrentPath();

    public abstract String[] listRoots();
}
