/*
 * Turns dates into dd/MM/yyyy or dd/MM/yy text, optionally followed by HH:mm, and parses the
 * day/month/year form back into DateParts. Each formatter ends in appendDayMonthYear; Date inputs
 * are first split into fields by a Calendar in the default time zone. Months are zero-based
 * throughout, as in Calendar.
 */
package mg.telma.msamada.util;

import java.util.Calendar;
import java.util.Date;

public class DateFormatter {

    /**
     * Month is zero-based and printed plus one, and day and month are zero-padded to two digits,
     * so year 2024, month 0, day 5 gives 05/01/2024.
     */
    public static StringBuilder appendDayMonthYear(StringBuilder p_sbb, int year,
                                                   int month, int p_day, boolean p_year2Digits) {
        p_sbb.append(String.format("%02d", p_day));
        p_sbb.append('/');
        p_sbb.append(String.format("%02d", month + 1));
        p_sbb.append('/');
        // The short form keeps only the characters after the first two of the year: 2024 gives 24
        // and 12345 gives 345.
        if (p_year2Digits) {
            p_sbb.append(Integer.toString(year).substring(2));
        } else {
            p_sbb.append(year);
        }
        return p_sbb;
    }

    public static StringBuilder appendDate(StringBuilder p_sbb, Date p_date,
                                           boolean p_year2Digits) {
        return appendDateWithOptions(p_sbb, p_date, false, p_year2Digits);
    }

    private static StringBuilder appendDateWithOptions(StringBuilder p_sbb,
                                                       Date p_date, boolean p_appendTime, boolean p_year2Digits) {
        // A null date appends nothing, and the builder comes back unchanged.
        if (p_date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(p_date);

            appendDayMonthYear(p_sbb, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    p_year2Digits);

            if (p_appendTime) {
                p_sbb.append(' ');
                // HOUR_OF_DAY is the 24-hour clock, so 3 pm prints as 15.
                p_sbb.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));
                p_sbb.append(':');
                p_sbb.append(String.format("%02d", c.get(Calendar.MINUTE)));
            }
        }

        return p_sbb;
    }

    public static StringBuilder appendDateTime(StringBuilder p_sbb, Date p_date,
                                               boolean p_year2Digits) {
        return appendDateWithOptions(p_sbb, p_date, true, p_year2Digits);
    }

    public static String formatDayMonthYear(int p_year, int p_month, int p_day, boolean p_year2Digits) {
        return appendDayMonthYear(new StringBuilder(10), p_year, p_month, p_day, p_year2Digits).toString();
    }

    public static String formatDate(Date p_date, boolean p_year2Digits) {
        if (p_date == null) {
            return "";
        }
        // A capacity of 10 fits dd/MM/yyyy exactly.
        StringBuilder sbb = new StringBuilder(10);
        return appendDate(sbb, p_date, p_year2Digits).toString();
    }

    public static int daysSince(Date p_date) {
        if (p_date != null) {
            Date now = new Date();
            long diff = now.getTime() - p_date.getTime();
            // Integer division truncates toward zero: 36 hours ago gives 1, and 36 hours ahead
            // gives -1.
            return (int) (diff / 86400000);
        }
        return 0;
    }

    public static DateParts parseDate(String p_dateStr) {
        DateParts parts = new DateParts();
        // A null string throws here; an empty or blank one yields today's date.
        String dateSt = p_dateStr.trim();
        if (dateSt.length() == 0) {
            Calendar c = Calendar.getInstance();
            parts.year = c.get(Calendar.YEAR);
            parts.month = c.get(Calendar.MONTH);
            parts.day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // Expects day/month/year: a missing slash makes substring throw, and non-numeric parts
            // throw NumberFormatException. For 7/3/2024 the parts are day 7, month 2 and year
            // 2024; a two-digit year is kept as written, so 24 stays 24.
            int firstSlashIndex = dateSt.indexOf('/');
            parts.day = Integer.parseInt(dateSt.substring(0, firstSlashIndex));
            int secondsSlashIndex = dateSt.indexOf('/', firstSlashIndex + 1);
            parts.month =
                    Integer.parseInt(
                            dateSt.substring(firstSlashIndex + 1, secondsSlashIndex))
                            - 1;
            parts.year =
                    Integer.parseInt(dateSt.substring(secondsSlashIndex + 1));
        }
        return parts;
    }
}
