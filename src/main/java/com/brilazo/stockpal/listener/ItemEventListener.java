package com.brilazo.stockpal.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Events from a list row: a click on one of its views, and a touch on its drag handle.
 */
public interface ItemEventListener {
    /**
     * @param view     the clicked view, told apart by its id
     * @param position the row's position when clicked
     */
    void onItemClick(View view, int position);

    /**
     * The row's drag handle was touched; EditActivity starts a drag of this holder.
     */
    void onItemStateChanged(RecyclerView.ViewHolder viewHolder);
}
