/*
 * Describes one order as Gson reads it from JSON, with a getter and a setter for each of its
 * eleven fields. The class is not final, so LocalOrderInfo can extend it. Every accessor is final
 * and every field private, so a subclass reads and writes order data only through these methods,
 * as LocalOrderInfo's copy constructor does.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

public class OrderInfo
{
    public final String getOrderNo() {
        return this.orderNo;
    }

    public final void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final long getOriginalPrice() {
        return this.originalPrice;
    }

    public final void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public final long getPayablePrice() {
        return this.payablePrice;
    }

    public final void setPayablePrice(long payablePrice) {
        this.payablePrice = payablePrice;
    }

    public final String getPayType() {
        return this.payType;
    }

    public final void setPayType(String payType) {
        this.payType = payType;
    }

    public final String getRechargeType() {
        return this.rechargeType;
    }

    public final void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public final String getPayStatus() {
        return this.payStatus;
    }

    public final void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final String getRoleName() {
        return this.roleName;
    }

    public final void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public final String getServerName() {
        return this.serverName;
    }

    public final void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public final String getPartyName() {
        return this.partyName;
    }

    public final void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    @SerializedName("order_no")
    private String orderNo;

    @SerializedName("subject")
    private String subject;

    /**
     * Prices are primitive longs, so a JSON object without this key leaves 0 rather than null.
     */
    @SerializedName("original_price")
    private long originalPrice;

    /**
     * Kept separately from originalPrice; nothing here checks how the two prices relate to each
     * other.
     */
    @SerializedName("payable_price")
    private long payablePrice;

    @SerializedName("pay_type")
    private String payType;

    @SerializedName("recharge_type")
    private String rechargeType;

    /**
     * Pay status is a plain string; no set of allowed values is checked here.
     */
    @SerializedName("pay_status")
    private String payStatus;

    /**
     * A primitive long like the prices, so a missing create_time reads as 0.
     */
    @SerializedName("create_time")
    private long createTime;

    @SerializedName("role_name")
    private String roleName;

    @SerializedName("server_name")
    private String serverName;

    @SerializedName("party_name")
    private String partyName;
}
