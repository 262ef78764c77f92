/*
 * Adds nothing to LinearLayoutManager: its one constructor passes the context on, so the layout is
 * the default vertical, top-to-bottom one.
 */
package com.brilazo.stockpal.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager for the search-history list; scrolling, smooth scrolling included,
 * is LinearLayoutManager's own.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    public SmoothLinearLayoutManager(Context context) {
        super(context);
    }
}
