/*
 * Listener with a completion signal and a separate typed result callback.
 */
package it.drasadex.datatrack.model.listener;

public interface ResultListener<T> {
    void onComplete();
    void onResult(T result);
}
