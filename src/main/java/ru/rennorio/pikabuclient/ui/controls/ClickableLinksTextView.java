package ru.rennorio.pikabuclient.ui.controls;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

/**
 * Text view whose link spans take taps whether or not its text can be selected.
 */
public class ClickableLinksTextView extends AppCompatTextView {

    public ClickableLinksTextView(Context context) {
        super(context);
    }

    public ClickableLinksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns text selection on or off. TextView drops the movement method when selection changes,
     * so the link movement is set again.
     */
    public void setSelectable(boolean selectable) {
        setTextIsSelectable(selectable);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Focuses the text, so a selection can start on it.
     */
    public void requestTextFocus() {
        requestFocus();
    }
}
