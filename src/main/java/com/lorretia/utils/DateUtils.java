/*
 * Time helpers that turn epoch-millisecond timestamps into counts and display strings. Most
 * countdown methods start from getRemainingMinutes, which gives the distance to now in whole
 * minutes without a sign. They split that into hours and leftover minutes and choose a unit by
 * comparing the hours with a 48-hour limit. Because the minute count has no sign, the expiry
 * checks also use getDiffTime to tell past from future. The remaining helpers build 12-hour clock
 * text and a day, month and year date.
 */
package com.lorretia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class contains utility methods for date calculation and date time formatting
 */
public class DateUtils {

    private static final long MS_IN_ONE_HOUR = 3600 * 1000;

    private static final long MS_IN_ONE_MIN = 60 * 1000;

    /**
     * Hours below this limit are shown as hours or minutes; at 48 or more, some methods switch to
     * whole days and others return an empty string.
     */
    private static final int FLASH_SALE_HOUR_TIME_LIMIT = 48;

    private static final String FORMAT_DATE_MONTH_YEAR = "dd MMM yyyy";

    public static long getDifferenceTimeInHoursFromNow(long time) {
        // The difference is positive for past times, and integer division truncates toward zero;
        // for example 90 minutes ago gives 1, and a future time gives zero or a negative count.
        long diffHours = Calendar.getInstance().getTimeInMillis() - time;
        return diffHours / (MS_IN_ONE_HOUR);
    }

    public static long getDifferenceTimeInMinFromNow(long time) {
        long diffHours = Calendar.getInstance().getTimeInMillis() - time;
        return diffHours / (MS_IN_ONE_MIN);
    }

    public static boolean isDayChanged(long date) {

        // Compares the day-of-month field of the given instant with today's, both read in the
        // default time zone.
        int currentDay = Calendar.getInstance().get(Calendar.DATE);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        int day = cal.get(Calendar.DATE);

        return day != currentDay;

    }

    /*Method to format TV scheduling*/
    public static String getFormattedTVShowTime(long startTime, long endTime) {
        // Only the end time gets a period suffix; a start of 10:30 and an end of 11:15 on the same
        // morning give "10:30 - 11:15 AM".
        StringBuilder formattedTime = new StringBuilder();
        formattedTime.append(convertMilliSecToTime(startTime)
                + " - " + convertMilliSecToTime(endTime) + " " + getAMPMString(endTime));
        return formattedTime.toString();
    }

    /*Method to extract the part of day (AM/PM)*/
    private static String getAMPMString(long endTime) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(endTime);
        int period = calendar.get(Calendar.AM_PM);
        String answer = "";

        if (period == Calendar.AM) {
            answer = "AM";
        } else {
            answer = "PM";
        }

        return answer;
    }

    public static String getRemainingEndTimeForCart(long time) {

        // The minute count ignores direction, so a past time gives the same text as a future time
        // the same distance away.
        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        // For example, 130 minutes gives 2 hours and "2 hours", 45 minutes gives "45 mins", and
        // 3000 minutes is 50 hours and gives "2 days", with the days truncated.
        if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) {
            if (diffHours > 0) {
                if (diffHours == 1) {
                    result = diffHours + " hour";
                } else {
                    result = diffHours + " hours";
                }

            } else {
                result = remainderMinutes + " mins";
            }
        } else {
            result = diffHours / 24 + " days";
        }

        return result;
    }

    public static String getRemainingEndTimeForFlashSale(long time) {

        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        // getRemainingMinutes never returns a negative value, so the sign of getDiffTime is what
        // marks a past time; a time less than one minute away also counts as expired.
        if (diffMinutest <= 0 || getDiffTime(time) < 0) {
            result = "Sale expired";
        } else {
            if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) {
                if (diffHours > 0) {
                    if (diffHours == 1) {
                        result = "Ends in " + diffHours + " hour";
                    } else {
                        result = "Ends in " + diffHours + " hours";
                    }

                } else {
                    result = "Ends in " + remainderMinutes + " mins";
                }
            } else {
                result = "Ends in " + diffHours / 24 + " days";
            }
        }

        return result;
    }

    public static String getRemainingStartTimeForFlashSale(long time) {

        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        // Uses the same test as the end countdown: past, or under a minute away, counts as
        // started.
        if (diffMinutest <= 0 || getDiffTime(time) < 0) {
            result = "Sale started";
        } else {
            if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) {
                if (diffHours > 0) {
                    if (diffHours == 1) {
                        result = "Starts in " + diffHours + " hour";
                    } else {
                        result = "Starts in " + diffHours + " hours";
                    }

                } else {
                    result = "Starts in " + remainderMinutes + " mins";
                }
            } else {
                result = "Starts in " + diffHours / 24 + " days";
            }
        }

        return result;
    }

    public static String getRemainingTimeInHoursOrMinutes(long time) {
        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        // At 48 hours or more the result stays empty.
        if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) { // get Hours, minutes
            if (diffHours > 0) {
                result = diffHours + "h";
            } else {
                result = remainderMinutes + "m";
            }
        }

        return result;
    }

    public static String getRemainingDetailedTime(long time, boolean forStartTime) {

        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        String modifier = "Ends in ";
        if (forStartTime) {
            modifier = "Starts in ";
        }

        if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) { // get Hours, minutes
            if (diffHours > 0) {
                // For example, 125 minutes gives "Ends in 2 hours 5 minutes", or "Starts in ..."
                // when forStartTime is true.
                result = modifier + diffHours + " hours " + remainderMinutes + " minutes";
            } else {
                result = modifier + remainderMinutes + " minutes";
            }
        }

        return result;
    }

    public static String getRemainingDetailedTimeForTSO(long time) {

        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        String modifier = "Ends in ";
        if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) { // get Hours, minutes
            if (diffHours > 0) {
                // Same thresholds as getRemainingDetailedTime but with short unit letters and a
                // fixed "Ends in" prefix; for example, 125 minutes gives "Ends in 2h 5m".
                result = modifier + diffHours + "h " + remainderMinutes + "m";
            } else {
                result = modifier + remainderMinutes + "m";
            }
        }

        return result;
    }

    public static String getRemainingDetailedEndTime(long time) {

        return getRemainingDetailedTime(time, false);

    }

    public static boolean IsTimeExpired(long time) {
        // True when the time is already past, or is less than one whole minute away.
        return getRemainingMinutes(time) <= 0 || getDiffTime(time) < 0;
    }

    public static String getLastSoldTimeInString(long time) {

        int diffMinutest = getRemainingMinutes(time);
        int diffHours = diffMinutest / 60;
        int remainderMinutes = diffMinutest % 60;

        String result = "";

        // Used for past times; 30 seconds ago truncates to 0 minutes and gives "few seconds ago",
        // and 48 or more hours give an empty string.
        if (diffHours < FLASH_SALE_HOUR_TIME_LIMIT) {
            if (diffHours > 0) {
                result = diffHours + " hours ago";

            } else {
                if (remainderMinutes == 0) {
                    result = "few seconds ago";
                } else {
                    result = remainderMinutes + " minutes ago";
                }
            }
        }

        return result;
    }

    /**
     * Returns the whole minutes between the time and now, regardless of direction.
     */
    public static int getRemainingMinutes(long time) {
        long diffCurrent = time - Calendar.getInstance().getTimeInMillis();

        if (diffCurrent < 0) {
            diffCurrent = -1 * diffCurrent;
        }

        // Days, then hours, then minutes are taken off in turn; for example, 1 day, 2 hours and 5
        // minutes away gives 26 total hours and 1565 minutes.
        int days = (int) (diffCurrent / (24 * 60 * 60 * 1000L));
        long remainder = diffCurrent - (24 * 60 * 60 * 1000L) * days;
        int hours = (int) (remainder / (60 * 60 * 1000L));

        int totalHours = hours;
        if (days > 0) {
            totalHours = hours + (days * 24);
        }

        // The part below one hour is converted to minutes and added, so leftover seconds are
        // dropped.
        int minutes = totalHours * 60 + (int) (remainder - (60 * 60 * 1000L) * hours) / (60 * 1000);
        return minutes;
    }

    public static long getDiffTime(long time) {
        Date date = new Date();
        long currentDate = date.getTime();

        return time - currentDate;
    }

    public static long getCurrentTime() {
        Date date = new Date();
        return date.getTime();
    }

    public static long getLongDate(String longDate) {
        try {
            // A null or non-numeric string yields 0 instead of throwing.
            return Long.parseLong(longDate);
        } catch (Exception e) {
            return 0L;
        }
    }

    private static String convertMilliSecToTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Two-digit hour in 12 hour format
        String format = "hh";
        // The format uses the default locale and time zone; if the resulting text does not parse
        // as an int, the catch branch reads the calendar fields instead.
        SimpleDateFormat sdf12 = new SimpleDateFormat(format);

        int hh = 0;
        try {
            hh = Integer.parseInt(sdf12.format(calendar.getTime()));
        } catch (Exception exc) {
            // In the fallback, Calendar.HOUR gives 0 to 11, and 0 becomes 12 depending on whether
            // the current moment is PM.
            hh = calendar.get(Calendar.HOUR);

            Calendar cal = Calendar.getInstance(); // creates calendar
            cal.setTime(new Date()); // sets calendar time/date
            int hour24 = cal.get(Calendar.AM_PM); // gets the current part of day (AM/PM)

            if (hour24 != 0) {
                if (hh == 0) {
                    hh = 12;
                }
            }

        }

        int mm = calendar.get(Calendar.MINUTE);

        // Both parts are zero-padded to two digits, so 9:05 becomes "09:05".
        return String.format("%02d", hh) + ":" + String.format("%02d", mm);
    }

    public static String getDateMonthYearFormat(long dateMillis) {
        // The English locale keeps the month abbreviations in English whatever the device language
        // is.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(dateMillis);
        return new SimpleDateFormat(FORMAT_DATE_MONTH_YEAR, Locale.ENGLISH).format(calendar.getTime());
    }
}
