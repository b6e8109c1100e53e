/*
 * Image button that uses the width spec for both dimensions when it measures, so its height
 * follows the width it is given and it lays out square. The three constructors only pass their
 * arguments on, so the button can be built in code or inflated from XML.
 */
package com.soldetra.timeguru;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class ImageMeterButton extends AppCompatImageButton {
    public ImageMeterButton(Context context) {
        super(context);
    }

    public ImageMeterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageMeterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
