/*
 * Builds and shows at once a one-message alert whose OK button has no listener, so a tap simply
 * dismisses it.
 */
package com.lanvara.poseidon.activity;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A plain message dialog with one button that closes it.
 */
public class MTSimpleDialog {

	public static AlertDialog dialog(Context context, int messageResId) {
		return new AlertDialog.Builder(context).setMessage(messageResId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
