/*
 * Shares a collected item through OAuthVerify against TwitterStandIn, which points twitter4j's
 * URLs at itself. The first share starts OAuthVerify with the tweet in the tweet_msg extra. Once
 * the token is stored, a second share posts with no activity. start gives one server per class
 * loader, so statuses pile up across tests, and the tests compare sizes, not totals.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galsaria.twitter.OAuthVerify;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import twitterstandin.TwitterStandIn;

/** Sharing a collected item on Twitter, against the stand-in server. */
public class TwitterTest extends GameTest {
	final TwitterStandIn twitter = TwitterStandIn.start();

	/** Opens the collected items, picks the first and touches its panel to share it. */
	void share() {
		canvas.saveData.collectedItems[0] = true;
		toMenu();
		tap(250, 155);
		phone.tick(20);
		tap(190, 20);
		tap(100, 48);
		tap(142, 120);
	}

	@Test
	public void withoutTokensItSignsInFirstThenPostsAtOnce() throws Exception {
		share();
		Intent intent = phone.nextStartedActivity();
		assertEquals(OAuthVerify.class.getName(), intent.getComponent().getClassName());
		String message = intent.getStringExtra("tweet_msg");
		assertTrue(message.contains("Goldenegg"));
		// After sign-in the status is posted, and the stored token has the user id in front of a
		// dash.
		Phone.signIn(intent);
		assertTrue(twitter.statuses().contains(message));
		assertTrue(Startup.preferences.getString("oauth_token", "").contains("-"));

		int posted = twitter.statuses().size();
		tap(142, 120);
		// The post is waited for, not asserted at once, and it must match the first message.
		Phone.waitFor(() -> twitter.statuses().size() > posted);
		assertEquals(message, twitter.statuses().get(posted));
		assertNull(phone.nextStartedActivity());
	}

	@Test
	public void aRefusedSignInStoresAndPostsNothing() {
		int posted = twitter.statuses().size();
		// One refusal is a denial. The other carries a token that was never issued, so the
		// access-token call gets 401 from the server. Either way the activity finishes with no
		// token stored and no status added.
		for (String refusal : new String[] { "chronocash-twitter://callback?denied=1",
				"chronocash-twitter://callback?oauth_token=made-up&oauth_verifier=made-up" }) {
			Intent intent = new Intent(phone.activity, OAuthVerify.class).putExtra("tweet_msg", "no");
			OAuthVerify verify = Robolectric.buildActivity(OAuthVerify.class, intent).setup().get();
			WebView web = (WebView) ((ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
			ShadowWebView shadow = shadowOf(web);
			Phone.waitFor(() -> shadow.getLastLoadedUrl() != null);
			// The WebViewClient must take the callback URL itself instead of letting the WebView
			// load it.
			assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, refusal));
			Phone.waitFor(verify::isFinishing);
			assertTrue(verify.isFinishing());
		}
		assertFalse(Startup.preferences.contains("oauth_token"));
		assertEquals(posted, twitter.statuses().size());
	}
}
