// Stand-in for the device's microphone under Robolectric: MediaRecorder's own Java code runs
// (prepare() opens the output file), and the native calls that the app makes are answered
// here. A run puts loudness levels in with hear(); getMaxAmplitude() returns the loudest
// level heard since its previous call and starts over, as the device does. While busy, another
// app holds the microphone and start() fails as the device's does.
package device;

import android.media.MediaRecorder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaRecorder.class)
public class ShadowMicrophone {
	private static int loudest;
	public static boolean busy;
	public boolean recording, released;

	public static void hear(int level) {
		loudest = Math.max(loudest, level);
	}

	@Implementation
	protected void start() {
		if (busy)
			throw new IllegalStateException("start failed");
		recording = true;
	}

	@Implementation
	protected void stop() {
		// MediaRecorder throws IllegalStateException when stop() comes before start(); this stub
		// only clears the flag.
		recording = false;
	}

	@Implementation
	protected void release() {
		released = true;
	}

	@Implementation
	protected int getMaxAmplitude() {
		int level = loudest;
		loudest = 0;
		return level;
	}

	public static void reset() {
		loudest = 0;
		busy = false;
	}
}
