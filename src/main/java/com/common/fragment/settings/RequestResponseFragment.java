/*
 * Lists every recorded network exchange from the "request_info" table, newest first, with a text
 * filter, clear and reload actions, and a way to open one entry in the detail screen. The cursor
 * field is shared by the adapter, the click listener and the filter watcher. Each query closes the
 * previous cursor, opens a new one and sets a new adapter on the list, so the row positions the
 * click listener uses match the cursor it reads from. The filter deserializes every row and keeps
 * the ids of rows where some stored value contains the text.
 */
package com.common.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.BaseContainerActivity;
import com.common.fragment.BaseFragment;
import com.common.model.data.NetworkManager;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestResponseFragment extends BaseFragment {

	/**
	 * Argument key for the action bar title.
	 */
	private static final String TITLE = "title";

	private NetworkManager networkManager;
	private SQLiteDatabase db;
	/**
	 * The cursor behind the current adapter; it is replaced on filter, reload and clear, and
	 * closed in onDestroy.
	 */
	private Cursor cursor;
	private ListView listView;
	private EditText filterText;
	private String title;
	private RequestResponseAdapter requestResponseAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_request_response, container, false);
		
		setHasOptionsMenu(true);

		Bundle b = getArguments();
		if (b != null) {
			title = b.getString(TITLE);
			if (getActivity() instanceof BaseActivity) {
				((BaseActivity) getActivity()).getSupportActionBar().setTitle(title);
			}
		}

		listView = (ListView) view.findViewById(R.id.request_response_list);
		filterText = (EditText) view.findViewById(R.id.request_response_filter);
		filterText.setHint(R.string.action_filter);
		
		networkManager = NetworkManager.getInstance();
		db = networkManager.getDatabaseInstance();
		
		cursor = db.query(true, "request_info", NetworkManager.ALL_COLS, null, null, null, null,
				"start_time DESC", null);

		requestResponseAdapter = new RequestResponseAdapter(getActivity(), cursor, false);
		listView.setAdapter(requestResponseAdapter);
		listView.setOnItemClickListener(requestResponseClickListener);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		filterText.addTextChangedListener(filterTextWatcher);
		// Text kept in the field across a pause does not fire the watcher again, so the filter is
		// run by hand to rebuild the filtered cursor.
		if (filterText.getText().length() > 0) {
			filterTextWatcher.onTextChanged(filterText.getText().toString(), 0, 0, 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		filterText.removeTextChangedListener(filterTextWatcher);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the whole activity, unlike the detail screen, which goes back to this
			// list.
			getActivity().finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.cache, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
		} else if (item.getItemId() == R.id.action_clear) {

			networkManager.deleteDatabase();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			
			// The database instance is fetched again after the delete instead of reusing the old
			// db field, and the table is queried again so the list shows its current contents.
			db = networkManager.getDatabaseInstance();
			cursor = db.query(true, "request_info", NetworkManager.ALL_COLS, null, null, null, null,
					"start_time DESC", null);
			requestResponseAdapter = new RequestResponseAdapter(getActivity(), cursor, false);
			listView.setAdapter(requestResponseAdapter);

		} else if (item.getItemId() == R.id.action_reload) {
			
			try {
				cursor.close();
			} catch (Throwable t) {
			}
			cursor = db.query(true, "request_info", NetworkManager.ALL_COLS, null, null, null, null,
					"start_time DESC", null);
			requestResponseAdapter = new RequestResponseAdapter(getActivity(), cursor, false);
			listView.setAdapter(requestResponseAdapter);
			
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/*
	 * LISTENERS
	 */
	
	public AdapterView.OnItemClickListener requestResponseClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			Intent intent = new Intent(BaseContainerActivity.getIntentAction());
			intent.putExtra("resource", RequestResponseDetailFragment.class.getName());
			// The position is read from the shared cursor, which backs the adapter that was just
			// clicked; column 0 is the row id the detail screen uses.
			cursor.moveToPosition(position);
			intent.putExtra(RequestResponseDetailFragment.REQUEST_DETAIL, cursor.getInt(0));
			intent.putExtra(RequestResponseDetailFragment.REQUEST_FILTER, filterText.getText().toString());
			// The detail screen is not started directly; a local broadcast carries the detail
			// fragment's class name under "resource", plus the row id and the current filter text.
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	};
	
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			try {
				cursor.close();
			} catch (Throwable t) {
			}
			// The full table is queried again every time, so each filter searches every row, not
			// just the rows a previous filter left.
			cursor = db.query(true, "request_info", NetworkManager.ALL_COLS, null, null, null, null,
					"start_time DESC", null);
			
			if(s.length() != 0) {
				try {
					ArrayList<Integer> ids = new ArrayList<Integer>();
					while (cursor.moveToNext()) {

						Map<String, String> request = (HashMap<String, String>) new ObjectInputStream(
								new ByteArrayInputStream(cursor.getBlob(3))).readObject();
						Map<String, String> response = (HashMap<String, String>) new ObjectInputStream(
								new ByteArrayInputStream(cursor.getBlob(4))).readObject();
						Map<String, String> responseHeader = (HashMap<String, String>) new ObjectInputStream(
								new ByteArrayInputStream(cursor.getBlob(5))).readObject();

						for (Object requestVal : request.values()) {
							// Only the map values are searched, not the keys; the contains check
							// and break add each row id only once, even when it matches in several
							// maps.
							if (requestVal != null && ((String) requestVal).indexOf(s.toString()) != -1 && !ids.contains(cursor.getInt(0))) {
								ids.add(cursor.getInt(0));
								break;
							}
						}

						for (Object requestVal : response.values()) {
							if (requestVal != null && ((String) requestVal).indexOf(s.toString()) != -1 && !ids.contains(cursor.getInt(0))) {
								ids.add(cursor.getInt(0));
								break;
							}
						}

						for (Object requestVal : responseHeader.values()) {
							if (requestVal != null && ((String) requestVal).indexOf(s.toString()) != -1 && !ids.contains(cursor.getInt(0))) {
								ids.add(cursor.getInt(0));
								break;
							}
						}
					}
					
					// ids.toString() gives text such as "[3, 7]"; cutting off the first and last
					// character leaves "3, 7", which becomes the IN list "_id in (3, 7)".
					Log.e("Error", "_id in (" + ids.toString().substring(1, ids.toString().length() - 1) + ")");
					
					Cursor fullCursor = cursor;
					cursor = db.query(true, "request_info", NetworkManager.ALL_COLS,
							"_id in (" + ids.toString().substring(1, ids.toString().length() - 1) + ")", null, null, null,
							"start_time DESC", null);
					// The unfiltered cursor is closed only once the filtered one is open.
					fullCursor.close();
				} catch (Throwable t) {
					// If anything fails while scanning, the error is logged and the adapter gets
					// whatever the cursor field holds at that point.
					Log.e("Error", "Error parsing cursor", t);
				}
			}
			// With empty filter text the full query above is shown, so clearing the field lists
			// every row again.
			requestResponseAdapter = new RequestResponseAdapter(getActivity(), cursor, false);
			listView.setAdapter(requestResponseAdapter);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/*
	 * ADAPTERS
	 */
	
	public class RequestResponseAdapter extends CursorAdapter implements StickyListHeadersAdapter {
		
		/**
		 * The same month/day/time-with-milliseconds pattern as the detail screen, so the times in
		 * the list and the detail match.
		 */
		private SimpleDateFormat format;
		
		public RequestResponseAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			
			format = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// Every row has header id 0, so all rows fall under one sticky header group, shown as
			// an empty View.
			return (convertView == null ? new View(getActivity()) : convertView);
		}

		@Override
		public long getHeaderId(int position) {
			return 0;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.layout_request_item, parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			TextView requestText = (TextView) view.findViewById(R.id.request_text);
			TextView sizeText = (TextView) view.findViewById(R.id.size_text);
			TextView startTimeText = (TextView) view.findViewById(R.id.start_time_text);
			TextView endTimeText = (TextView) view.findViewById(R.id.end_time_text);
			TextView durationText = (TextView) view.findViewById(R.id.duration_text);

			try {

				Date startTime = new Date(cursor.getLong(1));
				Date endTime = new Date(cursor.getLong(2));

				Map<String, String> request = (HashMap<String, String>) new ObjectInputStream(new ByteArrayInputStream(
						cursor.getBlob(3))).readObject();
				Map<String, String> response = (HashMap<String, String>) new ObjectInputStream(new ByteArrayInputStream(
						cursor.getBlob(4))).readObject();
				
				if (request != null) {
					// String.valueOf shows the text "null" when the request has no url entry.
					requestText.setText(String.valueOf(request.get("url")));
				}

				if (response != null) {
					// Size is the response body's byte length divided by 1024, to two decimals,
					// for example 512 bytes gives "0.50Kb".
					sizeText.setText(String
							.format("%.2f", (float) String.valueOf(response.get("response")).getBytes().length / 1024)
							+ "Kb");
				}

				startTimeText.setText(format.format(startTime));
				endTimeText.setText(format.format(endTime));
				durationText.setText(String.valueOf(endTime.getTime() - startTime.getTime()) + "ms");

			} catch (Throwable t) {
				t.printStackTrace();
			}

		}
	}
}
