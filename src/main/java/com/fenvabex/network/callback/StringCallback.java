package com.fenvabex.network.callback;

/**
 * The answer to a request, on the main thread.
 */
public interface StringCallback {
    void onFailure(Throwable t);

    void onSuccess(String response);
}
