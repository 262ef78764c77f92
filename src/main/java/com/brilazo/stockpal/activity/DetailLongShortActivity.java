/*
 * Shows one long or short position with the buy and sell records made against it. It lets the user
 * delete records in an edit mode and opens LongShortActivity for new trades, settings or a single
 * record. onCreate gets the database helper. onPostCreate reads the position id and type from the
 * intent, fills the header, builds the custom action bar and wires the views, and onResume reloads
 * the records. The adapter reads the activity's buySells, editMode and longShort directly, so
 * every reload of the list must also resize the adapter's selection array.
 */
package com.brilazo.stockpal.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.holder.RecordViewHolder;
import com.brilazo.stockpal.model.BuySell;
import com.brilazo.stockpal.model.LongShort;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DetailLongShortActivity extends AppCompatActivity {

    private Button actionButton;

    private RelativeLayout allDeleteLayout;
    private RelativeLayout buttonLayout;

    /**
     * Mirrors the select-all box; cleared whenever edit mode toggles or records are deleted.
     */
    private boolean allSelected = false;
    private DetailAdapter adapter;

    private Activity activity;

    private RecyclerView listView;
    private LinearLayoutManager layoutManager;

    /**
     * When true, rows show check boxes and row taps toggle selection instead of opening the
     * record; the adapter reads it on every bind.
     */
    protected boolean editMode = false;
    private CheckBox selectAllBox;
    private ImageView deleteIcon;

    /**
     * Position type from the intent; 3 selects the short-side texts, minus sign, buy button and
     * setting type 5, any other value the long-side ones, with 4 also picking the sell button.
     */
    private int type;
    private LongShort longShort;

    private TextView noDataView;

    private TextView stockNumView;
    private TextView stockDateView;
    private TextView stockPriceView;
    private TextView surplusView;

    private TextView editView;
    private TextView secondTitleView;
    private TextView settingView;

    private UpdateReceiver updateReceiver;
    /**
     * Position id read from the "id" extra; every database lookup on this screen uses it as key.
     */
    private String lsId;

    private SqliteHelper portfolioDao;

    /**
     * Records of the position in the order the database returns them; list positions line up one
     * to one with adapter.selected.
     */
    private List<BuySell> buySells = new ArrayList<BuySell>();

    /**
     * Summed quantity of the position's records, subtracted from the position's num to give the
     * quantity still open.
     */
    private int soldCount;
    /**
     * Taken from the launching intent and passed unchanged to every LongShortActivity started
     * here.
     */
    private double percentage;



    /**
     * Reloads the header from the database and rebinds all rows, so profit percentages are
     * recomputed against the reloaded position price; intents with any other action are ignored.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!intent.getAction().equals("com_brilazo_stockpal_update_long_short")) {
                return;
            }

            // update the longshort record
            updateStockInfo();
            adapter.notifyDataSetChanged();
        }
    }

    // handle the action button click
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Opens the trade screen with the position's data and the quantity still open.
            Intent intent = new Intent(activity, LongShortActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("title", longShort.title);
            bundle.putString("stock_code", longShort.code);
            bundle.putString("price", longShort.price);
            bundle.putInt("type", type);
            bundle.putString("lsID", lsId);
            // Open quantity: num "500" with records summing to 200 sends 300; num must parse as an
            // integer or Integer.valueOf throws NumberFormatException.
            bundle.putInt("count", Integer.valueOf(longShort.num) - soldCount);
            bundle.putDouble("percentage", percentage);
            bundle.putString("date", longShort.date);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Rereads records and their summed quantity, enables the edit toggle only when records exist,
     * then resizes the selection to the new list. Called from onResume and after a deletion; it
     * needs initViews to have run, since it touches editView, noDataView, deleteIcon and
     * selectAllBox.
     */
    private void loadData() {
        buySells = portfolioDao.getBuySellList(lsId);
        soldCount = portfolioDao.sumBuySellNum(lsId);

        if (buySells.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            editView.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
            editView.setEnabled(false);
        } else {
            noDataView.setVisibility(View.GONE);
            editView.setTextColor(getResources().getColor(R.color.top_tab_title_selected_textcolor));
            editView.setEnabled(true);

        }

        adapter.notifyDataSetChanged();
        // resetSelection allocates a fresh all-false array of buySells.size(), so selections made
        // before the reload are dropped.
        adapter.resetSelection();
    }

    /**
     * Binds the four header views, then fills them; it must run before setupActionBar, which reads
     * longShort for the title.
     */
    private void initStockViews() {
        stockNumView = (TextView) findViewById(R.id.stock_num);
        stockDateView = (TextView) findViewById(R.id.stock_date);
        stockPriceView = (TextView) findViewById(R.id.stock_price);
        surplusView = (TextView) findViewById(R.id.stock_surplus);

        updateStockInfo();
    }

    private void updateStockInfo() {
        // Reloaded on every call, so changes made in LongShortActivity show up when the broadcast
        // arrives.
        longShort = portfolioDao.getLongShortById(lsId);

        if (type == 3) {
            stockNumView.setText("-" + longShort.num);
            stockDateView.setText(getString(R.string.shorting) + "  " + longShort.date);
        } else {
            stockNumView.setText("+" + longShort.num);
            stockDateView.setText(getString(R.string.longing) + "  " + longShort.date);
        }

        stockPriceView.setText(longShort.price);

        // Remaining quantity: num "1000" with records summing to 400 shows "600".
        surplusView.setText("" + (Integer.valueOf(longShort.num) - portfolioDao.sumBuySellNum(lsId)));
    }

    /**
     * Wires the action button, list, select-all box, delete icon, edit toggle and setting label.
     * It must run after setupActionBar, because settingView is only found in the custom action bar
     * view created there.
     */
    private void initViews() {
        allDeleteLayout = (RelativeLayout) findViewById(R.id.all_delete_layout);
        buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);

        actionButton = (Button) findViewById(R.id.action_btn);

        // Type 3 gets the buy style and type 4 the sell style; any other type keeps the button as
        // the layout defines it.
        if (type == 3) {
            actionButton.setBackgroundResource(R.drawable.selector_short_buy);
            actionButton.setText(getString(R.string.buy));
        } else if (type == 4) {
            actionButton.setBackgroundResource(R.drawable.selector_long_sell);
            actionButton.setText(getString(R.string.sell));
        }

        //全选
        selectAllBox = (CheckBox) findViewById(R.id.all_delete_cb);

        //删除按钮
        deleteIcon = (ImageView) findViewById(R.id.delete_iv);

        actionButton.setOnClickListener(new ActionClickListener());

        // initListView
        listView = (RecyclerView)findViewById(R.id.listview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        // The adapter reads the activity's fields directly, so no data is handed to it here.
        adapter = new DetailAdapter(this);
        listView.setAdapter(adapter);
        listView.setItemAnimator(new DefaultItemAnimator());

        noDataView = (TextView) findViewById(R.id.no_data);

        selectAllBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already toggled the box, so its state decides.
                allSelected = selectAllBox.isChecked();
                selectAllBox.setChecked(allSelected);
                adapter.selectAll(allSelected);
            }
        });
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is confirmed first; cancel leaves both the selection and edit mode as
                // they were.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("确定要删除吗？");
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Selected rows are collected before loadData, which replaces buySells and
                        // the selection array.
                        List<BuySell> items = adapter.getSelectedItems();

                        portfolioDao.removeBuySellList(items);
                        loadData();

                        // Flips edit mode; coming from edit mode this returns to the normal view,
                        // matching the label and layout changes below.
                        editMode = !editMode;

                        allSelected = false;
                        // Clears the selection again and rebinds every row so the check boxes are
                        // hidden for the new mode.
                        adapter.reload();

                        editView.setText(getString(R.string.Portfolio_edit));
                        buttonLayout.setVisibility(View.VISIBLE);
                        allDeleteLayout.setVisibility(View.GONE);

                        // Sends the update action under the app permission; this activity's own
                        // receiver is registered for the same action and permission.
                        Intent intent = new Intent();
                        intent.setAction("com_brilazo_stockpal_update_long_short");
                        sendBroadcast(intent, AppConfig.broadcastPermission);
                    }
                });

                builder.create().show();
            }
        });

        // 24 dp converted to pixels, used as both width and height of the icon.
        int size = Utils.dipToPixels(activity, 24);
        PictureDrawables.loadPicture(activity, deleteIcon, R.raw.ic_delete_24px, Color.BLACK, getResources().getColor(R.color.stock_detail_delete), size, size);


        editView = (TextView)findViewById(R.id.edit_tv);
        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling edit mode clears the selection and rebinds every row so check boxes
                // appear or disappear; the label and the two bottom layouts switch with it.
                editMode = !editMode;
                allSelected = false;
                adapter.reload();

                if (editMode == true) {
                    editView.setText(getString(R.string.Portfolio_cancel));
                    allDeleteLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                } else {
                    editView.setText(getString(R.string.Portfolio_edit));
                    buttonLayout.setVisibility(View.VISIBLE);
                    allDeleteLayout.setVisibility(View.GONE);
                }
            }
        });

        // Opens the trade screen in setting mode: type 5 for a type-3 position, otherwise 6, with
        // the date of the last record or "0" when the list is empty.
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LongShortActivity.class);
                Bundle bundle = new Bundle();
                if(type == 3){
                    bundle.putInt("type", 5);
                }else{
                    bundle.putInt("type",6);
                }
                if(buySells.size() == 0){
                    bundle.putString("date","0");
                }else {
                    // The last list item is used, so the date sent depends on the order
                    // getBuySellList returns.
                    bundle.putString("date", buySells.get(buySells.size() - 1).date);
                }
                bundle.putString("lsID",lsId);
                bundle.putString("title", longShort.title);
                bundle.putString("stock_code", longShort.code);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the toolbar's content with a custom view holding a back link, the stock name and
     * code, and a setting label; nothing is set up when no action bar is present.
     */
    void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar, null);
        actionBar.setCustomView(v , new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View leftV = v.findViewById(R.id.v_home);
        leftV.setVisibility(View.VISIBLE);

        ImageView iv_home = (ImageView)v.findViewById(R.id.iv_home);
        // size is reused for the drawables created further down.
        int size = Utils.dipToPixels(activity, 24);
        PictureDrawables.loadPicture(activity, iv_home, R.raw.ic_back_topbar_24px, Color.BLACK, getResources().getColor(R.color.edittext_close_normal), size, size);
        leftV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        secondTitleView = (TextView)v.findViewById((R.id.tv_second_title));
        secondTitleView.setVisibility(View.VISIBLE);

        // Name and code get separate styles: for title "AB" and code "123" the text is "AB 123",
        // the name span covers 0 to 2 and the code span 3 to 6, skipping the space.
        SpannableString sssName = new SpannableString(longShort.title + " " + longShort.code);
        sssName.setSpan(new TextAppearanceSpan(this, R.style.DetailStockTitleName), 0, longShort.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sssName.setSpan(new TextAppearanceSpan(this, R.style.DetailStockTitleCode), longShort.title.length() + 1, longShort.title.length() + longShort.code.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondTitleView.setText(sssName);


        settingView = (TextView)v.findViewById(R.id.actionbar_setting);
        settingView.setText(getString(R.string.modyfy));

        StateListDrawable srcDrawable = new StateListDrawable();
        PictureDrawable dNormal = PictureDrawables.createDrawable(this, R.raw.ic_close_24px, Color.BLACK, getResources().getColor(R.color.edittext_close_normal), size, size);
        PictureDrawable dPressed = PictureDrawables.createDrawable(this, R.raw.ic_close_24px, Color.BLACK, getResources().getColor(R.color.edittext_close_selected), size, size);

        srcDrawable.addState(new int[] { -android.R.attr.state_pressed }, dNormal);
        srcDrawable.addState(new int[] { android.R.attr.state_pressed }, dPressed);
    }

    /**
     * Only sets the layout, toolbar, activity reference and database helper; views that need
     * intent data are built in onPostCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_long_short);

        // Listeners, dialogs and drawable loaders created later use this reference as their
        // context.
        activity = this;
        // actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        portfolioDao = SqliteHelper.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is only created in onPostCreate, so it is still null if the activity ends
        // before that runs.
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Requires the launching intent to carry extras with "id", "type" and "percentage";
        // getExtras returns null when there are none.
        super.onPostCreate(savedInstanceState);

        // extract info
        Bundle info = getIntent().getExtras();

        lsId = info.getString("id");
        type = info.getInt("type");
        percentage = info.getDouble("percentage");

        // Order matters: initStockViews loads longShort, setupActionBar reads it and finds
        // settingView, and initViews uses settingView.
        initStockViews();
        // actionbar
        setupActionBar();
        // top button and list
        initViews();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com_brilazo_stockpal_update_long_short");
        updateReceiver = new UpdateReceiver();
        // Only broadcasts sent with AppConfig.broadcastPermission are delivered to this receiver.
        registerReceiver(updateReceiver, intentFilter, AppConfig.broadcastPermission, null);
    }

    Bitmap taskIcon;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onPostCreate on first start and again on every return, so records added in
        // LongShortActivity appear.
        loadData();

        // Task descriptions exist only from Lollipop on; this sets the label, icon and color the
        // recents screen shows for the task.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            taskIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String title = getString(R.string.app_name);
            int bg = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(title, taskIcon, bg);
            setTaskDescription(taskDescription);
        }

        MobclickAgent.onResume( this );
    }

    /**
     * Binds records from the activity's buySells and keeps one selection flag per row in selected.
     * The check boxes, the select-all box and the delete icon are all derived from that array,
     * which resetSelection sizes to the list.
     */
    class DetailAdapter extends RecyclerView.Adapter{
        /**
         * One flag per row of buySells, replaced by resetSelection whenever the list changes.
         */
        public boolean[] selected;

        private Context context;

        public DetailAdapter(Context context){
            this.context = context;
        }

        // profit in percent, truncated to two decimals and floored at -100
        private double calcProfitPercent(String price) {
            // Cost is longShort.price. When the position's action equals the literal checked
            // below, a rise is a gain, otherwise a fall is. The ratio is scaled by 10000 and cast
            // to int, truncating toward zero: cost 10 and price 10.555 give 555, shown as 5.55.
            // Non-numeric prices make Double.valueOf throw NumberFormatException.
            double pecentage = 0.0;
            if (price == null) {
                pecentage = 0.0;
            } else {
                int value;
                if (longShort.action.equals("做多")) {
                    value = (int) (10000 * ((Double.valueOf(price) - Double.valueOf(longShort.price)) / Double.valueOf(longShort.price)));
                } else {
                    // Short case: cost 10 and price 25 give -15000, which the check below turns
                    // into -100.
                    value = (int) (10000 * ((Double.valueOf(longShort.price) - Double.valueOf(price)) / Double.valueOf(longShort.price)));
                }

                // A value below -10000, a loss of more than 100 percent, is shown as -100.
                if (value < -10000) {
                    pecentage = -100;
                } else {
                    pecentage = value / 100.0;
                }
            }
            return pecentage;
        }
        public RecordViewHolder createRecordHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(context).inflate(R.layout.detail_long_short_recycleview_item,null);
            RecordViewHolder holder = new RecordViewHolder(view);
            return holder;
        }

        /**
         * Allocates an all-false array of buySells.size(), then disables the delete icon and
         * unchecks select-all to match the empty selection.
         */
        public void resetSelection() {
            selected = new boolean[buySells.size()];
            deleteIcon.setEnabled(false);
            selectAllBox.setChecked(false);
        }

        /**
         * Fills date, action, quantity, price and profit for one row. The quantity sign follows
         * the position type, not the record's action: plus for type 3, minus otherwise.
         */
        public void bindViewHolder(RecordViewHolder holder, final int position){
            if(RecordViewHolder.class.isInstance(holder)){
                BuySell item = buySells.get(position);

                holder.dateText.setText(item.date);

                if (item.action.equals("买入"))
                    holder.actionText.setText(context.getResources().getString(R.string.buy));
                else
                    holder.actionText.setText(context.getResources().getString(R.string.sell));

                if(type == 3)
                     holder.numText.setText("+"+item.num+getString(R.string.unit));
                else
                     holder.numText.setText("-"+item.num+getString(R.string.unit));
                holder.priceText.setText(item.price+getString(R.string.yuan));
                double profitPercent = calcProfitPercent(item.price);
                // Zero counts as a gain, so a 0.0 profit shows "+0.0%" in the positive color.
                if (profitPercent >= 0) {
                    holder.percentageText.setTextColor(context.getResources().getColor(R.color.positive_percentage));
                    holder.percentageText.setText("+" + profitPercent + "%");
                } else {
                    holder.percentageText.setTextColor(context.getResources().getColor(R.color.negative_percentage));
                    holder.percentageText.setText(profitPercent + "%");
                }


                // edit mode
                if (editMode) {
                    // In edit mode the box shows selected[position] and row taps toggle it;
                    // outside edit mode row taps open the record.
                    holder.deleteBox.setVisibility(View.VISIBLE);
                    // drop the listener of a recycled row before restoring the check state
                    holder.deleteBox.setOnCheckedChangeListener(null);
                    // Without the detach above, this setChecked would fire the listener captured
                    // for the row's previous position and overwrite that entry.
                    holder.deleteBox.setChecked(selected[position]);
                    holder.deleteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Each change recomputes both the delete icon and the select-all box
                            // from the whole array.
                            selected[position] = isChecked;
                            updateDeleteState();

                            updateSelectAllState();
                        }
                    });

                    // The whole row acts as the check box through this listener.
                    holder.itemLayout.setOnClickListener(new ItemCheckClickListener(holder.deleteBox, position));
                } else { // non-edit mode
                    holder.deleteBox.setVisibility(View.GONE);

                    // Buy records open with type 7 and others with type 8, each passing the
                    // record's own id.
                    if (item.action.equals("买入"))
                        holder.itemLayout.setOnClickListener(new RowOpenClickListener(7, item.id));
                    else
                        holder.itemLayout.setOnClickListener(new RowOpenClickListener(8, item.id));
                }
            }
        }

        /**
         * Rebinding shows the new state, because bindViewHolder reads the array with the box
         * listener detached; so the delete state is updated here.
         */
        public void selectAll(boolean allSelected) {
            for (int i = 0; i < selected.length; ++i) {
                selected[i] = allSelected;
            }
            updateDeleteState();

            notifyDataSetChanged();
        }

        /**
         * Clears the selection and rebinds every row, which is how mode changes reach the check
         * boxes.
         */
        public void reload() {
            resetSelection();
            notifyDataSetChanged();
        }

        /**
         * Checks select-all only when every entry is true; an empty array has no false entry, so
         * the box ends up checked.
         */
        public void updateSelectAllState() {
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i] == false) {
                    selectAllBox.setChecked(false);
                    return;
                }
            }
            selectAllBox.setChecked(true);
        }

        /**
         * Enables the delete icon as soon as one row is selected, disables it when none is.
         */
        public void updateDeleteState() {
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i] == true) {
                    deleteIcon.setEnabled(true);
                    return;
                }
            }
            deleteIcon.setEnabled(false);
        }

        /**
         * Returns the selected records in list order, ready for removeBuySellList.
         */
        public List<BuySell> getSelectedItems() {
            List<BuySell> items = new ArrayList<>();
            for (int i = 0; i < selected.length; ++i) {
                if (selected[i] == true) {
                    items.add(buySells.get(i));
                }
            }
            return items;
        }

        @Override
        public int getItemCount(){
            // A null list counts as empty.
            return buySells == null ? 0 : buySells.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
            // Every holder comes from createRecordHolder, so the cast always holds.
            bindViewHolder((RecordViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
            return createRecordHolder(parent,viewType);
        }

        // handle the list item click action
        class RowOpenClickListener implements OnClickListener {
            /**
             * Record id, sent as "lsID", the same key the action button uses for the position id.
             */
            private String buySellId;
            /**
             * Shadows the activity's type: 7 or 8, chosen from the record's action.
             */
            private int type;

            public RowOpenClickListener(int type, String buySellId) {
                this.type = type;
                this.buySellId = buySellId;
            }
            @Override
            public void onClick(View view) {
                // Besides the record id, sends the position's title, price, code and date and the
                // passed-through percentage.
                Intent intent = new Intent(context, LongShortActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("type", type);
                bundle.putString("lsID", buySellId);
                bundle.putDouble("percentage", percentage);
                bundle.putString("title", longShort.title);
                bundle.putString("price", longShort.price);
                bundle.putString("stock_code", longShort.code);
                bundle.putString("date", longShort.date);

                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }
        /**
         * Toggles a row's selection from a tap anywhere on the row.
         */
        class ItemCheckClickListener implements View.OnClickListener {
            private int position;
            private CheckBox checkBox;
            public ItemCheckClickListener(CheckBox checkBox, int position) {
                this.checkBox = checkBox;
                this.position = position;
            }
            @Override
            public void onClick(View view) {
                // setChecked below also fires the box listener, which stores the same value and
                // updates both states again, so the result is unchanged.
                selected[position] = !selected[position];
                checkBox.setChecked(selected[position]);
                updateDeleteState();
                updateSelectAllState();
            }
        }
    }
}
