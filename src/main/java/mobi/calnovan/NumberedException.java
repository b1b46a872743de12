package mobi.calnovan;

/**
 * An exception that carries the number of the place that threw it, shown to the user as "(#n)".
 */
public class NumberedException extends Exception {

	public int exceptionNumber;

	public NumberedException(String message, int exceptionNumber) {
		super(message);
		this.exceptionNumber = exceptionNumber;
	}
}
