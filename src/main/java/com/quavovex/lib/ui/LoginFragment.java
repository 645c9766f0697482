/*
 * Presents a sign-in form that, once login succeeds, becomes a sync progress panel. The sign
 * button checks that both fields are non-blank, shows a progress dialog, starts
 * Authentication.login with this fragment as observer, and registers a local receiver that feeds
 * sync progress into the panel. onResult stores the token and tells the application about the
 * login on success, or shows the returned message on failure. The progress field drives both the
 * panel and the panel's single button: -1 means canceled, 100 means complete, and any other value
 * means in progress.
 */
package com.quavovex.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.io.Authentication;
import com.quavovex.lib.log.Omniture;

public class LoginFragment extends Fragment implements Authentication.AuthenticationObserver {
	private EditText mUsername;
	private EditText mPassword;
	private TextView mInfoText;

	private LinearLayout mLoginLayout;
	private LinearLayout mProgressLayout;
	private TextView mProgressText;
	private TextView mProgressInfo;
	private ProgressBar mProgressBar;
	private Button mProgressButton;
	/**
	 * Holds -1 for canceled, 100 for complete, and otherwise the sync percentage; it starts at 5
	 * in onCreateView.
	 */
	private int progress;

	private BroadcastReceiver brUpdateReceiver;


	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(
				R.layout.login, container, false);

		//Find all views
		mPassword = (EditText)fragmentView.findViewById(R.id.loginPassword);
		mUsername = (EditText)fragmentView.findViewById(R.id.loginUsername);
		mInfoText = (TextView)fragmentView.findViewById(R.id.loginText);
		mProgressLayout = (LinearLayout) fragmentView.findViewById(R.id.loginProgressLayout);
		mLoginLayout = (LinearLayout) fragmentView.findViewById(R.id.loginLayout);
		mProgressText = (TextView) fragmentView.findViewById(R.id.loginProgressText);
		mProgressText.setTextColor(0xA7C53F);
		mProgressInfo = (TextView) fragmentView.findViewById(R.id.loginProgresInfoText);
		mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.loginProgressBar);
		mProgressButton = (Button) fragmentView.findViewById(R.id.loginProgressCancelButton);

		mProgressButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From 1 to 99 the tap cancels, at -1 it restarts, and any other value, such as 0
				// or 100, closes the fragment; the starting value 5 therefore cancels.
				if(progress > 0 && progress < 100){
					//cancel the sync process
					NeenahCabinetApp.getApplication().cancelSync();
					// Set to -1 before updateProgress so the canceled branch runs; that branch
					// ignores the null texts.
					progress  = -1;
					updateProgress(null, null);
				}
				else if(progress == -1){
					//start the sync process again
					NeenahCabinetApp.getApplication().synchronizeNow();
					// 10 is shown until the next sync broadcast overwrites it.
					progress = 10;
					updateProgress(getString(R.string.text_synchronizing),	getString(R.string.text_you_may_continue_use_app));
				}else{
					//close the fragment
					closeFragment();
				}
			}
		});

		progress = 5;//start at 5%
		//Add event listeners to the button
		Button signButton = (Button)fragmentView.findViewById(R.id.loginSignButton);
		signButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View   view){
				if(validateFields()){
					((HomeActivity)getActivity()).showProgresDialog();
					Authentication auth = new Authentication();
					auth.login(LoginFragment.this, mUsername.getText().toString().trim(), mPassword.getText().toString().trim());
					//register as broadcast-receiver for sync progress updates
					if (brUpdateReceiver != null) {
						LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brUpdateReceiver);
					}
					brUpdateReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent) {
							handlerSyncProgress(intent);
						}
					};
					// Registered on the activity's manager, which onDestroy also uses to
					// unregister it.
					LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brUpdateReceiver, new IntentFilter(NeenahCabinetApp.ACTION_UPDATE));
				}
			}
		});

		setTitle();

		return fragmentView;

	}

	@Override
	public void onResume(){
		super.onResume();
		if (mLoginLayout.getVisibility() == View.VISIBLE) {
			// force the soft keyboard to show
			InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imgr.showSoftInput(mUsername, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void handlerSyncProgress(Intent intent) {
		//indicate the user about the progress
		progress = intent.getIntExtra(NeenahCabinetApp.KEY_UPDATE_PROGRESS, 100);
		updateProgress(getString(R.string.text_synchronizing), getString(R.string.text_you_may_continue_use_app));
	}

	private void updateProgress(String mainText, String infoText) {
		// Only 100 and -1 have their own branches; every other value, 0 included, is drawn as a
		// sync in progress.
		if (progress == 100) {
			//sync is complete
			mProgressText.setText(getString(R.string.text_synchronization_complete));
			mProgressText.setTextColor(Color.parseColor("#a7c53f"));
			mProgressButton.setBackgroundResource(R.drawable.tick);
			mProgressInfo.setText(getString(R.string.text_pricing_updated));
			mProgressBar.setProgress(100);
		} else if(progress == -1){
			//sync canceled
			mProgressBar.setProgress(0);
			mProgressText.setText(getString(R.string.text_synchronization_canceled));
			mProgressText.setTextColor(Color.parseColor("#c7453c"));
			mProgressButton.setBackgroundResource(R.drawable.refresh);
			mProgressInfo.setText(getString(R.string.text_pricing_not_available));
		}else{
			//sync in progress
			mProgressText.setTextColor(Color.parseColor("#a7c53f"));//set the default color
			// A null text leaves the current label in place.
			if (mainText != null) {
				mProgressText.setText(mainText);
			}
			if (infoText != null) {
				mProgressInfo.setText(infoText);
			}
			if(progress != -1){
				mProgressBar.setProgress(progress);
			}
		}
	}

	/**
	 * Whitespace-only input counts as empty, matching the trimmed values sent to login.
	 */
	private boolean validateFields(){
		return !mUsername.getText().toString().trim().equals("") &&
				!mPassword.getText().toString().trim().equals("");
	}

	/**
	 * Posted to the UI thread; it pops the last back stack entry and renames the sign menu item to
	 * the sign-out text.
	 */
	private void closeFragment(){
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				((HomeActivity) getActivity()).removeOnlyLastFromBackstack(false);
				((HomeActivity) getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_SIGN).setTitle(getString(R.string.text_sign_out));
			}
		});
	}

	@Override
	public void onResult(boolean isOk, String token, final String message) {
		((HomeActivity)getActivity()).cancelProgresDialog();
		if(isOk) {
			// The token is committed synchronously before the application is told about the login.
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString(getString(R.string.pref_token), token).commit();
			NeenahCabinetApp.getApplication().onLogin(true);
			// UI changes are posted to the main looper here and through runOnUiThread below, so
			// they run on the UI thread whatever thread delivers this callback.
			Handler handler = new Handler(getActivity().getMainLooper());
			handler.post(new Runnable() {
				 public void run() {
					 mLoginLayout.setVisibility(View.GONE);
					 mProgressLayout.setVisibility(View.VISIBLE);
					 updateProgress(getString(R.string.text_synchronizing), getString(R.string.text_you_may_continue_use_app));
				 }
			});
			// The trimmed username is reported, matching what was sent to login.
			Omniture.getInstance(getActivity()).trackLogin(true, mUsername.getText().toString().trim());
		}else {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					mInfoText.setText(message);
				}
			});
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Undoes the title and logo flags that setTitle set in onCreateView.
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
		getActivity().getActionBar().setDisplayUseLogoEnabled(false);
		if(brUpdateReceiver !=null){
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brUpdateReceiver);
			brUpdateReceiver = null;
		}
	}

	private void setTitle() {
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setDisplayUseLogoEnabled(true);
	}
}
