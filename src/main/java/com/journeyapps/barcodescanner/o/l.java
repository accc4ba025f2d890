package com.journeyapps.barcodescanner.o;

import android.graphics.Rect;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class l {
    private static final String a = l.class.getSimpleName();

    protected abstract float a(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2);

    public List<com.journeyapps.barcodescanner.l> a(List<com.journeyapps.barcodescanner.l> list, final com.journeyapps.barcodescanner.l size) {
        if (size == null) {
            return list;
        }
        Collections.sort(list, new Comparator<com.journeyapps.barcodescanner.l>() {
            public int compare(com.journeyapps.barcodescanner.l first, com.journeyapps.barcodescanner.l second) {
                return Float.compare(l.this.a(second, size), l.this.a(first, size));
            }
        });
        return list;
    }

    public abstract Rect b(com.journeyapps.barcodescanner.l size, com.journeyapps.barcodescanner.l size2);

    public com.journeyapps.barcodescanner.l b(List<com.journeyapps.barcodescanner.l> list, com.journeyapps.barcodescanner.l size) {
        a(list, size);
        Log.i(a, "Viewfinder size: " + size);
        Log.i(a, "Preview in order of preference: " + list);
        return list.get(0);
    }
}
