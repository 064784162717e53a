package text;

/**
 * Makes free text fit for one line of a report: null becomes "" and control characters (line
 * breaks, tabs, ...) become spaces.
 */
public final class TextSanitizer {
    public static String sanitize(String input) {
        if (input == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            out.append(Character.isISOControl(c) ? ' ' : c);
        }
        return out.toString();
    }
}
