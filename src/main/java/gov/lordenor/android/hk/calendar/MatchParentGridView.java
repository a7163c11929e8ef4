/*
 * A GridView that, on devices whose isTablet resource is true, passes its previous measured height
 * to an optional listener on each measure pass once that height is positive, and keeps it for
 * getTotalHeight. onMeasure reads getMeasuredHeight before calling super.onMeasure, so the value
 * reported is the result of the prior pass. The measure specs reach super.onMeasure unchanged.
 * Register the listener with setOnHaveHeightListener before layout so it sees the first non-zero
 * height.
 */
package gov.lordenor.android.hk.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import gov.lordenor.android.hk.R;

public class MatchParentGridView extends GridView {
    Context context;
    int rowHeight = 0;
    /**
     * Stays -1 until a tablet measure pass runs; after that it holds the last measured height,
     * which may be 0.
     */
    private int totalHeight = -1;
    OnHaveHeightListener mOnHaveHeightListener;

    public MatchParentGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MatchParentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MatchParentGridView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        boolean expandSpec;
        int width, height;
        int row;
        if (getAdapter() != null) {

            if (context.getResources().getBoolean(R.bool.isTablet)) {
                // Counts complete seven-cell rows; integer division drops a partial row, so 40
                // cells give 5.
                row = getAdapter().getCount() / 7;
                expandSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;

                // Read before super.onMeasure, so this is the prior pass's height, and 0 on the
                // very first pass.
                height = getMeasuredHeight();

                if (context.getResources().getBoolean(R.bool.isTablet)) {
                    // Report the last measured height to the listener
                    totalHeight = height;
                    if (mOnHaveHeightListener != null) {
                        // Zero heights from the first pass are not reported, so the listener sees
                        // only positive sizes.
                        if (totalHeight > 0) {
                            mOnHaveHeightListener.onHaveHeight(totalHeight);
                        }
                    }
                } else {
                    if (expandSpec && rowHeight == 0) {
                        width = getMeasuredWidth();
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        if (getChildCount() > 0) {
                            View child = getChildAt(0);
                            child.measure(widthMeasureSpec,
                                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                            int h = child.getMeasuredHeight();
                            rowHeight = h / row;
                        }
                    }

                    height = rowHeight * row;
                    height += 3;
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                }

            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public void setOnHaveHeightListener(OnHaveHeightListener l) {
        mOnHaveHeightListener = l;
    }

    public static interface OnHaveHeightListener {

        public void onHaveHeight(int height);

    }
}
