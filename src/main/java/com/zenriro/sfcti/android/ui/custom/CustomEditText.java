/*
 * Text field that drops its focus when the back key reaches it before the input method while it
 * has focus, and then still passes the event on to the standard handling.
 */
package com.zenriro.sfcti.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Event when the back button is pressed
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && hasFocus()) {
            clearFocus();
        }

        return super.onKeyPreIme(keyCode, event);
    }
}
