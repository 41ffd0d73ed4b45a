/*
 * Shows the name and password of a newly registered user. When the view is built, it records the
 * account in AccountStore with a SHA-1 Base64 sign of the password. The submit button captures the
 * window into a bitmap and hands it to ScreenshotHandler. The handler crops the bitmap to the
 * scroll view's size, writes it as a PNG, adds it to the media store and then closes. Back, a
 * saved image and a failed save all end in finishAndOpenSelector, which closes the dialog,
 * finishes the host activity and opens the account selector.
 */
package com.galtavex.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.data.SdkConfig;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.CryptoUtil;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.view.AccountSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 快速注册成功对话框
 */

public final class RegisterSuccessDialog extends BaseDialog {

    ScrollView scrollView;
    private UserInfo userInfo;
    /**
     * Filled from the decor view's drawing cache on the UI thread, then read by the handler.
     */
    Bitmap screenshot = null;
    ScreenshotHandler handler;

    public RegisterSuccessDialog(Context context, UserInfo userInfo) {
        super(context);
        this.userInfo = userInfo;
    }

    @Override
    protected int getSoftInputMode() {
        // 0 leaves the soft input mode unspecified.
        return 0;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pending save messages are dropped once the dialog closes.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_fast_register_success_dialog");
    }

    @Override
    protected void initView() {
        handler = new ScreenshotHandler(this);
        scrollView = findViewByName("scrollViewRoot");
        TextView tvUserName = findViewByName("tvUserName");
        TextView tvPassword = findViewByName("tvPassword");
        if (userInfo != null) {
            // Appending an empty string turns a null name or password into the text "null" instead
            // of throwing.
            tvUserName.setText(userInfo.getName() + "");
            tvPassword.setText(userInfo.getPassword() + "");
        }
        findViewByName("btnSubmit").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((Activity) getHostActivity()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // 获取scrollview在屏幕上的位置；
                        int[] location = new int[2];
                        scrollView.getLocationOnScreen(location);
                        View rootView = getWindow().getDecorView();  //界面根布局
                        // The drawing cache covers the whole window, not just the scroll view. The
                        // handler crops it later.
                        rootView.setDrawingCacheEnabled(true);
                        rootView.buildDrawingCache();
                        screenshot = rootView.getDrawingCache();
                        // Saving happens in a separate handler message after the capture, not
                        // inside this runnable.
                        handler.sendEmptyMessage(ScreenshotHandler.WHAT_SAVE_SCREEN_SHOT);
                    }
                });
            }
        });

        // The sign stored with the account is the SHA-1 Base64 of the password, not the password
        // itself.
        String pwdSign = CryptoUtil.sha1Base64(userInfo.getPassword());
        AccountStore.getInstance().addAccount(
                AccountStore.AccountRecord.createSignedAccount(userInfo.getName(), pwdSign, SdkConfig.getChannelInfo())
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishAndOpenSelector(this);
    }

    private static void finishAndOpenSelector(RegisterSuccessDialog dialog) {
        dialog.dismiss();
        Object hostActivity = dialog.getHostActivity();
        // Only a real Activity is finished. The selector is launched either way, with the
        // registered user.
        if (hostActivity instanceof Activity) {
            ((Activity) hostActivity).finish();
        }
        AccountSelectorActivity.launch(dialog.getHostActivity(), dialog.userInfo, false);
    }

    public static final class ScreenshotHandler extends Handler {
        public static final int WHAT_SAVE_SCREEN_SHOT_SUCCESS = 0x01;
        public static final int WHAT_SAVE_SCREEN_SHOT_FAILURE = 0x02;
        public static final int WHAT_SAVE_SCREEN_SHOT = 0x03;

        private WeakReference<RegisterSuccessDialog> dialogRef;
        private ScreenshotHandler(RegisterSuccessDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RegisterSuccessDialog dialog = dialogRef.get();
            // Once the dialog has been collected, every message does nothing.
            if (dialog == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_SAVE_SCREEN_SHOT:
                    // If no bitmap was captured, the code goes straight to the failure path, which
                    // still closes and opens the selector.
                    if (dialog.screenshot == null) {
                        dialog.handler.sendEmptyMessage(WHAT_SAVE_SCREEN_SHOT_FAILURE);
                        return;
                    }
                    try {
                        Bitmap map = Bitmap.createBitmap(dialog.scrollView.getWidth(), dialog.scrollView.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(map);
                        Paint paint = new Paint();
                        // src and dst both cover the top-left width-by-height area of the scroll
                        // view. For example, a 720 by 900 scroll view keeps the top-left 720 by
                        // 900 pixels of the window image, unscaled.
                        Rect src = new Rect(0, 0, 0 + dialog.scrollView.getWidth(), 0 + dialog.scrollView.getHeight());
                        Rect dst = new Rect(0, 0, dialog.scrollView.getWidth(), dialog.scrollView.getHeight());
                        canvas.drawBitmap(dialog.screenshot, src, dst, paint);
                        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
                        File file = new File(fileName, "usersys");
                        // The file goes in a usersys folder on external storage. An existing
                        // screenshot.png is deleted and created again, so only the latest capture
                        // is kept.
                        if(!file.exists()){
                            file.mkdir();
                        }
                        File imageFile = new File(file, "screenshot.png");
                        try{
                            if(imageFile.exists()) {
                                imageFile.delete();
                            }
                            imageFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try (FileOutputStream fout = new FileOutputStream(imageFile)) {
                            // The quality value 100 is ignored for PNG, which is lossless.
                            map.compress(Bitmap.CompressFormat.PNG, 100, fout);
                            fout.flush();
                        }
                        // The file is also inserted into the media store and announced with a
                        // media-scan broadcast.
                        MediaStore.Images.Media.insertImage(dialog.getHostActivity().getContentResolver(), imageFile.getAbsolutePath(), "screenshot.png", null);
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
                        dialog.getHostActivity().sendBroadcast(scanIntent);
                        dialog.handler.sendEmptyMessage(WHAT_SAVE_SCREEN_SHOT_SUCCESS);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.handler.sendEmptyMessage(WHAT_SAVE_SCREEN_SHOT_FAILURE);
                    }
                    break;
                case WHAT_SAVE_SCREEN_SHOT_SUCCESS:
                    ToastUtils.show(ResourceUtils.getString(AppContext.context, "kw_shot_pic_saved"));
                    // fall through
                case WHAT_SAVE_SCREEN_SHOT_FAILURE:
                    // Success shows the toast and falls into this case, so both outcomes end by
                    // closing the dialog and opening the selector.
                    finishAndOpenSelector(dialog);
                default:
                    break;
            }
        }
    }
}
