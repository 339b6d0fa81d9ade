/*
 * Plain unit tests of DateUtils. Tests that change the JVM's default Locale or TimeZone restore
 * them in finally, so later tests run with the original defaults.
 */
package com.teltetra.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The date rules: a date between two others, the Chinese weekday and the days between two dates. */
public class DateUtilsTest {

    @Test
    public void betweenIsTrueOnlyInsideTheRange() {
        Date before = new Date(1000), now = new Date(2000), after = new Date(3000);
        // Only the first date is tested against the range given by the other two, with the lower
        // bound first; dates outside it give false.
        assertTrue(DateUtils.between(now, before, after));
        assertFalse(DateUtils.between(before, now, after));
        assertFalse(DateUtils.between(after, before, now));
    }

    @Test
    public void weekdayIsChineseWhateverTheLocaleAndDaysSpanAClockChange() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // The weekday names must come out in Chinese even with a US default locale.
            Locale.setDefault(Locale.US);
            assertEquals("星期一", DateUtils.getWeekStr("2024-05-06"));
            assertEquals("星期日", DateUtils.getWeekStr("2024-05-12"));
            // New York puts its clocks forward on 2020-03-08.
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // The two dates are nine calendar days apart, but in this zone one of those days is an
            // hour short. Expecting 9 shows the result does not come from truncating elapsed
            // milliseconds divided by a 24 hour day, which would give 8. The later date is passed
            // first.
            assertEquals(9, DateUtils.getTwoDay("2020-03-10", "2020-03-01"));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
