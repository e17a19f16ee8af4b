package in.garrinix.track_and_trace.Constants;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import in.garrinix.track_and_trace.R;

/**
 * Confirmation dialogs. The buttons report back to a PopupButton with the id the dialog was made
 * with; a null negative label leaves the dialog with one button.
 */
public class PopUpUtils {

    public interface PopupButton {
        void onPositiveButtonClick(DialogInterface dialogInterface, int id);

        void onNegativeButtonClick(DialogInterface dialogInterface, int id);
    }

    private final Context context;
    private PopupButton callback;
    private String title, message, positive, negative;
    private int id;

    public PopUpUtils(Context context) {
        this.context = context;
    }

    public PopUpUtils(Context context, PopupButton callback, String title, String message, String positive, String negative, int id) {
        this.context = context;
        this.callback = callback;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.id = id;
    }

    public void showAuthFailureDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, (dialog, which) -> callback.onPositiveButtonClick(dialog, id));
        if (negative != null)
            builder.setNegativeButton(negative, (dialog, which) -> callback.onNegativeButtonClick(dialog, id));
        builder.show();
    }

    /** The server no longer accepts this device (HTTP 499): the message, with an OK to close it. */
    public void showInvalidImeiPopup(String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
