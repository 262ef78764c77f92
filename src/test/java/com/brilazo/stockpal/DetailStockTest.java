/*
 * Robolectric tests of the stock detail screen on a 900 dp tall display, built on ScreenTestBase
 * and TestSupport helpers such as addStock, db, startMain, settle and waitUntil. Each test seeds
 * the database with positions and trades dated relative to the current week, opens the screen from
 * the main watch list, and waits for the quote of 512.5 and the charts. It then checks rows,
 * totals, chart series, form checks and edit-mode deletes. Private fields of the screen are read
 * by reflection. openTencent stores its controller in a static field, so a test can destroy the
 * screen it opened.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.stockpal.activity.DetailStockActivity;
import com.brilazo.stockpal.activity.LongShortActivity;
import com.brilazo.stockpal.activity.StockChartBuilder;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.DetailStock;
import com.brilazo.stockpal.model.LongShort;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** The stock detail screen, its long/short form and deleting positions. */
@Config(qualifiers = "h900dp")
public class DetailStockTest extends ScreenTestBase {
    /**
     * The stock's name as stored; together with code 00700 it selects the positions.
     */
    private static final String TX = "腾讯控股";
    private static ActivityController<DetailStockActivity> controller;

    /** The Wednesday weeksAgo weeks before this week's. */
    private static Calendar wednesday(int weeksAgo) {
        Calendar c = Calendar.getInstance();
        // Calendar.WEDNESDAY is 4 and Sunday is 1. On a Friday (6) this adds −2 − 7·weeksAgo days;
        // on a Sunday it adds +3, so weeks run Sunday to Saturday.
        c.add(Calendar.DAY_OF_MONTH, Calendar.WEDNESDAY - c.get(Calendar.DAY_OF_WEEK) - 7 * weeksAgo);
        return c;
    }

    private static String iso(Calendar c) {
        // %tF gives yyyy-MM-dd, the date text positions and trades are stored with.
        return String.format("%tF", c);
    }

    private static int key(Calendar c) {
        // Gives yyMMdd as an int, e.g. 2024-01-15 becomes 240115, the same number as a DetailStock
        // date.
        return Integer.parseInt(String.format("%ty%<tm%<td", c));
    }

    private static String position(Calendar date, String action, String num, String price) {
        LongShort ls = new LongShort();
        ls.title = TX;
        ls.code = "00700";
        ls.date = iso(date);
        ls.action = action;
        ls.num = num;
        ls.price = price;
        // addLongShort leaves the id to the database, so the new id is found by matching the date.
        // Callers therefore give each position a different date.
        db().addLongShort(ls);
        return db().getLongShortList(TX, "00700").stream().filter(x -> x.date.equals(ls.date)).findFirst().get().id;
    }

    private static void trade(String lsId, Calendar date, String num, String price, String total) {
        BuySell bs = new BuySell();
        bs.lsId = lsId;
        bs.date = iso(date);
        bs.num = num;
        bs.price = price;
        // total is num × price for a sale on a long (50 × 520 = 26000) and shortBuyValue for a buy
        // on a short (40 × 540 = 21600).
        bs.total = total;
        db().addBuySell(bs);
    }

    /** Tencent (512.50): long 100 at 500, 50 sold at 520; short 100 at 525, 40 bought at 510. */
    private static String[] seed() {
        // Each trade comes after its position: positions 6 and 5 weeks back, trades 3 and 2 weeks
        // back.
        addStock("hk", "00700", TX);
        String lng = position(wednesday(6), "做多", "100", "500");
        trade(lng, wednesday(3), "50", "520", "26000.0");
        String shrt = position(wednesday(5), "做空", "100", "525");
        trade(shrt, wednesday(2), "40", "510", "21600.0");
        return new String[]{lng, shrt};
    }

    /** Taps the watch-list row, opens the screen it asks for and waits for quote and charts. */
    private static DetailStockActivity openTencent() {
        MainActivity main = startMain();
        ListView list = portfolio(main).getView().findViewById(R.id.listView);
        // The click goes to the list's item listener, and the activity it starts is captured
        // rather than launched.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailStockActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps the extras the watch list sent.
        controller = Robolectric.buildActivity(DetailStockActivity.class, intent).setup();
        DetailStockActivity detail = controller.get();
        // Waits until the chart holds four layers and the quote is shown, since both arrive from
        // background requests.
        waitUntil(() -> chart(detail).getChildCount() == 4 && "512.5".equals(text(detail, R.id.now_price_tv)));
        settle();
        return detail;
    }

    private static FrameLayout chart(Activity detail) {
        return detail.findViewById(R.id.stock_chart_view);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A list row: action, amount, remainder, rate, profit, exit price. */
    private static String row(Activity detail, int position) {
        // getChildAt counts only laid-out rows, so position matches an adapter position only while
        // the list is at its top.
        View row = ((RecyclerView) detail.findViewById(R.id.listview)).getChildAt(position);
        String s = "";
        for (int id : new int[]{R.id.action_tv, R.id.num_tv, R.id.surplus_tv, R.id.percentage_tv, R.id.profit_tv,
                R.id.exit_price_tv}) {
            s += " " + ((TextView) row.findViewById(id)).getText();
        }
        return s.trim();
    }

    /** What chart layer 1 (short markers), 2 (long markers) or 3 (profit curve) draws. */
    private static XYSeries series(Activity detail, int layer) {
        // Reads the chart view's private dataset field; each layer draws one series.
        return ((XYMultipleSeriesDataset) getField(chart(detail).getChildAt(layer), "dataset")).getSeriesAt(0);
    }

    private static void pickDate(Activity form, int year, int month, int day) {
        form.findViewById(R.id.date_layout).performClick();
        // The click on the date row opens this picker, so it is the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // month is 0-based, as in Calendar: (1999, 11, 31) is 31 December 1999.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Presses the detail screen's long or short button and opens the form it asks for. */
    private static LongShortActivity form(Activity detail, int button, int type) {
        detail.findViewById(button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The long button sends type 2 and the short button type 1.
        assertEquals(type, intent.getIntExtra("type", 0));
        return Robolectric.buildActivity(LongShortActivity.class, intent).setup().get();
    }

    private static void fill(Activity form, String num, String price) {
        ((EditText) form.findViewById(R.id.num_et)).setText(num);
        ((EditText) form.findViewById(R.id.price_et)).setText(price);
        // Finish checks the inputs; on a refusal it shows a toast and the form stays open.
        form.findViewById(R.id.btn_finish).performClick();
        settle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    @Test
    public void tappingAWatchedStockShowsQuoteChartMarkersAndTouchedDay() throws InterruptedException {
        seed();
        DetailStockActivity detail = openTencent();

        // The title row joins name, code and the change percentage of the quote.
        assertEquals("腾讯控股 00700 +1.68%", text(detail, R.id.title_name_tv) + " "
                + text(detail, R.id.title_code_tv) + " " + text(detail, R.id.now_pricerat_tv));
        List<DetailStock> days = getField(detail, "stockList");
        int at = 0;
        for (int layer = 1; layer <= 2; layer++) {
            at = 0;
            // Layer 1 marks the short at wednesday(5) and layer 2 the long at wednesday(6), i.e. 4
            // + layer weeks back; this finds that day's index.
            while (Integer.parseInt(days.get(at).getDate()) != key(wednesday(4 + layer))) {
                at++;
            }
            XYSeries marks = series(detail, layer);
            assertEquals(1, marks.getItemCount());
            assertEquals(at, marks.getX(0), 0);
            assertEquals(Double.parseDouble(days.get(at).getClosePrice()), marks.getY(0), 1e-9);
        }
        // After the loop at is the long's day, the earliest position, where the profit curve
        // begins.
        assertEquals(at, series(detail, 3).getX(0), 0);

        int n = days.size();
        // The rightmost strip of the chart touches the last day.
        float x = (n - 0.5f) * detail.getWindowManager().getDefaultDisplay().getWidth() / n;
        chart(detail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        // The touch adds a fifth layer, the cursor.
        assertEquals(5, chart(detail).getChildCount());
        String d = days.get(n - 1).getDate();
        // "240115" would read 2024-01-15. The profit 2975.00 is the long's 1625 plus the short's
        // 1350 from longProfit and shortProfit at close 512.5.
        assertEquals("日期:20" + d.replaceFirst("(..)(..)", "$1-$2-") + "  收盘价:512.50  盈亏:2975.00",
                text(detail, R.id.chart_data_tv));
        chart(detail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals(4, chart(detail).getChildCount());
        assertEquals(View.GONE, detail.findViewById(R.id.chart_data_tv).getVisibility());
        // The same day touched again shows its cursor again.
        chart(detail).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 50, 0));
        assertEquals(5, chart(detail).getChildCount());

        // Leaving the screen ends its quote refresh thread.
        Thread refresh = getField(detail, "workerThread");
        controller.destroy();
        // Waits at most two seconds, so a thread that keeps running fails the next check instead
        // of hanging the test.
        refresh.join(2000);
        assertFalse(refresh.isAlive());
    }

    @Test
    public void longAndShortFormsSavePositionsThatTheDetailListShows() {
        addStock("hk", "00700", TX);
        DetailStockActivity detail = openTencent();
        Calendar wed = wednesday(2);

        LongShortActivity form = form(detail, R.id.long_btn, 2);
        // An empty amount is refused with a toast before any date is chosen.
        fill(form, "", "500");
        assertEquals("请输入数量", getTextOfLatestToast());
        pickDate(form, wed.get(Calendar.YEAR), wed.get(Calendar.MONTH), wed.get(Calendar.DAY_OF_MONTH));
        assertEquals(iso(wed), text(form, R.id.date_tv));
        fill(form, "100", "500");
        assertTrue(form.isFinishing());
        form = form(detail, R.id.short_btn, 1);
        // The short form keeps its default date, today.
        assertEquals(iso(Calendar.getInstance()), text(form, R.id.date_tv));
        fill(form, "0100", "525.0");

        LongShort saved = db().getLongShortList(TX, "00700").get(0);
        // The amount "0100" and the price "525.0" were saved as "100" and "525", and the rate as
        // "1.5".
        assertEquals("100 525 1.5", saved.num + " " + saved.price + " " + saved.rate);
        // Rows list the newest date first, so today's short comes before the long two weeks back.
        assertEquals("做空 -100股 0股 +2.38% +1249.50 525", row(detail, 0));
        assertEquals("做多 +100股 0股 +2.5% +1250.00 500", row(detail, 1));
        // 1249.50 + 1250.00 from the two rows.
        assertEquals("2499.50", text(detail, R.id.profit_count_tv));
        assertEquals("做多 +100 做空 -100", text(detail, R.id.long_count_tv) + " " + text(detail, R.id.short_count_tv));
        assertEquals(1, series(detail, 2).getItemCount());
    }

    @Test
    public void editModeDeletesCheckedThenAllPositionsWithTheirTrades() {
        String[] ids = seed();
        DetailStockActivity detail = openTencent();
        RecyclerView rows = detail.findViewById(R.id.listview);
        View delete = detail.findViewById(R.id.delete_iv);
        // Enters edit mode, selects all, then leaves edit mode again.
        click(detail, R.id.edit_tv);
        click(detail, R.id.all_delete_cb);
        click(detail, R.id.edit_tv);
        // Back in edit mode, a tap on the cleared select-all box selects every row again.
        click(detail, R.id.edit_tv);
        click(detail, R.id.all_delete_cb);
        // The short is row 0, so this unchecks it and leaves only the long at row 1 checked.
        rows.getChildAt(0).performClick();
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.delete_cb)).isChecked());
        assertTrue(delete.isEnabled());
        delete.performClick();
        confirm();
        settle();

        assertEquals(ids[1], db().getLongShortList(TX, "00700").get(0).id);
        // The long's trade went with it, while the short's trade stays.
        assertEquals("0 1", db().getBuySellList(ids[0]).size() + " " + db().getBuySellList(ids[1]).size());
        // The long count is now empty and the edit button is back to its normal label.
        assertEquals(" 做空 -100 编辑 1", text(detail, R.id.long_count_tv) + " " + text(detail, R.id.short_count_tv)
                + " " + text(detail, R.id.edit_tv) + " " + rows.getChildCount());
        // Only the short marker remains on the chart.
        assertEquals("1 0", series(detail, 1).getItemCount() + " " + series(detail, 2).getItemCount());

        click(detail, R.id.edit_tv);
        click(detail, R.id.all_delete_cb);
        assertTrue(delete.isEnabled());
        delete.performClick();
        confirm();
        settle();
        // Positions, the short's trade and every row are all gone.
        assertEquals(0, db().getLongShortList(TX, "00700").size() + db().getBuySellList(ids[1]).size()
                + rows.getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.no_data).getVisibility());
        assertEquals(0, series(detail, 1).getItemCount() + series(detail, 3).getItemCount());
    }

    @Test
    public void totalProfitCountsPositionsBeyondTheScreen() {
        addStock("hk", "00700", TX);
        for (int i = 1; i <= 11; i++) {
            // Distinct dates, wednesday(1) to wednesday(11), each a long of 100 at 500.
            position(wednesday(i), "做多", "100", "500");
        }
        DetailStockActivity detail = openTencent();
        RecyclerView rows = detail.findViewById(R.id.listview);
        assertTrue(rows.getChildCount() < 11);
        // 11 × (100 × 512.5 − 50000) = 13750, though not every row is laid out.
        assertEquals("13750.00", text(detail, R.id.profit_count_tv));

        fill(form(detail, R.id.long_btn, 2), "100", "500");
        // A twelfth long gives 12 × 1250 = 15000.
        assertEquals("15000.00", text(detail, R.id.profit_count_tv));

        // In edit mode a checked row stays checked, and no other row gets checked, when its view
        // is recycled for rows further down and back.
        click(detail, R.id.edit_tv);
        // Checks row 0, today's new position.
        rows.getChildAt(0).performClick();
        // Scrolling to the end and back makes the list recycle row 0's view.
        rows.scrollToPosition(11);
        settle();
        rows.scrollToPosition(0);
        settle();
        detail.findViewById(R.id.delete_iv).performClick();
        confirm();
        settle();
        // Only the checked row went; the first left is the newest of the original eleven,
        // wednesday(1).
        assertEquals(11, db().getLongShortList(TX, "00700").size());
        assertEquals(iso(wednesday(1)), db().getLongShortList(TX, "00700").get(0).date);
    }

    @Test
    public void formRefusesEmptyPriceBadNumbersAndYearsBefore2000() {
        addStock("hk", "00700", TX);
        LongShortActivity form = form(openTencent(), R.id.short_btn, 1);
        // Each case is an amount, a price and the toast expected: an empty price, an amount past
        // the int range, and a price over the allowed limit.
        String[][] cases = {{"100", "", "请输入价格"}, {"9999999999", "10", "请输入正确的数量"},
                {"100", "100000001", "请输入正确的价格"}};
        for (String[] c : cases) {
            fill(form, c[0], c[1]);
            // The inputs are the failure message, so a failing case names itself.
            assertEquals(c[0] + " " + c[1], c[2], getTextOfLatestToast());
        }
        // 31 December 1999, one day before the earliest accepted date.
        pickDate(form, 1999, 11, 31);
        fill(form, "100", "10");
        assertEquals("日期不能早于2000年", getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(db().getLongShortList(TX, "00700").isEmpty());
    }

    @Test
    public void rowsAndProfitCurveFollowTheQuoteAndTheDailyCloses() {
        seed();
        position(wednesday(1), "做空", "10", "200");
        DetailStockActivity detail = openTencent();

        // For a short at 200 the share is worth max(0, 400 − 512.5) = 0, so the profit is −2000
        // and the rate −100%.
        assertEquals("做空 -10股 0股 -100.0% -2000.00 200", row(detail, 0));
        assertEquals("做空 -100股 +40股 +2.57% +1349.25 525.67", row(detail, 1));
        // 50 × 512.5 + 26000 − 50000 = 1625.
        assertEquals("做多 +100股 -50股 +3.25% +1625.00 495.84", row(detail, 2));
        // −2000.00 + 1349.25 + 1625.00.
        assertEquals("974.25", text(detail, R.id.profit_count_tv));

        StockChartBuilder charts = getField(detail, "chartHelper");
        List<DetailStock> days = getField(detail, "stockList");
        // The days each term starts or changes: the long opens, it sells 50, the short opens, it
        // buys 40, the second short opens.
        int[] at = {key(wednesday(6)), key(wednesday(3)), key(wednesday(5)), key(wednesday(2)), key(wednesday(1))};
        for (int i = 0; i < days.size(); i++) {
            int d = Integer.parseInt(days.get(i).getDate());
            double c = Double.parseDouble(days.get(i).getClosePrice());
            // The short opened at 525 is worth shortValue(525, c) = max(0, 1050 − c) per share.
            double v = Math.max(0, 1050 - c);
            // Each position adds nothing before it opens, its whole rest at the close until its
            // trade, then the open rest plus what was realised, always less its cost, as
            // longProfit and shortProfit compute.
            double want = (d < at[0] ? 0 : (d < at[1] ? 100 * c : 50 * c + 26000) - 50000)
                    + (d < at[2] ? 0 : (d < at[3] ? 100 * v : 60 * v + 21600) - 52500)
                    + (d < at[4] ? 0 : 10 * Math.max(0, 400 - c) - 2000);
            // The day's date is the failure message, and balanceYs holds one point per day in the
            // same order as stockList.
            assertEquals(days.get(i).getDate(), want, charts.balanceYs[i], 1e-6);
        }
    }
}
