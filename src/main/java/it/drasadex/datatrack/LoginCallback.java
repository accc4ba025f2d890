/*
 * Carries the activity, progress dialog, user and URL values from doLogin to the login response.
 * On success it posts a LoginSuccessTask to the UI thread. On error it dismisses the progress
 * dialog, shows an invalid-credentials message and logs the exception.
 */
package it.drasadex.datatrack;

import android.app.ProgressDialog;
import android.util.Log;

import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.DialogHelper;

class LoginCallback implements ResponseCallback<User> {
    final ActivityLogin activity;
    final ProgressDialog dialog;
    final User user;
    final String url;
    final String instanceIdentifier;

    LoginCallback(ActivityLogin activity, ProgressDialog dialog, User user, String url, String instanceIdentifier) {
        this.activity = activity;
        this.dialog = dialog;
        this.user = user;
        this.url = url;
        this.instanceIdentifier = instanceIdentifier;
    }


    @Override
    public void onSuccess(User u) {
        // The dismissal and PIN dialog inside LoginSuccessTask run through the activity's
        // runOnUiThread.
        activity.runOnUiThread(new LoginSuccessTask(this, u));
    }

    @Override
    public void onError(Exception e) {
        dialog.dismiss();
        DialogHelper.showMessageDialog(activity, "Errore", "Credenziali non valide");
        Log.e("DW-LOGIN", e.toString());
    }
}
