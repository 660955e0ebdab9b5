/*
 * Shows the age screen. onCreate builds the shared title bar: a custom font, the title from
 * resources, a back button, and an icon whose name comes from GlobalVariables. A click on pickTime
 * opens a DatePickerFragment dialog. Leaving the screen, by the back key or by the home item,
 * first drops the last path index and the last parameter from GlobalVariables, so the shared menu
 * state matches the screen underneath. onStart and onStop pair the EasyTracker start and stop
 * calls for this screen.
 */
package com.talnevia.secours;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Calcule l'âge à partir d'une date de naissance. Le bouton pickTime affiche un
 * DatePickerFragment, qui écrit la date choisie et l'âge dans label2 et label4.
 */
public class BirthActivity extends MyActivity
{
	/**
	 * Shared navigation state taken in onCreate; it is read for the title bar icon and unwound
	 * when the screen is left.
	 */
	private GlobalVariables variables;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.birth);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		variables = GlobalVariables.getInstance(0);
		
        TextView title = (TextView)findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
        title.setText (getResources().getString(R.string.birthactivitytitle));  
        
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
        // The icon is found by its drawable name at run time, so it follows whichever menu row led
        // here.
        iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(), "drawable", getPackageName()));    

        //Affiche le calendrier de la bibliothèque support
        Button pickTime = (Button) findViewById(R.id.pickTime);
        pickTime.setOnClickListener(new View.OnClickListener() 
        {
		    public void onClick(View v) 
		    {
		    	// A new dialog fragment is built on each click; "datePicker" is its tag in the
		    	// support fragment manager.
		    	DatePickerFragment fragment = new DatePickerFragment();
		    	fragment.show(getSupportFragmentManager(), "datePicker");
		    }
		});
	}
	
	
	@Override
    public void onBackPressed() 
	{
		// Pops the index and parameter pushed when the menu row was clicked; the back tests check
		// that the path size and the previous parameter come back.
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
	        	variables.removeLastPathIndex();
	        	variables.popParam();
	            // super.onBackPressed is called instead of this class's onBackPressed, so the path
	            // and the parameter are popped only once.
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
	    EasyTracker.getInstance().activityStart(this);
	  }

	  @Override
	  public void onStop() 
	  {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }	
}
