/*
 * Reacts to an instance ID token refresh by writing -1 to the "gcmlastsyncts" app setting and does
 * nothing else.
 */
package com.rentavik.clinical;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.rentavik.clinical.database.AppSettings;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Reset the stored GCM sync timestamp
        AppSettings.getInstance(MyInstanceIDListenerService.this).put("gcmlastsyncts", -1);
    }
}
