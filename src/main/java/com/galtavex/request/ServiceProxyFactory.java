/*
 * Turns an interface whose methods carry GetRequest or PostRequest into a dynamic proxy that
 * performs HTTP calls. Each call on the proxy goes to GsonRequestInvocationHandler. The handler
 * reads the method's annotations once and stores a MethodService for that Method in methodCache.
 * On later calls it only refreshes the query or body from the new arguments and then executes it.
 * The base URL must be set before a method's first call, because it is copied into the cached
 * MethodService then and never read again.
 */
package com.galtavex.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.galtavex.kwhttp.Logger;
import com.galtavex.kwhttp.RequestMethodType;
import com.galtavex.request.annotation.Body;
import com.galtavex.request.annotation.FormField;
import com.galtavex.request.annotation.GetRequest;
import com.galtavex.request.annotation.PostRequest;
import com.galtavex.request.annotation.Query;
import com.galtavex.request.annotation.Url;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class ServiceProxyFactory {
    /**
     * Created lazily by getInstance. The one factory holds a single cache shared by every proxy it
     * makes.
     */
    private static ServiceProxyFactory instance = null;
    private String baseUrl;
    /**
     * Keyed by the interface Method. The handler reads and writes it only while synchronized on
     * this map.
     */
    public Map<Method, MethodService> methodCache = new HashMap<>();

    public static ServiceProxyFactory getInstance() {
        if (instance == null) {
            instance = new ServiceProxyFactory();
        }
        return instance;
    }

    // Wraps the @Body argument, or the @FormField arguments as a map, into a JSON request body.
    private static String buildJsonBody(String bodyMethod, Method method, Object[] objs) {
        // json only records whether a Body argument was already seen; the returned text is the
        // serialized envelope. With no arguments the body stays null, and Gson omits null fields
        // by default, giving for example {"method":"ping"}.
        String json = null;
        Annotation[][] p = method.getParameterAnnotations();
        RequestBody requestBody = new RequestBody(bodyMethod);

        if (objs != null && p.length == objs.length) {
            for (int i = 0; i < p.length; i++) {
                // Only each parameter's first annotation is checked. A parameter that leads with
                // neither Body nor FormField throws. A FormField parameter replaces the body with
                // the map of every FormField argument and ends the scan.
                Annotation ann = p[i].length > 0 ? p[i][0] : null;
                if (!(ann instanceof Body)) {
                    if (!(ann instanceof FormField)) {
                        throw new RuntimeException("must body");
                    }
                    requestBody.setBody(getFormFields(method, objs));
                    break;
                }

                // A second Body parameter throws. Example: @Url("user.get") with a Body argument
                // serializing to {"id":1} yields {"method":"user.get","body":{"id":1}}.
                if (TextUtils.isEmpty(json)) {
                    requestBody.setBody(objs[i]);
                    json = new Gson().toJson(objs[i]);
                } else {
                    throw new RuntimeException("only allowed to have one body");
                }
            }
        }

        return new Gson().toJson(requestBody);
    }

    private static Map<String, Object> getFormFields(Method method, Object[] objs) {
        // Parameters that do not lead with FormField are skipped here. A repeated name keeps the
        // later argument.
        Map<String, Object> formFields = new HashMap<>();
        Annotation[][] p = method.getParameterAnnotations();

        if (objs != null && p.length == objs.length) {
            for (int i = 0; i < p.length; i++) {
                Annotation ann = p[i].length > 0 ? p[i][0] : null;
                if (ann instanceof FormField) {
                    formFields.put(((FormField) ann).value(), objs[i]);
                }
            }
        }

        return formFields;
    }

    private static Map<String, Object> getQueryParams(Method method, Object[] objs) {
        // Unlike form fields, every parameter must lead with Query or the call throws. Values stay
        // objects until MethodService stringifies them.
        Map<String, Object> queryMaps = new HashMap<>();
        Annotation[][] p = method.getParameterAnnotations();

        if (objs != null && p.length == objs.length) {
            for (int i = 0; i < p.length; i++) {
                Annotation ann = p[i].length > 0 ? p[i][0] : null;

                if (ann instanceof Query) {
                    queryMaps.put(((Query) ann).value(), objs[i]);
                } else {
                    throw new RuntimeException("must query");
                }
            }
        }

        return queryMaps;
    }

    public final <T> T createService(Class<T> serviceClass) {
        return (T) Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass}, new GsonRequestInvocationHandler());
    }

    public final void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    private final class GsonRequestInvocationHandler implements InvocationHandler {
        @Override
        public final Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            MethodService methodService = null;
            Object o = null;

            // Object methods such as toString run on the handler itself rather than going over
            // HTTP.
            if (method.getDeclaringClass() == Object.class) {
                o = method.invoke(this, args);
            } else {
                // Setup, argument refresh and execute all run under one lock. Two threads calling
                // the same method therefore cannot swap each other's query or body into the shared
                // MethodService before it is read.
                synchronized (methodCache) {
                    Annotation[] as = method.getAnnotations();

                    if (methodCache.get(method) != null) {
                        // Cached: only the per-call query or body is rebuilt.
                        methodService = methodCache.get(method);

                        // The stored HTTP method decides which half to refresh. The Url value is
                        // looked up again because MethodService does not keep it.
                        if (methodService.getHttpMethod().equals(RequestMethodType.GET)) {
                            methodService.setQuery(getQueryParams(method, args));
                        } else {
                            String bodyMethod = null;

                            for (Annotation ann : as) {
                                if (ann instanceof Url) {
                                    bodyMethod = ((Url) ann).value();
                                    break;
                                }
                            }

                            methodService.setBody(buildJsonBody(bodyMethod, method, args));
                        }
                    } else {
                        String urlSuffix = null;
                        RequestMethodType httpMethod = null;
                        String bodyMethod = null;
                        Map<String, Object> query = null;
                        String body = null;
                        Type returnType = method.getGenericReturnType();

                        // A method without GetRequest or PostRequest leaves httpMethod null and
                        // throws below. GET builds its query during this scan, and Url matters
                        // only for POST.
                        for (Annotation ann : as) {
                            if (ann instanceof GetRequest) {
                                httpMethod = RequestMethodType.GET;
                                urlSuffix = ((GetRequest) ann).value();
                                query = getQueryParams(method, args);
                            } else if (ann instanceof PostRequest) {
                                httpMethod = RequestMethodType.POST;
                                urlSuffix = ((PostRequest) ann).value();
                            } else if (ann instanceof Url) {
                                bodyMethod = ((Url) ann).value();
                            }
                        }

                        if (httpMethod == null) {
                            throw new RuntimeException("method exception");
                        }
                        if (httpMethod.equals(RequestMethodType.POST)) {
                            body = buildJsonBody(bodyMethod, method, args);
                        }

                        if (httpMethod.equals(RequestMethodType.GET)) {
                            methodService = new MethodService(baseUrl, urlSuffix, query, returnType);
                        } else {
                            methodService = new MethodService(baseUrl, urlSuffix, body, returnType);
                        }

                        // Cached only after every check has passed, so a call that threw is set up
                        // again next time.
                        methodCache.put(method, methodService);
                    }

                    Logger.debug("GsonRequest -->: ", "invoke() " + method.getName());
                    o = methodService.execute();
                }
            }

            return o;
        }
    }
}
