/*
 * Wraps a parsing failure under a fixed message, with no response attached.
 */
package com.galtavex.kwhttp.error;

public class JsonParseErrorException extends KwRequestException {

    public JsonParseErrorException(Exception e) {
        super("数据解析失败",null,e);
    }

}
