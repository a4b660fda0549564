package com.solrivex.winrplatformbridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One contact as Unity receives it in contactListSMS / contactListEMAIL: the names and the phone
 * numbers or the e-mail addresses.
 */
public class ContactData {
	private final String firstName;
	private final String lastName;
	/**
	 * Must not be null: getJsonObj iterates it.
	 */
	private final String[] values;
	private final boolean isPhone;

	public ContactData(String firstName, String lastName, String[] values, boolean isPhone) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.values = values;
		this.isPhone = isPhone;
	}

	public JSONObject getJsonObj() {
		JSONObject obj = new JSONObject();
		try {
			// JSONObject.put with a null value drops the key, so a null name leaves it out.
			obj.put("firstName", firstName);
			obj.put("lastName", lastName);
			JSONArray list = new JSONArray();
			for (String value : values) {
				list.put(value);
			}
			// The key is "phones" or "emails", never both, e.g.
			// {"firstName":"A","lastName":"B","phones":["1"]}.
			obj.put(isPhone ? "phones" : "emails", list);
		} catch (JSONException e) {
			// the keys are constant and never null
		}
		return obj;
	}
}
