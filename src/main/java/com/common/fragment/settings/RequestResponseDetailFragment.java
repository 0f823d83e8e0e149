/*
 * Shows one recorded network exchange, looked up by its row id in the "request_info" table, as a
 * single plain-text report and lets the user highlight text in it or send it on. onCreateView
 * reads the row once and builds detailString: a request line, timings, size, sorted request
 * headers and body, sorted response headers, and the response body. onResume puts that text into
 * the view and attaches the filter watcher, which colours every match red in place. The email
 * action sends the same detailString, so it never includes the highlighting.
 */
package com.common.fragment.settings;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.data.NetworkManager;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestResponseDetailFragment extends BaseFragment {

	/**
	 * Argument key holding the row id to show; the list screen fills it from column 0 of its
	 * cursor.
	 */
	public static final String REQUEST_DETAIL = "request_detail";
	/**
	 * Argument key holding the list screen's filter text, so the same term is highlighted here on
	 * arrival.
	 */
	public static final String REQUEST_FILTER = "request_filter";

	/**
	 * The full report text; the filter watcher searches it and the email action sends it.
	 */
	private String detailString;
	private TextView requestResponseDetail;
	private EditText requestResponseFilter;
	private SimpleDateFormat format;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cache_details, container, false);

		setHasOptionsMenu(true);

		requestResponseFilter = (EditText) view.findViewById(R.id.cache_detail_filter);
		requestResponseDetail = (TextView) view.findViewById(R.id.cache_detail);
		requestResponseDetail.setMovementMethod(new ScrollingMovementMethod());
		// Month/day and time down to milliseconds, with no year, for example "03/14 09:26:53:589".
		format = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");

		// detailString is set to "" only inside this branch, so without the id argument it stays
		// null.
		if (getArguments().containsKey(REQUEST_DETAIL)) {

			int detailId = getArguments().getInt(REQUEST_DETAIL);

			detailString = "";
			NetworkManager networkManager = NetworkManager.getInstance();
			SQLiteDatabase db = networkManager.getDatabaseInstance();

			// The query is limited by the row id, so at most the first matching row is read.
			// Columns are used by position: 1 start time, 2 end time, and 3 to 5 serialized maps
			// for the request, the response and the response headers.
			Cursor cursor = db.query(true, "request_info", NetworkManager.ALL_COLS,
					"_id=" + String.valueOf(detailId), null, null, null, "start_time DESC", null);

			try {
				if (cursor.moveToNext()) {

					// Grab all request/response info
					Date startTime = new Date(cursor.getLong(1));
					Date endTime = new Date(cursor.getLong(2));
					Map<String, String> request = (HashMap<String, String>) new ObjectInputStream(
							new ByteArrayInputStream(cursor.getBlob(3))).readObject();
					Map<String, String> response = (HashMap<String, String>) new ObjectInputStream(
							new ByteArrayInputStream(cursor.getBlob(4))).readObject();
					Map<String, String> responseHeader = (HashMap<String, String>) new ObjectInputStream(
							new ByteArrayInputStream(cursor.getBlob(5))).readObject();

					// The method and URL go on the first line and are removed so the header loop
					// below does not print them again.
					if (request.get("METHOD") != null && request.get("url") != null) {
						detailString += request.get("METHOD") + ": " + request.get("url");
						detailString += "\n";
						request.remove("METHOD");
						request.remove("url");
					}

					detailString += "Start Time: " + format.format(startTime) + "\n";
					detailString += "End Time: " + format.format(endTime) + "\n";
					// The duration is the end time minus the start time in milliseconds, for
					// example 1500 and 1820 give "320ms".
					detailString += "Total Duration: " + String.valueOf(endTime.getTime() - startTime.getTime()) + "ms\n";
					// The size is the byte length of the response body divided by 1024, to two
					// places; 2048 bytes gives "2.00Kb". A missing body becomes the text "null",
					// giving "0.00Kb".
					detailString += "Size: "
							+ String.format("%.2f", (float) String.valueOf(response.get("response")).getBytes().length / 1024)
							+ "Kb\n";
					detailString += "-----------------------------------------------\n";

					// Request Headers
					String body = "";
					// The body is taken out of the map so it prints after the headers, set off by
					// a blank line, instead of as a "Body:" header.
					if (request.get("Body") != null) {
						body = request.get("Body");
						request.remove("Body");
					}
					List<String> keys = new ArrayList<String>(request.keySet());
					// Keys are sorted so the header order is the same each time, whatever order
					// the deserialized map uses.
					Collections.sort(keys);
					for (int i = 0; i < keys.size(); i++) {
						String key = keys.get(i);
						String value = request.get(key);
						detailString += key + ": " + value + "\n";
					}
					if (body.length() > 0) {
						detailString += "\n" + body + "\n";
					}

					detailString += "-----------------------------------------------\n";

					// Response Headers
					keys = new ArrayList<String>(responseHeader.keySet());
					Collections.sort(keys);
					for (int i = 0; i < keys.size(); i++) {
						String key = keys.get(i);
						String value = responseHeader.get(key);
						detailString += key + ": " + value + "\n";
					}

					// Response Body
					String responseString = "";
					// The body is removed from the response map, although this map is not printed
					// after this point.
					if (response.get("response") != null) {
						responseString = response.get("response");
						response.remove("response");
					}
					if (responseString.length() > 0) {
						detailString += "\n" + responseString + "\n";
					}

					detailString += "-----------------------------------------------";
				}
			} catch (Throwable t) {
				t.printStackTrace();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

		// The listener is attached before the filter text is set, so setting it below fires
		// onTextChanged and highlights matches at once.
		requestResponseFilter.addTextChangedListener(filterTextWatcher);
		requestResponseDetail.setText(detailString);
		String filter = getArguments().getString(REQUEST_FILTER);
		if (filter != null && filter.length() > 0) {
			requestResponseFilter.setText(filter);
		}

		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).getSupportActionBar().setTitle("Details");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		requestResponseFilter.removeTextChangedListener(filterTextWatcher);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the previous screen, the list, rather than closing the activity as the
			// list screen does.
			getActivity().onBackPressed();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.request_response_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
		} else if (item.getItemId() == R.id.action_request_response_email) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Request/Response Detail");
			intent.putExtra(Intent.EXTRA_TEXT, detailString);

			startActivity(Intent.createChooser(intent, "Send Email"));
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/*
	 * LISTENERS
	 */

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The view's text is treated as Spannable so colour spans can be added and removed in
			// place without replacing the text.
			Spannable sText = (Spannable) requestResponseDetail.getText();
			// Spans from the previous filter are cleared first, so only matches for the current
			// text stay red.
			ForegroundColorSpan[] foregroundSpan = sText.getSpans(0, detailString.length(), ForegroundColorSpan.class);
			for (int i = 0; i < foregroundSpan.length; i++) {
				sText.removeSpan(foregroundSpan[i]);
			}

			if (s.length() > 0) {
				// Starting at -1 makes the first indexOf search from position 0.
				int beginIndex = -1;
				int endIndex = beginIndex;
				// Each search starts at the end of the previous match, so matches never overlap:
				// "aa" in "aaaa" marks two matches at 0 and 2.
				beginIndex = detailString.indexOf(s.toString(), endIndex);
				while (beginIndex != -1) {
					endIndex = beginIndex + s.length();
					sText.setSpan(new ForegroundColorSpan(Color.RED), beginIndex, endIndex, 0);
					beginIndex = detailString.indexOf(s.toString(), endIndex);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
