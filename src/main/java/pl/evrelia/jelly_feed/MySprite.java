/*
 * Wraps one linearly filtered texture in a Sprite sized in game units, with its rotation origin at
 * the centre or at a given fraction of its size. Each draw call sets rotation, position and scale
 * before drawing. dispose releases the texture.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class MySprite 
	{
    private Texture texture;
    private Sprite sprite;
	private float sizeX;
	private float sizeY;
    private float alpha = 1.0f;

    public MySprite(String textureFile, float size_x, float size_y) {
    	texture = new Texture(Gdx.files.internal(textureFile));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sprite = new Sprite(texture);

        sizeX = size_x;
        sizeY = size_y;
        sprite.setSize(size_x,size_y);
		sprite.setOrigin(sprite.getWidth() / 2.0f, sprite.getHeight() / 2.0f);                        
    }
    
    
    /**
     * originX and originY are fractions of the size; 0.5 and 0 put the pivot at the bottom centre.
     */
    public MySprite(String textureFile, float size_x, float size_y, float originX, float originY) {
    	texture = new Texture(Gdx.files.internal(textureFile));
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sprite = new Sprite(texture);
        
        sizeX = size_x;
        sizeY = size_y;
        sprite.setSize(size_x,size_y);
		sprite.setOrigin(sprite.getWidth()*originX, sprite.getHeight()*originY);                        
    }
    
    public float getSize() {
    	// Average of the two sizes; .171 by .128 gives about 0.15.
    	return (sizeX+sizeY)/2.f;
    }
    
    public Sprite getSprite() {
    	return sprite;
    }
    
    public void draw (SpriteBatch batch, float angle, float x, float y, float scaleX, float scaleY, float xOrigin, float yOrigin) {
        sprite.setRotation(angle);
		// xOrigin and yOrigin are fractions of the size, so 0.5 and 0.5 centre the sprite on x and
		// y.
		sprite.setPosition(x - sprite.getWidth() * xOrigin, y - sprite.getHeight() * yOrigin);
		sprite.setScale(scaleX, scaleY);
		// Full alpha uses the plain draw; any other value is applied to the draw as an alpha
		// modulation.
		if(alpha==1.0f)
			sprite.draw(batch);
		else
			sprite.draw(batch,alpha);
	}
    
    public void setAlpha(float alpha) {
    	this.alpha = alpha;
    }
    
	public void dispose () {
		texture.dispose();
	}
}
