// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), written from this app's callers.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows open a menu of buttons when swiped left. Each row from the adapter is
 * wrapped in a {@link SwipeMenuLayout}. A touch that moves left past the touch slop, more
 * horizontally than vertically, drags the row; on release it opens when more than half the menu
 * shows and closes otherwise. While a menu is open, a touch anywhere but on that menu closes it
 * and is used up. Other touches reach the ListView as usual, so item clicks and scrolling work.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning true keeps the menu open; false closes it. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        /** A swipe starts on the row at position. */
        void onSwipeStart(int position);

        /** The swipe on the row at position ends (the finger is lifted). */
        void onSwipeEnd(int position);
    }

    private static final int MODE_WAIT = 0;
    private static final int MODE_SWIPE = 1;
    private static final int MODE_PASS = 2;
    private static final int MODE_BLOCK = 3;

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private Interpolator closeInterpolator;
    private int mode = MODE_WAIT;
    private float downX;
    private float downY;
    private SwipeMenuLayout touchRow;
    private SwipeMenuLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        this.closeInterpolator = interpolator;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            touchRow = rowAt(pointToPosition((int) downX, (int) downY));
            mode = MODE_WAIT;
            if (openRow != null) {
                if (touchRow == openRow && downX >= openRow.getRight() - openRow.getMenuWidth()) {
                    // Goes to the open menu's buttons.
                    mode = MODE_PASS;
                } else {
                    closeOpenRow();
                    mode = MODE_BLOCK;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mode == MODE_WAIT) {
                float dx = downX - ev.getX();
                float dy = Math.abs(ev.getY() - downY);
                if (dx > touchSlop && dy < dx && touchRow != null && touchRow.getMenuWidth() > 0) {
                    startSwipe(ev);
                } else if (dy > touchSlop || -dx > touchSlop) {
                    mode = MODE_PASS;
                }
            }
            if (mode == MODE_SWIPE) {
                touchRow.setOffset((int) (downX - ev.getX()));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mode == MODE_SWIPE) {
                mode = MODE_WAIT;
                endSwipe();
                return true;
            }
            break;
        default:
            break;
        }
        if (mode == MODE_SWIPE || mode == MODE_BLOCK) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private SwipeMenuLayout rowAt(int position) {
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    private void startSwipe(MotionEvent ev) {
        mode = MODE_SWIPE;
        // The list drops its pressed row and pending item click.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        touchRow.startDrag();
        if (swipeListener != null) {
            swipeListener.onSwipeStart(touchRow.position);
        }
    }

    private void endSwipe() {
        if (swipeListener != null) {
            swipeListener.onSwipeEnd(touchRow.position);
        }
        // Opens on distance alone; the library also opens on a fling even when less than half the
        // menu shows.
        if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
            touchRow.open();
            openRow = touchRow;
        } else {
            touchRow.close(closeInterpolator, true);
        }
    }

    private void closeOpenRow() {
        if (openRow != null) {
            openRow.close(closeInterpolator, true);
            openRow = null;
        }
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        boolean keepOpen = menuItemClickListener != null
                && menuItemClickListener.onMenuItemClick(row.position, row.menu, index);
        if (!keepOpen) {
            row.close(closeInterpolator, true);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    /** Hands the caller's rows to the list, each wrapped with its menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null) {
                row = new SwipeMenuLayout(getContext(), SwipeMenuListView.this);
            }
            row.setContentView(content);
            if (row.menu == null && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                row.setMenu(menu);
            }
            if (row.position != position) {
                // A reused row now shows another item: its menu starts closed.
                if (row.isOpen() || row.getScrollX() != 0) {
                    row.close(closeInterpolator, false);
                }
                if (openRow == row) {
                    openRow = null;
                }
                row.position = position;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
