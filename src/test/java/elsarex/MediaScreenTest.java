/*
 * Drives the music player screen of a started program through the Emulator helpers. Each test
 * begins from wipe() with three MIDI songs written under c/music and added to the playlist. It
 * then walks navigator menus by index path, or calls the screen's methods by name, and reads its
 * fields back. The play state is an int: the assertions use 0 for stopped, 1 for playing and 2 for
 * paused. The teardown exits the program only if the test has not already ended it.
 */
package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MediaScreenTest {
    /**
     * Both are held as Object and reached only through the Emulator's get and call helpers.
     */
    private Object midlet;
    private Object media;

    @Before
    public void startPlayer() throws Exception {
        // The wipe makes every test start from the same empty storage that the assertions below
        // assume.
        wipe();
        String[] names = {"a.mid", "b.mid", "c.mid"};
        midlet = startWithLanguage(0);
        media = get(midlet, "mediaScreen");
        // The songs take indices 0 to 2 in name order (a.mid, b.mid, c.mid), and the track-name
        // assertions rely on that order.
        for (int i = 0; i < names.length; i++) {
            write("c/music/" + names[i], midi(20));
            call(media, "addSong", "c/music", names[i]);
        }
    }

    @After
    public void exit() throws Exception {
        // The auto-off test ends the program by itself, so exit is called only while the instance
        // field is still set.
        if (get(type("ElsaRex"), "instance") != null) {
            call(type("ElsaRex"), "exit");
        }
    }

    private Object state() throws Exception {
        return call(media, "getPlayState");
    }

    /**
     * Polls every 50 ms, at most 300 times (about 15 s), then asserts, so a timeout fails showing
     * the last state seen instead of hanging.
     */
    private void waitState(int state) throws Exception {
        for (int i = 0; i < 300 && !state().equals(state); i++) {
            Thread.sleep(50);
        }
        assertEquals(state, state());
    }

    @Test
    public void playbackFromTheNavigator() throws Exception {
        // DOWN moves the cursor from a.mid to b.mid, so Play starts index 1.
        key(DOWN);
        // Path 0,1,0 toggles play: the first press plays (1), the second pauses (2) and the third
        // resumes (1).
        menu(0, 1, 0);
        assertEquals(1, state());
        assertEquals("b.mid", call(media, "getTrackName"));
        // The 300 ms wait lets the player advance, so the paused mediaTime is above zero.
        Thread.sleep(300);
        menu(0, 1, 0);
        assertEquals(2, state());
        long paused = (Long) get(media, "mediaTime");
        assertTrue(paused > 0);
        menu(0, 1, 0);
        assertEquals(1, state());
        assertEquals("b.mid", call(media, "getTrackName"));
        Thread.sleep(100);
        // Resuming continues from the pause instead of restarting: 100 ms later the player's time
        // is past the paused value.
        assertTrue((Long) call(get(media, "player"), "getMediaTime") > paused);
        // Item 2 goes to the next track and wraps from c.mid to a.mid; item 3 goes back, wrapping
        // from a.mid to c.mid.
        menu(0, 1, 2);
        assertEquals("c.mid", call(media, "getTrackName"));
        menu(0, 1, 2);
        assertEquals("a.mid", call(media, "getTrackName"));
        menu(0, 1, 3);
        assertEquals("c.mid", call(media, "getTrackName"));
        // Item 1 stops playback and clears the track name.
        menu(0, 1, 1);
        assertEquals(0, state());
        assertEquals("", call(media, "getTrackName"));

        // the keypad walks the navigator as the arrows do: 6 opens a submenu, 8 moves down, 5 picks
        key(SELECT);
        key('6');
        key('8');
        key('6');
        key('5');
        assertEquals(1, state());
    }

    @Test
    public void songEndsGoOnByRepeatAndListMode() throws Exception {
        // Short WAVs replace the MIDI list, so the songs end within the waits below.
        String[] names = {"a.wav", "b.wav", "c.wav"};
        call(media, "clearPlaylist");
        for (int i = 0; i < names.length; i++) {
            write("c/music/" + names[i], wav(3));
            call(media, "addSong", "c/music", names[i]);
        }
        // With the starting repeat and list modes, playing index 1 runs on and stops at index 2,
        // the last song.
        call(media, "playSongAt", 1);
        waitState(0);
        assertEquals(2, get(media, "playingIndex"));

        // Each menu(4,3) steps the repeat mode by one: from 0 to 1 here, and from 1 to 2 at the
        // next press.
        menu(4, 3);
        assertEquals(1, call(media, "getRepeatMode"));
        call(media, "playSongAt", 1);
        // Under mode 1 the same song plays again: 1.5 s later it is still playing index 1.
        Thread.sleep(1500);
        assertEquals(1, state());
        assertEquals(1, get(media, "playingIndex"));

        menu(4, 3);
        assertEquals(2, call(media, "getRepeatMode"));
        // Under mode 2, playback is still going 1.5 s after the last song was started.
        call(media, "playSongAt", 2);
        Thread.sleep(1500);
        assertEquals(1, state());

        // The third press leaves mode 2. After that, list mode 1 ends with playingIndex 0 when
        // started at 1, and list mode 3 ends at 2 when started at 2.
        menu(4, 3);
        menu(0, 0, 1);
        call(media, "playSongAt", 1);
        waitState(0);
        assertEquals(0, get(media, "playingIndex"));

        menu(0, 0, 3);
        call(media, "playSongAt", 2);
        waitState(0);
        assertEquals(2, get(media, "playingIndex"));
    }

    @Test
    public void songsTheHostCannotPlayGiveAnAlert() throws Exception {
        // These files carry only AMR and MP3 header text and are added at indices 3 and 4, after
        // the three MIDIs.
        write("c/music/x.amr", "#!AMR\n".getBytes());
        write("c/music/y.mp3", "ID3".getBytes());
        call(media, "addSong", "c/music", "x.amr");
        call(media, "addSong", "c/music", "y.mp3");
        // The alert names the file, and the state stays stopped.
        call(media, "playSongAt", 3);
        assertTrue(((Alert) shown(Alert.class)).getString().endsWith("x.amr"));
        assertEquals(0, state());
        dismiss();
        call(media, "playSongAt", 4);
        // The y.mp3 alert is read only after a 3.5 s wait, while the x.amr alert is read at once.
        Thread.sleep(3500);
        assertTrue(((Alert) shown(Alert.class)).getString().endsWith("y.mp3"));
        assertEquals(0, state());
    }

    @Test
    public void volumeUpDownAndMute() throws Exception {
        // Path 0,2,0 raises the volume and 0,2,1 lowers it; two downs from 60 reach 40, so each
        // step is 10. Item 2 toggles muted.
        menu(0, 2, 0);
        assertEquals(60, get(media, "volume"));
        menu(0, 2, 1);
        menu(0, 2, 1);
        assertEquals(40, get(media, "volume"));
        menu(0, 2, 2);
        assertEquals(true, get(media, "muted"));
        menu(0, 2, 2);
        assertEquals(false, get(media, "muted"));
    }

    @Test
    public void displayColoursFontSkinsRotationAndBacklight() throws Exception {
        // The last index of each path picks the option and is stored as that index: text colour 2,
        // highlight 5, font size 3.
        menu(0, 3, 0, 2);
        assertEquals(2, get(media, "textColor"));
        menu(0, 3, 1, 5);
        assertEquals(5, get(media, "highlightColor"));
        menu(0, 3, 2, 3);
        assertEquals(3, call(media, "getFontSizeIndex"));

        // An 8x8 PNG in the skins folder gives skin choice 2 an image to load.
        File skin = file(call(type("FileUtil"), "getSkinsDir") + "sky.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, 1), "png", skin);
        menu(3, 2);
        assertEquals(2, get(media, "skinType"));
        assertNotNull(get(media, "skinImage"));
        menu(3, 1);
        assertEquals(1, get(media, "skinType"));

        // After rotating to orientation 1, the navigator opened with SELECT and moved with LEFT
        // lands on top-level index 5; BACK closes it.
        menu(4, 2);
        assertEquals(1, get(media, "orientation"));
        key(SELECT);
        key(LEFT);
        assertEquals(5, ((int[]) get(get(midlet, "navigator"), "selection"))[0]);
        key(BACK);

        // While the backlight is on, the Siemens Light class reports on; it is loaded through the
        // midlet's class loader, so the same class the program uses is read.
        menu(4, 1);
        assertEquals(true, call(media, "isBacklightOn"));
        assertEquals(true, get(Class.forName("com.siemens.mp.game.Light", true,
            midlet.getClass().getClassLoader()), "on"));
        menu(4, 1);
        assertEquals(false, call(media, "isBacklightOn"));
    }

    @Test
    public void trackInfoAndStatusLine() throws Exception {
        // The wav(300) song is added at index 3. UP from index 0 moves the cursor to it, so the
        // info alert names the song and its folder.
        write("c/music/d.wav", wav(300));
        call(media, "addSong", "c/music", "d.wav");
        key(UP);
        menu(4, 4);
        String info = ((Alert) shown(Alert.class)).getString();
        assertTrue(info, info.indexOf("d.wav") >= 0 && info.indexOf("c/music") >= 0);
        // resume returns from the alert to the player before the song is started.
        call(midlet, "resume");
        waitShown(media);
        call(media, "playSongAt", 3);
        menu(4, 4);
        info = ((Alert) shown(Alert.class)).getString();
        // While the song plays, the info text ends with its duration, 0:30.
        assertTrue(info, info.endsWith("/0:30"));
        call(media, "stop");

        // The status line shows right after input and hides once lastKeyTime is over 10 s old.
        // Raising the hide time to 15 s shows it again for the same 11 s gap, and
        // setShowInfo(false) hides it even just after a key press.
        assertEquals(true, call(media, "isInfoVisible"));
        set(media, "lastKeyTime", System.currentTimeMillis() - 11000);
        assertEquals(false, call(media, "isInfoVisible"));
        call(media, "setHideAfterSeconds", 15);
        assertEquals(true, call(media, "isInfoVisible"));
        call(media, "setShowInfo", false);
        key(DOWN);
        assertEquals(false, call(media, "isInfoVisible"));
    }

    @Test
    public void playlistsOpenClearSaveAndRestart() throws Exception {
        // rock.pl lists c.mid and then a.mid, one path per line.
        String dir = (String) call(type("FileUtil"), "getPlaylistsDir");
        write(dir + "rock.pl", "c/music/c.mid\nc/music/a.mid\n".getBytes());
        call(media, "playSongAt", 2);
        // The menu index of rock.pl is looked up through FileUtil.listFiles, so the test does not
        // depend on listing order.
        menu(2, 0, java.util.Arrays.asList((String[]) call(type("FileUtil"), "listFiles", dir)).indexOf("rock.pl"));
        assertEquals(dir + "rock.pl", call(media, "getPlaylistPath"));
        assertEquals(2, call(media, "getSongCount"));
        // Opening a list resets playingIndex to -1, even though index 2 was playing.
        assertEquals(-1, get(media, "playingIndex"));
        assertEquals("c.mid", ((String[]) call(media, "getSongNames"))[0]);
        // Adding b.mid, raising the volume to 60 and choosing list mode 2 set up the restart,
        // which checks that the list, its three songs and both settings come back.
        call(media, "addSong", "c/music", "b.mid");
        menu(0, 2, 0);
        menu(0, 0, 2);

        call(type("ElsaRex"), "exit");
        start();
        waitLoaded();
        media = get(midlet(), "mediaScreen");
        assertEquals(dir + "rock.pl", call(media, "getPlaylistPath"));
        assertEquals(3, call(media, "getSongCount"));
        assertEquals(60, get(media, "volume"));
        assertEquals(2, get(media, "listMode"));

        call(media, "playSongAt", 1);
        // Item 0,4 clears the list and truncates its file to zero bytes; item 0,5 saves, writing
        // one path per line with a trailing newline.
        menu(0, 4);
        assertEquals(0, call(media, "getSongCount"));
        assertEquals(-1, get(media, "playingIndex"));
        assertEquals(0, file(dir + "rock.pl").length());
        call(media, "addSong", "c/music", "a.mid");
        menu(0, 5);
        assertEquals("c/music/a.mid\n", new String(java.nio.file.Files.readAllBytes(
            file(dir + "rock.pl").toPath())));
    }

    @Test
    public void publishPutsTheListIntoTheTextBox() throws Exception {
        // Publishing numbers the songs from 1, one per line.
        menu(4, 0);
        assertEquals("1. a.mid\n2. b.mid\n3. c.mid\n", ((TextBox) shown(TextBox.class)).getString());
    }

    @Test
    public void settingsFormShowsAppliesAndKeepsItsValues() throws Exception {
        // menu(5) opens the settings form, which is held in the aboutScreen field.
        menu(5);
        Object form = get(midlet, "aboutScreen");
        waitShown(form);
        javax.microedition.lcdui.ChoiceGroup repeat = (javax.microedition.lcdui.ChoiceGroup) get(form, "repeatGroup");
        // The repeat box starts unchecked; once checked and confirmed with OK, it gives repeat
        // mode 2.
        assertFalse(repeat.isSelected(0));
        repeat.setSelectedIndex(0, true);
        ((javax.microedition.lcdui.ChoiceGroup) get(form, "fontSizeGroup")).setSelectedIndex(2, true);
        ((javax.microedition.lcdui.ChoiceGroup) get(form, "speedGroup")).setSelectedIndex(3, true);
        ((javax.microedition.lcdui.ChoiceGroup) get(form, "offsetGroup")).setSelectedIndex(13, true);
        command(form, Command.OK);
        waitShown(media);
        // Offset choice 13 is expected to show the clock in GMT-12, and speed choice 3 to give a
        // scroll delay of 6000.
        java.text.SimpleDateFormat clock = new java.text.SimpleDateFormat("HH:mm");
        clock.setTimeZone(java.util.TimeZone.getTimeZone("GMT-12"));
        assertEquals(clock.format(new java.util.Date()), call(type("EbookCanvas"), "formatCurrentTime"));
        assertEquals(2, call(media, "getRepeatMode"));
        assertEquals(2, call(media, "getFontSizeIndex"));
        assertEquals(6000, call(get(midlet, "ebookCanvas"), "getScrollDelay"));

        // Changing the language brings up an alert that must be dismissed before the player comes
        // back active.
        menu(5);
        ((javax.microedition.lcdui.ChoiceGroup) get(form, "languageGroup")).setSelectedIndex(1, true);
        command(form, Command.OK);
        dismiss();
        waitShown(media);
        assertEquals(true, get(media, "active"));

        // After a restart the second language's title, repeat, font size and scroll delay all
        // persist.
        call(type("ElsaRex"), "exit");
        start();
        waitLoaded();
        media = get(midlet(), "mediaScreen");
        assertEquals("设置", get(type("LangStrings"), "settingsTitle"));
        assertEquals(true, call(media, "isRepeat"));
        assertEquals(2, call(media, "getFontSizeIndex"));
        assertEquals(6000, call(get(midlet(), "ebookCanvas"), "getScrollDelay"));
    }

    @Test
    public void readerKeysDriveThisPlayer() throws Exception {
        // In the reader, 6 and 8 pressed while # is held act on the player: b.mid becomes the
        // track and the volume reads 40.
        menu(1);
        Object reader = get(midlet, "ebookCanvas");
        waitShown(reader);
        display().keyPressed('#');
        key('6');
        key('8');
        display().keyReleased('#');
        settle();
        assertEquals("b.mid", call(media, "getTrackName"));
        assertEquals(40, get(media, "volume"));
        // Without #, 5 toggles pause and play, * sets repeat mode 1, and 7 stops.
        key('5');
        assertEquals(2, state());
        key('5');
        assertEquals(1, state());
        key('*');
        assertEquals(1, call(media, "getRepeatMode"));
        key('7');
        assertEquals(0, state());
        // The reader's info shows only while 1 is held down.
        display().keyPressed('1');
        settle();
        assertEquals(true, get(reader, "showInfo"));
        display().keyReleased('1');
        settle();
        assertEquals(false, get(reader, "showInfo"));
    }

    @Test
    public void autoOffEndsTheProgramAfterItsInterval() throws Exception {
        // With auto-off at 60 s, the program is still running after 0.7 s; once lastKeyTime is set
        // 61 s back, it ends within the next 0.7 s.
        call(media, "setIntervalSeconds", 60);
        Thread.sleep(700);
        assertNotNull(get(type("ElsaRex"), "instance"));
        set(media, "lastKeyTime", System.currentTimeMillis() - 61000);
        Thread.sleep(700);
        assertNull(get(type("ElsaRex"), "instance"));
    }
}
