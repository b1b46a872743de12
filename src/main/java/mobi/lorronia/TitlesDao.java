package mobi.lorronia;

import java.io.IOException;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a title element's text children (id, name, title, locale, drm, ...) into a Titles.
 */
public class TitlesDao implements ProcessDao {

	public Object process(KXmlParser parser) throws IOException, XmlPullParserException {
		Titles titles = new Titles();
		int eventType = parser.next();
		// Each child's end tag is read by nextText, so the next end tag met is the title's own.
		while (eventType != KXmlParser.END_TAG) {
			if (eventType == KXmlParser.START_TAG) {
				titles.set(parser.getName(), parser.nextText());
			}
			eventType = parser.next();
		}
		return titles;
	}
}
