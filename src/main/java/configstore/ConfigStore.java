package configstore;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

/**
 * The measurement config store: one shared instance whose supplier memoizes the entry holding
 * the service object (the app sets none, so it holds null).
 */
public final class ConfigStore {
    public static final ConfigStore INSTANCE = new ConfigStore();

    public final Supplier<Entry> supplier = Suppliers.memoize(Entry::new);

    public static final class Entry {
        volatile Object value;

        public Object getValue() {
            return value;
        }
    }
}
