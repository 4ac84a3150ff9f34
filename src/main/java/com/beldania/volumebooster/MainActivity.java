/*
 * Volume control screen: three sliders map a 0–100 scale onto the ring, media and alarm stream
 * volumes, and a boost toggle pushes the alarm, notification, ring and system streams to maximum.
 * The boost flag lives in bosstActive and is mirrored in the "SpeakerBooster" preferences, and
 * moving any slider clears it. After each change the handlers refresh the ongoing notification,
 * start VolumeBoosterService and redraw a three-digit tube display through setDisplay. At start a
 * hint popup appears when no wired headset is plugged in, and hfAds.loadAppNext follows either its
 * dismissal or a one-second delay.
 */
package com.beldania.volumebooster;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import hundred.five.tools.ads.HfAds;

public class MainActivity extends Activity
{
	
	private Dialog popupDialog;
	
	/**
	 * Read by the slider listeners; doBoost holds it false while moving the sliders so they do not
	 * treat those moves as a manual change.
	 */
	protected Boolean bosstActive	= false ;
	protected Vibrator vib 			= null ;
	
	private SeekBar ringVolumeBar 	= null ;
	private SeekBar mediaVolumeBar 	= null ;
	private SeekBar alarmVolumeBar 	= null ;
	
	private SharedPreferences mySettings	= null ;
	private AudioManager audio				= null ;
	
	protected ImageView mySpeakers		= null ;
	private ImageView ringImg			= null ;
	private ImageView mediaImg			= null ;
	private ImageView alarmImg			= null ;
	private ImageView onOffBtn			= null ;
	private ImageView ledImg			= null ;
	
	private ImageView screen			= null ;
	private ImageView tube1				= null ;
	private ImageView tube2				= null ;
	private ImageView tube3				= null ;
		
	/**
	 * Digit images indexed by value 0–9 for setScreenOn.
	 */
	private int[] tubes				= { R.drawable.tube_0 , R.drawable.tube_1 , R.drawable.tube_2 , R.drawable.tube_3 ,
											R.drawable.tube_4 , R.drawable.tube_5 , R.drawable.tube_6 , R.drawable.tube_7 ,
											R.drawable.tube_8 , R.drawable.tube_9	};
	
	//Other
	private AppRater appRater 	= null ;
	private HfAds hfAds			= null ;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        // Created before setContentView with an empty splash-close callback; its onCreate runs at
        // the end, once views and state are ready.
        hfAds = new HfAds(this,new HfAds.OnSplashClose() {
			
			@Override
			public void onSplashClose() {
			}
		});
		
		setContentView(R.layout.activity_main);
		
		// Init objects
		ringImg 		= (ImageView)findViewById(R.id.ringImageView);
		mediaImg 		= (ImageView)findViewById(R.id.mediaImageView);
		alarmImg 		= (ImageView)findViewById(R.id.alarmImageView);
		vib 			= (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		mySettings 		= getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);
		audio 			= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		screen			= (ImageView)findViewById(R.id.screenImageView);
		tube1			= (ImageView)findViewById(R.id.tube1ImageView);
		tube2			= (ImageView)findViewById(R.id.tube2ImageView);
		tube3			= (ImageView)findViewById(R.id.tube3ImageView);		
		
		// Init stream sliders
		initSliders();
		
		// Init AppRater
		appRater = new AppRater(this);
		
		// Check if bosster was active.
		bosstActive = mySettings.getBoolean("bosstActive", true);
		// A missing preference defaults to true, so a first run boosts. This runs before onOffBtn
		// and ledImg are looked up, which works only because the listeners skip their boost-off
		// branch, the one touching those views, while doBoost holds the flag false.
		if( bosstActive )	{ doBoost(); }
		
		onOffBtn		= (ImageView)findViewById(R.id.onOffImageView);
		onOffBtn.setImageResource(bosstActive ? R.drawable.cb_checked : R.drawable.cb_unchecked );
		
		ledImg			= (ImageView)findViewById(R.id.ledImageView);
		ledImg.setImageResource(bosstActive ? R.drawable.led_green : R.drawable.led_red );

		// Notification and service.
		checkNotification();
		checkService();
		setDisplay(0);
        hfAds.onCreate();
        checkExternealDevice();
	}
	
	/**
	 * Each block scales the stream's current volume to a 0–100 bar: 3 of 7 gives 42.857, stored as
	 * 42. The listener reverses it with truncation: 50 of 7 gives 3.5, set as 3. Listeners are
	 * attached after the first setProgress, so loading current volumes writes nothing back and
	 * leaves boost alone.
	 */
	@SuppressWarnings("deprecation")
	protected void initSliders()
	{
		///////////////////////////////////////////////////////////////////////////////

		ringVolumeBar = (SeekBar)findViewById(R.id.ringSeekBar);
		final int ringMax 	= audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		int ringVol 		= audio.getStreamVolume(AudioManager.STREAM_RING);
		float ringLevel 	= (float)ringVol / ringMax * 100;
		
		
		ringImg.setImageResource( ringVol == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled );
		
		ringVolumeBar.setMax(100);
		ringVolumeBar.setProgress((int)ringLevel);
		
		ringVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Update audio stream
				float level = (float)progress / 100 * ringMax;
				// FLAG_PLAY_SOUND plays a sample at the new level.
				audio.setStreamVolume(AudioManager.STREAM_RING, (int)level, AudioManager.FLAG_PLAY_SOUND);
				// Any change, including programmatic setProgress, switches boost off and saves
				// that, unless doBoost has cleared the flag first.
				if( bosstActive )
				{
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.cb_unchecked );
					ledImg.setImageResource(R.drawable.led_red );
					SharedPreferences.Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", false );
					editor.commit();
				}
				checkNotification();
				checkService();
				setDisplay(2);
				ringImg.setImageResource( progress == 0 ? R.drawable.ringtone_disabled : R.drawable.ringtone_enabled );
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Short haptic tick when the finger lifts.
				vib.vibrate(20);			
			}
		});
		
		///////////////////////////////////////////////////////////////////////////////

		mediaVolumeBar = (SeekBar)findViewById(R.id.mediaSeekBar);
		final int mediaMax 	= audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int  mediaVol 		= audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		float mediaLevel 	= (float)mediaVol / mediaMax * 100;
		
		mediaImg.setImageResource( mediaVol == 0 ? R.drawable.music_disabled : R.drawable.music_enabled );
		
		mediaVolumeBar.setMax(100);
		mediaVolumeBar.setProgress((int)mediaLevel);
		
		// Same mapping and boost-off rule as the ring slider, for the music stream.
		mediaVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Update audio stream
				float level = (float)progress / 100 * mediaMax;
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, (int)level, AudioManager.FLAG_PLAY_SOUND);
				if( bosstActive )
				{
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.cb_unchecked );
					ledImg.setImageResource(R.drawable.led_red );
					SharedPreferences.Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", false );
					editor.commit();
				}
				checkNotification();
				checkService();
				setDisplay(1);
				mediaImg.setImageResource( progress == 0 ? R.drawable.music_disabled : R.drawable.music_enabled );
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				vib.vibrate(20);			
			}
		});
		
		///////////////////////////////////////////////////////////////////////////////

		alarmVolumeBar = (SeekBar)findViewById(R.id.alarmSeekBar);
		final int alarmMax 	= audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		int  alarmVol 		= audio.getStreamVolume(AudioManager.STREAM_ALARM);
		float alarmLevel 	= (float)alarmVol / alarmMax * 100;

		alarmImg.setImageResource( alarmVol == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled );
		
		alarmVolumeBar.setMax(100);
		alarmVolumeBar.setProgress((int)alarmLevel);
		
		// Same mapping and boost-off rule, for the alarm stream.
		alarmVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Update audio stream
				float level = (float)progress / 100 * alarmMax;
				audio.setStreamVolume(AudioManager.STREAM_ALARM, (int)level, AudioManager.FLAG_PLAY_SOUND);
				if( bosstActive )
				{
					bosstActive = false;
					onOffBtn.setImageResource(R.drawable.cb_unchecked );
					ledImg.setImageResource(R.drawable.led_red );
					SharedPreferences.Editor editor = mySettings.edit();
					editor.putBoolean("bosstActive", false );
					editor.commit();
				}
				checkNotification();
				checkService();
				setDisplay(3);
				alarmImg.setImageResource( progress == 0 ? R.drawable.alarm_disabled : R.drawable.alarm_enabled );
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				vib.vibrate(20);			
			}
		});
	}
	
	private void setScreenOff()
	{
		screen.setImageResource(R.drawable.screen_off);
		tube1.setImageResource(R.drawable.tube_off);
		tube2.setImageResource(R.drawable.tube_off);
		tube3.setImageResource(R.drawable.tube_off);
	}
	
	/**
	 * Splits level into hundreds, tens and units, showing leading zeros as lit blank tubes: 100
	 * gives 1,0,0; 42 gives blank,4,2; 5 gives blank,blank,5. Levels come from 0–100 bars, keeping
	 * each digit within tubes.
	 */
	private void setScreenOn( int level )
	{
		int tube1Level = level / 100;
		int tube2Level = (level / 10) % 10;
		int tube3Level = level % 10;
		screen.setImageResource(R.drawable.screen_on);
		tube1.setImageResource(	tube1Level == 0 ? R.drawable.tube_on : tubes[tube1Level] );
		// The tens tube is blank only when the hundreds digit is also zero, so 100 keeps its
		// middle 0.
		tube2.setImageResource(	(tube1Level == 0) && (tube2Level == 0) ? R.drawable.tube_on : tubes[tube2Level] );
		tube3.setImageResource(tubes[tube3Level]);
	}
	
	// setDisplay: 0 - boost, 1 - media, 2 - ring, 3 - alarm
	private void setDisplay(int streamId)
	{
		// Case 0 shows 100 when boosted and blanks the screen otherwise; 1–3 show the matching
		// bar; other values change nothing.
		switch( streamId )
		{
			case 0:
				if(bosstActive) {setScreenOn(100);} else {setScreenOff();}
				break;
			
			case 1:
				setScreenOn( mediaVolumeBar.getProgress() );
				break;
				
			case 2:
				setScreenOn( ringVolumeBar.getProgress() );
				break;
			
			case 3:
				setScreenOn( alarmVolumeBar.getProgress() );
				break;
			
			default:
				
				break;
		}
	}

	/**
	 * Toggles and saves the boost flag. Turning on raises volumes; turning off only changes the
	 * indicators and clears the notification, leaving volumes as they are.
	 */
	public void onOnOffClick(View view)
	{
		bosstActive = !bosstActive;
		onOffBtn.setImageResource(bosstActive ? R.drawable.cb_checked : R.drawable.cb_unchecked );
		ledImg.setImageResource(bosstActive ? R.drawable.led_green : R.drawable.led_red );
		vib.vibrate(50);
		SharedPreferences.Editor editor = mySettings.edit();
		editor.putBoolean("bosstActive", bosstActive);
		editor.commit();
		// Do boost
		if( bosstActive ) {	doBoost(); }
		hfAds.showAirpush();
		// Notification and service.
		checkNotification();
		checkService();
		setDisplay(0);
	}
	
	/**
	 * Clears the flag while moving the bars to 100, so their listeners set ring, music and alarm
	 * to max without turning boost off. Those listeners may also cancel the notification, so
	 * callers call checkNotification afterward. The flag is then restored and four streams forced
	 * to maximum with FLAG_REMOVE_SOUND_AND_VIBRATE, which keeps the change silent.
	 */
	protected void doBoost()
	{
		// Move sliders to max
		bosstActive = false;
		alarmVolumeBar.setProgress(alarmVolumeBar.getMax());
		ringVolumeBar.setProgress(ringVolumeBar.getMax());
		mediaVolumeBar.setProgress(mediaVolumeBar.getMax());
		bosstActive = true;
		// Do boost
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 	audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 	AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 	AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 	audio.getStreamMaxVolume(AudioManager.STREAM_RING), 	AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 	audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), 	AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
        hfAds.onResume();
	}

    /**
     * Finishes the activity only when hfAds.onBackPressed, given the rater, returns true.
     */
    @Override
    public void onBackPressed() 
    {    
        if( hfAds.onBackPressed(appRater) )
        {
            super.onBackPressed();
        }
    }
	
	@Override
	public void onPause()
	{
		super.onPause();
        hfAds.onPause();
	}
	
	/**
	 * While boosted, posts a notification that clear-all cannot remove and that opens
	 * SplashActivity when tapped; reposting with the same id replaces it. Otherwise cancelAll
	 * removes every notification this app has posted.
	 */
	private void checkNotification()
	{    
		NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if ( bosstActive ) {
			Notification notify = new Notification();
			notify.icon = R.drawable.ic_launcher;
			notify.when = System.currentTimeMillis();
			notify.flags |= Notification.FLAG_NO_CLEAR;
			Intent toLaunch = new Intent(this.getBaseContext(),SplashActivity.class);
			PendingIntent intentBack = PendingIntent.getActivity(this, 0, toLaunch, 0);
			notify.setLatestEventInfo(this, "Volume Booster", "Booster enabled", intentBack);
			notifier.notify(710927, notify);  
		} else {
			notifier.cancelAll();
		}  
	}
	
	/**
	 * Called after every change; once the service runs, further starts reach the same instance.
	 */
	private void checkService()
	{
		Intent service = new Intent(this, VolumeBoosterService.class);
		startService(service);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
    /**
     * Builds a fresh popup on each call. Both buttons dismiss it, and each dismissal calls
     * hfAds.loadAppNext; the stop button also saves showPopupDialog false so checkExternealDevice
     * skips the popup later.
     */
    private void initPopupDialog()
   {  
   	    popupDialog = new Dialog(this,R.style.CustomAlertDialog);
   		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   		popupDialog.setContentView(R.layout.popup_dialog);
		
   		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				hfAds.loadAppNext();
			}
		});
		
		TextView dtv = (TextView)popupDialog.findViewById(R.id.textView1);
		dtv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
		
		Button gotIt = (Button)popupDialog.findViewById(R.id.gotItButton);
   		gotIt.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	popupDialog.dismiss();
		    }
		});
		
		Button stopIt = (Button)popupDialog.findViewById(R.id.stopItButton);
		stopIt.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    	SharedPreferences.Editor editor = mySettings.edit();
				editor.putBoolean("showPopupDialog", false);
				editor.commit();
				popupDialog.dismiss();
		    }
		});
		
   }
    
    /**
     * With no wired headset and the popup still enabled, shows the popup and leaves ad loading to
     * its dismissal; otherwise runs loadAppNext on the main thread after 1000 ms.
     */
    protected void checkExternealDevice()
    {
    	AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	if(!audio.isWiredHeadsetOn() && mySettings.getBoolean("showPopupDialog", true)) {
    		initPopupDialog();
   			popupDialog.show();
   		} else {
   			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() {
					hfAds.loadAppNext();
				}
			};
						
			handler.postDelayed(runnable, 1000);	
   		}
    }

}
