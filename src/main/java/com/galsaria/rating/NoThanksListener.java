package com.galsaria.rating;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/**
 * When clicking on this, it stores a flag to disable the rating dialog.
 */
final class NoThanksListener implements View.OnClickListener {
    private final SharedPreferences.Editor editor;
    private final Dialog dialog;

    NoThanksListener(final SharedPreferences.Editor editor, final Dialog dialog) {
	this.editor = editor;
	this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
	// A null editor is tolerated. The dialog is still dismissed, but nothing is stored.
	if(this.editor != null) {
	    this.editor.putBoolean("dontshowagain", true);
	    // commit writes synchronously on the calling thread.
	    this.editor.commit();
	}
	
	this.dialog.dismiss();
    }
}
