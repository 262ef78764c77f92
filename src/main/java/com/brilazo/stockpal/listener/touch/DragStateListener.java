/*
 * onDragStart fires when a drag picks the row up, onDragEnd when it is released.
 */
package com.brilazo.stockpal.listener.touch;

/**
 * Implemented by a ViewHolder that wants to know when ItemTouchCallback starts and ends dragging
 * it.
 */
public interface DragStateListener {
    void onDragStart();

    void onDragEnd();
}
