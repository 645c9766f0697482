/*
 * Hosts one content container (R.id.fragment) and swaps fragments into it, keeping curFragment
 * pointed at whichever fragment it treats as shown. Menu items, the back and home buttons, and
 * horizontal flings all act on curFragment, topMostFragment or curProduct, which the shown
 * fragments set through the public setters. A local broadcast receiver passes finished product or
 * availability updates to curFragment. The share item builds a plain-text product email from the
 * product, the availability table and the saved token. The saved token decides whether pricing and
 * stock appear and how the sign item reads.
 */
package com.quavovex.lib.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.SearchView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.Availability;
import com.quavovex.lib.data.Availability.AvailabilityKey;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.data.Product.ProductKey;
import com.quavovex.lib.io.Authentication;
import com.quavovex.lib.log.Omniture;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;

/**
 * Of the listener methods, only onResult and onFling do any work; the query-text callbacks and the
 * other gesture callbacks return false or do nothing.
 */
public class HomeActivity extends FragmentActivity implements Authentication.AuthenticationObserver, SearchView.OnQueryTextListener, GestureDetector.OnGestureListener
{
	// uses in internal logic for menu items indicies
	protected static final int MENU_INDEX_DELETE = 0;
	/**
	 * These are positions, not ids: getItem(index) picks by order in the inflated
	 * R.menu.activity_home, so reordering that menu changes which item gets hidden or retitled,
	 * and MENU_INDEX_SIGN needs at least nine items.
	 */
	protected static final int MENU_INDEX_SHARE = 1;
	protected static final int MENU_INDEX_SORT = 2;
	protected static final int MENU_INDEX_SEARCH = 3;
	protected static final int MENU_INDEX_SIGN = 8;
	
	// content fragment management
	private FragmentManager fragmentManager;
	/**
	 * Only holds the latest transaction; each show method begins a new one before using it.
	 */
	private FragmentTransaction transaction;
	/**
	 * The fragment the receiver, the sort item and onFling act on; the show methods, back handling
	 * and removeOnlyLastFromBackstack keep it in step with the container.
	 */
	private Fragment curFragment;
	/**
	 * Set only through setTopMostFragment; when non-null the home button goes straight to a new
	 * HomeFragment, and the delete item casts it to FavoriteFragment.
	 */
	private Fragment topMostFragment;
	
	/**
	 * Set through setCurProduct; the share item does nothing while it is null, and
	 * getPricingString reads it without a null check.
	 */
	private Product curProduct;

	/**
	 * Null until onCreateOptionsMenu runs, so onResult relies on the menu having been created.
	 */
	protected Menu optionsMenu;
	
	/**
	 * One dialog shared by search, sign-out and synchronize; cancelProgresDialog dismisses it.
	 */
	private ProgressDialog pd;
	
	private BroadcastReceiver brUpdate;
	private GestureDetector gDetector;
	/**
	 * 1 switches the emailed prices to "per 1000"; any other value keeps "per cwt".
	 */
	private int curProductType;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// Receives only the events that onTouchEvent forwards to it.
		gDetector = new GestureDetector(this, this);

		if (fragmentManager == null)
			fragmentManager = getSupportFragmentManager();
		
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.text_please_wait));
		
		brUpdate = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast without a progress extra defaults to 100 and counts as finished; any
				// other value is ignored.
				int progress = intent.getIntExtra(NeenahCabinetApp.KEY_UPDATE_PROGRESS, 100);
				if (progress == 100)
				{
					boolean isProductsUpdated = intent.getBooleanExtra(NeenahCabinetApp.KEY_UPDATE_PRODUCTS, false);
					boolean isAvailabilityUpdated = intent.getBooleanExtra(NeenahCabinetApp.KEY_UPDATE_AVAILABILITY, false);
					// Only curFragment is told, and only if it implements Updatable; one broadcast
					// can trigger both callbacks.
					if (curFragment instanceof Updatable)
					{
						if (isProductsUpdated)
							((Updatable) curFragment).onProductsUpdate();
						
						if (isAvailabilityUpdated)
							((Updatable) curFragment).onAvailabilityUpdate();
					}
				}
			}
		};		
		// Unregistered in onDestroy; a local broadcast reaches it only from inside this process.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(brUpdate, new IntentFilter(NeenahCabinetApp.ACTION_UPDATE));
		
		HomeFragment homeFragment = new HomeFragment();
		// showFragment clears the back stack first, so the home screen starts as the bottom with
		// no entries.
		showFragment(homeFragment);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(R.drawable.n);		
		
		// The preference defaults to true, so the intro opens on the very first launch; writing
		// false right after means later onCreate calls skip it.
		boolean showFirstRun = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_show_intro), 
				true);
		if (showFirstRun)
		{
			Intent intent = new Intent(this, IntroActivity.class);
			startActivity(intent);
			PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean(getString(R.string.pref_show_intro), false).commit();
		}
		
		checkForUpdates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		MenuInflater inflater = getMenuInflater();
		// Delete, sort and share start hidden each time the menu is created.
		inflater.inflate(R.menu.activity_home, menu);
		optionsMenu = menu;
		optionsMenu.getItem(MENU_INDEX_DELETE).setVisible(false);
		optionsMenu.getItem(MENU_INDEX_SORT).setVisible(false);
		optionsMenu.getItem(MENU_INDEX_SHARE).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show the sign out title when logged in
		String token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_token), "");
		// An empty token, the default for a missing preference, means signed out; the same test
		// recurs in the share item, the sign item and getPricingString.
		boolean isLogged = !token.equals("");
		if (isLogged)
		{
			// Only the signed-in title is set here; onResult sets the signed-out title back after
			// logout.
			menu.getItem(MENU_INDEX_SIGN).setTitle(R.string.text_sign_out);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	protected void handleSearchClick() {
		
		// The SKU list comes from the database on a worker thread; the dialog stays up until the
		// UI-thread runnable dismisses it and shows the filter fragment.
		showProgresDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final FilterSelectFragment fragment = new FilterSelectFragment();
				ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(HomeActivity.this, android.R.layout.simple_dropdown_item_1line,
						NeenahCabinetApp.getApplication().getDatabaseHelper().getAllProductsSkus());
				fragment.setFilterAdapter(filterAdapter);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						cancelProgresDialog();
						showFragment(fragment);						
					}
				});
				
			}
		}).start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_delete)
		{
			// Requires topMostFragment to be a FavoriteFragment, since the cast is also the
			// ActionMode callback; with null nothing happens.
			if (topMostFragment != null)
				startActionMode((FavoriteFragment)topMostFragment);
		}
		else if (item.getItemId() == R.id.menu_search)
		{
			handleSearchClick();
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			if (topMostFragment != null)
			{
				// Replaces everything with a fresh home screen and clears topMostFragment, so a
				// second press falls through to popping the back stack.
				Fragment fragment = new HomeFragment();
				showFragment(fragment);
				topMostFragment = null;
				return true;
			}
			// Each immediate pop moves curFragment to the fragment below it, and curFragment
			// becomes null once the last entry is popped; with nothing to pop, the loop ends.
			while (curFragment != null)
				if (!removeOnlyLastFromBackstack(true))
					break;
		}
		else if (item.getItemId() == R.id.menu_sign)
		{
			String token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_token), "");
			boolean isLogged = !token.equals("");
			// Signed in: logout gets this activity, and onResult dismisses the dialog shown here
			// and clears the token whatever isOk is. Signed out: the login screen is pushed so
			// back returns to the current one.
			Authentication auth = new Authentication();
			if (isLogged)
			{
				showProgresDialog();
				auth.logout(HomeActivity.this, token);
				Omniture.getInstance(HomeActivity.this).trackLogin(false, null);
			}
			else
			{
				Fragment fragment = new LoginFragment();
				showFragmentAndAddToBackstack(fragment);
			}
		}
		else if (item.getItemId() == R.id.menu_about)
		{
			Fragment fragment = new AboutFragment();
			showFragmentAndAddToBackstack(fragment);
			Omniture.getInstance(HomeActivity.this).trackPage(Omniture.PAGE_ABOUT, null, null);
		}
		else if (item.getItemId() == R.id.menu_syncronize_now)
		{
			showProgresDialog();
			// The dialog shown here is not dismissed by any code in this activity.
			NeenahCabinetApp.getApplication().synchronizeNow();
		}
		else if (item.getItemId() == R.id.menu_favorites)
		{
			Fragment fragment = new FavoriteFragment();
			// Clears the back stack, unlike the pushed login, about, sort and settings screens.
			showFragment(fragment);
		}
		else if (item.getItemId() == R.id.menu_sort)
		{
			// Only a SortFragment can be sorted; its type, value lists and title go to a
			// SortDialog that is pushed on the back stack, so curFragment becomes the dialog.
			if (curFragment instanceof SortFragment)
			{
				int type = ((SortFragment) curFragment).getSortType();
				ArrayList<String> firstSortValues = ((SortFragment) curFragment).getFirstSortValues();
				ArrayList<String> secondSortValues = ((SortFragment) curFragment).getSecondSortValues();
				String title = ((SortFragment) curFragment).getTitle();
				SortDialog sortDialog = new SortDialog((SortFragment) curFragment, type, firstSortValues, secondSortValues, title);
				showFragmentAndAddToBackstack(sortDialog);
			}
		}
		else if (item.getItemId() == R.id.menu_share)
		{
			if (curProduct != null)
			{
				String SKU = curProduct.getValue(ProductKey.SKU);
				// For a SKU of 1234 the subject reads "Neenah Cabinet / Item Number 1234".
				String sub = String.format("Neenah Cabinet / Item Number %s", SKU);
				String token = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_token), "");
				boolean isLogged = !token.equals("");
				String text = "Thank you for using Cabinet, your app for everything Neenah. "
								+ "Now available for iPad\u00a9, iPhone\u00a9, and Android Phones. "
								+ "Below are the details you've requested.\n\n";
				// getting selected product description
				text += String.format("Item #\t%s\nColor Name\t%s\nFinish \t%s\nGradeline Name\t%s" +
						"\nWeight \t%s\nSize \t%s" , 
						curProduct.getValue(ProductKey.SKU),
						curProduct.getValue(ProductKey.ColorName),
						curProduct.getValue(ProductKey.Finish),
						curProduct.getValue(ProductKey.Brand),
						curProduct.getValue(ProductKey.Weight),
						PaperProductFragment.isEnvelope(curProduct) ? 
								curProduct.getValue(ProductKey.EnvelopeSize) : curProduct.getValue(ProductKey.SheetSize));
				// Stock and pricing are added to the email only for logged-in users, and only for a
				// product that has an availability row.
				Availability av = NeenahCabinetApp.getApplication().getDatabaseHelper().getAvailability(SKU);
				if (isLogged && av != null)
				{
					// Groups thousands and keeps at most two decimals in the default locale:
					// 12345.678 pounds becomes "12,345.68", 6000 sheets "6,000".
					DecimalFormat df = new DecimalFormat("###,###.##");
					// A count that is missing or not a number ends the stock part there, as on the
					// detail screen (valueOf turns a missing one into "null"); the prices follow.
					try
					{
						// Wisconsin
						int sheetsPerCarton = Integer.parseInt(av.getValue(AvailabilityKey.SheetsPerCarton));
						int onHandQuantityCartoons = Integer.parseInt(av.getValue(AvailabilityKey.OnHandQty));
						// Sheets are derived, not stored: 500 sheets per carton times 12 cartons
						// gives 6000 sheets.
						int onHandQuantitySheets = sheetsPerCarton * onHandQuantityCartoons; 
						float availableQuantityPounds = Float.parseFloat(String.valueOf(av.getValue(AvailabilityKey.AvailableLbs)));
						String msg = getString(R.string.text_in_stock);					
						// Any zero among cartons, derived sheets or pounds shows the site as
						// unavailable, so 500 per carton with 0 cartons reads unavailable even if
						// pounds are non-zero.
						if (onHandQuantityCartoons == 0 || onHandQuantitySheets == 0 || availableQuantityPounds == 0)
						{
							text += "\n\nWisconsin\n" + getString(R.string.text_unavailable);
						}
						else
						{
							text += "\n\nWisconsin\n" + msg + "\n" + df.format(onHandQuantityCartoons) + " Cartoons\n" + 
											df.format(onHandQuantitySheets) + " Sheets\n" + 
											df.format(availableQuantityPounds) + " Pounds\n";
						}
						// East Coast
						onHandQuantityCartoons =  Integer.parseInt(av.getValue(AvailabilityKey.OnHandQtyEDC));
						onHandQuantitySheets = sheetsPerCarton * onHandQuantityCartoons; 
							availableQuantityPounds = Float.parseFloat(String.valueOf(av.getValue(AvailabilityKey.AvailableLbsEDC)));
						msg = getString(R.string.text_in_stock);					
						if (onHandQuantityCartoons == 0 || onHandQuantitySheets == 0 || availableQuantityPounds == 0)
						{
							text += "\nEast Coast\n" + getString(R.string.text_unavailable);
						}
						else
						{
							text += "\nEast Coast\n" + msg + "\n" + df.format(onHandQuantityCartoons) + " Cartoons\n" + 
											df.format(onHandQuantitySheets) + " Sheets\n" + 
											df.format(availableQuantityPounds) + " Pounds\n";
						}
						// West Coast
						onHandQuantityCartoons =  Integer.parseInt(av.getValue(AvailabilityKey.OnHandQtyLAD));
						onHandQuantitySheets = sheetsPerCarton * onHandQuantityCartoons; 
						availableQuantityPounds = Float.parseFloat(String.valueOf(av.getValue(AvailabilityKey.AvailableLbsLAD)));
						msg = getString(R.string.text_in_stock);					
						if (onHandQuantityCartoons == 0 || onHandQuantitySheets == 0 || availableQuantityPounds == 0)
						{
							text += "\n\nWest Coast\n" + getString(R.string.text_unavailable);
						}
						else
						{
							text += "\n\nWest Coast\n" + msg + "\n" + df.format(onHandQuantityCartoons) + " Cartoons\n" + 
											df.format(onHandQuantitySheets) + " Sheets\n" + 
											df.format(availableQuantityPounds) + " Pounds\n";
						}
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					
					String formatString = "($%s) / cwt";
					// Each %s in formatString takes the next argument in order: base price, 15,000
					// price, 40,000 price; a missing price prints "00,00", as in "($00,00) / cwt".
					if (curProductType == 1)
						formatString = "($%s) / 1000";
					
					text += String.format("\n\nBase price \t" + formatString + "\n15,000 \t" + formatString + "\n40,000 \t" + formatString,
							av.getValue(AvailabilityKey.BasePrice) != null ? av.getValue(AvailabilityKey.BasePrice) : "00,00",
							av.getValue(AvailabilityKey.Price15k) != null ? av.getValue(AvailabilityKey.Price15k) : "00,00",
							av.getValue(AvailabilityKey.Price40k) != null ? av.getValue(AvailabilityKey.Price40k) : "00,00");
				}
				// Environmental specs
				text +="\n\nEnvironmental Certifications / Attributes:\n";
				// One display name per line from the product's environment specs; an empty list
				// leaves only the heading.
				String enviromentals = "";
				ArrayList<EnvironmentSpec> environmentalSpecs = EnvironmentSpec.getEnvironmentSpecs(curProduct);
				for (EnvironmentSpec spec : environmentalSpecs)
				{
					enviromentals += spec.getDisplayName() + "\n";
				}

				text += enviromentals;
				text += "\n *Quantities subject to availability at time of order placement.";
				text += getString(R.string.text_helpful_links);
				Intent i = new Intent(Intent.ACTION_SEND);
				// "message/rfc822" limits the chooser to email handlers; if none exists the
				// exception is swallowed and the email tracking call still runs.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_SUBJECT, sub);
				i.putExtra(Intent.EXTRA_TEXT, text);
				try
				{
				    startActivity(Intent.createChooser(i, "Send mail..."));
				    
				}
				catch (ActivityNotFoundException ex)
				{
				}			
				Omniture.getInstance(HomeActivity.this).trackEmail2Friend(curProduct);
			}
		}
		else if (item.getItemId() == R.id.menu_settings)
		{
			Fragment fragment = new SettingsFragment();
			showFragmentAndAddToBackstack(fragment);
		}
		// Every branch except search and the topMostFragment home case ends here, returning the
		// superclass's result.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns "" when the product has no availability row or no one is signed in; otherwise three
	 * prices, e.g. "Base price: $52.10,\n Price 15.000: $48.00,\n Price 40.000: $45.50\n".
	 * curProduct must be set first.
	 */
	protected String getPricingString()
	{
		String itemNumber = curProduct.getValue(ProductKey.SKU);
		Availability av = NeenahCabinetApp.getApplication().getDatabaseHelper().getAvailability(itemNumber);
		String pricing = "";
		if (av == null)
			return pricing;
		String token = PreferenceManager.getDefaultSharedPreferences(
				HomeActivity.this).getString(
				getString(R.string.pref_token), "");
		boolean isLogged = token.equals("") ? false : true;
		if (!isLogged)
			return pricing;
		else
			pricing = String.format(
					"Base price: $%s,\n Price 15.000: $%s,\n Price 40.000: $%s\n",
					av.getValue(AvailabilityKey.BasePrice),
					av.getValue(AvailabilityKey.Price15k),
					av.getValue(AvailabilityKey.Price40k));
		return pricing;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		if (brUpdate != null)
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(brUpdate);
	}
	
	/**
	 * Replace anything in current fragment with new fragment and does not save
	 * it to backstack
	 * 
	 * @param fragment
	 */
	public void showFragment(Fragment fragment)
	{
		// Pops every back-stack entry before replacing, so the new fragment becomes the bottom and
		// back cannot return to the old screens; committing with state loss lets this run after
		// the state has been saved.
		removeAllFromBackstack();
		transaction = fragmentManager.beginTransaction();
		// The tag is the class's toString(), such as "class com.quavovex.lib.ui.HomeFragment".
		// removeOnlyLastFromBackstack relies on the fragment tag and the back-stack entry name
		// being the same string.
		transaction.replace(R.id.fragment, fragment, fragment.getClass().toString());
		// The replaced fragment's state is not saved if this commit lands after
		// onSaveInstanceState.
		transaction.commitAllowingStateLoss();
		curFragment = fragment;
	}

	/**
	 * Replace anything in current fragment with new fragment and save it to
	 * backstack.
	 * 
	 * @param fragment
	 */
	public void showFragmentAndAddToBackstack(Fragment fragment)
	{
		try {
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.fragment, fragment, fragment.getClass().toString());
			// The entry name equals the tag, which is what lets removeOnlyLastFromBackstack find
			// the fragment that becomes the top entry after a pop.
			transaction.addToBackStack(fragment.getClass().toString());
			transaction.commitAllowingStateLoss();
			curFragment = fragment;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Show new dialog instance.
	 * 
	 * @param dialog
	 */
	public void showDialog(DialogFragment dialog)
	{
		// The tag is the class name, like the fragments, but showing a dialog this way adds no
		// back-stack entry and does not change curFragment.
		dialog.show(fragmentManager, dialog.getClass().toString());
	}
	
	/**
	 * Removes all saved fragments from backstack.
	 */
	public void removeAllFromBackstack()
	{
		// popBackStack only queues a pop, so the count stays the same while the loop runs and one
		// pop is queued per entry; three entries queue three pops.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
		{
			fragmentManager.popBackStack();
		}
	}
	
	public boolean removeOnlyLastFromBackstack(boolean toDoImmediatelly)
	{
		// With an empty back stack nothing is popped and false is returned, which ends the home
		// button's loop.
		if (fragmentManager.getBackStackEntryCount() <= 0)
			return false;
		if (toDoImmediatelly)
		{
			// After an immediate pop the new top entry's name is used as a tag to find its
			// fragment; popping the last entry leaves curFragment null.
			fragmentManager.popBackStackImmediate();
			if (fragmentManager.getBackStackEntryCount() > 0)
			{
				String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
				curFragment = fragmentManager.findFragmentByTag(tag);
			}
			else
				curFragment = null;
		}
		else
		{
			// This pop is only queued; curFragment is read from the container straight away.
			fragmentManager.popBackStack();
			curFragment = fragmentManager.findFragmentById(R.id.fragment);
		}
		return true;
	}
	/**
	 * Intercept back button work and remove last fragment from backstack.
	 */
	@Override
	public void onBackPressed()
	{
		// A null topMostFragment also counts as not Home, so with an empty back stack back shows a
		// fresh HomeFragment; super runs, and may close the activity, only when entries remain or
		// topMostFragment is a HomeFragment.
		if (!(topMostFragment instanceof HomeFragment) && (fragmentManager.getBackStackEntryCount() == 0))
		{
			Fragment fragment = new HomeFragment();
			showFragment(fragment);
		}
		else
		{
			super.onBackPressed();
			// After super pops, curFragment is read from the container.
			curFragment = fragmentManager.findFragmentById(R.id.fragment);
		}
	}
	
	public Fragment getCurrentFragment()
	{
		return curFragment;
	}
	
	public void showProgresDialog()
	{
		pd.show();
	}
	
	public void cancelProgresDialog()
	{
		// Does nothing when no dialog is showing, so more than one caller can cancel it.
		if (pd.isShowing())
			pd.dismiss();
	}

	public void setCurProduct(Product curProduct)
	{
		this.curProduct = curProduct;
	}
	
	@Override
	public void onResult(boolean isOk, String token, String message) {
		// Runs the same way whether isOk is true or false: the login state is turned off and the
		// stored token emptied, so the next onPrepareOptionsMenu sees a signed-out user.
		cancelProgresDialog();

		NeenahCabinetApp.getApplication().onLogin(false);
		PreferenceManager.getDefaultSharedPreferences(this).edit()
			.putString(getString(R.string.pref_token), "").commit();
		// runOnUiThread runs at once on the UI thread and posts otherwise; optionsMenu must
		// already exist.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				optionsMenu.getItem(MENU_INDEX_SIGN).setTitle(R.string.text_sales_and_merchants);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, registering with the id from resources each time.
		checkForCrashes();		
	}
	
	/**
	 * Register the app with HockeyApp and check for crashes
	 */
	private void checkForCrashes()
	{
		String hockeyAppId = getResources().getString(R.string.hockey_app_id);
		CrashManager.register(this, hockeyAppId);
	}	
	
	private void checkForUpdates()
	{
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){ 

	    // Only touches the views leave unconsumed reach here; onFling is called from the detector.
	    return gDetector.onTouchEvent(event);
	}	
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isHandled = false;
		if (curFragment instanceof PaperProductFragment)
		{
			// Direction is judged from raw X alone: a fling from x 600 to x 100 passes true to
			// getTabToSelect, one from 100 to 600 passes false.
			if (e1.getRawX() > e2.getRawX())
			{

				ActionBar.Tab tab = ((PaperProductFragment)curFragment).getTabToSelect(true);
				if (tab != null)
					getActionBar().selectTab(tab);
			}
			else
			{

				ActionBar.Tab tab = ((PaperProductFragment)curFragment).getTabToSelect(false);
				if (tab != null)
					getActionBar().selectTab(tab);
			}
			// A fling over a PaperProductFragment counts as handled even when no tab is returned.
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public Fragment getTopMostFragment() {
		return topMostFragment;
	}

	public void setTopMostFragment(Fragment topMostFragment) {
		this.topMostFragment = topMostFragment;
	}

	public void setCurProductType(int curProductType) {
		// Read only by the share item's price format.
		this.curProductType  = curProductType;
	}
}
