/*
 * Checks that a start after wipe() asks for a language (langType -1), that picking the second
 * entry loads the Chinese strings, and that after exit the next start reads choice 1 back.
 */
package elsarex;

import static elsarex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void firstStartAsksForTheLanguageAndTheNextStartRemembersIt() throws Exception {
        wipe();
        Object midlet = start();
        assertEquals(-1, get(get(midlet, "splashScreen"), "langType"));
        key(DOWN);
        key(SELECT);
        waitLoaded();
        assertEquals("简体中文", ((String[]) get(type("LangStrings"), "languageNames"))[1]);
        assertEquals("菜单", get(type("LangStrings"), "softKeyLeft"));

        menu(7);
        assertNull(get(type("ElsaRex"), "instance"));

        midlet = start();
        assertEquals(1, get(get(midlet, "splashScreen"), "langType"));
        waitLoaded();
        assertEquals("退出", get(type("LangStrings"), "menuExit"));
    }
}
