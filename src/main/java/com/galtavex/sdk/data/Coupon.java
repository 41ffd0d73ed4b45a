/*
 * Holds one coupon, filled by Gson from JSON and passed between Android components as a
 * Parcelable. The numeric fields are primitives, so a key absent from the JSON leaves them at 0
 * instead of null, and they are written to the parcel directly without null handling. The Parcel
 * constructor must read the eight fields in the same order writeToParcel writes them, and CREATOR
 * rebuilds instances from a parcel.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Coupon implements Parcelable {

    @SerializedName("des")
    private String description;

    @SerializedName("end_time")
    private long endTime;

    @SerializedName("exceed")
    private double exceedAmount;

    @SerializedName("id")
    private long couponId;

    @SerializedName("money")
    private double money;

    @SerializedName("name")
    private String name;

    @SerializedName("status")
    private int status;

    /**
     * An int from the JSON key "enable", read back through getEnable.
     */
    @SerializedName("enable")
    private int enable;

    public Coupon() {
    }

    /**
     * Mirrors writeToParcel field for field: string, long, double, long, double, string, int, int.
     * Reordering one side alone makes each later read return the wrong field's bytes.
     */
    protected Coupon(Parcel in) {
        description = in.readString();
        endTime = in.readLong();
        exceedAmount = in.readDouble();
        couponId = in.readLong();
        money = in.readDouble();
        name = in.readString();
        status = in.readInt();
        enable = in.readInt();
    }

    public final String getDescription() {
        return description;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final double getExceedAmount() {
        return exceedAmount;
    }

    public final long getCouponId() {
        return couponId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final double getMoney() {
        return money;
    }

    public final String getName() {
        return name;
    }

    public final int getEnable() {
        return enable;
    }

    /**
     * The type of each write must match the read at the same position in the constructor, for
     * example writeDouble for exceedAmount paired with readDouble.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeLong(endTime);
        dest.writeDouble(exceedAmount);
        dest.writeLong(couponId);
        dest.writeDouble(money);
        dest.writeString(name);
        dest.writeInt(status);
        dest.writeInt(enable);
    }

    /**
     * Android finds this field by name when unparceling, so its name and modifiers must stay as
     * they are.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public final Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public final Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
