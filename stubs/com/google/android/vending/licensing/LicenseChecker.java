package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play's licensing library and its licence server, neither of which can be
 * had here. As a server that knows no purchase, it refuses every check, answering on the main
 * thread.
 */
public class LicenseChecker {
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * All three arguments are ignored. The library decodes the key here and throws
	 * IllegalArgumentException on a malformed one.
	 */
	public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.dontAllow();
			}
		});
	}

	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
