package com.heyzap.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Heyzap SDK's score submission, which no registry serves and whose service can't
 * be had: it keeps each submitted score and text in order, so that a run can show them.
 */
public final class y {
	public static final List<String> submitted = new ArrayList<String>();

	public static void a(Context context, String score, String text, String levelId) {
		submitted.add(levelId + " " + score + " " + text);
	}
}
