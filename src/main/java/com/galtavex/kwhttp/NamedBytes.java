/*
 * Pairs a form field name with raw bytes; both fields are package-visible and mutable.
 */
package com.galtavex.kwhttp;

/**
 * 封装表单名称及其对应的字节数据
 */

public final class NamedBytes {
    String name;
    byte[] data;

    public NamedBytes(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
