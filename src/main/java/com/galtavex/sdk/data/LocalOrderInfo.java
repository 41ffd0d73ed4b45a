/*
 * Holds an order record that extends OrderInfo with a free-text note, an extra string and a local
 * flag. The note constructor builds a record from a note alone and marks it local. The copy
 * constructor copies every OrderInfo field of an existing order through the inherited setters,
 * which leaves note and extra null and local false.
 */
package com.galtavex.sdk.data;

public final class LocalOrderInfo extends OrderInfo
{
    public LocalOrderInfo(String note) {
        this.note = note;
        this.local = true;
    }

    public final String getNote() {
        return this.note;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final boolean isLocal() {
        return this.local;
    }

    public LocalOrderInfo(OrderInfo orderInfo) {
        setCreateTime(orderInfo.getCreateTime());
        setOrderNo(orderInfo.getOrderNo());
        setOriginalPrice(orderInfo.getOriginalPrice());
        setPayablePrice(orderInfo.getPayablePrice());
        setPayStatus(orderInfo.getPayStatus());
        setPayType(orderInfo.getPayType());
        setRechargeType(orderInfo.getRechargeType());
        setRoleName(orderInfo.getRoleName());
        setPartyName(orderInfo.getPartyName());
        setServerName(orderInfo.getServerName());
        setSubject(orderInfo.getSubject());
    }

    private String note;

    private String extra;

    private boolean local;
}
