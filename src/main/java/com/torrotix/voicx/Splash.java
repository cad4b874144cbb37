/*
 * Serves as the launch screen: it sets up an interstitial ad and shows it as soon as it loads,
 * starts SdkStarter, slides the logo right, and fades two images one after the other. After 3000
 * ms it opens Ftuto if the "firsttime" flag in "Inner" is still true, or Tsugi otherwise, and then
 * finishes. The flag is read once in onCreate and decides every exit path. Pausing cancels the
 * timer and marks the activity paused. A later resume, or a Back press, then makes the same choice
 * at once.
 */
package com.torrotix.voicx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.mm1373230273.android.SdkStarter;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public class Splash extends Activity
{	
	/**
	 * Static, so it is replaced on each onCreate and shared with any class that refers to
	 * Splash.startAppAd.
	 */
	public static StartAppAd startAppAd;
	SharedPreferences preferences;
	private boolean paused = false;
	private boolean firstTime;
	Handler h = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		startAppAd = new StartAppAd(this);
  		StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
		
		setContentView(R.layout.splash);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    // A loaded ad is shown at once; if showing it pauses this activity, onPause cancels the
	    // timer and onResume does the navigation.
	    startAppAd.loadAd(new AdEventListener(){
	    	@Override
	        public void onReceiveAd(Ad arg0) {
	             startAppAd.showAd();
	             Log.i("ZZZZZZZZZZZZZZZZZZZZZZ", "JJJJJJJJJJJJJJJJJJJJJJ");
	        }
	        @Override
	        //  failed loading ad
	        public void onFailedToReceiveAd(Ad arg0) {
	        	// A failed load is only logged, and the timer still navigates.
	        	Log.i("AAAAAAAAAAAAAAAAAAAAAAAAA", "JJJJJJJJJJJJJJJJJJJJJJ");
	        }
	    });
	    
	    SdkStarter.start(getApplicationContext());
		
		// whether the tutorial still has to be shown
		preferences = getSharedPreferences("Inner", MODE_PRIVATE);
		// Defaults to true, so the tutorial runs until Ftuto stores false.
		firstTime = preferences.getBoolean("firsttime", true);

		final ImageView ivLogo = findViewById(R.id.imageView1a);
		// Posted, so the logo has been laid out and its width and position are known.
		ivLogo.post(new Runnable() {
			@Override
			public void run() {
				slideLogo(ivLogo);
			}
		});

		// Removed again in onPause and onBackPressed, so it cannot start a second activity after
		// one of those has already navigated or the activity went to the background.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// determine whether the tutorial has been seen
				if(firstTime) {
				    // run tutorial
					startActivity(new Intent(Splash.this, Ftuto.class));
					// Finishing keeps Back in the next activity from returning to the splash.
					finish();
				}
				else {
	                //we've seen it before.
					startActivity(new Intent(Splash.this, Tsugi.class));
					finish();
				}// end of else
			}//end of run
		}, 3000);

}

	private void slideLogo(View view)
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int[] location = new int[2];
		// location[0] is the logo's current left edge on screen, in pixels.
		view.getLocationOnScreen(location);
		
		int screenWidth = displaymetrics.widthPixels;
		int halfLogoWidth = view.getMeasuredWidth() / 2;
		
		// The target left edge is the screen width minus half the logo, so half the logo ends past
		// the right edge; for example, with a screen of 1080, a logo 400 wide at x 340, the target
		// is 880 and the move is 540 pixels.
		int viewPosX = screenWidth - halfLogoWidth;

		final TranslateAnimation animation = 
			new TranslateAnimation(0, viewPosX - location[0], 0, 0);
		
		animation.setDuration(2000);
		// Keeps the logo at its end position instead of jumping back when the 2000 ms slide ends.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Starts the fades 1200 ms into the 2000 ms slide, so they overlap its end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						fadeOutImages();	
					}	
				},1200);		
			}	
		});
		view.startAnimation(animation);
	}
	
	//animate image fade-out
	public void fadeOutImages()	{

		ImageView imgView = findViewById(R.id.imageView2a);
		
		final AlphaAnimation	animation1 = new	AlphaAnimation(1.0f,	0.0f);
		animation1.setDuration(500);
		animation1.setFillAfter(true);
		animation1.setInterpolator(new DecelerateInterpolator());

		// Same fade as animation1; it runs on imageView3a only after the first fade ends, giving
		// two 500 ms fades in sequence.
		final AlphaAnimation animation2 = new	AlphaAnimation(1.0f,	0.0f);
		animation2.setFillAfter(true);
		animation2.setInterpolator(new DecelerateInterpolator());
		animation2.setDuration(500);

		imgView.startAnimation(animation1);
		animation1.setAnimationListener(new Animation.AnimationListener() {		
			@Override
			public void onAnimationEnd(Animation animation) {
				ImageView imgView = findViewById(R.id.imageView3a);
				imgView.startAnimation(animation2);		
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	}
	
	@Override
	public void onPause()
	{
		// A null token removes every pending callback on h, including the 3000 ms navigation.
		h.removeCallbacksAndMessages(null);
		paused = true;
		super.onPause();
		startAppAd.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		startAppAd.onResume();
		// paused is false on the first resume after onCreate, so that resume leaves the choice to
		// the timer; only a resume after a pause navigates immediately.
		if(paused){
			if(firstTime) {
			    // run tutorial
				startActivity(new Intent(Splash.this, Ftuto.class));
				finish();
			}
			else {
				//GO TO NEXT ACTIVITY
				startActivity(new Intent(Splash.this, Tsugi.class));
				finish();
			}// end of else
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Cancels the timer so it cannot open a second activity after this immediate navigation.
		h.removeCallbacksAndMessages(null);
		if(firstTime) {
		    // run tutorial
			startActivity(new Intent(Splash.this, Ftuto.class));
			finish();
		}
		else {
			
			startActivity(new Intent(Splash.this, Tsugi.class));
			finish();
		}// end of else
	}
}
