/*
 * Single-method strategy that derives a name string from a VideoConfigItem.
 */
package app.model;

import app.diagnostics.config.VideoConfigItem;

public interface NameResolver {
    String resolveName(VideoConfigItem configItem);
}
