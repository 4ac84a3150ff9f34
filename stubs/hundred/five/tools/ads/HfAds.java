/*
 * Stand-in for the hundred.five.tools.ads ad library, which no registry serves. It shows no ads
 * and holds only the members that MainActivity calls. With no splash ad, onCreate reports the
 * splash closed at once, and a back press is handed on to the app's AppRater.
 */
package hundred.five.tools.ads;

import android.app.Activity;

import com.beldania.volumebooster.AppRater;

public class HfAds
{
	public interface OnSplashClose
	{
		void onSplashClose();
	}

	private OnSplashClose onSplashClose;

	public HfAds(Activity activity, OnSplashClose onSplashClose)
	{
		this.onSplashClose = onSplashClose;
	}

	public void onCreate()
	{
		onSplashClose.onSplashClose();
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void showAirpush()
	{
	}

	public void loadAppNext()
	{
	}

	/**
	 * Returns true when the back press may leave the activity.
	 */
	public boolean onBackPressed(AppRater appRater)
	{
		return appRater.doRate();
	}
}
