/*
 * Robolectric tests for the age screen, reached through main menu row 0 and then row 2. pick opens
 * the date dialog, sets a date relative to today, confirms it, and checks the date label. It then
 * returns the age label, which the tests compare with the expected wording for adults, young
 * children and future dates.
 */
package com.talnevia.secours;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The age from a birth date picked in DatePickerFragment. */
@RunWith(RobolectricTestRunner.class)
public class BirthTest
{
	private Activity birth;

	@Before
	public void setUp() throws Exception
	{
		// A fresh GlobalVariables, so that no path or parameter from an earlier test leaks into
		// this one.
		Screens.freshVariables();
		birth = Screens.openFromMenu(0, 2);
	}

	/** Picks the date that lies this far from today, and returns the date and the age shown. */
	private String pick(int years, int months)
	{
		// Dates are offsets from today, so the expected ages do not depend on the day the test
		// runs.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, years);
		date.add(Calendar.MONTH, months);
		birth.findViewById(R.id.pickTime).performClick();
		// Runs the pending fragment transaction so the dialog is actually shown before it is read.
		Screens.idle();
		DatePickerDialog dialog = (DatePickerDialog)ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// Day/month/year with no zero padding and the month plus one, because Calendar months
		// start at 0; 5 March 1994 gives "5/3/1994".
		String picked = date.get(Calendar.DAY_OF_MONTH) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.YEAR);
		assertEquals(picked, Screens.text(birth, R.id.label2));
		return Screens.text(birth, R.id.label4);
	}

	@Test
	public void pickedDateShowsTheDateAndTheAge()
	{
		assertEquals("Âge", Screens.text(birth, R.id.titlebartitle));
		assertEquals("30 ans ", pick(-30, 0));
	}

	@Test
	public void youngChildrenAreCountedInMonthsAndFutureDatesAreNotBorn()
	{
		assertEquals("5 mois", pick(0, -5));
		// Two years and five months back gives both forms, with the total in months: 2 × 12 + 5 =
		// 29.
		assertEquals("2 ans 5 mois (29 mois)", pick(-2, -5));
		assertEquals("La personne n'est pas née !", pick(0, 6));
	}
}
