/*
 * Licence-check callback: on refusal it hides the activity's indeterminate progress indicator and
 * shows the activity's dialog 0.
 */
package com.galsaria.chronocash;

import com.google.android.vending.licensing.LicenseCheckerCallback;

/** Answers the licence check: a refusal shows the unlicensed dialog. */
final class LicenseCallback implements LicenseCheckerCallback {
	private final Startup activity;

	/**
	 * The byte argument is not kept.
	 */
	LicenseCallback(Startup activity, byte unused) {
		this.activity = activity;
	}

	@Override
	public void dontAllow() {
		// An answer that arrives after the activity began finishing does nothing.
		if (activity.isFinishing()) return;
		activity.setProgressBarIndeterminateVisibility(false);
		activity.showDialog(0);
	}
}
