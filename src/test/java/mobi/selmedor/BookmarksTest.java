/*
 * Drives the bookmark features through the harness: adding a bookmark from a record with the star
 * key, paging and opening bookmarks from the list, deleting after a Yes/No question, and showing
 * record-store failures. JUnit runs the harness's @Before first, so each test starts on the main
 * menu and then with an emptied bookmark store. Bookmarks are seeded by writing the store
 * directly, and the final count is checked by reading it back.
 */
package mobi.selmedor;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

import mobi.calnovan.ResourceBundle;
import mobi.lorronia.BookmarkRecordStore;
import mobi.tormerix.MenuItem;

public class BookmarksTest extends MidletHarness {

    @Before
    public void noBookmarks() throws Exception {
        // The store is emptied and closed before the MIDlet opens it, so bookmarks from earlier
        // tests change neither the counts nor the names that must be unique.
        BookmarkRecordStore store = new BookmarkRecordStore();
        store.deleteAll();
        store.close();
    }

    static TextField nameField() {
        // The bookmark form's first item is the name field, which starts out holding the record's
        // title.
        return (TextField) ((Form) current()).get(0);
    }

    @Test
    public void addABookmarkFromARecord() throws Exception {
        openMainPage1();
        pick("Quick start");
        awaitRecord("Quick start");
        key(Canvas.KEY_STAR);
        await("the bookmark form", () -> current() instanceof Form);
        assertEquals("Quick start", nameField().getString());

        Form first = (Form) current();
        // A one-letter name is not saved: the same kind of form comes back, and comparing with the
        // first form object tells the rebuilt form from the one still shown.
        nameField().setString("Q");
        command("Select");
        await("the form built afresh", () -> current() instanceof Form && current() != first);
        nameField().setString("Start here");
        command("Select");
        awaitRecord("Quick start");

        key(Canvas.KEY_STAR);
        await("the bookmark form", () -> current() instanceof Form);
        // A name already used gives the bookmark_not_unique alert, after which the form is back;
        // Back then leaves without saving, which is why the store ends with exactly one bookmark.
        nameField().setString("Start here");
        command("Select");
        awaitAlert("bookmark_not_unique");
        dismissAlert();
        await("the bookmark form", () -> current() instanceof Form);
        command("Back");
        awaitRecord("Quick start");

        assertEquals(1, new BookmarkRecordStore().get().size());
    }

    @Test
    public void theListPagesAndOpensABookmarkedRecord() throws Exception {
        behindLicence("T1", "Body Reference", "T2", "Second title");
        BookmarkRecordStore store = new BookmarkRecordStore();
        // Ten bookmarks, record ids 201 to 210; only 201 points at T3, a title behindLicence did
        // not put in.
        for (int id = 201; id <= 210; id++)
            store.add(id == 201 ? "T3" : "T1", Integer.toString(id), "Bone " + id); // T3 is no title held
        store.close();
        pick("Bookmarks");
        // The ten bookmarks need two pages: nine rows plus the more entry make ten, and the second
        // page holds the single remaining bookmark, Bone 201.
        awaitMenu(BookmarksForm.class, "Bone 205");
        assertEquals(10, entries().length);
        pick(ResourceBundle.get("more"));
        await("the second page", () -> current() instanceof MenuItem && entries().length == 1);
        pick("Bone 201");
        // A bookmark whose title is not among those held gives bookmark_title_missing, then the
        // same page of the list returns.
        awaitAlert("bookmark_title_missing");
        dismissAlert();
        awaitMenu(BookmarksForm.class, "Bone 201");
        // Back from the second page goes to the first, not out of the list.
        command("Back");
        awaitMenu(BookmarksForm.class, "Bone 204");
        pick("Bone 204");
        // Record 204 of T1 in the served content is the one titled Temporal bone.
        awaitRecord("Temporal bone");
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        behindLicence("T1", "Body Reference");
        BookmarkRecordStore store = new BookmarkRecordStore();
        store.add("T1", "101", "Heart");
        store.add("T1", "102", "Lungs");
        store.close();
        pick("Bookmarks");
        awaitMenu(BookmarksForm.class, "Lungs");
        // The star key on the list asks first; No must bring back the list's own commands and
        // delete nothing.
        key(Canvas.KEY_STAR);
        await("the question", () -> hasCommand("Yes") && hasCommand("No"));
        command("No");
        await("the list's commands", () -> hasCommand("Select") && !hasCommand("Yes"));
        String[] both = entries();
        // Down moves the highlight to the second entry, so the next star deletes that one and the
        // first entry alone remains.
        gameKey(Canvas.DOWN);
        key(Canvas.KEY_STAR);
        await("the question", () -> hasCommand("Yes"));
        command("Yes"); // deletes the second, chosen with Down
        await("the list without it", () -> current() instanceof MenuItem
                && Arrays.asList(entries()).equals(Arrays.asList(both[0])));
        key(Canvas.KEY_STAR);
        await("the question", () -> hasCommand("Yes"));
        command("Yes");
        // Deleting the last bookmark leaves no entries; the list then holds the no_bookmarks text
        // in its errorStr field instead.
        await("the empty list", () -> ResourceBundle.get("no_bookmarks").equals(field(current(), "errorStr")));
    }

    @Test
    public void recordStoreErrorsShowOnTheMainMenuOrOverTheBookmarkForm() throws Exception {
        behindLicence("T1", "Body Reference");
        MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        Map<String, RecordStoreException> failures = new HashMap<>();
        failures.put("drm", new RecordStoreException("no room"));
        // The proxy throws the exception mapped to a store name when that store is opened and
        // forwards every other call, so failures can be switched on per store while the test runs.
        RecordStoreManager failing = (RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("openRecordStore") && failures.containsKey(args[0]))
                        throw failures.get(args[0]);
                    return method.invoke(stores, args);
                });
        // The emulator itself is wrapped so that getRecordStoreManager hands out the failing
        // manager.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, method, args) ->
                        method.getName().equals("getRecordStoreManager") ? failing : method.invoke(emulator, args)));
        try {
            // License details needs the drm store; its failure shows record_error over the main
            // menu, and the 9 key clears it here.
            pick("License details");
            await("the record-store message", () -> ResourceBundle.get("record_error").equals(errorMessage()));
            awaitMenu(MenuForm.class, "About");
            key(Canvas.KEY_NUM9);
            await("the alert to go", () -> errorMessage() == null);

            // Now the bookmark store fails to open with RecordStoreFullException, which shows
            // device_is_full over the bookmark form instead of saving.
            failures.put("bookmarks", new RecordStoreFullException());
            openMainPage1();
            pick("Quick start");
            awaitRecord("Quick start");
            key(Canvas.KEY_STAR);
            await("the bookmark form", () -> current() instanceof Form);
            command("Select");
            awaitAlert("device_is_full");
            dismissAlert();
            await("the bookmark form", () -> current() instanceof Form);
            command("Back");
            awaitRecord("Quick start");
        } finally {
            // The real emulator goes back even when an assertion fails, so later tests and the
            // count below open stores normally.
            MIDletBridge.setMicroEmulator(emulator);
        }
        // Nothing was saved, since the only add failed.
        assertEquals(0, new BookmarkRecordStore().get().size());
    }
}
