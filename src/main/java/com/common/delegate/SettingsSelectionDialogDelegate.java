package com.common.delegate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.util.Feature;
import com.common.util.Features;

import java.util.ArrayList;
import java.util.List;

/**
 * This delegate either displays a list of items, where multiple items within that list can
 * be selected, or, a list of items where only one item within the list can be selected.
 */
public class SettingsSelectionDialogDelegate implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {

	// the Activity that this dialog will be attached to
	private Context context;
	// the dialog that will be displayed with various types of choices to the user
	private AlertDialog.Builder dialog;
	// the type of rows we are displaying
	private SettingsFragmentDelegate.DevRow type;
	// true if the user changed a setting option that required a restart
	private boolean restartRequired;

	// ************************************************************************************* //
    //              Constructor, Setup and View Events                                       //
    // ************************************************************************************* //

	public SettingsSelectionDialogDelegate() {
	}

	/**
	 * Basic constructor initializing various data that this dialog requires to
	 * function properly.
	 */
	public SettingsSelectionDialogDelegate(Context context, SettingsFragmentDelegate.DevRow type, AlertDialog.Builder dialog) {
		this.context = context;
		this.dialog = dialog;
		// depending on the rows type data, display a different set of settings to the developer
		this.type = type;
	}

	/**
	 * Depending on the type of item coming into this dialog, load an appropriate list
	 * of choices to the dialog for the user to choose from
	 */
	public void setupSelection() {
		Features features = Features.getInstance(context);
		// Only FEATURES fills the builder. Any other type leaves it without items.
		switch (type) {
		case FEATURES:
			dialog.setTitle("Features");
			List<Feature> featureList = features.featuresList();
			ArrayList<String> selection = new ArrayList<>();
			// selected[k] holds the state of featureList.get(k); count keeps the two in step.
			boolean selected[] = new boolean[featureList.size()];
			int count = 0;
			for (Feature feature : featureList) {
				selection.add(feature.getLabel());
				selected[count] = features.isFeatureEnabled(feature, context);
				count++;
			}
			setupMultiSelectionBuilder(selection.toArray(new String[selection.size()]), selected);
			break;
		default:
			// Default will do nothing
			break;
		}
	}

	/**
	 * Sets up the dialog box for multiple selection
	 *
	 * @param selection List of selectable items
	 * @param checked   Array of possibly pre-selected items
	 */
	public void setupMultiSelectionBuilder(String[] selection, boolean[] checked) {
		dialog.setMultiChoiceItems(selection, checked, this);
		// Done only closes the dialog, because every change was already saved as it was ticked.
		dialog.setNeutralButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sets up the dialog box for single selection
	 *
	 * @param selection List of selectable items
	 * @param checked   Position of the pre-selected item
	 */
	public void setupSingleSelectionBuilder(String[] selection, int checked) {
		// Any pick only dismisses the dialog through onClick, so nothing is stored for single
		// selection.
		dialog.setSingleChoiceItems(selection, checked, this);
	}

	// ************************************************************************************* //
    //              User Events                                                              //
    // ************************************************************************************* //

	/**
	 * OnClick listener for handling single selection from dialog.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// Dismiss when user clicks an option
		dialogInterface.dismiss();
	}

	/**
	 * OnClick listener for handling selection from multi selection dialog.
	 */
	@Override
	public void onClick(DialogInterface dialog, int i, boolean isChecked) {
		Features features = Features.getInstance(context);
		switch (type) {
		case FEATURES:
			List<Feature> featureList = features.featuresList();
			// Index i matches featureList order because setupSelection built the labels and
			// checked states from featuresList in the same order. Both calls must return the same
			// sequence.
			Feature feature = featureList.get(i);
			// Each tick is applied immediately, not when the dialog closes.
			features.setFeatureEnabled(feature, context, isChecked);
			// The flag only moves from false to true. Turning a restart feature on and then off
			// again still leaves it set, and a later feature that needs no restart cannot clear
			// it.
			if (!restartRequired) {
				restartRequired = features.featureRequiresRestart(feature);
			}
			break;

		default:
			// no other options use this dialog
			break;
		}
	}

	// ************************************************************************************* //
    //              Getters and Setters                                                      //
    // ************************************************************************************* //

	public AlertDialog.Builder getDialog() {
		return dialog;
	}

	public void setDialog(AlertDialog.Builder dialog) {
		this.dialog = dialog;
	}

	public SettingsFragmentDelegate.DevRow getType() {
		return type;
	}

	public void setType(SettingsFragmentDelegate.DevRow type) {
		this.type = type;
	}

	public boolean isRestartRequired() {
		return restartRequired;
	}

	public void setRestartRequired(boolean restartRequired) {
		this.restartRequired = restartRequired;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Fills in an instance made with the no-argument constructor. All three values must be set
	 * before setupSelection runs.
	 */
	public void setProperties(Context context, SettingsFragmentDelegate.DevRow type, AlertDialog.Builder dialog) {
		this.context = context;
		this.dialog = dialog;
		this.type = type;
	}

}
