/*
 * Lets the user pick a coupon for a pending payment and hands it back to the activity that opened
 * this screen. start passes a PayRequest and opens the screen with request code 1. initView reads
 * the PayRequest back, and loadCoupons reuses it as the request, setting its start offset to the
 * number of coupons already held before each page. The adapter and the click listener both read
 * the shared coupons list. Picking a usable coupon, the skip button and a missing request all set
 * result code 2; only a pick attaches a coupon, under key_coupon_select.
 */
package com.galtavex.sdk.view;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtavex.sdk.base.BaseActivity;
import com.galtavex.sdk.data.Coupon;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.net.ListResponseCallback;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.widget.loadmore.KwLoadMoreListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CouponActivity extends BaseActivity {

    /**
     * Coupons received so far, in reply order; its size is also the offset for the next page.
     */
    List<Coupon> coupons = new ArrayList<>();
    private KwLoadMoreListView listView;
    private BaseAdapter adapter;

    private PayRequest orderSubmit;

    /**
     * Formats an amount with no trailing .0 for whole values and with at most two decimals, cut
     * off rather than rounded. BigDecimal.valueOf goes through Double.toString, so 10.0 prints
     * "10" and 100.0, which strips to 1E+2 with a negative scale, prints "100". 12.5 prints
     * "12.5", and 3.456 truncates to "3.45".
     */
    public static String formatPrice(double price) {
        BigDecimal bigDecimal = BigDecimal.valueOf(price);

        if ((bigDecimal.scale() > 0 && bigDecimal.stripTrailingZeros().scale() > 0) == false) {
            return String.valueOf(bigDecimal.intValue());
        } else {
            return String.valueOf(bigDecimal.setScale(2, BigDecimal.ROUND_DOWN).doubleValue());
        }
    }

    /**
     * Shows or hides the expiry warning based on the whole days left until getEndTime. Partial
     * days are dropped and a past end time counts as 0, so 36 hours left gives 129,600,000 /
     * 86,400,000 = 1. A result of 0 shows the fixed soon-to-expire text, 1 to 6 show the day
     * count, and 7 or more hide the label.
     */
    public static void bindExpireLabel(TextView tvExpireLabel, Coupon coupon) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(coupon.getEndTime());
        long diff = coupon.getEndTime() - System.currentTimeMillis();
        // 86400 * 1000 is one day in milliseconds and fits an int; the long diff is divided before
        // the cast to int.
        int remainDay = diff > 0 ? ((int) (diff / (86400 * 1000))) : 0;
        Logger.log("CouponActivity", "bindCouponExpireLabel() called with: remainDay = [" + remainDay + "]");
        if (remainDay == 0) {
            tvExpireLabel.setText("即将到期");
            tvExpireLabel.setVisibility(View.VISIBLE);
        } else if (remainDay > 0 && remainDay < 7) {
            tvExpireLabel.setText(String.format(Locale.getDefault(), "%d天后到期", remainDay));
            tvExpireLabel.setVisibility(View.VISIBLE);
            Logger.log("CouponActivity", "bindCouponExpireLabel() called with: remainDay = [" + remainDay + "]");
        } else {
            tvExpireLabel.setVisibility(View.GONE);
            Logger.log("CouponActivity", "bindCouponExpireLabel() called with: remainDay = [" + remainDay + "]");
        }
    }

    /**
     * Finishes without calling setResult, so the caller gets the default cancelled result unless
     * one was set earlier.
     */
    public void onClickBack(View view) {
        finish();
    }

    /**
     * The caller's onActivityResult sees request code 1. The request travels under
     * key_order_submit, which initView reads back.
     */
    public static void start(BaseActivity baseActivity, PayRequest orderSubmit) {
        Intent intent = new Intent(baseActivity, CouponActivity.class);
        intent.putExtra("key_order_submit", orderSubmit);
        baseActivity.startActivityForResult(intent, 1);
    }

    /**
     * Result code 2 with no coupon extra; the caller can tell this apart from a pick only by the
     * missing key_coupon_select.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(2, intent);
        finish();
    }

    final void loadCoupons() {
        // The offset is written into the shared PayRequest on each call, so each page follows on
        // from however many coupons are already held.
        orderSubmit.setStart(coupons.size());
        getMainApi().getPaySelectCouponList(orderSubmit)
                .enqueue(this.getClass().getName(), new ListResponseCallback(listView) {
                    @Override
                    protected final void onSuccess(Object o) {
                        List<Coupon> list = (List<Coupon>) o;
                        // The page is appended before the emptiness check, so the empty view shows
                        // only when no page has returned any coupon.
                        coupons.addAll(list);
                        if (coupons.size() == 0) {
                            showEmptyView();
                        } else {
                            hideStatusViews();
                        }

                        // An empty page ends loading with true and skips the adapter refresh; a
                        // non-empty page refreshes the list and passes false.
                        if (list.size() == 0) {
                            listView.finishLoading(true);
                        } else {
                            adapter.notifyDataSetChanged();
                            listView.finishLoading(false);
                        }
                    }
                });
    }

    @Override
    public final void resetLoadCount() {
        // coupons is not cleared here, so the reload starts from the current count.
        super.resetLoadCount();
        loadCoupons();
    }

    @Override
    public final int getContainerId() {
        return ResourceUtils.getViewId(this, "statusContainerView");
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_activity_coupon");
    }

    @Override
    protected final void initView() {
        // Without an intent or its PayRequest, the screen closes at once with result 2 and no
        // coupon, before listView and adapter are created.
        if (getIntent() == null) {
            finishWithResult();
            return;
        } else {
            orderSubmit = getIntent().getParcelableExtra("key_order_submit");
            if (orderSubmit == null) {
                finishWithResult();
                return;
            }
        }

        // Choosing not to use a coupon returns result 2 with no coupon.
        findViewByName("dontUseBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithResult();
            }
        });

        listView = findViewByName("listView");
        adapter = new BaseAdapter() {

            public final int getCount() {
                return coupons.size();
            }

            public final Object getItem(int position) {
                return coupons.get(position);
            }

            public final long getItemId(int position) {
                return position;
            }

            // Reuses convertView when one is given, so every text, colour, drawable and the
            // label's visibility is set on every call. Any value left unset would still show the
            // previous coupon's.
            public final View getView(int position, View convertView, ViewGroup parent) {
                TextView tvExpireLabel;
                TextView tvExpire;
                ImageView ivEnableGap;
                FrameLayout flTop;
                final Coupon coupon = coupons.get(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(CouponActivity.this).inflate(ResourceUtils.getLayoutId(CouponActivity.this, "kw_item_coupon"), parent, false);
                }
                flTop = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "flTop"));
                TextView tvRmb = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvRmb"));
                TextView tvMoney = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvMoney"));
                TextView tvExceed = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvExceed"));
                TextView tvName = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvName"));
                TextView tvDes = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvDes"));
                tvExpireLabel = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvExpireLabel"));
                tvExpire = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "tvExpire"));
                ivEnableGap = convertView.findViewById(ResourceUtils.getViewId(CouponActivity.this, "ivEnableGap"));
                tvMoney.setText(formatPrice(coupon.getMoney()));
                // A positive exceedAmount shows the threshold texts around the formatted amount;
                // zero or negative uses the no-threshold text.
                if (coupon.getExceedAmount() > 0) {
                    tvExceed.setText(ResourceUtils.getString(CouponActivity.this, "kw_coupon_exceed_full") + formatPrice(coupon.getExceedAmount()) + ResourceUtils.getString(CouponActivity.this, "kw_coupon_exceed_incre"));
                } else {
                    tvExceed.setText(ResourceUtils.getString(CouponActivity.this, "kw_coupon_exceed_all"));
                }
                tvName.setText(coupon.getName());
                tvDes.setText(coupon.getDescription());
                // End date as yyyy-MM-dd in the default locale and time zone.
                tvExpire.setText(ResourceUtils.getString(CouponActivity.this, "kw_coupon_expire") + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(coupon.getEndTime())));
                // An enable value above 0 styles the coupon as usable and may show the expiry
                // label; 0 or less greys it out.
                if (coupon.getEnable() > 0) {
                    // 未过期
                    bindExpireLabel(tvExpireLabel, coupon);
                    flTop.setBackgroundDrawable(ResourceUtils.getDrawable(CouponActivity.this, "kw_coupon_top_not_expire_bg"));
                    tvRmb.setTextColor(Color.WHITE);
                    tvMoney.setTextColor(Color.WHITE);
                    tvExceed.setTextColor(Color.WHITE);
                    tvName.setTextColor(Color.WHITE);
                    tvDes.setTextColor(0x8AFFFFFF);
                    tvExpire.setTextColor(0xFF999999);
                    ivEnableGap.setImageDrawable(ResourceUtils.getDrawable(CouponActivity.this, "kw_sdk_bg_daijinquan_fenge"));
                } else {
                    // Hidden explicitly because a reused view may still show the label from a
                    // usable coupon.
                    tvExpireLabel.setVisibility(View.GONE);
                    // 已过期
                    flTop.setBackgroundDrawable(ResourceUtils.getDrawable(CouponActivity.this, "kw_coupon_top_expire_bg"));
                    tvRmb.setTextColor(0xFFB7B7B7);
                    tvMoney.setTextColor(0xFFB7B7B7);
                    tvExceed.setTextColor(0xFFB7B7B7);
                    tvName.setTextColor(0xFFB7B7B7);
                    tvDes.setTextColor(0x8AB7B7B7);
                    tvExpire.setTextColor(0xFFCCCCCC);
                    ivEnableGap.setImageDrawable(ResourceUtils.getDrawable(CouponActivity.this, "kw_sdk_bg_daijinquan_fenge_yishiyng"));
                }
                return convertView;
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Coupon coupon = coupons.get(position);
                // Greyed-out coupons ignore taps; a usable one is returned with result code 2
                // under key_coupon_select.
                if (coupon.getEnable() <= 0)
                    return;
                Intent intent = new Intent();
                intent.putExtra("key_coupon_select", coupons.get(position));
                setResult(2, intent);
                finish();
            }
        });
        // Each load-more request fetches the next page, starting at the current coupons count.
        listView.setLoadMoreListener(new KwLoadMoreListView.OnLoadMoreListener() {
            @Override
            public final void onLoadMore() {
                loadCoupons();
            }
        });

        listView.setAdapter(adapter);
    }
}
