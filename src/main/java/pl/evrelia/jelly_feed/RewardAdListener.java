/*
 * Callback with one method for a granted reward and one for an error.
 */
package pl.evrelia.jelly_feed;

public interface RewardAdListener {

	void onReward();

	void onError();
}
