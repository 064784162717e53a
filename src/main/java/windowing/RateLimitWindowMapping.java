package windowing;

// Switch table keyed by the ordinal of the window type
public final class RateLimitWindowMapping {
    /**
     * Unlisted window types map to 0, which is a switch's default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[RateLimitWindow.values().length];

    static {
        $EnumSwitchMapping$0[RateLimitWindow.ROLLING_WINDOW.ordinal()] = 1;
        $EnumSwitchMapping$0[RateLimitWindow.FIXED_WINDOW.ordinal()] = 2;
        $EnumSwitchMapping$0[RateLimitWindow.EVENT_BASED.ordinal()] = 3;
    }
}
