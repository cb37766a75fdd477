/*
 * Names the geofence transition kinds, each carrying a fixed integer code.
 */
package com.gallevo.sdk.manager

enum class GeofenceTransitionType(val value: Int) {
    EXIT(0),
    ENTRY(1),
    DWELL(2);

    companion object
}
