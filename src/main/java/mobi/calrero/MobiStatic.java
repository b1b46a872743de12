/*
 * Holds the state and helpers that every screen shares: the form now on screen, startup images,
 * the timeout, and the routing from an action name such as "names.mobi" to the form class that
 * shows it. The static block reads the timeout and images once, when the class loads. Requests are
 * built in two steps: createUrl adds standard parameters to the viewer's shared hashtable, then
 * makeUrl turns that table into a query string. Responses are read with the stream helpers, and
 * MobiViewer calls init at first start to create the ResourceBundle.
 */
package mobi.calrero;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Image;

import mobi.selmedor.BookmarkForm;
import mobi.selmedor.BookmarksForm;
import mobi.selmedor.CategoryForm;
import mobi.selmedor.CustomCategoryForm;
import mobi.selmedor.MainPage1Form;
import mobi.selmedor.MainPage2Form;
import mobi.selmedor.MainPage3Form;
import mobi.selmedor.MenuForm;
import mobi.selmedor.MidpForm;
import mobi.selmedor.NamesForm;
import mobi.selmedor.RecordForm;
import mobi.selmedor.SearchDataForm;
import mobi.selmedor.SearchDataResults;
import mobi.selmedor.SearchTitlesForm;
import mobi.selmedor.SearchTitlesResults;
import mobi.selmedor.SubjectsMainForm;
import mobi.selmedor.TitleForm;
import mobi.calnovan.ResourceBundle;

public class MobiStatic {
    static public Image backGroundImage;

    /**
     * Defaults to 90; the static block replaces it with the bundle's "time_out" value only when
     * that value parses as an integer.
     */
    static public int TIME_OUT = 90;

    static public final String VERSION = "1";

    static public final String VERSION_TYPE = "Beta";

    static public final byte BUILD_NUM = 0;

    static public Image mobiViewerImage;

    static public Image titleImage;

    static public String appName;

    static public boolean isDataConnectionProblem = false;

    /**
     * The form now on screen; findForm replaces it, and MobiViewer reads its action, iteration and
     * mobi string to drive back navigation.
     */
    static public MidpForm midpForm;

    /**
     * MobiViewer.back sets this and backStr together when it returns to record.mobi through a new
     * thread; backStr then holds that action.
     */
    static public boolean isThreadInvoke = false;

    static public String backStr = "";

    static {
        // A time_out that does not parse keeps the default, and an image that fails to load leaves
        // its field null; neither stops the class from loading.
        try {
            TIME_OUT = Integer.parseInt(ResourceBundle.get("time_out"));
        } catch (NumberFormatException nfe) {
        }
        try {
            backGroundImage = getImageResource("background.png");
            mobiViewerImage = getImageResource("mobiViewer.png");
        } catch (IOException e) {
        }
    }

    public static String getVersion() {
        return "MobiViewer version " + VERSION + " " + VERSION_TYPE + " Build #" + BUILD_NUM;
    }

    /**
     * Builds the form for an action and makes it current. isBack is passed to the constructors
     * that take it; TitleForm, MenuForm and BookmarkForm do not receive it. Several actions share
     * one form class, e.g. "help.mobi" opens a RecordForm. An unknown action only logs and
     * returns, so midpForm stays as it was and no form is created.
     */
    static void findForm(String mobiAction, boolean isBack, MobiViewer midp) {
        if (mobiAction.equals("titles.mobi")) {
            midpForm = new TitleForm();
        } else if (mobiAction.equals("mainPage1.mobi")) {
            midpForm = new MainPage1Form(mobiAction, isBack);
        } else if (mobiAction.equals("mainPage2.mobi")) {
            midpForm = new MainPage2Form(mobiAction, isBack);
        } else if (mobiAction.equals("mainPage3.mobi")) {
            midpForm = new MainPage3Form(mobiAction, isBack);
        } else if (mobiAction.equals("subjectsMain.mobi")) {
            midpForm = new SubjectsMainForm(mobiAction, isBack);
        } else if (mobiAction.equals("categories.mobi")) {
            midpForm = new CategoryForm(mobiAction, isBack);
        } else if (mobiAction.equals("names.mobi")) {
            midpForm = new NamesForm(mobiAction, isBack);
        } else if (mobiAction.equals("searchData.mobi")) {
            midpForm = new SearchDataForm(mobiAction, isBack);
        } else if (mobiAction.equals("searchTitles.mobi")) {
            midpForm = new SearchTitlesForm(mobiAction, isBack);
        } else if (mobiAction.equals("record.mobi") || mobiAction.equals("about.mobi") || mobiAction.equals("help.mobi")
                || mobiAction.equals("titlesDrmFormatted.mobi")) {
            midpForm = new RecordForm(mobiAction, isBack);
        } else if (mobiAction.equals("searchDataResults.mobi")) {
            midpForm = new SearchDataResults(mobiAction, isBack);
        } else if (mobiAction.equals("searchTitlesResults.mobi")) {
            midpForm = new SearchTitlesResults(mobiAction, isBack);
        } else if (mobiAction.equals("customCategory.mobi")) {
            midpForm = new CustomCategoryForm(mobiAction, isBack);
        } else if (mobiAction.equals("menu.mobi") || mobiAction.equals("error.mobi")) {
            // the error page is the main menu, which shows the stored errorMessage
            midpForm = new MenuForm();
        } else if (mobiAction.equals("bookmark.mobi")) {
            midpForm = new BookmarkForm(mobiAction);
        } else if (mobiAction.equals("bookmarks.mobi")) {
            midpForm = new BookmarksForm(mobiAction, isBack);
        } else {
            System.err.println("No branch found for " + mobiAction);
            return;
        }
        midpForm.setMidp(midp);
        midpForm.createForm();
    }

    /**
     * Builds base url + '/' + action + '?' and then key=value pairs joined by '&', leaving out the
     * "next" key. In values, only space, '#', '&' and ':' are percent-encoded; keys go in
     * unchanged. Pair order follows the Hashtable enumeration, which is not fixed. Example: action
     * "names.mobi" with {q="a b", next="x"} gives url + "/names.mobi?q=a%20b", and a table holding
     * only "next" leaves a trailing '?'.
     */
    public static String makeUrl(String action, Hashtable hashtable) {
        String url = ResourceBundle.get("url");
        url += '/' + action;
        url += '?';
        boolean firstTime = true;

        Enumeration e = hashtable.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key.equals("next")) {
                continue;
            } else {
                // An '&' goes before every pair except the first one written, so a skipped "next"
                // never leaves a stray separator.
                if (!firstTime) {
                    url += '&';
                } else {
                    firstTime = false;
                }
            }
            // Every value in the table must be a String, because this cast fails for any other
            // type.
            StringBuffer buf = new StringBuffer((String) hashtable.get(key));
            StringBuffer data = new StringBuffer();
            for (int x = 0; x < buf.length(); x++) {
                if (buf.charAt(x) == ' ') {
                    data.append("%20");
                } else if (buf.charAt(x) == '#') {
                    data.append("%23");
                } else if (buf.charAt(x) == '&') {
                    data.append("%26");
                } else if (buf.charAt(x) == ':') {
                    data.append("%3a");
                } else {
                    data.append(buf.charAt(x));
                }
            }
            url += key;
            url += '=';
            url += data;
        }
        return url;
    }

    /**
     * Adds xml=true and a locale to the viewer's shared hashtable, plus titleId and version when a
     * title is selected, then encodes the table with makeUrl. These entries stay in the table, so
     * later requests built from it carry them too.
     */
    public static String createUrl(String action, MobiViewer midp) {
        midp.getHashtable().put("xml", "true");
        if (midp.getTitle() == null) {
            String locale = ResourceBundle.get("locale");
            midp.getHashtable().put("locale", locale);
        } else {
            midp.getHashtable().put("titleId", midp.getTitle().getId());
            midp.getHashtable().put("locale", midp.getTitle().getLocale());
            midp.getHashtable().put("version", VERSION);
        }

        return makeUrl(action, midp.getHashtable());
    }

    /**
     * Requests garbage collection twice, then pauses 100 ms; an interrupt only ends the pause
     * early.
     */
    public static void cleanUpGc() {
        System.gc();
        Runtime.getRuntime().gc();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

    }

    /**
     * Opens the url and returns only its stream, so the caller must close it; the Connection
     * object is not kept here.
     */
    public static InputStream getInputStream(String url) throws IOException {
        Connection connection = Connector.open(url);
        InputConnection inputConnection = (InputConnection) connection;
        return inputConnection.openInputStream();
    }

    /**
     * Reads the whole response into an array of exact length. The first buffer is sized
     * available()+1 and grows by 1024 bytes each time it fills: with available() = 0, reads go
     * into 1 byte, then 1025, then 2049. The stream and connection are closed even when a read
     * fails.
     */
    public static byte[] getImageBytes(String url) throws IOException {
        // The connection is kept, to be closed with its stream once read.
        InputConnection connection = (InputConnection) Connector.open(url);
        InputStream istream;
        istream = connection.openInputStream();
        int blocksize = 1024;
        int l = istream.available();
        byte[] buffer = new byte[l + 1];
        int length = 0;

        try {
            while ((l = istream.read(buffer, length, buffer.length - length)) != -1) {
                length += l;
                if (length == buffer.length) {
                    byte[] b = new byte[buffer.length + blocksize];
                    System.arraycopy(buffer, 0, b, 0, length);
                    buffer = b;
                }
            }
        } finally {
            istream.close();
            connection.close();
        }
        // Drops the buffer's unused tail, so the returned length equals the number of bytes read.
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, 0, bytes, 0, length);
        return bytes;
    }

    public static Image getImageResource(String imageName) throws IOException {
        // The leading '/' makes the name resolve from the root of the application's resources.
        return Image.createImage("/" + imageName);
    }

    /**
     * Creates the ResourceBundle, then sleeps 50 ms; any exception from either step is swallowed.
     */
    static public void init() {
        try {
            ResourceBundle.create();
            Thread.sleep(50);
        } catch (Exception e) {
        }
    }
}
