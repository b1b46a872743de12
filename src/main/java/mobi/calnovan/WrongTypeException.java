package mobi.calnovan;

/**
 * The server's answer was not of the type asked for.
 */
public class WrongTypeException extends NumberedException {

	public WrongTypeException(String message, int exceptionNumber) {
		super(message, exceptionNumber);
	}
}
