/*
 * Intercepts WebView navigation to the callback scheme. Such a URL is parsed and handed to
 * OAuthVerify.handleCallback instead of being loaded. Any other URL returns false, so the WebView
 * loads it.
 */
package com.galsaria.twitter;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class OAuthWebViewClient extends WebViewClient {
   final OAuthVerify verify;
   
   OAuthWebViewClient(OAuthVerify verify) {
      this.verify = verify;
   }
   
   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean handled = false;
      if(url.startsWith("chronocash-twitter://callback")) {
         Uri uri = Uri.parse(url);
         OAuthVerify.handleCallback(this.verify, uri);
         handled = true;
      }

      return handled;
   }
}
