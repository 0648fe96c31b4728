/*
 * Stand-in for Google app indexing's AppIndex, which no registry serves in this form: only its
 * API handle is used (GoogleApiClient.Builder.addApi).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();
}
