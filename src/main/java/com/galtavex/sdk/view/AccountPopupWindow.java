/*
 * Dropdown window that lists saved accounts. The caller supplies the width, the records and an
 * item listener. Choosing a row first dismisses the window, then forwards the same parent, view,
 * position and id to the caller's listener, so the position indexes the caller's list.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.tools.ResourceUtils;

import java.util.List;

public final class AccountPopupWindow extends PopupWindow {

    public AccountPopupWindow(final Context context, int width, List<AccountStore.AccountRecord> list, final AdapterView.OnItemClickListener itemClickListener) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(width);
        // Outside touches together with focusability let a tap outside the window close it. The
        // transparent background drawable is set alongside them.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));

        // Inflated with no parent because the window supplies its own container.
        final View contentView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "kw_account_drop_popupwindow"), null, false);
        setContentView(contentView);

        ListView listView = contentView.findViewById(ResourceUtils.getViewId(context, "listView"));
        listView.setAdapter(new AccountListAdapter(this, list, context));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                itemClickListener.onItemClick(parent, view, position, id);
            }
        });
    }
}
