/*
 * Holds an account's profile as Gson reads it, including its list of sub-accounts and which one is
 * current. It implements Parcelable, so the whole object can be passed between Android components.
 * updateSubAccount both selects a sub-account and drops earlier list entries with the same id. The
 * Parcel write and read methods must keep the same order of all eighteen values.
 */
package com.galtavex.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galtavex.sdk.tools.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserInfo implements Parcelable {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("phone")
    private String phone;
    @SerializedName("real_name")
    private String realName;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("session")
    private String session;
    @SerializedName("idcard")
    private String idcard;
    @SerializedName("email")
    private String email;
    @SerializedName("password")
    private String password;
    @SerializedName("last_login_time")
    private Long lastLoginTime;
    @SerializedName("sub_account")
    private List<SubAccount> subAccounts;
    @SerializedName("invitation_num")
    private int invitationNum;
    @SerializedName("count_invitation_integral")
    private int countInvitationIntegral;
    @SerializedName("balance")
    private double balance;
    @SerializedName("integral")
    private long integral;
    @SerializedName("coupon_num")
    private int couponNum;

    /**
     * Its JSON key is "mCurrentSubAccount", unlike the snake_case keys above, so Gson reads and
     * writes the selection under that exact name.
     */
    @SerializedName("mCurrentSubAccount")
    private SubAccount currentSubAccount;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) { this.avatar = avatar; }

    public String getSession() { return session; }

    public void setSession(String session) { this.session = session; }

    public List<SubAccount> getSubAccounts() {
        return subAccounts;
    }

    public void setNickname(String nickname) { this.nickname = nickname; }

    /**
     * Makes subAccount current and stores it in the list, replacing every entry whose
     * getSubAccountId matches under ==. A null argument is only logged and changes nothing. For
     * example, with entries of ids 1, 2 and 3 and a new object for id 2, the list ends as 1, 3, 2,
     * so the updated entry moves to the end.
     */
    public void updateSubAccount(SubAccount subAccount) {
        if (subAccount == null) {
            Logger.log("KwLoginUserInfo", "updateSubAccount SubAccount is null");
            return;
        }

        this.currentSubAccount = subAccount;

        if (subAccounts != null && subAccounts.size() > 0) {
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException. Every match is removed, not just the first.
            Iterator<SubAccount> iterator = subAccounts.iterator();
            while (iterator.hasNext()) {
                SubAccount existing = iterator.next();
                if (subAccount.getSubAccountId() == existing.getSubAccountId()) {
                    iterator.remove();
                }
            }

            // Appended after the removal loop, so afterwards exactly one entry has this id: the
            // new object.
            subAccounts.add(subAccount);
        } else {
            // Reached when the list is null or empty. A new ArrayList replaces the field rather
            // than adding to the empty one, and the local variable shadows the field until the
            // assignment below.
            List<SubAccount> subAccounts = new ArrayList<>();
            subAccounts.add(subAccount);
            this.subAccounts = subAccounts;
        }
    }

    /**
     * Returns 0 when no sub-account is selected, so 0 also serves as the no-selection value.
     */
    public long getCurrentSubAccountId() {
        return currentSubAccount != null ? currentSubAccount.getSubAccountId() : 0;
    }

    public SubAccount getCurrentSubAccount() {
        return currentSubAccount;
    }

    /**
     * Sets the current sub-account without touching subAccounts, unlike updateSubAccount.
     */
    public void setCurrentSubAccount(SubAccount currentSubAccount) {
        this.currentSubAccount = currentSubAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Boxed Longs go through writeValue, so null survives the round trip. The sub-account list
     * uses writeTypedList and the current sub-account uses writeParcelable, so SubAccount must be
     * Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatar);
        dest.writeString(this.email);
        dest.writeValue(this.id);
        dest.writeString(this.idcard);
        dest.writeValue(this.lastLoginTime);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
        dest.writeString(this.password);
        dest.writeString(this.phone);
        dest.writeString(this.realName);
        dest.writeString(this.session);
        dest.writeTypedList(this.subAccounts);
        dest.writeInt(this.invitationNum);
        dest.writeInt(this.countInvitationIntegral);
        dest.writeDouble(this.balance);
        dest.writeLong(this.integral);
        dest.writeInt(this.couponNum);
        dest.writeParcelable(this.currentSubAccount, flags);
    }

    public UserInfo() {

    }

    /**
     * Reads the eighteen values in the order writeToParcel wrote them. createTypedArrayList builds
     * the list with SubAccount.CREATOR, and a null list written by writeTypedList comes back as
     * null.
     */
    protected UserInfo(Parcel in) {
        this.avatar = in.readString();
        this.email = in.readString();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.idcard = in.readString();
        this.lastLoginTime = (Long) in.readValue(Long.class.getClassLoader());
        this.name = in.readString();
        this.nickname = in.readString();
        this.password = in.readString();
        this.phone = in.readString();
        this.realName = in.readString();
        this.session = in.readString();
        this.subAccounts = in.createTypedArrayList(SubAccount.CREATOR);
        this.invitationNum = in.readInt();
        this.countInvitationIntegral = in.readInt();
        this.balance = in.readDouble();
        this.integral = in.readLong();
        this.couponNum = in.readInt();
        this.currentSubAccount = in.readParcelable(SubAccount.class.getClassLoader());
    }

    /**
     * Android finds this public static CREATOR by name to rebuild UserInfo objects from a Parcel.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public int getInvitationNum() {
        return invitationNum;
    }

    public int getCountInvitationIntegral() {
        return countInvitationIntegral;
    }

    public double getBalance() {
        return balance;
    }

    public long getIntegral() {
        return integral;
    }

    public int getCouponNum() {
        return couponNum;
    }
}
