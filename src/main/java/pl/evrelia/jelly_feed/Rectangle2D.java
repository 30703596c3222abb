/*
 * Plain holder of two corner points, set together or assigned directly.
 */
package pl.evrelia.jelly_feed;

public class Rectangle2D {

	public Rectangle2D() {
	}

	public Rectangle2D(Vector2D cornerA, Vector2D cornerB) {
		this.cornerA = cornerA;
		this.cornerB = cornerB;
	}

	public Vector2D cornerA;
	public Vector2D cornerB;
}
