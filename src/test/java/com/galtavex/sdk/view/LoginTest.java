/*
 * Robolectric tests that drive the SDK's login screens the way a game would. KwSDK.login records a
 * start of LoginDialogActivity; the tests build that activity from the recorded intent, fill in
 * and click dialog views, and then follow the next recorded start into AccountSelectorActivity.
 * All tests share the heard list, which the login listener fills in arrival order, and they assert
 * on what the server object holds: users, sessions, SMS codes and request paths. Helpers build on
 * each other: openLogin gets past the storage request, phoneLogin and nameLogin finish the login
 * activity, selector waits for the selector's refresh, and enterGame and submitRole put a role in
 * play. The next helper consumes one recorded start per call, so calls must follow the order in
 * which the code starts activities.
 */
package com.galtavex.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtavex.sdk.KwLoginListener;
import com.galtavex.sdk.KwMessageListener;
import com.galtavex.sdk.KwRoleInfo;
import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.KwUserInfo;
import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.view.dialog.BindRealNameDialog;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.ForgetPwdDialog;
import com.galtavex.sdk.view.dialog.NoticeDialog;
import com.galtavex.sdk.view.dialog.NoticeStopDialog;
import com.galtavex.sdk.view.dialog.PhoneLoginDialog;
import com.galtavex.sdk.view.dialog.RegisterSuccessDialog;
import com.galtavex.sdk.view.dialog.UserNameLoginDialog;
import com.solmerix.shnggmvb.galtavex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {
    /**
     * The one permission the login screen asks for; openLogin reads index 0 and grants the whole
     * array.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Listener events in arrival order, as "in:<userName>" or "fail:<message>"; tests compare the
     * whole list or read its last entry.
     */
    final List<String> heard = new ArrayList<>();
    /**
     * The user from the latest successful login, read by the role tests for its userId and
     * sessionId.
     */
    KwUserInfo user;
    Activity game;
    /**
     * The LoginDialogActivity built by the latest openLogin or login; phoneLogin and nameLogin
     * treat its finishing as the end of a login.
     */
    LoginDialogActivity loginActivity;

    /**
     * Passed to every KwSDK.login call in these tests, so each callback lands in heard and
     * successes also update user.
     */
    final KwLoginListener listener = new KwLoginListener() {
        public void onLoginSuccess(KwUserInfo u) {
            user = u;
            heard.add("in:" + u.userName);
        }

        public void onFail(String message) {
            heard.add("fail:" + message);
        }
    };

    @Before
    public void startGame() throws Exception {
        // The SDK is set up before the game activity exists, and this runs before every test, so
        // each test starts from an initialised SDK and a fresh game activity.
        initSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The last shown dialog of this type that is still showing. */
    static <T extends Dialog> T shown(Class<T> type) {
        // The scan runs from the newest dialog back, so the newest showing match wins over older
        // dialogs of the same type that are still recorded; with no match it fails with an
        // AssertionError naming the type.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** The text of a view in a dialog, an activity or a row. */
    static String text(Object in, int id) {
        // Anything that is neither a Dialog nor an Activity is cast to View, so any other kind of
        // container fails with a ClassCastException; the found view must be a TextView, which
        // includes EditText fields.
        View v = in instanceof Dialog ? ((Dialog) in).findViewById(id)
                : in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    /**
     * setText runs any TextWatcher on the field, so typing here has the same side effects as user
     * input; nameLogin relies on this when it sets the password twice.
     */
    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static void toast(String text) throws InterruptedException {
        // The wait comes first so a slow toast is not missed; the assertion afterwards reports the
        // actual text if the wait ran out.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** The next activity started, past the storage permission request (a framework intent with no class). */
    Intent next(Class<? extends Activity> target) {
        Intent i;
        // Each call removes one recorded start, so permission-request intents are thrown away here
        // and the first other start is returned.
        do i = shadowOf(app).getNextStartedActivity();
        while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        assertNotNull("started " + target.getSimpleName(), i);
        // An intent without a component is compared through its toString, so a wrong start fails
        // with the whole intent in the message.
        assertEquals(target.getName(), i.getComponent() == null ? i.toString() : i.getComponent().getClassName());
        return i;
    }

    /** KwSDK.login as a game calls it: the login screen asks for storage, then shows the phone login. */
    PhoneLoginDialog openLogin(boolean grant) {
        KwSDK.login(game, listener);
        // KwSDK.login only records the start; the activity runs its create and resume steps only
        // when built here from that intent.
        loginActivity = Robolectric.buildActivity(LoginDialogActivity.class, next(LoginDialogActivity.class)).setup().get();
        // Once the permission has been granted earlier in the same test, the screen must not ask
        // again and shows the phone login at once.
        if (app.checkSelfPermission(STORAGE[0]) == PackageManager.PERMISSION_GRANTED) {
            assertNull(shadowOf(loginActivity).getLastRequestedPermission());
            return shown(PhoneLoginDialog.class);
        }
        // Until the request is answered, no phone login dialog may be showing.
        assertEquals(STORAGE[0], shadowOf(loginActivity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof PhoneLoginDialog && d.isShowing()));
        // The grant comes before the result call so that checkSelfPermission agrees with the
        // answer the activity receives.
        if (grant) shadowOf(app).grantPermissions(STORAGE);
        // Answers with request code 1; whether the permission is granted or denied, the phone
        // login dialog ends up showing.
        loginActivity.onRequestPermissionsResult(1, STORAGE,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return shown(PhoneLoginDialog.class);
    }

    AccountSelectorActivity selector() throws InterruptedException {
        AccountSelectorActivity a = Robolectric.buildActivity(AccountSelectorActivity.class, next(AccountSelectorActivity.class)).setup().get();
        // a refreshing selector replaces the user it was given with the server's
        if (a.getIntent().getBooleanExtra("KEY_ACCOUNT_NEED_REFRESH", false)) {
            // Waits until loginInfo no longer refers to the object carried in the intent, that is,
            // until the server's answer has replaced it.
            await(() -> a.loginInfo != a.getIntent().getParcelableExtra("KEY_LOGIN_INFO"));
        }
        return a;
    }

    /** Phone login through the dialog: get the code (filled in for a test app key), then submit. */
    void phoneLogin(PhoneLoginDialog d, String phone) throws InterruptedException {
        type(d, R.id.edPhone, phone);
        click(d, R.id.tvGetCode);
        // The get-code label is disabled once its countdown has started, after the code request
        // has gone out.
        await(() -> !d.findViewById(R.id.tvGetCode).isEnabled());
        click(d, R.id.btnSubmit);
        // A successful login finishes the login activity; a refused one leaves it open, so this
        // wait fails after a refusal.
        await(() -> loginActivity.isFinishing());
    }

    UserNameLoginDialog toNameLogin(PhoneLoginDialog d) {
        click(d, R.id.tvNameLogin);
        // Switching modes hides the phone dialog rather than stacking the name dialog above it.
        assertFalse(d.isShowing());
        return shown(UserNameLoginDialog.class);
    }

    void nameLogin(String name, String password) throws InterruptedException {
        // Each call goes through openLogin again, so loginActivity is replaced with a new login
        // screen.
        UserNameLoginDialog d = toNameLogin(openLogin(true));
        type(d, R.id.edUserName, name);
        type(d, R.id.edPassword, password);
        type(d, R.id.edPassword, password); // the first change only clears a kept password
        click(d, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
    }

    /** Logs in by name and leaves the selector: with no role yet, that enters the game with the first sub account. */
    void enterGame(String name, String password) throws InterruptedException {
        nameLogin(name, password);
        // Leaving the selector with back, and no role submitted yet, must finish it and report the
        // login for this name as the last event.
        AccountSelectorActivity sel = selector();
        sel.onBackPressed();
        assertTrue(sel.isFinishing());
        assertEquals("in:" + name, heard.get(heard.size() - 1));
    }

    /** KwSDK.submitRoleInfo as a game calls it once a role is in play. */
    void submitRole(String id, String name) throws InterruptedException {
        List<String> answer = new ArrayList<>();
        // The listener's answers collect in a local list, so the test can wait for exactly one
        // answer and require it to be "ok".
        KwSDK.submitRoleInfo(game, new KwRoleInfo(id, name, "12", "3", 50, "s1", "S1", "Guild", "GetIntoGame"), new KwMessageListener() {
            public void onSuccess() {
                answer.add("ok");
            }

            public void onFail(String msg) {
                answer.add(msg);
            }
        });
        await(() -> !answer.isEmpty());
        assertEquals(List.of("ok"), answer);
    }

    @Test
    public void phoneLoginAsksForStorageThenLogsInWithTheSmsCodeAndOpensTheSelector() throws Exception {
        // With storage granted, the dialog comes up right after the permission answer.
        PhoneLoginDialog d = openLogin(true);
        type(d, R.id.edPhone, "13800000001");
        TextView getCode = d.findViewById(R.id.tvGetCode);
        getCode.performClick();
        await(() -> !getCode.isEnabled());
        // The code field is filled with the code the server last issued for this number, so the
        // user does not type it.
        assertEquals(server.lastSmsCode("13800000001"), text(d, R.id.edCode));
        // The countdown label reads 59 s straight after the click; 60 s of fake main-looper time
        // brings the original label back and re-enables the button.
        assertEquals("剩余59s", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        click(d, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
        // The phone number is kept as the first simple account.
        assertEquals("13800000001", AccountStore.getInstance().getSimpleAccounts().get(0).getUserName());
        AccountSelectorActivity sel = selector();
        Map<String, Object> account = server.userByName("13800000001");
        assertEquals(account.get("name"), text(sel, R.id.tvAccount));
        // Only one session exists on the server, so its key is the session the selector holds.
        assertEquals(server.sessions.keySet().iterator().next(), sel.loginInfo.getSession());
    }

    @Test
    public void loginDialogsRefuseMalformedInputBeforeSendingAndBackingOutCancelsTheLogin() throws Exception {
        // Storage is denied here, and the phone login still opens.
        PhoneLoginDialog d = openLogin(false);
        type(d, R.id.edPhone, "1380000");
        click(d, R.id.tvGetCode);
        // A seven-digit number is refused locally for both the code request and the submit.
        toast("手机号格式错误");
        click(d, R.id.btnSubmit);
        toast("手机号格式错误");
        type(d, R.id.edPhone, "13800000001");
        type(d, R.id.edCode, "12");
        click(d, R.id.btnSubmit);
        toast("验证码格式错误");
        type(d, R.id.edCode, "123456");
        click(d, R.id.btnSubmit);
        // A well-formed code is still refused until a code has been requested.
        toast("请先获取验证码");
        UserNameLoginDialog n = toNameLogin(d);
        type(n, R.id.edUserName, "kw1");
        click(n, R.id.btnSubmit);
        toast("账号格式错误");
        type(n, R.id.edUserName, "player01");
        type(n, R.id.edPassword, "12345");
        click(n, R.id.btnSubmit);
        toast("密码格式错误");
        // None of the refused inputs reached the sms/ or user/ paths, so all of these checks run
        // before any request.
        assertTrue(server.requests.stream().noneMatch(path -> path.startsWith("sms/") || path.startsWith("user/")));

        // back from the name login returns to the phone login; a wrong code is the server's to refuse
        n.onBackPressed();
        assertFalse(n.isShowing());
        d = shown(PhoneLoginDialog.class);
        type(d, R.id.edPhone, "13800000001");
        click(d, R.id.tvGetCode);
        await(() -> !server.smsCodes.isEmpty());
        // Picks whichever of two six-digit codes differs from the one the server issued, so the
        // submit is certain to carry a wrong code.
        type(d, R.id.edCode, "000000".equals(server.lastSmsCode()) ? "111111" : "000000");
        click(d, R.id.btnSubmit);
        toast("验证码错误");
        assertTrue(d.isShowing());
        // A refused code leaves the dialog open and creates no session.
        assertTrue(server.sessions.isEmpty());

        // Backing out of the phone login reports exactly one cancel, finishes the login activity
        // and clears the registered login listener.
        d.onBackPressed();
        assertEquals(List.of("fail:取消登录"), heard);
        assertFalse(d.isShowing());
        assertTrue(loginActivity.isFinishing());
        assertNull(SdkConfig.getLoginListener());
    }

    @Test
    public void userNameLoginSendsTheSha1PasswordAndAWrongOneIsRefused() throws Exception {
        server.addUser("player01", "secret1");
        UserNameLoginDialog d = toNameLogin(openLogin(false));
        type(d, R.id.edUserName, "player01");
        type(d, R.id.edPassword, "wrong99");
        // A wrong password is refused by the server, and the dialog stays open for another try.
        click(d, R.id.btnSubmit);
        toast("账号或密码错误");
        assertTrue(d.isShowing());
        assertTrue(server.sessions.isEmpty());

        type(d, R.id.edPassword, "secret1");
        click(d, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
        AccountStore.AccountRecord kept = AccountStore.getInstance().getSignedAccounts().get(0);
        assertEquals("player01", kept.getUserName());
        // The kept record holds the Base64 SHA-1 of the password, not the password itself.
        assertEquals(CryptoUtil.sha1Base64("secret1"), kept.getUserSign());
        assertEquals("player01", text(selector(), R.id.tvAccount));
    }

    @Test
    public void fastRegisterShowsTheNewAccountKeepsItThenOpensTheSelector() throws Exception {
        PhoneLoginDialog p = openLogin(false);
        // Fast register needs no input; the wait covers the server round trip before the success
        // dialog appears.
        click(p, R.id.tvFastRegister);
        await(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessDialog);
        RegisterSuccessDialog d = shown(RegisterSuccessDialog.class);
        // The server holds only this one user, so the first value is the new account.
        Map<String, Object> account = server.users.values().iterator().next();
        assertEquals(account.get("name"), text(d, R.id.tvUserName));
        String password = text(d, R.id.tvPassword);
        // The dialog shows the plain password while the server stores its Base64 SHA-1, and the
        // same hash is kept locally as the account's sign.
        assertEquals(account.get("password"), CryptoUtil.sha1Base64(password));
        AccountStore.AccountRecord kept = AccountStore.getInstance().getSignedAccounts().get(0);
        assertEquals(account.get("name"), kept.getUserName());
        assertEquals(account.get("password"), kept.getUserSign());

        click(d, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
        assertEquals(account.get("name"), text(selector(), R.id.tvAccount));
    }

    @Test
    public void forgotPasswordResetsItWithAnSmsCodeAndTheNewPasswordLogsIn() throws Exception {
        Map<String, Object> account = server.addUser("player02", "oldpass1");
        // Links a phone number to the account so that the reset can find it by phone.
        account.put("phone", "13900000002");
        UserNameLoginDialog n = toNameLogin(openLogin(false));
        click(n, R.id.tvForgetPwd);
        ForgetPwdDialog f = shown(ForgetPwdDialog.class);
        type(f, R.id.edPhone, "13900000002");
        click(f, R.id.tvGetCode);
        // The disabled get-code label shows the reset code was requested; the test then sets the
        // new password and submits.
        await(() -> !f.findViewById(R.id.tvGetCode).isEnabled());
        type(f, R.id.edPassword, "newpass1");
        click(f, R.id.btnSubmit);
        await(() -> !f.isShowing());
        // The server's stored password now equals the hash of the new one.
        assertEquals(CryptoUtil.sha1Base64("newpass1"), account.get("password"));

        // back to the name login, with the account and its new password kept
        n = shown(UserNameLoginDialog.class);
        assertEquals("player02", text(n, R.id.edUserName));
        // The kept simple account is the phone number used for the reset.
        assertEquals("13900000002", AccountStore.getInstance().getSimpleAccounts().get(0).getUserName());
        // Submits without typing, so the login uses the name and password kept by the reset.
        click(n, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
        assertEquals("player02", text(selector(), R.id.tvAccount));
    }

    @Test
    public void savedAccountsAreListedAfterARestartPickedToLogInAndDeletedAfterConfirming() throws Exception {
        // The kept accounts are read back after the singleton is reset below.
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        server.addUser("player01", "secret1");
        server.addUser("player03", "secret3");
        phoneLogin(openLogin(true), "13800000001");
        nameLogin("player01", "secret1");
        nameLogin("player03", "secret3");

        // a new game process reads the kept accounts back
        Field instance = AccountStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SdkConfig.getRequestParams().clear();
        initSdk();
        // Loading is asynchronous; a non-null signed list means it has finished.
        await(() -> AccountStore.getInstance().getSignedAccounts() != null);

        KwSDK.login(game, listener);
        // Storage was granted by the first openLogin, so no permission step comes before the phone
        // login.
        loginActivity = Robolectric.buildActivity(LoginDialogActivity.class, next(LoginDialogActivity.class)).setup().get();
        PhoneLoginDialog p = shown(PhoneLoginDialog.class);
        // The last phone number is filled in, and the phone popup lists that one account.
        assertEquals("13800000001", text(p, R.id.edPhone));
        click(p, R.id.ivAccountSelector);
        PopupWindow phones = shadowOf(app).getLatestPopupWindow();
        ListView list = phones.getContentView().findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        phones.dismiss();

        UserNameLoginDialog d = toNameLogin(p);
        // The name login starts with the most recent name, player03.
        assertEquals("player03", text(d, R.id.edUserName));
        click(d, R.id.ivAccountSelector);
        PopupWindow names = shadowOf(app).getLatestPopupWindow();
        assertTrue(names instanceof AccountPopupWindow && names.isShowing());
        ListView rows = names.getContentView().findViewById(R.id.listView);
        // The two name logins are listed, newest first.
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("player03", text(first, R.id.tvAccount));
        // Deleting a row needs the confirm dialog; once confirmed, both the popup's list and the
        // kept store drop to one account.
        first.findViewById(R.id.ivClose).performClick();
        shown(ConfirmDialog.class).findViewById(R.id.btnSubmit).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, AccountStore.getInstance().getSignedAccounts().size());

        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("player01", text(row, R.id.tvAccount));
        // Picking a row closes the popup and fills in its name; the submit then logs in with that
        // account's kept sign.
        rows.performItemClick(row, 0, 0);
        assertFalse(names.isShowing());
        assertEquals("player01", text(d, R.id.edUserName));
        click(d, R.id.btnSubmit);
        await(() -> loginActivity.isFinishing());
        assertEquals("player01", text(selector(), R.id.tvAccount));
    }

    @Test
    public void selectorCreatesRolesUpToTenEntersTheGameAndChangesAccount() throws Exception {
        Map<String, Object> account = server.addUser("player01", "secret1");
        // The server account's sub-account list, which must grow by one for each role created
        // below.
        List<Map<String, Object>> roles = (List<Map<String, Object>>) account.get("sub_account");
        nameLogin("player01", "secret1");
        // The account starts with one sub account, so nine creations, numbered 2 to 10, bring it
        // to ten.
        for (int n = 2; n <= 10; n++) {
            AccountSelectorActivity sel = selector();
            // With no role submitted, the selector shows its empty layout and the create button.
            assertEquals(View.VISIBLE, sel.findViewById(R.id.layNoneSubAccount).getVisibility());
            assertEquals(View.GONE, sel.findViewById(R.id.layHaveSubAccount).getVisibility());
            sel.findViewById(R.id.btnCreate).performClick();
            int size = heard.size();
            await(() -> heard.size() > size);
            // Creating a role logs in at once; the new sub account's group_role_id becomes the
            // user's id.
            assertEquals("in:player01", heard.get(size));
            assertEquals(n, roles.size());
            assertEquals(roles.get(n - 1).get("group_role_id"), user.userId);
            assertEquals(user.userId, KwSDK.getUserInfo().userId);
            assertTrue(KwSDK.isLogin());
            // While logged in, login opens the selector directly, which the next round's selector
            // call picks up.
            KwSDK.login(game, listener); // logged in: the selector opens straight away
        }
        // Creating roles reused the single session from the first login.
        assertEquals(server.sessions.keySet().iterator().next(), user.sessionId);
        AccountSelectorActivity sel = selector();
        sel.findViewById(R.id.btnCreate).performClick();
        // An eleventh creation is refused locally, and the server's list stays at ten.
        toast("最多只能创建10个角色");
        assertEquals(10, roles.size());

        // Changing account ends the session on the server, logs out locally and opens the login
        // screen again.
        sel.findViewById(R.id.btnChange).performClick();
        await(() -> sel.isFinishing());
        assertTrue(server.sessions.isEmpty());
        assertFalse(KwSDK.isLogin());
        next(LoginDialogActivity.class);
    }

    @Test
    public void selectorListsTheSubmittedRolesAndEntersWithTheLatestOfEachGroup() throws Exception {
        server.addUser("player01", "secret1");
        enterGame("player01", "secret1");
        // The group is the user id that entering the game produced.
        long group = user.userId;
        submitRole("r1", "Hero");
        // Puts a few milliseconds between the two submissions so the later role has a later time.
        Thread.sleep(5);
        submitRole("r2", "Mage"); // another role on the same slot: a new sub account of the same group
        KwSDK.login(game, listener);
        AccountSelectorActivity sel = selector();
        assertEquals(View.VISIBLE, sel.findViewById(R.id.layHaveSubAccount).getVisibility());
        ListView list = sel.findViewById(R.id.listView);
        // Two rows are listed, the latest role first.
        assertEquals(2, list.getAdapter().getCount());
        View mage = list.getAdapter().getView(0, null, list), hero = list.getAdapter().getView(1, null, list);
        assertEquals("Mage，", text(mage, R.id.tvRoleName));
        assertEquals("进入游戏", text(mage, R.id.tvRoleEnter));
        assertEquals("游戏内切换", text(hero, R.id.tvRoleEnter));
        // Only the latest role of a group can be entered here; the older one answers with a toast.
        list.performItemClick(hero, 1, 1);
        toast("该角色请在游戏内切换");
        // Back without choosing a role is refused while roles exist, and the selector stays open.
        sel.onBackPressed();
        toast("请选择角色进入游戏");
        assertFalse(sel.isFinishing());
        // Entering the latest role keeps the group's user id and makes r2 the current sub account.
        list.performItemClick(mage, 0, 0);
        assertEquals(group, (long) user.userId);
        assertEquals("r2", DataStore.getUser().getCurrentSubAccount().getRoleId());
        assertTrue(sel.isFinishing());
    }

    @Test
    public void selectorShowsANewNoticeOnceThenTheStopNoticeAndTheUpdatePrompt() throws Exception {
        server.switches.put("NOTICE", 1);
        server.switches.put("NOTICE_STOP", 1);
        server.switches.put("BOX_UPGRADE_TIP", 1);
        // A notice created a second from now is inserted at index 0, so it is newer than any
        // existing one.
        server.notices.add(0, Map.of("id", 7, "name", "维护预告", "des", "今晚维护", "create_time", System.currentTimeMillis() + 1000));
        // The existing notice is moved to yesterday at 15:30:00, so its post time is a known value
        // in the format checked below.
        Calendar afternoon = Calendar.getInstance();
        afternoon.add(Calendar.DAY_OF_MONTH, -1);
        afternoon.set(Calendar.HOUR_OF_DAY, 15);
        afternoon.set(Calendar.MINUTE, 30);
        afternoon.set(Calendar.SECOND, 0);
        server.notices.get(1).put("create_time", afternoon.getTimeInMillis());
        server.addUser("player01", "secret1");
        // Clearing the kept start configuration makes initSdk fetch it again with the switches set
        // above.
        DataStore.startConfig = null;
        initSdk();
        nameLogin("player01", "secret1");
        AccountSelectorActivity sel = selector();
        await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        NoticeDialog notice = shown(NoticeDialog.class);
        assertEquals("维护预告", text(notice, R.id.tvTitle));
        // The bottom bar steps to the next notice; at the last one it answers with a toast
        // instead.
        click(notice, R.id.layBottomNav);
        assertEquals("公告", text(notice, R.id.tvTitle));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(afternoon.getTime()) + " 15:30:00", text(notice, R.id.tvPostTime));
        click(notice, R.id.layBottomNav);
        toast("没有更多公告了");
        click(notice, R.id.ivClose);
        sel.onBackPressed();

        // read, the notice is not shown again: the refreshing selector loads the notices and shows none
        KwSDK.login(game, listener);
        ActivityController<AccountSelectorActivity> again = Robolectric.buildActivity(AccountSelectorActivity.class, next(AccountSelectorActivity.class));
        List<ObservableLoadStatus.LoadStatus> loaded = new ArrayList<>();
        // The load listener is attached through the private field before setup, so the first
        // status change is not missed.
        Field status = BaseActivity.class.getDeclaredField("dataStatus");
        status.setAccessible(true);
        ((ObservableLoadStatus) status.get(again.get())).addListener(loaded::add);
        again.setup();
        await(() -> loaded.contains(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOADED));
        assertTrue(loaded.contains(ObservableLoadStatus.LoadStatus.LOADING_STATUS_LOADED));
        // After the notices have loaded, still only the first notice dialog has ever been shown,
        // so a read notice is not shown again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).count());
        again.get().onBackPressed();

        // a stop-server notice (instead of the notices) and an upgrade come with the next start configuration
        server.stopServer = Map.of("id", 9, "name", "停服公告", "des", "服务器维护中");
        // The compensation switch on and the account-recovery switch off decide which of the stop
        // dialog's two buttons show.
        server.switches.put("NOTICE_STOP_COMPENSATE", 1);
        server.switches.put("NOTICE_STOP_ACCOUNT_RECOVERY", 0);
        server.gameInfo.put("update", 1);
        server.gameInfo.put("update_info", Map.of("version", "2.0", "des", "新版本", "url", "game.apk"));
        // The start configuration is fetched again, carrying the stop notice and the update.
        DataStore.startConfig = null;
        initSdk();
        KwSDK.login(game, listener);
        selector();
        NoticeStopDialog stop = shown(NoticeStopDialog.class);
        assertEquals("停服公告", text(stop, R.id.tvTitle));
        assertEquals("服务器维护中", text(stop, R.id.tvContent));
        assertEquals(View.GONE, stop.findViewById(R.id.btnRecycle).getVisibility());
        assertEquals(View.VISIBLE, stop.findViewById(R.id.btnMakeUp).getVisibility());
        // The update prompt shows alongside the stop dialog, and cancelling it leaves the stop
        // dialog usable.
        ConfirmDialog upgrade = shown(ConfirmDialog.class);
        assertEquals("有新版本可用，是否立即更新？", text(upgrade, R.id.tvMessage));
        click(upgrade, R.id.btnCancel);
        click(stop, R.id.btnMakeUp);
        // The make-up button starts StartBoxActivity with action 2.
        assertEquals(2, next(StartBoxActivity.class).getIntExtra("sdk_key_action", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof NoticeDialog).count());
    }

    @Test
    public void realNameRegisterBindsTheNameOnceTheDialogAcceptsTheIdNumber() throws Exception {
        Map<String, Object> account = server.addUser("player01", "secret1");
        enterGame("player01", "secret1");
        KwSDK.realNameRegister(game);
        BindRealNameDialogActivity a = Robolectric.buildActivity(BindRealNameDialogActivity.class, next(BindRealNameDialogActivity.class)).setup().get();
        BindRealNameDialog d = shown(BindRealNameDialog.class);
        type(d, R.id.edRealname, "张三");
        // A 17-character id number is refused locally, and nothing is stored on the server.
        type(d, R.id.edIDCard, "11010119900101123");
        click(d, R.id.btnSubmit);
        toast("身份证号格式错误");
        assertNull(account.get("idcard"));

        // With 18 characters ending in X, the id is accepted, both values reach the server and the
        // local user, and the dialog and its activity close.
        type(d, R.id.edIDCard, "11010119900101123X");
        click(d, R.id.btnSubmit);
        toast("实名认证成功");
        assertEquals("张三", account.get("real_name"));
        assertEquals("11010119900101123X", account.get("idcard"));
        assertEquals("张三", DataStore.getUser().getRealName());
        assertFalse(d.isShowing());
        assertTrue(a.isFinishing());
    }
}
