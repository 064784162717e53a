/*
 * Value type that pairs a library name with a version string; the constructor requires both to be
 * non-null.
 */
package libversion;

import java.util.Objects;

import javax.annotation.Nonnull;

public final class LibraryVersion extends LibraryInfo {
    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        Objects.requireNonNull(libraryName, "Null libraryName");
        this.libraryName = libraryName;
        Objects.requireNonNull(version, "Null version");
        this.version = version;
    }

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality accepts any LibraryInfo with an equal name and version, not only a
        // LibraryVersion, so mixed instances can match in a set.
        if (obj instanceof LibraryInfo) {
            LibraryInfo libraryInfo = (LibraryInfo) obj;
            if (this.libraryName.equals(libraryInfo.getLibraryName()) && this.version.equals(libraryInfo.getVersion())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Multiplication binds before XOR, so this is ((nameHash ^ 1000003) * 1000003) ^
        // versionHash, wrapping on int overflow; equal names and versions give equal hashes, as
        // equals requires.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    public String toString() {
        // Produces, for example, LibraryVersion{libraryName=core, version=1.0}.
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        return builder.append(this.version).append("}").toString();
    }
}
