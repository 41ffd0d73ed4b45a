/*
 * Opens the companion box app, downloading and installing its APK first when the package is
 * missing. onCreate either launches the box at once or shows a progress layout and downloads the
 * APK into the app's external download directory under a name taken from the configured version.
 * Before the system installer is started, a file that was just downloaded or is already present is
 * checked against the configured sign. startInstall then marks that the installer was opened, so
 * the next onResume can tell whether installation worked. If it did, the box is launched with the
 * action and parameters from the starting intent and the download directory's files are removed.
 * Failures show a toast and finish.
 */
package com.galtavex.sdk.view;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.GameBoxInfo;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.BoxLauncher;
import com.galtavex.sdk.tools.FileHashUtil;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

import java.io.File;
import java.util.HashMap;

public class StartBoxActivity extends FragmentActivity {

    /**
     * Set by installBox. onResume checks for the package only while this is true.
     */
    private boolean startInstall;
    private TextView progressText;
    private ProgressBar progressBar;
    private DownloadRequest downloadRequest;
    /**
     * Lets onResume skip the resume that follows onCreate, so only a return to this activity, such
     * as coming back from the installer, is handled.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            startInstall = savedInstanceState.getBoolean("isStartInstall");
        }
        if (startInstall) {
            startInstall = false;
        }
        // When the box is already installed it is launched right away, and no layout or progress
        // views are set.
        if (isBoxInstalled()) {
            launchBox();
        } else {
            // 未安装盒子，下载并显示进度
            setContentView(ResourceUtils.getLayoutId(AppContext.context, "key_start_box_activity"));
            progressText = findViewById(ResourceUtils.getViewId(this, "tvProgress"));
            progressBar = findViewById(ResourceUtils.getViewId(this, "pb"));
            startDownloadBox(DataStore.getStartConfig().getGameBoxInfo());
        }
    }

    private void startDownloadBox(final GameBoxInfo gameBoxInfo) {
        // Without config, a URL or a version there is no source or file name, so this fails at
        // once.
        if (gameBoxInfo == null || TextUtils.isEmpty(gameBoxInfo.getUrl()) || TextUtils.isEmpty(gameBoxInfo.getVersion())) {
            showFailure(null);
            return;
        }
        Logger.log("StartBoxActivity", "startDownloadBox() called with: gameBoxInfo = [" + gameBoxInfo + "]");
        // The file name depends only on the version: version 2.1, for example, gives
        // download/2.1.apk. A file left by an earlier attempt with the same version is reused if
        // its sign matches and deleted if not.
        final File file = new File(getExternalFilesDir("download"), gameBoxInfo.getVersion() + ".apk");
        if (file.exists()) {
            if (checkSign(gameBoxInfo, file)) {
                installBox(file);
                return;
            } else {
                file.delete();
            }
        }
        Logger.log("downloadcheck", "startDownloadBox: ");
        // The request is tagged with the class name, which onDestroy uses to cancel it. The URL is
        // passed through AppUtils.getCdnUrl first.
        downloadRequest = DownloadRequest.createWithTag(getClass().getName(), AppUtils.getCdnUrl(gameBoxInfo.getUrl()), file.getAbsolutePath(), new DownloadRequest.DownloadListener() {
            @Override
            public final void onProgress(long total, long download) {
                // Progress is reported only once both sizes are positive. Multiplying before
                // dividing in long arithmetic keeps the percent from being lost to integer
                // division: 3 MB of 12 MB gives 3*100/12 = 25.
                if (total > 0 && download > 0)
                    updateProgress((int) (download * 100 / total));
            }

            @Override
            public final void onSuccess(DownloadResponse response) {
                Logger.log("downloadcheck", "onCompleted: ");
                // A mismatch after download fails without deleting the file. A later attempt with
                // the same version reaches the delete branch above.
                if (checkSign(gameBoxInfo, file)) {
                    installBox(file);
                } else {
                    showFailure("download check sign false");
                }
            }

            @Override
            public final void onFailure(DownloadResponse response) {
                Logger.log("downloadcheck", "onFailure: ");
                showFailure("download fail");
            }
        });
        KwHttpClient.getInstance().addRequest(downloadRequest);
    }

    /**
     * Compares the configured sign with FileHashUtil's hash of the file. It is static and uses no
     * activity state.
     */
    static boolean checkSign(GameBoxInfo gameBoxInfo, File file) {
        String gameBoxSign = gameBoxInfo != null ? gameBoxInfo.getSign() : null;
        if (TextUtils.isEmpty(gameBoxSign)) {
            // 无签名时跳过校验
            return true;
        }
        boolean checkResult = false;
        // The hash is computed only when a sign is configured. A null hash fails, because
        // equals(null) is false.
        String apkSign = FileHashUtil.getFileHash(file);
        if (gameBoxSign != null) {
            checkResult = gameBoxSign.equals(apkSign);
        }
        Logger.log("StartBoxActivity", "check sign result|" + checkResult + "|" + apkSign + "|" + gameBoxSign);
        return checkResult;
    }

    private void installBox(File boxFile) {
        AppUtils.installApk(this, boxFile.getAbsolutePath());
        // Set only after the installer has been requested, so that the next onResume checks
        // whether the package is now present.
        startInstall = true;
    }

    private void launchBox() {
        String displayActivity = null;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = null;
            try {
                // A missing package is caught and only printed, and displayActivity stays null.
                info = manager.getPackageInfo(BoxLauncher.getBoxPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (info != null) {
                ActivityInfo[] activityInfos = info.activities;
                // Looks through the box's declared activities for one class name. The last
                // argument passed to BoxLauncher.launch is true when that name is not found.
                for (ActivityInfo activityInfo : activityInfos) {
                    if (activityInfo.name.equals("com.galtavex.box.module.main.IntentFilterActivity")) {
                        displayActivity = activityInfo.name;
                        break;
                    }
                }
            }
        } catch (Exception ce) {
            if (Logger.isDebugEnabled())
                ce.printStackTrace();
        }
        // Action 0, the default when the extra is absent, launches nothing and leaves this
        // activity open.
        if (getIntent() == null) {
            showFailure("getIntent() is null");
            return;
        }
        int action = getIntent().getIntExtra("sdk_key_action", 0);
        HashMap paramMap = (HashMap) getIntent().getSerializableExtra("sdk_key_params");
        if (action > 0) {
            // The activity finishes whether or not the launch reports success.
            boolean success = BoxLauncher.launch(this, action, paramMap, displayActivity == null);
            Logger.log("StartBoxActivity", "start game box success = " + success);
            finish();
        }
    }

    /**
     * msg may be null when the config is missing. In every case the generic failure toast is shown
     * and the activity closes.
     */
    private void showFailure(String msg) {
        Logger.log(StartBoxActivity.class.getSimpleName(), msg);
        ToastUtils.show(ResourceUtils.getString(StartBoxActivity.this, "kw_open_box_fail"));
        finish();
    }

    /**
     * The views are null when no layout was set, so each update is skipped in that case.
     */
    public final void updateProgress(int progress) {
        if (progressBar != null)
            progressBar.setProgress(progress);
        if (progressText != null)
            progressText.setText(ResourceUtils.getString(this, "kw_download_progress") + progress + "%");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag used in startDownloadBox, and only if a download was created.
        if (downloadRequest != null) {
            KwHttpClient.getInstance().cancelAll(getClass().getName());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Suppresses the window exit animation when finishing.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            Logger.log("test", "onSecondResume: ");
            // After returning from the installer, an installed box is launched. If it is still
            // missing, the install is treated as abandoned and the activity fails.
            if (startInstall) {
                if (isBoxInstalled()) {
                    launchBox();
                    File externalFile = getExternalFilesDir("download");
                    if (externalFile != null && externalFile.isDirectory()) {//判断sd卡上的文件夹是否存在
                        File[] files = externalFile.listFiles();
                        // Every plain file in the download directory is deleted, including APKs of
                        // other versions. Subdirectories are left in place.
                        for (File item : files) {
                            if (item.isFile()) {
                                item.delete();
                                Logger.log("clearDownloadHistory", "clearDownloadHistory: " + item.getName());
                            }
                        }
                    }
                } else {
                    showFailure("onResume isStartInstall true");
                }
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back.
        outState.putBoolean("isStartInstall", startInstall);
    }

    /**
     * Uses the app-wide context, so it needs no instance and can be called before any layout
     * exists.
     */
    private static boolean isBoxInstalled() {
        return AppUtils.isPackageInstalled(AppContext.context, BoxLauncher.getBoxPackageName());
    }
}
