/*
 * Exception for client-side request errors, optionally carrying the HttpResponse that triggered
 * it.
 */
package com.galtavex.kwhttp.error;

import com.galtavex.kwhttp.HttpResponse;

public class ClientErrorException extends KwRequestException {

    public ClientErrorException(String message) {
        super(message);
    }

    public ClientErrorException(String message, HttpResponse response) {
        super(message, response);
    }
}
