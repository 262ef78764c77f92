/*
 * Shows the saved stocks as an editable list where rows can be dragged, pushed to the top, checked
 * and deleted. onCreate sets the layout and toolbar, and onPostCreate then builds the custom
 * action bar and the list, and fills it from the SQLite helper in stored sort order. The checkbox
 * listener keeps the select-all label, the delete button and the allSelected flag in step with the
 * adapter's selection count. A confirmed delete either wipes every stock and reminder or removes
 * only the selected stocks and their reminders, then broadcasts a list-change intent. The
 * stick-to-top action sets the static sortChanged flag, and the action bar's cancel text then
 * writes the new order back before the screen finishes.
 */
package com.brilazo.stockpal.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.adapter.EditStockAdapter;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.listener.CheckedChangeListener;
import com.brilazo.stockpal.listener.ItemEventListener;
import com.brilazo.stockpal.listener.touch.ItemTouchCallback;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.holder.StockViewHolder;
import com.brilazo.stockpal.model.Remind;
import com.brilazo.stockpal.model.Stock;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditActivity extends AppCompatActivity implements View.OnClickListener {
        /**
         * Static, so the flag outlives this instance. It is set by the stick-to-top action, read
         * by the tv_home click to decide whether to save the order, and cleared on both exit
         * paths.
         */
        public static boolean sortChanged = false;
        /**
         * Launcher bitmap decoded in onResume for the recents entry and recycled in onDestroy if
         * it is still live.
         */
        Bitmap icon;
        private Activity activity;
        private View rootView,selectAllView,deleteView;
        private RecyclerView recyclerView;
        private EditStockAdapter adapter;
        private ItemTouchHelper touchHelper;
        public final String TAG = "EditActivity";
        private TextView cancelText,selectAllText,deleteText;
        /**
         * True only when every row is checked, either through the checkboxes or through
         * toggleSelectAll. The delete dialog uses it to choose between wiping everything and
         * deleting the selection.
         */
        private Boolean allSelected =false;
        /**
         * Custom ViewHolder event listener
         */
        private ItemEventListener rowListener = new ItemEventListener() {
            @Override
            public void onItemStateChanged(RecyclerView.ViewHolder viewHolder) {
                //If an item is touched, call .startDrag() method of touchHelper
                if (StockViewHolder.class.isInstance(viewHolder)) touchHelper.startDrag(viewHolder);
            }

            @Override
            public void onItemClick(View stickView, int position) {
                // Only the stick-top view of a row is handled here; clicks on other views of the
                // row do nothing.
                if(stickView.getId()== R.id.lin_stick_top){
                    List<Stock> stocks = adapter.getStocks();
                    // Bubbles the row up one slot per swap until it reaches index 0. For example,
                    // position 3 swaps (3,2), (2,1) and (1,0), so the row ends on top and rows 0
                    // to 2 each shift down by one.
                    for(int i = 0; i<stocks.size() && position != 0; i++,position--){
                        Collections.swap(stocks, position, position-1);
                        adapter.notifyItemMoved(position, position - 1);
                    }
                    // Set even when the row was already at index 0 and no swap ran.
                    sortChanged = true;
                }
            }

        };
        /**
         * Delete starts disabled in both branches because nothing is selected yet; only the
         * select-all colour depends on whether any stocks exist.
         */
        private void loadStocks() {
            List<Stock> list = SqliteHelper.getInstance(activity).getAllStockListBySort();
            if (list.size() > 0) {
                adapter.addStocks(list);
                deleteView.setEnabled(false);
                selectAllText.setTextColor(getResources().getColor(R.color.checkbox_pulltotop));
                deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
            } else {
                deleteView.setEnabled(false);
                selectAllText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
            }
        }

        /**
         * Receives each row's checkbox change together with its adapter position.
         */
        private CheckedChangeListener checkListener = new CheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {

                if (isChecked) {
                    adapter.select(position);
                } else {
                    adapter.deselect(position);
                }
                // Three outcomes. If every row is checked, the label becomes cancel-all and
                // allSelected is true. If some rows are checked, delete is enabled. If none are,
                // delete is disabled. For example, with 5 rows, checking the fifth gives 5 == 5,
                // and unchecking one then gives 4, which takes the middle branch.
                if(adapter.getSelectedCount()==adapter.getItemCount()){
                    selectAllText.setText(R.string.mystock_cancel_all);
                    deleteView.setEnabled(true);
                    deleteText.setTextColor(getResources().getColor(R.color.checkbox_pulltotop));
                    allSelected = true;
                }else{
                    if(adapter.getSelectedCount()>0){
                        deleteView.setEnabled(true);
                        selectAllText.setText(R.string.mystock_selected_all);
                        deleteText.setTextColor(getResources().getColor(R.color.checkbox_pulltotop));
                        allSelected = false;
                    }else if(adapter.getSelectedCount()==0){
                        deleteView.setEnabled(false);
                        selectAllText.setText(R.string.mystock_selected_all);
                        deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                        allSelected = false;
                    }
                }
            }
        };

        /**
         * The adapter is emptied before the database calls run. The bottom bar is reset and the
         * change broadcast only when removal of both stocks and reminders reports success;
         * otherwise a failure toast is shown.
         */
        private void deleteChecked(){
            adapter.clearAll();
            boolean stockDelete = SqliteHelper.getInstance(activity).removeAllStock();
            boolean remindDelete = SqliteHelper.getInstance(activity).removeAllRemind();
            if (stockDelete && remindDelete) {
                selectAllView.setEnabled(false);
                selectAllText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                selectAllText.setText(R.string.mystock_selected_all);
                deleteView.setEnabled(false);
                allSelected = false;
                Intent intent = new Intent();
                intent.putExtra("updateStock", true);
                intent.setAction("com_brilazo_stockpal_stocklist_change");
                // Only receivers holding AppConfig.broadcastPermission get this intent.
                sendBroadcast(intent, AppConfig.broadcastPermission);
            }else{
                Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
            }
        }

        private void deleteSelectedStocks() {
            // Copies the selection into a new list so that it still holds the deleted stocks for
            // the reminder cleanup after adapter.deleteSelected runs.
            List<Stock> slist = new ArrayList<>(adapter.getSelected());
            int result = SqliteHelper.getInstance(activity).removeStockList(slist);
            // Any count of zero or less counts as failure: a toast is shown and the method returns
            // before the adapter or any reminders are touched.
            if (result > 0) {
                adapter.deleteSelected();
                // After removal, select-all stays usable only while rows remain, and the
                // selection-driven state is reset because nothing is checked anymore.
                if (adapter.getItemCount() > 0) {
                    selectAllView.setEnabled(true);
                    selectAllText.setTextColor(getResources().getColor(R.color.selected_all_textcolor));
                } else if (adapter.getItemCount() == 0) {
                    selectAllView.setEnabled(false);
                    selectAllText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                }
                deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                selectAllText.setText(R.string.mystock_selected_all);
                deleteView.setEnabled(false);
                allSelected = false;

            } else {
                Toast.makeText(this,"删除失败",Toast.LENGTH_SHORT).show();
                return;
            }
            //根据stockID删除对应的remind表提醒
            /**
             * delete stock in the stockList
             * if delete the stock successfully ,then delete the alert remind which is ralated to the selected stock
             */
            int deleteResult=0;
            int i=0;
            // For each deleted stock, the reminders are looked up by stock id. Stocks without
            // reminders are skipped, and a removal returning -1 stops the loop.
            for (i = 0; i < slist.size(); i++) {
                Stock myStockTemp = slist.get(i);
                //先去数据库查找指定股票，若其对应的remind存在，则从数据库删除该remind
                List<Remind> remindListTemp = SqliteHelper.getInstance(activity).getRemindListByStock(myStockTemp.id);
                if (remindListTemp.size() > 0) {
                    deleteResult = SqliteHelper.getInstance(activity).removeRemindList(remindListTemp, myStockTemp.id);
                } else {
                    continue;
                }
                if (deleteResult==-1) {
                    break;
                }
            }
            // deleteResult holds the value of the last removal attempted, starting from 0, so it
            // stays 0 if no stock had reminders and the broadcast still goes out. For example,
            // with three stocks where only the second has reminders and that removal returns 2,
            // the check passes.
            if (deleteResult!=-1) {
                //删除成功
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("updateStock", true);
                // The cast needs getStocks to return an ArrayList. The remaining stocks travel as
                // parcelables so receivers get the new list along with the flag.
                b.putParcelableArrayList("updateStockList",(ArrayList<Stock>)adapter.getStocks());
                intent.putExtras(b);
                intent.setAction("com_brilazo_stockpal_stocklist_change");
                sendBroadcast(intent, AppConfig.broadcastPermission);
            } else {
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Flips between selecting every row and clearing the selection, using allSelected as the
         * current state. The delete button's enabled state follows the flip.
         */
        private void toggleSelectAll() {
            if (allSelected) {
                allSelected = false;
                adapter.clearSelection();
                selectAllText.setText(R.string.mystock_selected_all);
                deleteText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
                deleteView.setEnabled(false);
            } else {
                allSelected = true;
                adapter.selectAll();
                selectAllText.setText(R.string.mystock_cancel_all);
                deleteText.setTextColor(getResources().getColor(R.color.selected_all_textcolor));
                deleteView.setEnabled(true);
            }
        }

        /**
         * Replaces the plain title with a custom layout, hides the home views, and turns tv_home
         * into the cancel control that is handled in onClick. It reads the activity field, so it
         * must run after onCreate has set it.
         */
        void initActionBar() {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
                View customTitle = inflator.inflate(R.layout.actionbar, null);
                actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
                View view = customTitle.findViewById(R.id.v_home);
                view.setVisibility(View.GONE);
                view.setEnabled(false);
                customTitle.findViewById(R.id.v_home).setVisibility(View.GONE);
                customTitle.findViewById(R.id.tv_home2).setVisibility(View.GONE);
                cancelText = (TextView) customTitle.findViewById(R.id.tv_home);
                TextView textView = (TextView) customTitle.findViewById(R.id.center_tv);
                cancelText.setText(activity.getResources().getString(R.string.Portfolio_cancel));
                textView.setText(activity.getResources().getString(R.string.Portfolio_mystock));
                cancelText.setOnClickListener(this);
            }
        }
        /**
         * Creates the adapter with both row listeners, so row touches, stick-top clicks and
         * checkbox changes all come back to this class. The bottom bar views register this
         * activity as their click handler.
         */
        protected void initViews() {
            rootView = findViewById(R.id.root);
            recyclerView = (RecyclerView) findViewById(R.id.recycleview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new EditStockAdapter(activity, rowListener,checkListener);
            recyclerView.setAdapter(adapter);

            // The callback wraps the adapter so the touch helper can drive it during drags.
            ItemTouchCallback callback = new ItemTouchCallback(adapter);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
            selectAllView=findViewById(R.id.edit_selected_all);
            selectAllText=(TextView) findViewById(R.id.tv_tab_selected_all);
            deleteView=findViewById(R.id.edit_delete);
            deleteText=(TextView) findViewById(R.id.tv_tab_delete);
            selectAllView.setOnClickListener(this);
            deleteView.setOnClickListener(this);
        }


        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Leaving by back saves no order, so the static flag is cleared for the next screen.
            sortChanged = false;
            // Uses the same fade transition as the cancel path.
            overridePendingTransition(R.anim.alphain,R.anim.alphaout);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.edit_selected_all:
                    toggleSelectAll();
                    break;
                case R.id.edit_delete:
                    // Asks for confirmation only while delete is enabled, which means at least one
                    // row is checked.
                    if(deleteView.isEnabled()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("确定要删除吗？");
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // allSelected picks the full wipe over the per-stock deletion.
                                if (allSelected) {
                                    deleteChecked();
                                } else {
                                    deleteSelectedStocks();
                                }

                            }
                        });
                        builder.create().show();
                    }
                    break;
                case R.id.tv_home:
                    List<Stock> stocks = adapter.getStocks();
                    // When the order changed, each row's index becomes its sortId string: the top
                    // row gets "0", the next "1", and so on. The loop stops at the first failed
                    // update with a toast, and the result intent with stockSortIDChanged is set
                    // after the loop either way.
                    if(sortChanged){
                        for (int i = 0; i < stocks.size(); i++) {
                            Stock stock = stocks.get(i);
                            stock.sortId = "" + i;
                            Boolean result = SqliteHelper.getInstance(activity).updateStockSort(stock);
                            SqliteHelper.getInstance(activity).updateStockSort(stock);

                            if (!result) {
                                Toast.makeText(this, "编辑失败", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        Intent i = new Intent();
                        i.putExtra("stockSortIDChanged", true);
                        setResult(RESULT_OK, i);
                    }
                    // When sortChanged is false, the screen finishes without writing anything and
                    // without setting a result.
                    finish();
                    overridePendingTransition(R.anim.alphain,R.anim.alphaout);
                    sortChanged = false;
                    break;
            }
        }

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The isRecycled check avoids recycling the bitmap twice.
            if(icon !=null && icon.isRecycled()==false) {
                icon.recycle();
            }
        }

        @Override
        protected void onPause() {
            super.onPause();
            // Paired with MobclickAgent.onResume in onResume so the analytics session tracks this
            // screen's visibility.
            MobclickAgent.onPause(this);
        }

        @Override
        public void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);

            // The order matters: loadStocks needs the adapter and the bottom-bar views that
            // initViews creates.
            initActionBar();
            initViews();
            loadStocks();
        }

        @Override
        protected void onResume() {
            super.onResume();
            // TaskDescription exists only from Lollipop on. It gives the recents entry the app
            // name, the launcher icon and the primary colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //get the icon
                icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                String title = getString(R.string.app_name);
                int colorPrimary = getResources().getColor(R.color.colorPrimary);
                ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(title, icon, colorPrimary);
                setTaskDescription(taskDescription);
            }
            MobclickAgent.onResume(this);
        }

    }
