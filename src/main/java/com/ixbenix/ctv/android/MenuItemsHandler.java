package com.ixbenix.ctv.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

/**
 * The main-menu items MapActivity leaves to this class, and the registration and contact-us
 * actions used elsewhere. Activities are started from TAContext's current activity.
 */
public class MenuItemsHandler {

	/**
	 * Returns true for the items handled here; false for every other item (mi_feedback and
	 * mi_tutorial are handled by MapActivity itself).
	 */
	public static boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mi_registration) {
			Utilities.addUiEvent(ClickStream.MENU_REGISTRATION);
			showRegistrationScreen();
			return true;
		} else if (item.getItemId() == R.id.mi_tell_friend) {
			Utilities.addUiEvent(ClickStream.MENU_TELLAFRIEND);
			tellFriend();
			return true;
		} else if (item.getItemId() == R.id.mi_terms_of_service) {
			Utilities.addUiEvent(ClickStream.MENU_TOS);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TAConfigurations.getConfigurations().getString("terms_url")));
			TAContext.getCurrentActivity().startActivity(intent);
			return true;
		}
		return false;
	}

	public static void showRegistrationScreen() {
		Context current = TAContext.getCurrentActivity();
		current.startActivity(new Intent(current, RegistrationActivity.class));
	}

	/**
	 * Opens an e-mail to the address in the setting "ContactEmail".
	 */
	public static void contactUs() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { TAConfigurations.getConfigurations().getString("ContactEmail") });
		intent.putExtra(Intent.EXTRA_SUBJECT, TAConfigurations.getConfigurations().getString("BrandName") + " feedback ("
				+ TAContext.getAppVersion() + ")");
		TAContext.getCurrentActivity().startActivity(Intent.createChooser(intent, "Contact us"));
	}

	private static void tellFriend() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, TAConfigurations.getConfigurations().getString("BrandName"));
		intent.putExtra(Intent.EXTRA_TEXT, TAConfigurations.getConfigurations().getString("BrandName")
				+ " gives me personalized audio traffic while I drive. Arrive safe and save time! Download at: https://play.google.com/store/apps/details?id="
				+ TAContext.getAppContext().getPackageName());
		TAContext.getCurrentActivity().startActivity(Intent.createChooser(intent, "Tell a friend"));
	}
}
