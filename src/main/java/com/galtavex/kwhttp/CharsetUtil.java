/*
 * Reads the charset parameter of the Content-Type header and falls back to UTF-8 when the header
 * or the parameter is absent.
 */
package com.galtavex.kwhttp;

import java.util.Map;

/**
 * 解析HTTP响应头，获取字符集，默认UTF-8
 */

public final class CharsetUtil {

    public static String getCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            String[] params = contentType.split(";", 0);
            // Index 0 is the media type, so parameters start at 1. For example, "text/html;
            // charset=GBK" yields GBK. The key must be exactly lower-case charset, and a quoted
            // value is returned with its quotes.
            for (int j = 1; j < params.length; j++) {
                String[] val = params[j].trim().split("=", 0);
                if (val.length == 2 && val[0].equals("charset")) return val[1];
            }
        }
        return "UTF-8";
    }
}
