/*
 * Fetches an image with a low-priority GET and decodes the whole body into a Bitmap, which reaches
 * the Callback inside a BitmapResponse.
 */
package com.galtavex.kwhttp.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galtavex.kwhttp.Callback;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.HttpResponse;
import com.galtavex.kwhttp.Priority;
import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.RequestMethodType;

public final class BitmapRequest extends Request<Bitmap> {

    public static BitmapRequest create(String url, Callback<Bitmap> callback) {
        BitmapRequest request = new BitmapRequest(RequestMethodType.GET, url, callback, "application/x-www-form-urlencoded;charset=utf-8");
        request.setPriority(Priority.LOW);
        return request;
    }

    private BitmapRequest(RequestMethodType methodType, String url, Callback<Bitmap> callback, String contentType) {
        super(methodType, url, null, null, callback, contentType, null);
    }

    @Override
    protected final CommonResponse<Bitmap> parseResponse(HttpResponse response) {
        byte[] data = response.getBody();
        // decodeByteArray returns null for undecodable data, so the result can be null while the
        // message still reads "success".
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return new BitmapResponse(response.getStatusCode(), "success", bitmap);
    }

}
