/*
 * Drives DriveKit's trip simulator and reports each result as a JSObject with a "success" flag
 * and, on failure, a localized "message". mockAction refuses to start unless developer mode and
 * mock location are both enabled. It then maps the action name to a SimulatorAction and starts
 * that action's preset trip. completeAction stops the simulator, and getMockOptions describes
 * every SimulatorAction. Each instance holds only a context; the simulator is the shared
 * DriveKitTripSimulator.INSTANCE, so start and stop work across separate instances.
 */
package za.co.rallalia.plugins.telematics.providers.melnebex;

import android.content.Context;
import android.util.Log;

import com.melnebex.drivekit.tripsimulator.DriveKitTripSimulator;
import com.getcapacitor.JSObject;

import za.co.rallalia.plugins.telematics.R;
import za.co.rallalia.plugins.telematics.shared.enums.SimulatorAction;
import za.co.rallalia.plugins.telematics.shared.interfaces.ISimulator;

public class DQSimulator implements ISimulator {
    private final Context context;
    private static final String TAG = "MelneBex.Simulator";

    public DQSimulator(Context context) {
        this.context =  context;
    }

    @Override
    public JSObject mockAction(final String simulatorAction) {
        Log.d(TAG, "mockAction");
        JSObject ret = new JSObject();
        // Success stays false unless start returns. Developer mode is checked first, so with both
        // settings off only the developer-mode message is given.
        boolean isSuccess = false;
        try {
            if (shouldShowDeveloperModeErrorMessage()) {
                ret.put("message", this.context.getString(R.string.trip_simulator_error_dev_mode));
            } else if (shouldShowMockLocationErrorMessage()) {
                ret.put("message", this.context.getString(R.string.trip_simulator_error_mock_location));
            } else {
                // valueOf needs the exact constant name. A null or unknown name throws, and the
                // catch below turns that into the generic error with success false.
                SimulatorAction action = SimulatorAction.valueOf(simulatorAction);
                DriveKitTripSimulator.INSTANCE.start(action.presetTrip, null);
                isSuccess = true;
            }
        } catch (Exception e) {
            // Any exception from start lands here too, with the same fixed detail text.
            ret.put("message", this.context.getString(R.string.trip_simulator_error, "mockAction error"));
        }

        ret.put("success", isSuccess);

        return ret;
    }

    @Override
    public JSObject completeAction() {
        Log.d(TAG, "completeAction");
        JSObject ret = new JSObject();
        boolean isSuccess = false;
        // Cleared on success, so no message is sent.
        String errorMessage = "There was an error completing the simulation";
        try {
            // stop is called without checking whether a trip was started. Only an exception from
            // it makes success false and adds the message.
            DriveKitTripSimulator.INSTANCE.stop();
            isSuccess = true;
            errorMessage = null;
        } catch (Exception e) {
            // Failure is reported through the success flag and error message.
        }

        ret.put("success", isSuccess);
        if (errorMessage != null) {
            ret.put("message", this.context.getString(R.string.trip_simulator_error, errorMessage));
        }

        return ret;
    }

    @Override
    public JSObject getMockOptions() {
        Log.d(TAG, "getMockOptions");
        JSObject ret = new JSObject();
        for (SimulatorAction simulatorAction : SimulatorAction.values()) {
            // Keys are the constant names, the same strings mockAction accepts through valueOf, so
            // a returned key can be passed back as "action".
            ret.put(simulatorAction.name(), createTripObject(simulatorAction, this.context));
        }

        return ret;
    }

    private JSObject createTripObject(SimulatorAction simulatorAction, Context context) {
        JSObject trip = new JSObject();
        trip.put("title", context.getString(simulatorAction.titleResId));
        trip.put("description", context.getString(simulatorAction.descriptionResId));
        trip.put("duration", simulatorAction.duration);
        return trip;
    }

    private static boolean shouldShowDeveloperModeErrorMessage() {
        return !DriveKitTripSimulator.INSTANCE.isDeveloperModeEnabled();
    }

    private static boolean shouldShowMockLocationErrorMessage() {
        return !DriveKitTripSimulator.INSTANCE.isMockLocationEnabled();
    }

}
