// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), written from this app's callers.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The items shown beside one list row when it is swiped open, in the order they were added.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /**
     * The context is ignored here; the library keeps it for getContext().
     */
    public SwipeMenu(Context context) {
    }

    /** Adds an item; its index is its place in the add order, starting at 0. */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
