package libversion;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class LibraryRegistry {
    /**
     * Shared singleton, created lazily by LibraryVersionComponent.
     */
    public static volatile LibraryRegistry instance;
    public final Set<LibraryInfo> libraries;

    /**
     * Locks the registry object and the libraries set that readers lock on.
     */
    public synchronized void unregister(LibraryInfo library) {
        synchronized (this.libraries) {
            this.libraries.remove(library);
        }
    }

    // Kind 1 keeps insertion order, any other kind uses a plain hash set
    public LibraryRegistry(int kind) {
        switch (kind) {
            case 1:
                this.libraries = new LinkedHashSet<>();
                break;
            default:
                this.libraries = new HashSet<>();
                break;
        }
    }
}
