/*
 * Lets the user build a product filter from eight categories, look up a single product by SKU, and
 * see a live count of matching products. The list shows each category title with the number of
 * values currently chosen. Tapping a row opens a sub-screen that edits the shared Filter in one of
 * two ways: a save Runnable writes the checked names back, or the sub-screen is handed the Filter
 * instance itself. Each onResume starts ApplyAsyncTask to count matches into the result text, and
 * onPause cancels it. Apply runs the full query on a worker thread and replaces this screen with a
 * results list.
 */
package com.quavovex.lib.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorFamilyType;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.Filter;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.log.Omniture;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Registers itself with HomeActivity as the topmost fragment. Its own onClick serves the Cancel,
 * Apply and Clear buttons.
 */
public class FilterSelectFragment extends Fragment implements OnClickListener {

    /**
     * The count task now in flight. onResume and the Clear button create it, and onPause cancels
     * it and sets it to null.
     */
    private ApplyAsyncTask applyResultTask;

    /**
     * Cached in each row's tag so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {

        TextView text;
        TextView secondText;

    }

    /**
     * Backed by elements. A row's position (0 to 7) is the category index that getSecondText
     * switches on, and position + 1 is the case number handleClick switches on.
     */
    class FilterAdapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View v = convertView;
            ViewHolder holder;

            if (v == null) {

                // Runs only for fresh rows. Recycled rows reuse the views stored in their tag.
                v = vi.inflate(R.layout.filter_list_row, null);

                holder = new ViewHolder();
                holder.text = (TextView) v.findViewById(R.id.filterRowText);
                holder.secondText = (TextView) v.findViewById(R.id.filterRowSecondText);

                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Rebind on every call so recycled rows open the entry they currently show
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Shifts to the 1-based numbering in handleClick, so row 0 (gradelines) opens
                    // case 1 and row 7 (environmental specs) opens case 8.
                    handleClick(position + 1);
                }

            });

            holder.text.setText(elements.get(position));
            // The number of values chosen in this row's category. For example, three chosen
            // finishes show "(3)". The text is reset to empty on zero because a recycled row may
            // still hold another row's count.
            int secondText = getSecondText(position);
            if (secondText != 0) {
                holder.secondText.setText("(" + secondText + ")");
            } else {
                holder.secondText.setText("");
            }

            return v;
        }

    }

    /**
     * The eight category titles in a fixed order. That order must match the switch cases in
     * getSecondText (0 to 7) and handleClick (1 to 8), or rows will open and count the wrong
     * category.
     */
    private ArrayList<String> elements;

    private ListView list;

    private FilterAdapter adapter;

    private Button cancelButton;

    private Button applyButton;

    private Button clearButton;

    /**
     * Holds every selection on this screen. It is kept across onCreateView calls, so edits made in
     * sub-screens are still here when the user comes back. The same instance is passed to the
     * envelope and weights screens and to the queries.
     */
    private Filter filter;

    /**
     * Loaded by convertGradelines when the gradeline screen opens. applyGradelineFilter maps the
     * checked names back to types through this list.
     */
    private List<GradelineType> gradelineTypes;

    /**
     * Loaded by convertColorNames when the color screen opens. applyColorNameFilter uses it to
     * turn checked names back into types.
     */
    private ArrayList<ColorFamilyType> colorTypes;

    /**
     * Loaded by convertEnvironmentalSpecs. applyEnvironmentalFilter matches checked display names
     * against it.
     */
    private EnvironmentSpec[] environmentalSpecs;

    private AutoCompleteTextView searchEdit;

    private ImageView clearTextButton;

    /**
     * Suggestions for the search box. initUI attaches it, so setFilterAdapter has to be called
     * before the view is created for it to take effect.
     */
    private ArrayAdapter<String> filterAdapter;

    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((HomeActivity) getActivity()).setTopMostFragment(this);
        // Records a page view for this screen with the tracking helper.
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_SEARCH_FILTERS, null, null);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.filter_select_list, container, false);

        // Recreated with every view, so the titles are not added a second time when the view is
        // rebuilt after returning from a sub-screen.
        elements = new ArrayList<String>();

        // Only created when absent, so a view rebuilt after the back stack pops keeps the earlier
        // selections.
        if (filter == null) {
            filter = new Filter();
        }

        initUI(fragmentView);
        initElements();
        // The action bar is hidden while this screen is visible. onPause shows it again and
        // onResume hides it again.
        getActivity().getActionBar().hide();

        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getActionBar().show();
        // The running count is cancelled, and dropping the reference lets onResume start a new
        // one.
        applyResultTask.cancel(true);
        applyResultTask = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().hide();
        // An AsyncTask instance can execute only once, so each resume needs a new task to refresh
        // the count.
        applyResultTask = new ApplyAsyncTask();
        applyResultTask.execute();
    }

    private void initUI(View view) {

        list = (ListView) view.findViewById(R.id.filterSelectList);
        adapter = new FilterAdapter();
        list.setAdapter(adapter);

        cancelButton = (Button) view.findViewById(R.id.filterSelectCancel);
        cancelButton.setOnClickListener(this);

        applyButton = (Button) view.findViewById(R.id.filterSelectApply);
        applyButton.setOnClickListener(this);

        clearButton = (Button) view.findViewById(R.id.filterSelectClear);
        clearButton.setOnClickListener(this);

        searchEdit = (AutoCompleteTextView) view.findViewById(R.id.filterSelectSearchEdit);
        // Sets the suggestion adapter supplied by setFilterAdapter on the search box.
        searchEdit.setAdapter(filterAdapter);

        resultText = (TextView) view.findViewById(R.id.filterApplyCountText);
        resultText.setText("");

        clearTextButton = (ImageView) view.findViewById(R.id.filterClearButton);
        // Empties the search box. The text watcher below then hides this icon again.
        clearTextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }

        });

        // Picking a suggestion searches at once. AutoCompleteTextView has already put the chosen
        // text in the box.
        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                performSearch();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed. Other actions return false so
                // that default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only when the box holds two or more characters.
                if (s.length() > 1) {
                    clearTextButton.setVisibility(View.VISIBLE);
                } else {
                    clearTextButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Places the search icon at the start of the box.
        searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
    }

    /**
     * Trims the text and ignores it if empty. Otherwise it does an exact SKU lookup. A hit opens
     * the detail screen and a miss shows a toast. The tracking call gets true as its first
     * argument when nothing is found.
     */
    private void performSearch() {
        String searchText = searchEdit.getText().toString().trim();
        if (!searchText.equals("")) {
            Product product = NeenahCabinetApp.getApplication().getDatabaseHelper()
                    .getProductBySku(searchText);

            Omniture.getInstance(getActivity()).trackSearch(product == null, searchText, false);

            if (product != null) {
                // Shows the action bar again before the detail screen is pushed, because this
                // screen hides it.
                getActivity().getActionBar().show();
                DetailedPaperFragment fragmentDetail = new DetailedPaperFragment();
                fragmentDetail.setProduct(product);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragmentDetail);

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard so it does not stay over the detail screen.
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            } else {

                Toast.makeText(getActivity(), getString(R.string.alert_no_product_found),
                        Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * The order here defines the row positions used by getSecondText and handleClick.
     */
    private void initElements() {
        elements.add(getString(R.string.text_gradelines));
        elements.add(getString(R.string.text_color_families));
        elements.add(getString(R.string.text_paper_sizes));
        elements.add(getString(R.string.text_envelope_sizes));
        elements.add(getString(R.string.text_weights));
        elements.add(getString(R.string.text_finishes));
        elements.add(getString(R.string.text_digital_finishes));
        elements.add(getString(R.string.text_environmental_specifications));

        // Redraws the list so the new rows appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the number of chosen values for the category at a 0-based row position. It returns 0
     * for a null filter or a position outside 0 to 7.
     */
    private int getSecondText(int position) {

        int secondText = 0;

        if (filter != null) {

            switch (position) {
                case 0:
                    secondText = filter.getGradelines().size();
                    break;
                case 1:
                    secondText = filter.getColorFamilies().size();
                    break;
                case 2:
                    secondText = filter.getPaperSizes().size();
                    break;
                case 3:
                    secondText = filter.getEnvelopeSizes().size();
                    break;
                case 4:
                    secondText = getWeightsCount();
                    break;
                case 5:
                    secondText = filter.getFinishes().size();
                    break;
                case 6:
                    secondText = filter.getDigitalFinishes().size();
                    break;
                case 7:
                    secondText = filter.getEnvSpec().size();
                    break;
            }
        }

        return secondText;
    }

    /**
     * Weights are held as a map of lists, so the count adds up the entries of every list. For
     * example, one list with two values and another with one value gives 3. An empty map gives 0.
     */
    private int getWeightsCount() {

        int weightsCount = 0;

        if (filter.getWeights().size() > 0) {
            Collection<ArrayList<String>> weights = filter.getWeights().values();
            for (Iterator<ArrayList<String>> iterator = weights.iterator(); iterator.hasNext(); ) {
                ArrayList<String> arrayList = iterator.next();
                weightsCount += arrayList.size();
            }
        }

        return weightsCount;
    }

    /**
     * Cases 1 to 8 match rows 0 to 7. Most cases set up a GenericListFragment with a title, a
     * select-all label, the choices and the current checks. They also give it a save Runnable that
     * runs later to write the checked names into the filter. The envelope and weights cases hand
     * over the filter itself. The unchecked casts unpack the two lists returned by
     * convertEnvironmentalSpecs.
     */
    @SuppressWarnings("unchecked")
    private void handleClick(int index) {

        switch (index) {

            case 1:
                final GenericListFragment gradelineFragment = new GenericListFragment();
                gradelineFragment.setSelectAllText(getString(R.string.text_select_all_gradelines));
                gradelineFragment.setTitle(getString(R.string.text_gradelines));
                // convertGradelines also refreshes gradelineTypes, and the save action depends on
                // that list.
                gradelineFragment.setElements(convertGradelines(), null);
                gradelineFragment.setCheckedItems(getGradelineFilterElements());
                Runnable saveGradelineAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = gradelineFragment.getCheckedItems();
                        applyGradelineFilter(selectedNames);
                    }

                };
                gradelineFragment.setSaveAction(saveGradelineAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(gradelineFragment);
                break;

            case 2:
                final GenericListFragment colorFragment = new GenericListFragment();
                colorFragment
                        .setSelectAllText(getString(R.string.text_select_all_color_families));
                colorFragment.setTitle(getString(R.string.text_color_families));
                // Filled by convertColorNames as a second output that runs parallel to the names.
                // The list shows display names, while checks and saves use the raw names.
                ArrayList<String> displayNames = new ArrayList<String>();
                colorFragment.setElements(convertColorNames(displayNames), displayNames);
                colorFragment.setCheckedItems(getColorFilterElements());
                Runnable saveColorAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = colorFragment.getCheckedItems();
                        applyColorNameFilter(selectedNames);
                    }

                };
                colorFragment.setSaveAction(saveColorAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(colorFragment);

                break;

            case 3:
                final GenericListFragment paperFragment = new GenericListFragment();
                paperFragment.setSelectAllText(getString(R.string.text_select_all_paper_sizes));
                paperFragment.setTitle(getString(R.string.text_paper_sizes));
                paperFragment.setElements(UiUtils.getPaperSizes(), null);
                // Paper sizes are stored as plain strings, so the checked items and the saved
                // result need no mapping back to types.
                paperFragment.setCheckedItems(filter.getPaperSizes());
                Runnable savePaperAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = paperFragment.getCheckedItems();
                        filter.setPaperSizes(selectedNames);
                    }

                };
                paperFragment.setSaveAction(savePaperAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(paperFragment);
                break;

            case 4:
                EnvelopeFragment envelopeFragment = new EnvelopeFragment();
                // The envelope screen edits the shared filter directly, so no save Runnable is
                // needed.
                envelopeFragment.setFilter(filter);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(envelopeFragment);
                break;

            case 5:
                WeightsFilterFragment fragment = new WeightsFilterFragment();
                // Weights are edited on the shared filter in the same way.
                fragment.setFilter(filter);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(fragment);
                break;

            case 6:

                final GenericListFragment finishesFragment = new GenericListFragment();
                finishesFragment.setSelectAllText(getString(R.string.text_select_all_finishes));
                finishesFragment.setTitle(getString(R.string.text_finishes));
                finishesFragment.setElements(UiUtils.getFinishes(NeenahCabinetApp.getApplication()
                        .getDatabaseHelper()), null);
                finishesFragment.setCheckedItems(filter.getFinishes());
                Runnable saveFinishesAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = finishesFragment.getCheckedItems();
                        filter.setFinishes(selectedNames);
                    }

                };
                finishesFragment.setSaveAction(saveFinishesAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(finishesFragment);
                break;

            case 7:

                final GenericListFragment digitalFinishesFragment = new GenericListFragment();
                digitalFinishesFragment.setSelectAllText(getString(R.string.text_select_all_digital_finishes));
                digitalFinishesFragment.setTitle(getString(R.string.text_digital_finishes));
                digitalFinishesFragment.setElements(UiUtils.getDigitalFinishes(NeenahCabinetApp
                        .getApplication().getDatabaseHelper()), null);
                digitalFinishesFragment.setCheckedItems(filter.getDigitalFinishes());
                Runnable saveDigitalFinishesAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = digitalFinishesFragment.getCheckedItems();
                        filter.setDigitalFinishes(selectedNames);
                    }

                };
                digitalFinishesFragment.setSaveAction(saveDigitalFinishesAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(digitalFinishesFragment);
                break;

            case 8:
                final GenericListFragment environmentalFragment = new GenericListFragment();
                environmentalFragment.setSelectAllText(getString(R.string.text_select_all_environmental_specs));
                environmentalFragment.setTitle(getString(R.string.text_environmental_specifications));
                // Index 0 holds the display names and index 1 holds the icon ids, listed in the
                // same order.
                Object[] environmentalElements = convertEnvironmentalSpecs();
                environmentalFragment.setElements((ArrayList<String>) environmentalElements[0], null);
                environmentalFragment.setImageIds((ArrayList<Integer>) environmentalElements[1]);
                environmentalFragment.setCheckedItems(getEnvSpecFilterElements());
                Runnable saveEnvironmentalAction = new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<String> selectedNames = environmentalFragment.getCheckedItems();
                        applyEnvironmentalFilter(selectedNames);
                    }

                };
                environmentalFragment.setSaveAction(saveEnvironmentalAction);
                ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(environmentalFragment);
                break;

        }

    }

    /**
     * Reloads the gradeline types from the database and caches them in gradelineTypes. Display
     * names go through Html.fromHtml so the list shows plain text. applyGradelineFilter and
     * getGradelineFilterElements compare against that same plain form.
     */
    private ArrayList<String> convertGradelines() {

        ArrayList<String> names = new ArrayList<String>();

        gradelineTypes = NeenahCabinetApp.getApplication().getDatabaseHelper()
                .getGradelineTypes(getActivity());

        for (GradelineType type : gradelineTypes) {
            names.add(Html.fromHtml(type.getDisplayName()).toString());
        }

        return names;
    }

    /**
     * Rebuilds the gradeline selection from scratch. Each checked name goes to the first type
     * whose plain display name equals it. Names with no match are dropped, and an empty list
     * clears the category.
     */
    private void applyGradelineFilter(ArrayList<String> selectedItems) {

        filter.getGradelines().clear();

        for (String selected : selectedItems) {
            for (GradelineType type : gradelineTypes) {
                if (Html.fromHtml(type.getDisplayName()).toString().equals(selected)) {
                    filter.getGradelines().add(type);
                    break;
                }
            }
        }

    }

    /**
     * Converts the current selection to the same HTML-stripped text shown in the list, so the
     * matching rows start out checked.
     */
    private ArrayList<String> getGradelineFilterElements() {
        ArrayList<String> elements = new ArrayList<String>();

        ArrayList<GradelineType> gradelineTypes = filter.getGradelines();
        for (GradelineType type : gradelineTypes) {
            elements.add(Html.fromHtml(type.getDisplayName()).toString());
        }

        return elements;
    }

    /**
     * Uses raw names, not display names, because the color list checks items by raw name.
     */
    private ArrayList<String> getColorFilterElements() {
        ArrayList<String> elements = new ArrayList<String>();

        ArrayList<ColorFamilyType> colorFamilyType = filter.getColorFamilies();
        for (ColorFamilyType type : colorFamilyType) {
            elements.add(type.getName());
        }

        return elements;
    }

    /**
     * Display names are what the environmental list shows and what applyEnvironmentalFilter
     * matches on.
     */
    private ArrayList<String> getEnvSpecFilterElements() {
        ArrayList<String> elements = new ArrayList<String>();

        ArrayList<EnvironmentSpec> environmentSpecType = filter.getEnvSpec();
        for (EnvironmentSpec type : environmentSpecType) {
            elements.add(type.getDisplayName());
        }

        return elements;
    }

    /**
     * Caches the color families in colorTypes. For each family it appends the display name to the
     * caller's list and returns the raw names in the same order.
     */
    private ArrayList<String> convertColorNames(ArrayList<String> displayNames) {

        Context context = getActivity();

        ArrayList<String> names = new ArrayList<String>();

        colorTypes = UiUtils.getColorFamilies();

        for (ColorFamilyType type : colorTypes) {
            displayNames.add(UiUtils.getDisplayNameColFamily(type, context));
            names.add(type.getName());
        }

        return names;
    }

    /**
     * Clears and refills the color selection, matching checked raw names against colorTypes.
     * Unmatched names are skipped.
     */
    private void applyColorNameFilter(ArrayList<String> selectedItems) {

        filter.getColorFamilies().clear();

        for (String selected : selectedItems) {
            for (ColorFamilyType type : colorTypes) {
                if (type.getName().equals(selected)) {
                    filter.getColorFamilies().add(type);
                    break;
                }
            }
        }

    }

    /**
     * Two parallel lists are returned in one Object array, names first and icon ids second, and
     * the specs are cached for the save step.
     */
    private Object[] convertEnvironmentalSpecs() {

        Object[] values = new Object[2];

        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> imageIds = new ArrayList<Integer>();

        environmentalSpecs = UiUtils.getEnvironmentSpecifications(getActivity());

        for (EnvironmentSpec type : environmentalSpecs) {
            names.add(type.getDisplayName());
            imageIds.add(type.getResIconId());
        }

        values[0] = names;
        values[1] = imageIds;

        return values;
    }

    /**
     * Clears the spec selection, then adds the first cached spec whose display name equals each
     * checked name.
     */
    private void applyEnvironmentalFilter(ArrayList<String> selectedItems) {

        filter.getEnvSpec().clear();

        for (String selected : selectedItems) {
            for (EnvironmentSpec type : environmentalSpecs) {
                if (type.getDisplayName().equals(selected)) {
                    filter.getEnvSpec().add(type);
                    break;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Apply runs the full query on a background thread while a progress dialog shows. The UI
        // work is then posted back to the main thread.
        if (v == applyButton) {
            ((HomeActivity) getActivity()).showProgresDialog();
            // Taken while attached: the user may leave before the query returns.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // applyFilter fills this map with the results and returns the total count that
                    // the results screen shows.
                    final TreeMap<String, TreeMap<String, ColorName>> colorNamesResults = new TreeMap<String, TreeMap<String, ColorName>>();
                    final int elementsSize = NeenahCabinetApp.getApplication().getDatabaseHelper()
                            .applyFilter(filter, colorNamesResults);

                    // Records the search with the filter's string form as the term and a flag for
                    // zero results.
                    Omniture.getInstance(activity).trackSearch(elementsSize == 0, filter.toString(), false);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing to show once the user has left this screen.
                            if (getActivity() == null) {
                                return;
                            }
                            final HomeActivity curActivity = (HomeActivity) getActivity();
                            curActivity.cancelProgresDialog();
                            GradelineFragment fragment = new GradelineFragment();
                            // This screen is removed from the back stack before the results screen
                            // is pushed.
                            curActivity.removeOnlyLastFromBackstack(false);
                            fragment.setElements(colorNamesResults);
                            fragment.setName("");
                            fragment.setDisableSort(true);
                            fragment.setAllSize(elementsSize);
                            curActivity.showFragmentAndAddToBackstack(fragment);
                        }
                    });

                    // Runs on the worker thread once the UI Runnable is posted, so it may fire
                    // before the results screen appears.
                    Omniture.getInstance(activity).trackPage(Omniture.PAGE_SEARCH_RESULTS_GLOBAL, Omniture.CHANNEL_FILTER, null);
                }
            }).start();
        } else if (v == cancelButton) {
            ((HomeActivity) getActivity()).onBackPressed();
        } else if (v == clearButton) {
            // Clears the filter in place so sub-screens holding the same instance see the reset,
            // then redraws the row counts and counts the matches again.
            if (filter != null) {
                filter.clear();
                adapter.notifyDataSetChanged();
                applyResultTask = new ApplyAsyncTask();
                applyResultTask.execute();
            }
        }

    }

    /**
     * Must be called before the view is created, because initUI reads the field only once.
     */
    public void setFilterAdapter(ArrayAdapter<String> filterAdapter) {
        this.filterAdapter = filterAdapter;
    }

    /**
     * Counts matches for the current filter without collecting them, since the results map
     * argument is null. It shows the total in the small result label.
     */
    class ApplyAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int elementsSize = NeenahCabinetApp.getApplication().getDatabaseHelper()
                    .applyFilter(filter, null);
            return elementsSize;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Runs on the main thread. The count is formatted into the text_results_small pattern.
            resultText.setText(MessageFormat.format(getString(R.string.text_results_small), result));
        }

    }

}
