/*
 * Forwards WebView load progress to the host activity, scaling 0..100 by 100 to fit
 * Activity.setProgress's 0..10000 range.
 */
package com.galsaria.twitter;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class OAuthChromeClient extends WebChromeClient {
   final OAuthVerify verify;
   private final Activity activity;
   
   OAuthChromeClient(OAuthVerify verify, Activity activity) {
      this.verify = verify;
      this.activity = activity;
   }
   
   @Override
   public final void onProgressChanged(WebView view, int progress) {
      this.activity.setProgress(progress * 100);
   }
}
