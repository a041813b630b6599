/*
 * Converts minutes or days to seconds in int arithmetic; daysToSeconds(2) is 86400 * 2 = 172800.
 */
package app.image;

public final class TimeUtils {
    public static final TimeUtils instance = new TimeUtils();

    public static final int minutesToSeconds(int minutes) {
        return minutes * 60;
    }

    public static final int daysToSeconds(int days) {
        return minutesToSeconds(24 * 60) * days;
    }
}
