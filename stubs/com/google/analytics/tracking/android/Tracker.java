// Stand-in for Google Analytics' Tracker: it logs each event under the tag "Tracker" and reports
// nowhere.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", category + "/" + action + "/" + label + "/" + value);
    }
}
