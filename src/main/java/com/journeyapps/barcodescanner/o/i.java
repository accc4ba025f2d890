package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

public class i extends l {
    private static final String b = i.class.getSimpleName();

    @Override
    protected float a(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2) {
        if (size.b <= 0 || size.c <= 0) {
            return 0f;
        }
        com.journeyapps.barcodescanner.l scaledPreview = size.c(size2);
        float f = (1f * ((float) scaledPreview.b)) / ((float) size.b);
        if (f > 1f) {
            f = (float) Math.pow((double) (1f / f), 1.1d);
        }
        float f2 = ((1f * ((float) size2.b)) / ((float) scaledPreview.b)) * ((1f * ((float) size2.c)) / ((float) scaledPreview.c));
        return f * (1f / f2 / f2 / f2);
    }

    @Override
    public Rect b(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2) {
        com.journeyapps.barcodescanner.l scaledPreview = size.c(size2);
        Log.i(b, "Preview: " + size + "; Scaled: " + scaledPreview + "; Want: " + size2);
        int hMarg = (scaledPreview.b - size2.b) / 2;
        int vMarg = (scaledPreview.c - size2.c) / 2;
        return new Rect(-hMarg, -vMarg, scaledPreview.b - hMarg, scaledPreview.c - vMarg);
    }
}
