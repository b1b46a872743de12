package mobi.lorronia;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one element of an answer into an object. GetData hands it the parser on the element's
 * start tag; it leaves the parser on that element's end tag.
 */
public interface ProcessDao {

	Object process(KXmlParser parser) throws IOException, XmlPullParserException;
}
