/*
 * Builds JSON POST and form GET requests whose reply is a JSON envelope, and turns that reply into
 * a CommonResponse. parseResponse decodes the body with the charset from Content-Type and reads
 * the envelope as ResponseResult. Only when the envelope's status is 0 does it convert the
 * envelope's result into resultType, by serializing it back to JSON and parsing it again.
 * resultType is set by the factory methods right after construction.
 */
package com.galtavex.kwhttp;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.galtavex.kwhttp.error.JsonParseErrorException;
import com.galtavex.request.ResponseResult;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public final class GsonRequest<T> extends Request<T> {

    private Type resultType;

    private GsonRequest(RequestMethodType method, String url, Map<String, String> headers,
                        String encoding, String body) {
        super(method, url, headers, null, null, encoding, body);
    }


    public static Request postJson(String url, String jsonString, Type realType) {
        Logger.debug("GsonRequest --> ", "postJson() called with: url = ["
                + url + "], jsonString = [" + jsonString + "], realType = [" + realType + "]");

        // The stack later sends this encoding string as the Content-Type header, and jsonString
        // becomes the request body.
        GsonRequest request = new GsonRequest(RequestMethodType.POST, url, null, "application/json;charset=utf-8", jsonString);
        request.resultType = realType;
        return request;
    }

    public static Request get(String url, Map<String, String> params, Type realType) {
        // The params map is passed in the constructor's third position, with a form-encoded
        // content type and no body.
        GsonRequest request = new GsonRequest(RequestMethodType.GET, url, params, "application/x-www-form-urlencoded;charset=utf-8", null);
        request.resultType = realType;

        return request;
    }


    @Override
    protected final CommonResponse<T> parseResponse(HttpResponse response) throws JsonParseErrorException {
        String jsonString;
        try {
            String charset = CharsetUtil.getCharset(response.getHeaders());
            // new String throws UnsupportedEncodingException for a charset name the platform
            // lacks. The fallback then decodes with the platform default charset.
            jsonString = new String(response.getBody(), charset);
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.getBody());
        }
        Logger.debug("GsonRequest", "<-- " + jsonString);

        Gson gson = new Gson();
        ResponseResult responseResult;
        TypeAdapter<ResponseResult> typeAdapter;
        TypeAdapter<T> realTypeAdapter;
        try {
            typeAdapter = gson.getAdapter(ResponseResult.class);
            realTypeAdapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(resultType));
            responseResult = typeAdapter.fromJson(jsonString);
            Object resultBody = responseResult.getResult();
            // A non-zero status still yields a success response. Its result is null and the raw
            // result is kept as content, so callers tell the outcomes apart by getCode.
            if (responseResult.getStatus() != 0) {
                return CommonResponse.success(responseResult.getStatus(), responseResult.getMsg(), null, resultBody);
            }

            // resultBody was parsed without type information. It is turned back into JSON and read
            // with the adapter for resultType to get a T.
            T result = realTypeAdapter.fromJson(gson.toJson(resultBody));
            return CommonResponse.success(responseResult.getStatus(), responseResult.getMsg(), result, resultBody);
        } catch (Exception e) {
            throw new JsonParseErrorException(e);
        }
    }
}
