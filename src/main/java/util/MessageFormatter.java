package util;

/**
 * Appends a number to a log message.
 */
public final class MessageFormatter {

    private MessageFormatter() {}

    public static String format(String message, int value) {
        return message + value;
    }
}
