/*
 * Fills in the Rentals server choice for a settings selection dialog. For SERVER, setupSelection
 * titles the dialog and lists the environment values as single-choice items with the stored one
 * checked. onClick stores the picked value, flags a restart if it changed, reloads the server URL
 * singleton and dismisses. It shares the "serverUrls"/"rentals_server" preference read by the
 * settings list row.
 */
package com.ellevio.rentals3.delegate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.common.delegate.SettingsFragmentDelegate;
import com.common.delegate.SettingsSelectionDialogDelegate;
import com.ellevio.rentals3.R;
import com.ellevio.rentals3.util.RentalsServerUrls;

/**
 * This delegate serves as a wrapper for selections within the Settings Activity.
 */
public class RentalsSettingsSelectionDialogDelegate extends SettingsSelectionDialogDelegate {
    /**
     * Instantiates a new RentalsSettingsSelectionDialogDelegate.
     */
    public RentalsSettingsSelectionDialogDelegate() {
        super();
    }
    
    /**
     * Instantiates a new RentalsSettingsSelectionDialogDelegate with the given context, type and alert dialog.
     * 
     * @param context The context
     * @param type The type of dev row element to update
     * @param dialog The Alert Dialog
     */
    public RentalsSettingsSelectionDialogDelegate(Context context, SettingsFragmentDelegate.DevRow type, AlertDialog.Builder dialog) {
        super(context, type, dialog);
    }
    
    /**
     * @see com.common.delegate.SettingsSelectionDialogDelegate#setupSelection()
     */
    @Override
    public void setupSelection() {
        super.setupSelection();
        
        switch (getType()) {
            case SERVER:
                getDialog().setTitle("Rentals API Server");
                
                // Unset preference falls back to the QA server string, matching the settings row.
                String env = getContext().getSharedPreferences("serverUrls", 0).getString("rentals_server", getContext().getString(R.string.rentals_qa_server));
                
                String[] envLabels = getContext().getResources().getStringArray(R.array.environment_values_rentals);
                
                int position = 0;
                
                // Last matching index wins; with no match, item 0 is pre-checked.
                for (int x = 0; x < envLabels.length; x++) {
                    String envLabel = envLabels[x];
                    
                    if (envLabel.contains(env)) {
                        position = x;
                    }
                }
                
                // Passing this as listener routes each tap to onClick with the item's position.
                getDialog().setSingleChoiceItems(envLabels, position, this);
                
                break;
                
            default:
                break;
        }
    }
    
    /**
     * @see com.common.delegate.SettingsSelectionDialogDelegate#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int position) {
        super.onClick(dialog, position);
        
        switch (getType()) {
            case SERVER:
                SharedPreferences prefs = getContext().getSharedPreferences("serverUrls", 0);
                SharedPreferences.Editor ed = prefs.edit();
                
                // Same array that supplied the items in setupSelection, so position lines up with
                // the tapped label.
                String[] environmentValues = getContext().getResources().getStringArray(R.array.environment_values_rentals);
                
                // Restart is flagged only on a real change; when unset, picking the QA value
                // compares equal to the default and flags nothing.
                if (!prefs.getString("rentals_server", getContext().getString(R.string.rentals_qa_server)).equals(environmentValues[position])) {
                    setRestartRequired(true);
                }
                
                // commit writes synchronously, so the new value is stored before the reload call
                // below.
                ed.putString("rentals_server", environmentValues[position]);
                ed.commit();
                
                // Update the server values in the singleton...
                RentalsServerUrls.getInstance(getContext()).reloadServerSettings(getContext());
                
                break;
                
            default:
                break;
        }
        
        // Dismisses for every type, so any tap closes the dialog.
        dialog.dismiss();
    }
    
}
