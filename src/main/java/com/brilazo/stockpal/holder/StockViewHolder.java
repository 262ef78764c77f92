/*
 * View holder for a row in a reorderable stock list with a checkbox, a pin-to-top area and a drag
 * handle. The constructor wires three inputs. A touch-down on the handle passes this holder to
 * ItemEventListener.onItemStateChanged, a tap on the pin area passes the view and position to
 * onItemClick, and checkbox changes go to CheckedChangeListener. As a DragStateListener, it
 * darkens its background when a drag starts and clears it when the drag ends.
 */
package com.brilazo.stockpal.holder;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.listener.CheckedChangeListener;
import com.brilazo.stockpal.listener.ItemEventListener;
import com.brilazo.stockpal.listener.touch.DragStateListener;

public class StockViewHolder extends RecyclerView.ViewHolder implements DragStateListener{
    public View checkboxArea;
    public View stickTopLayout;
    public View dragLayout;
    public CheckBox checkBox;
    public TextView stockNameText;
    public TextView stockCodeText;
    public ImageView stickTopIcon;
    public ImageView dragIcon;

    public StockViewHolder(View itemView, final ItemEventListener itemListener,final CheckedChangeListener checkedListener) {
        super(itemView);
        checkboxArea= itemView.findViewById(R.id.re_checkbox);
        stickTopLayout = itemView.findViewById(R.id.lin_stick_top);
        dragLayout = itemView.findViewById(R.id.lin_drag);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        stockNameText = (TextView) itemView.findViewById(R.id.tv_stock);
        stockCodeText = (TextView) itemView.findViewById(R.id.tv_stock_code);
        stickTopIcon = (ImageView) itemView.findViewById(R.id.iv_stick_top);
        dragIcon = (ImageView) itemView.findViewById(R.id.iv_drag);

        // Only ACTION_DOWN is reported, so the listener hears of the drag as soon as the handle is
        // touched, before any movement.
        dragLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    itemListener.onItemStateChanged(StockViewHolder.this);
                }
                // Returning false leaves the event unconsumed, so the handle view and its parents
                // still get it.
                return false;
            }
        });

        stickTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(v, getPosition());
            }
        });

        // This listener is attached once in the constructor. CompoundButton calls it on every
        // state change, including setChecked during binding, so the listener also hears changes
        // that the adapter makes.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                checkedListener.onCheckedChanged(compoundButton,isChecked, getPosition());
            }
        });
    }

    @Override
    public void onDragStart() {
        // The fixed dark colour marks the row being dragged until onDragEnd clears it.
        itemView.setBackgroundColor(Color.parseColor("#101419"));
    }

    @Override
    public void onDragEnd() {
        // Clears the drag highlight, so neither this row nor a row it is recycled for keeps it.
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
