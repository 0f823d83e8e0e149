/*
 * Shows a bottom-left radio list of map types and reports the picked one as an int code: 1 normal,
 * 2 satellite, 4 hybrid. The constructor inflates the layout, stores the current code and
 * listener, then sets up the window and checks the button that matches the code; the caller can
 * then restyle the buttons through the chainable background setter. On Kindle devices, as reported
 * by Features, hybrid is never preselected and the background setter hides it. Any check change
 * dismisses the dialog and maps the checked button id back to a code for the listener.
 */
package com.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.common.R;
import com.common.util.Features;

public class MapTypeSelectionDialog extends Dialog implements RadioGroup.OnCheckedChangeListener {

    //  ========================================================================
    //  Interfaces
    //  ========================================================================

    public interface OnMapTypeSelectedListener{
        /**
         * Receives the code of the chosen button: 1, 2 or 4.
         */
        void didSelectMapType(int mapType);
    }


    //  ========================================================================
    //  Members
    //  ========================================================================

    private RadioGroup mapTypesRadioGroup;
    private OnMapTypeSelectedListener listener;
    /**
     * Code of the type to check when the dialog opens; any other value (and 4 on Kindle) checks no
     * button in setupMapTypes.
     */
    private int selectedType;


    //  ========================================================================
    //  Constructors
    //  ========================================================================

    public MapTypeSelectionDialog(Context context, int selectedType, OnMapTypeSelectedListener listener){
        super(context, R.style.MapTypeSelectionDialogStyle);

        this.setContentView(R.layout.dialog_map_type_selection);
        this.selectedType = selectedType;
        this.listener = listener;
        setupDialog();
        // Must run after selectedType is assigned above, since it picks the button to check from
        // that field.
        setupMapTypes();
    }


    //  ========================================================================
    //  Public Methods
    //  ========================================================================

    public MapTypeSelectionDialog setMapTypesRadioButtonBackground( int customRadioButtonId)
    {
        // On Kindle only normal and satellite get the background, and hybrid is set to GONE so it
        // takes no space in the group.
        if(Features.isKindle()){ // no hybrid map type on Kindle
            // VERSION_CODES fix SDK < 16
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                // setBackground exists only from API 16 (JELLY_BEAN); older devices take the
                // deprecated setBackgroundDrawable branch below.
                findViewById(R.id.map_type_normal).setBackground(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_satellite).setBackground(getContext().getResources().getDrawable(customRadioButtonId));

            }
            else {

                findViewById(R.id.map_type_normal).setBackgroundDrawable(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_satellite).setBackgroundDrawable(getContext().getResources().getDrawable(customRadioButtonId));

            }

            findViewById(R.id.map_type_hybrid).setVisibility(View.GONE);

        }
        else {
            // VERSION_CODES fix SDK < 16
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                findViewById(R.id.map_type_normal).setBackground(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_hybrid).setBackground(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_satellite).setBackground(getContext().getResources().getDrawable(customRadioButtonId));

            }
            else{

                findViewById(R.id.map_type_normal).setBackgroundDrawable(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_hybrid).setBackgroundDrawable(getContext().getResources().getDrawable(customRadioButtonId));
                findViewById(R.id.map_type_satellite).setBackgroundDrawable(getContext().getResources().getDrawable(customRadioButtonId));

            }

        }

        // Returns this so the call can follow the constructor, e.g. new
        // MapTypeSelectionDialog(...).setMapTypesRadioButtonBackground(id).show().
        return this;
    }


    //  ========================================================================
    //  Setup
    //  ========================================================================

    public void setupDialog(){
        //set dialog properties
        setCancelable(true);
        // Back or an outside touch closes the dialog without calling the listener, because only a
        // check change reports a type.
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // copyFrom keeps the theme's other window attributes, so only the width is replaced.
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; // 컨텐트 사이즈
        dialogWindow.setAttributes(layoutParams);
    }

    public void setupMapTypes(){
        mapTypesRadioGroup = (RadioGroup) findViewById(R.id.map_types_group);
        mapTypesRadioGroup.setOnCheckedChangeListener(this);

        // map types: 1 = normal, 2 = satellite, 4 = hybrid
        if (Features.isKindle()) {
            // On Kindle code 4 falls to default, so a stored hybrid type leaves no button checked.
            switch (selectedType) {
                case 1:
                    ((RadioButton) findViewById(R.id.map_type_normal)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) findViewById(R.id.map_type_satellite)).setChecked(true);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (selectedType) {
                case 1:
                    ((RadioButton) findViewById(R.id.map_type_normal)).setChecked(true);
                    break;
                case 2:
                    ((RadioButton) findViewById(R.id.map_type_satellite)).setChecked(true);
                    break;
                case 4:
                    ((RadioButton) findViewById(R.id.map_type_hybrid)).setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }


    //  ========================================================================
    //  Callbacks
    //  ========================================================================

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Dismisses before notifying, so the listener runs while the dialog is already closing.
        dismiss();

        if (listener != null) {
            // Any checked id other than normal or hybrid is reported as 2, satellite.
            if (checkedId == R.id.map_type_normal)
                listener.didSelectMapType(1);
            else if(checkedId == R.id.map_type_hybrid){
                listener.didSelectMapType(4);
            }
            else{
                listener.didSelectMapType(2);
            }
        }
    }
}
