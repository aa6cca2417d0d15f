/*
 * Stand-in for the map host's text field (not the host's code): a plain EditText.
 */
package com.galdetix.android.gui;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends android.widget.EditText {
    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
