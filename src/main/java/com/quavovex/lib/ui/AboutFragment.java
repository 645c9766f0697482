/*
 * Builds the About screen from two sources: the package manager gives the version name and the
 * time this version was installed or last updated, and the default shared preferences give the
 * last product sync time. Both times use the device's locale date format, and the sync time also
 * gets the time of day. The fragment sets the action-bar title itself, so it needs an activity
 * with an action bar.
 */
package com.quavovex.lib.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovex.lib.R;

import java.util.Date;

/**
 * About screen: the version, when this version was installed, and when the products were last synchronized.
 */
public class AboutFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.about, container, false);
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(getActivity());
		try {
			// If the lookup throws, the trace is printed and both views keep whatever text the
			// layout gives them.
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			((TextView) fragmentView.findViewById(R.id.aboutVersionText)).setText(info.versionName);
			((TextView) fragmentView.findViewById(R.id.aboutReleasedText)).setText(dateFormat.format(new Date(info.lastUpdateTime)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// -1 when the products were never synchronized
		long lastSync = PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getLong(getString(R.string.pref_last_products_update), -1);
		((TextView) fragmentView.findViewById(R.id.aboutSyncDate)).setText(lastSync == -1 ? getString(R.string.text_unavailable)
				: dateFormat.format(new Date(lastSync)) + " " + DateFormat.getTimeFormat(getActivity()).format(new Date(lastSync)));
		getActivity().getActionBar().setTitle(R.string.text_about);
		return fragmentView;
	}
}
