/*
 * Base SurfaceView for the game. It registers for its own surface's callbacks and keeps one render
 * thread alive for each surface size. It turns touch, trackball and key input into static flags
 * and arrays that the subclass reads. surfaceChanged always stops the old thread before starting a
 * new one, so at most one thread draws. Input state is static, so all instances share it and it
 * outlives the view.
 */
package com.galsaria.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import gamepad.Gamepad;

import java.util.Random;

/**
 * Engine base of the game view. The surface callback runs a RenderThread while the surface
 * exists; the thread calls onTick, or onRender in stageMode 43, once a frame on a locked canvas.
 * Touch goes to the static handlers of MultiTouchThread or SingleTouchThread, keys set the *Held
 * flags that the game reads.
 */
public abstract class ArcadeCanvas extends SurfaceView implements SurfaceHolder.Callback {
	public static Paint paint = new Paint();
	public static Random random = new Random();
	public static Canvas drawCanvas;
	/**
	 * Phone.tick advances it by one a frame and wraps it after 1000.
	 */
	public static int frameCount;

	// touch state, written by the touch handlers; -1 marks a lifted pointer
	public static boolean touchActive, inputReady = true;
	public static float lastTouchX = -1, lastTouchY = -1;
	/**
	 * Ten pointer slots; -1 in both arrays marks a slot empty.
	 */
	public static int[] pointerX = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	public static int[] pointerY = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

	// keys: *Held while down; the game sets *Pending once it has acted on a press
	public static boolean leftHeld, rightHeld, upHeld, downHeld, fireHeld, jumpHeld, actionHeld,
			selectHeld, pauseHeld, homeHeld, startPressed;
	public static boolean leftPending, rightPending, upPending, downPending, firePending,
			jumpPending, actionPending, selectPending, pausePending;
	/** Home and start pause the game while this is set. */
	public static boolean homeReleased = true;

	// gamepad state, as its driver reports it
	public Gamepad gamepad;
	public static boolean controllerConnected, controllerPaired, controllerSearching;

	public Resources resources;
	public SurfaceHolder surfaceHolder;
	public int surfaceWidth, surfaceHeight;
	/**
	 * Starts at 40; while it is still 40, surfaceChanged skips onResize.
	 */
	public int stageMode = 40;
	/** Freezes play while set: the pause screen sets it, resume clears it. */
	public boolean paused;
	/** Set while a hardware keyboard is in use; the game then hides its touch controls. */
	public boolean inputChanged;
	public String versionLabel;
	/**
	 * lastInputTime is updated by every touch, trackball and key event; resetState's five seconds
	 * without input count from it.
	 */
	long startTime, lastTickTime, lastFrameTime, lastInputTime;
	/** Set by the render thread once a second; an intro shows its skip prompt on that tick. */
	public boolean showSkip;

	private Activity activity;
	private RenderThread renderThread;
	private final boolean multiTouch;

	public ArcadeCanvas(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		resources = context.getResources();
		// Read only once, so touch routing is fixed for the view's life and the feature must be
		// declared before the view is built.
		multiTouch = context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
		// The view is its own surface callback; that is how surfaceChanged and surfaceDestroyed
		// below start and stop rendering.
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		lastInputTime = System.currentTimeMillis();
	}

	public abstract void onTick();

	public abstract void onRender();

	public abstract void onUpdate();

	public abstract void onResize();

	public abstract Bundle processBundle(Bundle bundle);

	public abstract void initSound();

	public abstract void playMusic();

	public void setActivity(Activity activity) {
		this.activity = activity;
		// Each attached activity gets a new Gamepad.
		gamepad = new Gamepad();
	}

	public Activity getActivity() {
		return activity;
	}

	/** On the activity's pause: the game stores its state and pauses its music. */
	public void release() {
		// The returned bundle is dropped; only what processBundle does matters here.
		processBundle(new Bundle());
	}

	/** After five seconds without input: drops key holds whose release never arrived. */
	void resetState() {
		// Only the holds are cleared; the pending flags keep their values.
		leftHeld = rightHeld = upHeld = downHeld = fireHeld = jumpHeld = actionHeld = false;
		selectHeld = pauseHeld = homeHeld = startPressed = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The old thread is joined before the size fields change, so it never draws with a
		// half-updated size.
		stopRendering();
		surfaceWidth = width;
		surfaceHeight = height;
		// a new size while the game runs: the game rebuilds its back buffer
		if (stageMode != 40) onResize();
		renderThread = new RenderThread(this, holder);
		renderThread.running = true;
		renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopRendering();
	}

	private void stopRendering() {
		// Nothing to stop before the first surfaceChanged or after an earlier stop.
		if (renderThread == null) return;
		// Clearing running tells the thread to stop, and join waits for it to end, so the holder
		// is no longer drawn after this returns.
		renderThread.running = false;
		try {
			renderThread.join();
		} catch (InterruptedException e) {
		}
		renderThread = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastInputTime = System.currentTimeMillis();
		// Single or multi touch was chosen in the constructor.
		if (multiTouch) return MultiTouchThread.handleMultiTouch(event);
		return SingleTouchThread.handleSingleTouch(event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		lastInputTime = System.currentTimeMillis();
		// A trackball press acts as fire; its release clears fire and its pending flag together.
		if (event.getAction() == MotionEvent.ACTION_DOWN) fireHeld = true;
		if (event.getAction() == MotionEvent.ACTION_UP) fireHeld = firePending = false;
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys that onKey does not map fall through to SurfaceView's default handling.
		return onKey(keyCode, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onKey(keyCode, false) || super.onKeyUp(keyCode, event);
	}

	/** Sets or clears the flag of a key; a release also clears its pending flag. */
	private boolean onKey(int keyCode, boolean down) {
		lastInputTime = System.currentTimeMillis();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			leftHeld = down;
			// "&= down" leaves pending alone on a press and clears it on release, so the key must
			// be let go before the game can take its next press.
			leftPending &= down;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			rightHeld = down;
			rightPending &= down;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			upHeld = down;
			upPending &= down;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			downHeld = down;
			downPending &= down;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
			fireHeld = down;
			firePending &= down;
			break;
		// Back is taken as jump and reported handled, so its default handling never runs while the
		// canvas has focus.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_BUTTON_B:
			jumpHeld = down;
			jumpPending &= down;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_SPACE:
			actionHeld = down;
			actionPending &= down;
			break;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			selectHeld = down;
			selectPending &= down;
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_P:
			pauseHeld = down;
			pausePending &= down;
			break;
		case KeyEvent.KEYCODE_BUTTON_MODE:
			// Home and start have no pending flags.
			homeHeld = down;
			break;
		case KeyEvent.KEYCODE_BUTTON_START:
			startPressed = down;
			break;
		default:
			// Unmapped keys leave inputChanged and every flag as they were.
			return false;
		}
		// Any mapped key marks a hardware keyboard as in use.
		inputChanged = true;
		return true;
	}
}
