/*
 * Lets shared code pass a string to platform code for sharing.
 */
package pl.evrelia.jelly_feed;

public interface ShareProvider {

	void share(String str);
}
