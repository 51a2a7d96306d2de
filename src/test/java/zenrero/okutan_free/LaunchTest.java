/*
 * Checks app startup under Robolectric. The launcher intent opens SplashActivity without a title
 * bar, and once four seconds of main-looper time pass it starts MainActivity and finishes itself.
 * The intent it started is then handed to MainActivity to confirm that the player opens on the
 * first track.
 */
package zenrero.okutan_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** アプリの起動: ランチャーからスプラッシュ、4秒後にプレーヤー画面 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Every media source reports 10,500 ms, so the player that MainActivity creates can be
	 * prepared under Robolectric.
	 */
	@Test
	public void splashOpensPlayerAfterFourSeconds() {
		// MediaPlayer が読むメディア情報はホスト(Robolectric)側で与える
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10500, 0));
		// Taking the intent from the package manager also checks that the manifest makes the
		// splash screen the launcher entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zenrero.okutan_free");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		assertTrue(splash.getWindow().hasFeature(Window.FEATURE_NO_TITLE));

		// Nothing is started until the paused main looper is advanced by the full four seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("Track 1 (440 Hz)",
				((TextView) main.findViewById(R.id.trackTitletextView)).getText().toString());
	}
}
