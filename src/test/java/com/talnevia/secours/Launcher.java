/*
 * Runs the app in Robolectric as a scripted session for a person to read. The single test creates
 * SplashActivity and waits past its timer. settle then opens whatever activity was requested and
 * prints the visible texts, page text, list rows and any new dialog. Each step taken from the
 * command line acts on the last screen in the stack and is followed by another settle. The screens
 * vector and lastDialog are shared between start, settle and the text search.
 */
package com.talnevia.secours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Le démarrage : lance l'application dans Robolectric comme sur un appareil. SplashActivity est
 * créée, son minuteur s'écoule, l'écran qu'elle demande s'ouvre et ses textes visibles sont
 * affichés. Ce n'est pas un test : il ne vérifie rien et le motif de surefire ne le prend pas.
 * Chaque argument est une action de l'utilisateur, suivie de l'écran obtenu : un nombre clique
 * la ligne de ce rang, "back" revient en arrière, "vue=valeur" remplit le champ ou choisit le
 * rang d'une liste déroulante d'id "vue", tout autre mot clique la vue dont le texte le contient.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	/**
	 * Stack of open screens; the last element is the current one. settle pushes newly started
	 * screens and removes finishing ones.
	 */
	private Vector<Activity> screens = new Vector<Activity>();
	/**
	 * The dialog printed last. It stops the same dialog being printed twice, and it makes text
	 * clicks search inside it while it is showing.
	 */
	private Dialog lastDialog;

	public static void main(String[] args)
	{
		// JUnitCore passes no arguments to a test, so the steps travel through a system property
		// that start reads back.
		System.setProperty("launcher.steps", String.join(" ", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures())
		{
			System.err.println(failure.getTrace());
		}
		// The exit status is 0 only when the run had no failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		screens.add(Robolectric.setupActivity(SplashActivity.class));
		//Le second tic du minuteur, environ 3 s après le premier, ouvre l'écran suivant
		Thread.sleep(3500);
		settle();
		// The split is on runs of spaces. An empty property yields one empty string, which the
		// loop skips.
		for (String step : System.getProperty("launcher.steps").trim().split(" +"))
		{
			if (step.isEmpty())
			{
				continue;
			}
			System.out.println("> " + step);
			Activity screen = screens.lastElement();
			if (step.equals("back"))
			{
				screen.onBackPressed();
			}
			else if (step.matches("\\d+"))
			{
				ListView list = (ListView)screen.findViewById(R.id.listView);
				int position = Integer.parseInt(step);
				// The row view is built from the adapter, and its position doubles as the row id,
				// the same way Screens.click does it.
				list.performItemClick(Screens.row(screen, position), position, position);
			}
			else if (step.contains("="))
			{
				// A limit of 2 keeps any later '=' in the value: "pressure=a=b" gives "pressure"
				// and "a=b".
				String[] parts = step.split("=", 2);
				View view = screen.findViewById(screen.getResources().getIdentifier(parts[0], "id", screen.getPackageName()));
				if (view instanceof Spinner)
				{
					((Spinner)view).setSelection(Integer.parseInt(parts[1]));
				}
				else
				{
					// Focus is given before the text is set, as ToolsTest.type does.
					view.requestFocus();
					((TextView)view).setText(parts[1]);
				}
			}
			else
			{
				// While the last dialog is showing, only its window is searched; otherwise the
				// activity's window is.
				View root = lastDialog != null && lastDialog.isShowing() ? lastDialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
				findByText(root, step).performClick();
			}
			settle();
		}
	}

	/**
	 * Laisse passer les tâches en attente, ouvre l'activité demandée et affiche l'écran visible.
	 */
	private void settle() throws Exception
	{
		Thread.sleep(300);
		Screens.idle();
		Activity screen = screens.lastElement();
		// The started intent is read before the finishing check. A screen that starts another and
		// finishes, like the disclaimer, is dropped, and the new screen is pushed.
		Intent intent = shadowOf(screen).getNextStartedActivity();
		if (screen.isFinishing())
		{
			screens.remove(screen);
		}
		if (intent != null && intent.getComponent() != null)
		{
			// Only intents naming a component are opened; others, such as a dial action, are
			// printed with their action and data.
			screens.add(Screens.start(intent));
			Thread.sleep(300);
			Screens.idle();
		}
		else if (intent != null)
		{
			System.out.println("[intent] " + intent.getAction() + " " + intent.getData());
		}
		// The stack may have changed above, so the current screen is read again.
		screen = screens.lastElement();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog is printed only when it is new and showing.
		if (dialog != null && dialog != lastDialog && dialog.isShowing())
		{
			lastDialog = dialog;
			System.out.println("== dialogue");
			print(dialog.getWindow().getDecorView());
		}
	}

	private void print(View view)
	{
		// Hidden and gone views are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof WebView)
		{
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView)view).getLastLoadDataWithBaseURL();
			// Tags are removed and whitespace is collapsed, so "<h3>Bilan vital</h3>" prints as
			// "Bilan vital".
			System.out.println("[page] " + (page == null ? "" : page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
		}
		else if (view instanceof ListView)
		{
			ListView list = (ListView)view;
			// Rows come from the adapter rather than from the laid-out children, so each one
			// prints after its index even if it is off screen.
			for (int position = 0; position < list.getAdapter().getCount(); position++)
			{
				System.out.print("[" + position + "]");
				print(list.getAdapter().getView(position, null, list));
			}
		}
		else if (view instanceof Spinner)
		{
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((Spinner)view).getSelectedItem());
		}
		else if (view instanceof TextView && ((TextView)view).getText().length() > 0)
		{
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView)view).getText());
		}
		else if (view instanceof ViewGroup)
		{
			for (int child = 0; child < ((ViewGroup)view).getChildCount(); child++)
			{
				print(((ViewGroup)view).getChildAt(child));
			}
		}
	}

	private View findByText(View view, String word)
	{
		// The match is case-insensitive and partial, and the first match in depth-first order
		// wins.
		if (view instanceof TextView && ((TextView)view).getText().toString().toLowerCase().contains(word.toLowerCase()))
		{
			return view;
		}
		// Lists are not searched; their rows are clicked by number instead.
		if (view instanceof ViewGroup && !(view instanceof ListView))
		{
			for (int child = 0; child < ((ViewGroup)view).getChildCount(); child++)
			{
				View found = findByText(((ViewGroup)view).getChildAt(child), word);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
