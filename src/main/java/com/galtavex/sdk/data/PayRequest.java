/*
 * Collects the parameters of a payment request through setters, using Gson key names in
 * snake_case. It implements Parcelable, so the request can be passed between Android components.
 * Only payType has a getter; the other fields can only be set from outside. writeToParcel and the
 * Parcel constructor share one fixed order of all eleven fields.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class PayRequest implements Parcelable
{
    public final String getPayType() {
        return this.payType;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public final void setPayType(String payType) {
        this.payType = payType;
    }

    public final void setOriginalPrice(long originalPrice) {
        this.originalPrice = originalPrice;
    }

    public final void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }

    public final void setPayablePrice(long payablePrice) {
        this.payablePrice = payablePrice;
    }

    public final void setSdkGameRoleId(String sdkGameRoleId) {
        this.sdkGameRoleId = sdkGameRoleId;
    }

    public final void setSubject(String subject) {
        this.subject = subject;
    }

    public final void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public final void setCpNotifyInfo(String cpNotifyInfo) {
        this.cpNotifyInfo = cpNotifyInfo;
    }

    public final void setCpNotifyUrl(String cpNotifyUrl) {
        this.cpNotifyUrl = cpNotifyUrl;
    }

    /**
     * A primitive int, so a request where setStart was never called holds 0.
     */
    @SerializedName("start")
    private int start;

    @SerializedName("pay_type")
    private String payType;

    @SerializedName("recharge_type")
    private String rechargeType;

    @SerializedName("sdk_game_role_id")
    private String sdkGameRoleId;

    @SerializedName("subject")
    private String subject;

    @SerializedName("original_price")
    private long originalPrice;

    @SerializedName("payable_price")
    private long payablePrice;

    @SerializedName("cp_order_no")
    private String cpOrderNo;

    @SerializedName("cp_notify_info")
    private String cpNotifyInfo;

    @SerializedName("cp_notify_url")
    private String cpNotifyUrl;

    /**
     * A primitive long, so without setCouponId it stays 0 rather than null.
     */
    @SerializedName("coupon_id")
    private long couponId;

    public PayRequest() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the prices first and start last, an order that differs from the field declarations.
     * Add any new field to this method and to the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.originalPrice);
        dest.writeLong(this.payablePrice);
        dest.writeString(this.payType);
        dest.writeString(this.rechargeType);
        dest.writeString(this.sdkGameRoleId);
        dest.writeString(this.subject);
        dest.writeString(this.cpOrderNo);
        dest.writeString(this.cpNotifyInfo);
        dest.writeString(this.cpNotifyUrl);
        dest.writeLong(this.couponId);
        dest.writeInt(this.start);
    }

    /**
     * Mirrors writeToParcel: originalPrice, payablePrice, seven strings, couponId, then start.
     * Reading a long where an int was written, or skipping a string, would misalign every later
     * field.
     */
    protected PayRequest(Parcel in) {
        this.originalPrice = in.readLong();
        this.payablePrice = in.readLong();
        this.payType = in.readString();
        this.rechargeType = in.readString();
        this.sdkGameRoleId = in.readString();
        this.subject = in.readString();
        this.cpOrderNo = in.readString();
        this.cpNotifyInfo = in.readString();
        this.cpNotifyUrl = in.readString();
        this.couponId = in.readLong();
        this.start = in.readInt();
    }

    /**
     * Android finds this public static CREATOR by name to rebuild PayRequest objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<PayRequest> CREATOR = new Parcelable.Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel source) {
            return new PayRequest(source);
        }

        @Override
        public PayRequest[] newArray(int size) {
            return new PayRequest[size];
        }
    };
}
