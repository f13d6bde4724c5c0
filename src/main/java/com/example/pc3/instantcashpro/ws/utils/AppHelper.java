/*
 * Turns an image drawable into compressed JPEG bytes for a multipart upload.
 */
package com.example.pc3.instantcashpro.ws.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

public class AppHelper {

    /** The drawable's bitmap as JPEG bytes, ready to upload. */
    public static byte[] getFileDataFromDrawable(Context context, Drawable drawable) {
        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException
        // here.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // 80 is the JPEG quality on the 0–100 scale, and lower values give smaller uploads; the
        // stream holds the whole compressed image in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        return stream.toByteArray();
    }
}
