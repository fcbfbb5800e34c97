package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.support.v4.util.Pair;

/**
 * Starts the intents a list row builds, with the views it shares with the next screen.
 */
public interface IntentListener {
    void onIntent(Intent intent, Pair[] sharedViews);
}
