package libversion;

import java.util.Set;

import components.Container;
import components.InstanceFactory;
import components.ScopedContainer;

public final class LibraryVersionComponent implements InstanceFactory {
    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override // components.InstanceFactory
    public final Object create(Container container) {
        // Collects every LibraryInfo registered in the container; these form the fixed part of the
        // header.
        Set set = ((ScopedContainer) container).getAll(LibraryInfo.class);
        LibraryRegistry registry = LibraryRegistry.instance;
        // Double-checked lazy creation; the volatile instance field makes the second read inside
        // the lock see another thread's write.
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                registry = LibraryRegistry.instance;
                if (registry == null) {
                    // Kind 0 gives a plain hash set, so registrations have no set order.
                    registry = new LibraryRegistry(0);
                    LibraryRegistry.instance = registry;
                }
            }
        }
        return new LibraryVersionRegistry(set, registry);
    }
}
