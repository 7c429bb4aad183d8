// Stand-in for the device's speaker under Robolectric: gives Robolectric's MediaPlayer the
// length of each raw sound that MediaPlayer.create(context, resId) opens, read from the
// WAV file itself, so the player is created, plays for that long on the looper's clock and
// finishes.
package device;

import android.content.Context;
import android.media.MediaPlayer;
import java.io.BufferedInputStream;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowSpeaker extends ShadowMediaPlayer {
	@Implementation
	protected static MediaPlayer create(Context context, int resId) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(
				new BufferedInputStream(context.getResources().openRawResource(resId)))) {
			int ms = (int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate());
			addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
					new MediaInfo(ms, 0));
		} catch (Exception e) {
			// Unlike MediaPlayer.create, which returns null when creation fails, this stub throws
			// when the resource is not readable audio.
			throw new IllegalArgumentException("not a sound: " + resId, e);
		}
		return ShadowMediaPlayer.create(context, resId);
	}
}
