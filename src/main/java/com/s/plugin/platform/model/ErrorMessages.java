/*
 * Static factories that build PlatformError values with fixed result codes: 11 for login, 13 for
 * account switching and 21 for payment. Each message comes from LocaleStrings, except the
 * switch-account text, which is a literal.
 */
package com.s.plugin.platform.model;

import com.s.core.locale.LocaleStrings;
import com.s.core.model.PlatformError;

public final class ErrorMessages extends PlatformError {

	public ErrorMessages(int resultCode, String message) {
		super(resultCode, message);
	}

	public static PlatformError createLoginError() {
		return new ErrorMessages(11, LocaleStrings.getInstance().getString("error_login_fail"));
	}

	public static PlatformError createSwitchAccountError() {
		return new ErrorMessages(13, "帐号切换失败");
	}

	public static PlatformError createDefaultPayError() {
		return new ErrorMessages(21,  LocaleStrings.getInstance().getString("error_pay_fail"));
	}

	public static PlatformError createPayError(String msg) {
		// A null msg falls back to the same localized text as createDefaultPayError, so both pay
		// factories give code 21.
		return new ErrorMessages(21, msg == null? LocaleStrings.getInstance().getString("error_pay_fail"): msg);
	}
}
