/*
 * Exercises the text reader. Setup writes the same 200 numbered lines three ways: as GB2312 with
 * no mark, and as UTF-8 and UTF-16LE each with its byte-order mark. It also writes a JAR holding
 * two texts, then opens the reader from the navigator. Files are opened through the file browser,
 * and firstLine rebuilds the top visible line from the reader's ring buffer of chars and its line
 * starts, so the assertions can compare line numbers. Several tests exit and start again to check
 * that the place, colours and options persist.
 */
package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReaderTest {
    private Object midlet;
    private Object reader;

    /** Lines "行 001 line 001" up to count, with "needle" on line 150. */
    private static String lines(int count) {
        StringBuffer text = new StringBuffer();
        for (int i = 1; i <= count; i++) {
            String n = (i < 10 ? "00" : i < 100 ? "0" : "") + i;
            text.append("行 ").append(n).append(" line ").append(n).append(i == 150 ? " needle" : "").append("\r\n");
        }
        return text.toString();
    }

    private static byte[] bytes(String bom, String text, String charset) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 turns each char below 256 into one byte, so the mark strings come out as raw
        // bytes.
        out.write(bom.getBytes("ISO-8859-1"));
        out.write(text.getBytes(charset));
        return out.toByteArray();
    }

    @Before
    public void openReader() throws Exception {
        wipe();
        write("c/texts/gb.txt", bytes("", lines(200), "GB2312"));
        write("c/texts/u8.txt", bytes("\u00ef\u00bb\u00bf", lines(200), "UTF-8"));
        write("c/texts/u16.txt", bytes("\u00ff\u00fe", lines(200), "UTF-16LE"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("inner/lyric.txt"));
        // The archive holds a UTF-8 lyric whose first line differs from the plain files, and a
        // UTF-16LE text for searching inside an archive.
        out.write(bytes("\u00ef\u00bb\u00bf", "歌词 in a zip\r\n" + lines(20), "UTF-8"));
        out.putNextEntry(new ZipEntry("inner/zip16.txt"));
        out.write(bytes("\u00ff\u00fe", lines(200), "UTF-16LE"));
        out.close();
        write("c/texts/book.jar", zip.toByteArray());
        midlet = startWithLanguage(0);
        menu(1);
        reader = get(midlet, "ebookCanvas");
        waitShown(reader);
    }

    @After
    public void exit() throws Exception {
        if (get(type("ElsaRex"), "instance") != null) {
            call(type("ElsaRex"), "exit");
        }
    }

    /** Opens a file through the navigator's Lyrics options > Open and the file browser. */
    private void open(String... path) throws Exception {
        menu(1, 0);
        Object chooser = shown(type("FileBrowser"));
        for (int i = 0; i < path.length; i++) {
            ((List) chooser).setSelectedIndex(((java.util.Vector) get(chooser, "names")).indexOf(path[i]), true);
            command(chooser, "SELECT_COMMAND");
        }
        waitShown(reader);
    }

    /** The text of the reader's first visible line. */
    private String firstLine() throws Exception {
        char[] buffer = (char[]) get(reader, "textBuffer");
        int[] starts = (int[]) get(reader, "lineStarts");
        StringBuffer line = new StringBuffer();
        // Walks from the first line start to the second, wrapping at the buffer's end; the
        // byte-order mark char and the line ending are then dropped.
        for (int i = starts[0]; i != starts[1]; i = (i + 1) % buffer.length) {
            line.append(buffer[i]);
        }
        return line.toString().replace("\uFEFF", "").trim();
    }

    @Test
    public void opensEachEncodingAndArchiveEntries() throws Exception {
        // Later opens pass only the file name, since the browser is then listing c/texts.
        open("c/", "texts/", "gb.txt");
        assertEquals("行 001 line 001", firstLine());
        open("u8.txt");
        assertEquals("行 001 line 001", firstLine());
        open("u16.txt");
        assertEquals("行 001 line 001", firstLine());
        open("book.jar", "inner/lyric.txt");
        assertEquals("c/texts/book.jar", get(reader, "archivePath"));
        assertEquals("歌词 in a zip", firstLine());
        key('8');
        assertEquals("行 001 line 001", firstLine());
    }

    @Test
    public void scrollsGoesToAndFinds() throws Exception {
        open("c/", "texts/", "u16.txt");
        key('8');
        key('8');
        assertEquals("行 003 line 003", firstLine());
        key('2');
        assertEquals("行 002 line 002", firstLine());
        int lines = (Integer) get(reader, "linesPerScreen");
        key('6');
        assertEquals(lines + 2, Integer.parseInt(firstLine().substring(2, 5)));
        key('4');
        assertEquals("行 002 line 002", firstLine());
        // Menu 1,4,0 pages down the same way as 6.
        menu(1, 4, 0);
        assertEquals(lines + 2, Integer.parseInt(firstLine().substring(2, 5)));

        menu(1, 2, 2);
        assertTrue(Integer.parseInt(firstLine().substring(2, 5)) > 190);
        menu(1, 2, 1);
        assertEquals("行 001 line 001", firstLine());
        // down to the end, up until the text before the buffer is read in, down again: the lines come in order
        while (firstLine().length() > 0) {
            key('6');
        }
        while (((int[]) get(reader, "byteOffsets"))[0] >= 1024) {
            key('4');
        }
        for (int last = 0; firstLine().length() > 0; key('6')) {
            int line = Integer.parseInt(firstLine().substring(2, 5));
            assertTrue(line + " after " + last, line > last);
            last = line;
        }

        menu(1, 1, 1);
        TextBox box = (TextBox) shown(type("OptionsScreen"));
        box.setString("3");
        command(box, Command.OK);
        waitShown(reader);
        assertEquals(512, ((int[]) get(reader, "byteOffsets"))[0]);
        key('8');
        assertEquals("行 017 line 017", firstLine());

        // Find moves the top line to the match, which starts with needle. An unmatched word gives
        // Not found, and an empty string then leaves the place at the earlier match.
        menu(1, 1, 0);
        box.setString("needle");
        command(box, Command.OK);
        waitShown(reader);
        assertTrue(firstLine(), firstLine().startsWith("needle"));
        menu(1, 1, 0);
        box.setString("nowhere");
        command(box, Command.OK);
        assertEquals("Not found.", ((Alert) shown(Alert.class)).getString());
        dismiss();
        box.setString("");
        command(box, Command.OK);
        waitShown(reader);
        assertTrue(firstLine().startsWith("needle"));

        // A GB2312 file refuses search with an alert, while the UTF-16 entry inside the JAR allows
        // it.
        open("gb.txt");
        menu(1, 1, 0);
        assertEquals("Search and go to work in UTF-16 files only.", ((Alert) shown(Alert.class)).getString());
        dismiss();
        open("book.jar", "inner/zip16.txt");
        menu(1, 1, 0);
        box.setString("needle");
        command(box, Command.OK);
        waitShown(reader);
        assertTrue(firstLine(), firstLine().startsWith("needle"));
    }

    @Test
    public void autoScrollColoursFontsAndRotation() throws Exception {
        // The 700 lines keep the three-digit numbering that firstLine parsing expects.
        write("c/texts/long.txt", bytes("", lines(700), "GB2312"));
        open("c/", "texts/", "u8.txt");
        // With a 2 s delay, 3 starts auto-scroll; 3.5 s later the top line is past 1, and menu 1,5
        // stops it.
        call(reader, "setScrollDelay", 2000);
        key('3');
        Thread.sleep(3500);
        assertTrue(firstLine(), Integer.parseInt(firstLine().substring(2, 5)) > 1);
        menu(1, 5);
        assertEquals(false, get(reader, "autoScrolling"));

        // 0 steps the colour scheme to 1, while menu 1,3,0,4 picks scheme 4 directly.
        key('0');
        assertEquals(1, call(reader, "getColorScheme"));
        menu(1, 3, 0, 4);
        assertEquals(4, call(reader, "getColorScheme"));
        // near the end of a text longer than the ring buffer, whose head has wrapped past the shown line
        open("long.txt");
        while (firstLine().length() > 0) {
            key('6');
        }
        key('4');
        String place = firstLine();
        // Changing the font keeps the same top line, and the larger size 4 fits fewer lines than
        // size 2.
        menu(1, 3, 1, 2);
        assertEquals(2, call(reader, "getFontSize"));
        assertEquals(place, firstLine());
        int small = (Integer) get(reader, "linesPerScreen");
        menu(1, 3, 1, 4);
        assertTrue((Integer) get(reader, "linesPerScreen") < small);
        // Rotation 1 swaps the axes, so the visible height equals the screen width.
        menu(4, 2);
        assertEquals(1, get(reader, "rotation"));
        assertEquals(get(reader, "screenWidth"), get(reader, "visibleHeight"));
    }

    @Test
    public void filesComeBackWhereTheyWereLeftAlsoAfterARestart() throws Exception {
        open("c/", "texts/", "u8.txt");
        key('6');
        key('8');
        String place = firstLine();
        open("gb.txt");
        assertEquals("行 001 line 001", firstLine());
        open("u8.txt");
        assertEquals(place, firstLine());

        // Scheme 1, stripped newlines, hidden info and the 3600 s timeout set on the player all
        // come back in the reader after exit and start.
        key('0');
        call(reader, "setTextOptions", true, false);
        call(get(midlet, "mediaScreen"), "setIntervalSeconds", 3600);
        menu(7);
        start();
        waitLoaded();
        midlet = midlet();
        reader = get(midlet, "ebookCanvas");
        menu(1);
        waitShown(reader);
        assertEquals("c/texts/u8.txt", call(reader, "getFullPath"));
        assertEquals(1, call(reader, "getColorScheme"));
        assertEquals(true, call(reader, "getStripNewlines"));
        assertEquals(false, get(reader, "showInfo"));
        assertEquals(3600, call(reader, "getTimeoutSeconds"));
        // Stripping is turned off again before comparing, so lines are split as they were when the
        // place was saved.
        call(reader, "setTextOptions", false, false);
        assertEquals(place, firstLine());
    }

    @Test
    public void helpTextAndBackToTheFile() throws Exception {
        open("c/", "texts/", "u16.txt");
        key('6');
        String place = firstLine();
        // Menu 6 puts the reader in mode 1 to show the help; menu 1 returns to mode 0 at the same
        // line.
        menu(6);
        assertEquals(1, call(reader, "getMode"));
        assertTrue(firstLine(), firstLine().endsWith("ElsaRex Player help"));
        menu(1);
        assertEquals(0, call(reader, "getMode"));
        assertEquals(place, firstLine());

        // leaving the program while the help is shown keeps the file's place, not the help's
        menu(1, 1, 1);
        TextBox box = (TextBox) shown(type("OptionsScreen"));
        box.setString("3");
        command(box, Command.OK);
        waitShown(reader);
        key('8');
        place = firstLine();
        menu(6);
        key('6');
        menu(7);
        start();
        waitLoaded();
        reader = get(midlet(), "ebookCanvas");
        menu(1);
        waitShown(reader);
        assertEquals(place, firstLine());
    }

    @Test
    public void copiesTheVisibleTextToTheTextBoxAndTheList() throws Exception {
        open("c/", "texts/", "u8.txt");
        // Menu 4,0 copies the visible lines into a text box, joined by line feeds. OK passes that
        // text on as the list's first item, and BACK returns to the reader.
        menu(4, 0);
        TextBox box = (TextBox) shown(type("InputScreen"));
        assertTrue(box.getString(), box.getString().indexOf("行 001 line 001\n行 002 line 002") >= 0);
        command(box, Command.OK);
        List list = (List) shown(type("ListScreen"));
        assertEquals(box.getString(), list.getString(0));
        command(list, Command.BACK);
        waitShown(reader);
    }
}
