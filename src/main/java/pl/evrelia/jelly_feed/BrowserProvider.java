/*
 * Lets shared code ask an implementation to open a given location.
 */
package pl.evrelia.jelly_feed;

public interface BrowserProvider {
	public void openURL(String location);
}
