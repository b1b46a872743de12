package mobi.calnovan;

/**
 * A data thread did not finish within MobiStatic.TIME_OUT seconds.
 */
public class TimeOutException extends NumberedException {

	public TimeOutException(int exceptionNumber) {
		super(null, exceptionNumber);
	}
}
