/*
 * Moves and draws one drifting background particle: a libGDX vector whose x and y are its
 * position, advanced by update and drawn by render. update mixes sine and cosine waves of a
 * per-particle counter into a size and depth factor, a heading and a speed. render reuses that
 * factor for scale, alpha and wrap-around placement with a parallax shift, so update must run
 * before the first render, or the sprite is scaled to zero.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Particle extends Vector2 {

	float dist;
	float distVariable;
	float speed = 0.0001f;
	Random random = new Random();
	float angle;
	int counter;
	Sprite sprite;

	public Particle(float x, float y, Sprite sprite, float dist) {
		super(x, y);
		this.sprite = sprite;
		// A random starting counter puts each particle at a different point of the wave cycles.
		this.counter = random.nextInt();
		this.dist = dist;
	}

	public boolean update() {
		counter++;
		// Four waves of amplitude 0.1 keep this within dist ± 0.4.
		distVariable = dist + (float) Math.sin(counter * 0.012) * 0.1f + (float) Math.cos(counter * 0.07) * 0.1f + (float) Math.sin(counter * 0.018) * 0.1f + (float) Math.cos(counter * 0.0021) * 0.1f;

		angle = (float) Math.sin(counter * 0.001) * 180f + (float) Math.cos(counter * 0.005) * 180f + (random.nextFloat() - 0.5f) * 10f
				+ (float) Math.sin(counter * 0.0014) * 180f + (float) Math.cos(counter * 0.00024) * 180f;
		speed = (float) Math.sin(counter * 0.00018) * 0.0005f + (float) Math.cos(counter * 0.00011) * 0.00015f;

		float dX = 0f;
		float dY = (float) (speed * Math.sin(Math.toRadians(angle)));

		this.add(distVariable * dX, distVariable * dY);
		// Pulls y toward 0.5: at y 0.9 and distVariable 1 this subtracts 0.00004.
		this.add(0, (0.5f - y) * 0.0001f * distVariable);

		return false;
	}

	public void render(SpriteBatch batch, float cameraViewportWidth, float xOffset) {
		float parallaxShift = xOffset * dist;
		sprite.setScale(distVariable);
		float width = sprite.getWidth() * distVariable;
		float drawX = convertWidth2Screen(x, cameraViewportWidth) + parallaxShift;
		// wrap around the visible area, including the sprite's own size
		if (drawX < 0)
			drawX = cameraViewportWidth + width - ((-drawX) % (cameraViewportWidth + width));
		else
			drawX = drawX % (cameraViewportWidth + width);

		float drawY = y;
		if (drawY < 0)
			drawY = 1 + width - ((-drawY) % (1 + width));
		else
			drawY = drawY % (1 + width);

		sprite.setPosition(drawX, drawY);
		sprite.setAlpha(Math.max(0.1f, Math.min(1f, distVariable)));
		sprite.draw(batch);
	}

	private float convertWidth2Screen(double x, float viewportWidth) {
		// Centres a span WIDTH_ASPECT wide in viewportWidth; a width of 2 adds about 0.333.
		return (float) ((viewportWidth - BaseJellyScreen.WIDTH_ASPECT) / 2F + x);
	}
}
