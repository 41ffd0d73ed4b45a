/*
 * Holds a game role's details and the event that triggered the report, for KwSDK.submitRoleInfo to
 * send to the server. The game fills the public fields, either through the full constructor or
 * directly after the empty one. The SDK sub-account id is private and is stamped by
 * setCurrentRoleId just before submission.
 */
package com.galtavex.sdk;

import com.galtavex.sdk.data.DataStore;

@SuppressWarnings("unused")
public class KwRoleInfo {

    /**
     * Stays 0 until setCurrentRoleId finds a logged-in user.
     */
    private long sdkGameRoleId; //SDK游戏角色id
    public String roleId; //游戏角色id
    public String roleName; //角色名称
    public String level;  //角色等级
    public String roleVip;  //角色VIP等级
    public double roleBalance;  //	角色游戏币余额
    public String serverId;  //角色区服id
    public String serverName;  //角色区服名称
    public String partyName;  //角色工会、帮派、公会名称
    /**
     * KwSDK.submitRoleInfo sends whatever string is here; KwConstants holds the three values the
     * existing comment lists.
     */
    public String type;  //进入游戏：GetIntoGame;创建角色：CreateRole；角色升级：RoleUpgrade;

    /**
     * @param roleId         游戏角色id
     * @param roleName       角色名称
     * @param level          角色等级
     * @param roleVip        角色VIP等级
     * @param roleBalance    角色游戏币余额
     * @param serverId       角色区服id
     * @param serverName     角色区服名称
     * @param partyName      角色工会、帮派、公会名称
     * @param type           进入游戏：GetIntoGame;创建角色：CreateRole；角色升级：RoleUpgrade;
     */
    public KwRoleInfo(String roleId, String roleName, String level, String roleVip,
                      double roleBalance, String serverId, String serverName, String partyName, String type) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.roleVip = roleVip;
        this.roleBalance = roleBalance;
        this.serverId = serverId;
        this.serverName = serverName;
        this.partyName = partyName;
        this.type = type;
    }

    public KwRoleInfo() {

    }

    /**
     * Package-private, so only SDK code sets it. Copies the current sub-account id of DataStore's
     * user, and leaves the old value when no user is stored.
     */
    void setCurrentRoleId() {
        if (DataStore.getUser() != null)
            sdkGameRoleId = DataStore.getUser().getCurrentSubAccountId();
    }


    @Override
    public String toString() {
        return "KwRoleInfo{" +
                "type='" + type + '\'' +
                ", sdkGameRoleId=" + sdkGameRoleId +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", level='" + level + '\'' +
                ", roleVip='" + roleVip + '\'' +
                ", roleBalance=" + roleBalance +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", partyName='" + partyName + '\'' +
                '}';
    }
}
