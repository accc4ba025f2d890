/*
 * Scores preview sizes for a preview stretched to fill the viewfinder exactly, penalising both
 * size mismatch and aspect distortion, and draws it over the whole viewfinder.
 */
package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

public class FitXYStrategy extends PreviewScalingStrategy {
    private static float absRatio(float ratio) {
        // Folds a ratio onto 1 and above, so 0.5 and 2 count as the same mismatch.
        return ratio < 1.0f ? 1.0f / ratio : ratio;
    }

    @Override
    protected float getScore(Size size, Size desired) {
        if (size.width <= 0 || size.height <= 0) {
            return 0.0f;
        }
        float width = size.width * 1.0f / desired.width;
        float height = size.height * 1.0f / desired.height;
        float scale = 1.0f / absRatio(width) / absRatio(height);
        // For 640x360 against 640x480 this is 1.78 / 1.33 ≈ 1.33. Combined with the 0.75 height
        // term, the score is about 0.32, against 1 for an exact match.
        float aspect = absRatio(size.width * 1.0f / size.height / (desired.width * 1.0f / desired.height));
        return scale * (1.0f / aspect / aspect / aspect);
    }

    @Override
    public Rect scalePreview(Size previewSize, Size viewfinderSize) {
        return new Rect(0, 0, viewfinderSize.width, viewfinderSize.height);
    }
}
