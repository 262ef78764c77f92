/*
 * Drives the watch list page of MainActivity through its ListView. Rows come from the stored
 * stocks, and quotes fill each Stock's price field as replies arrive. The tests wait on those
 * fields before they check text, colours and order. Helpers read the adapter for data order and
 * the list's child views for what is drawn. Some cases fake the clock or the network to see when
 * quotes are requested.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuLayout;
import com.brilazo.stockpal.database.StockDbHelper;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;
import com.brilazo.stockpal.model.Stock;
import com.brilazo.stockpal.picture.PictureDrawables;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;

/** The watch list page of MainActivity: quotes, sorting, swipe delete, leaving, and the reload after a change. */
public class WatchListTest extends ScreenTestBase {

    private static ListView list(MainActivity activity) {
        // The list is found inside the PortfolioFragment's view, so this fails if that page is not
        // attached.
        return (ListView) portfolio(activity).getView().findViewById(R.id.listView);
    }

    private static Stock stockAt(ListView list, int position) {
        // Reads data order from the adapter, regardless of which rows are drawn.
        return (Stock) list.getAdapter().getItem(position);
    }

    private static String codes(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(i == 0 ? "" : ",").append(stockAt(list, i).stockCode);
        }
        return sb.toString();
    }

    private static TextView rowText(ListView list, int position, int id) {
        // Uses getChildAt, the drawn rows, so the position matches the data index only while the
        // list is at its top and laid out.
        return (TextView) list.getChildAt(position).findViewById(id);
    }

    @Test
    public void emptyWatchListShowsItsAddIcon() {
        MainActivity activity = startMain();
        View page = portfolio(activity).getView();

        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.portfolio_data).getVisibility());
        assertEquals("暂无自选股", ((TextView) page.findViewById(R.id.center_tv)).getText().toString());
        assertFalse(page.findViewById(R.id.tv_home).isEnabled());
        // An icon loaded with no resource shows nothing.
        ImageView addIcon = page.findViewById(R.id.iv_empty);
        // The icon starts out with a drawable, so the null after loading resource 0 comes from
        // loadPicture itself.
        assertNotNull(addIcon.getDrawable());
        PictureDrawables.loadPicture(activity, addIcon, 0, Color.BLACK, Color.WHITE, 96, 96);
        assertNull(addIcon.getDrawable());
    }

    @Test
    public void openingShowsStoredStocksWithLiveQuotesColouredByChange() {
        addStock("sh", "600000", "浦发银行");
        addStock("sz", "300750", "宁德时代");
        addStock("hk", "09988", "阿里巴巴");
        MainActivity activity = startMain();
        ListView list = list(activity);
        // The second row's price is awaited, and settle() then lets the list redraw with the new
        // text.
        waitUntil(() -> "265.80".equals(stockAt(list, 1).price));
        settle();

        assertEquals(View.VISIBLE, portfolio(activity).getView().findViewById(R.id.portfolio_data).getVisibility());
        assertEquals("浦发银行", rowText(list, 0, R.id.tv_stock).getText().toString());
        assertEquals("10.52", rowText(list, 0, R.id.tv_price).getText().toString());
        // In stored order the rows expect a rise, no change and a fall, each with its own colour
        // as the rate's background.
        int[] colours = {R.color.stock_rise, R.color.stock_no, R.color.stock_down};
        String[] rates = {"+1.25%", "0.00%", "-2.07%"};
        for (int i = 0; i < 3; i++) {
            TextView rate = rowText(list, i, R.id.tv_price_rat);
            assertEquals(rates[i], rate.getText().toString());
            assertEquals(activity.getResources().getColor(colours[i]), ((ColorDrawable) rate.getBackground()).getColor());
        }
    }

    @Test
    public void aStockAddedElsewhereShowsAfterTheChangeBroadcastEvenOffline() {
        addStock("sh", "600000", "浦发银行");
        MainActivity activity = startMain();
        ListView list = list(activity);
        waitUntil(() -> stockAt(list, 0).price != null);
        // The network is cut after the first quotes arrive, so the new row can only come from the
        // database; it shows "--" because it has no price.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        addStock("sz", "300750", "宁德时代");

        // The change broadcast must make the page reread its stocks.
        activity.sendBroadcast(new Intent("com_brilazo_stockpal_stocklist_change"));
        settle();

        assertEquals(2, list.getChildCount());
        assertEquals("宁德时代", rowText(list, 1, R.id.tv_stock).getText().toString());
        assertEquals("--", rowText(list, 1, R.id.tv_price).getText().toString());
    }

    @Test
    public void timedRefreshAsksOnlyForOpenMarketsOnWeekdays() {
        addStock("sh", "600000", "浦发银行");
        addStock("us", "AAPL.OQ", "苹果");
        MainActivity activity = startMain();
        ListView list = list(activity);
        waitUntil(() -> stockAt(list, 1).price != null);

        // Wednesday 23:00 China time: Shanghai is closed, New York open across midnight.
        stockAt(list, 0).price = null;
        stockAt(list, 1).price = null;
        // Prices are cleared first so that only a new request can fill them again, and settle()
        // lets the timed refresh fire after the clock moves.
        setLocalTime(DayOfWeek.WEDNESDAY, 23, 0);
        settle();
        waitUntil(() -> "228.87".equals(stockAt(list, 1).price));
        // The Shanghai price must stay null, which shows no quote was requested for it.
        assertNull(stockAt(list, 0).price);

        // At the weekend nothing is asked.
        stockAt(list, 1).price = null;
        setLocalTime(DayOfWeek.SATURDAY, 23, 0);
        settle();
        // A real sleep between settles leaves time for any reply, so a null price means nothing
        // was requested.
        sleep(300);
        settle();
        assertNull(stockAt(list, 1).price);
    }

    @Test
    public void columnHeadsSortHighFirstThenLowFirstThenBackToSavedOrder() {
        addStock("sh", "600000", "浦发银行");
        addStock("sz", "300750", "宁德时代");
        addStock("hk", "09988", "阿里巴巴");
        MainActivity activity = startMain();
        ListView list = list(activity);
        waitUntil(() -> stockAt(list, 2).price != null);
        View page = portfolio(activity).getView();
        View priceHead = page.findViewById(R.id.toptab_newest_price);

        // By price, 265.80 is highest and 10.52 lowest. Three clicks cycle through high first, low
        // first and the saved order, and tv_home2 is visible while a sort is active.
        priceHead.performClick();
        assertEquals("300750,09988,600000", codes(list));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_home2).getVisibility());
        priceHead.performClick();
        assertEquals("600000,09988,300750", codes(list));
        priceHead.performClick();
        assertEquals("600000,300750,09988", codes(list));

        // The rates run +1.25%, 0.00% and -2.07% in saved order, so high first by rate matches the
        // saved order, and the second click reverses it.
        page.findViewById(R.id.toptab_price_change_ratio).performClick();
        assertEquals("600000,300750,09988", codes(list));
        page.findViewById(R.id.toptab_price_change_ratio).performClick();
        assertEquals("09988,300750,600000", codes(list));
        // tv_home2 restores the saved order at once and shows tv_home again.
        page.findViewById(R.id.tv_home2).performClick();
        assertEquals("600000,300750,09988", codes(list));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_home).getVisibility());
    }

    @Test
    public void swipingARowAndConfirmingDeletesTheStockWithItsRecords() {
        Stock stock = addStock("sh", "600000", "浦发银行");
        addStock("sz", "300750", "宁德时代");
        // The first stock's id, kept so the test can check that its reminder row is deleted too.
        String stockId = db().getAllStockList().get(0).id;
        LongShort position = new LongShort();
        position.title = stock.stockName;
        position.code = stock.stockCode;
        position.date = "2026-01-05";
        position.action = "做多";
        position.num = "100";
        position.price = "10";
        position.rate = "2.5";
        db().addLongShort(position);
        String lsId = db().getLongShortList(stock.stockName, stock.stockCode).get(0).id;
        BuySell sale = new BuySell();
        sale.lsId = lsId;
        sale.date = "2026-02-02";
        sale.action = "卖出";
        sale.num = "50";
        sale.price = "11";
        sale.rate = "2.5";
        sale.total = "550";
        db().addBuySell(sale);
        ContentValues remind = new ContentValues();
        remind.put("stock_id", stockId);
        remind.put("remind_value", "12");
        // Writes a reminder for the stock straight into tb_remind through a separate
        // StockDbHelper, giving the delete a row in a third table to remove.
        new StockDbHelper(app()).getWritableDatabase().insert("tb_remind", null, remind);

        MainActivity activity = startMain();
        ListView list = list(activity);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);
        // Touches the vertical middle of the first row, using list coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward drag of 100 pixels, in moves of 20 and 80 spaced 10 ms apart, must open the
        // row's swipe menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 280, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, y, 0));
        assertTrue(row.isOpen());

        // Taps the first menu item and confirms. The stock must go along with its position, trade
        // and reminder rows, and only the other stock remains.
        row.getMenuView().getChildAt(0).performClick();
        confirm();

        assertEquals("300750", codes(list));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db().countAllStock());
        assertTrue(db().getRemindListByStock(stockId).isEmpty());
        assertTrue(db().getLongShortList(stock.stockName, stock.stockCode).isEmpty());
        assertTrue(db().getBuySellList(lsId).isEmpty());
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        MainActivity activity = startMain();

        // The first back only shows the toast; a second one within three seconds must finish the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
