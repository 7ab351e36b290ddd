package ru.rennorio.pikabuclient.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Linear layout with a height cap. Content taller than the cap plus the offset is cut at the cap
 * and the listener is told; content only a little over the cap is shown whole. A cap of 0 means
 * no cap.
 */
public class BoundedLinearLayout extends LinearLayout {

    public interface CutLineListener {
        void onCutLine(String link);
    }

    private CutLineListener listener;
    private int maxHeight = 0;
    private int maxHeightOffset = 0;
    private String layoutId;

    public BoundedLinearLayout(Context context) {
        super(context);
    }

    public BoundedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CutLineListener listener) {
        this.listener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxHeightOffset(int maxHeightOffset) {
        this.maxHeightOffset = maxHeightOffset;
    }

    /**
     * The link of the content shown, handed to the listener when the content is cut.
     */
    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (maxHeight > 0 && getMeasuredHeight() > maxHeight + maxHeightOffset) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
            if (listener != null) {
                listener.onCutLine(layoutId);
            }
        }
    }
}
