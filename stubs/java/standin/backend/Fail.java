/* Stand-in backend (see Backend): a refused request. */
package standin.backend;

/**
 * Thrown by a handler to refuse a request: the answer is {"errno":errno,"msg":message}
 * (plus "errorType" for the screens that read that key).
 */
public class Fail extends RuntimeException {

    public final int errno;
    public final boolean errorType;

    public Fail(int errno, String message) {
        this(errno, message, false);
    }

    public Fail(int errno, String message, boolean errorType) {
        super(message);
        this.errno = errno;
        this.errorType = errorType;
    }

    /** No valid login token: HTTP 401. */
    static class Unauthorized extends RuntimeException {
    }

    /** A path the server does not know: HTTP 404. */
    static class NotFound extends RuntimeException {
    }
}
