/*
 * Carries one game order into the SDK's payment flow: price, subject and order id, plus an
 * optional callback URL and custom callback data. KwSDK.pay hands it to PayGameActivity.start.
 * Parcelable lets Android flatten and rebuild it, which only works while writeToParcel and the
 * Parcel constructor handle the five fields in the same order.
 */
package com.galtavex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc: 供外部游戏使用的充值实体类
 */
@SuppressWarnings("unused")
public class KwPayInfo implements Parcelable {
    // 订单价格
    private long price;
    // 订单品目
    private String subject;
    // 订单id
    private String orderId;
    // 充值结果的回调地址
    private String callbackUrl;
    // 游戏自定义的回调参数
    private String callbackInfo;

    /**
     * Callback URL and callback info stay null unless set later; writeString and readString carry
     * those nulls through a parcel.
     */
    public KwPayInfo(long price, String subject, String orderId) {
        this.price = price;
        this.subject = subject;
        this.orderId = orderId;
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them: long price, then subject, orderId,
     * callbackUrl, callbackInfo. Reordering either side shifts every later value into the wrong
     * field.
     */
    protected KwPayInfo(Parcel in) {
        price = in.readLong();
        subject = in.readString();
        orderId = in.readString();
        callbackUrl = in.readString();
        callbackInfo = in.readString();
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPrice() {
        return price;
    }

    public String getSubject() {
        return subject;
    }

    public void setCallbackInfo(String callbackInfo) {
        this.callbackInfo = callbackInfo;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(price);
        dest.writeString(subject);
        dest.writeString(orderId);
        dest.writeString(callbackUrl);
        dest.writeString(callbackInfo);
    }

    /**
     * Android looks up this static field by name to rebuild instances when unparceling.
     */
    public static final Creator<KwPayInfo> CREATOR = new Creator<KwPayInfo>() {
        @Override
        public KwPayInfo createFromParcel(Parcel in) {
            return new KwPayInfo(in);
        }

        @Override
        public KwPayInfo[] newArray(int size) {
            return new KwPayInfo[size];
        }
    };

    @Override
    public String toString() {
        return "KwPayInfo{" +
                "price=" + price +
                ", subject='" + subject + '\'' +
                ", orderId='" + orderId + '\'' +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", callbackInfo='" + callbackInfo + '\'' +
                '}';
    }

}
