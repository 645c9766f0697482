/*
 * Holds a saved favorite as three strings: color name, finish and brand. It converts to and from a
 * tab-separated line of name, brand and finish. toString(ColorName) writes that line for a
 * ColorName, and load parses it back.
 */
package com.quavovex.lib.data;

public class FavoriteColor implements Comparable<FavoriteColor> {

	private String _colorName;
	private String _finish;
	private String _brand;

	public FavoriteColor(String colorName, String finish, String brand) {
		_colorName = colorName;
		_finish = finish;
		_brand = brand;
	}
	
	public String getColorName() {
		return _colorName;
	}

	public void setColorName(String colorName) {
		_colorName = colorName;
	}

	public String getFinish() {
		return _finish;
	}

	public void setFinish(String finish) {
		_finish = finish;
	}

	public String getBrand() {
		return _brand;
	}

	public void setBrand(String brand) {
		_brand = brand;
	}

	/**
	 * Combines all three fields with the 31-multiplier scheme. A null field adds 0, matching
	 * equals, where null equals only null.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((_brand == null) ? 0 : _brand.hashCode());
		result = prime * result + ((_colorName == null) ? 0 : _colorName.hashCode());
		result = prime * result + ((_finish == null) ? 0 : _finish.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		else if (getClass() != obj.getClass())
			return false;
		else {
			FavoriteColor other = (FavoriteColor) obj;
			if (_brand == null) {
				if (other._brand != null)
					return false;
			} else if (!_brand.equals(other._brand))
				return false;
			if (_colorName == null) {
				if (other._colorName != null)
					return false;
			} else if (!_colorName.equals(other._colorName))
				return false;
			if (_finish == null) {
				if (other._finish != null)
					return false;
			} else if (!_finish.equals(other._finish))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(_colorName).append('\t').append(_brand).append('\t').append(_finish);
		return sb.toString();
	}
	
	/**
	 * Compares the tab-joined text, so ordering is by name, then brand, then finish; null fields
	 * sort as the text "null".
	 */
	@Override
	public int compareTo(FavoriteColor another) {
		return toString().compareTo(another.toString());
	}
	
	/**
	 * Expects "name\tbrand\tfinish", e.g. "Red\tX\tSmooth". It returns null when the name is empty
	 * or either tab is missing, and any further tabs stay in the finish.
	 */
	public static FavoriteColor load(String strFavorite) {
		FavoriteColor newItem = null;
		int pos = strFavorite.indexOf('\t');
		String colorName = null, finish = null, brand = null;
		if (pos > 0) {
			colorName = strFavorite.substring(0, pos);
			int pos2 = strFavorite.indexOf('\t', pos + 1);
			if (pos2 >= 0) {
				brand = strFavorite.substring(pos + 1, pos2);
				finish = strFavorite.substring(pos2 + 1);
				newItem = new FavoriteColor(colorName, finish, brand);
			}
		}
		return newItem;
	}
	
	/**
	 * Uses the same layout as toString() and load. A null brand is written as "", but a null
	 * finish is written as "null" and is read back as that text.
	 */
	public static String toString(ColorName colorName) {
		StringBuilder res = new StringBuilder();
		res.append(colorName.getName()).append('\t').append(colorName.getBrand() != null ? colorName.getBrand().getName() : "").append('\t').append(colorName.getFinish());
		return res.toString();
	}
}
