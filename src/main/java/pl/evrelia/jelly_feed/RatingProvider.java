/*
 * Lets shared game code ask the platform to open a store page.
 */
package pl.evrelia.jelly_feed;

public interface RatingProvider {

	void openPlayStore(String str);
}
