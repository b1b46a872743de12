package mobi.calnovan;

/**
 * An I/O failure while connecting to the server or reading its answer.
 */
public class MobiIoException extends NumberedException {

	public MobiIoException(String message, int exceptionNumber) {
		super(message, exceptionNumber);
	}
}
