package de.elralia.android.model.utils;

public final class TimeUtils {

    public static final int SECONDS_IN_MILLIS = 1000;
    public static final int SECONDS = 60;
    public static final int MINUTES = 60;
    public static final int HOURS = 24;

    /**
     * Private constructor to prevent initialization.
     */
    private TimeUtils() {
    }

    /**
     * Get number of days as seconds.
     *
     * @param days - days to convert to seconds
     * @return - number of seconds equal to the number of days
     */
    public static int getDaysInSeconds(int days) {
        // One day gives 24 * 60 * 60 = 86400 seconds. The int product overflows beyond 24855 days.
        return days * HOURS * TimeUtils.MINUTES * TimeUtils.SECONDS;
    }

    /**
     * Get number of minutes as seconds.
     *
     * @param minutes - minutes to convert to seconds
     * @return - number of seconds equal to the number of minutes
     */
    public static int getMinutesInSeconds(int minutes) {
        // Multiplies by MINUTES, i.e. 60 seconds per minute, so 5 minutes give 300.
        return minutes * TimeUtils.MINUTES;
    }
}
