/*
 * Each showToast call inflates a fresh layout_toast view and builds a new long Toast, so nothing
 * is shared between calls.
 */
package in.garrinix.track_and_trace.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import in.garrinix.track_and_trace.R;

/**
 * A long toast with the app's own toast view.
 */
public class ToastHelper {
    private final Context context;
    private final LayoutInflater inflater;

    public ToastHelper(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    public void showToast(String message) {
        // Inflated with no parent because the toast hosts the view, not a view tree; the layout
        // must contain a TextView with id toastText.
        View view = inflater.inflate(R.layout.layout_toast, null);
        ((TextView) view.findViewById(R.id.toastText)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
