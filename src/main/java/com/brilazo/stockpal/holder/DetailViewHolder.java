/*
 * View holder for a detail list row. The constructor looks up the row's checkbox, container and
 * nine text views once, and the adapter fills them during binding. Apart from the lookups it holds
 * no state or behaviour.
 */
package com.brilazo.stockpal.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.stockpal.R;

public class DetailViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout itemLayout;
    public CheckBox deleteBox;
    public TextView dateText;
    public TextView surplusText;
    public TextView profitText;
    public TextView actionText;
    public TextView numText;
    public TextView priceText;
    public TextView percentageText;
    public TextView exitPriceText;

    /**
     * Each lookup runs once per created holder, not once per bind. Casts fail with a
     * ClassCastException if a view in the row layout has a different type.
     */
    public DetailViewHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        deleteBox = (CheckBox) itemView.findViewById(R.id.delete_cb);
        dateText = (TextView) itemView.findViewById(R.id.date_tv);
        surplusText = (TextView) itemView.findViewById(R.id.surplus_tv);
        profitText = (TextView) itemView.findViewById(R.id.profit_tv);
        actionText = (TextView) itemView.findViewById(R.id.action_tv);
        numText = (TextView) itemView.findViewById(R.id.num_tv);
        priceText = (TextView) itemView.findViewById(R.id.price_tv);
        percentageText = (TextView) itemView.findViewById(R.id.percentage_tv);
        exitPriceText = (TextView) itemView.findViewById(R.id.exit_price_tv);
    }
}
