/*
 * Collects the user's current search choices: gradelines, color families, paper and envelope
 * sizes, weights grouped by key, finishes, digital finishes and environment specs. Every list
 * starts empty and is handed out live, so callers build the filter by changing the returned
 * collections. clear empties them all in place, and toString gives a compact summary of the groups
 * that are not empty.
 */
package com.quavovex.lib.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Filter {
	private ArrayList<GradelineType> _gradelines = new ArrayList<GradelineType>();
	private ArrayList<ColorFamilyType> _colorFamilies = new ArrayList<ColorFamilyType>();
	private ArrayList<String> _paperSizes = new ArrayList<String>();
	private ArrayList<String> _envelopeSizes = new ArrayList<String>();
	/**
	 * Maps a key to its chosen weights; toString prints only the size of each list.
	 */
	private HashMap<String, ArrayList<String>> _weights = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> _finishes = new ArrayList<String>();
	private ArrayList<String> _digitalFinishes = new ArrayList<String>();
	private ArrayList<EnvironmentSpec> _envSpec = new ArrayList<EnvironmentSpec>();

	/**
	 * Empties each collection in place rather than replacing it, so lists taken from getters or
	 * passed to setters are emptied too.
	 */
	public void clear() {
		_gradelines.clear();
		_colorFamilies.clear();
		_paperSizes.clear();
		_envelopeSizes.clear();
		_weights.clear();
		_finishes.clear();
		_digitalFinishes.clear();
		_envSpec.clear();
	}

	public ArrayList<GradelineType> getGradelines() {
		return _gradelines;
	}

	/**
	 * Replaces the list itself; passing null makes clear and toString throw NullPointerException
	 * later.
	 */
	public void setGradelines(ArrayList<GradelineType> gradelines) {
		_gradelines = gradelines;
	}

	public ArrayList<ColorFamilyType> getColorFamilies() {
		return _colorFamilies;
	}

	public void setColorFamilies(ArrayList<ColorFamilyType> colorFamilies) {
		this._colorFamilies = colorFamilies;
	}

	public ArrayList<String> getPaperSizes() {
		return _paperSizes;
	}

	public void setPaperSizes(ArrayList<String> paperSizes) {
		_paperSizes = paperSizes;
	}

	public ArrayList<String> getEnvelopeSizes() {
		return _envelopeSizes;
	}

	public void setEnvelopeSizes(ArrayList<String> envelopeSizes) {
		this._envelopeSizes = envelopeSizes;
	}

	public HashMap<String, ArrayList<String>> getWeights() {
		return _weights;
	}

	public void setWeights(HashMap<String, ArrayList<String>> weights) {
		this._weights = weights;
	}

	public ArrayList<String> getFinishes() {
		return _finishes;
	}

	public void setFinishes(ArrayList<String> finishes) {
		this._finishes = finishes;
	}

	public ArrayList<String> getDigitalFinishes() {
		return _digitalFinishes;
	}

	public void setDigitalFinishes(ArrayList<String> digitalFinishes) {
		this._digitalFinishes = digitalFinishes;
	}

	public ArrayList<EnvironmentSpec> getEnvSpec() {
		return _envSpec;
	}

	public void setEnvSpec(ArrayList<EnvironmentSpec> envSpec) {
		this._envSpec = envSpec;
	}

	/**
	 * Skips empty groups and adds no separators. Gradelines appear in full and the rest as counts,
	 * e.g. two finishes and one spec give "Finishes:2EnvSpec:1". Weight keys follow HashMap order,
	 * so "Weights:[a:3b:1]" may list keys in any order.
	 */
	@Override
	public String toString() {
		StringBuffer sbSearch = new StringBuffer();
		if (_gradelines.size() > 0) {
			sbSearch.append("Gradelines:" + _gradelines.toString());
		}

		if (_colorFamilies.size() > 0) {
			sbSearch.append("ColorFamilies:" + _colorFamilies.size());
		}
		if (_paperSizes.size() > 0) {
			sbSearch.append("PaperSize:" + _paperSizes.size());
		}
		if (_envelopeSizes.size() > 0) {
			sbSearch.append("EnvelopeSize:" + _envelopeSizes.size());
		}
		if (_weights.size() > 0) {
			sbSearch.append("Weights:[");
			Set<String> keys = _weights.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				sbSearch.append(key + ":" + _weights.get(key).size());
			}
			sbSearch.append(']');
		}
		if (_finishes.size() > 0) {
			sbSearch.append("Finishes:" + _finishes.size());
		}
		if (_digitalFinishes.size() > 0) {
			sbSearch.append("DigitalFinishes:" + _digitalFinishes.size());
		}
		if (_envSpec.size() > 0) {
			sbSearch.append("EnvSpec:" + _envSpec.size());
		}
		return sbSearch.toString();
	}
}
