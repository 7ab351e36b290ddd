package ru.rennorio.pikabuclient.ui.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Recycler view that hands its scroll events to every listener added, not just one.
 */
public class MultipleScrollListenerRecyclerView extends RecyclerView {

    public MultipleScrollListenerRecyclerView(Context context) {
        super(context);
    }

    public MultipleScrollListenerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScrollListener(OnScrollListener listener) {
        addOnScrollListener(listener);
    }

    public void removeScrollListener(OnScrollListener listener) {
        removeOnScrollListener(listener);
    }
}
