/*
 * Holds one paper color as read from text data: its name, brand, finish, fiber inclusion, a set of
 * yes/no flags for weights, environment and availability, and up to two colors and two lightness
 * values. The string setters accept an optional second value after '&', which fills the second
 * color or lightness field. A parse failure prints a stack trace and leaves that field as it was.
 * Equality and hashing use the name and finish, while ordering uses the name alone.
 */
package com.quavovex.lib.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.TreeMap;

public class ColorName implements Comparable<ColorName> {
	private String _name;
	private GradelineType _brand;
	private String _finish;
	private String _inclusion;
	private boolean _hasWeightW;
	private boolean _hasWeightC;
	private boolean _hasWeightT;
	private boolean _hasWeightDTC;
	private int _brightness;
	private boolean _hasEnvelope;
	private boolean _hasAltType;
	private boolean _hasCarbonNeutral;
	private boolean _hasFscType;
	private boolean _hasGreenE;
	private boolean _hasGreenSeal;
	private boolean _hasChlorineFree;
	private boolean _hasPostConsumer;
	private boolean _isDuplex;
	/**
	 * Zero until a setter parses a value; the string setters leave it unchanged on empty or
	 * unparseable text.
	 */
	private int _color;
	/**
	 * Only the string setters fill this, from the part after '&'; otherwise it stays 0.
	 */
	private int _color2;
	private int _lValue;
	private int _lValue2;
	private boolean _hasLabelAvailability;
	private boolean _hasDigitalAvailability;
	private ArrayList<Product> _products;
	/**
	 * Used as a sorted set: keys are weight texts and every value is "". It stays null until the
	 * first addWeight call.
	 */
	private TreeMap<String, String> _weights;

	public ColorName(String name) {
		_name = name;
	}

	public ArrayList<Product> getProducts() {
		return _products;
	}

	public void setProducts(ArrayList<Product> products) {
		_products = products;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public boolean isHasWeightW() {
		return _hasWeightW;
	}

	public void setHasWeightW(boolean hasWeightW) {
		_hasWeightW = hasWeightW;
	}

	public boolean isHasWeightC() {
		return _hasWeightC;
	}

	public void setHasWeightC(boolean hasWeightC) {
		_hasWeightC = hasWeightC;
	}

	public boolean isHasWeightT() {
		return _hasWeightT;
	}

	public void setHasWeightT(boolean hasWeightT) {
		_hasWeightT = hasWeightT;
	}

	public boolean isHasWeightDTC() {
		return _hasWeightDTC;
	}

	public void setHasWeightDTC(boolean hasWeightDTC) {
		_hasWeightDTC = hasWeightDTC;
	}

	public int getBrightness() {
		return _brightness;
	}

	public void setBrightness(int brightness) {
		_brightness = brightness;
	}

	public boolean isHasEnvelope() {
		return _hasEnvelope;
	}

	public void setHasEnvelope(boolean hasEnvelope) {
		_hasEnvelope = hasEnvelope;
	}

	public boolean hasAltType() {
		return _hasAltType;
	}

	public void setHasAltType(boolean hasAltType) {
		_hasAltType = hasAltType;
	}

	public boolean hasCarbonNeutral() {
		return _hasCarbonNeutral;
	}

	public void setCarbonNeutral(boolean hasCarbonNeutral) {
		_hasCarbonNeutral = hasCarbonNeutral;
	}

	public boolean isHasFscType() {
		return _hasFscType;
	}

	public void setHasFscType(boolean hasFscType) {
		_hasFscType = hasFscType;
	}

	public boolean isHasGreenE() {
		return _hasGreenE;
	}

	public void setHasGreenE(boolean hasGreenE) {
		_hasGreenE = hasGreenE;
	}

	public boolean isHasGreenSeal() {
		return _hasGreenSeal;
	}

	public void setHasGreenSeal(boolean hasGreenSeal) {
		_hasGreenSeal = hasGreenSeal;
	}

	public boolean isHasChlorineFree() {
		return _hasChlorineFree;
	}

	public void setHasChlorineFree(boolean hasChlorineFree) {
		_hasChlorineFree = hasChlorineFree;
	}

	public boolean isHasPostConsumer() {
		return _hasPostConsumer;
	}

	public void setHasPostConsumer(boolean hasPostConsumer) {
		_hasPostConsumer = hasPostConsumer;
	}

	public boolean isHasDigitalAvailability() {
		return _hasDigitalAvailability;
	}

	public void setHasDigitalAvailability(boolean hasDigital) {
		_hasDigitalAvailability = hasDigital;
	}

	public boolean isHasLabelAvailability() {
		return _hasLabelAvailability;
	}

	public void setHasLabelAvailability(boolean hasLabelAvailability) {
		_hasLabelAvailability = hasLabelAvailability;
	}

	public boolean isDuplex() {
		return _isDuplex;
	}

	public void setDuplex(boolean isDuplex) {
		_isDuplex = isDuplex;
	}

	public int getColor() {
		return _color;
	}

	/**
	 * Text is hex without '#', e.g. "FF0000&00FF00" gives color from "#FF0000" and color2 from
	 * "#00FF00". Each half is parsed on its own, so a bad second half still lets the first be set.
	 */
	public void setColor(String colorText) {
		if (colorText == null || colorText.length() == 0)
			return;
		int pos = colorText.indexOf('&');
		// pos > 0 means a leading '&' is not split off, so text like "&00FF00" reaches parseColor
		// whole, throws, and nothing is set.
		if (pos > 0) {
			String color2Txt = "#" + colorText.substring(pos + 1);
			try {
				int color2 = Color.parseColor(color2Txt);
				setColor2(color2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The second part must be cut off before the first is parsed, or parseColor would see
			// "FF0000&00FF00" and fail.
			colorText = colorText.substring(0, pos);
		}
		try {
			int color = Color.parseColor("#" + colorText);
			setColor(color);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each channel is decimal text with an optional "&" second value, e.g. R "255&0", G "0&128", B
	 * "0&0" gives color rgb(255,0,0) and color2 rgb(0,128,0). Null or empty text in any channel
	 * returns with nothing changed.
	 */
	public void setColor(String colorTextR, String colorTextG, String colorTextB) {
		if (colorTextR == null || colorTextR.length() == 0 || colorTextG == null
				|| colorTextG.length() == 0 || colorTextB == null || colorTextB.length() == 0)
			return;

		int r = 0, g = 0, b = 0, r2 = -1, g2 = -1, b2 = -1;

		int pos = colorTextR.indexOf('&');
		if (pos > 0) {
			try {
				r2 = Integer.parseInt(colorTextR.substring(pos + 1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			colorTextR = colorTextR.substring(0, pos);
		}

		pos = colorTextG.indexOf('&');
		if (pos > 0) {
			try {
				g2 = Integer.parseInt(colorTextG.substring(pos + 1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			colorTextG = colorTextG.substring(0, pos);
		}

		pos = colorTextB.indexOf('&');
		if (pos > 0) {
			try {
				b2 = Integer.parseInt(colorTextB.substring(pos + 1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			colorTextB = colorTextB.substring(0, pos);
		}

		// The three parses share one try, so a failure stops there; e.g. if g fails, g and b stay
		// 0 and color is still set from r with zeros.
		try {
			r = Integer.parseInt(colorTextR);
			g = Integer.parseInt(colorTextG);
			b = Integer.parseInt(colorTextB);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		setColor(Color.rgb(r, g, b));
		// Each second part stays -1 unless its text had one, so color2 is set only when all three
		// have a second part.
		if (r2 != -1 && g2 != -1 && b2 != -1)
			setColor2(Color.rgb(r2, g2, b2));

	}

	public void setColor(int color) {
		_color = color;

	}

	public int getColor2() {
		return _color2;
	}

	/**
	 * Private, so color2 changes only through the two string forms of setColor.
	 */
	private void setColor2(int color2) {
		_color2 = color2;
	}

	public int getlValue() {
		return _lValue;
	}

	public void setlValue(int lValue) {
		_lValue = lValue;
	}

	/**
	 * Same "first&second" layout as setColor, in decimal, e.g. "50&70" sets lValue 50 and lValue2
	 * 70; empty or null text changes nothing.
	 */
	public void setlValue(String lValueText) {
		if (lValueText == null || lValueText.length() == 0)
			return;
		int pos = lValueText.indexOf('&');
		if (pos > 0) {
			try {
				int lValue2 = Integer.parseInt(lValueText.substring(pos + 1));
				setlValue2(lValue2);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			lValueText = lValueText.substring(0, pos);
		}
		try {
			int lValue = Integer.parseInt(lValueText);
			setlValue(lValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getlValue2() {
		return _lValue2;
	}

	public void setlValue2(int lValue2) {
		_lValue2 = lValue2;
	}

	public String getFiberInclusion() {
		return _inclusion;
	}

	public void setFiberInclusion(String inclusion) {
		_inclusion = inclusion;
	}

	public String getFinish() {
		return _finish;
	}

	public void setFinish(String finish) {
		_finish = finish;
	}

	public GradelineType getBrand() {
		return _brand;
	}

	public void setBrand(GradelineType brand) {
		_brand = brand;
	}

	/**
	 * Null or empty weights are ignored and repeats collapse to one key. Keys sort as strings, so
	 * "100" comes before "80".
	 */
	public void addWeight(String weight) {
		if (weight != null && !weight.equals("")) {
			if (_weights == null)
				_weights = new TreeMap<String, String>();
			_weights.put(weight, "");
		}
	}

	/**
	 * Returns the live map, or null when no weight was ever added.
	 */
	public TreeMap<String, String> getWeights() {
		return _weights;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ColorName: ");
		sb.append(_name).append(" brand: ").append(_brand).append(" finish: ").append(_finish);
		return sb.toString();
	}

	/**
	 * The name must be non-null and equal, and so must the finish, where a null finish equals only
	 * another null finish, as hashCode has it.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (_name != null && o instanceof ColorName) {
			res = _name.equals(((ColorName) o)._name);
			if (res) {
				res = _finish != null ? _finish.equals(((ColorName) o)._finish) : ((ColorName) o)._finish == null;
			}
		}
		return res;
	}

	@Override
	public int hashCode() {
		// Hashes the text name + '-' + finish, e.g. "Red" with finish "Smooth" hashes
		// "Red-Smooth"; a null finish hashes the name alone.
		int res = 0;
		if (_name != null) {
			StringBuilder sb = new StringBuilder(_name);
			if (_finish != null)
				sb.append('-').append(_finish);
			res = sb.toString().hashCode();
		} else {
			res = super.hashCode();
		}
		return res;
	}

	@Override
	public int compareTo(ColorName another) {
		// Compares names only, so two colors that differ only in finish compare as 0 although
		// equals says they differ. A null name on either side throws NullPointerException.
		return _name.compareTo(another._name);
	}
}
