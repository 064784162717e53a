/*
 * Builds component definitions that add a LibraryVersion to the container's set of LibraryInfo,
 * with either a fixed version or one computed from a Context.
 */
package libversion;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionFactory {

    public interface VersionNameProvider<T> {
        String getVersion(T t);
    }

    public static Component<?> createComponent(String libraryName, String version) {
        LibraryVersion libraryVersion = new LibraryVersion(libraryName, version);
        // Both component specs built here go into the set of LibraryInfo.
        Component.Builder<LibraryInfo> builder = Component.intoSetBuilder(LibraryInfo.class);
        // The LibraryVersion is created once, here, and the factory returns that same instance on
        // every request.
        builder.factory(container -> libraryVersion);
        return builder.build();
    }

    public static Component<?> createComponentWithContext(String libraryName, VersionNameProvider<Context> versionNameProvider) {
        Component.Builder<LibraryInfo> builder = Component.intoSetBuilder(LibraryInfo.class);
        // Declaring Context as required lets LibraryVersionProvider fetch it from the container.
        builder.add(Dependency.required(Context.class));
        builder.factory(new LibraryVersionProvider(libraryName, versionNameProvider));
        return builder.build();
    }
}
