/*
 * Converts Base64-encoded image text into a Bitmap in two steps: text to bytes, then bytes to
 * image.
 */
package it.drasadex.datatrack.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64ImageDecoder {

    public static Bitmap decode(String base64Image) {
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

}
