/*
 * Carries the outcome of a request to callers: status code, message and typed result. A successful
 * parse also carries the raw content; a failure carries the exception instead. The two factories
 * pick different constructors, so a response built by success has a null error and one built by
 * failure has null content.
 */
package com.galtavex.kwhttp;

import com.galtavex.kwhttp.error.KwRequestException;

public class CommonResponse<T> {
    private int code;
    private String msg;
    private T result;
    private Object content;
    private final KwRequestException error;

    public CommonResponse(int code, String msg, T result, KwRequestException error) {
        this.code = code;
        this.msg = msg;
        this.result = result;
        this.error = error;
    }

    /**
     * Private and reached only through success. Java selects it over the public constructor when
     * the fourth argument's static type is Object.
     */
    private CommonResponse(int code, String msg, T result, Object content) {
        this.code = code;
        this.msg = msg;
        this.result = result;
        this.content = content;
        this.error = null;
    }

    public final int getCode() {
        return code;
    }

    public final void setResult(T result) {
        this.result = result;
    }

    public final String getMsg() {
        return msg;
    }

    public final T getResult() {
        return result;
    }

    public final KwRequestException getError() {
        return error;
    }

    @SuppressWarnings("unchecked")
    public static <T> CommonResponse<T> failure(int code, String msg, KwRequestException error) {
        // The raw constructor call is why the unchecked warning is suppressed. The static type of
        // error, KwRequestException, selects the public constructor.
        return new CommonResponse(code, msg, null, error);
    }

    @SuppressWarnings("unchecked")
    public static <T> CommonResponse<T> success(int code, String msg, T result, Object content) {
        return new CommonResponse(code, msg, result, content);
    }

    @Override
    public String toString() {
        return "CommonResponse{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", content=" + content +
                ", error=" + error +
                '}';
    }
}
