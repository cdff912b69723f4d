package com.ixbenix.ctv.android;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Vector;

/**
 * The "Recent" tab of RoutesActivity: the saved and community routes that have been used, the
 * most recent first. Taps and the context menu work as in the Saved tab; rename and delete are
 * offered for saved routes only.
 */
public class RoutesRecentActivity extends RoutesRecordedActivity {
	{
		// The instance initializer sets the tab's click-stream event before any of this tab's
		// lifecycle methods run.
		tabEvent = ClickStream.ROUTES_RECENT;
	}

	/**
	 * Routes with a recent time, newest first. As the first tab, it also closes the
	 * "Loading list..." dialog that RoutesActivity opens.
	 */
	@Override
	protected RouteProfile[] getProfiles() throws TAException {
		// The finally closes the dialog even when fetching a profile list throws.
		try {
			Vector<RouteProfile> recent = new Vector<RouteProfile>();
			for (RouteProfile profile : TARoutes.getNonFavoriteProfile()) {
				// A recent time of zero or less means the route was never used, so it is left out.
				if (profile.getRecentTime() > 0) {
					recent.addElement(profile);
				}
			}
			for (RouteProfile profile : TARoutes.getFavoriteProfile()) {
				if (profile.getRecentTime() > 0) {
					recent.addElement(profile);
				}
			}
			RouteProfile[] profiles = recent.toArray(new RouteProfile[recent.size()]);
			// The order comes from RouteProfile's own comparison, which merges own and community
			// routes into one list.
			Arrays.sort(profiles);
			return profiles;
		} finally {
			GUIUtilities.stopProgressDialog();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// A menuInfo of another type throws here and ends in the error dialog below.
			ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			// Group rows get no menu.
			if (mi.id >= GROUP_ORDER) {
				getMenuInflater().inflate(R.menu.context_route_menu, menu);
				// Child row ids are at least GROUP_ORDER, and the id modulo GROUP_ORDER is the
				// index into children.
				RouteProfile profile = children[(int) mi.id % GROUP_ORDER];
				menu.findItem(R.id.activate_route).setTitle(isActiveProfile(profile) ? "Deactivate route" : "Activate route");
				// Community routes cannot be renamed or deleted.
				menu.findItem(R.id.edit_route).setVisible(!profile.isIs_favorite());
				menu.findItem(R.id.delete_route).setVisible(!profile.isIs_favorite());
				menu.setHeaderTitle(profile.getName());
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error creating context menu!", t);
		}
	}
}
