/*
 * Exception for server-side request errors; the wrapping constructor attaches no response and
 * adopts the cause's stack trace through KwRequestException.
 */
package com.galtavex.kwhttp.error;

import com.galtavex.kwhttp.HttpResponse;

public class ServerErrorException extends KwRequestException {

    public ServerErrorException(String message) {
        super(message);
    }

    public ServerErrorException(String message, HttpResponse response) {
        super(message, response);
    }

    public ServerErrorException(String message, Exception e) {
        super(message, null, e);
    }
}
