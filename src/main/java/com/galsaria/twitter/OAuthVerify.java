/*
 * Runs an OAuth sign-in. onCreate fetches a request token on a worker thread and loads its
 * authorization page in the WebView on the UI thread. handleCallback, given the callback URL,
 * swaps the token and verifier for an access token on another worker thread. It then stores the
 * pair in Startup.preferences, posts the message and finishes. The first thread writes
 * requestToken and handleCallback reads it, hence volatile. Every path ends in finish.
 */
package com.galsaria.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.galsaria.chronocash.Startup;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Signs the player in to Twitter in a WebView, stores the access token pair in preferences and
 * posts the message it was started with (extra "tweet_msg").
 */
public class OAuthVerify extends Activity {
   String message;
   Twitter twitter;
   volatile RequestToken requestToken;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before setContentView; OAuthChromeClient reports page progress through it.
      requestWindowFeature(Window.FEATURE_PROGRESS);
      this.message = getIntent().getStringExtra("tweet_msg");

      final WebView webView = new WebView(this);
      webView.setWebViewClient(new OAuthWebViewClient(this));
      webView.setWebChromeClient(new OAuthChromeClient(this, this));
      setContentView(webView);

      this.twitter = (new TwitterFactory()).getInstance();
      this.twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");

      // Fetching the request token is a network call, so it runs off the main thread.
      new Thread() {
         @Override
         public void run() {
            String url = null;
            try {
               // Once the player answers, the sign-in page redirects to this callback URL.
               RequestToken token = twitter.getOAuthRequestToken("chronocash-twitter://callback");
               requestToken = token;
               url = token.getAuthorizationURL();
            } catch (TwitterException e) {
               // no request token: nothing to sign in to
            }
            final String authorizationUrl = url;
            // loadUrl and finish must run on the UI thread, so the result is handed back there.
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if(authorizationUrl == null) {
                     // Without an authorization URL there is nothing to show, so the activity
                     // closes having stored nothing.
                     finish();
                  } else {
                     webView.loadUrl(authorizationUrl);
                  }
               }
            });
         }
      }.start();
   }

   /**
    * Called with the callback URL the sign-in page redirects to. Without an oauth_verifier the
    * player refused (Twitter sends "denied" instead), and nothing is stored or posted.
    */
   static void handleCallback(final OAuthVerify verify, Uri uri) {
      final String verifier = uri.getQueryParameter("oauth_verifier");
      final RequestToken token = verify.requestToken;
      // A null token means the token fetch failed or had not yet stored its result; either way
      // there is nothing to exchange.
      if(verifier == null || token == null) {
         verify.finish();
         return;
      }

      // The exchange and the post are network calls, so they run off the main thread.
      new Thread() {
         @Override
         public void run() {
            try {
               AccessToken accessToken = verify.twitter.getOAuthAccessToken(token, verifier);
               // The pair is committed before postStatus is given the same preferences.
               Startup.preferences.edit()
                     .putString("oauth_token", accessToken.getToken())
                     .putString("oauth_token_secret", accessToken.getTokenSecret())
                     .commit();
               TwitterClient.postStatus(Startup.preferences, verify.message);
            } catch (TwitterException e) {
               // refused by the server, or the post failed
            }
            // Finishes whether or not the exchange and post succeeded.
            verify.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  verify.finish();
               }
            });
         }
      }.start();
   }
}
