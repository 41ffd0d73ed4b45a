/*
 * Replaces a response body with plaintext when a header named encrypt, in any letter case, has the
 * value 1, decrypting with CryptoUtil under the request's app_key header. Responses lacking
 * headers or a body, lacking the flag, or failing to decrypt are returned unchanged.
 */
package com.galtavex.sdk.net;

import com.galtavex.kwhttp.HttpResponse;
import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.ResponseInterceptor;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 响应头带encrypt=1时，用请求的app_key解密响应体
 */
public final class SecurityHeaderInterceptor implements ResponseInterceptor {

    @Override
    public final HttpResponse intercept(Request request, HttpResponse response) {
        if (response.getHeaders() == null || response.getBody() == null) {
            return response;
        }
        for (Map.Entry<String, String> header : response.getHeaders().entrySet()) {
            if ("encrypt".equalsIgnoreCase(header.getKey()) && "1".equals(header.getValue())) {
                // A missing app_key falls back to an empty string, so decryption is still
                // attempted.
                String key = (String) request.getHeaders().get("app_key");
                String body = CryptoUtil.decryptAesBase64(new String(response.getBody(), Charset.forName("UTF-8")), key == null ? "" : key);
                if (body == null) {
                    return response;
                }
                // Keeps the status code and headers, encrypt=1 included, and replaces only the
                // body.
                return new HttpResponse(response.getStatusCode(), response.getHeaders(), body.getBytes(Charset.forName("UTF-8")));
            }
        }
        return response;
    }
}
