/*
 * Links an ItemTouchHelper to the list. A startDrag selects a holder, so onSelectedChanged calls
 * its onDragStart. Each time the dragged row crosses another, onMove passes both adapter positions
 * to the ItemMoveListener. On release, clearView calls onDragEnd. The only state is the listener
 * given at construction.
 */
package com.brilazo.stockpal.listener.touch;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Vertical drag-to-reorder without swiping. Drags start only through ItemTouchHelper.startDrag
 * (from a row's drag handle), not by long press.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener moveListener;

    public ItemTouchCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With this false, a drag begins only when code calls startDrag.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // No swipe directions are set.
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * Every move is reported and accepted, so the listener must move the row in its data.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        moveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper the move happened, so the listener must update the
        // adapter, e.g. with notifyItemMoved, or the rows and the data go out of step.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Swiping is disabled.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Going back to idle passes a null holder, which fails the instanceof test, so only the
        // start of a drag is reported here.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragStart();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super restores the view's drawing state before the holder is told the drag ended.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragStateListener) {
            ((DragStateListener) viewHolder).onDragEnd();
        }
    }
}
