/*
 * Shows the player's user-center page: profile, balance, points and coupons, rebate text, a short
 * news list, game roles and customer-service contacts. initView binds every view, shows the cached
 * user from DataStore at once, then starts network requests whose callbacks fill in each section.
 * loadUserInfo and bindUserInfo are the path for user data: a fresh UserInfo is fetched, stored
 * through DataStore.refreshSubAccount, then drawn. A local broadcast receiver, registered in
 * initView and unregistered in onDestroy, redraws from DataStore whenever the user is updated
 * elsewhere. A successful recharge reloads the user through PayListener.
 */
package com.galtavex.sdk.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.sdk.KwPayListener;
import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.RebateInfo;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.ServerItem;
import com.galtavex.sdk.data.ServerList;
import com.galtavex.sdk.data.SubAccount;
import com.galtavex.sdk.data.Topic;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.tools.AmountFormat;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.BoxLauncher;
import com.galtavex.sdk.tools.ConditionalVisible;
import com.galtavex.sdk.tools.Md5Utils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.ViewUtils;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.TitledConfirmDialog;
import com.galtavex.sdk.widget.KWAutoFoldTextView;

import java.util.List;

/**
 * Page fragment whose views are looked up by resource name rather than generated ids; several
 * click handlers cast getActivity() to UserCenterActivity to push the next fragment.
 */
public class UserCenterFragment extends BaseFragment {
    private RelativeLayout editLayout;
    private ImageView avatarView;
    private TextView nickname;
    private TextView phone;
    private TextView coin;
    LinearLayout newsLayout;
    @ConditionalVisible(key = "REBATE_APPLY")
    private TextView rebateApply;
    @ConditionalVisible(key = "REBATE")
    private ViewGroup rebateModule;
    private TextView rebateFold;
    KWAutoFoldTextView rebateContent;
    @ConditionalVisible(key = "INFORMATION")
    private ViewGroup newsModule;
    @ConditionalVisible(key = "INFORMATION_SHOW_ALL")
    private FrameLayout newsOpenBox;
    private TextView curRole;
    private LinearLayout roleLayout;
    @ConditionalVisible(key = "INDEX_ROLE_LIST")
    private ViewGroup roleModule;
    private TextView changeRole;
    @ConditionalVisible(key = "ACCOUNT_OTHER_GAME")
    private FrameLayout roleOpenBox;
    TextView serviceTime;
    LinearLayout serviceLayout;

    private TextView integral;
    @ConditionalVisible(key = "INTEGRAL")
    private LinearLayout integralModule;
    private TextView coupon;
    @ConditionalVisible(key = "COUPON")
    private LinearLayout couponModule;

    /**
     * Kept so onDestroy can unregister the same instance; it is null before registration and again
     * after onDestroy.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Recharge callback that refreshes the page after a successful payment and shows a toast on
     * failure.
     */
    public static final class PayListener implements KwPayListener {
        /**
         * Cleared after the first success, so the listener stops holding the fragment once the
         * reload has been triggered.
         */
        private UserCenterFragment fragment;

        public PayListener(UserCenterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onPaySuccess(String orderNo) {
            // Fetches the user again so the new balance replaces the figure shown before the
            // recharge.
            fragment.loadUserInfo();
            fragment = null;
        }

        @Override
        public void onPayFail(int errCode, String errMsg) {
            // Uses the server's message when there is one; otherwise it falls back to the fixed
            // Chinese failure text.
            ToastUtils.show(TextUtils.isEmpty(errMsg) ? "支付失败" : errMsg);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout id is resolved by name at runtime through ResourceUtils, using the
        // application context.
        return ResourceUtils.getLayoutId(AppContext.context, "kw_fragment_user_center");
    }

    @Override
    protected void initView(View view) {
        // Order in this method matters: every view field is assigned before bindUserInfo and the
        // request callbacks run, because those write into the fields.
        editLayout = findViewByName(view, "kw_user_center_edit_layout");
        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) getActivity()).showFragment(new EditUserInfoFragment());
            }
        });

        avatarView = findViewByName(view, "kw_user_center_avatar");
        nickname = findViewByName(view, "kw_user_center_nickname");
        phone = findViewByName(view, "kw_user_center_phone");

        integralModule = findViewByName(view, "integralModule");
        integralModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Points module asks for confirmation first; only onSure opens the box launcher,
                // and cancelling does nothing.
                new TitledConfirmDialog(getContext(),
                        ResourceUtils.getString(getContext(), "kw_integral"),
                        ResourceUtils.getString(getContext(), "kw_integral_dialog_msg"),
                        ResourceUtils.getString(getContext(), "kw_integral_dialog_confirm_txt"),
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onSure() {
                                BoxLauncher.launch(getContext(), 8);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
            }
        });
        integral = findViewByName(view, "integral");

        couponModule = findViewByName(view, "quanModule");
        couponModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same confirm-then-launch flow as the points module, with the coupon strings and
                // a different launcher argument.
                new TitledConfirmDialog(getContext(),
                        ResourceUtils.getString(getContext(), "kw_coupon"),
                        ResourceUtils.getString(getContext(), "kw_coupon_dialog_msg"),
                        ResourceUtils.getString(getContext(), "kw_coupon_dialog_confirm_txt"),
                        new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onSure() {
                                BoxLauncher.launch(getContext(), 7);
                            }

                            @Override
                            public void onCancel() {

                            }
                        }).show();
            }
        });
        coupon = findViewByName(view, "quan");

        coin = findViewByName(view, "kw_user_center_coin");
        newsLayout = findViewByName(view, "kw_user_center_news");

        findViewByName(view, "kw_user_center_recharge_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PayListener is made for each tap, so each recharge holds its own reference
                // to this fragment.
                KwSDK.kwCoinRecharge(getActivity(), null, new PayListener(UserCenterFragment.this));
            }
        });

        rebateModule = findViewByName(view, "rebateModule");
        rebateFold = findViewByName(view, "kw_user_center_rebate_fold");
        rebateContent = findViewByName(view, "kw_user_center_rebate_content");
        // The fold label is handed to the auto-fold text view, which then controls it together
        // with the text.
        rebateContent.setFoldView(rebateFold);
        rebateFold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is chosen from the state before the toggle: if the text is folded now,
                // it is about to expand, so the label becomes the fold string; otherwise it
                // becomes the see-more string.
                rebateFold.setText(rebateContent.getIsFolded() ? ResourceUtils.getString(getContext(), "kw_fold") : ResourceUtils.getString(getContext(), "kw_watch_more"));
                rebateContent.setIsFolded(!rebateContent.getIsFolded());
            }
        });
        rebateApply = findViewByName(view, "kw_user_center_rebate_apply");
        rebateApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLauncher.launch(getContext(), 4);
            }
        });

        newsModule = findViewByName(view, "newsModule");
        newsOpenBox = findViewByName(view, "kw_user_center_news_open_box");
        newsOpenBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLauncher.launch(getContext(), 5);
            }
        });

        roleLayout = findViewByName(view, "roleLayout");
        curRole = findViewByName(view, "curRole");
        changeRole = findViewByName(view, "changeRole");
        roleModule = findViewByName(view, "roleModule");
        changeRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordCountEvent("SwitchRole", "page_user");
                // The switch-role flag is set before either broadcast is sent, so it is already in
                // place when the receivers run.
                SdkConfig.setSwitchRole(true);
                // Two logout broadcasts go out in turn, the user-level one first and then the
                // general one.
                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.kwsdk.broadcast.logout.user"));
                LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.kwsdk.broadcast.logout"));
            }
        });
        roleOpenBox = findViewByName(view, "kw_user_center_role_open_box");
        roleOpenBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLauncher.launch(getContext(), 6);
            }
        });

        serviceTime = findViewByName(view, "serviceTime");
        serviceLayout = findViewByName(view, "serviceLayout");

        // Draws the cached user at once so the page is not empty while the network call below is
        // pending; a null cached user leaves the views as the layout has them.
        bindUserInfo(DataStore.getUser());
        // Replaces the cached values with fresh server data once the request succeeds.
        loadUserInfo();

        // Requests are tagged with this class's name; only success callbacks are overridden here.
        getMainApi().getGameDetail().enqueue(getClass().getName(), new BaseCallback<RebateInfo>() {
            @Override
            protected void onSuccess(RebateInfo rebateInfo) {
                // A null response leaves the rebate text as it is.
                if (rebateInfo != null) {
                    rebateContent.setText(rebateInfo.getRebate());
                }
            }

        });
        getMainApi().getGameNewsList(0, 3).enqueue(getClass().getName(), new BaseCallback<List<Topic>>() {
            @Override
            protected void onSuccess(List<Topic> topics) {
                // Clearing first keeps the list from stacking up rows if the callback runs more
                // than once.
                newsLayout.removeAllViews();
                for (final Topic topic : topics) {
                    View itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_game_news"), null);
                    TextView typeView = itemView.findViewById(ResourceUtils.getViewId(getContext(), "type"));
                    // Only the exact type "Strategy" gets the strategy label and its background;
                    // every other type, including unknown ones, is shown as news.
                    if (topic.getType().equals("Strategy")) {
                        typeView.setText(ResourceUtils.getString(getContext(), "kw_raiders"));
                        typeView.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), "kw_news_type_bg_0080d5"));
                    } else {
                        typeView.setText(ResourceUtils.getString(getContext(), "kw_news"));
                        typeView.setBackgroundDrawable(ResourceUtils.getDrawable(getContext(), "kw_news_type_bg_ff9d00"));
                    }
                    TextView nameView = itemView.findViewById(ResourceUtils.getViewId(getContext(), "name"));
                    nameView.setText(topic.getName());
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The topic is captured as final so each row opens its own detail page
                            // and logs its own id.
                            EventTracker.recordCountEvent("GameNews", String.valueOf(topic.getTopicId()));
                            ((UserCenterActivity) getActivity()).showFragment(
                                    GameNewsDetailFragment.newInstance(getContext(),  topic.getTopicId()));
                        }
                    });
                    newsLayout.addView(itemView);
                }
            }
        });

        // The null check keeps this from registering a second receiver if initView runs again
        // before onDestroy.
        if (updateReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.kwsdk.broadcast.update.user");
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reads the shared store rather than the intent, so whatever DataStore holds
                    // at delivery time is drawn.
                    UserInfo userInfo = DataStore.getUser();
                    bindUserInfo(userInfo);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, intentFilter);
        }

        getMainApi().getCustomerService().enqueue(getClass().getName(), new BaseCallback<ServerList>() {
            @Override
            protected void onSuccess(ServerList data) {
                if (data != null) {
                    // The online-hours text is set even when the item list is null.
                    serviceTime.setText(data.getOnlineTime());
                    if (data.getItems() != null) {
                        // Old contact rows are removed only when a new list arrived; a null list
                        // keeps the previous rows.
                        serviceLayout.removeAllViews();
                        for (final ServerItem item : data.getItems()) {
                            View itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_service_contact"), null);
                            // Each contact type gets its own icon, action label and click
                            // behaviour; a type matching none of the branches still gets a row
                            // with title and number, but keeps the layout's default icon and label
                            // and has no click handler.
                            if (item.getType().equals("QQ")) {
                                ((ImageView) findViewByName(itemView, "icon")).setImageDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_kefu_qq"));
                                ((TextView) findViewByName(itemView, "way")).setText(ResourceUtils.getString(getContext(), "kw_talk"));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventTracker.recordCountEvent("CustomerService", item.getType());
                                        try {
                                            // Builds the chat URI from the contact number; if no
                                            // installed app can handle it, the catch below shows a
                                            // toast instead of crashing.
                                            String urlStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getNumber();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_open_qq_fail"));
                                        }
                                    }
                                });
                            } else if (item.getType().equals("VIP")) {
                                ((ImageView) findViewByName(itemView, "icon")).setImageDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_kefu_vip"));
                                ((TextView) findViewByName(itemView, "way")).setText(ResourceUtils.getString(getContext(), "kw_talk"));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventTracker.recordCountEvent("CustomerService", item.getType());
                                        try {
                                            // Same URI and fallback as the branch above; only the
                                            // icon and the logged type differ.
                                            String urlStr = "mqqwpa://im/chat?chat_type=wpa&uin=" + item.getNumber();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                                        } catch (ActivityNotFoundException e) {
                                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_open_qq_fail"));
                                        }
                                    }
                                });
                            } else if (item.getType().equals("Phone")) {
                                ((ImageView) findViewByName(itemView, "icon")).setImageDrawable(ResourceUtils.getDrawable(getContext(), "kw_ic_sdk_kefu_dianhua"));
                                ((TextView) findViewByName(itemView, "way")).setText(ResourceUtils.getString(getContext(), "kw_call"));
                                itemView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        EventTracker.recordCountEvent("CustomerService", item.getType());
                                        // ACTION_DIAL only opens the dialer with the number filled
                                        // in, so no call is placed without the user.
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + item.getNumber()));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            // The failure toast is built by joining the call
                                            // string and the fail string.
                                            ToastUtils.show(ResourceUtils.getString(getContext(), "kw_call") + ResourceUtils.getString(getContext(), "kw_fail"));
                                        }
                                    }
                                });
                            }
                            ((TextView) findViewByName(itemView, "type")).setText(item.getTitle());
                            ((TextView) findViewByName(itemView, "number")).setText(item.getNumber());
                            // Title and number are set for every item before it is added, whatever
                            // its type.
                            serviceLayout.addView(itemView);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset make a repeated onDestroy harmless and pair with the null check
        // used at registration.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    /**
     * Fetches the current user; on success it first saves the response through
     * DataStore.refreshSubAccount, then draws it, so the cache and the screen agree.
     */
    private void loadUserInfo() {
        getMainApi().getUserInfo().enqueue(getClass().getName(), new BaseCallback<UserInfo>() {
            @Override
            protected void onSuccess(UserInfo userInfo) {
                DataStore.refreshSubAccount(userInfo);
                bindUserInfo(userInfo);
            }
        });
    }

    /**
     * Draws one UserInfo into the page; a null argument changes nothing, so earlier values stay on
     * screen.
     */
    private void bindUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getAvatar())) {
                // Without an avatar URL the built-in default image is shown; otherwise ViewUtils
                // loads the URL into the view.
                avatarView.setImageDrawable(ResourceUtils.getDrawable(AppContext.context, "kw_ic_sdk_wanjiazx_tx"));
            } else {
                ViewUtils.loadImage(avatarView, userInfo.getAvatar());
            }
            if (TextUtils.isEmpty(userInfo.getNickname())) {
                // With no nickname, a name is made from the player string plus the first 8
                // characters of the MD5 of "wk" joined to the user id; for id 42, the digest of
                // "wk42" is used.
                nickname.setText(ResourceUtils.getString(getContext(), "kw_player") + Md5Utils.md5("wk" + userInfo.getId()).substring(0, 8));
            } else {
                nickname.setText(userInfo.getNickname());
            }

            if (TextUtils.isEmpty(userInfo.getPhone())) {
                // An empty phone shows the unbound-risk notice in place of a number.
                phone.setText(ResourceUtils.getString(getContext(), "kw_unbind_has_risk"));
            } else {
                phone.setText(userInfo.getPhone());
            }

            // Balance goes through AmountFormat, while points and coupons below are shown as raw
            // numbers.
            coin.setText(AmountFormat.format(userInfo.getBalance()));

            integral.setText(String.valueOf(userInfo.getIntegral()));
            coupon.setText(String.valueOf(userInfo.getCouponNum()));

            // Rows are rebuilt only when sub-accounts exist; a null or empty list skips
            // removeAllViews and goes straight to the placeholder branch.
            if (userInfo.getSubAccounts() != null && userInfo.getSubAccounts().size() > 0) {
                roleLayout.removeAllViews();
                for (SubAccount subAccount : userInfo.getSubAccounts()) {
                    // Sub-accounts without a role id are skipped, so the row count can be lower
                    // than the list size, and even zero.
                    if (!TextUtils.isEmpty(subAccount.getRoleId())) {
                        View itemView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "kw_item_user_center_role"), null);
                        ((TextView) findViewByName(itemView, "roleName")).setText(subAccount.getRoleName());
                        ((TextView) findViewByName(itemView, "roleLevel")).setText(subAccount.getLevel());
                        ((TextView) findViewByName(itemView, "serverName")).setText(subAccount.getServerName());
                        roleLayout.addView(itemView);
                        // The current-role label changes only when a listed role matches the
                        // current sub-account id; if none matches, it keeps its earlier text.
                        if (subAccount.getSubAccountId() == userInfo.getCurrentSubAccountId()) {
                            curRole.setText(subAccount.getRoleName());
                        }
                    }
                }
                // The child count decides the result, so a list whose entries all lack a role id
                // is treated the same as an empty one.
                if (roleLayout.getChildCount() > 0) {
                    changeRole.setVisibility(View.VISIBLE);
                } else {
                    curRole.setText("暂无");
                    changeRole.setVisibility(View.GONE);
                }
            } else {
                // Placeholder text and a hidden switch button when there are no sub-accounts.
                curRole.setText("暂无");
                changeRole.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns a fixed page name, independent of the class name used for request tags.
     */
    @Override
    protected String getPageName() {
        return "UserCenterFragment";
    }
}
