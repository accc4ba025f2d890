/*
 * Ranks camera preview sizes for a preview that is scaled to cover the viewfinder and then
 * cropped, and places that scaled preview centred on it. getScore feeds the ordering in
 * PreviewScalingStrategy, and scalePreview gives the rectangle to draw in.
 */
package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

public class CenterCropStrategy extends PreviewScalingStrategy {
    private static final String TAG = CenterCropStrategy.class.getSimpleName();

    @Override
    protected float getScore(Size size, Size desired) {
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }
        Size scaledPreview = size.scaleCrop(desired);
        float scaleRatio = scaledPreview.width * 1f / size.width;
        // Upscaling scores below an equal downscale. A 320x240 preview scaled to 640x480 has ratio
        // 2, which gives 0.5^1.1 ≈ 0.467, while the 1280x960 downscale scores 0.5.
        if (scaleRatio > 1f) {
            scaleRatio = (float) Math.pow(1f / scaleRatio, 1.1d);
        }
        // This is the area of the scaled preview over the viewfinder's area. It is cubed below, so
        // any cropped area lowers the score sharply.
        float cropRatio = (scaledPreview.width * 1f / desired.width) * (scaledPreview.height * 1f / desired.height);
        return scaleRatio * (1f / cropRatio / cropRatio / cropRatio);
    }

    @Override
    public Rect scalePreview(Size previewSize, Size viewfinderSize) {
        Size scaledPreview = previewSize.scaleCrop(viewfinderSize);
        Log.i(TAG, "Preview: " + previewSize + "; Scaled: " + scaledPreview + "; Want: " + viewfinderSize);
        // Each side gets half the overflow, with integer division. 1280x720 into 640x480 scales to
        // 853x480, so hMarg is 106 and the rect runs from -106 to 747.
        int hMarg = (scaledPreview.width - viewfinderSize.width) / 2;
        int vMarg = (scaledPreview.height - viewfinderSize.height) / 2;
        return new Rect(-hMarg, -vMarg, scaledPreview.width - hMarg, scaledPreview.height - vMarg);
    }
}
