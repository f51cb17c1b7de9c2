package com.heyzap.sdk;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stand-in for the Heyzap SDK's feed click handler, which would open the item in Heyzap's app; that
 * app can't be had, so a click does nothing.
 */
final class s implements AdapterView.OnItemClickListener {
	s(FeedView view, byte unused) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
