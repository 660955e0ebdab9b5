/*
 * Shows a page from the assets. The menu row that opened this screen supplies, through
 * GlobalVariables, the title (getNextTitle), the icon name, and the asset file name (getParam).
 * The file is read whole into a string and loaded into the WebView. Back and home then pop the
 * path index and the parameter, which restores the parent menu's state.
 */
package com.talnevia.secours;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;

/**
 * Affiche la page des assets dont le nom est le param de la ligne cliquée, lu avec getParam.
 */
public class WebViewActivity extends MyActivity
{
	/**
	 * Shared navigation state; the title, icon and page name are read from it once, in onCreate.
	 */
	private GlobalVariables variables;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		variables = GlobalVariables.getInstance(0);
		
        TextView title = (TextView)findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
        // For the "Bilan vital" row, for example, MenuTest expects that title here.
        title.setText (variables.getNextTitle());  
        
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
        iv.setImageResource(getResources().getIdentifier(variables.getCurrentIconName(), "drawable", getPackageName()));    

        //Charge la page nommée par le paramètre
		String htmlContents = "";
        try {
        	// The parameter is the asset path itself. The "Bilan vital" row loads a page
        	// containing "<h3>Bilan vital</h3>".
        	InputStream stream = getAssets().open(variables.getParam());
        	int size = stream.available();
        	byte[] buffer = new byte[size];                
        	stream.read( buffer );
        	htmlContents = new String(buffer);
	        stream.close();
        } catch( Exception e ) {
            // If the asset is missing or unreadable, the WebView receives an empty page instead of
            // the screen failing.
            Log.d( "WebViewActivity", "Impossible de charger le fichier paramètre" );
        }
        WebView htmlWebview = (WebView) findViewById(R.id.webView);  
        // The asset base URL lets the page's relative links and images resolve inside the assets
        // folder.
        htmlWebview.loadDataWithBaseURL( "file:///android_asset/", htmlContents, "text/html", "UTF-8", "" );
	}
	
	
	@Override
    public void onBackPressed() 
	{
		// Pops this page's parameter, so the value set before the row was clicked comes back;
		// MenuTest sets "menu" and expects "menu" after back.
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
	            // super.onBackPressed skips the override above, so the path and the parameter are
	            // popped only once.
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
