/*
 * Shows stock search results in a list that can carry a header and a footer, on top of the
 * parallax adapter with footer support. Results arrive through addStocks or replaceStocks, and
 * clearStocks empties them. The base class maps list positions to data indices and calls
 * createDataViewHolder and bindDataViewHolder for result rows. Each bind asks the database whether
 * that stock is already saved, and the row shows either a check icon or an add icon.
 */
package com.brilazo.stockpal.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.adapter.parallax.ParallaxRecyclerAdapter;
import com.brilazo.stockpal.adapter.parallax.ParallaxWithFooterAdapter;
import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.holder.SearchViewHolder;
import com.brilazo.stockpal.listener.ItemEventListener;
import com.brilazo.stockpal.model.Stock;
import com.brilazo.stockpal.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索股票 RecyclerView 适配器
 */
public class SearchStockAdapter extends ParallaxWithFooterAdapter<Stock>
{
    //股票列表
    private List<Stock> stocks;
    Activity hostActivity;
    ItemEventListener stockListener;

    public SearchStockAdapter(Activity activity, RecyclerView recyclerView,  View  headerView, View  footerView,
                              ItemEventListener listener)
    {
        super(activity, recyclerView, headerView, footerView);
        hostActivity = activity;
        stockListener = listener;
    }

    @Override
    public int getDataCount(ParallaxRecyclerAdapter  adapter)
    {
        // Counts result rows only; header and footer rows are added on top by getItemCount.
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recycleview_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SearchViewHolder(view, stockListener);
    }

    public void clearStocks()
    {
        // Creating the list while it is still null means getItems returns an empty list, not null,
        // after a clear.
        if (stocks == null)
            stocks = new ArrayList<>();
        else
            stocks.clear();
        notifyDataSetChanged();
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position)
    {
        if (!SearchViewHolder.class.isInstance(holder))
            return;
        // position is already a data index here, since the base class subtracts one when a header
        // occupies row 0.
        Stock stock = stocks.get(position);
        SearchViewHolder searchHolder = (SearchViewHolder)holder;
        searchHolder.searchNameText.setText(stock.stockName);
        searchHolder.searchCodeText.setText(stock.stockCode);
        int  width = Utils.dipToPixels(hostActivity, 24);
        // Looks up saved stocks with the same name and type on each bind. A count above zero means
        // the stock is already saved, so its icon shows a check and is disabled; otherwise an
        // enabled add icon is shown.
        int count = SqliteHelper.getInstance(hostActivity).countStockByNameAndType(stock.stockName, stock.type);
        if (count > 0)
        {
            searchHolder.searchIcon.setEnabled(false);
            PictureDrawables.loadPicture(hostActivity, searchHolder.searchIcon, R.raw.ic_check_circle_24px, Color.BLACK, hostActivity.getResources().getColor(R.color.stock_selected), width, width);
        }
        else
        {
            searchHolder.searchIcon.setEnabled(true);
            PictureDrawables.loadPicture(hostActivity, searchHolder.searchIcon, R.raw.ic_add_circle_24px, Color.BLACK, hostActivity.getResources().getColor(R.color.stock_unselected), width, width);
        }
    }

    public void addStocks(List<Stock> items)
    {
        if (items == null || items.size() == 0)
            return;
        if (stocks == null)
            stocks = new ArrayList<>();

        int curSize = stocks.size();
        int newAddSize = items.size();
        stocks.addAll(items);
        notifyItemRangeInserted(curSize, newAddSize);
    }

    @Override
    public List<Stock> getItems()
    {
        return stocks;
    }


    public void replaceStocks(List<Stock> items)
    {
        // A null or empty list returns early, leaving the current results in place rather than
        // clearing them.
        if (items == null || items.size() == 0)
            return;
        //先清除原有数据
        if (stocks == null)
            stocks = new ArrayList<>();
        stocks.clear();
        // Clearing and notifying before addStocks makes the view drop the old rows, after which
        // addStocks reports the new ones as inserted from position 0.
        notifyDataSetChanged();
        //加入新数据
        addStocks(items);
    }

    @Override
    public int getItemCount()
    {
        // Differs from the base count: with no data the footer is left out, and only a header row,
        // if any, is counted. E.g. 5 results with a header and a footer give 7 rows; 0 results
        // with a header give 1.
        int dataCount = getDataCount(this);
        //没有数据时只显示Header
        if (dataCount == 0)
            return header == null ? 0 : 1;
        return dataCount + (header == null ? 0 : 1) + (footerView== null ? 0 : 1);
    }
}
