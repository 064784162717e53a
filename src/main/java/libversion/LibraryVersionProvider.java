package libversion;

import android.content.Context;

import components.Container;
import components.InstanceFactory;
import components.ScopedContainer;

public final class LibraryVersionProvider implements InstanceFactory {
    public final String libraryName;
    public final LibraryVersionFactory.VersionNameProvider<Context> nameProvider;

    public LibraryVersionProvider(String libraryName, LibraryVersionFactory.VersionNameProvider<Context> versionNameProvider) {
        this.libraryName = libraryName;
        this.nameProvider = versionNameProvider;
    }

    @Override // components.InstanceFactory
    public final Object create(Container container) {
        // The version is resolved from the container's Context each time this factory runs.
        return new LibraryVersion(this.libraryName, this.nameProvider.getVersion((Context) ((ScopedContainer) container).get(Context.class)));
    }
}
