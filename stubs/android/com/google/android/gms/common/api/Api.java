/*
 * Stand-in for Google Play services' Api (the handle of an API to connect), which no registry
 * serves in this form: the app only passes AppIndex.API to GoogleApiClient.Builder.addApi.
 */
package com.google.android.gms.common.api;

public final class Api {
}
