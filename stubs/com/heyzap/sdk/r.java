package com.heyzap.sdk;

/** Stand-in for the Heyzap SDK: the type of FeedView's adapter. */
interface r {
}
