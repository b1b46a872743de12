/*
 * Walks title T1 through the title list, the three chained main pages, subject, category and name
 * lists, records, both searches and custom categories, checking entries, paging, the Back, Home,
 * Titles and Next commands and the error alerts. Menus page by nine entries with a more entry in
 * the tenth row, picked with the 0 key. Records are checked through their fields read by
 * reflection and by painting the screen on a separate thread, which fails if painting does not end
 * within five seconds. Alerts are found as red pixels in the display image.
 */
package mobi.selmedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import mobi.calnovan.ResourceBundle;
import mobi.tormerix.RecordData;
import mobi.tormerix.RecordItem;

/**
 * Browsing title T1 of the stand-in, behind the licence check (titles put in by the test).
 */
public class BrowseTest extends MidletHarness {

    /**
     * Main page 1 of title T1 as served, in order; two tests compare it in full.
     */
    static final String[] MAIN_PAGE_1 = {"Anatomy", "First aid", "Quick start", "Favourites", "Bones one by one",
            "Search data", "Search titles", "Next"};

    @Test
    public void titlesPageByNineAndOpenMainPage1() throws Exception {
        // Eleven titles: the first page shows nine with the more entry at index 9, and the second
        // page the remaining two.
        behindLicence("T1", "Body Reference", "T2", "Two", "T3", "Three", "T4", "Four", "T5", "Five", "T6", "Six",
                "T7", "Seven", "T8", "Eight", "T9", "Nine", "T10", "Ten", "T11", "Eleven");
        pick("MobiViewer");
        awaitMenu(TitleForm.class, "Nine");
        assertEquals(ResourceBundle.get("more"), entries()[9]);
        pick(ResourceBundle.get("more"));
        awaitMenu(TitleForm.class, "Ten");
        assertArrayEquals(new String[] {"Ten", "Eleven"}, entries());
        // Back from the second page of titles returns to the first page, not to the main menu.
        command("Back");
        awaitMenu(TitleForm.class, "Nine");
        pick("Body Reference");
        awaitMenu(MainPage1Form.class, "Anatomy");
        assertArrayEquals(MAIN_PAGE_1, entries());
    }

    @Test
    public void aSingleTitleOpensMainPage1AtOnce() throws Exception {
        // With a single title the title list is skipped and main page 1 opens at once.
        behindLicence("T1", "Body Reference");
        pick("MobiViewer");
        awaitMenu(MainPage1Form.class, "Anatomy");
    }

    @Test
    public void mainPagesChainAndHomeAndTitlesCommands() throws Exception {
        openMainPage1();
        pick("Next");
        awaitMenu(MainPage2Form.class, "Physiology");
        // Each main page but the last ends with Next; page 3 has none.
        assertArrayEquals(new String[] {"Physiology", "Search data", "Search titles", "Next"}, entries());
        pick("Next");
        awaitMenu(MainPage3Form.class, "Glossary");
        assertArrayEquals(new String[] {"Glossary", "Search data", "Search titles"}, entries());
        command("Home");
        awaitMenu(MainPage1Form.class, "Anatomy");
        // Titles lists both held titles again, because behindLicence gave two.
        command("Titles");
        awaitMenu(TitleForm.class, "Second title");
    }

    @Test
    public void mainPage1ShownAgainListsAndOpensItsOwnCustomCategories() throws Exception {
        openMainPage1();
        pick("Next");
        // Page 2 is visited first, so that page 1 shown again must list its own entries rather
        // than keep page 2's.
        awaitMenu(MainPage2Form.class, "Physiology");
        command("Home");
        awaitMenu(MainPage1Form.class, "Anatomy");
        assertArrayEquals(MAIN_PAGE_1, entries()); // not page 2's, which has none
        pick("Favourites");
        awaitMenu(CustomCategoryForm.class, "Jaw");
    }

    @Test
    public void listsLeadDownToRecords() throws Exception {
        openMainPage1();
        pick("Anatomy");
        awaitMenu(SubjectsMainForm.class, "Head");
        pick("Head");
        awaitMenu(CategoryForm.class, "Bones of the head");
        pick("Bones of the head");
        awaitMenu(NamesForm.class, "Skull");
        // Bones of the head has twelve names: nine plus the more entry on the first page, three on
        // the second.
        assertEquals(10, entries().length);
        pick(ResourceBundle.get("more"));
        awaitMenu(NamesForm.class, "Hyoid bone");
        assertArrayEquals(new String[] {"Mandible", "Zygomatic bone", "Hyoid bone"}, entries());
        command("Back");
        awaitMenu(NamesForm.class, "Skull");
        command("Back");
        awaitMenu(CategoryForm.class, "Nerves of the head");
        pick("Nerves of the head");
        awaitMenu(NamesForm.class, "Cranial nerves");
        pick("Other nerves"); // holds nothing: back, not this list again
        awaitMenu(CategoryForm.class, "Nerves of the head");
        pick("Nerves of the head");
        awaitMenu(NamesForm.class, "Cranial nerves");
        pick("Spinal nerves");
        awaitMenu(NamesForm.class, "Cervical nerves");
        pick("Cervical nerves");
        awaitRecord("Cervical nerves");
        // A record's text arrives with its markup taken out; the stringData field holds what is
        // drawn.
        assertEquals("Eight cervical nerves leave the neck.", field(current(), "stringData"));
    }

    /** Behind the licence check: Anatomy, Chest, the names of Organs of the chest. */
    static void openOrgansOfTheChest() throws Exception {
        // Shared by tests that start from the names list of Organs of the chest, whose first row
        // is the long name.
        openMainPage1();
        pick("Anatomy");
        awaitMenu(SubjectsMainForm.class, "Chest");
        pick("Chest");
        awaitMenu(CategoryForm.class, "Organs of the chest");
        pick("Organs of the chest");
        awaitMenu(NamesForm.class, "Heart");
    }

    @Test
    public void aLongNameIsWrappedAndItsRecordKeepsItsTextAndStopsScrollingItsTitleWhenLeft() throws Exception {
        String name = "Pneumonoultramicroscopicsilicovolcanoconiosis"; // wider than the screen
        openOrgansOfTheChest();
        // The first row is wider than the screen and has no space, so WrapLine must break
        // mid-word; painted fails if that loop never ends.
        painted(); // the highlighted first row is wrapped mid-word
        pick(name);
        awaitRecord(name);
        // The em dash survives only if the answer is decoded as UTF-8.
        assertEquals("A lung disease from fine silica dust \u2014 the longest word in the dictionary. If breathing"
                + " stops, begin resuscitation.", field(current(), "stringData")); // the answer is UTF-8
        painted();
        // The record's title scrolls on its own thread; it must end once Back leaves the record,
        // or it would keep running behind the list.
        Thread title = (Thread) field(current(), "titleThread");
        assertTrue("the title scrolls", title.isAlive());
        command("Back");
        awaitMenu(NamesForm.class, name);
        await("the title thread to end", () -> !title.isAlive());
    }

    @Test
    public void aTitleFollowingALongerOneComesRoundAgainAndItsAlertsLeaveTheScreenWhenDismissed() throws Exception {
        String name = "Cardiopulmonary resuscitation";
        openOrgansOfTheChest();
        pick("Pneumonoultramicroscopicsilicovolcanoconiosis");
        awaitRecord("Pneumonoultramicroscopicsilicovolcanoconiosis");
        Font bold = (Font) field(current(), "bold");
        // Twice the width of W is taken as the clip margin the title scrolls within.
        int adjust = bold.stringWidth("W") * 2; // the title's clip margin
        // Paints until the long title's offset has scrolled so far that a title of name's width
        // placed at that offset would be fully out of view, e.g. offset -300 with a width of 200
        // gives -100 below the margin.
        while ((Integer) field(current(), "titleX") + bold.stringWidth(name) >= adjust)
            painted(); // the longer title scrolls on past where the next one restarts
        key(Canvas.KEY_POUND); // its link
        awaitRecord(name);
        painted();
        // The next record's title must start again in view rather than keep the offset the longer
        // title had reached.
        assertTrue("the title comes round", (Integer) field(current(), "titleX") + bold.stringWidth(name) >= adjust);

        // Fire on the last record of First aid shows the last-record alert, seen as red text in
        // the display image.
        gameKey(Canvas.FIRE); // the last record of First aid
        await("the last-record alert on screen", () -> showsAlert(screen()));
        // The 1 key dismisses the alert on a record, and the red text must leave the screen too.
        key(Canvas.KEY_NUM1);
        await("the alert gone", () -> !showsAlert(screen()));
        key(Canvas.KEY_POUND); // its link leads to a record the stand-in lacks
        await("the not-found error on screen", () -> errorMessage() != null && showsAlert(screen()));
        key(Canvas.KEY_NUM1);
        await("the error gone", () -> errorMessage() == null && !showsAlert(screen()));
        // Back steps through the records visited, then to the names list.
        command("Back");
        awaitRecord("Pneumonoultramicroscopicsilicovolcanoconiosis");
        command("Back");
        awaitMenu(NamesForm.class, "Heart");
    }

    @Test
    public void anEntryThatIsARecordOpensItAndItsBrokenLinkShowsTheErrorOverIt() throws Exception {
        openMainPage1();
        pick("Quick start");
        awaitRecord("Quick start");
        key(Canvas.KEY_POUND); // its link leads to a record the stand-in lacks
        await("the not-found error", () -> current() instanceof RecordItem && errorMessage() != null);
        // The error text is the http_not_found message followed by the code in brackets.
        assertTrue(errorMessage().startsWith(ResourceBundle.get("http_not_found") + "(404)"));
        assertTrue("the alert", showsAlert(painted()));
        // The 1 key clears both the alert and the stored errorMessage, leaving the record beneath
        // it.
        key(Canvas.KEY_NUM1);
        await("the alert dismissed", () -> errorMessage() == null);
        awaitRecord("Quick start");
        command("Back");
        awaitMenu(MainPage1Form.class, "Quick start");
    }

    @Test
    public void recordsShowStylesAndStepNextBackAndByLink() throws Exception {
        openOrgansOfTheChest();
        pick("Heart");
        awaitRecord("Heart");
        String text = (String) field(current(), "stringData");
        RecordData styles = (RecordData) field(current(), "recordData");
        // isExist gives the style in force at a character offset of the text; the space before
        // pumps is plain text between styled words.
        assertEquals(RecordData.BOLD, styles.isExist(text.indexOf("heart")));
        assertEquals(RecordData.ITALIC, styles.isExist(text.indexOf("arteries")));
        assertEquals(RecordData.START_LINK, styles.isExist(text.indexOf("the lungs")));
        assertEquals(RecordData.FOOT_NOTE, styles.isExist(text.indexOf("1 See")));
        assertEquals(RecordData.NORMAL, styles.isExist(text.indexOf(" pumps")));

        // yOffset falls below its starting value as Down scrolls the text up, and Up brings it
        // back to exactly the start.
        int top = (Integer) field(current(), "yOffset");
        gameKey(Canvas.DOWN);
        await("a scroll down", () -> (Integer) field(current(), "yOffset") < top);
        gameKey(Canvas.UP);
        await("a scroll up", () -> (Integer) field(current(), "yOffset") == top);

        command("Next");
        awaitRecord("Lungs");
        // Lungs is the last organ, so no Next is offered and Fire raises the last-record alert
        // instead.
        assertFalse(hasCommand("Next"));
        gameKey(Canvas.FIRE);
        await("the last-record alert", () -> ((RecordItem) current()).alertShown);
        command("Back");
        awaitRecord("Heart");
        // The pound key follows the link highlighted first; Back then returns along the same path.
        key(Canvas.KEY_POUND); // the first link, highlighted: the lungs
        awaitRecord("Lungs");
        command("Back");
        awaitRecord("Heart");
        command("Back");
        awaitMenu(NamesForm.class, "Heart");
    }

    /** Types the text into the search box, once it shows, and submits it. */
    static void typeSearch(String text) throws Exception {
        // The search box is shown again after each alert is dismissed, so the wait also covers
        // retries.
        await("the search box", () -> current() instanceof TextBox);
        ((TextBox) current()).setString(text);
        command("Select");
    }

    static void search(String entry, String text) throws Exception {
        pick(entry);
        typeSearch(text);
    }

    @Test
    public void searchDataChecksLengthAndPagesItsResults() throws Exception {
        openMainPage1();
        // One letter is too short for a search and gives min_search; an unknown word gives
        // no_search_items_found; bone has enough results to need a second page.
        search("Search data", "h");
        awaitAlert("min_search");
        dismissAlert();
        typeSearch("zebra");
        awaitAlert("no_search_items_found");
        dismissAlert();
        typeSearch("bone");
        awaitMenu(SearchDataResults.class, "Nasal bone");
        pick(ResourceBundle.get("more"));
        awaitMenu(SearchDataResults.class, "Hyoid bone");
        pick("Zygomatic bone");
        awaitRecord("Zygomatic bone");
    }

    @Test
    public void searchTitlesOpensAFoundRecord() throws Exception {
        openMainPage1();
        search("Search titles", "nerve");
        awaitMenu(SearchTitlesResults.class, "Facial nerve");
        // The three matches appear in the served order, not sorted.
        assertArrayEquals(new String[] {"Optic nerve", "Facial nerve", "Cervical nerves"}, entries());
        pick("Facial nerve");
        awaitRecord("Facial nerve");
    }

    @Test
    public void customCategoryGroupsOpenTheirRecordsAndAFailedOnesErrorLeavesAScrollingTitlesList() throws Exception {
        // The long first name makes the title list's row scroll while the custom category's error
        // is shown over it.
        behindLicence("T1", "Body Reference for Nurses and Students", "T2", "Second title"); // T1's title scrolls
        pick("MobiViewer");
        awaitMenu(TitleForm.class, "Second title");
        pick("Body Reference for Nurses and Students");
        awaitMenu(MainPage1Form.class, "Anatomy");
        pick("Favourites");
        awaitMenu(CustomCategoryForm.class, "Jaw");
        // The error for the group Lost must clear and leave the list usable, so Jaw still opens
        // its results.
        pick("Lost"); // its record is one the stand-in lacks
        await("the not-found error on screen", () -> errorMessage() != null && showsAlert(screen()));
        key(Canvas.KEY_NUM1);
        await("the error gone", () -> errorMessage() == null && !showsAlert(screen()));
        pick("Jaw");
        awaitMenu(SearchDataResults.class, "Mandible");
        pick("Mandible");
        awaitRecord("Mandible");
    }

    @Test
    public void customCategoryPagesOpenTheGroupPicked() throws Exception {
        openMainPage1();
        pick("Bones one by one");
        awaitMenu(CustomCategoryForm.class, "Nasal");
        // The group picked from the second page must open its own results, not one from the first
        // page.
        pick(ResourceBundle.get("more"));
        awaitMenu(CustomCategoryForm.class, "Zygomatic");
        pick("Zygomatic");
        awaitMenu(SearchDataResults.class, "Zygomatic bone");
    }
}
