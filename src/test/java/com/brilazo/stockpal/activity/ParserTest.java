/*
 * Feeds hand-written reply strings to the search and daily-data parsers. Each parser is reached
 * through its inner task class on an activity built with Robolectric. tearDown resets the
 * TestSupport state after every test.
 */
package com.brilazo.stockpal.activity;

import static org.junit.Assert.*;

import com.brilazo.stockpal.TestSupport;
import com.brilazo.stockpal.model.DetailStock;
import com.brilazo.stockpal.model.Stock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The search and daily-data replies' parse rules. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void searchReplyWithoutMatchOrWithAnIncompleteEntryGivesNothing() {
        SearchActivity.SearchTask task = Robolectric.buildActivity(SearchActivity.class).setup().get().new SearchTask();
        // A reply with no entries gives null. An entry with only two ~ fields makes the whole
        // reply null, even when the entry before it is complete.
        assertNull(task.parseSearchResult("v_hint=\"N\";"));
        assertNull(task.parseSearchResult("v_hint=\"sh~600000~\\u6d66\\u53d1^sz~000001\";"));

        // Entries are split on ^ and fields on ~. Three fields are enough and a fourth does no
        // harm; the code comes back upper-cased and the type as given.
        List<Stock> stocks = task.parseSearchResult("v_hint=\"sh~600000~\\u6d66\\u53d1^us~aapl.oq~\\u82f9\\u679c~pg\";");
        assertEquals(2, stocks.size());
        assertEquals("浦发", stocks.get(0).stockName);
        assertEquals("AAPL.OQ", stocks.get(1).stockCode);
        assertEquals("us", stocks.get(1).type);
    }

    private static String daily(int lines, String tail) {
        // Line i reads "i 1i 9 11 8 100", so day 54 has close 154. Each line ends with a literal
        // backslash-n, a backslash and a real newline.
        StringBuilder sb = new StringBuilder("latest_daily_data=\"\\n\\\n");
        for (int i = 1; i <= lines; i++) {
            sb.append(i).append(" 1").append(i).append(" 9 11 8 100\\n\\\n");
        }
        return sb.append(tail).toString();
    }

    @Test
    public void dailyDataSkipsTheHeaderLinesAndTheLastAndStopsAtAShortLine() {
        // Unlike the search test, the activity is built without setup(), so its lifecycle has not
        // run.
        DetailStockActivity.DailyDataTask task = Robolectric.buildActivity(DetailStockActivity.class).get().new DailyDataTask();
        // With 54 lines, only days 52 to 54 come back. The first 51 data lines are skipped, and
        // the closing-quote line is the dropped last line.
        List<DetailStock> days = task.parseDailyData(daily(54, "\";"));
        assertEquals(3, days.size());
        assertEquals("52", days.get(0).getDate());
        assertEquals("154", days.get(2).getClosePrice());
        // Without the closing quote, day 53 is itself the last line and is dropped, which leaves
        // only day 52.
        assertEquals(1, task.parseDailyData(daily(53, "")).size());
        // Day 53 has two fields, so parsing stops there and the complete day 54 after it is never
        // read.
        assertEquals(1, task.parseDailyData(daily(52, "53 9\\n\\\n54 1 2 3 4 5\\n\\\n\";")).size());
    }
}
