/*
 * Builds the user-agent string of library/version pairs. The static part is formatted once, at
 * construction, from the injected set. Any entries currently held in the shared LibraryRegistry
 * follow it.
 */
package libversion;

import com.google.firebase.platforminfo.UserAgentPublisher;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LibraryVersionRegistry implements UserAgentPublisher {
    public final LibraryRegistry registry;
    public final String versionString;

    public LibraryVersionRegistry(Set<LibraryInfo> set, LibraryRegistry registry) {
        this.versionString = formatVersions(set);
        this.registry = registry;
    }

    /**
     * Joins entries as name/version pairs separated by single spaces, in the set's iteration
     * order: core 1.0 and ui 2.1 give core/1.0 ui/2.1, and an empty set gives an empty string.
     */
    public static String formatVersions(Set<LibraryInfo> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<LibraryInfo> it = set.iterator();
        while (it.hasNext()) {
            LibraryInfo next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        Set<LibraryInfo> versionRegistrations;
        synchronized (this.registry.libraries) {
            versionRegistrations = Collections.unmodifiableSet(this.registry.libraries);
        }
        // With no dynamic entries the static string is returned alone, without a trailing space.
        if (versionRegistrations.isEmpty()) {
            return this.versionString;
        }
        Set<LibraryInfo> latestRegistrations;
        synchronized (this.registry.libraries) {
            latestRegistrations = Collections.unmodifiableSet(new LinkedHashSet<>(this.registry.libraries));
        }
        // Dynamic entries follow the static string after one space. Formatting iterates a copy
        // taken under the lock.
        return this.versionString + ' ' + formatVersions(latestRegistrations);
    }
}
