/*
 * Backs the edit screen's list of saved stocks, where rows can be checked, reordered by dragging
 * and deleted in bulk. Rows come from addStocks. Checked rows live in a separate selected list
 * that holds Stock objects rather than positions, so a selection follows its stock when onItemMove
 * swaps rows. select and deselect map a position to a stock, and onBindViewHolder restores each
 * recycled row's checkbox from that list. The bulk methods change both lists and then refresh the
 * whole view.
 */
package com.brilazo.stockpal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.activity.EditActivity;
import com.brilazo.stockpal.picture.PictureDrawables;
import com.brilazo.stockpal.holder.StockViewHolder;
import com.brilazo.stockpal.listener.CheckedChangeListener;
import com.brilazo.stockpal.listener.ItemEventListener;
import com.brilazo.stockpal.listener.touch.ItemMoveListener;
import com.brilazo.stockpal.model.Stock;
import com.brilazo.stockpal.common.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑自选股票页面 RecyclerView 适配器
 */
public class EditStockAdapter extends RecyclerView.Adapter
                              implements ItemMoveListener
{
    //股票列表
    private List<Stock> stocks;
    //选中列表
    private List<Stock> selected;
    int ScreenWidth;

    Context  context;
    ItemEventListener stockListener;
    CheckedChangeListener itemListener;

    /**
     * stocks stays null until addStocks gets a non-empty list. getItemCount treats null as empty,
     * but select and deselect read stocks.size(), so call them only after data is loaded.
     */
    public EditStockAdapter(Activity activity, ItemEventListener stockListener, CheckedChangeListener itemListener)
    {
        ScreenWidth = Utils.getScreenWidth(activity);
        context = activity;
        selected = new ArrayList<>();
        this.stockListener = stockListener;
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflated with no parent, so the layout's root params are dropped; the next line puts
        // wrap-content params in their place.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_stock_item, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each holder gets both listeners, which handle row events and checkbox changes outside
        // this adapter.
        return new StockViewHolder(view, stockListener, itemListener);
    }

    public List<Stock> getStocks()
    {
        // Returns the adapter's own list, not a copy, so edits made through it skip the notify
        // calls and the view is not told about them.
        return stocks;
    }

    //将该位置的股票加入选中列表
    public void select(int position)
    {
        if (position < 0 || position >= stocks.size())
            return;
        Stock stock = stocks.get(position);
        // Removing before adding keeps one entry per stock (matched by equals) and moves a stock
        // that is selected again to the end of the list.
        selected.remove(stock);
        selected.add(stock);
    }

    //交换位置
    @Override
    public void onItemMove(int fromPosition, int toPosition)
    {
        // Swaps the two entries, e.g. from 2 to 3 on [A, B, C, D] gives [A, B, D, C]. It then
        // tells the view the row moved and raises EditActivity's shared flag to mark the order as
        // changed.
        Collections.swap(stocks, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        EditActivity.sortChanged = true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (!StockViewHolder.class.isInstance(holder))
            return;
        final StockViewHolder stockHolder = (StockViewHolder)holder;
        // position indexes stocks directly, since this adapter has no header or footer rows.
        final Stock stock = stocks.get(position);

        // Both icons are 24dp square, converted to pixels for the current screen density.
        int width = Utils.dipToPixels(context, 24);
        int colorWhite = context.getResources().getColor(R.color.checkbox_pulltotop);
        PictureDrawables.loadPicture(context, stockHolder.stickTopIcon, R.raw.ic_up2top_24px, Color.BLACK, colorWhite, width, width);
        int  colorPush = context.getResources().getColor(R.color.pushto);
        PictureDrawables.loadPicture(context, stockHolder.dragIcon, R.raw.ic_reorder_24px, Color.BLACK, colorPush, width, width);

        // Tapping the area around the checkbox flips the box, so the whole area acts like the box
        // itself.
        stockHolder.checkboxArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stockHolder.checkBox.setChecked(!stockHolder.checkBox.isChecked());
            }
        });

        //恢复状态
        if (selected.contains(stock))
            stockHolder.checkBox.setChecked(true);
        else
            stockHolder.checkBox.setChecked(false);

        stockHolder.stockNameText.setText(stock.stockName);
        stockHolder.stockCodeText.setText(stock.stockCode);
    }

    //加入列表
    public void addStocks(List<Stock> items)
    {
        if (items == null || items.size() == 0)
            return;
        if (stocks == null)
            stocks = new ArrayList<>();
        int curSize = stocks.size();
        int newAddSize = items.size();
        // New items are appended, so only the range from the old size onward is reported; e.g. 3
        // existing items plus 2 new ones inserts positions 3 and 4.
        stocks.addAll(items);
        notifyItemRangeInserted(curSize, newAddSize);
    }

    //选中的个数
    public int getSelectedCount()
    {
        return selected == null ? 0 : selected.size();
    }

    public void deselect(int position)
    {
        if (position < 0 || position >= stocks.size())
            return;
        Stock stock = stocks.get(position);
        // Removing a stock that is not selected leaves the list unchanged.
        selected.remove(stock);
    }

    //得到选中的列表
    public List<Stock> getSelected()
    {
        // Returns the live selection list, so edits the caller makes to it change the adapter's
        // selection.
        return selected;
    }

    //全选
    public void selectAll()
    {
        selected.clear();
        // Selection copies every current stock; a null list leaves the selection empty. The full
        // refresh rebinds each row so every checkbox shows as checked.
        if (stocks != null)
            selected.addAll(stocks);
        notifyDataSetChanged();
    }

    //全取消
    public void clearSelection()
    {
        if (selected != null)
            selected.clear();
        notifyDataSetChanged();
    }

    //删除选中的数据
    public void deleteSelected()
    {
        if (selected != null && selected.size() != 0)
        {
            // removeAll drops every stock equal to a selected one, wherever it sits, so the whole
            // list is refreshed rather than single rows.
            stocks.removeAll(selected);
            selected.clear();
            notifyDataSetChanged();
        }
    }

    //删除所有数据
    public void clearAll()
    {
        // Stocks are cleared only while at least one is selected; with an empty selection the call
        // does nothing.
        if (selected != null && selected.size() != 0)
        {
            stocks.clear();
            selected.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount()
    {
        return stocks == null ? 0 : stocks.size();
    }
}
