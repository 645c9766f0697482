/*
 * Shows the color family chooser with two tabs, and opens a waterfall list of colors for the
 * family the user taps. All thirteen buttons wired in onCreateView go to the single onClick. It
 * compares the view against the two stored tab buttons first and otherwise maps the view id to a
 * ColorFamilyType. The chosen family is loaded from the database on a plain background thread
 * while a progress dialog shows. The result comes back on the UI thread to a GradelineFragment
 * pushed onto the back stack, and the host must be a HomeActivity, since every call to it casts
 * getActivity().
 */
package com.quavovex.lib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorFamilyType;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.log.Omniture;

import java.util.TreeMap;

public class ColorFamiliyFragment extends Fragment implements View.OnClickListener {

	private Button colorFamiliesButton;
	private Button envelopesButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration with the host follows the base call, so the host records this fragment as
		// its top-most one.
		super.onCreate(savedInstanceState);
		((HomeActivity) getActivity()).setTopMostFragment(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.color_families_fragment,
				container, false);

		// color buttons.
		fragmentView.findViewById(R.id.colorfBlueButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorfDuplexesButton)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.colorfGraysButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorfGreensButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorfPearlizedButton)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.colorfRedsButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorfTranslucentButton)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.colorfWhitesButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorfYellowsButton).setOnClickListener(
				this);
		fragmentView.findViewById(R.id.colorFNaturalBrownsButton)
				.setOnClickListener(this);
		fragmentView.findViewById(R.id.colorfPurplesButton).setOnClickListener(
				this);

		colorFamiliesButton = (Button) fragmentView.findViewById(R.id.homeColorFamiliesText);
		// The color families tab is shown selected because this screen is that tab.
		colorFamiliesButton.setSelected(true);
		colorFamiliesButton.setOnClickListener(this);

		envelopesButton = (Button) fragmentView.findViewById(R.id.homeEnvelopesText);
		envelopesButton.setOnClickListener(this);

		getActivity().getActionBar().setTitle(
				getString(R.string.text_color_families));
		return fragmentView;
	}

	@Override
	public void onClick(View v) {
		// Tapping the already active tab replaces this screen with a fresh copy and logs a page
		// view; the envelopes tab swaps screens without tracking.
		if (v == colorFamiliesButton) {
			ColorFamiliyFragment fragment = new ColorFamiliyFragment();
			((HomeActivity) getActivity()).showFragment(fragment);			
			Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_COLOR_FAMILIES, Omniture.CHANNEL_COLOR_FAMILIES, null);
		} else if (v == envelopesButton) {
			EnvelopeFragment fragment = new EnvelopeFragment();
			((HomeActivity) getActivity()).showFragment(fragment);
		} else {
			ColorFamilyType type = null;
			int id = v.getId();
			// An id matching none of the eleven color buttons leaves type null, and that null is
			// still passed to the query and to the display-name lookup.
			if (id == R.id.colorfBlueButton) {
				type = ColorFamilyType.BLUE;
			} else if (id == R.id.colorfDuplexesButton) {
				type = ColorFamilyType.DUPLEXES;
			} else if (id == R.id.colorfGraysButton) {
				type = ColorFamilyType.GRAY_BLACKS;
			} else if (id == R.id.colorfGreensButton) {
				type = ColorFamilyType.GREEN;
			} else if (id == R.id.colorfPearlizedButton) {
				type = ColorFamilyType.PEARLIZED;
			} else if (id == R.id.colorfRedsButton) {
				type = ColorFamilyType.RED;
			} else if (id == R.id.colorfTranslucentButton) {
				type = ColorFamilyType.TRANSLUCENT;
			} else if (id == R.id.colorfWhitesButton) {
				type = ColorFamilyType.WHITE;
			} else if (id == R.id.colorfYellowsButton) {
				type = ColorFamilyType.YELLOW;
			} else if (id == R.id.colorFNaturalBrownsButton) {
				type = ColorFamilyType.NATURAL_BROWN;
			} else if (id == R.id.colorfPurplesButton) {
				type = ColorFamilyType.PURPLE_BURG;
			}
			((HomeActivity) getActivity()).showProgresDialog();
			// Copied into a final local so the anonymous Runnables can read it.
			final ColorFamilyType fType = type;
			// Taken while attached: the user may leave before the query returns.
			final Activity activity = getActivity();
			new Thread(new Runnable() {
				@Override
				public void run() { // background thread.
					// Runs off the UI thread so the database query does not block the screen; the
					// result maps strings to inner maps of ColorName, both sorted by key.
					final TreeMap<String, TreeMap<String, ColorName>> thumbnails = 
							NeenahCabinetApp.getApplication()
							.getDatabaseHelper()
							.loadColorNamesByColorFamily(fType);
					// The captured activity is used here because getActivity() may already be null
					// if the fragment was detached during the query.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() { // ui thread
							// Nothing to show once the user has left this screen.
							if (getActivity() == null) {
								return;
							}
							// The waterfall fragment gets its data and title before it is shown,
							// and it goes on the back stack so Back returns to this chooser.
							GradelineFragment fragment = new GradelineFragment();
							fragment.setElements(thumbnails);
							fragment.setName(UiUtils.getDisplayNameColFamily(fType,
									ColorFamiliyFragment.this.getActivity()));
							((HomeActivity) ColorFamiliyFragment.this.getActivity())
									.showFragmentAndAddToBackstack(fragment);
							((HomeActivity) ColorFamiliyFragment.this.getActivity())
									.cancelProgresDialog();
							// The waterfall page view is logged only after the new screen is shown
							// and the dialog is dismissed.
							Omniture.getInstance(ColorFamiliyFragment.this.getActivity()).trackPage(Omniture.PAGE_WATERFALL, Omniture.CHANNEL_COLOR_FAMILIES, null);
						}
					});
				}
			}).start();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
