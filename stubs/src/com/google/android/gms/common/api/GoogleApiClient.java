package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

/** Stand-in for Play services' GoogleApiClient (not served by any registry here): logs connects. */
public class GoogleApiClient {
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void connect() {
        Log.i("GoogleApiClient", "connect");
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect");
    }
}
