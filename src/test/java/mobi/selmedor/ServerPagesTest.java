/*
 * Drives the running MIDlet with key presses and commands from its main menu, and checks screens
 * filled from the server's answers: the help page, the about page, the licence refusal and the
 * report of a missing title. Results are read off the current screen, either its stringData field
 * or the error message shown on it. The last test installs a default uncaught-exception handler
 * and removes it again, so it can show that no thread died while the failure was handled.
 */
package mobi.selmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import mobi.calnovan.ResourceBundle;

/**
 * Help, About, the licence refusal and the error report, against the stand-in server.
 */
public class ServerPagesTest extends MidletHarness {

    /**
     * Matched as a prefix, so text the MIDlet adds after it does not affect the check.
     */
    static final String REFUSAL = "The license server refused the request: no license was found for this device.";

    @Test
    public void helpShowsTheServersHelpPage() throws Exception {
        awaitMenu(MenuForm.class, "Help");
        // Key 4 on the main menu opens Help.
        key(Canvas.KEY_NUM4);
        awaitRecord("Help");
        // The record screen keeps the server's text in its stringData field, read by reflection.
        assertTrue(((String) field(current(), "stringData")).startsWith("Press a number key to open an entry"));
        command("Main Menu");
        awaitMenu(MenuForm.class, "Help");
    }

    @Test
    public void aboutIsAskedForWithTheMidletName() throws Exception {
        awaitMenu(MenuForm.class, "About");
        // Key 5 opens About.
        key(Canvas.KEY_NUM5);
        awaitRecord("About");
        // The closing sentence names MobiViewer, which shows that the MIDlet sent its name and the
        // server put it into the page.
        assertTrue(((String) field(current(), "stringData")).endsWith("This about page was requested by MobiViewer."));
        command("Main Menu");
        awaitMenu(MenuForm.class, "About");
    }

    @Test
    public void theLicenceServerRefusesTitlesAndLicenceDetails() throws Exception {
        // Keys 1 and 3 lead to licence requests, and the refusal is expected for both.
        for (int entry : new int[] {Canvas.KEY_NUM1, Canvas.KEY_NUM3}) {
            awaitMenu(MenuForm.class, "About");
            key(entry);
            await("the refusal on the main menu", () -> errorMessage() != null && errorMessage().startsWith(REFUSAL));
            // The refusal appears over the main menu, which stays current.
            awaitMenu(MenuForm.class, "About");
            key(Canvas.KEY_NUM9); // any key dismisses the alert
            await("the alert to go", () -> errorMessage() == null);
        }
    }

    @Test
    public void aMissingTitleIsReportedToTheServer() throws Exception {
        // Two titles are put on the menu as if licensed; T9 is one the server does not hold.
        behindLicence("T1", "Body Reference", "T9", "Not on the server");
        List<Throwable> uncaught = new Vector<>();
        // Collects exceptions that escape any thread, so the test can assert that none did; the
        // finally block restores the default.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            awaitMenu(MenuForm.class, "About");
            key(Canvas.KEY_NUM1);
            awaitMenu(TitleForm.class, "Not on the server");
            key(Canvas.KEY_NUM2);
            await("the not-found message", () -> errorMessage() != null);
            // The shown message is the http_not_found resource text followed by the response code
            // and the exception number 7.
            assertEquals(ResourceBundle.get("http_not_found") + "(404) (#7) ", errorMessage());
            awaitMenu(TitleForm.class, "Not on the server");
            // The failure is also sent to the server as an error report, and that report must
            // carry the 404.
            await("the error report", () -> errorReports().contains("Response code : 404"));
            assertEquals("threads that died", List.of(), uncaught); // the main page's data thread stops
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        // Clears the titles set up above so that later tests don't see them.
        MidpForm.titles = null;
    }
}
