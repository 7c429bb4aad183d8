/*
 * Robolectric tests that drive MainActivity through Start's helpers: each test launches it afresh,
 * swipes on the candle view in steps just over a sixth of the screen width, advances the looper in
 * 300 ms ticks and feeds loudness to the microphone shadow. Results are read from drawn pixels,
 * public fields and the players' isPlaying(). The shadow's static loudness and busy flag are reset
 * after every test so one test cannot leave the microphone loud or blocked for the next.
 */
package com.dalbenor.android.candlebirth;

import static com.dalbenor.android.candlebirth.Start.drag;
import static com.dalbenor.android.candlebirth.Start.playing;
import static com.dalbenor.android.candlebirth.Start.screen;
import static com.dalbenor.android.candlebirth.Start.tick;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import device.ShadowMicrophone;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	ActivityController<MainActivity> main;
	MainActivity a;
	View v;
	int up;

	@Before
	public void start() throws Exception {
		main = Start.launch();
		a = main.get();
		v = a.mView;
		// screen(v) draws the view before any drag; with a width of 480 this gives up = -81, one
		// pixel more than a sixth, upward.
		up = -screen(v).getWidth() / 6 - 1;
	}

	@After
	public void freeTheMicrophone() {
		ShadowMicrophone.reset();
	}

	// The colour on screen at candle ii's body (dy 40) or flame (dy 96) above the bottom.
	int at(int ii, int dy) {
		// arrPos holds positions in hundredths of the view width, and each call redraws the whole
		// view, so it reads the current frame.
		return screen(v).getPixel(a.arrPos[ii] * v.getWidth() / 100 + 8, v.getHeight() - dy);
	}

	// The stand-in behind the recorder that the app holds now.
	ShadowMicrophone mic() {
		// The recorder is read again on each call, because stop and restart can give the app a new
		// one.
		return Shadow.extract(ReflectionHelpers.getField(a, "mRecorder"));
	}

	/**
	 * The level waits in the shadow until the app's next getMaxAmplitude() call, which a tick
	 * triggers.
	 */
	void blow(int level, int ticks) {
		ShadowMicrophone.hear(level);
		tick(ticks);
	}

	@Test
	public void startsFullScreenWithFiveUnlitCandlesAndRecords() {
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(v, ((ViewGroup) a.findViewById(R.id.LayoutL)).getChildAt(0));
		assertTrue(a.findViewById(R.id.btn_help).isShown());
		for (int ii = 0; ii < 6; ii++) {
			// Only candles 0 to 4 draw a body, and every flame pixel is 0 while unlit.
			assertEquals(ii < 5, at(ii, 40) != 0);
			assertEquals(0, at(ii, 96));
		}
		assertTrue(new File(a.getCacheDir(), "candletmp.3gp").exists());
		assertTrue(mic().recording);
	}

	@Test
	public void swipeUpLongerThanASixthLightsEveryCandleAndPlaysOnce() {
		// A swipe of exactly a sixth (up + 1) leaves the candles unlit; one pixel further lights
		// them.
		drag(v, 0, up + 1, 1);
		assertEquals(0, a.SwitchOn);
		drag(v, 0, up, 1);
		for (int ii = 0; ii < 5; ii++)
			assertNotEquals(at(ii, 40), at(ii, 96));
		assertTrue(playing(a, "mPlayON"));
		// After 600 ms the lighting sound has ended, and swiping up while already lit does not
		// start it again.
		tick(2);
		drag(v, 0, up, 1);
		assertFalse(playing(a, "mPlayON"));
	}

	@Test
	public void swipeDownPutsThemOutAndPlaysOnce() {
		drag(v, 0, up, 1);
		drag(v, 0, -up, 1);
		assertEquals(0, at(0, 96));
		assertTrue(playing(a, "mPlayOFF"));
		tick(2);
		drag(v, 0, -up, 1);
		assertFalse(playing(a, "mPlayOFF"));
	}

	@Test
	public void sidewaysSwipesCountEachSixthWithinOneAndTen() {
		// Positions are cumulative, so each move in one drag counts one more step: 5 + 1 = 6, 6 -
		// 3 = 3, 3 - 5 is held at 1, and 1 + 12 is held at 10.
		drag(v, -up, 0, 1);
		assertEquals(6, a.cntCandle);
		drag(v, up, 0, 3);
		assertEquals(3, a.cntCandle);
		drag(v, up, 0, 5);
		assertEquals(1, a.cntCandle);
		drag(v, -up, 0, 12);
		assertEquals(10, a.cntCandle);
		assertNotEquals(0, at(9, 40));
	}

	// Each tick candle 0 takes the frame that candle 1 had: the next one, out of step.
	void assertFlickers(int ticks) {
		for (int t = 0; t < ticks; t++) {
			int next = at(1, 96);
			tick(1);
			assertEquals(next, at(0, 96));
		}
	}

	@Test
	public void flamesMoveOnEachTickAndRestWhileStopped() {
		drag(v, 0, up, 1);
		assertFlickers(6);
		main.pause().stop();
		// One tick runs before the stage is read, so only the ticks after it must leave iStage
		// unchanged.
		tick(1);
		int stage = a.iStage;
		tick(3);
		assertEquals(stage, a.iStage);
		main.restart().resume();
		assertFlickers(1);
		main.pause().resume();
		assertFlickers(1);
	}

	@Test
	public void thirdLoudTickAfterTheLightingSoundPutsThemOut() {
		drag(v, 0, up, 1);
		// The first three loud ticks fall while the lighting sound plays and the 3000 tick is
		// quiet, so the candles stay lit after the next two loud ticks and go out on the third.
		blow(5000, 3);
		blow(3000, 1);
		blow(5000, 1);
		blow(5000, 1);
		assertEquals(1, a.SwitchOn);
		blow(5000, 1);
		assertEquals(0, a.SwitchOn);
		assertTrue(playing(a, "mPlayOFF"));
		drag(v, 0, up, 1);
		tick(3);
		blow(5000, 1);
		assertEquals(1, a.SwitchOn);
		ShadowMicrophone mic = mic();
		main.pause().stop();
		assertTrue(mic.released);
		main.restart().resume();
		// The loud tick before stop and these two make three, so the count carries across the stop
		// and restart.
		blow(5000, 1);
		blow(5000, 1);
		assertEquals(0, a.SwitchOn);
	}

	@Test
	public void withoutARecorderBlowingDoesNothingAndTheRestWorks() throws Exception {
		main.pause().stop().destroy();
		File tmp = new File(a.getCacheDir(), "candletmp.3gp");
		// A directory at the recording path makes the recorder's prepare() fail, yet swipes and
		// sounds still work and blowing does nothing.
		assertTrue(tmp.mkdir());
		start();
		drag(v, 0, up, 1);
		for (int t = 0; t < 6; t++)
			blow(5000, 1);
		assertEquals(1, a.SwitchOn);
		drag(v, 0, -up, 1);
		assertTrue(playing(a, "mPlayOFF"));
		main.pause().stop().destroy();
		assertFalse(tmp.exists());
		// Here the recorder prepares but start() throws, with the same outcome.
		ShadowMicrophone.busy = true;
		start();
		drag(v, 0, up, 1);
		for (int t = 0; t < 6; t++)
			blow(5000, 1);
		assertEquals(1, a.SwitchOn);
	}

	@Test
	public void helpButtonOpensHelpAndBackReturns() {
		a.findViewById(R.id.btn_help).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Robolectric only records the started intent, so the help activity is built from it to
		// check its screen.
		HelpActivity h = Robolectric.buildActivity(HelpActivity.class, i).setup().get();
		assertEquals(HelpActivity.class.getName(), i.getComponent().getClassName());
		ImageView art = (ImageView) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.help, shadowOf(art.getDrawable()).getCreatedFromResId());
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	@Test
	public void closeStopsAndReleasesTheRecorderAndDeletesTheRecording() {
		ShadowMicrophone mic = mic();
		main.pause().stop().destroy();
		assertFalse(mic.recording);
		assertTrue(mic.released);
		assertFalse(new File(a.getCacheDir(), "candletmp.3gp").exists());
	}
}
