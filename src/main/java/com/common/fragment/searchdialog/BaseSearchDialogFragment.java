/*
 * Base for search dialog pages, where each page holds one UIOption that is read lazily from the
 * fragment arguments. When a search starts, the page merges that option into the main option.
 * Subclasses write the user's choice into getUIOption() before calling super.searchInitiated.
 */
package com.common.fragment.searchdialog;

import android.support.v4.app.Fragment;

import com.common.model.ui.UIOption;

public abstract class BaseSearchDialogFragment extends Fragment {
    protected UIOptionOnClickListener onClickListener;
    private UIOption uiOption;
    /**
     * Only stored and reported here; nothing in this class reads it.
     */
    private boolean isSupportedSearchLookupOperation;

    /**
     * Reads the UIOption from the fragment arguments
     */
    public void handleArguments() {
        uiOption = getArguments().getParcelable("uioption_key");
    }

    public UIOption getUIOption() {
        // Loads on first access, so subclasses may call it before or after handleArguments.
        if (uiOption == null) handleArguments();

        return uiOption;
    }

    public void searchInitiated(UIOption mainUIOption) {
        // Reads the field directly, so the option must already be loaded through handleArguments
        // or getUIOption.
        mainUIOption.mergeWithUIOption(uiOption);
    }

    public void setIsSupportedSearchLookupOperation(boolean isSupportedSearchLookupOperation) {
        this.isSupportedSearchLookupOperation = isSupportedSearchLookupOperation;
    }

    public boolean isSupportedSearchLookupOperation() {
        return isSupportedSearchLookupOperation;
    }

    public void setOnClickListener(UIOptionOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface UIOptionOnClickListener {
        void onUIOptionClick(UIOption uiOption);
    }
}
