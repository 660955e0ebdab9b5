/*
 * Robolectric tests for the tool screens, each opened by its menu rows from a fresh
 * GlobalVariables. The select, type and text helpers act on the current screen field. The tests
 * check the oxygen autonomy, blood sugar and DPS calculations, the DPS help dialog, and the
 * metronome's light sequence and its stop on pause. The last test checks that back from every
 * target screen unwinds the path, parameter and icon.
 */
package com.talnevia.secours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.SoundPool;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tool screens, each opened from its menu row. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
	private GlobalVariables variables;
	private Activity screen;

	@Before
	public void setUp() throws Exception
	{
		// Fresh shared state for each test; the back test also resets it for each path it tries.
		variables = Screens.freshVariables();
	}

	private void select(int id, int position)
	{
		((Spinner)screen.findViewById(id)).setSelection(position);
	}

	private void type(int id, String text)
	{
		// Focus is given before the text is set, so the screen receives the entry as typed into
		// the focused field.
		screen.findViewById(id).requestFocus();
		((TextView)screen.findViewById(id)).setText(text);
	}

	private String text(int id)
	{
		return Screens.text(screen, id);
	}

	@Test
	public void autonomyIsPressureTimesSizeOverFlowWithATenPercentMargin() throws Exception
	{
		screen = Screens.openFromMenu(0, 0);
		assertEquals("Autonomie O2", text(R.id.titlebartitle));
		select(R.id.bottleSize, 3);
		select(R.id.flow, 6);
		type(R.id.pressure, "200");
		// Bottle index 3, flow index 6 and 200 bar give 66 minutes; the margin time is lower, as
		// the test name describes.
		assertEquals("1 heure 6 minutes", text(R.id.timeRemaining));
		assertEquals("1 heure 0 minute", text(R.id.timeMarginRemaining));
		select(R.id.flow, 4);
		type(R.id.pressure, "150");
		// With flow index 4 and 150 bar the time is 125 minutes, and the margin about nine tenths
		// of it, 113.
		assertEquals("2 heures 5 minutes", text(R.id.timeRemaining));
		assertEquals("1 heure 53 minutes", text(R.id.timeMarginRemaining));
	}

	@Test
	public void autonomyClampsPressureAndKeepsTheResultOnAnEmptyField() throws Exception
	{
		screen = Screens.openFromMenu(0, 0);
		select(R.id.bottleSize, 3);
		select(R.id.flow, 4);
		// 350 is clamped to 300 in the field itself. At 300 bar the time doubles the 150-bar
		// result: 250 minutes.
		type(R.id.pressure, "350");
		assertEquals("300", text(R.id.pressure));
		assertEquals("4 heures 10 minutes", text(R.id.timeRemaining));
		type(R.id.pressure, "");
		// An empty field leaves the last result in place.
		assertEquals("4 heures 10 minutes", text(R.id.timeRemaining));
		type(R.id.pressure, "0");
		// 0 is clamped to 1, and one bar gives less than a minute.
		assertEquals("1", text(R.id.pressure));
		assertEquals("0 heure 0 minute", text(R.id.timeRemaining));
	}

	@Test
	public void glycemieConvertsBothWaysAndIgnoresUnparsableEntries() throws Exception
	{
		screen = Screens.openFromMenu(0, 1);
		type(R.id.mg, "2");
		// The factor is about 5.55 each way: 2 gives 11.1, and 5.55 gives 1.0.
		assertEquals("11.1", text(R.id.mmol));
		type(R.id.mmol, "5.55");
		assertEquals("1.0", text(R.id.mg));
		type(R.id.mmol, "-");
		// An unparsable entry leaves the other field unchanged.
		assertEquals("1.0", text(R.id.mg));
	}

	private String score(int type, int p2, int e1, int e2, String count)
	{
		// Sets the event type, the p2, e1 and e2 spinners and the public count, then returns the
		// recommendation text.
		select(R.id.dpsTypeSpinner, type);
		select(R.id.dpsSpinner1, p2);
		select(R.id.dpsSpinner2, e1);
		select(R.id.dpsSpinner3, e2);
		type(R.id.dpsEdit, count);
		return text(R.id.dpsresult);
	}

	@Test
	public void dpsIndexAndRisCountHalfAboveOneHundredThousand() throws Exception
	{
		screen = Screens.openFromMenu(2);
		assertEquals("DPS de grande envergure", score(0, 1, 0, 0, "150000"));
		assertEquals("0.3", text(R.id.dpsp2));
		assertEquals(0.8f, Float.parseFloat(text(R.id.dpsindice)), 0.0001f);
		// RIS is compared as a number with a tolerance, since the screen shows a float.
		assertEquals(100f, Float.parseFloat(text(R.id.dpsris)), 0.01f);
	}

	@Test
	public void dpsLadderBoundsE2OverrideAndActorsText() throws Exception
	{
		screen = Screens.openFromMenu(2);
		// The count thresholds: up to 333 gives no team, 334 to 1500 gives a PAPS, and 1501 gives
		// a small DPS.
		assertEquals("A la diligence de l'autorité de police compétent", score(0, 0, 0, 0, "333"));
		assertEquals("PAPS : 2 secouristes", score(0, 0, 0, 0, "334"));
		assertEquals("PAPS : 2 secouristes", score(0, 0, 0, 0, "1500"));
		assertEquals("DPS de petite envergure avec 1 équipe (4 secouristes)", score(0, 0, 0, 0, "1501"));
		// E2 index 3 lifts a count of 1000 from PAPS to a small DPS.
		assertEquals("DPS de petite envergure avec 1 équipe (4 secouristes)", score(0, 0, 0, 3, "1000"));
		// Event type 1 joins both outcomes in one conditional sentence.
		assertEquals("PAPS : 2 secouristes si risque identique au public sinon DPS de petite envergure avec 1 équipe (4 secouristes)",
			score(1, 0, 0, 0, "1000"));
	}

	@Test
	public void dpsHelpButtonOpensItsPage() throws Exception
	{
		screen = Screens.openFromMenu(2);
		screen.findViewById(R.id.dpsHelp4).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The help dialog reuses the layout whose WebView id is glasgowAdultWebView.
		WebView page = (WebView)dialog.findViewById(R.id.glasgowAdultWebView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Ratio d'intervenants secouristes"));
	}

	@Test
	public void metronomeLightsStepByStepBeepsAtTheHeartAndStopsOnPause() throws Exception
	{
		ActivityController<MetronomeActivity> controller = Robolectric.buildActivity(MetronomeActivity.class,
			Screens.click(Screens.openFromMenu(1, 0), 0)).setup();
		MetronomeActivity metronome = controller.get();
		controller.pause();
		Thread.sleep(100);
		Screens.idle();
		SoundPool soundPool = (SoundPool)Screens.field(metronome, "soundPool");
		// Marks the beep as loaded, as the real SoundPool would, so that ticks can play it.
		shadowOf(soundPool).notifyResourceLoaded(R.raw.beep, true);
		int step = (Integer)Screens.field(metronome, "currentStep");
		Thread.sleep(300);
		Screens.idle();
		// An unchanged step after 300 ms proves that no timer is running while paused.
		assertEquals(step, Screens.field(metronome, "currentStep"));

		Runnable tick = (Runnable)Screens.field(metronome, "Timer_Tick");
		// The tick is run by hand until the cycle is back at step 0, so the sequence below starts
		// at its beginning.
		while ((Integer)Screens.field(metronome, "currentStep") != 0)
		{
			tick.run();
		}
		// The eight steps of a cycle: three dots light up, the heart turns on, the heart turns
		// off, then the dots turn off in reverse.
		int[] views = {R.id.dotimg1, R.id.dotimg2, R.id.dotimg3, R.id.heartimg, R.id.heartimg, R.id.dotimg3, R.id.dotimg2, R.id.dotimg1};
		int[] images = {R.drawable.dot_on, R.drawable.dot_on, R.drawable.dot_on, R.drawable.heart_on, R.drawable.heart_off,
			R.drawable.dot_off, R.drawable.dot_off, R.drawable.dot_off};
		for (int loop = 0; loop < views.length; loop++)
		{
			shadowOf(soundPool).clearPlayed();
			tick.run();
			assertEquals(images[loop], Screens.icon(metronome.getWindow().getDecorView(), views[loop]));
			// Only the heart-on step, index 3, plays the beep.
			assertEquals(loop == 3, shadowOf(soundPool).wasResourcePlayed(R.raw.beep));
		}

		// Resume restarts the timer, so the step moves on; pausing again stops it before the test
		// ends.
		controller.resume();
		Thread.sleep(300);
		Screens.idle();
		assertNotEquals(0, Screens.field(metronome, "currentStep"));
		controller.pause();
	}

	@Test
	public void backFromEachTargetPopsPathIconAndParam() throws Exception
	{
		// Paths to each target screen; after back, the path size must be one less than the number
		// of rows.
		int[][] rows = {{0, 0}, {0, 1}, {1, 0, 0}, {2}};
		for (int[] row : rows)
		{
			variables = Screens.freshVariables();
			variables.setParam("menu");
			screen = Screens.openFromMenu(row);
			int depth = row.length - 1;
			screen.onBackPressed();
			assertTrue(screen.isFinishing());
			assertEquals(depth, variables.getPath().size());
			assertEquals("menu", variables.getParam());
			if (depth > 0)
			{
				// The icon of the parent menu: misc_icon under row 0, and compression_icon under
				// rows 1 and 0.
				assertEquals(row.length == 2 ? "misc_icon" : "compression_icon", variables.getCurrentIconName());
			}
		}
	}
}
