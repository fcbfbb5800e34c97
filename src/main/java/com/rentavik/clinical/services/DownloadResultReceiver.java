/*
 * Forwards each result sent to this ResultReceiver to one replaceable listener, on the thread of
 * the Handler given at construction.
 */
package com.rentavik.clinical.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class DownloadResultReceiver extends ResultReceiver {

    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives while no listener is set is dropped, not queued for a later
        // listener.
        if (listener != null) listener.onResult(resultCode, resultData);
    }

    public interface ResultListener {
        void onResult(int resultCode, Bundle data);
    }
}
