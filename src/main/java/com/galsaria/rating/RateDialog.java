package com.galsaria.rating;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class RateDialog {
	/**
	 * Creates a dialog that asks the user if they want to rate the app.
	 * 
	 * @param context
	 *            The context to use to create the dialog.
	 * @param editor
	 *            This should be the SharedPreferences.Editor used to store the
	 *            flag to determine if the dialog should be shown.
	 */
	public static void show(Context context,
			final SharedPreferences.Editor editor) {
		// Builds the whole dialog in code. A message sits above three stacked buttons: rate,
		// remind later (dismiss only), and decline (stores the flag).
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate Chrono&Cash");

		LinearLayout linearlayout = new LinearLayout(context);
		linearlayout.setOrientation(LinearLayout.VERTICAL);

		TextView textview = new TextView(context);
		textview.setText("If you enjoy using Chrono&Cash, please take a moment to rate it. Thanks for your support!");
		// TextView.setWidth takes pixels, not density-independent units.
		textview.setWidth(240);
		textview.setPadding(4, 0, 4, 10);
		linearlayout.addView(textview);

		Button button = new Button(context);
		button.setText("Rate Chrono&Cash");
		button.setOnClickListener(new RateListener(context, dialog));
		linearlayout.addView(button);

		button = new Button(context);
		button.setText("Remind me later");
		button.setOnClickListener(new DismissListener(dialog));
		linearlayout.addView(button);

		button = new Button(context);
		button.setText("No, thanks");
		// editor may be null. The decline button then only dismisses the dialog.
		button.setOnClickListener(new NoThanksListener(editor, dialog));
		linearlayout.addView(button);

		dialog.setContentView(linearlayout);
		dialog.show();
	}
}
