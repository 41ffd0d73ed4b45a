/*
 * Adds nothing to BaseModel; the map constructor only hands params to the parent constructor,
 * which ignores them.
 */
package com.s.core.model;

import java.util.Map;

public class BasePlatformModel extends BaseModel {

    public BasePlatformModel() {
    }

    public BasePlatformModel(Map<String, String> params) {
        super(params);
    }
}
