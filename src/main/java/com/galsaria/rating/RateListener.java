/*
 * Click listener for the rating dialog's rate button: it starts a view intent for the market
 * details URI of the app's package, then dismisses the dialog.
 */
package com.galsaria.rating;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this game's store page, where a store can open it, and closes the dialog. The flag is left
 * as it was, so the dialog can come again.
 */
final class RateListener implements View.OnClickListener {
	private final Context context;
	private final Dialog dialog;

	RateListener(final Context context, final Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		// With no app to open a market: URI, startActivity throws ActivityNotFoundException. It is
		// caught so the dialog still closes.
		try {
			this.context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + this.context.getPackageName())));
		} catch (ActivityNotFoundException e) {
		}
		this.dialog.dismiss();
	}
}
