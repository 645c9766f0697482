/*
 * Shows colour names in one list split into groups. The elements map goes from a group key to its
 * colour names. initRows flattens it into rows, with each header String followed by its ColorName
 * entries, and GradelineAdapter draws headers and colours as two view types. Callers set the data
 * through setGradeline, or setElements and setName, before the view is created, because
 * onCreateView builds the rows once. Tapping a colour opens PaperProductFragment with its
 * products. The heart area toggles the favourite, and the envelope area opens EnvelopeFragment.
 */
package com.quavovex.lib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.GradelineType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The "waterfall": colour names grouped under a header per outer key. Reached from a brand on the home
 * grid (grouped by finish), from a colour family (grouped by finish) or from search results (grouped by
 * brand). The sort dialog narrows the rows to one finish and one weight.
 */
public class GradelineFragment extends SortFragment implements AdapterView.OnItemClickListener {

	private List<GradelineType> gradelines;
	/**
	 * The outer key is the header text, either a finish or a brand. Being TreeMaps, rows come out
	 * sorted by group and then by inner key.
	 */
	private TreeMap<String, TreeMap<String, ColorName>> elements;
	private String name;
	/**
	 * When true, the sort action stays hidden while this fragment is resumed.
	 */
	private boolean disableSort;
	// -1 while no result count is given
	private int allSize = -1;

	// "" means any finish or weight
	private String sortFinish = "";
	private String sortWeight = "";

	// a row is either a group header (String) or a ColorName
	private ArrayList<Object> rows = new ArrayList<Object>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.gradeline_fragment, container, false);

		// Rows are built from the sort values stored at this moment. When no colour passes, the
		// empty text is made visible.
		initRows();
		ListView list = (ListView) fragmentView.findViewById(R.id.gradelineList);
		list.setAdapter(new GradelineAdapter());
		list.setOnItemClickListener(this);
		fragmentView.findViewById(R.id.gradelineEmptyText).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);

		getActivity().getActionBar().setTitle(getTitle());
		((HomeActivity) getActivity()).cancelProgresDialog();
		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sort action is shown on resume and hidden on pause, so it only appears while this
		// fragment is in front.
		setSortVisible(!disableSort);
	}

	@Override
	public void onPause() {
		super.onPause();
		setSortVisible(false);
	}

	/**
	 * Fills the rows from the elements: a header for each group that keeps at least one colour after the
	 * sort's finish and weight.
	 */
	private void initRows() {
		// Clearing first lets the method run again without duplicating rows. With no elements, the
		// list stays empty.
		rows.clear();
		if (elements == null) {
			return;
		}
		for (String group : elements.keySet()) {
			// A header is added just before its group's first matching colour, so a group with no
			// matches gets no header. Example: groups A{x,y} and B{z}, where only y matches, give
			// the rows [A, y].
			boolean headerAdded = false;
			for (ColorName colorName : elements.get(group).values()) {
				if (!matchesSort(colorName)) {
					continue;
				}
				if (!headerAdded) {
					rows.add(group);
					headerAdded = true;
				}
				rows.add(colorName);
			}
		}
	}

	private boolean matchesSort(ColorName colorName) {
		// An empty sort value matches everything. A set finish must equal the colour's finish
		// exactly. A set weight must be a key of the colour's weights map, so a colour with no
		// weights fails any weight filter.
		if (!"".equals(sortFinish) && !sortFinish.equals(colorName.getFinish())) {
			return false;
		}
		return "".equals(sortWeight) || (colorName.getWeights() != null && colorName.getWeights().containsKey(sortWeight));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are disabled in the adapter, and this check also makes a header position do
		// nothing.
		Object row = rows.get(position);
		if (row instanceof ColorName) {
			ColorName colorName = (ColorName) row;
			PaperProductFragment fragment = new PaperProductFragment();
			fragment.setProducts(colorName.getProducts());
			fragment.setName(colorName);
			((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
		}
	}

	class GradelineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycled header TextViews and inflated colour rows apart, so the
			// convertView casts in getView hold.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof ColorName ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only colour rows (type 0) can be clicked.
			return getItemViewType(position) == 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (!(row instanceof ColorName)) {
				TextView header = (TextView) convertView;
				if (header == null) {
					header = new TextView(getActivity());
					// 8 dp turned into pixels; at density 2.0 this is 16 px.
					int padding = (int) (8 * getResources().getDisplayMetrics().density);
					header.setPadding(padding, padding, padding, padding);
					header.setBackgroundColor(Color.DKGRAY);
					header.setTextColor(Color.WHITE);
				}
				header.setText((String) row);
				return header;
			}
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.gradeline_detail_row, null);
			}
			bindRow(v, (ColorName) row);
			return v;
		}
	}

	private void bindRow(View v, final ColorName item) {
		TextView title = (TextView) v.findViewById(R.id.gradelineRowTitle);
		TextView subtitle = (TextView) v.findViewById(R.id.gradelineRowSubtitle);
		TextView subtext = (TextView) v.findViewById(R.id.gradelineRowSubText);
		title.setText(item.getName());
		subtitle.setText(UiUtils.getSubtitleText(item));
		// the finish when the rows are grouped by brand, the brand when they are grouped by finish
		boolean byFinish = elements.containsKey(item.getFinish());
		subtext.setText(byFinish && item.getBrand() != null ? item.getBrand().getDisplayName() : item.getFinish());

		// An L value below 40 counts as dark: the text turns white, and the textures use SCREEN
		// instead of MULTIPLY. For duplex colours, the subtitle, subtext and second textures
		// follow getlValue2, and the title follows the first value.
		boolean isLowLValue = item.getlValue() < 40;
		boolean isLowLValue2 = item.isDuplex() ? item.getlValue2() < 40 : isLowLValue;
		title.setTextColor(isLowLValue ? Color.WHITE : Color.BLACK);
		subtitle.setTextColor(isLowLValue2 ? Color.WHITE : Color.BLACK);
		subtext.setTextColor(isLowLValue2 ? Color.WHITE : Color.BLACK);

		v.findViewById(R.id.gradelineRowBckgLayout).setBackgroundColor(item.getColor());
		// A colour that is not duplex paints both halves of the row the same.
		v.findViewById(R.id.gradelineRowSecondBckg).setBackgroundColor(item.isDuplex() ? item.getColor2() : item.getColor());

		Resources res = getResources();
		int color2 = item.isDuplex() ? item.getColor2() : item.getColor();
		((ImageView) v.findViewById(R.id.gradelineRowFinish)).setImageDrawable(tintedTexture(res,
				UiUtils.getFinishResIdSmall(item.getFinish(), isLowLValue, item.getBrand()), item.getColor(), isLowLValue, 0));
		((ImageView) v.findViewById(R.id.gradelineRowFinishSecond)).setImageDrawable(tintedTexture(res,
				UiUtils.getFinishResIdSmall(item.getFinish(), isLowLValue2, item.getBrand()), color2, isLowLValue2, 0));
		((ImageView) v.findViewById(R.id.gradelineRowInclusion)).setImageDrawable(tintedTexture(res,
				UiUtils.getInclusionResIdSmall(item.getFiberInclusion(), isLowLValue), item.getColor(), isLowLValue, 0));
		((ImageView) v.findViewById(R.id.gradelineRowInclusionSecond)).setImageDrawable(tintedTexture(res,
				UiUtils.getInclusionResIdSmall(item.getFiberInclusion(), isLowLValue2), color2, isLowLValue2, 0));

		UiUtils.updatePaperExtras(v, item);

		final ImageView favoriteImage = (ImageView) v.findViewById(R.id.gradelineFavoriteImage);
		favoriteImage.setImageResource(NeenahCabinetApp.getApplication().checkFavorite(item) ? R.drawable.heart : R.drawable.heart_empty);
		// The listener captures item and favoriteImage, so a recycled view gets a new listener for
		// its new colour on each bind.
		v.findViewById(R.id.gradelineFavoriteLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NeenahCabinetApp app = NeenahCabinetApp.getApplication();
				// The state is read again at click time, not at bind time, so repeated taps keep
				// toggling. The icon and the toast follow the state from before the tap.
				boolean wasFavorite = app.checkFavorite(item);
				if (wasFavorite) {
					app.removeFavorite(item);
				} else {
					app.setFavorite(item);
				}
				favoriteImage.setImageResource(wasFavorite ? R.drawable.heart_empty : R.drawable.heart);
				Toast.makeText(getActivity(), wasFavorite ? R.string.text_item_removed_favorites
						: R.string.text_item_added_favorites, Toast.LENGTH_SHORT).show();
			}
		});

		// The envelope area and its divider line hide together when the colour has no envelope.
		int envelopeVisibility = item.isHasEnvelope() ? View.VISIBLE : View.GONE;
		v.findViewById(R.id.gradelineEnvelopeLayout).setVisibility(envelopeVisibility);
		v.findViewById(R.id.envelopeLine).setVisibility(envelopeVisibility);
		v.findViewById(R.id.gradelineEnvelopeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EnvelopeFragment fragment = new EnvelopeFragment();
				fragment.setColorName(item);
				fragment.setSetTitle(true);
				((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
			}
		});
	}

	/**
	 * The texture decoded and tinted with the paper colour as DetailedPaperFragment does it: SCREEN on
	 * dark papers, MULTIPLY on light ones. Null when there is no texture (-1).
	 */
	static Drawable tintedTexture(Resources res, int resId, int color, boolean isDark, int reqWidth) {
		// A resId of -1 gives a null drawable, so the ImageView shows nothing.
		if (resId == -1) {
			return null;
		}
		Drawable drawable = new BitmapDrawable(res, decodeSampledBitmapFromResource(res, resId, reqWidth, 0));
		// mutate gives this drawable its own state, so the colour filter stays off other drawables
		// from the same resource.
		drawable.mutate();
		drawable.setColorFilter(color, isDark ? PorterDuff.Mode.SCREEN : PorterDuff.Mode.MULTIPLY);
		return drawable;
	}

	/**
	 * Decodes a drawable resource, halving it while both sides stay at or above the size asked for.
	 * A required width or height of 0 puts no bound on that side.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		// The first pass reads only the dimensions, without pixels. The second pass decodes with
		// the power-of-two sample size chosen in between.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int inSampleSize = 1;
		// Example: a 1000 px wide image with reqWidth 300 and reqHeight 0 halves to 500 (500 >=
		// 300, sample size 2). It then finds 250 < 300 and stops, so it decodes at 500 px. With
		// both sizes 0, as for row textures, the full size is decoded.
		if (reqWidth > 0 || reqHeight > 0) {
			while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
					&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
				inSampleSize *= 2;
			}
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Loads the brand's colours grouped by finish; called off the UI thread by the home grid.
	 */
	public void setGradeline(GradelineType gradeline) {
		// The groups come from a database query by the brand's name, while the title uses the
		// brand's display name.
		this.elements = NeenahCabinetApp.getApplication().getDatabaseHelper().loadColorNamesByBrand(gradeline.getName());
		this.name = gradeline.getDisplayName();
	}

	public void setGradelines(List<GradelineType> gradelines) {
		this.gradelines = gradelines;
	}

	public void setElements(TreeMap<String, TreeMap<String, ColorName>> elements) {
		this.elements = elements;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisableSort(boolean disableSort) {
		this.disableSort = disableSort;
	}

	public void setAllSize(int allSize) {
		this.allSize = allSize;
	}

	@Override
	protected ArrayList<String> getFirstSortValues() {
		// The TreeSet drops duplicates and sorts the choices, and colours without a finish add
		// nothing. It walks all elements, not only the rows that pass the current sort.
		TreeSet<String> finishes = new TreeSet<String>();
		for (TreeMap<String, ColorName> group : elements.values()) {
			for (ColorName colorName : group.values()) {
				if (colorName.getFinish() != null) {
					finishes.add(colorName.getFinish());
				}
			}
		}
		return new ArrayList<String>(finishes);
	}

	@Override
	protected ArrayList<String> getSecondSortValues() {
		// The weight choices are the union of every colour's weight keys, sorted.
		TreeSet<String> weights = new TreeSet<String>();
		for (TreeMap<String, ColorName> group : elements.values()) {
			for (ColorName colorName : group.values()) {
				if (colorName.getWeights() != null) {
					weights.addAll(colorName.getWeights().keySet());
				}
			}
		}
		return new ArrayList<String>(weights);
	}

	@Override
	protected int getSortType() {
		return SortDialog.TYPE_FINISH_WEIGHT;
	}

	@Override
	public void applySort(String value1, String value2) {
		// The values are kept for matchesSort; "" clears that filter.
		sortFinish = value1;
		sortWeight = value2;
	}

	@Override
	public String getTitle() {
		// A count of 0 or more turns the title into text_results with the count filled in. For
		// example, allSize 12 gives the results text for 12. At -1, the name is shown.
		return allSize >= 0 ? MessageFormat.format(getString(R.string.text_results), allSize) : name;
	}
}
