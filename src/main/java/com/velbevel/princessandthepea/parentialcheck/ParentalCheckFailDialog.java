/*
 * Shows the failure screen after a wrong parental-check answer, as a full-screen translucent
 * dialog with the soft keyboard kept hidden. It closes on any touch on its root layout or on the
 * back button, and reports nothing back to the caller.
 */
package com.velbevel.princessandthepea.parentialcheck;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velbevel.princessandthepea.R;

public class ParentalCheckFailDialog extends Dialog {
    
    public ParentalCheckFailDialog(Context context, int theme) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.parent_gateway_fail_dialog);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.check_dialog);
        layout.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the layout closes the dialog; returning true consumes the event.
                dismiss();
                return true;
            }
        });
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    /**
     * This is overided method from parent class.
     * Dimiss the dialog when user press Back button
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
    
}
