package com.fenvalor.pro.Activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class; it holds the one analytics tracker that the screens and the service share.
 */
public class AnalyticsApplication extends Application {
    private Tracker _tracker;

    public synchronized Tracker getDefaultTracker() {
        if (_tracker == null) {
            _tracker = GoogleAnalytics.getInstance(this).newTracker("<GA_TRACKING_ID>");
        }
        return _tracker;
    }
}
