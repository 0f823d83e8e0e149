/*
 * Shows one cached request row, found by the row id in the arguments, as plain text and highlights
 * in red each place where the filter text occurs. onCreateView reads the row once and builds
 * detailString. onResume attaches the watcher, shows the text, then sets the starting filter
 * passed by the list screen, so the watcher highlights it. onPause detaches the watcher. The back
 * key and the home item both go to the activity's onBackPressed.
 */
package com.common.fragment.settings;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.model.data.CacheManager;
import com.common.model.data.RequestCacheModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheDetailFragment extends BaseFragment {

	/**
	 * Argument keys: CACHE_DETAIL holds the int row id and CACHE_FILTER holds the list screen's
	 * filter text. CacheFragment puts both as intent extras.
	 */
	public static final String CACHE_DETAIL = "cache_detail";
	public static final String CACHE_FILTER = "cache_filter";

	private EditText cacheFilter;
	private TextView cacheDetail;
	
	/**
	 * Stays null when there is no CACHE_DETAIL argument. The watcher searches this string, not the
	 * TextView's text.
	 */
	private String detailString;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_cache_details, container, false);

		setHasOptionsMenu(true);

		// grab instance to the cache manager
		CacheManager cacheManager = CacheManager.getInstance();

		cacheFilter = (EditText) view.findViewById(R.id.cache_detail_filter);
		cacheDetail = (TextView) view.findViewById(R.id.cache_detail);

		// make it scrollable
		cacheDetail.setMovementMethod(new ScrollingMovementMethod());

		if (getArguments().containsKey(CACHE_DETAIL)) {

			// If no row matches the id, the string stays empty and the screen is blank.
			detailString = "";

			int id = getArguments().getInt(CACHE_DETAIL);

			// get an instance to the database and then get a cursor to the database
			SQLiteDatabase db = cacheManager.getDatabaseInstance();
			// Filters by the row id and reads only the first row returned.
			Cursor cursor = db.query(true, "cache", CacheManager.ALL_COLS, "_id=" + String.valueOf(id), null, null, null, "timestamp DESC", null);

			try {
				if (cursor != null) {

					// read the first matching row
					if (cursor.moveToNext()) {
						RequestCacheModel cacheModel = cacheManager.getRequestCacheModelFromCursor(cursor);

						// populate the UI
						if (cacheModel != null) {
							Date d = new Date(cacheModel.getTimestamp());
							// The pattern gives month/day hour:minute:second:millisecond with no
							// year, matching the list screen's format.
							detailString += "Timestamp: " + new SimpleDateFormat("MM/dd HH:mm:ss:SSS").format(d);

							// Each part is added only when it is non-null, so a missing part
							// leaves no heading.
							if (cacheModel.getUser() != null) {
								detailString += "\nUser: " + cacheModel.getUser();
							}

							if (cacheModel.getURL() != null) {
								detailString += "\nURL: " + cacheModel.getURL();
							}

							if (cacheModel.getRequest() != null) {
								detailString += "\n\nRequest:\n" + cacheModel.getRequest();
							}

							if (cacheModel.getResponse() != null) {
								detailString += "\n\nResponse:\n" + cacheModel.getResponse().toString();
							}
						}
					}
				}
			} finally {
				// Runs even if reading the row throws, so the cursor is not left open.
				if (cursor != null && !cursor.isClosed()) cursor.close();
			}
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// add a listener to the cache filter
		cacheFilter.addTextChangedListener(filterTextWatcher);

		// set the text
		cacheDetail.setText(detailString);

		// set the filter after the text so the matches get highlighted
		String filterString = getArguments().getString(CACHE_FILTER);
		
		// A missing or empty filter leaves the field blank and nothing highlighted.
		if (filterString != null && filterString.length() > 0){
			cacheFilter.setText(filterString);
		}

		if (getActivity() instanceof BaseActivity){
			((BaseActivity) getActivity()).getSupportActionBar().setTitle("Cache Details");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// remove the listener from the cache filter
		cacheFilter.removeTextChangedListener(filterTextWatcher);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean processed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().onBackPressed();
			processed = true;
		}

		// Only the back key is reported as handled; other keys go back to the caller.
		return processed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				getActivity().onBackPressed();
				break;
		}

		// The home item is still passed on to the superclass after going back.
		return super.onOptionsItemSelected(item);
	}

	/* BEGIN WATCHERS */
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// The scrolling movement method set in onCreateView makes the TextView keep its text
			// as a Spannable, which this cast relies on.
			Spannable sText = (Spannable) cacheDetail.getText();
		    // Old highlight spans are removed first, so each change shows only the matches for the
		    // current text.
		    ForegroundColorSpan[] foregroundSpan = sText.getSpans(0, detailString.length(), ForegroundColorSpan.class);
		     
		    for (int i = 0; i < foregroundSpan.length; i++){
		    	sText.removeSpan(foregroundSpan[i]);
		    }
							
			// highlight every occurrence of the filter text
			if (s.length() > 0){
				// The search is case-sensitive and resumes at the end of each match, so matches
				// never overlap. For example, "abcab" with filter "ab" colours 0–2 and 3–5, then
				// indexOf returns -1 and the loop ends.
				int index = -1;
				int startIndex = detailString.indexOf(s.toString(), index);
				
				while (startIndex != -1){
					index = startIndex + s.length();
					sText.setSpan(new ForegroundColorSpan(Color.RED), startIndex, startIndex + s.length(), 0);
					startIndex = detailString.indexOf(s.toString(), index);
				}				
			}			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
}
