/*
 * Lists the envelope styles and maps each to its label text and back. getName fills a label lazily
 * from the string constants, and getByName turns a label back into a constant.
 */
package com.quavovex.lib.data;

public enum EnvelopeType {
	COMMERCIAL,
	A_STYLE,
	BARONIAL,
	BOOKLET,
	SQUARE;

	public static final String COMMERCIAL_ENVELOPE_STRING = "Commercial";
	public static final String A_STYLE_ENVELOPE_STRING = "A-Style";
	public static final String BARONIAL_ENVELOPE_STRING = "Baronial";
	public static final String BOOKLET_ENVELOPE_STRING = "Booklet";
	public static final String SQUARE_ENVELOPE_STRING = "Square";
	
	private String _name;
	private String _displayName;
	
	/**
	 * Matches exactly and case-sensitively. Any other text, e.g. "square", falls back to A_STYLE,
	 * and a null name throws NullPointerException.
	 */
	static EnvelopeType getByName(String name) {
		return name.equals(A_STYLE_ENVELOPE_STRING) ? A_STYLE : name.equals(BARONIAL_ENVELOPE_STRING) ? BARONIAL : name
				.equals(BOOKLET_ENVELOPE_STRING) ? BOOKLET : name.equals(COMMERCIAL_ENVELOPE_STRING) ? COMMERCIAL : name
				.equals(SQUARE_ENVELOPE_STRING) ? SQUARE : A_STYLE;
	} 
	
	/**
	 * Fills _name on first call. Enum constants are shared, so setName changes the name for every
	 * caller, and setting null brings back the default label on the next call.
	 */
	public String getName() {
		if (_name == null) {
			switch (this) {
			case COMMERCIAL:
				_name = COMMERCIAL_ENVELOPE_STRING;
				break;
			case A_STYLE:
				_name = A_STYLE_ENVELOPE_STRING;
				break;
			case BARONIAL:
				_name = BARONIAL_ENVELOPE_STRING;
				break;
			case BOOKLET:
				_name = BOOKLET_ENVELOPE_STRING;
				break;
			case SQUARE:
				_name = SQUARE_ENVELOPE_STRING;
				break;
			default:
				_name = A_STYLE_ENVELOPE_STRING;
				break;
			}
		}
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}


}
