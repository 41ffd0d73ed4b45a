/*
 * Invite page that shows invite banners, the user's invite count and reward, and the invite rules,
 * and offers text sharing and a QR-code dialog. Rules come from the cached invite info when it has
 * them; otherwise a network load caches the result and fills in the text. resetLoadCount always
 * reloads. The inviteInfo field holds the info last shown and supplies the share text.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.InviteBanner;
import com.galtavex.sdk.data.InviteInfo;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Md5Utils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ViewUtils;
import com.galtavex.sdk.view.dialog.QrCodeDialog;

public class InviteCenterFragment extends BaseFragment {

    /**
     * 规则文本
     */
    private TextView ruleText;

    /**
     * 邀请信息
     */
    private InviteInfo inviteInfo;

    /**
     * 加载邀请信息
     */
    private void loadInviteInfo() {
        // Status is tied to getDataStatus. On success, the info is cached, the rule text is set
        // and the field is replaced.
        getMainApi().getInviteInfo()
                .enqueue(getClass().getName(), new ResponseCallback(getDataStatus()) {
                    @Override
                    protected final void onSuccess(Object o) {
                        InviteInfo info = (InviteInfo) o;

                        // Base handling runs before the view update.
                        super.onSuccess(info);

                        DataStore.saveInviteInfo(info);
                        ruleText.setText(info.getRule());
                        inviteInfo = info;
                    }
                });
    }

    @Override
    protected final void initView(View rootView) {

        ImageView bgPic = findViewByName(rootView, "bgPic");
        ImageView topPic = findViewByName(rootView, "topPic");

        if (DataStore.getStartConfig() != null) {
            InviteBanner inviteBanner = DataStore.getStartConfig().getInvite();
            if (inviteBanner != null) {
                // Neither image loads unless both URLs are non-empty.
                if (!TextUtils.isEmpty(inviteBanner.getBackground()) && !TextUtils.isEmpty(inviteBanner.getTop())) {
                    String bgUrl = inviteBanner.getBackground();
                    // Each image is stored in a kwsdk folder under the app's files directory,
                    // named by the MD5 of its URL, so the same URL always maps to the same file.
                    String bgPath = AppContext.context.getFilesDir() + "/kwsdk/" + Md5Utils.md5(bgUrl);

                    String topUrl = inviteBanner.getTop();
                    String topPath = AppContext.context.getFilesDir() + "/kwsdk/" + Md5Utils.md5(topUrl);

                    ViewUtils.loadImageToFile(bgPic, bgPath, bgUrl);
                    ViewUtils.loadImageToFile(topPic, topPath, topUrl);
                }
            }
        }

        // The invite counts need a user. Without one, the text views keep their layout defaults.
        if (DataStore.getUser() != null) {
            ((TextView) findViewByName(rootView, "invitePeople"))
                    .setText(String.valueOf(DataStore.getUser().getInvitationNum()));
            ((TextView) findViewByName(rootView, "invitePrize"))
                    .setText(String.valueOf(DataStore.getUser().getCountInvitationIntegral()));
        }

        ruleText = findViewByName(rootView, "rule");
        // The cached info is used first; a null rule triggers the network load.
        inviteInfo = DataStore.getInviteInfo();
        if (inviteInfo.getRule() == null) {
            loadInviteInfo();
        } else {
            ruleText.setText(inviteInfo.getRule());
        }

        View shareNow = findViewByName(rootView, "shareNow");
        shareNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Each tap counts a JustShare event on page_invite, even when no share follows.
                EventTracker.recordCountEvent("JustShare", "page_invite");
                // Sharing is skipped until invite info is cached.
                if (DataStore.getInviteInfo() != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The share text is a fixed prefix, then the app name in title brackets and a
                    // newline, then the share content.
                    intent.putExtra(Intent.EXTRA_TEXT, ResourceUtils.getString(getContext(), "kw_share_txt") + "《" + AppUtils.getAppName(getContext()) + "》\n" + inviteInfo.getShareContent());
                    // A chooser lets the user pick the target app, titled with kw_share_to.
                    startActivity(Intent.createChooser(intent, ResourceUtils.getString(getContext(), "kw_share_to")));
                }
            }
        });

        View shareFaceToFace = findViewByName(rootView, "shareFaceToFace");
        shareFaceToFace.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                EventTracker.recordCountEvent("FaceToFaceShare", "page_invite");
                if (DataStore.getInviteInfo() != null) {
                    // The same cache check applies before opening the QR dialog.
                    new QrCodeDialog(getContext()).show();
                }
            }
        });
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        loadInviteInfo();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_fragment_invite_center");
    }

    @Override
    protected final String getPageName() {
        return "InviteCenterFragment";
    }
}
