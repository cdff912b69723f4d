/*
 * Hosts three tabs, Recent, Saved and Community, each running its own activity, with buttons above
 * them to find a route, return to the map or start/stop recording. Each tab activity receives the
 * caller's isRetrievingRouteProfile flag, which also hides the map button and footer here.
 * onActivityResult relays results from child screens: RESULT_OK copies the route name, profile id
 * and favourite flag into this screen's result, and the record and activate codes close this
 * screen with the same code. The record button and tab host are kept in static fields so other
 * classes can reach them.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

public class RoutesActivity extends TabActivity {
	private static final int ROUTES_SELECT = 12;
	public static final int ROUTES_RECORD = 13;
	public static final int ROUTES_ACTIVATE = 14;
	/**
	 * Static references assigned in onCreate; onResume and startRecording read
	 * recordButtonInRoutes.
	 */
	public static Button recordButtonInRoutes;
	public static TabHost tabHost;
	public static boolean isRecentRoutesEmpty = true;

	@Override
	public void onResume()
	{
		super.onResume();
		TAContext.setCurrentActivity(this);
		// The record button's label is re-read from TARoutes on every resume.
		recordButtonInRoutes.setText(TARoutes.getRecordButtonText());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches test only the result code, never the request code. RESULT_OK sets this screen's
		// result but does not finish it, while ROUTES_SELECT finishes without setting a result.
		if (resultCode == Activity.RESULT_OK) {

			getIntent().putExtra("routeName", data.getStringExtra("routeName"));
			getIntent().putExtra("profileId", data.getStringExtra("profileId"));
			getIntent().putExtra("isFavourite", data.getBooleanExtra("isFavourite", false));

			setResult(Activity.RESULT_OK, getIntent());

		} else if (resultCode == ROUTES_SELECT) {
			finish();
		} else if (resultCode == ROUTES_RECORD) {
			setResult(ROUTES_RECORD);
			finish();
		} else if (resultCode == ROUTES_ACTIVATE) {
			setResult(ROUTES_ACTIVATE);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Same relaunch-and-finish pattern as the other screens when there is no app context.
		if(TAContext.getAppContext() == null) {
			Intent __intent = new Intent();
			__intent.setClassName(getBaseContext(), RoutesActivity.class.getName());
			startActivity(__intent);
			finish();
		} else {
			setContentView(R.layout.layout_routes);
	
			TAContext.setCurrentActivity(this);
	
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			
			GUIUtilities.startProgressDialog("Loading list...");
			
			recordButtonInRoutes = (Button) findViewById(R.id.btn_record_in_routes);
			tabHost		=	getTabHost();
			// This bold TextView is shared as fallback content for every tab, but setupTab then
			// replaces it with each tab's intent.
			TextView view 	=	new TextView(this);
			view.setTypeface(null, Typeface.BOLD);
			
			setupTab(view, "Recent", RoutesRecentActivity.class);
			setupTab(view, "Saved", RoutesRecordedActivity.class);		
			setupTab(view, "Community", RoutesCommunityActivity.class);
			
			if(TAConfigurations.getConfigurations().getBoolean("HideRouteFinder"))
				findViewById(R.id.btn_find_route).setVisibility(View.GONE);
			
			final boolean isRetrievingRouteProfile = getIntent().getBooleanExtra("isRetrievingRouteProfile", false);
			
			if (isRetrievingRouteProfile){
				// INVISIBLE keeps the map button's space in the layout, while GONE removes the
				// footer entirely.
				findViewById(R.id.btn_map).setVisibility(View.INVISIBLE);
				findViewById(R.id.footer).setVisibility(View.GONE);
			}
			
			findViewById(R.id.btn_find_route).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.ROUTES_FINDROUTE);
					
					Intent __intent = new Intent();
					
					__intent.setClassName(getBaseContext(), RouteFinderActivity.class.getName());
					
					// Request code 0 is unused by onActivityResult, which dispatches only on the
					// result code.
					startActivityForResult(__intent, 0);
				}
			});
	
			findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			recordButtonInRoutes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.ROUTES_RECORD);
	
					startRecording();
				}
			});
		}
	}
	
	/**
	 * The tag is both the tab's id and its label. The later setContent(intent) replaces the
	 * factory content, so each tab shows its activity.
	 */
	private <T> void setupTab(final View view, final String tag, Class<T> intentClass) {
		View tabview = createTabView(tabHost.getContext(), tag);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {return view;}
				});
		
		Intent intent = new Intent(this, intentClass);
		intent.putExtra("isRetrievingRouteProfile", getIntent().getBooleanExtra("isRetrievingRouteProfile", false));
		tabSpec.setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflated with a null root, so tabs_bg's own root layout parameters are not applied until
		// the TabHost attaches the view.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	private void startRecording() {
		try {
			// Both the map screen's and this screen's record buttons are passed so GUIUtilities
			// can update them together; any failure is shown as an error.
			GUIUtilities.recordClicked(MapActivity.recordButtonInMap, recordButtonInRoutes, true, null);
		} catch(Throwable th) {
			GUIUtilities.showError("Error executing record/stop!", th);
		}
	}

}
