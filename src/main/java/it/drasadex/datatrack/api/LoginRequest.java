/*
 * Prepares a POST to the login endpoint that sends the given user as a JSON body and parses the
 * reply back into a user for the callback.
 */
package it.drasadex.datatrack.api;

import android.content.Context;

import it.drasadex.datatrack.api.http.BaseRequest;
import it.drasadex.datatrack.api.http.ResponseCallback;
import it.drasadex.datatrack.model.User;

public class LoginRequest extends BaseRequest<User> {
    public LoginRequest(Context context, User user, String url, ResponseCallback<User> callback) {
        super(context);
        // A null url selects the configured base URL; otherwise the path is appended as given, so
        // "srv/" becomes "srv/api/auth/login/".
        this.url = (url == null) ? ApiConfig.getBaseUrl() + "api/auth/login/" : url + "api/auth/login/";
        this.parser = new User.UserParser();
        this.serializer = new User.UserSerializer();
        this.method = "POST";
        this.hasBody = true;
        this.callback = callback;
        this.body = user;
        this.needsAuth = false;
        // Marks the request so a 401 on login goes straight to onError instead of starting another
        // login.
        this.isLoginRequest = true;
    }
}
