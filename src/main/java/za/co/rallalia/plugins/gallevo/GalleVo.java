/*
 * Bridges JavaScript calls from a Capacitor app to a driving SDK: setting it up with stored
 * credentials, tearing it down, uploading debug data, reporting accident-detection support,
 * tagging a vehicle and labelling a trip. Each plugin method settles its PluginCall exactly once,
 * either right away or, for initSdk and disableSdk, inside the SDK's completion callback. initSdk
 * writes the credentials to the default SharedPreferences before handing off to GallevoManager.
 * Both initSdk and isSdkSetup re-run GallevoManager.checkGallevoSettings when the SDK is already
 * set up. Permission results for request code 8000 are reported back through the saved call.
 */
package za.co.rallalia.plugins.gallevo;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoVehicleInfo;
import com.gallevo.sdk.GallevoVehicleTagging;
import com.gallevo.sdk.GallevoVehicleTaggingOperationResult;
import com.gallevo.sdk.GallevoVehicleType;
import com.gallevo.sdk.feedback.GallevoFeedback;

/**
 * Capacitor asks for these permissions under GALLEVO_PERMISSION_CODE, and the answers arrive in
 * handleRequestPermissionsResult below.
 */
@NativePlugin(
        permissionRequestCode = GalleVo.GALLEVO_PERMISSION_CODE,
        permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION,
                Manifest.permission.RECEIVE_BOOT_COMPLETED
        }
)

public class GalleVo extends Plugin {
        private static final String TAG = "RallaliaGallevoPlugin";
        // Must match permissionRequestCode in the annotation, which reads this constant so the two
        // cannot drift apart.
        static final int GALLEVO_PERMISSION_CODE = 8000;

        @PluginMethod()
        public void initSdk(final PluginCall call) {
                Log.i(TAG, "initSdk");
                // An SDK that is already set up skips validation and the preference writes
                // entirely, so calling again with different credentials leaves the stored values
                // unchanged.
                if (Gallevo.isSDKSetup(getContext())) {
                        GallevoManager.checkGallevoSettings(getContext());
                        call.resolve();
                        return;
                }

                // has() only checks that the key exists, not its value. The checks run in order,
                // so the first missing key is the one named in the rejection.
                if (!call.getData().has("clientId")) {
                        call.reject("clientId is missing");
                        return;
                }

                if (!call.getData().has("firstName")) {
                        call.reject("firstName is missing");
                        return;
                }

                if (!call.getData().has("sdkKey")) {
                        call.reject("sdkKey is missing");
                        return;
                }

                final String clientId = call.getString("clientId"); 
                final String firstName = call.getString("firstName");
                final String sdkKey = call.getString("sdkKey");

                // Stores the credentials under GallevoManager's key constants before
                // initialization starts. The vehicle type is always stored as CAR here. apply()
                // writes to disk in the background, but the in-memory values are visible at once.
                PreferenceManager.getDefaultSharedPreferences(getContext())
                        .edit()
                        .putString(GallevoManager.PREF_CLIENT_ID, clientId)
                        .putString(GallevoManager.PREF_FIRST_NAME, firstName)
                        .putString(GallevoManager.PREF_SDK_KEY, sdkKey)
                        .putString(GallevoManager.PREF_VEHICLE_TYPE, GallevoVehicleType.CAR.toString())
                        .apply();

                // The call settles only when the setup callback fires, not when initializeSdk
                // returns. A failed setup's error message becomes the rejection text.
                GallevoManager.initializeSdk(getContext(), setupOperationResult -> {
                        if (setupOperationResult.isSuccess()) {
                                call.resolve();      
                        } else {
                                call.reject(setupOperationResult.getErrorMessage());
                        }
                });
        }

        @PluginMethod()
        public void uploadDebugData(final PluginCall call) {
                Log.i(TAG, "uploadDebugData");

                if (Gallevo.isSDKSetup(getContext())) {
                        // Resolves as soon as the upload call returns, so the JavaScript side
                        // learns nothing about whether the upload succeeded.
                        Gallevo.uploadAllDebugDataAndLogs(getContext());
                        call.resolve();
                } else {
                        call.reject("SDK is not set up");
                }
        }

        @PluginMethod()
        public void isAccidentDetectionSupported(final PluginCall call) {
                Log.i(TAG, "isAccidentDetectionSupported");

                // Support is signalled by resolve versus reject rather than by a boolean payload,
                // so callers must treat "unsupported" as a caught rejection.
                if (Gallevo.isAccidentDetectionSupported(getContext())) {
                        call.resolve();
                } else {
                        call.reject("accident detection not supported");
                }
        }        

        @PluginMethod()
        public void disableSdk(final PluginCall call) {
                Log.i(TAG, "disableSdk");

                if (Gallevo.isSDKSetup(getContext())) {
                        // Teardown reports completion asynchronously, and the call is settled from
                        // the callback.
                        Gallevo.teardown(getContext(), new GallevoOperationCallback() {
                                @Override
                                public void onCompletion(GallevoOperationResult result){
                                        if (result.isSuccess()) {
                                                call.resolve();
                                        } else {
                                                call.reject(result.getErrorMessage());
                                        }
                                }
                        });
                } else {
                        call.reject("SDK is not set up");
                }
        }        

        @PluginMethod()
        public void setVehicleInfo(final PluginCall call) {
                // Both keys are required. objectId and bluetoothAddress go into the vehicle info
                // in that order.
                if (!call.getData().has("bluetoothAddress")) {
                        call.reject("bluetoothAddress is missing");
                        return;
                }

                if (!call.getData().has("objectId")) {
                        call.reject("objectId is missing");
                        return;
                }

                String objectId = call.getString("objectId");
                String bluetoothAddress = call.getString("bluetoothAddress");

                GallevoVehicleInfo vehicleInfo = new GallevoVehicleInfo(objectId, bluetoothAddress);
                GallevoVehicleTaggingOperationResult operationResult =
                        GallevoVehicleTagging.associateVehicle(getContext(), vehicleInfo);

                // Resolves regardless of the association outcome. Only the operation's message is
                // passed back, so callers must read it to tell success from failure.
                JSObject result = new JSObject();
                result.put("message", operationResult.getMessage());
                call.resolve(result);
        }

        @PluginMethod()
        public void updateTripInfo(final PluginCall call) {
                if (!call.getData().has("tripId")) {
                        call.reject("tripId is missing");
                        return;
                }
                
                // getBoolean gives null when the key is absent, and this check keeps the unboxing
                // into a primitive boolean below from throwing.
                if (call.getBoolean("isMyVehicle") == null) {
                        call.reject("isMyVehicle is missing");
                        return;
                }
                
                String tripId = call.getString("tripId");
                boolean isMyVehicle = call.getBoolean("isMyVehicle");
                // true maps to CAR_DRIVER and false maps to CAR_PASSENGER. No other category can
                // be sent from here.
                GallevoFeedback.DriveCategory category = isMyVehicle ? GallevoFeedback.DriveCategory.CAR_DRIVER :
                        GallevoFeedback.DriveCategory.CAR_PASSENGER;

                GallevoFeedback.addDriveCategory(getContext(), tripId, category);
                call.resolve();
        }

        @PluginMethod()
        public void isSdkSetup(final PluginCall call) {
                // Same short path as initSdk when the SDK is already set up: the settings are
                // re-checked, then the call resolves.
                if (Gallevo.isSDKSetup(getContext())) {
                        GallevoManager.checkGallevoSettings(getContext());
                        call.resolve();
                } else {
                        call.reject("SDK is not set up");
                }
        }

        @Override
        protected void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                Logger.verbose(getLogTag(), "Handling Permissions: handleRequestPermissionsResult");
                // The base handler runs before the saved call is read.
                super.handleRequestPermissionsResult(requestCode, permissions, grantResults);
                PluginCall savedCall = getSavedCall();
                // With no saved call, no JavaScript caller is waiting, so the result is dropped.
                if (savedCall == null) {
                        return;
                }

                JSObject permissionResults = new JSObject();
                // The first denial ends the call with an error naming that permission. For
                // example, grants of [GRANTED, DENIED] produce an error for permissions[1] and no
                // results map. When every permission is granted, the map pairs each name with its
                // integer result code.
                for(int i = 0; i < grantResults.length; i++) {
                        int result  = grantResults[i];
                        if (result == PackageManager.PERMISSION_DENIED) {
                                savedCall.error("User denied permission: " + permissions[i]);
                                return;
                        } 

                        permissionResults.put(permissions[i], result);
                }

                JSObject callBackData = new JSObject();
                callBackData.put("results", permissionResults);
                savedCall.success(callBackData);
    }
}
