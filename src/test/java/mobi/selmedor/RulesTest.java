/*
 * Checks four rules of the MIDlet's support code directly, with no screens involved: how WrapLine
 * splits text into lines, how TitlesDao reads one title from a kXML pull parser, how
 * MobiStatic.makeUrl builds and escapes a request URL, and which exceptions GetData raises when a
 * request fails. The last test needs a server answering at the address makeUrl builds, and it
 * needs nothing listening on port 1.
 */
package mobi.selmedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.kxml2.io.KXmlParser;

import mobi.calnovan.GetData;
import mobi.calnovan.GetXml;
import mobi.calnovan.MobiIoException;
import mobi.calnovan.ResponseCodeException;
import mobi.calnovan.ServerException;
import mobi.calnovan.WrapLine;
import mobi.calrero.MobiStatic;
import mobi.lorronia.Titles;
import mobi.lorronia.TitlesDao;

/**
 * The rules the jobs rest on: wrapping a record's text, reading titles, the request URL, and
 * how failed requests come back.
 */
public class RulesTest extends MidletHarness {

    @Test
    public void wrapLineKeepsEveryCharacterAndBreaksAtSpaceNewlineOrMidWord() {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The text holds spaces, a newline inside it and a 60-character word wider than any line,
        // so all three kinds of break occur.
        String text = "one two three four\nfive " + "x".repeat(60);
        // One pixel wider than "one two three ", so the first line holds three words and the space
        // after them, and "four" no longer fits.
        int width = font.stringWidth("one two three ") + 1;
        WrapLine wrap = new WrapLine(font, text, width);
        List<String> lines = new ArrayList<>();
        // Running count of characters consumed; getEndPosition must report it as a string, for
        // example "14" after "one two three ".
        int end = 0;
        while (wrap.hasMoreElements()) {
            String line = (String) wrap.nextElement();
            end += line.length();
            assertEquals(Integer.toString(end), wrap.getEndPosition());
            // Trimmed because a line keeps its trailing space or newline, and only the visible
            // part has to fit the width.
            assertTrue(line, font.stringWidth(line.trim()) <= width);
            lines.add(line);
        }
        // Joining the lines gives the text back, so no character is dropped or added at a break.
        assertEquals(text, String.join("", lines));
        // "four\n" ends at the newline although there is room, and "five " breaks because the long
        // word can't follow it.
        assertEquals(List.of("one two three ", "four\n", "five "), lines.subList(0, 3));
        assertTrue(lines.size() > 4); // the long word is cut where the width ends
    }

    @Test
    public void titlesDaoReadsOneTitleAndStopsOnItsEndTag() throws Exception {
        KXmlParser parser = new KXmlParser();
        // A title element sits inside the outer title as its text field, and a sibling after the
        // outer end tag shows where reading stops.
        parser.setInput(new StringReader("<titlesDrm><title><id>T1</id><title>Body Reference, 2nd ed.</title>"
                + "<name>Body</name><locale>en</locale><drm>D1</drm></title><invalid>T2</invalid></titlesDrm>"));
        // Two nextTag calls move from the document start to titlesDrm and then to the outer
        // title's start tag, where process begins.
        parser.nextTag();
        parser.nextTag();
        Titles title = (Titles) new TitlesDao().process(parser);
        assertEquals("T1", title.getId());
        assertEquals("Body Reference, 2nd ed.", title.getTitle());
        assertEquals("Body", title.getName());
        assertEquals("D1", title.getDrm());
        // process leaves the parser on the outer title's end tag, so the caller's next nextTag
        // reaches the following sibling.
        assertEquals(KXmlParser.END_TAG, parser.getEventType());
        parser.nextTag();
        assertEquals("invalid", parser.getName());
    }

    @Test
    public void requestsEscapeSpaceHashAmpersandAndColonAndNeverSendNext() {
        Hashtable values = new Hashtable();
        values.put("search", "a b#c&d:e");
        // Put in but absent from the expected URL, because makeUrl drops the key next.
        values.put("next", "searchDataResults.mobi");
        // Space, #, & and : become %20, %23, %26 and %3a (lower-case hex); with one parameter
        // left, no & separator appears.
        assertEquals("http://localhost:8089/searchData.mobi?search=a%20b%23c%26d%3ae",
                MobiStatic.makeUrl("searchData.mobi", values));
    }

    @Test
    public void failedRequestsComeBackAsNumberedExceptions() throws Exception {
        Hashtable values = new Hashtable();
        values.put("titleId", "T9");
        try {
            // T9 is a title the server is expected not to hold, so it answers 404, which GetData
            // raises with code 404 and exception number 7.
            new GetData().getDataHash(MobiStatic.makeUrl("mainPage1.mobi", values), new String[] {"ids"});
            fail();
        } catch (ResponseCodeException e) {
            assertEquals(404, e.code);
            assertEquals(7, e.exceptionNumber);
        }
        // Reads GetXml's private static connection by reflection; null shows that the failed
        // request released it.
        Field connection = GetXml.class.getDeclaredField("connection");
        connection.setAccessible(true);
        assertNull("the refused request's connection is closed", connection.get(null));
        try {
            // titlesKey is a licence action, and the server's refusal text comes back as the
            // ServerException message.
            new GetData().getData(MobiStatic.makeUrl("titlesKey.mobi", values), "title");
            fail();
        } catch (ServerException e) {
            assertTrue(e.getMessage().startsWith("The license server refused"));
        }
        try {
            // The connection fails, and an I/O failure is raised as MobiIoException number 20.
            new GetData().getData("http://localhost:1/nothing.mobi", null);
            fail();
        } catch (MobiIoException e) {
            assertEquals(20, e.exceptionNumber);
        }
    }
}
