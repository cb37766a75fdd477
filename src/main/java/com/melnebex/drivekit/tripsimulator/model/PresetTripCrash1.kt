package com.melnebex.drivekit.tripsimulator.model

/**
 * Crash scenarios for a simulated trip with crash
 */
enum class PresetTripCrash1{
    /**
     * Each name gives the crash speed and whether the crash is confirmed.
     */
    CONFIRMED_30KMH,
    CONFIRMED_20KMH,
    CONFIRMED_10KMH,
    UNCONFIRMED_0KMH
}
