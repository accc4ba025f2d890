package com.journeyapps.barcodescanner.o;

import com.journeyapps.barcodescanner.m;

public interface k {
    void a(m data);
}
