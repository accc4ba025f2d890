/*
 * Checks how a request handles an expired session. With a token the server does not accept, a
 * product request logs in again using the stored username and password, then repeats itself and
 * succeeds. If that login fails, the request ends with an error and the stale token stays stored.
 * A direct login with a wrong password reports status 401.
 */
package it.drasadex.datatrack;

import static it.drasadex.datatrack.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import it.drasadex.datatrack.api.GetProductRequest;
import it.drasadex.datatrack.api.LoginRequest;
import it.drasadex.datatrack.model.Product;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.SessionStorage;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the same application context as the requests, so it reads and writes the
     * credentials they use.
     */
    private final SessionStorage storage = new SessionStorage(context);

    @Before
    public void signInThenLetTheTokenExpire() throws Exception {
        signIn("mario");
        // Replaces the token saved by sign-in with "scaduto", which the server never issued, while
        // keeping the correct password.
        storage.saveCredentials(stored("scaduto", PASSWORD));
    }

    /**
     * Credentials for user "mario" on instance "demo", with the given token and password.
     */
    private static User stored(String token, String password) throws Exception {
        return User.fromJson(new JSONObject().put("username", "mario").put("password", password).put("token", token)
                .put("url_base", "https://demo.portal.example/").put("instance_identifier", "demo"));
    }

    @Test
    public void expiredSessionLogsInAgainAndRepeatsTheRequest() {
        // Answer.of blocks until the request calls back, so the result is ready on the next line.
        Answer<Product> answer = Answer.of(callback -> new GetProductRequest(context, "8001234567897", callback).execute());
        assertEquals("Cavo USB-C 1 m", answer.result.getDescription());
        // The repeated request ran with a new token, and that token was saved.
        assertNotEquals("scaduto", storage.getToken());
        assertEquals("https://demo.portal.example/", storage.getUrlBase());
    }

    @Test
    public void failedLoginIsAnErrorAndNotRetried() throws Exception {
        // With a wrong stored password the login made on the request's behalf fails.
        storage.saveCredentials(stored("scaduto", "cambiata"));
        Answer<Product> answer = Answer.of(callback -> new GetProductRequest(context, "8001234567897", callback).execute());
        assertNotNull(answer.error);
        // The failed login leaves the old token stored.
        assertEquals("scaduto", storage.getToken());

        User user = stored(null, "cambiata");
        Answer<User> login = Answer.of(callback -> new LoginRequest(context, user, null, callback).execute());
        // The error message carries the HTTP status of the refused login.
        assertEquals("Status Code 401", login.error.getMessage());
    }
}
