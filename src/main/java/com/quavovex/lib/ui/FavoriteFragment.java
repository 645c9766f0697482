/*
 * Shows the user's favourite colours as a list of rows tinted with each colour. The user can open
 * a row to see its products, or select rows and delete them. onCreate loads the favourites on a
 * background thread and swaps the result into mFavorites on the UI thread. onCreateView builds the
 * list and an adapter that reads mFavorites and mSelected directly, so changing those lists and
 * calling notifyDataSetChanged is how the screen updates. While a multi-choice action mode is open
 * (mMode not null), taps and check changes toggle entries in mSelected, and the action menu
 * deletes the selected favourites or all of them from the application and from the list.
 */
package com.quavovex.lib.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.FavoriteColor;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.log.Omniture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

public class FavoriteFragment extends Fragment implements AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener
{
    private ListView mList;
    /**
     * Layout shown instead of the rows when there are no favourites; getCount switches it on every
     * data change.
     */
    private LinearLayout mEmpty;
    
    private FavoriteAdapter mAdapter;
    /**
     * The open multi-choice action mode, or null when there is none; setItemSelected ignores
     * toggles while it is null.
     */
    private ActionMode mMode;

    /**
     * Set either by onCreateView, as an empty list, or by the background load; whichever runs
     * later keeps or replaces it.
     */
    private ArrayList<ColorName> mFavorites;

    /**
     * Favourites picked for deletion; contains and remove match entries by ColorName equality, not
     * by position.
     */
    private ArrayList<ColorName> mSelected;

    private ImageLoader _imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        ((HomeActivity)getActivity()).setTopMostFragment(this);

        ((HomeActivity)getActivity()).showProgresDialog();
        
        // The favourites load off the UI thread. The progress dialog shown just above is cancelled
        // only on the UI thread once the list is ready. The activity is taken while attached: the
        // user may leave before the load ends.
        final Activity activity = getActivity();
        new Thread(new Runnable () {
            public void run()
            {
                Collection<FavoriteColor> favs = NeenahCabinetApp.getApplication().getFavoriteColors();

                // Turns the stored favourite entries into full ColorName rows through the database
                // helper, still off the UI thread.
                final ArrayList<ColorName> favorites = NeenahCabinetApp.getApplication().getDatabaseHelper().loadColorNamesByFavorite(favs);

                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        // Nothing to show once the user has left this screen.
                        if(getActivity() == null)
                            return;
                        
                        // This replaces the whole list, on the UI thread, just before the list
                        // hears of it. The adapter reads the mFavorites field on every call rather
                        // than keeping its own copy.
                        mFavorites = favorites;
                        
                        ((HomeActivity)getActivity()).cancelProgresDialog();
                        
                        // The adapter is null if onCreateView has not run yet; in that case
                        // onCreateView keeps this loaded list, because it only creates one when
                        // the field is still null.
                        if(mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        
                        // The delete item of the options menu is shown only when there is at
                        // least one favourite. onPause hides it again.
                        if(mFavorites.size() > 0)
                            ((HomeActivity)getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_DELETE).setVisible(true);
                    }
                });
            }}
        ).start();

        mSelected = new ArrayList<ColorName>();

        _imageLoader = ImageLoader.getInstance();
        
        // Records a view of the favourites page with the analytics helper.
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_FAVORITES, null, null);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View fragmentView = inflater.inflate(R.layout.favorite_fragment, container, false);
        
        mEmpty = (LinearLayout)fragmentView.findViewById(R.id.favoriteEmptyLayout);

        // If the load has not finished, an empty list stands in so getCount and onResume have
        // something to read until the load replaces it.
        if(mFavorites == null)
        {
            mFavorites = new ArrayList<ColorName>();
        }
        
        mList = (ListView)fragmentView.findViewById(R.id.favoriteList);
        
        mAdapter = new FavoriteAdapter();
        
        mList.setAdapter(mAdapter);

        // In this mode a long press opens an action mode with this fragment as its callback, and
        // check changes arrive at onItemCheckedStateChanged.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mList.setMultiChoiceModeListener(this);
        // Plain taps go to onItemClick, which either toggles the selection or opens the product
        // screen.
        mList.setOnItemClickListener(this);
        
        return fragmentView;
    }
    
    /**
     * Shows the logo in place of the title while this screen is visible; destroyTitle undoes it,
     * and onResume and onPause keep the two paired.
     */
    private void setTitle()
    {
        getActivity().getActionBar().setDisplayUseLogoEnabled(true);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
    }
    
    private void destroyTitle()
    {
        getActivity().getActionBar().setDisplayUseLogoEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        setTitle();

        // Shows the delete menu item again on return if favourites exist; this repeats the check
        // made when the load ends.
        if(mFavorites.size() > 0)
            ((HomeActivity)getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_DELETE).setVisible(true);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Restores the action bar title, and hides the delete item so other screens do not show
        // it.
        destroyTitle();
        
        ((HomeActivity)getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_DELETE).setVisible(false);
    }
    
    /**
     * Keeps no data of its own and reads the fragment's lists on each call, so replacing or
     * editing mFavorites takes effect on the next notifyDataSetChanged.
     */
    class FavoriteAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Switching the empty layout here means it tracks every refresh of the list, for
            // example after the last favourite is deleted.
            if(mFavorites.size() == 0)
                mEmpty.setVisibility(View.VISIBLE);
            else
                mEmpty.setVisibility(View.GONE);
            
            return mFavorites.size();
        }

        @Override
        public Object getItem(int pos) 
        {
            return mFavorites.get(pos);
        }

        @Override
        public long getItemId(int pos) 
        {
            // Ids are just positions, so they shift when items are removed.
            return pos;
        }

        @Override
        public View getView(int position, View _v, ViewGroup parent) 
        {
            // Reuses the recycled row when given one; only a new row is inflated and gets a
            // ViewHolder, but the image views are looked up on every call.
            View v = _v;
            
            if (v == null)
            {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                v = vi.inflate(R.layout.favorite_detail_row, null);   

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.title = (TextView)v.findViewById(R.id.favoriteRowTitle);
                viewHolder.subtitle = (TextView)v.findViewById(R.id.favoriteRowSubtitle);
                viewHolder.subtext = (TextView)v.findViewById(R.id.favoriteRowSubText);
                
                v.setTag(viewHolder);
            }

            final ColorName item = mFavorites.get(position);
            
            final ViewHolder holder = (ViewHolder) v.getTag();

            // Dark colours get a screen blend and white text, light ones a multiply blend and black text
            boolean isLowLValue = item.getlValue() < 40;
            // Lightness of the second colour, used only for duplex items.
            boolean isLowLValue2 = item.getlValue2() < 40;
            
            holder.title.setText(item.getName());
            holder.subtext.setText(item.getFinish());

            holder.subtitle.setText(UiUtils.getSubtitleText(item));

            final GradelineType brand = item.getBrand();

            final ImageView finish = (ImageView)v.findViewById(R.id.favoriteRowFinish);
            final ImageView inclusion = (ImageView)v.findViewById(R.id.favoriteRowInclusion);

            final ImageView finish2 = (ImageView)v.findViewById(R.id.favoriteRowFinish2);
            final ImageView inclusion2 = (ImageView)v.findViewById(R.id.favoriteRowInclusion2);

            if(item.getFinish() != null && !item.getFinish().equals(""))
            {
                // Both URLs use the same finish name and differ only in the lightness flag, so
                // each side gets the texture variant that matches its own colour.
                String lowFinishUrl = brand.getFinishUrl(getActivity(), item.getFinish(), (isLowLValue), false);
                final String lowFinish2Url = brand.getFinishUrl(getActivity(), item.getFinish(), (isLowLValue2), false);

                // Final copies so the anonymous listeners below can read the flags.
                final boolean lowLValue = isLowLValue;
                final boolean lowLValue2 = isLowLValue2;
                
                _imageLoader.displayImage(lowFinishUrl, finish, null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
                    {
                        // On failure both texture slots are cleared, so neither side is left
                        // showing an earlier row's image.
                        finish.setImageDrawable(null);
                        finish2.setImageDrawable(null);
                    }
    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) 
                    {
                        Drawable nd = new BitmapDrawable(view.getResources(), bmp);

                        // mutate gives this drawable its own state, so the colour filter does not
                        // spread to other drawables sharing the same state.
                        nd.mutate();
                        
                        // Same threshold as the text colours: with lValue 30 the texture is
                        // screened with the colour and the text is white; with lValue 40 it is
                        // multiplied and the text is black.
                        if(lowLValue)
                        {
                            nd.setColorFilter(item.getColor(), PorterDuff.Mode.SCREEN);
                        }
                        else
                        {
                            nd.setColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY);
                        }
                        finish.setImageDrawable(nd);
    
                        // A duplex item loads a second texture tinted with color2; otherwise the
                        // second slot shows the same tinted drawable as the first.
                        if(item.isDuplex())
                        {
                            _imageLoader.displayImage(lowFinish2Url, finish2, null, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bmp2) 
                                {
                                    Drawable nd = new BitmapDrawable(view.getResources(), bmp2);
    
                                    nd.mutate();
                                    
                                    if(lowLValue2)
                                    {
                                        nd.setColorFilter(item.getColor2(), PorterDuff.Mode.SCREEN);
                                    }
                                    else
                                    {
                                        nd.setColorFilter(item.getColor2(), PorterDuff.Mode.MULTIPLY);
                                    }
                                    finish2.setImageDrawable(nd);
                                }
                            });
                        }
                        else
                        {
                            finish2.setImageDrawable(nd);
                        }
                    }
    
                });
            }
            
            if(item.getFiberInclusion() != null && !item.getFiberInclusion().equals(""))
            {
                // The inclusion image is requested only when the item has a fibre inclusion; the
                // else branch below clears both slots.
                String inclusionUrl = brand.getInclusionUrl(getActivity(), item.getFinish(), (isLowLValue), false);

                final boolean lowLValue = isLowLValue;
                final boolean lowLValue2 = isLowLValue2;

                _imageLoader.displayImage(inclusionUrl, inclusion, null, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bmp) 
                    {
                        Drawable nd = new BitmapDrawable(view.getResources(), bmp);

                        nd.mutate();
                        
                        // Tinting follows the same rule as the finish texture: screen for dark
                        // colours, multiply for light ones.
                        if(lowLValue)
                        {
                            nd.setColorFilter(item.getColor(), PorterDuff.Mode.SCREEN);
                        }
                        else
                        {
                            nd.setColorFilter(item.getColor(), PorterDuff.Mode.MULTIPLY);
                        }
                        
                        inclusion.setImageDrawable(nd);
    
                        // For duplex items the second inclusion slot is loaded separately and
                        // tinted with color2; otherwise it reuses the first drawable.
                        if(item.isDuplex())
                        {
                            String inclusionUrl2 = brand.getInclusionUrl(view.getContext(), item.getFinish(), (lowLValue), false);
    
                            _imageLoader.displayImage(inclusionUrl2, inclusion2, null, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap bmp2) 
                                {
                                    Drawable nd = new BitmapDrawable(view.getResources(), bmp2);
    
                                    nd.mutate();
                                    
                                    if(lowLValue2)
                                    {
                                        nd.setColorFilter(item.getColor2(), PorterDuff.Mode.SCREEN);
                                    }
                                    else
                                    {
                                        nd.setColorFilter(item.getColor2(), PorterDuff.Mode.MULTIPLY);
                                    }
                                    
                                    inclusion2.setImageDrawable(nd);
                                }
                            });
                        }
                        else
                        {
                            inclusion2.setImageDrawable(nd);
                        }
                    }
    
                });
            }
            else
            {
                // A recycled row must not show, or later get, the previous item's inclusion.
                _imageLoader.cancelDisplayTask(inclusion);
                _imageLoader.cancelDisplayTask(inclusion2);
                inclusion.setImageDrawable(null);
                inclusion2.setImageDrawable(null);
            }

            // Text colour follows the first colour's lightness; subtext is null-checked in this
            // step.
            if(isLowLValue)
            {
                holder.title.setTextColor(Color.WHITE);
                holder.subtitle.setTextColor(Color.WHITE);

                if(holder.subtext != null)
                    holder.subtext.setTextColor(Color.WHITE);
            }
            else
            {
                holder.title.setTextColor(Color.BLACK);
                holder.subtitle.setTextColor(Color.BLACK);

                if(holder.subtext != null)
                    holder.subtext.setTextColor(Color.BLACK);
            }
            
            // For duplex items the second background layer is painted with color2. Subtitle and
            // subtext are then recoloured by the second lightness, overriding the colours set just
            // above, while the title keeps the first colour's text colour.
            if(item.isDuplex())
            {
                v.findViewById(R.id.favoriteRowSecondBckg).setBackgroundColor(item.getColor2());
                v.findViewById(R.id.favoriteRowBckgLayout).setVisibility(View.VISIBLE);
                
                if(isLowLValue2)
                {
                    holder.subtext.setTextColor(Color.WHITE);
                    holder.subtitle.setTextColor(Color.WHITE);
                }
                else
                {
                    holder.subtext.setTextColor(Color.BLACK);
                    holder.subtitle.setTextColor(Color.BLACK);
                }
            }
            else
            {
                // setBackground exists only from API 16; older versions use the deprecated
                // setBackgroundDrawable to clear the second background.
                if(Build.VERSION.SDK_INT >= 16)
                    v.findViewById(R.id.favoriteRowSecondBckg).setBackground(null);
                else
                    v.findViewById(R.id.favoriteRowSecondBckg).setBackgroundDrawable(null);
            }
            
            // The whole row is filled with the first colour behind the texture images.
            v.setBackgroundColor(item.getColor());

            // The selection overlay is drawn from mSelected rather than from the list's own
            // checked state.
            if(mSelected.contains(item))
            {
                v.findViewById(R.id.favoriteSelectedBckg).setVisibility(View.VISIBLE);
            }
            else
            {
                v.findViewById(R.id.favoriteSelectedBckg).setVisibility(View.GONE);
            }
            
            return v;
        }
    }
    
    /**
     * Caches a row's text views in its tag so a recycled row skips those findViewById calls.
     */
    class ViewHolder
    {
        TextView title;
        TextView subtitle;
        TextView subtext;
    
        Button delete;
    }

    /**
     * Both delete ids remove the current selection after confirmation, and delete-all removes
     * every favourite. The method returns true only for those ids, so other items are left to the
     * system.
     */
    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem actionItem) 
    {
        boolean retval = false;
        
        int id = actionItem.getItemId();
        
        if(id == R.id.menu_delete || id == R.id.menu_delete_selected)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The singular message is used only when exactly one item is selected; any other count
            // gets the plural text.
            builder.setMessage(mSelected.size() == 1 ? getString(R.string.text_ask_delete_selected_single) : getString(R.string.text_ask_delete_selected));
            builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    // Each selected favourite is removed from the application's store and from the
                    // shown list; the list removal matches by equality.
                    for(int i = 0; i < mSelected.size(); i++)
                    {
                        NeenahCabinetApp.getApplication().removeFavorite(mSelected.get(i));

                        mFavorites.remove(mSelected.get(i));
                    }
                    
                    mSelected.clear();
                    // The list's own checks follow the selection, so the next tap adds its row.
                    mList.clearChoices();

                    // Emptying the list ends the action mode, whose onDestroyActionMode clears the
                    // selection and refreshes; otherwise the list is refreshed here to drop the
                    // deleted rows.
                    if(mFavorites.size() == 0)
                        mMode.finish();
                    else
                        mAdapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show();

            retval = true;
        }
        else if(id == R.id.menu_delete_all)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.text_ask_delete_all));
            builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) 
                {
                    // Every favourite is removed from the application before the shown list is
                    // cleared in one step.
                    for(int i = 0; i < mFavorites.size(); i++)
                    {
                        NeenahCabinetApp.getApplication().removeFavorite(mFavorites.get(i));
                    }
                    
                    mFavorites.clear();
                    
                    mSelected.clear();

                    mAdapter.notifyDataSetChanged();

                    // Finishing the mode runs onDestroyActionMode, which clears mSelected again
                    // and refreshes the list again.
                    mode.finish();
                }
            });
            builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show();

            retval = true;
        }
        
        return retval;
    }

    /**
     * Inflates the action menu, sets the prompt title, and stores the mode so that setItemSelected
     * starts accepting toggles.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    {
        MenuInflater inflater = mode.getMenuInflater();
        
        inflater.inflate(R.menu.fav_menu, menu);

        mode.setTitle(getString(R.string.text_select_items_delete));
        
        mMode = mode;
        
        return true;
    }

    /**
     * Runs however the mode ends, whether by back, the done button or finish(), so no selection or
     * overlay outlives the mode.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) 
    {
        mMode = null;
        
        mSelected.clear();
        
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
    {
        // Returning false reports that the menu was not changed.
        return false;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int pos, long id, boolean checked) 
    {
        // Positions outside mFavorites, such as header or footer rows, are ignored.
        if(pos >= 0 && pos < mFavorites.size())
        {
            ColorName colorName = mFavorites.get(pos);

            setItemSelected(colorName);
        }
    }
    
    /**
     * Toggles the item in mSelected and updates the mode title. With 0 selected the title is the
     * prompt again; with 3 selected, MessageFormat puts 3 into the text_0_selected string.
     */
    private void setItemSelected(ColorName colorName)
    {
        if(mMode != null)
        {
            if(!mSelected.contains(colorName))
            {
                mSelected.add(colorName);
            }
            else
            {
                mSelected.remove(colorName);
            }
            
            if(mSelected.size() == 0)
                mMode.setTitle(getString(R.string.text_select_items_delete));
            else
                mMode.setTitle(MessageFormat.format(getString(R.string.text_0_selected), mSelected.size()));

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inside an action mode a tap toggles the item; otherwise it opens the product screen for that
     * colour and adds it to the back stack.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long item) 
    {
        ColorName toShow = mFavorites.get(pos);
        
        if(mMode != null)
        {
            setItemSelected(toShow);
        }
        else
        {
            PaperProductFragment frag = new PaperProductFragment();
            frag.setProducts(toShow.getProducts());
            frag.setName(toShow);

            ((HomeActivity) getActivity()).showFragmentAndAddToBackstack(frag);
        }
    }
}
