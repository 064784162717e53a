package observers;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import crashlytics.DeferredCrashlytics;
import crashlytics.DeferredLogger;

/** Sets the logger of a DeferredCrashlytics once it is available. */
public final class LocationObserver implements Deferred.DeferredHandler<DeferredLogger> {

    public final DeferredCrashlytics target;

    public LocationObserver(DeferredCrashlytics target) {
        this.target = target;
    }

    @Override
    public void handle(Provider<DeferredLogger> provider) {
        target.providerRef.set(provider.get());
    }
}
