// Stand-in for TouchImageView (not served by Maven Central): the app uses it as a plain ImageView.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** TouchImageView stand-in: an ImageView without pinch zoom. */
public class TouchImageView extends AppCompatImageView {
    /**
     * Only the XML constructor; the library offers three.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
