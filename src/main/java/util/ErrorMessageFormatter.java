package util;

/**
 * Joins the parts of the SDK's log messages and file names.
 */
public final class ErrorMessageFormatter {

    private ErrorMessageFormatter() {}

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String format(String message, String detail) {
        return message + detail;
    }
}
