/*
 * Bottom, full-width action sheet that lists candidate search locations by detail name, with a
 * Cancel button. The constructor sets up the window, wires the list and the button to this dialog,
 * and installs an adapter that reads straight from the passed list. Tapping a row dismisses the
 * sheet and then hands the location at that position to the registered listener; Cancel, back or
 * an outside touch only dismiss.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.common.R;
import com.common.service.search.SearchLocation;
import com.common.service.search.SearchManager;

import java.util.ArrayList;

public class SearchLocationLookupDialog extends Dialog
        implements ListView.OnItemClickListener, View.OnClickListener {
    //  ========================================================================
    //  Interface, Member
    //  ========================================================================

    private ListView listView;
    private Button cancelButton;
    /**
     * Held by reference, not copied, so the adapter's count and rows follow this list, and each
     * row position indexes it directly.
     */
    ArrayList<SearchLocation> searchLocations;

    private SearchManager searchManager;

    // ========================================================================
    // Interfaces
    //  ========================================================================

    public interface OnSearchLocationItemClickListener {
        /**
         * Receives the location behind the tapped row.
         */
        public abstract void onSearchLocationItemClick(SearchLocation searchLocation);
    }

    //  ========================================================================
    //  Constructor
    //  ========================================================================

    public SearchLocationLookupDialog(Context context, ArrayList<SearchLocation> searchLocations){
        super(context, R.style.RentActionSheetDialog);

        setContentView(R.layout.layout_search_location_lookup_dialog);

        setCancelable(true);
        // Back or an outside touch dismisses without calling the listener.
        setCanceledOnTouchOutside(true);

        //set dialog properties
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        // Full width with bottom gravity makes the window span the screen along its lower edge;
        // copyFrom keeps the theme's other attributes.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);

        listView = (ListView) findViewById(R.id.rent_search_location_lookup_dialog_list);
        listView.setOnItemClickListener(this);
        cancelButton = (Button) findViewById(R.id.rent_search_location_lookup_dialog_cancel);
        cancelButton.setOnClickListener(this);

        this.searchLocations = searchLocations;
        // The adapter is created after searchLocations is assigned, since its getCount and getView
        // read that field.
        listView.setAdapter(new SearchLocationLookupListAdapter());

        searchManager = SearchManager.getInstance();
    }


    //  ========================================================================
    //  public Methods
    //  ========================================================================

    @Override
    public void dismiss() {
        // Only calls super, so it behaves like Dialog.dismiss.
        super.dismiss();
    }

    public void setOnSearchLocationItemClickListener(OnSearchLocationItemClickListener listener) {
        // The listener may stay null; a row tap then only dismisses.
        this.listener = listener;
    }

    //  ========================================================================
    //  overrided Methods
    //  ========================================================================

    private OnSearchLocationItemClickListener listener;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, so the listener runs while the sheet is closing.
        dismiss();

        if (listener != null) {
            // Rows map one to one onto searchLocations, so the clicked position picks the same
            // location the row showed.
            listener.onSearchLocationItemClick(searchLocations.get(position));
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }


    //  ========================================================================
    //  inner class
    //  ========================================================================

    private class SearchLocationLookupListAdapter extends ArrayAdapter<SearchLocation> {
        public SearchLocationLookupListAdapter() {
            // No items go to ArrayAdapter; getCount is overridden to use searchLocations, so the
            // ArrayAdapter's own item storage stays empty.
            super(SearchLocationLookupDialog.this.getContext(), android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            return searchLocations.size();
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Inflates only when no recycled row is passed; recycled rows are restyled and
            // refilled below like new ones.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(android.R.layout.simple_list_item_1, null);
            }

            // The root of simple_list_item_1 is a TextView, so the row view can be used as one
            // directly.
            TextView textView = (TextView) v;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(new ColorDrawable(Color.WHITE));
            }
            else{
                textView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }

            textView.setTextColor(Color.BLACK);
            // Row height is 50 dp converted to pixels for the screen, e.g. 50 × density 2.0 gives
            // 100 pixels; width fills the list.
            textView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            SearchLocationLookupDialog.this.getContext().getResources().getDisplayMetrics())));

            final SearchLocation searchLocation = searchLocations.get(position);
            textView.setText(searchLocation.getDetailName());
            return v;
        }
    }
}
