/*
 * Shows the startup disclaimer, read from the disclaimer.html asset, in a WebView. The button
 * stores 0 under "showDisclaimer" only when the box is ticked. It then opens MainActivity and
 * finishes, so pressing back from the menu never comes back here.
 */
package com.talnevia.secours;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import java.io.InputStream;

/**
 * Avertissement affiché au démarrage. Si la case est cochée, 0 est enregistré sous
 * "showDisclaimer" dans les préférences "SecoursCC" lues par SplashActivity, et les démarrages
 * suivants vont directement au menu.
 */
public class DisclaimerActivity extends Activity
{
	private CheckBox checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disclaimer);
		
		//Charge le texte de l'avertissement depuis les assets
		String htmlContents = "";
		try
		{
			InputStream stream = getAssets().open("disclaimer.html");
			// The buffer is sized from available() and filled by one read; the bytes are decoded
			// with the platform default charset.
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			htmlContents = new String(buffer);
			stream.close();
		}
		catch (Exception exception)
		{
			// On any failure the page text keeps its initial value, and the screen still opens.
			Log.d("DisclaimerActivity", "Impossible de charger le fichier disclaimer.html");
		}
		WebView webView = (WebView)findViewById(R.id.disclaimerWebView);
		// The asset base URL lets relative links and images in the page resolve inside the assets
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/", htmlContents, "text/html", "UTF-8", "");
		
		checkBox = (CheckBox)findViewById(R.id.disclaimerCheckBox);
		Button button = (Button)findViewById(R.id.disclaimerButton);
		button.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				//Ne plus afficher l'avertissement si la case est cochée
				if (checkBox.isChecked())
				{
					SharedPreferences.Editor editor = getSharedPreferences("SecoursCC", MODE_PRIVATE).edit();
					editor.putInt("showDisclaimer", 0);
					// commit writes synchronously, so the value is already stored when the next
					// start reads it; StartTest checks that nothing is written when the box is
					// unticked.
					editor.commit();
				}
				
				startActivity(new Intent(DisclaimerActivity.this, MainActivity.class));
				// Finishing removes the disclaimer from the back stack.
				finish();
			}
		});
	}
}
