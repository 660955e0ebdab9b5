package com.talnevia.secours;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Sub-menu screen for the level stored as currentDepth. It is built from the node selected by the
 * previous click.
 */
public class MenuActivity extends MyActivity 
{
	private ListView listView;
	private int currentDepth;
	private Vector<Integer> titleColors;
	private GlobalVariables variables;
	private String currentIconName;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Masque la barre de titre et garde l'écran allumé
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.menucontainer);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		listView = (ListView) findViewById(R.id.listView);
		titleColors = new Vector<Integer>();
		variables = GlobalVariables.getInstance(0);
		
		//Installe la font à utiliser
        TextView title = (TextView)findViewById(R.id.titlebartitle);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Eras Demi ITC.ttf");
        title.setTypeface(font);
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
        // The field is null in every new instance, so the icon always comes from the top of the
        // global stack at creation.
        if (currentIconName == null)
        {
        	currentIconName = variables.getCurrentIconName();
        }
        
        iv.setImageResource(getResources().getIdentifier(currentIconName, "drawable", getPackageName()));
		
		//Déclare les variables locales
		HashMap<String, String> map;
		String tagName;
		NodeList aList;
		
		//Récupère le numéro de l'élement que l'on doit afficher (c'est l'index de position 
		//dans le level précédant dans le referentiel courant).
		int index = getIntent().getExtras().getInt("index");
		
		//La profondeur du menu dans l'arborescence est la profondeur du menu précédent
    	currentDepth = variables.getCurrentDepth();
   	
    	//On récupère une référence sur la racine du document XML
		Document document = variables.getDocument();
		
		//Et maintenant on parcours le document pour se retrouver au bon endroit
    	// The parent is found by walking path as ListItemClickListener does: path[0] picks a level0
    	// element and each following index picks among the level<n> descendants of the one before.
    	// index, the clicked row, is the last entry of path.
    	Vector<Integer> path = variables.getPath();
    	Element parentElement = (Element)document.getElementsByTagName("level0").item(path.elementAt(0));
    	for (int loop = 1; loop < currentDepth; loop ++)
    	{
    		parentElement = (Element)parentElement.getElementsByTagName("level" + loop).item(path.elementAt(loop));
    	}
		
		//Maintenant on est sensé se trouver sur le bon noeud
		tagName = "level" + currentDepth;
    	// getElementsByTagName returns descendants at any depth, not only direct children.
    	aList = parentElement.getElementsByTagName(tagName); 
		
		int nbElement = aList.getLength();
		
		//membres de la liste
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), 
				null,
                R.layout.sub_list_item,
                new String[] {"img", "titre"},
                new int[] {R.id.img, R.id.titre});                          		
		
		//on commence par créer tous les HashMap
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();            
		
		for (int loop0Element = 0; loop0Element < nbElement; loop0Element ++)	
		{
			//on referencie un element en particulier
			Element levelXElement = (Element) aList.item(loop0Element);
			
			//et maintenant on récupère les différentes caractéristiques
			map = new HashMap<String, String>();
			map.put("titre", levelXElement.getElementsByTagName("title").item(0).getTextContent());
			String sousTitre = levelXElement.getElementsByTagName("subtitle").item(0).getTextContent();
			map.put("description", sousTitre);
			Element iconElement = (Element)levelXElement.getElementsByTagName("icon").item(0);
			String mDrawableName = iconElement.getFirstChild().getNodeValue();
			
			map.put("img", String.valueOf(getResources().getIdentifier(mDrawableName, "drawable", getPackageName())));
			
			//Calcul la couleur de fond du titre
			int titleColor = 0xFF000000;
			try
			{
				// Same rule as the main menu: six hex digits over opaque black, and black on
				// failure.
				titleColor = 0xFF000000 + Integer.parseInt(levelXElement.getElementsByTagName("color").item(0).getTextContent(), 16);
			}
			catch (Exception exception)
			{}	
						
			// titleColors shares positions with listItem, which getView relies on.
			titleColors.add(titleColor);
			listItem.add(map);
			
			// The adapter is rebuilt on each pass, and only the last one, which holds every row,
			// is installed. With no children, the adapter with null data stays in place.
			mSchedule = new SimpleAdapter(this.getBaseContext(), 
					listItem,
	                R.layout.sub_list_item,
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
		}

		//Et maintenant on installe une classe implémentant l'interface OnItemClickListener 
		//de tel sorte que nous puissions réagir aux clics utilisateur.
        listView.setAdapter(mSchedule);					
        
        ListItemClickListener listener = new ListItemClickListener();
        listener.setCurrentActivity(this);
        listView.setOnItemClickListener(listener);
        listView.setSmoothScrollbarEnabled(true);
	}
	
	
	@Override
    public void onBackPressed() 
	{
		// Undoes the click that opened this screen. Depth goes back one level and the path and
		// icon entries are popped, so the next click on the previous list walks from the right
		// node.
		int depth = variables.getCurrentDepth();
		depth -= 1;
		variables.setCurrentDepth(depth);
		variables.removeLastPathIndex();
        super.onBackPressed();
		// Set after finishing, so the exit uses the slide-right animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		
	    switch (item.getItemId()) 
	    {
	        case android.R.id.home:
	    		int depth = variables.getCurrentDepth();
	    		depth -= 1;
	    		variables.setCurrentDepth(depth);
	    		variables.removeLastPathIndex();
	            super.onBackPressed();
	    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
