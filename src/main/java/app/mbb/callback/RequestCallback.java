/*
 * A single-method interface, so a lambda can serve as the callback.
 */
package app.mbb.callback;

/**
 * Receives the application data of the reply to a request.
 */
public interface RequestCallback {
    void onResponse(byte[] data);
}
