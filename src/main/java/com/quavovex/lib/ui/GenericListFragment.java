package com.quavovex.lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.R;
import com.quavovex.lib.data.Filter;

import java.util.ArrayList;

public class GenericListFragment extends Fragment implements View.OnClickListener
{
	// fields
	private ArrayList<String> elements;
	private ArrayList<String> elementsDisplayNames;
	private Runnable saveAction;
	private String selectAllText;
	private String title;
	private ArrayList<String> checkedItems;
	private ArrayList<Integer> imageIds;
	private boolean onlyFirstItemInteraction;
	private Filter filter;
	
	// views
	private ListView list;
	private Button cancelButton;
	private Button saveButton;
	private Button clearButton;
	
	// container for views
	private ArrayList<ViewHolder> holders;
	
	// adapter
	private GenericAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.generic_list , container, false);
		holders = new ArrayList<GenericListFragment.ViewHolder>();
		
		// make sure elements and checked items are never null
		if (elements == null) 
			elements = new ArrayList<String>();
		
		if (checkedItems == null)
			checkedItems = new ArrayList<String>();
		
		// if all items are checked, check the select all
		if(selectAllText != null && checkedItems.size() > 0 && elements.size() == checkedItems.size())
			checkedItems.add(0, selectAllText);
		
		// The select-all row is only added when there is more than one element. setElements
		// removed any earlier copy, so it is never added twice.
		if(elements.size() > 1 && selectAllText != null && ! elements.contains(selectAllText))
		{
			elements.add(0, selectAllText);
			
			// This is an identity check. When both names refer to the same list, a second insert
			// would put the entry in twice.
			if(elements != elementsDisplayNames) // display names may be the same list as the elements
				elementsDisplayNames.add(0, selectAllText);
		}
		
		// grab components
		list = (ListView) fragmentView.findViewById(R.id.genericListList);
		adapter = new GenericAdapter();
		list.setAdapter(adapter);
		cancelButton = (Button) fragmentView.findViewById(R.id.genericListCancel);
		cancelButton.setOnClickListener(this);
		saveButton = (Button) fragmentView.findViewById(R.id.genericListSave);
		saveButton.setOnClickListener(this);
		clearButton = (Button) fragmentView.findViewById(R.id.genericListClear);
		clearButton.setOnClickListener(this);
		
		// Set title
		if(title != null)
		{
			TextView titleField = (TextView) fragmentView.findViewById(R.id.genericListTitleText);
			titleField.setText(title);
			titleField.setAllCaps(true);
		}
		
		// hide the action bar
		getActivity().getActionBar().hide();
		
		return fragmentView;
	}
	
	/**
	 * Sets the elements, removing any select all entry; the display names default to the elements themselves
	 */
	public void setElements(ArrayList<String> elements, ArrayList<String> elementsDisplayNames)
	{
		if (elements != null && selectAllText != null)
		{
			// This removes the entry from the caller's own lists, so onCreateView can put it back
			// at index 0.
			elements.remove(selectAllText);
			
			if(elementsDisplayNames != null)
				elementsDisplayNames.remove(selectAllText);
		}
		
		this.elements = elements;
		
		if (elementsDisplayNames == null)
			this.elementsDisplayNames = this.elements;
		else
			this.elementsDisplayNames = elementsDisplayNames;
	}
	
	/**
	 * The checkboxes are set first, and their listeners change checkedItems as they fire.
	 * checkedItems is then cleared and rebuilt, so it ends up either empty or equal to all
	 * elements, including the select-all entry.
	 */
	private void checkAllItems(boolean toCheck)
	{
		// Only rows that have been inflated have holders. Other rows take their state from
		// checkedItems when getView binds them.
		for (ViewHolder holder : holders)
			holder.check.setChecked(toCheck);
		
		checkedItems.clear();
		
		if(toCheck)
			checkedItems.addAll(elements);
	}
	
	private void checkFirstHolder(boolean check)
	{
		for (ViewHolder holder : holders)
		{
			// make sure we have the correct holder
			if (elements.get(0).equalsIgnoreCase((String) holder.text.getText()))
			{
				// Setting this flag before checking the select-all box tells its listener not to
				// cascade into checkAllItems, so an automatic change to row 0 leaves the other
				// rows as they are.
				onlyFirstItemInteraction = true;
				holder.check.setChecked(check);
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if (v == clearButton)
		{
			checkAllItems(false);
		}
		else if (v == cancelButton)
		{
			((HomeActivity) getActivity()).onBackPressed();
		}
		else if (v == saveButton)
		{
			if(saveAction != null)
			{
				// The fragment closes only after a save action has run. Without a save action,
				// Save does nothing.
				saveAction.run();
				((HomeActivity) getActivity()).onBackPressed();
			}
		}
	}

	/**
	 * Getters and setters
	 */
	
	public String getSelectAllText()
	{
		return selectAllText;
	}

	public void setSelectAllText(String selectAllText)
	{
		this.selectAllText = selectAllText;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setSaveAction(Runnable action)
	{
		this.saveAction = action;
	}

	public ArrayList<String> getCheckedItems()
	{
		// This strips the select-all entry from the stored list itself, not from a copy.
		if (checkedItems != null && selectAllText != null)
			checkedItems.remove(selectAllText);
		
		return checkedItems;
	}

	public void setCheckedItems(ArrayList<String> checkedItems)
	{
		this.checkedItems = checkedItems;
	}
	
	public void setImageIds(ArrayList<Integer> imageIds)
	{
		this.imageIds = imageIds;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	/**
	 * Internal Classes
	 */

	/**
	 * A view holder class to keep the views from needing to be 'findViewById()' more than once
	 */
	static class ViewHolder
	{
		TextView text;
		CheckBox check;
		ImageView image;
	}
	
	/**
	 * The Generic Adapter that puts data in each cell 
	 */
	class GenericAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return elements.size();
		}
	
		@Override
		public Object getItem(int pos)
		{
			return elements.get(pos);
		}
	
		@Override
		public long getItemId(int pos)
		{
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			
			// if it is a new view inflate a new view to use
			if (v == null)
			{
				LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = layoutInflater.inflate(R.layout.generic_list_row, null);
	
				// add view holder
				final ViewHolder holder = new ViewHolder();
				holder.text = (TextView) v.findViewById(R.id.genericRowText);
				holder.check = (CheckBox) v.findViewById(R.id.genericRowCheckbox);	
				holder.image = (ImageView) v.findViewById(R.id.genericRowImage);
				v.setTag(holder);
				
				// save it in the fragment's collection of holders
				if(! holders.contains(holder))
					holders.add(holder);
			}
	
			// fill in the appropriate fields
			final ViewHolder holder = (ViewHolder) v.getTag();
			// The listener is cleared before setChecked so that a recycled row does not fire the
			// listener left from the row it showed before.
			holder.check.setOnCheckedChangeListener(null);
			holder.text.setText(elementsDisplayNames.get(position));			
			
			// set if it should be checked or not
			holder.check.setChecked(checkedItems.contains(elements.get(position)));
			
			// create an on checked change listener
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					String item = elements.get(position);
					String firstItem = elements.get(0);
					
					// if it is checked add it to the checked items
					// else remove it from the checked items
					if(isChecked)
					{
						if(! checkedItems.contains(item))
							checkedItems.add(item);
						
						// if all except first item is selected then it is as if the first is checked,
						// where the first is the select-all row
						if(firstItem.equals(selectAllText) && checkedItems.size() == elements.size() - 1)
							if(! checkedItems.contains(firstItem))
							{
								checkedItems.add(firstItem);
								checkFirstHolder(true);
							}
					}
					else
					{
						checkedItems.remove(item);
							
						// unchecking any item also unchecks the first item, where that is select-all
						if(firstItem.equals(selectAllText) && checkedItems.contains(firstItem))
						{
							checkedItems.remove(firstItem);
							checkFirstHolder(false);
						}
					}
					
					if(selectAllText != null)
					{
						// check if it is the first item selected
						if(position == 0)
						{
							// special logic for first item selection
							if(onlyFirstItemInteraction)
							{
								onlyFirstItemInteraction = false;
							}
							else
							{
								// this is an action done directly to the first item so we must check or uncheck all items
								checkAllItems(isChecked);
							}
						}
					}
				}
			});
			
			// if this adapter has been assigned images set that here or hide the image
			// A select-all row 0 never shows an image, and then row n uses imageIds entry n - 1;
			// without one, row n uses entry n. imageIds needs one entry for each element.
			int imageIndex = elements.get(0).equals(selectAllText) ? position - 1 : position;
			if(imageIds != null && imageIndex >= 0)
			{
				holder.image.setImageResource(imageIds.get(imageIndex));
				holder.image.setVisibility(View.VISIBLE);
			}
			else
				holder.image.setVisibility(View.GONE);
			
			// set dividers
			if(selectAllText != null && position == 0)
				v.findViewById(R.id.genericRowDeviderBottom).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.genericRowDeviderBottom).setVisibility(View.GONE);
			
			// create on click listener for the rows
			v.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					// Toggling the box here fires the same listener as tapping the checkbox.
					holder.check.setChecked(! holder.check.isChecked());
				}
			});
			
			return v;
		}
	}
}
