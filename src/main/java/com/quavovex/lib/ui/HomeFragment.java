/*
 * Shows the home screen: a grid of gradeline cells read from the application's database helper,
 * plus a search button and two text links that hand navigation to HomeActivity. onCreate loads the
 * list and registers a local broadcast receiver; when an update broadcast carries the brands flag,
 * the receiver reloads the list, empties the cell cache and refreshes the grid. onDestroy
 * unregisters that receiver. Tapping a cell's image shows a progress dialog, builds a
 * GradelineFragment on a worker thread, then shows it on the UI thread with a back stack entry.
 * onProductsUpdate closes the dialog.
 */
package com.quavovex.lib.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.log.Omniture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener, Updatable {

	private static final String TAG = "HomeFragment";
	/**
	 * Set in onCreate and replaced by the update receiver; the adapter reads its size and items
	 * directly, and the whole list is handed to each detail fragment.
	 */
	private List<GradelineType> _gradelines;

	private TextView envelopesText;
	private TextView colorFamiliesText;

	private Button searchByButton;
	private GridView grid;

	private GradeLineAdapter adapter;

	private ImageLoader _imageLoader;
	private static final String IMAGE_CACHE_DIR = "thumbs";

	/**
	 * Keyed by gradeline name and replaced with a new map in every onCreate. A cell is built once
	 * per name and then returned for every position with that name. It is emptied for each new grid
	 * and before each refresh, so a cell never belongs to an old grid or shows old data.
	 */
	private Map<String, View> cellCache;
	
	private BroadcastReceiver _brGradelinesUpdated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_brGradelinesUpdated = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Defaults to false, so broadcasts on this action that lack the key, such as plain
				// progress updates, leave the grid alone.
				boolean gradelinesUpdated = intent.getBooleanExtra(NeenahCabinetApp.KEY_UPDATE_BRANDS, false);
				if (!gradelinesUpdated) {
					return;
				}
				
				_gradelines = NeenahCabinetApp.getApplication().getDatabaseHelper().getGradelineTypes(getActivity());
				// Cleared before the adapter is notified, so getView inflates fresh cells with the
				// reloaded names and images instead of returning cached ones.
				cellCache.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		
		// Registered on the application context's manager, the same instance onDestroy uses to
		// unregister.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(_brGradelinesUpdated, new IntentFilter(NeenahCabinetApp.ACTION_UPDATE));
		
		((HomeActivity) getActivity()).setTopMostFragment(this);

		// Loaded here, before onCreateView attaches the adapter, because getCount reads this list
		// at once.
		_gradelines = NeenahCabinetApp.getApplication().getDatabaseHelper().getGradelineTypes(getActivity());

		UiUtils.getEnvironmentSpecifications(getActivity());

		_imageLoader = ImageLoader.getInstance();
		cellCache = new HashMap<String, View>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Not attached to the container; the fragment manager adds the returned view itself.
		View fragmentView = inflater.inflate(R.layout.home_fragment, container, false);

		grid = (GridView) fragmentView.findViewById(R.id.homeGrid);
		cellCache.clear();
		// The adapter keeps this application context to resolve each gradeline's image URL.
		adapter = new GradeLineAdapter(getActivity().getApplicationContext());
		grid.setAdapter(adapter);

		searchByButton = (Button) fragmentView.findViewById(R.id.homeSearchButton);
		searchByButton.setOnClickListener(this);

		colorFamiliesText = (TextView) fragmentView.findViewById(R.id.homeColorFamiliesText);
		colorFamiliesText.setOnClickListener(this);

		envelopesText = (TextView) fragmentView.findViewById(R.id.homeEnvelopesText);
		envelopesText.setOnClickListener(this);

		setTitle();
		return fragmentView;
	}

	/**
	 * onPause turns the logo off and the title back on, so these flags apply only while this
	 * fragment is in front.
	 */
	private void setTitle() {
		getActivity().getActionBar().show();
		getActivity().getActionBar().setDisplayShowTitleEnabled(false);
		getActivity().getActionBar().setDisplayUseLogoEnabled(true);
	}

	/**
	 * Matches the clicked view by identity against the fields set in onCreateView; only the color
	 * families link also records a tracked page.
	 */
	public void onClick(View v) {
		if (v == envelopesText) {
			EnvelopeFragment fragment = new EnvelopeFragment();
			((HomeActivity) getActivity()).showFragment(fragment);
		} else if (v == colorFamiliesText) {
			ColorFamiliyFragment fragment = new ColorFamiliyFragment();
			((HomeActivity) getActivity()).showFragment(fragment);
			Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_COLOR_FAMILIES, Omniture.CHANNEL_COLOR_FAMILIES,
					null);
		} else if (v == searchByButton) {
			((HomeActivity) getActivity()).handleSearchClick();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setTitle();
		// onPause turns home-as-up back on for the screens shown after this one.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
		
		// Every resume drops all cached cells, so each visible cell is inflated and its image
		// requested again.
		cellCache.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setDisplayUseLogoEnabled(false);
		getActivity().getActionBar().setDisplayShowTitleEnabled(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(_brGradelinesUpdated);
		
	}

	/**
	 * Serves gradelines by position from _gradelines; the item id is simply the position.
	 */
	class GradeLineAdapter extends BaseAdapter {
		private Context _context;
		private FrameLayout.LayoutParams _imageViewLayoutParams;

		public GradeLineAdapter(Context context) {
			// Each cell image is a square half the screen wide, for example 540 by 540 pixels on a
			// 1080-pixel-wide screen.
			int w = getResources().getDisplayMetrics().widthPixels / 2;
			_imageViewLayoutParams = new FrameLayout.LayoutParams(w, w);
			this._context = context;
		}

		@Override
		public int getCount() {
			return _gradelines.size();
		}

		@Override
		public Object getItem(int pos) {
			return _gradelines.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = null;

			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final GradelineType gr = _gradelines.get(position);
			ViewHolder viewHolder;

			// cells are cached per gradeline name; convertView is not reused
			cell = cellCache.get(gr.getName());
			if (cell == null) {
				Log.d(TAG, "Loading fragment for " + gr.toString());
				// Inflated with no parent, so the grid supplies the layout params for the cell's
				// root view.
				cell = inflater.inflate(R.layout.home_detail_row, null);
				
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) cell.findViewById(R.id.homeRowImage);
				viewHolder.image.setLayoutParams(_imageViewLayoutParams);
				viewHolder.textView = (TextView) cell.findViewById(R.id.homeRowTitle);

				final WeakReference<ViewHolder> refHolder = new WeakReference<ViewHolder>(viewHolder);
				cell.setTag(refHolder);
				
				// The display name is parsed as HTML, so markup in it renders as styled text.
				viewHolder.textView.setText(Html.fromHtml(gr.getDisplayName()));

				// If getImageUrl returns null or throws Resources.NotFoundException, the cell
				// keeps its title and shows no image.
				try {
					String imageUrl = gr.getImageUrl(_context);
					
					if (imageUrl != null) {
						Log.d(TAG, "Loading image for " + gr.toString() + " with " + imageUrl);
						// The image loader fetches and sets the bitmap asynchronously; the cell is
						// returned before it arrives.
						_imageLoader.displayImage(imageUrl, viewHolder.image);
					} else {
						System.out.println("Error: " + gr.getName());
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				
				// The dialog shown here is closed by onProductsUpdate; this listener does not
				// close it.
				viewHolder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((HomeActivity) getActivity()).showProgresDialog();
						// Taken while attached: the user may leave before the thread runs.
						final Activity activity = getActivity();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final GradelineFragment detailedFragment = new GradelineFragment();
								detailedFragment.setGradeline(gr);
								detailedFragment.setGradelines(_gradelines);
								
								activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// getActivity returns null once the fragment is detached,
										// so the detail fragment is dropped if the user has
										// already left.
										if (getActivity() == null) {
											return;
										}
										((HomeActivity)getActivity()).showFragmentAndAddToBackstack(detailedFragment);		
									}
									
								});
								
								// Runs on the worker thread with the captured activity, after the
								// UI work is posted and whether or not the fragment is still
								// attached.
								Omniture.getInstance(activity).trackPage(Omniture.PAGE_WATERFALL, null, null);
							}
						}).start();
					}
				});
				// Stored only after the cell is fully set up, so a cache hit always returns a cell
				// with its text, image request and click listener in place.
				cellCache.put(gr.getName(), cell);
			}
			return cell;
		}
	}

	/**
	 * Static, so it holds no reference to the fragment.
	 */
	static class ViewHolder {
		ImageView image;
		TextView textView;
	}

	/**
	 * Called through Updatable; it may arrive after detach, so the activity is checked for null
	 * first.
	 */
	public void onProductsUpdate() {
		if (getActivity() != null) {
			((HomeActivity) getActivity()).cancelProgresDialog();
		}
	}

	public void onAvailabilityUpdate() {
	}
}
