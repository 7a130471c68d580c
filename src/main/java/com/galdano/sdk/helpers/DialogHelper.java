/*
 * Static helpers for the SDK's alert dialogs. The error, warning and info variants differ only in
 * the default title they use for a null title. All three go through showMessage, which shows a
 * single OK button and does nothing when the activity is null or finishing. The confirmation
 * dialog wires its two buttons to the listener's proceed and cancel.
 */
package com.galdano.sdk.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.galdano.sdk.R;
import com.galdano.sdk.interfaces.ConfirmationDialogListener;

/** The SDK's message and confirmation dialogs; a null title takes the dialog kind's own title. */
public class DialogHelper {
    /**
     * Button-set codes for showConfirmationDialog; any value other than BUTTONS_YES_NO gets OK and
     * Cancel.
     */
    public static final int BUTTONS_OK_CANCEL = 0;
    public static final int BUTTONS_YES_NO = 1;

    public static void showErrorMessage(Activity activity, String title, String message) {
        showMessage(activity, title != null ? title : activity.getString(R.string.dialog_error_title), message);
    }

    public static void showWarningMessage(Activity activity, String title, String message) {
        showMessage(activity, title != null ? title : activity.getString(R.string.dialog_warning_title), message);
    }

    public static void showInfoMessage(Activity activity, String title, String message) {
        showMessage(activity, title != null ? title : activity.getString(R.string.dialog_info_title), message);
    }

    private static void showMessage(Activity activity, String title, String message) {
        // Showing a dialog on a finishing activity's window can fail, so the message is dropped in
        // that case.
        if (activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Asks to proceed or cancel.
     *
     * @param iconId  a drawable for the title, 0 for none
     * @param buttons BUTTONS_OK_CANCEL or BUTTONS_YES_NO
     */
    public static void showConfirmationDialog(Activity activity, int iconId, String title, String message, boolean cancelable,
                                              int buttons, final ConfirmationDialogListener listener) {
        // With cancelable false, back and outside touches do not dismiss the dialog, so it closes
        // only through one of the two buttons. iconId 0 means no icon.
        new AlertDialog.Builder(activity).setIcon(iconId).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(buttons == BUTTONS_YES_NO ? R.string.dialog_yes : android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener must be non-null; AlertDialog dismisses the dialog after
                        // this click callback returns.
                        listener.proceed();
                    }
                })
                .setNegativeButton(buttons == BUTTONS_YES_NO ? R.string.dialog_no : android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
