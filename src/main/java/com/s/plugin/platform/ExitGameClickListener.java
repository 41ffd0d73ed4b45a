/*
 * Dialog button handler that dismisses the dialog, has the wrapper notify exit through
 * prepareExit, and shows a short toast. It does not finish the Activity itself.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;
import android.widget.Toast;

class ExitGameClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    ExitGameClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.prepareExit(wrapper);
        Toast.makeText(SPlatformWrapper.contextOf(wrapper), "请退出游戏", Toast.LENGTH_SHORT).show();
    }
}
