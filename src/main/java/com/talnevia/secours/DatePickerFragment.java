/*
 * Lets the user pick a birth date in a dialog, then writes that date and the resulting age into
 * two TextViews of the host activity. onCreateDialog stores today's date in fields read by the
 * getters and opens the picker. onDateSet formats the date as d/m/yyyy and measures a Joda Period
 * from it to now, showing small ages in months.
 */
package com.talnevia.secours;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.Period;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * Today's date, with the month zero-based as Calendar gives it. It is set only in
	 * onCreateDialog, so the getters return 0 before the dialog is created.
	 */
	private int year;
	private int month;
	private int day;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Remember the current date; the picker itself opens on a fixed default date
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        
        // DatePickerDialog months are zero-based, so 4 here opens the picker on May.
        return new DatePickerDialog(getActivity(), this, 1980, 4, 17);
    }

    public void onDateSet(DatePicker view, int aYear, int aMonth, int aDay) {
        TextView birthDate = (TextView) getActivity().findViewById(R.id.label2);
        // aMonth is zero-based: the +1 gives the usual month number for display and the 1-based
        // month Joda's DateTime expects.
        birthDate.setText(Integer.toString(aDay)+"/"+Integer.toString(aMonth+1)+"/"+Integer.toString(aYear));
        TextView ageField = (TextView) getActivity().findViewById(R.id.label4);
        DateTime start = new DateTime(aYear, aMonth+1, aDay, 0, 0, 0, 0);
        DateTime end = new DateTime();
        Period period = new Period(start, end);
        int numberOfYears = period.getYears(), numberOfMonths = 0;
        boolean months = false;
        // A date still to come is caught whole: less than a year ahead, getYears() is still 0.
        if(start.isAfter(end)) {
        	ageField.setText("La personne n'est pas née !");
        }
        else {
        	// Up to three whole years the age is given in total months. For example, 2 years 5
        	// months gives 29 months and "2 ans 5 mois (29 mois)", and 11 months gives "11 mois".
        	if(numberOfYears <= 3) {
        		numberOfMonths = numberOfYears*12;
        		months = true;
        	}
        	numberOfMonths = numberOfMonths + period.getMonths();
        	
        	if(months) {
	        	if(numberOfMonths < 13)
	        		ageField.setText(Integer.toString(numberOfMonths)+" mois");
	        	else
	        		ageField.setText(Integer.toString(period.getYears())+" ans "+Integer.toString(period.getMonths())+" mois ("+Integer.toString(numberOfMonths)+" mois)");
        	}
        	else
        		ageField.setText(Integer.toString(period.getYears())+" ans ");
        }
    }
    
    public int getYear() {
    	return year;
    }
    
    public int getMonth() {
    	return month;
    }
    
    public int getDay() {
    	return day;
    }
}
