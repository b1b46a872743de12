package mobi.calnovan;

/**
 * The server answered with an HTTP code other than 200, or with the wrong content type.
 */
public class ResponseCodeException extends NumberedException {

	public int code;

	public ResponseCodeException(String message, int code, int exceptionNumber) {
		super(message, exceptionNumber);
		this.code = code;
	}
}
