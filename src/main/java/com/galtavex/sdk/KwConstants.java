/*
 * Shared codes for SDK callers: payment failure types, role event names, anti-addiction and
 * gift-code statuses, and a logout broadcast action.
 */
package com.galtavex.sdk;

public interface KwConstants {
    int PAY_ERROR_CANCEL = 1;
    int PAY_ERROR_OTHER = 2;
    int PAY_ERROR_CANNOT_SUPPORT = -1;

    /**
     * KwSDK passes this as the errType of onPayFail when a payment starts before initialization.
     */
    int COMMON_ERROR_NOT_INIT = 100;

    String LOGOUT_BROADCAST = "com.kwsdk.broadcast.logout";

    String Role_GetIntoGame = "GetIntoGame";
    String Role_CreateRole = "CreateRole";
    String Role_RoleUpgrade = "RoleUpgrade";

    /**
     * 防沉迷查询结果
     */
    int ANTIADDICTION_SUCCESS = 1;
    int ANTIADDICTION_NOT_AUTHENTICATION = 2;
    int ANTIADDICTION_TOO_YOUNG = 3;
    /**
     * 兑换码校验：兑换码正确
     */
    int GIFCODE_VERIFY_SUCCESS = 1;
    /**
     * 兑换码校验：兑换码不正确
     */
    int GIFCODE_VERIFY_FAIL = 2;
}
