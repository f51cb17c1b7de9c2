/*
 * Activity hosting the game view: onCreate sets a full-screen window, loads SaveData to choose
 * portrait or landscape, finds the myCanvas view and starts a license check whose result goes to
 * LicenseCallback. The lifecycle methods forward to that view: onPause releases it and onResume
 * calls initSound, so each pause is paired with a resume that rebuilds sound, and the gamepad, if
 * present, follows the same calls. onCreateDialog builds the one dialog, offering buy or quit.
 */
package com.galsaria.chronocash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ttInject.adapt.activity.BaseAdaptActivity;

public class Startup extends BaseAdaptActivity {
    private static final byte[] obfuscationSalt = new byte[] { 1, 2, 3,
	    4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
	    17, 18, 19, 20 };

    public myCanvas canvas;
    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;

    private String getVersionName() {
	// Returns "??" when the package info cannot be found.
	String version = "??";
	try {
	    version = getPackageManager().getPackageInfo(this.getPackageName(),
		    0).versionName;
	} catch (PackageManager.NameNotFoundException e) {
	}
	return version;
    }

    /**
     * Static and set in onCreate, so null until the first onCreate runs.
     */
    public static SharedPreferences preferences;

    SaveData config;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.main);
	setVolumeControlStream(AudioManager.STREAM_MUSIC);

	preferences = PreferenceManager.getDefaultSharedPreferences(this);

	config = new SaveData();
	config.load(this, "chronocash");

	// Arcade mode forces portrait; otherwise landscape, either way round from API 9 on.
	if (config.arcadeModeEnabled)
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	else {
	    if (Build.VERSION.SDK_INT >= 9)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // only
										   // avail
										   // from
										   // api9+
	    else
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	// The main layout must contain a myCanvas with id graphics, or this cast fails.
	canvas = (myCanvas) findViewById(R.id.graphics);

	String android_id = Secure.getString(getContentResolver(),
		Secure.ANDROID_ID);
	licenseCallback = new LicenseCallback(this, (byte) 0);
	licenseChecker = new LicenseChecker(
		this,
		new ServerManagedPolicy(
			this,
			new AESObfuscator(obfuscationSalt,
				this.getPackageName(), android_id)),
		"BASE64_PUBLIC_KEY_PLACEHOLDER");

	// Indicate we're in the process of getting validation results from the
	// server.
	this.setProgressBarIndeterminateVisibility(true);

	// checkAccess returns at once; the result arrives later through licenseCallback.
	licenseChecker.checkAccess(licenseCallback);
	// check options for a keyboard so we can handle it
	if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
	    canvas.inputChanged = true;
	else
	    canvas.inputChanged = false;

	canvas.setActivity(this);

	canvas.setKeepScreenOn(true);
	// versionLabel becomes "v" followed by the version name, or "v??" if none was found.
	canvas.versionLabel = "v" + getVersionName();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	// We have only one dialog.
	return new AlertDialog.Builder(this)
		.setTitle(R.string.unlicensed_dialog_title)
		.setMessage(R.string.unlicensed_dialog_body)
		.setPositiveButton(R.string.buy_button, new BuyClickListener(this))
		.setNegativeButton(R.string.quit_button, new FinishOnClickListener(this))
		.create();
    }

    @Override
    protected void onDestroy() {
	// The gamepad exits before the superclass teardown, and the license checker is shut down after
	// it.
	if (canvas.gamepad != null)
	    canvas.gamepad.exit();

	super.onDestroy();
	if (licenseChecker != null)
	    licenseChecker.onDestroy();
    }

    @Override
    protected void onPause() {
	super.onPause();

	// The game is paused only in stageMode 43. release runs on every pause and pairs with initSound in
	// onResume.
	if (canvas.stageMode == 43) {
	    canvas.pauseGame();
	}

	canvas.release();
	if (canvas.gamepad != null)
	    canvas.gamepad.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Sound is recreated on every resume, and the music started straight away in stageMode 42.
	canvas.initSound();
	if (canvas.stageMode == 42) {
	    canvas.playMusic();
	}
	if (canvas.gamepad != null)
	    canvas.gamepad.onResume();
    }

    /**
     * Checkpoint to kill us and resume later
     * */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
	super.onSaveInstanceState(bundle);
	// canvas.processBundle gets the same bundle the framework saves, after the superclass has
	// filled it.
	canvas.processBundle(bundle);
    }

    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

}
