/*
 * Estimates how many rescuers an event needs from four drop-down choices and a headcount the user
 * types, and recomputes the estimate on every change. onCreate builds the title bar and fills each
 * spinner from a string-array resource. It routes every spinner selection and every headcount edit
 * to updateScore, and wires four help buttons that each show an HTML asset in a dialog.
 * updateScore maps three spinner positions to weights through getValue, sums them into an index,
 * scales that by the headcount and writes the intermediate values and a staffing recommendation.
 * Back and Up both unwind the shared GlobalVariables path index and param before leaving, and
 * onStart/onStop bracket the screen for EasyTracker.
 */
package com.talnevia.secours;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;

public class DPSActivity extends MyActivity {

	/**
	 * Shared state from GlobalVariables.getInstance(0). It supplies the title-bar icon name, and
	 * onBackPressed and the Up handler pop its path index and param.
	 */
	private GlobalVariables variables;
	/**
	 * Event-type choice. updateScore writes result text only for position 0 or 1, so any other
	 * position leaves the previous text in place.
	 */
	private Spinner spinner0;
	/**
	 * spinner1 to spinner3 give the P2, E1 and E2 weights through getValue, in the order named by
	 * the help dialog titles.
	 */
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	/**
	 * Headcount field. Text that does not parse as an int, including empty text, counts as 0 in
	 * updateScore.
	 */
	private EditText effectif;
	private Button helpButton1;
	private Button helpButton2;
	private Button helpButton3;
	private Button helpButton4;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A window feature must be requested before setContentView adds content, so this call has
        // to stay ahead of the next line.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dps);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        variables = GlobalVariables.getInstance(0);
    	        
        TextView title=(TextView)findViewById(R.id.titlebartitle);
        
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
        title.setText(getResources().getString(R.string.dpsactivitytitle));
        
        ImageButton ib = (ImageButton) findViewById(R.id.titlebarbackbutton);
        ib.setImageResource(R.drawable.retour_icon);
        ib.setOnClickListener(new OnClickListener(){
			public void onClick(View aView) {
				onBackPressed();
			}
		});
        
        ImageView iv = (ImageView) findViewById(R.id.titlebaricon);
        // The icon is resolved by name at runtime from the drawable resources, so it follows
        // whichever icon name the shared state currently holds.
        iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(), "drawable", getPackageName()));
        
        helpButton1 = (Button) findViewById(R.id.dpsHelp1);
        helpButton2 = (Button) findViewById(R.id.dpsHelp2);
        helpButton3 = (Button) findViewById(R.id.dpsHelp3);
        helpButton4 = (Button) findViewById(R.id.dpsHelp4);
        
        spinner0 = (Spinner) findViewById(R.id.dpsTypeSpinner);
        spinner1 = (Spinner) findViewById(R.id.dpsSpinner1);
        spinner2 = (Spinner) findViewById(R.id.dpsSpinner2);
        spinner3 = (Spinner) findViewById(R.id.dpsSpinner3);
        effectif = (EditText) findViewById(R.id.dpsEdit);
        // Only afterTextChanged does work, so every keystroke, deletion or paste refreshes all
        // computed fields.
        effectif.addTextChangedListener(new TextWatcher() {
        	public void beforeTextChanged(CharSequence s, int start, int count, int after){}
        	public void onTextChanged(CharSequence s, int start, int before, int count) {}

        	public void afterTextChanged(Editable s) {
        		updateScore();
        	}
        });

        // Application of the Array to the Spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.dpsArray4, android.R.layout.simple_spinner_item);
        // The same adapter variable is reassigned for each spinner. Each spinner still gets its
        // own adapter built from its own array.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner0.setAdapter(adapter);
        // Hides the soft keyboard opened by the headcount field when a spinner is touched.
        // Returning false leaves the touch unconsumed, so the spinner still opens its drop-down.
        spinner0.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			return false;
    		}
    	});
        
        adapter = ArrayAdapter.createFromResource(this, R.array.dpsArray1, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner1.setAdapter(adapter);
        spinner1.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			return false;
    		}
    	});
        
        adapter = ArrayAdapter.createFromResource(this, R.array.dpsArray2, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);
        spinner2.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			return false;
    		}
    	});
        
        adapter = ArrayAdapter.createFromResource(this, R.array.dpsArray3, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter);
        spinner3.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent event) {
    			InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			return false;
    		}
    	});
        
        // Android also reports a spinner's initial selection once it is laid out, so updateScore
        // fills the result fields without waiting for user input.
        spinner0.setOnItemSelectedListener(new OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		updateScore();
        	}
        	// With no selection the previous results stay as they are.
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		updateScore();
        	}
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		updateScore();
        	}
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		updateScore();
        	}
        	public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        // Each help button hides the keyboard, inflates the shared popup layout, and loads one
        // HTML asset into the WebView inside an AlertDialog titled with the criterion it explains.
        helpButton1.setOnClickListener(new OnClickListener () {
        	public void onClick(final View arg0) {
        		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
        		
        		// Inflated with no parent because the dialog supplies the container once setView
        		// attaches it.
        		View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
        		AlertDialog dialog = new AlertDialog.Builder(DPSActivity.this)
        							.setView(popupView)
        							.setTitle("Niveau de risque (P2)")
        							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int id) {
						        			dialog.dismiss();
					        			}
								    })
        				    		.create();
        		dialog.setOwnerActivity(DPSActivity.this);
        		
        		String htmlContents = "";
                // The buffer is sized from available(). If the asset cannot be opened or read, the
                // error is only logged and the dialog still opens, with htmlContents left empty.
                try {
                	InputStream stream = getAssets().open("dimentionnementdpshelp1.html");
                	int size = stream.available();
                	byte[] buffer = new byte[size];                
                	stream.read( buffer );
                	htmlContents = new String(buffer);
			        stream.close();
                } catch( Exception e ) {
                    Log.d( "WebViewActivity", "Impossible de charger le fichier paramètre" );
                }
                WebView htmlWebview = (WebView) popupView.findViewById(R.id.glasgowAdultWebView);  
                // The asset base URL lets relative image or stylesheet references in the HTML
                // resolve against the app's assets folder.
                htmlWebview.loadDataWithBaseURL( "file:///android_asset/", htmlContents, "text/html", "UTF-8", "" );
                // Returning true cancels every navigation, so tapping a link leaves the help page
                // showing instead of loading another page.
                htmlWebview.setWebViewClient(new WebViewClient() {
                	public boolean shouldOverrideUrlLoading(WebView view, String url) {
                		return true;
                	}
                });
                
        		dialog.show();
        	}
        });
        
        // Same flow as the first help button, for the E1 criterion and its own asset.
        helpButton2.setOnClickListener(new OnClickListener () {
        	public void onClick(final View arg0) {
        		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			
        		View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
        		AlertDialog dialog = new AlertDialog.Builder(DPSActivity.this)
        							.setView(popupView)
        							.setTitle("Environnement et accessibilité du site (E1)")
        							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int id) {
						        			dialog.dismiss();
					        			}
								    })
        				    		.create();
        		dialog.setOwnerActivity(DPSActivity.this);
        		
        		String htmlContents = "";
                try {
                	InputStream stream = getAssets().open("dimentionnementdpshelp2.html");
                	int size = stream.available();
                	byte[] buffer = new byte[size];                
                	stream.read( buffer );
                	htmlContents = new String(buffer);
			        stream.close();
                } catch( Exception e ) {
                    Log.d( "WebViewActivity", "Impossible de charger le fichier paramètre" );
                }
                WebView htmlWebview = (WebView) popupView.findViewById(R.id.glasgowAdultWebView);  
                htmlWebview.loadDataWithBaseURL( "file:///android_asset/", htmlContents, "text/html", "UTF-8", "" );
                htmlWebview.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true;
                    }
                });
                
        		dialog.show();
        	}
        });
        
        // Same flow, for the E2 criterion.
        helpButton3.setOnClickListener(new OnClickListener () {
        	public void onClick(final View arg0) {
        		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			
        		View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
        		AlertDialog dialog = new AlertDialog.Builder(DPSActivity.this)
        							.setView(popupView)
        							.setTitle("Délai d'intervention des secours publics (E2)")
        							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int id) {
						        			dialog.dismiss();
					        			}
								    })
        				    		.create();
        		dialog.setOwnerActivity(DPSActivity.this);
        		
        		String htmlContents = "";
                try {
                	InputStream stream = getAssets().open("dimentionnementdpshelp3.html");
                	int size = stream.available();
                	byte[] buffer = new byte[size];                
                	stream.read( buffer );
                	htmlContents = new String(buffer);
			        stream.close();
                } catch( Exception e ) {
                    Log.d( "WebViewActivity", "Impossible de charger le fichier paramètre" );
                }
                WebView htmlWebview = (WebView) popupView.findViewById(R.id.glasgowAdultWebView);  
                htmlWebview.loadDataWithBaseURL( "file:///android_asset/", htmlContents, "text/html", "UTF-8", "" );
                htmlWebview.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true;
                    }
                });
                
        		dialog.show();
        	}
        });
        
        // Same flow, for the RIS ratio, which reads rishelp.html.
        helpButton4.setOnClickListener(new OnClickListener () {
        	public void onClick(final View arg0) {
        		InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(effectif.getWindowToken(), 0);
    			
        		View popupView = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup, null);
        		AlertDialog dialog = new AlertDialog.Builder(DPSActivity.this)
        							.setView(popupView)
        							.setTitle("Le ratio intervenant secouriste (RIS)")
        							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int id) {
						        			dialog.dismiss();
					        			}
								    })
        				    		.create();
        		dialog.setOwnerActivity(DPSActivity.this);
        		
        		String htmlContents = "";
                try {
                	InputStream stream = getAssets().open("rishelp.html");
                	int size = stream.available();
                	byte[] buffer = new byte[size];                
                	stream.read( buffer );
                	htmlContents = new String(buffer);
			        stream.close();
                } catch( Exception e ) {
                    Log.d( "WebViewActivity", "Impossible de charger le fichier paramètre" );
                }
                WebView htmlWebview = (WebView) popupView.findViewById(R.id.glasgowAdultWebView);  
                htmlWebview.loadDataWithBaseURL( "file:///android_asset/", htmlContents, "text/html", "UTF-8", "" );
                htmlWebview.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return true;
                    }
                });
                
        		dialog.show();
        	}
        });
    }
    
    /**
     * Recomputes everything from the current widget state. For example, positions 1, 2 and 3 give
     * 0.3 + 0.35 + 0.4 ≈ 1.05; a headcount of 5000 gives ris ≈ 1.05 × 5 = 5.25, which for type 0
     * falls in the ≤6 band, "1 équipe et 1 binôme (6 secouristes)".
     */
    private void updateScore() {
    	int type = spinner0.getSelectedItemPosition();
    	
    	int index = spinner1.getSelectedItemPosition();
    	float p2 = getValue(index);
    	
    	index = spinner2.getSelectedItemPosition();
    	float e1 = getValue(index);
    	
    	index = spinner3.getSelectedItemPosition();
    	float e2 = getValue(index);
    	
    	String effectifText = effectif.getText().toString();
    	// Stays 0 when parsing fails (empty text, letters, or a number beyond int range), which
    	// drives ris to 0 and the first band.
    	int nb = 0;
    	try {
    		nb = Integer.parseInt(effectifText);
    	}
    	catch(Exception e){}
    	
    	float indice = p2+e1+e2;
    	float p = 0;
    	// Beyond 100000 people, each extra person counts half, with integer division. For example,
    	// 150000 gives p = 100000 + 25000 = 125000, and 100001 gives (1)/2 = 0, so p = 100000.
    	if(nb <= 100000)
    		p = nb;
    	else
    		p = 100000 + (nb-100000)/2;
    	// The index is scaled per thousand people. All three weights at their minimum (indice
    	// 0.75) with 300 people give ris = 0.75 × 0.3 = 0.225, which is in the lowest band.
    	float ris = indice*(p/1000f);
    	
    	// Each value is shown through Float.toString, for example "0.25".
    	TextView p2TextView = (TextView) findViewById(R.id.dpsp2);
    	p2TextView.setText(Float.toString(p2));
    	TextView e1TextView = (TextView) findViewById(R.id.dpse1);
    	e1TextView.setText(Float.toString(e1));
    	TextView e2TextView = (TextView) findViewById(R.id.dpse2);
    	e2TextView.setText(Float.toString(e2));
    	TextView indiceTextView = (TextView) findViewById(R.id.dpsindice);
    	indiceTextView.setText(Float.toString(indice));
    	TextView risTextView = (TextView) findViewById(R.id.dpsris);
    	risTextView.setText(Float.toString(ris));
    	
    		// Type 0 bands: each upper bound is inclusive and the first matching band wins. Above
    		// 36 the text is "grande envergure".
    		if(type == 0) {
    			TextView resultTextView = (TextView) findViewById(R.id.dpsresult);
    			if(ris <= 0.250)
    				resultTextView.setText("A la diligence de l'autorité de police compétent");
    			else if(ris <= 1.125)
    				resultTextView.setText("PAPS : 2 secouristes");
    			else if(ris <= 4)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe (4 secouristes)");
    			else if(ris <=6)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe et 1 binôme (6 secouristes)");
    			else if(ris <=8)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes (8 secouristes)");
    			else if(ris <=10)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes et 1 binôme (10 secouristes)");
    			else if(ris <=12)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes et 2 binômes (12 secouristes)");
    			else if(ris <=36)
    				resultTextView.setText("DPS de moyenne envergure");
    			else
    				resultTextView.setText("DPS de grande envergure");
    			// Applied after the bands. When E2 has its highest weight and ris is at most
    			// 1.125, this replaces both of the two lowest results with the 4-rescuer team. The
    			// exact float comparison matches because getValue returns this same literal.
    			if(e2 == 0.4f && ris<=1.125)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe (4 secouristes)");
    		}
    		// Type 1 uses the same thresholds and override. It differs from type 0 only in the
    		// wording of the two lowest bands.
    		if(type == 1) {
    			TextView resultTextView = (TextView) findViewById(R.id.dpsresult);
    			if(ris <= 0.250)
    				resultTextView.setText("A la diligence de l'autorité de police compétente");
    			else if(ris <= 1.125)
    				resultTextView.setText("PAPS : 2 secouristes si risque identique au public sinon DPS de petite envergure avec 1 équipe (4 secouristes)");
    			else if(ris <= 4)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe (4 secouristes)");
    			else if(ris <=6)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe et 1 binôme (6 secouristes)");
    			else if(ris <=8)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes (8 secouristes)");
    			else if(ris <=10)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes et 1 binôme (10 secouristes)");
    			else if(ris <=12)
    				resultTextView.setText("DPS de petite envergure avec 2 équipes et 2 binômes (12 secouristes)");
    			else if(ris <=36)
    				resultTextView.setText("DPS de moyenne envergure");
    			else
    				resultTextView.setText("DPS de grande envergure");
    			if(e2 == 0.4f && ris<=1.125)
    				resultTextView.setText("DPS de petite envergure avec 1 équipe (4 secouristes)");
    		}
    }
    
    /**
     * Maps a spinner position to a weight: 0 → 0.25, 1 → 0.3, 2 → 0.35. Every other value,
     * including 3, larger positions and -1 for no selection, gives 0.4.
     */
    private float getValue(int value) {
    	if(value == 0)
    		return 0.25f;
    	else if(value == 1)
    		return 0.3f;
    	if(value == 2)
    		return 0.35f;
    	else
    		return 0.4f;
    }

    /**
     * Pops the path index, then the param, from the shared state before the default back handling
     * closes the screen.
     */
    @Override
	public void onBackPressed() {
		variables.removeLastPathIndex();
		variables.popParam();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the Up item to mark it handled. Every other item is left to the
		// superclass.
		boolean result = true;
		switch (item.getItemId()) {
			// The Up button unwinds the path index and the param before closing.
			case android.R.id.home:
				variables.removeLastPathIndex();
				variables.popParam();
				super.onBackPressed();
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * EasyTracker start here is paired with the stop in onStop, so each visible period of this
	 * screen is reported once.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
