/*
 * Wraps a JSONObject and turns JSONExceptions into printed traces. A failed parse leaves the
 * object null, an unreadable key reads as "", and a failed put is skipped.
 */
package raldano.freightcarrier.js;

import org.json.JSONException;
import org.json.JSONObject;

public class JSON {
	private JSONObject json;
	/**
	 * Leaves the object null until setJSON is called.
	 */
	public JSON(){
		super();
	}
	public void setJSON(JSONObject json) {
		this.json = json;
	}
	public JSON(String jsonString){
		super();
		try {
			json = new JSONObject(jsonString);
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
	}
	public JSON(JSONObject json) {
		super();
		this.json = json;
	}
	public String getString(String name){
		String value = "";
		try {
			value = json.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
			value = "";
		}
		return value;
	}
	public void put(String name, Object value){
		try {
			json.put(name, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public JSONObject getObject() {
		return json;
	}
	@Override
	public String toString(){
		return json.toString();
	}
	public boolean isNull(){
		return json == null;
	}
}
