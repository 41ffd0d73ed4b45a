/*
 * Uploads a bitmap as JPEG bytes in two asynchronous steps. First it asks the main API for an
 * upload token for the given file name and parent. Then it posts the bytes to the token's upload
 * URL, with the token's Authorization, Date and Content-Type headers. Results and errors from both
 * steps go to the caller's Callback. On success the callback receives the upload response with its
 * result replaced by the token.
 */
package com.galtavex.sdk.tools.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galtavex.kwhttp.Callback;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.NamedBytes;
import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.StringRequest;
import com.galtavex.kwhttp.error.ClientErrorException;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.data.OssToken;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUploader {

    /**
     * A null bitmap is not rejected: it becomes an empty byte array and is still uploaded. An
     * empty parent or filename fails at once with a client error, and no request is sent.
     */
    public static void upload(String parent, final String filename, Bitmap bmp, final Callback callback) {
        try {
            byte[] data;
            if (bmp != null) {
                //将Bitmap转换成二进制数据
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality. The stream only collects bytes in
                // memory; its flush and close declare IOException, which the catch at the end
                // handles.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                data = baos.toByteArray();
            } else {
                data = new byte[0];
            }

            if (!TextUtils.isEmpty(parent) && !TextUtils.isEmpty(filename) && data != null) {
                // Copied into a final local so the anonymous callbacks below can capture it.
                final byte[] fileBytes = data;
                ServiceProxyFactory.getInstance().createService(MainApi.class).getOssToken(filename, parent).enqueue(new BaseCallback() {
                    @Override
                    protected void onError(CommonResponse result) {
                        super.onError(result);
                        if (callback != null) {
                            if (result != null) {
                                // Prefers the exception the response already carries; otherwise it
                                // wraps the response message, so the caller gets a
                                // KwRequestException either way.
                                KwRequestException requestException = (result.getError() == null) ? new KwRequestException(result.getMsg()) : result.getError();
                                callback.onFailure(requestException);
                            }
                        }
                    }

                    @Override
                    public void onFailure(KwRequestException e) {
                        super.onFailure(e);
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    protected void onSuccess(Object data) {
                        // The token carries the upload URL and the header values sent with the
                        // upload.
                        final OssToken token = (OssToken) data;
                        final NamedBytes namedBytes = new NamedBytes(filename, fileBytes);
                        Request request = StringRequest.createUpload(token.getUploadUrl(), namedBytes, new Callback<OssToken>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onNext(CommonResponse<OssToken> commonResponse) {
                                // The upload response's result is overwritten with the token, so
                                // the caller sees the token rather than the upload's own body.
                                commonResponse.setResult(token);
                                callback.onNext(commonResponse);
                            }

                            @Override
                            public void onFailure(KwRequestException e) {
                                callback.onFailure(e);
                            }
                        });
                        // Headers are added before the request is queued on the shared client.
                        request.addHeader("Authorization", token.getAuthorization());
                        request.addHeader("Date", token.getDate());
                        request.addHeader("Content-Type", token.getContentType());
                        KwHttpClient.getInstance().addRequest(request);
                    }
                });

            } else {
                callback.onFailure(new ClientErrorException(ResourceUtils.getString(AppContext.context, "kw_file_exception")));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException while encoding is reported as a bitmap error, and no token request
            // is made.
            callback.onFailure(new ClientErrorException(ResourceUtils.getString(AppContext.context, "kw_bitmap_exception")));
        }
    }
}
