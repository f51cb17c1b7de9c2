/*
 * Feeds hand-built MotionEvents to the static touch handlers and reads the pointer slots they fill
 * on ArcadeCanvas. InputTest also uses event to drive the whole view. A slot holds -1 when its
 * finger is up. The last finger's up clears touchActive and sets inputReady, which the tests clear
 * first to see it set.
 */
package com.galsaria.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlersTest {
	/**
	 * xy holds x,y pairs, one per pointer, and pointer ids are their indexes. Times, meta and
	 * button state, device, edge flags, source and flags are 0, and both precisions are 1.
	 */
	public static MotionEvent event(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void multiTouchKeepsEachFingerInItsSlot() {
		MultiTouchThread.handleMultiTouch(event(MotionEvent.ACTION_DOWN, 10, 20));
		MultiTouchThread.handleMultiTouch(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 10, 20, 300, 40));
		assertEquals(300, ArcadeCanvas.pointerX[1]);
		assertEquals(20, ArcadeCanvas.pointerY[0]);
		assertTrue(ArcadeCanvas.touchActive);
		// Lifting pointer 1 frees only slot 1; finger 0 is still down, so touchActive stays true.
		MultiTouchThread.handleMultiTouch(event(MotionEvent.ACTION_POINTER_UP | (1 << 8), 10, 20, 300, 40));
		assertArrayEquals(new int[] { 10, -1 }, new int[] { ArcadeCanvas.pointerX[0], ArcadeCanvas.pointerX[1] });
		assertTrue(ArcadeCanvas.touchActive);
		ArcadeCanvas.inputReady = false;
		MultiTouchThread.handleMultiTouch(event(MotionEvent.ACTION_UP, 10, 20));
		assertEquals(-1, ArcadeCanvas.pointerX[0]);
		assertFalse(ArcadeCanvas.touchActive);
		assertTrue(ArcadeCanvas.inputReady);
	}

	@Test
	public void singleTouchUsesTheFirstSlotOnly() {
		assertTrue(SingleTouchThread.handleSingleTouch(event(MotionEvent.ACTION_DOWN, 50, 60)));
		assertEquals(50, ArcadeCanvas.pointerX[0]);
		ArcadeCanvas.inputReady = false;
		assertTrue(SingleTouchThread.handleSingleTouch(event(MotionEvent.ACTION_UP, 50, 60)));
		assertEquals(-1, ArcadeCanvas.pointerY[0]);
		assertTrue(ArcadeCanvas.inputReady);
		// The single-touch handler returns false for CANCEL.
		assertFalse(SingleTouchThread.handleSingleTouch(event(MotionEvent.ACTION_CANCEL, 50, 60)));
	}
}
