/*
 * A file chooser whose only action is to pass the picked directory and file name to the
 * application's ebook canvas to open. Loaded listings are ignored.
 */
package elsarex;

import javax.microedition.lcdui.Displayable;

public class FileBrowser extends FileChooser {

    protected void onFileSelected(String dir, String file) {
        System.out.println("File Name === " + dir + "/" + file);
        ElsaRex.instance.ebookCanvas.openFile(dir, file);
    }

    protected void onEntriesLoaded(String dir, String[] entries, int count) {
    }

    public FileBrowser(Displayable prevScreen) {
        super(ElsaRex.instance, prevScreen, false, false);
    }
}
