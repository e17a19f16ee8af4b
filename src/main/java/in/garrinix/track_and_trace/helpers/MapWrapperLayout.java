/*
 * Wraps its children in a frame that reports every incoming touch event to an optional drag
 * listener before normal dispatch, so the children still receive each touch unchanged.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapWrapperLayout extends FrameLayout {
    private OnDragListener mOnDragListener;

    public MapWrapperLayout(Context context) {
        super(context);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener runs first and cannot consume the event; only the super call's result
        // decides whether it was handled.
        if (mOnDragListener != null) {
            mOnDragListener.onDrag(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    // Notified of every touch event dispatched to this layout
    public interface OnDragListener {
        public void onDrag(MotionEvent ev);
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        mOnDragListener = onDragListener;
    }
}
