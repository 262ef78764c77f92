/*
 * Base for lists with an optional header and a footer whose look follows footerState. The
 * constructor wraps the header view in a CustomRelativeWrapper and stores the footer view. The
 * inherited position mapping decides when the footer row appears, and bindFooterViewHolder
 * switches the footer between its loading, hidden, normal and error displays.
 */
package com.brilazo.stockpal.adapter.parallax;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brilazo.stockpal.holder.FooterViewHolder;

/**
 * RecyclerView 适配器
 *   包含Header和Footer
 */
public abstract class ParallaxWithFooterAdapter<T> extends ParallaxRecyclerAdapter
{
    private final String tag =  "ParallaxWithFooterAdapter";
    public final int FOOTER_HIDDEN  = 1;
    public final int FOOTER_LOADING = 100;
    public final int FOOTER_END = 200;
    public final int FOOTER_ERROR = 400;
    public final int FOOTER_NORMAL = 500;

    public int   footerState = FOOTER_NORMAL;
    public String  footerMessage = null;

    protected Activity activity;
    protected LayoutInflater  inflater;
    protected View.OnClickListener footerClickListener;

    public ParallaxWithFooterAdapter(Activity activity, RecyclerView  recyclerView,  View  headerView, View  footerView)
    {
        // Passing false for both turns off clipping and parallax, so the header scroll listener
        // has no effect unless parallaxEnabled is set to true later.
        super(false, false);
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(this.activity);
        //用可裁剪的容器包装Header
        if (headerView != null)
        {
            // clipEnabled is already false here from the super call, so this wrapper does not
            // clip.
            header = new CustomRelativeWrapper(headerView.getContext(), clipEnabled);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.addView(headerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            //滚动时更新Header视差
            this.recyclerView.addOnScrollListener(scrollListener);
        }
        this.footerView = footerView;
    }

    /*   Footer    */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType)
    {
        // Every footer holder wraps the same footerView instance.
        return new FooterViewHolder(footerView);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position)
    {
        FooterViewHolder footerHolder = (FooterViewHolder)holder;
        // footerClickListener is handed over on every bind, so a listener set before the footer is
        // bound reaches its reload control.
        footerHolder.setReloadListener(footerClickListener);
        // LOADING and HIDDEN both show the loading state, END hides everything, NORMAL resets, and
        // any other value, such as ERROR, shows footerMessage.
        if ((footerState == FOOTER_LOADING || footerState == FOOTER_HIDDEN))
        {
            footerHolder.showLoading();
        }
        else if (footerState == FOOTER_END)
        {
            footerHolder.hideAll();
        } else if (footerState == FOOTER_NORMAL)
        {
            footerHolder.reset();
        }
        else
        {
            footerHolder.showError(footerMessage);
        }
    }

    boolean pinned = false;

}
