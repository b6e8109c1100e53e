/*
 * Button that stores a muted flag and uses the width spec for both dimensions when it measures, so
 * it lays out square. The flag is only stored and read back here; nothing in this class draws the
 * button differently because of it.
 */
package com.soldetra.timeguru;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class MeterButton extends AppCompatButton {
    private boolean isMuted;

    public MeterButton(Context context) {
        super(context);
    }

    public MeterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMuted(boolean muted) {
        isMuted = muted;
    }

    public boolean isMuted() {
        return isMuted;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
