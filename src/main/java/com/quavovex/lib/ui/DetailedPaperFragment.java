/*
 * Shows the detail page for one paper or envelope product: it fills text fields from the product
 * and from the availability record in the database, draws a colour swatch, and lists the product's
 * environmental specs. Stock, carton and price details appear only when a non-empty token is
 * stored in the default shared preferences. Without that token those sections are hidden. The
 * caller sets the product and the type (0 sheets, 1 envelopes) before the fragment is created.
 * onCreate then gets the database helper and restores both from saved state if needed, and
 * onCreateView builds the page and hands product and type to the host activity.
 */
package com.quavovex.lib.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.data.Availability;
import com.quavovex.lib.data.Availability.AvailabilityKey;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.data.Product.ProductKey;
import com.quavovex.lib.db.DatabaseHelper;
import com.quavovex.lib.log.Omniture;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Must be hosted by HomeActivity: onCreate, onCreateView and onDestroy cast getActivity() to it to
 * reach its options menu, action bar and current-product setters.
 */
public class DetailedPaperFragment extends Fragment {

    /**
     * Has to be set through setProduct before the fragment is created, because onCreate and
     * onCreateView read it straight away. A fragment that the system makes again takes it back
     * from its saved SKU.
     */
    private Product mProduct;
    //0 = sheets, 1 = envelopes
    private int type; 
    /**
     * Assigned in onCreate; initSwatch uses it to look up the brand's display name and finish
     * images, so it relies on onCreate having run first.
     */
    private DatabaseHelper db;
    
    /**
     * Groups thousands and shows up to two decimals with trailing zeros dropped, e.g. 2500 gives
     * "2,500" and 1234.5 gives "1,234.5"; separators follow the default locale.
     */
    private DecimalFormat _decimalFormat = new DecimalFormat("###,###.##");
    /**
     * Always shows exactly two decimals, e.g. 12.5 gives "12.50"; with no forced integer digit,
     * 0.5 gives ".50".
     */
    private DecimalFormat _decimalFormatPrice = new DecimalFormat("###,###.00");
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View appView = inflater.inflate(R.layout.detailed_paper, container,
                false);
        // initUi does nothing when mProduct is null, but the lines below and initSwatch read
        // mProduct directly, so a product must be present by this point.
        initUi(appView);
        ((HomeActivity)getActivity()).setCurProduct(mProduct);
        ((HomeActivity)getActivity()).setCurProductType(type);
        ((HomeActivity)getActivity()).getActionBar().setTitle(mProduct.getValue(ProductKey.ColorName));

        // Runs after initUi; it reads allImagesLayout's current height to size the decoded swatch
        // bitmaps.
        initSwatch(appView);
        return appView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fetched before the restore below, because that restore looks the product up by SKU
        // through this helper.
        db = NeenahCabinetApp.getApplication().getDatabaseHelper();
        super.onCreate(savedInstanceState);
        // Restores only when setProduct was not called and saved state exists; the product is
        // looked up again from its SKU, and type comes back from the same bundle.
        if (mProduct == null && savedInstanceState != null) {
            mProduct = db.getProductBySku(savedInstanceState.getString(ProductKey.SKU.name()));
            type = savedInstanceState.getInt("type");
        }
        // Shows the share item while this fragment is alive; onDestroy hides it again.
        if (((HomeActivity)getActivity()).optionsMenu != null) {
        	((HomeActivity)getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_SHARE).setVisible(true);
        }
        // Both tracking calls run on every creation, including when the system recreates the
        // fragment.
        Omniture.getInstance(getActivity()).trackViewAvailability(mProduct);
        Omniture.getInstance(getActivity()).trackPage(Omniture.PAGE_AVAILABILITY_MODAL, null, null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mProduct != null) {
            // Only the SKU is saved, not the whole product; onCreate uses it to query the database
            // again, under the key name "SKU" from the enum.
            outState.putString(ProductKey.SKU.name(), mProduct.getValue(ProductKey.SKU));
        }
        // Saved even when there is no product, so a recreated fragment keeps its sheets/envelopes
        // mode.
        outState.putInt("type", type);
    }
    
    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	// Undoes the share item shown in onCreate; nothing happens if the activity has no options
    	// menu yet.
    	if (((HomeActivity)getActivity()).optionsMenu != null) {
    		((HomeActivity)getActivity()).optionsMenu.getItem(HomeActivity.MENU_INDEX_SHARE).setVisible(false);
    	}
    }

    public void setProduct(Product product) {
        // Only stores the reference; a view that is already built is not refreshed.
        mProduct = product;
    }

    /**
     * Fills the item number, both weights and the sheet size for everyone; the carton, regional
     * stock and price sections depend on the login token; the environmental rows are added in
     * every case.
     */
    private void initUi(View appView) {
        
        if (mProduct != null) {
            String itemNumber = mProduct.getValue(ProductKey.SKU);

            // May be null when the SKU has no availability row; each use below checks for that
            // first.
            Availability av = NeenahCabinetApp.getApplication().getDatabaseHelper().getAvailability(itemNumber);

            ((TextView)appView.findViewById(R.id.detailIteNum)).setText(itemNumber);
            ((TextView)appView.findViewById(R.id.detailedWt)).setText(mProduct.getValue(ProductKey.Weight));
            ((TextView)appView.findViewById(R.id.detailedMWt)).setText(mProduct.getValue(ProductKey.MWeight));

            
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // An empty default stands for "no token", so isLogged is true for any non-empty stored
            // value.
            String token = prefs.getString(getString(R.string.pref_token), "");
            
            String sheetSize = mProduct.getValue(ProductKey.SheetSize);
            // A missing size leaves the layout's default text.
            if (sheetSize != null){
            	((TextView)appView.findViewById(R.id.detailedSize)).setText(sheetSize);
            }
            boolean isLogged = !token.equals("");
            if (isLogged) {
                if (av != null) {
                	String sizeMm = av.getValue(AvailabilityKey.SizeMm);
                	if (sizeMm != null){
                		((TextView)appView.findViewById(R.id.detailedCtns)).setText(sizeMm);
                	}
                    // For example "2500" shows as "2,500"; the label switches between sheets and
                    // envelopes per carton, and any other type keeps the layout's label.
                    String sheetsPerCartoon = av.getValue(AvailabilityKey.SheetsPerCarton);
                	if (sheetsPerCartoon != null){
                        ((TextView)appView.findViewById(R.id.detailedShts)).setText(formatDecimal(sheetsPerCartoon, _decimalFormat));
                        if (type == 0){
                            ((TextView)appView.findViewById(R.id.detailedShtsLabel)).setText(getString(R.string.text_shts_ctn));
                        } else if (type == 1){
                            ((TextView)appView.findViewById(R.id.detailedShtsLabel)).setText(getString(R.string.text_envs_ctn));
                        }
                	}
                }

                // The price suffix depends on type: a base price of "45.5" shows as "($45.50) /
                // 1000" for envelopes (type 1) and as "($45.50) / cwt" for every other type.
                String formatString;
                if (type == 1){
                    formatString = "($%s) / 1000";
                } else {
                    formatString = "($%s) / cwt";
                }
                
                if (av != null) {
                    
                    try {
                        // The exception is caught here so the price fields below are still filled
                        // when a regional count cannot be parsed.
                        setRegionalAvailability(av, appView);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    
                    if (av.getValue(AvailabilityKey.BasePrice) != null) {
                        ((TextView)appView.findViewById(R.id.detailedBase)).setText(String.format(formatString,formatDecimal( av.getValue(AvailabilityKey.BasePrice),_decimalFormatPrice)));
                    }
                    if (av.getValue(AvailabilityKey.Price15k) != null) {
                        ((TextView)appView.findViewById(R.id.detailed15k)).setText(String.format(formatString,formatDecimal( av.getValue(AvailabilityKey.Price15k),_decimalFormatPrice)));
                    }
                    if (av.getValue(AvailabilityKey.Price40k) != null) {
                        ((TextView)appView.findViewById(R.id.detailed40k)).setText(String.format(formatString,formatDecimal( av.getValue(AvailabilityKey.Price40k),_decimalFormatPrice)));
                    }

                }

            } else {
                // Logged out, the regional stock, carton, sheets-per-carton and pricing sections
                // are all hidden; item number, weights and size stay visible.
                appView.findViewById(R.id.detailedCountryPartsLayout).setVisibility(View.GONE);
                appView.findViewById(R.id.detailedCtnsRow).setVisibility(View.GONE);
                appView.findViewById(R.id.detailedShtsRow).setVisibility(View.GONE);
                appView.findViewById(R.id.detailedPricingLayout).setVisibility(View.GONE);
            }
            
            // Environmental rows are appended to whatever the layout already holds; a freshly
            // inflated view starts with none added.
            LinearLayout viewToAdd = (LinearLayout) appView.findViewById(R.id.detailedEnvLayout);
            initEnvironmentals(viewToAdd);
        }
        
    }
    
    /**
     * Parses the text as a float and returns it reformatted, or returns the input unchanged when
     * it is not a number. For example, "1234.567" with _decimalFormat gives "1,234.57". Callers
     * check for null first; parseFloat throws NullPointerException on null, which this catch does
     * not handle.
     */
    private String formatDecimal(String strNumber, DecimalFormat format){
        try {
            float num = Float.parseFloat(strNumber);
            strNumber = format.format(num);
        } catch (NumberFormatException ex){
        }

        return strNumber;
    }
    
    /**
     * Fills three regional blocks (WISC, EDC, LAD) with cartons on hand, sheets derived from
     * cartons, and available pounds, then labels the sheet counts by type.
     */
    private void setRegionalAvailability(Availability av, View appView) {

        // Every count is parsed before display; a value that is missing or not a number throws
        // NumberFormatException here (valueOf turns a missing one into "null") and the caller
        // catches it, leaving the regions already filled as they are and the rest at their
        // layout defaults.
        int sheetsPerCartons = Integer.parseInt(av
                .getValue(AvailabilityKey.SheetsPerCarton));

        //WISC
        int cartonsValue = Integer.parseInt(av
                .getValue(AvailabilityKey.OnHandQty));
        TextView cartons = (TextView) appView
                .findViewById(R.id.detailedWiscCartoonsText);
        cartons.setText(_decimalFormat.format(cartonsValue));

        // Sheets are derived, not stored: with 500 per carton and 12 cartons this shows "6,000".
        int sheetsValue = sheetsPerCartons * cartonsValue;
        TextView sheets = (TextView) appView
                .findViewById(R.id.detailedWescSheets);
        sheets.setText(_decimalFormat.format(sheetsValue));

        TextView pounds = (TextView) appView
                .findViewById(R.id.detailedWescPounds);
        // Pounds go through a float, so "1234.5" shows as "1,234.5".
        pounds.setText(_decimalFormat.format(Float.parseFloat(String.valueOf(av
                .getValue(AvailabilityKey.AvailableLbs)))));

        //EDC
        cartonsValue = Integer.parseInt(av
                .getValue(AvailabilityKey.OnHandQtyEDC));
        TextView cartons1 = (TextView) appView
                .findViewById(R.id.detailedEastCartoons);
        cartons1.setText(_decimalFormat.format(cartonsValue));

        sheetsValue = sheetsPerCartons * cartonsValue;
        TextView sheets1 = (TextView) appView
                .findViewById(R.id.detailedEastSheets);
        sheets1.setText(_decimalFormat.format(sheetsValue));

        TextView pounds1 = (TextView) appView
                .findViewById(R.id.detailedEastPounds);
        pounds1.setText(_decimalFormat.format(Float.parseFloat(String.valueOf(av
                .getValue(AvailabilityKey.AvailableLbsEDC)))));

        //LAD
        cartonsValue = Integer.parseInt(av
                .getValue(AvailabilityKey.OnHandQtyLAD));
        TextView cartons2 = (TextView) appView
                .findViewById(R.id.detailedWestCartoons);
        cartons2.setText(_decimalFormat.format(cartonsValue));

        sheetsValue = sheetsPerCartons * cartonsValue;
        TextView sheets2 = (TextView) appView
                .findViewById(R.id.detailedWestSheets);
        sheets2.setText(_decimalFormat.format(sheetsValue));

        TextView pounds2 = (TextView) appView
                .findViewById(R.id.detailedWestPounds);
        pounds2.setText(_decimalFormat.format(Float.parseFloat(String.valueOf(av
                .getValue(AvailabilityKey.AvailableLbsLAD)))));

        // Only types 0 and 1 change the labels; any other value keeps the layout text.
        if (type == 0){
            ((TextView)appView.findViewById(R.id.detailedWescSheetsLabel)).setText(getString(R.string.text_sheets));
            ((TextView)appView.findViewById(R.id.detailedEastSheetsLabel)).setText(getString(R.string.text_sheets));
            ((TextView)appView.findViewById(R.id.detailedWestSheetsLabel)).setText(getString(R.string.text_sheets));
        } else if (type == 1){
            ((TextView)appView.findViewById(R.id.detailedWescSheetsLabel)).setText(getString(R.string.text_envelopes));
            ((TextView)appView.findViewById(R.id.detailedEastSheetsLabel)).setText(getString(R.string.text_envelopes));
            ((TextView)appView.findViewById(R.id.detailedWestSheetsLabel)).setText(getString(R.string.text_envelopes));
        }
    }
    
    /**
     * Builds the swatch. It sets the text colours from the L values, fills the brand, colour and
     * finish names, and sets finish and fiber-inclusion images tinted with the product's hex
     * colour. The second image slot uses the reverse colour for duplex products. Where no image
     * can be drawn, plain background colours are used instead. It ends by showing the envelope
     * style image for type 1.
     */
    private void initSwatch(View appView){
        TextView detailedColorName = (TextView) appView
                .findViewById(R.id.detailedColorNameText);
        TextView detailedColorType = (TextView) appView
                .findViewById(R.id.detailedColorTypeText);
        TextView finishText = (TextView) appView
                .findViewById(R.id.detailedFinishText);
        
        LinearLayout allImagesLayout = (LinearLayout) appView
                .findViewById(R.id.gradelineRowBckgLayout);
        
        ImageView finish = (ImageView) appView
                .findViewById(R.id.gradelineRowFinish);
        ImageView inclusion = (ImageView) appView
                .findViewById(R.id.gradelineRowInclusion);
        
        ImageView finish2 = (ImageView) appView
                .findViewById(R.id.gradelineRowFinishSecond);
        ImageView inclusion2 = (ImageView) appView
                .findViewById(R.id.gradelineRowInclusionSecond);
      
        //Use white text on dark colors (low LValue)
        int l = getlValue(true);
        if (l < 40) {
            detailedColorName.setTextColor(Color.WHITE);
            detailedColorType.setTextColor(Color.WHITE);
        }
        
        // A duplex product has separate first and reverse values; the reverse L value decides the
        // finish text colour and the reverse colour tints the second image slots.
        boolean isDuplex = mProduct.getBooleanValue(ProductKey.IsDuplex);

        l = getlValue(false);
        if (isDuplex && l < 40) {
            finishText.setTextColor(Color.WHITE);
        }
        
        String finishName = mProduct.getValue(ProductKey.Finish);
        

        // The brand's display name comes from the database by brand value, not from the product
        // record.
        detailedColorName.setText(db.getGradelineType(null,mProduct.getValue(ProductKey.Brand)).getDisplayName());
        detailedColorType.setText(mProduct.getValue(ProductKey.ColorName));
        
        finishText.setText(finishName);

        // Set once any finish or inclusion image is drawn; when it stays false, the plain colour
        // backgrounds at the end are used instead.
        boolean hasFilter = false;

        // True when the L value is below 40 (or -1); this picks the image variant and chooses
        // SCREEN blending, which lightens, over MULTIPLY, which darkens.
        boolean isLightInt = getlValue(true) < 40;
        boolean isLightExt = getlValue(false) < 40;
        
        // On a failed parse getColor returns -1, which as an ARGB int is opaque white, so the tint
        // then becomes white.
        int intFilterColor = getColor(true);
        int extFilterColor = getColor(false);
        
        //Set finish images, tinted with the product colors
        if (finishName != null && !finishName.equals("")) {

            // -1 means no image exists for this finish, and both finish slots are cleared.
            int resId = UiUtils.getFinishResId(finishName, isLightInt, false, db.getGradelineType(null,mProduct.getValue(ProductKey.Brand)));

            if (resId != -1) {
                hasFilter = true;
                // Decoded at a sample size matched to the screen width and the image row's current
                // height to limit bitmap memory.
                Bitmap finishBmp = GradelineFragment.decodeSampledBitmapFromResource(getActivity().getResources(),
                        resId, getActivity().getResources().getDisplayMetrics().widthPixels,
                        allImagesLayout.getHeight());
                Drawable finishDrawable = new BitmapDrawable(getActivity().getResources(), finishBmp);
                // mutate gives this drawable its own state, so the colour filter does not spread
                // to other drawables made from the same resource.
                finishDrawable.mutate();
                if (isLightInt) {
                    finishDrawable.setColorFilter(intFilterColor, PorterDuff.Mode.SCREEN);
                } else {
                    finishDrawable.setColorFilter(intFilterColor, PorterDuff.Mode.MULTIPLY);
                }
                finish.setImageDrawable(finishDrawable);

                Drawable finishDrawable2;
                // Only a duplex product decodes a second image with the reverse lightness and
                // colour; otherwise the very same Drawable is shown in both slots.
                if (isDuplex) {
                    resId = UiUtils.getFinishResId(finishName, isLightExt, false, db.getGradelineType(null,mProduct.getValue(ProductKey.Brand)));
                    finishDrawable2 = new BitmapDrawable(getActivity().getResources(),
                            GradelineFragment.decodeSampledBitmapFromResource(getActivity().getResources(), resId,
                            getActivity().getResources().getDisplayMetrics().widthPixels,
                            allImagesLayout.getHeight()));
                    finishDrawable2.mutate();
                    if (isLightExt) {
                        finishDrawable2.setColorFilter(extFilterColor, PorterDuff.Mode.SCREEN);
                    } else {
                        finishDrawable2.setColorFilter(extFilterColor, PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    finishDrawable2 = finishDrawable;
                }
                finish2.setImageDrawable(finishDrawable2);

            } else {
                finish.setImageDrawable(null);
                finish2.setImageDrawable(null);
            }
        } else {
            finish.setImageDrawable(null);
            finish2.setImageDrawable(null);
        }            

        //Set fiber inclusion images, tinted with the product colors
        String fiberInclusionName = mProduct
                .getValue(Product.ProductKey.FiberInclusion);

        if (fiberInclusionName != null && !fiberInclusionName.equals("")) {

            // Same pattern as the finish images, with the inclusion name choosing the resource.
            int resId = UiUtils.getInclusionResId(fiberInclusionName,
                    isLightInt, false);

            if (resId != -1) {
                hasFilter = true;
                Bitmap inclusionBmp = GradelineFragment.decodeSampledBitmapFromResource(getActivity().getResources(),
                        resId, getActivity().getResources().getDisplayMetrics().widthPixels,
                        allImagesLayout.getHeight());
                Drawable inclusionDrawable = new BitmapDrawable(getActivity().getResources(), inclusionBmp);
                if (isLightInt) {
                    inclusionDrawable.setColorFilter(intFilterColor, PorterDuff.Mode.SCREEN);
                } else {
                    inclusionDrawable.setColorFilter(intFilterColor, PorterDuff.Mode.MULTIPLY);
                }
                inclusion.setImageDrawable(inclusionDrawable);
                // Only requests a collection after a large decode; the VM may ignore it.
                System.gc();

                Drawable inclusionDrawable2;
                if (isDuplex) {
                    resId = UiUtils.getInclusionResId(fiberInclusionName,
                            isLightExt, false);
                    inclusionDrawable2 = new BitmapDrawable(getActivity().getResources(),
                            GradelineFragment.decodeSampledBitmapFromResource(getActivity().getResources(), resId,
                            getActivity().getResources().getDisplayMetrics().widthPixels,
                            allImagesLayout.getHeight()));
                    if (isLightExt) {
                        inclusionDrawable2.setColorFilter(extFilterColor, PorterDuff.Mode.SCREEN);
                    } else {
                        inclusionDrawable2.setColorFilter(extFilterColor, PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    inclusionDrawable2 = inclusionDrawable;
                }
                inclusion2.setImageDrawable(inclusionDrawable2);

            } else {
                inclusion.setImageDrawable(null);
                inclusion2.setImageDrawable(null);
            }
        } else {
            inclusion.setImageDrawable(null);
            inclusion2.setImageDrawable(null);
        }

        // Plain colour fallback when no image was drawn: the second background takes the reverse
        // colour for duplex products, and the whole row takes the first colour.
        if (isDuplex && !hasFilter) {
            appView.findViewById(R.id.gradelineRowSecondBckg)
            .setBackgroundColor(extFilterColor);
        } 

        if (!hasFilter) {
            allImagesLayout.setBackgroundColor(intFilterColor);
        }
        
        
        ImageView envelopeImage = (ImageView) appView.findViewById(R.id.envelopeRowImage);
        // Only envelopes (type 1) show the envelope style image; every other type hides it.
        if (type == 1){
            envelopeImage.setImageResource(getImageIdByType(mProduct.getValue(ProductKey.EnvelopeType)));
            envelopeImage.setAdjustViewBounds(true);
            
            //Add padding to the end of each text row so that it doesn't flow under the envelope
            float density = getResources().getDisplayMetrics().density;
            // 120 dp is converted to pixels, e.g. 240 px at density 2.0, keeping each text line
            // clear of the envelope image.
            detailedColorName.setPadding(0, 0, (int)(120 * density), 0);
            detailedColorType.setPadding(0, 0, (int)(120 * density), 0);
            finishText.setPadding(0, 0, (int)(120 * density), 0);
        } else {
            envelopeImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * @param first true for first/internal value, false for second/reverse
     * @return L value or -1 if something went wrong
     */
    private int getlValue(boolean first){

        // Worked cases: "35&72" gives 35 for first and 72 for second; "35" gives 35 for both;
        // "35&x" falls back to 35 for second; "&72" has '&' at index 0, so the whole string is
        // parsed, fails, and gives -1.
        int rtn = -1;
        String lValue = mProduct.getValue(ProductKey.LValue);
        
        if (lValue != null && lValue.length() != 0){
            
            int index = lValue.indexOf('&');
            
            if (index > 0){
                //If second value is needed
                if (!first){
                    String rev = lValue.substring(index + 1);
                    try {
                        rtn = Integer.parseInt(rev);
                        return rtn;
                    } catch (Exception ex){
                    	ex.printStackTrace();
                    	//Fall back to the first value
                    }
                }
                lValue = lValue.substring(0, index);
            }
            
            try {
                rtn = Integer.parseInt(lValue);
			} catch (Exception ex) {
				ex.printStackTrace();
            }
        }
        return rtn;
    }
    
    /**
     * @param first true for first/internal color, false for second/reverse
     * @return Color or -1 if something went wrong
     */
    private int getColor(boolean first){

        // Values are stored without '#', e.g. "1A2B3C&FFFFFF" gives #1A2B3C for first and #FFFFFF
        // for second. A failure returns -1, which is the same int as opaque white, so callers
        // cannot tell the two apart.
        int rtn = -1;
        String color = mProduct.getValue(ProductKey.HexValue);
        
        if (color != null && color.length() != 0){
            
            int index = color.indexOf('&');
            
            if (index > 0){
                //If second color is needed
                if (!first){
                    String color2Txt = "#" + color.substring(index + 1);
                    try {
                        rtn = Color.parseColor(color2Txt);
						return rtn;
					} catch (Exception ex) {
						ex.printStackTrace();
                        //Fall back to the first color
                    }
                }
                color = color.substring(0, index);
            }
            
            try {
                color = "#" + color;
                rtn = Color.parseColor(color);
			} catch (Exception ex) {
				ex.printStackTrace();
            }
        }
        return rtn;
    }
    /**
     * Matches exact, case-sensitive names; any other name yields -1.
     */
    private int getImageIdByType(String envelopeType){
        if (envelopeType.equals("A-Style")){
            return R.drawable.plik2_transp;
            
        } else if (envelopeType.equals("Baronial")){
            return R.drawable.plik3_transp;
            
        } else if (envelopeType.equals("Booklet")){
            return R.drawable.plik4_transp;
            
        } else if (envelopeType.equals("Commercial")){
            return R.drawable.plik_transp;
            
        } else if (envelopeType.equals("Square")){
            return R.drawable.plik5_transp;
            
        } else {
            return -1;
        }   
    }
    /**
     * Adds one inflated row per environmental spec of the product, in list order.
     */
    private void initEnvironmentals(LinearLayout viewToAdd) {

        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ArrayList<EnvironmentSpec> environmentalSpecs = EnvironmentSpec
                .getEnvironmentSpecs(mProduct);

        for (EnvironmentSpec spec : environmentalSpecs) {

            // Inflated with no parent, so addView gives each row default LinearLayout parameters.
            View row = inflater.inflate(R.layout.environmental_row, null);
            initRow(row, spec.getDisplayName(), spec.getResIconId());
            viewToAdd.addView(row);
        }
    }

    /**
     * Fills one environmental row with the spec's display name and icon.
     */
    private void initRow(View view, String strText, int resId) {

        TextView text = (TextView) view.findViewById(R.id.envText);
        ImageView image = (ImageView) view.findViewById(R.id.envImage);

        text.setText(strText);
        image.setImageResource(resId);
}    

	/**
	 * Reports the mode set by setType or restored from saved state: 0 sheets, 1 envelopes.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Has to be called before the fragment is created, because onCreateView passes the type to the
	 * activity and initUi and initSwatch branch on it.
	 */
	public void setType(int type) {
		this.type = type;
	} 
}
