package locator;

import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

/**
 * Looks up the app's services in the Koin container that the Application starts.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    public static <T> T get(Class<T> type) {
        return KoinJavaComponent.get(type);
    }

    public static <T> T getService(Class<T> type) {
        return KoinJavaComponent.get(type);
    }

    public static <T> Lazy<T> requireService(Class<T> type) {
        return KoinJavaComponent.inject(type);
    }
}
