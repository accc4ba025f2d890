package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;

public class j extends l {
    private static float a(float f) {
        return f < 1.0f ? 1.0f / f : f;
    }

    @Override
    protected float a(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2) {
        if (size.b <= 0 || size.c <= 0) {
            return 0.0f;
        }
        float width = size.b * 1.0f / size2.b;
        float height = size.c * 1.0f / size2.c;
        float scale = 1.0f / a(width) / a(height);
        float aspect = a(size.b * 1.0f / size.c / (size2.b * 1.0f / size2.c));
        return scale * (1.0f / aspect / aspect / aspect);
    }

    @Override
    public Rect b(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2) {
        return new Rect(0, 0, size2.b, size2.c);
    }
}
