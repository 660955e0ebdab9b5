package com.talnevia.secours;

import android.os.AsyncTask;

import java.net.URL;

public class DownloadVersionFile extends AsyncTask<URL, Integer, Long> {
	private MainActivity activity;
	private int currentVersion;
	private int internetVersion;
    @Override
    protected Long doInBackground(URL... urls) {
		// The URLs are ignored and 0 is returned.
		return 0l;
    }

	public void setMainActivity(MainActivity anActivity) {
		this.activity = anActivity;
	}

	public void setCurrentVersion(int aVersion) {
		this.currentVersion = aVersion;
	}
	
    /**
     * setMainActivity must be called before execute(). The result is ignored and the dialog is
     * shown on every completion.
     */
    protected void onPostExecute(Long result) {
    	activity.showNewVersionDialog();
    }
}
