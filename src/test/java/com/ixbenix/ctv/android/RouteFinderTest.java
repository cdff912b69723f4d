/*
 * Reaches the route finder from the map through the routes screen and first checks the errors
 * shown while there is no GPS fix. After a fix it picks a contact's address from the provider
 * registered here, chooses a suggestion from the "Did you mean?" dialog and waits for later polls
 * to fill in the route balloon. It checks the incident and route markers and the drawn highways,
 * then saves the route from its balloon; result 14 is handed back through the routes screen to the
 * map. Last, it checks that a navigation link reaches the route finder with the place's name and
 * coordinates.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The route finder's input checks, then here to a contact's address, "Did you mean?", the
 * route balloons and incidents, traffic polling, and saving a route from its balloon (result 14).
 */
public class RouteFinderTest extends AppTest {
	@Test
	public void findsRoutesFromHereToAContactPollsTrafficAndSavesOne() throws Exception {
		// A short traffic-loading delay lets later polls of find_routes happen within the waits.
		setting("RouteFinderLoadTrafficDelay", "1");
		// Contacts is registered under the contacts authority, so the contact picker's address
		// lookup queries it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MapActivity map = startApp();
		// The later check on drawn highways needs the major highway polylines loaded first.
		waitUntil(() -> TrafficState.getCurrentMjrHwyPolylines() != null, 10000);
		map.findViewById(R.id.ImageButtonMyRoutes).performClick();
		RoutesActivity routes = next(map, RoutesActivity.class);
		routes.findViewById(R.id.btn_find_route).performClick();
		RouteFinderActivity finder = next(routes, RouteFinderActivity.class);
		TextView start = (TextView) finder.findViewById(R.id.txt_start), end = (TextView) finder.findViewById(R.id.txt_end);
		View find = finder.findViewById(R.id.btn_find), swap = finder.findViewById(R.id.btn_swap);

		// No GPS fix yet.
		find.performClick();
		assertEquals("Please enter a destination address.", error());
		// Swapping moves the empty current-location field from the start to the end, as its hint
		// shows.
		swap.performClick();
		assertEquals("End: Current Location", end.getHint().toString());
		find.performClick();
		assertEquals("Please enter a starting address.", error());
		start.setText("Main Street");
		find.performClick();
		// With a typed start and a current-location end, the missing fix is reported as the
		// reason.
		assertEquals("Your current location cannot be found, please input a destination address for now or wait for a GPS fix", error());
		swap.performClick();
		assertEquals("Main Street", end.getText().toString());
		find.performClick();
		assertEquals("Your current location cannot be found, please input a starting address for now or wait for a GPS fix", error());
		assertEquals(0, server.received("find_routes").size());

		gpsFix(44.375, -79.69);
		finder.findViewById(R.id.btn_contact_picker_end).performClick();
		Intent pick = shadowOf(finder).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Contact 7 resolves through Contacts to "Main Street, Barrie", which fills the end field.
		shadowOf(finder).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Main Street, Barrie", end.getText().toString());
		// An empty start means the current location, now known from the fix at 44.375, -79.69.
		start.setText("");
		find.performClick();
		// String.valueOf avoids a null title while the dialog isn't there yet.
		waitUntil(() -> "Did you mean?".equals(String.valueOf(shadowOf(latestDialog()).getTitle())), 10000);
		String request = server.received("find_routes").get(0);
		assertTrue(request, request.contains("\"o_lat\":\"44.375\"") && request.contains("\"d_add\":\"Main Street, Barrie\""));
		assertEquals("250 Main Street, Barrie", shadowOf(latestDialog()).getItems()[1].toString());
		// Choosing the second suggestion replaces the end text with the full address.
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals("250 Main Street, Barrie", end.getText().toString());
		// The picked address is now among the suggestions.
		ListAdapter suggestions = ((AutoCompleteTextView) end).getAdapter();
		((Filterable) suggestions).getFilter().filter(null);
		waitUntil(() -> suggestions.getCount() == 1 && "250 Main Street, Barrie".equals(suggestions.getItem(0)), 5000);

		// The travel times come with a later poll: the balloon of the quickest route opens.
		final MapView mapView = (MapView) finder.findViewById(R.id.mapView);
		// The snippet shows "--" until a poll brings travel times, and the loading view is hidden
		// once loading is done.
		waitUntil(() -> mapView.findViewById(R.id.balloon_item_snippet) != null
				&& !balloon(mapView).contains("--") && finder.findViewById(R.id.loading).getVisibility() == View.GONE, 10000);
		// For example "Route 2: Travel time: 12 min\nDistance: 5.3 km" matches: one route digit,
		// whole minutes and a distance with a decimal part.
		assertTrue(balloon(mapView), balloon(mapView).matches("Route \\d: Travel time: \\d+ min\nDistance: \\d+\\.\\d+ km"));
		// At least three requests: the first search and the polls after it.
		assertTrue(server.received("find_routes").size() >= 3);
		int incidents = 0;
		for (Overlay overlay : mapView.getOverlays()) {
			incidents += overlay instanceof MarkerWithAudioOverlay ? 1 : 0;
		}
		assertTrue(incidents > 0);
		// Each poll redraws the markers in place of the old ones; the highways show again.
		int routeMarkers = 0;
		for (Overlay overlay : mapView.getOverlays()) {
			routeMarkers += overlay instanceof MarkerWithRouteOverlay ? 1 : 0;
		}
		// One route marker per route in the last response, so older markers must be removed on
		// each redraw.
		assertEquals(finder.findRoutesResponse.getRoutes().length, routeMarkers);
		MapScreenTest.Drawn drawn = new MapScreenTest.Drawn();
		mapView.draw(drawn);
		assertTrue(drawn.lines.toString(), drawn.count("8") > 0);

		// Tapping the balloon opens the name prompt for saving that route.
		mapView.findViewById(R.id.balloon_inner_layout).performClick();
		RouteRecordingTest.answer(this, "To work");
		String added = server.received("add_profile").get(0);
		assertTrue(added, added.contains("\"name\":\"To work\"") && added.contains("|alt"));
		assertTrue(finder.isFinishing());
		// Result 14 is passed back twice, from finder to routes and from routes to the map, which
		// then shows the saved route.
		assertEquals(14, shadowOf(finder).getResultCode());
		RoutesScreenTest.back(routes, finder);
		assertEquals(14, shadowOf(routes).getResultCode());
		RoutesScreenTest.back(map, routes);
		step();
		assertEquals("To work", StartTest.text(map, R.id.TextViewRouteDescription));

		// A navigation link while the app runs opens the map, then the route finder for its place.
		Activity link = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:///?ll=44.39,-79.68&q=King%20Street"))).setup().get();
		Intent linked = shadowOf(link).getNextStartedActivity();
		assertEquals(RouteFinderActivity.class.getName(), linked.getComponent().getClassName());
		assertEquals("King Street", linked.getStringExtra("destFromGoogleMaps"));
		assertEquals("44.39", linked.getStringExtra("latFromGoogleMaps"));
		// The route finder is started first and the map after it.
		assertEquals(MapActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the error shown last, once shown; the error is then closed. */
	private String error() throws Exception {
		// The wait needs a dialog that is both showing and holding an error view, so a dialog
		// dismissed by an earlier call doesn't count.
		waitUntil(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.error_text) != null, 5000);
		AlertDialog dialog = latestDialog();
		// Dismissing it here makes the next call wait for a new error, and its view can still be
		// read afterwards.
		dialog.dismiss();
		return ((TextView) dialog.findViewById(R.id.error_text)).getText().toString();
	}

	/** The open route balloon's title and text. */
	private static String balloon(MapView mapView) {
		// Joins the balloon title and snippet as "title: snippet", the form that the regex above
		// matches.
		return ((TextView) mapView.findViewById(R.id.balloon_item_title)).getText() + ": "
				+ ((TextView) mapView.findViewById(R.id.balloon_item_snippet)).getText();
	}

	/** The phone's contacts: contact 7 has a postal address. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor always has the single postal DATA column, so a query that matches nothing
			// returns an empty cursor instead of null.
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.StructuredPostal.DATA});
			// Only the structured postal URI with "7" as its first selection argument returns a
			// row.
			if (uri.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI) && "7".equals(args[0])) {
				cursor.addRow(new Object[] {"Main Street, Barrie"});
			}
			return cursor;
		}

		public String getType(Uri uri) { return null; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
