/*
 * Lets the user search stocks by typed text, reuse a search history, and add results to the local
 * stock database. Each edit in the action-bar field is throttled and sent as a network query. The
 * raw reply is parsed on a background task into Stock objects that fill the results list, while an
 * empty field shows the history list instead. History is kept as a JSON array under one key in the
 * DataCache store, and a successful database insert sets stockChanged, which causes a
 * permission-restricted broadcast when the user leaves through the home view or the back key.
 * Views are only built in onPostCreate, after onCreate has set activity and store.
 */
package com.brilazo.stockpal.activity;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.brilazo.stockpal.R;
import com.brilazo.stockpal.adapter.SearchStockAdapter;
import com.brilazo.stockpal.cache.DataCache;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.listener.ItemEventListener;
import com.brilazo.stockpal.model.Stock;
import com.brilazo.stockpal.network.NetworkHelper;
import com.brilazo.stockpal.view.SmoothLinearLayoutManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one search session; two SearchStockAdapter instances feed separate lists,
 * history and live results, and the code toggles their visibility so that one or the other is
 * shown.
 */
public class SearchActivity extends AppCompatActivity{
    /**
     * Set to this in onCreate and used as the Context by the listeners, helpers and drawables.
     */
    Activity activity;
    /**
     * Decoded in onResume on Lollipop and later for the task description, and recycled in
     * onDestroy.
     */
    Bitmap launcherIcon;

    /**
     * Obtained in onCreate; holds the search history under the key StockHistoryList as a JSON
     * array of objects with id, stockName, stockCode and type.
     */
    DataCache store;

    private EditText     searchEdit;
    private ImageView    clearImage;
    private ImageView    searchImage;

    private TextView     homeText;

    private View         historyView;
    private RecyclerView historyRecycler;
    private TextView     deleteHistoryText;
    private SearchStockAdapter historyAdapter;

    private RecyclerView searchRecycler;
    private SearchStockAdapter searchAdapter;

    public final String activityName="SearchActivity";

    /**
     * Set only when SqliteHelper.addStock returns something other than -1; read on exit to decide
     * whether to broadcast.
     */
    private boolean              stockChanged     =   false;

    /**
     * Handles taps on history rows. The add icon stores the stock if its name and type are not yet
     * in the database; any other tap opens the detail screen for a stored stock, or shows a toast
     * when it is not stored.
     */
    private ItemEventListener historyClickListener        =   new ItemEventListener (){
        @Override
        public void onItemClick(View v, int position){
            // position indexes the adapter's current item list, which refreshSearchHistory
            // replaces after an add.
            Stock stock = historyAdapter.getItems().get(position);
            if (v.getId()==R.id.iv_search_item) {

                // Stored stocks are matched by name and type; the row's id is not consulted.
                if (SqliteHelper.getInstance(activity).countStockByNameAndType(stock.stockName, stock.type) == 0) {
                    // Goes through the history-based addStock below rather than inserting
                    // directly; see that method for when the insert happens.
                    addStock(stock);
                    refreshSearchHistory();
                }
            } else if (SqliteHelper.getInstance(activity).countStockByNameAndType(stock.stockName, stock.type) > 0){
                // The extras carry the stock's id, type, name and code, with the name sent twice,
                // as title and stock_name.
                Intent intent = new Intent(activity, DetailStockActivity.class);
                intent.putExtra("title", stock.stockName);
                intent.putExtra("stock_id", stock.id);
                intent.putExtra("stock_type", stock.type);
                intent.putExtra("stock_name", stock.stockName);
                intent.putExtra("stock_code", stock.stockCode);
                activity.startActivity(intent);
            } else {
                Toast.makeText(SearchActivity.this,"您还没添加此股票",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onItemStateChanged(RecyclerView.ViewHolder vh) {

        }
    };
    /**
     * Same pattern as the history listener but for live results; an add here also records the
     * stock into the history.
     */
    private ItemEventListener searchClickListener = new ItemEventListener() {

        @Override
        public void onItemClick(View v, int position){
            Stock stock = searchAdapter.getItems().get(position);
            if (v.getId()==R.id.iv_search_item) {

                if (SqliteHelper.getInstance(activity).countStockByNameAndType(stock.stockName, stock.type) == 0) {

                    // The helper returns -1 on failure, which shows a toast and leaves
                    // stockChanged unchanged.
                    int count = SqliteHelper.getInstance(activity).addStock(stock);

                    if (count == -1) {
                        Toast.makeText(SearchActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
                    }else {
                        stockChanged = true;
                    }

                    // History is recorded even if the insert failed, then reloaded from the store
                    // so the list shows the new entry.
                    recordHistory(stock);
                    refreshSearchHistory();

                    // Rebinds every result row after the insert.
                    searchAdapter.notifyDataSetChanged();
                }
            } else if (SqliteHelper.getInstance(activity).countStockByNameAndType(stock.stockName, stock.type) > 0){
                Intent intent = new Intent(activity, DetailStockActivity.class);
                intent.putExtra("title", stock.stockName);
                intent.putExtra("stock_id", stock.id);
                intent.putExtra("stock_type", stock.type);
                intent.putExtra("stock_name", stock.stockName);
                intent.putExtra("stock_code", stock.stockCode);
                activity.startActivity(intent);
            } else {
                Toast.makeText(SearchActivity.this,"您还没添加此股票",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onItemStateChanged(RecyclerView.ViewHolder vh) {

        }
    };
    /**
     * Shared by the home view in the action bar and the clear icon in the search field.
     */
    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.v_home:
                    // Leaving through home matches the last branch of onBackPressed: broadcast
                    // first if a stock was added, then finish.
                    if (stockChanged) {
                        broadcastStockChange();
                    }
                    finish();
                    break;
                case R.id.edittext_image:
                    // Clearing the text fires afterTextChanged with an empty Editable, which swaps
                    // the results back to the history view.
                    searchEdit.setText("");
                    break;
            }
        }
    };

    /**
     * Time the last request was sent; 0 at start, so the first non-empty edit always passes the
     * 200 ms gap.
     */
    Long  lastSearchTime = 0l;

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Sampled once before the checks; the stored time is read again from the clock once
            // the gap test passes.
            long now = System.currentTimeMillis();

            // Non-empty text swaps the search icon for the clear icon and may start a request; the
            // result list is only shown later, by updateResultView.
            if (editable.length() > 0) {
                searchImage.setVisibility(View.GONE);
                clearImage.setVisibility(View.VISIBLE);

                // While offline an edit produces only a toast and no request.
                if(!Utils.isNetworkConnected(activity))
                {
                    Toast.makeText(SearchActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
                else {
                    // A request is sent only if at least 200 ms have passed since the last one.
                    // E.g. after a search at 0 ms, edits at 150 and 260 ms send only the 260 ms
                    // text. A skipped edit is never sent later, so the list shows the reply for
                    // the last text that passed the gap.
                    if (now - lastSearchTime >= 200) {
                        lastSearchTime = System.currentTimeMillis();
                        String searchKey = searchEdit.getText().toString();
                        searchStocks(searchKey);
                    }
                }
            }
            else {
                // Empty text hides the results and shows the history only if the history adapter
                // has items.
                searchImage.setVisibility(View.VISIBLE);
                clearImage.setVisibility(View.GONE);

                searchRecycler.setVisibility(View.GONE);
                if (historyAdapter.getItems()!=null && historyAdapter.getItems().size()>0) {
                    historyView.setVisibility(View.VISIBLE);
                }
                else {
                    historyView.setVisibility(View.GONE);
                }
            }
        }
    };


    /**
     * Called for history taps. With a missing or empty history, it writes stk as the only entry
     * and inserts it. Otherwise it scans the entries in order, and at the first one whose name and
     * type are not in the database it inserts stk, not that entry, and stops. If every entry is
     * already stored, nothing is inserted. A history tap only gets here for an unstored entry, so
     * while the store still lists it, the scan reaches an unstored entry.
     */
    private void addStock(Stock stk){
        try {
            // A null or empty array both take the else branch.
            JSONArray array = store.getAsJSONArray("StockHistoryList");

            if (array!=null && array.length()>0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    String stockType = object.getString("type");
                    String stockName = object.getString("stockName");
                    if (SqliteHelper.getInstance(activity).countStockByNameAndType(stockName, stockType) == 0) {

                        int count = SqliteHelper.getInstance(activity).addStock(stk);
                        if (count == -1) {
                            Toast.makeText(SearchActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            stockChanged = true;
                        }
                        // At most one insert per call, whichever entry triggered it.
                        break;
                    }
                }
            }
            else {
                array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("id", stk.id);
                object.put("stockName", stk.stockName);
                object.put("stockCode", stk.stockCode);
                object.put("type", stk.type);

                array.put(object);
                // History is written before the insert, so the entry stays even if the insert
                // fails.
                store.put("StockHistoryList", array);

                int count = SqliteHelper.getInstance(activity).addStock(stk);
                if (count == -1) {
                    Toast.makeText(SearchActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
                }else {
                    stockChanged = true;
                }
            }

        }
        catch (JSONException e) {
            // A malformed history entry ends the scan; the stack trace is printed and no insert
            // follows.
            e.printStackTrace();
        }
    }




    /**
     * Shared by every search request. A successful non-empty body goes to a new SearchTask; an
     * empty body or a failure reports a network problem through updateResultView.
     */
    AsyncHttpResponseHandler responseHandler  = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response!=null && response.length>0) {
                // The body is decoded with the platform default charset and parsed off the main
                // thread.
                new SearchTask().execute(new String[]{new String(response)});
            }
            else {
                updateResultView(false, activity.getResources().getString(R.string.internet_abnormal));
            }
        }
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            // The status code, headers and error are not inspected.
            updateResultView(false, activity.getResources().getString(R.string.internet_abnormal));
        }
        @Override
        public void onFinish() {
            super.onFinish();
        }

    };


    /**
     * Sends one query per call, with the text as parameter q and the tag "tag", passing
     * responseHandler for the outcome.
     */
    private void searchStocks(String key){
        // The key goes in as a parameter, so spaces, '&', '#' and other characters arrive encoded.
        NetworkHelper.request(this, "http://smartbox.gtimg.cn/s3/"+"?t=all", new RequestParams("q", key),responseHandler,"tag");
    }

    /**
     * When isSuccess is false, it shows a toast, using the no-internet message when offline and
     * info otherwise, then hides the results and shows the history only if it has items. When
     * true, it hides the history and shows the results, and info is not used.
     */
    private void updateResultView(boolean isSuccess, String info){
        if (!isSuccess) {
            if(!Utils.isNetworkConnected(activity))
            {
                Toast.makeText(SearchActivity.this,getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
            }
            else {
                Toast.makeText(SearchActivity.this,info,Toast.LENGTH_SHORT).show();
            }

            if (historyAdapter.getItems()!=null && historyAdapter.getItems().size()>0) {
                historyView.setVisibility(View.VISIBLE);
            }
            else {
                historyView.setVisibility(View.GONE);
            }
            searchRecycler.setVisibility(View.GONE);
        }
        else {
            historyView.setVisibility(View.GONE);
            searchRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Raw AsyncTask: doInBackground parses on a worker thread and onPostExecute applies the list
     * on the main thread. An AsyncTask runs only once, so each reply gets a new instance.
     */
    class SearchTask extends AsyncTask {
        // Returns null when nothing was found or an entry is incomplete
        protected List<Stock> parseSearchResult(String... reply)
        {
            // parsed grows as the groups are read; stocks is set to it only when the loop finishes
            // or an exception is caught.
            List<Stock> stocks = null;

            String response = reply[0];

            List<Stock> parsed = new ArrayList<Stock>();

            // The payload is the text between the first two double quotes. Groups are split on '^'
            // and fields on '~' in the order type, code, name, English name. E.g.
            // x="a~b1~n1~e^c~d2~n2" gives two stocks with codes B1 and D2.
            String[] values    = response.split("\"");

            try{
                // A reply with no double quote splits into one element, so values[1] throws and
                // the catch returns parsed, which is then an empty list.
                if (!values[1].equals("N"))
                {
                    String[] groups = values[1].split("\\^");

                    for (int i=0;i<groups.length;i++) {
                        Stock       stock   = new Stock();

                        // Ids are the current stored count plus the group index, so 5 stored
                        // stocks give result ids 5, 6, 7. This queries the database once per
                        // group, on the worker thread.
                        stock.id = ""+(SqliteHelper.getInstance(activity).countAllStock()+i);
                        stock.addTime = "" + System.currentTimeMillis();

                        String stkInfo = groups[i];

                        String[] items = stkInfo.split("~");

                        // Fields past index 3 are ignored, and missing trailing fields leave those
                        // members as Stock sets them.
                        for (int j = 0 ; j< items.length; j++) {

                            switch (j) {
                                case 0:
                                    stock.type = items[j];
                                    break;
                                case 1:
                                    stock.stockCode = items[j].toUpperCase();
                                    break;

                                case 2:
                                    // Names pass through Utils.unescapeUnicode before they are
                                    // shown or stored.
                                    stock.stockName = Utils.unescapeUnicode(items[j]);
                                    break;
                                case 3:
                                    stock.stockEnName = items[j];
                            }

                        }

                        // If either field is still null after the loop, the whole reply is
                        // discarded, including groups already parsed.
                        if (stock.stockCode == null || stock.stockName==null) {
                            return stocks;
                        }

                        // Adding at index i appends, since parsed holds exactly i items at this
                        // point.
                        parsed.add(i,stock);
                    }
                    stocks = parsed;
                }

            }
            catch (Exception e)
            {
                // Any exception during parsing keeps the groups parsed so far, which may be none.
                stocks = parsed;
            }

            return stocks;
        }

        protected void showSearchResult(List<Stock> stocks)
        {
            super.onPostExecute(stocks);
            // A reply that arrives after the field was cleared is dropped; the history stays.
            if (searchEdit.getText().length() == 0)
                return;
            // A non-null list, even an empty one, replaces the results and shows the result list;
            // null clears the results and reports that nothing was found.
            if (stocks!= null) {
                searchAdapter.replaceStocks(stocks);

                updateResultView(true,"");
            }
            else {
                searchAdapter.clearStocks();

                updateResultView(false, activity.getResources().getString(R.string.no_find_result));
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was given a String[] as its varargs array, so this cast holds.
            return parseSearchResult((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showSearchResult((List<Stock>) o);
        }
    }


    /**
     * Announces the change with the extra addStock=true; only receivers that hold
     * AppConfig.broadcastPermission get it. Called only when leaving with stockChanged set.
     */
    private void broadcastStockChange()
    {
        Intent intent = new Intent();
        intent.putExtra("addStock", true);

        intent.setAction("com_brilazo_stockpal_stocklist_change");

        this.sendBroadcast(intent, AppConfig.broadcastPermission);
    }

    /**
     * First fill of the history after the views exist. Unlike refreshSearchHistory, it also sets
     * the history visibility and always replaces the adapter items, with an empty list when the
     * key is absent. An entry that fails to parse is skipped on its own.
     */
    private void loadSearchHistory() {
        JSONArray array = store.getAsJSONArray("StockHistoryList");
        List<Stock> stocks = new ArrayList<Stock>();
        if (array!=null) {

            for(int i=0;i<array.length();i++) {
                try {

                    Stock stock = new Stock();
                    JSONObject object = (JSONObject) array.get(i);

                    stock.id = object.getString("id");
                    stock.stockName = object.getString("stockName");
                    stock.stockCode = object.getString("stockCode");
                    stock.type = object.getString("type");

                    stocks.add(stock);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (stocks.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
        }
        else {
            historyView.setVisibility(View.GONE);
        }
        historyAdapter.replaceStocks(stocks);
    }

    /**
     * Runs after the user confirms the dialog. It empties the adapter and removes the store key,
     * so later reads see no array; stocks in the database are not touched.
     */
    private void clearHistory(){
        historyAdapter.clearStocks();
        store.remove("StockHistoryList");
        historyView.setVisibility(View.GONE);
    }

    /**
     * Appends stk to the stored history, creating the array when it is missing or empty; store.put
     * writes the whole array back each time.
     */
    private void recordHistory(Stock stk) {

        JSONArray array = store.getAsJSONArray("StockHistoryList");

        try {
            if (array!=null && array.length()>0) {
                boolean bHave = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);

                    String stockName = object.getString("stockName");
                    // Duplicates are matched by name and type, as stored stocks are. New entries
                    // go to the end.
                    if (stk.stockName.equals(stockName) && stk.type.equals(object.getString("type"))) {

                        bHave = true;
                        break;
                    }

                }
                if (bHave == false) {
                    JSONObject object = new JSONObject();
                    object.put("id", stk.id);
                    object.put("stockName", stk.stockName);
                    object.put("stockCode", stk.stockCode);
                    object.put("type", stk.type);

                    array.put(object);

                    store.put("StockHistoryList", array);
                }
            }
            else {
                array = new JSONArray();
                JSONObject object = new JSONObject();
                object.put("id", stk.id);
                object.put("stockName", stk.stockName);
                object.put("stockCode", stk.stockCode);
                object.put("type", stk.type);

                array.put(object);
                store.put("StockHistoryList", array);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the history rows after an add. When the key is absent, it leaves the adapter and
     * the visibility as they were.
     */
    private void refreshSearchHistory() {
        JSONArray array = store.getAsJSONArray("StockHistoryList");

        List<Stock> stocks = new ArrayList<Stock>();

        if (array!=null) {
            for (int i=0;i<array.length();i++) {
                try {
                    Stock stock = new Stock();
                    JSONObject object = (JSONObject) array.get(i);

                    stock.id = object.getString("id");
                    stock.stockName = object.getString("stockName");
                    stock.stockCode = object.getString("stockCode");
                    stock.type = object.getString("type");

                    stocks.add(stock);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            historyAdapter.replaceStocks(stocks);
        }
    }

    /**
     * Builds the custom action bar with the back view and the search field, wires the clear icon
     * and the text watcher, and raises the keyboard. It assigns searchEdit, clearImage and
     * searchImage, which the watcher and the list touch listeners use.
     */
    void initActionBar() {

        // Icons are 24 dp, converted to pixels for the screen density.
        final int defaultDrawablesSize = 24;
        ActionBar actionBar = getSupportActionBar();
        // Without a support action bar, none of the search views are assigned.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View mCustomView = inflater.inflate(R.layout.actionbar, null);

            actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT));

            View       home =  mCustomView.findViewById(R.id.v_home);
            home.setVisibility(View.VISIBLE);

            ImageView backIcon = (ImageView) mCustomView.findViewById(R.id.iv_home);
            View homeTxt = mCustomView.findViewById(R.id.tv_home);
            homeTxt.setVisibility(View.GONE);
            View homeTxt2 = mCustomView.findViewById(R.id.tv_home2);
            homeTxt2.setVisibility(View.GONE);

            int drawablesSize = Utils.dipToPixels(activity, defaultDrawablesSize);
            PictureDrawables.loadPicture(activity, backIcon, R.raw.ic_back_topbar_24px, (Color.BLACK), getResources().getColor(R.color.edittext_close_normal), drawablesSize,drawablesSize);

            home.setOnClickListener(toolbarClickListener);

            View        actionbarButton = mCustomView.findViewById(R.id.actionbar_btn);
            actionbarButton.setVisibility(View.GONE);

            homeText =  (TextView)mCustomView.findViewById(R.id.tv_home);
            homeText.setVisibility(View.GONE);


            View searchView = mCustomView.findViewById(R.id.search_lin);
            searchView.setVisibility(View.VISIBLE);

            searchEdit = (EditText) mCustomView.findViewById(R.id.edittext_search);
            clearImage = (ImageView) mCustomView.findViewById(R.id.edittext_image);
            searchImage = (ImageView) mCustomView.findViewById(R.id.search_image);
            PictureDrawables.loadPicture(activity, searchImage, R.raw.ic_search_24px, (Color.BLACK), getResources().getColor(R.color.edittext_hing), drawablesSize,drawablesSize);
            searchImage.setVisibility(View.VISIBLE);

            // The clear icon takes the selected color while pressed and the normal color
            // otherwise; the not-pressed state is added first.
            StateListDrawable imageDrawable = new StateListDrawable();
            PictureDrawable normalDrawable = PictureDrawables.createDrawable(this, R.raw.ic_close_24px, (Color.BLACK), getResources().getColor(R.color.edittext_close_normal), drawablesSize,drawablesSize);

            PictureDrawable selectedDrawable = PictureDrawables.createDrawable(this, R.raw.ic_close_24px, (Color.BLACK), getResources().getColor(R.color.edittext_close_selected), drawablesSize,drawablesSize);
            imageDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
            imageDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);

            // Draws the view in software so the Picture-based drawable renders, since
            // hardware-accelerated canvases on older releases may not draw Picture objects.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                clearImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }  //打开软件绘制

            clearImage.setImageDrawable(imageDrawable);
            clearImage.setOnClickListener(toolbarClickListener);

            // Returning false from onCreateActionMode stops the text-selection action bar, so no
            // cut, copy or paste menu appears.
            searchEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode actionMode) {
                }
            });

            // Shows a search action on the keyboard; no editor action listener is set, so searches
            // come only from the text watcher.
            searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            searchEdit.addTextChangedListener(searchTextWatcher);

            // After 200 ms a timer thread asks for the soft keyboard on the field, then cancels
            // its own timer so the thread ends.
            final Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager)searchEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(searchEdit, 0);
                    timer.cancel();
                }
            }, 200);
        }
    }

    /**
     * Binds the history panel, its clear-all confirmation and both lists; both adapters must exist
     * before loadSearchHistory or any text change uses them.
     */
    void initViews() {
        historyView = findViewById(R.id.search_history_view);

        deleteHistoryText = (TextView) findViewById(R.id.delete_search_history);
        deleteHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("确定清除吗？");
                dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearHistory();
                    }
                });

                dialog.create().show();
            }
        });

        historyRecycler = (RecyclerView)findViewById(R.id.recycleview_search_history);
        // History uses the smooth-scrolling manager; results use a plain vertical
        // LinearLayoutManager.
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        historyRecycler.setLayoutManager(layoutManager);
        historyAdapter = new SearchStockAdapter(activity, historyRecycler, null, null, historyClickListener);
        historyRecycler.setAdapter(historyAdapter);

        searchRecycler = (RecyclerView)findViewById(R.id.recycleview_search);
        searchRecycler.setVisibility(View.GONE);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchAdapter = new SearchStockAdapter(activity, searchRecycler, null, null, searchClickListener);
        searchRecycler.setAdapter(searchAdapter);

        // Touching either list hides the keyboard; returning false lets the list still scroll and
        // handle taps.
        historyRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm=(InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                return false;
            }
        });

        searchRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm=(InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
                return false;
            }
        });
    }

    /**
     * Does not call the superclass. While the whole softInputMode value equals
     * SOFT_INPUT_STATE_UNSPECIFIED (0), a press only switches it to hidden and stays. Any later
     * press, with the mode no longer 0, broadcasts if needed and finishes. E.g. with mode 0, press
     * 1 sets hidden and press 2 exits.
     */
    @Override
    public void onBackPressed() {
        if (getWindow().getAttributes().softInputMode== WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        else {
            if (stockChanged) {
                broadcastStockChange();
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Must be set before onPostCreate, which uses it as the Context for views and drawables.
        activity = this;

        store = DataCache.get(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // This toolbar becomes the support action bar that initActionBar customises in
        // onPostCreate.
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles only the bitmap decoded by the latest onResume.
        if (launcherIcon!=null && !launcherIcon.isRecycled()) {
            launcherIcon.recycle();
        }

        // Closes the shared SqliteHelper instance returned by getInstance.
        SqliteHelper.getInstance(this).close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session; onResume resumes it.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Order matters: initActionBar assigns the search views, initViews creates historyView and
        // historyAdapter, and loadSearchHistory needs both.
        initActionBar();
        initViews();
        loadSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A task description with a bitmap needs Lollipop; the icon is decoded again on each
        // resume.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            String title = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription description = new ActivityManager.TaskDescription(title, launcherIcon, color);
            setTaskDescription(description);
        }
        MobclickAgent.onResume(this);
    }
}
