/*
 * Shows the saved routes as the one group of an expandable list and lets the user activate,
 * deactivate, rename or delete them. The list is held in the shared children array and comes only
 * from getProfiles, on a worker at start and again after each change. Each list change sets
 * TARoutes._needUpdateRouteList before getProfiles is called, then notifies the adapter. List rows
 * and context-menu items are tied together by a child id that packs group and child position.
 * Activating a route stores the time, sets a result on the parent activity and finishes this one.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.Date;

public class RoutesRecordedActivity extends Activity {
    /**
     * Packs group and child into one long id as (group + 1) * GROUP_ORDER + child, so child ids
     * are at least 1000 and group ids (0) stay below it. Decoding needs child positions under
     * 1000.
     */
    protected static final int GROUP_ORDER = 1000;
    /**
     * Returned by getGroup for the single group.
     */
    private String groups = "Recorded";
    /**
     * Shared by the worker threads that load routes and the UI thread that draws them. It starts
     * empty, so the adapter reports zero children until the first load finishes.
     */
    protected RouteProfile[] children = new RouteProfile[0];
    // The click-stream event of this tab.
    protected String tabEvent = ClickStream.ROUTES_SAVED;

    private ExpandableListView routesList;
    private RecordedRoutesExpandableListAdapter listAdapter;
    /**
     * Created in onCreate with the no-argument Handler constructor, so its messages are handled on
     * the UI thread's looper.
     */
    private Handler listUpdaterHandler;

    /**
     * Logs the tab's click-stream event each time the tab comes to the front, before the base
     * class resumes.
     */
    @Override
    protected void onResume() {
        Utilities.addUiEvent(tabEvent);
        super.onResume();
    }

    /**
     * Either sends the user back to the Welcome activity when no application context exists, or
     * builds the window and list and starts the first route load off the UI thread. Any throwable
     * here is shown as an error and not rethrown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            if (TAContext.getAppContext() == null) {
                // No application context available, start over from the Welcome Activity
                Intent intent = new Intent();
                intent.setClassName(getBaseContext(), WelcomeActivity.class.getName());
                startActivity(intent);
                this.finish();
            } else {
                TAContext.setCurrentActivity(this);
                // Window features must be requested before setContentView, or Android throws.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                // These flags keep the screen on and let the activity show over the lock screen.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                setContentView(R.layout.routes);

                // While this activity is in front, the volume keys adjust the DTMF stream.
                setVolumeControlStream(AudioManager.STREAM_DTMF);

                routesList = (ExpandableListView) findViewById(R.id.ListViewRoutes);
                listAdapter = new RecordedRoutesExpandableListAdapter();
                routesList.setAdapter(listAdapter);
                routesList.setClickable(true);
                routesList.setTextFilterEnabled(true);
                routesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                            long id) {
                        // Returning false tells the list the click was not handled, which happens
                        // only when activation throws.
                        boolean isOK = true;
                        try {
                            activateProfile(groupPosition, childPosition);
                        } catch (Throwable t) {
                            GUIUtilities.showError("Error executing command!", t);
                            isOK = false;
                        }
                        return isOK;
                    }
                });

                // Each message refetches the route list on a new thread, so the handler's own
                // thread is not held during the fetch; the list is replaced and the adapter
                // notified back on the UI thread. It is passed to GUIUtilities.recordClicked
                // so that recording changes can trigger a list refresh.
                listUpdaterHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        new Thread() {
                            @Override
                            public void run() {
                                if (children != null) {
                                    try {
                                        // The flag is raised before the fetch so
                                        // getProfiles rebuilds the list instead of
                                        // returning a cached one. Every other path that changes
                                        // routes sets the same flag.
                                        TARoutes._needUpdateRouteList = true;
                                        // Runs on the worker thread; only the assignment and
                                        // notify below go to the UI thread, so the adapter never
                                        // sees children change between its calls.
                                        final RouteProfile[] routes = getProfiles();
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

                // invoke the list retrieval in a separate thread so the GUI is
                // not blocked during
                // the process
                new Thread() {
                    @Override
                    public void run() {
                        // The AsyncTask fills children in doInBackground and reports in
                        // onPostExecute. The null passed to execute is cast to Object[] so it is
                        // the varargs array itself; doInBackground ignores its params.
                        new AsyncTask<Object, Object, Object>() {
                            @Override
                            protected Object doInBackground(Object... params) {
                                Throwable err = null;
                                try {
                                    // Any failure is returned as the result instead of thrown,
                                    // since nothing would catch it on the background thread.
                                    children = getProfiles();
                                } catch (Throwable t) {
                                    err = t;
                                }
                                return err;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                try {
                                    super.onPostExecute(result);
                                    // A null result means success, so only a Throwable result is
                                    // reported.
                                    if (result instanceof Throwable) {
                                        GUIUtilities.showError("Error getting routes list!", (Throwable) result);
                                    } else {
                                        // Group 0 is the only group; expanding it shows the routes
                                        // just loaded.
                                        routesList.expandGroup(0);
                                    }
                                } catch (Throwable tae) {
                                    GUIUtilities.showError("Error displaying routes!", tae);
                                }
                            }
                        }.execute((Object[]) null);
                    }
                }.start();

                // register the routes list for the context menu
                registerForContextMenu(routesList);
            }
        } catch (Throwable e) {
            GUIUtilities.showError("Error creating RoutesActivity!", e);
        }
    }

    /**
     * Long-press menu for a route row. It sets the activate item's title by whether the route is
     * running and shows edit and delete for every decoded group except group 1. Long presses on
     * the group header (id below GROUP_ORDER) get no menu items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            super.onCreateContextMenu(menu, v, menuInfo);
            ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
            if (mi.id >= GROUP_ORDER) {
                getMenuInflater().inflate(R.menu.recorded_route_menu, menu);

                // The child index is the id modulo GROUP_ORDER: for id 1003, (int) 1003 % 1000 =
                // 3, so children[3].
                boolean isActivated = isActiveProfile(children[(int) mi.id % GROUP_ORDER]);
                if (isActivated) {
                    menu.findItem(R.id.activate_route).setTitle("Deactivate route");
                } else {
                    menu.findItem(R.id.activate_route).setTitle("Activate route");
                }
                // Integer division recovers the group: 1003 / 1000 - 1 = 0.
                int groupPosition = (int) mi.id / GROUP_ORDER - 1;
                if (groupPosition == 1) {
                    menu.findItem(R.id.edit_route).setVisible(false);
                    menu.findItem(R.id.delete_route).setVisible(false);
                } else {
                    menu.findItem(R.id.edit_route).setVisible(true);
                    menu.findItem(R.id.delete_route).setVisible(true);
                }
                menu.setHeaderTitle(children[(int) mi.id % GROUP_ORDER].getName());
            }
        } catch (Throwable t) {
            GUIUtilities.showError("Error creating context menu!", t);
        }
    }

    /**
     * The routes this tab lists: the saved ones.
     */
    protected RouteProfile[] getProfiles() throws TAException {
        // The only source of the list for loads and refreshes; the flag set before each call makes
        // it rebuild.
        return TARoutes.getNonFavoriteProfile();
    }

    /**
     * True when the profile's id equals the running profile id. A null running id gives false, but
     * the profile's own id must not be null.
     */
    protected boolean isActiveProfile(final RouteProfile profile) {
        String runningProfileId = TARoutes.getRunningProfileID();
        return profile.getProfile_id().equals(runningProfileId);
    }

    /**
     * Decodes the packed child id the same way as onCreateContextMenu and passes group and child
     * to the chosen action. Returns true unless the action throws, in which case the error is
     * shown and false returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean isOK = true;
        try {
            ExpandableListView.ExpandableListContextMenuInfo mi = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
            // Ids below GROUP_ORDER belong to the group header, which has no items of its own.
            if (mi.id < GROUP_ORDER) {
                isOK = super.onContextItemSelected(item);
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
                    isOK = super.onContextItemSelected(item);
                    break;
                }
            }
        } catch (Throwable t) {
            GUIUtilities.showError("Error executing command!", t);
            isOK = false;
        }
        return isOK;
    }

    /**
     * With the route-picking extra set, sends the chosen route back to the parent and finishes.
     * Otherwise it deactivates the running route, or activates this one after first stopping any
     * recording or other running route, asking before each stop. Only childPosition chooses the
     * profile, as there is one group.
     */
    protected void activateProfile(int groupPosition, int childPosition) {
        try {
            // An index past the array throws here and is caught below, so no dialog opens.
            final RouteProfile profile = children[childPosition];
            final Intent intent = getIntent();
            // The extra defaults to false, so a plain launch of the tab takes the activation
            // branch.
            if (intent.getBooleanExtra("isRetrievingRouteProfile", false)) {
                // add the result to the same intent
                intent.putExtra("routeName", profile.getName());
                intent.putExtra("profileId", profile.getProfile_id());
                intent.putExtra("isFavourite", profile.isIs_favorite());
                // The result goes to the parent activity hosting this one, with the route name, id
                // and favourite flag added to the launch intent.
                getParent().setResult(RESULT_OK, intent);
                finish();
            } else {
                // not entered for retrieving a profile
                if (isActiveProfile(profile)) {
                    // Clicking the running route while recording hands off to recordClicked with
                    // both record buttons and the handler, so the list can be refreshed once the
                    // recording state changes.
                    if (TARoutes.isRouteRecording()) {
                        GUIUtilities.recordClicked(MapActivity.recordButtonInMap, RoutesActivity.recordButtonInRoutes,
                                listUpdaterHandler);
                    } else {
                        // Each confirm dialog here is not cancelable, so the user must answer Yes
                        // or No; No leaves everything as it was.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
                        builder.setMessage("Would you like to stop running route?")
                                .setCancelable(false)
                                .setTitle("Deactivating Route:")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // After stopping, the list is only redrawn, not
                                            // refetched, so the active icon disappears from the
                                            // route.
                                            TARoutes.stopProfileAction();
                                            // now update the list display
                                            listAdapter.notifyDataSetChanged();
                                        } catch (Throwable t) {
                                            GUIUtilities.showError("Error stopping running route!", t);
                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // activate this profile
                    if (TARoutes.isRouteRecording()) {
                        // The dialog's Yes handler runs later on the UI thread, after
                        // activateProfile has returned; its errors are caught inside the handler.
                        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
                        builder.setMessage("Would you like to stop recording route?")
                                .setCancelable(false)
                                .setTitle("Activating Route:")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            // Recording is stopped before activation so that
                                            // recording and a running route are not on at the same
                                            // time.
                                            TARoutes.stopRecordAction();
                                            TARoutes.activateProfile(profile);
                                            Date d = new Date();
                                            // Stores the activation time as epoch milliseconds in
                                            // text, under the profile id as key; the same three
                                            // steps follow every activation.
                                            TAConfigurations.getConfigurations().setString(profile.getProfile_id(),
                                                    Long.toString(d.getTime()));
                                            // Marks the route list stale, so the next getProfiles
                                            // call rebuilds it.
                                            TARoutes._needUpdateRouteList = true;
                                            goToMap();
                                        } catch (Throwable tae) {
                                            GUIUtilities.showError("Error activating route!", tae);
                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else if (TARoutes.isProfileRunning()) {
                        // another route is running
                        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
                        // Reached when some other route is running; it is stopped before this one
                        // is activated.
                        builder.setMessage("Would you like to stop running route?")
                                .setCancelable(false)
                                .setTitle("Activating Route:")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            TARoutes.stopProfileAction();
                                            TARoutes.activateProfile(profile);
                                            Date d = new Date();
                                            TAConfigurations.getConfigurations().setString(profile.getProfile_id(),
                                                    Long.toString(d.getTime()));
                                            TARoutes._needUpdateRouteList = true;
                                            goToMap();
                                        } catch (Throwable tae) {
                                            GUIUtilities.showError("Error activating route!", tae);
                                        }
                                    }
                                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        // Nothing to stop, so activation happens at once, with no dialog.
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

    /**
     * Blocks renaming the running route, with a recording-specific message checked first so it
     * wins when both hold. Otherwise opens the rename dialog seeded with the current name.
     */
    protected void editProfile(int groupPosition, int childPosition) {
        try {
            final RouteProfile profile = children[childPosition];
            if (TARoutes.isRouteRecording() && profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
                GUIUtilities
                        .showMessage("Cannot rename a recording route! Please stop recording first and try again.");
            } else if (profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
                GUIUtilities
                        .showMessage("Cannot rename an active route! Please deactivate the route first and try again.");
            } else {
                // rename profile
                try {
                    // A null error message means the prompt has no error line.
                    doRename(profile, profile.getName(), null);
                } catch (Throwable tae) {
                    GUIUtilities.showError("Error renaming route!", tae);
                }
            }
        } catch (Throwable t) {
            GUIUtilities.showError("Error renaming route!", t);
        }
    }

    /**
     * Shows a non-cancelable prompt with an edit field. OK with a non-empty name renames and
     * reloads the list. A failed rename shows the route layer's message, and a blank name reopens
     * this same dialog with an error line and an empty field.
     */
    private void doRename(final RouteProfile _profile, String _oldName, String _errorMessage) {
        // Set an EditText view to get user input
        final EditText input = new EditText(TAContext.getCurrentActivity());
        // The field starts with the old name, or empty when reopened after a blank entry.
        input.setText(_oldName);
        AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
        // Example: with "Error: Route name cannot be blank!" the message is that text, a blank
        // line, then "Enter new route name:"; with null it is just the prompt.
        final String message = (_errorMessage == null ? "" : (_errorMessage + "\n\n")) + "Enter new route name:";
        builder.setMessage(message).setView(input).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int _id) {
                        try {
                            String newName = input.getText().toString();
                            if ((newName != null) && !"".equals(newName)) {
                                // A false result means the route layer refused the rename, and its
                                // reason comes from getEditErrorMsg.
                                boolean success = TARoutes.renameProfile(newName, _profile);
                                if (success) {
                                    TARoutes._needUpdateRouteList = true;
                                    // This refetch runs on the UI thread inside the dialog
                                    // callback, unlike the threaded loads.
                                    children = getProfiles();
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    GUIUtilities.showMessage(TARoutes.getEditErrorMsg());
                                }
                            } else {
                                // Reopening the dialog keeps the user in the rename flow until
                                // they enter a name or cancel.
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

    /**
     * Refuses to delete the running route, using the same two checks in the same order as rename.
     * Otherwise asks for confirmation and deletes in an AsyncTask, reloading the list only when
     * the delete succeeds.
     */
    protected void deleteProfile(int groupPosition, int childPosition) {
        try {
            final RouteProfile profile = children[childPosition];
            if (TARoutes.isRouteRecording() && profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
                GUIUtilities
                        .showMessage("Cannot delete a recording route! Please stop recording first and try again.");
            } else if (profile.getProfile_id().equals(TARoutes.getRunningProfileID())) {
                GUIUtilities
                        .showMessage("Cannot delete an active route! Please deactivate the route first and try again.");
            } else {
                // Nothing is deleted until Yes is pressed; No does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(TAContext.getCurrentActivity());
                builder.setMessage("Would you like to delete the route?").setCancelable(false)
                        .setTitle("Deleting Route:").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    new AsyncTask<Object, Object, Object>() {
                                        @Override
                                        protected Object doInBackground(Object... params) {
                                            Throwable err = null;
                                            try {
                                                // The delete runs on the background thread, and its
                                                // error is passed to onPostExecute as the result.
                                                TARoutes.deleteProfile(profile);
                                            } catch (Throwable t) {
                                                err = t;
                                            }
                                            return err;
                                        }

                                        @Override
                                        protected void onPostExecute(Object result) {
                                            try {
                                                // The result is either null on success or the caught
                                                // throwable.
                                                Throwable t = (Throwable) result;
                                                if (t == null) {
                                                    TARoutes._needUpdateRouteList = true;
                                                    // Runs on the UI thread after the delete, so
                                                    // children and the adapter are updated together.
                                                    children = getProfiles();
                                                    listAdapter.notifyDataSetChanged();
                                                } else {
                                                    GUIUtilities.showError("Error deleting route!", t);
                                                }
                                            } catch (Throwable t) {
                                                GUIUtilities.showError("Error deleting route!", t);
                                            }
                                        }
                                    }.execute((Object[]) null);
                                } catch (Throwable t) {
                                    GUIUtilities.showError("Error deleting route!", t);
                                }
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

    /**
     * Finishes the tab, telling the hosting parent through the result code to go to the map for
     * the route just activated.
     */
    protected void goToMap() {
        // set the result for the parent activity before finishing this
        // activity
        getParent().setResult(RoutesActivity.ROUTES_ACTIVATE);
        finish();
    }

    /**
     * Shows children as the children of one group. It depends on the outer class's children array,
     * and list positions map straight to array indices.
     */
    class RecordedRoutesExpandableListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children[childPosition];
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Group 0 child 3 gives (0 + 1) * 1000 + 3 = 1003. The ids come only from positions,
            // which hasStableIds below reports as stable.
            return (groupPosition + 1) * GROUP_ORDER + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // The view reads children at draw time, so a notifyDataSetChanged after replacing the
            // array shows the new routes.
            RouteProfile child = children[childPosition];

            // A recycled row is reused; only text and icon visibility are reset, so every row must
            // set both.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(RoutesRecordedActivity.this);
                convertView = inflater.inflate(R.layout.routes_children, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tvChild);
            // The leading spaces indent the name under the group header.
            tv.setText("   " + child.getName());

            // show the icon only for the active route
            boolean isActivated = isActiveProfile(child);
            if (isActivated) {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // or not a route is active.
                convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.ImageActivateStatus).setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // One group, so every group reports the full route count.
            return children.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The header view below does not read this value; its look comes from the inflated
            // layout.
            return groups;
        }

        @Override
        public int getGroupCount() {
            // A single group; onPostExecute expands group 0 relying on this.
            return 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(RoutesRecordedActivity.this);
                // The group header is inflated once and then recycled unchanged.
                convertView = inflater.inflate(R.layout.routes_groups, null);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Lets the list match rows across refreshes by the packed ids from getChildId.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
