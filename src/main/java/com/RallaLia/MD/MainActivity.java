/*
 * Capacitor entry activity: registers both native plugins before super.onCreate builds the bridge,
 * then enables DriveKit using the bridge's context.
 */
package com.RallaLia.MD;

import android.os.Bundle;

import com.RallaLia.MD.plugins.MWAgcPlugin;
import com.RallaLia.MD.plugins.MWGeoLocationPlugin;
import com.getcapacitor.BridgeActivity;

import za.co.rallalia.plugins.telematics.providers.melnebex.MelneBex;

public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {

    registerPlugin(MWGeoLocationPlugin.class);
    registerPlugin(MWAgcPlugin.class);

    super.onCreate(savedInstanceState);


    MelneBex.enableDriveKit(getBridge().getContext(), null, null);
  }
}
