/*
 * Reads the GL back buffer into a byte array and passes it through a native pixmap to libGDX's PNG
 * writer. The one static method reads from the GL context, so it must be called on the thread that
 * renders.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

public class ScreenshotFactory {

    /**
     * Writes the current frame, flipped upright, as a PNG file in local storage.
     */
    public static void saveScreenshot(String fileName) {
        int width = Gdx.graphics.getBackBufferWidth();
        int height = Gdx.graphics.getBackBufferHeight();
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        // The flip flag above has already put the rows upright, so the bytes go into the RGBA8888
        // pixmap unchanged, four per pixel.
        BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
        PixmapIO.writePNG(Gdx.files.local(fileName), pixmap);
        // The pixmap holds native memory, so it is released once it is written.
        pixmap.dispose();
    }
}
