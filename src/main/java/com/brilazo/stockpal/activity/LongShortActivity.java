/*
 * Lets the user record a new short or long position, add a buy or sell entry against one, or edit
 * an existing record, with the "type" extra choosing the mode. onPostCreate drives setup: it
 * caches the activity and the SqliteHelper, builds the custom action bar (which assigns
 * secondTitle), then initViews reads the extras and wires the widgets, then loadData fills the
 * form. Either submit control runs validateForm and then submit, which writes through the store,
 * broadcasts an update action and closes the screen. The year, month, day, count and the loaded
 * record fields are shared between these steps.
 */
package com.brilazo.stockpal.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class LongShortActivity extends AppCompatActivity {
    private TextView titleText;
    private TextView stockCodeText;
    private TextView countText;
    private EditText numEdit;
    private EditText priceEdit;
    private EditText rateEdit;
    private TextView dateText;
    /**
     * 1：做空，2：做多，3：买入，4：卖出, 5：修改做空，6：修改做多，7：修改买入，8：修改卖出
     */
    private int type;
    private Button finishButton;
    private LongShort longShort;
    /**
     * Holds different ids by mode: for types 3 and 4 the parent position copied onto the new
     * BuySell, for 5 and 6 the LongShort being edited, for 7 and 8 the BuySell being edited.
     */
    private String lsId;
    private SqliteHelper store;
    private String title;
    private String stockCode;
    /**
     * year, month and day back the date label and picker; month is zero-based as in Calendar and
     * DatePickerDialog, so setDate adds one only for display.
     */
    private int year;
    private int month;
    private int day;
    private DatePickerDialog datePicker;
    /**
     * Date bound from the extras; validateForm compares the chosen date against it, and for types
     * 5 and 6 the value "0" disables the check.
     */
    private String date;
    /**
     * Price extra, read only by the buy-total calculation in submit.
     */
    private String price;
    /**
     * Quantity limit: taken from the extras for new entries, recomputed by loadData for types 5 to
     * 8.
     */
    private int count;
    private TextView numHint;
    private TextView priceHint;
    private TextView rateHint;
    private ImageView dateArrow;
    private RelativeLayout dateLayout;
    private BuySell buySell;
    private TextView cancelText;
    /**
     * The value -101 leaves the percentage label without the computed text.
     */
    private double percentage;
    private TextView percentageText;
    /**
     * Decoded again on each onResume on Lollipop and later.
     */
    Bitmap taskIcon;

    private TextView secondTitle;

    private Activity activity;

    /**
     * Expects the launching Intent to carry extras; getExtras returns null otherwise and the first
     * getString would throw. Must run after setupActionBar because it writes secondTitle.
     */
    private void initViews() {
        Bundle extras = getIntent().getExtras();
        title = extras.getString("title");
        stockCode = extras.getString("stock_code");
        type = extras.getInt("type");
        count = extras.getInt("count");
        price = extras.getString("price");
        lsId = extras.getString("lsID");
        percentage = extras.getDouble("percentage");
        date = extras.getString("date");
        titleText = (TextView) findViewById(R.id.title);
        stockCodeText = (TextView) findViewById(R.id.stock_code);
        countText = (TextView) findViewById(R.id.stock_count);
        percentageText = (TextView) findViewById(R.id.percentage_tv);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new SubmitClickListener());
        // Short and sell modes (1, 5, 4, 8) share one button selector; long and buy modes share
        // the other.
        if(type == 1 || type == 5 || type == 4 || type == 8)
            finishButton.setBackgroundResource(R.drawable.selector_long_sell);
        else
            finishButton.setBackgroundResource(R.drawable.selector_short_buy);

        numEdit = (EditText) findViewById(R.id.num_et);
        numEdit.addTextChangedListener(new HintWatcher(numEdit));
        priceEdit = (EditText) findViewById(R.id.price_et);
        priceEdit.addTextChangedListener(new HintWatcher(priceEdit));
        rateEdit = (EditText) findViewById(R.id.rate_et);
        rateEdit.addTextChangedListener(new HintWatcher(rateEdit));
        numHint = (TextView) findViewById(R.id.num_hint);
        priceHint = (TextView) findViewById(R.id.price_hint);
        rateHint = (TextView) findViewById(R.id.rate_hint);

        dateText = (TextView) findViewById(R.id.date_tv);
        dateArrow = (ImageView) findViewById(R.id.date_arrow_down);
        // 24dp converted to pixels, used as both width and height of the arrow picture.
        final int width = Utils.dipToPixels(activity, 24);
        PictureDrawables.loadPicture(activity, dateArrow, R.raw.ic_arrow_drop_down_24px, Color.BLACK, getResources().getColor(R.color.bg_blue_box), width, width);
        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // Any type outside 1 to 8 leaves the second title with its layout text.
        if (type == 1) {
            secondTitle.setText(getString(R.string.operite_shorting)); // 做空
        } else if (type == 2) {
            secondTitle.setText(getString(R.string.operite_longing)); // 做多
        } else if (type == 3) {
            secondTitle.setText(getString(R.string.buy)); // 买入
        } else if (type == 4) {
            secondTitle.setText(getString(R.string.sell)); // 卖出
        } else if (type == 5) {
            secondTitle.setText(getString(R.string.modify_shorting)); // 修改做空
        } else if (type == 6) {
            secondTitle.setText(getString(R.string.modify_longing)); // 修改做多
        } else if (type == 7) {
            secondTitle.setText(getString(R.string.modyfy_buy)); // 修改买入
        } else if (type == 8) {
            secondTitle.setText(getString(R.string.modyfy_sell)); // 修改卖出
        }
        // The relative-change label appears only in buy and sell modes; its colour follows the
        // sign of percentage.
        if (type == 3 || type == 4 || type == 7 || type == 8) {
            // 买卖时显示相对涨幅
            percentageText.setVisibility(View.VISIBLE);
            if (percentage != -101) {
                if (percentage > 0)
                    percentageText.setTextColor(activity.getResources().getColor(R.color.positive_percentage));
                else if (percentage < 0)
                    percentageText.setTextColor(activity.getResources().getColor(R.color.negative_percentage));
                else
                    percentageText.setTextColor(activity.getResources().getColor(R.color.pushto));
                // The double is concatenated directly, so a percentage of 3.5 produces the string
                // label followed by "3.5%".
                percentageText.setText(getString(R.string.relative_growth_limit) + percentage + "%");
            }
        }
    }

    /**
     * The parameter holds the same value as the type field because SubmitClickListener passes it
     * through. Types 1 and 2 insert a LongShort, 3 and 4 insert a BuySell, and 5 to 8 update the
     * record loaded by loadData. The toast and finish at the end run after any branch that did not
     * return early.
     */
    private void submit(int type) {
        if (type == 1 || type == 2) { // 新建
            // This local shadows the longShort field, so a new position never touches the record
            // loaded for editing.
            LongShort longShort = new LongShort();
            longShort.date = dateText.getText().toString();
            if (type == 1)
                longShort.action = "做空";
            else if (type == 2)
                longShort.action = "做多";
            longShort.title = title;
            longShort.code = stockCode;
            // Quantity, price and rate are normalised through Utils before storage, here and in
            // every other branch.
            longShort.num = Utils.stripLeadingZeros(numEdit.getText().toString());
            longShort.price = Utils.formatDecimal(priceEdit.getText().toString());
            longShort.rate = Utils.formatDecimal(rateEdit.getText().toString());
            store.addLongShort(longShort);
            Intent intent = new Intent();
            // Only receivers holding AppConfig.broadcastPermission get this broadcast.
            intent.setAction("com_brilazo_stockpal_update_long_short");
            sendBroadcast(intent, AppConfig.broadcastPermission);
        } else if (type == 3 || type == 4) { // 买卖
            BuySell buSe = new BuySell();
            buSe.date = dateText.getText().toString();
            if (type == 3)
                buSe.action = "买入";
            else if (type == 4)
                buSe.action = "卖出";
            buSe.lsId = lsId;
            buSe.num = Utils.stripLeadingZeros(numEdit.getText().toString());
            buSe.price = Utils.formatDecimal(priceEdit.getText().toString());
            buSe.rate = Utils.formatDecimal(rateEdit.getText().toString());
            if (type == 3) {
                // The buy total is (2 × price extra − entered price) × quantity, clamped at zero.
                // Example: price "10", entered 8, quantity 100 gives 12 × 100, stored as "1200.0".
                // With an entered price of 25 the factor would be −5, so it becomes 0 and the
                // total is "0.0".
                double discountPrice = Double.valueOf(price) - Double.valueOf(buSe.price) + Double.valueOf(price);
                if (discountPrice < 0)
                    discountPrice = 0;
                buSe.total = discountPrice * Double.valueOf(buSe.num) + "";
            } else if (type == 4)
                buSe.total = Double.valueOf(buSe.num) * Double.valueOf(buSe.price) + "";
            store.addBuySell(buSe);
            Intent intent = new Intent();
            intent.setAction("com_brilazo_stockpal_update_long_short");
            sendBroadcast(intent, AppConfig.broadcastPermission);
        } else if (type == 5 || type == 6) { // 更新做空、做多
            // On failure checkQuantityLimit has already shown its message; returning here keeps
            // the screen open and saves nothing.
            if (!checkQuantityLimit())
                return;
            // Mutates the record fetched in loadData, so its id and its other fields are kept and
            // updateLongShort targets the same row.
            longShort.date = dateText.getText().toString();
            longShort.num = Utils.stripLeadingZeros(numEdit.getText().toString());
            longShort.price = Utils.formatDecimal(priceEdit.getText().toString());
            longShort.rate = Utils.formatDecimal(rateEdit.getText().toString());
            store.updateLongShort(longShort);
            Intent intent = new Intent();
            intent.setAction("com_brilazo_stockpal_update_long_short");
            sendBroadcast(intent, AppConfig.broadcastPermission);
        } else if (type == 7 || type == 8) { // 更新买卖
            if (!checkQuantityLimit())
                return;
            buySell.date = dateText.getText().toString();
            buySell.num = Utils.stripLeadingZeros(numEdit.getText().toString());
            buySell.price = Utils.formatDecimal(priceEdit.getText().toString());
            buySell.rate = Utils.formatDecimal(rateEdit.getText().toString());
            if (type == 7) {
                // Same formula as the new-buy case, written as price × 2 − entered price.
                double discountPrice = Double.valueOf(price) * 2 - Double.valueOf(buySell.price);
                if (discountPrice < 0)
                    discountPrice = 0;
                buySell.total = discountPrice * Double.valueOf(buySell.num) + "";
            } else if (type == 8)
                buySell.total = Double.valueOf(buySell.num) * Double.valueOf(buySell.price) + "";
            store.updateBuySell(buySell);
            Intent intent = new Intent();
            intent.setAction("com_brilazo_stockpal_update_long_short");
            sendBroadcast(intent, AppConfig.broadcastPermission);
        }
        showToast(getString(R.string.Portfolio_cancel));
        activity.finish();
    }

    /**
     * Builds a zero-padded "year-MM-dd" label; for example m = 2 and d = 7 give the month part
     * "03" and the day part "07".
     */
    private void setDate(int y, int m, int d) {
        year = y;
        month = m;
        day = d;
        StringBuffer lableBuffer = new StringBuffer(year + "-");
        lableBuffer.append(month + 1 < 10 ? "0" + (month + 1) + "-" : month + 1 + "-");
        lableBuffer.append(day < 10 ? "0" + day : day + "");
        dateText.setText(lableBuffer);
    }

    /**
     * Above KitKat the dialog uses the dark theme; otherwise it uses the default style. A new
     * dialog is created on each call and opens at the current year, month and day fields, which
     * loadData has already set.
     */
    private void showDatePicker() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            datePicker = new DatePickerDialog(activity, R.style.DarkDateActivityTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    setDate(year, monthOfYear, dayOfMonth);
                }
            }, year, month, day);
        } else {
            datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    setDate(year, monthOfYear, dayOfMonth);
                }
            }, year, month, day);
        }
        datePicker.show();
    }

    /**
     * For edits it reloads the record by lsId and parses its stored date, which must have three
     * numeric parts split by "-"; otherwise Integer.valueOf throws. New entries start on today's
     * date with a default rate.
     */
    private void loadData() {
        titleText.setText(title);
        stockCodeText.setText(stockCode);

        Calendar c = null;
        if (type == 5 || type == 6) { // 更新做空、做多
            longShort = store.getLongShortById(lsId);
            // For position edits, count becomes the total quantity already bought or sold against
            // it, the lower bound checkQuantityLimit applies.
            count = store.sumBuySellNum(lsId);
            String[] splitDate = longShort.date.split("-");
            year = Integer.valueOf(splitDate[0]);
            month = Integer.valueOf(splitDate[1]) - 1;
            day = Integer.valueOf(splitDate[2]);
            dateText.setText(longShort.date);
            // Shows the position's own quantity, not the computed count.
            countText.setText(getString(R.string.position) + " " + longShort.num + getString(R.string.unit));
            numEdit.setText(longShort.num);
            priceEdit.setText(longShort.price);
            rateEdit.setText(longShort.rate);
        } else if (type == 7 || type == 8) { // 更新买卖
            buySell = store.getBuySellById(lsId);
            // 计算数量
            count = Integer.valueOf(store.getLongShortById(buySell.lsId).num) - store.sumBuySellNum(buySell.lsId) + Integer.valueOf(buySell.num);
            String[] splitDate = buySell.date.split("-");
            year = Integer.valueOf(splitDate[0]);
            month = Integer.valueOf(splitDate[1]) - 1;
            day = Integer.valueOf(splitDate[2]);
            dateText.setText(buySell.date);
            countText.setText(getString(R.string.position) + " " + count + getString(R.string.unit));
            numEdit.setText(buySell.num);
            priceEdit.setText(buySell.price);
            rateEdit.setText(buySell.rate);
        } else {
            c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            StringBuffer lableBuffer = new StringBuffer(year + "-");
            lableBuffer.append(month + 1 < 10 ? "0" + (month + 1) + "-" : month + 1 + "-");
            lableBuffer.append(day < 10 ? "0" + day : day + "");
            dateText.setText(lableBuffer);

            // Types 1 and 3 prefill rate "1.500", types 2 and 4 prefill "2.500".
            if (type == 1 || type == 3) {
                rateEdit.setText("1.500");
            } else if (type == 2 || type == 4) {
                rateEdit.setText("2.500");
            }
            countText.setText(getString(R.string.position) + " " + count + getString(R.string.unit));
        }
        // The position line is hidden when creating a position, since count has no role there.
        if (type == 1 || type == 2)
            countText.setVisibility(View.GONE);
    }

    /**
     * secondTitle and cancelText are assigned only when an action bar exists.
     */
    private void setupActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vBar = inflater.inflate(R.layout.actionbar, null);
            ab.setCustomView(vBar, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
            View homeIcon = vBar.findViewById(R.id.v_home);
            homeIcon.setVisibility(View.VISIBLE);
            final ImageView view = (ImageView) vBar.findViewById(R.id.iv_home);
            final int width = Utils.dipToPixels(activity, 24);
            PictureDrawables.loadPicture(activity, view, R.raw.ic_back_topbar_24px, Color.BLACK, getResources().getColor(R.color.edittext_close_normal), width, width);
            homeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            secondTitle = (TextView) vBar.findViewById(R.id.tv_second_title);
            secondTitle.setVisibility(View.VISIBLE);
            cancelText = (TextView) vBar.findViewById(R.id.actionbar_setting);
            cancelText.setText(getString(R.string.Portfolio_cancel));
            cancelText.setVisibility(View.VISIBLE);
            // This action bar item shares SubmitClickListener, so tapping it validates and saves
            // just like the finish button.
            cancelText.setOnClickListener(new SubmitClickListener());
            // state drawable for the close icon
            StateListDrawable closeButtonImage = new StateListDrawable();
            PictureDrawable pDrawableNormal = PictureDrawables
                    .createDrawable(this, R.raw.ic_close_24px, Color.BLACK,
                            getResources().getColor(R.color.edittext_close_normal),
                            width, width);
            PictureDrawable pDrawablePressed = PictureDrawables
                    .createDrawable(this, R.raw.ic_close_24px, Color.BLACK,
                            getResources().getColor(R.color.edittext_close_selected),
                            width, width);
            // A negated attribute matches when the state is absent, so this entry covers the
            // not-pressed state. StateListDrawable uses the first entry that matches, in the order
            // they were added.
            closeButtonImage.addState(new int[]{-android.R.attr.state_pressed},
                    pDrawableNormal);
            closeButtonImage.addState(new int[]{android.R.attr.state_pressed},
                    pDrawablePressed);
        }
    }

    /**
     * Reads the type field at click time and saves only when validateForm passes.
     */
    class SubmitClickListener implements View.OnClickListener {

        public SubmitClickListener() {
        }

        @Override
        public void onClick(View v) {
            if (validateForm()) {
                submit(type);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and returns
     * false: empty quantity, empty price, year before 2000, date bounds, number formats, then the
     * new buy or sell quantity limit.
     */
    private boolean validateForm() {
        boolean success = false;
        if (numEdit.getText().toString().equals("")) {
            showToast(getString(R.string.num_null_hint));
        } else if (priceEdit.getText().toString().equals("")) {
            showToast(getString(R.string.price_null_hint));
        } else {
            // The first four characters are the year, since every label comes from setDate or a
            // stored "year-month-day" string.
            int dateNum = Integer.valueOf(dateText.getText().toString().substring(0, 4));
            if (dateNum < 2000) {
                showToast(getString(R.string.date_early_hint));
            } else {
                // When editing a position, a date extra of "0" means no bound; otherwise the new
                // date may not be later than that date. Buy/sell types instead may not be earlier
                // than it. Both sides are compared through Utils.toDateNumber.
                if ((type == 6 || type == 5) && !date.equals("0") && Utils.toDateNumber(dateText.getText().toString()) > Utils.toDateNumber(date)) {
                    if (type == 5)
                        showToast(getString(R.string.action_short_date_late));
                    else
                        showToast(getString(R.string.action_long_date_late));
                } else if ((type == 3 || type == 7 || type == 4 || type == 8) && Utils.toDateNumber(dateText.getText().toString()) < Utils.toDateNumber(date)) {
                    if (type == 3 || type == 7) {
                        showToast(getString(R.string.action_buy_date_earlier));
                    } else {
                        showToast(getString(R.string.action_sell_date_earlier));
                    }
                } else {
                    if (validateNumberAndPrice()) {
                        // Only new buys and sells (3 and 4) are capped here; with count 500,
                        // entering 600 shows num_exceeded. Edits are bounded later by
                        // checkQuantityLimit inside submit.
                        if ((type != 3 && type != 4) || Integer.valueOf(numEdit.getText().toString()) <= count) {
                            success = true;
                        } else {
                            showToast(getString(R.string.num_exceeded));
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * The quantity must parse as an int and the price as a double, each at most 100000000. A parse
     * failure is caught as RuntimeException, which includes NumberFormatException.
     */
    private boolean validateNumberAndPrice() {
        boolean success = false;
        try {
            // Input like "12.5" or a value beyond int range fails here; "100000001" parses but is
            // rejected by the next check.
            Integer.valueOf(numEdit.getText().toString()).intValue();
        } catch (RuntimeException e) {
            showToast(getString(R.string.input_num_error_hint));
            return success;
        }
        if (Integer.valueOf(numEdit.getText().toString()) > 100000000) {
            showToast(getString(R.string.input_num_error_hint));
            return success;
        }
        try {
            Double.valueOf(priceEdit.getText().toString());
        } catch (RuntimeException e) {
            showToast(getString(R.string.input_price_error_hint));
            return success;
        }
        if (Double.valueOf(priceEdit.getText().toString()) > 100000000) {
            showToast(getString(R.string.input_price_error_hint));
            return success;
        }
        success = true;
        return success;
    }

    /**
     * Position edits (5 and 6) may not go below the quantity already traded; entry edits (7 and 8)
     * may not exceed count. Example: count 300 with an entry edited to 350 shows
     * change_buy_num_greater for type 7. Every other type passes.
     */
    private boolean checkQuantityLimit() {
        boolean success = false;
        if ((type == 5 || type == 6) && Integer.valueOf(numEdit.getText().toString()) < count) {
            if (type == 5)
                showToast(getString(R.string.change_buy_num_less));
            else if (type == 6)
                showToast(getString(R.string.change_sell_num_less));
        } else if ((type == 7 || type == 8) && Integer.valueOf(numEdit.getText().toString()) > count) {
            if (type == 7)
                showToast(getString(R.string.change_buy_num_greater));
            else if (type == 8)
                showToast(getString(R.string.change_sell_num_greater));
        } else {
            success = true;
        }
        return success;
    }

    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_short);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The order matters: activity and store come first because later steps use them,
        // setupActionBar precedes initViews, which writes secondTitle, and loadData needs the
        // views and extras from initViews.
        activity = this;
        store = SqliteHelper.getInstance(activity);
        setupActionBar();
        initViews();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 21 and later sets the app name, icon and primary colour shown for this task in
        // the recent-apps list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            taskIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
            String name = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary); // 标题栏的颜色
            setTaskDescription(new ActivityManager.TaskDescription(name, taskIcon, color));
        }
        // 友盟统计
        MobclickAgent.onResume(this);
    }

    /**
     * One instance per EditText, told apart by view id: each shows its field's hint label while
     * the text is empty and hides it otherwise.
     */
    class HintWatcher implements TextWatcher {
        /**
         * EditText control.
         */
        private EditText editText;

        public HintWatcher(EditText mEditText) {
            editText = mEditText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 只输入小数点时清空，空内容时显示提示
            if (s.toString().equals(".")) {
                editText.setText("");
            } else if (s.toString().equals("")) {
                switch (editText.getId()) {
                    case R.id.num_et:
                        numHint.setVisibility(View.VISIBLE);
                        break;
                    case R.id.price_et:
                        priceHint.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rate_et:
                        rateHint.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                switch (editText.getId()) {
                    case R.id.num_et:
                        numHint.setVisibility(View.GONE);
                        break;
                    case R.id.price_et:
                        priceHint.setVisibility(View.GONE);
                        break;
                    case R.id.rate_et:
                        rateHint.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
