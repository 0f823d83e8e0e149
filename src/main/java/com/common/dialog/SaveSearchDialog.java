/*
 * Abstract AlertDialog builder for saving a search: it inflates a view with a criteria line and a
 * name field, sets the title, and wires Save and Cancel buttons. Subclasses supply the criteria
 * text and the save and cancel actions, and reach the name field and service through the getters.
 * On Save the optional listener is called first, then the subclass action.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.R;
import com.common.service.RentService;

/**
 * This "abstract" class must be extended according to
 * the search type
 */
public abstract class SaveSearchDialog extends AlertDialog.Builder {

    //  ========================================================================
    //  Interfaces
    //  ========================================================================

    public interface SaveSearchDialogListener{
        /**
         * Called when Save is pressed, before the subclass's onSaveAction.
         */
        void onSaveAction();
    }


    //  ========================================================================
    //  Member
    //  ========================================================================

    private EditText saveSearchEditText;
    private TextView saveSearchCriteria;
    private RentService rentService;
    private SaveSearchDialogListener listener;


    //  ========================================================================
    //  Constructors
    //  ========================================================================

    public SaveSearchDialog(Context context, RentService rentService){
        super(context);
        this.rentService = rentService;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's XML
        // layout parameters be read without adding the view to any parent.
        View layout = inflater.inflate(R.layout.dialog_save_search, new LinearLayout(context), false);
        this.saveSearchCriteria = (TextView) layout.findViewById(R.id.save_search_criteria);
        this.saveSearchEditText = (EditText) layout.findViewById(R.id.save_search_edit_text);

        // The abstract getter runs inside this superclass constructor, before any subclass
        // constructor body, so an override must not rely on fields that body sets.
        saveSearchCriteria.setText(getSaveSearchCriteriaText());

        // API 10 and below get a plain white background behind the layout.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){ // for Android 2.x
            layout.setBackgroundColor(Color.WHITE);
        }

        setTitle(context.getResources().getString(R.string.save_search_dialog_title));
        setPositiveButton(context.getString(R.string.save_search_dialog_save_button_text),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(listener!=null)
                            listener.onSaveAction();

                        // Runs after the listener, and runs whether or not a listener is set.
                        onSaveAction();

                    }
                });
        setNegativeButton(context.getString(R.string.action_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel only runs the subclass action; the listener is not called.
                        onCancelAction();
                    }
                });
        // The builder only holds this view; each create() call makes a dialog showing it.
        setView(layout);
    }


    //  ========================================================================
    //  Abstract Methods
    //  ========================================================================

    public abstract String getSaveSearchCriteriaText();
    public abstract void onSaveAction();
    public abstract void onCancelAction();


    //  ========================================================================
    //  Public Methods
    //  ========================================================================

    public void setSaveSearchDialogListener(SaveSearchDialogListener listener){
        this.listener = listener;
    }

    public RentService getRentService(){
        return rentService;
    }

    public EditText getSaveSearchEditText(){
        return saveSearchEditText;
    }
}
