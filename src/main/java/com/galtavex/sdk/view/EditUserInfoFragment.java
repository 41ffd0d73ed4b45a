/*
 * Shows and edits the signed-in user's profile: account, nickname, phone, password, real-name
 * status and avatar, and most rows open their own dialog. refreshUserInfo fills the rows from
 * DataStore. It runs again whenever the update.user local broadcast reaches UpdateUserReceiver,
 * which is registered in initView and removed in onDestroy. Changing the avatar passes through
 * request codes: 3 for a gallery pick, 4 for a camera shot and 5 for the crop, whose output file
 * is decoded and uploaded. Codes 6 and 7 are the storage and camera permission requests.
 * AvatarUploadCallback, AvatarUpdateCallback and AvatarDownloadListener carry on the upload,
 * server update and re-download, and they read avatarImage and userInfo directly.
 */
package com.galtavex.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavex.sdk.statistics.EventTracker;
import com.galtavex.sdk.base.BaseFragment;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.UserInfo;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.Md5Utils;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.tools.ViewUtils;
import com.galtavex.sdk.tools.upload.BitmapUploader;
import com.galtavex.sdk.view.dialog.BindPhoneDialog;
import com.galtavex.sdk.view.dialog.BindRealNameDialog;
import com.galtavex.sdk.view.dialog.ConfirmDialog;
import com.galtavex.sdk.view.dialog.ModifyNicknameDialog;
import com.galtavex.sdk.view.dialog.ModifyPwdDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class EditUserInfoFragment extends BaseFragment {
    private RelativeLayout avatarLayout;

    private RelativeLayout nicknameLayout;

    private RelativeLayout phoneLayout;

    private RelativeLayout pwdLayout;

    private RelativeLayout realnameLayout;


    /**
     * Package-private so that AvatarUpdateCallback can hand it to AvatarDownloadListener, which
     * shows the downloaded image.
     */
    ImageView avatarImage;

    private TextView accountText;

    private TextView nicknameText;

    private TextView phoneText;

    private TextView phoneTipsText;

    private TextView pwdText;

    private TextView realnameText;


    private TextView logoutText;

    private View backImage;

    private View phoneDot;
    private View pwdDot;
    private View realnameDot;
    private BroadcastReceiver updateReceiver;

    // 拍照输出的路径
    private Uri imageUri;

    /**
     * The avatar action sheet built by showAvatarMenu. launchCamera and the menu buttons dismiss
     * it, so they rely on the menu having been shown first.
     */
    private Dialog avatarDialog;

    /**
     * The cached user, reloaded by refreshUserInfo and by a crop result when it is still null.
     * AvatarUpdateCallback writes the new avatar key into it before saving it. It stays null until
     * DataStore returns a user.
     */
    UserInfo userInfo;

    /**
     * Asks the system crop activity for a 1:1 region scaled to 250 by 250. The JPEG is written to
     * the DCIM crop file instead of being returned in the intent, so the handler for code 5 reads
     * that file and not the returned data. The read flag lets the crop app open a content URI
     * coming from the FileProvider.
     */
    private void startCrop(Uri uri) {
        Intent intent = new Intent();

        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //裁剪
        intent.putExtra("crop", "true");
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("return-data", false);
        intent.putExtra("output", getCropFileUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());      //输出图片格式
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 5);
    }

    /**
     * Repaints every row from DataStore's current user. When no user is stored it changes nothing,
     * and the previous text and images stay. An empty field falls back to a default: the stock
     * avatar drawable, or generated account and nickname labels.
     */
    final void refreshUserInfo() {
        userInfo = DataStore.getUser();
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getAvatar())) {
                avatarImage.setImageDrawable(ResourceUtils.getDrawable(AppContext.context, "kw_ic_sdk_wanjiazx_tx"));
            } else {
                ViewUtils.loadImage(avatarImage, userInfo.getAvatar());
            }
            if (TextUtils.isEmpty(userInfo.getName())) {
                // The id is appended right after the fixed prefix, so id 25 shows as KW1000025.
                accountText.setText("KW10000" + userInfo.getId());

            } else {
                accountText.setText(userInfo.getName());
            }
            if (TextUtils.isEmpty(userInfo.getNickname())) {
                // The default nickname is the player string followed by the first eight characters
                // of Md5Utils.md5 of wk plus the id, so it stays the same for a given id.
                nicknameText.setText(ResourceUtils.getString(getContext(), "kw_player") + Md5Utils.md5("wk" + userInfo.getId()).substring(0, 8));

            } else {
                nicknameText.setText(userInfo.getNickname());
            }
            // The phone field drives both the phone row and the password row: an empty phone shows
            // the tips text and both dots, and a bound phone hides them and swaps the strings.
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                phoneText.setText(ResourceUtils.getString(getContext(), "kw_unbind"));
                phoneTipsText.setVisibility(View.VISIBLE);
                phoneDot.setVisibility(View.VISIBLE);
                pwdText.setText(ResourceUtils.getString(getContext(), "kw_unbind_phone"));
                pwdDot.setVisibility(View.VISIBLE);
            } else {
                phoneText.setText(userInfo.getPhone());
                phoneTipsText.setVisibility(View.GONE);
                phoneDot.setVisibility(View.GONE);
                pwdText.setText(ResourceUtils.getString(getContext(), "kw_go_modify"));
                pwdDot.setVisibility(View.GONE);
            }
            // An empty real name marks the row as unverified and shows its dot; any non-empty
            // value counts as verified.
            if (TextUtils.isEmpty(userInfo.getRealName())) {
                realnameText.setText(ResourceUtils.getString(getContext(), "kw_go_verify"));//去认证
                realnameText.setTextColor(ResourceUtils.getColor(getContext(), "kw_color_222222"));
                realnameDot.setVisibility(View.VISIBLE);
            } else {
                realnameText.setText(ResourceUtils.getString(getContext(), "kw_verified"));//已认证
                realnameText.setTextColor(ResourceUtils.getColor(getContext(), "kw_primary_color"));
                realnameDot.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Requests permissions one at a time, storage before camera, each with its own code, and
     * launches the camera only once both are granted. A denial the system flags for a rationale
     * sends the user to the settings dialog instead of asking again. onRequestPermissionsResult
     * calls back here after each grant, so the chain moves on: storage granted, check again,
     * camera requested with code 7, granted, check again, camera launched.
     */
    private void checkPermissionsAndCapture() {
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionSettingsDialog();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        6);
            }
        } else if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                showPermissionSettingsDialog();
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        7);
            }
        } else {
            // From Android N a file URI cannot be passed to another app. On those versions the
            // photo goes through a FileProvider content URI for filesDir/download/avatar.jpeg,
            // using the package name plus .download as the authority. Older versions write
            // straight to DCIM.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(getContext(), getActivity().getApplication().getPackageName() + ".download", new File(getActivity().getFilesDir() + "/download", "avatar.jpeg"));//通过FileProvider创建一个content类型的Uri
                // The directory is created after the URI is built but before the camera is started
                // and writes into it.
                if (!new File(getActivity().getFilesDir() + "/download").exists()) {
                    new File(getActivity().getFilesDir() + "/download").mkdir();
                }
            } else {
                imageUri = getAvatarFileUri();
            }

            launchCamera();
        }
    }

    //进入设置界面，让用户手动开启权限
    private void showPermissionSettingsDialog() {
        // Confirming opens this app's system details page, where the permission can be switched
        // on. Cancelling does nothing, and capture is not retried until the user taps the camera
        // option again.
        new ConfirmDialog(getContext(), "需要开启权限才能使用此功能", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onSure() {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Starts capture under request code 4 into imageUri, which must already be set, because the
     * result handler crops that same URI. Dismissing the menu here also covers the permission
     * path, where the menu stays open until capture starts.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//打开系统相机的Action
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定图片输出路径，输出到我们上面创建的图片中
        startActivityForResult(intent, 4);
        avatarDialog.dismiss();
    }

    /**
     * A public DCIM file used as the camera output below Android N; its name is fixed, so each
     * capture overwrites the last one.
     */
    private static Uri getAvatarFileUri() {
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "avatar.jpeg"));
    }

    /**
     * The fixed crop output file: every crop overwrites it, and the handler for code 5 reads it
     * back.
     */
    private static Uri getCropFileUri() {
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "crop.jpg"));
    }

    /**
     * Finds the views by resource name, wires each row's click to its dialog, fills the rows
     * through refreshUserInfo and registers the update receiver. The null check stops a second
     * initView call from registering another receiver.
     */
    @Override
    protected void initView(View view) {
        backImage = findViewByName(view, "kw_activity_edit_user_back");
        backImage.setOnClickListener(new View.OnClickListener() {
            // Casts the host to UserCenterActivity and lets it handle the back step.
            @Override
            public void onClick(View v) {
                ((UserCenterActivity) getActivity()).handleBack();
            }
        });
        nicknameLayout = findViewByName(view, "kw_activity_edit_user_nickname_layout");
        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyNicknameDialog dialog = new ModifyNicknameDialog(getContext());
                dialog.show();
            }
        });
        avatarLayout = findViewByName(view, "kw_activity_edit_user_avatar_layout");
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar editing opens only when VisibilityUtils reports the ACCOUNT_UPDATE_AVATAR
                // switch as enabled; otherwise the tap is ignored.
                if (VisibilityUtils.isSwitchEnabled("ACCOUNT_UPDATE_AVATAR")) {
                    showAvatarMenu();
                }
            }


        });

        phoneLayout = findViewByName(view, "kw_activity_edit_user_phone_layout");
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入手机和验证码
                BindPhoneDialog dialog = new BindPhoneDialog(getContext());
                dialog.show();
            }
        });
        pwdLayout = findViewByName(view, "kw_activity_edit_user_pwd_layout");
        pwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPwdDialog dialog = new ModifyPwdDialog(getContext());
                dialog.setOnAccountSavedListener(new ModifyPwdDialog.OnAccountSavedListener() {
                    @Override
                    public void onAccountSaved(String account) {
                        // Copies the saved account into the cached user's phone field; the rows
                        // are not repainted here.
                        userInfo.setPhone(account);
                    }
                });
                dialog.show();
            }
        });
        realnameLayout = findViewByName(view, "kw_activity_edit_user_realname_layout");
        realnameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Real-name binding opens only for a loaded user who is not yet verified; once
                // verified, the row does nothing.
                if (userInfo == null || !TextUtils.isEmpty(userInfo.getRealName())) {
                    return;
                }
                BindRealNameDialog dialog = new BindRealNameDialog(getContext());
                dialog.show();
            }
        });


        accountText = findViewByName(view, "kw_activity_edit_user_account");
        nicknameText = findViewByName(view, "kw_activity_edit_user_nickname");
        phoneText = findViewByName(view, "kw_activity_edit_user_phone");
        phoneTipsText = findViewByName(view, "kw_activity_edit_user_phone_tips");
        pwdText = findViewByName(view, "kw_activity_edit_user_pwd");
        realnameText = findViewByName(view, "kw_activity_edit_user_realname");

        phoneDot = findViewByName(view, "kw_activity_edit_user_phone_dot");
        pwdDot = findViewByName(view, "kw_activity_edit_user_pwd_dot");
        realnameDot = findViewByName(view, "kw_activity_edit_user_realname_dot");

        avatarImage = findViewByName(view, "kw_activity_edit_user_avatar");

        logoutText = findViewByName(view, "kw_activity_edit_user_logout");
        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.recordCountEvent("LoginOut", "page_edit");
                // Local data is cleared only after the server accepts the logout, and then both
                // logout broadcasts are sent.
                getMainApi().logout().enqueue(EditUserInfoFragment.this.getClass().getName(),new ResponseCallback<Object>(getRefreshStatus()) {

                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        DataStore.logout();
                        LocalBroadcastManager.getInstance(AppContext.context)
                                .sendBroadcast(new Intent("com.kwsdk.broadcast.logout.user"));
                        LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("com.kwsdk.broadcast.logout"));

                    }
                });
            }
        });

        refreshUserInfo();

        if (updateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.kwsdk.broadcast.update.user");
            updateReceiver = new UpdateUserReceiver(this);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(AppContext.context, "kw_fragment_edit_user_info");
    }

    @Override
    protected String getPageName() {
        return "EditUserInfoFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed activity is ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4: //相机拍照
                    // Cropping writes its output to the DCIM file, so it needs mounted external
                    // storage.
                    boolean hasSdCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (hasSdCard) {
                        // 裁剪后上传
                        startCrop(imageUri);
                    } else {
                        Toast.makeText(getContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 5: // 裁剪后上传
                    // A null intent is treated as a cancelled crop; otherwise the image is read
                    // from the fixed crop file and not from the intent.
                    if (data != null) { // 可能点击取消按钮
                        try (InputStream in = getActivity().getContentResolver().openInputStream(getCropFileUri())) {
                            //获得图片并上传
                            Bitmap bit = BitmapFactory.decodeStream(in);
                            avatarImage.setImageBitmap(bit);

                            if (userInfo != null) {
                                // The bitmap's MD5 names the uploaded file. It is passed through
                                // the callbacks and later also names the local copy that is
                                // downloaded after the server update.
                                String md5 = Md5Utils.md5OfBitmap(bit);
                                showLoadingDialog();

                                BitmapUploader.upload("Avatar", md5 + ".jpeg", bit, new AvatarUploadCallback(this,getRefreshStatus(), md5));
                            } else {

                                // With no user loaded, the cropped image is only previewed and not
                                // uploaded; the user is reloaded so that a later crop can be
                                // uploaded.
                                userInfo = DataStore.getUser();
                            }
                        } catch (IOException e) {
                            // If the crop file cannot be opened, the upload-failed toast is shown
                            // and the image view is left as it was.
                            e.printStackTrace();
                            Toast.makeText(getContext(), ResourceUtils.getString(getContext(), "kw_upload_avatar_fail"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case 3:  //相册选择
                    if (data != null) { // 可能点击取消按钮
                        // The picked image's URI goes straight to cropping, whose result comes
                        // back under code 5.
                        Uri pickImageUri = data.getData();
                        startCrop(pickImageUri);
                    }

                    break;

                default:
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initView registered and nulls the field so that the check
        // there can register again.
        if (updateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request carries one permission, so only the first result is read. A grant re-enters
        // checkPermissionsAndCapture, which asks for the next permission or launches the camera; a
        // denial points to settings. An empty result array is ignored.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionsAndCapture();
            } else {
                showPermissionSettingsDialog();
            }
        }
    }

    /**
     * Builds an action sheet with gallery, camera and cancel choices and keeps it in avatarDialog
     * so later steps can dismiss it.
     */
    public void showAvatarMenu() {
        avatarDialog = new Dialog(getContext(),
                ResourceUtils.getStyleIdByName(getContext(), "ActionSheetDialogStyle"));
        View view = View.inflate(getContext(),
                ResourceUtils.getLayoutId(getContext(), "kw_set_avatar_menu"), null);

        TextView pick_image = view
                .findViewById(ResourceUtils.getViewId(getContext(), "pick_image"));
        TextView camera = view
                .findViewById(ResourceUtils.getViewId(getContext(), "camera"));
        TextView cancel = view
                .findViewById(ResourceUtils.getViewId(getContext(), "cancel"));

        pick_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A gallery pick from external images, answered under request code 3.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 3);
                avatarDialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist from Android M; earlier versions skip the checks and
                // write the photo to the DCIM file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionsAndCapture();
                } else {
                    imageUri = getAvatarFileUri();
                    launchCamera();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                avatarDialog.dismiss();
            }
        });

        avatarDialog.setContentView(view);
        Window dialogWindow = avatarDialog.getWindow();

        // Zero offsets, bottom gravity and match-parent width make the dialog span the bottom edge
        // of the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        avatarDialog.show();
    }


}
