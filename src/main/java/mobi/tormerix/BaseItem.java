package mobi.tormerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import mobi.selmedor.MidpForm;
import mobi.calrero.MobiStatic;

/**
 * BaseItem is the base object for all items on the screen. This base
 * object is usually extended.
 */
public abstract class BaseItem extends Canvas implements Runnable  {


    // these variables will be global for all items
    static public String resolution;

    /** Title thread used for scrolling screen titles */
    Thread scrollThread = null;

    /** Boolean indicating the state of the title tread */
    boolean load_thread = false;

    /** Canvas height */
    static int height = 0;

    /** Canvas width */
    static int width = 0;

    /** Flag indicating the type of scroll to perform */
    final static byte SCROLL_DOWN = 0;

    /** Flag indicating the type of scroll to perform */
    final static byte SCROLL_UP = 1;

    // variables for all items.
    /** The action text on the action button when the user clicks select*/
    final static String SELECT_STRING = "Select";

    /** The action text on the action button when the user clicks cancel*/
    final static String CANCEL_STRING = "Cancel";

    /** The action text on the action button when the user clicks Yes*/
    final static String YES_STRING = "Yes";

    /** The action text on the action button when the user clicks No*/
    final static String NO_STRING = "No";

    /** The height of the header, which holds the Mobi header image. */
    static byte headerHeight = 0;

    /** <p>Height of the header in lines, measured in normal font lines.</p>
     * <p>A partial line counts as a whole line.</p>
     */
    static int headerHeightInLines = 0;

    /** Options string.*/
    static final String strOptions = "Options";

    // static fonts used by items
    static Font small;
    static Font bold;
    static Font normal;
    static Font italics ;
    static Font linkUps;
    static Font footnotes;
    public String screenTitle = null;
    public boolean alertShown = false;
    public String leftString = "";
    public String rightString = "";

    public boolean isPopUp ;

    int loadingScreen = 0;

    /** The string used to display errors. SO the user can remedy if need be */
    String errorStr;

    /** The string used to display errors. SO the user cannot remedy if need be */
    String appErrorStr;

    /** The string used to hold the alertMessage */
    String alertMessage;

    String confirmMessage;

    /** The currently selected command*/
    int selectedCmd = 1;

    int anyKeyChild = 0;

    /** Height of one line of text */
    short fontHeight;

    boolean upArrow = false;

    boolean downArrow = false;


    static {

        Font.getDefaultFont();
        small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
        italics = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        normal = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        linkUps = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        footnotes = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);

        //  Detrmine hight of header.
        headerHeightInLines = headerHeight/normal.getHeight();
        // Rounds the line count up: a 30 px header with 13 px lines gives 30/13 = 2 with remainder
        // 4, so 3 lines. headerHeight is still 0 when this block runs, so the result here is 0.
        if((headerHeight % normal.getHeight()) > 0) {
            ++headerHeightInLines;
        }
    }

    /** Clears the screen.
     */
    public static void clearScreen(Graphics g) {
        // set the color to white and fill a rectangle which is the size of the
        // screen, thereby erasing any previous painting
        g.setColor(255, 255,255);
        // Uses the shared static width and height, not the size of this Graphics, and fills 30 px
        // below the recorded height.
        g.fillRect(0, 0, width, height + 30);
        g.setColor(0, 0,0);
        g.setFont(normal);
    }

    /** This sets the canvas width to be used for all items.
     */
    public static void setCanvasWidth(int i) {
        width = i;
    }

    /** BaseItem constructor.
     */
    protected BaseItem() {

        // height and width are static, so each new item overwrites the size every other item draws
        // with. The header height is likewise reset for all items.
        height = this.getHeight();
        width = this.getWidth();
        resetHeaderHeight();

    }

    /** Resets the header height to 0.
     */
    private void resetHeaderHeight() {
        // headerHeight is static, so this clears it for every item, not just this one.
        headerHeight = 0;
    }

    /** Sets the error to be displayed when processing.
     *@param s the alert message that is displayed on the screen
     */
    public void setAlertMessage(String s) {
        alertMessage = s;
    }

    /** This sets the string displayed during action.
     * @param s the short, yes or no string.
     **/

    public void setConfirmMessage(String s) {
        confirmMessage = s;
    }

    private boolean headerBoolean = true;

    public void setHeaderBoolean(boolean boo){
        this.headerBoolean = boo;
    }

    /** This sets the screen title
     * @param title the title of the screen
     **/
    public void setScreenTitle(String title) {
        screenTitle = title;
    }

    /** Draws the screen title
     */
    int drawScreenTitle(Graphics g, int y) {
        // y moves down one line plus 2 px only when a title is drawn. The font and color are
        // always left as normal and black for the caller.
        g.setColor(0x113cb7);

        g.setFont(bold);

        if (screenTitle != null) {
            g.drawString( screenTitle, width/2, y, Graphics.HCENTER|Graphics.TOP);
            y += fontHeight + 2;
        }

        g.setFont(normal );
        g.setColor(0);
        return y;
    }

    /** Maps a numeric key code to its digit.
     * @param keyCode
     * @return the digit, or -1 if the key is not a numeric key
     */
    int findKey(int keyCode) {
        // Gives -1 for any key other than the ten digit keys, including star and pound.
        int selection = -1;
        switch (keyCode) {
            case KEY_NUM0:
                selection = 0;
                break;

            case KEY_NUM1:
                selection = 1;
                break;
            case KEY_NUM2:
                selection = 2;
                break;
            case KEY_NUM3:
                selection = 3;
                break;
            case KEY_NUM4:
                selection = 4;
                break;
            case KEY_NUM5:
                selection = 5;
                break;
            case KEY_NUM6:
                selection = 6;
                break;
            case KEY_NUM7:
                selection = 7;
                break;
            case KEY_NUM8:
                selection = 8;
                break;
            case KEY_NUM9:
                selection = 9;
                break;
        }

        return selection;
    }

    public void resetAnyKeyChild(){
        anyKeyChild = 0;
    }

    public void setAnyKeyChild() {
        anyKeyChild = 1;
    }

    /**
     This method sets the background image of the canvas
     */
    void setBackGroundImage(Graphics g) {
        if (MobiStatic.backGroundImage == null) {
            return;
        }
        // One extra tile is drawn in each direction so a partial tile still covers the edge: a 176
        // px width with 50 px tiles gives 176/50 = 3, so 4 tiles reach 200 px.
        int w = (width/MobiStatic.backGroundImage.getWidth());
        int h = (height+bold.getHeight())/MobiStatic.backGroundImage.getHeight();
        for (int j=0; j<h+1; j++) {
            for (int i=0; i<w+1; i++) {
                g.drawImage(MobiStatic.backGroundImage, i*MobiStatic.backGroundImage.getWidth(), j*MobiStatic.backGroundImage.getHeight(), Graphics.TOP|Graphics.LEFT);
            }
        }
        // The header image is drawn after the tiles so it sits on top, and its height becomes the
        // shared header height.
        if(headerBoolean && MobiStatic.mobiViewerImage!=null){
            g.drawImage(MobiStatic.mobiViewerImage, width/2, 0, Graphics.TOP|Graphics.HCENTER);
            setHeaderHeight((byte)MobiStatic.mobiViewerImage.getHeight());
        }
    }


    /**
    This method is to set the header height from the screen's persptive.
    This is mostly the height of the mobi header image of that screen.
    */
    public void setHeaderHeight(byte headerHeight){
    this.headerHeight =headerHeight;
    }

    /** Sets the flag to show a loading message */
    public void setLoadingFlag() {
        loadingScreen =1;
    }

    // drawing and messaging
    /**
     * Draws the alert message on the screen
     * @param s the string of the current alert message
     */

    void showAlert(Graphics g, String s) {
        // Draws a grey rounded box centered vertically and one line taller than the wrapped text,
        // then the text in red. The font is left as normal.
        int stringWidth = small.stringWidth(s);
        // the width the text is drawn at when it is wider than the canvas: w-4, w being width-5
        int consider = width-9;
        int numLines = getNumOfLines(g, s, consider);
        System.out.println("numlines..." +numLines);
        int charWidth = small.stringWidth("W");
        int textWidth = small.stringWidth(s);

        // reset  the clip
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        // draw round rect
        int x;
        int w;
        // Text wider than the canvas gets a box almost the full width. Shorter text gets a box
        // centered on it, padded by about one "W" width on each side.
        if ( textWidth > width) {
            x = 2;
            w = width-5;
            g.setColor(223, 223, 223);
            g.fillRoundRect(x, height/2 - (numLines*fontHeight)/2, w, (numLines*fontHeight)+fontHeight, 10, 10);
        }else {       x = width/2 - (textWidth)/2-4;
            w = stringWidth + (charWidth*2);
            g.setColor(0xdfdfdf);
            g.fillRoundRect(x - (charWidth/2), height/2 - (numLines*fontHeight)/2, w, (numLines*fontHeight)+fontHeight, 10, 10);
        }
        // print the text
        g.setColor(255, 0,0);
        g.setFont(small);
        drawMenu(g, Graphics.TOP|Graphics.LEFT, s, w-4, x+5, height/2 - (numLines*fontHeight)/2);

        g.setFont(normal);
    }



    /** Renders given string in multiple lines. If the given string exceeds the
     * given screen width, the line is wrapped at white-space character.
     * If the line content has no white-space character before the given screen width,
     * this method will wrap at some index, which is closest to the given screen width.
     * @param g attributes will be used according to system values, such as font.
     * @param anchor the anchor point for text positioning.
     * @param s target string that is going to be rendered.
     * @param width the given screen width.
     * @param x the x coordinate of the text.
     * @param y the y coordinate of the first line.
     * @return the y coordinate of the last line drawn.
     */
    public int drawMenu(Graphics g, int anchor, String s, int width, int x, int y) {
        // Wraps at the last space that fits, or else mid-word. Sets the small font on entry and
        // the normal font on return.
        int start = 0;
        int position = 0;
        // An empty string draws one empty line and returns y unchanged.
        int length = s.length();
        int lastBreak = -1;
        int k = 0;
        g.setFont(small);
        while (true) {
            // find space before exceeding width
            while (k < length && g.getFont().stringWidth(s.substring(position, k)) <= width) {
                if (s.charAt(k) == ' ') {
                    lastBreak = k;
                }
                k++;
            }

            // if there is no space left in line then perform letter wrapping
            if (k == length) {
                position = k;
            } else {
                // If no space was seen after this line's start, break at k. Otherwise break at
                // the space, so the next line starts with that space.
                if (lastBreak <= position) {
                    // no space in this line,
                    position = k;
                } else {
                    position = lastBreak;
                }
            }
            g.drawString(s.substring(start, position), x, y, anchor);
            if (position == length) {
                g.setFont(normal);
                // Returns the y of the last line drawn, not the y of the line after it.
                return y;
            }
            start = position;
            // Line spacing uses fontHeight, not the height of the small font set above.
            y += fontHeight+2;
        }
    }

    /**
     * Runs the same scan as drawMenu without drawing. Keep the two in step, since showAlert sizes
     * its box from this count. The font is left as small.
     */
    int getNumOfLines(Graphics g, String s, int width) {
        int start = 0;
        int position = 0;
        int length = s.length();
        int lastBreak = -1;
        int k = 0;

        System.out.println("length:" +length + ":s" +s);
        int numOfLines = 0;
        g.setFont(small);
        while (true) {
            // find space before exceeding width
            while (k < length && g.getFont().stringWidth(s.substring(position, k)) <= width) {
                if (s.charAt(k) == ' ') {
                    lastBreak = k;
                }
                k++;
            }

            // if there is no space left in line then perform letter wrapping
            if (k == length) {
                position = k;
            } else {
                if (lastBreak <= position) {
                    // no space in this line,
                    position = k;
                } else {
                    position = lastBreak;
                }
            }
            System.out.println("position...."+position);
            ++numOfLines;
            if (position == length) {
                g.setFont(small);
                return  numOfLines;
            }
            start = position;
        }
    }
    // general methods for all items
    void startThread(BaseItem threadObj) {
        // start a new to process the page
        Thread t = new Thread(threadObj);
        t.start();
    }// end startThread

    // canceling a message
    void cancelAlertMessage(MidpForm midpForm) {
        appErrorStr = null;
        // MenuItem.paint reads the error back from this table on every paint, so without this
        // removal the alert would show again.
        midpForm.midp.getHashtable().remove("errorMessage");
        this.callPaints();
    }// end cancelMessage

    public void callPaints() {
        this.repaint();
        // serviceRepaints blocks until the pending paint has finished, so the screen is current
        // when this returns.
        this.serviceRepaints();
    }

}
