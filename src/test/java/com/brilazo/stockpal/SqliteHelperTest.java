/*
 * Checks the app's SQLite helper on its stock, position and trade tables by inserting rows through
 * small helpers and reading them back. Every call goes through the helper singleton from db().
 * tearDown closes that singleton through reset(), so the next test starts with a fresh instance.
 * The trade tests pass literal position ids such as "1", and the stock tests expect numbering to
 * start at 0 and follow insertion order.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.*;

import android.os.Parcel;

import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;
import com.brilazo.stockpal.model.Stock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The database rules the screens rest on: stock ids and order, position and trade sums, deletes and updates. */
@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {

    @After
    public void tearDown() {
        reset();
    }

    /**
     * Renders each stock as its id and a comma, with a star before the comma when sortId differs
     * from id. For example, stock 0 moved to sort position 11 prints "0*,", so one string shows
     * both the order and which rows were re-sorted.
     */
    private static String ids(List<Stock> stocks) {
        StringBuilder sb = new StringBuilder();
        for (Stock s : stocks) {
            sb.append(s.id).append(s.id.equals(s.sortId) ? "," : "*,");
        }
        return sb.toString();
    }

    /**
     * Stores a position whose title is "n" plus the code, the same pair later passed to sumLongNum
     * and getLongShortList. Price and rate are fixed, so only code, date, action and quantity
     * vary.
     */
    private static LongShort position(String code, String date, String action, String num) {
        LongShort ls = new LongShort();
        ls.title = "n" + code;
        ls.code = code;
        ls.date = date;
        ls.action = action;
        ls.num = num;
        ls.price = "10";
        ls.rate = "2.5";
        db().addLongShort(ls);
        return ls;
    }

    /**
     * The day of the date is the first digit of num, so trades of 30 and 20 get different dates.
     * An empty num would make charAt(0) throw.
     */
    private static void trade(String lsId, String num, String total) {
        BuySell bs = new BuySell();
        bs.lsId = lsId;
        bs.date = "2024-02-0" + num.charAt(0);
        bs.action = "卖出";
        bs.num = num;
        bs.price = "11";
        bs.rate = "2.5";
        bs.total = total;
        db().addBuySell(bs);
    }

    @Test
    public void stocksAreNumberedInTurnSortedNumericallyCountedAndDeleted() {
        // Eleven stocks alternate between the two types: even indexes are "sh" and odd indexes are
        // "sz".
        for (int i = 0; i <= 10; i++) {
            addStock(i % 2 == 0 ? "sh" : "sz", "c" + i, "n" + i);
        }
        // The expected order puts 10 after 9, so sorting is numeric; a text sort would place "10"
        // before "2".
        assertEquals("0,1,2,3,4,5,6,7,8,9,10,", ids(db().getAllStockListBySort()));
        Stock first = db().getAllStockList().get(0);
        first.sortId = "11";
        // Giving stock 0 sort position 11 moves it to the end, and the star shows its sortId no
        // longer equals its id.
        assertTrue(db().updateStockSort(first));
        assertEquals("1,2,3,4,5,6,7,8,9,10,0*,", ids(db().getAllStockListBySort()));

        // The count matches name and type together: n3 is odd and so "sz", which gives 1 under
        // "sz" and 0 under "sh".
        assertEquals(1, db().countStockByNameAndType("n3", "sz"));
        assertEquals(0, db().countStockByNameAndType("n3", "sh"));

        Stock gone = new Stock();
        gone.stockCode = "c99";
        gone.type = "sh";
        List<Stock> all = db().getAllStockList();
        // The result is the number of rows actually deleted. The unsaved stock with code c99
        // matches nothing, so three entries give 2, and an empty list gives -1 rather than 0.
        assertEquals(2, db().removeStockList(Arrays.asList(all.get(1), gone, all.get(10))));
        assertEquals(-1, db().removeStockList(Collections.<Stock>emptyList()));
        // Removes stock 2, leaving ids 0 and 3 to 9, eight rows in all.
        assertTrue(db().removeStock(all.get(2)));
        assertEquals(0, db().countStockByNameAndType("n2", "sh"));
        addStock("sh", "c11", "n11");
        // The new stock lands at index 8 with id 10, one past the highest remaining id 9, so the
        // deleted id 10 is handed out again.
        assertEquals("10", db().getAllStockList().get(8).id);

        assertTrue(db().removeAllStock());
        assertEquals(0, db().countAllStock());
        addStock("sh", "c0", "n0");
        // Once every stock is removed, numbering restarts at 0.
        assertEquals("0,", ids(db().getAllStockList()));
    }

    @Test
    public void positionsAreSummedByActionListedNewestFirstUpdatedAndDeleted() {
        position("600000", "2024-01-05", "做多", "100");
        position("600000", "2024-03-01", "做多", "50");
        position("600000", "2024-02-10", "做空", "30");
        position("300750", "2024-02-11", "做多", "70");
        // Sums are kept per title and code and per action. The two longs give 100 + 50 = 150, the
        // short gives 30, and the other code's 70 stays separate.
        assertEquals(150, db().sumLongNum("n600000", "600000"));
        assertEquals(30, db().sumShortNum("n600000", "600000"));
        assertEquals(70, db().sumLongNum("n300750", "300750"));

        List<LongShort> list = db().getLongShortList("n600000", "600000");
        assertEquals(3, list.size());
        // The list comes back newest date first, although the rows were inserted out of date
        // order.
        assertEquals("2024-03-01", list.get(0).date);
        assertEquals("2024-02-10", list.get(1).date);
        LongShort newest = list.get(0);
        newest.num = "80";
        assertTrue(db().updateLongShort(newest));
        assertEquals("80", db().getLongShortById(newest.id).num);
        // Raising the newest long from 50 to 80 makes the long sum 100 + 80 = 180.
        assertEquals(180, db().sumLongNum("n600000", "600000"));

        // An unknown id yields an empty object with null fields, not null.
        LongShort unknown = db().getLongShortById("999");
        assertNull(unknown.id);
        assertNull(unknown.num);

        // Deleting the short and the oldest long leaves only the long of 80, so the long sum drops
        // to 80 and the short sum to 0.
        assertEquals(2, db().removeLongShortList(Arrays.asList(list.get(1), list.get(2))));
        assertEquals(-1, db().removeLongShortList(Collections.<LongShort>emptyList()));
        assertEquals(80, db().sumLongNum("n600000", "600000"));
        assertEquals(0, db().sumShortNum("n600000", "600000"));
    }

    @Test
    public void tradesAreSummedPerPositionUpdatedAndDeleted() {
        trade("1", "30", "12.5");
        trade("1", "20", "7.5");
        trade("2", "5", "100");
        // Totals are summed as numbers: 12.5 + 7.5 = 20 for position 1, while the trade of
        // position 2 is counted apart.
        assertEquals(50, db().sumBuySellNum("1"));
        assertEquals(20.0, db().sumBuySellTotal("1"), 1e-9);
        assertEquals(5, db().sumBuySellNum("2"));

        BuySell first = db().getBuySellList("1").get(0);
        assertEquals("30", first.num);
        first.num = "40";
        first.total = "22.5";
        // Changing the trade of 30 to 40 with total 22.5 makes the sums 40 + 20 = 60 and 22.5 +
        // 7.5 = 30.
        assertTrue(db().updateBuySell(first));
        assertEquals(60, db().sumBuySellNum("1"));
        assertEquals(30.0, db().sumBuySellTotal("1"), 1e-9);

        // removeBuySellList returns the deleted count, and -1 for an empty list, like the stock
        // and position versions.
        assertEquals(1, db().removeBuySellList(Collections.singletonList(first)));
        assertEquals(-1, db().removeBuySellList(Collections.<BuySell>emptyList()));
        assertEquals(20, db().sumBuySellNum("1"));
        // removeBuySell takes a position id and clears all of its trades; the trade of position 2
        // remains.
        assertTrue(db().removeBuySell("1"));
        assertTrue(db().getBuySellList("1").isEmpty());
        assertEquals(1, db().getBuySellList("2").size());
    }

    @Test
    public void aWriteThatFailsMidwayIsRolledBackAndLaterWritesAreKept() {
        addStock("sh", "c0", "n0");
        addStock("sz", "c1", "n1");
        position("600000", "2024-01-05", "做多", "100");
        trade("1", "30", "12.5");
        Stock noCode = new Stock();
        noCode.type = "sh";
        // Each of these writes includes a row with a missing key: no stock code, an unsaved trade,
        // a null total or a null rate. Each must report 0 or false. The valid stock and trade
        // passed alongside the bad ones are still present later, so each batch commits all or
        // nothing.
        assertEquals(0, db().removeStockList(Arrays.asList(db().getAllStockList().get(0), noCode)));
        BuySell noTotal = db().getBuySellList("1").get(0);
        assertEquals(0, db().removeBuySellList(Arrays.asList(noTotal, new BuySell())));
        noTotal.total = null;
        assertFalse(db().updateBuySell(noTotal));
        LongShort noRate = db().getLongShortList("n600000", "600000").get(0);
        noRate.rate = null;
        assertFalse(db().updateLongShort(noRate));
        assertFalse(db().removeStock(noCode));
        assertFalse(db().updateStockSort(noCode));

        // A write after the failures must still succeed. After reset() closes the helper, the
        // reopened database must hold all three stocks, the trade and the position.
        addStock("sh", "c2", "n2");
        reset();
        assertEquals(3, db().countAllStock());
        assertEquals(1, db().getBuySellList("1").size());
        assertEquals(100, db().sumLongNum("n600000", "600000"));
    }

    @Test
    public void aTradeKeepsEveryFieldThroughAParcel() {
        trade("4", "30", "12.5");
        BuySell stored = db().getBuySellList("4").get(0);
        // Writes a stored trade into a Parcel and reads it back. setDataPosition(0) rewinds the
        // parcel so reading starts at the written data. Equal toString output and the kept lsId
        // are taken as every field surviving the round trip.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(stored, 0);
        parcel.setDataPosition(0);
        BuySell read = parcel.readParcelable(BuySell.class.getClassLoader());
        parcel.recycle();
        assertEquals(stored.toString(), read.toString());
        assertEquals("4", read.lsId);
    }
}
