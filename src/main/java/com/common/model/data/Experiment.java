/*
 * Holds one experiment's settings, built from a JSON object or defaults, and turns its ids into a
 * query-string fragment with toParamList. The JSON constructor reads each field with the throwing
 * JSONObject getters and converts the three timestamps through getDate, which rewrites ISO-8601
 * text into the form SimpleDateFormat's Z pattern accepts.
 */
package com.common.model.data;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {
	private boolean isEnabled;
	private int id;
	private int duration;
	private int usage;
	private Date createdAt;
	private Date updatedAt;
	private Date startDate;
	/**
	 * Per instance, set by the constructor.
	 */
	private String clientId;
	private String name;
	private String tag;
	private String description;
	
	/**
	 * Defaults give id 1 and client id "-1", the same value setClientId uses for null.
	 */
	public Experiment() {
		id = 1;
		clientId = "-1";
	}
	
	public Experiment(String clientId) {
		setClientId(clientId);
	}
	
	public Experiment(JSONObject obj, String clientId) throws JSONException {
		setClientId(clientId);
		// Each getter throws JSONException when its key is missing or of the wrong type, so
		// construction fails on incomplete JSON.
		isEnabled = obj.getBoolean("is_enabled");
		id = obj.getInt("id");
		duration = obj.getInt("duration");
		usage = obj.getInt("usage");
		name = obj.getString("name");
		tag = obj.getString("tag");
		description = obj.getString("description");
		// A parse failure stops at that date: earlier dates keep their values, later ones stay
		// null, and construction still succeeds.
		try {
			createdAt = getDate(obj.getString("created_at"));
			updatedAt = getDate(obj.getString("updated_at"));
			startDate = getDate(obj.getString("start_date"));
		} catch (ParseException e) {
			e.printStackTrace();
			Log.e(this.getClass().getCanonicalName(), "Unable to parse date");
		}
	}

	private void setClientId(String clientId) {
		if (clientId != null) {
			this.clientId = clientId;
		}
		else {
			this.clientId = "-1";
		}
	}

	/**
	 * The leading & means the result is appended to an existing query; both values are inserted as
	 * they are.
	 */
	public String toParamList() {
		return ("&experiments[][experiment_client_id]=" + clientId 
				+ "&experiments[][experiment_id]=" + String.valueOf(id));
	}
	
	@Override
	public String toString() {
		return ("\nIsEnabled: " + String.valueOf(isEnabled)
				+ "\nID: " + String.valueOf(id)
				+ "\nDuration: " + String.valueOf(duration)
				+ "\nUsage: " + String.valueOf(usage)
				+ "\nExperiment Client ID: " + clientId
				+ "\nName: " + name
				+ "\nTag: " + tag
				+ "\nDescription: " + description
				+ "\nCreated At: " + createdAt
				+ "\nUpdated At: " + updatedAt
				+ "\nStart Date: " + startDate);
	}

	public int getId() {
		return id;
	}
	
	public boolean isEnabled() {
		return isEnabled;
	}
	
	private static Date getDate(String isostring) throws ParseException {
		if (isostring.length() == 10) {
			isostring = isostring+"T00:00:00.000Z";
		}
		// Input shorter than 23 characters, other than the 10-character form, throws
		// ParseException here.
		String trimmedString;
		try {
			// Cuts out characters 19 to 22, the ".SSS" milliseconds: a 24-character
			// "yyyy-MM-ddTHH:mm:ss.SSSZ" becomes 20 characters ending in Z.
			trimmedString = isostring.substring(0, 19) + isostring.substring(23);
		} catch (IndexOutOfBoundsException ex) {
			throw new ParseException("Invalid Length", 0);
		}
		// Z becomes +00:00, giving 25 characters with the colon at index 22, which the next step
		// drops to leave +0000.
		trimmedString = trimmedString.replace("Z", "+00:00");
		try {
			trimmedString = trimmedString.substring(0, 22) + trimmedString.substring(23);  // Drop the colon from the zone offset
		} catch (IndexOutOfBoundsException ex) {
			throw new ParseException("Invalid Length", 0);
		}
		SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		return date_format.parse(trimmedString);
	}
}
