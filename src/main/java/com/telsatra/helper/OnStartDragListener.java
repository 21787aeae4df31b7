package com.telsatra.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
    /**
     * Called when a view has been clicked and the drag operation has been started.
     * @param viewHolder represents the viewholder containing the view
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
