/*
 * Builds and immediately shows modal dialogs: a loading dialog returned to the caller, and an
 * alert with a single OK button. The plain message method passes a null callback to the callback
 * variant. Both dialogs are non-cancelable, so the caller must dismiss the progress dialog and the
 * user must press OK to close the alert.
 */
package it.drasadex.datatrack.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import it.drasadex.datatrack.R;

/**
 * Funzioni di utilità per la gestione delle finestre di dialogo
 */

public class DialogHelper {

    public static ProgressDialog createProgressDialog(Context ctx) {
        ProgressDialog progress = new ProgressDialog(ctx);
        progress.setTitle(R.string.loading);
        progress.setMessage(ctx.getResources().getString(R.string.pleasewait));
        progress.setCancelable(false);
        progress.show();
        return progress;
    }

    public static void showMessageDialog(Activity activity, String title, String message) {
        showMessageDialogWithCallback(activity, title, message, null);
    }

    public static void showMessageDialogWithCallback(Activity activity, String title, String message, final Runnable callback) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs only after the dialog is dismissed, and only when it
                        // is non-null.
                        dialog.dismiss();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                });
        alertDialog.show();
    }

}
