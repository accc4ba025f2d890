package com.journeyapps.barcodescanner.o;

import com.journeyapps.barcodescanner.SourceData;

public interface k {
    void a(SourceData data);
}
