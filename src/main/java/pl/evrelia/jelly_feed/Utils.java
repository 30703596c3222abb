/*
 * Dashed-line drawing helpers on a libGDX ShapeRenderer. A dashed rectangle is drawn as four
 * dashed lines, and each line is split into evenly spaced filled segments.
 */
package pl.evrelia.jelly_feed;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

public class Utils {
    /**
     * Sides are stretched by half the line width past the corners so that, with cornerA at the
     * lower left, thick sides meet cleanly at the corners.
     */
    public static void drawDashedRect(ShapeRenderer shapeRenderer, Vector2 cornerA, Vector2 cornerB, float gapSize, float dashSize, float lineWidthInPixels) {
        drawDashedLine(shapeRenderer, cornerA.x, cornerA.y - lineWidthInPixels / 2, cornerA.x, cornerB.y + lineWidthInPixels / 2, gapSize, dashSize, lineWidthInPixels);
        drawDashedLine(shapeRenderer, cornerA.x - lineWidthInPixels / 2, cornerA.y, cornerB.x + lineWidthInPixels / 2, cornerA.y, gapSize, dashSize, lineWidthInPixels);
        drawDashedLine(shapeRenderer, cornerB.x, cornerA.y - lineWidthInPixels / 2, cornerB.x, cornerB.y + lineWidthInPixels / 2, gapSize, dashSize, lineWidthInPixels);
        drawDashedLine(shapeRenderer, cornerA.x - lineWidthInPixels / 2, cornerB.y, cornerB.x + lineWidthInPixels / 2, cornerB.y, gapSize, dashSize, lineWidthInPixels);
    }

    public static void drawDashedLine(ShapeRenderer shapeRenderer, float x1, float y1, float x2, float y2, float gapSize, float dashSize, float lineWidthInPixels) {
        // Counts the whole dash periods that fit, and the fractions below spread any leftover
        // length across them. A line shorter than gapSize + dashSize gets zero dashes and draws
        // nothing.
        int dashes = (int) (Vector2D.distance(x1, y1, x2, y2) / (gapSize + dashSize));
        // Opens its own Filled batch for each line, so the renderer must not already be drawing.
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (int i = 0; i < dashes; i++) {
            float alpha = (float) i / (float) dashes;
            // Dash i spans from fraction i/dashes to (i + dash share)/dashes. For example, length
            // 100, gap 5 and dash 15 give 5 periods of 20, with dashes at 0–15, 20–35 and so on.
            float beta = (i + dashSize / (gapSize + dashSize)) / dashes;
            shapeRenderer.rectLine(x1 + (x2 - x1) * alpha, y1 + (y2 - y1) * alpha, x1 + (x2 - x1) * beta, y1 + (y2 - y1) * beta, lineWidthInPixels);
        }
        shapeRenderer.end();
    }
}
