/*
 * Robolectric tests of VolumeBoosterService: each seeds the boost flag and low music and ring
 * volumes, runs one start command, then checks whether both streams reached their maximum and
 * whether the service stopped itself.
 */
package com.beldania.volumebooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterServiceTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	private VolumeBoosterService startWithBoost(boolean boost)
	{
		// commit() writes synchronously, so the service reads the new value on the same thread.
		app.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE).edit().putBoolean("bosstActive", boost).commit();
		// Starting below maximum makes a raise observable; 2 and 1 are what the off case expects
		// unchanged.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
		// Runs create() then onStartCommand with flags 0 and startId 1, returning the service for
		// shadow checks.
		return Robolectric.buildService(VolumeBoosterService.class).create().startCommand(0, 1).get();
	}

	@Test
	public void boostOnRaisesStreamsAndKeepsRunning()
	{
		VolumeBoosterService service = startWithBoost(true);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));
		assertFalse(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void boostOffStopsAndLeavesVolumes()
	{
		VolumeBoosterService service = startWithBoost(false);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
