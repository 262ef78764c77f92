// Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), written from this app's callers.
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of one list row. Called once for each row view the list creates.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
