/*
 * Fetches a main page's menu data, shows it as a menu, and turns a selection into a "next" action
 * that the midlet thread then runs. createForm calls runDataThread(this) to execute run, which
 * fills the subclass's static pages and ids and the custom-category vectors shared by all main
 * pages. createForm then lays out the items in a fixed order: pages, custom categories, search
 * data, optional search titles and optional next. handleCommand maps an index back through that
 * same order, so the two methods must change together.
 */
package mobi.selmedor;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import mobi.lorronia.Titles;
import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.TimeOutException;

public abstract class MainPageBase extends MidpForm implements Runnable
{
  static String titleId;

  abstract void setNextList(boolean nextListIn);
  abstract boolean getNextList();

  abstract Vector getPages();
  abstract void setPages(Vector pagesIn);

  abstract Vector getIds();
  abstract void setIds(Vector idsIn);

  public MainPageBase(String mobiStringIn,boolean isBack)
  {
    mobiString=mobiStringIn;
    this.isBack=isBack;
  }

  static Vector customCategoryIds=null;
  static Vector customCategoryNames=null;
  // the number of the page whose custom categories are held
  static int customCategoryPage=0;

  public void run()
  {
	// going back with this page's data, custom categories too, loaded for a known title: nothing to fetch
	if(isBack && (getIds()!=null) && customCategoryPage==getPageNumber() && midp.getTitle()!=null && midp.getTitle().getId()!=null) return;
	// Keys left by earlier requests are cleared first. The request then carries the title's drm if
	// it has one, otherwise its titleId.
	midp.getHashtable().remove("drms");
	midp.getHashtable().remove("pageTitle");
	if(midp.getTitle().getDrm()!=null)
	{ midp.getHashtable().put("drm",midp.getTitle().getDrm()); }
	else { midp.getHashtable().put("titleId",midp.getTitle().getId()); }

	String url=MobiStatic.createUrl(getUrl(),midp);
	Hashtable hashtable=null;
	GetData getData=new GetData();
	try
	{
	  // These four keys are returned as lists. Any other reply entries, such as nextList, stay in
	  // the hashtable as single values.
	  hashtable=getData.getDataHash(url,new String[] {"page","customCategoryId","customCategoryName","ids"});
	}
	catch(Exception e)
	{ handleError(e); return; }
	setIds((Vector)hashtable.remove("ids"));
	setPages((Vector)hashtable.remove("page"));
	customCategoryIds=(Vector)hashtable.remove("customCategoryId");
	customCategoryNames=(Vector)hashtable.remove("customCategoryName");
	// The custom categories are shared by all main pages, so this records which page they belong
	// to. Going back to a different page then fails the check at the top of run and fetches again.
	customCategoryPage=getPageNumber();

	// Only the exact string "true" sets the flag. A missing key or any other value clears it.
	if(hashtable.get("nextList")!=null && hashtable.get("nextList").equals("true"))
	{ setNextList(true); }
	else setNextList(false);
	// If either list is missing, both are reset to empty vectors, so later size and index
	// arithmetic needs no null checks and the two lists stay the same length.
	if(customCategoryIds==null || customCategoryNames==null)
	{
	  customCategoryIds=new Vector();
	  customCategoryNames=new Vector();
	}
	if(hashtable!=null && hashtable.size()!=0) midp.setHashtable(hashtable);
  }

  public void commandAction(int priority)
  {
	// The flag blocks re-entry while a command is in progress. Within this class, only the
	// out-of-range path in handleCommand clears it again.
	if(inCommand) return;
	inCommand=true;
    if(priority==SUBMIT)
	{ handleCommand(menuItem.getSelection()); }
    else if(priority==TITLES) { midp.titles(); }
    else super.commandAction(priority);
  }

  public void handleCommand(int selection)
  {
	// A selection beyond the menu cancels the action and releases the command guard so the user
	// can choose again.
	if(selection>=menuItem.menuSize()) { inCommand=false; menuItem.cancelAction(); return; }
	midp.getHashtable().remove("iteration");
    midp.getHashtable().remove("title");
    midp.getHashtable().remove("recordsLeft");
    midp.getHashtable().remove("drms");
    // With 3 pages and 2 custom categories, search is 5. Indexes 0 to 2 are pages, 3 and 4 are
    // custom categories, 5 is search data, 6 is search titles when the tag exists, and the last
    // index is "next" when a next list exists.
    int search=getPages().size()+customCategoryIds.size();

	if(selection<getPages().size())
	{
	  midp.getHashtable().put("itemId",getIds().elementAt(selection));
      midp.getHashtable().put("mainPage",getPageNumber()+"");
      midp.getHashtable().put("next","subjectsMain.mobi");
	}
	else if(selection==search) midp.getHashtable().put("next","searchData.mobi");
	else if(midp.getTitle().hasSearchTitlesTag() && selection==search+1)
	{ midp.getHashtable().put("next","searchTitles.mobi"); }
	else if(getNextList() && selection==array.length-1)
	{	midp.getHashtable().put("next",getNext()); }
	else
	{
	  // The index is taken relative to the end of the pages. In the example above, selection 4
	  // gives custom category 1.
	  int whichCustom=selection-getPages().size();
      midp.getHashtable().put("customCategoryId",customCategoryIds.elementAt(whichCustom));
      midp.getHashtable().put("next","customCategory.mobi");
	}
    // midp runs on its own thread and reads the "next" key set above to decide what to load.
    Thread t=new Thread(midp);
    t.start();
  }

  abstract int getPageNumber();
  abstract String getNext();
  String[] array;
  public void createForm()
  {
    midp.startLoadingScreen();
    Titles title=midp.getTitle();
    // A failed data thread is reported as a timeout. Layout stops whenever an error has been
    // handled, whether in run or here.
    if(!runDataThread(this)) handleError(new TimeOutException(13));
    if(handledError) return;
	// There is one slot per page and per custom category, one for search data, one more for search
	// titles if the title has that tag, and one for "next". For 3 pages, 2 categories, both search
	// tags and a next list, that makes 8.
	array=new String[getPages().size()+customCategoryIds.size()
	  +((title.hasSearchTitlesTag()?2:1))+(getNextList()?1:0)];
    for(int i=0;i<getPages().size();i++)
    { array[i]=(String)getPages().elementAt(i); }
    for(int i=getPages().size();i<customCategoryNames.size()+getPages().size();i++)
    { array[i]=(String)customCategoryNames.elementAt(i-getPages().size()); }
    array[getPages().size()+customCategoryIds.size()]=title.getSearchDataTag();
    if(title.hasSearchTitlesTag()) array[getPages().size()+customCategoryIds.size()+1]=title.getSearchTitlesTag();
	if(getNextList()) array[array.length-1]=ResourceBundle.get("next");

    menuItem=new MenuItem(array,this);
    menuItem.addCommand(submitCommand);
    // Only page 1 gets a leaving command. Bundled builds add a titles command with priority
    // TITLES, which commandAction routes to midp.titles(). Other builds add the main-menu command,
    // and later pages get the home command.
    if(getPageNumber()==1)
    {
	  String titleString="";
	  if(isBundled==1) { titleString=ResourceBundle.get("titles"); }
	  else titleString=ResourceBundle.get("title");
      Command titlesCommand=new Command(titleString, Command.BACK, TITLES);
      if(isBundled==1) menuItem.addCommand(titlesCommand);
	  else menuItem.addCommand(mainMenuCommand);
    }
    else menuItem.addCommand(homeCommand);
    menuItem.setCommandListener(this);
    midp.getDisplay().setCurrent(menuItem);
  }
  abstract String getUrl();
}
