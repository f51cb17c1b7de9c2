/*
 * When run, shows RateDialog with an editor for Startup's preferences, unless the dontshowagain
 * flag is set.
 */
package com.galsaria.chronocash;

import com.galsaria.rating.RateDialog;

/** Posted after the splash: asks for a rating unless "No, thanks" was chosen before. */
final class AppRaterTask implements Runnable {
	private final myCanvas canvas;

	AppRaterTask(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		// A missing flag reads as false, so the dialog shows on a first launch.
		if (Startup.preferences.getBoolean("dontshowagain", false)) return;
		RateDialog.show(canvas.getActivity(), Startup.preferences.edit());
	}
}
