package net.welvilio.binglinchengxia;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.SurfaceHolder;

/**
 * Each loop draws GameView.backBuffer to the surface until setRunning(false) is called.
 */
class RenderThread extends Thread {
	private volatile boolean running, redraw;
	private final SurfaceHolder surfaceHolder;
	final GameView gameView;

	public RenderThread(GameView gameView, SurfaceHolder sh) {
		this.gameView = gameView;
		surfaceHolder = sh;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	public void setRedraw(boolean redraw) {
		this.redraw = redraw;
	}

	@Override
	public void run() {
		Canvas canvas;
		// frameTimes[0] starts as the thread start time in milliseconds.
		gameView.frameTimes[0] = System.currentTimeMillis();
		while (running) {
			canvas = null;

			try {
				// lockCanvas gives null while the surface is unavailable; that pass draws nothing
				// and the loop goes on.
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {

					if (canvas != null) {
						// Game state advances only while redraw is set; otherwise the same bitmap
						// is drawn again.
						if (redraw) {

							gameView.tick();

						}
						if (gameView.screenScaleX != 1.0f || gameView.screenScaleY != 1.0f) {
							if (canvas != null)
								canvas.scale(gameView.screenScaleX, gameView.screenScaleY);
						}
						canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
								Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

						// Holds the bitmap's lock so drawing never overlaps other code
						// synchronized on it.
						synchronized (GameView.backBuffer) {

							canvas.drawBitmap(GameView.backBuffer, 0, 0, gameView.paint);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();

			} finally {
				// do this in a finally so that if an exception is thrown
				// during the above, we don't leave the Surface in an
				// inconsistent state
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
