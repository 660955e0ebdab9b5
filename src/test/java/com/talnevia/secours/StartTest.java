/*
 * Robolectric tests for the startup flow. SplashActivity is created, real time is allowed to pass,
 * the main looper is idled, and the activity it started is read. The tests check that the choice
 * of screen follows the "showDisclaimer" preference, and that leaving early starts nothing. They
 * then check that the disclaimer stores the preference only when ticked and always opens the menu.
 */
package com.talnevia.secours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash, then the disclaimer or the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private SharedPreferences preferences()
	{
		// The same preferences file name the app writes and reads.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SecoursCC", Context.MODE_PRIVATE);
	}

	private String afterSplash() throws Exception
	{
		Activity splash = Robolectric.setupActivity(SplashActivity.class);
		// A real sleep of 4 s covers the splash delay; idle then runs whatever the timer posted.
		Thread.sleep(4000);
		Screens.idle();
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void splashOpensTheDisclaimerByDefault() throws Exception
	{
		assertEquals(DisclaimerActivity.class.getName(), afterSplash());
	}

	@Test
	public void splashOpensTheMenuOnceTheDisclaimerWasAccepted() throws Exception
	{
		preferences().edit().putInt("showDisclaimer", 0).commit();
		assertEquals(MainActivity.class.getName(), afterSplash());
	}

	@Test
	public void splashLeftBeforeItsTimerOpensNothing() throws Exception
	{
		// The splash is taken through to destroy before its delay ends, and no activity may be
		// started afterwards.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		Thread.sleep(4000);
		Screens.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private DisclaimerActivity accept(boolean ticked)
	{
		DisclaimerActivity disclaimer = Robolectric.setupActivity(DisclaimerActivity.class);
		((CheckBox)disclaimer.findViewById(R.id.disclaimerCheckBox)).setChecked(ticked);
		disclaimer.findViewById(R.id.disclaimerButton).performClick();
		// Ticked or not, the button opens the menu and finishes the disclaimer.
		assertEquals(MainActivity.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
		assertTrue(disclaimer.isFinishing());
		return disclaimer;
	}

	@Test
	public void tickedDisclaimerIsStoredAndOpensTheMenu()
	{
		accept(true);
		// The default here is 1, so reading 0 proves the value was written.
		assertEquals(0, preferences().getInt("showDisclaimer", 1));
	}

	@Test
	public void untickedDisclaimerStoresNothing()
	{
		accept(false);
		// contains proves that the key was not written at all.
		assertFalse(preferences().contains("showDisclaimer"));
	}
}
