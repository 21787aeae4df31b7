/*
 * Declares one callback, onLoadMore, with no arguments and no result.
 */
package com.telsatra.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
