// Replacement for SwipeMenuListView written for this project (stubs/swipemenulistview): fills the menu of each new row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
