package mobi.selmedor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

import mobi.lorronia.AutoDrmRecordStore;
import mobi.lorronia.DrmRecordStore;
import mobi.lorronia.MobiStore;
import mobi.lorronia.Titles;
import mobi.lorronia.TitlesDao;
import mobi.tormerix.MenuItem;
import mobi.mivetra.LogErrorToServer;
import mobi.calrero.MobiStatic;
import mobi.calrero.MobiViewer;
import mobi.calnovan.GetData;
import mobi.calnovan.GetXml;
import mobi.calnovan.MobiIoException;
import mobi.calnovan.NumberedException;
import mobi.calnovan.ResourceBundle;
import mobi.calnovan.ResponseCodeException;
import mobi.calnovan.ServerException;
import mobi.calnovan.TimeOutException;
import mobi.calnovan.WrongTypeException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * MidpForm is the base class for the forms. It holds the vectors common to all of them
 * and implements the commandListener so the sub-classes need not implement it
 */ 

public abstract class MidpForm implements CommandListener {

	/** 
	 *  Holds the number of names to show on the screen at a time; when there are more,
	 *  "more" is put as the next item so as to show the next set of names
	 */
	public static final int RECORDS_TO_SHOW = 9;

	/**
	 *  Stores the value used for the back related command in MenuItem
	 */
	public static final byte BACK = 5; 
	
	/**
	 * 	Stores the value for the home related command in MenuItem
	 */
	public static final byte HOME = 10;

	/**
	 * 	Stores the value for the submit related command in MenuItem
	 */
	public static final byte SUBMIT = 0;

	/**
	 * 	Stores the value for the exit related command in MenuItem
	 */
	public static final byte EXIT = 13;

	/**
	 * 	Stores the value for the next related command in MenuItem
	 */
	public static final byte NEXT = 1;

	/**
	 * These values are command priorities that commandAction(int) and its overrides compare
	 * against, so each must differ from all the other constants.
	 */
	public static final byte TITLES = 11;
	public static final byte MAIN_MENU = 12;
	public static final byte BOOKMARK = 14;
	public static final byte GOTO = 15;
	public static final byte DELETE = 16;
	public static final byte NO = 17;
	public static final byte YES = 18;
	

	
	/**
	 * Stores the string for back the command
	 */
	public static final String cmdBack = ResourceBundle.get("back");

	/**
	 * Stores the string for the submit command
	 */
	public static final String cmdSubmit = ResourceBundle.get("submit");

	/**
	 * Stores the string for the home command
	 */
	public static final String cmdHome = ResourceBundle.get("title_home");

	/**
	 * Stores the string for the mainMenu command
	 */
	public static final String cmdMainMenu = ResourceBundle.get("main_menu");

	public static final String cmdDelete = ResourceBundle.get("delete");
	
	public static String cmdGoto;
	
	
	/**
	 * Stores all the titles available with the user
	 */
	static Vector titles = null;
	
	
	/**
	 * Stores all the invalid titles available with the user
	 */
	static Vector invalid = null;
	
	
	/**
	 * Stores all the expired titles available with the user
	 */
	static Vector expired =  null;
	
	public static byte isBundled = 0;

	public Vector commandVector = new Vector();
	public Vector constantVector = new Vector();

	/**
	 * Stores the viewer midlet and gets the shared values from it as required 
	 */
	public MobiViewer midp;
	
	public byte isFlowStopped = 0;
	
	/**
	 * 	Gives the mobi string which is used to create a url for getting the data
	 */
	public String mobiString;
	
	
	/** 
	 * 	Required to get the command related data
	 */
	Form	form;
	
	/**
	 * Set by handleError(Exception) so callers such as NamesForm.createForm can stop after the
	 * error flow has started.
	 */
	boolean handledError;

	/**
	 * 	decides whether we need to go back or not, sets to true when press the back command
	 */
	boolean	isBack;
	
	/** 
	 * 	Checks the condition if a command is already been executed or not
	 */
	boolean inCommand = false;

	/**
	 * true if an error occurs otherwise false
	 */
	boolean	haveError = false;

	/** 
	 * 	Holds all the menuItems
	 */
	MenuItem menuItem;
 
	/**
	 * Holds the alert message
	 */
	String	alertMessage;


	//	 COMMANDS

	/**
	 * 	Fires the "submit" on menuItem 
	 */
	Command submitCommand = new Command(cmdSubmit,Command.OK,SUBMIT);

	/**
	 * 	Fires the "back" on the menuItem 
	 */
	Command backCommand = new Command(cmdBack, Command.BACK, BACK);

	
	
	/**
	 * Despite the BACK type, this command is dispatched by its MAIN_MENU priority to menu.mobi,
	 * not to midp.back().
	 */
	Command mainMenuCommand = new Command(cmdMainMenu,Command.BACK,MAIN_MENU);
	
	/**
	 * 	Fires the "home" on the menuItem 
	 */
	Command homeCommand = new Command(cmdHome,Command.BACK,HOME);

	/** 
	 * 	Fires the "exit" on menuItem
	 */
	Command exitCommand;
	
	Command yesCommand;
	
	Command noCommand;
	
	Command deleteCommand;
	/**
	 *  Constructor class for MidpForm, which doesn't takes any argument but we need to have 
	 *  this constructor becasue some of sub-classes of MidpForm uses the default supar() class for the same
	 */
	protected MidpForm() 
	{}

	/**
	 * Simply returnds the form of it. Which then can be used to display
	 * 
	 * @return
	 * 			Form
	 */
	public Form getForm() 
	{
		return form;
	}

	/** 
	 * Simply returns the mobiString for its usage
	 * 
	 * @return
	 * 			String
	 */
	public String getMobiString() 
	{
		return mobiString;
	}

	/**
	 * This method sets the viewer midlet containing the data already obtained.
	 * 
	 * @param jadMidlet
	 * 			MobiViewer
	 */
	public void setMidp(MobiViewer jadMidlet) 
	{
		this.midp = jadMidlet;
	}

  /**
   * CommandAction can be used to handle commands.
   * 
   * @param command
   * @param item
   */
	public void commandAction(Command command, Displayable item) 
	{
		// While an error message is stored in the shared hashtable, every command is ignored. The
		// priority, not the label or type, picks the action, so each command's priority must be
		// one of the constants above.
		if (midp.getHashtable().get("errorMessage") != null )
		{
			return;
		}
		// Commands are created with the byte constants as their priority, so getPriority() acts as
		// the command id.
		commandAction(command.getPriority());
	}
	
	/**
	 * This is the method used to add the yes/no commands to the MenuItem
	 */
	public void addWarningCommands()
	{
		yesCommand = new Command(ResourceBundle.get("yes"),Command.OK,YES);
		noCommand = new Command(ResourceBundle.get("no"),Command.EXIT,NO);
		menuItem.addCommand(yesCommand);
		menuItem.addCommand(noCommand);
	}
	
	void checkAndGetDrm() throws  ServerException, IOException, ResponseCodeException, XmlPullParserException, RecordStoreException, WrongTypeException, MobiIoException
	{
	
		// The DRM and titles requests run only while no titles are held; a non-empty list is
		// reused as is.
		if( titles == null || titles.size() == 0)
		{
			AutoDrmRecordStore drmRecordStore = new AutoDrmRecordStore();
			if(drmRecordStore.needUpdate())
			{
				if(!getAutoDrm(drmRecordStore.getDrmKey()))
				{
					
				}
			}
			getTitlesDrm();
		}
	
	}
	
	boolean getAutoDrm(String drmStr)
	{
		String tempString = "";
		// drmKey, platform and contact go into the shared hashtable before createUrl, which is
		// given midp.
		midp.getHashtable().put("drmKey" , drmStr);
		
		tempString = System.getProperty("microedition.platform");
		if(System.getProperty("microedition.platform")== null)
			tempString = "NA";
		
		midp.getHashtable().put("platform", tempString);
		tempString = null;
		if(tempString == null)
			tempString = "NA";
		
		midp.getHashtable().put("contact",tempString);
		String url =  MobiStatic.createUrl("drmJ2me.mobi",  midp); 
		GetData gd = new GetData();
		Vector drms;
		try 
		{
			// A failed fetch starts the error display and returns false before anything is written
			// to either record store.
			drms = gd.getData(url, "drm");
		} 
		catch ( Exception e) 
		{
			handleError( e);
			return false;
		}
		
		AutoDrmRecordStore	autoDrmRecordStore=null;
		try
		{
			// The key is recorded before the fetched DRMs are stored; if this store fails, none of
			// the DRMs are stored.
			autoDrmRecordStore = new AutoDrmRecordStore();

			autoDrmRecordStore.add(drmStr);
		}
		
		catch (RecordStoreException rse) 
		{
			return false;
		}
		
		finally
		{
			// Both stores are closed in finally, so a failure while adding still releases them.
			if(autoDrmRecordStore != null)
				autoDrmRecordStore.close();
		}
		DrmRecordStore	drmRecordStore = null;
		
		try
		{
			drmRecordStore =new DrmRecordStore();
			for (int i = 0; i < drms.size(); i++) 
			{
				String drm = (String) drms.elementAt(i);
					drmRecordStore.add(drm);
			}
		}
		catch (RecordStoreException rse) 
		{
			return false;
		}
		finally
		{
			if(drmRecordStore != null)
				drmRecordStore.close();
		}
		return true;
	}
	
	/**
	 * This method is used when any kind of exception is caught so as to show user according to
	 * the exception that has happened, by putting the error in the hashTable and going back.
	 * It can also be used when an error is needed to be shown
	 *  
	 * @param e
	 */
	public void handleError(Exception e)
	{
		String errorNumber = ""; 
		if(e instanceof NumberedException)
			errorNumber = " (#"  + ((NumberedException) e).exceptionNumber + ") ";
		
		handledError = true;
			
	    // The checks run in order and the first match wins, so a subclass of IOException always
	    // gets the connect message even if it also matches a later type.
	    if ( (e instanceof IOException)||(e instanceof MobiIoException) )
	    {
	      showError(ResourceBundle.get("unable_to_connect") + errorNumber);
	    }
		else if (e instanceof XmlPullParserException) 
	    {
	      showError(ResourceBundle.get("unable_to_process") + errorNumber);
	      logError("XML parser error -> " + midp.getHashtable().toString(),"");
	    } 
	    else if (e instanceof WrongTypeException) 
	    {
	      showError(ResourceBundle.get("bad_response")+errorNumber);
	    } 
	    else if (e instanceof ResponseCodeException) 
	    {
	      showError( getResponseMessage(((ResponseCodeException) e).code) + errorNumber);
	      logError(" Response code : "+ ((ResponseCodeException) e).code  +
	    		  "Response Message : "+ e.getMessage() + midp.getHashtable().toString() 
	    		  + errorNumber ,"");
	    }
	    else if (e instanceof ServerException) 
	    {
	      showError(e.getMessage() + errorNumber );
	    } 
	    else if(e instanceof TimeOutException)
	    {
	    	showError(ResourceBundle.get("server_time_out") + errorNumber);
	    }
	    else if(e instanceof SecurityException)
	    {
	    	MobiStatic.isDataConnectionProblem =true;
	    	showError(ResourceBundle.get("security_error"));
	    }
	    else 
	    {
	      showError(ResourceBundle.get("unknown_error") + errorNumber);
	    }
	}

	/**
	 * This method is used to get the corresponding error and returns it back so to show it up
	 * 
	 * @param responseCode
	 * 			int
	 * @return
	 * 			String
	 */
	private String getResponseMessage(int responseCode)
	{
		String returnErrorMSg="";
		switch(responseCode)
		{
		case HttpConnection.HTTP_UNAVAILABLE	:					returnErrorMSg = ResourceBundle.get("http_unavilable");
																	break;
		case HttpConnection.HTTP_FORBIDDEN		:					returnErrorMSg = ResourceBundle.get("http_forbidden");
																	break;
		case HttpConnection.HTTP_NOT_FOUND		:					returnErrorMSg = ResourceBundle.get("http_not_found");
																	break;
		case HttpConnection.HTTP_GATEWAY_TIMEOUT:					returnErrorMSg = ResourceBundle.get("http_gateway_time_out");
																	break;
		case HttpConnection.HTTP_UNAUTHORIZED	:					returnErrorMSg = ResourceBundle.get("http_unauthorized");
																	break;
		case HttpConnection.HTTP_BAD_REQUEST	:					returnErrorMSg = ResourceBundle.get("http_bad_request");
																	break;	
		case HttpConnection.HTTP_INTERNAL_ERROR	:					returnErrorMSg = ResourceBundle.get("unable_to_process");
																	break;
		default									:					returnErrorMSg = ResourceBundle.get("unable_to_connect");
																	break;
		}
		// The HTTP code is always appended; for example 404 gives the not-found text followed by
		// "(404)". Any code not listed falls back to the connect message.
		return returnErrorMSg +"("+responseCode+")";
	}
	
	/**
	 * This method is used to launch the thread which uploads the log error to the Server 
	 * 
	 * @param errorMsg
	 * 			String
	 * @param classpath 
	 * 			String	
	 */
	public static void logError(String errorMsg,String classpath)
	{
		// Fire and forget: the upload runs on its own thread and the caller does not wait for it
		// or learn its result.
		LogErrorToServer logErrorToServer = new LogErrorToServer(errorMsg ,classpath);
	    Thread errorLogger = new Thread(logErrorToServer);
	    errorLogger.start();	
	}
	
	/**
	 * This method is used to store the error message and go back. This usually is used in case
	 * if catches an exception or an error occurs
	 * 
	 * @param string
	 * 			String
	 */
	public void showError(String string) 
	{
		// The message is stored before going back. It stays in the shared hashtable, and
		// commandAction ignores commands while it is there.
		midp.getHashtable().put("errorMessage",string);
		midp.goBackIfError();
	}
	 
	/**
	 * This method is used to connect to the server in order to get the titles drm. 
	 * Request url : titlesDrm.mobi
	 * 
	 * @return
	 * 			boolean
	 * @throws ServerException
	 * 			if an error form server happens
	 * @throws IOException
	 * 			If an I/O error occurs
	 * @throws XmlPullParserException
	 * 			If any error occurs while parsing the result
	 * @throws ResponseCodeException
	 * 			If response code returns other than HTTP_OK (200) 
	 * @throws WrongTypeException
	 * 			If an  error occurs in the connection
	 */
	boolean getTitlesDrm()
	throws ServerException, IOException, 
			XmlPullParserException,
			ResponseCodeException, WrongTypeException ,  MobiIoException
	{
		// get DRMs to ask for account information
		
		String drms= getDrms();
		midp.getHashtable().put("drms", drms);
		 
		String url =  MobiStatic.createUrl("titlesDrm.mobi",  midp); 
		GetData gd = new GetData();
		 
		Hashtable h;
	
		// Any of the three lists comes back null if the response lacks that key.
		h = gd.getData(url, new TitlesDao(), "title", new String[] {"invalid","expired"});
	
		titles = (Vector) h.get("titles");
		invalid = (Vector) h.get("invalid");
		expired = (Vector) h.get("expired");
		
		return true;	 
	}
	
	/**
	 * This method is used to connect to the server in order to get the titles key 
	 * Request url : titlesKey.mobi
	 * 
	 * @param key
	 * 			String
	 * @return
	 * 			boolean
	 * @throws ServerException
	 * 			if an error form server happens
	 * @throws IOException
	 * 			If an I/O error occurs
	 * @throws XmlPullParserException
	 * 			If any error occurs while parsing the result
	 * @throws ResponseCodeException
	 * If response code returns other than HTTP_OK (200) 
     * @throws WrongTypeException
	 * 			If an  error occurs in the connection
     * @throws MobiIoException 
	 */
	boolean getTitles(String key) 
	throws ServerException, IOException, 
			XmlPullParserException, ResponseCodeException, WrongTypeException, MobiIoException
	{
		midp.getHashtable().put("key", key);
		
		String url =  MobiStatic.createUrl("titlesKey.mobi",  midp); 
		GetData gd = new GetData();
		Hashtable h;
	
		h = gd.getData(url, new TitlesDao(), "title", new String[] {"invalid","expired"});
		
		titles = (Vector) h.get("titles");
		invalid = (Vector) h.get("invalid");
		expired = (Vector) h.get("expired");
		
		return true;	 
	}
	
	/**
	 * This method is used to get all the drm stored earlier using DrmRecordStore
	 *  
	 * @return
	 * 			String
	 */
	public String getDrms() 
	{
		DrmRecordStore drmRecordStore;
		try 
		{
			// If the store cannot be opened, the error page flow is started and null is returned,
			// so callers get no DRM string.
			drmRecordStore = new DrmRecordStore();
		}
		catch (RecordStoreException rse) 
		{
			midp.getHashtable().put("errorMessage",MobiStore.getError(rse));
			handleError();
			return null;
		}
		return drmRecordStore.getAllString();
	}

	/**
	 * This method is used to handle an error by clearing the back forms and moving on to the
	 * error page
	 */
	void handleError() 
	{
	    haveError = true;
	    // Back forms are cleared first so that going back from the error page cannot return to the
	    // form that failed.
	    midp.clearBackForms();	
	    midp.getHashtable().put("next","error.mobi");
        
	    Thread t = new Thread(midp);
		t.start();
	}

	/**
	 * This method is used to check the response code returned after getting the server response
	 * 
	 * @param responsecode
	 * 			int
	 * @param classpath
	 * 			String
	 * @return
	 * 			boolean
	 */
	public boolean checkResponseCode(int responsecode, String classpath) 
	{
		// Returns true when an error has been shown, so the caller should stop. A -1 code is shown
		// but not logged; any other non-200 code is shown and logged.
		if(responsecode == GetXml.RESPONSE_NOT_VALID)
		{
			showError(ResourceBundle.get("unable_to_connect"));
			return true;
		}
		else
		if(responsecode != HttpConnection.HTTP_OK)
		{
			showError(ResourceBundle.get("unable_to_connect"));
			logError(" Response code : "+ responsecode +"device.mobi", classpath);
			return true;
		}
		return false;
	}
	
	/**
	 * This method is used to clear the MenuItem's commands
	 */
	public void clearCommands()
	{
		// A RecordForm has no menu: its record keeps Back and Next, ignored while the error shows.
		if (menuItem == null)
			return;
		menuItem.removeCommand(submitCommand);
		// MIDP ignores a null command here, but MicroEmulator throws; only menus set these two.
		if (exitCommand != null)
			menuItem.removeCommand(exitCommand);
		if (deleteCommand != null)
			menuItem.removeCommand(deleteCommand);
		menuItem.removeCommand(mainMenuCommand);
	}
	
	/**
	 * This method will be used intead of 2 lines everyplace we need to clear commands
	 *
	 */
	public void clearWarningCommands()
	{
		menuItem.removeCommand(yesCommand);
		menuItem.removeCommand(noCommand);
	}
	/**
	 * This method is used to recognize the type of the command invoked and then call the pecific method
	 *  for that command
	 * 
	 * @param priority
	 * 			int
	 */
	public void commandAction(int priority) 
	{
		// Any priority not handled here clears inCommand, so a subclass's guard is released when
		// no action is taken.
		if(priority == MidpForm.MAIN_MENU)
		{
			midp.getHashtable().put("next", "menu.mobi");
			
			Thread t = new Thread(midp);
			t.start();
		}
		else if (priority == MidpForm.BACK)
		{
			midp.back();
		}
		else if(priority == MidpForm.HOME)
		{
			midp.titlesHome();
		}
		else if(priority == MidpForm.EXIT)
		{
			System.out.println("calling exitapp..........");
			midp.exitApp();
		}
		else
			inCommand = false;
	}
	
	
	/**
	 * This method must be implemented in the sub classes for helping in creating form on the screen
	 */
	public abstract void createForm();
	
	/**
	 * This method is used to connect to the server via HTTP as per the request along with sending the same
	 *  as required by the parameter and passing the url along with it. We need to create a new GetDat object as
	 *  per the data or request taking place and then call this method
	 *  
	 * @param url
	 * 			String
	 * @return
	 * 			GetData
	 * @throws ServerException
	 * @throws IOException
	 * @throws XmlPullParserException
	 * @throws ResponseCodeException
	 * @throws WrongTypeException
	 * @throws MobiIoException
	 */
	public GetData getHttpData(String url) throws  ServerException, XmlPullParserException, ResponseCodeException, IOException, WrongTypeException, MobiIoException 
	{
		GetData getData = new GetData();
		getData.getData( MobiStatic.createUrl(url,midp));
		
		return getData;
	}
	
	/**
	 * This method is used to get the current iteration and need to be overrided if using it
	 * @return
	 */
	public int getIteration()
	{
		// -1 means the form does not page; paging forms override this.
		return -1;
	}

	  
	/**
	 * This method is created for returning the titles along with the status for the expired and invalid titles
	 * 
	 * @return
	 * 			boolean
	 * @throws ServerException
	 * 		if there is a server error
	 * @throws IOException
	 * 		if there is an I/O error
	 * @throws ResponseCodeException
	 * 		if it does not get a 200 response
	 * @throws XmlPullParserException
	 * 		if any error occurs in the parsing of the xml data
	 * @throws MobiIoException
	 * @throws WrongTypeException
	 */
	boolean getTitlesDrmFormatted( ) throws ServerException, IOException, ResponseCodeException, XmlPullParserException, MobiIoException, WrongTypeException 
	{
		// get DRMs to ask for account information
		String drms = getDrms();
		midp.getHashtable().put("drms", drms);
		String url =  MobiStatic.createUrl("titlesDrmFormatted.mobi",  midp); 
		GetData gd = new GetData();
		gd.getData(url);
		// The whole shared hashtable is replaced by the response, and every key set earlier is
		// dropped.
		midp.setHashtable(gd.getHashtable());
		return true;	 
	}	
	
	/**
	 * This method is used to handle command of MenuItem if it is to be used
	 * @param selection
	 */
	public void handleCommand(int selection)
	{
		
	}
	
	
	/**
	 * This method is used in case we want to jump to the next set of options having more 
	 * than 10 options
	 */
	public void nextIteration() 
	{
		// The page counter is advanced before the next form is requested.
		incrementIteration();
		midp.nextForm( getMobiAction() );
	}
	
	/**
	 * This method shuoild be overrided when using the next iteration for incrementing the iteration
	 */
	public void incrementIteration()
	{
		
	}
	
	/**
	 * This method is used to get the mobi action to be taken while in next iteration
	 * @return
	 */
	public String getMobiAction()
	{
		return "";
	}
	
	/** 
	 * This method returns the page of entries for the given iteration, adding "more" when
	 * further entries follow
	 * @param vector
	 * @param iteration
	 * @return
	 */
	public String[] processVector(Vector vector, int iteration) 
	 {
		Vector temp = new Vector();
		// A page starts at iteration * 9. With 20 entries, iteration 1 takes entries 9 to 17 and
		// adds "more" because 18 < 20, giving 10 strings. Iteration 2 gives entries 18 and 19
		// only. With exactly 18 entries, iteration 1 gets no "more". An empty vector or a page
		// past the end gives an empty array.
		int x = iteration * RECORDS_TO_SHOW;
		while (x < vector.size()) 
		{
			temp.addElement(vector.elementAt(x));
			if (temp.size() == RECORDS_TO_SHOW) 
			{
				// "more" is added only when at least one entry follows the full page, so a page
				// can hold at most 10 strings.
				if ((x + 1) < vector.size())
				temp.addElement(ResourceBundle.get("more"));
				break;
			}
			x++;
		}
		String[] array = new String[temp.size()];
		temp.copyInto(array);
		return array;
	}
	
	/**
	 * This method is used to create a new thread and run the same as required
	 * 
	 * @param obj
	 * 			Runnable
	 * @return
	 * 			boolean
	 */
	boolean runDataThread(Runnable obj)
	{
		// Polls once a second and gives up after MobiStatic.TIME_OUT checks. On timeout it returns
		// false without stopping the thread, which may still finish later.
		Thread dataThread = new Thread(obj);
		dataThread.start();
		int counter = 0;
		while(dataThread.isAlive())
		{
			counter++;
			if(counter == MobiStatic.TIME_OUT)
				return false;
			try 
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
			}
		}
		return true;
	}
	
	/**
	 * This method is used to show the alert box 
	 * 
	 * @param alertString
	 * 			String
	 * @param title
	 * 			String
	 * @param next
	 * 			Displayable
	 */
	void setAlert(String alertString, String title, Displayable next)
	{
		Alert errorAlert = new Alert(title);
		errorAlert.setString(alertString);
		// The alert type depends on the title matching the localized "confirm" string.
		// Alert.FOREVER keeps the alert up until the user dismisses it, after which next is shown.
		if(title.equals(ResourceBundle.get("confirm")))
			errorAlert.setType(AlertType.CONFIRMATION);
		else
			errorAlert.setType(AlertType.ERROR);

		errorAlert.setTimeout(Alert.FOREVER);
		// MicroEmulator shows an alert at once but other screens in turn, later; queued behind
		// them, the alert is not covered by a screen set just before it (the loading screen).
		midp.getDisplay().callSerially(new Runnable() {
			public void run() {
				midp.getDisplay().setCurrent(errorAlert,next);
			}
		});
	}
	
	/**
	 * This method is used to set the alert message and appends the "press any key to continue".
	 * 
	 * @param alertMessage
	 * 			String
	 */
	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage + " "+ ResourceBundle.get("press_any_key_to_continue");
	}

	/**
	 * This method is used to set the mobiString used to show on the forms
	 * 
	 * @param mobiString
	 * 			String
	 */
	public void setMobiString(String mobiString) 
	{
		this.mobiString = mobiString;
	}

	/**
	 * This method loads the locale of the title passed and sets it as the current title
	 * if it is not already the one being processed
	 */
	void setTitle(Titles title) {
		// The locale is always loaded, even for the current title; the title itself is replaced
		// only when the id differs or none is set.
		ResourceBundle.loadLocale(title.getLocale());
		if (midp.getTitle() == null || midp.getTitle().getId() != title.getId()) 
		{
			midp.setTitle(title);
		}
	}

	/**
	 * This method is used to decrement the iteration or the variable used to show the number 
	 * of page going on
	 */
	public void decrementIteration() 
 	{	}

	/**
	 * This method is used to find out whether a comma separated id list has more than one
	 * comma, like for example C1,W1,X1 compared to C1,W1
	 * 
	 * @param multipleChapterId
	 * 			String
	 * @return
	 * 			boolean
	 */
    public static boolean isMultiple(String multipleChapterId) 
    {
		// Drops everything up to and including the first comma, then looks for another. "C1,W1,X1"
		// gives true and "C1,W1" gives false. With no comma, indexOf gives -1, so the whole string
		// is searched and the result is false. A null argument throws NullPointerException.
		multipleChapterId = multipleChapterId.substring(multipleChapterId.indexOf(",") + 1);
		
		return multipleChapterId.indexOf(",") > -1;
	}
    
    
}
