/*
 * Robolectric tests of the payment screens reached through KwSDK.pay and KwSDK.kwCoinRecharge.
 * logIn signs a user in on the server; openPay builds PayGameActivity from its recorded start and
 * waits for the price. submit then picks a channel code and presses pay, and the tests read the
 * server's orders through last, follow further starts with started, and check the heard list that
 * the pay listener fills. The payments poll on the main looper, so every wait goes through until,
 * which advances fake time. webPay plays the web pay page for web-based channels and hands its
 * result back to the activity that started it.
 */
package com.galtavex.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtavex.sdk.KwPayInfo;
import com.galtavex.sdk.KwPayListener;
import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.data.PayChannel;
import com.galtavex.sdk.view.pay.AlipayPayHandler;
import com.galtavex.sdk.view.pay.DisabledPayment;
import com.galtavex.sdk.view.pay.H5Payment;
import com.galtavex.sdk.view.pay.PluginPayment;
import com.galtavex.sdk.view.pay.WebPayment;
import com.galtavex.sdk.view.webpay.WebPayActivity;
import com.galtavex.standin.SdkStandInServer;
import com.solmerix.shnggmvb.galtavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {
    /**
     * Listener events in arrival order, as "ok:<orderNo>" or "fail:<code>:<message>".
     */
    final List<String> heard = new ArrayList<>();
    final KwPayListener listener = new KwPayListener() {
        public void onPaySuccess(String orderNo) {
            heard.add("ok:" + orderNo);
        }

        public void onPayFail(int code, String message) {
            heard.add("fail:" + code + ":" + message);
        }
    };
    Activity game;
    Map<String, Object> account;
    /**
     * Kept so a test can destroy the pay screen and check that no further callback arrives.
     */
    ActivityController<PayGameActivity> payScreen;

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        // Searches the whole decor view, so views in any part of the activity's window are found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lets fake time pass (the payments poll every 2 s) until done holds. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 400 steps of 250 ms of fake time, 100 s in all; the short real sleep gives work
        // on other threads a chance to finish between steps.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow package manager, so the SDK's lookups find it as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void logIn() throws Exception {
        // The SDK is set up before the game activity and the login; account is the server's map
        // for the user, which tests change directly.
        initSdk();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        logIn("payer", "secret1");
        account = server.userByName("payer");
    }

    void channels(String... codes) {
        // Each channel is a mutable map whose code and name are both the code string.
        for (String code : codes) server.payChannels.add(new HashMap<>(Map.of("code", code, "name", code)));
    }

    /** KwSDK.pay as a game calls it; the pay screen shows its channels and the calculated price. */
    PayGameActivity openPay(long price) throws Exception {
        // The price is in hundredths of the displayed unit: 600 shows as ¥6.00.
        KwSDK.pay(game, new KwPayInfo(price, "gem", "cp1"), listener);
        payScreen = Robolectric.buildActivity(PayGameActivity.class, started(PayGameActivity.class.getName())).setup();
        // The real amount stays empty until the screen has loaded its price, so waiting for text
        // means the screen is ready.
        until(() -> !text(payScreen.get(), R.id.tvRealAmount).isEmpty());
        return payScreen.get();
    }

    /** Chooses the channel in the screen's list and presses the pay button. */
    static void submit(Activity a, String code) {
        ListView list = a.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each row whose code matches; when none matches, nothing is clicked and the
            // pay button acts on the current selection.
            if (code.equals(((PayChannel) list.getItemAtPosition(i)).getCode())) list.performItemClick(null, i, i);
        }
        // One second of fake time lets the selection take effect before the pay button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.btnSubmit).performClick();
    }

    /** A field of the latest order the stand-in keeps (null when there is none). */
    Object last(String key) {
        // The server object is locked while its orders are copied; the result is the last value in
        // the map's iteration order.
        synchronized (server) {
            return server.orders.isEmpty() ? null : new ArrayList<>(server.orders.values()).get(server.orders.size() - 1).get(key);
        }
    }

    /** The web payment's page, WebPayActivity, opened for the order's pay url: cancelled, confirmed, or handed to the wallet app. */
    void webPay(Activity pay, String action) throws Exception {
        // Waits for a start-for-result aimed at WebPayActivity; peeking leaves it in place until
        // the get below consumes it.
        until(() -> shadowOf(pay).peekNextStartedActivityForResult() != null
                && shadowOf(pay).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(WebPayActivity.class.getName()));
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        String orderNo = (String) last("order_no");
        assertEquals(orderNo, started.intent.getStringExtra("key_order_no"));
        // The pay url is the server host followed by webpay/ and the order number.
        assertEquals(SdkStandInServer.HOST + "webpay/" + orderNo, started.intent.getStringExtra("key_yj_pay_params"));
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, started.intent).setup().get();
        if (action.equals("wallet")) {
            WebView view = web.findViewById(R.id.webView);
            // The page's WebViewClient must take over a wallet-scheme URL, returning true and
            // starting an activity for that uri.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1"));
            started("weixin:");
            server.markPaid(orderNo);
            // After the order is marked paid, the page finds it paid by its own polling and
            // finishes.
            until(web::isFinishing); // it polls the order itself
        } else {
            web.findViewById(action.equals("confirm") ? R.id.btnSubmit : R.id.btnCancel).performClick();
        }
        assertTrue(web.isFinishing());
        // Passes the page's result back to the paying activity, as the framework would when the
        // page finishes.
        shadowOf(pay).receiveResult(started.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    /** The latest activity started (a class name, or the start of its uri), when it comes. */
    Intent started(String what) throws InterruptedException {
        until(() -> {
            // Peeks without consuming, so starts that do not match yet stay recorded; the get
            // below removes only the matching one.
            Intent i = shadowOf(app).peekNextStartedActivity();
            // Matches the class name for component intents and the uri text otherwise, both by
            // prefix.
            return i != null && String.valueOf(i.getComponent() != null ? i.getComponent().getClassName() : i.getData()).startsWith(what);
        });
        return shadowOf(app).getNextStartedActivity();
    }

    int asked(String path) {
        int n = 0;
        // Counts exact path matches over a copy of the request list.
        for (String p : new ArrayList<>(server.requests)) if (p.equals(path)) n++;
        return n;
    }

    @Test
    public void payAnswersNotInitializedThenNotLoggedIn() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Before initSdk, both calls fail at once with code 100.
        KwSDK.pay(game, new KwPayInfo(600, "gem", "cp1"), listener);
        KwSDK.kwCoinRecharge(game, "cp2", listener);
        assertEquals(List.of("fail:100:SDK未初始化", "fail:100:SDK未初始化"), heard);
        initSdk();
        KwSDK.pay(game, new KwPayInfo(600, "gem", "cp1"), listener);
        // Once set up but not logged in, pay answers with a toast and recharge starts nothing, and
        // neither reaches the listener.
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        KwSDK.kwCoinRecharge(game, "cp2", listener);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, heard.size());
    }

    @Test
    public void gameOrderPriceFollowsTheChosenCouponAndEachChannelStartsItsPayment() throws Exception {
        logIn();
        // Thirty days in milliseconds, used for both coupons' expiry.
        long month = 30 * 86400000L, id = (Long) account.get("id");
        server.addCoupon(id, "满5减1", 1, 5, System.currentTimeMillis() + month);
        server.addCoupon(id, "满50减10", 10, 50, System.currentTimeMillis() + month);
        channels("YiJieAlipayH5", "HuiFuBaoWechatH5", "PayCenterAlipayNative", "PayCenterWechatNative", "UnionPay");
        installed((String) server.payPlugin.get("package_name"));
        PayGameActivity pay = openPay(600);
        assertEquals("¥6.00", text(pay, R.id.tvOriginAmount));
        assertEquals("¥6.00", text(pay, R.id.tvRealAmount));
        // The 50 threshold of the second coupon is above the 6-yuan price, so only one coupon
        // counts as usable.
        assertEquals("1张可用", text(pay, R.id.couponCount) + text(pay, R.id.couponCountDesc));

        // Each channel code is paired with the class that the chosen payment view extends; the pay
        // screen's payView is a subclass, so its superclass is compared.
        String[][] expected = {{"KWAlipayNative", AlipayPayHandler.class.getName()}, {"YiJieAlipayH5", H5Payment.class.getName()},
                {"YiJieWechatH5", H5Payment.class.getName()}, {"HuiFuBaoWechatH5", WebPayment.class.getName()},
                {"PayCenterAlipayNative", PluginPayment.class.getName()}, {"PayCenterWechatNative", PluginPayment.class.getName()},
                {"KWCoin", DisabledPayment.class.getName()}};
        for (String[] e : expected) {
            submit(pay, e[0]);
            assertEquals(e[0], e[1], pay.payView.getClass().getSuperclass().getName());
            // Each channel creates a server order whose pay_type is that code.
            until(() -> e[0].equals(last("pay_type")));
        }
        submit(pay, "UnionPay");
        // An unsupported code clears payView and toasts instead of starting a payment.
        assertNull(pay.payView);
        assertEquals("不支持的支付方式", ShadowToast.getTextOfLatestToast());
        // The earlier coin payment fails later, since the user has no coins.
        until(() -> heard.contains("fail:2:支付失败")); // the coin payment failed: no coins

        pay.findViewById(R.id.voucher).performClick();
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // The coupon screen is started with request code 1 and answers with result code 2.
        assertEquals(1, started.requestCode);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started.intent).setup().get();
        ListView list = coupons.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 3); // two coupons and the load-more footer
        // Clicking the unusable coupon leaves the screen open; clicking the usable one returns it.
        list.performItemClick(null, 1, 1); // 满50减10 can't be used on 6 yuan
        assertFalse(coupons.isFinishing());
        list.performItemClick(null, 0, 0);
        assertEquals(2, shadowOf(coupons).getResultCode());
        shadowOf(pay).receiveResult(started.intent, 2, shadowOf(coupons).getResultIntent());
        // The 1-yuan coupon takes 600 down to 500, shown as ¥5.00.
        until(() -> "¥5.00".equals(text(pay, R.id.tvRealAmount)));
        assertEquals("已优惠1元", text(pay, R.id.couponCount));

        submit(pay, "YiJieWechatH5");
        // The next order carries the reduced price of 500, the game's order number and the chosen
        // coupon's id.
        until(() -> Long.valueOf(500).equals(last("payable_price")));
        assertEquals(List.of("YiJieWechatH5", "cp1", server.coupons.get(0).get("id")),
                List.of(last("pay_type"), last("cp_order_no"), last("coupon_id")));
    }

    @Test
    public void webPaymentsPollTheOrderAndReportUnpaidCancelledAndPaid() throws Exception {
        logIn();
        channels("HuiFuBaoWechatH5");
        PayGameActivity pay = openPay(600);
        submit(pay, "YiJieWechatH5");
        // After the page is confirmed, the screen queries the order status six times, then reports
        // the still unpaid order as a failure with code 2 and stays open.
        webPay(pay, "confirm"); // the user says paid, the order stays unpaid
        until(() -> !heard.isEmpty());
        assertEquals("fail:2:未找到订单", heard.get(0));
        assertEquals(6, asked("pay/order/status"));
        assertFalse(pay.isFinishing());

        submit(pay, "HuiFuBaoWechatH5");
        // Cancelling the page reports a user cancel with code 2.
        webPay(pay, "cancel");
        assertEquals("fail:2:用户取消", heard.get(1));

        submit(pay, "HuiFuBaoWechatH5");
        webPay(pay, "wallet");
        until(() -> heard.size() == 3);
        // Paying through the wallet reports success with the order number and finishes the pay
        // screen.
        assertEquals("ok:" + last("order_no"), heard.get(2));
        assertTrue(pay.isFinishing());
        payScreen.destroy();
        // Destroying the finished screen adds no further callback.
        assertEquals(3, heard.size());
    }

    @Test
    public void pluginCoinAndAlipayPaymentsEndInSuccessOnlyForPaidOrders() throws Exception {
        logIn();
        channels("PayCenterAlipayNative");
        // Closing the screen without paying reports a cancel with code 1.
        openPay(600).findViewById(R.id.ivClose).performClick(); // closed without paying: the game hears a cancel
        payScreen.destroy();
        assertEquals(List.of("fail:1:用户取消"), heard);
        heard.clear();
        PayGameActivity pay = openPay(600);
        String plugin = (String) server.payPlugin.get("package_name");
        submit(pay, "PayCenterAlipayNative");
        // Without the plugin installed, a toast is shown and the plugin's download url is opened,
        // and no order is created.
        assertEquals("未安装支付宝插件", ShadowToast.getTextOfLatestToast());
        started((String) server.payPlugin.get("url"));
        assertNull(last("order_no"));

        installed(plugin);
        submit(pay, "PayCenterAlipayNative");
        // With the plugin installed, its PayActivity is launched with the new order number and the
        // price.
        Intent launch = started("com.galtavex.payment.PayActivity");
        String orderNo = (String) last("order_no");
        assertEquals(plugin, launch.getComponent().getPackageName());
        assertEquals(orderNo, launch.getStringExtra("client_order_no"));
        assertEquals(600L, launch.getLongExtra("price", 0));
        // A result for another order number is ignored; the error for this order reports code 1
        // with the broadcast's message.
        app.sendBroadcast(new Intent("com.galtavex.payment.action").putExtra("client_order_no", "other").putExtra("result", true));
        app.sendBroadcast(new Intent("com.galtavex.payment.action").putExtra("client_order_no", orderNo)
                .putExtra("errorCode", 1).putExtra("msg", "用户取消"));
        until(() -> !heard.isEmpty());
        assertEquals(List.of("fail:1:用户取消"), heard);

        submit(pay, "PayCenterAlipayNative");
        String paid = started("com.galtavex.payment.PayActivity").getStringExtra("client_order_no");
        assertEquals(paid, last("order_no"));
        // Success is reported only after the order is marked paid on the server and the plugin
        // broadcasts its result.
        server.markPaid(paid);
        app.sendBroadcast(new Intent("com.galtavex.payment.action").putExtra("client_order_no", paid).putExtra("result", true));
        until(() -> heard.size() == 2);
        assertEquals("ok:" + paid, heard.get(1));
        assertTrue(pay.isFinishing());

        heard.clear();
        pay = openPay(600);
        submit(pay, "KWCoin"); // no coins
        until(() -> !heard.isEmpty());
        assertEquals("fail:2:支付失败", heard.get(0));
        // With a balance of 100 coins, the 6-yuan order costs 60 coins at 10 per yuan, leaving 40.
        server.users.get(account.get("id")).put("balance", 100.0);
        submit(pay, "KWCoin");
        until(() -> heard.size() == 2);
        assertEquals("ok:" + last("order_no"), heard.get(1));
        assertEquals(40.0, ((Number) server.users.get(account.get("id")).get("balance")).doubleValue(), 0);

        heard.clear();
        pay = openPay(600);
        submit(pay, "KWAlipayNative");
        until(() -> !heard.isEmpty());
        // Without the wallet app, the native channel fails with code 1 and opens a market link;
        // once the wallet package is installed, the test only requires a later failure with code
        // 2.
        assertEquals("fail:1:未安装支付宝", heard.get(0));
        started("market:");
        installed("com.eg.android.AlipayGphone");
        submit(pay, "KWAlipayNative");
        until(() -> heard.size() == 2);
        assertTrue(heard.get(1), heard.get(1).startsWith("fail:2:支付失败"));
    }

    /** Notes what is asked of WebView's web contents debugging switch. */
    @Implements(WebView.class)
    public static class DebugSwitchWebView extends ShadowWebView {
        /**
         * The last value passed to the debugging switch; null means the switch was never called.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = DebugSwitchWebView.class)
    public void webPayPageStaysClosedToDebuggingAndOutlivesALinkToAnAppNotInstalled() throws Exception {
        initSdk();
        // Reset before the page is built, so a null afterwards means the page never touched the
        // switch.
        DebugSwitchWebView.debugging = null;
        Intent intent = new Intent(app, WebPayActivity.class).putExtra("key_yj_pay_params", SdkStandInServer.HOST + "webpay/NO1")
                .putExtra("key_order_no", "NO1");
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, intent).setup().get();
        assertNull(DebugSwitchWebView.debugging);
        WebView view = web.findViewById(R.id.webView);
        // With activity checking on, starting an activity that nothing can handle throws, so the
        // page must cope with the link itself.
        shadowOf(app).checkActivities(true); // nothing on the phone takes the link
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                "intent://pay?id=1#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void coinRechargeOffersItsAmountsRefusesUnderTenYuanAndPaysTheCustomAmount() throws Exception {
        logIn();
        KwSDK.kwCoinRecharge(game, "cp2", listener);
        PayRechargeActivity a = Robolectric.buildActivity(PayRechargeActivity.class, started(PayRechargeActivity.class.getName())).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        // The button shows the first of the two offered amounts, ¥6.00, once the grid has loaded.
        until(() -> grid.getAdapter() != null && "立即支付¥6.00".equals(text(a, R.id.btnSubmit)));
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("1元=10平台币", text(a, R.id.tvRatio));
        assertEquals("payer", text(a, R.id.tvAccount));
        submit(a, "YiJieWechatH5");
        // 6 yuan is below the 10-yuan minimum, so the pay request is refused.
        assertEquals("金额不能少于10元", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        until(() -> "立即支付¥30.00".equals(text(a, R.id.btnSubmit)));
        EditText input = a.findViewById(R.id.edInput);
        // The field gets focus before its text changes, as when the user types into it, and the
        // button follows the typed amount.
        input.requestFocus();
        input.setText("5");
        assertEquals("立即支付¥5.00", text(a, R.id.btnSubmit));
        // Reset so the next assertion cannot pass on the earlier, identical toast.
        ShadowToast.reset();
        submit(a, "YiJieWechatH5");
        assertEquals("金额不能少于10元", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any order is created.
        assertNull(last("order_no"));

        input.setText("20");
        submit(a, "YiJieWechatH5");
        webPay(a, "wallet");
        until(() -> !heard.isEmpty());
        assertEquals("ok:" + last("order_no"), heard.get(0));
        // The 20 yuan typed becomes an original price of 2000, on a coin-recharge order with the
        // chosen channel and the game's order number.
        assertEquals(List.of(2000L, "KWCoin", "YiJieWechatH5", "cp2"),
                List.of(last("original_price"), last("recharge_type"), last("pay_type"), last("cp_order_no")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void buyHistoryGroupsOrdersByMonthAndBothListsLoadMore() throws Exception {
        logIn();
        long id = (Long) account.get("id");
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.JANUARY, 15, 12, 0);
        // Orders NO0 to NO3 fall in January and NO4 to NO11 in February; even indexes are game
        // orders, odd ones coin recharges, and only NO11 is paid.
        for (int i = 0; i < 12; i++) {
            if (i == 4) time.set(Calendar.MONTH, Calendar.FEBRUARY);
            Map<String, Object> o = new HashMap<>(Map.of("order_no", "NO" + i, "user_id", id, "subject", "gem" + i, "payable_price", 600,
                    "pay_type", "KWCoin", "recharge_type", i % 2 == 0 ? "Game" : "KWCoin", "pay_status", i == 11 ? "Paid" : "Create",
                    "create_time", time.getTimeInMillis()));
            server.orders.put("NO" + i, o);
            // Twelve coupons with no minimum, each valid for a day, for the coupon list's paging.
            server.addCoupon(id, "券" + i, 1, 0, System.currentTimeMillis() + 86400000L);
        }
        ((Instrumentation) ReflectionHelpers.getField(game, "mInstrumentation")).setInTouchMode(true); // as a finger uses the lists
        KwSDK.kwCoinRecharge(game, "cp2", listener);
        PayRechargeActivity recharge = Robolectric.buildActivity(PayRechargeActivity.class, started(PayRechargeActivity.class.getName())).setup().get();
        recharge.findViewById(R.id.tvChargeHistory).performClick();
        BuyHistoryActivity history = Robolectric.buildActivity(BuyHistoryActivity.class, started(BuyHistoryActivity.class.getName())).setup().get();
        ListView orders = history.findViewById(R.id.orderRecordList);
        until(() -> history.orders.size() == 11); // the first page: 8 orders of February, January's header, 2 of January
        assertEquals("2024年2月", text(history, R.id.date));
        View row = orders.getAdapter().getView(0, null, orders);
        // The newest order, NO11, is a paid coin recharge shown at ¥6.00.
        assertEquals(List.of("充值平台币", "已支付", "¥6.00", "订单号：NO11"), List.of(text(row, R.id.name), text(row, R.id.status),
                text(row, R.id.money), text(row, R.id.orderNo)));
        row = orders.getAdapter().getView(1, null, orders);
        assertEquals(List.of("gem10", "待支付"), List.of(text(row, R.id.name), text(row, R.id.status)));
        // Entries 0 to 7 are February's eight orders, so index 8 is January's header.
        assertEquals("2024年1月", text(orders.getAdapter().getView(8, null, orders), R.id.date));
        // Scrolling near the end loads the second page, NO1 and NO0, for 13 entries.
        orders.setSelection(10);
        until(() -> history.orders.size() == 13);
        orders.setSelection(13);
        // The third request returns an empty page, and scrolling back to the end does not ask
        // again.
        until(() -> asked("pay/orders") == 3); // an empty page: the list ends
        orders.setSelection(0);
        orders.setSelection(13);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(3, asked("pay/orders"));
        history.findViewById(R.id.reloadBtn).performClick(); // the error page's retry loads the list again from its start
        // Reload fetches the first page again, a fourth request, and the list is back to 11
        // entries headed by NO11.
        until(() -> asked("pay/orders") == 4 && history.orders.size() == 11);
        assertEquals("NO11", history.orders.get(0).getOrderNo());

        PayGameActivity pay = openPay(600);
        pay.findViewById(R.id.voucher).performClick();
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started.intent).setup().get();
        // The coupon list loads 10, then the remaining 2 after scrolling near the end.
        until(() -> coupons.coupons.size() == 10);
        ((ListView) coupons.findViewById(R.id.listView)).setSelection(9);
        until(() -> coupons.coupons.size() == 12);
        // The don't-use button returns result code 2, and the pay screen then shows all 12 coupons
        // as usable.
        coupons.findViewById(R.id.dontUseBtn).performClick();
        shadowOf(pay).receiveResult(started.intent, 2, shadowOf(coupons).getResultIntent());
        assertEquals("12张可用", text(pay, R.id.couponCount) + text(pay, R.id.couponCountDesc));
    }
}
