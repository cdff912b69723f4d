/*
 * Shows a feedback screen that offers rating in the store, emailing, and sharing through Facebook
 * or Twitter. The email, rate and tweet paths set "HasProvidedFeedback" to true, and Facebook does
 * so only on a non-empty completion. onCreate restores a saved Facebook token from the "fb"
 * preferences. It also shows either a Done button or a Map button, depending on the auto-feedback
 * configuration. Twitter sharing first checks authentication and otherwise opens
 * RegistrationActivity. Tweets are sent on a background thread, and confirmation toasts are posted
 * back through Handlers built with the activity.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

@SuppressWarnings("deprecation")
public class FeedbackActivity2 extends Activity {

	/**
	 * Public and static, so it is shared by all instances and can be set from other classes;
	 * onResume clears it before opening the tweet dialog, so each setting produces at most one
	 * dialog.
	 */
	public static boolean forceSendTweet;

	private SharedPreferences prefs;

	@Override
	protected void onResume() {
		try{
			super.onResume();
			// Needs both stored Twitter credentials in prefs and the flag; prefs is assigned in
			// onCreate, which always runs before the first onResume.
			if (TwitterUtils.isAuthenticated(prefs)&&forceSendTweet) {
				// Cleared first so that a later resume, for example after the dialog closes, does
				// not open the dialog again.
				forceSendTweet=false;
				AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity2.this);
		        alert.setTitle("Share via Twitter");
		        final EditText tweetInput = new EditText(FeedbackActivity2.this);
		        // The text is editable, so what gets tweeted is whatever is in the box when Share
		        // is pressed.
		        tweetInput.setText(TAConfigurations.getConfigurations().getString("BrandName") + " gives me personalized audio traffic while I drive. Arrive safe and save time! Download at: https://play.google.com/store/apps/details?id="+TAContext.getAppContext().getPackageName());
		        alert.setView(tweetInput);
		        alert.setPositiveButton("Share", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                sendTweet(tweetInput.getText().toString());
		                // Marked right after sendTweet starts the background thread, so the flag
		                // is set even if the send later fails.
		                TAConfigurations.getConfigurations().setString("HasProvidedFeedback","true");
		            }
		        });                        
		        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,
		              int whichButton) {
		            dialog.dismiss();
		          }
		        });
		        alert.show();
			}
		}
		catch(Throwable t){
			GUIUtilities.showError("Error resuming activity.", t);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAContext.setCurrentActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    	setContentView(R.layout.layout_feedback2);
		// These default preferences are what this class passes to TwitterUtils, both for the
		// authentication check and for sending.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The facebook field is created by its field initializer, which runs before onCreate, so
		// it already exists here.
		mAsyncRunner = new AsyncFacebookRunner(facebook);
		mPrefs = getSharedPreferences("fb", Context.MODE_PRIVATE);
		// A null token or a zero expiry means nothing was saved, and each value is applied only
		// when present.
		String access_token = mPrefs.getString("access_token", null);
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			facebook.setAccessToken(access_token);
		}
		if (expires != 0) {
			facebook.setAccessExpires(expires);
		}
		forceSendTweet=false;
		// Auto-feedback mode needs the feature on, no feedback given yet, and the count equal to
		// the counter. For example, with both at 3, this branch shows Done and stores 4, so the
		// next creation takes the else branch unless the counter changes.
		if(TAConfigurations.getConfigurations().getBoolean("AutoShowFeedback") && !TAConfigurations.getConfigurations().getBoolean("HasProvidedFeedback") && TAConfigurations.getConfigurations().getInt("AutoFeedbackCount")==TAConfigurations.getConfigurations().getInt("AutoFeedbackCounter")){
			findViewById(R.id.btn_done).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_map).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_feedback_desc)).setText("If you find this app useful,\nplease support us!");
			int count = TAConfigurations.getConfigurations().getInt("AutoFeedbackCount")+1;
			// The count is written back as a string and read above with getInt.
			TAConfigurations.getConfigurations().setString("AutoFeedbackCount", Integer.toString(count));
			findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}else{
			// The Map path finishes with RESULT_OK, which lets a caller tell it apart from leaving
			// by Back.
			findViewById(R.id.btn_done).setVisibility(View.GONE);
			findViewById(R.id.btn_map).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FeedbackActivity2.this.setResult(RESULT_OK);
					finish();
				}
			});
		}
		findViewById(R.id.btn_rate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="
						+ TAContext.getAppContext().getPackageName()));
						startActivity(intent);
						TAConfigurations.getConfigurations().setString("HasProvidedFeedback","true");
			}
		});

		findViewById(R.id.btn_send_email).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuItemsHandler.contactUs();
				TAConfigurations.getConfigurations().setString("HasProvidedFeedback","true");
			}
		});
		
		findViewById(R.id.btn_share_via_facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				postToWall();
			}
		});
		findViewById(R.id.btn_share_via_twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the same editable tweet dialog as onResume when credentials exist;
				// otherwise it sends the user to registration instead.
				if (TwitterUtils.isAuthenticated(prefs))
					{
					        AlertDialog.Builder alert = new AlertDialog.Builder(FeedbackActivity2.this);
					        alert.setTitle("Share via Twitter");
					        final EditText tweetInput = new EditText(FeedbackActivity2.this);
					        tweetInput.setText(TAConfigurations.getConfigurations().getString("BrandName") + " gives me personalized audio traffic while I drive. Arrive safe and save time! Download at: https://play.google.com/store/apps/details?id="+TAContext.getAppContext().getPackageName());
					        alert.setView(tweetInput);
					        alert.setPositiveButton("Share", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					                sendTweet(tweetInput.getText().toString());
					                TAConfigurations.getConfigurations().setString("HasProvidedFeedback","true");
					            }
					        });                        
					        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					          public void onClick(DialogInterface dialog,
					              int whichButton) {
					            dialog.dismiss();
					          }
					        });
					        alert.show();
					}
					else
					{
						Intent intent = new Intent(TAContext.getAppContext(), RegistrationActivity.class);
						// The static flag is set before startActivity, so it is already in place
						// when the new activity starts.
						RegistrationActivity.forceStartTwitterRegistration=true;
        	        	startActivity(intent);
					}
			}
		});
	}

	// Facebook

	Facebook facebook = new Facebook(TAConfigurations.getConfigurations().getString("FacebookAppId"));
	private AsyncFacebookRunner mAsyncRunner;
	
	/**
	 * Holds the "fb" preferences from which onCreate restores the access token and expiry.
	 */
	private SharedPreferences mPrefs;

	

	final Runnable mUpdateFacebookNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Post sent!", Toast.LENGTH_SHORT).show();
		}
	};

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), "Tweet sent!", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Both Handlers are created while the activity is being constructed on the main thread, so the
	 * toast Runnables posted from other threads run there.
	 */
	private final Handler mTwitterHandler = new Handler();
	private final Handler mFacebookHandler = new Handler();

	public void postToWall() {
		try {
			Bundle parameters = new Bundle();
			parameters.putString("picture", "http://www.brand-assets.example/android/facebook/img/"+TAConfigurations.getConfigurations().getString("BrandName") + "/icon.png");
			parameters.putString("link", "https://play.google.com/store/apps/details?id=" + TAContext.getAppContext().getPackageName());
			parameters.putString("name", TAConfigurations.getConfigurations().getString("BrandName"));
			parameters.putString("description", TAConfigurations.getConfigurations().getString("BrandName") + " gives me live audio traffic on my route while I drive. I can keep my eyes on the road and hear about traffic problems ahead as they happen. " + TAConfigurations.getConfigurations().getString("BrandName") + " helps me arrive safe and sound and saves time!");

			// Opens the Facebook "feed" dialog with the picture, link, name and description built
			// above; the error and cancel callbacks do nothing.
			facebook.dialog(FeedbackActivity2.this, "feed", parameters,
					new Facebook.DialogListener() {

						public void onFacebookError(FacebookError e) {
						}

						public void onError(DialogError e) {
						}

						public void onComplete(Bundle values) {
							// A non-empty result bundle is taken as a completed post, and an empty
							// one is treated as nothing posted.
							if (!values.isEmpty())
								{
									mFacebookHandler.post(mUpdateFacebookNotification);
									TAConfigurations.getConfigurations().setString("HasProvidedFeedback","true");
								}
						}

						public void onCancel() {
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void sendTweet(final String text) {
		// The network call runs off the main thread, and the toast is posted only when
		// TwitterUtils.sendTweet returns without throwing.
		Thread t = new Thread() {
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, text);
					mTwitterHandler.post(mUpdateTwitterNotification);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		t.start();
	}

}
