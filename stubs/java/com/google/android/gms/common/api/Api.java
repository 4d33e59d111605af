/*
 * Stand-in for Google Play services' Api, which cannot run here: names a service a
 * GoogleApiClient is built for, such as LocationServices.API.
 */
package com.google.android.gms.common.api;

public final class Api {
}
