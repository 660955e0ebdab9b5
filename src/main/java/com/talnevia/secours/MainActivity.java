/*
 * Shows the root menu built from the mainmenu.xml asset and, while the shared flag is unset,
 * starts a check for a newer app version. onCreate parses the asset into a DOM document, stores it
 * in GlobalVariables with depth 0, and turns each level0 element into a list row whose background
 * colour sits in titleColors at the same index; ListItemClickListener walks that shared document
 * when a row is tapped. showNewVersionDialog shows a non-cancelable popup whose OK button only
 * closes it after a fifteen-second countdown driven by handler and runnable, both cleared in
 * onDestroy.
 */
package com.talnevia.secours;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MainActivity extends MyActivity
{
	private ListView listView;
	/**
	 * Row background colours, indexed like listItem so getView can look one up by position.
	 */
	private Vector<Integer> titleColors;
	private GlobalVariables variables;
	/**
	 * Guards showNewVersionDialog so one activity instance never builds a second popup.
	 */
	private boolean dialogShown = false;
	private Handler handler;
	private Runnable runnable;
	/**
	 * Seconds of countdown elapsed; the OK button only dismisses the popup once this reaches 15.
	 */
	private int alertCounter;
	private AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		//Masque la barre de titre et garde l'écran allumé
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.menucontainer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		//Installe la font à utiliser
        TextView title = (TextView)findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
        title.setText("SECOURS REFLEX");       
        
		this.alertCounter = 0;
        
		variables = GlobalVariables.getInstance(0);
		handler = new Handler();
		
		//Lance la vérification de la version
		if (variables.isVersionChecked() == false)
		{			
			// getPackageInfo and the URL constructor throw checked exceptions; catching them here
			// only skips the version check, and the menu below is still built.
			try
			{
		        final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				
				DownloadVersionFile downloadVersionFile = new DownloadVersionFile();
				downloadVersionFile.setMainActivity(this);
				downloadVersionFile.setCurrentVersion(pInfo.versionCode);
				downloadVersionFile.execute(new URL("http://www.firstaid-app.example/versions/android.txt"));
			}
			catch (Exception exception)
			{
				Log.d("Secours Reflex", "Problème de démarrage du téléchargement");		
			}
		}

		listView = (ListView) findViewById(R.id.listView);
		titleColors = new Vector<Integer>();
		
		//Ouvre le fichier XML qui contient les données du menu principal
		Document document = XMLfromString("mainmenu.xml");
    	
		//Enregistre le document dans la variable globale
		variables.setDocument(document);
		
		//On déclare également la profondeur du 
		//menu dans l'arborescence
		variables.setCurrentDepth(0);
    	
    	//récupère tous les éléments du niveau 0
		NodeList aList = document.getElementsByTagName("level0"); 
		
		//Parcourt tous ces élements
		int nbLevel0Elements = aList.getLength();
		Element aLevel0Element; 
		
		HashMap<String, String> map;
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();            

		//on commence par créer tous les HashMap
		for (int loop1 = 0; loop1 < nbLevel0Elements; loop1 ++)
		{
			//et maintenant on referencie un element en particulier
			aLevel0Element = (Element)aList.item(loop1);
					
			map = new HashMap<String, String>();
			map.put("titre", aLevel0Element.getElementsByTagName("title").item(0).getTextContent());
			map.put("description", aLevel0Element.getElementsByTagName("subtitle").item(0).getTextContent());
			
			Element iconElement = (Element)aLevel0Element.getElementsByTagName("icon").item(0);
			String mDrawableName = iconElement.getFirstChild().getNodeValue();
			// getIdentifier yields the drawable's resource id, or 0 when no drawable has that
			// name; it is stored as a string because SimpleAdapter binds map values to views as
			// strings.
			map.put("img", String.valueOf(getResources().getIdentifier(mDrawableName, "drawable", getPackageName())));
			
			//Calcul la couleur de fond du titre
			int titleColor = 0xFF000000;
			// Example: a color element holding FF0000 gives 0xFF000000 + 0xFF0000 = 0xFFFF0000, an
			// opaque colour; a missing element or non-hex text throws and leaves opaque black.
			try
			{
				titleColor = 0xFF000000 + Integer.parseInt(aLevel0Element.getElementsByTagName("color").item(0).getTextContent(), 16);
			}
			catch (Exception exception)
			{}	
			
			titleColors.add(titleColor);
			listItem.add(map);
		}
		
        // Only img and titre are bound to each row, so description is stored in the map but never
        // shown; getView adds the per-row background and the title font.
        SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), 
        		listItem,
                R.layout.list_item,
        		new String[] {"img", "titre"},
                new int[] {R.id.img, R.id.titre})
        {	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View view = super.getView (position, convertView, parent);
				view.setBackgroundColor(titleColors.elementAt(position));
				
				//Installe la font à utiliser
		        TextView aText = (TextView)view.findViewById(R.id.titre);
		        Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
		        aText.setTypeface(myTypeFace);
				
				return view;
			}
        };                             

        listView.setAdapter(mSchedule);					
        
        ListItemClickListener listener = new ListItemClickListener();
        // The listener starts the next screen through this activity, so it must be given before
        // any click can arrive.
        listener.setCurrentActivity(this);
        listView.setOnItemClickListener(listener);
        listView.setSmoothScrollbarEnabled(true);
	}	
	
	
	/**
	 * Reads the whole asset into a buffer sized by available(), decodes it with the platform
	 * default charset and parses it into a DOM document. Every failure is logged and yields null.
	 */
	public Document XMLfromString(String xmlFile)
	{
		Document xmlDoc = null;
		AssetManager am = this.getAssets();
	
		try 
		{
			//Charge le fichier XML depuis les assets
			DocumentBuilderFactory domFactory = null;	
			InputStream in = am.open(xmlFile);
			int size = in.available();
			byte[] buffer = new byte[size];

			in.read(buffer);
			in.close();

			  String xml = new String(buffer);

			  try 
			  {
				  domFactory = DocumentBuilderFactory.newInstance();
				  DocumentBuilder db = domFactory.newDocumentBuilder();
				  InputSource is = new InputSource();
				  is.setCharacterStream(new StringReader(xml));
				  xmlDoc = db.parse(is); 
			  } 
			  catch (ParserConfigurationException e) 
			  {
				  Log.d("Secour", "XML parse error: " + e.getMessage());

			  } catch (SAXException e) 
			  {
				  Log.d("Secour", "Wrong XML file structure: " + e.getMessage());

			  } catch (IOException e) 
			  {
				  Log.d("Secour", "I/O exeption: " + e.getMessage());	   
			  }
		}
		catch (Exception exception)
		{
			Log.d("Secour", "Unable to read mainmenu.xml");	 
		}
    	
		return xmlDoc;
	}
	

	public void showNewVersionDialog()
	{
		if (dialogShown == false)
		{	
			dialogShown = true;
			
			LayoutInflater inflater = (LayoutInflater)this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popUpView = inflater.inflate(R.layout.popup, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setView(popUpView).setTitle("Nouvelle version disponible").create();
			// The empty listener only creates the button; its click handler is replaced after
			// show(), since the dialog's buttons exist only once shown, and the replacement stops
			// a click from closing the dialog before the countdown ends.
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
	        {
		    	public void onClick(DialogInterface dialog, int id) 
			    {
		    	}
	        });
			
			dialog.setOwnerActivity(this);
			 
			String briefing = "";
			
			//Puis on récupère le contenu du fichier newversion.html
			try
			{
				AssetManager am = getAssets();
				InputStream is = am.open("newversion.html");
				int size = is.available();
				
			    // Read the entire asset into a local byte buffer.
			    byte[] buffer = new byte[size];
			    is.read(buffer);
			    is.close();
			    	
			    // Convert the buffer into a string.
			    briefing = new String(buffer);
			 }
			 catch (Exception exception)
			 {
				 Log.d("WebViewActivity", "Impossible de charger le fichier paramètre");
			 }	
			
			WebView webview = (WebView)popUpView.findViewById(R.id.glasgowAdultWebView);	
			// The asset base URL lets relative links and images in the HTML resolve against the
			// app's assets.
			webview.loadDataWithBaseURL("file:///android_asset/", briefing, "text/html", "UTF-8", "");
			webview.setWebViewClient(new WebViewClient()
			{
				@Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        // http and https links open in an external viewer via ACTION_VIEW; every other
			        // URL is consumed without loading, so the popup never navigates away.
			        if ((url != null && url.startsWith("http://")) || (url != null && url.startsWith("https://")))
			        {
			            Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));		
			        	startActivity(intent);
			            return true;
			        }
			        else
			        {
			            return true;
			        }
			    }

			});
			
			// Not cancelable, so the back key cannot close the popup before the countdown ends.
			dialog.setCancelable(false);
			dialog.show();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v)
			    {
			    	//on ferme la boite de dialogue
		    		if (alertCounter >= 15)
		    		{
		    			dialog.dismiss();
		    		}
			    }
			});
			
			
			runnable = new Runnable()
		    {
		    	@Override
		    	public void run ()
		    	{
		    		updatePopup ();
		    	}
		    };
		    
		    // The first run happens at once: alertCounter becomes 1 and the button reads OK (14).
		    runnable.run();
		}
	}
	
	
	/**
	* 
	* permet d'afficher un compteur sur le bouton du popup qui décompte le temps restant jusqu'à ce 
	* qu'on puisse cliquer dessus et donc de cloturer l'affichage du message
	*/
	private void updatePopup ()
	{
		// Each call adds one tick and reposts itself a second later while the count is below 15.
		// Trace: calls 1 to 14 show OK (14) down to OK (1); call 15 shows OK, stops reposting and
		// lets the click handler dismiss.
		alertCounter++;
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		
		if (alertCounter < 15)
		{
			button.setText("OK (" + Integer.toString(15-alertCounter) + ")");			
		}
		else
		{
			button.setText("OK");
		}

		button.invalidate();
		
		if (alertCounter < 15)
		{
			handler.postDelayed(runnable, 1000);			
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

	  @Override
	  protected void onDestroy()
	  {
	    // The countdown and its dialog go with the activity, so neither outlives its window.
	    handler.removeCallbacks(runnable);
	    if (dialog != null)
	      dialog.dismiss();
	    super.onDestroy();
	  }
}
