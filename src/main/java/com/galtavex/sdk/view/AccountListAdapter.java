/*
 * Supplies rows for the account dropdown. Each row shows a saved account's user name and its
 * last-logged-in game, plus a close icon wired to a delete listener that carries this adapter and
 * the row's record. The list is held by reference, so the delete path can shrink it directly.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.sdk.data.AccountStore;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.ResourceUtils;

import java.util.List;

final class AccountListAdapter extends BaseAdapter {

    private final AccountPopupWindow popup;
    /**
     * Raw list whose elements getView casts to AccountStore.AccountRecord.
     */
    final List accounts;
    final Context context;

    AccountListAdapter(AccountPopupWindow popup, List accounts, Context context) {
        this.popup = popup;
        this.accounts = accounts;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return accounts.size();
    }

    @Override
    public final Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift after a deletion.
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. Each row therefore
        // gets a fresh delete listener bound to its current record.
        int id = ResourceUtils.getLayoutId(AppContext.context, "kw_item_login_account_selector");
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(id, parent, false);

        AccountStore.AccountRecord record = (AccountStore.AccountRecord) getItem(position);

        TextView tvAccount = view.findViewById(ResourceUtils.getViewId(AppContext.context, "tvAccount"));
        TextView tvGameName = view.findViewById(ResourceUtils.getViewId(AppContext.context, "tvGameName"));
        tvAccount.setText(record.getUserName());
        // The game name follows a fixed last-login label.
        tvGameName.setText("最近登录：" + record.getLastLoginGame());

        View ivClose = view.findViewById(ResourceUtils.getViewId(AppContext.context, "ivClose"));
        ivClose.setOnClickListener(new AccountDeleteClickListener(this, record));
        return view;
    }

}
