/*
 * Holds an org.json JSONArray and changes it in place. Filtering and sorting both copy the
 * elements into a list, work on that list, then build a fresh JSONArray from it. The add overloads
 * append after the current last index, and two of them read their source elements through
 * getObject. A parse failure in the String constructor leaves the array null, which isNull
 * reports; the other methods read the array and need it set.
 */
package raldano.freightcarrier.js;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JA {
	private JSONArray jsonArray;
	public JA(JSONArray jsonArray){
		super();
		this.jsonArray = jsonArray;
	}
	public JA(String jsonArrayString) {
		super();
		try {
			jsonArray = new JSONArray(jsonArrayString);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}
	}
	public JA(){
		super();
		jsonArray = new JSONArray();
	}
	/**
	 * Keeps only elements whose Keyname value equals value exactly, in their old order. An element
	 * that is not an object, or whose lookup throws (for example because the key is missing), is
	 * dropped without notice.
	 */
	public void filterByValue(String Keyname, String value) {
		List<JSONObject> jsonValues = new ArrayList<JSONObject>();

		int i;
		for (i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			try {
				String str = jsonObj.getString(Keyname);
				if (str.equals(value))
					jsonValues.add(jsonObj);
			} catch (Exception e) {
			}
		}

		jsonArray = new JSONArray();

		for (i = 0; i < jsonValues.size(); i++) {
			JSONObject jsonObj = jsonValues.get(i);
			jsonArray.put(jsonObj);
		}

	}

/**
	对JSON数组按照日期大小排序，可提供近期与远期排序；
*/
	boolean flag = true;

	/**
	 * Sorts by plain string order of the dateName field, so "10" sorts before "9" and dates order
	 * correctly only in a fixed-width form. The flag sets the direction and is flipped after each
	 * call: the first call puts larger strings first ("b" before "a"), the next puts smaller
	 * first. A missing field reads as "", so those elements go last in the first direction and
	 * first in the second.
	 */
	public void sortJsonArrayByDate(String dateName) {
		List<JSONObject> jsonValues = new ArrayList<JSONObject>();

		int i;
		for (i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObj = jsonArray.optJSONObject(i);
			jsonValues.add(jsonObj);
		}

		JsonComparator pComparator = new JsonComparator(dateName);
		Collections.sort(jsonValues, pComparator);

		jsonArray = new JSONArray();

		for (i = 0; i < jsonValues.size(); i++) {
			JSONObject jsonObj = jsonValues.get(i);
			jsonArray.put(jsonObj);
		}
		flag = !flag;
	}

	class JsonComparator implements Comparator<JSONObject> {
		String dateName = "";

		JsonComparator(String dateName) {
			this.dateName = dateName;
		}

		@Override
		public int compare(JSONObject json1, JSONObject json2) {
			String date1 = json1.optString(dateName);
			String date2 = json2.optString(dateName);
			if (flag) {
				if (date1.compareTo(date2) > 0)
					return -1;
				else if (date1.compareTo(date2) < 0)
					return 1;
				else
					return 0;
			} else {
				if (date1.compareTo(date2) < 0)
					return -1;
				else if (date1.compareTo(date2) > 0)
					return 1;
				else
					return 0;
			}
		}
	}

	/**
	 * Prints the trace and returns null when the index is out of range or the element is not an
	 * object.
	 */
	public JSON getObject(int index) {
		JSON json = null;
		try {
			JSONObject jsonObject = this.jsonArray.getJSONObject(index);
			json = new JSON(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	/**
	 * Null or empty strings are ignored. Otherwise the parsed elements go to the indices after the
	 * current end: with 3 existing and 2 parsed, they land at 3 and 4.
	 */
	public void add(String jsonArrayString){
		if (jsonArrayString != null && !jsonArrayString.equals("")) {
			JA temp = new JA(jsonArrayString);
			int startIndex = jsonArray.length();
			int lastIndex = startIndex + temp.length();
			for (int i = startIndex; i < lastIndex; i++) {
				try {
					jsonArray.put(i, temp.getObject(i - startIndex).getObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void add(JSON json){
		try {
			jsonArray.put(length(), json.getObject());
			System.out.println("--------" + json.hashCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * A null dataSet is ignored; otherwise its objects are appended in order after the current
	 * end.
	 */
	public void add(JA dataSet){
		if (dataSet != null) {
			int startIndex = jsonArray.length();
			for (int i = 0; i < dataSet.length() ; i++) {
				try {
					jsonArray.put( startIndex + i, dataSet.getObject(i).getObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void clear(){
		jsonArray = null;
		jsonArray = new JSONArray();
	}
	public int length(){
		return jsonArray.length();
	}
	public boolean isNull(){
		return jsonArray == null;
	}
}
