/*
 * Uses twitter4j with the OAuth token and secret saved in SharedPreferences, either to post a
 * status or to check that the credentials still work. Each call builds a new Twitter instance with
 * the fixed consumer pair and the stored access token. Missing preferences read as empty strings.
 */
package com.galsaria.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public final class TwitterClient {
   /**
    * Any TwitterException from posting reaches the caller.
    */
   public static void postStatus(SharedPreferences preferences, String status) throws TwitterException {
      String token = preferences.getString("oauth_token", "");
      String tokenSecret = preferences.getString("oauth_token_secret", "");
      AccessToken accessToken = new AccessToken(token, tokenSecret);
      Twitter twitter = (new TwitterFactory()).getInstance();
      twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
      twitter.setOAuthAccessToken(accessToken);
      twitter.updateStatus(status);
   }

   public static boolean verifyCredentials(SharedPreferences preferences) {
      String token = preferences.getString("oauth_token", "");
      String tokenSecret = preferences.getString("oauth_token_secret", "");
      // twitter4j's AccessToken can't be made from a token without the user id before its "-"
      if(token.indexOf('-') < 0) {
         // An empty token from missing preferences fails here, before any network call.
         return false;
      }
      AccessToken accessToken = new AccessToken(token, tokenSecret);
      Twitter twitter = (new TwitterFactory()).getInstance();
      twitter.setOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
      twitter.setOAuthAccessToken(accessToken);
      boolean valid = false;
      try {
         // Only the call's success matters; the returned settings are discarded.
         twitter.getAccountSettings();
         valid = true;
      } catch (TwitterException e) {
         // any failure counts as not verified
      }
      return valid;
   }
}
