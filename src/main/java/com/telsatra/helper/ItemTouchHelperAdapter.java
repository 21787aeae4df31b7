package com.telsatra.helper;

/**
 * Implemented by a list adapter so that drag and swipe gestures can reorder or remove its items.
 */
public interface ItemTouchHelperAdapter {
    /**
     * call when an item has been dismissed by swiping.
     * @param position position of the item being dismissed
     */
    void onItemDismiss(int position);
    /**
     * Called when an item has been moved, changing the
     * original adapter and underlying data.
     * @param originposition start position of the item
     * @param targetposition end position of the item
     */
    boolean onItemMove(int originposition, int targetposition);
}
