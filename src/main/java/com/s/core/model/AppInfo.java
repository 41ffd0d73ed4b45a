/*
 * Builds app settings from a string map. name and shortName are copied as given, and direction is
 * required and parsed as an int after backslashes are removed. language and marketingArea are
 * parsed only when their keys exist and default to 0. A missing direction key throws
 * NullPointerException, and non-numeric values throw NumberFormatException.
 */
package com.s.core.model;

import java.util.Map;

/**
 * 应用信息
 */
public final class AppInfo extends BaseModel {

    public AppInfo(Map<String, String> params) {
        super(params);

        this.name = params.get("name");
        this.shortName = params.get("shortName");
        String direction = params.get("direction");
        this.direction = Integer.parseInt(direction.replace("\\",""));
        this.language = params.containsKey("language") ? Integer.parseInt(params.get("language")) :0;
        this.marketingArea = params.containsKey("marketingArea") ? Integer.parseInt(params.get("marketingArea")) :0;
    }

    public String name;
    public String shortName;
    public int direction;
    public int language;// 0中文简体 1中文繁体 2英语 3泰语 4韩语
    public int marketingArea;// 决定使用的接口地址，缺省为0

}
