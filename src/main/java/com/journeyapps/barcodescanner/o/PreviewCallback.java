/*
 * Declares one callback method that hands a SourceData object to its implementer.
 */
package com.journeyapps.barcodescanner.o;

import com.journeyapps.barcodescanner.SourceData;

public interface PreviewCallback {
    void onPreview(SourceData data);
}
