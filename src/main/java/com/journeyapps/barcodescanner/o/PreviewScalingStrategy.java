/*
 * Base for choosing how to scale a camera preview. Subclasses score each candidate size against
 * the viewfinder, and the shared code sorts the candidates by that score and takes the best.
 */
package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewScalingStrategy {
    private static final String TAG = PreviewScalingStrategy.class.getSimpleName();

    protected abstract float getScore(Size size, Size desired);

    public List<Size> getBestPreviewOrder(List<Size> sizes, final Size desired) {
        if (desired == null) {
            // Without a target size the list comes back in its given order.
            return sizes;
        }
        Collections.sort(sizes, new Comparator<Size>() {
            public int compare(Size first, Size second) {
                // Comparing second before first sorts descending, best score first. The list
                // passed in is sorted in place and returned, and Collections.sort is stable, so
                // equal scores keep their input order.
                return Float.compare(getScore(second, desired), getScore(first, desired));
            }
        });
        return sizes;
    }

    public abstract Rect scalePreview(Size previewSize, Size viewfinderSize);

    public Size getBestPreviewSize(List<Size> sizes, Size desired) {
        // The return value is ignored because the in-place sort has already reordered sizes.
        getBestPreviewOrder(sizes, desired);
        Log.i(TAG, "Viewfinder size: " + desired);
        Log.i(TAG, "Preview in order of preference: " + sizes);
        // Needs a non-empty list; with a null desired size this is simply the first entry given.
        return sizes.get(0);
    }
}
