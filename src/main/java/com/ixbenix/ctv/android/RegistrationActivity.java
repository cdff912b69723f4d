package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

/**
 * Registers the user with the server by e-mail, Twitter or Facebook, or lets the user register
 * later.
 *
 * The Twitter sign-in opens the authorization page in the browser; the browser comes back with
 * TwitterUtils.CALLBACK_URL, which reaches this activity through onNewIntent (or onCreate when
 * a new instance is made).
 */
@SuppressWarnings("deprecation")
public class RegistrationActivity extends Activity {

	/**
	 * Set by FeedbackActivity2: go straight to the Twitter sign-in, and have FeedbackActivity2
	 * open its tweet dialog after it. Reset when read.
	 */
	public static boolean forceStartTwitterRegistration;

	/**
	 * Static because the Twitter callback may reach a new instance of this activity.
	 */
	private static boolean tweetAfterTwitterSignIn;

	private SharedPreferences prefs;

	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAContext.setCurrentActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.layout_registration);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		findViewById(R.id.btn_login_twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.addUiEvent(ClickStream.REGISTRATION_TWITTER);
				tweetAfterTwitterSignIn = false;
				startTwitterSignIn();
			}
		});

		findViewById(R.id.btn_login_facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.addUiEvent(ClickStream.REGISTRATION_FACEBOOK);
				startFacebookSignIn();
			}
		});

		findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.addUiEvent(ClickStream.REGISTRATION_EMAIL);
				askForEmail();
			}
		});

		findViewById(R.id.btn_register_later).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utilities.addUiEvent(ClickStream.REGISTRATION_LATER);
				finish();
			}
		});

		if (TwitterUtils.isCallback(getIntent().getData())) {
			finishTwitterSignIn(getIntent().getData());
		} else if (forceStartTwitterRegistration) {
			forceStartTwitterRegistration = false;
			tweetAfterTwitterSignIn = true;
			startTwitterSignIn();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (TwitterUtils.isCallback(intent.getData()))
			finishTwitterSignIn(intent.getData());
	}

	@Override
	public void onBackPressed() {
		Utilities.addUiEvent(ClickStream.ANDROID_BACK_BUTTON);
		super.onBackPressed();
	}

	private void askForEmail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Register by e-mail");
		alert.setMessage("Your e-mail address:");
		final EditText emailInput = new EditText(this);
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		alert.setView(emailInput);
		alert.setPositiveButton("Register", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				final String email = emailInput.getText().toString().trim();
				// addUserInfo takes a value without "@" for a Twitter name.
				if (!email.contains("@")) {
					GUIUtilities.showError("Please enter a valid e-mail address.");
					return;
				}
				new Thread() {
					public void run() {
						try {
							ServerDelegate.addUserInfo(email);
							registered();
						} catch (Throwable t) {
							GUIUtilities.showError("Error registering by e-mail.", t);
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
	 * Gets a request token, then opens the authorization page in the browser.
	 */
	private void startTwitterSignIn() {
		new Thread() {
			public void run() {
				try {
					final String url = TwitterUtils.getAuthorizationURL();
					runOnUiThread(new Runnable() {
						public void run() {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					});
				} catch (Throwable t) {
					GUIUtilities.showError("Error starting the Twitter sign-in.", t);
				}
			}
		}.start();
	}

	/**
	 * Takes the access token from the callback, then registers the Twitter screen name.
	 */
	private void finishTwitterSignIn(final Uri callback) {
		new Thread() {
			public void run() {
				try {
					String screenName = TwitterUtils.retrieveAccessToken(prefs, callback);
					if (tweetAfterTwitterSignIn) {
						tweetAfterTwitterSignIn = false;
						FeedbackActivity2.forceSendTweet = true;
					}
					ServerDelegate.addUserInfo(screenName);
					registered();
				} catch (Throwable t) {
					GUIUtilities.showError("Error signing in with Twitter.", t);
				}
			}
		}.start();
	}

	/**
	 * The session's token and expiry are kept in the "fb" preferences, where FeedbackActivity2 and
	 * MapActivity read them.
	 */
	private void startFacebookSignIn() {
		final Facebook facebook = new Facebook(TAConfigurations.getConfigurations().getString("FacebookAppId"));
		facebook.authorize(this, new String[] { "email" }, new Facebook.DialogListener() {

			public void onComplete(final Bundle values) {
				SharedPreferences.Editor editor = getSharedPreferences("fb", Context.MODE_PRIVATE).edit();
				editor.putString("access_token", facebook.getAccessToken());
				editor.putLong("access_expires", facebook.getAccessExpires());
				editor.commit();
				new Thread() {
					public void run() {
						try {
							// The signed-in user's profile, as the Graph API's "me" gives it.
							JSONObject me = new JSONObject(facebook.request("me"));
							ServerDelegate.addUserInfo(me.getString("id"), me.optString("email", null),
									me.optString("name", null), me.optString("first_name", null),
									me.optString("last_name", null), me.optString("link", null),
									me.optString("username", null), me.optString("gender", null),
									me.optString("locale", null));
							registered();
						} catch (Throwable t) {
							GUIUtilities.showError("Error registering with Facebook.", t);
						}
					}
				}.start();
			}

			public void onFacebookError(FacebookError e) {
				GUIUtilities.showError("Error signing in with Facebook.", e);
			}

			public void onError(DialogError e) {
				GUIUtilities.showError("Error signing in with Facebook.", e);
			}

			public void onCancel() {
			}
		});
	}

	private void registered() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(RegistrationActivity.this, "Thank you for registering!", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
