/*
 * Drives a developer settings screen: onCreateView fills a sticky-header list from a string-array
 * resource, and onItemClick turns the tapped position into a DevRow. A tap either opens
 * BaseContainerActivity with a fragment class name in the "resource" extra, opens the features
 * selection dialog, or shows a latitude/longitude dialog saved to shared preferences. When the
 * selection dialog closes, the list is refreshed, and if a restart is needed the activity finishes
 * after a warning toast. Row views come from createSettingsListItemView, which the base class
 * leaves to subclasses. The fragment must be set before onCreateView, because the adapter reads
 * its resources and activity.
 */
package com.common.delegate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.activity.BaseContainerActivity;
import com.common.dialog.SettingsSelectionDialog;
import com.common.fragment.BaseFragment;
import com.common.fragment.BaseFragmentDelegate;
import com.common.fragment.settings.CacheFragment;
import com.common.fragment.settings.PrivacyFragment;
import com.common.fragment.settings.RequestResponseFragment;
import com.common.fragment.settings.SmartBannersFragment;
import com.common.widget.RentToast;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersAdapter;
import com.common.widget.stickyheader.stickylistview.StickyListHeadersListView;

/**
 * Common delegate for displaying application settings.
 */
public class SettingsFragmentDelegate extends BaseFragmentDelegate implements SettingsSelectionDialog.OnSettingsSelectionDismissListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key for the screen title; only the server requests row sets it.
	 */
	private static final String TITLE = "title";
	// alert dialog for choosing an item in the settings list
	private AlertDialog selectDialog;
	// container for the settings list
	protected StickyListHeadersListView settingsListView;

	/**
	 * Row order matters: onItemClick uses the list position as the ordinal, so the
	 * settings_list_items array must list rows in this same order.
	 */
	public enum DevRow {
		CACHE, FEATURES, SERVER_REQUESTS, PRIVACY, SERVER, RATINGS_REVIEWS_SERVER, SMART_BANNERS, SPOOF_CURRENT_LOCATION, LISTING_DETAILS_SERVER, SEARCH_PINS_SERVICE_URL, LISTINGS_SERVICE_URL
	}

	public SettingsFragmentDelegate() {
	}

	/**
	 * Stores the fragment that later lifecycle and click methods use.
	 */
	public SettingsFragmentDelegate(BaseFragment fragment) {
		setFragment(fragment);
	}

	public void setSelectDialog(AlertDialog selectDialog) {
		this.selectDialog = selectDialog;
	}

	/**
	 * Inflates the layout, enables the options menu and attaches a new adapter with this delegate
	 * as the click listener, so fragment must already be set.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_settings, container, false);
		fragment.setHasOptionsMenu(true);

		// set the sticky list items
		settingsListView = (StickyListHeadersListView) mainView.findViewById(R.id.settings_list);
		settingsListView.setOnItemClickListener(this);
		settingsListView.setAdapter(new SettingsAdapter());

		return mainView;
	}

	/**
	 * Clears the list reference and dismisses any features dialog that is still showing, so it
	 * does not outlive the view it was opened from.
	 */
	public void onDestroyView() {
		settingsListView = null;
		if (selectDialog != null && selectDialog.isShowing()) {
			selectDialog.dismiss();
		}
		selectDialog = null;
	}

	public void onResume() {
		((BaseActivity) fragment.getActivity()).getSupportActionBar().setTitle("Settings");
		((BaseActivity) fragment.getActivity()).getSupportActionBar().setSubtitle(null);
	}

	/**
	 * Returns false, so key events are never consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.settings, menu);
	}

	/**
	 * Dismisses a features dialog that is still showing, in case onDestroyView did not run first.
	 */
	public void onDestroy() {
		if (selectDialog != null && selectDialog.isShowing()) {
			selectDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Discover what row was clicked
		DevRow selectedRow = DevRow.values()[position];
		// For example, position 1 gives FEATURES and position 3 gives PRIVACY; rows without a case
		// fall through to default.
		switch (selectedRow) {
		case CACHE:
			Intent cacheIntent = new Intent(fragment.getActivity(), BaseContainerActivity.class);
			cacheIntent.putExtra("resource", CacheFragment.class.getName());
			fragment.startActivity(cacheIntent);
			break;
		case FEATURES:
			// The dialog is kept in selectDialog so the lifecycle methods can dismiss it; this
			// delegate is called back when it closes.
			selectDialog = SettingsSelectionDialog.showSettingsDialog(fragment.getActivity(), DevRow.FEATURES, this);
			break;
		case SERVER_REQUESTS:
			Intent requestsIntent = new Intent(fragment.getActivity(), BaseContainerActivity.class);
			requestsIntent.putExtra("resource", RequestResponseFragment.class.getName());
			requestsIntent.putExtra(TITLE, "Server Requests/Responses");
			fragment.startActivity(requestsIntent);
			break;
		case PRIVACY:
			Intent privacyIntent = new Intent(fragment.getActivity(), BaseContainerActivity.class);
			privacyIntent.putExtra("resource", PrivacyFragment.class.getName());
			fragment.startActivity(privacyIntent);
			break;
		case SMART_BANNERS:
			Intent bannersIntent = new Intent(fragment.getActivity(), BaseContainerActivity.class);
			bannersIntent.putExtra("resource", SmartBannersFragment.class.getName());
			fragment.startActivity(bannersIntent);
			break;
		case SPOOF_CURRENT_LOCATION:
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			LinearLayout layout = new LinearLayout(fragment.getActivity());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Add a EditText for Latitude
			final EditText latitude = new EditText(fragment.getActivity());
			// Add a EditText for Longitude
			final EditText longitude = new EditText(fragment.getActivity());
			latitude.setHint("Latitude");
			longitude.setHint("Longitude");

			// Shows the saved coordinates, or fixed defaults when none are stored yet.
			SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
			String lat = sharedPreferences.getString("spoofCurrentLocationLat", "59.5499001");
			String lon = sharedPreferences.getString("spoofCurrentLocationLon", "-139.7323");
			latitude.setText(lat);
			longitude.setText(lon);

			latitude.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			longitude.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.addView(latitude);
			layout.addView(longitude);
			builder.setTitle("Spoof Current Location");
			builder.setMessage("Enter Latitude/Longitude");
			builder.setView(layout);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The input dialog closes before validation, so bad input shows a separate
					// error dialog and the user must reopen this one.
					dialog.dismiss();
					boolean showErrorDialog = false;
					try {
						double lat = Double.parseDouble(latitude.getText().toString());
						double lon = Double.parseDouble(longitude.getText().toString());
						// Out-of-range values are refused: "95" for latitude fails, while "45"
						// passes and is stored as "45.0" through String.valueOf.
						if (lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180) {
							SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("spoofCurrentLocationLat", String.valueOf(lat));
							editor.putString("spoofCurrentLocationLon", String.valueOf(lon));
							// commit writes synchronously, so the values are saved when the click
							// handler returns.
							editor.commit();
						} else {
							showErrorDialog = true;
						}
					} catch (NumberFormatException e) {
						showErrorDialog = true;
					}

					if (showErrorDialog) {
						// Uses the EditText's context, the activity it was created with, because
						// the input dialog is already dismissed.
						AlertDialog.Builder builder = new AlertDialog.Builder(latitude.getContext());
						builder.setTitle("Error");
						builder.setMessage("You must enter a valid latitude and longitude.");
						builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.show();
					}

				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		default:
			// unknown row...do nothing
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
	}

	/**
	 * Called when the settings selection dialog is about to be hidden.
	 */
	@Override
	public void willDismissSettingsSelectionDialog(SettingsSelectionDialog dialog) {
		// Unpacks the dialog's row type and restart flag from its delegate and passes them to the
		// overload below.
		willDismissSettingsSelectionDialog(dialog.getDelegate().getType(), dialog.isRestartRequired());
	}

	/**
	 * Refreshes the settings list and, if a restart is required, shows a warning toast and finishes the activity
	 * once the toast is dismissed.
	 */
	public void willDismissSettingsSelectionDialog(DevRow devRow, boolean restartRequired) {
		((BaseAdapter) settingsListView.getAdapter()).notifyDataSetChanged();

		// The restart flag is set in the selection dialog when any toggled feature needs a
		// restart, and it is never cleared there.
		if (restartRequired) {
			RentToast toast = RentToast.makeText(fragment.getActivity(), getString(R.string.settings_toast_app_closure), RentToast.RentToastStyle.WARNING);
			toast.setOnDismissListener(new RentToast.RentToastDismissListener() {

				@Override
				public void rentToastDidDismiss() {
					// By the time the toast closes, the fragment may be detached, so finish runs
					// only while both it and its activity still exist.
					if (fragment != null && fragment.getActivity() != null) {
						fragment.getActivity().finish();
					}

				}
			});
			toast.show();
		}
	}

	/**
	 * Returns the view for a settings list item; the base implementation returns null.
	 */
	public View createSettingsListItemView(int position, View convertView, ViewGroup parent, String settingsItem) {
		return null;
	}

	public class SettingsAdapter extends ArrayAdapter<String> implements StickyListHeadersAdapter {
		/**
		 * The field is initialised when the adapter is created, so fragment must already hold
		 * resources at that point.
		 */
		String settings[] = fragment.getResources().getStringArray(R.array.settings_list_items);

		public SettingsAdapter() {
			// The ArrayAdapter is given no items; getCount and getView below use the settings
			// array instead.
			super(fragment.getActivity(), R.layout.layout_account_list_item);
		}

		@Override
		public int getCount() {
			return settings.length;
		}

		@Override
		public long getHeaderId(int position) {
			// Integer division gives 0 for every valid position, for example 4 / 5 = 0, so all
			// rows share one header.
			return position / settings.length;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_list_item_header, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.layout_list_item_header_title);

			try {
				// The header shows the installed app's versionName; if the package lookup fails, a
				// fallback text is shown instead.
				tv.setText("Version: " + fragment.getActivity().getPackageManager().getPackageInfo(fragment.getActivity().getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				tv.setText("Version Unavailable");
			}
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Passes the row's label to the overridable factory, so this base class returns null
			// views unless a subclass overrides it.
			return createSettingsListItemView(position, convertView, parent, settings[position]);
		}

	}
}
