/*
 * Single-method contract through which other code obtains a version string.
 */
package pl.evrelia.jelly_feed;

public interface VersionProvider {
    public String getVersion();
}
