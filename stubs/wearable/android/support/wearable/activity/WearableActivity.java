/*
 * Stand-in for Google's wearable support library (android.support.wearable), which no reachable
 * registry serves. Only what the app calls: an Activity whose setAmbientEnabled() records the
 * request; always-on itself is the watch's own mode.
 */
package android.support.wearable.activity;

import android.app.Activity;

public class WearableActivity extends Activity {
    private boolean ambientEnabled;

    public final void setAmbientEnabled() {
        ambientEnabled = true;
    }
}
