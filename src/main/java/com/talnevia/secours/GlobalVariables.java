package com.talnevia.secours;

import android.app.Application;
import android.util.Log;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Process-wide holder for menu navigation state. path and currentIconNames are parallel stacks:
 * each menu click pushes one entry onto both, and removeLastPathIndex pops both together.
 */
public class GlobalVariables extends Application
{
	private static GlobalVariables singleton;
	private int currentDepth;
	private Vector<String> param;
	private Vector<Integer> path;
	private Vector<String> currentIconNames;
	private String nextTitle;
	private Document document;
	/**
	 * Boxed value, so passing null to setVersionChecked makes isVersionChecked throw when
	 * unboxing.
	 */
	private Boolean versionChecked = false;
	
	/**
	 * Retourne la seule et unique instance de GlobalVariables
	 * @return
	 * L'instance de GlobalVariables
	 */
	public static synchronized GlobalVariables getInstance(int n)
	{
		// Created on the first call and shared afterwards. The argument is not read.
		if (GlobalVariables.singleton == null)
		{
			GlobalVariables.singleton = new GlobalVariables();
		}
		
        return GlobalVariables.singleton;
	}
	
	
	/**
	 * Indique si la version du programme a été vérifiée
	 * @return
	 * La valeur de la variable
	 */
	public boolean isVersionChecked()
	{
		return versionChecked;
	}

	/**
	 * Spécifie si la version du programme a été vérifiée
	 * @param newVersionChecked
	 * La valeur de la variable
	 */
	public void setVersionChecked(Boolean newVersionChecked) 
	{
		this.versionChecked = newVersionChecked;
	}
	

	/**
	 * Enregistre le menu principal du fichier de configuration XML
	 * @param newDocument
	 */
	public synchronized void setDocument(Document newDocument)
	{
		this.document = newDocument;
	}
	
	/**
	 * Renvoie le menu principal du fichier de configuration XML
	 * @return
	 * Un objet Document
	 */
	public synchronized Document getDocument()
	{
		return this.document;
	}

	
	
	public synchronized void setCurrentDepth(int newDepth) 
	{
		this.currentDepth = newDepth;
	}
	
	public synchronized int getCurrentDepth() 
	{
		return this.currentDepth;
	}
	
	
	public synchronized void setParam(String newParam) 
	{
		if (this.param == null)
		{
			this.param = new Vector<String>();
		}
		
		this.param.add(newParam);
	}
	
	/**
	 * Returns the top of the param stack without removing it. Throws if nothing has been pushed.
	 */
	public synchronized String getParam() 
	{
		return this.param.elementAt(this.param.size() - 1);
	}
	
	/**
	 * Requires at least one earlier setParam call. An empty stack is only logged.
	 */
	public synchronized void popParam()
	{
		if (this.param.size() > 0) 
		{
			this.param.remove(this.param.size() - 1);
		}
		else
		{
			Log.d ("Secours" , "!!!!!!!!!!!!!! AUTRE ANCIEN CAS DE CRASH !!!!!!!!!!!!!!");
		}
	}
	
	
	public synchronized void addToPath(int index) 
	{
		if (path == null)
		{
			this.path = new Vector<Integer>();
		}
		
		path.add(index);
	}
	
	public synchronized void removeLastPathIndex()
	{
		if (this.path.size() > 0) 
		{
			this.path.remove(this.path.size() -1);	
			this.currentIconNames.remove(this.currentIconNames.size() -1);
		}
		else
		{
			Log.d ("Secours" , "!!!!!!!!!!!!!!! ANCIEN CAS DE CRASH !!!!!!!!!!!!!!");
		}
	}
	
	
	public synchronized Vector<Integer> getPath() 
	{
		return this.path;
	}
	
	
	public synchronized void setNextTitle(String newTitle)
	{
		this.nextTitle = newTitle;
	}
	
	public synchronized String getNextTitle() 
	{
		return this.nextTitle;
	}
	
	
	
	public synchronized void setCurrentIconName(String iconName)
	{
		if (currentIconNames == null)
		{
			this.currentIconNames = new Vector<String>();
		}
		
		this.currentIconNames.add(iconName);
	}
	
	/**
	 * Returns the top icon name without removing it. Throws when no icon name has been pushed.
	 */
	public synchronized String getCurrentIconName() 
	{
		return this.currentIconNames.get(this.currentIconNames.size() - 1);
	}
}
