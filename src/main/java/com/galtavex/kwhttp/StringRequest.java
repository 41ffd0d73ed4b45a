/*
 * Request whose result is the response body decoded as a string; its only factory builds a PUT
 * upload carrying one file and no params.
 */
package com.galtavex.kwhttp;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class StringRequest extends Request<String> {

    private StringRequest(RequestMethodType methodType, String url, Map<String, NamedBytes> fileMap, Callback callback,String encoding) {
        super(methodType, url, null,fileMap, callback,encoding,null);
    }

    /**
     * 上传文件
     */
    public static Request createUpload(String url, NamedBytes fileNamedBytes, Callback callback) {
        Map<String, NamedBytes> fileMap = new HashMap<>();
        // The file is sent under the field name "file", and the encoding passed on is empty.
        fileMap.put("file", fileNamedBytes);

        return new StringRequest(RequestMethodType.PUT, url, fileMap, callback,"");
    }



    @Override
    protected final CommonResponse<String> parseResponse(HttpResponse response) {
        String result;
        try {
            // Uses the charset found in the response headers, falling back to the platform default
            // if that charset is unsupported; the decoded text is passed twice to
            // CommonResponse.success with the status code.
            result = new String(response.getBody(), CharsetUtil.getCharset(response.getHeaders()));
        } catch (UnsupportedEncodingException e) {
            result = new String(response.getBody());
        }
        Logger.debug("StringRequest", "<-- " + result);
        return CommonResponse.success(response.getStatusCode(), "", result, result);
    }
}
