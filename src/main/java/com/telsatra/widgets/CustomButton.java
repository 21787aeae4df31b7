/*
 * A plain AppCompatButton subclass with no behavior of its own; its two constructors pass straight
 * through, so layouts can inflate it with or without a default style attribute.
 */
package com.telsatra.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A Button for the app's buttons (the AppCompat variant).
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
