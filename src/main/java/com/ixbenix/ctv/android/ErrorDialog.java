package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Shows an error message on the given activity, from any thread; with exitOnDismissal the app
 * exits once the user closes it.
 */
public class ErrorDialog {
	private Context context;
	private String message;
	private boolean exitOnDismissal;

	public ErrorDialog(Context context, String message) {
		this(context, message, null);
	}

	public ErrorDialog(Context context, String message, Throwable t) {
		this.context = context;
		this.message = message;
		if (t != null) {
			Log.e(TAContext.LOG_TAG, message, t);
		}
	}

	public void setExitOnDismissal(boolean exitOnDismissal) {
		this.exitOnDismissal = exitOnDismissal;
	}

	public void show() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				View view = LayoutInflater.from(context).inflate(R.layout.error, null);
				((TextView) view.findViewById(R.id.error_text)).setText(message);
				AlertDialog dialog = new AlertDialog.Builder(context).setView(view).setPositiveButton("OK", null).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						if (exitOnDismissal) {
							GUIUtilities.exitApp();
						}
					}
				});
				dialog.show();
			}
		});
	}
}
