/*
 * Checks ChartDateHelper's Persian output. The test stores dateDisplayFormat as persian in UserDB
 * before formatting, then compares the weekday, month name, day of month and month number produced
 * for two Gregorian instants.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.dialogs.ChartDateHelper;

/** Persian dates through the Jalali calendar stand-in in stubs/, as the charts' date rows build them. */
@RunWith(RobolectricTestRunner.class)
public class ChartDateHelperTest {

    @Test
    public void persianDateRowShowsJalaliDate() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UserDB", 0).edit().putString("dateDisplayFormat", "persian").commit();
        ChartDateHelper cdh = new ChartDateHelper();
        // Nowruz 1403 (a Wednesday) and the leap day that ends year 1403
        long nowruz = new GregorianCalendar(2024, Calendar.MARCH, 20, 12, 0).getTimeInMillis();
        // Noon on both days keeps each instant on the same calendar day for time-zone offsets of
        // up to twelve hours either way.
        long leapDay = new GregorianCalendar(2025, Calendar.MARCH, 20, 12, 0).getTimeInMillis();
        // The weekday comes back in Persian script while the month name is in Latin letters, so
        // the expected string mixes the two.
        assertEquals("چهارشنبه, Farvardin 1", cdh.formatWeekdayName(context, nowruz) + ", "
                + cdh.formatMonthName(context, nowruz) + " " + cdh.formatDayOfMonth(context, nowruz));
        assertEquals("Esfand 30", cdh.formatMonthName(context, leapDay) + " " + cdh.formatDayOfMonth(context, leapDay));
        // The month number counts from 1, so the last month, Esfand, comes back as 12.
        assertEquals(12, cdh.getMonthNumber(context, leapDay));
    }
}
