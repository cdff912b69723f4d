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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

/**
 * The "Recent" tab of RoutesActivity: the saved and community routes that have been used, the
 * most recent first. Taps and the context menu work as in the Saved and Community tabs; rename
 * and delete are offered for saved routes only.
 */
public class RoutesRecentActivity extends Activity {

	private static final int GROUP_ORDER = 1000;
	private String groups = "Recent";
	private RouteProfile[] children = new RouteProfile[0];
	private ExpandableListView routesList;
	private RecentRoutesExpandableListAdapter listAdapter;
	private Handler listUpdaterHandler = null;

	@Override
	protected void onResume() {
		Utilities.addUiEvent("V07T01");
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			//If the app was reloaded, redirect to Welcome screen and do nothing here.
			if (TAContext.getAppContext() == null) {
				Intent intent = new Intent();
				intent.setClassName(getBaseContext(), WelcomeActivity.class.getName());
				startActivity(intent);
				this.finish();
			} else {
				TAContext.setCurrentActivity(this);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				setContentView(R.layout.routes);
				setVolumeControlStream(AudioManager.STREAM_DTMF);

				routesList = (ExpandableListView) findViewById(R.id.ListViewRoutes);
				listAdapter = new RecentRoutesExpandableListAdapter();
				routesList.setAdapter(listAdapter);
				routesList.setClickable(true);
				routesList.setTextFilterEnabled(true);
				routesList.setOnChildClickListener(new OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition,
							int childPosition, long id) {
						boolean ret;
						try {
							activateProfile(groupPosition, childPosition);
							ret = true;
						} catch (Throwable t) {
							GUIUtilities.showError("Error executing command!", t);
							ret = false;
						}
						return ret;
					}
				});

				// Passed to GUIUtilities.recordClicked: a change of the recording refetches the list.
				listUpdaterHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						TARoutes._needUpdateRouteList = true;
						loadList();
					}
				};

				loadList();

				registerForContextMenu(routesList);
			}
		} catch (Throwable e) {
			GUIUtilities.showError("Error creating RoutesActivity!", e);
		}
	}

	/**
	 * Fetches the recent routes off the UI thread and shows them. It also closes the
	 * "Loading list..." dialog that RoutesActivity opens.
	 */
	private void loadList() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					return getRecentProfiles();
				} catch (Throwable t) {
					// Returned rather than thrown so that onPostExecute can report it.
					return t;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				try {
					super.onPostExecute(result);
					if (result instanceof Throwable) {
						GUIUtilities.showError("Error getting routes list!", (Throwable) result);
					} else {
						children = (RouteProfile[]) result;
						listAdapter.notifyDataSetChanged();
						routesList.expandGroup(0);
					}
				} catch (Throwable tae) {
					GUIUtilities.showError("Error displaying routes!", tae);
				}
				GUIUtilities.stopProgressDialog();
			}
		}.execute((Object[]) null);
	}

	/**
	 * The saved and community routes that have a recent time, newest first.
	 */
	private static RouteProfile[] getRecentProfiles() throws TAException {
		Vector<RouteProfile> recent = new Vector<RouteProfile>();
		for (RouteProfile profile : TARoutes.getNonFavoriteProfile()) {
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
		Arrays.sort(profiles);
		return profiles;
	}

	protected void goToMap() {
		// set the result for the parent activity before finishing this activity
		getParent().setResult(14);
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
			// In picker mode the tapped route is returned to the caller and nothing is activated.
			if (getIntent().getBooleanExtra("isRetrievingRouteProfile", false)) {
				Intent nameResult = getIntent();
				nameResult.putExtra("routeName", profile.getName());
				nameResult.putExtra("profileId", profile.getProfile_id());
				nameResult.putExtra("isFavourite", profile.isIs_favorite());
				getParent().setResult(Activity.RESULT_OK, nameResult);
				finish();
			} else {
				if (isActiveProfile(profile)) {
					if (TARoutes.isRouteRecording()) {
						GUIUtilities.recordClicked(MapActivity.recordButtonInMap, RoutesActivity.recordButtonInRoutes, listUpdaterHandler);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
						builder.setMessage("Would you like to stop running route?")
						.setCancelable(false)
						.setTitle("Deactivating Route:")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									TARoutes.stopProfileAction();
									listAdapter.notifyDataSetChanged();
								} catch (Throwable t) {
									Log.e(TAContext.LOG_TAG, "Error retrieving routes list!", t);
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
				} else {
					if (TARoutes.isRouteRecording()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
						builder.setMessage("Would you like to stop recording route?")
						.setCancelable(false)
						.setTitle("Activating Route:")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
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
					} else if (TARoutes.isProfileRunning()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
						builder.setMessage("Would you like to stop running route?")
						.setCancelable(false)
						.setTitle("Activating Route:")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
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
						// Nothing is recording or running, so the route is activated at once.
						TARoutes.activateProfile(profile);
						Date d = new Date();
						TAConfigurations.getConfigurations().setString(profile.getProfile_id(), Long.toString(d.getTime()));
						TARoutes._needUpdateRouteList = true;
						goToMap();
					}
				}
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error activating route!", t);
		}
	}

	protected void editProfile(int groupPosition, int childPosition) {
		try {
			final RouteProfile profile = children[childPosition];
			if (TARoutes.isRouteRecording() && profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
				GUIUtilities.showMessage("Cannot rename a recording route! Please stop recording first and try again.");
			} else if (profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
				GUIUtilities.showMessage("Cannot rename an active route! Please deactivate the route first and try again.");
			} else {
				doRename(profile, profile.getName(), null);
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error renaming route!", t);
		}
	}

	private void doRename(final RouteProfile _profile, String _oldName, String _errorMessage) {
		final EditText input = new EditText(TAContext.getCurrentActivity());
		input.setText(_oldName);
		AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
		final String message = (_errorMessage == null ? "" : (_errorMessage + "\n\n")) + "Enter new route name:";
		builder.setMessage(message).setView(input).setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int _id) {
				try {
					final String newName = input.getText().toString();
					if ((newName != null) && !"".equals(newName)) {
						// The rename goes to the server, so it runs off the UI thread.
						new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								try {
									return Boolean.valueOf(TARoutes.renameProfile(newName, _profile));
								} catch (Throwable t) {
									return t;
								}
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result instanceof Throwable) {
									GUIUtilities.showError("Error renaming route!", (Throwable) result);
								} else if (((Boolean) result).booleanValue()) {
									TARoutes._needUpdateRouteList = true;
									loadList();
								} else {
									GUIUtilities.showMessage(TARoutes.getEditErrorMsg());
								}
							}
						}.execute((Object[]) null);
					} else {
						doRename(_profile, "", "Error: Route name cannot be blank!");
					}
				} catch (Throwable t) {
					GUIUtilities.showError("Error renaming route!", t);
				}
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void deleteProfile(int groupPosition, int childPosition) {
		try {
			final RouteProfile profile = children[childPosition];
			if (TARoutes.isRouteRecording() && profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
				GUIUtilities.showMessage("Cannot delete a recording route! Please stop recording first and try again.");
			} else if (profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
				GUIUtilities.showMessage("Cannot delete an active route! Please deactivate the route first and try again.");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
				builder.setMessage("Would you like to delete the route?").setCancelable(false)
				.setTitle("Deleting Route:").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... params) {
								try {
									TARoutes.deleteProfile(profile);
									return null;
								} catch (Throwable t) {
									return t;
								}
							}

							@Override
							protected void onPostExecute(Object result) {
								if (result == null) {
									TARoutes._needUpdateRouteList = true;
									loadList();
								} else {
									GUIUtilities.showError("Error deleting route!", (Throwable) result);
								}
							}
						}.execute((Object[]) null);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error deleting route!", t);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		try {
			super.onCreateContextMenu(menu, v, menuInfo);
			ExpandableListContextMenuInfo mi = (ExpandableListContextMenuInfo) menuInfo;
			//don't create context menu for route group items.
			if (mi.id >= GROUP_ORDER) {
				getMenuInflater().inflate(R.menu.context_route_menu, menu);
				RouteProfile profile = children[(int) mi.id % GROUP_ORDER];
				if (isActiveProfile(profile)) {
					menu.findItem(R.id.activate_route).setTitle("Deactivate route");
				} else {
					menu.findItem(R.id.activate_route).setTitle("Activate route");
				}
				// Community routes cannot be renamed or deleted.
				menu.findItem(R.id.edit_route).setVisible(!profile.isIs_favorite());
				menu.findItem(R.id.delete_route).setVisible(!profile.isIs_favorite());
				menu.setHeaderTitle(profile.getName());
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error creating context menu!", t);
		}
	}

	/**
	 * check if profile is the running one
	 */
	private boolean isActiveProfile(RouteProfile profile) {
		return profile.getProfile_id().equals(TARoutes.getRunningProfileID());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		try {
			ExpandableListContextMenuInfo mi = (ExpandableListContextMenuInfo) item.getMenuInfo();
			if (mi.id < GROUP_ORDER) {
				//no context menu for group items.
				ret = super.onContextItemSelected(item);
			} else {
				switch (item.getItemId()) {
				case R.id.activate_route:
					activateProfile((int) mi.id / GROUP_ORDER - 1, (int) mi.id % GROUP_ORDER);
					break;
				case R.id.edit_route:
					editProfile((int) mi.id / GROUP_ORDER - 1, (int) mi.id % GROUP_ORDER);
					break;
				case R.id.delete_route:
					deleteProfile((int) mi.id / GROUP_ORDER - 1, (int) mi.id % GROUP_ORDER);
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
	 * Adapter for one "Recent" group whose rows are the current children array.
	 */
	class RecentRoutesExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return children[childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			// (group + 1) * GROUP_ORDER + child, as in the other route tabs: ids of GROUP_ORDER
			// and above are children.
			return (groupPosition + 1) * GROUP_ORDER + childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			RouteProfile child = children[childPosition];

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(RoutesRecentActivity.this);
				convertView = inflater.inflate(R.layout.routes_children, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
			tv.setText("   " + child.getName());

			// show the icon only for the active route
			if (isActiveProfile(child)) {
				convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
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
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(RoutesRecentActivity.this);
				convertView = inflater.inflate(R.layout.routes_groups, null);
			}
			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
