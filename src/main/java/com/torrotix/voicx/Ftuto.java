/*
 * Runs a swipeable tutorial in a portrait-locked ViewPager whose pages come from TutorialAdapter,
 * with a CirclePageIndicator tracking the current page. Page index 4 is treated as the last page:
 * before it, Back only shows a localized hint toast; on it, Back opens Tsugi. On page 4,
 * HEYYYYAAAAA also opens Tsugi on the second counted tap. The first time that happens, it writes
 * "firsttime" as false to the "Inner" preferences, the same flag Splash reads to decide whether to
 * show this tutorial.
 */
package com.torrotix.voicx;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ormg.ysey172925.MA;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class Ftuto extends FragmentActivity {

	ViewPager pager;
	
	final Activity activity = this;
	
	private String tutorialText;
    /**
     * Captured once when the activity is constructed, as the default locale's language code, for
     * example "pt" for Portuguese.
     */
    String language = Locale.getDefault().getLanguage();
	
	SharedPreferences preferences;
	Boolean firstTime;
	/**
	 * Counts only taps made while page 4 is showing, and is never reset, so a tap, a swipe away
	 * and a return still needs just one more tap.
	 */
	int tapCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		new MA(this, null, false);
		// Must run before any Back press, since onBackPressed shows tutorialText.
		loadTutorialText();
		
		// whether the tutorial is being shown for the first time
		preferences = getSharedPreferences("Inner", MODE_PRIVATE);
		// The default of true means a fresh install, with no key written yet, counts as the first
		// time.
		firstTime = preferences.getBoolean("firsttime", true);

		pager = findViewById(R.id.pager);
		
		TutorialAdapter adapter = new TutorialAdapter(this, getSupportFragmentManager());
		pager.setAdapter(adapter);
		
		pager.setPageMargin(30);
		
		CirclePageIndicator indicator = findViewById(R.id.indicator);
	    // The indicator draws one dot per adapter page, so it is attached after the pager has its
	    // adapter.
	    indicator.setViewPager(pager);
	}
	
	@Override
	public void onBackPressed() {
		// Any page other than index 4 keeps the user here and shows the hint instead of leaving.
		if(pager.getCurrentItem() != 4) {
			Toast toast = Toast.makeText(this, tutorialText, Toast.LENGTH_LONG);
			
			// Centers the text of the toast's default message view, and is skipped if that view
			// has no standard message TextView.
			TextView v = toast.getView().findViewById(android.R.id.message);
			if( v != null) v.setGravity(Gravity.CENTER);
			
			toast.show();
		}
		else {
			// if back was pressed and the tutorial is finished, chaining to activity Tsugi
			finish();
			startActivity(new Intent(this, Tsugi.class));
			super.onBackPressed();
		}
	}
	
	// A second tap on the last tutorial page goes on to the next activity
	public void HEYYYYAAAAA(View v) {
		if(pager.getCurrentItem() == 4) {
			tapCount++;
			
			// The first counted tap does nothing more, the second and any later one proceed, for
			// example tap 1 gives count 1 and stays, tap 2 gives count 2 and opens Tsugi.
			if(tapCount >= 2) {
				if(firstTime) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("firsttime", false);
					// commit writes synchronously, so the flag is stored before this activity
					// finishes and Splash sees it on the next launch.
					editor.commit();
				}
				activity.finish();
				// chain to the activity Tsugi
				startActivity(new Intent(this, Tsugi.class));
			}
		}
	}
		
	private void loadTutorialText() {
        // Uses contains on the language code, and the first matching branch wins; Java reports
        // Indonesian as "in", which shares one string with Malay "ms".
        if (language.contains("zh")) {
            tutorialText = getResources().getString(R.string.zh_tutobck);
        }
        
        else if (language.contains("th")) {
            tutorialText = getResources().getString(R.string.th_tutobck);
        }
        
        else if (language.contains("pt")) {
            tutorialText = getResources().getString(R.string.pt_tutobck);
        }

        else if (language.contains("in") || language.contains("ms")) {
            tutorialText = getResources().getString(R.string.in_tutobck);
        }

        else if (language.contains("ru")) {
            tutorialText = getResources().getString(R.string.ru_tutobck);
        }

        else if (language.contains("fa")) {
            tutorialText = getResources().getString(R.string.fa_tutobck);
        }

        else if (language.contains("ar")) {
            tutorialText = getResources().getString(R.string.ar_tutobck);
        }

        else if (language.contains("ko")) {
            tutorialText = getResources().getString(R.string.ko_tutobck);        	
        }

        else if (language.contains("ja")) {
            tutorialText = getResources().getString(R.string.ja_tutobck);        	
        }

        else if (language.contains("it")) {
            tutorialText = getResources().getString(R.string.it_tutobck);
        }

        else if (language.contains("de")) {
            tutorialText = getResources().getString(R.string.de_tutobck);
        }

        else if (language.contains("fr")) {
            tutorialText = getResources().getString(R.string.fr_tutobck);
        }

        else if (language.contains("sv")) {
            tutorialText = getResources().getString(R.string.sv_tutobck);

        }

        else if (language.contains("es")) {
            tutorialText = getResources().getString(R.string.es_tutobck);


        }

        else if (language.contains("pl")) {
            tutorialText = getResources().getString(R.string.pl_tutobck);
        }
        
        else {
            // Any language not matched above falls back to the English hint.
            tutorialText = getResources().getString(R.string.en_tutobck);
        }
    }
}
