/*
 * Runs a game payment screen. It reads the purchase info from the launching intent, then fills a
 * list of pay channels once the pay config arrives, picking the first channel by default. Each
 * change of channel or coupon asks the server for the payable price again, and when the COUPON_USE
 * switch is on it also fetches the number of usable coupons. A coupon chosen on the coupon screen
 * comes back through onActivityResult and is attached to every request that buildPayOrder builds.
 * Submitting needs a finished price calculation, then hands the order to a pay view chosen by the
 * channel code.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.sdk.KwPayInfo;
import com.galtavex.sdk.data.Coupon;
import com.galtavex.sdk.data.CountResult;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.PayChannel;
import com.galtavex.sdk.data.PayConfig;
import com.galtavex.sdk.data.PayPluginInfo;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PriceInfo;
import com.galtavex.sdk.net.ResponseCallback;
import com.galtavex.sdk.tools.AmountFormat;
import com.galtavex.sdk.tools.AppContext;
import com.galtavex.sdk.tools.AppUtils;
import com.galtavex.sdk.tools.ConditionalVisible;
import com.galtavex.sdk.tools.Logger;
import com.galtavex.sdk.tools.ResourceUtils;
import com.galtavex.sdk.tools.ToastUtils;
import com.galtavex.sdk.tools.VisibilityUtils;
import com.galtavex.sdk.tools.ViewUtils;

import java.util.List;

public class PayGameActivity extends BasePayActivity {

    /**
     * Read from the "KEY_AMOUNT" extra in initView; while it is null, the price and coupon
     * requests return early, and onPayDataLoaded reports failure code 2.
     */
    protected KwPayInfo payInfo;

    /**
     * Last successful server price result. It stays null until the first calculation succeeds, and
     * both submit and the voucher tap do nothing useful before then.
     */
    private PriceInfo priceResult;

    /**
     * Marked with the COUPON_USE key, the same switch checked before coupon counts are requested.
     */
    @ConditionalVisible(key = "COUPON_USE")
    private RelativeLayout voucherLayout; // 使用代金券

    private TextView couponCountView; // 可用代金券数量
    private TextView couponCountDescView; // 代金券描述

    /**
     * Last count returned by the server, kept so the label can be restored when a chosen coupon is
     * removed.
     */
    private int couponCount;
    /**
     * Set from the coupon screen's result and cleared after a failed payment; while set, its id
     * goes into every PayRequest built here.
     */
    private Coupon selectedCoupon;

    /**
     * The extra key must match the one initView reads back, and the value is read with
     * getParcelableExtra.
     */
    public static void start(Context context, KwPayInfo payInfo) {
        Intent starter = new Intent(context, PayGameActivity.class);
        starter.putExtra("KEY_AMOUNT", payInfo);
        context.startActivity(starter);
    }

    // 获取可用代金券数量
    private void requestCouponCount() {
        if (payInfo == null || payChannel == null) {
            return ;
        }
        Logger.log("PayGameActivity", "requestCouponCount() called with: couponId = [" + getCouponId() + "]");
        // Passes 0 as the payable price because the server works it out; the overridden
        // buildPayOrder adds the coupon id if one is selected.
        PayRequest payRequest = buildPayOrder(payChannel.getCode(), payInfo.getPrice(), 0, payInfo);
        getMainApi().getPayCouponCount(payRequest).enqueue(getClass().getName(), new ResponseCallback<CountResult>(getRefreshStatus()) {
            @Override
            protected void onSuccess(CountResult result) {
                super.onSuccess(result);

                couponCount = result.getCount();
                couponCountDescView.setText("张可用");
                couponCountView.setText(String.valueOf(couponCount));
            }
        });
    }

    // 计算订单实付价格
    final void requestCalculationPrice() {
        if (payInfo == null || payChannel == null) {
            return ;
        }
        Logger.log("PayGameActivity", "requestCalculationPrice() called with: couponId = [" + getCouponId() + "]");
        PayRequest payRequest = buildPayOrder(payChannel.getCode(), payInfo.getPrice(), 0, payInfo);
        getMainApi().getCalculationOrderPriceSubmit(payRequest).enqueue(getClass().getName(), new ResponseCallback<PriceInfo>(getRefreshStatus()) {
            @Override
            protected void onSuccess(PriceInfo result) {
                super.onSuccess(result);

                priceResult = result;
                // Shows the undiscounted price from payInfo next to the server's payable price, so
                // any coupon saving is visible as the gap between them.
                TextView tvAmount = findViewByName("tvOriginAmount");
                tvAmount.setText(AmountFormat.format(payInfo.getPrice(), true));
                tvAmount = findViewByName("tvRealAmount");
                tvAmount.setText(AmountFormat.format(result.getPayablePrice(), true));
            }
        });
    }

    /**
     * Boxed so that "no coupon" can be null instead of a sentinel number.
     */
    private Long getCouponId() {
        return selectedCoupon == null ? null : selectedCoupon.getCouponId();
    }

    @Override
    protected final PayRequest buildPayOrder(String payChannelCode, long price, long payablePrice, KwPayInfo payInfo) {
        PayRequest payRequest = super.buildPayOrder(payChannelCode, price, payablePrice, payInfo);
        if (getCouponId() != null) {
            payRequest.setCouponId(getCouponId());
        }
        return payRequest;
    }

    @Override
    protected final void notifyPayFailed(int errorCode, String errorMsg) {
        super.notifyPayFailed(errorCode, errorMsg);

        // Dropping the coupon makes the recalculation below price the order without it, and
        // buildPayOrder then stops sending a coupon id.
        if (selectedCoupon != null) {
            selectedCoupon = null;
        }
        // 重新计算价格并查询可用代金券数量
        requestCalculationPrice();
        if (VisibilityUtils.isSwitchEnabled("COUPON_USE")) {
            requestCouponCount();
        }
    }

    @Override
    protected final void onPayDataLoaded(PayConfig payConfig) {
        // 当前余额
        double balance = DataStore.getUser().getBalance();

        List<PayChannel> payChannels = payConfig.getOptions();
        PayPluginInfo payPluginInfo = payConfig.getPayPluginInfo();

        ListView listView = findViewByName("listView");
        // The first channel starts selected, so selectedChannelIndex is always valid when the
        // click listener first deselects it.
        if (payChannels != null && payChannels.size() > 0) {
            payChannels.get(0).setSelected(true);
            selectedChannelIndex = 0;
            payChannel = payChannels.get(0);

            // Final copy so the adapter and the click listener, both anonymous classes, can use
            // the list.
            final List<PayChannel> list = payChannels;
            final BaseAdapter adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewGroup view;
                    // Reuses a recycled row when the ListView offers one and inflates a new one
                    // only otherwise.
                    if (convertView == null) {
                        view = (ViewGroup) LayoutInflater.from(PayGameActivity.this)
                                .inflate(ResourceUtils.getLayoutId(PayGameActivity.this, "kw_item_pay_method"), parent, false);
                    } else {
                        view = (ViewGroup) convertView;
                    }
                    ImageView ivIcon = view.findViewById(ResourceUtils.getViewId(PayGameActivity.this, "ivIcon"));
                    TextView tvTitle = view.findViewById(ResourceUtils.getViewId(PayGameActivity.this, "tvTitle"));
                    ImageView ivSelect = view.findViewById(ResourceUtils.getViewId(PayGameActivity.this, "ivSelect"));
                    TextView tvBalance = view.findViewById(ResourceUtils.getViewId(PayGameActivity.this, "tvBalance"));

                    PayChannel item = list.get(position);
                    // Falls back to a bundled icon when the channel has no icon URL; otherwise the
                    // image is loaded from the API host.
                    if (TextUtils.isEmpty(item.getIconUrl())) {
                        ivIcon.setImageResource(getPayIconRes(item));
                    } else {
                        ImageLoader.getInstance().load(AppUtils.getApiUrl(item.getIconUrl()), ivIcon);
                    }
                    tvTitle.setText(item.getName());
                    ivSelect.setImageResource(getCheckIconRes(item.isSelected()));
                    if ("KWCoin".equals(item.getCode())) {
                        ViewUtils.show(tvBalance);
                        tvBalance.setText("(余额" + AmountFormat.format(balance) + ")");
                    } else {
                        ViewUtils.hide(tvBalance);
                    }
                    return view;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the old selection by its stored index before moving it, so only one
                    // item has its selected flag set at a time.
                    list.get(selectedChannelIndex).setSelected(false);
                    selectedChannelIndex = position;
                    payChannel = list.get(position);
                    payChannel.setSelected(true);
                    adapter.notifyDataSetChanged();

                    // The price can differ between channels, so it is recalculated on every
                    // selection.
                    requestCalculationPrice();
                    // Native channels check their plugin right away, not only at submit.
                    if (isNativePayChannel(payChannel.getCode())) {
                        checkPluginInstalled(payPluginInfo, payChannel.getCode());
                    }
                }
            });
            // Sizes the list to show every row: with 3 channels at 65dp each on a density of 2,
            // the height is 3×130 = 390px plus 2 divider heights.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int size = payChannels.size();
            int height = size * ResourceUtils.dp2px(AppContext.context, 65.0F);
            params.height = height + (size - 1) * listView.getDividerHeight();
            listView.setLayoutParams(params);
        } else {
            // With no channels the toast is shown, and requestCalculationPrice below returns early
            // if payChannel is still null.
            ToastUtils.show(ResourceUtils.getString(this, "kw_pay_data_error"));
        }

        if (payInfo != null) {
            requestCalculationPrice();
        } else {
            // notifyPayFailed itself calls requestCalculationPrice, which returns early here
            // because payInfo is null.
            notifyPayFailed(2, "充值信息不能为空");
        }
        if (VisibilityUtils.isSwitchEnabled("COUPON_USE")) {
            requestCouponCount();
        }
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        // Resetting the load count also triggers a fresh load of the pay methods.
        loadPayMethods();
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_pay_game");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 with result 2 is handled. A null coupon in the result means the choice
        // was removed, so the plain count label comes back.
        if (requestCode == 1 && resultCode == 2) {
            selectedCoupon = data.getParcelableExtra("key_coupon_select");
            if (selectedCoupon != null) {
                couponCountView.setText("已优惠" + CouponActivity.formatPrice(selectedCoupon.getMoney()) + "元");
                couponCountDescView.setText("");
            } else {
                couponCountView.setText(String.valueOf(couponCount));
                couponCountDescView.setText("张可用");
            }
            requestCalculationPrice();
        }
    }

    public void onClickSubmit(View view) {
        // checkClickInterval gates repeated taps; when it returns false the tap is ignored.
        if (checkClickInterval()) {
            if (priceResult == null) {
                ToastUtils.show(ResourceUtils.getString(this, "kw_order_price_calculate"));
                return ;
            }
            if (payChannel == null) {
                ToastUtils.show(ResourceUtils.getString(this, "kw_data_exception"));
                return ;
            }
            // The plugin info is needed below for the native-channel plugin check.
            if (super.getPayConfig() == null || super.getPayConfig().getPayPluginInfo() == null) {
                ToastUtils.show(ResourceUtils.getString(this, "kw_data_exception"));
                return ;
            }
            String payCode = payChannel.getCode();
            boolean nativePayChannel = isNativePayChannel(payCode);
            if (nativePayChannel) {
                boolean pluginInstalled = checkPluginInstalled(super.getPayConfig().getPayPluginInfo(), payChannel.getCode());
                // Stops without paying when the plugin is not installed; the check does its own
                // user feedback, if any.
                if (!pluginInstalled) {
                    return ;
                }
            }
            // Releases any earlier pay view before a new one is shown.
            releasePayView();

            // Unlike the earlier requests, this one carries the server's payable price, so the
            // order uses the last calculated amount.
            PayRequest payRequest = buildPayOrder(payCode, payInfo.getPrice(), priceResult.getPayablePrice(), payInfo);
            // Explicit codes are matched before isNativePayChannel, so a code listed here takes
            // its own path even if it also counts as native.
            if ("KWAlipayNative".equals(payCode)) { // 支付宝支付
                showAlipayPayView(payRequest);
            } else if ("YiJieAlipayH5".equals(payCode) || "YiJieWechatH5".equals(payCode)) {
                showH5PayView(payRequest);
            } else if ("HuiFuBaoWechatH5".equals(payCode)) {
                showWebPayView(payRequest);
            } else if (isNativePayChannel(payCode)) { // 原生支付，需要用支付插件
                showPluginPayView(payRequest);
            } else if ("KWCoin".equals(payCode)) {
                showCoinPayView(payRequest);
            } else {
                ToastUtils.show(ResourceUtils.getString(this, "kw_unsupport_pay_way"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // payView may still be null if no payment was started.
        if (payView != null) {
            payView.destroy();
        }
    }

    @Override
    protected final void initView() {
        // 关闭界面
        findViewByName("ivClose").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPay();
            }
        });

        // 使用代金券
        voucherLayout = findViewByName("voucher");
        voucherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a price result exists. The coupon screen gets the same
                // order request as the price call, with a payable price of 0.
                if (priceResult != null) {
                    if (payInfo == null) {
                        ToastUtils.show("支付信息错误");
                    } else if (payChannel == null) {
                        ToastUtils.show("请选择支付选项");
                    } else {
                        PayRequest payOrder = buildPayOrder(payChannel.getCode(), payInfo.getPrice(), 0, payInfo);
                        CouponActivity.start(PayGameActivity.this, payOrder);
                    }
                }
            }
        });
        couponCountView = findViewByName("couponCount");
        couponCountDescView = findViewByName("couponCountDesc");

        // 支付信息
        payInfo = getIntent().getParcelableExtra("KEY_AMOUNT");
    }

}
