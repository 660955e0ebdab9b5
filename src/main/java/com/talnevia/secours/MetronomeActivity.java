/*
 * Runs an eight-step animation of three dots and a heart, with a beep each time the heart lights.
 * A java.util.Timer fires every 62 ms on a background thread and posts each tick to the UI thread.
 * There, Timer_Tick moves currentStep through 0 to 7 and wraps, so one cycle is 8 × 62 = 496 ms,
 * or about 121 beeps a minute. onPause cancels the timer and onResume builds a new one, with
 * timerRunning guarding both, while the sound pool lives from onCreate to onDestroy.
 */
package com.talnevia.secours;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;
import java.util.TimerTask;

public class MetronomeActivity extends MyActivity {
	private GlobalVariables variables;
	private ImageView heart;
	private Timer timer;
	private int currentStep;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	/**
	 * Set to true in onCreate before any onPause or onResume reads it; it records whether timer
	 * holds a live schedule.
	 */
	private Boolean timerRunning;
	private SoundPool soundPool;
	private int soundID;
	/**
	 * Written by the load-complete listener and read in playSound, so ticks that come before the
	 * sample is loaded stay silent.
	 */
	boolean loaded = false;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.metronome);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shared state that supplies the title bar icon name and the two navigation stacks popped
		// on back.
		variables = GlobalVariables.getInstance(0);

		TextView tv = (TextView) findViewById(R.id.titlebartitle);
		Typeface font = Typeface.createFromAsset(getAssets(),	"fonts/Eras Demi ITC.ttf");
		tv.setTypeface(font);
		tv.setText(getResources().getString(R.string.metronomeactivitytitle));

		ImageButton ib = (ImageButton) findViewById(R.id.titlebarbackbutton);
		ib.setImageResource(R.drawable.retour_icon);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View aView) {
				onBackPressed();
			}
		});

		ImageView iv = (ImageView)findViewById(R.id.titlebaricon);
		iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(), "drawable", getPackageName()));

		dot1 = (ImageView)findViewById(R.id.dotimg1);
		dot1.setImageResource(getResources().getIdentifier("dot_off", "drawable", getPackageName()));

		dot2 = (ImageView)findViewById(R.id.dotimg2);
		dot2.setImageResource(getResources().getIdentifier("dot_off", "drawable", getPackageName()));

		dot3 = (ImageView)findViewById(R.id.dotimg3);
		dot3.setImageResource(getResources().getIdentifier("dot_off", "drawable", getPackageName()));

		heart = (ImageView)findViewById(R.id.heartimg);
		heart.setImageResource(getResources().getIdentifier("heart_off", "drawable", getPackageName()));

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the sounds
		int maxStreams = 10;
		// Allows up to 10 streams at once on the music stream, which is also the stream the volume
		// keys control.
		soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				loaded = true;
			}
		});
		// Loading is asynchronous: soundID is known at once, but the sample plays only after the
		// listener sets loaded.
		soundID = soundPool.load(this, R.raw.beep, 1);

		currentStep = 0;

		timer = new Timer();

		// The first tick runs at once and then every 62 ms, so the heart lights on the fourth
		// tick, about 186 ms after start.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				TimerMethod();
			}

		}, 0, 62);

		timerRunning = true;
	}

	public void playSound() {
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		float actualVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Scales playback to the current music volume: a level of 6 out of a maximum of 15 gives
		// 0.4 on both channels.
		float volume = actualVolume / maxVolume;

		if (loaded) {
			// Priority 1, no loop, normal rate; the beep plays once per heart flash.
			soundPool.play(soundID, volume, volume, 1, 0, 1.0f);
		}
	}

	@Override
	protected void onPause() {
		Log.d("Secours Relfex", "Pause");
		// Cancels only a live timer, and the cleared flag tells onResume to build a new one.
		if (timerRunning)
			timer.cancel();
		timerRunning = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("Secours Relfex", "Resume");
		if (!timerRunning) {
			Log.d("Secours Relfex", "On redémarre le timer");
			// A cancelled Timer cannot be scheduled again, so a new one is made; currentStep is
			// kept, so the animation picks up where it stopped.
			timer = new Timer();

			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					TimerMethod();
				}

			}, 0, 62);

			timerRunning = true;
		}

	}

	private void TimerMethod() {

		// Views may only be changed on the UI thread, so each tick is posted there rather than run
		// on the timer thread.
		this.runOnUiThread(Timer_Tick);

	}

	/**
	 * Steps 0 to 2 light dots 1 to 3, step 3 lights the heart and beeps, step 4 darkens it, and
	 * steps 5 to 7 darken dots 3, 2 and 1 before returning to 0.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			switch (currentStep) {
			case 0:
				dot1.setImageResource(getResources().getIdentifier("dot_on",
						"drawable", getPackageName()));
				currentStep++;
				break;
			case 1:
				dot2.setImageResource(getResources().getIdentifier("dot_on",
						"drawable", getPackageName()));
				currentStep++;
				break;

			case 2:
				dot3.setImageResource(getResources().getIdentifier("dot_on",
						"drawable", getPackageName()));
				currentStep++;
				break;

			case 3:
				heart.setImageResource(getResources().getIdentifier("heart_on",
						"drawable", getPackageName()));
				playSound();
				currentStep++;
				break;

			case 4:
				heart.setImageResource(getResources().getIdentifier(
						"heart_off", "drawable", getPackageName()));
				currentStep++;
				break;

			case 5:
				dot3.setImageResource(getResources().getIdentifier("dot_off",
						"drawable", getPackageName()));
				currentStep++;
				break;

			case 6:
				dot2.setImageResource(getResources().getIdentifier("dot_off",
						"drawable", getPackageName()));
				currentStep++;
				break;

			case 7:
				dot1.setImageResource(getResources().getIdentifier("dot_off",
						"drawable", getPackageName()));
				currentStep = 0;
				break;

			}
		}
	};
	
	@Override
	  public void onBackPressed()
	  {
	    // Pops this screen's path index and parameter from the shared stacks before the default
	    // back handling leaves.
	    variables.removeLastPathIndex();
	    variables.popParam();
	    super.onBackPressed();
	  }
	
	 @Override
	  public boolean onOptionsItemSelected(MenuItem item)
	  {
	    boolean  result = true;
	    switch (item.getItemId())
	    {
	      case android.R.id.home:
	        // Calls the superclass back handler directly, so both stacks are popped here too.
	        variables.removeLastPathIndex();
	        variables.popParam();
	        super.onBackPressed();
	        finish();
	        break;

	      default:
	        // Any other menu item goes to the parent activity's handling.
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
}
	 
	 @Override
		public void onStart() {
			super.onStart();
			// Starts the analytics activity session; onStop ends it, so the two stay paired.
			EasyTracker.getInstance().activityStart(this);
		}

		@Override
		public void onStop() {
			super.onStop();
			EasyTracker.getInstance().activityStop(this);
		}

		@Override
		protected void onDestroy() {
			// The sound pool is made in onCreate, so it is released once the screen is gone.
			soundPool.release();
			super.onDestroy();
		}
}
