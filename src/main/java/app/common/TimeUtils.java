/*
 * Time helpers: fixed-length ranges in milliseconds and relative-time text for timestamps.
 */
package app.common;

import android.text.format.DateUtils;

import meteor.test.and.grade.internet.connection.speed.Application;

public class TimeUtils {
    public enum TimeRange {
        HOUR(DateUtils.HOUR_IN_MILLIS),
        DAY(DateUtils.DAY_IN_MILLIS),
        WEEK(DateUtils.DAY_IN_MILLIS * 7),
        /**
         * Months count as 31 days, so MONTH, THREE_MONTHS (93 days) and ALL_TIME (31*12*50 =
         * 18,600 days) run longer than calendar spans.
         */
        MONTH(DateUtils.DAY_IN_MILLIS * 31),
        THREE_MONTHS(DateUtils.DAY_IN_MILLIS * 31 * 3),
        ALL_TIME(DateUtils.DAY_IN_MILLIS * 31 * 12 * 50);

        private long mLengthMillis;

        TimeRange(long lengthMillis) {
            this.mLengthMillis = lengthMillis;
        }

        public long getLengthMillis() {
            return mLengthMillis;
        }
    }

    /**
     * Times are rounded to minutes; beyond a week the absolute date is shown, abbreviated, using
     * the application context.
     */
    public static String getRelativeTime(long millis) {
        return DateUtils.getRelativeDateTimeString(
                Application.getContext(),
                millis,
                DateUtils.MINUTE_IN_MILLIS,
                DateUtils.WEEK_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
