package libversion;

/**
 * A library's name and version, one entry of the version header.
 */
public abstract class LibraryInfo {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
