/*
 * Builds and shows a cancelable alert dialog for picking a developer settings value, with the
 * content set up by a delegate made for the given row type. The constructor is private, so the
 * static show method is the only way in: it builds, creates, shows and returns the dialog. When
 * the dialog is dismissed for any reason, the listener receives the builder, so it can ask whether
 * a restart is needed or reach the delegate.
 */
package com.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.common.delegate.SettingsFragmentDelegate;
import com.common.delegate.SettingsSelectionDialogDelegate;
import com.common.factory.DataSourceFactory;

/**
 * Dialog builder for selecting a developer settings value
 */
public class SettingsSelectionDialog extends AlertDialog.Builder{

    //  ========================================================================
    //  Interface
    //  ========================================================================

    public interface OnSettingsSelectionDismissListener {
        /**
         * Called from the created dialog's dismiss listener, with the builder that made that
         * dialog.
         */
        public abstract void willDismissSettingsSelectionDialog(SettingsSelectionDialog dialog);
    }

    //  ========================================================================
    //  Member
    //  ========================================================================

    private SettingsSelectionDialogDelegate delegate;


    //  ========================================================================
    //  Constructor
    //  ========================================================================

    private SettingsSelectionDialog(Context context, SettingsFragmentDelegate.DevRow rowType){
        super(context);

        setCancelable(true);

        // Delegate class helps to control the settings value
        delegate = DataSourceFactory
                .createSettingsSelectionDialogDelegate(context, rowType, this);

        // Runs inside the constructor, before create() in showSettingsDialog, so whatever it sets
        // on this builder is part of the created dialog.
        delegate.setupSelection();
    }


    //  ========================================================================
    //  Public
    //  ========================================================================

    public SettingsSelectionDialogDelegate getDelegate(){
        return delegate;
    }

    /**
     * Return true if the selected value
     * requires app restarting
     */
    public boolean isRestartRequired(){
        // Answered by the delegate; this builder keeps no selection state of its own.
        return delegate.isRestartRequired();
    }

    public static AlertDialog showSettingsDialog(Context context,
                       SettingsFragmentDelegate.DevRow settingsDialogCustomType,
                       final OnSettingsSelectionDismissListener listener){

        final SettingsSelectionDialog builder = new SettingsSelectionDialog (context, settingsDialogCustomType);
        final AlertDialog alertDialog = builder.create();
        // Outside touches, back presses and code dismissals all end in the dismiss listener below.
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    // The builder, not the AlertDialog, is passed so the listener can call
                    // isRestartRequired or getDelegate.
                    listener.willDismissSettingsSelectionDialog(builder);
                }
            }
        });

        alertDialog.show();

        // Returned already showing, so the caller can dismiss it directly.
        return alertDialog;
    }
}
