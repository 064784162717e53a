package com.raltatia.sdk.framework;

/**
 * Builds a log message from a context text and an exception.
 */
class ErrorMessageBuilder {

    public static String build(Throwable throwable, StringBuilder message) {
        return appendMessage(throwable, message);
    }

    public static String appendMessage(Throwable throwable, StringBuilder message) {
        if (throwable != null) {
            message.append(throwable.getClass().getSimpleName()).append(": ").append(throwable.getMessage());
        }
        return message.toString();
    }
}
