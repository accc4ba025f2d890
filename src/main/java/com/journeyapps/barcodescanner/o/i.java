package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

public class i extends l {
    private static final String b = i.class.getSimpleName();

    @Override
    protected float a(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2) {
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }
        com.journeyapps.barcodescanner.Size scaledPreview = size.scaleCrop(size2);
        float f = (1f * ((float) scaledPreview.width)) / ((float) size.width);
        if (f > 1f) {
            f = (float) Math.pow((double) (1f / f), 1.1d);
        }
        float f2 = ((1f * ((float) scaledPreview.width)) / ((float) size2.width)) * ((1f * ((float) scaledPreview.height)) / ((float) size2.height));
        return f * (1f / f2 / f2 / f2);
    }

    @Override
    public Rect b(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2) {
        com.journeyapps.barcodescanner.Size scaledPreview = size.scaleCrop(size2);
        Log.i(b, "Preview: " + size + "; Scaled: " + scaledPreview + "; Want: " + size2);
        int hMarg = (scaledPreview.width - size2.width) / 2;
        int vMarg = (scaledPreview.height - size2.height) / 2;
        return new Rect(-hMarg, -vMarg, scaledPreview.width - hMarg, scaledPreview.height - vMarg);
    }
}
