/*
 * Shows envelope colour thumbnails as a vertical stack of grid elements, one per group. When a
 * type is set, thumbs (group, then name, then ColorName) gives one element per group, with names
 * and colours in key order and a type-specific image. When no type is set, thumbsByColorName is
 * shown instead, one element per key. A spinner over sizeChoices lets the user pick another size,
 * which reloads thumbs from the database on the UI thread and rebuilds the stack. onDestroy
 * recycles the bitmaps of the views that were built.
 */
package com.quavovex.lib.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.log.Omniture;
import com.quavovex.lib.ui.view.EnvelopesGridElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class EnvelopeThumbnailsFragment extends Fragment {
	private LinearLayout                        mainLayout;
	private Spinner                             spinner;
	/**
	 * Both levels are TreeMaps, so groups and the names inside each group come out in ascending
	 * key order.
	 */
	private TreeMap<String, TreeMap<String, ColorName>>  thumbs;
	private ArrayList<String>                            sizeChoices;
	private EnvelopeType                        type;
	/**
	 * Used only when type is null.
	 */
	private TreeMap<String, ArrayList<ColorName>>        thumbsByColorName;
	/**
	 * The outer keys of thumbs, rebuilt by initGroups. It stays empty when type is null.
	 */
	private ArrayList<String>                            groups;
	private String											  envelopeSize;
	/**
	 * Starts true and is cleared by the spinner's first selection callback, so only later
	 * selections reload data.
	 */
	private boolean firstCall = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_ENVELOPES_LIST, Omniture.CHANNEL_ENVELOPES, null);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		View v = inflater.inflate(R.layout.envelope_thumbnails, container, false);
		mainLayout = (LinearLayout) v.findViewById(R.id.envThumnailsMainLayout);
		spinner = (Spinner) v.findViewById(R.id.envThumbnailsSpinner);
		if (sizeChoices!=null) {
			ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(getActivity(), R.layout.env_thunmbails_row, sizeChoices);
			// The old listener is detached while the adapter and initial selection are set, and
			// the new one is attached afterwards.
			spinner.setOnItemSelectedListener(null);
			spinner.setAdapter(spinAdapter);
			if (envelopeSize!=null) {
			    // Preselects the size that was tapped on the previous screen, so the spinner
			    // matches the thumbs already loaded.
			    spinner.setSelection(sizeChoices.indexOf(envelopeSize));
			}
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int pos, long arg3) {
					// The first callback comes from the initial selection, not from the user
					if(firstCall) {
						firstCall = false;
					} else {
						envelopeSize = sizeChoices.get(pos);
						// This reload runs synchronously on the UI thread, unlike the background
						// loads on the earlier screens.
						thumbs = NeenahCabinetApp.getApplication().getDatabaseHelper().loadEnvelopesColorNamesAll(
						type, envelopeSize);
						// initGroups must run first, because initFields iterates the groups it
						// fills.
						initGroups();
						initFields();
					}
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} else {
			spinner.setVisibility(View.GONE);
		}
		// Created before the first initGroups call, which clears and appends to it.
		groups = new ArrayList<String>();
		initGroups();
		initFields();
		if (type != null) {
			getActivity().getActionBar().setTitle(UiUtils.getDisplayNameEnvelopeType(type, getActivity()));
		}
		return v;
	}
	
	/**
	 * Copies the outer keys of thumbs in ascending order. It does nothing when type is null, and
	 * then thumbs is never read.
	 */
	private void initGroups() {
		if (type!=null) {
			groups.clear();
			for (Iterator<String> i = thumbs.keySet().iterator();i.hasNext();) {
				String key = i.next();
				groups.add(key);
			}
		}
	}
	
	/**
	 * Removes every element and rebuilds the stack. For example, thumbs {"G": {"a": c1, "b": c2}}
	 * gives one element for group G with names [a, b] and colours [c1, c2].
	 */
	private void initFields() {
		mainLayout.removeAllViews();
		// Without a type, thumbsByColorName must have been set, and each key becomes one element
		// with its list of colours.
		if (type==null) {
			Iterator<String> i = thumbsByColorName.keySet().iterator();
			while(i.hasNext()) {
				String key = i.next();
				ArrayList<ColorName> cn = thumbsByColorName.get(key);
				EnvelopesGridElement gridELement = new EnvelopesGridElement(getActivity(), key, cn);
				mainLayout.addView(gridELement, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		} else {
			TreeMap<String, ColorName> map;
			for (String group : groups) {
				map = thumbs.get(group);
				Iterator<String> i = map.keySet().iterator();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<ColorName> colorNames = new ArrayList<ColorName>();
				while(i.hasNext()) {				
					String key = i.next();
					names.add(key);
					colorNames.add(map.get(key));
				}
				// names and colorNames are parallel: index i holds a key and its ColorName, in the map's
				// key order.
				EnvelopesGridElement gridELement = new EnvelopesGridElement(getActivity(),names, group, colorNames, getImageIdByType());
				// Type and size are handed to each element along with its data.
				gridELement.setType(type);
				gridELement.setEnvelopeSize(envelopeSize);
				mainLayout.addView(gridELement, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}
	
	
	/**
	 * Maps the type's name to a drawable. Any name other than the five listed gives -1.
	 */
	private int getImageIdByType() {
		return type.getName().equals("A-Style")?R.drawable.plik2:
			type.getName().equals("Baronial")?R.drawable.plik3:
				type.getName().equals("Booklet")?R.drawable.plik4:
					type.getName().equals("Commercial")?R.drawable.plik:
						type.getName().equals("Square")?R.drawable.plik5:-1;
	}

	public TreeMap<String, TreeMap<String, ColorName>> getThumbs() {
		return thumbs;
	}

	public void setThumbs(TreeMap<String, TreeMap<String, ColorName>> thumbs) {
		this.thumbs = thumbs;
	}

	public ArrayList<String> getSizeChoices() {
		return sizeChoices;
	}

	public void setSizeChoices(ArrayList<String> sizeChoices) {
		this.sizeChoices = sizeChoices;
	}

	public EnvelopeType getType() {
		return type;
	}

	public void setType(EnvelopeType type) {
		this.type = type;
	}

	public TreeMap<String, ArrayList<ColorName>> getThumbsByColorName() {
		return thumbsByColorName;
	}

	public void setThumbsByColorName(
			TreeMap<String, ArrayList<ColorName>> thumbsByColorName) {
		this.thumbsByColorName = thumbsByColorName;
	}

	public void setEnvelopeSize(String envelopeSize) {
	    this.envelopeSize = envelopeSize;
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Frees the bitmaps held by the views that initFields built.
        unbindDrawables(mainLayout);
	}
	
	/**
	 * Walks the tree depth-first, recycling and clearing each ImageView's bitmap, then detaches
	 * the children of each ViewGroup. AdapterViews are skipped because they do not support
	 * removeAllViews.
	 */
	private void unbindDrawables(View view) {
	    if (view instanceof ImageView) {
	        ImageView i = (ImageView)view;
	        if (i.getDrawable() != null) {
	           ((BitmapDrawable)i.getDrawable()).getBitmap().recycle();
	           i.setImageDrawable(null);
	        }
	    }
	    if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
	        // Children are visited before removeAllViews detaches them, so every ImageView in the
	        // tree is reached.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	}
}
