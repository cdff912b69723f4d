/*
 * Shows the user's favourite route profiles, fetched through TARoutes, as the children of a single
 * expandable group. Picking a profile, by tap or context menu, does one of two things. If the
 * launching intent asks for a profile, its name, ID and favourite flag go back to the parent
 * activity. Otherwise the profile is activated or stopped, with a confirmation dialog first when a
 * recording or another route is in progress. Child list IDs pack the group and child positions,
 * which the context-menu handlers decode to tell children from the group row.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import java.util.Date;

public class RoutesCommunityActivity extends Activity {

	/**
	 * Label for the only group; getGroup returns it, though getGroupView does not display it.
	 */
	private String groups = "Community";
	/**
	 * Starts empty so the adapter reports zero children before the first fetch. It is replaced as
	 * a whole, not edited in place, and is indexed only by child position.
	 */
	private RouteProfile[] children = new RouteProfile[0];
	private ExpandableListView routesList;
	private CommunityRoutesExpandableListAdapter listAdapter;
	/**
	 * Any message it receives starts a full refetch of the list. activateProfile passes it to
	 * GUIUtilities.recordClicked so that the list can refresh after recording is toggled.
	 */
	private Handler listUpdaterHandler = null;

	/**
	 * Multiplier for child IDs: (group + 1) * 1000 + child. Group 0, child 5 gives 1005. The group
	 * row's own ID is 0, below this value.
	 */
	private static final int GROUP_ORDER = 1000;

	@Override
	protected void onResume() {
		// Logs the screen visit before the framework resume runs.
		Utilities.addUiEvent(ClickStream.ROUTES_COMMUNITY);
		super.onResume();
	}

	/**
	 * On create for RoutesCommunityActivity.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			//If the app was reloaded, redirect to Welcome screen and do nothing here.
			//If we would not do this check android may rise some ugly exceptions
			if (TAContext.getAppContext() == null) {
				Intent intent = new Intent();
				intent.setClassName(getBaseContext(), WelcomeActivity.class.getName());
				startActivity(intent);				
				this.finish();
			} else {
				// Later dialogs are built from TAContext.getCurrentActivity(), so this activity
				// must be registered before any dialog is shown.
				TAContext.setCurrentActivity(this);
				// Window features must be requested before setContentView, or Android throws.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Keeps the screen on and shows this screen over the lock screen.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				setContentView(R.layout.routes); 
				// The hardware volume keys adjust the DTMF stream while this screen is in front.
				setVolumeControlStream(AudioManager.STREAM_DTMF);

				routesList = (ExpandableListView) findViewById(R.id.ListViewRoutes);
				listAdapter = new CommunityRoutesExpandableListAdapter();
				routesList.setAdapter(listAdapter);
				routesList.setClickable(true);
				routesList.setTextFilterEnabled(true);
				routesList.setOnChildClickListener(new OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition,
							int childPosition, long id) {
						boolean ret;
						try {
							// Returning true marks the click as handled. On failure the error is
							// shown and false is returned.
							activateProfile(groupPosition, childPosition);
							ret = true;
						} catch (Throwable t) {
							GUIUtilities.showError("Error executing command!", t);
							ret = false;
						}
						return ret;
					}				
				});

				listUpdaterHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The fetch runs off the UI thread; the list is replaced and the adapter
						// notified back on the UI thread.
						new Thread() {
							public void run() {
								if (children != null) {
									try {
										TARoutes._needUpdateRouteList = true;
										final RouteProfile[] routes = TARoutes.getFavoriteProfile();
										// The array swap and the adapter notice both happen on the
										// UI thread. This keeps the list from seeing a new array
										// between its count and row queries.
										runOnUiThread(new Runnable() {
											public void run() {
												children = routes;
												listAdapter.notifyDataSetChanged();
											}
										});
									} catch (Throwable tae) {
										GUIUtilities.showError("Error retrieving routes list!", tae);
									}
								}
							}
						}.start();
					}			
				};		

				(new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... arg0) {
						try {
							children = TARoutes.getFavoriteProfile();
							return null;
						} catch (Throwable t) {
							return t;
						}
					}
					@Override
					protected void onPostExecute(Object result) {
						try {
							super.onPostExecute(result);
							if (result instanceof Throwable) {
								GUIUtilities.showError("Error getting routes list!", (Throwable)result);
							} else {
								// Group 0 is the only group. Expanding it makes the list query the
								// adapter for the children loaded in doInBackground.
								routesList.expandGroup(0);
							}
						} catch (Throwable tae) {
							GUIUtilities.showError("Error displaying routes!", tae);
						}						
					}
				}).execute((Object[]) null);

				// Long-presses on the list open the menu built in onCreateContextMenu.
				registerForContextMenu(routesList);
			}
		} catch (Throwable e) {
			GUIUtilities.showError("Error creating RoutesActivity!", e);
		}
	}

	/**
	 * Sets the result on the parent activity, which hosts this one, so that
	 * RoutesActivity.ROUTES_ACTIVATE reaches whoever started the parent.
	 */
	protected void goToMap() {
		getParent().setResult(RoutesActivity.ROUTES_ACTIVATE);
		finish();		
	}
	
	/**
	* Activate selected profile
	* @param groupPosition group of the selected item.
	* @param childPosition position of the profile to activate in the list.
	*/
	protected void activateProfile(int groupPosition, int childPosition) {
		try {
			final RouteProfile profile = children[childPosition];
			if (getIntent().getBooleanExtra("isRetrievingRouteProfile", false)){
				// The incoming intent itself carries the result extras back to the parent.
				Intent nameResult = getIntent();
				nameResult.putExtra("routeName", profile.getName());
				nameResult.putExtra("profileId", profile.getProfile_id());
				nameResult.putExtra("isFavourite", profile.isIs_favorite());
				getParent().setResult(Activity.RESULT_OK, nameResult);
				finish();
			}
			else {
				if (isActiveProfile(profile)){
					if (TARoutes.isRouteRecording()){
						// The handler lets the list refetch once recording is toggled.
						GUIUtilities.recordClicked(MapActivity.recordButtonInMap, RoutesActivity.recordButtonInRoutes, listUpdaterHandler);
					}
					else {
						AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
						builder.setMessage("Would you like to stop running route?")
						.setCancelable(false)
						.setTitle("Deactivating Route:")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									TARoutes.stopProfileAction();				
									// Redraws the rows so that the running-route marker is hidden.
									listAdapter.notifyDataSetChanged();
								} catch (Throwable t) {
									GUIUtilities.showError("Error stopping running route!", t);
								}
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				else {
					if (TARoutes.isRouteRecording()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
						builder.setMessage("Would you like to stop recording route?")
						.setCancelable(false)
						.setTitle("Activating Route:")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// Recording is stopped before activation. The profile's
									// activation time, in milliseconds since the epoch, is then
									// stored under its profile ID, and the screen closes back to
									// the map.
									TARoutes.stopRecordAction();
									TARoutes.activateProfile(profile);
									Date d = new Date();
									TAConfigurations.getConfigurations().setString(profile.getProfile_id(), Long.toString(d.getTime()));	
									TARoutes._needUpdateRouteList = true;
									goToMap();
								} catch (Throwable tae) {
									GUIUtilities.showError("Error activating route!", tae);
								}
							}
						})
						.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else {					
						if (TARoutes.isProfileRunning()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
							builder.setMessage("Would you like to stop running route?")
							.setCancelable(false)
							.setTitle("Activating Route:")
							.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										// Same sequence as the recording branch, but it stops the
										// running profile instead.
										TARoutes.stopProfileAction();
											TARoutes.activateProfile(profile);
											Date d = new Date();
											TAConfigurations.getConfigurations().setString(profile.getProfile_id(), Long.toString(d.getTime()));
											TARoutes._needUpdateRouteList = true;
											goToMap();
									} catch (Throwable tae) {
										GUIUtilities.showError("Error activating route!", tae);
									}
								}
							})
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							});
							AlertDialog alert = builder.create();
							alert.show();
						} else {
							// Nothing is recording or running, so activation proceeds without
							// confirmation.
							TARoutes.activateProfile(profile);
							Date d = new Date();
							TAConfigurations.getConfigurations().setString(profile.getProfile_id(), Long.toString(d.getTime()));	
							TARoutes._needUpdateRouteList = true;
							goToMap();
						}
					}
				}
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error activating route!", t);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		try {
			super.onCreateContextMenu(menu, v, menuInfo);		
			// The cast holds because only routesList is registered for context menus.
			ExpandableListContextMenuInfo mi = (ExpandableListContextMenuInfo) menuInfo;		
			//don't create context menu for route group items.
			if (mi.id >= GROUP_ORDER){
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.community_route_menu, menu);
				//set title for right context menu item.
				boolean isActivated = isActiveProfile(children[(int)mi.id % GROUP_ORDER]);
				if (isActivated){
					menu.findItem(R.id.activate_route).setTitle("Deactivate route");
				}
				else {
					menu.findItem(R.id.activate_route).setTitle("Activate route");
				}
				menu.setHeaderTitle(children[(int)mi.id % GROUP_ORDER].getName());
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error creating context menu!", t);
		}
	}
	
	/**
	 * check if profile is the running one
	 * @param profile
	 */
	private boolean isActiveProfile(RouteProfile profile) {
		String runningProfileId = TARoutes.getRunningProfileID();
		// A null running ID yields false, because equals is called on the profile's ID.
		return profile.getProfile_id().equals(runningProfileId);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret;
		try {
			ExpandableListContextMenuInfo mi = (ExpandableListContextMenuInfo)item.getMenuInfo();
			// The group row has ID 0, below GROUP_ORDER, so it gets no menu handling here.
			if (mi.id < GROUP_ORDER){
				//no context menu for group items.
				ret = super.onContextItemSelected(item);
			}
			else {		
				switch (item.getItemId()) {				
					case R.id.activate_route:
						// Decodes the packed ID: 1005 / 1000 - 1 = group 0, and 1005 % 1000 =
						// child 5.
						activateProfile((int)mi.id / GROUP_ORDER - 1, (int)mi.id % GROUP_ORDER);
						ret = true;
						break;
					default:
						ret = super.onContextItemSelected(item);		
				}
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error executing command!", t);
			ret = false;
		}
		return ret;
	}	

	/**
	 * Adapter for expandable list view to show routes list.
	 */
	class CommunityRoutesExpandableListAdapter extends BaseExpandableListAdapter { 

		//implement extend BaseExpandableListAdapter
		public Object getChild(int groupPosition, int childPosition) {
			// With one group, the child position alone indexes the array.
			return children[childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Group 0, child 3 gives (0 + 1) * 1000 + 3 = 1003. Both context-menu handlers depend
			// on this encoding.
			return (groupPosition + 1) * GROUP_ORDER + childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			RouteProfile child = children[childPosition];

			// Recycled rows are reused. Only new rows are inflated.
			if (convertView == null) {
				LayoutInflater inflater =
					LayoutInflater.from(RoutesCommunityActivity.this); 

				convertView = inflater.inflate
				(R.layout.routes_children, null); 
			} 
			
			TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
			tv.setText("   " + child.getName()); 
			
			boolean isActivated = isActiveProfile(child);
			// Both visibilities are set explicitly, because a recycled row may still carry the
			// marker from another profile.
			if (isActivated) {
				convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.VISIBLE);
			}
			else {
				convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.INVISIBLE);
			}
			
			return convertView; 
		} 

		public int getChildrenCount(int groupPosition) {
			// Reads the current array, so the count follows each swap of children.
			return children.length; 
		} 

		public Object getGroup(int groupPosition) {
			return groups; 
		} 

		public int getGroupCount() {
			return 1; 
		} 

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView  == null){
				LayoutInflater inflater =
					LayoutInflater.from(RoutesCommunityActivity.this); 

				convertView = inflater.inflate
				(R.layout.routes_groups, null); 				
			}
			// The group row is a fixed layout with no data bound to it.
			return convertView;
		}

		/**
		 * IDs are computed from positions, as getChildId and getGroupId show.
		 */
		public boolean hasStableIds() {
			return true; 
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true; 
		} 
	}
}
