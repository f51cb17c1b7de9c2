/*
 * Click listener that dismisses the dialog given at construction; RateDialog uses it for its
 * remind-later button.
 */
package com.galsaria.rating;

import android.app.Dialog;
import android.view.View;

/**
 * Simply dismisses the dialog when clicked.
 */
final class DismissListener implements View.OnClickListener {
    private final Dialog dialog;

    DismissListener(final Dialog dialog) {
	this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
	this.dialog.dismiss();
    }
}
