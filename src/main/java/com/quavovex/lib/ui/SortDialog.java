/*
 * Shows a sort screen with two spinners over the lists handed to the constructor, each with a
 * header entry added at index 0. Choosing the header leaves that spinner's choice null, and any
 * other entry stores its string. The sort button turns null choices into empty strings, passes
 * both to applySort on the target SortFragment and pops the screen through HomeActivity. Cancel
 * only pops the screen. Values, type and target are reread from the arguments and target fragment
 * whenever the view is made, so they survive recreation through the empty constructor.
 */
package com.quavovex.lib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.quavovex.lib.R;

import java.util.ArrayList;

public class SortDialog extends Fragment implements View.OnClickListener{
	public static final int TYPE_WEIGHT_SIZE = 1;
	public static final int TYPE_FINISH_WEIGHT = 2;

	private Spinner firstSpinner;
	private Spinner secondSpinner;
	private Button sortButton;
	private Button cancelButton;

	/**
	 * Picks the header labels in initUI; any value other than TYPE_FINISH_WEIGHT, including
	 * TYPE_WEIGHT_SIZE, takes the weight and size branches.
	 */
	private int type;

	private ArrayList<String> firstValues;
	private ArrayList<String> secondValues;

	/**
	 * Current choices of the two spinners: null while a spinner shows its header, and set to "" by
	 * the sort button before applySort.
	 */
	private String selectedItem;
	private String selectedItem2;

	private SortFragment sortFragment;

	/**
	 * For the system, which makes the dialog again from its arguments and target fragment.
	 */
	public SortDialog() {
	}

	/**
	 * The lists passed here are kept in the arguments as they are; initUI puts a header at index 0
	 * of copies of them each time the view is made. sortFragment must already be attached to an
	 * activity when a title is given.
	 */
	public SortDialog(SortFragment sortFragment, int type, ArrayList<String> firstValues, ArrayList<String> secondValues, String title) {
		this.sortFragment = sortFragment;
		this.type = type;
		this.firstValues = firstValues;
		this.secondValues = secondValues;
		if(title != null) {
			sortFragment.getActivity().getActionBar().setTitle(title);
		}
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putStringArrayList("firstValues", firstValues);
		args.putStringArrayList("secondValues", secondValues);
		setArguments(args);
		setTargetFragment(sortFragment, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.sort_fragment, null);
		// Read from the target and arguments rather than the constructor fields, which are unset
		// when the system rebuilt the dialog.
		sortFragment = (SortFragment) getTargetFragment();
		type = getArguments().getInt("type");
		firstValues = new ArrayList<String>(getArguments().getStringArrayList("firstValues"));
		secondValues = new ArrayList<String>(getArguments().getStringArrayList("secondValues"));
		initUI(v);
		return v;
	}

	private void initUI(View v) {
		firstSpinner = (Spinner) v.findViewById(R.id.sortSpinner1);
		secondSpinner = (Spinner) v.findViewById(R.id.sortSpinner2);
		cancelButton = (Button) v.findViewById(R.id.sortButtonCancel);
		cancelButton.setOnClickListener(this);
		sortButton = (Button) v.findViewById(R.id.sortButtonDone);
		sortButton.setOnClickListener(this);

		// Example: type 2 gives finish and weight headers; type 1 with both lists empty gives the
		// empty-state labels; type 1 with ["20"] and [] gives weight and size, since the empty
		// labels need both lists empty.
		if(type == TYPE_FINISH_WEIGHT) {
			firstValues.add(0, getString(R.string.text_finish));
			secondValues.add(0, getString(R.string.text_weight));
		} else if(firstValues.isEmpty() && secondValues.isEmpty()){
			firstValues.add(0, getString(R.string.text_weight_empty));
			secondValues.add(0, getString(R.string.text_size_empty));
		} else {
			firstValues.add(0, getString(R.string.text_weight));
			secondValues.add(0, getString(R.string.text_size));
		}


		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getActivity(), R.layout.sort_row, firstValues);
		ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getActivity(), R.layout.sort_row, secondValues);

		firstSpinner.setAdapter(dataAdapter1);

		firstSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// The header shifts real entries up by one: values ["20","24"] show as
				// [header,"20","24"], so position 2 stores "24".
				if(position == 0) {
					selectedItem = null;
				} else {
					selectedItem = firstValues.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		secondSpinner.setAdapter(dataAdapter2);

		secondSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(position == 0) {
					selectedItem2 = null;
				} else {
					selectedItem2 = secondValues.get(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Compared by reference against the buttons found in initUI.
		if(v == cancelButton) {
			((HomeActivity)getActivity()).removeOnlyLastFromBackstack(true);
		} else if(v == sortButton) {
			// applySort never receives null; an empty string stands for a spinner left on its
			// header.
			if(selectedItem == null) selectedItem = "";
			if(selectedItem2 == null) selectedItem2 = "";
			sortFragment.applySort(selectedItem, selectedItem2);
			((HomeActivity)getActivity()).removeOnlyLastFromBackstack(true);
		}
		
	}

	/**
	 * Overwrites a choice directly; the spinner's listener replaces it on its next selection
	 * callback.
	 */
	public void setSelectedItem(String value) {
		selectedItem = value;
	}

	public void setSelectedItem2(String value) {
		selectedItem2 = value;
	}

}
