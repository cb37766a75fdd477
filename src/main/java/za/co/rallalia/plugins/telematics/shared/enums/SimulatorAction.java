/*
 * Lists the preset DriveKit trips that can be simulated. Each pairs title and description string
 * resources with a duration and the PresetTrip the simulator runs. The three crash entries wrap a
 * PresetTripCrash1 variant in their own TRIP_WITH_CRASH_1, while the others reuse a shared
 * PresetTrip instance.
 */
package za.co.rallalia.plugins.telematics.shared.enums;

import com.melnebex.drivekit.tripsimulator.PresetTrip;
import com.melnebex.drivekit.tripsimulator.model.PresetTripCrash1;

import za.co.rallalia.plugins.telematics.R;

public enum SimulatorAction {
    SHORT_TRIP(R.string.trip_simulator_short_trip_title, R.string.trip_simulator_short_trip_description, 500, PresetTrip.SHORT_TRIP.INSTANCE),
    MIXED_TRIP(R.string.trip_simulator_mixed_trip_title, R.string.trip_simulator_mixed_trip_description, 920, PresetTrip.MIXED_TRIP.INSTANCE),
    CITY_TRIP(R.string.trip_simulator_city_trip_title, R.string.trip_simulator_city_trip_description, 1220, PresetTrip.CITY_TRIP.INSTANCE),
    SUBURBAN_TRIP(R.string.trip_simulator_suburban_trip_title, R.string.trip_simulator_suburban_trip_description, 1820, PresetTrip.SUBURBAN_TRIP.INSTANCE),
    HIGHWAY_TRIP(R.string.trip_simulator_highway_trip_title, R.string.trip_simulator_highway_trip_description, 3320, PresetTrip.HIGHWAY_TRIP.INSTANCE),
    /**
     * Each crash constant builds its own TRIP_WITH_CRASH_1 object when the enum class loads.
     */
    CONFIRMED_30KMH(R.string.trip_simulator_confirmed_30kmh_trip_title, R.string.trip_simulator_confirmed_30kmh_trip_description, 180, new PresetTrip.TRIP_WITH_CRASH_1(PresetTripCrash1.CONFIRMED_30KMH)),
    CONFIRMED_20KMH(R.string.trip_simulator_confirmed_20kmh_trip_title, R.string.trip_simulator_confirmed_20kmh_trip_description, 180, new PresetTrip.TRIP_WITH_CRASH_1(PresetTripCrash1.CONFIRMED_20KMH)),
    UNCONFIRMED_0KMH(R.string.trip_simulator_unconfirmed_0kmh_trip_title, R.string.trip_simulator_unconfirmed_0kmh_trip_description, 200, new PresetTrip.TRIP_WITH_CRASH_1(PresetTripCrash1.UNCONFIRMED_0KMH));

    public final int titleResId;
    public final int descriptionResId;
    /**
     * Stored as given; values range from 180 to 3320, and the crash presets have the three
     * shortest.
     */
    public final int duration;
    public final PresetTrip presetTrip;

    /**
     * Only copies the four arguments; resource ids are resolved to text by whoever displays the
     * entry.
     */
    SimulatorAction(int titleResId, int descriptionResId, int duration, PresetTrip presetTrip) {
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.duration = duration;
        this.presetTrip = presetTrip;
    }
}
