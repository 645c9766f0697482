/*
 * Abstract base for fragments that take sort choices: SortDialog calls applySort with two strings,
 * empty for an unchosen spinner, and setSortVisible toggles the sort item in the hosting
 * HomeActivity's menu.
 */
package com.quavovex.lib.ui;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public abstract class SortFragment extends Fragment{

	protected abstract ArrayList<String> getFirstSortValues();
	protected abstract ArrayList<String> getSecondSortValues();
	protected abstract int getSortType();
	public abstract void applySort(String value1, String value2);
	public abstract String getTitle();

	/**
	 * Shows or hides the options menu's sort item, while the menu exists.
	 */
	protected void setSortVisible(boolean visible) {
		// The host must be a HomeActivity, or this cast fails.
		HomeActivity activity = (HomeActivity) getActivity();
		if (activity.optionsMenu != null) {
			activity.optionsMenu.getItem(HomeActivity.MENU_INDEX_SORT).setVisible(visible);
		}
	}
}
