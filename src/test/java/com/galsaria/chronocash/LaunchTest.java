/*
 * Checks what a launch shows and where its buttons lead. The licence dialog appears because the
 * shown LicenseChecker refuses every check, while the game keeps running behind it. The
 * version-info and rating dialogs open once the menu is reached. Dialogs are found through
 * Robolectric's shadows. phone.click is given a button's text, and nextStartedActivity gives the
 * next intent the activity started, or null.
 */
package com.galsaria.chronocash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends GameTest {
	@Test
	public void launchShowsTheUnlicensedDialogWhileTheGameRuns() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Application not licensed", shadowOf(dialog).getTitle().toString());
		assertEquals("Buy", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The game still reaches the main menu (1) while the licence dialog is up.
		toMenu();
		assertEquals(1, canvas.menuState);
	}

	@Test
	public void buyOpensTheStorePageOfThisGame() {
		assertTrue(phone.click("Buy"));
		Intent store = phone.nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galsaria.chronocash", store.getDataString());
	}

	@Test
	public void quitFinishes() {
		assertTrue(phone.click("Quit"));
		assertTrue(phone.activity.isFinishing());
		// Quitting starts no activity at all.
		assertNull(phone.nextStartedActivity());
	}

	@Test
	public void afterTheSplashTheRateAndWhatsNewDialogsShow() {
		toMenu();
		// canvas.dialog is the version-info dialog, and its message view holds
		// R.string.versioninfo.
		assertTrue(canvas.dialog.isShowing());
		assertEquals(phone.activity.getString(R.string.versioninfo),
				((TextView) canvas.dialog.findViewById(android.R.id.message)).getText().toString());
		// Dismissing it brings up the rating dialog next.
		assertTrue(phone.click("Okay!"));
		assertFalse(canvas.dialog.isShowing());
		assertTrue(rateDialog().isShowing());
	}

	@Test
	public void rateOpensTheStorePageAndCloses() {
		toMenu();
		assertTrue(phone.click("Rate Chrono&Cash"));
		assertEquals("market://details?id=com.galsaria.chronocash", phone.nextStartedActivity().getDataString());
		assertFalse(rateDialog().isShowing());
	}

	@Test
	public void rateOnAPhoneWithoutAStoreStillCloses() {
		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity resolves, so the store intent fails; the dialog must close anyway.
		shadowOf(phone.activity.getApplication()).checkActivities(true);
		toMenu();
		assertTrue(phone.click("Rate Chrono&Cash"));
		assertFalse(rateDialog().isShowing());
	}

	@Test
	public void remindLaterOnlyCloses() {
		toMenu();
		assertTrue(phone.click("Remind me later"));
		assertFalse(rateDialog().isShowing());
		assertNull(phone.nextStartedActivity());
		assertFalse(Startup.preferences.getBoolean("dontshowagain", false));
	}

	@Test
	public void noThanksIsRememberedAfterARestart() {
		toMenu();
		assertTrue(phone.click("No, thanks"));
		assertTrue(Startup.preferences.getBoolean("dontshowagain", false));
		// The activity is torn down fully and launched again. Because dontshowagain is stored, the
		// newest rating dialog is still the earlier one, which shows no new one opened.
		phone.controller.pause().stop().destroy();
		Dialog before = rateDialog();
		launch();
		toMenu();
		assertEquals(before, rateDialog());
	}

	/** The newest dialog with the rate button, or null. */
	private static Dialog rateDialog() {
		// AlertDialogs are skipped, so the last other dialog in shown order counts as the rating
		// dialog.
		Dialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (!(d instanceof AlertDialog)) found = d;
		return found;
	}
}
