/*
 * Runs a Google+ share with no visible UI of its own. loanchGooglePlusActionActivity puts the
 * action type, text and link URL into intent extras. onCreate reads them and builds a
 * GoogleApiClient for the Plus API, onStart connects, and onConnected launches the PlusShare post
 * intent for SHARE. Connection failures go to startResolutionForResult or to an error dialog, and
 * onActivityResult uses the request code to reconnect or finish. mSharing and mResolvingError are
 * saved in instance state, so a recreated activity does not post twice or start a second
 * resolution.
 */
package com.calletro.util.googleplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.calletro.util.StringUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

/**
 * A convenient wrapper for Google+ actions (sharing)
 */
public class APGooglePlusActionActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "GooglePlusActivity";
	public static final String STATE_RESUTLING_ERROR = "resolving_error_state";
	public static final String STATE_SHARING = "share_state";
	private static final String ACTION_TYPE_KEY = "action_type";
	private static final String ACTION_TEXT_KEY = "action_text";
	/**
	 * Serves as both a request code and a dialog id; onCreateDialog treats every other id as a
	 * ConnectionResult error code.
	 */
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 1;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2;
	public static final int REQUEST_RESOLVE_ERROR = 1001;
	private static final String IMAGE_URL_KEY = "image_url";
	private static final String LINK_URL_KEY = "link_url";

	/**
	 * True from launching the post intent until its result arrives, so a repeated onConnected does
	 * not open a second post.
	 */
	private boolean mSharing;
	/**
	 * True while a resolution or error dialog is pending; it stops onStart from connecting and
	 * onConnectionFailed from starting another resolution.
	 */
	private boolean mResolvingError;

	private GoogleActionType actionType;
	private String textToShare;
	private String linkUrl;

	private GoogleApiClient mPlusClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring both flags keeps a recreated activity from repeating a post or a resolution
		// that is still open.
		if (savedInstanceState != null) {
			mSharing = savedInstanceState.getBoolean(STATE_SHARING, false);
			mResolvingError = savedInstanceState.getBoolean(
					STATE_RESUTLING_ERROR, false);
		}
		
		// Without extras, actionType stays null and the switch in onConnected throws
		// NullPointerException.
		if (getIntent().getExtras() != null){
			actionType = (GoogleActionType) getIntent().getExtras().get(ACTION_TYPE_KEY);
			
			textToShare = (String) getIntent().getExtras().get(ACTION_TEXT_KEY);
			
			linkUrl = (String)getIntent().getExtras().get(LINK_URL_KEY);
		}

		Log.d(TAG, "onCreate: actionType= " +actionType +", textToShare= "+textToShare);

		mPlusClient = new GoogleApiClient.Builder(APGooglePlusActionActivity.this)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) APGooglePlusActionActivity.this)
				.addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) APGooglePlusActionActivity.this)
				.build();

		// 0 means Google Play services are available
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != 0) {
			Log.d(TAG, "GooglePlayServicesUtil NOT available");
			// Goes to onCreateDialog with id 1, which checks availability again and picks the
			// dialog.
			showDialog(REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
		}
	}

	@Override
	public void onStart() {

		Log.d(TAG, "onStart: mResolvingError= "+mResolvingError +", isConnecting= "+mPlusClient.isConnecting());

		// While a resolution is pending, connecting is left to onActivityResult with
		// REQUEST_RESOLVE_ERROR, which reconnects on success.
		if (!mResolvingError && !mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
			Log.d(TAG, "start connection");
			mPlusClient.connect();

		}
		super.onStart();
	}

	/**
	 * Called by Google+ connection after successful connection. Will complete the sharing flow
	 * @param connectionHint
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected, actionType="+ actionType);

		// Only SHARE does anything; any other action type leaves the activity connected and open.
		switch(actionType){
		case SHARE:
			Log.d(TAG, "onConnected-SHARE: mSharing="+ mSharing);
			if (!mSharing) {
				mSharing = true; // prevent duplicate sharing
				startActivityForResult(getPostIntent(),REQUEST_CODE_INTERACTIVE_POST);
			}
			break;
		}
	}


	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Builds a text/plain share; text and link are added only when StringUtil.isEmpty reports them
	 * non-empty.
	 */
	private Intent getPostIntent() {

		PlusShare.Builder shareBuilder = new PlusShare.Builder(this);
		shareBuilder.setType("text/plain");
		Log.d(TAG, "onConnected-Creating share Intent:, "
				+ "textToShare= "+textToShare+", linkUrl"+linkUrl);

		if (!StringUtil.isEmpty(textToShare)){
			shareBuilder.setText((CharSequence) textToShare);
		}

		if (!StringUtil.isEmpty(linkUrl)){
			shareBuilder.setContentUrl(Uri.parse(linkUrl));
		}

		return shareBuilder.getIntent();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop: isConnected= "+mPlusClient.isConnected() );
		// onStart connects again when the activity returns, unless a resolution is pending.
		if (mPlusClient.isConnected()) {
			mPlusClient.disconnect();
		}
		super.onStop();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed: Already attempting to resolve an error= "+mResolvingError);
		Log.d(TAG, "onConnectionFailed: hasResolution: "+result.hasResolution() +", getErrorCode= "+ result.getErrorCode());

		// A failure that arrives while a resolution is already pending is only logged.
		if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					mResolvingError = true;
					// The outcome comes back to onActivityResult as REQUEST_RESOLVE_ERROR.
					result.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);

				} catch (IntentSender.SendIntentException e) {
					// The resolution could not be launched, so the connection is retried.
					// mResolvingError is cleared so a later failure is handled again.
					mResolvingError = false;
					mPlusClient.connect();
				}
			} else {
				// Set before the dialog so further failures are ignored; that dialog's own result
				// also returns as REQUEST_RESOLVE_ERROR.
				mResolvingError = true;
				showDialog(result.getErrorCode());
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// Any id other than 1 is an error code passed on by onConnectionFailed.
		if (id != REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES) {
			return GooglePlayServicesUtil.getErrorDialog(id, this, REQUEST_RESOLVE_ERROR);
		} 

		// 0 means Google Play services are available
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == 0) {
			// Returning null shows no dialog, as when services became available after onCreate
			// checked.
			return null;
		}

		if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
			return GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES);
		} else {
			return new AlertDialog.Builder(this).setMessage("Error")
					.setCancelable(true).create();
		}

	}
	/**
	 * Example: request 1 with RESULT_OK connects at the first case, clears mSharing, skips finish
	 * because the request is not a post, then clears mResolvingError, and the second connect is
	 * skipped because the client is already connecting.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {

		Log.d(TAG, "onActivityResult: requestCode= "+requestCode +
				", resultCode = "+responseCode);

		// The cases fall through on purpose. A Play services result also clears mSharing and
		// mResolvingError. A failed post result also clears mResolvingError; a successful post
		// finishes the activity.
		switch (requestCode) {
		case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
			// Reconnects only on success and only if the client is not already connecting or
			// connected.
			if (responseCode != RESULT_OK || mPlusClient.isConnecting()
					|| mPlusClient.isConnected()) {
				Log.e("Sharing", "failed to GET_GOOGLE_PLAY_SERVICES");
			} else {
				mPlusClient.connect();
			}
			// falls through
		case REQUEST_CODE_INTERACTIVE_POST:
			mSharing = false;

			if (responseCode != RESULT_OK) {
				Log.e(TAG, "Failed to create interactive post");
			} else if (requestCode == REQUEST_CODE_INTERACTIVE_POST) {
				finish();
				break;
			}
			// falls through
		case REQUEST_RESOLVE_ERROR:
			mResolvingError = false;
			if (responseCode == RESULT_OK) {
				if(!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
					mPlusClient.connect();
				}
			}
			break;
		}
		
		// Any non-OK result closes the activity after the flags are cleared, including for request
		// codes the switch does not handle.
		if(responseCode != RESULT_OK){
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones onCreate reads back.
		outState.putBoolean(STATE_SHARING, mSharing);
		outState.putBoolean(STATE_RESUTLING_ERROR, mResolvingError);
		Log.d("TAG", "onSaveInstanceState: STATE_SHARING= "+mSharing +", STATE_RESUTLING_ERROR= "+mResolvingError);

	}

	public static void loanchGooglePlusActionActivity(Context context, GoogleActionType actionType, String textToShare,String linkUrl){
		// actionType.toString() throws NullPointerException for a null actionType before any
		// intent is built.
		Log.d(TAG, "loanchGooglePlusActionActivity: actionType= " +actionType.toString() +", textToShare= " +textToShare);

		Intent intent = new Intent(context, APGooglePlusActionActivity.class);
		// The enum is stored as a Serializable extra and cast back in onCreate.
		intent.putExtra(ACTION_TYPE_KEY, actionType);

		intent.putExtra(ACTION_TEXT_KEY, textToShare);
		intent.putExtra(LINK_URL_KEY,linkUrl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}
}
