/*
 * Exercises the playlist manager and editor screens through keys and menu indices. Each test
 * starts with two MIDIs in c/music, another MIDI plus a text file in c/music/more, and a rock.pl
 * holding a.mid; it then opens the manager from navigator path 2,1 and waits for it. managerItem
 * and editorItem open a screen's menu with the left soft key and press DOWN until menuIndex
 * matches. The tests read the saved .pl files as text to check what reached storage.
 */
package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class PlaylistsTest {
    private Object midlet;
    private Object media;
    private String dir;

    @Before
    public void openManager() throws Exception {
        wipe();
        write("c/music/a.mid", midi(20));
        write("c/music/b.mid", midi(20));
        write("c/music/more/c.mid", midi(20));
        write("c/music/more/notes.txt", "x".getBytes());
        midlet = startWithLanguage(0);
        media = get(midlet, "mediaScreen");
        dir = (String) call(type("FileUtil"), "getPlaylistsDir");
        write(dir + "rock.pl", "c/music/a.mid\n".getBytes());
        menu(2, 1);
        waitShown(manager());
    }

    @After
    public void exit() throws Exception {
        call(type("ElsaRex"), "exit");
    }

    private Object manager() throws Exception {
        return get(midlet, "playlistManager");
    }

    private java.util.List files() throws Exception {
        return Arrays.asList((String[]) call(manager(), "getFileNames"));
    }

    /** Puts the manager's cursor on the file, then runs its menu item. */
    private void managerItem(String file, int item) throws Exception {
        // Stops after 10 presses so a file that is never reached cannot loop forever; a null file
        // leaves the cursor where it is.
        for (int i = 0; i < 10 && file != null && !get(manager(), "cursor").equals(files().indexOf(file)); i++) {
            key(DOWN);
        }
        key(LEFT_SOFT);
        // This loop is also capped at 10, and the assert makes an unreachable item fail here
        // instead of selecting the wrong one.
        for (int i = 0; i < 10 && !get(manager(), "menuIndex").equals(item); i++) {
            key(DOWN);
        }
        assertEquals(item, get(manager(), "menuIndex"));
        key(SELECT);
    }

    /**
     * Returns the box so its text can still be read after OK.
     */
    private TextBox nameBox(String name) throws Exception {
        TextBox box = (TextBox) shown(TextBox.class);
        box.setString(name);
        command(box, Command.OK);
        return box;
    }

    private Object editor() throws Exception {
        return get(midlet, "playlistEditor");
    }

    /** Runs the editor's menu item. */
    private void editorItem(int item) throws Exception {
        key(LEFT_SOFT);
        for (int i = 0; i < 10 && !get(editor(), "menuIndex").equals(item); i++) {
            key(DOWN);
        }
        assertEquals(item, get(editor(), "menuIndex"));
        key(SELECT);
    }

    private java.util.List songs(Object screen) throws Exception {
        String[] names = (String[]) get(screen, "songNames");
        // The player's songNames array can be longer than its list, so it is cut to getSongCount;
        // the editor's count comes from its songCount field.
        int count = screen == media ? (Integer) call(media, "getSongCount") : (Integer) get(screen, "songCount");
        return Arrays.asList(names).subList(0, count);
    }

    private java.util.List entries(Object chooser) throws Exception {
        return new java.util.ArrayList((java.util.Vector) get(chooser, "names"));
    }

    /** Picks the entries of the file chooser in turn. */
    private void choose(Object chooser, String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            ((List) chooser).setSelectedIndex(entries(chooser).indexOf(names[i]), true);
            command(chooser, "SELECT_COMMAND");
        }
    }

    private String text(String path) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file(path).toPath()), "UTF-8");
    }

    @Test
    public void managerNewRenamePlayDeleteAndDeleteAll() throws Exception {
        // Item 2 makes a new list: an empty name and the existing name rock each give an alert,
        // and jazz creates jazz.pl.
        assertEquals(2, files().size());
        managerItem(null, 2);
        nameBox("");
        assertEquals("The name is empty.", ((Alert) shown(Alert.class)).getString());
        dismiss();
        nameBox("rock");
        assertEquals("A playlist of that name exists.", ((Alert) shown(Alert.class)).getString());
        dismiss();
        nameBox("jazz");
        waitShown(manager());
        assertTrue(files().contains("jazz.pl"));
        assertTrue(file(dir + "jazz.pl").exists());

        // Item 1 makes rock.pl the player's list, and togglePlay starts it, so the rename below
        // can be checked to keep playback going.
        managerItem("rock.pl", 1);
        assertEquals(dir + "rock.pl", call(media, "getPlaylistPath"));
        call(media, "togglePlay");
        // Rename offers the name without .pl. Renaming moves the content to blues.pl, and the
        // player follows the new path while still playing.
        managerItem("rock.pl", 3);
        assertEquals("rock", ((TextBox) shown(TextBox.class)).getString());
        nameBox("blues");
        waitShown(manager());
        assertFalse(file(dir + "rock.pl").exists());
        assertEquals("c/music/a.mid\n", text(dir + "blues.pl"));
        assertEquals(dir + "blues.pl", call(media, "getPlaylistPath"));
        assertEquals(1, call(media, "getPlayState"));

        // Deleting the current list removes its file and points the player at one of the lists
        // left.
        managerItem("blues.pl", 4);
        assertFalse(file(dir + "blues.pl").exists());
        assertEquals(2, files().size());
        assertTrue(files().contains(((String) call(media, "getPlaylistPath")).substring(dir.length())));

        // Item 5 deletes all: only default.pl stays, emptied, and it becomes the player's list.
        write(dir + "default.pl", "c/music/b.mid\n".getBytes());
        managerItem(null, 5);
        assertEquals(Arrays.asList("default.pl"), files());
        assertEquals("", text(dir + "default.pl"));
        assertEquals(dir + "default.pl", call(media, "getPlaylistPath"));

        // Item 4 on default.pl leaves it in place.
        managerItem("default.pl", 4);
        assertEquals(Arrays.asList("default.pl"), files());

        // with no list left in the folder, open, play and rename have nothing to act on
        file(dir + "default.pl").delete();
        // showPlaylistManager(true) reopens the manager on an empty folder. SELECT, open and
        // rename leave the manager shown, and item 6 returns to the player.
        call(midlet, "showPlaylistManager", true);
        call(manager(), "keyPressed", SELECT);
        managerItem(null, 1);
        managerItem(null, 3);
        assertSame(manager(), current());
        managerItem(null, 6);
        waitShown(media);
    }

    @Test
    public void editorAddsDeletesMovesClearsAndSavesAList() throws Exception {
        // Item 0 opens rock.pl in the editor.
        managerItem("rock.pl", 0);
        waitShown(editor());
        assertEquals(Arrays.asList("a.mid"), songs(editor()));

        // Editor item 1 opens a file chooser; the test walks it down from the root, and a folder
        // listing puts .. first, followed by the songs and subfolders in any order.
        editorItem(1);
        Object chooser = shown(type("ConfirmScreen"));
        choose(chooser, "c/", "music/");
        assertEquals("..", entries(chooser).get(0));
        assertEquals(new HashSet(Arrays.asList("..", "a.mid", "b.mid", "more/")), new HashSet(entries(chooser)));
        choose(chooser, "b.mid");
        waitShown(editor());
        assertEquals(Arrays.asList("a.mid", "b.mid"), songs(editor()));

        editorItem(1);
        choose(shown(type("ConfirmScreen")), "more/");
        // Inside more/, allCommand adds every song there (only c.mid), and the editor stores its
        // folder as c/music/more.
        command(chooser, "allCommand");
        waitShown(editor());
        assertEquals(Arrays.asList("a.mid", "b.mid", "c.mid"), songs(editor()));
        assertEquals("c/music/more", ((String[]) get(editor(), "songPaths"))[2]);

        // The cursor stays at index 1 throughout: item 4 moves b.mid down past c.mid, item 3 moves
        // c.mid up past a.mid, and item 2 deletes a.mid.
        key(DOWN);
        editorItem(4);
        assertEquals(Arrays.asList("a.mid", "c.mid", "b.mid"), songs(editor()));
        editorItem(3);
        assertEquals(Arrays.asList("c.mid", "a.mid", "b.mid"), songs(editor()));
        editorItem(2);
        assertEquals(Arrays.asList("c.mid", "b.mid"), songs(editor()));
        // Edits stay out of the file until item 6 saves full paths, one per line. Item 5 clears
        // the list and item 7 leaves without saving, so the file keeps the two saved songs.
        assertEquals("c/music/a.mid\n", text(dir + "rock.pl"));
        editorItem(6);
        waitShown(manager());
        assertEquals("c/music/more/c.mid\nc/music/b.mid\n", text(dir + "rock.pl"));

        managerItem("rock.pl", 0);
        editorItem(5);
        assertEquals(0, songs(editor()).size());
        editorItem(7);
        waitShown(manager());
        assertEquals("c/music/more/c.mid\nc/music/b.mid\n", text(dir + "rock.pl"));
    }

    @Test
    public void editingTheCurrentListMovesThePlayerWithIt() throws Exception {
        // Item 1 first makes rock.pl the player's list, so each edit below also changes the
        // player's list and reaches the file without a save.
        managerItem("rock.pl", 1);
        managerItem("rock.pl", 0);
        waitShown(editor());
        editorItem(1);
        Object chooser = shown(type("ConfirmScreen"));
        choose(chooser, "c/", "music/", "b.mid");
        // The second add reopens the chooser in c/music, where more/ is listed.
        editorItem(1);
        choose(chooser, "more/");
        command(chooser, "allCommand");
        waitShown(editor());
        assertEquals(Arrays.asList("a.mid", "b.mid", "c.mid"), songs(media));
        assertEquals(songs(media), songs(editor()));
        assertEquals("c/music/a.mid\nc/music/b.mid\nc/music/more/c.mid\n", text(dir + "rock.pl"));

        key(DOWN);
        // With the cursor on b.mid, item 0 plays it. Moving it up keeps b.mid playing, and the
        // delete and clear that follow reach both the player and the file.
        editorItem(0);
        assertEquals("b.mid", call(media, "getTrackName"));
        editorItem(3);
        assertEquals(Arrays.asList("b.mid", "a.mid", "c.mid"), songs(media));
        assertEquals("b.mid", call(media, "getTrackName"));
        editorItem(2);
        assertEquals(Arrays.asList("b.mid", "c.mid"), songs(media));
        assertEquals("c/music/b.mid\nc/music/more/c.mid\n", text(dir + "rock.pl"));
        editorItem(5);
        assertEquals(0, call(media, "getSongCount"));
        assertEquals("", text(dir + "rock.pl"));
    }
}
