/*
 * Builds a two-column grid of color swatch cells under a title, inflating one row view per entry
 * and pairing cells into horizontal layouts whose weight sum is 2. One constructor labels cells
 * from a list of strings and overlays finish and fiber-inclusion images fetched by the image
 * loader and tinted with the cell color; the other labels cells with brand and finish only.
 * Tapping a cell opens a PaperProductFragment through the hosting HomeActivity, first loading the
 * products on a worker thread when the color has none yet. The type and envelope size are read
 * only at tap time, so their setters can run after construction.
 */
package com.quavovex.lib.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.ui.HomeActivity;
import com.quavovex.lib.ui.PaperProductFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * The Activity passed in must be a HomeActivity, because every cell's click handler casts context
 * to it.
 */
public class EnvelopesGridElement extends LinearLayout {

	private LinearLayout mainLayout;

	private ArrayList<String> envelopes;
	private ArrayList<ColorName> colors;
	private EnvelopeType type;
	private String envelopeSize;

	private ImageLoader _imageLoader;

	/**
	 * Kept as an Activity so click handlers can call runOnUiThread and cast it to HomeActivity.
	 */
	private Activity context;

	/**
	 * Drawable resource shown on each cell's image view, or -1 when cells get no overlay.
	 */
	private int imageId;

	/**
	 * envelopes and colors are read in parallel by index. envelopes sets the cell count, so colors
	 * needs at least that many entries or colors.get(i) throws.
	 */
	public EnvelopesGridElement(Activity context,
			ArrayList<String> envelopes, String title,
			ArrayList<ColorName> colors, int imageId) {

		super(context);
		this.context = context;
		this.envelopes = envelopes;
		this.imageId = imageId;
		this.colors = colors;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent; it is attached at the end with explicit MATCH_PARENT params.
		View view = inflater.inflate(R.layout.envelope_grid_element, null);

		TextView titleField = (TextView) view
				.findViewById(R.id.envelopeGridTextview);
		titleField.setText(title);

		mainLayout = (LinearLayout) view
				.findViewById(R.id.envelopeGridMainLayout);
		_imageLoader = ImageLoader.getInstance();

		// The grid is built here, before setType or setEnvelopeSize can run. This still works
		// because those fields are read only inside click handlers.
		initSubfields();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds cells from colors alone; no image loader is fetched, so nothing is loaded over the
	 * network.
	 */
	public EnvelopesGridElement(Activity context, String title,
			ArrayList<ColorName> colors) {
		super(context);

		this.context = context;
		// -1 means no overlay image
		this.imageId = -1;
		this.colors = colors;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.envelope_grid_element, null);

		TextView titleField = (TextView) view
				.findViewById(R.id.envelopeGridTextview);
		titleField.setText(title);

		mainLayout = (LinearLayout) view
				.findViewById(R.id.envelopeGridMainLayout);

		initSubfieldsForColors();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	private void initSubfieldsForColors() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout horizLayout = null;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Weight 1 inside a row with weight sum 2 gives each cell half the width.
		params.weight = 1;

		int size = colors.size();

		for (int i = 0; i < size; i++) {
			final ColorName item = colors.get(i);

			View v = inflater.inflate(R.layout.envelope_grid_row, null);

			TextView text = (TextView) v.findViewById(R.id.envelopeRowText);
			ImageView image = (ImageView) v.findViewById(R.id.envelopeRowImage);
			text.setText(item.getBrand() + "\n" + item.getFinish());

			ColorDrawable color = new ColorDrawable(item.getColor());
			ImageView imageLayout = (ImageView) v
					.findViewById(R.id.envelopeRowImageLayout);
			imageLayout.setBackgroundDrawable(color);

			if (imageId != -1) {
				image.setImageDrawable(getResources().getDrawable(imageId));
				image.setAdjustViewBounds(true);
			}

			boolean toAdd = false;

			// Each even index starts a new row, and toAdd attaches it to mainLayout once. The odd
			// index that follows joins that same row. For example, with 5 colors, rows hold
			// indices 0–1, 2–3 and 4.
			if (i == 0 || i % 2 == 0) {
				horizLayout = new LinearLayout(getContext());
				horizLayout.setWeightSum(2);
				toAdd = true;
			}

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PaperProductFragment fragment = new PaperProductFragment();
					fragment.setProducts(item.getProducts());
					fragment.setName(item);

					((HomeActivity) context)
							.showFragmentAndAddToBackstack(fragment);
				}
			});

			horizLayout.addView(v, params);

			// With an odd count, the last row gets an invisible filler cell so the lone real cell
			// keeps half the width instead of stretching. For example, with size 3, i = 2 starts a
			// row and adds the cell plus the filler.
			if (size % 2 != 0) {
				if (i == size - 1) {
					v = inflater.inflate(R.layout.envelope_grid_row, null);

					TextView text2 = (TextView) v
							.findViewById(R.id.envelopeRowText);
					ImageView image2 = (ImageView) v
							.findViewById(R.id.envelopeRowImage);
					image2.setBackgroundColor(item.getColor());
					text2.setVisibility(View.INVISIBLE);
					image2.setVisibility(View.INVISIBLE);

					horizLayout.addView(v, params);
				}
			}

			if (toAdd) {
				mainLayout.addView(horizLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

	private void initSubfields() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout horizLayout = null;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.weight = 1;

		int size = envelopes.size();

		for (int i = 0; i < size; i++) {
			View v = inflater.inflate(R.layout.envelope_grid_row, null);

			final ColorName item = colors.get(i);

			final GradelineType brand = item.getBrand();

			final Resources resources = getResources();

			TextView text = (TextView) v.findViewById(R.id.envelopeRowText);
			ImageView image = (ImageView) v.findViewById(R.id.envelopeRowImage);
			text.setText(envelopes.get(i));

			final ImageView finishImage = (ImageView) v
					.findViewById(R.id.envelopeRowFinish);
			final ImageView inclusion = (ImageView) v
					.findViewById(R.id.envelopeRowInclusion);
			boolean hasFinish = false;

			// A value below 40 marks a dark color. That flag picks the image URL variant and uses
			// SCREEN blending instead of MULTIPLY, so overlay textures lighten a dark base rather
			// than darkening it further.
			final boolean isLowLValue = (item.getlValue() < 40);
			// The inclusion overlay is requested only when the color has a non-empty fiber
			// inclusion; otherwise that image view keeps its layout default.
			if (item.getFiberInclusion() != null
					&& !item.getFiberInclusion().equals("")) {
				String inclusionUrl = brand.getInclusionUrl(getContext(),
						item.getFinish(), isLowLValue, false);
				_imageLoader.displayImage(inclusionUrl, inclusion, null,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								Drawable bmp = new BitmapDrawable(resources,
										loadedImage);
								// Mutating keeps the color filter on this drawable's own state so
								// it does not spread to other drawables sharing that state.
								bmp.mutate();
								if (isLowLValue)
									bmp.setColorFilter(item.getColor(),
											PorterDuff.Mode.SCREEN);
								else
									bmp.setColorFilter(item.getColor(),
											PorterDuff.Mode.MULTIPLY);
								inclusion.setImageDrawable(bmp);
							}
						});
			}

			// The finish overlay needs both a non-empty finish and a brand, since the URL comes
			// from the brand.
			if (item.getFinish()!=null&&!item.getFinish().equals("")&&brand!=null) {
				String lowFinishUrl = brand.getFinishUrl(context,
						item.getFinish(), isLowLValue, false);
				_imageLoader.displayImage(lowFinishUrl, finishImage, null,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								Drawable bmp = new BitmapDrawable(resources,
										loadedImage);
								bmp.mutate();
								if (isLowLValue)
									bmp.setColorFilter(item.getColor(),
											PorterDuff.Mode.SCREEN);
								else
									bmp.setColorFilter(item.getColor(),
											PorterDuff.Mode.MULTIPLY);
								finishImage.setImageDrawable(bmp);

							}
						});
			}

			if (!hasFinish) {
				// The solid cell color is set as the image background, so the loaded overlays and
				// the optional imageId drawable appear above it.
				ColorDrawable color = new ColorDrawable(item.getColor());
				image.setBackgroundDrawable(color);
			}

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// If products are already attached to the color, the fragment opens at once.
					// Otherwise a progress dialog covers a background load.
					if (item.getProducts() != null
							&& item.getProducts().size() > 0) {
						PaperProductFragment fragment = new PaperProductFragment();
						fragment.setType(1);
						// The envelope size and type are read at tap time; a null type leaves the
						// envelope-type filter unset.
						fragment.setFilterEnvSize(envelopeSize);
						if (type != null)
							fragment.setFilterEnvType(type.getName());
						fragment.setProducts(item.getProducts());
						fragment.setName(item);
						((HomeActivity) context)
								.showFragmentAndAddToBackstack(fragment);
					} else {
						((HomeActivity) context).showProgresDialog();

						// load the products in the background, then open the fragment
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The database load runs off the main thread. The fragment then
								// receives item.getProducts() once this call returns.
								NeenahCabinetApp.getApplication()
										.getDatabaseHelper()
										.loadColorNameProducts(item);

								// The dialog and fragment transaction are touched only back on the
								// UI thread, because Android views must not be changed from the
								// worker thread.
								context.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										((HomeActivity) context)
												.cancelProgresDialog();
										PaperProductFragment fragment = new PaperProductFragment();
										fragment.setType(1);
										fragment.setFilterEnvSize(envelopeSize);
										if (type != null)
											fragment.setFilterEnvType(type
													.getName());
										fragment.setProducts(item.getProducts());
										fragment.setName(item);

										((HomeActivity) context)
												.showFragmentAndAddToBackstack(fragment);
									}
								});

							}
						}).start();
					}
				}
			});

			// Applied after the base color so every cell shows the same overlay drawable when one
			// was given.
			if (imageId != -1) {
				image.setImageDrawable(getResources().getDrawable(imageId));
				image.setAdjustViewBounds(true);
			}

			boolean toAdd = false;

			if (i == 0 || i % 2 == 0) {
				horizLayout = new LinearLayout(getContext());
				horizLayout.setWeightSum(2);
				toAdd = true;
			}

			horizLayout.addView(v, params);

			if (size % 2 != 0) {
				if (i == size - 1) {
					v = inflater.inflate(R.layout.envelope_grid_row, null);

					TextView text2 = (TextView) v
							.findViewById(R.id.envelopeRowText);
					ImageView image2 = (ImageView) v
							.findViewById(R.id.envelopeRowImage);
					// Unlike the color-only filler, this one sets no background; only its text and
					// image are hidden, and the cell itself still takes its half-width slot.
					text2.setVisibility(View.INVISIBLE);
					image2.setVisibility(View.INVISIBLE);

					horizLayout.addView(v, params);
				}
			}

			if (toAdd) {
				mainLayout.addView(horizLayout, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

	/**
	 * Only stores the list. The grid was already built in the constructor, so cells are not
	 * rebuilt from the new colors.
	 */
	public void setColors(ArrayList<ColorName> colors) {
		this.colors = colors;
	}

	public EnvelopeType getType() {
		return type;
	}

	/**
	 * Takes effect on the next tap, since click handlers read the field then; null means no
	 * envelope-type filter.
	 */
	public void setType(EnvelopeType type) {
		this.type = type;
	}

	public String getEnvelopeSize() {
		return envelopeSize;
	}

	/**
	 * Passed to each opened fragment as its envelope size filter on the next tap.
	 */
	public void setEnvelopeSize(String envelopeSize) {
		this.envelopeSize = envelopeSize;
	}

}
