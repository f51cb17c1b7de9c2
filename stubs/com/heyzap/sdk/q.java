package com.heyzap.sdk;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** Stand-in for the Heyzap SDK's feed adapter: one plain text row per item it is given. */
final class q extends ArrayAdapter<Object> implements r {
	q(Context context, List items) {
		super(context, android.R.layout.simple_list_item_1, items);
	}
}
