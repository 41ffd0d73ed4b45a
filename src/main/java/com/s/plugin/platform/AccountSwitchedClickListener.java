/*
 * Dialog button handler for a finished account switch. It dismisses the dialog, clears the
 * wrapper's login state, starts a new login and shows a long toast.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;
import android.widget.Toast;

class AccountSwitchedClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;
            AccountSwitchedClickListener(SPlatformWrapper wrapper) {
                this.wrapper = wrapper;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The reset runs before doLogin so the new login starts from cleared state.
                SPlatformWrapper.resetLoginState(wrapper);
                wrapper.doLogin();
                Toast.makeText(SPlatformWrapper.contextOf(wrapper),
                        "切换账号成功，此时SDK会重新调起登录，游戏请返回登录前的页面", Toast.LENGTH_LONG)
                        .show();
        }
    }
