package com.syvivel.common.base.adapter;

import android.view.View;

/**
 * Row clicks from XRecyclerAdapter: the tapped view, the row's data and its position.
 */
public abstract class RecyclerItemCallback<T> {

    /**
     * Called only while position is still inside the adapter's data.
     */
    public void onItemClick(View view, T data, int position) {
    }

    /**
     * Returns whether the long click is consumed; by default it is, so no click follows it.
     */
    public boolean onItemLongClick(View view, T data, int position) {
        // Returning false lets the platform go on to a click.
        return true;
    }
}
