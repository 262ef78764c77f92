// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), written from this app's callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: its title, title size and colour, background and width.
 */
public class SwipeMenuItem {

    String title;
    Drawable background;
    int width;
    int titleSize;
    int titleColor = Color.BLACK;

    /**
     * The context is ignored here; the library keeps it to load resources given by id.
     */
    public SwipeMenuItem(Context context) {
    }

    /** Sets the background. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Sets the width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Sets the title size in sp; 0 keeps the default size. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /** Sets the title colour. */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
