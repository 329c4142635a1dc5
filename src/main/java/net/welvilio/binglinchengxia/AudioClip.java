/*
 * Plays one sound resource through its own MediaPlayer. A playing flag keeps play() from
 * restarting a clip that is already running. A looping flag tells the completion listener to start
 * the clip again.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Wraps one MediaPlayer per resource. Volume is 0.2 per level from GameView.getVolume(), e.g.
 * level 3 gives 0.6.
 */
public class AudioClip {
	public static AudioManager audioManager = null;

	boolean playing = false, looping = false;
	private MediaPlayer player;
	String resourceName;

	public AudioClip(Context context, int res) {

		// The AudioManager is fetched once and shared by every clip.
		if (audioManager == null) {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		}

		resourceName = context.getResources().getResourceName(res);

		// create can return null; every method checks player before use, so a resource that fails
		// to load stays silent.
		player = MediaPlayer.create(context, res);

		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					// Clearing playing lets the next play() start the clip again; a looping clip
					// is restarted at once instead.
					playing = false;
					if (looping) {
						System.out.println("AudioClip loop " + resourceName);
						mp.start();
					}
				}
			});
		}

	}

	public synchronized void play() {
		if (!playing) {
			int vol = GameView.getVolume();
			// At volume 0 play() does nothing and playing stays false.
			if (vol == 0)
				return;
			if (player != null) {
				playing = true;
				player.setVolume(0.2f * vol, 0.2f * vol);
				player.start();
			}
		}
	}

	public void setVolume(int vol) {
		if (player != null) {
			player.setVolume(0.2f * vol, 0.2f * vol);
		}
	}

	/**
	 * Unlike play(), loop() always seeks to 0 and starts, even while already playing or at volume
	 * 0.
	 */
	public synchronized void loop() {
		int vol = GameView.getVolume();
		looping = true;
		if (player != null) {
			playing = true;
			player.setVolume(0.2f * vol, 0.2f * vol);
			player.seekTo(0);
			player.start();
		}
	}

	public synchronized void stop() {
		try {
			looping = false;
			if (player != null) {
				playing = false;
				// Pausing keeps the position, so a later play() resumes from there, while loop()
				// starts from 0.
				player.pause();
			}
		} catch (Exception e) {
			System.err.println("AduioClip::stop "
					+ resourceName + " " + e.toString());
		}
	}
}
