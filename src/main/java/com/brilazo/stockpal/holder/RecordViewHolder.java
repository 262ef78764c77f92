/*
 * View holder for a record list row. The constructor looks up a delete checkbox, a container and
 * five text views once, for the adapter to fill on each bind.
 */
package com.brilazo.stockpal.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.stockpal.R;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout itemLayout;
    public CheckBox deleteBox;
    public TextView dateText;
    public TextView actionText;
    public TextView numText;
    public TextView priceText;
    public TextView percentageText;

    /**
     * The lookups run once per holder. A view of another type in the row layout fails its cast
     * here.
     */
    public RecordViewHolder(View itemView) {
        super(itemView);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        deleteBox = (CheckBox) itemView.findViewById(R.id.delete_cb);
        dateText = (TextView) itemView.findViewById(R.id.date_tv);
        actionText = (TextView) itemView.findViewById(R.id.action_tv);
        numText = (TextView) itemView.findViewById(R.id.num_tv);
        priceText = (TextView) itemView.findViewById(R.id.price_tv);
        percentageText = (TextView) itemView.findViewById(R.id.percentage_tv);
    }
}
