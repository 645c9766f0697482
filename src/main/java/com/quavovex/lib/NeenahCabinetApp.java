/*
 * Application subclass that prepares shared services once at start and keeps app-wide data for all
 * activities. onCreate turns on logging and tracking debug mode for debuggable builds, sets up the
 * image loader, opens the database, and starts three refreshes: brand order chained into gradeline
 * types, products at most once a week, and availability on every start. Each refresh reports
 * through an observer callback that sends a local ACTION_UPDATE broadcast, with extras saying
 * which data changed. Favourites live in shared preferences as newline-separated keys and in a map
 * that any favourite method loads on first use; set and remove update both copies together.
 */
package com.quavovex.lib;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.FavoriteColor;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.db.DatabaseHelper;
import com.quavovex.lib.io.AvailabilityRetriever;
import com.quavovex.lib.io.BaseRetriever;
import com.quavovex.lib.io.BrandDisplayOrderRetriver;
import com.quavovex.lib.io.GradelineTypeRetriever;
import com.quavovex.lib.io.ProductsRetriever;
import com.quavovex.lib.log.Logger;
import com.quavovex.lib.log.Omniture;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Summary: Application class manages any classes that need to be created once and then be available to all activities.
 * It also store any data that should be available to all activities
 */
public class NeenahCabinetApp extends Application
{

    /**
     * Extra keys carried by ACTION_UPDATE broadcasts: the products, availability and brands keys
     * hold true for the data that changed, and the progress key holds the availability progress as
     * an int.
     */
    public static String KEY_UPDATE_PRODUCTS = "com.quavovex.neenahcabinet.key-update-products";
    public static String KEY_UPDATE_AVAILABILITY = "com.quavovex.neenahcabinet.key-update-availability";
	public static String KEY_UPDATE_PROGRESS = "com.quavovex.neenahcabinet.key-update-progress";
	public static String KEY_UPDATE_BRANDS = "com.quavovex.neenahcabinet.key-update-brands";
	public static String KEY_UPDATE_GRADELINES = "com.quavovex.neenahcabine.key-update-gradelines";
    public static String ACTION_UPDATE = "com.quavovex.neenahcabinet.broadcast-update";

    //update only once a week
    private final static long TIME_PERIOD_UPDATED_PRODUCTS = 1000 * 60 * 60 * 24 * 7;
    /**
     * Set at the start of onCreate and returned by getApplication; it is null before onCreate has
     * run.
     */
    private static NeenahCabinetApp _application;
    
    private ProductsRetriever _productsRetriever;
    private AvailabilityRetriever _availabilityRetriever;
    
    private DatabaseHelper _databaseHelper;
    
    /**
     * Stays null until a favourite method first calls loadFavorites; keys are
     * FavoriteColor.toString strings, the same text that is stored line by line in preferences.
     */
    private HashMap<String, FavoriteColor> _favoriteColors;

    @Override
    public void onCreate() 
    {
        // Assigned before super.onCreate so that getApplication already returns this instance to
        // anything running during the rest of start-up.
        _application = this;
        
        super.onCreate();
        
        // True when the FLAG_DEBUGGABLE bit is set in the application flags; the same value
        // switches both Logger output and Omniture debug tracking.
        boolean isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        Logger.setEnabled(isDebug);
        
        // Create global configuration and initialize ImageLoader with this config
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .build();
                
        ImageLoader.getInstance().init(config);
        
        //set debug tracking
        Omniture.getInstance(this).setDebugTracking(isDebug);
        
        Omniture.getInstance(this).trackCreateProject();
        
        //initialize helper
        _databaseHelper = new DatabaseHelper(this);
        //create database if required
        _databaseHelper.getReadableDatabase();
        
        //Retrievers
        _productsRetriever = new ProductsRetriever();
        _availabilityRetriever = new AvailabilityRetriever();

		//retrieve the brands and gradeline types
        //this is done in an asynchronous model
        updateBrands();
        
        //get preferences manager
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference gives -1, so on first launch the difference is larger than one week
        // (604,800,000 ms) and products are fetched; after a successful fetch they wait seven
        // days.
        long lastUpdateProducts = prefs.getLong(getString(R.string.pref_last_products_update), -1);
        if((System.currentTimeMillis() - lastUpdateProducts) > TIME_PERIOD_UPDATED_PRODUCTS)
        {
        	updateProducts();
        }
        
        // Availability is refreshed on every start, with no time check, unlike products.
        updateAvailability();
    }
    
    /**
     * Fills the database through the products retriever. The timestamp is written only when a
     * result is OK and progress reaches 100, so a failed or partial run leaves the old time and
     * the next start tries again.
     */
    private void updateProducts()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
        _productsRetriever.update(_databaseHelper.getWritableDatabase(), 
                new BaseRetriever.RetrieverObserver()
        {
            @Override
            public void onResult(boolean isOK, int progress)
            {
                if((isOK) && (progress == 100))
                {
                    prefs.edit().putLong(getString(R.string.pref_last_products_update), System.currentTimeMillis()).commit();
                    Intent intent = new Intent(ACTION_UPDATE);
                    intent.putExtra(NeenahCabinetApp.KEY_UPDATE_PRODUCTS, true);
                    LocalBroadcastManager.getInstance(NeenahCabinetApp.this).sendBroadcast(intent);
                }
            }
        });
    }
    
    /**
     * Sends the stored token, or an empty string if none is stored. A broadcast goes out for any
     * OK result and also for any non-zero progress, so listeners see intermediate progress; for
     * example, isOK false with progress 40 still broadcasts 40, while a failure at 0 sends
     * nothing.
     */
    private void updateAvailability()
    {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        _availabilityRetriever.update(_databaseHelper.getWritableDatabase(), 
                new BaseRetriever.RetrieverObserver()
        {
            @Override
            public void onResult(boolean isOK, int progress)
            {
                Logger.debug("on Availability: " + isOK + " :" + progress);
			    if((isOK) || (progress != 0))
			    {
			        Intent intent = new Intent(ACTION_UPDATE);
			        intent.putExtra(NeenahCabinetApp.KEY_UPDATE_AVAILABILITY, true);
			        intent.putExtra(NeenahCabinetApp.KEY_UPDATE_PROGRESS, progress);
			        LocalBroadcastManager.getInstance(NeenahCabinetApp.this).sendBroadcast(intent);
			    }
            }
        }, prefs.getString(getString(R.string.pref_token), ""));
    }
    
    /**
     * No database is passed for the brand order, which is kept only in preferences. Progress
     * callbacks are ignored, and gradeline types are fetched only after the brand list succeeds.
     */
    private void updateBrands()
    {
    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	BrandDisplayOrderRetriver brandsRetriver = new BrandDisplayOrderRetriver();
    	brandsRetriver.update(null, new BrandDisplayOrderRetriver.BrandDisplayOrderRetrieverObserver() 
    	{
    	    //we only care about the order
    	    @Override
    	    public void onResult(boolean isOK, int progress) 
    	    {
    	    }
    	    @Override
            public void onResult(boolean isOK, ArrayList<String> brands) 
            {
                if(isOK)
                {
                    // Each name is followed by a tab, so brands A and B are stored as "A\tB\t",
                    // with a trailing tab.
                    StringBuffer prefsBrands = new StringBuffer();
                    for(String brandName : brands)
                    {
                        prefsBrands.append(brandName).append('\t');
                    }
                    prefs.edit().putString(getString(R.string.pref_brands_order), 
                            prefsBrands.toString()).commit();
                    
                    //then use the other service to update gradeline types
                	GradelineTypeRetriever gradelineRetriever = new GradelineTypeRetriever();
                	// Gradeline types are written into the database; this call runs only after the
                	// brand order has been saved.
                	gradelineRetriever.update(_databaseHelper.getWritableDatabase(), new GradelineTypeRetriever.GradelineTypeRetrieverObserver() 
                	{
                	    @Override
                        public void onResult(boolean isOK, int progress) 
                        {
                        }
                	    @Override
                	    public void onResult(boolean isOK, ArrayList<GradelineType> gradelines) 
                	    {
                	        // The brands key is broadcast only when both brand order and gradeline
                	        // types succeed, so one broadcast signals both.
                	        if(isOK)
                	        {
                	        	Intent intent = new Intent(ACTION_UPDATE);
                	        	intent.putExtra(NeenahCabinetApp.KEY_UPDATE_BRANDS, true);
                	        	LocalBroadcastManager.getInstance(NeenahCabinetApp.this).sendBroadcast(intent);
                	        }
                        }
    				});
                }
            }
    	});
    	
    }
    
    private void startTest() {
        
        new Thread(new Runnable() { 
            @Override
            public void run() { 
            } 
         }).start();

    }
    
    /**
     * Static access to the running Application, so code without a Context can reach the database
     * helper and the favourites.
     */
    public static NeenahCabinetApp getApplication()
    {
        return _application;
    }
    
    public DatabaseHelper getDatabaseHelper()
    {
        return _databaseHelper;
    }
    
    /**
     * Builds the map from the stored newline-separated text, trimming each line; lines for which
     * FavoriteColor.load returns null are skipped. Each map key is the stored line itself, so
     * lookups only match when that line equals FavoriteColor.toString of the colour.
     */
    private void loadFavorites()
    {
        //get data from preferences
        _favoriteColors = new HashMap<String, FavoriteColor>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String strFavorites = prefs.getString(getString(R.string.pref_favorites), "");
        StringTokenizer tokenizer = new StringTokenizer(strFavorites, "\n");
        while(tokenizer.hasMoreElements())
        {
            String strFavorite = tokenizer.nextToken().trim();
            FavoriteColor favoriteColor = FavoriteColor.load(strFavorite);
            if(favoriteColor != null)
            {
                _favoriteColors.put(strFavorite, favoriteColor);
            }
        }
    }
    
    /**
     * Does nothing for a colour that is already a favourite, so no duplicate line is stored and no
     * tracking event is sent. The new key is appended after a newline and trimmed, so an empty
     * list "" becomes "\nK" and then just "K".
     */
    public void setFavorite(ColorName colorName)
    {
        if(_favoriteColors==null)
        {
            loadFavorites();
        }
        
        String strColorName = FavoriteColor.toString(colorName);
        if(!_favoriteColors.containsKey(strColorName))
        {
            // The brand name is null when the colour has no brand.
            FavoriteColor favoriteColor = new FavoriteColor(colorName.getName(), 
                    colorName.getFinish(), colorName.getBrand() != null ? colorName.getBrand().getName() : null);
            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String strFavorites = (prefs.getString(getString(R.string.pref_favorites), "") + "\n" + strColorName).trim();
            prefs.edit().putString(getString(R.string.pref_favorites), strFavorites).commit();
            _favoriteColors.put(strColorName, favoriteColor);
            
            //omniture tracking
            Omniture.getInstance(this).trackAddFavorite(true, colorName);
        }
    }
    /**
     * Acts only when the key was present in the map, so preferences and tracking are untouched for
     * a colour that is not a favourite.
     */
    public void removeFavorite(ColorName colorName)
    {
        if(_favoriteColors == null)
        {
            loadFavorites();
        }
        
        String strColorName = FavoriteColor.toString(colorName);
        if(_favoriteColors.remove(strColorName) != null)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Only the whole line that holds the key is removed, so another favourite whose key
            // contains this key's text stays as it is.
            String strFavorites = ("\n" + prefs.getString(getString(R.string.pref_favorites), "") + "\n")
                    .replace("\n" + strColorName + "\n", "\n").trim();
            prefs.edit().putString(getString(R.string.pref_favorites), strFavorites).commit();

            //omniture tracking
            Omniture.getInstance(this).trackAddFavorite(false, colorName);
        }
    }
    
    public boolean checkFavorite(ColorName colorName)
    {
        if(_favoriteColors==null)
        {
            loadFavorites();
        }
        return _favoriteColors.containsKey(FavoriteColor.toString(colorName));
    }
    /**
     * Returns the map's values view, so later set and remove calls show up in the collection that
     * was returned.
     */
    public Collection<FavoriteColor> getFavoriteColors()
    {
        if(_favoriteColors == null)
        {
            loadFavorites();
        }
        return _favoriteColors.values();
    }
    
    public void onLogin(boolean newLogin)
    {
    	//reload availability for the current user
    	updateAvailability();
    }
    
    /**
     * Runs the products refresh as well, even when the weekly period has not passed.
     */
    public void synchronizeNow()
    {
        updateAvailability();
        updateProducts();
    }
    
    /**
     * Reports only the availability retriever; a products refresh that is running is not reflected
     * here or in getSyncProgress.
     */
    public boolean isSynchronizingNow() 
    {
        return _availabilityRetriever.isInProgress();
    }
    
    public int getSyncProgress()
    {
        return _availabilityRetriever.getProgress();
    }
    
    /**
     * Cancels both retrievers that synchronizeNow starts.
     */
    public void cancelSync()
    {
        _availabilityRetriever.cancelConnection();
        _productsRetriever.cancelConnection();
    }
}
