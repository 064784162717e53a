/*
 * Component factory that creates a LibraryVersion on demand, taking the version from the
 * container's Context through the stored provider.
 */
package libversion;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LibraryVersionProvider implements ComponentFactory<LibraryInfo> {
    public final String libraryName;
    public final LibraryVersionFactory.VersionNameProvider<Context> nameProvider;

    public LibraryVersionProvider(String libraryName, LibraryVersionFactory.VersionNameProvider<Context> versionNameProvider) {
        this.libraryName = libraryName;
        this.nameProvider = versionNameProvider;
    }

    @Override
    public final LibraryInfo create(ComponentContainer container) {
        // A null version from the provider makes the LibraryVersion constructor throw
        // NullPointerException.
        return new LibraryVersion(this.libraryName, this.nameProvider.getVersion(container.get(Context.class)));
    }
}
