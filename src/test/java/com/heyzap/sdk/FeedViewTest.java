/*
 * Gives a FeedView three strings through a, lays it out at 480 by 800 in an activity, and checks
 * that it builds one TextView row per item, in order. The adapter q makes each row a
 * simple_list_item_1 text view.
 */
package com.heyzap.sdk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedViewTest {
	@Test
	public void showsOneRowPerItem() {
		ActivityController<android.app.Activity> controller = Robolectric.buildActivity(android.app.Activity.class).setup();
		FeedView feed = new FeedView(controller.get());
		controller.get().setContentView(feed);
		feed.a(Arrays.asList("first", "second", "third"));
		feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		feed.layout(0, 0, 480, 800);
		assertEquals(3, feed.getChildCount());
		assertEquals("third", ((TextView) feed.getChildAt(2)).getText().toString());
	}
}
