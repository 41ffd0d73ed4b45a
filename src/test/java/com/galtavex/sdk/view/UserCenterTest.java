/*
 * Drives the SDK's user-center screens end to end under Robolectric. Each test sets data on the
 * shared server object, initializes the SDK, logs in, and opens the center from a plain host
 * activity. It then clicks through tabs, pages and dialogs, checking both the text on screen and
 * what the server recorded. The helpers all read the center field, so openUserCenter must run
 * before tab, page, find or swipeBack. Network results are waited for with until, while idle
 * drains queued main-looper work after clicks that add or remove pages.
 */
package com.galtavex.sdk.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galtavex.sdk.KwSDK;
import com.galtavex.sdk.SdkTestSupport;
import com.galtavex.sdk.data.ForumComment;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.QrCodeDialog;
import com.galtavex.sdk.view.dialog.ReportDialog;
import com.galtavex.sdk.view.dialog.TitledConfirmDialog;
import com.galtavex.standin.SdkStandInServer;
import com.solmerix.shnggmvb.galtavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends SdkTestSupport {
    /**
     * Set only by openUserCenter and null before it, so every helper that reads it depends on that
     * call coming first.
     */
    private UserCenterActivity center;

    private static void idle() {
        // Runs the tasks already due on the paused main looper, such as fragment transactions
        // posted by clicks, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserInfo logIn() throws Exception {
        // Uses the fixed account whose name the edit test later looks up on the server as player1.
        return logIn("player1", "secret1");
    }

    /** The game opens the user center (KwSDK.goUserCenter) and the SDK's screen starts. */
    private void openUserCenter() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK call only starts an intent from the host; the next line reads that intent back
        // so the real screen is built with exactly the extras the SDK put in it.
        KwSDK.goUserCenter(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // Lets the tab fragments added during setup commit before any test looks them up by tag.
        idle();
    }

    /**
     * Tags are the tab titles. A tag with no tab behind it leaves the current tab unchanged, as
     * the first test checks for the invite tab.
     */
    private void tab(String name) {
        ((TabHost) center.findViewById(R.id.tabhost)).setCurrentTabByTag(name);
        idle();
    }

    private Fragment tabFragment(String name) {
        return center.getSupportFragmentManager().findFragmentByTag(name);
    }

    private Fragment page() {
        // The page shown over the tabs; it is null again after a page's back button or after a
        // successful publish.
        return center.currentFragment();
    }

    private <T extends View> T find(int id) {
        // Searches only inside the current page, so it throws a NullPointerException when no page
        // is shown; call it only after a click that opens one.
        return page().getView().findViewById(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        await(done);
        // Re-checks the condition after await returns, so the test fails if it is still false
        // instead of carrying on.
        assertTrue(done.getAsBoolean());
    }

    /** Drags the user center's panel from right to left over most of its width. */
    private void swipeBack() {
        View panel = center.findViewById(R.id.outAnimView);
        long now = SystemClock.uptimeMillis();
        // x runs 300, 250, 100, 100 at a fixed y of 100: 200 pixels to the left, with the last
        // MOVE and the UP at the same point.
        float[] xs = {300, 250, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // All four events share one timestamp; the final argument is a metaState of 0.
            MotionEvent e = MotionEvent.obtain(now, now, actions[i], xs[i], 100, 0);
            panel.dispatchTouchEvent(e);
            e.recycle();
        }
        // Advances the clock a second so any animation and finish started by the gesture complete
        // before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensForALoggedInUserWithTheSwitchedOnTabsAndSwipesClosed() throws Exception {
        // Switching INVITATION_MODULAR to 0 before initSdk keeps the invite tab out, which the
        // tab("邀请") check below relies on.
        server.switches.put("INVITATION_MODULAR", 0);
        initSdk();
        // Before login the call starts nothing and only shows the not-logged-in toast.
        KwSDK.goUserCenter(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("未登录", toast());

        logIn();
        openUserCenter();
        assertTrue(tabFragment("首页") instanceof UserCenterFragment);
        String[] names = {"礼包", "开服", "讨论区"};
        Class<?>[] pages = {GiftCenterFragment.class, OpenServerFragment.class, ForumFragment.class};
        for (int i = 0; i < names.length; i++) {
            tab(names[i]);
            // Each fragment is looked up by its tab's tag and must be of the expected class and
            // visible once its tab is current.
            assertTrue(names[i], pages[i].isInstance(tabFragment(names[i])) && tabFragment(names[i]).isVisible());
        }
        tab("邀请");
        assertEquals("the invite switch is off", "讨论区", ((TabHost) center.findViewById(R.id.tabhost)).getCurrentTabTag());
        tab("礼包");
        // On the gift tab the same gesture does not close the center, because the tab's pager
        // consumes it.
        swipeBack();
        assertFalse("the gift tab's pager keeps the swipe", center.isFinishing());
        tab("首页");
        // Switching back hides the forum fragment instead of removing it, so tab fragments keep
        // their state.
        assertTrue(tabFragment("首页").isVisible() && tabFragment("讨论区").isHidden());
        swipeBack();
        assertTrue(center.isFinishing());
    }

    @Test
    public void homeShowsUserRebateNewsAndContactsAndOpensNewsAndRecharge() throws Exception {
        initSdk();
        logIn();
        openUserCenter();
        View home = tabFragment("首页").getView();
        // Contacts, news and rebate arrive from the server after the screen opens, so all three
        // are awaited together before any text is read.
        until(() -> ((ViewGroup) home.findViewById(R.id.serviceLayout)).getChildCount() == 2
                && ((ViewGroup) home.findViewById(R.id.kw_user_center_news)).getChildCount() == 2
                && text(home.findViewById(R.id.kw_user_center_rebate_content)).length() > 0);
        assertTrue(text(home.findViewById(R.id.kw_user_center_nickname)).startsWith("玩家"));
        assertEquals("未绑定手机，账号存在风险", text(home.findViewById(R.id.kw_user_center_phone)));
        assertEquals(server.rebate, text(home.findViewById(R.id.kw_user_center_rebate_content)));
        assertEquals("09:00-23:00", text(home.findViewById(R.id.serviceTime)));
        ViewGroup contacts = home.findViewById(R.id.serviceLayout);
        assertEquals("800000000", text(contacts.getChildAt(0).findViewById(R.id.number)));
        contacts.getChildAt(1).performClick();
        assertEquals("tel:4000000000", shadowOf(center).getNextStartedActivity().getDataString());
        // With activity checking on, an intent no activity can handle fails to start, so this
        // click takes the failure path and shows the dial-failed toast; checking is switched off
        // again for later starts.
        shadowOf(app).checkActivities(true); // a device with no dialer
        contacts.getChildAt(1).performClick();
        assertEquals("拨打电话失败", toast());
        shadowOf(app).checkActivities(false);

        ViewGroup news = home.findViewById(R.id.kw_user_center_news);
        assertEquals("版本更新公告", text(news.getChildAt(1).findViewById(R.id.name)));
        // The news item opens its detail as a page over the tabs; the detail title arrives from
        // the server, hence the wait.
        news.getChildAt(1).performClick();
        idle();
        assertTrue(page() instanceof GameNewsDetailFragment);
        until(() -> text(find(R.id.title)).equals("版本更新公告"));
        assertEquals("资讯详情", text(find(R.id.pageTitle)));
        find(R.id.back).performClick();
        // The page's back button removes it, leaving no page over the tabs.
        assertNull(page());

        home.findViewById(R.id.kw_user_center_recharge_btn).performClick();
        assertEquals(PayRechargeActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fills the dialog's fields (id, text pairs) and clicks the button. */
    private static void submit(Dialog d, int button, Object... fieldsAndTexts) {
        // Arguments alternate view id and text; an odd count makes index i + 1 run past the end.
        // Fields not listed keep their earlier text, which the second real-name submit relies on.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            ((TextView) d.findViewById((Integer) fieldsAndTexts[i])).setText((String) fieldsAndTexts[i + 1]);
        }
        d.findViewById(button).performClick();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void editUserInfoChangesEachFieldThroughItsDialogUploadsAnAvatarAndLogsOut() throws Exception {
        initSdk();
        logIn();
        openUserCenter();
        tabFragment("首页").getView().findViewById(R.id.kw_user_center_edit_layout).performClick();
        idle();
        assertTrue(page() instanceof EditUserInfoFragment);
        assertEquals("player1", text(find(R.id.kw_activity_edit_user_account)));
        // The server's record for this user; the asserts below read it after each dialog closes to
        // see the stored values rather than the screen's.
        Map<String, Object> kept = server.userByName("player1");

        find(R.id.kw_activity_edit_user_nickname_layout).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        // A two-character nickname is rejected before any request and the dialog stays open for
        // the retry below.
        submit(nickname, R.id.btnSubmit, R.id.edNickname, "ab");
        assertEquals("昵称格式错误", toast());
        submit(nickname, R.id.btnSubmit, R.id.edNickname, "小明同学");
        until(() -> !nickname.isShowing());
        assertEquals("小明同学", kept.get("nickname"));
        until(() -> text(find(R.id.kw_activity_edit_user_nickname)).equals("小明同学"));

        String phone = "13800000001";
        find(R.id.kw_activity_edit_user_phone_layout).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        // A seven-digit number is rejected before a code is requested.
        submit(bind, R.id.tvGetCode, R.id.edPhone, "1380000");
        assertEquals("手机号格式错误", toast());
        submit(bind, R.id.tvGetCode, R.id.edPhone, phone);
        // No code is typed: the wait passes only once the dialog's code field holds the last code
        // the server issued for this number.
        until(() -> text(bind.findViewById(R.id.edCode)).equals(server.lastSmsCode(phone)));
        bind.findViewById(R.id.btnSubmit).performClick();
        until(() -> !bind.isShowing());
        assertEquals(phone, kept.get("phone"));
        until(() -> text(find(R.id.kw_activity_edit_user_phone)).equals(phone));

        find(R.id.kw_activity_edit_user_pwd_layout).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        submit(pwd, R.id.tvGetCode, R.id.edPhone, phone);
        until(() -> text(pwd.findViewById(R.id.edCode)).equals(server.lastSmsCode(phone)));
        submit(pwd, R.id.btnSubmit, R.id.edPassword, "12");
        assertEquals("密码格式错误", toast());
        submit(pwd, R.id.btnSubmit, R.id.edPassword, "newpass1");
        until(() -> !pwd.isShowing());
        // The server keeps the hash from CryptoUtil.sha1Base64, not the plain password, so the
        // hashes are compared.
        assertEquals(CryptoUtil.sha1Base64("newpass1"), kept.get("password"));

        find(R.id.kw_activity_edit_user_realname_layout).performClick();
        Dialog realName = ShadowDialog.getLatestDialog();
        // A 14-digit ID number is refused; the retry replaces only the ID field, so the name
        // filled here is what gets stored.
        submit(realName, R.id.btnSubmit, R.id.edRealname, "张三", R.id.edIDCard, "11010119900101");
        assertEquals("身份证号格式错误", toast());
        submit(realName, R.id.btnSubmit, R.id.edIDCard, "110101199001011234");
        until(() -> !realName.isShowing());
        assertEquals("张三", kept.get("real_name"));
        // The real-name row shows the verified status, not the name itself.
        until(() -> text(find(R.id.kw_activity_edit_user_realname)).equals("已认证"));

        // avatar: picked from the gallery, cropped, then uploaded with the stand-in's token and saved to the user
        find(R.id.kw_activity_edit_user_avatar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_image).performClick();
        // The gallery pick is answered with a content URI; the screen then asks for a crop whose
        // output extra names the file it will read back.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The test acts as the cropper: it writes a 40×40 JPEG to the requested output path,
        // creating the parent folder first, then returns RESULT_OK.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        cropped.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent());
        until(() -> "修改头像成功".equals(toast()));
        String key = (String) kept.get("avatar");
        // The stored avatar key must start with Avatar/ and also exist among the server's uploaded
        // files.
        assertTrue(key, key.startsWith("Avatar/") && server.files.containsKey(key));

        // logout: at the stand-in, locally, and by the broadcasts the game and the SDK's screens listen to
        List<String> heard = new ArrayList<>();
        // Registered before the logout click so the broadcast cannot be sent before anyone
        // listens.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.kwsdk.broadcast.logout"));
        find(R.id.kw_activity_edit_user_logout).performClick();
        until(center::isFinishing);
        assertTrue(server.sessions.isEmpty());
        assertFalse(KwSDK.isLogin());
        // Exactly one logout broadcast is expected, no duplicates.
        assertEquals(List.of("com.kwsdk.broadcast.logout"), heard);
    }

    @Test
    public void giftCodeIsReceivedAndCopiedAndAnActivityOpens() throws Exception {
        initSdk();
        UserInfo user = logIn();
        openUserCenter();
        tab("礼包");
        View giftCenter = tabFragment("礼包").getView();
        ListView gifts = giftCenter.findViewById(R.id.giftList);
        until(() -> gifts.getChildCount() > 1);
        assertEquals("新手礼包", text(gifts.getChildAt(0).findViewById(R.id.giftName)));
        // Before it is claimed, the code column shows the remaining count instead of a code.
        assertEquals("剩余：100", text(gifts.getChildAt(0).findViewById(R.id.giftCode)));
        gifts.getChildAt(0).findViewById(R.id.giftView).performClick();
        until(() -> "领取成功，礼包码已复制".equals(toast()));
        // The first gift's map holds the code the server issued to this user's id.
        String code = server.giftCodes.values().iterator().next().get(user.getId());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After claiming, the same row swaps the remaining count for the received code.
        until(() -> text(gifts.getChildAt(0).findViewById(R.id.giftCode)).equals("礼包码：" + code));

        giftCenter.findViewById(R.id.tabActivity).performClick();
        idle();
        ListView activities = giftCenter.findViewById(R.id.activityList);
        until(() -> activities.getChildCount() > 1);
        assertEquals("开服活动", text(activities.getChildAt(0).findViewById(R.id.activityTitle)));
        // Position 0 is the first activity, the one titled 开服活动 above.
        activities.performItemClick(activities.getChildAt(0), 0, 0);
        idle();
        assertTrue(page() instanceof ActivityDetailFragment);
        until(() -> text(find(R.id.title)).equals("开服活动"));

        // an activity with no start or end time reads as long-running, as in the list
        server.activities.add(Map.of("id", 99L, "name", "长期活动", "author", "运营", "content", "", "create_time", 1L));
        center.showFragment(ActivityDetailFragment.newInstance(center, 99L));
        idle();
        until(() -> text(find(R.id.title)).equals("长期活动"));
        assertEquals("长期有效", text(find(R.id.activityTime)));
    }

    @Test
    public void confirmTwoDialogTellsItsCallerOfACancelByAnOutsideTap() throws Exception {
        initSdk();
        List<String> heard = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TitledConfirmDialog confirm = new TitledConfirmDialog(host, "积分", "去盒子查看", "确定", new ConfirmDialog.ConfirmCallback() {
            public void onSure() {
                heard.add("sure");
            }

            public void onCancel() {
                heard.add("cancel");
            }
        });
        confirm.show();
        // ACTION_OUTSIDE is handed straight to the dialog; it must close and report onCancel once,
        // and never onSure.
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
        confirm.onTouchEvent(outside);
        idle();
        assertFalse(confirm.isShowing());
        assertEquals(List.of("cancel"), heard);
    }

    @Test
    public void inviteShowsTheRuleSharesAndShowsTheQrImage() throws Exception {
        // With invalid image data refused, decoding bad bytes yields no bitmap, so the 168×168
        // size checked below needs a real image.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        initSdk();
        UserInfo user = logIn();
        openUserCenter();
        tab("邀请");
        View invite = tabFragment("邀请").getView();
        until(() -> text(invite.findViewById(R.id.rule)).length() > 0);
        // The rule text carries the points per invite, 10, and the invited count, 0 for a new
        // user.
        assertEquals("每邀请一位好友注册可得10积分，已邀请0人", text(invite.findViewById(R.id.rule)));

        invite.findViewById(R.id.shareNow).performClick();
        // The share goes through a chooser, so the ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(center).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The invite code in the text and in the link's code parameter is the user's id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("来一起玩吧，邀请码" + user.getId() + "："
                + SdkStandInServer.HOST + "invite?code=" + user.getId()));

        invite.findViewById(R.id.shareFaceToFace).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr instanceof QrCodeDialog && qr.isShowing());
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        assertEquals(168, image.getWidth());
        assertEquals(168, image.getHeight());
    }

    @Test
    public void openServersLoadMorePagesAtTheEndOfTheList() throws Exception {
        long now = System.currentTimeMillis();
        // Adds twelve servers, S3 to S14, opened 3 to 14 days back at 86400000 ms a day.
        for (int i = 3; i <= 14; i++) server.openServers.add(Map.of("name", "S" + i, "open_time", now - i * 86400000L));
        initSdk();
        logIn();
        openUserCenter();
        tab("开服");
        ListView list = tabFragment("开服").getView().findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 2);
        View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
        assertEquals("S1 开天辟地", text(first.findViewById(R.id.name)));
        // Only the first row's flag is checked as visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.flag).getVisibility());
        // The second row is dated 明天, one day ahead.
        assertEquals("明天", text(second.findViewById(R.id.day)));

        // the user keeps scrolling to the end: the next pages load until the stand-in has no more
        // the footer's end text is in its layout from the start; the end is reached when that part shows
        View endLayout = list.findViewById(R.id.layLoadEnd);
        TextView end = list.findViewById(R.id.tvLoadEndStatus);
        until(() -> {
            // Each poll jumps to the last row, which asks for the next page; polling stops once
            // the footer's end part shows the no-more-data text.
            list.setSelection(list.getAdapter().getCount() - 1);
            return endLayout.getVisibility() == View.VISIBLE && text(end).equals("没有更多数据了");
        });
        // 14 servers plus one footer row.
        assertEquals(14 + 1, list.getAdapter().getCount());
    }

    @Test
    public void forumPublishesSupportsReportsAndRepliesAndSortsTheReplies() throws Exception {
        initSdk();
        UserInfo user = logIn();
        openUserCenter();
        tab("讨论区");
        View forum = tabFragment("讨论区").getView();
        ViewGroup types = forum.findViewById(R.id.typeLayout);
        // Three type buttons, with 全部 (all) first and 攻略 third.
        until(() -> types.getChildCount() == 3);
        assertEquals("全部", text(types.getChildAt(0)));
        assertEquals("攻略", text(types.getChildAt(2)));

        forum.findViewById(R.id.writeComment).performClick();
        idle();
        assertTrue(page() instanceof PublishCommentFragment);
        // The publish page offers only two types; clicking the second one stores the comment with
        // type Strategy, as asserted below.
        until(() -> ((ViewGroup) find(R.id.typeLayout)).getChildCount() == 2);
        ((ViewGroup) find(R.id.typeLayout)).getChildAt(1).performClick();
        find(R.id.publish).performClick();
        // Empty content is rejected before any request, with the page still open.
        assertEquals("内容不能为空", toast());
        ((TextView) find(R.id.content)).setText("好游戏");
        find(R.id.publish).performClick();
        until(() -> page() == null);
        assertEquals("Strategy", server.comments.get(0).get("type"));
        ListView list = forum.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 2);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("好游戏", text(item.findViewById(R.id.content)));

        item.findViewById(R.id.supportCount).performClick();
        until(() -> "点赞成功".equals(toast()));
        // Supports are kept per comment id as a set of user ids, so the set holds this user once.
        assertEquals(Set.of(user.getId()), server.supports.get(server.comments.get(0).get("id")));
        item.findViewById(R.id.report).performClick();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog);
        report.findViewById(R.id.vulgar).performClick();
        // The report result appears only after a second of clock time, so the looper is advanced
        // rather than just idled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("举报成功", toast());
        assertFalse(report.isShowing());

        for (String reply : new String[]{"第一条回复", "第二条回复"}) {
            // Each pass opens the reply page from the same list row and waits for it to close
            // after publishing.
            list.performItemClick(item, 0, 0);
            idle();
            assertTrue(page() instanceof ReplyFragment);
            ((TextView) find(R.id.content)).setText(reply);
            find(R.id.publish).performClick();
            until(() -> page() == null);
        }
        // Reply counts come from the server, so the wait is for the comment's count to reach 2.
        until(() -> ((ForumComment) list.getAdapter().getItem(0)).getCommentNum() == 2);
        list.getAdapter().getView(0, null, list).findViewById(R.id.replyLayout).performClick();
        idle();
        assertTrue(page() instanceof CommentDetailFragment);
        ListView replies = find(R.id.listView);
        until(() -> replies.getAdapter().getCount() == 4);
        // Replies start newest first, so row 1 holds the second reply.
        assertEquals("第二条回复", text(replies.getAdapter().getView(1, null, replies).findViewById(R.id.content)));
        find(R.id.sort).performClick();
        // The sort button flips the order, putting the first reply in row 1, and its label changes
        // to 正序.
        until(() -> text(replies.getAdapter().getView(1, null, replies).findViewById(R.id.content)).equals("第一条回复"));
        assertEquals("正序", text(find(R.id.sort)));
    }

    @Test
    public void missingBoxIsDownloadedCheckedAgainstItsSignAndInstalled() throws Exception {
        byte[] apk = "the game box apk".getBytes(StandardCharsets.UTF_8);
        // Registers version 2.1 of the box with these bytes; the download is later checked against
        // a sign made from them.
        server.putGameBox("2.1", apk);
        initSdk();
        logIn();
        openUserCenter();
        tabFragment("首页").getView().findViewById(R.id.kw_user_center_rebate_apply).performClick();
        Intent open = shadowOf(center).getNextStartedActivity();
        assertEquals(StartBoxActivity.class.getName(), open.getComponent().getClassName());
        // The rebate button opens the box screen with action 4.
        assertEquals(4, open.getIntExtra("sdk_key_action", 0));

        // a download that does not match the sign is not installed
        server.files.put("box/2.1.apk", "tampered".getBytes(StandardCharsets.UTF_8));
        StartBoxActivity box = Robolectric.buildActivity(StartBoxActivity.class, open).setup().get();
        // On a mismatch the screen finishes with the open-box-failed toast and starts no install.
        until(box::isFinishing);
        assertEquals("打开盒子失败", toast());
        assertNull(shadowOf(box).getNextStartedActivity());

        server.files.put("box/2.1.apk", apk);
        StartBoxActivity again = Robolectric.buildActivity(StartBoxActivity.class, open).setup().get();
        // peek waits for the install intent without taking it, so the next line can still read it.
        until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File downloaded = new File(again.getExternalFilesDir("download"), "2.1.apk");
        // The install opens a content URI under the app's package name plus .download, not a
        // direct file path.
        assertEquals(app.getPackageName() + ".download", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(downloaded.getPath()));
        // The file saved under the download folder holds exactly the bytes served, which the retry
        // relied on for its sign to match.
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
