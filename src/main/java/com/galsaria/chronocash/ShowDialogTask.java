/*
 * Shows the canvas's dialog field when run, so showing it can be posted to the main thread.
 */
package com.galsaria.chronocash;

/** Shows the What's new dialog built by the canvas. */
final class ShowDialogTask implements Runnable {
	private final myCanvas canvas;

	ShowDialogTask(myCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void run() {
		canvas.dialog.show();
	}
}
