/*
 * Singleton ServiceSupplier whose getService returns the current value held by
 * ConfigStore.INSTANCE's supplier, read on every call.
 */
package app.measurement.bridge;

import configstore.ConfigStore;

public final class AppServiceProvider implements ServiceSupplier {
    public static final AppServiceProvider instance = new AppServiceProvider();

    @Override
    public final Object getService() {
        ConfigKey<Long> key = ConfigKeys.SERVICE_KEY;
        return ConfigStore.INSTANCE.supplier.get().getValue();
    }
}
