/*
 * Appends the sanitized input and the suffix to the builder and returns the builder's whole
 * content so far.
 */
package braridor;

import text.TextSanitizer;

public final class SanitizingAppender {
    public static String appendSanitized(String input, StringBuilder stringBuilder, String suffix) {
        stringBuilder.append(TextSanitizer.sanitize(input)).append(suffix);
        return stringBuilder.toString();
    }
}
