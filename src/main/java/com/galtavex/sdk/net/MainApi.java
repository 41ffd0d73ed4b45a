/*
 * Declares the SDK's server endpoints as annotated methods, each returning RequestCall<T>, whose T
 * TypeUtils.getRealType takes as the type to parse, so a raw RequestCall would fall back to
 * Object. Every GET here takes only @Query parameters or none. Every POST pairs its path with an
 * @Url value that repeats the path with dots for slashes and an underscore for the hyphen in
 * real-name, and takes @FormField fields or a single @Body object.
 */
package com.galtavex.sdk.net;

import com.galtavex.request.RequestCall;
import com.galtavex.request.annotation.Body;
import com.galtavex.request.annotation.FormField;
import com.galtavex.request.annotation.GetRequest;
import com.galtavex.request.annotation.PostRequest;
import com.galtavex.request.annotation.Query;
import com.galtavex.request.annotation.Url;
import com.galtavex.sdk.KwRoleInfo;
import com.galtavex.sdk.data.Announcement;
import com.galtavex.sdk.data.ApiResponse;
import com.galtavex.sdk.data.ApiResult;
import com.galtavex.sdk.data.AppConfig;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.data.CountResult;
import com.galtavex.sdk.data.Coupon;
import com.galtavex.sdk.data.InviteInfo;
import com.galtavex.sdk.data.NameInfo;
import com.galtavex.sdk.data.Notice;
import com.galtavex.sdk.data.OrderInfo;
import com.galtavex.sdk.data.OssToken;
import com.galtavex.sdk.data.PayConfig;
import com.galtavex.sdk.data.OrderResult;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PayStatusInfo;
import com.galtavex.sdk.data.PriceInfo;
import com.galtavex.sdk.data.RebateInfo;
import com.galtavex.sdk.data.RechargeConfig;
import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.data.ServerList;
import com.galtavex.sdk.data.OpenServerList;
import com.galtavex.sdk.data.StatusResult;
import com.galtavex.sdk.data.SubAccount;
import com.galtavex.sdk.data.Topic;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.statistics.EventBatch;

import java.util.List;

/**
 * SDK服务端接口，路径相对于SDK的baseUrl
 */
public interface MainApi {

    /* 启动配置 */
    @GetRequest("app/start")
    RequestCall<AppConfig> start();

    /* 账号 */
    @PostRequest("sms/send")
    @Url("sms.send")
    RequestCall<ApiResult> sendSms(@FormField("phone") String phone, @FormField("type") int type);

    /**
     * Phone login, password reset, password change and phone binding all send the same phone, code
     * and sms_id trio.
     */
    @PostRequest("user/login/phone")
    @Url("user.login.phone")
    RequestCall<UserInfo> phoneLogin(@FormField("phone") String phone, @FormField("code") String code, @FormField("sms_id") int smsId);

    /**
     * Both login calls and fastRegister parse into UserInfo.
     */
    @PostRequest("user/login")
    @Url("user.login")
    RequestCall<UserInfo> userNameLogin(@FormField("name") String name, @FormField("password") String password);

    @PostRequest("user/register/fast")
    @Url("user.register.fast")
    RequestCall<UserInfo> fastRegister();

    /**
     * Sends the same fields as modifyPwd but reads the result as NameInfo instead of Object.
     */
    @PostRequest("user/password/reset")
    @Url("user.password.reset")
    RequestCall<NameInfo> forgetPwd(@FormField("phone") String phone, @FormField("code") String code, @FormField("sms_id") int smsId, @FormField("password") String password);

    /**
     * Object as T means the payload is parsed without a model class, so only the response code
     * drives BaseCallback.
     */
    @PostRequest("user/password/modify")
    @Url("user.password.modify")
    RequestCall<Object> modifyPwd(@FormField("phone") String phone, @FormField("code") String code, @FormField("sms_id") int smsId, @FormField("password") String password);

    @PostRequest("user/phone/bind")
    @Url("user.phone.bind")
    RequestCall<Object> bindPhone(@FormField("phone") String phone, @FormField("code") String code, @FormField("sms_id") int smsId);

    /**
     * The form names real_name and idcard differ from the Java parameter names.
     */
    @PostRequest("user/real-name")
    @Url("user.real_name")
    RequestCall<Object> bindRealName(@FormField("real_name") String realName, @FormField("idcard") String idCard);

    @GetRequest("user/info")
    RequestCall<UserInfo> getUserInfo();

    @PostRequest("user/update")
    @Url("user.update")
    RequestCall<Object> updateUserInfo(@Body UserInfo userInfo);

    @PostRequest("user/logout")
    @Url("user.logout")
    RequestCall<Object> logout();

    @GetRequest("user/anti-addiction")
    RequestCall<StatusResult> getAntiAddiction();

    @GetRequest("user/invite")
    RequestCall<InviteInfo> getInviteInfo();

    /**
     * The Java parameter parent goes under the form name dir.
     */
    @PostRequest("upload/token")
    @Url("upload.token")
    RequestCall<OssToken> getOssToken(@FormField("filename") String filename, @FormField("dir") String parent);

    /* 角色 */
    @PostRequest("role/create")
    @Url("role.create")
    RequestCall<SubAccount> createRole();

    /**
     * Both role calls parse into SubAccount; only this one takes a body, the KwRoleInfo.
     */
    @PostRequest("role/submit")
    @Url("role.submit")
    RequestCall<SubAccount> submitRole(@Body KwRoleInfo roleInfo);

    /* 游戏 */
    @GetRequest("game/detail")
    RequestCall<RebateInfo> getGameDetail();

    @GetRequest("game/notices")
    RequestCall<List<Notice>> getNotice();

    @GetRequest("game/customer-service")
    RequestCall<ServerList> getCustomerService();

    /**
     * The two list endpoints here page by start and size; the detail calls take a long id.
     */
    @GetRequest("game/news")
    RequestCall<List<Topic>> getGameNewsList(@Query("start") int start, @Query("size") int size);

    @GetRequest("game/news/detail")
    RequestCall<Topic> getGameNewsDetail(@Query("id") long id);

    @GetRequest("game/activities")
    RequestCall<List<Announcement>> getGameActivityList(@Query("start") int start, @Query("size") int size);

    @GetRequest("game/activity")
    RequestCall<Announcement> getActivityDetail(@Query("id") long id);

    /**
     * Open servers, gifts and orders page by start alone, with no size parameter.
     */
    @GetRequest("game/open-servers")
    RequestCall<OpenServerList> getOpenServerList(@Query("start") int start);

    /* 礼包 */
    @GetRequest("gift/list")
    RequestCall<List<RedeemCode>> getGameGiftList(@Query("start") int start);

    /**
     * The gift id is an int while the role id is a long.
     */
    @PostRequest("gift/receive")
    @Url("gift.receive")
    RequestCall<RedeemCode> receiveGift(@FormField("id") int giftId, @FormField("sdk_game_role_id") long sdkGameRoleId);

    @PostRequest("gift/code/verify")
    @Url("gift.code.verify")
    RequestCall<StatusResult> giftCodeVerify(@FormField("code") String code, @FormField("sdk_game_role_id") long sdkGameRoleId);

    /* 论坛 */
    @GetRequest("forum/comment-types")
    RequestCall<List<ApiResponse>> getCommentTypeList();

    @PostRequest("forum/comments")
    @Url("forum.comments")
    RequestCall<List<ForumComment>> getCommentList(@FormField("sort") String sort, @FormField("type") String type, @FormField("start") int start);

    /**
     * commentId is a boxed Long and may be null, unlike the int start.
     */
    @GetRequest("forum/replies")
    RequestCall<List<ForumComment>> getCommentCommentList(@Query("sort") String sort, @Query("comment_id") Long commentId, @Query("start") int start);

    @PostRequest("forum/comment/support")
    @Url("forum.comment.support")
    RequestCall<Object> supportComment(@FormField("comment_id") Long commentId);

    @PostRequest("forum/comment/publish")
    @Url("forum.comment.publish")
    RequestCall<Object> publishComment(@FormField("content") String content, @FormField("type") String type, @FormField("phone_model") String phoneModel, @FormField("system_version") String systemVersion, @FormField("user_id") Long userId);

    @PostRequest("forum/comment/reply")
    @Url("forum.comment.reply")
    RequestCall<Object> publishCommentComment(@FormField("comment_id") Long commentId, @FormField("reply_id") Long replyId, @FormField("content") String content, @FormField("phone_model") String phoneModel, @FormField("system_version") String systemVersion);

    /* 支付 */
    @GetRequest("pay/options")
    RequestCall<PayConfig> getPayOptions(@Query("type") String type);

    @GetRequest("pay/recharge-info")
    RequestCall<RechargeConfig> payRechargeInfo();

    /**
     * The coupon count, coupon list, price and order calls all take the same PayRequest body.
     */
    @PostRequest("pay/coupon/count")
    @Url("pay.coupon.count")
    RequestCall<CountResult> getPayCouponCount(@Body PayRequest payRequest);

    @PostRequest("pay/coupons")
    @Url("pay.coupons")
    RequestCall<List<Coupon>> getPaySelectCouponList(@Body PayRequest payRequest);

    @PostRequest("pay/price")
    @Url("pay.price")
    RequestCall<PriceInfo> getCalculationOrderPriceSubmit(@Body PayRequest payRequest);

    @PostRequest("pay/order")
    @Url("pay.order")
    RequestCall<OrderResult> order(@Body PayRequest payRequest);

    /**
     * Looks up one order's payment status by its order_no string.
     */
    @GetRequest("pay/order/status")
    RequestCall<PayStatusInfo> orderQuery(@Query("order_no") String orderNo);

    @GetRequest("pay/orders")
    RequestCall<List<OrderInfo>> getOrderList(@Query("start") int start);

    /* 统计 */
    @PostRequest("statistics/upload")
    @Url("statistics.upload")
    RequestCall<Object> statistics(@Body EventBatch batch);
}
