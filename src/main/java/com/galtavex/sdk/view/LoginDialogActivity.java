/*
 * Hosts the phone login dialog in an activity that supplies no layout of its own. On creation it
 * asks for external storage write permission when that permission is denied, and shows the dialog
 * once the user answers. When the permission is not denied, it shows the dialog at once. Saved
 * accounts are loaded through AccountStore only when the permission reply grants it.
 */
package com.galtavex.sdk.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.view.dialog.PhoneLoginDialog;

public class LoginDialogActivity extends BaseActivity {

    private PhoneLoginDialog dialog;

    /**
     * Opens Mi8LoginDialogActivity instead when AppUtils.isXiaomiAndroid9() returns true. setFlags
     * replaces any existing flags with just the no-animation flag.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppUtils.isXiaomiAndroid9() ? Mi8LoginDialogActivity.class :
                LoginDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    private void showDialog() {
        dialog = new PhoneLoginDialog(LoginDialogActivity.this);
        dialog.show();
    }

    @Override
    public void finish() {
        // A dialog that is still showing is dismissed before finishing so its window does not
        // outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


        super.finish();
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        } else {

            showDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit transition is replaced with none only when the activity is finishing, not on
        // every pause.
        if (this.isFinishing()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked, and an empty result array skips account loading.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Logger.log("LoginDialogActivity", "storage|permissions|success|init|username");
            AccountStore.getInstance().loadAccounts();
        }

        // The dialog is shown whether or not the permission was granted.
        showDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected final void initView() {

    }
}
