/*
 * Receives a request's outcome: a typed result on success, or an exception.
 */
package it.drasadex.datatrack.api.http;

public interface ResponseCallback<T> {
    void onSuccess(T result);
    void onError(Exception exception);
}
