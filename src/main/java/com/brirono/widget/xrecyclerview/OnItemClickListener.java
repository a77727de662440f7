/*
 * Callbacks for taps and long presses on data rows, with positions counted within the wrapped
 * adapter.
 */
package com.brirono.widget.xrecyclerview;

/**
 * recyclerView 条目监听
 */
public interface OnItemClickListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
