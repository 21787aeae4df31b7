package com.telsatra.helper;

/**
 * Interface notifying an item ViewHolder of relevant callbacks from {@link ItemTouchHelper.Callback}.
 */
public interface ItemTouchHelperViewHolder {
    /**
     * Called when the item has been selected.
     */
    void onItemSelected();

    /**
     * Called when the {@link ItemTouchHelper} has completed the
     * drag or swipe the item, the UI will be restored to the original state.
     */
    void onItemClear();
}
