/*
 * Footer row for a paged list that shows a loading panel, an error panel or an end panel inside
 * one item view. Each show method makes the item view visible, turns on one panel and turns off
 * the others, so only one panel is ever visible. The hide and reset methods hide the whole footer.
 * The reload button's listener is set from outside through setReloadListener.
 */
package com.brilazo.stockpal.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.stockpal.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    View loadingLayout;
    View errorLayout;
    View endLayout;
    TextView errorText;
    View reloadButton;
    /**
     * Shown when showError gets null or empty text. It is an empty string, so in that case the
     * error panel shows no message.
     */
    String defaultError;

    public FooterViewHolder(View itemView) {
        super(itemView);
        // A view inflated without a parent has no params; these keep the footer full width.
        if (itemView.getLayoutParams() == null) {
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        loadingLayout = itemView.findViewById(R.id.loading_layout);
        errorLayout = itemView.findViewById(R.id.error_layout);
        endLayout = itemView.findViewById(R.id.end_layout);
        errorText = (TextView) itemView.findViewById(R.id.tv_err_msg);
        reloadButton = itemView.findViewById(R.id.reload);
        defaultError = "";
    }


    /**
     * Turns the item view back on first, because hideAll or reset may have set it to gone.
     */
    public void showLoading() {
        itemView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }

    public void setReloadListener(View.OnClickListener clickListener) {
        reloadButton.setOnClickListener(clickListener);
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so either value falls back to
     * defaultError.
     */
    public void showError(String errorMsg) {
        itemView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(errorMsg)) {
            errorText.setText(errorMsg);
        } else {
            errorText.setText(defaultError);
        }
    }

    /**
     * Hides the item view and all three panels, so a later show call only has to turn on its own
     * panel.
     */
    public void hideAll() {
        itemView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }

    /**
     * Leaves the footer in the same hidden state as hideAll, so a recycled footer starts with
     * nothing visible.
     */
    public void reset() {
        itemView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        endLayout.setVisibility(View.GONE);
    }

}
