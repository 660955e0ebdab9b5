package com.talnevia.secours;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class DownloadVersionFile extends AsyncTask<URL, Integer, Long> {
	private MainActivity activity;
	private int currentVersion;
	private int internetVersion;
    @Override
    protected Long doInBackground(URL... urls) {
		// The first line of the file at the first URL holds the newest versionCode. A failed
		// download or an unreadable number leaves internetVersion at 0.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(urls[0].openStream()));
			internetVersion = Integer.parseInt(reader.readLine().trim());
			reader.close();
		} catch (Exception exception) {
			Log.d("Secours Reflex", "Impossible de lire le fichier de version");
		}
		return (long) internetVersion;
    }

	public void setMainActivity(MainActivity anActivity) {
		this.activity = anActivity;
	}

	public void setCurrentVersion(int aVersion) {
		this.currentVersion = aVersion;
	}
	
    /**
     * setMainActivity must be called before execute(). The dialog is shown only when the file
     * names a newer version, and once the file was read the check is not run again in this run.
     */
    protected void onPostExecute(Long result) {
    	if (internetVersion > currentVersion) {
    		activity.showNewVersionDialog();
    	}
    	if (internetVersion > 0) {
    		GlobalVariables.getInstance(0).setVersionChecked(true);
    	}
    }
}
