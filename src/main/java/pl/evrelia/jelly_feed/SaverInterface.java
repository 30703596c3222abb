/*
 * Contract for storing and reading back a JSON string, implemented by Saver.
 */
package pl.evrelia.jelly_feed;

public interface SaverInterface {

	void save(String json);

	String load();
}
