/*
 * ListView whose every constructor applies the same setup through the private a(): focusable
 * items, no dividers, a transparent selector and an s item-click listener. Nothing shows until the
 * public a(List) runs, since only it builds a q over the items and sets it as adapter.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class FeedView extends ListView {
	protected r a;
	private boolean b = true;
	private Bundle c = null;

	public FeedView(Context context) {
		super(context);
		a();
	}

	public FeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		a();
	}

	public FeedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		a();
	}

	private void a() {
		setItemsCanFocus(true);
		setScrollingCacheEnabled(true);
		setVerticalFadingEdgeEnabled(false);
		setOnItemClickListener(new s(this, (byte) 0));
		setDividerHeight(0);
		setSelector(android.R.color.transparent);
	}

	public final void a(List items) {
		this.a = new q(this.getContext(), items);
		this.setFastScrollEnabled(true);
		this.setAdapter((q) this.a);
	}
}
