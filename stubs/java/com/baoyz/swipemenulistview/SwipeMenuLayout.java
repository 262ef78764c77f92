// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), written from this app's callers.
package com.baoyz.swipemenulistview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a {@link SwipeMenuListView}: child 0 is the adapter's row view at the full row width,
 * child 1 is the menu, a horizontal LinearLayout holding one clickable TextView per menu item.
 * The menu sits past the right edge; swiping scrolls the row left by up to the menu's width.
 */
public class SwipeMenuLayout extends LinearLayout {

    private static final int CLOSE_DURATION = 200;

    private final SwipeMenuListView listView;
    private final LinearLayout menuView;
    private View contentView;
    private boolean open;
    private ValueAnimator closeAnimator;
    SwipeMenu menu;
    int position = -1;

    SwipeMenuLayout(Context context, SwipeMenuListView listView) {
        super(context);
        this.listView = listView;
        setOrientation(HORIZONTAL);
        setBaselineAligned(false);
        menuView = new LinearLayout(context);
        menuView.setOrientation(HORIZONTAL);
        menuView.setVisibility(INVISIBLE);
        addView(menuView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
    }

    public View getContentView() {
        return contentView;
    }

    public LinearLayout getMenuView() {
        return menuView;
    }

    /** True from the moment the menu is opened until a close starts. */
    public boolean isOpen() {
        return open;
    }

    int getMenuWidth() {
        return menuView.getLayoutParams().width;
    }

    void setContentView(View view) {
        if (view == contentView) {
            return;
        }
        if (contentView != null) {
            removeView(contentView);
        }
        ViewGroup.LayoutParams old = view.getLayoutParams();
        int height = old != null && old.height >= 0 ? old.height : LayoutParams.WRAP_CONTENT;
        contentView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
    }

    void setMenu(SwipeMenu menu) {
        this.menu = menu;
        menuView.removeAllViews();
        int width = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            // Each button is a bare TextView with the title. The library builds each item as a
            // vertical layout that can also show an icon.
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setGravity(Gravity.CENTER);
            if (item.titleSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            }
            button.setTextColor(item.titleColor);
            button.setBackground(item.background);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            width += item.width;
        }
        menuView.getLayoutParams().width = width;
        menuView.requestLayout();
    }

    /** Scrolls the row left by offset pixels, kept between 0 and the menu width. */
    void setOffset(int offset) {
        scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
    }

    void startDrag() {
        finishClose();
        menuView.setVisibility(VISIBLE);
    }

    void open() {
        finishClose();
        open = true;
        menuView.setVisibility(VISIBLE);
        // Jumps straight to fully open; the library scrolls the menu open with an animation.
        setOffset(getMenuWidth());
    }

    /**
     * Closes the menu. The open flag and the menu's visibility change at once; the row then scrolls
     * back with the given interpolator, right away when animate is false, or at the latest on the
     * row's next layout.
     */
    void close(Interpolator interpolator, boolean animate) {
        finishClose();
        open = false;
        menuView.setVisibility(INVISIBLE);
        closeAnimator = ValueAnimator.ofInt(getScrollX(), 0);
        closeAnimator.setDuration(CLOSE_DURATION);
        if (interpolator != null) {
            closeAnimator.setInterpolator(interpolator);
        }
        closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        closeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setOffset(0);
            }
        });
        closeAnimator.start();
        if (!animate) {
            finishClose();
        }
    }

    private void finishClose() {
        ValueAnimator animator = closeAnimator;
        closeAnimator = null;
        if (animator != null) {
            animator.end();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!open) {
            finishClose();
        }
    }
}
