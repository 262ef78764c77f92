/*
 * Exercises a stored position's detail screen and the forms it opens. open stores a position of
 * 1000 shares at 10, dated 2020-01-06, with optional trades. It then builds
 * DetailLongShortActivity from the same extras its row would pass. form takes the next intent the
 * screen started, checks its type and builds the form while pausing the screen, and back resumes
 * the screen once the form finishes. The detail controller and lsId are shared between these
 * helpers and the assertions, so open must come first.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brilazo.stockpal.activity.DetailLongShortActivity;
import com.brilazo.stockpal.activity.LongShortActivity;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.util.List;

/** A position's detail screen, its trades and the forms it opens. */
@RunWith(RobolectricTestRunner.class)
public class PositionDetailTest {
    private ActivityController<DetailLongShortActivity> detail;
    private String lsId;

    @Before
    public void weekend() {
        // Fixes the local clock at Saturday noon before each test, like ScreenTestBase but with no
        // server started.
        setLocalTime(DayOfWeek.SATURDAY, 12, 0);
    }

    @After
    public void tearDown() {
        reset();
    }

    /** Stores 1000 shares at 10 on 2020-01-06 with trades (date, num, price...) and opens it as DetailStockActivity's row does. */
    private DetailLongShortActivity open(String action, String... trades) {
        LongShort ls = new LongShort();
        ls.title = "浦发银行";
        ls.code = "600000";
        ls.date = "2020-01-06";
        ls.action = action;
        ls.num = "1000";
        ls.price = "10";
        ls.rate = "2.5";
        db().addLongShort(ls);
        // The new position's id is read back by title and code; each test stores only one
        // position, so index 0 is the one just added.
        lsId = db().getLongShortList(ls.title, ls.code).get(0).id;
        // trades holds triplets of date, number and price, so "2020-02-03", "300", "11" is one
        // trade.
        for (int i = 0; i < trades.length; i += 3) {
            BuySell bs = new BuySell();
            bs.lsId = lsId;
            bs.date = trades[i];
            // Each stored trade is the closing side of the position: a buy for a short, a sale for
            // a long.
            bs.action = action.equals("做空") ? "买入" : "卖出";
            bs.num = trades[i + 1];
            bs.price = trades[i + 2];
            bs.rate = "2.5";
            // The total is the number times the price as a double, so 300 at 11 is stored as
            // "3300.0".
            bs.total = "" + Integer.parseInt(bs.num) * Double.parseDouble(bs.price);
            db().addBuySell(bs);
        }
        // The type extra is 3 for a short and 4 for a long.
        Intent intent = new Intent(app(), DetailLongShortActivity.class).putExtra("id", lsId)
                .putExtra("title", ls.title).putExtra("code", ls.code).putExtra("type", action.equals("做空") ? 3 : 4)
                .putExtra("date", ls.date).putExtra("num", ls.num).putExtra("price", ls.price)
                .putExtra("rate", ls.rate).putExtra("percentage", 1.25);
        detail = Robolectric.buildActivity(DetailLongShortActivity.class, intent).setup();
        settle();
        return detail.get();
    }

    /** Opens the form the position screen started on top of it, which pauses it. */
    private LongShortActivity form(int type) {
        Intent intent = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals(type, intent.getIntExtra("type", 0));
        // Pausing stands for the form covering the screen; back() resumes it, and the assertions
        // after that read the screen as it then stands.
        detail.pause();
        return Robolectric.buildActivity(LongShortActivity.class, intent).setup().get();
    }

    private static void submit(LongShortActivity form, String num, String price) {
        ((EditText) form.findViewById(R.id.num_et)).setText(num);
        ((EditText) form.findViewById(R.id.price_et)).setText(price);
        form.findViewById(R.id.btn_finish).performClick();
        settle();
    }

    private static void pickDate(LongShortActivity form, int year, int month, int day) {
        form.findViewById(R.id.date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so (2020, 0, 5) is 2020-01-05.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The form is gone: the position screen comes back to the front. */
    private void back() {
        detail.resume();
        settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // getChildAt indexes laid-out children, which match adapter positions only while every row
        // fits on screen.
        return ((RecyclerView) detail.get().findViewById(R.id.listview)).getChildAt(position);
    }

    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void sellingPartOfALongShowsTheTradeAndTheRemainder() {
        DetailLongShortActivity screen = open("做多");
        // A long shows its number with a plus sign. With no trades, the surplus is the full 1000
        // and the empty view is shown.
        assertEquals("+1000", text(screen, R.id.stock_num));
        assertEquals("做多  2020-01-06", text(screen, R.id.stock_date));
        assertEquals("10", text(screen, R.id.stock_price));
        assertEquals("1000", text(screen, R.id.stock_surplus));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals("卖出", text(screen, R.id.action_btn));

        screen.findViewById(R.id.action_btn).performClick();
        LongShortActivity form = form(4);
        assertEquals("持仓 1000股", text(form, R.id.stock_count));
        // The form's default date, read before submitting, is the date the sale is stored under.
        String today = text(form, R.id.date_tv);
        submit(form, "300", "12.5");
        assertTrue(form.isFinishing());
        back();

        BuySell sale = db().getBuySellList(lsId).get(0);
        // 300 at 12.5 gives a total of 3750.0.
        assertEquals("卖出 300 12.5 3750.0 " + today,
                sale.action + " " + sale.num + " " + sale.price + " " + sale.total + " " + sale.date);
        // The surplus is 1000 − 300 = 700, and the row's gain is (12.5 − 10) / 10 = +25.0%.
        assertEquals("700", text(screen, R.id.stock_surplus));
        assertEquals(View.GONE, screen.findViewById(R.id.no_data).getVisibility());
        assertEquals(today, rowText(0, R.id.date_tv));
        assertEquals("卖出", rowText(0, R.id.action_tv));
        assertEquals("-300股", rowText(0, R.id.num_tv));
        assertEquals("12.5元", rowText(0, R.id.price_tv));
        assertEquals("+25.0%", rowText(0, R.id.percentage_tv));
    }

    @Test
    public void aSaleAboveTheOpenAmountOrDatedBeforeThePositionIsRefused() {
        open("做多", "2020-02-03", "300", "11");
        detail.get().findViewById(R.id.action_btn).performClick();
        LongShortActivity form = form(4);

        // The existing 300-share trade leaves 700 open, so 701 is refused with a toast and nothing
        // is stored.
        submit(form, "701", "12");
        assertEquals("数量不能超过可交易数量", toast());
        // 2020-01-05 is a day before the position's date, so the sale is refused even at 700, and
        // only the first trade is stored.
        pickDate(form, 2020, 0, 5);
        submit(form, "700", "12");
        assertEquals("卖出日期不能早于开仓日期", toast());
        assertFalse(form.isFinishing());
        assertEquals(1, db().getBuySellList(lsId).size());

        // On the position's own date the full 700 is accepted, and the surplus drops to 0.
        pickDate(form, 2020, 0, 6);
        submit(form, "700", "12");
        assertTrue(form.isFinishing());
        back();
        assertEquals("0", text(detail.get(), R.id.stock_surplus));
    }

    @Test
    public void editsKeepATradeWithinThePositionAndThePositionAboveItsTrades() {
        DetailLongShortActivity screen = open("做多", "2020-02-03", "300", "11", "2020-03-02", "200", "9");
        // Row 0 shows the newest trade, 200 at 9 on 2020-03-02; tapping it opens the trade form
        // with type 8.
        row(0).performClick();
        LongShortActivity form = form(8);
        // The other trade holds 300, so this one may rise to at most 1000 − 300 = 700; 701 is
        // refused.
        submit(form, "701", "9");
        assertEquals("卖出数量不能超过可卖出数量", toast());
        submit(form, "700", "9");
        assertTrue(form.isFinishing());
        back();
        BuySell edited = db().getBuySellList(lsId).get(0);
        // 700 at 9 gives 6300.0, and the surplus becomes 1000 − 300 − 700 = 0.
        assertEquals("700 6300.0", edited.num + " " + edited.total);
        assertEquals("0", text(screen, R.id.stock_surplus));
        assertEquals("-700股", rowText(0, R.id.num_tv));

        // The settings item opens the form for the position itself, with type 6.
        screen.findViewById(R.id.actionbar_setting).performClick();
        form = form(6);
        // The form receives the earliest trade's date, 2020-02-03, rather than the position's own
        // date.
        assertEquals("2020-02-03", form.getIntent().getStringExtra("date"));
        // 300 + 700 = 1000 shares are already closed, so 999 is refused.
        submit(form, "999", "10");
        assertEquals("数量不能少于已卖出数量", toast());
        // 2020-02-04 falls after the earliest trade, so the date is refused; the stored position
        // stays at 1000 on 2020-01-06.
        pickDate(form, 2020, 1, 4);
        submit(form, "1000", "10");
        assertEquals("做多日期不能晚于交易日期", toast());
        assertFalse(form.isFinishing());
        assertEquals("1000 2020-01-06", db().getLongShortById(lsId).num + " " + db().getLongShortById(lsId).date);
    }

    @Test
    public void editModeDeletesTheCheckedTrades() {
        DetailLongShortActivity screen = open("做空", "2020-02-03", "300", "11", "2020-03-02", "200", "9");
        // A short shows a minus sign and offers the buy action; its surplus is 1000 − 300 − 200 =
        // 500.
        assertEquals("-1000", text(screen, R.id.stock_num));
        assertEquals("买入", text(screen, R.id.action_btn));
        assertEquals("500", text(screen, R.id.stock_surplus));
        assertEquals("+200股", rowText(0, R.id.num_tv));
        // For a short a lower closing price is a gain: 200 at 9 against 10 is +10.0%, while 300 at
        // 11 is −10.0%.
        assertEquals("+10.0%", rowText(0, R.id.percentage_tv));
        assertEquals("-10.0%", rowText(1, R.id.percentage_tv));

        screen.findViewById(R.id.edit_tv).performClick();
        settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.all_delete_layout).getVisibility());
        CheckBox all = (CheckBox) screen.findViewById(R.id.all_delete_cb);
        // Select-all checks both rows. Unchecking row 0 by hand then clears the box, while row 1
        // stays checked and delete stays enabled.
        all.performClick();
        settle();
        assertTrue(all.isChecked());
        row(0).performClick();
        settle();
        assertFalse(all.isChecked());
        assertTrue(screen.findViewById(R.id.delete_iv).isEnabled());

        // Only the 300-share trade is deleted, so 200 remain and the surplus rises to 1000 − 200 =
        // 800.
        screen.findViewById(R.id.delete_iv).performClick();
        confirm();
        settle();
        List<BuySell> left = db().getBuySellList(lsId);
        assertEquals(1, left.size());
        assertEquals("200", left.get(0).num);
        assertEquals("800", text(screen, R.id.stock_surplus));
        // After the delete, edit mode ends: the edit label returns, the button layout is shown
        // again and one row is left.
        assertEquals("编辑", text(screen, R.id.edit_tv));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_layout).getVisibility());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.listview)).getChildCount());
    }

    @Test
    public void selectAllEnablesDeleteAndTakesTheBoxState() {
        DetailLongShortActivity screen = open("做多", "2020-02-03", "300", "11", "2020-03-02", "200", "9");
        screen.findViewById(R.id.edit_tv).performClick();
        CheckBox all = (CheckBox) screen.findViewById(R.id.all_delete_cb);
        all.performClick();
        settle();
        assertTrue(screen.findViewById(R.id.delete_iv).isEnabled());

        // One row cleared by hand clears the box; its next tap selects all again.
        row(0).performClick();
        all.performClick();
        settle();
        assertTrue(all.isChecked());
        // The second tap on the box checks every row again, including row 0, which had been
        // cleared by hand.
        assertTrue(((CheckBox) row(0).findViewById(R.id.delete_cb)).isChecked());
    }
}
