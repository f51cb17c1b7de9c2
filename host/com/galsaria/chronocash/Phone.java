/*
 * Boots Startup under Robolectric and stands in as its window's SurfaceHolder. launch builds the
 * activity. giveSurface makes the bitmaps and calls the canvas's surface callbacks, which start
 * its render thread. That thread draws through lockCanvas into back, and unlockCanvasAndPost
 * copies each frame to front and counts it, which waitTicks watches. tick instead runs frames on
 * the test thread over a single bitmap with no render thread. Bitmap replacement, the post copy
 * and screenshot all hold the Phone's own monitor.
 */
package com.galsaria.chronocash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsaria.game.ArcadeCanvas;
import com.galsaria.twitter.OAuthVerify;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import twitterstandin.TwitterStandIn;

/**
 * The host's part, not the game's: plays a phone for Startup under Robolectric. It plays the media
 * service, launches the activity through its lifecycle, and is the window's surface: a bitmap of a
 * phone's size, in the orientation the game asks for. Frames come from the game's own render
 * thread, or one at a time from tick() where a test wants them in step.
 */
public final class Phone implements SurfaceHolder {
	public final ActivityController<Startup> controller;
	public final Startup activity;
	public final myCanvas canvas;
	/**
	 * back is drawn into through drawing; front keeps the last posted frame for screenshot. They
	 * are two bitmaps after giveSurface and one shared bitmap after tick's own setup, where no
	 * copy is needed.
	 */
	private Bitmap back, front;
	private Canvas drawing;
	private int width, height;
	/**
	 * Bumped on the render thread in unlockCanvasAndPost and read on the test thread by waitTicks,
	 * so it is volatile.
	 */
	private volatile int frames;

	private Phone() {
		TwitterStandIn.start();
		// Every media source reports a 60000 ms length and no preparation delay, so
		// ShadowMediaPlayer can prepare the game's sounds and music.
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Must come before buildActivity: ArcadeCanvas reads this feature once in its constructor
		// and then routes touches to MultiTouchThread.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		controller = Robolectric.buildActivity(Startup.class).setup();
		activity = controller.get();
		canvas = activity.canvas;
		// With the canvas focused, key events sent through the activity reach
		// ArcadeCanvas.onKeyDown and onKeyUp.
		canvas.requestFocus();
		// Runs what is still queued on the main looper after setup, so the caller starts from a
		// settled activity.
		idle();
	}

	public static Phone launch() {
		return new Phone();
	}

	/** Gives the canvas a surface as the window does, sized for the requested orientation. */
	public void giveSurface() {
		// Portrait gives 480×800; any other requested orientation gives 800×480.
		boolean portrait = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		width = portrait ? 480 : 800;
		height = portrait ? 800 : 480;
		// A repeat call first destroys the old surface, which joins the render thread, so no frame
		// is drawn into a bitmap while it is being replaced.
		if (back != null) canvas.surfaceDestroyed(this);
		// Same lock as unlockCanvasAndPost and screenshot, which touch front under it.
		synchronized (this) {
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			front = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			drawing = new Canvas(back);
		}
		// surfaceChanged stops any old render thread, records the size and starts a new one that
		// draws through this holder.
		canvas.surfaceCreated(this);
		canvas.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
	}

	public void removeSurface() {
		canvas.surfaceDestroyed(this);
	}

	/** Waits for n frames of the render thread, running the main thread's work meanwhile. */
	public void waitTicks(int n) {
		// The count is relative to frames already posted. The deadline allows 200 ms a frame plus
		// five seconds: waitTicks(2) gives up after 5400 ms even if no frame comes.
		int until = frames + n;
		long deadline = System.currentTimeMillis() + 200L * n + 5000;
		while (frames < until && System.currentTimeMillis() < deadline) {
			idle();
			// Each pass also rebuilds the surface if the game changed its requested orientation
			// meanwhile.
			followOrientation();
			sleep(5);
		}
		// One last idle runs main-thread work posted by the final frame.
		idle();
	}

	/** Without a surface: n frames in step, as the render thread draws them. */
	public void tick(int n) {
		// Only when no surface was ever given. One 800×480 bitmap serves as both back and front,
		// and the size is set straight on the canvas, so surfaceChanged is never called and no
		// render thread starts.
		if (back == null) {
			width = 800;
			height = 480;
			back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			front = back;
			drawing = new Canvas(back);
			canvas.surfaceWidth = width;
			canvas.surfaceHeight = height;
		}
		for (int i = 0; i < n; i++) {
			// Wraps after 1000 back to 0.
			ArcadeCanvas.frameCount = (ArcadeCanvas.frameCount + 1) % 1001;
			ArcadeCanvas.drawCanvas = drawing;
			// Same choice as the render thread makes: onRender in stageMode 43, onTick otherwise.
			if (canvas.stageMode == 43) canvas.onRender();
			else canvas.onTick();
			// Main-thread work the frame posted, such as a dialog to show, runs before the next
			// frame.
			idle();
		}
	}

	/** A real pause: Robolectric's SystemClock.sleep only moves its own clock. */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, since the catch cleared it, so callers can still see
			// it.
			Thread.currentThread().interrupt();
		}
	}

	public static void idle() {
		// Runs the main looper's tasks that are due on Robolectric's clock; posted work runs only
		// when this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void followOrientation() {
		boolean portrait = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		// A mismatch rebuilds the surface. Example: portrait is requested on an 800×480 surface,
		// height > width is false, so giveSurface makes it 480×800.
		if (portrait != (height > width)) giveSurface();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now; the trailing 0 is the meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Sent to the canvas directly, so it reaches ArcadeCanvas.onTouchEvent without the
		// activity's window.
		canvas.dispatchTouchEvent(event);
		// The event returns to MotionEvent's pool, so no handler may keep it past dispatch.
		event.recycle();
	}

	public void key(int action, int keyCode) {
		// Sent through the activity so it reaches the focused canvas, as a hardware key would.
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	/** Clicks the button with this text on a showing dialog, newest first; false if none has it. */
	public boolean click(String text) {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			// Dismissed dialogs stay in the shown list, so only those still showing are searched.
			View button = shown.get(i).isShowing() ? find(shown.get(i).getWindow().getDecorView(), text) : null;
			if (button != null) {
				button.performClick();
				idle();
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the tree depth first and returns the first clickable TextView whose text equals the
	 * given string. contentEquals compares with any CharSequence, styled text included. A Button
	 * counts, since it is a TextView.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	public Intent nextStartedActivity() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Runs the sign-in activity the game started, playing the browser: it follows the sign-in page
	 * the web view loaded and hands the page's redirect to the web view's client.
	 */
	public static OAuthVerify signIn(Intent intent) throws IOException {
		// setup runs the activity to resumed; its onCreate starts the request-token thread.
		OAuthVerify verify = Robolectric.buildActivity(OAuthVerify.class, intent).setup().get();
		// The web view is the content frame's only child, because OAuthVerify sets it as its whole
		// content view.
		WebView webView = (WebView) ((ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
		ShadowWebView web = shadowOf(webView);
		// Under Robolectric the web view records URLs instead of loading them. The wait ends once
		// one is recorded, or once the activity finishes because no request token came.
		waitFor(() -> web.getLastLoadedUrl() != null || verify.isFinishing());
		if (verify.isFinishing()) return verify;
		// Redirects are turned off, so the sign-in page's Location header is read rather than
		// followed.
		HttpURLConnection page = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String next = page.getHeaderField("Location");
		page.disconnect();
		// Passing the redirect to the web view's client plays the browser going there. Without a
		// Location header nothing is passed, and the next wait runs its full thirty seconds unless
		// the activity finishes by itself.
		if (next != null) web.getWebViewClient().shouldOverrideUrlLoading(webView, next);
		waitFor(verify::isFinishing);
		return verify;
	}

	/** Runs the main thread's work until the condition holds, thirty seconds at most. */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Sleeping first gives worker threads, such as OAuthVerify's, real time to post back
			// before the main looper runs.
			sleep(10);
			idle();
		}
	}

	public void screenshot(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			// front changes only under this lock, so the PNG holds one whole posted frame.
			synchronized (this) {
				front.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	public String status() {
		return "stageMode=" + canvas.stageMode + " menuState=" + canvas.menuState + " score="
				+ myCanvas.hero.score + " lives=" + myCanvas.hero.lives;
	}

	@Override
	public Canvas lockCanvas() {
		// Returns the same Canvas over back every time, with no lock and no clearing, so each
		// frame draws over the last. It is null until giveSurface or tick sets it.
		return drawing;
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return drawing;
	}

	@Override
	public void unlockCanvasAndPost(Canvas posted) {
		synchronized (this) {
			// Copies the finished back frame into front. The copy is skipped when both are one
			// bitmap, as after tick's setup.
			if (front != back) new Canvas(front).drawBitmap(back, 0, 0, null);
		}
		// Counted after the copy, so a waiter that sees the new count can already screenshot that
		// frame.
		frames++;
	}

	@Override
	public Rect getSurfaceFrame() {
		// The size chosen by giveSurface or tick; 0×0 before either.
		return new Rect(0, 0, width, height);
	}

	@Override
	public Surface getSurface() {
		return null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	/**
	 * Callbacks are not kept, because giveSurface and removeSurface call the canvas's surface
	 * methods themselves.
	 */
	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}
}
