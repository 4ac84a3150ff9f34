/*
 * Robolectric tests that drive the app from its manifest launcher through SplashActivity into
 * MainActivity, then check the boost from outside: stream volumes, shown images, the saved flag,
 * the posted notification and the started service. Sliders, the on/off image, back presses and the
 * headphones and rating dialogs are exercised. Some tests call start() twice to check what
 * survives a relaunch through shared preferences.
 */
package com.beldania.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterTest
{
	/**
	 * The same five streams the service raises; assertBoosted expects each at its maximum.
	 */
	private final static int[] BOOSTED = { AudioManager.STREAM_ALARM , AudioManager.STREAM_NOTIFICATION , AudioManager.STREAM_RING ,
											AudioManager.STREAM_SYSTEM , AudioManager.STREAM_MUSIC };

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	/** Starts the app as its launcher does: the manifest's launcher activity, then what it opens. */
	@SuppressWarnings("unchecked")
	private MainActivity start() throws Exception
	{
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class comes from the resolved launch intent, so the test follows the
		// manifest; this cast is what needs the unchecked suppression.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		// setup() runs the splash through create, so it must already be finishing.
		assertTrue(splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is built from the intent the splash started and taken through create, start
		// and resume.
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static int shown(Activity activity, int id)
	{
		// Robolectric records the resource id a drawable was built from; images are compared by
		// that id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Notification notification()
	{
		// Null when nothing is posted under this id, which is how tests check the notification was
		// cancelled.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(710927);
	}

	private boolean savedBoost()
	{
		// Uses the service's default of true, so an unset flag reads as boost on.
		return app.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE).getBoolean("bosstActive", true);
	}

	private void assertBoosted(MainActivity main)
	{
		for( int stream : BOOSTED )
		{
			assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
		}
		assertEquals(R.drawable.cb_checked, shown(main, R.id.onOffImageView));
		assertEquals(R.drawable.led_green, shown(main, R.id.ledImageView));
		Notification notify = notification();
		assertNotNull(notify);
		// Tapping the notification must relaunch through SplashActivity; the content
		// PendingIntent's saved intent shows the target.
		assertEquals(SplashActivity.class.getName(), shadowOf(notify.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private void assertTubes(MainActivity main, int tube1, int tube2, int tube3)
	{
		assertEquals(R.drawable.screen_on, shown(main, R.id.screenImageView));
		assertEquals(tube1, shown(main, R.id.tube1ImageView));
		assertEquals(tube2, shown(main, R.id.tube2ImageView));
		assertEquals(tube3, shown(main, R.id.tube3ImageView));
	}

	@Test
	public void firstStartBoostsEveryStream() throws Exception
	{
		MainActivity main = start();
		assertBoosted(main);
		// Besides setting volumes itself, the activity must start VolumeBoosterService.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(VolumeBoosterService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void sliderSetsItsStreamAndEndsTheBoost() throws Exception
	{
		MainActivity main = start();
		SeekBar media = main.findViewById(R.id.mediaSeekBar);
		media.setProgress(50);
		// Moving one slider sets only its stream, and the asserts below show it also ends the
		// boost: flag false, unchecked image, red LED, no notification.
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(savedBoost());
		assertEquals(R.drawable.cb_unchecked, shown(main, R.id.onOffImageView));
		assertEquals(R.drawable.led_red, shown(main, R.id.ledImageView));
		assertNull(notification());
		assertEquals(R.drawable.music_enabled, shown(main, R.id.mediaImageView));
		media.setProgress(0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.music_disabled, shown(main, R.id.mediaImageView));
	}

	@Test
	public void tubesShowTheLevel() throws Exception
	{
		MainActivity main = start();
		// The tubes spell the level in three digits: boosted at launch they read 1, 0, 0.
		assertTubes(main, R.drawable.tube_1, R.drawable.tube_0, R.drawable.tube_0);
		SeekBar alarm = main.findViewById(R.id.alarmSeekBar);
		alarm.setProgress(57);
		// A leading zero shows as the plain lit tube, so 57 gives lit, 5, 7 and 5 gives lit, lit,
		// 5.
		assertTubes(main, R.drawable.tube_on, R.drawable.tube_5, R.drawable.tube_7);
		alarm.setProgress(5);
		assertTubes(main, R.drawable.tube_on, R.drawable.tube_on, R.drawable.tube_5);
	}

	@Test
	public void onOffTogglesAndSavesTheBoost() throws Exception
	{
		MainActivity main = start();
		main.findViewById(R.id.onOffImageView).performClick();
		assertFalse(savedBoost());
		assertNull(notification());
		assertEquals(R.drawable.screen_off, shown(main, R.id.screenImageView));
		((SeekBar) main.findViewById(R.id.mediaSeekBar)).setProgress(20);
		// Turning the boost on again after a manual slider change must bring every stream back to
		// maximum.
		main.findViewById(R.id.onOffImageView).performClick();
		assertTrue(savedBoost());
		assertBoosted(main);
		// Leaves the boost off with media at 20 so the relaunch can check that both come from
		// saved state.
		main.findViewById(R.id.onOffImageView).performClick();
		((SeekBar) main.findViewById(R.id.mediaSeekBar)).setProgress(20);
		MainActivity again = start();
		assertEquals(20, ((SeekBar) again.findViewById(R.id.mediaSeekBar)).getProgress());
		assertEquals(R.drawable.cb_unchecked, shown(again, R.id.onOffImageView));
		assertEquals(R.drawable.led_red, shown(again, R.id.ledImageView));
		assertNull(notification());
	}

	@Test
	public void headphonesPopupUntilStopIt() throws Exception
	{
		start();
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		String text = ((TextView) popup.findViewById(R.id.textView1)).getText().toString();
		// The dialog text must not show a literal '<', so no markup from the string is visible.
		assertTrue(text.contains("headphones") && !text.contains("<"));
		popup.findViewById(R.id.gotItButton).performClick();
		assertFalse(popup.isShowing());

		start();
		popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		popup.findViewById(R.id.stopItButton).performClick();
		start();
		// After stop it, a relaunch creates no dialog, so the latest is still this one.
		assertSame(popup, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noPopupWithWiredHeadset() throws Exception
	{
		// A reported wired headset suppresses the headphones popup; the rating tests set it too so
		// the latest dialog is the rating one.
		audio.setWiredHeadsetOn(true);
		start();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backAsksForRatingOnce() throws Exception
	{
		audio.setWiredHeadsetOn(true);
		MainActivity main = start();
		main.onBackPressed();
		// The first back press shows the rating dialog instead of leaving.
		assertFalse(main.isFinishing());
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals(View.GONE, rate.findViewById(R.id.another_cool_app_btn).getVisibility());
		rate.findViewById(R.id.i_love_it).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.beldania.volumebooster"), market.getData());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		// The rating is remembered, so after a relaunch back leaves at once.
		main = start();
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void maybeLaterAsksAgainOnNextStart() throws Exception
	{
		audio.setWiredHeadsetOn(true);
		MainActivity main = start();
		main.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.maybe_later).performClick();
		assertFalse(rate.isShowing());
		main.onBackPressed();
		assertTrue(main.isFinishing());

		main = start();
		main.onBackPressed();
		// Maybe later lets this launch close, but the next launch asks again.
		assertFalse(main.isFinishing());
	}
}
