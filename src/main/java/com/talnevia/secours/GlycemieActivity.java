/*
 * Converts a blood glucose reading between two edit fields as the user types, writing the result
 * of each edit into the other field. The activity is the only TextWatcher, and the focus listeners
 * keep it attached to just the focused field while recording in editTextId which way to convert,
 * so the setText on the other field does not fire the watcher again. Back navigation pops the
 * path, icon and param entries that the list click pushed before opening this screen.
 */
package com.talnevia.secours;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

public class GlycemieActivity extends MyActivity implements TextWatcher
{
	private EditText mgEdit;
	private EditText mmolEdit;
	/**
	 * 1 when the first field drives the conversion; any other value, including the initial 0,
	 * makes afterTextChanged read the second field instead.
	 */
	private int editTextId;
	private TextView explanation;
	private GlobalVariables variables;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.glycemie);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		variables = GlobalVariables.getInstance(0);
		
        TextView title = (TextView)findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
        title.setText (getResources().getString(R.string.glycemieactivitytitle));  
        
        ImageButton ib = (ImageButton) findViewById(R.id.titlebarbackbutton);
        ib.setImageResource(R.drawable.retour_icon);
        ib.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	onBackPressed();
		    }
		});
        
        ImageView iv = (ImageView)findViewById(R.id.titlebaricon);
        // The title bar icon is the top of the shared icon stack, which the list click pushed for
        // the entry that opened this screen.
        iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(), "drawable", getPackageName()));    

		mgEdit = (EditText) findViewById(R.id.mg);
		mmolEdit = (EditText) findViewById(R.id.mmol);
		explanation = (TextView) findViewById(R.id.glycemieExplanation);
		
		mgEdit.addTextChangedListener(this);
		
		mgEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) 
                        {
                        	// Moving the watcher onto the focused field before typing keeps the
                        	// programmatic update of the other field from re-entering
                        	// afterTextChanged and looping.
                        	if (hasFocus)
                        	{
                        		mmolEdit.removeTextChangedListener(GlycemieActivity.this);
                        		mgEdit.addTextChangedListener(GlycemieActivity.this);
                        		editTextId = 1;
                        	}
                        	else
                        	{
                        		mgEdit.removeTextChangedListener(GlycemieActivity.this);
                        	}
                        }
                    });
		
		mmolEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) 
                    {
                    	if (hasFocus)
                    	{
                    		mgEdit.removeTextChangedListener(GlycemieActivity.this);
                    		mmolEdit.addTextChangedListener(GlycemieActivity.this);
                    		editTextId = 2;
                    	}
                    	else
                    	{
                    		mmolEdit.removeTextChangedListener(GlycemieActivity.this);
                    	}
                     }
                 });		
	}
	
	
	@Override
	public void afterTextChanged(Editable s) 
	{
		// Example: typing 2 in the first field writes 11.1 into the second; typing 11.1 in the
		// second writes 2.0 into the first. Empty or non-numeric text, such as a cleared field,
		// throws NumberFormatException, which is swallowed, leaving the other field and the
		// explanation untouched.
		try
		{
			if (editTextId == 1)
			{
				float mgValue = Float.parseFloat(mgEdit.getText().toString());
				float mmolValue = mgValue * 5.55f;
				String text = Float.toString(mmolValue);
				mmolEdit.setText(text);
			}
			else
			{
				float mmolValue = Float.parseFloat(mmolEdit.getText().toString());
				float mgValue = mmolValue / 5.55f;
				String text = Float.toString(mgValue);
				mgEdit.setText(text);				
			}
			
			explanation.setText("");
		}
		catch (Exception exception)
		{
			
		}
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{}
	
	
	@Override
    public void onBackPressed() 
	{
		// Both pops must come before super.onBackPressed finishes the activity;
		// removeLastPathIndex also drops the top icon name, so the previous menu finds the shared
		// stacks as it left them.
		variables.removeLastPathIndex();
		variables.popParam();
        super.onBackPressed();
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	        	// Same unwinding as the back key, so the shared stacks stay balanced whichever way
	        	// the user leaves.
	        	variables.removeLastPathIndex();
	        	variables.popParam();
	            super.onBackPressed();
	    		finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}  
	
	
	  @Override
	  public void onStart() 
	  {
	    super.onStart();
	    // Starts the analytics session for this screen; it is paired with activityStop in onStop.
	    EasyTracker.getInstance().activityStart(this);
	  }

	  @Override
	  public void onStop() 
	  {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }	
}
