/*
 * Runs the viewer as a MIDlet. On first start, startApp sets up the shared hashtable, the
 * back-history vector and the display, then opens the menu; after a pause it brings back the saved
 * screen instead. Forward moves take the target action from the hashtable's "next" entry, push the
 * current action onto the history, and let MobiStatic.findForm build the new form. Back moves
 * either pop that history or step down the current form's iteration. run is the thread body: it
 * shows a loading screen, then calls doNextForm.
 */
package mobi.calrero;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import mobi.lorronia.Titles;
import mobi.selmedor.MenuForm;
import mobi.selmedor.TitleForm;
import mobi.tormerix.MenuItem;
import mobi.calnovan.GetXml;

public class MobiViewer extends MIDlet implements Runnable {

    /**
     * Request parameters shared across forms; "next" names the action that doNextForm opens and
     * that makeUrl leaves out.
     */
    Hashtable hashtable;

    public boolean appInterrupted = false;

    Display display;

    Displayable interruptedScreen;

    public Titles title;

    /**
     * Back history of action names; doNextForm adds a name only if it is not already present.
     */
    public Vector forms;

    /**
     * Set through setJumpedFlag so the next doNextForm skips pushing the current form; doNextForm
     * clears it again straight after.
     */
    boolean jumped = false;

    boolean ignoreSplash = false;

    public Display getDisplay() {
        return display;
    }

    public Hashtable getHashtable() {
        return hashtable;
    }

    public void setHashtable(Hashtable hashtable) {
        this.hashtable = hashtable;
    }

    public Titles getTitle() {
        return title;
    }

    public void setTitle(Titles title) {
        this.title = title;
    }

    public void run() {
        GetXml.connectionStatus = "";

        startLoadingScreen();

        doNextForm();


        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * A form whose iteration is above zero goes back within itself: the iteration is decremented
     * and its own action reopened. Otherwise the last history entry is popped, which requires a
     * non-empty history, since lastElement throws on an empty Vector. Going back to record.mobi
     * starts a thread running run instead of opening the form directly.
     */
    public void back() {
        String back;
        if (MobiStatic.midpForm.getIteration() <= 0) {
            back = (String) forms.lastElement();
            forms.removeElement(back);
        } else {
            MobiStatic.midpForm.decrementIteration();
            back = MobiStatic.midpForm.getMobiAction();

        }

        if (back.equals("record.mobi"))
        {

            MobiStatic.isThreadInvoke = true;
            MobiStatic.backStr = back;

            Thread goThread = new Thread(this);
            goThread.start();
        } else {
            findForm(back, true);
        }
    }

    public void goBackIfError() {
        String back = null;
        // Unless the failed request was for record.mobi, reopens the last history entry as a back
        // step without popping it.
        if (!"record.mobi".equals(hashtable.get("next"))) {
            back = (String) forms.lastElement();
            MobiStatic.midpForm.setMobiString(null);
            findForm(back, true);
        }
    }

    private void findForm(String mobiAction, boolean isBack) {
        MobiStatic.findForm(mobiAction, isBack, this);
    }

    public void clearBackForms() {
        if (forms != null) {
            forms.removeAllElements();
        }
    }

    public void doNextForm() {
        String nextForm = (String) hashtable.get("next");

        if (nextForm == null) {
            System.err.println("cannot find nextForm " + nextForm + " action in hashtable");
            return;
        }
        String currentForm = MobiStatic.midpForm.getMobiString();
        // Nothing is pushed after a jump or on a move from record.mobi to record.mobi. E.g.
        // names.mobi to record.mobi pushes names.mobi, then record.mobi to record.mobi pushes
        // nothing. A null current action is stored as menu.mobi.
        if (!jumped && (!nextForm.equals("record.mobi") || !"record.mobi".equals(currentForm))) {
            currentForm = (currentForm == null) ? "menu.mobi" : currentForm;
            if (forms.indexOf(currentForm) == -1) {
                forms.addElement(currentForm);
            }
        }
        jumped = false;
        // The next action is recorded on the current form before findForm replaces midpForm.
        MobiStatic.midpForm.setMobiString(nextForm);
        findForm(nextForm, false);
        GetXml.connectionStatus = null;
    }

    public void exitApp() {
        try {
            notifyDestroyed();
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public Vector getForms() {
        return forms;
    }

    public void nextForm(String nextForm) {
        findForm(nextForm, true);
    }

    protected void pauseApp() {
        interruptedScreen = display.getCurrent();
        appInterrupted = true;
    }

    public void setJumpedFlag() {
        this.jumped = true;
    }

    public void showApp() {
        MobiStatic.midpForm = new MenuForm();


        MobiStatic.midpForm.setMidp(this);
        MobiStatic.midpForm.createForm();
    }

    protected void startApp() throws MIDletStateChangeException {
        // Only pauseApp sets interruptedScreen, so null means a first start; a resume shows the
        // saved screen and clears the pause state.
        if (interruptedScreen == null) {
            MobiStatic.init();
            MobiStatic.appName = getAppProperty("MIDlet-Name");
            hashtable = new Hashtable();
            forms = new Vector();
            display = Display.getDisplay(this);

            showApp();

        } else {
            display.setCurrent(interruptedScreen);
            interruptedScreen = null;
            appInterrupted = false;

        }
    }

    public void startLoadingScreen() {
        MenuItem loadingItem = new MenuItem(null, null);
        loadingItem.setLoadingFlag();

        display.setCurrent(loadingItem);

    }

    public void titles() {
        // TitleForm's iteration is reset before the titles form is built.
        TitleForm.resetIteration();
        this.findForm("titles.mobi", true);
    }

    public void titlesHome() {
        this.findForm("mainPage1.mobi", true);
    }
}
