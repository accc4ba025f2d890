/*
 * Runs on the UI thread after a login succeeds: it dismisses the progress dialog and copies the
 * server's user into the user built in doLogin. It then sets the URL and instance identifier
 * again, so after the copy they hold the login form's values, and it opens the PIN dialog.
 */
package it.drasadex.datatrack;

import it.drasadex.datatrack.model.User;

class LoginSuccessTask implements Runnable {
    final LoginCallback loginCallback;
    final User user;

    LoginSuccessTask(LoginCallback loginCallback, User user) {
        this.loginCallback = loginCallback;
        this.user = user;
    }

    @Override
    public void run() {
        loginCallback.dialog.dismiss();

        loginCallback.user.copyFrom(user);
        loginCallback.user.setUrlBase(loginCallback.url);
        loginCallback.user.setInstanceIdentifier(loginCallback.instanceIdentifier);

        loginCallback.activity.showSetPinDialog(loginCallback.user);
    }
}
