/*
 * Every member does nothing or returns a constant: start always returns false without calling the
 * listener, and both PresetTrip extensions give 0.0 for any preset.
 */
package com.melnebex.drivekit.tripsimulator

/**
 * Noop implementation of [DKTripSimulatorApi].
 */
internal object DriveKitTripSimulator : DKTripSimulatorApi, PresetTripExtension {

    override fun isNoop(): Boolean = true

    override fun start(
        presetTrip: PresetTrip,
        listener: DKTripSimulatorListener?
    ): Boolean = false

    override fun stop() {}

    @JvmStatic
    private fun reset() {}

    override fun PresetTrip.getDistance() : Double = 0.0

    override fun PresetTrip.getSimulationDuration() : Double = 0.0
}
