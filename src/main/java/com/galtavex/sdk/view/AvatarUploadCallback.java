/*
 * Handles the response to the bitmap upload started by the fragment's crop result. A result that
 * carries an OssToken supplies a storage key, which is sent to the server as the user's new
 * avatar. The server's reply goes to AvatarUpdateCallback, which keeps this object so it can reach
 * the fragment and the md5 name. A failure shows the exception message, or a default string when
 * there is no exception.
 */
package com.galtavex.sdk.view;

import com.galtavex.kwhttp.error.KwRequestException;
import com.galtavex.kwhttp.CommonResponse;
import com.galtavex.sdk.data.OssToken;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.ObservableLoadStatus;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;

final class AvatarUploadCallback extends ResponseCallback {
    final EditUserInfoFragment fragment;
    final String avatarName;

    AvatarUploadCallback(EditUserInfoFragment fragment, ObservableLoadStatus status, String avatarName) {
        super(status);
        this.fragment = fragment;
        this.avatarName = avatarName;
    }

    @Override
    public final void onFailure(KwRequestException kwRequestException) {
        super.onFailure(kwRequestException);
        if (kwRequestException != null) {
            ToastUtils.show(kwRequestException.getMessage());
        } else {
            ToastUtils.show(ResourceUtils.getString(this.fragment.getContext(), "kw_upload_avatar_fail"));
        }
    }

    @Override
    public final void onNext(CommonResponse commonResponse) {
        // Any other result type, including null, stops here with an upload-failed toast and sends
        // no update request.
        if (commonResponse.getResult() == null || !(commonResponse.getResult() instanceof OssToken)) {
            ToastUtils.show("上传失败");
            return;
        }
        UserInfo userInfo = new UserInfo();
        String key = ((OssToken) commonResponse.getResult()).getKey();
        userInfo.setAvatar(key);
        EditUserInfoFragment.getMainApi().updateUserInfo(userInfo).enqueue(this.fragment.getClass().getName(),new AvatarUpdateCallback(this, this.fragment.getRefreshStatus(), key));
    }
}
