/*
 * Downloads and installs an update APK for the host app. update() reuses the file at the fixed
 * download path when its hash matches the expected sign, and otherwise deletes it and queues a
 * download. The download listener records progress in updateState and installs the file only if
 * its hash checks out. The singleton is created lazily without locking. updateState (0 waiting, 2
 * downloading, 3 done, 1 failed) is what stops a second call from starting another download.
 */
package com.galtavex.sdk.tools;

import android.content.Context;
import android.text.TextUtils;

import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.sdk.data.GameUpdateInfo;

import java.io.File;

/*
 * 描述：更新工具
 */

public final class UpdateHelper {

    private static UpdateHelper instance;
    //0=待下载 2=下载中 3=下载完成 1=下载失败
    private int updateState = 0;

    private UpdateHelper() {

    }

    public static UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    public static File apkFile(Context context) {
        // Fixed target "<packageName>.apk" in the download directory, so each update overwrites or
        // reuses the same file.
        return new File(AppUtils.getDownloadDir(context), context.getPackageName() + ".apk");
    }

    private static boolean checkSignature(GameUpdateInfo gameInfo, File apkFile) {
        // An empty or missing sign counts as a pass and the file is not hashed. Otherwise the
        // FileHashUtil hash must equal the sign exactly, case included.
        boolean signRight = true;
        String downloadFileSign = null;
        String signStr = gameInfo != null ? gameInfo.getSign() : null;
        if (TextUtils.isEmpty(signStr)) {

        } else {
            //校验签名
            downloadFileSign = FileHashUtil.getFileHash(apkFile);
            signRight = signStr != null && signStr.equals(downloadFileSign);
            Logger.log("UpdateHelper", "check sign result|" + signRight + "|" + downloadFileSign + "|" + signStr);
        }
        return signRight;
    }

    /**
     * 提供该方法进行游戏更新服务
     */
    public void update(final Context context, final GameUpdateInfo gameInfo) {
        Logger.log("UpdateHelper", "update() called with: context = [" + context + "], gameInfo = [" + gameInfo + "]");
        if (gameInfo == null) {
            return;
        }
        if (updateState == 2) {
            //正在下载安装包，不需要提示
            return;
        }
        File apkFile = apkFile(context);
        // A file left by an earlier run is installed at once if valid, or deleted so the download
        // starts clean.
        if (apkFile.exists()) {
            if (checkSignature(gameInfo, apkFile)) {
                AppUtils.installApk(AppContext.context, apkFile.getAbsolutePath());
                return;
            } else {
                apkFile.delete();
            }
        }
        // Set before queuing so calls made during the download return early.
        updateState = 2;
        DownloadRequest request = DownloadRequest.create(AppUtils.getCdnUrl(gameInfo.getUrl()), apkFile.getAbsolutePath(), new DownloadRequest.DownloadListener() {
            @Override
            public void onProgress(long downloaded, long total) {
                updateState = 2;
            }

            @Override
            public void onSuccess(DownloadResponse response) {
                Logger.log("UpdateHelper", "onCompleted");
                // State 3 is set even when the hash check below fails, and it doesn't block later
                // calls; the failing file stays and is rechecked and deleted on the next update().
                updateState = 3;
                File targetFile = response.getResult();
                if (checkSignature(gameInfo, targetFile)) {
                    AppUtils.installApk(AppContext.context, targetFile.getAbsolutePath());
                } else {
                    Logger.log("UpdateHelper", "下载文件签名校验失败");
                }
            }

            @Override
            public void onFailure(DownloadResponse response) {
                // Failure allows a new attempt and tells the user with a toast.
                updateState = 1;
                Logger.log("UpdateHelper", "onFailure");
                ToastUtils.show("升级失败");
            }
        });
        KwHttpClient.getInstance().addRequest(request);
    }

    public int getState() {
        return updateState;
    }
}
