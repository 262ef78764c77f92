/*
 * Checks static helpers of common.Utils: text and number formatting, date numbers and the local
 * clock, and profit arithmetic for long and short positions. The clock cases shift the default
 * time zone through setLocalTime, so tearDown calls reset() to restore it.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static com.brilazo.stockpal.common.Utils.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;

/** The text, date and profit rules of common.Utils that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void textAndNumberRules() {
        // An empty string counts as numeric, while any letter makes a string fail.
        assertTrue(isNumeric(""));
        assertTrue(isNumeric("600000"));
        assertFalse(isNumeric("AAPL"));
        assertFalse(isNumeric("12a"));
        assertEquals("浦发ab", unescapeUnicode("\\u6d66\\u53D1ab"));
        // 2.005 must round up to 2.01 even though the double nearest 2.005 lies just below it. 1e7
        // must print without an exponent.
        assertEquals("2.01", toPlainString2(2.005));
        assertEquals("-1.23", toPlainString2(-1.234));
        assertEquals("10000000.00", toPlainString2(1e7));
        assertEquals("700", stripLeadingZeros("00700"));
        assertEquals("12.5", formatDecimal("12.500"));
        assertEquals("10", formatDecimal("10.00"));
        assertEquals("abc", formatDecimal("abc"));
    }

    @Test
    public void datesCompareAcrossMonthsAndYearsAndTheClockIsLocal() {
        // Both input forms give the date as a yymmdd number, so dates compare in order across
        // month and year ends.
        assertEquals(240115, toDateNumber("2024-01-15"));
        assertEquals(240115, toDateNumber("240115"));
        assertTrue(toDateNumber("2023-12-31") < toDateNumber("2024-01-02"));
        assertTrue(toDateNumber("2024-01-31") < toDateNumber("2024-02-01"));

        setLocalTime(DayOfWeek.MONDAY, 9, 30);
        assertEquals(1, getIsoDayOfWeek());
        setLocalTime(DayOfWeek.SUNDAY, 22, 15);
        assertEquals(7, getIsoDayOfWeek());
        // Characters 8 to 14 of the timestamp are read as hours, minutes and seconds. They must
        // fall within ten seconds of the 22:15 just set, which allows for the time the test itself
        // takes.
        int hms = Integer.parseInt(currentTimestamp().substring(8, 14));
        assertTrue(hms >= 221500 && hms < 221510);
    }

    @Test
    public void profitTerms() {
        // multiply works in decimal, so 3 x 0.1 gives exactly 0.3.
        assertEquals("0.3", multiply(3, 0.1).toPlainString());
        // A short at 10 bought back at 12 is worth 8 a share; above 20 nothing.
        assertEquals(800, shortBuyValue(100, 12, 10), 1e-9);
        // At 25, above twice the open price of 10, the value floors at 0.
        assertEquals(0, shortBuyValue(100, 25, 10), 1e-9);
        // Long 100 at 10, 40 sold for 450, 60 open at 12.
        assertEquals(170, longProfit(100, 10, 60, 12, 450), 1e-9);
        // Short 100 at 10, 300 realised, 60 open: close 8 gives 60 x 12; close 21 gives 0.
        assertEquals(20, shortProfit(100, 10, 60, 8, 300), 1e-9);
        // At 21 the open short is worth nothing, so 0 + 300 - 100 x 10 = -700.
        assertEquals(-700, shortProfit(100, 10, 60, 21, 300), 1e-9);
    }
}
