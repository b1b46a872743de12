package mobi.calnovan;

import java.util.Vector;

/**
 * The comma-separated values of a string, each trimmed, as a Vector of Strings: "3, 10,12" gives
 * "3", "10" and "12".
 */
public class StringVector extends Vector {

	public StringVector(String values) {
		int start = 0;
		int comma = values.indexOf(',');
		while (comma != -1) {
			addElement(values.substring(start, comma).trim());
			start = comma + 1;
			comma = values.indexOf(',', start);
		}
		addElement(values.substring(start).trim());
	}
}
