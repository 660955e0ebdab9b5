package com.talnevia.secours;

import android.support.v4.app.FragmentActivity;

/**
 * Classe de base des écrans de menu et des écrans cibles. FragmentActivity permet à un écran
 * d'afficher un DialogFragment de la bibliothèque support, comme DatePickerFragment.
 */
public class MyActivity extends FragmentActivity
{
}
