/*
 * Component factory that builds a LibraryVersionRegistry from the container's set of LibraryInfo
 * and the process-wide LibraryRegistry.
 */
package libversion;

import java.util.Set;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionComponent implements ComponentFactory<LibraryVersionRegistry> {
    public static final LibraryVersionComponent INSTANCE = new LibraryVersionComponent();

    @Override
    public final LibraryVersionRegistry create(ComponentContainer container) {
        Set<LibraryInfo> set = container.setOf(LibraryInfo.class);
        LibraryRegistry registry = LibraryRegistry.instance;
        // Double-checked creation on the volatile field: the first caller creates a hash-set
        // registry under the class lock, and later callers reuse it without locking.
        if (registry == null) {
            synchronized (LibraryRegistry.class) {
                registry = LibraryRegistry.instance;
                if (registry == null) {
                    registry = new LibraryRegistry(0);
                    LibraryRegistry.instance = registry;
                }
            }
        }
        return new LibraryVersionRegistry(set, registry);
    }
}
