/*
 * Shows a dialog whose image view displays the invite QR code. The code is held in DataStore as a
 * Base64 string and is decoded into a bitmap when the view is built. The layout is found by
 * resource name, and the base class's cancel setup is skipped.
 */
package com.galtavex.sdk.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.galtavex.sdk.base.BaseDialog;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.tools.ResourceUtils;

public final class QrCodeDialog extends BaseDialog {
    public QrCodeDialog(Context context) {
        super(context);
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(getContext(), "kw_dialog_qrcode");
    }

    @Override
    protected final void initView() {
        // BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image, so
        // the image view would then get a null bitmap.
        byte[] data = Base64.decode(DataStore.getInviteInfo().getQrCode(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        ((ImageView) findViewByName("qrcode")).setImageBitmap(bitmap);
    }

    @Override
    protected final boolean shouldSkipCancelSetup() {
        return true;
    }
}
