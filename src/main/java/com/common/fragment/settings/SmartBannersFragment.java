/*
 * Offers three test actions in a list: opening a property or a search result through a custom URI
 * scheme. A tap on a row opens a dialog with a prefilled input box. On OK the input becomes an
 * ACTION_VIEW intent whose URI depends on the row tapped.
 */
package com.common.fragment.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.common.R;
import com.common.activity.BaseActivity;
import com.common.fragment.BaseFragment;
import com.common.widget.RentToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SmartBannersFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * The order of these labels is the order the position switches in onItemClick use: 0 property,
	 * 1 search by location, 2 search by lat/lon.
	 */
	String[] smartBannerOptions = new String[] { "Display Property", "Display Search Results",
			"Display Search Results [lat/lon]" };
	private ListView smartBannersList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_smart_banners, container, false);
		setHasOptionsMenu(true);
		
		smartBannersList = (ListView) view.findViewById(R.id.smart_banners_list);
		smartBannersList.setOnItemClickListener(this);
		smartBannersList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				smartBannerOptions));

		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).getSupportActionBar().setTitle("Smart Banners");
		}

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getActivity().finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final EditText input = new EditText(getActivity());

		switch (position) {
		case 0:
			builder.setTitle("Display Property");
			builder.setMessage("Enter Property ID");
			// Each case prefills the input with a sample value that the user can edit before
			// pressing OK.
			input.setText("1826882");
			break;
		case 1:
			builder.setTitle("Display Search Results");
			builder.setMessage("Enter Search Location");
			input.setText("Boca Raton, FL");
			break;
		case 2:
			builder.setTitle("Display Search Results [lat/lon]");
			builder.setMessage("Enter Search [lat/lon]");
			input.setText("lat=28.531449&lon=-81.397705");
			break;
		}
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// position is final so this listener can read the row that was tapped when it runs
				// later.
				switch (position) {
				case 0:
					// The property input is appended to the URI as typed, with no encoding.
					intent.setData(Uri.parse("rentproperty://" + input.getText().toString()));
					startActivity(intent);
					break;
				case 1:
				case 2:
					try {
						// URLEncoder turns spaces into "+", so each "+" is changed to "%20"; "Boca
						// Raton, FL" becomes "Boca%20Raton%2C%20FL". A "+" the user types is
						// encoded as "%2B" first, so this replace does not change it.
						intent.setData(Uri.parse("rentsearch://"
								+ URLEncoder.encode(input.getText().toString(), "UTF-8").replace("+", "%20")));
						startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// The encoding error is shown to the user as an error toast as well as
						// being logged.
						RentToast.makeText(getActivity(), "An error has occurred", RentToast.RentToastStyle.ERROR)
								.show();
					}
					break;
				default:
					break;
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
