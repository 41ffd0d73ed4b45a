/*
 * Recharge data parsed by Gson: a list of coin and money options and an exchange rate. Each option
 * also carries a selection flag that the screen can set.
 */
package com.galtavex.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class RechargeConfig {
    @SerializedName("recharge_option")
    private List<RechargeOption> rechargeOptions;
    @SerializedName("rate")
    private ExchangeRate rate;

    public static final class RechargeOption {
        @SerializedName("coin")
        private int coin;
        @SerializedName("money")
        private long money;
        /**
         * Has no SerializedName; Gson fills it only if the JSON has a matching "selected" key, so
         * it otherwise starts false and changes only through setSelected.
         */
        private boolean selected;

        public final void setSelected(boolean selected) {
            this.selected = selected;
        }

        public final boolean isSelected() {
            return this.selected;
        }

        public final int getCoin() {
            return this.coin;
        }

        public final long getMoney() {
            return this.money;
        }
    }

    public final List<RechargeOption> getRechargeOptions() {
        return this.rechargeOptions;
    }

    public final ExchangeRate getRate() {
        return this.rate;
    }
}
