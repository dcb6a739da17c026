package raldano.freightcarrier.js;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of a request, a String value a key.
 */
public class LoadJSON {
	private JSONObject json = new JSONObject();

	public void put(String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getJSON() {
		return json;
	}

	public String getJSONString() {
		return json.toString();
	}
}
