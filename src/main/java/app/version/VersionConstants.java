/*
 * Holds a single boxed Integer version code constant.
 */
package app.version;

public final class VersionConstants {

  public static final Integer VERSION_CODE = 19;
}
