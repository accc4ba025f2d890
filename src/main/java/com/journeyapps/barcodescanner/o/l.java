package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class l {
    private static final String a = l.class.getSimpleName();

    protected abstract float a(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2);

    public List<com.journeyapps.barcodescanner.Size> a(List<com.journeyapps.barcodescanner.Size> list, final com.journeyapps.barcodescanner.Size size) {
        if (size == null) {
            return list;
        }
        Collections.sort(list, new Comparator<com.journeyapps.barcodescanner.Size>() {
            public int compare(com.journeyapps.barcodescanner.Size first, com.journeyapps.barcodescanner.Size second) {
                return Float.compare(l.this.a(second, size), l.this.a(first, size));
            }
        });
        return list;
    }

    public abstract Rect b(com.journeyapps.barcodescanner.Size size, com.journeyapps.barcodescanner.Size size2);

    public com.journeyapps.barcodescanner.Size b(List<com.journeyapps.barcodescanner.Size> list, com.journeyapps.barcodescanner.Size size) {
        a(list, size);
        Log.i(a, "Viewfinder size: " + size);
        Log.i(a, "Preview in order of preference: " + list);
        return list.get(0);
    }
}
