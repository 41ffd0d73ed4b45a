/*
 * Carries the reply to an order request: the order number, pay type and status, and
 * payment-channel payloads, which Gson fills from JSON. It is also Parcelable, so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must keep the same field
 * order, because a Parcel holds values by position, not by name. The nested WechatOrder follows
 * the same pattern for the WeChat payment fields.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class OrderResult implements Parcelable
{
    public final String getOrderNo() {
        return this.orderNo;
    }

    public final String getAlipayOrder() {
        return this.alipayOrder;
    }

    public final String getYijieWebOrder() {
        return this.yijieWebOrder;
    }

    public final String getHuifubaoWebOrder() {
        return this.huifubaoWebOrder;
    }

    public final void setAlipayOrder(String alipayOrder) {
        this.alipayOrder = alipayOrder;
    }

    public final void setYijieWebOrder(String yijieWebOrder) {
        this.yijieWebOrder = yijieWebOrder;
    }

    public final void setHuifubaoWebOrder(String huifubaoWebOrder) {
        this.huifubaoWebOrder = huifubaoWebOrder;
    }

    public final String getPayType() {
        return this.payType;
    }

    public final String getPayStatus() {
        return this.payStatus;
    }

    /**
     * body is declared as Object, so Gson fills it with a generic structure matching the JSON
     * value, such as a map, list, string or number.
     */
    public final Object getBody() {
        return this.body;
    }

    @SerializedName("order_no")
    private String orderNo;

    @SerializedName("pay_type")
    private String payType;
    @SerializedName("pay_status")
    private String payStatus;
    @SerializedName("body")
    private Object body;

    @SerializedName("alipay_order")
    private String alipayOrder;

    /**
     * Has no accessor here; Gson fills it, and the parcel methods carry it.
     */
    @SerializedName("wechat_order")
    private WechatOrder wechatOrder;

    @SerializedName("yijie_web_order")
    private String yijieWebOrder;

    @SerializedName("huifubao_web_order")
    private String huifubaoWebOrder;

    /**
     * PayOrder must itself be Parcelable, since it is written with writeParcelable.
     */
    @SerializedName("plugin")
    private PayOrder plugin;

    public final PayOrder getPlugin() {
        return plugin;
    }

    public final void setPlugin(PayOrder plugin) {
        this.plugin = plugin;
    }

    /**
     * Gson can use this no-argument constructor when it creates instances from JSON.
     */
    public OrderResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes eight fields in this order: payType, orderNo, alipayOrder, wechatOrder, the two
     * web-order strings, plugin, payStatus. body is not written, so an instance rebuilt from a
     * parcel has a null body.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payType);
        dest.writeString(this.orderNo);
        dest.writeString(this.alipayOrder);
        dest.writeParcelable(this.wechatOrder, flags);
        dest.writeString(this.yijieWebOrder);
        dest.writeString(this.huifubaoWebOrder);
        dest.writeParcelable(this.plugin, flags);
        dest.writeString(this.payStatus);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Reordering one side
     * without the other would shift every later value into the wrong field. Nested parcelables are
     * read with their own class's loader so the Parcel can find their CREATOR.
     */
    protected OrderResult(Parcel in) {
        this.payType = in.readString();
        this.orderNo = in.readString();
        this.alipayOrder = in.readString();
        this.wechatOrder = in.readParcelable(WechatOrder.class.getClassLoader());
        this.yijieWebOrder = in.readString();
        this.huifubaoWebOrder = in.readString();
        this.plugin = in.readParcelable(PayOrder.class.getClassLoader());
        this.payStatus = in.readString();
    }

    public static final Parcelable.Creator<OrderResult> CREATOR = new Parcelable.Creator<OrderResult>() {
        @Override
        public OrderResult createFromParcel(Parcel source) {
            return new OrderResult(source);
        }

        @Override
        public OrderResult[] newArray(int size) {
            return new OrderResult[size];
        }
    };

    /**
     * WeChat payment parameters from the wechat_order JSON object. All seven fields are private
     * and have no accessors here, so only Gson or the Parcel constructor sets them.
     */
    public static class WechatOrder implements Parcelable
    {
        @SerializedName("appid")
        private String appId;

        @SerializedName("partnerid")
        private String partnerId;

        @SerializedName("prepayid")
        private String prepayId;

        /**
         * The JSON key is "package", a Java keyword, so the field needs another name.
         */
        @SerializedName("package")
        private String packageName;

        @SerializedName("noncestr")
        private String nonceStr;

        @SerializedName("timestamp")
        private long timestamp;

        @SerializedName("sign")
        private String sign;

        public WechatOrder() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * timestamp is the only non-string value and is written with writeLong in sixth position.
         * The constructor below must read it at that same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.appId);
            dest.writeString(this.partnerId);
            dest.writeString(this.prepayId);
            dest.writeString(this.packageName);
            dest.writeString(this.nonceStr);
            dest.writeLong(this.timestamp);
            dest.writeString(this.sign);
        }

        protected WechatOrder(Parcel in) {
            this.appId = in.readString();
            this.partnerId = in.readString();
            this.prepayId = in.readString();
            this.packageName = in.readString();
            this.nonceStr = in.readString();
            this.timestamp = in.readLong();
            this.sign = in.readString();
        }

        public static final Parcelable.Creator<WechatOrder> CREATOR = new Parcelable.Creator<WechatOrder>() {
            @Override
            public WechatOrder createFromParcel(Parcel source) {
                return new WechatOrder(source);
            }

            @Override
            public WechatOrder[] newArray(int size) {
                return new WechatOrder[size];
            }
        };
    }
}
