package elsarex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * This class contains methods to access file-store
 */
public class FileStore implements FileSystem {
	/**
	 * Sequential read and write streams shared by open, openAt, readFile and writeFile; at most
	 * one of each is held at a time.
	 */
	private InputStream input;
	private OutputStream output;
	/**
	 * Path of the stream opened last; close() leaves it unchanged, so readFile and writeFile also
	 * test their stream for null before reusing it.
	 */
	private String openPath;
	private String[] roots;
			
	public FileStore() {
		openPath = "";
		input = null;
		output = null;
		roots = null;
	}
	
	
	/**
	 * Closes and forgets both streams; a later readFile or writeFile on any path opens a new
	 * stream from the start of the file.
	 */
	public void close() throws IOException {
		if (input != null) {
			input.close();
			input = null;			
		}
	
		
		if (output != null) {
			output.close();
			output = null;
		}
	}
	
	
	/**
	 * Moves by copying byte by byte into a newly created file and then deleting the source;
	 * create() fails if newFile already exists, before anything is copied.
	 */
	public boolean moveFile(String oldFile, String newFile) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+oldFile);
		FileConnection newconn = (FileConnection)Connector.open("file:///"+newFile);
		newconn.create();
		DataOutputStream dos = newconn.openDataOutputStream();
		DataInputStream dis = file.openDataInputStream();
		int c;
		while( (c=dis.read()) != -1 )
			dos.write(c);
		
		dos.close();
		dis.close();
		
		// The source is deleted only after both streams are closed, so the copy is complete first.
		file.delete();
		file.close();
		newconn.close();
		return true;
	}


	public boolean createFile(String currentPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		file.create();
		file.close();
		return true;
	}


	public boolean removeFile(String currentPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		file.delete();
		file.close();
		return true;
	}


	public boolean exists(String pathName) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+pathName);
		boolean ret = file.exists();
		file.close();
		return ret;
	}

	/**
	 * Throws ArrayIndexOutOfBoundsException when the device reports no roots.
	 */
	public String getFirstRoot() {		
		return listRoots()[0];		
	}
	
	/**
	 * Builds the array on the first call only; roots mounted later are not seen by this instance.
	 */
	public String[] listRoots() {
		if (roots == null ) {
			Enumeration e = FileSystemRegistry.listRoots();
			Vector v = new Vector();
			while (e.hasMoreElements())
				v.addElement(e.nextElement());	
			roots = new String[v.size()];
			for (int a=0; a < v.size(); a++ )
				roots[a] = (String)v.elementAt(a); 
						
		}
		return roots;
	}

	public boolean isOpen() {
		return false;
	}


	/**
	 * Unlike removeFile, a missing path is not an error here; the result tells whether the file
	 * existed and was deleted.
	 */
	public boolean deleteFile(String pathName) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+pathName);
		boolean ret =  file.exists();
		if (ret)
			file.delete();
		file.close();
		return ret;
	}


	public int fileSize(String currentPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		int ret;
		ret = (int)file.fileSize();
		file.close();
		return ret;
	}


	public String[] listFiles(String pathName) throws IOException {		
		FileConnection file = (FileConnection)Connector.open("file:///"+pathName);
		Vector v = new Vector();
		Enumeration e = file.list();
		file.close();
		
		while (e.hasMoreElements())
			v.addElement(e.nextElement());
		
		String array[] = new String[v.size()];
		
		for (int a=0; a < array.length; a++ )
			array[a] = (String)v.elementAt(a);
		
		return array;
	}


	public boolean createDirectory(String currentPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		file.mkdir();
		file.close();
		return true;
	}


	/**
	 * Sets input and openPath for later readFile calls and returns the file size; callers close
	 * any earlier input first, as readFile and openAt do.
	 */
	public long open(String currentPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		long ret = 0L;
		ret =  file.fileSize();
		input = file.openInputStream();
		file.close();
		openPath = currentPath;
		return ret;
	}


	/**
	 * Returns 0 when the file cannot be opened; otherwise it returns what InputStream.read
	 * returns, including -1 at end of file.
	 */
	public int readFile(String currentPath, byte[] b, int off, int len)	throws IOException {
		if (!currentPath.equals(openPath) || input == null) {
			try {
				close();
			} catch (Exception e) {}
			try {
				open(currentPath);
			} catch (Exception e) {
				return 0;
			}	
		}
		int ret = 0;		
		ret = input.read(b, off, len);		
		return ret;
	}


	public boolean renameFile(String currentPath, String targetPath) throws IOException {
		FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
		// rename takes only a name, so the part after the last '/' is used: "a/b/c.txt" becomes
		// "c.txt" in the file's current directory.
		file.rename(targetPath.substring(targetPath.lastIndexOf('/')+1, targetPath.length()));
		file.close();
		return true;
	}


	/**
	 * Reopens the file from its start and skips off bytes, so the next readFile with the same path
	 * continues from there.
	 */
	public boolean openAt(String currentPath, int off) throws IOException {
		try {
			close();
		} catch (Exception e) {}
		try {
			open(currentPath);
		} catch (Exception e) {
			return false;
		}		
		input.skip(off);		
		return true;
	}


	public int writeFile(String currentPath, byte[] b, int off, int len) throws IOException {
		// True when the path differs or no output stream is held; a new stream writes from the
		// start of the file.
		if (!currentPath.equals(openPath) || (currentPath.equals(openPath) && output == null)) {
			try {
				close();
			} catch (Exception e) {}			
			FileConnection file = (FileConnection)Connector.open("file:///"+currentPath);
			output = file.openOutputStream();
			file.close();
			openPath = currentPath;
		}
		if (output != null)
			output.write(b, off, len);
		return len;
	}



}
