package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The routes screen's Recent, Saved and Community tabs; activate (result 14, the map shows
 * the route) and deactivate; rename (blank and taken names) and delete saved routes.
 */
public class RoutesScreenTest extends AppTest {
	@Test
	public void tabsListActivateRenameAndDeleteRoutes() throws Exception {
		MapActivity map = startApp();
		// Two routes saved on an earlier day.
		ServerDelegate.addProfile("Home", "1", false, false);
		// Lets Home's save finish first: Recent lists the newest first (Work, Home), Saved in
		// saving order (Home, Work).
		step();
		ServerDelegate.addProfile("Work", "2", false, false);

		map.findViewById(R.id.ImageButtonMyRoutes).performClick();
		RoutesActivity routes = next(map, RoutesActivity.class);
		assertEquals(Arrays.asList("Work", "Home"), names(tab(routes, "Recent", RoutesRecentActivity.class)));
		RoutesRecordedActivity saved = tab(routes, "Saved", RoutesRecordedActivity.class);
		assertEquals(Arrays.asList("Home", "Work"), names(saved));

		// Rename Home: a blank name asks again, a taken name gets the server's refusal.
		saved.onContextItemSelected(item(R.id.edit_route, 0));
		AlertDialog prompt = RouteRecordingTest.answer(this, "");
		assertEquals("Error: Route name cannot be blank!\n\nEnter new route name:", shadowOf(prompt).getMessage().toString());
		RouteRecordingTest.answer(this, "Work");
		// The refusal comes back from the server, so it is awaited.
		waitUntil(() -> shadowOf(latestDialog()).getMessage().toString().equals("A route named \"Work\" already exists."), 5000);
		saved.onContextItemSelected(item(R.id.edit_route, 0));
		RouteRecordingTest.answer(this, "Home 2");
		// The refused "Work" and "Home 2"; the blank name sent nothing.
		assertEquals(2, server.received("edit_profile").size());
		assertEquals(Arrays.asList("Home 2", "Work"), names(saved));

		// After the rename, row 1 is Work.
		saved.onContextItemSelected(item(R.id.delete_route, 1));
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> names(saved).size() == 1, 5000);
		assertEquals(1, server.received("delete_profile").size());

		// Activate a community route: the screen closes with result 14 and the map shows it.
		RoutesCommunityActivity community = tab(routes, "Community", RoutesCommunityActivity.class);
		assertEquals(Arrays.asList("Downtown to Highway 910", "Highway 900 southbound"), names(community));
		tap(community, 0);
		assertTrue(community.isFinishing());
		assertEquals(14, shadowOf(routes).getResultCode());
		back(map, routes);
		step();
		assertEquals("Downtown to Highway 910", StartTest.text(map, R.id.TextViewRouteDescription));
		// Coupled with a push notification: saving creates one.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(map, NotificationCentreAddOrEditActivity.class).findViewById(R.id.btn_save).performClick();
		assertTrue(server.received("data_api").get(0).contains("\"action\":\"create\""));

		// It now leads the Recent tab; a tap on it there deactivates it.
		map.findViewById(R.id.ImageButtonMyRoutes).performClick();
		routes = next(map, RoutesActivity.class);
		RoutesRecentActivity recent = tab(routes, "Recent", RoutesRecentActivity.class);
		assertEquals("Downtown to Highway 910", names(recent).get(0));
		tap(recent, 0);
		AlertDialog stop = latestDialog();
		assertEquals("Would you like to stop running route?", shadowOf(stop).getMessage().toString());
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		assertTrue(!TARoutes.isProfileRunning());
		assertEquals("No route selected", StartTest.text(map, R.id.TextViewRouteDescription));

		// Recorded from the routes screen; a tap on it in the Saved tab stops the recording, and the
		// list is fetched again without an error.
		map.findViewById(R.id.ImageButtonMyRoutes).performClick();
		routes = next(map, RoutesActivity.class);
		routes.findViewById(R.id.btn_record_in_routes).performClick();
		RouteRecordingTest.answer(this, "Evening drive");
		RoutesRecordedActivity recorded = tab(routes, "Saved", RoutesRecordedActivity.class);
		assertEquals(Arrays.asList("Home 2", "Evening drive"), names(recorded));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the start clip ends
		tap(recorded, 1);
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		step();
		// The list is fetched again off the looper, so real time is given before the check.
		Thread.sleep(500);
		assertTrue(!TARoutes.isRouteRecording());
		assertNull(latestDialog().findViewById(R.id.error_text));
	}

	/**
	 * A tab's activity, with the tab's intent and the routes screen as parent, as TabHost starts it
	 * (Robolectric's TabHost doesn't; LocalActivityManager fails on SDK 35). A phone would also
	 * finish the parent on the tab's finish(); Robolectric only marks the tab finishing.
	 */
	static <T extends Activity> T tab(RoutesActivity routes, String tag, Class<T> screen) {
		// The intent the TabHost spec holds for this tag, as the tab would receive it.
		Intent intent = shadowOf(((ShadowTabHost) Shadow.extract(routes.getTabHost())).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		// The parent must be set before setup() so the tab sees it from onCreate.
		shadowOf(controller.get()).setParent(routes);
		return controller.setup().get();
	}

	/** Hands the result that screen set back to the activity that started it for a result. */
	static void back(Activity to, Activity screen) {
		// Takes the next started-for-result intent off the queue, so each call pairs with one
		// screen opened for a result.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/** The route names a tab lists, once loaded. */
	private List<String> names(Activity tab) throws Exception {
		final ExpandableListView view = (ExpandableListView) tab.findViewById(R.id.ListViewRoutes);
		final ExpandableListAdapter list = view.getExpandableListAdapter();
		// The rows show once the list is loaded and its group expanded.
		waitUntil(() -> list.getChildrenCount(0) > 0 && view.isGroupExpanded(0), 5000);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildrenCount(0); i++) {
			// Only group 0 is read; its children are RouteProfile rows.
			names.add(((RouteProfile) list.getChild(0, i)).getName());
		}
		return names;
	}

	/** A tap on row i of a tab's list. */
	static void tap(Activity tab, int i) {
		((ExpandableListView) tab.findViewById(R.id.ListViewRoutes)).performItemClick(null, i + 1, 1000 + i);
	}

	/** An item of the context menu of row i (a long press on it). */
	private static RoboMenuItem item(int id, final int i) {
		return new RoboMenuItem(id) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Child i of group 0, with id 1000 + i as the tap gives it, so the menu acts on
				// the same row.
				return new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForChild(0, i), 1000 + i);
			}
		};
	}
}
