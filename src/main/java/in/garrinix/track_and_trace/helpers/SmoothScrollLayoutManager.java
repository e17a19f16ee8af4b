/*
 * A LinearLayoutManager whose smooth scrolls move at a fixed pace per inch and stop at a snap
 * position chosen when the manager is created.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLayoutManager  extends LinearLayoutManager{
    /**
     * Time to scroll one inch; dividing by densityDpi gives milliseconds per pixel, so at 160 dpi
     * each pixel takes 0.3125 ms and 1000 pixels take about 312 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 50f;
    private int SNAP_STYLE;
    private Context mContext;

    /**
     * SNAP_STYLE is meant to be one of LinearSmoothScroller's snap constants: SNAP_TO_START (-1),
     * SNAP_TO_END (1) or SNAP_TO_ANY (0).
     */
    public SmoothScrollLayoutManager(Context context,int SNAP_STYLE) {
        super(context);
        this.mContext = context;
        this.SNAP_STYLE=SNAP_STYLE;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager so the scroller knows which way to travel before
                // the target view is laid out.
                return SmoothScrollLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
            }

            // Snap position chosen by the caller.
            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_STYLE;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
