/*
 * Adapts a scroll-changed listener into a Runnable so the same check can be posted to a Handler;
 * run() only calls onScrollChanged().
 */
package ru.rennorio.pikabuclient.image;

import android.view.ViewTreeObserver;

final class ScrollRunnable implements Runnable {
    private final ViewTreeObserver.OnScrollChangedListener listener;

    private ScrollRunnable(ViewTreeObserver.OnScrollChangedListener listener) {
        this.listener = listener;
    }

    static Runnable wrap(ViewTreeObserver.OnScrollChangedListener listener) {
        return new ScrollRunnable(listener);
    }

    @Override
    public void run() {
        listener.onScrollChanged();
    }
}
