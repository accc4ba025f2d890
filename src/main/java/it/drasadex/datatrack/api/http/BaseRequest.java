/*
 * Runs one HTTP call on a background thread, configured by the fields a subclass sets in its
 * constructor before execute. doInBackground opens the connection, adds a bearer token when
 * needed, writes the serialized body, then on a 2xx reply either parses JSON into the result or
 * saves the bytes to a file. Any failure is kept in the error field rather than thrown.
 * onPostExecute then reports to the callback, except after a first 401 on an ordinary request. In
 * that case it logs in again with stored credentials, saves them, and repeats the request once
 * through the copy constructor.
 */
package it.drasadex.datatrack.api.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import it.drasadex.datatrack.api.LoginRequest;
import it.drasadex.datatrack.model.User;
import it.drasadex.datatrack.utils.SessionStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseRequest<T>  extends AsyncTask<String, Void, T> {
    protected Context context;
    protected SessionStorage session;
    protected String url;
    protected String method = "GET";
    protected ResponseCallback<T> callback;
    protected JsonParser<T> parser;
    /**
     * Chooses between parser.parseArray on a JSONArray and parser.parseObject on a JSONObject.
     */
    protected boolean parseArray = false;
    protected Serializer<T> serializer;
    protected boolean hasBody = false;
    protected boolean needsAuth = true;
    /**
     * Keeps a 401 from the login call itself from starting another login.
     */
    protected boolean isLoginRequest = false;

    /**
     * Set only by a 401 status and read only by onPostExecute.
     */
    private boolean unauthorized = false;
    /**
     * True only on the copy, so each original request is repeated at most once.
     */
    private boolean isRetry = false;

    protected Exception error;
    protected T body;
    protected T result;
    /**
     * Used only when no parser is set.
     */
    protected String downloadPath = null;

    public BaseRequest(Context context) {
        this.context = context;
        this.session = new SessionStorage(context);
    }

    // Copy used to repeat the request once after a fresh login
    private BaseRequest(BaseRequest<T> model) {
        this.url = model.url;
        this.method = model.method;
        this.parseArray = model.parseArray;
        this.hasBody = model.hasBody;
        this.needsAuth = model.needsAuth;
        this.callback = model.callback;
        this.parser = model.parser;
        this.serializer = model.serializer;
        this.body = model.body;
        this.downloadPath = model.downloadPath;
        this.context = model.context;
        this.session = model.session;
        // error and unauthorized are not copied, so the repeat is judged only by its own outcome.
        this.isRetry = true;
    }

    /**
     * Returns an empty string if encoding throws; 42 gives "42".
     */
    protected static String encodeInt(int value) {
        try {
            return URLEncoder.encode(Integer.toString(value), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * URLEncoder turns a space into a plus, so "a b" gives "a+b"; any exception yields an empty
     * string.
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private void retryWithLogin() {
        SessionStorage session = new SessionStorage(context);
        // Rebuilds the login from the stored username, password, base URL and instance identifier.
        final User user = new User(session.getUsername(), session.getPassword(), session.getUrlBase(), session.getInstanceIdentifier());

        new LoginRequest(context, user, null, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User loggedUser) {
                // Keeps the base URL the login was made with in the credentials saved next.
                loggedUser.setUrlBase(user.getUrlBase());
                session.saveCredentials(loggedUser);
                // The copy keeps the original callback, so its outcome reaches the original
                // caller.
                new BaseRequest<T>(BaseRequest.this).execute();
            }

            @Override
            public void onError(Exception error) {
                // A failed login is reported to the original request's callback.
                callback.onError(error);
            }
        })
        .execute();
    }

    @Override
    protected T doInBackground(String... params) {
        try {
            Log.i("WS", method + " " + url);

            URL url = new URL(this.url);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(method);
            // Both timeouts are 300000 ms, that is five minutes.
            httpConnection.setReadTimeout(300000);
            httpConnection.setConnectTimeout(300000);

            if (needsAuth) {
                // The token is read at send time, so a repeat after a fresh login uses the newly
                // saved token.
                String token = new SessionStorage(context).getToken();
                httpConnection.setRequestProperty("Authorization", "Bearer " + token);
            }

            // The body is written only when both a body is wanted and a serializer exists; the
            // write must come before the response code is read.
            if (hasBody && serializer != null) {
                httpConnection.setRequestProperty("Content-Type", "application/json");
                httpConnection.setDoOutput(true);
                OutputStreamWriter outputStream = new OutputStreamWriter(httpConnection.getOutputStream());
                outputStream.write(serializer.serialize(body));
                outputStream.flush();
            }

            httpConnection.connect();

            int statusCode = httpConnection.getResponseCode();
            Log.i("WS", method + " " + this.url + " : " + statusCode);
            // Any 2xx status counts as success, so 204 does too.
            if (statusCode >= 200 && statusCode < 300) {
                if (parser != null) {
                    InputStreamReader streamReader = new InputStreamReader(httpConnection.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(streamReader);
                    String line;
                    StringBuilder result = new StringBuilder();
                    // readLine drops line breaks; the joined lines still form valid JSON.
                    while ((line = bufferedReader.readLine()) != null) {
                        result.append(line);
                    }

                    bufferedReader.close();
                    streamReader.close();

                    this.result = parseArray ? parser.parseArray(new JSONArray(result.toString())) : parser.parseObject(new JSONObject(result.toString()));
                } else if (downloadPath != null) {
                    File file = new File(downloadPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = httpConnection.getInputStream();

                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];
                    int bufferLength;

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.close();
                    inputStream.close();
                }

                // Stays null when neither a parser nor a download path is set.
                return this.result;
            } else {
                if (statusCode == 401) {
                    // The flag is only recorded here; the exception below still sets error.
                    unauthorized = true;
                }
                if (statusCode == 404) {
                    // A 404 becomes a FileNotFoundException carrying the URL; other statuses give
                    // e.g. "Status Code 500".
                    throw new FileNotFoundException(this.url);
                }

                throw new Exception("Status Code " + statusCode);
            }
        } catch (Exception e) {
            Log.e("WS", e.toString());
            // Kept for onPostExecute, which decides between onError and onSuccess.
            error = e;
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(T result) {
        // Runs on the UI thread; only a first 401 on a non-login request triggers a re-login
        // instead of a callback.
        if (unauthorized && !isRetry && !isLoginRequest) {
            retryWithLogin();
        } else {
            if (unauthorized || error != null) {
                callback.onError(error);
            } else {
                // this.result equals the value doInBackground returned.
                callback.onSuccess(this.result);
            }
        }
    }
}
