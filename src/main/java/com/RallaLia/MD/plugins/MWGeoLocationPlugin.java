/*
 * Gives the web layer the device location and a Play services check. getLocation first tries a
 * cached fix from the best enabled fine-accuracy provider and resolves at once. Otherwise it asks
 * GPS, or else network, for one update, which the createListener listener delivers to the saved
 * call. When both providers are off, it offers location settings, and getLocationCallBack reruns
 * getLocation with the same call once that screen returns.
 */
package com.RallaLia.MD.plugins;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

@CapacitorPlugin(name = "MWGeoLocationPlugin")
public class MWGeoLocationPlugin extends Plugin {
    protected static final int REQUEST_LOCATION = 12345;

    /**
     * Resolves the call saved under this call's callback id, so the result still arrives after
     * getLocation has returned, then releases it. A null location resolves with an empty object.
     */
    private LocationListener createListener(final PluginCall call) {
        return new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                JSObject ret = new JSObject();
                PluginCall savedCall = bridge.getSavedCall(call.getCallbackId());
                if (location != null) {
                    ret.put("accuracy", location.getAccuracy());
                    ret.put("latitude", location.getLatitude());
                    ret.put("longitude", location.getLongitude());
                }
                savedCall.resolve(ret);
                bridge.releaseCall(savedCall);
            }
        };
    }

    @PluginMethod
    public void getLocation(final PluginCall call) {
        // Saving first lets the asynchronous listener and the settings callback find this call by
        // its callback id after this method has returned.
        bridge.saveCall(call);

        LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Both flags are read before any request, which fixes the fallback order below: GPS, then
        // network, then the settings dialog.
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        LocationListener listener = createListener(call);

        Location location = null;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing true limits the choice to enabled providers, so provider is null when none is
        // enabled and the cached-fix lookup is skipped.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider != null) {
            // This may still be null when that provider has no fix yet, which sends control to the
            // live update request below.
            location = locationManager.getLastKnownLocation(provider);
        }

        if (location == null) {
            if (isGPSEnabled) {
                // A null looper delivers the callback on the calling thread's looper, where the
                // listener resolves and releases the saved call.
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, null);
            } else if (isNetworkEnabled) {
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, null);
            } else {

                // Reached only when neither GPS nor network is enabled. Choosing Yes opens
                // location settings, and their result is routed to getLocationCallBack. No, back
                // or a tap outside the dialog rejects the call.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Location not enabled");
                builder.setMessage("Please enable your location");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(call, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), "getLocationCallBack");
                        // Dismissing rather than cancelling keeps the cancel listener from firing,
                        // so the call stays open for getLocationCallBack.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling goes through the cancel listener, the single place that
                        // rejects and releases the call.
                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        call.reject("Location not enabled");
                        bridge.releaseCall(call);
                    }
                });
                builder.show();
            }
        } else {

            // On the cached-fix path, accuracy comes from Location in meters and the call is
            // resolved here without waiting for an update.
            JSObject ret = new JSObject();

            ret.put("accuracy", location.getAccuracy());
            ret.put("latitude", location.getLatitude());
            ret.put("longitude", location.getLongitude());

            call.resolve(ret);
            bridge.releaseCall(call);
        }
    }

    @ActivityCallback
    private void getLocationCallBack(PluginCall call, ActivityResult result) {
        // Without a call there is nothing to resolve or reject, so the settings result is dropped.
        if (call == null) {
            return;
        }
        // The activity result is not inspected and the whole lookup reruns, so if both providers
        // are still off the dialog appears again.
        getLocation(call);
    }

    @PluginMethod
    public void checkForPlayServices(final PluginCall call) {
        final JSObject ret = new JSObject();
        // Only SUCCESS maps to true; any other status reports false.
        ret.put("enabled", GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getActivity().getApplicationContext()) ==  ConnectionResult.SUCCESS);
        call.resolve(ret);
    }
}
