/*
 * Base checked exception for request failures, holding the response involved when one exists.
 */
package com.galtavex.kwhttp.error;

import com.galtavex.kwhttp.HttpResponse;

public class KwRequestException extends Exception{
    public final HttpResponse basicResponse;

    public KwRequestException(String message) {
        super(message);
        basicResponse = null;
    }

    public KwRequestException(String message,HttpResponse response) {
        super(message);
        basicResponse = response;
    }

    public KwRequestException(String message, HttpResponse response, Exception e) {
        super(message, e);
        basicResponse = response;
        // Reports the cause's stack trace as its own, so logs point at where the wrapped exception
        // was thrown.
        StackTraceElement[] originStackTrace = e.getStackTrace();
        setStackTrace(originStackTrace);
    }



}
