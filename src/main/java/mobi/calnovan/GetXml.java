package mobi.calnovan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import mobi.calrero.MobiStatic;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * GetXml is used to make a connection via a servlet to a database.  This class will retreive
 * xml from the servlet and parse it using kxmlparser.  This class is used by the
 * <code>GetData</code> class
 * @see GetData
 * @see org.kxml2.io.KXmlParser
 */

public class GetXml {

	private String errorString;

	private int responseCode;

	public static final int RESPONSE_NOT_VALID = -1;

	String url;

	InputStream inputStream;

	String xml;

	/**
	 * This is static, so all GetXml instances share one connection. A new request replaces it, and
	 * closeConnection on any instance closes whichever connection is current.
	 */
	private static HttpConnection connection;

	/**
	 * Shared progress text. It holds the last stage reached by any instance.
	 */
	public static String connectionStatus = "";

    /**
     * The constructor for GetXml.
     *
     * @param		url the url to connect to
     */
	public GetXml(String url){
        // For example, "a/list" becomes "a/list?xml=true" and "a/list?id=3" becomes
        // "a/list?id=3&xml=true".
        char seperator = url.indexOf('?') == -1 ? '?' : '&';
        this.url = url + seperator + "xml=true";
	}

    /**
     * If GetData can retrieve XML but there is an error returned from the servlet
     *
     * @return		the error string returned from the servlet
     */
	public String getErrorString(){
		return errorString;
	}

    /**
     * The http Response Code from the connection
     *
     * @return		the response code set during the connection
     */
	public int getResponseCode(){
		return responseCode;
	}

    private void setResponseCode(int responseCode){
		this.responseCode = responseCode;
	}

    /**
     * Returns the XML returned from a connection
     *
     * @return		the xml returned from a servlet
     * @see			java.lang.String
     */

	public String getXml(){
		return xml;
	}

   	/**
   	 * Closes the connection to the servlet.
   	 */

	public void closeConnection(){

		// Errors on close are ignored. A field is cleared only after its close succeeds, so a
		// failed close leaves the reference in place.
		if (inputStream != null){
			try{
				inputStream.close();
				inputStream = null;
			}catch(Exception e){}
		}

		if (connection != null){
			try{
				connection.close();
				connection = null;
			}catch(Exception e){}
		}
	}




   	/**
   	 * Simply returns the InputStream opened via the url
   	 *
   	 * @return			InputStream to apply to Xml Parser
   	 * @exception		java.io.IOException Thrown when connection fails
   	 * @exception		ResponseCodeException Thrown when response is not valid
   	 */

	protected InputStream doGet()throws IOException,ResponseCodeException
   {
		connectionStatus = "Connecting...";
		connection =
			   (HttpConnection)Connector.open(url);


		connectionStatus = "Connected";
		setConnection("GET");
		setResponseCode(connection.getResponseCode());

		// On a non-200 code the connection stays assigned, so closeConnection, which
		// getViaHttpConnection calls then, can still release it.
		if (responseCode != HttpConnection.HTTP_OK){

			throw new ResponseCodeException(connection.getResponseMessage(), responseCode, 7);

		}
		connectionStatus = "Connected";
		// The type must begin with text/xml. "text/xml; charset=utf-8" passes, but
		// "application/xml" is rejected with code 9.
		if(!connection.getType().startsWith("text/xml")){

			throw(new ResponseCodeException("wrong type "+connection.getType(), responseCode, 9));
		}

		inputStream = connection.openInputStream();
		return inputStream;
	}

   	/**
   	 * Returns a parser that can be used from the information in the InputStream
   	 *
   	 * @return			KXmlParser that can be used to parse the information returned from the servlet
   	 * @see				org.kxml2.io.KXmlParser
   	 * @exception		MobiIoException Thrown when connection fails.
   	 * @exception		ResponseCodeException Thrown when response is not valid.
   	 */

   	public KXmlParser getViaHttpConnection()throws XmlPullParserException,ResponseCodeException,WrongTypeException,MobiIoException{
		KXmlParser parser;
		// These pages replace the whole URL, so the xml=true parameter added by the constructor is
		// dropped.
		if (url.indexOf("help.mobi") > -1){
			url = ResourceBundle.get("url")+"/j2me/help/helpj2me"+MobiStatic.VERSION+".jsp";
		} else if(url.indexOf("about.mobi") > -1){

			url = ResourceBundle.get("url")+"/j2me/about/aboutj2meStatic_"+MobiStatic.VERSION+"_"+MobiStatic.BUILD_NUM+".jsp"+"?"+makeURL();
		}

		connectionStatus = ResourceBundle.get("before_connection");

		try {
			inputStream = doGet();
		}catch(IOException e){
			closeConnection();
			throw new MobiIoException(e.getMessage(), 20);
		}catch(ResponseCodeException e){
			closeConnection();
			throw e;
		}

		connectionStatus = ResourceBundle.get("data_received");

		parser = new KXmlParser();

		// The parser reads the encoding from the XML declaration, UTF-8 when none is given.
		parser.setInput(inputStream, null);

		try{
			// This moves to the root start tag. The loops in GetData begin with next(), so the
			// root element itself is never stored.
			parser.nextTag();
		} catch(IOException e){
			closeConnection();
			throw new MobiIoException(e.getMessage(), 21);
		}

		return parser;
	}
    /**
     * Only space, '#', '&' and ':' are escaped; everything else passes through. For example, an
     * appName of "My App" gives "midletname=My%20App".
     */
    private String makeURL(){

          StringBuffer buf = new StringBuffer("midletname="+MobiStatic.appName);

          StringBuffer data = new StringBuffer();

          for (int x = 0; x < buf.length(); x++){

              if (buf.charAt(x)==' '){

                  data.append("%20");

              } else if (buf.charAt(x)=='#'){

                  data.append("%23");

              } else if (buf.charAt(x)=='&'){

                   data.append("%26");

              } else if (buf.charAt(x)==':'){

                   data.append("%3a");

              } else {
                   data.append(buf.charAt(x));

              }
          }
          return data.toString();
    }

   	protected InputStream doPost()throws IOException,ResponseCodeException{

   		OutputStream outputStream;
   		String qs = null;

   		int marker = url.indexOf('?');

   		if(marker != -1)
   		{

   			// The body becomes the query part, without its leading '?', and the URL still keeps
   			// the query.
   			qs = url.substring(marker + 1);
   		}
   		connectionStatus = ResourceBundle.get("about_to_connect");
   		connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
        setConnection("POST");
   		outputStream = connection.openOutputStream();
        connectionStatus = ResourceBundle.get("connection_success");

   		try {
   			if(qs != null){
   				outputStream.write(qs.getBytes());
   			}
   		} finally {
   			outputStream.close();
   		}
   		// Reading the response code ends the request phase, so the body must be written before
   		// this.
   		setResponseCode(connection.getResponseCode());

   		if (responseCode != HttpConnection.HTTP_OK){

   			throw new ResponseCodeException(connection.getResponseMessage(), responseCode, 5);

   		}
   		connectionStatus = ResourceBundle.get("connection_success");
   		inputStream = connection.openInputStream();
   		connectionStatus = ResourceBundle.get("connection_success");
   		outputStream = null;
   		return inputStream;
   	}

   	/**
   	 * MIDP allows the method and headers to be set only before the request is sent. Call this
   	 * before getResponseCode or openOutputStream.
   	 */
   	private void setConnection(String method)throws IOException{
			connection.setRequestMethod(method);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
   	}
}
