package libversion;

import android.content.Context;

import components.ComponentSpec;
import components.ConstantFactory;
import components.DependencySpec;

public class LibraryVersionFactory {

    public interface VersionNameProvider<T> {
        String getVersion(T t);
    }

    public static ComponentSpec<?> createComponent(String libraryName, String version) {
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        ComponentSpec.Builder builder = ComponentSpec.builder(LibraryInfo.class);
        // Kind 1 is set on both component specs built here.
        builder.kind = 1;
        // The fixed name and version are wrapped as a constant instance, so no dependencies are
        // needed.
        builder.factory = new ConstantFactory(libraryVersion, 0);
        return builder.build();
    }

    public static ComponentSpec<?> createComponentWithContext(String libraryName, VersionNameProvider<Context> versionNameProvider) {
        ComponentSpec.Builder builder = ComponentSpec.builder(LibraryInfo.class);
        builder.kind = 1;
        // Declares Context as a dependency so that LibraryVersionProvider can fetch it when it
        // builds the version.
        builder.add(new DependencySpec(Context.class, 1, 0));
        builder.factory = new LibraryVersionProvider(libraryName, versionNameProvider);
        return builder.build();
    }
}
