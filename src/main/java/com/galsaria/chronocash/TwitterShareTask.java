/*
 * Reads the canvas's tweet message, then posts it through TwitterClient on a new thread with
 * Startup's preferences. A TwitterException is swallowed, so a failed post leaves no trace.
 */
package com.galsaria.chronocash;

import com.galsaria.twitter.TwitterClient;

import twitter4j.TwitterException;

/**
 * Posted on the main thread by myCanvas.shareTweet once the stored credentials check out. The
 * post itself is network work, so it runs on a thread of its own.
 */
final class TwitterShareTask implements Runnable {
	private final myCanvas canvas;

	TwitterShareTask(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		// Read on the main thread, when the share actually happens.
		final String text = canvas.tweetMessage;
		// A fresh thread for each share, never joined, so run returns at once and the main thread
		// does not wait on the network.
		new Thread() {
			@Override
			public void run() {
				try {
					TwitterClient.postStatus(Startup.preferences, text);
				} catch (TwitterException e) {
					// a failed share is dropped
				}
			}
		}.start();
	}
}
