package ru.rennorio.pikabuclient.storagefeed.source;

import io.reactivex.ObservableEmitter;

import ru.rennorio.pikabuclient.ui.Toggleable;

/**
 * Adapts the emitter to Toggleable so OfflineStorage.loadPosts can poll it during a long read;
 * isEnabled returns emitter.isDisposed() as is.
 */
final class CancellableEmitter implements Toggleable {

    private final ObservableEmitter emitter;

    private CancellableEmitter(ObservableEmitter emitter) {
        this.emitter = emitter;
    }

    static Toggleable of(ObservableEmitter emitter) {
        return new CancellableEmitter(emitter);
    }

    @Override public boolean isEnabled() {
        return emitter.isDisposed();
    }
}
