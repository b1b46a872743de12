/*
 * Shows the top-level menu and starts the chosen action on a new midlet thread. A static
 * initializer picks and localizes the labels once per class load. createForm shows them with
 * submit and exit commands. Exit needs confirmation: the first EXIT or YES shows the alert and
 * swaps in warning commands, a second one exits, and NO restores the normal commands.
 */
package mobi.selmedor;

import javax.microedition.lcdui.Command;

import mobi.tormerix.MenuItem;
import mobi.calnovan.ResourceBundle;

public class MenuForm extends MidpForm
{
  /**
   * These are positions in the five-item layout. handleCommand shifts later indexes when the
   * license entry is left out.
   */
  static final short TILTES=0;
  static final short BOOKMARKS=1;
  static final short DRM=2;
  static final short HELP=3;
  static final short ABOUT=4;
  static String[] array_with_license=
   { "bundle","bookmarks","license_details","help","about" };
   static String[] array_without_license=
   { "bundle","bookmarks","help","about" };
  static String[] array=null;
  static
  {
    // The license entry is dropped when the auto_drm resource starts with the carrier resource.
    if(ResourceBundle.get("auto_drm").startsWith(
	ResourceBundle.getNull("carrier")))
	{
	  array=array_without_license;
	}
	else array=array_with_license;
	
    // Resource keys are replaced in place by their localized text, so the shared static arrays
    // hold labels from then on.
    for(short i=0;i<array.length;i++)
    { array[i]=ResourceBundle.get(array[i]); }
	// When isMultiple returns false for auto_drm, the first entry shows app_title instead of the
	// bundle label.
	if(!isMultiple(ResourceBundle.get("auto_drm")))
	{ array[0]=ResourceBundle.get("app_title"); }
  }

  public MenuForm()
  {
	isBack=false;
  }

  public static boolean yes_no=false;
  public void commandAction(int priority)
  {
	if(inCommand) return;
	inCommand=true;
    if(priority==SUBMIT)
	{ handleCommand(menuItem.getSelection()); }
	else if(priority==EXIT || priority==YES)
	{
	  // On the first exit request, the confirmation is shown and inCommand is released so the
	  // confirming press can be processed.
	  if(!menuItem.alertShown)
	  {
		yes_no=true;
	    menuItem.alertShown=true;
	    menuItem.setAnyKeyChild();
	    clearCommands();
		addWarningCommands();
 	    menuItem.callPaints();
	    inCommand=false;
	    return;
	  }
	  // Exit happens only on a press while the alert is already shown.
	  midp.exitApp();
	}
	else if(priority==NO)
	{
	  // No dismisses the confirmation and restores the normal commands.
	  menuItem.alertShown=false;
	  yes_no=false;
	  inCommand=false;
	  clearWarningCommands();
	  addCommands();
	  menuItem.callPaints();
	}
	else super.commandAction(priority);
  }

  public void handleCommand(int selection)
  {
	midp.clearBackForms();
	// without the license entry, items after bookmarks shift down by one
	selection=(array.length==4 && selection>BOOKMARKS)?selection+1:selection;
	// With four items, selection 2 (help) becomes 3, which is HELP, and selection 3 becomes ABOUT.
	switch(selection)
	{
	  case TILTES :
	    midp.getHashtable().put("next","titles.mobi");     break;
	  case BOOKMARKS:
        BookmarksForm.resetIteration();
		midp.getHashtable().put("next","bookmarks.mobi");      break;
	  case DRM :
	    midp.getHashtable().put("next","titlesDrmFormatted.mobi"); break;
	  case HELP :
	    midp.getHashtable().put("next","help.mobi");           break;
	  case ABOUT :
	    midp.getHashtable().put("next","about.mobi");          break;
	  // An unknown index cancels the action and frees the command guard.
	  default:
		inCommand=false;
		menuItem.cancelAction();
		return;
	}
    Thread t=new Thread(midp);
    t.start();
  }

  private void addCommands()
  {
	// The exit command is rebuilt each time the commands are restored, carrying the EXIT priority
	// that commandAction turns into the confirmation step.
	exitCommand=new Command(ResourceBundle.get("exit"),Command.EXIT,EXIT);

    menuItem.addCommand(submitCommand);
    menuItem.addCommand(exitCommand);
  }

  public void createForm()
  {
    menuItem=new MenuItem(array,this);
	menuItem.setConfirmMessage(ResourceBundle.get("exit_confirm"));
    addCommands();
	menuItem.setCommandListener(this);
    midp.getDisplay().setCurrent(menuItem);
  }

  public String getMobiAction() { return "menu.mobi"; }
}
