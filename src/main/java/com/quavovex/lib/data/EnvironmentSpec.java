/*
 * Lists the environmental certifications a product may carry. Each one is tied to a
 * Product.ProductKey property and to the value of that property that means "absent".
 * getEnvironmentSpecs reads those properties from a Product to build the list that applies. The
 * icon ids, display name and property name are mutable state on shared enum constants, so every
 * caller sees the same values.
 */
package com.quavovex.lib.data;

import java.util.ArrayList;

public enum EnvironmentSpec {

	FSC,
	PostConsumer,
	PCF,
	GreenE,
	Alernative,
	CarbonNeutral,
	GreenSeal;

	private String _productPropName;
	private String _displayName;

	/**
	 * Android resource ids supplied by callers; 0 until set.
	 */
	private int resIconId;
	private int resIconIdAlt;

	/**
	 * Lazily names the Product property behind each spec; a value set through setProductPropName
	 * overrides this for all callers.
	 */
	public String getProductPropName() {		
		if (_productPropName == null) {
			switch (this) 
			{
			case FSC:
				_productPropName = Product.ProductKey.FSCType.name();
				break;
			case Alernative:
				_productPropName = Product.ProductKey.AltFiberType.name();
				break;
			case CarbonNeutral:
				_productPropName = Product.ProductKey.IsCarbonNeutral.name();
				break;
			case GreenE:
				_productPropName = Product.ProductKey.IsGreenE.name();
				break;
			case GreenSeal:
				_productPropName = Product.ProductKey.IsGreenSeal.name(); 
				break;
			case PCF:
				_productPropName = Product.ProductKey.ChlorineFree.name();
				break;
			case PostConsumer:
				_productPropName = Product.ProductKey.Recycle.name(); 
				break;
			}			
		}
		return _productPropName;
	}

	public void setProductPropName(String productPropName) {
		_productPropName = productPropName;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	public int getResIconId() {
		return resIconId;
	}

	public int getResIconIdAlt() {
		return resIconIdAlt;
	}

	public void setResIconIdAlt(int resIconIdAlt) {
		this.resIconIdAlt = resIconIdAlt;
	}

	public void setResIconId(int resId) {
		resIconId = resId;
	}

	/**
	 * "" for the text properties (FSC and alternative fiber), "0" for the flag properties, "0.00"
	 * for the recycled share. Each matches the test getEnvironmentSpecs applies to that property.
	 */
	public String getPropNegativeValue() {
		String propNegativeValue = "";
		switch (this) 
		{
		case FSC:
			propNegativeValue = "";
			break;
		case Alernative:
			propNegativeValue = "";
			break;
		case CarbonNeutral:
			propNegativeValue = "0";
			break;
		case GreenE:
			propNegativeValue = "0";
			break;
		case GreenSeal:
			propNegativeValue = "0";
			break;
		case PCF:
			propNegativeValue = "0";
			break;
		case PostConsumer:
			propNegativeValue = "0.00";
			break;
		}	
		
		return propNegativeValue;
	}
	
	/**
	 * Text properties count when not "", flags only when exactly "1", and Recycle when not exactly
	 * "0.00", so "25.00" and even "0" add PostConsumer. A null value would count as present for
	 * the three not-equal tests. The list order is not the declaration order.
	 */
	public static ArrayList<EnvironmentSpec> getEnvironmentSpecs(Product p) {
		ArrayList<EnvironmentSpec> envSpecs = new ArrayList<EnvironmentSpec>();
		if (!"".equals(p.getValue(Product.ProductKey.AltFiberType))) {
			envSpecs.add(Alernative);
		}
		if ("1".equals(p.getValue(Product.ProductKey.IsCarbonNeutral))) {
			envSpecs.add(CarbonNeutral);
		}
		if (!"".equals(p.getValue(Product.ProductKey.FSCType))) {
			envSpecs.add(FSC);
		}
		if ("1".equals(p.getValue(Product.ProductKey.IsGreenE))) {
			envSpecs.add(GreenE);
		}
		if ("1".equals(p.getValue(Product.ProductKey.IsGreenSeal))) {
			envSpecs.add(GreenSeal);
		}
		if ("1".equals(p.getValue(Product.ProductKey.ChlorineFree))) {
			envSpecs.add(PCF);
		}
		if (!"0.00".equals(p.getValue(Product.ProductKey.Recycle))) {
			envSpecs.add(PostConsumer);
		}
		return envSpecs;
	}
	
    /**
     * Prints the property name, not the constant name, so setProductPropName also changes this
     * output.
     */
    @Override
    public String toString() {
        return getProductPropName();
    }
}
