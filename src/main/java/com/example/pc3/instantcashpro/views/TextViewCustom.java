package com.example.pc3.instantcashpro.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.pc3.instantcashpro.R;

/**
 * Custom {@link TextView} which can set a custom font based on its custom typeface attribute.
 *
 */
public class TextViewCustom extends TextView {

    private static final String TAG = "TextViewCustom";

    public TextViewCustom(Context context) {
        // With no AttributeSet there is nothing to read, so this view keeps the default typeface.
        super(context);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {

        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(context, attrs);
    }

    /**
     * Checks the AttributeSet for the custom typeface attribute and sets a TypeFace specified by it.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    private void parseAttributes(Context context, AttributeSet attrs) {

        TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);

        String typeFaceName = values.getString(R.styleable.TextViewCustom_typeface);
        // A missing or empty name leaves the inherited typeface in place.
        if (typeFaceName != null && typeFaceName.length() > 0) {
            setTypeface(TypeFaceProvider.getTypeFace(context, typeFaceName));
        }

        // Recycle only after the value has been read.
        values.recycle();
    }
}
