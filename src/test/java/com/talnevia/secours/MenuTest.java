/*
 * Robolectric tests for the menu tree read from assets/mainmenu.xml. Each test starts from a fresh
 * GlobalVariables and MainActivity. The tests then click rows through Screens and follow the
 * started intents into MenuActivity or a target screen. They check row titles, colours and icons,
 * the title bar, and the depth, path, icon and parameter that back restores. The last test swaps
 * in a small parsed document to check the colour fallback.
 */
package com.talnevia.secours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The menu tree of assets/mainmenu.xml. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	private GlobalVariables variables;
	private MainActivity main;

	@Before
	public void setUp() throws Exception
	{
		// Fresh shared state for each test, so a depth or path from an earlier test cannot leak
		// in.
		variables = Screens.freshVariables();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void mainMenuRowsComeFromMainmenuXml()
	{
		assertEquals(4, ((ListView)main.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals("Réanimation", Screens.title(Screens.row(main, 1)));
		// The colour is read from the row's ColorDrawable background, including its alpha byte FF.
		assertEquals(0xFF991B1B, Screens.color(Screens.row(main, 1)));
		assertEquals(R.drawable.mce_icon, Screens.icon(Screens.row(main, 1), R.id.img));
	}

	@Test
	public void rowWithChildrenOpensItsSubMenu() throws Exception
	{
		// Row 0 has child rows, so it starts MenuActivity rather than a target screen.
		Intent intent = Screens.click(main, 0);
		assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
		Activity menu = Screens.start(intent);
		assertEquals("Outils", Screens.text(menu, R.id.titlebartitle));
		assertEquals(R.drawable.misc_icon, Screens.icon(menu.getWindow().getDecorView(), R.id.titlebaricon));
		assertEquals("Glycémie", Screens.title(Screens.row(menu, 1)));
	}

	@Test
	public void levelTwoMenuUnderALaterLevelZeroListsItsOwnChildren() throws Exception
	{
		// Row 1 of the main menu, then its row 0. This checks that level two lists the children of
		// the second level0 entry, not the first.
		Activity level1 = Screens.open(main, 1);
		Activity level2 = Screens.open(level1, 0);
		assertEquals("Massage cardiaque", Screens.text(level2, R.id.titlebartitle));
		assertEquals("Métronome RCP", Screens.title(Screens.row(level2, 0)));
		assertEquals(MetronomeActivity.class.getName(), Screens.click(level2, 0).getComponent().getClassName());
	}

	@Test
	public void backFromASubMenuRestoresDepthPathAndIcon() throws Exception
	{
		Activity level2 = Screens.open(Screens.open(main, 1), 0);
		// Two opens give depth 2. One back gives depth 1, a path of size 1, and the icon of the
		// row above.
		assertEquals(2, variables.getCurrentDepth());
		level2.onBackPressed();
		assertTrue(level2.isFinishing());
		assertEquals(1, variables.getCurrentDepth());
		assertEquals(1, variables.getPath().size());
		assertEquals("mce_icon", variables.getCurrentIconName());
	}

	@Test
	public void leafStartsItsTargetWithItsParam()
	{
		assertEquals(DPSActivity.class.getName(), Screens.click(main, 2).getComponent().getClassName());
		// Row 2 is a leaf with an empty parameter and its own icon.
		assertEquals("", variables.getParam());
		assertEquals("dps_icon", variables.getCurrentIconName());
	}

	@Test
	public void pageLeafShowsThePageItsParamNamesAndBackPopsIt() throws Exception
	{
		// Set beforehand so the test can check that back restores this value.
		variables.setParam("menu");
		Activity page = Screens.open(Screens.open(main, 1), 1);
		assertEquals("Bilan vital", Screens.text(page, R.id.titlebartitle));
		WebView webView = (WebView)page.findViewById(R.id.webView);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h3>Bilan vital</h3>"));
		page.onBackPressed();
		assertEquals("menu", variables.getParam());
	}

	@Test
	public void badColourFallsBackToBlack() throws Exception
	{
		// "bleu" is not a hex colour, so the row must fall back to opaque black, 0xFF000000.
		String xml = "<menu><level0><title>A</title><subtitle/><icon>misc_icon</icon><color>1E3A8A</color>"
			+ "<level1><title>B</title><subtitle/><icon>misc_icon</icon><color>bleu</color><target activity='X' param=''/></level1>"
			+ "</level0></menu>";
		variables.setDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))));
		// Recreates the state a click on main row 0 would leave: depth 1, path [0], and the icon,
		// with index 0 sent in the intent.
		variables.setCurrentDepth(1);
		variables.addToPath(0);
		variables.setCurrentIconName("misc_icon");
		Activity menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("index", 0)).setup().get();
		assertEquals(0xFF000000, Screens.color(Screens.row(menu, 0)));
	}
}
