/*
 * View holder for a search result row that shows a name and a code. Clicks on the row and on its
 * icon both go to the given ItemEventListener with the holder's position.
 */
package com.brilazo.stockpal.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.listener.ItemEventListener;

public class SearchViewHolder extends RecyclerView.ViewHolder {
    public TextView searchNameText;
    public TextView searchCodeText;
    public ImageView searchIcon;

    public SearchViewHolder(View itemView, final ItemEventListener itemListener) {
        super(itemView);
        searchNameText = (TextView) itemView.findViewById(R.id.tv_stock_search_item);
        searchCodeText = (TextView) itemView.findViewById(R.id.tv_code_search_item);
        searchIcon = (ImageView) itemView.findViewById(R.id.iv_search_item);
        // Both clicks call the same callback but pass different views, so the listener can tell an
        // icon tap from a row tap. The position is read at click time, so it follows moves made
        // after binding.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClick(view, getPosition());
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemListener.onItemClick(view, getPosition());
            }
        });
    }
}
