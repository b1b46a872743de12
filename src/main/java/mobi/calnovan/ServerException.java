package mobi.calnovan;

/**
 * The server answered with an errorMessage; the message is the server's text.
 */
public class ServerException extends NumberedException {

	public ServerException(String message, int exceptionNumber) {
		super(message, exceptionNumber);
	}
}
