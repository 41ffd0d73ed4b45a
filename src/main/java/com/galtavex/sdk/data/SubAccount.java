/*
 * Holds one sub-account record, filled by Gson from JSON and passed between Android components as
 * a Parcelable. Its id is a primitive long, so DataStore compares ids with == and a missing key
 * gives 0. The Parcel constructor and writeToParcel must handle the eleven fields in the same
 * order, with the boolean selected encoded as one byte. The class and its Parcelable methods are
 * not final, so a subclass may override them.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏内账号/角色.
 */
public class SubAccount implements Parcelable {
    @SerializedName("id")
    private long subAccountId;

    @SerializedName("level")
    private String level;

    @SerializedName("party_name")
    private String partyName;

    @SerializedName("role_balance")
    private double roleBalance;

    @SerializedName("role_id")
    private String roleId;

    @SerializedName("role_name")
    private String roleName;

    @SerializedName("role_vip")
    private String roleVip;

    @SerializedName("server_name")
    private String serverName;

    @SerializedName("group_role_id")
    private long groupRoleId;

    @SerializedName("update_time")
    private long updateTime;

    // 当前账号是否被选中
    private boolean selected;

    public final boolean isSelected() {
        return selected;
    }

    public final void select() {
        selected = true;
    }

    public final long getSubAccountId() {
        return subAccountId;
    }

    public final String getLevel() {
        return level;
    }

    public SubAccount() {
    }

    /**
     * Mirrors writeToParcel exactly; reordering either side alone makes later reads return the
     * wrong fields.
     */
    protected SubAccount(Parcel in) {
        subAccountId = in.readLong();
        level = in.readString();
        partyName = in.readString();
        roleBalance = in.readDouble();
        roleId = in.readString();
        roleName = in.readString();
        roleVip = in.readString();
        serverName = in.readString();
        groupRoleId = in.readLong();
        updateTime = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written for selected.
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subAccountId);
        dest.writeString(level);
        dest.writeString(partyName);
        dest.writeDouble(roleBalance);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(roleVip);
        dest.writeString(serverName);
        dest.writeLong(groupRoleId);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Android finds this field by name when unparceling, so its name and modifiers must stay as
     * they are.
     */
    public static final Creator<SubAccount> CREATOR = new Creator<SubAccount>() {
        @Override
        public SubAccount createFromParcel(Parcel in) {
            return new SubAccount(in);
        }

        @Override
        public SubAccount[] newArray(int size) {
            return new SubAccount[size];
        }
    };

    public final String getRoleId() {
        return roleId;
    }

    public final String getRoleName() {
        return roleName;
    }

    public final String getServerName() {
        return serverName;
    }

    public final long getGroupRoleId() {
        return groupRoleId;
    }

    public final long getUpdateTime() {
        return updateTime;
    }

    /**
     * Omits selected and labels updateTime as update_time.
     */
    @Override
    public String toString() {
        return "SubAccount{id=" + subAccountId +
                ", level='" + level + '\'' +
                ", partyName='" + partyName + '\'' +
                ", roleBalance=" + roleBalance +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleVip='" + roleVip + '\'' +
                ", serverName='" + serverName + '\'' +
                ", groupRoleId=" + groupRoleId +
                ", update_time=" + updateTime + '}';
    }
}
