/*
 * Robolectric tests that open MainActivity while the JVM's http.proxyHost and http.proxyPort
 * settings send its HTTP requests to a local VersionServer serving a chosen version number. Each
 * test checks whether the newer-version dialog appears and whether GlobalVariables records the
 * check as done. setUp clears the flag and makes AsyncTask background work run inline. The proxy
 * port must be set before openMain, because the request is made while the activity starts.
 */
package com.talnevia.secours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.VersionServer;

/** The newer-version notice, fetched through the proxy setting from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest
{
	private GlobalVariables variables;
	private HttpServer server;

	@Before
	public void setUp() throws Exception
	{
		variables = Screens.freshVariables();
		// Each test starts unchecked, so its assertions show how the check changes the flag.
		variables.setVersionChecked(false);
		// doInBackground runs at execute(), onPostExecute when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Only the host is fixed here; the port depends on the free port each server receives.
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@After
	public void tearDown()
	{
		// Clearing both settings keeps later tests in the same JVM from sending requests to a
		// stopped server's port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null)
		{
			server.stop(0);
		}
	}

	private void startServing(int version) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back from getAddress for the
		// proxy setting.
		server = VersionServer.start(0, version);
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		openMain();
	}

	private void openMain()
	{
		Robolectric.setupActivity(MainActivity.class);
		Screens.idle();
	}

	@Test
	public void newerVersionOpensThePopupOnce() throws Exception
	{
		startServing(2);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(variables.isVersionChecked());
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The positive button starts with a 14-second countdown in its label.
		assertEquals("OK (14)", ok.getText().toString());
		// one tick a second after the first: 13.5 s hold the 13 ticks down to "OK (1)"
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13500));
		assertEquals("OK (1)", ok.getText().toString());
		// Clicking while the countdown still shows leaves the dialog open.
		ok.performClick();
		assertTrue(dialog.isShowing());
		// One more tick clears the count, and only then does a click dismiss the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("OK", ok.getText().toString());
		ok.performClick();
		assertFalse(dialog.isShowing());

		WebView page = (WebView)dialog.findViewById(R.id.glasgowAdultWebView);
		MainActivity owner = (MainActivity)dialog.getOwnerActivity();
		// Returning true means the WebView does not load the link itself; the next assertion shows
		// it was handed off as an ACTION_VIEW intent.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.firstaid-app.example/android/"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(owner).getNextStartedActivity().getAction());

		server.stop(0);
		// Forgetting the earlier dialog makes the null check below apply only to the second
		// opening.
		ShadowDialog.reset();
		openMain();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sameVersionOpensNothing() throws Exception
	{
		startServing(1);
		// A served version of 1 opens no dialog, yet still marks the check as done.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(variables.isVersionChecked());
	}

	@Test
	public void unreachableServerOpensNothingAndLeavesTheCheck() throws Exception
	{
		// Starting and then stopping the server leaves a port with nothing listening, so the fetch
		// fails; the flag staying false shows a failed fetch is not recorded as a check.
		server = VersionServer.start(0, 2);
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
		server.stop(0);
		openMain();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(variables.isVersionChecked());
	}
}
