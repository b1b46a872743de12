package mobi.selmedor;

import java.util.Hashtable;
import java.util.Vector;

import mobi.tormerix.MenuItem;
import mobi.calrero.MobiStatic;
import mobi.calnovan.GetData;
import mobi.calnovan.TimeOutException;

public class NamesForm extends MidpForm implements Runnable {

	/**
	 * Static, so a NamesForm built with isBack true reuses the list, ids and page left by the
	 * previous instance.
	 */
	static String titleId;
	static Vector vector;
	static int iteration = 0;
	static Vector ids = null;
	static String subjectId;
	static String categoryId;
	static String subCategoryId;
	static boolean haveSubCategories = false;
	boolean doNext = false;

	/** 
	 * Constructor class accepts a mobi string as argument and constructs this form
	 * 
	 * @param mobiString
	 * 			String
	 * @param isBack 
	 * 			boolean
	 */
	public NamesForm(String mobiString, boolean isBack) 
	{
		this.mobiString = mobiString;
		this.isBack = isBack;
	}

	/** 
	 * This method returns the current iteration value
	 * 
	 * @return
	 * 		int
	 */
	public int getIteration() 
	{
		return iteration;
	}

	/**
	 * This method checks the isBack conditon and helps in getting the data accordingly:
	 *  if isBack is false it resets the iteration, gets the http data using the mobi action and 
	 *  puts it to data hashtable accordingly. If the data has subcategories then it processes 
	 *  the subcategories and adjusts itself according to that. It also checks for the 
	 *  "next" mobi string and performes the action accordingly.
	 */
	public void run() 
	{
		if (isBack == false) 
		{
			iteration = 0;
			String url =  MobiStatic.createUrl(getMobiAction(),  midp); 
			GetData gd = new GetData();

			Hashtable h;

			try 
			{
				// When isBack is true, nothing is fetched and the stored list and iteration are
				// kept.
				h = gd.getDataHash(url, new String[] { "subs", "ids", "names", "footnote"});
			} catch (Exception e) {
				handleError(e);
				return;
			}

			if (h.containsKey("names")) 
			{					
				// Names take precedence over subs, and the list vectors are removed so they are
				// not copied into the shared hashtable below. With neither, no list is kept.
				vector = (Vector) h.remove("names");
			}
			else if (h.containsKey("subs")) 
			{					
				vector = (Vector) h.remove("subs");
			}
			else vector = null;
				
			ids = (Vector) h.remove("ids");
			if ((h != null) && (h.size() != 0))
				midp.setHashtable(h);
			
			// next is read after setHashtable, so it is the server's value whenever the response
			// had other keys.
			String next = (String) midp.getHashtable().get("next");
			if (h.get("categoryId") != null)
				categoryId = h.get("categoryId").toString();
			else
				categoryId = null;
			if (h.get("subCategoryId") != null)
				subCategoryId = h.get("subCategoryId").toString();
			else
				subCategoryId = null;
			if (h.get("subjectId") != null)
				subjectId = h.get("subjectId").toString();
			else
				subjectId = null;

			if (midp.getHashtable().get("data") != null) 
			{
				// A response carrying data skips the list: createForm sees doNext and starts midp
				// toward record.mobi.
				doNext = true;
				midp.getHashtable().put("next", "record.mobi");
				return;
			} 
			else 
			{
				if (next == null)
					return;
	
				// When the server sends back this same action, the entries are subcategories and a
				// selection is stored under subCategoryId.
				if (next.equals(getMobiAction()))
					haveSubCategories = true;
				else
					haveSubCategories = false;
			}
		}
	}

	/** 
	 * 	CommandAction can be used to handle commands.
	 * 
	 * @param priority
	 * 			int
	 */
	public void commandAction(int priority) 

	{
		// Ignores repeated presses; the flag is cleared only when no action is taken.
		if (inCommand) 
		{
			return;
		}
		inCommand = true;

		if (priority == MidpForm.SUBMIT)
			handleCommand(menuItem.getSelection());
		else
			super.commandAction(priority);
	}

	
	/**
	 * This method handles the option of the menu selected
	 * 
	 * @param selection
	 * 			int
	 */
	public void handleCommand(int selection) 
	{
		// Ten items with selection 9 means "more" was picked, since a page holds 9 entries plus
		// "more".
		if ((menuItem.menuSize() == 10)	&& (selection == 9)) 
		{
			iteration++;
			midp.nextForm( getMobiAction());
		} 
		else 
		{
			if (selection >= menuItem.menuSize()) 
			{
				// pressed submit with no menu item selected. Cancel the
				// action
				inCommand = false;
				menuItem.cancelAction();
				return;
			}
			// Maps the row back to the full list. For example, iteration 2 with selection 3 gives
			// index 21; ids must line up with the names list.
			int selected = selection + (iteration * RECORDS_TO_SHOW);
			String key = "nameId";
			if (haveSubCategories)
				key = "subCategoryId";
			midp.getHashtable().put(key, ids.elementAt(selected));
			if (subjectId != null)
				midp.getHashtable().put("subjectId", subjectId);
			if (categoryId != null)
				midp.getHashtable().put("categoryId", categoryId);
			if (subCategoryId != null)
				midp.getHashtable().put("subCategoryId", subCategoryId);
			// Drops these keys from the shared hashtable before the next request starts.
			midp.getHashtable().remove("iteration");
			midp.getHashtable().remove("listSize");
			midp.getHashtable().remove("recordsLeft");
			midp.getHashtable().remove("breadCrumb");
			Thread t = new Thread(midp);
			t.start();
		}
	}

	/**
	 * This method returns the mobi url action of this form
	 */
	public String getMobiAction() 
	{

		return "names.mobi";
	}

	
	/** 
	 * help in first creting the string according to the haveSubCategories flag and then accordingly
	 * processes the vector and gets the menu items put in  the MenuItem
	 */
	public void createForm() 
	{

		String formTitle = "select_name";
		if (haveSubCategories) 
		{
			formTitle = "select_subcategory";
		}

		
		// Runs run() on a data thread and waits; handledError is checked afterwards because run()
		// may already have started the error flow.
		if (!runDataThread(this)) 
		{
			handleError(new TimeOutException(15));
		}
		
		if(handledError)
			return;
		
		if (doNext) 
		{
			Thread next = new Thread(midp);
			next.start();
			return;
		}

		// An empty or missing list returns to the previous form instead of showing an empty menu.
		if ((vector == null)
				|| (vector.size() == 0)) {
			midp.back();
			return;
		}

		String [] array = processVector(vector , iteration);

		menuItem = new MenuItem(array, this);
		menuItem.addCommand(submitCommand);
		menuItem.addCommand(backCommand);
		menuItem.setCommandListener(this);
		midp.getDisplay().setCurrent(menuItem);
	}


	/** 
	 * 	Decrements the iteration value
	 */
	public void decrementIteration() 
	{
		iteration--;
	}


	/**
	 * This method is used to increment the iteration key for goiung to the next set of options
	 */
	public void incrementIteration() 
	{
		iteration++;
		
	}


}
