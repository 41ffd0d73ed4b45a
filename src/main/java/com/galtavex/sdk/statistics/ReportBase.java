/*
 * Holds the user and device fields shared by every uploaded event, serialized under snake_case
 * keys; EventEngine.fillCommonInfo fills them before upload.
 */
package com.galtavex.sdk.statistics;

import com.google.gson.annotations.SerializedName;

public class ReportBase {

    /**
     * userId and sdkGameRoleId stay at their default 0 when no user is logged in, because
     * fillCommonInfo sets them only for a logged-in user.
     */
    @SerializedName("user_id")
    private long userId;
    @SerializedName("sdk_game_role_id")
    private long sdkGameRoleId;
    @SerializedName("phone_brand")
    private String phoneBrand;
    @SerializedName("phone_model")
    private String phoneModel;
    /**
     * Filled from AppUtils.getSdkLevel() whether or not a user is logged in.
     */
    @SerializedName("system_version")
    private String systemVersion;

    public ReportBase() {


    }

    /**
     * 设置用户ID
     *
     * @param userId 用户ID
     */
    public final void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * 设置手机制造商
     *
     * @param phoneBrand 手机制造商
     */
    public final void setPhoneBrand(String phoneBrand) {
        this.phoneBrand = phoneBrand;
    }

    /**
     * 设置游戏角色ID
     *
     * @param sdkGameRoleId 游戏角色ID
     */
    public final void setSdkGameRoleId(long sdkGameRoleId) {
        this.sdkGameRoleId = sdkGameRoleId;
    }

    /**
     * 设置手机型号
     *
     * @param phoneModel 手机型号
     */
    public final void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    /**
     * 设置操作系统版本
     *
     * @param systemVersion 操作系统版本
     */
    public final void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }


}
