/*
 * Hosts the game. onCreate sets the layout, registers the payment receiver, resets the static game
 * flags and looks up the game view, the video view and the overlay buttons, in an order that the
 * lookups depend on. Much of the state is static, so other classes such as Vview reach it without
 * an activity reference. Purchases go out through makePayment with requests from
 * PaymentRequestFactory, and their outcome comes back in the two PurchaseCallback methods, which
 * switch to the UI thread before touching the game view. Lifecycle calls start and stop the music,
 * stop any cartoon video and end the analytics session.
 */
package net.welvilio.binglinchengxia;

import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.InputStream;

import mp.MpUtils;
import mp.PaymentActivity;

import net.brisarex.log.Logger;
import net.welvilio.binglinchengxia.pay.BillingReceiver;
import net.welvilio.binglinchengxia.pay.PaymentRequestFactory;
import net.welvilio.binglinchengxia.pay.PaymentType;
import net.welvilio.binglinchengxia.pay.PurchaseCallback;

public class MainActivity extends PaymentActivity implements PurchaseCallback {

	/**
	 * Set in onCreate; the static helpers that go through it do nothing while it is null.
	 */
	static MainActivity instance = null;
	public static boolean initDone = false;
	public static boolean unlockPending = false;
	public static boolean gameStarted = false;

	public static GameView gameView;
	private PaymentRequestFactory paymentManager;

	private BillingReceiver paymentReceiver;
	boolean isPaused = false;
	/**
	 * Vview clears this in stopVideo.
	 */
	public static boolean cartoonPlaying = false;
	static Vview videoView;

	Bitmap skipBitmap;
	static ImageButton skipButton;

	public static boolean mapUnlocked = false;
	public int touchIndex = -1;
	public int touchTarget = -1;

	String statusText = "";
	String messageText = "";
	String titleText = "";

	public static ImageButton fullButton;
	/**
	 * Slot 0 is the button that setAdVisible shows and hides; slots 1 to 4 hold the four layout
	 * buttons, and loadMoreButtons first points slot 0 at the same view as slot 1.
	 */
	public static ImageButton[] moreButtons = new ImageButton[5];

	/**
	 * Repoints slot 0 at slot index + 1 for index 0 to 2, and at slot 4 for any other value (e.g.
	 * 7 or -1), after dropping the drawing cache of the view being replaced. Visibility is not
	 * touched, so the new button stays GONE after loadMoreButtons until setAdVisible runs.
	 */
	public static void selectMoreButton(int index) {
		if (index == 0) {
			moreButtons[0].destroyDrawingCache();
			moreButtons[0] = moreButtons[1];
		} else if (index == 1) {
			moreButtons[0].destroyDrawingCache();
			moreButtons[0] = moreButtons[2];
		} else if (index == 2) {
			moreButtons[0].destroyDrawingCache();
			moreButtons[0] = moreButtons[3];
		} else {
			moreButtons[0].destroyDrawingCache();
			moreButtons[0] = moreButtons[4];
		}
	}

	public static void setVideoView(Vview t) {
		videoView = t;
	}

	/**
	 * Posts to the video view's queue, so it can be called from any thread; it does nothing until
	 * setVideoView has run. Showing the video hides the game view and shows the skip button, and
	 * hiding does the reverse, so skipButton must already be loaded.
	 */
	public static void setVideoVisible(final boolean isVisible) {
		if (videoView != null)
			videoView.post(new Runnable() {
				public void run() {
					if (isVisible) {
						if (gameView.getVisibility() == View.VISIBLE) {
							gameView.setVisibility(View.GONE);
						}
						videoView.setVisibility(View.VISIBLE);
						skipButton.setVisibility(View.VISIBLE);
					} else {
						if (gameView.getVisibility() == View.GONE) {
							gameView.setVisibility(View.VISIBLE);
						}
						videoView.setVisibility(View.GONE);
						skipButton.setVisibility(View.GONE);
					}
				}
			});
	}

	/**
	 * Set only by a developer; GameView then writes large values over reset progress.
	 */
	public static boolean debugMode = false;

	/**
	 * Shows or hides the full and more buttons on the UI thread; loadMoreButtons must have run.
	 */
	public static void setAdVisible(final boolean isVisible) {
		// Without an activity instance the call is dropped.
		if (instance != null)
			instance.runOnUiThread(new Runnable() {
				public void run() {
					int visibility = isVisible ? View.VISIBLE : View.GONE;
					fullButton.setVisibility(visibility);
					moreButtons[0].setVisibility(visibility);
				}
			});
	}

	/**
	 * The world map's buy box and the cash button of the map and mission pages: offers the map
	 * unlock (the full version, which the FREE notice says comes with cash).
	 */
	public static void showCash(int language) {
		// The language argument is not used.
		if (instance != null)
			instance.buyMap();
	}

	public static int quitDialogIcon = 0;
	public static boolean buttonConsumed = false;

	/**
	 * Each more-button click only sets buttonConsumed, and nothing here clears it. The loop
	 * dereferences all five slots, so loadMoreButtons must run first; slots 0 and 1 are one view,
	 * so that view gets its listener twice.
	 */
	private void initButtons() {

		for (int i = 0; i < 5; i++) {
			moreButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (buttonConsumed == false) {
						buttonConsumed = true;
					}

				}
			});
		}
		Vview t = (Vview) findViewById(R.id.Vview);
		setVideoView(t);
		// onPause, onResume and both payment callbacks dereference gameView, so it must be set
		// here before they run.
		gameView = (GameView) findViewById(R.id.GameView);
		loadSkipButton();
	}

	/**
	 * The receiver listens for local broadcasts with the billing-result action and gets this
	 * activity, a PurchaseCallback, as its listener; onDestroy unregisters it.
	 */
	void initPayment() {

		paymentReceiver = new BillingReceiver(this);
		MpUtils.enablePaymentBroadcast(
				this,
				"net.welvilio.binglinchengxia.PAYMENT_BROADCAST_PERMISSION");
		LocalBroadcastManager
				.getInstance(this)
				.registerReceiver(paymentReceiver,
						new IntentFilter("Fortumo-Billing-Result"));
		paymentReceiver.listener = this;

	}

	void setGameFlag(boolean active) {
		// initGameState passes false; a successful map unlock sets the flag to true directly.
		GameView.cashEnabled = active;
	}

	@Override
	public void onCreditsResult(final boolean success, final int id) {
		if (success) {
			runOnUiThread(new Runnable() {
				public void run() {

					FlurryAgent.logEvent("buy" + id + "diamond");

					gameView.addCoins(id);
				}
			});

		} else

		{
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.payfail), Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	static String paymentCode = "";

	void unregisterPayment() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentReceiver);
	}

	/**
	 * Runs once from onCreate. It marks init done and the game started, turns debug logging off
	 * for the whole process through Logger's static flag, and disables cash. It also creates the
	 * payment factory that buyDiamond and buyMap need, so neither can be used before onCreate.
	 */
	void initGameState() {
		initDone = true;
		unlockPending = false;
		gameStarted = true;
		Logger.setEnabled(false);
		setGameFlag(false);
		paymentManager = new PaymentRequestFactory();
	}

	@Override
	public void onMapUnlockResult(boolean success) {
		if (success) {
			runOnUiThread(new Runnable() {
				public void run() {
					FlurryAgent.logEvent("unlock map");

					GameView.mapPopup = 2;
					gameView.loadCash2();
					GameView.cashEnabled = true;
					gameView.saveCash();
					gameView.gameThread.setRunning(true);

				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.payfail), Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	void startFlurry() {
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("启动");
	}

	void endFlurry() {
		FlurryAgent.onEndSession(this);
	}

	void buyDiamond() {
		makePayment(paymentManager.createRequest(this, PaymentType.DiamondPay));

	}

	void buyMap() {
		Logger.logDebug("购买地图");
		makePayment(paymentManager.createRequest(this, PaymentType.UnlockMapPay));
	}

	/**
	 * A missing or unreadable full_sw.png is swallowed, leaving b null, so the full button gets no
	 * image. Slots 2 to 4 are looked up through instance, so instance must be assigned before this
	 * runs.
	 */
	public void loadMoreButtons() {
		InputStream is = null;
		BitmapFactory.Options op = null;
		Bitmap b = null;
		try {
			is = this.getResources().getAssets().open("full_sw.png");
			op = new BitmapFactory.Options();
			op.inPurgeable = true;
			b = BitmapFactory.decodeStream(is, null, op);
			is.close();
		} catch (Exception e) {
		}
		fullButton = (ImageButton) findViewById(R.id.btnFull);
		fullButton.setImageBitmap(b);
		fullButton.setVisibility(View.GONE);

		moreButtons[1] = (ImageButton) findViewById(R.id.btnMore);
		moreButtons[1].setVisibility(View.GONE);
		moreButtons[2] = (ImageButton) instance.findViewById(R.id.btnMore2);
		moreButtons[2].setVisibility(View.GONE);
		moreButtons[3] = (ImageButton) instance.findViewById(R.id.btnMore3);
		moreButtons[3].setVisibility(View.GONE);
		moreButtons[4] = (ImageButton) instance.findViewById(R.id.btnMore4);
		moreButtons[4].setVisibility(View.GONE);

		// Slot 0 starts as the same view as slot 1.
		moreButtons[0] = (ImageButton) findViewById(R.id.btnMore);
		moreButtons[0].setVisibility(View.GONE);
	}

	void loadSkipButton() {
		InputStream is = null;
		BitmapFactory.Options op = null;
		skipBitmap = null;
		try {
			// Language 3 picks cartoon_skip_ch.png and any other value picks cartoon_skip.png; a
			// load failure leaves skipBitmap null.
			if (GameView.language == 3) {
				is = this.getResources().getAssets().open("cartoon_skip_ch.png");
			} else {
				is = this.getResources().getAssets().open("cartoon_skip.png");
			}
			op = new BitmapFactory.Options();
			op.inPurgeable = true;
			skipBitmap = BitmapFactory.decodeStream(is, null, op);
			is.close();
		} catch (Exception e) {
		}
		skipButton = (ImageButton) findViewById(R.id.btnSkip);
		skipButton.setImageBitmap(skipBitmap);
		skipButton.setVisibility(View.GONE);
		// Skipping calls stopVideo, the same hide-and-save path that runs when the video reaches
		// its end.
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.stopVideo();
			}
		});

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Order matters: setContentView comes before every findViewById, instance is set before
		// loadMoreButtons uses it, and loadMoreButtons fills moreButtons before initButtons
		// attaches the listeners.
		super.onCreate(savedInstanceState);
		startFlurry();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.main);

		instance = this;

		initPayment();

		initGameState();
		loadMoreButtons();
		initButtons();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Id 0, opened by the back key, builds the quit dialog; other ids fall back to the
		// default.
		case 0:
			dialog = QuitDialog.createQuitDialog(MainActivity.this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;

		}
		return dialog;
	}

	@Override
	protected void onDestroy() {

		// Removes the receiver that initPayment registered before the analytics session ends.
		unregisterPayment();
		endFlurry();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val = false;
		switch (keyCode) {
		// Back always opens the quit dialog and consumes the key instead of finishing the
		// activity.
		case KeyEvent.KEYCODE_BACK:
			showDialog(0);
			val = true;
			break;
		default:
			val = super.onKeyDown(keyCode, event);
			break;
		}

		return val;
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.stopVibration();
		// stopVideo also saves cartoon progress if a video was playing, and starts the map music,
		// so it comes before stopMusic stops the music.
		videoView.stopVideo();
		gameView.stopMusic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the music that onPause stopped.
		gameView.loopMusic();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
