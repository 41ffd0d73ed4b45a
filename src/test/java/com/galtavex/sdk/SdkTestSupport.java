/*
 * Base class that makes each test start like a fresh game process. Before each test it resets the
 * SDK's static fields and singletons by reflection, starts the local server and points the JVM's
 * http and https proxy settings at it. After each test it waits until the HTTP client's queue is
 * empty, then stops the server. Subclasses use initSdk and logIn to reach a ready or logged-in
 * state, and await to poll for conditions.
 */
package com.galtavex.sdk;

import android.app.Application;

import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.LocalServer;
import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.request.ServiceProxyFactory;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.floatview.core.FloatViewManager;
import com.galtavex.sdk.net.BaseCallback;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.net.MainApi;
import com.galtavex.sdk.statistics.EventDao;
import com.galtavex.sdk.statistics.EventEngine;
import com.galtavex.sdk.tools.UpdateHelper;
import com.galtavex.standin.SdkStandInServer;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Runs each test like a fresh game process: the SDK's static state is cleared (Robolectric keeps statics
 * between tests), and the SDK's backend stand-in is started and reached through the JVM's http proxy settings.
 */
public abstract class SdkTestSupport {
    protected SdkStandInServer server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        clear(SdkConfig.class, "lifecycleCallbacks", null);
        clear(SdkConfig.class, "loginListener", null);
        clear(SdkConfig.class, "payListener", null);
        clear(SdkConfig.class, "enabled", true);
        clear(SdkConfig.class, "forceCloseFloatView", false);
        ((Map<?, ?>) get(SdkConfig.class, "requestParams")).clear();
        clear(DataStore.class, "currentUser", null);
        clear(DataStore.class, "startConfig", null);
        clear(DataStore.class, "inviteInfo", null);
        for (Class<?> c : new Class<?>[]{AccountStore.class, EventEngine.class, KwHttpClient.class, ImageLoader.class,
                LocalBroadcastManager.class, UpdateHelper.class}) {
            // Nulling each instance field makes the next getInstance build a new singleton.
            clear(c, "instance", null);
        }
        clear(EventDao.class, "database", null);
        // FloatViewManager's own instance is not reset, so its ball is hidden instead.
        FloatViewManager.getInstance().hide();
        server = new SdkStandInServer();
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port is read after start(), so the server must be running first.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Outside code (the Alipay client) may reach for https hosts: keep that on this machine too.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStandIn() throws Exception {
        // Let this test's requests end here, so no late callback lands in the next test.
        Object client = get(KwHttpClient.class, "instance");
        if (client != null) {
            Field queue = KwHttpClient.class.getDeclaredField("queue");
            queue.setAccessible(true);
            Object requestQueue = queue.get(client);
            if (requestQueue != null) {
                Field all = requestQueue.getClass().getDeclaredField("allRequests");
                all.setAccessible(true);
                Set<?> requests = (Set<?>) all.get(requestQueue);
                // The set is read under its own lock, since request threads change it.
                await(() -> { synchronized (requests) { return requests.isEmpty(); } });
            }
        }
        server.stop();
    }

    /** KwSDK.init as a game calls it, then waits for the start configuration. */
    protected void initSdk() throws InterruptedException {
        KwSDK.init(app);
        // init returns before the start configuration arrives, so the test waits for it.
        await(() -> DataStore.startConfig != null);
    }

    /** Logs in as the SDK does after its login dialog, then keeps the chosen role as AccountSelectorActivity does. */
    protected UserInfo logIn(String name, String password) throws InterruptedException {
        server.addUser(name, password);
        AtomicReference<UserInfo> user = new AtomicReference<>();
        // The password is sent as a SHA-1 Base64 hash, the same form the server account is checked
        // against.
        ServiceProxyFactory.getInstance().createService(MainApi.class).userNameLogin(name, CryptoUtil.sha1Base64(password))
                .enqueue(new BaseCallback<UserInfo>() {
                    @Override
                    protected void onSuccess(UserInfo data) {
                        user.set(data);
                    }
                });
        await(() -> user.get() != null);
        UserInfo u = user.get();
        // Later requests carry this session through the shared request parameters.
        SdkConfig.getRequestParams().put("session", u.getSession());
        SdkConfig.setEnabled(false);
        // Picks the first role, so the server must give every added user at least one sub-account.
        u.updateSubAccount(u.getSubAccounts().get(0));
        DataStore.updateUser(u);
        return u;
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        LocalServer.await(done);
    }

    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void clear(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A static field, so the target object is null.
        f.set(null, value);
    }
}
