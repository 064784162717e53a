package strings;

/**
 * Appends the given parts to a builder and returns its text.
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {}

    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
