/*
 * Lists cached request rows (user, URL, time) newest first in a list with sticky headers, with a
 * filter box, clear and reload actions, and a tap that opens the row's details. loadCacheModels
 * shows a HUD and queries on an AsyncTask, and onPostExecute hands the cursor to a new adapter.
 * The filter watcher queries again and narrows the rows to those whose text matches. The cursor
 * field is shared: the adapter shows it and onItemClick positions it. Each replacement sets the
 * new adapter before closing the old cursor.
 */
package com.common.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.BaseContainerActivity;
import com.common.dialog.AlertHUDView;
import com.common.fragment.BaseFragment;
import com.common.model.data.CacheManager;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CacheFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private StickyListHeadersListView cacheList;
	private EditText cacheFilter;
	private SQLiteDatabase db;
	private CacheAdapter adapter;
	/**
	 * Always the cursor of the current adapter, so list positions equal cursor positions in
	 * onItemClick.
	 */
	private Cursor cursor;
	/**
	 * Used both to show dates and to match the filter, so a filter matches the date exactly as it
	 * is shown.
	 */
	private SimpleDateFormat dateFormat;
	private AlertHUDView hud;
	private CacheManager cacheManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cache, container, false);

		setHasOptionsMenu(true);

		dateFormat = new SimpleDateFormat("MM/dd HH:mm:ss:SSS");
		cacheList = (StickyListHeadersListView) view.findViewById(R.id.cache_list);
		cacheList.setOnItemClickListener(this);
		cacheFilter = (EditText) view.findViewById(R.id.cache_filter);

		// grab instance to the cache manager
		cacheManager = CacheManager.getInstance();

		// get an instance to the database
		db = cacheManager.getDatabaseInstance();

		// make a request to the database for all the cache models
		loadCacheModels();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// add a listener to the cache filter
		cacheFilter.addTextChangedListener(filterTextWatcher);

		// if we've been filtered, trigger a text changed event to show the filtered results
		if (cacheFilter.getText().length() > 0) {
			// Calling the watcher directly reapplies the existing filter, which also replaces the
			// cursor and adapter.
			filterTextWatcher.onTextChanged(cacheFilter.getText().toString(), 0, 0, 0);
		}

		// update title
		if (getActivity() instanceof BaseActivity){
			((BaseActivity) getActivity()).getSupportActionBar().setTitle("Cache");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// remove listener from the cache filter
		cacheFilter.removeTextChangedListener(filterTextWatcher);

		// remove the loading hud
		if (hud != null && hud.isShowing()) {
			// Dismisses the HUD so it is not left on screen while the fragment is paused.
			hud.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean processed = false;

		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back finishes the whole activity, while the detail screen calls onBackPressed
			// instead.
			getActivity().finish();
			processed = true;
		}

		return processed;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cache, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;

		// Home is not consumed, so it still reaches the superclass; clear and reload are consumed
		// here.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			// the home item is still passed on to the superclass
			processed = false;
		} else if (item.getItemId() == R.id.action_clear) {
			// clear the cache database and reload the list
			cacheManager.deleteDatabase();
			// The database is fetched again after deletion, so later queries use the instance
			// returned after it.
			db = cacheManager.getDatabaseInstance();
			loadCacheModels();
		} else if (item.getItemId() == R.id.action_reload) {
			loadCacheModels();
		} else {
			processed = false;
		}

		// if no event was processed
		if (!processed) processed = super.onOptionsItemSelected(item);

		return processed;
	}

	/**
	 * Asynchronously, retrieve all the cache models from the database and subsequently, populate the list
	 */
	private void loadCacheModels() {

		// show a loading HUD
		hud = new AlertHUDView(getActivity(), "Loading...");
		// A new HUD is made on each call, and the field keeps only the latest, which is the only
		// one onPause and onPostExecute dismiss.
		hud.show();

		// make the database request
		CacheRequestAsyncTask cacheRequestAsyncTask = new CacheRequestAsyncTask();
		cacheRequestAsyncTask.execute();
	}

	/* BEGIN LIST ADAPTER */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent cacheDetailIntent = new Intent(BaseContainerActivity.getIntentAction());
		cacheDetailIntent.putExtra("resource", CacheDetailFragment.class.getName());

		// Moves the shared cursor to the tapped row; this relies on the list position matching the
		// cursor position.
		cursor.moveToPosition(position);

		// The detail screen reads this extra with getInt under the same key.
		cacheDetailIntent.putExtra(CacheDetailFragment.CACHE_DETAIL, cursor.getInt(cursor.getColumnIndex("_id")));

		// add the filter argument, if available
		cacheDetailIntent.putExtra(CacheDetailFragment.CACHE_FILTER, cacheFilter.getText().toString());

		// Sent through the local broadcast manager with the container action, naming the detail
		// fragment class as the resource.
		LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(cacheDetailIntent);
	}

	private class CacheAdapter extends CursorAdapter implements StickyListHeadersAdapter {

		public CacheAdapter(Cursor cursor, boolean autoRequery) {
			// Every caller passes false for autoRequery.
			super(getActivity(), cursor, autoRequery);
		}

		@Override
		public long getHeaderId(int position) {
			// Groups the rows in blocks of 25: positions 0–24 share header 0 and positions 25–49
			// share header 1.
			return position / 25;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_list_item_header, null);
			}

			// headers group the rows in blocks of 25
			TextView tv = (TextView) convertView.findViewById(R.id.layout_list_item_header_title);
			// With 60 rows and position 53, the block starts at 50, and "to" becomes 75 and is
			// capped to 60, giving "51 to 60".
			int to = ((position / 25) * 25) + 25;
			if (to > getCount()) to = getCount();
			tv.setText(((position / 25) * 25) + 1 + " to " + to);
			
			return convertView;
		}
	
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.layout_cache_item, parent, false);
			return view;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView user = (TextView) view.findViewById(R.id.cache_user);
			TextView date = (TextView) view.findViewById(R.id.cache_date);
			TextView url = (TextView) view.findViewById(R.id.cache_url);

			// get the index of each column to the row
			int userIndex = cursor.getColumnIndex("user");
			int urlIndex = cursor.getColumnIndex("url");
			int timestampIndex = cursor.getColumnIndex("timestamp");

			String cacheUser = cursor.getString(userIndex);
			user.setText(cacheUser);

			String cacheURL = cursor.getString(urlIndex);
			url.setText(cacheURL);

			// The timestamp column is read as text and parsed as epoch milliseconds; a non-numeric
			// value would throw here.
			Date d = new Date(Long.parseLong(cursor.getString(timestampIndex)));
			date.setText(dateFormat.format(d));
		}
	}

	/* END LIST ADAPTER */
	
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			if (adapter != null) {
				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();
			}
			// The old cursor is kept and closed only after the new adapter is set, so the list
			// never points at a closed cursor.
			Cursor previous = cursor;
			// Each change starts from a fresh full query; with empty text this full cursor is
			// shown as it is.
			cursor = db.query(true, "cache", CacheManager.ALL_COLS, null, null, null, null, "timestamp DESC", null);						
			
			if (s.length() != 0) { 
								
				try {
					// collect the ids of the rows whose user, date or url contain the filter text
					ArrayList<Integer> rowIds = new ArrayList<Integer>();
					while(cursor.moveToNext()) {
						int idIndex = cursor.getColumnIndex("_id");
						
						int userIndex = cursor.getColumnIndex("user");
						int urlIndex = cursor.getColumnIndex("url");
						int timestampIndex = cursor.getColumnIndex("timestamp");
						
						String cacheUser = cursor.getString(userIndex);
						String userURL = cursor.getString(urlIndex);
						
						Date d = new Date(Long.parseLong(cursor.getString(timestampIndex)));
						String cacheDate = dateFormat.format(d);
						// The match ignores case and checks user, formatted date and URL; for
						// example, filter "ab" matches user "Abc".
						if(cacheUser.toLowerCase().contains(s.toString().toLowerCase()) || cacheDate.toLowerCase().contains(s.toString().toLowerCase()) || userURL.toLowerCase().contains(s.toString().toLowerCase())) {
							rowIds.add(cursor.getInt(idIndex));
						}
					}
						
					// rowIds.toString() gives text such as "[3, 7]", and the substring strips the
					// brackets to "3, 7" for the IN list below.
					Log.e("Error", "_id in (" + rowIds.toString().substring(1, rowIds.toString().length() - 1) + ")");
					Cursor all = cursor;
					// The cursor field is switched to the filtered query before the full cursor is
					// closed.
					cursor = db.query(true, "cache", CacheManager.ALL_COLS, "_id in " + "(" + rowIds.toString().substring(1, rowIds.toString().length() - 1) + ")", null, null, null, "timestamp DESC", null);
					all.close();
				} catch (Throwable throwable) {
					Log.e("Error", "Error parsing cursor", throwable);
				}
			}
			adapter = new CacheAdapter(cursor, false);
			cacheList.setAdapter(adapter);
			if (previous != null) previous.close();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};

	/* BEGIN HELPER CLASSES */

	private class CacheRequestAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Carries the cursor from the background thread to onPostExecute.
		 */
		private Cursor result;

		@Override
		protected Void doInBackground(Void... params) {

			// fetch a cursor to be handed to the adapter
			result = db.query(true, "cache", CacheManager.ALL_COLS, null, null, null, null, "timestamp DESC", null);

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {

			// dismiss the hud
			if (hud != null && hud.isShowing()) {
				hud.dismiss();
			}

			// When the box holds text, the full result is closed and the watcher runs its own
			// query and filter instead.
			if (cacheFilter.getText().length() > 0) {
				result.close();
				filterTextWatcher.onTextChanged(cacheFilter.getText().toString(), 0, 0, 0);
				return;
			}
			Cursor previous = cursor;
			cursor = result;
			adapter = new CacheAdapter(cursor, false);
			cacheList.setAdapter(adapter);
			// The previous cursor is closed only after the list has switched to the new adapter.
			if (previous != null) previous.close();
		}
	}

	/* END HELPER CLASSES */
}
