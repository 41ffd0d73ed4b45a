/*
 * Drives the platform plugin's calls the way the game makes them, then steps through the SDK's
 * login, selector, pay and exit screens by hand. Every outcome is checked on three sides: the
 * game's callbacks read from the launcher's log, the SDK backend's maps on server, and the game
 * server's orders and events. startGame launches the game fresh and consumes the init callback.
 * The tests then read callbacks strictly in order through the shared seen index. Screens are found
 * from the started-activity queue and from ShadowDialog, and view ids are looked up by name.
 */
package com.s.plugin.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.view.AccountSelectorActivity;
import com.galtavex.sdk.view.LoginDialogActivity;
import com.galtavex.sdk.view.PayGameActivity;
import com.galtavex.standin.GameServerStandIn;
import com.s.core.config.ProgressDialogHelper;
import com.s.core.plugin.PluginManager;
import com.s.core.plugin.platform.PlatformPlugin;
import com.s.jxjy.MainActivity;
import com.s.jxjy.MainActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The platform plugin's jobs as the game calls them from its launcher, through the SDK's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SPlatformWrapperTest extends SdkTestSupport {
    private GameServerStandIn game;
    private MainActivity activity;
    private PlatformPlugin platform;
    /**
     * Index of the next callback log line not yet read; callback advances it by one for each
     * callback it consumes.
     */
    private int seen;

    @Before
    public void startGame() throws Exception {
        // The game object is created before launch, so it records the plugin's start and init
        // events.
        game = new GameServerStandIn(server);
        activity = MainActivityTest.launch();
        platform = (PlatformPlugin) PluginManager.getInstance().findByType(PlatformPlugin.class);
        // Consumes the first callback, "1 null", so each test's first callback check reads the
        // line after it.
        callback(1);
        await(() -> DataStore.startConfig != null);
    }

    @Test
    public void doLoginVerifiesTheSdkUserWithTheGameServer() throws Exception {
        Map<String, Object> u = player("player01");
        sdkLogin("player01").findViewById(id("btnSubmit")).performClick();
        String user = callback(3);
        Map<String, Object> gameUser = game.users.values().iterator().next();
        // The sub-account's group_role_id becomes the game server's puid and the platformUserId in
        // the login callback.
        long groupRoleId = (Long) sub(u).get("group_role_id");
        assertEquals(String.valueOf(groupRoleId), gameUser.get("puid"));
        assertTrue(user, user.contains("userId=" + gameUser.get("uid")) && user.contains("platformUserId=" + groupRoleId)
                && user.contains("token=" + gameUser.get("token")) && user.contains("platformId=1"));
    }

    @Test
    public void cancelledSdkLoginAndFailedVerifyReachTheGameAsLoginFailure() throws Exception {
        platform.doLogin();
        // doLogin only starts the activity; building it from the queued intent shows the login
        // dialog, and the back press cancels it as code 11.
        Robolectric.buildActivity(LoginDialogActivity.class, started(LoginDialogActivity.class)).setup();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("4 {code=11, message=登录失败}", callback(4));

        player("player02");
        AccountSelectorActivity selector = sdkLogin("player02");
        // With the sessions gone, verification fails with code 1 and the plugin keeps no user.
        server.sessions.clear(); // the SDK session is gone before the game server checks it
        selector.findViewById(id("btnSubmit")).performClick();
        assertEquals("4 {code=1, message=登录验证失败}", callback(4));
        assertEquals(null, platform.getUser());
    }

    @Test
    public void roleInfoGoesToTheSdkAndTheGameServer() throws Exception {
        Map<String, Object> u = login("player03");
        platform.setRoleInfo(role("r100", "勇者"));
        Map<String, Object> role = sdkRole(u, "r100");
        assertEquals("勇者", role.get("role_name"));
        assertEquals("S1", role.get("server_name"));
        platform.onRoleLevelUpgrade(12);
        // The level reaches the backend asynchronously, so the test waits for it instead of
        // reading it once.
        await(() -> "12".equals(role.get("level")));
        assertEquals("12", role.get("level")); // RoleUpgrade submitted
        platform.onRoleNameUpdate("新勇者");
        assertEquals("新勇者", event("rolenamechange").get("rolename"));
        assertEquals("12", event("gamelevelchange").get("rolelevel"));
        assertEquals("1", event("role").get("isnew"));

        Map<String, String> noId = role("r101", "无名");
        noId.remove("roleId");
        try {
            platform.setRoleInfo(noId); // debug mode: a bad role map stops the game's developer
            fail();
        } catch (RuntimeException e) {
            assertEquals("角色信息->角色ID为空", e.getMessage());
        }
        Map<String, String> noFlag = role("r102", "无名");
        noFlag.remove("isNewRole");
        try {
            platform.setRoleInfo(noFlag);
            fail();
        } catch (RuntimeException e) {
            assertEquals("角色信息->是否新角色为空", e.getMessage());
        }
    }

    @Test
    public void loadingHiddenRightAfterItIsShownDoesNotStayOnScreen() throws Exception {
        new ProgressDialogHelper(activity) {
            {
                showLoading("loading");
                hideLoading(); // before the main thread has shown it
            }
        };
        // The posted show runs here, after hideLoading has already been called; the dialog must
        // end up hidden anyway.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void doPayOrdersOnTheGameServerThenPaysThroughTheSdk() throws Exception {
        login("player04");
        platform.setRoleInfo(role("r200", "法师"));
        // The game server order is created first; the amount "6.0" comes from productPrice "6",
        // and only then does PayGameActivity start.
        platform.doPay(payInfo("6"));
        Intent intent = started(PayGameActivity.class);
        Map<String, String> order = game.orders.values().iterator().next();
        assertEquals("6.0", order.get("amount"));
        assertEquals("r200", order.get("roleid"));
        PayGameActivity payScreen = Robolectric.buildActivity(PayGameActivity.class, intent).setup().get();
        ListView channels = payScreen.findViewById(id("listView"));
        TextView price = payScreen.findViewById(id("tvRealAmount"));
        await(() -> channels.getAdapter() != null && "¥6.00".equals(price.getText().toString()));
        channels.performItemClick(null, 2, 2); // platform coins: the balance is empty, the order stays unpaid
        payScreen.findViewById(id("btnSubmit")).performClick();
        assertEquals("6 {code=21, message=支付失败}", callback(6));
        Map<String, Object> sdkOrder = server.orders.values().iterator().next();
        assertEquals(order.get("orderno"), sdkOrder.get("cp_order_no"));
        // The backend keeps prices in hundredths: 6.0 becomes 600, and the pay screen shows ¥6.00.
        assertEquals(600L, sdkOrder.get("original_price"));
        assertEquals("Create", sdkOrder.get("pay_status"));

        // A zero price is rejected before any order is created, so game.orders still holds the
        // single earlier order.
        platform.doPay(payInfo("0"));
        assertEquals("8 {code=21, message=支付信息中productPrice必须大于0}", callback(8));
        assertEquals(1, game.orders.size());
    }

    @Test
    public void logoutBroadcastAndAccountSwitchLogTheGameOutAndInAgain() throws Exception {
        login("player05");
        // the user center's role switch: the game logs out and the SDK's account selector comes back for a new login
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.kwsdk.broadcast.logout"));
        assertEquals("5 null", callback(5));
        // The selector shows again after the logout broadcast; confirming it logs the same player
        // back in.
        Robolectric.buildActivity(AccountSelectorActivity.class, started(AccountSelectorActivity.class)).setup().get()
                .findViewById(id("btnSubmit")).performClick();
        callback(3);

        // The account switch goes through the SDK's logout dialog, which ends the backend session
        // before the new name login.
        platform.doAccountSwitch();
        ShadowDialog.getLatestDialog().findViewById(id("btnSubmit")).performClick(); // confirms the SDK's logout
        assertEquals("5 null", callback(5));
        assertTrue(server.sessions.isEmpty());
        player("player06");
        Robolectric.buildActivity(LoginDialogActivity.class, started(LoginDialogActivity.class)).setup();
        ShadowDialog.getLatestDialog().findViewById(id("tvNameLogin")).performClick();
        loginDialog("player06").findViewById(id("btnSubmit")).performClick();
        callback(3);
        assertEquals(String.valueOf(sub(server.userByName("player06")).get("group_role_id")), platform.getUser().get("platformUserId"));
    }

    @Test
    public void antiAddictionQueryBackKeyAndExit() throws Exception {
        login("player07");
        platform.doAntiAddictionQuery();
        // The anti-addiction result 2 reaches the game and is also reported to the game server as
        // is_adult "2".
        assertEquals("13 {result=2}", callback(13));
        assertEquals("2", event("certification").get("is_adult"));

        // The back key opens the SDK's exit dialog instead of closing at once; confirming it
        // finishes the launcher.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(id("btnSubmit")).performClick(); // the SDK's exit dialog
        assertTrue(activity.isFinishing());

        platform.doExit();
        assertEquals("9 null", callback(9));
    }

    // ---------------------------------------------------------------- helpers

    private String callback(int action) throws InterruptedException {
        await(() -> MainActivityTest.callbacks().size() > seen);
        List<String> all = MainActivityTest.callbacks();
        assertTrue("no callback " + action + " after " + all, all.size() > seen);
        // Reads exactly one line and moves seen past it, so callbacks are checked in the order the
        // game received them.
        String next = all.get(seen++);
        // The trailing space keeps action numbers apart: "13 {result=2}" starts with "13 " and not
        // with "1 ".
        assertTrue("expected callback " + action + " but got " + next, next.startsWith(action + " "));
        return next;
    }

    /** A returning player on the SDK backend: an account whose sub-account already holds a game role. */
    private Map<String, Object> player(String name) {
        // The password matches the one loginDialog types.
        Map<String, Object> u = server.addUser(name, "pass1234");
        sub(u).put("role_id", "r-" + name);
        return u;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sub(Map<String, Object> u) {
        // The first entry of the unchecked sub_account list is the sub-account the tests inspect
        // and change.
        return ((List<Map<String, Object>>) u.get("sub_account")).get(0);
    }

    /** doLogin as the game calls it, then the SDK's own screens: name login, up to the account selector. */
    private AccountSelectorActivity sdkLogin(String name) throws InterruptedException {
        platform.doLogin();
        Robolectric.buildActivity(LoginDialogActivity.class, started(LoginDialogActivity.class)).setup();
        // Switches the login dialog from its first view to the name login form that loginDialog
        // fills in.
        ShadowDialog.getLatestDialog().findViewById(id("tvNameLogin")).performClick();
        return loginDialog(name);
    }

    /** The SDK's name login dialog, then its account selector. */
    private AccountSelectorActivity loginDialog(String name) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id("edUserName"))).setText(name);
        EditText password = dialog.findViewById(id("edPassword"));
        password.setText(""); // the first key clears a remembered account's masked password
        password.setText("pass1234");
        dialog.findViewById(id("btnSubmit")).performClick();
        return Robolectric.buildActivity(AccountSelectorActivity.class, started(AccountSelectorActivity.class)).setup().get();
    }

    /**
     * Runs the whole login flow and consumes its callback 3, leaving seen at the next callback.
     */
    private Map<String, Object> login(String name) throws InterruptedException {
        Map<String, Object> u = player(name);
        sdkLogin(name).findViewById(id("btnSubmit")).performClick();
        callback(3);
        return u;
    }

    /**
     * setRoleInfo requires these keys, and removing roleId or isNewRole throws; zoneName "S1"
     * reappears as the backend's server_name.
     */
    private static Map<String, String> role(String id, String name) {
        Map<String, String> m = new HashMap<>();
        m.put("roleId", id);
        m.put("roleName", name);
        m.put("roleLevel", "10");
        m.put("roleVipLevel", "1");
        m.put("zoneId", "1");
        m.put("zoneName", "S1");
        m.put("balance", "0");
        m.put("isNewRole", "1");
        m.put("partyName", "");
        return m;
    }

    /**
     * Reuses role r200, so the game server order carries roleid r200 whatever role is logged in.
     */
    private static Map<String, String> payInfo(String price) {
        Map<String, String> m = role("r200", "法师");
        m.put("productPrice", price);
        m.put("productCount", "1");
        m.put("productType", "0");
        m.put("coinRate", "10");
        m.put("coinName", "元宝");
        return m;
    }

    /** The game server's last reported event of that name, waited for. */
    private Map<String, String> event(String name) throws InterruptedException {
        await(() -> game.eventNames().contains(name));
        Map<String, String> last = null;
        // The list is walked while holding the lock on server, the same monitor sdkRole takes; the
        // last match wins, so a repeated event gives its newest fields.
        synchronized (server) {
            for (Map<String, String> e : game.events) if (name.equals(e.get("event"))) last = e;
        }
        assertNotNull(name, last);
        return last;
    }

    /** The SDK backend's sub-account holding that game role, waited for. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> sdkRole(Map<String, Object> u, String roleId) throws InterruptedException {
        // A one-element array carries the match out of the await lambda.
        Map<String, Object>[] found = new Map[1];
        await(() -> {
            synchronized (server) {
                for (Map<String, Object> s : (List<Map<String, Object>>) u.get("sub_account")) {
                    if (roleId.equals(s.get("role_id"))) found[0] = s;
                }
            }
            return found[0] != null;
        });
        assertNotNull(roleId, found[0]);
        return found[0];
    }

    private Intent started(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains the started-activity queue only up to the first match; intents for other
            // activities are dropped on the way, and later ones stay queued.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    private int id(String name) {
        // Ids are resolved by name from the app's resources; getIdentifier returns 0 for an
        // unknown name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
