/*
 * Checks the main menu the MIDlet starts on, with its five entries and title, and that Exit asks
 * before ending. The question replaces the soft commands with Yes and No, and No brings back
 * Select and Exit. To see the MIDlet end, the emulator is wrapped in a proxy that records each
 * method name called and forwards the call, so the test waits for notifyDestroyed.
 */
package mobi.selmedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import mobi.calnovan.ResourceBundle;

public class MainMenuTest extends MidletHarness {

    @Test
    public void startShowsTheMenuAndExitAsksFirst() throws Exception {
        // auto_drm does not start with carrier and is no list: licence details shown, title first
        awaitMenu(MenuForm.class, "About");
        assertArrayEquals(new String[] {"MobiViewer", "Bookmarks", "License details", "Help", "About"}, entries());
        // screenTitle is read as a public field of the menu screen and must hold the main_menu
        // text.
        assertEquals(ResourceBundle.get("main_menu"), current().getClass().getField("screenTitle").get(current()));

        command("Exit");
        assertTrue(hasCommand("Yes"));
        assertFalse(hasCommand("Select"));
        command("No");
        assertTrue(hasCommand("Select"));
        assertTrue(hasCommand("Exit"));

        command("Exit");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        List<String> calls = new ArrayList<>();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(emulator, args);
                }));
        gameKey(Canvas.FIRE); // the select key while it asks answers yes
        await("the MIDlet to end", () -> calls.contains("notifyDestroyed"));
    }
}
