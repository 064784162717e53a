package components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import inject.DeferredHandle;

/** Holds the handlers given before the value arrives and runs them when it is set. */
public final class LazyDeferredProvider<T> implements DeferredHandle<T> {

    private final List<Deferred.DeferredHandler<T>> waiting = new ArrayList<>();
    private Provider<T> provider;

    public void onAvailable(Deferred.DeferredHandler<T> handler) {
        Provider<T> available;
        synchronized (this) {
            available = provider;
            if (available == null) {
                waiting.add(handler);
            }
        }
        if (available != null) {
            handler.handle(available);
        }
    }

    public void set(Provider<T> value) {
        List<Deferred.DeferredHandler<T>> handlers;
        synchronized (this) {
            provider = value;
            handlers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Deferred.DeferredHandler<T> handler : handlers) {
            handler.handle(value);
        }
    }
}
