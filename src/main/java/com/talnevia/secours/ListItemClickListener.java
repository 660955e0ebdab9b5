package com.talnevia.secours;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Shared click handler for the main menu and the sub-menus. setCurrentActivity must be called
 * before the first click.
 */
public class ListItemClickListener implements AdapterView.OnItemClickListener
{
	private Activity currentActivity;
	private GlobalVariables variables;
    
    
	public ListItemClickListener()
    {
    }
    
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) 
    {
    	variables = GlobalVariables.getInstance(0);
    	variables.setNextTitle(((TextView)view.findViewById(R.id.titre)).getText().toString());
    	// Pushed before the walk, so path holds currentDepth + 1 indexes, one per level.
    	variables.addToPath(position);
    	
		String tagName;
		NodeList aList;
		int depth;
	    
		//On récupère une référence sur la racine du document XML
		Document document = variables.getDocument();
		Vector<Integer> path = variables.getPath();
		
		//Et maintenant on parcours le document pour se retrouver au bon endroit
		tagName = "level0";
    	aList = document.getElementsByTagName(tagName);
		Element parentElement = (Element)aList.item(path.elementAt(0));
	
		// path[0] picks a level0 element. Each following index picks among the level<depth>
		// descendants of the element chosen before it. Example: depth 1 and path [2,0] give the
		// first level1 under the third level0, and depth ends at 2.
		int loop = 0;
		depth = 1;
		while (loop < variables.getCurrentDepth())
		{
			tagName = "level" + Integer.toString(depth);
	    	aList = parentElement.getElementsByTagName(tagName); 
			parentElement = (Element)aList.item(path.elementAt(loop+1));
			
			loop ++;
			depth ++;
		}	
		
		//Maintenant on teste si le prochain niveau existe ou pas
		tagName = "level" + Integer.toString(depth);
		Element xmlElement = parentElement;
		
		// The icon is pushed before the branch, so both outcomes keep the icon stack the same
		// length as path.
		parentElement = (Element)parentElement.getElementsByTagName("icon").item(0);
    	String currentIconName = parentElement.getTextContent();    	
    	variables.setCurrentIconName(currentIconName);
    	
    	aList = xmlElement.getElementsByTagName(tagName); 
		int nbElement = aList.getLength();

    	//s'il y a un niveau suivant on affiche la liste suivante	
		if (nbElement > 0)
		{
			//On ajoute 1 à la profondeur
			variables.setCurrentDepth(depth);
			
			// MenuActivity reads the depth stored just above, and the index extra, in its
			// onCreate.
			Intent i = new Intent(view.getContext(), MenuActivity.class);
			i.putExtra("index", position);
			currentActivity.startActivity(i);
			
			currentActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}
		
		//s'il n'y a pas de niveau suivant on démarre l'activité correspondant à la target
		else
		{
			parentElement = (Element)xmlElement.getElementsByTagName("target").item(0);
	    	String anActivity = parentElement.getAttribute("activity");
	    	
	    	// The param attribute is pushed for the target to read with getParam. GlycemieActivity
	    	// pops it in onBackPressed.
	    	variables.setParam(parentElement.getAttribute("param"));
		    	    	
	    	//Maintenant on reconstruit le nom de l'activité à lancer
	    	anActivity = "com.talnevia.secours." + anActivity;
	    	
	    	Log.d("Secours", anActivity);
	    	    	
	    	//on construit ensuite l'objet Class représentant le nom de la classe qui a été spécifié
	    	//dans la balise activity
	    	Class<?> myClass = null;
	    	if (anActivity != null)
	    	{
	    		try 
	    		{
					// The activity attribute must be a simple class name in this package. A failed
					// lookup is only logged.
					myClass = Class.forName(anActivity);
				} 
	    		catch (ClassNotFoundException exception) 
				{
	    			Log.d("Secours", "Impossible de démarrer l'activité target");
				}    		
	    	}
			
			Intent intent = new Intent(view.getContext(), myClass);
			currentActivity.startActivity(intent);
		}
    }
    
    
    public void setCurrentActivity(Activity activity)
    {
    	this.currentActivity = activity;
    }
}
