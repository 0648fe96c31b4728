/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry serves in this form: the
 * app builds one for app indexing but never connects it, so the client does nothing.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
