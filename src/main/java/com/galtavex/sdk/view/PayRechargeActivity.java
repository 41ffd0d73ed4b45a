/*
 * Runs the coin recharge screen. The user picks a preset recharge option or types a custom
 * whole-yuan amount, picks a payment channel, and may pick a coupon. The screen asks the server
 * for the payable price and the coupon count, then sends the order to a pay view chosen by channel
 * code. Two loads feed the screen: requestPayRechargeInfo fills the option grid, and
 * onPayDataLoaded receives the channel list. Both loads end in requestPriceCalculation and
 * requestCouponCount, which do nothing until a channel and an option both exist, so the later of
 * the two loads is the one that fires. The screen state is shared by every listener:
 * selectedOption, payChannel and selectedCoupon, with amounts kept in fen.
 */
package com.galtavex.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtavex.kwhttp.image.ImageLoader;
import com.galtavex.sdk.data.CountResult;
import com.galtavex.sdk.data.Coupon;
import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.ExchangeRate;
import com.galtavex.sdk.data.PayChannel;
import com.galtavex.sdk.data.PayConfig;
import com.galtavex.sdk.data.PayRequest;
import com.galtavex.sdk.data.PriceInfo;
import com.galtavex.sdk.data.RechargeConfig;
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

public class PayRechargeActivity extends BasePayActivity {

    /**
     * Stays null until the recharge info request succeeds, and onClickSubmit refuses to pay while
     * it is null.
     */
    private RechargeConfig rechargeInfo;
    private TextView submitView;
    /**
     * Holds a whole-number yuan amount; readAmountInput turns it into fen.
     */
    @ConditionalVisible(key = "RECHARGE_CUSTOM_AMOUNT") EditText amountInput;
    private TextView couponCountView;
    private TextView couponDescView;
    private @ConditionalVisible(key = "COUPON_USE") RelativeLayout couponLayout;
    /**
     * Last coupon count returned by the server, shown while no coupon is chosen.
     */
    private int couponCount;
    /**
     * Set from the coupon picker result and cleared by resetCouponState whenever the amount source
     * changes, so a coupon picked for one amount is never sent with another.
     */
    private Coupon selectedCoupon;
    /**
     * Keeps pointing at the last preset option even after custom input deselects it; the option's
     * selected flag tells getPayAmount which amount source is active.
     */
    RechargeConfig.RechargeOption selectedOption;
    BaseAdapter optionAdapter;
    /**
     * Order id taken from the "cp_order_id" extra and passed into every PayRequest built here.
     */
    private String orderId;

    public static void start(Context context, String cpOrderId) {
        Intent i = new Intent(context, PayRechargeActivity.class);
        i.putExtra("cp_order_id", cpOrderId);
        context.startActivity(i);
    }

    /**
     * Drops the chosen coupon, restores the "available" count text and shows the locally known
     * amount (-1 asks showPayAmount to use getPayAmount); no server call is made here.
     */
    final void resetCouponState() {
        selectedCoupon = null;
        couponCountView.setText(String.valueOf(couponCount));
        couponDescView.setText("张可用");
        showPayAmount(-1);
    }

    // (X100) 分
    private long readAmountInput() {
        // Empty text yields 0, and text that fails to parse is logged and also yields 0, so for
        // example "25" gives 2500 fen and "" gives 0.
        long inputValue = 0L;
        try {
            if (amountInput.getText().length() > 0) {
                inputValue = Long.parseLong(amountInput.getText().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputValue * 100;
    }

    /**
     * Boxed on purpose: null means no coupon, so buildSimplePayOrder can skip setting the id.
     */
    private Long getSelectedCouponId() {
        return selectedCoupon == null ? null : selectedCoupon.getCouponId();
    }

    /**
     * Takes fen. A negative argument means no server price is at hand, so the local amount from
     * getPayAmount is shown instead.
     */
    private void showPayAmount(long amount) {
        if (amount < 0) {
            amount = getPayAmount();
        }
        if (amount >= 0) {
            submitView.setText(String.format("立即支付¥%s", AmountFormat.format(amount, false)));
        }
    }

    @Override
    protected final int getLayoutId() {
        return ResourceUtils.getLayoutId(this, "kw_pay_recharge");
    }

    /**
     * Wires the header, coupon row and field references, reads the order id, and only then starts
     * the recharge info request, because its callbacks build orders with orderId.
     */
    @Override
    protected final void initView() {
        findViewByName("tvBack").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPay();
            }
        });
        findViewByName("tvChargeHistory").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayRechargeActivity.this, BuyHistoryActivity.class));
            }
        });
        couponLayout = findViewByName("coupon");
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon picker gets a PayRequest that carries the channel code, so no picker
                // opens until a channel exists.
                if (payChannel == null) {
                    ToastUtils.show("请选择支付选项");
                } else {
                    // The coupon the user chooses comes back through onActivityResult.
                    CouponActivity.start(PayRechargeActivity.this, buildSimplePayOrder(payChannel.getCode(), getPayAmount(), orderId));
                }
            }
        });
        amountInput = findViewByName("edInput");
        couponCountView = findViewByName("couponCount");
        couponDescView = findViewByName("couponCountDesc");
        submitView = findViewByName("btnSubmit");
        orderId = getIntent().getStringExtra("cp_order_id");
        requestPayRechargeInfo();
    }

    /**
     * Sends the current channel, amount and coupon to the server and only updates the count text.
     * It leaves selectedCoupon alone, so a chosen coupon's discount label may be replaced by the
     * count.
     */
    private void requestCouponCount() {
        if (payChannel != null && selectedOption != null) {
            PayRequest simplePayOrder = buildSimplePayOrder(payChannel.getCode(), getPayAmount(), orderId);
            Logger.log("PayRechargeActivity", "requestCouponCount|" + simplePayOrder);
            getMainApi().getPayCouponCount(simplePayOrder).enqueue(getClass().getName(),
                    new ResponseCallback<CountResult>(getRefreshStatus()) {
                        @Override
                        protected final void onSuccess(CountResult data) {
                            super.onSuccess(data);
                            couponCount = data.getCount();
                            couponCountView.setText(String.valueOf(couponCount));
                        }
                    });
        }
    }

    /**
     * A selected preset wins over the input field. Example: with a selected preset of 3000 fen the
     * result is 3000; after tapping the field deselects it, input "50" gives 5000.
     */
    private long getPayAmount() {
        if (selectedOption != null && selectedOption.isSelected()) {
            return selectedOption.getMoney();
        }
        return readAmountInput();
    }

    /**
     * The server computes the payable price from channel, amount and coupon, and the result
     * replaces the button text. It is called after each load, after a channel click and after a
     * coupon is picked.
     */
    final void requestPriceCalculation() {
        if (payChannel != null && selectedOption != null) {
            PayRequest simplePayOrder = buildSimplePayOrder(payChannel.getCode(), getPayAmount(), orderId);
            getMainApi().getCalculationOrderPriceSubmit(simplePayOrder).enqueue(getClass().getName(),
                    new ResponseCallback<PriceInfo>(getRefreshStatus()) {
                        @Override
                        protected final void onSuccess(PriceInfo data) {
                            super.onSuccess(data);
                            if (data != null) {
                                showPayAmount(data.getPayablePrice());
                            }
                        }
                    });
        }
    }

    @Override
    protected final void onPayDataLoaded(PayConfig data) {
        final List<PayChannel> list = data.getOptions();
        ListView listView = findViewByName("listView");
        // With channels present, the first one is preselected and becomes payChannel; otherwise a
        // toast is shown and payChannel stays as it was.
        if (null != list && list.size() > 0) {
            list.get(0).setSelected(true);
            selectedChannelIndex = 0;
            payChannel = list.get(selectedChannelIndex);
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
                    ViewGroup itemView;
                    // Reuses the recycled row when given, so each row is inflated only once.
                    if (convertView == null) {
                        itemView = (ViewGroup) LayoutInflater.from(PayRechargeActivity.this).inflate(ResourceUtils.getLayoutId(PayRechargeActivity.this, "kw_item_pay_method"), parent, false);
                    } else {
                        itemView = (ViewGroup) convertView;
                    }
                    ImageView iconView = itemView.findViewById(ResourceUtils.getViewId(PayRechargeActivity.this, "ivIcon"));
                    TextView titleView = itemView.findViewById(ResourceUtils.getViewId(PayRechargeActivity.this, "tvTitle"));
                    ImageView checkView = itemView.findViewById(ResourceUtils.getViewId(PayRechargeActivity.this, "ivSelect"));

                    PayChannel item = list.get(position);
                    // Uses a bundled icon when the channel has no icon URL, and loads the remote
                    // image otherwise.
                    if (TextUtils.isEmpty(item.getIconUrl())) {
                        iconView.setImageResource(getPayIconRes(item));
                    } else {
                        ImageLoader.getInstance().load(AppUtils.getApiUrl(item.getIconUrl()), iconView);
                    }
                    titleView.setText(item.getName());
                    checkView.setImageResource(getCheckIconRes(item.isSelected()));
                    return itemView;
                }
            };
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears the old channel's flag before moving the index, so only one channel
                    // is ever marked selected.
                    list.get(selectedChannelIndex).setSelected(false);
                    selectedChannelIndex = position;
                    payChannel = list.get(position);
                    payChannel.setSelected(true);
                    adapter.notifyDataSetChanged();

                    // Native channels get a plugin check here for early feedback. The result is
                    // ignored, and onClickSubmit checks again before paying.
                    if (isNativePayChannel(payChannel.getCode())) {
                        checkPluginInstalled(getPayConfig().getPayPluginInfo(), payChannel.getCode());
                    }

                    // The payable price can depend on the channel, so it is recalculated on every
                    // channel change.
                    requestPriceCalculation();
                }
            });
            /*
             * ListView根据条目数计算高度
             */
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int count = list.size();
            // Sets a fixed height equal to all rows plus the dividers between them, so every
            // channel shows at once. Example: 3 channels give 3 × 65dp + 2 divider heights.
            params.height = count * ResourceUtils.dp2px(AppContext.context, 65) + (count - 1) * listView.getDividerHeight();
            listView.setLayoutParams(params);
        } else {
            ToastUtils.show(ResourceUtils.getString(this, "kw_pay_way_empty"));
        }
        // Runs even when no channel loaded; the guards inside make both requests no-ops in that
        // case.
        requestPriceCalculation();
        if (VisibilityUtils.isSwitchEnabled("COUPON_USE")) {
            requestCouponCount();
        }
    }

    /**
     * Called from initView and again from resetLoadCount. Each success rebuilds the grid adapter
     * and its listeners.
     */
    private void requestPayRechargeInfo() {
        getMainApi().payRechargeInfo().enqueue(getClass().getName(), new ResponseCallback<RechargeConfig>(getDataStatus()) {

            @Override
            protected final void onSuccess(RechargeConfig data) {
                super.onSuccess(data);
                rechargeInfo = data;
                final List<RechargeConfig.RechargeOption> list = data.getRechargeOptions();
                if (null != list && list.size() > 0) {
                    // Preselects the first option; selectOption also resets the coupon state.
                    selectOption(list.get(0));
                    GridView gridView = findViewByName("gridView");
                    final int size = list.size();
                    optionAdapter = new BaseAdapter() {

                        @Override
                        public int getCount() {
                            return size;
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
                            ViewGroup itemView = null;
                            if (convertView == null) {
                                itemView = (ViewGroup) LayoutInflater.from(PayRechargeActivity.this).inflate(ResourceUtils.getLayoutId(PayRechargeActivity.this, "kw_item_recharge_select"), parent, false);
                            } else {
                                itemView = (ViewGroup) convertView;
                            }


                            TextView coinView = itemView.findViewById(ResourceUtils.getViewId(PayRechargeActivity.this, "tvKwIcon"));
                            TextView moneyView = itemView.findViewById(ResourceUtils.getViewId(PayRechargeActivity.this, "tvMoney"));
                            RechargeConfig.RechargeOption item = list.get(position);
                            // Selected cells use white text on the submit-button background, and
                            // the other cells use the dark text colour on the unselected
                            // background.
                            int selectColor = ResourceUtils.getColor(AppContext.context, "kw_color_333333");
                            if (item.isSelected()) {
                                selectColor = Color.WHITE;
                            }
                            coinView.setText(item.getCoin() + ResourceUtils.getString(PayRechargeActivity.this, "kw_coin"));
                            moneyView.setText("(" + AmountFormat.format(item.getMoney(), false) + ResourceUtils.getString(PayRechargeActivity.this, "kw_yuan") + ")");
                            coinView.setTextColor(selectColor);
                            moneyView.setTextColor(selectColor);
                            String drawable = "kw_recharge_unselect_bg";
                            if (item.isSelected()) {
                                drawable = "kw_submit_btn_bg";
                            }
                            itemView.setBackgroundResource(ResourceUtils.getDrawableId(AppContext.context, drawable));
                            return itemView;
                        }
                    };
                    // Three columns; the row count computed below assumes the same value in col.
                    gridView.setNumColumns(3);
                    gridView.setAdapter(optionAdapter);
                    gridView.setHorizontalSpacing(ResourceUtils.dp2px(AppContext.context, 10));
                    gridView.setVerticalSpacing(ResourceUtils.dp2px(AppContext.context, 10));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Takes the option from the adapter, marks it selected and redraws the
                            // grid. If the custom field has focus, its focus and the keyboard are
                            // dropped.
                            selectOption((RechargeConfig.RechargeOption) parent.getItemAtPosition(position));
                            optionAdapter.notifyDataSetChanged();
                            if (amountInput != null && amountInput.hasFocus()) {
                                Logger.log("Focus", "onItemClick|hasfocus");
                                amountInput.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                            }
                            // Moving focus to the tapped cell keeps it off the input field, whose
                            // focus listener would otherwise deselect the option again.
                            view.requestFocus();
                            resetCouponState();
                        }

                    });
                    // Row count is size divided by 3, rounded up. Example: 7 options give 7 % 3 =
                    // 1, (7 − 1) / 3 = 2, and 1 more row for the remainder, so 3 rows.
                    int col = 3;
                    int number = 0;
                    int row = 0;
                    number = size % col;
                    row = size - number;
                    row = row / col;
                    if (number > 0) {
                        row++;
                    }
                    int margin = ResourceUtils.dp2px(AppContext.context, 10);
                    ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
                    // Inflates a spare cell and measures it with a near-unbounded AT_MOST spec to
                    // learn its natural height, since the grid cells are not laid out yet.
                    View temp = LayoutInflater.from(PayRechargeActivity.this).inflate(ResourceUtils.getLayoutId(AppContext.context, "kw_item_recharge_select"), null);
                    temp.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
                    int gridviewItemHeight = temp.getMeasuredHeight();

                    // Adds one 10dp spacing per row, the last included. Example: 3 rows of 40px
                    // cells with 30px spacing give 3 × 70 = 210px.
                    layoutParams.height = row * (margin + gridviewItemHeight);
                    gridView.requestLayout();
                    // Tapping the field switches the amount source to custom input by clearing the
                    // preset's flag, and any coupon is dropped.
                    amountInput.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (selectedOption != null && optionAdapter != null) {
                                selectedOption.setSelected(false);
                                optionAdapter.notifyDataSetChanged();
                            }
                            resetCouponState();
                        }
                    });

                    // Gaining focus has the same effect as a tap, which covers focus arriving
                    // without a click, such as through the keyboard.
                    amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            Logger.log("Focus", "onFocusChange|hasfocus|" + hasFocus);
                            if (hasFocus) {
                                if (selectedOption != null && optionAdapter != null) {
                                    selectedOption.setSelected(false);
                                    optionAdapter.notifyDataSetChanged();
                                }
                                resetCouponState();
                            }
                        }
                    });

                    amountInput.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Clearing the field falls back to the last preset: selectedOption was
                            // set at load time, so it is non-null here, and selectOption reselects
                            // it before the keyboard closes.
                            if (s.length() == 0) {
                                selectOption(selectedOption);
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                                optionAdapter.notifyDataSetChanged();
                                amountInput.clearFocus();
                            }
                            // Any edit changes the amount, so the coupon is dropped and the local
                            // amount is shown again.
                            resetCouponState();
                        }
                    });


                } else {
                    ToastUtils.show(ResourceUtils.getString(PayRechargeActivity.this, "kw_amount_empty"));
                }
                // Account name and balance are filled even when no recharge options came back.
                TextView account = findViewByName("tvAccount");
                account.setText(DataStore.getUser().getName());
                TextView balance = findViewByName("tvBalance");
                balance.setText(AmountFormat.format(DataStore.getUser().getBalance()));
                TextView ratioView = findViewByName("tvRatio");
                // The exchange-rate line is shown only when the server sent a rate, and hidden
                // otherwise.
                if (rechargeInfo != null && rechargeInfo.getRate() != null) {
                    ExchangeRate rate = rechargeInfo.getRate();
                    String rmb = AmountFormat.format(rate.getRmb());
                    String coin = AmountFormat.format(rate.getKwCoin());
                    ratioView.setText(rmb + ResourceUtils.getString(PayRechargeActivity.this, "kw_yuan") + "=" + coin + ResourceUtils.getString(PayRechargeActivity.this, "kw_kwcoin"));
                    ViewUtils.show(ratioView);
                } else {
                    ViewUtils.hide(ratioView);
                }

                // Now that an option exists, this fires if a channel is already loaded.
                requestPriceCalculation();

                if (VisibilityUtils.isSwitchEnabled("COUPON_USE")) {
                    requestCouponCount();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with result code 2 is treated as a coupon picker answer; a null
        // coupon in it restores the count display.
        if (requestCode == 1 && resultCode == 2) {
            //有数据返回
            selectedCoupon = data.getParcelableExtra("key_coupon_select");
            if (selectedCoupon != null) {
                // Shows the coupon's discount, and the price request that follows sends the coupon
                // id so the server returns the reduced price.
                couponCountView.setText("已优惠" + CouponActivity.formatPrice(selectedCoupon.getMoney()) + "元");
                couponDescView.setText("");
            } else {
                couponCountView.setText(String.valueOf(couponCount));
                couponDescView.setText("张可用");
            }
            requestPriceCalculation();
        }
    }

    /**
     * Checks run in order: tap interval, loaded data, plugin for native channels, then the minimum
     * amount. Only then is the old pay view released and a new order built.
     */
    public void onClickSubmit(View view) {
        if (!checkClickInterval()) {
            return;
        }
        if (null == rechargeInfo || payChannel == null) {
            ToastUtils.show(ResourceUtils.getString(PayRechargeActivity.this, "kw_data_exception"));
            return;
        }
        String channel = payChannel.getCode();

        if (isNativePayChannel(channel)) {
            if (!checkPluginInstalled(super.getPayConfig().getPayPluginInfo(), payChannel.getCode())) {
                return;
            }
        }
        long money = getPayAmount();
        // The minimum is 1000 fen, which is 10 yuan; for example, custom input "9" gives 900 and
        // is rejected.
        if (money < 1000) {
            ToastUtils.show("金额不能少于10元");
            return;
        }

        releasePayView();
        PayRequest simplePayOrder = buildSimplePayOrder(channel, money, orderId);

        // Named channel codes are matched exactly first, and any other native channel falls
        // through to the plugin view.
        if ("KWAlipayNative".equals(channel)) {
            showAlipayPayView(simplePayOrder);
        } else if ("YiJieAlipayH5".equals(channel) || "YiJieWechatH5".equals(channel)) {
            showH5PayView(simplePayOrder);
        } else if ("HuiFuBaoWechatH5".equals(channel)) {
            showWebPayView(simplePayOrder);
        } else if (isNativePayChannel(channel)) {
            showPluginPayView(simplePayOrder);
        } else {
            ToastUtils.show(ResourceUtils.getString(PayRechargeActivity.this, "kw_unsupport_pay_way"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys any pay view still open so it does not outlive the activity.
        if (payView != null) {
            payView.destroy();
        }
    }

    /**
     * Clears the previous option's flag before flagging the new one, so at most one option is
     * selected. Passing the current option again simply keeps it selected, which the empty-input
     * handler and notifyPayFailed rely on.
     */
    public final void selectOption(RechargeConfig.RechargeOption option) {
        if (selectedOption != null) {
            selectedOption.setSelected(false);
        }
        selectedOption = option;
        option.setSelected(true);
        resetCouponState();
    }

    /**
     * Every request built here, whether price, count, coupon list or order, carries the chosen
     * coupon id when there is one, so they all describe the same purchase.
     */
    @Override
	protected final PayRequest buildSimplePayOrder(String channelCode, long money, String accountOrderId) {
        PayRequest simplePayOrder = super.buildSimplePayOrder(channelCode, money, accountOrderId);
        if (getSelectedCouponId() != null) {
            simplePayOrder.setCouponId(getSelectedCouponId());
        }
        return simplePayOrder;
    }

    @Override
	protected final void notifyPayFailed(int errorCode, String errorMsg) {
        super.notifyPayFailed(errorCode, errorMsg);
        if (selectedOption != null && selectedOption.isSelected()) {
            selectOption(selectedOption);
        } else {
            resetCouponState();
        }
        if (VisibilityUtils.isSwitchEnabled("COUPON_USE")) {
            requestCouponCount();
        }
    }

    @Override
    public final String getPayType() {
        return "KWCoin";
    }

    @Override
    public final void resetLoadCount() {
        super.resetLoadCount();
        requestPayRechargeInfo();
        loadPayMethods();
    }

}
