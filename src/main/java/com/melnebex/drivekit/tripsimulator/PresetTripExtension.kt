/*
 * Extensions on PresetTrip for distance and simulation duration, callable only within
 * implementers.
 */
package com.melnebex.drivekit.tripsimulator

interface PresetTripExtension {

    fun PresetTrip.getDistance(): Double
    fun PresetTrip.getSimulationDuration(): Double
}
