/*
 * Search dialog page that only inflates a static text layout, reads no arguments and adds no
 * behaviour to its base class.
 */
package com.common.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.R;
import com.common.fragment.searchdialog.BaseSearchDialogFragment;

public class SearchStartupTextViewFragment extends BaseSearchDialogFragment {

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_startup_dialog_text_view, container, false);
        return view;
    }
	

}
