/*
 * Order description parsed from JSON and handed between screens as a Parcelable. The parcel
 * constructor reads the six fields in the same order writeToParcel writes them. A new field has to
 * be added to both methods at the same position, or every field after it reads the wrong data.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayOrder implements Parcelable {
    public static final Creator<PayOrder> CREATOR = new Creator() {
        public final Object createFromParcel(Parcel parcel) {
            return new PayOrder(parcel);
        }

        public final Object[] newArray(int i) {
            return new PayOrder[i];
        }
    };
    @SerializedName("client_order_no")
    private String clientOrderNo;
    /**
     * A primitive long written with writeLong, so a price missing from the JSON arrives as 0,
     * never null.
     */
    @SerializedName("price")
    private long price;
    @SerializedName("pay_type")
    private String payType;
    @SerializedName("subject")
    private String subject;
    @SerializedName("notify_url")
    private String notifyUrl;
    @SerializedName("transfer_app_key")
    private String transferAppKey;

    public PayOrder() {
    }

    public int describeContents() {
        return 0;
    }

    public final String getTransferAppKey() {
        return this.transferAppKey;
    }

    /**
     * Reads clientOrderNo, price, payType, subject, notifyUrl, transferAppKey, mirroring
     * writeToParcel.
     */
    protected PayOrder(Parcel parcel) {
        this.clientOrderNo = parcel.readString();
        this.price = parcel.readLong();
        this.payType = parcel.readString();
        this.subject = parcel.readString();
        this.notifyUrl = parcel.readString();
        this.transferAppKey = parcel.readString();
    }

    public final String getClientOrderNo() {
        return this.clientOrderNo;
    }

    public final long getPrice() {
        return this.price;
    }

    public final String getPayType() {
        return this.payType;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getNotifyUrl() {
        return this.notifyUrl;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.clientOrderNo);
        parcel.writeLong(this.price);
        parcel.writeString(this.payType);
        parcel.writeString(this.subject);
        parcel.writeString(this.notifyUrl);
        parcel.writeString(this.transferAppKey);
    }
}
