package support;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import crashlytics.DeferredLogger;

/** Hands a string to the logger once it is available (kind 2: the user id). */
public final class DeferredStringAction implements Deferred.DeferredHandler<DeferredLogger> {

    public final String value;
    public final int kind;

    public DeferredStringAction(String value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void handle(Provider<DeferredLogger> provider) {
        provider.get().setUserId(value);
    }
}
