package com.rentavik.clinical.callbacks;

/**
 * Receives the result of an asynchronous task, on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
