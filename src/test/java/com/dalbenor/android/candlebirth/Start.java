/*
 * Shared launch, drawing, touch, clock and player helpers for MainActivityTest, plus a scripted
 * run driven by a system property. The activity class comes from the launcher intent rather than a
 * literal, so the manifest entry is exercised too.
 */
package com.dalbenor.android.candlebirth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import device.ShadowMicrophone;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

// Starts the app from the manifest's launcher entry and plays the steps in -Dsteps: up, down,
// left, right (a swipe a sixth of the width long), tick (300 ms), blow (the microphone hears
// 5000, then a tick) and close. Prints what each shows and draws it to target/screenN.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		// setup() takes the activity through create, start and resume and returns the controller,
		// so callers can pause, stop or destroy it later.
		return Robolectric.buildActivity((Class<MainActivity>) Class.forName(i.getComponent().getClassName()), i).setup();
	}

	// Draws v as the screen does, which also sets the candle view's swipe step.
	static Bitmap screen(View v) {
		// The view must already be laid out: with a width of 0, createBitmap throws.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	// One drag that moves by (dx, dy) the given number of times.
	static void drag(View v, int dx, int dy, int moves) {
		// One DOWN at (200, 200), then a MOVE k steps further for each k, and no UP; drag(v, 0,
		// -81, 2) moves to y 119 and then 38.
		for (int k = 0; k <= moves; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					200 + k * dx, 200 + k * dy, 0));
	}

	static void tick(int ticks) {
		// Advances the paused main looper's clock and runs what falls due; tick(3) covers 900 ms.
		ShadowLooper.idleMainLooper(ticks * 300L, TimeUnit.MILLISECONDS);
	}

	static boolean playing(MainActivity a, String player) {
		return ((MediaPlayer) ReflectionHelpers.getField(a, player)).isPlaying();
	}

	@Test
	public void run() throws Exception {
		ActivityController<MainActivity> main = launch();
		MainActivity a = main.get();
		// d matches the MainActivityTest swipe length: a sixth of the width plus one pixel.
		int n = 0, d = screen(a.mView).getWidth() / 6 + 1;
		// The "start" prefix makes frame 0 the launch state; without -Dsteps only that frame is
		// produced.
		for (String step : ("start," + System.getProperty("steps", "")).split(",")) {
			switch (step) {
			case "up": drag(a.mView, 0, -d, 1); break;
			case "down": drag(a.mView, 0, d, 1); break;
			case "left": drag(a.mView, -d, 0, 1); break;
			case "right": drag(a.mView, d, 0, 1); break;
			case "blow": ShadowMicrophone.hear(5000); // and a tick
			case "tick": tick(1); break;
			// After close the loop keeps going, so later steps report and draw the destroyed
			// activity.
			case "close": main.pause().stop().destroy();
			}
			System.out.println(n + " " + step + ": " + a.cntCandle + " candles" + (a.SwitchOn == 1 ? ", lit" : "")
					+ (playing(a, "mPlayON") ? ", sound_on2" : "") + (playing(a, "mPlayOFF") ? ", sound_off" : "")
					+ (new File(a.pathFileSound).exists() ? "" : ", candletmp.3gp deleted"));
			// The target directory must already exist, otherwise FileOutputStream throws.
			try (FileOutputStream out = new FileOutputStream("target/screen" + n++ + ".png")) {
				// The decor view covers the whole window, including the help button, not only the
				// candle view.
				screen(a.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
