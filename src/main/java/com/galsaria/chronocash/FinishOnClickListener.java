/*
 * Dialog click listener that finishes the activity it was built with, whatever button or dialog
 * called it.
 */
package com.galsaria.chronocash;

import android.content.DialogInterface;

/** Quit: closes the game. */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
	private final Startup activity;

	FinishOnClickListener(Startup activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
