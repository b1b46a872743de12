package mobi.tormerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import mobi.selmedor.BookmarksForm;
import mobi.selmedor.MenuForm;
import mobi.selmedor.MidpForm;
import mobi.calrero.MobiStatic;
import mobi.calrero.MobiViewer;
import mobi.calnovan.ResourceBundle;

/**
 * Numbered menu canvas. Digit keys pick items, and up and down move the highlight and scroll the
 * list. A title too wide for the screen is scrolled by a thread that runs this object.
 */
public class MenuItem extends BaseItem{
    boolean didAction ;
    public int selection;
    int startArray;
    int numOfLinesPerPage; // number of items to display on this screen
    int currentLine;
    int topImageHeight;
    String[] array;
    MidpForm form;
    private Thread titleThread = null;

    /** The first time the screen appears */
    boolean firstTime = true;

    private int yOffset = 0;

    MobiViewer mobiViewer = null;

    boolean scrollTitle = false;

    boolean dontReturn = false;
    public MenuItem(String[] items, MidpForm midpForm) {
        super();
        setArray(items);
        this.form = midpForm;

        // figure out how much to display
        fontHeight = (short)bold.getHeight();
        // This is only an estimate. paint recomputes it from the space left under the title.
        numOfLinesPerPage = height/fontHeight;

        // titleX is static, so every new MenuItem moves the scroll start back for all menus.
        titleX = bold.stringWidth("W") * 3;
        // With null items no title is set and no scroll thread is made.
        if (items != null) {
            if("bookmarks.mobi".equals(midpForm.getMobiAction())){
                this.screenTitle = ResourceBundle.get("bookmarks");

            }else if("titles.mobi".equals(midpForm.getMobiAction())){
                this.screenTitle = ResourceBundle.get("choose_title");
            }else if("menu.mobi".equals(midpForm.getMobiAction())){
                this.screenTitle = ResourceBundle.get("main_menu");
            }else if(MidpForm.isBundled == 1){
                this.screenTitle = midpForm.midp.title.getName();
            }else{
                this.screenTitle = ResourceBundle.get("app_title");
            }
            // titles too wide for the screen are scrolled by a thread
            if (bold.stringWidth(screenTitle) > (width-(bold.stringWidth("W")*6))){
                // The thread is only created here. paint starts it once, after the first full
                // paint.
                titleThread = new Thread(this);
                scrollThread = titleThread;
                load_thread = true;
            }
        }

    }

    private void setArray(String[] arrayIn) {
        // An empty list gives an empty array, which paint and the keys can walk.
        if (arrayIn == null) {
            return;
        }
        array = new String[arrayIn.length];
        for (int i=0; i<arrayIn.length; i++) {
            int c;
            // Labels match the digit keys: items 1 to 9 are labelled 1 to 9 and the tenth is
            // labelled 0. Items past the tenth get 11, 12 and so on, which no key reaches.
            if (i == 9) {
                c = 0;
            } else {
                c = i+1;
            }
            array[i] = " "+c+". "+arrayIn[i];
        }
    }

    public int getSelection() {
        return selection;
    }

    public void run() {

        // Keeps running while scrollThread still refers to this thread or scrollTitle is set.
        // Clearing both, as hideNotify does, ends it.
        while(Thread.currentThread().equals(scrollThread) || scrollTitle) {
            try{
                this.callPaints();
                // Repaints every 100 ms and each paint moves the title 1 px, so the title scrolls
                // at about 10 px a second.
                Thread.sleep(100);
            }catch(Exception ex) {
                // Exceptions are printed and the loop goes on.
                ex.printStackTrace();
            }
        }

    }

    /**
     * A hidden menu ends its title thread; shown again, it gets a new one, which paint starts.
     */
    protected void hideNotify() {
        scrollThread = null;
        scrollTitle = false;
    }

    protected void showNotify() {
        if (titleThread != null && scrollThread == null) {
            titleThread = new Thread(this);
            scrollThread = titleThread;
            load_thread = true;
        }
    }

    /** A cancel was received so set the variable didAction to false */
    public void cancelAction() {
        didAction = false;
        selection = 0;
    }

    protected void keyPressed(int keyCode) {
        // A shown alert takes the first key press. On a data connection problem that key exits the
        // app; otherwise it dismisses the alert. This check comes before the empty-menu check so
        // an alert can always be dismissed.
        if (appErrorStr != null) {
            dontReturn = true;
            if (MobiStatic.isDataConnectionProblem) {
                MobiStatic.isDataConnectionProblem = false;
                form.midp.exitApp();
                return;
            }
            cancelAlertMessage(this.form);
            return;
        }
        if (array == null || array.length == 0) {
            return;
        }
        String keyName = this.getKeyName(keyCode);
        int gameAction = this.getGameAction(keyCode);
        if (loadingScreen == 1) {
            // if we are loading information dont do anything
            return;
        }
        if(appErrorStr !=null) {
            return;
        }

        // didAction is set once a digit has picked an item. Further keys are ignored until
        // cancelAction clears it.
        synchronized(this) {
            if (didAction) {
                return;
            }

            // Devices that map 4 and 6 to LEFT and RIGHT still pass those keys through as digits.
            if ((keyCode==getKeyCode(Canvas.LEFT)) || (keyCode==getKeyCode(Canvas.RIGHT))) {
                if ( !keyName.equals("4") && !keyName.equals("6")) {
                    // ignore LEFT/RIGHT unless they are the 4 or 6 keys
                    return;
                }
            }

            // if the fire key was pushed, then select the item
            if (gameAction == Canvas.FIRE && keyCode != KEY_NUM5) {

                // Fire answers a pending yes/no exit or bookmarks prompt before it selects the
                // highlighted item. The 5 key is excluded above so that it stays a digit.
                if (MenuForm.yes_no || BookmarksForm.bookmarks_command) {

                    if (MenuForm.yes_no) {
                        MenuForm.yes_no = false;

                        form.midp.exitApp();

                    } else if(BookmarksForm.bookmarks_command) {
                        this.form.commandAction(MidpForm.YES);
                    }
                } else {
                    this.form.handleCommand(getSelection());
                }
                return;
            }

            boolean foundKey = false;

            // Star is handed to the form as the delete command.
            if (keyCode == KEY_STAR) {
                form.commandAction(MidpForm.DELETE);
                return;
            }

            if ((keyCode==KEY_NUM2)||(keyCode==KEY_NUM4)||(keyCode==KEY_NUM6)||(keyCode==KEY_NUM8) ||
            ((keyCode == KEY_NUM0)||(keyCode == KEY_NUM1) || (keyCode == KEY_NUM3)||(keyCode == KEY_NUM5) ||
            (keyCode == KEY_NUM7) || (keyCode == KEY_NUM9)) ||
            keyName.equals("2") || keyName.equals("4") || keyName.equals("6") || keyName.equals("8")) {
                // Key names 2, 4, 6 or 8 sent with other key codes make findKey return -1, so
                // nothing is selected and the highlight stays.
                int key = findKey(keyCode);
                foundKey = key != -1;
                if (foundKey)
                    selection = key;
            } else if (gameAction==Canvas.UP) {
                // Makes the next paint redraw the whole list even while the title is scrolling.
                dontReturn = true;
                if(decrementSelection()){
                    callPaints();
                }
                return ;

            } else if (gameAction==Canvas.DOWN) {
                dontReturn = true;
                if(incrementSelection()){
                    callPaints();
                }

                return;
            }

            if (foundKey) {
                this.repaint();
                try {
                    // The pause gives the queued repaint time to run before the command takes over
                    // the screen.
                    Thread.sleep(75);
                }catch(InterruptedException ex){}
                didAction = true;
                // key 0 selects the tenth item
                if (selection == 0) {
                    // Maps the digit to an index: 0 is the tenth item and 1 to 9 are indexes 0 to
                    // 8, matching the labels from setArray.
                    selection = 9;
                } else {
                    --selection;
                }

                this.form.handleCommand(selection);

            }

        }// end synchronized
    }

    // we will just monitor up down, ignore everything else
    protected void keyRepeated(int keyCode) {

        // Only up and down repeat. They go through keyPressed, so the same guards apply.
        int action = this.getGameAction(keyCode);
        switch(action) {

            case UP:
            case DOWN:
                this.keyPressed(keyCode);

            break;

            default:

                break;
        }
    }

    private boolean decrementSelection(){

        // Scrolls the window up one row when the highlight is at or above the top visible row.
        if ((currentLine <= startArray) && (startArray > 0)){
            --startArray;
            downArrow = true;
        }else  if (upArrow && (startArray <= 0)) {
            upArrow = false;
            callPaints();
        }
        if(startArray == 0 && yOffset<0) {
            yOffset += fontHeight;
        }

        // Returns true only when the highlight moved.
        if(selection > 0){
            --selection;
            return true;
        }
        return false;
    }
    private boolean incrementSelection(){
        boolean booReturn = false;
        int arrLen = array.length;
        // Scrolls the window down one row once the highlight reaches the last visible row, while
        // items are still hidden below.
        if( (currentLine - startArray >= (numOfLinesPerPage - 1)) && (currentLine < arrLen) &&(startArray < (arrLen - numOfLinesPerPage))) {
            upArrow = true;
            ++startArray;
            booReturn = true;

        }else if((downArrow) && (startArray > 0)){
            downArrow = false;
            callPaints();
        }
        // Returns true if either the window scrolled or the highlight moved.
        if (selection + 1 < array.length) {
            selection++;
            booReturn = true;

        }
        return booReturn;
    }


    public int menuSize() {
        return array.length;
    }
    long lastTime = 0;


    protected void paint(Graphics g) {
        // While the title scrolls, a paint that is not caused by a key only redraws the title
        // strip and returns before the list.
        if (!scrollTitle || dontReturn) {

            g.setColor(0xffffff);
            g.fillRect(0, 0, width, this.getHeight());
            // reset the color to black
            g.setColor(0, 0,0);
            g.setFont(normal);
        }

        // if we are in the middle of loading, then put up a message
        if (loadingScreen == 1) {
            g.drawString( ResourceBundle.get("loading"), width/2, height/2, Graphics.HCENTER|Graphics.TOP);

            return;
        }

        // initialize
        if ( this.firstTime) {
            // The highlight starts on the first item the first time the menu is painted.
            this.selection = 0;
            this.firstTime = false;
        }


        int x =5;
        // display the title
        if((screenTitle != null) && (scrollThread == null)){
            drawScreenTitle(g, screenTitle);
        }else if((screenTitle != null) && (scrollThread != null) && (scrollTitle)) {
            drawScreenTitle(g, screenTitle);
            if (!dontReturn){
            return;
            }
            dontReturn = false;
        }

        // The list starts just under the title strip.
        int y = bold.getHeight()+2;

        y += yOffset;
        // if there is an error, then display the error and return
        if (errorStr != null) {
            // The title thread is started here too, so the title also scrolls on the error screen.
            if ((titleThread != null) && (load_thread)) {
                scrollTitle = true;
                load_thread = false;
                titleThread.start();
            }
            g.setClip(0,0, width, height);
            drawMenu(g, Graphics.TOP|Graphics.LEFT, errorStr, width-10, 5, y);
            return;
        }

        if (appErrorStr != null) {
            g.drawString(appErrorStr, width/2, y + 5 + fontHeight, Graphics.HCENTER|Graphics.TOP);
            // Cleared after drawing. It is read again from the form's table further down.
            appErrorStr = null;
        }

        topImageHeight = (y/fontHeight);
        // Counts the rows that fit between the top of the list and one line above the bottom.
        numOfLinesPerPage = (height-y-fontHeight)/fontHeight;
        // now draw the line
        g.setClip(0,0, width, height);

        // Draws every item from startArray onward. Rows below the canvas fall outside the clip.
        for (int j=startArray; j<(array.length); j+=1) {
            String s = array[j];
            if (selection == j) {
                g.setColor(0, 0,255);

                g.setFont(bold);
                // The selected item may wrap over several lines. y then continues from the last of
                // them, and currentLine records which item is highlighted.
                y = drawMenu(g, Graphics.TOP|Graphics.LEFT, s, width-10, x, y);

                currentLine =j;
            } else {
                // Other items stay on one line and are cut with "..." if too wide.
                drawMenu(g, s, x, y);
            }
            y += fontHeight + 2;
        }
        // The error stays in the form's table until cancelAlertMessage removes it, so it is shown
        // on every paint until then. Commands are cleared while it shows.
        appErrorStr = (String) form.midp.getHashtable().get("errorMessage");
        if (appErrorStr != null){
            if(!MobiStatic.isDataConnectionProblem){
                appErrorStr += (" "+ ResourceBundle.get("press_any_key_to_continue") );
            }
            form.clearCommands();
            showAlert(g, appErrorStr);
        }
        if (alertShown) {
            form.clearCommands();
            showAlert(g, confirmMessage);

        }


        // load_thread is cleared so that the thread is started only once, since starting a Thread
        // a second time throws IllegalThreadStateException.
        if((titleThread != null) && (load_thread) ){
            scrollTitle = true;
            load_thread = false;

            titleThread.start();
        }

    }


    private void drawMenu(Graphics g, String text, int x, int y){
        // Truncates to the canvas width left of x.
        int widthOfDrawingArea = width - x;
        g.setFont(normal);
        if(normal.stringWidth(text) > widthOfDrawingArea){
            text = getDotAppendString(widthOfDrawingArea, text);
        }
        g.setColor(0, 0,0);
        g.drawString(text,x, y, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Keeps characters while their summed widths stay below w, then swaps the last three for
     * "...". For w = 50 and 6 px characters, 8 characters fit, so the result is 5 characters plus
     * "...".
     */
    private String getDotAppendString(int w, String text){
        char ch ;
        int lineWidth = 0;
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i <text.length(); ++i) {
            ch = text.charAt(i);
            lineWidth += normal.stringWidth("" +ch );
            if( lineWidth >= w) {
                break;
            }
            strBuffer.append(ch);
        }
        strBuffer.delete(strBuffer.length()-3, strBuffer.length()).append("...");
        return strBuffer.toString();
    }

    public void setAppError(String s) {
        this.appErrorStr = s;
    }
    public void setError(String s) {
        this.errorStr = s;
    }

    /**
     * Static, so every MenuItem shares one scroll position.
     */
    static private int titleX = 10;

    private void drawScreenTitle(Graphics g, String title) {


        int adjust = bold.stringWidth("W")*2;

        int imageHeight = 0;
        // reset the clipping
        g.setClip(0, imageHeight, width, bold.getHeight()+2);
        g.setColor(0xffffff);
        g.fillRect(0, imageHeight, width, bold.getHeight()+2);
        g.setFont(bold);

        // draw the title

        g.setColor(0);
        // The title is clipped to the strip inset by two "W" widths on each side.
        g.setClip(adjust, imageHeight, width - (2*adjust), bold.getHeight()+2);

        if (Thread.currentThread().equals(scrollThread) || load_thread || scrollTitle) {
            // Moves the title 1 px left per paint. When its right end reaches the left clip edge,
            // it restarts at the right clip edge. With adjust 20 and a 150 px title, that happens
            // at titleX = -130, or at once when another menu's title left titleX further left.
            g.drawString(screenTitle, titleX, imageHeight+2, Graphics.TOP | Graphics.LEFT);
                // move the title left; restart from the right once it has scrolled out
                titleX = ( (titleX + bold.stringWidth(screenTitle)) - adjust <= 0 ) ? width - adjust : (titleX - 1);

        } else {
                g.drawString(screenTitle, width/2, imageHeight+2, Graphics.HCENTER | Graphics.TOP);
        }

    }
}
