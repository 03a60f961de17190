/*
 * Recycler view that drops its adapter once it is removed from its window, so a detached view no
 * longer holds that adapter.
 */
package com.mivorio.dev554305.app760881;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass teardown; passing true makes RecyclerView remove and recycle
        // its current views while the null adapter goes in.
        swapAdapter(null, true);
    }
}
