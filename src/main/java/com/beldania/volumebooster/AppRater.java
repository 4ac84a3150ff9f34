/*
 * Decides when to show a rating prompt and shows it. doRate counts launches in the "apprater"
 * preferences, and once the launch and day thresholds are met it opens the dialog built by
 * showRateDialog. The store button there saves a permanent opt-out.
 */
package com.beldania.volumebooster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class AppRater
{
	private final static int DAYS_UNTIL_PROMPT      = 0;
	private final static int LAUNCHES_UNTIL_PROMPT  = 0;

	private Context context;
	private SharedPreferences prefs;
	/**
	 * Cleared once the dialog is shown, so later doRate calls on this object return true at once;
	 * a new AppRater starts with it set.
	 */
	private Boolean showDialog = true;

	public AppRater(Context context)
	{
		this.context = context;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Returns true when no prompt is shown and false when one is shown or the launch count is
	 * below the threshold. With both thresholds at 0 the first call prompts: launch_count becomes
	 * 1, 1 < 0 is false, and the first-launch time defaults to 0, so now ≥ 0 + 0.
	 */
	public Boolean doRate()
	{
		if( !showDialog || prefs.getBoolean("dontshowagain", false) ) { return true ; }
		
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		editor.commit();
		
		// Wait at least n launches before opening
		if (launch_count < LAUNCHES_UNTIL_PROMPT) return false;

		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (launch_count >= LAUNCHES_UNTIL_PROMPT){
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
			{
				showRateDialog(editor);
				// Reset to now on every prompt, so the day threshold counts from the last prompt.
				editor.putLong("date_firstlaunch", System.currentTimeMillis());
				editor.commit();
				showDialog = false;
				return false;
			}
		}
		return true;
	}

	public void showRateDialog(final SharedPreferences.Editor editor)
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);
		Button iloveitButton = (Button)dialog.findViewById(R.id.i_love_it);
		iloveitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// A missing store app is ignored, but the opt-out below is still saved.
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
				}
				catch (ActivityNotFoundException e)
				{
				}
				// Uses a fresh editor, and the opt-out makes every later doRate return true;
				// "maybe later" only dismisses.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("dontshowagain", true);
				editor.commit();
				dialog.dismiss();
			}
		});
		Button laterButton = (Button)dialog.findViewById(R.id.maybe_later);
		laterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		Button anotherCoolApp = (Button)dialog.findViewById(R.id.another_cool_app_btn);
		anotherCoolApp.setVisibility(View.GONE);
		dialog.show();
	}

}
