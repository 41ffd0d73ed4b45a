/*
 * Robolectric tests of the KwSDK game API and the classes behind it, run against the inherited
 * test server. They cover calls before and after init, login through the dialog flow, role,
 * anti-addiction and gift calls, logout, event and crash upload with its 10-second rule, reply
 * decryption, saved accounts and user refresh. Game calls are checked through Heard, which turns
 * each listener answer into a string. API calls are checked through result, which waits for a
 * successful callback.
 */
package com.galtavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.galtavex.kwhttp.GsonRequest;
import com.galtavex.kwhttp.HttpResponse;
import com.galtavex.kwhttp.Request;
import com.galtavex.request.RequestCall;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.SubAccount;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.net.SecurityHeaderInterceptor;
import com.galtavex.sdk.statistics.CrashHandler;
import com.galtavex.sdk.statistics.EventDao;
import com.galtavex.sdk.statistics.EventEngine;
import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.view.AccountSelectorActivity;
import com.galtavex.sdk.view.LoginDialogActivity;
import com.galtavex.standin.SdkStandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class KwSdkCoreTest extends SdkTestSupport {
    /**
     * The answers Heard records when the SDK refuses a call before init or without a login.
     */
    static final String UNINIT = "fail:SDK未初始化", UNLOGIN = "fail:未登录";

    /** What a game's message or states listener was told. */
    static final class Heard implements KwMessageListener, KwStatesListener {
        /**
         * Answers in arrival order, each as 'ok', 'ok:<status>' or 'fail:<message>'.
         */
        final List<String> got = new ArrayList<>();

        public void onSuccess() {
            got.add("ok");
        }

        public void onSuccess(int status) {
            got.add("ok:" + status);
        }

        public void onFail(String msg) {
            got.add("fail:" + msg);
        }
    }

    /** Makes one KwSDK call and returns the listener's (single) answer. */
    private static String answer(Consumer<Heard> call) throws InterruptedException {
        // Returns null if nothing arrives before await gives up. Fails if more than one answer
        // came, since each call must answer exactly once.
        final Heard h = new Heard();
        call.accept(h);
        await(() -> !h.got.isEmpty());
        assertTrue(h.got.toString(), h.got.size() <= 1);
        return h.got.isEmpty() ? null : h.got.get(0);
    }

    private static <T> T result(RequestCall<T> call) throws InterruptedException {
        final AtomicReference<T> got = new AtomicReference<>();
        // Only success fills the reference; a failed call leaves it null, and the assert after the
        // wait then fails.
        call.enqueue(new BaseCallback<T>() {
            protected void onSuccess(T data) {
                got.set(data);
            }
        });
        await(() -> got.get() != null);
        assertNotNull(got.get());
        return got.get();
    }

    private static MainApi api() {
        return ServiceProxyFactory.getInstance().createService(MainApi.class);
    }

    /**
     * A freshly set-up Activity that plays the game's part.
     */
    private Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** KwSDK.login as a game calls it, then what the SDK does after its name-login dialog and role choice. */
    private KwUserInfo logIn(Activity game) throws Exception {
        final AtomicReference<KwUserInfo> in = new AtomicReference<>();
        KwSDK.login(game, new KwLoginListener() {
            public void onLoginSuccess(KwUserInfo user) {
                in.set(user);
            }

            public void onFail(String message) {
            }
        });
        // Login must open the name-login dialog. The test then does the dialog's work itself: it
        // registers player01, logs in through the API with the SHA-1 Base64 password, and opens
        // the role selector.
        assertEquals(LoginDialogActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        server.addUser("player01", "secret1");
        UserInfo user = result(api().userNameLogin("player01", CryptoUtil.sha1Base64("secret1")));
        AccountSelectorActivity.launch(game, user, false);
        Intent selector = shadowOf(game).getNextStartedActivity();
        // The selector is built from the exact Intent the game started. in.get() is checked right
        // after the click with no wait, so the listener must be called during onClickSubmit.
        Robolectric.buildActivity(AccountSelectorActivity.class, selector).setup().get().onClickSubmit(null);
        assertNotNull(in.get());
        return in.get();
    }

    @Test
    public void initReadsTheManifestFetchesAndKeepsTheStartConfigAndArmsTheCrashHandler() throws Exception {
        final Activity game = game();
        final KwRoleInfo role = new KwRoleInfo("r1", "Hero", "1", "0", 0, "s1", "S1", null, "GetIntoGame");
        // Before init every call answers with the uninitialised message, and a toast shows that
        // same text.
        assertEquals(UNINIT, answer(h -> KwSDK.submitRoleInfo(game, role, h)));
        assertEquals(UNINIT, answer(h -> KwSDK.antiAddictionQuery(game, h)));
        assertEquals(UNINIT, answer(h -> KwSDK.gifCodeVerify(game, "GIFT", h)));
        assertEquals(UNINIT, answer(h -> KwSDK.loginOutNoDialog(game, h)));
        assertFalse(KwSDK.isLogin());
        assertNull(KwSDK.getUserInfo());
        assertEquals("SDK未初始化", ShadowToast.getTextOfLatestToast());

        initSdk();
        // Each request carries these common params: app key, SDK version, encrypt flag, platform
        // and package name.
        Map<String, String> params = SdkConfig.getRequestParams();
        assertEquals("test_galtavex_appkey", params.get("app_key"));
        assertEquals("1.0.0", params.get("sdk_version"));
        assertEquals("1", params.get("encrypt"));
        assertEquals("android", params.get("platform"));
        assertEquals(app.getPackageName(), params.get("package_name"));
        // the stand-in encrypted its answer (the request said encrypt=1 with its app key): it was decrypted and read
        assertEquals(SdkStandInServer.HOST + "files/", DataStore.getStartConfig().getUrlPrefix().getImagePrefix());
        // Clearing the in-memory config and reading it again must give the same prefixes, so
        // getStartConfig does not rely only on that field.
        DataStore.startConfig = null;
        assertEquals(SdkStandInServer.HOST + "files/", DataStore.getStartConfig().getUrlPrefix().getDownloadPrefix());
        // init installs CrashHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void eventsAndCrashesAreStoredThenUploadedWithTheUserAndDeletedOnceSent() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A recording handler is set before init. CrashHandler is installed over it, and the crash
        // passing through shows it is handed on. The original handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            initSdk();
            logIn(game());
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom-42");
            });
            crashing.start();
            crashing.join();
            assertEquals("boom-42", passedOn.get(0).getMessage());
            EventTracker.recordCountEvent("open", "home");
            EventTracker.recordCountEvent("tap", "pay");
            // The crash and two count events make three stored records, and nothing has been
            // uploaded yet.
            await(() -> EventDao.queryEvents().size() == 3);
            assertEquals(3, EventDao.queryEvents().size());
            assertTrue(server.countEvents().isEmpty());
            EventTracker.recordCountEvent("play", "level", 5000L, 1200L);
            // After the third count event the stored records are uploaded; the wait ends once the
            // server has them and the local store is empty.
            await(() -> server.countEvents().size() == 3 && EventDao.queryEvents().isEmpty());
            List<Map<String, Object>> sent = server.countEvents();
            assertEquals(3, sent.size());
            assertEquals("open", sent.get(0).get("event_id"));
            assertEquals("level", sent.get(2).get("label"));
            // The server's decoded JSON numbers are doubles, hence 1200.0 and the casts of the
            // user and role ids.
            assertEquals(1200.0, sent.get(2).get("duration"));
            assertEquals((double) DataStore.getUser().getId(), sent.get(1).get("user_id"));
            assertEquals((double) DataStore.getUser().getCurrentSubAccountId(), sent.get(1).get("sdk_game_role_id"));
            assertEquals(1, server.errorEvents.size());
            // The crash is uploaded as a single error event whose stack trace contains its
            // message.
            assertTrue(String.valueOf(server.errorEvents.get(0).get("stack_trace")).contains("boom-42"));
            assertTrue(EventDao.queryEvents().isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void loggedInCallsWorkAndAfterLogoutEachAnswersUnlogin() throws Exception {
        final Activity game = game();
        initSdk();
        KwUserInfo user = logIn(game);
        assertTrue(KwSDK.isLogin());
        KwUserInfo info = KwSDK.getUserInfo();
        assertEquals(user.userId, info.userId);
        assertEquals("player01", info.userName);
        assertEquals(user.sessionId, info.sessionId);

        final KwRoleInfo role = new KwRoleInfo("r1", "Hero", "12", "3", 50, "s1", "S1", "Guild", "GetIntoGame");
        assertEquals("ok", answer(h -> KwSDK.submitRoleInfo(game, role, h)));
        // Submitting the role updates the stored current sub-account.
        assertEquals("r1", DataStore.getUser().getCurrentSubAccount().getRoleId());
        assertEquals("Hero", DataStore.getUser().getCurrentSubAccount().getRoleName());
        assertEquals("ok:2", answer(h -> KwSDK.antiAddictionQuery(game, h)));
        // A real gift code is fetched through the API. Verifying it answers ok:1 and an unknown
        // code answers ok:2, so a bad code comes back as a status, not a failure.
        int giftId = ((Number) server.gifts.get(0).get("id")).intValue();
        final RedeemCode gift = result(api().receiveGift(giftId, DataStore.getUser().getCurrentSubAccountId()));
        assertEquals("ok:1", answer(h -> KwSDK.gifCodeVerify(game, gift.getCode(), h)));
        assertEquals("ok:2", answer(h -> KwSDK.gifCodeVerify(game, "NOT-A-CODE", h)));

        assertEquals("ok", answer(h -> KwSDK.loginOutNoDialog(game, h)));
        // Logout ends both the server session and the local login, and every call then answers
        // with the not-logged-in message.
        assertTrue(server.sessions.isEmpty());
        assertFalse(KwSDK.isLogin());
        assertNull(KwSDK.getUserInfo());
        assertEquals(UNLOGIN, answer(h -> KwSDK.submitRoleInfo(game, role, h)));
        assertEquals(UNLOGIN, answer(h -> KwSDK.antiAddictionQuery(game, h)));
        assertEquals(UNLOGIN, answer(h -> KwSDK.gifCodeVerify(game, gift.getCode(), h)));
        assertEquals(UNLOGIN, answer(h -> KwSDK.loginOutNoDialog(game, h)));
    }

    @Test
    public void gameQueriesAnswerFromTheManifestAndTheStartSwitches() throws Exception {
        // Before init the exit dialog defaults to shown; a start switch of 0 turns it off once
        // init has run.
        assertTrue(KwSDK.isShowExitDialog());
        server.switches.put("SWITCH_SHOW_EXIT_DIALOG", 0);
        initSdk();
        assertFalse(KwSDK.isShowExitDialog());
        assertTrue(KwSDK.isDebug());
        // App id, key and SDK version are read from the app's manifest.
        assertEquals(10001L, KwSDK.getAppId(app));
        assertEquals("test_galtavex_appkey", KwSDK.getAppKey(app));
        assertEquals("1.0.0", KwSDK.getSDKVersion(app));
    }

    @Test
    public void anEventMoreThanTenSecondsAfterThePreviousSendsWhatIsStoredARefusedUploadKeepsIt() throws Exception {
        final AtomicBoolean refuse = new AtomicBoolean(true);
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        // Refuses the first upload with BAD_REQUEST, then records the event ids of every later
        // upload.
        server.route("statistics/upload", c -> {
            if (refuse.getAndSet(false)) throw new SdkStandInServer.Fail(SdkStandInServer.BAD_REQUEST, "busy");
            for (JsonElement e : c.params.getAsJsonArray("countEvents")) sent.add(e.getAsJsonObject().get("event_id").getAsString());
            return null;
        });
        initSdk();
        EventTracker.recordCountEvent("open", "home");
        await(() -> EventDao.queryEvents().size() == 1);
        // With the clock moved past 10 s, the next recorded event starts an upload of everything
        // stored, and this upload is refused.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventTracker.recordCountEvent("tap", "pay");
        // the engine notes the save under its lock, which the refusal's callback needs before it ends the upload
        Field uploading = EventEngine.class.getDeclaredField("uploading");
        uploading.setAccessible(true);
        await(() -> {
            try {
                return !refuse.get() && !uploading.getBoolean(EventEngine.getInstance());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        // The refused events were kept, so this upload sends open, tap and buy together and then
        // empties the store.
        EventTracker.recordCountEvent("buy", "shop");
        await(() -> sent.size() == 3 && EventDao.queryEvents().isEmpty());
        assertEquals(Arrays.asList("open", "tap", "buy"), sent);
        assertTrue(EventDao.queryEvents().isEmpty());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventTracker.recordCountEvent("tap", "news");
        // the answer waits on the main looper, left unrun: the upload stays unanswered past the engine's 10 s wait
        for (int i = 0; i < 1000 && sent.size() < 4; i++) Thread.sleep(10);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventTracker.recordCountEvent("buy", "gift");
        // Polls, still without running the looper, until two events are stored.
        for (int i = 0; i < 1500 && EventDao.queryEvents().size() < 2; i++) Thread.sleep(10);
        // Running the looper delivers the late answer, after which exactly one stored event is
        // expected.
        await(() -> EventDao.queryEvents().size() == 1);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        EventTracker.recordCountEvent("end", "exit");
        // The final list must show every event sent exactly once, in the order recorded.
        await(() -> sent.size() >= 6 && EventDao.queryEvents().isEmpty());
        assertEquals(Arrays.asList("open", "tap", "buy", "tap", "buy", "end"), sent);
    }

    @Test
    public void serverRefusalsAndFailedRequestsReachTheGamesListener() throws Exception {
        final Activity game = game();
        initSdk();
        logIn(game);
        // A role without an id is refused with the server's own message.
        final KwRoleInfo nameless = new KwRoleInfo(null, "Hero", "1", "0", 0, "s1", "S1", null, "CreateRole");
        assertEquals("fail:角色id不能为空", answer(h -> KwSDK.submitRoleInfo(game, nameless, h)));
        // With the server sessions gone, calls fail with server messages, yet the SDK still
        // reports the user as logged in.
        server.sessions.clear();
        assertEquals("fail:数据异常", answer(h -> KwSDK.antiAddictionQuery(game, h)));
        assertEquals("fail:请先登录", answer(h -> KwSDK.loginOutNoDialog(game, h)));
        assertTrue(KwSDK.isLogin());
        // Routes that throw make both calls answer with the network-error message, and the login
        // state is kept.
        SdkStandInServer.Api down = c -> {
            throw new IllegalStateException("down");
        };
        server.route("user/anti-addiction", down);
        server.route("user/logout", down);
        assertEquals("fail:网络错误", answer(h -> KwSDK.antiAddictionQuery(game, h)));
        assertEquals("fail:网络错误", answer(h -> KwSDK.loginOutNoDialog(game, h)));
        assertTrue(KwSDK.isLogin());
    }

    @Test
    public void repliesMarkedEncryptedAreDecryptedWithTheRequestsAppKeyOthersPassAsTheyCame() {
        // The interceptor decrypts with the request's app_key header, k1 here.
        Request<Object> request = GsonRequest.get("app/start", new HashMap<String, String>(), Object.class);
        request.addHeader("app_key", "k1");
        String json = "{\"status\":0,\"msg\":\"成功\"}";
        Map<String, String> marked = Collections.singletonMap("Encrypt", "1");
        SecurityHeaderInterceptor interceptor = new SecurityHeaderInterceptor();
        HttpResponse encrypted = new HttpResponse(200, marked, CryptoUtil.encryptAndSign(json, "k1").getBytes(StandardCharsets.UTF_8));
        assertEquals(json, new String(interceptor.intercept(request, encrypted).getBody(), StandardCharsets.UTF_8));
        HttpResponse plain = new HttpResponse(200, Collections.singletonMap("Encrypt", "0"), json.getBytes(StandardCharsets.UTF_8));
        // Without the Encrypt mark, the same response object comes back untouched.
        assertSame(plain, interceptor.intercept(request, plain));
        HttpResponse undecryptable = new HttpResponse(200, marked, json.getBytes(StandardCharsets.UTF_8));
        // A response that is marked but cannot be decrypted is also returned as it came.
        assertSame(undecryptable, interceptor.intercept(request, undecryptable));
    }

    @Test
    public void savedAccountsComeBackAtInitPhoneRecordsApartFromNamedOnesNewestFirst() throws Exception {
        // Write permission and emulated external storage are granted for the account store.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        AccountStore store = AccountStore.getInstance();
        store.addAccount(AccountStore.AccountRecord.createSignedAccount("alpha01", "signA", "game"));
        store.addAccount(AccountStore.AccountRecord.createSimpleAccount("13800000001", "game"));
        // Short sleeps give later records newer times, so newest-first order is well defined.
        Thread.sleep(5);
        store.addAccount(AccountStore.AccountRecord.createSignedAccount("beta002", "signB", "game"));
        Thread.sleep(5);
        store.addAccount(AccountStore.AccountRecord.createSignedAccount("alpha01", "signA2", "game"));
        // Clearing the singleton by reflection makes the next getInstance start afresh, as at a
        // new launch, so init must load the saved records.
        Field instance = AccountStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        initSdk();
        await(() -> AccountStore.getInstance().getSimpleAccounts() != null);
        // Phone records are kept apart from named ones. Re-adding alpha01 replaced its older entry
        // and put it first, with the new sign.
        List<AccountStore.AccountRecord> phones = AccountStore.getInstance().getSimpleAccounts();
        assertEquals(1, phones.size());
        assertEquals("13800000001", phones.get(0).getUserName());
        List<AccountStore.AccountRecord> named = AccountStore.getInstance().getSignedAccounts();
        assertEquals(2, named.size());
        assertEquals("alpha01", named.get(0).getUserName());
        assertEquals("signA2", named.get(0).getUserSign());
        assertEquals("beta002", named.get(1).getUserName());
    }

    @Test
    public void anAccountAddedBeforeTheSavedOnesAreReadKeepsThemAll() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setIsExternalStorageEmulated(true);
        AccountStore.getInstance().addAccount(AccountStore.AccountRecord.createSignedAccount("gamma03", "signG", "game"));
        Field instance = AccountStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the next start: a login saves its account before the loader has read the stored ones
        AccountStore.getInstance().addAccount(AccountStore.AccountRecord.createSignedAccount("delta04", "signD", "game"));
        initSdk();
        // A fixed pause for the loader. Both the earlier saved account and the one added before
        // loading must then be present.
        Thread.sleep(200);
        List<String> names = new ArrayList<>();
        for (AccountStore.AccountRecord r : AccountStore.getInstance().getSignedAccounts()) names.add(r.getUserName());
        assertTrue(names.toString(), names.contains("gamma03") && names.contains("delta04"));
    }

    @Test
    public void aNoDialogLogoutWithoutAListenerStillLogsOut() throws Exception {
        final Activity game = game();
        // A null listener is accepted before init and without a login, with no exception.
        KwSDK.loginOutNoDialog(game, null);
        initSdk();
        KwSDK.loginOutNoDialog(game, null);
        logIn(game);
        KwSDK.loginOutNoDialog(game, null);
        // Logout finishes asynchronously, so the test waits for isLogin to turn false.
        await(() -> !KwSDK.isLogin());
        assertFalse(KwSDK.isLogin());
        assertTrue(server.sessions.isEmpty());
    }

    @Test
    public void aRefreshedUserKeepsTheRoleItCarriesOrTakesOneFromItsOwnList() throws Exception {
        initSdk();
        // Uses an inherited logIn overload that takes a name and a password.
        logIn("player02", "secret2");
        SubAccount created = result(api().createRole());
        UserInfo fetched = result(api().getUserInfo());
        fetched.setCurrentSubAccount(created);
        // A user that carries a current sub-account keeps it after refresh.
        DataStore.refreshSubAccount(fetched);
        assertEquals(created.getSubAccountId(), DataStore.getUser().getCurrentSubAccountId());
        server.addUser("player03", "secret3");
        UserInfo other = result(api().userNameLogin("player03", CryptoUtil.sha1Base64("secret3")));
        // This login result is refreshed in as it is, and its current id is expected to be the
        // first of its own sub-accounts.
        DataStore.refreshSubAccount(other);
        assertEquals(other.getSubAccounts().get(0).getSubAccountId(), DataStore.getUser().getCurrentSubAccountId());
    }
}
