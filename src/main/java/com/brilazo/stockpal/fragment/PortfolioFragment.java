/*
 * Shows the user's saved stocks in a swipeable list with live quotes. The user can sort the list
 * by latest price or change ratio, open a stock, search, edit the order, or delete a stock along
 * with its reminders and long/short records. onViewCreated loads stocks from SqliteHelper in
 * custom order, initViews wires the list, adapter, swipe menu, sort tabs and header buttons, and
 * refreshContent sends one quote request for every stock. refreshContent then starts a
 * HandlerThread whose RefreshHandler ticks every 500 ms and asks, on the UI thread, for quotes of
 * stocks whose market is inside its configured time window. Full replies are parsed by
 * PriceUpdateTask, which writes row i into stocks[i]; timed replies go to IndexedPriceUpdateTask,
 * which maps rows through priceIndexes, and the flags sorted, swiping and refreshing decide when
 * timed results redraw the list.
 */
package com.brilazo.stockpal.fragment;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brilazo.stockpal.R;
import com.brilazo.stockpal.activity.DetailStockActivity;
import com.brilazo.stockpal.activity.EditActivity;
import com.brilazo.stockpal.activity.SearchActivity;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.model.LongShort;
import com.brilazo.stockpal.model.Remind;
import com.brilazo.stockpal.model.Stock;
import com.brilazo.stockpal.network.NetworkHelper;
import com.brilazo.stockpal.picture.PictureDrawables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Besides its own fields it drives header and empty-state views inherited from BaseFragment
 * (homeText, homeSubText, actionButton, emptyIcon, emptyView, loadingView and others), and handles
 * clicks on them and on the two sort tabs.
 */
public class PortfolioFragment extends BaseFragment implements View.OnClickListener {

	private final String TAG = "PortfolioFragment";
	
	/**
	 * Rows in display order. The adapter reads this list directly, the sorters reorder it in
	 * place, reloadStocks rebuilds it, and the quote parsers write price and priceRate into its
	 * elements by index, so any reorder changes which stock a later reply row lands on.
	 */
	private List<Stock> stocks;
	private View dataView;
	/**
	 * True from the start of a row swipe until the swipe counter resets or the menu close
	 * animation runs; while true, timed quote results do not redraw the list.
	 */
	private boolean swiping = false;
	/**
	 * Counts swipe starts and ends so onSwipeEnd can tell, by parity, when an open and close cycle
	 * has passed.
	 */
	private int swipeCount = 0;
	/**
	 * Set around a tab-triggered sort and around reloadStocks; RefreshHandler skips its timed
	 * request and applyQuoteResult skips the redraw while it is true.
	 */
	private boolean refreshing = false;
	/**
	 * True while modes 1 to 4 order the list; it blocks the edit screen and suppresses redraws
	 * from the timed quote path.
	 */
	private boolean sorted = false;
	/**
	 * Handler and thread are created once in refreshContent and cleared in onDestroy; the handler
	 * runs on the thread's looper.
	 */
	private RefreshHandler refreshHandler;
	private HandlerThread handlerThread;
	private StockAdapter stockAdapter;
	private SqliteHelper stockDao;
	private SwipeMenuListView listView;
	private View rootView;
	private View newestPriceTab;
	private View priceChangeTab;
	private ImageView ivNewestPrice;
	private ImageView ivPriceChange;
	/**
	 * Current sort, 0 to 4 as listed in applySortMode; the two toggle methods step through it.
	 */
	private int sortMode;
	private Activity hostActivity;
	/**
	 * Reused for two icon sizes: initViews first sets 96 dp for the empty-state icon, then
	 * overwrites it with 16 dp and the tab title colour, so every later loadPicture call for the
	 * tab arrows draws at 16 dp in that colour.
	 */
	private int iconSize;
	private int iconColor;
	/**
	 * One slot per stock for the timed path: slot i holds i when stock i was included in the last
	 * timed request and -1 when its market was outside its window. Each comparator fills it with
	 * -1, and reloadStocks replaces it with a zeroed array of the new size.
	 */
	private int[] priceIndexes;
	private TextView countText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment machinery attaches the returned view.
		return inflater.inflate(R.layout.fragment_portfolio, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		// Kept for the long/short and buy/sell removals in the delete dialog.
		stockDao = SqliteHelper.getInstance(hostActivity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (stocks == null) {
			stocks = new ArrayList<Stock>();
		}
		// The empty list made above is replaced at once by the stored list in custom sort order;
		// it must be loaded before initViews and refreshContent, which both read it.
		stocks = SqliteHelper.getInstance(hostActivity).getAllStockListBySort();
		initViews(view);
		refreshContent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only pending messages with what 0 are removed. With refreshHandler null afterwards,
		// scheduleRefresh posts nothing more, and the quit thread ends.
		refreshHandler.removeMessages(0);
		refreshHandler = null;
		handlerThread.quit();
		handlerThread = null;
	}


	/**
	 * 初始化UI界面
	 */
	private void initViews(View view){
		
		rootView = view.findViewById(R.id.root);
		countText = (TextView) view.findViewById(R.id.count_tv);
		listView = (SwipeMenuListView) view.findViewById(R.id.listView);

		listView.setDivider(null);

		stockAdapter = new StockAdapter();
		listView.setAdapter(stockAdapter);
		
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asking the parent not to intercept keeps horizontal swipes inside the list so
				// the row menu can open; returning false lets the list handle the event as usual.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		
		/*侧滑删除按钮*/
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Builds the only menu item, so index 0 in onMenuItemClick is delete; its width is
				// 56 dp converted to pixels.
				SwipeMenuItem deleteItem = new SwipeMenuItem(hostActivity);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(Utils.dpToPx(hostActivity, 56.0F));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(12);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only index 0 exists, so no other index does anything.
				switch (index) {
				case 0:
					// delete

					AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
					builder.setTitle("确定要删除吗？");
					builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The position comes from the swipe and the row is read when OK is
							// pressed; the stock leaves the database first and leaves the list
							// only if that succeeded.
							Stock stock = stocks.get(position);
							SqliteHelper mSQLite = SqliteHelper.getInstance(hostActivity);

							boolean removed = mSQLite.removeStock(stock);
							if(removed){
								stocks.remove(position);
								stockAdapter.notifyDataSetChanged();
								// With rows left the edit button stays active; after the last one
								// the empty title and empty view take over and edit is disabled.
								if(stocks.size() > 0){
									homeText.setEnabled(true);
									homeText.setTextColor(Color.parseColor("#3d75b7"));
								}else{
									showCenterText(hostActivity.getResources().getString(R.string.Portfolio_none));
									emptyView.setVisibility(View.VISIBLE);
									dataView.setVisibility(View.GONE);
									
									homeText.setEnabled(false);
									homeText.setTextColor(Color.parseColor("#2a4769"));
								}

								//移除提醒
								List<Remind> remindList = SqliteHelper.getInstance(hostActivity).getRemindListByStock(stock.id);
								// Stays 0 when the stock has no reminders, so the toast reports
								// failure only when removeRemindList returns -1.
								int remindSize = 0;
								if(remindList.size() > 0){
									remindSize = SqliteHelper.getInstance(hostActivity).removeRemindList(remindList, stock.id);
								}
								
								//移除做多做空
								List<LongShort> longShortList = stockDao.getLongShortList(stock.stockName, stock.stockCode);
								CharSequence text;
								stockDao.removeLongShortList(longShortList);
								for(int i = 0; i < longShortList.size(); i++){
									stockDao.removeBuySell(longShortList.get(i).id);
								}
								
								if (remindSize != -1) {
									text = "删除成功";
								}
								else {
									text = "删除失败";
								}
								Toast.makeText(hostActivity, text, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(hostActivity, "删除失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					builder.create().show();
					
					break;
				}
				return false;
			}
		});

		// set SwipeListener
		listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// Each start marks the list as swiping and counts one step; onSwipeEnd then works
				// from the parity of the count.
				swiping = true;
				swipeCount++;
			}

			@Override
			public void onSwipeEnd(int position) {
				// With the count at 1, the first onSwipeEnd call bumps it to 2. The next one resets it
				// to 0 and clears swiping.
				if(swipeCount%2 == 0){
					swiping = false;
					swipeCount = 0;
				}
				if(swipeCount%2 != 0){
					swipeCount++;
				}
			}
		});

		listView.setCloseInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// Used as a hook rather than for easing: each time the close animation asks for a
				// value, the swipe state is cleared so timed redraws resume.
				swiping = false;
				swipeCount = 0;
				return 0;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Opens the detail screen with the tapped stock's name (as both title and name),
				// id, type and code as extras.
				Intent intent = new Intent(hostActivity, DetailStockActivity.class);
				intent.putExtra("title", stocks.get(position).stockName);
				intent.putExtra("stock_id", stocks.get(position).id);
				intent.putExtra("stock_type", stocks.get(position).type);
				intent.putExtra("stock_name", stocks.get(position).stockName);
				intent.putExtra("stock_code", stocks.get(position).stockCode);
				hostActivity.startActivity(intent);
			}

		});

		// Header setup: the home icon and search box are hidden, the left text reads edit, and a
		// 24 dp search icon is shown as the action button.
		homeView.setVisibility(View.GONE);		
		showHomeText(hostActivity.getResources().getString(R.string.Portfolio_edit));
		
		showActionButton(Utils.dipToPixels(hostActivity, 24), hostActivity.getResources().getColor(R.color.topbar_edit_textcolor), R.raw.ic_search_24px);
		searchLayout.setVisibility(View.GONE);
		
		//空状态显示图标
		iconSize = Utils.dipToPixels(hostActivity, 96);
		iconColor = hostActivity.getResources().getColor(R.color.image_stock_no_color);
		PictureDrawables.loadPicture(hostActivity, emptyIcon, R.raw.ic_add_96px, Color.BLACK, iconColor, iconSize, iconSize);		

		dataView = view.findViewById(R.id.portfolio_data);

		newestPriceTab = view.findViewById(R.id.toptab_newest_price);
		priceChangeTab = view.findViewById(R.id.toptab_price_change_ratio);
		ivNewestPrice = (ImageView) view.findViewById(R.id.iv_toptab_newest_price);
		ivPriceChange = (ImageView) view.findViewById(R.id.iv_toptab_price_change_ratio);
		
		// These values replace the 96 dp empty-icon settings and stay in effect for every tab
		// arrow drawn later by the sort methods.
		iconSize = Utils.dipToPixels(hostActivity, 16);
		iconColor = hostActivity.getResources().getColor(R.color.top_tab_title_selected_textcolor);
		PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
		PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
		
		newestPriceTab.setOnClickListener(this);
		priceChangeTab.setOnClickListener(this);


		// All four header and empty-state views are routed to onClick, which tells them apart by
		// id.
		actionButton.setOnClickListener(this);
		homeText.setOnClickListener(this);
		homeSubText.setOnClickListener(this);
		emptyIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		// Dispatches by view id; the empty-state icon and the search button both open search.
		switch (v.getId()) {
		case R.id.actionbar_btn://搜索按钮
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
			
			break;
		case R.id.tv_home://编辑按钮
			// Editing is offered only in custom order with at least one stock; request code 99 is
			// not checked in onActivityResult, which looks only at the result code and an extra.
			if(!sorted && stocks.size() > 0){
				Intent i = new Intent(getActivity(), EditActivity.class);
				startActivityForResult(i, 99);	                
				getActivity().overridePendingTransition(R.anim.alphain, R.anim.alphaout); //淡出淡入动画效果
			}
			break;
		case R.id.tv_home2://取消排序按钮
			// Cancelling acts only while sorted: both arrows go back to the no-sort icon and
			// applySortMode(0) restores the custom order.
			if(sorted){
				showHomeText(hostActivity.getResources().getString(R.string.Portfolio_edit));
				sortMode = 0;
				PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
				PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
				sorted = false;
				applySortMode(sortMode);
			}
			break;
		case R.id.iv_empty:
			Intent intent1 = new Intent(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent1);
			break;
		case R.id.toptab_newest_price:
			// The flag is held only for the synchronous sort call and cleared right after it.
			refreshing = true;
			toggleNewestPriceSort();
			refreshing = false;
			break;
		case R.id.toptab_price_change_ratio:
			refreshing = true;
			toggleChangeRatioSort();
			refreshing = false;
			break;
		default:
			break;
		}
	}

	/**
	 * 切换涨跌幅当前排序
	 */
	private void toggleChangeRatioSort(){
		showHomeSubText(hostActivity.getResources().getString(R.string.Portfolio_cancel_sort));

		// Cycles the change tab: from 0, 1 or 2 to 3 with the forward arrow, 3 to 4 with the
		// backward arrow, 4 back to 0. With the list sorted by price high first (mode 1), a tap
		// here gives mode 3.
		switch(this.sortMode){
		case 3:
			PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_backward_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 4;
			break;
		case 4:
			PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 0;
			break;
		default:
			PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_forward_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 3;
			break;
		}
		applySortMode(this.sortMode);

		// Only one tab sorts at a time, so the price arrow is reset whichever state was chosen.
		PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
	}
	
	/**
	 * 切换最新价当前排序
	 */
	private void toggleNewestPriceSort(){
		showHomeSubText(hostActivity.getResources().getString(R.string.Portfolio_cancel_sort));

		// Cycles the price tab: from 0, 3 or 4 to 1 with the forward arrow, 1 to 2 with the
		// backward arrow, 2 back to 0 with the no-sort arrow.
		switch(this.sortMode){
		case 1:
			PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_backward_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 2;
			break;
		case 2:
			PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 0;
			break;
		default:
			PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_forward_16px, Color.BLACK, iconColor, iconSize, iconSize);
			this.sortMode = 1;
			break;
		}
		
		applySortMode(this.sortMode);
		
		// The change arrow is reset, since the price tab now sets the order.
		PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);

	}

	/**
	 * 执行排序
	 */
	private void applySortMode(int sortMode){
		// Mode 0 is custom sortId order and turns sorted off. Modes 1 to 4 turn it on: 1 is price
		// high first, 2 is price low first, 3 is change high first, 4 is change low first.
		switch (sortMode) {
		// Mode 0 also puts the edit label back in the header.
		case 0:
			sorted = false;
			showHomeText(hostActivity.getResources().getString(R.string.Portfolio_edit));
			sortBySortIdAsc();
			break;
		case 1:
			sorted = true;
			sortByPriceDesc();
			break;
		case 2:
			sorted = true;
			sortByPriceAsc();
			break;
		case 3:
			sorted = true;
			sortByChangeDesc();
			break;
		case 4:
			sorted = true;
			sortByChangeAsc();
			break;
		}
	}
	
	private void showLoadState(boolean isLoaded, String msg){
		if(!isLoaded){
			if(!Utils.isNetworkConnected(hostActivity)){
			}
		}
	}

	/**
	 * An empty Message has what 0, the value onDestroy removes; once onDestroy has nulled the
	 * handler, nothing more is posted and the loop ends.
	 */
	private void scheduleRefresh() {
		Message msg = new Message();
		if (refreshHandler != null) {
			refreshHandler.sendMessageDelayed(msg, 500);
		}
	}

	/**
	 * 请求行情列表
	 */
	private void requestQuotes(){
		if(stocks.size() >= 0){
			// Builds one comma-separated list, one entry per stock in list order, each followed by
			// a comma; PriceUpdateTask relies on reply row i answering stocks[i].
			StringBuffer codes = new StringBuffer();
			for(int i = 0; i < stocks.size(); i++){
				Stock stock = stocks.get(i);

				String prefix = "";
				// The market prefix depends on the stock's type; an unknown type gets an empty
				// prefix.
				switch (stock.type) {
				case "hk":
					prefix = "s_r_hk";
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
				case "us":
					prefix = "s_us";
					break;
				default:
					break;
				}

				// When the code has a dot, the part before the first dot is sent uppercased if
				// Utils.isNumeric rejects it; otherwise the whole stored code is sent.
				String stockCode = "";
				if(stock.stockCode.contains(".")){
					stockCode = stock.stockCode.split("\\.")[0];
				}

				if (!Utils.isNumeric(stockCode)) {
					stockCode = stockCode.toUpperCase();
				}else{
					stockCode = stock.stockCode;
				}

				codes.append(prefix).append(stockCode).append(",");
			}
			String reqJsUrl = AppConfig.quoteUrl + codes.toString();
			
			RequestParams params = new RequestParams();

			// The reply goes to quoteCallback.
			NetworkHelper.request(hostActivity, reqJsUrl, params, quoteCallback, "tag");
		}
	}
	

	/**
	 * 请求行情列表（定时）
	 */
	private void requestTimedQuotes(){
		if(stocks.size() >= 0){
			// Created lazily at the current list size; reloadStocks replaces it when the list is
			// rebuilt.
			if(priceIndexes == null){
				priceIndexes = new int[stocks.size()];
			}

			int isoDayOfWeek = Utils.getIsoDayOfWeek();

			// Quotes are only requested when getIsoDayOfWeek gives 5 or less.
			if(isoDayOfWeek <= 5){

				String currentTimestamp = Utils.currentTimestamp();

				// Characters 8 to 13 of the timestamp, parsed as an int so leading zeros drop:
				// "093000" becomes 93000, which is then compared numerically with the resource
				// bounds.
				String currentTime = currentTimestamp.substring(8, 14);

				int currentTimeInt = Integer.parseInt(currentTime);

				StringBuffer codes = new StringBuffer();

				for(int i = 0; i < stocks.size(); i++){
					Stock stock = stocks.get(i);

					String prefix = "";
					switch (stock.type) {
					case "hk":
						// Each market reads its start and end from entries 0 and 1 of its own
						// string array resource. Inside the inclusive window the stock is sent and
						// slot i gets i; otherwise slot i gets -1 and continue leaves it out of
						// the request. For bounds 93000 and 150000, a time of 101500 is sent and
						// 160000 is not.
						String stockTimeHkTimeStart = hostActivity.getResources().getStringArray(R.array.stock_time_hk)[0];
						String stockTimeHkTimeEnd = hostActivity.getResources().getStringArray(R.array.stock_time_hk)[1];

						int stockTimeHkTimeStartInt = Integer.parseInt(stockTimeHkTimeStart);
						int stockTimeHkTimeEndInt = Integer.parseInt(stockTimeHkTimeEnd);

						if(currentTimeInt >= stockTimeHkTimeStartInt && currentTimeInt <= stockTimeHkTimeEndInt){
							prefix = "s_r_hk";
							priceIndexes[i] = i;
						}else{
							priceIndexes[i] = -1;
							continue;
						}
						break;
					case "jj":
						String stockTimeJjTimeStart = hostActivity.getResources().getStringArray(R.array.stock_time_jj)[0];
						String stockTimeJjTimeEnd = hostActivity.getResources().getStringArray(R.array.stock_time_jj)[1];

						int stockTimeJjTimeStartInt = Integer.parseInt(stockTimeJjTimeStart);
						int stockTimeJjTimeEndInt = Integer.parseInt(stockTimeJjTimeEnd);

						if(currentTimeInt >= stockTimeJjTimeStartInt && currentTimeInt <= stockTimeJjTimeEndInt){
							prefix = "s_jj";
							priceIndexes[i] = i;
						}else{
							priceIndexes[i] = -1;
							continue;
						}
						break;
					case "sh":

						String stockTimeShTimeStart = hostActivity.getResources().getStringArray(R.array.stock_time_sh)[0];
						String stockTimeShTimeEnd = hostActivity.getResources().getStringArray(R.array.stock_time_sh)[1];

						int stockTimeShTimeStartInt = Integer.parseInt(stockTimeShTimeStart);
						int stockTimeShTimeEndInt = Integer.parseInt(stockTimeShTimeEnd);

						if(currentTimeInt >= stockTimeShTimeStartInt && currentTimeInt <= stockTimeShTimeEndInt){
							prefix = "s_sh";
							priceIndexes[i] = i;
						}else{
							priceIndexes[i] = -1;
							continue;
						}

						break;
					case "sz":
						String stockTimeSzTimeStart = hostActivity.getResources().getStringArray(R.array.stock_time_sz)[0];
						String stockTimeSzTimeEnd = hostActivity.getResources().getStringArray(R.array.stock_time_sz)[1];

						int stockTimeSzTimeStartInt = Integer.parseInt(stockTimeSzTimeStart);
						int stockTimeSzTimeEndInt = Integer.parseInt(stockTimeSzTimeEnd);

						if(currentTimeInt >= stockTimeSzTimeStartInt && currentTimeInt <= stockTimeSzTimeEndInt){
							prefix = "s_sz";
							priceIndexes[i] = i;
						}else{
							priceIndexes[i] = -1;
							continue;
						}
						break;
					case "us":
						String stockTimeUsTimeStart = hostActivity.getResources().getStringArray(R.array.stock_time_us)[0];
						String stockTimeUsTimeEnd = hostActivity.getResources().getStringArray(R.array.stock_time_us)[1];

						int stockTimeUsTimeStartInt = Integer.parseInt(stockTimeUsTimeStart);
						int stockTimeUsTimeEndInt = Integer.parseInt(stockTimeUsTimeEnd);

						// The US window is tested the other way round: a stock is left out only
						// when the time is both before start and after end, which fits bounds
						// where start is later than end and the window wraps past midnight. With
						// start 213000 and end 40000, 120000 is left out while 230000 and 30000
						// are sent.
						if(currentTimeInt < stockTimeUsTimeStartInt && currentTimeInt > stockTimeUsTimeEndInt){
							priceIndexes[i] = -1;
							continue;
						}else{
							prefix = "s_us";
							priceIndexes[i] = i;
						}
						break;
					}

					// Same code derivation as in requestQuotes.
					String stockCode = "";
					if(stock.stockCode.contains(".")){
						stockCode = stock.stockCode.split("\\.")[0];
					}

					if (!Utils.isNumeric(stockCode)) {
						stockCode = stockCode.toUpperCase();
					}else{
						stockCode = stock.stockCode;
					}

					codes.append(prefix).append(stockCode).append(",");
				}

				// Nothing is sent when every stock's market is outside its window.
				if(codes.toString().length() > 0){
					String reqJsUrl = AppConfig.quoteUrl + codes.toString();

					RequestParams params = new RequestParams();

					NetworkHelper.request(hostActivity, reqJsUrl, params, timedQuoteCallback, "tag");
				}
			}
		}
	}


	/**
	 * 刷新页面
	 */
	public void refreshContent() {
		sortMode = 0;
		// With stocks, edit is enabled and one full quote request covers every stock; otherwise
		// the empty state is shown and edit is disabled.
		if(stocks.size() > 0){
			homeText.setEnabled(true);
			homeText.setTextColor(Color.parseColor("#3d75b7"));
			requestQuotes();

			showCenterText(hostActivity.getResources().getString(R.string.Portfolio_title));
			emptyView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);
		}else{
			homeText.setEnabled(false);
			homeText.setTextColor(Color.parseColor("#2a4769"));
			
			showCenterText(hostActivity.getResources().getString(R.string.Portfolio_none));			
			emptyView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}
		// The loading view is hidden in both cases without waiting for the reply.
		loadingView.setVisibility(View.GONE);

		// The thread and handler are made only once, so later calls redo only the list part; the
		// first message starts the 500 ms loop.
		if (handlerThread == null) {
			handlerThread = new HandlerThread("handler_thread");
			handlerThread.start();
			if (refreshHandler == null) {
				refreshHandler = new RefreshHandler(handlerThread.getLooper());
				scheduleRefresh();
			}
		}
	}

	/**
	 * 按照当前价排序(最新价最高排在前)
	 */
	public void sortByPriceDesc(){
		if(stocks == null){
			stocks = new ArrayList<Stock>();
		}
		if(stocks.size() > 0){
			@SuppressWarnings("rawtypes")
			Comparator comp = new Comparator(){

				// Returns 1 when stock2 has the higher price, so higher prices come first: prices
				// "12" and "10.5" put the 12 row above. A null stock or price compares as equal to
				// anything.
				@Override
				public int compare(Object object1, Object object2) {//实现接口中的方法   

					Stock stock1 = (Stock) object1;
					Stock stock2 = (Stock) object2;
					int tag = 0;

					if(stock1 != null && stock2 != null && stock1.price != null && stock2.price != null) {  
						// Marks all slots -1, so after sorting no reply row maps to a stock until
						// the next timed request sets the slots again.
						Arrays.fill(priceIndexes, -1);
						if(Double.parseDouble(stock2.price) > Double.parseDouble(stock1.price)){
							tag = 1;
						}else if(Double.parseDouble(stock2.price) == Double.parseDouble(stock1.price)){
							tag = 0;
						}else{
							tag = -1;
						}
					} 
					return tag;
				}  
			};  
			// Sorts the shared list in place, then redraws.
			Collections.sort(stocks,comp);

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按照当前价排序（最新价最低排在前）
	 */
	public void sortByPriceAsc(){
		if(stocks == null){
			stocks = new ArrayList<Stock>();
		}
		if(stocks.size() > 0){
			@SuppressWarnings("rawtypes")
			Comparator comp = new Comparator(){

				// Mirror of the descending comparator: returns 1 when stock1 is higher, so the
				// lowest price comes first.
				@Override
				public int compare(Object object1, Object object2) {//实现接口中的方法   

					Stock stock1 = (Stock) object1;
					Stock stock2 = (Stock) object2;
					int tag = 0;

					if(stock1 != null && stock2 != null && stock1.price != null && stock2.price != null) {  
						Arrays.fill(priceIndexes, -1);
						if(Double.parseDouble(stock1.price) > Double.parseDouble(stock2.price)){
							tag = 1;
						}else if(Double.parseDouble(stock1.price) == Double.parseDouble(stock2.price)){
							tag = 0;
						}else{
							tag = -1;
						}
					} 
					return tag;
				}  
			};  
			Collections.sort(stocks,comp);

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按照涨跌幅排序（涨幅高的在前）
	 */
	public void sortByChangeDesc(){
		if(stocks == null){
			stocks = new ArrayList<Stock>();
		}
		if(stocks.size() > 0){
			@SuppressWarnings("rawtypes")
			Comparator comp = new Comparator(){

				// Compares priceRate numerically with the highest first, so "2.5" sorts above
				// "-1.2"; null rates compare as equal.
				@Override
				public int compare(Object object1, Object object2) {//实现接口中的方法   

					Stock stock1 = (Stock) object1;
					Stock stock2 = (Stock) object2;
					int tag = 0;

					if(stock1 != null && stock2 != null && stock1.priceRate != null && stock2.priceRate != null) {  
						Arrays.fill(priceIndexes, -1);
						if(Double.parseDouble(stock2.priceRate) > Double.parseDouble(stock1.priceRate)){
							tag = 1;
						}else if(Double.parseDouble(stock2.priceRate) == Double.parseDouble(stock1.priceRate)){
							tag = 0;
						}else{
							tag = -1;
						}
					} 
					return tag;
				}  
			};  
			Collections.sort(stocks,comp);

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按照涨跌幅排序（涨幅低的在前）
	 */
	public void sortByChangeAsc(){
		if(stocks == null){
			stocks = new ArrayList<Stock>();
		}
		if(stocks.size() > 0){
			@SuppressWarnings("rawtypes")
			Comparator comp = new Comparator(){

				// Lowest priceRate first, so "-1.2" sorts above "2.5".
				@Override
				public int compare(Object object1, Object object2) {//实现接口中的方法   

					Stock stock1 = (Stock) object1;
					Stock stock2 = (Stock) object2;
					int tag = 0;

					if(stock1 != null && stock2 != null && stock1.priceRate != null && stock2.priceRate != null) {  
						Arrays.fill(priceIndexes, -1);
						if(Double.parseDouble(stock1.priceRate) > Double.parseDouble(stock2.priceRate)){
							tag = 1;
						}else if(Double.parseDouble(stock1.priceRate) == Double.parseDouble(stock2.priceRate)){
							tag = 0;
						}else{
							tag = -1;
						}
					} 
					return tag;
				}  
			};  
			Collections.sort(stocks,comp);

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按照自定义排序号排序，最小排在最前
	 */
	public void sortBySortIdAsc(){
		if(stocks.size() > 0){
			@SuppressWarnings("rawtypes")
			Comparator comp = new Comparator(){

				// sortId strings are compared as numbers, so "10" comes after "9" rather than
				// before as text order would give; the slot array is created here if no timed
				// request has made it yet.
				@Override
				public int compare(Object object1, Object object2) {//实现接口中的方法

					Stock stock1 = (Stock) object1;
					Stock stock2 = (Stock) object2;
					int tag = 0;

					if(stock1 != null && stock2 != null && stock1.sortId != null && stock2.sortId != null) {  
						if(priceIndexes == null){
							priceIndexes = new int[stocks.size()];
						}
						Arrays.fill(priceIndexes, -1);
						if(Double.parseDouble(stock1.sortId) > Double.parseDouble(stock2.sortId)){
							tag = 1;
						}else if(Double.parseDouble(stock1.sortId) == Double.parseDouble(stock2.sortId)){
							tag = 0;
						}else{
							tag = -1;
						}
					} 
					return tag;
				}  
			};  
			Collections.sort(stocks,comp);

			stockAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * reload the stock list
	 */
	public void reloadStocks() {
		refreshing = true;
		// A sorted view is first put back into custom order so the merge below works in stored
		// order.
		if(sorted){
			sorted = false;
			showHomeText(hostActivity.getResources().getString(R.string.Portfolio_edit));
			PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
			PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
			sortMode = 0;
			sortBySortIdAsc();
		}
		
		List<Stock> sortStocks = SqliteHelper.getInstance(hostActivity).getAllStockListBySort();//按排序读取自选股
		List<Stock> filterStocks = new ArrayList<Stock>();//仍在列表中的自选股
		if(sortStocks != null && sortStocks.size() > 0){

			// More stored than shown: the stored entries past the shown count are appended in
			// stored order. The loop index runs one ahead of the growing list: with 3 shown and 5
			// stored, i = 4 appends stored[3] (size becomes 4), then i = 5 appends stored[4].
			if(sortStocks.size() > stocks.size()){
				for(int i = 0; i <= sortStocks.size(); i++){
					if(i <= sortStocks.size() && i > stocks.size()){
						stocks.add(sortStocks.get(i - 1));//新增的自选股添加至列表末尾
					}
				}
			}else{
				// Otherwise only stored stocks whose id matches a shown one are kept, in stored
				// order, which drops deleted stocks and applies a new custom order; the list then
				// holds the objects just read in place of the old ones.
				for(int i = 0; i < sortStocks.size(); i++){
					Stock sortStock = sortStocks.get(i);

					for(int s = 0; s < stocks.size(); s++){
						if(sortStock.id.equals(stocks.get(s).id)){
							filterStocks.add(sortStock);
						}
					}
				}

				stocks.clear();
				stocks.addAll(filterStocks);
			}
			stockAdapter.notifyDataSetChanged();
			
			// Fresh quotes are requested only with a network connection.
			if(Utils.isNetworkConnected(hostActivity)){
				requestQuotes();
			}
			showCenterText(hostActivity.getResources().getString(R.string.Portfolio_title));
			emptyView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);			
		}else{
			// No stored stocks: the list is emptied and the empty state is shown.
			stocks.clear();
			stockAdapter.getStocks().clear();
			showCenterText(hostActivity.getResources().getString(R.string.Portfolio_none));			
			emptyView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}

		refreshing = false;
		// A zeroed array of the new size; the next timed request sets each slot.
		priceIndexes = new int[stocks.size()];//重置自选股对应价格索引

		// Edit is enabled when any stock remains.
		if(stocks.size() > 0){
			homeText.setEnabled(true);
			homeText.setTextColor(Color.parseColor("#3d75b7"));
		}else{
			homeText.setEnabled(false);
			homeText.setTextColor(Color.parseColor("#2a4769"));
		}
	}

	/**
	 * 提交行情获取请求回调接口
	 */
	AsyncHttpResponseHandler quoteCallback = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// A non-empty body is decoded with the platform default charset and parsed off the UI
			// thread by PriceUpdateTask; an empty body or a failure goes to showLoadState.
			if (arg2 != null && arg2.length > 0) {
				new PriceUpdateTask().execute(new String[]{new String(arg2)});
			}
			else {	
				showLoadState(false, hostActivity.getResources().getString(R.string.internet_abnormal));
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
		}
		
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			showLoadState(false, hostActivity.getResources().getString(R.string.internet_abnormal));
		}
	};
	
	/**
	 * 提交行情获取请求回调接口（定时）
	 */
	AsyncHttpResponseHandler timedQuoteCallback = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			// Same as quoteCallback, except the body goes to IndexedPriceUpdateTask, which maps
			// rows through priceIndexes.
			if (arg2 != null && arg2.length > 0) {
				new IndexedPriceUpdateTask().execute(new String[]{new String(arg2)});
			}
			else {	
				showLoadState(false, hostActivity.getResources().getString(R.string.internet_abnormal));
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			showLoadState(false, hostActivity.getResources().getString(R.string.internet_abnormal));
		}
	};
	
	/**
	 * 定时刷新收藏行情
	 */
	class RefreshHandler extends Handler{

		/**
		 * Bound to the HandlerThread's looper, so handleMessage itself runs off the UI thread.
		 */
		public RefreshHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// The request runs on the UI thread, which sorts, deletes and reloads stocks and
			// priceIndexes, so it never sees them half changed. Skipped while a sort or reload
			// holds refreshing. Otherwise a timed reply could be applied while the list is being
			// rebuilt.
			hostActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Utils.isNetworkConnected(hostActivity) && !refreshing) {
						requestTimedQuotes();
					}
				}
			});
			// The next tick is queued at once without waiting for the request, so ticks keep a 500
			// ms rhythm and each may start a new request.
			scheduleRefresh();
		}
	}

	/**
	 * 收藏列表异步任务
	 */
	class IndexedPriceUpdateTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on a background thread; onPostExecute then runs on the UI thread.
			return parseIndexedQuotes((String)params[0]);

		}
		@Override
		protected void onPostExecute(Object result) {
			applyQuoteResult((List<Stock>) result);
		}
	
		protected List<Stock> parseIndexedQuotes(String... params){
			
			String result = params[0];
					
			// A reply containing the "pv_none_match" text yields null.
			if(!result.contains("pv_none_match")){
				String[] dataList = result.split(";");
				
				String data = "";

				// Rows are split on ';' and the piece after the last ';' is skipped. From each row
				// the text between the first pair of double quotes is split on '~', and fields 3
				// and 5 become price and priceRate: a row x="a~b~c~1.23~d~0.45" gives price "1.23"
				// and rate "0.45".
				for(int i = 0; i < dataList.length - 1; i++){
					String[] str = dataList[i].split("\"");
					data = str[1].split("\"")[0];
					String [] fields = data.split("~");
					try {
						// Response row i answers the i-th stock whose market was open, as
						// requestTimedQuotes left out the others. Without one (all -1 after a
						// sort) the loop stops. Any other failure here (bad index, short field
						// array) is only logged, and the loop moves on to the next row.
						int price_index = -1;
						// With slots {0, -1, 2}, row 0 goes to stock 0 and row 1 to stock 2, the
						// second slot that is not -1.
						for(int p = 0, open = 0; p < priceIndexes.length; p++){
							if(priceIndexes[p] != -1 && open++ == i){
								price_index = priceIndexes[p];
								break;
							}
						}
						if(price_index == -1){
							break;
						}
						Stock stockup = stocks.get(price_index);					
						stockup.price = fields[3];
						stockup.priceRate = fields[5];
					} catch (Exception e) {
						Log.e(TAG, "doInBackground: " + e.toString());
						Log.e(TAG, "doInBackground: " + stocks.size());
						Log.e(TAG, "doInBackground: " + priceIndexes.length);
					}
				}
			} else 	{
				return null;
			}
			return stocks;
		}
		
		/**
		 * Redraws only when the list is in custom order, no row is being swiped and no sort or
		 * reload is running; the written prices stay in the stocks for the next redraw.
		 */
		protected void applyQuoteResult(List<Stock> list){
			super.onPostExecute(stocks);

			if(stocks != null){
				if(!sorted && !swiping && !refreshing){
					stockAdapter.notifyDataSetChanged();
				}
				showLoadState(true, "");
			}
		}
	};

	class PriceUpdateTask extends AsyncTask{

		@Override
		protected Object doInBackground(Object[] params) {
			return parseQuotes((String)params[0]);

		}
		@Override
		protected void onPostExecute(Object result) {
			applyQuotes((List<Stock>) result);
		}
	
		/**
		 * Row i of the reply updates stocks[i], matching the order requestQuotes sent the codes
		 * in; rows are parsed as in parseIndexedQuotes.
		 */
		protected List<Stock> parseQuotes(String... params){
			
			String result = params[0];
					
			if(!result.contains("pv_none_match")){
				String[] dataList = result.split(";");
				for(int i = 0; i < dataList.length - 1; i++){
					String[] str = dataList[i].split("\"");
					String data = str[1].split("\"")[0];
					String [] fields = data.split("~");
					// Any failure returns null at once, though rows before it were already written
					// into stocks.
					try {
						Stock stockup = stocks.get(i);
						stockup.price = fields[3];
						stockup.priceRate = fields[5];
					} catch (Exception e) {
						return null;
					}
				}
			} else 	{
				return null;
			}
			return stocks;
		}
		
		/**
		 * Unlike the timed path, it redraws whenever stocks is non-null, even during a sort or
		 * swipe.
		 */
		protected void applyQuotes(List<Stock> list){
			
			super.onPostExecute(list);
			
			if(stocks != null){
				stockAdapter.notifyDataSetChanged();			
				showLoadState(true, "");
			}
		}
	};
	
	/**
	 * Adapter over the fragment's stocks field itself, so every change to that list shows after
	 * notifyDataSetChanged.
	 */
	class StockAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// An empty list is made on demand so a count can be given before onViewCreated loads
			// stocks.
			if(stocks == null){
				stocks = new ArrayList<Stock>();
			}
			return stocks.size();
		}

		public Stock getStock(int position){
			return stocks.get(position);
		}

		public List<Stock> getStocks(){
			return stocks;
		}

		@Override
		public Object getItem(int position) {
			return getStock(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StockViewHolder holder;
			// The holder constructor tags the new view with itself, so the getTag read below works
			// for both fresh and recycled views.
			if (convertView == null) {
				convertView = View.inflate(hostActivity, R.layout.portfolio_item, null);
				holder = new StockViewHolder(convertView);
			}

			holder = (StockViewHolder) convertView.getTag();

			Stock stock = getStock(position);

			holder.stockNameText.setText(stock.stockName);
			holder.stockCodeText.setText(stock.stockCode);
			// Missing quote data shows as "--".
			if(stock.price != null){
				holder.priceText.setText(stock.price);
			}else{
				holder.priceText.setText("--");
			}

			if(stock.priceRate != null){
				// The rate text is parsed to choose the colour: positive gets a "+" and the rise
				// colour ("1.25" shows "+1.25%"), zero the neutral colour, negative keeps its own
				// sign ("-0.80%") with the fall colour.
				if(Double.parseDouble(stock.priceRate) > 0){
					holder.priceRatText.setBackgroundColor(hostActivity.getResources().getColor(R.color.stock_rise));
					holder.priceRatText.setText("+" + stock.priceRate + "%");
				}else if(Double.parseDouble(stock.priceRate) == 0){
					holder.priceRatText.setBackgroundColor(hostActivity.getResources().getColor(R.color.stock_no));
					holder.priceRatText.setText(stock.priceRate + "%");
				}else{
					holder.priceRatText.setBackgroundColor(hostActivity.getResources().getColor(R.color.stock_down));
					holder.priceRatText.setText(stock.priceRate + "%");
				}
			}else{
				holder.priceRatText.setText("--");
				holder.priceRatText.setBackgroundColor(hostActivity.getResources().getColor(R.color.stock_no));
			}

			return convertView;
		}

		/**
		 * Holds one row's views; it extends RecyclerView.ViewHolder only to keep them, and stores
		 * itself as the view's tag for getView to read back.
		 */
		class StockViewHolder extends RecyclerView.ViewHolder{

			public LinearLayout itemLayout;
			public View stockRow;
			public RelativeLayout priceLayout;
			public RelativeLayout priceRatLayout;

			public TextView stockNameText;
			public TextView stockCodeText;			
			public TextView priceText;
			public TextView priceRatText;

			public StockViewHolder(View view){
				super(view);

				this.itemLayout = (LinearLayout) view.findViewById(R.id.portfolio_item);
				this.stockRow = view.findViewById(R.id.re_stock);
				this.priceLayout = (RelativeLayout) view.findViewById(R.id.re_price);
				this.priceRatLayout = (RelativeLayout) view.findViewById(R.id.re_price_rat);

				this.stockNameText = (TextView) view.findViewById(R.id.tv_stock);
				this.stockCodeText = (TextView) view.findViewById(R.id.tv_stock_code);		
				this.priceText = (TextView) view.findViewById(R.id.tv_price);
				this.priceRatText = (TextView) view.findViewById(R.id.tv_price_rat);

				view.setTag(this);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, so any RESULT_OK reaching this fragment is handled; the
		// "stockSortIDChanged" extra decides whether anything is done.
		switch (resultCode) {
		case Activity.RESULT_OK:

			Bundle extras = data.getExtras();
			boolean sortIDChanged = extras.getBoolean("stockSortIDChanged");
			
			if(sortIDChanged){
				// A sorted view is reset first so the reload starts from custom order.
				if(sorted){
					sorted = false;
					showHomeText(hostActivity.getResources().getString(R.string.Portfolio_edit));
					PictureDrawables.loadPicture(hostActivity, ivNewestPrice, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
					PictureDrawables.loadPicture(hostActivity, ivPriceChange, R.raw.ic_nosort_16px, Color.BLACK, iconColor, iconSize, iconSize);
					sortMode = 0;
					sortBySortIdAsc();
				}
				reloadStocks();
				
			}

			break;
		}
	}

}
