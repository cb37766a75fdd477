package com.melnebex.drivekit.tripsimulator

import android.location.Location

/**
 * Simulation Interface.
 * Use this callback to monitor running simulation.
 */
interface DKTripSimulatorListener {
    /**
     * Called when a simulated location is sent during simulation
     *
     * @param location        a location.
     * @param durationSinceStart           Duration since the simulation start.
     */
    fun onLocationSent(location: Location, durationSinceStart: Long)
}
