/*
 * Shows one stock's daily price chart, its live quote and the user's long and short positions with
 * their profit. onPostCreate reads the stock from the intent, builds the views and the list, and
 * requests daily data; DailyDataTask parses that data into DetailStock rows for the charts. A
 * worker thread requests a quote and then schedules itself again 500 ms later. QuoteTask writes
 * currentPrice and changeRate, which uiHandler shows and which StockAdapter combines with the
 * per-row positions and costs from the database to give each row's rate, profit and exit price. A
 * broadcast, or deleting rows in edit mode, reloads the positions and redraws the overlay charts.
 */
package com.brilazo.stockpal.activity;

import cz.msebera.android.httpclient.Header;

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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.brilazo.stockpal.R;
import com.brilazo.stockpal.network.NetworkHelper;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.holder.DetailViewHolder;
import com.brilazo.stockpal.model.DetailStock;
import com.brilazo.stockpal.model.LongShort;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the view references, the parsed daily rows, the position arrays and the live quote, all
 * shared by the inner tasks, handlers and adapter below.
 */
public class DetailStockActivity extends AppCompatActivity{

    private Activity activity;
    private String title;
    private String stockId;
    private String stockType;
    private String stockName;
    private String stockCode;
    private String url;
    private Bitmap icon;

    private TextView longCountText;
    private TextView shortCountText;

    private TextView titleNameText;
    private TextView titleCodeText;
    private TextView nowPriceText;
    private TextView nowPriceRateText;
    private TextView profitCountText;
    private TextView chartDataText;
    private TextView noDataText;
    private TextView editText;

    private RelativeLayout chartTopLayout;
    private RelativeLayout deleteLayout;

    private LinearLayout buttonLayout;

    private FrameLayout chartContainer;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private CheckBox selectAllBox;

    private ImageView deleteButton;

    /**
     * Set in onCreate from SqliteHelper.getInstance. Every position and trade sum below is read
     * through it, so it is ready before onPostCreate calls initViews.
     */
    private SqliteHelper dao=null;

    private StockAdapter adapter;
    /**
     * Positions for this stock, reloaded by refreshData. The adapter rows, selected, positions,
     * costs and profits all use this list's index order.
     */
    private List<LongShort> longShortList;
    /**
     * Per row, the position's num minus the summed trade quantity from the database, filled by
     * computePositions.
     */
    private int[] positions;
    /**
     * Per row, the database's summed trade total for that position, filled by computeCosts.
     * calculateRate adds it to the current value of the position.
     */
    private double[] costs;
    /**
     * Written by QuoteTask on its background thread and read on the main thread, hence volatile.
     * The value 0.0 means no quote has arrived yet, and the rate and profit paths check for it.
     */
    private volatile double currentPrice;
    private volatile double changeRate;
    /**
     * One profit per row, sized by refreshData, refilled by updateProfitCount and summed by
     * totalProfit.
     */
    private double[] profits;

    private Button longButton;
    private Button shortButton;

    /**
     * Parsed daily rows, set once the daily task finishes. The touch listener maps the finger's x
     * position onto this list.
     */
    private List<DetailStock> stockList;
    private View chartView;
    /**
     * Null until a chart is built. updateLongShortChart and updateProfitChart do nothing while it
     * is null.
     */
    private StockChartBuilder chartHelper;

    /**
     * The overlay views are kept so that each redraw can remove the previous copy from
     * chartContainer before adding a new one, which keeps one of each in the container.
     */
    private View shortChartView;
    private View longChartView;
    private View profitChartView;
    private View cursorChartView;


    private Calendar calendar;

    private int todayCode;

    /**
     * True while rows show checkboxes for deletion. bindItem uses it to choose the row click
     * handler, and the edit text toggles it.
     */
    private boolean editMode=false;
    private boolean allSelected=false;



    /**
     * The receiver is registered in onPostCreate. The thread and its handler are created once in
     * loadChart and stopped in onDestroy.
     */
    private UpdateReceiver updateReceiver;
    private HandlerThread workerThread;
    private WorkerHandler workerHandler;



    /**
     * Starts with an empty list and a zero price, so getItemCount and the no-quote checks work
     * before any data arrive.
     */
    public DetailStockActivity(){
        longShortList=new ArrayList<>();
        currentPrice=0.00;
        changeRate=0.00;
    }

    // 计算价格
    private double calculatePrice(double percentage,String type){
        // For 做多 the result lies percentage below currentPrice, and for any other type it lies
        // above. The value is taken in thousandths and rounded half up to cents. Example:
        // currentPrice 2.0, a short and percentage 6.25 give 2.125, then 2125; the remainder 5
        // rounds this up to 213, giving 2.13.
        int price;
        if(type.equals("做多")){
            price=(int)((currentPrice*(1-percentage/100.00))*1000);
        }else {
            price=(int)((currentPrice*(1+percentage/100.00))*1000);
        }
        if(price%10>=5){
            return (price/10+1)/100.0;
        }
        else {
            return (price/10)/100.0;
        }
    }

    // 显示错误信息
    private  void showMessage(String msg){
        // After a failed daily load, both trade buttons stop opening the entry screen and only
        // repeat the message. A placeholder chart from a fresh StockChartBuilder then fills the
        // container.
        shortButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

            }
        });

        longButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });

        chartHelper=new StockChartBuilder(this);
        chartView=chartHelper.createPlaceholderChart();
        chartContainer.addView(chartView,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        noDataText.setText(msg);
    }


    /**
     * Handles the daily-data response requested in loadChart. A non-empty body is parsed off the
     * main thread by DailyDataTask; an empty body or a failed request goes to handleFailure with
     * the abnormal-network text.
     */
    TextHttpResponseHandler dailyListener=new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            if (responseBody != null && responseBody.length() > 0)
                new DailyDataTask().execute(new String[]{responseBody});
            else{
                handleFailure(false,activity.getResources().getString(R.string.internet_abnormal));
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            handleFailure(false, activity.getResources().getString(R.string.internet_abnormal));
        }
    };

    /**
     * With anyDay false, it does nothing when Utils.getIsoDayOfWeek returns more than 5, so the
     * periodic refresh pauses on those days. The first call from onPostCreate passes true and
     * always sends a request.
     */
    private void fetchQuotes(boolean anyDay) {
        if (Utils.getIsoDayOfWeek() > 5 && !anyDay)
            return;
        Integer.parseInt(Utils.currentTimestamp().substring(8, 14));
        String prefix = "";
        StringBuffer sb = new StringBuffer();
        String id = "";
        // The market type picks the symbol prefix. An unknown type leaves the prefix empty.
        switch (stockType) {
            case "hk":
                prefix = "s_r_hk";
                break;
            case "us":
                prefix = "s_us";
                break;
            case "jj":
                prefix = "s_jj";
                    break;
            case "sh":
                prefix = "s_sh";
                break;
            case "sz":
                prefix = "s_sz";
                break;
            default:
                break;
        }

        // For a code with a dot, the part before the first dot is upper-cased when Utils.isNumeric
        // rejects it; when Utils.isNumeric accepts it, the whole stockCode is used instead.
        // Example: "aapl.oq" with type us gives the query "s_usAAPL,".
        if(stockCode.contains(".")){
            id = stockCode.split("\\.")[0];
        }
        if(!Utils.isNumeric(id)){
            id = id.toUpperCase();
        }else{
            id = stockCode;
        }
        sb.append(prefix);
        sb.append(id);
        sb.append(",");
        if(sb.toString().length() > 0) {
            // The request goes out through NetworkHelper, and its response is handled by
            // quoteListener.
            String fullUrl = AppConfig.quoteUrl + sb.toString();
            RequestParams requestParams = new RequestParams();
            NetworkHelper.request(activity, fullUrl, requestParams, quoteListener, "tag");
        }
    }

    // 请求失败时提示错误信息，并显示占位图表
    private void handleFailure(boolean succeeded, String str) {
        // Does nothing when succeeded is true. Without a connection, only the no-internet toast is
        // shown; with a connection, the message is shown as a toast and showMessage swaps in the
        // placeholder chart.
        if (succeeded)
            return;
        if (!Utils.isNetworkConnected(activity)) {
            Toast.makeText(activity, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
            showMessage(str);
        }
    }

    /**
     * Parses the daily-data text on a background thread and hands the row list to the main thread
     * through onPostExecute.
     */
    class DailyDataTask extends AsyncTask {

        /**
         * In place, drops the last three characters of every line longer than three characters.
         * Shorter lines are kept as they are.
         */
        private void trimLines(String[] lines) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].length() > 3) {
                    lines[i] = lines[i].substring(0, lines[i].length() - 3);
                }
            }
        }

        /**
         * Splits the body into lines and reads rows from index 52 up to, but not including, the
         * last line. Each row is split on spaces into date, close, open, high, low and volume.
         * Example: a body of 60 lines yields the rows at indexes 52 to 58, seven rows.
         */
        protected List<DetailStock> parseDailyData(String... params) {
            String json = params[0];
            String[] lines = null;
            List<DetailStock> out = new ArrayList<>();
            lines=json.split("\\n");

            trimLines(lines);
            // A row with fewer than six tokens throws, and the empty catch ends parsing there
            // while keeping the rows already added. The method returns the list built so far,
            // possibly empty, and never null.
            try {
                for (int i = 52; i < lines.length - 1; i++) {

                    DetailStock stock = new DetailStock();
                    String[] tokens = lines[i].split(" ");
                    stock.setDate(tokens[0]);
                    stock.setClosePrice(tokens[1]);
                    stock.setOpenPrice(tokens[2]);
                    stock.setHighPrice(tokens[3]);
                    stock.setLowPrice(tokens[4]);
                    stock.setVolume(tokens[5]);
                    out.add(stock);
                }

            } catch (Exception e) {

            }
            return out;
        }

        /**
         * On the main thread, stores the rows and draws the price, trade and balance charts. Only
         * then does it install the touch listener, which needs both stockList and chartHelper.
         */
        protected void onDailyLoaded(List<DetailStock> result) {
            super.onPostExecute(result);
            if (result != null) {
                setStockList(result);
                showChart(result);
                chartContainer.setOnTouchListener(new ChartTouchListener());
                handleFailure(true, "");
            } else {
                handleFailure(false,activity.getResources().getString(R.string.no_find_result));
            }
        }

        /**
         * execute passes the String[] itself as the varargs array, so this cast recovers the one
         * response string.
         */
        protected Object doInBackground(Object[] params) {
            String[] p = (String[]) params;
            return parseDailyData(p);
        }

        /**
         * The raw AsyncTask passes Object, so the result is cast back to the list that
         * parseDailyData returned.
         */
        protected void onPostExecute(Object result) {
            onDailyLoaded((List<DetailStock>) result);
        }
    }


    /**
     * Fills a new StockChartBuilder with the rows and adds its price chart first. The trade and
     * balance overlays are then added on top of it in the same container.
     */
    private void showChart(List<DetailStock> result) {
        chartHelper=new StockChartBuilder(this);
        chartHelper.setDetailStocks(result);

        chartView=chartHelper.createPriceChart();

        chartContainer.addView(chartView,
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateLongShortChart();
        updateProfitChart();
    }

    // 行情请求失败时不作提示
    private void reportNetworkError(boolean hasData, String info) {
        if (hasData) return;
        if (!Utils.isNetworkConnected(activity))
            return;

    }

    /**
     * Parses a quote response on a background thread and writes the live price fields, then
     * refreshes the profit figures on the main thread.
     */
    class QuoteTask extends AsyncTask{

        protected String parseQuote(String... params){
            String json = params[0];
            // A body containing pv_none_match changes no price and sends no message to uiHandler.
            // onPostExecute still runs.
            if (json.contains("pv_none_match"))
                return null;
            // Entries are separated by semicolons, and the text after the last semicolon is
            // skipped. Within each entry, the part between the first pair of double quotes is
            // split on tildes, and fields 3 and 5 become currentPrice and changeRate. When there
            // are several entries, the last one wins.
            String[] blocks=json.split(";");

            for(int i=0;i<blocks.length-1;i++){
                String[] temp=blocks[i].split("\"");
                String[] items=temp[1].split("\"")[0].split("~");

                currentPrice=Double.valueOf(items[3]);
                changeRate=Double.valueOf(items[5]);
            }
            // The empty message only wakes uiHandler, which reads the volatile fields and updates
            // the views on the main thread.
            Message message=new Message();
            uiHandler.sendMessage(message);
            return null;

        }

        /**
         * Runs on the main thread after parsing, so the total and every row are recomputed with
         * the new price.
         */
        protected void onQuoteLoaded(String result){
            updateProfitCount();
            adapter.notifyDataSetChanged();

        }

        protected Object doInBackground(Object[] params){
            String[] p=(String[])params;
            return parseQuote(p);
        }

        protected void onPostExecute(Object result){
            onQuoteLoaded((String)result);
        }
    }

    /**
     * Created while the activity is constructed, so it uses the main thread's looper and can touch
     * views. The rate gets a plus sign and the positive color above zero, the negative color below
     * zero, and the neutral color at zero.
     */
    Handler uiHandler=new Handler(){
        @Override
        public  void handleMessage(Message msg){
            nowPriceText.setText(currentPrice+"");

            if(changeRate>0){
                nowPriceRateText.setTextColor(activity.getResources().getColor(R.color.positive_percentage));
                nowPriceRateText.setText("+"+changeRate+"%");
            }
            else if(changeRate<0){
                nowPriceRateText.setTextColor(activity.getResources().getColor(R.color.negative_percentage));
                nowPriceRateText.setText( changeRate+"%");
            }
            else{
                nowPriceRateText.setTextColor(activity.getResources().getColor(R.color.pushto));
                nowPriceRateText.setText( changeRate+"%");
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Handles the quote response from fetchQuotes. A non-empty body is decoded with the platform
     * default charset and parsed by QuoteTask; an empty or failed response goes to
     * reportNetworkError.
     */
    AsyncHttpResponseHandler quoteListener=new AsyncHttpResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null && responseBody.length > 0) {
                new QuoteTask().execute(new String[]{new String(responseBody)});
            }
            else {
                reportNetworkError(false, activity.getResources().getString(R.string.internet_abnormal));
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            reportNetworkError(false, activity.getResources().getString(R.string.internet_abnormal));
        }



    };


    /**
     * Posts an empty message, whose what is 0, to the worker thread 500 ms ahead. Each handled
     * message posts the next one, so a single chain of refreshes runs until onDestroy removes
     * messages with what 0.
     */
    private void scheduleRefresh() {
        Message msg = new Message();
        workerHandler.sendMessageDelayed(msg, 500);
    }

    // 定时刷新行情数据
    class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on workerThread, not the main thread. A quote is requested only when online,
            // but the next pass is always scheduled, so a missing connection just skips that pass.
            if (Utils.isNetworkConnected(activity))
                fetchQuotes(false);
            scheduleRefresh();
        }

    }


    // 跟新UI
    private void refreshData() {
        // Reloads this stock's positions and rebuilds the per-row arrays in the list's order.
        // Costs, positions and profits are therefore sized to the list before the adapter or
        // updateProfitCount reads them.
        longShortList = dao.getLongShortList(stockName, stockCode);

        computeCosts();
        computePositions();
        profits=new double[longShortList.size()];

        // These database sums are also passed on by TypeClickListener as one combined count.
        longCount=dao.sumLongNum(stockName,stockCode);
        shortCount=dao.sumShortNum(stockName,stockCode);




        if(longCount==0){
            longCountText.setText("");
        }else {
            // Only characters 0 to 2 of the text, the start of the label, get the blue color; the
            // " +N" part keeps the view's own color. Example: a long count of 300 shows the label
            // followed by " +300".
            String text1=getString(R.string.longing);
            String text2=" +"+longCount;
            SpannableStringBuilder ssb=new SpannableStringBuilder(text1+text2);

            ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#2979ff"));
            ssb.setSpan(foregroundColorSpan,0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            longCountText.setText(ssb);
        }

        if(shortCount==0){
            shortCountText.setText("");
        }else {
            // Same layout as the long text, in orange and with a minus sign before the short
            // count.
            String text1=getString(R.string.shorting);
            String text2=" -"+shortCount;
            SpannableStringBuilder ssb=new SpannableStringBuilder(text1+text2);

            ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(Color.parseColor("#ff9800"));
            ssb.setSpan(foregroundColorSpan,0,2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            shortCountText.setText(ssb);
        }

        // With no positions, the total is cleared here, because updateProfitCount returns early
        // when the profits array is empty.
        if(longShortList.size()==0){
            profitCountText.setText("");
        }

        // Edit is greyed out and disabled while there is nothing to delete.
        if(longShortList.size()==0){
            noDataText.setVisibility(View.VISIBLE);
            editText.setTextColor(getResources().getColor(R.color.normal_all_textcolor));
            editText.setEnabled(false);
        }else{
            noDataText.setVisibility(View.GONE);
            editText.setTextColor(getResources().getColor(R.color.top_tab_title_selected_textcolor));
            editText.setEnabled(true);
        }

        // The selection is rebuilt for the new row count before the rows are redrawn, so selected
        // matches the list's length.
        adapter.resetSelection();
        updateProfitCount();
        adapter.notifyDataSetChanged();
    }



    private double totalProfit(){
        double total=0.0;
        for(int i=0;i<profits.length;i++){
            total=total+profits[i];
        }
        return total;
    }

    /* 统计全部持仓的总盈亏，不论最后一行是否已显示 */
    private void updateProfitCount(){
        // Nothing changes until both arrays exist, a quote has arrived and there is at least one
        // row. Each row's profit is recomputed through the adapter, and the sum's sign picks the
        // color before Utils.toPlainString2 formats the text.
        if(costs==null||positions==null||currentPrice==0.0||profits.length==0){
            return;
        }
        for(int i=0;i<profits.length;i++){
            profits[i]=adapter.calculateProfit(i);
        }
        double total = totalProfit();
        if (total < 0) {
            profitCountText.setTextColor(getResources().getColor(R.color.negative_percentage));
        } else if (total > 0) {
            profitCountText.setTextColor(getResources().getColor(R.color.positive_percentage));
        } else {
            profitCountText.setTextColor(getResources().getColor(R.color.default_percentage));
        }
        profitCountText.setText(Utils.toPlainString2(total));
    }


    /**
     * While the finger is down, shows a cursor overlay and a one-line readout for the candle under
     * it. When the finger lifts, restores the chart header.
     */
    private class ChartTouchListener implements View.OnTouchListener {
        /**
         * The display width is read once, when the listener is made, and touch x is scaled against
         * it.
         */
        double screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int index;
        /**
         * A lastIndex of -1 means no candle is marked, so the next touch always draws a cursor.
         */
        int lastIndex = -1;
        public boolean onTouch(View v, MotionEvent ev) {

            boolean abort = false;
            // 触摸事件为离开屏幕
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // On lift, the cursor overlay is removed and lastIndex is reset, so touching the
                // same candle again redraws its cursor.
                chartContainer.removeView(cursorChartView);
                chartTopLayout.setVisibility(View.VISIBLE);
                chartDataText.setVisibility(View.GONE);
                lastIndex = -1;
                return abort;
            } else {
                chartTopLayout.setVisibility(View.GONE);
                chartDataText.setVisibility(View.VISIBLE);

                // Maps the finger's x position onto a candle index. Example: width 1080, 60
                // candles and x 500 give floor(27.78) = 27. The far right edge gives 60, which the
                // bound check below rejects.
                index = (int) Math.floor((ev.getX() * stockList.size()) / screenWidth);
                // A move within the same candle, or outside the rows, redraws nothing but still
                // consumes the event.
                if (lastIndex == index || index > stockList.size() - 1 || index < 0)
                    return true;
                lastIndex = index;

                chartContainer.removeView(cursorChartView);
                cursorChartView = chartHelper.createMarkerChart(index);
                chartContainer.addView(cursorChartView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                String tempDate = stockList.get(index).getDate();
                // The row date is read as a two-digit year, month and day, and printed as
                // 20YY-MM-DD.
                String dates = "20" + tempDate.substring(0, 2)
                        + "-" + tempDate.substring(2, 4)
                        + "-" + tempDate.substring(4, 6);
                // The readout's last field is chartHelper.balanceYs at the same index, rounded to
                // cents with Math.rint. Example: 12.346 becomes rint(1234.6) = 1235, shown as
                // 12.35.
                chartDataText.setText(getString(R.string.date)+":"+dates +"  "
                        +getString(R.string.closeprice)+":"+stockList.get(index).getClosePrice() +"  "
                        +getString(R.string.profitcount)+":"+Utils.toPlainString2(Math.rint(chartHelper.balanceYs[index]*100)/100));

                return true;
            }
        }
    }


    /**
     * Builds the daily-data URL from stockType and stockCode and starts that request. On the first
     * call it also starts the worker thread and its refresh chain; later calls only request the
     * data again.
     */
    void loadChart(){
        // For sh and sz, the short section is hidden and the long button is sized from the screen
        // with integer division. Example: width 1080 gives 1080/320 = 3, times 222 = 666 px, and
        // height 1920 gives 4 times 36 = 144 px.
        if (stockType.equals("sz") || stockType.equals("sh")) {
            url = "http://data.gtimg.cn/flashdata/hushen/latest/daily/"+stockType+ stockCode + ".js";
            findViewById(R.id.short_layout).setVisibility(View.GONE);

            float x = (float) (this.getWindowManager().getDefaultDisplay().getWidth() / 320 * 222);
            float y = (float) (this.getWindowManager().getDefaultDisplay().getHeight() / 480 * 36);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) x, (int) y);

            longButton.setLayoutParams(params);

        } else {
            // Other market types put the code in upper case.
            url = "http://data.gtimg.cn/flashdata/" + stockType + "/latest/daily/" + stockType + stockCode.toUpperCase() + ".js";

        }

        RequestParams requestParams = new RequestParams();
        NetworkHelper.request(activity, url, requestParams, dailyListener, "tag");
        // The null checks keep a single worker thread and a single refresh chain, even if
        // loadChart runs again.
        if (workerThread == null) {
                /* 消息队列 */
            workerThread = new HandlerThread("handler_thread");
            workerThread.start();
            if (workerHandler == null) {
                workerHandler = new WorkerHandler(workerThread.getLooper());
                scheduleRefresh();
            }
        }
    }

    public void setStockList(List<DetailStock> list){
        this.stockList=list;
    }

    /**
     * Wires the back control to finish the activity and fills in the title name and code. It also
     * looks up the price views that uiHandler writes to.
     */
    void initTitleBar() {
        /* titlebar */
        View vs = findViewById(R.id.v_home);
        ImageView iv = (ImageView) findViewById(R.id.iv_home);
        int iconSize = Utils.dipToPixels(activity, 24);
        PictureDrawables.loadPicture(activity, iv, R.raw.ic_back_topbar_24px, Color.BLACK,
                getResources().getColor(R.color.edittext_close_normal), iconSize, iconSize);
        vs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               activity.finish();
            }
        });
        titleNameText=(TextView)findViewById(R.id.title_name_tv);
        titleCodeText=(TextView)findViewById(R.id.title_code_tv);
        nowPriceText= (TextView) findViewById(R.id.now_price_tv);
        nowPriceRateText=(TextView)findViewById(R.id.now_pricerat_tv);

        titleNameText.setText(title);
        titleCodeText.setText(stockCode);

    }



    /**
     * Totals from the database, set by refreshData.
     */
    private int longCount;
    private int shortCount;

    /* 初始化界面控件 */
    private void initViews() {
        // Looks up the views and wires the buttons, then builds the list and fills it. refreshData
        // runs last because it needs the adapter and every view bound above.
        deleteLayout=(RelativeLayout)findViewById(R.id.all_delete_layout);
        buttonLayout=(LinearLayout)findViewById(R.id.button_layout);
        longCountText=(TextView)findViewById(R.id.long_count_tv);
        shortCountText=(TextView)findViewById(R.id.short_count_tv);
        profitCountText=(TextView)findViewById(R.id.profit_count_tv);

        chartTopLayout=(RelativeLayout)findViewById(R.id.stock_chart_top);
        chartDataText=(TextView)findViewById(R.id.chart_data_tv);
        chartContainer=(FrameLayout)findViewById(R.id.stock_chart_view);

        recyclerView=(RecyclerView)findViewById(R.id.listview);

        shortButton=(Button)findViewById(R.id.short_btn);
        longButton=(Button)findViewById(R.id.long_btn);
        // The short button sends type 1 and the long button sends type 2 to the entry screen.
        shortButton.setOnClickListener(new TypeClickListener(1));
        longButton.setOnClickListener(new TypeClickListener(2));

        noDataText=(TextView)findViewById(R.id.no_data);

        selectAllBox=(CheckBox)findViewById(R.id.all_delete_cb);
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so its state decides.
                allSelected=selectAllBox.isChecked();
                selectAllBox.setChecked(allSelected);
                adapter.selectAll(allSelected);
            }
        });

        deleteButton=(ImageView)findViewById(R.id.delete_iv);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                String message="确定要删除吗？";
                builder.setTitle(message);
                builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selected positions are removed, then each one's trades are removed
                        // by its id. refreshData then reloads the list and the arrays, so the
                        // charts redraw from the new list.
                        List<LongShort> deleteList=adapter.getSelectedItems();
                        dao.removeLongShortList(deleteList);

                        for(int i=0;i<deleteList.size();i++){
                            dao.removeBuySell(deleteList.get(i).id);
                        }
                        refreshData();

                        updateLongShortChart();
                        updateProfitChart();

                        // Deleting flips the edit flag back and restores the button bar, so the
                        // list shows normal rows again.
                        editMode=!editMode;
                        allSelected=false;
                        adapter.reload();
                        editText.setText(getString(R.string.Portfolio_edit));
                        buttonLayout.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.GONE);
                    }
                });

                builder.create().show();



            }
        });

        /* 加载删除图标 */
        int deleteSize=Utils.dipToPixels(activity,24);
        PictureDrawables.loadPicture(activity,deleteButton,R.raw.ic_delete_24px,Color.BLACK,
                getResources().getColor(R.color.stock_detail_delete),deleteSize,deleteSize);

        editText=(TextView)findViewById(R.id.edit_tv);
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap toggles edit mode and clears the selection, swapping the button bar for
                // the delete bar or back.
                editMode=!editMode;
                adapter.reload();
                if(editMode){
                    editText.setText(getString(R.string.Portfolio_cancel));
                    deleteLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                }else{
                    editText.setText(getString(R.string.Portfolio_edit));
                    buttonLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                }

            }
        });
        initList();
        refreshData();
    }

    /**
     * Runs after longShortList is reloaded, so index i matches row i.
     */
    private void computeCosts(){
        costs=new double[longShortList.size()];
        for(int i=0;i<longShortList.size();i++){
            costs[i]=dao.sumBuySellTotal(longShortList.get(i).id);
        }
    }


    /**
     * Gives each row's open quantity: its num parsed as an int minus the summed trade quantity.
     * Example: num 500 with 200 traded gives 300. A num that is not an integer throws
     * NumberFormatException.
     */
    private void computePositions(){
        positions=new int[longShortList.size()];
        for(int i=0;i<longShortList.size();i++){
            positions[i]=Integer.valueOf(longShortList.get(i).num)-dao.sumBuySellNum(longShortList.get(i).id);
        }
    }


    /**
     * In edit mode, a tap on the row flips its selection and updates the delete button and the
     * select-all box. setChecked also fires the box's change listener, which stores the same
     * value.
     */
    class CheckClickListener implements View.OnClickListener{
        private CheckBox checkBox;
        private int position;
        public CheckClickListener(CheckBox checkBox,int position){
            this.checkBox=checkBox;
            this.position=position;
        }

        @Override
        public void onClick(View v) {
            adapter.selected[position]=!adapter.selected[position];
            checkBox.setChecked(adapter.selected[position]);
            adapter.updateDeleteButton();
            adapter.updateSelectAllBox();
        }
    }

    /**
     * Opens LongShortActivity with the title, the code, the type and the summed long and short
     * count.
     */
    class TypeClickListener implements View.OnClickListener{
        private int type;
        public TypeClickListener(int type){
            this.type=type;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(activity,LongShortActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("title",title);
            bundle.putString("stock_code",stockCode);
            bundle.putInt("type",type);
            bundle.putInt("count",longCount+shortCount);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void initList(){
        layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter=new StockAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Outside edit mode, opens DetailLongShortActivity for the tapped position. It sends type 3
     * for a 做空 action and 4 otherwise, along with the row's stored fields and the rate from bind
     * time, which is -101 when no quote was in.
     */
    class ItemClickListener implements View.OnClickListener{
        private LongShort ls;
        private double rate;
        public ItemClickListener(LongShort ls,double rate){
            this.ls=ls;
            this.rate=rate;
        }

        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context,DetailLongShortActivity.class);
            Bundle b=new Bundle();
            b.putString("id",ls.id);
            b.putString("title",ls.title);
            b.putString("code",ls.code);

            if(ls.action.equals("做空")){
                b.putInt("type",3);
            }else{
                b.putInt("type",4);
            }
            b.putString("date",ls.date);
            b.putString("num",ls.num);
            b.putString("price",ls.price);
            b.putString("rate",ls.rate);
            b.putDouble("percentage",rate);


            intent.putExtras(b);
            context.startActivity(intent);

        }
    }

    /**
     * Set by the StockAdapter constructor to the activity. Rows are inflated and activities are
     * started through it.
     */
    private Context context;
    /**
     * Binds one row per position, computing rate, profit and exit price from the shared arrays and
     * the live price. selected holds the edit-mode checkbox state by row index.
     */
    class StockAdapter extends RecyclerView.Adapter{
        public boolean[] selected;

        public StockAdapter(Context context){
            DetailStockActivity.this.context=context;

        }

        // 创建ViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return createItemView(parent,viewType);
        }

        // 绑定ViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
            DetailViewHolder h=(DetailViewHolder)holder;
            bindItem(h,position);
        }

        // 统计个数
        @Override
        public int getItemCount(){
            return longShortList==null?0:longShortList.size();
        }

        public DetailViewHolder createItemView(ViewGroup parent,int viewType){
            View view= LayoutInflater.from(context).inflate(R.layout.detail_stock_recycleview_item,null);
            return new DetailViewHolder(view);
        }

        /**
         * All rows start unselected, with delete disabled and select-all unchecked.
         */
        public void resetSelection(){
            selected=new boolean[longShortList.size()];
            deleteButton.setEnabled(false);
            selectAllBox.setChecked(false);
        }

        /**
         * A long's value is its open quantity times currentPrice. A short is valued at the entry
         * price mirrored about currentPrice (2 × price − current), floored at zero. The rate is
         * (value + costs − costNow) / costNow as a percent, rounded half up to two decimals;
         * negatives are truncated toward zero. Example: a long of 100 at 10.0, untraded, at price
         * 11 gives 0.1, so per is 10000, per1 is 1000 and the rate is 10.0.
         */
        private double calculateRate(LongShort ls,double costNow,int position){
            double percentage;
            int per;
            double currentPricing;
            if(ls.action.equals("做多")){
                currentPricing=positions[position]*currentPrice;
                percentage=(currentPricing+costs[position]-costNow)/costNow;
                per=(int)(percentage*100000.0);
            }else{
                double interval=Double.valueOf(longShortList.get(position).price)-currentPrice;
                currentPricing=Double.valueOf(longShortList.get(position).price)+interval;
                if(currentPricing<0.0){
                    currentPricing=0.0;
                }
                percentage=((currentPricing)*positions[position]+costs[position]-costNow)/costNow;
                per=(int)(percentage*100000.0);
            }
            int per1;
            if(per%10>=5){
                per1=per/10+1;
            }else{
                per1=per/10;
            }
            double rate;
            // A short at 10 with the price at 25 mirrors to −5, which becomes 0. That gives −100%,
            // so per1 is −10000 and the rate is −100.0.
            if(per1/100<-100){
                rate=-100.00;
            }else{
                rate=(double)per1/100;
            }

            return rate;
        }

        /**
         * The row's rate by calculateRate, then its profit truncated to cents. Example: costNow
         * 1000 at rate 10.0 gives 10000, which becomes 100.0.
         */
        private double calculateProfit(int position){
            LongShort ls=longShortList.get(position);
            double costNow=Double.valueOf(ls.num)*Double.valueOf(ls.price);
            return (int)(costNow*calculateRate(ls,costNow,position))/100.0;
        }

        /**
         * Styles one row from its position and the database's traded quantity for it.
         */
        public void bindItem(DetailViewHolder holder,int position){
            if(DetailViewHolder.class.isInstance(holder)){
                DetailViewHolder h=holder;
                LongShort ls=longShortList.get(position);
                h.dateText.setText(ls.date);

                // A position whose traded quantity equals its num gets the muted text color; any
                // open quantity keeps white text.
                if(dao.sumBuySellNum(ls.id)==Long.parseLong(ls.num, 10)){
                    h.numText.setTextColor(context.getResources().getColor(R.color.seltitle_textcolor));
                    h.surplusText.setTextColor(context.getResources().getColor(R.color.seltitle_textcolor));
                    h.priceText.setTextColor(context.getResources().getColor(R.color.seltitle_textcolor));
                    h.exitPriceText.setTextColor(context.getResources().getColor((R.color.seltitle_textcolor)));
                }else{
                    h.numText.setTextColor(Color.WHITE);
                    h.surplusText.setTextColor(Color.WHITE);
                    h.priceText.setTextColor(Color.WHITE);
                    h.exitPriceText.setTextColor(Color.WHITE);
                }

                String action="";
                // For a long, the traded amount shows with a minus sign and the num with a plus
                // sign; a short reverses both signs. A traded amount of zero is shown unsigned.
                if(ls.action.equals("做多")){
                    if(dao.sumBuySellNum(ls.id)==0){
                        h.surplusText.setText(""+dao.sumBuySellNum(ls.id)+getString(R.string.unit));
                    }else {
                        h.surplusText.setText(""+"-"+dao.sumBuySellNum(ls.id)+getString(R.string.unit));
                    }
                    h.actionText.setTextColor(context.getResources().getColor(R.color.long_text));
                    action=context.getResources().getString(R.string.longing);
                    h.numText.setText("+"+ls.num+getString(R.string.unit));
                }
                else{
                    if(dao.sumBuySellNum(ls.id)==0){
                        h.surplusText.setText(""+dao.sumBuySellNum(ls.id)+getString(R.string.unit));
                    }else {
                        h.surplusText.setText(""+"+"+dao.sumBuySellNum(ls.id)+getString(R.string.unit));
                    }
                    h.actionText.setTextColor(context.getResources().getColor(R.color.short_text));
                    action=context.getResources().getString(R.string.shorting);
                    h.numText.setText("-"+ls.num+getString(R.string.unit));
                }
                h.actionText.setText(action);
                h.priceText.setText(ls.price+getString(R.string.yuan));


                double costNow=Double.valueOf(ls.num)*Double.valueOf(ls.price);
                //  计算盈亏百分比
                double rate;
                // -101 marks that no quote has arrived yet. calculateRate never returns it,
                // because it turns any result at or below -101 into -100.
                if(costs==null||positions==null||currentPrice==0.0){
                    rate= -101;
                }else {
                   rate=calculateRate(longShortList.get(position),costNow,position);
                }
                // 亏损达到100%
                if(rate==-100){
                    h.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_loss));
                }else{
                    h.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.windows_background));
                }
                // Without a quote, neither the percentage text nor the profit text is set here.
                if(rate!=-101) {
                    if (rate > 0) {
                        h.percentageText.setTextColor(context.getResources().getColor(R.color.positive_percentage));
                        h.percentageText.setText("+" + rate + "%");
                    } else if (rate < 0) {
                        h.percentageText.setTextColor(context.getResources().getColor(R.color.negative_percentage));
                        h.percentageText.setText(rate + "%");
                    } else {
                        h.percentageText.setTextColor(context.getResources().getColor(R.color.pushto));
                        h.percentageText.setText(rate + "%");
                    }
                    double profit = calculateProfit(position);
                    if (profit < 0) {
                        h.profitText.setTextColor(context.getResources().getColor(R.color.negative_percentage));
                        h.profitText.setText(Utils.toPlainString2(profit));
                    } else if (profit > 0) {
                        h.profitText.setTextColor(context.getResources().getColor(R.color.positive_percentage));
                        h.profitText.setText("+" + Utils.toPlainString2(profit));
                    } else {
                        h.profitText.setTextColor(context.getResources().getColor(R.color.default_percentage));
                        h.profitText.setText(Utils.toPlainString2(profit));
                    }
                }

                // 计算退出价格
                if(dao.sumBuySellNum(ls.id)==0){
                    h.exitPriceText.setText(""+ls.price);
                 }else {
                    if(rate!=-101){
                        double price=calculatePrice(rate,ls.action);
                        h.exitPriceText.setText(""+price);
                    }
                }

                // In edit mode, a row click toggles the selection through CheckClickListener.
                // Otherwise it opens the position detail with the rate just computed.
                if(editMode){
                    // A recycled row still holds its old row's listener, which must not see this
                    // row's state.
                    h.deleteBox.setOnCheckedChangeListener(null);
                    h.deleteBox.setChecked(selected[position]);
                    h.deleteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // position is captured from this bind. The listener is replaced on
                            // every bind, so it follows the row now shown.
                            selected[position]=isChecked;
                            updateDeleteButton();
                            updateSelectAllBox();
                        }
                    });
                    h.deleteBox.setVisibility(View.VISIBLE);
                    h.itemLayout.setOnClickListener(new CheckClickListener(h.deleteBox,position));
                }else {
                    h.deleteBox.setVisibility(View.GONE);
                    h.itemLayout.setOnClickListener(new ItemClickListener(ls,rate));
                }
            }
        }

        /**
         * Sets every row to the same state and redraws all rows, whose binds re-check their boxes
         * from selected.
         */
        public void selectAll(boolean selectAll){
            for(int i=0;i<selected.length;i++){
                selected[i]=selectAll;
            }
            updateDeleteButton();
            notifyDataSetChanged();
        }

        /**
         * Clears the selection and rebinds every row, so the checkboxes appear or disappear with
         * editMode.
         */
        public void reload(){
            resetSelection();
            notifyDataSetChanged();
        }

        /* 判断是否有选中项，从而确定是否可以删除 */
        public void updateDeleteButton(){
            for(int i=0;i<selected.length;i++){
                if(selected[i]){
                    deleteButton.setEnabled(true);
                    return;
                }
            }
            deleteButton.setEnabled(false);
        }

        /* 判断全部是否被选中，从而确定全选按钮的状态 */
        public void updateSelectAllBox(){
            for(int i=0;i<selected.length;i++){
                if(!selected[i]){
                    selectAllBox.setChecked(false);
                    return;
                }
            }
            selectAllBox.setChecked(true);
        }

        /**
         * Returns the selected rows in list order. This relies on selected's indices matching
         * longShortList, which resetSelection keeps after each reload.
         */
        public List<LongShort> getSelectedItems(){
            List<LongShort> list=new ArrayList<>();
            for(int i=0;i<selected.length;i++){
                if(selected[i]){
                    list.add(longShortList.get(i));
                }
            }
            return list;
        }
    }

    /* 读取传入参数并初始化界面 */
    @Override
    public void onPostCreate(Bundle savedInstanceState){
        // Runs after onCreate, so the layout and dao are ready. Views and the list are built
        // before loadChart uses the buttons and the container, and fetchQuotes(true) asks for a
        // quote at once. The receiver is registered with AppConfig.broadcastPermission, so only
        // senders holding that permission reach it.
        super.onPostCreate(savedInstanceState);
        activity=this;
        title=getIntent().getStringExtra("title");
        stockId=getIntent().getStringExtra("stock_id");
        stockType=getIntent().getStringExtra("stock_type");
        stockName=getIntent().getStringExtra("stock_name");
        stockCode=getIntent().getStringExtra("stock_code");
        initViews();

        loadChart();
        initTitleBar();

        fetchQuotes(true);

        IntentFilter filter=new IntentFilter();
        filter.addAction("com_brilazo_stockpal_update_long_short");
        updateReceiver=new UpdateReceiver();
        registerReceiver(updateReceiver,filter, AppConfig.broadcastPermission, null);
    }


    /**
     * Gives the current position list to the builder and swaps in fresh short and long overlays.
     * The long overlay is added last, so it sits above the short one.
     */
    private void updateLongShortChart() {
        if (chartHelper != null) {
            chartHelper.setLongShorts(longShortList);
            chartContainer.removeView(shortChartView);
            chartContainer.removeView(longChartView);
            shortChartView = chartHelper.createTradeChart("做空");
            chartContainer.addView(shortChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            longChartView = chartHelper.createTradeChart("做多");
            chartContainer.addView(longChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }
    }

    /**
     * Swaps the balance overlay for a new one built from the builder's current data. It is added
     * after the trade overlays, so it sits on top of them.
     */
    private void updateProfitChart() {

        if (chartHelper != null) {
            chartContainer.removeView(profitChartView);
            profitChartView = chartHelper.createBalanceChart();
            chartContainer.addView(profitChartView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    /**
     * On the update broadcast, reloads positions from the database and redraws both overlay kinds,
     * the same steps taken after a delete.
     */
    class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if (intent.getAction().equals("com_brilazo_stockpal_update_long_short")) {
                refreshData();
                updateLongShortChart();
                updateProfitChart();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_stock);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        calendar= Calendar.getInstance();
        // Joins the year mod 100, the zero-padded month and the unpadded day as text, then parses
        // the result as an int. Days 1 to 9 add one digit and days 10 to 31 add two.
        todayCode=Integer.valueOf(calendar.get(Calendar.YEAR)%100+""+((calendar.get(Calendar.MONTH)+1)<10?("0"+(calendar.get(Calendar.MONTH)+1)):(calendar.get(Calendar.MONTH)+1+""))
                +calendar.get(Calendar.DAY_OF_MONTH));

        dao=SqliteHelper.getInstance(this);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The receiver is unregistered only if onPostCreate got far enough to register it.
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);

        // This removes the pending refresh and ends the worker thread; a pass already running
        // can no longer schedule another.
        workerHandler.removeMessages(0);
        workerThread.quit();

    }


    @Override
    protected void onResume(){
        super.onResume();
        // setTaskDescription exists from API 21, so older versions skip setting the recent-apps
        // label, icon and color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            String name = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(name, icon, color);
            setTaskDescription(td);
        }
        // MobclickAgent.onResume here and onPause in onPause are called as a pair for each visible
        // period of the screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
