/*
 * Dialog button listener: it starts a view intent for the market details URI of the app's own
 * package, then finishes the activity it was given.
 */
package com.galsaria.chronocash;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** Buy: opens this game's store page, then closes the game. */
final class BuyClickListener implements DialogInterface.OnClickListener {
	private final Startup activity;

	BuyClickListener(Startup activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
		activity.finish();
	}
}
