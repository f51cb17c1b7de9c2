package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licensing library, which no registry serves: the answer of a licence
 * check.
 */
public interface LicenseCheckerCallback {
	/**
	 * Only dontAllow exists here, where the library's callback also has allow and
	 * applicationError.
	 */
	void dontAllow();
}
