/*
 * Dialog click listener that dismisses the canvas's dialog field rather than the DialogInterface
 * passed to onClick.
 */
package com.galsaria.chronocash;

import android.content.DialogInterface;

/** Okay on the What's new dialog. */
final class DismissOnClickListener implements DialogInterface.OnClickListener {
	private final myCanvas canvas;

	DismissOnClickListener(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		canvas.dialog.dismiss();
	}
}
