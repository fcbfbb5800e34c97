package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list without predictive item animations, so rows replaced as a whole do not animate.
 */
public class NoSupportAnimLinearLayoutManager extends LinearLayoutManager {

    public NoSupportAnimLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
