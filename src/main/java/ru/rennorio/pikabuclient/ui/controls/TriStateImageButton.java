package ru.rennorio.pikabuclient.ui.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Image button with three looks: normal, checked (drawn through the drawable's selected state) and
 * disabled (faded). A disabled button still takes clicks, so its owner can tell the user why
 * nothing happens.
 */
public class TriStateImageButton extends AppCompatImageButton {
    private static final float DISABLED_ALPHA = 0.3f;

    public TriStateImageButton(Context context) {
        super(context);
    }

    public TriStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateChecked() {
        setSelected(true);
        setAlpha(1f);
    }

    public void setStateNormal() {
        setSelected(false);
        setAlpha(1f);
    }

    public void setStateDisabled() {
        setSelected(false);
        setAlpha(DISABLED_ALPHA);
    }
}
