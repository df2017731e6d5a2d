// Stand-in for the Jalali (Persian solar) calendar library that ChartDateHelper used, which is not on Maven Central.
// It converts a Gregorian date to the Jalali year, month (1 = Farvardin) and day of month, by the arithmetic
// 33-year leap cycle (2024-03-20 is 1 Farvardin 1403).
package jalali;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class JalaliCalendar {

    // days in the Gregorian year before each month
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public final int year;
    public final int month;
    public final int day;

    public JalaliCalendar(GregorianCalendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR);
        int gm = gregorian.get(Calendar.MONTH) + 1;
        int gd = gregorian.get(Calendar.DAY_OF_MONTH);
        // leap days are counted up to the end of February, so March onwards counts the current year's
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (int) (days / 12053);   // 12053 days in 33 Jalali years
        days %= 12053;
        jy += 4 * (int) (days / 1461);                // 1461 days in 4 years
        days %= 1461;
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        // days is now the zero-based day of the Jalali year: six months of 31 days, then months of 30
        year = jy;
        if (days < 186) {
            month = 1 + (int) (days / 31);
            day = 1 + (int) (days % 31);
        } else {
            month = 7 + (int) ((days - 186) / 30);
            day = 1 + (int) ((days - 186) % 30);
        }
    }
}
