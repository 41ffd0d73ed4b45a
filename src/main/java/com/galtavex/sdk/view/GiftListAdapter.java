/*
 * Builds each gift row from the fragment's shared gifts list. A row without a code shows claim
 * progress and gets a claim listener; a row with a code shows the code highlighted and gets a copy
 * listener. After a successful claim, the callback writes the code into the same RedeemCode and
 * refreshes the list, so that row switches to the code branch.
 */
package com.galtavex.sdk.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtavex.sdk.data.RedeemCode;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.KWGiftReceiveProgressView;

final class GiftListAdapter extends BaseAdapter {

    /**
     * Package-visible because listeners reach the fragment through it for the context, the API and
     * the adapter refresh.
     */
    final GiftListFragment fragment;

    GiftListAdapter(GiftListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        return fragment.gifts.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.gifts.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        RedeemCode item = fragment.gifts.get(position);

        View rootView = LayoutInflater.from(fragment.getContext()).inflate(ResourceUtils.getLayoutId(fragment.getContext(), "kw_item_giftpackage"), parent, false);

        ((TextView) fragment.findViewByName(rootView, "giftName")).setText(item.getName());
        ((TextView) fragment.findViewByName(rootView, "giftDesc")).setText(item.getContent());

        KWGiftReceiveProgressView progressView = fragment.findViewByName(rootView, "giftView");

        // An empty or null code means this gift has not been claimed yet.
        if (TextUtils.isEmpty(item.getCode())) {

            progressView.setGiftTotal(item.getCodeNum());
            progressView.setGiftProgress(item.getReceiveCodeNum());

            // Remaining codes are read back from the view after setting the total and progress.
            // For example, a total of 100 with 40 received gives 60.
            int remain = progressView.getGiftTotal() - progressView.getGiftProgress();

            // Single-use gifts (multipleUse 0) show the remaining count; other gifts show a fixed
            // multiple-use label.
            if (item.getMultipleUse() == 0) {
                ((TextView) fragment.findViewByName(rootView, "giftCode"))
                        .setText(ResourceUtils.getString(fragment.getContext(), "kw_rest_number") + remain);
            } else {
                ((TextView) fragment.findViewByName(rootView, "giftCode"))
                        .setText(ResourceUtils.getString(fragment.getContext(), "kw_multiple_use"));
            }

            // State 1 means codes remain and state 3 means none remain. The claimed branch below
            // uses state 2.
            progressView.setGiftState(remain > 0 ? 1 : 3);
            // The remain value captured here decides, at click time, whether a request is sent.
            progressView.setOnClickListener(new GiftReceiveClickListener(this, remain, progressView, item));
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(ResourceUtils.getString(fragment.getContext(), "kw_gift_code"));
            SpannableString string = new SpannableString(item.getCode());
            // Only the code part is coloured; the label prefix keeps the default colour.
            string.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(fragment.getContext(), "kw_primary_color")), 0, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(string);
            ((TextView) fragment.findViewByName(rootView, "giftCode")).setText(builder);

            progressView.setGiftState(2);
            progressView.setOnClickListener(new GiftCodeCopyListener(this, item));
        }

        return rootView;
    }
}
