/*
 * Wraps one looping MediaPlayer for tune1; every method checks for null, so after release or a
 * failed create each call does nothing and isReady is false. duck and sync share the volume field,
 * 1 until duck sets 0.6.
 */
package com.galsaria.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.galsaria.chronocash.R;

public final class MusicPlayer {
	private MediaPlayer player;
	float volume = 1f;

	public MusicPlayer(Context context) {
		if (player != null)
			release();

		// MediaPlayer.create returns null on failure, which leaves player null.
		player = MediaPlayer.create(context, R.raw.tune1);
	}

	public final void duck() {
		volume = 0.6f;
		if (player != null && player.isPlaying())
			player.setVolume(volume, volume);
	}

	public final void play() {
		if (player != null) {
			if (player.isPlaying() == false) {
				player.setLooping(true);
				player.start();
			}
		}
	}

	public final boolean isReady() {
		return player != null;
	}

	/**
	 * Applies the current volume, which duck only applies at once while playing.
	 */
	public final void sync() {
		if (player != null)
			player.setVolume(volume, volume);
	}

	public final boolean isPlaying() {
		if (player == null)
			return false;

		return player.isPlaying();
	}

	public final void stop() {
		if (player != null) {
			if (player.isPlaying())
				player.stop();
		}
	}

	public final void pause() {
		if (player != null) {
			if (player.isPlaying())
				player.pause();
		}
	}

	public final void release() {
		try {
			if (player != null) {
				player.stop();
				player.release();
				player = null;
			}
		} catch (Exception e) {
		}
	}

}
