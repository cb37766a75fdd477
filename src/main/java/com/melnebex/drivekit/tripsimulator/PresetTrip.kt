package com.melnebex.drivekit.tripsimulator

import com.melnebex.drivekit.tripsimulator.model.PresetTripCrash1

/**
 * Predefined trip scenarios for simulation.
 * Use one of the available scenarios as an argument for the start method.
 */
sealed class PresetTrip {
    /**
     * Scenarios without parameters are singletons and compare by identity. Only TRIP_WITH_CRASH_1
     * carries a value, and it compares by its crash scenario.
     */
    object BOAT_TRIP : PresetTrip()
    object BUS_TRIP : PresetTrip()
    object CITY_TRIP : PresetTrip()
    object HIGHWAY_TRIP : PresetTrip()
    object MIXED_TRIP : PresetTrip()
    object SHORT_TRIP : PresetTrip()
    object SUBURBAN_TRIP : PresetTrip()
    object TRAIN_TRIP : PresetTrip()

    /**
     * Trip simulation with embedded crash
     *
     * @param presetTripCrash crash scenario (defines speed, and crash confirmation)
     */
    data class TRIP_WITH_CRASH_1(val presetTripCrash: PresetTripCrash1) : PresetTrip()
    object TRIP_WITH_CRASH_2_STILL_DRIVING : PresetTrip()
}
