/*
 * Drives MainActivity's player controls under Robolectric and checks the title, seek bar,
 * play-button image and MediaPlayer state. setUp gives every track a 10.5 s length, records each
 * MediaPlayer as it is created, and builds a resumed activity. Tests then click buttons and
 * advance the paused main looper so that the seek-bar updates and track completions run. The
 * helpers look views up by id each time, so they read the current state.
 */
package zenrero.okutan_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** プレーヤー画面の各操作 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	/**
	 * Replaced each time a player is created, so after a track change it holds the new one.
	 */
	private MediaPlayer player; // 最後に作られた MediaPlayer

	@Before
	public void setUp() {
		// 各トラックの長さは 10.5 秒(ホスト側で与えるメディア情報)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10500, 0));
		// Set before the activity is built, so the player created during setup is captured too.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.trackTitletextView)).getText().toString();
	}

	private SeekBar seekBar() {
		return (SeekBar) activity.findViewById(R.id.seekBar1);
	}

	private int playImage() {
		ImageButton play = (ImageButton) activity.findViewById(R.id.imgbtn_play);
		// The resource id the drawable came from tells btn_play apart from btn_stop.
		return shadowOf(play.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensOnTrackOne() {
		assertEquals("Track 1 (440 Hz)", title());
		// A 10,500 ms track gives a max of 10, so the bar counts whole seconds.
		assertEquals(10, seekBar().getMax());
		assertEquals(R.drawable.btn_play, playImage());
		assertFalse(player.isPlaying());
		// The stub AdView only logs, so this log line is the only sign that an ad was requested.
		assertTrue(ShadowLog.getLogsForTag("okutan_free").stream()
				.anyMatch(log -> log.msg.startsWith("AdView.loadAd")));
	}

	@Test
	public void playPauseAndResume() {
		click(R.id.imgbtn_play);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.btn_stop, playImage());
		idle(3);
		assertEquals(3, seekBar().getProgress());

		click(R.id.imgbtn_play);
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.btn_play, playImage());
		// While paused, two more seconds leave the progress at 3.
		idle(2);
		assertEquals(3, seekBar().getProgress());

		click(R.id.imgbtn_play);
		idle(2);
		// Resuming continues from 3 s, so two more seconds reach 5000 ms rather than 2000.
		assertEquals(5000, player.getCurrentPosition());
		assertEquals(5, seekBar().getProgress());
		assertEquals(R.drawable.btn_stop, playImage());
	}

	@Test
	public void nextPlaysOnAndWrapsToTrackOne() {
		click(R.id.imgbtn_play);
		click(R.id.imgbtn_next);
		assertEquals("Track 2 (550 Hz)", title());
		assertTrue(player.isPlaying());
		idle(2);
		assertEquals(2, seekBar().getProgress());

		// From track 2, two more nexts pass track 3 and wrap to track 1, still playing.
		click(R.id.imgbtn_next);
		click(R.id.imgbtn_next);
		assertEquals("Track 1 (440 Hz)", title());
		assertTrue(player.isPlaying());
	}

	@Test
	public void prevRewindsThenGoesBackButNotBeforeTrackOne() {
		click(R.id.imgbtn_play);
		click(R.id.imgbtn_next);
		idle(2);
		// At 2 s into track 2, prev only rewinds to 0; a later prev at 1 s moves to track 1.
		click(R.id.imgbtn_prev);
		assertEquals("Track 2 (550 Hz)", title());
		assertEquals(0, seekBar().getProgress());
		idle(1);
		assertEquals(1, seekBar().getProgress());

		click(R.id.imgbtn_prev);
		assertEquals("Track 1 (440 Hz)", title());
		assertTrue(player.isPlaying());

		// On track 1, prev must neither change track nor create a new player, which the reference
		// comparison shows.
		MediaPlayer first = player;
		click(R.id.imgbtn_prev);
		assertEquals("Track 1 (440 Hz)", title());
		assertTrue(first == player && player.isPlaying());
	}

	@Test
	public void holdingTheSeekBarStopsUpdatesAndReleaseSeeks() {
		click(R.id.imgbtn_play);
		idle(1);
		// A pause and a resume at 1 s leave playback running before the drag begins.
		click(R.id.imgbtn_play);
		click(R.id.imgbtn_play);
		SeekBar.OnSeekBarChangeListener touch = shadowOf(seekBar()).getOnSeekBarChangeListener();
		touch.onStartTrackingTouch(seekBar());
		// Progress set during tracking must survive three seconds of updates.
		seekBar().setProgress(7);
		idle(3);
		assertEquals(7, seekBar().getProgress());

		// Releasing seeks the player to 7 s, so one more second shows 8.
		touch.onStopTrackingTouch(seekBar());
		idle(1);
		assertEquals(8, seekBar().getProgress());
	}

	@Test
	public void finishedTrackIsFollowedByTheNextUntilTheLast() {
		click(R.id.imgbtn_play);
		// Eleven seconds pass the 10.5 s end of track 1, so completion moves on to track 2 and
		// keeps playing.
		idle(11);
		assertEquals("Track 2 (550 Hz)", title());
		assertTrue(player.isPlaying());

		click(R.id.imgbtn_next);
		// On the last track, completion does not wrap: track 3 stays shown and playback stops.
		idle(11);
		assertEquals("Track 3 (660 Hz)", title());
		assertFalse(player.isPlaying());
	}

	@Test
	public void infoButtonOpensInfoScreen() {
		click(R.id.imgbtn_info);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());

		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
		ViewGroup content = info.findViewById(android.R.id.content);
		// Expects the info text to be the second child of the layout's root view, so this depends
		// on the order in that layout.
		TextView line = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		assertEquals(info.getString(R.string.info_text), line.getText().toString());
	}

	private void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling lets the dialog's click handler and any posted work run before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Null when no dialog has been shown, which the first back press relies on.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void backFinishesOrWhilePlayingAsks() {
		assertEquals(null, pressBack());
		assertTrue(activity.isFinishing());

		// Builds a fresh activity and player, because the first activity is already finishing.
		setUp();
		click(R.id.imgbtn_play);
		AlertDialog dialog = pressBack();
		assertEquals("再生を続ける", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		tap(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button sends the task to the back without finishing it, so playback goes
		// on.
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		assertTrue(player.isPlaying());

		dialog = pressBack();
		assertEquals("終了する", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		tap(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingStopsUpdatesAndComingBackResumesThem() {
		click(R.id.imgbtn_play);
		click(R.id.imgbtn_play);
		click(R.id.imgbtn_play);
		// After stop, three seconds bring no updates; the player keeps running, so one second
		// after resume the bar shows 3 + 1 = 4.
		controller.pause().stop();
		idle(3);
		assertEquals(0, seekBar().getProgress());

		controller.restart().resume();
		idle(1);
		assertEquals(4, seekBar().getProgress());

		// 閉じた後に更新が走ると、解放済みのプレーヤーを参照して落ちる
		controller.pause().stop().destroy();
		idle(2);
	}

	@Test
	public void trackListFormatsTimesAndNumbers() {
		TrackList list = new TrackList(activity);
		assertEquals(3, list.getMaxNum());
		// 125 seconds become 02:05, with two-digit minutes and seconds.
		assertEquals("02:05", list.transPlayTime(125));
		list.setCurrentNum(3);
		// true pads the number to two digits; false gives the bare number.
		assertEquals("03", list.getCurrentNumString(true));
		assertEquals("3", list.getCurrentNumString(false));
		assertEquals("Track 3 (660 Hz)", list.getCurrentTrackName());
	}
}
