/*
 * Tests the listening-item audio player inflated into a bare activity, with a 1000 ms track
 * registered for its URL. The create listener keeps the created MediaPlayer so the tests can read
 * its state. Each test plays through play(), which confirms the dialog shown because the test is
 * not on Wi-Fi and then runs the main looper. The tests cover playing again after the end,
 * releasing on removal and dragging the bar while the track is still loading.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rentarex.client.ui.compent.items.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The audio player of listening items, on a 1 s track; the stand-in player throws on a call its state does not allow. */
@RunWith(RobolectricTestRunner.class)
public class WebAudioPlayerTest {
	private static final String URL = "http://learning.example/data/audio/a1.mp3";
	private MediaPlayer mp;
	private WebAudioPlayer player;
	private Activity activity;

	@Before
	public void show() {
		// MediaInfo(1000, 0): a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			mp = p;
			// ASSERT makes any call that the player's current state does not allow fail the test.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		});
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		player = (WebAudioPlayer) View.inflate(activity, R.layout.component_webaudioplayer, null);
		activity.setContentView(player);
		player.setAudioUrl(URL);
	}

	private void play() {
		player.findViewById(R.id.btn_play).performClick();
		// not on Wi-Fi: the user confirms
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTrackPlayedToItsEndCanBePlayedAgain() {
		play();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
		// Idling 2 s runs past the 1000 ms track so completion fires; the second play must start
		// again from that finished state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		play();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
	}

	@Test
	public void releasesItsPlayerWhenTakenOffTheScreen() {
		play();
		((ViewGroup) player.getParent()).removeView(player);
		// Removing the view from its parent must release the player, leaving it in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void aDragWhileTheTrackIsStillLoadingIsNoError() {
		// Registering again with a 500 ms preparation delay keeps the player PREPARING while the
		// drag happens.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(1000, 500));
		play();
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(mp).getState());
		View bar = player.findViewById(R.id.seek_bar);
		// The drag runs at half the bar's height from x=10 to the bar's middle, with down, move
		// and up all at one timestamp.
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
		// 600 ms passes the 500 ms preparation, after which the player must have started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
	}
}
