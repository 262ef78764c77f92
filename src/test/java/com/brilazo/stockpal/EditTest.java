/*
 * Drives the watch-list editor end to end and checks its effects. openEdit starts the main screen,
 * taps its edit text and builds EditActivity from the intent that tap asked for. leave taps cancel
 * and feeds the result code and intent back to the main screen. Because the two share the main and
 * editIntent fields, openEdit must run before leave or watchList. Each test starts with three
 * stocks stored. The helpers read state three ways, each as a comma-joined string: editList from
 * the editor's rows, watchList from the main screen's list, and stored from the database in sort
 * order.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.stockpal.activity.EditActivity;
import com.brilazo.stockpal.database.StockDbHelper;
import com.brilazo.stockpal.model.Stock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Editing the watch list in EditActivity. */
public class EditTest extends ScreenTestBase {
    /**
     * Set by openEdit; leave and watchList read it, so a test that builds EditActivity directly
     * must not call them.
     */
    private MainActivity main;
    private Intent editIntent;

    @Before
    public void setUp() {
        // Stored in this order, and the tests expect the editor to list them the same way;
        // leavingWithoutAMoveKeepsTheSavedOrder shows they take ids 0, 1 and 2.
        addStock("sh", "600000", "浦发银行");
        addStock("sz", "300750", "宁德时代");
        addStock("hk", "09988", "阿里巴巴");
    }

    /** Starts the watch list, taps its edit text and starts the screen it asks for. */
    private EditActivity openEdit() {
        main = startMain();
        portfolio(main).getView().findViewById(R.id.tv_home).performClick();
        // The main screen asks for a result, so the intent comes from
        // getNextStartedActivityForResult; leave must hand the result back under this same intent.
        editIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, editIntent).setup().get();
        settle();
        return edit;
    }

    /** Taps the cancel text, hands the result to the watch list. */
    private int leave(EditActivity edit) {
        edit.findViewById(R.id.tv_home).performClick();
        assertTrue(edit.isFinishing());
        // The code tells whether the order changed: RESULT_OK after a move, RESULT_CANCELED when
        // only a checkbox was touched.
        int code = shadowOf(edit).getResultCode();
        // The editor and the main screen are built separately, so the result is passed back to the
        // main screen by hand.
        shadowOf(main).receiveResult(editIntent, code, shadowOf(edit).getResultIntent());
        settle();
        return code;
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static RecyclerView rows(EditActivity edit) {
        return (RecyclerView) edit.findViewById(R.id.recycleview);
    }

    private static View row(EditActivity edit, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on all three rows being on screen.
        return rows(edit).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static CheckBox box(EditActivity edit, int position) {
        return (CheckBox) row(edit, position, R.id.checkbox);
    }

    private String watchList() {
        ListView list = (ListView) portfolio(main).getView().findViewById(R.id.listView);
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += "," + ((Stock) list.getAdapter().getItem(i)).stockCode;
        }
        // Strips only the leading comma, so ",a,b" becomes "a,b", and an empty list gives "".
        return s.replaceFirst(",", "");
    }

    private static String editList(EditActivity edit) {
        String s = "";
        for (int i = 0; i < rows(edit).getAdapter().getItemCount(); i++) {
            s += "," + ((TextView) row(edit, i, R.id.tv_stock_code)).getText();
        }
        return s.replaceFirst(",", "");
    }

    private static String stored() {
        String s = "";
        // Each entry is code:sortId, so gaps left in sort ids by a delete show up, e.g.
        // "600000:0,09988:2".
        for (Stock stock : db().getAllStockListBySort()) {
            s += "," + stock.stockCode + ":" + stock.sortId;
        }
        return s.replaceFirst(",", "");
    }

    /** Drags a row by its handle, in small steps, half a row past the next one. */
    private static void drag(EditActivity edit, int position) {
        RecyclerView rv = rows(edit);
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        View handle = item.findViewById(R.id.lin_drag);
        // The touch lands on the middle of the drag handle horizontally and on the middle of the
        // row vertically.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six steps of a quarter row move the finger 1.5 row heights. Starting from the centre of
        // row 1, that ends half a row below row 2's centre. Settling after each step lets each
        // move be handled before the next.
        for (int i = 0; i < 6; i++) {
            y += item.getHeight() / 4f;
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            settle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void stickingToTopAndDraggingSaveTheOrderTheWatchListShows() {
        EditActivity edit = openEdit();
        assertEquals("600000,300750,09988", editList(edit));

        // Sticking row 2 to the top brings 09988 to the front and shifts the other two down.
        row(edit, 2, R.id.lin_stick_top).performClick();
        settle();
        assertEquals("09988,600000,300750", editList(edit));
        // Dragging 600000, now at row 1, past 300750 swaps those two.
        drag(edit, 1);
        assertEquals("09988,300750,600000", editList(edit));
        // The dragged row's highlight ends with the drag.
        for (int i = 0; i < 3; i++) {
            Drawable background = rows(edit).findViewHolderForAdapterPosition(i).itemView.getBackground();
            // A cleared highlight is either no background or a transparent ColorDrawable; any
            // other drawable type would fail the cast.
            assertTrue(background == null || ((ColorDrawable) background).getAlpha() == 0);
        }

        assertEquals(Activity.RESULT_OK, leave(edit));
        // Leaving renumbers the sort ids 0 to 2 in the shown order, and the main screen reloads in
        // that same order.
        assertEquals("09988:0,300750:1,600000:2", stored());
        assertEquals("09988,300750,600000", watchList());
    }

    @Test
    public void deletingCheckedRowsRemovesOnlyThemAndTheirReminders() {
        // Writes one reminder each straight into tb_remind for stock ids 0 and 1, which are 600000
        // and 300750, before the editor opens.
        SQLiteDatabase w = new StockDbHelper(app()).getWritableDatabase();
        for (String id : new String[] {"0", "1"}) {
            ContentValues remind = new ContentValues();
            remind.put("stock_id", id);
            w.insert("tb_remind", null, remind);
        }
        w.close();
        EditActivity edit = openEdit();

        // Tapping row 1's checkbox area checks 300750 only.
        row(edit, 1, R.id.re_checkbox).performClick();
        tap(edit, R.id.edit_delete);
        confirm();
        settle();

        assertEquals("600000,09988", editList(edit));
        // The remaining rows keep their sort ids, so 09988 stays at 2. Only stock 1's reminder
        // goes, and stock 0's stays.
        assertEquals("600000:0,09988:2", stored());
        assertTrue(db().getRemindListByStock("1").isEmpty());
        assertEquals(1, db().getRemindListByStock("0").size());
        assertEquals("600000,09988", watchList());
    }

    @Test
    public void checkingEveryRowTurnsToCancelAllAndDeleteWipesAll() {
        EditActivity edit = openEdit();
        TextView selectAll = (TextView) edit.findViewById(R.id.tv_tab_selected_all);
        // The first tap checks every row and switches the label to the cancel-all text; the second
        // tap clears them and switches it back.
        tap(edit, R.id.edit_selected_all);
        assertEquals("取消全选", selectAll.getText().toString());
        assertTrue(box(edit, 2).isChecked());
        tap(edit, R.id.edit_selected_all);
        assertEquals("全选", selectAll.getText().toString());
        assertFalse(box(edit, 0).isChecked());

        // Checking every box by hand switches the label too, not only the select-all tap.
        for (int i = 0; i < 3; i++) {
            box(edit, i).setChecked(true);
        }
        assertEquals("取消全选", selectAll.getText().toString());
        tap(edit, R.id.edit_delete);
        confirm();
        settle();

        assertEquals(0, rows(edit).getAdapter().getItemCount());
        assertEquals(0, db().countAllStock());
        // With every stock deleted, the main screen shows its empty view.
        assertEquals(View.VISIBLE, portfolio(main).getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void selectAllBeforeAnyStockIsLoadedSelectsNothing() {
        db().removeAllStock();
        // Built without the edit intent and with no stocks stored; select-all must simply run on
        // an empty list.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        tap(edit, R.id.edit_selected_all);
        assertEquals(0, rows(edit).getAdapter().getItemCount());
    }

    @Test
    public void deleteWithNothingCheckedOpensNoDialog() {
        EditActivity edit = openEdit();
        // Checking and then unchecking the box leaves nothing checked, so delete must open no
        // confirmation dialog.
        box(edit, 0).setChecked(true);
        box(edit, 0).setChecked(false);
        tap(edit, R.id.edit_delete);

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingWithoutAMoveKeepsTheSavedOrder() {
        // Gives each stock the sort id "1" + its id, i.e. 10, 11 and 12, so any rewrite of the
        // order on leaving would show.
        for (Stock s : db().getAllStockListBySort()) {
            s.sortId = "1" + s.id;
            db().updateStockSort(s);
        }
        EditActivity edit = openEdit();
        // Checking a row is not a move, so leaving reports RESULT_CANCELED and the stored sort ids
        // stay 10 to 12.
        row(edit, 2, R.id.re_checkbox).performClick();

        assertEquals(Activity.RESULT_CANCELED, leave(edit));
        assertEquals("600000:10,300750:11,09988:12", stored());
    }
}
