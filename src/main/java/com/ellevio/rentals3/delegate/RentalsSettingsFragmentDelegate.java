/*
 * Adapts the shared settings delegate: it applies the Rentals list selector and opens a
 * server-choice dialog when the SERVER row is tapped. Each row is rendered as a title and
 * subtitle, and the SERVER row's subtitle shows the environment label matching the stored
 * "rentals_server" preference. Row positions are read as DevRow ordinals, so list order must
 * follow the enum.
 */
package com.ellevio.rentals3.delegate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.common.delegate.SettingsFragmentDelegate;
import com.common.dialog.SettingsSelectionDialog;
import com.common.fragment.BaseFragment;
import com.ellevio.rentals3.R;

/**
 * A delegate class that is used to provide Rentals specific UI components to the base SettingsFragmentDelegate class.
 */
public class RentalsSettingsFragmentDelegate extends SettingsFragmentDelegate {
    /**
     * Instantiates a new RentalsSettingsFragmentDelegate.
     */
    public RentalsSettingsFragmentDelegate() {
        super();
    }
    
    /**
     * Instantiates a new RentalsSettingsFragmentDelegate with the given BaseFragment.
     * 
     * @param fragment The BaseFragment
     */
    public RentalsSettingsFragmentDelegate(BaseFragment fragment) {
        super(fragment);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // settingsListView is inherited and only usable after super.onCreateView has built the
        // view.
        settingsListView.setSelector(getFragment().getResources().getDrawable(R.drawable.bg_rentals_list_selector));
        
        return view;
    }
    
    @Override
    public void onResume() {
        
    }
    
    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // The position indexes DevRow.values(); a position past the enum's length throws.
        DevRow dr = DevRow.values()[position];
        
        switch (dr) {
            case SERVER:
                setSelectDialog(SettingsSelectionDialog.showSettingsDialog(getFragment().getActivity(), DevRow.SERVER, this));
                break;
                
            default:
                break;
        }
        
        // Base click handling still runs after the SERVER dialog is stored.
        super.onItemClick(av, v, position, id);
    }
    
    @Override
    public View createSettingsListItemView(int position, View convertView, ViewGroup parent, String settingsItem) {
        
        View v = convertView;
        
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.layout_list_item_title_subtitle, null);
        }
        
        TextView title = (TextView) v.findViewById(R.id.layout_list_item_title);
        TextView subtitle = (TextView) v.findViewById(R.id.layout_list_item_subtitle);
        
        title.setText(settingsItem);
        
        if (position == DevRow.SERVER.ordinal()) {
            
            // An unset preference falls back to the QA server string.
            String env = getFragment().getActivity().getSharedPreferences("serverUrls", 0).getString("rentals_server", getFragment().getString(R.string.rentals_qa_server));
            
            String[] envLabels = getFragment().getResources().getStringArray(R.array.environment_values_rentals);
            
            String environment = envLabels[0];
            
            // No break, so the last label containing the stored value wins; if none contains it,
            // the first label is shown.
            for (String envLabel : envLabels) {
                if (envLabel.contains(env)) {
                    environment = envLabel;
                }
            }
            
            subtitle.setText(environment);
            
        }
        
        return v;
    }
}
