/*
 * Free-text search dialog page that shows the option's label and placeholder. When a search
 * starts, it replaces the option's selected values with the trimmed input and then merges it into
 * the main option.
 */
package com.common.fragment.searchdialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.common.R;
import com.common.model.ui.UIOption;

public class SearchDialogEditTextFragment extends BaseSearchDialogFragment {
    private TextView label;
    private EditText editText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_dialog_edit_text, container, false);

        // Loads the option before the label and hint read it.
        handleArguments();

        label = (TextView) view.findViewById(R.id.search_dialog_edit_text_label);
        label.setText(getUIOption().getLabel());

        editText = (EditText) view.findViewById(R.id.search_dialog_edit_text_value);
        editText.setHint(getUIOption().getPlaceholder());

        return view;
    }

    @Override
    public void searchInitiated(UIOption mainUIOption) {
        // Clearing before adding leaves exactly one value: input "  2br " becomes "2br", and empty
        // input becomes an empty string.
        getUIOption().getSelectedValues().clear();
        getUIOption().getSelectedValues().add(editText.getText().toString().trim());

        super.searchInitiated(mainUIOption);
    }
}
