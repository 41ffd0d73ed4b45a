/*
 * Handles the result of downloading the new avatar. On success it shows the saved JPEG in the
 * given ImageView and broadcasts a user-update intent, which UpdateUserReceiver turns into a
 * refresh of the edit screen. A failure is only logged, and progress is ignored.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.kwhttp.download.DownloadResponse;
import com.galtavex.sdk.tools.Constants;
import com.galtavex.sdk.tools.Logger;

final class AvatarDownloadListener implements DownloadRequest.DownloadListener {
    final EditUserInfoFragment fragment;
    final ImageView imageView;
    final String fileName;

    AvatarDownloadListener(EditUserInfoFragment fragment, ImageView imageView, String fileName) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.fileName = fileName;
    }

    @Override
    public final void onProgress(long totalLength, long downloadedLength) {
    }

    @Override
    public final void onSuccess(DownloadResponse downloadResponse) {
        Logger.log("EditUserInfoFragment", "onCompleted");
        // Clearing the image first makes the view reload the file even when its path equals the
        // URI it already shows.
        this.imageView.setImageURI(null);
        this.imageView.setImageURI(Uri.parse(Constants.avatarDir + this.fileName + ".jpeg"));
        LocalBroadcastManager.getInstance(this.fragment.getContext()).sendBroadcast(new Intent("com.kwsdk.broadcast.update.user"));
    }

    @Override
    public final void onFailure(DownloadResponse downloadResponse) {
        Logger.log("EditUserInfoFragment", "onFailure");
    }
}
