package app.job;

/**
 * JOB_RESULT maps to case 1 and VIDEO to case 2; any other TaskKind stays 0.
 */
public final class JobTypeMapping {
    public static final int[] $EnumSwitchMapping$0 = new int[TaskKind.values().length];

    static {
        $EnumSwitchMapping$0[TaskKind.JOB_RESULT.ordinal()] = 1;
        $EnumSwitchMapping$0[TaskKind.VIDEO.ordinal()] = 2;
    }
}
