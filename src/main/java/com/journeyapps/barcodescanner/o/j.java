package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;

public class j extends l {
    private static float a(float f) {
        return f < 1.0f ? 1.0f / f : f;
    }

    @Override
    protected float a(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2) {
        if (size.width <= 0 || size.height <= 0) {
            return 0.0f;
        }
        float width = size.width * 1.0f / size2.width;
        float height = size.height * 1.0f / size2.height;
        float scale = 1.0f / a(width) / a(height);
        float aspect = a(size.width * 1.0f / size.height / (size2.width * 1.0f / size2.height));
        return scale * (1.0f / aspect / aspect / aspect);
    }

    @Override
    public Rect b(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2) {
        return new Rect(0, 0, size2.width, size2.height);
    }
}
