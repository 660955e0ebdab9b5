/*
 * Shared helpers for the Robolectric tests. They reset the GlobalVariables singleton, build and
 * click list rows, and read a row's title, colour and icon. They also turn a started intent into a
 * created, started and resumed activity. open and openFromMenu chain click and start to walk down
 * the menu from MainActivity.
 */
package com.talnevia.secours;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

/**
 * Aides des tests : état global remis à neuf, clic sur une ligne de menu, ouverture de l'écran
 * demandé comme le ferait le système.
 */
final class Screens
{
	/** Un GlobalVariables neuf ; la version est marquée vérifiée pour ne rien télécharger. */
	static GlobalVariables freshVariables() throws Exception
	{
		// Clears the static singleton by reflection, so the next getInstance builds a new object.
		Field field = GlobalVariables.class.getDeclaredField("singleton");
		field.setAccessible(true);
		field.set(null, null);
		GlobalVariables variables = GlobalVariables.getInstance(0);
		variables.setVersionChecked(true);
		return variables;
	}

	static View row(Activity activity, int position)
	{
		ListView list = (ListView)activity.findViewById(R.id.listView);
		// Each call builds a new row view (convertView is null), so it reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	static String title(View row)
	{
		return ((TextView)row.findViewById(R.id.titre)).getText().toString();
	}

	static int color(View row)
	{
		// The row background must be a ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable)row.getBackground()).getColor();
	}

	static int icon(View view, int id)
	{
		// Returns the resource id the drawable was created from, so tests compare it with
		// R.drawable values.
		return shadowOf(((ImageView)view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clique la ligne et rend l'intent que l'écran a lancé. */
	static Intent click(Activity activity, int position)
	{
		ListView list = (ListView)activity.findViewById(R.id.listView);
		list.performItemClick(row(activity, position), position, position);
		// Returns null if the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clique la ligne et ouvre l'écran lancé. */
	static Activity open(Activity activity, int position) throws Exception
	{
		return start(click(activity, position));
	}

	/** Ouvre l'écran atteint depuis le menu principal par ces lignes. */
	static Activity openFromMenu(int... rows) throws Exception
	{
		Activity screen = Robolectric.setupActivity(MainActivity.class);
		for (int row : rows)
		{
			// Each row is clicked in the current screen, and the screen it opens becomes current:
			// (1, 0) leads to "Réanimation", then "Massage cardiaque".
			screen = open(screen, row);
		}
		return screen;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	static Object field(Object object, String name) throws Exception
	{
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static Activity start(Intent intent) throws Exception
	{
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The activity is built with the intent itself, so extras such as "index" reach it, and
		// setup runs it through create, start and resume.
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	static void idle()
	{
		// Runs every task already due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
