/*
 * Loading dialog whose theme is looked up by style name; onCreate inflates the layout and finds
 * the message view by resource name, and show catches and prints any exception from showing.
 */
package com.galtavex.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.galtavex.sdk.tools.ResourceUtils;

/**
 * 功能描述：等待加载loading框
 */
public final class LoadingDialog extends Dialog {

    private TextView messageText;

    public LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleIdByName(context,"KW.Theme.Light.NoTitle.Dialog"));
    }

    /**
     * Has no effect until onCreate has run, which Dialog does on the first show, so set the
     * message after showing.
     */
    public void setMessage(String text) {
        if(messageText != null){
            messageText.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(getContext(),"kw_qmui_tip_dialog_layout"));
        messageText = findViewById(ResourceUtils.getViewId(getContext(),"loadingTxt"));
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
