/*
 * Checks PriceUpdateTask's quote parsing on two watched stocks, with the clock set to Saturday
 * noon before the main screen starts. The list it returns holds rows that later calls update in
 * place.
 */
package com.brilazo.stockpal.fragment;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.*;

import com.brilazo.stockpal.model.Stock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.util.List;

/** The watch list's quote reply rules. */
@RunWith(RobolectricTestRunner.class)
public class QuoteParserTest {

    @After
    public void tearDown() {
        reset();
    }

    @Test
    public void noMatchChangesNothingAndAShortEntryStopsTheUpdate() {
        setLocalTime(DayOfWeek.SATURDAY, 12, 0);
        addStock("sh", "600000", "a");
        addStock("sz", "000001", "b");
        PortfolioFragment.PriceUpdateTask task = portfolio(startMain()).new PriceUpdateTask();
        // The fourth ~ field is the price and the sixth is the rate, so row b gets price 9 and
        // rate -2.
        List<Stock> rows = task.parseQuotes("v_a=\"1~a~600000~10.52~0.1~1.25\";\nv_b=\"1~b~000001~9~0~-2\";\n");
        assertEquals("-2", rows.get(1).priceRate);

        assertNull(task.parseQuotes("v_pv_none_match=\"1\";\n"));
        assertEquals("10.52", rows.get(0).price);
        // Row a is already set to 11 before b's two-field entry makes the call return null.
        // Earlier rows keep their new values, and b keeps 9.
        assertNull(task.parseQuotes("v_a=\"1~a~600000~11~1~3\";\nv_b=\"1~b\";\n"));
        assertEquals("11", rows.get(0).price);
        assertEquals("9", rows.get(1).price);
    }
}
