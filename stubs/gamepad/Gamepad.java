package gamepad;

import com.galsaria.game.ArcadeCanvas;

/**
 * Stand-in for a Bluetooth gamepad's driver: the device can't be had here. It reports through the
 * canvas's controller flags as the driver would; no device answers, so it only ever searches. The
 * pad's buttons arrive as ordinary key events.
 */
public final class Gamepad {
	public Gamepad() {
	}

	public void onResume() {
		ArcadeCanvas.controllerSearching = !ArcadeCanvas.controllerConnected;
	}

	public void onPause() {
		ArcadeCanvas.controllerSearching = false;
	}

	public void exit() {
		ArcadeCanvas.controllerConnected = ArcadeCanvas.controllerPaired = false;
		ArcadeCanvas.controllerSearching = false;
	}
}
