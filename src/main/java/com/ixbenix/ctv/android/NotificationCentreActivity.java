package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenix.ctv.android.json.NotificationData;

/**
 * Lists the user's scheduled notifications. The check box turns one on or off, a tap edits it,
 * a long press deletes it, and the add button makes a new one; adding and editing go through
 * NotificationCentreAddOrEditActivity.
 */
public class NotificationCentreActivity extends Activity {

	private NotificationData[] notifications = new NotificationData[0];
	private NotificationsAdapter listAdapter;
	private TextView emptyTextView;

	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK means a notification was created or updated.
		if (resultCode == RESULT_OK)
			loadNotifications();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAContext.setCurrentActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.layout_notification_centre);

		ListView notificationsListView = (ListView) findViewById(R.id.lv_notifications);
		emptyTextView = (TextView) findViewById(R.id.txt2);
		listAdapter = new NotificationsAdapter();
		notificationsListView.setAdapter(listAdapter);

		findViewById(R.id.btn_add_notification).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NotificationCentreActivity.this, NotificationCentreAddOrEditActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		loadNotifications();
	}

	/**
	 * Reads the list from the server on a thread, then shows it.
	 */
	private void loadNotifications() {
		new Thread() {
			public void run() {
				try {
					NotificationData[] read = ServerDelegate.readNotificationsResponse();
					final NotificationData[] result = read == null ? new NotificationData[0] : read;
					runOnUiThread(new Runnable() {
						public void run() {
							notifications = result;
							listAdapter.notifyDataSetChanged();
							emptyTextView.setVisibility(notifications.length == 0 ? View.VISIBLE : View.GONE);
						}
					});
				} catch (Throwable t) {
					GUIUtilities.showError("Error loading notifications.", t);
				}
			}
		}.start();
	}

	private void setActive(final NotificationData notification, boolean active) {
		notification.setActive(active);
		new Thread() {
			public void run() {
				try {
					ServerDelegate.updateNotificationRequest(notification);
				} catch (Throwable t) {
					GUIUtilities.showError("Error updating notification.", t);
				}
			}
		}.start();
	}

	private void edit(NotificationData notification) {
		Intent intent = new Intent(this, NotificationCentreAddOrEditActivity.class);
		intent.putExtra("notificationObject", notification);
		startActivityForResult(intent, 1);
	}

	private void confirmDelete(final NotificationData notification) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Delete Notification");
		alert.setMessage("Delete the notification for " + notification.getRouteName() + "?");
		alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new Thread() {
					public void run() {
						try {
							ServerDelegate.deleteNotificationRequest(notification);
							loadNotifications();
						} catch (Throwable t) {
							GUIUtilities.showError("Error deleting notification.", t);
						}
					}
				}.start();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	/**
	 * The checked days as "Mon Tue ...".
	 */
	private static String daysText(NotificationData notification) {
		StringBuilder days = new StringBuilder();
		if (notification.getMonday()) days.append("Mon ");
		if (notification.getTuesday()) days.append("Tue ");
		if (notification.getWednesday()) days.append("Wed ");
		if (notification.getThursday()) days.append("Thu ");
		if (notification.getFriday()) days.append("Fri ");
		if (notification.getSaturday()) days.append("Sat ");
		if (notification.getSunday()) days.append("Sun ");
		return days.toString().trim();
	}

	class NotificationsAdapter extends BaseAdapter {

		public int getCount() {
			return notifications.length;
		}

		public Object getItem(int position) {
			return notifications[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.notification_centre_listview_item_row, parent, false);
			final NotificationData notification = notifications[position];

			((TextView) row.findViewById(R.id.tv_notification_route_name)).setText(notification.getRouteName());
			((TextView) row.findViewById(R.id.tv_notification_days_enabled)).setText(daysText(notification));
			// Stored as "HH:mm", shown as e.g. "07:05 AM".
			((TextView) row.findViewById(R.id.tv_notification_time_enabled))
					.setText(Utilities.convertArmyTime(notification.getStartTime()));

			final CheckBox enabledCheckBox = (CheckBox) row.findViewById(R.id.cb_notification_enabled);
			enabledCheckBox.setChecked(notification.getActive());
			enabledCheckBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setActive(notification, enabledCheckBox.isChecked());
				}
			});

			View content = row.findViewById(R.id.notification_content);
			content.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					edit(notification);
				}
			});
			content.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					confirmDelete(notification);
					return true;
				}
			});
			return row;
		}
	}
}
