/*
 * Quality ratings, each with a fixed int from 0 (AWESOME) to 4 (ROCKET) in declaration order.
 */
package app.performance;

public enum PerformanceRating {
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3),
    ROCKET(4);

    private int mValue;

    private PerformanceRating(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
