package mobi.calnovan;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import mobi.lorronia.ProcessDao;
import mobi.calrero.MobiStatic;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GetData is used to simplifly the data being requested from a server.
 *
 * GetData relies on the KXmlParser. This parser is a faster and smaller than most other
 * xml parsers. This class is the main driver for passing requests from a ui item to
 * a server and then parsing the information back to the ui item.
 *
 *@see org.kxml2.io.KXmlParser
 *@see GetXml
 */
public class GetData {

	public static final String SERVER_ERROR = "server threw error";

	/**
	 * Every parse adds to this same table and nothing in this class clears it, so keys from an
	 * earlier call on the same instance stay present.
	 */
	Hashtable hashtable;

	private GetXml getXml;

	public GetData(){
		hashtable = new Hashtable();
	}

	public Hashtable getHashtable(){
		return hashtable;
	}

	public void getData(String url) throws XmlPullParserException, ServerException, ResponseCodeException,IOException,WrongTypeException,MobiIoException{
		getData(url, null);
	}

	private void cleanUp(KXmlParser parser) {
        getXml.closeConnection();

        if (parser != null) {
            parser = null;
        }

        MobiStatic.cleanUpGc();
    }

	/**
	 * makes the connection to the server via the <code>GetXml</code> class.  After the xml is retrieved, it is parsed:
	 * the text of tags named <code>tagName</code> is returned in a vector, all other tags are stored
	 * in the hashtable with TAG==KEY, VALUE==Between the tag.
	 * @param url
	 * @param tagName
	 */
	public Vector getData(String url, String tagName)  throws XmlPullParserException, ServerException,ResponseCodeException,WrongTypeException,MobiIoException{
        Vector vector = new Vector();
		KXmlParser parser = null;
		try {
			parser = getParser(url);
		} catch (IOException e) {
			throw new MobiIoException(e.getMessage(), 16);
		}

        // A null parser returns an empty vector and leaves the hashtable unchanged.
        if (parser == null) {
        	return vector;
        }

		// This is only a seed to enter the loop; any value other than END_DOCUMENT works.
		int eventType = KXmlParser.START_TAG;

		try {
            while (eventType != KXmlParser.END_DOCUMENT) {

                eventType = parser.next();

               if (eventType == KXmlParser.START_TAG){
            	   if (tagName != null && parser.getName().equals(tagName)){

            		   // nextText reads to the matching end tag, so the element must hold only
            		   // text; child elements make the parser throw.
            		   vector.addElement(parser.nextText());

                   } else {

                	   hashtable.put(parser.getName(), parser.nextText());

                   }
               }
            }
        } catch (IOException e) {
			throw new MobiIoException(e.getMessage(), 17);
		} finally {
	        // The connection is closed before the error check, and when parsing fails, so no
	        // exception leaves it open.
	        cleanUp(parser);
		}

        // Any tag named errorMessage in the response counts as a server error, even one with empty
        // text.
        if (hasError()){
        	String strTemp = (String)hashtable.get("errorMessage");
        	if (strTemp == null) strTemp = SERVER_ERROR;
        	throw new ServerException(strTemp, 2);
        }

        return vector;
	}

	private KXmlParser getParser(String url)throws IOException,XmlPullParserException,ResponseCodeException,WrongTypeException,MobiIoException{
		getXml = new GetXml(url);
		return getXml.getViaHttpConnection();
	}

	public boolean hasError(){
		return hashtable.containsKey("errorMessage");
	}

	/**
	 * Each daoSuccessTag element is handed to dao.process and the results are collected under
	 * "titles". Other tags go through processHash, so vectorTags must not be null.
	 */
	public Hashtable getData(String url, ProcessDao dao, String daoSuccessTag, String[] vectorTags)throws ServerException,IOException,XmlPullParserException,ResponseCodeException,WrongTypeException,MobiIoException{

		 Vector titleVector = new Vector();
		 String parserTagName;
		 KXmlParser parser = getParser(url);
		 int eventType = KXmlParser.START_TAG;

		 try {
			 while (eventType != KXmlParser.END_DOCUMENT) {

		            eventType = parser.next();
		            // This is read for every event but compared only for start tags.
		            parserTagName = parser.getName();

		            if (eventType == KXmlParser.START_TAG){
		                if (parserTagName.equals(daoSuccessTag)) {

		                	titleVector.addElement(dao.process(parser));

		                } else {
		                	processHash(parser, parserTagName, vectorTags);
		                }
		            }
			 }
		 } finally {
			 cleanUp(parser);
		 }

		 if (hasError()){
		      String strTemp = (String)hashtable.get("errorMessage");
		      if (strTemp == null) strTemp = SERVER_ERROR;
		      throw new ServerException(strTemp, 3);
		 }

		 // This is put after parsing, so it replaces any response tag that was also named titles.
		 hashtable.put("titles", titleVector);

		 return hashtable;
	}

	/**
	 * A tag listed in vectorTags collects its texts in a Vector under that name, in document
	 * order. Any other tag is stored as a String, and a later one with the same name replaces it.
	 */
	private void processHash(KXmlParser parser, String parserTagName, String[] vectorTags)throws IOException,XmlPullParserException{
		boolean found = false;
        for (int i = 0; i < vectorTags.length; i++) {
               String tagName = vectorTags[i];
               if (tagName != null && tagName.equals(parserTagName)) {
                   Vector vector = (Vector) hashtable.get(tagName);
                   if (vector == null){

                         vector = new Vector();
                         hashtable.put(tagName, vector);
                   }
                   vector.addElement(parser.nextText());
                   found = true;
               }
        }
        if (!found) {

              hashtable.put(parserTagName, parser.nextText());
        }

	}

	public Hashtable getDataHash(String url, String[] vectorTags) throws IOException,XmlPullParserException,ServerException,ResponseCodeException,WrongTypeException,MobiIoException{
		 String parserTagName;
		 KXmlParser parser = getParser(url);
		 int eventType = KXmlParser.START_TAG;
		 GetXml.connectionStatus = ResourceBundle.get("data_received");
		 try {
			 while (eventType != KXmlParser.END_DOCUMENT) {

				    eventType = parser.next();
				    parserTagName = parser.getName();

					if (eventType == KXmlParser.START_TAG){
					    processHash(parser, parserTagName, vectorTags);
					}
			 }
		 } finally {
			 cleanUp(parser);
		 }

		 if (hasError()){
		      String strTemp = (String)hashtable.get("errorMessage");
		      if (strTemp == null) strTemp = SERVER_ERROR;
		      throw new ServerException(strTemp, 4);
		 }

		 return hashtable;
	}
	/**
	 * @return 200=success
	 */
	public int getResponseCode(){

		// getXml is only set by a fetch, so call this after one of the getData methods.
		return getXml.getResponseCode();
	}

}
