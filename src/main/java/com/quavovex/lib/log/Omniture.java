/*
 * Sends analytics hits through one shared AppMeasurement object that is configured once with
 * account, currency and tracking server. The class keeps a single lazily built instance. Each
 * track method follows the same order: clear the measurement variables, set the page, channel,
 * events, products or eVar fields for that hit, then call track(). The variables live on the
 * shared object between calls, so clearing first keeps one hit's fields from leaking into the
 * next. The public string constants supply the page, channel and type values that callers pass to
 * trackPage.
 */
package com.quavovex.lib.log;

import android.content.Context;

import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.Product;
import com.omniture.AppMeasurement;

public class Omniture {
	private static Omniture _instance = null;
	
	public static String PAGE_SETTINGS = "Setings";
	public static String PAGE_ABOUT = "About";
	public static String PAGE_COLOR_FAMILIES = "Color Families List";
	public static String PAGE_WATERFALL = "WATERFALL";
	public static String PAGE_PAPER_DETAIL = "PAPER DETAIL";
	public static String PAGE_AVAILABILITY_MODAL = "AVAILABILITY MODAL";
	public static String PAGE_ENVELOPES_TYPES = "Envelopes Types";
	public static String PAGE_ENVELOPES_SIZES = "Envelopes Sizes";
	public static String PAGE_ENVELOPES_LIST = "Envelopes List";
	public static String PAGE_FAVORITES = "FAVORITES";
	public static String PAGE_SEARCH_FILTERS = "SEARCH FILTERS";
	public static String PAGE_SEARCH_RESULTS_GLOBAL = "SEARCH RESULTS GLOBAL";
	public static String PAGE_CABINET_HOME = "CABINET HOME";
	public static String PAGE_INTRO = "INTRO";
	
	public static String CHANNEL_COLOR_FAMILIES = "Color Families";
	public static String CHANNEL_ENVELOPES = "ENVELOPES";
	public static String CHANNEL_FILTER = "FILTER";

	public static String TYPE_INTRO_1 = "INTRO 1";
	public static String TYPE_INTRO_2 = "INTRO 2";
	public static String TYPE_INTRO_3 = "INTRO 3";
	public static String TYPE_INTRO_4 = "INTRO 4";
	
	public static String TYPE_PAPER_DETAIL_PAPERS = "Papers";
	public static String TYPE_PAPER_DETAIL_ENVELOPES = "Envelopes";
	public static String TYPE_PAPER_DETAIL_VIEW_SWATCH = "View Swatch";
	
	private AppMeasurement _appMeasurement;
	
	/**
	 * Builds the instance on the first call only; later calls ignore their context and return the
	 * same object.
	 */
	public static Omniture getInstance(Context context){
		if(null == _instance){
			_instance = new Omniture(context);
		}
		return _instance;
	}
	
	private Omniture(Context context){
		_appMeasurement = new AppMeasurement(context.getApplicationContext()); //required constructor in omniture API requires an instance of the application context
		_appMeasurement.account = "YOUR_REPORT_SUITE_ID";
		_appMeasurement.currencyCode = "USD";
		_appMeasurement.trackingServer = "tracking.example";
	}
	public void setDebugTracking(boolean debugTracking){
		_appMeasurement.debugTracking = debugTracking;
	}
	//page opened helper function
	public void trackPage(String pageName, String section, String type) {
		_appMeasurement.clearVars();
		if(null != pageName){
			_appMeasurement.pageName = pageName;
		}
		
		if(null != section){
			_appMeasurement.channel = section;
		}
		
		if(null != type){
			_appMeasurement.prop2 = type;
		}
		
		// When all three arguments are null nothing is sent, although the variables have still
		// been cleared.
		if(null != pageName || null != section || null != type){
			_appMeasurement.track();
		}		
	}
	public void trackSearch(boolean isEmptyResultList, String searchTerm,
			boolean isSearchBySku) {
		
		_appMeasurement.clearVars();
		//define events for the Omniture call
		String events = "event5"; //search performed event
		
		// Both events are sent as one comma-separated list, e.g. "event5,event6" when the result
		// list is empty.
		if(isEmptyResultList)
			events += ",event6"; //no search results event

		_appMeasurement.events = events;
		String eVar4 = searchTerm;
		
		// Long terms are cut to their first 255 characters, e.g. a 300-character term keeps
		// characters 0 to 254; searchTerm must be non-null because length() is called on it.
		if (eVar4.length() > 255) {
			eVar4 = eVar4.substring(0, 255);
		}

		_appMeasurement.eVar4 = eVar4;
		// eVar20 holds the search method, either "Keyword" or "Filter"
		_appMeasurement.eVar20 = isSearchBySku ? "Keyword" : "Filter";

		_appMeasurement.track();
	}
	public void trackAddFavorite(boolean isFavorite, ColorName cn) {
		_appMeasurement.clearVars();
		// The variables are cleared on every call, but a hit is sent only when the item became a
		// favorite; products is formatted as finish;name.
		if(isFavorite){
			_appMeasurement.events = "event30";
			_appMeasurement.products = cn.getFinish() + ";"
					+ cn.getName();			
			_appMeasurement.track();
		}
	}
	public void trackEmail2Friend(Product product) {
		_appMeasurement.clearVars();
		_appMeasurement.events = "event31";
		_appMeasurement.products = product.getValue(Product.ProductKey.SKU);
		_appMeasurement.track();	
	}
	public void trackViewAvailability(Product product) {
		// A null product returns early without clearing or sending anything.
		if(null != product){
			_appMeasurement.clearVars();
			_appMeasurement.events = "event32";
			_appMeasurement.products = product.getValue(Product.ProductKey.SKU);	
			_appMeasurement.track();	
		}
	}
	public void trackLogin(boolean isUserLoggedIn, String userName) {
		_appMeasurement.clearVars();
		_appMeasurement.events = "event14";
		_appMeasurement.eVar21 = isUserLoggedIn ? "logged in" : "not logged in";
		_appMeasurement.eVar8 = userName;
		_appMeasurement.track();		
	}
	public void trackCreateProject() {
		_appMeasurement.clearVars();
		_appMeasurement.events = "event33";
		_appMeasurement.track();		
		
	}
}
