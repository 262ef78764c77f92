package com.brilazo.stockpal.listener.touch;

/**
 * Told by ItemTouchCallback each time a dragged row passes another one.
 */
public interface ItemMoveListener {
    /**
     * @param fromPosition adapter position of the dragged row
     * @param toPosition   adapter position it moves to
     */
    void onItemMove(int fromPosition, int toPosition);
}
