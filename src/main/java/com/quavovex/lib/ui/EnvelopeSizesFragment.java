/*
 * A dialog that lists the envelope sizes of one category and opens the next screen when a size is
 * tapped. If a colour was supplied, the tap filters that colour's products by size and shows them
 * at once. Otherwise the colour names for the category and size are loaded on a background thread
 * and shown as thumbnails. In that case the whole size list is passed along so the thumbnails
 * screen can switch sizes. The elements, title, type and colour setters are meant to be called
 * before the dialog is shown.
 */
package com.quavovex.lib.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.data.Product;

import java.util.ArrayList;
import java.util.TreeMap;

public class EnvelopeSizesFragment extends DialogFragment implements AdapterView.OnItemClickListener {
	private ListView list;
	private SingleAdapter adapter;
	private ArrayList<String> elements;
	private String title;
	private EnvelopeType envelopeType;
	private ColorName colorName;
	
	/**
	 * Sizes the window to the screen minus 32dp across and 180dp down. For example, at density 2
	 * on a 1080×1920 screen the window is 1080−64 = 1016 by 1920−360 = 1560 pixels.
	 */
	public void onStart() {
		super.onStart();
	    // getDialog is null when the fragment is embedded rather than shown as a dialog, and then
	    // the window is left alone.
	    if (getDialog() != null) {
	        double density = getResources().getDisplayMetrics().density;
	        int width = getResources().getDisplayMetrics().widthPixels - (int)(32 * density);
	        int height = getResources().getDisplayMetrics().heightPixels - (int)(180 * density);
	        getDialog().getWindow().setLayout(width, height);
	    }
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Removes the dialog's title bar. The feature has to be requested before the dialog's
		// content is set, which happens after onCreateView returns.
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.single_list, container, false);
		// With no elements set, an empty list keeps the adapter's count at zero, so the empty view
		// shows instead.
		if (elements==null) {
			elements = new ArrayList<String>();
		}
		list = (ListView)view.findViewById(R.id.genericListList);
		View emptyView = view.findViewById(R.id.emptyResults);
	    list.setEmptyView(emptyView);
		adapter = new SingleAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		if (title != null) {
			((TextView) view.findViewById(R.id.genericListTitleText)).setText(title);
		}
		if (envelopeType != null) {
			// While the dialog is open, the action bar shows the category's display name.
			getActivity().getActionBar().setTitle(UiUtils.getDisplayNameEnvelopeType(envelopeType, getActivity()));
		}
		return view;
	}
	
	public void setElements(ArrayList<String> elements) {
		this.elements = elements;
	}
	
	public void setTitle(String title ) {
		this.title = title;
	}
	
	/**
	 * Reads the fragment's elements field directly. Each row is built as a new white TextView with
	 * 16dp padding, and convertView is never reused.
	 */
	private class SingleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return elements.size();
		}

		@Override
		public Object getItem(int position) {
			return elements.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView text = new TextView(getActivity());
			text.setTextColor(Color.WHITE);
			double density = getResources().getDisplayMetrics().density;
			int padding = (int) (16 * density);
			text.setPadding(padding, padding, padding, padding);
			text.setText(elements.get(position));
			return text;
		}
	}
	
	/**
	 * Returns the colour's products whose EnvelopeSize value equals s, in their original order, or
	 * an empty list if none match. colorName must be non-null.
	 */
	private ArrayList<Product> getSizeProducts(String s) {
		ArrayList<Product> ret = new ArrayList<Product>();
		for (Product p : colorName.getProducts()) {
			if (p.getValue(Product.ProductKey.EnvelopeSize).equals(s)) {
				ret.add(p);
			}
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Final so the background thread and the UI callback can capture the tapped size.
		final String envelopeSize = elements.get(position);
		if (colorName!=null) {
			PaperProductFragment fragment = new PaperProductFragment();
			fragment.setType(1);
			fragment.setProducts(getSizeProducts(envelopeSize));
			fragment.setName(colorName);
			((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
			// The dialog closes once the product screen has been pushed.
			dismiss();
		} else {
            ((HomeActivity) getActivity()).showProgresDialog();
            // Taken while attached: the user may leave before the query returns.
            final Activity activity = getActivity();
            // Loads every colour name for this category and size off the main thread, keyed first
            // by group and then by name.
            Thread createThread = new Thread(new Runnable() {
            	public void run() {
            		final TreeMap<String, TreeMap<String, ColorName>> thumbnails = NeenahCabinetApp.getApplication().getDatabaseHelper().loadEnvelopesColorNamesAll(envelopeType, envelopeSize);
            		// The captured activity is used because getActivity can be null by the time
            		// the query returns.
            		activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Nothing to show once the user has left this dialog.
							if (getActivity() == null) {
								return;
							}
							((HomeActivity) getActivity()).cancelProgresDialog();
							EnvelopeThumbnailsFragment fragment = new EnvelopeThumbnailsFragment();
							fragment.setThumbs(thumbnails);
			                // The full size list becomes the spinner's choices, so the thumbnails
			                // screen can switch sizes without reopening this dialog.
			                fragment.setSizeChoices(elements);
			                fragment.setEnvelopeSize(envelopeSize);
			                fragment.setType(envelopeType);
			                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
			                // Dismissed only after the thumbnails screen has been pushed, on the
			                // UI thread.
			                dismiss();
						}
					});
            	}
            });
            createThread.start();
		}
	}

	public EnvelopeType getEnvelopeType() {
		return envelopeType;
	}

	/**
	 * Also passed on to the thumbnails screen, and it sets the action bar title in onCreateView.
	 */
	public void setEnvelopeType(EnvelopeType envelopeType) {
		this.envelopeType = envelopeType;
	}

	public void setColorName(ColorName colorName) {
		this.colorName = colorName;
	}
	
	
}
