/*
 * Robolectric tests that drive the SDK's screens against the local server started by
 * SdkTestSupport. They cover the float ball over game activities (tap, drag and docking, following
 * the activity lifecycle), the exit and logout confirm dialogs, the status views of BaseActivity,
 * BaseFragment and BaseDialog, the user-center tabs and the SDK's local broadcasts. NoticeScreen,
 * NoticePage and NoticeDialog each send a notices request so their status views can be watched.
 * holdNotices keeps the server's answer waiting on a latch, so a test can check the loading state
 * before it calls countDown. Every test calls initSdk first, except the one that checks what
 * happens without init.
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
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.Notice;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.floatview.core.FloatViewManager;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.view.OpenServerFragment;
import com.galtavex.sdk.view.UserCenterActivity;
import com.galtavex.sdk.view.UserCenterFragment;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.LoadingDialog;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;
import com.galtavex.sdk.widget.tabhost.StableFragmentTabHost;
import com.galtavex.standin.SdkStandInServer;
import com.solmerix.shnggmvb.galtavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KwSdkScreensTest extends SdkTestSupport {

    /** What a game's KwMessageListener was told. */
    static final class Messages implements KwMessageListener {
        /**
         * Callbacks in arrival order, as "success" or "fail:" plus the message; tests compare the
         * whole list, so a second callback would fail them.
         */
        final List<String> got = new ArrayList<>();

        public void onSuccess() {
            got.add("success");
        }

        public void onFail(String msg) {
            got.add("fail:" + msg);
        }
    }

    /** A BaseActivity screen whose status views sit in its container; it loads the notices and reloads on demand. */
    public static class NoticeScreen extends BaseActivity {
        @Override
        protected int getLayoutId() {
            // A layout borrowed from the SDK; the test relies only on it holding the
            // statusContainerView returned below.
            return R.layout.kw_activity_buy_history;
        }

        @Override
        public int getContainerId() {
            // The test finds four children here and reads the loading, empty and error views at
            // indexes 1 to 3.
            return R.id.statusContainerView;
        }

        @Override
        protected void initView() {
            // Sending the request from initView means loading is already shown when setup()
            // returns, which the test asserts before it releases the latch.
            resetLoadCount();
        }

        @Override
        public void resetLoadCount() {
            super.resetLoadCount();
            // Passing getDataStatus() ties this request to the screen's status views; on a failed
            // answer the test expects the error view and a toast with the server's message.
            getMainApi().getNotice().enqueue(new ResponseCallback<List<Notice>>(getDataStatus()) {
                @Override
                protected void onSuccess(List<Notice> list) {
                    super.onSuccess(list);
                    // Only this screen shows its empty view on an empty list, so after the notices
                    // are cleared the test expects status 1 (empty).
                    if (list.isEmpty()) {
                        showEmptyView();
                    }
                }
            });
        }
    }

    /** A BaseFragment page (status views over its root) loading the notices. */
    public static class NoticePage extends BaseFragment {
        View list;

        @Override
        protected int getLayoutId() {
            return R.layout.kw_fragment_open_server;
        }

        @Override
        protected String getPageName() {
            return "NoticePage";
        }

        @Override
        protected void initView(View contentView) {
            // The test checks that this lookup by name yields a KwLoadMoreListView.
            list = findViewByName(contentView, "listView");
            resetLoadCount();
        }

        @Override
        public void resetLoadCount() {
            super.resetLoadCount();
            // No onSuccess override, so nothing calls showEmptyView here; after a successful
            // reload the fragment test expects no status view (-1).
            getMainApi().getNotice().enqueue(new ResponseCallback<List<Notice>>(getDataStatus()) {
            });
        }
    }

    /** A BaseDialog sending one request through its own status. */
    static final class NoticeDialog extends BaseDialog {
        NoticeDialog(Activity activity) {
            super(activity);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kw_confirm_dialog;
        }

        @Override
        protected void initView() {
        }

        /**
         * Called after show(); the test expects a LoadingDialog while the request runs and this
         * dialog to stay open afterwards.
         */
        void load() {
            getMainApi().getNotice().enqueue(new ResponseCallback<List<Notice>>(getDataStatus()) {
            });
        }
    }

    /** Holds the stand-in's answers to game/notices until released. */
    private CountDownLatch holdNotices(final boolean fail) {
        // The handler runs on the server's thread and blocks there. await gives up after 20
        // seconds without an exception, so a test that never counts down still gets its answer,
        // only late.
        final CountDownLatch gate = new CountDownLatch(1);
        server.route("game/notices", c -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The message is the one the activity test later expects as a toast.
            if (fail) throw new SdkStandInServer.Fail(SdkStandInServer.BAD_REQUEST, "服务繁忙");
            // The list is read when the answer is sent, so clearing it before the release changes
            // that answer.
            return server.notices;
        });
        return gate;
    }

    /** The one status view (of loading, empty, error, added in that order from index first) shown, or -1. */
    private static int shownStatus(ViewGroup parent, int first) {
        // Returns 0 for loading, 1 for empty, 2 for error. With first = 1 and only child 3
        // visible, i = 2 is returned; a second visible child fails the assertEquals inside the
        // loop.
        int shown = -1;
        for (int i = 0; i < 3; i++) {
            if (parent.getChildAt(first + i).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    private Activity gameActivity() {
        // setup() runs create, start and resume, so the window and decor view exist for the float
        // ball.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs work posted to the main looper, such as layout passes and fragment commits, before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserInfo logIn() throws Exception {
        return logIn("player1", "secret1");
    }

    private static View floatBall(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The ball is taken to be the last child added to the decor view; tests later check its
        // parent to see whether it is still attached.
        return decor.getChildAt(decor.getChildCount() - 1);
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are the same moment and meta state is 0; the event is recycled after
        // it is dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static ConfirmDialog confirmDialog(String message) {
        // getLatestDialog returns the most recently created dialog, so the assertion also proves
        // no other dialog came after the confirm dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ConfirmDialog && d.isShowing());
        assertEquals(message, ((TextView) d.findViewById(R.id.tvMessage)).getText().toString());
        return (ConfirmDialog) d;
    }

    @Test
    public void floatViewShowsOpensUserCenterOnTapAndHides() throws Exception {
        initSdk();
        Activity game = gameActivity();
        KwSDK.showFloatView(game);
        assertTrue(FloatViewManager.getInstance().isShowing());
        View ball = floatBall(game);
        assertNotNull("the float ball has its icon", ((ImageView) ball).getDrawable());

        // Down and up at the same point count as a tap, which must start UserCenterActivity from
        // the game activity.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), started.getComponent().getClassName());

        KwSDK.hideFloatView(game);
        assertFalse(FloatViewManager.getInstance().isShowing());
        // Hiding detaches the ball view from the window.
        assertNull(ball.getParent());
    }

    @Test
    public void floatViewDragIsNoClickAndDocksToTheNearerEdge() throws Exception {
        initSdk();
        Activity game = gameActivity();
        KwSDK.showFloatView(game);
        // Without a layout pass the parent's width is 0, and the drag target below would be wrong.
        idle();
        View ball = floatBall(game);
        int width = ((View) ball.getParent()).getWidth();
        assertTrue(width > 0);

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // Moving from x 10 to 20 pixels short of the parent's width puts the ball nearer the right
        // edge, so it must dock END and use the right-side icon.
        touch(ball, MotionEvent.ACTION_MOVE, width - 20, 60);
        touch(ball, MotionEvent.ACTION_UP, width - 20, 60);
        assertNull("a drag opens nothing", shadowOf(game).getNextStartedActivity());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ball.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.END, lp.gravity);
        assertEquals(R.drawable.kw_float_icon_right, shadowOf(((ImageView) ball).getDrawable()).getCreatedFromResId());

        // shown again on another screen, it keeps its side
        Activity next = gameActivity();
        KwSDK.showFloatView(next);
        // Showing on a second activity takes the ball off the first one.
        assertNull(ball.getParent());
        View again = floatBall(next);
        assertEquals(Gravity.TOP | Gravity.END, ((FrameLayout.LayoutParams) again.getLayoutParams()).gravity);
    }

    @Test
    public void afterLoginTheFloatViewFollowsTheGameScreens() throws Exception {
        initSdk();
        logIn();
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        // After login the ball appears on a game activity without any showFloatView call.
        assertTrue(FloatViewManager.getInstance().isShowing());
        assertSame(game.get().getWindow().getDecorView(), floatBall(game.get()).getParent());

        ActivityController<UserCenterActivity> center = Robolectric.buildActivity(UserCenterActivity.class).setup();
        assertFalse("hidden over the SDK's own screens", FloatViewManager.getInstance().isShowing());
        center.pause().stop().destroy();
        // Pausing and resuming the game activity brings the ball back once the SDK screen is gone.
        game.pause().resume();
        assertTrue(FloatViewManager.getInstance().isShowing());

        KwSDK.hideFloatView(game.get());
        // After hideFloatView, resuming the game no longer shows the ball.
        game.pause().resume();
        assertFalse("the game asked to hide it", FloatViewManager.getInstance().isShowing());
    }

    @Test
    public void exitAsksThenReleasesTheFloatView() throws Exception {
        initSdk();
        Activity game = gameActivity();
        KwSDK.showFloatView(game);

        Messages cancelled = new Messages();
        KwSDK.exit(game, cancelled);
        ConfirmDialog dialog = confirmDialog("确定退出游戏吗？");
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel reports a failure with the cancel message and leaves the ball showing.
        assertEquals(List.of("fail:用户取消"), cancelled.got);
        assertTrue(FloatViewManager.getInstance().isShowing());

        Messages confirmed = new Messages();
        KwSDK.exit(game, confirmed);
        dialog = confirmDialog("确定退出游戏吗？");
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals(List.of("success"), confirmed.got);
        // Confirming reports success and hides the ball.
        assertFalse(FloatViewManager.getInstance().isShowing());

        KwSDK.showFloatView(game);
        // The overload without a listener hides the ball and opens no new dialog, since the latest
        // dialog is still the earlier one.
        KwSDK.exit(game);
        assertFalse(FloatViewManager.getInstance().isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginOutAsksThenLogsOutAtTheServerAndLocally() throws Exception {
        initSdk();
        UserInfo user = logIn();
        assertTrue(KwSDK.isLogin());
        Activity game = gameActivity();

        Messages messages = new Messages();
        KwSDK.loginOut(game, messages);
        confirmDialog("确定退出当前账号吗？").findViewById(R.id.btnSubmit).performClick();
        // Logout goes through the server, so the test waits for the callback.
        await(() -> !messages.got.isEmpty());
        assertEquals(List.of("success"), messages.got);
        // The server side drops the session, and the local login state is cleared too.
        assertFalse(server.sessions.containsKey(user.getSession()));
        assertFalse(DataStore.isLoggedIn());
        assertFalse(KwSDK.isLogin());

        // logged out: no dialog, a toast
        Dialog last = ShadowDialog.getLatestDialog();
        KwSDK.loginOut(game, messages);
        // When not logged in, no dialog is created and a toast is shown instead.
        assertSame(last, ShadowDialog.getLatestDialog());
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void baseActivityStatusViewsFollowItsRequestsAndTheReloadButtonRetries() throws Exception {
        initSdk();
        CountDownLatch gate = holdNotices(true);
        NoticeScreen screen = Robolectric.buildActivity(NoticeScreen.class).setup().get();
        ViewGroup container = screen.findViewById(R.id.statusContainerView);
        // One existing child plus the three status views.
        assertEquals(4, container.getChildCount());
        assertEquals(0, shownStatus(container, 1));
        gate.countDown();
        await(() -> shownStatus(container, 1) == 2);
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());

        server.notices.clear();
        gate = holdNotices(false);
        // The reload button sits in the error view at index 3; pressing it sends the request
        // again, so loading must show.
        container.getChildAt(3).findViewById(R.id.reloadBtn).performClick();
        assertEquals(0, shownStatus(container, 1));
        gate.countDown();
        await(() -> shownStatus(container, 1) == 1);
    }

    @Test
    public void baseFragmentStatusViewsCoverItsRootAndReloadRetries() throws Exception {
        initSdk();
        CountDownLatch gate = holdNotices(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticePage page = new NoticePage();
        // The commit is asynchronous; idle() below runs it so the page's view exists.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "page").commitAllowingStateLoss();
        idle();
        ViewGroup root = (ViewGroup) page.getView();
        assertTrue(page.list instanceof KwLoadMoreListView);
        assertEquals(0, shownStatus(root, 1));
        gate.countDown();
        await(() -> shownStatus(root, 1) == 2);

        gate = holdNotices(false);
        root.getChildAt(3).findViewById(R.id.reloadBtn).performClick();
        assertEquals(0, shownStatus(root, 1));
        gate.countDown();
        await(() -> shownStatus(root, 1) == -1);
    }

    @Test
    public void baseDialogShowsTheLoadingDialogWhileItsRequestRuns() throws Exception {
        initSdk();
        CountDownLatch gate = holdNotices(false);
        NoticeDialog dialog = new NoticeDialog(gameActivity());
        dialog.show();
        dialog.load();
        // Read right after load(), so it is the dialog created by that request.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        gate.countDown();
        await(() -> !loading.isShowing());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withoutInitTheSdkScreensCloseThemselves() {
        // Without init, an SDK activity finishes itself during setup, and a BaseDialog finishes
        // the activity that hosts it.
        assertTrue(Robolectric.buildActivity(NoticeScreen.class).setup().get().isFinishing());
        Activity game = gameActivity();
        NoticeDialog dialog = new NoticeDialog(game);
        dialog.show();
        assertTrue(game.isFinishing());
    }

    @Test
    public void userCenterTabsKeepTheirFragmentsWhenSwitching() throws Exception {
        initSdk();
        logIn();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        StableFragmentTabHost tabs = center.findViewById(R.id.tabhost);
        // The platform FragmentManager, not the support one, holds the tab fragments looked up by
        // tag.
        android.app.FragmentManager fragments = center.getFragmentManager();
        Fragment home = fragments.findFragmentByTag("首页");
        assertTrue(home instanceof UserCenterFragment);
        View homeView = home.getView();

        tabs.setCurrentTabByTag("开服");
        idle();
        Fragment servers = fragments.findFragmentByTag("开服");
        assertTrue(servers instanceof OpenServerFragment);
        // Switching tabs hides the old fragment instead of removing it.
        assertTrue(home.isHidden());
        assertFalse(servers.isHidden());

        tabs.setCurrentTabByTag("首页");
        idle();
        assertSame(home, fragments.findFragmentByTag("首页"));
        // The same fragment and view come back, so the tab state is kept.
        assertSame(homeView, home.getView());
        assertFalse(home.isHidden());
        assertTrue(servers.isHidden());
    }

    @Test
    public void sdkBroadcastsReachTheSdkReceivers() throws Exception {
        initSdk();
        UserInfo user = logIn();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        server.users.get(user.getId()).put("nickname", "新昵称");
        // sendBroadcast returns true only when a receiver matched; the SDK then fetches the user
        // again, and the test waits for the new nickname.
        assertTrue(broadcasts.sendBroadcast(new Intent("com.kwsdk.broadcast.update.user")));
        await(() -> "新昵称".equals(DataStore.getUser().getNickname()));
        // Refreshing the user keeps the chosen sub-account.
        assertEquals(user.getCurrentSubAccountId(), DataStore.getUser().getCurrentSubAccountId());

        ActivityController<NoticeScreen> screen = Robolectric.buildActivity(NoticeScreen.class).setup();
        assertTrue(broadcasts.sendBroadcast(new Intent("com.kwsdk.broadcast.logout.user")));
        idle();
        // The logout broadcast finishes an open SDK screen.
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        // Once that screen is destroyed no receiver matches, so sendBroadcast returns false.
        assertFalse(broadcasts.sendBroadcast(new Intent("com.kwsdk.broadcast.logout.user")));
    }
}
