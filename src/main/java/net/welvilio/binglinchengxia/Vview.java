/*
 * Plays a cartoon video from an asset on a transparent SurfaceView. When videoPath is set before
 * the surface exists, surfaceCreated opens the asset, builds a fresh MediaPlayer and prepares it
 * asynchronously, and onPrepared starts playback. Completion, loss of the surface, the skip button
 * and MainActivity.onPause all end in stopVideo. stopVideo releases the player, sets the stage's
 * cartoon entry to 2 and saves it, then hands the screen back to the game view.
 */
package net.welvilio.binglinchengxia;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class Vview extends SurfaceView implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	String videoPath = null;

	public Vview(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * Acts only while a player exists, so every call after the first is a no-op. The cartoon slot
	 * is stage / 2; for example, stage 5 writes index 2.
	 */
	void stopVideo() {
		if (mediaPlayer != null) {

			mediaPlayer.release();
			mediaPlayer = null;
			MainActivity.cartoonPlaying = false;
			GameView.cartoonUnlocks[GameView.stage / 2] = 2;
			MainActivity.setVideoVisible(false);
			GameView.setSoundPlaying(48, true);
			GameView.saveCartoon();

		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stopVideo();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		// With a duration of 0 or less playback does not start, and preparation is requested
		// again.
		if (mediaPlayer.getDuration() > 0) {

			mediaPlayer.start();
		} else {

			mediaPlayer.prepareAsync();

		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		if (videoPath != null) {
			try {

				AssetFileDescriptor afd = getResources().getAssets()
						.openFd(videoPath);
				// Any player left from an earlier surface is released before the new one replaces
				// it.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = new MediaPlayer();

				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// The asset descriptor is closed once setDataSource has taken its file descriptor.
				afd.close();
				mediaPlayer.setDisplay(surfaceHolder);

				mediaPlayer.prepareAsync();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Losing the surface ends playback, because the player's display is gone.
		if (mediaPlayer != null) {
			stopVideo();
		}
	}

}
