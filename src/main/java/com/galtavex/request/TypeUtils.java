package com.galtavex.request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {
    // The type a service method's RequestCall<T> parses into: T.
    public static Type getRealType(Type returnType) {
        if (returnType instanceof ParameterizedType) {
            return ((ParameterizedType) returnType).getActualTypeArguments()[0];
        }
        // A raw RequestCall with no type argument parses into Object.
        return Object.class;
    }
}
