package mobi.selmedor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;


import mobi.calnovan.ResourceBundle;
import mobi.calrero.MobiViewer;
import mobi.lorronia.Titles;
import mobi.tormerix.MenuItem;
import mobi.tormerix.RecordItem;
import stubs.StubServer;

/**
 * Starts the stand-in server and MobiViewer in MicroEmulator (headless, one JVM per test class)
 * and drives the MIDlet with keys and soft commands as a user would.
 */
public abstract class MidletHarness {

    static ServerSocket server;
    static File errorLog;
    static MobiViewer midlet;

    @BeforeClass
    public static void startMidlet() throws Exception {
        errorLog = File.createTempFile("j2meError", ".log");
        server = StubServer.start(8089, new File("stubs/content.xml"), errorLog);
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
                "src/main/resources/META-INF/MANIFEST.MF", "mobi.calrero.MobiViewer"});
        midlet = (MobiViewer) MIDletBridge.getCurrentMIDlet();
    }

    /** Each test starts on the main menu, reached as the Main Menu command does. */
    @Before
    public void fromTheMainMenu() throws Exception {
        Displayable started = current();
        midlet.getHashtable().remove("errorMessage");
        midlet.getHashtable().put("next", "menu.mobi");
        new Thread(midlet).start();
        await("a new main menu", () -> current() != started);
        awaitMenu(MenuForm.class, "About");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    /** Test code only: titles as if the licence check had passed. */
    static void behindLicence(String... idsAndNames) {
        Vector titles = new Vector();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            Titles title = new Titles();
            title.set("id", new String(idsAndNames[i])); // a new string, as read from an answer
            title.set("name", idsAndNames[i + 1]);
            title.set("locale", "en");
            title.set("searchDataTag", "Search data");
            title.set("searchTitlesTag", "Search titles");
            titles.addElement(title);
        }
        MidpForm.titles = titles;
    }

    /** Behind the licence check, the main menu's first entry, title T1: its main page 1. */
    static void openMainPage1() throws Exception {
        behindLicence("T1", "Body Reference", "T2", "Second title");
        pick("MobiViewer");
        awaitMenu(TitleForm.class, "Body Reference");
        pick("Body Reference");
        awaitMenu(MainPage1Form.class, "Anatomy");
    }

    static Displayable current() {
        return midlet.getDisplay().getCurrent();
    }

    static void key(int keyCode) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
    }

    /** Presses the arrow or select key of this game action (not a digit key that maps to it). */
    static void gameKey(int gameAction) {
        int code = -1;
        while (((Canvas) current()).getGameAction(code) != gameAction)
            code--;
        key(code);
    }

    /** The soft command labelled so on the current screen, or null. */
    static Command findCommand(String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(current()))
            if (((Command) c).getLabel().equals(label))
                return (Command) c;
        return null;
    }

    /** Presses the soft key labelled so on the current screen. */
    static void command(String label) throws Exception {
        Displayable screen = current();
        Command command = findCommand(label);
        if (command == null)
            fail("no command " + label + " on " + screen);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(command, screen);
    }

    /** Waits for an alert showing the text of this message key. */
    static void awaitAlert(String key) throws Exception {
        await("the " + key + " alert", () -> current() instanceof Alert
                && ResourceBundle.get(key).equals(((Alert) current()).getString()));
    }

    /** Dismisses the alert on screen, as its Done soft key does. */
    static void dismissAlert() {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(Alert.DISMISS_COMMAND, current());
    }

    static boolean hasCommand(String label) throws Exception {
        return findCommand(label) != null;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds and the screen has stayed the same for 600 ms. */
    static void await(String what, Condition condition) throws Exception {
        Displayable seen = null;
        int still = 0;
        for (int i = 0; i < 200; i++) {
            boolean holds = condition.holds();
            still = holds && current() == seen ? still + 1 : 0;
            seen = current();
            if (still == 6 && condition.holds())
                return;
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what + "; showing " + current() + (current() instanceof MenuItem
                ? " of " + field(current(), "form") + " " + Arrays.asList(entries()) : "") + ", error " + errorMessage());
    }

    static Object field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The entries of the menu on screen, without their number labels. */
    static String[] entries() {
        String[] array = (String[]) field(current(), "array");
        String[] entries = new String[array == null ? 0 : array.length];
        for (int i = 0; i < entries.length; i++)
            entries[i] = array[i].substring(array[i].indexOf(". ") + 2);
        return entries;
    }

    /** Waits for a menu of the given form class holding this entry. */
    static void awaitMenu(Class<?> form, String entry) throws Exception {
        await(form.getSimpleName() + " with " + entry, () -> current() instanceof MenuItem
                && form.isInstance(field(current(), "form")) && Arrays.asList(entries()).contains(entry));
    }

    static void awaitRecord(String title) throws Exception {
        await("record " + title, () -> current() instanceof RecordItem && title.equals(((RecordItem) current()).screenTitle));
    }

    /** Presses the digit of this entry of the menu on screen (the tenth is 0). */
    static void pick(String entry) {
        int row = Arrays.asList(entries()).indexOf(entry);
        assertTrue(entry + " in " + Arrays.asList(entries()), row >= 0);
        key(row == 9 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM1 + row);
    }

    /** Paints the screen on show onto an image, as the display does; fails unless painting ends. */
    static Image painted() throws Exception {
        Displayable screen = current();
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        Method paint = Canvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        FutureTask<Object> painting = new FutureTask<>(() -> paint.invoke(screen, image.getGraphics()));
        Thread painter = new Thread(painting);
        painter.setDaemon(true);
        painter.start();
        painting.get(5, TimeUnit.SECONDS);
        return image;
    }

    /** The display as last drawn. */
    static Image screen() {
        return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    }

    /** Whether the image holds an alert's red text. */
    static boolean showsAlert(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return Arrays.stream(pixels).anyMatch(p -> (p & 0xffffff) == 0xff0000);
    }

    static String errorMessage() {
        return (String) midlet.getHashtable().get("errorMessage");
    }

    static String errorReports() throws Exception {
        return new String(Files.readAllBytes(errorLog.toPath()));
    }
}
