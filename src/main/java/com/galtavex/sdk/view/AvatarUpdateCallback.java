/*
 * Runs after the server accepts the new avatar key. It starts a download of that key's file into
 * the local avatar directory, stores the key on the fragment's cached user, saves that user
 * through DataStore and shows a success toast. The download's listener later sets the image and
 * broadcasts the change.
 */
package com.galtavex.sdk.view;

import com.galtavex.kwhttp.KwHttpClient;
import com.galtavex.kwhttp.download.DownloadRequest;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Constants;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

final class AvatarUpdateCallback  extends ResponseCallback<Object> {
    final AvatarUploadCallback uploadCallback;
    final String avatarName;

    AvatarUpdateCallback(AvatarUploadCallback uploadCallback, ObservableLoadStatus status, String avatarName) {
        super(status);
        this.uploadCallback = uploadCallback;
        this.avatarName = avatarName;
    }

    @Override
    protected final void onSuccess(Object obj) {
        super.onSuccess(obj);
        // the remote file is saved locally under the bitmap's md5
        DownloadRequest create = DownloadRequest.create(AppUtils.getApiUrl(this.avatarName), Constants.avatarDir + this.uploadCallback.avatarName + ".jpeg", new AvatarDownloadListener(this.uploadCallback.fragment, this.uploadCallback.fragment.avatarImage, this.uploadCallback.avatarName));
        KwHttpClient.getInstance().addRequest(create);
        // The server key, not the md5, becomes the user's avatar, which matches what was sent in
        // updateUserInfo.
        this.uploadCallback.fragment.userInfo.setAvatar(this.avatarName);
        DataStore.refreshSubAccount(this.uploadCallback.fragment.userInfo);
        ToastUtils.show(ResourceUtils.getString(this.uploadCallback.fragment.getContext(), "kw_modify_avatar_success"));
    }
}
