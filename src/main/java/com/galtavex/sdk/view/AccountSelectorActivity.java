/*
 * Shows the roles (sub-accounts) of a logged-in user and lets the user enter the game with one,
 * create a new one, or switch account. launch passes the UserInfo and a refresh flag through the
 * intent, and onCreate reads them before calling super.onCreate. initView draws the list,
 * optionally refetching the user first, and then shows a stop-server or regular notice and an
 * update prompt. showRoleList sorts the roles, marks the first role of each group as enterable and
 * keeps a default role. Login ends in loginWithRole, which reports success to the SDK login
 * listener, or in finishWithFailure, which reports failure; both clear the listener.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.sdk.KwUserInfo;
import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.GameUpdateInfo;
import com.galtavex.sdk.data.Notice;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.SubAccount;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.BoxLauncher;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.UpdateHelper;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.tools.ViewUtils;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.NoticeDialog;
import com.galtavex.sdk.view.dialog.NoticeStopDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccountSelectorActivity extends BaseActivity {

    /**
     * Roles that have a role id, in sorted order; null until showRoleList runs with a non-null
     * loginInfo.
     */
    private List<SubAccount> subAccounts;
    /**
     * When true the user is refetched on start, and loginWithRole skips saving the accounts.
     */
    private boolean needRefresh;

    private TextView accountIdText;
    private ListView accountListView;
    private View subAccountLayout;
    private View noSubAccountLayout;
    /**
     * Default role for the submit button and the back key: the first entry without a role id, else
     * the first real role, else null.
     */
    private SubAccount firstRole;

    /**
     * Private preferences "sp_kw", used here only for the last shown notice time.
     */
    SharedPreferences prefs;
    /**
     * User being logged in; replaced after a successful refresh, and changed when a role is
     * created.
     */
    UserInfo loginInfo;

    /**
     * The extras are read back in onCreate under the same keys; a missing refresh flag reads as
     * false.
     */
    public static void launch(Context context, UserInfo loginInfo, boolean needRefresh) {
        Intent intent = new Intent(context, AccountSelectorActivity.class);
        intent.putExtra("KEY_LOGIN_INFO", loginInfo);
        intent.putExtra("KEY_ACCOUNT_NEED_REFRESH", needRefresh);
        context.startActivity(intent);
    }

    /**
     * 使用当前角色进入游戏
     */
    private void loginWithRole(SubAccount subAccount) {
        // Needs both a login listener and a role; otherwise it shows the empty-role toast and
        // fails. Order matters: the SDK is disabled, then the role is stored (bound if already
        // logged in, otherwise written into the user and saved). Only then does the listener get
        // the group role id with the user's name and session, and it is cleared so it cannot fire
        // twice.
        if (SdkConfig.getLoginListener() != null && subAccount != null) {

            KwUserInfo uInfo = new KwUserInfo(
                    subAccount.getGroupRoleId(),
                    loginInfo.getName(),
                    loginInfo.getSession(), null);
            SdkConfig.setEnabled(false);
            if (DataStore.isLoggedIn()) {
                DataStore.bindSubAccount(loginInfo, subAccount);
            } else {
                loginInfo.updateSubAccount(subAccount);
                DataStore.updateUser(loginInfo);
            }
            SdkConfig.getLoginListener().onLoginSuccess(uInfo);
            SdkConfig.setLoginListener(null);
            // Accounts are saved on a background thread, and only when no refresh was requested.
            if (!needRefresh) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AccountStore.getInstance().saveAccounts();
                    }
                }).start();
            }
            finish();
        } else {
            ToastUtils.show(ResourceUtils.getString(this, "kw_role_empty"));
            finishWithFailure();
        }
    }

    /**
     * This screen turns off the base class's empty and error views.
     */
    @Override
    protected boolean allowEmptyView() {
        return false;
    }

    @Override
    protected boolean allowErrorView() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_activity_account_selector");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so loginInfo and needRefresh are already set when base setup
        // runs.
        loginInfo = getIntent().getParcelableExtra("KEY_LOGIN_INFO");
        needRefresh = getIntent().getBooleanExtra("KEY_ACCOUNT_NEED_REFRESH", false);
        prefs = getSharedPreferences("sp_kw", Context.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onBackPressed() {
        // While real roles are listed, the back key only shows a hint and keeps the screen. With
        // none, it enters with firstRole, which may be an account without a role or may end in
        // failure.
        if (subAccounts != null && subAccounts.size() > 0) {
            ToastUtils.show(ResourceUtils.getString(this, "kw_choose_role_enter_game"));
        } else {
            enterWithFirstRole();
        }
    }

    @Override
    protected final void initView() {
        accountIdText = findViewByName("tvAccount");
        accountListView = findViewByName("listView");
        subAccountLayout = findViewByName("layHaveSubAccount");
        noSubAccountLayout = findViewByName("layNoneSubAccount");

        // The list is drawn first from the intent's user, so roles show while a refresh is in
        // flight.
        showRoleList();

        if (needRefresh) {
            getMainApi().getUserInfo().enqueue(new ResponseCallback(getDataStatus()) {
                @Override
                protected void onError(CommonResponse result) {
                    // An error response aborts the login, while a transport failure only shows a
                    // toast and keeps the roles already on screen.
                    super.onError(result);
                    finishWithFailure();
                }

                @Override
                public void onFailure(KwRequestException e) {
                    super.onFailure(e);
                    ToastUtils.show(ResourceUtils.getString(AppContext.context, "kw_account_selector_refresh_fail"));
                }

                @Override
                protected void onSuccess(Object data) {
                    UserInfo newLoginInfo = (UserInfo) data;
                    // The refreshed user may have no session; the old session is carried over, so
                    // showRoleList still stores one.
                    String session = loginInfo.getSession();
                    if (TextUtils.isEmpty(newLoginInfo.getSession())) {
                        newLoginInfo.setSession(session);
                    }
                    loginInfo = newLoginInfo;
                    DataStore.refreshSubAccount(loginInfo);
                    showRoleList();
                    // On the refresh path, notices wait until the new list is drawn.
                    showNoticesAndTips();
                }
            });
        } else {
            showNoticesAndTips();
        }
    }

    public void onClickChangeAccount(View v) {
        getMainApi().logout().enqueue(getClass().getName(), new ResponseCallback<Object>(getRefreshStatus()) {
            @Override
            public void onFailure(KwRequestException e) {
                super.onFailure(e);
                ToastUtils.show(ResourceUtils.getString(AccountSelectorActivity.this, "kw_switch_account_fail"));
            }

            @Override
            protected void onSuccess(Object data) {
                // On success the local login is cleared and the login dialog replaces this screen;
                // the login listener is left as it is.
                super.onSuccess(data);
                DataStore.logout();
                finish();
                LoginDialogActivity.start(AccountSelectorActivity.this);
            }
        });
    }

    public void onClickSubmit(View v) {
        // Enters with the default role, not with a tapped row.
        enterWithFirstRole();
    }

    public void onClickCreateRole(View v) {
        if (loginInfo != null) {
            List<SubAccount> list = loginInfo.getSubAccounts();
            if (list != null) {
                int count = list.size();
                // At most 10 roles. The count includes entries with and without a role id, so with
                // 10 entries no request is sent.
                if (count < 10) {
                    getMainApi().createRole().enqueue(getClass().getName(), new ResponseCallback(getRefreshStatus()) {
                        @Override
                        protected void onSuccess(Object data) {
                            SubAccount subAccount = (SubAccount) data;
                            super.onSuccess(subAccount);
                            ToastUtils.show(ResourceUtils.getString(AccountSelectorActivity.this, "kw_create_role_success"));
                            // The new role is added to the user and made current, then logged in
                            // at once, which closes this screen.
                            loginInfo.getSubAccounts().add(subAccount);
                            loginInfo.setCurrentSubAccount(subAccount);
                            loginWithRole(subAccount); // 直接登录
                        }
                    });
                } else {
                    ToastUtils.show(ResourceUtils.getString(this, "kw_cannot_more_ten_roles"));
                }
            }
        }
    }

    public static final class Find {
        List<SubAccount> realSubAccount; //排除未角色的账号
        SubAccount first; //第一个没有角色的账号，没有时为第一个有角色的账号

        public Find(List<SubAccount> realSubAccount, SubAccount first) {
            this.realSubAccount = realSubAccount;
            this.first = first;
        }

        @Override
        public String toString() {
            return "Find{" +
                    "realSubAccount=" + realSubAccount +
                    ", first=" + first +
                    '}';
        }
    }

    public static int compareLongs(long x, long y) {
        // Gives -1, 0 or 1 like Long.compare; for example compareLongs(3, 5) is -1.
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    final void showRoleList() {
        if (loginInfo != null) {
            // String.valueOf shows a null name as the text "null".
            accountIdText.setText(String.valueOf(loginInfo.getName()));
            List<SubAccount> subAccountList = loginInfo.getSubAccounts();
            //排序规则：倒序
            Collections.sort(subAccountList, new Comparator<SubAccount>() {
                @Override
                public int compare(SubAccount o1, SubAccount o2) {
                    // Arguments are swapped so group ids sort descending, with ties broken by
                    // newer update time first. Example: ids 7, 9, 7 with times 1, 5, 2 sort as 9,
                    // 7 (time 2), 7 (time 1).
                    int result = compareLongs(o2.getGroupRoleId(), o1.getGroupRoleId());
                    if (result == 0) {
                        result = compareLongs(o2.getUpdateTime(), o1.getUpdateTime());
                    }
                    return result;
                }
            });

            List<SubAccount> realSubAccounts = new ArrayList<>();
            SubAccount first = null;
            long currRoleId = -1; //角色ID
            // Entries without a role id are left out of the list; only the first of them is kept
            // as the default.
            for (SubAccount subAccount : subAccountList) {
                if (!TextUtils.isEmpty(subAccount.getRoleId())) {
                    long groupRoleId = subAccount.getGroupRoleId();
                    // After sorting, equal group ids are adjacent, so select() is called only on
                    // the first, newest role of each group. With 9, 7 (time 2), 7 (time 1), the
                    // first two are selected.
                    if (groupRoleId != currRoleId) { //每个groupRoleId的第一个角色设为选中
                        subAccount.select();
                        currRoleId = groupRoleId;
                    }
                    realSubAccounts.add(subAccount);
                } else {
                    if (first == null) {
                        first = subAccount;
                    }
                }
            }

            //没有无角色的账号，则取第一个角色
            if (first == null) {
                // With no role-less account, the default is the first listed role, the newest of
                // the highest group. With no roles at all it stays null.
                first = (realSubAccounts.size() > 0) ? realSubAccounts.get(0) : null;
            }
            Find find = new Find(realSubAccounts, first);
            subAccounts = find.realSubAccount;
            firstRole = find.first;

            // The session goes into the SDK-wide request parameters under "session".
            SdkConfig.getRequestParams().put("session", loginInfo.getSession()); //存入session

            final int size = subAccounts.size();
            if (size > 0) {
                ViewUtils.show(subAccountLayout);
                ViewUtils.hide(noSubAccountLayout);
            } else {
                ViewUtils.show(noSubAccountLayout);
                ViewUtils.hide(subAccountLayout);
            }
            if (size > 0) {
                final List<SubAccount> roleList = subAccounts;
                BaseAdapter adapter = new BaseAdapter() {
                    @Override
                    public int getCount() {
                        // Count and list are captured when the adapter is built; each call of
                        // showRoleList builds a new adapter.
                        return size;
                    }

                    @Override
                    public Object getItem(int position) {
                        return roleList.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row is inflated anew; convertView is not reused.
                        ViewGroup itemView = (ViewGroup) LayoutInflater.from(AccountSelectorActivity.this).inflate(ResourceUtils.getLayoutId(AppContext.context, "kw_item_account"), parent, false);
                        TextView nameText = itemView.findViewById(ResourceUtils.getViewId(AppContext.context, "tvRoleName"));
                        TextView levelText = itemView.findViewById(ResourceUtils.getViewId(AppContext.context, "tvRoleLevel"));
                        TextView enterText = itemView.findViewById(ResourceUtils.getViewId(AppContext.context, "tvRoleEnter"));

                        SubAccount role = roleList.get(position);
                        // A named role gets a trailing comma so the level line reads on from it.
                        // An unnamed role shows the unknown text without one.
                        nameText.setText(TextUtils.isEmpty(role.getRoleName()) ? "未知" : (role.getRoleName() + "，"));
                        StringBuilder sb = new StringBuilder();
                        sb.append("等级：");
                        if (TextUtils.isEmpty(role.getLevel())) {
                            sb.append("未知");
                        } else {
                            sb.append(role.getLevel());
                        }
                        sb.append("，");
                        if (TextUtils.isEmpty(role.getServerName())) {
                            sb.append("未知");
                        } else {
                            sb.append(role.getServerName());
                        }
                        levelText.setText(sb.toString());

                        // Selected rows offer entering the game. Other rows say switching happens
                        // inside the game, and tapping them only shows a toast.
                        if (role.isSelected()) {
                            enterText.setText("进入游戏");
                            enterText.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtils.getDrawable(AppContext.context, "kw_ic_sdk_jinruyouxi"), null);
                            enterText.setTextColor(ResourceUtils.getColor(AppContext.context, "kw_primary_color"));
                        } else {
                            enterText.setText("游戏内切换");
                            enterText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                            enterText.setTextColor(ResourceUtils.getColor(AppContext.context, "kw_color_999999"));
                        }

                        return itemView;
                    }
                };
                accountListView.setAdapter(adapter);

                accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SubAccount item = (SubAccount) parent.getItemAtPosition(position);
                        if (item.isSelected()) {
                            loginWithRole(item); // 登录
                        } else {
                            //不是当前选择的角色，游戏内切换
                            ToastUtils.show("该角色请在游戏内切换");
                        }
                    }
                });
            }
        } else {
            ToastUtils.show(ResourceUtils.getString(this, "kw_role_empty"));
            finishWithFailure();
        }
    }

    final void showNoticesAndTips() {
        //显示公告和维护公告
        Notice stopNotice = null;
        // A stop-server notice takes priority: when present, the regular notices are not fetched
        // at all.
        if (DataStore.getStartConfig().getStopServer() != null) {
            stopNotice = DataStore.getStartConfig().getStopServer();
        }
        if (stopNotice != null) {
            //显示“停服公告”
            if (VisibilityUtils.isSwitchEnabled("NOTICE_STOP")) {
                new NoticeStopDialog(this, stopNotice, new NoticeStopDialog.NoticeStopListener() {
                    @Override
                    public void onRecycle() {
                        // Recycle launches the box with 3 and make-up launches it with 2.
                        BoxLauncher.launch(AccountSelectorActivity.this, 3);
                    }

                    @Override
                    public void onMakeUp() {
                        BoxLauncher.launch(AccountSelectorActivity.this, 2);
                    }
                }).show();
            }
        } else {
            //显示“公告”
            if (VisibilityUtils.isSwitchEnabled("NOTICE")) {
                getMainApi().getNotice().enqueue(new ResponseCallback(getDataStatus()) {
                    @Override
                    protected void onSuccess(Object data) {
                        List<Notice> list = (List<Notice>) data;
                        super.onSuccess(list);
                        if (list != null && list.size() > 0) {
                            // Only the first notice's creation time is compared with the stored
                            // one, which defaults to 0. If it is newer, the whole list is shown
                            // and that time is stored. Example: stored 100, first notice 150 shows
                            // and stores 150; a later fetch whose first notice is 150 shows
                            // nothing.
                            long lastReadTime = prefs.getLong("KEY_LAST_NOTICE_TIME", 0);
                            Notice notice = list.get(0);
                            long thisNoticeTime = notice.getCreateTime();
                            if (lastReadTime < thisNoticeTime) {
                                new NoticeDialog(AccountSelectorActivity.this, list).show();
                                prefs.edit().putLong("KEY_LAST_NOTICE_TIME", thisNoticeTime).apply();
                            }
                        }
                    }
                });
            }
        }

        //提示升级APP
        if (DataStore.getStartConfig() != null && DataStore.getStartConfig().getGameInfo() != null) {
            final GameUpdateInfo gameUpdateInfo = DataStore.getStartConfig().getGameInfo().getUpdateInfo();
            // The prompt needs update flag 1, update info, the BOX_UPGRADE_TIP switch, and an
            // updater state other than 2.
            if (DataStore.getStartConfig().getGameInfo().getUpdate() == 1 && gameUpdateInfo != null &&
                    VisibilityUtils.isSwitchEnabled("BOX_UPGRADE_TIP") && UpdateHelper.getInstance().getState() != 2) {
                String tips = ResourceUtils.getString(this, "kw_update_tips");
                ConfirmDialog.ConfirmCallback confirmCallback = new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSure() {
                        UpdateHelper.getInstance().update(AppContext.context, gameUpdateInfo);
                        ToastUtils.show("后台开始下载");
                    }
                };
                ConfirmDialog confirmDialog = new ConfirmDialog(this, tips, confirmCallback);
                // Back and outside touches are ignored, so the user must press one of the buttons.
                confirmDialog.setCancelable(false);
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.show();
            }
        }
    }

    final void finishWithFailure() {
        // Failure is reported once: the listener is cleared after onFail, so a repeated call only
        // finishes.
        if (SdkConfig.getLoginListener() != null) {
            SdkConfig.getLoginListener().onFail(ResourceUtils.getString(this, "kw_login_fail"));
            SdkConfig.setLoginListener(null);
        }
        finish();
    }

    private void enterWithFirstRole() {
        // Shared by the submit button and the back key; with no default role, the login fails.
        if (firstRole != null) {
            loginWithRole(firstRole);
        } else {
            ToastUtils.show(ResourceUtils.getString(this, "kw_role_empty"));
            finishWithFailure();
        }
    }
}
