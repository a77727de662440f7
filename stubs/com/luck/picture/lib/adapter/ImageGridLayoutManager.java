package com.luck.picture.lib.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Stand-in for the picker library's grid layout manager: a plain GridLayoutManager.
 */
public class ImageGridLayoutManager extends GridLayoutManager {

    public ImageGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
