/*
 * Shows one checkbox that stops the intro, stored inverted as the pref_show_intro boolean in the
 * default shared preferences, and records a tracked settings page when created.
 */
package com.quavovex.lib.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quavovex.lib.R;
import com.quavovex.lib.log.Omniture;

public class SettingsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_SETTINGS, null, null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(
                R.layout.settings, container, false);

        CheckBox stopIntroCheckbox = (CheckBox) fragmentView.findViewById(R.id.settingsCheckbox);
        // Checked means the intro is not shown; with no stored value the default true leaves the
        // box unchecked.
        boolean checked = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getString(R.string.pref_show_intro), true);
        stopIntroCheckbox.setChecked(checked);
        stopIntroCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the inverse of the box at once and commits it synchronously, so no
                // separate save step is needed.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(getString(R.string.pref_show_intro), !isChecked).commit();
            }
        });
        return fragmentView;
    }
}
