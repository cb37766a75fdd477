/*
 * Checks that getServiceType on MWAgcPlugin, called through the web layer, answers NONE until the
 * manufacturer is HUAWEI and the com.huawei.hwid package is installed, and HMS once both hold. All
 * three calls go to one launched app, so each step changes the device under a running activity.
 */
package com.RallaLia.MD.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.RallaLia.MD.WebLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MWAgcPluginTest {

    @Test
    public void getServiceTypeIsHmsOnlyOnAHuaweiWithHmsCore() throws Exception {
        WebLayer web = WebLayer.launch();
        // No Play services under Robolectric (SERVICE_INVALID), no Huawei device: NONE.
        assertEquals("NONE", serviceType(web));

        // The manufacturer alone is not enough: without the package the answer stays NONE.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals("NONE", serviceType(web));

        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        // The same web layer is reused, so the test expects the installed package to be seen on
        // the next call without a relaunch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(hmsCore);
        assertEquals("HMS", serviceType(web));
    }

    private static String serviceType(WebLayer web) throws Exception {
        // Reads data.serviceType from the first answer; call gives null after its ten-second wait,
        // which would end the test here in a NullPointerException.
        return web.call("MWAgcPlugin", "getServiceType", null).getJSONObject("data").getString("serviceType");
    }
}
