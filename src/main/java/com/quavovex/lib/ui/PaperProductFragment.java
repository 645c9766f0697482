/*
 * Lists one colour's products, split by whether a product has an envelope type. Sheets go to the
 * Papers tab and envelopes to the Envelopes tab, while the swatch tab shows the colour's textures
 * instead of the list. onCreateView builds the list, the swatch and three action-bar tabs.
 * Selecting a tab runs onTabSelected, which switches layouts, rebuilds rows through getRows and
 * reports the page to the page tracker. setProducts and setName must come before the view is
 * created, because the title and swatch read the colour there.
 */
package com.quavovex.lib.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.data.Product.ProductKey;
import com.quavovex.lib.log.Omniture;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * One colour's products under three action-bar tabs: Papers, Envelopes and View Swatch. A row opens the
 * product detail; the sort dialog narrows the rows of the tab shown to one weight and one size.
 */
public class PaperProductFragment extends SortFragment implements ActionBar.TabListener, AdapterView.OnItemClickListener {

	private static final int TAB_PAPERS = 0;
	private static final int TAB_ENVELOPES = 1;
	private static final int TAB_SWATCH = 2;

	private ArrayList<Product> products;
	private ColorName colorName;
	private String filterEnvSize;
	private String filterEnvType;
	/**
	 * Index of the shown tab, 0 to 2, in the order the tabs are built in onCreateView.
	 */
	private int curTab = TAB_PAPERS;
	private ActionBar.Tab[] tabs;

	// "" means any weight or size
	private String sortWeight = "";
	private String sortSize = "";

	private ArrayList<Product> rows = new ArrayList<Product>();
	private ProductAdapter adapter;
	private View listLayout;
	private View swatchesLayout;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.paper_product, container, false);
		listLayout = fragmentView.findViewById(R.id.paperListLayout);
		swatchesLayout = fragmentView.findViewById(R.id.paperSwatchesLayout);
		ListView list = (ListView) fragmentView.findViewById(R.id.paperList);
		emptyText = (TextView) fragmentView.findViewById(R.id.emptyResults);
		// The empty view shows whenever the adapter has no rows. Its text is set per tab.
		list.setEmptyView(emptyText);
		adapter = new ProductAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		initSwatch(swatchesLayout);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(colorName.getName());
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		int[] titles = { R.string.text_paper, R.string.text_envelopes, R.string.text_view_swatches };
		tabs = new ActionBar.Tab[titles.length];
		for (int i = 0; i < titles.length; i++) {
			tabs[i] = actionBar.newTab().setText(titles[i]).setTabListener(this);
			// Tabs are added without being selected, so the listener first fires for the selectTab
			// call below, using curTab as set by setType.
			actionBar.addTab(tabs[i], false);
		}
		// This runs onTabSelected, which fills the rows; until then the adapter has none.
		actionBar.selectTab(tabs[curTab]);
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ActionBar actionBar = getActivity().getActionBar();
		// The action bar belongs to the activity and outlives this view, so the tabs and the tab
		// mode are taken off here. Otherwise the next screen would still show them.
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onResume() {
		super.onResume();
		setSortVisible(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		setSortVisible(false);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// getPosition matches the TAB_ constants because the tabs were added in that order.
		curTab = tab.getPosition();
		boolean isSwatch = curTab == TAB_SWATCH;
		listLayout.setVisibility(isSwatch ? View.GONE : View.VISIBLE);
		swatchesLayout.setVisibility(isSwatch ? View.VISIBLE : View.GONE);
		// Only the Envelopes tab has an empty message; elsewhere the empty view shows blank text.
		emptyText.setText(curTab == TAB_ENVELOPES ? getString(R.string.text_no_envelopes) : "");
		// Each tab has its own product set, so rows are rebuilt with the current sort whenever a
		// tab is chosen.
		rows = getRows(sortWeight, sortSize);
		adapter.notifyDataSetChanged();
		String type = curTab == TAB_PAPERS ? Omniture.TYPE_PAPER_DETAIL_PAPERS
				: curTab == TAB_ENVELOPES ? Omniture.TYPE_PAPER_DETAIL_ENVELOPES : Omniture.TYPE_PAPER_DETAIL_VIEW_SWATCH;
		Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_PAPER_DETAIL, null, type);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	/**
	 * The tab after (next) or before the one shown, or null past either end.
	 */
	public ActionBar.Tab getTabToSelect(boolean next) {
		// Example: from Envelopes (1), next gives Swatch and previous gives Papers; from Swatch,
		// next gives null.
		int index = curTab + (next ? 1 : -1);
		return (tabs == null || index < 0 || index >= tabs.length) ? null : tabs[index];
	}

	static boolean isEnvelope(Product product) {
		// A product counts as an envelope when its EnvelopeType value is present and not empty.
		String envelopeType = product.getValue(ProductKey.EnvelopeType);
		return envelopeType != null && !envelopeType.equals("");
	}

	private static String getSize(Product product) {
		// Envelopes report their envelope size and sheets their sheet size, so the size filter and
		// the size column use the same value.
		return product.getValue(isEnvelope(product) ? ProductKey.EnvelopeSize : ProductKey.SheetSize);
	}

	/**
	 * The products of the tab shown: sheets, or envelopes of the filter's size and type where those are
	 * given; then narrowed to a weight and a size ("" = any).
	 */
	ArrayList<Product> getRows(String weight, String size) {
		ArrayList<Product> tabRows = new ArrayList<Product>();
		// The swatch tab and missing products both give an empty list.
		if (products == null || curTab == TAB_SWATCH) {
			return tabRows;
		}
		for (Product product : products) {
			// Keeps sheets on Papers and envelopes on Envelopes.
			if (isEnvelope(product) != (curTab == TAB_ENVELOPES)) {
				continue;
			}
			// A null filter lets any envelope size or type through; a set filter must match
			// exactly.
			if (curTab == TAB_ENVELOPES && ((filterEnvSize != null && !filterEnvSize.equals(product.getValue(ProductKey.EnvelopeSize)))
					|| (filterEnvType != null && !filterEnvType.equals(product.getValue(ProductKey.EnvelopeType))))) {
				continue;
			}
			// Example: weight "80" with size "" keeps only products whose SubWeight is "80", of
			// any size.
			if ((!"".equals(weight) && !weight.equals(product.getValue(ProductKey.SubWeight)))
					|| (!"".equals(size) && !size.equals(getSize(product)))) {
				continue;
			}
			tabRows.add(product);
		}
		return tabRows;
	}

	private void initSwatch(View swatch) {
		((TextView) swatch.findViewById(R.id.swatchTitle)).setText(colorName.getName());
		((TextView) swatch.findViewById(R.id.swatchSubtitle)).setText(colorName.getFinish());
		// The same dark rule as the waterfall rows: an L value under 40.
		boolean isDark = colorName.getlValue() < 40;
		boolean isDark2 = colorName.isDuplex() ? colorName.getlValue2() < 40 : isDark;
		int color2 = colorName.isDuplex() ? colorName.getColor2() : colorName.getColor();
		swatch.findViewById(R.id.swatchFinish).setBackgroundColor(colorName.getColor());
		swatch.findViewById(R.id.swatchFinish2).setBackgroundColor(color2);
		// Textures are sampled against the screen width, so halving stops while the decoded width
		// is still at least that width.
		int width = getResources().getDisplayMetrics().widthPixels;
		((ImageView) swatch.findViewById(R.id.swatchFinish)).setImageDrawable(GradelineFragment.tintedTexture(getResources(),
				UiUtils.getFinishResId(colorName.getFinish(), isDark, true, colorName.getBrand()), colorName.getColor(), isDark, width));
		((ImageView) swatch.findViewById(R.id.swatchFinish2)).setImageDrawable(GradelineFragment.tintedTexture(getResources(),
				UiUtils.getFinishResId(colorName.getFinish(), isDark2, true, colorName.getBrand()), color2, isDark2, width));
		((ImageView) swatch.findViewById(R.id.swatchInclusion)).setImageDrawable(GradelineFragment.tintedTexture(getResources(),
				UiUtils.getInclusionResId(colorName.getFiberInclusion(), isDark, true), colorName.getColor(), isDark, width));
		((ImageView) swatch.findViewById(R.id.swatchInclusion2)).setImageDrawable(GradelineFragment.tintedTexture(getResources(),
				UiUtils.getInclusionResId(colorName.getFiberInclusion(), isDark2, true), color2, isDark2, width));
	}

	class ProductAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when one is given; every row uses the same layout.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.paper_product_row, null);
			}
			Product product = rows.get(position);
			((TextView) v.findViewById(R.id.paperRowBasic)).setText(product.getValue(ProductKey.SubWeight));
			((TextView) v.findViewById(R.id.paperRowSize)).setText(getSize(product));
			((TextView) v.findViewById(R.id.paperRowItemNo)).setText(product.getValue(ProductKey.SKU));
			return v;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DetailedPaperFragment fragment = new DetailedPaperFragment();
		fragment.setProduct(rows.get(position));
		// The detail gets 1 for envelopes and 0 for sheets. The swatch tab hides the list, so it
		// has no rows to tap.
		fragment.setType(curTab == TAB_ENVELOPES ? 1 : 0);
		((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
	}

	public void setProducts(ArrayList<Product> products) {
		this.products = products;
	}

	public void setName(ColorName colorName) {
		this.colorName = colorName;
	}

	/**
	 * 0 opens on the Papers tab, 1 on the Envelopes tab.
	 */
	public void setType(int type) {
		this.curTab = type;
	}

	public void setFilterEnvSize(String filterEnvSize) {
		this.filterEnvSize = filterEnvSize;
	}

	public void setFilterEnvType(String filterEnvType) {
		this.filterEnvType = filterEnvType;
	}

	@Override
	protected ArrayList<String> getFirstSortValues() {
		TreeSet<String> weights = new TreeSet<String>();
		// Choices come from the shown tab's rows before any weight or size narrowing, so each
		// value offered matches at least one row on its own.
		for (Product product : getRows("", "")) {
			weights.add(product.getValue(ProductKey.SubWeight));
		}
		return new ArrayList<String>(weights);
	}

	@Override
	protected ArrayList<String> getSecondSortValues() {
		TreeSet<String> sizes = new TreeSet<String>();
		for (Product product : getRows("", "")) {
			sizes.add(getSize(product));
		}
		return new ArrayList<String>(sizes);
	}

	@Override
	protected int getSortType() {
		return SortDialog.TYPE_WEIGHT_SIZE;
	}

	@Override
	public void applySort(String value1, String value2) {
		// Stored for the next getRows call; "" clears that filter.
		sortWeight = value1;
		sortSize = value2;
	}

	@Override
	public String getTitle() {
		// The same text as the action-bar title set in onCreateView.
		return colorName.getName();
	}
}
