/*
 * Gives the barcode library's capture screen this app's own class, adding no behavior.
 */
package it.drasadex.datatrack;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ActivityBarcodeScan extends CaptureActivity {
}
