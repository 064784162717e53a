package errors;

/**
 * Why a dump run failed; handed to DumpListener.onError.
 */
public class DumpError extends Exception {
    public DumpError(String message, Throwable cause) {
        super(message, cause);
    }
}
