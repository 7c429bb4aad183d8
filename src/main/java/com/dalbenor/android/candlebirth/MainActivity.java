/*
 * Shows a row of candles whose flames cycle through five frames; they are lit or put out by
 * vertical swipes and put out by blowing into the microphone. A Handler tick, repeated every tmInt
 * ms, advances iStage, redraws MyView and, while the candles are lit, polls
 * MediaRecorder.getMaxAmplitude. The recorder writes to a cache file only so that its amplitude
 * can be read. MyView's constructor creates mHandler and r, so onCreate must build the view before
 * onResume uses them; onStop ends the tick and the recorder, onRestart records again and onResume
 * restarts the tick.
 */
package com.dalbenor.android.candlebirth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {
	private final static String TAG = "LCDshow";
	private final static boolean D = false;

	/**
	 * tmInt is the tick delay in ms, and the tick chain keeps going only while goTimer is 1.
	 * iStage runs 0 to 4 and offsets each candle's flame frame. cntCandle stays between 1 and
	 * arrPos.length.
	 */
	int tmBase = 300, tmInt = 300, goTimer = 1, iStage = 0, cntCandle = 5;
	/**
	 * Left edge of each candle as a percent of view width, ordered outward from the centre so that
	 * added candles spread evenly to both sides.
	 */
	int arrPos[] = { 45, 55, 35, 65, 25, 75, 15, 85, 5, 94 };
	/**
	 * 1 means lit; touch_move and the blow check set it to 1 or back to 0.
	 */
	int SwitchOn = 0;
	View mView;
	private Paint mPaint;

	private MediaPlayer mPlayON = null;
	private MediaPlayer mPlayOFF = null;
	private MediaRecorder mRecorder = null;
	String pathFileSound;
	/**
	 * checkHoo becomes 1 after the first sample taken once the candles are lit; cntHoo counts loud
	 * samples since then.
	 */
	int checkHoo = 0, cntHoo = 0;

	private Handler mHandler;
	private Runnable r;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_main);

		LinearLayout layout_L = findViewById(R.id.LayoutL);
		mView = new MyView(this);
		layout_L.addView(mView);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);

		mPlayON = MediaPlayer.create(this, R.raw.sound_on2);
		mPlayOFF = MediaPlayer.create(this, R.raw.sound_off);

		ImageButton btn_h = findViewById(R.id.btn_help);
		btn_h.setOnClickListener(mBtnListener);

		// The file is only the recorder's output target, and onDestroy deletes it.
		File file_tmp = new File(getCacheDir().getPath(), "candletmp.3gp");
		if (!file_tmp.exists()) {
			try {
				file_tmp.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pathFileSound = file_tmp.getAbsolutePath();

		prepareRecording();
	}

	protected void onResume() {
		super.onResume();

		goTimer = 1;
		// Drops a tick still pending, so only one chain runs.
		mHandler.removeCallbacks(r);
		mHandler.postDelayed(r, 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		goTimer = 0;
		// Frees the microphone while out of sight; onRestart records again.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		prepareRecording();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		goTimer = 0;
		mHandler.removeCallbacks(r);
		mPlayON.release();
		mPlayOFF.release();
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		File tmpFile = new File(pathFileSound);
		if (tmpFile != null && tmpFile.exists())
			tmpFile.delete();
	}

	public class MyView extends View {
		private float mX, mY;
		int wid, hei, iLeng;
		int curColor = 0;
		Drawable mImg_b = getResources().getDrawable(R.drawable.candle_2b);
		Drawable mImg_u1 = getResources().getDrawable(R.drawable.candle_2u1);
		Drawable mImg_u2 = getResources().getDrawable(R.drawable.candle_2u2);
		Drawable mImg_u3 = getResources().getDrawable(R.drawable.candle_2u3);
		Drawable mImg_u4 = getResources().getDrawable(R.drawable.candle_2u4);
		Drawable mImg_u5 = getResources().getDrawable(R.drawable.candle_2u5);

		int sz_xb, sz_yb, sz_xu, sz_yu;

		public MyView(Context c) {
			super(c);

			// The constructor also posts the first tick, which onResume then replaces, so only one
			// chain runs.
			mHandler = new Handler();
			r = new Runnable() {
				public void run() {
					updateDisplay();
				}
			};
			mHandler.postDelayed(r, 100);

			sz_yb = mImg_b.getIntrinsicHeight();
			sz_xb = mImg_b.getIntrinsicWidth();
			sz_yu = mImg_u1.getIntrinsicHeight();
			sz_xu = mImg_u1.getIntrinsicWidth();
		}

		private void updateDisplay() {
			iStage++;
			if (iStage > 4)
				iStage = 0;
			invalidate();

			// While lit, count loud microphone samples; three blows put the candles out
			if (SwitchOn == 1) {
				// No samples are taken while the lighting sound plays.
				if (!mPlayON.isPlaying()) {
					if ((checkHoo == 1) && (mRecorder != null)) {
						int amplitude = mRecorder.getMaxAmplitude();

						if (amplitude > 3000)
							cntHoo++;

						// Loud samples need not be consecutive; any three ticks above 3000 while
						// lit put the candles out.
						if (cntHoo > 2) {
							mPlayOFF.start();
							SwitchOn = 0;
						}
					} else {
						// getMaxAmplitude returns the peak since its previous call, so discarding
						// this first reading drops any noise from before lighting.
						checkHoo = 1;
						cntHoo = 0;
						if (mRecorder != null)
							mRecorder.getMaxAmplitude();
					}
				}
			} else {
				if (checkHoo == 1)
					checkHoo = cntHoo = 0;
			}

			// When goTimer is 0 the chain stops, because this tick posts no successor.
			if (goTimer == 1)
				mHandler.postDelayed(r, tmInt);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			wid = getMeasuredWidth();
			hei = getMeasuredHeight();
			// Swipe step is a sixth of the width, e.g. 120 px on a 720 px wide view.
			iLeng = (wid / 6);

			for (int ii = 0; ii < cntCandle; ii++) {
				int i_b = ii + iStage;
				// ik is (ii + iStage) mod 5, so neighbouring candles show different frames; e.g.
				// ii=3, iStage=4 gives 7, ik=2, mImg_u3.
				int ik = i_b - (i_b / 5) * 5;

				// E.g. width 1000 and arrPos[1]=55 give posX 550.
				int posX = (arrPos[ii] * wid / 100);
				// The base rests on the bottom edge, and the flame's bounds sit directly above it.
				mImg_b.setBounds(posX, hei - sz_yb, posX + sz_xb, hei);
				mImg_b.draw(canvas);

				if (SwitchOn == 1) {
					if (ik == 0) {
						mImg_u1.setBounds(posX, hei - sz_yb - sz_yu, posX + sz_xu, hei - sz_yb);
						mImg_u1.draw(canvas);
					} else if (ik == 1) {
						mImg_u2.setBounds(posX, hei - sz_yb - sz_yu, posX + sz_xu, hei - sz_yb);
						mImg_u2.draw(canvas);
					} else if (ik == 2) {
						mImg_u3.setBounds(posX, hei - sz_yb - sz_yu, posX + sz_xu, hei - sz_yb);
						mImg_u3.draw(canvas);
					} else if (ik == 3) {
						mImg_u4.setBounds(posX, hei - sz_yb - sz_yu, posX + sz_xu, hei - sz_yb);
						mImg_u4.draw(canvas);
					} else {
						mImg_u5.setBounds(posX, hei - sz_yb - sz_yu, posX + sz_xu, hei - sz_yb);
						mImg_u5.draw(canvas);
					}
				}
			}
		}

		private void touch_start(float x, float y) {
			mX = x;
			mY = y;
		}

		// Vertical swipe lights or puts out the candles, horizontal swipe changes their number
		private void touch_move(float x, float y) {
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);

			if (dy > iLeng) {
				if (y < mY) {
					if (SwitchOn != 1) {
						mPlayON.start();
						// Lighting starts the blow count from zero.
						checkHoo = 0;
					}
					SwitchOn = 1;
				} else {
					if (SwitchOn != 0)
						mPlayOFF.start();
					SwitchOn = 0;
				}

				// Resetting the anchor makes each further iLeng of motion count as a new step.
				mY = y;
			}

			if (dx > iLeng) {
				if (x > mX) {
					cntCandle++;
					// Limited to one candle per position in arrPos.
					if (cntCandle > arrPos.length)
						cntCandle = arrPos.length;
				} else {
					cntCandle--;
					if (cntCandle < 1)
						cntCandle = 1;
				}

				// A single long swipe can change the count several times, e.g. three iLeng to the
				// right adds up to three candles.
				mX = x;
			}
		}

		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touch_start(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				touch_move(x, y);
				break;
			case MotionEvent.ACTION_UP:
				break;
			}

			// Consuming every event keeps ACTION_MOVE events coming after ACTION_DOWN.
			return true;
		}
	}

	private OnClickListener mBtnListener = new OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(), HelpActivity.class));
		}
	};

	/**
	 * MediaRecorder requires this order: source, then format, then file, then encoder, before
	 * prepare(). A max duration of 0 sets no limit.
	 */
	private void prepareRecording() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(pathFileSound);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setMaxDuration(0);

		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "prepare() failed" + "=" + e);
			// A null recorder turns off blow detection and makes onStop and onDestroy skip stop().
			mRecorder.release();
			mRecorder = null;
		}
	}
}
