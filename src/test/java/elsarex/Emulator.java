package elsarex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs ElsaRex in MicroEmulator (Headless) inside the test JVM, as the emulator loads it, and
 * reaches its objects by reflection: the MIDlet's classes belong to the emulator's class loader.
 */
public class Emulator {
    public static final int LEFT_SOFT = -21, RIGHT_SOFT = -22, BACK = -8, SELECT = -5;
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /** A file of the emulator's file system (roots "c/" and "e/") in this test JVM's home. */
    public static File file(String path) {
        return new File(System.getProperty("user.home"), ".microemulator/filesystem/" + path);
    }

    /** Forgets records and files of an earlier run. */
    public static void wipe() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Starts ElsaRex and waits for its first screen. */
    public static Object start() throws Exception {
        file("c").mkdirs();
        file("e").mkdirs();
        // The MIDlet of an earlier start is kept so the wait below does not mistake it for the new
        // one.
        Object old = midlet();
        Headless.main(new String[] {"--device", "org/microemu/device/default/elsarex.xml",
            "--impl", "org.microemu.cldc.file.FileSystem", "--rms", "file", "elsarex.ElsaRex"});
        // Waits at most 100 × 100 ms. After that it returns whatever MIDlet is current, without
        // failing.
        for (int i = 0; i < 100 && (midlet() == old || !midlet().getClass().getName().equals("elsarex.ElsaRex")
            || get(midlet(), "splashScreen") == null); i++) {
            Thread.sleep(100);
        }
        return midlet();
    }

    /** Starts ElsaRex and picks the language at index lang on the splash menu (first start). */
    public static Object startWithLanguage(int lang) throws Exception {
        Object midlet = start();
        // The language is reached by pressing DOWN lang times from the first item.
        for (int i = 0; i < lang; i++) {
            key(DOWN);
        }
        key(SELECT);
        waitLoaded();
        return midlet;
    }

    /** Waits until the MIDlet's loader thread has shown the main screen for the last time. */
    public static void waitLoaded() throws Exception {
        waitShown(waitFor(midlet(), "mediaScreen"));
        // Waits up to 10 s for the loader field to clear, since it may show the main screen more
        // than once.
        for (int i = 0; i < 100 && get(midlet(), "loader") != null; i++) {
            Thread.sleep(100);
        }
        settle();
    }

    public static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static Object waitFor(Object obj, String field) throws Exception {
        for (int i = 0; i < 100; i++) {
            Object value = get(obj, field);
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + field);
    }

    /** Waits until the screen is the one on the display. */
    public static void waitShown(Object screen) throws Exception {
        for (int i = 0; i < 100 && current() != screen; i++) {
            Thread.sleep(100);
        }
        if (current() != screen) {
            throw new AssertionError(screen + " not shown");
        }
    }

    /** Waits until a screen of that type is on the display, and returns it. */
    public static Object shown(Class type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(current()); i++) {
            Thread.sleep(100);
        }
        assertTrue(type + " not shown", type.isInstance(current()));
        return current();
    }

    /** Dismisses the alert on the display, as its OK key does. */
    public static void dismiss() throws Exception {
        Alert alert = (Alert) shown(Alert.class);
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        settle();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the current screen, and waits until the MIDlet has handled it and shown the screen it asked for. */
    public static void key(int code) throws Exception {
        // The second settle waits for work that the key handler itself queued on the event thread.
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
        settle();
    }

    /** Waits until the MIDlet's event thread has handled the events sent so far. */
    public static void settle() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after events already queued, so the latch opens once they are handled.
        Display.getDisplay((MIDlet) midlet()).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        Object midlet = midlet();
        for (int i = 0; i < 100 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
            // Stops waiting early once the MIDlet's static instance is gone, as after an exit.
            if (get(midlet.getClass(), "instance") == null) {
                return;
            }
        }
    }

    /** Opens the navigator and walks it with the arrows, turned with the screen: each number is the item to pick at that level. */
    public static void menu(int... items) throws Exception {
        Object navigator = get(midlet(), "navigator");
        Object screen = current();
        // The main screen keeps its turn in orientation, other screens in rotation. The arrow
        // table gives the key that moves down the menu on a screen turned that way.
        int turn = (Integer) get(screen, screen == get(midlet(), "mediaScreen") ? "orientation" : "rotation");
        key(SELECT);
        for (int i = 0; i < items.length; i++) {
            // Each level gets at most 60 presses to reach its item.
            for (int k = 0; k < 60 && ((int[]) get(navigator, "selection"))[i] != items[i]; k++) {
                key(new int[] {DOWN, LEFT, UP, RIGHT}[turn]);
            }
            key(SELECT);
        }
    }

    /** Runs the screen's command of the given type, or the one held in its field. */
    public static void command(Object screen, int type) {
        ((CommandListener) screen).commandAction(new Command("", type, 1), (Displayable) screen);
    }

    public static void command(Object screen, String field) throws Exception {
        ((CommandListener) screen).commandAction((Command) get(screen, field), (Displayable) screen);
    }

    public static Object get(Object obj, String name) throws Exception {
        // Walks superclasses to reach private fields declared in parents. Passing a Class reads a
        // static field.
        for (Class c = obj instanceof Class ? (Class) obj : obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(obj instanceof Class ? null : obj);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static void set(Object obj, String name, Object value) throws Exception {
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls the method of that name and number of arguments, public or not. */
    public static Object call(Object obj, String name, Object... args) throws Exception {
        for (Class c = obj instanceof Class ? (Class) obj : obj.getClass(); c != null; c = c.getSuperclass()) {
            Method[] methods = c.getDeclaredMethods();
            for (int i = 0; i < methods.length; i++) {
                // Overloads with the same argument count resolve to whichever getDeclaredMethods
                // lists first, an order Java does not fix.
                if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                    methods[i].setAccessible(true);
                    return methods[i].invoke(obj instanceof Class ? null : obj, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the running MIDlet, for its static members. */
    public static Class type(String name) throws Exception {
        // Loaded through the MIDlet's loader. The test's own copy of a class would be a different
        // class there.
        return midlet().getClass().getClassLoader().loadClass("elsarex." + name);
    }

    /** Writes a file of the emulator's file system. */
    public static File write(String path, byte[] data) throws Exception {
        File file = file(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A mono 8 kHz 8-bit WAV file of the given length in tenths of a second. */
    public static byte[] wav(int tenths) {
        int n = 800 * tenths;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte PCM header: mono, 8000 Hz, byte rate 8000 at offset 28, block align 1, 8
        // bits. Example: tenths 10 gives 8000 data bytes, one second.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
            .putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            // 8-bit WAV is unsigned, so samples swing by 60 around 128.
            b.put((byte) (128 + 60 * Math.sin(i / 5.0)));
        }
        return b.array();
    }

    /** A MIDI file holding one note of the given length in seconds: the host plays MIDI in real time. */
    public static byte[] midi(int seconds) throws Exception {
        // 480 ticks per quarter at the MIDI default of 120 beats per minute is 960 ticks per
        // second. The velocity of 1 keeps the note almost silent.
        Sequence sequence = new Sequence(Sequence.PPQ, 480);
        Track track = sequence.createTrack();
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 1), 0));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 960L * seconds));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 0, out);
        return out.toByteArray();
    }
}
