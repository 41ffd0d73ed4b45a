/*
 * Adds nothing to LoginDialogActivity; start opens it instead when AppUtils.isXiaomiAndroid9()
 * returns true.
 */
package com.galtavex.sdk.view;

public class Mi8LoginDialogActivity extends LoginDialogActivity {


}
