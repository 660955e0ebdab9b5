/*
 * Estimates a remaining duration from a typed pressure and two spinner choices, a size and a flow,
 * and shows it twice in French hours and minutes: once as computed and once with a tenth taken
 * off. The three input listeners run the same computation: the leading integer of each spinner
 * label, the pressure text as an integer, then pressure times size divided by flow, passed to
 * updateResult as minutes. Leaving by back key, title button or home item first pops the last path
 * index and parameter from the shared GlobalVariables. Analytics tracking brackets the visible
 * lifetime.
 */
package com.talnevia.secours;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class AutonomyActivity extends MyActivity { 

    /**
     * Shared navigation state, which supplies the title icon name and is unwound when this screen
     * is left by back or home.
     */
    private GlobalVariables variables;
	/**
	 * Pressure field, kept as a field so both spinner touch handlers can hide the keyboard using
	 * its window token.
	 */
	private EditText anInput;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.autonomy);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        variables = GlobalVariables.getInstance(0);
        TextView title = (TextView) findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Eras Demi ITC.ttf"); 
        title.setTypeface(font);
        title.setText(getResources().getString(R.string.autonomieactivitytitle));
      
        ImageButton ib = (ImageButton) findViewById(R.id.titlebarbackbutton);
        ib.setImageResource(R.drawable.retour_icon);
        // Routes the title-bar button through this class's onBackPressed, so the shared path and
        // parameter stacks are popped just as with the hardware back key.
        ib.setOnClickListener(new OnClickListener()
        {	@Override
        	public void onClick(View aView) 
        	{	AutonomyActivity.this.onBackPressed();
        	}
        });
        
        ImageView iv = (ImageView) findViewById(R.id.titlebaricon);
        // The icon drawable is looked up by name at run time from the current icon name held in
        // the shared state.
        iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(),"drawable", getPackageName()));
        
        anInput = (EditText) findViewById(R.id.pressure);
        Spinner spinner = (Spinner) findViewById(R.id.bottleSize);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.bottleSizes, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnTouchListener(new OnTouchListener() 
		{
			   @Override
			   public boolean onTouch(View v, MotionEvent event) 
			   {
			       // Hides the soft keyboard when the spinner is touched and returns false, so the
			       // spinner still receives the touch and opens its dropdown.
			       InputMethodManager imm = (InputMethodManager) getApplicationContext()
			               .getSystemService(INPUT_METHOD_SERVICE);
			       imm.hideSoftInputFromWindow(anInput.getWindowToken(), 0);

			       return false;
			   }
		}); 
		
		// Recomputes on each selection, including the selection reported once the adapter is set.
		// Nothing is shown while the pressure field is empty.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{	@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
			{	Spinner aSpinner =(Spinner) findViewById(R.id.bottleSize);
				String aValue = aSpinner.getSelectedItem().toString();
				// Size is the text before the first space of the selected label, so every entry of
				// the size and flow arrays must start with an integer followed by a space.
				int size = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));
			
				aSpinner =(Spinner) findViewById(R.id.flow);
				aValue = aSpinner.getSelectedItem().toString();
				int flow = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));

				EditText editText=(EditText) findViewById(R.id.pressure);
				aValue = editText.getText().toString();
				if (!aValue.equals(""))
				{	int pressure = Integer.parseInt(aValue);
					// Integer arithmetic truncates. For example, pressure 200, size 5 and flow 15
					// give 1000/15 = 66 minutes.
					int time = (pressure*size)/flow;
					updateResult(time);	
				}
			 }

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{	Log.d("AutonomyActivity Nothing",parent.toString());
			}
		});

		// The flow spinner is set up the same way, and its listener repeats the same computation,
		// so changing either spinner refreshes the result.
		spinner = (Spinner) findViewById(R.id.flow);
		adapter = ArrayAdapter.createFromResource(this,
		        R.array.flows, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnTouchListener(new OnTouchListener() 
		{
			   @Override
			   public boolean onTouch(View v, MotionEvent event) 
			   {
			       InputMethodManager imm = (InputMethodManager) getApplicationContext()
			               .getSystemService(INPUT_METHOD_SERVICE);
			       imm.hideSoftInputFromWindow(anInput.getWindowToken(), 0);

			       return false;
			   }
		}); 
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{	@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) 
			{	Spinner aSpinner =(Spinner) findViewById(R.id.bottleSize);
				String aValue = aSpinner.getSelectedItem().toString();
				int size = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));
				
				aSpinner =(Spinner) findViewById(R.id.flow);
				aValue = aSpinner.getSelectedItem().toString();
				int flow = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));
				
				EditText editText=(EditText) findViewById(R.id.pressure);
				aValue = editText.getText().toString();
				if (!aValue.equals(""))
				{	int pressure = Integer.parseInt(aValue);
					int time = (pressure*size)/flow;
					updateResult(time);	
				}
			 }

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{	Log.d("AutonomyActivity Nothing",parent.toString());
			}
		});

		// Clamps the typed value to 1..300 by rewriting the Editable. The replace fires
		// afterTextChanged again, but the value is then in range, so no further rewrite happens.
		anInput.addTextChangedListener(new TextWatcher() 
		{   @Override
		    public void afterTextChanged(Editable s) 
		    {   int val = 0;
		    	// Text that does not parse as an int is left unchanged here. An empty field then
		    	// skips the computation below.
		    	try 
		    	{ 	val= Integer.parseInt(s.toString());
		        	if (val > 300)
		        	{	s.replace(0, s.length(), "300",0,3);
		        	}
		        	else if (val < 1)
		        	{	s.replace(0, s.length(), "1",0,1);
		        	}
		    	}
		    	catch(NumberFormatException nfe) 
		    	{ 	
		        	// It was not an int
		    	}
		    	Spinner aSpinner =(Spinner) findViewById(R.id.bottleSize);
				String aValue = aSpinner.getSelectedItem().toString();
				int size = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));
				
				aSpinner =(Spinner) findViewById(R.id.flow);
				aValue = aSpinner.getSelectedItem().toString();
				int flow = Integer.parseInt(aValue.substring(0,aValue.indexOf(" ")));
				
				EditText editText=(EditText) findViewById(R.id.pressure);
				aValue = editText.getText().toString();
				if (!aValue.equals(""))
				{	int pressure = Integer.parseInt(aValue);
					int time = (pressure*size)/flow;
					updateResult(time);	
				}
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		        int count, int after) 
		    {

		    }

		    @Override
		    public void onTextChanged(CharSequence s, int start,
		        int before, int count) 
		    {
		    	
		    }
		});

    }
    
    private void updateResult(int aMinutesRemaining)
    { 	TextView aTextView = (TextView) findViewById(R.id.timeRemaining);
    	// Splits the minutes into whole hours and a remainder: 66 gives 1 heure 6 minutes. The
    	// plural is used only above 1, so 0 and 1 take the singular, as in French.
    	int hours = aMinutesRemaining/60;
    	String hourString;
    	if (hours > 1)
    	{	hourString = " heures ";
    	}
    	else
    	{	hourString = " heure ";
    	}
    	
    	int minutes = aMinutesRemaining - (hours*60);
    	String minuteString;	
    	if (minutes > 1)
    	{	minuteString = " minutes";
    	}
    	else
    	{	minuteString = " minute";
    	}
    	
    	String aResult = Integer.toString(hours).concat(hourString).concat(Integer.toString(minutes)).concat(minuteString);
    	aTextView.setText(aResult);
    	
    	aTextView = (TextView) findViewById(R.id.timeMarginRemaining);
    	// keep a 10% safety margin
    	int margin = (aMinutesRemaining*10)/100;
    	aMinutesRemaining = aMinutesRemaining - margin;
    	hours = aMinutesRemaining/60;
    	if (hours > 1)
    	{	hourString = " heures ";
    	}
    	else
    	{	hourString = " heure ";
    	}
    	
    	minutes = aMinutesRemaining - (hours*60);
    
    	if (minutes > 1)
    	{	minuteString = " minutes";
    	}
    	else
    	{	minuteString = " minute";
    	}
    	
    	aResult = Integer.toString(hours).concat(hourString).concat(Integer.toString(minutes)).concat(minuteString);
    	aTextView.setText(aResult);	
 
    }
    
	@Override
	public void onBackPressed()
	{
		// Pops this screen's entries from the shared path and parameter stacks before the system
		// finishes the activity.
		variables.removeLastPathIndex() ;
		variables.popParam();	
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		switch(item.getItemId())
		{
		case android.R.id.home:	{
			// The home item unwinds the same stacks. It then calls the superclass back handler
			// rather than this class's override, so the stacks are popped only once.
			variables.removeLastPathIndex() ;
			variables.popParam();
			super.onBackPressed();
			finish();
		} break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}	

		return result;
	}
	
	@Override
	public void onStart() 
	{	super.onStart();
		// Starts the analytics session for this activity; it is paired with activityStop in
		// onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop() 
	{	super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
