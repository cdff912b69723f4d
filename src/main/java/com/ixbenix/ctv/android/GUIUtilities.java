/*
 * Static helpers that show dialogs, toasts and progress indicators on whichever activity TAContext
 * reports as current, and that drive the route-naming flows. The record, pre-recorded and
 * alternative-route prompts each ask for a name and register it through TARoutes.addProfile. On a
 * server-reported error or an empty name, each prompt reopens itself with the message shown above
 * the input. The shared progressDialog field links startProgressDialog to stopProgressDialog. The
 * synchronized isExitingApp flag is set by exitApp and checked again just before the process is
 * killed.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenix.ctv.android.json.AddRouteProfileResponse;
import com.ixbenix.ctv.android.json.NotificationData;
import com.ixbenix.ctv.android.json.Routes;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for GUI.
 */
public class GUIUtilities {
	/**
	 * The one progress dialog being tracked. startProgressDialog overwrites it and
	 * stopProgressDialog dismisses and clears it, both inside runOnUiThread, so a second start
	 * without a stop drops the reference to the first dialog.
	 */
	protected static ProgressDialog progressDialog = null;
	/**
	 * Marks an exit in progress; it is shared between exitApp's worker thread and other threads,
	 * so it is read and written only through the synchronized accessors below.
	 */
	private static boolean isExitingApp = false; 
	/**
	 * Runs on a new thread so the caller returns at once: sets the flag, finishes the current
	 * activity, sends click-stream events to the server, then kills the process. The flag is read
	 * again after the network call, so a setExitingApp(false) made in the meantime leaves the
	 * process running. Any exception along the way exits immediately.
	 */
	public static void exitApp() {

		Thread exitThread = new Thread() {
		
			public void run() {
				try {
					setExitingApp(true);
					((Activity) TAContext.getCurrentActivity()).finish();					
					ServerDelegate.sendClickStreamEventsToServer();
					if (isExitingApp()) {
						System.exit(0);
					}
				}catch(Exception e) {
					System.exit(0);
				}
			}
		};
		
		exitThread.start();
	}

	public synchronized static boolean isExitingApp() {
		return isExitingApp;
	}

	public synchronized static void setExitingApp(boolean b) {
		isExitingApp = b;
	}

	/**
	 * Each showError overload builds an ErrorDialog on the activity TAContext currently reports;
	 * the variants with a boolean also pass it to setExitOnDismissal before showing the dialog.
	 */
	public static void showError(String _message, Throwable _throwable) {
		ErrorDialog errorDialog = new ErrorDialog(TAContext
				.getCurrentActivity(), _message, _throwable);
		errorDialog.show();
	}
	
	public static void showError(String _message) {
		ErrorDialog errorDialog = new ErrorDialog(TAContext
				.getCurrentActivity(), _message);
		errorDialog.show();
	}	
	
	public static void showError(String _message, Throwable _throwable, boolean _exitOnDismissal) {
		ErrorDialog errorDialog = new ErrorDialog(TAContext
				.getCurrentActivity(), _message, _throwable);
		errorDialog.setExitOnDismissal(_exitOnDismissal);
		errorDialog.show();
	}
	
	public static void showError(String _message, boolean _exitOnDismissal) {
		ErrorDialog errorDialog = new ErrorDialog(TAContext
				.getCurrentActivity(), _message);
		errorDialog.setExitOnDismissal(_exitOnDismissal);
		errorDialog.show();
	}	

	/**
	 * Shows an Ok-only message on a dedicated thread that runs its own Looper, so callers need not
	 * be on the UI thread; that thread lives until the user closes the message.
	 */
	public static void showMessage(final String _message) {

		class LooperThread extends Thread {

			LooperThread() {
				super("Show Dialog Looper Thread");
			}

			public void run() {
				try {
					// The looper must exist before the dialog is built, so the dialog has a looper
					// on this thread to post its events to.
					Looper.prepare();
					final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
							TAContext.getCurrentActivity());
					builder.setMessage(_message).setCancelable(false)
							.setNegativeButton("Ok", null);
					AlertDialog alert = builder.create();
					// Closing the message quits the looper, which ends this thread.
					alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							Looper.myLooper().quit();
						}
					});
					alert.show();
					// Blocks this thread until the message is closed.
					Looper.loop();
				} catch (Throwable t) {
					// Any failure is only logged and the thread ends without showing anything.
					Log.e(TAContext.LOG_TAG, "Exception while showing a message.", t);
				}
			}
		}

		LooperThread looperThread = new LooperThread();
		looperThread.start();
	}

	/**
	 * Entry point for the record button. While a route is recording, it asks whether to stop;
	 * while a profile is running, it asks whether to stop and then prompts for a new route name;
	 * otherwise it prompts straight away. recordButtonInRoutes and _uiHandler may be null.
	 */
	public static void recordClicked(final Button recordButtonInMapMode,
			final Button recordButtonInRoutes, final boolean isFromRoutes, final Handler _uiHandler) {
		try {
			if (TARoutes.isRouteRecording()) {
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						TAContext.getCurrentActivity());
				builder
						.setMessage("Would you like to stop recording route?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										try {
											TARoutes.stopRecordAction();
											// Stopping changes the record state, so both buttons
											// take their new label from getRecordButtonText after
											// stopRecordAction.
											recordButtonInMapMode
													.setText(TARoutes
															.getRecordButtonText());
											if (recordButtonInRoutes != null) {
												recordButtonInRoutes
														.setText(TARoutes
																.getRecordButtonText());
											}
											// Empty message 1 is the same signal record sends
											// after a successful save.
											if (_uiHandler != null) {
												_uiHandler
														.sendEmptyMessage(1);
											}
											// Queues the alert for the clip named by the
											// StopRecordingMp3 setting.
											String stopRecordingMP3 = TAConfigurations
													.getConfigurations()
													.getString(
															"StopRecordingMp3");
											TAAlerts
													.addClipToClipsStack(TAAlerts
															.getAlert(stopRecordingMP3));
										} catch (Throwable tae) {
											GUIUtilities.showError(
													"Error stopping old recording!",
													tae);
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (TARoutes.isProfileRunning()) {
				final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						TAContext.getCurrentActivity());
				builder
						.setMessage("Would you like to stop running route?")
						.setCancelable(false)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										try {
											TARoutes.stopProfileAction();
											// Once the running profile has stopped, the user goes
											// straight on to naming a new recording.
											record(null, recordButtonInMapMode,
													recordButtonInRoutes, isFromRoutes, _uiHandler);
										} catch (Throwable t) {
											GUIUtilities.showError(
													"Error stopping running route.",
													t);
										}
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				record(null, recordButtonInMapMode, recordButtonInRoutes, isFromRoutes, _uiHandler);
			}
		} catch (Throwable t) {
			// Failures while building these prompts are only logged, so the click has no visible
			// effect.
			Log.e(TAContext.LOG_TAG, "Exception handling record command.", t);
		}
	}
	
	public static void recordClicked(final Button recordButtonInMapMode,
			final Button recordButtonInRoutes, final Handler _uiHandler) {
		recordClicked(recordButtonInMapMode, recordButtonInRoutes, false, _uiHandler);
	}

	/**
	 * Shows the route-name prompt. On OK with a non-empty name, it creates a profile on the
	 * server, makes it the running profile, creates a local stored route and updates buttons, the
	 * start clip and the saved last-run route. Server errors and empty names reopen the prompt
	 * with a message.
	 */
	private static void record(String errorMessage, final Button recordButtonInMapMode,
			final Button recordButtonInRoutes, final boolean isFromRoutes, final Handler _uiHandler) {
		try {
			final EditText input = new EditText(TAContext.getCurrentActivity());
			// The prefilled name is Route followed by TARoutes.getDefaultIndex(); for example,
			// index 4 gives Route 4. Each retry prefills this default again rather than the typed
			// text.
			String defaultRouteName = "Route " + TARoutes.getDefaultIndex();
			input.setText(defaultRouteName);

			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					TAContext.getCurrentActivity());
			// On a retry the previous error heads the prompt, e.g. Error: Route name cannot be
			// blank! then a blank line, then Enter route name:.
			String message = (errorMessage == null ? ""
					: (errorMessage + "\n\n")) + "Enter route name:";
			builder.setMessage(message).setView(input).setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int _id) {
									try {
										String routeName = input.getText()
												.toString();
										// Only the empty string is rejected; a name made of spaces
										// passes and is sent to the server.
										if ((routeName != null)
												&& (!"".equals(routeName))) {
											// The route time is refreshed first, so addProfile
											// receives the current value of
											// TAContext.getRouteTime().
											TAContext.updateRouteTime();
											Toast
													.makeText(
															TAContext
																	.getAppContext(),
															"Saving route...",
															Toast.LENGTH_SHORT)
													.show();
											AddRouteProfileResponse response;
											// A thrown addProfile is reported as a network problem
											// and the prompt is not reopened, unlike an error that
											// the server reports in the response.
											try{
												response = TARoutes.addProfile(
														routeName,
														TAContext.getRouteTime(),
														false,
														false);
											}catch (Throwable tae){
												GUIUtilities
												.showError(
														"Cannot record route. Check network connection and try again.",
														tae);
												return;
											}
											// The server's error text is stored on TARoutes
											// whether or not the response reports an error.
											TARoutes.setErrorMsg(response.getError_msg());

											if(!response.hasError()) {
												try {													
													// The new profile becomes the running one before the
													// buttons are relabelled from getRecordButtonText
													// below.
													TARoutes.setRunningProfile(
															response.getProfile_Id(),
															routeName);
													Toast
														.makeText(
																TAContext
																		.getAppContext(),
																"Route saved!",
																Toast.LENGTH_SHORT)
														.show();													
													TARoutes.createNewStoredRoute(routeName);
													recordButtonInMapMode
															.setText(TARoutes
																	.getRecordButtonText());
													if (recordButtonInRoutes != null) {
														recordButtonInRoutes
																.setText(TARoutes
																		.getRecordButtonText());
													}
													// Names that start with route in any letter case,
													// such as Route 4 or ROUTE-home, are passed to
													// addUsedDefaultProfileName.
													if (routeName.toLowerCase()
															.startsWith(
																	"route")) {
														TARoutes
														.addUsedDefaultProfileName(routeName);
													}
													String startRecordingMP3 = TAConfigurations
															.getConfigurations()
															.getString(
																	"StartRecordingMp3");
													TAAlerts
															.addClipToClipsStack(TAAlerts
																	.getAlert(startRecordingMP3));
													
													// save route name in device
													TAConfigurations.getConfigurations().setStrings(
															new String[] {"LastRunRoute",
																	"IsLastRunRouteFavorite",
																	"LastRunRouteName"}, 
															new String[]{TARoutes.getRunningProfileID(), "false", routeName});													
													
													// When started from the routes screen, that screen
													// closes, and the activity that opened it receives
													// ROUTES_RECORD as its result.
													if (isFromRoutes) {
														((Activity) TAContext
																.getCurrentActivity())
																.setResult(RoutesActivity.ROUTES_RECORD);
														((Activity) TAContext
																.getCurrentActivity())
																.finish();
													}

													if (_uiHandler != null) {
														_uiHandler
																.sendEmptyMessage(1);
													}												

												} catch (Throwable tae) {
													GUIUtilities
															.showError(
																	"Error processing record route response!",
																	tae);
												}
											}else if(response.hasError()) {
												// Reopens the prompt with the server's message. This
												// overload passes false for isFromRoutes, so a save
												// made after any retry does not close the routes
												// screen.
												GUIUtilities
												.record(response.getError_msg(),
														recordButtonInMapMode,
														recordButtonInRoutes,
														_uiHandler);
											}
										} else {
											// An empty name reopens the prompt with a fixed error,
											// through the same overload that passes false for
											// isFromRoutes.
											GUIUtilities
													.record(
															"Error: Route name cannot be blank!",
															recordButtonInMapMode,
															recordButtonInRoutes,
															_uiHandler);
										}
									} catch (Throwable t) {
										// Any other failure while handling OK shows a generic
										// error and does not reopen the prompt.
										GUIUtilities.showError(
												"Error saving route.", t);
									}
								}
							}).setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			AlertDialog alert = builder.create();

			alert.show();
		} catch (Throwable t) {
			showError("Error recording route.", t);
		}
	}

	/**
	 * Retry overload used by record's OK handler; it always passes false for isFromRoutes.
	 */
	private static void record(String errorMessage,
			final Button recordButtonInMapMode,
			final Button recordButtonInRoutes, final Handler _uiHandler) {
		record(errorMessage, recordButtonInMapMode, recordButtonInRoutes, false, _uiHandler);
	}
	
	/**
	 * Names and stores a route whose points were already collected. The prompt behaves like
	 * record's, but a success builds the stored route from TAContext's unrecorded points and
	 * bounding box instead of starting a recording. It then either shows the survey dialog or
	 * offers to attach a push notification.
	 */
	public static void setPreRecordedRouteName(String errorMessage) {
		try {
			final EditText input = new EditText(TAContext.getCurrentActivity());
			String defaultRouteName = "Route " + TARoutes.getDefaultIndex();
			input.setText(defaultRouteName);

			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					TAContext.getCurrentActivity());
			String message = (errorMessage == null ? ""
					: (errorMessage + "\n\n")) + "Enter route name:";
			builder.setMessage(message).setView(input).setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int _id) {
									try {
										final String routeName = input.getText()
												.toString();
										if ((routeName != null)
												&& (!"".equals(routeName))) {
											try{
												// Unlike record, this path does not refresh the
												// route time before passing TAContext.getRouteTime()
												// to addProfile.
												final AddRouteProfileResponse response = 
													TARoutes.addProfile(routeName, 
															TAContext.getRouteTime(),
															false,
															false);
												TARoutes.setErrorMsg(response.getError_msg());

												if(!response.hasError()) {
													try {													
														TARoutes.createStoredRoute(routeName, 
																TAContext.getUnrecordedPoints(), 
																TAContext.getMaxLat(), 
																TAContext.getMaxLog(), 
																TAContext.getMinLat(), 
																TAContext.getMinLog());	
														if (routeName.toLowerCase()
																.startsWith(
																		"route")) {
															TARoutes
															.addUsedDefaultProfileName(routeName);
														}
														// The survey is offered only when isSurveyEnabled is
														// set and the user status equals REGISTERED in any
														// letter case; a null status leads to the
														// notification prompt instead.
														if (TAConfigurations.getConfigurations().getBoolean(
																"isSurveyEnabled")
																&& TAContext.getUser_status() != null 
																&& TAContext.getUser_status().equalsIgnoreCase("REGISTERED")) {															
															MapActivity.showFillSurveyDialog();
														}else {
															// push notification dialog
															android.app.AlertDialog.Builder alert = new AlertDialog.Builder(TAContext.getCurrentActivity());
															alert.setTitle("Attention");
															alert.setMessage("Would you like to couple this route with a personalized push notification?");
															// Declining dismisses the prompt and starts the app
															// exit.
															alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	GUIUtilities.exitApp();
																}													
															});
															alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	Intent intent = new Intent(TAContext.getAppContext(), 
																			NotificationCentreAddOrEditActivity.class);
																	NotificationData notification = new NotificationData();
																	// The notification name is the route name, then
																	// #schedule-, then a 14-digit local timestamp in
																	// yyyyMMddHHmmss form, so names made for the same
																	// route differ down to the second.
																	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");            		
																	String timestamp = sdf.format(new Date());
																	notification.setAppVersion(TAContext.getAppVersion());
																	notification.setName(routeName+"#schedule-"+timestamp);
																	notification.setDeviceId(TAContext.getHashedDeviceID());
																	notification.setRouteName(routeName);
																	notification.setProfileId(response.getProfile_Id());
																	notification.setActive(true);
																	intent.putExtra("notificationObject", notification);
																	intent.putExtra("isAddingRunningRoute", true);
																	intent.putExtra("isExiting", true);
																	TAContext.getCurrentActivity().startActivity(intent);
																}
															});
															alert.create().show();															
															// The key is prompt- followed by the profile id
															// (profile 42 gives prompt-42). It is set to true as
															// soon as the dialog is shown, whatever the user
															// answers later.
															TAConfigurations.getConfigurations().setString("prompt-"+response.getProfile_Id(), "true");
														}
													} catch (Throwable tae) {
														GUIUtilities.showError("Error processing record route response!",tae);
													}
												}else if(response.hasError()) {
													// Reopens this prompt with the server's message,
													// again prefilled with the default name.
													setPreRecordedRouteName(response.getError_msg());
												}
											}catch (Throwable tae){
												GUIUtilities.showError("Cannot record route. Check network connection and try again.",tae);
											}
										} else {
											GUIUtilities.setPreRecordedRouteName("Error: Route name cannot be blank!");
										}
									} catch (Throwable t) {
										GUIUtilities.showError("Error saving prerecorded route.", t);
									}
								}
							}).setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			AlertDialog alert = builder.create();

			alert.show();
		} catch (Throwable t) {
			showError("Error recording route.", t);
		}
	}
	
	/**
	 * Saves an alternative route as a profile. The prompt is prefilled with defaultAddressName,
	 * and addProfile receives mRoute's id with true as its third argument. On success, the route's
	 * points are stored locally under the chosen name. With shouldFinish, it also activates the
	 * new profile and closes the current screen with ROUTES_ACTIVATE.
	 */
	public static void saveAltRoute(String errorMessage, final Routes mRoute, 
			String defaultAddressName, final boolean shouldFinish) {
		try {
			final EditText input = new EditText(TAContext.getCurrentActivity());
			input.setText(defaultAddressName);

			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					TAContext.getCurrentActivity());
			String message = (errorMessage == null ? ""
					: (errorMessage + "\n\n")) + "Enter route name:";
			builder.setMessage(message).setView(input).setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int _id) {
									try {
										final String routeName = input.getText()
												.toString();
										if ((routeName != null)
												&& (!"".equals(routeName))) {
											AddRouteProfileResponse response;
											try{
												response = TARoutes.addProfile(
														routeName,
														mRoute.getId(),
														true,
														false);
											}catch (Throwable tae){
												GUIUtilities
												.showError(
														"Cannot record route. Check network connection and try again.",
														tae);
												return;
											}
											TARoutes.setErrorMsg(response.getError_msg());

											if(!response.hasError()) {
												
												try {														
													// A stored route already saved under this name is
													// removed first so the new one replaces it; a
													// TAException from the removal is ignored and saving
													// continues.
													StoredRouteType srt = TARoutes.getStoredRouteFromList(routeName);
													if(srt != null && TARoutes.isInsideStoredRouteVector(srt)) {
														try{TARoutes.removeRouteFromStoredRouteVector(srt);}catch(TAException tae) {/*do nothing*/}
													}
													
													// populateSelectedRoutePoints fills the
													// selected-route points and bounds that the getters
													// below read, so it must run before
													// createStoredRoute.
													TARoutes.populateSelectedRoutePoints(mRoute);
													TARoutes.createStoredRoute(routeName, 
																TARoutes.getSelectedRoutePoints(), 
																TARoutes.getSelectedRouteMaxLat(), 
																TARoutes.getSelectedRouteMaxLog(), 
																TARoutes.getSelectedRouteMinLat(), 
																TARoutes.getSelectedRouteMinLog());	
													if (routeName.toLowerCase()
															.startsWith(
																	"route")) {
														TARoutes
														.addUsedDefaultProfileName(routeName);
													}
													if(shouldFinish) {
														RouteProfile profile = new RouteProfile(response.getProfile_Id(), routeName, false);
														TARoutes.activateProfile(profile);
														((Activity) TAContext.getCurrentActivity()).setResult(RoutesActivity.ROUTES_ACTIVATE);
														((Activity) TAContext.getCurrentActivity()).finish();
													}
												} catch (Throwable tae) {
													GUIUtilities
													.showError(
															"Error processing save alternative route response!",
															tae);
												}
											}else if(response.hasError()) {
												// Unlike the other prompts, retries here prefill the
												// name the user typed, so it can be corrected rather
												// than retyped.
												saveAltRoute(response.getError_msg(),
														mRoute, routeName, shouldFinish);
															
											}
										} else {
											GUIUtilities
													.saveAltRoute(
															"Error: Route name cannot be blank!",
															mRoute, routeName, shouldFinish);
										}
									} catch (Throwable t) {
										GUIUtilities.showError(
												"Error saving alternative route.", t);
									}
								}
							}).setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});

			AlertDialog alert = builder.create();

			alert.show();
		} catch (Throwable t) {
			showError("Error saving alternative route.", t);
		}
	}
	
	/**
	 * Shows a toast through the current activity's runOnUiThread, so callers may be on any thread.
	 * length goes straight to Toast.makeText, e.g. Toast.LENGTH_SHORT.
	 */
	public static void showText(final String text, final int length) {
		final Activity currentActivity = (Activity) TAContext
				.getCurrentActivity();
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Toast.makeText(currentActivity, text, length).show();
				} catch (Throwable t) {
					Log.e(TAContext.LOG_TAG, "Error viewing Toast text.", t);
				}
			}
		});
	}
	
	public static void startProgressDialog(String loadingText) {
		startProgressDialog("", loadingText);
	}
	
	public static void startProgressDialog(final String loadingTitle, final String loadingText) {
		// The activity is resolved before posting, so the dialog attaches to the activity that was
		// current when this method was called.
		final Activity currentActivity = (Activity) TAContext
				.getCurrentActivity();
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				progressDialog = ProgressDialog.show(currentActivity, loadingTitle,
						loadingText);
				// The user can cancel with back or an outside tap; progressDialog then still
				// refers to the dismissed dialog until stopProgressDialog runs.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
			}
		});
	}

	public static void stopProgressDialog() {
		final Activity currentActivity = (Activity) TAContext
				.getCurrentActivity();
		currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// With no tracked dialog this does nothing, so extra stops have no effect.
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}
	
}
