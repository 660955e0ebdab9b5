/*
 * Shows a splash screen, then opens either the disclaimer screen or the main screen, depending on
 * a stored preference. A timer posts its ticks to the UI thread. The first tick, at 1 ms, only
 * counts; the second, about 3 s later, cancels the timer and starts the next screen.
 */
package com.talnevia.secours;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

	private int counter;
	private Timer myTimer;
	private TextView textView;
	private int showDisclaimer;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		textView = (TextView) findViewById(R.id.textViewSplashScreen);
		
		preferences = textView.getRootView().getContext().getSharedPreferences("SecoursCC",MODE_PRIVATE);
		// A missing key defaults to 1, so a first launch shows the disclaimer, and any other
		// stored value leads to MainActivity.
		showDisclaimer = preferences.getInt("showDisclaimer", 1); 
		
		myTimer = new Timer();

		myTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				TimerMethod();
			}

		}, 1, 3000);
	}

	@Override
	protected void onDestroy() {
		// A splash left or rotated before the second tick starts no screen: its timer dies with it.
		myTimer.cancel();
		super.onDestroy();
	}

	private void TimerMethod() {

		this.runOnUiThread(Timer_Tick);

	}

	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			counter++;
			// The first tick raises counter to 1 and does nothing else, which gives the splash its
			// roughly 3 s delay.
			if (counter > 1) {
				// Stops further ticks so the next screen is started only once.
				myTimer.cancel();
				myTimer.purge();
				
				Log.d("showdiclaimer = ", Integer.toString(showDisclaimer));

				if(showDisclaimer==1){
					Intent i = new Intent(textView.getRootView().getContext(),	DisclaimerActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent(textView.getRootView().getContext(),	MainActivity.class);
					startActivity(i);
				}
			}
		}
	};

}
