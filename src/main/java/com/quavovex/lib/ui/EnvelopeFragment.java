/*
 * Shows a menu of five envelope categories and, when one is tapped, loads that category's sizes
 * from the database on a background thread before opening the next screen on the UI thread. The
 * screen has three modes, chosen by whether setFilter and setColorName were called before the
 * fragment was created. In plain browsing the bottom tab bar stays visible. In filter editing the
 * action bar is hidden, a save, cancel and clear bar is shown, and the chosen sizes are written
 * back into the shared Filter. In colour browsing the action bar title is replaced and then
 * restored in onDestroy.
 */
package com.quavovex.lib.ui;

import android.os.Bundle;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.data.Filter;
import com.quavovex.lib.log.Omniture;

import java.util.ArrayList;

/**
 * A single OnClickListener serves every button. onClick tells them apart by comparing the clicked
 * view with the stored references, so each field must be assigned in onCreateView before any click
 * arrives.
 */
public class EnvelopeFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout commercialButton;
    private RelativeLayout astyleButton;
    private RelativeLayout baronialButton;
    private RelativeLayout bookletButton;
    private RelativeLayout squareButton;
    private Button         colorFamiliesButton;
    private Button         envelopesButton;
    /**
     * When non-null, the fragment is in colour mode. It is also passed on to the sizes dialog, so
     * a later size choice can narrow to this colour's products.
     */
    private ColorName      colorName;
    /**
     * Captured in onCreateView in colour mode just before the title is overwritten, so onDestroy
     * can put it back.
     */
    private String         oldTitle;
    /**
     * Read only in colour mode: true shows the colour's name as the title, and false blanks it.
     */
    private boolean        setTitle;
    private Button         cancelButton;
    private Button         clearButton;
    private Button         saveButton;
    /**
     * When non-null and colorName is null, the fragment is in filter mode. Clear and the size
     * checklist both edit this object's envelope-size list.
     */
    private Filter         filter;
    private ViewGroup      bottomEnvelopeslayout;
    private ViewGroup      bottomSaveButtonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HomeActivity) getActivity()).setTopMostFragment(this);
        // The analytics channel depends on filter at creation time, so setFilter has to be called
        // before this fragment's onCreate runs, or filter mode is logged under the envelopes
        // channel.
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_ENVELOPES_TYPES, filter == null ? Omniture.CHANNEL_ENVELOPES : Omniture.CHANNEL_FILTER, null);
    }
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.envelopes_fragment, container,false);
        commercialButton = (RelativeLayout) v.findViewById(R.id.envelopesCommercialButton);
        commercialButton.setOnClickListener(this);
        astyleButton = (RelativeLayout) v.findViewById(R.id.envelopesAstyleButton);
        astyleButton.setOnClickListener(this);
        baronialButton = (RelativeLayout) v.findViewById(R.id.envelopesBaronialButton);
        baronialButton.setOnClickListener(this);
        bookletButton = (RelativeLayout) v.findViewById(R.id.envelopesBookletButton);
        bookletButton.setOnClickListener(this);
        squareButton = (RelativeLayout) v.findViewById(R.id.envelopesSquareButton);
        squareButton.setOnClickListener(this);
        colorFamiliesButton = (Button) v.findViewById(R.id.homeColorFamiliesText);
        colorFamiliesButton.setOnClickListener(this);
        envelopesButton = (Button) v.findViewById(R.id.homeEnvelopesText);
        // Marks the envelopes tab as selected, because this screen is that tab.
        envelopesButton.setSelected(true);
        envelopesButton.setOnClickListener(this);
        cancelButton= (Button) v.findViewById(R.id.genericListCancel);
        cancelButton.setOnClickListener(this);
        clearButton = (Button) v.findViewById(R.id.genericListClear);
        clearButton.setOnClickListener(this);
        saveButton= (Button) v.findViewById(R.id.genericListSave);
        saveButton.setOnClickListener(this);
        bottomEnvelopeslayout = (ViewGroup) v.findViewById(R.id.envelopeBottomLayout);
        bottomSaveButtonLayout = (ViewGroup) v.findViewById(R.id.envelopesSaveBottomLayout);
        // With neither filter nor colorName set, the fragment is in plain mode and only the title
        // changes. Any other combination hides the tab bar.
        if (filter==null && colorName == null) {
            getActivity().getActionBar().setTitle(getString(R.string.text_envelopes));
        } else {
        	// INVISIBLE rather than GONE keeps the bar's space in the layout.
        	bottomEnvelopeslayout.setVisibility(View.INVISIBLE);
        	if (colorName == null) {
        		
        		bottomSaveButtonLayout.setVisibility(View.VISIBLE);
        		// Filter mode shows the layout's own title in place of the hidden action bar, and
        		// onDestroy shows the action bar again.
        		getActivity().getActionBar().hide();
        		v.findViewById(R.id.envelopesTitle).setVisibility(View.VISIBLE);
        	} else {
        		bottomSaveButtonLayout.setVisibility(View.GONE);
        		// The title is saved before either branch below overwrites it.
        		oldTitle = getActivity().getActionBar().getTitle().toString();
            	if (setTitle) {
            		getActivity().getActionBar().setTitle(colorName.getName());
            	} else {
            		getActivity().getActionBar().setTitle("");
            	}
        	}
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // colorName is checked first, as in onCreateView. When both are set, colour mode wins and
        // the action bar was never hidden, so only the title needs restoring.
        if (colorName != null) {
            getActivity().getActionBar().setTitle(oldTitle);
        } else if (filter!=null) {
        	getActivity().getActionBar().show();
        }
    }
    
    public void onClick(View v) {
        // Save and cancel both just go back. Changes already made by clear or by the size
        // checklist's save action stay in filter either way.
        if (v == saveButton) {
        	((HomeActivity) getActivity()).onBackPressed();
        } else if (v == cancelButton) {
        	((HomeActivity) getActivity()).onBackPressed();
        } else if (v == clearButton) {
        	// Empties the filter's size list in place rather than replacing the list object.
        	filter.getEnvelopeSizes().clear();
        } else {
        	// The remaining cases either switch tabs or open a category's sizes.
        	HomeActivity curActivity = (HomeActivity) getActivity();
        	if (v == colorFamiliesButton) {
        		ColorFamiliyFragment newFragment = new ColorFamiliyFragment();
        		curActivity.showFragment(newFragment);
        		Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_COLOR_FAMILIES, Omniture.CHANNEL_COLOR_FAMILIES, null);
        	} else if (v == envelopesButton) {
        		// A fresh instance has no filter or colour, so tapping this tab always returns to
        		// plain browsing.
        		EnvelopeFragment newFragment = new EnvelopeFragment();
        		curActivity.showFragment(newFragment);
        	} else {
        		// type stays null when the clicked view is none of the five categories, and then
        		// nothing further happens.
        		EnvelopeType type = null;
        		String selectAll = "";
        		if (v == astyleButton) {
        			type = EnvelopeType.A_STYLE;
        			selectAll = getString(R.string.text_select_all_a_style_sizes);
        		} else if (v == baronialButton) {
        			type = EnvelopeType.BARONIAL;
        			selectAll = getString(R.string.text_select_all_baronial_sizes);
        		} else if (v == bookletButton) {
        			type = EnvelopeType.BOOKLET;
        			selectAll = getString(R.string.text_select_all_booklet_sizes);
        		} else if (v == commercialButton) {
        			type = EnvelopeType.COMMERCIAL;
        			selectAll = getString(R.string.text_select_all_commercial_sizes);
        		} else if (v == squareButton) {
        			type = EnvelopeType.SQUARE;
        			selectAll = getString(R.string.text_select_all_square_sizes);
        		}
        		if (type != null) {
        			// Final copies let the anonymous Runnables below capture these values.
        			final EnvelopeType fType = type;
        			((HomeActivity) getActivity()).showProgresDialog();
        			final String fSelectAll = selectAll;
        			// Taken while attached: the user may leave before the query returns.
        			final Activity activity = getActivity();
        			// The size query runs off the main thread, and its result is handed back
        			// through runOnUiThread.
        			Thread createListThread = new Thread(new Runnable() {
        				public void run() {
        					// The query uses the application's shared database helper.
        					final ArrayList<String> envelopeSizes = UiUtils.getEnvelopeSizes(fType, NeenahCabinetApp.getApplication().getDatabaseHelper());
        					// The captured activity is used here, because getActivity may already
        					// return null by the time the query finishes.
        					activity.runOnUiThread(new Runnable() {

        						@Override
        						public void run() {
        							// Nothing to show once the user has left this screen.
        							if (getActivity() == null) {
        								return;
        							}
        							// In filter mode, the sizes appear as a checklist, pre-checked
        							// with the sizes already in the filter.
        							if (filter != null) {
        								final GenericListFragment envelopeFragment = new GenericListFragment();
        								envelopeFragment.setSelectAllText(fSelectAll);
        								envelopeFragment.setTitle(getString(R.string.text_envelope_sizes));
        								envelopeFragment.setElements(envelopeSizes, null);
        								envelopeFragment.setCheckedItems(filter.getEnvelopeSizes());
        								// Runs when the checklist is saved, and replaces the
        								// filter's sizes with whatever is checked at that moment.
        								Runnable r = new Runnable() {
        									
        									@Override
        									public void run() {
        										ArrayList<String> selectedSizes = envelopeFragment.getCheckedItems();
        										filter.setEnvelopeSizes(selectedSizes);
        									}
        								};
        								envelopeFragment.setSaveAction(r);
        								((HomeActivity) getActivity()).showFragmentAndAddToBackstack(envelopeFragment);
        								((HomeActivity) getActivity()).cancelProgresDialog();
        								Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_ENVELOPES_SIZES, Omniture.CHANNEL_FILTER, null);
        							} else {
        								// Outside filter mode, the sizes appear in a dialog, which
        								// then opens either the colour's products or the
        								// thumbnails for the chosen size.
        								EnvelopeSizesFragment f = new EnvelopeSizesFragment();
        								f.setElements(envelopeSizes);
        								f.setEnvelopeType(fType);
        								if (colorName!=null) {
        									f.setColorName(colorName);
        								}
        								f.setTitle(getString(R.string.text_envelope_sizes));
        								((HomeActivity) getActivity()).showDialog(f);
        								((HomeActivity) getActivity()).cancelProgresDialog();
        							}
        						}
        					});
        				}
        			});
        			createListThread.start();
        		}
        	}
        }
    }
	
	/**
	 * Returns the filter being edited, or null outside filter mode.
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * Must be called before the fragment is created, because onCreate and onCreateView read it.
	 */
	public void setFilter(Filter filter) {
		this.filter = filter;
	}

    /**
     * Must be set before onCreateView, which chooses the mode and the title from it.
     */
    public void setColorName(ColorName colorName) {
        this.colorName = colorName;
    }
    
    /**
     * Only has an effect together with setColorName, and likewise must be set before onCreateView.
     */
    public void setSetTitle(boolean setTitle) {
        this.setTitle = setTitle;
    }

    
}
