/*
 * Edits the weight part of a Filter as an expandable list: one group per weight category, headed
 * "All <category>" with a checkbox, with that category's weights as child rows. The shared state
 * is checkedItems, a map from category to its checked weights; child taps, group boxes, the
 * select-all box and the clear button all change it, then notifyDataSetChanged rebinds every row
 * from it. onCreate loads the categories before onCreateView uses them, and setFilter must come
 * before the view is made to preload the selection. Save converts the map back into the filter and
 * goes back; cancel goes back without writing.
 */
package com.quavovex.lib.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.Filter;
import com.quavovex.lib.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class WeightsFilterFragment extends Fragment implements View.OnClickListener {

	private ExpandableListView list;

	/**
	 * True while a row or group handler updates the select-all box, so that box's listener skips
	 * rebuilding checkedItems and only clears the flag.
	 */
	private boolean onlyFirstItemInteraction;

	private ArrayList<String> groups;
	/**
	 * The child and group handlers remove a category once it has no checked weights left.
	 */
	private HashMap<String, ArrayList<String>> checkedItems;
	private WeightsAdapter adapter;

	private CheckBox selectAllCheckBox;

	private Filter filter;
	private Button cancelButton;
	private Button clearButton;
	private Button saveButton;

	private DatabaseHelper db;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weights_filter, container, false);

		list = (ExpandableListView) v.findViewById(R.id.weightsListview);

		checkedItems = new HashMap<String, ArrayList<String>>();
		// Without a filter the screen opens with nothing checked.
		if(filter != null) {
			checkedItems = UiUtils.convertWights(filter.getWeights(), false);
		}

		adapter = new WeightsAdapter();
		list.setAdapter(adapter);
		list.setDivider(new ColorDrawable(getResources().getColor(R.color.devider_gray)));
		list.setDividerHeight(2);
		list.setChildDivider(new ColorDrawable(getResources().getColor(R.color.devider_gray)));

		cancelButton = (Button)v.findViewById(R.id.genericListCancel);
		cancelButton.setOnClickListener(this);
		clearButton = (Button)v.findViewById(R.id.genericListClear);
		clearButton.setOnClickListener(this);
		saveButton = (Button)v.findViewById(R.id.genericListSave);
		saveButton.setOnClickListener(this);

		selectAllCheckBox = (CheckBox) v.findViewById(R.id.weightsSelectAllCheckbox);
		// Set before the listener is attached, so the initial state does not trigger a clear and
		// refill.
		selectAllCheckBox.setChecked(isAllChecked());
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A user toggle: checking clears the map and then fills every category with its
				// full weight list; unchecking leaves the map empty.
				if(!onlyFirstItemInteraction) {
					checkedItems.clear();
					if(isChecked) {
						for(String category : groups) {
							// a copy: the row taps edit it, and the shared list of weights stays whole
							checkedItems.put(category, new ArrayList<String>(UiUtils.getWeights(category, db)));
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					onlyFirstItemInteraction = false;
				}
			}
		});

		// Every category starts expanded; groups must already be loaded by onCreate.
		for(int i = 0;i < groups.size();i++) {
			list.expandGroup(i);
		}

		// No expand arrow; group rows carry their own checkbox instead.
		list.setGroupIndicator(null);

		getActivity().getActionBar().hide();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = NeenahCabinetApp.getApplication().getDatabaseHelper();
		// Loaded once per creation; the adapter and isAllChecked index into this list by group
		// position.
		groups = UiUtils.getWeightCategories(db);

	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	/**
	 * Reads each category's weights through UiUtils.getWeights on every call and uses positions as
	 * ids, so rows follow the current list order.
	 */
	class WeightsAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return UiUtils.getWeights(groups.get(groupPosition), db).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View v, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(v == null) {
				v = vi.inflate(R.layout.generic_list_row, null);
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) v.findViewById(R.id.genericRowText);
				holder.check = (CheckBox) v.findViewById(R.id.genericRowCheckbox);
				// The box only displays state; taps go to the row's click listener, which edits
				// checkedItems.
				holder.check.setClickable(false);
				v.setTag(holder);
			}

			// Set on every bind so a recycled row toggles the weight it currently shows
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Toggle example: with checkedItems empty, tapping "20" in A gives {A:["20"]};
					// tapping it again empties A's list, so A is removed.
					String group = groups.get(groupPosition);
					String weight = UiUtils.getWeights(group, db).get(childPosition);

					if(!checkedItems.containsKey(group)) {
						checkedItems.put(group, new ArrayList<String>());
						checkedItems.get(group).add(weight);
					} else {
						if(!checkedItems.get(group).contains(weight)) {
							checkedItems.get(group).add(weight);
						} else {
							checkedItems.get(group).remove(weight);
							if(checkedItems.get(group).size() == 0) {
								checkedItems.remove(group);
							}
						}
					}

					// Keeps the select-all listener from clearing the map if syncing the box
					// changes its state.
					onlyFirstItemInteraction = true;
					selectAllCheckBox.setChecked(isAllChecked());
					// reset here too: the box's listener does not fire when its state stays
					onlyFirstItemInteraction = false;
					adapter.notifyDataSetChanged();
				}
			});

			ViewHolder holder = (ViewHolder) v.getTag();
			String group = groups.get(groupPosition);
			// Looked up by position on every bind, so the text and box match whatever weight this
			// row shows now.
			String weight = UiUtils.getWeights(group, db).get(childPosition);

			holder.text.setText(weight);

			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(checkedItems.containsKey(group) && 
					checkedItems.get(group).contains(weight));

			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return UiUtils.getWeights(groups.get(groupPosition), db).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View v,
				ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if(v == null) {
				v = vi.inflate(R.layout.generic_list_row, null);
				ViewHolder holder = new ViewHolder();
				holder.text = (TextView) v.findViewById(R.id.genericRowText);
				holder.check = (CheckBox) v.findViewById(R.id.genericRowCheckbox);
				v.setTag(holder);
			}

			// Group rows show the divider line of the shared row layout.
			v.findViewById(R.id.genericRowDevider).setVisibility(View.VISIBLE);
			
			final ViewHolder holder = (ViewHolder) v.getTag();

			holder.text.setText(getString(R.string.text_all) + " " + groups.get(groupPosition));

			// Detached first so a recycled group row does not run the previous group's handler
			// when its state is set.
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(isGroupChecked(groups.get(groupPosition)));
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String group = groups.get(groupPosition);
					if(isChecked) {
						// A copy of the full list, so later child taps edit this entry without
						// touching the category's weight list.
						checkedItems.put(group, new ArrayList<String>(UiUtils.getWeights(group, db)));
					} else {
						checkedItems.remove(group);
					}

					onlyFirstItemInteraction = true;
					selectAllCheckBox.setChecked(isAllChecked());
					// reset here too: the box's listener does not fire when its state stays
					onlyFirstItemInteraction = false;
					adapter.notifyDataSetChanged();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flipping the box runs the listener above, so a tap anywhere on the group row
					// checks or unchecks the whole group.
					holder.check.setChecked(!holder.check.isChecked());
				}
			});

			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	class ViewHolder {
		public CheckBox check;
		public TextView text;
	}

	@Override
	public void onClick(View v) {
		if(v == saveButton) {
			// filter must have been set, since the selection is written straight into it.
			filter.setWeights(UiUtils.convertWights(checkedItems, true));
			((HomeActivity)getActivity()).onBackPressed();
		} else if(v == cancelButton) {
			((HomeActivity)getActivity()).onBackPressed();
		} else if(v == clearButton) {
			checkedItems.clear();
			// This runs the select-all listener with the flag unset, which also clears the map and
			// refreshes the list.
			selectAllCheckBox.setChecked(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Compares totals, not contents. Example: categories A with 3 weights and B with 2, checked A
	 * 3 and B 1, gives 5 against 4, so false. An empty map or no categories gives false.
	 */
	private boolean isAllChecked() {
		boolean allChecked = false;

		if(checkedItems != null && checkedItems.size() > 0 && 
				groups != null && groups.size() > 0) {
			int weightCount = 0;
			int checkedCount = 0;
			for(String category : groups) {
				weightCount += UiUtils.getWeights(category, db).size();
				checkedCount += checkedItems.containsKey(category) ? 
						checkedItems.get(category).size() : 0;
			}
			allChecked = weightCount == checkedCount ? true : false;
		}
		
		return allChecked;
	}

	/**
	 * True only when the category's checked list holds every weight it has; a missing category or
	 * empty map gives false.
	 */
	private boolean isGroupChecked(String category) {
		boolean allChecked = false;

		if(checkedItems != null && checkedItems.size() > 0 &&
				category != null && checkedItems.containsKey(category)) {

			ArrayList<String> weightsInAttributeCategory = UiUtils.getWeights(category, db);

			allChecked = checkedItems.get(category).containsAll(
					weightsInAttributeCategory);
		}
		return allChecked;
	}
}
