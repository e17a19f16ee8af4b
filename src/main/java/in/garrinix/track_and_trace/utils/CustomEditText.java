/*
 * Lets a screen react to the Enter key through a listener registered with setCustomKeyEvent;
 * without a listener, the field behaves like a normal AppCompatEditText.
 */
package in.garrinix.track_and_trace.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An EditText that reports the Enter key to its customKeyEvent listener.
 */
public class CustomEditText extends AppCompatEditText {

    public interface customKeyEvent {
        void onEnterKeyDown();
    }

    private customKeyEvent keyEvent;

    /**
     * Only the attribute constructor exists, so the view is meant to be inflated from a layout.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomKeyEvent(customKeyEvent keyEvent) {
        this.keyEvent = keyEvent;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Enter, so the default Enter handling is skipped; other keys, or
        // Enter with no listener, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent != null) {
            keyEvent.onEnterKeyDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
