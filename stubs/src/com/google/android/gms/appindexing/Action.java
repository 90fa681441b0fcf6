package com.google.android.gms.appindexing;

import android.net.Uri;

/** Stand-in for Google App Indexing's Action (not served by any registry here): holds what it names. */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String description;

    private Action(String description) {
        this.description = description;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type + " " + title + " " + webUrl + " " + appUri);
    }

    @Override
    public String toString() {
        return description;
    }
}
