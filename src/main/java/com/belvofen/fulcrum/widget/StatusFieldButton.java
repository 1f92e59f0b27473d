/*
 * Adds no behavior to AppCompatButton; it only passes both constructors through, so the class can
 * be inflated from layout XML with attributes or created in code.
 */
package com.belvofen.fulcrum.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The record editor's button that shows the record's status and opens the status choices.
 */
public class StatusFieldButton extends AppCompatButton {

    public StatusFieldButton(Context context) {
        super(context);
    }

    public StatusFieldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
