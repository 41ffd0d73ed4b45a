/*
 * Result of a bitmap request, holding the status code, message and Bitmap, with no error.
 */
package com.galtavex.kwhttp.image;

import android.graphics.Bitmap;

import com.galtavex.kwhttp.CommonResponse;

public final class BitmapResponse extends CommonResponse<Bitmap> {

    public BitmapResponse(int statusCode, String statusMsg, Bitmap result) {
        super(statusCode, statusMsg, result, null);
    }

}
