/*
 * Started service that, when the saved boost flag is on or unset, raises alarm, notification,
 * ring, system and music volume to each stream's maximum and asks to be restarted; when the flag
 * is off it stops itself.
 */
package com.beldania.volumebooster;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;

public class VolumeBoosterService extends Service
{
	private final static int[] streams = { AudioManager.STREAM_ALARM , AudioManager.STREAM_NOTIFICATION , AudioManager.STREAM_RING ,
											AudioManager.STREAM_SYSTEM , AudioManager.STREAM_MUSIC };

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// MainActivity saves the state before each start, with the same default.
		SharedPreferences mySettings = getSharedPreferences("SpeakerBooster", MODE_PRIVATE);
		// An unset flag counts as on, so a first run boosts.
		if( !mySettings.getBoolean("bosstActive", true) )
		{
			stopSelf();
			return START_NOT_STICKY;
		}
		// The boost state means everything at max.
		AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
		for( int stream : streams )
		{
			audio.setStreamVolume(stream, audio.getStreamMaxVolume(stream), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		// START_STICKY lets the system recreate the service after killing it, so the boost is
		// applied again.
		return START_STICKY;
	}
}
