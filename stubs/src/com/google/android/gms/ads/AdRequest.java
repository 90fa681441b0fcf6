package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdRequest (not served by any registry here): carries nothing. */
public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
