package ru.rennorio.pikabuclient.storagefeed.source;

import c.b.g_2;

import ru.rennorio.pikabuclient.ui2.Toggleable;

/**
 * Adapts the emitter to Toggleable so OfflineStorage.loadPosts can poll it during a long read;
 * isEnabled returns emitter.b() as is.
 */
final class CancellableEmitter implements Toggleable {

    private final g_2 emitter;

    private CancellableEmitter(g_2 emitter) {
        this.emitter = emitter;
    }

    static Toggleable of(g_2 emitter) {
        return new CancellableEmitter(emitter);
    }

    @Override public boolean isEnabled() {
        return emitter.b();
    }
}
