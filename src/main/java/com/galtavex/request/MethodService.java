/*
 * Describes one HTTP call, either a GET with a query map or a POST with a JSON string, and turns
 * it into a request. execute joins the host and the path suffix, then hands the URL to GsonRequest
 * together with a response type that TypeUtils.getRealType derives from returnType. It wraps the
 * result in a RequestCall. The query and body setters let one instance serve many calls: fresh
 * arguments are swapped in before each execute.
 */
package com.galtavex.request;

import android.text.TextUtils;

import com.galtavex.kwhttp.GsonRequest;
import com.galtavex.kwhttp.Request;
import com.galtavex.kwhttp.RequestMethodType;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class MethodService {
    private String host;
    private String urlSuffix;
    private Map<String, Object> query;
    private String body;
    private RequestMethodType httpMethod;
    private Type returnType;
    
    /**
     * The constructor chosen fixes the HTTP method. This one always builds a POST, and setBody may
     * replace body later.
     */
    public MethodService(String host, String urlSuffix, String body, Type returnType) {
        this.host = host;
        this.urlSuffix = urlSuffix;
        this.body = body;
        this.httpMethod = RequestMethodType.POST;
        this.returnType = returnType;
    }

    public MethodService(String host, String urlSuffix, Map<String, Object> query, Type returnType) {
        this.host = host;
        this.urlSuffix = urlSuffix;
        this.query = query;
        this.httpMethod = RequestMethodType.GET;
        this.returnType = returnType;
    }

    /**
     * Each value is turned into text with toString, so a null map or a null value throws
     * NullPointerException.
     */
    private static Map<String, String> convertQuery(Map<String, Object> param) {
        Map<String, String> query = new HashMap<>();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            query.put(entry.getKey(), entry.getValue().toString());
        }
        return query;
    }

    /**
     * The unchecked cast means the caller must expect a RequestCall. Any other declared return
     * type fails with ClassCastException where the result is used.
     */
    public final <T> T execute() {
        String url = this.host;
        Request request = null;

        if (url != null) {
            if (!TextUtils.isEmpty(this.urlSuffix)) {
                // Join host and suffix with exactly one separator.
                boolean endWithLine = url.charAt(url.length() - 1) == File.separatorChar;
                boolean startWithLine = this.urlSuffix.charAt(0) == File.separatorChar;

                if (endWithLine && startWithLine) {
                    url = url.substring(0, url.length() - 1) + this.urlSuffix;
                } else if (!endWithLine && !startWithLine) {
                    url = url + File.separator + this.urlSuffix;
                } else {
                    url = url + this.urlSuffix;
                }
            }
        } else {
            url = null;
        }

        if (this.httpMethod.equals(RequestMethodType.GET)) {
            request = GsonRequest.get(url, convertQuery(this.query), TypeUtils.getRealType(this.returnType));
        } else {
            request = GsonRequest.postJson(url, body, TypeUtils.getRealType(this.returnType));
        }

        return (T) new RequestCall(request);
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setQuery(Map<String, Object> queryMaps) {
        this.query = queryMaps;
    }

    public final RequestMethodType getHttpMethod() {
        return this.httpMethod;
    }

    public final String toString() {
        return "MethodService{host='" + this.host + '\'' + ", urlSuffix='" + this.urlSuffix + '\'' + ", query=" + this.query + ", body=" + this.body + ", httpMethod=" + this.httpMethod + ", returnType=" + this.returnType + ", returnRealType=" + TypeUtils.getRealType(this.returnType) + '}';
    }
}
