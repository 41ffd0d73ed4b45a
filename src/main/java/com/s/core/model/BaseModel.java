/*
 * Base for the models: both constructors ignore their input, and toMap always returns a new, empty
 * HashMap.
 */
package com.s.core.model;

import java.util.HashMap;
import java.util.Map;

public class BaseModel {

    public BaseModel() {
    }

    public BaseModel(Map<String, String> params) {
    }

    public Map<String, String> toMap() {
        return new HashMap<String, String>();
    }
}
